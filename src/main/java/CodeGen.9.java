/*
 * Maps nodes to text blocks by type code, draws text runs glyph by glyph with optional pair
 * spacing and decoration rectangles, and picks queued moves from a node's count and the root's
 * current target. State is shared through the root unit's slots[10] sub-units (slots[11],
 * slots[12], slots[13]) and through CodeRewriter's buffer, dirty flag and answer session. emitCase
 * does its case-specific text and tail work first and always ends by calling applyOpcodeRule, so a
 * move is queued even when no case matches. advanceState is a resumable loader: it reads header
 * integers and objects in a fixed order and records progress in owner.state and owner.stats.
 */
import java.util.Vector;

public final class CodeGen {

    // Clamps an index to the grid; when grid[5] is set, it wraps around instead.
    public static int wrapIndex(int index, short[] grid) {
        short size = grid[0];
        int result;
        if (index < 0) {
            if (grid[5] != 0) {
                result = size - 1;
            } else {
                result = 0;
            }
            return result;
        }
        if (index >= size) {
            if (grid[5] != 0) {
                result = 0;
            } else {
                result = size - 1;
            }
            return result;
        }
        return index;
    }

    /**
     * Draws `steps` codes of block.elements from `start`, moving a cursor right from baseX. A
     * negative steps value means the rest of the array, and zero draws no glyphs. Decoration units
     * are drawn from styleUnit.slots[1] before the text and from slots[3] and slots[2] after it,
     * each placed with Board.setRect and then painted.
     */
    public static void renderTrack(Unit unit, Block block, short baseX, short baseY, short baseZ, int start, int steps, Unit styleUnit) {
        if ((Unit) styleUnit.slots[1] != null) {
            Unit tile = (Unit) styleUnit.slots[1];
            // The height argument is byte 1 of the glyph set header minus BoardLayout.getByteAt2
            // of the same set. For example, 12 and 3 give 9.
            Board.setRect(baseX, baseY, baseZ, (short) (((byte[]) ((Unit) styleUnit.slots[4]).slots[0])[1] - BoardLayout.getByteAt2((Unit) styleUnit.slots[4])), tile);
            BoardLayout.paint(unit, (Unit) styleUnit.slots[1]);
        }

        Unit glyphSet = (Unit) styleUnit.slots[4];
        Unit renderer = (Unit) styleUnit.slots[0];
        short cursor = baseX;
        int remaining = steps;
        if (steps != 0) {
            if (steps < 0) {
                // For example, 20 codes with start 5 gives 15 steps.
                remaining = arrayLength(block.elements) - start;
            }
            int pos = start;
            boolean first = true;
            // When header byte 0 exceeds 3, a lookahead path is used: each code is drawn only
            // after its successor has been normalized, so the pair spacing table can move the
            // cursor between them. Otherwise the simple loop below runs. The flag passed to
            // normalizeChar is true only for the final code of the run.
            if (((byte[]) glyphSet.slots[0])[0] > 3) {
                int idx = pos++;
                short raw = block.elements[idx];
                boolean isFirst = remaining == 1;
                short current = BoardLayout.normalizeChar(raw, isFirst, glyphSet);
                // current always holds the normalized code just before pos, and it has not been
                // drawn yet. With 3 codes, the first pass draws code 0 and reads code 1, the
                // second draws code 1 and reads code 2 with the flag true, and the tail after the
                // loop draws code 2.
                while (remaining > 1) {
                    short prev = current;
                    idx = pos++;
                    raw = block.elements[idx];
                    isFirst = remaining == 2;
                    short next = BoardLayout.normalizeChar(raw, isFirst, glyphSet);
                    current = next;
                    // A zero normalized code, or 65535 from findIndexByCode, draws nothing and
                    // applies no spacing, but it still uses up one step.
                    if (prev != 0) {
                        int glyphIdx = BoardLayout.findIndexByCode(prev, glyphSet);
                        if (glyphIdx != 65535) {
                            // layoutWidth returns the advanced cursor. first is cleared after the
                            // first glyph actually drawn, so only that glyph gets true.
                            cursor = CodeRewriter.layoutWidth(renderer, unit, glyphIdx, cursor, baseY, first, glyphSet);
                            first = false;
                            // findIndex picks a row of the int[][] table in glyphSet.slots[1] for
                            // the pair, and column 1 of that row is added to the cursor. A result
                            // of -1 means the pair has no adjustment.
                            int spacingIdx = findIndex(prev, next, glyphSet);
                            if (spacingIdx != -1) {
                                cursor += ((int[][]) glyphSet.slots[1])[spacingIdx][1];
                            }
                        }
                    }
                    remaining--;
                }
                if (current != 0) {
                    int glyphIdx = BoardLayout.findIndexByCode(current, glyphSet);
                    if (glyphIdx != 65535) {
                        // The returned cursor is not kept because no glyph follows.
                        CodeRewriter.layoutWidth(renderer, unit, glyphIdx, cursor, baseY, first, glyphSet);
                    }
                }
            } else {
                // Each pass normalizes and draws one code, counting remaining down to zero, with
                // no pair spacing applied.
                do {
                    int idx = pos++;
                    short raw = block.elements[idx];
                    boolean isFirst = remaining == 1;
                    short current = BoardLayout.normalizeChar(raw, isFirst, glyphSet);
                    if (current != 0) {
                        int glyphIdx = BoardLayout.findIndexByCode(current, glyphSet);
                        if (glyphIdx != 65535) {
                            cursor = CodeRewriter.layoutWidth(renderer, unit, glyphIdx, cursor, baseY, first, glyphSet);
                            first = false;
                        }
                    }
                    remaining--;
                } while (remaining != 0);
            }
        }

        // The slots[3] rectangle starts at baseY plus the low byte of styleUnit.index, with the
        // low byte of limit as its fourth argument. The slots[2] rectangle uses state and target
        // the same way.
        if ((Unit) styleUnit.slots[3] != null) {
            Board.setRect(baseX, (short) (baseY + (byte) styleUnit.index), baseZ, (byte) styleUnit.limit, (Unit) styleUnit.slots[3]);
            BoardLayout.paint(unit, (Unit) styleUnit.slots[3]);
        }
        if ((Unit) styleUnit.slots[2] != null) {
            Board.setRect(baseX, (short) (baseY + (byte) styleUnit.state), baseZ, (byte) styleUnit.target, (Unit) styleUnit.slots[2]);
            BoardLayout.paint(unit, (Unit) styleUnit.slots[2]);
        }
    }

    /**
     * Scans the four entries of CodeRewriter.buffer. An exact match returns at once; otherwise the
     * last entry whose low 12 bits match wins, and 1 is returned if none match. For example,
     * 0x1005 against entries 0x2005 and 0x3005 gives 0x3005.
     */
    public static short findNearestCode(short code) {
        short nearest = 1;
        for (int i = 0; i < 4; i++) {
            if (code == CodeRewriter.buffer[i]) {
                return CodeRewriter.buffer[i];
            }
            if ((code & 0xFFF) == (CodeRewriter.buffer[i] & 0xFFF)) {
                nearest = CodeRewriter.buffer[i];
            }
        }
        return nearest;
    }

    /**
     * Calls updateDirty(false, child) on the first stats[0] children in the slots[0] array.
     */
    public static void resetSubtree(Unit node) {
        for (int i = 0; i < node.stats[0]; i++) {
            updateDirty(false, ((Unit[]) node.slots[0])[i]);
        }
    }

    /**
     * Dispatches on node.count. Most branches turn a sub-index into an entry id for
     * BoardLayout.loadEntry, and an unknown sub-index passes -1. Counts 54 and 101 recurse into a
     * child node instead.
     */
    public static Block getInstructionCode(Unit node) {
        switch (node.count) {
            case 54:
                return getInstructionCode((Unit) node.slots[9]);
            case 161: {
                // The offset is read before the switch, so the int array needs stats[0]+1 entries
                // even for cases 0 and 5, which ignore it. For example, stats[0]=1 and offset 2
                // give 64+2-1=65.
                int offset = ((int[]) node.slots[0])[node.stats[0]];
                int code;
                switch (node.stats[0]) {
                    case 0:
                        code = 59;
                        break;
                    case 1:
                        code = 64 + offset - 1;
                        break;
                    case 2:
                        code = 63 + offset - 1;
                        break;
                    case 3:
                        code = 61 + offset - 1;
                        break;
                    case 4:
                        code = 60 + offset - 1;
                        break;
                    case 5:
                        code = 62;
                        break;
                    default:
                        code = -1;
                        break;
                }
                return BoardLayout.loadEntry(code);
            }
            case 101:
                // The chosen child's position from findFirstActive is written back into stats[0]
                // before it is used as the index.
                node.stats[0] = Board.findFirstActive(node);
                return getInstructionCode(((Unit[]) node.slots[0])[node.stats[0]]);
            case 75: {
                int code;
                if (node.stats[0] == 0) {
                    code = 44;
                } else {
                    code = 45;
                }
                return BoardLayout.loadEntry(code);
            }
            case 199: {
                int code;
                // stats[3] values 0 to 8 map in order to 161 through 169.
                switch (node.stats[3]) {
                    case 0:
                        code = 161;
                        break;
                    case 1:
                        code = 162;
                        break;
                    case 2:
                        code = 163;
                        break;
                    case 3:
                        code = 164;
                        break;
                    case 4:
                        code = 165;
                        break;
                    case 5:
                        code = 166;
                        break;
                    case 6:
                        code = 167;
                        break;
                    case 7:
                        code = 168;
                        break;
                    case 8:
                        code = 169;
                        break;
                    default:
                        code = -1;
                        break;
                }
                return BoardLayout.loadEntry(code);
            }
            case 224: {
                // Joins the queued children's code with newlines, then puts the children back.
                Unit temp = new Unit(3, 189);
                Block line = new Block(CodeRewriter.encodeString("\n"));
                Block assembled = new Block(CodeRewriter.encodeString(""));
                // Drains the queue in slots[0] until its count stats[0] reaches zero. Each child
                // is parked on temp so it can be requeued afterwards, and its text is built by
                // Board.buildCall.
                while (!(((Unit) node.slots[0]).stats[0] == 0)) {
                    Unit next = Board.dequeueNode((Unit) node.slots[0]);
                    enqueue(next, temp);
                    Block fragment = Board.buildCall(next);
                    // A first code of zero is taken to mean assembled is still empty, so the
                    // newline block is only combined with the second and later fragments.
                    if (!(assembled.elements[0] == 0)) {
                        BoardLayout.appendShorts(line.elements, fragment);
                    }
                    BoardLayout.appendShorts(assembled.elements, fragment);
                    Board.copyText(fragment, assembled);
                }
                // The joined text goes into node.slots[1], and that node-owned block is what the
                // caller receives.
                Board.copyText(assembled, (Block) node.slots[1]);
                // Moves every parked child back into slots[0] before temp is released.
                while (!(temp.stats[0] == 0)) {
                    enqueue(Board.dequeueNode(temp), (Unit) node.slots[0]);
                }
                CodeRewriter.release(temp);
                return (Block) node.slots[1];
            }
            default: {
                int code;
                // stats[3] values 0 to 6 map in order to 143 through 149.
                switch (node.stats[3]) {
                    case 0:
                        code = 143;
                        break;
                    case 1:
                        code = 144;
                        break;
                    case 2:
                        code = 145;
                        break;
                    case 3:
                        code = 146;
                        break;
                    case 4:
                        code = 147;
                        break;
                    case 5:
                        code = 148;
                        break;
                    case 6:
                        code = 149;
                        break;
                    default:
                        code = -1;
                        break;
                }
                return BoardLayout.loadEntry(code);
            }
        }
    }

    /**
     * The result is the anchor's length plus the anchor's offset minus the candidate's offset,
     * truncated to short. For example, 40 + 10 - 25 gives 25.
     */
    public static short computeOffset2(Unit node) {
        Unit target = resolveAnchor(node);
        short size = computeOffset(target);
        return (short) (CodeRewriter.getLength(target) + size - computeOffset(CodeRewriter.pickCandidate(node)));
    }

    /**
     * Uses the low byte of owner.state as a state machine. From 1 it selects an index and goes to
     * 2 or 3 depending on isActive. From 3 it reads a level count, an entry count and a second
     * count with readInt in that order, then allocates the arrays and goes to 4. From 4 it reads
     * the entries and goes to 6.
     */
    public static void advanceState(Unit owner) {
        Unit parent = (Unit) owner.slots[0];
        // ensureChild must run before parent.slots[0] is read. The child is kept in owner.slots[1]
        // only while this call runs.
        Board.ensureChild(parent);
        Unit current = (Unit) parent.slots[0];
        if ((byte) owner.state == 1) {
            BoardLayout.selectIndex(((int[]) parent.slots[2])[owner.target], current);
        }
        owner.slots[1] = current;
        if ((byte) owner.state == 1) {
            owner.state = (short) (isActive(owner) ? 2 : 3);
        }
        // entryCount becomes nonzero only when the state-3 branch ran in this same call. Otherwise
        // the state-4 loop body is skipped.
        int entryCount = 0;
        if ((byte) owner.state == 3) {
            int levels = readInt(owner);
            for (int i = 0; i < levels; i++) {
                Board.readShort(owner);
            }
            owner.stats[3] = readInt(owner);
            entryCount = owner.stats[3];
            owner.slots[3] = new Object[entryCount];
            owner.stats[4] = readInt(owner);
            owner.slots[4] = new Object[owner.stats[4]];
            owner.stats[2] = 0;
            owner.stats[0] = 0;
            owner.state = 4;
        }

        if ((byte) owner.state == 4) {
            // stats[0] is the fill cursor, reset to 0 above. With an entry count of 3, three
            // objects are read into slots[3].
            while (owner.stats[0] < entryCount) {
                ((Object[]) owner.slots[3])[owner.stats[0]] = CodeRewriter.readObject((byte) 0, true, true, owner);
                owner.stats[0]++;
            }
            owner.stats[1] = 0;
            // The second array is dropped once reading is done, and stats[1] starts again from 0.
            owner.slots[4] = null;
            owner.state = 6;
        }

        owner.slots[1] = null;
        // When CodeRewriter.dirty is set, a garbage collection is requested after the temporary
        // reference has been cleared.
        if (CodeRewriter.dirty) {
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Queues one move chosen by node.count. Several cases depend on the target resolved from the
     * root's slots[10].slots[13]. Count 6 queues nothing, and count 8 queues only when slots[0]
     * has state zero.
     */
    public static void applyOpcodeRule(Unit node) {
        switch (node.count) {
            case 0:
                setLabels(7, 26, 1, 11, node);
                return;
            default:
                if (Board.isComplete(node)) {
                    setLabels(6, 37, 1, 11, node);
                } else {
                    setLabels(4, 0, 8, -14, node);
                }
                return;
            case 205: {
                Unit target = CodeRewriter.resolveTarget((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]);
                if (canMove(target)) {
                    setLabels(7, 27, 8, -14, node);
                } else {
                    setLabels(7, 11, 8, -14, node);
                }
                return;
            }
            case 193:
                if (((Unit) node.slots[10]).state != 0) {
                    if (Board.isNotReady((Unit) ((Unit) Board.getRoot().slots[10]).slots[13])) {
                        setLabels(7, 85, 1, -13, node);
                    } else {
                        setLabels(7, 85, 8, -14, node);
                    }
                    return;
                }
                if (Board.isNotReady((Unit) ((Unit) Board.getRoot().slots[10]).slots[13])) {
                    setLabels(10, 86, 1, -13, node);
                } else {
                    setLabels(10, 86, 8, -14, node);
                }
                return;
            case 174:
                if (node.state != 0) {
                    setLabels(4, 0, 8, -14, node);
                } else if (canMove(CodeRewriter.resolveTarget((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]))) {
                    setLabels(7, 27, 8, -14, node);
                } else {
                    setLabels(7, 32, 8, -14, node);
                }
                return;
            case 6:
                return;
            case 27:
                setLabels(7, 56, 1, -60, node);
                return;
            case 35:
                setLabels(10, 80, 1, -60, node);
                return;
            case 8:
                if (((Unit) node.slots[0]).state == 0) {
                    setLabels(0, 14, 8, -14, node);
                }
                return;
            case 141:
                setLabels(7, 16, 1, 11, node);
                return;
            case 30: {
                Unit target = CodeRewriter.resolveTarget((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]);
                // The order of these checks matters. Index 5 with canMove gives (7,9), index 5
                // without it gives (7,30), and index 4 with canMove gives (7,29). Any other index
                // that cannot move falls back to (7,11).
                if (CodeRewriter.getIndex(target) == 3) {
                    setLabels(7, 31, 8, -14, node);
                } else if (CodeRewriter.getIndex(target) == 5 && canMove(target)) {
                    setLabels(7, 9, 8, -14, node);
                } else if (CodeRewriter.getIndex(target) == 2) {
                    setLabels(7, 26, 1, 11, node);
                } else if (canMove(target)) {
                    setLabels(7, 29, 8, -14, node);
                } else if (CodeRewriter.getIndex(target) == 5) {
                    setLabels(7, 30, 8, -14, node);
                } else {
                    setLabels(7, 11, 8, -14, node);
                }
                return;
            }
            case 168:
                setLabels(4, 0, 1, -60, node);
                return;
        }
    }

    /**
     * A value of 15 clears stats[1], 17 sets stats[0] to 3, and any other value changes nothing.
     */
    public static void resetCounter(int value, Unit node) {
        if (value == 15) {
            node.stats[1] = 0;
        } else if (value == 17) {
            node.stats[0] = 3;
        }
    }

    /**
     * Branches on the index of the resolved target. Cases 3, 4 and 5 reset the tail of slots[6],
     * set slots[2] to state 5 and write a label into slots[0]. Case 2 builds four labels from the
     * slots[7] ints. Other indexes only reach the applyOpcodeRule call at the end.
     */
    public static void emitCase(Unit node) {
        Unit target = CodeRewriter.resolveTarget((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]);
        switch (CodeRewriter.getIndex(target)) {
            case 3: {
                CodeRewriter.resetTail((Unit) node.slots[6]);
                // The label code comes from the chain value through codeFor with true, while case
                // 2 passes false.
                int value = getChainValue(CodeRewriter.resolveTarget((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]));
                Block block = fetchLabel(codeFor(value, true), target);
                Board.setState(5, (Unit) node.slots[2]);
                Board.setTextAt(block, 1, CodeRewriter.readArg(target), (Unit) node.slots[0]);
                break;
            }
            case 4: {
                CodeRewriter.resetTail((Unit) node.slots[6]);
                Block block = fetchLabel(6, target);
                Board.setState(5, (Unit) node.slots[2]);
                Board.setTextAt(block, 1, CodeRewriter.readArg(target), (Unit) node.slots[0]);
                break;
            }
            case 5: {
                // Before the common steps, code 20 is dispatched on the root's
                // slots[10].slots[11].
                CodeRewriter.dispatchCase(20, false, (Unit) ((Unit) Board.getRoot().slots[10]).slots[11]);
                CodeRewriter.resetTail((Unit) node.slots[6]);
                Block block = fetchLabel(7, target);
                Board.setState(5, (Unit) node.slots[2]);
                Board.setTextAt(block, 1, CodeRewriter.readArg(target), (Unit) node.slots[0]);
                break;
            }
            case 2: {
                Board.updateToggles(node);
                CodeRewriter.resetTail((Unit) node.slots[0]);
                Board.setState(8, (Unit) node.slots[2]);
                Block left = fetchLabel(0, target);
                // Entries 0 to 2 of slots[7] choose the last three labels, and label 0 is fixed.
                Block right = fetchLabel(codeFor(((int[]) node.slots[7])[0], false), target);
                Block item = fetchLabel(codeFor(((int[]) node.slots[7])[1], false), target);
                Block tailItem = fetchLabel(codeFor(((int[]) node.slots[7])[2], false), target);
                Unit entry = (Unit) node.slots[6];
                CodeRewriter.arrange(left, right, item, tailItem, entry);
                CodeRewriter.resetTail((Unit) node.slots[5]);
                break;
            }
        }
        applyOpcodeRule(node);
    }

    /**
     * Walks the vector at owner.slots[10].slots[3]. For each entry whose key is not 6, tiles are
     * placed for the child with that key, plus a second placement when owner.slots[11] is null.
     * The nonzero-state items in each entry's slots[2] vector are refreshed whatever the key.
     */
    public static void updateNodes(Unit owner) {
        Vector items = (Vector) ((Unit) owner.slots[10]).slots[3];
        for (int i = 0; i < items.size(); i++) {
            Unit entry = (Unit) items.elementAt(i);
            int key = CodeRewriter.readArg(entry);
            if (key != 6) {
                Unit node = Board.findUnitByType(key, (Unit) owner.slots[10]);
                CodeRewriter.placeTiles(CodeRewriter.readArg((Unit) node.slots[1]), ((int[]) ((Unit) node.slots[1]).slots[2])[3]);
                if (!((Unit) owner.slots[11] != null)) {
                    Unit fallback = Board.findUnitByType(key, (Unit) owner.slots[10]);
                    if (((Unit) fallback.slots[1]).stats[0] != -1) {
                        // The row is picked by slots[1].stats[0], and the -1 check above keeps
                        // that index from going negative. Column 7 of that row is passed to
                        // placeTiles.
                        CodeRewriter.placeTiles(CodeRewriter.readArg((Unit) fallback.slots[1]), ((int[][]) ((Unit) fallback.slots[0]).slots[1])[((Unit) fallback.slots[1]).stats[0]][7]);
                    }
                }
            }
            Vector list = (Vector) entry.slots[2];
            for (int j = 0; j < list.size(); j++) {
                if (((Unit) list.elementAt(j)).state != 0) {
                    BoardLayout.refresh((Unit) list.elementAt(j));
                }
            }
        }
    }

    public static void setLevel(int level, Unit node) {
        node.stats[1] = level >> 0;
    }

    /**
     * Builds a handler Unit with fixed arguments for each supported value, and -33 reuses the -35
     * result. Values -40 and -41 consult application properties instead. Any value not listed
     * returns null.
     */
    private static Unit makeHandler(int value, Unit node) {
        Unit handler = null;
        Unit ctx = (Unit) ((Unit) Board.getRoot().slots[10]).slots[12];
        if (value == -34) {
            handler = new Unit(21, 2719827, 11, 12, 0, 4, -60, 1, 50);
        } else if (value == -38 || value == -39) {
            int kind = -40;
            if (value == -39) {
                kind = -41;
            }
            handler = new Unit(23, 2785365, kind, -60, 14, 17);
        } else if (value == -35) {
            handler = new Unit(22, 5308578, 191);
        } else if (value == -33) {
            handler = makeHandler(-35, node);
        } else if (value == -40 || value == -41) {
            BoardLayout.sync();
            Block query = new Block();
            // -40 builds the query with buildBuyUri and -41 with withCaturiPrefix, both from
            // ctx.slots[1]. BoardLayout.sync is called before and after building it.
            if (value == -40) {
                Board.copyText(buildBuyUri((Block) ctx.slots[1], ctx), query);
            } else {
                Board.copyText(Board.prefixCaturi((Block) ctx.slots[1], ctx), query);
            }
            BoardLayout.sync();
            Block result = Board.readAppProperty(query);
            boolean handled = false;
            // A result equal to the encoded "NULL" text, or one whose first code is zero, leaves
            // handled false. The session is set up only when the Browser-Launch-Enabled property
            // reads exactly "1".
            if (!BoardLayout.sameContents(CodeRewriter.encodeString("NULL"), result)) {
                if (!(result.elements[0] == 0)) {
                    clue session = CodeRewriter.answer;
                    String uri = CodeRewriter.readString(result, 0, arrayLength(result.elements));
                    Block flag = Board.readAppProperty(CodeRewriter.encodeString("Browser-Launch-Enabled"));
                    String flagStr = CodeRewriter.readString(flag, 0, arrayLength(flag.elements));
                    if (flagStr != null && flagStr.equals("1")) {
                        try {
                            session.pending = true;
                            session.url = uri;
                            CodeRewriter.exit(session);
                            // Any Throwable from exit is swallowed, which leaves handled false so
                            // the createNode path below runs.
                            handled = true;
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }

            // On success the root's slots[10].slots[11] is flushed and null is returned. Otherwise
            // the handler comes from createNode(-73, node).
            if (handled) {
                CodeRewriter.flushBuffer((Unit) ((Unit) Board.getRoot().slots[10]).slots[11]);
            } else {
                handler = createNode(-73, node);
            }
        }
        return handler;
    }

    /**
     * A nonzero kind selects slots[5], and zero selects slots[6].
     */
    public static Block selectBuffer(Unit node) {
        if (node.kind != 0) {
            return (Block) node.slots[5];
        }
        return (Block) node.slots[6];
    }

    /**
     * Reads the same header byte that renderTrack uses for its first rectangle height. As a signed
     * byte, values above 127 come back negative.
     */
    public static int readSize(Unit node) {
        return ((byte[]) ((Unit) node.slots[4]).slots[0])[1];
    }

    /**
     * Acts only when state.count is 125. It draws a black bar along one edge of the cell at (step,
     * lane). The cell is CodeRewriter.getMaxSize(state) wide and Board.getSpacing(state) tall,
     * with its origin at (level, kind), and the bar is getPadding() thick, centred on the edge by
     * subtracting half of that. Directions 0 and 1 are horizontal bars at the cell's first and
     * second y edge; 2 and 3 are vertical bars at its first and second x edge.
     */
    public static void drawCell(int step, int lane, int direction, Unit state) {
        switch (state.count) {
            case 125:
                switch (direction) {
                    case 0:
                        // For example, getMaxSize 20, level 5, getPadding() 4 and step 2 give x =
                        // 40 + 5 - 2 = 43 and a width of 24.
                        renderCell((Unit) state.slots[12], (short) (step * CodeRewriter.getMaxSize(state) + state.level - getPadding() / 2), (short) (lane * Board.getSpacing(state) + state.kind - getPadding() / 2), (short) ((CodeRewriter.getMaxSize(state) + getPadding())), getPadding(), BoardLayout.color(0, 0, 0), state);
                        break;
                    case 1:
                        addSprite((Unit) state.slots[12], (short) (step * CodeRewriter.getMaxSize(state) + state.level - getPadding() / 2), (short) (lane * Board.getSpacing(state) + state.kind + Board.getSpacing(state) - getPadding() / 2), (short) ((CodeRewriter.getMaxSize(state) + getPadding())), getPadding(), BoardLayout.color(0, 0, 0), state);
                        break;
                    case 2:
                        addSprite((Unit) state.slots[12], (short) (step * CodeRewriter.getMaxSize(state) + state.level - getPadding() / 2), (short) (lane * Board.getSpacing(state) + state.kind - getPadding() / 2), (short) getPadding(), (short) (Board.getSpacing(state) + getPadding()), BoardLayout.color(0, 0, 0), state);
                        break;
                    case 3:
                        addSprite((Unit) state.slots[12], (short) (step * CodeRewriter.getMaxSize(state) + state.level + CodeRewriter.getMaxSize(state) - getPadding() / 2), (short) (lane * Board.getSpacing(state) + state.kind - getPadding() / 2), (short) getPadding(), (short) (Board.getSpacing(state) + getPadding()), BoardLayout.color(0, 0, 0), state);
                        break;
                }
                break;
        }
    }
}
