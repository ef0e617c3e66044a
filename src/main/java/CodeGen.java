import java.util.Calendar;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

/*
 * Static helpers that read and rewrite the slots, stats and flags arrays of Unit objects and hand
 * the results to the Board, BoardLayout and CodeRewriter helpers. The main jobs are these:
 * searching a root's child list under several search types, dispatching a refresh step on a unit's
 * count, and tearing down the unit arrays a root holds. Other helpers attach a dropped item and
 * its Player to a tween, scroll or centre a container's contents, and step an animation toward its
 * goal. The rest compute shortest paths over a cost matrix and cycle a per-slot index through
 * 0..2. No state lives in this class; everything shared travels through the Unit fields passed in.
 */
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
                    if (BoardLayout.getSelectedIndex(Board.findByArg(nodeKey, (Unit) root.slots[10])) != 2) {
                        return true;
                    }
                }
                else if (searchType == 1) {
                    Unit child = Board.findByArg(nodeKey, (Unit) root.slots[10]);
                    if (Board.findBlockIndex(child) == 2) {
                        // The key is recorded so the caller can tell which node made type 1 match.
                        root.stats[2] = nodeKey;
                        return true;
                    }
                }
            }

            if (searchType == 4) {
                int pageCount = BoardLayout.getRecordedChoice(CodeGen.getKey(node), 0, root);
                int value = CodeRewriter.valueAt(CodeGen.getKey(node), 0, root);

                // Type 4 first compares the side-0 and side-1 page counts, ignoring 9 and -1 on
                // side 0. For example, 3 against 5 stores 3 in stats[3] and the node key in
                // stats[0]; equal counts fall through to the value check.
                if (pageCount != 9 && pageCount != -1 && pageCount != BoardLayout.getRecordedChoice(CodeGen.getKey(node), 1, root)) {
                    root.stats[3] = pageCount;
                    root.stats[0] = CodeGen.getKey(node);
                    return true;
                }
                // Reached only when the page counts agree; here the side-0 sentinels are 6 and -1,
                // and the mismatching value goes to stats[2].
                if (value != 6 && value != -1 && value != CodeRewriter.valueAt(CodeGen.getKey(node), 1, root)) {
                    root.stats[2] = value;
                    root.stats[0] = CodeGen.getKey(node);
                    return true;
                }
            }
            else if (searchType == 3) {
                int pageCount = BoardLayout.getRecordedChoice(CodeGen.getKey(node), 0, root);
                int value = CodeRewriter.valueAt(CodeGen.getKey(node), 0, root);

                // Type 3 needs no comparison with side 1: any side-0 page count other than 9 or
                // -1, or value other than 6 or -1, is enough.
                if ((pageCount != 9 && pageCount != -1) || (value != 6 && value != -1)) {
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
    public static boolean isInFocus(Unit node) {
        Unit current = (Unit) Board.getRoot().slots[4];
        return BoardLayout.isAncestor(current, node);
    }

    /**
     * Chooses an update step from node.type; types not listed fall to the default and only reset
     * panels.
     */
    public static void updateOpcode(Unit node) {
        switch (node.type) {
            case 0:
            case 8:
            case 30:
            case 39:
            case 46:
            case 141:
            case 174:
            case 205: {
                // For 174 and 205 the sequence path is taken only when the slots[2] unit's rank
                // differs from its state; type 0 always stores, and the other types in this
                // group always process the sequence.
                boolean runSequence = false;
                if (node.type == 174 || node.type == 205) {
                    Unit opcode = (Unit) node.slots[2];
                    runSequence = (opcode.rank != opcode.state);
                }
                else if (node.type != 0) {
                    runSequence = true;
                }

                if (runSequence) {
                    CodeRewriter.processSequence(node);
                } else {
                    CodeRewriter.settleDialog(node);
                }
                break;
            }

            case 6: {
                CodeRewriter.stepGameScreen(node);
                // The recursion lets the slots[20] unit pick its own branch from its count; it
                // keeps nesting while each unit found there has type 6.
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
                Board.updateSlotBounds(node);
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
                Board.setFocus(node, Board.getRoot());
                Board.setFocus((Unit) node.slots[14], Board.getRoot());
                break;
            }

            case 191: {
                Board.resetPanels(node);
                Board.setFocus((Unit) node.slots[21], Board.getRoot());
                break;
            }

            case 27: {
                CodeGen.refreshCursor(node);
                CodeGen.rebuildText(node);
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
                CodeRewriter.stepGameScreen(node);
                break;
            }

            case 176: {
                Board.handleCommand(4, node);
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
                Board.setFocus(node, Board.getRoot());
                break;
            }

            default:
                Board.resetPanels(node);
                break;
        }
    }

    /**
     * True when the pairs (x1, y1) and (x2, y2) look up the same tile index in context.
     */
    public static boolean sameResult(int x1, int y1, int x2, int y2, Unit context) {
        return BoardLayout.lookupTileIndex(x1, y1, context) == BoardLayout.lookupTileIndex(x2, y2, context);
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
        CodeRewriter.release((Unit) root.slots[1]);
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
     * A channel of type 223 forwards to the unit in its slots[0]; that call takes the lock itself.
     */
    public static void attach(Unit sound, Unit channel) {
        if (channel.type == 223) {
            CodeGen.attach(sound, (Unit) channel.slots[0]);
            return;
        }

        // Every return after this point calls releaseLock, so the lock taken here is always
        // matched.
        CodeGen.acquireLock();

        if ((Unit) channel.slots[0] != null) {
            if (CodeRewriter.isPlaying(channel)
                    || (BoardLayout.isAudible(channel) && ((Unit) CodeRewriter.context.slots[0]).flags[1] == 0)) {
                CodeGen.stopSound(channel);
            }

            // Dropping the item already attached, while its Player is present, changes nothing.
            if ((Unit) channel.slots[1] == sound && (Player) ((Unit) channel.slots[0]).slots[2] != null) {
                CodeRewriter.releaseLock();
                return;
            }

            // A previous item's Player in any state other than prefetched is closed, or for a type-10
            // unit has its data loaded instead.
            if (Board.getPlayerState((Unit) channel.slots[0]) != Player.PREFETCHED && (Player) ((Unit) channel.slots[0]).slots[2] != null) {
                Unit player = (Unit) channel.slots[0];
                if (player.type != 10) {
                    CodeGen.closePlayer(player);
                } else {
                    CodeRewriter.prefetchSound(player);
                }
            }
        }

        // The new item replaces the old one even when it is null; in that case slots[0] is cleared
        // below.
        channel.slots[1] = sound;

        if ((Unit) channel.slots[1] != null) {
            // The channel takes the item's slots[0] unit and loads its Player only if none exists
            // yet.
            channel.slots[0] = (Unit) sound.slots[0];
            if ((Player) ((Unit) channel.slots[0]).slots[2] == null) {
                Board.loadPlayer((Unit) channel.slots[0]);
            }
            // Enabled follows the channel's state: any nonzero state enables.
            BoardLayout.applyEnabled(channel.state != 0, channel);
        } else {
            channel.slots[0] = null;
        }

        CodeRewriter.releaseLock();
    }

    /**
     * Looks for the encoded "[NB]" pattern in text and, at the index found, copies a Block built
     * from number over it. The result tells whether the pattern was present; text is left untouched
     * when it is not.
     */
    public static boolean replaceNumberPlaceholder(Block text, int number) {
        Block pattern = new Block(CodeRewriter.encodeString("[NB]"));
        int index = CodeRewriter.indexOfSubsequence(pattern, text);

        if (index != -1) {
            Board.replaceRange(index, new Block(number), CodeGen.arrayLength(pattern.elements), text);
        }

        if (index == -1) {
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

            // For a type-21 program, depth 6 resets stats[7] and stats[2] directly and any other
            // depth assigns indices. A type-180 program leaves them as they are, and every other
            // type resets them.
            if (program.type == 21) {
                if (getDepth(noId) == 6) {
                    noId.stats[7] = 3;
                    noId.stats[2] = 0;
                } else {
                    BoardLayout.assignIndices(noId, dropTarget, program);
                }
            }
            else if (program.type != 180) {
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
    public static void updateScroll(Unit list) {
        short scrollX = 0;
        short scrollY = 0;

        if (list.stats[1] > 0) {
            Unit first = CodeRewriter.findFirstVisible(list);
            Unit last = CodeGen.findLastVisible(list);

            Unit view = (Unit) list.slots[7];
            boolean overflow = false;

            // flags[1] chooses the axis: nonzero compares computeOffset2 with the length and later
            // writes flags[0], while zero compares getContentWidth with the extent and later writes
            // phase.
            overflow = list.flags[1] != 0
                ? CodeGen.computeOffset2(list) > CodeRewriter.getHeight(view)
                : BoardLayout.getContentWidth(list) > Board.getSpanOf(view);

            scrollX = view.phase;
            scrollY = view.flags[0];

            // With flags[2] set and content that fits, the contents are centred. For example,
            // extent 100, first position 10 and last end 70 give -(100 + 10 - 70) / 2 = -20.
            // Otherwise the origin snaps to the first node's position.
            if (list.flags[2] != 0 && !overflow) {
                if (list.flags[1] != 0) {
                    scrollY = (short) (-(CodeRewriter.getHeight(view) + CodeRewriter.getY(first) - (short) (last.limit + last.target - 1)) / 2);
                } else {
                    scrollX = (short) (-(Board.getSpanOf(view) + CodeGen.getPosition(first) - CodeGen.getEnd(last)) / 2);
                }
            } else {
                if (list.flags[1] != 0) {
                    scrollY = CodeRewriter.getY(first);
                } else {
                    scrollX = CodeGen.getPosition(first);
                }
            }

            // Only the value for the chosen axis was changed; the other is written back with what
            // the unit already held.
            view.phase = scrollX;
            view.flags[0] = scrollY;

            Board.invalidate(view);
        }

        BoardLayout.syncCursor(list);
        BoardLayout.updateScrollArrows(list);
    }

    /**
     * Fills noId's link slots from the unit in slots[0] of its slots[1] unit. Index 0 goes to
     * slots[2], 1 to slots[11] (also flagged), 2 to slots[12], and 27..38 go to the 12-entry
     * slots[10] array.
     */
    public static void initLinks(Unit noId) {
        Unit target = (Unit) CodeRewriter.getEntry(0, (Unit) ((Unit) noId.slots[1]).slots[0]);
        noId.slots[2] = target;
        Unit toTarget = (Unit) CodeRewriter.getEntry(1, (Unit) ((Unit) noId.slots[1]).slots[0]);
        noId.slots[11] = toTarget;
        CodeRewriter.setStateFlag(true, (Unit) noId.slots[11]);
        Unit fraction = (Unit) CodeRewriter.getEntry(2, (Unit) ((Unit) noId.slots[1]).slots[0]);
        noId.slots[12] = fraction;

        for (int i = 0; i < 12; i++) {
            ((Unit[]) noId.slots[10])[i] = (Unit) CodeRewriter.getEntry(27 + i, (Unit) ((Unit) noId.slots[1]).slots[0]);
        }

        BoardLayout.bindScrollBar((Unit) noId.slots[4]);
    }

    /**
     * Relayout runs both before the coordinates change and after the refresh, so it sees the unit
     * at its old and at its new level and target.
     */
    public static void setSize(short width, short height, Unit unit) {
        Board.invalidate(unit);
        unit.level = width;
        unit.target = height;
        Board.refreshIfNeeded(unit);
        Board.invalidate(unit);
    }

    /**
     * Starts from true and then narrows by the buffer's count, the program's block index and its
     * selected index or depth. The buffer is chosen by whether the slots[0] unit's stats[0] is 2.
     */
    public static boolean canMove(Unit noId) {
        Unit panel = null;

        panel = CodeRewriter.selectBuffer(((Unit) noId.slots[0]).stats[0] == 2 ? 0 : 1, Board.getRoot());

        Unit program = (Unit) noId.slots[1];
        Unit idInput = (Unit) noId.slots[0];

        boolean allowed = true;

        // For a type-180 buffer, the only allowed case is block 0 with selected index 0.
        if (panel.type == 180) {
            allowed = false;
            if (Board.findBlockIndex(program) == 0) {
                if (BoardLayout.getSelectedIndex(program) == 0) {
                    allowed = true;
                } else {
                    allowed = false;
                }
            }
        } else if (panel.type == 21) {
            // For a type-21 buffer: block 0 with index 1 defers to a corner match and index 2 is
            // refused. Block 1 is refused at depth 5 or 6, block 2 only at index 5 with depth 6,
            // and block 3 always; any other block stays allowed.
            if (Board.findBlockIndex(program) == 0) {
                if (BoardLayout.getSelectedIndex(program) == 1) {
                    allowed = BoardLayout.isCornerMatch(program, idInput, panel);
                }
                else if (BoardLayout.getSelectedIndex(program) == 2) {
                    allowed = false;
                }
            }
            else if (Board.findBlockIndex(program) == 1) {
                if (CodeGen.getDepth(program) == 5 || CodeGen.getDepth(program) == 6) {
                    allowed = false;
                }
            }
            else if (Board.findBlockIndex(program) == 2) {
                if (CodeRewriter.getIndex(program) == 5) {
                    if (CodeGen.getDepth(program) == 6) {
                        allowed = false;
                    }
                }
            }
            else if ((Board.findBlockIndex(program) == 3)) {
                allowed = false;
            }
        } else {
            // For every other buffer the rules are stricter: block 1 is allowed only at depths 2
            // to 4, and block 2 is refused at index 5 whatever the depth.
            if (Board.findBlockIndex(program) == 0) {
                if (BoardLayout.getSelectedIndex(program) == 1) {
                    allowed = BoardLayout.isCornerMatch(program, idInput, panel);
                }
                else if (BoardLayout.getSelectedIndex(program) == 2) {
                    allowed = false;
                }
            } else if (Board.findBlockIndex(program) == 1) {
                if (CodeGen.getDepth(program) == 2 || CodeGen.getDepth(program) == 3 || CodeGen.getDepth(program) == 4) {
                    allowed = true;
                } else {
                    allowed = false;
                }
            } else if (Board.findBlockIndex(program) == 2) {
                if (CodeRewriter.getIndex(program) != 5) {
                    allowed = true;
                } else {
                    allowed = false;
                }
            } else if ((Board.findBlockIndex(program) == 3)) {
                allowed = false;
            }
        }

        return allowed;
    }

    /**
     * Forwards to computeOffset with noId's slots[0] and slots[4] units.
     */
    public static int resolveOffset(short state, boolean horizontal, boolean isTrue, boolean ok, Unit noId) {
        return CodeRewriter.computeOffset((Unit) noId.slots[0], state, horizontal, isTrue, ok, (Unit) noId.slots[4]);
    }

    // Dijkstra over the cost matrix in slots[2]; distances go to slots[0], predecessors to slots[1].
    public static void computeShortestPaths(Unit graph) {
        // The node count is stats[1] and the source is stats[0]; visited marks a node with 1 once
        // its distance is final. Only the source distance is written here, so the other slots[0]
        // entries must already hold values larger than any real path.
        int[] visited = new int[graph.stats[1]];

        for (int elem2 = 0; elem2 < graph.stats[1]; elem2++) {
            visited[elem2] = 0;
        }

        ((int[]) graph.slots[0])[graph.stats[0]] = 0;

        int current = 0;
        // Each pass fixes exactly one node, so the loop runs stats[1] times before every mark is
        // 1.
        while (true) {
            int elem2 = graph.stats[1];
            boolean allVisited = true;

            for (int node = 0; node < elem2; node++) {
                if (visited[node] != 1) {
                    allVisited = false;
                }
            }

            if (allVisited) {
                break;
            }

            int nearest = -1;
            // Only unvisited distances below 1001 can be chosen as the next node.
            int minDistance = 1001;

            for (int node = 0; node < graph.stats[1]; node++) {
                if (visited[node] != 1 && ((int[]) graph.slots[0])[node] < minDistance) {
                    nearest = node;
                    minDistance = ((int[]) graph.slots[0])[node];
                }
            }

            current = nearest;
            visited[current] = 1;

            for (int node = 0; node < graph.stats[1]; node++) {
                // A cost of -1 marks a missing edge, which is skipped.
                if (((int[][]) graph.slots[2])[current][node] != -1) {
                    if (visited[node] != 1) {
                        // For example, distance 5 at current plus cost 3 gives 8; this replaces a
                        // stored 10 and records current as the predecessor.
                        int alt = ((int[]) graph.slots[0])[current] + ((int[][]) graph.slots[2])[current][node];

                        // The strict comparison keeps the first predecessor found when two paths
                        // cost the same.
                        if (alt < ((int[]) graph.slots[0])[node]) {
                            ((int[]) graph.slots[0])[node] = alt;
                            ((int[]) graph.slots[1])[node] = current;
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
        noId = CodeRewriter.getParent(noId);

        while ((byte) noId.rank != -12) {
            noId = CodeRewriter.getParent(noId);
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
     * A type-112 unit defers to its slots[1] unit. For slot stats[0], the stored entry in the
     * slots[0] array is advanced through 0, 1, 2, with -1 starting it at 0; for example, a stored
     * 2 wraps to 0.
     */
    public static int nextIndex(Unit noId) {
        if (noId.type == 112) {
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
     * Types 167, 142 and 51 reset their own toggles, booleans or int triple; type 6 recurses
     * into three slots and every other type into slots[11]. Each chain must therefore end at one
     * of the first three types.
     */
    public static void clearFlags(Unit noId) {
        if (noId.type == 167) {
            for (int elem = 0; elem < 3; elem++) {
                BoardLayout.setToggle(elem, true, noId);
            }
        } else if (noId.type == 142) {
            for (int elem = 0; elem < ((boolean[]) noId.slots[3]).length; elem++) {
                ((boolean[]) noId.slots[3])[elem] = true;
            }
        } else if (noId.type == 6) {
            CodeGen.clearFlags((Unit) noId.slots[11]);
            CodeGen.clearFlags((Unit) noId.slots[14]);
            CodeGen.clearFlags((Unit) noId.slots[19]);
        } else if (noId.type == 51) {
            ((int[]) noId.slots[7])[0] = 0;
            ((int[]) noId.slots[7])[1] = 0;
            ((int[]) noId.slots[7])[2] = 0;
        } else {
            CodeGen.clearFlags((Unit) noId.slots[11]);
        }
    }

    /**
     * Uses the same flags[1] axis choice as updateScroll.
     */
    public static short getSize(Unit list) {
        return list.flags[1] != 0 ? CodeGen.computeOffset2(list) : BoardLayout.getContentWidth(list);
    }

    /**
     * Works out the scroll needed to bring node into view and writes x into offset[0] and y
     * into offset[1]. The walk from node's next unit up to view adds each unit's position minus its
     * origin; if view is never reached, both results are 0.
     */
    public static void computeOffset(short[] offset, Unit node, boolean alignEnd, Unit view) {
        int destAccX = 0;
        int destAccY = 0;

        Unit ancestor = CodeRewriter.getParent(node);

        while (ancestor != null && ancestor != view) {
            destAccX += CodeGen.getPosition(ancestor) - ancestor.phase;
            destAccY += CodeRewriter.getY(ancestor) - ancestor.flags[0];
            ancestor = CodeRewriter.getParent(ancestor);
        }

        if (ancestor == null) {
            offset[0] = 0;
            offset[1] = 0;
            return;
        }

        int leftX = destAccX + CodeGen.getPosition(node) - view.phase;
        int leftY = destAccY + CodeRewriter.getY(node) - view.flags[0];
        int rightX = leftX + Board.getSpanOf(node) - view.level;
        int rightY = leftY + CodeRewriter.getHeight(node) - view.target;

        // When node is bigger than view on an axis, alignEnd picks the right or bottom edge, and
        // otherwise the left or top edge.
        boolean candidateForRight =  Board.getSpanOf(node) > view.level;
        boolean candidateForBottom =  CodeRewriter.getHeight(node) > view.target;

        int scrollX = 0;
        if (candidateForRight) {
            scrollX = alignEnd ? rightX : leftX;
        } else {
            // A node that fits scrolls only if it sticks out: left -5 with right -30 gives -5, and
            // left 10 with right 20 gives 20 because the right check runs last.
            if (leftX < 0) {
                scrollX = leftX;
            }
            if (rightX > 0) {
                scrollX = rightX;
            }
        }

        int scrollY = 0;
        if (candidateForBottom) {
            scrollY = alignEnd ? rightY : leftY;
        } else {
            if (leftY < 0) {
                scrollY = leftY;
            }
            if (rightY > 0) {
                scrollY = rightY;
            }
        }

        offset[0] = (short) scrollX;
        offset[1] = (short) scrollY;
    }

    public static void placeBelow(int a, Unit s, Unit program) {
        int y;
        int bottomAlignedY;
        // a = 2 flips the horizontal sign xSign to -1 and raises the multiplier j to 3.
        int xSign = 1;
        int j = 1;
        if (a == 2) {
            xSign = -1;
            j = 3;
        }

        // The y position is the larger of the container length minus 36 and the length minus 13
        // minus s's length. A length of 200 with s at 30 gives 164 against 157, so 164.
        y = CodeRewriter.getHeight((Unit) program.slots[2]) - 36;
        bottomAlignedY = (-13 + CodeRewriter.getHeight((Unit) program.slots[2])) - CodeRewriter.getHeight(s);

        if (y <= bottomAlignedY) {
            y = bottomAlignedY;
        }

        // stats[3] of 0 places s by a fraction of the container's extent; otherwise s is offset by
        // half the slots[21] unit's extent.
        if (program.stats[3] == 0) {
            Board.setPosition((short) ((Board.getSpanOf((Unit) program.slots[2]) * j / 2 - Board.getSpanOf(s)) / 2 + xSign * 41 / 2), (short) y, s);
        } else {
            Board.setPosition((short) ((Board.getSpanOf((Unit) program.slots[2]) - xSign * Board.getSpanOf((Unit) program.slots[21]) / 2 - Board.getSpanOf(s)) / 2), (short) y, s);
        }
    }

    /**
     * Yields a layer state from 0 to 3: bl true gives 0 and false gives 1, plus 2 when program is
     * ready. For example, bl false with a ready program gives 3.
     */
    public static void setFocusFrame(Unit program, Unit sprite, boolean bl) {
        int frame;
        frame = bl ? 0 : 1;

        if (CodeGen.isInFocus(program)) {
            frame += 2;
        }

        BoardLayout.setFrame(frame, sprite);
    }

/*
 * Static helpers that act on generic Unit records, whose state sits in numbered slots, stats and
 * flags arrays and whose behaviour is chosen by the unit's kind code. Many methods branch on kind:
 * some kinds get special handling, others pass the call on to a unit held in one of their slots,
 * and the rest take a default path. Other methods build and place display elements, shift list
 * entries, decode big-endian integers from byte buffers, and queue input events under a lock.
 * Several methods share the root from Board.getRoot(), whose slots[10] unit holds references such
 * as the list at slots[13].
 */

    /**
     * Stores a new kind-231 unit at index stats[0] of the slots[6] array and does not advance
     * stats[0], so a repeat call replaces the same box. The box starts half a margin before
     * firstColumn and row, spans every column from firstColumn to lastColumn plus one margin, and
     * is one margin high. Example: column width 20, margin 4, columns 2 to 4 give x = 40 - 2 +
     * originX and width 20*3 + 4 = 64.
     */
    public static void addSelectionBox(int row, int firstColumn, int lastColumn, Unit unit) {
        ((Unit[]) unit.slots[6])[unit.stats[0]] = new Unit(231);
        BoardLayout.setImage((Unit) unit.slots[12], ((Unit[]) unit.slots[6])[unit.stats[0]]);
        Unit positioned = ((Unit[]) unit.slots[6])[unit.stats[0]];
        Board.setPosition((short) (firstColumn * CodeRewriter.getCellSize(unit) - Board.getLineThickness(unit) / 2 + unit.level), (short) (row * Board.getSpacing(unit) - Board.getLineThickness(unit) / 2 + unit.kind), positioned);
        Unit sized = ((Unit[]) unit.slots[6])[unit.stats[0]];
        setSize((short) (CodeRewriter.getCellSize(unit) * (lastColumn - firstColumn + 1) + Board.getLineThickness(unit)), Board.getLineThickness(unit), sized);
        Unit colored = ((Unit[]) unit.slots[6])[unit.stats[0]];
        Board.setColor(BoardLayout.makeColor(0, 0, 0), colored);
    }

    public static void hide(Unit unit) {
        // Kind 47 units are left unchanged; every other kind is detached and marked as not shown.
        if (unit.type != 47) {
            detach(unit);
            CodeRewriter.setStateFlag(false, unit);
            return;
        }
    }

    public static void dismiss(Unit unit) {
        short kind = unit.type;
        // Kinds 86, 27, 35 and 168 finish and then go back; 145 and 193 only finish; 6 passes the
        // call to slots[20]; 8 restores highlights before closing; every other kind just closes.
        if (kind != 86 && kind != 27 && kind != 35 && kind != 168) {
            if (kind != 145 && kind != 193) {
                if (kind != 6) {
                    if (kind != 8) {
                        BoardLayout.close(unit);
                        return;
                    }
                    // Kind 8 removes its own highlight, highlights the owner's slots[12] unless
                    // the owner's stats[6] is 6, and puts the owner back to step 1 before closing.
                    CodeRewriter.setStateFlag(false, (Unit) unit.slots[7]);
                    Unit owner = (Unit) unit.slots[2];
                    if (owner.stats[6] != 6) {
                        CodeRewriter.setStateFlag(true, (Unit) owner.slots[12]);
                    }
                    Board.setState(1, (Unit) unit.slots[2]);
                    BoardLayout.close(unit);
                    CodeRewriter.updateState((Unit) unit.slots[6]);
                    // Focus moves to slots[4] only when the list at the root's slots[10].slots[13]
                    // is no longer alive.
                    if (!Board.isAlive((Unit) ((Unit) Board.getRoot().slots[10]).slots[13])) {
                        Board.focus(2, (Unit) unit.slots[4]);
                    }
                    return;
                }
                dismiss((Unit) unit.slots[20]);
                return;
            }
            finish(unit);
            return;
        }
        finish(unit);
        BoardLayout.back(unit);
    }

    public static boolean hasValue(Block block) {
        // Only an exact match of "NULL" or "null" counts as empty text, so "Null" still counts as
        // a value, and so does any text whose length is above zero.
        if (arrayLength(block.elements) > 0 && !BoardLayout.sameContents(CodeRewriter.encodeString("NULL"), block) && !BoardLayout.sameContents(CodeRewriter.encodeString("null"), block)) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the screen state from scratch and registers this unit as the current entry's
     * slots[0], with slots[4] pointing back to the unit itself.
     */
    public static void initScreen(Unit unit) {
        reset(unit);
        unit.rank = -1;
        unit.slots[7] = new short[29];
        unit.stats[1] = 0;
        unit.flags[3] = 1;
        unit.flags[4] = 0;
        unit.slots[8] = new short[2];
        Unit list = new Unit(20);
        unit.slots[6] = list;
        CodeRewriter.context.slots[0] = unit;
        unit.slots[4] = unit;
        // The viewport copies the four values that getBounds finds in the screen unit's slots[6].
        short[] bounds = getBounds(CodeRewriter.screenUnit);
        Board.setViewport(bounds[0], bounds[1], bounds[2], bounds[3], unit);
        Unit entry = CodeRewriter.context;
        // The detail unit is created only when it is missing, so calling this again keeps an
        // existing detail.
        if ((Unit) entry.slots[2] == null) {
            Unit detail = new Unit(220);
            entry.slots[2] = detail;
        }
    }

    /**
     * Counts the zeros in the first three entries of the int array at slots[7], giving 0 to 3; {0,
     * 5, 0} gives 2.
     */
    public static int countEmptySlots(Unit unit) {
        int count = 0;
        for (int index = 0; index < 3; index++) {
            if (((int[]) unit.slots[7])[index] == 0) {
                count++;
            }
        }
        return count;
    }

    public static void closeDialog(Unit unit) {
        short kind = unit.type;
        // Kind 141 hides slots[3] and resets slots[2] to step 1 and mode 5. Kind 174 posts event
        // 28 for a selection of type 6 and highlights slots[1]. Other kinds only rearrange the
        // selection. Every path ends with state 4.
        if (kind != 141) {
            if (kind != 174) {
                arrangeItems(CodeRewriter.resolveTarget((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]));
                BoardLayout.changeState(4, unit);
                return;
            }
            Unit list = (Unit) ((Unit) Board.getRoot().slots[10]).slots[13];
            if (CodeRewriter.getIndex(CodeRewriter.resolveTarget(list)) == 6) {
                BoardLayout.applyOpcode(28, CodeGen.getKey(CodeRewriter.resolveTarget(list)), 0, list);
            }
            arrangeItems(CodeRewriter.resolveTarget(list));
            CodeRewriter.setStateFlag(true, (Unit) unit.slots[1]);
            BoardLayout.changeState(4, unit);
            return;
        }
        hide((Unit) unit.slots[3]);
        Board.setState(1, (Unit) unit.slots[2]);
        Board.setState(5, (Unit) unit.slots[2]);
        BoardLayout.changeState(4, unit);
    }

    /**
     * Options 0, 1 and 3 bind the source item with the same index to slots 17, 18 and 0 of the
     * root's slots[10]. Option 2 toggles slot 14. Any other value does nothing.
     */
    public static void applyOption(int option, Unit unit) {
        Unit source = (Unit) unit.slots[0];
        Unit root = Board.getRoot();
        switch (option) {
            case 0:
                {
                    Unit target = (Unit) ((Unit) root.slots[10]).slots[17];
                    CodeRewriter.bind(CodeRewriter.getItem(0, source), target);
                    return;
                }
            case 1:
                {
                    Unit target = (Unit) ((Unit) root.slots[10]).slots[18];
                    CodeRewriter.bind(CodeRewriter.getItem(1, source), target);
                    return;
                }
            case 2:
                Board.toggle((Unit) ((Unit) root.slots[10]).slots[14]);
                return;
            case 3:
                {
                    Unit target = (Unit) ((Unit) root.slots[10]).slots[0];
                    CodeRewriter.bind(CodeRewriter.getItem(3, source), target);
                    break;
                }
            default:
                break;
        }
    }

    public static Unit getContent(Unit unit) {
        return (Unit) unit.slots[1];
    }

    public static int selectIndex(int index, Unit unit) {
        // Only indexes 0 to 11 are stored. An index out of range keeps the old value, so
        // selectIndex(12, u) returns whatever stats[0] already held.
        if (index >= 0 && index < 12) {
            unit.stats[0] = index;
        }
        return unit.stats[0];
    }

    /**
     * The row comes from slots[1].stats[0] and the cell from the int table at slots[0].slots[1].
     * For column 7 the raw value is also recorded against slots[1]'s id before the text is looked
     * up and formatted.
     */
    private static Block readEntry(int column, Unit unit) {
        if (column == 7) {
            CodeRewriter.setValueAt(CodeGen.getKey((Unit) unit.slots[1]), ((int[][]) ((Unit) unit.slots[0]).slots[1])[((Unit) unit.slots[1]).stats[0]][column]);
        }
        return formatEntry(new Block(CodeGen.loadText(((int[][]) ((Unit) unit.slots[0]).slots[1])[((Unit) unit.slots[1]).stats[0]][column])), unit);
    }

    public static void arrangeItems(Unit unit) {
        Unit root = Board.getRoot();
        int panelIndex;
        // An owner whose stats[0] is 2 uses panel 0; any other value uses panel 1.
        if (((Unit) unit.slots[0]).stats[0] == 2) {
            panelIndex = 0;
        } else {
            panelIndex = 1;
        }
        Unit panel = CodeRewriter.selectBuffer(panelIndex, root);
        Unit items = (Unit) unit.slots[1];
        Unit owner = (Unit) unit.slots[0];
        short panelKind = panel.type;
        // Panels of kind 21 and of any other kind accept layout modes 0, 1 and 2, but kind 180
        // lays out only mode 0. An unmatched mode leaves the items as they are.
        if (panelKind != 21) {
            if (panelKind != 180) {
                if (Board.getLayoutMode(items) == 0) {
                    layoutRow(items, owner, panel);
                    return;
                }
                if (Board.getLayoutMode(items) == 1) {
                    Board.layoutTable(items, owner, panel);
                    return;
                }
                if (Board.getLayoutMode(items) == 2) {
                    layoutColumn(items, owner, panel);
                }
            } else if (Board.getLayoutMode(items) == 0) {
                layoutRow(items, owner, panel);
                return;
            }
        } else {
            if (Board.getLayoutMode(items) == 0) {
                layoutRow(items, owner, panel);
                return;
            }
            if (Board.getLayoutMode(items) == 1) {
                Board.layoutTable(items, owner, panel);
                return;
            }
            if (Board.getLayoutMode(items) == 2) {
                layoutColumn(items, owner, panel);
                return;
            }
        }
    }

    // Reads a big-endian 32-bit value.
    public static int readInt(Unit unit) {
        // Kind 91 fills the first four bytes of its own buffer through CodeRewriter.read, kind 14
        // reads from its slots[1] unit, and kind 83 joins two 16-bit reads. Any other kind decodes
        // in place at offset stats[1] and moves that offset forward by 4.
        short kind = unit.type;
        if (kind != 91) {
            if (kind != 14) {
                if (kind != 83) {
                    byte[] buffer = (byte[]) unit.slots[0];
                    int offset = unit.stats[1];
                    // Masking each byte with 0xff stops sign extension; bytes 0x12 0x34 0x56 0x78
                    // give 0x12345678, and a 0xFF byte adds 255 instead of -1.
                    int value = (buffer[offset] & 0xff) << 24 | (buffer[offset + 1] & 0xff) << 16 | (buffer[offset + 2] & 0xff) << 8
                            | buffer[offset + 3] & 0xff;
                    unit.stats[1] = unit.stats[1] + 4;
                    return value;
                }
                // Java evaluates the left operand first, so the first short read becomes the high
                // half; masking the second keeps a negative low half from setting all the high
                // bits.
                return Board.readShort(unit) << 16 | Board.readShort(unit) & 0xffff;
            }
            return readInt((Unit) unit.slots[1]);
        }
        byte[] buffer = (byte[]) unit.slots[0];
        CodeRewriter.read(buffer, 0, 4, unit);
        return (buffer[0] & 0xff) << 24 | (buffer[1] & 0xff) << 16 | (buffer[2] & 0xff) << 8 | buffer[3] & 0xff;
    }

    /**
     * Unlike addSelectionBox, this advances stats[3] after filling the entry, so successive calls
     * append sprites. The caller must keep stats[3] below the length of the slots[9] array.
     */
    public static void addSprite(Unit image, short x, short y, short width, short height, short[] colors, Unit unit) {
        ((Unit[]) unit.slots[9])[unit.stats[3]] = new Unit(231);
        BoardLayout.setImage(image, ((Unit[]) unit.slots[9])[unit.stats[3]]);
        Board.setPosition(x, y, ((Unit[]) unit.slots[9])[unit.stats[3]]);
        setSize(width, height, ((Unit[]) unit.slots[9])[unit.stats[3]]);
        Board.setColor(colors, ((Unit[]) unit.slots[9])[unit.stats[3]]);
        unit.stats[3] = unit.stats[3] + 1;
    }

    public static boolean isCurrentSelected(Unit unit) {
        return CodeRewriter.isSelected(BoardLayout.getSelectedIndex((Unit) unit.slots[8]), unit);
    }

    public static short getStartIndex() {
        return 0;
    }

    /**
     * The new count is stored before the loop, and the loop runs from the old count down to
     * position + 1, so each entry moves up before its old place is overwritten. Every row is
     * placed at index * itemHeight using the inserted item's height. Example: with 3 items and
     * position 1, entries 2 and 1 move to 3 and 2, and the item lands at y = itemHeight.
     */
    public static void insertItem(Unit list, Unit item, int position) {
        CodeRewriter.setStateFlag(true, item);
        int last = list.stats[1];
        list.stats[1] = last + 1;
        short itemHeight = CodeRewriter.getHeight(item);
        for (int index = last; index > position; index--) {
            Board.setOwnerItem(index, ((Unit[]) list.slots[4])[index - 1], list);
            Board.setPosition((short) 0, (short) (index * itemHeight), ((Unit[]) list.slots[4])[index]);
        }
        Board.setOwnerItem(position, item, list);
        Board.setPosition((short) 0, (short) (position * itemHeight), item);
        BoardLayout.relayout(list);
        CodeGen.updateScroll(list);
    }

    public static void setActive(boolean active, Unit unit) {
        boolean collapsed;
        // collapsed is the inverse of active, and flags[2] records active as 1 or 0.
        if (!active) {
            collapsed = true;
        } else {
            collapsed = false;
        }
        Board.setCollapsed(collapsed, unit);
        unit.flags[2] = (short) (active ? 1 : 0);
        // A unit that is being edited leaves edit mode and its current row stats[2] is reopened
        // for editing, with the row set to state 1. Otherwise the unit collapses and the row is
        // shown and expanded in state 0.
        if (BoardLayout.isEditing(unit)) {
            Board.setEditable(false, unit);
            BoardLayout.selectRow(unit.stats[2], unit);
            BoardLayout.editRow(unit.stats[2], unit);
            Board.setState(1, ((Unit[]) unit.slots[16])[unit.stats[2]]);
            return;
        }
        CodeRewriter.collapse(unit);
        BoardLayout.selectRow(unit.stats[2], unit);
        BoardLayout.showRow(unit.stats[2], unit);
        CodeRewriter.expandRow(unit.stats[2], unit);
        Board.setState(0, ((Unit[]) unit.slots[16])[unit.stats[2]]);
    }

    private static short getPadding() {
        return 4;
    }

    public static void updateScrollBar(Unit unit) {
        Unit body = BoardLayout.nthChild(1, (Unit) unit.slots[1]);
        // The free height is the body's height minus the heights of its parts 0 and 1; 200 - (30 +
        // 20) gives 150.
        short freeHeight = (short) (CodeRewriter.getHeight(body) - (CodeRewriter.getHeight(BoardLayout.nthChild(0, body)) + CodeRewriter.getHeight(BoardLayout.nthChild(1, body))));
        setSize(Board.getSpanOf((Unit) unit.slots[2]), freeHeight, (Unit) unit.slots[2]);
        // The scroll bar is shown only when slots[1] has a nonzero stats[1] and content taller
        // than its view. In every other case the unit is only unhighlighted.
        if (((Unit) unit.slots[1]).stats[1] != 0 && getSize((Unit) unit.slots[1]) > CodeRewriter.getViewSpan((Unit) unit.slots[1])) {
            CodeRewriter.setStateFlag(true, unit);
            Board.placeScrollThumb(unit);
            return;
        }
        CodeRewriter.setStateFlag(false, unit);
    }

    public static void storeMax(int index, int value, int[] values) {
        // Keeps the larger of the stored and new values: with values[2] = 7, a value of 5 leaves 7
        // and a value of 9 stores 9.
        if (value <= values[index]) {
            value = values[index];
        }
        values[index] = value;
    }

    public static void requestRefresh() {
        // Event 26 is posted only when the list at slots[13] exists and its status is not 6.
        if ((Unit) ((Unit) Board.getRoot().slots[10]).slots[13] != null && BoardLayout.getCount((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]) != 6) {
            BoardLayout.applyOpcode(26, 0, 0, (Unit) ((Unit) Board.getRoot().slots[10]).slots[13]);
        }
    }

    private static void refreshPreview(Unit unit) {
        Board.resetState(unit);
        // The image and anchor are refreshed only while flags[2] is set; slots[15] is invalidated
        // in every case.
        if (unit.flags[2] != 0) {
            Unit first = BoardLayout.nthChild(0, (Unit) ((Unit) unit.slots[14]).slots[0]);
            BoardLayout.setImage((Unit) unit.slots[9], (Unit) unit.slots[19]);
            Board.setPicture((Unit) first.slots[2], (Unit) unit.slots[17]);
            Board.setAnchor((Unit) unit.slots[17], 8);
        }
        Board.invalidate((Unit) unit.slots[15]);
    }

    public static short getEnd(Unit unit) {
        // Returns the last covered coordinate, inclusive: span 10 with originX 5 gives 14.
        return (short) (unit.index + unit.level - 1);
    }

    public static void updateIcon(Unit unit) {
        boolean muted = BoardLayout.isMuted(getJukebox());
        Unit icon = BoardLayout.nthChild(6, (Unit) unit.slots[6]);
        // Icon -56 stands for muted and -55 for not muted; it goes to child 6 of the slots[6]
        // container.
        int iconId = -55;
        if (muted) {
            iconId = -56;
        }
        BoardLayout.setIcon((short) iconId, icon);
        CodeRewriter.updateView(unit);
    }

    /**
     * slots[7] must hold the Graphics object; setClip replaces any earlier clip rather than
     * narrowing it.
     */
    public static void setClip(int x, int y, int width, int height, Unit unit) {
        ((Graphics) unit.slots[7]).setClip(x, y, width, height);
    }

    public static void handleSelection(Unit unit) {
        // Every kind finishes first. Kind 30 then confirms, 174 opens, 0 reloads slots[0] and
        // applies parameters 18 to 21 as the bounds of slots[7], and 205 shows details.
        short kind = unit.type;
        if (kind != 30) {
            if (kind != 174) {
                if (kind != 0) {
                    if (kind != 205) {
                        finish(unit);
                        return;
                    }
                    finish(unit);
                    showDetails(unit);
                    return;
                }
                finish(unit);
                CodeRewriter.reload((Unit) unit.slots[0]);
                Unit target = (Unit) unit.slots[7];
                Board.setRect(CodeRewriter.getParam(18, unit), CodeRewriter.getParam(19, unit), CodeRewriter.getParam(20, unit), CodeRewriter.getParam(21, unit), target);
                return;
            }
            finish(unit);
            CodeRewriter.runSelected(unit);
            return;
        }
        finish(unit);
        BoardLayout.commit(unit);
    }

    public static void setLabels(int firstText, int firstStyle, int secondText, int secondStyle, Unit unit) {
        short kind = unit.type;
        // Wrapper kinds pass the call to slots[4], repeating until a unit of another kind takes
        // it. The first text and style go to slots[8], the second to slots[7].
        if (kind != 46 && kind != 0 && kind != 8 && kind != 30 && kind != 39 && kind != 141 && kind != 174 && kind != 205) {
            Block first = CodeGen.loadText(firstText);
            Block second = CodeGen.loadText(secondText);
            Board.setTitle(first, (Unit) unit.slots[8]);
            BoardLayout.setCommand(firstStyle, (Unit) unit.slots[8]);
            Board.setTitle(second, (Unit) unit.slots[7]);
            BoardLayout.setCommand(secondStyle, (Unit) unit.slots[7]);
            return;
        }
        setLabels(firstText, firstStyle, secondText, secondStyle, (Unit) unit.slots[4]);
    }

    // Queues the event with its type in the high word and its value in the low word.
    public static void postEvent(int event, int value, clue target) {
        // While suspended or blocked, only event 6 gets through, and once resumePending is set nothing
        // more is queued.
        if (!target.suspended && !target.blocked || event == 6) {
            if (target.resumePending) {
                return;
            }
            switch (event) {
                case 1:
                case 2:
                    // Clearing awaitingInput lets only the first 1 or 2 through this check. A 2
                    // whose last event was not 1 is dropped, but it is still recorded as
                    // lastEvent.
                    if (target.awaitingInput) {
                        target.awaitingInput = false;
                        if (event == 2 && target.lastEvent != 1) {
                            target.lastEvent = event;
                            return;
                        }
                    }
                    break;
                // Event 5 suspends the target, saves and suspends the audio state, stops the
                // player and empties the queue under its lock, so earlier events are lost before
                // event 5 itself is queued.
                case 5:
                    target.suspended = true;
                    target.savedState = CodeRewriter.getAudioState(BoardLayout.getManager());
                    BoardLayout.setSuspended(true, BoardLayout.getManager());
                    stopSound(getJukebox());
                    synchronized (target.events) {
                        target.eventCount = 0;
                        break;
                    }
                // Event 6 resumes audio and sets resumePending; the check above has already passed, so
                // this event 6 is still queued, but later events are not.
                case 6:
                    {
                        BoardLayout.getManager();
                        BoardLayout.setSuspended(false, BoardLayout.getManager());
                        target.resumePending = true;
                        break;
                    }
                default:
                    break;
            }
            int accepted = 1;
            synchronized (target.events) {
                // Event 1 is accepted only while fewer than 5 events are queued, events 5 and 6
                // while fewer than 8, and others while fewer than 6, so events 5 and 6 keep extra
                // room. With 5 queued, event 1 is refused but event 3 is accepted.
                switch (event) {
                    case 1:
                        if (target.eventCount >= 5) {
                            accepted = 0;
                        }
                        break;
                    case 5:
                    case 6:
                        if (target.eventCount >= 8) {
                            accepted = 0;
                        }
                        break;
                    default:
                        if (target.eventCount >= 6) {
                            accepted = 0;
                        }
                        break;
                }
                if (accepted != 0) {
                    target.lastEvent = event;
                    // Masking with 0xffffffffL keeps a negative value out of the high word; event
                    // 2 with value -1 packs as 0x00000002FFFFFFFF.
                    target.events[target.eventCount++] = value & 0xffffffffL | (long) event << 32;
                }
            }
            return;
        }
    }

    public static void openSelected(Unit unit) {
        // Takes item 4 from the container at the root's slots[10].slots[6].slots[0], binds it to
        // the list at slots[13], opens it and sets its stats[1] to its capacity.
        Unit item = CodeRewriter.getItem(4, (Unit) ((Unit) ((Unit) Board.getRoot().slots[10]).slots[6]).slots[0]);
        CodeRewriter.bind(item, (Unit) ((Unit) Board.getRoot().slots[10]).slots[13]);
        setOpen(true, item);
        int capacity = getCount(item);
        item.stats[1] = capacity;
    }

    public static byte getCell(int row, int column, Unit unit) {
        // Indexes the byte table at slots[1] by row first, then column.
        return ((byte[][]) unit.slots[1])[row][column];
    }

    public static void releaseItems(Unit unit) {
        if ((Unit[]) unit.slots[14] != null) {
            int count;
            // A stats[5] of 0 is treated as 1, so at least one entry is released. The slots[22]
            // array must have at least as many entries as slots[14].
            if (unit.stats[5] == 0) {
                count = 1;
            } else {
                count = unit.stats[5];
            }
            int total = count;
            for (int index = 0; index < total; index++) {
                // Each pair has its image cleared and is set to null; slots[14] entries are also
                // destroyed. Both arrays are then dropped, so a second call does nothing.
                BoardLayout.setImage(null, ((Unit[]) unit.slots[14])[index]);
                Board.releaseNode(((Unit[]) unit.slots[14])[index]);
                ((Unit[]) unit.slots[14])[index] = null;
                BoardLayout.setImage(null, ((Unit[]) unit.slots[22])[index]);
                ((Unit[]) unit.slots[22])[index] = null;
            }
            unit.slots[14] = null;
            unit.slots[22] = null;
        }
    }

    public static boolean hasEntry(int index, Unit unit) {
        if (Board.findByArg(index, (Unit) unit.slots[10]) == null) {
            return false;
        }
        return true;
    }

    /**
     * Clears the back-references held by slots[8] and slots[7] after detaching, and releases the
     * image at slots[9] only when present.
     */
    public static void releaseView(Unit unit) {
        detach(unit);
        ((Unit) unit.slots[8]).slots[0] = null;
        ((Unit) unit.slots[7]).slots[0] = null;
        if ((Unit) unit.slots[9] != null) {
            BoardLayout.setImage(null, (Unit) unit.slots[9]);
            unit.slots[9] = null;
        }
        if ((Unit) unit.slots[6] != null) {
            CodeRewriter.release((Unit) unit.slots[5]);
            unit.slots[5] = null;
            unit.slots[6] = null;
        }
    }

    public static int getTitleId(Unit unit) {
        if (unit.type != 199) {
            // Kind 199 gets title 179; every other kind gets 157.
            return 157;
        }
        return 179;
    }

    public static void stopSound(Unit unit) {
        // Kind 179 stops track 0, kind 20 resets stats[2] and sets state 1, and kind 223 passes
        // the call to slots[0]. Other kinds stop the Player of the track in slots[0].
        short kind = unit.type;
        if (kind != 179) {
            if (kind != 20) {
                if (kind != 223) {
                    Unit track = (Unit) unit.slots[0];
                    if (track != null) {
                        if ((Player) track.slots[2] == null) {
                            return;
                        }
                        // Both exits after beginUpdate call endUpdate, keeping the pair balanced.
                        // The track is stopped only when playing or looping, and span is then
                        // reset to 0.
                        acquireLock();
                        if (!CodeRewriter.isPlaying(unit) && !BoardLayout.isLooping(unit)) {
                            CodeRewriter.releaseLock();
                            return;
                        }
                        BoardLayout.stop(track);
                        unit.index = 0;
                        CodeRewriter.releaseLock();
                    }
                    return;
                }
                stopSound((Unit) unit.slots[0]);
                return;
            }
            unit.stats[2] = 0;
            unit.state = 1;
            return;
        }
        BoardLayout.stopTrack(0, unit);
    }

    public static void setVisible(boolean visible, Unit unit) {
        // Nothing happens unless the visibility actually changes.
        if ((visible ? 1 : 0) != unit.flags[1]) {
            if (!visible) {
                // On hiding, an active drag (flags[2]) is ended with event -125 and value 3, and
                // the pressed state is cleared before the flag changes.
                if (unit.flags[2] != 0) {
                    Board.setDragging(false, unit);
                    CodeRewriter.deliverEvent(unit, -125, 3, unit);
                }
                CodeRewriter.setPressed(false, false, unit);
            }
            // flags[1] is updated before event -126 is sent, so handlers see the new visibility;
            // once hidden, a ready unit is submitted to the root.
            unit.flags[1] = (short) (visible ? 1 : 0);
            int state;
            if (visible) {
                state = 1;
            } else {
                state = 0;
            }
            CodeRewriter.deliverEvent(unit, -126, state, unit);
            if (unit.flags[1] == 0 && isInFocus(unit)) {
                Board.releaseFocus(unit, Board.getRoot());
            }
        }
    }

    public static void setText(Block text, Unit unit) {
        // Kind 47 units ignore the text; every other kind sets it as its label.
        if (unit.type != 47) {
            Board.setText(text, unit);
            return;
        }
    }

    public static void showDetails(Unit unit) {
        Unit selected = CodeRewriter.resolveTarget((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]);
        Block name = new Block(BoardLayout.getName(selected));
        // A selection of kind 1 clears option 20 on slots[11] and has its id appended to the name
        // that is shown.
        if (Board.findBlockIndex(selected) == 1) {
            CodeRewriter.setOption(20, false, (Unit) ((Unit) Board.getRoot().slots[10]).slots[11]);
            CodeRewriter.appendId(name, CodeGen.getKey(selected));
        }
        Unit view = (Unit) unit.slots[0];
        Board.showText(name, 1, CodeGen.getKey(selected), view);
        finish(unit);
    }

    public static boolean isMarked(Unit unit) {
        // Tests bit value 2 of flags[3]: 3 gives true and 1 gives false.
        if (((byte) unit.flags[3] & 2) != 0) {
            return true;
        }
        return false;
    }

    public static short[] getBounds(Unit unit) {
        // Returns the unit's own array, so writes through it change the unit.
        return (short[]) unit.slots[6];
    }

    // Appends to a ring buffer; returns false when it is full.
    public static boolean enqueue(Unit item, Unit queue) {
        // stats[0] is the count and stats[2] the index of the last written entry; capacity is the
        // array length.
        if (queue.stats[0] == ((Unit[]) queue.slots[0]).length) {
            return false;
        }
        queue.stats[0] = queue.stats[0] + 1;
        // The tail moves before the store and wraps around: with length 4, a tail of 3 becomes 0.
        queue.stats[2] = (queue.stats[2] + 1) % ((Unit[]) queue.slots[0]).length;
        ((Unit[]) queue.slots[0])[queue.stats[2]] = item;
        return true;
    }

    public static int getDefaultCount() {
        return 4;
    }

    public static void resize(Unit list, int count) {
        int capacity = getCount(list);
        // The capacity becomes the larger of the current capacity and count * 3.
        int required = count * 3;
        if (capacity <= required) {
            capacity = required;
        }
        int newCount = capacity;
        int newLength = capacity;
        int oldCapacity = getCount(list);
        if (oldCapacity < capacity) {
            // When the growth is smaller than stats[0], the array grows by stats[0] instead.
            // Example: capacity 10, count 4 and stats[0] 8 give a required 12 and a new length of
            // 18, while stats[1] becomes 12.
            if (capacity - oldCapacity < list.stats[0]) {
                newLength = oldCapacity + list.stats[0];
            }
            int[] grown = new int[newLength];
            // Copies the old stats[1] entries before stats[1] is overwritten below.
            for (int index = 0; index < list.stats[1]; index++) {
                grown[index] = ((int[]) list.slots[0])[index];
            }
            list.slots[0] = grown;
        }
        list.stats[1] = newCount;
    }

    private static void readProperties(Unit source, Unit target) {
        // The header, the child object tagged -20 and the flag byte are read from source in this
        // order.
        CodeRewriter.readInto(source, target);
        Unit child = (Unit) CodeRewriter.readObject((byte) -20, true, false, source);
        target.slots[2] = child;
        // The low four bits each become 0 or 1 in scroll, flags[0], originY and cursor; bits 0101
        // give 1, 0, 1, 0.
        byte bits = BoardLayout.readByteOf(source);
        int bit0;
        if ((bits & 1) != 0) {
            bit0 = 1;
        } else {
            bit0 = 0;
        }
        target.phase = (short) bit0;
        int bit1;
        if ((bits & 2) != 0) {
            bit1 = 1;
        } else {
            bit1 = 0;
        }
        target.flags[0] = (short) bit1;
        int bit2;
        if ((bits & 4) != 0) {
            bit2 = 1;
        } else {
            bit2 = 0;
        }
        target.kind = (short) bit2;
        int bit3;
        if ((bits & 8) != 0) {
            bit3 = 1;
        } else {
            bit3 = 0;
        }
        target.rank = (short) bit3;
    }

    public static void restoreSelection(Unit unit) {
        CodeRewriter.resetTail(unit);
        // Reselects the saved index of the list at slots[13] unless it is -1, in which case the
        // unit goes back.
        if (getSavedSelection((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]) != -1) {
            Board.select(getSavedSelection((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]), unit);
            return;
        }
        BoardLayout.back(unit);
    }

    public static void moveBy(short dx, short dy, Unit unit) {
        short kind = unit.type;
        // Kinds 98 and 134 move cursor by dx and scroll by dy without an update. Other kinds move
        // scroll and flags[0] and then update. Compound assignment narrows to short, so 32767 + 1
        // wraps to -32768.
        if (kind != 98 && kind != 134) {
            unit.phase += dx;
            unit.flags[0] = (short) (unit.flags[0] + dy);
            Board.invalidate(unit);
            return;
        }
        unit.rank += dx;
        unit.phase += dy;
    }

/*
 * Static helpers over a generic Unit record whose count acts as a kind tag and whose state,
 * target, stats, flags and slots are read at fixed indices chosen per kind. Many methods branch on
 * count to pick a behaviour and hand the real work to Board, BoardLayout and CodeRewriter. Shared
 * state hangs off Board.getRoot(): slot 6 holds the registry Vector used by registerObject and
 * unregisterObject, and slot 10 leads to the nested units read by refreshLevel, isSixState and
 * applyToSlot. closePlayer brackets the Player shutdown between acquireLock and
 * CodeRewriter.releaseLock.
 */

    /**
     * Stores checkType in stats[2], then for each of the three slots calls Board.setSlot and
     * anchors that slot's child. The slot whose index equals checkType gets -60; the others get
     * 18/19/20 when checkType is 4, else 22/23/24. For example, checkType 1 gives 22, -60, 24, and
     * checkType 4 matches no index, so the anchors are 18, 19, 20.
     */
    public static void initSlots(int checkType, Unit unit)
    {
        unit.stats[ 2] = checkType ;

        for (int i = 0; i < 3; i++)
        {
            Board.setSlot(i, checkType, unit);

            BoardLayout.setCommand((short)(i == checkType ? -60
                            : (checkType == 4 ? ((i == 0) ? 18 : ((i == 1) ? 19 : 20))
                            : ((i == 0) ?  22 : ((i == 1) ? 23 :  24)))),
                          BoardLayout.nthChild(i, unit));
        }
    }



    public static Block buildBuyUri(Block a, Unit self)
    {
        Block b = CodeRewriter.encodeString("MG_BUYURI_");
        return BoardLayout.appendShorts(a.elements, b);
    }



    /**
     * Appends len bytes from the start of buf to the byte array in slots[0] at write position
     * stats[1], then advances the position. stats[2] is a high-water mark, and stats[3] follows it
     * when it grows. Example: position 10, len 5, mark 12 gives position 15 and mark 15. If the
     * target array is too short, arraycopy throws.
     */
    public static int writeBytes(byte[] buf, int len, Unit self)
    {
        System.arraycopy(buf, 0, (byte[])self.slots[0], self.stats[1], len);
        self.stats[1] += len;

        if (self.stats[1] > self.stats[2])
        {
            self.stats[2] = self.stats[1];
            self.stats[3] = self.stats[1];
        }
        return len;
    }



    public static boolean allChildrenDone(int key, Unit self)
    {
        // findByKey returns null when no key matches, and the next line then throws
        // NullPointerException.
        Unit parent = findByKey(key, (Unit)self.slots[10]);
        Vector children = (Vector)parent.slots[2];

        // An empty child Vector yields true; any child that has no depth and a nonzero state makes
        // the result false.
        for (int i = 0; i < children.size(); i++)
        {
            Unit child = (Unit)children.elementAt(i);
            if ((!CodeRewriter.hasCode(child)) && (child.state != 0)) return false;
        }
        return true;
    }



    public static boolean readBoolean(Unit obj)
    {
        return (BoardLayout.readByteOf(obj) != 0);
    }



    public static void updateFlags(boolean hasText, boolean hasSubtitles, boolean gotSubtitles, Unit self)
    {
        // Acts only while flags[1] is set. flags[3] caches the last reported hasText, so event
        // -127 fires only when it changes, while -124 fires on every call where both hasText and
        // hasSubtitles hold.
        if (self.flags[1] != 0)
        {
            if ((hasText ? 1 : 0) != self.flags[3])
            {
                self.flags[3] = (short)(hasText ? 1 : 0);
                CodeRewriter.deliverEvent(self, -127, hasText ? 1 : 0, self);
            }
            if (hasText && hasSubtitles)
                CodeRewriter.deliverEvent(self, -124, gotSubtitles ? 1 : 0, self);
        }
    }



    public static void setBlockState(Block text, int mode, Unit self)
    {
        Board.setTextAt(text, mode, 6, self);
    }



    public static short getLevel(Unit scenario)
    {
        // Types 201 and 81 shift the index by 15, so type 81 with index 3 returns 18; other
        // types return the index unchanged.
        switch (scenario.type)
        {
            case 201: return (short)(scenario.index + 15);
            case 81: return (short)(scenario.index + 15);
        }
        return scenario.index;
    }



    /**
     * Packs the first stats[1] children of the list unit in slot 14 end to end: each one starts
     * where the previous ended. Lengths 4 and 6 give positions 0, 4 and 10. pos is a short, so
     * totals above 32767 wrap.
     */
    private static void layoutChildren(Unit parent)
    {
        short pos = 0;

        for (int k = 0; k < ((Unit)parent.slots[14]).stats[1]; k++)
        {
            Unit child = ((Unit[])((Unit)parent.slots[14]).slots[4])[k];

            Board.setPosition(getPosition(child), pos, child);

            pos += CodeRewriter.getHeight(child);
        }
    }



    public static short getPosition(Unit unit)
    {
        return unit.index;
    }



    public static void attachChild(Unit parent, Unit child)
    {
        // Children with nonzero state are left alone. A non-leaf child is linked through linkNode,
        // using its own slot 0 as the node parent. A leaf child ends up with parent in slot 2
        // whichever branch runs.
        if (child.state != 0) return;

        if (!BoardLayout.isLeaf(child))
        {
            linkNode(parent, (Unit)child.slots[0], child);
            return;
        }
        else
            if ((Unit)child.slots[2] != null)
            {
                child.slots[2] = parent;
                return;
            }
        child.slots[2] = parent;
    }



    public static void registerObject(Unit obj)
    {
        Unit registry = (Unit)Board.getRoot().slots[6];

        // The indexOf check keeps a single registry entry per object, however often it is
        // registered.
        if (!(((Vector)registry.slots[0]).indexOf(obj) >= 0)) ((Vector)registry.slots[0]).addElement(obj);
    }



    public static void resetSlotsFor(int type, Unit unit)
    {
        // Type 119 units are prepared and the call moves on to slots[1], following the chain
        // until another kind is reached. On that unit any held resource is released and cleared,
        // and unless type is 182 resource 98307 is loaded in its place. With 182 the slot stays
        // null.
        if (unit.type != 119)
        {
            if ((Unit)unit.slots[0] != null)
            {
                CodeRewriter.release((Unit)unit.slots[0]);
                unit.slots[0] = null;
            }

            if (type != 182)
            {
                Unit resource = BoardLayout.loadScreen(98307);
                unit.slots[0] = resource;
            }
            return;
        }
        CodeRewriter.resetAll(unit);
        resetSlotsFor(type, (Unit)unit.slots[1]);
    }



    public static void copyLists(Unit unit)
    {
        // Skipped for kind 0 or when slot 6 holds no block. Otherwise the current block moves to
        // slot 5, and the new one holds text 42 repeated stats[0] times; zero gives an empty
        // block.
        if ((unit.kind == 0) || ((Block)unit.slots[6] == null)) return;

        unit.slots[5] = (Block)unit.slots[6];
        Block repeatedText = new Block();
        Block text = CodeGen.loadText((short)42);

        for (int i = 0; i < unit.stats[0]; i++)
            BoardLayout.appendShorts(text.elements, repeatedText);

        unit.slots[6] = repeatedText;
    }



    public static Unit findLastVisible(Unit unit)
    {
        Unit[] entries = (Unit[])unit.slots[4];

        // Walks entries from the last used index down and returns the last terminal entry whose
        // child carries the host marker. If none matches, the last entry is returned anyway. With
        // stats[1] at zero, index -1 throws.
        for (int i = unit.stats[1] - 1; i >= 0; i--)
        {
            if (!Board.isTerminal(entries[i])) continue;

            Unit entryHost = (Unit)unit.slots[7];

            if (BoardLayout.isHost(CodeRewriter.getParent(entries[i]), entryHost))
            {
                return entries[i];
            }
        }
        return ((Unit[])unit.slots[4])[unit.stats[1] - 1];
    }



    /**
     * State 1 is the same value that unregisterObject and updateDirty use.
     */
    public static void markDirty(Unit obj)
    {
        obj.state = 1;
    }



    public static void initEntry(int mode, Unit entry)
    {
        // Mode 3 sets both stats of the slot-1 unit to -1 and stores 0 in entry.stats[0]. Every
        // other mode stores 2 there and a new Unit built from getSlot, getIndex and 160 in slot
        // 0.
        if (mode == 3)
        {
            Unit td = (Unit)entry.slots[1];
            td.stats[0] = -1;
            td.stats[1] = -1;
            entry.stats[0] = 0;
            return;
        }
        entry.stats[0] = 2;
        Unit u = new Unit(
                getSlot(entry), getIndex(entry), 160);
        entry.slots[0] = u;
    }



    public static Unit findByKey(int key, Unit parent)
    {
        Unit found = null;

        // The loop never stops early, so among duplicate keys the last match wins; no match
        // returns null.
        for (int i = 0; i < ((Vector)parent.slots[3]).size(); i++)
            if (getKey((Unit)((Vector)parent.slots[3]).elementAt(i)) == key) found = (Unit)((Vector)parent.slots[3]).elementAt(i);

        return found;
    }



    /**
     * Counts the shorts before the first zero, treating zero as a terminator, so {5, 7, 0, 9}
     * gives 2. An array with no zero runs past its end and throws.
     */
    public static int arrayLength(short[] arr)
    {
        int len = 0;

        while (arr[len] != 0) len++;

        return len;
    }



    public static void unregisterObject(Unit obj)
    {
        Unit registry = (Unit)Board.getRoot().slots[6];
        int idx = ((Vector)registry.slots[0]).indexOf(obj);

        // Storing null instead of removing keeps the other registry indices stable. State 1 on the
        // registry unit records the change; an object that is not registered changes nothing.
        if (idx >= 0 ? true : false)
        {
            ((Vector)registry.slots[0]).setElementAt(null, idx);
            registry.state = 1;
        }
    }



    public static Unit allocateSlot(Unit unit)
    {
        Unit pool = (Unit)unit.slots[0];
        Unit slot;

        // A pool whose count stats[0] equals its array length has its node taken by
        // Board.dequeueNode and reset; otherwise a fresh Unit(24) is built.
        if ((pool.stats[0] == ((Unit[])pool.slots[0]).length ? true : false))
        {
            slot = Board.dequeueNode((Unit)unit.slots[0]);
            CodeRewriter.resetArrays(slot);
        }
        else
        {
            slot = new Unit(24);
        }
        return slot;
    }



    public static void detachAll(Unit parent)
    {
        // Both type branches do the same work: detach and unregister any slot-10 container,
        // unregister the parent, then post event -75 for it.
        if (parent.type == 153)
        {
            Unit container = (Unit)parent.slots[10];

            if (container != null)
            {
                detach(container);
                unregisterObject(container);
            }
            unregisterObject(parent);
            Board.postEvent(-75, parent);
        }
        else
        {
            Unit container = (Unit)parent.slots[10];

            if (container != null)
            {
                detach(container);
                unregisterObject(container);
            }
            unregisterObject(parent);
            Board.postEvent(-75, parent);
        }
    }



    public static void setParent(Unit parent, Unit child)
    {
        // The early return means update and invalidate run only when the parent actually changes.
        // A null parent is stored but skips them. When a slot-4 array exists, its first element
        // mirrors the new parent.
        if ((Unit)child.slots[3] == parent) return;

        child.slots[3] = parent;

        if (parent == null) return;

        BoardLayout.measureText(child);
        Board.invalidate(child);

        if (((Unit[])child.slots[4]) == null) return;

        ((Unit[])child.slots[4])[0] = (Unit)child.slots[3];
    }



    public static void refreshLevel(int r, int c)
    {
        // Column c is passed as c + 1; the target unit sits at root slot 10, then slot 13, then
        // slot 4.
        Board.setLevel(r, c + 1,
                    (Unit)((Unit)((Unit)
                    Board.getRoot().slots[10]).slots[13]).slots[4]);
    }



    public static void startTask(Unit parent)
    {
        Board.attach(parent, Board.getRoot());
        Board.activate(parent);

        Unit root = Board.getRoot();

        // Root flags[2] makes the -115 dispatch to the slot-5 scenario happen only on the first
        // call, while the refresh runs every time.
        if (!(root.flags[2] != 0))
        {
            Unit scenario = (Unit)root.slots[5];

            if (scenario != null) CodeRewriter.deliverEvent(scenario, -115, -1, scenario);

            root.flags[2] = 1;
        }
        CodeRewriter.refresh(CodeRewriter.canvas);
    }



    public static int computeSize(Unit obj)
    {
        // Type 91 stores its size in stats[1]. Type 5 is 8 plus the recursive sizes of its first
        // stats[0] children, so two children of type 91 with sizes 3 and 7 give 18. Any other
        // type is getCount plus 4.
        switch (obj.type)
        {
            case 91: return obj.stats[1];
            case   5:
            {
                int total = 8;
                for (int i = 0; i < obj.stats[0]; i++)
                    total += computeSize(((Unit[])obj.slots[0])[i]);

                return total;
            }
        }
        return getCount(obj) + 4;
    }



    public static void linkNode(Unit unit, Unit parent, Unit newNode)
    {
        Unit root = Board.getRoot();
        Board.attach(newNode, root);
        // Sets the node's owner in slot 1 and its parent in slot 3, clears slot 0, registers the
        // slot-4 unit and relays out a non-null parent.
        newNode.slots[1] = unit;
        newNode.slots[3] = parent;
        newNode.slots[0] = null;
        registerObject((Unit)newNode.slots[4]);

        if (parent != null) BoardLayout.relayout(parent);
    }



    public static void releaseItem(Unit unit)
    {
        // A max size of -1 skips the release. Otherwise the table's slot-0 resource is released
        // and nulled, so a later call finds nothing to release again.
        if (getSlot(unit) == -1) return;

        Unit table = CodeRewriter.findRoot(Board.getRoot());

        if ((Unit)table.slots[0] != null)
        {
            CodeRewriter.release((Unit)table.slots[0]);
            table.slots[0] = null;
        }
    }



    public static boolean tryInsert(Block block, int index)
    {
        // First looks for text 175 in block and inserts the offset text for index with the flag
        // false. If that text is absent, it reloads key with text 176 and retries with the flag
        // true. The return value tells whether either text was found. key.elements must be
        // zero-terminated for arrayLength.
        Block key = new Block(CodeGen.loadText((short)175));
        int pos = CodeRewriter.indexOfSubsequence(key, block);

        if (pos != -1)
        {
            Board.replaceRange(pos,
                CodeGen.loadText(CodeRewriter.nameTextId(index, false)),
                arrayLength(key.elements), block);
        }
        else
        {
            Board.copyText(CodeGen.loadText((short)176), key);
            pos = CodeRewriter.indexOfSubsequence(key, block);

            if (pos != -1)
            {
                Board.replaceRange(pos,
                    CodeGen.loadText(CodeRewriter.nameTextId(index, true)),
                    arrayLength(key.elements), block);
            }
        }
        return (pos != -1);
    }



    public static int getModeWidth(int mode, Unit Sx)
    {
        int weight = 0;

        // Ids 1, 4, 5 and 6 weigh 99; ids 0, 2, 3, 7, 8 and 9 weigh 124; any other id stays 0.
        switch (mode)
        {
            case 4:
            case 5:  weight = 99; break;
            case 1:
            case 6:  weight = 99; break;
            case 9:
            case 0:
            case 2:
            case 3:
            case 7:
            case 8:  weight = 124;break;
        }
        return weight;
    }



    public static short getWidth(Unit obj)
    {
        // Type 201 uses the slot-2 size minus 10; every other type uses the slot-11 size.
        switch (obj.type)
        {
            case 201: return (short)(Board.getSpanOf((Unit)obj.slots[2]) - 10);
        }
        return Board.getSpanOf((Unit)obj.slots[11]);
    }



    private static void fillCodeEntry(int id, int[] pattern, int length, int digits, Unit self)
    {
        self.stats[1] = id;
        self.slots[0] = new int[length];
        self.stats[0] = length;
        self.stats[2] = digits;

        // Copies the first length keys of pattern into a new array, so a shorter pattern throws.
        for (int i = 0; i < length; i++)
            ((int[])self.slots[0])[i] = pattern[i];
    }



    // Re-entrant lock shared by two threads; waits while the other thread holds it.
    public static void acquireLock()
    {
        Thread callerThread = Thread.currentThread();
        // Slot 1 in lockCounts belongs to the main thread and slot 0 to any other thread; a nested
        // call only raises its own count.
        int myThreadId = (callerThread == CodeRewriter.canvas.mainThread) ? 1 : 0;

        if (CodeRewriter.lockCounts[myThreadId] > 0)
        {
            CodeRewriter.lockCounts[myThreadId]++;
        }
        else
        {
            int otherThreadId = (callerThread == CodeRewriter.canvas.mainThread) ? 0 : 1;
            CodeRewriter.lockCounts[myThreadId] = 1;
            // Hands the turn to the other side before waiting, so the thread that wrote owner last
            // is the one that waits while the other holds a count.
            CodeRewriter.owner = otherThreadId;

            // Polls every 10 ms; an interrupt is ignored and the wait goes on.
            while ((CodeRewriter.lockCounts[otherThreadId] > 0) && (CodeRewriter.owner != myThreadId))
                try
                {
                    Thread.sleep(10L);
                }
                catch (InterruptedException ex)
                {
                }
        }
    }



    public static void visitRoot(Unit self)
    {
        // Follows the slot-6 chain until a type 33 unit is reached, then sets its bounds from the
        // size and length of its slot-2 unit.
        if (self.type != 33)
        {
            visitRoot((Unit)self.slots[6]);
            return;
        }
        Board.setRect((short)0, (short)0, Board.getSpanOf((Unit)self.slots[2]),
                CodeRewriter.getHeight((Unit)self.slots[2]), self);
    }



    public static boolean canResize(Unit self)
    {
        // Always true while flags[1] is zero; otherwise the slot-12 unit's stats[2] must be at
        // least 833.
        return (self.flags[1] == 0) || (((Unit)self.slots[12]).stats[2] >= 833);
    }



    public static void closePlayer(Unit self)
    {
        // With no Player there is nothing to close and the lock is never taken. Exceptions from
        // close are ignored, so the slot is cleared and the lock released afterwards.
        if ((Player)self.slots[2] == null) return;
        acquireLock();
        Board.detachChild(self, (Unit)BoardLayout.getManager().slots[0]);
        try
        {
            ((Player)self.slots[2]).close();
        }
        catch (Exception e)
        {
        }
        self.slots[2] = null;
        CodeRewriter.releaseLock();
    }



    public static boolean canShrink(Unit self)
    {
        // Mirrors canResize: true while flags[1] is zero, or when stats[2] of the slot-12 unit is
        // at most 0.
        return (self.flags[1] == 0) || (((Unit)self.slots[12]).stats[2] <= 0);
    }



    public static short getDefault(Unit obj)
    {
        switch (obj.type)
        {
            case 201: return (short)121;
        }
        return (short)107;
    }



    // Binary search for the packed (key, value) pair in the sorted table.
    public static int findIndex(short key, short value, Unit unit)
    {
        // The key goes in the high 16 bits and the value in the low 16; masking stops a negative
        // value from sign-extending over the key. For example, key 1 and value -1 give 0x0001FFFF.
        // The rows of slots[1] must be sorted ascending by their first int, and state holds the
        // row count.
        int word = (key << 16 & 0xFFFF0000) | value & 0xFFFF;
        int lo = 0;
        int hi = unit.state - 1;

        while (lo <= hi)
        {
            // Because + binds tighter than >>, this is (lo + hi) >> 1.
            int mid = lo + hi >> 1;
            int cmp = ((int[][])unit.slots[1])[mid][0];

            if (word == cmp) return   mid;

            if (word < cmp)
                hi = mid - 1;
            else
                lo = mid + 1;
        }
        return -1;
    }



    public static short getFallback(Unit space)
    {
        switch (space.type)
        {
            case 201: return (short)128;
        }
        return (short)128;
    }



    public static short computeOffset(Unit node)
    {
        Unit parent = (Unit)node.slots[1];

        // Adds limit up the slot-1 chain, subtracting each parent's flags[0]. A root with limit 10
        // and a child with limit 4 whose parent has flags[0] 2 give 4 + 10 - 2 = 12.
        if (parent != null) return (short)(node.limit + computeOffset(parent) - parent.flags[0]);

        return node.limit;
    }



    public static void setActiveFlag(boolean active, Unit unit)
    {
        // Acts only while flags[1] is set and the wanted value differs from flags[2]; event -125
        // then reports the new value.
        if ((unit.flags[1] != 0) && ((active ? 1 : 0) != unit.flags[2]))
        {
            Board.setActive(active, unit);
            CodeRewriter.deliverEvent(unit, -125, active ? 1 : 0, unit);
        }
    }



    public static void setEnabled(boolean enable, Unit unit)
    {
                // state and target both take the same 0/1 value before it is passed on to the
                // units in slots 3 and 4.
                unit.state =
                unit.target = (short)(enable ? 1 : 0);
        CodeRewriter.setStateFlag(enable, (Unit)unit.slots[3]);
        CodeRewriter.setStateFlag(enable, (Unit)unit.slots[4]);
    }



    public static int getKey(Unit unit)
    {
        // Type 190 keys on stats[0], type 206 on the second int of its slot-0 array, and all
        // others on stats[1].
        switch (unit.type)
        {
            case 190: return unit.stats[0];
            case 206: return ((int[])unit.slots[0])[1];
        }
        return unit.stats[1];
    }



    public static void insertAfter(Unit obj, Unit anchor)
    {
        Unit next = (Unit)anchor.slots[2];
        // If the anchor already had a slot-2 node, that node's slot 0 now points at obj; otherwise
        // obj is stored in the anchor's slot 3.
        obj.slots[0] = null;

        if (next != null)
            next.slots[0] = obj;
        else
            anchor.slots[3] = obj;
            // Runs whether or not a next node existed, making obj the anchor's slot-2 node.
            anchor.slots[2] = obj;
        Board.invalidate(obj);
    }



    public static int getCount(Unit obj)
    {
        // Type 137 counts the length of its slot-0 int array, treating null as 0; every other
        // kind uses stats[0].
        return (obj.type != 137) ? obj.stats[0] : ((((int[])obj.slots[0]) == null) ? 0 : ((int[])obj.slots[0]).length);
    }



    private static void processStep(Unit channel, Unit startLevel, Unit endLevel)
    {
        // Status 0 sets stats[5] to 1 and status 1 sets it to 2, applying the levels only when
        // canApply allows; any other status changes nothing.
        int status = BoardLayout.getCount(channel);

        if (status == 0)
        {
            channel.stats[5] = 1;
            return;
        }

        if (status == 1)
        {
            channel.stats[5] = 2;

            if (BoardLayout.canApply(channel, startLevel, endLevel)) BoardLayout.apply(channel, startLevel, endLevel);
        }
    }



    private static void setCode(short code, Unit unit)
    {
        // Non-185 units take the code as target. Type 185 units take it as state only when
        // indexOf finds it, and 31 otherwise.
        if (unit.type != 185)
        {
            unit.target = code;
            return;
        }

        if (BoardLayout.indexOf(code, unit) != -1)
        {
            unit.state = code;
        }
        else
            unit.state = 31;
    }



    public static boolean isSixState()
    {
        return CodeRewriter.valueAt(1, 0, (Unit)((Unit)Board.getRoot().slots[10]).slots[13]) == 6;
    }



    public static void refreshChild(Unit host)
    {
        Unit child = (Unit)host.slots[0];
        Board.refresh(child);

        // The host's slot-1 unit is attached only when the refreshed child has a parent of the
        // matching type.
        Unit parent = CodeGen.findParentByType(child);

        if (parent != null) attachChild(parent, (Unit)host.slots[1]);
    }



    public static void applyBytes(byte[] key, Unit unit)
    {
        if (unit.type != 227) return;

        Board.loadBytesInto((Unit)unit.slots[2], key, unit);
    }



    public static byte readByte(Unit unit)
    {
        // Follows the slot-4 chain until type 116, which returns the fourth byte of its slot-0
        // array, or type 151, which returns 0.
        switch (unit.type)
        {
            case 116: return ((byte[])unit.slots[0])[3];
            case 151: return 0;
        }
        return readByte((Unit)unit.slots[4]);
    }



    public static Unit getJukebox()
    {
        // Creates the Unit(179) on first use and keeps it in slot 5 of the main thread unit, so
        // later calls return the same one.
        if ((Unit)CodeRewriter.sharedContext.slots[5] == null)
        {
            Unit main = CodeRewriter.sharedContext;
            Unit jukebox  = new Unit(179);
            main.slots[5] = jukebox;
        }
        return (Unit)CodeRewriter.sharedContext.slots[5];
    }



    public static short[] getShortArray(Unit self)
    {
        return (short[])CodeRewriter.getEntry(0,
            (Unit)((Unit)self.slots[19]).slots[0]);
    }



    public static int getCurrentIndex(Unit controller)
    {
        Unit entryGroup = (Unit)controller.slots[9];
        int best = Board.findFirstActive(entryGroup);
        // -1 means no active entry; otherwise the result is the position of the first active
        // entry.
        return (best == -1) ? -1 : CodeGen.getPosition(((Unit[])entryGroup.slots[0])[best]);
    }



    public static void updateDirty(boolean newState, Unit unit)
    {
        // Dirty state turns 1 when the target changes and stays 1 once set. From target 1 and
        // state 0, true keeps state 0 while false gives 1.
        unit.state = (short)(((unit.target != ((short)(newState ? 1 : 0))) || (unit.state != 0)) ? 1 : 0);
        unit.target = (short)(newState ? 1 : 0);
    }



    public static void setFlags(boolean active, Unit unit)
    {
               unit.phase = (short)(active ? 1 : 0);
        unit.flags[0] = (short)(active ? 1 : 0);
    }



    public static int findSlot(int cls, Unit unit)
    {
        // Checks only the first four children of slot 15; a miss returns 0, the same as a match at
        // index 0.
        for (int i = 0; i < 4; i++)
            if (cls == CodeRewriter.actionGroup(CodeRewriter.getCode(BoardLayout.childAt(i, (Unit)unit.slots[15])))) return i;

        return 0;
    }



    public static void fillRange(int type, int colorIndex, int[] colors)
    {
        int start = 0;
        int end = 0;

        // The types cover ranges [0,2), [2,5), [5,8), [8,11) and [11,12). Any other type leaves
        // start and end at 0 and writes nothing. Type 4 needs colors to hold at least 12 entries.
        switch (type)
        {
            case 0:  start =  0; end =  2; break;
            case 1:  start =  2; end =  5; break;
            case 2:  start =  5; end =  8; break;
            case 3:  start =  8; end = 11; break;
            case 4:  start = 11; end = 12; break;
        }

        for (int i = start; i < end; i++)
            colors[i] = colorIndex;
    }



    public static void setPair(Block key, Block scenario, boolean ordered, Unit pair)
    {
        // Wraps each block in a new Block: the first goes to slot 1 and the second to slot 0, with
        // state recording ordered as 1 or 0.
        Block keyCopy = new Block(key);
        pair.slots[1] = keyCopy;
        Block scenarioCopy = new Block(scenario);
        pair.slots[0] = scenarioCopy;
        pair.state = (short)(ordered ? 1 : 0);
    }



    public static void runUntilStop(Unit engine)
    {
        do
        {
            // The counter rises before each step, so the first step runs with stats[0] + 1. The
            // loop ends only on -127 or -123, and stats[1] then records the step that stopped it.
            engine.stats[0] += 1;
            int result = CodeRewriter.step(engine.stats[0], engine);

            if ((result == -127) || (result == -123)) break;
        }
        while (true);

        engine.stats[1] = engine.stats[0];
    }



    public static Block loadText(int index)
    {
        // The parser is released once its value is read, so only the returned Block remains in
        // use.
        Unit parser = BoardLayout.loadScreen(-2135064395);
        Block result = (Block)CodeRewriter.getEntry(index, (Unit)parser.slots[0]);
        CodeRewriter.release(parser);
        return result;
    }



    public static int indexOfSlot(Unit unit, int targetSlot)
    {
        int size = unit.stats[1];

        // Returns the first of the stats[1] children whose category equals targetSlot, or -1 when
        // none does.
        for (int i = 0; i < size; i++)
            if (CodeRewriter.getCode(BoardLayout.childAt(i, unit)) == targetSlot) return i;

        return -1;
    }



    public static void copyTo(Unit[] arr, int index, int sourceIndex, Unit engine)
    {
        Board.copy((Unit)CodeRewriter.getEntry(sourceIndex, (Unit)engine.slots[6]), arr[index]);
    }



    public static void applyToSlot(short key)
    {
        setCode(key, (Unit)((Unit)Board.getRoot().slots[10]).slots[10]);
    }



    private static Unit findMatch(Unit[] samples, int count, Block target, Unit base)
    {
        // Null samples are skipped, and only the first count entries are checked; the first whose
        // slot-1 block matches target is returned.
        for (int i = 0; i < count; i++)
        {
            Unit sample = samples[i];

            if ((sample != null) && (BoardLayout.sameContents(target, (Block)sample.slots[1]))) return   sample;
        }
        return null;
    }

/**
 * Lays out and fills one screen unit at a time. dispatchLayout switches on unit.type and runs a
 * fixed recipe for that screen. Every case works on the same unit through its slots (child units
 * and arrays), its stats (ints) and its flags. Most cases first sync or link the unit with
 * beginDialogLayout, beginLayout, resetState or playTransition. They then pass widths, heights
 * and positions to setSize and Board.setPosition, and end by restoring a selection or refreshing
 * a scroller.
 * Many cases read shared sub-units from the slots[10] unit of Board.getRoot(). Any type
 * without its own case takes a common list-and-scroll-bar path, which branches again on type to
 * build its text content.
 */

    /**
     * The recipe is chosen by unit.type alone. Every slot read is an unchecked cast, so the
     * unit's slots must already hold the types each case expects; a wrong type fails with
     * ClassCastException at that line. Many cases also reach through the root's slots[10] unit
     * into its slots 0 and 10 to 14, so those must be filled before this method runs.
     */
    public static void dispatchLayout(Unit unit) {
        switch (unit.type) {
            case 6: {
                // The unit is linked first. Steps from slots[9] are then applied to its child
                // units in a fixed order, and the event for slots[18] is raised between that
                // unit's own step and the steps for the others.
                CodeRewriter.beginLayout(unit);
                CodeRewriter.setStateFlag(false, (Unit) unit.slots[22]);
                BoardLayout.setParent((Unit) unit.slots[9], (Unit) unit.slots[18]);
                Board.setState(1, (Unit) unit.slots[18]);
                // All three root-count tests are evaluated before the flag check, but they only
                // decide anything when flags[1] is zero.
                boolean condition1 = CodeGen.getCount(Board.getRoot()) == 34;
                boolean condition2 = CodeGen.getCount(Board.getRoot()) == 20;
                boolean condition3 = CodeGen.getCount(Board.getRoot()) == 36;
                // flags[1] is set to 1 at the end of this case. So the first pass takes the
                // root-count branch, where counts 34, 20 or 36 send slots[18]'s own state,
                // and every later pass replays flags[2]. With any other root count, the first pass
                // raises no event at all.
                if (unit.flags[1] != 0) {
                    CodeRewriter.onEvent(unit.flags[2], (Unit) unit.slots[18]);
                } else if (condition1 || condition2 || condition3) {
                    CodeRewriter.onEvent(((Unit) unit.slots[18]).state, (Unit) unit.slots[18]);
                }
                BoardLayout.setParent((Unit) unit.slots[9], (Unit) unit.slots[14]);
                BoardLayout.setParent((Unit) unit.slots[9], (Unit) unit.slots[15]);
                BoardLayout.setParent((Unit) unit.slots[9], (Unit) unit.slots[16]);
                BoardLayout.setParent((Unit) unit.slots[9], (Unit) unit.slots[19]);
                BoardLayout.setParent((Unit) unit.slots[9], (Unit) unit.slots[17]);
                BoardLayout.setParent((Unit) unit.slots[9], (Unit) unit.slots[12]);
                // slots[11] is expanded with branch 4 in the middle of the step sequence, and
                // slots[10] is stepped last, just before applyValue reads the root data.
                CodeRewriter.showTabBar((Unit) unit.slots[9], 4, (Unit) unit.slots[11]);
                BoardLayout.setParent((Unit) unit.slots[9], (Unit) unit.slots[10]);
                // applyValue receives the count taken from the root's slots[10].slots[13] unit,
                // the same unit that cases 27, 35, 107, 168 and 193 read.
                updateChild(BoardLayout.getCount((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]), unit);
                unit.flags[1] = 1;
                break;
            }

            case 17: {
                // Records are synced first, so stats[5], stats[7] and stats[9] hold current values
                // when they are read below.
                beginDialogLayout(unit);

                Unit layout = (Unit) unit.slots[6];
                Unit panel1 = (Unit) CodeRewriter.getEntry(5, layout);
                Unit panel2 = (Unit) CodeRewriter.getEntry(6, layout);
                // Casting a stat through byte keeps only its low eight bits before it widens to
                // short, so 300 becomes 44 and 255 becomes -1.
                BoardLayout.setStateCode((short) (byte) unit.stats[9], panel1);
                BoardLayout.setStateCode((short) (byte) unit.stats[7], panel2);

                // The container in slots[15] holds two rows: row1 (child 0) with the columns and
                // row2 (child 1) with two side units. The spacing from stats[5] is kept for the
                // final selectEntry.
                Unit container = (Unit) unit.slots[15];
                int spacing = unit.stats[5];

                Unit row1 = BoardLayout.nthChild(0, container);
                Unit row2 = BoardLayout.nthChild(1, container);
                Unit row1col1 = BoardLayout.nthChild(0, row1);
                Unit firstItem = BoardLayout.childAt(0, container);
                Unit row2col0 = BoardLayout.nthChild(0, row2);
                Unit row2col1 = BoardLayout.nthChild(1, row2);

                short containerWidth = Board.getSpanOf(container);
                short containerHeight = CodeRewriter.getHeight(container);
                short itemWidth = Board.getSpanOf(firstItem);
                short itemHeight = CodeRewriter.getHeight(firstItem);
                short itemY = CodeRewriter.getY(firstItem);
                short row2colWidth = Board.getSpanOf(row2col0);
                // row2yOffset adds getY(firstItem) to half the height left over in a column, so
                // 10 + (40 - 20) / 2 gives 20.
                int row2yOffset = itemY + (itemHeight - CodeRewriter.getHeight(row2col0)) / 2;

                // row1 is two column widths wide and centred. A 240-wide container with 60-wide
                // columns puts it at x = 60 with width 120.
                Board.setPosition((short) ((containerWidth - 2 * itemWidth) / 2), (short) 0, row1);
                setSize((short) (2 * itemWidth), itemHeight, row1);

                // Three container slots receive row2's second child, row2's first child and row1
                // before updateScroll runs on the container. The same slot pattern recurs in
                // the other scroller layouts of this method.
                container.slots[5] = row2col1;
                container.slots[6] = row2col0;
                container.slots[7] = row1;

                // row2 covers the whole container at the origin, and both of its children get the
                // same centred position at row2yOffset.
                setSize(containerWidth, containerHeight, row2);
                Board.setPosition((short) 0, (short) 0, row2);
                Board.setPosition((short) ((containerWidth - row2colWidth) / 2), (short) row2yOffset, row2col0);
                Board.setPosition((short) ((containerWidth - row2colWidth) / 2), (short) row2yOffset, row2col1);

                // The item count comes from container.stats[1]. Each item is linked under row1 and
                // placed one column width further right than the last, so item i sits at x = i *
                // itemWidth.
                int itemCount = container.stats[1];
                int xOffset = 0;
                for (int i = 0; i < itemCount; i++) {
                    Unit item = BoardLayout.childAt(i, container);
                    BoardLayout.setParent(row1, item);
                    Board.setPosition((short) xOffset, itemY, item);
                    // Only the first item positions row1col1 and gives it that item's width.
                    if (i == 0) {
                        Board.setPosition((short) xOffset, CodeRewriter.getY(row1col1), row1col1);
                        setSize(Board.getSpanOf(item), CodeRewriter.getHeight(row1col1), row1col1);
                    }
                    xOffset += itemWidth;

                    Unit child = BoardLayout.nthChild(0, item);
                    // A first child of kind 19 is centred vertically within the column height and
                    // keeps its current left edge from getPosition.
                    if (child instanceof Unit && CodeRewriter.isKind(child.type, (short) 19)) {
                        Unit label = BoardLayout.nthChild(0, item);
                        short labelY = (short) ((itemHeight - CodeRewriter.getHeight(label)) / 2);
                        Board.setPosition(getPosition(label), labelY, label);
                    }
                }

                // The scroller is refreshed only after all items are placed. The saved spacing
                // value then restores the selection with the flag set to false.
                CodeGen.updateScroll(container);
                selectEntry(spacing, false, container);

                // The indicator text comes from layout entry stats[8]. It is applied to slots[20]
                // after that unit's step.
                Block indicatorPanel = (Block) CodeRewriter.getEntry(unit.stats[8], layout);
                BoardLayout.setParent((Unit) unit.slots[9], (Unit) unit.slots[20]);
                setBlockState(indicatorPanel, 2, (Unit) unit.slots[20]);
                break;
            }

            case 27: {
                // Three option groups are tested against the root's slots[10].slots[13] unit. Each
                // group counts its enabled rows into one stat and stores the row index of its
                // first enabled entry in another, or -1 when none is enabled.
                Board.resetState(unit);
                int firstVisible = -1;
                unit.stats[9] = 0;
                // Group one makes six hasItem tests on rows with ids 56 to 61. Its count goes to
                // stats[9] and its first enabled index to stats[6].
                for (int i = 0; i < 6; i++) {
                    boolean enabled = hasItem(i, (Unit) ((Unit) Board.getRoot().slots[10]).slots[13]);
                    // indexOfSlot maps each id to a child index of slots[14]. Every id is looked
                    // up, enabled or not, so disabled rows are still passed to setVisible with
                    // false.
                    int itemIndex = indexOfSlot((Unit) unit.slots[14], 56 + i);
                    if (firstVisible == -1 && enabled) {
                        firstVisible = itemIndex;
                    }
                    if (enabled) {
                        unit.stats[9] = unit.stats[9] + 1;
                    }
                    setVisible(enabled, BoardLayout.childAt(itemIndex, (Unit) unit.slots[14]));
                }
                unit.stats[6] = firstVisible;

                int secondVisible = -1;
                unit.stats[10] = 0;
                // Group two makes nine isFlagSet tests on ids 62 to 70. Its count goes to
                // stats[10] and its first index to stats[7].
                for (int i = 0; i < 9; i++) {
                    boolean enabled = Board.isFlagSet(i, (Unit) ((Unit) Board.getRoot().slots[10]).slots[13]);
                    int itemIndex = indexOfSlot((Unit) unit.slots[14], 62 + i);
                    if (secondVisible == -1 && enabled) {
                        secondVisible = itemIndex;
                    }
                    if (enabled) {
                        unit.stats[10] = unit.stats[10] + 1;
                    }
                    setVisible(enabled, BoardLayout.childAt(itemIndex, (Unit) unit.slots[14]));
                }
                unit.stats[7] = secondVisible;

                int thirdVisible = -1;
                unit.stats[8] = 0;
                // Group three runs i from 0 to 7 inclusive, which is eight containsItem tests on
                // ids 71 to 78. Its count goes to stats[8] and its first index to stats[5].
                for (int i = 0; i <= 7; i++) {
                    boolean enabled = BoardLayout.containsItem(i, (Unit) ((Unit) Board.getRoot().slots[10]).slots[13]);
                    int itemIndex = indexOfSlot((Unit) unit.slots[14], 71 + i);
                    if (thirdVisible == -1 && enabled) {
                        thirdVisible = itemIndex;
                    }
                    if (enabled) {
                        unit.stats[8] = unit.stats[8] + 1;
                    }
                    setVisible(enabled, BoardLayout.childAt(itemIndex, (Unit) unit.slots[14]));
                }
                unit.stats[5] = thirdVisible;

                CodeRewriter.showTabBar((Unit) unit.slots[9], 2, (Unit) unit.slots[11]);
                BoardLayout.setParent((Unit) unit.slots[9], (Unit) unit.slots[12]);
                BoardLayout.setParent((Unit) unit.slots[9], (Unit) unit.slots[10]);
                // Each group's first enabled row is marked; a group with none passes -1.
                Board.markItem(unit.stats[6], unit);
                Board.markItem(unit.stats[7], unit);
                Board.markItem(unit.stats[5], unit);

                // stack the enabled rows, with a gap before the second and third group headers
                int rowCount = ((Unit) unit.slots[14]).stats[1];
                // Each row is placed at the running y before y grows, and only rows with flags[1]
                // set, as setVisible left them, add height. The 16 extra is added after a header
                // row is placed, and that header is shifted 16 lower further down. With rows 16
                // high where row 2 heads group two, rows 0 to 2 sit at 0, 16 and 32, row 3 lands
                // at 64, and the header later moves to 48.
                int y = 0;
                for (int i = 0; i < rowCount; i++) {
                    Unit row = BoardLayout.childAt(i, (Unit) unit.slots[14]);
                    Board.setPosition((short) 0, (short) y, row);
                    if (row.flags[1] != 0) {
                        if (i == unit.stats[7] || i == unit.stats[5]) {
                            y += 16;
                        }
                        y += CodeRewriter.getHeight(BoardLayout.childAt(i, (Unit) unit.slots[14]));
                    }
                    // setStateFlag receives each row's enabled flag, so every disabled row is passed
                    // false.
                    CodeRewriter.setStateFlag(row.flags[1] != 0, row);
                }

                // The first child of slots[14] holds the group boxes and titles as children 1 to
                // 5. Each group box is sized from its count as count * 16 + 2, so three enabled
                // rows give 50.
                Unit list = BoardLayout.nthChild(0, (Unit) unit.slots[14]);
                Unit firstGroup = BoardLayout.nthChild(1, list);
                Unit secondTitle = BoardLayout.nthChild(2, list);
                Unit secondGroup = BoardLayout.nthChild(3, list);
                Unit thirdTitle = BoardLayout.nthChild(4, list);
                Unit thirdGroup = BoardLayout.nthChild(5, list);
                setSize(Board.getSpanOf(firstGroup), (short) (unit.stats[9] * 16 + 2), firstGroup);
                // Each title sits 15 below the bottom of the group box before it, taken as
                // getY plus getHeight; the scroller code below uses this same sum as a bottom
                // edge. Each group box starts at its title's bottom, and x is kept from getPosition.
                Board.setPosition(getPosition(secondTitle),
                        (short) (15 + CodeRewriter.getY(firstGroup) + CodeRewriter.getHeight(firstGroup)), secondTitle);
                setSize(Board.getSpanOf(secondGroup), (short) (unit.stats[10] * 16 + 2), secondGroup);
                Board.setPosition(getPosition(secondGroup),
                        (short) (CodeRewriter.getY(secondTitle) + CodeRewriter.getHeight(secondTitle)), secondGroup);
                // The header row of group two, found again by its stored index, is moved 16 lower
                // than the position the stacking loop gave it. Group three's header is moved the
                // same way below.
                Unit secondHeader = BoardLayout.childAt(unit.stats[7], (Unit) unit.slots[14]);
                Board.setPosition(getPosition(secondHeader), (short) (CodeRewriter.getY(secondHeader) + 16), secondHeader);
                Board.setPosition(getPosition(thirdTitle),
                        (short) (15 + CodeRewriter.getY(secondGroup) + CodeRewriter.getHeight(secondGroup)), thirdTitle);
                setSize(Board.getSpanOf(thirdGroup), (short) (unit.stats[8] * 16 + 2), thirdGroup);
                Board.setPosition(getPosition(thirdGroup),
                        (short) (CodeRewriter.getY(thirdTitle) + CodeRewriter.getHeight(thirdTitle)), thirdGroup);
                Unit thirdHeader = BoardLayout.childAt(unit.stats[5], (Unit) unit.slots[14]);
                Board.setPosition(getPosition(thirdHeader), (short) (CodeRewriter.getY(thirdHeader) + 16), thirdHeader);

                int selected;
                // The saved cursor is read as a byte, so -1 or a stored 255 means there is none.
                // The selection then falls back to the first enabled row of group one.
                if ((selected = (byte) ((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]).index) == -1) {
                    selected = unit.stats[6];
                }
                selectEntry(selected, false, (Unit) unit.slots[14]);
                // The refresh, dispatchState and focusList calls run after the selection is
                // set, in the same order case 35 ends with.
                BoardLayout.refreshList(unit);
                updateSoftKeys(unit);
                CodeRewriter.focusList(unit);
                break;
            }

            case 28:
            case 59:
                // Records are synced, then the list pair in slots[15] is restored from stats[5].
                // Cases 44 and 58 and the ends of 38, 143 and 166 use the same call.
                beginDialogLayout(unit);
                BoardLayout.restoreSelection((Unit) unit.slots[15], 0, unit.stats[5]);
                break;

            case 35: {
                // The byte target of the root's slots[10].slots[13] unit picks the value passed to
                // select. When it is -1, a length derived from that unit's getY is used
                // instead.
                Board.resetState(unit);
                BoardLayout.setParent((Unit) unit.slots[9], (Unit) unit.slots[14]);
                CodeRewriter.setStateFlag(true, (Unit) unit.slots[14]);
                int val;
                if ((val = (byte) ((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]).target) == -1) {
                    val = getDayOrIndex(CodeRewriter.resolveTarget((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]));
                }
                Board.select(val, (Unit) unit.slots[14]);
                setVisible(true, (Unit) unit.slots[14]);
                CodeRewriter.showTabBar((Unit) unit.slots[9], 0, (Unit) unit.slots[11]);
                BoardLayout.setParent((Unit) unit.slots[9], (Unit) unit.slots[12]);
                BoardLayout.setParent((Unit) unit.slots[9], (Unit) unit.slots[10]);
                updateSoftKeys(unit);
                CodeRewriter.focusList(unit);
                break;
            }

            case 36:
            case 50: {
                // Pending work is flushed and the scroller refreshed before its layout is
                // recomputed. updateScroll runs again at the end with the new sizes.
                Board.playTransition(unit);
                CodeGen.updateScroll((Unit) unit.slots[14]);

                Unit pageLayout = (Unit) unit.slots[6];
                Unit p1 = (Unit) CodeRewriter.getEntry(5, pageLayout);
                // Entry stats[10] of slots[6] is set as text on entry 5 of slots[6]. Entry
                // stats[7] becomes the text of the scroller's first item further down.
                Board.setText((Block) CodeRewriter.getEntry(unit.stats[10], pageLayout), p1);
                Block pageText = (Block) CodeRewriter.getEntry(unit.stats[7], pageLayout);

                // The scroller in slots[14] has the content area at child 0 and a bar at child 1.
                // The bar's two children are placed at its top and bottom.
                Unit scroller = (Unit) unit.slots[14];
                Unit content = BoardLayout.nthChild(0, scroller);
                Unit scrollBar = BoardLayout.nthChild(1, scroller);
                Unit upArrow = BoardLayout.nthChild(0, scrollBar);
                Unit downArrow = BoardLayout.nthChild(1, scrollBar);

                short width = Board.getSpanOf(scroller);
                short height = CodeRewriter.getHeight(scroller);
                short barWidth = Board.getSpanOf(upArrow);
                short arrowHeight = CodeRewriter.getHeight(upArrow);

                int visibleWidth = width;
                int visibleHeight = height;

                scroller.slots[5] = downArrow;
                scroller.slots[6] = upArrow;
                scroller.slots[7] = content;

                // firstItem is taken from the scroller's child array in slots[4]. It is linked
                // under child 0, sized to the full scroller and given the page text before its
                // line count is read.
                Unit firstItem = ((Unit[]) scroller.slots[4])[0];
                BoardLayout.setParent(content, firstItem);
                setSize(width, height, firstItem);
                Board.setText(pageText, firstItem);

                // lineCount is an int divisor, so getLineHeight must return a non-zero value here.
                // For example, height 100 and 6 lines give lineHeight 16.
                short lineCount = CodeRewriter.getLineHeight(firstItem);
                int lineHeight = height / lineCount;

                // When firstItem's flags[2] exceeds one line height, the visible height is cut to
                // whole lines (6 * 16 = 96 in the example) and the width is narrowed by the bar
                // width. The bar is then placed at the right edge with its children at its top and
                // bottom. Otherwise the content keeps the full size.
                if (firstItem.flags[2] > lineHeight) {
                    visibleHeight = lineCount * lineHeight;
                    visibleWidth = width - barWidth;

                    Board.setPosition((short) (width - barWidth), (short) 0, scrollBar);
                    setSize(barWidth, (short) visibleHeight, scrollBar);
                    Board.setPosition((short) 0, (short) 0, upArrow);
                    Board.setPosition((short) 0, (short) (visibleHeight - arrowHeight), downArrow);
                    setSize((short) visibleWidth, (short) visibleHeight, firstItem);
                }

                // Child 0 always receives the final visible size, whether full or reduced.
                setSize((short) visibleWidth, (short) visibleHeight, content);
                CodeGen.updateScroll(scroller);
                // setLabels receives stats[8], stats[9], stats[5] and stats[6] in that order.
                setLabels(unit.stats[8], unit.stats[9], unit.stats[5], unit.stats[6], unit);
                break;
            }

            case 38: {
                beginDialogLayout(unit);
                CodeRewriter.resetAll((Unit) ((Unit) Board.getRoot().slots[10]).slots[11]);

                Unit targetUnit = (Unit) unit.slots[4];
                // This branch needs a non-null slots[4] whose operand count is 20. It then removes
                // the entries with ids -43 and -7 from the list in slots[15]. indexOfSlot gives
                // a negative index for an absent id, so a missing entry is simply not removed.
                if (targetUnit != null && Board.getId(targetUnit) == 20) {
                    int idx;
                    int key1 = -43;
                    if ((idx = indexOfSlot((Unit) unit.slots[15], key1)) >= 0) {
                        Board.shiftEntriesDown((Unit) unit.slots[15], idx);
                    }
                    int key2 = -7;
                    if ((idx = indexOfSlot((Unit) unit.slots[15], key2)) >= 0) {
                        Board.shiftEntriesDown((Unit) unit.slots[15], idx);
                    }
                }

                // Selection, buffers and tail are updated after the removals, so they see the
                // shortened list.
                clampSelection(unit);
                updateListScroll(unit);
                CodeRewriter.resetTail(unit);
                BoardLayout.restoreSelection((Unit) unit.slots[15], 0, unit.stats[5]);
                break;
            }

            case 44:
                beginDialogLayout(unit);
                BoardLayout.restoreSelection((Unit) unit.slots[15], 0, unit.stats[5]);
                break;

            case 58: {
                beginDialogLayout(unit);
                // The current key code is mapped to an index, which becomes stats[5] and the list
                // pair and is stored in the unit's table. sendCommand then receives -60 when the
                // unit's operand count is 19 and -59 otherwise.
                short keyCode = Board.getLanguage();
                int index = indexOfLanguage(keyCode, unit);
                unit.stats[5] = index;
                BoardLayout.restoreSelection((Unit) unit.slots[15], 0, unit.stats[5]);
                BoardLayout.markLanguageRow(keyCode, unit);
                if (Board.getId(unit) == 19) {
                    CodeRewriter.sendCommand(-60, (Unit) unit.slots[7]);
                } else {
                    CodeRewriter.sendCommand(-59, (Unit) unit.slots[7]);
                }
                break;
            }

            case 84:
                beginDialogLayout(unit);
                break;

            case 86:
                Board.resetState(unit);
                break;

            case 107: {
                CodeRewriter.beginLayout(unit);
                // stats[5] and stats[6] are cleared before placeCells runs, and stats[7] is
                // cleared after the shared-element call.
                unit.stats[6] = 0;
                unit.stats[5] = 0;
                BoardLayout.setParent((Unit) unit.slots[9], (Unit) unit.slots[10]);

                Unit model = (Unit) unit.slots[10];
                Board.setTitle(CodeGen.loadText(2), model);
                placeCells(unit);
                BoardLayout.startLinked((Unit) unit.slots[14]);
                unit.stats[7] = 0;

                // calendar is slots[8] of the root's slots[10].slots[13] unit. The three text
                // models in slots[13] are used at index 1 for the date, 0 for the week day and 2
                // for the month.
                Unit calendar = (Unit) ((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]).slots[8];
                Unit dateModel = ((Unit[]) unit.slots[13])[1];
                Board.setText(CodeGen.loadText(CodeRewriter.nameTextId(getDayOrIndex(calendar), false)), dateModel);

                Unit weekModel = ((Unit[]) unit.slots[13])[0];
                int weekDay = CodeRewriter.getWeekDay(calendar);
                // Week day 7 maps to 28 and any other day to 22 + weekDay, so day 1 gives 23 and
                // day 6 also gives 28. Case 16 below uses the same mapping for its detail text.
                int weekDayTextId = (weekDay == 7) ? 28 : (22 + weekDay);
                Board.setText(Board.loadResource(weekDayTextId), weekModel);

                Unit monthModel = ((Unit[]) unit.slots[13])[2];
                // The month text id is 184 plus the index getMonthIndex returns for the calendar.
                Board.setText(CodeGen.loadText(184 + BoardLayout.getMonthIndex(calendar)), monthModel);

                Unit player = (Unit) ((Unit) Board.getRoot().slots[10]).slots[13];
                // Four state flags stored in slots[15] are set from the player unit, and the last
                // one is true only when getLevel returns 6.
                CodeRewriter.setStateFlag(((Unit[]) unit.slots[15])[0], CodeRewriter.hasCurrentEntry(player), unit);
                CodeRewriter.setStateFlag(((Unit[]) unit.slots[15])[1], CodeRewriter.interestUsedUp(player), unit);
                CodeRewriter.setStateFlag(((Unit[]) unit.slots[15])[2], Board.hasPairedResult(player), unit);
                Unit levelFlag = ((Unit[]) unit.slots[15])[3];
                CodeRewriter.setStateFlag(levelFlag, CodeRewriter.getLevel(player) == 6, unit);

                Board.setStyle((Unit) CodeRewriter.getEntry(4, (Unit) unit.slots[6]), 7);
                break;
            }

            case 108:
                Board.playTransition(unit);
                break;

            // Creates the screen's units and stores each one in a fixed slot. Order matters:
            // connectPanels reads slots 16, 15 and 7, and the image panel is built from slots 14
            // and 13, so those slots must be filled before the lines that use them.
            case 110: {
                Unit mainMenu = new Unit(185);
                unit.slots[10] = mainMenu;
                Unit subMenu = new Unit(119);
                unit.slots[11] = subMenu;
                Unit detailPanel = new Unit(82);
                unit.slots[17] = detailPanel;
                Unit headerPanel = new Unit(77);
                unit.slots[0] = headerPanel;
                Unit contentPanel = new Unit(85);
                unit.slots[8] = contentPanel;
                Unit actionPanel = new Unit(128);
                unit.slots[9] = actionPanel;
                Unit mainPanel = new Unit(67);
                unit.slots[6] = mainPanel;
                Unit formPanel = new Unit(181);
                unit.slots[2] = formPanel;
                new Unit(198);
                Unit numberPanel = new Unit(43);
                unit.slots[16] = numberPanel;
                Unit headerContainer = new Unit(69);
                unit.slots[15] = headerContainer;
                Unit navigator = new Unit(228);
                unit.slots[7] = navigator;
                connectPanels((Unit) unit.slots[16], (Unit) unit.slots[15], (Unit) unit.slots[7]);
                Unit buttonPanel = new Unit(211);
                unit.slots[5] = buttonPanel;
                Unit scrollPanel = new Unit(54);
                unit.slots[13] = scrollPanel;
                Unit infoPanel = new Unit(112);
                unit.slots[14] = infoPanel;
                Unit imagePanel = new Unit((Unit) unit.slots[14], (Unit) unit.slots[13], 57);
                unit.slots[18] = imagePanel;
                Unit carouselA = new Unit(213);
                new Unit(BoardLayout.toDayNumber(new Unit(213)) - BoardLayout.toDayNumber(carouselA),
                        ((int[]) carouselA.slots[0])[3], ((int[]) carouselA.slots[0])[4],
                        ((int[]) carouselA.slots[0])[5], 4);
                Unit imageCarousel = new Unit(0, 4);
                unit.slots[19] = imageCarousel;
                // slots[4] becomes a 19-entry route table. Each route below is stored at the index
                // its own operand count gives, so those counts must lie from 0 to 18, and two
                // routes with the same count leave only the later one.
                unit.slots[4] = new Unit[19];
                Unit router = new Unit(127);
                unit.slots[3] = router;
                // The router's slots[1] receives a fresh four-entry int array copied from
                // patterns, and stats[2] records its length of 4.
                int[] patterns = new int[4];
                patterns[0] = 16;
                patterns[1] = 15;
                patterns[2] = 14;
                patterns[3] = 13;
                Unit routerRef = (Unit) unit.slots[3];
                routerRef.slots[1] = null;
                routerRef.slots[1] = new int[4];
                routerRef.stats[2] = 4;
                for (int i = 0; i < 4; i++) {
                    ((int[]) routerRef.slots[1])[i] = patterns[i];
                }
                int[] range1 = new int[4];
                range1[0] = 15;
                range1[1] = 14;
                range1[2] = 15;
                range1[3] = 16;
                // Each route receives a distinct first argument (0, then 9 to 18), its own
                // four-value range array, the length 4 and a last argument of 2, 1 or 0.
                Unit route1 = new Unit(18);
                configureRoute(0, range1, 4, 2, route1);
                ((Unit[]) unit.slots[4])[Board.getId(route1)] = route1;
                int[] range2 = new int[4];
                range2[0] = 15;
                range2[1] = 14;
                range2[2] = 15;
                range2[3] = 11;
                Unit route2 = new Unit(40);
                configureRoute(9, range2, 4, 1, route2);
                ((Unit[]) unit.slots[4])[Board.getId(route2)] = route2;
                int[] range3 = new int[4];
                range3[0] = 15;
                range3[1] = 14;
                range3[2] = 15;
                range3[3] = 12;
                Unit route3 = new Unit(40);
                configureRoute(10, range3, 4, 1, route3);
                ((Unit[]) unit.slots[4])[Board.getId(route3)] = route3;
                int[] range4 = new int[4];
                range4[0] = 15;
                range4[1] = 14;
                range4[2] = 15;
                range4[3] = 13;
                Unit route4 = new Unit(40);
                configureRoute(11, range4, 4, 1, route4);
                ((Unit[]) unit.slots[4])[Board.getId(route4)] = route4;
                int[] range5 = new int[4];
                range5[0] = 15;
                range5[1] = 14;
                range5[2] = 15;
                range5[3] = 14;
                Unit route5 = new Unit(40);
                configureRoute(12, range5, 4, 1, route5);
                ((Unit[]) unit.slots[4])[Board.getId(route5)] = route5;
                int[] range6 = new int[4];
                range6[0] = 15;
                range6[1] = 14;
                range6[2] = 16;
                range6[3] = 9;
                Unit route6 = new Unit(40);
                configureRoute(13, range6, 4, 0, route6);
                ((Unit[]) unit.slots[4])[Board.getId(route6)] = route6;
                int[] range7 = new int[4];
                range7[0] = 8;
                range7[1] = 8;
                range7[2] = 10;
                range7[3] = 11;
                Unit route7 = new Unit(90);
                configureRoute(14, range7, 4, 0, route7);
                ((Unit[]) unit.slots[4])[Board.getId(route7)] = route7;
                int[] range8 = new int[4];
                range8[0] = 11;
                range8[1] = 12;
                range8[2] = 11;
                range8[3] = 12;
                Unit route8 = new Unit(94);
                configureRoute(15, range8, 4, 0, route8);
                ((Unit[]) unit.slots[4])[Board.getId(route8)] = route8;
                int[] range9 = new int[4];
                range9[0] = 10;
                range9[1] = 11;
                range9[2] = 10;
                range9[3] = 11;
                Unit route9 = new Unit(56);
                configureRoute(16, range9, 4, 0, route9);
                ((Unit[]) unit.slots[4])[Board.getId(route9)] = route9;
                int[] range10 = new int[4];
                range10[0] = 11;
                range10[1] = 11;
                range10[2] = 12;
                range10[3] = 13;
                Unit route10 = new Unit(12);
                configureRoute(17, range10, 4, 0, route10);
                ((Unit[]) unit.slots[4])[Board.getId(route10)] = route10;
                int[] range11 = new int[4];
                range11[0] = 12;
                range11[1] = 12;
                range11[2] = 7;
                range11[3] = 7;
                Unit route11 = new Unit(9);
                configureRoute(18, range11, 4, 2, route11);
                ((Unit[]) unit.slots[4])[Board.getId(route11)] = route11;
                // The start panel in slots[12] is created last, after the route table is full.
                Unit startPanel = new Unit(200);
                unit.slots[12] = startPanel;
                // The store loads its catalogue and reads its mode from the descriptor.
                CodeGen.initNode(startPanel);
                CodeGen.dispatchLayout(startPanel);
                break;
            }

            case 123:
                CodeRewriter.beginLayout(unit);
                // placeCells runs only when stats[5] is positive; cases 153 and 162 use the same
                // guard.
                if (unit.stats[5] > 0) {
                    placeCells(unit);
                }
                CodeRewriter.setOption(0, false, (Unit) ((Unit) Board.getRoot().slots[10]).slots[11]);
                BoardLayout.startLinked((Unit) unit.slots[10]);
                break;

            case 130: {
                CodeRewriter.beginLayout(unit);
                BoardLayout.setParent((Unit) unit.slots[9], (Unit) unit.slots[11]);
                BoardLayout.setParent((Unit) unit.slots[9], (Unit) unit.slots[10]);
                CodeRewriter.setStateFlag(true, (Unit) unit.slots[11]);
                Unit valueModel = (Unit) unit.slots[10];
                Unit game = (Unit) ((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]).slots[10];
                setBlockState(CodeRewriter.formatValue(game.stats[0]), 6, valueModel);
                CodeRewriter.setOption(4, false, (Unit) ((Unit) Board.getRoot().slots[10]).slots[11]);
                break;
            }

            case 131: {
                CodeRewriter.beginLayout(unit);
                // stats[5] is lowered by one and clamped at 0 for the calls in between, then
                // raised again at the end. So a starting 3 reads 2 during the calls and ends at 3,
                // while a starting 0 reads 0 and ends at 1.
                unit.stats[5] = unit.stats[5] - 1;
                if (unit.stats[5] == -1) {
                    unit.stats[5] = 0;
                }
                BoardLayout.setParent((Unit) unit.slots[9], (Unit) unit.slots[12]);
                BoardLayout.setParent((Unit) unit.slots[9], (Unit) unit.slots[11]);
                CodeRewriter.setStateFlag(true, (Unit) unit.slots[11]);

                BoardLayout.setParent((Unit) unit.slots[9], (Unit) unit.slots[10]);
                Unit pageModel = (Unit) unit.slots[10];
                setBlockState(BoardLayout.getPageText(unit), 6, pageModel);
                unit.stats[5] = unit.stats[5] + 1;
                break;
            }

            case 143: {
                beginDialogLayout(unit);

                // When the root's slots[10].slots[12] unit is not ready, the entry with id -33 is
                // removed from the list if it is present.
                if (!BoardLayout.isReady((Unit) ((Unit) Board.getRoot().slots[10]).slots[12])) {
                    int switchKey = -33;
                    int childIndex;
                    if ((childIndex = indexOfSlot((Unit) unit.slots[15], switchKey)) >= 0) {
                        Board.shiftEntriesDown((Unit) unit.slots[15], childIndex);
                    }
                }
                BoardLayout.restoreSelection((Unit) unit.slots[15], 0, unit.stats[5]);

                CodeRewriter.setOption(3, false, (Unit) ((Unit) Board.getRoot().slots[10]).slots[11]);
                // A root count of 22 forces the selection to entry 1 and moves the cursor item and
                // the scroller to it.
                if (CodeGen.getCount(Board.getRoot()) == 22) {
                    unit.stats[5] = 1;
                    selectEntry(unit.stats[5], false, (Unit) unit.slots[15]);
                    Unit list = (Unit) unit.slots[15];
                    BoardLayout.syncCursor(list);
                    BoardLayout.updateScrollArrows(list);
                }
                break;
            }

            case 145:
            case 159:
                CodeRewriter.beginLayout(unit);
                break;

            case 153:
                CodeRewriter.beginLayout(unit);
                if (unit.stats[5] > 0) {
                    placeCells(unit);
                }
                BoardLayout.startLinked((Unit) unit.slots[10]);
                break;

            case 162:
                CodeRewriter.beginLayout(unit);
                if (unit.stats[5] > 0) {
                    placeCells(unit);
                }
                break;

            case 166:
                beginDialogLayout(unit);
                BoardLayout.restoreSelection((Unit) unit.slots[15], 0, unit.stats[5]);
                CodeRewriter.bringToFront((Unit) CodeRewriter.getEntry(5, (Unit) unit.slots[6]));
                break;

            case 168: {
                Board.resetState(unit);
                CodeRewriter.showTabBar((Unit) unit.slots[9], 1, (Unit) unit.slots[11]);
                BoardLayout.setParent((Unit) unit.slots[9], (Unit) unit.slots[12]);
                // Six entries of slots[19] are enabled by hasItem tests, and each highlighted entry
                // adds one to stats[7].
                for (int i = 0; i < 6; i++) {
                    boolean isHighlighted = hasItem(i,
                            (Unit) ((Unit) Board.getRoot().slots[10]).slots[13]);
                    if (isHighlighted) {
                        unit.stats[7] = unit.stats[7] + 1;
                    }
                    setVisible(isHighlighted, BoardLayout.childAt(i, (Unit) unit.slots[19]));
                }

                int highlightedSpecialty;
                // A kind byte of -1 selects the last child of slots[19], whose index is stats[1] -
                // 1.
                if ((highlightedSpecialty = (byte) ((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]).kind) == -1) {
                    highlightedSpecialty =
                            ((Unit) unit.slots[19]).stats[1] - 1;
                }
                selectEntry(highlightedSpecialty, false, (Unit) unit.slots[19]);

                Board.invalidate(unit);
                updateSoftKeys(unit);

                Unit listScrollBar = (Unit) unit.slots[17];
                // slots[17] receives slots[18] as its slots[1] before updateScrollBar. The default
                // path hands slots[14] to slots[15] the same way.
                listScrollBar.slots[1] = (Unit) unit.slots[18];
                updateScrollBar(listScrollBar);

                Board.setVisible(((Unit) unit.slots[19]).stats[2], unit);
                BoardLayout.showIn((Unit) CodeRewriter.getEntry(20, (Unit) unit.slots[6]), (Unit) unit.slots[9]);
                BoardLayout.startLinked((Unit) unit.slots[23]);
                BoardLayout.setParent((Unit) unit.slots[9], (Unit) unit.slots[10]);
                break;
            }

            case 176: {
                CodeRewriter.beginLayout(unit);
                // The root that findRoot returns receives, as its slots[0], the shared instance of
                // the child chosen by mainUnit's key and item key. setRoot2 is then called on
                // mainUnit with 4 and -1.
                Unit mainUnit = (Unit) ((Unit) Board.getRoot().slots[10]).slots[14];
                Unit root = CodeRewriter.findRoot(Board.getRoot());
                Unit value = BoardLayout.loadScreen(BoardLayout.lookupKey(getSlot(mainUnit), getIndex(mainUnit)));
                root.slots[0] = value;
                CodeRewriter.setRange(4, -1, mainUnit);
                break;
            }

            case 191: {
                beginDialogLayout(unit);

                Unit modGrid = (Unit) CodeRewriter.getEntry(5, (Unit) unit.slots[6]);
                unit.slots[21] = modGrid;
                Unit entryLayout = (Unit) unit.slots[6];
                // The entry count comes from layout entry 11 as an Integer, and unboxing fails if
                // that entry is null. Per-entry values sit in groups four apart (12, 16, 20, 24
                // and 28 plus i). With more than four entries, one group's index would reach into
                // the next group.
                int end = (Integer) CodeRewriter.getEntry(11, entryLayout);
                unit.slots[20] = new Unit[end];
                unit.stats[7] = end;

                // One empty Block is shared by every new entry, in two argument positions.
                Block empty = new Block();
                for (int i = 0; i < end; i++) {
                    Block title = (Block) CodeRewriter.getEntry(12 + i, entryLayout);
                    Block detail1 = (Block) CodeRewriter.getEntry(16 + i, entryLayout);
                    Block detail2 = (Block) CodeRewriter.getEntry(20 + i, entryLayout);
                    Unit imgHolder = (Unit) ((Unit) CodeRewriter.getEntry(24 + i + 0, entryLayout)).slots[2];
                    short[] offsets = (short[]) CodeRewriter.getEntry(28 + i, entryLayout);
                    ((Unit[]) unit.slots[20])[i] = new Unit(title, empty,
                            detail2, empty, offsets, detail1, imgHolder, 61);
                }

                // keep only the entries whose names are listed, in the listed order
                Unit section = (Unit) ((Unit) Board.getRoot().slots[10]).slots[12];
                Block[] names = (Block[]) section.slots[2];
                int nameCount = section.stats[2];

                // newList has room for every entry and keeps the matches in the order of the
                // section's name list. Names with no entry are skipped, so count can end up
                // smaller than stats[7].
                Unit[] newList = new Unit[unit.stats[7]];
                int count = 0;
                for (int i = 0; i < nameCount; i++) {
                    Unit found = findMatch((Unit[]) unit.slots[20], unit.stats[7], names[i], unit);
                    if (found != null) {
                        newList[count++] = found;
                    }
                }

                // Entries not carried into newList are cleared from the old array before that
                // array is dropped.
                for (int i = 0; i < unit.stats[7]; i++) {
                    if (findMatch(newList, unit.stats[7], (Block) ((Unit[]) unit.slots[20])[i].slots[1], unit) == null) {
                        ((Unit[]) unit.slots[20])[i] = null;
                    }
                }
                unit.slots[20] = null;
                unit.slots[20] = newList;
                unit.stats[7] = count;

                Unit itemContainer = (Unit) unit.slots[15];
                int newCount = unit.stats[7];
                int oldCount = itemContainer.stats[1];
                // maxRange covers both the old and the new list. Existing rows up to newCount are
                // rebound to the content of the kept entries, and surplus rows are removed from
                // the end. With 4 old rows and 2 new, i = 2 removes row 3 and i = 3 removes row 2.
                int maxRange = (newCount > oldCount) ? newCount : oldCount;

                int removed = 0;
                for (int i = 0; i < maxRange; i++) {
                    if (i < newCount) {
                        Unit pictureView = BoardLayout.nthChild(0, BoardLayout.nthChild(0,
                                BoardLayout.childAt(i, itemContainer)));
                        Board.setPicture((Unit) ((Unit[]) unit.slots[20])[i].slots[0], pictureView);
                    } else {
                        Board.shiftEntriesDown(itemContainer, oldCount - removed - 1);
                        removed++;
                    }
                }
                // stats[1] is written only after the loop, because the removal indices are worked
                // out from the old count.
                itemContainer.stats[1] = newCount;

                BoardLayout.restoreSelection((Unit) unit.slots[21], 0, 0);

                int spacing = unit.stats[5];
                Unit itemRow = BoardLayout.nthChild(0, itemContainer);
                Unit sideRow = BoardLayout.nthChild(1, itemContainer);
                Unit firstItem = BoardLayout.childAt(0, itemContainer);
                Unit leftPart = BoardLayout.nthChild(0, sideRow);
                Unit rightPart = BoardLayout.nthChild(1, sideRow);

                short contWidth = Board.getSpanOf(itemContainer);
                short contHeight = CodeRewriter.getHeight(itemContainer);
                short itemWidth = Board.getSpanOf(firstItem);
                short itemHeight = CodeRewriter.getHeight(firstItem);
                short itemY = CodeRewriter.getY(firstItem);
                short sideWidth = Board.getSpanOf(leftPart);
                int labelY = itemY + (itemHeight - CodeRewriter.getHeight(leftPart)) / 2;

                // The first child is centred and the two side parts flank it. A container of 240
                // with a child of 80 and sides of 20 gives startX 80, the left part at 60 and the
                // right part at 160.
                int startX = (contWidth - itemWidth) / 2;
                Board.setPosition((short) startX, (short) 0, itemRow);
                setSize(itemWidth, itemHeight, itemRow);
                itemContainer.slots[5] = rightPart;
                itemContainer.slots[6] = leftPart;
                itemContainer.slots[7] = itemRow;

                setSize(contWidth, contHeight, sideRow);
                Board.setPosition((short) 0, (short) 0, sideRow);
                Board.setPosition((short) (startX - sideWidth), (short) labelY, leftPart);
                Board.setPosition((short) (startX + itemWidth), (short) labelY, rightPart);

                int itemCount = itemContainer.stats[1];
                int xPos = 0;
                // Items are placed one child width apart at the itemY offset. As in case 17,
                // kind-19 first children are centred within the child height.
                for (int i = 0; i < itemCount; i++) {
                    Unit infoItem = BoardLayout.childAt(i, itemContainer);
                    BoardLayout.setParent(itemRow, infoItem);
                    Board.setPosition((short) xPos, itemY, infoItem);
                    xPos += itemWidth;

                    Unit first = BoardLayout.nthChild(0, infoItem);
                    if (first instanceof Unit && CodeRewriter.isKind(first.type, (short) 19)) {
                        Unit label = BoardLayout.nthChild(0, infoItem);
                        short labelTop = (short) ((itemHeight - CodeRewriter.getHeight(label)) / 2);
                        Board.setPosition(getPosition(label), labelTop, label);
                    }
                }
                CodeGen.updateScroll(itemContainer);

                selectEntry(spacing, false, itemContainer);
                break;
            }

            case 193: {
                CodeRewriter.beginLayout(unit);
                BoardLayout.setParent((Unit) unit.slots[9], (Unit) unit.slots[12]);
                Board.setTitle(CodeGen.loadText(99), (Unit) unit.slots[12]);
                BoardLayout.setParent((Unit) unit.slots[9], (Unit) unit.slots[16]);
                CodeRewriter.setStateFlag(true, (Unit) unit.slots[16]);
                Unit nav = (Unit) unit.slots[16];
                Board.select(getDayOrIndex(CodeRewriter.resolveTarget((Unit) ((Unit) Board.getRoot().slots[10]).slots[13])), nav);
                CodeRewriter.setFlag(false, (Unit) unit.slots[16]);
                setVisible(true, (Unit) unit.slots[16]);
                BoardLayout.setParent((Unit) unit.slots[9], (Unit) unit.slots[15]);
                ((Unit) unit.slots[15]).kind = 1;
                BoardLayout.setParent((Unit) unit.slots[9], (Unit) unit.slots[10]);
                BoardLayout.setParent((Unit) unit.slots[9], (Unit) unit.slots[14]);
                CodeRewriter.showTabBar((Unit) unit.slots[9], 4, (Unit) unit.slots[11]);

                // preset stays 46 unless the player unit has a slots[11]. In that case getPresetIndex
                // supplies the preset, and focusList runs before applyPreset.
                int preset = 46;
                if ((Unit) ((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]).slots[11] != null) {
                    preset = getPresetIndex((Unit) ((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]).slots[11]);
                    CodeRewriter.focusList(unit);
                }
                Board.applyPreset(unit, preset);
                break;
            }

            case 200: {
                // The holder in slots[3] of the current entry is created on first use and reused
                // afterwards.
                Unit box = CodeRewriter.context;
                if ((Unit) box.slots[3] == null) {
                    Unit newBox = new Unit(175);
                    box.slots[3] = newBox;
                }

                Unit holder = (Unit) box.slots[3];
                // The value looked up under the key MG_Impl is copied into a Block and trimmed
                // before it is matched.
                Block rawValue = new Block(Board.readAppProperty(CodeRewriter.encodeString("MG_Impl")));
                new Block(Board.readAppProperty(CodeRewriter.encodeString("MG_Impl")));

                // start scans forward and lastRelevant backward over the characters 32, 9, 10 and
                // 13. For " ab\n", start ends at 1 and lastRelevant at 2, so the slice below keeps
                // 2 characters.
                int end = arrayLength(rawValue.elements);
                int start = 0;
                int lastRelevant = end - 1;

                // skip leading and trailing spaces, tabs and line breaks
                for (; start < end; start++) {
                    short ch = rawValue.elements[start];
                    if (ch != 32 && ch != 9 && ch != 10 && ch != 13) {
                        break;
                    }
                }

                // lastRelevant never goes below start. An all-blank value of length 2 ends with
                // start 2 and lastRelevant 1, so the slice has length 0.
                for (; lastRelevant > start; lastRelevant--) {
                    short ch = rawValue.elements[lastRelevant];
                    if (ch != 32 && ch != 9 && ch != 10 && ch != 13) {
                        break;
                    }
                }

                // A slice is taken only when something was trimmed. For an empty value, start is 0
                // and lastRelevant is -1, which equals end - 1, so the Block is left as it is.
                if (start > 0 || lastRelevant < end - 1) {
                    Block trimmed = BoardLayout.sliceBuffer(start, lastRelevant - start + 1, rawValue);
                    Board.copyText(trimmed, rawValue);
                }

                CodeRewriter.trimTrailingSpaces(rawValue);

                int result;
                // The trimmed value is matched against holder slots 0, 1, 3 and 2 in that order,
                // which gives results 0 to 3. No match also gives 0, so it cannot be told apart
                // from a match on slot 0.
                if (BoardLayout.sameContents((Block) holder.slots[0], rawValue)) {
                    result = 0;
                } else if (BoardLayout.sameContents((Block) holder.slots[1], rawValue)) {
                    result = 1;
                } else if (BoardLayout.sameContents((Block) holder.slots[3], rawValue)) {
                    result = 2;
                } else if (BoardLayout.sameContents((Block) holder.slots[2], rawValue)) {
                    result = 3;
                } else {
                    result = 0;
                }

                Board.loadProducts(result, unit);
                break;
            }

            case 204: {
                beginDialogLayout(unit);

                // Of the 12 entries, the first available entry with fewer than 4 bars sets
                // stats[5]. The strict less-than keeps the earliest entry on a tie and later
                // replaces it only with a smaller count, so bar counts 3, 2, 2 pick the second. If
                // no entry has fewer than 4, stats[5] keeps its earlier value.
                int fewestBars = 4;
                final int TOTAL = 12;

                for (int i = 0; i < TOTAL; i++) {
                    // loadEntry refills slots[21] for entry i, so the flag and bar count read next
                    // belong to that entry.
                    selectIndex(i, (Unit) unit.slots[21]);

                    boolean available = !CodeRewriter.hasUnitFlag((Unit) unit.slots[21]);
                    Unit entry = BoardLayout.childAt(i, (Unit) unit.slots[15]);

                    if (available) {
                        Unit dailyItem = BoardLayout.nthChild(2, entry);
                        int barCount = BoardLayout.countOf((Unit) unit.slots[21]);

                        if (barCount < fewestBars) {
                            unit.stats[5] = i;
                            fewestBars = barCount;
                        }

                        // The first barCount children of the entry's child 2 are each passed true.
                        for (int j = 0; j < barCount; j++) {
                            CodeRewriter.setStateFlag(true, BoardLayout.nthChild(j, dailyItem));
                        }
                    } else {
                        Unit panelFolder = BoardLayout.nthChild(1, entry);
                        // An unavailable entry gets a fresh copy of layout text 6 followed by a
                        // Block built from i - 1. It is then given state code 55 and refreshed.
                        Block unavailableText = new Block(((Block) CodeRewriter.getEntry(6, (Unit) unit.slots[6])).elements);
                        BoardLayout.appendShorts(new Block(i - 2 + 1).elements, unavailableText);
                        Board.setText(unavailableText, panelFolder);

                        BoardLayout.setStateCode((short) 55, entry);
                        Board.refresh(entry);
                    }
                }

                // After the loop, the selection, cursor item and scroller follow stats[5].
                selectEntry(unit.stats[5], false, (Unit) unit.slots[15]);
                Unit list = (Unit) unit.slots[15];
                BoardLayout.syncCursor(list);
                BoardLayout.updateScrollArrows(list);
                CodeRewriter.bringToFront((Unit) unit.slots[15]);
                BoardLayout.setParent((Unit) unit.slots[9], (Unit) unit.slots[20]);
                break;
            }

            case 215: {
                Unit graph = BoardLayout.loadScreen(2949210);
                unit.slots[7] = graph;

                Unit modelHost = (Unit) ((Unit) unit.slots[7]).slots[0];
                // The model comes from entry 29 of the loaded graph when flags[1] is set, and from
                // entry 28 otherwise. All three parts in slots 4, 5 and 6 get this model, with
                // state codes 0, 1 and 2.
                int stateId = unit.flags[1] != 0 ? 29 : 28;
                Unit model = (Unit) CodeRewriter.getEntry(stateId, modelHost);

                BoardLayout.setImage(model, (Unit) unit.slots[4]);
                BoardLayout.setFrame(0, (Unit) unit.slots[4]);

                int totalRows = 13 * unit.stats[0];
                Unit gridCell = (Unit) unit.slots[4];
                if (totalRows / BoardLayout.makePair(Board.getSpanOf(gridCell), CodeRewriter.getHeight(gridCell))[1] == unit.stats[0]) {
                    Unit cell = (Unit) unit.slots[4];
                    BoardLayout.makePair(Board.getSpanOf(cell), CodeRewriter.getHeight(cell));
                }
                unit.rank = 1;

                // yOffset is minus the remainder of stats[1] divided by the scaled height of
                // slots[4], and totalHeight adds that remainder back. So the unit's own height,
                // totalHeight + yOffset, is exactly 13 * stats[0]. With stats[0] = 4, stats[1] = 5
                // and a scaled height of 3, yOffset is -2, totalHeight is 54 and the unit height
                // is 52. The scaled height must be non-zero.
                int optionCount = unit.stats[1];
                Unit metaHolder = (Unit) unit.slots[4];
                short yOffset = (short) -(optionCount % BoardLayout.makePair(Board.getSpanOf(metaHolder), CodeRewriter.getHeight(metaHolder))[1]);
                short totalHeight = (short) (13 * unit.stats[0] - yOffset);

                Unit headerRef = (Unit) unit.slots[4];
                // makePair returns a pair whose [0] is used as a width and [1] as a height.
                short widthPart = BoardLayout.makePair(Board.getSpanOf(headerRef), CodeRewriter.getHeight(headerRef))[0];

                ((Unit) unit.slots[4]).flags[0] = 1;
                // Part one (slots[4]) starts at x 0 with its scaled width. Part two (slots[5]) is
                // 108 wide at x widthPart. Part three (slots[6]) starts at part two's scaled left
                // plus part two's scaled width.
                setSize(widthPart, totalHeight, (Unit) unit.slots[4]);
                Board.setPosition((short) 0, yOffset, (Unit) unit.slots[4]);

                BoardLayout.setImage(model, (Unit) unit.slots[5]);
                BoardLayout.setFrame(1, (Unit) unit.slots[5]);
                CodeRewriter.setStateFlag(true, (Unit) unit.slots[5]);
                setSize((short) 108, totalHeight, (Unit) unit.slots[5]);
                Board.setPosition(widthPart, yOffset, (Unit) unit.slots[5]);

                BoardLayout.setImage(model, (Unit) unit.slots[6]);
                BoardLayout.setFrame(2, (Unit) unit.slots[6]);
                ((Unit) unit.slots[6]).flags[0] = 1;

                Unit secondary = (Unit) unit.slots[6];
                Unit secondarySize = (Unit) unit.slots[6];
                setSize(BoardLayout.makePair(Board.getSpanOf(secondarySize), CodeRewriter.getHeight(secondarySize))[0],
                        totalHeight, secondary);

                Unit secondaryPos = (Unit) unit.slots[6];
                Unit primary = (Unit) unit.slots[5];
                short primaryLeft = BoardLayout.makePair(getPosition(primary), CodeRewriter.getY(primary))[0];
                Unit primarySize = (Unit) unit.slots[5];
                Board.setPosition((short) (primaryLeft
                        + BoardLayout.makePair(Board.getSpanOf(primarySize), CodeRewriter.getHeight(primarySize))[0]),
                        yOffset, secondaryPos);

                // The unit is drawn 120 wide, and the three parts are linked under it last, after
                // their sizes and positions are set.
                setSize((short) 120, (short) (totalHeight + yOffset), unit);
                BoardLayout.setParent(unit, (Unit) unit.slots[4]);
                BoardLayout.setParent(unit, (Unit) unit.slots[5]);
                BoardLayout.setParent(unit, (Unit) unit.slots[6]);
                break;
            }

            case 225:
                Board.playTransition(unit);
                CodeGen.updateScroll((Unit) unit.slots[14]);
                break;

            default: {
                // Every other type flushes and refreshes the list in slots[14] and hands it to
                // slots[15] through slots[1]. It then fills content by type and finishes with the
                // shared scroll-bar and background layout below.
                Board.playTransition(unit);
                CodeGen.updateScroll((Unit) unit.slots[14]);
                CodeRewriter.bringToFront((Unit) unit.slots[16]);
                Unit cont = (Unit) unit.slots[15];
                cont.slots[1] = (Unit) unit.slots[14];
                updateScrollBar(cont);

                switch (unit.type) {
                    case 172: {
                        Unit counterPanel = (Unit) CodeRewriter.getEntry(7, (Unit) unit.slots[6]);
                        // build the version text and mark it when it differs from the MIDlet-Version property
                        Block baseChars = new Block(CodeRewriter.encodeString("."));
                        // The text is assembled from numeric Blocks separated by the "." text. The
                        // result is compared by contents, not by identity.
                        Block combined = new Block((byte) 1);
                        BoardLayout.appendShorts(baseChars.elements, combined);
                        BoardLayout.appendShorts(new Block((byte) 37).elements, combined);
                        BoardLayout.appendShorts(baseChars.elements, combined);
                        BoardLayout.appendShorts(new Block((short) 86).elements, combined);

                        Block descriptor = new Block(combined);
                        Block finalDesc;
                        // Both branches keep the same descriptor, and only on a mismatch is
                        // "-Error" appended to it in place.
                        if (BoardLayout.sameContents(descriptor, new Block(Board.readAppProperty(CodeRewriter.encodeString("MIDlet-Version"))))) {
                            finalDesc = descriptor;
                        } else {
                            BoardLayout.appendShorts(CodeRewriter.encodeString("-Error").elements, descriptor);
                            finalDesc = descriptor;
                        }

                        Board.setText(new Block(finalDesc.elements), counterPanel);
                        layoutChildren(unit);
                        break;
                    }

                    case 16: {
                        Unit header = (Unit) CodeRewriter.getEntry(6, (Unit) unit.slots[6]);
                        Unit footer = (Unit) CodeRewriter.getEntry(7, (Unit) unit.slots[6]);
                        // computedWidth is slots[19]'s width minus slots[18]'s plus 5, e.g. 200 -
                        // 80 + 5 = 125. The first child of slots[14] and the header take this
                        // width, and the footer is 10 narrower (115).
                        short computedWidth = (short) (Board.getSpanOf((Unit) unit.slots[19])
                                - Board.getSpanOf((Unit) unit.slots[18]) + 5);

                        setSize(computedWidth, CodeRewriter.getHeight((Unit) unit.slots[14]),
                                BoardLayout.nthChild(0, (Unit) unit.slots[14]));
                        setSize(computedWidth, CodeRewriter.getHeight(header), header);
                        setSize((short) (computedWidth - 5 - 2 - 3), CodeRewriter.getHeight(footer), footer);

                        // The footer text is entry 38 + stats[5] of a resource loaded by code
                        // number. The resource is released after the Block is read and before the
                        // text is set.
                        int footerTextIndex = 38 + unit.stats[5];

                        Unit textSource = BoardLayout.loadScreen(-2137161564);
                        Block source = (Block) CodeRewriter.getEntry(footerTextIndex, (Unit) textSource.slots[0]);
                        CodeRewriter.release(textSource);
                        Board.setText(source, footer);

                        Unit infoPanel = (Unit) CodeRewriter.getEntry(8, (Unit) unit.slots[6]);
                        Unit infoDetail = BoardLayout.nthChild(1, infoPanel);
                        int selIndex = unit.stats[5];
                        int detailCode;
                        // This uses the same day mapping as case 107: index 7 gives 28 and any
                        // other index gives 22 + index.
                        if (selIndex == 7) {
                            detailCode = 28;
                        } else {
                            detailCode = 22 + selIndex;
                        }
                        Board.setText(Board.loadResource(detailCode), infoDetail);

                        BoardLayout.applyAt(BoardLayout.nthChild(0, infoPanel), computedWidth, 0, null);

                        updateScrollBar((Unit) unit.slots[15]);
                        CodeRewriter.bringToFront((Unit) unit.slots[14]);
                        break;
                    }

                    case 29:
                        layoutChildren(unit);
                        break;

                    case 120: {
                        short rowTop = 0;
                        short rowHeight = 0;
                        Unit packItem = BoardLayout.nthChild(0, (Unit) unit.slots[14]);

                        // Thirteen rows are built, each unlocked or not according to the root's
                        // slots[10].slots[0] unit. Unlocked rows use style entries 11 and 9,
                        // pattern 14 and base 7; locked rows use 12, 10, 13 and base 8.
                        for (int i = 0; i < 13; i++) {
                            boolean unlocked = BoardLayout.isUnlocked(i,
                                    (Unit) ((Unit) Board.getRoot().slots[10]).slots[0]);
                            int titleId = 12;
                            int noteId = 10;
                            int valueId = 13;

                            if (unlocked) {
                                titleId = 11;
                                noteId = 9;
                                valueId = 14;
                            }

                            Unit title = (Unit) CodeRewriter.getEntry(titleId, (Unit) unit.slots[6]);
                            Unit note = (Unit) CodeRewriter.getEntry(noteId, (Unit) unit.slots[6]);
                            short[] color = (short[]) CodeRewriter.getEntry(valueId, (Unit) unit.slots[6]);
                            // Per-row entries are spread by row: radios at 54 + 2i and 55 + 2i,
                            // label at 15 + i, radio label at 28 + i and note at 41 + i. Row 2
                            // therefore uses 58, 59, 17, 30 and 43.
                            Unit radio1 = (Unit) CodeRewriter.getEntry(54 + 2 * i, (Unit) unit.slots[6]);
                            Unit radio2 = (Unit) CodeRewriter.getEntry(54 + (2 * i + 1), (Unit) unit.slots[6]);
                            Unit label = (Unit) CodeRewriter.getEntry(15 + i, (Unit) unit.slots[6]);
                            Unit radioLabel = (Unit) CodeRewriter.getEntry(28 + i, (Unit) unit.slots[6]);
                            Unit noteLabel = (Unit) CodeRewriter.getEntry(41 + i, (Unit) unit.slots[6]);

                            BoardLayout.setParent(packItem, label);
                            // Each row's label starts at the previous row's rowTop + rowHeight,
                            // and both of these start at 0 for the first row.
                            Board.setPosition((short) 0, (short) (rowTop + rowHeight), label);

                            int baseIndex = 7;
                            if (!unlocked) {
                                baseIndex = 8;
                            }
                            BoardLayout.applyAt(label, 0, 0, (Unit) CodeRewriter.getEntry(baseIndex, (Unit) unit.slots[6]));

                            BoardLayout.setParent(packItem, radio1);
                            Board.setPosition(getPosition(radio1), (short) (rowTop + rowHeight), radio1);
                            setParent(title, radio1);

                            // Rows 1, 2 and 3 fill the number placeholders of the second radio's
                            // text with 16, 26 and 38.
                            if (i == 1 || i == 2 || i == 3) {
                                Block buffer = new Block(getText(radio2));
                                // repeat until the text no longer changes
                                if (i == 1) {
                                    while (replaceNumberPlaceholder(buffer, 16)) {}
                                } else if (i == 2) {
                                    while (replaceNumberPlaceholder(buffer, 26)) {}
                                } else {
                                    while (replaceNumberPlaceholder(buffer, 38)) {}
                                }
                                Board.setText(buffer, radio2);
                            }

                            BoardLayout.setParent(packItem, radio2);
                            // radio2 sits directly under radio1, at radio1's top plus its height.
                            Board.setPosition(getPosition(radio2),
                                    (short) (CodeRewriter.getY(radio1) + CodeRewriter.getHeight(radio1)), radio2);
                            setParent(note, radio2);

                            // The radio label's height is the larger of radio2's height and the
                            // note's height, so the taller of the two sets the row.
                            short radioHeight = CodeRewriter.getHeight(radio2);
                            if (radioHeight < CodeRewriter.getHeight(noteLabel)) {
                                radioHeight = CodeRewriter.getHeight(noteLabel);
                            }

                            BoardLayout.setParent(packItem, radioLabel);
                            setSize(Board.getSpanOf(radioLabel), radioHeight, radioLabel);
                            Board.setPosition(getPosition(radioLabel), CodeRewriter.getY(radio2), radioLabel);
                            Board.setColor(color, radioLabel);
                            CodeRewriter.bringToFront(radio2);

                            BoardLayout.setParent(packItem, noteLabel);
                            // The note shares the radio label's left edge and is centred on
                            // radio2's height. Its dirty flag follows unlocked.
                            Board.setPosition(getPosition(radioLabel),
                                    (short) (CodeRewriter.getY(radio2) + (CodeRewriter.getHeight(radio2) - CodeRewriter.getHeight(noteLabel)) / 2),
                                    noteLabel);
                            CodeRewriter.setStateFlag(unlocked, noteLabel);

                            // The next row starts radioLabel's height below radio2's top.
                            rowTop = CodeRewriter.getY(radio2);
                            rowHeight = CodeRewriter.getHeight(radioLabel);
                        }
                        break;
                    }

                    default: {
                        short itemTop = 0;
                        // statIndex counts only options of kind 19, so other options take up space
                        // but consume no stat. Each text option's text is entry 19 + statIndex,
                        // followed by a value built from slots[17].
                        int statIndex = 0;
                        for (int i = 0; i < ((Unit) unit.slots[14]).stats[1]; i++) {
                            Unit option = ((Unit[]) ((Unit) unit.slots[14]).slots[4])[i];
                            Board.setPosition(getPosition(option), itemTop, option);

                            if (option instanceof Unit && CodeRewriter.isKind(option.type, (short) 19)) {
                                Block line = new Block();
                                BoardLayout.appendShorts(((Block) CodeRewriter.getEntry(19 + statIndex, (Unit) unit.slots[6])).elements, line);
                                Block value = new Block();
                                // Stat 1 shows slots[17].slots[4][1] over the kind byte of
                                // slots[17].
                                if (statIndex == 1) {
                                    BoardLayout.appendShorts(new Block(((int[]) ((Unit) unit.slots[17]).slots[4])[1]).elements, value);
                                    BoardLayout.appendShorts(CodeRewriter.encodeString("/").elements, value);
                                    BoardLayout.appendShorts(new Block((int) (byte) ((Unit) unit.slots[17]).kind).elements, value);
                                } else if (statIndex == 2) {
                                    // 16.16 fixed-point ratio
                                    int ratio = 0;
                                    // The ratio is 0 unless the kind byte is positive, which keeps
                                    // the divisor non-zero. Multiplication binds before the shift,
                                    // so a value of 3 with kind 6 gives (12 << 16) / 6 = 131072,
                                    // which is 2.0 in 16.16. The shift stays within int only while
                                    // the value is below 8192.
                                    if ((byte) ((Unit) unit.slots[17]).kind > 0) {
                                        ratio = (((int[]) ((Unit) unit.slots[17]).slots[4])[1] * 4 << 16)
                                                / (byte) ((Unit) unit.slots[17]).kind;
                                    }
                                    BoardLayout.appendShorts(new Block(ratio, 16, 2).elements, value);
                                    BoardLayout.appendShorts(CodeRewriter.encodeString("/").elements, value);
                                    BoardLayout.appendShorts(new Block(4).elements, value);
                                } else if (statIndex == 3) {
                                    Unit clock = (Unit) ((Unit) unit.slots[17]).slots[2];
                                    // Stat 3 reads the clock's seconds as hours within the day and
                                    // zero-padded minutes, so 90061 gives 1:01. Hours are not
                                    // padded.
                                    int hours = clock.stats[0] % 86400 / 3600;
                                    BoardLayout.appendShorts(new Block(hours).elements, value);
                                    BoardLayout.appendShorts(CodeRewriter.encodeString(":").elements, value);
                                    int minutes = clock.stats[0] % 3600 / 60;
                                    if (minutes < 10) {
                                        BoardLayout.appendShorts(CodeRewriter.encodeString("0").elements, value);
                                    }
                                    BoardLayout.appendShorts(new Block(minutes).elements, value);
                                } else if (statIndex == 4) {
                                    // Stat 4 reads slots[4][4] as seconds in m:ss form with
                                    // unbounded minutes, so 125 gives 2:05 and 3700 gives 61:40.
                                    int seconds = ((int[]) ((Unit) unit.slots[17]).slots[4])[statIndex];
                                    int minutes = seconds / 60;
                                    BoardLayout.appendShorts(new Block(minutes).elements, value);
                                    BoardLayout.appendShorts(CodeRewriter.encodeString(":").elements, value);
                                    int rest = seconds % 60;
                                    if (rest < 10) {
                                        BoardLayout.appendShorts(CodeRewriter.encodeString("0").elements, value);
                                    }
                                    BoardLayout.appendShorts(new Block(rest).elements, value);
                                } else {
                                    // Any other stat index shows slots[4][statIndex] as it stands.
                                    BoardLayout.appendShorts(new Block(((int[]) ((Unit) unit.slots[17]).slots[4])[statIndex]).elements, value);
                                }
                                BoardLayout.appendShorts(value.elements, line);
                                Board.setText(line, option);
                                statIndex++;
                            }
                            // Every option, text or not, adds its height, so the options stack
                            // from 0.
                            itemTop += CodeRewriter.getHeight(option);
                        }
                        break;
                    }
                }

                Unit list = (Unit) unit.slots[14];
                Unit content = BoardLayout.nthChild(0, list);
                Unit scrollBar = BoardLayout.nthChild(1, list);
                Unit upArrow = BoardLayout.nthChild(0, scrollBar);
                Unit downArrow = BoardLayout.nthChild(1, scrollBar);
                short width = Board.getSpanOf(list);
                short height = CodeRewriter.getHeight(list);
                short barWidth = Board.getSpanOf(upArrow);
                short arrowHeight = CodeRewriter.getHeight(upArrow);
                int visibleWidth = width;
                int visibleHeight = height;
                // These are the same three scroller slots as in case 17: the bar's second child,
                // its first child, and the content.
                list.slots[5] = downArrow;
                list.slots[6] = upArrow;
                list.slots[7] = content;

                // lineHeight ends as the getLineHeight of the last kind-19 child, and contentBottom
                // is the largest top-plus-height over all children. At least one kind-19 child is
                // needed, because lineHeight is used as a divisor below.
                short lineHeight = 0;
                int childCount = list.stats[1];
                int contentBottom = 0;
                for (int i = 0; i < childCount; i++) {
                    Unit child = ((Unit[]) list.slots[4])[i];
                    int bottom;
                    if (child instanceof Unit && CodeRewriter.isKind(child.type, (short) 19)) {
                        Unit textItem = ((Unit[]) list.slots[4])[i];
                        bottom = CodeRewriter.getY(textItem) + CodeRewriter.getHeight(textItem);
                        lineHeight = CodeRewriter.getLineHeight(textItem);
                    } else {
                        Unit other = ((Unit[]) list.slots[4])[i];
                        short top = CodeRewriter.getY(other);
                        bottom = CodeRewriter.getHeight(other) + top;
                    }
                    if (bottom > contentBottom) {
                        contentBottom = bottom;
                    }
                }

                // show the scroll bar when the content is taller than the visible lines
                int visibleLines = height / lineHeight;
                // For example, height 100 and line height 12 give 8 visible lines. A content
                // bottom of 130 is 10 lines, so the content is cut to 96 high, narrowed by the bar
                // width, and the bar is placed at the right.
                if (contentBottom / lineHeight > visibleLines) {
                    visibleHeight = lineHeight * visibleLines;
                    visibleWidth = width - barWidth;
                    Board.setPosition((short) (width - barWidth), (short) 0, scrollBar);
                    setSize(barWidth, (short) visibleHeight, scrollBar);
                    Board.setPosition((short) 0, (short) 0, upArrow);
                    Board.setPosition((short) 0, (short) (visibleHeight - arrowHeight), downArrow);
                }
                setSize((short) visibleWidth, (short) visibleHeight, content);
                CodeGen.updateScroll(list);
                updateScrollBar((Unit) unit.slots[15]);

                // The background from layout entry -1 is sized by its own scaled width and by the
                // scaled height of the first child of slots[14].
                Unit background = (Unit) CodeRewriter.getEntry(-1, (Unit) unit.slots[6]);
                short backgroundWidth = BoardLayout.makePair(Board.getSpanOf(background), CodeRewriter.getHeight(background))[0];
                Unit first = BoardLayout.nthChild(0, (Unit) unit.slots[14]);
                setSize(backgroundWidth, BoardLayout.makePair(Board.getSpanOf(first), CodeRewriter.getHeight(first))[1], background);
                break;
            }
        }
    }


/**
 * Builds the state of Unit nodes from each node's type value, and partly resets one node.
 * initNode is the entry point. It switches on type, loads screens through BoardLayout.loadScreen,
 * allocates typed arrays in the slots and creates child Units. Each child is stored in a slot of
 * the parent and then passed back into initNode, so one call builds a whole subtree depth first.
 * Several cases read Board.getRoot() and its nested slots 10, 13 and 14, so that root must already
 * be built before those node types are initialized. resetNode and setSlotValue write into slot
 * contents that earlier code has already put in place.
 */

    /**
     * Treats the int[] in slots[0] as records of three ints and writes the second int of record
     * number index, at position index * 3 + 1. For example, index 0 writes element 1 and index 2
     * writes element 7. slots[0] must hold an int[] longer than index * 3 + 1, or the cast or the
     * store throws.
     */
    public static void setSlotValue(Unit unit, int index, int value) {
        int[] ints = (int[]) unit.slots[0];
        ints[index * 3 + 1] = value;
    }

    // Creates the child nodes, screens and slot arrays a node needs, chosen by its type.
    public static void initNode(Unit unit) {
        // Any type value not listed here reaches the default branch, so an unknown type still
        // gets Board.pickRandomPicture rather than being skipped.
        switch (unit.type) {
            case 6: {
                // Board.init runs before any child exists, so the children below are created on a
                // node that init has already prepared.
                Board.createPanels(unit);
                // Children are created in the order 14, 15, 19, 16, 17, 18, not in slot order. A
                // child constructor that looks at the parent sees only the children created before
                // it.
                Unit unit_ = new Unit(unit, 142);
                unit.slots[14] = unit_;
                // The child is read back out of the slot for the recursive call, so the store must
                // come first. The call then runs the child's own case, here 142.
                CodeGen.initNode((Unit) unit.slots[14]);
                // A new game screen opens every step of its pad.
                CodeGen.clearFlags((Unit) unit.slots[14]);
                Unit unit_2 = new Unit(unit, 147);
                unit.slots[15] = unit_2;
                CodeGen.initNode((Unit) unit.slots[15]);
                Unit unit_3 = new Unit(unit, 51);
                unit.slots[19] = unit_3;
                CodeGen.initNode((Unit) unit.slots[19]);
                Unit unit_4 = new Unit(unit, 184);
                unit.slots[16] = unit_4;
                CodeGen.initNode((Unit) unit.slots[16]);
                // This child also takes the view that BoardLayout.getScenarioMap returns for
                // root.slots[10].slots[13]. That path needs the root and both nested slots to hold
                // Units, or the casts or the null dereference throw.
                Unit unit_5 = new Unit(unit, BoardLayout.getScenarioMap((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]), 125);
                unit.slots[17] = unit_5;
                CodeGen.initNode((Unit) unit.slots[17]);
                // The last child is built from the same root path: its key and second constructor
                // argument come from the target that Board.getTarget finds there. The child's type
                // therefore depends on that target and is not a fixed number.
                Unit unit_6 = CodeRewriter.resolveTarget((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]);
                int key = CodeGen.getKey(unit_6);
                int w = CodeRewriter.readArg(unit_6);
                Unit unit_7 = new Unit(unit, key, w);
                unit.slots[18] = unit_7;
                CodeGen.initNode((Unit) unit.slots[18]);
            } break;
            case 16: {
                // The page is bound first. The screen key is then looked up from stats[5] with a
                // second argument of 1 and stored in slots[17].
                BoardLayout.bindCurrentPage(unit);
                Unit content = BoardLayout.loadScreen(BoardLayout.lookupKey(unit.stats[5], 1));
                unit.slots[17] = content;
            } break;
            case 17: {
                // Type 204 below does the same thing: a random slot pick, then one type 124 child
                // in slots[20].
                Board.pickRandomPicture(unit);
                Unit unit_ = new Unit(unit, 124);
                unit.slots[20] = unit_;
                CodeGen.initNode((Unit) unit.slots[20]);
            } break;
            case 27: {
                Board.createPanels(unit);
            } break;
            // All of these types only bind the current page. Types 123, 153, 159 and 162 further
            // down do the same.
            case 29: case 36: case 50: case 66: case 108: case 120: case 172: case 225: {
                BoardLayout.bindCurrentPage(unit);
            } break;
            case 33: {
                // Type 33 stores its screen in slots[1], two four-entry Unit arrays in slots[4]
                // and slots[5], and a parentless Unit(165) in slots[2]. Types 81, 102 and 124
                // create it as a child.
                Unit content = BoardLayout.loadScreen(262152);
                unit.slots[1] = content;
                unit.slots[4] = new Unit[4];
                for (int i = 0; i < ((Unit[]) unit.slots[4]).length; ++i) {
                    ((Unit[]) unit.slots[4])[i] = null;
                }
                unit.slots[5] = new Unit[4];
                for (int i = 0; i < ((Unit[]) unit.slots[5]).length; ++i) {
                    ((Unit[]) unit.slots[5])[i] = null;
                }
                // The one-argument constructor is given no parent Unit, unlike the children
                // created with new Unit(unit, ...).
                Unit unit_ = new Unit(165);
                unit.slots[2] = unit_;
            } break;
            case 35: {
                Board.createPanels(unit);
                // Only one child is created here, type 81 in slots[14], with the same owner view
                // from the root that case 6 uses.
                Unit unit_ = new Unit(unit, BoardLayout.getScenarioMap((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]), 81);
                unit.slots[14] = unit_;
                CodeGen.initNode((Unit) unit.slots[14]);
            } break;
            case 47: case 109: {
                // Types 47 and 109 share one screen key, stored in slots[1].
                Unit content = BoardLayout.loadScreen(491535);
                unit.slots[1] = content;
                unit.slots[2] = CodeRewriter.getEntry(0, (Unit) content.slots[0]);
            } break;
            case 51: {
                Unit content = BoardLayout.loadScreen(425997);
                unit.slots[1] = content;
                // The panel's view is the first entry of its data.
                unit.slots[2] = CodeRewriter.getEntry(0, (Unit) content.slots[0]);
                // slots[7] starts as three ones and slots[6] as three zeros, so the two arrays
                // begin with different values.
                unit.slots[7] = new int[3];
                for (int i = 0; i < 3; ++i) {
                    ((int[]) unit.slots[7])[i] = 1;
                }
                unit.slots[6] = new int[3];
                for (int i = 0; i < 3; ++i) {
                    ((int[]) unit.slots[6])[i] = 0;
                }
            } break;
            case 60: {
                BoardLayout.initBoardView(unit);
            } break;
            case 76: {
                // Type 76 gets nine Unit entries in slots[4] and eighteen empty byte-array rows in
                // slots[3]. The rows are left null, so each row must be allocated before it is
                // read.
                Unit content = BoardLayout.loadScreen(1605681);
                unit.slots[1] = content;
                unit.slots[4] = new Unit[9];
                for (int i = 0; i < ((Unit[]) unit.slots[4]).length; ++i) {
                    ((Unit[]) unit.slots[4])[i] = null;
                }
                unit.slots[3] = new byte[18][];
                for (int i = 0; i < ((byte[][]) unit.slots[3]).length; ++i) {
                    ((byte[][]) unit.slots[3])[i] = null;
                }
            } break;
            case 80: {
                Unit content = BoardLayout.loadScreen(BoardLayout.lookupKey(unit.stats[0], 0));
                unit.slots[0] = content;
                Unit unit_ = new Unit(165);
                unit.slots[2] = unit_;
            } break;
            case 81: case 201: {
                // initBoardView runs before slots[3] and slots[5] are read below. The cases
                // that follow expect those slots to hold Units by this point.
                BoardLayout.initBoardView(unit);
                Unit content = BoardLayout.loadScreen(327690);
                unit.slots[19] = content;
                unit.slots[16] = new Unit[12];
                for (int i = 0; i < ((Unit[]) unit.slots[16]).length; ++i) {
                    ((Unit[]) unit.slots[16])[i] = null;
                }
                // Twelve type 135 children are built with slots[3] as their parent, not this node.
                // Each one is stored in the array before it is initialized.
                for (int i = 0; i < 12; ++i) {
                    ((Unit[]) unit.slots[16])[i] = new Unit((Unit) unit.slots[3], 135);
                    CodeGen.initNode(((Unit[]) unit.slots[16])[i]);
                }
                // The type 76 and type 33 children in slots[18] and slots[17] also hang off
                // slots[3], not off this node.
                Unit unit_ = new Unit((Unit) unit.slots[3], 76);
                unit.slots[18] = unit_;
                CodeGen.initNode((Unit) unit.slots[18]);
                Unit unit_2 = new Unit((Unit) unit.slots[3], 33);
                unit.slots[17] = unit_2;
                CodeGen.initNode((Unit) unit.slots[17]);
                // The length is the product of stats[3] and stats[0] of the Unit in slots[5]. For
                // example, 4 and 5 give 20 entries, and a zero in either gives an empty array. A
                // negative product throws NegativeArraySizeException.
                unit.slots[26] = new Unit[((Unit) unit.slots[5]).stats[3] * ((Unit) unit.slots[5]).stats[0]];
                for (int i = 0; i < ((Unit[]) unit.slots[26]).length; ++i) {
                    ((Unit[]) unit.slots[26])[i] = null;
                }
                // Three separate parentless Unit(231) objects go into slots 21, 23 and 22. They
                // are distinct instances, not one shared object.
                Unit unit_3 = new Unit(231);
                unit.slots[21] = unit_3;
                Unit unit_4 = new Unit(231);
                unit.slots[23] = unit_4;
                Unit unit_5 = new Unit(231);
                unit.slots[22] = unit_5;
                Unit unit_6 = BoardLayout.loadScreen(524304);
                unit.slots[20] = unit_6;
                // slots[27] gets four Unit entries. resetNode later sets slots 16, 26 and 27 back
                // to null on the node it is given.
                unit.slots[27] = new Unit[4];
                for (int i = 0; i < ((Unit[]) unit.slots[27]).length; ++i) {
                    ((Unit[]) unit.slots[27])[i] = null;
                }
            } break;
            case 86: case 145: {
                Board.createPanels(unit);
            } break;
            // This case is empty on purpose in effect: without it, type 92 would fall into default
            // and run Board.pickRandomPicture.
            case 92: {
            } break;
            case 102: {
                // stats[1] selects one of eight fixed screen keys. For example, style 3 gives
                // 1245222. Any value outside 0 to 7, negatives included, gives 182.
                int style = unit.stats[1];
                int content;
                switch (style) {
                    case 0: content = 1048608; break;
                    case 1: content = 1114146; break;
                    case 2: content = 1179684; break;
                    case 3: content = 1245222; break;
                    case 4: content = 1310760; break;
                    case 5: content = 1376298; break;
                    case 6: content = 1441836; break;
                    case 7: content = 1507374; break;
                    default: content = 182; break;
                }
                Unit content2 = BoardLayout.loadScreen(content);
                unit.slots[1] = content2;
                // The views of the style: the panel (slots[10]) and its two parts (slots[13], [14]).
                unit.slots[10] = CodeRewriter.getEntry(0, (Unit) content2.slots[0]);
                unit.slots[13] = CodeRewriter.getEntry(1, (Unit) content2.slots[0]);
                unit.slots[14] = CodeRewriter.getEntry(2, (Unit) content2.slots[0]);
                // The screen in slots[8] and the type 80 child in slots[4] exist only when
                // Board.hasPicture returns true. Otherwise both slots keep whatever they held
                // before.
                if (Board.hasPicture(unit)) {
                    Unit content3 = BoardLayout.loadScreen(BoardLayout.lookupKey(unit.stats[6], 1));
                    unit.slots[8] = content3;
                    // This child's first constructor argument is stats[6] instead of a parent
                    // Unit. It then runs case 80, which loads a screen and stores a parentless
                    // Unit(165).
                    Unit unit_ = new Unit(unit.stats[6], 80);
                    unit.slots[4] = unit_;
                    CodeGen.initNode((Unit) unit.slots[4]);
                }
                Unit content4 = BoardLayout.loadScreen(524304);
                unit.slots[7] = content4;
                // As in case 81, these children use slots[3] as their parent, so slots[3] must
                // hold a Unit before a type 102 node is initialized.
                Unit unit_2 = new Unit((Unit) unit.slots[3], 114);
                unit.slots[5] = unit_2;
                CodeGen.initNode((Unit) unit.slots[5]);
                Unit unit_3 = new Unit((Unit) unit.slots[3], 33);
                unit.slots[6] = unit_3;
                CodeGen.initNode((Unit) unit.slots[6]);
            } break;
            case 107: {
                // The page is bound, a type 109 child is created in slots[10], and then four
                // arrays of three, three, four and four entries are allocated.
                BoardLayout.bindCurrentPage(unit);
                Unit unit_ = new Unit(unit, 109);
                unit.slots[10] = unit_;
                CodeGen.initNode((Unit) unit.slots[10]);
                unit.slots[13] = new Unit[3];
                for (int i = 0; i < ((Unit[]) unit.slots[13]).length; ++i) {
                    ((Unit[]) unit.slots[13])[i] = null;
                }
                unit.slots[11] = new Unit[3];
                for (int i = 0; i < ((Unit[]) unit.slots[11]).length; ++i) {
                    ((Unit[]) unit.slots[11])[i] = null;
                }
                unit.slots[12] = new Unit[4];
                for (int i = 0; i < ((Unit[]) unit.slots[12]).length; ++i) {
                    ((Unit[]) unit.slots[12])[i] = null;
                }
                unit.slots[15] = new Unit[4];
                for (int i = 0; i < ((Unit[]) unit.slots[15]).length; ++i) {
                    ((Unit[]) unit.slots[15])[i] = null;
                }
            } break;
            case 114: {
                // Type 114 stores its screen in slots[1] and an eight-entry Unit array in
                // slots[7].
                Unit content = BoardLayout.loadScreen(1572912);
                unit.slots[1] = content;
                unit.slots[7] = new Unit[8];
                for (int i = 0; i < ((Unit[]) unit.slots[7]).length; ++i) {
                    ((Unit[]) unit.slots[7])[i] = null;
                }
            } break;
            case 123: case 153: case 159: case 162: {
                BoardLayout.bindCurrentPage(unit);
            } break;
            case 124: {
                Unit content = BoardLayout.loadScreen(229383);
                unit.slots[1] = content;
                // The panel's parts are entries 0, 2, 3, 4 and 6 of its data: the view (slots[2]),
                // the two images that take the palette of the message type (slots[4], slots[5]),
                // the text list (slots[6]) and the caption group (slots[8]).
                for (int i = 2; i <= 8; i++) {
                    if (i != 3 && i != 7) {
                        unit.slots[i] = CodeRewriter.getEntry(i - 2, (Unit) content.slots[0]);
                    }
                }
                // A new panel starts closed: its view is the archive's, which the message of the
                // screen it follows may have left shown.
                CodeRewriter.resetState(unit);
                // The type 33 child uses slots[0] of this node as its parent, so slots[0] must
                // hold a Unit or null when this runs.
                Unit unit_ = new Unit((Unit) unit.slots[0], 33);
                unit.slots[3] = unit_;
                CodeGen.initNode((Unit) unit.slots[3]);
            } break;
            case 125: {
                BoardLayout.initBoardView(unit);
                Unit content = BoardLayout.loadScreen(5472423);
                unit.slots[17] = content;
                // The product of stats[3] and stats[0] of slots[5] is computed once and reused for
                // slots 8, 24 and 19, so all three arrays have the same length.
                int i = ((Unit) unit.slots[5]).stats[3] * ((Unit) unit.slots[5]).stats[0];
                unit.slots[8] = new Unit[i];
                for (int j = 0; j < ((Unit[]) unit.slots[8]).length; ++j) {
                    ((Unit[]) unit.slots[8])[j] = null;
                }
                // slots[33] and slots[27] have a fixed twelve entries and slots[23] has four,
                // whatever slots[5] contains.
                unit.slots[33] = new Unit[12];
                for (int j = 0; j < ((Unit[]) unit.slots[33]).length; ++j) {
                    ((Unit[]) unit.slots[33])[j] = null;
                }
                unit.slots[27] = new Unit[12];
                for (int j = 0; j < ((Unit[]) unit.slots[27]).length; ++j) {
                    ((Unit[]) unit.slots[27])[j] = null;
                }
                unit.slots[24] = new Unit[i];
                for (int j = 0; j < ((Unit[]) unit.slots[24]).length; ++j) {
                    ((Unit[]) unit.slots[24])[j] = null;
                }
                unit.slots[19] = new Unit[i];
                for (int j = 0; j < ((Unit[]) unit.slots[19]).length; ++j) {
                    ((Unit[]) unit.slots[19])[j] = null;
                }
                unit.slots[23] = new Unit[4];
                for (int j = 0; j < ((Unit[]) unit.slots[23]).length; ++j) {
                    ((Unit[]) unit.slots[23])[j] = null;
                }
            } break;
            case 128: {
                // The screen key here is 0 and the screen is stored in slots[0], not in slots[1].
                Unit content = BoardLayout.loadScreen(0);
                unit.slots[0] = content;
            } break;
            case 130: {
                // Types 130 and 131 both create a type 184 child in slots[11] and a type 124 child
                // in slots[10]. Only 131 also adds a type 109 child in slots[12].
                BoardLayout.bindCurrentPage(unit);
                Unit unit_ = new Unit(unit, 184);
                unit.slots[11] = unit_;
                CodeGen.initNode((Unit) unit.slots[11]);
                Unit unit_2 = new Unit(unit, 124);
                unit.slots[10] = unit_2;
                CodeGen.initNode((Unit) unit.slots[10]);
            } break;
            case 131: {
                BoardLayout.bindCurrentPage(unit);
                Unit unit_ = new Unit(unit, 184);
                unit.slots[11] = unit_;
                CodeGen.initNode((Unit) unit.slots[11]);
                Unit unit_2 = new Unit(unit, 109);
                unit.slots[12] = unit_2;
                CodeGen.initNode((Unit) unit.slots[12]);
                Unit unit_3 = new Unit(unit, 124);
                unit.slots[10] = unit_3;
                CodeGen.initNode((Unit) unit.slots[10]);
            } break;
            case 135: {
                // Type 135 is the child type that case 81 creates twelve of. Each one gets three
                // screens, a parentless Unit(165) in slots[2], and two separate Unit(229) objects.
                Unit content = BoardLayout.loadScreen(5472423);
                unit.slots[1] = content;
                Unit content2 = BoardLayout.loadScreen(2916441);
                unit.slots[4] = content2;
                Unit content3 = BoardLayout.loadScreen(524304);
                unit.slots[5] = content3;
                Unit unit_ = new Unit(165);
                unit.slots[2] = unit_;
                Unit unit_2 = new Unit(229);
                unit.slots[14] = unit_2;
                Unit unit_3 = new Unit(229);
                unit.slots[15] = unit_3;
            } break;
            case 142: {
                Unit content = BoardLayout.loadScreen(163845);
                unit.slots[1] = content;
                // The pad's view, shown while the pad is open.
                unit.slots[2] = CodeRewriter.getEntry(0, (Unit) content.slots[0]);
                // Type 142 stores its screen in slots[1] and four flags in slots[3], all starting
                // false.
                unit.slots[3] = new boolean[4];
                for (int i = 0; i < ((boolean[]) unit.slots[3]).length; ++i) {
                    ((boolean[]) unit.slots[3])[i] = false;
                }
            } break;
            case 147: {
                Unit content = BoardLayout.loadScreen(196614);
                unit.slots[1] = content;
            } break;
            case 160: {
                // Rows 2 to 11 pick a key from the row and from a column of 2, 1 or anything else.
                // For example, row 4 and column 1 give 3801204, and row 4 and column 7 fall to
                // 3735666.
                int row = unit.stats[0];
                int col = unit.stats[1];
                int content;
                switch (row) {
                    case 4: {
                        switch (col) {
                            case 2: content = 3866742; break;
                            case 1: content = 3801204; break;
                            default: content = 3735666; break;
                        }
                    } break;
                    // Rows 0 and 1 ignore the column completely.
                    case 0: content = 3211362; break;
                    case 5: {
                        switch (col) {
                            case 2: content = 4063356; break;
                            case 1: content = 3997818; break;
                            default: content = 3932280; break;
                        }
                    } break;
                    case 2: {
                        switch (col) {
                            case 2: content = 3473514; break;
                            case 1: content = 3407976; break;
                            default: content = 3342438; break;
                        }
                    } break;
                    case 7: {
                        switch (col) {
                            case 2: content = 4456584; break;
                            case 1: content = 4391046; break;
                            default: content = 4325508; break;
                        }
                    } break;
                    case 8: {
                        switch (col) {
                            case 2: content = 4653198; break;
                            case 1: content = 4587660; break;
                            default: content = 4522122; break;
                        }
                    } break;
                    case 9: {
                        switch (col) {
                            case 2: content = 4849812; break;
                            case 1: content = 4784274; break;
                            default: content = 4718736; break;
                        }
                    } break;
                    case 10: {
                        switch (col) {
                            case 2: content = 5046426; break;
                            case 1: content = 4980888; break;
                            default: content = 4915350; break;
                        }
                    } break;
                    case 11: {
                        switch (col) {
                            case 2: content = 5243040; break;
                            case 1: content = 5177502; break;
                            default: content = 5111964; break;
                        }
                    } break;
                    case 3: {
                        switch (col) {
                            case 2: content = 3670128; break;
                            case 1: content = 3604590; break;
                            default: content = 3539052; break;
                        }
                    } break;
                    case 6: {
                        switch (col) {
                            case 2: content = 4259970; break;
                            case 1: content = 4194432; break;
                            default: content = 4128894; break;
                        }
                    } break;
                    case 1: content = 3276900; break;
                    // An unknown row gives 3342438, the same key as row 2 with a column other than
                    // 1 or 2.
                    default: content = 3342438; break;
                }
                Unit content2 = BoardLayout.loadScreen(content);
                unit.slots[0] = content2;
            } break;
            case 167: {
                Unit content = BoardLayout.loadScreen(360459);
                unit.slots[1] = content;
                // The view (its text, then the row of the three choices) and the choices' skip marks.
                unit.slots[2] = CodeRewriter.getEntry(0, (Unit) content.slots[0]);
                unit.slots[3] = new boolean[3];
            } break;
            case 168: {
                // Board.init runs first. The type 208 child in slots[15] is then fully initialized
                // before stats[6] is set to -1.
                Board.createPanels(unit);
                Unit unit_ = new Unit(unit, 208);
                unit.slots[15] = unit_;
                CodeGen.initNode((Unit) unit.slots[15]);
                unit.stats[6] = -1;
                unit.slots[20] = new Unit[6];
                for (int i = 0; i < ((Unit[]) unit.slots[20]).length; ++i) {
                    ((Unit[]) unit.slots[20])[i] = null;
                }
                unit.slots[16] = new Unit[6];
                for (int i = 0; i < ((Unit[]) unit.slots[16]).length; ++i) {
                    ((Unit[]) unit.slots[16])[i] = null;
                }
                unit.slots[21] = new Unit[6];
                for (int i = 0; i < ((Unit[]) unit.slots[21]).length; ++i) {
                    ((Unit[]) unit.slots[21])[i] = null;
                }
                // Only slots[16] is filled, with screens looked up for i from 0 to 5 with a second
                // argument of 1. The six-entry arrays in slots[20] and slots[21] stay all null.
                for (int i = 0; i < 6; ++i) {
                    ((Unit[]) unit.slots[16])[i] = BoardLayout.loadScreen(BoardLayout.lookupKey(i, 1));
                }
            } break;
            case 176: {
                BoardLayout.bindCurrentPage(unit);
                // No child is created here. Instead, the existing node at
                // root.slots[10].slots[14].slots[0] is initialized again, so its own case runs
                // once more every time a type 176 node is initialized.
                CodeGen.initNode((Unit) ((Unit) ((Unit) Board.getRoot().slots[10]).slots[14]).slots[0]);
                // The loaded scenario becomes the world, aimed at its first per-operand item.
                Unit world = (Unit) ((Unit) Board.getRoot().slots[10]).slots[13];
                Unit holder = (Unit) ((Unit) ((Unit) ((Unit) Board.getRoot().slots[10]).slots[14]).slots[0]).slots[0];
                Unit scenario = (Unit) CodeRewriter.getEntry(0, (Unit) holder.slots[0]);
                CodeGen.buildNode(scenario, null, world);
                // "continue" finds the round in play in its record (4), which a new round has
                // dropped (CodeRewriter.resetTo 2): the world is the one kept.
                Unit kept = CodeRewriter.getItem(4, (Unit) ((Unit) ((Unit) Board.getRoot().slots[10]).slots[6]).slots[0]);
                if (kept.target != 0) {
                    CodeRewriter.bind(kept, world);
                } else {
                    // A round starts on the device's date (day, month, week day), which its
                    // overview (107) shows.
                    Calendar today = Calendar.getInstance();
                    int[] date = (int[]) ((Unit) world.slots[8]).slots[0];
                    date[0] = today.get(Calendar.DAY_OF_MONTH);
                    date[1] = today.get(Calendar.MONTH) + 1;
                    date[2] = today.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
                    BoardLayout.applyOpcode(9, CodeGen.getKey((Unit) ((Vector) scenario.slots[4]).elementAt(0)), 0, world);
                }
                // The round in play is kept (record 4), so that "continue" offers it.
                CodeRewriter.keep(4);
            } break;
            case 184: {
                Unit content = BoardLayout.loadScreen(1015839);
                unit.slots[1] = content;
                // The panel's view is the first entry of its data.
                unit.slots[2] = CodeRewriter.getEntry(0, (Unit) content.slots[0]);
            } break;
            case 193: {
                Board.createPanels(unit);
                Unit unit_ = new Unit(unit, 147);
                unit.slots[14] = unit_;
                CodeGen.initNode((Unit) unit.slots[14]);
                Unit unit_2 = new Unit(unit, 184);
                unit.slots[15] = unit_2;
                CodeGen.initNode((Unit) unit.slots[15]);
                // The type 201 child takes the same path as type 81, so it runs the large setup
                // with twelve type 135 grandchildren.
                Unit unit_3 = new Unit(unit, BoardLayout.getScenarioMap((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]), 201);
                unit.slots[16] = unit_3;
                CodeGen.initNode((Unit) unit.slots[16]);
            } break;
            case 200: {
                // The screen goes into slots[0], as in cases 80, 128 and 160.
                Unit content = BoardLayout.loadScreen(32769);
                unit.slots[0] = content;
            } break;
            case 204: {
                Board.pickRandomPicture(unit);
                Unit unit_ = new Unit(unit, 124);
                unit.slots[20] = unit_;
                CodeGen.initNode((Unit) unit.slots[20]);
            } break;
            case 208: {
                // Type 208 gets six Unit entries in slots[4] and twelve byte-array rows in
                // slots[3]. The rows stay null until something allocates them.
                Unit content = BoardLayout.loadScreen(983070);
                unit.slots[1] = content;
                unit.slots[4] = new Unit[6];
                for (int i = 0; i < ((Unit[]) unit.slots[4]).length; ++i) {
                    ((Unit[]) unit.slots[4])[i] = null;
                }
                unit.slots[3] = new byte[12][];
                for (int i = 0; i < ((byte[][]) unit.slots[3]).length; ++i) {
                    ((byte[][]) unit.slots[3])[i] = null;
                }
            } break;
            case 215: {
                // Three separate parentless Unit(97) objects fill slots 4, 5 and 6. No screen is
                // loaded for type 215.
                Unit unit_ = new Unit(97);
                unit.slots[4] = unit_;
                Unit unit_2 = new Unit(97);
                unit.slots[5] = unit_2;
                Unit unit_3 = new Unit(97);
                unit.slots[6] = unit_3;
            } break;
            default: {
                Board.pickRandomPicture(unit);
            } break;
        }
    }

    /**
     * First runs the three-argument Board.init on all three Units. It then clears three slots of
     * unit3 and sets its stats[5] to 2, after init, so init cannot overwrite these values.
     */
    public static void resetNode(Unit unit, Unit unit2, Unit unit3) {
        Board.initUnit(unit, unit2, unit3);
        // Slots 16, 26 and 27 are the indices that case 81/201 fills with Unit arrays. After this,
        // reads of them on unit3 get null until new arrays are stored.
        unit3.slots[16] = null;
        unit3.slots[27] = null;
        unit3.slots[26] = null;
        unit3.stats[5] = 2;
    }


    public static void readFields(Unit source, Unit node) {
        Block text = null;
        Unit child = null;
        int value = 0, count = 0, size = 0, index = 0, offset = 0;
        int length = 0, remaining = 0, headerBytes = 0;
        Vector list = null;
        byte[] bytes = null;
        int[] words = null;
        String mime = null;
        short[] shorts = null;
        short variants = 0, headerCount = 0, extraLength = 0;
        boolean keep = false;
        switch (node.type) {
            case 19:
                CodeRewriter.readInto(source, node);
                node.slots[6] = null;
                text = (Block) CodeRewriter.readObject((byte) 35, false, false, source);
                node.slots[6] = text;
                value = arrayLength(((Block) node.slots[6]).elements);
                node.stats[0] = value;
                child = (Unit) CodeRewriter.readObject((byte) 36, false, false, source);
                node.slots[3] = child;
                node.flags[0] = BoardLayout.readByteOf(source);
                variants = Board.readShort(source);
                if (variants > 1) {
                    node.slots[4] = new Unit[variants];
                    ((Unit[]) node.slots[4])[0] = (Unit) node.slots[3];
                    for (int i = 1; i < variants; i++) {
                        ((Unit[]) node.slots[4])[i] = (Unit) CodeRewriter.readObject((byte) 36, false, false, source);
                    }
                    Board.fillMissingVariants(node);
                }
                node.kind = (short) (readBoolean(source) ? 1 : 0);
                if (node.kind == 0) {
                } else {
                    copyLists(node);
                }
                Board.readShort(source);
                node.rank = (short) (readBoolean(source) ? 1 : 0);
                BoardLayout.measureText(node);
                break;
            case 20:
                count = readInt(source);
                node.stats[2] = count;
                node.target = (short) (readBoolean(source) ? 1 : 0);
                value = readInt(source);
                node.stats[1] = value;
                list = (Vector) node.slots[0];
                size = readInt(source);
                list.removeAllElements();
                list.ensureCapacity(size);
                for (int i = 0; i < size; i++) {
                    list.addElement((Unit) CodeRewriter.readObject((byte) -1, true, false, source));
                }
                node.state = 0;
                break;
            case 49:
                Board.readBasicFields(source, node);
                shorts = (short[]) CodeRewriter.readObject((byte) 89, false, false, source);
                node.slots[2] = shorts;
                break;
            case 229:
                readProperties(source, node);
                break;
            default:
                CodeRewriter.readInto(source, node);
                break;
            case 111:
                Board.loadConfig(source, node);
                break;
            case 227:
                child = (Unit) CodeRewriter.readObject((byte) -20, true, false, source);
                node.target = child.target;
                node.state = child.state;
                Board.loadBytesInto(child, (byte[]) CodeRewriter.readObject((byte) 33, false, false, source), node);
                node.slots[2] = child;
                break;
            case 99:
                Board.loadConfig(source, node);
                value = readInt(source);
                node.flags[3] = BoardLayout.readByteOf(source);
                if (value >= 0) {
                    selectEntry(value, false, node);
                }
                break;
            case 97:
                node.slots[2] = null;
                readProperties(source, node);
                node.slots[3] = (Unit) CodeRewriter.readObject((byte) 37, true, false, source);
                node.stats[0] = readInt(source);
                BoardLayout.setIcon(node.stats[0], node);
                break;
            case 231:
                CodeRewriter.readInto(source, node);
                BoardLayout.readColorTriplet(source, (short[]) node.slots[2]);
                break;
            case 155:
                node.slots[4] = (Unit) CodeRewriter.readObject((byte) -90, true, false, source);
                node.slots[0] = (Unit) CodeRewriter.readObject((byte) 37, true, false, source);
                if ((Unit) node.slots[4] instanceof Unit) {
                    if (CodeRewriter.isKind(((Unit) node.slots[4]).type, (short) 116)) {
                        ((Unit) node.slots[0]).slots[1] = (short[]) ((Unit) node.slots[4]).slots[2];
                    }
                }
                node.slots[1] = (Unit) CodeRewriter.readObject((byte) -58, true, false, source);
                node.slots[3] = (Unit) CodeRewriter.readObject((byte) -58, true, false, source);
                if ((Unit) node.slots[3] != null) {
                    node.index = BoardLayout.readByteOf(source);
                    node.limit = BoardLayout.readByteOf(source);
                }
                node.slots[2] = (Unit) CodeRewriter.readObject((byte) -58, true, false, source);
                if ((Unit) node.slots[2] != null) {
                    node.state = BoardLayout.readByteOf(source);
                    node.target = BoardLayout.readByteOf(source);
                }
                break;
            case 117:
                node.slots[1] = (short[]) CodeRewriter.readObject((byte) 52, false, false, source);
                node.slots[0] = (Unit) CodeRewriter.readObject((byte) -20, true, false, source);
                break;
            case 232:
                value = readInt(source);
                bytes = Board.readBytes(value, source);
                node.slots[0] = bytes;
                break;
            case 149:
                Board.readBasicFields(source, node);
                break;
            case 137:
                node.stats[1] = readInt(source);
                count = node.stats[1];
                bytes = new byte[count << 2];
                CodeRewriter.read(bytes, 0, count << 2, (Unit) source.slots[1]);
                words = new int[count];
                index = 0;
                // Packs the raw bytes into big-endian ints.
                for (value = offset = 0; value < count << 2; ) {
                    words[index] = ((bytes[offset++] << 24) | ((bytes[offset++] & 255) << 16) | ((bytes[offset++] & 255) << 8) | (bytes[offset++] & 255));
                    value += 4;
                    index++;
                }
                node.slots[0] = words;
                break;
            case 216:
                CodeRewriter.readInto(source, node);
                return;
            case 182:
                // Maps the stored format code to a MIME type.
                switch (readInt(source)) {
                    case 0:
                        mime = "audio/x-wav";
                        break;
                    case 1:
                        mime = "audio/midi";
                        break;
                    case 5:
                        mime = "audio/x-tone-seq";
                        break;
                    case 8:
                        mime = "audio/mpeg";
                        break;
                    case 10:
                        mime = "audio/amr";
                        break;
                    case 4:
                        mime = "audio/aac";
                        break;
                    case 6:
                        mime = "application/x-smaf";
                        break;
                    case 7:
                        mime = "text/x-imelody";
                        break;
                    case 3:
                        mime = "";
                        break;
                    case 2:
                    case 9:
                    case 11:
                    case 12:
                    default:
                        mime = "Undefined";
                        break;
                }
                node.slots[0] = new Unit(232);
                ((Unit) node.slots[0]).slots[1] = mime;
                readFields(source, (Unit) node.slots[0]);
                break;
            case 173:
                CodeRewriter.readInto(source, node);
                node.slots[4] = (Unit) CodeRewriter.readObject((byte) -58, true, false, source);
                node.flags[1] = (short) (readBoolean(source) ? 1 : 0);
                node.flags[4] = BoardLayout.readByteOf(source);
                node.flags[5] = Board.readShort(source);
                break;
            case 171:
                length = readInt(source);
                remaining = length;
                headerCount = Board.readShort(source);
                extraLength = Board.readShort(source);
                keep = readBoolean(source);
                size = 33;
                headerBytes = headerCount * 3;
                if (headerCount > 0) {
                    headerBytes += 12;
                    size = 33 + headerBytes;
                }
                if (extraLength > 0) {
                    size += extraLength + 12;
                    remaining = length - (extraLength + 4);
                }
                bytes = new byte[size + (4 + remaining - 21 + 12 + 4)];
                offset = Board.readInto(source, 17, bytes, BoardLayout.writeChars("\u8950\u4e47\u0d0a\u1a0a\u0000\r\u4948\u4452", bytes, 0)) + headerBytes;
                if (extraLength > 0) {
                    bytes[offset++] = 0;
                    bytes[offset++] = 0;
                    bytes[offset++] = (byte) (extraLength >>> 8);
                    bytes[offset++] = (byte) (extraLength & 0xff);
                    offset = Board.readInto(source, extraLength + 4, bytes, BoardLayout.writeChars("\u7452\u4e53", bytes, offset));
                }
                BoardLayout.writeChars("\u0000\u0000\u4945\u4e44\uae42\u6082", bytes,
                        Board.readInto(source, remaining - 21, bytes, BoardLayout.writeChars("\u4944\u4154", bytes, Board.readInto(source, 4, bytes, offset))));
                Board.loadImageData(bytes, (byte[]) CodeRewriter.readObject((byte) 33, false, false, source), node);
                if (!keep) {
                    bytes = null;
                }
                node.slots[0] = bytes;
                break;
        }
    }

    public static void selectEntry(int index, boolean focus, Unit node) {
        BoardLayout.setHighlight(index, focus, false, true, node);
    }

    public static void rebuildText(Unit node) {
        Unit entry = null;
        int index = 0;
        Block buffer = null;
        int position = 0;
        short command = 0;
        switch (node.type) {
            case 141:
                index = Board.getSideIndex((Unit) node.slots[2]);
                if (CodeRewriter.hasCode(Board.findByArg(index, CodeRewriter.resolveTarget((Unit) ((Unit) Board.getRoot().slots[10]).slots[13])))) {
                    buffer = new Block(CodeRewriter.dialogText(15, node));
                    Board.replacePlaceholder(buffer, index);
                    setLabelText(buffer, (Unit) node.slots[3]);
                } else {
                    buffer = new Block(CodeRewriter.dialogText(14, node));
                    Board.replacePlaceholder(buffer, index);
                    setLabelText(buffer, (Unit) node.slots[3]);
                }
                break;
            case 27:
                clearLabel((Unit) node.slots[12]);
                index = ((Unit) node.slots[14]).stats[2];
                entry = BoardLayout.rowAt(index, (Unit) node.slots[14]);
                command = CodeRewriter.getCode(entry);
                if ((command >= 56) && (command <= 61)) {
                    if (!((boolean[]) ((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]).slots[1])[index]) {
                        buffer = new Block((Block) CodeRewriter.getEntry(9, (Unit) node.slots[6]));
                    } else {
                        buffer = new Block((Block) CodeRewriter.getEntry(10, (Unit) node.slots[6]));
                    }
                    while (Board.fillPlaceholder(buffer, index)) {
                    }
                    setLabelText(buffer, (Unit) node.slots[12]);
                } else if ((command >= 62) && (command <= 70)) {
                    position = index - 3 - 3;
                    if (!((boolean[]) ((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]).slots[2])[position]) {
                        buffer = new Block((Block) CodeRewriter.getEntry(11, (Unit) node.slots[6]));
                    } else {
                        buffer = new Block((Block) CodeRewriter.getEntry(12, (Unit) node.slots[6]));
                    }
                    while (CodeRewriter.fillSlot(buffer, position)) {
                    }
                    setLabelText(buffer, (Unit) node.slots[12]);
                } else if ((command >= 71) && (command <= 78)) {
                    position = (index - 3 - 3) - 9;
                    if (!((boolean[]) ((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]).slots[0])[position]) {
                        buffer = new Block((Block) CodeRewriter.getEntry(13, (Unit) node.slots[6]));
                    } else {
                        buffer = new Block((Block) CodeRewriter.getEntry(14, (Unit) node.slots[6]));
                    }
                    while (tryInsert(buffer, position)) {
                    }
                    setLabelText(buffer, (Unit) node.slots[12]);
                }
                break;
            case 168:
                index = ((Unit) node.slots[19]).stats[2];
                clearLabel((Unit) node.slots[12]);
                if (((Unit) node.slots[10]).state == 0) {
                    if ((byte) BoardLayout.rowAt(index, (Unit) node.slots[19]).rank == 7) {
                        setLabelText(new Block((Block) CodeRewriter.getEntry(31, (Unit) node.slots[6])), (Unit) node.slots[12]);
                    } else {
                        buffer = new Block((Block) CodeRewriter.getEntry(30, (Unit) node.slots[6]));
                        while (Board.fillPlaceholder(buffer, index)) {
                        }
                        setLabelText(buffer, (Unit) node.slots[12]);
                    }
                    CodeGen.updateSoftKeys(node);
                }
                break;
            default:
                clearLabel((Unit) node.slots[12]);
                if (!BoardLayout.isEditing((Unit) node.slots[14])) {
                    buffer = new Block((Block) CodeRewriter.getEntry(17, (Unit) node.slots[6]));
                    index = ((Unit) node.slots[14]).stats[2];
                    while (tryInsert(buffer, index)) {
                    }
                    entry = (Unit) ((Unit) Board.getRoot().slots[10]).slots[13];
                    if (Board.isFlagSet(((Unit) node.slots[14]).stats[2], entry)) {
                        BoardLayout.appendShorts(CodeRewriter.encodeString(" ").elements, buffer);
                        BoardLayout.appendShorts(CodeGen.loadText(100 + ((Unit) node.slots[14]).stats[2]).elements, buffer);
                    }
                    setLabelText(buffer, (Unit) node.slots[12]);
                } else {
                    entry = (Unit) node.slots[14];
                    if ((BoardLayout.isEditing(entry)) && ((Unit[]) entry.slots[16])[entry.stats[2]].stats[3] == 1) {
                        position = Board.getFromRegion((Unit) node.slots[14]);
                        if (position != -1) {
                            buffer = new Block((Block) CodeRewriter.getEntry(15, (Unit) node.slots[6]));
                            while (Board.fillPlaceholder(buffer, position)) {
                            }
                            setLabelText(buffer, (Unit) node.slots[12]);
                        } else {
                            buffer = new Block((Block) CodeRewriter.getEntry(18, (Unit) node.slots[6]));
                            index = ((Unit) node.slots[14]).stats[2];
                            while (tryInsert(buffer, index)) {
                            }
                            setLabelText(buffer, (Unit) node.slots[12]);
                        }
                    } else {
                        entry = (Unit) node.slots[14];
                        if ((BoardLayout.isEditing(entry)) && ((Unit[]) entry.slots[16])[entry.stats[2]].stats[3] == 2) {
                            position = Board.getToRegion((Unit) node.slots[14]);
                            if (position != -1) {
                                buffer = new Block((Block) CodeRewriter.getEntry(16, (Unit) node.slots[6]));
                                while (CodeRewriter.fillSlot(buffer, position)) {
                                }
                                setLabelText(buffer, (Unit) node.slots[12]);
                            } else {
                                buffer = new Block((Block) CodeRewriter.getEntry(19, (Unit) node.slots[6]));
                                index = ((Unit) node.slots[14]).stats[2];
                                while (tryInsert(buffer, index)) {
                                }
                                setLabelText(buffer, (Unit) node.slots[12]);
                            }
                        }
                    }
                }
        }
    }

    public static short getTextWidth(Unit node, Unit other) {
        Unit target = (Unit) node.slots[3];
        return (short) Board.textWidth(getText(node), target);
    }

    public static void setKey(int value, Unit node) {
        if (node.type != 190) {
            ((int[]) node.slots[0])[1] = value;
        } else {
            node.stats[0] = value;
        }
    }


// Decides whether an action applies to a unit, lays out units, resets marks and checks whether units are resolved.

    /**
     * Returns true when the action was handled for this unit, choosing by node.type, which tags
     * the unit's kind. Many kinds pass the same action on to a child unit in a fixed slot,
     * recursing until some unit handles it. Some kinds act in place, and any kind not listed
     * leaves acted false. Actions 1 to 4 are the ones most kinds act on directly, and kind 124
     * also forwards 5 and 6.
     */
    public static boolean onKeyRepeated(int action, Unit node) {
        boolean acted = false;
        switch (node.type) {
            case 0:
                acted = onKeyRepeated(action, (Unit)node.slots[7]);
                break;
            case 6:
                // The children are tried only when slot 20's stats[1] is 3. The order is slot 10
                // (only if its state is nonzero), then slot 20, then slot 11, and the first one
                // that handles the action stops the rest.
                if (((Unit)node.slots[20]).stats[1] == 3) {
                    acted = (((Unit)node.slots[10]).state != 0) && onKeyRepeated(action, (Unit)node.slots[10]);
                    if (!acted) {
                        acted = onKeyRepeated(action, (Unit)node.slots[20]);
                    }
                    if (!acted) {
                        acted = onKeyRepeated(action, (Unit)node.slots[11]);
                    }
                }
                // The hotkey check is the fallback whether or not the child search ran, so a kind
                // 6 unit can still act when slot 20's stats[1] is not 3.
                if (!acted) {
                    acted = BoardLayout.switchTab(action, node);
                }
                break;
            case 17:
                acted = onKeyRepeated(action, (Unit)node.slots[20]);
                break;
            case 27:
            case 86:
            case 145:
            case 168:
                // These kinds have no children to forward to, so only the hotkey check decides.
                acted = BoardLayout.switchTab(action, node);
                break;
            case 30:
                acted = onKeyRepeated(action, (Unit)node.slots[6]);
                break;
            case 35:
                // Acting in place needs three things: slot 14 is not fixed, slot 10's state is
                // zero, and Board.checkFlag accepts slot 14.
                if (!(BoardLayout.isEditing((Unit)node.slots[14]) || (((Unit)node.slots[10]).state != 0) || !Board.isFlagged((Unit)node.slots[14]))) {
                    acted = true;
                    // Actions 1 to 4 map to moveRegion arguments 0 to 3. For example, action 3
                    // calls moveRegion(2) on slot 14. Any other action resets acted so the child
                    // fallbacks below still run.
                    switch (action) {
                        case 1:
                            CodeRewriter.moveRegion(0, (Unit)node.slots[14]);
                            break;
                        case 2:
                            CodeRewriter.moveRegion(1, (Unit)node.slots[14]);
                            break;
                        case 3:
                            CodeRewriter.moveRegion(2, (Unit)node.slots[14]);
                            break;
                        case 4:
                            CodeRewriter.moveRegion(3, (Unit)node.slots[14]);
                            break;
                        default:
                            acted = false;
                    }
                }
                // If acting in place did not happen, slot 10 is tried first and then slot 14.
                if (!acted) {
                    acted = onKeyRepeated(action, (Unit)node.slots[10]);
                }
                if (!acted) {
                    acted = onKeyRepeated(action, (Unit)node.slots[14]);
                }
                // rebuildText follows a success from either the in-place switch or a child, but
                // it runs before the hotkey fallback, so a hotkey match never triggers it.
                if (acted) {
                    rebuildText(node);
                }
                if (!acted) {
                    acted = BoardLayout.switchTab(action, node);
                }
                break;
            case 39:
                // This kind acts only while slot 0's state is zero. Each of actions 1 to 4 runs on
                // slot 6 and then resolves the target, and any other action returns false.
                if (((Unit)node.slots[0]).state == 0) {
                    switch (action) {
                        case 1:
                            CodeRewriter.moveRegion(0, (Unit)node.slots[6]);
                            Board.showTakeLabels(node);
                            acted = true;
                            break;
                        case 2:
                            CodeRewriter.moveRegion(1, (Unit)node.slots[6]);
                            Board.showTakeLabels(node);
                            acted = true;
                            break;
                        case 3:
                            CodeRewriter.moveRegion(2, (Unit)node.slots[6]);
                            Board.showTakeLabels(node);
                            acted = true;
                            break;
                        case 4:
                            CodeRewriter.moveRegion(3, (Unit)node.slots[6]);
                            Board.showTakeLabels(node);
                            acted = true;
                            break;
                        default:
                            acted = false;
                    }
                }
                break;
            // Only actions 1 and 2 count here, and only while Board.isActive(node). Otherwise the
            // result stays false.
            case 51:
                switch (action) {
                    case 1:
                    case 2:
                        if (Board.isActive(node)) {
                            // Action 2 steps forward and action 1 steps backward.
                            boolean forward = action == 2;
                            // Step the order through 0..2 in the chosen direction
                            if (!forward && node.stats[0] == 0 || countEmptySlots(node) == 2) {
                                node.stats[0] = 0;
                            } else if (forward && node.stats[0] == 2 || countEmptySlots(node) == 2) {
                                node.stats[0] = 2;
                            } else {
                                int direction = forward ? 1 : -1;
                                // With exactly one zero slot, a forward step from 1 keeps the
                                // value at 1.
                                if (forward && countEmptySlots(node) == 1 && node.stats[0] == 1) {
                                    node.stats[0] = 1;
                                } else {
                                    // A backward step never reaches here from 0 because the first
                                    // branch catches it, so the sum is never negative. For
                                    // example, from 1 backward gives (1 - 1) % 3 = 0, and from 1
                                    // forward with no zero slots gives 2.
                                    node.stats[0] = (node.stats[0] + direction) % 3;
                                }
                            }
                            // The selection refresh runs after every accepted step, even when the
                            // value did not change.
                            CodeRewriter.refreshSelection(node);
                            acted = true;
                        }
                        break;
                    default:
                        acted = false;
                }
                break;
            case 81:
            case 201:
                // The target is the Unit at index stats[2] of the array in slot 16. It is acted on
                // only when the node is fixed and CodeRewriter.isEmpty accepts that entry.
                if (BoardLayout.isEditing(node) && CodeRewriter.isEmpty(((Unit[])node.slots[16])[node.stats[2]])) {
                    switch (action) {
                        case 1:
                            // Actions 1 and 2 advance that entry's selection backward or forward.
                            // Actions 3 and 4 call updateLayout with direction 1 or 2. Every
                            // accepted action then updates slot stats[2] of the node.
                            BoardLayout.advanceSelection(false, ((Unit[])node.slots[16])[node.stats[2]]);
                            BoardLayout.refreshSlots(node.stats[2], node);
                            acted = true;
                            break;
                        case 2:
                            BoardLayout.advanceSelection(true, ((Unit[])node.slots[16])[node.stats[2]]);
                            BoardLayout.refreshSlots(node.stats[2], node);
                            acted = true;
                            break;
                        case 3:
                            updateLayout(1, ((Unit[])node.slots[16])[node.stats[2]]);
                            BoardLayout.refreshSlots(node.stats[2], node);
                            acted = true;
                            break;
                        case 4:
                            updateLayout(2, ((Unit[])node.slots[16])[node.stats[2]]);
                            BoardLayout.refreshSlots(node.stats[2], node);
                            acted = true;
                            break;
                        default:
                            acted = false;
                    }
                }
                break;
            case 124:
                // While state is nonzero this kind returns at once. Actions 1, 2, 5 and 6 report
                // whatever CodeRewriter.deliverEvent returns, and every other action reports true
                // without doing anything. With state zero it falls through and returns false.
                if (node.state != 0) {
                    if (action == 1 || action == 2 || action == 5 || action == 6) {
                        return CodeRewriter.deliverEvent((Unit)node.slots[2], -119, action, (Unit)node.slots[6]);
                    }
                    return true;
                }
                break;
            case 130:
                // Kinds 130 and 131 forward only to slot 10, and only when that unit's state is
                // nonzero. There is no hotkey fallback for them.
                acted = ((Unit)node.slots[10]).state != 0 && onKeyRepeated(action, (Unit)node.slots[10]);
                break;
            case 131:
                acted = ((Unit)node.slots[10]).state != 0 && onKeyRepeated(action, (Unit)node.slots[10]);
                break;
            case 193:
                // This works like kind 35 but acts on slot 16, and it has no rebuildText
                // afterwards.
                if (!(BoardLayout.isEditing((Unit)node.slots[16]) || ((Unit)node.slots[10]).state != 0 || !Board.isFlagged((Unit)node.slots[16]))) {
                    acted = true;
                    switch (action) {
                        case 1:
                            CodeRewriter.moveRegion(0, (Unit)node.slots[16]);
                            break;
                        case 2:
                            CodeRewriter.moveRegion(1, (Unit)node.slots[16]);
                            break;
                        case 3:
                            CodeRewriter.moveRegion(2, (Unit)node.slots[16]);
                            break;
                        case 4:
                            CodeRewriter.moveRegion(3, (Unit)node.slots[16]);
                            break;
                        default:
                            acted = false;
                    }
                }
                // The slot 16 fallback is tried only when stats[5] is 1 and slot 10's state is
                // zero, before the hotkey fallback.
                if (!acted && (node.stats[5] == 1) && ((Unit)node.slots[10]).state == 0) {
                    acted = onKeyRepeated(action, (Unit)node.slots[16]);
                }
                if (!acted) {
                    acted = BoardLayout.switchTab(action, node);
                }
                break;
            case 204:
                acted = onKeyRepeated(action, (Unit)node.slots[20]);
                break;
        }
        // Kinds with no case, and kinds whose conditions all failed, reach this with acted still
        // false.
        return acted;
    }

    // Follows slot 1 down to the unit of kind 79 and reads its value
    private static int getChainValue(Unit node) {
        // Each step follows slot 1. If that slot is null before a kind 79 unit is reached, the
        // cast succeeds but reading type throws NullPointerException.
        if (node.type != 79) {
            return getChainValue((Unit)node.slots[1]);
        }
        return node.stats[6];
    }

    /**
     * Slot 0 holds a flat int array with three entries per slot, and this returns the first of
     * each group. For example, slot 2 reads index 6.
     */
    public static int getSlotValue(Unit node, int slot) { return ((int[])node.slots[0])[slot * 3+ 0]; }

    /**
     * Sets stats[3] to dir and rebuilds the geometry from it. initialDirection keeps the previous
     * value so the else branch can tell whether it is leaving direction 0.
     */
    public static void updateLayout(int dir, Unit node) {
        int initialDirection = node.stats[3];
        node.stats[3] = dir;

        // Direction 0 copies the combined position, width, extent and length of slots 2 and 11
        // into flags[0..3].
        if (node.stats[3] == 0) {
            node.flags[1] = (short)(getPosition((Unit)node.slots[2]) + getPosition((Unit)node.slots[11]));
            node.flags[2] = (short)(CodeRewriter.getY((Unit)node.slots[2]) + CodeRewriter.getY((Unit)node.slots[11]));
            node.flags[3] = Board.getSpanOf((Unit)node.slots[11]);
            node.flags[0] = CodeRewriter.getHeight((Unit)node.slots[11]);

            // The unit's own limit, level, kind and index are first written to slot 8 as its
            // position and size. Only after that are they overwritten with slot 21's geometry, so
            // swapping these steps would lose the old values.
            Board.setPosition(node.limit, node.level, (Unit)node.slots[8]);
            setSize(node.kind, node.index, (Unit)node.slots[8]);
            node.limit = getPosition((Unit)node.slots[21]);
            node.level = (short)(CodeRewriter.getY((Unit)node.slots[21]) + 1);
            node.kind = Board.getSpanOf((Unit)node.slots[21]);
            // Width is increased by one and length reduced by one relative to slot 21.
            node.index = (short)(CodeRewriter.getHeight((Unit)node.slots[21]) - 1);

            // For example, with slot 2 extent 100 and slot 14 extent 30, flags[4] = (50 - 30) / 2
            // + 20 = 30. flags[5] takes (3 * 100) / 2 = 150 less slot 15's extent, halves it and
            // subtracts 20, so with extent 40 it is 55 - 20 = 35.
            node.flags[4] = (short)(((Board.getSpanOf((Unit)node.slots[2])) / 2 - Board.getSpanOf((Unit)node.slots[14])) / 2 + 20);
            node.flags[5] = (short)((3 * (Board.getSpanOf((Unit)node.slots[2])) / 2 - Board.getSpanOf((Unit)node.slots[15])) / 2 - 20);
            CodeRewriter.placeSides(node);
        } else {
            // For any nonzero direction, slot 21 is moved under slot 2's child and centred
            // horizontally on slot 2. It is placed one row above the bottom of slots 2 and 11
            // combined.
            BoardLayout.setParent(CodeRewriter.getParent((Unit)node.slots[2]), (Unit)node.slots[21]);
            Board.setPosition((short)(getPosition((Unit)node.slots[2]) + (Board.getSpanOf((Unit)node.slots[2]) - Board.getSpanOf((Unit)node.slots[21])) / 2), (short)(CodeRewriter.getY((Unit)node.slots[2]) + CodeRewriter.getY((Unit)node.slots[11]) - 1), (Unit)node.slots[21]);
            // Entries for slots 6 and 7 are written from stats[0] and stats[2]. A label is set
            // only when that value is 0, and the 1/0 argument depends on whether the direction is
            // 1.
            selectEntry(node.stats[0], false, (Unit)node.slots[6]);
            if (node.stats[0] == 0) {
                Board.setItemLabel((Unit)node.slots[6], node.stats[0], true, node.stats[3] == 1 ? 1 : 0, node);
            }
            selectEntry(node.stats[2], false, (Unit)node.slots[7]);
            if (node.stats[2] == 0) {
                Board.setItemLabel((Unit)node.slots[7], node.stats[2], false, node.stats[3] == 1 ? 0 : 1, node);
            }
            // This block runs only on a change away from direction 0. It restores slot 8 and swaps
            // in the geometry that the direction 0 branch stored, so the two branches mirror each
            // other.
            if (initialDirection == 0) {
                Board.setPosition((short)(getPosition((Unit)node.slots[2]) + getPosition((Unit)node.slots[11])), (short)(CodeRewriter.getY((Unit)node.slots[2]) + CodeRewriter.getY((Unit)node.slots[11])), (Unit)node.slots[8]);
                setSize(Board.getSpanOf((Unit)node.slots[11]), CodeRewriter.getHeight((Unit)node.slots[11]), (Unit)node.slots[8]);
                node.limit = getPosition((Unit)node.slots[8]);
                node.level = CodeRewriter.getY((Unit)node.slots[8]);
                node.kind = Board.getSpanOf((Unit)node.slots[8]);
                node.index = CodeRewriter.getHeight((Unit)node.slots[8]);
                node.flags[1] = getPosition((Unit)node.slots[21]);
                node.flags[2] = (short)(CodeRewriter.getY((Unit)node.slots[21]) + 1);
                node.flags[3] = Board.getSpanOf((Unit)node.slots[21]);
                node.flags[0] = (short)(CodeRewriter.getHeight((Unit)node.slots[21]) - 1);
                // For example, with slot 2 extent 100, slot 21 extent 40 and slot 14 extent 30,
                // flags[4] = (100 - 20 - 30) / 2 = 25. flags[5] adds the 20 instead, so with slot
                // 15 extent 40 it is (100 + 20 - 40) / 2 = 40.
                node.flags[4] = (short)((Board.getSpanOf((Unit)node.slots[2]) - Board.getSpanOf((Unit)node.slots[21]) / 2 - Board.getSpanOf((Unit)node.slots[14])) / 2);
                node.flags[5] = (short)((Board.getSpanOf((Unit)node.slots[2]) + Board.getSpanOf((Unit)node.slots[21]) / 2 - Board.getSpanOf((Unit)node.slots[15])) / 2);

                CodeRewriter.placeSides(node);
            }
        }
        // placeBelow runs for slots 15 and 14 only when CodeRewriter.isEmpty accepts the node.
        // Invalidation always follows, whatever the direction.
        if (CodeRewriter.isEmpty(node)) {
            placeBelow(2, (Unit)node.slots[15], node);
            placeBelow(1, (Unit)node.slots[14], node);
        }
        Board.invalidate(node);
    }

    /**
     * Here row is an index into the int[][] in slot 5 of board. The row must have
     * at least 12 entries, or the loop throws ArrayIndexOutOfBoundsException.
     */
    public static void resetMarks(int row, Unit board) {
        for (int i = 0; i < 12; i++) {
            // Only entries equal to 100 change, to 1. Every other value is left as it is.
            if (((int[][])board.slots[5])[row][i] == 100) {
                ((int[][])board.slots[5])[row][i] = 1;
            }
        }
    }

    /**
     * Picks the container child of slot 2 from CodeRewriter.branchIndex(value), then its child 6 as
     * the leaf. It retexts the leaf, resizes the node and container to fit, and stacks the
     * container's children 0 to 5 around the new height.
     */
    public static void rebuildLayout(int value, Block text, Unit node) {
        Unit container = BoardLayout.nthChild(CodeRewriter.branchIndex(value), (Unit)node.slots[2]);
        Unit leaf = BoardLayout.nthChild(6, container);
        // The leaf's index among its siblings and its parent are saved before detaching, so it can
        // be put back in the same place afterwards.
        int leafIndex = Board.indexOfChild(leaf);
        Unit parent = CodeRewriter.getParent(leaf);
        // The leaf is detached while its text changes and is re-parented at the end of the method.
        BoardLayout.setParent(null, leaf);
        Board.setText(new Block(text), leaf);
        short oldHeight = BoardLayout.makePair(Board.getSpanOf(container), CodeRewriter.getHeight(container))[1];
        // For example, if getLineHeight returns 5 for the leaf, textHeight is 2 * 5 + 2 = 12.
        int textHeight = 2 * (CodeRewriter.getLineHeight(leaf)) + 1 + 1;
        CodeRewriter.adjustHeight(textHeight, oldHeight, node);
        setSize(BoardLayout.makePair(Board.getSpanOf(container), CodeRewriter.getHeight(container))[0], (short)textHeight, container);
        Unit sibling1 = BoardLayout.nthChild(1, (Unit)node.slots[2]);
        Board.setPosition(BoardLayout.makePair(getPosition(container), CodeRewriter.getY(container))[0], (short)(BoardLayout.makePair(getPosition(sibling1), CodeRewriter.getY(sibling1))[1]
                    + BoardLayout.makePair(Board.getSpanOf(sibling1), CodeRewriter.getHeight(sibling1))[1]), container);
        Unit child0 = BoardLayout.nthChild(0, container);
        Unit child1 = BoardLayout.nthChild(1, container);
        Unit child2 = BoardLayout.nthChild(2, container);
        Unit child3 = BoardLayout.nthChild(3, container);
        Unit child4 = BoardLayout.nthChild(4, container);
        Unit child5 = BoardLayout.nthChild(5, container);

        // Child 2 gets whatever of textHeight is left after the second components of children 0
        // and 4. Child 3 is sized the same way from children 1 and 5.
        setSize(BoardLayout.makePair(Board.getSpanOf(child2), CodeRewriter.getHeight(child2))[0], (short)(textHeight - (BoardLayout.makePair(Board.getSpanOf(child0), CodeRewriter.getHeight(child0))[1]
                    + BoardLayout.makePair(Board.getSpanOf(child4), CodeRewriter.getHeight(child4))[1])), child2);
        Board.setPosition(BoardLayout.makePair(getPosition(child2), CodeRewriter.getY(child2))[0], BoardLayout.makePair(Board.getSpanOf(child0), CodeRewriter.getHeight(child0))[1], child2);
        setSize(BoardLayout.makePair(Board.getSpanOf(child3), CodeRewriter.getHeight(child3))[0], (short)(textHeight - (BoardLayout.makePair(Board.getSpanOf(child1), CodeRewriter.getHeight(child1))[1]
                    + BoardLayout.makePair(Board.getSpanOf(child5), CodeRewriter.getHeight(child5))[1])), child3);
        Board.setPosition(BoardLayout.makePair(Board.getSpanOf(child2), CodeRewriter.getHeight(child2))[0], BoardLayout.makePair(Board.getSpanOf(child1), CodeRewriter.getHeight(child1))[1], child3);
        // Children 4 and 5 are placed below children 0 plus 2 and 1 plus 3 respectively. This uses
        // the sizes just set, so those setSize calls must come first.
        Board.setPosition(BoardLayout.makePair(getPosition(child4), CodeRewriter.getY(child4))[0], (short)(BoardLayout.makePair(Board.getSpanOf(child0), CodeRewriter.getHeight(child0))[1]
                    + BoardLayout.makePair(Board.getSpanOf(child2), CodeRewriter.getHeight(child2))[1]), child4);
        Board.setPosition(BoardLayout.makePair(getPosition(child5), CodeRewriter.getY(child5))[0], (short)(BoardLayout.makePair(Board.getSpanOf(child1), CodeRewriter.getHeight(child1))[1]
                    + BoardLayout.makePair(Board.getSpanOf(child3), CodeRewriter.getHeight(child3))[1]), child5);

        BoardLayout.setParent(parent, leaf);

        // The relink is skipped when the leaf had no index (-1) or was already last in the chain
        // after re-parenting.
        if ((leafIndex != -1) && leafIndex != (CodeRewriter.countChain(parent) - 1)) {
            CodeRewriter.moveBefore(leaf, BoardLayout.nthChild(leafIndex, parent), parent);
        }

        // Centres the leaf vertically. For example, textHeight 12 and a leaf second component of 4
        // give (12 - 4) / 2 = 4.
        Board.setPosition(BoardLayout.makePair(getPosition(leaf), CodeRewriter.getY(leaf))[0], (short)((textHeight - BoardLayout.makePair(Board.getSpanOf(leaf), CodeRewriter.getHeight(leaf))[1]) / 2), leaf);
    }

    /**
     * Returns whether a unit and the child units its kind depends on are all resolved, recursing
     * by node.type. The && chains stop at the first false.
     */
    public static boolean isResolved(Unit node) {
        switch (node.type) {
            case 6:
                return CodeRewriter.isReady(node) && isResolved((Unit)node.slots[14])
                        && isResolved((Unit)node.slots[15])
                        && isResolved((Unit)node.slots[19])
                        && isResolved((Unit)node.slots[16])
                        && isResolved((Unit)node.slots[17])
                        && isResolved((Unit)node.slots[18]);

            case 14:
                // Only the low byte of state is compared, so a state of 262 also counts as 6.
                return (byte) node.state == 6;

            case 17:
                return isResolved((Unit)node.slots[20])
                        && (((Unit)node.slots[5] != null) && isResolved((Unit)node.slots[5]));

            case 27:
            case 86:
            case 145:
                return CodeRewriter.isReady(node);

            case 33:
            case 92:
                // These kinds count as resolved as soon as slot 2 holds a unit. Nothing below it
                // is checked.
                return (Unit) node.slots[2] != null;

            case 35:
                return isResolved((Unit)node.slots[14]) && CodeRewriter.isReady(node);

            case 47:
            case 51:
            case 76:
            case 109:
            case 114:
            case 142:
            case 147:
            case 167:
            case 184:
            case 208:
                // These kinds take their result entirely from slot 1. A null slot 1 throws,
                // because there is no null check here.
                return isResolved((Unit)node.slots[1]);

            case 60:
            case 125:
                return BoardLayout.isAnchored(node);

            case 81:
            case 201:
                return BoardLayout.isAnchored(node)
                        && isResolved((Unit)node.slots[18])
                        && isResolved((Unit)node.slots[17])
                        && isResolved((Unit)node.slots[19]);

            case 102:
                return isResolved((Unit)node.slots[1])
                        && isResolved((Unit)node.slots[5])
                        && isResolved((Unit)node.slots[6]);

            case 123:
            case 153:
            case 159:
            case 162:
                // Kinds that null-check slot 5, like the default below, treat an empty slot 5 as
                // unresolved rather than throwing.
                return (((Unit)node.slots[5] != null) && isResolved((Unit)node.slots[5]));

            case 124:
                return isResolved((Unit)node.slots[1]) && isResolved((Unit)node.slots[3]);

            case 128:
                return ((Unit)node.slots[0] != null) && isResolved((Unit)node.slots[0]);

            case 130:
                return isResolved((Unit)node.slots[10])
                        && isResolved((Unit)node.slots[11])
                        && ((Unit)node.slots[5] != null && isResolved((Unit)node.slots[5]));

            case 131:
                return ((Unit)node.slots[5] != null)
                        && isResolved((Unit)node.slots[5])
                        && isResolved((Unit)node.slots[11])
                        && isResolved((Unit)node.slots[12])
                        && isResolved((Unit)node.slots[10]);

            case 135:
                return isResolved((Unit)node.slots[1])
                        && isResolved((Unit)node.slots[4])
                        && isResolved((Unit)node.slots[5]);

            case 160:
                return isResolved((Unit)node.slots[0]);

            case 168:
                boolean resolved = true;
                // The loop stops at the first unresolved entry of the six-element array in slot
                // 16.
                for (int i = 0; resolved && i < 6; i++) {
                    resolved &= isResolved(((Unit[])node.slots[16])[i]);
                }
                return resolved && CodeRewriter.isReady(node) && isResolved((Unit)node.slots[15]);

            case 176:
                // This case depends on a unit reached from the board root through slots 10, 14 and
                // 0, not only on this node's own children.
                return isResolved(((Unit)((Unit)((Unit) Board.getRoot().slots[10]).slots[14]).slots[0]))
                        && ((Unit)node.slots[5] != null)
                        && isResolved((Unit)node.slots[5]);

            case 193:
                return CodeRewriter.isReady(node) && isResolved((Unit)node.slots[14])
                        && isResolved((Unit)node.slots[15]) && isResolved((Unit)node.slots[16]);
            case 200:
                return ((Unit)node.slots[0] != null) && isResolved((Unit)node.slots[0]);
            case 204:
                return isResolved((Unit)node.slots[20]) && (((Unit)node.slots[5] != null) && isResolved((Unit)node.slots[5]));

            case 209:
                return ((Unit)node.slots[0] != null) && isResolved((Unit)node.slots[0]);
        }
        // Every kind without a case uses this default. A null slot 5 ends the recursion with
        // false.
        return ((Unit)node.slots[5] != null) && isResolved((Unit)node.slots[5]);
    }

/*
 * Routes input keys through a tree of Unit nodes and builds, wires and lays out those nodes; each
 * node's kind is its type and its links sit in the untyped slots array. onKeyPressed passes
 * a key down through child slots until some kind acts on it or turns it down. createNode turns a
 * command number into a new Unit and falls back to makeHandler. buildNode and updateChild fill or
 * replace a node's child slots, and resolveNode builds and caches a tree of blocks for an int key.
 * Several methods read shared state through Board.getRoot().slots[10] and the static fields of
 * CodeRewriter.
 */
/**
 * Holds only static methods, and each one takes the node it works on as its last argument.
 */

    /**
     * Returns whether a node of the kind in type takes the key. Container kinds pass the key to a
     * child in slot 5, 10, 11 or 20 and return its answer, so one call walks down the tree until
     * some kind accepts, acts on or turns down the key. Kinds not listed here return false.
     */
    public static boolean onKeyPressed(int key, Unit node) {
        switch(node.type) {
            case 6: {
                boolean handled = false;
                boolean active;
                // The node counts as active when the child in slot 20 has stats[1] equal to 3; the
                // children are asked only when it is active or slot 16 is terminal.
                if(((Unit)node.slots[20]).stats[1] == 3) {
                    active = true;
                } else {
                    active = false;
                }

                if(active || Board.isTerminal((Unit)node.slots[16])) {
                    // Slot 10 is asked first only when the node is active and slot 16 is not
                    // terminal; after that the search moves on to slot 20 and then slot 11, and
                    // stops at the first child that accepts.
                    if(((Unit)node.slots[10]).state != 0 && !Board.isTerminal((Unit)node.slots[16]) && onKeyPressed(key, (Unit)node.slots[10])) {
                        handled = true;
                    } else {
                        handled = false;
                    }

                    if(!handled) {
                        handled = onKeyPressed(key, (Unit)node.slots[20]);
                    }

                    if(!handled) {
                        handled = onKeyPressed(key, (Unit)node.slots[11]);
                    }
                }

                // When no child accepted, or the children were never asked, the node can still
                // accept through matchesEither; the recursive calls above may already have acted
                // on the key by this point.
                if(!handled && !CodeRewriter.matchesEither(key, node)) {
                    return false;
                }

                return true;
            }
            case 8:
                // When slot 5 has stats[0] equal to 0, keys 3 and 4 first reset the scroll
                // direction of slot 2; the key goes on to slot 5 in every case.
                if(((Unit)node.slots[5]).stats[0] == 0) {
                    switch(key) {
                        case 3:
                        case 4:
                            BoardLayout.scrollText(0, (Unit)node.slots[2]);
                            break;
                        default:
                            break;
                    }
                }

                return onKeyPressed(key, (Unit)node.slots[5]);
            case 17:
                return onKeyPressed(key, (Unit)node.slots[20]);
            case 27:
            case 35:
            case 86:
            case 145:
            case 168:
            case 193:
                // These kinds answer only through matchesEither and ask no child.
                return CodeRewriter.matchesEither(key, node);
            case 123:
            case 153:
            case 162:
                return false;
            case 124: {
                boolean handled = false;
                // Only an active node takes keys 1, 2, 5 and 6, and it hands them to
                // CodeRewriter.deliverEvent with slots 2 and 6; any other key, or an inactive node,
                // returns false.
                if(node.state != 0 && (key == 1 || key == 2 || key == 5 || key == 6)) {
                    handled = CodeRewriter.deliverEvent((Unit)node.slots[2], -121, key, (Unit)node.slots[6]);
                }

                return handled;
            }
            case 130:
            case 131:
                // Both kinds accept only through slot 10, and only when that child is active.
                return ((Unit)node.slots[10]).state != 0 && onKeyPressed(key, (Unit)node.slots[10]);
            case 141: {
                Unit owner = (Unit)node.slots[0];
                boolean full;
                // The owner in slot 0 counts as full when it has exactly two children; the
                // selection moves only when the owner is not full and its state is 0.
                if(CodeRewriter.countChildren(owner) == 2) {
                    full = true;
                } else {
                    full = false;
                }

                if(!full && owner.state == 0) {
                    switch(key) {
                        case 3:
                        case 4: {
                            Board.finalizeChain((Unit)node.slots[2]);
                            Unit list = (Unit)node.slots[2];
                            int direction;
                            // Key 4 moves the selection forward and key 3 moves it back.
                            if(key == 4) {
                                direction = 0;
                            } else {
                                direction = 1;
                            }

                            // move the selection within [0, stats[2] - 1]
                            switch(direction) {
                                // Example: with stats[2] at 5 and stats[5] at 4, key 4 raises
                                // stats[5] to 5 and the check brings it back to 4; with stats[5]
                                // at 0, key 3 gives -1, which is clamped to 0.
                                case 0:
                                    list.stats[5]++;
                                    if(list.stats[5] >= list.stats[2]) {
                                        list.stats[5] = list.stats[2] - 1;
                                    }
                                    break;
                                case 1:
                                    list.stats[5]--;
                                    if(list.stats[5] < 0) {
                                        list.stats[5] = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }

                            // Every move made here ends with rebuildText and returns true, even
                            // when clamping left the selection where it was.
                            rebuildText(node);
                            return true;
                        }
                        default:
                            break;
                    }
                }

                return false;
            }
            case 142:
                // Only a terminal node maps keys 1, 2, 3 and 4 to slots 2, 6, 8 and 4 of the first
                // child of slot 1's unit; any other key leaves slot at -1 and ends in false.
                if(Board.isTerminal(node)) {
                    int slot = -1;
                    switch(key) {
                        case 1:
                            slot = 2;
                            break;
                        case 2:
                            slot = 6;
                            break;
                        case 3:
                            slot = 8;
                            break;
                        case 4:
                            slot = 4;
                            break;
                        default:
                            break;
                    }

                    if(slot != -1) {
                        Unit target = (Unit)CodeRewriter.getEntry(slot, (Unit)((Unit)node.slots[1]).slots[0]);
                        // The key is used only when the target it looks up has flags[1] set; the
                        // answer is then whatever handleCommand returns for the target's height
                        // value, applied to slot 0.
                        if(target.flags[1] != 0) {
                            return Board.handleCommand(CodeRewriter.getCode(target), (Unit)node.slots[0]);
                        }
                    }
                }

                return false;
            case 167:
                if(node.state != 0) {
                    switch(key) {
                        case 8:
                        case 9:
                        case 10: {
                            // Keys 8, 9 and 10 pick sub-blocks 0, 1 and 2; key 9, for example,
                            // gives index 1.
                            int index = key - 8;
                            // The boolean array in slot 3 marks sub-blocks to skip; a marked index
                            // still returns true, so the key is taken without calling
                            // handleCommand.
                            if(!((boolean[])node.slots[3])[index]) {
                                Unit owner = (Unit)node.slots[0];
                                Board.handleCommand(CodeRewriter.getCode(Board.getSubBlock(index, node)), owner);
                            }

                            return true;
                        }
                        default:
                            break;
                    }
                }

                return false;
            case 204:
                return onKeyPressed(key, (Unit)node.slots[20]);
            default:
                return false;
        }
    }

    /**
     * Follows slots[1] through nodes of kind 112 and returns stats[0] of the first node of any
     * other kind; the chain must reach such a node.
     */
    public static int getSlot(Unit node) {
        if(node.type != 112) {
            return node.stats[0];
        }

        return getSlot((Unit)node.slots[1]);
    }

    public static short getCode2(Unit node) {
        if(node.type != 125) {
            return 82;
        }

        return 0;
    }

    /**
     * Maps a command number to a newly built Unit. A command with no case here, or case 4 with a
     * selection count that fits none of its branches, leaves created null, and makeHandler then
     * gets the same command and node.
     */
    public static Unit createNode(int command, Unit node) {
        Unit created = null;
        // current, and selection in case 4, come from the same root path,
        // root.slots[10].slots[14].
        Unit current = (Unit)((Unit)Board.getRoot().slots[10]).slots[14];
        switch(command) {
            case -43:
                created = new Unit(28, 2785365, -66, -60, 10, 17);
                break;
            case -32:
                created = new Unit(27, 2785365, -65, -63, 9, 17);
                break;
            case -31:
                created = new Unit(26, 2785365, 6, -60, 8, 17);
                break;
            case -30:
                created = new Unit(25, 2785365, -59, -60, 7, 17);
                break;
            case -29:
                created = new Unit(9, 2392137, 172);
                break;
            case -28:
                created = new Unit(10, 2457675, 29);
                break;
            case -27:
                created = new Unit(11, 2424906, 29);
                break;
            case -26:
                created = new Unit(17, 2621520, 59);
                break;
            case -25:
                created = new Unit(15, 2490444, 120);
                break;
            case -24:
                created = new Unit(16, 2883672, 66);
                break;
            case -23:
                created = new Unit(14, 2523213, 5, 16);
                break;
            case -22:
                created = new Unit(14, 2523213, 4, 16);
                break;
            case -21:
                created = new Unit(14, 2523213, 3, 16);
                break;
            case -20:
                created = new Unit(14, 2523213, 2, 16);
                break;
            case -19:
                created = new Unit(14, 2523213, 1, 16);
                break;
            case -18:
                created = new Unit(14, 2523213, 0, 16);
                break;
            case -17:
                created = new Unit(13, 2555982, 166);
                break;
            case -16:
                created = new Unit(12, 2588751, 28);
                break;
            case -15:
                created = new Unit(18, 2687058, 38);
                break;
            case -14:
                // Commands -14, -13, -12, 2 and 4 empty the screen stack (-47) before they build
                // anything; the other commands skip that call.
                Board.dispatchInstruction(-47, node);
                created = new Unit(20, 2752596, 44);
                break;
            case -13:
                Board.dispatchInstruction(-47, node);
                created = new Unit(6);
                break;
            case -12: {
                // Command -12 empties the stack, adds a new kind-8 unit (the main menu) to the owner
                // in slot 0 and resets current to 0, and only then builds the kind-204 unit from
                // current.slots[1], so the chooser stands over the main menu alone.
                Board.dispatchInstruction(-47, node);
                Unit owner = (Unit)node.slots[0];
                Board.appendNode(new Unit(8, 2654289, 143), owner);
                CodeRewriter.resetTo(0, current);
                created = new Unit((Unit)current.slots[1], 204);
                break;
            }
            case -11:
                // Builds the same kind-8 unit that -12 adds to the owner, but returns it instead
                // of attaching it.
                created = new Unit(8, 2654289, 143);
                break;
            case -10:
                created = new Unit(3, 2293830, 24562, 123);
                break;
            case -9:
                created = new Unit(5, 2719827, -48, 11, -49, 12, 3, 14, 36);
                break;
            case -7:
                created = new Unit(19, 2359368, 58);
                break;
            case -6:
                created = new Unit(6, 2359368, 58);
                break;
            case -4:
                created = new Unit(2, 2326599, 6000, 153);
                break;
            case 1:
                created = new Unit(176);
                break;
            case 2:
                Board.dispatchInstruction(-47, node);
                created = new Unit(193);
                break;
            case 4: {
                Board.dispatchInstruction(-47, node);
                Unit selection = (Unit)((Unit)Board.getRoot().slots[10]).slots[14];
                created = null;
                // The selection's count picks the kind: 2 gives 176, 3 gives 130, 4 gives 6 or 193
                // depending on whether root slot 13 is not ready, 5 gives 107 and 7 gives 131.
                // Counts 1 and 6 go to the sum test below, and any other count leaves null for
                // makeHandler.
                if(BoardLayout.getCount(selection) != 1 && BoardLayout.getCount(selection) != 6) {
                    if(BoardLayout.getCount(selection) == 2) {
                        created = new Unit(176);
                        break;
                    }

                    if(BoardLayout.getCount(selection) == 3) {
                        created = new Unit(130);
                        break;
                    }

                    if(BoardLayout.getCount(selection) == 4) {
                        if(Board.isGoalUnfinished((Unit)((Unit)Board.getRoot().slots[10]).slots[13])) {
                            created = new Unit(6);
                            break;
                        }

                        created = new Unit(193);
                        break;
                    }

                    if(BoardLayout.getCount(selection) == 5) {
                        created = new Unit(107);
                        break;
                    }

                    if(BoardLayout.getCount(selection) == 7) {
                        created = new Unit(131);
                    }
                    break;
                }

                // For counts 1 and 6, a sum of 0 or less over the int array at
                // selection.slots[1].slots[2] gives a kind-8 unit, and a positive sum gives a
                // kind-204 unit built from selection.slots[1].
                if(BoardLayout.sumArray((int[])((Unit)((Unit)((Unit)Board.getRoot().slots[10]).slots[14]).slots[1]).slots[2]) <= 0) {
                    created = new Unit(8, 2654289, 143);
                    break;
                }

                // The chooser stands over the main menu, as -12 puts it.
                Board.appendNode(new Unit(8, 2654289, 143), (Unit)node.slots[0]);
                created = new Unit((Unit)selection.slots[1], 204);
                break;
            }
            case 18:
                created = new Unit(35);
                break;
            case 19:
                created = new Unit(168);
                break;
            case 20:
                created = new Unit(27);
                break;
            case 22:
                // Commands 22, 23 and 24 first remove the child in slot 0, then call this method
                // again as 18, 19 and 20, which build kinds 35, 168 and 27.
                Board.popEntry((Unit)node.slots[0]);
                created = createNode(18, node);
                break;
            case 23:
                Board.popEntry((Unit)node.slots[0]);
                created = createNode(19, node);
                break;
            case 24:
                Board.popEntry((Unit)node.slots[0]);
                created = createNode(20, node);
                break;
            default:
                break;
        }

        if(created == null) {
            created = makeHandler(command, node);
        }

        return created;
    }

    /**
     * Fills target's slots from source and child. Only a kind-54 target gets the full set of
     * parts; any other kind just stores source in slot 1 and child in slot 0.
     */
    public static void buildNode(Unit source, Unit child, Unit target) {
        if(target.type != 54) {
            target.slots[1] = source;
            target.slots[0] = child;
            return;
        }

        // For kind 54 the slots mean something else: source goes to slot 10 and slots 0 to 2 hold
        // flag arrays, so code that reads a target has to check its kind first.
        target.slots[10] = source;
        // The header is built from the int array in source.slots[1], so slot 10 has to be set
        // before this line.
        Unit header = new Unit((int[])((Unit)target.slots[10]).slots[1], 75);
        target.slots[3] = header;
        boolean[] flags = new boolean[6];

        // The three flag arrays, of 6, 9 and 12 entries, all start true; slot 1 gets the 6, slot 2
        // the 9 and slot 0 the 12.
        for(int index = 0; index < 6; ++index) {
            flags[index] = true;
        }

        target.slots[1] = flags;
        boolean[] flags1 = new boolean[9];

        for(int index = 0; index < 9; ++index) {
            flags1[index] = true;
        }

        target.slots[2] = flags1;
        boolean[] flags2 = new boolean[12];

        for(int index = 0; index < 12; ++index) {
            flags2[index] = true;
        }

        target.slots[0] = flags2;
        Unit entries = new Unit(197);
        target.slots[4] = entries;
        // The entry list in slot 4 always starts with an entry for 7, then adds one entry, in
        // order, for each argument of source.slots[3] whose readArg is not 6. Arguments that read
        // 3, 6 and 5 give entries for 7, 3 and 5.
        Unit entry = new Unit(7, 88);
        ((Vector)((Unit)target.slots[4]).slots[0]).addElement(entry);
        Vector args = (Vector)((Unit)target.slots[10]).slots[3];

        for(int index = 0; index < args.size(); ++index) {
            if(CodeRewriter.readArg((Unit)args.elementAt(index)) != 6) {
                Unit argEntry = new Unit(CodeRewriter.readArg((Unit)args.elementAt(index)), 88);
                ((Vector)((Unit)target.slots[4]).slots[0]).addElement(argEntry);
            }
        }

        Unit footer = new Unit(224);
        target.slots[5] = footer;
        Unit container = new Unit(101);
        target.slots[9] = container;
        // The container in slot 9 takes the header at position 2, the footer at 0 and the child at
        // 1; when child is null, position 1 is filled from root.slots[10].slots[17].slots[0]
        // instead.
        Board.setChildAt(2, (Unit)target.slots[3], (Unit)target.slots[9]);
        Board.setChildAt(0, (Unit)target.slots[5], (Unit)target.slots[9]);
        target.slots[11] = child;
        if((Unit)target.slots[11] != null) {
            Board.setChildAt(1, (Unit)target.slots[11], (Unit)target.slots[9]);
        } else {
            Unit parent = (Unit)target.slots[9];
            Board.setChildAt(1, (Unit)((Unit)((Unit)Board.getRoot().slots[10]).slots[17]).slots[0], parent);
        }

        // Slot 7 lists the two top parts in order, the container at index 0 and the menu at index
        // 1, so the menu has to be in slot 6 before it is copied in.
        target.slots[7] = new Unit[2];

        for(int index = 0; index < ((Unit[])target.slots[7]).length; ++index) {
            ((Unit[])target.slots[7])[index] = null;
        }

        ((Unit[])target.slots[7])[0] = (Unit)target.slots[9];
        Unit menu = new Unit(187);
        target.slots[6] = menu;
        ((Unit[])target.slots[7])[1] = (Unit)target.slots[6];
        Unit status = new Unit(206);
        target.slots[8] = status;
        // A newly built kind-54 node starts with state, index and target all at -1.
        target.state = -1;
        target.index = -1;
        target.target = -1;
    }

    /**
     * Follows slots[1] until it reaches a node of kind 79 and returns that node's stats[4]; the
     * chain must reach such a node.
     */
    public static int getDepth(Unit node) {
        if(node.type != 79) {
            return getDepth((Unit)node.slots[1]);
        }

        return node.stats[4];
    }

    /**
     * Finds the kind-33 node by following slots[6], then places the four panels in slots[5] and
     * their shadows in slots[4] around the rectangle at x, y of size width by height. Layout
     * happens only when target and state are both non-zero; otherwise the panels are switched off
     * and the shadows left as they are. A null panel array does nothing.
     */
    public static void layoutNode(short x, short y, short width, short height, Unit node) {
        if(node.type != 33) {
            layoutNode(x, y, width, height, (Unit)node.slots[6]);
            return;
        }

        if((Unit[])node.slots[5] != null) {
            if(node.target != 0 && node.state != 0) {
                // top panel
                CodeRewriter.setStateFlag(true, ((Unit[])node.slots[5])[0]);
                Board.setPosition((short)0, (short)0, ((Unit[])node.slots[5])[0]);
                Unit topPanel = ((Unit[])node.slots[5])[0];
                // The top panel sits at the origin, spans the full extent of slot 2 and takes y as
                // its height, so it covers everything above the rectangle.
                setSize(Board.getSpanOf((Unit)node.slots[2]), y, topPanel);
                Unit topShadow = ((Unit[])node.slots[4])[0];
                setSize(Board.getSpanOf((Unit)node.slots[2]), y, topShadow);
                // left panel
                CodeRewriter.setStateFlag(true, ((Unit[])node.slots[5])[1]);
                Board.setPosition((short)0, y, ((Unit[])node.slots[5])[1]);
                setSize(x, height, ((Unit[])node.slots[5])[1]);
                // Shadows shift by the parity of the edge they follow. For an odd y, -(y % 2) is
                // -1, so the left shadow starts one unit higher and its height grows to height +
                // 1; for an even y the offset is 0.
                short leftOffset = (short)(-(y % 2));
                Board.setPosition((short)0, leftOffset, ((Unit[])node.slots[4])[1]);
                setSize(x, (short)(height - leftOffset), ((Unit[])node.slots[4])[1]);
                // bottom panel
                CodeRewriter.setStateFlag(true, ((Unit[])node.slots[5])[2]);
                Board.setPosition((short)0, (short)(y + height), ((Unit[])node.slots[5])[2]);
                Unit bottomPanel = ((Unit[])node.slots[5])[2];
                // The bottom panel starts at y + height and fills the rest of slot 2's length;
                // with a length of 100, y of 20 and height of 50 it is 30 tall.
                setSize(Board.getSpanOf((Unit)node.slots[2]), (short)(CodeRewriter.getHeight((Unit)node.slots[2]) - y - height), bottomPanel);
                short bottomOffset = (short)(-((y + height) % 2));
                Board.setPosition((short)0, bottomOffset, ((Unit[])node.slots[4])[2]);
                Unit bottomShadow = ((Unit[])node.slots[4])[2];
                setSize(Board.getSpanOf((Unit)node.slots[2]), (short)(CodeRewriter.getHeight((Unit)node.slots[2]) - y - height - bottomOffset), bottomShadow);
                // right panel
                CodeRewriter.setStateFlag(true, ((Unit[])node.slots[5])[3]);
                Board.setPosition((short)(x + width), y, ((Unit[])node.slots[5])[3]);
                Unit rightPanel = ((Unit[])node.slots[5])[3];
                // The right panel starts at x + width and fills the rest of the extent; with an
                // extent of 120, x of 10 and width of 80 it is 30 wide.
                setSize((short)(Board.getSpanOf((Unit)node.slots[2]) - x - width), height, rightPanel);
                // The right shadow takes two parity offsets, one from x + width across and one
                // from y down, and grows its size by each.
                short rightOffsetX = (short)(-((x + width) % 2));
                short rightOffsetY = (short)(-(y % 2));
                Board.setPosition(rightOffsetX, rightOffsetY, ((Unit[])node.slots[4])[3]);
                Unit rightShadow = ((Unit[])node.slots[4])[3];
                setSize((short)(Board.getSpanOf((Unit)node.slots[2]) - x - width - rightOffsetX), (short)(height - rightOffsetY), rightShadow);
                return;
            }

            for(int index = 0; index < 4; ++index) {
                CodeRewriter.setStateFlag(false, ((Unit[])node.slots[5])[index]);
            }
        }
    }

    /**
     * Builds a Block from the matrix looked up for the depth of node.slots[1]'s chain, then adds
     * two search results to it through fillSideValues.
     */
    public static Block createBlock(Unit node) {
        Block block = new Block(CodeRewriter.toBlockData(CodeRewriter.rowText(getDepth((Unit)node.slots[1]), node)));
        return fillSideValues(block, node);
    }

    /**
     * Returns the holder for key in context and builds its block tree on first use. The block's
     * children come from Board.fillChildKeys and are resolved the same way, with the same code and
     * context. An entry that findEntry reports as resolved is reused rather than rebuilt.
     */
    public static Unit resolveNode(int key, short code, int depth, Unit context) {
        // fillChildKeys writes the child keys into this array and returns how many it wrote, so a key
        // can have at most 15 children.
        int[] children = new int[15];
        int childCount = Board.fillChildKeys(key, children, code, context);
        Unit entry = BoardLayout.findEntry(key, context);
        Unit result = entry;
        boolean cached;
        if(entry != null && CodeGen.isResolved(entry)) {
            cached = true;
        } else {
            cached = false;
        }

        Unit block;
        if(!cached) {
            Unit owner = (Unit)context.slots[0];
            // The new block's target is a height value taken from the key, plus, only for keys
            // with the sign bit set, the position of code in root.slots[10].slots[10].
            int base = Board.extractBits(key, 1073709056, 15);
            int offset = 0;
            if((key & Integer.MIN_VALUE) != 0) {
                offset = BoardLayout.indexOf(code, (Unit)((Unit)Board.getRoot().slots[10]).slots[10]);
            }

            Unit created = new Unit(14);
            created.slots[0] = owner;
            created.target = (short)(base + offset);
            block = created;
            created.stats[5] = childCount;
            created.slots[2] = new Unit[created.stats[5]];
        } else {
            block = (Unit)entry.slots[0];
        }

        int activeChildren = 0;

        for(int index = 0; index < childCount; ++index) {
            // Each child's result holds its block in slot 0, and a new block copies that into its
            // child array; a reused block keeps its own array, but its active children are still
            // counted.
            Unit child = resolveNode(children[index], code, depth, context);
            if(!cached) {
                ((Unit[])block.slots[2])[index] = (Unit)child.slots[0];
            }

            if(child.state != 0) {
                ++activeChildren;
            }
        }

        // Only a block that is neither resolved nor of an active type is scheduled, and both
        // branches below set its state to 1 first.
        if(!isResolved(block) && !Board.isActiveType(block)) {
            boolean deferred;
            if(context.state == 0) {
                deferred = true;
            } else {
                deferred = false;
            }

            // When CodeRewriter.lowMemory is set, a garbage collection is requested before the block
            // is queued or moved on.
            if(CodeRewriter.lowMemory) {
                Runtime.getRuntime().gc();
            }

            // an inactive context queues the block, an active one advances it at once
            if(deferred) {
                Vector queue = (Vector)CodeRewriter.appContext.slots[7];
                block.state = 1;
                queue.addElement(block);
            } else {
                block.state = 1;
                advanceState(block);
            }
        }

        if(!cached) {
            // The holder's place in context.slots[1] is another height value from the key; an
            // empty place gets a new kind-209 holder, and a holder already there is overwritten.
            int slot = Board.extractBits(key, 32767, 0);
            Unit holder = ((Unit[])context.slots[1])[slot];
            if(holder == null) {
                holder = new Unit(209);
                ((Unit[])context.slots[1])[slot] = holder;
            }

            holder.slots[0] = block;
            holder.stats[0] = key;
            setCode(code, holder);
            if((key & Integer.MIN_VALUE) != 0) {
                holder.state = 1;
            }

            result = holder;
        }

        // Every call adds one to stats[1]. For a reused entry that is the entry itself, since
        // result stays entry, and any active child marks it active.
        ++result.stats[1];
        if(activeChildren > 0) {
            result.state = 1;
        }

        return result;
    }

    public static Block fillSideValues(Block block, Unit context) {
        Block first = new Block(CodeGen.loadText((short)182));
        Block second = new Block(CodeGen.loadText((short)183));
        CodeRewriter.replaceWithValue(block, first, 0, context);
        CodeRewriter.replaceWithValue(block, second, 1, context);
        return block;
    }

    /**
     * Replaces the child in slot 20 with one built for mode, from a set of the node's slots 10 to
     * 19 chosen by mode and a trailing number. Modes other than 1, 2, 4, 5, 9, 10 and 11 leave
     * slot 20 null.
     */
    public static void updateChild(int mode, Unit node) {
        boolean wasEmpty;
        // Whether slot 20 held a child is noted before it is cleared, because updateOpcode below
        // runs only when a child was replaced.
        if((Unit)node.slots[20] == null) {
            wasEmpty = true;
        } else {
            wasEmpty = false;
        }

        if((Unit)node.slots[20] != null) {
            // The old child is released and slot 20 cleared before the new one is built, so no
            // mode gets the old child.
            CodeRewriter.release((Unit)node.slots[20]);
            node.slots[20] = null;
        }

        switch(mode) {
            case 1:
                node.slots[20] = new Unit(node, (Unit)node.slots[10], (Unit)node.slots[18], (Unit)node.slots[12], (Unit)node.slots[19], (Unit)node.slots[16], (Unit)node.slots[11], (Unit)node.slots[15], 0);
                break;
            case 2:
                node.slots[20] = new Unit(node, (Unit)node.slots[10], (Unit)node.slots[18], (Unit)node.slots[12], (Unit)node.slots[19], (Unit)node.slots[11], (Unit)node.slots[15], 30);
                break;
            case 4:
                node.slots[20] = new Unit(node, (Unit)node.slots[10], (Unit)node.slots[18], (Unit)node.slots[12], (Unit)node.slots[15], (Unit)node.slots[14], (Unit)node.slots[11], (Unit)node.slots[16], 8);
                break;
            case 5:
                node.slots[20] = new Unit(node, (Unit)node.slots[10], (Unit)node.slots[18], (Unit)node.slots[12], (Unit)node.slots[11], 174);
                break;
            case 9:
                node.slots[20] = new Unit(node, (Unit)node.slots[10], (Unit)node.slots[18], (Unit)node.slots[12], (Unit)node.slots[11], 141);
                break;
            case 10:
                node.slots[20] = new Unit(node, (Unit)node.slots[10], (Unit)node.slots[18], (Unit)node.slots[12], (Unit)node.slots[11], 205);
                break;
            case 11:
                node.slots[20] = new Unit(node, (Unit)node.slots[10], (Unit)node.slots[18], (Unit)node.slots[12], (Unit)node.slots[17], (Unit)node.slots[15], (Unit)node.slots[11], 39);
                break;
            default:
                break;
        }

        // refresh and resetSoftKeys run for every mode, including a mode that left slot 20 null.
        Board.refresh((Unit)node.slots[20]);
        CodeRewriter.resetSoftKeys(node);
        if(!wasEmpty) {
            updateOpcode((Unit)node.slots[20]);
        }
    }

/*
 * Maps nodes to text blocks by type code, draws text runs glyph by glyph with optional pair
 * spacing and decoration rectangles, and picks queued moves from a node's type and the root's
 * current target. State is shared through the root unit's slots[10] sub-units (slots[11],
 * slots[12], slots[13]) and through CodeRewriter's buffer, low-memory flag and MIDlet. emitCase
 * does its case-specific text and tail work first and always ends by calling updateSoftKeys, so a
 * move is queued even when no case matches. advanceState is a resumable loader: it reads header
 * integers and objects in a fixed order and records progress in owner.state and owner.stats.
 */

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
    public static void drawGlyphs(Unit context, Block block, short baseX, short baseY, short width, int start, int steps, Unit styleUnit) {
        if ((Unit) styleUnit.slots[1] != null) {
            Unit tile = (Unit) styleUnit.slots[1];
            // The height argument is byte 1 of the glyph set header minus BoardLayout.getByteAt2
            // of the same set. For example, 12 and 3 give 9.
            Board.setRect(baseX, baseY, width, (short) (((byte[]) ((Unit) styleUnit.slots[4]).slots[0])[1] - BoardLayout.getByteAt2((Unit) styleUnit.slots[4])), tile);
            BoardLayout.paint(context, (Unit) styleUnit.slots[1]);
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
                boolean isLast = remaining == 1;
                short current = BoardLayout.normalizeChar(raw, isLast, glyphSet);
                // current always holds the normalized code just before pos, and it has not been
                // drawn yet. With 3 codes, the first pass draws code 0 and reads code 1, the
                // second draws code 1 and reads code 2 with the flag true, and the tail after the
                // loop draws code 2.
                while (remaining > 1) {
                    short prev = current;
                    idx = pos++;
                    raw = block.elements[idx];
                    isLast = remaining == 2;
                    short next = BoardLayout.normalizeChar(raw, isLast, glyphSet);
                    current = next;
                    // A zero normalized code, or 65535 from findIndexByCode, draws nothing and
                    // applies no spacing, but it still uses up one step.
                    if (prev != 0) {
                        int glyphIdx = BoardLayout.findIndexByCode(prev, glyphSet);
                        if (glyphIdx != 65535) {
                            // drawGlyph returns the advanced cursor. first is cleared after the
                            // first glyph actually drawn, so only that glyph gets true.
                            cursor = CodeRewriter.drawGlyph(renderer, context, glyphIdx, cursor, baseY, first, glyphSet);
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
                        CodeRewriter.drawGlyph(renderer, context, glyphIdx, cursor, baseY, first, glyphSet);
                    }
                }
            } else {
                // Each pass normalizes and draws one code, counting remaining down to zero, with
                // no pair spacing applied.
                do {
                    int idx = pos++;
                    short raw = block.elements[idx];
                    boolean isLast = remaining == 1;
                    short current = BoardLayout.normalizeChar(raw, isLast, glyphSet);
                    if (current != 0) {
                        int glyphIdx = BoardLayout.findIndexByCode(current, glyphSet);
                        if (glyphIdx != 65535) {
                            cursor = CodeRewriter.drawGlyph(renderer, context, glyphIdx, cursor, baseY, first, glyphSet);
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
            Board.setRect(baseX, (short) (baseY + (byte) styleUnit.index), width, (byte) styleUnit.limit, (Unit) styleUnit.slots[3]);
            BoardLayout.paint(context, (Unit) styleUnit.slots[3]);
        }
        if ((Unit) styleUnit.slots[2] != null) {
            Board.setRect(baseX, (short) (baseY + (byte) styleUnit.state), width, (byte) styleUnit.target, (Unit) styleUnit.slots[2]);
            BoardLayout.paint(context, (Unit) styleUnit.slots[2]);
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
     * Dispatches on node.type. Most branches turn a sub-index into an entry id for
     * BoardLayout.loadEntry, and an unknown sub-index passes -1. Types 54 and 101 recurse into a
     * child node instead.
     */
    public static Block getInstructionText(Unit node) {
        switch (node.type) {
            case 54:
                return getInstructionText((Unit) node.slots[9]);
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
                return CodeGen.loadText(code);
            }
            case 101:
                // The chosen child's position from findFirstActive is written back into stats[0]
                // before it is used as the index.
                node.stats[0] = Board.findFirstActive(node);
                return getInstructionText(((Unit[]) node.slots[0])[node.stats[0]]);
            case 75: {
                int code;
                if (node.stats[0] == 0) {
                    code = 44;
                } else {
                    code = 45;
                }
                return CodeGen.loadText(code);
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
                return CodeGen.loadText(code);
            }
            case 224: {
                // Joins the queued children's code with newlines, then puts the children back.
                Unit temp = new Unit(3, 189);
                Block line = new Block(CodeRewriter.encodeString("\n"));
                Block assembled = new Block(CodeRewriter.encodeString(""));
                // Drains the queue in slots[0] until its count stats[0] reaches zero. Each child
                // is parked on temp so it can be requeued afterwards, and its text is built by
                // Board.getStepText.
                while (!(((Unit) node.slots[0]).stats[0] == 0)) {
                    Unit next = Board.dequeueNode((Unit) node.slots[0]);
                    enqueue(next, temp);
                    Block fragment = Board.getStepText(next);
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
                return CodeGen.loadText(code);
            }
        }
    }

    /**
     * The result is the anchor's length plus the anchor's offset minus the candidate's offset,
     * truncated to short. For example, 40 + 10 - 25 gives 25.
     */
    public static short computeOffset2(Unit node) {
        Unit target = getViewport(node);
        short size = computeOffset(target);
        return (short) (CodeRewriter.getHeight(target) + size - computeOffset(CodeRewriter.findFirstVisible(node)));
    }

    /**
     * Uses the low byte of owner.state as a state machine. From 1 it selects an index and goes to
     * 2 or 3 depending on readBoolean. From 3 it reads a level count, an entry count and a second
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
            BoardLayout.seekTo(((int[]) parent.slots[2])[owner.target], current);
        }
        owner.slots[1] = current;
        if ((byte) owner.state == 1) {
            owner.state = (short) (readBoolean(owner) ? 2 : 3);
        }
        // The entry count is kept in stats[3], so a load that resumes in state 4 reads the rest.
        int entryCount = owner.stats[3];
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
        // When CodeRewriter.lowMemory is set, a garbage collection is requested after the temporary
        // reference has been cleared.
        if (CodeRewriter.lowMemory) {
            Runtime.getRuntime().gc();
        }
    }

    /**
     * Sets the soft-key labels of a screen, chosen by node.type. Several cases depend on the
     * target resolved from the root's slots[10].slots[13]. Type 6 sets none, and type 8 sets
     * them only when slots[0] has state zero.
     */
    public static void updateSoftKeys(Unit node) {
        switch (node.type) {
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
                    if (Board.isGoalUnfinished((Unit) ((Unit) Board.getRoot().slots[10]).slots[13])) {
                        setLabels(7, 85, 1, -13, node);
                    } else {
                        setLabels(7, 85, 8, -14, node);
                    }
                    return;
                }
                if (Board.isGoalUnfinished((Unit) ((Unit) Board.getRoot().slots[10]).slots[13])) {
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
     * slots[7] ints. Other indexes only reach the updateSoftKeys call at the end.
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
                CodeRewriter.setOption(20, false, (Unit) ((Unit) Board.getRoot().slots[10]).slots[11]);
                CodeRewriter.resetTail((Unit) node.slots[6]);
                Block block = fetchLabel(7, target);
                Board.setState(5, (Unit) node.slots[2]);
                Board.setTextAt(block, 1, CodeRewriter.readArg(target), (Unit) node.slots[0]);
                break;
            }
            case 2: {
                Board.updateChoiceStates(node);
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
        updateSoftKeys(node);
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
                Unit node = Board.findByArg(key, (Unit) owner.slots[10]);
                CodeRewriter.setValueAt(CodeRewriter.readArg((Unit) node.slots[1]), ((int[]) ((Unit) node.slots[1]).slots[2])[3]);
                if (!((Unit) owner.slots[11] != null)) {
                    Unit fallback = Board.findByArg(key, (Unit) owner.slots[10]);
                    if (((Unit) fallback.slots[1]).stats[0] != -1) {
                        // The row is picked by slots[1].stats[0], and the -1 check above keeps
                        // that index from going negative. Column 7 of that row is passed to
                        // setValueAt.
                        CodeRewriter.setValueAt(CodeRewriter.readArg((Unit) fallback.slots[1]), ((int[][]) ((Unit) fallback.slots[0]).slots[1])[((Unit) fallback.slots[1]).stats[0]][7]);
                    }
                }
            }
            Vector list = (Vector) entry.slots[2];
            for (int j = 0; j < list.size(); j++) {
                if (((Unit) list.elementAt(j)).state != 0) {
                    BoardLayout.stepItem((Unit) list.elementAt(j));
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
            BoardLayout.freeMemory();
            Block query = new Block();
            // -40 builds the query with buildBuyUri and -41 with withCaturiPrefix, both from
            // ctx.slots[1]. BoardLayout.freeMemory is called before and after building it.
            if (value == -40) {
                Board.copyText(buildBuyUri((Block) ctx.slots[1], ctx), query);
            } else {
                Board.copyText(Board.prefixCaturi((Block) ctx.slots[1], ctx), query);
            }
            BoardLayout.freeMemory();
            Block result = Board.readAppProperty(query);
            boolean handled = false;
            // A result equal to the encoded "NULL" text, or one whose first code is zero, leaves
            // handled false. The session is set up only when the Browser-Launch-Enabled property
            // reads exactly "1".
            if (!BoardLayout.sameContents(CodeRewriter.encodeString("NULL"), result)) {
                if (!(result.elements[0] == 0)) {
                    clue session = CodeRewriter.midlet;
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
                CodeRewriter.writeSaveSet((Unit) ((Unit) Board.getRoot().slots[10]).slots[11]);
            } else {
                handler = createNode(-73, node);
            }
        }
        return handler;
    }

    /**
     * A nonzero kind selects slots[5], and zero selects slots[6].
     */
    public static Block getText(Unit node) {
        if (node.kind != 0) {
            return (Block) node.slots[5];
        }
        return (Block) node.slots[6];
    }

    /**
     * Reads the same header byte that drawGlyphs uses for its first rectangle height. As a signed
     * byte, values above 127 come back negative.
     */
    public static int readSize(Unit node) {
        return ((byte[]) ((Unit) node.slots[4]).slots[0])[1];
    }

    /**
     * Acts only when board.type is 125. It draws a black bar along one edge of the cell at (col,
     * row). The cell is CodeRewriter.getCellSize(board) wide and Board.getSpacing(board) tall,
     * with its origin at (level, kind), and the bar is getPadding() thick, centred on the edge by
     * subtracting half of that. Edges 0 and 1 are horizontal bars at the cell's first and
     * second y edge; 2 and 3 are vertical bars at its first and second x edge.
     */
    public static void drawCellEdge(int col, int row, int edge, Unit board) {
        switch (board.type) {
            case 125:
                switch (edge) {
                    case 0:
                        // For example, getCellSize 20, level 5, getPadding() 4 and col 2 give x =
                        // 40 + 5 - 2 = 43 and a width of 24.
                        addSprite((Unit) board.slots[12], (short) (col * CodeRewriter.getCellSize(board) + board.level - getPadding() / 2), (short) (row * Board.getSpacing(board) + board.kind - getPadding() / 2), (short) ((CodeRewriter.getCellSize(board) + getPadding())), getPadding(), BoardLayout.makeColor(0, 0, 0), board);
                        break;
                    case 1:
                        addSprite((Unit) board.slots[12], (short) (col * CodeRewriter.getCellSize(board) + board.level - getPadding() / 2), (short) (row * Board.getSpacing(board) + board.kind + Board.getSpacing(board) - getPadding() / 2), (short) ((CodeRewriter.getCellSize(board) + getPadding())), getPadding(), BoardLayout.makeColor(0, 0, 0), board);
                        break;
                    case 2:
                        addSprite((Unit) board.slots[12], (short) (col * CodeRewriter.getCellSize(board) + board.level - getPadding() / 2), (short) (row * Board.getSpacing(board) + board.kind - getPadding() / 2), getPadding(), (short) (Board.getSpacing(board) + getPadding()), BoardLayout.makeColor(0, 0, 0), board);
                        break;
                    case 3:
                        addSprite((Unit) board.slots[12], (short) (col * CodeRewriter.getCellSize(board) + board.level + CodeRewriter.getCellSize(board) - getPadding() / 2), (short) (row * Board.getSpacing(board) + board.kind - getPadding() / 2), getPadding(), (short) (Board.getSpacing(board) + getPadding()), BoardLayout.makeColor(0, 0, 0), board);
                        break;
                }
                break;
        }
    }


    /** Sets a label's text and measures it again, so an auto-sized label takes its new size. */
    public static void setLabelText(Block text, Unit label) {
        // A panel shows the text in the first child of its view.
        if (CodeRewriter.findRoot(label) != label) {
            label = BoardLayout.nthChild(0, CodeRewriter.findRoot(label));
        }
        Board.setText(text, label);
        if (label.type == 19) {
            BoardLayout.measureText(label);
        }
    }

    /** Empties a status label before its line is rebuilt. */
    public static void clearLabel(Unit label) {
        setLabelText(new Block(), label);
    }

    /**
     * First layout step of a dialog: the view of the previous layout is dropped, the saved
     * selection (stats[5], kept by Board.releaseResources) is brought back within its list and
     * the picture's timeline (slots[18]), which its release stopped, runs again.
     */
    public static void beginDialogLayout(Unit dialog) {
        Board.resetState(dialog);
        clampSelection(dialog);
        if (dialog.flags[2] != 0 && dialog.slots[18] != null) {
            CodeRewriter.play((Unit) dialog.slots[18]);
        }
    }

    /** Keeps the dialog's selection (stats[5]) within the rows of its list in slots[15]. */
    public static void clampSelection(Unit dialog) {
        if (!(dialog.slots[15] instanceof Unit)) {
            return;
        }
        int count = ((Unit) dialog.slots[15]).stats[1];
        if (dialog.stats[5] >= count) {
            dialog.stats[5] = count - 1;
        }
        if (dialog.stats[5] < 0) {
            dialog.stats[5] = 0;
        }
    }

    /** The dialog's list changed length: its scroll state and arrows follow. */
    public static void updateListScroll(Unit dialog) {
        Unit list = (Unit) dialog.slots[15];
        CodeGen.updateScroll(list);
        BoardLayout.updateScrollArrows(list);
    }

    /**
     * Screen roots (72, 203) lose their old tree and focus; the edit screen 193 leaves edit mode;
     * any other unit is an indicator whose children are all hidden.
     */
    public static void reset(Unit unit) {
        switch (unit.type) {
            case 72:
            case 203:
                unit.slots[2] = null;
                unit.slots[3] = null;
                unit.slots[4] = null;
                for (int i = 0; i < unit.flags.length; i++) {
                    unit.flags[i] = 0;
                }
                return;
            case 193:
                unit.stats[5] = 0;
                Board.setEditable(false, (Unit) unit.slots[16]);
                BoardLayout.setFlagAndApply(false, (Unit) unit.slots[16]);
                return;
            default:
                for (Unit child = (Unit) unit.slots[3]; child != null; child = (Unit) child.slots[0]) {
                    CodeRewriter.setStateFlag(false, child);
                }
        }
    }

    /**
     * Wrapper 205 goes back to the step dialog (changeState 4); any other unit is an indicator
     * that shows its next hidden child.
     */
    public static void advance(Unit unit) {
        if (unit.type == 205) {
            BoardLayout.changeState(4, unit);
            return;
        }
        for (Unit child = (Unit) unit.slots[3]; child != null; child = (Unit) child.slots[0]) {
            if (child.state == 0) {
                CodeRewriter.setStateFlag(true, child);
                return;
            }
        }
    }

    /**
     * Fills a key-code entry of the code table: its id (stats[1], the table index), the first
     * length keys of the pattern (slots[0], stats[0]) and how many digits follow (stats[2]).
     */
    public static void configureRoute(int id, int[] pattern, int length, int digits, Unit code) {
        int[] keys = new int[length];
        System.arraycopy(pattern, 0, keys, 0, length);
        code.slots[0] = keys;
        code.stats[0] = length;
        code.stats[1] = id;
        code.stats[2] = digits;
    }

    /**
     * Marks cheat code id as active and gives a world in play what the game codes mean: 14
     * (1134) reaches the scenario goal, 15 (4545) takes every region, 16 (3434) applies every
     * scenario item, 17 (4456) sets every summary flag. The world is asked to refresh.
     */
    public static void runCode(int id, Unit target) {
        ((Unit[]) ((Unit) Board.getRoot().slots[10]).slots[4])[id].state = 1;
        if (target.type == 54 && target.slots[10] != null) {
            switch (id) {
                case 14:
                    while (Board.isGoalUnfinished(target)) {
                        Board.stepState((Unit) target.slots[3]);
                    }
                    break;
                case 15:
                    target.limit = (1 << 12) - 1;
                    break;
                case 16:
                    Vector items = (Vector) ((Unit) target.slots[10]).slots[3];
                    for (int i = 0; i < items.size(); i++) {
                        ((Unit) items.elementAt(i)).state = 1;
                    }
                    break;
                case 17:
                    target.rank = 31;
                    break;
            }
        }
        requestRefresh();
    }

    /** Language code chosen by code entry: becomes both the chosen and the current language. */
    public static void setLanguage(short code) {
        Unit settings = (Unit) ((Unit) Board.getRoot().slots[10]).slots[10];
        Board.setChosenLanguage(code, settings);
        settings.state = code;
    }

    /** Position of a language code in the settings table, 0 when it is not listed. */
    public static int indexOfLanguage(short code, Unit unit) {
        short[] codes = (short[]) ((Unit) ((Unit) Board.getRoot().slots[10]).slots[10]).slots[0];
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == code) {
                return i;
            }
        }
        return 0;
    }

    /** The store options (kind 200) check again which product mode their used products allow. */
    public static void refresh(Unit options) {
        Board.loadProducts(options.stats[4], options);
    }

    /**
     * Wires the navigator (kind 228): slots[0] the screen stack (kind 43), slots[1] the stack's
     * display layer, which is attached to the root so pushed screens are drawn; the header (kind
     * 69) keeps the stack and the navigator.
     */
    public static void connectPanels(Unit stack, Unit header, Unit navigator) {
        navigator.slots[0] = stack;
        navigator.slots[1] = stack.slots[4];
        header.slots[0] = stack;
        header.slots[1] = navigator;
        setSize(Board.getRoot().level, Board.getRoot().target, (Unit) stack.slots[4]);
        BoardLayout.setParent(Board.getRoot(), (Unit) stack.slots[4]);
    }

    /** Top screen of a screen stack, null when the stack is empty. */
    public static Unit getTopScreen(Unit stack) {
        return (Unit) stack.slots[1];
    }

    /** The main audio channel of the manager. */
    public static Unit getMainChannel() {
        return ((Unit[]) BoardLayout.getManager().slots[1])[0];
    }

    /** Removes a node's view from the display tree (a controller's view is found by findRoot). */
    public static void detach(Unit unit) {
        Unit view = CodeRewriter.findRoot(unit);
        if (view != null) {
            BoardLayout.setParent(null, view);
        }
    }

    /**
     * Redraws a menu once one of its options has been taken: it stays open with its icons changed
     * (a menu that the option closed has no view left).
     */
    public static void redraw(Unit unit) {
        Unit view = CodeRewriter.findRoot(unit);
        if (view != null) {
            Board.invalidate(view);
        }
    }

    /** Ends the input step of a unit: a focus inside it goes back to the root. */
    public static void finish(Unit unit) {
        Board.releaseFocus(unit, Board.getRoot());
    }

    /** Mode 2 of wrapper 174 starts the scenario (navigator command -59) and closes the dialog. */
    public static void start(Unit unit) {
        Board.postEvent(-59, unit);
        BoardLayout.close(unit);
    }

    /**
     * Pages a kind-141 wrapper through its side entries (slots[15] of its state unit): 3 goes
     * back, 4 forward; the text follows.
     */
    public static void page(int direction, Unit unit) {
        Unit state = (Unit) unit.slots[2];
        Unit[] sides = (Unit[]) state.slots[15];
        int next = state.stats[5] + (direction == 3 ? -1 : 1);
        if (sides != null && next >= 0 && next < sides.length && sides[next] != null) {
            state.stats[5] = next;
            rebuildText(unit);
        }
    }

    /** Applying the current target marks it done (isFlagSet reads state); the world refreshes. */
    public static void applyState(Unit target) {
        target.state = 1;
        requestRefresh();
    }

    /** Save item n of the save list is marked as not loaded, as flushState does for item 4. */
    public static void markNotLoaded(int n, Unit saves) {
        updateDirty(false, CodeRewriter.getItem(n, (Unit) saves.slots[0]));
    }

    /**
     * Label text for code 0..7 about a target: global text 150 + code, with the name placeholder
     * filled from the target.
     */
    public static Block fetchLabel(int code, Unit target) {
        Block text = new Block(CodeGen.loadText(150 + code));
        while (Board.fillPlaceholder(text, CodeRewriter.readArg(target))) {
        }
        return text;
    }

    /** A table cell's text with the name placeholder filled from the row entity (slots[1]). */
    public static Block formatEntry(Block text, Unit unit) {
        while (Board.fillPlaceholder(text, CodeGen.getKey((Unit) unit.slots[1]))) {
        }
        return text;
    }

    /** Second index of a panel controller's tracker (kind 112 forwards to slots[1]), -1 for none. */
    public static int getIndex(Unit unit) {
        if (unit.type == 112) {
            return getIndex((Unit) unit.slots[1]);
        }
        return unit.stats[1];
    }

    /** Day of a calendar (kind 206, first int of slots[0]); for a target its index. */
    public static int getDayOrIndex(Unit unit) {
        if (unit.type == 206) {
            return ((int[]) unit.slots[0])[0];
        }
        return CodeRewriter.readArg(unit);
    }

    /** Message id of a world child: its operand value. */
    public static int getMessage(Unit unit) {
        return Board.getId(unit);
    }

    /**
     * A game-screen dialog shows its own message again: a text that one of its choices put in the
     * message panel (slots[0]) goes, and the soft keys are its own.
     */
    public static void restoreMessage(Unit dialog) {
        CodeRewriter.resetTail((Unit) dialog.slots[0]);
        updateSoftKeys(dialog);
    }

    /** Saved selection of the board screens, kept as a byte in the world's target; -1 for none. */
    public static int getSavedSelection(Unit world) {
        return (byte) world.target;
    }

    /** Round summary flags 0..4 of the world are the bits of its rank. */
    public static boolean hasFlag(int flag, Unit world) {
        return (world.rank & (1 << flag)) != 0;
    }

    /**
     * Preset 0..8 for applyPreset from a world child: row by selected index (0, 2, 1), column by
     * argument (3, 2, 4); 46 when either is outside those values.
     */
    public static int getPresetIndex(Unit child) {
        int row;
        switch (BoardLayout.getSelectedIndex(child)) {
            case 0:
                row = 0;
                break;
            case 2:
                row = 1;
                break;
            case 1:
                row = 2;
                break;
            default:
                return 46;
        }
        switch (CodeRewriter.readArg(child)) {
            case 3:
                return row * 3;
            case 2:
                return row * 3 + 1;
            case 4:
                return row * 3 + 2;
        }
        return 46;
    }

    /** A world entry list (kind 197) holds an entry for item n. */
    public static boolean hasItem(int n, Unit world) {
        Vector entries = (Vector) ((Unit) world.slots[4]).slots[0];
        for (int i = 0; i < entries.size(); i++) {
            if (getKey((Unit) entries.elementAt(i)) == n) {
                return true;
            }
        }
        return false;
    }

    /** The scroll container of a list: its viewport in slots[7]. */
    public static Unit getViewport(Unit list) {
        return (Unit) list.slots[7];
    }

    /** A save record in use is marked to be written again (its state, as markDirty sets it). */
    public static void setOpen(boolean open, Unit item) {
        item.state = (short) (open ? 1 : 0);
    }

    /** An item shows its content marker (child 2) only while it holds something. */
    public static void showContentMarker(Unit item, Unit marker, boolean filled) {
        CodeRewriter.setStateFlag(filled, marker);
    }

    /** Highlights or clears the item of a list that has the given argument. */
    public static void setSelection(int index, boolean selected, Unit list) {
        Unit item = Board.findByArg(index, list);
        if (item != null) {
            CodeRewriter.setStateFlag(selected, item);
        }
    }

    /** The selection marker of a screen's list (slots[19] for 168, else slots[14]) follows its row. */
    public static void refreshCursor(Unit screen) {
        int slot = screen.type == 168 ? 19 : 14;
        Unit list = slot < screen.slots.length ? (Unit) screen.slots[slot] : null;
        if (list != null && (list.type == 99 || list.type == 111)) {
            BoardLayout.syncCursor(list);
            BoardLayout.updateScrollArrows(list);
        }
    }

    /** Places the parts attached to a screen's view (slots[9]) in rows. */
    public static void placeCells(Unit screen) {
        if (screen.type == 107) {
            // The overview's cells, entry 1 of its data: the week day, date and month texts
            // (slots[13]), then the four status marks (slots[15]).
            Unit cells = (Unit) CodeRewriter.getEntry(1, (Unit) screen.slots[6]);
            BoardLayout.setParent((Unit) screen.slots[9], cells);
            for (; screen.stats[5] < 7; screen.stats[5]++) {
                Unit cell = BoardLayout.nthChild(screen.stats[5], cells);
                if (screen.stats[5] < 3) {
                    ((Unit[]) screen.slots[13])[screen.stats[5]] = cell;
                } else {
                    ((Unit[]) screen.slots[15])[screen.stats[5] - 3] = cell;
                }
            }
            return;
        }
        if (screen.slots[9] != null) {
            Board.layoutTable((Unit) screen.slots[9], screen, null);
        }
    }

    /** Empties a list: a Vector list loses its elements, a ring queue its count. */
    public static void clearList(Unit list) {
        if (list.slots[0] instanceof Vector) {
            ((Vector) list.slots[0]).removeAllElements();
        } else {
            list.stats[0] = 0;
        }
    }

    /** Appends an option below the options the menu already shows. */
    public static void addOption(Unit option, Unit menu) {
        short y = 0;
        for (Unit shownOption = (Unit) menu.slots[3]; shownOption != null; shownOption = (Unit) shownOption.slots[0]) {
            y += CodeRewriter.getHeight(shownOption);
        }
        BoardLayout.setParent(menu, option);
        Board.setPosition(getPosition(option), y, option);
    }

    /** Whether a unit is of the given kind or a kind linked to it. */
    public static boolean isKind(short kind, Unit unit) {
        return CodeRewriter.isKind(unit.type, kind);
    }

    /** Layout mode 0: the items side by side from the left. */
    public static void layoutRow(Unit items, Unit owner, Unit panel) {
        short x = 0;
        for (Unit item = (Unit) items.slots[3]; item != null; item = (Unit) item.slots[0]) {
            Board.setPosition(x, (short) 0, item);
            x += Board.getSpanOf(item);
        }
    }

    /** Layout mode 2: the items one below the other. */
    public static void layoutColumn(Unit items, Unit owner, Unit panel) {
        short y = 0;
        for (Unit item = (Unit) items.slots[3]; item != null; item = (Unit) item.slots[0]) {
            Board.setPosition((short) 0, y, item);
            y += CodeRewriter.getHeight(item);
        }
    }
}
