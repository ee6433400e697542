/*
 * Drives the chapters through the Phone helper: the class boots once to the main menu, and before
 * each test play(1) enters chapter 1 through scene 1 and waits for the play scene, 7, before
 * caching the player. Tests then either set the player's x and y directly with standAt or hold
 * keys across painted frames, and assert on scene numbers, player fields and level state. All
 * tests share one phone and the static game state, so any field a test writes stays set until the
 * next play call.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Playing the chapters: moving, pick-ups, the portal, death, dialogs, the game menu and pausing.
 */
public class PlayTest {
	/**
	 * Set by play once scene 7 is reached; tests read and write its fields directly.
	 */
	static Player player;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.toMainMenu();
	}

	@Before
	public void playChapterOne() {
		play(1);
	}

	static void play(int stage) {
		// Cleared before the scene change so the stage is played as a chapter and not as the
		// tutorial.
		MainCanvas.inTutorial = false;
		GameWorld.stage = stage;
		MainCanvas.setScene((byte) 1);
		// Fails the test if scene 1 has not led to play within 20 frames.
		Phone.until(7, 20);
		player = GameWorld.player;
	}

	/**
	 * Puts the player standing at x, y for one frame.
	 */
	static void standAt(int x, int y) {
		player.x = x;
		player.y = y;
		// Forcing STANDING drops any jump or fall left from earlier, and the one painted frame
		// runs the pick-up, portal and trigger checks at the new spot.
		player.setState(Player.STANDING);
		Phone.frames(1);
	}

	static void land() {
		// At most 60 frames; ends as soon as the player is on the ground.
		for (int i = 0; i < 60 && !player.onGround; i++) {
			Phone.frames(1);
		}
	}

	@Test
	public void playingAChapter() {
		assertTrue(Phone.canvas.bannerPending);
		Phone.frames(25);
		// The chapter banner is gone within 25 frames.
		assertFalse(Phone.canvas.bannerPending);
		// The status panel's hp bar.
		assertEquals(0xE53935, RulesTest.pixel(110, 10));
		Phone.canvas.keyPressed(Phone.RIGHT);
		Phone.frames(5);
		assertEquals(Player.WALK, player.state);
		Phone.canvas.keyReleased(Phone.RIGHT);
		Phone.frames(1);
		assertEquals(Player.STANDING, player.state);
		assertEquals(70, player.x);
		Phone.press(MainCanvas.KEY_G);
		assertEquals(Player.ATTACK, player.state);
		Phone.frames(6);
		Phone.press(MainCanvas.KEY_N);
		// The N skill costs 10 mp from the full 100 and adds one effect.
		assertEquals(90, player.mp);
		assertEquals(1, GameWorld.effects.size());
		standAt(900, 400);
		// The view keeps the player at half the 320-pixel screen width: 900 - 160 = 740.
		assertEquals(900 - 160, Level.offsetX);
	}

	@Test
	public void jumpsLandOnPlatformTopsAndWalkingOffFalls() {
		// Turned off so the chapter 1 dialog, triggered at x 200, cannot open during the test.
		GameWorld.level.triggerActive = false;
		standAt(300, 400);
		Phone.press(MainCanvas.KEY_T);
		int top = 400;
		for (int i = 0; i < 32; i++) {
			Phone.frames(1);
			top = Math.min(top, player.y);
		}
		// KEY_T jumps straight up: the highest point is 120 px above 400 and x is unchanged.
		assertEquals(280, top);
		assertEquals(300, player.x);
		assertEquals(Player.STANDING, player.state);
		// 3 jumps up-right, 6 px on every one of the 32 frames in the air.
		standAt(100, 400);
		Phone.press(MainCanvas.KEY_Y);
		land();
		// 100 + 6 * 32 = 292.
		assertEquals(100 + 6 * 32, player.x);
		assertEquals(400, player.y);
		// Off the ledge (716-836 at 310) down to the floor.
		standAt(830, 310);
		Phone.canvas.keyPressed(Phone.RIGHT);
		Phone.frames(2);
		Phone.canvas.keyReleased(Phone.RIGHT);
		// Two frames of walking carry the player past the ledge's end at 836, so the player falls
		// without a jump.
		assertEquals(Player.FALLING, player.state);
		land();
		assertEquals(400, player.y);
	}

	@Test
	public void pickUpsAreTakenOnceAndSpikesHurt() {
		// Each row holds x, y, a live flag and a type; five rows sit on one spot and the last star
		// is 9 px to the right.
		GameWorld.level.objects = new short[][] { { 100, 400, 1, Level.KEY },
				{ 100, 400, 1, Level.STRAWBERRY }, { 100, 400, 1, Level.PINEAPPLE },
				{ 100, 400, 1, Level.STAR }, { 100, 400, 1, Level.SPIKES },
				{ 109, 400, 1, Level.STAR } };
		int stars = player.points;
		player.hp = 50;
		player.mp = 50;
		standAt(100, 400);
		assertEquals(1, GameWorld.level.flags[3]);
		// One pick-up adds 30 hp and the spikes take 20, 50 + 30 - 20 = 60, while mp gains 30.
		assertEquals(50 + 30 - 20, player.hp);
		assertEquals(80, player.mp);
		assertEquals(stars + 1, player.points);
		assertEquals(Player.HURT, player.state);
		for (int i = 0; i < 6; i++) {
			// The first four rows are taken and cleared; the spikes stay live, and the star at 109
			// is out of reach.
			assertEquals(i < 4 ? 0 : 1, GameWorld.level.objects[i][2]);
		}
	}

	@Test
	public void portalNeedsTheKeyThenLeadsToTheNextChapter() {
		GameWorld.level.triggerActive = false;
		player.facingRight = true;
		standAt(1469, 400);
		assertEquals(7, MainCanvas.scene);
		standAt(1470, 400);
		// Without the key the portal, touched at 1470 facing right, switches to scene 40 and
		// pushes the player 70 px on to 1540.
		assertEquals(40, MainCanvas.scene);
		assertEquals(1540, player.x);
		Phone.until(7, 12);
		short[] key = GameWorld.level.objects[0];
		standAt(key[0], key[1]);
		standAt(1480, 400);
		// With the key, the portal switches to scene 19 and records chapter 1 as passed.
		assertEquals(19, MainCanvas.scene);
		assertEquals(1, Phone.canvas.world.levelProgress[1]);
		Phone.until(15, 25);
		// Scenes 15, 1 and 7 follow in turn, and the next chapter is playing.
		Phone.until(1, 15);
		Phone.until(7, 15);
		assertEquals(2, GameWorld.stage);
	}

	@Test
	public void theLastChapterLeadsToTheEnding() {
		play(15);
		short[] key = GameWorld.level.objects[0];
		standAt(key[0], key[1]);
		standAt(GameWorld.level.portalPos[0], GameWorld.level.portalPos[1]);
		// The last chapter leads to scene 18 and from there back to the main menu.
		Phone.until(18, 40);
		Phone.until(2, 110);
	}

	@Test
	public void deathLeadsToTheContinueScreen() {
		GameWorld.level.triggerActive = false;
		standAt(480, 400);
		Phone.canvas.keyPressed(Phone.RIGHT);
		// Walking right from 480 ends in scene 15 within 40 frames; the continue screen, 20,
		// follows.
		Phone.until(15, 40);
		Phone.canvas.keyReleased(Phone.RIGHT);
		Phone.until(20, 15);
		Phone.frames(1);
		// FIRE picks the first choice: chapter 1 again with full hp at x 40.
		Phone.press(Phone.FIRE);
		Phone.until(7, 15);
		assertEquals(100, player.hp);
		assertEquals(40, player.x);
		assertEquals(1, GameWorld.stage);
		// hp 0 from the spikes; this time the other choice, the main menu.
		GameWorld.level.objects = new short[][] { { 100, 400, 1, Level.SPIKES } };
		// 20 hp against the spikes' 20 leaves 0.
		player.hp = 20;
		standAt(100, 400);
		Phone.until(20, 40);
		Phone.frames(1);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(2, MainCanvas.scene);
	}

	@Test
	public void levelDialogOpensScrollsAndEnds() {
		Phone.walkTo(200, 40);
		// Reaching the trigger x of 200 opens dialog 0 in scene 10.
		assertEquals(10, MainCanvas.scene);
		assertEquals(0, MainCanvas.dialogIndex);
		Phone.press(Phone.FIRE);
		Phone.frames(5);
		assertEquals(1, MainCanvas.dialogPage);
		Phone.press(MainCanvas.KEY_M);
		// KEY_M ends the dialog and turns its trigger off, so it does not open again.
		assertEquals(7, MainCanvas.scene);
		assertFalse(GameWorld.level.triggerActive);
	}

	@Test
	public void gameMenuGoesBackToPlayToHelpAndToTheMainMenu() {
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(3, MainCanvas.scene);
		Phone.frames(1);
		// The first game menu entry returns to play.
		Phone.press(Phone.FIRE);
		assertEquals(7, MainCanvas.scene);
		Phone.press(Phone.SOFT_LEFT);
		Phone.frames(1);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		assertEquals(5, MainCanvas.scene);
		Phone.frames(1);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(3, MainCanvas.scene);
		Phone.frames(1);
		Phone.press(Phone.UP);
		Phone.press(Phone.FIRE);
		// UP then FIRE leads to scene 60, where FIRE goes to the main menu.
		assertEquals(60, MainCanvas.scene);
		Phone.frames(1);
		Phone.press(Phone.FIRE);
		assertEquals(2, MainCanvas.scene);
	}

	@Test
	public void hidingPausesUntilAKey() {
		Phone.frames(3);
		int frame = MainCanvas.frame;
		Phone.canvas.hideNotify();
		Phone.frames(2);
		// Hiding the canvas pauses in scene 50 on the next paint.
		assertEquals(50, MainCanvas.scene);
		Phone.press(MainCanvas.KEY_M);
		assertEquals(7, MainCanvas.scene);
		// The frame counter did not advance during the paused frames.
		assertEquals(frame, MainCanvas.frame);
	}

	@Test
	public void levelFilesHoldTheirRows() {
		// Level data read from the shipped files: level 0 has no trigger, level 1's trigger is at
		// 200, and chapters 2 to 15 list the key first.
		Level level = new Level(0);
		assertEquals(2720, level.width);
		assertEquals(863, level.startY);
		assertArrayEquals(new short[] { 1713, 839, 1, Level.SPIKES }, level.objects[0]);
		assertArrayEquals(new int[] { 110, 287 }, level.portalPos);
		assertArrayEquals(new short[] { 0, 287, 260, 16 }, level.platforms[10]);
		assertFalse(level.triggerActive);
		level = new Level(1);
		assertTrue(level.triggerActive);
		assertEquals(200, level.triggerX);
		for (int i = 2; i < 16; i++) {
			assertEquals(Level.KEY, new Level(i).objects[0][3]);
		}
	}
}
