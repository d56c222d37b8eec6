import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Starts MainMIDlet once per test JVM in the phone host without a window, and drives it. */
public class Phone {

   public static final int UP = -1;

   public static final int DOWN = -2;

   public static final int LEFT = -3;

   public static final int FIRE = -5;

   private static MainMIDlet midlet;

   /** The screen that followed the start screens. */
   public static Displayable afterStart;

   /**
    * Synchronized and guarded by null, so the host is launched only once per JVM.
    */
   public static synchronized MainMIDlet start() throws Exception {
      if (midlet == null) {
         // The record stores are held in memory, so nothing stored outlives the JVM.
         org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "MainMIDlet" });
         // Waits up to 100 x 50 ms = 5 s; after that midlet may still be null.
         for (int i = 0; i < 100 && MainMIDlet.getInstance() == null; i++) {
            Thread.sleep(50);
         }
         midlet = MainMIDlet.getInstance();
         // afterStart keeps whatever screen is shown after 10 s, even if the main menu never came.
         afterStart = waitForTitle("Main menu", 10000);
      }
      return midlet;
   }

   public static DisplayAccess display() {
      return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
   }

   /** Waits until the display has run everything queued before. */
   public static void drain() throws InterruptedException {
      // The array lets the inner class set the flag, and it is also the lock.
      final boolean[] ran = { false };
      Display.getDisplay(midlet).callSerially(new Runnable() {
         public void run() {
            synchronized (ran) {
               ran[0] = true;
               ran.notifyAll();
            }
         }
      });
      synchronized (ran) {
         // Gives up after 20 waits of 100 ms, about 2 s, so a stuck display cannot hang the test;
         // the loop also rides out wake-ups before the flag is set.
         for (int i = 0; i < 20 && !ran[0]; i++) {
            ran.wait(100);
         }
      }
   }

   public static Displayable current() throws InterruptedException {
      drain();
      return display().getCurrent();
   }

   /** Waits up to ms for the current screen to have the given title. */
   public static Displayable waitForTitle(String title, long ms) throws InterruptedException {
      long end = System.currentTimeMillis() + ms;
      Displayable shown = current();
      // A null screen counts as not yet there.
      while ((shown == null || !title.equals(shown.getTitle())) && System.currentTimeMillis() < end) {
         Thread.sleep(50);
         shown = current();
      }
      return shown;
   }

   /** Waits up to ms for the game to reach the state, in play with its wave ready for state 4. */
   public static boolean waitForState(int state, long ms) throws InterruptedException {
      GameScreen game = GameScreen.getInstance();
      long end = System.currentTimeMillis() + ms;
      while (System.currentTimeMillis() < end) {
         // State 4 counts only once the session is ready, except in a lesson, where tutorialMode
         // is not 0.
         if (game.state == state && (state != 4 || game.tutorialMode != 0 || game.sessionReady)) {
            return true;
         }
         Thread.sleep(50);
      }
      return false;
   }

   public static void press(int keyCode) throws InterruptedException {
      display().keyPressed(keyCode);
      // Draining here means the key has been handled before the caller checks its effect.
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

   /** Chooses the command with this label on the current screen, as its soft key does. */
   public static void command(String label) throws Exception {
      Displayable shown = current();
      // getCommands is reached by reflection and made accessible, since the test cannot call it
      // directly.
      Method commands = Displayable.class.getDeclaredMethod("getCommands");
      commands.setAccessible(true);
      Vector list = (Vector) commands.invoke(shown);
      for (int i = 0; i < list.size(); i++) {
         Command command = (Command) list.elementAt(i);
         if (label.equals(command.getLabel())) {
            display().commandAction(command, shown);
            drain();
            return;
         }
      }
      // No command with that label: fails, naming the screen.
      throw new AssertionError("no command " + label + " on " + shown.getTitle());
   }

   /** Selects a row of the current list, as FIRE on it does. */
   public static Displayable choose(int row) throws InterruptedException {
      List list = (List) current();
      // The row is selected before SELECT_COMMAND is sent, so the selected index is already the
      // chosen row.
      list.setSelectedIndex(row, true);
      display().commandAction(List.SELECT_COMMAND, list);
      return current();
   }

   /** Ends any game or lesson and shows the main menu. */
   public static void toMenu() throws Exception {
      start();
      midlet.showMenu();
      drain();
      // cleanup runs between two showMenu calls, so the menu is shown both before and after the
      // game is cleared.
      GameScreen.getInstance().cleanup();
      midlet.showMenu();
      drain();
   }

   /** A new player, the one the actors are seen from, while the game waits in the menu. */
   public static Camera newPlayer() throws Exception {
      toMenu();
      Camera camera = new Camera();
      // Replaces any camera instance set before.
      Camera.setCameraInstance(camera);
      return camera;
   }

   /** Starts a new game and waits until its first wave is in play. */
   public static GameScreen play() throws Exception {
      toMenu();
      midlet.newGame();
      // The result is not checked: if the wave is not in play within 15 s, the game is returned
      // anyway.
      waitForState(4, 15000);
      return GameScreen.getInstance();
   }
}
