/*
 * Loads the game's images from resources and draws the heads-up display, message boxes, loading
 * screen and level map onto a MIDP Graphics. loadAssets must run first: it copies the screen size,
 * loads the images that stay resident, scales the map path, scroll, bounce and meter tables in
 * place by 73/100, and caches the MIDlet. The splash and map images are loaded and released
 * separately, the map on a background thread that stores it through setMapImage. Nearly all
 * sprites go through drawImageRegion, and most rectangle arrays hold destination x, y followed by
 * source x, y, width and height in a sprite sheet. Drawing reads live state from the GameScreen,
 * Camera and Strings classes, so those must be ready before any draw call.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hud {
   /**
    * Running total of the resource byte lengths of every image loadImage decoded; loadAssets
    * resets it to 0, but later splash and map loads keep adding to it.
    */
   public static int bytesLoaded;

   private static Image logoImage;
   /**
    * Null until loadSplash succeeds and again after releaseSplash; drawSplash reads its size
    * directly, so it must be loaded before that call.
    */
   private static Image splashImage;
   private static Image playerImage;
   /**
    * Written by the loader thread started in startMapLoad and read by the map drawing methods,
    * which treat null as not yet loaded.
    */
   private static Image mapImage;
   private static Image miscImage;
   private static Image weaponIconImage;
   private static Image electronicImage;
   private static Image greenImage;

   /**
    * Cached by loadAssets; drawTextBar reads its language, so that method needs loadAssets to have
    * run.
    */
   private static MainMIDlet midlet;
   /**
    * Copied from Capabilities in loadAssets and 0 before then, which would make every screen-sized
    * clip empty.
    */
   private static int screenWidth;
   private static int screenHeight;

   /** The point that drawWeaponIcon moves the icon toward. */
   private static final int[] iconTarget = new int[]{97, 108};

   /**
    * Screen-space x, y, width and height used by setTranslatedClip.
    */
   private static final int[] screenClip = new int[]{0, 0, 128, 160};

   /**
    * Source x, y, width and height in weaponIconImage for icon 0 and icon 1; drawWeaponIcon
    * indexes it by its icon argument, so only 0 and 1 are valid.
    */
   private static final int[][] iconRects = new int[][]{{26, 0, 26, 26}, {0, 0, 26, 26}};

   /**
    * Three sets of four frames in electronicImage, each destination x, y then source x, y, width,
    * height; drawSightFrames uses set 0 for frameSet 3, set 1 for 2 and set 2 for 1.
    */
   private static final int[][][] animFrames = new int[][][]{{{44, 47, 0, 48, 38, 12}, {79, 54, 0, 71, 12, 38},
         {44, 87, 0, 60, 38, 12}, {38, 54, 12, 71, 12, 38}}, {{27, 19, 54, 0, 68, 22}, {96, 36, 54, 44, 22, 68},
         {33, 105, 54, 22, 68, 22}, {10, 41, 76, 44, 22, 68}}, {{44, 7, 0, 48, 38, 12}, {119, 54, 0, 71, 12, 38},
         {44, 128, 0, 60, 38, 12}, {-3, 54, 12, 71, 12, 38}}};

   /**
    * Message box x, y, width, height; drawMessageBox fills one pixel more in each direction and
    * centers text on y + height / 2, which is 31 + 28 = 59.
    */
   private static final int[] dialogRect = new int[]{4, 31, 120, 56};

   /**
    * Four corner frames in electronicImage, destination then source, drawn together for frameSet
    * 0.
    */
   private static final int[][] moveFrames = new int[][]{{0, 15, 0, 0, 27, 24}, {101, 15, 27, 0, 27, 24},
         {0, 111, 0, 24, 27, 24}, {101, 111, 27, 24, 27, 24}};

   /**
    * Step between tiles in drawTiles, matching the 8 by 8 size of each tile rectangle below.
    */
   private static final int[] tileSize = new int[]{8, 8};

   /**
    * Source x, y, width, height of tile types 1, 3 and 4 in miscImage; tileRectTwo is for type 2
    * and is read from greenImage instead.
    */
   private static final int[] tileRectOne = new int[]{92, 0, 8, 8};

   private static final int[] tileRectTwo = new int[]{0, 0, 8, 8};

   private static final int[] tileRectThree = new int[]{108, 0, 8, 8};

   private static final int[] tileRectFour = new int[]{116, 0, 8, 8};

   /**
    * Destination (0, 0) and source (0, 109) of a 128 by 14 strip in miscImage.
    */
   private static final int[] hudRect = new int[]{0, 0, 0, 109, 128, 14};

   private static final int[] barRect = new int[]{1, 1, 0, 13, 12, 12};

   /**
    * Source x is advanced by frame times the 12-pixel width in drawTextBar, so frame n selects the
    * n-th icon in a horizontal row.
    */
   private static final int[] labelRect = new int[]{115, 1, 0, 13, 12, 12};

   /**
    * Gauge x, y, full width and height; drawGauge fills from the left edge, while gaugeFrame is
    * filled from its right edge by drawTextBar.
    */
   private static final int[] gaugeRect = new int[]{17, 2, 36, 4};

   private static final int[] gaugeFrame = new int[]{75, 2, 36, 4};

   private static final int[] bottomBarRect = new int[]{15, 9, 52, 25, 20, 7};

   /**
    * Right-edge x and y where drawTextBar places an arrow; arrowRectLeft and arrowRectRight are
    * the source x, y, width, height of the two arrows.
    */
   private static final int[] arrowRect = new int[]{112, 9};

   private static final int[] arrowRectLeft = new int[]{0, 25, 25, 7};

   private static final int[] arrowRectRight = new int[]{25, 25, 27, 7};

   /**
    * Right-edge x and y where the code glyph row starts; glyphs are laid leftward from here.
    */
   private static final int[] digitRowStart = new int[]{112, 9};

   /**
    * Source x, y, glyph width and height of the letter strip; glyph n starts at x + n * 8, and the
    * letter order in drawTextBar skips I, so J is glyph 8.
    */
   private static final int[] letterMetrics = new int[]{0, 39, 8, 7};

   private static final int[] digitMetrics = new int[]{0, 32, 7, 7};

   /**
    * Destination x, y of the tens digit and the ones digit drawn by drawTwoDigitCount.
    */
   private static final int[][] counterRects = new int[][]{{57, 0}, {64, 0}};

   /**
    * Source x, y, digit width and height; digit d is read at x + d * 7.
    */
   private static final int[] counterDigitMetrics = new int[]{0, 100, 7, 9};

   /**
    * Bottom strip drawn at (0, 135) from source (0, 123), 128 by 25; both drawStatusPanel and
    * drawMapView draw it.
    */
   private static final int[] playerHudRect = new int[]{0, 135, 0, 123, 128, 25};

   private static final int[] statusIconRect = new int[]{39, 116, 121, 0, 51, 43};

   private static final int[] playerRect = new int[]{3, 92, 0, 0, 121, 68};

   private static final int[] firstWeaponRect = new int[]{93, 139, 63, 0, 10, 9};

   private static final int[] secondWeaponRect = new int[]{105, 139, 73, 0, 10, 9};

   private static final int[] thirdWeaponRect = new int[]{116, 140, 83, 0, 9, 9};

   /**
    * One rectangle per weapon slot; drawWeaponHud draws slot i only when Camera reports a
    * non-negative value for it.
    */
   private static final int[][] weaponRects = new int[][]{firstWeaponRect, secondWeaponRect, thirdWeaponRect};

   private static final int[] weaponMarker = new int[]{115, 12, 13, 13};

   /**
    * Where weaponMarker is drawn for weapon types 0, 1 and 2; other types get no marker.
    */
   private static final int[][] weaponMarkerPositions = new int[][]{{92, 137}, {103, 137}, {114, 137}};

   /**
    * Top-left of each of the six ammo bars, 3 pixels apart, each ammoSize wide and high.
    */
   private static final int[][] ammoPositions = new int[][]{{96, 152}, {99, 152}, {102, 152}, {105, 152},
         {108, 152}, {111, 152}};

   private static final int[] ammoSize = new int[]{2, 5};

   private static final int[] numberMetrics = new int[]{0, 0, 6, 7};

   /**
    * Destination x, y, the x step per digit and an unread fourth value; drawNumber right-aligns
    * within five steps of 7.
    */
   private static final int[] numberPosition = new int[]{2, 140, 7, 0};

   private static final int[] timerDigitMetrics = new int[]{0, 0, 6, 7};

   /**
    * Destination x, y of the tens digit, then the x and y offset of the ones digit, so the ones
    * digit lands at (64, 152).
    */
   private static final int[] timerPosition = new int[]{57, 152, 7, 0};

   /**
    * Banner images for drawNotice, each destination x, y then source x, y, width, height in
    * miscImage.
    */
   private static final int[] lifeIcon = new int[]{24, 39, 0, 60, 80, 10};

   private static final int[][] menuIcons = new int[][]{{39, 68, 0, 70, 51, 10}, {41, 81, 51, 70, 47, 10}};

   private static final int[] menuIconOne = new int[]{38, 68, 0, 80, 52, 10};

   private static final int[] menuIconTwo = new int[]{24, 81, 0, 90, 80, 10};

   private static final int[] menuIconThree = new int[]{30, 95, 0, 158, 69, 10};

   /**
    * Source x, y, width and height of three 16 by 16 center icons chosen by drawCrosshair.
    */
   private static final int[] faceIconOne = new int[]{112, 25, 16, 16};

   private static final int[] faceIconTwo = new int[]{112, 60, 16, 16};

   private static final int[] faceIconThree = new int[]{99, 9, 16, 16};

   /**
    * Source rectangle of the 8 by 8 marker that drawMap moves along the level path.
    */
   private static final int[] ballMarker = new int[]{104, 60, 8, 8};

   /**
    * Source x, y, width and height of the map point icons; point i uses the icon at x + i * 13.
    */
   private static final int[] pageIconMetrics = new int[]{0, 148, 13, 10};

   /**
    * Each panel is a bottom-right destination corner then source x, y, width, height; drawPose
    * derives the top-left as corner - size + 1, so panel 0 starts at (17, 107).
    */
   private static final int[][] panels = new int[][]{{127, 156, 0, 69, 111, 50}, {127, 135, 111, 69, 72, 62}};

   /**
    * Power meter x, y, width and height; loadAssets scales it to 78, 121, 2, 28.
    */
   private static final int[] progressRect = new int[]{108, 167, 4, 39};

   /**
    * Height of one of the meter's three bands; 13 from the unscaled height, recomputed in
    * loadAssets to 28 / 3 = 9.
    */
   public static int progressUnit = progressRect[3] / 3;

   /**
    * Thirteen vertical bounce offsets for drawWeaponIcon; after scaling they become 0, 5, 9, 10,
    * 9, 5, 0, -5, -9, -10, -9, -5, 0, since Java division truncates toward zero.
    */
   private static final int[] waveOffsets = new int[]{0, 8, 13, 15, 13, 8, 0, -8, -13, -15, -13, -8, 0};

   /**
    * Destination x, y and source of the per-level label shown when the map marker arrives; source
    * x moves 13 pixels per level.
    */
   private static final int[] mapCursor = new int[]{85, 68, 0, 148, 13, 10};

   /**
    * Positions of seven map icons relative to the map image origin; unlike the path tables they
    * are not scaled.
    */
   private static final int[][] mapPoints = new int[][]{{208, 162}, {155, 153}, {147, 100}, {92, 91}, {101, 40},
         {50, 31}, {24, 85}};
   private static final int[][] mapExtras = new int[][]{{31, 68, 0, 80, 52, 10}};
   /**
    * Per level, the map point drawn at the screen's top-left; scaled in place by loadAssets, so
    * 144, 95 become 105, 69, then 54 and 7 for the later levels, and a second loadAssets call
    * would shrink them again.
    */
   public static int[][] mapScrollRates = new int[][]{{144, 95}, {144, 95}, {144, 95}, {75, 0}, {75, 0}, {10, 0},
         {10, 0}};
   /**
    * Per level, one or two axis-aligned segments as start x, y, end x, y in map coordinates; level
    * 0 has one, every other level two, and all are scaled in place by loadAssets.
    */
   private static int[][][] mapSegments = new int[][][]{{{291, 294, 291, 259}},
         {{291, 259, 291, 213}, {291, 213, 252, 213}}, {{252, 213, 206, 213}, {206, 213, 206, 174}},
         {{206, 174, 206, 128}, {206, 128, 166, 128}}, {{166, 128, 143, 128}, {143, 128, 143, 93}},
         {{143, 93, 143, 46}, {143, 46, 108, 46}}, {{108, 46, 38, 46}, {38, 46, 38, 81}}};

   public static final void loadAssets() {
      screenWidth = Capabilities.screenWidth;
      screenHeight = Capabilities.screenHeight;
      // Only images loaded here and after are counted; any image that fails to load stays null and
      // later draws of it are skipped by drawImageRegion.
      bytesLoaded = 0;
      logoImage = loadImage("/vaka.png");
      playerImage = loadImage("/player.png");
      miscImage = loadImage("/misc.png");
      weaponIconImage = loadImage("/weapon_icon.png");
      electronicImage = loadImage("/electronic.png");
      greenImage = loadImage("/green.png");

      // Scale the map coordinates by 73%
      for (int level = 0; level < mapSegments.length; ++level) {
         // Integer scaling truncates, so 291 becomes 21243 / 100 = 212 and 259 becomes 189.
         for (int segment = 0; segment < mapSegments[level].length; ++segment) {
            for (int coord = 0; coord < mapSegments[level][segment].length; ++coord)
               mapSegments[level][segment][coord] = mapSegments[level][segment][coord] * 73 / 100;

         }
      }

      for (int level = 0; level < mapScrollRates.length; ++level) {
         for (int axis = 0; axis < mapScrollRates[level].length; ++axis)
            mapScrollRates[level][axis] = mapScrollRates[level][axis] * 73 / 100;
      }

      // Negative offsets truncate toward zero: -13 * 73 = -949, divided by 100 gives -9.
      for (int index = 0; index < waveOffsets.length; ++index) {
         waveOffsets[index] = waveOffsets[index] * 73 / 100;
      }

      for (int index = 0; index < progressRect.length; ++index) {
         progressRect[index] = progressRect[index] * 73 / 100;
      }

      // Must follow the scaling above, because the field initializer computed the band height from
      // the unscaled 39.
      progressUnit = progressRect[3] / 3;
      midlet = MainMIDlet.getInstance();
   }

   public static final void startMapLoad() {
      // While the thread is still loading, mapImage stays null, so drawMap returns early and
      // drawMapView shows the loading screen in state -3.
      if (mapImage == null) {
         new Thread() {
            public final void run() {
               // A failed load returns null from loadImage, leaving the map unloaded.
               Hud.setMapImage(Hud.loadImage("/map.jpg"));
            }
         }.start();
      }

   }

   public static final void releaseMap() {
      // Dropping the only reference held here and asking for a collection lets the large map image
      // be freed; does nothing if no map is loaded.
      if (mapImage != null) {
         mapImage = null;
         System.gc();
      }

   }

   public static final void loadSplash() {
      // Loads on the calling thread, unlike the map.
      if (splashImage == null)
         splashImage = loadImage("/splash.jpg");

   }

   public static final void releaseSplash() {
      if (splashImage != null) {
         splashImage = null;
         System.gc();
      }

   }

   /**
    * Returns false when the logo failed to load so the caller can fall back; otherwise clears the
    * whole screen and centers the logo.
    */
   public static final boolean drawLogo(Graphics g) {
      if (logoImage == null) {
         return false;
      } else {
         setClipToScreen(g);
         g.setColor(3355443);
         g.fillRect(0, 0, screenWidth, screenHeight);
         g.drawImage(logoImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
         return true;
      }
   }

   public static final void drawSplash(Graphics g) {
      // Draws the whole splash at the top-left at its own size, which throws if loadSplash has not
      // stored an image.
      drawImageRegion(g, splashImage, 0, 0, 0, 0, splashImage.getWidth(), splashImage.getHeight());
   }

   /**
    * Reads the resource bytes through MainMIDlet and decodes them; any exception, such as a
    * missing resource or bad image data, gives null and leaves bytesLoaded unchanged.
    */
   public static final Image loadImage(String filename) {
      try {
         byte[] data = MainMIDlet.readResource(filename);
         Image image = Image.createImage(data, 0, data.length);
         bytesLoaded += data.length;
         return image;
      } catch (Exception exception) {
         return null;
      }
   }

   public static final void setClipToScreen(Graphics g) {
      g.setClip(0, 0, screenWidth, screenHeight);
   }

   /**
    * Replaces the clip with the destination rectangle and draws the whole sheet shifted by the
    * source offset, so only the wanted sprite shows; for hudRect the sheet is drawn at (0, -109)
    * and the 128 by 14 clip shows rows 109 to 122. The clip is left narrow, so later fills must
    * call setClipToScreen first.
    */
   private static void drawImageRegion(Graphics g, Image img, int x, int y, int srcX, int srcY, int srcW,
                                       int srcH) {
      if (img != null) {
         g.setClip(x, y, srcW, srcH);
         g.drawImage(img, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
      }
   }

   // Draws the region with its right edge at x
   private static void drawImageFlipped(Graphics g, Image img, int x, int y, int srcX, int srcY, int srcW,
                                        int srcH) {
      // For the right arrow at x 112 with width 27 the region starts at 86, so its last column is
      // 112.
      drawImageRegion(g, img, x - srcW + 1, y, srcX, srcY, srcW,
            srcH);
   }

   /**
    * Both loops run to width / tileWidth inclusive, so a 16-pixel width draws three columns
    * covering 24 pixels; a tileType other than 1 to 4 draws nothing.
    */
   public static final void drawTiles(Graphics g, int tileType, int x, int y, int width, int height) {
      int tileWidth = tileSize[0];
      int tileHeight = tileSize[1];

      for (int column = 0; column <= width / tileWidth; ++column) {
         for (int row = 0; row <= height / tileHeight; ++row) {
            if (tileType == 1) {
               drawImageRegion(g, miscImage, x + column * tileWidth, y + row * tileHeight, tileRectOne[0],
                     tileRectOne[1], tileRectOne[2], tileRectOne[3]);
            } else if (tileType == 2) {
               drawImageRegion(g, greenImage, x + column * tileWidth, y + row * tileHeight, tileRectTwo[0],
                     tileRectTwo[1], tileRectTwo[2], tileRectTwo[3]);
            } else if (tileType == 3) {
               drawImageRegion(g, miscImage, x + column * tileWidth, y + row * tileHeight, tileRectThree[0],
                     tileRectThree[1], tileRectThree[2], tileRectThree[3]);
            } else if (tileType == 4) {
               drawImageRegion(g, miscImage, x + column * tileWidth, y + row * tileHeight, tileRectFour[0],
                     tileRectFour[1], tileRectFour[2], tileRectFour[3]);
            }
         }
      }

   }

   public static final void drawPlayer(Graphics g) {
      drawImageRegion(g, playerImage, playerRect[0], playerRect[1],
            playerRect[2], playerRect[3],
            playerRect[4], playerRect[5]);
   }

   /**
    * Pose -1 draws panel 0 shifted down by half its height, 25 pixels, and undoes the translation
    * afterwards; poses 1 and 2 draw panel 1, pose 3 draws panel 0 in place, and any other value
    * draws nothing.
    */
   public static final void drawPose(Graphics g, int pose) {
      switch (pose) {
         case -1:
            g.translate(0, panels[0][5] / 2);
            drawImageRegion(g, playerImage, panels[0][0] - panels[0][4] + 1, panels[0][1] - panels[0][5] + 1,
                  panels[0][2], panels[0][3], panels[0][4], panels[0][5]);
            // The same 25 is subtracted because the height 50 is even; leaving the translation
            // would offset every later draw on this Graphics.
            g.translate(0, -panels[0][5] / 2);
            break;
         case 1:
         case 2:
            drawImageRegion(g, playerImage, panels[1][0] - panels[1][4] + 1, panels[1][1] - panels[1][5] + 1,
                  panels[1][2], panels[1][3], panels[1][4], panels[1][5]);
            break;
         case 3:
            drawImageRegion(g, playerImage, panels[0][0] - panels[0][4] + 1, panels[0][1] - panels[0][5] + 1,
                  panels[0][2], panels[0][3], panels[0][4], panels[0][5]);
            break;
         default:
            break;
      }

   }

   /**
    * A null type draws nothing, not even the gauge. Otherwise it draws the frame icon, then picks
    * one overlay by content: the label marker gives the right arrow, an exact match with the
    * localized plain text gives the left arrow, and containing the localized code text draws the
    * string as glyphs. Last it fills gaugeFrame from its right edge: value 18 of max 36 gives
    * width 18 starting at x 93; max must be non-zero.
    */
   public static final void drawTextBar(Graphics g, String textBarType, int frame, int color, int value, int max) {
      if (textBarType != null) {
         drawImageRegion(g, miscImage, labelRect[0], labelRect[1], labelRect[2] + frame * labelRect[4],
               labelRect[3], labelRect[4], labelRect[5]);
         if (textBarType.indexOf(Strings.labelMarker) >= 0) {
            drawImageFlipped(g, miscImage, arrowRect[0], arrowRect[1], arrowRectRight[0], arrowRectRight[1],
                  arrowRectRight[2], arrowRectRight[3]);
         } else if (textBarType.equals(Strings.get(midlet.language, Strings.plainLabelText))) {
            drawImageFlipped(g, miscImage, arrowRect[0], arrowRect[1], arrowRectLeft[0],
                  arrowRectLeft[1], arrowRectLeft[2], arrowRectLeft[3]);
         } else if (textBarType.indexOf(Strings.get(midlet.language, Strings.codeLabelText)) >= 0) {
            // Glyphs are drawn right to left, starting at the right edge of the row
            int x = digitRowStart[0];
            // Walking from the last character keeps the string reading left to right; for "A1",
            // the 7-wide '1' ends at x 112, x drops to 105, and the 8-wide 'A' ends there.
            for (int index = textBarType.length() - 1; index >= 0; index--) {
               char ch = textBarType.charAt(index);
               boolean isDigit = true;
               int digitOffset;
               switch (ch) {
                  case '0':
                     // Digit n is read at source x n * 7, so '3' starts at 21.
                     digitOffset = digitMetrics[2] * 0;
                     break;
                  case '1':
                     digitOffset = digitMetrics[2] * 1;
                     break;
                  case '2':
                     digitOffset = digitMetrics[2] * 2;
                     break;
                  case '3':
                     digitOffset = digitMetrics[2] * 3;
                     break;
                  case '4':
                     digitOffset = digitMetrics[2] * 4;
                     break;
                  case '5':
                     digitOffset = digitMetrics[2] * 5;
                     break;
                  case '6':
                     digitOffset = digitMetrics[2] * 6;
                     break;
                  case '7':
                     digitOffset = digitMetrics[2] * 7;
                     break;
                  case '8':
                     digitOffset = digitMetrics[2] * 8;
                     break;
                  case '9':
                     digitOffset = digitMetrics[2] * 9;
                     break;
                  // A non-digit falls through to the letter table below.
                  default:
                     digitOffset = 0;
                     isDigit = false;
                     break;
               }
               if (isDigit) {
                  drawImageFlipped(g, miscImage, x, digitRowStart[1], digitOffset + digitMetrics[0],
                        digitMetrics[1], digitMetrics[2], digitMetrics[3]);
                  x -= digitMetrics[2];
               } else {
                  int letterOffset;
                  switch (ch) {
                     case 'A':
                        letterOffset = letterMetrics[2] * 0;
                        break;
                     case 'B':
                        letterOffset = letterMetrics[2] * 1;
                        break;
                     case 'C':
                        letterOffset = letterMetrics[2] * 2;
                        break;
                     case 'D':
                        letterOffset = letterMetrics[2] * 3;
                        break;
                     case 'E':
                        letterOffset = letterMetrics[2] * 4;
                        break;
                     case 'F':
                        letterOffset = letterMetrics[2] * 5;
                        break;
                     case 'G':
                        letterOffset = letterMetrics[2] * 6;
                        break;
                     case 'H':
                        letterOffset = letterMetrics[2] * 7;
                        break;
                     case 'J':
                        letterOffset = letterMetrics[2] * 8;
                        break;
                     case 'K':
                        letterOffset = letterMetrics[2] * 9;
                        break;
                     case 'L':
                        letterOffset = letterMetrics[2] * 10;
                        break;
                     case 'M':
                        letterOffset = letterMetrics[2] * 11;
                        break;
                     case 'N':
                        letterOffset = letterMetrics[2] * 12;
                        break;
                     default:
                        // no glyph for this character
                        letterOffset = 999;
                        break;
                  }
                  // Characters without a glyph neither draw nor move x, so spaces and lowercase
                  // letters take no room.
                  if (letterOffset != 999) {
                     drawImageFlipped(g, miscImage, x, digitRowStart[1], letterOffset + letterMetrics[0],
                           letterMetrics[1], letterMetrics[2], letterMetrics[3]);
                     x -= letterMetrics[2];
                  }
               }
            }
         }

         // Restores the full clip, which the glyph draws left narrowed to the last glyph.
         setClipToScreen(g);
         g.setColor(color);
         g.fillRect(gaugeFrame[0] + gaugeFrame[2] - value * gaugeFrame[2] / max,
               gaugeFrame[1], value * gaugeFrame[2] / max,
               gaugeFrame[3]);
      }
   }

   /**
    * Fills value * 36 / max pixels from x 17, so 3 of 4 gives 27; max must be non-zero.
    */
   public static final void drawGauge(Graphics g, int value, int max) {
      drawImageRegion(g, miscImage, barRect[0], barRect[1], barRect[2], barRect[3], barRect[4], barRect[5]);
      drawImageRegion(g, miscImage, bottomBarRect[0], bottomBarRect[1], bottomBarRect[2], bottomBarRect[3],
            bottomBarRect[4], bottomBarRect[5]);
      setClipToScreen(g);
      g.setColor(50943);
      g.fillRect(gaugeRect[0], gaugeRect[1], value * gaugeRect[2] / max,
            gaugeRect[3]);
   }

   public static final void drawHudFrame(Graphics g) {
      drawImageRegion(g, miscImage, hudRect[0], hudRect[1], hudRect[2],
            hudRect[3], hudRect[4],
            hudRect[5]);
   }

   /**
    * Draws, in order, the HUD strip, panel 0 when aiming outside sub-mode 5, the status icon
    * unless hidden or the screen is in state 7, the bottom strip and the two-digit count: 47 shows
    * glyph 4 at x 57 and glyph 7 at x 64. Any exception is swallowed, so a failure leaves the
    * remaining parts undrawn for that frame.
    */
   public static final void drawStatusPanel(Graphics g, boolean hideOverlay, int mode, int subMode,
                                            int overlayFlag, int count) {
      try {
         drawHudFrame(g);
         if (!hideOverlay && mode == Camera.aimMode && subMode != 5) {
            drawPose(g, 3);
         }

         if (!hideOverlay && overlayFlag == 0 && GameScreen.getInstance().state != 7) {
            drawImageRegion(g, playerImage, statusIconRect[0], statusIconRect[1],
                  statusIconRect[2], statusIconRect[3],
                  statusIconRect[4], statusIconRect[5]);
         }

         drawImageRegion(g, miscImage, playerHudRect[0], playerHudRect[1],
               playerHudRect[2], playerHudRect[3],
               playerHudRect[4], playerHudRect[5]);
         drawImageRegion(g, miscImage, timerPosition[0], timerPosition[1],
               timerDigitMetrics[0] + timerDigitMetrics[2] * (count / 10), timerDigitMetrics[1],
               timerDigitMetrics[2], timerDigitMetrics[3]);
         drawImageRegion(g, miscImage, timerPosition[0] + timerPosition[2],
               timerPosition[1] + timerPosition[3], timerDigitMetrics[0] + timerDigitMetrics[2] * (count % 10),
               timerDigitMetrics[1], timerDigitMetrics[2], timerDigitMetrics[3]);
      } catch (Exception exception) {
         // drawing errors are ignored
      }

   }

   public static final void drawNotice(Graphics g, int notice) {
      // Notices are compared by value against the Strings constants; a value matching none of them
      // draws nothing.
      if (notice == Strings.bannerNotice) {
         drawImageRegion(g, miscImage, lifeIcon[0], lifeIcon[1], lifeIcon[2], lifeIcon[3], lifeIcon[4],
               lifeIcon[5]);
      } else if (notice == Strings.splitBannerNotice) {
         for (int index = 0; index < menuIcons.length; ++index) {
            drawImageRegion(g, miscImage, menuIcons[index][0], menuIcons[index][1],
                  menuIcons[index][2], menuIcons[index][3],
                  menuIcons[index][4], menuIcons[index][5]);
         }
      } else if (notice == Strings.doubleBannerNotice) {
         drawImageRegion(g, miscImage, menuIconOne[0], menuIconOne[1], menuIconOne[2], menuIconOne[3],
               menuIconOne[4], menuIconOne[5]);
         drawImageRegion(g, miscImage, menuIconTwo[0], menuIconTwo[1], menuIconTwo[2], menuIconTwo[3],
               menuIconTwo[4], menuIconTwo[5]);
      } else if (notice == Strings.blinkingBannerNotice) {
         // Hidden on frames divisible by 3, so the banner shows two frames out of every three.
         if (GameScreen.getInstance().frameCount % 3 != 0) {
            drawImageRegion(g, miscImage, menuIconThree[0], menuIconThree[1], menuIconThree[2],
                  menuIconThree[3], menuIconThree[4], menuIconThree[5]);
         }
      } else if (notice == Strings.messageNotice) {
         // Each text notice draws a message box with the lines Strings returns for it.
         drawMessageBox(g, Strings.getLines(Strings.messageNotice));
      } else if (notice == Strings.statusNotice) {
         drawMessageBox(g, Strings.getLines(Strings.statusNotice));
      } else if (notice == Strings.infoNotice) {
         drawMessageBox(g, Strings.getLines(Strings.infoNotice));
      } else if (notice == Strings.firstIconNotice) {
         drawMessageBox(g, Strings.getLines(Strings.firstIconNotice));
      } else if (notice == Strings.secondIconNotice) {
         drawMessageBox(g, Strings.getLines(Strings.secondIconNotice));
      } else if (notice == Strings.extraNotice) {
         drawMessageBox(g, Strings.getLines(Strings.extraNotice));
      }
   }

   /**
    * Fills then outlines the box, clears the clip and sets the small system font. One line sits
    * with its bottom on the center line, two lines straddle it, and more lines start n / 2 font
    * heights above it: three lines of height 12 get bottoms at 47, 59 and 71. An empty array draws
    * only the box.
    */
   public static final void drawMessageBox(Graphics g, String[] lines) {
      int centerY = dialogRect[1] + dialogRect[3] / 2;
      setClipToScreen(g);
      g.setColor(4473924);
      g.fillRect(dialogRect[0], dialogRect[1], dialogRect[2] + 1, dialogRect[3] + 1);
      g.setColor(6478960);
      g.drawRect(dialogRect[0], dialogRect[1], dialogRect[2] + 1, dialogRect[3] + 1);
      g.setColor(10026818);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      switch (lines.length) {
         case 1:
            g.drawString(lines[0], screenWidth / 2, centerY, Graphics.BOTTOM | Graphics.HCENTER);
            break;
         case 2:
            g.drawString(lines[0], screenWidth / 2, centerY, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString(lines[1], screenWidth / 2, centerY, Graphics.TOP | Graphics.HCENTER);
            break;
         default:
            int top = centerY - lines.length / 2 * g.getFont().getHeight();

            for (int line = 0; line < lines.length; ++line) {
               g.drawString(lines[line], screenWidth / 2, top + line * g.getFont().getHeight(),
                     Graphics.BOTTOM | Graphics.HCENTER);
            }
      }

   }

   /**
    * Clears the screen and draws the localized loading text with an animated row of dots.
    */
   public static final void drawLoadingScreen(Graphics g, int tick) {
      setClipToScreen(g);
      g.setColor(3355443);
      g.fillRect(0, 0, screenWidth, screenHeight);
      String text = Strings.get(MainMIDlet.getInstance().language, Strings.loadingText);
      // Measured before the dots are added, so the text start stays fixed while the dots grow.
      int textWidth = g.getFont().stringWidth(text);
      if (tick > 0) {
         // Cycles 1, 2, 3 dots, each count for three ticks: tick 7 gives 7 / 3 = 2, then 2 % 3 + 1
         // = 3 dots; tick 0 or below adds none.
         int dots = Math.abs(tick / 3) % 3 + 1;
         for (int dot = 0; dot < dots; ++dot) {
            text = text + ".";
         }
      }

      g.setColor(13421772);
      // Bottom-anchored at half a font height below the center, which centers the line vertically.
      g.drawString(text, screenWidth / 2 - textWidth / 2, screenHeight / 2 + g.getFont().getHeight() / 2,
            Graphics.BOTTOM | Graphics.LEFT);
   }

   /**
    * For 42 the start is 2 + 7 * 3 = 23, so the digits land at 23 and 30; a negative value makes
    * Integer.parseInt throw on the '-' character, and more than five digits start left of x 2.
    */
   public static final void drawNumber(Graphics g, int value) {
      String digits = "" + value;
      // Right-align within five digit places
      int x = numberPosition[0] + numberPosition[2] * (5 - digits.length());

      for (int index = 0; index < digits.length(); ++index) {
         drawImageRegion(g, miscImage, x + numberPosition[2] * index, numberPosition[1],
               numberMetrics[0] + numberMetrics[2] * Integer.parseInt("" + digits.charAt(index)), numberMetrics[1],
               numberMetrics[2], numberMetrics[3]);
      }

   }

   public static final void drawWeaponHud(Graphics g) {
      Camera camera = Camera.getInstance();

      for (int slot = 0; slot < weaponRects.length; ++slot) {
         if (camera.getWeaponSlot(slot) >= 0) {
            drawImageRegion(g, miscImage, weaponRects[slot][0], weaponRects[slot][1], weaponRects[slot][2],
                  weaponRects[slot][3], weaponRects[slot][4], weaponRects[slot][5]);
         }
      }

      int weaponType = camera.weaponType;
      if (weaponType >= 0 && weaponType < weaponMarkerPositions.length) {
         drawImageRegion(g, miscImage, weaponMarkerPositions[weaponType][0], weaponMarkerPositions[weaponType][1],
               weaponMarker[0], weaponMarker[1], weaponMarker[2], weaponMarker[3]);
      } else {
         // An out-of-range weapon type is only reported on the console; no marker is drawn.
         System.out.println("Weapon Type = " + weaponType);
      }

      // -1 means no cursor row, which applies unless tutorialMode is non-zero and the game is not
      // paused.
      int cursorRow = -1;
      // The cursor row comes from the hero only in tutorial mode while not paused.
      if (GameScreen.getInstance().tutorialMode != 0 && GameScreen.getInstance().pauseMode == 0) {
         cursorRow = GameScreen.getInstance().hero.getCursorRow();
      }

      // In rows 6 and 7 the ammo bars blink
      if (cursorRow != 6 && cursorRow != 7 || GameScreen.getLastFrameTime() / 500L % 2L == 0L) {
         // The slot and marker draws left the clip narrowed, so it is widened before filling.
         g.setClip(0, 0, screenWidth, screenHeight);
         g.setColor(50943);
         // A ceiling of ammo over one sixth of the maximum: with max 60 each bar is 10, so ammo 25
         // gives 24 / 10 + 1 = 3 bars; max ammo must be at least 6 or the divisor is zero.
         int bars = camera.getAmmo() <= 0 ? 0 : (camera.getAmmo() - 1) / (camera.getMaxAmmo() / 6) + 1;

         for (int bar = 0; bar < bars; ++bar) {
            g.fillRect(ammoPositions[bar][0], ammoPositions[bar][1], ammoSize[0], ammoSize[1]);
         }
      }
   }

   /**
    * Rounds the value up to whole units, so value 25 with unit 10 shows 03, and a negative value
    * shows 00; unit must be non-zero.
    */
   public static final void drawTwoDigitCount(Graphics g, int value, int unit) {
      if (value < 0) {
         value = 0;
      }

      int count = value / unit;
      if (value % unit != 0) {
         ++count;
      }

      // Can only trigger when unit is negative, since value is already clamped to zero or more.
      if (count < 0) {
         count = 0;
      }

      // Tens and ones pick glyphs at x + digit * 7 and go to the two counterRects positions.
      int tens = count / 10;
      int ones = count % 10;
      drawImageRegion(g, miscImage, counterRects[0][0], counterRects[0][1],
            counterDigitMetrics[0] + tens * counterDigitMetrics[2], counterDigitMetrics[1],
            counterDigitMetrics[2], counterDigitMetrics[3]);
      drawImageRegion(g, miscImage, counterRects[1][0], counterRects[1][1],
            counterDigitMetrics[0] + ones * counterDigitMetrics[2], counterDigitMetrics[1],
            counterDigitMetrics[2], counterDigitMetrics[3]);

   }

   /**
    * A non-negative timer bobs the icon at screen center using waveOffsets, one entry per tick
    * over a 13-tick cycle. A negative timer counts ticks since release, and the icon moves to
    * iconTarget in three equal jumps.
    */
   public static final void drawWeaponIcon(Graphics g, int icon) {
      int timer = GameScreen.getInstance().getTimer();
      if (timer >= 0) {
         int bounce = waveOffsets[Math.abs(timer) % waveOffsets.length];
         drawImageRegion(g, weaponIconImage, screenWidth / 2 - iconRects[icon][2] / 2,
               screenHeight / 2 - iconRects[icon][3] / 2 - bounce, iconRects[icon][0], iconRects[icon][1],
               iconRects[icon][2], iconRects[icon][3]);
         // The icon notice shows only for timer 5..20 while tutorialMode is 0.
         if (GameScreen.getInstance().tutorialMode == 0 && timer >= 5 && timer <= 20) {
            if (icon == 0) {
               drawNotice(g, Strings.firstIconNotice);
            } else {
               drawNotice(g, Strings.secondIconNotice);
            }
         }

      } else {
         // Timer is negative here, so elapsed is at least 1.
         int elapsed = -timer;
         int centerX = screenWidth / 2 - iconRects[icon][2] / 2;
         int centerY = screenHeight / 2 - iconRects[icon][3] / 2;
         int targetX = iconTarget[0];
         int targetY = iconTarget[1];
         // The icon moves toward the target in three steps
         int step = (elapsed - 1) / 3 + 1;
         if (step <= 3) {
            // The distance is divided before multiplying, so the last step can fall short: from x
            // 51 on a 128-wide screen the gap to 97 is 46, 46 / 3 = 15, and step 3 reaches 96.
            drawImageRegion(g, weaponIconImage, centerX + (targetX - centerX) / 3 * step,
                  centerY + (targetY - centerY) / 3 * step, iconRects[icon][0], iconRects[icon][1],
                  iconRects[icon][2], iconRects[icon][3]);
         } else if (GameScreen.getInstance().tutorialMode != 0) {
            // Once the icon has arrived, every call while tutorialMode is non-zero asks for the lesson
            // hero to move on.
            GameScreen.getInstance().requestHeroMove();
         }

      }
   }

   /**
    * Draws the map scrolled for the current level and a marker that travels that level's path from
    * timer 10 onward, blinking at the start before then. Level 0 follows its single segment. Even
    * levels move on to the second segment once the x travel passes the first segment's end, odd
    * levels once the y travel does, and the arrival shows mapExtras plus the level label.
    */
   public static final void drawMap(Graphics g) {
      if (mapImage == null) {
         return;
      }
      int timer = GameScreen.getInstance().getTimer();
      int level = GameScreen.getInstance().level;
      int scrollX = mapScrollRates[level][0];
      int scrollY = mapScrollRates[level][1];
      // The marker moves 8 pixels per step along the level's path
      int steps = (timer - 10) / 4;
      int startX;
      int startY;
      int endX;
      int endY;
      if (level == 0) {
         startX = mapSegments[level][0][0];
         startY = mapSegments[level][0][1];
         endX = mapSegments[level][0][2];
         endY = mapSegments[level][0][3];
      } else if (level % 2 == 0) {
         startX = mapSegments[level][0][0];
         startY = mapSegments[level][0][1];
         endX = mapSegments[level][0][2];
         endY = mapSegments[level][0][3];
         // Switching segments removes the steps the first segment used, rounded up. On level 1 the
         // first segment runs from y 189 to 155 after scaling; at timer 30, steps is 5, 189 - 40
         // passes 155, steps drops by 34 / 8 = 4 and one more for the remainder, and the marker
         // sits at the second segment's start.
         if (endX > startX && startX + steps * 8 >= endX || endX < startX && startX - steps * 8 <= endX) {
            if (endX > startX) {
               steps -= (endX - startX) / 8;
               if ((endX - startX) % 8 != 0) {
                  --steps;
               }
            } else {
               steps -= -(endX - startX) / 8;
               if ((endX - startX) % 8 != 0) {
                  --steps;
               }
            }

            startX = mapSegments[level][1][0];
            startY = mapSegments[level][1][1];
            endX = mapSegments[level][1][2];
            endY = mapSegments[level][1][3];
         }
      } else {
         startX = mapSegments[level][0][0];
         startY = mapSegments[level][0][1];
         endX = mapSegments[level][0][2];
         endY = mapSegments[level][0][3];
         if (endY > startY && startY + steps * 8 >= endY || endY < startY && startY - steps * 8 <= endY) {
            if (endY > startY) {
               steps -= (endY - startY) / 8;
               if ((endY - startY) % 8 != 0) {
                  --steps;
               }
            } else {
               steps -= -(endY - startY) / 8;
               if ((endY - startY) % 8 != 0) {
                  --steps;
               }
            }

            startX = mapSegments[level][1][0];
            startY = mapSegments[level][1][1];
            endX = mapSegments[level][1][2];
            endY = mapSegments[level][1][3];
         }
      }

      // Places map point (scrollX, scrollY) at the screen's top-left, clipped to one screen.
      drawImageRegion(g, mapImage, 0, 0, scrollX, scrollY, screenWidth, screenHeight);
      int markerX = startX;
      int markerY = startY;
      // Each axis advances 8 pixels per step toward the end and is clamped there, so it stops
      // exactly on the end point.
      if (timer >= 10) {
         if (endX > startX) {
            markerX = startX + steps * 8;
            if (markerX > endX) {
               markerX = endX;
            }
         } else if (endX < startX) {
            markerX = startX - steps * 8;
            if (markerX < endX) {
               markerX = endX;
            }
         }

         if (endY > startY) {
            markerY = startY + steps * 8;
            if (markerY > endY) {
               markerY = endY;
            }
         } else if (endY < startY) {
            markerY = startY - steps * 8;
            if (markerY < endY) {
               markerY = endY;
            }
         }

         drawImageRegion(g, miscImage, markerX - scrollX, markerY - scrollY, ballMarker[0], ballMarker[1],
               ballMarker[2], ballMarker[3]);
         // Exact arrival triggers the extra banner and the label for this level.
         if (markerX == endX && markerY == endY) {
            for (int index = 0; index < mapExtras.length; ++index) {
               drawImageRegion(g, miscImage, mapExtras[index][0], mapExtras[index][1], mapExtras[index][2],
                     mapExtras[index][3], mapExtras[index][4], mapExtras[index][5]);
            }

            drawImageRegion(g, miscImage, mapCursor[0], mapCursor[1], mapCursor[2] + mapCursor[4] * level,
                  mapCursor[3], mapCursor[4], mapCursor[5]);
         }
      } else if (timer / 2 % 2 == 0) {
         drawImageRegion(g, miscImage, markerX - scrollX, markerY - scrollY, ballMarker[0], ballMarker[1],
               ballMarker[2], ballMarker[3]);
      }
   }

   /**
    * Face 0 draws faceIconTwo, 1 faceIconThree and 2 faceIconOne, each centered by faceIconTwo's
    * size, which equals the others; any other face draws nothing.
    */
   public static final void drawCrosshair(Graphics g, int face) {
      if (face == 0) {
         drawImageRegion(g, miscImage, screenWidth / 2 - faceIconTwo[2] / 2, screenHeight / 2 - faceIconTwo[3] / 2,
               faceIconTwo[0], faceIconTwo[1],
               faceIconTwo[2], faceIconTwo[3]);
      } else if (face == 1) {
         drawImageRegion(g, miscImage, screenWidth / 2 - faceIconTwo[2] / 2, screenHeight / 2 - faceIconTwo[3] / 2,
               faceIconThree[0], faceIconThree[1],
               faceIconThree[2], faceIconThree[3]);
      } else if (face == 2) {
         drawImageRegion(g, miscImage, screenWidth / 2 - faceIconTwo[2] / 2, screenHeight / 2 - faceIconTwo[3] / 2,
               faceIconOne[0], faceIconOne[1],
               faceIconOne[2], faceIconOne[3]);
      }

   }

   public static final void drawSightFrames(Graphics g, int frameSet) {
      if (frameSet == 0) {
         // && binds tighter than ||, so the frames show in state 4, in any stage other than 1, or
         // on even frames in state 3 of stage 1; stage 1 in other states hides them.
         if (GameScreen.getInstance().state == 4
               || GameScreen.getInstance().state == 3
               && GameScreen.getInstance().stage == 1
               && GameScreen.getInstance().frameCount % 2 == 0
               || GameScreen.getInstance().stage != 1) {
            for (int frame = 0; frame < 4; ++frame) {
               drawImageRegion(g, electronicImage, moveFrames[frame][0], moveFrames[frame][1],
                     moveFrames[frame][2], moveFrames[frame][3], moveFrames[frame][4], moveFrames[frame][5]);
            }
         }
      } else if (frameSet == 3) {
         for (int frame = 0; frame < 4; ++frame) {
            drawImageRegion(g, electronicImage, animFrames[0][frame][0], animFrames[0][frame][1],
                  animFrames[0][frame][2], animFrames[0][frame][3], animFrames[0][frame][4],
                  animFrames[0][frame][5]);
         }
      } else if (frameSet == 2) {
         for (int frame = 0; frame < 4; ++frame) {
            drawImageRegion(g, electronicImage, animFrames[1][frame][0], animFrames[1][frame][1],
                  animFrames[1][frame][2], animFrames[1][frame][3], animFrames[1][frame][4],
                  animFrames[1][frame][5]);
         }
      } else if (frameSet == 1) {
         for (int frame = 0; frame < 4; ++frame) {
            drawImageRegion(g, electronicImage, animFrames[2][frame][0], animFrames[2][frame][1],
                  animFrames[2][frame][2], animFrames[2][frame][3], animFrames[2][frame][4],
                  animFrames[2][frame][5]);
         }
      }

   }

   public static final int getMapWidth() {
      // Returns 0 while the map is not loaded.
      return mapImage != null ? mapImage.getWidth() : 0;
   }

   public static final int getMapHeight() {
      return mapImage != null ? mapImage.getHeight() : 0;
   }

   public static final void drawMapView(Graphics gr, int column, int row) {
      // Only state -3 falls back to the loading screen; in any other state the map must already be
      // loaded, because drawImage is called with it directly.
      if (mapImage == null && GameScreen.getInstance().state == -3) {
         drawLoadingScreen(gr, 0);
      } else {
         // Each column or row moves the map 5 pixels, so column -10 shifts it 50 pixels left; the
         // point icons move with it.
         int offsetX = column * 5;
         int offsetY = row * 5;
         setClipToScreen(gr);
         gr.drawImage(mapImage, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);

         for (int i = 0; i < mapPoints.length; ++i) {
            drawImageRegion(gr, miscImage, mapPoints[i][0] + offsetX, mapPoints[i][1] + offsetY,
                  pageIconMetrics[0] + pageIconMetrics[2] * i,
                  pageIconMetrics[1], pageIconMetrics[2],
                  pageIconMetrics[3]);
         }

         drawImageRegion(gr, miscImage, playerHudRect[0], playerHudRect[1],
               playerHudRect[2], playerHudRect[3],
               playerHudRect[4], playerHudRect[5]);
      }
   }

   /**
    * Draws nested borders of 4, 3 and 1 pixels around a black interior, then three bands each
    * progressUnit high: bottom at y + 2u, middle at y + u, top at y. Each level fills upward from
    * its band's bottom; with scaled y 121 and unit 9, bottomLevel 4 fills rows 144 to 147, and a
    * level above progressUnit extends above its band.
    */
   public static final void drawPowerMeter(Graphics g, int bottomLevel, int middleLevel, int topLevel) {
      setClipToScreen(g);
      g.setColor(22528);
      g.fillRect(progressRect[0] - 4, progressRect[1] - 4, progressRect[2] + 8, progressRect[3] + 8);
      g.setColor(3061821);
      g.fillRect(progressRect[0] - 3, progressRect[1] - 3, progressRect[2] + 6, progressRect[3] + 6);
      g.setColor(22528);
      g.fillRect(progressRect[0] - 1, progressRect[1] - 1, progressRect[2] + 2, progressRect[3] + 2);
      g.setColor(0);
      g.fillRect(progressRect[0], progressRect[1], progressRect[2], progressRect[3]);
      if (bottomLevel > 0) {
         g.setColor(16763955);
         g.fillRect(progressRect[0], progressRect[1] + 2 * progressUnit + (progressUnit - bottomLevel),
               progressRect[2], bottomLevel);
      }

      if (middleLevel > 0) {
         g.setColor(16750899);
         g.fillRect(progressRect[0], progressRect[1] + progressUnit + (progressUnit - middleLevel),
               progressRect[2], middleLevel);
      }

      if (topLevel > 0) {
         g.setColor(16737843);
         g.fillRect(progressRect[0], progressRect[1] + (progressUnit - topLevel), progressRect[2], topLevel);
      }

   }

   public static final void setTranslatedClip(Graphics g) {
      // Subtracting the current translation pins the clip to screen coordinates: with translate
      // (0, 25) the clip's y is -25, which is screen row 0.
      g.setClip(-g.getTranslateX() + screenClip[0], -g.getTranslateY() + screenClip[1], screenClip[2],
            screenClip[3]);
   }

   /**
    * Called from the map loader thread; returns its argument unchanged.
    */
   public static final Image setMapImage(Image img) {
      mapImage = img;
      return img;
   }
}
