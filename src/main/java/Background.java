import javax.microedition.lcdui.Graphics;

/**
 * The scenery behind the characters: the sky, a row of posts along each side of the route, the
 * ground in five depth bands from far to near, and the cover in front. Characters stand on a grid
 * of tiles, nine to a row; row 0 is the nearest.
 */
public class Background {

   /** The aim x values a free aim stops at. */
   public static int[] lanes = { -600, -300, 0, 300, 600 };

   /** The near limits of the five depth bands, nearest first; nothing nearer than depths[0] is drawn. */
   public static int[] depths = { 800, 1700, 2800, 4200, 5800 };

   private static final int COLUMN_WIDTH = 150;

   private static final int ROW_DEPTH = 950;

   private static final int NEAREST_ROW = 900;

   private static final int POST_SPACING = 1200;

   // sky, ground, second ground, posts and cover tile of each scene
   private static final int[][] SCENES = { { 0x80b0e0, 0x4a7a30, 0x568a38, 0x704820, 1 },
         { 0xe0c890, 0xa08050, 0xb09060, 0x806040, 2 }, { 0x303850, 0x404048, 0x4c4c54, 0x202020, 3 },
         { 0x501818, 0x503830, 0x5c4438, 0x302020, 4 } };

   public int skyColor;

   private int scene;

   private int scroll;

   private int scrollBase;

   private boolean scrolling;

   public Background() {
      reset(0);
      load();
   }

   /** Axis 0 gives the x of the tile's centre, axis 1 its depth. */
   public static int getCoordinate(int tile, int axis) {
      if (axis == 0) {
         // Column tile % 9 runs from x 600 at column 0 through 0 at column 4 to -600 at column 8;
         // tile 13 is x 0, depth 1850.
         return (4 - tile % 9) * COLUMN_WIDTH;
      }
      return NEAREST_ROW + tile / 9 * ROW_DEPTH;
   }

   public void reset(int mode) {
      scene = 0;
      resetScroll();
   }

   /** Takes up the colours of the scene. */
   public void load() {
      skyColor = SCENES[scene][0];
   }

   public void setScene(int scene) {
      this.scene = scene;
      load();
   }

   public void resetScroll() {
      scroll = 0;
      scrollBase = 0;
      scrolling = false;
   }

   public void startScroll() {
      scrolling = true;
   }

   /** While scrolling the scenery moves by what the camera travels. */
   public void update() {
      if (!GameScreen.isShifting()) {
         // While no shift runs the base follows scroll, so the next shift goes on from where the
         // last one stopped.
         scrollBase = scroll;
      } else if (scrolling) {
         scroll = scrollBase - GameScreen.getShiftSum();
      }
   }

   /** The posts whose depth falls in the band, band 0 the farthest. */
   public void paintFar(Graphics g, int band) {
      // Band 0 spans 8100 to depths[4], band 4 spans depths[1] to depths[0]; a band outside 0 to 4
      // overruns the arrays.
      int far = band >= 1 ? depths[5 - band] : 8100;
      int near = depths[4 - band];
      Hud.setClipToScreen(g);
      g.setColor(SCENES[scene][3]);
      // The double modulo keeps the remainder in 0 to 1199 for a negative scroll, so first is 1 to
      // 1200 and no post sits at depth 0. Scroll -300 gives first 300.
      int first = POST_SPACING - (scroll % POST_SPACING + POST_SPACING) % POST_SPACING;
      for (int depth = first; depth < far; depth += POST_SPACING) {
         if (depth >= near) {
            int focal = focal();
            // A post is 60 wide and 400 high in world units, never narrower than one pixel.
            int width = Math.max(1, 60 * focal / depth);
            int top = groundY(depth) - 400 * focal / depth;
            for (int side = -1; side <= 1; side += 2) {
               g.fillRect(screenX(side * 900, depth) - width / 2, top, width, groundY(depth) - top);
            }
         }
      }
   }

   /** The ground of one band, in two shades that pass by as the scenery scrolls. */
   public void paintLayer(Graphics g, int band) {
      int far = band >= 1 ? depths[5 - band] : 8100;
      int near = depths[4 - band];
      int top = groundY(far);
      Hud.setClipToScreen(g);
      // The shade swaps between the two grounds with the band and with every POST_SPACING
      // scrolled; abs keeps the index at 1 or 2 when scroll is negative.
      g.setColor(SCENES[scene][1 + (band + Math.abs(scroll / POST_SPACING)) % 2]);
      g.fillRect(0, top, Capabilities.screenWidth, groundY(near) - top);
   }

   /** The low wall the player takes cover behind. */
   public void paintFront(Graphics g) {
      Hud.drawTiles(g, SCENES[scene][4], 0, Capabilities.screenHeight - 12, Capabilities.screenWidth, 4);
   }

   private static int focal() {
      // With a screen 240 wide and a view width of 2400 this is 120 * 8192 / 2400 = 409.
      return Capabilities.screenWidth / 2 * 8192 / Camera.getInstance().getPerspective(2);
   }

   private static int groundY(int depth) {
      // The ground lies 100 below the eye; near depths would drop it past the screen, so it is
      // held at the bottom edge.
      int y = Capabilities.screenHeight / 2 + 100 * focal() / depth;
      return Math.min(y, Capabilities.screenHeight);
   }

   private static int screenX(int x, int depth) {
      // A larger x lands further left on the screen.
      return Capabilities.screenWidth / 2 - (x + Camera.getInstance().centerX) * focal() / depth;
   }
}
