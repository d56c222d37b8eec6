/**
 * The animations of one actor. The walk of a step is loaded by name and loops; play runs a
 * one-shot animation, during which a character stands still, and then goes back to the walk.
 * Frames move on once per nextFrame, scaled by the step's speed.
 */
public class Effect {

   /** names[i][0] is an animation's name, names[i][1] its number of frames. */
   public static String[][] names = {
      { "stand", "8" },
      { "idle", "8" },
      { "walk", "10" },
      { "walk_slow", "12" },
      { "turn_left", "6" },
      { "turn_right", "6" },
      { "crouch", "6" },
      { "side_left", "10" },
      { "side_right", "10" },
      { "aim", "6" },
      { "shoot", "10" },
      { "shoot_high", "10" },
      { "throw", "12" },
      { "punch", "8" },
      { "kick", "8" },
      { "advance", "10" },
      { "run", "8" },
      { "jump", "12" },
      { "land", "6" },
      { "wave", "10" },
      { "cower", "10" },
      { "cheer", "10" },
      { "die", "16" },
      { "hit", "6" },
      { "drop_in", "12" },
      { "drop_die", "16" },
      { "sword_kill", "16" },
      { "sword", "10" },
      { "block", "8" },
      { "taunt", "12" },
      { "roar", "12" },
      { "climb", "12" },
      { "fall", "10" },
      { "rise", "10" },
      { "slide_die_left", "16" },
      { "slide_die_right", "16" },
   };

   /** The one-shot animation playing now, or null. */
   public String animation;

   /** The animation shown now. */
   public String currentAnimation = names[0][0];

   /** A step table that drives the owner instead of its own while set; null when none. */
   public String[][][] sequence;

   public int frame;

   /** How often the animation has run through since it was loaded. */
   public int count;

   private String walk = names[0][0];

   private int first;

   private int last;

   private int rate = 10;

   private int speed = 100;

   private int ticks;

   /** owner is the actor these animations belong to. */
   public Effect(Actor3D owner) {
      setAnimation(currentAnimation);
   }

   /** Animations that lift a character high enough to be aimed at with the view pitched. */
   public static boolean isAimable(String animation) {
      // These indices must stay in step with the order of the names table.
      return names[17][0].equals(animation) || names[24][0].equals(animation) || names[31][0].equals(animation);
   }

   public void setAnimation(String name) {
      // Rate 10 moves one frame per nextFrame at speed 100.
      load(name, 0, framesOf(name) - 1, 10);
   }

   /** Shows frames first to last, moving on rate tenths of a frame each nextFrame at full speed. */
   public void load(String name, int first, int last, int rate) {
      animation = null;
      currentAnimation = name;
      walk = name;
      this.first = first;
      // A last below first is raised to first, so at least one frame shows.
      this.last = Math.max(first, last);
      this.rate = rate;
      frame = first;
      count = 0;
      ticks = 0;
   }

   /** Plays the animation once, then goes back to the one loaded before. */
   public void play(String name) {
      // setAnimation overwrites walk, so it is kept first and put back.
      String before = walk;
      setAnimation(name);
      walk = before;
      animation = name;
   }

   public void setSpeed(int percent) {
      speed = percent;
   }

   /** One frame on. */
   public void nextFrame() {
      // Rate 10 at speed 50 adds 5, one frame every second call; at speed 200 two frames a call.
      ticks += rate * speed / 100;
      while (ticks >= 10) {
         ticks -= 10;
         if (++frame > last) {
            frame = first;
            count++;
            if (animation != null) {
               String back = walk;
               // A one-shot ends when it wraps: the saved walk is loaded again.
               setAnimation(back);
               // load zeroes count; 1 marks the walk as having run through once.
               count = 1;
            }
         }
      }
   }

   public boolean isSequencing() {
      return sequence != null;
   }

   public void setFrame(int frame) {
      this.frame = frame;
   }

   /** The pitch to aim at a point shift steps off the middle of the view. */
   public int toPitch(int shift) {
      return Camera.DEFAULT_ROTATION[1] + shift;
   }

   private static int framesOf(String name) {
      for (int i = 0; i < names.length; i++) {
         if (names[i][0].equals(name)) {
            return Integer.parseInt(names[i][1]);
         }
      }
      // A name not in the table counts as one frame.
      return 1;
   }
}
