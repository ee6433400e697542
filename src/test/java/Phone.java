import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the game on MicroEmulator's headless phone the way the README starts it, then stops
 * GameMIDlet's frame loop so that a test paints each frame and presses each key itself.
 */
class Phone {
	static final int LEFT = MainCanvas.KEY_LEFT, RIGHT = MainCanvas.KEY_RIGHT,
			UP = MainCanvas.KEY_UP, DOWN = MainCanvas.KEY_DOWN,
			FIRE = MainCanvas.KEY_FIRE, SOFT_LEFT = MainCanvas.KEY_SOFT_LEFT,
			SOFT_RIGHT = MainCanvas.KEY_SOFT_RIGHT;
	static MainCanvas canvas;
	static Image screen;

	static void start() throws InterruptedException {
		Headless.main(new String[] { "--appclassloader", "system", "--device",
				"phone/device.xml", "GameMIDlet" });
		GameMIDlet.running = false;
		// Let a frame that the loop already began finish before the test paints.
		int painted;
		do {
			painted = MainCanvas.frameCount;
			Thread.sleep(300);
		} while (painted != MainCanvas.frameCount);
		canvas = MainCanvas.instance;
		screen = Image.createImage(320, 240);
	}

	/**
	 * Like the phone, every paint gets a new Graphics: the dialog box leaves its clip set.
	 */
	static void frames(int count) {
		for (int i = 0; i < count; i++) {
			canvas.paint(screen.getGraphics());
		}
	}

	/**
	 * Paints until the scene is the one wanted, failing after limit frames.
	 */
	static void until(int scene, int limit) {
		for (int i = 0; MainCanvas.scene != scene; i++) {
			if (i == limit) {
				throw new AssertionError("scene " + MainCanvas.scene + ", not " + scene);
			}
			frames(1);
		}
	}

	static void press(int key) {
		canvas.keyPressed(key);
		canvas.keyReleased(key);
	}

	/**
	 * Presses a key and paints, frame by frame, until the player's x passes x (or limit frames).
	 */
	static void walkTo(int x, int limit) {
		int key = GameWorld.player.x < x ? RIGHT : LEFT;
		canvas.keyPressed(key);
		for (int i = 0; i < limit && (key == RIGHT ? GameWorld.player.x < x
				: GameWorld.player.x > x); i++) {
			frames(1);
		}
		canvas.keyReleased(key);
	}

	/**
	 * Boot straight to the main menu, answering the music prompt with "no".
	 */
	static void toMainMenu() {
		until(33, 40);
		press(SOFT_RIGHT);
		until(22, 20);
		until(17, 120);
		until(2, 40);
		frames(1);
	}
}
