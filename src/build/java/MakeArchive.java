import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/*
 * Writes the data archive (gamelib.bin) that the program reads its screens, texts, glyph sets,
 * images and sounds from. From the project folder:
 *   javac -d target/build src/build/java/*.java
 *   java -cp target/build MakeArchive src/main/resources/gamelib.bin
 *
 * Layout (all big-endian): int part size (0 = one file), int total length, int package count N,
 * N int package offsets, then the packages. A package: bool 0, int 0 (no skipped shorts), int
 * entry count, int shared-table size, then its entries as object records (type byte, bit 7 =
 * keep for back references: 0 null, 1 back reference, 2 Unit, 3 Block, 4 byte[], 5 short[],
 * 6 int[], 7 Integer).
 *
 * Resource key = (package << 15) | cache slot; bit 31 adds the language index (codes 7, 28, 31,
 * 38 -> 0..3) to the package number, so a localized package takes four numbers. Packages that the
 * program only loads as dependencies of others (Board.fillChildKeys) and never reads are empty.
 */
public final class MakeArchive {
    static final int LANGUAGES = 4;
    static final Map<Integer, List<Obj>> PACKAGES = new TreeMap<Integer, List<Obj>>();

    public static void main(String[] args) throws IOException {
        build();
        FileOutputStream out = new FileOutputStream(args[0]);
        out.write(archive());
        out.close();
    }

    static byte[] archive() {
        int count = 0;
        for (int n : PACKAGES.keySet()) {
            count = Math.max(count, n + 1);
        }
        byte[][] bodies = new byte[count][];
        byte[] empty = pack(new ArrayList<Obj>());
        int size = 12 + 4 * count + empty.length;
        for (int n = 0; n < count; n++) {
            List<Obj> entries = PACKAGES.get(n);
            if (entries != null) {
                bodies[n] = pack(entries);
                size += bodies[n].length;
            }
        }
        Out out = new Out();
        out.i(0);
        out.i(size);
        out.i(count);
        int position = 12 + 4 * count + empty.length;
        for (int n = 0; n < count; n++) {
            // a number no job asks for points at the empty package
            out.i(bodies[n] == null ? 12 + 4 * count : position);
            position += bodies[n] == null ? 0 : bodies[n].length;
        }
        out.raw(empty);
        for (int n = 0; n < count; n++) {
            if (bodies[n] != null) {
                out.raw(bodies[n]);
            }
        }
        return out.toByteArray();
    }

    static byte[] pack(List<Obj> entries) {
        Out body = new Out();
        for (Obj e : entries) {
            Obj.write(e, body);
        }
        Out out = new Out();
        out.b(0);
        out.i(0);
        out.i(entries.size());
        out.i(body.shared.size());
        out.raw(body.toByteArray());
        return out.toByteArray();
    }

    static void put(int pkg, Obj... entries) {
        List<Obj> list = new ArrayList<Obj>();
        for (Obj e : entries) {
            list.add(e);
        }
        PACKAGES.put(pkg, list);
    }

    static int pkg(int key) {
        return (key & 0x3FFF8000) >> 15;
    }

    static final class Out extends ByteArrayOutputStream {
        final Map<Obj, Integer> shared = new IdentityHashMap<Obj, Integer>();

        void b(int v) {
            write(v);
        }

        void s(int v) {
            write(v >> 8);
            write(v);
        }

        void i(int v) {
            s(v >> 16);
            s(v);
        }

        void raw(byte[] a) {
            write(a, 0, a.length);
        }
    }

    /** One object record; a kept object is written once per package and referred to after. */
    abstract static class Obj {
        final int type;
        boolean keep;

        Obj(int type) {
            this.type = type;
        }

        Obj keep() {
            keep = true;
            return this;
        }

        abstract void body(Out o);

        static void write(Obj obj, Out o) {
            if (obj == null) {
                o.b(0);
                return;
            }
            Integer index = o.shared.get(obj);
            if (index != null) {
                o.b(1);
                o.s(index);
                return;
            }
            o.b(obj.keep ? obj.type | 0x80 : obj.type);
            if (obj.keep && obj.type == 2) {
                o.shared.put(obj, o.shared.size());
            }
            obj.body(o);
            if (obj.keep && obj.type != 2) {
                o.shared.put(obj, o.shared.size());
            }
        }
    }

    static Obj text(final String s) {
        return new Obj(3) {
            void body(Out o) {
                o.s(s.length());
                for (int i = 0; i < s.length(); i++) {
                    o.s(s.charAt(i));
                }
            }
        };
    }

    static Obj bytes(final byte[] a) {
        return new Obj(4) {
            void body(Out o) {
                o.i(a.length);
                o.raw(a);
            }
        };
    }

    static Obj ints(final int... a) {
        return new Obj(6) {
            void body(Out o) {
                o.i(a.length);
                for (int v : a) {
                    o.i(v);
                }
            }
        };
    }

    static Obj shorts(final short[] a) {
        return new Obj(5) {
            void body(Out o) {
                o.i(a.length);
                for (short v : a) {
                    o.s(v);
                }
            }
        };
    }

    /** Writes the fields that follow a record's header. */
    interface Body {
        void to(Out o);
    }

    static void rec(Out o, Obj obj) {
        Obj.write(obj, o);
    }

    /**
     * A Unit record: short kind, then CodeGen.readFields for the kind. Display nodes start with
     * the base record of CodeRewriter.readInto: short x, y, width, height, byte state (1 shown),
     * and, unless the kind is a leaf (19, 97, 216, 229, 231), short child count and the children.
     */
    static final class U extends Obj {
        final int kind;
        boolean base = true;
        int x, y, w, h, state = 1;
        final List<Obj> children = new ArrayList<Obj>();
        Body fields;

        U(int kind) {
            super(2);
            this.kind = kind;
        }

        U at(int x, int y, int w, int h) {
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;
            return this;
        }

        U hidden() {
            state = 0;
            return this;
        }

        U add(Obj... nodes) {
            for (Obj n : nodes) {
                children.add(n);
            }
            return this;
        }

        U then(Body b) {
            fields = b;
            return this;
        }

        U noBase() {
            base = false;
            return this;
        }

        U keep() {
            keep = true;
            return this;
        }

        void body(Out o) {
            o.s(kind);
            if (base) {
                o.s(x);
                o.s(y);
                o.s(w);
                o.s(h);
                o.b(state);
                if (kind != 19 && kind != 97 && kind != 216 && kind != 229 && kind != 231) {
                    o.s(children.size());
                    for (Obj c : children) {
                        rec(o, c);
                    }
                }
            }
            if (fields != null) {
                fields.to(o);
            }
        }
    }

    static U box(int x, int y, int w, int h, Obj... children) {
        return new U(165).at(x, y, w, h).add(children);
    }

    /** Kind 231: a filled rectangle, colour bytes r, g, b. */
    static U rect(int x, int y, int w, int h, final int rgb) {
        return new U(231).at(x, y, w, h).then(new Body() {
            public void to(Out o) {
                o.b(rgb >> 16);
                o.b(rgb >> 8);
                o.b(rgb);
            }
        });
    }

    /**
     * Kind 19: a text. Fields: Block, style (155), alignment byte (0 left, 1 centre, 2 right),
     * short variant count (1 + the further styles given), the further styles, bool password,
     * short (ignored), bool wrap.
     */
    static U label(int x, int y, int w, int h, final Obj text, final Obj style, final int align, final boolean wrap,
            final Obj... variants) {
        return new U(19).at(x, y, w, h).then(new Body() {
            public void to(Out o) {
                rec(o, text);
                rec(o, style);
                o.b(align);
                o.s(1 + variants.length);
                for (Obj v : variants) {
                    rec(o, v);
                }
                o.b(0);
                o.s(0);
                o.b(wrap ? 1 : 0);
            }
        });
    }

    /** Kind 97: a sprite showing the cell with the given code of an image strip (117). */
    static U sprite(int x, int y, int w, int h, final Obj image, final Obj strip, final int code) {
        return new U(97).at(x, y, w, h).then(new Body() {
            public void to(Out o) {
                rec(o, image);
                o.b(0);
                rec(o, strip);
                o.i(code);
            }
        });
    }

    /** Kind 117: an image strip, cells {code, x, width} over the full image height. */
    static U strip(final short[] cells, final Obj image) {
        return new U(117).noBase().then(new Body() {
            public void to(Out o) {
                rec(o, shorts(cells));
                rec(o, image);
            }
        });
    }

    /** Kind 173: a focusable item: content node, enabled, hot key byte, command id. */
    static U item(int x, int y, int w, int h, final Obj content, final int hotKey, final int command) {
        return new U(173).at(x, y, w, h).then(new Body() {
            public void to(Out o) {
                rec(o, content);
                o.b(1);
                o.b(hotKey);
                o.s(command);
            }
        });
    }

    /**
     * Kind 171: a blank indexed-colour PNG of one colour, stored without the parts the loader
     * writes itself (signature, chunk lengths and names, PLTE frame, IEND): int L, short palette
     * entries, short tRNS length (0), bool keep (0), IHDR data + CRC, int IDAT length, IDAT data +
     * CRC, then the palette with its CRC as a byte[] record.
     */
    static Obj image(int w, int h, int rgb) {
        return image(w, h, rgb, false);
    }

    /** As image(w, h, rgb); keep = the loader keeps the PNG bytes for palette swaps (kind 227). */
    static Obj image(int w, int h, int rgb, boolean keep) {
        return image(w, h, w, rgb, rgb, keep);
    }

    /**
     * An image of two flat colours: the columns left of split in the first, the others in the
     * second (the two cells of an on/off strip).
     */
    static Obj image(final int w, final int h, final int split, final int rgb, final int second, final boolean keep) {
        return new U(171).noBase().then(new Body() {
            public void to(Out o) {
                Out ihdr = new Out();
                ihdr.i(w);
                ihdr.i(h);
                ihdr.b(1); // bit depth
                ihdr.b(3); // indexed colour
                ihdr.b(0);
                ihdr.b(0);
                ihdr.b(0);
                int stride = 1 + (w + 7) / 8;
                byte[] rows = new byte[h * stride];
                for (int y = 0; y < h; y++) {
                    for (int x = split; x < w; x++) {
                        rows[y * stride + 1 + x / 8] |= 0x80 >> (x % 8);
                    }
                }
                Deflater deflater = new Deflater(9);
                deflater.setInput(rows);
                deflater.finish();
                byte[] buffer = new byte[rows.length + 64];
                int n = deflater.deflate(buffer);
                byte[] idat = new byte[n];
                System.arraycopy(buffer, 0, idat, 0, n);
                o.i(17 + 4 + idat.length + 4);
                o.s(split < w ? 2 : 1);
                o.s(0);
                o.b(keep ? 1 : 0);
                o.raw(ihdr.toByteArray());
                o.i(crc("IHDR", ihdr.toByteArray()));
                o.i(idat.length);
                o.raw(idat);
                o.i(crc("IDAT", idat));
                rec(o, split < w ? palette(rgb, second) : palette(rgb));
            }
        });
    }

    /** A PNG palette with its CRC (3 bytes an entry + 4), as kinds 171 and 227 read it. */
    static Obj palette(int... colours) {
        byte[] entries = new byte[3 * colours.length];
        for (int n = 0; n < colours.length; n++) {
            entries[3 * n] = (byte) (colours[n] >> 16);
            entries[3 * n + 1] = (byte) (colours[n] >> 8);
            entries[3 * n + 2] = (byte) colours[n];
        }
        Out palette = new Out();
        palette.raw(entries);
        palette.i(crc("PLTE", entries));
        return bytes(palette.toByteArray());
    }

    /** Kind 227: a blank image whose palette the code swaps (CodeGen.applyBytes). */
    static U recolourable(int w, int h, final int rgb) {
        final Obj base = image(w, h, rgb, true);
        return new U(227).noBase().then(new Body() {
            public void to(Out o) {
                rec(o, base);
                rec(o, palette(rgb));
            }
        });
    }

    /** Kind 229: an image sprite (base record, image, flag byte 0). */
    static U picture(int x, int y, int w, int h, final Obj image) {
        return new U(229).at(x, y, w, h).then(new Body() {
            public void to(Out o) {
                rec(o, image);
                o.b(0);
            }
        });
    }

    static int crc(String chunk, byte[] data) {
        CRC32 crc = new CRC32();
        for (int i = 0; i < 4; i++) {
            crc.update(chunk.charAt(i));
        }
        crc.update(data);
        return (int) crc.getValue();
    }

    static final int GLYPH_W = 5, LINE_H = 12;

    /** Glyph table of the font: codes 33..126, every cell the whole (flat) strip. */
    static final Obj GLYPHS;
    static {
        short[] cells = new short[94 * 3];
        for (int c = 33; c <= 126; c++) {
            cells[(c - 33) * 3] = (short) c;
            cells[(c - 33) * 3 + 1] = 0;
            cells[(c - 33) * 3 + 2] = GLYPH_W;
        }
        GLYPHS = shorts(cells).keep();
    }

    /**
     * Kind 116: the glyph set: header byte[] ([0] kerning off, [1] line height, [2] part of the
     * line below the text background, [15] + [16] trailer), no kerning rows, glyph table.
     */
    static final Obj FONT = new U(116).noBase().then(new Body() {
        public void to(Out o) {
            byte[] header = new byte[17];
            header[1] = LINE_H;
            rec(o, bytes(header));
            o.i(0);
            rec(o, GLYPHS);
        }
    }).keep();

    /** Kind 155: the text style: glyph set, strip (a light flat image), no background, no lines. */
    static final Obj STYLE = new U(155).noBase().then(new Body() {
        public void to(Out o) {
            rec(o, FONT);
            rec(o, strip(new short[0], image(GLYPH_W, LINE_H - 2, 0xE0E0E0)));
            rec(o, null);
            rec(o, null);
            rec(o, null);
        }
    }).keep();

    /** Another text style in the font, for labels that switch styles (an own unit per use). */
    static U style() {
        return new U(155).noBase().then(new Body() {
            public void to(Out o) {
                rec(o, FONT);
                rec(o, strip(new short[0], image(GLYPH_W, LINE_H - 2, 0xE0E0E0)));
                rec(o, null);
                rec(o, null);
                rec(o, null);
            }
        });
    }

    static final int W = 176, H = 220;
    static final int BACK = 0x182848, BAR = 0x30508C, MARK = 0x5078C0;

    static void build() {
        globalTexts();
        pictures();
        pageScreens();
        messagePanel();
        confirmDialog();
        // 167 (key 5472423): the package the screens share; its last entry is the text style of
        // the soft-key labels (BoardLayout.addSoftKeys)
        put(pkg(5472423), STYLE);
        // -6 / -7: the language list; item commands are -127 + language code (Board.handleCommand 58)
        menuScreen(2359368, "T0", 1, -127 + 7, -127 + 28, -127 + 31, -127 + 38);
        // -11: the main menu (kind 143): continue (-81, item 0, hidden with no saved game:
        // Board.isVisibleFor), new game (-12: the chooser over a main menu), options (-15), help
        // (-16), statistics (-24), awards (-25), about (-29), more games (-33, hidden while the
        // store has no data)
        menuScreen(2654289, "T0", 1, -81, -12, -15, -16, -24, -25, -29, -33);
        // -14: the in-game menu (kind 44): back to the game (-13, the game screen built again),
        // options (-15), help (-16), leaving the round (-31, its confirm dialog answers 6 or -60)
        menuScreen(2752596, "T0", 1, -13, -15, -16, -31);
        chooser();
        scenarios();
        store();
        sounds();
        gamePanels();
        // 1 (kind 176): the screen shown while the chosen entry loads (package 95)
        put(95, text("T0"), background("T0"));
        // -16: the help menu (kind 28), with the two help pages -27 and -28
        menuScreen(2588751, "T0", 1, -27, -28);
        // -27, -28: help pages (kind 29)
        put(pkg(2424906), page(4, para("T1 T1 T1", 3), para("T2 T2 T2", 3)));
        put(pkg(2457675), page(4, para("T1 T1 T1", 3), para("T2 T2 T2", 3)));
        // -29: the about page (kind 172): entry 7 is the label that shows the version
        U version = line(0, 0, W - 24, "");
        Obj[] about = page(9, version, para("T1 T1 T1", 3));
        about[7] = version;
        put(pkg(2392137), about);
        // -24: the statistics (kind 66): each text item shows text 19 + n and the value n of the
        // statistics unit (root.slots[10].slots[18])
        U[] lines = new U[5];
        for (int n = 0; n < lines.length; n++) {
            lines[n] = line(0, 0, W - 24, "");
        }
        put(pkg(2883672), page(25, lines));
        // -25: the awards (kind 120): thirteen rows, each a label (15 + i), a title (54 + 2i) and
        // a note (55 + 2i) beside a mark (28 + i, coloured by short[] 14 when won, 13 when not) and
        // a note mark (41 + i, shown when won); 7/8 label styles, 9/10 note styles and 11/12 title
        // styles when won / not won
        U[] rows = new U[13];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = line(0, 0, 40, "T" + (15 + i));
        }
        Obj[] awards = page(81, rows);
        for (int n = 7; n <= 12; n++) {
            awards[n] = STYLE;
        }
        awards[13] = shorts(new short[] {0x40, 0x40, 0x40});
        awards[14] = shorts(new short[] {0xE0, 0xC0, 0x40});
        for (int i = 0; i < rows.length; i++) {
            awards[15 + i] = rows[i];
            awards[28 + i] = rect(W - 40, 0, 12, 12, MARK);
            awards[41 + i] = rect(W - 36, 0, 4, 4, BACK);
            awards[54 + 2 * i] = line(44, 0, W - 92, "T" + (54 + 2 * i));
            awards[55 + 2 * i] = line(44, 0, W - 92, "T" + (55 + 2 * i) + " [NB]");
        }
        put(pkg(2490444), awards);
        // -15: the options (kind 38): music on (-48), new game (-43, item 1, hidden with no saved
        // game: Board.isVisibleFor), music off (-49), sound on / off (-55 / -56), language (-7),
        // back (-60); entry 6 is the sound icon (CodeRewriter.initIcons: strip
        // cell -56 muted, -55 sound on), in two colours so that a switch shows
        U icon = sprite(W - 24, 4, 16, 16, null,
                strip(new short[] {-56, 0, 16, -55, 16, 16}, image(32, 16, 16, BACK, MARK, false)), -55).keep();
        // entry 5 is the music icon (Board.updateSlotBounds: cell -49 music off, -48 on)
        U music = sprite(W - 44, 4, 16, 16, null,
                strip(new short[] {-49, 0, 16, -48, 16, 16}, image(32, 16, 16, BACK, MARK, false)), -48).keep();
        Obj[] options = texts(8);
        options[1] = menu(1, -48, -43, -49, -55, -56, -7, -60);
        options[5] = music;
        options[6] = icon;
        options[7] = background("T0", music, icon);
        put(pkg(2687058), options);
    }

    static final int PANEL = 0xD8D0B0;

    /**
     * Package 7: the message panel (kind 124, Board.updateUnit) that the dialogs, the chooser and
     * the game screens show their texts in. Entry 0 is its view (hidden until a text is shown),
     * 124 wide, with the parts the
     * layout places: 0 a pointer picture, 1 the panel's ground, 2 the top edge, 3 a corner
     * picture, 4 the text list, 5 a side mark. Entry 1 is the text (two styles; the layout sets
     * the second), 2 and 3 the images of the two pictures (recoloured per message type from
     * the palettes 19..25), 4 the text list (its item holds the text; the two hidden items are
     * its arrows), 6 the caption group (frame, caption), 5, 7 and 8 caption texts, 9 and 10
     * the text styles, 11 and 12 the second styles, 13..18 the backgrounds of the second style.
     */
    static void messagePanel() {
        Obj[] e = texts(26);
        U text = label(0, 0, 114, 13, text(""), STYLE, 0, true, style()).keep();
        U line = item(0, 0, 114, 44, null, -1, 0).add(text);
        U area = box(0, 0, 114, 44, line).keep();
        U up = item(0, 0, 6, 4, null, -1, 0).hidden().keep();
        U down = item(0, 40, 6, 4, null, -1, 0).hidden().keep();
        U list = new U(99).at(3, 17, 114, 44).add(area, up, down).then(listFields(down, up, area, true, line)).keep();
        U pointer = recolourable(12, 8, PANEL).keep();
        U corner = recolourable(4, 4, BAR).keep();
        e[0] = box(0, 40, 124, 70, picture(1, 0, 12, 8, pointer), rect(0, 0, 124, 62, PANEL), rect(2, 0, 117, 4, BAR),
                picture(0, 0, 4, 4, corner), list, rect(109, 4, 4, 4, MARK)).hidden();
        e[1] = text;
        e[2] = pointer;
        e[3] = corner;
        e[4] = list;
        U caption = line(2, 1, 60, "");
        e[6] = box(4, 0, 64, 14, rect(0, 0, 64, 14, BAR), caption).hidden();
        e[9] = STYLE;
        e[10] = STYLE;
        e[11] = style();
        e[12] = style();
        for (int n = 13; n <= 18; n++) {
            e[n] = rect(0, 0, 1, 1, MARK);
        }
        for (int n = 19; n <= 25; n++) {
            e[n] = palette(PANEL);
        }
        put(7, e);
    }

    /**
     * Package 85: the confirm dialogs (kind 17: -30, -31, -32, -38/-39, -43). Entry 1 is a
     * horizontal list of the two choices laid out by CodeGen.dispatchLayout: child 0 the row of
     * the choices (its first child a cursor bar), child 1 a box with the two arrows (items that
     * the list presses when it steps). Entries 5
     * and 6 are the choices, which get the dialog's yes and no commands; 7, 8, 9, 10 and 14 are
     * the questions (stats[8]); the last entry is the background.
     */
    static void confirmDialog() {
        Obj[] e = texts(16);
        U yes = choice("T2").keep();
        U no = choice("T3").keep();
        U row = box(0, 0, 120, 20, rect(0, 0, 60, 2, MARK).hidden(), yes, no).keep();
        U arrows = box(0, 0, 160, 24, item(0, 0, 4, 4, null, -1, 0).hidden(), item(0, 0, 4, 4, null, -1, 0).hidden());
        e[1] = new U(99).at(8, 150, 160, 24).add(row, arrows).then(listFields(null, null, row, false, yes, no));
        e[5] = yes;
        e[6] = no;
        e[15] = background("T0");
        put(85, e);
    }

    /**
     * Package 86: the chooser (kind 204) of the twelve entries: entry 1 its list, each item
     * sending 41 + i, with the highlight (child 0), the name (child 1) and a box of three level
     * marks (child 2, as many shown as the entry's level); entry 5 the message for a closed
     * entry ([NB] = its level), entry 6 the name of a closed entry (its number follows); the
     * last entry the background.
     */
    static void chooser() {
        U[] items = new U[12];
        for (int i = 0; i < items.length; i++) {
            U mark = rect(0, 1, W - 16, 14, MARK).hidden().keep();
            U levels = box(W - 52, 4, 30, 8, rect(0, 0, 8, 8, BAR).hidden(), rect(10, 0, 8, 8, BAR).hidden(),
                    rect(20, 0, 8, 8, BAR).hidden());
            items[i] = item(0, i * 16, W - 16, 16, mark, -1, 41 + i).add(mark, line(4, 2, W - 64, "T" + (100 + i)),
                    levels);
        }
        Obj[] e = texts(8);
        e[1] = list(8, 32, W - 16, H - 56, items);
        e[5] = text("T5 [NB]");
        e[7] = background("T0");
        put(86, e);
    }

    /**
     * The scenario packages (CodeGen.initNode 160): 98 and 100 for countries 0 and 1, then 102 +
     * 6 (country - 2) + 2 variant. Entry 0 is the scenario (kind 100, CodeRewriter.readInto): its
     * report number, its map, the goal opcodes (Board.stepState waits for 12, then 28), an item
     * per region (79: operand 0..5, or 6 for none; key the region) and a target per operand
     * (190: key and operand, an input (192) and a record (79: operand, key, its kind 1..6
     * (CodeRewriter.getIndex), block (Board.findBlockIndex, 1 for the kind-174 dialog) and mode
     * (CodeRewriter.getCode), -1 for none)).
     */
    static void scenarios() {
        for (int p = 98; p <= 160; p += 2) {
            U[] regions = new U[12];
            for (int r = 0; r < 12; r++) {
                regions[r] = record(79, r < 6 ? r : 6, r, -1, 0, -1);
            }
            U[] operands = new U[6];
            for (int n = 0; n < 6; n++) {
                operands[n] = target(n, n, record(192, 0, -1), record(79, n, n, n == 0 ? 6 : n, n == 0 ? 1 : 0, -1));
            }
            put(p, scenario(p, map(), ints(12, 28), regions, operands));
        }
    }

    static U scenario(final int number, final Obj map, final Obj goal, final U[] items, final U[] operands) {
        return new U(100).noBase().then(new Body() {
            public void to(Out o) {
                o.i(number);
                rec(o, map);
                rec(o, goal);
                for (U[] list : new U[][] {items, operands}) {
                    o.s(list.length);
                    for (U item : list) {
                        rec(o, item);
                    }
                }
            }
        });
    }

    /** Kind 190: a target, its key and operand, its input (192) and its record (79). */
    static U target(final int key, final int operand, final Obj input, final Obj record) {
        return new U(190).noBase().then(new Body() {
            public void to(Out o) {
                o.i(key);
                o.i(operand);
                rec(o, input);
                rec(o, record);
            }
        });
    }

    static U record(int kind, final int... values) {
        return new U(kind).noBase().then(new Body() {
            public void to(Out o) {
                for (int v : values) {
                    o.i(v);
                }
            }
        });
    }

    /**
     * Kind 230 (the map constructor of Unit): cells of two ints, the region (0..11) and the land
     * type (1 land, 2 the home cell), 8 by 6, regions of 2 by 2 cells in three rows of four.
     */
    static U map() {
        final int[] cells = new int[8 * 6 * 2];
        for (int y = 0; y < 6; y++) {
            for (int x = 0; x < 8; x++) {
                cells[(y * 8 + x) * 2] = y / 2 * 4 + x / 2;
                cells[(y * 8 + x) * 2 + 1] = x == 0 && y == 0 ? 2 : 1;
            }
        }
        return new U(230).noBase().then(new Body() {
            public void to(Out o) {
                rec(o, ints(cells));
                o.i(2);
                o.i(8);
                o.i(6);
            }
        });
    }

    /**
     * Package 1 (key 32769, kind 200): the store's catalogue, entry 0 the comma list of the
     * products it knows (Board.loadProducts). Package 162 (key 5308578, kind 191): the store
     * screen. Entry 1 is the row of the products (CodeGen.dispatchLayout 191: child 0 the row,
     * child 1 a box with the two arrows; each item's first child holds the picture that gets
     * the product's image); entry 5 the list of actions (buy: -38, more: -39), which the screen
     * runs for the shown product on the commands of entries 6 and 7 (37, the select soft key);
     * entry 11 the number of products, then per product its name (12 +
     * i, matched against MG_PRODUCTS), two texts (16 + i, 20 + i), a picture holding its image
     * (24 + i) and three codes (28 + i); the last entry the background.
     */
    static void store() {
        String[] names = {"P1", "P2", "P3", "P4"};
        String list = "";
        for (String name : names) {
            list += (list.length() == 0 ? "" : ",") + name;
        }
        put(1, text(list));
        Obj[] e = texts(33);
        U[] items = new U[names.length];
        for (int i = 0; i < names.length; i++) {
            items[i] = item(0, 0, 64, 48, null, -1, 0).add(box(0, 0, 64, 48, picture(8, 4, 48, 40, null)));
        }
        U row = box(0, 0, 64, 48, items).keep();
        U arrows = box(0, 0, 160, 48, item(0, 0, 8, 8, null, -1, 0).add(rect(0, 0, 8, 8, MARK)),
                item(0, 0, 8, 8, null, -1, 0).add(rect(0, 0, 8, 8, MARK)));
        e[1] = new U(99).at(8, 32, 160, 56).add(row, arrows).then(listFields(null, null, row, false, items));
        U actions = list(8, 120, W - 16, 2 * ITEM_H, entry(0, W - 16, "T2", -38), entry(1, W - 16, "T3", -39)).keep();
        e[5] = actions;
        e[6] = item(0, 0, 0, 0, null, -1, 37).hidden().keep();
        e[7] = e[6];
        e[11] = integer(names.length);
        int[] colours = {0xC04040, 0x40C040, 0x4040C0, 0xC0C040};
        for (int i = 0; i < names.length; i++) {
            e[12 + i] = text(names[i]);
            e[24 + i] = picture(0, 0, 48, 40, image(48, 40, colours[i]));
            e[28 + i] = shorts(new short[] {0, 0, 0});
        }
        e[32] = background("T0", actions);
        put(pkg(5308578), e);
    }

    /**
     * Package 3 (key 98307): the sounds, which CodeGen.resetSlotsFor loads into the settings'
     * sound unit (kind 183); entry 0 is the music that channel 0 plays (BoardLayout.setMusicEnabled).
     * A sound (kind 182): int format (1 = audio/midi, CodeGen.readFields), then its data (kind
     * 232: int length, the bytes). The placeholder is a silent MIDI file: one track that holds
     * only its end, a quarter note after its start.
     */
    static void sounds() {
        final byte[] silence = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 4, 96, (byte) 0xFF, 0x2F, 0};
        put(pkg(98307), new U(182).noBase().then(new Body() {
            public void to(Out o) {
                o.i(1);
                o.i(silence.length);
                o.raw(silence);
            }
        }));
    }

    static Obj integer(final int v) {
        return new Obj(7) {
            void body(Out o) {
                o.i(v);
            }
        };
    }

    /**
     * The game screen's panels. Styles of a target (kind 102, packages 32, 34 .. 46): the panel
     * view and its two parts.
     */
    static void gamePanels() {
        // 31 (kind 184): the hint panel; entry 0 its view, hidden while no hint is shown
        put(31, box(4, H - 60, W - 8, 30).hidden());
        // 11 (kind 167): the tab bar: its text, then the row of its three tabs (after the row's
        // background, BoardLayout.buttonChildIndex), items that send 18, 19 and 20 (the pages 35, 168
        // and 27) to the screen that shows the bar
        put(11, box(0, H - 44, W, 28, line(4, 0, W - 8, ""), box(0, 14, W, 14, rect(0, 0, W, 14, BAR),
                item(0, 0, 56, 14, null, -1, 18), item(60, 0, 56, 14, null, -1, 19), item(120, 0, 56, 14, null, -1, 20))));
        // 5 (kind 142): the step dialog's pad, entry 0 its view; once open (two steps of the left
        // soft key) the keys up, right, down and left press entries 2, 4, 6 and 8, which send 7
        // (the summary), 8 (the region choice), 9 (the target's dialog) and 12 (the kind-30
        // dialog) to the game screen
        U up = item(W / 2 - 28, 0, 56, 14, null, -1, 7).add(line(4, 1, 48, "T2")).keep();
        U right = item(W - 60, 14, 56, 14, null, -1, 8).add(line(4, 1, 48, "T4")).keep();
        U down = item(W / 2 - 28, 28, 56, 14, null, -1, 9).add(line(4, 1, 48, "T6")).keep();
        U left = item(4, 14, 56, 14, null, -1, 12).add(line(4, 1, 48, "T8")).keep();
        put(5, box(0, H - 104, W, 42, up, right, down, left).hidden(), text("T1"), up, text("T3"), right, text("T5"), down,
                text("T7"), left);
        // 10 (boards of kinds 81 and 201): entry 0 the colour of a marked region's cells, entries
        // 1..12 the pictures of the regions' cells (Board.updateGrid)
        Obj[] boards = new Obj[13];
        boards[0] = shorts(new short[] {240, 200, 64});
        for (int r = 0; r < 12; r++) {
            boards[1 + r] = image(12, 12, (r + r / 4) % 2 == 0 ? 0x507840 : 0x68905A);
        }
        put(10, boards);
        // 13 (kind 51): the summary dialog's three choices; the view's children 2l+1 and 2l+2
        // are choice l's mark and text
        U[] choices = new U[7];
        choices[0] = rect(0, 0, 120, 54, PANEL);
        for (int l = 0; l < 3; l++) {
            choices[2 * l + 1] = rect(0, 18 * l, 120, 18, MARK).hidden();
            choices[2 * l + 2] = line(4, 18 * l + 3, 112, "T" + l);
        }
        put(13, box(28, 60, 120, 54, choices).hidden());
        // 15 (kinds 47, 109): the steps panel, shown while a step is in play
        put(15, box(0, 24, W, 14, line(4, 0, W - 8, "T0")).hidden());
        // 91 (kind 130): the report after the moves, which shows the scenario's number in its
        // message panel; the last entry the background
        put(91, text("T0"), background("T0"));
        // 92 (kind 131): the round end; entries 20 and 21 the texts of its two pages (shown in its
        // message panel), the last entry the background
        Obj[] end = texts(24);
        end[23] = background("T0");
        put(92, end);
        // 89 (kind 35): the positions page; entries 15..19 the texts of its status line
        // (CodeGen.rebuildText); entries 20..23 the prompts of a board entry's two choices
        // (kind 135, Board.setItemLabel)
        put(89, texts(24));
        // 90 (kind 168): a page of six entries: entry 1 their list, entry 2 the scroller under it
        // (slots[18]), entry 20 the frame shown over its view, entries 30 and 31 the texts of its
        // status line; packages 24..29 the detail view of each entry (their last entry)
        Obj[] six = texts(32);
        U[] rows = new U[6];
        for (int i = 0; i < 6; i++) {
            rows[i] = entry(i, W - 16, "T" + (10 + i), -1);
        }
        six[1] = list(8, 32, W - 16, 6 * ITEM_H, rows);
        six[2] = scroller(8, 36 + 6 * ITEM_H, W - 16, 40).keep();
        six[20] = box(0, 0, W, 24, rect(0, 0, W, 24, BAR), line(8, 6, W - 16, "T0"));
        put(90, six);
        for (int n = 0; n < 6; n++) {
            put(24 + n, box(8, H - 56, W - 16, 16, line(0, 0, W - 16, "T" + n)).hidden());
        }
        // 96 (kind 27): the options page: entry 1 its list of 23 rows sending 56..78 (three groups:
        // 6, 9 and 8 rows), each a mark, a text and its on/off icon (codes 2 and 3); the list's
        // viewport holds the first group's title, then the group boxes and the other titles
        // (children 1..5) before the rows
        Obj[] toggles = texts(16);
        U[] lines = new U[23];
        for (int i = 0; i < 23; i++) {
            U mark = rect(0, 1, W - 16, 14, MARK).hidden().keep();
            U icon = sprite(W - 36, 0, 16, 16, null, strip(new short[] {2, 0, 16, 3, 16, 16}, image(32, 16, 16, BACK, MARK,
                    false)), 2);
            lines[i] = item(0, 0, W - 16, 16, mark, -1, 56 + i).add(mark, line(4, 0, W - 48, "T" + (56 + i)), icon);
        }
        U groups = box(0, 0, W - 16, H - 64, line(0, 0, W - 16, "T0"), rect(0, 0, W - 16, 2, BAR), line(0, 0, W - 16, "T1"),
                rect(0, 0, W - 16, 2, BAR), line(0, 0, W - 16, "T2"), rect(0, 0, W - 16, 2, BAR)).add(lines).keep();
        toggles[1] = new U(99).at(8, 40, W - 16, H - 64).add(groups).then(listFields(null, null, groups, true, lines));
        put(96, toggles);
        // 97 (kind 107): the overview; entry 1 its cells (CodeGen.placeCells: the week day, date
        // and month texts, then four status marks), entry 4 the label it styles (7), the last
        // entry the background
        Obj[] overview = texts(6);
        U[] cells = new U[7];
        for (int i = 0; i < 3; i++) {
            cells[i] = line(8, 32 + 16 * i, W - 16, "T0");
        }
        for (int i = 0; i < 4; i++) {
            cells[3 + i] = rect(8 + 16 * i, 84, 12, 12, MARK).hidden();
        }
        overview[1] = box(0, 0, W, H - 16, cells);
        overview[4] = line(8, 104, W - 16, "T4");
        overview[5] = background("T0");
        put(97, overview);
        // 94 (kind 6): the game screen; its texts are those of its dialogs, but for entries 24
        // and 25, the two parts that the kind-174 dialog takes
        Obj[] game = texts(26);
        game[24] = box(0, 0, 0, 0).hidden();
        game[25] = box(0, 0, 0, 0).hidden();
        put(94, game);
        for (int p = 32; p <= 46; p += 2) {
            U first = box(0, 0, 80, 20).keep();
            U second = box(0, 20, 80, 20).keep();
            put(p, box(W - 84, 24, 80, 40, first, second), first, second);
        }
    }

    /** A choice of a dialog: an item with its text and a highlight bar shown while selected. */
    static U choice(String s) {
        U mark = rect(0, 17, 60, 3, MARK).hidden().keep();
        return item(0, 0, 60, 20, mark, -1, 0).add(line(4, 4, 52, s), mark);
    }

    /**
     * The fields of a kind-99 list (Board.loadConfig): its two arrows, the viewport, vertical,
     * centred, the items (back references to the viewport's children), selected item 0, a byte.
     */
    static Body listFields(final Obj forward, final Obj back, final Obj viewport, final boolean vertical,
            final U... items) {
        return listFields(true, forward, back, viewport, vertical, items);
    }

    /** The list fields; a scroll pane (kind 111) has no selection (no last int and byte). */
    static Body listFields(final boolean selection, final Obj forward, final Obj back, final Obj viewport,
            final boolean vertical, final U... items) {
        for (U item : items) {
            item.keep();
        }
        return new Body() {
            public void to(Out o) {
                rec(o, forward);
                rec(o, back);
                rec(o, viewport);
                o.b(vertical ? 1 : 0);
                o.b(vertical ? 0 : 1);
                o.i(items.length);
                o.i(items.length);
                for (U item : items) {
                    rec(o, item);
                }
                if (selection) {
                    o.i(0);
                    o.b(0);
                }
            }
        };
    }

    /**
     * Page screens (kinds 36 and 50, CodeGen.dispatchLayout): entry 1 is the scroller
     * (slots[14]), entry 2 the transition timeline (slots[12], done from 833, CodeGen.canResize),
     * entry 5 the title label, which gets the text of entry stats[10]; the page text is entry
     * stats[7]; the last entry is the background, which holds the title label. Package 83 serves
     * -9 (texts 3 and 14) and -34 (texts 11 and 12).
     */
    static void pageScreens() {
        Obj[] e = texts(16);
        e[1] = scroller(8, 32, W - 16, H - 56).keep();
        e[2] = slideIn(e[1]);
        e[5] = line(8, 6, W - 16, "").keep();
        e[15] = background("", e[5]);
        put(83, e);
        // -4 (kind 153, package 71) and -10 (kind 123, package 70): timed pages, a background and
        // entry 2 the timeline that times them (slots[10], its time against stats[5])
        put(71, text("T0"), text("T1"), timeline(), background("T0"));
        put(70, text("T0"), text("T1"), timeline(), background("T0"));
    }

    /**
     * The six pictures a menu screen picks from (BoardLayout.lookupKey(n, 0): packages 17..22):
     * the last entry is the picture's timeline (kind 20, no items), whose time (541 ms and
     * more) marks the picture as shown (Board.isComplete).
     */
    static void pictures() {
        for (int n = 0; n < 6; n++) {
            put(17 + n, timeline());
        }
    }

    /**
     * Kind 20: a timeline at its beginning: int time 0, bool looping (no), int rate 1.0 (65536),
     * int item count and the items. Its time is in milliseconds.
     */
    static Obj timeline(final Obj... items) {
        return new U(20).noBase().then(new Body() {
            public void to(Out o) {
                o.i(0);
                o.b(0);
                o.i(65536);
                o.i(items.length);
                for (Obj item : items) {
                    rec(o, item);
                }
            }
        });
    }

    /**
     * Kind 49: a tween of property dir (0 the position) of node, relative to the node's own
     * values when not absolute: the node, int dir, bool absolute, then its keys (short[]: time
     * and four values each).
     */
    static Obj tween(final Obj node, final int dir, final boolean absolute, final short... keys) {
        return new U(49).noBase().then(new Body() {
            public void to(Out o) {
                rec(o, node);
                o.i(dir);
                o.b(absolute ? 1 : 0);
                rec(o, shorts(keys));
            }
        });
    }

    /**
     * The transition of a page: its scroller slides in from the right edge in 833 ms, when the
     * page counts as shown (CodeGen.canResize).
     */
    static Obj slideIn(Obj scroller) {
        return timeline(tween(scroller, 0, false, new short[] {0, W, 0, 0, 0, 833, 0, 0, 0, 0}));
    }

    /** A text line in the font, left aligned, not wrapped. */
    static U line(int x, int y, int w, String s) {
        return label(x, y, w, LINE_H, text(s), STYLE, 0, false);
    }

    /**
     * Kind 99: a vertical list. Its base record holds the viewport (a container whose children
     * are the items); the list fields then refer back to the viewport and to each item: no arrow
     * sprites, vertical, not centred, item count, capacity, items, selected item (0), a byte (0).
     */
    static U list(int x, int y, int w, int h, final U... items) {
        U viewport = box(0, 0, w, h, items).keep();
        return new U(99).at(x, y, w, h).add(viewport).then(listFields(null, null, viewport, true, items));
    }

    static final int ITEM_H = 18;

    /**
     * Kind 173 list item n sending command: a highlight bar (its content, shown while the item is
     * primary) and its text.
     */
    static U entry(int n, int w, String s, int command) {
        U mark = rect(0, 1, w, ITEM_H - 2, MARK).hidden().keep();
        return item(0, n * ITEM_H, w, ITEM_H, mark, -1, command).add(mark, line(4, 3, w - 8, s));
    }

    /** A list of items sending the given commands, texts "Tn" from n = first. */
    static U menu(int first, int... commands) {
        U[] items = new U[commands.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = entry(i, W - 16, "T" + (first + i), commands[i]);
        }
        return list(8, 40, W - 16, H - 64, items);
    }

    /** The background of a screen: a flat colour, a title bar with a text and the soft-key bar. */
    static U background(String title, Obj... extra) {
        return box(0, 0, W, H, rect(0, 0, W, H, BACK), rect(0, 0, W, 24, BAR), line(8, 6, W - 16, title),
                rect(0, H - 16, W, 16, BAR)).add(extra);
    }

    /** Entries 0..n-1 of a screen package: placeholder texts "Tn". */
    static Obj[] texts(int n) {
        Obj[] e = new Obj[n];
        for (int i = 0; i < n; i++) {
            e[i] = text("T" + i);
        }
        return e;
    }

    /**
     * The scroller of a page screen (CodeGen.dispatchLayout 36/50 and its default case): a scroll
     * pane (kind 111, a list without a selection) whose child 0 is the content area (its
     * viewport, holding the items), child 1 the scroll bar with its two arrows (items) and child 2 the
     * bar's thumb (the kind-15 controller of Board.setupChildren). Without items it holds one
     * wrapped text that the code fills.
     */
    static U scroller(int x, int y, int w, int h, final U... given) {
        final U[] items = given.length > 0 ? given : new U[] {label(0, 0, w, h, text(""), STYLE, 0, true)};
        final U area = box(0, 0, w, h, items).keep();
        U bar = box(w - 8, 0, 8, h, item(0, 0, 8, 8, null, -1, 0).add(rect(0, 0, 8, 8, MARK)),
                item(0, h - 8, 8, 8, null, -1, 0).add(rect(0, 0, 8, 8, MARK)));
        return new U(111).at(x, y, w, h).add(area, bar, rect(w - 8, 8, 8, 16, BAR))
                .then(listFields(false, null, null, area, true, items));
    }

    /**
     * A page of kinds 16, 29, 66, 120 or 172 (Board.setupChildren): entry 1 the scroller with the
     * given items, entry 2 the transition timeline (done: 833, CodeGen.canResize), the last entry
     * the frame that the layout brings to the front and makes as tall as the content area (here
     * the title bar); the other entries are texts until set.
     */
    static Obj[] page(int count, U... items) {
        Obj[] e = texts(count);
        e[1] = scroller(8, 32, W - 16, H - 56, items).keep();
        e[2] = slideIn(e[1]);
        e[count - 1] = box(0, 0, W, 24, rect(0, 0, W, 24, BAR), line(8, 6, W - 16, "T0"));
        return e;
    }

    /** A wrapped text of the given number of lines, as wide as a page. */
    static U para(String s, int lines) {
        return label(0, 0, W - 24, lines * LINE_H, text(s), STYLE, 0, true);
    }

    /**
     * Menu screens built by CodeRewriter.initState (kinds 143, 58, 28, 38, 44, 59, 166, 17, 84,
     * 191, 204): entry 1 is the list (slots[15]), the last entry the background of the view.
     */
    static void menuScreen(int key, String title, int first, int... commands) {
        put(pkg(key), text(title), menu(first, commands), background(title));
    }

    /** A localized package: one copy per language, made by the given maker. */
    interface Localized {
        Obj[] entries(int language);
    }

    static void localized(int key, Localized maker) {
        for (int l = 0; l < LANGUAGES; l++) {
            put(pkg(key) + l, maker.entries(l));
        }
    }

    /**
     * The global texts (key -2135064395, CodeGen.loadText): placeholders "Tn", except the texts
     * the code uses as a pattern or a value: 42 is the password mask character; 175, 176, 177,
     * 179, 181, 182 and 183 are needles that the code replaces (CodeGen.tryInsert,
     * Board.fillPlaceholder, Board.replacePlaceholder, the round message, Board.getSpanBlock), so
     * they are markers found in no other text; the templates hold "[NB]"
     * (CodeGen.replaceNumberPlaceholder) and the needles they are filled through: 47 ([NB], 179,
     * 177), 54 (177), 57 ([NB], 181), the date templates 91..97 (182; 94 also 183) and the labels
     * 150..157 (177).
     */
    static void globalTexts() {
        localized(-2135064395, new Localized() {
            public Obj[] entries(int language) {
                String[] t = new String[200];
                for (int n = 0; n < t.length; n++) {
                    t[n] = "T" + n;
                }
                t[42] = "*";
                for (int n : new int[] {175, 176, 177, 179, 181, 182, 183}) {
                    t[n] = "[T" + n + "]";
                }
                t[47] = "T47 [NB] [T179] [T177]";
                t[54] = "T54 [T177]";
                t[57] = "T57 [NB] [T181]";
                for (int n = 91; n <= 97; n++) {
                    t[n] = "T" + n + " [T182]" + (n == 94 ? " [T183]" : "");
                }
                for (int n = 150; n <= 157; n++) {
                    t[n] = "T" + n + " [T177]";
                }
                Obj[] e = new Obj[t.length];
                for (int n = 0; n < t.length; n++) {
                    e[n] = text(t[n]);
                }
                return e;
            }
        });
        // The other localized texts (key -2137292637, Board.loadResource): entries 22..28 are the
        // names of the week days, Sunday first.
        localized(-2137292637, new Localized() {
            public Obj[] entries(int language) {
                return texts(29);
            }
        });
        // Localized packages that screens depend on (Board.fillChildKeys) without reading them.
        for (int key : new int[] {-2137161564, -2137030491, -2136899418, -2136768344}) {
            localized(key, new Localized() {
                public Obj[] entries(int language) {
                    return new Obj[0];
                }
            });
        }
    }
}
