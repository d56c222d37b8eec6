package com.mascotcapsule.micro3d.v3;

/**
 * Stand-in for the phone's 3D renderer (not rebuilt here): keeps the perspective (near, far, width of
 * the view at distance 4096), the screen centre and the transform handed in.
 */
public class FigureLayout {
   public int near;
   public int far;
   public int width = 4096;
   public int centerX;
   public int centerY;
   public AffineTrans transform = new AffineTrans();

   public void setPerspective(int near, int far, int width) {
      this.near = near;
      this.far = far;
      this.width = width;
   }

   public void setCenter(int centerX, int centerY) {
      this.centerX = centerX;
      this.centerY = centerY;
   }

   public void setAffineTrans(AffineTrans transform) {
      this.transform = transform;
   }
}
