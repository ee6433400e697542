/*
 * Runs the whole game screen as a scene state machine: the static scene byte decides what paint
 * draws each frame and how keyPressed reacts to a key. Most changes go through setScene, which
 * resets the shared frame and menuCursor counters and keeps the previous scene in lastScene for
 * back keys. Draw methods queue images and text through Draw and Sprites, and flushSprites sorts
 * that queue by layer and draws it once at the end of paint. Held keys are kept as bits in
 * keyFlags, dialog text is split into coloured characters for a scrolling box, and tutorialStep
 * walks the player through the first stage.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas {
	public static byte volume = 0;
	/**
	 * Screen size used by clearScreen, wrapText callers and centring math. Many layout expressions
	 * in this class use the literals 320 and 240 directly, so changing these two constants alone
	 * does not move those positions.
	 */
	public static final int SCREEN_WIDTH = 320, SCREEN_HEIGHT = 240;
	protected static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * Negative codes are the values keyPressed receives for direction, fire and soft keys on this
	 * platform; keyPressed and keyMask compare keyCode against them directly.
	 */
	public static final int KEY_UP = -1;
	public static final int KEY_DOWN = -2;
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_SOFT_LEFT = -6;
	public static final int KEY_SOFT_RIGHT = -7;
	public static final int KEY_FIRE = -5;
	/**
	 * Letter keys are matched by their character code, so pressing 'g' arrives as keyCode 103 and
	 * matches KEY_G. They act as alternate bindings next to the direction and fire codes.
	 */
	public static final int KEY_R = 'r', KEY_T = 't', KEY_Y = 'y', KEY_F = 'f',
			KEY_G = 'g';
	public static final int KEY_H = 'h', KEY_V = 'v', KEY_B = 'b', KEY_N = 'n',
			KEY_M = 'm';
	/**
	 * Declared as byte but compared with the int keyCode in advanceTutorialInput, where the value
	 * widens to the same character code.
	 */
	public static final byte KEY_STAR = 'u';
	public static final byte KEY_J = 'j';

	/**
	 * Scene ids. paint and keyPressed each switch on scene with these values; a scene with no case
	 * in paint draws only what is already queued, and one with no case in keyPressed ignores keys
	 * apart from the world.onKeyPressed call that runs for every key.
	 */
	protected static final byte STATE_NEG_3 = -3, STATE_NEG_2 = -2,
			STATE_NEG_1 = -1, STATE_0 = 0, STATE_1 = 1, STATE_2 = 2,
			STATE_3 = 3;
	protected static final byte STATE_4 = 4, STATE_5 = 5, STATE_6 = 6,
			STATE_7 = 7;
	protected static final byte STATE_8 = 8, STATE_9 = 9, STATE_10 = 10,
			STATE_11 = 11, STATE_12 = 12;
	protected static final byte STATE_14 = 14, STATE_15 = 15, STATE_16 = 16,
			STATE_17 = 17, STATE_18 = 18, STATE_19 = 19;
	protected static final byte STATE_20 = 20, STATE_21 = 21, STATE_22 = 22,
			STATE_80 = 80, STATE_81 = 81, STATE_23 = 23, STATE_24 = 24;
	protected static final byte STATE_25 = 25, STATE_26 = 26, STATE_27 = 27,
			STATE_28 = 28, STATE_29 = 29, STATE_46 = 46;
	protected static final byte STATE_47 = 47, STATE_48 = 48,
			STATE_49 = 49, STATE_51 = 51, STATE_52 = 52;
	protected static final byte STATE_30 = 30, STATE_31 = 31,
			STATE_32 = 32;
	protected static final byte STATE_33 = 33, STATE_34 = 34,
			STATE_35 = 35;
	protected static final byte STATE_36 = 36, STATE_37 = 37,
			STATE_38 = 38;
	protected static final byte STATE_39 = 39, STATE_40 = 40,
			STATE_41 = 41;
	protected static final byte STATE_42 = 42, STATE_43 = 43,
			STATE_44 = 44;
	protected static final byte STATE_45 = 45, STATE_60 = 60,
			STATE_61 = 61, STATE_62 = 62;
	protected static final byte STATE_70 = 70, STATE_71 = 71, STATE_73 = 73;

	String[] attributeTabNames = new String[] { "\u5c5e\u6027", "\u88c5\u5907",
			"\u7269\u54c1", "\u4efb\u52a1", "\u5b58\u6863" };

	String[] actionNames = { "\u67e5\u770b", "\u4f7f\u7528", "\u5206\u89e3",
			"\u4e22\u5f03", "\u53d6\u6d88" };
	String[] itemActionNames = { "\u67e5\u770b", "\u4e22\u5f03", "\u53d6\u6d88" };

	/**
	 * Both start at STATE_NEG_3, so the first paint runs StoryScreens.drawIntro. lastScene is the
	 * target of the back keys in several scenes, and paint also overwrites it directly while in
	 * STATE_2, STATE_3 and STATE_7.
	 */
	static byte scene = -3, lastScene = -3;
	/**
	 * frame is a per-scene counter zeroed by setScene. Some scenes use it as an animation timer
	 * (splash, loading, banners) and others as a selection index (help page in STATE_5, choice in
	 * STATE_8, STATE_20, STATE_36, STATE_60), so code that reads it must know which scene owns it.
	 */
	static int frame = 0, menuCursor = 0;

	static boolean firstPlay = true;
	/**
	 * Counts every paint call and is never reset here; drawHintArrow derives its blink from it.
	 */
	public static int frameCount = 0;
	public static boolean soundReady = false, ready = false;

	/**
	 * Static so that static helpers such as setScene and drawPopupMenu can reach them. Both are
	 * assigned only in the constructor, so those helpers need a MainCanvas to exist first.
	 */
	static GameWorld world;
	static MainCanvas instance;

	boolean platformUnknown;
	static MenuManager menuManager;

	String[] mainMenuItems = new String[] { "\u65b0\u6e38\u620f",
			"\u7ee7\u7eed\u6e38\u620f", "\u66f4\u591a\u6e38\u620f",
			"\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa" };

	/**
	 * While set, setScene turns every request for STATE_7 into STATE_43. startTutorial sets it and
	 * updateTutorialStage clears it when the player leaves through the portal.
	 */
	static boolean inTutorial = false;

	/**
	 * Flips between 0 and 1 on each call of drawDirectionPad or drawGameMenu and picks one of two
	 * cursor frames, so the cursor alternates every frame those screens are drawn.
	 */
	byte blinkToggle = 0;
	short scrollX = 0, scrollY = 0;
	String[] pauseMenuItems = new String[] { "\u8fd4\u56de\u6e38\u620f",
			"\u6e38\u620f\u5e2e\u52a9", "\u8fd4\u56de\u83dc\u5355" };
	/**
	 * Vertical shift added to every pause-menu row and to its cursor in drawGameMenu.
	 */
	int menuOffset = 10;

	/**
	 * Counts drawTitle calls: on the call where it is 2 an effect is spawned, and once it reaches
	 * 10 it resets and the scene moves to STATE_23.
	 */
	byte idleCounter = 0;
	protected static final byte STATE_50 = 50;

	/**
	 * Recomputed from Level.offsetX and Level.offsetY at the start of every paint, so these
	 * initial values matter only before the first frame; many screens lay out relative to this
	 * point.
	 */
	int originX = Level.offsetX + 72, originY = Level.offsetY + 50;
	String[] pendingTexts = null;

	int textPosition = 0;

	/**
	 * Cleared each time the main menu is drawn. When true, drawIntroText scrolls an empty string
	 * and confirming STATE_22 goes to STATE_18 instead of STATE_17.
	 */
	boolean skipStory;
	/**
	 * Chosen by setScene each time STATE_1 is entered and used by drawLoading as an index into
	 * hintTexts, so it must stay below hintTexts.length.
	 */
	static int hintIndex = 0;
	static String[] hintTexts = {
			"\u6253\u5f00\u53f3\u8f6f\u4ef6\u53ef\u4ee5\u5347\u7ea7\u6280\u80fd\u54df",
			"7\u30019\u3001*\u3001#\u53ef\u4ee5\u91ca\u653e\u6280\u80fd\u8036",
			"\u56de\u7b54\u95ee\u9898\u6b63\u786e\u53ef\u4ee5\u56de\u590d\u8840\u548c\u9b54\u6cd5\u54df",
			"\u591a\u591a\u6ce8\u610f\uff0c\u8eb2\u907f\u673a\u5173",
			"\u62ff\u5230\u94a5\u5319\u624d\u53ef\u4ee5\u6253\u5f00\u4f20\u9001\u95e8\u54df",
			"\u98de\u884c\u5173\u8981\u4e0d\u505c\u7684\u63095\u952e\u624d\u53ef\u4ee5\u98de\u884c\u54df",
			"\u6ce8\u610f\u8d2a\u5403\u86c7\u7684\u8fd0\u884c\u8f68\u8ff9\u5c31\u53ef\u4ee5\u5de7\u5999\u7684\u8fc7\u5173\u54df" };
	/**
	 * Filled by loadDialog as [dialog][line]: dialogSpeakers holds an index into npcNames for each
	 * line and dialogTexts the line's text.
	 */
	byte[][] dialogSpeakers;
	String[][] dialogTexts;

	/**
	 * Speaker bytes read from dialog.dat index this array in drawDialogBox, so each must lie in
	 * 0..4.
	 */
	public static final String[] npcNames = { "\u739b\u4e3d", "\u7237\u7237",
			"\u86cb\u7cd5\u8001\u4eba", "\u9b3c\u5996\u8776", "\u5deb\u5a46" };
	/**
	 * Characters per row in the dialog box. drawDialogBox calls one such row a page, so dialogPage
	 * counts 9-character rows, not screens.
	 */
	static final int DIALOG_CHARS_PER_LINE = 9;
	static final int SPEAKER_LINES = 2;
	/**
	 * Index of the top row shown in the dialog box; drawDialogBox shows this row and the next one.
	 */
	static int dialogPage;

	/**
	 * Select the current dialog and the current line within it. finishDialog switches on
	 * dialogIndex to decide side effects when a dialog ends.
	 */
	static byte dialogIndex;
	static byte dialogLine;
	/**
	 * True while the dialog box runs its short scroll animation; keyPressed in STATE_10 sets it
	 * and drawDialogBox clears it when the step ends.
	 */
	boolean textScrolling;

	static final byte DEFAULT_FLAG = 1;
	int startY = -100;
	int wave1Offset = 340, wave2Offset = 340, wave3Offset = 340,
			wave4Offset = 340;

	/**
	 * Parallel arrays built by parseDialogText: one visible character per entry and its colour
	 * letter for charColor.
	 */
	static String[] dialogChars;
	static char[] dialogCharColors;
	/**
	 * actionPressed carries a confirm press from keyPressed in STATE_2 to the next drawMainMenu
	 * call, which performs the menu action during paint and clears it.
	 */
	static boolean dialogFinished, actionPressed;

	/**
	 * Worked values: waveCount = 320 / 8 = 40, waveRows = 240 / 40 + 1 = 7, waveHeights has 7
	 * entries and waveEnd = 7 * 1 + 20 + 2 = 29. Field initialisers run in textual order, so each
	 * of these depends on the ones declared before it.
	 */
	byte waveWidth = 8, waveSpeed = 1, waveAmplitude = 3;
	int waveCount = 320 / waveWidth, waveRows = 240 / waveCount + 1;

	int[] waveHeights = new int[waveRows];
	int waveEnd = waveRows * waveSpeed + waveCount / 2 + 2;

	/**
	 * Eight lines drawn 15 pixels apart by drawAbout.
	 */
	private static final String[] aboutInfo = { "\u5173 \u4e8e",
			"\u5ba2\u670d\u7535\u8bdd", "000-00000000", "\u5ba2\u670d\u90ae\u7bb1",
			"service@studio.", "example", "\u793a\u4f8b\u6e38\u620f",
			"\u5de5\u4f5c\u5ba4" };
	/**
	 * Computed by drawHelpPages on every help frame; keyPressed in STATE_5 wraps the page with it,
	 * so before the first help frame it is 0 and the paging keys set frame to 0 or -1, which
	 * drawHelpPages then folds back into range.
	 */
	private int helpPages;
	static final String[] helpLines = { "1 \u5de6\u4e0a\u659c\u8df3",
			"2 \u6b63\u4e0a\u8df3", "3 \u53f3\u4e0a\u659c\u8df3",
			"4 \u5de6\u79fb\u52a8", "5 \u653b\u51fb", "6 \u53f3\u79fb\u52a8",
			"7 \u6280\u80fd\u51b0\u7bad", "9 \u6280\u80fd\u706b\u7bad",
			"* \u6280\u80fd\u53ec\u5524\u51b0\u5757",
			"# \u6280\u80fd\u53ec\u5524\u70b8\u5f39",
			"\u5de6\u8f6f\u952e\uff1a\u6e38\u620f\u83dc\u5355",
			"\u53f3\u8f6f\u952e\uff1a\u6280\u80fd\u5347\u7ea7",
			"\u4e2d\u5fc3\u952e\u5728\u7279\u6b8a\u5173\u5361",
			"\u4e2d\u6301\u7eed\u98de\u884c",
			"0\u952e\u67e5\u770b\u4e0b\u65b9\u5730\u56fe" };
	int pageCount = 0;
	boolean active;
	/**
	 * Toggled in STATE_4 and set by the choice in STATE_33; startMusic returns at once while it is
	 * false.
	 */
	static boolean soundOn;

	/**
	 * Scene saved by hideNotify and restored by any key in STATE_50. It is saved only when not
	 * already hidden, so a second hide while paused keeps the original scene instead of saving
	 * STATE_50.
	 */
	byte sceneBeforeHide;
	boolean upPressed, downPressed;
	int lastKey = 0;
	/**
	 * Direction from the DIR_ constants, set by arrow or digit keys in STATE_44 and reset to -1 on
	 * any key release.
	 */
	byte heldKey = -1;
	boolean hidden;

	public static final byte DIR_LEFT = 0, DIR_RIGHT = 1, DIR_UP = 2,
			DIR_DOWN = 3;
	int[] colors = { 0, 5998060, 33126, 10944521 };
	public static final byte INDEX_FIRST = 0, INDEX_SECOND = 1,
			INDEX_THIRD = 2;
	public static final byte ID_BASE = 30, ID_30 = 30, ID_31 = 31, ID_32 = 32,
			ID_33 = 33, ID_34 = 34, ID_35 = 35, ID_36 = 36, ID_37 = 37,
			ID_38 = 38, ID_39 = 39, ID_40 = 40, ID_41 = 41, ID_42 = 42,
			ID_43 = 43, ID_44 = 44, ID_45 = 45, ID_46 = 46, ID_47 = 47,
			ID_48 = 48, ID_49 = 49, ID_50 = 50, ID_51 = 51, ID_52 = 52,
			ID_53 = 53, ID_54 = 54, ID_55 = 55, ID_56 = 56, ID_57 = 57,
			ID_58 = 58, ID_59 = 59, ID_60 = 60, ID_61 = 61;

	boolean initialized = true;
	/**
	 * Set by showPopup and read by drawMenuBox: the lines to show and the scene to return to when
	 * the popup times out.
	 */
	static byte popupReturnScene;
	static String[] popupLines;

	int selectedIndex, roleIndex;
	byte[] spriteFrames;

	/**
	 * Sixteen titles indexed by the index argument of drawChapterBanner, which must stay in 0..15.
	 */
	static String[] chapterNames = new String[] { "\u6559\u5b66\u5173",
			"\u9b54\u6cd5\u5c0f\u5f84\u524d", "\u9b54\u6cd5\u5c0f\u5f84\u540e",
			"\u5c0f\u5f84\u6df1\u5904", "\u9b54\u6cd5\u6d77\u6d0b\u524d",
			"\u9b54\u6cd5\u6d77\u6d0b\u540e", "\u9b54\u6cd5\u68ee\u6797\u524d",
			"\u9b54\u6cd5\u68ee\u6797\u540e", "\u9b54\u6cd5\u4e4b\u5883",
			"\u9b54\u6cd5\u7194\u5ca9\u524d", "\u9b54\u6cd5\u7194\u5ca9\u4e2d",
			"\u9b54\u6cd5\u7194\u5ca9\u540e", "\u5973\u5deb\u57ce\u5821\u524d",
			"\u5973\u5deb\u57ce\u5821\u4e2d", "\u5973\u5deb\u5bab\u6bbf",
			"\u5973\u5deb\u5bab\u6bbf\u540e" };

	boolean bannerPending;

	int spareTimer;
	short[][] spawns = null, checkpoints = null;
	/**
	 * Bit set of keys held down, with one bit per key from keyMask. hideNotify clears it so keys
	 * held when the canvas is hidden do not stay set.
	 */
	static int keyFlags;
	int dialogSlot;
	/**
	 * Tutorial progress: -2 loads the level, -1 starts it, 0 shows the welcome popup, 1 to 7 teach
	 * one control each, 8 and 9 show info popups, and 10 to 19 use row tutorialStep - 10 of
	 * tutorialTriggers.
	 */
	static int tutorialStep;
	/**
	 * Seven hints shown for steps 1 to 7 as tutorialHints[tutorialStep - 1].
	 */
	String[] tutorialHints = { "\u63094,6\u952e\u5de6\u53f3\u79fb\u52a8",
			"\u63092\u952e\u8df3\u8dc3",
			"\u8df3\u8d77\u540e\u63095\u952e\u653b\u51fb",
			"\u63097\u952e\u91ca\u653e\u51b0\u7bad\u6280\u80fd",
			"\u63099\u952e\u91ca\u653e\u706b\u7bad\u6280\u80fd",
			"\u6309*\u952e\u91ca\u653e\u51b0\u5757\u6280\u80fd",
			"\u6309#\u952e\u91ca\u653e\u70b8\u5f39\u6280\u80fd" };

	/**
	 * Rows of {x, y, state} for steps 10 to 19. State 0 means not yet shown, 1 means the popup is
	 * showing, which stops world.update and player input, and 2 means it was dismissed. The row
	 * for step 17 carries a second position in entries 3 and 4.
	 */
	short[][] tutorialTriggers;

	/**
	 * world is created before menuManager because MenuManager takes it as a constructor argument,
	 * and instance is set first so static code can reach this canvas.
	 */
	public MainCanvas() {

		setFullScreenMode(true);

		instance = this;
		world = new GameWorld();
		menuManager = new MenuManager(world);
		platformUnknown = false;

		// The platform property is read once; a null value marks the platform as unknown in
		// platformUnknown.
		if (System.getProperty("microedition.platform") == null) {
			platformUnknown = true;
		}

		readTextResource("num.txt");

		StoryScreens.init();
	}

	/**
	 * frame and menuCursor are zeroed on every change, so a scene always starts its counter and
	 * cursor at 0. Leaving STATE_27, STATE_29 or STATE_38 does not overwrite lastScene, so back
	 * keys in the next scene return past those scenes.
	 */
	public static void setScene(byte newScene) {
		frame = 0;
		menuCursor = 0;
		if (scene != STATE_27 && scene != STATE_29 && scene != STATE_38) {
			lastScene = scene;
		}
		if (newScene == STATE_1) {
			hintIndex = world.random(hintTexts.length);
		}
		// While inTutorial is set, any request for the normal play scene lands on the tutorial
		// stage instead.
		if (inTutorial && newScene == STATE_7) {
			newScene = STATE_43;
		}
		scene = newScene;
		// By this point lastScene is the scene being left. Entering STATE_23, STATE_2 or STATE_7
		// clears every MenuManager selection except index 8, unless the scene left was STATE_62;
		// for example STATE_62 to STATE_23 keeps the selections.
		if ((newScene == STATE_23 || newScene == STATE_2 || newScene == STATE_7)
				&& lastScene != STATE_62) {
			int i1 = 0;
			while (i1 < MenuManager.selections.length) {
				if (i1 != 8) {
					MenuManager.selections[i1] = 0;
				}
				i1 += 1;
			}
		}
	}

	private void drawBackground() {
		Draw.drawImage(34, Level.offsetX, Level.offsetY, 20, (byte) 0, 0);
	}

	/**
	 * The screen is cleared and the background queued before the menu; actions chosen in
	 * keyPressed run here on the next paint through actionPressed. Choice 0 resets state and
	 * starts the tutorial, choice 1 resets and loads save slot 0, choice 2 quits with launch mode
	 * 1, choices 3 to 5 open help, about and the exit screens.
	 */
	public void drawMainMenu(Graphics graphics) {
		skipStory = false;

		clearScreen(graphics, 0);
		// The table maps each cursor position to itself, so the value passed to drawDirectionPad
		// equals menuCursor.
		byte[] items = { 0, 1, 2, 3, 4, 5 };
		drawBackground();
		drawDirectionPad(160, 225, items[menuCursor], 10);

		if (actionPressed) {
			switch (menuCursor) {
			case 0:
				resetGameState();
				startTutorial();
				break;
			case 1:
				resetGameState();
				menuManager.loadGame(0, true);
				setScene(STATE_1);
				break;
			case 2:
				GameMIDlet.setLaunchMode(1);
				GameMIDlet.quit();
				break;
			case 3:
				setScene(STATE_5);
				break;
			case 4:
				setScene(STATE_6);
				break;
			case 5:
				setScene(STATE_70);
				break;
			}
			menuCursor = 0;
			actionPressed = false;
		}
	}

	/**
	 * Draws three item slots: the centre slot above shows value, the left slot shows value - 1
	 * wrapping 0 to 5, and the right slot value + 1 wrapping 5 to 0. Each label is a 24-pixel
	 * column of image 49, so value 0 shows column 0 in the centre, column 120 on the left and
	 * column 24 on the right.
	 */
	public void drawDirectionPad(int x, int y, int value, int alpha) {
		blinkToggle++;
		if (blinkToggle > 1) {
			blinkToggle = 0;
		}
		short[][] frames = { { 0, 0, 15, 15 }, { 16, 0, 17, 16 } };
		short[][] offsets = { { 0, -40 }, { -60, -10 }, { 60, -10 } };

		Draw.drawImageFrame(91, x + offsets[0][0] + 8, y + offsets[0][1] - 140,
				frames[blinkToggle], 40, (byte) 0, 20);

		int i5 = 0;
		while (i5 < 3) {
			if (i5 == 0) {
				Draw.drawImageClip(62, x + offsets[i5][0], y + offsets[i5][1], 30, 0, 37, 146,
						33, (byte) 0, alpha - 1);
			} else {
				Draw.drawImageClip(62, x + offsets[i5][0], y + offsets[i5][1], 0, 0, 30, 146,
						33, (byte) 0, alpha - 1);
			}
			i5 += 1;
		}

		Draw.drawImageClip(49, x + offsets[0][0] + 1, y + offsets[0][1] - 30, value * 24, 86,
				24, 93, 33, (byte) 0, alpha);
		Draw.drawImageClip(49, x + offsets[1][0] + 1, y + offsets[1][1] - 30, (value == 0 ? 5
				: value - 1)
				* 24, 0, 24, 86, 33, (byte) 0, alpha);
		Draw.drawImageClip(49, x + offsets[2][0] + 1, y + offsets[2][1] - 30, (value == 5 ? 0
				: value + 1)
				* 24, 0, 24, 86, 33, (byte) 0, alpha);
	}

	/**
	 * Rows are 52 pixels apart; the selected row uses the lower strip of image 63 and the
	 * right-hand label half of image 51, other rows the upper strip and left half. The blinking
	 * cursor is placed at the same 52-pixel step from menuCursor.
	 */
	private void drawGameMenu(Graphics graphics, int x, int y) {
		drawBackground();
		Draw.drawImage(33, x - 45, y - 5, 20, (byte) 0, 5);
		int i3 = 0;
		while (i3 < pauseMenuItems.length) {
			if (menuCursor == i3) {
				Draw.drawImageClip(63, x + 44, y + 5 + 52 * i3 + menuOffset, 0, 30, 125,
						34, 17, (byte) 0, 10);
			} else {
				Draw.drawImageClip(63, x + 44, y + 5 + 52 * i3 + menuOffset, 0, 0, 125,
						30, 17, (byte) 0, 10);
			}
			if (menuCursor == i3) {
				Draw.drawImageClip(51, x + 44, y + 10 + 52 * i3 + menuOffset, 89, i3 * 22,
						94, 22, 17, (byte) 0, 11);
			} else {
				Draw.drawImageClip(51, x + 44, y + 10 + 52 * i3 + menuOffset, 0, i3 * 22,
						89, 22, 17, (byte) 0, 11);
			}
			i3 += 1;
		}
		blinkToggle++;
		if (blinkToggle > 1) {
			blinkToggle = 0;
		}
		short[][] frames = { { 0, 0, 15, 15 }, { 16, 0, 17, 16 } };
		Draw.drawImageFrame(91, x - 26, y + 15 + menuCursor * 52 + menuOffset,
				frames[blinkToggle], 17, (byte) 0, 12);
	}

	/**
	 * Fills directly on the Graphics object instead of queueing, so it covers anything drawn
	 * before it in this paint, while everything queued through Draw still appears on top when
	 * flushSprites runs.
	 */
	public static void clearScreen(Graphics graphics, int color) {
		graphics.setColor(color);
		graphics.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	}

	/**
	 * Text rises 5 pixels per frame from the bottom and stops at -20; for example frame 10 gives y
	 * = 190. After 100 frames the scene returns to STATE_2.
	 */
	private void drawStoryEnding() {
		frame += 1;
		int y = SCREEN_HEIGHT - frame * 5;
		if (y < -20) {
			y = -20;
		}
		int i2;
		if (frame > 100) {
			setScene(STATE_2);
		} else {
			String[] lines = { "\u739b\u4e3d\u6700\u7ec8\u6253\u8d25",
					"\u4e86\u90aa\u6076\u7684\u5deb\u5a46",
					"\u7834\u788e\u4e86\u5979\u7edf\u6cbb",
					"\u4e16\u754c\u7684\u9634\u8c0b",
					"\u4e16\u754c\u91cd\u73b0\u5149\u660e",
					"\u5979\u53d1\u8a93\u8981\u4ee5\u751f\u547d",
					"\u5b88\u62a4\u4e16\u754c\u7684",
					"\u548c\u5e73\u548c\u5149\u660e\u2026\u2026", "     ", "     ",
					"     ", "\u606d\u559c\u901a\u5173" };
			i2 = 0;
			while (i2 < lines.length) {
				Draw.drawText((byte) 4, lines[i2], 160, y + i2 * 20, 33, 0xFFFFFF, 0);
				i2 += 1;
			}
		}
	}

	/**
	 * Shows the splash image centred for 19 frames, then feeds KEY_NUM0 into keyPressed so the
	 * scene advances exactly as if a key was pressed; STATE_NEG_1 therefore moves to STATE_34.
	 */
	private void drawSplash(Graphics graphics, int state) {
		clearScreen(graphics, 0xFFFFFF);
		Image image = null;
		switch (state) {
		case -3:
			image = Sprites.getImage(71);
			break;
		case -1:
			clearScreen(graphics, 0);
			image = Sprites.getImage(41);
			break;
		}
		frame += 1;
		if (frame < 20) {
			graphics.drawImage(image, 160, 120, 1 | 2);
		} else {
			keyPressed(KEY_NUM0);
		}
	}

	/**
	 * MenuManager.selections[0] picks the cursor row, so it must lie in 0..3. After ten calls the
	 * scene moves on to STATE_23.
	 */
	public void drawTitle(Graphics graphics) {
		Draw.drawImage(85, Level.offsetX + 60, Level.offsetY + 90, 20, (byte) 0, 50);
		Draw.drawImage(86, Level.offsetX + 4 + 60, Level.offsetY + 85, 20, (byte) 0, 52);
		if (idleCounter == 2) {
			GameWorld.addEffect(Level.offsetX + 24 + 60, Level.offsetY + 130, (byte) 43, 0, 0, 0);
		}
		short[][] cursorPos = { { 133, 55 }, { 133, 85 }, { 133, 116 },
				{ 133, 147 } };
		Draw.drawImageClip(81, Level.offsetX + cursorPos[MenuManager.selections[0]][0], Level.offsetY
				+ cursorPos[MenuManager.selections[0]][1], 0, 0, 66, 15,
				20, (byte) 0, 0);
		world.renderEffects(graphics);
		idleCounter += 1;
		if (idleCounter >= 10) {
			idleCounter = 0;
			setScene(STATE_23);
		}
	}

	/**
	 * Order matters: originX and originY are refreshed before any scene uses them, the scene
	 * queues its drawing, flushSprites then draws the queue, and the dialog box for STATE_10 is
	 * drawn last, directly on the Graphics, so it sits above every queued sprite.
	 */
	protected void paint(Graphics graphics) {

		frameCount += 1;

		graphics.setFont(defaultFont);
		originX = Level.offsetX + 72;
		originY = Level.offsetY + 50;

		switch (scene) {
		case STATE_NEG_3:
			StoryScreens.drawIntro(graphics);
			frame += 1;
			break;

		case STATE_NEG_2:
			drawSplash(graphics, -2);
			break;
		case STATE_NEG_1:
			drawSplash(graphics, -1);
			break;
		case STATE_0:
			drawSplash(graphics, 0);
			break;
		case STATE_1:
			drawLoading(graphics);
			break;

		case STATE_2:
			Level.setView(0, 0);
			lastScene = STATE_2;
			clearScreen(graphics, 0);
			drawMainMenu(graphics);

			firstPlay = true;
			textPosition = 0;
			break;
		case STATE_3:
			lastScene = STATE_3;
			drawGameMenu(graphics, Level.offsetX + 160 - 44, originY);
			break;
		case STATE_4:
			clearScreen(graphics, 0);
			Draw.drawImage(34, Level.offsetX, Level.offsetY, 20, (byte) 0, 0);
			drawSettings(graphics, originX, originY);
			break;
		case STATE_5:
			clearScreen(graphics, 0);
			Draw.drawImage(34, Level.offsetX, Level.offsetY, 20, (byte) 0, 0);
			drawHelpPages(graphics, originX, originY);
			break;
		case STATE_6:
			clearScreen(graphics, 0);
			Draw.drawImage(34, Level.offsetX, Level.offsetY, 20, (byte) 0, 0);
			drawAbout(graphics, originX, originY);
			break;

		case STATE_7:
			lastScene = STATE_7;
			world.update();
			world.render(graphics, true);

			break;

		// During dialog only the player is updated, and not even that on stage 80, so the rest of
		// the world stays frozen behind the dialog box.
		case STATE_10:

			if (GameWorld.stage != 80) {
				GameWorld.player.update();
			}
			world.render(graphics, true);
			break;
		case STATE_11:
			world.render(graphics, false);
			break;
		case STATE_12:
			world.update();
			world.render(graphics, true);
			break;

		case STATE_14:

			world.update();
			world.render(graphics, true);
			updateStartSpin(graphics);
			break;
		case STATE_15:

			updateLevelIntro(graphics);

			break;
		case STATE_16:

			drawTransition(graphics);
			break;
		case STATE_17:

			drawLogo(graphics);
			break;
		case STATE_18:
			clearScreen(graphics, 0);
			drawStoryEnding();
			break;
		case STATE_19:
			world.update();
			world.render(graphics, true);
			updateStagePass();
			break;
		case STATE_20:
			clearScreen(graphics, 0);
			Draw.drawImage(34, Level.offsetX, Level.offsetY, 20, (byte) 0, 0);
			drawCharacterSelect(graphics);
			break;
		case STATE_21:
			clearScreen(graphics, 0);
			drawThanks(graphics);
			break;
		case STATE_22:

			drawIntroText(graphics);
			break;
		case STATE_23:
			clearScreen(graphics, 0);
			menuManager.drawUpgrade(Level.offsetX + 106 + 15, originY + 30);

			drawSoftKeys("\u5347\u7ea7", "\u8fd4\u56de");
			break;
		case STATE_24:
			clearScreen(graphics, 0);

			drawSoftKeys("", "\u8fd4\u56de");
			break;
		case STATE_25:
			clearScreen(graphics, 0);

			drawSoftKeys("\u88c5\u5907", "\u8fd4\u56de");
			break;
		case STATE_26:
			clearScreen(graphics, 0);

			drawSoftKeys("", "\u8fd4\u56de");
			break;
		case STATE_28:
			menuManager.drawDetail(originX, originY, selectedIndex);
			break;
		case STATE_30:
		case STATE_31:
			clearScreen(graphics, 0);
			menuManager.drawSaveSlots(originX, originY, 100);
			drawSoftKeys(scene == STATE_30 ? "\u5b58\u6863" : "\u8bfb\u6863", "\u8fd4\u56de");
			break;
		case STATE_33:
			drawMusicPrompt(graphics);
			break;
		case STATE_34:
			drawLoadingScreen(graphics);
			break;
		case STATE_39:
			menuManager.drawInfo(originX, originY);
			drawBlackBorders(originX, originY, 176, 204);
			drawSoftKeys("", "\u8fd4\u56de");
			break;
		case STATE_40:
			drawMenuBox(originX, originY + 50);
			break;
		case STATE_42:
			drawSpinIntro(graphics);

			break;
		case STATE_43:
			updateTutorialStage(graphics);

			break;
		case STATE_45:
			clearScreen(graphics, 0);

			break;
		case STATE_47:

			drawSoftKeys("", "\u8fd4\u56de");

			break;
		case STATE_48:

			drawSoftKeys("", "\u8fd4\u56de");
			break;
		case STATE_49:

			drawSoftKeys("", "\u8fd4\u56de");
			break;
		case STATE_50:
			clearScreen(graphics, 0);
			Draw.drawText((byte) 4, "\u6682   \u505c", Level.offsetX + 160, Level.offsetY + 120 - 10, 0x10 | 1,
					16777215, 1);
			Draw.drawText((byte) 4, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", Level.offsetX + 160, Level.offsetY + 120 + 20,
					0x10 | 1, 16777215, 1);

			break;
		case STATE_51:

			drawSoftKeys("", "\u8fd4\u56de");
			break;
		case STATE_60:
			drawRoleSelect(graphics);
			break;
		case STATE_61:

			world.renderPanel(graphics, Level.offsetX + 70, Level.offsetY);
			break;
		case STATE_62:

			drawTitle(graphics);
			break;
		case STATE_70:
			StoryScreens.drawExitScreen(graphics);
			break;
		case STATE_71:
			StoryScreens.drawMoreGamesScreen(graphics);
			break;
		case STATE_73:
			StoryScreens.drawConfirmScreen(graphics);
			break;
		case STATE_80:
			clearScreen(graphics, 0);

			drawSoftKeys("", "\u8fd4\u56de");

			break;
		case STATE_81:

			clearScreen(graphics, 0);

			drawSoftKeys("", "\u8fd4\u56de");

			break;
		}
		flushSprites(graphics);
		if (scene == STATE_10) {
			drawDialogBox(graphics, 0, 0);
		}
	}

	/**
	 * frame 0 or 1 selects which of the two buttons uses the highlighted clip (source y 25 instead
	 * of 0). In STATE_20 keyPressed maps frame 0 to retry and 1 to the main menu.
	 */
	public void drawCharacterSelect(Graphics graphics) {
		Draw.drawImage(32, Level.offsetX + 10 + 65, Level.offsetY + 50, 20, (byte) 0, 0);
		Draw.drawImageClip(50, Level.offsetX + 10 + 23 + 65, Level.offsetY + 50 + 23,
				0, 0, 130, 63, 20, (byte) 0, 0);

		if (frame == 0) {
			Draw.drawImageClip(31, Level.offsetX + 10 + 8 + 65,
					Level.offsetY + 50 + 96, 0, 25, 51,
					25, 20, (byte) 0, 0);
			Draw.drawImageClip(31, Level.offsetX + 10 + 26 + 65, Level.offsetY + 50 + 103,
					68, 28, 14, 15,
					20, (byte) 0, 0);
			Draw.drawImageClip(31, Level.offsetX + 10 + 121 - 17 + 65,
					Level.offsetY + 50 + 96, 0, 0, 51,
					25, 20, (byte) 0, 0);
			Draw.drawImageClip(31, Level.offsetX + 10 + 140 - 17 + 65,
					Level.offsetY + 50 + 103, 52, 28, 14,
					15, 20, (byte) 0, 0);
		} else {

			Draw.drawImageClip(31, Level.offsetX + 10 + 8 + 65,
					Level.offsetY + 50 + 96, 0, 0, 51,
					25, 20, (byte) 0, 0);
			Draw.drawImageClip(31, Level.offsetX + 10 + 26 + 65,
					Level.offsetY + 50 + 103, 68, 28, 14,
					15, 20, (byte) 0, 0);
			Draw.drawImageClip(31, Level.offsetX + 10 + 121 - 17 + 65,
					Level.offsetY + 50 + 96, 0, 25, 51,
					25, 20, (byte) 0, 0);
			Draw.drawImageClip(31, Level.offsetX + 10 + 140 - 17 + 65,
					Level.offsetY + 50 + 103, 52, 28, 14,
					15, 20, (byte) 0, 0);
		}
	}

	/**
	 * Same two-button layout as drawCharacterSelect, 65 pixels further left and with a different
	 * header clip; in STATE_60 frame 0 leads to the main menu and 1 back to STATE_3.
	 */
	public void drawRoleSelect(Graphics graphics) {
		Draw.drawImage(32, Level.offsetX + 10, Level.offsetY + 50, 20, (byte) 0, 0);
		Draw.drawImageClip(50, Level.offsetX + 10 + 23, Level.offsetY + 50 + 23,
				0, 63, 130, 47, 20, (byte) 0, 0);

		if (frame == 0) {
			Draw.drawImageClip(31, Level.offsetX + 10 + 8, Level.offsetY + 50
					+ 96, 0, 25, 51, 25, 20, (byte) 0, 0);
			Draw.drawImageClip(31, Level.offsetX + 10 + 26, Level.offsetY + 50
					+ 103, 68, 28, 14, 15, 20, (byte) 0, 0);
			Draw.drawImageClip(31, Level.offsetX + 10 + 121 - 17, Level.offsetY + 50
					+ 96, 0, 0, 51, 25, 20, (byte) 0, 0);
			Draw.drawImageClip(31, Level.offsetX + 10 + 140 - 17, Level.offsetY + 50
					+ 103, 52, 28, 14, 15, 20, (byte) 0, 0);
		} else {

			Draw.drawImageClip(31, Level.offsetX + 10 + 8, Level.offsetY + 50
					+ 96, 0, 0, 51, 25, 20, (byte) 0, 0);
			Draw.drawImageClip(31, Level.offsetX + 10 + 26, Level.offsetY + 50
					+ 103, 68, 28, 14, 15, 20, (byte) 0, 0);
			Draw.drawImageClip(31, Level.offsetX + 10 + 121 - 17, Level.offsetY + 50
					+ 96, 0, 25, 51, 25, 20, (byte) 0, 0);
			Draw.drawImageClip(31, Level.offsetX + 10 + 140 - 17, Level.offsetY + 50
					+ 103, 52, 28, 14, 15, 20, (byte) 0, 0);
		}
	}

	public void drawNothing(Graphics graphics) {
	}

	/**
	 * Keeps a standing or passing player in the PASS state facing left, and after 20 frames moves
	 * to STATE_15 for the closing transition.
	 */
	public void updateStagePass() {
		if (GameWorld.player.state == Player.PASS
				|| GameWorld.player.state == Player.STANDING) {
			GameWorld.player.facingRight = false;
			GameWorld.player.setState(Player.PASS);
		}
		frame += 1;
		if (frame == 20) {
			System.out.println("pass");
			setScene(STATE_15);
		}
	}

	private void drawTransition(Graphics graphics) {
		setScene(STATE_7);
	}

	/**
	 * Text wraps at 9 characters and scrolls up 4 pixels per frame from y 230, so frame 50 draws
	 * the first row at y 30. The black strip at the bottom is filled after the text so rows under
	 * the soft-key area are hidden. After 100 frames the scene moves to STATE_17.
	 */
	public void drawIntroText(Graphics graphics) {
		clearScreen(graphics, 0);
		graphics.setColor(16771679);
		String introText;
		if (skipStory) {
			introText = "";
		} else {
			introText = "\u90aa\u6076\u7684\u5deb\u5a46\u63a7\u5236\u4e86\u6574\u4e2a\u9b54\u6cd5\u5730\u57df\uff0c\u60f3\u501f\u6b64\u7814\u7a76\u66f4\u90aa\u6076\u7684\u9b54\u6cd5\u7edf\u6cbb\u8fd9\u4e2a\u4e16\u754c\u3002\u539f\u672c\u5584\u826f\u7684\u86cb\u7cd5\u8001\u4eba\u4e5f\u88ab\u5979\u65bd\u4e86\u9b54\u6cd5\uff0c\u66ff\u5979\u638c\u7ba1\u7740\u9b54\u6cd5\u5c0f\u5f84\u7684\u5165\u53e3\u3002\u7237\u7237\u7684\u751f\u65e5\u5c31\u8981\u6765\u4e34\uff0c\u53ef\u662f\u5deb\u5a46\u7684\u63a7\u5236\u8fd8\u6ca1\u6709\u6446\u8131\uff0c\u739b\u4e3d\u8e0f\u4e0a\u4e86\u5f81\u9014\u2026\u2026";
		}
		Vector lines = wrapText(introText, 9);
		int baseY = 230 - frame * 4;
		int i2 = 0;
		while (i2 < lines.size()) {
			graphics.drawString((String) lines.elementAt(i2), SCREEN_WIDTH / 2, baseY + i2 * 20,
					1 | 0x10);
			i2 += 1;
		}
		frame += 1;
		if (frame > 100) {
			setScene(STATE_17);
		}
		graphics.setColor(0);
		graphics.fillRect(0, 210, 320, 30);
	}

	/**
	 * The checks compare references, so only the interned empty literal that callers pass is
	 * skipped. Anchor 36 places the left label by its bottom-left corner and 40 the right label by
	 * its bottom-right corner.
	 */
	public void drawSoftKeys(String left, String right) {
		if (left != "") {
			Draw.drawText((byte) 4, left, Level.offsetX + 5, Level.offsetY + 240 - 1,
					36, 16771679, 50);
		}
		if (right != "") {
			Draw.drawText((byte) 4, right, Level.offsetX + 320 - 5, Level.offsetY + 240 - 1,
					40, 16771679, 50);
		}
	}

	/**
	 * Calls world.loadStep once per frame with frame 0 to 10 so loading is spread across paints,
	 * and the bar grows 32 pixels per frame, e.g. 160 pixels at frame 5. When frame reaches 11 it
	 * sets bannerPending, enters STATE_43 or STATE_7 and starts the music.
	 */
	public void drawLoading(Graphics graphics) {
		clearScreen(graphics, 0);

		world.loadStep(frame);

		Vector lines = wrapText(hintTexts[hintIndex], 10);

		int i1 = 0;

		while (i1 < lines.size()) {
			Draw.drawText((byte) 4, (String) lines.elementAt(i1), SCREEN_WIDTH / 2 + Level.offsetX,
					Level.offsetY + i1 * 25 + 30, 1 | 0x10, 12596935, 200);
			i1 += 1;
		}
		Draw.drawText((byte) 4, "\u52a0\u8f7d\u4e2d", Level.offsetX + SCREEN_WIDTH / 2, Level.offsetY + 120 - 10,
				17, 16771679, 10);
		Draw.drawRect((byte) 1, Level.offsetX, Level.offsetY + 120 + 15,
				frame * 320 / 10, 2, true, 20, 0xff0000, 10);

		frame += 1;
		if (frame >= 11) {
			bannerPending = true;
			if (inTutorial) {
				setScene(STATE_43);
			} else {
				setScene(STATE_7);
			}
			startMusic();
		}
	}

	public void drawLogoFrame(Graphics graphics, int x, int y) {
		Draw.drawImage(29, x, y, 36, (byte) 0, 50);
	}

	public void drawBlank(int x, int y, int w, int h) {
	}

	/**
	 * dialog.dat layout: a short dialog count; per dialog an unsigned byte line count; per line a
	 * speaker byte, a short byte length and that many UTF-8 bytes. On a read error the message is
	 * printed and the arrays keep whatever was filled so far.
	 */
	public void loadDialog() {
		byte[] buf;
		InputStream resourceStream = getClass().getResourceAsStream(
				"/dat/dialog.dat");
		DataInputStream stream = new DataInputStream(resourceStream);
		dialogSpeakers = null;
		dialogTexts = null;
		int i3;
		try {
			short count = stream.readShort();
			dialogSpeakers = new byte[count][];
			dialogTexts = new String[count][];
			int i2 = 0;
			while (i2 < count) {
				int lineCount = Draw.toUnsigned(stream.readByte());
				dialogSpeakers[i2] = new byte[lineCount];
				dialogTexts[i2] = new String[lineCount];
				i3 = 0;
				while (i3 < lineCount) {
					dialogSpeakers[i2][i3] = stream.readByte();
					buf = new byte[stream.readShort()];
					stream.readFully(buf);
					dialogTexts[i2][i3] = new String(buf, "UTF-8");
					i3 += 1;
				}
				i2 += 1;
			}
			stream.close();

		} catch (Exception e1) {
			System.out.println("readDialog");
			e1.printStackTrace();
		}
	}

	/**
	 * Cuts the text into pieces of at most width characters: "abcdefghijk" with width 9 gives
	 * "abcdefghi" and "jk", and an empty string gives an empty Vector. width must be positive,
	 * since with 0 the text never gets shorter.
	 */
	public static Vector wrapText(String text, int width) {
		Vector lines = new Vector();

		while (!text.equals("")) {
			if (text.length() > width) {
				lines.addElement(text.substring(0, width));
				text = text.substring(width);
			} else {

				lines.addElement(text);
				text = "";
			}
		}

		return lines;
	}

	public void drawFrameTiles(Graphics graphics, int x, int y, int id) {
		if (id == 0)
			return;
		int[][] rects = { { 0, 8, 59, 69 }, { 68, 6, 57, 71 },
				{ 128, 0, 75, 77 }, { 0, 79, 57, 75 }, { 61, 87, 71, 67 },
				{ 137, 92, 76, 62 } };

		switch (id) {
		default:
			return;
		}
	}

	/**
	 * The middle strip is 176 * x / 8 pixels wide and centred on y + 160, with a 6-pixel cap at
	 * each side 176 * x / 16 away; x = 8 gives a 176-pixel strip with caps 88 pixels either side.
	 */
	public void drawWaveIcons(Graphics graphics, int x, int y, int offset) {
		Sprites.drawRegion(graphics, 29, y + 160, offset, 6, 0, 176 * x / 8,
				54, 33, 0);
		Sprites.drawRegion(graphics, 29, y + 160 - 176 * x / 16, offset, 0,
				0, 6, 54, 40, 0);
		Sprites.drawRegion(graphics, 29, y + 160 + 176 * x / 16, offset, 314,
				0, 6, 54, 36, 0);
	}

	/**
	 * The text is reparsed from the current line on every frame. pageTotal is length / 9 + 1, so a
	 * 20-character line gives rows 0-8, 9-17 and 18-19 and pageTotal 3; characters sit on a fixed
	 * grid using the width of one CJK glyph.
	 */
	public void drawDialogBox(Graphics graphics, int x, int y) {
		drawFrameTiles(graphics, x, y + SCREEN_HEIGHT - 59,
				dialogSpeakers[dialogIndex][dialogLine]);
		graphics.drawImage(Sprites.getImage(29), x, y + 240, 36);

		graphics.setColor(16771679);
		graphics.setFont(defaultFont);
		setDialogText(npcNames[dialogSpeakers[dialogIndex][dialogLine]] + ":"
				+ dialogTexts[dialogIndex][dialogLine]);

		int pageTotal = dialogChars.length / DIALOG_CHARS_PER_LINE + 1;
		int charWidth = defaultFont.charWidth('\u5b57');
		int lineHeight = defaultFont.getHeight() + 2;
		// While scrolling, three rows are drawn inside a 40-pixel clip and lifted 5 pixels per
		// frame. If no row follows the current one, the press ends the line at once: the next line
		// starts at row 0, or on the last line finishDialog runs.
		if (textScrolling) {
			int i5, z1;
			graphics.setClip(x, y + SCREEN_HEIGHT - 47 - 3, SCREEN_WIDTH, 40);
			z1 = dialogPage;
			while (z1 < dialogPage + 2 + 1) {
				if (z1 <= pageTotal - 1) {
					for (i5 = z1 * DIALOG_CHARS_PER_LINE; i5 < (z1 + 1)
							* DIALOG_CHARS_PER_LINE; i5 += 1) {
						if (i5 <= dialogChars.length - 1) {
							graphics.setColor(charColor(dialogCharColors[i5]));
							graphics.drawString(dialogChars[i5], x + 40
									+ i5 % DIALOG_CHARS_PER_LINE * charWidth, y
									+ SCREEN_HEIGHT - 3 - 46 + (z1 - dialogPage)
									* lineHeight - frame * 5, 20);
						}
					}
				}
				z1 += 1;
			}

			if (dialogLine >= dialogTexts[dialogIndex].length - 1) {
				if (dialogPage + 1 > pageTotal - 1) {
					finishDialog();
					textScrolling = false;
					return;
				}
			} else {
				if (dialogPage + 1 >= pageTotal) {
					{
						dialogLine += 1;
						dialogPage = 0;
						frame = 0;
						textScrolling = false;
						return;
					}
				}
			}
			// After 4 frames, 20 pixels, the scroll stops and dialogPage moves down one row,
			// unless the end checks below move to the next line or finish the dialog instead.
			frame += 1;
			if (frame >= 4) {
				textScrolling = false;
				if (dialogLine >= dialogTexts[dialogIndex].length - 1) {
					if (dialogPage + 1 > pageTotal - 1) {
						finishDialog();
						textScrolling = false;
						frame = 0;
						return;

					} else {
						dialogPage += 1;
					}
				} else {
					if (dialogPage + 1 >= pageTotal) {
						{
							dialogLine += 1;
							dialogPage = 0;
							frame = 0;
							textScrolling = false;
							return;
						}
					} else {
						dialogPage += 1;
					}
				}
				textScrolling = false;
			}
		} else {

			// Without scrolling, rows dialogPage and dialogPage + 1 are drawn; the method returns
			// at the first index past the last character.
			for (int z1 = dialogPage; z1 < dialogPage + 2; z1++) {
				if (z1 <= pageTotal - 1) {
					for (int i5 = z1 * DIALOG_CHARS_PER_LINE; i5 < (z1 + 1)
							* DIALOG_CHARS_PER_LINE; i5 += 1) {
						if (i5 > dialogChars.length - 1) {
							return;
						}
						graphics.setColor(charColor(dialogCharColors[i5]));
						graphics.drawString(dialogChars[i5], x + 40 + i5
								% DIALOG_CHARS_PER_LINE * charWidth, y
								+ SCREEN_HEIGHT - 3 - 46
								+ (z1 - dialogPage) * lineHeight, 20);
					}
				}
			}
		}
	}

	public void setDialogText(String text) {
		parseDialogText(text);
	}

	/**
	 * Lays all parsed characters out 8 per row from (10, 20), unlike the 9-per-row dialog box.
	 */
	public void drawDialogAll(Graphics graphics) {
		int charWidth = defaultFont.charWidth('\u5b57');
		int lineHeight = defaultFont.getHeight() + 2;
		for (int i2 = 0; i2 < dialogChars.length; i2 += 1) {
			graphics.setColor(charColor(dialogCharColors[i2]));
			graphics.drawString(dialogChars[i2], 10 + i2 % 8 * charWidth, 20
					+ i2 / 8 * lineHeight, 20);
		}

	}

	/**
	 * Unknown letters fall back to the same colour as 'A'.
	 */
	public static int charColor(char c) {
		switch (c) {
		case 'A':
			return 16771679;
		case 'B':
			return 255;
		case 'G':
			return 65280;
		case 'R':
			return 16711680;
		default:
			return 16771679;
		}
	}

	// '#' followed by a color letter switches the color of the following characters
	public static void parseDialogText(String text) {
		// A first pass sizes the arrays: each '#' removes itself and its colour letter, so
		// "ab#Rcd" has 6 characters and count 4, giving a and b with colour 'A' and c and d with
		// 'R'. Every '#' must be followed by a letter, since the second pass reads the character
		// after it unchecked.
		char color, ch;
		int length = text.length();
		int count = length;
		int i2 = 0;
		while (i2 < length) {
			if (text.charAt(i2) == '#') {
				count -= 2;
			}
			++i2;
		}
		dialogChars = new String[count];
		dialogCharColors = new char[count];
		color = 'A';
		int index = 0;
		i2 = 0;
		while (i2 < length) {
			ch = text.charAt(i2);
			if (ch == '#') {
				i2 += 1;
				color = text.charAt(i2);
			} else {
				dialogChars[index] = String.valueOf(ch);

				dialogCharColors[index] = color;
				++index;
			}
			i2 += 1;
		}
	}

	/**
	 * Every case ends in STATE_7, which setScene turns into STATE_43 during the tutorial; dialog 4
	 * also unlocks the player and dialog 8 clears the level trigger. A pending world event then
	 * overrides the scene with STATE_12.
	 */
	public void finishDialog() {
		switch (dialogIndex) {
		case 4:
			GameWorld.player.locked = false;
			setScene(STATE_7);
			break;
		case 8:
			setScene(STATE_7);
			GameWorld.level.triggerActive = false;
			break;
		case 11:
			setScene(STATE_7);
			break;
		case 13:
			setScene(STATE_7);
			break;
		case 17:
			setScene(STATE_7);
			break;
		default:
			setScene(STATE_7);
			break;
		}

		dialogFinished = false;
		if (world.pendingEvent) {
			setScene(STATE_12);
		}
	}

	/**
	 * For frames 0 to 10 a closing wedge covers the screen. Afterwards a dead player outside mode
	 * 1 goes to STATE_20, nextStage 99 or -1 goes to the ending in STATE_18, and any other stage
	 * goes to loading with GameWorld.stage set to nextStage, which drawLoading then uses on the
	 * next paint.
	 */
	private void updateLevelIntro(Graphics graphics) {
		GameMIDlet.frameDelay = 80;
		int k = 10;
		if (frame <= k) {
			drawSpinWedge(frame, k, Level.offsetX - 200 + 160, Level.offsetY - 200 + 120, false);
		} else {
			Level.setView(0, 0);
			GameWorld.player.facingRight = false;
			if (GameWorld.player.hp <= 0 && world.mode != 1) {
				Sprites.releaseImages();
				System.out.println("in");
				setScene(STATE_20);
				return;
			}
			if (world.nextStage == 99) {
				setScene(STATE_18);
			} else {
				if (world.nextStage == -1) {
					Sprites.releaseImages();
					setScene(STATE_18);
				} else {
					if (GameWorld.stage == 21) {
						world.finishStage(true);
					}
					setScene(STATE_1);
					GameWorld.stage = world.nextStage;
				}
			}
		}
		frame++;
		// Each wave row starts growing one frame after the row before it: waveHeights[0] rises
		// every frame, and row i + 1 is incremented once row i exceeds waveSpeed (1), so on frame
		// 2 row 1 starts and on frame 3 row 2.
		waveHeights[0]++;
		int i2 = 0;
		while (i2 < waveHeights.length - 1) {
			if (waveHeights[i2] > waveSpeed) {
				waveHeights[i2 + 1]++;
			}
			i2++;
		}
	}

	/**
	 * Mirror of the closing wedge: with reverse true the wedge opens over frames 0 to 10, then
	 * play starts and firstPlay is cleared. paint keeps the world updating underneath.
	 */
	private void updateStartSpin(Graphics graphics) {
		int k = 10;
		if (frame <= k) {
			drawSpinWedge(frame, k, Level.offsetX - 200 + 160, Level.offsetY
					- 200 + 120, true);
		} else {
			setScene(STATE_7);
			firstPlay = false;
		}
		frame += 1;
	}

	/**
	 * The arc always sits in a 400x400 box centred on screen point (160, 120) and starts at 90
	 * degrees. Its sweep is (frames - frame) * (360 / frames): with frames 10 and frame 3, reverse
	 * true gives 252 degrees while reverse false maps frame to 7 and gives 108.
	 */
	public void drawSpinWedge(int frame, int frames, int x, int y,
			boolean reverse) {
		if (!reverse) {
			frame = frames - frame;
		}
		Draw.drawShape((byte) 2, Level.offsetX - 200 + 160, Level.offsetY - 200 + 120, 400,
				400, 90, (frames - frame) * (360 / frames), true, 20, 0, 3000);
	}

	/**
	 * Four arcs start at 0, 90, 180 and 270 degrees and each sweeps frame * 9 degrees, so at frame
	 * 10 each reaches 90 and together they close the full circle. On frame 11 play starts with
	 * currentLevel 2 and a zeroed start timer.
	 */
	public void drawSpinIntro(Graphics graphics) {
		int turns;
		if (frame < 11) {
			turns = 0;
			while (turns < 4) {
				Draw.drawShape((byte) 2, Level.offsetX - 200 + 160, Level.offsetY - 200 + 120, 400,
						400, 90 * turns, frame * 9, true, 20, 0, 3000);
				turns += 1;
			}
		} else {
			setScene(STATE_7);
			world.started = true;
			world.currentLevel = 2;
			world.startTimer = 0;
		}
		frame += 1;
	}

	private void drawAbout(Graphics graphics, int x, int y) {
		clearScreen(graphics, 0);
		graphics.setFont(defaultFont);
		for (int i3 = 0; i3 < aboutInfo.length; i3 += 1) {
			Draw.drawText((byte) 4, aboutInfo[i3], x + 88, y - 10 + i3 * 15,
					0x10 | 1, 12596935, 1);
		}
		drawSoftKeys("", "\u8fd4\u56de");
	}

	/**
	 * Reads /dat/name fully in 2048-byte chunks into memory and decodes it as UTF-8. A missing
	 * resource returns the empty string, as does any exception raised before result is assigned.
	 */
	static String readTextResource(String name) {
		String result = "";
		InputStream inputStream;
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(byteOut);
		int count;
		byte[] buffer = new byte[2048];

		try {
			inputStream = MainCanvas.class.getResourceAsStream("/dat/" + name);

			if (inputStream != null) {
				// read returns -1 at end of stream; the 2048-byte buffer means it never returns 0
				// here, so the loop ends only at the end.
				while ((count = inputStream.read(buffer)) > 0) {
					dataOut.write(buffer, 0, count);
				}

				buffer = byteOut.toByteArray();
				result = new String(buffer, "UTF-8");
				System.out.println("strReturn:" + result + "  "
						+ result.length());
				System.out.println("bbb:" + result.substring(0, 1));
				System.out.println("bbb:" + result.substring(1, 2));

				System.out.println("bbb:" + result.substring(1, 4));

				inputStream.close();
			} else {
				System.out.println("null");
			}
			dataOut.close();
			byteOut.close();
		} catch (Exception e1) {
			System.out.println("txt load error:" + name);
			e1.printStackTrace();
		}
		return result;
	}

	// Splitting starts at index 1, so the first character is always skipped
	public static String[] splitLines(String text, String separator) {
		// A '\r' just before each separator is dropped so CRLF text splits cleanly, each piece is
		// trimmed and empty pieces are skipped: "Xa\r\nb\n\nc" split on "\n" gives "a", "b" and
		// "c".
		Vector lines = new Vector();
		int start = 1;
		int done = 0;
		while (done == 0) {
			int end = text.indexOf(separator, start);
			if (end == -1) {
				end = text.length();
				done = 1;
			}
			int stop = end;
			if ((end > 0) && (text.charAt(end - 1) == '\r'))
				stop = end - 1;
			String line = text.substring(start, stop);
			line = line.trim();
			if (!(line.equals(""))) {
				lines.addElement(line);
			}

			start = end + 1;
		}

		String[] result = new String[lines.size()];
		lines.copyInto(result);

		return result;
	}

	static final int HELP_LINES_PER_PAGE = 4;

	/**
	 * frame holds the page index. Out-of-range values are folded back with (frame + helpPages) %
	 * helpPages, so -1 becomes 3 and 4 becomes 0; "<<" appears except on the first page and ">>"
	 * except on the last, anchored on either side of the centre.
	 */
	private void drawHelpPages(Graphics graphics, int x, int y) {
		helpPages = (helpLines.length - 1) / HELP_LINES_PER_PAGE + 1;
		if (frame >= helpPages || frame < 0) {
			frame = (frame + helpPages) % helpPages;
		}
		int firstLine = frame * HELP_LINES_PER_PAGE;
		clearScreen(graphics, 0);

		Draw.drawText((byte) 4, "\u6e38\u620f\u5e2e\u52a9", 161 + Level.offsetX, 45 + Level.offsetY,
				17, 12596935, 111);

		int i5 = 0;
		while (i5 < HELP_LINES_PER_PAGE && firstLine + i5 < helpLines.length) {
			Draw.drawText((byte) 4, helpLines[firstLine + i5], Level.offsetX + 160, 70
					+ i5 * 24 + Level.offsetY, 17, 12596935, 111);
			i5 += 1;
		}

		if (frame != 0) {
			Draw.drawText((byte) 4, "<<", 159 + Level.offsetX, 205 + Level.offsetY,
					40, 12596935, 111);
		}
		if (frame != helpPages - 1) {
			Draw.drawText((byte) 4, ">>", 161 + Level.offsetX, 205 + Level.offsetY,
					36, 12596935, 111);
		}

		drawSoftKeys("", "\u8fd4\u56de");
	}

	/**
	 * Shows the closing text and quits the MIDlet once frame passes 30.
	 */
	private void drawThanks(Graphics graphics) {
		Level.setView(0, 0);
		int i1 = 0;
		String[] thanks = { "\u611f\u8c22\u4f7f\u7528" };
		graphics.setFont(defaultFont);

		while (i1 < thanks.length) {
			Draw.drawText((byte) 4, thanks[i1], SCREEN_WIDTH / 2, 40 + i1 * 20, 0x10 | 1,
					16777215, 1);
			++i1;
		}
		frame += 1;
		if (frame > 30) {

			GameMIDlet.quit();
		}
	}

	private void drawSettings(Graphics graphics, int x, int y) {
		clearScreen(graphics, 0);
		Draw.drawText((byte) 4, "\u6e38\u620f\u8bbe\u7f6e", 89 + x, 30 + y, 17, 12596935, 1);
		Draw.drawText((byte) 4, new StringBuffer().append("\u58f0\u97f3  ").append(
				soundOn ? "\u5f00" : "\u5173").toString(), 88 + x, 90
				+ y, 0x10 | 1, 12596935, 1);
		drawSoftKeys("\u8bbe\u7f6e", "\u8fd4\u56de");
	}

	/**
	 * Wraps by one step only: any negative index gives count - 1 and any index past the end gives
	 * 0, so -2 with count 5 also yields 4.
	 */
	public int wrapIndex(int index, int count) {
		int result = (byte) index;
		if (index < 0) {
			result = count - 1;
		}
		if (index > (count - 1)) {
			result = 0;
		}
		return result;
	}

	public static void startMusic() {

		if (!soundOn) {
			return;
		}

	}

	public void stopMusic() {
		if (soundOn) {
			return;
		}
	}

	/**
	 * lastKey is stored and the world sees every key before the scene-specific handling below.
	 */
	public void keyPressed(int keyCode) {
		lastKey = keyCode;

		world.onKeyPressed(keyCode);
		switch (scene) {
		case STATE_NEG_3:
			StoryScreens.handleKey(keyCode);
			break;
		case STATE_NEG_2:
			setScene(STATE_NEG_1);
			break;
		case STATE_NEG_1:
			setScene(STATE_34);
			break;
		case STATE_0:
			setScene(STATE_2);
			break;
		// Confirm only sets actionPressed, so the action runs during the next paint. Down or right
		// moves the cursor forward and wraps from 5 to 0; up or left moves back and wraps from 0
		// to 5. Letter keys g, b, h, f and t act as alternates.
		case STATE_2:
			switch (keyCode) {
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_G:
				if (!actionPressed) {
					actionPressed = true;
				}
				break;
			case KEY_RIGHT:
			case KEY_DOWN:
			case KEY_B:
			case KEY_H:
				downPressed = true;
				if (menuCursor < mainMenuItems.length - 1) {
					menuCursor += 1;
				} else {
					menuCursor = 0;
				}
				break;
			case KEY_F:
			case KEY_T:
			case KEY_LEFT:
			case KEY_UP:
				upPressed = true;
				if (menuCursor > 0) {
					menuCursor -= 1;
				} else {
					menuCursor = mainMenuItems.length - 1;
				}
				break;
			}
			break;

		// Right soft key resumes play; confirm picks by cursor: 0 resumes, 1 opens help, 2 opens
		// the STATE_60 choice. Up and down wrap over the three pause items.
		case STATE_3:
			switch (keyCode) {

			case KEY_SOFT_RIGHT:
				setScene(STATE_7);
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_G:
				switch (menuCursor) {
				case 0:
					setScene(STATE_7);
					break;
				case 1:
					setScene(STATE_5);
					break;
				case 2:
					setScene(STATE_60);
					break;
				}
				menuCursor = 0;
				break;
			case KEY_B:
			case KEY_DOWN:
				if (menuCursor < pauseMenuItems.length - 1) {
					menuCursor += 1;
				} else {
					menuCursor = 0;
				}
				break;
			case KEY_T:
			case KEY_UP:
				if (menuCursor > 0) {
					menuCursor -= 1;
				} else {
					menuCursor = pauseMenuItems.length - 1;
				}
				break;
			}
			break;
		// Confirm flips soundOn and starts or stops the music to match; right soft key returns to
		// lastScene.
		case STATE_4:

			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScene(lastScene);
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_G:
				soundOn = !soundOn;
				if (soundOn) {
					startMusic();
				} else {
					stopMusic();
				}
				break;
			}
			break;

		// Left and right page through help with wrap-around using helpPages; either soft key
		// returns to lastScene.
		case STATE_5:

			switch (keyCode) {

			case KEY_SOFT_RIGHT:
			case KEY_SOFT_LEFT:
				frame = 0;
				setScene(lastScene);
				break;
			case KEY_RIGHT:
			case KEY_H:
				if (frame < helpPages - 1) {
					frame += 1;
				} else {
					frame = 0;
				}
				break;
			case KEY_LEFT:
			case KEY_F:
				if (frame > 0) {
					frame -= 1;
				} else {
					frame = helpPages - 1;
				}
				break;
			}
			break;
		case STATE_6:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
			case KEY_SOFT_LEFT:
				setScene(lastScene);
				break;

			}
			break;
		// Tutorial keys are checked first. From step 10 on, player input is withheld while the
		// current trigger popup is showing (state 1). Steps only reach 10 through
		// updateTutorialStage, which runs only after startTutorial has filled tutorialTriggers.
		case STATE_7:
		case STATE_43:
			advanceTutorialInput(keyCode);
			if (tutorialStep >= 10) {
				if (tutorialTriggers[tutorialStep - 10][2] != 1) {
					GameWorld.player.onKeyPressed(keyCode);
				}
			} else {
				GameWorld.player.onKeyPressed(keyCode);
			}

			break;
		// frame selects among three entries with wrap-around (2 to 0 going down, 0 to 2 going up);
		// confirm goes to loading, the main menu or STATE_21.
		case STATE_8:
			switch (keyCode) {
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
				switch (frame) {
				case 0:
					setScene(STATE_1);
					break;
				case 1:
					setScene(STATE_2);
					break;
				case 2:

					setScene(STATE_21);

					break;
				}
				break;
			case KEY_DOWN:
				frame++;
				if (frame >= 3) {
					frame = 0;
				}
				break;
			case KEY_UP:
				frame--;
				if (frame <= -1) {
					frame = 2;
				}
				break;
			}
			break;
		case STATE_9:
			switch (keyCode) {
			case KEY_SOFT_LEFT:
				setScene(STATE_7);
				break;
			}
			break;
		// Fire or down starts one scroll step unless one is already running, and zeroes frame
		// because the scroll offset is computed from it. 'm' ends the whole dialog at once.
		case STATE_10:
			switch (keyCode) {
			case KEY_FIRE:
			case KEY_DOWN:
			case KEY_G:
			case KEY_B:
				if (!textScrolling) {
					textScrolling = true;
					frame = 0;
				}
				break;
			case KEY_M:
				finishDialog();
				textScrolling = false;
				frame = 0;
				break;
			default:
			}
			break;

		// Accepts a key only once frame reaches 84; it then releases images, loads menu and dialog
		// data and goes to the main menu.
		case STATE_17:
			if (frame >= 84) {
				Sprites.releaseImages();
				menuManager.loadData();
				loadDialog();
				setScene(STATE_2);
			}
			break;
		// Images are released before either choice. Retry refills hp and mp to their maxima and
		// reloads the stage through STATE_1; the other choice goes to the main menu.
		case STATE_20:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScene(STATE_2);
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_G:
				Sprites.releaseImages();
				switch (frame) {
				case 0:
					setScene(STATE_1);
					GameWorld.player.hp = GameWorld.player.maxHp;
					GameWorld.player.mp = GameWorld.player.maxMp;
					break;
				case 1:
					setScene(STATE_2);
					break;
				}
				frame = 0;
				break;
			case KEY_RIGHT:
			case KEY_DOWN:
			case KEY_B:
			case KEY_H:
				if (frame < 1) {
					frame += 1;
				} else {
					frame = 0;
				}
				break;
			case KEY_F:
			case KEY_T:
			case KEY_LEFT:
			case KEY_UP:
				if (frame > 0) {
					frame -= 1;
				} else {
					frame = 1;
				}

				break;
			}
			break;
		// Confirm is ignored for the first 30 frames so the opening text cannot be skipped
		// immediately.
		case STATE_22:
			switch (keyCode) {
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_G:
				if (frame > 30) {
					if (skipStory) {
						setScene(STATE_18);
						pendingTexts = null;
					} else {
						pendingTexts = null;

						setScene(STATE_17);
					}
				}
				break;
			default:
			}
			break;
		case STATE_23:
			menuManager.handleUpgradeKey(keyCode);
			break;
		case STATE_28:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScene(lastScene);
				break;
			}
			break;
		case STATE_30:
		case STATE_31:
			menuManager.handleSaveKey(keyCode);
			break;
		// Right soft key answers no and the other confirm keys yes; both continue to STATE_34 with
		// soundOn set accordingly.
		case STATE_33:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				soundOn = false;
				setScene(STATE_34);
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_G:
				soundOn = true;
				setScene(STATE_34);
				break;
			default:
			}
			break;
		case STATE_35:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScene(STATE_23);
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_G:
				setScene(STATE_36);
				break;
			default:
			}
			break;
		// Left and right flip frame between 0 and 1 with XOR; right soft key returns to lastScene.
		case STATE_36:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScene(lastScene);
				break;
			case KEY_RIGHT:
			case KEY_LEFT:
			case KEY_F:
			case KEY_H:
				frame ^= 1;
				break;
			default:
			}
			break;
		// Arrow keys and the digit characters '2', '4', '6' and '8' set heldKey to the matching
		// direction until the next key release.
		case STATE_44:
			world.onKeyPressed(keyCode);
			switch (keyCode) {
			case KEY_RIGHT:
			case '6':
				heldKey = DIR_RIGHT;
				break;
			case KEY_LEFT:
			case '4':
				heldKey = DIR_LEFT;
				break;
			case KEY_DOWN:
			case '8':
				heldKey = DIR_DOWN;
				break;
			case KEY_UP:
			case '2':
				heldKey = DIR_UP;
				break;
			default:
			}
			break;
		case STATE_45:

			setScene(STATE_7);

			break;
		// scene is restored by direct assignment, not through setScene, so frame, menuCursor and
		// lastScene keep their values and the hidden scene resumes where it stopped.
		case STATE_50:
			startMusic();
			scene = sceneBeforeHide;
			hidden = false;
			break;
		// Right soft key returns to STATE_3; confirm with frame 0 goes to the main menu and
		// releases images, with frame 1 returns to STATE_3. Direction keys toggle frame between 0
		// and 1.
		case STATE_60:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScene(STATE_3);
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_G:
				switch (frame) {
				case 0:
					setScene(STATE_2);
					Sprites.releaseImages();
					break;
				case 1:
					setScene(STATE_3);
					break;
				}
				frame = 0;
				break;
			case KEY_RIGHT:
			case KEY_DOWN:
			case KEY_B:
			case KEY_H:
				if (frame < 1) {
					frame += 1;
				} else {
					frame = 0;
				}

				break;
			case KEY_F:
			case KEY_T:
			case KEY_LEFT:
			case KEY_UP:
				if (frame > 0) {
					frame -= 1;
				} else {
					frame = 1;
				}
				break;
			default:
			}
			break;
		case STATE_61:

			world.handlePanelKey(keyCode);

			break;
		// STATE_70 returns to lastScene on confirm or 5 and moves to STATE_71 on the right soft
		// key; STATE_71 quits, with launch mode 1 on confirm.
		case STATE_70:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScene(STATE_71);
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5:
				setScene(lastScene);
				break;
			}
			break;
		case STATE_71:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				GameMIDlet.quit();
				break;
			case KEY_SOFT_LEFT:
			case KEY_FIRE:
			case KEY_NUM5:
				GameMIDlet.setLaunchMode(1);
				GameMIDlet.quit();
				break;
			}
			break;
		// Left soft key quits with launch mode 0; right soft key returns to the main menu.
		case STATE_73:
			switch (keyCode) {
			case KEY_SOFT_RIGHT:
				setScene(STATE_2);
				break;
			case KEY_SOFT_LEFT:
				GameMIDlet.setLaunchMode(0);
				GameMIDlet.quit();
				break;
			}
			break;
		}
	}

	/**
	 * heldKey is cleared for every release in every scene, while the player only hears releases
	 * during play and the tutorial; the key's bit in keyFlags is cleared last.
	 */
	public void keyReleased(int keyCode) {
		heldKey = -1;

		if (scene == STATE_7 || scene == STATE_43) {
			GameWorld.player.onKeyReleased(keyCode);
			lastKey = 0;
		}
		releaseKey(keyCode);
	}

	public void drawPanel(Graphics graphics, int x, int y, int unusedA,
			int unusedB) {
		Draw.drawImageClip(29, x, y, 0, 0, 177,
				47, 20, (byte) 0, 100);
	}

	/**
	 * Runs once at the end of paint, so everything queued during the frame appears only here.
	 * Resetting queueSize empties the queue for the next frame.
	 */
	private void flushSprites(Graphics graphics) {
		sortSprites();
		for (int i1 = 0; i1 < Sprites.queueSize; i1 += 1) {
			Sprites.drawQueued(graphics, Sprites.drawOrder[i1]);
		}
		Sprites.queueSize = 0;
	}

	// insertion sort of the queued draw calls by layer
	private void sortSprites() {
		// The comparison is strict, so entries on the same layer keep the order in which they were
		// queued; for layers 5, 2, 5 the resulting order is the second entry, then the first, then
		// the third.
		for (int i2 = 1; i2 < Sprites.queueSize; i2 += 1) {
			if (Sprites.layers[Sprites.drawOrder[i2]] < Sprites.layers[Sprites.drawOrder[i2 - 1]]) {
				int item = Sprites.drawOrder[i2];
				int j = i2 - 1;
				do {
					Sprites.drawOrder[j + 1] = Sprites.drawOrder[j];
				} while (--j >= 0 && Sprites.layers[item] < Sprites.layers[Sprites.drawOrder[j]]);
				Sprites.drawOrder[j + 1] = item;
			}
		}
	}

	public void showNotify() {
	}

	/**
	 * Saves the scene only on the first hide, switches straight to STATE_50 without setScene so
	 * lastScene is untouched, and clears held-key bits.
	 */
	public void hideNotify() {
		if (!hidden) {
			sceneBeforeHide = scene;
		}
		hidden = true;
		scene = STATE_50;
		keyFlags = 0;
	}

	public void drawBlankAt(int x, int y) {
	}

	/**
	 * Layers from the outside in: when visible, a rectangle 2 pixels outside and a rounded shape 1
	 * pixel outside; then three fills stepping one pixel inward each, so a 61x21 box yields a
	 * 65x25 outer rectangle and a 57x17 inner one.
	 */
	public static void drawPanelBorder(int x, int y, int w, int h, int alpha,
			boolean visible) {
		if (visible) {

			Draw.drawRect((byte) 1, x - 2, y - 2, w + 4, h + 4, true, 20,
					0, alpha);

			Draw.drawShape((byte) 0, x - 1, y - 1, w + 2, h + 2, 4, 4,
					true, 20, 5765631, alpha);

		}

		Draw.drawShape((byte) 0, x, y, w, h, 4, 4, true, 20,
				10820132, alpha);

		Draw.drawShape((byte) 0, x + 1, y + 1, w - 2, h - 2, 4, 4,
				true, 20, 16772191, alpha);

		Draw.drawRect((byte) 1, x + 2, y + 2, w - 4, h - 4, true, 20,
				16744448, alpha);
	}

	public void drawEmptyPanel(int x, int y, int value) {
	}

	/**
	 * The tab index is found by reference comparison with the literals in tabs. The border drawn
	 * is 61x21 and centred in a 176-pixel width, (176 - 61) / 2 = 57 pixels right of x.
	 */
	public void drawTabBar(int x, int y, boolean selected, String current) {
		String[] tabs = { "\u5c5e\u6027", "\u80cc\u5305", "\u88c5\u5907",
				"\u4efb\u52a1", "\u6280\u80fd", "\u83dc\u5355", "\u5408\u6210" };
		int tabIndex = 0;
		int actionIndex = 0;
		while (actionIndex < tabs.length) {
			if (current == tabs[actionIndex]) {
				tabIndex = actionIndex;
				break;
			}
			actionIndex++;
		}
		int tabWidth = 61;
		int i5 = (176 - tabWidth) / 2;
		drawPanelBorder(x + i5, y, tabWidth, 21, 10, false);
	}

	/**
	 * Entering STATE_40 through setScene makes lastScene the scene that asked for the popup.
	 */
	public static void showPopup(String[] lines, byte returnScene) {
		popupReturnScene = returnScene;
		popupLines = lines;
		setScene(STATE_40);
	}

	/**
	 * The popup is shown for 11 frames and then returns to popupReturnScene, except that a popup
	 * raised from STATE_46 goes to STATE_80.
	 */
	public void drawMenuBox(int x, int y) {
		drawPopupMenu(x - 72, y, 320, 25 * popupLines.length + 1, popupLines,
				20);
		frame += 1;
		if (frame > 10) {
			if (lastScene == STATE_46) {
				setScene(STATE_80);
			} else {

				setScene(popupReturnScene);
			}
		}
	}

	/**
	 * Nothing is drawn while world.busy is positive. The box is 25 pixels per item plus 1, and
	 * each item is drawn twice, first shifted one pixel right and down in a second colour, then in
	 * place on top.
	 */
	public static void drawPopupMenu(int x, int y, int w, int h,
			String[] items, int alpha) {
		if (world.busy > 0) {
			return;
		}
		int boxHeight = 25 * items.length + 1;

		Draw.drawRect((byte) 1, x, y, w, boxHeight, true, 20,
				6371384, alpha);

		Draw.drawRect((byte) 1, x, y + 5, w, boxHeight - 2, true, 20,
				6371384, alpha);

		Draw.drawRect((byte) 1, x, y + 2, w, boxHeight - 4, true, 20,
				5743319, alpha);

		int i7 = 0;
		while (i7 < items.length) {

			Draw.drawText(
					(byte) 4,
					items[i7],
					x + w / 2 + 1,
					y + 3 + 25 * i7 + 1,
					17, 11711407,
					alpha);
			Draw.drawText((byte) 4, items[i7], x + w / 2, y + 3 + 25
					* i7, 17, 16777215,
					alpha);
			i7 += 1;
		}

	}

	public static final String intToString(int value) {
		return new Integer(value).toString();
	}

	/**
	 * centered only moves the text one pixel down; the layer passed to Draw is one above layer.
	 */
	public void drawTextLine(int layer, boolean centered, int x, int y,
			String text, int color) {
		Draw.drawText((byte) 4, text, x, centered ? y + 1 : y, 20, color,
				layer + 1);
	}

	public void drawEmptyAt(int x, int y, int value) {
	}

	/**
	 * Digits are collected least significant first, then drawn most significant first: 305 gives
	 * digits 5, 0, 3 drawn as 3, 0, 5 at x, x + (digitWidth + gap) and x + 2 * (digitWidth + gap).
	 * Each digit's source x is digit * digitWidth. The do-while draws a single 0 for value 0, and
	 * ten slots hold any non-negative int.
	 */
	public static int drawNumber(int imageId, int value, int x, int y,
			int digitWidth, int gap, int anchor, int layer,
			int digitHeight, int sourceY) {
		int step = digitWidth;
		int digitCount = 0;
		int[] digits = new int[10];

		do {
			digits[digitCount] = value % 10;
			value /= 10;
			digitCount += 1;
		} while (value > 0);

		for (int i13 = 0; i13 < digitCount; i13 += 1) {
			Draw.drawImageClip(imageId, x + i13 * (step + gap), y,
					digits[digitCount - 1 - i13] * digitWidth,
					sourceY, digitWidth, digitHeight, anchor, (byte) 0,
					layer);
		}
		return digitCount;
	}

	public void drawChapterBanner(int x, int y, int index) {
		if (bannerPending) {
			// The banner waits 4 frames and then passes progress 0-20 to drawTitleBanner. At frame
			// 25 it is switched off. drawLoading sets bannerPending when a stage finishes loading.
			if (frame > 3) {
				drawTitleBanner(x, y, frame - 4, chapterNames[index]);
			}
			frame += 1;
			if (frame == 25) {
				bannerPending = false;
				frame = 0;
			}
		}
	}

	/**
	 * Progress 0 to 4 grows a one-pixel line from the centre, 1 + 80 * progress wide (161 pixels
	 * at progress 2). Progress 5 to 7 opens it vertically, (progress - 4) * 30 / 4 tall, so
	 * progress 6 gives 15 pixels from y 113. From 8 on the full 30-pixel bar shows with the title.
	 */
	public void drawTitleBanner(int x, int y, int progress, String title) {

		int bannerHeight = 30;
		int centerX = 160;
		int centerY = 120;
		if (progress <= 4) {
			Draw.drawRect((byte) 1, x + centerX - 320 * progress / 8, y + centerY, 1 + 320
					* progress / 4, 1, true, 20, 470404, 100);
		} else {
			if (progress < 8) {
				Draw.drawRect((byte) 1, x, y + centerY - (progress - 4)
						* bannerHeight / 8, 320, (progress - 4) * bannerHeight / 4, true,
						20, 470404, 100);
			} else {
				Draw.drawRect((byte) 1, x, y + centerY - bannerHeight / 2, 320, bannerHeight, true, 20,
						470404, 100);

				Draw.drawText((byte) 4, title, x + 320 / 2,
						y + centerY - bannerHeight / 2 + 3, 17, 15724416, 100);
			}
		}
	}

	public void drawMusicPrompt(Graphics graphics) {
		clearScreen(graphics, 0);
		int x = Level.offsetX + SCREEN_WIDTH / 2 - 15;
		Draw.drawImage(73, x, SCREEN_HEIGHT / 2 + Level.offsetY - 10, 36,
				(byte) 0, 20);

		Draw.drawText((byte) 4, "\u662f\u5426\u5f00\u542f\u97f3\u4e50", SCREEN_WIDTH / 2, SCREEN_HEIGHT / 2, 17, 16771679, 50);

		drawSoftKeys("\u662f", "\u5426");
	}

	/**
	 * Loading is spread over paints so the bar keeps moving: the checks run after the increment,
	 * so menu data loads on the third call, dialog on the fourth, role data on the sixth, and the
	 * eleventh moves to STATE_22.
	 */
	public void drawLoadingScreen(Graphics graphics) {
		clearScreen(graphics, 0);
		Draw.drawText((byte) 4, "\u52a0\u8f7d\u4e2d", Level.offsetX + SCREEN_WIDTH / 2, Level.offsetY + 120 - 10,
				17, 16771679, 10);
		Draw.drawRect((byte) 1, Level.offsetX, Level.offsetY + 120 + 15,
				frame * 320 / 10, 2, true, 20, 0xff0000, 10);
		frame += 1;
		switch (frame) {
		case 3:
			menuManager.loadData();
			break;
		case 4:
			loadDialog();
			break;
		case 6:
			// The three arrays must be taken in this order and assigned before buildRoleFrames,
			// which builds from them.
			Object[] loaded = DataLoader.load("role2.dat");
			DataLoader.roleFrameIds = (short[]) loaded[0];
			DataLoader.roleFrameRects = (short[][]) loaded[1];
			DataLoader.roleFrameFlags = (byte[]) loaded[2];
			DataLoader.buildRoleFrames();
			break;
		case 11:
			setScene(STATE_22);
			if (soundOn) {
				startMusic();
			}
			break;
		}
	}

	/**
	 * Restores new-game values: 50 coins, upgrade level 1, item limit 20, one life, stage 0,
	 * zeroed scores, skill levels and points. currentLevel is then set to the first level whose
	 * progress is 0, which after the clearing above is index 0 when the array is not empty.
	 */
	public void resetGameState() {
		System.out.println("in");
		world.mode = 0;
		world.gameOver = false;
		world.paused = false;
		world.firstRun = true;
		world.score = 0;
		world.timer = 0;
		MenuManager.coins = 50;
		GameWorld.player.points = 0;
		MenuManager.upgradeLevel = 1;
		MenuManager.counters = new int[] { 0, 0 };
		MenuManager.slotOrder = new byte[] { 0, 1 };

		for (int i1 = 0; i1 < world.levelProgress.length; i1++) {
			world.levelProgress[i1] = 0;
		}

		for (int i1 = 0; i1 < MenuManager.items.length; i1++) {
			MenuManager.items = new byte[40][15];
		}

		for (int i2 = 0; i2 < MenuManager.equipment.length; i2++) {
			MenuManager.equipment = new byte[5][15];
		}
		MenuManager.itemLimit = 20;
		menuManager.skillLevels = (new short[] { 0, 0, 0, 0 });
		menuManager.skillPoints = (new short[] { 0, 0, 0, 0 });
		GameWorld.stage = 0;
		GameWorld.player.lives = 1;
		world.savedState = null;
		GameWorld.player.score = 0;
		menuManager.resetData();

		for (int i3 = 0; i3 < world.levelProgress.length; i3 += 1) {
			if (world.levelProgress[i3] == 0) {
				world.currentLevel = i3;
				break;
			}
		}

	}

	/**
	 * Shows the logo image for 20 frames and then opens the main menu.
	 */
	public void drawLogo(Graphics graphics) {
		clearScreen(graphics, 0);
		Draw.drawImage(84, Level.offsetX, Level.offsetY, 20, (byte) 0, 3);
		frame += 1;
		if (frame > 20) {
			setScene(STATE_2);
		}
	}

	public static int keyMask(int keyCode) {
		// Each key maps to its own bit in keyFlags. Unmapped keys give 0, so pressing, releasing
		// or testing them changes nothing. pressKey(KEY_UP) sets bit 1 until releaseKey(KEY_UP).
		switch (keyCode) {
		case KEY_SOFT_RIGHT:
			return 32;
		case KEY_SOFT_LEFT:
			return 16;
		case KEY_FIRE:
			return 64;
		case KEY_RIGHT:
			return 8;
		case KEY_LEFT:
			return 4;
		case KEY_DOWN:
			return 2;
		case KEY_UP:
			return 1;
		case KEY_B:
			return 32768;
		case KEY_F:
			return 2048;
		case KEY_G:
			return 4096;
		case KEY_H:
			return 8192;
		case KEY_M:
			return 128;
		case KEY_N:
			return 65536;
		case KEY_R:
			return 256;
		case KEY_T:
			return 512;
		case KEY_V:
			return 16384;
		case KEY_Y:
			return 1024;
		default:
			return 0;
		}
	}

	public static boolean isKeyHeld(int keyCode) {
		return (keyFlags & keyMask(keyCode)) != 0;
	}

	/**
	 * OR-ing the bit means a repeated press of a held key changes nothing.
	 */
	public static void pressKey(int keyCode) {
		keyFlags |= keyMask(keyCode);
	}

	public static void releaseKey(int keyCode) {
		keyFlags &= ~keyMask(keyCode);
	}

	/**
	 * Fills the four screen bands around the rectangle (x, y, w, h) in black, leaving only that
	 * window visible; with x at offsetX + 72 and w 176 the right band starts at offsetX + 248 and
	 * is 72 pixels wide.
	 */
	public void drawBlackBorders(int x, int y, int w, int h) {
		Draw.drawRect((byte) 1, Level.offsetX, Level.offsetY, 320, y - Level.offsetY, true, 20, 0,
				100);
		Draw.drawRect((byte) 1, Level.offsetX, h + y, 320, 240 - (y - Level.offsetY + h), true, 20, 0,
				100);
		Draw.drawRect((byte) 1, Level.offsetX, Level.offsetY, x - Level.offsetX, 240, true, 20, 0, 100);
		Draw.drawRect((byte) 1, x + w, Level.offsetY, 320 - (x - Level.offsetX + w), 240,
				true, 20, 0, 100);
	}

	/**
	 * The scene path is STATE_1, whose drawLoading sees inTutorial and continues to STATE_43,
	 * where step -2 loads and starts stage 0.
	 */
	public void startTutorial() {

		tutorialStep = -2;
		inTutorial = true;

		GameWorld.stage = 0;
		tutorialTriggers = new short[][] { { 220, 863, 0 }, { 733, 863, 0 },
				{ 1640, 839, 0 }, { 1713, 839, 0 }, { 1900, 647, 0 },
				{ 2045, 647, 0 }, { 2570, 647, 0 },
				{ 1706, 527, 0, 2560, 479 }, { 1090, 623, 0 },
				{ 156, 287, 0 }, { -100, -100, 0 } };

		setScene(STATE_1);

	}

	public void updateTutorialStage(Graphics graphics) {

		// mp is refilled every frame so skills can be tried freely during the tutorial. The world
		// stops updating while a trigger popup is showing.
		GameWorld.player.mp = GameWorld.player.maxMp;
		if (tutorialStep >= 10) {
			if (tutorialTriggers[tutorialStep - 10][2] != 1) {
				world.update();
			}
		} else {
			world.update();
		}
		world.render(graphics, true);
		// Both setup steps run in the same call: step -2 loads level 0, then the check that
		// follows at once starts it and moves to step 0.
		if (tutorialStep == -2) {
			world.loadLevel(0);
			tutorialStep = -1;
		}
		if (tutorialStep == -1) {
			world.startLevel();
			tutorialStep = 0;
		}

		// Reaching the portal within 10 pixels across and 20 up or down: without the key flag the
		// player is pushed back 70 pixels and a popup is shown; with it the stage closes through
		// STATE_15 with nextStage 1.
		if (Math.abs(GameWorld.player.x - GameWorld.level.portalPos[0]) <= 10
				&& Math.abs(GameWorld.player.y - GameWorld.level.portalPos[1]) <= 20) {
			if (GameWorld.level.flags[3] == 0) {
				if (GameWorld.player.facingRight) {
					GameWorld.player.x += 70;
				} else {
					GameWorld.player.x -= 70;
				}
				GameWorld.player.setState(Player.STANDING);
				// The popup returns to scene 7, which setScene redirects back to the tutorial
				// stage while inTutorial is still set.
				showPopup(new String[] { "\u6ca1\u6709\u94a5\u5319\uff0c\u4e0d\u80fd\u8fc7\u5173\uff01" },
						STATE_7);
			} else {
				setScene(STATE_15);
				world.lastStage = GameWorld.stage;
				world.nextStage = 1;
				// inTutorial is cleared here so later requests for scene 7 reach normal play.
				inTutorial = false;
			}
		}
		// Before the trigger steps the player cannot move past x 320, which keeps the control
		// lessons on the first screen.
		if (GameWorld.player.x >= 320 && tutorialStep < 10) {
			GameWorld.player.x = 320;
		}
		// Hints appear only while the player is in none of states 11 to 14 or 20 and the world is
		// neither paused nor busy.
		if (GameWorld.player.state != 12
				&& GameWorld.player.state != 13
				&& GameWorld.player.state != 11
				&& GameWorld.player.state != 20
				&& GameWorld.player.state != 14
				&& world.pauseTime <= 0
				&& world.busy <= 0) {
			if (tutorialStep == 0) {
				drawPopupMenu(Level.offsetX, Level.offsetY + 45, SCREEN_WIDTH, 26,
						new String[] { "\u6b22\u8fce\u6765\u5230\u9b54\u6cd5\u4e16\u754c",
								"\u8ba9\u6211\u4eec\u5148\u719f\u6089\u4e0b\u6e38\u620f\u7684\u64cd\u4f5c",
								"\u8bf7\u6309\u7167\u63d0\u793a\u64cd\u4f5c",
								"\u63095\u952e\u7ee7\u7eed" }, 200);
			}
			if (tutorialStep > 0 && tutorialStep < 8 && world.busy < 2) {
				drawPopupMenu(Level.offsetX, Level.offsetY + 45, SCREEN_WIDTH, 26,
						new String[] { tutorialHints[tutorialStep - 1] }, 200);
			}
			if (tutorialStep == 8) {
				drawPopupMenu(Level.offsetX, Level.offsetY + 45, SCREEN_WIDTH, 26,
						new String[] { "\u6309\u53f3\u8f6f\u952e\u8fdb\u5165\u5347\u7ea7",
								"\u754c\u9762\u7136\u540e\u70b9\u51fb",
								"\u4e2d\u95f4\u952e\u5347\u7ea7\u6280\u80fd" }, 200);
			}
			if (tutorialStep == 9) {
				drawPopupMenu(Level.offsetX, Level.offsetY + 45, SCREEN_WIDTH, 26,
						new String[] { "\u5730\u56fe\u4e0a\u6709\u5f88\u591a\u597d\u5403\u7684\u54df",
								"\u8349\u8393\u53ef\u4ee5\u6062\u590d\u751f\u547d\u503c",
								"\u83e0\u841d\u53ef\u4ee5\u6062\u590d\u80fd\u91cf\u503c",
								"\u661f\u661f\u7528\u6765\u5347\u7ea7\u6280\u80fd",
								"\u63095\u952e\u7ee7\u7eed" }, 200);
			}
			// Popups for steps 10 to 19 open when the player is within 15 pixels across and 80 up
			// or down of the trigger, with wider vertical ranges for steps 17 (60, two positions)
			// and 18 (120). Setting state 1 freezes the world until confirm in
			// advanceTutorialInput marks the row 2.
			if (tutorialStep >= 10) {
				if (tutorialStep == 17
						&& Math.abs(GameWorld.player.x - tutorialTriggers[tutorialStep - 10][0]) <= 15
						&& Math.abs(GameWorld.player.y
								- tutorialTriggers[tutorialStep - 10][1]) <= 60
						&& tutorialTriggers[tutorialStep - 10][2] != 2) {
					drawPopupMenu(Level.offsetX, Level.offsetY + 45, SCREEN_WIDTH, 26,
							new String[] { "\u5feb\u770b\uff0c\u9b54\u6bef\u6765\u4e86",
									"\u8df3\u4e0a\u53bb\u8ba9\u5b83\u5e26\u4f60",
									"\u8d70\u5411\u5bf9\u9762\u5427\uff01" }, 200);
					tutorialTriggers[tutorialStep - 10][2] = 1;
					return;
				}
				if (tutorialStep == 17
						&& Math.abs(GameWorld.player.x
								- tutorialTriggers[tutorialStep - 10][3]) <= 30
						&& Math.abs(GameWorld.player.y
								- tutorialTriggers[tutorialStep - 10][4]) <= 60
						&& tutorialTriggers[tutorialStep - 10][2] != 2) {
					drawPopupMenu(Level.offsetX, Level.offsetY + 45, SCREEN_WIDTH, 26,
							new String[] { "\u5feb\u770b\uff0c\u9b54\u6bef\u6765\u4e86",
									"\u8df3\u4e0a\u53bb\u8ba9\u5b83\u5e26\u4f60",
									"\u8d70\u5411\u5bf9\u9762\u5427\uff01" }, 200);
					tutorialTriggers[tutorialStep - 10][2] = 1;
					return;
				}
				if (tutorialStep == 18
						&& Math.abs(GameWorld.player.x - tutorialTriggers[tutorialStep - 10][0]) <= 15
						&& Math.abs(GameWorld.player.y
								- tutorialTriggers[tutorialStep - 10][1]) <= 120
						&& tutorialTriggers[tutorialStep - 10][2] != 2) {
					drawPopupMenu(Level.offsetX, Level.offsetY + 45, SCREEN_WIDTH, 26,
							new String[] { "\u54a6\uff0c\u4e00\u4e2a\u724c\u5b50",
									"\u4e0a\u524d\u63095\u53f7\u952e",
									"\u4e0a\u9762\u8bb0\u8f7d\u7740\u8bb8\u591a\u95ee\u9898",
									"\u7b54\u5bf9\u6709\u60ca\u559c\u55bd\uff01" }, 200);
					tutorialTriggers[tutorialStep - 10][2] = 1;
					return;
				}

				if (Math.abs(GameWorld.player.x - tutorialTriggers[tutorialStep - 10][0]) <= 15
						&& Math.abs(GameWorld.player.y
								- tutorialTriggers[tutorialStep - 10][1]) <= 80
						&& tutorialTriggers[tutorialStep - 10][2] != 2) {
					if (tutorialStep == 10) {
						drawPopupMenu(Level.offsetX, Level.offsetY + 45, SCREEN_WIDTH, 26,
								new String[] { "\u5730\u9762\u4e0a\u5192\u51fa\u7684\u957f\u957f",
										"\u5c16\u523a\u56de\u523a\u4f24\u4f60\u7684",
										"\u8eab\u4f53\u54df\uff0c\u5f53\u7136\u8981\u8eb2\u5f00\u55bd" },
								200);
						tutorialTriggers[tutorialStep - 10][2] = 1;
					}
					if (tutorialStep == 11) {
						drawPopupMenu(Level.offsetX, Level.offsetY + 45, SCREEN_WIDTH, 26,
								new String[] { "\u4f20\u9001\u5e26\u662f\u5de6\u53f3\u79fb\u52a8\u7684",
										"\u7ad9\u5728\u4e0a\u9762\u4f1a\u88ab\u5e26\u7740\u8d70\u52a8",
										"\u4e00\u5b9a\u8981\u5206\u6e05\u695a\u5de6\u53f3\u518d\u8d70\u5466" },
								200);
						tutorialTriggers[tutorialStep - 10][2] = 1;
					}
					if (tutorialStep == 12) {
						drawPopupMenu(Level.offsetX, Level.offsetY + 45, SCREEN_WIDTH, 26,
								new String[] { "\u54c7\uff0c\u4e00\u4e2a\u5f39\u7c27\u8349\u8036",
										"\u53ef\u4ee5\u5c06\u4f60\u5e26\u5230\u9ad8\u9ad8\u7684",
										"\u5730\u65b9\u55bd\uff01" }, 200);
						tutorialTriggers[tutorialStep - 10][2] = 1;
					}
					if (tutorialStep == 13) {
						drawPopupMenu(Level.offsetX, Level.offsetY + 45, SCREEN_WIDTH, 26,
								new String[] { "\u5927\u5bb6\u6ce8\u610f\uff0c\u7535\u98ce\u6247",
										"\u5439\u8d77\u6765\u4e86\u5c0f\u5fc3\u88ab\u5439\u98de\u5440" },
								200);
						// Step 13 also puts the player exactly on the trigger x and sets
						// objects[0][2] of the level to 0 while the popup is shown.
						GameWorld.player.x = tutorialTriggers[tutorialStep - 10][0];
						GameWorld.level.objects[0][2] = 0;
						tutorialTriggers[tutorialStep - 10][2] = 1;
					}
					if (tutorialStep == 14) {
						drawPopupMenu(Level.offsetX, Level.offsetY + 45, SCREEN_WIDTH, 26,
								new String[] { "\u770b\u90a3\u4e2a\u7728\u5df4\u7728\u5df4\u7740",
										"\u773c\u775b\u7684\u4e91\uff0c\u5c31\u77e5\u9053\u5b83",
										"\u4e0d\u5e72\u597d\u4e8b\uff0c\u7ad9\u4e0a\u53bb",
										"\u8981\u8d76\u7d27\u8df3\u8d70\u54df\uff01" }, 200);
						tutorialTriggers[tutorialStep - 10][2] = 1;
					}
					if (tutorialStep == 15) {
						drawPopupMenu(Level.offsetX, Level.offsetY + 45, SCREEN_WIDTH, 26,
								new String[] { "\u8d2a\u5403\u86c7\u8981\u8fd0\u52a8\u4e86",
										"\u653e\u5fc3\uff0c\u5b83\u4e0d\u4f1a\u54ac\u4eba",
										"\u8df3\u4e0a\u53bb\u8ba9\u5b83\u5e26\u7740\u4f60\u524d\u8fdb\u5427" },
								200);
						tutorialTriggers[tutorialStep - 10][2] = 1;
					}
					if (tutorialStep == 16) {
						drawPopupMenu(Level.offsetX, Level.offsetY + 45, SCREEN_WIDTH, 26,
								new String[] { "\u6bcf\u5173\u90fd\u8981\u62ff\u5230\u94a5\u5319",
										"\u624d\u53ef\u4ee5\u8fc7\u5173\u54e6\uff01" }, 200);
						tutorialTriggers[tutorialStep - 10][2] = 1;
					}
					if (tutorialStep == 19) {
						drawPopupMenu(Level.offsetX, Level.offsetY + 45, SCREEN_WIDTH, 26,
								new String[] { "\u5feb\u6765\uff0c\u5730\u56fe\u7684\u5c3d\u5934",
										"\u62ff\u7740\u94a5\u5319\u8d70\u5411\u4f20\u9001\u95e8",
										"\u52c7\u6562\u7684\u524d\u8fdb\u5427\uff01" }, 200);
						tutorialTriggers[tutorialStep - 10][2] = 1;
					}
				}
			}
			switch (tutorialStep) {
			case 1:
				drawHintArrow(GameWorld.player.x - 28, GameWorld.player.y, 4);
				drawHintArrow(GameWorld.player.x + 22, GameWorld.player.y, 6);
				break;
			case 2:
				drawHintArrow(GameWorld.player.x + 1, GameWorld.player.y - 30, 2);
				break;
			case 3:
				if (GameWorld.player.state == Player.RISING
						|| GameWorld.player.state == Player.FALLING) {
					drawHintArrow(GameWorld.player.x + 1,
							GameWorld.player.y + 20, 5);
				} else {
					drawHintArrow(GameWorld.player.x + 1, GameWorld.player.y - 30, 2);
				}
				// Step 3 advances here rather than from a key, once the player reaches the
				// AIR_ATTACK state.
				if (GameWorld.player.state == Player.AIR_ATTACK) {
					tutorialStep = 4;
				}
				break;
			case 4:
				drawHintArrow(GameWorld.player.x + 1, GameWorld.player.y - 30, 7);
				break;
			case 5:
				drawHintArrow(GameWorld.player.x + 1, GameWorld.player.y - 30, 9);
				break;
			case 6:
				drawHintArrow(GameWorld.player.x + 1, GameWorld.player.y - 30, 13);
				break;
			case 7:
				drawHintArrow(GameWorld.player.x + 1, GameWorld.player.y - 30, 12);
				break;

			}
		} else {
			world.render(graphics, true);
		}
	}

	/**
	 * Steps 0 and 9 advance on confirm, step 1 on left or right, step 2 on up, steps 4 to 7 on
	 * their skill key only while the player stands. Steps 3 and 8 have no case, so keys leave them
	 * unchanged. Steps 10 to 19 advance only while their popup is showing; step 19 stays 19. It
	 * always returns false.
	 */
	public boolean advanceTutorialInput(int keyCode) {
		switch (tutorialStep) {
		case 0:
			if (keyCode == KEY_G || keyCode == KEY_FIRE) {
				tutorialStep += 1;
			}
			break;
		case 1:
			if (keyCode == KEY_F || keyCode == KEY_H || keyCode == KEY_LEFT
					|| keyCode == KEY_RIGHT) {
				tutorialStep += 1;
			}
			break;
		case 2:
			if (keyCode == KEY_T || keyCode == KEY_UP) {
				tutorialStep += 1;
			}
			break;
		case 4:
			if (keyCode == KEY_V
					&& GameWorld.player.state == Player.STANDING) {
				tutorialStep += 1;
			}
			break;
		case 5:
			if (keyCode == KEY_N
					&& GameWorld.player.state == Player.STANDING) {
				tutorialStep += 1;
			}
			break;
		case 6:
			if (keyCode == KEY_STAR
					&& GameWorld.player.state == Player.STANDING) {
				tutorialStep += 1;
			}
			break;
		case 7:
			if (keyCode == KEY_J
					&& GameWorld.player.state == Player.STANDING) {
				tutorialStep += 1;
			}
			break;
		case 9:
			if (keyCode == KEY_G || keyCode == KEY_FIRE) {
				tutorialStep += 1;
			}
			break;
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
			if ((keyCode == KEY_G || keyCode == KEY_FIRE)
					&& tutorialTriggers[tutorialStep - 10][2] == 1) {

				tutorialTriggers[tutorialStep - 10][2] = 2;
				tutorialStep = tutorialStep == 19 ? 19 : (tutorialStep + 1);
			}
			break;
		}
		return false;
	}

	public void drawHintArrow(int x, int y, int id) {
		int unusedIndex;
		int i5 = 0;
		// Returns at once when frameCount / 2 is even, that is for frameCount 0-1, 4-5 and so on,
		// so the rest of the method runs only every other pair of frames.
		if (frameCount / 2 % 2 == 0) {
			return;
		}

		unusedIndex = 0;
		byte[] ids = { 2, 4, 6, 8, 5, 7, 9, 0, 12, 13 };
		while (i5 < ids.length) {
			if (ids[i5] == id) {
				unusedIndex = i5;
				break;
			}
			i5++;
		}
	}

}
