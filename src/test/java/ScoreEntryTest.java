/*
 * Checks the high-score record format, the ranking rule and the stored list. A record is the name,
 * a NUL and the points as decimal text, turned to bytes by GameStorage. A record with no NUL
 * throws a RuntimeException.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScoreEntryTest {

   @Test
   public void aRecordIsNameNulPoints() {
      ScoreEntry entry = new ScoreEntry(GameStorage.toBytes("Äda\0" + 120));
      assertEquals("Äda", entry.name);
      assertEquals(120, entry.points);
      // Round trip with a non-ASCII letter: toBytes followed by fromBytes gives the same name, NUL
      // and points.
      assertEquals("Äda\0" + "120", GameStorage.fromBytes(new ScoreEntry("Äda", 120).toBytes()));
   }

   @Test(expected = RuntimeException.class)
   public void aRecordWithoutNulIsUnreadable() {
      new ScoreEntry(GameStorage.toBytes("nobody"));
   }

   @Test
   public void onlyMorePointsRankHigher() {
      ScoreEntry entry = new ScoreEntry("A", 100);
      // beats is true for equal points, while ranksAbove needs strictly more points and ranks
      // above null.
      assertTrue(entry.beats(100));
      assertFalse(entry.beats(101));
      assertTrue(entry.ranksAbove(null));
      assertTrue(entry.ranksAbove(new ScoreEntry("B", 99)));
      assertFalse(entry.ranksAbove(new ScoreEntry("B", 100)));
   }

   @Test
   public void aNewScoreEntersInItsPlace() throws Exception {
      MainMIDlet midlet = Phone.start();
      midlet.onReset();
      midlet.gameStorage.saveScore("HI", 500);
      midlet.gameStorage.saveScore("MID", 300);
      midlet.gameStorage.saveScore("TOP", 700);
      // Scores come back highest first, with points zero-padded to five digits. After the reset, a
      // score of 0 does not make the list but 1 does.
      String[][] scores = midlet.gameStorage.loadScores();
      assertEquals("TOP", scores[0][0]);
      assertEquals("HI", scores[1][0]);
      assertEquals("00300", scores[2][1]);
      assertFalse(midlet.gameStorage.isHighScore(0));
      assertTrue(midlet.gameStorage.isHighScore(1));
   }
}
