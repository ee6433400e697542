import java.io.DataInputStream;

/**
 * Reads the typed arrays of a /dat/ file, and groups the player's animation frames from role2.dat
 * by player state.
 */
public final class DataLoader {
	// File layout: a short with the object count, then per object a type byte and its array.
	// Every array starts with a short length.
	static final byte TYPE_SHORTS = 1, TYPE_SHORT_TABLE = 2, TYPE_BYTES = 3;
	static final int STATE_COUNT = 32;

	public static short[] roleFrameIds;
	public static short[][] roleFrameRects;
	public static byte[] roleFrameFlags;
	/**
	 * Per player state, the indexes of its frames in roleFrameRects.
	 */
	static short[][] stateFrames;

	/**
	 * Returns the file's objects in file order: short[], short[][] or byte[].
	 */
	public static Object[] load(String name) {
		Object[] objects = null;
		try {
			DataInputStream stream = new DataInputStream(
					DataLoader.class.getResourceAsStream("/dat/" + name));
			objects = new Object[stream.readShort()];
			int i1 = 0;
			while (i1 < objects.length) {
				byte type = stream.readByte();
				if (type == TYPE_SHORTS) {
					objects[i1] = readShorts(stream);
				} else if (type == TYPE_SHORT_TABLE) {
					short[][] table = new short[stream.readShort()][];
					int i2 = 0;
					while (i2 < table.length) {
						table[i2] = readShorts(stream);
						i2 += 1;
					}
					objects[i1] = table;
				} else {
					byte[] bytes = new byte[stream.readShort()];
					stream.readFully(bytes);
					objects[i1] = bytes;
				}
				i1 += 1;
			}
			stream.close();
		} catch (Exception e1) {
			System.out.println("dat load error:" + name);
			e1.printStackTrace();
		}
		return objects;
	}

	static short[] readShorts(DataInputStream stream) throws java.io.IOException {
		short[] values = new short[stream.readShort()];
		int i1 = 0;
		while (i1 < values.length) {
			values[i1] = stream.readShort();
			i1 += 1;
		}
		return values;
	}

	/**
	 * Groups the frames by the state in roleFrameIds, keeping their file order.
	 */
	public static void buildRoleFrames() {
		stateFrames = new short[STATE_COUNT][];
		int[] counts = new int[STATE_COUNT];
		int i1 = 0;
		while (i1 < roleFrameIds.length) {
			counts[roleFrameIds[i1]] += 1;
			i1 += 1;
		}
		int state = 0;
		while (state < STATE_COUNT) {
			stateFrames[state] = new short[counts[state]];
			counts[state] = 0;
			state += 1;
		}
		i1 = 0;
		while (i1 < roleFrameIds.length) {
			state = roleFrameIds[i1];
			stateFrames[state][counts[state]] = (short) i1;
			counts[state] += 1;
			i1 += 1;
		}
	}

	/**
	 * The frames of a state; a state without frames uses the standing ones.
	 */
	static short[] framesOf(int state) {
		if (stateFrames[state].length == 0) {
			return stateFrames[Player.STANDING];
		}
		return stateFrames[state];
	}
}
