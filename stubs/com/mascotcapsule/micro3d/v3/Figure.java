package com.mascotcapsule.micro3d.v3;

/** Stand-in for the phone's 3D renderer (not rebuilt here): keeps the model bytes and texture; they are not parsed. */
public class Figure {
   public byte[] data;
   public Texture texture;

   public Figure(byte[] data) {
      this.data = data;
   }

   public void setTexture(Texture texture) {
      this.texture = texture;
   }
}
