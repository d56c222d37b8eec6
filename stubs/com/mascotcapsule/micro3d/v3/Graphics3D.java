package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the phone's 3D renderer (not rebuilt here). Models are not drawn: drawFigure paints one
 * plain filled marker, 120 units wide and 260 high, standing where the layout puts the figure's
 * origin, so a player can see where a character stands.
 */
public class Graphics3D {
   private Graphics graphics;

   public void bind(Graphics g) {
      graphics = g;
   }

   /**
    * Paints a box where the figure's origin lands, unlike the real renderer, which draws the
    * model.
    */
   public void drawFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
      AffineTrans t = layout.transform;
      double[] f = unit(t.look.x, t.look.y, t.look.z);
      double[] u = unit(t.up.x, t.up.y, t.up.z);
      double[] r = unit(f[1] * u[2] - f[2] * u[1], f[2] * u[0] - f[0] * u[2], f[0] * u[1] - f[1] * u[0]);
      // The origin seen from the eye: the eye position taken back to the origin.
      double vx = -t.position.x;
      double vy = -t.position.y;
      double vz = -t.position.z;
      double depth = f[0] * vx + f[1] * vy + f[2] * vz;
      if (graphics == null || depth <= Math.max(1, layout.near) || (layout.far > 0 && depth > layout.far)) {
         return;
      }
      double focal = layout.centerX * 8192.0 / layout.width;
      double scale = focal / depth;
      int sx = layout.centerX + x + (int) ((r[0] * vx + r[1] * vy + r[2] * vz) * scale);
      int sy = layout.centerY + y - (int) ((u[0] * vx + u[1] * vy + u[2] * vz) * scale);
      int w = Math.max(2, (int) (120 * scale));
      int h = Math.max(3, (int) (260 * scale));
      graphics.setColor(effect != null && effect.light == null ? 0xd0d0ff : 0xc08040);
      graphics.fillRect(sx - w / 2, sy - h, w, h);
      graphics.setColor(0x302010);
      graphics.drawRect(sx - w / 2, sy - h, w - 1, h - 1);
   }

   public void flush() {
   }

   public void release(Graphics g) {
      graphics = null;
   }

   private static double[] unit(double x, double y, double z) {
      double length = Math.sqrt(x * x + y * y + z * z);
      if (length == 0) {
         return new double[] { 0, 0, 0 };
      }
      return new double[] { x / length, y / length, z / length };
   }
}
