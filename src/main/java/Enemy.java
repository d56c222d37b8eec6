import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A character that fights the player: every enemy of a wave and the hero of the training lessons.
 * It walks its steps like any Player. On a step whose animation is "shoot" it fires once at the
 * player, or strikes if its behaviour is 4 and it stands close; behaviour 3 to 7 sets how hard it
 * hits, 7 being the boss.
 */
public class Enemy extends Player {

   /** The body box: width, height, and how far its middle is above the feet. */
   public static int[] BODY_BOX = { 160, 200, 100 };

   /** The head box, in the same form. */
   public static int[] HEAD_BOX = { 100, 80, 220 };

   /** The box of the last hit: 0 the body, 1 the head. */
   public int hitPart;

   // walk widths, heights and lengths per frame by enemy type
   private static final int[][] SIZES = { { 40, 30, 40 }, { 40, 30, 40 }, { 60, 40, 60 }, { 45, 30, 45 },
         { 40, 30, 40 }, { 60, 40, 60 }, { 45, 30, 45 }, { 30, 20, 30 } };

   private static final int SHOT_SPEED = 150;

   private static Vector shots = new Vector();

   private static Vector shotDamage = new Vector();

   private static int damage;

   private final int behaviour;

   private boolean hurt;

   private boolean fired;

   public Enemy(int kind, String modelPath, String texturePath, String[][][] paths, int behaviour, String key,
         int[] initialOffsets, int type) {
      super(kind, modelPath, texturePath, SIZES[type][0], SIZES[type][1], SIZES[type][2], paths, behaviour, key,
            initialOffsets, type);
      this.behaviour = behaviour;
      if (type == 0) {
         // A wave without enemies holds one type 0 placeholder, never started and out of aim.
         offsetX = 2000;
      }
   }

   /** One frame: takes a hit, walks, and fires on a shooting step. */
   public void update() {
      GameScreen game = GameScreen.getInstance();
      // hurt takes the hit once on entering ATTACK; it clears when the state leaves ATTACK or the
      // hit animation ends.
      if (state != ATTACK) {
         hurt = false;
      } else if (!hurt) {
         hurt = true;
         SoundManager.getInstance().play(3);
         if (this == game.hero) {
            // A hit on the lesson hero moves the lesson on one row; the hero takes no damage, and
            // shots still in flight at it are dropped.
            game.requestHeroMove();
            while (Camera.getInstance().getBulletCount() > 0) {
               Camera.getInstance().removeBullet(0);
            }
         } else {
            // A head hit counts double: a bulletEnergy of 35 takes 35 on the body, 70 on the head.
            addCounter(-Camera.getInstance().bulletEnergy * (hitPart + 1));
         }
         // A hit that leaves the enemy DEAD shows the death instead of the flinch.
         if (state == DEAD) {
            animator.setAnimation(Effect.names[22][0]);
         } else {
            animator.play(Effect.names[23][0]);
         }
      } else if (animator.animation == null) {
         // the hit has been shown: walk on
         hurt = false;
         setState(ANIM_WALK);
      }

      super.update(false);
      if (state == DEAD || !visible) {
         return;
      }
      // The shot goes off once the aim of the step's first shooting round is done.
      boolean shooting = Effect.names[10][0].equals(animator.currentAnimation) && animator.count > 0;
      if (shooting && !fired) {
         attack();
      }
      // Only the change into a shooting stretch fires, so one stretch gives one attack however
      // long it lasts.
      fired = shooting;
   }

   private void attack() {
      // Behaviour 3 hits for 5, 4 for 7, 7 for 13; the close strike of behaviour 4 doubles that,
      // within 900 of the player.
      int strength = 5 + 2 * (behaviour - 3);
      if (behaviour == 4 && depth <= Background.depths[0] + 100) {
         hitPlayer(2 * strength);
      } else {
         Light shot = new Light(25, 0xff4040);
         // shots scatter a little around the middle of the view
         shot.startInterpolation(offsetX, height - 150, depth, -Camera.getInstance().centerX + GameScreen.randomInt(161) - 80,
               40, 0);
         shots.addElement(shot);
         shotDamage.addElement(new Integer(strength));
      }
   }

   private static void hitPlayer(int strength) {
      // Damage counts only when the player is not covered.
      if (!Camera.getInstance().covered) {
         damage += strength;
      } else if (GameScreen.getInstance().tutorialMode != 0) {
         // A shot taken on the shield or in cover moves the lesson on.
         GameScreen.getInstance().requestHeroMove();
      }
   }

   public boolean isTargetable() {
      return visible && state != DEAD;
   }

   /** Leaves when the time is up, sliding out to the side it stands on. */
   public void flee() {
      animator.setAnimation(Effect.names[offsetX > 0 ? 34 : 35][0]);
   }

   /** Moves the shots one frame on and returns the damage of those that reached the player since the last call. */
   public static int collectDamage() {
      // Walking backwards lets removals go on without skipping a shot.
      for (int i = shots.size() - 1; i >= 0; i--) {
         Light shot = getShot(i);
         shot.setForwardScroll();
         shot.move(0, 0, SHOT_SPEED, false);
         // A shot that reaches depth 0 has reached the player.
         if (shot.depth <= 0) {
            hitPlayer(((Integer) shotDamage.elementAt(i)).intValue());
            removeShot(i);
         }
      }
      // The damage is handed out once and then cleared.
      int taken = damage;
      damage = 0;
      return taken;
   }

   public static int getShotCount() {
      return shots.size();
   }

   public static Light getShot(int i) {
      return (Light) shots.elementAt(i);
   }

   public static void removeShot(int i) {
      shots.removeElementAt(i);
      // shots and shotDamage are parallel lists and must always lose the same index together.
      shotDamage.removeElementAt(i);
   }

   public static void paintShot(Graphics g, int i) {
      getShot(i).render(g);
   }

   /** Drops every shot in flight and the damage not yet collected. */
   public static void stopAll() {
      shots.removeAllElements();
      shotDamage.removeAllElements();
      damage = 0;
   }
}
