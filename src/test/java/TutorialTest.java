/*
 * Plays the tutorial level from New Game: newGame picks menu entry 0 and waits for scene 43, the
 * tutorial's play scene. tutorialStep counts lessons; steps up to 9 are key lessons, and from 10
 * on each step pairs with tutorialTriggers row step - 10, whose third value is 1 while that hint
 * waits for FIRE and 2 once it has been shown. The helpers walk, jump and confirm hints frame by
 * frame with bounded loops, so a stuck step fails on an assertion rather than hanging.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * "New game": the tutorial on level 0, from the main menu to chapter 1.
 */
public class TutorialTest {
	static Player player;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.toMainMenu();
	}

	@Before
	public void newGame() {
		MainCanvas.setScene((byte) 2);
		BootTest.choose(0);
		// Fails if scene 43 is not reached within 20 frames.
		Phone.until(43, 20);
		Phone.frames(2);
		player = GameWorld.player;
	}

	static int step() {
		return MainCanvas.tutorialStep;
	}

	/**
	 * Presses a key and paints until the player stands again, or a hint stops the world.
	 */
	static void jump(int key) {
		Phone.press(key);
		// Ends on landing, on a waiting hint or after 60 frames.
		for (int i = 0; i < 60 && !player.onGround && !hintWaiting(); i++) {
			Phone.frames(1);
		}
	}

	static boolean hintWaiting() {
		// Steps below 10 have no trigger row, so they never count as waiting.
		return step() >= 10 && Phone.canvas.tutorialTriggers[step() - 10][2] == 1;
	}

	/**
	 * Walks to x, where the next hint shows, and confirms it.
	 */
	static void hintAt(int x) {
		Phone.walkTo(x, 200);
		for (int i = 0; i < 60 && !hintWaiting(); i++) {
			Phone.frames(1);
		}
		int waiting = step();
		Phone.press(Phone.FIRE);
		// Confirming must advance exactly one step.
		assertEquals(waiting + 1, step());
	}

	@Test
	public void playsTheTutorialToChapterOne() {
		Phone.press(Phone.FIRE);
		Phone.walkTo(130, 50);
		Phone.press(MainCanvas.KEY_T);
		Phone.frames(3);
		Phone.press(MainCanvas.KEY_G);
		Phone.frames(40);
		int[] skills = { MainCanvas.KEY_V, MainCanvas.KEY_N, MainCanvas.KEY_STAR,
				MainCanvas.KEY_J };
		for (int i = 0; i < 4; i++) {
			Phone.press(skills[i]);
			Phone.frames(10);
		}
		// Four skill keys from standing bring the lessons to step 8.
		assertEquals(8, step());
		// The right soft key opens scene 23, where FIRE moves the lesson on and the right soft key
		// returns to the level.
		Phone.press(Phone.SOFT_RIGHT);
		Phone.frames(1);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.FIRE);
		hintAt(220);
		Phone.walkTo(480, 60);
		jump(MainCanvas.KEY_Y);
		hintAt(733);
		Phone.walkTo(995, 60);
		jump(MainCanvas.KEY_Y);
		hintAt(1640);
		hintAt(1713);
		Phone.walkTo(1780, 60);
		jump(MainCanvas.KEY_T);
		Phone.walkTo(1840, 60);
		jump(MainCanvas.KEY_Y);
		hintAt(1900);
		hintAt(2045);
		hintAt(2570);
		Phone.walkTo(2650, 60);
		jump(MainCanvas.KEY_T);
		Phone.walkTo(2625, 60);
		jump(MainCanvas.KEY_R);
		// Confirms a hint at the spot where the player already stands.
		hintAt(player.x);
		Phone.walkTo(1640, 200);
		// Key 0 is no action; the call just paints until the player lands or a hint shows.
		jump(0);
		hintAt(1090);
		// Four ledges, each one 200 px further left, each climbed with KEY_R.
		int[] edges = { 905, 705, 505, 305 };
		for (int i = 0; i < 4; i++) {
			Phone.walkTo(edges[i], 100);
			jump(MainCanvas.KEY_R);
		}
		Phone.press(Phone.FIRE);
		// The last trigger row has been shown.
		assertEquals(2, Phone.canvas.tutorialTriggers[9][2]);
		// The portal of level 0 is at x 110; reaching it ends the tutorial and starts chapter 1.
		Phone.walkTo(110, 60);
		Phone.until(7, 40);
		assertEquals(1, GameWorld.stage);
		assertFalse(MainCanvas.inTutorial);
	}

	@Test
	public void basicLessonsAdvanceOnlyOnTheirOwnInput() {
		Phone.press(Phone.FIRE);
		// Until step 10 the player stays on the first screen.
		Phone.walkTo(400, 60);
		// Below step 10 the player stops at x 320.
		assertEquals(320, player.x);
		Phone.press(MainCanvas.KEY_T);
		// Step 3 waits for the attack in the air, not on the ground.
		Phone.frames(40);
		Phone.press(MainCanvas.KEY_G);
		Phone.frames(1);
		// An attack on the ground does not pass step 3.
		assertEquals(3, step());
		Phone.frames(10);
		Phone.press(MainCanvas.KEY_T);
		Phone.frames(3);
		Phone.press(MainCanvas.KEY_G);
		Phone.frames(1);
		assertEquals(4, step());
		// Steps 4-7 need the skill key from standing.
		Phone.press(MainCanvas.KEY_V);
		// A skill key pressed too soon after the jump does not count; 40 frames later it does.
		assertEquals(4, step());
		Phone.frames(40);
		Phone.press(MainCanvas.KEY_V);
		assertEquals(5, step());
		MainCanvas.tutorialStep = 8;
		Phone.frames(10);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(23, MainCanvas.scene);
		Phone.press(Phone.FIRE);
		assertEquals(9, step());
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(43, MainCanvas.scene);
	}

	@Test
	public void aHintStopsTheWorldUntilFireAndShowsOnce() {
		MainCanvas.tutorialStep = 10;
		Phone.walkTo(220, 60);
		Phone.frames(1);
		int x = player.x;
		Phone.canvas.keyPressed(Phone.RIGHT);
		Phone.frames(5);
		// While the hint waits, the held key does not move the player.
		assertEquals(x, player.x);
		// The confirming 5 is also an attack, and the walk goes on after it.
		Phone.press(Phone.FIRE);
		assertEquals(11, step());
		Phone.frames(10);
		Phone.canvas.keyReleased(Phone.RIGHT);
		// After FIRE the walk resumes: 30 px in the 10 frames before release.
		assertEquals(x + 30, player.x);
		Phone.walkTo(220, 60);
		assertEquals(0, Phone.canvas.tutorialTriggers[1][2]);
		// The first hint is marked shown and is not shown again; the second is still waiting for
		// its spot.
		assertEquals(2, Phone.canvas.tutorialTriggers[0][2]);
	}

	@Test
	public void portalWithoutTheKeyPushesBackIntoTheTutorial() {
		player.x = 100;
		player.y = 287;
		player.facingRight = false;
		Phone.frames(1);
		// Level 0's portal is at x 110; without the key it pushes the player back to x 30.
		assertEquals(40, MainCanvas.scene);
		assertEquals(30, player.x);
		Phone.until(43, 12);
	}

	@Test
	public void gameMenuAndRetryReturnToTheTutorial() {
		Phone.press(Phone.SOFT_LEFT);
		Phone.frames(1);
		Phone.press(Phone.FIRE);
		// FIRE on the game menu returns to the tutorial scene, not to a chapter.
		assertEquals(43, MainCanvas.scene);
		MainCanvas.tutorialStep = 11;
		Phone.walkTo(1020, 200);
		// Walking right from step 11 ends on the continue screen.
		Phone.until(20, 60);
		Phone.frames(1);
		Phone.press(Phone.FIRE);
		Phone.until(43, 20);
		// Retrying restarts at x 60 but keeps the step reached.
		assertEquals(60, player.x);
		assertEquals(11, step());
	}
}
