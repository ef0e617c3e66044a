import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class Board {

	public static void setupChildren(Unit unit) {
		BoardLayout.finishFrame(unit);
		unit.slots[16] = (Unit) CodeRewriter.getValue(-1, (Unit) unit.slots[6]);
		unit.slots[15] = new Unit(BoardLayout.nthChild(2, (Unit) unit.slots[14]), 15);
		BoardLayout.processNode((Unit) unit.slots[15]);
	}

	public static void processBlocks(Unit unit) {
		Block block = new Block(CodeRewriter.loadRecord(13, unit));
		int arg = CodeRewriter.readArg(getTarget((Unit) ((Unit) getRoot().slots[10]).slots[13]));
		while (tryInsertAll(block, arg)) {
		}
		CodeGen.processLabel(block, (Unit) unit.slots[3]);
	}

	public static void flushState() {
		CodeGen.updateDirty(false, CodeRewriter.elementAt2(4, (Unit) ((Unit) ((Unit) getRoot().slots[10]).slots[6])
				.slots[0]));
	}

	public static short readShort(Unit unit) {
		// Two bytes are read high first; masking the low byte stops sign extension from
		// overwriting the high byte.
		return (short) (BoardLayout.readByteOf(unit) << 8 | BoardLayout.readByteOf(unit) & 0xff);
	}

	public static void appendNode(Unit unit, Unit unit2) {
		// An empty list sets both head and tail to the new node; otherwise only the tail moves,
		// after the node is linked to the old tail through slot 4.
		if ((Unit) unit2.slots[0] == null) {
			unit2.slots[0] = unit;
			unit2.slots[1] = unit;
		} else {
			unit.slots[4] = (Unit) unit2.slots[1];
			unit2.slots[1] = unit;
		}
		unit2.stats[0]++;
	}

	public static void finishFrame(Unit board) {
		CodeRewriter.resetState((Unit) board.slots[20]);
		CodeGen.setLabels(7, -1, 1, 54, board);
		replaceChain(BoardLayout.countChain(((Unit) board.slots[15]).stats[2], (Unit) board.slots[15]),
				getRoot());
	}

	public static int getOperandCount(Unit unit) {
		switch (unit.count) {
		case 224: {
			return 0;
		}
		case 161: {
			return 1;
		}
		case 75: {
			return 2;
		}
		case 199:
		case 63:
		case 48: {
			return 4;
		}
		case 9:
		case 12:
		case 18:
		case 40:
		case 53:
		case 56:
		case 90:
		case 94: {
			return unit.stats[1];
		}
		case 209: {
			return unit.stats[0];
		}
		}
		return unit.stats[0];
	}

	public static void setOperand(int level, Unit unit) {
		switch (unit.count) {
		case 206: {
			((int[]) unit.slots[0])[0] = level;
			return;
		}
		case 190: {
			unit.stats[1] = level;
			return;
		}
		case 79: {
			unit.stats[8] = level;
			return;
		}
		}
		unit.stats[0] = level;
	}

	public static Unit dequeueNode(Unit unit) {
		unit.stats[0]--;
		Unit unit2 = ((Unit[]) unit.slots[0])[unit.stats[1]];
		// Ring buffer: the head index wraps at the array length; the count is decremented without
		// checking for empty.
		unit.stats[1] = (unit.stats[1] + 1) % ((Unit[]) unit.slots[0]).length;
		return unit2;
	}

	private static boolean checkLinkedState(Unit unit) {
		boolean linked = ((unit.stats[2] == 1) ? (((Unit) unit.slots[11]).stats[1] == 2) : true);
		if (linked) {
			return true;
		}
		return false;
	}

	public static void resetWith(Unit unit, int addFlag) {
		CodeGen.dequeueNodeFor(unit);
		unit.stats[2] = addFlag;
		CodeGen.setLevel(-65536, unit);
		unit.target = (short) 0;
		CodeRewriter.setCell(0, 0, unit);
		BoardLayout.refreshChildren(unit);
	}

	public static Unit selectChild(short ref, Unit unit) {
		Unit unit2 = (Unit) unit.slots[3];
		// Without a byte map, the default child in slot 3 is returned.
		if ((byte[]) unit.slots[2] != null) {
			Unit[] units = (Unit[]) unit.slots[4];
			int index = lookupIndex(ref, unit);
			unit2 = units[((byte[]) unit.slots[2])[index]];
		}
		return unit2;
	}

	public static void pickRandomSlot(Unit unit) {
		BoardLayout.readShort(unit);
		if (unit.flags[2] != 0) {
			// nextRandom(false) is never negative, so the slot index is always in 0..5.
			unit.stats[6] = (((0 + nextRandom(false)) % 6));
			unit.slots[14] = (Unit) BoardLayout.loadScreen(BoardLayout.lookupKey(unit.stats[6], 0));
		}
	}

	// Linear congruential generator; the seed lives in the main thread's first stat.
	public static int nextRandom(boolean smallRange) {
		int num;
		if (smallRange == false) {
			num = CodeRewriter.mainThread.stats[0];
			// The 64-bit product keeps the high word, and the result is taken from bits 32 and up,
			// masked to stay non-negative; the stored seed is only the low 32 bits.
			long l = (long) num * 214013L + 2531011L;
			CodeRewriter.mainThread.stats[0] = (int) l;
			return (int) (l >> 32) & Integer.MAX_VALUE;
		} else {
			num = CodeRewriter.mainThread.stats[0];
			// Here the int product wraps, and bits 16 to 30 give a value in 0..32767.
			num = num * 214013 + 2531011;
			CodeRewriter.mainThread.stats[0] = num;
			return num >> 16 & 32767;
		}
	}

	public static short[] getBounds(Unit window) {
		int[] ai = ((int[]) ((int[]) window.slots[1]));
		// A nonzero low byte of state adds the second quadruple (indexes 4..7) to the first.
		if ((byte)window.state != 0) {
			return CodeRewriter.packShorts((short) (ai[0] + ai[4]), (short) (ai[1] + ai[5]), (short) (ai[2] + ai[6]),
					(short) (ai[3] + ai[7]));
		} else {
			return CodeRewriter.packShorts((short) ai[0], (short) ai[1], (short) ai[2], (short) ai[3]);
		}
	}

	public static void setCoordX(short arg, Unit unit) {
		if (unit.count != 185) {
			// Any unit that isn't of type 185 forwards the call to a fixed unit found through the
			// root.
			setCoordX(arg, (Unit) ((Unit) getRoot().slots[10]).slots[10]);
		} else {
			unit.target = (short) arg;
		}
	}

	public static void unlinkNode(Unit unit, Unit window) {
		Unit unit2 = (Unit) unit.slots[0];
		Unit unit3 = BoardLayout.findPrecedingSibling(unit, window);
		// A removed node with no successor makes its predecessor the new tail (slot 2).
		if (unit2 == null) {
			window.slots[2] = unit3;
		}
		// With no predecessor, the node was the head, so slot 3 takes its successor.
		if (unit3 != null) {
			unit3.slots[0] = unit2;
		} else {
			window.slots[3] = unit2;
		}
		unit.slots[0] = null;
		updateFocus(unit);
	}

	public static int getTrailerSize(Unit obj) {
		switch (obj.count) {
		case 151: {
			return 0;
		}
		case 116: {
			// Both trailer lengths are signed bytes, so values of 128 or more add as negative.
			return ((byte[]) ((byte[]) obj.slots[0]))[15] + ((byte[]) ((byte[]) obj.slots[0]))[16];
		}
		default: {
			// Other types recurse through slot 4 until a 151 or 116 is reached; a null link
			// throws.
			return getTrailerSize((Unit) obj.slots[4]);
		}
		}
	}

	/**
	 * Installs the root of the new chain in slot 4, then counts both chains so moveNode receives
	 * the length difference (new minus old).
	 */
	public static void replaceChain(Unit unit, Unit board) {
		Unit unit2 = CodeRewriter.findRoot(unit);
		Unit unit3 = (Unit) board.slots[4];
		board.slots[4] = unit2;
		Unit unit4 = unit2;
		int i = 0;
		// The do-while counts the starting node too, so a lone node gives 1.
		do {
			i++;
			unit4 = CodeRewriter.getChild(unit4);
		} while (unit4 != null);
		int origCount = (i);
		unit4 = unit3;
		i = (0);
		do {
			i++;
			unit4 = CodeRewriter.getChild(unit4);
		} while (unit4 != null);
		CodeRewriter.moveNode(unit3, unit2, (origCount - i));
	}

	public static void resetCounters(Unit unit) {
		if (unit.count != 54) {
			// A stat 0 of -1 is replaced with 2; other values are kept.
			unit.stats[0] = (unit.stats[0] == -1 ? 2 : unit.stats[0]);
			unit.stats[1] = (-1);
		} else {
			unit.stats[1] = (6);
		}
	}

	public static long crc32(byte[] data, int offset, int len) {
		long[] al = new long[256];
		for (int i = 0; i < 256; i++) {
			long l = i;
			for (int j = 0; j < 8; j++) {
				if ((l & 1L) != 0L) {
					l = (l >> 1 ^ 0xedb88320L);
				} else {
					l >>= 1;
				}
			}
			al[i] = l;
		}
		long l1 = 0xffffffffL;
		// Standard reflected CRC-32: the table is rebuilt on every call, and the register starts
		// at 0xffffffff and is inverted on return, so an empty range yields 0.
		for (int k = offset; k < offset + len; k++) {
			// Only the low 8 bits of data XOR register pick the table entry; the long register
			// stays within 32 bits because it only shifts right and XORs with 32-bit table values.
			l1 = al[(int) (data[k] ^ l1) & 0xff] ^ l1 >> 8;
		}
		return l1 ^ 0xffffffffL;
	}

	public static boolean isTerminal(Unit unit) {
		switch (unit.count) {
		case 142: {
			if (unit.stats[0] == 2) {
				return true;
			}
			return false;
		}
		case 184: {
			// Type 184 defers to the unit held in slot 2.
			return isTerminal((Unit) unit.slots[2]);
		}
		}
		if (unit.state != 0) {
			return true;
		} else {
			return false;
		}
	}

	public static void translateAndDraw(short x, short y, short w, short h, Unit unit) {
		BoardLayout.setRect((short) (x + unit.rank), (short) (y + unit.phase), (short) w, (short) h, unit);
	}

	public static short getStepSize(Unit window) {
		if (window.count != 125) {
			return (2);
		}
		return (2);
	}

	public static short getSpacing(Unit window) {
		if (window.count != 125) {
			return (12);
		}
		return (6);
	}

	// Writes a chunk header (length and tag) into the buffer, appends the raw data and decodes the image.
	public static void loadImageData(byte[] buffer, byte[] rawData, Unit target) {
		// The stored chunk length excludes the last 4 bytes of rawData.
		int totalLen = rawData.length - 4;
		// Bytes 33..36 hold the big-endian length, the tag starts at 37, and the data starts at
		// 41; the buffer must be at least 41 + rawData.length bytes long.
		buffer[33] = 0;
		buffer[34] = 0;
		buffer[35] = (byte) (totalLen >>> 8);
		buffer[36] = (byte) (totalLen & 255);
		BoardLayout.writeChars("\u504c\u5445", buffer, 37);
		System.arraycopy(rawData, 0, buffer, 41, rawData.length);
		Image img = Image.createImage(buffer, 0, buffer.length);
		// Width goes into target and height into state.
		target.target = ((short) img.getWidth());
		target.state = ((short) img.getHeight());
		target.slots[1] = img;
	}

	public static short getStoredInt(Unit unit) {
		return (short) ((Integer) CodeRewriter.getValue(4, (Unit) ((Unit) unit.slots[8]).slots[0])).intValue();
	}

	public static void setQuadFlags(boolean target, Unit unit) {
		CodeRewriter.setEnabled(target, ((Unit[]) ((Unit[]) unit.slots[27]))[0]);
		CodeRewriter.setEnabled(target, ((Unit[]) ((Unit[]) unit.slots[27]))[1]);
		CodeRewriter.setEnabled(target, ((Unit[]) ((Unit[]) unit.slots[27]))[2]);
		CodeRewriter.setEnabled(target, ((Unit[]) ((Unit[]) unit.slots[27]))[3]);
	}

	public static boolean isActiveType(Unit unit) {
		if (unit.count != 43) {
			if ((byte)unit.state != 6 && (byte)unit.state != 0) {
				return true;
			}
			return false;
		} else {
			Unit child = (Unit) unit.slots[1];
			if (child != null) {
				return true;
			}
			return false;
		}
	}

	public static boolean isRegistered(Unit unit) {
		if (((Vector) ((Unit) getRoot().slots[6]).slots[0]).indexOf(unit) >= 0) {
			return true;
		}
		return false;
	}

	public static void ensureChild(Unit unit) {
		if ((Unit) unit.slots[0] == null) {
			unit.slots[0] = (new Unit((Block) unit.slots[1], 91));
			initChild(unit);
		}
	}

	public static boolean isSpecialTile(int index1, int index2, Unit unit) {
		if (BoardLayout.lookupTileIndex(index1, index2, unit) != 8
				&& BoardLayout.lookupTileIndex(index1, index2, unit) != 9
				&& BoardLayout.lookupTileIndex(index1, index2, unit) != 10
				&& BoardLayout.lookupTileIndex(index1, index2, unit) != 11) {
			return false;
		} else {
			return true;
		}
	}

	public static void clearCounter(Unit unit) {
		unit.stats[0] = (0);
		BoardLayout.resetState((Unit) ((Unit) getRoot().slots[10]).slots[13]);
		CodeGen.releaseItem(unit);
	}

	public static void refreshIfNeeded(Unit unit) {
		if (unit.count != 19)
			return;
		if (unit.rank != 0 && unit.flags[3] != computeFlag(unit)) {
			BoardLayout.clearCounter(unit);
		}
	}

	public static boolean isReady() {
		if ((CodeRewriter.countMatches(1, 0, (Unit) ((Unit) getRoot().slots[10]).slots[13])) == 1) {
			return true;
		}
		return false;
	}

	public static void resetState(Unit unit) {
		CodeRewriter.releaseTree(unit);
		CodeRewriter.setFlagBit(2, false, (Unit) ((Unit) getRoot().slots[10]).slots[11]);
	}

	public static int readInto(Unit unit, int count, byte[] buf, int offset) {
		CodeRewriter.readFully(buf, offset, count, (Unit) unit.slots[1]);
		return offset + count;
	}

	public static void finalizeChain(Unit obj) {
		if (obj.count == 114) {
			Unit child = (Unit) obj.slots[8];
			if (child != null) {
				Board.releaseNode(child);
				CodeGen.unregisterObject(child);
			}
		} else {
			// Recurses through slot 5 until a type 114 unit is reached.
			finalizeChain((Unit) obj.slots[5]);
		}
	}

	public static void setRect(short x, short y, short state, short target, Unit unit) {
		// Invalidated before and after the change so that both the old and the new areas get
		// redrawn.
		invalidate(unit);
		unit.limit = (x);
		unit.index = (y);
		unit.level = (state);
		unit.target = (target);
		refreshIfNeeded(unit);
		updateFocus(unit);
	}

	public static boolean tryInsertAll(Block block, int index) {
		Block temp = new Block(BoardLayout.makeBlock((short) 177));
		int pos = CodeRewriter.indexOfSubsequence(temp, block);
		if (pos != -1) {
			// Index 7 maps to resource 28; every other index maps to 22 + index.
			tryInsertAt(pos, loadResource((index == 7) ? 28 : (22 + index)), CodeGen.arrayLength(temp.elements),
					block);
		}
		// Returns true while a match was found, so the caller's loop repeats until none remain.
		if (pos != -1) {
			return true;
		} else {
			return false;
		}
	}

	public static byte[] readBytes(int length, Unit unit) {
		byte[] bArray = new byte[length];
		CodeRewriter.readFully(bArray, 0, length, (Unit) unit.slots[1]);
		return bArray;
	}

	public static void flushCache() {
		CodeRewriter.allocateBuffer(500);
	}

	// Grows the zero-terminated code array in steps of 16 and copies up to and including the terminator.
	public static void ensureCapacity(int index, Block block) {
		if (index + 1 > block.elements.length) {
			short[] sArray = block.elements;
			// New length is the next multiple of 16 above index: index 20 gives ((21>>4)+1)<<4 =
			// 32.
			block.elements = new short[((index + 1 >> 4) + 1 << 4)];
			int j = 0;
			short[] sArray2 = block.elements;
			// The copy relies on a zero terminator in the old array; without one it runs past the
			// end and throws.
			while (sArray[j] != 0) {
				sArray2[j] = sArray[j];
				j++;
			}
			// Copies the terminator itself so the grown array stays zero-terminated.
			sArray2[j] = sArray[j];
			return;
		}
		return;
	}

	public static Block readAppProperty(Block codeRange) {
		String key = CodeRewriter.readString(codeRange, 0, CodeGen.arrayLength(codeRange.elements));
		String value = "NULL";
		// A missing owner shows up as a NullPointerException and, like a null property, gives the
		// string "NULL".
		try {
			value = ((clue) CodeRewriter.mainThread.slots[6]).getAppProperty(key);
		} catch (NullPointerException ex) {
		}
		if (value == null) {
			value = "NULL";
		}
		return CodeRewriter.fetchString(value);
	}

	public static void setEnabled(boolean span, Unit unit) {
		unit.state = ((short) (span ? 1 : 0));
		if (unit.state == 0) {
			// Disabling cascades to the four sub-units; enabling leaves them as they are.
			for (int index = 0; index < 4; index++) {
				CodeRewriter.setEnabled(false, ((Unit[]) unit.slots[5])[index]);
			}
		}
	}

	public static boolean matchesPattern(short[] matcher, int offset, int length, Unit unit) {
		short[] pattern = ((Block) unit.slots[0]).elements;
		for (int index = 0; index < length; index++) {
			if (matcher[index + offset] != pattern[index]) {
				return false;
			}
		}
		return true;
	}

	public static Block loadResource(int id) {
		Unit unit = BoardLayout.loadScreen(-2137292637);
		Block block = (Block) CodeRewriter.getValue(id, (Unit) unit.slots[0]);
		CodeRewriter.releaseSecondary(unit);
		return block;
	}

	public static void computeOffsets(Unit layout, boolean x, Unit window) {
		short[] origin = new short[2];
		CodeGen.computeOffset(origin, layout, x, window);
		CodeGen.setPosition(origin[0], origin[1], window);
	}

	public static int getTopIndex(Unit unit) {
		// Stored values are 1-based; subtracting 1 turns them into indexes, so a stored 0 gives
		// -1.
		return ((Unit[]) ((Unit[]) unit.slots[16]))[unit.stats[2]].stats[0] - 1;
	}

	public static int getSideIndex(Unit unit) {
		return (byte) ((Unit[]) unit.slots[15])[unit.stats[5]].rank - 1;
	}

	public static int getBottomIndex(Unit unit) {
		return ((Unit[]) ((Unit[]) unit.slots[16]))[unit.stats[2]].stats[2] - 1;
	}

}
