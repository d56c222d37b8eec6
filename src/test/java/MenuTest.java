/*
 * Checks the main menu's screens through Phone, which starts the MIDlet once and brings back the
 * main menu before each test. Rows are picked by index. As the tests show, 1 opens the high
 * scores, 2 instructions, 3 info, 4 settings and 5 help.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {

   private MainMIDlet midlet;

   @Before
   public void menu() throws Exception {
      midlet = Phone.start();
      Phone.toMenu();
   }

   private static String text(Form form, int i) {
      return ((StringItem) form.get(i)).getText();
   }

   @Test
   public void theRowsOpenTheirScreens() throws Exception {
      Form scores = (Form) Phone.choose(1);
      assertEquals("High scores", scores.getTitle());
      // The high-score form holds 15 items.
      assertEquals(15, scores.size());
      Phone.toMenu();
      assertEquals("Instructions", Phone.choose(2).getTitle());
      // Row 0 of the instructions opens a form whose first StringItem holds the first topic text
      // of language 0.
      assertEquals(Strings.get(0, Strings.FIRST_TOPIC_TEXT), text((Form) Phone.choose(0), 0));
      Phone.toMenu();
      assertEquals("Help", Phone.choose(5).getTitle());
      Phone.toMenu();
      assertEquals("Info", Phone.choose(3).getTitle());
      // Info's first row is Overview, and Back from it returns to the main menu.
      assertEquals("Overview", Phone.choose(0).getTitle());
      Phone.command("Back");
      assertEquals("Main menu", Phone.current().getTitle());
   }

   @Test
   public void infoRowsStartTheLessons() throws Exception {
      Phone.choose(3);
      // Info row 2 starts lesson 1 in tutorial mode. Back leaves it and sets tutorialMode back to
      // 0.
      Phone.choose(2);
      assertTrue(Phone.waitForState(4, 5000));
      GameScreen game = GameScreen.getInstance();
      assertEquals(1, game.tutorialMode);
      assertEquals(1, game.lesson);
      assertEquals(1, game.lessonCamera.mode);
      Phone.command("Back");
      assertEquals("Main menu", Phone.current().getTitle());
      assertEquals(0, game.tutorialMode);
   }

   @Test
   public void soundAndVibrationToggleAndStayStored() throws Exception {
      List settings = (List) Phone.choose(4);
      // Settings row 0 toggles sound and row 1 vibration. Each change is stored at once, as a
      // fresh GameStorage reads it back. Choosing both rows again turns both back on.
      Phone.choose(0);
      assertEquals("Sound: off", settings.getString(0));
      assertFalse(new GameStorage(midlet).isSoundEnabled());
      Phone.choose(1);
      assertEquals("Vibration: off", settings.getString(1));
      assertFalse(new GameStorage(midlet).isVibrationEnabled());
      Phone.choose(0);
      Phone.choose(1);
      assertEquals("Sound: on", settings.getString(0));
      assertTrue(midlet.vibrationEnabled);
      assertTrue(new GameStorage(midlet).isSoundEnabled());
   }

   @Test
   public void aLanguageChoiceChangesTheMenuTexts() throws Exception {
      Phone.choose(4);
      // Settings row 2 opens the language list. Its row 1 returns the menu in German, and row 0
      // switches the titles back to English.
      assertEquals("Language", Phone.choose(2).getTitle());
      List menu = (List) Phone.choose(1);
      assertEquals("Hauptmenü", menu.getTitle());
      assertEquals("Neues Spiel", menu.getString(0));
      Phone.choose(4);
      Phone.choose(2);
      assertEquals("Main menu", Phone.choose(0).getTitle());
   }

   @Test
   public void resetBlanksTheHighScores() throws Exception {
      midlet.gameStorage.saveScore("ACE", 900);
      assertEquals("ACE", midlet.gameStorage.loadScores()[0][0]);
      // After ACE has topped the list, the Reset command restores five default rows, Player 1 to
      // Player 5, with 00000 points.
      Phone.command("Reset");
      String[][] scores = midlet.gameStorage.loadScores();
      assertEquals("Player 1", scores[0][0]);
      assertEquals("00000", scores[0][1]);
      assertEquals("Player 5", scores[4][0]);
   }
}
