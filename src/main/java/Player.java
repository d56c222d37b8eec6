/**
 * Drives a character through a table of scripted steps, on top of Actor3D's motion. sequenceData
 * is indexed by row, step and field: each step gives a start tile (0), a goal tile (1), an
 * animation (2), a repeat count and interval (3, 4), animation load values (5 to 7), a speed
 * percentage (8) and a hold flag (9). initPosition loads the step under cursor and places the
 * actor on the start tile. update runs every frame: it sets direction flags toward the goal tile
 * and moves by scaled sizes, then, once the tile is reached and the pause has passed, loads the
 * next step or stops. Health is either a shared kill count in GameScreen under counterKey or the
 * actor's own energy.
 */
public class Player extends Actor3D {

   public static final int ANIM_WALK = 0;

   public static final int ATTACK = 2;

   public static final int DEAD = 3;

   public static final int SHOOT = 4;

   public static final int STOPPED = 6;

   public static final int DROP_IN = 24;

   public static final int SWORD_KILL = 26;

   public final int kind;

   public int variant;

   public int position;

   public int targetPosition;

   public int waitCounter = 0;

   private long lastMoveTime;

   private long lastWaitTime;

   /**
    * Starts as STOPPED (6); DEAD is final, because setState ignores every change after it.
    */
   public int state = 6;

   public final int colorValue;

   public int labelFrame;

   public String counterKey;

   private static final int DEFAULT_ENERGY = 100;

   /**
    * Percentage applied to step sizes in update and to the animation speed; it is read from field
    * 8 of each step.
    */
   public int scalePercent = 100;

   public Effect animator;

   public int extraValue;

   private int energy = DEFAULT_ENERGY;

   /**
    * Row and step in sequenceData; -1 means no step is selected, and advanceSequence then starts
    * at row 0.
    */
   public int[] cursor = { -1, -1 };

   private int savedPosition;

   private int savedTargetPosition;

   private int savedWaitInterval;

   private int savedPauseTicks;

   private int savedWaitCounter;

   private long savedLastMoveTime;

   private long savedLastWaitTime;

   public int savedState;

   private int[] savedCursor = { 1, 1 };

   private int[] savedFigureOffsets = { 0, 0, 0 };

   private int savedTargetValue;

   private int savedSpeed;

   /**
    * Set when the state becomes ATTACK. While it is set, update skips the repeat hold; a
    * non-lookahead initPosition clears it.
    */
   private boolean pendingReset;

   /**
    * True only while restoreState runs.
    */
   public boolean restoring;

   public Observer observer = null;

   /** Position in GameScreen's entity list. */
   public int index;

   /** The bullet or projectile of the last hit, or null for a hit at close range. */
   public Actor3D hitBy;

   public String[][][] sequenceData;

   public int baseHeight;

   public int baseWidth;

   public int baseLength;

   /**
    * Time since lastMoveTime, in the units of GameScreen.getLastFrameTime, that must pass before
    * update leaves the current step.
    */
   public int pauseTicks;

   public int waitInterval;

   public Player(final int characterType, final String modelPath, final String texturePath, final int baseWidth,
         final int baseHeight, final int baseLength, final String[][][] moveSequence, final int labelFrame, String name,
         final int[] initialOffsets, int characterVariant) {

      // The actor stays hidden until initPosition runs.
      super(modelPath, texturePath, true);

      this.baseWidth = baseWidth;
      this.baseHeight = baseHeight;
      this.baseLength = baseLength;
      this.sequenceData = moveSequence;

      animator = new Effect(this);
      this.labelFrame = labelFrame;
      counterKey = name;
      visible = false;

      // Only whether initialOffsets is null matters; its contents are never read.
      if (initialOffsets != null) {
         position = Integer.parseInt(sequenceData[0][0][0]);
         // Tiles past the middle of a row of nine face the next tile, and the others face the
         // previous one: tile 14 has 14 % 9 = 5, so its target is 15.
         if (position % 9 > 4) {
            targetPosition = position + 1;
         } else {
            targetPosition = position - 1;
         }
         System.out.println("init: " + targetPosition + "," + position);
         int row = Background.getCoordinate(targetPosition, 0);
         int column = Background.getCoordinate(targetPosition, 1);
         pauseTicks = 0;
         waitCounter = -1;
         // Coordinate 0 of the tile becomes x and coordinate 1 becomes the depth; the height is
         // kept.
         this.setPosition(row, height, column);
         animator.setAnimation(Effect.names[34][0]);
      }

      this.variant = characterVariant;
      this.kind = characterType;
      // Kinds 0 to 6 each have their own RGB value; any other kind gets the default.
      switch (characterType) {
         case 0:
            colorValue = 0x00ffcccc;
            break;
         case 1:
            colorValue = 0x00e488a1;
            break;
         case 2:
            colorValue = 0x00a1c200;
            break;
         case 3:
            colorValue = 0x00ddee79;
            break;
         case 4:
            colorValue = 0x00d8c89e;
            break;
         case 5:
            colorValue = 0x00d1bbb1;
            break;
         case 6:
            colorValue = 0x009e7a6d;
            break;
         default:
            colorValue = 0x00e8e8cd;
      }
   }

   /** Adds delta to the shared counter for counterKey, or to the own energy if there is none. */
   public final void addCounter(final int delta) {
      int count = GameScreen.getInstance().getKillCount(counterKey);

      if (count >= 0) {
         count += delta;

         // For example, a count of 5 with delta -10 goes to -5, is clamped to 0 and marks the
         // actor DEAD before the count is stored.
         if (count <= 0) {
            count = 0;
            setState(DEAD);
         }
         GameScreen.getInstance().setKillCount(counterKey, count);
      } else {
         energy = energy + delta;
         if (energy <= 0) {
            energy = 0;
            setState(DEAD);
         }
      }
   }

   /**
    * Falls back to energy when counterKey is null or its count is negative.
    */
   public final int getCounter() {
      if (counterKey != null) {
         int value = GameScreen.getInstance().getKillCount(counterKey);

         if (value >= 0) {
            return value;
         }
      }
      return energy;
   }

   /**
    * Once DEAD, no other state can be set; entering ATTACK also sets pendingReset.
    */
   public void setState(int newState) {

      if (state == DEAD) {
         return;
      }
      state = newState;

      if (this.state == ATTACK) {
         pendingReset = true;
      }
   }

   /**
    * Attacks while already in ATTACK or SHOOT are ignored. An attack plays the kill animation that
    * matches the current step, costs 10 and plays sound 3. It needs the cursor on an existing
    * step.
    */
   public final void onAction(int command) {

      if (command == ATTACK && (state == SHOOT || state == ATTACK)) {
         return;
      }

      switch (command) {

         case ATTACK:
            if (sequenceData[cursor[0]][cursor[1]][2].equals(Effect.names[DROP_IN][0])) {
               animator.play(Effect.names[SWORD_KILL][0]);
            } else {
               animator.play(Effect.names[23][0]);
            }
            addCounter(-10);

            SoundManager.getInstance().play(3);
            break;
      }

      // addCounter may have just set DEAD; the death animation again depends on whether the
      // current step is the drop-in one, and setState below leaves DEAD in place.
      if (state == DEAD) {
         if (sequenceData[cursor[0]][cursor[1]][2].equals(Effect.names[DROP_IN][0])) {
            animator.setAnimation(Effect.names[25][0]);
         } else {
            animator.setAnimation(Effect.names[22][0]);
         }
      }
      setState(command);
   }

   public final int getCursorRow() {
      return cursor[0];
   }

   public final int getCursorColumn() {
      return cursor[1];
   }

   public final int getLastRow() {
      return sequenceData.length - 1;
   }

   /**
    * Moves to the start of the next row, wrapping to row 0 after the last one, and loads that
    * step.
    */
   public final void advanceSequence() {
      System.out.println("setNextSequenceId ");
      cursor[0]++;
      if (cursor[0] >= sequenceData.length) {
         cursor[0] = 0;
      }
      cursor[1] = 0;
      setState(ANIM_WALK);
      resetPosition(false);
   }

   public final void saveState() {
      savedPosition = position;
      savedTargetPosition = targetPosition;
      savedWaitInterval = waitInterval;
      savedPauseTicks = pauseTicks;
      savedWaitCounter = waitCounter;
      savedLastMoveTime = lastMoveTime;
      savedLastWaitTime = lastWaitTime;
      savedCursor[0] = cursor[0];
      savedCursor[1] = cursor[1];
      savedFigureOffsets[0] = offsetX;
      savedFigureOffsets[1] = height;
      savedFigureOffsets[2] = depth;
      savedState = state;
      savedTargetValue = targetValue;
      savedSpeed = speed;
   }

   /**
    * setPosition also makes the current depth and height the previous ones, so the next collision
    * check measures from the pre-restore position. A DEAD actor stays DEAD, and a rise running now
    * restarts with the saved target and speed.
    */
   public final void restoreState() {
      restoring = true;

      position = savedPosition;
      targetPosition = savedTargetPosition;
      waitInterval = savedWaitInterval;
      pauseTicks = savedPauseTicks;
      waitCounter = savedWaitCounter;
      lastMoveTime = savedLastMoveTime;
      lastWaitTime = savedLastWaitTime;
      cursor[0] = savedCursor[0];
      cursor[1] = savedCursor[1];
      setPosition(savedFigureOffsets[0], savedFigureOffsets[1], savedFigureOffsets[2]);

      if (state != savedState) {
         setState(savedState);
      }

      if (risingAnimation) {
         startRise(savedTargetValue, savedSpeed);
      }
      restoring = false;
   }

   /**
    * Reloads the step under cursor as an absolute position.
    */
   public final boolean resetPosition(final boolean lookAhead) {
      return initPosition(lookAhead, true, sequenceData, cursor[0], cursor[1]);
   }

   /**
    * Reads one step and places the actor on its start tile; the animation loads only outside
    * lookahead and while the state is neither ATTACK nor SHOOT. It always returns false and always
    * makes the actor visible.
    */
   public final boolean initPosition(boolean lookAhead, boolean isAbsolute, String[][][] animTable, int row, int col) {
      int oldPosition = position;
      targetPosition = Integer.parseInt(animTable[row][col][0]);
      position = Integer.parseInt(animTable[row][col][1]);
      waitInterval = Integer.parseInt(animTable[row][col][4]);
      waitCounter = Integer.parseInt(animTable[row][col][3]);
      scalePercent = Integer.parseInt(animTable[row][col][8]);

      if (!lookAhead) {
         // Debug Code
         System.out.println(this.kind + ": initPosition " + col + " " + targetPosition + " " + position);
      }

      // relative entries are offsets from the previous position
      if (!isAbsolute) {
         targetPosition = oldPosition;
         // For example, an old position of 20 with field 1 set to 9 gives start 20 and goal 29.
         position = targetPosition + position;
      }

      // A step with no repeats uses its interval as the pause; otherwise pauseTicks keeps its
      // earlier value.
      if (waitCounter <= 0) {
         pauseTicks = waitInterval;
      }

      if (isAbsolute) {
         int x = Background.getCoordinate(targetPosition, 0);
         // adjustDepthMirrored undoes adjustDepth when canSkip is false, so the placed actor's
         // getAdjustedDepth matches the tile row that update compares against.
         int z = adjustDepthMirrored(Background.getCoordinate(targetPosition, 1));
         setPosition(x, height, z);
      }

      try {
         if (state != ATTACK && state != SHOOT && !lookAhead) {
            try {
               animator.load(animTable[row][col][2], Integer.parseInt(animTable[row][col][5]),
                     Integer.parseInt(animTable[row][col][6]), Integer.parseInt(animTable[row][col][7]));
            } catch (Exception e) {
               // If loading with the extra values fails, the animation is set by name alone.
               animator.setAnimation(animTable[row][col][2]);
            }

            // Both timers restart, so the pause and the repeat intervals count from now.
            lastMoveTime = System.currentTimeMillis();
            lastWaitTime = lastMoveTime;
            setState(ANIM_WALK);

            animator.setSpeed(scalePercent);
         }

         if (!lookAhead) {
            pendingReset = false;
         }

      } catch (Exception e) {
      }
      this.visible = true;
      return false;
   }

   /**
    * Runs one frame of stepping and always returns false. With lookAhead, the animation frame,
    * animation loading and camera shift are skipped.
    */
   public final boolean update(final boolean lookAhead) {
      if (!lookAhead) {
         try {
            animator.nextFrame();
         } catch (Exception e) {
         }
      }

      // For example, baseWidth 20 at 150 percent gives 30 per frame.
      int fastWidth = baseWidth * scalePercent / 100;
      int fastLength = baseLength * scalePercent / 100;
      int fastHeight = baseHeight * scalePercent / 100;

      String[][][] animTable = sequenceData;
      int[] sequencePos = cursor;

      if (state == STOPPED) {
         super.move(0, 0, 0, lookAhead);
      } else {
         // While the animator plays a plain animation, the actor only runs its scripted motion.
         // While it plays a sequence, that sequence's row 0 and current frame replace sequenceData
         // and cursor.
         if (animator.animation != null || animator.isSequencing()) {
            try {
               if (!animator.isSequencing()) {

                  super.move(0, 0, 0, lookAhead);
                  return false;

               }
               animTable = animator.sequence;
               // This is a fresh array, so the step advanced below reaches the animator only
               // through setFrame at the end.
               sequencePos = new int[] { 0, animator.frame };
            } catch (Exception e) {
               return false;
            }
         }

         int column = this.offsetX;
         int screenRow = getAdjustedDepth();

         int newTileScreenColumn = Background.getCoordinate(position, 0);
         int newTileScreenRow = Background.getCoordinate(position, 1);

         if (state == DEAD
               && (animator.currentAnimation.equals(Effect.names[34][0]) || animator.currentAnimation
                     .equals(Effect.names[35][0]))) {
            if (animator.currentAnimation.equals(Effect.names[34][0])) {
               setLeftScroll();
            } else {
               setRightScroll();
            }
         } else {

            // Tiles with equal % 9 lie in the same column and are reached in depth; other tiles
            // are reached sideways. For example, start 20 and goal 29 both give 2, and since 29 >
            // 20 the depth grows. No flag is set once the actor already stands on the goal's
            // coordinate.
            if (targetPosition != position) {
               if (position % 9 == targetPosition % 9 && position > targetPosition) {
                  if (screenRow != newTileScreenRow) {
                     setBackwardScroll();
                  }
               } else if (position % 9 == targetPosition % 9 && position < targetPosition) {
                  if (screenRow != newTileScreenRow) {
                     setForwardScroll();
                  }
               } else {
                  if (position < targetPosition) {
                     if (column != newTileScreenColumn) {
                        setLeftScroll();
                     }
                  } else if (position > targetPosition) {
                     if (column != newTileScreenColumn) {
                        setRightScroll();
                     }
                  }
               }
            }
         }
         // A dead actor below height 100 climbs toward 100 by fastWidth per frame and does nothing
         // else.
         if (height < 100 && state == DEAD) {
            clearMotion();
            setDownScroll();
            super.move(0, fastWidth, 0, lookAhead);
            return false;
         }
         if (state == DEAD) {
            clearMotion();
            if (state == DEAD
                  && (animator.currentAnimation.equals(Effect.names[34][0]) || animator.currentAnimation
                        .equals(Effect.names[35][0]))) {
               if (animator.currentAnimation.equals(Effect.names[34][0])) {
                  // The side flag set above decides the direction of this move.
                  super.move(fastWidth, 0, 0, lookAhead);
               } else {
                  super.move(fastWidth, 0, 0, lookAhead);
               }
            } else {
               super.move(0, 0, 0, lookAhead);
            }
            return false;
         }

         try {
            if ((sequencePos[0] >= 0 && sequencePos[1] >= 0)
                  && (animTable[sequencePos[0]][sequencePos[1]][2] != null)
                  && !animTable[sequencePos[0]][sequencePos[1]][2].equals(Effect.names[3][0])) {
               animTable[sequencePos[0]][sequencePos[1]][2].equals(Effect.names[2][0]);
            }
         } catch (Exception e) {
            // A step index past the end of its row lands here and stops the actor.
            e.printStackTrace();
            setState(STOPPED);
            return false;
         }

         int walkDelta = 0;

         if (sequencePos[0] >= 0 && sequencePos[1] >= 0 && sequencePos[1] < animTable[sequencePos[0]].length
               && (animTable[sequencePos[0]][sequencePos[1]][2] != null)
               && (animTable[sequencePos[0]][sequencePos[1]][2].equals(Effect.names[3][0])
                     || animTable[sequencePos[0]][sequencePos[1]][2].equals(Effect.names[2][0]))) {

            // move only uses deltas on axes whose flag was set above, so these pairs move along
            // whichever axis the goal lies on.
            super.move(fastHeight, 0, fastHeight, lookAhead);

         } else if (animator.currentAnimation != null
               && (animator.currentAnimation.equals(Effect.names[8][0]) || animator.currentAnimation.equals(Effect.names[7][0]))) {

            // Animations 7 and 8 allow only sideways travel, 15 only depth travel, and 16 doubles
            // the step.
            super.move(fastLength, 0, 0, lookAhead);

         } else if (animator.currentAnimation != null && animator.currentAnimation.equals(Effect.names[15][0])) {

            super.move(0, 0, fastLength, lookAhead);

         } else if (animator.currentAnimation != null && animator.currentAnimation.equals(Effect.names[16][0])) {

            super.move(fastWidth * 2, 0, fastWidth * 2, lookAhead);

         } else if (state != ATTACK
               && (state != DEAD) && (state != SHOOT)) {
            super.move(fastWidth, 0, fastWidth, lookAhead);
         } else {

            // An actor that is attacking, shooting or dead stands still apart from scripted
            // motion.
            super.move(0, 0, 0, lookAhead);
         }

         // repeat the current step until its wait counter runs out, unless an attack moves it on
         if (waitCounter > 0 && !pendingReset) {
            // For example, waitCounter 3 with waitInterval 200 holds the step for about 600.
            if ((int) (GameScreen.getLastFrameTime() - lastWaitTime) >= waitInterval) {
               waitCounter--;
               lastWaitTime = GameScreen.getLastFrameTime();
            }
            return false;
         } else {

            // Recomputed from the same positions as the flags above.
            boolean movingSideways = false;
            boolean movingInDepth = false;

            if (targetPosition != position) {
               if (position % 9 == targetPosition % 9 && position > targetPosition) {
                  if (screenRow != newTileScreenRow) {
                     movingInDepth = true;
                  }
               } else if (position % 9 == targetPosition % 9 && position < targetPosition) {
                  if (screenRow != newTileScreenRow) {
                     movingInDepth = true;
                  }
               } else if (position < targetPosition) {
                  if (column != newTileScreenColumn) {
                     movingSideways = true;
                  }
               } else if (position > targetPosition) {
                  if (column != newTileScreenColumn) {
                     movingSideways = true;
                  }
               }
            }

            // advance once the target tile is reached or passed and the pause has elapsed
            if (((!movingSideways)
                  || (movingSideways && (column - newTileScreenColumn < 0 && this.offsetX - newTileScreenColumn >= 0))
                  || (movingSideways && (column - newTileScreenColumn > 0 && this.offsetX - newTileScreenColumn <= 0)) || column == this.offsetX)
                  && (!movingInDepth
                        || (movingInDepth && (screenRow - newTileScreenRow < 0 && this.adjustDepth(this.depth)
                              - newTileScreenRow >= 0))
                        || (movingInDepth && (screenRow - newTileScreenRow > 0 && adjustDepth(this.depth)
                              - newTileScreenRow <= 0)) || screenRow == adjustDepth(this.depth))
                  && (int) (GameScreen.getLastFrameTime() - lastMoveTime) >= pauseTicks) {

               // column and screenRow were taken before this frame's move, so a change of sign
               // against the goal coordinate means the goal was reached or overshot; an unchanged
               // offsetX also counts as arrival.
               try {
                  // Next sequence position
                  sequencePos[1]++;

                  // Index 0 after the increment means the cursor was -1. That case, the end of the
                  // row or an empty entry stops the actor.
                  if (sequencePos[1] == 0 || sequencePos[1] >= animTable[sequencePos[0]].length
                        || animTable[sequencePos[0]][sequencePos[1]][0] == null) {
                     setState(STOPPED);
                  } else {

                     // a step flagged "1" holds until the animation has played once
                     if ((animTable[sequencePos[0]][sequencePos[1] - 1][9].equals("1") && animator.count < 1)) {
                        // Steps back and adds 500 to the pause before checking again.
                        sequencePos[1]--;
                        pauseTicks += 500;

                     } else {
                        if (!lookAhead) {
                           if (this.animator.currentAnimation.equals(Effect.names[16][0])) {
                              Camera.getInstance().shiftZ(Camera.getInstance().zOffset - 10);
                           }
                        }

                        // Setting STOPPED first clears ATTACK or SHOOT, so a non-lookahead
                        // initPosition loads the next step's animation and switches to walking.
                        setState(STOPPED);

                        boolean result;
                        // initPosition always returns false, so this loop loads exactly one step.
                        do {
                           result = initPosition(lookAhead, true, animTable, sequencePos[0], sequencePos[1]);
                           if (result) {
                              sequencePos[1]++;
                           }
                        } while (result);
                     }
                  }
               } catch (Exception e) {
               }

               final GameScreen gs = GameScreen.getInstance();
               // Only the lesson hero, in tutorial mode, requests hero moves or lesson setup from
               // certain rows, depending on the lesson.
               if (gs.tutorialMode != 0 && this == gs.hero) {
                  switch (gs.lesson) {
                     case 0:
                        if (getCursorRow() == 0) {
                           gs.requestHeroMove();
                        } else if (getCursorRow() == 4) {
                           // Row 4 of lesson 0 loops over its first nine steps.
                           if (sequencePos[1] >= 9) {
                              sequencePos[1] = 0;
                           }
                        } else if (getCursorRow() == 6 || getCursorRow() == 7) {
                           gs.setupLesson(0);
                        }
                        break;

                     case 1:
                        if (getCursorRow() == 0) {
                           gs.requestHeroMove();
                        }
                        break;

                     case 2:
                        if (getCursorRow() == 3 || getCursorRow() == 4) {
                           gs.requestHeroMove();
                        } else if (getCursorRow() == 6) {
                           gs.setupLesson(2);
                        }
                        break;

                  }
               }
            }

            // Hands the advanced step back to the animator when its sequence was used.
            if (animator.isSequencing()) {
               animator.setFrame(sequencePos[1]);
            }
         }
      }
      return false;
   }

}
