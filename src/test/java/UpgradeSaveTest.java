/*
 * Covers spending stars on skill upgrades in scene 23 and saving progress. Passing a chapter
 * writes the record store; a new MenuManager then calls loadData as a fresh boot would, and the
 * main menu's Continue entry must restore the next chapter, the stars and the skill levels. With
 * the store deleted, Continue must start stage 0 with nothing carried over.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Skill upgrades for stars, and the save that a passed chapter writes and Continue reads.
 */
public class UpgradeSaveTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		Phone.toMainMenu();
	}

	static MenuManager menu() {
		return MainCanvas.menuManager;
	}

	@Test
	public void upgradesSpendStarsAndLengthenTheSkill() {
		PlayTest.play(1);
		Player player = GameWorld.player;
		// Two stars: enough for one upgrade to level 1, not for the next one.
		player.points = 2;
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(23, MainCanvas.scene);
		Phone.frames(1);
		Phone.press(Phone.UP);
		// UP from the first row wraps the cursor to row 3.
		assertEquals(3, MenuManager.selections[0]);
		Phone.press(MainCanvas.KEY_B);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// Skill 1 goes to level 1 for one star.
		assertEquals(1, menu().skillLevels[1]);
		assertEquals(1, player.points);
		// Level 1 to 2 costs 2 stars: with 1 nothing changes.
		Phone.press(MainCanvas.KEY_G);
		assertEquals(1, menu().skillLevels[1]);
		assertEquals(1, player.points);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(7, MainCanvas.scene);
		Phone.frames(10);
		Phone.press(MainCanvas.KEY_N);
		int[] arrow = (int[]) GameWorld.effects.lastElement();
		// The effect's sixth value is 15, 10 plus 5 for the skill's one level.
		assertEquals(10 + 5, arrow[5]);
	}

	@Test
	public void continueLoadsTheChapterAfterTheLastPassedOneWithStarsAndSkills()
			throws Exception {
		PlayTest.play(2);
		GameWorld.player.points = 7;
		menu().skillLevels = new short[] { 1, 0, 2, 0 };
		short[] key = GameWorld.level.objects[0];
		PlayTest.standAt(key[0], key[1]);
		PlayTest.standAt(GameWorld.level.portalPos[0], GameWorld.level.portalPos[1]);
		// Passing chapter 2 writes the save.
		assertEquals(19, MainCanvas.scene);
		// Started again: a new MenuManager reads the record store at boot.
		MainCanvas.menuManager = new MenuManager(MainCanvas.world);
		// A new manager reading the store stands in for a new boot.
		menu().loadData();
		MainCanvas.setScene((byte) 2);
		BootTest.choose(1);
		Phone.until(7, 20);
		// Continue loads the chapter after the one passed, here 3, with the saved stars and
		// skills.
		assertEquals(3, GameWorld.stage);
		assertEquals(7, GameWorld.player.points);
		assertArrayEquals(new short[] { 1, 0, 2, 0 }, menu().skillLevels);
		assertEquals(1, MainCanvas.world.levelProgress[2]);
	}

	@Test
	public void continueWithoutASaveStartsTheFirstChapter() throws Exception {
		// Without a store, Continue starts stage 0 and drops the 9 stars set below.
		RecordStore.deleteRecordStore(MenuManager.STORE_NAME);
		menu().loadData();
		GameWorld.player.points = 9;
		MainCanvas.setScene((byte) 2);
		BootTest.choose(1);
		Phone.until(7, 20);
		assertEquals(0, GameWorld.stage);
		assertEquals(0, GameWorld.player.points);
		assertArrayEquals(new short[4], menu().skillLevels);
	}
}
