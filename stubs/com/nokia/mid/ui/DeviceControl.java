package com.nokia.mid.ui;

/** Stand-in for the phone's vibrator (not rebuilt here): records whether it runs and prints one line. */
public class DeviceControl {
   public static boolean vibrating;
   public static long lastDuration;

   /**
    * Prints instead of vibrating.
    */
   public static void startVibra(int frequency, long duration) {
      vibrating = true;
      lastDuration = duration;
      System.out.println("vibra on " + frequency + " " + duration);
   }

   public static void stopVibra() {
      vibrating = false;
      System.out.println("vibra off");
   }
}
