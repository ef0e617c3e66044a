/*
 * Static helpers that read and rewrite the slots, stats and flags arrays of Unit objects and hand
 * the results to the Board, BoardLayout and CodeRewriter helpers. The main jobs are these:
 * searching a root's child list under several search types, dispatching a refresh step on a unit's
 * count, and tearing down the unit arrays a root holds. Other helpers attach a dropped item and
 * its Player to a tween, scroll or centre a container's contents, and step an animation toward its
 * goal. The rest compute shortest paths over a cost matrix and cycle a per-slot index through
 * 0..2. No state lives in this class; everything shared travels through the Unit fields passed in.
 */
import java.util.Vector;
import javax.microedition.media.Player;

public final class CodeGen {

    /**
     * Walks the child vector held in slots[3] of root's slots[10] unit and returns true at the
     * first node matching searchType. Results are reported through root.stats, so callers must
     * read those after a true return.
     */
    public static boolean searchNodes(int searchType, Unit root) {
        // Reset before the loop so a caller never sees indices left over from an earlier search;
        // type 4 writes only two of these three, and type 0 writes none.
        root.stats[3] = -1;
        root.stats[0] = -1;
        root.stats[2] = -1;

        for (int i = 0; i < ((Vector) ((Unit) root.slots[10]).slots[3]).size(); i++) {
            Unit node = (Unit) ((Vector) ((Unit) root.slots[10]).slots[3]).elementAt(i);
            int nodeKey = CodeRewriter.readArg(node);

            // Key 6 skips only the type 0 and 1 checks; the type 2 to 4 checks below still run for
            // that node.
            if (nodeKey != 6) {
                if (searchType == 0) {
                    // Type 0 succeeds on the first node whose matching child has a selected index
                    // other than 2.
                    if (BoardLayout.getSelectedIndex(Board.findUnitByType(nodeKey, (Unit) root.slots[10])) != 2) {
                        return true;
                    }
                }
                else if (searchType == 1) {
                    Unit child = Board.findUnitByType(nodeKey, (Unit) root.slots[10]);
                    if (Board.findBlockIndex(child) == 2) {
                        // The key is recorded so the caller can tell which node made type 1 match.
                        root.stats[2] = nodeKey;
                        return true;
                    }
                }
            }

            if (searchType == 4) {
                int spread = BoardLayout.getPageCount(CodeGen.getKey(node), 0, root);
                int key = CodeRewriter.valueAt(CodeGen.getKey(node), 0, root);

                // Type 4 first compares the side-0 and side-1 page counts, ignoring 9 and -1 on
                // side 0. For example, 3 against 5 stores 3 in stats[3] and the node key in
                // stats[0]; equal counts fall through to the value check.
                if (spread != 9 && spread != -1 && spread != BoardLayout.getPageCount(CodeGen.getKey(node), 1, root)) {
                    root.stats[3] = spread;
                    root.stats[0] = CodeGen.getKey(node);
                    return true;
                }
                // Reached only when the page counts agree; here the side-0 sentinels are 6 and -1,
                // and the mismatching value goes to stats[2].
                if (key != 6 && key != -1 && key != CodeRewriter.valueAt(CodeGen.getKey(node), 1, root)) {
                    root.stats[2] = key;
                    root.stats[0] = CodeGen.getKey(node);
                    return true;
                }
            }
            else if (searchType == 3) {
                int left = BoardLayout.getPageCount(CodeGen.getKey(node), 0, root);
                int right = CodeRewriter.valueAt(CodeGen.getKey(node), 0, root);

                // Type 3 needs no comparison with side 1: any side-0 page count other than 9 or
                // -1, or value other than 6 or -1, is enough.
                if ((left != 9 && left != -1) || (right != 6 && right != -1)) {
                    return true;
                }
            }
            else if (searchType == 2) {
                // Type 2 succeeds at the first node whose children are not all done.
                if (!CodeGen.allChildrenDone(CodeGen.getKey(node), root)) {
                    return true;
                }
            }
        }
        // An empty vector, or an unknown searchType, also ends here; in that case the stats keep
        // the -1 written above.
        return false;
    }

    /**
     * True when node has the board root's slots[4] unit as an ancestor.
     */
    public static boolean isReady(Unit node) {
        Unit current = (Unit) Board.getRoot().slots[4];
        return BoardLayout.isAncestor(current, node);
    }

    /**
     * Chooses an update step from node.count; counts not listed fall to the default and only reset
     * panels.
     */
    public static void updateOpcode(Unit node) {
        switch (node.count) {
            case 0:
            case 8:
            case 30:
            case 39:
            case 46:
            case 141:
            case 174:
            case 205: {
                // For 174 and 205 the sequence path is taken only when the slots[2] unit's rank
                // differs from its state; count 0 always stores, and the other counts in this
                // group always process the sequence.
                boolean lineMatchOK = false;
                if (node.count == 174 || node.count == 205) {
                    Unit opcode = (Unit) node.slots[2];
                    lineMatchOK = (opcode.rank != opcode.state);
                }
                else if (node.count != 0) {
                    lineMatchOK = true;
                }

                if (lineMatchOK) {
                    CodeRewriter.processSequence(node);
                } else {
                    CodeRewriter.emitStore(node);
                }
                break;
            }

            case 6: {
                CodeRewriter.runAndFinish(node);
                // The recursion lets the slots[20] unit pick its own branch from its count; it
                // keeps nesting while each unit found there has count 6.
                CodeGen.updateOpcode((Unit) node.slots[20]);
                break;
            }

            case 35:
            case 86: {
                CodeGen.refreshCursor(node);
                break;
            }

            case 38: {
                Board.resetPanels(node);
                CodeRewriter.initLookups(node);
                break;
            }

            case 16:
            case 29:
            case 36:
            case 50:
            case 66:
            case 120:
            case 172:
            case 225: {
                // Both node's chain and the chain of its slots[14] unit are replaced against the
                // board root.
                Board.replaceChain(node, Board.getRoot());
                Board.replaceChain((Unit) node.slots[14], Board.getRoot());
                break;
            }

            case 191: {
                Board.resetPanels(node);
                Board.replaceChain((Unit) node.slots[21], Board.getRoot());
                break;
            }

            case 27: {
                CodeGen.refreshCursor(node);
                Board.updateAll(node);
                // Focus is refreshed only while the slots[10] unit's state is 0.
                if (((Unit) node.slots[10]).state == 0) {
                    BoardLayout.refreshFocus(node);
                }
                break;
            }

            case 168: {
                CodeGen.refreshCursor(node);
                if (((Unit) node.slots[10]).state == 0) {
                    BoardLayout.refreshFocus(node);
                }
                break;
            }

            case 145:
            case 193: {
                CodeRewriter.runAndFinish(node);
                break;
            }

            case 176: {
                Board.processState(4, node);
                break;
            }

            case 107:
            case 108:
            case 123:
            case 130:
            case 131:
            case 153:
            case 159:
            case 162: {
                Board.replaceChain(node, Board.getRoot());
                break;
            }

            default:
                Board.resetPanels(node);
                break;
        }
    }

    /**
     * True when the pairs (a, b) and (c, d) look up the same tile index in context.
     */
    public static boolean sameResult(int a, int b, int c, int d, Unit context) {
        return BoardLayout.lookupTileIndex(a, b, context) == BoardLayout.lookupTileIndex(c, d, context);
    }

    /**
     * Unregisters root first, then releases and clears slots[4] before detaching the unit arrays.
     */
    public static void release(Unit root) {
        CodeGen.unregisterObject(root);
        Board.releaseNode((Unit) root.slots[4]);
        root.slots[4] = null;

        // The bound is stats[3] * stats[0] of the slots[5] unit, so slots[6] and slots[9] must
        // each hold at least that many entries; 4 and 3 give 12. Each non-null entry is detached
        // from its parent and then cleared.
        for (int i = 0; i < ((Unit) root.slots[5]).stats[3] * ((Unit) root.slots[5]).stats[0]; i++) {
            if (((Unit[]) root.slots[6])[i] != null) {
                BoardLayout.setParent(null, ((Unit[]) root.slots[6])[i]);
                ((Unit[]) root.slots[6])[i] = null;
            }
            if (((Unit[]) root.slots[9])[i] != null) {
                BoardLayout.setParent(null, ((Unit[]) root.slots[9])[i]);
                ((Unit[]) root.slots[9])[i] = null;
            }
        }
        // These two arrays are dropped entirely, while the fixed-size arrays in slots[7] (48) and
        // slots[10] (12) are kept but emptied.
        root.slots[9] = null;
        root.slots[6] = null;

        for (int i = 0; i < 48; i++) {
            if (((Unit[]) root.slots[7])[i] != null) {
                BoardLayout.setParent(null, ((Unit[]) root.slots[7])[i]);
                ((Unit[]) root.slots[7])[i] = null;
            }
        }

        for (int i = 0; i < 12; i++) {
            if (((Unit[]) root.slots[10])[i] != null) {
                BoardLayout.setParent(null, ((Unit[]) root.slots[10])[i]);
                ((Unit[]) root.slots[10])[i] = null;
            }
        }

        if ((Unit) root.slots[2] != null) {
            BoardLayout.setParent(null, (Unit) root.slots[2]);
            root.slots[2] = null;
        }

        // The slots[1] unit is finished last, after every child has been detached.
        CodeRewriter.finishNode((Unit) root.slots[1]);
    }

    /**
     * Maps a and b to a code: a = 0 gives 2 when b is true and 1 otherwise, a = 1 gives 4 or 3, a
     * = 2 gives 5 only when b is false, and everything else gives 0.
     */
    private static int codeFor(int a, boolean b) {
        int result = 0;

        if (a == 0) {
            if (b) {
                result = 2;
            } else {
                result = 1;
            }
        }
        else if (a == 1) {
            if (b) {
                result = 4;
            } else {
                result = 3;
            }
        }
        else if (a == 2) {
            if (!b) {
                result = 5;
            }
        }

        return result;
    }

    /**
     * A tween of count 223 forwards to the unit in its slots[0]; that call takes the lock itself.
     */
    public static void attach(Unit droppedItem, Unit tween) {
        if (tween.count == 223) {
            CodeGen.attach(droppedItem, (Unit) tween.slots[0]);
            return;
        }

        // Every return after this point calls decrementDepth, so the lock taken here is always
        // matched.
        CodeGen.acquireLock();

        if ((Unit) tween.slots[0] != null) {
            if (CodeRewriter.isPlayable(tween)
                    || (BoardLayout.isVisible(tween) && ((Unit) CodeRewriter.currentEntry.slots[0]).flags[1] == 0)) {
                CodeGen.updateCurrent(tween);
            }

            // Dropping the item already attached, while its Player is present, changes nothing.
            if ((Unit) tween.slots[1] == droppedItem && (Player) ((Unit) tween.slots[0]).slots[2] != null) {
                CodeRewriter.decrementDepth();
                return;
            }

            // A previous item's Player in any state other than 300 is closed, or for a count-10
            // unit has its data loaded instead.
            if (Board.getPlayerState((Unit) tween.slots[0]) != 300 && (Player) ((Unit) tween.slots[0]).slots[2] != null) {
                Unit player = (Unit) tween.slots[0];
                if (player.count != 10) {
                    CodeGen.closePlayer(player);
                } else {
                    CodeRewriter.loadData(player);
                }
            }
        }

        // The new item replaces the old one even when it is null; in that case slots[0] is cleared
        // below.
        tween.slots[1] = droppedItem;

        if ((Unit) tween.slots[1] != null) {
            // The tween takes the item's slots[0] unit and loads its Player only if none exists
            // yet.
            tween.slots[0] = (Unit) droppedItem.slots[0];
            if ((Player) ((Unit) tween.slots[0]).slots[2] == null) {
                Board.loadPlayer((Unit) tween.slots[0]);
            }
            // Enabled follows the tween's state: any nonzero state enables.
            BoardLayout.applyEnabled(tween.state != 0, tween);
        } else {
            tween.slots[0] = null;
        }

        CodeRewriter.decrementDepth();
    }

    /**
     * Looks for the encoded "[NB]" pattern in key and, at the index found, copies a Block built
     * from id over it. The result tells whether the pattern was present; key is left untouched
     * when it is not.
     */
    public static boolean putEntry(Block key, int id) {
        Block pattern = new Block(CodeRewriter.encodeString("[NB]"));
        int t = CodeRewriter.indexOfSubsequence(pattern, key);

        if (t != -1) {
            Board.replaceRange(t, new Block(id), CodeGen.arrayLength(pattern.elements), key);
        }

        if (t == -1) {
            return false;
        }
        return true;
    }

    /**
     * Sets noId.stats[1] from the index getIndex returns: 2 gives 4 or 3 depending on the chain
     * value, 3 gives 2, 4 gives 5, and 5 gives 6. Any other index leaves the unit unchanged.
     */
    private static void applyMove(Unit noId, Unit dropTarget, Unit program) {
        int direction = CodeRewriter.getIndex(noId);

        if (direction == 2) {
            if (getChainValue(noId) == 2) {
                noId.stats[1] = 4;
            } else {
                noId.stats[1] = 3;
            }
        }
        else if (direction == 3) {
            noId.stats[1] = 2;
        }
        else if (direction == 4) {
            // Index 4 also fills the first three entries of the slots[0] int array with 4, so that
            // array needs at least three entries.
            for (int i = 0; i < 3; i++) {
                ((int[]) noId.slots[0])[i] = 4;
            }
            noId.stats[6] = -1;
            noId.stats[1] = 5;
        }
        else if (direction == 5) {
            noId.stats[1] = 6;

            // For a count-21 program, depth 6 resets stats[7] and stats[2] directly and any other
            // depth assigns indices. A count-180 program leaves them as they are, and every other
            // count resets them.
            if (program.count == 21) {
                if (getDepth(noId) == 6) {
                    noId.stats[7] = 3;
                    noId.stats[2] = 0;
                } else {
                    BoardLayout.assignIndices(noId, dropTarget, program);
                }
            }
            else if (program.count != 180) {
                noId.stats[7] = 3;
                noId.stats[2] = 0;
            }
        }
    }

    /**
     * Reads the entry of the slots[2] int array at the index held in stats[0].
     */
    public static int currentCost(Unit noId) {
        return ((int[]) noId.slots[2])[noId.stats[0]];
    }

    /**
     * Moves the scroll origin of the slots[7] unit only when stats[1] is positive; the cursor and
     * scroll arrows are synced in every case.
     */
    public static void layoutChildren2(Unit program) {
        short newValue1 = 0;
        short newValue2 = 0;

        if (program.stats[1] > 0) {
            Unit node1 = CodeRewriter.renderArg(program);
            Unit node2 = CodeGen.findLastVisible(program);

            Unit tempflag = (Unit) program.slots[7];
            boolean overflow = false;

            // flags[1] chooses the axis: nonzero compares computeOffset2 with the length and later
            // writes flags[0], while zero compares getOffset with the extent and later writes
            // phase.
            overflow = program.flags[1] != 0
                ? CodeGen.computeOffset2(program) > CodeRewriter.getLength(tempflag)
                : BoardLayout.getOffset(program) > Board.getSpanOf(tempflag);

            newValue1 = tempflag.phase;
            newValue2 = tempflag.flags[0];

            // With flags[2] set and content that fits, the contents are centred. For example,
            // extent 100, first position 10 and last end 70 give -(100 + 10 - 70) / 2 = -20.
            // Otherwise the origin snaps to the first node's position.
            if (program.flags[2] != 0 && !overflow) {
                if (program.flags[1] != 0) {
                    newValue2 = (short) (-(CodeRewriter.getLength(tempflag) + CodeRewriter.getWidth(node1) - (short) (node2.limit + node2.target - 1)) / 2);
                } else {
                    newValue1 = (short) (-(Board.getSpanOf(tempflag) + CodeGen.getPosition(node1) - CodeGen.getEnd(node2)) / 2);
                }
            } else {
                if (program.flags[1] != 0) {
                    newValue2 = CodeRewriter.getWidth(node1);
                } else {
                    newValue1 = CodeGen.getPosition(node1);
                }
            }

            // Only the value for the chosen axis was changed; the other is written back with what
            // the unit already held.
            tempflag.phase = newValue1;
            tempflag.flags[0] = newValue2;

            Board.updateFocus(tempflag);
        }

        BoardLayout.syncCursor(program);
        BoardLayout.updateScrollArrows(program);
    }

    /**
     * Fills noId's link slots from the unit in slots[0] of its slots[1] unit. Index 0 goes to
     * slots[2], 1 to slots[11] (also flagged), 2 to slots[12], and 27..38 go to the 12-entry
     * slots[10] array.
     */
    public static void initLinks(Unit noId) {
        Unit target = (Unit) CodeRewriter.getValue(0, (Unit) ((Unit) noId.slots[1]).slots[0]);
        noId.slots[2] = target;
        Unit toTarget = (Unit) CodeRewriter.getValue(1, (Unit) ((Unit) noId.slots[1]).slots[0]);
        noId.slots[11] = toTarget;
        CodeRewriter.setStateFlag(true, (Unit) noId.slots[11]);
        Unit fraction = (Unit) CodeRewriter.getValue(2, (Unit) ((Unit) noId.slots[1]).slots[0]);
        noId.slots[12] = fraction;

        for (int i = 0; i < 12; i++) {
            ((Unit[]) noId.slots[10])[i] = (Unit) CodeRewriter.getValue(27 + i, (Unit) ((Unit) noId.slots[1]).slots[0]);
        }

        BoardLayout.processNode((Unit) noId.slots[4]);
    }

    /**
     * Relayout runs both before the coordinates change and after the refresh, so it sees the unit
     * at its old and at its new level and target.
     */
    public static void setPosition(short x, short y, Unit noId) {
        Board.updateFocus(noId);
        noId.level = x;
        noId.target = y;
        Board.refreshIfNeeded(noId);
        Board.updateFocus(noId);
    }

    /**
     * Starts from true and then narrows by the buffer's count, the program's block index and its
     * selected index or depth. The buffer is chosen by whether the slots[0] unit's stats[0] is 2.
     */
    public static boolean canMove(Unit noId) {
        Unit foundNote = null;

        foundNote = CodeRewriter.selectBuffer(((Unit) noId.slots[0]).stats[0] == 2 ? 0 : 1, Board.getRoot());

        Unit program = (Unit) noId.slots[1];
        Unit idInput = (Unit) noId.slots[0];

        boolean bl = true;

        // For a count-180 buffer, the only allowed case is block 0 with selected index 0.
        if (foundNote.count == 180) {
            bl = false;
            if (Board.findBlockIndex(program) == 0) {
                if (BoardLayout.getSelectedIndex(program) == 0) {
                    bl = true;
                } else {
                    bl = false;
                }
            }
        } else if (foundNote.count == 21) {
            // For a count-21 buffer: block 0 with index 1 defers to a corner match and index 2 is
            // refused. Block 1 is refused at depth 5 or 6, block 2 only at index 5 with depth 6,
            // and block 3 always; any other block stays allowed.
            if (Board.findBlockIndex(program) == 0) {
                if (BoardLayout.getSelectedIndex(program) == 1) {
                    bl = BoardLayout.isCornerMatch(program, idInput, foundNote);
                }
                else if (BoardLayout.getSelectedIndex(program) == 2) {
                    bl = false;
                }
            }
            else if (Board.findBlockIndex(program) == 1) {
                if (CodeGen.getDepth(program) == 5 || CodeGen.getDepth(program) == 6) {
                    bl = false;
                }
            }
            else if (Board.findBlockIndex(program) == 2) {
                if (CodeRewriter.getIndex(program) == 5) {
                    if (CodeGen.getDepth(program) == 6) {
                        bl = false;
                    }
                }
            }
            else if ((Board.findBlockIndex(program) == 3)) {
                bl = false;
            }
        } else {
            // For every other buffer the rules are stricter: block 1 is allowed only at depths 2
            // to 4, and block 2 is refused at index 5 whatever the depth.
            if (Board.findBlockIndex(program) == 0) {
                if (BoardLayout.getSelectedIndex(program) == 1) {
                    bl = BoardLayout.isCornerMatch(program, idInput, foundNote);
                }
                else if (BoardLayout.getSelectedIndex(program) == 2) {
                    bl = false;
                }
            } else if (Board.findBlockIndex(program) == 1) {
                if (CodeGen.getDepth(program) == 2 || CodeGen.getDepth(program) == 3 || CodeGen.getDepth(program) == 4) {
                    bl = true;
                } else {
                    bl = false;
                }
            } else if (Board.findBlockIndex(program) == 2) {
                if (CodeRewriter.getIndex(program) != 5) {
                    bl = true;
                } else {
                    bl = false;
                }
            } else if ((Board.findBlockIndex(program) == 3)) {
                bl = false;
            }
        }

        return bl;
    }

    /**
     * Forwards to computeOffset with noId's slots[0] and slots[4] units.
     */
    public static int resolveOffset(short state, boolean bl, boolean isTrue, boolean ok, Unit noId) {
        return CodeRewriter.computeOffset((Unit) noId.slots[0], state, bl, isTrue, ok, (Unit) noId.slots[4]);
    }

    // Dijkstra over the cost matrix in slots[2]; distances go to slots[0], predecessors to slots[1].
    public static void computeShortestPaths(Unit noId) {
        // The node count is stats[1] and the source is stats[0]; prePath marks a node with 1 once
        // its distance is final. Only the source distance is written here, so the other slots[0]
        // entries must already hold values larger than any real path.
        int[] prePath = new int[noId.stats[1]];

        for (int elem2 = 0; elem2 < noId.stats[1]; elem2++) {
            prePath[elem2] = 0;
        }

        ((int[]) noId.slots[0])[noId.stats[0]] = 0;

        int elem = 0;
        // Each pass fixes exactly one node, so the loop runs stats[1] times before every mark is
        // 1.
        while (true) {
            int elem2 = noId.stats[1];
            boolean flag = true;

            for (int elem3 = 0; elem3 < elem2; elem3++) {
                if (prePath[elem3] != 1) {
                    flag = false;
                }
            }

            if (flag) {
                break;
            }

            int min = -1;
            // Only unvisited distances below 1001 can be chosen as the next node.
            int atmin = 1001;

            for (int elem3 = 0; elem3 < noId.stats[1]; elem3++) {
                if (prePath[elem3] != 1 && ((int[]) noId.slots[0])[elem3] < atmin) {
                    min = elem3;
                    atmin = ((int[]) noId.slots[0])[elem3];
                }
            }

            elem = min;
            prePath[elem] = 1;

            for (int elem3 = 0; elem3 < noId.stats[1]; elem3++) {
                // A cost of -1 marks a missing edge, which is skipped.
                if (((int[][]) noId.slots[2])[elem][elem3] != -1) {
                    if (prePath[elem3] != 1) {
                        // For example, distance 5 at elem plus cost 3 gives 8; this replaces a
                        // stored 10 and records elem as the predecessor.
                        int alt = ((int[]) noId.slots[0])[elem] + ((int[][]) noId.slots[2])[elem][elem3];

                        // The strict comparison keeps the first predecessor found when two paths
                        // cost the same.
                        if (alt < ((int[]) noId.slots[0])[elem3]) {
                            ((int[]) noId.slots[0])[elem3] = alt;
                            ((int[]) noId.slots[1])[elem3] = elem;
                        }
                    }
                }
            }
        }
    }

    /**
     * The search starts after noId, not at it, and stops at the first unit whose rank's low byte
     * reads as -12; it yields null if the chain ends inside the loop.
     */
    public static Unit findParentByType(Unit noId) {
        noId = CodeRewriter.getNext(noId);

        while ((byte) noId.rank != -12) {
            noId = CodeRewriter.getNext(noId);
            if (noId == null) {
                break;
            }
        }

        return noId;
    }

    /**
     * stats[4] counts progress out of 400 while state and target stay at the start point. For
     * example, from 0 toward 100 with a step of 100, progress becomes 100 and x becomes 100 * 100
     * / 400 = 25.
     */
    public static void animateTo(int x, int step, Unit noId) {
        short newX = noId.state;
        short newY = noId.target;

        if (noId.state != noId.flags[0] || noId.target != noId.flags[1]) {
            if (noId.stats[4] + step < 400) {
                noId.stats[4] += step;
                newX = (short) (noId.state + noId.stats[4] * (noId.flags[0] - noId.state) / 400);
                newY = (short) (noId.target + noId.stats[4] * (noId.flags[1] - noId.target) / 400);
            } else {
                // Once progress would reach 400 the unit snaps to flags[0] and flags[1], commits
                // them as the new start, and resets progress for the next move.
                newX = noId.flags[0];
                newY = noId.flags[1];
                noId.state = noId.flags[0];
                noId.target = noId.flags[1];
                noId.stats[4] = 0;
            }
        }

        // The slots[12] unit is repositioned on every call, even when no animation is running.
        Board.setPosition(newX, newY, (Unit) noId.slots[12]);
    }

    public static Unit[] createDefaults(Unit noId) {
        // Every call builds five new Unit instances, all with 83 as the second argument.
        Unit[] icons = new Unit[5];

        icons[0] = new Unit(51, 83);
        icons[1] = new Unit(37, 83);
        icons[4] = new Unit(400, 83);
        icons[2] = new Unit(13, 83);
        icons[3] = new Unit(61, 83);

        return icons;
    }

    /**
     * A count-112 unit defers to its slots[1] unit. For slot stats[0], the stored entry in the
     * slots[0] array is advanced through 0, 1, 2, with -1 starting it at 0; for example, a stored
     * 2 wraps to 0.
     */
    public static int nextIndex(Unit noId) {
        if (noId.count == 112) {
            return CodeGen.nextIndex((Unit) noId.slots[1]);
        }

        if (noId.stats[0] != 0 && noId.stats[0] != 1) {
            // The entry advances only while stats[1] is -1; any other value is returned unchanged
            // and nothing is written.
            if (noId.stats[1] == -1) {
                if (((int[]) noId.slots[0])[noId.stats[0]] == -1) {
                    noId.stats[1] = 0;
                } else {
                    noId.stats[1] = ((int[]) noId.slots[0])[noId.stats[0]] + 1;
                    if (noId.stats[1] >= 3) {
                        noId.stats[1] = 0;
                    }
                }

                ((int[]) noId.slots[0])[noId.stats[0]] = noId.stats[1];
            }
        } else {
            // Slots 0 and 1 always reset to 0 and store it.
            noId.stats[1] = 0;
            ((int[]) noId.slots[0])[noId.stats[0]] = noId.stats[1];
        }

        return noId.stats[1];
    }

    /**
     * Counts 167, 142 and 51 reset their own toggles, booleans or int triple; count 6 recurses
     * into three slots and every other count into slots[11]. Each chain must therefore end at one
     * of the first three counts.
     */
    public static void clearFlags(Unit noId) {
        if (noId.count == 167) {
            for (int elem = 0; elem < 3; elem++) {
                BoardLayout.setToggle(elem, true, noId);
            }
        } else if (noId.count == 142) {
            for (int elem = 0; elem < ((boolean[]) noId.slots[3]).length; elem++) {
                ((boolean[]) noId.slots[3])[elem] = true;
            }
        } else if (noId.count == 6) {
            CodeGen.clearFlags((Unit) noId.slots[11]);
            CodeGen.clearFlags((Unit) noId.slots[14]);
            CodeGen.clearFlags((Unit) noId.slots[19]);
        } else if (noId.count == 51) {
            ((int[]) noId.slots[7])[0] = 0;
            ((int[]) noId.slots[7])[1] = 0;
            ((int[]) noId.slots[7])[2] = 0;
        } else {
            CodeGen.clearFlags((Unit) noId.slots[11]);
        }
    }

    /**
     * Uses the same flags[1] axis choice as layoutChildren2.
     */
    public static short getSize(Unit noId) {
        return noId.flags[1] != 0 ? CodeGen.computeOffset2(noId) : BoardLayout.getOffset(noId);
    }

    /**
     * Works out the scroll needed to bring node into end's view and writes x into destX[0] and y
     * into destX[1]. The walk from node's next unit up to end adds each unit's position minus its
     * origin; if end is never reached, both results are 0.
     */
    public static void computeOffset(short[] destX, Unit node, boolean bl, Unit end) {
        int destAccX = 0;
        int destAccY = 0;

        Unit prevNode = CodeRewriter.getNext(node);

        while (prevNode != null && prevNode != end) {
            destAccX += CodeGen.getPosition(prevNode) - prevNode.phase;
            destAccY += CodeRewriter.getWidth(prevNode) - prevNode.flags[0];
            prevNode = CodeRewriter.getNext(prevNode);
        }

        if (prevNode == null) {
            destX[0] = 0;
            destX[1] = 0;
            return;
        }

        int leftX = destAccX + CodeGen.getPosition(node) - end.phase;
        int leftY = destAccY + CodeRewriter.getWidth(node) - end.flags[0];
        int rightX = leftX + Board.getSpanOf(node) - end.level;
        int rightY = leftY + CodeRewriter.getLength(node) - end.target;

        // When node is bigger than end on an axis, bl picks the right or bottom edge, and
        // otherwise the left or top edge.
        boolean candidateForRight =  Board.getSpanOf(node) > end.level;
        boolean candidateForBottom =  CodeRewriter.getLength(node) > end.target;

        int destX2 = 0;
        if (candidateForRight) {
            destX2 = bl ? rightX : leftX;
        } else {
            // A node that fits scrolls only if it sticks out: left -5 with right -30 gives -5, and
            // left 10 with right 20 gives 20 because the right check runs last.
            if (leftX < 0) {
                destX2 = leftX;
            }
            if (rightX > 0) {
                destX2 = rightX;
            }
        }

        int destY2 = 0;
        if (candidateForBottom) {
            destY2 = bl ? rightY : leftY;
        } else {
            if (leftY < 0) {
                destY2 = leftY;
            }
            if (rightY > 0) {
                destY2 = rightY;
            }
        }

        destX[0] = (short) destX2;
        destX[1] = (short) destY2;
    }

    public static void placeBelow(int a, Unit s, Unit program) {
        int l1;
        int i1;
        // a = 2 flips the horizontal sign m to -1 and raises the multiplier j to 3.
        int m = 1;
        int j = 1;
        if (a == 2) {
            m = -1;
            j = 3;
        }

        // The y position is the larger of the container length minus 36 and the length minus 13
        // minus s's length. A length of 200 with s at 30 gives 164 against 157, so 164.
        l1 = CodeRewriter.getLength((Unit) program.slots[2]) - 36;
        i1 = (-13 + CodeRewriter.getLength((Unit) program.slots[2])) - CodeRewriter.getLength(s);

        if (l1 <= i1) {
            l1 = i1;
        }

        // stats[3] of 0 places s by a fraction of the container's extent; otherwise s is offset by
        // half the slots[21] unit's extent.
        if (program.stats[3] == 0) {
            Board.setPosition((short) ((Board.getSpanOf((Unit) program.slots[2]) * j / 2 - Board.getSpanOf(s)) / 2 + m * 41 / 2), (short) l1, s);
        } else {
            Board.setPosition((short) ((Board.getSpanOf((Unit) program.slots[2]) - m * Board.getSpanOf((Unit) program.slots[21]) / 2 - Board.getSpanOf(s)) / 2), (short) l1, s);
        }
    }

    /**
     * Yields a layer state from 0 to 3: bl true gives 0 and false gives 1, plus 2 when program is
     * ready. For example, bl false with a ready program gives 3.
     */
    public static void setFocus(Unit program, Unit noId, boolean bl) {
        int value;
        value = bl ? 0 : 1;

        if (CodeGen.isReady(program)) {
            value += 2;
        }

        BoardLayout.setLayerState(value, noId);
    }
}
