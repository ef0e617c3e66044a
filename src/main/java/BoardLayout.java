import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class BoardLayout {

    // Shorts per record of an image strip table (kind 117 slots[1], shared with a glyph set's
    // slots[2]): code, x in the strip, width. Records are sorted by code; a cell is as high as
    // the strip image.
    private static final int CELL = 3;

    /** Screens taken off the screen stack, waiting for releasePopped. */
    private static final Vector POPPED = new Vector();

    /** Appends the zero-terminated src to dst, growing dst as needed, and returns dst. */
    public static Block appendShorts(short[] src, Block dst) {
        int end = CodeGen.arrayLength(dst.elements);
        int n = CodeGen.arrayLength(src);
        Board.ensureCapacity(end + n, dst);
        System.arraycopy(src, 0, dst.elements, end, n);
        dst.elements[end + n] = 0;
        return dst;
    }

    /** Replaces the text of dst with len codes of src starting at start. */
    public static void setTextFromRange(short[] src, int start, int len, Block dst) {
        short[] copy = new short[len + 1];
        System.arraycopy(src, start, copy, 0, len);
        dst.elements = copy;
    }

    /** Removes count codes at pos; the rest of the text moves left. */
    public static void removeRange(int pos, int count, Block block) {
        short[] codes = block.elements;
        int end = CodeGen.arrayLength(codes);
        if (pos + count > end) {
            count = end - pos;
        }
        if (count <= 0) {
            return;
        }
        System.arraycopy(codes, pos + count, codes, pos, end - pos - count);
        codes[end - count] = 0;
    }

    /** Replaces the first occurrence of needle in block with replacement. */
    public static void replaceFirst(Block block, Block needle, Block replacement) {
        int pos = CodeRewriter.indexOfSubsequence(needle, block);
        if (pos != -1) {
            Board.replaceRange(pos, replacement, CodeGen.arrayLength(needle.elements), block);
        }
    }

    /** A new Block holding len codes of block from start. */
    public static Block sliceBuffer(int start, int len, Block block) {
        short[] copy = new short[len + 1];
        System.arraycopy(block.elements, start, copy, 0, len);
        return new Block(copy);
    }

    public static boolean sameContents(Block a, Block b) {
        int n = CodeGen.arrayLength(a.elements);
        if (n != CodeGen.arrayLength(b.elements)) {
            return false;
        }
        for (int i = 0; i < n; i++) {
            if (a.elements[i] != b.elements[i]) {
                return false;
            }
        }
        return true;
    }

    public static boolean sameContents(Unit a, Unit b) {
        return a == b;
    }

    /** Number of items in a kind-210 pair: its slots[1] text split at its slots[0] separator. */
    public static int countItems(Unit pair) {
        short[] text = ((Block) pair.slots[1]).elements;
        short[] sep = ((Block) pair.slots[0]).elements;
        if (text[0] == 0) {
            return 0;
        }
        int count = 1;
        for (int pos = find(text, 0, sep); pos != -1; pos = find(text, pos + CodeGen.arrayLength(sep), sep)) {
            count++;
        }
        return count;
    }

    /** The first count items of a kind-210 pair, as separate Blocks. */
    public static Block[] splitItems(Unit pair, int count, Unit owner) {
        short[] text = ((Block) pair.slots[1]).elements;
        short[] sep = ((Block) pair.slots[0]).elements;
        int sepLength = CodeGen.arrayLength(sep);
        Block[] items = new Block[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = find(text, start, sep);
            if (end == -1) {
                end = CodeGen.arrayLength(text);
            }
            short[] item = new short[end - start + 1];
            System.arraycopy(text, start, item, 0, end - start);
            items[i] = new Block(item);
            start = end + sepLength;
        }
        return items;
    }

    // Position of needle in the zero-terminated text at or after from, or -1.
    private static int find(short[] text, int from, short[] needle) {
        int n = CodeGen.arrayLength(needle);
        int last = CodeGen.arrayLength(text) - n;
        for (int i = from; i <= last; i++) {
            int j = 0;
            while (j < n && text[i + j] == needle[j]) {
                j++;
            }
            if (j == n) {
                return i;
            }
        }
        return -1;
    }

    /** Writes each char as two bytes, high byte first, and returns the offset after them. */
    public static int writeChars(String s, byte[] buffer, int offset) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            buffer[offset++] = (byte) (c >> 8);
            buffer[offset++] = (byte) c;
        }
        return offset;
    }

    public static int sumArray(int[] values) {
        int sum = 0;
        for (int i = 0; i < values.length; i++) {
            sum += values[i];
        }
        return sum;
    }

    /** Pieces of the archive path: 47 goes before the name, 46 after it. */
    public static Block lookupBlock(short id) {
        switch (id) {
            case 47:
                return CodeRewriter.encodeString("/");
            case 46:
                return CodeRewriter.encodeString(".bin");
            default:
                return new Block();
        }
    }

    /** Screen key of picture n (0..5) of family 0 (screens 17..22) or 1 (screens 24..29). */
    public static int lookupKey(int n, int family) {
        return (17 + 7 * family + n) * 32769;
    }

    /** Screen key of level picture n (0..8): screens 50..58. */
    public static int levelPictureKey(int n) {
        return (50 + n) * 32769;
    }

    /** Screen key of style n (0..7): screens 32, 34, .. 46, the same keys a kind-102 loads. */
    public static int styleKey(int n) {
        return (32 + 2 * n) * 32769;
    }

    /**
     * Presets the board of a kind-193 screen: entry is made current and its target position
     * (1-based, as getToRegion reads it) is set.
     */
    public static void presetBoard(Unit screen, int entry, int position) {
        Unit board = (Unit) screen.slots[16];
        board.stats[2] = entry;
        ((Unit[]) board.slots[16])[entry].stats[2] = position;
        Board.invalidate(board);
    }

    /** Index of code in the short[] list in slots[0] (the kind-185 language codes), or -1. */
    public static int indexOf(short code, Unit unit) {
        short[] codes = (short[]) unit.slots[0];
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == code) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The language mode when none has been chosen: 2 (ask the player) while the settings list
     * offers several languages, else the only one.
     */
    public static short getDefaultLanguageMode() {
        short[] codes = (short[]) ((Unit) ((Unit) Board.getRoot().slots[10]).slots[10]).slots[0];
        return codes.length > 1 ? (short) 2 : codes[0];
    }

    /**
     * Header byte 2 of a glyph set (the part of the line height below the text background);
     * a style passes the call to its glyph set in slots[4]. For the kind-185 settings it is the
     * language mode.
     */
    public static int getByteAt2(Unit unit) {
        switch (unit.type) {
            case 116:
                return ((byte[]) unit.slots[0])[2];
            case 151:
                return 0;
            case 185:
                return (byte) unit.target;
            default:
                return getByteAt2((Unit) unit.slots[4]);
        }
    }

    /** Layout mode of the instruction panel for action i: action i uses mode i. */
    public static int modeForAction(int i) {
        return i;
    }

    /**
     * Child position of button k (0..2) in the button row of a toggle panel (kind 167); child 0
     * of the row is its background.
     */
    public static int buttonChildIndex(int k) {
        return k + 1;
    }

    /** Text of the current page stats[5] of a kind-131 screen: entries 20 and up of its data. */
    public static Block getPageText(Unit screen) {
        return (Block) CodeRewriter.getEntry(20 + screen.stats[5], (Unit) screen.slots[6]);
    }

    /** Days since 1 January 1970 of the kind-213 date (year, month 1..12, day). */
    public static int toDayNumber(Unit date) {
        int[] values = (int[]) date.slots[0];
        int year = values[0];
        int month = values[1];
        if (month <= 2) {
            year--;
            month += 12;
        }
        return 365 * year + year / 4 - year / 100 + year / 400 + (153 * (month - 3) + 2) / 5 + values[2] - 719469;
    }

    /** Month index 0..11 of a kind-213 date. */
    public static int getMonthIndex(Unit date) {
        return ((int[]) date.slots[0])[1] - 1;
    }

    /** Number of members of a pair or array holder (its slots[0] array). */
    public static int getSize(Unit holder) {
        return Board.children(holder).length;
    }

    /** Whether a board (kind 81/201) has its current entry open for editing (Board.setEditable). */
    public static boolean isEditing(Unit board) {
        return board.stats[6] == 1;
    }

    /** Sets up a draw context (kinds 98/134) clipped to the rectangle {x, y, w, h}, untranslated. */
    public static void initFromInts(int[] rect, Unit context) {
        context.limit = (short) rect[0];
        context.level = (short) rect[1];
        context.kind = (short) rect[2];
        context.index = (short) rect[3];
        context.rank = 0;
        context.phase = 0;
        context.state = 0;
    }

    public static short[] makeColor(int r, int g, int b) {
        return new short[]{(short) r, (short) g, (short) b};
    }

    /** Thickness of the connector end pieces drawn on boards 81/201. */
    public static short getBorder(Unit board) {
        return 4;
    }

    /** Width of an image unit (171/227 keep it in target). */
    public static short getImageWidth(Unit image) {
        return image.target;
    }

    /**
     * Adds the rectangle to the dirty area (clip fields limit, level, kind, index = x, y, w,
     * h) and turns its clip on.
     */
    public static void unionRect(short x, short y, short w, short h, Unit dirty) {
        if (w <= 0 || h <= 0) {
            return;
        }
        int x0 = x;
        int y0 = y;
        int x1 = x + w;
        int y1 = y + h;
        if (dirty.kind > 0 && dirty.index > 0) {
            x0 = Math.min(x0, dirty.limit);
            y0 = Math.min(y0, dirty.level);
            x1 = Math.max(x1, dirty.limit + dirty.kind);
            y1 = Math.max(y1, dirty.level + dirty.index);
        }
        dirty.limit = (short) x0;
        dirty.level = (short) y0;
        dirty.kind = (short) (x1 - x0);
        dirty.index = (short) (y1 - y0);
        dirty.state = 0;
    }

    /** Stores on a soft-key item (kind 173) the command it sends when pressed. */
    public static void setCommand(int command, Unit item) {
        item.flags[5] = (short) command;
    }

    /** Shows the strip cell whose code is code on a sprite (kind 97). */
    public static void setIcon(int code, Unit sprite) {
        sprite.stats[0] = code;
        Unit strip = (Unit) sprite.slots[3];
        ((int[]) sprite.slots[4])[0] = strip == null ? 65535 : findCell((short) code, (short[]) strip.slots[1]);
        Board.invalidate(sprite);
    }

    /** Repaints the outline layer of a board once drawBoard has rebuilt it. */
    public static void repaintLayer(int group, Unit board) {
        Board.invalidate((Unit) board.slots[12]);
    }

    /** Code to draw for code; 0 draws nothing. A soft hyphen shows only at the end of a run. */
    public static short normalizeChar(short code, boolean last, Unit glyphSet) {
        switch (code) {
            case 10:
            case 13:
                return 0;
            case 160:
                return 32;
            case 173:
                return last ? (short) '-' : 0;
        }
        // A set without lower case letters draws them as capitals.
        if (code >= 'a' && code <= 'z' && findIndexByCode(code, glyphSet) == 65535) {
            return (short) (code - 32);
        }
        return code;
    }

    /** Record number of code in the glyph table of a set, or 65535. */
    public static int findIndexByCode(short code, Unit glyphSet) {
        return findCell(code, glyphSet.slots == null ? null : (short[]) glyphSet.slots[2]);
    }

    // Binary search of a strip table; 65535 when the code has no cell.
    private static int findCell(short code, short[] table) {
        if (table == null) {
            return 65535;
        }
        int lo = 0;
        int hi = table.length / CELL - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >> 1;
            short cellCode = table[mid * CELL];
            if (cellCode == code) {
                return mid;
            }
            if (cellCode < code) {
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        return 65535;
    }

    /**
     * Breaks the text of a label (kind 19) into lines: at every newline, and when rank is set
     * also where the next code would pass the width. slots[7] gets the line starts plus the text
     * end, slots[8] the line widths, flags[2] the line count and flags[3] the width measured
     * against.
     */
    public static void measureText(Unit label) {
        Block text = (Block) label.slots[6];
        int len = text == null ? 0 : CodeGen.arrayLength(text.elements);
        int wrap = label.rank != 0 ? label.level : 0;
        short[] starts = new short[len + 2];
        int lines = 0;
        int start = 0;
        do {
            starts[lines++] = (short) start;
            int end = start;
            int afterSpace = -1;
            while (end < len && text.elements[end] != 10) {
                if (wrap > 0 && end > start && spanWidth(label, text, start, end + 1) > wrap) {
                    break;
                }
                if (text.elements[end] == 32) {
                    afterSpace = end + 1;
                }
                end++;
            }
            if (end >= len) {
                start = len;
            } else if (text.elements[end] == 10 || text.elements[end] == 32) {
                start = end + 1;
            } else {
                start = afterSpace > start ? afterSpace : end;
            }
        } while (start < len);
        starts[lines] = (short) len;
        short[] used = new short[lines + 1];
        System.arraycopy(starts, 0, used, 0, lines + 1);
        label.slots[7] = used;
        short[] widths = new short[lines];
        for (int i = 0; i < lines; i++) {
            widths[i] = (short) spanWidth(label, text, used[i], used[i + 1]);
        }
        label.slots[8] = widths;
        label.flags[2] = (short) lines;
        label.flags[3] = Board.getWrapWidth(label);
    }

    // Style for run type t of a label: variant t of slots[4], else the base style slots[3].
    private static Unit styleOf(Unit label, int t) {
        Unit[] variants = (Unit[]) label.slots[4];
        if (variants != null && t < variants.length && variants[t] != null) {
            return variants[t];
        }
        return (Unit) label.slots[3];
    }

    // Pixel width of codes [from, to) of a label's text, each style run with its own style.
    private static int spanWidth(Unit label, Block text, int from, int to) {
        byte[] types = (byte[]) label.slots[2];
        if (types == null) {
            return CodeRewriter.measureWidth(text, from, to, true, (Unit) label.slots[3]);
        }
        short[] offsets = (short[]) label.slots[9];
        int width = 0;
        for (int r = 0; r + 1 < types.length; r++) {
            int runFrom = Math.max(from, offsets[r]);
            int runTo = Math.min(to, offsets[r + 1]);
            if (runFrom < runTo) {
                width += CodeRewriter.measureWidth(text, runFrom, runTo, true, styleOf(label, types[r]));
            }
        }
        return width;
    }

    /**
     * Draws node and, for containers, its children in order, at the context's translation
     * (rank, phase) and inside its clip. Hidden nodes (state 0) are skipped.
     */
    public static void paint(Unit context, Unit node) {
        // The root is always shown.
        if (node == null || node.state == 0 && node != Board.getRoot()) {
            return;
        }
        int x = context.rank + node.index;
        int y = context.phase + node.limit;
        int x0 = x;
        int y0 = y;
        int x1 = x + node.level;
        int y1 = y + node.target;
        if (context.state == 0) {
            x0 = Math.max(x0, context.limit);
            y0 = Math.max(y0, context.level);
            x1 = Math.min(x1, context.limit + context.kind);
            y1 = Math.min(y1, context.level + context.index);
        }
        if (x1 <= x0 || y1 <= y0) {
            return;
        }
        short rank = context.rank;
        short phase = context.phase;
        short clipX = context.limit;
        short clipY = context.level;
        short clipW = context.kind;
        short clipH = context.index;
        short clipOff = context.state;
        context.limit = (short) x0;
        context.level = (short) y0;
        context.kind = (short) (x1 - x0);
        context.index = (short) (y1 - y0);
        context.state = 0;
        switch (node.type) {
            case 231: {
                short[] c = (short[]) node.slots[2];
                Graphics g = (Graphics) context.slots[7];
                CodeGen.setClip(x0, y0, x1 - x0, y1 - y0, context);
                g.setColor(c[0], c[1], c[2]);
                g.fillRect(x, y, node.level, node.target);
                break;
            }
            case 229:
                drawPicture(context, node, (Unit) node.slots[2], node.phase != 0, node.flags[0] != 0);
                break;
            case 97:
                drawSprite(context, node);
                break;
            case 19:
                drawText(context, node);
                break;
            case 216:
                break;
            default:
                context.rank = (short) (x - node.phase);
                context.phase = (short) (y - (node.flags == null ? 0 : node.flags[0]));
                Object first = node.slots.length > 3 ? node.slots[3] : null;
                for (Unit c = first instanceof Unit ? (Unit) first : null; c != null; c = (Unit) c.slots[0]) {
                    paint(context, c);
                }
        }
        context.rank = rank;
        context.phase = phase;
        context.limit = clipX;
        context.level = clipY;
        context.kind = clipW;
        context.index = clipH;
        context.state = clipOff;
    }

    // An image unit at the node position, repeated across the node when tiled; kind and rank
    // mirror it.
    private static void drawPicture(Unit context, Unit node, Unit image, boolean tileX, boolean tileY) {
        if (image == null || image.slots[1] == null || image.target <= 0 || image.state <= 0) {
            return;
        }
        int w = image.target;
        int h = image.state;
        int columns = tileX ? (node.level + w - 1) / w : 1;
        int rows = tileY ? (node.target + h - 1) / h : 1;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                Board.drawImageRegion(image, (short) (node.index + c * w), (short) (node.limit + r * h), (short) 0, (short) 0,
                        (short) w, (short) h, node.kind != 0, node.rank != 0, context);
            }
        }
    }

    // The strip cell chosen by setIcon, or the sprite's own image when it has no strip.
    private static void drawSprite(Unit context, Unit node) {
        Unit strip = (Unit) node.slots[3];
        if (strip == null) {
            drawPicture(context, node, (Unit) node.slots[2], false, false);
            return;
        }
        short[] table = (short[]) strip.slots[1];
        int cellOffset = ((int[]) node.slots[4])[0] * CELL;
        if (table == null || strip.slots[0] == null || cellOffset < 0 || cellOffset + CELL > table.length) {
            return;
        }
        Unit image = (Unit) strip.slots[0];
        Board.drawImageRegion(image, node.index, node.limit, table[cellOffset + 1], (short) 0, table[cellOffset + 2], image.state,
                node.kind != 0, node.rank != 0, context);
    }

    // The lines of a label from flags[1] on, aligned by flags[0] (1 centre, 2 right), each style
    // run drawn with its own style.
    private static void drawText(Unit context, Unit node) {
        Block text = (Block) node.slots[6];
        if (text == null) {
            return;
        }
        short[] starts = (short[]) node.slots[7];
        if (starts == null || starts[starts.length - 1] != CodeGen.arrayLength(text.elements)) {
            measureText(node);
            starts = (short[]) node.slots[7];
        }
        int lineHeight = CodeRewriter.getLineHeight(node);
        int y = node.limit;
        for (int line = node.flags[1]; line < node.flags[2] && y < node.limit + node.target; line++) {
            int start = starts[line];
            int end = starts[line + 1];
            while (end > start && (text.elements[end - 1] == 10 || text.elements[end - 1] == 32)) {
                end--;
            }
            int x = node.index;
            int align = node.flags[0] & 3;
            if (align != 0) {
                int free = node.level - spanWidth(node, text, start, end);
                x += align == 1 ? free / 2 : free;
            }
            byte[] types = (byte[]) node.slots[2];
            if (types == null) {
                drawRun(context, node, text, start, end, x, y, (Unit) node.slots[3]);
            } else {
                short[] offsets = (short[]) node.slots[9];
                for (int r = 0; r + 1 < types.length; r++) {
                    int runFrom = Math.max(start, offsets[r]);
                    int runTo = Math.min(end, offsets[r + 1]);
                    if (runFrom < runTo) {
                        x = drawRun(context, node, text, runFrom, runTo, x, y, styleOf(node, types[r]));
                    }
                }
            }
            y += lineHeight;
        }
    }

    // Draws codes [from, to) with one style at (x, y) and returns the x after them.
    private static int drawRun(Unit context, Unit node, Block text, int from, int to, int x, int y, Unit style) {
        int width = CodeRewriter.measureWidth(text, from, to, true, style);
        CodeGen.drawGlyphs(context, text, (short) x, (short) y, (short) width, from, to - from, style);
        return x + width;
    }

    /** The audio manager (kind 106), created on first use; it registers itself in context. */
    public static Unit getManager() {
        if (CodeRewriter.context.slots[4] == null) {
            new Unit(106);
        }
        return (Unit) CodeRewriter.context.slots[4];
    }

    /** Whether sound is switched off on the shared jukebox (kind 179, state 1 = muted). */
    public static boolean isMuted(Unit jukebox) {
        return jukebox.state != 0;
    }

    /** Whether a channel (kind 118) plays its track in a loop (index 2). */
    public static boolean isLooping(Unit channel) {
        return channel.index == 2;
    }

    /** Stops the Player of a sound (kind 232). */
    public static void stop(Unit track) {
        Player player = (Player) track.slots[2];
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (MediaException e) {
        }
    }

    /** Stops whatever channel n of the manager plays. */
    public static void stopTrack(int n, Unit jukebox) {
        // The jukebox (kind 179) keeps no tracks of its own: they are the channels of the audio
        // manager that it plays on.
        CodeGen.stopSound(((Unit[]) getManager().slots[1])[n]);
    }

    /** Commands -55/-56: switches all sound on or off. */
    public static void setSoundEnabled(boolean on) {
        setEnabledState(on, CodeGen.getJukebox());
    }

    /** Switches sound on or off: the jukebox's muted flag and every channel's enabled state. */
    public static void setEnabledState(boolean on, Unit jukebox) {
        jukebox.state = (short) (on ? 0 : 1);
        Unit[] channels = (Unit[]) getManager().slots[1];
        for (int i = 0; i < channels.length; i++) {
            Unit channel = (Unit) channels[i].slots[0];
            channel.state = (short) (on ? 1 : 0);
            if (!on) {
                CodeGen.stopSound(channel);
            }
        }
    }

    /**
     * Music on or off. Commands -48/-49 change the setting (state of the kind-119 unit in
     * root.slots[10].slots[11]); a game state (kind 102) only starts or stops the music, which
     * plays when the setting allows it and sound is not muted.
     */
    public static void setMusicEnabled(boolean on, Unit unit) {
        Unit settings = (Unit) ((Unit) Board.getRoot().slots[10]).slots[11];
        if (unit.type != 102) {
            settings.state = (short) (on ? 1 : 0);
        }
        Unit channel = (Unit) ((Unit) settings.slots[0]).slots[0];
        if (!on || settings.state == 0 || isMuted(CodeGen.getJukebox())) {
            CodeGen.stopSound(channel);
            return;
        }
        if (channel.slots[1] == null) {
            // The first time music plays, the sound package goes into the settings' sound unit
            // (any id but 182, none, loads it) and its music is attached to the channel.
            Unit sounds = (Unit) settings.slots[1];
            if (sounds.slots[0] == null) {
                CodeGen.resetSlotsFor(0, sounds);
            }
            CodeGen.attach((Unit) CodeRewriter.getEntry(0, (Unit) ((Unit) sounds.slots[0]).slots[0]), (Unit) settings.slots[0]);
        }
        Unit track = (Unit) channel.slots[0];
        if (track == null || track.slots[2] == null) {
            return;
        }
        CodeGen.acquireLock();
        try {
            Player player = (Player) track.slots[2];
            // The loop count can only be set while the Player is stopped.
            if (!isLooping(channel)) {
                player.stop();
                player.setLoopCount(-1);
                player.start();
            }
            channel.index = 2;
        } catch (Exception e) {
        }
        CodeRewriter.releaseLock();
    }

    /** Frees memory before the browser is launched. */
    public static void freeMemory() {
        Runtime.getRuntime().gc();
    }

    /** A width and height pair. */
    public static short[] makePair(short width, short height) {
        return new short[] {width, height};
    }

    /**
     * Stops (true) or restarts (false) every channel of the audio manager. A channel keeps its
     * playing state in index; a pause then stops the jukebox (CodeGen.postEvent), which clears
     * the index of the channel it plays on, so a restart takes each channel's state from the one
     * saved at the pause (clue.savedState, CodeRewriter.getAudioState): the tracks that played before
     * the pause start again.
     */
    public static void setSuspended(boolean suspend, Unit manager) {
        Unit[] channels = (Unit[]) manager.slots[1];
        CodeGen.acquireLock();
        for (int i = 0; i < channels.length; i++) {
            Unit channel = (Unit) channels[i].slots[0];
            if (!suspend) {
                channel.index = (short) (CodeRewriter.midlet.savedState >> 2 * i & 3);
            }
            Unit sound = (Unit) channel.slots[0];
            Player player = sound == null ? null : (Player) sound.slots[2];
            if (player == null || channel.index == 0) {
                continue;
            }
            try {
                if (suspend) {
                    player.stop();
                } else if (channel.state != 0) {
                    player.start();
                }
            } catch (Exception e) {
                channel.index = 0;
            }
        }
        CodeRewriter.releaseLock();
    }

    // The display tree: next sibling slots[0], parent slots[1], last child slots[2], first child
    // slots[3].

    /**
     * Moves child to the end of parent's child list; a null parent only detaches it. A
     * controller (a panel or a screen) stands in for its view. When a detached node held the
     * focus, or was an ancestor of it, the focus goes back to the root.
     */
    public static void setParent(Unit parent, Unit child) {
        child = CodeRewriter.findRoot(child);
        if (child == null) {
            return;
        }
        Unit old = (Unit) child.slots[1];
        if (old == parent) {
            return;
        }
        if (old != null && isChildOf(child, old)) {
            Board.unlinkNode(child, old);
        }
        child.slots[1] = parent;
        if (parent != null) {
            CodeGen.insertAfter(child, parent);
            CodeGen.registerObject(child);
        } else {
            Unit root = Board.getRoot();
            if (root != null && isAncestor(child, (Unit) root.slots[4])) {
                Board.setFocus(root, root);
            }
        }
    }

    /**
     * Image sprites of the same kind copy their look from the model (image, strip and size);
     * everything else is attached under the given layer, as setParent does.
     */
    public static void setImage(Unit model, Unit node) {
        if (model != null && model.type == node.type && (node.type == 97 || node.type == 229)) {
            Board.invalidate(node);
            node.slots[2] = model.slots[2];
            node.slots[3] = model.slots[3];
            node.level = model.level;
            node.target = model.target;
            Board.invalidate(node);
            return;
        }
        setParent(model, node);
    }

    /** The i-th child of parent, or null. */
    public static Unit nthChild(int i, Unit parent) {
        Unit child = parent == null ? null : (Unit) parent.slots[3];
        while (child != null && i-- > 0) {
            child = (Unit) child.slots[0];
        }
        return child;
    }

    /** Item i of a list (kinds 99 and 111 keep their items in slots[4]); child i otherwise. */
    public static Unit childAt(int i, Unit parent) {
        if (isList(parent)) {
            return i < 0 || i >= parent.stats[1] ? null : ((Unit[]) parent.slots[4])[i];
        }
        return nthChild(i, parent);
    }

    /** The item of list at index n, the unit the list focuses when n is selected. */
    public static Unit itemAt(int n, Unit list) {
        return childAt(n, list);
    }

    /** Row i of a screen's main list: slots[19] for kind 168, slots[14] otherwise. */
    public static Unit rowAt(int i, Unit list) {
        if (!isList(list) && list.slots.length > 14) {
            list = (Unit) list.slots[list.type == 168 ? 19 : 14];
        }
        return childAt(i, list);
    }

    /** The sibling just before node in parent's list, or null when node is the first. */
    public static Unit findPrecedingSibling(Unit node, Unit parent) {
        Unit prev = null;
        for (Unit child = (Unit) parent.slots[3]; child != null && child != node; child = (Unit) child.slots[0]) {
            prev = child;
        }
        return prev;
    }

    /** True when node is ancestor itself or lies below it. */
    public static boolean isAncestor(Unit ancestor, Unit node) {
        for (Unit u = node; u != null; u = (Unit) u.slots[1]) {
            if (u == ancestor) {
                return true;
            }
        }
        return false;
    }

    /** Leaf kinds use slots[2] and slots[3] for their own data, not for children. */
    public static boolean isLeaf(Unit node) {
        switch (node.type) {
            case 19: case 97: case 216: case 229: case 231:
                return true;
        }
        return false;
    }

    /** parent is host: CodeGen.findLastVisible keeps the entries still shown in the viewport. */
    public static boolean isHost(Unit parent, Unit host) {
        return parent != null && parent == host;
    }

    /**
     * A kind-15 scroll bar (Board.setupChildren) reports on the list that holds its thumb
     * (slots[2]) and is sized to it.
     */
    public static void bindScrollBar(Unit bar) {
        if (bar != null && bar.type == 15 && bar.slots[2] != null) {
            bar.slots[1] = ((Unit) bar.slots[2]).slots[1];
            if (bar.slots[1] != null) {
                CodeGen.updateScrollBar(bar);
            }
        }
    }

    private static boolean isChildOf(Unit child, Unit parent) {
        if (isLeaf(parent) || parent.slots.length < 4) {
            return false;
        }
        for (Unit c = (Unit) parent.slots[3]; c != null; c = (Unit) c.slots[0]) {
            if (c == child) {
                return true;
            }
        }
        return false;
    }

    private static boolean isList(Unit u) {
        return u.type == 99 || u.type == 111;
    }

    // Lists (kinds 99 and 111): items slots[4], count stats[1], selection stats[2],
    // forward/back arrows slots[5]/slots[6], viewport slots[7] scrolled by phase / flags[0],
    // flags[1] set = vertical.

    /**
     * Selects item index of list (clamped to the items). focus moves the input focus to the item,
     * mark switches the primary mark from the old item to the new one, and show scrolls the item
     * into view and updates the arrows.
     */
    public static void setHighlight(int index, boolean focus, boolean mark, boolean show, Unit list) {
        if (list != null && list.type == 189) {
            // a choice column of a board's entry (buildEntry) shows its chosen item alone
            for (int i = 0; i < list.stats[0]; i++) {
                CodeRewriter.setStateFlag(i == index, ((Unit[]) list.slots[0])[i]);
            }
            return;
        }
        int n = list == null ? 0 : list.stats[1];
        if (n <= 0) {
            return;
        }
        if (index < 0) {
            index = 0;
        } else if (index >= n) {
            index = n - 1;
        }
        Unit[] items = (Unit[]) list.slots[4];
        int old = list.stats[2];
        list.stats[2] = index;
        if (old != index && old >= 0 && old < n) {
            if (mark) {
                Board.setPrimaryFlag(false, items[old]);
            }
            Board.invalidate(items[old]);
        }
        if (mark) {
            Board.setPrimaryFlag(true, items[index]);
        }
        Board.invalidate(items[index]);
        if (focus) {
            Board.setFocus(items[index], Board.getRoot());
        }
        if (show) {
            syncCursor(list);
            updateScrollArrows(list);
        }
    }

    /** Restores the selection sel of a list and gives it the focus, as the layout of a screen does. */
    public static void restoreSelection(Unit list, int first, int sel) {
        setHighlight(sel, true, false, true, list);
    }

    /**
     * Scrolls the viewport of list so that the selected item is fully visible; a scroll pane
     * (kind 111) has no selection and keeps its place.
     */
    public static void syncCursor(Unit list) {
        if (list.type == 111) {
            return;
        }
        int sel = list.stats[2];
        Unit viewport = (Unit) list.slots[7];
        if (viewport == null || sel < 0 || sel >= list.stats[1]) {
            return;
        }
        Unit item = ((Unit[]) list.slots[4])[sel];
        boolean vertical = list.flags[1] != 0;
        int start = vertical ? item.limit : item.index;
        int end = start + (vertical ? item.target : item.level);
        int view = vertical ? viewport.target : viewport.level;
        int pos = vertical ? viewport.flags[0] : viewport.phase;
        int next = pos;
        if (end > next + view) {
            next = end - view;
        }
        if (start < next) {
            next = start;
        }
        if (next != pos) {
            Board.invalidate(viewport);
            if (vertical) {
                viewport.flags[0] = (short) next;
            } else {
                viewport.phase = (short) next;
            }
            Board.invalidate(viewport);
        }
    }

    /** Shows the back arrow when content lies before the view and the forward arrow when after. */
    public static void updateScrollArrows(Unit list) {
        Unit viewport = (Unit) list.slots[7];
        int n = list.stats[1];
        if (viewport == null || list.slots[5] == null || list.slots[6] == null) {
            return;
        }
        boolean back = false;
        boolean forward = false;
        if (n > 0) {
            Unit[] items = (Unit[]) list.slots[4];
            boolean vertical = list.flags[1] != 0;
            int first = vertical ? items[0].limit : items[0].index;
            int last = vertical ? items[n - 1].limit + items[n - 1].target : items[n - 1].index + items[n - 1].level;
            int pos = vertical ? viewport.flags[0] : viewport.phase;
            back = pos > first;
            forward = pos + (vertical ? viewport.target : viewport.level) < last;
        }
        CodeRewriter.setStateFlag(forward, (Unit) list.slots[5]);
        CodeRewriter.setStateFlag(back, (Unit) list.slots[6]);
    }

    /** Horizontal extent of the items of list, from the left of the first to the right of the last. */
    public static short getContentWidth(Unit list) {
        int n = list.stats[1];
        if (n <= 0) {
            return 0;
        }
        Unit[] items = (Unit[]) list.slots[4];
        return (short) (items[n - 1].index + items[n - 1].level - items[0].index);
    }

    /**
     * After items were added or removed: keeps the selection inside the items and repaints. Other
     * containers are only repainted.
     */
    public static void relayout(Unit node) {
        if (isList(node) && node.stats[2] >= node.stats[1]) {
            node.stats[2] = node.stats[1] - 1;
            if (node.stats[2] >= 0) {
                setHighlight(node.stats[2], false, false, true, node);
            }
        }
        Board.invalidate(node);
    }

    /** Drops the selection and scrolls list back to its start. */
    public static void resetList(Unit list) {
        list.stats[2] = list.stats[1] > 0 ? 0 : -1;
        Unit viewport = (Unit) list.slots[7];
        if (viewport != null) {
            Board.invalidate(viewport);
            viewport.phase = 0;
            viewport.flags[0] = 0;
            Board.invalidate(viewport);
        }
    }

    /** Brings the main list (slots[14]) of a screen up to date with its selection. */
    public static void refreshList(Unit screen) {
        Unit list = (Unit) screen.slots[14];
        if (list == null) {
            return;
        }
        syncCursor(list);
        updateScrollArrows(list);
    }

    /**
     * The selected index: a list's stats[2], or the choice (stats[5]) of the kind-79 record that
     * the slots[1] chain of a game node leads to.
     */
    public static int getSelectedIndex(Unit node) {
        if (isList(node)) {
            return node.stats[2];
        }
        Unit rec = record(node);
        return rec == null ? -1 : rec.stats[5];
    }

    // initNode screens: stats[0] id, stats[1] resource key, slots[5]/slots[6] the holder and data
    // block of the key, slots[9] the view (a kind-207 container owned by the screen), slots[7] /
    // slots[8] the right / left soft-key labels (kind 173 with a kind-19 text child) on the
    // view, and slots[14] (kind 168: slots[19]) the main list = entry 1 of the data block. Page
    // screens show the last data entry as background behind the list (slots[16]).

    /** Sets up a screen of the page and panel families: its id, key and data, then its parts. */
    public static void initNode(int id, int key, Unit screen) {
        screen.stats[0] = id;
        screen.stats[1] = key;
        screen.slots[5] = loadScreen(key);
        screen.slots[6] = ((Unit) screen.slots[5]).slots[0];
        // Kinds 107 and 168 clear their parts after this step (their Unit constructors), so
        // they build them when they are pushed (CodeRewriter.pushScreen).
        if (screen.type != 107 && screen.type != 168) {
            CodeGen.initNode(screen);
        }
    }

    /** Binds the view, main list and soft keys of a panel screen; createPanels adds the panels. */
    public static void initBase(Unit screen) {
        bindViews(screen, false);
    }

    /**
     * Binds the view, background, main list and soft keys of a page screen; screens with the
     * scroll-bar slots also get the scroll bar (Board.setupChildren).
     */
    public static void bindCurrentPage(Unit screen) {
        if (screen.slots.length > 16) {
            Board.setupChildren(screen);
        } else {
            bindViews(screen, true);
        }
    }

    /** First step of Board.setupChildren: the view with background, list and soft keys. */
    public static void finishFrame(Unit screen) {
        bindViews(screen, true);
    }

    private static void bindViews(Unit screen, boolean background) {
        Unit data = (Unit) screen.slots[6];
        Unit root = Board.getRoot();
        Unit view = new Unit(207);
        view.slots[4] = screen;
        CodeGen.setSize(root.level, root.target, view);
        screen.slots[9] = view;
        Object[] entries = data == null ? null : (Object[]) data.slots[3];
        if (background && entries != null && entries.length > 0) {
            attach(view, entry(entries.length - 1, data));
        }
        // A page with a transition keeps its timeline, entry 2 (kind 20), in slots[12]; a timed
        // screen (123, 153) keeps it in slots[10], which its layout starts.
        Unit timeline = entry(2, data);
        if (timeline != null && timeline.type == 20 && (screen.type == 123 || screen.type == 153)) {
            screen.slots[10] = timeline;
        } else if (background && screen.slots.length > 12 && timeline != null && timeline.type == 20) {
            screen.slots[12] = timeline;
        }
        int listSlot = screen.type == 168 ? 19 : 14;
        // Kinds 6, 35 and 193 build their slots[14] in CodeGen.initNode; 107 keeps an animation there.
        if (listSlot < screen.slots.length && screen.type != 6 && screen.type != 35 && screen.type != 193
                && screen.type != 107) {
            screen.slots[listSlot] = entry(1, data);
            attach(view, (Unit) screen.slots[listSlot]);
        }
        // Page 168 scrolls the part under its list (entry 2) with a bar, as Board.setupChildren
        // gives a page one.
        if (screen.type == 168) {
            screen.slots[18] = entry(2, data);
            attach(view, (Unit) screen.slots[18]);
            screen.slots[17] = new Unit(nthChild(2, (Unit) screen.slots[18]), 15);
            bindScrollBar((Unit) screen.slots[17]);
        }
        addSoftKeys(view, screen);
    }

    /**
     * Puts the left (slots[8]) and right (slots[7]) soft-key labels at the bottom of a screen's
     * view: kind 173 items with a kind-19 text child, whose style is the last entry of the shared
     * package (key 5472423) that the screens depend on.
     */
    public static void addSoftKeys(Unit view, Unit screen) {
        Unit root = Board.getRoot();
        Unit shared = loadScreen(5472423);
        Unit style = (Unit) CodeRewriter.getEntry(-1, (Unit) shared.slots[0]);
        CodeRewriter.release(shared);
        short half = (short) (root.level / 2);
        for (int side = 0; side < 2; side++) {
            Unit label = new Unit(173);
            Unit text = new Unit(19);
            setParent(label, text);
            Board.setPosition((short) (side * half), (short) (root.target - 16), label);
            CodeGen.setSize(half, (short) 16, label);
            Board.setPosition((short) 4, (short) 2, text);
            CodeGen.setSize((short) (half - 8), (short) 12, text);
            text.flags[0] = (short) (side * 2);
            CodeGen.setParent(style, text);
            label.flags[1] = 1;
            label.flags[2] = 1;
            setParent(view, label);
            screen.slots[8 - side] = label;
        }
    }

    private static void attach(Unit view, Unit node) {
        if (node != null && node.slots.length > 1) {
            setParent(view, node);
        }
    }

    private static Unit entry(int i, Unit data) {
        Object[] entries = data == null ? null : (Object[]) data.slots[3];
        if (entries == null || i >= entries.length || !(entries[i] instanceof Unit)) {
            return null;
        }
        return (Unit) entries[i];
    }

    /** Undoes bindCurrentPage: the scroll bar and the background go, the views are unbound. */
    public static void unbindPage(Unit screen) {
        if (screen.slots.length > 16 && screen.slots[16] != null) {
            setParent(null, (Unit) screen.slots[16]);
            screen.slots[16] = null;
        }
        releaseAll(screen);
    }

    /**
     * Last step of a screen's teardown: its panels are released and unregistered, its view is
     * detached and its data holder released.
     */
    public static void releaseAll(Unit screen) {
        for (int i = 10; i <= 12 && i < screen.slots.length; i++) {
            Unit panel = screen.slots[i] instanceof Unit ? (Unit) screen.slots[i] : null;
            if (panel != null && (panel.type == 124 || panel.type == 167 || panel.type == 47 || panel.type == 109
                    || panel.type == 184)) {
                Board.releaseNode(panel);
                CodeGen.unregisterObject(panel);
                screen.slots[i] = null;
            }
        }
        if (screen.slots.length > 13 && screen.slots[13] instanceof Unit && ((Unit) screen.slots[13]).type == 13) {
            screen.slots[13] = null;
        }
        if (screen.slots[9] instanceof Unit) {
            setParent(null, (Unit) screen.slots[9]);
            screen.slots[9] = null;
        }
        screen.slots[7] = null;
        screen.slots[8] = null;
        if (screen.slots[5] != null) {
            CodeRewriter.release((Unit) screen.slots[5]);
            screen.slots[5] = null;
            screen.slots[6] = null;
        }
    }

    /**
     * Dialogs of the kind-6 game screen (wrapper kinds 0, 8, 30, 39, 46, 141, 174, 205): slots[0]
     * the instruction panel, slots[1] the step panel, slots[2] the per-target state (kind 102),
     * slots[3] the tab panel and slots[4] the game screen, where soft keys are forwarded.
     */
    public static void initEntry(Unit screen, Unit panel, Unit state, Unit steps, Unit tabs, Unit dialog) {
        dialog.slots[0] = panel;
        dialog.slots[1] = steps;
        dialog.slots[2] = state;
        dialog.slots[3] = tabs;
        dialog.slots[4] = screen;
    }

    /** Replaces the dialog of the game screen by the one for code (CodeGen.updateChild modes). */
    public static void changeState(int code, Unit dialog) {
        CodeGen.updateChild(code, (Unit) dialog.slots[4]);
    }

    /**
     * Closes a dialog of the game screen: the others go back to the step dialog (kind 8); the step
     * dialog, like any screen, leaves through the navigator.
     */
    public static void close(Unit unit) {
        if (!toStepDialog(unit)) {
            back(unit);
        }
    }

    /** A dialog of the game screen other than the step dialog goes back to the step dialog. */
    private static boolean toStepDialog(Unit unit) {
        switch (unit.type) {
            case 0: case 30: case 39: case 46: case 141: case 174: case 205:
                changeState(4, unit);
                return true;
        }
        return false;
    }

    /**
     * Goes back from what unit shows; only a screen pops the navigator's stack. Inside a screen it
     * ends what the screen was doing, and the screen takes its own soft keys again: the moves
     * screen (193) after an entry's edit or its message, the positions page (35) while its board
     * is edited, the region choice (39) once the retry closed its message. A screen leaves the
     * stack and is released, and the screen below is attached again (navigator command -72),
     * takes the focus and is laid out again, which gives its list the focus.
     */
    public static void back(Unit screen) {
        switch (screen.type) {
            case 39:
                Board.showTakeLabels(screen);
                return;
            case 35:
                if (!isEditing((Unit) screen.slots[14])) {
                    break;
                }
            case 193:
                CodeGen.updateSoftKeys(screen);
                return;
        }
        Unit nav = (Unit) ((Unit) Board.getRoot().slots[10]).slots[7];
        Unit stack = (Unit) nav.slots[0];
        // Leaving the in-game menu, which -14 opens alone on the stack, goes back to the game
        // (-13); leaving the last other screen (the main menu) ends the program.
        if (stack.stats[0] == 1 && CodeGen.getTopScreen(stack).type == 44) {
            CodeRewriter.runCommand(-13);
            return;
        }
        if (stack.stats[0] <= 1) {
            try {
                CodeRewriter.exit(CodeRewriter.midlet);
            } catch (ConnectionNotFoundException e) {
            }
            return;
        }
        popScreensAbove(stack.stats[0] - 1, stack);
        Unit top = (Unit) stack.slots[1];
        if (top != null && top.type == 6 && !Board.isAlive((Unit) ((Unit) Board.getRoot().slots[10]).slots[13])) {
            // While the world is idle (status 6, which has no game-screen dialog), going back to
            // the game is -13, which then opens the moves screen (CodeRewriter.runCommand).
            CodeRewriter.runCommand(-13);
        } else if (top != null) {
            Board.dispatchInstruction(-72, nav);
            Board.setFocus(top, Board.getRoot());
            CodeGen.dispatchLayout(top);
        }
    }

    /** Key remap entry of the root table (root.slots[7], read by Board.remapKey). */
    public static void setKeyMapping(int key, int code, Unit root) {
        ((short[]) root.slots[7])[key] = (short) code;
    }

    /**
     * A release of OK (5) on a pressed item of screen ends the press; Board.handleInput then takes
     * the -125 release as the activation of that item. Other releases are not consumed.
     */
    public static boolean onKeyReleased(int key, Unit screen) {
        Unit focus = (Unit) Board.getRoot().slots[4];
        if (key != 5 || focus == null || focus.type != 173 || focus.flags[2] == 0 || !isAncestor(screen, focus)) {
            return false;
        }
        CodeGen.setActiveFlag(false, focus);
        return true;
    }

    /** A widget of screen changed state (text, visibility, primary, pressed or enabled): repaint it. */
    public static void refreshSlot(Unit source, int code, int arg, Unit screen) {
        // An item that becomes primary (the focused or marked one) is armed for a press and
        // shows its content.
        if (code == -128 && source != null && source.type == 173) {
            source.flags[2] = (short) arg;
            CodeRewriter.setStateFlag(arg != 0, (Unit) source.slots[4]);
        }
        if (source != null && source.slots != null && source.slots.length > 1) {
            Board.invalidate(source);
        }
    }

    /**
     * Left and right (3 and 4) switch between the three tabs of the game: on the game screen (kind
     * 6) through its own tab commands 18 to 20, on the tab pages 35, 168 and 27 through the
     * navigator, which replaces the page (commands 22 to 24).
     */
    public static boolean switchTab(int action, Unit screen) {
        int tab = screen.type == 35 ? 0 : screen.type == 168 ? 1 : screen.type == 27 ? 2 : -1;
        if (screen.type == 6) {
            tab = ((Unit) screen.slots[11]).stats[0];
        }
        if (tab < 0 || tab > 2 || (action != 3 && action != 4)) {
            return false;
        }
        tab = (tab + (action == 3 ? 2 : 1)) % 3;
        if (screen.type == 6) {
            return Board.handleCommand(18 + tab, screen);
        }
        Board.dispatchInstruction(22 + tab, (Unit) ((Unit) Board.getRoot().slots[10]).slots[7]);
        return true;
    }

    /**
     * Text labels are measured again after a text change; on the tab pages 27 and 168 the focus
     * goes to the selected item of their list unless it is already inside the list.
     */
    public static void refreshFocus(Unit node) {
        if (node.type == 19) {
            measureText(node);
            return;
        }
        Unit list = (Unit) node.slots[node.type == 168 ? 19 : 14];
        if (list != null && isList(list) && !isAncestor(list, (Unit) Board.getRoot().slots[4])) {
            int sel = list.stats[2];
            Unit item = sel >= 0 && sel < list.stats[1] ? ((Unit[]) list.slots[4])[sel] : list;
            Board.setFocus(item, Board.getRoot());
        }
    }

    /**
     * Puts a screen's linked unit (an animation or sound it owns) on the live list, a timeline
     * from its beginning; the screen's teardown takes it off again (Board.releaseNode:
     * updateCurrent, unregisterObject).
     */
    public static void startLinked(Unit linked) {
        if (linked != null && linked.type == 20) {
            CodeRewriter.play(linked);
        } else if (linked != null) {
            CodeGen.registerObject(linked);
        }
    }

    /** An item can move when it holds the focus (it then gets the primary look). */
    public static boolean holdsFocus(Unit item) {
        return isAncestor(item, (Unit) Board.getRoot().slots[4]);
    }

    /**
     * Gives an item (kind 173) the command it sends (the dialogs' choices, the chooser's closed
     * entries); selects frame code of a sprite (kind 97); containers pass it to their sprite
     * children.
     */
    public static void setStateCode(short code, Unit node) {
        if (node.type == 173) {
            setCommand(code, node);
            return;
        }
        if (node.type == 97) {
            setFrame(code, node);
            return;
        }
        if (isLeaf(node)) {
            return;
        }
        for (Unit child = (Unit) node.slots[3]; child != null; child = (Unit) child.slots[0]) {
            if (child.type == 97) {
                setFrame(code, child);
            }
        }
    }

    /** Frame index of a sprite (stats[0]). */
    public static void setFrame(int frame, Unit sprite) {
        if (sprite.stats[0] != frame) {
            sprite.stats[0] = frame;
            Board.invalidate(sprite);
        }
    }

    /** Toggle elem of a tab panel (kind 167 keeps three in slots[3]). */
    public static void setToggle(int elem, boolean on, Unit panel) {
        ((boolean[]) panel.slots[3])[elem] = on;
        if (panel.slots[2] != null) {
            Board.invalidate((Unit) panel.slots[2]);
        }
    }

    /** Marks the row of the language list (slots[15]) whose key is code. */
    public static void markLanguageRow(short code, Unit screen) {
        Unit list = (Unit) screen.slots[15];
        int sel = CodeGen.indexOfLanguage(code, screen);
        for (int i = 0; list != null && i < list.stats[1]; i++) {
            Board.setPrimaryFlag(i == sel, ((Unit[]) list.slots[4])[i]);
        }
    }

    /** Shows or hides child according to the visibility of unit. */
    public static void syncVisibility(Unit unit, Unit child) {
        CodeRewriter.setStateFlag(unit.state != 0, child);
    }

    /** Repaints unit and what it holds. */
    public static void refreshChildren(Unit unit) {
        Board.invalidate(unit);
    }

    /** One turn of a timed game item. */
    public static void stepItem(Unit item) {
        Board.stepState(item);
    }

    /**
     * A menu item (kind 173) takes the look of width width: its first child is widened to the
     * given width and, when wide, the item too. child is the child that gets the candidate style.
     */
    public static void layoutCell(Unit item, int width, int child, boolean primary, boolean wide) {
        Unit back = nthChild(0, item);
        if (back != null) {
            CodeGen.setSize((short) width, back.target, back);
            Board.setPrimaryFlag(primary, back);
        }
        if (wide) {
            CodeGen.setSize((short) width, item.target, item);
        }
        Unit cell = nthChild(child, item);
        if (cell != null && cell != back) {
            Board.invalidate(cell);
        }
    }

    /** Ends the layout of a menu item: its height follows its lowest child. */
    public static void finishLayout(Unit item) {
        int bottom = 0;
        for (Unit child = (Unit) item.slots[3]; child != null; child = (Unit) child.slots[0]) {
            if (child.state != 0 && child.limit + child.target > bottom) {
                bottom = child.limit + child.target;
            }
        }
        CodeGen.setSize(item.level, (short) bottom, item);
    }

    /** Frame code of a section (the sprites in it). */
    public static void applyCode(int code, Unit section) {
        setStateCode((short) code, section);
    }

    /** Widens node to width (when above 0) and gives its text children the style (when set). */
    public static void applyAt(Unit node, int width, int height, Unit style) {
        if (width > 0 || height > 0) {
            CodeGen.setSize(width > 0 ? (short) width : node.level, height > 0 ? (short) height : node.target, node);
        }
        if (style == null || isLeaf(node)) {
            if (style != null && node.type == 19) {
                CodeGen.setParent(style, node);
            }
            return;
        }
        for (Unit child = (Unit) node.slots[3]; child != null; child = (Unit) child.slots[0]) {
            if (child.type == 19) {
                CodeGen.setParent(style, child);
            }
        }
    }

    // The world (root.slots[10].slots[13], kind 54):
    // stats[1] status: the mode (CodeGen.updateChild) of the game screen's dialog in play while
    // the scenario goal (slots[3], kind 75: stats[0] step 0..2, stats[1] the opcode it waits for)
    // is unfinished, 6 (no dialog) once it is done. state: key of the current entry (set by a
    // move, opcode 9). index, target, kind: saved cursors of the tab pages 27, 35 and 168.
    // stats[0] the value the last action recorded (opcode 28), stats[2] and stats[3] the values
    // of the last result (opcodes 13, 14); -1 while none. rank: the summary flags that
    // CodeGen.hasFlag reads (bit 0 goal done, 1 a single result, 2 a code assigned, 3 a move
    // made, 4 a paired result). slots[0]: the twelve regions, false once taken by a move.
    // slots[10] (kind 100): the scenario, its map (kind 230) in slots[0].

    /** The scenario item of a region is set (Board.isFlagSet) once an entry has stood in it. */
    private static void setItem(int region, Unit world) {
        Unit item = CodeGen.findByKey(region, (Unit) world.slots[10]);
        if (item != null) {
            item.state = 1;
        }
    }

    /**
     * The status of a world, the week day of a date, else CodeGen.getCount (the mode of the page
     * control, for one).
     */
    public static int getCount(Unit unit) {
        if (unit.type == 206) {
            return CodeRewriter.getWeekDay(unit);
        }
        return unit.type == 54 ? unit.stats[1] : CodeGen.getCount(unit);
    }

    /**
     * Applies one game event to the world. A dialog of the game screen announces itself when it
     * is built (3, 12, 7, 15, 23, 29, 30) and becomes the phase in play; moves, results and
     * cursors are recorded; the scenario goal steps on when the event is the one it waits for,
     * and its end (10) leaves the world idle, so that the next screen is the moves screen, whose
     * opening (19) starts the goal again.
     */
    public static void applyOpcode(int op, int a, int b, Unit world) {
        Unit goal = (Unit) world.slots[3];
        int phase = -1;
        switch (op) {
            case 3:
                phase = 1;
                break;
            case 12:
                phase = 4;
                break;
            case 7:
                phase = 2;
                break;
            case 15:
                phase = 5;
                break;
            case 23:
                phase = 9;
                break;
            case 29:
                phase = 10;
                break;
            case 30:
                phase = 11;
                break;
            case 9:
                // The first entry of a freshly built world (CodeGen.buildNode leaves state -1)
                // starts the round: the records of the last one are cleared and the entries go
                // back to their home regions (the keys of their records), whose items alone are
                // set.
                Vector targets = world.slots[10] == null ? null : (Vector) ((Unit) world.slots[10]).slots[4];
                Vector items = world.slots[10] == null ? null : (Vector) ((Unit) world.slots[10]).slots[3];
                if (world.state == -1) {
                    world.rank = 0;
                    world.limit = 0;
                    world.stats[0] = -1;
                    world.stats[2] = -1;
                    world.stats[3] = -1;
                    for (int i = 0; items != null && i < items.size(); i++) {
                        ((Unit) items.elementAt(i)).state = 0;
                    }
                    for (int i = 0; targets != null && i < targets.size(); i++) {
                        Unit home = record((Unit) targets.elementAt(i));
                        if (home != null) {
                            CodeGen.setKey(CodeGen.getKey(home), (Unit) targets.elementAt(i));
                            setItem(CodeGen.getKey(home), world);
                        }
                    }
                }
                // The entry that stands in region a becomes current; where the current one has
                // joined another there, that other one takes over.
                int current = world.state;
                for (int i = 0; targets != null && i < targets.size(); i++) {
                    if (CodeGen.getKey((Unit) targets.elementAt(i)) == a) {
                        world.state = (short) CodeRewriter.readArg((Unit) targets.elementAt(i));
                        if (world.state != current) {
                            break;
                        }
                    }
                }
                phase = 4;
                break;
            case 6:
                world.rank |= 4;
                break;
            case 10:
                world.rank |= 1;
                world.stats[1] = 6;
                break;
            case 13:
                world.stats[2] = a;
                world.stats[3] = b;
                world.rank |= 16;
                break;
            case 14:
                world.stats[2] = a;
                world.stats[3] = -1;
                world.rank |= 2;
                break;
            case 19:
                if (goal != null) {
                    goal.stats[0] = 0;
                    goal.stats[1] = ((int[]) goal.slots[0])[0];
                }
                world.stats[1] = 4;
                break;
            case 22:
                world.kind = (short) a;
                break;
            case 28:
                world.stats[0] = a;
                break;
            case 31:
                // The current entry moves (from region a) to region b, which it takes.
                if (b >= 0 && b < 12) {
                    world.limit |= 1 << b;
                    setItem(b, world);
                    Unit moved = CodeRewriter.resolveTarget(world);
                    if (moved != null) {
                        CodeGen.setKey(b, moved);
                    }
                }
                world.rank |= 8;
                break;
            case 32:
                world.target = (short) a;
                break;
            case 34:
                world.index = (short) (a + 6);
                break;
        }
        if (phase != -1 && (goal == null || goal.stats[0] != 2)) {
            world.stats[1] = phase;
        }
        if (goal != null && goal.stats[0] != 2 && goal.stats[1] == op) {
            Board.stepState(goal);
        }
    }

    /**
     * Number of codes set, from the start, in a world entry record (kind 88); for the page tracker
     * (kind 95) the progress of its current item (slots[2], 4 = done).
     */
    public static int countOf(Unit unit) {
        int[] codes = (int[]) (unit.type == 95 ? unit.slots[2] : unit.slots[0]);
        if (unit.type == 95) {
            return unit.stats[0] < 0 ? 0 : codes[unit.stats[0]];
        }
        int n = 0;
        while (n < codes.length && codes[n] != -1) {
            n++;
        }
        return n;
    }

    /**
     * The world's scenario holds an item in region i. The options page shows row i of its third
     * group for such a region; the row toggles the region's flag (world.slots[0]).
     */
    public static boolean containsItem(int i, Unit world) {
        return CodeGen.findByKey(i, (Unit) world.slots[10]) != null;
    }

    /**
     * The world's position is index (see opcode 9); an entry's position is the index of its
     * kind-79 record (CodeRewriter.getIndex); any other unit compares its own index field.
     */
    public static boolean isCurrentIndex(int index, Unit unit) {
        if (unit.type == 54) {
            return unit.state == index;
        }
        return record(unit) != null ? CodeRewriter.getIndex(unit) == index : unit.index == index;
    }

    /** The selected entry of a board has been placed (its one-based position is set). */
    public static boolean isSelectionPlaced(Unit board) {
        Unit[] entries = (Unit[]) board.slots[16];
        int i = board.stats[2];
        return i >= 0 && i < entries.length && entries[i] != null && entries[i].stats[0] > 0;
    }

    /** The world while its scenario goal is unfinished; a board while it is being edited. */
    public static boolean isLocked(Unit unit) {
        return unit.type == 54 ? Board.isGoalUnfinished(unit) : isEditing(unit);
    }

    /** Award i of the progress unit (root.slots[10].slots[0]) has been won. */
    public static boolean isUnlocked(int i, Unit progress) {
        return ((boolean[]) progress.slots[0])[i];
    }

    /** The store is offered after a round: it has products to show (isReady). */
    public static boolean isUnlocked(Unit store) {
        return isReady(store);
    }

    /**
     * The store's catalogue (kind 200, slots[0]) is loaded and its mode (stats[4], from MG_Impl;
     * Board.loadProducts sets it back to 0 when no product of MG_PRODUCTS is in the catalogue)
     * is set.
     */
    public static boolean isReady(Unit store) {
        return store.stats[4] != 0 && store.slots[0] != null && CodeGen.isResolved((Unit) store.slots[0]);
    }

    /** The map of the world's scenario (kind 230), shared by the board views. */
    public static Unit getScenarioMap(Unit world) {
        Unit game = (Unit) world.slots[10];
        return game == null ? null : (Unit) game.slots[0];
    }

    /** Side side's choice (-1 none) recorded for item key of the world. */
    public static int getRecordedChoice(int key, int side, Unit world) {
        Unit rec = world.slots[10] == null ? null : record(Board.findByArg(key, world));
        return rec == null ? -1 : ((int[]) rec.slots[2])[side];
    }

    // The kind-79 record a game item leads to through its slots[1] chain, or null.
    private static Unit record(Unit item) {
        while (item != null && item.type != 79) {
            item = item.slots.length > 1 && item.slots[1] instanceof Unit ? (Unit) item.slots[1] : null;
        }
        return item;
    }

    /** The item already carries code: its chosen code or one of the three marks (4 = free). */
    public static boolean hasMarker(int code, Unit item) {
        Unit rec = record(item);
        if (rec == null) {
            return false;
        }
        if (rec.stats[8] == code) {
            return true;
        }
        int[] codes = (int[]) rec.slots[0];
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == code) {
                return true;
            }
        }
        return false;
    }

    /** How many of the three codes offered by dialog (slots[7]) the current item already has. */
    public static int countMatches(Unit dialog) {
        Unit item = CodeRewriter.resolveTarget((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]);
        int[] codes = (int[]) dialog.slots[7];
        int n = 0;
        for (int i = 0; i < codes.length; i++) {
            if (hasMarker(codes[i], item)) {
                n++;
            }
        }
        return n;
    }

    /** One of the four corner values of the program's record is the input's value. */
    public static boolean isCornerMatch(Unit program, Unit input, Unit buffer) {
        Unit rec = record(program);
        int[] corners = rec == null ? new int[0] : (int[]) rec.slots[2];
        for (int i = 0; i < corners.length; i++) {
            if (corners[i] == input.stats[0]) {
                return true;
            }
        }
        return false;
    }

    /** A record dropped on target takes the target's block and selected index. */
    public static void assignIndices(Unit rec, Unit target, Unit program) {
        rec.stats[7] = Board.findBlockIndex(target);
        rec.stats[2] = getSelectedIndex(target);
    }

    /**
     * Steps the choice that a board entry is editing (Board.setState: stats[0] in state 1,
     * stats[2] in state 2) back or forth over the twelve regions, one-based, 0 for none.
     */
    public static void advanceSelection(boolean forward, Unit entry) {
        int choice = entry.stats[3] == 2 ? 2 : 0;
        int next = entry.stats[choice] + (forward ? 1 : -1);
        entry.stats[choice] = next < 0 ? 0 : next > 12 ? 12 : next;
        Board.invalidate(entry);
    }

    /** The levels differ, so a channel can move from one to the other. */
    public static boolean canApply(Unit channel, Unit from, Unit to) {
        return from != null && to != null && CodeGen.getLevel(from) != CodeGen.getLevel(to);
    }

    /** Moves channel to the level of to. */
    public static void apply(Unit channel, Unit from, Unit to) {
        channel.index = CodeGen.getLevel(to);
    }

    /** The name of a game item: its data unit (slots[0]) keeps the name Block in slots[0]. */
    public static Block getName(Unit item) {
        return (Block) ((Unit) item.slots[0]).slots[0];
    }

    /** Third value of a dated record (kind 206): its week day. */
    public static int getLevel(Unit record) {
        return CodeRewriter.getWeekDay(record);
    }

    /**
     * Picture of region region for the cells of a board: entry region + 1 of its package, whose
     * entry 0 is the colour of a marked region (CodeGen.getShortArray).
     */
    public static Unit getRegionPicture(int region, Unit board) {
        return (Unit) CodeRewriter.getEntry(region + 1, (Unit) ((Unit) board.slots[19]).slots[0]);
    }

    /** A move (a registered tween, slots[28]) is still running on the board. */
    public static boolean hasPendingItem(Unit board) {
        return board.slots[28] != null && Board.isRegistered((Unit) board.slots[28]);
    }

    /** Shows the choices of the entry panel of item i of a board (slots[16]) after they changed. */
    public static void refreshSlots(int i, Unit board) {
        Unit entry = ((Unit[]) board.slots[16])[i];
        if (entry != null && entry.slots[11] != null) {
            showChoices(entry);
        }
    }

    private static void showChoices(Unit entry) {
        CodeGen.selectEntry(entry.stats[0], false, (Unit) entry.slots[6]);
        CodeGen.selectEntry(entry.stats[2], false, (Unit) entry.slots[7]);
    }

    /**
     * Makes the parts of a board's entry (kind 135) when it is first laid out: its panel
     * (slots[2]) at the bottom of its screen holds the body (slots[11]) with the two choice
     * columns, slots[6] the region the item comes from and slots[7] the one it goes to (kind
     * 189: item n names region n - 1, item 0 is the column's prompt), and the arrows beside
     * them (slots[14], slots[15]); the frame (slots[21]) marks the column being edited and the
     * marker (slots[8]) keeps the place of the body (CodeGen.updateLayout).
     */
    public static void buildEntry(Unit entry) {
        if (entry.slots[11] != null) {
            return;
        }
        Unit root = Board.getRoot();
        Unit view = CodeRewriter.findRoot((Unit) entry.slots[0]);
        Unit panel = (Unit) entry.slots[2];
        short w = (short) (root.level - 16);
        Board.setPosition((short) 8, (short) (root.target - 108), panel);
        CodeGen.setSize(w, (short) 60, panel);
        panel.state = 1;
        setParent(view, panel);
        setParent(panel, colour(0, 0, w, 60, makeColor(48, 80, 140)));
        Unit body = new Unit(165);
        Board.setPosition((short) 0, (short) 24, body);
        CodeGen.setSize(w, (short) 36, body);
        body.state = 1;
        setParent(panel, body);
        setParent(body, colour(0, 0, w, 36, makeColor(24, 40, 72)));
        entry.slots[11] = body;
        Unit style = (Unit) CodeRewriter.getEntry(-1, (Unit) ((Unit) entry.slots[1]).slots[0]);
        for (int side = 0; side < 2; side++) {
            Unit column = new Unit(13, 189);
            for (int n = 0; n < 13; n++) {
                Unit item = new Unit(165);
                item.stats = new int[] {n};
                Board.setPosition((short) (side * w / 2 + 4), (short) 18, item);
                CodeGen.setSize((short) (w / 2 - 8), (short) 14, item);
                Unit text = new Unit(19);
                CodeGen.setSize((short) (w / 2 - 8), (short) 14, text);
                CodeGen.setParent(style, text);
                setParent(item, text);
                if (n > 0) {
                    CodeGen.setLabelText(CodeGen.loadText(CodeRewriter.nameTextId(n - 1, false)), text);
                }
                setParent(body, item);
                CodeGen.enqueue(item, column);
            }
            entry.slots[6 + side] = column;
            Board.setItemLabel(column, 0, side == 0, 0, entry);
            setParent(panel, (Unit) entry.slots[14 + side]);
        }
        entry.slots[21] = colour(0, 0, 28, 16, makeColor(80, 120, 192));
        entry.slots[8] = new Unit(165);
        setParent(view, (Unit) entry.slots[8]);
        showChoices(entry);
    }

    private static Unit colour(int x, int y, int w, int h, short[] rgb) {
        Unit rect = new Unit(231);
        Board.setPosition((short) x, (short) y, rect);
        CodeGen.setSize((short) w, (short) h, rect);
        rect.slots[2] = rgb;
        rect.state = 1;
        return rect;
    }

    /** A move target chosen on board (stats[2]) is a region next to the current one. */
    public static boolean isValid(Unit board) {
        int sel = board.stats[2];
        Unit target = CodeRewriter.resolveTarget((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]);
        int cur = target == null ? -1 : CodeGen.getKey(target);
        int[][] links = (int[][]) ((Unit) board.slots[5]).slots[5];
        return sel >= 0 && sel < 12 && cur >= 0 && cur < 12 && sel != cur && links[cur][sel] == 1;
    }

    /**
     * Ends a dialog after its move was recorded; an open pad (kind 142) closes and starts again
     * from its first step.
     */
    public static void commit(Unit unit) {
        if (unit.type == 142) {
            unit.stats[0] = 0;
            CodeRewriter.setStateFlag(false, unit);
            return;
        }
        close(unit);
    }

    /**
     * Drops the screens above depth from the screen stack: their views go at once, the screens
     * once the command that left them is over (releasePopped), since it may still read them.
     */
    public static void popScreensAbove(int depth, Unit stack) {
        while (stack.stats[0] > depth && stack.slots[1] != null) {
            Unit top = (Unit) stack.slots[1];
            Board.popEntry(stack);
            Unit view = CodeRewriter.findRoot(top);
            if (view != null && view != top) {
                setParent(null, view);
            }
            POPPED.addElement(top);
        }
    }

    /** Screens taken off the stack wait for their release. */
    public static boolean hasPopped() {
        return POPPED.size() > 0;
    }

    /** Releases the screens taken off the stack; the game loop calls it after the keys. */
    public static void releasePopped() {
        while (POPPED.size() > 0) {
            Unit screen = (Unit) POPPED.elementAt(0);
            POPPED.removeElementAt(0);
            Board.releaseNode(screen);
        }
    }

    /** After the game was reset the top screen is laid out again. */
    public static void relayoutScreen(Unit screen) {
        CodeGen.dispatchLayout(screen);
    }

    /** Marks a record (the save slots of root.slots[10].slots[6]) with phase and as changed. */
    public static void setPhase(int phase, Unit record) {
        record.phase = (short) phase;
        CodeGen.markDirty(record);
    }

    /**
     * The three codes a dialog offers for a world entry: its record (kind 79) keeps them in a
     * shuffled order in slots[1].
     */
    public static int getOfferedCode(int n, Unit entry) {
        Unit rec = record(entry);
        return rec == null ? -1 : ((int[]) rec.slots[1])[n];
    }

    /**
     * Opens the game screen's dialog for code (as changeState) on entry key, which becomes the
     * world's current entry.
     */
    public static void openWith(int code, int key, Unit dialog) {
        ((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]).state = (short) key;
        changeState(code, dialog);
    }

    /**
     * The record of group (its records in slots[0], CodeGen's getSize of them) that comes offset
     * places after the record with argument key, counting round the group.
     */
    public static Unit lookupSlot(int key, int offset, Unit group) {
        Unit[] recs = Board.children(group);
        int n = getSize(group);
        for (int i = 0; i < n; i++) {
            if (CodeRewriter.readArg(recs[i]) == key) {
                return recs[(i + offset) % n];
            }
        }
        return null;
    }

    /** Puts a unit's counters back (a world: status 6, no pending goal); an empty slot is allowed. */
    public static void resetState(Unit unit) {
        if (unit != null) {
            Board.resetCounters(unit);
        }
    }

    // Boards (kinds 60, 81, 125, 201): map slots[5] (kind 230), cell layer slots[12],
    // current region stats[2], edit mode stats[6] (kinds 81, 201: Board.setEditable), shown
    // flags[1] (CodeGen.setVisible).

    /** Region index of map cell (x, y) (first int of the cell's record), -1 off the map. */
    public static int lookupTileIndex(int x, int y, Unit map) {
        if (x < 0 || y < 0 || x >= map.stats[3] || y >= map.stats[0]) {
            return -1;
        }
        return ((int[]) map.slots[4])[(y * map.stats[3] + x) * map.stats[2]];
    }

    /** Cell (x, y) is land: its type (second int of the record) is not 0. */
    public static boolean isInside(int x, int y, Unit map) {
        return x >= 0 && y >= 0 && x < map.stats[3] && y < map.stats[0]
                && ((int[]) map.slots[4])[(y * map.stats[3] + x) * map.stats[2] + 1] != 0;
    }

    /**
     * Initial view of a board: no scroll yet and not shown. Its cell layer (slots[12],
     * shown where the board is attached) holds the sprites that drawBoard adds (slots[9], slots[6]);
     * slots[13] and slots[14] are the pictures of a region's cells, slots[34] the colour of a
     * marked region (placeholders: flat colours).
     */
    public static void initBoardView(Unit board) {
        board.flags[0] = 0;
        board.flags[1] = 0;
        // The shared package that the board's pictures stand in; CodeGen.release gives it back.
        board.slots[4] = loadScreen(5472423);
        Unit map = (Unit) board.slots[5];
        int cw = CodeRewriter.getCellSize(board);
        int ch = Board.getSpacing(board);
        Unit layer = new Unit(165);
        CodeGen.setSize((short) (map.stats[3] * cw), (short) (map.stats[0] * ch), layer);
        layer.state = 1;
        board.slots[12] = layer;
        board.slots[13] = picture(cw, ch, 0x507840);
        board.slots[14] = picture(cw, ch, 0x90C870);
        board.slots[9] = new Unit[map.stats[3] * map.stats[0] * 6];
        board.slots[6] = new Unit[map.stats[3] * map.stats[0]];
        if (board.slots.length > 34) {
            board.slots[34] = makeColor(240, 200, 64);
        }
        // Kinds 81 and 201 keep a pattern in slots[24] that Board.drawBoard aligns with the cells.
        if (board.type == 81 || board.type == 201) {
            Unit pattern = new Unit(165);
            setParent(layer, pattern);
            board.slots[24] = pattern;
        }
    }

    private static Unit picture(int w, int h, int rgb) {
        Unit picture = new Unit(171);
        Image image = Image.createImage(w, h);
        Graphics g = image.getGraphics();
        g.setColor(rgb);
        g.fillRect(0, 0, w, h);
        picture.slots[1] = image;
        picture.target = (short) w;
        picture.state = (short) h;
        return picture;
    }

    /** The cells of a map board (kind 125): a picture sprite and a colour box for each region cell. */
    private static void addCells(Unit board) {
        Unit map = (Unit) board.slots[5];
        int cw = CodeRewriter.getCellSize(board);
        int ch = Board.getSpacing(board);
        for (int row = 0; row < map.stats[0]; row++) {
            for (int col = 0; col < map.stats[3]; col++) {
                int cell = col + map.stats[3] * row;
                if (CodeRewriter.hasPart(lookupTileIndex(col, row, map), board) && ((Unit[]) board.slots[24])[cell] == null) {
                    Unit sprite = new Unit(229);
                    Board.setPosition((short) (col * cw + board.level), (short) (row * ch + board.kind), sprite);
                    setParent((Unit) board.slots[12], sprite);
                    ((Unit[]) board.slots[24])[cell] = sprite;
                    Unit box = new Unit(231);
                    Board.setPosition((short) (col * cw + board.level), (short) (row * ch + board.kind), box);
                    CodeGen.setSize((short) cw, (short) ch, box);
                    setParent((Unit) board.slots[12], box);
                    ((Unit[]) board.slots[8])[cell] = box;
                }
            }
        }
    }

    /**
     * Scrolls the text view of a per-target unit (kind 102, its slots[6] kind 33 with the content
     * in slots[2]): 1 one line up, 2 one line down, 0 back to the top.
     */
    public static void scrollText(int dir, Unit unit) {
        Unit view = (Unit) unit.slots[6];
        Unit content = view == null ? null : (Unit) view.slots[2];
        if (content == null) {
            return;
        }
        int y = dir == 0 ? 0 : content.flags[0] + (dir == 1 ? -13 : 13);
        int max = content.target - view.target;
        if (y > max) {
            y = max;
        }
        if (y < 0) {
            y = 0;
        }
        Board.invalidate(content);
        content.flags[0] = (short) y;
        Board.invalidate(content);
    }

    /**
     * The cells of a board of kinds 81 and 201 (slots[26]), made once and hidden: each takes the
     * picture of its region (Board.updateGrid) and is then shown.
     */
    private static void addGrid(Unit board) {
        Unit map = (Unit) board.slots[5];
        Unit[] cells = (Unit[]) board.slots[26];
        if (cells.length == 0 || cells[0] != null) {
            return;
        }
        int cw = CodeRewriter.getCellSize(board);
        int ch = Board.getSpacing(board);
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new Unit(229);
            Board.setPosition((short) (i % map.stats[3] * cw + board.level), (short) (i / map.stats[3] * ch + board.kind), cells[i]);
            CodeGen.setSize((short) cw, (short) ch, cells[i]);
            cells[i].state = 0;
            setParent((Unit) board.slots[12], cells[i]);
        }
        Board.updateGrid(false, board);
        for (int i = 0; i < cells.length; i++) {
            CodeRewriter.setStateFlag(true, cells[i]);
        }
    }

    /** Scrolls the cell layer so that region group is centred on the board's view. */
    public static void centreOnRegion(int region, Unit board) {
        if (board.type == 125) {
            addCells(board);
        } else if (board.type == 81 || board.type == 201) {
            addGrid(board);
            // A board being edited (Board.setEditable) edits the entry its selection reaches.
            if (board.stats[6] != 0) {
                buildEntry(((Unit[]) board.slots[16])[region]);
            }
        }
        Unit layer = (Unit) board.slots[12];
        Unit map = (Unit) board.slots[5];
        Unit view = layer == null ? null : (Unit) layer.slots[1];
        if (view == null) {
            return;
        }
        int minX = 9999;
        int minY = 9999;
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < map.stats[0]; y++) {
            for (int x = 0; x < map.stats[3]; x++) {
                if (Board.cellMatches(x, y, region, board)) {
                    minX = x < minX ? x : minX;
                    maxX = x > maxX ? x : maxX;
                    minY = y < minY ? y : minY;
                    maxY = y > maxY ? y : maxY;
                }
            }
        }
        if (maxX < 0) {
            return;
        }
        int cw = CodeRewriter.getCellSize(board);
        int ch = Board.getSpacing(board);
        int x = view.level / 2 - (board.level + (minX + maxX + 1) * cw / 2);
        int y = view.target / 2 - (board.kind + (minY + maxY + 1) * ch / 2);
        Board.setPosition((short) (x > 0 ? 0 : x), (short) (y > 0 ? 0 : y), layer);
    }

    /** A board is anchored once its map is set and its view initialised. */
    public static boolean isAnchored(Unit board) {
        return board.slots[5] != null && board.flags[0] != 9999
                && (board.type != 125 || CodeGen.isResolved((Unit) board.slots[17]));
    }

    /** Makes region row the current one of board. */
    public static void selectRow(int row, Unit board) {
        board.stats[2] = row;
        Board.invalidate(board);
    }

    /** Shows the entry panel of region row. */
    public static void showRow(int row, Unit board) {
        Unit entry = ((Unit[]) board.slots[16])[row];
        if (entry != null) {
            CodeRewriter.setStateFlag(true, entry);
        }
    }

    /** Shows the entry panel of region row marked for editing. */
    public static void editRow(int row, Unit board) {
        Unit entry = ((Unit[]) board.slots[16])[row];
        if (entry != null) {
            CodeRewriter.setStateFlag(true, entry);
            Board.setPrimaryFlag(true, entry);
        }
    }

    /** Flags a board (Board.isFlagged) and draws it again for its current region. */
    public static void setFlagAndApply(boolean flag, Unit board) {
        board.target = (short) (flag ? 1 : 0);
        Board.drawBoard(board.stats[2], board);
    }

    /** Shows node in view. */
    public static void showIn(Unit node, Unit view) {
        setParent(view, node);
        CodeRewriter.setStateFlag(true, node);
    }

    /** A kind-174 dialog can close once its screen is loaded. */
    public static boolean canClose(Unit dialog) {
        return dialog.slots[5] == null || CodeGen.isResolved((Unit) dialog.slots[5]);
    }

    /** The channel is enabled and has volume. */
    public static boolean isAudible(Unit channel) {
        return channel.state != 0 && channel.limit > 0;
    }

    /** Starts or stops the Player of the channel's sound. */
    public static void applyEnabled(boolean on, Unit channel) {
        Unit sound = (Unit) channel.slots[0];
        Player player = sound == null ? null : (Player) sound.slots[2];
        if (player == null) {
            return;
        }
        try {
            if (on) {
                player.start();
            } else {
                player.stop();
            }
            channel.index = (short) (on ? 1 : 0);
        } catch (Exception e) {
            channel.index = 0;
        }
    }


    /**
     * Loads the resource with this key and returns its holder (kind 209) with the block ready:
     * blocks still waiting in the load queue are loaded first, in queue order, so dependencies
     * come before the blocks that need them.
     */
    public static Unit loadScreen(int key) {
        Unit ctx = (Unit) ((Unit) Board.getRoot().slots[10]).slots[8];
        Unit holder = CodeGen.resolveNode(key, Board.getLanguage(), 0, ctx);
        loadQueued(holder);
        return holder;
    }

    /**
     * Loads the blocks waiting in the load queue, in queue order, until holder is resolved; a
     * null holder (the game loop's deferred loads) takes them all.
     */
    public static void loadQueued(Unit holder) {
        Vector queue = (Vector) CodeRewriter.appContext.slots[7];
        while ((holder == null || !CodeGen.isResolved(holder)) && queue.size() > 0) {
            Unit block = (Unit) queue.elementAt(0);
            queue.removeElementAt(0);
            CodeGen.advanceState(block);
        }
    }

    // The cached holder for key, or null; a localized key also needs the current language.
    public static Unit findEntry(int key, Unit ctx) {
        Unit holder = ((Unit[]) ctx.slots[1])[key & 0x7FFF];
        if (holder == null || holder.stats[0] != key) {
            return null;
        }
        if ((key & Integer.MIN_VALUE) != 0 && holder.target != Board.getLanguage()) {
            return null;
        }
        return holder;
    }

    // One byte from a stream unit (see CodeRewriter.read).
    public static byte readByteOf(Unit src) {
        if (src.type == 14) {
            return readByteOf((Unit) src.slots[1]);
        }
        if (src.type == 91) {
            byte[] scratch = (byte[]) src.slots[0];
            CodeRewriter.read(scratch, 0, 1, src);
            return scratch[0];
        }
        return ((byte[]) src.slots[0])[src.stats[1]++];
    }

    // Three unsigned colour bytes (red, green, blue).
    public static void readColorTriplet(Unit src, short[] rgb) {
        for (int i = 0; i < 3; i++) {
            rgb[i] = (short) (readByteOf(src) & 0xff);
        }
    }

    /**
     * Releases the picture (slots[14]) that a screen with pictures picked before, ahead of a new
     * random pick (Board.pickRandomPicture).
     */
    public static void releasePicture(Unit screen) {
        if (screen.flags[2] != 0 && screen.slots[14] != null) {
            CodeRewriter.release((Unit) screen.slots[14]);
            screen.slots[14] = null;
        }
    }

    /**
     * Opens part k of the archive whose resource name is in reader.slots[1] into slots[2]
     * (null when absent). Part 0 is the name itself, part k > 0 the name followed by k.
     */
    public static void openPart(int k, Unit reader) {
        Block path = (Block) reader.slots[1];
        String name = CodeRewriter.readString(path, 0, CodeGen.arrayLength(path.elements));
        if (k > 0) {
            name = name + k;
        }
        InputStream old = (InputStream) reader.slots[2];
        if (old != null) {
            try {
                old.close();
            } catch (IOException e) {
            }
        }
        reader.slots[2] = reader.getClass().getResourceAsStream(name);
    }

    // Reopens part k and places the position (stats[2]) at its start and stats[4] at its end.
    public static void resetStream(int k, Unit reader) {
        openPart(k, reader);
        reader.stats[2] = k * reader.stats[3];
        reader.stats[4] = reader.stats[2] + reader.stats[3];
        if (reader.stats[4] > reader.stats[1]) {
            reader.stats[4] = reader.stats[1];
        }
    }

    // Moves the reader to an absolute position, reopening a part when the position lies behind.
    public static void seekTo(int offset, Unit reader) {
        if (offset < reader.stats[2] || offset >= reader.stats[4]) {
            resetStream(offset / reader.stats[3], reader);
        }
        InputStream in = (InputStream) reader.slots[2];
        try {
            while (reader.stats[2] < offset) {
                long n = in.skip(offset - reader.stats[2]);
                if (n <= 0) {
                    if (in.read() < 0) {
                        throw new IOException("end of archive");
                    }
                    n = 1;
                }
                reader.stats[2] += (int) n;
            }
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }
}
