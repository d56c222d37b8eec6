/*
 * Wraps one MascotCapsule figure as a movable actor with an x offset, height and depth. Each
 * setPosition turns that position into the figure's layout through a lookAt transform built with
 * the Camera's look-at and up vectors. Each frame, callers set one-shot direction flags and then
 * call move, which applies them together with at most one scripted motion (fall, rise, slide or
 * interpolation) and passes the result to setPosition. The drawing context, default lit effect,
 * screen center and scratch vectors are static and shared by every actor. render draws with the
 * layout from the last setPosition.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Graphics;

public class Actor3D {
   private Texture texture;

   public Figure figure;

   public static Graphics3D graphics3D = new Graphics3D();

   private Effect3D effect;

   public FigureLayout layout = new FigureLayout();

   private AffineTrans transform = new AffineTrans();

   private static Effect3D defaultEffect = new Effect3D();

   private static int screenCenterX;

   private static int screenCenterY;

   /**
    * Starting depth; 6600 is also where move stops backward scrolling and where a fall ends.
    */
   public int depth = 6600;
   public int offsetX = 0;
   public int height = 100;
   /**
    * Values from before the last setPosition; checkCollision uses them to find where the actor
    * crossed a depth.
    */
   public int previousDepth = depth;
   public int previousHeight = height;

   /**
    * Direction flags (-1, 0 or 1) last for a single move call, which clears them at its end.
    */
   public int scrollDirection;

   private int strafeDirection;

   private int verticalDirection;

   /**
    * Its meaning depends on the active motion: the base height of a fall, the goal height of a
    * rise, or the height where a slide stops.
    */
   public int targetValue;

   public int startDepth;

   public int startX;

   public int speed;

   public int sideSpeed;

   public boolean risingAnimation = false;

   public boolean slidingAnimation = false;

   public boolean fallingAnimation = false;

   public boolean interpolating = false;

   public int fromX;

   public int fromY;

   public int fromDepth;

   public int toX;

   public int toY;

   public int toDepth;

   public static int lightIntensity = 1450;

   /**
    * Index 0 is the swing direction (0 rising, 1 falling) and index 1 the value it drives;
    * ambientSwing uses the same layout.
    */
   private static int[] lightSwingX = { 0, -4096 };

   private static int[] lightY = { 1, 4096 };

   private static int[] ambientSwing = { 0, 2500 };

   public boolean visible = true;

   private static Vector3D lightDirection;

   private static Light light;

   private static Vector3D eyePosition = new Vector3D();

   private static Vector3D lookAtPosition = new Vector3D();

   private static Vector3D upVector = new Vector3D();

   /**
    * With allowRetry, a load that throws a RuntimeException is tried up to 10 times in all;
    * without it, there is one attempt.
    */
   public Actor3D(final String modelPath, final String texturePath, final boolean allowRetry) {
      boolean error = false;
      int attempts = 0;
      // retries the load a few times, collecting garbage in between
      do {
         error = false;
         attempts++;
         try {
            loadModel(modelPath, texturePath);
         } catch (RuntimeException re) {
            error = true;
            try {
               System.gc();
               Thread.sleep(200);
            } catch (Exception e) {
            }
         }
      } while (error && allowRetry && attempts < 10);
   }

   public static final Actor3D create(final String modelPath, final String texturePath) {
      return new Actor3D(modelPath, texturePath, true);
   }

   /**
    * Only RuntimeExceptions reach the constructor's retry loop; any other exception is dropped,
    * and the actor is still placed at its current position.
    */
   private void loadModel(final String modelPath, final String texturePath) throws RuntimeException {

      try {

         System.gc();

         figure = new Figure(MainMIDlet.readResource(modelPath));

         if (texturePath != null) {

            texture = new Texture(MainMIDlet.readResource(texturePath), true);

            figure.setTexture(texture);
         }

         screenCenterX = GameScreen.getInstance().getWidth() / 2;

         screenCenterY = GameScreen.getInstance().getHeight() / 2;

      } catch (final RuntimeException re) {
         throw re;
      } catch (final Exception ex) {
      }
      setPosition(offsetX, height, depth);
   }

   /**
    * Each call advances the light animation by one step and installs a new Light in the shared
    * effect. Levels 3 and 6 pulse the ambient level under a fixed light; all other levels sweep
    * the direction sideways.
    */
   public static final void updateLight(int level) {

      if (lightDirection == null) {
         lightDirection = new Vector3D(0, 0, 0);
      }
      switch (level) {
         case 3:
         case 6:
         {
            // ambientSwing[0] is a direction flag: the value climbs by 128 to 0x1000, then falls to
            // 1000 and turns back.
            if (ambientSwing[0] == 0) {
               // For example, rising from 4000 gives 4128, which passes 0x1000, so the value is
               // clamped to 4096 and starts falling.
               ambientSwing[1] += 128;
               if (ambientSwing[1] > 0x1000) {
                  ambientSwing[1] = 0x1000;
                  ambientSwing[0] = 1;
               }
            } else {
               ambientSwing[1] -= 128;
               if (ambientSwing[1] < 1000) {
                  ambientSwing[1] = 1000;
                  ambientSwing[0] = 0;
               }
            }
            lightDirection.x = 0;
            lightDirection.y = -0x1000;
            lightDirection.z = 2000;
            lightIntensity = 0x1000;
            break;
         }

         default: {
            // the light swings back and forth along x
            if (lightSwingX[0] == 0) {
               // Steps of 256 take x from -4096 to 4096 in 32 calls and back again.
               lightSwingX[1] += 0x100;
               if (lightSwingX[1] > 0x1000) {
                  lightSwingX[1] = 0x1000;
                  lightSwingX[0] = 1;
               }
            } else {
               lightSwingX[1] -= 0x100;
               if (lightSwingX[1] < -0x1000) {
                  lightSwingX[1] = -0x1000;
                  lightSwingX[0] = 0;
               }
            }
            lightY[1] = 0x654;

            lightDirection.x = lightSwingX[1];
            lightDirection.y = lightY[1];
            lightDirection.z = 1600;
            lightIntensity = 0x1000;
            ambientSwing[1] = 0x800;

         }
      }
      light = new Light(lightDirection, lightIntensity, ambientSwing[1]);
      defaultEffect.setLight(light);
      defaultEffect.setTransparency(true);
   }

   /**
    * From now on render uses this unlit effect instead of the shared lit one.
    */
   public final void initEffect() {
      if (effect == null) {
         effect = new Effect3D();
      }
      effect.setLight(null);
      effect.setTransparency(true);
   }

   /**
    * Places the actor at the start; move then derives x and height from depth until the depth
    * passes endDepth.
    */
   public final void startInterpolation(final int startX, final int startY, final int startDepth, final int endX, final int endY,
         final int endDepth) {
      fromX = startX;
      fromY = startY;
      fromDepth = startDepth;
      setTarget(endX, endY, endDepth);
      interpolating = true;
      setPosition(startX, startY, startDepth);

   }

   /**
    * Same as startInterpolation, but interpolating stays unset, so move does not follow the path
    * yet.
    */
   public final void prepareInterpolation(final int startX, final int startY, final int startDepth, final int endX, final int endY,
         final int endDepth) {
      fromX = startX;
      fromY = startY;
      fromDepth = startDepth;
      setTarget(endX, endY, endDepth);
      setPosition(startX, startY, startDepth);
   }

   public final void setTarget(final int toX, final int toY, final int toDepth) {
      this.toX = toX;
      this.toY = toY;
      this.toDepth = toDepth;
   }

   /**
    * Places the actor at the base height; move then lowers the height in proportion to the depth
    * travelled.
    */
   public final void startFall(final int x, final int targetValue, final int startDepth, final int speed) {
      this.targetValue = targetValue;
      this.startDepth = startDepth;
      this.speed = speed;
      fallingAnimation = true;
      setPosition(x, targetValue, startDepth);
   }

   /**
    * The actor is not moved here; move adds speed to the height each call until it reaches
    * finalHeight.
    */
   public final void startRise(final int finalHeight, final int speed) {
      this.targetValue = finalHeight;
      this.speed = speed;

      risingAnimation = true;
   }

   /**
    * Nothing is placed here; each move call adds upSpeed to the height and sideSpeed to x, and
    * startX and startY are where the slide snaps when it ends.
    */
   public final void startSlide(final int startX, final int startY, final int startDepth, final int sideSpeed, final int upSpeed) {
      this.startX = startX;
      this.targetValue = startY;
      this.startDepth = startDepth;
      this.sideSpeed = sideSpeed;
      this.speed = upSpeed;

      slidingAnimation = true;
   }

   public final void clearMotion() {
      targetValue = 0;
      startDepth = 0;
      startX = 0;
      speed = 0;
      sideSpeed = 0;
      risingAnimation = false;
      slidingAnimation = false;
      fallingAnimation = false;
      interpolating = false;
   }

   /**
    * Every call saves the old depth and height, refreshes the perspective from the Camera and
    * rebuilds the transform, so camera changes take effect on the next call.
    */
   public final void setPosition(final int newOffsetX, final int newHeight, final int newDepth) {
      previousDepth = depth;
      previousHeight = height;

      depth = newDepth;
      height = newHeight;

      offsetX = newOffsetX;

      layout.setPerspective(Camera.getInstance().getPerspective(0), Camera.getInstance().getPerspective(1), Camera
            .getInstance().getPerspective(2));

      synchronized (eyePosition) {

         eyePosition.x = this.offsetX + Camera.getInstance().centerX;
         eyePosition.y = this.height;
         eyePosition.z = this.depth;

         lookAtPosition.x = Camera.getInstance().getLookAt(0);
         lookAtPosition.y = Camera.getInstance().getLookAt(1);
         lookAtPosition.z = Camera.getInstance().getLookAt(2);

         upVector.x = Camera.getInstance().getUp(0);
         upVector.y = Camera.getInstance().getUp(1);
         upVector.z = Camera.getInstance().getUp(2);

         transform.lookAt(eyePosition, lookAtPosition, upVector);
      }
      layout.setCenter(screenCenterX, screenCenterY);
      layout.setAffineTrans(transform);

   }

   public final int getAdjustedDepth() {
      return adjustDepth(depth);
   }

   /**
    * Maps a depth to the value compared with tile rows. With GameScreen.canSkip the result is 6000
    * + yOffset - depth, so depth 6600 with yOffset 0 gives -600; otherwise it is depth - yOffset.
    */
   public static final int adjustDepth(int depth) {
      if (GameScreen.canSkip()) {
         depth += -6000 - Camera.getInstance().yOffset;
         return -depth;
      }
      return depth - Camera.getInstance().yOffset;

   }

   /**
    * Differs from adjustDepth only when canSkip is false, where it adds yOffset, so adjustDepth of
    * its result gives the original depth back.
    */
   public static final int adjustDepthMirrored(int depth) {
      if (GameScreen.canSkip()) {
         depth += -6000 - Camera.getInstance().yOffset;
         return -depth;
      }
      return depth + Camera.getInstance().yOffset;

   }

   /**
    * Returns 0 or 1 when object2 crossed object1's depth within the first or second box, else -1.
    */
   public static final int checkCollision(Actor3D object1, int[] firstBox, int[] secondBox, Actor3D object2) {
      // Each box holds width, height and vertical offset at indexes 0, 1 and 2; the first box is
      // tested first, so it wins when both match.
      int result = -1;
      try {
         if (object2.previousDepth <= object1.depth &&
               object2.depth >= object1.depth) {
            // height of object2 interpolated at object1's depth
            int height2 = (object2.height - object2.previousHeight) * (object1.depth - object2.depth)
                  / (object2.depth - object2.previousDepth) + object2.height;

            // For example, object2 moving from depth 1000 at height 0 to depth 2000 at height 100
            // is at height 50 when it crosses depth 1500. A box matches when that height is within
            // half the box height of object1's height minus the box offset, and x is within half
            // the box width.
            if (Math.abs(object1.height - firstBox[2] - height2) <= firstBox[1] / 2
                  && Math.abs(object1.offsetX - object2.offsetX) <= firstBox[0] / 2) {
               result = 0;
            } else if (Math.abs(object1.height - secondBox[2] - height2) <= secondBox[1] / 2
                  && Math.abs(object1.offsetX - object2.offsetX) <= secondBox[0] / 2) {

               result = 1;
            }
         }

         return result;
      } catch (Exception e) {
         // A null actor or box, or an object2 whose depth equals its previous depth (division by
         // zero), ends here and gives -1.
         e.printStackTrace();
      }

      return -1;
   }

   /**
    * Starts from the current position, applies the pending flags with the given deltas, lets the
    * active scripted motion override the height and possibly x, then places the actor.
    */
   public void move(final int sideDelta, final int verticalDelta, final int depthDelta, final boolean lookAhead) {
      int x = this.offsetX;
      int y = this.height;
      int z = this.depth;

      if (GameScreen.isShifting()) {
         z += GameScreen.getShiftStep();
      }

      if (scrollDirection == -1) {
         // The cap is checked before the step, so depth 6500 with a step of 300 becomes 6800 and
         // is pulled back to 6600 on the next backward call.
         if (z < 6600) {
            z += depthDelta;
         } else {
            z = 6600;
         }
      } else if (scrollDirection == 1) {
         z -= depthDelta;
      }
      if (strafeDirection == 1) {
         x -= sideDelta;
      } else if (strafeDirection == -1) {
         x += sideDelta;
      }
      if (verticalDirection == 1) {
         y -= verticalDelta;
      } else if (verticalDirection == -1) {
         y += verticalDelta;
         if (y > 0x64) {
            y = 0x64;
         }
      }
      if (fallingAnimation) {
         // The height drops by speed for each |Camera.offsets[2]| of depth travelled since
         // startDepth. The fall ends when the height leaves the band from -(1550 - limit) to
         // limit, or when the depth reaches 6600.
         y = targetValue - ((z - startDepth) * speed / Math.abs(Camera.offsets[2]));
         if (y > Camera.limit || y < -(1550 - Camera.limit) || z >= 6600) {

            clearMotion();
         }
      }
      else if (risingAnimation) {
         y = y + speed;
         // A negative target ends when the height drops to it or below; any other target ends when
         // the height climbs to it or above.
         if (targetValue < 0) {
            if (y <= targetValue) {
               clearMotion();
               // With sideDelta 100, the follow-up rise speed is 400 / (1000 / 100) = 40.
               if (this instanceof Enemy && y <= -0x12C) {

                  // sideDelta must be between 1 and 1000 here, or the division throws.
                  startRise(100, 400 / (1000 / sideDelta));
               }

            }
         } else {

            if (y >= targetValue) {
               clearMotion();

               // An enemy that ends a rise above the ground (height 100) goes on down to it.
               if (this instanceof Enemy) {
                  if (y < 0x64) {

                     startRise(100, 400 / (1000 / sideDelta));
                  }
               }

            }
         }
      } else if (slidingAnimation) {
         y = y + speed;

         x += sideSpeed;
         if (speed < 0) {
            if (y <= targetValue) {
               y = targetValue;
               x = startX;
               // slide back over twice the distance
               int nextDepth = startDepth * 2;
               // For example, startDepth 1500 gives nextDepth 3000 and 10 frames, so an x of -500
               // returns by 50 per frame while the height reaches Camera.limit in ten equal steps.
               int totalFrames = nextDepth / 300;
               int xDelta = (0 - x) / totalFrames;
               int yDelta = (Camera.limit - y) / totalFrames;
               clearMotion();
               startSlide(0, Camera.limit, nextDepth, xDelta, yDelta);
            }
         } else if (speed > 0) {
            if (y >= targetValue) {
               y = targetValue;
               x = startX;
               clearMotion();
            }
         }
      } else if (interpolating) {
         // For example, with fromX 0, toX 300, fromDepth 6000 and toDepth 3000, depth 4500 gives x
         // = 0 + 300 * -1500 / -3000 = 150.
         y = fromY + ((toY - fromY) * (z - fromDepth) / (toDepth - fromDepth));
         x = fromX + ((toX - fromX) * (z - fromDepth) / (toDepth - fromDepth));
         if (fromDepth > toDepth) {
            if (z < toDepth) {
               clearMotion();
            }
         } else {
            if (z > toDepth) {
               clearMotion();
            }
         }
      }

      scrollDirection = 0;
      strafeDirection = 0;
      verticalDirection = 0;

      // The mirrored branch runs only when the screen is both turning and shifting; with centerX
      // 100, an x of 150 is placed at 50.
      if (!GameScreen.isTurning() || !GameScreen.isShifting()) {
         setPosition(x, y, z);
      } else {
         // mirror x around the camera center
         setPosition((-(x - Camera.getInstance().centerX) + Camera.getInstance().centerX), y, z);
      }
   }

   public final void setForwardScroll() {
      scrollDirection = 1;
   }

   public final void setBackwardScroll() {
      scrollDirection = -1;
   }

   public final void setLeftScroll() {
      strafeDirection = -1;
   }

   public final void setRightScroll() {
      strafeDirection = 1;
   }

   public final void setDownScroll() {
      verticalDirection = -1;
   }

   /**
    * The actor's own effect is used when initEffect has made one. release runs in finally, so the
    * Graphics is released even if drawing throws.
    */
   public void render(Graphics g) {
      if (visible) {

         // The clip is set back to the screen before every visible actor's figure.
         Hud.setTranslatedClip(g);

         graphics3D.bind(g);
         try {
            if (effect != null) {
               graphics3D.drawFigure(figure, 0, 0, layout, this.effect);
            }
            else graphics3D.drawFigure(figure, 0, 0, layout, defaultEffect);
            graphics3D.flush();
         } finally {
            graphics3D.release(g);
         }
      }
   }

}
