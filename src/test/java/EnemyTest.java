/*
 * Checks enemy actors and their animation player against a player camera that is created fresh
 * before each test. The class setup plays one game through Phone, and its result is not kept.
 * Before each test the phone returns to the menu, a new Camera is installed and Enemy.stopAll is
 * called. shooter builds a one-step enemy, and the tests drive it frame by frame with update. They
 * read the results through Enemy's static shot count and collectDamage.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class EnemyTest {

   private Camera camera;

   @BeforeClass
   public static void aGameWasPlayed() throws Exception {
      Phone.play();
   }

   @Before
   public void aPlayerInTheMenu() throws Exception {
      camera = Phone.newPlayer();
      // Enemy.stopAll is static, so it runs before every test rather than once per enemy.
      Enemy.stopAll();
   }

   /** An enemy standing on tile 40 (row 4, the middle) that shoots on its step. */
   private static Enemy shooter() {
      // The path is one row holding one step of ten fields. The step starts and ends on tile 40,
      // so the enemy shoots without walking anywhere.
      String[][][] path = { { { "40", "40", "shoot", "0", "1500", "0", "9", "10", "100", "1" } } };
      Enemy enemy = new Enemy(0, "/characterA.mbac", "/characterA1_64x64.bmp", path, 3, "T", null, 1);
      // Called once after construction, as the servant in the flow tests is, to put the enemy on
      // its first step.
      enemy.advanceSequence();
      return enemy;
   }

   private static void update(Enemy enemy, int frames) {
      for (int i = 0; i < frames; i++) {
         enemy.update();
      }
   }

   private static int damageOfOneShot() {
      int damage = 0;
      // Totals 60 calls of collectDamage. The test expects 5 from one shot on an uncovered player.
      for (int i = 0; i < 60; i++) {
         damage += Enemy.collectDamage();
      }
      return damage;
   }

   @Test
   public void aShotHurtsOnlyAnUncoveredPlayer() {
      Enemy enemy = shooter();
      // Nine frames pass with no shot, because the aim comes first. Twenty more frames give
      // exactly one shot for the step.
      update(enemy, 9);
      assertEquals("the aim comes first", 0, Enemy.getShotCount());
      update(enemy, 20);
      assertEquals("one shot a step", 1, Enemy.getShotCount());
      assertEquals(5, damageOfOneShot());
      assertEquals(0, Enemy.getShotCount());
      // With the camera raised, the next step's shot is still counted but deals 0 damage.
      camera.raise();
      enemy.advanceSequence();
      update(enemy, 10);
      assertEquals(1, Enemy.getShotCount());
      assertEquals(0, damageOfOneShot());
   }

   @Test
   public void hitsTakeTheEnergyUntilTheDeathHasPlayed() {
      Enemy enemy = shooter();
      int hits = 0;
      // Each round sets a body hit and lets up to 10 frames run while the state stays ATTACK. Hits
      // are capped at 10, so an enemy that never dies fails the count instead of looping forever.
      while (enemy.state != Player.DEAD && hits < 10) {
         enemy.hitPart = 0;
         enemy.setState(Player.ATTACK);
         hits++;
         for (int i = 0; i < 10 && enemy.state == Player.ATTACK; i++) {
            enemy.update();
         }
      }
      // Each body hit takes 35: 100 falls to 65, then 30, and the third hit leaves the counter at
      // 0.
      assertEquals("35 of 100 a hit", 3, hits);
      assertEquals(0, enemy.getCounter());
      // The death plays animation 22 of Effect.names. After 16 more frames it has run once and the
      // enemy can no longer be targeted.
      assertEquals(Effect.names[22][0], enemy.animator.currentAnimation);
      for (int i = 0; i < 16; i++) {
         enemy.update();
      }
      assertEquals(1, enemy.animator.count);
      assertTrue(!enemy.isTargetable());
   }

   @Test
   public void aHeadHitCountsTwice() {
      Enemy enemy = shooter();
      // A head hit counts twice: 100 - 2 * 35 leaves 30.
      enemy.hitPart = 1;
      enemy.setState(Player.ATTACK);
      enemy.update();
      assertEquals(30, enemy.getCounter());
   }

   @Test
   public void whenTheTimeIsUpEnemiesSlideAway() {
      Enemy enemy = shooter();
      int x = enemy.offsetX;
      // Even in the DEAD state, flee moves the enemy sideways within two frames, and no shot is
      // counted.
      enemy.setState(Player.DEAD);
      enemy.flee();
      enemy.update();
      enemy.update();
      assertTrue(enemy.offsetX != x);
      assertEquals(0, Enemy.getShotCount());
   }

   @Test
   public void aPlayedAnimationGoesBackToTheWalk() {
      Effect effect = new Effect(null);
      effect.load(Effect.names[2][0], 0, 3, 10);
      // play runs a one-off animation over the loaded one. After six frames the animation is null
      // and the current animation is names[2] again.
      effect.play(Effect.names[23][0]);
      assertEquals(Effect.names[23][0], effect.animation);
      for (int i = 0; i < 6; i++) {
         effect.nextFrame();
      }
      assertNull(effect.animation);
      assertEquals(Effect.names[2][0], effect.currentAnimation);
      // At speed 50, eight nextFrame calls run the four loaded frames once.
      effect.setSpeed(50);
      effect.load(Effect.names[2][0], 0, 3, 10);
      for (int i = 0; i < 8; i++) {
         effect.nextFrame();
      }
      assertEquals("half speed runs the four frames once in eight", 1, effect.count);
      // isAimable accepts names[24] and rejects null.
      assertTrue(Effect.isAimable(Effect.names[24][0]));
      assertTrue(!Effect.isAimable(null));
   }
}
