import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game canvas under GameScreen: the frame loop that runs while the canvas is shown, the state
 * that picks each frame's update and paint, and the values the game shares. States: -1 the logo,
 * -2 the splash, -3 loading, 0 idle, 3 the stages before and after play, 4 play (a lesson too, with
 * tutorialMode set), 5 time over, 6 game over, 7 the rescue.
 */
public class Capabilities extends GameCanvas implements Runnable, CommandListener {

   public static int screenWidth;

   public static int screenHeight;

   private static Capabilities instance;

   public int state;

   public int level;

   public int counter;

   /** Frames since the state began, or since the last second boundary of the time-over count. */
   public int tick;

   public int frameCount;

   public int score;

   public MainMIDlet midlet;

   public SoundManager sound;

   /** Not 0 while a lesson runs. */
   public int tutorialMode;

   public int lesson;

   public int lessonTicks;

   public int scrollX;

   public int scrollY;

   /** The mode of the session, 0 for a new game. */
   public int mode;

   /** 1 while the frame loop is stopped. */
   public int pauseMode;

   private volatile Thread loop;

   private volatile boolean loading;

   private Command menuCommand;

   public Capabilities(MainMIDlet midlet, SoundManager sound) {
      // With false, GameCanvas still hands key events to the key methods.
      super(false);
      this.midlet = midlet;
      this.sound = sound;
      screenWidth = getWidth();
      screenHeight = getHeight();
      setCommandListener(this);
      instance = this;
   }

   public static Capabilities getInstance() {
      return instance;
   }

   /** Whether a game was left that can go on. */
   public boolean hasContinue() {
      // A game can go on only while loading or in states 3 to 5, never in a lesson.
      return tutorialMode == 0 && (state == -3 || state >= 3 && state <= 5);
   }

   /** Mode 0 starts a new game at level 0 with no score; the loader thread's work is shown as loading. */
   public void startSession(int mode) throws Exception {
      this.mode = mode;
      if (mode == 0) {
         level = 0;
         score = 0;
      }
      tutorialMode = 0;
      scrollX = 0;
      scrollY = 0;
      Hud.startMapLoad();
      setState(-3);
   }

   /** On to the next level. */
   public void cleanupLevel() {
      level++;
   }

   /** Ends the game or lesson. */
   public void cleanup() {
      state = 0;
      tutorialMode = 0;
      lessonTicks = 0;
      Enemy.stopAll();
   }

   public void setState(int newState) {
      state = newState;
      counter = 0;
      tick = 0;
      // Game over and the rescue start with the same sound.
      if (newState == 6 || newState == 7) {
         sound.play(4);
      }
   }

   /** The score never falls below 0. */
   public void setScore(int newScore) {
      score = newScore < 0 ? 0 : newScore;
   }

   public int getCounter() {
      return counter;
   }

   /** The stage counter, or the lesson's ticks in a lesson. */
   public int getTimer() {
      return tutorialMode != 0 ? lessonTicks : counter;
   }

   /** A loader thread starts; the loading state lasts until endLoading. */
   public void beginLoading() {
      loading = true;
   }

   public void endLoading() {
      loading = false;
   }

   /**
    * The canvas command leaves for the menu; a lesson ends there, a game waits to go on, and an
    * ended game ends as its end screen would.
    */
   public void commandAction(Command command, Displayable displayable) {
      // Clearing loop makes the running frame loop leave on its next check.
      loop = null;
      if (state == 6 || state == 7) {
         // The canvas is the GameScreen.
         finish((GameScreen) this);
         return;
      }
      if (tutorialMode != 0) {
         cleanup();
      }
      midlet.showMenu();
   }

   protected void showNotify() {
      if (menuCommand != null) {
         removeCommand(menuCommand);
      }
      // The command is made anew on every show, so its label follows the current language; the old
      // one is removed first to avoid two.
      menuCommand = new Command(Strings.get(midlet.language, Strings.BACK), Command.BACK, 1);
      addCommand(menuCommand);
      pauseMode = 0;
      // Each show starts its own thread; a thread from an earlier show stops, as loop no longer
      // names it.
      loop = new Thread(this);
      loop.start();
   }

   /** The loop stops; a shield held up comes down, as the key's release goes elsewhere. */
   protected void hideNotify() {
      loop = null;
      pauseMode = 1;
      if (GameScreen.getCamera() != null) {
         GameScreen.getCamera().release();
      }
   }

   public void run() {
      Graphics g = getGraphics();
      GameScreen game = (GameScreen) this;
      while (loop == Thread.currentThread()) {
         long start = System.currentTimeMillis();
         frame(game, g);
         flushGraphics();
         // Each frame gets 1000 / framesPerSecond ms. At 20 a frame that took 30 ms sleeps 20, and
         // one that took 48 ms still sleeps 5.
         long rest = 1000 / game.framesPerSecond - (System.currentTimeMillis() - start);
         try {
            Thread.sleep(rest > 5 ? rest : 5);
         } catch (InterruptedException e) {
         }
      }
   }

   private void frame(GameScreen game, Graphics g) {
      tick++;
      frameCount++;
      switch (state) {
         case -1:
            // The logo moves on after 45 frames, or at once when drawLogo gives false.
            if (!Hud.drawLogo(g) || ++counter > 45) {
               Hud.loadSplash();
               setState(-2);
               sound.play(0);
            }
            break;
         case -2:
            Hud.drawSplash(g);
            if (++counter > 60) {
               Hud.releaseSplash();
               setState(0);
               midlet.showMenu();
            }
            break;
         case -3:
            game.scrollCamera();
            Hud.drawMapView(g, scrollX, scrollY);
            // Play waits for endLoading, however long the loader thread takes.
            if (!loading) {
               setState(tutorialMode != 0 ? 4 : 3);
            }
            break;
         case 3:
            game.updateGame();
            game.paintWorld(g);
            break;
         case 4:
            if (tutorialMode != 0) {
               game.updateLesson();
               game.paintLesson(g);
            } else {
               game.updateSession();
               game.updateCameraY();
               game.paintBackground(g);
            }
            break;
         case 5:
            game.updateTimeOver();
            game.paintStatic(g);
            break;
         case 6:
         case 7:
            game.updateEntities();
            if (state == 6) {
               game.paintEnding(g);
            } else {
               game.paintRescue(g);
            }
            // The end screen stays 90 frames.
            if (++counter > 90) {
               finish(game);
            }
            break;
         default:
            break;
      }
   }

   /** After the end of a game the score goes to the high scores, or the menu comes back. */
   private void finish(GameScreen game) {
      // Taken before game.cleanup, so the high score check sees the points the game ended with.
      int points = score;
      game.cleanup();
      if (midlet.gameStorage.isHighScore(points)) {
         midlet.gameStorage.showNameEntry(points);
      } else {
         midlet.showMenu();
      }
   }
}
