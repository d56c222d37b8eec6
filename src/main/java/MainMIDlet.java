import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The program the phone starts. It joins the settings store, the sounds, the menus and the game
 * canvas, shows the start screens and leads from the menus into the game and the lessons.
 */
public class MainMIDlet extends MIDlet implements CommandListener {

   public static boolean soundSupported = true;

   public static boolean vibrationSupported = true;

   public static boolean languageSupported = true;

   private static MainMIDlet instance;

   public boolean soundEnabled = true;

   public boolean vibrationEnabled = true;

   public int language;

   public GameStorage gameStorage;

   /** The overview text; while it is shown the game takes no keys. */
   public Displayable dialog;

   private SoundManager sound;

   private MenuController menu;

   private GameScreen screen;

   public static MainMIDlet getInstance() {
      return instance;
   }

   public static byte[] readResource(String path) throws IOException {
      // A null path and a missing resource both end in the same IOException.
      InputStream in = path == null ? null : MainMIDlet.class.getResourceAsStream(path);
      if (in == null) {
         throw new IOException("no resource " + path);
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      // The loop stops on the first read that returns zero or fewer bytes.
      for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
         out.write(buffer, 0, read);
      }
      in.close();
      return out.toByteArray();
   }

   /** The first start joins the parts and shows the logo; a start after a pause goes on where it was. */
   protected void startApp() {
      // A start after pauseApp finds instance already set and keeps the running parts.
      if (instance != null) {
         return;
      }
      instance = this;
      // A new store takes these first settings; a kept one gives back the stored ones.
      gameStorage = new GameStorage(this);
      // Read only after the store exists; on a new store these are the first settings it was
      // given.
      soundEnabled = gameStorage.isSoundEnabled();
      vibrationEnabled = gameStorage.isVibrationEnabled();
      // The sound manager is built before the screen, which takes it as an argument.
      sound = new SoundManager(this);
      menu = new MenuController(this);
      screen = new GameScreen(this, sound);
      Hud.loadAssets();
      // dialog is never null after the first start, even before any overview was shown.
      dialog = new Form("");
      screen.setState(-1);
      Display.getDisplay(this).setCurrent(screen);
   }

   protected void pauseApp() {
      screen.hideNotify();
      sound.stopAll();
   }

   protected void destroyApp(boolean unconditional) {
      // Leaving the program does the same as a pause: the screen is hidden and every sound stops.
      pauseApp();
   }

   /** The main menu, built anew so it shows the current language and whether a game can go on. */
   public void showMenu() {
      menu.buildMainMenu();
      menu.buildLanguageMenu();
      Display.getDisplay(this).setCurrent(menu.mainMenu);
   }

   public void newGame() {
      try {
         screen.startSession(0);
      } catch (Exception e) {
         e.printStackTrace();
      }
      Display.getDisplay(this).setCurrent(screen);
   }

   public void continueGame() {
      Display.getDisplay(this).setCurrent(screen);
   }

   public void setSoundEnabled(boolean enabled) {
      soundEnabled = enabled;
      gameStorage.setSoundEnabled(enabled);
      // Turning sound off silences what is playing at once; turning it on starts nothing.
      if (!enabled) {
         sound.stopAll();
      }
   }

   public void setVibrationEnabled(boolean enabled) {
      vibrationEnabled = enabled;
      gameStorage.setVibrationEnabled(enabled);
   }

   public void showInfo() {
      Form overview = new Form(Strings.get(language, Strings.INFO_OVERVIEW));
      overview.append(Strings.get(language, Strings.INFO_TEXT));
      overview.addCommand(new Command(Strings.get(language, Strings.BACK), Command.BACK, 1));
      overview.setCommandListener(this);
      dialog = overview;
      Display.getDisplay(this).setCurrent(overview);
   }

   /** Leaves the overview for the menu. */
   public void commandAction(Command command, Displayable displayable) {
      // Every command on the overview leads to the menu; it only has a Back command.
      showMenu();
   }

   /** Starts a training lesson; a game that was left ends. */
   public void startLesson(int lesson) {
      // The left game is cleaned up before the lesson fields are set, so nothing from it carries
      // over.
      screen.cleanup();
      // a lesson has no kills to count
      screen.killsNeeded = new int[0];
      screen.tutorialMode = 1;
      screen.lesson = lesson;
      screen.setState(-3);
      try {
         screen.startLesson(lesson);
      } catch (Exception e) {
         e.printStackTrace();
      }
      Display.getDisplay(this).setCurrent(screen);
   }

   /** Blanks the five high scores, as a new store holds them, and shows the menu again. */
   public void onReset() {
      try {
         // setRecord throws if any record from 1 to 5 is missing; the remaining entries then stay
         // as they were and the menu still opens.
         RecordStore store = RecordStore.openRecordStore("VAKASLN3D", true);
         for (int i = 1; i <= 5; i++) {
            // Each name is the player word of the current language with the place number, and the
            // score is 0.
            byte[] record = new ScoreEntry(Strings.get(language, Strings.PLAYER) + " " + i, 0).toBytes();
            store.setRecord(i, record, 0, record.length);
         }
         // not closed: it is the store GameStorage keeps open
      } catch (Exception e) {
         e.printStackTrace();
      }
      showMenu();
   }

   /** After a new high score was saved the table shows, with a command back to the menu. */
   public void onNameEntered() {
      // The menus are rebuilt first, so the score table and the way back show the current
      // language.
      menu.buildMainMenu();
      menu.buildLanguageMenu();
      menu.showScores();
      menu.showBackOnly();
   }
}
