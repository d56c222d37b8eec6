/*
 * Runs a wave-based 3D shooting game and its tutorial lessons on a MIDP canvas. startSession loads
 * the camera, background, entity list and kill tables on a background thread. restartLevel loads
 * the level's camera moves and calls createNextSession, which builds one wave's models on another
 * thread from the spawnTypes, spawnKeys and killsPerWave tables. The per-frame methods
 * (updateGame, updateSession, updateTimeOver, updateLesson) sort entities by depth, steer the aim,
 * fire, play scripted camera moves and test bullet hits, and killEntity counts kills to hand over
 * camera moves, start the next wave or advance the level. The static entity list, camera-move
 * table, camera and camera-motion flags are shared by the loader threads, the message Timer and
 * other classes through static accessors, and the paint methods draw the background in five depth
 * layers with entities, bullets and shots placed between them.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Capabilities {

	/**
	 * Created once by startSession or setupLesson and reused afterwards; startSession resets and
	 * reloads it for each new session instead of replacing it.
	 */
	private Background background;
	/**
	 * Shared list of Player objects (some of them Enemy) for the current wave. The loader thread
	 * appends to it, the update methods sort it by depth, and several methods lock on it. After
	 * reindexEntities each element's index field equals its position.
	 */
	private static Vector entities;
	/**
	 * Maps "group_kind_step_substep" keys to int arrays whose elements 1 to 3 hold the Y, Z and
	 * turn amounts. playCameraMove removes an entry once it has started it, and killEntity copies
	 * entries under keys whose kind is -1.
	 */
	private static Hashtable cameraMoves;
	private static Camera camera;
	/**
	 * Maps an entity name to an Integer. getKillCount returns -1 for a name that is not present
	 * and 100 while the table itself is null.
	 */
	private Hashtable killCounts;
	/**
	 * Set from System.currentTimeMillis at the start of updateSession, updateTimeOver and
	 * updateLesson.
	 */
	private static long lastFrameTime;

	/**
	 * Indexed by the modelIndex chosen in createNextSession. Index 5 is used for type 9 entities,
	 * and index 6 is used for type 10 entities and for the splash model in setState(7).
	 */
	private static final String[] modelPaths = {
		"/characterA.mbac",
		"/characterB.mbac",
		"/characterC.mbac",
		"/character_Boss.mbac",
		"/spider01.mbac",
		"/civilian01.mbac",
		"/princess01.mbac" };

	/**
	 * One row per model path. The first three rows hold two textures, and the toggles entry picked
	 * for a spawn chooses between them.
	 */
	private static final String[][] texturePaths = {
		{"/characterA1_64x64.bmp", "/characterA2_64x64.bmp"},
		{"/characterB1_64x64.bmp", "/characterB2_64x64.bmp"},
		{"/characterC1_64x64.bmp", "/characterC2_64x64.bmp"},
		{"/character_Boss_64x64.bmp"},
		{"/spider.bmp"},
		{"/civilian01.bmp"},
		{"/princess01.bmp"},
	};

	/**
	 * One entry per toggleIndex. createNextSession flips entries 0 to 5 before each spawn, so two
	 * spawns of one type in a row get different textures: entry 0 starts at 1, the first type 1
	 * spawn flips it to 0 and the second back to 1. Entry 6 is never flipped, so type 7 always
	 * reads texture 0, the only one in its row.
	 */
	private final int[] toggles = { 1, 1, 1, 1, 1, 1, 0 };

	/**
	 * spawnTypes[level][wave] lists the type of each entity that wave creates. Each row must have
	 * the same length as the matching spawnKeys row, and each level must have as many waves as its
	 * killsPerWave row. updateSession marks a wave ready once the entity list is as long as its
	 * row.
	 */
	public static final int[][][] spawnTypes = {
		{ // level 0
			{1},
			{0},
			{1, 1},
			{0},
			{1, 1},
			{0},
			{1, 1} },
		{ // level 1
			{2},
			{0},
			{2, 2},
			{0},
			{2, 2},
			{0},
			{2, 2},
			{0},
			{2, 2} },
		{ // level 2
			{3},
			{0},
			{3, 3},
			{0},
			{3, 3},
			{0},
			{3, 3} },
		{ // level 3
			{4, 4},
			{0},
			{4, 4},
			{0},
			{4, 4},
			{0},
			{4, 4},
			{7, 10} },
		{ // level 4
			{5, 9},
			{0},
			{5, 1},
			{0},
			{5, 5},
			{0},
			{5},
			{0},
			{5, 9},
			{5, 5} },
		{ // level 5
			{6, 6},
			{0},
			{6, 2},
			{6, 6},
			{0},
			{6, 6},
			{6, 9},
			{6, 6} },
		{ // level 6
			{10, 7},
			{0},
			{5, 7},
			{0},
			{5, 10},
			{7},
			{4, 7},
			{0},
			{10, 7} }
	};

	/**
	 * Parallel to spawnTypes. Each key is appended to the localized name, and the result becomes
	 * the entity's name and its killCounts key, so a key such as "7" that repeats within a level
	 * shares one kill count.
	 */
	public static final String[][][] spawnKeys = {
		{ // level 0
			{"1A"},
			{"0"},
			{"1B", "1C"},
			{"0"},
			{"1D", "1E"},
			{"0"},
			{"1F", "1G"} },
		{ // level 1
			{"2A"},
			{"0"},
			{"2C", "2D"},
			{"0"},
			{"2E", "2F"},
			{"0"},
			{"2G", "2H"},
			{"0"},
			{"2J", "2K"} },
		{ // level 2
			{"3A"},
			{"0"},
			{"3B", "3C"},
			{"0"},
			{"3D", "3E"},
			{"0"},
			{"3F", "3G"} },
		{ // level 3
			{"4A", "4B"},
			{"0"},
			{"4C", "4D"},
			{"0"},
			{"4E", "4F"},
			{"0"},
			{"4G", "4H"},
			{"7", "10"} },
		{ // level 4
			{"5A", "9"},
			{"0"},
			{"5B", "1K"},
			{"0"},
			{"5C", "5D"},
			{"0"},
			{"5F"},
			{"0"},
			{"5G", "9"},
			{"5H", "5J"} },
		{ // level 5
			{"6A", "6B"},
			{"0"},
			{"6C", "2L"},
			{"6D", "6E"},
			{"0"},
			{"6G", "6H"},
			{"6J", "9"},
			{"6K", "6L"} },
		{ // level 6
			{"10", "7"},
			{"0"},
			{"5K", "7"},
			{"0"},
			{"5J", "10"},
			{"7"},
			{"4N", "7"},
			{"0"},
			{"10", "7"} }
	};

	// killsPerWave[level][wave] = number of kills that finishes that wave.
	public static int[][] killsPerWave = {
		// level 0
		{1, 0, 2, 0, 2, 0, 2},
		// level 1
		{1, 0, 2, 0, 2, 0, 2, 0, 2},
		// level 2
		{1, 0, 2, 0, 2, 0, 2},
		// level 3
		{2, 0, 2, 0, 2, 0, 2, 1},
		// level 4
		{1, 0, 2, 0, 2, 0, 1, 0, 1, 2},
		// level 5
		{2, 0, 2, 2, 0, 2, 1, 2},
		// level 6
		{1, 0, 1, 0, 1, 1, 1, 0, 1}
	};

	/**
	 * Per level, the sum of that level's killsPerWave row: level 0 gives 1+0+2+0+2+0+2 = 7.
	 * killEntity decrements it, and reaching 0 makes the level advance.
	 */
	public int[] killsNeeded;
	/**
	 * Kills still needed in the current wave, loaded from killsPerWave by createNextSession and
	 * decremented in killEntity.
	 */
	public int remainingKills;
	/**
	 * Filled by countEnemies. Slot 0 counts most types, slot 1 type 9, slot 2 type 10 and slot 3
	 * type 8.
	 */
	public int[] groupCounts = new int[4];
	/**
	 * Sub-phase within a state. updateGame steps it through 0, 1, 2 and 3 using the counter, and
	 * paintWorld draws a different view for each value.
	 */
	public int stage;
	/**
	 * Wave index into the spawn tables. updateSession increments it once a wave's models are all
	 * loaded, and resetGameModel sets it back to 0.
	 */
	public int creationIndex;
	/**
	 * Counts every entity created in the level and is passed to Wave.loadPaths, so each new entity
	 * loads the next path set rather than one chosen by its wave.
	 */
	public int createdCount;
	/**
	 * Frame rate used for time: restartLevel sets timeLeft to 60 * 30 = 1800 frames.
	 */
	public int framesPerSecond;
	public int timeLeft;

	/**
	 * Copied from an entity by setFocus and drawn by the HUD text bar. focusName is null when
	 * nothing is focused.
	 */
	public String focusName;
	public int focusCounter;
	public int focusLabelFrame;
	public int focusColor;

	/**
	 * The text is null once the TimerTask has cleared it. The paint methods draw the notice for
	 * messageId only while the text is non-null.
	 */
	private String message;
	private int messageId;
	private Timer messageTimer = new Timer();
	private TimerTask messageTask;
	/**
	 * Z-shift state: the shift ends once |shiftSum| exceeds |shiftTotal|, and shiftStep is added
	 * to shiftSum and to camera.travel on each frame.
	 */
	private static boolean cameraShifting = false;
	private static int shiftTotal;
	private static int shiftSum;
	private static int shiftStep;
	/**
	 * Set by moveCameraY. updateCameraY uses only the sign of moveYTotal and clears the flag 3000
	 * ms after moveYStartTime, once the target pitch is reached.
	 */
	private static boolean cameraMovingY = false;
	private static int moveYTotal = 0;
	private static long moveYStartTime;
	/**
	 * Turn state. turnPhase goes from 0 to 1 half-way through a turn, and turnCount holds how many
	 * turns are still to run in the same direction.
	 */
	private static boolean turning = false;
	private static int turnStep;
	private static boolean turnRight;
	private static int turnTotal;
	private static int turnPhase;
	private static int turnCount;
	/**
	 * The single entity used in lessons. Its getCursorRow value selects the tutorial text and the
	 * key handling.
	 */
	public Enemy hero;
	private Vector newGroup;

	/**
	 * Camera used only in lessons. setupLesson replaces it on each call, and cleanup drops it.
	 */
	public Camera lessonCamera;
	/**
	 * Three eight-key sequences that share their first seven keys. keyPressed tracks each one with
	 * its own index.
	 */
	private char[] cheatCodeA;
	private char[] cheatCodeB;
	private char[] cheatCodeC;
	private int cheatIndexA;
	private int cheatIndexB;
	private int cheatIndexC;
	public static Random random = new Random(System.currentTimeMillis());
	/**
	 * Built only when the state becomes 7 and dropped on any other state. paintRescue draws it and
	 * needs it to be non-null.
	 */
	private Actor3D splashModel;
	private Effect splashEffect;
	/**
	 * False while the loader thread is still creating the wave's models. Aiming, firing, moving
	 * and painting entities wait for it to be true.
	 */
	public boolean sessionReady;
	/**
	 * Longest loaded path length minus one among the current wave's paths; createNextSession sets
	 * it back to 0.
	 */
	public int maxFrames;
	/**
	 * Fire presses waiting to be handled. A non-charge shot clears it after one shot, so several
	 * presses within one frame fire once.
	 */
	private int attackCount;
	/**
	 * Set when the raise action starts and cleared only by keyReleased, so holding the key raises
	 * once.
	 */
	private boolean shieldHeld;
	/**
	 * Frames that fire has been held in camera mode 2. Its value on release picks the shot power.
	 */
	public int chargeCount;
	/**
	 * Aim interpolation steps still to run. While it is non-zero, steerCamera will not choose a
	 * new target from scratch.
	 */
	private int aimCount;
	/**
	 * The [aimX, pitch] goal set when an aim movement starts.
	 */
	private int[] aimTargets;
	/**
	 * After a target is chosen, the search is skipped for this many calls, and each skipped call
	 * decrements it.
	 */
	private int aimDelay;
	private boolean heroMovePending;
	/**
	 * Vertical offsets that paintRescue cycles through using tick.
	 */
	public int[] shakeOffsets;

	private static GameScreen instance;

	public static final boolean isShifting() {
		return cameraShifting;
	}

	public static final int getShiftSum() {
		return shiftSum;
	}

	public static final int getShiftStep() {
		return shiftStep;
	}

	public static final int getTurnTotal() {
		return turnTotal;
	}

	public static final boolean isMovingCameraY() {
		return cameraMovingY;
	}

	public static final boolean isTurning() {
		return turning;
	}

	public static final boolean canSkip() {
		return false;
	}

	/**
	 * Each new screen replaces the static instance, so the static methods always act on the screen
	 * built last.
	 */
	public GameScreen(MainMIDlet midlet, SoundManager soundManager) {
		super(midlet, soundManager);
		cheatCodeA = new char[]{'*', '#', '*', '#', '3', '5', '7', '1'};
		cheatCodeB = new char[]{'*', '#', '*', '#', '3', '5', '7', '2'};
		cheatCodeC = new char[]{'*', '#', '*', '#', '3', '5', '7', '3'};
		cheatIndexA = 0;
		cheatIndexB = 0;
		cheatIndexC = 0;

		message = null;
		messageId = -1;

		framesPerSecond = 30;
		sessionReady = false;

		attackCount = 0;
		shieldHeld = false;
		chargeCount = 0;

		aimTargets = new int[2];
		shakeOffsets = new int[]{0, 100, 200, 100};

		// Singleton instance
		GameScreen.instance = this;
	}

	/**
	 * Mode 0 starts at stage 0 with a new camera. Other modes start at stage 3 and keep an
	 * existing camera. All loading runs on a separate thread, and the loading state ends whether
	 * loading succeeds or fails.
	 */
	public final void startSession(final int mode) throws Exception {
		try {
			// The loading state begins before the worker starts, so it covers the whole of the
			// thread's work. endLoading runs on both the success path and the failure path.
			this.beginLoading();
			super.startSession(mode);
			(new Thread() {
				public final void run() {
					try {
						if (mode == 0) {
							setStage(GameScreen.this, 0);
						} else {
							setStage(GameScreen.this, 3);
						}

						// A camera is built only when none exists or mode is 0, so other modes
						// keep the existing camera object. It is then registered through
						// Camera.setCameraInstance.
						if (getCameraRef() == null || mode == 0) {
							System.out.println("create player");
							setCamera(new Camera());
							Camera.setCameraInstance(GameScreen.getCameraRef());
						}

						if (getBackground(GameScreen.this) == null) {
							System.out.println("create background");
							setBackground(GameScreen.this, new Background());
						} else {
							getBackground(GameScreen.this).reset(mode);
							getBackground(GameScreen.this).load();
						}

						if (getEntities() == null) {
							System.out.println("create walkingModelList");
							setEntities(new Vector());
						} else {
							getEntities().removeAllElements();
						}

						// resetGameModel clears both the entity list and the move table, so both
						// must be non-null before it runs. That is why they are created first.
						setCameraMoves(new Hashtable());
						setKillCounts(GameScreen.this, new Hashtable());
						System.out.println("resetGameModel");
						GameScreen.this.resetGameModel();
						System.out.println("calc total num of objects to kill");
						// Sums each level's row. Level 3 gives 2+0+2+0+2+0+2+1 = 9.
						GameScreen.this.killsNeeded = new int[GameScreen.killsPerWave.length];

						for (int levelIndex = 0; levelIndex < GameScreen.killsPerWave.length; ++levelIndex) {
							GameScreen.this.killsNeeded[levelIndex] = 0;

							for (int wave = 0; wave < GameScreen.killsPerWave[levelIndex].length; ++wave) {
								GameScreen.this.killsNeeded[levelIndex] += GameScreen.killsPerWave[levelIndex][wave];
							}
						}

						System.out.println("calc calcNumberOfEnemyForComingLevel");
						// Counts the types for the current level. Any exception in these steps is
						// printed and still ends loading.
						GameScreen.this.countEnemies();
						GameScreen.this.endLoading();
					} catch (Exception e) {
						e.printStackTrace();
						GameScreen.this.endLoading();
					}

				}
			}).start();
		} catch (Exception e) {
			this.endLoading();
			throw e;
		}
	}

	public final void startLesson(final int mode) throws Exception {
		try {
			this.beginLoading();
			(new Thread() {
				public final void run() {
					GameScreen.this.setupLesson(mode);
					GameScreen.this.endLoading();
				}
			}).start();
		} catch (Exception e) {
			this.endLoading();
			throw e;
		}
	}

	public final void setupLesson(int mode) {
		// Every lesson gets a new camera, which becomes the camera instance and is used in place
		// of the game camera.
		this.lessonCamera = new Camera();
		Camera.setCameraInstance(this.lessonCamera);

		// Modes 0 to 3 set a loadout in which -1 appears to leave a slot as it is, then refill.
		// Any other mode keeps the new camera's defaults.
		switch (mode) {
			case 0:
				this.lessonCamera.setLoadout(12, -1, -1);
				this.lessonCamera.refill();
				break;
			case 1:
				this.lessonCamera.setLoadout(-1, 6, -1);
				this.lessonCamera.refill();
				break;
			case 2:
				this.lessonCamera.setLoadout(-1, -1, 0);
				this.lessonCamera.refill();
				break;
			case 3:
				this.lessonCamera.setLoadout(12, -1, -1);
				this.lessonCamera.refill();
				break;
			default:
				break;
		}

		if (this.background == null) {
			this.background = new Background();
		}

		// The hero is a type 1 Enemy with model 0 and texture 0 that loads paths for set -1. The
		// move request makes the first updateLesson call Wave.moveHero.
		String[][][] paths = Wave.loadPaths(-1, 1, null);
		this.hero = new Enemy(0, modelPaths[0], texturePaths[0][0], paths, 3, "X", null, 1);
		this.hero.index = 0;
		this.newGroup = new Vector();
		this.newGroup.addElement(this.hero);
		this.requestHeroMove();
	}

	public static final int randomInt(int bound) {
		// Takes the absolute value of nextInt modulo bound. For example, nextInt -17 with bound 5
		// gives 17 % 5 = 2. A bound of 0 throws ArithmeticException.
		return Math.abs(random.nextInt()) % bound;
	}

	public static final GameScreen getInstance() {
		return instance;
	}

	public static final Camera getCamera() {
		return camera;
	}

	public final boolean resetCameraView() {
		// Clears the turn, shift and Y-move flags first, so the per-frame code stops applying
		// motion before the view is reset.
		this.resetFlags();
		if (camera != null) {
			camera.setRotation(0, Camera.DEFAULT_ROTATION[0]);
			camera.setRotation(1, Camera.DEFAULT_ROTATION[1]);
			camera.setRotation(2, Camera.DEFAULT_ROTATION[2]);
			camera.aimX = 0;
			camera.travel = 0;
			// Reports whether the pitch and aimX now sit at their defaults. With no camera the
			// result is true, and updateGame waits until this returns true.
			return camera.getRotation(1) == Camera.DEFAULT_ROTATION[1] && camera.aimX == 0;
		} else {
			return true;
		}
	}

	public final void resetFlags() {
		turning = false;
		turnTotal = 0;
		cameraShifting = false;
		cameraMovingY = false;
	}

	public final void setFocus(Player entity) {
		if (entity == null) {
			this.focusName = null;
		} else {
			this.focusName = entity.counterKey;
			this.focusCounter = entity.getCounter();
			this.focusLabelFrame = entity.labelFrame;
			this.focusColor = entity.colorValue;
		}
	}

	public static final void removeAllEntities() {
		synchronized (entities) {
			System.out.println("removeAllNogylops");

			// Removes elements while holding the list's lock, then reindexes, which leaves nothing
			// to renumber.
			while (entities.size() > 0) {
				entities.removeElementAt(0);
			}

			reindexEntities();
		}
	}

	public static final void notifyAllEntities() {
		synchronized (entities) {
			System.out.println("delegateAllNogylops");

			for (int i = 0; i < entities.size(); ++i) {
				Player entity;
				// Enemies stay in the list, marked DEAD and told to flee. Other entities are
				// removed, and i is stepped back so the element that shifts into slot i is still
				// visited. For example, with [enemy, servant, enemy], the servant at 1 is removed
				// and slot 1 is then checked again, now holding the second enemy.
				if ((entity = (Player) entities.elementAt(i)) instanceof Enemy) {
					entity.setState(Player.DEAD);
					((Enemy) entity).flee();
				} else {
					entities.removeElementAt(i);
					reindexEntities();
					--i;
				}
			}

		}
	}

	public final void checkNextGroup() {
		// Runs only when one kill is left in the wave and the level does not have exactly one kill
		// left. If no move for the current group remains, it plays the next group's step 0 move.
		// currentGroup() + 1 is added as numbers before the concatenation, so group 2 gives
		// "3_-1_0_-1".
		if (this.killsNeeded[this.level] != 1 && this.remainingKills == 1) {
			Enumeration keys = cameraMoves.keys();
			while (keys.hasMoreElements()) {
				String key;
				if ((key = (String) keys.nextElement()).startsWith(this.currentGroup() + "_")) {
					return;
				}
			}

			this.playCameraMove(this.currentGroup() + 1 + "_-1_0_-1");
		}

	}

	// Removes a defeated entity, then hands its camera moves over or starts the next wave.
	public static final void killEntity(int position) {
		// A negative level means no level is active, so nothing is counted.
		if (instance.level < 0) {
			return;
		}

		synchronized (entities) {
			Player victim;
			// Only Enemy victims lower both kill counters. A variant 7 enemy switches to state 7
			// at once and stays in the list, and a non-Enemy variant 10 switches to state 6
			// without changing any counter.
			if ((victim = (Player) entities.elementAt(position)) instanceof Enemy) {
				--instance.killsNeeded[instance.level];
				--instance.remainingKills;
				if (victim.variant == 7) {
					instance.setState(7);
					return;
				}
			} else if (victim.variant == 10) {
				instance.setState(6);
				return;
			}

			// The level's last needed kill removes the victim and advances the level. No camera
			// moves are handed over in that case.
			if (instance.killsNeeded[instance.level] == 0) {
				instance.killCounts.remove(victim.counterKey);
				entities.removeElementAt(position);
				reindexEntities();
				instance.advanceLevel();
			} else {
				System.out.println("objects to kill: " + instance.killsNeeded[instance.level]);
				System.out.println("remaining totalGroupObjectNeedToKill = "
						+ instance.remainingKills);
				boolean noMoves = true;
				String firstKey = null;

				Enumeration keys;
				String key;
				// Each move keyed to the victim's kind in the current group is copied under kind
				// -1, keeping its step, so the group-wide lookups in updateSession and here can
				// find it. For group 2, kind 1 and key "2_1_3_0", start is len("2_1") + 1 = 4,
				// step is "3" and the new key is "2_-1_3_-1". The original entry stays in the
				// table.
				int kind = victim.kind;

				keys = GameScreen.cameraMoves.keys();
				while (keys.hasMoreElements()) {
					if ((key = (String) keys.nextElement()).startsWith(instance.currentGroup() + "_" + kind)) {
						int[] move = (int[]) GameScreen.cameraMoves.get(key);

						int start = (instance.currentGroup() + "_" + kind).length() + 1;
						String step = key.substring(start, key.indexOf("_", start));
						key = instance.currentGroup() + "_" + "-1" + "_" + step + "_"
								+ "-1";
						System.out.println("==================");
						System.out.println("newkey: " + key);
						GameScreen.cameraMoves.put(key, move);
						if (firstKey == null) {
							firstKey = key;
						}

						noMoves = false;
					}
				}

				// Once the wave has no kills left, existing group-wide keys are rewritten with
				// substep -1 ("2_-1_4_-1" maps to itself). This records that a move is pending and
				// which key to play first.
				if (instance.remainingKills == 0) {
					keys = GameScreen.cameraMoves.keys();

					while (keys.hasMoreElements()) {
						if ((key = (String) keys.nextElement()).startsWith(instance.currentGroup() + "_" + -1)) {
							int[] move = (int[]) GameScreen.cameraMoves.get(key);

							int start = (instance.currentGroup() + "_" + -1).length() + 1;
							String step = key.substring(start, key.indexOf("_", start));
							key = instance.currentGroup() + "_" + "-1" + "_" + step + "_"
									+ "-1";
							System.out.println("==================");
							System.out.println("newkey: " + key);
							GameScreen.cameraMoves.put(key, move);
							if (firstKey == null) {
								firstKey = key;
							}

							noMoves = false;
						}
					}
				}

				// The victim is removed only after the keys are handed over, and the list is
				// renumbered so later positions stay valid.
				entities.removeElementAt(position);
				instance.killCounts.remove(victim.counterKey);
				reindexEntities();
				// With no moves pending the next wave starts at once. Otherwise the first move
				// found is played, and updateSession starts the wave after the moves finish.
				if (instance.remainingKills == 0 && noMoves) {
					instance.createNextSession();
				} else if (instance.remainingKills <= 0 && firstKey != null) {
					instance.playCameraMove(firstKey);
				}
			}

			instance.setFocus(null);
		}

		System.gc();
	}


	public final boolean advanceLevelCheck() {
		int currentLevel = this.level;
		int group = this.currentGroup();
		System.out.println("Current Group> " + group);
		System.out.println("totalGroupObjectNeedToKill=" + this.remainingKills);
		// These three waves are the ones whose spawnTypes rows contain type 7 (level 6 groups 0
		// and 5, level 3 group 7). The check counts one kill for them and empties the list,
		// renumbering after each removal.
		if (currentLevel == 6 && group == 0 || currentLevel == 6 && group == 5 || currentLevel == 3 && group == 7) {
			--this.remainingKills;
			--this.killsNeeded[currentLevel];

			while (entities.size() > 0) {
				entities.removeElementAt(0);
				reindexEntities();
			}
		}

		// Returns false when the level is done or the wave is done. Otherwise it reloads the
		// wave's camera moves for creationIndex - 1 and returns true, meaning the wave keeps
		// running.
		if (this.killsNeeded[currentLevel] == 0) {
			System.out.println("Load next level");
			this.advanceLevel();
			return false;
		} else if (this.remainingKills == 0) {
			System.out.println("Load next group");
			removeAllEntities();
			return false;
		} else {
			System.out.println("//Reset Camera Moves");
			Wave.resetCameraMoves(cameraMoves, this.level, this.creationIndex - 1);
			System.out.println("Loop until all is killed");
			return true;
		}
	}

	private void advanceLevel() {
		// Level 6 is the last row of the tables, so it goes to state 7. Any other level cleans up,
		// enters state 3 with stage 3 and counter 0, and plays sound 6; updateGame then counts the
		// stage 3 frames.
		if (instance.level == 6) {
			instance.setState(7);
		} else {
			instance.cleanupLevel();
			instance.setState(3);
			instance.stage = 3;
			this.counter = 0;
			SoundManager.getInstance().play(6);
		}

	}

	public final void setState(int newState) {
		// The splash model and its effect are built before super.setState, so they exist by the
		// time state 7 is painted. Any other state drops the model after the switch.
		if (newState == 7) {
			this.splashModel = Actor3D.create(modelPaths[6], texturePaths[6][0]);
			this.splashEffect = new Effect(this.splashModel);
			this.splashEffect.load(Effect.names[21][0], 5, 5, 10);
			this.splashModel.move(0, 0, 0, false);
		}
		super.setState(newState);
		if (newState != 7) {
			this.splashModel = null;
		}

	}

	public final void cleanup() {
		super.cleanup();
		this.lessonCamera = null;
		this.hero = null;
		System.gc();
	}


	public final void countEnemies() {
		int i;
		for (i = 0; i < this.groupCounts.length; ++i) {
			this.groupCounts[i] = 0;
		}

		// Each entry of the level's rows goes into one slot. Level 4 has 15 entries, two of them
		// type 9, so slot 1 gets 2 and slot 0 gets 13.
		for (i = 0; i < spawnTypes[this.level].length; ++i) {
			for (int j = 0; j < spawnTypes[this.level][i].length; ++j) {
				switch (spawnTypes[this.level][i][j]) {
					case 8:
						++this.groupCounts[3];
						break;
					case 9:  // civilian
						++this.groupCounts[1];
						break;
					case 10: // princess
						++this.groupCounts[2];
						break;
					default:
						++this.groupCounts[0];
						break;
				}
			}
		}
	}

	// Prepares the next wave and creates its models on a background thread.
	public final void createNextSession() {
		// The wave is marked not ready and the focus and maxFrames are cleared before loading
		// starts, so painting and aiming skip the list while it fills.
		this.sessionReady = false;
		this.focusName = null;
		this.maxFrames = 0;

		System.out.println("createModelOfNextSession()");
		System.out.println("creationSetIndex = " + this.creationIndex);
		this.remainingKills = killsPerWave[this.level][this.creationIndex];

		// The first wave sets bulletEnergy to 35. Each later wave that needs kills lowers it one
		// step along 35, 28, 20, 18, 15 (a second wave after 35 gives 28). Waves needing no kills
		// and values outside that chain leave it unchanged.
		if (this.creationIndex == 0) {
			camera.bulletEnergy = 35;
		} else {
			if (this.remainingKills > 0) {
				switch (camera.bulletEnergy) {
					case 18:
						camera.bulletEnergy = 15;
						break;
					case 20:
						camera.bulletEnergy = 18;
						break;
					case 28:
						camera.bulletEnergy = 20;
						break;
					case 35:
						camera.bulletEnergy = 28;
						break;
					default:
						break;
				}
			}
		}

		System.out.println("bullet energy: " + camera.bulletEnergy);

		(new Thread() {
			public final void run() {
				System.gc();
				// Reads level and creationIndex when the thread runs. updateSession advances
				// creationIndex only after the list reaches this row's length, so both still point
				// at this wave while it loads.
				int[] types = spawnTypes[GameScreen.this.level][GameScreen.this.creationIndex];
				String[] keys = spawnKeys[GameScreen.this.level][GameScreen.this.creationIndex];

				for (int slot = 0; slot < types.length; ++slot) {
					switch (types[slot]) {
						// Type 8 creates nothing here.
						case 8:
							break;
						case 9: // civilians
							try {
								int type = types[slot];
								// The createdCount field rises by one for each entity created.
								// Each creation therefore loads the next path set, not the wave
								// index.
								String[][][] paths = Wave.loadPaths(GameScreen.this.createdCount, type, null);
								System.out.println("create servant " + GameScreen.this.createdCount);
								Player servant = null;
								String name = Strings.get(GameScreen.this.midlet.language,
										Strings.SERVANT_NAME) + keys[slot];
								boolean failed = false;

								// The constructor is retried until it no longer throws
								// RuntimeException, so this loop returns only once a servant has
								// been built.
								do {
									failed = false;
									try {
										servant = new Player(
												slot,
												GameScreen.getModelPaths()[5],
												GameScreen.getTexturePaths()[5][0],
												75,
												50,
												75,
												paths,
												2,
												name,
												null,
												9);
									} catch (RuntimeException e) {
										failed = true;
									}
								} while (failed);

								// Each servant's name gets a kill count of 100, replacing any
								// earlier count under the same name.
								GameScreen.getKillCountsOf(GameScreen.this)
										.put(name, new Integer(100));

								// Keeps the longest path length minus one. Lengths 5 then 4 set
								// maxFrames to 4, and the second path fails 4 > 4, so it stays at
								// 4.
								for (int i = 0; i < paths.length; ++i) {
									if (paths[i] != null && paths[i].length > GameScreen.this.maxFrames) {
										GameScreen.this.maxFrames = paths[i].length - 1;
									}
								}

								System.out.println("create servant success id="
										+ servant.kind);
								GameScreen.getEntities().addElement(servant);
								System.out.println("add servant success");
								// The index matches the new element's position until the next
								// reindex. createdCount rises only after the add, so an exception
								// skips both the add and the rise.
								servant.index = GameScreen.getEntities().size() - 1;
								GameScreen.this.createdCount++;
							} catch (Exception e) {
							}
							break;

						case 10: // princess
							try {
								int type = types[slot];
								String[][][] paths = Wave.loadPaths(GameScreen.this.createdCount, type, null);
								System.out.println("create princess " + GameScreen.this.createdCount);
								Player princess = null;
								boolean failed = false;

								do {
									failed = false;
									try {
										princess = new Player(
												slot,
												GameScreen.getModelPaths()[6],
												GameScreen.getTexturePaths()[6][0],
												75,
												50,
												75,
												paths,
												3,
												Strings.get(GameScreen.this.midlet.language,
														Strings.PRINCESS_NAME),
												null,
												10);
									} catch (RuntimeException e) {
										failed = true;
									}
								} while (failed);

								GameScreen.getKillCountsOf(GameScreen.this)
										.put(Strings.get(
														GameScreen.this.midlet.language, Strings.PRINCESS_NAME),
												new Integer(100));

								for (int i = 0; i < paths.length; ++i) {
									if (paths[i] != null && paths[i].length > GameScreen.this.maxFrames) {
										GameScreen.this.maxFrames = paths[i].length - 1;
									}
								}

								System.out.println("create princess success id="
										+ princess.kind);
								GameScreen.getEntities().addElement(princess);
								System.out.println("add princess success");
								princess.index = GameScreen.getEntities().size() - 1;
								GameScreen.this.createdCount++;
							} catch (Exception e) {
							}
							break;

						default: // enemies
							try {
								int type = types[slot];
								String[][][] paths = Wave.loadPaths(GameScreen.this.createdCount, type, null);
								System.out.println("create nogylop " + GameScreen.this.createdCount);
								Enemy enemy = null;
								String name;
								// A type 7 name gets a count of 100 only the first time. Level 6
								// uses the key "7" in several waves, so a count left from an
								// earlier wave carries over.
								if (type == 7) {
									name = Strings.get(GameScreen.this.midlet.language,
											Strings.ENEMY_NAME) + keys[slot];
									if (!GameScreen.getKillCountsOf(GameScreen.this).containsKey(name)) {
										GameScreen.getInstance().setKillCount(name,
												100);
									}
								} else {
									name = Strings.get(GameScreen.this.midlet.language,
											Strings.ENEMY_NAME) + keys[slot];
								}

								int modelIndex = 0;
								int toggleIndex = 0;
								System.out.println("type " + type);
								// Types 1 and 4 share model 0, types 2 and 5 share model 1, types
								// 3 and 6 share model 2, and type 7 uses model 3. Each type has
								// its own toggle slot, and a type with no case, such as 0, keeps
								// model 0 and slot 0.
								switch (type) {
									case 1:
										modelIndex = 0;
										toggleIndex = 0;
										break;
									case 2:
										modelIndex = 1;
										toggleIndex = 1;
										break;
									case 3:
										modelIndex = 2;
										toggleIndex = 2;
										break;
									case 4:
										modelIndex = 0;
										toggleIndex = 3;
										break;
									case 5:
										modelIndex = 1;
										toggleIndex = 4;
										break;
									case 6:
										modelIndex = 2;
										toggleIndex = 5;
										break;
									case 7:
										modelIndex = 3;
										toggleIndex = 6;
										break;
									default:
										break;
								}

								// alternate between the two textures of a model
								if (toggleIndex < 6) {
									GameScreen.getToggleArray(GameScreen.this)[toggleIndex] =
											GameScreen.getToggleArray(GameScreen.this)[toggleIndex] == 0 ? 1 : 0;
								}

								int behaviour = 3;
								// Behaviour follows type: 1 and 4 give 3, 2 and 5 give 4, and 7
								// gives 7. Types 3 and 6 take 5 or 6 from the toggle just flipped,
								// so their spawns alternate between the two; any other type keeps
								// 3.
								switch (type) {
									case 1:
										behaviour = 3;
										break;
									case 2:
										behaviour = 4;
										break;
									case 3:
										if (GameScreen.getToggleArray(GameScreen.this)[toggleIndex] == 0) {
											behaviour = 5;
										} else {
											behaviour = 6;
										}
										break;
									case 4:
										behaviour = 3;
										break;
									case 5:
										behaviour = 4;
										break;
									case 6:
										if (GameScreen.getToggleArray(GameScreen.this)[toggleIndex] == 0) {
											behaviour = 5;
										} else {
											behaviour = 6;
										}
										break;
									case 7:
										behaviour = 7;
										break;
									default:
										break;
								}

								boolean failed = false;

								do {
									failed = false;
									try {
										enemy = new Enemy(slot,
												GameScreen.getModelPaths()[modelIndex],
												GameScreen.getTexturePaths()[modelIndex][GameScreen.getToggleArray(GameScreen.this)[toggleIndex]],
												paths, behaviour, name,
												null, type);
									} catch (RuntimeException e) {
										failed = true;
									}
								} while (failed);

								// As for servants, this keeps the longest path length minus one
								// for this wave.
								for (int i = 0; i < paths.length; ++i) {
									if (paths[i] != null && paths[i].length > GameScreen.this.maxFrames) {
										GameScreen.this.maxFrames = paths[i].length - 1;
									}
								}

								System.out.println("create nogylop success id="
										+ enemy.kind);
								GameScreen.getEntities().addElement(enemy);
								System.out.println("add nogylop success");
								enemy.index = GameScreen.getEntities().size() - 1;
								GameScreen.this.createdCount++;
							} catch (Exception e) {
							}
							break;
					}
				}

			}
		}).start();
	}

	public final int getKillCount(String name) {
		// Before startSession creates the table every name reads as 100, and afterwards an unknown
		// name reads as -1. setKillCount ignores writes while the table is null.
		if (this.killCounts != null) {
			Object count;
			return (count = this.killCounts.get(name)) != null ? ((Integer) count)
					.intValue() : -1;
		} else {
			return 100;
		}
	}

	public final void setKillCount(String name, int count) {
		if (this.killCounts != null) {
			this.killCounts.put(name, new Integer(count));
		}
	}

	public static final void reindexEntities() {
		synchronized (entities) {
			for (int i = 0; i < entities.size(); ++i) {
				((Player) entities.elementAt(i)).index = i;
			}
		}
	}

	public final void cleanupLevel() {
		// After the base cleanup, the model is reset and the types for the current level are
		// counted again. The frame rate is restored to 30.
		super.cleanupLevel();
		this.resetGameModel();
		this.countEnemies();
		this.framesPerSecond = 30;
	}

	public final void resetGameModel() {
		// Needs the entity list, the move table and Camera.getInstance to be non-null. Zeroing
		// creationIndex makes the next createNextSession treat its wave as the first.
		entities.removeAllElements();
		cameraMoves.clear();
		this.createdCount = 0;
		this.creationIndex = 0;

		// Enemy shots and camera bullets are removed one at a time from index 0 until none remain.
		while (Enemy.getShotCount() > 0) {
			Enemy.removeShot(0);
		}

		while (Camera.getInstance().getBulletCount() > 0) {
			Camera.getInstance().removeBullet(0);
		}

	}

	public static final void moveCameraZ(int steps) {
		System.out.println("doGlobalCameraMoveZ(" + steps + ")");
		// Each step is 300 units, moved in frames of 150. A positive step count moves travel
		// negative and a negative one moves it positive, and 0 changes nothing. For
		// moveCameraZ(4), shiftTotal is -1200 and shiftStep is -150.
		int distance = Math.abs(steps);
		if (steps > 0) {
			cameraShifting = true;
			shiftTotal = -300 * distance;
			shiftSum = 0;
			shiftStep = -150;
			System.out.println("before: " + camera.travel);
			System.out.println("globalshifttotal: " + shiftTotal);
		} else if (steps < 0) {
			cameraShifting = true;
			shiftTotal = 300 * distance;
			shiftSum = 0;
			shiftStep = 150;
			System.out.println("before: " + camera.travel);
			System.out.println("globalshifttotal: " + shiftTotal);
		}

	}

	public static final void moveCameraY(int amount) {
		System.out.println("doGlobalCameraMoveY(" + amount + ")");
		cameraMovingY = true;
		System.out.println("now: " + moveYTotal);
		System.out.println("new: " + (moveYTotal + amount));
		// Y moves add up, but updateCameraY uses only the sign of the total. Every call restarts
		// the 3000 ms hold.
		moveYTotal = amount + moveYTotal;
		moveYStartTime = System.currentTimeMillis();
	}

	public static final void turnCamera(int turns) {
		System.out.println("doGlobalCameraTurn(" + turns + ")");
		// turnCount keeps how many turns are left so that updateSession can chain them. A turn is
		// 150 long in state 3 and 600 in any other state, and 0 turns starts nothing.
		turnCount = Math.abs(turns);
		if (turns > 0) {
			turning = true;
			turnRight = true;
			turnStep = -camera.getRotation(2);
			if (instance.state == 3) {
				turnTotal = 150;
			} else {
				turnTotal = 600;
			}

			turnPhase = 0;
		} else if (turns < 0) {
			turning = true;
			turnRight = false;
			turnStep = -camera.getRotation(2);
			if (instance.state == 3) {
				turnTotal = 150;
			} else {
				turnTotal = 600;
			}

			turnPhase = 0;
		}

	}

	public final void checkEntitiesAt(int depth) {
		// In a lesson only the hero is tested. In a game every entity within 375 in depth and 750
		// sideways of the given depth is tested.
		if (this.tutorialMode != 0) {
			if (Math.abs(this.hero.depth - depth) <= 375
					&& Math.abs(this.hero.offsetX) < 750) {
				this.hero.hitPart = 0;
				this.hero.hitBy = this.lessonCamera.getProjectile();
				this.hero.setState(Player.ATTACK);
				this.setFocus(this.hero);
			}
		} else {
			for (int i = 0; i < entities.size(); ++i) {
				Player entity;
				if (Math.abs((entity = (Player) entities.elementAt(i)).depth
						- depth) <= 375 && Math.abs(entity.offsetX) < 750) {
					// A targetable Enemy adds 500 only when this call moves it into ATTACK or
					// DEAD. Variant 9 costs 500 and variant 10 costs 1000 on every call that finds
					// them in range, and variant 8 is ignored.
					if (entity instanceof Enemy && ((Enemy) entity).isTargetable()) {
						((Enemy) entity).hitPart = 0;
						entity.hitBy = camera.getProjectile();
						int previousState = entity.state;
						entity.setState(Player.ATTACK);
						if (previousState != Player.ATTACK && previousState != Player.DEAD
								&& (entity.state == Player.ATTACK || entity.state == Player.DEAD)) {
							this.setScore(score + 500);
							this.setFocus(entity);
						}
					} else if (entity.variant != 8) {
						if (entity.variant == 9) {
							this.setScore(score - 500);
							this.setFocus(entity);
						} else if (entity.variant == 10) {
							this.setScore(score - 1000);
							this.setFocus(entity);
						}
					}
				}
			}
		}

	}

	public final void keyReleased(int keyCode) {
		// Releasing up or 2 frees the raise for the next press, and then releases the lesson
		// camera or, in state 4, the game camera.
		if (this.getGameAction(keyCode) == UP || keyCode == KEY_NUM2) {
			this.shieldHeld = false;
			if (this.tutorialMode != 0) {
				this.lessonCamera.release();
			} else if (this.state == 4) {
				camera.release();
			}
		}

	}

	public final void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
		// While the dialog is shown, key presses do nothing here.
		if (this.midlet.dialog.isShown()) {
			this.getGameAction(keyCode);
		} else {
			// Each sequence moves forward on a matching key and goes back to 0 on any other key.
			// The key that breaks a sequence is not counted as a new first key. Completing the
			// first sequence advances the level, the second sets timeLeft to 1 so the next
			// updateSession ends the time, and the third sets camera health to 0.
			if (this.cheatCodeA[this.cheatIndexA] == keyCode) {
				++this.cheatIndexA;
				if (this.cheatIndexA == this.cheatCodeA.length) {
					this.cheatIndexA = 0;
					this.advanceLevel();
				}
			} else {
				this.cheatIndexA = 0;
			}

			if (this.cheatCodeB[this.cheatIndexB] == keyCode) {
				++this.cheatIndexB;
				if (this.cheatIndexB == this.cheatCodeB.length) {
					this.cheatIndexB = 0;
					this.timeLeft = 1;
				}
			} else {
				this.cheatIndexB = 0;
			}

			if (this.cheatCodeC[this.cheatIndexC] == keyCode) {
				++this.cheatIndexC;
				if (this.cheatIndexC == this.cheatCodeC.length) {
					this.cheatIndexC = 0;
					camera.setHealth(0);
				}
			} else {
				this.cheatIndexC = 0;
			}

			int gameAction = this.getGameAction(keyCode);
			// In a lesson, handleKey returning true means the key is consumed and no game handling
			// follows.
			if (this.tutorialMode != 0 && this.handleKey(gameAction)) {
				return;
			}

			// In stage 1 a press plays sound 6 and sets the counter to -1. That starts the
			// countdown branch in updateGame, which turns the view at -10 and leaves stage 1 at
			// -20.
			if (this.state == 3 && this.stage == 1
					&& this.getCounter() >= 0) {
				SoundManager.getInstance().play(6);
				this.counter = -1;
			} else {
				if (this.state == 4) {
					// Fire presses count only once the wave is ready. updateSession spends them.
					if (this.sessionReady && (keyCode == KEY_NUM5 || gameAction == FIRE)) {
						++this.attackCount;
					}

					if ((gameAction == UP || keyCode == KEY_NUM2) && !this.shieldHeld) {
						if (camera.raiseBlocked) {
							this.showMessage(Strings.BLOCKED_MESSAGE);
						} else {
							camera.raise();
						}

						this.shieldHeld = true;
					}

					if (gameAction == DOWN || keyCode == KEY_NUM8) {
						camera.crouch();
					}
				}

			}
		}
	}

	public static final long getLastFrameTime() {
		return lastFrameTime;
	}

	public final void updateGame() {
		Actor3D.updateLight(this.level);
		// Fire held during stage 0 or 2 skips the intro and restarts the level straight away.
		if ((this.getKeyStates() & FIRE_PRESSED) != 0 && (this.stage == 0
				|| this.stage == 2)) {
			Hud.releaseMap();
			this.restartLevel();
		} else {
			int currentLevel = this.level;
			if (this.stage == 0) {
				// Level 0 shows the map at counter 0. The map stage later returns with counter 11,
				// which starts the scroll and a four-step Z shift. From then on the counter rises
				// only on frames without a shift, and passing 17 restarts the level.
				if (currentLevel == 0) {
					if (this.getCounter() == 0) {
						Hud.startMapLoad();
						this.stage = 2;
						this.counter = 0;
					} else if (this.getCounter() == 11) {
						this.counter = this.getCounter() + 1;
						this.background.resetScroll();
						this.background.startScroll();
						moveCameraZ(4);
					} else if (!cameraShifting) {
						this.counter = this.getCounter() + 1;
						if (this.getCounter() > 17) {
							this.restartLevel();
						}
					}
				} else {
					int distance;
					// Counter 0 waits until no shift, Y move or turn is running.
					if (this.getCounter() == 0) {
						if (!isShifting() && !isMovingCameraY() && !isTurning()) {
							this.counter = this.getCounter() + 1;
						}
					} else if (this.getCounter() == 1) {
						if (this.level == 4) {
							distance = 3900;
						} else if (this.level == 6) {
							distance = 6900;
						} else {
							distance = 5400;
						}

						// When idle, a shift toward travel = -distance starts: travel 0 on level 2
						// (distance 5400) gives moveCameraZ(18). While the shift runs, a turn
						// starts once travel is within |shiftStep * 20| = 3000 of -distance, to
						// the right on levels 2 and 4 and to the left on the others.
						if (!isShifting() && !isMovingCameraY() && !isTurning()) {
							moveCameraZ((distance + camera.travel) / 300);
						} else if (!isTurning() && !camera.isBusy() && Math.abs(camera.travel
								+ distance) <= Math.abs(shiftStep * 20)) {
							if (this.level == 2 || this.level == 4) {
								turnCamera(1);
							} else {
								turnCamera(-1);
							}
						} else if (camera.travel == -distance) {
							this.counter = this.getCounter() + 1;
						}
					} else if (this.getCounter() == 2) {
						if (!isShifting() && !isMovingCameraY() && !isTurning()) {
							this.counter = this.getCounter() + 1;
						}
					} else if (this.getCounter() == 3) {
						if (!isShifting() && !isMovingCameraY() && !isTurning()) {
							this.counter = this.getCounter() + 1;
						}
					} else if (this.getCounter() <= 9) {
						this.counter = this.getCounter() + 1;
					} else if (this.getCounter() == 10) {
						Hud.startMapLoad();
						this.stage = 2;
						this.counter = 0;
					} else if (this.getCounter() == 11) {
						// Counter 11 waits for the view to reset, then picks the level's scene (0
						// for levels 0, 2 and 5, 1 for levels 1 and 4, 2 for level 3, 3 for level
						// 6) and starts the scroll and a four-step shift.
						if (this.resetCameraView()) {
							this.counter = this.getCounter() + 1;
							this.background.resetScroll();
							if (currentLevel == 0) {
								this.background.setScene(0);
							} else if (currentLevel == 1) {
								this.background.setScene(1);
							} else if (currentLevel == 2) {
								this.background.setScene(0);
							} else if (currentLevel == 3) {
								this.background.setScene(2);
							} else if (currentLevel == 4) {
								this.background.setScene(1);
							} else if (currentLevel == 5) {
								this.background.setScene(0);
							} else if (currentLevel == 6) {
								this.background.setScene(3);
							}

							this.background.startScroll();
							moveCameraZ(4);
						}
					} else if (this.getCounter() >= 12) {
						// From counter 12 the counter rises only on frames without a shift, and
						// passing 20 restarts the level.
						if (!cameraShifting) {
							this.counter = this.getCounter() + 1;
							if (this.getCounter() > 20) {
								this.restartLevel();
							}
						}
					}
				}
			} else if (this.stage == 2) {
				// The map stays up for 50 frames and then returns to stage 0 at counter 11.
				this.counter = this.getCounter() + 1;
				if (this.getCounter() >= 50) {
					Hud.releaseMap();
					this.stage = 0;
					this.counter = 11;
				}
			} else if (this.stage == 3) {
				// The stage 3 screen lasts 20 frames from level 2 upward and then waits in stage 1
				// for a key. Below level 2 it lasts 50 frames and goes straight to stage 0.
				this.counter = this.getCounter() + 1;
				if (this.level >= 2) {
					if (this.getCounter() >= 20) {
						this.stage = 1;
						this.counter = 0;
					}
				} else if (this.getCounter() >= 50) {
					this.stage = 0;
					this.counter = 0;
				}
			} else if (this.stage == 1) {
				// The counter climbs until keyPressed sets it to -1, then falls. At -10 the camera
				// looks left on levels 2, 4 and 6 and right on levels 3 and 5, and at -20 level 4
				// opens the map while the other levels enter stage 0.
				if (this.getCounter() >= 0) {
					this.counter = this.getCounter() + 1;
				} else {
					this.counter = this.getCounter() - 1;
					if (this.getCounter() == -10) {
						switch (this.level) {
							case 2:
							case 4:
							case 6:
								camera.lookLeft();
								break;
							case 3:
							case 5:
								camera.lookRight();
								break;
							default:
								break;
						}
					} else if (this.getCounter() <= -20) {
						if (this.level == 4) {
							Hud.startMapLoad();
							this.stage = 2;
							this.counter = 0;
						} else {
							this.stage = 0;
							this.counter = 0;
						}
					}
				}
			}

			// The turn ends once camera.turn returns false.
			if (isTurning() && !camera.turn(turnStep, turnRight, turnPhase)) {
				turnPhase = 0;
				turning = false;
			}

			// Here the step is applied before the end test, so moveCameraZ(4) moves travel nine
			// steps, -1350, before shifting stops. updateSession tests first and moves eight
			// steps, -1200.
			if (cameraShifting) {
				int step = shiftStep;
				shiftSum += step;
				camera.travel += step;
				if (Math.abs(shiftSum) > Math.abs(shiftTotal)) {
					cameraShifting = false;
				}
			}

			camera.update();
			this.background.update();
		}
	}

	public final void restartLevel() {
		// Resets the view and then sets the rotation, position and offset defaults on all three
		// axes before the level's scene is chosen.
		this.resetCameraView();
		this.background.load();

		int i;
		for (i = 0; i < 3; ++i) {
			camera.setRotation(i, Camera.DEFAULT_ROTATION[i]);
			camera.setPosition(i, Camera.DEFAULT_POSITION[i]);
			camera.setOffset(i, Camera.DEFAULT_OFFSET[i]);
		}

		int currentLevel;
		if ((currentLevel = this.level) == 0) {
			this.background.setScene(0);
		} else if (currentLevel == 1) {
			this.background.setScene(1);
		} else if (currentLevel == 2) {
			this.background.setScene(0);
		} else if (currentLevel == 3) {
			this.background.setScene(2);
		} else if (currentLevel == 4) {
			this.background.setScene(1);
		} else if (currentLevel == 5) {
			this.background.setScene(0);
		} else if (currentLevel == 6) {
			this.background.setScene(3);
		}

		this.stage = 0;
		this.counter = 0;
		// The model is reset before the level's moves are loaded, because the reset clears the
		// move table. It is also reset before the first wave, because the reset sets creationIndex
		// to 0, which makes that wave set bulletEnergy to 35.
		this.setState(4);
		this.resetGameModel();
		Wave.loadCameraMoves(cameraMoves, this.level);
		this.createNextSession();
		// Sixty seconds in frames: 1800 at 30 frames per second.
		this.timeLeft = 60 * this.framesPerSecond;
		camera.resetView();
	}

	public final void updateTimeOver() {
		this.resetFlags();
		camera.release();
		lastFrameTime = System.currentTimeMillis();
		--this.timeLeft;
		// timeLeft keeps falling below zero. seconds counts whole seconds past zero: at 30 fps,
		// timeLeft -1 to -29 gives 0 and -30 gives 1. timeLeft % fps is 0 at -30, so tick is set
		// to 1 then.
		int seconds = -this.timeLeft / this.framesPerSecond;
		if (this.timeLeft % this.framesPerSecond == 0) {
			this.tick = 1;
		}

		Player entity;
		int i;

		// sort by depth, farthest first
		for (i = entities.size() - 1; i > 0; --i) {
			for (int j = 0; j < i; ++j) {
				// Swaps neighbours when the left one is nearer, so depths [100, 300, 200] end as
				// [300, 200, 100]. The update loop then walks from the end, nearest first.
				if (((Player) entities.elementAt(j)).depth < ((Player) entities.elementAt(j + 1)).depth) {
					entity = (Player) entities.elementAt(j);
					entities.setElementAt(entities.elementAt(j + 1), j);
					entities.setElementAt(entity, j + 1);
				}
			}
		}

		reindexEntities();
		if (this.background != null && entities != null) {
			this.background.update();

			for (i = entities.size() - 1; i >= 0; --i) {
				if ((entity = (Player) entities.elementAt(i)) instanceof Enemy) {
					((Enemy) entity).update();
				} else {
					entity.update(false);
				}
			}
		}

		// During second 0 the camera moves in to z 5100, 3600 and then 2100 at ticks 1, fps/3 and
		// 2*fps/3. At tick 1 of second 1 the vibration stops and the state becomes 6.
		if (seconds == 0 && this.tick == 1) {
			this.sound.play(5, 1);
			SoundManager.vibrate();
			camera.moveTo(0, 0, 5100);
		} else if (seconds == 0 && this.tick == this.framesPerSecond / 3) {
			camera.moveTo(0, 0, 3600);
		} else if (seconds == 0 && this.tick == 2 * this.framesPerSecond / 3) {
			camera.moveTo(0, 0, 2100);
		} else if (seconds == 1 && this.tick == 1) {
			SoundManager.stopVibrate();
			this.setState(6);
		}

		camera.update();
	}

	public final void updateEntities() {
		try {
			// Used when no motion should run, so the flags are cleared, then the list is sorted by
			// depth and every entity is updated. Any exception ends the frame quietly.
			this.resetFlags();
			Actor3D.updateLight(this.level);

			int i;
			for (i = entities.size() - 1; i > 0; --i) {
				for (int j = 0; j < i; ++j) {
					if (((Player) entities.elementAt(j)).depth < ((Player) entities.elementAt(j + 1)).depth) {
						Player swap = (Player) entities.elementAt(j);
						entities.setElementAt(entities.elementAt(j + 1), j);
						entities.setElementAt(swap, j + 1);
					}
				}
			}

			reindexEntities();
			if (this.background != null && entities != null) {
				this.background.update();

				for (i = entities.size() - 1; i >= 0; --i) {
					Player entity;
					if ((entity = (Player) entities.elementAt(i)) instanceof Enemy) {
						((Enemy) entity).update();
					} else {
						entity.update(false);
					}
				}

			}
		} catch (Exception e) {
		}
	}

	private boolean isInRange(Player candidate, int maxDx, int maxDy, int cameraWorldX, int cameraWorldY) {
		// Only the horizontal distance between the entity and the aim decides the result. offsetX
		// -250 with aim 200 gives 50, which is in range for 100.
		int dx = Math.abs(candidate.offsetX + cameraWorldX);
		return dx < maxDx;
	}

	private int computeShift(Actor3D actor, int y) {
		// Scales rotation 2 by the height above 100 and divides by depth. Rotation 300, y 400 and
		// depth 900 give 300 * 300 / 900 = 100. A depth of 0 throws ArithmeticException.
		return camera.getRotation(2) * (y - 100) / actor.depth;
	}

	private int signOf(int value) {
		if (value > 0) {
			return 1;
		} else if (value < 0) {
			return -1;
		}

		return 0;
	}

	// Moves the aim toward the next suitable target in the pressed direction.
	public final void steerCamera(int horizontal, int vertical) {
		int chosen = -1;
		int nextAimX = camera.aimX;
		// Proposes one step in the pressed direction. horizontal 1 asks nextAimLeft and -1 asks
		// nextAimRight, and vertical 1 and -1 step the pitch up and down.
		int nextPitch = camera.getRotation(1);
		if (vertical == 1) {
			nextPitch = camera.nextPitchUp();
		} else if (vertical == -1) {
			nextPitch = camera.nextPitchDown();
		}

		if (horizontal == 1) {
			nextAimX = camera.nextAimLeft();
		} else if (horizontal == -1) {
			nextAimX = camera.nextAimRight();
		}

		// stop at the first lane boundary crossed
		for (int lane = 0; lane < Background.lanes.length; lane++) {
			// A step that would jump over a lane value lands on that value, so the aim moves at
			// most to the next lane boundary on each call.
			if (nextAimX < Background.lanes[lane] && camera.aimX > Background.lanes[lane]
					|| nextAimX > Background.lanes[lane] && camera.aimX < Background.lanes[lane]) {
				nextAimX = Background.lanes[lane];
			}
		}

		// When the current target fails its check, the search starts again from index 0 with that
		// index passed over once, so the other candidates can replace it.
		int skipIndex = -1;
		if (this.aimDelay == 0) {
			search:
			for (int index = 0; index < entities.size(); index++) {
				if (index == skipIndex) {
					skipIndex = -1;
				} else {
					Player candidate;
					// Only Enemies and variant 8 entities are candidates. Those that are too far
					// out (|offsetX| > 800), dead, in a non-aimable animation while the pitch is
					// not at its default, in animation names[16][0], variant 10, or variant 8
					// without a Y move are passed over, and if one of them is the current target
					// the target is cleared.
					if ((candidate = (Player) entities.elementAt(index)).variant == 8 || candidate instanceof Enemy) {
						if (Math.abs(candidate.offsetX) > 800) {
							if (camera.target == candidate) {
								camera.target = null;
							}
						} else if (candidate.state == Player.DEAD) {
							if (camera.target == candidate) {
								camera.target = null;
							}
						} else if (!Effect.isAimable(candidate.animator.currentAnimation)
								&& camera.getRotation(1) != Camera.DEFAULT_ROTATION[1]) {
							if (camera.target == candidate) {
								camera.target = null;
							}
						} else if (candidate.animator.currentAnimation.equals(Effect.names[16][0])) {
							if (camera.target == candidate) {
								camera.target = null;
							}
						} else if (candidate.variant == 10) {
							if (camera.target == candidate) {
								camera.target = null;
							}
						} else if (candidate.variant == 8 && !cameraMovingY) {
							if (camera.target == candidate) {
								camera.target = null;
							}
						} else {
							int xBefore;
							int xAfter;
							boolean inRange;
							boolean movingWithAim;
							boolean movingWithPitch;
							// look one animation step ahead
							synchronized (candidate) {
								// The saved state is restored after the one-step preview, so
								// looking ahead leaves the candidate unchanged. The candidate's
								// lock keeps the save, update and restore together.
								candidate.saveState();
								xBefore = candidate.offsetX;
								int yBefore = candidate.height;
								candidate.update(true);
								xAfter = candidate.offsetX;
								int yAfter = candidate.height;
								// With no key held, a candidate within 100 counts, and so does one
								// whose aim offset changes sign during the step: -20 before and 30
								// after means it crosses the aim line.
								if (horizontal == 0 && vertical == 0) {
									if (!(inRange = this.isInRange(candidate, 100, 100, nextAimX, nextPitch))
											&& this.signOf(xBefore + camera.aimX) != this.signOf(xAfter + camera.aimX)) {
										inRange = true;
									}
								} else if (candidate instanceof Enemy) {
									inRange = this.isInRange(candidate, 225, 225, nextAimX, nextPitch)
											|| this.isInRange(candidate, 112, 112, nextAimX, nextPitch);
								} else if (candidate.variant == 8) {
									inRange = this.isInRange(candidate, 210, 100, nextAimX, nextPitch);
								} else {
									inRange = false;
								}

								// True when the candidate moves in the same direction as the
								// pressed horizontal or vertical key.
								movingWithAim = xAfter - xBefore > 0 && horizontal > 0 || xAfter - xBefore < 0 && horizontal < 0;
								movingWithPitch = yAfter - yBefore < 0 && vertical > 0 || yAfter - yBefore > 0 && vertical < 0;
								candidate.restoreState();
							}

							if (camera.target == null) {
								// Without a target, a candidate is chosen only when no aim
								// movement is running. With no key it is locked at once. With a
								// key it is chosen if there is no horizontal key, the step is
								// exactly 300, or the candidate lies ahead in the pressed
								// direction once its motion is counted.
								if (inRange && this.aimCount == 0) {
									if (horizontal == 0 && vertical == 0) {
										camera.target = candidate;
										break search;
									}

									if (horizontal == 0 || Math.abs(nextAimX - camera.aimX) == 300
											|| nextAimX - xAfter > camera.aimX - xBefore && horizontal > 0
											|| nextAimX - xAfter < camera.aimX - xBefore && horizontal < 0) {
										chosen = index;
										this.aimDelay = 3;
										break search;
									}
								}
							} else if (horizontal == 0 && vertical == 0 && this.aimCount == 0) {
								Player current = camera.target;
								if (candidate == camera.target) {
									// With no key held, the current target is kept while it stays
									// within 150 (Enemy) or 210 (others). Otherwise it is dropped
									// and the search starts over, and a nearer candidate in range
									// replaces it.
									if (candidate instanceof Enemy ? this.isInRange(current, 150, 100, nextAimX, nextPitch)
											: this.isInRange(candidate, 210, 150, nextAimX, nextPitch)) {
										break search;
									}

									camera.target = null;
									skipIndex = index;
									index = -1;
								} else if (inRange && candidate.depth < current.depth) {
									camera.target = candidate;
									break search;
								}
							} else if (candidate == camera.target) {
								// While a key is held, an aim movement in progress keeps the
								// target, and so does a target moving with both the aim and the
								// pitch. Any other target is dropped and the search starts over.
								if (this.aimCount > 0) {
									chosen = index;
									break search;
								}

								if (movingWithAim && movingWithPitch) {
									chosen = index;
									this.aimDelay = 3;
									break search;
								}

								camera.target = null;
								skipIndex = index;
								index = -1;
							} else if (inRange && candidate.depth < camera.target.depth) {
								chosen = index;
								this.aimDelay = 3;
								break search;
							}
						}
					}
				}
			}

			if (chosen != -1) {
				Player target;
				(target = (Player) entities.elementAt(chosen)).saveState();
				target.update(true);
				int targetX = target.offsetX;
				int targetY = target.height;
				target.restoreState();
				camera.target = target;
				int aimX = -targetX;
				int shift = this.computeShift(target, targetY);
				int pitch = target.animator.toPitch(shift);
				// With horizontal 1 the target counts as passed when its aimX is at or above
				// camera.aimX, and with -1 when it is at or below. Vertical keys compare pitch the
				// same way. A target that is not passed sets a new goal and, if no movement is
				// running, a step count.
				boolean alreadyPassed = vertical != 0 && (pitch >= camera.getRotation(1) || vertical >= 0)
						&& (pitch <= camera.getRotation(1) || vertical <= 0)
						|| horizontal != 0 && (aimX >= camera.aimX || horizontal <= 0)
						&& (aimX <= camera.aimX || horizontal >= 0);
				if (!alreadyPassed) {
					if (this.aimCount == 0) {
						this.aimCount = this.aimSteps(target, camera.aimX, camera.getRotation(1));
					}

					this.aimTargets[0] = aimX;
					this.aimTargets[1] = pitch;
				}
			} else {
				// With no candidate, a key press still moves the aim one lane-limited step, over
				// two interpolation steps, and clears the target.
				int freePitch = camera.getRotation(1);
				int freeAimX = camera.aimX;
				if (vertical == 1) {
					freePitch = camera.nextPitchUp();
				} else if (vertical == -1) {
					freePitch = camera.nextPitchDown();
				}

				if (horizontal == 1) {
					freeAimX = camera.nextAimLeft();
				} else if (horizontal == -1) {
					freeAimX = camera.nextAimRight();
				}

				for (int lane = 0; lane < Background.lanes.length; lane++) {
					if (freeAimX < Background.lanes[lane] && camera.aimX > Background.lanes[lane]
							|| freeAimX > Background.lanes[lane] && camera.aimX < Background.lanes[lane]) {
						freeAimX = Background.lanes[lane];
					}
				}

				if (this.aimCount == 0 && (horizontal != 0 || vertical != 0)) {
					camera.target = null;
					this.aimCount = this.aimSteps(null, camera.aimX, camera.getRotation(1));
					this.aimTargets[0] = freeAimX;
					this.aimTargets[1] = freePitch;
				}
			}
		} else {
			--this.aimDelay;
		}

		if (this.aimCount > 0) {
			Player target = camera.target;
			int startX = camera.aimX;
			int goalX;
			if (target != null) {
				target.saveState();
				// A target is predicted aimCount + 1 steps ahead, so the aim heads for where the
				// target will be.
				for (int step = 0; step < this.aimCount + 1; step++) {
					target.update(true);
				}

				goalX = -target.offsetX;
				int shift = this.computeShift(target, target.height);
				target.animator.toPitch(shift);
				target.restoreState();
			} else {
				goalX = this.aimTargets[0];
			}

			if (this.aimCount >= 1) {
				// Moves 1/aimCount of the remaining distance: aimX 0, goal -300 and aimCount 3
				// give -100. The result is then clamped to ±600.
				goalX = startX + (goalX - startX) / this.aimCount;
			}

			if (goalX > 600) {
				goalX = 600;
			} else if (goalX < -600) {
				goalX = -600;
			}

			camera.aimX = goalX;
			--this.aimCount;
		}
	}

	private int aimSteps(Player target, int aimX, int pitch) {
		// Returns 2 steps for a free move or a target within 318 sideways, and 3 otherwise.
		if (target == null) {
			return 2;
		}
		if (this.isInRange(target, 318, 318, aimX, pitch)) {
			return 2;
		}
		return 3;
	}


	/**
	 * The message is cleared 1500 ms later on the one message Timer. A newer message cancels the
	 * earlier clearing.
	 */
	public final void showMessage(int id) {
		this.message = Strings.get(this.midlet.language, id);
		this.messageId = id;
		// Cancelling the earlier task keeps it from clearing the new message before its own 1500
		// ms are up.
		if (this.messageTask != null) {
			this.messageTask.cancel();
		}
		this.messageTask = new TimerTask() {
			public final void run() {
				// Runs on the Timer's thread. Nulling the text stops the paint methods from
				// drawing the notice.
				GameScreen.setMessageText(GameScreen.this, null);
			}
		};
		this.messageTimer.schedule(this.messageTask, 1500L);
	}

	public final void updateCameraY() {
		if (isMovingCameraY()) {
			// A positive total pitches up to PITCH_UP_LIMIT, zero returns to 0 and a negative
			// total pitches down to 900. The move ends only once that pitch is reached and 3000 ms
			// have passed since moveCameraY.
			if (moveYTotal > 0) {
				camera.pitchUpTo(Camera.PITCH_UP_LIMIT);
				if (camera.getRotation(1) == Camera.PITCH_UP_LIMIT && System.currentTimeMillis()
						- moveYStartTime > 3000L) {
					cameraMovingY = false;
				}
			} else if (moveYTotal == 0) {
				if (camera.getRotation(1) < 0) {
					camera.pitchUpTo(0);
				} else if (camera.getRotation(1) > 0) {
					camera.pitchDownTo(0);
				}

				if (camera.getRotation(1) == 0 && System.currentTimeMillis()
						- moveYStartTime > 3000L) {
					cameraMovingY = false;
				}
			} else if (moveYTotal < 0) {
				camera.pitchDownTo(900);
				if (camera.getRotation(1) == 900 && System.currentTimeMillis()
						- moveYStartTime > 3000L) {
					cameraMovingY = false;
				}
			}
		}

	}

	public final void scrollCamera() {
		boolean idle = false;
		int keyStates = this.getKeyStates();
		// Only one direction is taken per call, checked in the order left, right, up, down.
		if ((keyStates & LEFT_PRESSED) != 0) {
			++scrollX;
		} else if ((keyStates & RIGHT_PRESSED) != 0) {
			--scrollX;
		} else if ((keyStates & UP_PRESSED) != 0) {
			++scrollY;
		} else if ((keyStates & DOWN_PRESSED) != 0) {
			--scrollY;
		} else {
			idle = true;
		}

		if (!idle) {
			// Each scroll unit is 5 pixels, and a step that leaves [-(map size - screen size), 0]
			// is undone. A map 400 wide on a 240 screen allows down to -160, so scrollX -33 (-165)
			// goes back to -32.
			int offsetX = scrollX * 5;
			int offsetY = scrollY * 5;
			if (offsetX > 0) {
				--scrollX;
			} else if (offsetX < -(Hud.getMapWidth() - screenWidth)) {
				++scrollX;
			}

			if (offsetY > 0) {
				--scrollY;
			} else if (offsetY < -(Hud.getMapHeight() - screenHeight)) {
				++scrollY;
			}

		}
	}

	public final void requestHeroMove() {
		this.heroMovePending = true;
	}

	public final void updateLesson() {
		lastFrameTime = System.currentTimeMillis();
		Actor3D.updateLight(this.level);
		int keyStates = this.getKeyStates();
		// lessonTicks counts up from 0 or down from -1; handleKey chooses which by setting it to 0
		// or -1.
		if (this.lessonTicks >= 0) {
			++this.lessonTicks;
		} else {
			--this.lessonTicks;
		}

		if (this.attackCount > 0) {
			if (this.lessonCamera.mode == 2) {
				if (this.chargeCount > 0 && (keyStates & FIRE_PRESSED) == 0) {
					// shot power grows with how long fire was held
					int power = 2100;
					// The power rises once the charge exceeds 3 and again once it exceeds 6.
					// chargeCount 5 leaves 2 after the first subtraction, 13 * 2 / 3 = 8 > 0, so
					// the power is 2850; after the second subtraction 13 * -1 / 3 = -4, so it
					// stays 2850.
					int charge = getInstance().chargeCount;
					charge -= 3;
					if (13 * (charge >= 3 ? 3 : charge) / 3 > 0) {
						power = 2850;
					}

					charge -= 3;
					if (13 * (charge >= 3 ? 3 : charge) / 3 > 0) {
						power = 3600;
					}

					this.lessonCamera.fire(power);
					this.chargeCount = 0;
					this.attackCount = 0;
				} else if ((keyStates & FIRE_PRESSED) != 0) {
					++this.chargeCount;
				}
			} else {
				// Modes other than 2 fire once and clear all pending presses.
				this.attackCount = 0;
				this.lessonCamera.shoot();
			}
		}

		this.lessonCamera.update();
		// A requested move runs once and then clears the flag.
		if (this.heroMovePending) {
			Wave.moveHero(this.hero);
			this.heroMovePending = false;
		}

		System.out.println(this.hero.getCursorRow());
		// In lesson 2, reaching row 3 changes the loadout to (-1, -1, 6).
		if (lesson == 2 && this.hero.getCursorRow() == 3) {
			this.lessonCamera.setLoadout(-1, -1, 6);
		}

		this.background.update();

		try {
			this.hero.update();
			Player subject = this.hero;

			for (int i = 0; i < this.lessonCamera.getBulletCount(); ++i) {
				Light bullet = this.lessonCamera.getBullet(i);
				int part;
				// A hit on the hero inside depths[0] + 100 only shows the too-close message and
				// keeps the bullet. Any other hit marks the hit part, focuses the hero if this
				// shot moved it into ATTACK or DEAD, removes the bullet and steps i back.
				if ((part = Actor3D.checkCollision(subject, Enemy.BODY_BOX, Enemy.HEAD_BOX, this.lessonCamera.getBullet(i))) >= 0) {
					if (subject instanceof Enemy && Math.abs(subject.depth) <= Background.depths[0] + 100) {
						if (subject.state != Player.ATTACK && subject.state != Player.DEAD) {
							this.showMessage(Strings.TOO_CLOSE_MESSAGE);
						}
					} else {
						if (subject instanceof Enemy) {
							((Enemy) subject).hitPart = part;
							subject.hitBy = bullet;
							int previousState = subject.state;
							subject.setState(Player.ATTACK);
							if (previousState != Player.ATTACK && previousState != Player.DEAD && (subject.state == Player.ATTACK || subject.state == Player.DEAD)) {
								this.setFocus(subject);
							}
						}

						this.lessonCamera.removeBullet(i);
						--i;
					}
				}
			}

			// Enemy damage in a lesson changes the camera's pose but does not touch its health.
			if (Enemy.collectDamage() > 0) {
				this.lessonCamera.setPose(2, false);
			}
		} catch (Exception e) {
		}
	}

	public final void updateSession() {
		try {
			lastFrameTime = System.currentTimeMillis();
			--this.timeLeft;
			// Time runs out only in state 4: enemies flee, enemy shooting stops and the state
			// becomes 5. Nothing else runs that frame.
			if (this.timeLeft <= 0 && this.state == 4) {
				notifyAllEntities();
				Enemy.stopAll();
				this.setState(5);
			} else {
				if (this.tutorialMode == 0 && isTurning()) {
					boolean finished;
					if ((finished = !camera.turn(turnStep, turnRight, turnPhase)) && turnPhase == 0) {
						// half-way through the turn: mirror the view and snap the travel distance
						turnPhase = 1;
						camera.setRotation(0, -camera.getRotation(0));
						camera.aimX = -camera.aimX;
						// Snaps travel to a multiple of -1500. With travel -2000, -2000 / -1500 is
						// 1, so segments is 3 and shiftTotal is -4500 + 2000 = -2500. That single
						// step puts travel at -4500, and the shift block below stops at once while
						// turning is set.
						int segments = 4 - camera.travel / -1500;
						shiftTotal = segments * -1500 - camera.travel;
						System.out.println("turn before: " + camera.travel);
						System.out.println("turn globalShiftTotal : " + shiftTotal);
						cameraShifting = true;
						shiftSum = 0;
						shiftStep = shiftTotal;
						camera.travel += getShiftStep();
					} else if (finished && turnPhase == 1) {
						// The second half of the turn is done. Any remaining turns are started in
						// the same direction with the remaining count.
						turnPhase = 0;
						turning = false;
						System.out.println("turn after: " + camera.travel);
						if (--turnCount > 0) {
							turnCamera((turnRight ? 1 : -1)
									* Math.abs(turnCount));
						}
					}
				}

				Actor3D.updateLight(this.level);

				int i;
				for (i = entities.size() - 1; i > 0; --i) {
					for (int j = 0; j < i; ++j) {
						if (((Player) entities.elementAt(j)).depth < ((Player) entities.elementAt(j + 1)).depth) {
							Player swap = (Player) entities.elementAt(j);
							entities.setElementAt(entities.elementAt(j + 1), j);
							entities.setElementAt(swap, j + 1);
						}
					}
				}

				reindexEntities();
				int keyStates = this.getKeyStates();
				int horizontal = 0;
				// Left gives 1 and right gives -1, the horizontal values steerCamera expects.
				if ((keyStates & LEFT_PRESSED) != 0) {
					horizontal = 1;
				} else if ((keyStates & RIGHT_PRESSED) != 0) {
					horizontal = -1;
				}

				// Aiming and focus wait until the wave is ready, and the focus follows the locked
				// target.
				if (this.sessionReady) {
					this.steerCamera(horizontal, 0);
					if (camera.target != null) {
						this.setFocus(camera.target);
					}
				}

				if (this.sessionReady && (this.attackCount > 0 || (keyStates & FIRE_PRESSED) != 0)) {
					// In mode 2 a shot charges only at the default pitch. Releasing fires with
					// 2100 if held under 3 frames, 2850 under 6 and 3600 otherwise, so 4 frames
					// give 2850. Other modes shoot on every frame that has a pending press or fire
					// held.
					if (camera.mode == 2) {
						if (camera.getRotation(1) == Camera.DEFAULT_ROTATION[1]) {
							if (this.chargeCount > 0 && (keyStates & FIRE_PRESSED) == 0) {
								if (this.chargeCount < 3) {
									camera.fire(2100);
								} else if (this.chargeCount < 6) {
									camera.fire(2850);
								} else {
									camera.fire(3600);
								}

								this.chargeCount = 0;
								this.attackCount = 0;
							} else if ((keyStates & FIRE_PRESSED) != 0) {
								++this.chargeCount;
							}
						}
					} else {
						this.attackCount = 0;
						camera.shoot();
					}
				}

				camera.update();
				// Before the wave is ready, currentGroup equals creationIndex. Once the list holds
				// that row's count, the wave becomes ready and creationIndex rises, so
				// currentGroup keeps the same value.
				if (this.currentGroup() >= 0 && !this.sessionReady
						&& entities.size() >= spawnTypes[this.level][this.currentGroup()].length) {
					System.out.println("createModelOfNextSessionFinished = true;");
					this.sessionReady = true;
					++this.creationIndex;
				}

				if (this.sessionReady && this.background != null && entities != null) {
					Wave.moveEntities(entities);
					// When the list is empty or no kills remain and no motion is running, the
					// group's step 0 to 20 moves are tried. Once one starts, the later calls only
					// report that their keys exist. If none exists, the list is cleared, the next
					// wave is started and the frame ends.
					if ((entities.size() == 0 || this.remainingKills == 0) && !turning && !cameraShifting && !cameraMovingY) {
						boolean noMoves = true;
						System.out.println("//Find Remaining Camera Movements");

						for (int step = 0; step <= 20; ++step) {
							boolean played = this.playCameraMove(this.currentGroup() + "_" + "-1" + "_" + step + "_-1");
							noMoves = noMoves && !played;
						}

						if (noMoves) {
							System.out.println("finish transition");
							entities.removeAllElements();
							this.createNextSession();
							return;
						}
					}

					this.background.update();

					for (i = entities.size() - 1; i >= 0; --i) {
						try {
							Player entity = (Player) entities.elementAt(i);
							// Before each entity updates, the group-wide move for its row is
							// played, then the move for its kind, row and column. Each key plays
							// only once.
							this.playCameraMove(this.currentGroup() + "_" + "-1" + "_" + entity.getCursorRow() + "_" + "-1");
							this.playCameraMove(this.currentGroup() + "_" + entity.kind + "_" + entity.getCursorRow() + "_" + entity.getCursorColumn());

							try {
								if (entity instanceof Enemy) {
									((Enemy) entity).update();
								} else {
									entity.update(false);
								}
							} catch (Exception e) {
							}

							for (int bulletIndex = 0; bulletIndex < camera.getBulletCount(); ++bulletIndex) {
								Light bullet = camera.getBullet(bulletIndex);
								// A bullet aimed at this entity hits once its depth reaches
								// targetZ. Other bullets hit by collision. A hit inside depths[0]
								// + 100 only shows a message and keeps the bullet. An Enemy gives
								// 100 when this hit moves it into ATTACK or DEAD, and any other
								// entity costs 200 on every hit. A hitting bullet is removed and
								// the index is stepped back.
								if (camera.getBullet(bulletIndex).target != null
										&& camera.getBullet(bulletIndex).target == entity) {
									if (Math.abs(entity.depth) <= Background.depths[0] + 100) {
										if (entity.state != Player.DEAD) {
											this.showMessage(Strings.TOO_CLOSE_MESSAGE);
										}
									} else if (bullet.depth >= bullet.targetZ) {
										if (entity instanceof Enemy) {
											System.out.println("HitTarget!!!! at " + entity.offsetX + "," + entity.height + "," + entity.depth);
											((Enemy) entity).hitPart = 0;
											entity.hitBy = bullet;
											int previousState = entity.state;
											entity.setState(Player.ATTACK);
											if (previousState != Player.ATTACK && previousState != Player.DEAD
													&& (entity.state == Player.ATTACK || entity.state == Player.DEAD)) {
												this.setScore(score + 100);
												this.setFocus(entity);
											}
										} else {
											entity.onAction(Player.ATTACK);
											this.setScore(score - 200);
											this.setFocus(entity);
										}

										camera.removeBullet(bulletIndex);
										--bulletIndex;
									}
								} else {
									int part;
									if ((part = Actor3D.checkCollision(entity, Enemy.BODY_BOX, Enemy.HEAD_BOX, camera.getBullet(bulletIndex))) >= 0) {
										if (entity instanceof Enemy && Math.abs(entity.depth) <= Background.depths[0] + 100) {
											if (entity.state != Player.DEAD) {
												this.showMessage(Strings.TOO_CLOSE_MESSAGE);
											}
										} else {
											if (entity instanceof Enemy) {
												System.out.println("Hit!!!! at " + entity.offsetX + "," + entity.height + "," + entity.depth);
												((Enemy) entity).hitPart = part;
												entity.hitBy = bullet;
												int previousState = entity.state;
												entity.setState(Player.ATTACK);
												if (previousState != Player.ATTACK && previousState != Player.DEAD
														&& (entity.state == Player.ATTACK || entity.state == Player.DEAD)) {
													this.setScore(score + 100);
													this.setFocus(entity);
												}
											} else {
												entity.onAction(Player.ATTACK);
												this.setScore(score - 200);
												this.setFocus(entity);
											}

											camera.removeBullet(bulletIndex);
											--bulletIndex;
										}
									}
								}
							}
						} catch (Exception e) {
						}
					}
				}

				int damage;
				// Health falls only if the camera's pose is 2 after setPose. setHealth returning
				// true in state 4 switches to state 6.
				if ((damage = Enemy.collectDamage()) > 0) {
					camera.setPose(2, false);
					if (camera.pose == 2 && camera
							.setHealth(camera.health - damage) && this.state == 4) {
						this.setState(6);
					}
				}

				if (this.tutorialMode == 0 && cameraShifting) {
					shiftSum += shiftStep;
					// Tests before moving, so moveCameraZ(4) moves eight steps (-1200). A running
					// turn also ends the shift.
					if (turning || Math.abs(shiftSum) > Math.abs(shiftTotal)) {
						cameraShifting = false;
					} else {
						camera.travel += getShiftStep();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	public final boolean checkProximityHit() {
		boolean outOfReach = false;
		if (this.tutorialMode != 0) {
			// The lesson hero is struck when it is within 100 of the aim line and between
			// getRange(0) and depths[0] + 100 in depth. Lessons always return false.
			if (Math.abs(this.hero.offsetX + this.lessonCamera.aimX) < 100
					&& Math.abs(this.hero.depth) <= Background.depths[0] + 100
					&& Math.abs(this.hero.depth) >= this.lessonCamera.getRange(0)) {
				if (this.hero instanceof Enemy) {
					this.hero.hitPart = 0;
					this.hero.hitBy = null;
					this.hero.setState(Player.ATTACK);
				}

				return false;
			}
		} else {
			for (int i = 0; i < entities.size(); ++i) {
				Player entity;
				if (Math.abs((entity = (Player) entities.elementAt(i)).offsetX
						+ camera.aimX) < 100) {
					// Only the first entity on the aim line inside the depth band is struck. The
					// result is true when that entity's counter is 0 or below. Live entities on
					// the line but beyond the band trigger the out-of-reach message when nothing
					// was struck.
					if (Math.abs(entity.depth) <= Background.depths[0] + 100
							&& Math.abs(entity.depth) >= camera.getRange(0)) {
						if (entity instanceof Enemy) {
							((Enemy) entity).hitPart = 0;
							entity.hitBy = null;
							int previousState = entity.state;
							entity.setState(Player.ATTACK);
							if (previousState != Player.ATTACK && previousState != Player.DEAD
									&& (entity.state == Player.ATTACK || entity.state == Player.DEAD)) {
								this.setScore(score + 100);
								this.setFocus(entity);
							}
						} else {
							entity.onAction(Player.ATTACK);
							this.setScore(score - 200);
							this.setFocus(entity);
						}

						if (entity.getCounter() <= 0) {
							return true;
						}

						return false;
					}

					if (Math.abs(entity.depth) > Background.depths[0] + 100 && entity.state != Player.DEAD) {
						outOfReach = true;
					}
				}
			}

			if (outOfReach) {
				this.showMessage(Strings.OUT_OF_REACH_MESSAGE);
			}
		}
		return false;
	}

	// Keys read group_kind_step_substep; 142857 marks an axis without movement.
	public final boolean playCameraMove(String key) {
		// Moves start only when no motion is running. While something is running, the method just
		// reports whether the key exists and leaves it in place for later.
		if (!turning && !cameraShifting && !cameraMovingY) {
			if (cameraMoves.containsKey(key)) {
				System.out.println("Found key: " + key);

				try {
					int value;
					// Element 0 is not read here. {x, 142857, 4, 142857} starts only
					// moveCameraZ(4). The key is removed after its moves start, so it plays once,
					// and the result is true even if starting them threw.
					if ((value = ((int[]) cameraMoves.get(key))[1]) != 142857) {
						moveCameraY(value);
					}

					if ((value = ((int[]) cameraMoves.get(key))[2]) != 142857) {
						moveCameraZ(value);
					}

					if ((value = ((int[]) cameraMoves.get(key))[3]) != 142857) {
						turnCamera(value);
					}

					System.out.println("remove key: " + key);
					cameraMoves.remove(key);
				} catch (Exception e) {
				}

				return true;
			} else {
				return false;
			}
		} else {
			return cameraMoves.containsKey(key);
		}
	}

	/**
	 * creationIndex is advanced when a wave's models finish loading (see updateSession). While
	 * that wave is live, the current group is therefore one behind it. This is separate from the
	 * createdCount field, which the loader thread uses as a path counter.
	 */
	public final int currentGroup() {
		if (this.sessionReady) {
			return this.creationIndex - 1;
		} else {
			return this.creationIndex;
		}
	}

	public final int getRemainingKills() {
		int currentLevel;
		// An out-of-range level gives 0. Level 3 shows one fewer than it needs: 9 becomes 8.
		if ((currentLevel = this.level) >= 0 && currentLevel < this.killsNeeded.length) {
			int kills = this.killsNeeded[currentLevel];
			if (currentLevel == 3) {
				kills--;
			}
			return kills;
		} else {
			return 0;
		}
	}

	public final void paintWorld(Graphics g) {
		int mapVariant;
		// Stage 0 draws the intro only from counter 12 on, once the map has closed and the scroll
		// has begun. Stage 1 uses weapon icon variant 1 on levels 3 and 5 and 0 elsewhere.
		if (this.stage != 0) {
			if (this.stage == 2) {
				Hud.drawMap(g);
			} else if (this.stage == 1) {
				Hud.setClipToScreen(g);
				g.setColor(3355443);
				g.fillRect(0, 0, screenWidth, screenHeight);
				this.paintBackground(g);
				mapVariant = 0;
				if (this.level == 3 || this.level == 5) {
					mapVariant = 1;
				}

				Hud.drawWeaponIcon(g, mapVariant);
			} else if (this.stage == 3) {
				this.paintBackground(g);
			}
		} else if (this.getCounter() > 11) {
			this.paintIntro(g);
		}

	}

	public final void paintIntro(Graphics g) {
		Hud.setClipToScreen(g);
		// Draws the sky, the far layers, the near layers and the front, then the camera and the
		// HUD, with no entities.
		g.setColor(this.background.skyColor);
		g.fillRect(0, 0, screenWidth, screenHeight);

		int layer;
		for (layer = 0; layer < 5; ++layer) {
			this.background.paintFar(g, layer);
		}

		for (layer = 0; layer < 5; ++layer) {
			this.background.paintLayer(g, layer);
		}

		this.background.paintFront(g);
		camera.paint(g);
		Hud.drawStatusPanel(g, camera.covered, camera.pose, camera.weaponType, camera.mode, this.getRemainingKills());
		camera.paintHud(g);
		Hud.drawGauge(g, camera.health, 100);
		Hud.drawNumber(g, score);
		Hud.drawWeaponHud(g);

	}

	public final void paintStatic(Graphics g) {
		this.paintBackground(g);
	}

	public final void paintEnding(Graphics g) {
		this.paintBackground(g);
		Hud.drawNotice(g, Strings.END_MESSAGE);
	}

	public final void paintRescue(Graphics g) {
		this.paintBackground(g);
		// The model's y follows tick: tick 5 gives 5 % 4 = 1 and offset 100. This needs
		// setState(7) to have built the model.
		this.splashModel.setPosition(0, this.shakeOffsets[this.tick
				% this.shakeOffsets.length], 1500);
		this.splashModel.render(g);
		Hud.drawNotice(g, Strings.RESCUE_MESSAGE);
	}

	public final void paintLesson(Graphics g) {
		Hud.setClipToScreen(g);
		g.setColor(this.background.skyColor);
		g.fillRect(0, 0, screenWidth, screenHeight);

		int layer;
		for (layer = 0; layer < 5; ++layer) {
			this.background.paintFar(g, layer);
		}

		for (layer = 0; layer < 5; ++layer) {
			this.background.paintLayer(g, layer);
			// Layer n draws objects with depth in [depths[4 - n], depths[5 - n]), and layer 0 is
			// capped at 8100, so drawing goes from farthest to nearest. Bullets and shots nearer
			// than depths[0] are drawn with layer 3.
			int far = layer >= 1 ? Background.depths[5 - layer] : 8100;
			int near = Background.depths[4 - layer];
			if (this.hero.getAdjustedDepth() < far && this.hero.getAdjustedDepth() >= near) {
				this.hero.render(g);
			}

			int i;
			for (i = 0; i < this.lessonCamera.getBulletCount(); ++i) {
				if (this.lessonCamera.getBullet(i).getAdjustedDepth() < far
						&& this.lessonCamera.getBullet(i).getAdjustedDepth() >= near) {
					this.lessonCamera.paintBullet(g, i);
				} else if (layer == 3 && this.lessonCamera.getBullet(i).getAdjustedDepth() <= Background.depths[0]) {
					this.lessonCamera.paintBullet(g, i);
				}
			}

			for (i = 0; i < Enemy.getShotCount(); ++i) {
				if (Enemy.getShot(i).getAdjustedDepth() < far
						&& Enemy.getShot(i).getAdjustedDepth() >= near) {
					Enemy.paintShot(g, i);
				} else if (layer == 3 && Enemy.getShot(i).getAdjustedDepth() <= Background.depths[0]) {
					Enemy.paintShot(g, i);
				}
			}

			Actor3D model;
			if (this.lessonCamera.getProjectile() != null) {
				if ((model = this.lessonCamera.getProjectile()).getAdjustedDepth() < far
						&& model.getAdjustedDepth() >= near) {
					model.render(g);
				}
			} else if (this.lessonCamera.mode == 2) {
				this.lessonCamera.paintCharge(g);
			}

			if (this.lessonCamera.effectModel != null
					&& this.lessonCamera.effectFrames[0] > 0
					&& (model = this.lessonCamera.effectModel).getAdjustedDepth() < far && model.getAdjustedDepth()
					>= near) {
				model.render(g);
			}
		}

		this.lessonCamera.paint(g);
		Hud.drawStatusPanel(g, this.lessonCamera.covered, this.lessonCamera.pose, this.lessonCamera.weaponType, this.lessonCamera.mode, this.getRemainingKills());
		this.lessonCamera.paintSight(g);
		this.lessonCamera.paintHud(g);
		// The crosshair blinks between styles 0 and 1 when a target is locked and no aim movement
		// is running. Otherwise it uses style 2.
		if (this.lessonCamera.target != null && this.aimCount == 0) {
			if (this.tick % 2 == 0) {
				Hud.drawCrosshair(g, 0);
			} else {
				Hud.drawCrosshair(g, 1);
			}
		} else {
			Hud.drawCrosshair(g, 2);
		}

		g.setClip(0, 0, screenWidth, screenHeight);
		Hud.drawTwoDigitCount(g, this.timeLeft, this.framesPerSecond);
		Hud.drawGauge(g, this.lessonCamera.health, 100);
		Hud.drawTextBar(g, this.focusName, this.focusLabelFrame, this.focusColor, this.focusCounter, 100);
		Hud.drawNumber(g, score);
		Hud.drawWeaponHud(g);
		if (this.state == 4 && this.lessonCamera.getRounds() <= 0
				&& this.lessonCamera.mode == 0) {
			Hud.drawNotice(g, Strings.RELOAD_MESSAGE);
		}

		if (this.message != null) {
			Hud.drawNotice(g, this.messageId);
		}

		int language = MainMIDlet.getInstance().language;
		// The lesson and the hero's row choose the tutorial text. Lesson 2 row 2 shows the weapon
		// icon instead.
		if (lesson == 0) {
			switch (this.hero.getCursorRow()) {
				case 0:
					Hud.drawMessageBox(g, Strings.TUTORIAL_TEXTS[language][0][0]);
					break;
				case 1:
					Hud.drawMessageBox(g, Strings.TUTORIAL_TEXTS[language][0][1]);
					break;
				case 3:
					Hud.drawMessageBox(g, Strings.TUTORIAL_TEXTS[language][0][2]);
					break;
				case 5:
					Hud.drawMessageBox(g, Strings.TUTORIAL_TEXTS[language][0][3]);
					break;
				default:
					break;
			}
		} else if (lesson == 1) {
			switch (this.hero.getCursorRow()) {
				case 0:
					Hud.drawMessageBox(g, Strings.TUTORIAL_TEXTS[language][1][0]);
					break;
				case 1:
					Hud.drawMessageBox(g, Strings.TUTORIAL_TEXTS[language][1][1]);
					break;
				default:
					break;
			}
		} else if (lesson == 2) {
			switch (this.hero.getCursorRow()) {
				case 0:
					Hud.drawMessageBox(g, Strings.TUTORIAL_TEXTS[language][2][0]);
					break;
				case 1:
					Hud.drawMessageBox(g, Strings.TUTORIAL_TEXTS[language][2][1]);
					break;
				case 2:
					Hud.drawWeaponIcon(g, 0);
					break;
				case 3:
					Hud.drawMessageBox(g, Strings.TUTORIAL_TEXTS[language][2][2]);
					break;
				case 4:
					Hud.drawMessageBox(g, Strings.TUTORIAL_TEXTS[language][2][3]);
					break;
				default:
					break;
			}
		}

	}

	private boolean handleKey(int gameAction) {
		// The row is the tutorial step. Only a fire press at lesson 0 row 2 or lesson 1 rows 1 and
		// 2 returns false and so reaches the game's own handling; every other path, including the
		// breaks, returns true.
		if (lesson == 0) {
			switch (this.hero.getCursorRow()) {
				case 0:
					this.requestHeroMove();
					return true;
				case 1:
					if (gameAction == FIRE) {
						++this.attackCount;
					}

					this.requestHeroMove();
					return true;
				case 2:
					if (gameAction == FIRE) {
						++this.attackCount;
						return false;
					}
					break;
				case 3:
					if (gameAction == UP && !this.shieldHeld) {
						if (this.lessonCamera.raiseBlocked) {
							this.showMessage(Strings.BLOCKED_MESSAGE);
						} else {
							this.lessonCamera.raise();
						}

						this.shieldHeld = true;
					}

					this.requestHeroMove();
					return true;
				case 4:
					if (gameAction == UP && !this.shieldHeld) {
						if (this.lessonCamera.raiseBlocked) {
							this.showMessage(Strings.BLOCKED_MESSAGE);
						} else {
							this.lessonCamera.raise();
						}

						this.shieldHeld = true;
						return true;
					}
					break;
				case 5:
					this.requestHeroMove();
					if (gameAction == DOWN) {
						this.lessonCamera.crouch();
					}

					return true;
				case 6:
					if (gameAction == DOWN) {
						this.lessonCamera.crouch();
						return true;
					}
					break;
				default:
					break;
			}
		} else if (lesson == 1) {
			switch (this.hero.getCursorRow()) {
				case 0:
					this.requestHeroMove();
					return true;
				case 1:
					this.requestHeroMove();
					if (gameAction == FIRE) {
						++this.attackCount;
						return false;
					}

					return true;
				case 2:
					if (gameAction == FIRE) {
						++this.attackCount;
						return false;
					}
					break;
				default:
					break;
			}
		} else if (lesson == 2) {
			switch (this.hero.getCursorRow()) {
				case 0:
				case 1:
					// lessonTicks set to 0 counts upward. In row 2, fire sets -1, which makes
					// updateLesson count downward.
					this.lessonTicks = 0;
					this.requestHeroMove();
					return true;
				case 2:
					if (gameAction == FIRE) {
						this.lessonTicks = -1;
						return true;
					}
					break;
				case 5:
					if (gameAction == FIRE) {
						++this.attackCount;
						return true;
					}
					break;
				default:
					break;
			}
		}

		return true;
	}

	public final void paintBackground(Graphics g) {
		Hud.setClipToScreen(g);
		g.setColor(this.background.skyColor);
		g.fillRect(0, 0, screenWidth, screenHeight);

		int layer;
		for (layer = 0; layer < 5; ++layer) {
			this.background.paintFar(g, layer);
		}

		for (layer = 0; layer < 5; ++layer) {
			this.background.paintLayer(g, layer);
			int far = layer >= 1 ? Background.depths[5 - layer] : 8100;
			int near = Background.depths[4 - layer];
			// Entities are drawn only once the wave is ready, and variant 10 is hidden in state 7.
			if (this.sessionReady) {
				for (int i = 0; i < entities.size(); ++i) {
					Player entity = (Player) entities.elementAt(i);
					if (entity.getAdjustedDepth() < far
							&& entity.getAdjustedDepth() >= near
							&& (entity.variant != 10 || this.state != 7)) {
						entity.render(g);
					}
				}
			}

			Actor3D model;
			// Bullets, enemy shots and the projectile or charge are drawn only in state 4.
			if (this.state == 4) {
				int i;
				for (i = 0; i < camera.getBulletCount(); ++i) {
					if (camera.getBullet(i).getAdjustedDepth() < far
							&& camera.getBullet(i).getAdjustedDepth() >= near) {
						camera.paintBullet(g, i);
					} else if (layer == 3 && camera.getBullet(i).getAdjustedDepth() <= Background.depths[0]) {
						camera.paintBullet(g, i);
					}
				}

				for (i = 0; i < Enemy.getShotCount(); ++i) {
					if (Enemy.getShot(i).getAdjustedDepth() < far
							&& Enemy.getShot(i).getAdjustedDepth() >= near) {
						Enemy.paintShot(g, i);
					} else if (layer == 3 && Enemy.getShot(i).getAdjustedDepth() <= Background.depths[0]) {
						Enemy.paintShot(g, i);
					}
				}

				if (camera.getProjectile() != null) {
					if ((model = camera.getProjectile()).getAdjustedDepth() < far
							&& model.getAdjustedDepth() >= near) {
						model.render(g);
					}
				} else if (camera.mode == 2) {
					camera.paintCharge(g);
				}
			}

			if (camera.effectModel != null
					&& camera.effectFrames[0] > 0
					&& (model = camera.effectModel).getAdjustedDepth() < far && model.getAdjustedDepth()
					>= near) {
				model.render(g);
			}
		}

		// States 5, 6 and 7 draw Hud.drawPlayer instead of the camera, sight and status panel.
		// Those states also hide the score and the weapon HUD further down.
		if (this.state != 6 && this.state != 7 && this.state != 5) {
			camera.paint(g);
			Hud.drawStatusPanel(g, camera.covered, camera.pose, camera.weaponType, camera.mode, this.getRemainingKills());
			camera.paintSight(g);
			camera.paintHud(g);
		} else {
			Hud.drawPlayer(g);
		}

		if (this.state == 4) {
			if (camera.target != null && this.aimCount == 0) {
				if (this.tick % 2 == 0) {
					Hud.drawCrosshair(g, 0);
				} else {
					Hud.drawCrosshair(g, 1);
				}
			} else {
				Hud.drawCrosshair(g, 2);
			}

			g.setClip(0, 0, screenWidth, screenHeight);
		} else if (this.state == 3 && this.stage == 3) {
			Hud.drawNotice(g, Strings.STAGE_CLEAR_MESSAGE);
		}

		Hud.drawTwoDigitCount(g, this.timeLeft, this.framesPerSecond);
		Hud.drawGauge(g, camera.health, 100);
		Hud.drawTextBar(g, this.focusName, this.focusLabelFrame, this.focusColor, this.focusCounter, 100);
		if (this.state != 6 && this.state != 7 && this.state != 5) {
			Hud.drawNumber(g, score);
			Hud.drawWeaponHud(g);
		}

		if (this.state == 4 && camera.getRounds() <= 0
				&& camera.mode == 0) {
			Hud.drawNotice(g, Strings.RELOAD_MESSAGE);
		}

		if (this.message != null) {
			Hud.drawNotice(g, this.messageId);
		}

	}

	// =========================================================================
	// Accessors used by the loader threads
	// =========================================================================

	public static final int setStage(GameScreen screen, int stage) {
		// Each setter returns the value it stores.
		screen.stage = stage;
		return stage;
	}

	public static final Camera getCameraRef() {
		return camera;
	}

	public static final Camera setCamera(Camera newCamera) {
		camera = newCamera;
		return newCamera;
	}

	public static final Background getBackground(GameScreen screen) {
		return screen.background;
	}

	public static final Background setBackground(GameScreen screen, Background newBackground) {
		screen.background = newBackground;
		return newBackground;
	}

	public static final Vector getEntities() {
		return entities;
	}

	public static final Vector setEntities(Vector list) {
		entities = list;
		return list;
	}

	public static final Hashtable setCameraMoves(Hashtable moves) {
		GameScreen.cameraMoves = moves;
		return moves;
	}

	public static final Hashtable setKillCounts(GameScreen screen, Hashtable counts) {
		screen.killCounts = counts;
		return counts;
	}

	/**
	 * @return the modelPaths
	 */
	public static final String[] getModelPaths() {
		return modelPaths;
	}

	/**
	 * @return the texturePaths
	 */
	public static final String[][] getTexturePaths() {
		return texturePaths;
	}

	public static final Hashtable getKillCountsOf(GameScreen screen) {
		return screen.killCounts;
	}

	public static final int[] getToggleArray(GameScreen screen) {
		return screen.toggles;
	}

	public static final String setMessageText(GameScreen screen, String text) {
		screen.message = text;
		return text;
	}

}
