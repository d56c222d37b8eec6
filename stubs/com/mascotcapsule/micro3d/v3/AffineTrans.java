package com.mascotcapsule.micro3d.v3;

/**
 * Stand-in for the phone's 3D renderer (not rebuilt here): lookAt keeps the eye position, the view
 * direction and the up vector, from which Graphics3D finds where a figure's origin lands.
 */
public class AffineTrans {
   public Vector3D position = new Vector3D();
   public Vector3D look = new Vector3D(0, 0, -4096);
   public Vector3D up = new Vector3D(0, 4096, 0);

   public void lookAt(Vector3D position, Vector3D look, Vector3D up) {
      this.position = new Vector3D(position.x, position.y, position.z);
      this.look = new Vector3D(look.x, look.y, look.z);
      this.up = new Vector3D(up.x, up.y, up.z);
   }
}
