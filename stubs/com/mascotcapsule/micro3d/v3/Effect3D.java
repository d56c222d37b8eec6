package com.mascotcapsule.micro3d.v3;

/** Stand-in for the phone's 3D renderer (not rebuilt here): keeps the light and transparency it is given. */
public class Effect3D {
   public Light light;
   public boolean transparency;

   public void setLight(Light light) {
      this.light = light;
   }

   public void setTransparency(boolean transparency) {
      this.transparency = transparency;
   }
}
