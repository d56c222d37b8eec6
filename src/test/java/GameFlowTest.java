/*
 * Drives whole games through the headless phone. Key taps, commands and list choices go through
 * Phone, and Phone.start launches the MIDlet only on its first call. Tests wait on GameScreen's
 * state number rather than sleeping fixed times. The tests expect state 3 while a level is
 * introduced and 4 in play. State 5 follows when the time runs out, 6 at game over, 7 after the
 * last level and 0 after the rescue. Some tests also set fields such as score, level, travel or
 * aimX directly to reach a case quickly.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Test;

import com.nokia.mid.ui.DeviceControl;

public class GameFlowTest {

   /**
    * The three key sequences are typed with Phone.tap and differ only in their last code. The
    * tests show what each does: this one brings the time-over state within 2 s, NEXT_LEVEL moves
    * the level on by one, and NO_HEALTH leaves the camera with 0 health.
    */
   private static final int[] LAST_SECOND = { 42, 35, 42, 35, 51, 53, 55, 50 };

   private static final int[] NEXT_LEVEL = { 42, 35, 42, 35, 51, 53, 55, 49 };

   private static final int[] NO_HEALTH = { 42, 35, 42, 35, 51, 53, 55, 51 };

   @Before
   public void started() throws Exception {
      Phone.start();
   }

   private static void type(int[] keys) throws InterruptedException {
      for (int i = 0; i < keys.length; i++) {
         Phone.tap(keys[i]);
      }
   }

   /** Aims at an enemy of the wave and shoots until it is gone; ducks to reload. */
   static Enemy shootDown(GameScreen game) throws InterruptedException {
      Enemy enemy = null;
      // Polls up to 400 times, 50 ms apart, for a targetable enemy whose variant is nonzero.
      // Within one pass the last match in the entity list wins.
      for (int i = 0; i < 400 && enemy == null; i++) {
         for (int j = 0; j < GameScreen.getEntities().size(); j++) {
            Object entity = GameScreen.getEntities().elementAt(j);
            if (entity instanceof Enemy && ((Enemy) entity).isTargetable() && ((Enemy) entity).variant != 0) {
               enemy = (Enemy) entity;
            }
         }
         Thread.sleep(50);
      }
      assertNotNull("an enemy walks in", enemy);
      Camera camera = Camera.getInstance();
      // Shoots at most 200 times while the enemy is still an entity. Health is refilled to 100
      // each round so enemy fire cannot end the game mid-test.
      for (int i = 0; i < 200 && GameScreen.getEntities().contains(enemy); i++) {
         camera.setHealth(100);
         // Aims only once the enemy is more than 100 deeper than Background.depths[0]. aimX is set
         // to the negative offset, as LEFT does for an enemy at offset 300, giving -300.
         if (enemy.depth > Background.depths[0] + 100) {
            camera.aimX = -enemy.offsetX;
            camera.target = enemy;
         }
         // With no rounds left, DOWN is tapped and the loop waits a second before firing again.
         if (camera.getRounds() == 0) {
            Phone.tap(Phone.DOWN);
            Thread.sleep(1000);
         }
         Phone.tap(Phone.FIRE);
         Thread.sleep(100);
      }
      return enemy;
   }

   @Test
   public void aNewGameLoadsShowsTheIntroAndPlays() throws Exception {
      Phone.toMenu();
      MainMIDlet.getInstance().newGame();
      GameScreen game = GameScreen.getInstance();
      assertTrue(Phone.waitForState(3, 5000));
      assertEquals(0, game.level);
      assertTrue(Phone.waitForState(4, 10000));
      // timeLeft counts frames: 60 seconds times framesPerSecond, allowing a difference of one
      // second's frames.
      assertEquals(60 * game.framesPerSecond, game.timeLeft, game.framesPerSecond);
      assertEquals(1, GameScreen.getEntities().size());
      int time = game.timeLeft;
      Thread.sleep(500);
      assertTrue("the time runs", game.timeLeft < time);
   }

   @Test
   public void killsScoreClearWavesAndTheLevel() throws Exception {
      GameScreen game = Phone.play();
      Enemy first = shootDown(game);
      assertEquals(Player.DEAD, first.state);
      // Expects at least three hits at 100 points each, as the aiming test scores 100 for one hit.
      assertTrue("each hit scores", game.score >= 300);
      assertTrue(Phone.waitForState(4, 15000));
      // Waits up to 15 s for the wave index to reach 2.
      for (int i = 0; i < 30 && game.currentGroup() < 2; i++) {
         Thread.sleep(500);
      }
      assertEquals("the empty wave is passed", 2, game.currentGroup());
      // Shoots enemies down until the level leaves 0 or play stops. Clearing the level starts
      // level 1 in state 3, and play resumes within 30 s.
      while (game.level == 0 && game.state == 4) {
         shootDown(game);
         Thread.sleep(300);
      }
      assertEquals(1, game.level);
      assertEquals(3, game.state);
      assertTrue(Phone.waitForState(4, 30000));
   }

   @Test
   public void aimingLocksOnAnEnemyAndItsBulletHits() throws Exception {
      GameScreen game = Phone.play();
      Enemy enemy = (Enemy) GameScreen.getEntities().elementAt(0);
      Camera camera = Camera.getInstance();
      Thread.sleep(300);
      assertEquals("the first enemy walks in on the left", 300, enemy.offsetX);
      Phone.tap(Phone.LEFT);
      Thread.sleep(300);
      assertSame(enemy, camera.target);
      assertEquals(-300, camera.aimX);
      Phone.tap(Phone.FIRE);
      // Waits up to 2 s for the counter to leave 100. One bullet then takes exactly bulletEnergy
      // and scores 100.
      for (int i = 0; i < 40 && enemy.getCounter() == 100; i++) {
         Thread.sleep(50);
      }
      assertEquals(100 - camera.bulletEnergy, enemy.getCounter());
      assertEquals(100, game.score);
   }

   @Test
   public void aRunningEnemyIsPassedOver() throws Exception {
      Phone.play();
      Enemy enemy = (Enemy) GameScreen.getEntities().elementAt(0);
      Thread.sleep(300);
      // Once the enemy shows animation 16, LEFT leaves the camera with no target.
      enemy.animator.setAnimation(Effect.names[16][0]);
      Phone.tap(Phone.LEFT);
      Thread.sleep(300);
      assertNull(Camera.getInstance().target);
   }

   @Test
   public void theFlyInTurnsAfterAPlayedLevel() throws Exception {
      GameScreen game = Phone.play();
      // Typed twice, taking the level from 0 to 2.
      type(NEXT_LEVEL);
      type(NEXT_LEVEL);
      assertEquals(2, game.level);
      boolean turned = false;
      // Runs up to 600 rounds of 20 ms while in state 3. Whenever stage 1 waits with a counter
      // above zero, travel is set and UP tapped. turned records whether isTurning was ever true.
      for (int i = 0; i < 600 && game.state == 3; i++) {
         if (game.stage == 1 && game.getCounter() > 0) {
            // the way so far, as a played level leaves it
            Camera.getInstance().travel = -4200;
            Phone.tap(Phone.UP);
         }
         turned |= GameScreen.isTurning();
         Thread.sleep(20);
      }
      assertTrue(turned);
   }

   @Test
   public void repeatedWarningsKeepOneTimer() throws Exception {
      Phone.play();
      // Counts the threads named with the "Timer-" prefix that java.util.Timer gives by default.
      // Holding DOWN while tapping UP ten times may add at most one.
      int timers = timerThreads();
      Phone.press(Phone.DOWN);
      for (int i = 0; i < 10; i++) {
         Phone.tap(Phone.UP);
      }
      Phone.release(Phone.DOWN);
      Thread.sleep(200);
      assertTrue(timerThreads() <= timers + 1);
   }

   private static int timerThreads() {
      int count = 0;
      // Twenty spare slots allow for threads started between activeCount and enumerate. enumerate
      // returns how many slots it filled.
      Thread[] threads = new Thread[Thread.activeCount() + 20];
      for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
         if (threads[i].getName().startsWith("Timer-")) {
            count++;
         }
      }
      return count;
   }

   @Test
   public void leavingPausesTheGameAndContinueResumesIt() throws Exception {
      GameScreen game = Phone.play();
      // Back shows a list whose first row is Continue. The time stands still while the list shows
      // and runs again once Continue is chosen.
      Phone.command("Back");
      List menu = (List) Phone.current();
      assertEquals("Continue", menu.getString(0));
      int time = game.timeLeft;
      Thread.sleep(400);
      assertEquals(time, game.timeLeft);
      Phone.choose(0);
      assertSame(game, Phone.current());
      Thread.sleep(400);
      assertTrue(game.timeLeft < time);
      Phone.toMenu();
      assertEquals("New game", ((List) Phone.current()).getString(0));
   }

   @Test
   public void timeOverWarnsEndsTheGameAndAHighScoreGetsAName() throws Exception {
      MainMIDlet.getInstance().onReset();
      GameScreen game = Phone.play();
      // 400 points are enough to enter the list that onReset has just reset. LAST_SECOND then
      // reaches state 5 within 2 s.
      game.setScore(400);
      type(LAST_SECOND);
      assertTrue(Phone.waitForState(5, 2000));
      boolean vibrated = false;
      int view = 0;
      // Samples every 20 ms, for up to 3 s while state 5 lasts, the vibration flag and the largest
      // perspective value.
      for (int i = 0; i < 150 && game.state == 5; i++) {
         vibrated |= DeviceControl.vibrating;
         view = Math.max(view, Camera.getInstance().getPerspective(2));
         Thread.sleep(20);
      }
      assertTrue("the alarm vibrates", vibrated);
      assertTrue("the view is pulled back", view > 2400);
      assertTrue(Phone.waitForState(6, 3000));
      // Vibration has stopped by game over, state 6.
      assertFalse(DeviceControl.vibrating);
      Form form = (Form) Phone.waitForTitle("", 6000);
      ((TextField) form.get(1)).setString("ZED");
      // notifyStateChanged passes the typed name on before OK saves it, so ZED becomes the top
      // score.
      form.get(1).notifyStateChanged();
      Phone.command("OK");
      Form scores = (Form) Phone.current();
      assertEquals("High scores", scores.getTitle());
      assertEquals("ZED", MainMIDlet.getInstance().gameStorage.loadScores()[0][0]);
      Phone.command("Main menu");
      assertEquals("New game", ((List) Phone.current()).getString(0));
   }

   @Test
   public void backOnTheGameOverScreenLeadsToTheNameEntry() throws Exception {
      MainMIDlet.getInstance().onReset();
      GameScreen game = Phone.play();
      game.setScore(400);
      type(LAST_SECOND);
      assertTrue(Phone.waitForState(6, 4000));
      // Back on the game-over screen opens the name entry, whose second item is a TextField.
      Phone.command("Back");
      assertTrue(((Form) Phone.current()).get(1) instanceof TextField);
      Phone.toMenu();
   }

   @Test
   public void theLastLevelEndsInTheRescue() throws Exception {
      GameScreen game = Phone.play();
      // Six NEXT_LEVEL sequences take the level from 0 to 6, each followed by a wait of up to 300
      // rounds of 100 ms for play to resume. The seventh gives state 7, then state 0 within 5 s
      // with no game left to continue.
      for (int level = 0; level < 6; level++) {
         type(NEXT_LEVEL);
         assertEquals(level + 1, game.level);
         for (int i = 0; i < 300 && !Phone.waitForState(4, 100); i++) {
            // the map of the way ahead waits for a key
            if (game.stage == 1 && game.getCounter() > 0) {
               Phone.tap(Phone.UP);
            }
         }
         assertEquals(4, game.state);
      }
      type(NEXT_LEVEL);
      assertEquals(7, game.state);
      assertTrue(Phone.waitForState(0, 5000));
      assertFalse(game.hasContinue());
   }

   @Test
   public void anEnemyShotTakesTheLastHealth() throws Exception {
      GameScreen game = Phone.play();
      type(NO_HEALTH);
      assertEquals(0, Camera.getInstance().health);
      // Health is 0 at once, but play goes on until an enemy shot lands, bringing game over within
      // 20 s.
      assertEquals("the game goes on until a shot lands", 4, game.state);
      assertTrue(Phone.waitForState(6, 20000));
   }

   @Test
   public void aServantHitCostsScore() throws Exception {
      GameScreen game = Phone.play();
      Phone.toMenu();
      String[][][] path = { { { "4", "4", "stand", "0", "5000", "0", "7", "10", "100", "0" } } };
      // The name "Servant 9" is also the key of the kill count set below.
      Player servant = new Player(0, GameScreen.getModelPaths()[5], GameScreen.getTexturePaths()[5][0], 75, 50, 75, path,
            2, "Servant 9", null, 9);
      servant.advanceSequence();
      // Leaves the servant as the only entity, with a kill count of 100 for its name and aimX at
      // 0.
      GameScreen.getEntities().removeAllElements();
      GameScreen.getEntities().addElement(servant);
      GameScreen.getKillCountsOf(game).put("Servant 9", new Integer(100));
      GameScreen.getCamera().aimX = 0;
      game.setScore(1000);
      // The check answers false and costs 200 of the 1000 points. The servant's counter falls from
      // 100 to 90 and its state becomes ATTACK.
      assertFalse(game.checkProximityHit());
      assertEquals(800, game.score);
      assertEquals(90, servant.getCounter());
      assertEquals(Player.ATTACK, servant.state);
   }

   @Test
   public void theScoreNeverFallsBelowZero() throws Exception {
      GameScreen game = GameScreen.getInstance();
      game.setScore(100);
      // The score is kept at 0 or more: 100 - 500 gives 0.
      game.setScore(game.score - 500);
      assertEquals(0, game.score);
   }
}
