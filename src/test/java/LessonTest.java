/*
 * Runs the three lessons from the main menu and follows each one through the hero's cursor row,
 * which moves on as the player does what the lesson asks. waitForRow polls that row every 30 ms
 * until its deadline. start returns to the menu, starts the lesson and waits for state 4, which
 * Phone.waitForState accepts in tutorial mode without the session flag.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LessonTest {

   private static boolean waitForRow(GameScreen game, int row, long ms) throws InterruptedException {
      long end = System.currentTimeMillis() + ms;
      while (System.currentTimeMillis() < end) {
         // A null hero counts as no match, and polling goes on until the deadline.
         if (game.hero != null && game.hero.getCursorRow() == row) {
            return true;
         }
         Thread.sleep(30);
      }
      return false;
   }

   /** Starts the lesson from the menu and waits for its first frame. */
   private static GameScreen start(int lesson) throws Exception {
      MainMIDlet midlet = Phone.start();
      Phone.toMenu();
      midlet.startLesson(lesson);
      assertTrue(Phone.waitForState(4, 5000));
      return GameScreen.getInstance();
   }

   @Test
   public void shootingLessonRunsItsSteps() throws Exception {
      GameScreen game = start(0);
      assertTrue("the walk-in leads to the shooting hint", waitForRow(game, 1, 8000));
      Phone.tap(Phone.FIRE);
      assertTrue("a hit ends the target practice", waitForRow(game, 3, 8000));
      Phone.press(Phone.UP);
      // Holding UP sets the lesson camera's pose to 1. After release, two DOWN taps end at pose -1
      // and the lesson wraps back to row 0.
      assertEquals(1, game.lessonCamera.pose);
      assertTrue("a shot taken on the shield ends the shield practice", waitForRow(game, 5, 10000));
      Phone.release(Phone.UP);
      Phone.tap(Phone.DOWN);
      assertTrue(waitForRow(game, 6, 2000));
      Phone.tap(Phone.DOWN);
      assertEquals(-1, game.lessonCamera.pose);
      assertTrue("the lesson starts over", waitForRow(game, 0, 10000));
   }

   @Test
   public void quickShotsStopAtTheShieldHint() throws Exception {
      GameScreen game = start(0);
      assertTrue(waitForRow(game, 1, 8000));
      // Three shots 210 ms apart still stop at row 3, which then stays put for a full second
      // without a key.
      for (int i = 0; i < 3; i++) {
         Phone.tap(Phone.FIRE);
         Thread.sleep(210);
      }
      assertTrue(waitForRow(game, 3, 8000));
      Thread.sleep(1000);
      assertEquals("the hint waits for a key", 3, game.hero.getCursorRow());
   }

   @Test
   public void theBladeHeroWaitsWithinReachUntilStruck() throws Exception {
      GameScreen game = start(1);
      assertTrue(waitForRow(game, 1, 8000));
      Phone.tap(Phone.FIRE);
      assertTrue("a missed strike moves on to the practice", waitForRow(game, 2, 2000));
      // After the missed strike, six seconds pass before the second FIRE, which sends the lesson
      // back to row 0.
      Thread.sleep(6000);
      Phone.tap(Phone.FIRE);
      assertTrue("a strike moves the lesson on", waitForRow(game, 0, 3000));
   }

   @Test
   public void chargeLessonGivesChargesToThrow() throws Exception {
      GameScreen game = start(2);
      // The lesson starts with no ammo. Three FIRE taps step through rows 0 to 3 and leave 6
      // charges.
      assertEquals(0, game.lessonCamera.getAmmo());
      assertTrue(waitForRow(game, 0, 3000));
      Phone.tap(Phone.FIRE);
      assertTrue(waitForRow(game, 1, 2000));
      Phone.tap(Phone.FIRE);
      assertTrue(waitForRow(game, 2, 2000));
      Phone.tap(Phone.FIRE);
      assertTrue("the supplies are taken", waitForRow(game, 3, 3000));
      assertEquals(6, game.lessonCamera.getAmmo());
      assertTrue(waitForRow(game, 5, 10000));
      // the hero stops on row 3 at 3750: a full charge lands there
      for (int i = 0; i < 200 && game.hero.getCursorColumn() < 1; i++) {
         Thread.sleep(30);
      }
      // Holding FIRE for 400 ms throws one charge, leaving 5.
      Phone.press(Phone.FIRE);
      Thread.sleep(400);
      Phone.release(Phone.FIRE);
      assertTrue("a charge landing by the hero ends the practice", waitForRow(game, 6, 4000));
      assertEquals(5, game.lessonCamera.getAmmo());
      // Returns to the menu so the lesson does not run on into the next test.
      Phone.toMenu();
   }
}
