/*
 * Runs a whole MIDP platform game on one full-screen Canvas: the run thread latches key input,
 * advances a numbered gameState machine through updateFrame and then paints synchronously, aiming
 * at one frame per 50 ms. Each gameState value has an update method, an enter method, an exit
 * method and a paint branch, and a change requested through setNextState is applied only at the
 * start of the next frame. Play (state 9) first loads a level over several frames (tileset PNGs, a
 * binary tile map, objects found in the tile types), then moves the hero, enemies, pickups and
 * camera, with overlays for a pause menu, a shop and an SMS purchase prompt. Progress, scores, the
 * sound option and paid unlocks persist in two record stores, and most state lives in static
 * fields.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable {

	/**
	 * Read from the SMS-Channel application property in the constructor, falling back to "000";
	 * smsCode puts it, followed by smsGameId, into every purchase message.
	 */
	public static String smsChannel;

	public static String smsGameId;
	/**
	 * Outcome of the current purchase message: 0 while pending, 1 after success, 2 after failure;
	 * pollSms sets it and openPrompt resets it to 0.
	 */
	public static byte smsState;
	/**
	 * Number of five-level blocks unlocked by purchase; a level whose one-based number is
	 * divisible by 5 can only be finished when paidLevels is at least that number divided by 5, so
	 * the tenth level needs 2. Loaded from the GnomesSms store.
	 */
	public static int paidLevels = 0;
	/**
	 * Item the purchase prompt is about, 1 to 5; it picks the description (at index minus one) and
	 * the reward applied in handlePromptResult.
	 */
	private static byte promptIndex;
	private static byte purchaseIndex;
	private static SmsSender smsSender;
	/**
	 * Highlighted row of the shop list, kept in 0..shopItems.length - 1 by the modulo wrap in
	 * updatePlaying.
	 */
	private static int menuSelection;
	public static Gnomes midlet = null;
	/**
	 * Cleared by the exit screen; run then finishes its current frame, leaves the loop and calls
	 * midlet.quit.
	 */
	public static boolean running = false;
	private static GameCanvas instance = null;
	/**
	 * Fixed layout size; every screen position below is computed from these two values.
	 */
	public static int screenWidth = 128;
	public static int screenHeight = 148;

	private static boolean paused = false;

	public static LevelData spriteSet;

	/**
	 * Overlay inside play: 0 normal play, 1 pause menu, 2 shop list, 3 purchase prompt;
	 * previousState records where a prompt returns to.
	 */
	private static byte screenState = 0;
	private static byte previousState;
	/**
	 * dialogText as it was before showPrompt replaced it; handlePromptResult puts it back.
	 */
	private static String savedText;
	public SpriteGroup effectGroup;
	public Animation sceneA;
	public Animation sceneB;
	public Animation sceneC;
	/**
	 * Level timer in ticks, not seconds: initMenu sets 300 and updatePlaying subtracts one
	 * whenever fps is a multiple of 6.
	 */
	public short timeLeft;
	public int score;
	public int prevScore;

	/**
	 * Upper end of the level-select range; finishLevel sets it to the one-based number of the
	 * level just cleared.
	 */
	public byte currentLevel = 0;

	public byte selectedLevel = 0;
	/**
	 * Raw key of the last keyPressed; latchInput moves it into pressedKey once per frame.
	 */
	private static int keyCode;
	/**
	 * One bit per key currently down: 1 up, 2 down, 4 left, 8 right, 0x10 fire, and 0x20, 0x80,
	 * 0x40, 0x100 for the digit keys '1', '3', '7', '9'; keyReleased clears them.
	 */
	private static int keyBits;
	/**
	 * Internal action of the last press: 1 up, 2 down, 3 left, 4 right, 5 fire, 21 and 22 for the
	 * two key codes marked as soft keys, 6 to 9 for game keys A to D.
	 */
	private static int gameAction;
	/**
	 * Bits seen down since the last latch; keyPressed ORs keyBits in, so a press released within
	 * the same frame is still reported once by getHeldKeys.
	 */
	private static int keysHeld;
	/**
	 * Set once getHeldKeys has latched this frame, so later calls in the same frame return the
	 * same bits.
	 */
	private static boolean keysLatched;
	private static int keysPrevious;
	/**
	 * pressedKey and actionCode are one-shot per frame: filled by latchInput, zero when nothing
	 * was pressed, and replaced at the start of the next frame.
	 */
	public static int pressedKey;
	public static int actionCode;
	/**
	 * Stored inverted in saveData[3]: 0 means on.
	 */
	public static boolean soundOn = true;
	public String leftLabel = null;
	public String rightLabel = null;
	/**
	 * World positions of up to three tile-type-10 markers found by initLevelObjects; enemies spawn
	 * from the entry enemyIndex selects.
	 */
	private int[] enemyStartX = new int[3];
	private int[] enemyStartY = new int[3];

	public static long frameStartMillis = 0L;

	/**
	 * fps counts frames within the current wall-clock second, restarting at 1 when the second
	 * changes; play uses it as a cheap frame counter.
	 */
	public static long lastSecond = 0L;
	public static int fps = 1;
	/**
	 * Set while exitState and enterState run so paint never draws a state that is half torn down
	 * or half built; starts set until the first transition completes.
	 */
	private static boolean skipPaint = true;
	/**
	 * Starts at -1 while nextState is 0, so the first updateFrame takes the transition path and
	 * enters the splash.
	 */
	private static byte gameState = -1;
	private static byte nextState = 0;

	/**
	 * Enemies knocked out in this level; the third ends the level or opens the unlock prompt.
	 */
	private int hitCount;
	/**
	 * Frames left for the banner text; paintBanner decrements it once per paint.
	 */
	private byte bannerTimer;
	public Walker hound;
	/**
	 * Current step of the scripted intro in updateStory.
	 */
	private int stepIndex = 0;
	public static int splashTimer = 0;
	public static Image splashImage = null;
	public Image titleImage = null;
	public static int cameraX;
	public static int cameraY;
	public static int halfScreenWidth;
	public static int halfScreenHeight;
	public static Hero hero;
	public static Pickup[] items;
	public static Enemy storyGuard;
	public static Enemy[] enemies;
	public static String dialogText = null;
	public static int dialogScroll = 0;
	public static boolean scrollUpAvailable = false;
	public static boolean scrollDownAvailable = false;

	private static String tilemapName;
	private static String tilesetName;
	private static String baseSetName;
	public String loadedLevel;
	/**
	 * Next entry of enemyStartX to spawn from; loadLevel step 6 uses entry 0 and then advances it.
	 */
	private byte enemyIndex = 0;
	/**
	 * Progress of loadLevel from 0 to 7; any value below 7 means the level is still loading, and
	 * the exit handlers reset it to 0 so the next entry loads again.
	 */
	private byte loadStep = 0;
	/**
	 * Pause-menu item, wrapped to 0..2.
	 */
	private int menuCursor;
	/**
	 * Positions of the four burst sprites drawn by paintEffects, all starting at the collected
	 * pickup.
	 */
	public int[] effectX = new int[4];
	public int[] effectY = new int[4];
	public int effectStep;
	public boolean showEffect = false;
	/**
	 * Banner text index into GameText.bannerTexts, -1 for none.
	 */
	private int bannerIndex = -1;
	/**
	 * Lower clip line of paintDialog: a line is drawn only while its y is at most textY minus the
	 * 18-pixel line spacing.
	 */
	private static int textY = screenHeight;
	public static Player currentPlayer;
	public static Player[] players = new Player[4];
	private static byte[][] midiData = new byte[4][];
	private static String[] midiFiles = new String[] { "/title.mid",
			"/hit.mid", "/eat.mid", "/gameover.mid" };
	/**
	 * Record 1 of the Gnomes store: bytes 0 and 1 the score high byte first, byte 2 the highest
	 * unlocked level index, byte 3 the sound flag.
	 */
	public static byte[] saveData = new byte[4];
	/**
	 * Record 2 of the Gnomes store: five scores of two bytes each, high byte first, best first.
	 */
	public static byte[] scoreTable = new byte[10];
	/**
	 * PNG bytes of the tileset being loaded; createTileImage decodes and then drops them.
	 */
	public static byte[] tilesetBytes;

	private static int tilesetLength = 0;
	public static byte[] paletteBackup;

	public static Image baseTilesetImage;
	public static Image bigTilesetImage;
	public static int fieldTilesX;
	public static int fieldTilesY;
	public static int tileCount;
	public static int mapPixelWidth;
	public static int mapPixelHeight;
	public static int tileWidth;
	public static int tileHeight;
	/**
	 * Tile ids of the map, one byte each when tilesAreBytes is set and otherwise in tileIdsShorts;
	 * loadLevelData keeps only one of the pair.
	 */
	public static byte[] tileIdsBytes;
	public static short[] tileIdsShorts;
	public static byte[] tileFlagsBytes;
	public static short[] tileFlagsShorts;
	public static boolean tilesAreBytes;
	/**
	 * One behaviour code per map cell in row-major order; the door and object scans below assume
	 * rows of 37 cells, 16 pixels each.
	 */
	public static byte[] tileTypes;
	public static int bigTilesetColumns;
	public static int baseTilesetColumns;
	public static int baseTilesetRows;
	public static int viewWidth;
	public static int viewHeight;
	public static int scrollMaxX;
	public static int scrollMaxY;
	public static int viewColumns;
	public static int viewRows;
	public static int visibleColumns;
	public static int visibleRows;
	public static int drawWidth;
	public static int drawHeight;

	/**
	 * Order matters: loadSave must run before soundOn is taken from saveData[3]. Missing or empty
	 * SMS properties, or any exception while reading them, fall back to strings of zeros, and
	 * paidLevels is restored from its own store.
	 */
	public GameCanvas(Gnomes midlet) {
		GameCanvas.midlet = midlet;
		running = true;
		System.out.print("construct end");

		loadSave();
		soundOn = saveData[3] == 0;

		instance = this;

		loadMidis();
		setFullScreenMode(true);
		try {
			smsChannel = midlet.getAppProperty("SMS-Channel");
			if (null == smsChannel || smsChannel.length() <= 0)
				smsChannel = "000";
			smsGameId = midlet.getAppProperty("SMS-GameId");
			if (null == smsGameId || smsGameId.length() <= 0)
				smsGameId = "000000";

		} catch (Exception e) {
			smsChannel = "000";
			smsGameId = "000000";

		}

		paidLevels = loadSmsRecord();
		System.out.print("construct end");
	}

	/**
	 * Reads each MIDI resource fully into memory and wraps it in a Player; the same index links
	 * midiFiles, midiData and players. An exception ends the loop and leaves the later players
	 * null.
	 */
	public static void loadMidis() {

		try {
			for (int i = 0; i < midiFiles.length; i++) {
				midiData[i] = readResource(midiFiles[i]);
				players[i] = Manager.createPlayer(new ByteArrayInputStream(
						midiData[i]), "audio/midi");
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Clears every input field; used on each state change and when the canvas is hidden, so a key
	 * whose release was never delivered does not stay down.
	 */
	public static final void resetInput() {
		pressedKey = 0;
		actionCode = 0;
		keysHeld = 0;
		keyCode = 0;
		gameAction = 0;
		keyBits = 0;
		keysLatched = false;
		keysPrevious = 0;
	}

	/**
	 * Digit keys are matched first (codes 49 to 57 are '1' to '9'): '2', '4', '6', '8' and '5'
	 * give up, left, right, down and fire both as a bit and as an action, while '1', '3', '7', '9'
	 * only set bits. Other keys go through getGameAction, where the MIDP UP, LEFT, RIGHT, DOWN and
	 * FIRE constants map to the same internal codes and GAME_A to GAME_D become actions 6 to 9
	 * without bits.
	 */
	public void keyPressed(int keyCode) {
		GameCanvas.keyCode = keyCode;
		boolean handled = true;
		switch (keyCode) {
		// soft keys
		case -22:
			gameAction = 22;
			break;
		case -21:
			gameAction = 21;
			break;
		case 49:
			keyBits |= 0x20;
			break;
		case 50:
			keyBits |= 1;
			gameAction = 1;
			break;
		case 51:
			keyBits |= 0x80;
			break;
		case 52:
			keyBits |= 4;
			gameAction = 3;
			break;
		case 53:
			keyBits |= 0x10;
			gameAction = 5;
			break;
		case 54:
			keyBits |= 8;
			gameAction = 4;
			break;
		case 55:
			keyBits |= 0x40;
			break;
		case 56:
			keyBits |= 2;
			gameAction = 2;
			break;
		case 57:
			keyBits |= 0x100;
			break;
		default:
			handled = false;
			break;
		}

		if (!handled) {
			switch (getGameAction(keyCode)) {
			case 1:
				gameAction = 1;
				keyBits |= 1;
				break;
			case 2:
				gameAction = 3;
				keyBits |= 4;
				break;
			case 5:
				gameAction = 4;
				keyBits |= 8;
				break;
			case 6:
				gameAction = 2;
				keyBits |= 2;
				break;
			case 8:
				gameAction = 5;
				keyBits |= 0x10;
				break;
			case 9:
				gameAction = 6;
				break;
			case 10:
				gameAction = 7;
				break;
			case 11:
				gameAction = 8;
				break;
			case 12:
				gameAction = 9;
				break;
			default:
				break;
			}
		}

		// Accumulates so that getHeldKeys still sees this key on the next frame even if it is
		// released first.
		keysHeld |= keyBits;
	}

	/**
	 * Clears only keyBits; keysHeld keeps the bit until the next latch copies keyBits over it, so
	 * a short tap still counts for one frame. Soft keys and game keys A to D set no bit and need
	 * no clearing.
	 */
	public void keyReleased(int keyCode) {
		boolean handled = true;
		switch (keyCode) {
		case 49:
			keyBits &= ~0x20;
			break;
		case 50:
			keyBits &= ~1;
			break;
		case 51:
			keyBits &= ~0x80;
			break;
		case 52:
			keyBits &= ~4;
			break;
		case 53:
			keyBits &= ~0x10;
			break;
		case 54:
			keyBits &= ~8;
			break;
		case 55:
			keyBits &= ~0x40;
			break;
		case 56:
			keyBits &= ~2;
			break;
		case 57:
			keyBits &= ~0x100;
			break;
		default:
			handled = false;
			break;
		}

		if (!handled) {
			switch (getGameAction(keyCode)) {
			case 1:
				keyBits &= ~1;
				return;
			case 2:
				keyBits &= ~4;
				return;
			case 5:
				keyBits &= ~8;
				return;
			case 6:
				keyBits &= ~2;
				return;
			case 8:
				keyBits &= ~0x10;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Called once at the start of each frame: publishes the last press as the frame's pressedKey
	 * and actionCode and clears the sources, so only the last press since the previous frame is
	 * seen and it is acted on in one frame. Clearing keysLatched lets the next getHeldKeys take a
	 * fresh snapshot.
	 */
	private static void latchInput() {
		pressedKey = keyCode;
		keyCode = 0;

		actionCode = gameAction;
		gameAction = 0;

		keysLatched = false;
	}

	/**
	 * The first call in a frame returns keysHeld as accumulated since the last latch and replaces
	 * it with the keys down now. Example: '4' pressed and released between frames leaves keysHeld
	 * 4 and keyBits 0, so this frame reports left and the next frame reports nothing.
	 */
	public static final int getHeldKeys() {
		if (!(keysLatched)) {
			keysPrevious = keysHeld;
			keysHeld = keyBits;
			keysLatched = true;
		}

		return keysPrevious;
	}

	/**
	 * Makes sure the held-key latch happens once per frame even when the current state never asked
	 * for held keys.
	 */
	private static void pollInput() {
		getHeldKeys();
	}

	/**
	 * Each frame: collect garbage, latch input, update and paint, latch held keys, count the
	 * frame, then sleep in 1 ms steps until at least 50 ms have passed since the frame began,
	 * which caps the loop at 20 frames per second.
	 */
	public void run() {
		while (running) {
			System.gc();

			frameStartMillis = System.currentTimeMillis();

			latchInput();

			updateFrame();

			pollInput();
			// Frames starting at 12950 ms and 13010 ms fall in different seconds, so fps restarts
			// at 1 on the second one.
			if (lastSecond < frameStartMillis / 1000) {
				lastSecond = frameStartMillis / 1000;
				fps = 1;
			} else {
				fps += 1;
			}

			do
				try {
					Thread.sleep(1);
				} catch (InterruptedException ie) {
				}

			while (System.currentTimeMillis() - frameStartMillis < 50);
		}

		midlet.quit();
	}

	/**
	 * When the canvas is hidden during play, opens the pause menu unless the pause menu or the
	 * purchase prompt is already showing, so the level waits there when the user returns.
	 */
	public void hideNotify() {
		resetInput();

		// open the pause menu when the game is interrupted
		if (gameState == 9 && screenState != 1 && screenState != 3) {
			setSoftKeys("返回", "确定");
			screenState = 1;
		}
	}

	/**
	 * Applies a pending setNextState at the top of the frame: exit the old state, switch, enter
	 * the new one, then reset input so the key that caused the switch is not handled again by the
	 * new state. Every path ends with repaint and serviceRepaints, which runs paint before
	 * returning, so one update and one paint happen per frame.
	 */
	public final void updateFrame() {
		if (paused)
			return;

		if (gameState != nextState) {
			skipPaint = true;
			exitState();
			gameState = nextState;

			enterState();

			resetInput();
			skipPaint = false;
		}

		switch (gameState) {
		case 0:
			updateSplash();
			break;

		case 1:
			updateTitle();
			break;

		case 2:
			updateLevelSelect();
			break;

		case 3:
			updateScores();
			break;

		case 4:
			updateHelp();
			break;

		case 5:
			updateOptions();
			break;

		case 6:
			updateAbout();
			break;

		// Confirmation screen before a new game: fire or action 22 starts the intro, state 10,
		// whose exit handler resets saved progress to level 0; action 21 returns to the title.
		case 7:
			switch (actionCode) {
			case 5:
			case 22:
				setNextState((byte) 10);
				repaint();
				serviceRepaints();
				return;

			case 21:
				setNextState((byte) 1);
				repaint();
				serviceRepaints();
				return;

			default:
				repaint();
				serviceRepaints();
				return;
			}

		case 8:
			updateExit();
			break;

		case 9:
			updatePlaying();
			break;

		case 10:
			updateStory();
			break;

		case 11:
			updateGameOver();
			break;

		case 12:
			updateLevelEnd();
			break;

		case 13:
			updateCongrats();
			break;

		default:
			break;
		}

		repaint();

		serviceRepaints();
	}

	/**
	 * Final congratulation screen; fire or action 22 returns to the title.
	 */
	private static void updateCongrats() {
		switch (actionCode) {
		case 5:
		case 22:
			setNextState((byte) 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Up and down cycle selectedLevel through 0..currentLevel with wrap: with currentLevel 3, up
	 * from 0 gives 3 and down from 3 gives 0. Left goes to the title, right to the score screen,
	 * fire starts play at selectedLevel.
	 */
	private void updateLevelSelect() {
		switch (actionCode) {
		case 1:
			selectedLevel--;
			if (selectedLevel < 0)
				selectedLevel = currentLevel;
			break;
		case 2:
			selectedLevel++;
			if (selectedLevel >= currentLevel + 1)
				selectedLevel = 0;
			break;
		case 3:
			setNextState((byte) 1);
			break;
		case 4:
			setNextState((byte) 3);
			break;
		case 5:
		case 22:
			setNextState((byte) 9);
			break;
		default:
			break;
		}
	}

	/**
	 * finishLevel has already advanced selectedLevel; once currentLevel reaches 20, fire leads to
	 * the congratulation state 13 instead of another level.
	 */
	private void updateLevelEnd() {
		switch (actionCode) {
		case 1:
			if (scrollUpAvailable) {
				// Scrolling moves the text by one 18-pixel line; paintDialog recomputes both
				// availability flags on every paint.
				dialogScroll += 18;
			}
			break;
		case 2:
			if (scrollDownAvailable) {
				dialogScroll -= 18;
			}
			break;
		case 5:
		case 22:
			if (currentLevel >= 20)
				setNextState((byte) 13);
			else {
				setNextState((byte) 9);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Game-over screen only scrolls its text; fire or action 22 returns to the title.
	 */
	private static void updateGameOver() {
		switch (actionCode) {
		case 1:
			if (scrollUpAvailable) {
				dialogScroll += 18;
			}
			break;
		case 2:
			if (scrollDownAvailable) {
				dialogScroll -= 18;
			}
			break;
		case 5:
		case 22:
			setNextState((byte) 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Help screen scrolls its text; left goes to options, right to the about screen.
	 */
	private static void updateHelp() {
		switch (actionCode) {
		case 1:
			if (scrollUpAvailable) {
				dialogScroll += 18;
			}
			break;
		case 2:
			if (scrollDownAvailable) {
				dialogScroll -= 18;
			}
			break;
		case 3:
			setNextState((byte) 5);
			break;
		case 4:
			setNextState((byte) 6);
			break;
		default:
			break;
		}
	}

	/**
	 * States 15 and 16 lock movement. On a type-0 tile while grounded the hero starts the sideways
	 * state 8 with fallDistance reset; in the air only leftPressed is recorded. Otherwise the hero
	 * walks unless the tile one step left and 4 pixels up is type 64. The camera is asked to
	 * follow in every case and scrollCamera decides whether it moves.
	 */
	public static void moveLeft() {
		if ((hero.state == 15) || (hero.state == 16))
			return;
		if ((getTile(hero.xPos, hero.yPos) == 0) && (!hero.isInAir())) {
			hero.fallDistance = 0;
			hero.state = 8;
		} else if ((getTile(hero.xPos, hero.yPos) == 0) && (hero.isInAir())) {
			hero.leftPressed = true;
		} else if (getTile(hero.xPos - hero.speed, hero.yPos - 4) != 64) {
			hero.move(2);
		}

		scrollCamera(-hero.speed, 0);
	}

	/**
	 * Mirror of moveLeft with state 9, rightPressed and move direction 3.
	 */
	public static void moveRight() {
		if ((hero.state == 15) || (hero.state == 16))
			return;
		if ((getTile(hero.xPos, hero.yPos) == 0) && (!hero.isInAir())) {
			hero.fallDistance = 0;
			hero.state = 9;
		} else if ((getTile(hero.xPos, hero.yPos) == 0) && (hero.isInAir())) {
			hero.rightPressed = true;
		} else if (getTile(hero.xPos + hero.speed, hero.yPos - 4) != 64) {
			hero.move(3);
		}

		scrollCamera(hero.speed, 0);
	}

	/**
	 * Climbing starts from a type-63 tile 4 pixels above while grounded and not in states 8 or 9,
	 * or continues while in states 6, 7 or 11 over a non-zero tile that isLadderTop does not
	 * report as a top. Each step moves 4 pixels and asks the camera to follow by the same amount.
	 */
	public static void climbUp() {
		if ((hero.state == 15) || (hero.state == 16))
			return;
		int tileID = getTile(hero.xPos, hero.yPos - 4);

		boolean followingLadder = ((tileID == 63) && (!hero.isInAir())
				&& (hero.state != 8) && (hero.state != 9));

		boolean belowLadderTop = ((!isLadderTop(hero.xPos, hero.yPos))
				&& ((hero.state == 6) || (hero.state == 11) || (hero.state == 7)) && (getTile(
					hero.xPos, hero.yPos) != 0));

		if ((followingLadder) || (belowLadderTop)) {
			hero.climbVertical(0);
			scrollCamera(0, -4);
		}
	}

	/**
	 * Three ways down: a type-63 tile 4 pixels below; state 7 on type 63 with type 64 just below;
	 * or standing on type 64 with type 63 one tile height lower, which lets the hero step down
	 * through the top tile.
	 */
	public static void climbDown() {
		if ((hero.state == 15) || (hero.state == 16))
			return;
		int tileID = getTile(hero.xPos, hero.yPos + 4);

		boolean ladderBelow = (tileID == 63);

		boolean hangingOnLadder = ((getTile(hero.xPos, hero.yPos) == 63)
				&& (getTile(hero.xPos, hero.yPos + 4) == 64) && (hero.state == 7));

		boolean ladderUnderFloor = ((getTile(hero.xPos, hero.yPos) == 64) && (getTile(
				hero.xPos, hero.yPos + tileHeight) == 63));

		if ((ladderBelow) || (hangingOnLadder) || (ladderUnderFloor)) {
			hero.climbVertical(1);
			scrollCamera(0, 4);
		}
	}

	/**
	 * Runs one loading step per frame until loadStep reaches 7, then dispatches by screenState;
	 * every overlay returns before any hero, enemy or timer logic, so the level stands still while
	 * the pause menu, the shop or a purchase prompt is open.
	 */
	public final void updatePlaying() {
		if (loadStep < 7) {
			loadLevel(selectedLevel);
			return;
		}

		// Action 21 in normal play opens the shop list after clearing the sender's sending flag.
		if ((actionCode == 21) && (screenState == 0)) {
			setSoftKeys("返回", "确定");
			if (screenState != 3) {
				previousState = 1;
				smsSender = SmsSender.getInstance();
				SmsSender.setSending(false);
				screenState = 2;
			}
			return;
		}

		// shop list
		if (screenState == 2) {
			if (pressedKey == 49) {
				openPrompt((byte) 3, (byte) 1);
			} else if (pressedKey == 50) {
				openPrompt((byte) 3, (byte) 2);
			} else if (pressedKey == 51) {
				openPrompt((byte) 3, (byte) 3);
			} else if (pressedKey == 52) {
				openPrompt((byte) 3, (byte) 4);
			} else if (actionCode == 21) {
				screenState = 1;
			} else if (actionCode == 1) {
				menuSelection -= 1;
			} else if (actionCode == 2) {
				menuSelection += 1;
			} else if ((actionCode == 22) || (actionCode == 5)) {
				openPrompt((byte) 3, GameText.shopItemIds[menuSelection]);
			}

			menuSelection = ((menuSelection + GameText.shopItems.length) % GameText.shopItems.length);

			return;
		}

		// purchase prompt
		if (screenState == 3) {
			if (!SmsSender.isSending()) {
				switch (actionCode) {
				case 1:
					if (scrollUpAvailable) {
						dialogScroll += 18;
					}
					return;
				case 2:
					if (scrollDownAvailable) {
						dialogScroll -= 18;
					}
					return;
				case 5:
				case 22:
					smsSender.send("33000015", smsCode(purchaseIndex));
					Thread smsThread = new Thread(smsSender);
					smsThread.start();
					SmsSender.setSending(true);
					return;
				case 21:
					handlePromptResult(false);
					// Returns to the overlay that opened the prompt, the shop list (2) or normal
					// play (0).
					screenState = previousState;
					break;
				default:
					break;
				}
				return;
			}
			pollSms();
			if (actionCode != 0) {
				if (smsState == 1) {
					System.out.println(new StringBuffer().append("smsState:")
							.append(promptIndex).toString());
					handlePromptResult(true);
					SmsSender.setSending(false);
					screenState = previousState;
					return;
				}
				if (smsState == 2) {
					handlePromptResult(false);
					SmsSender.setSending(false);
					screenState = previousState;
				}
			}

			return;
		}

		// pause menu
		if (screenState == 1) {
			if (actionCode == 3)
				menuCursor -= 1;
			else if (actionCode == 4) {
				menuCursor += 1;
			}
			if (menuCursor > 2) {
				menuCursor = 0;
			} else if (menuCursor < 0) {
				menuCursor = 2;
			}

			if (menuCursor == 1) {
				if ((scrollUpAvailable) && (actionCode == 1)) {
					dialogScroll += 18;
				}
				if ((scrollDownAvailable) && (actionCode == 2)) {
					dialogScroll -= 18;
				}
				setSoftKeys("返回", null);
			} else {
				setSoftKeys("返回", "确定");
			}
			if (actionCode == 21) {
				screenState = 0;
				setSoftKeys("菜单", null);
			}
			if ((actionCode == 5) || (actionCode == 22)) {
				switch (menuCursor) {
				case 0:
					screenState = 0;
					setSoftKeys("菜单", null);
					return;
				case 1:
					return;
				case 2:
					setNextState((byte) 1);
					break;
				default:
					break;
				}
			}

			return;
		}

		// Reversed controls last 50 frames: the timer counts down while the flag is set and, on
		// reaching 0, clears the flag and rearms itself to 50 for the next time.
		if ((hero.controlsReversed) && (hero.reverseTimer > 0)) {
			hero.reverseTimer -= 1;
		} else if (hero.reverseTimer == 0) {
			hero.controlsReversed = false;
			hero.reverseTimer = 50;
		}

		// Held directions are tested in the order left, right, up, down and only the first one
		// found acts this frame; reversal swaps left with right and up with down.
		if ((getHeldKeys() & 4) != 0) {
			if (hero.controlsReversed)
				moveRight();
			else
				moveLeft();
		} else if ((getHeldKeys() & 8) != 0) {
			if (hero.controlsReversed)
				moveLeft();
			else
				moveRight();
		} else if ((getHeldKeys() & 1) != 0) {
			if (!hero.controlsReversed)
				climbUp();
			else
				climbDown();
		} else if ((getHeldKeys() & 2) != 0) {
			if (hero.controlsReversed)
				climbUp();
			else
				climbDown();
		}

		// Key '3', or up while right is held, starts jump state 19; key '1' starts state 18. The
		// key forms need the hero grounded and out of states 15 and 16, the up-plus-right form
		// skips those checks, and all need a tile other than type 64 4 pixels above.
		if (((pressedKey == 51) && (hero.state != 15) && (hero.state != 16) && (!hero.isInAir()))
				|| ((actionCode == 1) && ((getHeldKeys() & 8) != 0))) {
			if (getTile(hero.xPos, hero.yPos - 4) != 64) {
				hero.landed = true;
				hero.state = 19;
			}
		} else if ((pressedKey == 49) && (hero.state != 15)
				&& (hero.state != 16) && (!hero.isInAir())) {
			int tileID = getTile(hero.xPos, hero.yPos - 4);
			if (tileID != 64) {
				hero.landed = true;
				hero.state = 18;
			}
		}

		// Up on a type-14 or type-15 tile while in state 13, 11 or -1 carries the hero to the cell
		// of the other type (14 and 15 pair up through 29 - tileID); elsewhere up starts jump
		// state 20 unless the tile is type 63, 64, 14 or 15 or the hero is in state 20, 6, 17, 18
		// or 19.
		if ((actionCode == 1) && (hero.state != 15) && (hero.state != 16)) {
			int tileID = getTile(hero.xPos, hero.yPos - 4);

			boolean overHoleEntrance = (tileID == 14) || (tileID == 15);

			boolean onGround = (hero.state == 13) || (hero.state == 11)
					|| (hero.state == -1);
			if ((overHoleEntrance) && (onGround)) {
				// the partner door carries the id 29 - tileID
				int partnerIndex = 0;

				int doorIndex = 0;
				// Scans the whole map; when a type occurs more than once, the last matching cell
				// is used.
				for (int i = 0; i < tileTypes.length; i++) {
					if (tileTypes[i] == 29 - tileID) {
						partnerIndex = i;
					}

					if (tileTypes[i] == tileID) {
						doorIndex = i;
					}
				}

				// Cell index to pixels with 37 cells per row and 16-pixel cells: index 100 is
				// column 26, row 2, so (416, 32).
				int partnerCol = partnerIndex % 37;
				int partnerRow = partnerIndex / 37;
				int partnerX = partnerCol * 16;
				int partnerY = partnerRow * 16;

				int doorCol = doorIndex % 37;
				int doorRow = doorIndex / 37;
				int doorX = doorCol << 4;
				int doorY = doorRow << 4;

				hero.xPos = (doorX + 4);
				hero.yPos = doorY;
				scrollCamera(4, 4);
				TileMap.update();

				// Travel goes in 16-pixel steps with a camera scroll and TileMap.update after
				// each, so the view tracks the hero as during walking. Example: from a door at
				// (48, 16), x moves 52, 68, ... 404, is snapped 12 pixels to 416, and y steps 16,
				// 32, 48 to the bottom edge of the partner cell.
				int directionX = partnerX > hero.xPos ? 16 : -16;
				int directionY = partnerY + 16 > hero.yPos ? 16 : -16;

				while (Math.abs(hero.xPos - partnerX) >= 16) {
					hero.xPos += directionX;
					scrollCamera(directionX, 0);
					TileMap.update();
				}

				if (Math.abs(hero.xPos - partnerX) > 0) {
					scrollCamera(partnerX - hero.xPos, 0);
					hero.xPos = partnerX;
					TileMap.update();
				}

				while (Math.abs(hero.yPos - (partnerY + 16)) >= 16) {
					hero.yPos += directionY;
					scrollCamera(0, directionY);
					TileMap.update();
				}
			} else if ((tileID != 64) && (tileID != 63) && (tileID != 14)
					&& (tileID != 15) && (hero.state != 20)
					&& (hero.state != 6) && (hero.state != 17)
					&& (hero.state != 18) && (hero.state != 19)) {
				hero.landed = true;
				hero.sprite = new Animation(144, 1, 4, 3);
				hero.state = 20;
			}

		}

		// Fire starts the attack state 10 from the ground, keeping the current state in
		// pendingState and restarting the animation at frame 0.
		switch (actionCode) {
		case 5:
			if ((hero.state != 15) && (hero.state != 16)
					&& (!hero.isInAir()) && (hero.state != 8)
					&& (hero.state != 9)) {
				hero.pendingState = hero.state;
				hero.state = 10;
				hero.frameIndex = 0;
			}
			break;
		default:
			break;
		}
		hero.sprite.place(hero.xPos, hero.yPos);

		// Touching a pickup collects it for 10 points, except type 8, which is never collected.
		// Type 3 starts a four-sprite burst at the pickup and knocks every enemy not in state 7
		// into state 21, type 4 adds a life up to a maximum of 5, and types 3, 4 and 5 each show
		// their banner for 20 frames.
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				if ((items[i] == null) || (items[i].type == 8)
						|| (!hero.intersectsActor(items[i])))
					continue;
				if (items[i].type == 3) {
					effectGroup = new SpriteGroup(new int[] { 728 });

					for (int e = 0; e < 4; e++) {
						effectX[e] = items[i].x;
						effectY[e] = items[i].y;
					}
					effectStep = 0;
					showEffect = true;

					for (int j = 0; j < enemies.length; j++) {
						if ((enemies[j] == null) || (enemies[j].state == 7))
							continue;
						enemies[j].state = 21;
					}

					bannerIndex = 6;
					bannerTimer = 20;
				} else if (items[i].type == 4) {
					bannerIndex = 7;
					bannerTimer = 20;

					if (hero.lives < 5) {
						hero.lives += 1;
					}
				} else if (items[i].type == 5) {
					bannerIndex = 5;
					bannerTimer = 20;
				}

				items[i] = null;
				score += 10;
			}

		}

		// An enemy outside the horizontal range 0..576 is replaced by a new one at the spawn point
		// enemyIndex selects, converted by subtracting the camera offset as at level load.
		if ((enemies[0].x < 0) || (enemies[0].x > 576)) {
			System.out.println(new StringBuffer().append("iEnemy=")
					.append(enemyIndex).toString());
			enemies[0] = new Enemy(
					enemyStartX[enemyIndex] - cameraX,
					enemyStartY[enemyIndex] - cameraY);
			System.out.println(new StringBuffer().append("new enemy ")
					.append(enemies[0].x).append(" ")
					.append(enemies[0].y).toString());
		}

		// Enemies stop updating while the hero is in state 6 or 7. A hit from below during jump
		// phases 0 to 2 knocks a state-1 enemy into state 21; attacking a knocked-over enemy sends
		// it off in state 7 and leaves its drop; otherwise touching a live enemy, or an active
		// hound from below, costs a life.
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] == null) {
				continue;
			}
			enemies[i].sprite.place(enemies[i].x, enemies[i].y);

			if ((hero.state != 6) && (hero.state != 7))
				enemies[i].updateState();
			if ((enemies[i].state == 1) && (hero.jumpPhase >= 0) && (hero.jumpPhase <= 2)
					&& (hero.meetsFromBelow(enemies[i]))) {
				enemies[i].state = 21;
				enemies[i].frame = 0;
			} else if ((enemies[i].state == 21) && (hero.state == 10)
					&& (hero.intersectsActor(enemies[i]))) {
				enemies[i].state = 7;

				enemies[i].drop.x = enemies[i].x;

				enemies[i].drop.y = (enemies[i].y + 2);

				hitCount += 1;

				// The third knockout ends the level, except on a fifth level not yet paid for,
				// where the unlock prompt (item 5) opens first: on level index 9 with paidLevels
				// 1, (9 + 1) % 5 == 0 and 1 < 2, so the prompt appears.
				if (hitCount == 3) {
					if (((selectedLevel + 1) % 5 == 0)
							&& (paidLevels < (selectedLevel + 1) / 5)) {
						smsSender = SmsSender.getInstance();
						SmsSender.setSending(false);
						openPrompt((byte) 3, (byte) 5);
						setSoftKeys("返回", "确定");
					} else {
						setNextState((byte) 12);
					}
				}
			} else if ((hero.state != 16) && (hero.state != 15)
					&& (((enemies[i].isAlive()) && (hero.intersectsActor(enemies[i])))
							|| ((hound.active) && (hero.meetsFromBelow(hound))))) {
				System.out.println(new StringBuffer()
						.append("check actionState=")
						.append(enemies[i].state).toString());
				// No life is lost while restTimer is non-zero; a hit puts the hero into state 15
				// and nudges it 4 pixels up and left.
				if (hero.restTimer == 0) {
					hero.lives -= 1;

					hero.fallDistance = 0;
					hero.state = 15;
					hero.jumpPhase = -1;
					hero.yPos -= 4;
					hero.xPos -= 4;
				}
			}

			// Picking up a drop adds 10 points; type 1 reverses the controls and shows one of
			// banners 2 to 4 chosen by fps % 3, any other type shows banner 0.
			if (hero.intersectsActor(enemies[i].drop)) {
				if (enemies[i].drop.type == 1) {
					bannerIndex = (2 + fps % 3);
					hero.controlsReversed = true;
					bannerTimer = 20;
				} else {
					bannerIndex = 0;
					bannerTimer = 20;
				}

				enemies[i].drop = null;
				score += 10;
			}

			// restTimer counts down once per enemy slot each frame; with the single slot that is
			// once per frame.
			if (hero.restTimer != 0) {
				hero.restTimer -= 1;
			}
		}

		// The hound joins when the timer reads 90; the flags are set again on each frame while the
		// value stays at 90.
		if (timeLeft == 90) {
			bannerIndex = 9;
			bannerTimer = 20;
			hound.active = true;
		}

		// With at most 20 frames a second, fps hits 6, 12 and 18 each second, so the 300-tick
		// timer lasts at least 100 seconds.
		if (fps % 6 == 0) {
			timeLeft -= 1;
		}

		if ((timeLeft == 0) || (hero.lives == 0)) {
			setNextState((byte) 11);
		}

		TileMap.update();
	}

	/**
	 * Tile types 64 and 5 count as walkable.
	 */
	public static boolean isWalkable(int x, int y) {
		if ((getTile(x, y) == 64) || (getTile(x, y) == 5)) {
			return true;
		}

		return false;
	}

	/**
	 * True on a type-64 tile whose tile 4 pixels higher is not type 64, and only at y positions on
	 * a 16-pixel boundary.
	 */
	public static boolean isLadderTop(int x, int y) {
		return (getTile(x, y) == 64) && (getTile(x, y - 4) != 64) && (y % 16 == 0);
	}

	/**
	 * Ignored during the intro, which moves its camera itself. The camera moves only while the
	 * hero is at or past the screen centre in the direction of travel and the result stays within
	 * 16..448 horizontally and 16..348 vertically. Example: cameraX 100 and the hero at screen x
	 * 70 ≥ 64 with dx 4 give cameraX 104; at screen x 50 it stays. Moving down uses 84 instead of
	 * half the height, 74.
	 */
	public static void scrollCamera(int dx, int dy) {
		if (gameState == 10) {
			return;
		}

		if (dx < 0) {
			if ((cameraX + dx >= 16)
					&& (hero.xPos - cameraX <= screenWidth >> 1)) {
				cameraX += dx;
			}
		} else if ((dx > 0) && (cameraX + dx <= 448)
				&& (hero.xPos - cameraX >= screenWidth >> 1)) {
			cameraX += dx;
		}

		if (dy < 0) {
			if ((cameraY + dy >= 16)
					&& (hero.yPos - cameraY <= screenHeight >> 1)) {
				cameraY += dy;
			}
		} else if ((dy > 0) && (cameraY + dy <= 348)
				&& (hero.yPos - cameraY >= 84))
			cameraY += dy;
	}

	/**
	 * The title is one stop on a left/right ring of screens 1, 2, 3, 5, 4, 6, 8 and back to 1;
	 * each screen's handler sends left to the previous one and right to the next. Fire or action
	 * 22 opens the new-game confirmation, state 7. selectedLevel is forced to 2 on every title
	 * frame.
	 */
	public final void updateTitle() {
		selectedLevel = 2;
		switch (actionCode) {
		case 3:
			setNextState((byte) 8);
			break;
		case 4:
			setNextState((byte) 2);
			break;
		case 5:
		case 22:
			setNextState((byte) 7);
			break;
		default:
			break;
		}
	}

	/**
	 * Scripted intro in state 10: loads the level with index 16 over several frames, then advances
	 * stepIndex whenever the current step's condition holds, swapping dialog text, moving the hero
	 * and the guard, and finally switching to play. Fire or action 22 requests play at any step
	 * after loading.
	 */
	public final void updateStory() {
		if (loadStep < 7) {
			loadLevel(16);
			return;
		}

		System.out.println(new StringBuffer().append("step=").append(stepIndex)
				.toString());
		switch (actionCode) {
		case 5:
		case 22:
			setNextState((byte) 9);
			break;
		default:
			break;
		}
		switch (stepIndex) {
		case 0:
			// The step ends once the value move returns reaches cameraX + 40.
			if (hero.move(3) >= 40 + cameraX) {
				stepIndex += 1;
				return;
			}
			break;
		case 1:
			dialogScroll = 0;
			dialogText = wrapText(
					GameText.messages[1],
					GameText.font, screenWidth - 8);
			if (storyGuard.move(2) <= 60 + cameraX) {
				stepIndex += 1;
			}
			hero.stand();
			return;
		case 2:
			if (hero.state == 16) {
				stepIndex += 1;
			}
			hero.state = 15;
			storyGuard.move(2);
			return;
		case 3:
			dialogScroll = 0;
			dialogText = wrapText(
					GameText.messages[2],
					GameText.font, screenWidth - 8);
			if (storyGuard.move(2) <= 0 + cameraX) {
				stepIndex += 1;
				return;
			}
			break;
		case 4:
			dialogScroll = 0;
			dialogText = wrapText(
					GameText.messages[3],
					GameText.font, screenWidth - 8);
			hero.knockDown();
			storyGuard.setPosition(100, 16);
			stepIndex += 1;
			return;
		case 5:
			hero.stand();
			if (storyGuard.move(2) <= 40 + cameraX) {
				hero.landed = true;
				hero.sprite = new Animation(144, 1, 4, 3);
				hero.state = 20;
				stepIndex += 1;
				return;
			}
			break;
		case 6:
			storyGuard.resetAnimation();
			if (hero.jumpPhase == 1) {
				stepIndex += 1;
				return;
			}
			break;
		case 7:
			storyGuard.state = 21;
			if (hero.state == -1) {
				stepIndex += 1;
				return;
			}
			break;
		case 8:
			if (hero.move(3) >= 120 + cameraX) {
				stepIndex += 1;
				return;
			}
			break;
		case 9:
			hero.climbVertical(0);
			if (hero.yPos <= 16 + cameraY) {
				hero.stand();
				// Shifts the camera 32 pixels up after the climb; step 14 shifts it back down.
				cameraY -= 32;
				TileMap.update();
				stepIndex += 1;
				return;
			}
			break;
		case 10:
			if (hero.move(2) <= 55 + cameraX) {
				stepIndex += 1;
				return;
			}
			break;
		case 11:
			dialogScroll = 0;
			dialogText = wrapText(
					GameText.messages[4],
					GameText.font, screenWidth - 8);
			hero.state = 10;
			hero.frameIndex = 0;
			stepIndex += 1;
			return;
		case 12:
			storyGuard.y -= 4;
			storyGuard.state = 7;

			storyGuard.drop.x = storyGuard.x;

			storyGuard.drop.y = (storyGuard.y + 8);
			stepIndex += 1;
			return;
		case 13:
			if (storyGuard.x <= -100 + cameraX) {
				stepIndex += 1;
				return;
			}
			break;
		case 14:
			dialogScroll = 40;
			dialogText = wrapText(
					GameText.messages[5],
					GameText.font, screenWidth - 8);
			if (storyGuard.x <= -200 + cameraX) {
				cameraY += 32;
				stepIndex += 1;
				return;
			}
			break;
		case 15:
			dialogScroll = 4;
			dialogText = wrapText(
					GameText.messages[6],
					GameText.font, screenWidth - 8);
			if (storyGuard.x <= -300 + cameraX) {
				stepIndex += 1;
			}

			hound = new Walker(28, 96);
			return;
		case 16:
			dialogScroll = 40;
			dialogText = wrapText(
					GameText.messages[7],
					GameText.font, screenWidth - 8);
			if (storyGuard.x <= -400 + cameraX) {
				stepIndex += 1;
				return;
			}
			break;
		case 17:
			dialogScroll = 30;
			if (storyGuard.x <= -500 + cameraX) {
				stepIndex += 1;
			}
			dialogText = wrapText(
					GameText.messages[8],
					GameText.font, screenWidth - 8);
			return;
		case 18:
			if (storyGuard.x <= -600 + cameraX) {
				stepIndex += 1;
			}
			// The last step requests play; leaving the intro then resets saved progress to level
			// 0.
			setNextState((byte) 9);
			break;
		default:
			break;
		}
	}

	/**
	 * Score screen: left to level select, right to options.
	 */
	public static void updateScores() {
		switch (actionCode) {
		case 3:
			setNextState((byte) 2);
			break;
		case 4:
			setNextState((byte) 5);
			break;
		default:
			break;
		}
	}

	/**
	 * Fire flips sound; the change is written to the record store only when leaving this state, by
	 * saveOptions.
	 */
	public static void updateOptions() {
		switch (actionCode) {
		case 3:
			setNextState((byte) 3);
			break;
		case 4:
			setNextState((byte) 4);
			break;
		case 5:
		case 22:
			soundOn = !soundOn;
			break;
		default:
			break;
		}
	}

	/**
	 * About screen scrolls its text; left goes to help, right to the exit screen.
	 */
	public static void updateAbout() {
		switch (actionCode) {
		case 1:
			if (scrollUpAvailable) {
				dialogScroll += 18;
			}
			break;
		case 2:
			if (scrollDownAvailable) {
				dialogScroll -= 18;
			}
			break;
		case 3:
			setNextState((byte) 4);
			break;
		case 4:
			setNextState((byte) 8);
			break;
		default:
			break;
		}
	}

	/**
	 * Fire clears running, so run ends after this frame and the MIDlet quits.
	 */
	public static void updateExit() {
		switch (actionCode) {
		case 3:
			setNextState((byte) 6);
			break;
		case 4:
			setNextState((byte) 1);
			break;
		case 5:
		case 22:
			running = false;
			break;
		default:
			break;
		}
	}

	/**
	 * Only records the request; updateFrame applies it at the start of the next frame, so the
	 * caller's frame finishes in the old state.
	 */
	public static final void setNextState(byte state) {
		nextState = state;
	}

	/**
	 * Counts splashTimer down once per frame, swapping the image at fixed values, and requests the
	 * title at 0; from initSplash's 21 that is 21 frames, a little over a second.
	 */
	public static void updateSplash() {
		if (splashTimer > 0) {
			splashTimer -= 1;

			if (splashTimer == 40) {
				try {
					splashImage = Image.createImage("/sp.png");
				} catch (Exception e) {
				}

			} else if (splashTimer == 20) {
				try {
					splashImage = Image.createImage("/logo.png");
				} catch (Exception e) {
				}
			}
		} else {
			setNextState((byte) 1);
		}
	}

	/**
	 * Builds what the entered state needs; runs while skipPaint is set and after exitState of the
	 * previous state.
	 */
	public final void enterState() {
		System.out.println(new StringBuffer().append("gameState=")
				.append(gameState).toString());
		switch (gameState) {
		case 0:
			initSplash();
			break;
		case 1:
			initTitleScreen();
			break;
		case 2:
			initLevelSelect();
			break;
		case 3:
			break;
		case 4:
			initHelp();
			break;
		case 5:
			initOptions();
			break;
		case 6:
			initAbout();
			break;
		case 7:
			// The confirmation warns that the saved record will be cleared.
			textY = (screenHeight - 36);
			dialogScroll = 0;
			setSoftKeys("返回", "确定");
			dialogText = wrapText(
					"您的记录将会清除，继续吗?",
					GameText.font, screenWidth - 8);
			break;
		case 8:
			initExit();
			break;
		case 9:
			initGame();
			break;
		case 10:
			initIntroText();
			break;
		case 11:
			initLose();
			break;
		case 12:
			finishLevel();
			break;
		case 13:
			initCongrats();
			break;
		default:
			break;
		}
	}

	private void initOptions() {
		setSoftKeys(null, "确定");
	}

	private void initExit() {
		try {
			titleImage = Image.createImage("/title.png");
		} catch (Exception e) {
		}
		setSoftKeys(null, "确定");
	}

	/**
	 * Final screen after the twentieth level: wrapped text, camera reset to 0 and two fixed
	 * animations placed for paintCongrats.
	 */
	private void initCongrats() {
		dialogScroll = 0;
		dialogText = wrapText("祝贺你！|你救出了公主！",
				GameText.font, screenWidth - 8);
		cameraX = 0;
		cameraY = 0;

		sceneC = new Animation(144, 1, 4, 3);
		sceneC.place(75, 95);

		sceneA = new Animation(750, 1, 1, 3);
		sceneA.place(62, 95);

		setSoftKeys(null, "确定");
	}

	/**
	 * Reads progress back from saveData: the score high byte first, so bytes 0x01 and 0x2C give
	 * 300, and the selection starts at the highest unlocked level.
	 */
	private void initLevelSelect() {
		currentLevel = saveData[2];
		score = ((saveData[0] << 8 & 0xFF00) | saveData[1] & 0xFF);
		selectedLevel = currentLevel;
		System.out.println(new StringBuffer().append("level=")
				.append(currentLevel).toString());
		setSoftKeys(null, "确定");
	}

	// inserts the score into the sorted table of the five best scores
	private static void insertHighScore(int newScore) {
		// Finds the first entry the new score beats, shifts it and those below one place down,
		// dropping the fifth, and writes the score there high byte first. Example: beating entry 1
		// copies entry 3 to 4, 2 to 3 and 1 to 2. A score not greater than any entry is not
		// inserted, and only its low 16 bits are stored.
		for (int i = 0; i < 5; i++) {
			if (newScore > (scoreTable[i * 2] << 8 & 0xFF00 | scoreTable[i * 2 + 1] & 0xFF)) {
				for (int j = 5; j > i + 1; j--) {
					scoreTable[j * 2 - 1] = scoreTable[(j - 1) * 2 - 1];
					scoreTable[j * 2 - 2] = scoreTable[(j - 1) * 2 - 2];
				}
				scoreTable[i * 2 + 1] = (byte) (newScore & 0xFF);
				scoreTable[i * 2] = (byte) ((newScore & 0xFF00) >> 8);
				return;
			}
		}
	}

	/**
	 * Example: selectedLevel 4, score 200 and timeLeft 120 give currentLevel 5, a bonus of 1200
	 * and a total of 1400; selectedLevel becomes 5 for the next level, capped at 19, and
	 * saveData[2] is raised here but never lowered.
	 */
	private void finishLevel() {
		System.out.println(new StringBuffer().append("level=")
				.append(currentLevel).toString());
		currentLevel = selectedLevel;
		System.out.println(new StringBuffer().append("selLevel=")
				.append(selectedLevel).toString());
		currentLevel++;
		prevScore = score;
		score += timeLeft * 10;
		saveData[0] = (byte) ((score & 0xFF00) >> 8);
		saveData[1] = (byte) (score & 0xFF);
		insertHighScore(score);
		selectedLevel = currentLevel;
		if (selectedLevel >= 20) {
			selectedLevel = 19;
		}
		if (saveData[2] < selectedLevel) {
			saveData[2] = selectedLevel;
		}
		saveGame();
		dialogScroll = 0;
		dialogText = new StringBuffer().append("完成关卡  ").append(currentLevel)
				.append("|当前分数  ").append(prevScore)
				.append("|时间奖励  ").append(timeLeft * 10)
				.append("|----------").append("|总分  ")
				.append(score).toString();
		setSoftKeys(null, "确定");
	}

	private void initLose() {
		dialogScroll = 0;
		dialogText = wrapText(
				"游戏结束|你失败了!|你为此付出了代价!",
				GameText.font, screenWidth - 8);
		cameraX = 0;
		cameraY = 0;

		sceneA = new Animation(439, 1, 3, 3);
		sceneA.place(30, 95);

		sceneB = new Animation(394, 1, 3, 3);
		sceneB.place(93, 95);

		sceneC = new Animation(384, 2, 5, 5);
		sceneC.place(65, 95);

		setSoftKeys(null, "确定");
	}

	/**
	 * The help text joins fixed control instructions with GameText.statusText, the last line
	 * loadText reads.
	 */
	private void initHelp() {
		dialogScroll = 0;
		textY = (screenHeight - 50);
		dialogText = wrapText(
				"<游戏简介>|为了公主，为了爱，矮人也疯狂！|"
						+ GameText.statusText + "|<操作方法>|"
						+ "使用数字键控制游戏:|" + "按'2'键可以跳或是爬上梯子或穿越隧道."
						+ "|按'1'或'3'键,可以向左跳或向右跳.|" + "按'4'或'6'键可以左右移动."
						+ "|按'5'键可以|挥动木板." + "|",
				GameText.font, screenWidth - 8);

		setSoftKeys(null, null);
	}

	public static void initSplash() {
		splashTimer = 21;
		try {
			splashImage = Image.createImage("/cmcc.png");
		} catch (Exception e) {
		}
	}

	/**
	 * Reads one line, dropping NUL and CR so both LF and CRLF endings work; returns what was read,
	 * possibly empty, at the end of the stream.
	 */
	private static String readLine(InputStreamReader input) throws Exception {
		StringBuffer b = new StringBuffer();

		int ch = 0;
		while ((ch = input.read()) != -1) {
			if ((ch == 0) || (ch == 13)) {
				continue;
			}
			if (ch == 10)
				break;
			b.append((char) ch);
		}

		return b.toString();
	}

	/**
	 * Expects nine message lines followed by the status line; an exception is swallowed and leaves
	 * whatever was read so far.
	 */
	public final void loadText() {
		try {
			InputStream is = getClass().getResourceAsStream("/text.txt");

			InputStreamReader isr = new InputStreamReader(is, "UTF-8");
			// skip the byte order mark
			isr.skip(1L);
			GameText.messages = new String[9];
			for (int i = 0; i < GameText.messages.length; i++) {
				GameText.messages[i] = readLine(isr);
			}
			GameText.statusText = readLine(isr);

			isr.close();
			is.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Reloads the text on every visit to the title because initGame discards it; the intro needs
	 * GameText.messages and is reached only through the confirmation screen, which only the title
	 * opens.
	 */
	public final void initTitleScreen() {
		try {
			loadText();

			titleImage = Image.createImage("/title.png");
		} catch (Exception e) {
		}
		selectPlayer(0);

		if (soundOn) {
			playMusic(false);
		}

		setSoftKeys(null, "确定");
	}

	public final void initAbout() {
		textY = (screenHeight - 50);
		dialogScroll = 0;
		dialogText = wrapText("客服电话 000-00000000|客服EMAIL：support@studio.example|开发商:示例公司|程序：张三|测试：李四",
				GameText.font, screenWidth - 8);

		setSoftKeys(null, null);
	}

	/**
	 * One step per call, with loadStep advanced at the end of every call, so a level takes seven
	 * frames including the empty step 1 and the loading bar can show progress. Steps depend on
	 * their order: the first tileset's palette is saved in step 2 and written into the base set in
	 * step 4, and the tile size read in step 3 is needed to count tileset columns.
	 */
	public final void loadLevel(int levelIndex) {
		System.out.println(new StringBuffer().append("loadingState=")
				.append(loadStep).toString());
		switch (loadStep) {
		case 0:
			TileMap.buffer = null;
			TileMap.bufferGraphics = null;
			baseTilesetImage = null;
			bigTilesetImage = null;

			if (gameState == 10) {
				cameraX = 350;
				cameraY = 336;
			} else {
				// The spawn table holds a camera x and y per level index.
				cameraX = GameText.spawnPoints[levelIndex * 2 + 0];
				cameraY = GameText.spawnPoints[levelIndex * 2 + 1];
			}

			System.out.println(new StringBuffer().append("level=")
					.append(levelIndex).toString());
			// Map name is "lvnm" plus the one-based level number padded to two digits: index 4
			// gives "lvnm05", index 11 gives "lvnm12".
			tilemapName = new StringBuffer()
					.append("lvnm")
					.append(levelIndex + 1 > 9 ? new StringBuffer().append(
							levelIndex + 1).toString()
							: new StringBuffer()
									.append("0").append(
											levelIndex + 1).toString())
					.toString();
			// Each group of five levels shares one mapNames entry. The == test compares
			// references, which matches a "*" literal stored in the table because Java interns
			// string literals; a "*" entry means the base set is loaded alone, with no second
			// layer.
			if (GameText.mapNames[(levelIndex / 5)] == "*") {
				tilesetName = "lvnm_Baseset";
				baseSetName = "*";
			} else {
				tilesetName = GameText.mapNames[(levelIndex / 5)];
				baseSetName = "lvnm_Baseset";
			}

			System.out.println(new StringBuffer().append("strTileset=")
					.append(tilesetName).toString());
			System.out.println(new StringBuffer().append("strBaseset=")
					.append(baseSetName).toString());
			System.out.println(new StringBuffer().append("strTilemap=")
					.append(tilemapName).toString());
			break;
		case 2:
			if ((tilemapName != null)
					&& (tilemapName != "*"))
				loadedLevel = tilemapName;
			else {
				loadedLevel = tilesetName;
			}
			System.out.println(new StringBuffer().append("st=")
					.append(loadedLevel).toString());
			// savePalette has to run while tilesetBytes still holds this PNG, before
			// createTileImage drops it.
			loadTileset(tilesetName);
			savePalette();
			createTileImage(1);
			break;
		case 3:
			if (loadLevelData(loadedLevel, 0)) {
				computeLevelBounds();
			} else {
				System.err
						.println("Failed loading and initializing level data.");
			}

			halfScreenWidth = (screenWidth >> 1);
			halfScreenHeight = (screenHeight >> 1);
			bigTilesetColumns = (bigTilesetImage.getWidth() / tileWidth);
			break;
		case 4:
			if (baseSetName.equals("*")) {
				baseTilesetColumns = 0;
				baseTilesetRows = 0;
			} else {
				loadTileset(baseSetName);
				// Gives the base set the palette saved from the first tileset before its image is
				// built.
				restorePalette();
				System.gc();

				createTileImage(0);

				baseTilesetColumns = (baseTilesetImage.getWidth() / tileWidth);
				baseTilesetRows = (baseTilesetColumns
						* baseTilesetImage.getHeight() / tileHeight);
			}

			// A tileset image one pixel wide is treated as absent.
			if ((bigTilesetImage != null) && (bigTilesetImage.getWidth() == 1)) {
				bigTilesetImage = null;
			}

			break;
		case 5:
			TileMap.createBuffer();
			TileMap.fillBuffer();
			break;
		case 6:
			if (gameState == 9) {
				initLevelObjects();
				enemies = new Enemy[1];
				enemies[enemyIndex] = new Enemy(
						enemyStartX[enemyIndex] - cameraX,
						enemyStartY[enemyIndex] - cameraY);

				enemyIndex++;
			} else if (gameState == 10) {
				if (spriteSet == null) {
					spriteSet = new LevelData("objset");
				}
				hero = new Hero(-58, 96);
				storyGuard = new Enemy(170, 96);
			}

			break;
		default:
			break;
		}
		loadStep++;
	}

	/**
	 * Resets per-level counters and the overlay, rewinds loadStep so updatePlaying loads the
	 * selected level over the next frames, and frees the intro text, which initTitleScreen
	 * reloads.
	 */
	public final void initGame() {
		cameraX = GameText.spawnPoints[selectedLevel * 2 + 0];
		cameraY = GameText.spawnPoints[selectedLevel * 2 + 1];
		if (spriteSet == null) {
			spriteSet = new LevelData("objset");
		}
		dialogScroll = 0;
		textY = (screenHeight - 32);
		dialogText = wrapText(
				"使用数字键控制游戏:|按'2'键可以跳或是爬上梯子或穿越隧道.|按'1'或'3'键,可以向左跳或向右跳.|按'4'或'6'键可以左右移动.|按'5'键可以|挥动木板.|",
				GameText.font, screenWidth - 8);
		System.out.println("init gamestate");
		hitCount = 0;
		enemyIndex = 0;

		initMenu();

		loadStep = 0;
		screenState = 0;

		if (GameText.messages != null) {
			for (int i = 0; i < GameText.messages.length; i++) {
				GameText.messages[i] = null;
			}

			GameText.messages = null;
		}

		GameText.statusText = null;
	}

	/**
	 * Marker types 13, 10, 18 and 12 become pickups of types 8, 4, 3 and 5, placed 6 pixels into
	 * the cell and at its bottom edge; type 10 also records one of up to three enemy spawn points,
	 * and type 9 places both the hero and the hound. items holds 40 pickups, and a map with more
	 * markers throws an index exception.
	 */
	public final void initLevelObjects() {
		items = new Pickup[40];
		int itemIndex = 0;

		// Local counter; the field of the same name is not touched here.
		int enemyIndex = 0;
		for (int i = 0; i < tileTypes.length; i++) {
			if (tileTypes[i] == 13) {
				items[(itemIndex++)] = new Pickup(8,
						i % 37 * 16 + 6, i / 37 * 16 + 16);
			} else if (tileTypes[i] == 10) {
				if (enemyIndex < enemyStartX.length) {
					enemyStartX[enemyIndex] = (i % 37 * 16);
					enemyStartY[enemyIndex] = (i / 37 * 16 + 16);

					enemyIndex++;
				}

				items[(itemIndex++)] = new Pickup(4,
						i % 37 * 16 + 6, i / 37 * 16 + 16);
			} else if (tileTypes[i] == 18) {
				items[(itemIndex++)] = new Pickup(3,
						i % 37 * 16 + 6, i / 37 * 16 + 16);
			} else if (tileTypes[i] == 12) {
				items[(itemIndex++)] = new Pickup(5,
						i % 37 * 16 + 6, i / 37 * 16 + 16);
			} else if (tileTypes[i] == 9) {
				hero = new Hero(i % 37 * 16
						- cameraX, i
						/ 37 * 16 + 16 - cameraY);

				hound = new Walker(i
						% 37 * 16 - cameraX, i / 37 * 16 + 16 - cameraY);
			}
		}

		System.out.println("init item end");
	}

	public final void initMenu() {
		setSoftKeys("菜单", null);

		timeLeft = 300;
	}

	/**
	 * Converts a pixel position to a row-major cell index, dividing both axes by tileWidth; an
	 * index at or past tileCount reads as type 65. Example with 16-pixel tiles and 37 columns:
	 * (40, 50) is 2 + 3 × 37 = 113.
	 */
	public static int getTile(int x, int y) {
		int tileIndex = x / tileWidth + y / tileWidth * fieldTilesX;

		if (tileIndex >= tileCount) {
			return 65;
		}

		return tileTypes[tileIndex];
	}

	/**
	 * Fixed camera start for the intro; loadLevel step 0 uses the same values.
	 */
	public final void initIntroText() {
		cameraX = 350;
		cameraY = 336;
		textY = screenHeight;

		stepIndex = 0;
		dialogScroll = 0;
		dialogText = wrapText(GameText.messages[0],
				GameText.font, screenWidth - 8);
	}

	/**
	 * Frees what the leaving state built; it runs before gameState changes, so nextState already
	 * names the destination and the menu handlers can keep the title music playing between screens
	 * 1 to 8.
	 */
	public final void exitState() {
		switch (gameState) {
		case 0:
			clearSplash();
			break;
		case 1:
			unloadMenu();
			break;
		case 2:
			releaseAudioIfIdle();
			break;
		case 5:
			saveOptions();
			break;
		case 6:
			clearDialog();
			break;
		case 7:
			dialogText = null;
			break;
		case 8:
			clearTitleImage();
			break;
		case 9:
			unloadLevel();
			break;
		case 10:
			unloadIntro();
			break;
		case 11:
			clearGameOver();
			break;
		case 12:
			clearLevelEnd();
			break;
		default:
			break;
		}
	}

	private void clearTitleImage() {
		titleImage = null;
	}

	private static void saveOptions() {
		saveData[3] = ((byte) (soundOn ? 0 : 1));
		saveGame();
	}

	/**
	 * Music keeps playing when moving to another menu screen (1 to 8) and stops otherwise.
	 */
	private static void releaseAudioIfIdle() {
		if ((nextState < 1) || (nextState > 8)) {
			releaseMedia();
		}
	}

	/**
	 * Resetting loadStep makes the next play state load its level again.
	 */
	private void clearLevelEnd() {
		dialogText = null;

		loadStep = 0;
	}

	private void clearGameOver() {
		dialogText = null;

		loadStep = 0;
	}

	private void unloadLevel() {
		hero = null;
		for (int i = 0; i < enemies.length; i++) {
			enemies[i] = null;
		}

		for (int i = 0; i < items.length; i++) {
			items[i] = null;
		}

		hound = null;

		releaseMedia();

		loadStep = 0;
		TileMap.buffer = null;
		TileMap.bufferGraphics = null;
		baseTilesetImage = null;
		bigTilesetImage = null;

		tilemapName = null;
		tilesetName = null;
		baseSetName = null;
	}

	private static void clearDialog() {
		dialogText = null;
	}

	public static void clearSplash() {
		splashImage = null;
	}

	public final void unloadMenu() {
		if ((nextState < 1) || (nextState > 8)) {
			releaseMedia();
		}

		loadStep = 0;
		titleImage = null;
	}

	/**
	 * Leaving the intro always restarts progress at level 0 and saves it, which carries out what
	 * the confirmation screen warns about.
	 */
	public final void unloadIntro() {
		hero = null;
		storyGuard = null;
		hound = null;
		currentLevel = 0;
		selectedLevel = 0;
		saveData[2] = currentLevel;
		saveGame();
	}

	/**
	 * Called from serviceRepaints inside updateFrame; skipPaint hides the frame during a state
	 * switch. The soft key bar is drawn last, over every state except the splash and loading
	 * frames.
	 */
	public void paint(Graphics g) {
		if (skipPaint)
			return;

		switch (gameState) {
		case 0:
			paintSplash(g);
			break;
		case 1:
			paintTitle(g);
			break;
		case 2:
			paintLevelSelect(g);
			break;
		case 3:
			paintScores(g);
			break;
		case 4:
			paintHelp(g);
			break;
		case 5:
			paintOptions(g);
			break;
		case 6:
			paintAbout(g);
			break;
		case 7:
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(3080260);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.setFont(GameText.font);
			g.setColor(16777011);

			paintDialog(g);
			break;
		case 8:
			paintExit(g);
			break;
		case 9:
			paintPlay(g);
			break;
		case 10:
			paintIntro(g);
			break;
		case 11:
			paintGameOver(g);
			break;
		case 12:
			paintLevelEnd(g);
			break;
		case 13:
			paintCongrats(g);
			break;
		default:
			break;
		}

		// no soft key bar while a level is loading
		if ((loadStep > 0) && (loadStep < 7)) {
			return;
		}
		if (gameState != 0)
			paintSoftKeysBar(g);
	}

	private void paintCongrats(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(3080260);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(16777011);

		paintDialog(g);

		sceneA.draw(spriteSet, g);

		sceneC.draw(spriteSet, g);
	}

	/**
	 * Shows the one-based level number between an up and a down arrow; anchor 17 is HCENTER | TOP.
	 */
	private void paintLevelSelect(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(3080260);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(16777011);
		drawTitleText(g, "继续", screenHeight - 36);
		g.drawString("选择关卡", screenWidth >> 1, 15, 17);
		g.drawString(new StringBuffer().append(selectedLevel + 1).toString(), screenWidth >> 1, 51, 17);

		drawArrow(g, screenWidth >> 1, 44, 0, 16777215, 16711935);

		drawArrow(g, screenWidth >> 1, 72, 1, 16777215, 16711935);
	}

	/**
	 * Bar width is loadStep × 20, reaching 120 at step 6 to fill the 120-pixel outline.
	 */
	private void paintLoading(Graphics g) {
		g.setClip(0, 0, screenWidth, 220);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, 220);
		g.setColor(16777011);
		g.drawString("载入", screenWidth >> 1, 60, 17);
		g.setClip((screenWidth >> 1) - 60, 80, 125, 80);

		g.setColor(16776960);
		g.fillRect((screenWidth >> 1) - 60, 100, loadStep * 20, 10);

		g.setColor(16711935);
		g.drawRect((screenWidth >> 1) - 60, 100, 120, 10);
	}

	private static void paintLevelEnd(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(3080260);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(16777011);

		paintDialog(g);
	}

	/**
	 * sceneC's frame advances once per paint and wraps to 0 on reaching frameCount, so that
	 * animation loops at the paint rate.
	 */
	private void paintGameOver(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(3080260);
		g.fillRect(0, 0, screenWidth, screenHeight);

		sceneA.draw(spriteSet, g);

		sceneB.draw(spriteSet, g);

		if (sceneC.frameIndex >= sceneC.frameCount) {
			sceneC.frameIndex = 0;
		}
		sceneC.draw(spriteSet, g);
		sceneC.frameIndex += 1;

		g.setColor(16777011);

		paintDialog(g);
	}

	private static void paintHelp(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(3080260);
		g.fillRect(0, 0, screenWidth, screenHeight);

		g.setFont(GameText.font);

		g.setColor(16777011);

		drawTitleText(g, "帮助", screenHeight - 36);

		g.setColor(16777011);
		paintDialog(g);
	}

	/**
	 * Besides drawing, this advances the hound, each enemy by its state and the hero by its state,
	 * so their motion runs once per painted frame. After the tile map, screenState 1 to 3 replace
	 * the scene with their overlay and return.
	 */
	public final void paintPlay(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);

		if (loadStep < 7) {
			paintLoading(g);
			return;
		}

		TileMap.paintWin(g);

		if (screenState == 1) {
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			drawTitleText(g,
					GameText.menuOptions[menuCursor], screenHeight - 36);
			if (menuCursor == 1) {
				g.setColor(16777011);

				paintDialog(g);
			}

			return;
		}
		if (screenState == 2) {
			paintShopList(g);
			return;
		}
		if (screenState == 3) {
			if (SmsSender.isSending()) {
				paintSmsStatus(g);
			} else {
				paintPromptText(g);
			}
			return;
		}

		if (hound.active) {
			hound.update();
			hound.draw(spriteSet, g);
		}

		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null)
					items[i].draw(spriteSet, g);
			}
		}

		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] != null) {
				switch (enemies[i].state) {
				case 1:
					enemies[i].patrol();
					break;
				case 5:
					enemies[i].stayFrozen();
					break;
				case 7:
					enemies[i].runOff();
					break;
				case 8:
					enemies[i].climb(0);
					break;
				case 9:
					enemies[i].climb(1);
					break;
				case 21:
					enemies[i].fallOver();
					break;
				default:
					break;
				}

				enemies[i].draw(spriteSet, g);

				if ((enemies[i].runningOff) && (enemies[i].drop != null)) {
					enemies[i].drop.draw(spriteSet, g);
				}
			}
		}

		// Hero state picks the per-frame action: 8 and 9 move sideways through the air, 18 to 20
		// jump with the given parameters, 17 makes the same call as 20 with 128 in place of 48,
		// and 14 runs once and hands over to 15.
		if (hero.sprite != null) {
			switch (hero.state) {
			case 8:
			case 9:
				hero.jumpMove(hero.state);
				break;
			case 10:
				hero.attack();
				break;
			case 11:
				hero.fall();
				break;
			case 14:
				hero.dead();
				hero.fallDistance = 0;
				hero.state = 15;
				break;
			case 15:
				hero.gravityFall();
				break;
			case 16:
				hero.rest();
				break;
			case 17:
				hero.jump(20, 128);
				break;
			case 18:
				hero.jump(18, 48);
				break;
			case 19:
				hero.jump(19, 48);
				break;
			case 20:
				hero.jump(20, 48);
				break;
			default:
				break;
			}

			hero.render(spriteSet, g);
		}

		if (showEffect) {
			paintEffects(g);
		}

		paintHud(g);

		g.setClip(0, 0, screenWidth, screenHeight);
		g.setFont(GameText.font);
		g.setColor(16776960);
	}

	/**
	 * Sprites 0 and 1 move left and 2 and 3 move right, each by 4 × (j + 1) pixels per frame,
	 * upward while effectStep is at most 10 and downward after. effectStep rises once per sprite,
	 * 4 per frame, so the rise lasts about three frames.
	 */
	public final void paintEffects(Graphics g) {
		for (int j = 0; j < 2; j++) {
			effectGroup.moveTo(effectX[j]
					- cameraX, effectY[j] - cameraY);
			effectGroup.draw(spriteSet, g);
			if (effectStep <= 10) {
				effectX[j] -= 4 * (j + 1);
				effectY[j] -= 4 * (j + 1);
			} else {
				effectX[j] -= 4 * (j + 1);
				effectY[j] += 4 * (j + 1);
			}

			effectStep += 1;
		}

		for (int j = 2; j < 4; j++) {
			effectGroup.moveTo(effectX[j]
					- cameraX, effectY[j] - cameraY);
			effectGroup.draw(spriteSet, g);
			if (effectStep <= 10) {
				effectX[j] += 4 * (j + 1);
				effectY[j] -= 4 * (j + 1);
			} else {
				effectX[j] += 4 * (j + 1);
				effectY[j] += 4 * (j + 1);
			}

			effectStep += 1;
		}
	}

	/**
	 * Time shows as timeLeft / 60 and timeLeft % 60 with the second part zero-padded: 125 gives
	 * "2:05".
	 */
	public final void paintHud(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setFont(GameText.font);
		g.setColor(65535);
		g.drawString(new StringBuffer()
				.append("生命 ").append(hero.lives)
				.toString(), 2, 1, 20);
		g.drawString(new StringBuffer().append("分数 ")
				.append(score).toString(), screenWidth - 2, 1, 24);

		g.setColor(16711680);
		byte min = (byte) (timeLeft / 60);
		byte sec = (byte) (timeLeft % 60);
		g.drawString(new StringBuffer()
				.append("时间")
				.append(min)
				.append(":")
				.append(sec < 10 ? new StringBuffer().append("0")
						.append(sec).toString() : new StringBuffer()
						.append(sec).toString()).toString(), 2,
				screenHeight - 36, 20);

		paintBanner(g);
	}

	/**
	 * Banners 0, 7 and 9 have a second line stored at the next index. The timer is decremented
	 * here, so a banner lasts a number of painted frames.
	 */
	public final void paintBanner(Graphics g) {
		if ((bannerIndex == -1) || (bannerTimer == 0)) {
			return;
		}

		g.setFont(GameText.font);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(16777011);
		g.drawString(GameText.bannerTexts[bannerIndex],
				screenWidth >> 1, 15, 17);
		if ((bannerIndex == 0) || (bannerIndex == 7) || (bannerIndex == 9)) {
			g.drawString(GameText.bannerTexts[(bannerIndex + 1)],
					screenWidth >> 1, 15 + GameText.font.getHeight(), 17);
		}

		bannerTimer--;
	}

	public final void paintTitle(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(3080260);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setFont(GameText.font);
		g.setColor(16777011);
		g.drawImage(titleImage, screenWidth >> 1, 20, 17);

		drawTitleText(g, "新游戏", screenHeight - 36);
	}

	public final void paintIntro(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(16711680);
		g.fillRect(0, 0, screenWidth, screenHeight);

		if (loadStep < 7) {
			paintLoading(g);
			return;
		}

		TileMap.paintWin(g);

		if (storyGuard.sprite != null) {
			switch (storyGuard.state) {
			case 1:
				storyGuard.patrol();
				break;
			case 5:
				storyGuard.stayFrozen();
				break;
			case 7:
				storyGuard.runOff();
				break;
			case 8:
				storyGuard.climb(0);
				break;
			case 9:
				storyGuard.climb(1);
				break;
			case 21:
				storyGuard.fallOver();
				break;
			default:
				break;
			}
		}

		storyGuard.draw(spriteSet, g);
		if ((storyGuard.runningOff) && (storyGuard.drop != null)) {
			storyGuard.drop.draw(spriteSet, g);
		}

		if (hero.sprite != null) {
			switch (hero.state) {
			case 8:
			case 9:
				hero.jumpMove(hero.state);
				break;
			case 10:
				hero.attack();
				break;
			case 11:
				hero.fall();
				break;
			case 14:
				hero.dead();
				hero.state = 15;
				break;
			case 15:
				hero.gravityFall();
				break;
			case 16:
				hero.rest();
				break;
			case 17:
				hero.jump(20, 128);
				break;
			case 18:
				hero.jump(18, 48);
				break;
			case 19:
				hero.jump(19, 48);
				break;
			case 20:
				hero.jump(20, 48);
				break;
			default:
				break;
			}

			hero.render(spriteSet, g);
		}

		if (hound != null) {
			System.out.println(new StringBuffer()
					.append("dog.xPos=").append(hound.x).toString());
			hound.update();
			hound.draw(spriteSet, g);
		}

		g.setColor(16777011);
		g.setFont(GameText.font);

		paintDialog(g);
	}

	public static void paintScores(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(3080260);
		g.fillRect(0, 0, screenWidth, screenHeight);

		g.setFont(GameText.font);

		g.setColor(16777011);

		for (int i = 0; i < 5; i++) {
			int scoreValue = scoreTable[(i * 2)] << 8 & 0xFF00
					| scoreTable[(i * 2 + 1)] & 0xFF;

			g.drawString(new StringBuffer().append(i + 1).toString(), 5,
					2 + i * 15, 20);

			g.drawString(
					new StringBuffer().append(scoreValue).toString(),
					screenWidth - 5, 2 + i * 15, 24);
		}

		drawTitleText(g, "成绩", screenHeight - 36);
	}

	public static void paintOptions(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(3080260);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(16777011);
		g.setFont(GameText.font);
		g.drawString("音乐", screenWidth >> 1, 40, 17);
		g.drawString(new StringBuffer().append(soundOn ? "开" : "关")
				.toString(), screenWidth >> 1, 40 + (GameText.font.getHeight() + 2), 17);

		drawTitleText(g, "选项", screenHeight - 36);
	}

	public static void paintAbout(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(3080260);
		g.fillRect(0, 0, screenWidth, screenHeight);

		g.setFont(GameText.font);
		g.setColor(16777011);

		drawTitleText(g, "关于", screenHeight - 36);

		g.setColor(16777011);
		paintDialog(g);
	}

	/**
	 * Draws dialogText from y = 7 + dialogScroll clipped at textY, then sets the flags the key
	 * handlers check: down while the text ends more than 20 pixels below textY, up while
	 * dialogScroll is negative. Example: textY 98 and eight lines ending at 7 + 8 × 18 = 151 > 118
	 * offer down; one press sets dialogScroll to -18 and up becomes available.
	 */
	public static void paintDialog(Graphics g) {
		int y2 = textY;

		g.setFont(GameText.font);
		int y = wrapTextDraw(g, dialogText, 4, 7 + dialogScroll,
				0,
				y2, 18);

		if (y > y2 + 20) {
			scrollDownAvailable = true;
		} else {
			scrollDownAvailable = false;
		}

		if (dialogScroll < 0) {
			scrollUpAvailable = true;
		} else {
			scrollUpAvailable = false;
		}

		if (scrollUpAvailable) {
			g.setColor(16711680);
			// splashTimer is 0 after the splash, so the arrows sit at the top edge and 7 pixels
			// below textY.
			drawArrow(g, screenWidth >> 1, 0 - splashTimer, 0,
					16777215, 16711935);
		}
		if (scrollDownAvailable) {
			g.setColor(16711680);
			drawArrow(g, screenWidth >> 1, y2 + splashTimer + 7, 1,
					16777215, 16711935);
		}
	}

	// draws the '|' separated lines that lie inside [topY, clipY - lineSpace]
	// and returns the y position below the last line
	public static int wrapTextDraw(Graphics g, String text, int x, int y,
			int topY, int clipY, int lineSpace) {
		// Treats the end of the text as one more '|', so the last line needs no trailing
		// separator. Each segment advances y by lineSpace even when it is empty or outside the
		// clip, and is drawn centred on the screen. Example: "ab|c" draws "ab" at y and "c" at y +
		// 18, and returns y + 36.
		int i = 0;
		int lineStart = 0;
		int lineEnd = 0;
		int strLen = text.length();

		while (i <= strLen) {
			char content;
			if (i != strLen)
				content = text.charAt(i);
			else {
				content = '|';
			}
			if (content == '|') {
				lineStart = lineEnd;
				lineEnd = i;
			}
			if (lineStart != lineEnd) {
				if ((lineEnd - lineStart != 1) && (y >= topY)
						&& (y <= clipY - lineSpace)) {
					// The first segment starts at index 0, later ones one past their leading '|'.
					g.drawString(text.substring(lineStart == 0 ? 0 : lineStart + 1,
							lineEnd), screenWidth >> 1, y, 17);
				}
				y += lineSpace;
				i++;
				lineStart = lineEnd;
			} else {
				i++;
			}
		}
		return y;
	}

	public final void paintExit(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(3080260);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setFont(GameText.font);
		g.setColor(16777011);
		g.drawImage(titleImage, screenWidth >> 1, 20, 17);
		drawTitleText(g, "退出", screenHeight - 36);
	}

	/**
	 * Centres the text and puts a left-pointing arrow 8 pixels before it and a right-pointing
	 * arrow 6 pixels after it, marking the left/right navigation between screens.
	 */
	public static void drawTitleText(Graphics g, String text, int startY) {
		g.setFont(GameText.font);
		g.setColor(16777011);
		g.drawString(text, screenWidth >> 1, startY, 17);

		drawArrow(g,
				(screenWidth - GameText.font.stringWidth(text) >> 1) - 8, startY + 6,
				2, 1724600, 16724787);

		drawArrow(g,
				(screenWidth - GameText.font.stringWidth(text) >> 1)
						+ GameText.font.stringWidth(text) + 6,
				startY + 6, 3, 1724600, 16724787);
	}

	/**
	 * Centres the current splash image; anchor 20 is TOP | LEFT, so the offsets give the top-left
	 * corner.
	 */
	public static void paintSplash(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(16777215);
		g.fillRect(0, 0, screenWidth, screenHeight);

		if (splashImage != null)
			g.drawImage(splashImage,
					screenWidth - splashImage.getWidth() >> 1,
					screenHeight - splashImage.getHeight() >> 1, 20);
	}

	// inserts '|' line breaks so that no line is wider than width
	public static String wrapText(String text, Font font, int width) {
		// Walks the text summing character widths and inserts '|' before the first character that
		// would pass width, restarting the count there; an existing '|' also restarts it. Example:
		// with 12-pixel characters and width 120, ten characters fit (120 is not greater) and a
		// break goes before the eleventh. The appended '|' makes the result always end with one.
		StringBuffer buffer = new StringBuffer(text);

		buffer.append('|');

		int i = 0;
		int pos = 0;
		while (i < buffer.length()) {
			char c = buffer.charAt(i);
			if (c == '|') {
				pos = 0;
				i++;
			} else {
				pos += font.charWidth(c);
				if (pos > width) {
					buffer.insert(i, '|');
					pos = 0;
					i++;
				} else {
					i++;
				}
			}
		}

		return buffer.toString();
	}

	public static void selectPlayer(int index) {
		currentPlayer = players[index];
	}

	/**
	 * Reads the resource one byte at a time into memory; any exception, including a missing
	 * resource, gives null.
	 */
	public static byte[] readResource(String filename) {
		byte[] data = null;
		try {
			InputStream in = midlet.getClass().getResourceAsStream(filename);

			ByteArrayOutputStream bout = new ByteArrayOutputStream();

			int ch = in.read();
			while (ch >= 0) {
				bout.write(ch);
				ch = in.read();
			}

			data = bout.toByteArray();

			in.close();
			return data;
		} catch (Exception e) {
		}
		return data;
	}

	public static void releaseMedia() {
		stopMusic();
		System.gc();
	}

	/**
	 * Walks the player up the MIDP life cycle: UNREALIZED is realized and falls through to
	 * prefetch, REALIZED is prefetched, PREFETCHED starts directly; a STARTED or CLOSED player is
	 * left as it is.
	 */
	public static void playMusic(boolean repeat) {
		try {
			switch (currentPlayer.getState()) {
			case Player.UNREALIZED:
				currentPlayer.realize();
			case Player.REALIZED:
				currentPlayer.prefetch();
				break;
			case Player.PREFETCHED:
				break;
			default:
				return;
			}
			if (currentPlayer != null) {
				System.out.println("not null snd");
			}
			currentPlayer.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * deallocate returns a prefetched player to REALIZED, which playMusic can prefetch and start
	 * again.
	 */
	public static void stopMusic() {
		if (currentPlayer != null)
			try {
				currentPlayer.stop();

				currentPlayer.deallocate();
			} catch (Exception e) {
			}
	}

	/**
	 * On first run the store is empty: the zeroed saveData (level 0, sound on) becomes record 1
	 * and a fixed default score table record 2. Later runs read the records back by ids 1 and 2,
	 * the ids a new record store assigns to its first two records. Errors are printed and leave
	 * the in-memory values.
	 */
	public static void loadSave() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore("Gnomes",
					true);
			if (recordStore.getNumRecords() == 0) {
				recordStore.addRecord(saveData, 0,
						saveData.length);

				// default high score table
				scoreTable[0] = -61;
				scoreTable[1] = 80;
				scoreTable[2] = 117;
				scoreTable[3] = 48;
				scoreTable[4] = 58;
				scoreTable[5] = -104;
				scoreTable[6] = 31;
				scoreTable[7] = 64;
				scoreTable[8] = 19;
				scoreTable[9] = -120;

				recordStore.addRecord(scoreTable, 0,
						scoreTable.length);
				recordStore.closeRecordStore();
				return;
			}
			saveData = recordStore.getRecord(1);
			scoreTable = recordStore.getRecord(2);
			recordStore.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Overwrites both records with the current saveData and scoreTable; loadSave must have created
	 * them first.
	 */
	public static void saveGame() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore("Gnomes",
					true);
			System.out.println(new StringBuffer()
					.append("level=").append(saveData[2]).toString());

			recordStore.setRecord(1, saveData, 0,
					saveData.length);

			recordStore.setRecord(2, scoreTable, 0,
					scoreTable.length);

			recordStore.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reads the PNG into a fixed 32000-byte buffer, looping because one read may return fewer
	 * bytes than asked; tilesetLength ends as the byte count. A file that fills the buffer exactly
	 * is reported, since any bytes beyond it are not read.
	 */
	public static void loadTileset(String name) {
		tilesetBytes = new byte[32000];

		InputStream is = midlet.getClass().getResourceAsStream(
				new StringBuffer().append("/").append(name).append(".png")
						.toString());

		if (is == null) {
			System.err.println(new StringBuffer()
					.append("Failed reading InputStream: ").append(name)
					.append(".png").toString());
		}

		try {
			tilesetLength = is.read(tilesetBytes);
			for (int n; tilesetLength < tilesetBytes.length && (n = is.read(tilesetBytes,
					tilesetLength, tilesetBytes.length - tilesetLength)) > 0;)
				tilesetLength += n;
			if (tilesetLength == tilesetBytes.length) {
				System.err.println("PNG-Datei zu gross!");
			}
			is.close();
		} catch (Exception e) {
			System.err.println(new StringBuffer()
					.append("Failed creating tileset ").append(name).append("!")
					.toString());
			e.printStackTrace();
		}
	}

	// keeps a copy of the palette chunk of the loaded PNG
	public static void savePalette() {
		// Copies 772 bytes starting right after the chunk tag that findPlteOffset locates.
		paletteBackup = new byte[772];

		int offset = findPlteOffset();

		for (int i = 0; i < paletteBackup.length; i++) {
			paletteBackup[i] = tilesetBytes[offset];
			offset++;
		}
	}

	/**
	 * Matches the four tag bytes one at a time, restarting the match on a mismatch, and returns
	 * the index just past the tag; the tag has to be present in tilesetBytes.
	 */
	private static int findPlteOffset() {
		int matchIndex = 0;
		int pointer = 0;
		byte[] plteTag = { 80, 76, 84, 69 };

		boolean found = false;
		do {
			if (plteTag[matchIndex] == tilesetBytes[pointer]) {
				matchIndex++;
				if (matchIndex == plteTag.length) {
					found = true;
					matchIndex = 0;
				}
			} else {
				matchIndex = 0;
			}

			pointer++;
		} while (!found);

		return pointer;
	}

	// writes the saved palette into the currently loaded PNG
	public static void restorePalette() {
		// Has to run on the freshly loaded PNG before createTileImage; the backup is dropped
		// afterwards, so each savePalette serves one restore.
		int offset = findPlteOffset();

		for (int i = 0; i < paletteBackup.length; i++) {
			tilesetBytes[offset] = paletteBackup[i];
			offset++;
		}

		paletteBackup = null;

		System.gc();

		System.gc();
	}

	/**
	 * Decodes tilesetBytes into the base (0) or big (1) tileset image, then drops the buffer, so
	 * loadTileset must run again before another image can be built.
	 */
	public static void createTileImage(int tilesetIndex) {
		switch (tilesetIndex) {
		case 0:
			baseTilesetImage = Image.createImage(tilesetBytes, 0,
					tilesetLength);
			break;
		case 1:
			bigTilesetImage = Image.createImage(tilesetBytes, 0, tilesetLength);
			break;
		default:
			break;
		}

		tilesetLength = 0;
		tilesetBytes = null;

		System.gc();

		System.gc();
	}

	/**
	 * Layout read: width and height in cells, tile width and height, a flag (1 for one byte per
	 * tile id, otherwise two bytes low byte first), the ids, and, for loadExtra 0, another flag
	 * followed, when it is 1, by one type byte per cell. A non-zero loadExtra fills the flag
	 * arrays instead of the id arrays.
	 */
	public static boolean loadLevelData(String tilemap, int loadExtra) {
		InputStream is = midlet.getClass().getResourceAsStream(
				new StringBuffer().append("/").append(tilemap).append(".bin")
						.toString());

		if (is == null) {
			System.err.println(new StringBuffer().append("Laden von ")
					.append(tilemap).append(".bin fehlgeschlagen!").toString());
		}

		try {
			fieldTilesX = is.read();
			System.out.println(new StringBuffer().append("FIELD_TILES_X=")
					.append(fieldTilesX).toString());

			fieldTilesY = is.read();
			System.out.println(new StringBuffer().append("FIELD_TILES_Y=")
					.append(fieldTilesY).toString());

			tileWidth = is.read();

			tileHeight = is.read();
			System.out.println(new StringBuffer().append("TILE_W=")
					.append(tileWidth).toString());

			System.out.println(new StringBuffer().append("TILE_H=")
					.append(tileHeight).toString());

			tileCount = (fieldTilesX * fieldTilesY);

			if ((byte) is.read() == 1) {
				if (loadExtra == 0) {
					tileIdsBytes = new byte[tileCount];
				} else {
					tileFlagsBytes = new byte[tileCount];
					tileFlagsShorts = null;
				}
				tileIdsShorts = null;
				tilesAreBytes = true;

				for (int i = 0; i < tileCount; i++) {
					if (loadExtra == 0)
						tileIdsBytes[i] = (byte) is.read();
					else
						tileFlagsBytes[i] = (byte) is.read();
				}

			} else {
				if (loadExtra == 0) {
					tileIdsShorts = new short[tileCount];
				} else {
					tileFlagsShorts = new short[tileCount];
					tileFlagsBytes = null;
				}
				tileIdsBytes = null;
				tilesAreBytes = false;

				for (int i = 0; i < tileCount; i++) {
					if (loadExtra == 0) {
						// Two bytes low first: 0x34 then 0x12 give 0x1234; the high byte is
						// sign-extended but the short cast keeps only 16 bits.
						tileIdsShorts[i] = (short) ((byte) is.read() & 0xFF);

						tileIdsShorts[i] = (short) (tileIdsShorts[i] | (byte) is
								.read() << 8);
					} else {
						tileFlagsShorts[i] = (short) ((byte) is.read() & 0xFF);

						tileFlagsShorts[i] = (short) (tileFlagsShorts[i] | (byte) is
								.read() << 8);
					}
				}
			}
			if (loadExtra == 0) {
				tileTypes = new byte[tileCount];

				if ((byte) is.read() == 1) {
					for (int i = 0; i < tileCount; i++) {
						tileTypes[i] = (byte) is.read();

						if (tileTypes[i] == 14) {
							System.out.println(new StringBuffer().append(i)
									.append("=Consts.TILE_DOOR_1").toString());
						} else if (tileTypes[i] == 15) {
							System.out.println(new StringBuffer().append(i)
									.append("=Consts.TILE_DOOR_2").toString());
						} else if (tileTypes[i] == 13)
							System.out.println(new StringBuffer().append(i)
									.append("=13").toString());
					}
				}
			}
			is.close();
		} catch (Exception e) {
			System.err.println(new StringBuffer().append("Failed to read:")
					.append(tilemap).toString());
		}

		return true;
	}

	/**
	 * Example with 16-pixel tiles: width 128 divides evenly and stays 128, height 148 leaves 4 and
	 * becomes 164; that gives 8 by 10 cells, 9 by 11 visible cells and a drawn area of 144 by 176
	 * pixels. The scroll limits are the screen size times 64.
	 */
	public static void computeLevelBounds() {
		mapPixelWidth = (fieldTilesX * tileWidth);
		mapPixelHeight = (fieldTilesY * tileHeight);

		if (screenWidth % tileWidth == 0)
			viewWidth = screenWidth;
		else {
			viewWidth = (screenWidth + tileWidth);
		}

		if (screenHeight % tileHeight == 0)
			viewHeight = screenHeight;
		else {
			viewHeight = (screenHeight + tileHeight);
		}

		scrollMaxX = (screenWidth << 6);
		scrollMaxY = (screenHeight << 6);

		viewColumns = (viewWidth / tileWidth);
		viewRows = (viewHeight / tileHeight);

		visibleColumns = (viewColumns + 1);
		visibleRows = (viewRows + 1);

		drawWidth = (visibleColumns * tileWidth);
		drawHeight = (visibleRows * tileHeight);
	}

	public final void setSoftKeys(String leftText, String rightText) {
		leftLabel = leftText;
		rightLabel = rightText;
	}

	/**
	 * Bar 20 pixels high along the bottom; the right label starts 32 pixels from the right edge,
	 * and a null label is skipped.
	 */
	public final void paintSoftKeysBar(Graphics g) {
		g.setColor(1511221);
		g.setClip(0, screenHeight - 20, screenWidth, 22);
		g.fillRect(0, screenHeight - 20, screenWidth, 22);
		g.setColor(16777215);

		g.setFont(GameText.font);

		if (leftLabel != null) {
			g.drawString(leftLabel, 0, screenHeight - 18, 20);
		}

		if (rightLabel != null) {
			g.drawString(rightLabel, screenWidth - 32, screenHeight - 18,
					20);
		}
	}

	// direction: 0 up, 1 down, 2 left, 3 right
	public static final void drawArrow(Graphics g, int centerX, int centerY,
			int direction, int oddColor, int evenColor) {
		// Draws a six-row triangle in oddColor with its apex at the centre point, widening away
		// from the direction it points, then, when the colours differ, a four-row inner triangle
		// in evenColor one pixel inward.
		g.setColor(oddColor);
		switch (direction) {
		case 0:
			for (int i = 0; i < 6; i++) {
				g.drawLine(centerX - i, centerY + i, centerX + i, centerY + i);
			}

			if (oddColor != evenColor) {
				g.setColor(evenColor);
				for (int i = 0; i < 4; i++) {
					g.drawLine(centerX - i, centerY + 1 + i, centerX + i, centerY
							+ 1 + i);
				}
			}
			break;
		case 1:
			for (int i = 0; i < 6; i++) {
				g.drawLine(centerX - i, centerY - i, centerX + i, centerY - i);
			}

			if (oddColor != evenColor) {
				g.setColor(evenColor);
				for (int i = 0; i < 4; i++) {
					g.drawLine(centerX - i, centerY - 1 - i, centerX + i, centerY
							- 1 - i);
				}
			}
			break;
		case 2:
			for (int i = 0; i < 6; i++) {
				g.drawLine(centerX + i, centerY - i, centerX + i, centerY + i);
			}

			if (oddColor != evenColor) {
				g.setColor(evenColor);
				for (int i = 0; i < 4; i++) {
					g.drawLine(centerX + 1 + i, centerY - i, centerX + 1 + i, centerY
							+ i);
				}
			}
			break;
		case 3:
			for (int i = 0; i < 6; i++) {
				g.drawLine(centerX - i, centerY - i, centerX - i, centerY + i);
			}

			if (oddColor != evenColor) {
				g.setColor(evenColor);
				for (int i = 0; i < 4; i++)
					g.drawLine(centerX - 1 - i, centerY - i, centerX - 1 - i, centerY
							+ i);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Rows are 20 pixels apart ((i << 4) + (i << 2) = 20i) from a quarter of the height down;
	 * anchor 33 is HCENTER | BOTTOM, and the highlighted row gets the other colour.
	 */
	private static void paintShopList(Graphics g) {
		g.fillRect(0, 0, screenWidth, screenHeight - 20);

		g.setFont(GameText.font);

		for (int i = 0; i < GameText.shopItems.length; i++) {
			if (menuSelection == i)
				g.setColor(16777215);
			else {
				g.setColor(16711680);
			}
			g.drawString(GameText.shopItems[i],
					screenWidth >> 1, (screenHeight >> 2) + (i << 4) + (i << 2),
					33);
		}
	}

	/**
	 * Text depends on smsState: pending, success or failure, the latter two asking for a key
	 * press, which updatePlaying waits for.
	 */
	private static void paintSmsStatus(Graphics g) {
		g.fillRect(0, 0, screenWidth, screenHeight);

		g.setFont(GameText.font);

		g.setColor(16777215);

		if (smsState == 0) {
			g.drawString("短信发送中",
					screenWidth - GameText.font.stringWidth("短信发送中") >> 1,
					(screenHeight >> 1) - 20, 0);
			g.drawString("请等待...", screenWidth
					- GameText.font.stringWidth("请等待...") >> 1, (screenHeight >> 1) + 20, 0);
		} else if (smsState == 1) {
			g.drawString("发送成功", screenWidth
					- GameText.font.stringWidth("请等待...") >> 1, (screenHeight >> 1) - 20,
					0);
			g.drawString("按任意键继续", screenWidth
					- GameText.font.stringWidth("按任意键继续") >> 1, (screenHeight >> 1) + 20,
					0);
		} else if (smsState == 2) {
			g.drawString("发送失败", screenWidth
					- GameText.font.stringWidth("请等待...") >> 1, (screenHeight >> 1) - 20,
					0);
			g.drawString("按任意键继续", screenWidth
					- GameText.font.stringWidth("按任意键继续") >> 1, (screenHeight >> 1) + 20,
					0);
		}

		g.drawString("确定", 0, screenHeight, 36);
	}

	private static void paintPromptText(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);

		g.setFont(GameText.font);
		g.setColor(16777011);

		paintDialog(g);
	}

	/**
	 * previousState keeps the overlay to return to, and smsState goes back to pending so pollSms
	 * polls afresh.
	 */
	private static void openPrompt(byte newState, byte index) {
		previousState = screenState;
		screenState = newState;
		promptIndex = index;

		smsState = 0;

		showPrompt();
	}

	/**
	 * Saves the current dialog text before replacing it with the item description at promptIndex -
	 * 1; handlePromptResult restores it.
	 */
	private static void showPrompt() {
		textY = (screenHeight - 50);

		dialogScroll = 0;

		savedText = dialogText;

		dialogText = wrapText(
				GameText.itemDescriptions[(promptIndex - 1)],
				GameText.font, screenWidth - 8);
	}

	/**
	 * Builds the message body from a fixed prefix, smsChannel, smsGameId and a suffix: an index
	 * whose shopItemIds entry is 1 to 5 uses its smsSuffixes entry, any other a fixed suffix.
	 */
	private static String smsCode(byte index) {
		System.out.println(new StringBuffer().append("[getSmsCode]index:")
				.append(index).toString());

		switch (GameText.shopItemIds[index]) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			return new StringBuffer().append("YXBY15 ")
					.append(smsChannel).append(smsGameId).append(" IF")
					.append(GameText.smsSuffixes[index]).toString();
		default:
			return new StringBuffer().append("YXBY15 ")
					.append(smsChannel).append(smsGameId).append(" IF12")
					.toString();
		}
	}

	/**
	 * Applies a purchase: 1 adds 60 timer ticks, 2 freezes every enemy, 3 refills lives to 5, 4
	 * counts the level as won and records the block as paid on a fifth level, 5 pays for the block
	 * and finishes the level. Declining the unlock (item 5) sends the player to the title; every
	 * path restores the dialog text saved by showPrompt.
	 */
	private void handlePromptResult(boolean success) {
		if (success) {
			switch (promptIndex) {
			case 1:
				timeLeft += 60;
				break;
			case 2:
				freezeEnemies();
				break;
			case 3:
				hero.lives = 5;
				break;
			case 4:
				hitCount = 3;
				if (((selectedLevel + 1) % 5 == 0)
						&& (paidLevels < (selectedLevel + 1) / 5)) {
					paidLevels = ((selectedLevel + 1) / 5);
					savePaidLevels();
				}
				setNextState((byte) 12);
				break;
			case 5:
				setSoftKeys("菜单", null);
				paidLevels = ((selectedLevel + 1) / 5);
				savePaidLevels();

				setNextState((byte) 12);
				break;
			default:
				break;
			}
		} else if (promptIndex == 5) {
			setSoftKeys("菜单", null);
			setNextState((byte) 1);
		}

		dialogText = savedText;
	}

	/**
	 * Checks the sender's flags only while the result is pending; once smsState is 1 or 2 it stays
	 * until openPrompt resets it. A still-pending check sleeps 10 ms.
	 */
	private static void pollSms() {
		if (smsState != 0)
			return;
		System.out.println(new StringBuffer().append("sendState")
				.append(smsState).toString());
		if (SmsSender.isSuccess()) {
			System.out.println("DoSuccessfully");
			smsState = 1;
		} else if (SmsSender.isError()) {
			System.out.println("ErrorOccured");
			smsState = 2;
		} else {
			smsState = 0;
			System.out.println(new StringBuffer().append("sendState:")
					.append(smsState).toString());
			try {
				Thread.sleep(10L);
			} catch (Exception e) {
			}
		}
	}

	private static void freezeEnemies() {
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] != null) {
				enemies[i].state = 5;
				enemies[i].frame = 0;
			}
		}
	}

	/**
	 * Stores paidLevels as a four-byte big-endian int in record 1 of GnomesSms, adding the record
	 * when the store had none and overwriting it otherwise.
	 */
	private static void savePaidLevels() {
		try {
			// asked before opening: on MicroEmulator, hasRecordStore's close also closes this store
			boolean rsExist = hasRecordStore("GnomesSms");

			RecordStore rs = RecordStore.openRecordStore("GnomesSms", true);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(paidLevels);
			byte[] bb = bos.toByteArray();
			if (!(rsExist)) {
				rs.addRecord(bb, 0, bb.length);
			} else {
				rs.setRecord(1, bb, 0, bb.length);
			}

			System.out
					.println(new StringBuffer().append("-------------------save sms record  : ").append(paidLevels).append(" successful").toString());

			System.out.println("#################################################################");

			rs.closeRecordStore();
		} catch (Exception error) {
			System.out.println(error.getMessage());
		}
	}

	/**
	 * Returns 0 when the store is missing or empty; otherwise the int written by savePaidLevels.
	 */
	private static int loadSmsRecord() {
		int count = 0;

		if (!(hasRecordStore("GnomesSms"))) {
			return 0;
		}
		try {
			RecordStore rs = RecordStore.openRecordStore("GnomesSms", false);

			if (rs == null) {
				count = 0;
			} else if (rs.getNumRecords() > 0) {
				byte[] bb = rs.getRecord(1);
				rs.closeRecordStore();

				DataInputStream dis = new DataInputStream(
						new ByteArrayInputStream(bb));
				count = dis.readInt();
				dis.close();
			}

			System.out
					.println(new StringBuffer().append("-------------------load sms record  : ").append(count).append(" successful").toString());

			System.out.println("#################################################################");
		} catch (Exception error) {
			error.printStackTrace();
		}
		return count;
	}

	/**
	 * True only when the store exists and holds at least one record; opening a missing store with
	 * create set to false throws, which the catch turns into false.
	 */
	private static boolean hasRecordStore(String rsName) {
		int rsSize = 0;
		try {
			RecordStore rs = RecordStore.openRecordStore(rsName, false);

			rsSize = rs.getNumRecords();

			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		if (rsSize == 0) {
			return false;
		}
		return true;
	}
}
