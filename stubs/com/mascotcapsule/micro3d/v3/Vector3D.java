package com.mascotcapsule.micro3d.v3;

/** Stand-in for the phone's 3D renderer (not rebuilt here): a vector in the renderer's fixed point units. */
public class Vector3D {
   public int x;
   public int y;
   public int z;

   public Vector3D() {
   }

   public Vector3D(int x, int y, int z) {
      this.x = x;
      this.y = y;
      this.z = z;
   }
}
