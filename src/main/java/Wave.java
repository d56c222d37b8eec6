import java.util.Hashtable;
import java.util.Vector;

/**
 * The level data: the step tables the characters walk, built from a few path shapes for each wave
 * of GameScreen.spawnTypes, the rows of the lesson hero, and the camera moves between the waves.
 * A step holds target tile, tile, animation name, wait count, wait interval, three load arguments,
 * speed percent and hold flag, as Player reads them; tiles are numbered row * 9 + column.
 */
public final class Wave {

   /**
    * Fills the fields of a camera move that the move leaves unset, as resetCameraMoves writes
    * them.
    */
   private static final int NONE = 142857;

   /** Camera moves after a wave get step numbers no character row reaches, so they wait for the wave's end. */
   private static final int FIRST_MOVE_STEP = 10;

   /** Forward moves of 300 after each wave. */
   private static final int FORWARD = 2;

   /** {level, wave, direction}: a turn after that wave, right for 1. */
   private static final int[][] TURNS = { { 0, 5, 1 }, { 1, 5, -1 }, { 2, 5, 1 }, { 3, 6, -1 }, { 4, 7, 1 },
         { 5, 5, -1 }, { 6, 7, 1 } };

   /** {level, wave}: a look up and back down after that wave. */
   private static final int[][] LOOKS = { { 2, 3 }, { 5, 1 } };

   /** {level, wave}: the boss leaves, taking the princess along; the wave ends when the path does. */
   private static final int[][] LEAVING = { { 3, 7 }, { 6, 0 }, { 6, 5 } };

   /**
    * Rows of Effect.names: step takes the row's first entry as the animation name and its second,
    * less one, as a load argument.
    */
   private static final int STAND = 0;

   private static final int WALK = 2;

   private static final int SIDE = 7;

   private static final int SHOOT = 10;

   private static final int ADVANCE = 15;

   private static final int RUN = 16;

   private static final int COWER = 20;

   /**
    * The step table of the group-th character made in the current level, of the given type; group
    * -1 is the hero of the current lesson. A type 0 placeholder gets no steps.
    */
   public static String[][][] loadPaths(int group, int type, Object unused) {
      GameScreen game = GameScreen.getInstance();
      if (group < 0) {
         return heroPath(game.lesson);
      }
      if (type == 0) {
         return new String[0][][];
      }
      int level = game.level;
      int[][] waves = GameScreen.spawnTypes[level];
      int wave = 0;
      int slot = 0;
      int made = 0;
      // made++ compares before it counts, so group 0 is the first character in wave and slot
      // order. With waves {8, 3} and {5}, group 0 is wave 0 slot 1 and group 1 is wave 1 slot 0.
      search: for (wave = 0; wave < waves.length; wave++) {
         for (slot = 0; slot < waves[wave].length; slot++) {
            // type 8 makes no character
            if (waves[wave][slot] != 8 && made++ == group) {
               break search;
            }
         }
      }
      // A group past every character leaves the loop with wave one past the last, so it is
      // clamped; slot is then the last wave's length.
      wave = Math.min(wave, waves.length - 1);
      // Slot 1 of wave 2 gives (2 + 4 + 2) % 9 = 8; slot 0 of wave 0 gives 2.
      int column = (2 + 4 * slot + wave) % 9;
      // The shooting wait shrinks by 150 a level: 1600 in level 0, 700 in level 6. It stays
      // positive up to level 10.
      int wait = 1600 - 150 * level;
      for (int i = 0; i < LEAVING.length; i++) {
         if (LEAVING[i][0] == level && LEAVING[i][1] == wave) {
            // A leaving character gets one row, walking from row 3 back to row 6 in its column
            // without shooting.
            return new String[][][] { { step(tile(3, column), tile(6, column), WALK, 0, false) } };
         }
      }
      if (type == 9 || type == 10) {
         // Types 9 and 10 cross a row from column 0 to 8 and back. Type 10 always uses row 4, type
         // 9 rows 2, 3 and 4 by wave.
         int row = type == 10 ? 4 : 2 + wave % 3;
         return new String[][][] {
            { step(tile(row, 0), tile(row, 8), WALK, 0, false), step(tile(row, 8), tile(row, 8), COWER, 800, false) },
            { step(tile(row, 8), tile(row, 0), WALK, 0, false), step(tile(row, 0), tile(row, 0), STAND, 800, false) } };
      }
      // The side column stays within 0 to 8: columns 0 to 3 move right by 3, columns 4 to 8 left
      // by 3, so 8 goes to 5.
      int side = column < 4 ? column + 3 : column - 3;
      if (type == 7) {
         return new String[][][] {
            { step(tile(6, column), tile(4, column), RUN, 0, false), step(tile(4, column), tile(4, column), SHOOT, wait, true),
               step(tile(4, column), tile(4, side), SIDE, 0, false), step(tile(4, side), tile(4, side), SHOOT, wait, true) },
            { step(tile(4, side), tile(2, side), ADVANCE, 0, false), step(tile(2, side), tile(2, side), SHOOT, wait, true),
               step(tile(2, side), tile(6, side), WALK, 0, false) } };
      }
      if (type == 2 || type == 5) {
         // these rush in close and strike, then back off and shoot
         return new String[][][] {
            { step(tile(6, column), tile(0, column), RUN, 0, false), step(tile(0, column), tile(0, column), SHOOT, wait, true) },
            { step(tile(0, column), tile(3, column), WALK, 0, false), step(tile(3, column), tile(3, column), SHOOT, wait, true),
               step(tile(3, column), tile(6, column), WALK, 0, false) } };
      }
      // Neighbouring slots alternate between rows 3 and 4.
      int row = 3 + slot % 2;
      return new String[][][] {
         { step(tile(6, column), tile(row, column), ADVANCE, 0, false), step(tile(row, column), tile(row, column), SHOOT, wait, true) },
         { step(tile(row, column), tile(row, side), SIDE, 0, false), step(tile(row, side), tile(row, side), SHOOT, wait, true) },
         { step(tile(row, side), tile(1, side), ADVANCE, 0, false), step(tile(1, side), tile(1, side), SHOOT, wait, true),
            step(tile(1, side), tile(5, side), WALK, 0, false) } };
   }

   /** The rows of the lesson hero; GameScreen and Player switch on their numbers. */
   private static String[][][] heroPath(int lesson) {
      int middle = tile(4, 4);
      // This one array is placed in several rows, so a change to it shows in all of them.
      String[] waitHere = step(middle, middle, STAND, 10000, false);
      if (lesson == 1) {
         return new String[][][] {
            { step(tile(6, 4), tile(3, 4), ADVANCE, 0, false) },
            { step(tile(3, 4), tile(3, 4), STAND, 10000, false) },
            { step(tile(3, 4), tile(0, 4), ADVANCE, 0, false), step(tile(0, 4), tile(0, 4), STAND, 3000, false) } };
      }
      if (lesson == 2) {
         return new String[][][] {
            { step(tile(6, 4), middle, ADVANCE, 0, false) },
            { waitHere },
            { waitHere },
            { step(middle, middle, STAND, 3000, false) },
            { step(middle, middle, STAND, 3000, false) },
            { step(middle, tile(3, 4), ADVANCE, 0, false), step(tile(3, 4), tile(3, 4), STAND, 4000, false),
               step(tile(3, 4), tile(2, 4), ADVANCE, 0, false), step(tile(2, 4), tile(2, 4), STAND, 4000, false),
               step(tile(2, 4), tile(1, 4), ADVANCE, 0, false), step(tile(1, 4), tile(1, 4), STAND, 4000, false),
               step(tile(1, 4), middle, WALK, 0, false) },
            { step(middle, middle, STAND, 2000, false) } };
      }
      // Row 4 shoots on and on: Player sends its column back to 0 when it reaches 9.
      String[][] shooting = new String[10][];
      for (int i = 0; i < shooting.length; i++) {
         shooting[i] = step(middle, middle, SHOOT, 1500, true);
      }
      return new String[][][] {
         { step(tile(6, 4), middle, ADVANCE, 0, false) },
         { waitHere },
         { step(middle, tile(4, 2), SIDE, 0, false), step(tile(4, 2), tile(4, 6), SIDE, 0, false),
            step(tile(4, 6), middle, SIDE, 0, false) },
         { waitHere },
         shooting,
         { waitHere },
         { step(middle, middle, STAND, 6000, false) } };
   }

   private static int tile(int row, int column) {
      // Row 6, column 4 is tile 58, and row 4, column 4 is tile 40.
      return row * 9 + column;
   }

   private static String[] step(int from, int to, int animation, int wait, boolean hold) {
      String[] name = Effect.names[animation];
      // A name row whose second entry is not a number throws NumberFormatException here.
      return new String[] { "" + from, "" + to, name[0], "0", "" + wait, "0", "" + (Integer.parseInt(name[1]) - 1), "10",
         "100", hold ? "1" : "0" };
   }

   /** Fills the camera moves of every wave of the level. */
   public static void loadCameraMoves(Hashtable moves, int level) {
      for (int wave = 0; wave < GameScreen.spawnTypes[level].length; wave++) {
         resetCameraMoves(moves, level, wave);
      }
   }

   /** Puts back the camera moves of one wave, under keys "wave_-1_step_-1" holding {level, Y, Z, turn}. */
   public static void resetCameraMoves(Hashtable moves, int level, int group) {
      // A wave's steps count up from FIRST_MOVE_STEP in this order: the forward move, then a turn,
      // then a look up and the look back down. Level 0, wave 5 gives "5_-1_10_-1" forward and
      // "5_-1_11_-1" turning right.
      int step = FIRST_MOVE_STEP;
      // Hashtable.put replaces an existing key, so calling this again restores the wave's moves
      // without adding others.
      moves.put(group + "_-1_" + step++ + "_-1", new int[] { level, NONE, FORWARD, NONE });
      for (int i = 0; i < TURNS.length; i++) {
         if (TURNS[i][0] == level && TURNS[i][1] == group) {
            moves.put(group + "_-1_" + step++ + "_-1", new int[] { level, NONE, NONE, TURNS[i][2] });
         }
      }
      for (int i = 0; i < LOOKS.length; i++) {
         if (LOOKS[i][0] == level && LOOKS[i][1] == group) {
            moves.put(group + "_-1_" + step++ + "_-1", new int[] { level, 1, NONE, NONE });
            moves.put(group + "_-1_" + step++ + "_-1", new int[] { level, -1, NONE, NONE });
         }
      }
   }

   /** Moves the lesson hero on to its next row. */
   public static void moveHero(Enemy hero) {
      // the lesson hero is a training figure, drawn without lighting
      hero.initEffect();
      hero.advanceSequence();
   }

   /**
    * Once a play frame: starts the characters of the wave, moves each on to its next row when one
    * is done, and takes away a character whose death has played. A character at the end of its
    * last row asks GameScreen whether the wave goes on; if so it walks its path again.
    */
   public static void moveEntities(Vector entities) {
      GameScreen game = GameScreen.getInstance();
      game.checkNextGroup();
      // Runs from the end of the vector. After killEntity the pass stops, and the characters not
      // yet looked at move in the next frame.
      for (int i = entities.size() - 1; i >= 0; i--) {
         Player character = (Player) entities.elementAt(i);
         // Characters of variant 0 are left alone.
         if (character.variant == 0) {
            continue;
         }
         if (character.state == Player.DEAD) {
            // A dead character goes only once its animation has ended and played at least once, so
            // the death shows in full.
            if (character.animator.animation == null && character.animator.count > 0) {
               GameScreen.killEntity(character.index);
               return;
            }
         } else if (character.getCursorRow() < 0) {
            character.advanceSequence();
         } else if (character.state == Player.STOPPED) {
            // the row has run out
            if (character.getCursorRow() == character.getLastRow() && !game.advanceLevelCheck()) {
               return;
            }
            character.advanceSequence();
         }
      }
   }
}
