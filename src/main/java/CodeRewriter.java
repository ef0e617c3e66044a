import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/*
 * Shared state of the running program, the readers of the data archive (big-endian), text helpers,
 * the tree and geometry accessors, the time path, event delivery, screen flow, list selection and
 * the game rules that the screens' command handlers call.
 */
public final class CodeRewriter {
    // One kind-219 context: slots[0] root, [2] key remap unit, [3] store unit, [4] audio manager,
    // [5] shared jukebox, [6] the MIDlet, [7] queue of blocks waiting to load; stats[0] random seed.
    public static Unit context = new Unit(219);
    public static Unit appContext = context;
    public static Unit sharedContext = context;
    public static Unit queueContext = context;
    // The canvas that owns the game thread, and the MIDlet.
    public static GameCanvas canvas;
    public static clue midlet;
    // Two-sided lock: lockCounts[1] belongs to the game thread, [0] to any other; owner is the turn.
    public static int[] lockCounts = new int[2];
    public static int owner;
    // Low-memory mode: collect garbage around resource loads.
    public static boolean lowMemory;
    // Draw context that collects the dirty rectangle, the screen viewport unit (slots[6] =
    // short[4]) and the selection tracker; the start code creates them.
    public static Unit dirtyRect;
    public static Unit screenUnit;
    public static Unit selection;
    public static short[] buffer = new short[4];

    private static final String[] MIME = {"audio/x-wav", "audio/midi", "Undefined", "", "audio/aac",
            "audio/x-tone-seq", "application/x-smaf", "text/x-imelody", "audio/mpeg", "Undefined", "audio/amr"};

    // Releases one level of the lock taken by CodeGen.acquireLock.
    public static void releaseLock() {
        int side = (Thread.currentThread() == canvas.mainThread) ? 1 : 0;
        if (lockCounts[side] > 0) {
            lockCounts[side]--;
        }
    }

    /**
     * Reads len bytes into buf. A kind-91 archive reader moves on to the next part file when the
     * current one ends; a kind-14 block reads through its reader in slots[1]; any other unit reads
     * from its byte[] slots[0] at position stats[1].
     */
    public static void read(byte[] buf, int off, int len, Unit src) {
        if (src.type == 14) {
            read(buf, off, len, (Unit) src.slots[1]);
            return;
        }
        if (src.type != 91) {
            System.arraycopy((byte[]) src.slots[0], src.stats[1], buf, off, len);
            src.stats[1] += len;
            return;
        }
        try {
            while (len > 0) {
                if (src.stats[2] >= src.stats[4]) {
                    BoardLayout.resetStream(src.stats[2] / src.stats[3], src);
                }
                int n = src.stats[4] - src.stats[2];
                if (n > len) {
                    n = len;
                }
                n = ((InputStream) src.slots[2]).read(buf, off, n);
                if (n < 0) {
                    throw new IOException("end of archive");
                }
                off += n;
                len -= n;
                src.stats[2] += n;
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    /**
     * Reads one object. The first byte gives its type (low 7 bits) and, with bit 7 set, asks for
     * the object to be kept in the block's shared table (slots[4], next index stats[2]) so that
     * later records can refer back to it: 0 null, 1 back reference (short index), 2 Unit (short
     * kind, then the kind's fields), 3 Block (short length, chars), 4 byte[], 5 short[], 6 int[]
     * (int length, elements), 7 Integer. tag, nullable and top only say what the caller expects;
     * the stream decides what is built.
     */
    public static Object readObject(byte tag, boolean nullable, boolean top, Unit src) {
        int code = BoardLayout.readByteOf(src) & 0xff;
        Object result;
        switch (code & 0x7f) {
            case 0:
                return null;
            case 1:
                return ((Object[]) src.slots[4])[Board.readShort(src) & 0xffff];
            case 2: {
                short kind = Board.readShort(src);
                if (kind == 230) {
                    // A map is built by its own constructor: int[] cells, int stride, width, height.
                    int[] cells = (int[]) readObject((byte) 6, false, false, src);
                    int stride = CodeGen.readInt(src);
                    int width = CodeGen.readInt(src);
                    result = new Unit(cells, stride, width, CodeGen.readInt(src));
                    break;
                }
                if (kind == 88) {
                    // A world entry is built from its operand.
                    result = new Unit(CodeGen.readInt(src), 88);
                    break;
                }
                Unit u = new Unit(kind);
                share(code, u, src);
                CodeGen.readFields(src, u);
                return u;
            }
            case 3: {
                int n = Board.readShort(src) & 0xffff;
                Block block = new Block();
                block.elements = new short[n + 1];
                for (int i = 0; i < n; i++) {
                    block.elements[i] = Board.readShort(src);
                }
                result = block;
                break;
            }
            case 4: {
                byte[] array = new byte[CodeGen.readInt(src)];
                read(array, 0, array.length, src);
                result = array;
                break;
            }
            case 5: {
                short[] array = new short[CodeGen.readInt(src)];
                for (int i = 0; i < array.length; i++) {
                    array[i] = Board.readShort(src);
                }
                result = array;
                break;
            }
            case 6: {
                int[] array = new int[CodeGen.readInt(src)];
                for (int i = 0; i < array.length; i++) {
                    array[i] = CodeGen.readInt(src);
                }
                result = array;
                break;
            }
            case 7:
                result = new Integer(CodeGen.readInt(src));
                break;
            default:
                throw new RuntimeException("object type " + code);
        }
        share(code, result, src);
        return result;
    }

    private static void share(int code, Object o, Unit src) {
        if ((code & 0x80) != 0) {
            ((Object[]) src.slots[4])[src.stats[2]++] = o;
        }
    }

    /**
     * Default field reader. A glyph set (116) reads its header bytes, its kerning rows and its
     * glyph table; 151 has no fields. Any other kind is a display node: short x, y, width, height,
     * a state byte, and for nodes that can hold children a short count followed by the children,
     * which are appended in order.
     */
    public static void readInto(Unit src, Unit node) {
        if (node.type == 116) {
            node.slots[0] = readObject((byte) 33, false, false, src);
            int rows = CodeGen.readInt(src);
            int[][] pairs = new int[rows][2];
            for (int i = 0; i < rows; i++) {
                pairs[i][0] = CodeGen.readInt(src);
                pairs[i][1] = CodeGen.readInt(src);
            }
            node.slots[1] = pairs;
            node.state = (short) rows;
            node.slots[2] = readObject((byte) 52, false, false, src);
            return;
        }
        if (node.type == 151) {
            return;
        }
        if (node.type == 100) {
            // A scenario: int shown on its report, the map (230), the goal opcodes (int[]), the
            // items of the regions (79) and the targets of the operands (190).
            node.stats[0] = CodeGen.readInt(src);
            node.slots[0] = readObject((byte) 2, false, false, src);
            node.slots[1] = readObject((byte) 6, false, false, src);
            for (int list = 3; list <= 4; list++) {
                int count = Board.readShort(src);
                for (int i = 0; i < count; i++) {
                    ((Vector) node.slots[list]).addElement(readObject((byte) 2, false, false, src));
                }
            }
            return;
        }
        if (node.type == 190) {
            // A target: its key (the region it stands for), its operand, its input and its
            // record (79).
            node.stats[0] = CodeGen.readInt(src);
            node.stats[1] = CodeGen.readInt(src);
            node.slots[0] = readObject((byte) 2, false, false, src);
            node.slots[1] = readObject((byte) 2, false, false, src);
            return;
        }
        if (node.type == 192) {
            node.stats[0] = CodeGen.readInt(src);
            node.stats[1] = CodeGen.readInt(src);
            return;
        }
        if (node.type == 79) {
            // operand, region key, kind, block, mode
            node.stats[0] = CodeGen.readInt(src);
            node.stats[1] = CodeGen.readInt(src);
            node.stats[3] = CodeGen.readInt(src);
            node.stats[7] = CodeGen.readInt(src);
            node.stats[8] = CodeGen.readInt(src);
            return;
        }
        node.index = Board.readShort(src);
        node.limit = Board.readShort(src);
        node.level = Board.readShort(src);
        node.target = Board.readShort(src);
        node.state = BoardLayout.readByteOf(src);
        if (!BoardLayout.isLeaf(node)) {
            int count = Board.readShort(src);
            for (int i = 0; i < count; i++) {
                Unit child = (Unit) readObject((byte) -58, true, false, src);
                if (child != null) {
                    BoardLayout.setParent(node, child);
                }
            }
        }
    }

    // Entry i of a loaded block; -1 is the last entry.
    public static Object getEntry(int i, Unit block) {
        Object[] entries = (Object[]) block.slots[3];
        return entries[i == -1 ? entries.length - 1 : i];
    }

    // Text entry n of the game screen's data block, which a dialog reaches through slots[4].
    public static Block dialogText(int n, Unit dialog) {
        return (Block) getEntry(n, (Unit) ((Unit) dialog.slots[4]).slots[6]);
    }

    /**
     * Drops one reference. A holder (209) whose count reaches 0 frees its block, releases the
     * holders of the blocks it depends on and becomes empty. A block (14) is freed at once; any
     * other unit leaves the registry.
     */
    public static void release(Unit u) {
        if (u == null) {
            return;
        }
        if (u.type == 0) {
            setStateFlag(false, (Unit) u.slots[7]);
        }
        // A game-screen dialog's message goes with it.
        if (isWrapper(u)) {
            resetTail((Unit) u.slots[0]);
        }
        if (u.type == 14) {
            Board.releaseNode(u);
            return;
        }
        if (u.type != 209) {
            CodeGen.unregisterObject(u);
            return;
        }
        if (u.stats[1] <= 0 || --u.stats[1] > 0) {
            return;
        }
        Unit block = (Unit) u.slots[0];
        u.slots[0] = null;
        u.stats[0] = 182;
        if (block == null) {
            return;
        }
        Board.releaseNode(block);
        Unit[] deps = (Unit[]) block.slots[2];
        Unit[] cache = (Unit[]) ((Unit) ((Unit) Board.getRoot().slots[10]).slots[8]).slots[1];
        for (int d = 0; deps != null && d < deps.length; d++) {
            for (int i = 0; i < cache.length; i++) {
                if (cache[i] != null && cache[i].slots[0] == deps[d] && deps[d] != null) {
                    release(cache[i]);
                    break;
                }
            }
        }
    }

    // Stack push: stats[0] is the index of the top entry (-1 when empty).
    public static void pushValue(int value, Unit u) {
        u.stats[0]++;
        ((int[]) u.slots[0])[u.stats[0]] = value;
    }

    // Fills every int array the unit holds with -1 (no entry).
    public static void resetArrays(Unit u) {
        for (int i = 0; i < u.slots.length; i++) {
            if (u.slots[i] instanceof int[]) {
                int[] a = (int[]) u.slots[i];
                for (int k = 0; k < a.length; k++) {
                    a[k] = -1;
                }
            }
        }
    }

    // Empties an image or buffer unit: no data, no size.
    public static void clearBuffer(Unit u) {
        for (int i = 0; i < u.slots.length; i++) {
            u.slots[i] = null;
        }
        u.state = 0;
        u.target = 0;
    }

    // Gives a tween (49, 149) its value array: four base values and four offsets.
    public static void allocTweenValues(Unit u) {
        u.slots[1] = new int[8];
    }

    // Switches to low-memory mode when a buffer of kb kilobytes cannot be had.
    public static void probeMemory(int kb) {
        try {
            byte[] probe = new byte[kb * 1024];
            probe[0] = 0;
            lowMemory = false;
        } catch (OutOfMemoryError e) {
            lowMemory = true;
        }
    }

    // Whether the channel's sound is playing now.
    public static boolean isPlaying(Unit channel) {
        Unit track = (Unit) channel.slots[0];
        return track != null && Board.getPlayerState(track) == Player.STARTED;
    }

    /**
     * Sets up a sound (kind 10) from the resource named by source: the bytes go to slots[0], the
     * content type for format mode to slots[1], value to stats[0]; with load set the Player is
     * created at once.
     */
    public static void loadSound(Block source, byte mode, int value, boolean load, Unit u) {
        u.stats[0] = value;
        u.stats[1] = mode;
        u.slots[1] = (mode >= 0 && mode < MIME.length) ? MIME[mode] : "Undefined";
        try {
            InputStream in = u.getClass().getResourceAsStream(readString(source, 0, CodeGen.arrayLength(source.elements)));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] chunk = new byte[512];
            for (int n; (n = in.read(chunk)) > 0;) {
                out.write(chunk, 0, n);
            }
            in.close();
            u.slots[0] = out.toByteArray();
        } catch (Exception e) {
            u.slots[0] = new byte[0];
        }
        if (load) {
            Board.loadPlayer(u);
        }
    }

    // Brings the sound's Player back to the prefetched state, ready to start again.
    public static void prefetchSound(Unit u) {
        CodeGen.acquireLock();
        try {
            if ((Player) u.slots[2] != null) {
                ((Player) u.slots[2]).prefetch();
            }
        } catch (Exception e) {
        }
        releaseLock();
    }

    // The parent (slots[1]).
    public static Unit getParent(Unit u) {
        return (Unit) u.slots[1];
    }

    // Number of children (first child slots[3], then each next sibling slots[0]).
    public static short countChain(Unit parent) {
        short n = 0;
        for (Unit child = (Unit) parent.slots[3]; child != null; child = (Unit) child.slots[0]) {
            n++;
        }
        return n;
    }

    public static short getY(Unit u) {
        return u.limit;
    }

    public static short getHeight(Unit u) {
        return u.target;
    }

    // The cell width of a grid board (square cells, see Board.getSpacing).
    public static short getCellSize(Unit board) {
        return Board.getSpacing(board);
    }

    // Size of a list's viewport along the list's axis.
    public static short getViewSpan(Unit list) {
        Unit view = (Unit) list.slots[7];
        return list.flags[1] != 0 ? getHeight(view) : Board.getSpanOf(view);
    }

    // Line height of a text node, from the glyph set of its style.
    public static short getLineHeight(Unit text) {
        Unit set = (Unit) ((Unit) text.slots[3]).slots[4];
        if (set.type == 116) {
            int h = ((byte[]) set.slots[0])[1] & 0xff;
            if (h > 0) {
                return (short) h;
            }
        }
        return 1;
    }

    public static short[] packShorts(short a, short b, short c, short d) {
        return new short[] {a, b, c, d};
    }

    /**
     * Index of a released item among the items of its list (the item sits in the list's viewport,
     * whose parent is the list); for anything else its index among its parent's children.
     */
    public static int indexOfItem(Unit item) {
        Unit view = getParent(item);
        Unit list = view == null ? null : getParent(view);
        if (list != null && (list.type == 99 || list.type == 111) && list.slots[7] == view) {
            Unit[] items = (Unit[]) list.slots[4];
            for (int i = 0; i < list.stats[1]; i++) {
                if (items[i] == item) {
                    return i;
                }
            }
        }
        return Board.indexOfChild(item);
    }

    public static boolean isKind(short kind, short base) {
        return kind == base;
    }

    // Whether the world entry has been given a code (its kind-79 state, stats[8], see setCode).
    public static boolean hasCode(Unit entry) {
        Unit state = stateOf(entry);
        return state != null && state.stats[8] != -1;
    }

    // Level of item i (root.slots[10].slots[17].slots[1]).
    public static int levelOf(int i) {
        return ((int[]) ((Unit) ((Unit) Board.getRoot().slots[10]).slots[17]).slots[1])[i];
    }

    // The entry (kind 88) for object id in the world's entry list (kind 197), or null.
    public static Unit findEntry(int id, Unit list) {
        Vector entries = (Vector) list.slots[0];
        for (int i = 0; i < entries.size(); i++) {
            Unit entry = (Unit) entries.elementAt(i);
            if (entry.stats[1] == id) {
                return entry;
            }
        }
        return null;
    }

    // Tier of the next item once n items are done.
    public static int nextTier(int n) {
        return categoryOf(n);
    }

    // Branch index for a key.
    public static int branchIndex(int key) {
        return key;
    }

    // Whether the world has a current player state (kind 54 state starts at -1).
    public static boolean hasCurrentEntry(Unit world) {
        return (byte) world.state != -1;
    }

    // Day of the week, 0 (Sunday) to 6, of a date (kind 206: slots[0] = day, month 1..12, week day).
    public static int getWeekDay(Unit date) {
        return ((int[]) date.slots[0])[2];
    }

    // The text of a depth row from the data of node.
    public static Block rowText(int depth, Unit node) {
        return (Block) getEntry(depth, (Unit) node.slots[6]);
    }

    public static short[] toBlockData(Block b) {
        return b.elements;
    }

    // Puts the title and the three option texts on a three-option panel (kind 51).
    public static void arrange(Block title, Block first, Block second, Block third, Unit panel) {
        Board.setText(title, BoardLayout.nthChild(0, (Unit) panel.slots[2]));
        Board.setText(first, (Unit) panel.slots[3]);
        Board.setText(second, (Unit) panel.slots[4]);
        Board.setText(third, (Unit) panel.slots[5]);
    }

    /**
     * Ends the program. A pending platform request (a URL to open) is handed to the device first;
     * a refused request throws before anything is ended.
     */
    public static void exit(clue midlet) throws ConnectionNotFoundException {
        if (midlet.pending) {
            midlet.platformRequest(midlet.url);
        }
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    // Asks the canvas to repaint.
    public static void refresh(GameCanvas canvas) {
        canvas.repaint();
    }

    public static Block encodeString(String s) {
        Block b = new Block();
        b.elements = new short[s.length() + 1];
        for (int i = 0; i < s.length(); i++) {
            b.elements[i] = (short) s.charAt(i);
        }
        return b;
    }

    public static Block toLowerCase(String s) {
        return encodeString(s.toLowerCase());
    }

    public static String readString(Block b, int off, int len) {
        char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            chars[i] = (char) b.elements[off + i];
        }
        return new String(chars);
    }

    public static Block formatValue(int value) {
        return new Block(value);
    }

    // Position of needle in text, or -1 (also for an empty needle).
    public static int indexOfSubsequence(Block needle, Block text) {
        int n = CodeGen.arrayLength(needle.elements);
        int end = CodeGen.arrayLength(text.elements) - n;
        for (int i = 0; n > 0 && i <= end; i++) {
            int k = 0;
            while (k < n && text.elements[i + k] == needle.elements[k]) {
                k++;
            }
            if (k == n) {
                return i;
            }
        }
        return -1;
    }

    public static void trimTrailingSpaces(Block b) {
        int len = CodeGen.arrayLength(b.elements);
        while (len > 0 && b.elements[len - 1] == ' ') {
            b.elements[--len] = 0;
        }
    }

    // Replaces the first text-179 placeholder with text 67 + index; false when there is none.
    public static boolean fillSlot(Block block, int index) {
        Block needle = new Block(CodeGen.loadText((short) 179));
        int pos = indexOfSubsequence(needle, block);
        if (pos != -1) {
            Board.replaceRange(pos, CodeGen.loadText(67 + index), CodeGen.arrayLength(needle.elements), block);
        }
        return pos != -1;
    }

    // Replaces every needle in block with the entry's value for side n (its kind-79 state's slots[2]).
    public static void replaceWithValue(Block block, Block needle, int n, Unit entry) {
        Block value = new Block(((int[]) stateOf(entry).slots[2])[n]);
        for (int pos; (pos = indexOfSubsequence(needle, block)) != -1;) {
            Board.replaceRange(pos, value, CodeGen.arrayLength(needle.elements), block);
        }
    }

    // Names item n in the block (the item-name placeholders of CodeGen.tryInsert).
    public static void fillItemNames(Block block, int n) {
        while (CodeGen.tryInsert(block, n)) {
        }
    }

    // Global text id of the name of item n (100..111) or of its second form (124..135).
    public static int nameTextId(int n, boolean second) {
        return (second ? 124 : 100) + n;
    }

    /**
     * Draws glyph index glyph of the strip (kind 117: slots[0] image, slots[1] glyph table of three
     * shorts per glyph: code, x in the strip, width) at (x, y) and returns the x after it.
     */
    public static short drawGlyph(Unit strip, Unit ctx, int glyph, short x, short y, boolean first, Unit set) {
        short[] table = (short[]) strip.slots[1];
        Unit image = (Unit) strip.slots[0];
        short w = table[glyph * 3 + 2];
        Board.drawImageRegion(image, x, y, table[glyph * 3 + 1], (short) 0, w, image.state, false, false, ctx);
        return (short) (x + w);
    }

    /**
     * Pixel width of block[from..to) in a style (kind 155), with the same glyph advances as
     * CodeGen.drawGlyphs and, when kerning is asked for and the glyph set has it, its pair
     * adjustments.
     */
    public static int measureWidth(Block block, int from, int to, boolean kerning, Unit style) {
        Unit set = (Unit) style.slots[4];
        short[] table = (short[]) ((Unit) style.slots[0]).slots[1];
        boolean pairs = kerning && set.type == 116 && ((byte[]) set.slots[0])[0] > 3;
        int width = 0;
        short prev = 0;
        for (int i = from; i < to; i++) {
            short code = BoardLayout.normalizeChar(block.elements[i], i == to - 1, set);
            if (code == 0) {
                continue;
            }
            int glyph = BoardLayout.findIndexByCode(code, set);
            if (glyph == 65535) {
                continue;
            }
            if (pairs && prev != 0) {
                int k = CodeGen.findIndex(prev, code, set);
                if (k != -1) {
                    width += ((int[][]) set.slots[1])[k][1];
                }
            }
            width += table[glyph * 3 + 2];
            prev = code;
        }
        return width;
    }

    /**
     * The audio state saved on a pause: the playing state (index, 0 stopped) of channel n of the
     * manager in bits 2n and 2n + 1.
     */
    public static int getAudioState(Unit manager) {
        Unit[] channels = (Unit[]) manager.slots[1];
        int playing = 0;
        for (int i = 0; i < channels.length; i++) {
            playing |= (((Unit) channels[i].slots[0]).index & 3) << 2 * i;
        }
        return playing;
    }

    private static Unit globals() {
        return (Unit) Board.getRoot().slots[10];
    }

    private static Unit navigator() {
        return (Unit) globals().slots[7];
    }

    private static boolean isView(Unit u) {
        switch (u.type) {
            case 19: case 70: case 72: case 97: case 99: case 111: case 165: case 173:
            case 203: case 207: case 215: case 216: case 229: case 231:
                return true;
        }
        return false;
    }

    // Screens built by CodeRewriter.initState keep their view in slots[19].
    private static boolean isStateScreen(Unit u) {
        switch (u.type) {
            case 17: case 28: case 38: case 44: case 58: case 59: case 84: case 143: case 166:
            case 191: case 204:
                return true;
        }
        return false;
    }

    // Screens built by BoardLayout.initNode keep their view in slots[9].
    private static boolean isNodeScreen(Unit u) {
        switch (u.type) {
            case 6: case 16: case 27: case 29: case 35: case 36: case 50: case 66: case 86: case 107: case 108:
            case 120: case 123: case 130: case 131: case 145: case 153: case 159: case 162:
            case 168: case 172: case 176: case 193: case 225:
                return true;
        }
        return false;
    }

    private static boolean isWrapper(Unit u) {
        switch (u.type) {
            case 0: case 8: case 30: case 39: case 46: case 141: case 174: case 205:
                return true;
        }
        return false;
    }

    private static boolean isScreen(Unit u) {
        return isStateScreen(u) || isNodeScreen(u) || isWrapper(u);
    }

    // A screen that the navigator stacks (not a panel's wrapper).
    public static boolean isStacked(Unit u) {
        return isStateScreen(u) || isNodeScreen(u);
    }

    /**
     * Delivers a widget event and returns whether it was handled. Lists and screens handle it
     * themselves; any other node passes it to the owner of its container or to its parent, so a
     * key sent to a focused item climbs to the screen that shows it. An event forwarded for
     * another node (a panel's keys to its text list) goes to the receiver alone.
     */
    public static boolean deliverEvent(Unit source, int code, int arg, Unit receiver) {
        Unit node = receiver;
        while (node != null) {
            // OK (5) from an item presses the list's selected item on press and release, as a hot
            // key presses its own item (Board.handleEvent); a list that has the focus itself, or
            // whose item is a line of text (no command), leaves OK to its screen.
            if (node.type == 99 && arg == 5 && (code == -121 || code == -120) && source != node
                    && node.stats[2] >= 0 && node.stats[2] < node.stats[1]
                    && getCode(((Unit[]) node.slots[4])[node.stats[2]]) != 0) {
                CodeGen.setActiveFlag(code != -121, ((Unit[]) node.slots[4])[node.stats[2]]);
                return true;
            }
            if (node.type == 99 || node.type == 111) {
                if (Board.handleEvent(source, code, arg, node)) {
                    return true;
                }
            } else if (isScreen(node)) {
                return Board.handleInput(source, code, arg, node);
            }
            if (!isView(node) || node.type == 72 || source != receiver) {
                return false;
            }
            Unit owner = (node.type == 207 || node.type == 70) ? (Unit) node.slots[4] : null;
            node = owner != null ? owner : getParent(node);
        }
        return false;
    }

    // Runs a command through the global command set on the navigator. A screen's close command
    // (11, the right soft key that CodeGen.updateSoftKeys gives a shown screen), which the
    // panels take themselves, goes back there as -60 does.
    public static boolean runCommand(int code) {
        // While the world is idle (its goal reached, status 6, which has no game-screen dialog),
        // going back to the game (-13) opens the moves screen, as the summary's first choice (2).
        Unit world = (Unit) ((Unit) Board.getRoot().slots[10]).slots[13];
        if (code == -13 && world != null && !Board.isAlive(world)) {
            code = 2;
        }
        return Board.dispatchInstruction(code == 11 ? -60 : code, navigator());
    }

    // The default command handler of the list screens: their commands are global ones. On a tab
    // page (35, 168, 27) a tab replaces the page (22 to 24), as its left and right keys do.
    public static boolean handleCode(int code, Unit screen) {
        if (code >= 18 && code <= 20 && (screen.type == 35 || screen.type == 168 || screen.type == 27)) {
            code += 4;
        }
        return runCommand(code);
    }

    /**
     * A command for the navigator runs at once; any other unit is a soft-key label, which takes
     * the command it sends when pressed.
     */
    public static void sendCommand(int code, Unit target) {
        if (target.type == 228) {
            Board.dispatchInstruction(code, target);
        } else {
            BoardLayout.setCommand(code, target);
        }
    }

    public static void onEvent(int value, Unit unit) {
        if (unit.type == 102) {
            Board.setState(value, unit);
        } else {
            Board.handleCommand(value, unit);
        }
    }

    // Gives the focus to the unit's view.
    public static void giveFocus(Unit unit) {
        Board.setFocus(unit, Board.getRoot());
    }

    /**
     * Called when the focus moves from one chain to another; delta is the new chain's length
     * less the old one's. Nodes that leave the chain lose the primary flag and nodes that join it
     * gain it; the shared ancestors keep it.
     */
    public static void moveFocus(Unit from, Unit to, int delta) {
        Unit leaving = from;
        Unit joining = to;
        for (; delta < 0 && leaving != null; delta++) {
            Board.setPrimaryFlag(false, leaving);
            leaving = getParent(leaving);
        }
        for (; delta > 0 && joining != null; delta--) {
            Board.setPrimaryFlag(true, joining);
            joining = getParent(joining);
        }
        while (leaving != joining) {
            if (leaving != null) {
                Board.setPrimaryFlag(false, leaving);
                leaving = getParent(leaving);
            }
            if (joining != null) {
                Board.setPrimaryFlag(true, joining);
                joining = getParent(joining);
            }
        }
    }

    /**
     * Puts a new screen on top of the navigator's stack. root.stats[0] keeps the id of the screen
     * that was on top before, which the layouts of some screens look at. A screen whose data is
     * loaded is laid out and shown at once, or, while the screens its command took off the stack
     * wait for their release, by showTop after it: the panels of both hold the same views (an
     * archive entry in use is shared), which a release takes down.
     */
    public static void pushScreen(Unit screen, Unit nav) {
        if (screen.type == 107 || screen.type == 168) {
            CodeGen.initNode(screen);
        }
        Unit stack = (Unit) nav.slots[0];
        Unit top = (Unit) stack.slots[1];
        Board.getRoot().stats[0] = top != null ? Board.getId(top) : 0;
        Board.appendNode(screen, stack);
        CodeGen.attachChild(screen, (Unit) nav.slots[1]);
        if (CodeGen.isResolved(screen) && !BoardLayout.hasPopped()) {
            show(screen, stack);
        }
    }

    /**
     * Shows the top screen of the navigator's stack once it is resolved when nothing showed it
     * yet: the start list and the screen that back() uncovers are pushed without being shown.
     */
    public static void showTop(Unit nav) {
        Unit stack = (Unit) nav.slots[0];
        Unit top = (Unit) stack.slots[1];
        Unit view = top == null ? null : findRoot(top);
        if (view != null && view != top && getParent(view) == null && CodeGen.isResolved(top)) {
            show(top, stack);
        }
    }

    private static void show(Unit screen, Unit stack) {
        if (isStateScreen(screen) && screen.slots[15] != null && getParent((Unit) screen.slots[15]) != screen.slots[19]) {
            attachData(screen);
        }
        Board.setFocus(screen, Board.getRoot());
        CodeGen.updateSoftKeys(screen);
        CodeGen.dispatchLayout(screen);
        Unit view = findRoot(screen);
        if (view != null && view != screen && getParent(view) == null) {
            // The stack's layer shows one screen (CodeGen.attachChild(screen, layer)): the view of
            // the screen it covers leaves it until back() uncovers that screen again.
            Unit covered = BoardLayout.nthChild(0, (Unit) stack.slots[4]);
            if (covered != null) {
                // A covered menu keeps its selection for its next layout, as its release does.
                Unit owner = (Unit) covered.slots[4];
                if (owner != null && isStateScreen(owner) && owner.slots[15] != null) {
                    owner.stats[5] = ((Unit) owner.slots[15]).stats[2];
                }
                BoardLayout.setParent(null, covered);
            }
            BoardLayout.setParent((Unit) stack.slots[4], view);
        }
        // The choices of a dialog or of the chooser take the focus, as a menu's list does.
        if (isStateScreen(screen) && screen.slots[15] instanceof Unit) {
            BoardLayout.restoreSelection((Unit) screen.slots[15], 0, ((Unit) screen.slots[15]).stats[2]);
        }
    }

    /**
     * A property copy between a tween and the node it drives. The tween keeps base values in
     * slots[1][0..3] and offsets in [4..7]; with a relative tween (state) the offsets are added.
     * Direction 0 is the position, 1 the size, 2 the scroll and 3 the shown flag. Writing
     * (apply) sets the node; reading stores the node's values as the offsets.
     */
    public static void copyProperty(int dir, boolean apply, Unit tween, Unit node) {
        int[] values = (int[]) tween.slots[1];
        if (apply) {
            boolean rel = (byte) tween.state != 0;
            short a = (short) (values[0] + (rel ? values[4] : 0));
            short b = (short) (values[1] + (rel ? values[5] : 0));
            switch (dir) {
                case 0: Board.setPosition(a, b, node); break;
                case 1: CodeGen.setSize(a, b, node); break;
                case 2: CodeGen.moveBy((short) (a - node.phase), (short) (b - node.flags[0]), node); break;
                case 3: setStateFlag(a != 0, node); break;
            }
            return;
        }
        switch (dir) {
            case 0: values[4] = node.index; values[5] = node.limit; break;
            case 1: values[4] = node.level; values[5] = node.target; break;
            case 2: values[4] = node.phase; values[5] = node.flags[0]; break;
            case 3: values[4] = node.state; break;
        }
    }

    /**
     * One frame of the root's time: its registry (root.slots[6]), a timeline of rate 1.0 whose
     * items are the units that take part, runs for elapsed milliseconds, and the gaps that
     * CodeGen.unregisterObject left in it (its state 1) are closed.
     */
    public static void advanceTime(int elapsed, Unit root) {
        // The time of the round in play runs while its game screen is on top.
        Unit main = Board.getRoot();
        Unit stack = main == null || main.slots.length <= 10 || main.slots[10] == null ? null : (Unit) navigator().slots[0];
        if (stack != null && stack.slots[1] instanceof Unit && ((Unit) stack.slots[1]).type == 6) {
            roundMillis += elapsed;
        }
        Unit registry = (Unit) root.slots[6];
        runTimeline(elapsed, registry);
        if (registry.state != 0) {
            Vector items = (Vector) registry.slots[0];
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.elementAt(i) == null) {
                    items.removeElementAt(i);
                }
            }
            registry.state = 0;
        }
    }

    /**
     * Moves a timeline (kind 20) on by elapsed times its rate (stats[1], 65536 = 1.0) and sets its
     * tweens (kind 49) to the new time (stats[2]); the running timelines among its items (state
     * 0) run inside it at its rate. When its tweens end (their last key), a looping timeline
     * (target) starts again from 0 and any other stops at the end and leaves the registry. A
     * timeline without tweens runs on.
     */
    public static void runTimeline(int elapsed, Unit timeline) {
        int step = (int) ((long) elapsed * timeline.stats[1] >> 16);
        int time = timeline.stats[2] + step;
        int end = -1;
        Vector items = (Vector) timeline.slots[0];
        for (int i = 0; i < items.size(); i++) {
            Unit item = (Unit) items.elementAt(i);
            if (item != null && item.type == 20 && item.state == 0) {
                runTimeline(step, item);
            } else if (item != null && item.type == 49) {
                short[] keys = (short[]) item.slots[2];
                if (keys[keys.length - 5] > end) {
                    end = keys[keys.length - 5];
                }
            }
        }
        if (end >= 0 && time >= end) {
            time = timeline.target != 0 && end > 0 ? time % end : end;
        }
        timeline.stats[2] = time;
        for (int i = 0; i < items.size(); i++) {
            Unit item = (Unit) items.elementAt(i);
            if (item != null && item.type == 49) {
                applyTween(time, item);
            }
        }
        if (end >= 0 && time >= end && timeline.target == 0) {
            CodeGen.unregisterObject(timeline);
        }
    }

    /**
     * Sets a tween (kind 49: the node it drives in slots[0], the property in stats[0], keys of
     * five shorts, a time and four values, in slots[2]) to its values at time, on the line
     * between the keys around it, and writes them to the node (Board.dispatchAction). A relative
     * tween (state not 0) first reads the node's values as its offsets, once (index 1).
     */
    private static void applyTween(int time, Unit tween) {
        Unit node = (Unit) tween.slots[0];
        short[] keys = (short[]) tween.slots[2];
        if ((byte) tween.state != 0 && tween.index == 0) {
            Board.dispatchAction(tween.stats[0], false, tween, node);
            tween.index = 1;
        }
        int k = 0;
        while (k + 5 < keys.length && keys[k + 5] <= time) {
            k += 5;
        }
        int[] values = (int[]) tween.slots[1];
        for (int i = 0; i < 4; i++) {
            values[i] = keys[k + 1 + i];
            if (k + 5 < keys.length && time > keys[k]) {
                values[i] += (keys[k + 6 + i] - keys[k + 1 + i]) * (time - keys[k]) / (keys[k + 5] - keys[k]);
            }
        }
        Board.dispatchAction(tween.stats[0], true, tween, node);
    }

    /**
     * Starts a timeline from its beginning unless it is running: its time goes back to 0 and it
     * joins the registry, which runs it.
     */
    public static void play(Unit timeline) {
        if (timeline.state != 0 || !Board.isRegistered(timeline)) {
            timeline.stats[2] = 0;
            timeline.state = 0;
            CodeGen.registerObject(timeline);
        }
    }

    /**
     * The step of the top screen in each frame (CodeGen.updateOpcode). A screen with a transition
     * (a picture's timeline, slots[18], or a page's, slots[12]) takes the soft keys that its
     * state asks for (CodeGen.updateSoftKeys, Board.isComplete), except the pages whose layout
     * gives them their own (36, 50), and a timed screen (stats[5] above 0) ends once its timeline
     * (slots[10]) has reached stats[5].
     */
    public static void stepScreen(Unit screen) {
        CodeGen.updateOpcode(screen);
        if (screen.flags.length > 2 && screen.flags[2] != 0 && screen.slots.length > 18 && screen.slots[18] != null
                || screen.type != 36 && screen.type != 50 && screen.flags.length > 1 && screen.flags[1] != 0
                && screen.slots.length > 12 && screen.slots[12] instanceof Unit && ((Unit) screen.slots[12]).type == 20) {
            CodeGen.updateSoftKeys(screen);
        }
        if ((screen.type == 123 || screen.type == 153) && screen.stats[5] > 0 && screen.slots[10] != null
                && ((Unit) screen.slots[10]).stats[2] >= screen.stats[5]) {
            CodeGen.detachAll(screen);
        }
    }

    /**
     * Builds the dialog and menu screens: id and key in stats[0] and stats[1], flags[2] asks for
     * a random picture, slots[5]/slots[6] hold the screen's data, slots[19] is the view (a
     * container owned by the screen, so events reach it; the dialogs attach their panel to it as
     * slots[9]) and slots[8]/slots[7] are the left and right soft-key labels.
     */
    public static void initState(int id, int key, boolean picture, Unit unit) {
        unit.stats[0] = id;
        unit.stats[1] = key;
        unit.flags[2] = (short) (picture ? 1 : 0);
        Unit holder = BoardLayout.loadScreen(key);
        unit.slots[5] = holder;
        unit.slots[6] = holder.slots[0];
        Unit root = Board.getRoot();
        Unit view = new Unit(207);
        view.slots[4] = unit;
        CodeGen.setSize(root.level, root.target, view);
        unit.slots[19] = view;
        unit.slots[9] = view;
        BoardLayout.addSoftKeys(view, unit);
        CodeGen.initNode(unit);
        attachData(unit);
        Unit list = (Unit) unit.slots[15];
        // Items that Board.isVisibleFor hides (the main menu's "continue" with no saved game)
        // leave the list, once for the screens that share it; the chooser's list is its twelve
        // entries.
        for (int i = list == null ? -1 : list.stats[1] - 1; i >= 0 && list.stats[1] == list.stats[0] && unit.type != 204; i--) {
            if (!Board.isVisibleFor(i, unit)) {
                Board.shiftEntriesDown(list, i);
            }
        }
        // A screen with a picture keeps the picture's timeline (the last entry of the picture's
        // package) in slots[18]; its layout starts it (CodeGen.beginDialogLayout).
        if (unit.flags[2] != 0) {
            unit.slots[18] = getEntry(-1, (Unit) ((Unit) unit.slots[14]).slots[0]);
        }
    }

    /**
     * The last data entry is drawn behind the rest of the view and entry 1, a list, is the
     * screen's list (slots[15]). A screen shown again takes them back from another screen of the
     * same data (the main menu that the chooser keeps under it).
     */
    private static void attachData(Unit unit) {
        Unit view = (Unit) unit.slots[19];
        Object[] entries = (Object[]) ((Unit) unit.slots[6]).slots[3];
        if (entries.length > 0 && entries[entries.length - 1] instanceof Unit) {
            BoardLayout.setParent(view, (Unit) entries[entries.length - 1]);
            insertAt(0, (Unit) entries[entries.length - 1]);
        }
        if (entries.length > 1 && entries[1] instanceof Unit && (((Unit) entries[1]).type == 99 || ((Unit) entries[1]).type == 111)) {
            unit.slots[15] = entries[1];
            BoardLayout.setParent(view, (Unit) entries[1]);
        }
    }

    // First layout step of the panel screens: brings the view to the front and puts the soft
    // keys on it.
    public static void beginLayout(Unit screen) {
        Unit view = findRoot(screen);
        bringToFront(screen);
        // The round end pages on with its left soft key (96), which the last page ends; the
        // report after the moves (130) and the overview (107) go on with it (4).
        if (screen.type == 131 || screen.type == 130 || screen.type == 107) {
            CodeGen.setLabels(7, screen.type == 131 ? 96 : 4, 1, -1, screen);
        }
        // The game screen shows its map from the start, at the region of the current target.
        if (screen.type == 6) {
            Board.drawBoard(CodeGen.getKey(resolveTarget((Unit) globals().slots[13])), (Unit) screen.slots[17]);
        }
        for (int i = 7; i <= 8; i++) {
            Unit label = (Unit) screen.slots[i];
            if (view != null && view != screen && label != null && getParent(label) != view) {
                BoardLayout.setParent(view, label);
            }
        }
    }

    // Moves node, a child of parent, to just before the child before.
    public static void moveBefore(Unit node, Unit before, Unit parent) {
        if (before == null || before == node) {
            return;
        }
        Board.unlinkNode(node, parent);
        Unit previous = BoardLayout.findPrecedingSibling(before, parent);
        node.slots[0] = before;
        if (previous == null) {
            parent.slots[3] = node;
        } else {
            previous.slots[0] = node;
        }
        Board.invalidate(node);
    }

    // A panel screen takes a key through its tab bar or its instruction panel.
    public static boolean matchesEither(int key, Unit screen) {
        return CodeGen.onKeyPressed(key, (Unit) screen.slots[11]) || CodeGen.onKeyPressed(key, (Unit) screen.slots[10]);
    }

    // Moves a child to position index among its siblings.
    public static void insertAt(int index, Unit child) {
        Unit parent = getParent(child);
        moveBefore(child, BoardLayout.nthChild(index, parent), parent);
    }

    // After a list screen is laid out its list takes the focus.
    public static void focusList(Unit screen) {
        Board.setFocus((Unit) screen.slots[14], Board.getRoot());
    }

    // A panel screen is ready once its data and its three panels are loaded.
    public static boolean isReady(Unit screen) {
        return screen.slots[5] != null && CodeGen.isResolved((Unit) screen.slots[5])
                && CodeGen.isResolved((Unit) screen.slots[10]) && CodeGen.isResolved((Unit) screen.slots[11])
                && CodeGen.isResolved((Unit) screen.slots[12]);
    }

    // Takes down the panels, the view and the data of a panel screen.
    public static void releaseSlots(Unit screen) {
        for (int i = 10; i <= 12; i++) {
            if (screen.slots[i] instanceof Unit) {
                Board.releaseNode((Unit) screen.slots[i]);
                screen.slots[i] = null;
            }
        }
        if (screen.slots[13] instanceof Unit && ((Unit) screen.slots[13]).type == 13) {
            screen.slots[13] = null;
        }
        Unit view = findRoot(screen);
        if (view != null && view != screen) {
            BoardLayout.setParent(null, view);
        }
        if (screen.slots[5] != null) {
            release((Unit) screen.slots[5]);
            screen.slots[5] = null;
            screen.slots[6] = null;
        }
    }

    /**
     * Screen-mode control (kind 112): stats[0] is the mode that CodeGen.createNode(4) reads
     * (1/6 chooser or menu, 2 loading, 3 turn report 130, 4 game or moves, 5 107, 7 round end).
     * resetTo(k) sets the mode that follows step k: 0 a new game, 1 going back to the round in
     * play, 2 a pick in the chooser (CodeGen.initEntry loads the country with its next variant,
     * CodeGen.nextIndex), 3 leaving the chooser (the pick is forgotten), 7 the end of the round,
     * 8 the end of the phase panels, 9 leaving the game screen (the mode stays), 10 the report
     * after the moves, 11 back to play. setRange sets a mode and the level index of the tracker
     * in slots[1] (-1: nextIndex picks the next).
     */
    public static void resetTo(int mode, Unit control) {
        switch (mode) {
            case 2:
                // A new round replaces the round in play, which is kept no more.
                Board.flushState();
                CodeGen.nextIndex(control);
                CodeGen.initEntry(mode, control);
                return;
            case 1:
            case 3:
                // Going back to the round in play loads its country again (its kept variant).
                CodeGen.initEntry(mode, control);
                return;
            case 0:
                control.stats[0] = 1;
                return;
            case 7:
                control.stats[0] = 6;
                return;
            case 8:
                control.stats[0] = 7;
                return;
            case 10:
                control.stats[0] = 3;
                return;
            case 9:
                // Leaving the game screen keeps the mode that sent it away (the round end's 7).
                return;
            default:
                control.stats[0] = 4;
        }
    }

    public static void setRange(int mode, int item, Unit control) {
        control.stats[0] = mode;
        ((Unit) control.slots[1]).stats[1] = item;
    }

    // Commands -127..-85 carry the language code 0..42.
    public static int languageOf(int code) {
        return code + 127;
    }

    // Shows message text n in the screen's instruction panel.
    public static void showMessage(int message, Unit screen) {
        CodeGen.setBlockState(CodeGen.loadText(message), 6, (Unit) screen.slots[10]);
    }

    public static void vibrate(int duration) {
        if (midlet != null) {
            Display.getDisplay(midlet).vibrate(duration);
        }
    }

    // Icons of the options screen: the sound icon follows the shared player's mute state.
    public static void initIcons(Unit screen) {
        Unit icon = (Unit) getEntry(6, (Unit) screen.slots[6]);
        BoardLayout.setIcon((short) (BoardLayout.isMuted(CodeGen.getJukebox()) ? -56 : -55), icon);
    }

    public static boolean canProceed(Unit unit) {
        switch (unit.type) {
            case 184:
                return canProceed((Unit) unit.slots[2]);
            case 142:
            case 167: {
                boolean[] open = (boolean[]) unit.slots[3];
                for (int i = 0; i < open.length; i++) {
                    if (open[i]) {
                        return true;
                    }
                }
                return false;
            }
        }
        return unit.slots.length > 11 && unit.slots[11] instanceof Unit && canProceed((Unit) unit.slots[11]);
    }

    /**
     * Per-frame step of a dialog: its box (slots[2]) moves its shown step (rank) one towards the
     * wanted step (state). A step sequence (142) moves to its next step.
     */
    public static void processSequence(Unit unit) {
        if (unit.type == 184) {
            processSequence((Unit) unit.slots[2]);
        } else if (unit.type == 142) {
            if (unit.stats[0] < 2) {
                unit.stats[0]++;
            }
            // The pad shows once it is open.
            setStateFlag(Board.isTerminal(unit), unit);
        } else {
            Unit box = (Unit) unit.slots[2];
            if (box.rank != box.state) {
                box.rank += box.rank < box.state ? 1 : -1;
                updateView(box);
            }
            // A dialog whose box has reached its step is at rest (stats[1] 3, as a kind-174
            // dialog once its blocks are read): the game screen hands it the steps of the keys.
            if (box.rank == box.state) {
                unit.stats[1] = 3;
            }
        }
    }

    // Sets the soft keys of a screen anew; the game screen's are those of its dialog in play.
    public static void resetSoftKeys(Unit screen) {
        Unit dialog = screen.type == 6 ? (Unit) screen.slots[20] : screen;
        if (dialog != null) {
            CodeGen.updateSoftKeys(dialog);
        }
    }

    // A dialog at rest keeps its box's shown step on the wanted one; the summary dialog (kind 0)
    // also shows its choices (its panel 51, slots[7]) and takes the arrows through them.
    public static void settleDialog(Unit unit) {
        Unit box = (Unit) unit.slots[2];
        box.rank = box.state;
        if (unit.type == 0 && ((Unit) unit.slots[7]).state == 0) {
            setStateFlag(true, (Unit) unit.slots[7]);
            refreshSelection((Unit) unit.slots[7]);
        }
    }

    // Per-frame step of the game screens: their step dialog (slots[20]) advances.
    public static void stepGameScreen(Unit screen) {
        if (screen.slots.length > 20 && screen.slots[20] instanceof Unit) {
            processSequence((Unit) screen.slots[20]);
        }
    }

    // The display node that stands for a unit: the node itself, or the view of a controller.
    public static Unit findRoot(Unit u) {
        if (u == null || isView(u)) {
            return u;
        }
        if (isStateScreen(u)) {
            return (Unit) u.slots[19];
        }
        if (isNodeScreen(u)) {
            return (Unit) u.slots[9];
        }
        if (isWrapper(u)) {
            return findRoot((Unit) u.slots[2]);
        }
        switch (u.type) {
            case 15: case 33: case 47: case 51: case 76: case 80: case 109: case 114: case 124: case 135:
            case 142: case 147: case 167: case 184: case 208:
                return (Unit) u.slots[2];
            case 102:
                return (Unit) u.slots[10];
            case 60: case 81: case 125: case 201:
                // A board is shown by its cell layer.
                return (Unit) u.slots[12];
            case 20:
                // A timeline is shown by the nodes that its tweens drive.
                return null;
        }
        return u;
    }

    // A dialog shows its panel while its step is in play.
    public static void setActive(boolean active, Unit panel) {
        setStateFlag(active, panel);
    }

    /**
     * Shows or hides a node; state is the shown flag. A controller is marked active or inactive
     * and its view follows.
     */
    public static void setStateFlag(boolean shown, Unit u) {
        if (u == null) {
            return;
        }
        short value = (short) (shown ? 1 : 0);
        Unit view = findRoot(u);
        // A board's flag is its own; its cell layer stays shown where it is attached.
        if (u.type == 60 || u.type == 81 || u.type == 125 || u.type == 201) {
            u.state = value;
            return;
        }
        if (view != u) {
            u.state = value;
        }
        if (view != null && view.state != value) {
            Board.invalidate(view);
            view.state = value;
            Board.invalidate(view);
        }
    }

    // One of the check marks of a screen.
    public static void setStateFlag(Unit mark, boolean shown, Unit screen) {
        setStateFlag(shown, mark);
    }

    // Hides a message panel that Board.updateUnit showed; its screen keeps the keys again.
    public static void resetState(Unit panel) {
        setStateFlag(false, panel);
    }

    // Brings the node (or a controller's view) to the front of its parent's children.
    public static void bringToFront(Unit u) {
        Unit view = findRoot(u);
        if (view == null) {
            return;
        }
        Unit parent = getParent(view);
        if (parent != null && parent.slots[2] != view) {
            Board.unlinkNode(view, parent);
            CodeGen.insertAfter(view, parent);
        } else {
            Board.invalidate(view);
        }
    }

    // Closes a message panel (kind 124); scrolls any other view (a list's viewport) back to its
    // start.
    public static void resetTail(Unit u) {
        if (u != null && u.type == 124) {
            resetState(u);
            return;
        }
        scrollBack(u);
    }

    public static void scrollBack(Unit u) {
        Unit view = findRoot(u);
        if (view != null && (view.type == 99 || view.type == 111)) {
            view = (Unit) view.slots[7];
        }
        if (view != null && view.flags != null) {
            CodeGen.moveBy((short) -view.phase, (short) -view.flags[0], view);
        }
    }

    public static void updateView(Unit u) {
        Unit view = findRoot(u);
        if (view != null) {
            Board.invalidate(view);
        }
    }

    // A dialog box or a lane is refreshed in its current state.
    public static void updateState(Unit u) {
        if (u.type == 102) {
            Board.setState(u.stats[4], u);
        } else {
            updateView(u);
        }
    }

    public static int countChildren(Unit u) {
        Unit view = findRoot(u);
        return view == null ? 0 : countChain(view);
    }

    // Puts the tab bar under the container with the given branch selected.
    public static void showTabBar(Unit container, int branch, Unit bar) {
        BoardLayout.setParent(container, bar);
        bar.stats[0] = branch;
        setStateFlag(true, bar);
    }

    // Places the two side parts of a row at the x offsets that updateLayout put in flags[4]/[5].
    public static void placeSides(Unit row) {
        Unit left = (Unit) row.slots[14];
        Unit right = (Unit) row.slots[15];
        Board.setPosition(row.flags[4], getY(left), left);
        Board.setPosition(row.flags[5], getY(right), right);
    }

    public static void setPanelsShown(boolean shown, Unit unit) {
        setStateFlag(shown, (Unit) unit.slots[12]);
        setStateFlag(shown, (Unit) unit.slots[13]);
    }

    // Grows or shrinks a node by the change of one of its parts' heights.
    public static void adjustHeight(int height, short oldHeight, Unit node) {
        CodeGen.setSize(node.level, (short) (node.target + height - oldHeight), node);
    }

    public static void scrollTo(int x, int y, Unit unit) {
        CodeGen.moveBy((short) (x - unit.phase), (short) (y - unit.flags[0]), unit);
    }

    // A mirrored or plain drawing pass of an image node.
    public static void setMirrored(Unit unit, boolean mirrored) {
        unit.kind = (short) (mirrored ? 1 : 0);
        Board.invalidate(unit);
    }

    public static void setPressed(boolean pressed, boolean notify, Unit unit) {
        unit.flags[2] = (short) (pressed ? 1 : 0);
        if (notify) {
            CodeRewriter.deliverEvent(unit, -125, pressed ? 1 : 0, unit);
        }
        Board.invalidate(unit);
    }

    // Position of a along one axis, relative to the node b (or absolute when b is not above it).
    public static int computeOffset(Unit node, short id, boolean horizontal, boolean withScroll, boolean inclusive, Unit ancestor) {
        int offset = 0;
        for (Unit n = node; n != null && n != ancestor; n = getParent(n)) {
            offset += horizontal ? n.index : n.limit;
            if (withScroll && n != node && n.flags != null) {
                offset -= horizontal ? n.phase : n.flags[0];
            }
        }
        return offset;
    }

    // Item k of a record set (kind 5) or of a list.
    public static Unit getItem(int k, Unit u) {
        if (u.slots[0] instanceof Unit[]) {
            return ((Unit[]) u.slots[0])[k];
        }
        return ((Unit[]) u.slots[4])[k];
    }

    // The selected item of a list, or of the list of an instruction panel.
    public static Unit getSelectedItem(Unit u) {
        Unit list = u.type == 124 ? (Unit) u.slots[6] : u;
        return list.stats[2] < 0 ? null : getItem(list.stats[2], list);
    }

    // The first visible entry of a list (findLastVisible finds the last one).
    public static Unit findFirstVisible(Unit list) {
        Unit[] entries = (Unit[]) list.slots[4];
        for (int i = 0; i < list.stats[1]; i++) {
            if (Board.isTerminal(entries[i]) && BoardLayout.isHost(getParent(entries[i]), (Unit) list.slots[7])) {
                return entries[i];
            }
        }
        return entries[0];
    }

    // Moves the selection by dir, skipping disabled items; wrap goes round the ends. The focus
    // follows the selection where the list holds it: a panel's text list, stepped for its panel,
    // leaves it on the screen's own list. A scroll pane (kind 111, a page's text) has no
    // selection: it scrolls instead.
    public static void moveSelection(int dir, boolean wrap, Unit list) {
        if (list.type == 111) {
            scrollBy(dir, list);
            return;
        }
        int count = list.stats[1];
        Unit[] items = (Unit[]) list.slots[4];
        int i = list.stats[2];
        for (int n = 0; n < count; n++) {
            i += dir;
            if (i < 0 || i >= count) {
                if (!wrap) {
                    return;
                }
                i = (i + count) % count;
            }
            if (items[i].flags == null || items[i].flags.length < 2 || items[i].flags[1] != 0) {
                CodeGen.selectEntry(i, BoardLayout.isAncestor(list, (Unit) Board.getRoot().slots[4]), list);
                return;
            }
        }
    }

    /**
     * Scrolls the viewport (slots[7]) of a scroll pane by dir rows, a row being as high as its
     * first item, or half the view when that item is taller, within its content: every node the
     * viewport holds, items and the parts a layout puts beside them (the awards' rows).
     */
    private static void scrollBy(int dir, Unit pane) {
        Unit viewport = (Unit) pane.slots[7];
        Unit[] items = (Unit[]) pane.slots[4];
        int end = 0;
        for (Unit child = (Unit) viewport.slots[3]; child != null; child = (Unit) child.slots[0]) {
            end = Math.max(end, child.limit + child.target);
        }
        int row = pane.stats[1] > 0 && items[0].target <= viewport.target ? items[0].target : viewport.target / 2;
        int next = Math.max(0, Math.min(viewport.flags[0] + dir * row, end - viewport.target));
        if (next != viewport.flags[0]) {
            Board.invalidate(viewport);
            viewport.flags[0] = (short) next;
            Board.invalidate(viewport);
        }
    }

    // Moves the current region of a board in direction dir (0 to 3), measured on its map.
    public static void moveRegion(int dir, Unit board) {
        Board.findBestTarget(dir, true, board);
    }

    public static boolean isSelected(int index, Unit list) {
        return list.stats[2] == index;
    }

    // The choices panel (kind 51) marks its chosen one: choice l is children 2l+1 (its mark)
    // and 2l+2 (its text) of the view.
    public static void refreshSelection(Unit panel) {
        Unit view = (Unit) panel.slots[2];
        for (int i = 0; view != null && i < 3; i++) {
            setStateFlag(i == panel.stats[0], BoardLayout.nthChild(2 * i + 1, view));
        }
    }

    // flags[3] of a list: only enabled items answer a hotkey search.
    public static boolean hasFlag(Unit list) {
        return list.flags[3] != 0;
    }

    public static void setFlag(boolean on, Unit list) {
        if (list.flags.length > 3) {
            list.flags[3] = (short) (on ? 1 : 0);
        }
    }

    // A list's arrow is shown while the list is highlighted; pressed picks its second frame.
    public static void showArrow(boolean shown, boolean pressed, Unit arrow) {
        if (arrow == null) {
            return;
        }
        setStateFlag(shown, arrow);
        if (arrow.type == 97) {
            ((int[]) arrow.slots[4])[0] = pressed ? 1 : 0;
        }
    }

    // Item i of a three-button panel (kind 51) sends command code; 0 leaves it without one.
    public static void setCommand(int i, int code, Unit panel) {
        ((int[]) panel.slots[6])[i] = code;
    }

    public static void collapse(Unit unit) {
        Unit[] rows = (Unit[]) unit.slots[16];
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] != null) {
                Board.setCollapsed(true, rows[i]);
            }
        }
    }

    public static void expandRow(int row, Unit unit) {
        Board.setCollapsed(false, ((Unit[]) unit.slots[16])[row]);
    }

    // Takes the sprites and selection boxes of a grid board off the screen.
    public static void clearSlots(Unit board) {
        Unit[] sprites = (Unit[]) board.slots[9];
        for (int i = 0; sprites != null && i < board.stats[3]; i++) {
            BoardLayout.setParent(null, sprites[i]);
            sprites[i] = null;
        }
        board.stats[3] = 0;
        Unit[] boxes = (Unit[]) board.slots[6];
        for (int i = 0; boxes != null && i < boxes.length; i++) {
            clearBox(i, board);
        }
    }

    public static void clearBox(int item, Unit board) {
        Unit[] boxes = (Unit[]) board.slots[6];
        if (boxes != null && item < boxes.length && boxes[item] != null) {
            BoardLayout.setParent(null, boxes[item]);
            boxes[item] = null;
        }
    }

    // The command carried by an item or soft-key label, or the code chosen for a world entry.
    public static short getCode(Unit u) {
        if (u.flags != null && u.flags.length > 5) {
            return u.flags[5];
        }
        Unit state = stateOf(u);
        return (short) (state == null ? -1 : state.stats[8]);
    }

    public static void setCode(int code, Unit entry) {
        Board.setOperand(code, stateOf(entry));
    }

    // A selection field value read from the screen's data.
    public static short getParam(int n, Unit screen) {
        return ((Integer) getEntry(n, (Unit) screen.slots[6])).shortValue();
    }

    // Runs the command of the screen's selected item.
    public static void runSelected(Unit screen) {
        Unit item = getSelectedItem(screen);
        if (item != null) {
            Board.handleCommand(getCode(item), screen);
        }
    }

    public static void reload(Unit screen) {
        CodeGen.dispatchLayout(screen);
    }

    /**
     * Loads a target from its save record, a kind-83 byte buffer read from stats[1] = 0 on. The
     * fields, ints as four bytes (high first), language codes as two and the rest as one:
     * record 0 (kind 82): the round counter, the option state, the tier of each of the twelve
     * countries and their ratings; record 1 (kind 57): stats[0] and the eight times; record 2
     * (the settings, kind 119): music on, sound muted, the language in use and the one chosen;
     * record 3 (kind 77): the thirteen awards and the four lists of country flags; record 4 (the
     * world, kind 54): the country in play, the world's four counters and its saved selection,
     * then, once the world is built from its scenario (the loading screen binds it again), the
     * round itself: its current entry, flags and summary bits, the regions taken, its flags, the
     * goal's step, the entries' codes, the places of the scenario's targets, its items and the
     * round's date. store writes the same fields in the same order.
     */
    public static void bind(Unit record, Unit target) {
        transfer(false, record, target);
    }

    public static void store(Unit target, Unit record) {
        byte[] data = (byte[]) record.slots[0];
        // A world not built since it was loaded writes its first fields alone: the rest of its
        // record still is the round in play.
        if (target.type != 54 || target.slots[10] != null) {
            for (int k = 0; k < data.length; k++) {
                data[k] = 0;
            }
        }
        transfer(true, record, target);
    }

    private static void transfer(boolean write, Unit record, Unit target) {
        Unit model = (Unit) Board.getRoot().slots[10];
        record.stats[1] = 0;
        switch (target.type) {
            case 82:
                target.stats[0] = field(write, target.stats[0], 4, record);
                target.state = (short) field(write, target.state, 1, record);
                fields(write, (int[]) target.slots[1], record);
                fields(write, (int[]) target.slots[4], record);
                break;
            case 57:
                target.stats[0] = field(write, target.stats[0], 4, record);
                for (int k = 0; k < 8; k++) {
                    ((int[]) target.slots[4])[k] = field(write, ((int[]) target.slots[4])[k], 4, record);
                }
                showTimes(target);
                break;
            case 119: {
                Unit language = (Unit) model.slots[10];
                target.state = (short) field(write, target.state, 1, record);
                int muted = field(write, CodeGen.getJukebox().state, 1, record);
                language.state = (short) field(write, language.state, 2, record);
                language.target = (short) field(write, language.target, 2, record);
                if (!write) {
                    BoardLayout.setEnabledState(muted == 0, CodeGen.getJukebox());
                }
                break;
            }
            case 77:
                for (int i = 0; i < 5; i++) {
                    flags(write, (boolean[]) target.slots[i], record);
                }
                break;
            case 54: {
                Unit tracker = (Unit) ((Unit) model.slots[14]).slots[1];
                tracker.stats[0] = field(write, tracker.stats[0], 4, record);
                for (int k = 0; k < 4; k++) {
                    target.stats[k] = field(write, target.stats[k], 4, record);
                }
                target.target = (short) field(write, target.target, 1, record);
                Unit scenario = (Unit) target.slots[10];
                if (scenario == null) {
                    break;
                }
                target.state = (short) field(write, target.state, 1, record);
                target.index = (short) field(write, target.index, 1, record);
                target.kind = (short) field(write, target.kind, 1, record);
                target.rank = (short) field(write, target.rank, 1, record);
                target.limit = (short) field(write, target.limit, 2, record);
                for (int i = 0; i < 3; i++) {
                    flags(write, (boolean[]) target.slots[i], record);
                }
                Unit goal = (Unit) target.slots[3];
                goal.stats[0] = field(write, goal.stats[0], 1, record);
                goal.stats[1] = field(write, goal.stats[1], 1, record);
                Vector entries = (Vector) ((Unit) target.slots[4]).slots[0];
                for (int i = 0; i < entries.size(); i++) {
                    fields(write, (int[]) ((Unit) entries.elementAt(i)).slots[0], record);
                }
                Vector places = (Vector) scenario.slots[4];
                for (int i = 0; i < places.size(); i++) {
                    Unit place = (Unit) places.elementAt(i);
                    CodeGen.setKey(field(write, CodeGen.getKey(place), 1, record), place);
                }
                Vector items = (Vector) scenario.slots[3];
                for (int i = 0; i < items.size(); i++) {
                    Unit item = (Unit) items.elementAt(i);
                    item.state = (short) field(write, item.state, 1, record);
                }
                fields(write, (int[]) ((Unit) target.slots[8]).slots[0], record);
                break;
            }
        }
    }

    // The statistics count the twelve countries; the clock shows the time of all rounds.
    private static void showTimes(Unit times) {
        times.kind = 12;
        ((Unit) times.slots[2]).stats[0] = ((int[]) times.slots[4])[3];
    }

    // Twelve small values (tiers, ratings), a byte each.
    private static void fields(boolean write, int[] values, Unit record) {
        for (int k = 0; k < values.length; k++) {
            values[k] = field(write, values[k], 1, record);
        }
    }

    private static void flags(boolean write, boolean[] values, Unit record) {
        for (int k = 0; k < values.length; k++) {
            values[k] = field(write, values[k] ? 1 : 0, 1, record) != 0;
        }
    }

    // Writes value in size bytes at the record's position, or reads it from there.
    private static int field(boolean write, int value, int size, Unit record) {
        if (!write) {
            return size == 4 ? CodeGen.readInt(record) : size == 2 ? Board.readShort(record) : BoardLayout.readByteOf(record);
        }
        byte[] data = (byte[]) record.slots[0];
        for (int k = size - 1; k >= 0; k--) {
            data[record.stats[1]++] = (byte) (value >> (8 * k));
        }
        return value;
    }

    // The record store of a save set is named by the set (kind 5, slots[1]).
    private static String storeName(Unit set) {
        Block name = (Block) set.slots[1];
        return readString(name, 0, CodeGen.arrayLength(name.elements));
    }

    /**
     * Reads the save set (slots[0] of the kind-67 saves) from its record store, one record: the
     * number of entries, a mask of the entries that hold data (their target), then each entry's
     * length and bytes (CodeGen.computeSize). The records that hold data are bound to their
     * targets; without a store the defaults stand.
     */
    public static void load(Unit saves) {
        Unit set = (Unit) saves.slots[0];
        Unit[] entries = (Unit[]) set.slots[0];
        try {
            RecordStore rs = RecordStore.openRecordStore(storeName(set), false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
            rs.closeRecordStore();
            int count = in.readInt();
            int mask = in.readInt();
            for (int i = 0; i < count && i < set.stats[0]; i++) {
                byte[] data = (byte[]) entries[i].slots[0];
                byte[] saved = new byte[in.readInt()];
                in.readFully(saved);
                System.arraycopy(saved, 0, data, 0, Math.min(saved.length, data.length));
                entries[i].target = (short) ((mask >> i) & 1);
                entries[i].state = 0;
            }
        } catch (Exception e) {
            return;
        }
        Unit model = (Unit) Board.getRoot().slots[10];
        for (int n = 0; n < 4; n++) {
            if (entries[n].target != 0) {
                if (n == 2) {
                    bind(entries[2], (Unit) model.slots[11]);
                } else {
                    CodeGen.applyOption(n, saves);
                }
            }
        }
        if (entries[4].target != 0) {
            CodeGen.openSelected(saves);
        }
        set.index = (short) (entries[0].target | entries[4].target);
    }

    /**
     * Writes the save set to its record store: each record that holds data is stored from its
     * target, a record marked as not loaded is cleared. The settings record always holds the
     * settings (options, the kind-119 unit). The set shows a game to continue (index 1) while the
     * progress or the round record holds data.
     */
    public static void writeSaveSet(Unit options) {
        Unit model = (Unit) Board.getRoot().slots[10];
        Unit set = (Unit) ((Unit) model.slots[6]).slots[0];
        Unit[] entries = (Unit[]) set.slots[0];
        Unit[] targets = {(Unit) model.slots[17], (Unit) model.slots[18], options, (Unit) model.slots[0], (Unit) model.slots[13]};
        CodeGen.updateDirty(true, entries[2]);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(CodeGen.computeSize(set));
        DataOutputStream out = new DataOutputStream(bytes);
        int mask = 0;
        try {
            out.writeInt(set.stats[0]);
            for (int i = 0; i < set.stats[0]; i++) {
                mask |= entries[i].target << i;
            }
            out.writeInt(mask);
            for (int i = 0; i < set.stats[0]; i++) {
                if (entries[i].target != 0) {
                    store(targets[i], entries[i]);
                } else if (entries[i].state != 0) {
                    store(new Unit(0, 83), entries[i]);
                }
                entries[i].state = 0;
                byte[] data = (byte[]) entries[i].slots[0];
                out.writeInt(data.length);
                out.write(data);
            }
            RecordStore rs = RecordStore.openRecordStore(storeName(set), true);
            byte[] record = bytes.toByteArray();
            if (rs.getNumRecords() == 0) {
                rs.addRecord(record, 0, record.length);
            } else {
                rs.setRecord(1, record, 0, record.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            // A full or refused store keeps the last saved game.
        }
        set.index = (short) (entries[0].target | entries[4].target);
    }

    // Milliseconds of the round in play so far (advanceTime), kept at its end (keepRound).
    static int roundMillis;

    /** Record n of the save set now holds data; the set is written. */
    public static void keep(int n) {
        Unit model = (Unit) Board.getRoot().slots[10];
        CodeGen.updateDirty(true, getItem(n, (Unit) ((Unit) model.slots[6]).slots[0]));
        writeSaveSet((Unit) model.slots[11]);
    }

    /**
     * A round has ended: its results (progress, times, awards) are kept, the round record is
     * marked as not loaded (Board.flushState) and the set is written.
     */
    public static void keepRound() {
        Unit model = (Unit) Board.getRoot().slots[10];
        // The statistics (kind 57, read by the statistics page): the rounds, the countries
        // complete (rated 4) of all (kind), the seconds of all rounds ([3], shown by the clock)
        // and of the last ([4]).
        Unit times = (Unit) model.slots[18];
        int[] values = (int[]) times.slots[4];
        int[] ratings = (int[]) ((Unit) model.slots[17]).slots[4];
        values[0] = ((Unit) model.slots[17]).stats[0];
        values[1] = 0;
        for (int i = 0; i < ratings.length; i++) {
            values[1] += ratings[i] == 4 ? 1 : 0;
        }
        values[4] = roundMillis / 1000;
        values[3] += values[4];
        roundMillis = 0;
        showTimes(times);
        Unit set = (Unit) ((Unit) model.slots[6]).slots[0];
        CodeGen.updateDirty(true, getItem(0, set));
        CodeGen.updateDirty(true, getItem(1, set));
        Board.flushState();
        keep(3);
    }

    // The week day of the world's date (kind 206).
    public static int weekDayOf(Unit status) {
        return getWeekDay(status);
    }

    public static int getRegion(Unit unit) {
        return ((int[]) unit.slots[0])[2];
    }

    // Option set (kind 119): bit n of stats[0], all bits on at first

    private static int[] optionBits(Unit options) {
        if (options.stats == null) {
            options.stats = new int[] {-1};
        }
        return options.stats;
    }

    public static void setOption(int n, boolean on, Unit options) {
        int[] bits = optionBits(options);
        bits[0] = on ? (bits[0] | (1 << n)) : (bits[0] & ~(1 << n));
    }

    public static void resetAll(Unit options) {
        optionBits(options)[0] = -1;
    }

    // Game world (root.slots[10].slots[13], kind 54)

    // The kind-79 state of a world entry: the entry itself or the end of its slots[1] chain.
    private static Unit stateOf(Unit u) {
        while (u != null && u.type != 79) {
            u = u.slots != null && u.slots.length > 1 && u.slots[1] instanceof Unit && !isView(u) ? (Unit) u.slots[1] : null;
        }
        return u;
    }

    // The world's current entry: the one whose argument is world.state.
    public static Unit resolveTarget(Unit world) {
        if (world.slots[10] == null) {
            return null;
        }
        return Board.findByArg(world.state, world);
    }

    public static int readArg(Unit u) {
        return u.type == 88 || u.type == 190 ? u.stats[1] : u.stats[0];
    }

    public static int getIndex(Unit entry) {
        return stateOf(entry).stats[3];
    }

    // The world's level: how many of its twelve regions moves have taken (0..12). The regions
    // taken are bits of the world's limit (1 << region); its flag arrays are the options page's.
    public static int getLevel(Unit world) {
        int n = 0;
        for (int i = 0; i < 12; i++) {
            if (!canPlace(i, world)) {
                n++;
            }
        }
        return n;
    }

    public static boolean isComplete(Unit world) {
        Unit header = (Unit) world.slots[3];
        return header.stats[0] >= ((int[]) header.slots[0]).length;
    }

    // Every interest action of the turn is used up.
    public static boolean interestUsedUp(Unit world) {
        boolean[] open = (boolean[]) world.slots[2];
        for (int i = 0; i < open.length; i++) {
            if (open[i]) {
                return false;
            }
        }
        return true;
    }

    // An entry in block 3 takes no action (as CodeGen.canMove refuses block 3).
    public static boolean isBlocked(Unit entry) {
        return Board.findBlockIndex(entry) == 3;
    }

    // Level groups, the ranges of CodeGen.fillRange: 0-1, 2-4, 5-7, 8-10, 11.
    public static int categoryOf(int level) {
        if (level < 0) {
            return -1;
        }
        if (level < 2) {
            return 0;
        }
        if (level < 5) {
            return 1;
        }
        if (level < 8) {
            return 2;
        }
        return level < 11 ? 3 : 4;
    }

    public static void markDone(int i, Unit progress) {
        ((boolean[]) progress.slots[0])[i] = true;
    }

    // Region to can take a moved item while it is free.
    public static boolean canPlace(int to, Unit world) {
        return to >= 0 && to < 12 && (world.limit & 1 << to) == 0;
    }

    // Moves item from region from to region to: to is taken, from is free again.
    public static void moveItem(int to, int item, int from, Unit world) {
        world.limit |= 1 << to;
        if (from >= 0 && from < 12 && from != to) {
            world.limit &= ~(1 << from);
        }
        Unit record = findEntry(item, (Unit) world.slots[4]);
        if (record != null) {
            ((int[]) record.slots[0])[2] = to;
        }
    }

    // The chosen entry is still locked: a pick needs an open tier before the round can load.
    public static boolean isLocked(Unit tracker) {
        return hasUnitFlag(tracker);
    }

    // The value of key on side 0 or 1; -1 while unset.
    public static int valueAt(int key, int side, Unit world) {
        Unit record = findEntry(key, (Unit) world.slots[4]);
        return record == null ? -1 : ((int[]) record.slots[0])[side];
    }

    public static int valueAt(int key, Unit world) {
        return valueAt(key, 0, world);
    }

    // How many of the world's arguments have the given value on the given side.
    public static int countMatches(int value, int side, Unit world) {
        Vector args = (Vector) ((Unit) world.slots[10]).slots[3];
        int n = 0;
        for (int i = 0; i < args.size(); i++) {
            if (valueAt(CodeGen.getKey((Unit) args.elementAt(i)), side, world) == value) {
                n++;
            }
        }
        return n;
    }

    // Keeps entry i's position on the map.
    public static void setPosition(int i, int x, int y, Unit world) {
        Unit record = findEntry(i, (Unit) world.slots[4]);
        if (record != null) {
            ((int[]) record.slots[0])[18] = x;
            ((int[]) record.slots[0])[19] = y;
        }
    }

    // Side 0's value of key becomes the tile type value (6 is an empty tile).
    public static void setValueAt(int key, int value) {
        Unit record = findEntry(key, (Unit) ((Unit) globals().slots[13]).slots[4]);
        if (record != null) {
            ((int[]) record.slots[0])[0] = value;
        }
    }

    // A grid cell belongs to a region when it has a tile index (-1 lies off the regions).
    public static boolean hasPart(int tile, Unit board) {
        return tile > -1;
    }

    // Which turn action group a command belongs to: 56-61 network, 62-70 interest, 71-78
    // unemployment (the three action arrays of the world), -1 for any other command.
    public static int actionGroup(short code) {
        if (code >= 56 && code <= 61) {
            return 0;
        }
        if (code >= 62 && code <= 70) {
            return 1;
        }
        return code >= 71 && code <= 78 ? 2 : -1;
    }

    // A label's marker (slots[21]) shows the frame for value.
    public static void setMarkerFrame(int value, Unit label) {
        BoardLayout.setFrame(value, (Unit) label.slots[21]);
    }

    // Appends the decimal id to a name.
    public static void appendId(Block name, int id) {
        BoardLayout.appendShorts(new Block(id).elements, name);
    }

    // The tracker's current entry is locked (its flag in slots[1], CodeGen.fillRange tiers).
    public static boolean hasUnitFlag(Unit tracker) {
        return ((int[]) tracker.slots[1])[tracker.stats[0]] != 0;
    }

    // Kinds 21 and 180 are the two rule sets of the root, made once into its global state's
    // free slot 1; side 0 plays by 21.
    public static Unit selectBuffer(int side, Unit root) {
        Unit globals = (Unit) root.slots[10];
        if (globals.slots[1] == null) {
            globals.slots[1] = new Unit[] {new Unit(21), new Unit(180)};
        }
        return ((Unit[]) globals.slots[1])[side == 0 ? 0 : 1];
    }

    // Steps of a kind-199 engine until its limit in stats[3].
    public static int step(int n, Unit engine) {
        return n < engine.stats[3] ? n : -127;
    }

    // Empty: nothing placed yet (stats[0] is 0, or the unit keeps no stats).
    public static boolean isEmpty(Unit u) {
        if (u.type == 135) {
            // a board's entry until both of its regions are chosen
            return u.stats[0] == 0 || u.stats[2] == 0;
        }
        return u.stats == null || u.stats[0] == 0;
    }
}
