import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The skill upgrade screen, the saved games in the phone's record store, and the small screens
 * around them.
 */
public final class MenuManager {
	static final String STORE_NAME = "marySave";
	static final int SLOT_COUNT = 3;
	static final String[] skillNames = { "\u51b0\u7bad", "\u706b\u7bad", "\u51b0\u5757",
			"\u70b8\u5f39" };

	/**
	 * Menu cursors: slot 0 the upgrade screen's skill, slot 8 the save slot.
	 */
	public static byte[] selections = new byte[10];
	public static int coins, upgradeLevel, itemLimit;
	public static int[] counters = { 0, 0 };
	public static byte[] slotOrder = { 0, 1 };
	public static byte[][] items = new byte[40][15];
	public static byte[][] equipment = new byte[5][15];

	short[] skillLevels = new short[4];
	/**
	 * The stars spent on each skill.
	 */
	short[] skillPoints = new short[4];
	GameWorld world;
	/**
	 * Each slot's record as loadData read it, null while the slot is empty.
	 */
	byte[][] slots = new byte[SLOT_COUNT][];

	public MenuManager(GameWorld world) {
		this.world = world;
	}

	/**
	 * Raising a skill from level n costs n+1 stars.
	 */
	int cost(int skill) {
		return skillLevels[skill] + 1;
	}

	public void drawUpgrade(int x, int y) {
		int left = x - 81;
		Draw.drawText((byte) 4, "\u6280\u80fd\u5347\u7ea7", left + 120, y - 62, 17, 16771679,
				10);
		int i1 = 0;
		while (i1 < skillNames.length) {
			int rowY = y - 30 + i1 * 26;
			if (selections[0] == i1) {
				Draw.drawRect((byte) 1, left - 6, rowY - 3, 252, 22, true, 20, 5743319, 9);
			}
			Draw.drawText((byte) 4, skillNames[i1] + "  Lv" + skillLevels[i1], left, rowY, 20,
					0xFFFFFF, 10);
			Draw.drawText((byte) 4, "\u9700\u8981\u661f\u661f " + cost(i1), left + 120, rowY,
					20, 0xFFFFFF, 10);
			i1 += 1;
		}
		Draw.drawText((byte) 4, "\u661f\u661f " + GameWorld.player.points, left, y + 80, 20,
				16771679, 10);
	}

	public void handleUpgradeKey(int keyCode) {
		switch (keyCode) {
		case MainCanvas.KEY_UP:
		case MainCanvas.KEY_T:
			selections[0] = (byte) ((selections[0] + skillNames.length - 1) % skillNames.length);
			break;
		case MainCanvas.KEY_DOWN:
		case MainCanvas.KEY_B:
			selections[0] = (byte) ((selections[0] + 1) % skillNames.length);
			break;
		case MainCanvas.KEY_FIRE:
		case MainCanvas.KEY_G:
		case MainCanvas.KEY_SOFT_LEFT:
			upgrade(selections[0]);
			// Tutorial step 8 waits for this key on this screen.
			if (MainCanvas.tutorialStep == 8) {
				MainCanvas.tutorialStep = 9;
			}
			break;
		case MainCanvas.KEY_SOFT_RIGHT:
			MainCanvas.setScene(MainCanvas.STATE_7);
			break;
		}
	}

	/**
	 * Spends the stars and raises the skill; with too few stars nothing changes.
	 */
	void upgrade(int skill) {
		int price = cost(skill);
		if (GameWorld.player.points >= price) {
			GameWorld.player.points -= price;
			skillLevels[skill] += 1;
			skillPoints[skill] += price;
		}
	}

	/**
	 * Slot n is record n+1; a new store gets an empty record for every slot.
	 */
	static RecordStore openStore() throws RecordStoreException {
		RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
		while (store.getNumRecords() < SLOT_COUNT) {
			store.addRecord(null, 0, 0);
		}
		return store;
	}

	public void loadData() {
		try {
			RecordStore store = openStore();
			int i1 = 0;
			while (i1 < SLOT_COUNT) {
				byte[] data = store.getRecord(i1 + 1);
				slots[i1] = data != null && data.length > 0 ? data : null;
				i1 += 1;
			}
			store.closeRecordStore();
		} catch (Exception e1) {
			System.out.println("loadData");
			e1.printStackTrace();
		}
	}

	/**
	 * Writes the chapter to play next, the progress, the stars and the skills.
	 */
	void saveGame(int slot, int nextStage) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(nextStage);
			int i1 = 0;
			while (i1 < world.levelProgress.length) {
				out.writeByte(world.levelProgress[i1]);
				i1 += 1;
			}
			out.writeShort(GameWorld.player.points);
			i1 = 0;
			while (i1 < skillLevels.length) {
				out.writeShort(skillLevels[i1]);
				out.writeShort(skillPoints[i1]);
				i1 += 1;
			}
			byte[] data = bytes.toByteArray();
			RecordStore store = openStore();
			store.setRecord(slot + 1, data, 0, data.length);
			store.closeRecordStore();
			slots[slot] = data;
		} catch (Exception e1) {
			System.out.println("saveGame");
			e1.printStackTrace();
		}
	}

	/**
	 * Puts a saved game back; with play its chapter becomes the stage to load. An empty slot
	 * changes nothing.
	 */
	public void loadGame(int slot, boolean play) {
		if (slots[slot] == null) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(slots[slot]));
			int stage = in.readByte();
			if (play) {
				GameWorld.stage = stage;
			}
			int i1 = 0;
			while (i1 < world.levelProgress.length) {
				world.levelProgress[i1] = in.readByte();
				i1 += 1;
			}
			GameWorld.player.points = in.readShort();
			i1 = 0;
			while (i1 < skillLevels.length) {
				skillLevels[i1] = in.readShort();
				skillPoints[i1] = in.readShort();
				i1 += 1;
			}
		} catch (Exception e1) {
			System.out.println("loadGame");
			e1.printStackTrace();
		}
	}

	/**
	 * A new game starts with every menu cursor at its first entry.
	 */
	public void resetData() {
		int i1 = 0;
		while (i1 < selections.length) {
			selections[i1] = 0;
			i1 += 1;
		}
	}

	public void drawSaveSlots(int x, int y, int layer) {
		int i1 = 0;
		while (i1 < SLOT_COUNT) {
			String text = "\u5b58\u6863" + (i1 + 1) + "  "
					+ (slots[i1] == null ? "\u7a7a" : MainCanvas.chapterNames[slots[i1][0]]);
			Draw.drawText((byte) 4, text, x + 88, y + 20 + i1 * 30, 17,
					selections[8] == i1 ? 16771679 : 0xFFFFFF, layer);
			i1 += 1;
		}
	}

	/**
	 * Scene 30 saves the stage in play to the chosen slot, scene 31 loads a filled one.
	 */
	public void handleSaveKey(int keyCode) {
		switch (keyCode) {
		case MainCanvas.KEY_UP:
		case MainCanvas.KEY_T:
			selections[8] = (byte) ((selections[8] + SLOT_COUNT - 1) % SLOT_COUNT);
			break;
		case MainCanvas.KEY_DOWN:
		case MainCanvas.KEY_B:
			selections[8] = (byte) ((selections[8] + 1) % SLOT_COUNT);
			break;
		case MainCanvas.KEY_FIRE:
		case MainCanvas.KEY_G:
		case MainCanvas.KEY_SOFT_LEFT:
			if (MainCanvas.scene == MainCanvas.STATE_30) {
				saveGame(selections[8], GameWorld.stage);
			} else if (slots[selections[8]] != null) {
				loadGame(selections[8], true);
				MainCanvas.setScene(MainCanvas.STATE_1);
			}
			break;
		case MainCanvas.KEY_SOFT_RIGHT:
			MainCanvas.setScene(MainCanvas.lastScene);
			break;
		}
	}

	public void drawInfo(int x, int y) {
		Player player = GameWorld.player;
		Draw.drawRect((byte) 1, x, y, 176, 204, true, 20, GameWorld.BACKGROUND_COLOR, 9);
		String[] lines = { "\u72b6\u6001", MainCanvas.chapterNames[GameWorld.stage],
				"\u751f\u547d " + player.hp + "/" + player.maxHp,
				"\u9b54\u6cd5 " + player.mp + "/" + player.maxMp,
				"\u661f\u661f " + player.points };
		int i1 = 0;
		while (i1 < lines.length + skillNames.length) {
			String line = i1 < lines.length ? lines[i1] : skillNames[i1 - lines.length]
					+ "  Lv" + skillLevels[i1 - lines.length];
			Draw.drawText((byte) 4, line, x + 88, y + 6 + i1 * 20, 17, 0xFFFFFF, 10);
			i1 += 1;
		}
	}

	/**
	 * One skill: its level, the stars spent on it and the next level's cost.
	 */
	public void drawDetail(int x, int y, int index) {
		Draw.drawRect((byte) 1, x, y, 176, 120, true, 20, GameWorld.BACKGROUND_COLOR, 9);
		String[] lines = { skillNames[index] + "  Lv" + skillLevels[index],
				"\u5df2\u7528\u661f\u661f " + skillPoints[index],
				"\u5347\u7ea7\u9700\u8981 " + cost(index) };
		int i1 = 0;
		while (i1 < lines.length) {
			Draw.drawText((byte) 4, lines[i1], x + 88, y + 10 + i1 * 30, 17, 0xFFFFFF, 10);
			i1 += 1;
		}
	}
}
