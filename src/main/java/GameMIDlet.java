import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: makes the one MainCanvas, shows it and paints it once per frame until quit.
 */
public class GameMIDlet extends MIDlet implements Runnable {
	/**
	 * Milliseconds per frame. The screens count frames (the intro 20, the story 100), so 100 ms
	 * gives them 2 and 10 seconds.
	 */
	static int frameDelay = 100;
	static final String MORE_GAMES_URL = "http://studio.example/games";

	static GameMIDlet instance;
	static int launchMode = 0;
	static boolean running;
	MainCanvas canvas;

	protected void startApp() {
		// startApp runs again after a pause, so the canvas and the loop are only made once.
		if (canvas == null) {
			instance = this;
			canvas = new MainCanvas();
			Display.getDisplay(this).setCurrent(canvas);
			running = true;
			new Thread(this).start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		running = false;
	}

	public void run() {
		while (running) {
			canvas.repaint();
			canvas.serviceRepaints();
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * 0 is a plain quit, 1 hands the more-games link to the phone first.
	 */
	static void setLaunchMode(int mode) {
		launchMode = mode;
	}

	static void quit() {
		running = false;
		if (launchMode == 1) {
			try {
				instance.platformRequest(MORE_GAMES_URL);
			} catch (ConnectionNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		instance.notifyDestroyed();
	}
}
