import javax.microedition.lcdui.Graphics;

/**
 * A shot in flight: a bullet or thrown charge of the player, an enemy's shot, or the blast of a
 * charge. It has no model and is drawn as a round spot where the camera sees it.
 */
public class Light extends Actor3D {

   /** The locked target of a bullet, or null. */
   public Player target;

   /** The depth where a locked bullet reaches its target, or where a charge lands. */
   public int targetZ;

   /**
    * Radius in world units; render multiplies it by the same scale as the position, so a spot
    * shrinks with distance.
    */
   private final int size;

   private final int color;

   /** size is the radius in world units. */
   public Light(int size, int color) {
      super(null, null, false);
      this.size = size;
      this.color = color;
   }

   /** Projects the position the way the renderer places a figure's origin. */
   public void render(Graphics g) {
      Camera camera = Camera.getInstance();
      double[] f = unit(camera.getLookAt(0), camera.getLookAt(1), camera.getLookAt(2));
      double[] u = unit(camera.getUp(0), camera.getUp(1), camera.getUp(2));
      // r is the cross product of the look and up directions, giving the camera's right axis.
      double[] r = unit(f[1] * u[2] - f[2] * u[1], f[2] * u[0] - f[0] * u[2], f[0] * u[1] - f[1] * u[0]);
      double x = -(offsetX + camera.centerX);
      double y = -height;
      double z = -depth;
      double distance = f[0] * x + f[1] * y + f[2] * z;
      // A point at distance 1 or less is behind or almost at the camera and is skipped, which also
      // keeps scale from dividing by zero or a negative number.
      if (!visible || distance <= 1) {
         return;
      }
      int centerX = Capabilities.screenWidth / 2;
      // Scale is inversely proportional to distance, so a shot twice as far away is drawn half as
      // wide.
      double scale = centerX * 8192.0 / camera.getPerspective(2) / distance;
      int screenX = centerX + (int) ((r[0] * x + r[1] * y + r[2] * z) * scale);
      // Screen y grows downwards, so the up component is subtracted from the centre.
      int screenY = Capabilities.screenHeight / 2 - (int) ((u[0] * x + u[1] * y + u[2] * z) * scale);
      // Never below one pixel, so a far shot still shows as a dot.
      int radius = Math.max(1, (int) (size * scale));
      Hud.setTranslatedClip(g);
      g.setColor(color);
      g.fillArc(screenX - radius, screenY - radius, 2 * radius, 2 * radius, 0, 360);
   }

   private static double[] unit(double x, double y, double z) {
      double length = Math.sqrt(x * x + y * y + z * z);
      return new double[] { x / length, y / length, z / length };
   }
}
