/*
 * Checks how Background.getCoordinate places tiles numbered row * 9 + column, that the depth bands
 * rise and reach from row 0 to the far start row, and that a steered aim settles at 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BackgroundTest {

   @Test
   public void tilesLieInRowsOfNineFromNearToFar() {
      // On axis 0 the column sets the side position at 150 per column: column 0 at 600, column 4
      // at 0, column 8 at -600.
      assertEquals(600, Background.getCoordinate(0, 0));
      assertEquals(0, Background.getCoordinate(4, 0));
      assertEquals(-600, Background.getCoordinate(8, 0));
      // the column repeats in every row, as Player walks the tiles
      assertEquals(Background.getCoordinate(3, 0), Background.getCoordinate(3 + 5 * 9, 0));
      assertEquals(Background.getCoordinate(9, 1), Background.getCoordinate(17, 1));
      assertTrue(Background.getCoordinate(9, 1) > Background.getCoordinate(0, 1));
      // Tile 58 is row 6, column 4, the start tile of Wave's paths; its depth of 6600 must not lie
      // before depths[4].
      assertEquals(6600, Background.getCoordinate(6 * 9 + 4, 1));
   }

   @Test
   public void theBandsCoverTheRowsFromTheNearestToTheFarStart() {
      assertEquals(5, Background.depths.length);
      for (int band = 1; band < 5; band++) {
         assertTrue(Background.depths[band - 1] < Background.depths[band]);
      }
      int nearest = Background.getCoordinate(0, 1);
      assertTrue("row 0 is painted", nearest >= Background.depths[0]);
      assertTrue("row 0 is within reach of the blade", nearest <= Background.depths[0] + 100);
      assertTrue("the far start is in band 0", Background.depths[4] <= 6600 && 6600 < 8100);
   }

   @Test
   public void theAimStopsAtTheLanes() throws Exception {
      GameScreen game = Phone.play();
      Camera camera = Camera.getInstance();
      camera.aimX = -150;
      Phone.toMenu();
      GameScreen.getEntities().removeAllElements();
      game.steerCamera(-1, 0);
      for (int i = 0; i < 3; i++) {
         game.steerCamera(0, 0);
      }
      assertEquals(0, camera.aimX);
   }
}
