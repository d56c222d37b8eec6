import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The player: the view every actor is drawn from, the aim, the three weapons with their shots, the
 * poses and the health. Rotations use 1200 steps for half a turn: axis 0 turns the view (positive
 * looks left), axis 1 pitches it (negative looks up) and axis 2 counts a turn along the route.
 */
public class Camera {

   public static final int[] DEFAULT_ROTATION = { 0, 0, 0 };

   public static final int[] DEFAULT_POSITION = { 0, 0, 0 };

   public static final int[] DEFAULT_OFFSET = { 0, 0, 1000 };

   public static final int PITCH_UP_LIMIT = -300;

   /** The pose in which the player aims and the status panel draws the weapon hands. */
   public static int aimMode = 0;

   /** The view offsets; offsets[2] scales how fast a thrown charge climbs. */
   public static int[] offsets = { 0, 0, 1000 };

   /** Ground height, where falls and slides end. */
   public static int limit = 100;

   private static final int AIM_STEP = 300;

   private static final int AIM_LIMIT = 600;

   private static final int FIRE_DELAY = 6;

   private static final int HIT_FRAMES = 8;

   private static final int DUCK_FRAMES = 24;

   private static final int BULLET_SPEED = 300;

   private static final int CHARGE_SPEED = 150;

   private static Camera instance;

   /** The x the view is centred on, following the aim. */
   public int centerX;

   public int yOffset;

   /** Shakes the view while it eases back to 0. */
   public int zOffset;

   public int aimX;

   public int travel;

   public Player target;

   /** The held weapon: 0 the gun, 1 the blade, 2 the charges that fire(power) throws. */
   public int weaponType;

   public int mode;

   /** The damage one bullet does. */
   public int bulletEnergy = 35;

   public int health = 100;

   /** 0 aiming, 1 shield raised, 2 hit, -1 ducked behind cover. */
   public int pose;

   /** True while the shield or the cover keeps the player from being hit. */
   public boolean covered;

   public boolean raiseBlocked;

   /** The blast of a charge, drawn while effectFrames[0] is above 0. */
   public Actor3D effectModel;

   public int[] effectFrames = { 0 };

   private int[] rotation = new int[3];

   private int[] position = new int[3];

   private int[] positionGoal = new int[3];

   private int lookGoal;

   private int[] rounds = { -1, -1, -1 };

   private int[] maxRounds = new int[3];

   private Vector bullets = new Vector();

   private Light projectile;

   private int poseFrames;

   private int fireDelay;

   private Player lockedTarget;

   private int lockFrames;

   /** A new player holds the gun, loaded. */
   public Camera() {
      setLoadout(12, -1, -1);
      refill();
   }

   public static Camera getInstance() {
      return instance;
   }

   public static void setCameraInstance(Camera camera) {
      instance = camera;
   }

   /** Near and far limits, and the width of the view at distance 4096, wider while the camera is moved back. */
   public int getPerspective(int i) {
      // Axis 2 grows with the camera's depth: 2400 at position 0, 4800 at 4096.
      switch (i) {
         case 0:
            return 1;
         case 1:
            return 9000;
         default:
            return 2400 + position[2] * 2400 / 4096;
      }
   }

   /** The view direction, turned and pitched. */
   public int getLookAt(int axis) {
      // 1200 steps are half a turn, so 300 steps are 45 degrees; results are scaled so 4096 stands
      // for 1.
      double yaw = rotation[0] * Math.PI / 1200;
      double pitch = (rotation[1] + zOffset) * Math.PI / 1200;
      switch (axis) {
         case 0:
            return (int) (Math.sin(yaw) * Math.cos(pitch) * 4096);
         case 1:
            return (int) (Math.sin(pitch) * 4096);
         default:
            return (int) (-Math.cos(yaw) * Math.cos(pitch) * 4096);
      }
   }

   /** Square to the view direction, pointing to the ground. */
   public int getUp(int axis) {
      double yaw = rotation[0] * Math.PI / 1200;
      double pitch = (rotation[1] + zOffset) * Math.PI / 1200;
      switch (axis) {
         case 0:
            return (int) (-Math.sin(yaw) * Math.sin(pitch) * 4096);
         case 1:
            return (int) (Math.cos(pitch) * 4096);
         default:
            return (int) (Math.cos(yaw) * Math.sin(pitch) * 4096);
      }
   }

   public int getRotation(int axis) {
      return rotation[axis];
   }

   public void setRotation(int axis, int value) {
      rotation[axis] = value;
      if (axis == 0) {
         lookGoal = value;
      }
   }

   public void setPosition(int axis, int value) {
      position[axis] = value;
      positionGoal[axis] = value;
   }

   public void setOffset(int axis, int value) {
      offsets[axis] = value;
   }

   /** Moves the camera there over the next frames. */
   public void moveTo(int x, int y, int z) {
      positionGoal[0] = x;
      positionGoal[1] = y;
      positionGoal[2] = z;
   }

   public void shiftZ(int z) {
      zOffset = z;
   }

   public void lookLeft() {
      lookGoal = 300;
   }

   public void lookRight() {
      lookGoal = -300;
   }

   /** True while the view still turns toward where it looks or the camera still moves. */
   public boolean isBusy() {
      // Only the yaw and the depth are checked; x, y and pitch may still be moving.
      return rotation[0] != lookGoal || position[2] != positionGoal[2];
   }

   /**
    * One frame of a turn of GameScreen.getTurnTotal() steps, taking 30 frames. Phase 0 turns away
    * from where the turn started and phase 1 turns back to straight ahead; false means the phase
    * is done.
    */
   public boolean turn(int step, boolean right, int phase) {
      int total = GameScreen.getTurnTotal();
      // Phase 0 heads for total steps past -step to the side of the turn; phase 1 starts from the
      // view's own yaw and heads for 0.
      int goal = phase == 0 ? -step + (right ? -total : total) : 0;
      // At least one step a frame, so a turn under 30 steps still ends.
      rotation[2] = approach(phase == 0 ? rotation[2] : rotation[0], goal, Math.max(1, total / 30));
      rotation[0] = rotation[2];
      // The look goal follows, or update would ease the view back to its old goal.
      lookGoal = rotation[0];
      return rotation[2] != goal;
   }

   public int nextAimLeft() {
      return Math.max(aimX - AIM_STEP, -AIM_LIMIT);
   }

   public int nextAimRight() {
      return Math.min(aimX + AIM_STEP, AIM_LIMIT);
   }

   public int nextPitchUp() {
      return Math.max(rotation[1] - 100, PITCH_UP_LIMIT);
   }

   public int nextPitchDown() {
      return Math.min(rotation[1] + 100, 900);
   }

   public void pitchUpTo(int pitch) {
      rotation[1] = approach(rotation[1], pitch, 20);
   }

   public void pitchDownTo(int pitch) {
      rotation[1] = approach(rotation[1], pitch, 20);
   }

   /** Back to looking straight ahead with nothing in flight, at the start of a level. */
   public void resetView() {
      aimX = 0;
      centerX = 0;
      target = null;
      setPose(0, true);
      bullets.removeAllElements();
      projectile = null;
      effectFrames[0] = 0;
      for (int i = 0; i < 3; i++) {
         setPosition(i, DEFAULT_POSITION[i]);
      }
   }

   /** The rounds of each slot, -1 for a weapon not held; the first held slot is taken up. */
   public void setLoadout(int gun, int blade, int charges) {
      rounds[0] = gun;
      rounds[1] = blade;
      rounds[2] = charges;
      weaponType = -1;
      // Walking from slot 2 down to 0 leaves the lowest held slot taken up. maxRounds only grows,
      // so a smaller loadout keeps the earlier maximum for refill.
      for (int i = 2; i >= 0; i--) {
         if (rounds[i] > maxRounds[i]) {
            maxRounds[i] = rounds[i];
         }
         if (rounds[i] >= 0) {
            weaponType = i;
         }
      }
      mode = weaponType;
   }

   /** Fills the held weapon up to the most it has been given. */
   public void refill() {
      if (weaponType >= 0) {
         rounds[weaponType] = maxRounds[weaponType];
      }
   }

   public int getWeaponSlot(int slot) {
      return rounds[slot];
   }

   public int getAmmo() {
      return weaponType < 0 ? 0 : rounds[weaponType];
   }

   public int getMaxAmmo() {
      return weaponType < 0 ? 0 : maxRounds[weaponType];
   }

   /** The rounds left in the gun. */
   public int getRounds() {
      return rounds[0];
   }

   /** Range 0 is the nearest a blade strike reaches. */
   public int getRange(int i) {
      return 300;
   }

   /** Raises the shield while UP is held. */
   public void raise() {
      setPose(1, true);
      SoundManager.getInstance().play(7);
   }

   public void release() {
      if (pose == 1) {
         setPose(0, true);
      }
   }

   /** Ducks behind cover for a moment; the gun is loaded again when the player comes up. */
   public void crouch() {
      if (pose != -1) {
         setPose(-1, true);
         poseFrames = DUCK_FRAMES;
      }
   }

   /**
    * A held pose stays until the next one; any other lasts a few frames and is refused while the
    * shield or the cover is up.
    */
   public void setPose(int newPose, boolean hold) {
      // A timed pose such as a hit cannot cut into the shield or the duck.
      if (!hold && covered) {
         return;
      }
      pose = newPose;
      // poseFrames 0 means no countdown, so a held pose stays until changed.
      poseFrames = hold ? 0 : HIT_FRAMES;
      covered = newPose == 1 || newPose == -1;
      raiseBlocked = newPose == -1;
      if (newPose == 2) {
         SoundManager.getInstance().play(2);
      }
   }

   /** True when the health has run out. */
   public boolean setHealth(int h) {
      // Health is kept in 0 to 100.
      health = h < 0 ? 0 : h > 100 ? 100 : h;
      return health == 0;
   }

   /**
    * Outside the charge weapon FIRE does not charge: the gun shoots or the blade strikes at once,
    * as often as the weapon allows.
    */
   public void shoot() {
      // Only in the aiming pose, and FIRE_DELAY frames must pass between shots.
      if (pose != 0 || fireDelay > 0) {
         return;
      }
      fireDelay = FIRE_DELAY;
      if (mode == 1) {
         SoundManager.getInstance().play(9);
         GameScreen.getInstance().checkProximityHit();
      } else if (mode == 0 && rounds[0] > 0) {
         rounds[0]--;
         Light bullet = new Light(20, 0xffff60);
         if (target != null) {
            // A shot at a locked target hits it once it has flown as deep as the target stood.
            bullet.target = target;
            bullet.targetZ = target.depth;
            bullet.startInterpolation(-centerX, 60, 300, target.offsetX, target.height - 130, target.depth);
         } else {
            // With nothing locked the bullet flies straight ahead to the far end at 6600.
            bullet.prepareInterpolation(-centerX, 60, 300, -centerX, 60, 6600);
         }
         bullets.addElement(bullet);
         SoundManager.getInstance().play(1);
      }
   }

   /** Throws a charge; power is the depth where it lands. */
   public void fire(int power) {
      // One charge in the air at a time, and only while charges are left.
      if (pose != 0 || projectile != null || rounds[2] <= 0) {
         return;
      }
      rounds[2]--;
      projectile = new Light(40, 0x40c040);
      projectile.targetZ = power;
      projectile.startFall(-centerX, 150, 300, 60);
   }

   public Actor3D getProjectile() {
      return projectile;
   }

   public int getBulletCount() {
      return bullets.size();
   }

   public Light getBullet(int i) {
      return (Light) bullets.elementAt(i);
   }

   public void removeBullet(int i) {
      bullets.removeElementAt(i);
   }

   /** One frame: shots fly, poses run out, the view settles. */
   public void update() {
      centerX = aimX;
      if (fireDelay > 0) {
         fireDelay--;
      }
      // A timed pose ends when its count reaches 0; coming up from a duck refills the gun first.
      if (poseFrames > 0 && --poseFrames == 0) {
         if (pose == -1) {
            rounds[0] = maxRounds[0];
         }
         setPose(0, true);
      }
      // A bullet is dropped one frame after it reached the far end, so its last move is still tested.
      for (int i = bullets.size() - 1; i >= 0; i--) {
         Light bullet = getBullet(i);
         if (bullet.depth >= 6600) {
            bullets.removeElementAt(i);
         } else {
            bullet.setBackwardScroll();
            bullet.move(0, 0, BULLET_SPEED, false);
         }
      }
      if (projectile != null) {
         projectile.setBackwardScroll();
         projectile.move(0, 0, CHARGE_SPEED, false);
         // The charge bursts where it was aimed or at the far end, and the blast shows for 12
         // frames.
         if (projectile.depth >= projectile.targetZ || projectile.depth >= 6600) {
            Light blast = new Light(400, 0xff8020);
            blast.setPosition(projectile.offsetX, projectile.height, projectile.depth);
            effectModel = blast;
            effectFrames[0] = 12;
            projectile = null;
            SoundManager.getInstance().play(8);
            GameScreen.getInstance().checkEntitiesAt(blast.depth);
         }
      } else if (effectFrames[0] > 0) {
         effectFrames[0]--;
      }
      // a look to the side of 300 takes the ten frames GameScreen gives it
      if (!GameScreen.isTurning()) {
         rotation[0] = approach(rotation[0], lookGoal, 30);
      }
      for (int i = 0; i < 3; i++) {
         // The position eases 150 a frame, so a move of 1000 takes 7 frames.
         position[i] = approach(position[i], positionGoal[i], 150);
      }
      // A shake eases 2 steps a frame, so a shift of 20 fades over 10 frames.
      zOffset = approach(zOffset, 0, 2);
      // A new target restarts the closing frames at 3, counting down to 1.
      if (target != lockedTarget) {
         lockedTarget = target;
         lockFrames = 3;
      } else if (lockFrames > 1) {
         lockFrames--;
      }
   }

   /** The hands by pose; the aiming hands come with the status panel. */
   public void paint(Graphics g) {
      Hud.drawPose(g, pose);
   }

   public void paintHud(Graphics g) {
      Hud.drawWeaponHud(g);
   }

   /** The corner frames, or the frames closing in on a locked target. */
   public void paintSight(Graphics g) {
      Hud.drawSightFrames(g, target == null ? 0 : lockFrames);
   }

   public void paintBullet(Graphics g, int i) {
      getBullet(i).render(g);
   }

   /** The charge meter: three bands, each filled over three frames of holding FIRE. */
   public void paintCharge(Graphics g) {
      int charge = GameScreen.getInstance().chargeCount;
      int[] levels = new int[3];
      for (int band = 0; band < 3; band++) {
         int held = charge - 3 * band;
         // A charge of 4 fills band 0, a third of band 1 and none of band 2.
         levels[band] = held <= 0 ? 0 : Hud.progressUnit * Math.min(held, 3) / 3;
      }
      Hud.drawPowerMeter(g, levels[0], levels[1], levels[2]);
   }

   /**
    * Steps toward goal without passing it; step must be positive for the value to arrive.
    */
   private static int approach(int value, int goal, int step) {
      if (value < goal) {
         return Math.min(value + step, goal);
      }
      return Math.max(value - step, goal);
   }
}
