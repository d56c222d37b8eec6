/*
 * Drives Camera as the player's side of play: the gun and its reload, bullets, shield and cover
 * poses, the health gauge, a thrown charge and the aim steps. Each test starts from a new player
 * in the menu after one played game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class CameraTest {

   private Camera camera;

   @BeforeClass
   public static void aGameWasPlayed() throws Exception {
      Phone.play();
   }

   @Before
   public void aPlayerInTheMenu() throws Exception {
      camera = Phone.newPlayer();
   }

   private void frames(int count) {
      for (int i = 0; i < count; i++) {
         camera.update();
      }
   }

   @Test
   public void theGunRunsOutAndDuckingReloadsIt() {
      assertEquals(12, camera.getAmmo());
      // Two shoot calls and six frames per pass empty all 12 rounds; a shot with none left fires
      // nothing.
      for (int shot = 0; shot < 12; shot++) {
         camera.shoot();
         camera.shoot();
         frames(6);
      }
      assertEquals(0, camera.getRounds());
      camera.shoot();
      assertEquals(0, camera.getRounds());
      // Ducking blocks the shield and reloads: after 23 frames the gun is still empty, and at the
      // 24th it holds 12 and the pose is back to 0.
      camera.crouch();
      assertTrue(camera.raiseBlocked);
      frames(23);
      assertEquals(0, camera.getRounds());
      frames(1);
      assertEquals(12, camera.getRounds());
      assertEquals(0, camera.pose);
   }

   @Test
   public void bulletsFlyAwayAndEndAtTheFarEnd() {
      camera.shoot();
      Light bullet = camera.getBullet(0);
      int depth = bullet.depth;
      frames(1);
      assertTrue(bullet.depth > depth);
      frames(40);
      assertEquals(0, camera.getBulletCount());
   }

   @Test
   public void theShieldAndTheCoverTakeTheHits() {
      camera.raise();
      // setPose(2) gives 1 with the shield up and 2 without it; eight frames bring the pose back
      // to 0, and ducked it gives -1.
      camera.setPose(2, false);
      assertEquals(1, camera.pose);
      camera.release();
      camera.setPose(2, false);
      assertEquals(2, camera.pose);
      frames(8);
      assertEquals(0, camera.pose);
      camera.crouch();
      camera.setPose(2, false);
      assertEquals(-1, camera.pose);
   }

   @Test
   public void healthStaysWithinItsGaugeAndReportsTheEnd() {
      // Health stays between 0 and 100, and setHealth reports true when health reaches 0, as -20
      // does here.
      assertFalse(camera.setHealth(150));
      assertEquals(100, camera.health);
      assertFalse(camera.setHealth(1));
      assertTrue(camera.setHealth(-20));
      assertEquals(0, camera.health);
   }

   @Test
   public void aChargeLandsWhereItsPowerSends() {
      camera.setLoadout(-1, -1, 2);
      assertEquals(2, camera.mode);
      assertEquals(-1, camera.getWeaponSlot(0));
      camera.fire(2850);
      camera.fire(3600);
      assertEquals(1, camera.getAmmo());
      assertNotNull(camera.getProjectile());
      for (int i = 0; i < 40 && camera.getProjectile() != null; i++) {
         camera.update();
      }
      assertNull(camera.getProjectile());
      // The charge lands between depths 2850 and 3000 and starts the blast frames.
      assertTrue(camera.effectModel.depth >= 2850 && camera.effectModel.depth < 3000);
      assertTrue(camera.effectFrames[0] > 0);
   }

   @Test
   public void theAimStepsBetweenItsLimits() {
      // From -500 a step left stops at the limit of -600 and a step right moves 300 to -200; at
      // 600 a right step stays put.
      camera.aimX = -500;
      assertEquals(-600, camera.nextAimLeft());
      assertEquals(-200, camera.nextAimRight());
      camera.aimX = 600;
      assertEquals(600, camera.nextAimRight());
   }
}
