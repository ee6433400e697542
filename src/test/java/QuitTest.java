/*
 * Covers the three ways out of the game: the exit screen's right key, the more-games screen's left
 * key and the main menu's more-games entry. Each test boots a new phone, since quitting ends the
 * MIDlet, and collects every message the phone shows so it can tell whether the link was shown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The ways out of the game. Each one ends the MIDlet, so each test starts a new phone.
 */
public class QuitTest implements MessageListener {
	/**
	 * Collects the text of every message shown since this test began.
	 */
	String message = "";

	public void showMessage(int level, String title, String text, Throwable throwable) {
		message += text;
	}

	@Before
	public void start() throws Exception {
		// Registered before boot so that no message is missed.
		Message.addListener(this);
		Phone.start();
		MainCanvas.setScene((byte) 2);
		GameMIDlet.setLaunchMode(0);
	}

	@Test
	public void exitScreenLeadsToMoreGamesScreenAndQuits() throws Exception {
		BootTest.choose(5);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(71, MainCanvas.scene);
		Phone.frames(1);
		Phone.press(Phone.SOFT_RIGHT);
		assertQuit("");
	}

	@Test
	public void moreGamesScreenHandsTheLinkToThePhone() throws Exception {
		MainCanvas.setScene((byte) 71);
		Phone.frames(1);
		Phone.press(Phone.SOFT_LEFT);
		assertQuit(GameMIDlet.MORE_GAMES_URL);
	}

	@Test
	public void mainMenuMoreGamesHandsTheLinkToThePhone() throws Exception {
		BootTest.choose(2);
		assertQuit(GameMIDlet.MORE_GAMES_URL);
	}

	void assertQuit(String link) throws InterruptedException {
		// The game has ended once the phone's current MIDlet is no longer the game's instance.
		assertNotSame(GameMIDlet.instance, MIDletBridge.getCurrentMIDlet());
		// The phone shows the link from a thread of its own.
		Thread.sleep(300);
		String url = GameMIDlet.MORE_GAMES_URL;
		// Compares only whether the link appeared in some message.
		assertEquals(link, message.indexOf(url) >= 0 ? url : "");
	}
}
