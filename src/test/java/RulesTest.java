/*
 * Tests the helpers the screens rely on, one rule each: text wrapping, dialog colour markers, line
 * splitting, held-key bits, the layered draw queue, and loading the dialog and role-frame data.
 * The phone is booted once and the checks run in whatever scene it is in, with the draw test
 * setting its own scene and view and resetting the view afterwards.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The text, key, draw-queue and data rules the screens rest on.
 */
public class RulesTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	@Test
	public void wrapTextCutsFixedWidthChunks() {
		// Cuts every 9 characters with no word breaking: "abcdefghi" and "jk".
		Vector lines = MainCanvas.wrapText("abcdefghijk", 9);
		assertEquals(2, lines.size());
		assertEquals("jk", lines.elementAt(1));
		// An empty string gives no lines.
		assertEquals(0, MainCanvas.wrapText("", 9).size());
	}

	@Test
	public void dialogColourMarkersColourTheFollowingCharacters() {
		// Each "#" and the letter after it are dropped and set the colour of the characters that
		// follow; characters before any marker get 'A', so a, b, c, d, e get A, A, R, R, G.
		MainCanvas.parseDialogText("ab#Rcd#Ge");
		assertEquals(5, MainCanvas.dialogChars.length);
		assertEquals("c", MainCanvas.dialogChars[2]);
		assertArrayEquals("AARRG".toCharArray(), MainCanvas.dialogCharColors);
		assertEquals(0xFF0000, MainCanvas.charColor('R'));
		// A letter with no colour of its own gets the 'A' colour.
		assertEquals(MainCanvas.charColor('A'), MainCanvas.charColor('x'));
	}

	@Test
	public void splitLinesSkipsTheFirstCharacterAndBlankLines() {
		// The leading character is dropped, then trailing carriage returns are removed and empty
		// entries are skipped, so "xa\r", "\r", "b" gives "a", "b".
		assertArrayEquals(new String[] { "a", "b" }, MainCanvas.splitLines("xa\r\n\r\nb", "\n"));
		assertArrayEquals(new String[] { "10", "-2" }, MainCanvas.splitLines("p,10,-2", ","));
	}

	@Test
	public void heldKeysFollowPressAndRelease() {
		Phone.canvas.keyPressed(MainCanvas.KEY_R);
		assertTrue(MainCanvas.isKeyHeld(MainCanvas.KEY_R));
		assertFalse(MainCanvas.isKeyHeld(MainCanvas.KEY_T));
		Phone.canvas.keyReleased(MainCanvas.KEY_R);
		assertFalse(MainCanvas.isKeyHeld(MainCanvas.KEY_R));
		// A key with no bit is never held.
		MainCanvas.pressKey('z');
		assertFalse(MainCanvas.isKeyHeld('z'));
	}

	@Test
	public void drawQueueDrawsHigherLayersOnTopAndKeepsQueueOrderWithinALayer() {
		MainCanvas.setScene((byte) 45);
		Level.setView(100, 0);
		// Blue on layer 2 is queued before red at the same spot yet must end up on top; at 110 the
		// later green must cover the earlier red.
		Draw.drawRect((byte) 1, 100, 0, 10, 10, true, 20, 0x0000FF, 2);
		Draw.drawRect((byte) 1, 100, 0, 10, 10, true, 20, 0xFF0000, 1);
		Draw.drawRect((byte) 1, 110, 0, 10, 10, true, 20, 0xFF0000, 1);
		Draw.drawRect((byte) 1, 110, 0, 10, 10, true, 20, 0x00FF00, 1);
		Phone.frames(1);
		// Drawing the frame empties the queue.
		assertEquals(0, Sprites.queueSize);
		// World coordinates: x 100 is the screen's left edge while the view is at 100.
		assertEquals(0x0000FF, pixel(5, 5));
		assertEquals(0x00FF00, pixel(15, 5));
		// The view is static and shared, so it is put back for later tests.
		Level.setView(0, 0);
	}

	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		Phone.screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Alpha is masked off, so a colour compares as 0xRRGGBB.
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void shippedDialogsLoad() {
		Phone.canvas.loadDialog();
		assertEquals(5, Phone.canvas.dialogTexts.length);
		boolean scrolls = false, coloured = false;
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < Phone.canvas.dialogTexts[i].length; j++) {
				String text = Phone.canvas.dialogTexts[i][j];
				// Every speaker index must fall inside npcNames.
				assertTrue(Phone.canvas.dialogSpeakers[i][j] < MainCanvas.npcNames.length);
				scrolls |= text.length() > 2 * MainCanvas.DIALOG_CHARS_PER_LINE;
				coloured |= text.indexOf("#R") >= 0 || text.indexOf("#G") >= 0;
			}
		}
		// At least one text is longer than two lines, and at least one has a colour marker.
		assertTrue(scrolls && coloured);
	}

	@Test
	public void roleFramesLoadInFileOrderAndEmptyStatesUseStanding() {
		Object[] loaded = DataLoader.load("role2.dat");
		// Three parallel arrays: frame ids, four-value rectangles and one byte per frame.
		assertEquals(3, loaded.length);
		short[] ids = (short[]) loaded[0];
		short[][] rects = (short[][]) loaded[1];
		assertEquals(ids.length, rects.length);
		assertEquals(ids.length, ((byte[]) loaded[2]).length);
		assertEquals(4, rects[0].length);
		DataLoader.roleFrameIds = ids;
		DataLoader.buildRoleFrames();
		assertArrayEquals(new short[] { 0, 1 }, DataLoader.framesOf(Player.STANDING));
		assertArrayEquals(new short[] { 2, 3, 4, 5 }, DataLoader.framesOf(Player.WALK));
		// A state with no frames of its own, here 12, uses the STANDING frames.
		assertArrayEquals(DataLoader.framesOf(Player.STANDING), DataLoader.framesOf(12));
	}
}
