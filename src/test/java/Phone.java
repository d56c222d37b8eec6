import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Starts MainMIDlet once per test JVM in the phone host without a window, and drives it. */
public class Phone {

   private static MainMIDlet midlet;

   public static synchronized MainMIDlet start() throws Exception {
      if (midlet == null) {
         org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "MainMIDlet" });
         for (int i = 0; i < 100 && MainMIDlet.getInstance() == null; i++) {
            Thread.sleep(50);
         }
         midlet = MainMIDlet.getInstance();
      }
      return midlet;
   }

   public static DisplayAccess display() {
      return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
   }

   /** Waits until the display has run everything queued before. */
   public static void drain() throws InterruptedException {
      final Object done = new Object();
      final boolean[] ran = { false };
      Display.getDisplay(midlet).callSerially(new Runnable() {
         public void run() {
            synchronized (done) {
               ran[0] = true;
               done.notifyAll();
            }
         }
      });
      synchronized (done) {
         for (int i = 0; i < 20 && !ran[0]; i++) {
            done.wait(100);
         }
      }
   }

   public static Displayable current() throws InterruptedException {
      drain();
      return display().getCurrent();
   }

   public static void press(int keyCode) throws InterruptedException {
      display().keyPressed(keyCode);
      drain();
   }

   public static void release(int keyCode) throws InterruptedException {
      display().keyReleased(keyCode);
      drain();
   }

   public static void tap(int keyCode) throws InterruptedException {
      press(keyCode);
      release(keyCode);
   }
}
