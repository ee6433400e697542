import javax.microedition.lcdui.Graphics;

/**
 * The phone's start screen (scene -3) and its exit screens (70, 71, 73). Each exit screen asks one
 * question, and its soft-key labels say what MainCanvas.keyPressed does with those keys there.
 */
public final class StoryScreens {
	static final int INTRO_FRAMES = 20;

	/**
	 * Loads the intro image before the first frame.
	 */
	public static void init() {
		Sprites.getImage(71);
	}

	/**
	 * Image 71 on white. MainCanvas.paint counts the frames; after 20 of them the music prompt
	 * follows.
	 */
	public static void drawIntro(Graphics graphics) {
		MainCanvas.clearScreen(graphics, 0xFFFFFF);
		graphics.drawImage(Sprites.getImage(71), MainCanvas.SCREEN_WIDTH / 2,
				MainCanvas.SCREEN_HEIGHT / 2, Graphics.HCENTER | Graphics.VCENTER);
		if (MainCanvas.frame >= INTRO_FRAMES) {
			MainCanvas.setScene(MainCanvas.STATE_33);
		}
	}

	/**
	 * Any key skips the intro.
	 */
	public static void handleKey(int keyCode) {
		MainCanvas.setScene(MainCanvas.STATE_33);
	}

	// Left soft key: back to the scene before. Right soft key: on to the more-games screen.
	public static void drawExitScreen(Graphics graphics) {
		drawQuestion(graphics, "\u662f\u5426\u9000\u51fa\u6e38\u620f\uff1f", "\u8fd4\u56de",
				"\u9000\u51fa");
	}

	// Left soft key: the more-games link, then quit. Right soft key: quit.
	public static void drawMoreGamesScreen(Graphics graphics) {
		drawQuestion(graphics, "\u66f4\u591a\u7cbe\u5f69\u6e38\u620f\uff1f",
				"\u66f4\u591a\u6e38\u620f", "\u9000\u51fa");
	}

	// Left soft key: quit. Right soft key: the main menu.
	public static void drawConfirmScreen(Graphics graphics) {
		drawQuestion(graphics, "\u786e\u5b9a\u9000\u51fa\u6e38\u620f\uff1f", "\u662f",
				"\u5426");
	}

	static void drawQuestion(Graphics graphics, String question, String left, String right) {
		MainCanvas.clearScreen(graphics, 0);
		Draw.drawText((byte) 4, question, Level.offsetX + MainCanvas.SCREEN_WIDTH / 2,
				Level.offsetY + 100, 17, 16771679, 50);
		MainCanvas.instance.drawSoftKeys(left, right);
	}
}
