/**
 * Every call queues one entry in the Sprites queue, in world coordinates, on the layer given by
 * its last int. MainCanvas.flushSprites draws the queue once the scene code is done.
 */
public final class Draw {

	public static void drawImage(int id, int x, int y, int anchor, byte transform, int layer) {
		Sprites.queue(Sprites.KIND_IMAGE, x, y, -1, -1, 0, 0, anchor, id, transform, false,
				null, layer);
	}

	public static void drawImageClip(int id, int x, int y, int sx, int sy, int w, int h,
			int anchor, byte transform, int layer) {
		Sprites.queue(Sprites.KIND_IMAGE, x, y, w, h, sx, sy, anchor, id, transform, false,
				null, layer);
	}

	/**
	 * frame holds sx, sy, w, h of the region.
	 */
	public static void drawImageFrame(int id, int x, int y, short[] frame, int anchor,
			byte transform, int layer) {
		drawImageClip(id, x, y, frame[0], frame[1], frame[2], frame[3], anchor, transform,
				layer);
	}

	public static void drawText(byte kind, String text, int x, int y, int anchor, int color,
			int layer) {
		Sprites.queue(kind, x, y, 0, 0, 0, 0, anchor, color, 0, false, text, layer);
	}

	public static void drawRect(byte kind, int x, int y, int w, int h, boolean fill,
			int anchor, int color, int layer) {
		Sprites.queue(kind, x, y, w, h, 0, 0, anchor, color, 0, fill, null, layer);
	}

	/**
	 * a and b are the arc width and height of a round rect (kind 0), or the start and arc angle
	 * of an arc (kind 2).
	 */
	public static void drawShape(byte kind, int x, int y, int w, int h, int a, int b,
			boolean fill, int anchor, int color, int layer) {
		Sprites.queue(kind, x, y, w, h, a, b, anchor, color, 0, fill, null, layer);
	}

	public static int toUnsigned(byte value) {
		return value & 0xFF;
	}
}
