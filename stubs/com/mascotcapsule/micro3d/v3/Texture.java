package com.mascotcapsule.micro3d.v3;

/** Stand-in for the phone's 3D renderer (not rebuilt here): keeps the texture bytes; they are not parsed. */
public class Texture {
   public byte[] data;
   public boolean forModel;

   public Texture(byte[] data, boolean forModel) {
      this.data = data;
      this.forModel = forModel;
   }
}
