import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The image cache and the layered draw queue. Draw fills the queue, MainCanvas.flushSprites sorts
 * it by layer through drawOrder and draws each entry with drawQueued.
 */
public final class Sprites {
	static final int QUEUE_LENGTH = 512;
	// Entry kinds: 0 round rect, 1 rect, 2 arc, 3 image region, 4 text.
	static final byte KIND_IMAGE = 3;

	public static int queueSize = 0;
	public static int[] layers = new int[QUEUE_LENGTH];
	public static int[] drawOrder = new int[QUEUE_LENGTH];
	static byte[] kinds = new byte[QUEUE_LENGTH];
	// Per entry: x, y, w, h, the two extra ints (source x/y or arc values), anchor, colour or
	// image id, transform, fill.
	static int[][] values = new int[QUEUE_LENGTH][10];
	static String[] texts = new String[QUEUE_LENGTH];

	static Hashtable images = new Hashtable();

	/**
	 * Adds one entry. A full queue drops the entry, so an overfull frame loses its last draws
	 * instead of stopping the game.
	 */
	static void queue(byte kind, int x, int y, int w, int h, int a, int b, int anchor,
			int value, int transform, boolean fill, String text, int layer) {
		if (queueSize >= QUEUE_LENGTH) {
			return;
		}
		int[] entry = values[queueSize];
		entry[0] = x;
		entry[1] = y;
		entry[2] = w;
		entry[3] = h;
		entry[4] = a;
		entry[5] = b;
		entry[6] = anchor;
		entry[7] = value;
		entry[8] = transform;
		entry[9] = fill ? 1 : 0;
		kinds[queueSize] = kind;
		texts[queueSize] = text;
		layers[queueSize] = layer;
		// The sort permutes drawOrder, so every frame starts again from the queue order.
		drawOrder[queueSize] = queueSize;
		queueSize += 1;
	}

	/**
	 * Draws entry i. Entries are in world coordinates, so the view offset is taken off here.
	 * Shapes are always queued with anchor 20 (top left), so only text and images use the anchor.
	 */
	public static void drawQueued(Graphics graphics, int i) {
		int[] entry = values[i];
		int x = entry[0] - Level.offsetX;
		int y = entry[1] - Level.offsetY;
		boolean fill = entry[9] == 1;
		graphics.setColor(entry[7]);
		switch (kinds[i]) {
		case 0:
			if (fill) {
				graphics.fillRoundRect(x, y, entry[2], entry[3], entry[4], entry[5]);
			} else {
				graphics.drawRoundRect(x, y, entry[2], entry[3], entry[4], entry[5]);
			}
			break;
		case 1:
			if (fill) {
				graphics.fillRect(x, y, entry[2], entry[3]);
			} else {
				graphics.drawRect(x, y, entry[2], entry[3]);
			}
			break;
		case 2:
			if (fill) {
				graphics.fillArc(x, y, entry[2], entry[3], entry[4], entry[5]);
			} else {
				graphics.drawArc(x, y, entry[2], entry[3], entry[4], entry[5]);
			}
			break;
		case KIND_IMAGE:
			Image image = getImage(entry[7]);
			// A width below 0 stands for the whole image.
			if (entry[2] < 0) {
				graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
						entry[8], x, y, entry[6]);
			} else {
				graphics.drawRegion(image, entry[4], entry[5], entry[2], entry[3], entry[8],
						x, y, entry[6]);
			}
			break;
		case 4:
			graphics.drawString(texts[i], x, y, entry[6]);
			break;
		}
	}

	/**
	 * Loads /img/id.png once and keeps it until releaseImages.
	 */
	public static Image getImage(int id) {
		Integer key = new Integer(id);
		Image image = (Image) images.get(key);
		if (image == null) {
			try {
				image = Image.createImage("/img/" + id + ".png");
				images.put(key, image);
			} catch (IOException e1) {
				System.out.println("img load error:" + id);
				e1.printStackTrace();
			}
		}
		return image;
	}

	public static void releaseImages() {
		images.clear();
	}

	/**
	 * Draws a region of an image at once, without the queue.
	 */
	public static void drawRegion(Graphics graphics, int id, int x, int y, int sx, int sy,
			int w, int h, int anchor, int transform) {
		graphics.drawRegion(getImage(id), sx, sy, w, h, transform, x, y, anchor);
	}
}
