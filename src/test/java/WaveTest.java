/*
 * Checks the path data Wave loads for every spawn slot, for the lesson hero and for the camera
 * moves. assertWalkable requires every step to have ten fields, an end tile from 0 to 62 and
 * integer fields 3 and 4. Each step, across rows too, must start on the tile where the step before
 * ended.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.Test;

public class WaveTest {

   private static void assertWalkable(String[][][] rows) {
      assertTrue(rows.length > 0);
      String end = null;
      for (int row = 0; row < rows.length; row++) {
         assertTrue(rows[row].length > 0);
         for (int col = 0; col < rows[row].length; col++) {
            String[] step = rows[row][col];
            assertEquals(10, step.length);
            if (end != null) {
               assertEquals("a step starts where the one before ended", end, step[0]);
            }
            int tile = Integer.parseInt(step[1]);
            assertTrue(tile >= 0 && tile < 63);
            // A field that is not a number throws NumberFormatException and fails the test.
            Integer.parseInt(step[3]);
            Integer.parseInt(step[4]);
            end = step[1];
         }
      }
   }

   @Test
   public void everyCharacterOfEveryWaveGetsAWalkablePath() throws Exception {
      // Playing once and returning to the menu sets up the game before its level field is set
      // directly.
      Phone.play();
      Phone.toMenu();
      GameScreen game = GameScreen.getInstance();
      for (int level = 0; level < GameScreen.spawnTypes.length; level++) {
         game.level = level;
         int group = 0;
         for (int wave = 0; wave < GameScreen.spawnTypes[level].length; wave++) {
            for (int slot = 0; slot < GameScreen.spawnTypes[level][wave].length; slot++) {
               int type = GameScreen.spawnTypes[level][wave][slot];
               // The group number counts up over all waves and slots of a level and starts again
               // at 0 for the next level. A type 0 slot gives no rows.
               String[][][] paths = Wave.loadPaths(group++, type, null);
               if (type == 0) {
                  assertEquals(0, paths.length);
               } else {
                  assertWalkable(paths);
               }
            }
         }
      }
      // The GameScreen instance is shared, so the level is put back to 0 for later tests.
      game.level = 0;
   }

   @Test
   public void theLessonHeroHasTheRowsTheLessonsSwitchOn() throws Exception {
      Phone.start();
      GameScreen game = GameScreen.getInstance();
      int[] rows = { 7, 3, 7 };
      for (int lesson = 0; lesson < 3; lesson++) {
         game.lesson = lesson;
         // Group -1 with type 1 loads the lesson hero for game.lesson, which has 7, 3 and 7 rows
         // for the three lessons.
         String[][][] hero = Wave.loadPaths(-1, 1, null);
         assertEquals(rows[lesson], hero.length);
         assertWalkable(hero);
      }
      game.lesson = 0;
      assertTrue("row 4 shoots on past column 9", Wave.loadPaths(-1, 1, null)[4].length > 9);
   }

   @Test
   public void cameraMovesWaitForTheirWaveToEnd() {
      Hashtable moves = new Hashtable();
      // Level 2 moves are keyed as number, -1, number, -1 joined by underscores, with the third
      // part at least 10. Each move holds four ints, and exactly one of the last three differs
      // from 142857.
      Wave.loadCameraMoves(moves, 2);
      assertTrue(moves.size() >= GameScreen.spawnTypes[2].length);
      Enumeration keys = moves.keys();
      while (keys.hasMoreElements()) {
         String key = (String) keys.nextElement();
         int[] move = (int[]) moves.get(key);
         assertTrue(key, key.matches("\\d+_-1_\\d+_-1"));
         assertTrue("no character row reaches the step", Integer.parseInt(key.split("_")[2]) >= 10);
         assertEquals(4, move.length);
         int axes = 0;
         for (int i = 1; i < 4; i++) {
            axes += move[i] != 142857 ? 1 : 0;
         }
         assertEquals("one move at a time", 1, axes);
      }
      assertEquals(2, ((int[]) moves.get("0_-1_10_-1"))[2]);
      moves.clear();
      // resetCameraMoves with level 2 and group 3 fills steps 11 and 12, with 1 and -1 in field 1.
      Wave.resetCameraMoves(moves, 2, 3);
      assertEquals(1, ((int[]) moves.get("3_-1_11_-1"))[1]);
      assertEquals(-1, ((int[]) moves.get("3_-1_12_-1"))[1]);
   }
}
