import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * From the intro to the main menu, and the main menu's own screens.
 */
public class BootTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Before
	public void atMainMenu() {
		MainCanvas.setScene((byte) 2);
		Phone.frames(1);
	}

	@Test
	public void bootsThroughMusicPromptLoadingStoryAndLogo() {
		MainCanvas.setScene((byte) -3);
		Phone.until(33, 40);
		Phone.press(Phone.SOFT_RIGHT);
		assertFalse(MainCanvas.soundOn);
		// The other answer, to the same prompt.
		MainCanvas.setScene((byte) 33);
		Phone.press(Phone.FIRE);
		assertTrue(MainCanvas.soundOn);
		assertEquals(34, MainCanvas.scene);
		Phone.until(22, 20);
		assertEquals(16, DataLoader.roleFrameIds.length);
		Phone.frames(31);
		// A key after frame 30 skips the rest of the story.
		Phone.press(Phone.FIRE);
		assertEquals(17, MainCanvas.scene);
		Phone.until(2, 30);
	}

	@Test
	public void mainMenuCursorWrapsBothWays() {
		Phone.press(Phone.UP);
		assertEquals(5, MainCanvas.menuCursor);
		Phone.press(MainCanvas.KEY_B);
		assertEquals(0, MainCanvas.menuCursor);
	}

	@Test
	public void helpShowsFourPagesThatWrap() {
		choose(3);
		assertEquals(5, MainCanvas.scene);
		Phone.frames(1);
		Phone.press(Phone.LEFT);
		Phone.frames(1);
		assertEquals(3, MainCanvas.frame);
		Phone.press(Phone.RIGHT);
		Phone.frames(1);
		assertEquals(0, MainCanvas.frame);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(2, MainCanvas.scene);
	}

	@Test
	public void aboutShowsAndGoesBack() {
		choose(4);
		assertEquals(6, MainCanvas.scene);
		Phone.frames(1);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(2, MainCanvas.scene);
	}

	@Test
	public void exitScreenGoesBackToTheMenu() {
		choose(5);
		assertEquals(70, MainCanvas.scene);
		Phone.frames(1);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(2, MainCanvas.scene);
	}

	/**
	 * Turns the menu wheel down to the entry and picks it; the pick runs on the next paint.
	 */
	static void choose(int entry) {
		while (MainCanvas.menuCursor != entry) {
			Phone.press(Phone.DOWN);
		}
		Phone.press(Phone.FIRE);
		Phone.frames(1);
	}
}
