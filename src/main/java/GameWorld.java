import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The chapter in play: the player, the level's objects, its dialog trigger and portal, death, the
 * view that follows the player, and the drawing of it all with the status panel.
 */
public final class GameWorld {
	static final byte ROLE_IMAGE = 2;
	static final int DEATH_FRAMES = 15;
	// Objects are touched within 8 px sideways of the feet. That is less than the tutorial's 15 px
	// hint range minus one 6 px step, so the hint at the spike trap shows before it can hurt.
	static final int TOUCH_X = 8, TOUCH_Y = 24;
	static final int FRUIT_GAIN = 30, SPIKE_DAMAGE = 20;
	static final int BACKGROUND_COLOR = 0x1B2A49, PLATFORM_COLOR = 0x8B5A2B,
			PORTAL_COLOR = 0x9C27B0;
	// Key, strawberry, pineapple, star, spikes.
	static final int[] OBJECT_COLORS = { 0xFFD700, 0xE53935, 0xFFA726, 0xFFFFFF, 0xB0BEC5 };

	public static Player player = new Player();
	public static Level level;
	public static int stage;
	/**
	 * Each effect is x, y, image id, x speed, y speed and frames left.
	 */
	static Vector effects = new Vector();
	static Random randomizer = new Random();

	int[] levelProgress = new int[MainCanvas.chapterNames.length];
	int currentLevel, mode, busy, pauseTime, nextStage, lastStage, score, timer, startTimer;
	boolean pendingEvent, gameOver, paused, firstRun, started;
	Object savedState;

	public static void addEffect(int x, int y, byte type, int speedX, int speedY, int life) {
		effects.addElement(new int[] { x, y, type, speedX, speedY, life });
	}

	/**
	 * The world sees every key first and records it as held.
	 */
	public void onKeyPressed(int keyCode) {
		MainCanvas.pressKey(keyCode);
	}

	/**
	 * One step of the loading scene (0-10): the stage's level is read at step 1 and started at
	 * step 10. Not at step 0: coming from the level intro (scene 15), the loading scene's frame
	 * count already starts at 1.
	 */
	public void loadStep(int step) {
		if (step == 1) {
			loadLevel(stage);
		}
		if (step == 10) {
			startLevel();
		}
	}

	public void loadLevel(int index) {
		level = new Level(index);
	}

	public void startLevel() {
		player.reset(level.startX, level.startY);
		level.flags[3] = 0;
		effects.removeAllElements();
		followPlayer();
	}

	public void update() {
		player.update();
		touchObjects();
		if (level.triggerActive && isNear(level.triggerX, level.triggerY, 15, 80)) {
			level.triggerActive = false;
			MainCanvas.dialogIndex = (byte) level.triggerDialog;
			MainCanvas.dialogLine = 0;
			MainCanvas.dialogPage = 0;
			MainCanvas.setScene(MainCanvas.STATE_10);
		}
		if (player.y > level.height) {
			player.hp = 0;
		}
		if (player.hp <= 0 && player.state != Player.DEAD) {
			player.setState(Player.DEAD);
		}
		if (player.state == Player.DEAD && player.stateTime >= DEATH_FRAMES) {
			MainCanvas.setScene(MainCanvas.STATE_15);
		}
		// The portal is reached within 10 px sideways and 20 px up or down, as in the tutorial.
		// Normal play only: the tutorial stage checks its own portal.
		if (MainCanvas.scene == MainCanvas.STATE_7
				&& isNear(level.portalPos[0], level.portalPos[1], 10, 20)) {
			if (level.flags[3] == 0) {
				// Pushed 70 px on in the facing direction, so the check does not fire again.
				player.x += player.facingRight ? 70 : -70;
				player.setState(Player.STANDING);
				MainCanvas.showPopup(new String[] {
						"\u6ca1\u6709\u94a5\u5319\uff0c\u4e0d\u80fd\u8fc7\u5173\uff01" },
						MainCanvas.STATE_7);
			} else {
				finishStage(true);
				player.setState(Player.PASS);
				MainCanvas.setScene(MainCanvas.STATE_19);
			}
		}
		followPlayer();
	}

	boolean isNear(int x, int y, int rangeX, int rangeY) {
		return Math.abs(player.x - x) <= rangeX && Math.abs(player.y - y) <= rangeY;
	}

	/**
	 * Key, fruit and stars are taken once; armed spikes hurt on every touch.
	 */
	void touchObjects() {
		int i1 = 0;
		while (i1 < level.objects.length) {
			short[] object = level.objects[i1];
			if (object[2] == 1 && isNear(object[0], object[1], TOUCH_X, TOUCH_Y)) {
				switch (object[3]) {
				case Level.KEY:
					level.flags[3] = 1;
					break;
				case Level.STRAWBERRY:
					player.hp = Math.min(player.maxHp, player.hp + FRUIT_GAIN);
					break;
				case Level.PINEAPPLE:
					player.mp = Math.min(player.maxMp, player.mp + FRUIT_GAIN);
					break;
				case Level.STAR:
					player.points += 1;
					break;
				case Level.SPIKES:
					player.hurt(SPIKE_DAMAGE, object[0]);
					break;
				}
				if (object[3] != Level.SPIKES) {
					object[2] = 0;
				}
			}
			i1 += 1;
		}
	}

	/**
	 * Holding 0 (m) looks further down. The view stays inside the level.
	 */
	void followPlayer() {
		int y = player.y - 190;
		if (MainCanvas.isKeyHeld(MainCanvas.KEY_M)) {
			y += 80;
		}
		Level.setView(clamp(player.x - MainCanvas.SCREEN_WIDTH / 2, level.width
				- MainCanvas.SCREEN_WIDTH), clamp(y, level.height - MainCanvas.SCREEN_HEIGHT));
	}

	static int clamp(int value, int max) {
		if (value > max) {
			value = max;
		}
		return value < 0 ? 0 : value;
	}

	/**
	 * Marks the stage passed and picks the next one, 99 (the ending) after the last chapter.
	 * With save, slot 0 then holds the chapter to play next.
	 */
	public void finishStage(boolean save) {
		levelProgress[stage] = 1;
		lastStage = stage;
		nextStage = stage + 1 < MainCanvas.chapterNames.length ? stage + 1 : 99;
		if (save) {
			MainCanvas.menuManager.saveGame(0, nextStage == 99 ? stage : nextStage);
		}
	}

	public void render(Graphics graphics, boolean withHud) {
		MainCanvas.clearScreen(graphics, BACKGROUND_COLOR);
		int i1 = 0;
		while (i1 < level.platforms.length) {
			short[] platform = level.platforms[i1];
			Draw.drawRect((byte) 1, platform[0], platform[1], platform[2], platform[3], true,
					20, PLATFORM_COLOR, 1);
			i1 += 1;
		}
		i1 = 0;
		while (i1 < level.objects.length) {
			short[] object = level.objects[i1];
			if (object[2] == 1 && object[3] == Level.SPIKES) {
				Draw.drawRect((byte) 1, object[0] - 8, object[1] - 8, 16, 8, true, 20,
						OBJECT_COLORS[Level.SPIKES], 2);
			} else if (object[2] == 1) {
				Draw.drawShape((byte) 2, object[0] - 6, object[1] - 18, 12, 12, 0, 360, true,
						20, OBJECT_COLORS[object[3]], 2);
			}
			i1 += 1;
		}
		Draw.drawShape((byte) 2, level.portalPos[0] - 15, level.portalPos[1] - 50, 30, 50, 0,
				360, true, 20, PORTAL_COLOR, 2);
		short[] frames = DataLoader.framesOf(player.state);
		int frameIndex = frames[player.stateTime / 2 % frames.length];
		Draw.drawImageFrame(ROLE_IMAGE, player.x, player.y,
				DataLoader.roleFrameRects[frameIndex], 33,
				player.facingRight ? DataLoader.roleFrameFlags[frameIndex] : 0, 5);
		renderEffects(graphics);
		if (withHud) {
			renderPanel(graphics, Level.offsetX + 70, Level.offsetY);
			// The banner counts with MainCanvas.frame, which the other scenes that draw the
			// world count with for themselves (the dialog's scroll, the pass pose), so it runs
			// in play only.
			if (MainCanvas.scene == MainCanvas.STATE_7
					|| MainCanvas.scene == MainCanvas.STATE_43) {
				MainCanvas.instance.drawChapterBanner(Level.offsetX, Level.offsetY, stage);
			}
		}
	}

	/**
	 * Draws each effect and moves it on; an effect whose frames run out is dropped.
	 */
	public void renderEffects(Graphics graphics) {
		int i1 = 0;
		while (i1 < effects.size()) {
			int[] effect = (int[]) effects.elementAt(i1);
			// Effect images face right and are mirrored when moving left.
			Draw.drawImage(effect[2], effect[0], effect[1], 3, (byte) (effect[3] < 0 ? 2 : 0), 6);
			effect[0] += effect[3];
			effect[1] += effect[4];
			effect[5] -= 1;
			if (effect[5] < 0) {
				effects.removeElementAt(i1);
			} else {
				i1 += 1;
			}
		}
	}

	/**
	 * hp and mp bars, stars, and the key once it is taken.
	 */
	public void renderPanel(Graphics graphics, int x, int y) {
		MainCanvas.instance.drawPanel(graphics, x, y, 0, 0);
		Draw.drawText((byte) 4, "\u751f\u547d", x + 6, y + 4, 20, 0xFFFFFF, 101);
		Draw.drawRect((byte) 1, x + 36, y + 8, 70 * player.hp / player.maxHp, 6, true, 20,
				0xE53935, 101);
		Draw.drawText((byte) 4, "\u9b54\u6cd5", x + 6, y + 24, 20, 0xFFFFFF, 101);
		Draw.drawRect((byte) 1, x + 36, y + 28, 70 * player.mp / player.maxMp, 6, true, 20,
				0x1E88E5, 101);
		Draw.drawText((byte) 4, "\u661f\u661f " + MainCanvas.intToString(player.points),
				x + 116, y + 4, 20, 0xFFFFFF, 101);
		if (level.flags[3] == 1) {
			Draw.drawText((byte) 4, "\u94a5\u5319", x + 116, y + 24, 20, 0xFFD700, 101);
		}
	}

	/**
	 * Scene 61 shows only the panel; any key goes back to play.
	 */
	public void handlePanelKey(int keyCode) {
		MainCanvas.setScene(MainCanvas.STATE_7);
	}

	/**
	 * 0 to n-1.
	 */
	public int random(int n) {
		return randomizer.nextInt(n);
	}
}
