package com.mascotcapsule.micro3d.v3;

/** Stand-in for the phone's 3D renderer (not rebuilt here): keeps the light it is given; nothing is lit. */
public class Light {
   public Vector3D direction;
   public int directionalIntensity;
   public int ambientIntensity;

   public Light(Vector3D direction, int directionalIntensity, int ambientIntensity) {
      this.direction = direction;
      this.directionalIntensity = directionalIntensity;
      this.ambientIntensity = ambientIntensity;
   }
}
