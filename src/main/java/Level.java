import java.util.Vector;

/**
 * One chapter's map, read from /dat/level<n>.txt, and the view's top-left in world pixels.
 * Rows: w,width,height,startX,startY / p,x,y,w,h platform / g,x,y portal / o,x,y,type object /
 * t,dialog,x,y dialog trigger.
 */
public final class Level {
	// Object types of the o rows.
	static final byte KEY = 0, STRAWBERRY = 1, PINEAPPLE = 2, STAR = 3, SPIKES = 4;

	public static int offsetX = 0, offsetY = 0;

	int width, height, startX, startY;
	/**
	 * Rows of x, y, w, h; y is the top the player stands on.
	 */
	short[][] platforms;
	int[] portalPos = new int[2];
	/**
	 * Rows of x, y, state, type. State 1 is present or armed, 0 taken or off.
	 */
	short[][] objects;
	/**
	 * flags[3] is 1 once the key is taken.
	 */
	byte[] flags = new byte[4];
	boolean triggerActive;
	int triggerDialog, triggerX, triggerY;

	public static void setView(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	Level(int index) {
		String[] rows = MainCanvas.splitLines(
				MainCanvas.readTextResource("level" + index + ".txt"), "\n");
		Vector platformRows = new Vector();
		Vector objectRows = new Vector();
		int i1 = 0;
		while (i1 < rows.length) {
			// splitLines skips the first character, which is the row's kind letter.
			String[] cells = MainCanvas.splitLines(rows[i1], ",");
			short[] values = new short[cells.length];
			int i2 = 0;
			while (i2 < cells.length) {
				values[i2] = Short.parseShort(cells[i2]);
				i2 += 1;
			}
			switch (rows[i1].charAt(0)) {
			case 'w':
				width = values[0];
				height = values[1];
				startX = values[2];
				startY = values[3];
				break;
			case 'p':
				platformRows.addElement(values);
				break;
			case 'g':
				portalPos[0] = values[0];
				portalPos[1] = values[1];
				break;
			case 'o':
				objectRows.addElement(new short[] { values[0], values[1], 1, values[2] });
				break;
			case 't':
				triggerActive = true;
				triggerDialog = values[0];
				triggerX = values[1];
				triggerY = values[2];
				break;
			}
			i1 += 1;
		}
		platforms = new short[platformRows.size()][];
		platformRows.copyInto(platforms);
		objects = new short[objectRows.size()][];
		objectRows.copyInto(objects);
	}
}
