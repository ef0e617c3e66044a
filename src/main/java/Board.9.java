public final class Board {

    /**
     * Looks for the nearest qualifying cell after a matching cell on each grid line. dir 0 to 3
     * select the scan direction. Returns whether any target was found.
     */
    public static boolean findBestTarget(int dir, boolean apply, Unit unit) {
        int step, start, end, best;
        step = 1; start = 0; end = 0;
        best = ((Unit) unit.slots[5]).stats[0];
        switch (dir) {
            case 0: step = -1; start = ((Unit) unit.slots[5]).stats[0] - 1; break;
            case 1: end = ((Unit) unit.slots[5]).stats[0] - 1; break;
            case 2: step = -1; start = ((Unit) unit.slots[5]).stats[3] - 1; best = ((Unit) unit.slots[5]).stats[3]; break;
            case 3: end = ((Unit) unit.slots[5]).stats[3] - 1; best = ((Unit) unit.slots[5]).stats[3]; break;
            default: break;
        }

        int bestIndex = -1;
        // dir 0 and 1 walk along stats[0] on each of stats[3] lines; dir 2 and 3 swap the axes,
        // and lookupTileIndex gets its first two arguments in swapped order.
        int lines = (dir == 1 || dir == 0) ? ((Unit) unit.slots[5]).stats[3]
                                           : ((Unit) unit.slots[5]).stats[0];

        for (int line = 0; line < lines; line++) {
            boolean foundAnchor = false;
            int bestDist = (dir == 1 || dir == 0) ? ((Unit) unit.slots[5]).stats[0]
                                                  : ((Unit) unit.slots[5]).stats[3];
            int bestCell = -1;
            int anchor = -1;

            // the scan always visits at least the starting cell
            int pos = start;
            // pos starts at the near edge and moves by step; for dir 0 and 2 it counts down to end
            // (exclusive) and for dir 1 and 3 it counts up to end (exclusive). With a grid width
            // of 5 and dir 0 that visits 4, 3, 2, 1.
            do {
                int cell = (dir == 1 || dir == 0)
                        ? BoardLayout.lookupTileIndex(line, pos, (Unit) unit.slots[5])
                        : BoardLayout.lookupTileIndex(pos, line, (Unit) unit.slots[5]);

                // Cells before the first cell equal to unit.stats[2] are skipped; the anchor
                // position is only recorded from the second match onward.
                if (!foundAnchor) {
                    foundAnchor = (cell == unit.stats[2]);
                } else if (cell == unit.stats[2]) {
                    anchor = pos;
                    bestDist = (dir == 1 || dir == 0) ? ((Unit) unit.slots[5]).stats[0]
                                                      : ((Unit) unit.slots[5]).stats[3];
                    bestCell = -1;
                } else if (cell != unit.stats[2] && cell != -1 && cell != 8 && cell != 9 && cell != 10 && cell != 11) {
                    // Before a second match anchor is still -1, so the distance is measured from
                    // -1. A candidate at pos 3 then counts as distance 4.
                    int d = pos - anchor;
                    if (d < 0) d = -d;
                    // The strict comparison keeps the first cell found at the smallest distance
                    // when two cells tie.
                    if (d < bestDist) {
                        bestDist = pos - anchor;
                        if (bestDist < 0) bestDist = -bestDist;
                        bestCell = cell;
                    }
                }
                pos += step;
            } while ((dir == 0 || dir == 2) ? pos > end : pos < end);

            // A line only replaces the overall winner if its distance is strictly less than best.
            // best starts at the grid size along the scan axis, so a line with no candidate, which
            // keeps that value, never wins.
            if (bestDist < best) {
                best = bestDist;
                bestIndex = bestCell;
            }
        }

        // True only when some line produced a candidate. The layout is refreshed only when apply
        // is also set, which lets callers probe without side effects.
        boolean result = (bestIndex != -1);
        if (result && apply) {
            BoardLayout.refreshLayout(bestIndex, unit);
        }
        return result;
    }

    public static void processPending(Unit unit) {
        if (unit.stats[0] != 12) {
            CodeGen.release(unit.stats[0], (Unit) unit.slots[4]);
        }
    }

    public static void dispatchAction(int dir, boolean apply, Unit unit, Unit other) {
        // Dispatches on the kind of the other unit. Kinds listed in the first group do nothing;
        // kinds without special handling end in copyState.
        switch (other.count) {
            case 0: case 8: case 20: case 30: case 33: case 39:
            case 46: case 47: case 49: case 51: case 60: case 76:
            case 80: case 81: case 92: case 102: case 109: case 114:
            case 124: case 125: case 135: case 141: case 142: case 147:
            case 149: case 154: case 167: case 174: case 184: case 201:
            case 205: case 208: return;

            case 19: case 216: case 229:
                CodeRewriter.copyState(dir, apply, unit, other);
                return;

            case 97:
                if (dir != 7) {
                    CodeRewriter.copyState(dir, apply, unit, other);
                } else if (apply) {
                    // With apply set, dir 7 writes the base value, plus the offset in slot 1 index
                    // 4 when unit.state is nonzero, into other and then syncs the record store.
                    int[] values = (int[]) other.slots[4];
                    for (int i = 0; i < 1; i++) {
                        values[i] = ((int[]) unit.slots[1])[i];
                        if ((byte) unit.state != 0) {
                            values[i] += ((int[]) unit.slots[1])[4 + i];
                        }
                    }
                    BoardLayout.syncRecordStore(values[0], other);
                } else {
                    // Without apply, the value is read back from other.stats[0] into the offset
                    // slot of unit.slots[1], mirroring the apply branch.
                    int[] values = new int[1];
                    values[0] = other.stats[0];
                    for (int i = 0; i < 1; i++) {
                        ((int[]) unit.slots[1])[4 + i] = values[i];
                    }
                }
                return;

            case 231:
                switch (dir) {
                    case 8: {
                        if (apply) {
                            int[] values = (int[]) unit.slots[1];
                            short[] shorts = new short[3];
                            if ((byte) unit.state != 0) {
                                // Sums are truncated to a byte and masked to 0..255. For example,
                                // 250 + 10 gives 4.
                                shorts[0] = (short) ((byte) (values[0] + values[4]) & 0xff);
                                shorts[1] = (short) ((byte) (values[1] + values[5]) & 0xff);
                                shorts[2] = (short) ((byte) (values[2] + values[6]) & 0xff);
                            } else {
                                shorts[0] = (short) ((byte) values[0] & 0xff);
                                shorts[1] = (short) ((byte) values[1] & 0xff);
                                shorts[2] = (short) ((byte) values[2] & 0xff);
                            }
                            setColor(shorts, other);
                        } else {
                            short[] shorts = (short[]) other.slots[2];
                            int[] values = (int[]) unit.slots[1];
                            // The read direction stores the raw shorts in indices 4 to 6 without
                            // masking.
                            values[4] = shorts[0];
                            values[5] = shorts[1];
                            values[6] = shorts[2];
                        }
                        return;
                    }
                    default:
                        // Fall through to default copyState below
                        break;
                }
                break;

            default:
                // Only handle specific cases via switch, fall through to default for others
                if (apply) {
                    switch (dir) {
                        case 13: {
                            short[] bounds = getBounds(unit);
                            short s = bounds[0], s1 = bounds[1], s2 = bounds[2], s3 = bounds[3];
                            short k = (short) other.index, d1 = (short) other.limit;
                            setRect(s, s1, s2, s3, other);
                            // Moves other by the difference between the new rectangle origin and
                            // its previous index and limit.
                            CodeGen.moveBy((short)(s - k), (short)(s1 - d1), other);
                            return;
                        }
                        default:
                            break;
                    }
                } else {
                    switch (dir) {
                        case 13:
                            setBounds(other.index, other.limit, other.level, other.target, unit);
                            return;
                        default:
                            break;
                    }
                }
                // fall through to default copyState below
                break;
        }
        CodeRewriter.copyState(dir, apply, unit, other);
    }

    public static void refreshRoot(boolean apply, Unit unit) {
        Unit other = unit, extra;
        // Walks getChild until it returns null, so extra ends as the last unit in the chain.
        // Layout only runs when that last unit is the root.
        do { extra = other; other = CodeRewriter.getChild(other); } while (other != null);
        if (extra == getRoot()) {
            updateFocus(unit);
            setEnabledRecursive(apply, unit);
        }
    }

    /**
     * Sets unit.stats[4] from the depth reported by CodeGen. Source kind 21 uses a different
     * mapping: depth 3 gives 5 instead of 4, and depth 4 changes nothing.
     */
    public static void advanceState(Unit unit, Unit other, Unit source) {
        if (source.count != 21) {
            int depth = CodeGen.getDepth(unit);
            if (depth == 2) {
                unit.stats[4] = 3;
            } else if (depth == 3) {
                unit.stats[4] = 4;
            } else if (depth == 4) {
                unit.stats[4] = 5;
            } else if (depth == 5) {
                Unit hub = (Unit) ((Unit) getRoot().slots[10]).slots[13];
                BoardLayout.applyOpcode(13,
                        CodeRewriter.readArg(BoardLayout.lookupSlot(CodeRewriter.readArg(unit), 3, other)),
                        CodeRewriter.readArg(BoardLayout.lookupSlot(CodeRewriter.readArg(unit), 4, other)),
                        hub);
                unit.stats[4] = 6;
                Unit[] children = children(other);
                // Every child of other whose argument differs from unit's is marked 2. A child
                // with the same argument marks unit itself, not the child.
                for (int i = 0; i < BoardLayout.getSize(other); i++) {
                    Unit child = children[i];
                    if (CodeRewriter.readArg(child) != CodeRewriter.readArg(unit)) {
                        child.stats[7] = 2;
                    } else {
                        unit.stats[7] = 1;
                        unit.stats[1] = 1;
                    }
                }
            }
        } else {
            int depth = CodeGen.getDepth(unit);
            if (depth == 2) {
                unit.stats[4] = 3;
            } else if (depth == 3) {
                unit.stats[4] = 5;
            } else if (depth == 5) {
                Unit hub = (Unit) ((Unit) getRoot().slots[10]).slots[13];
                BoardLayout.applyOpcode(14,
                        CodeRewriter.readArg(otherOfPair(unit, other, source)),
                        0, hub);
                unit.stats[4] = 6;
                // The depth check and the child marking both go through pickOther, which is called
                // again each time rather than cached.
                if (CodeGen.getDepth(otherOfPair(unit, other, source)) == 6) {
                    unit.stats[7] = 3;
                    unit.stats[2] = 0;
                }
                Unit child = otherOfPair(unit, other, source);
                child.stats[7] = 2;
                child.stats[1] = 2;
            }
        }

    }

    public static boolean handleEvent(Unit unit, int code, int arg, Unit target) {
        if (code == -114) {
            CodeGen.isReady(target);
            return true;
        }
        if (code == -128) {
            if ((Unit) target.slots[5] != null) {
                boolean flag = (arg != 0);
                CodeRewriter.updateFlags(flag, false, (Unit) target.slots[5]);
                CodeRewriter.updateFlags(flag, false, (Unit) target.slots[6]);
            }
            return false;
        }
        if (code == -125) {
            boolean flag0 = (Unit) target.slots[5] != null
                    && BoardLayout.sameContents(unit, (Unit) target.slots[5]);
            boolean flag1 = (Unit) target.slots[6] != null
                    && BoardLayout.sameContents(unit, (Unit) target.slots[6]);
            if ((arg == 0 || 3 == arg) && (flag0 || flag1)) {
                BoardLayout.sendEvent(target, -111, 1, target);
            }
            return false;
        }
        // A nonzero flags[1] maps arg 1 and 2 to directions; otherwise arg 3 and 4 are used. Any
        // other arg falls through to the child search.
        if (code == -121 || code == -120 || code == -119) {
            int dir = 0;
            if (target.flags[1] != 0) {
                if (arg == 1) dir = -1;
                else if (arg == 2) dir = 1;
            } else {
                if (arg == 3) dir = -1;
                else if (arg == 4) dir = 1;
            }
            if (dir != 0) {
                // A target with no items consumes the event without acting.
                if (target.stats[1] <= 0) return true;
                if ((Unit) target.slots[5] != null) {
                    Unit given = dir == 1 ? (Unit) target.slots[5] : (Unit) target.slots[6];
                    CodeGen.setActiveFlag(code != -121, given);
                } else if (code == -121) {
                    BoardLayout.sendEvent(target, -111, 1, target);
                }
                if (code == -119) {
                    if (target.count != 99) {
                        CodeRewriter.seekNext(dir, true, target);
                    } else {
                        CodeRewriter.seekNext(dir, true, target);
                    }
                }
                return true;
            } else {
                if (target.count != 99) return false;
                boolean hadSearch = CodeRewriter.hasFlag(target);
                boolean handled = false;
                // Only kind 99 searches its children. The first child whose flags[4] byte equals
                // arg is selected; when the search flag was set, only children with flags[1] set
                // qualify.
                for (int i = 0; i < target.stats[1]; i++) {
                    Unit child = ((Unit[]) target.slots[4])[i];
                    if ((child.flags[1] != 0 || !hadSearch) && arg == ((byte) child.flags[4])) {
                        BoardLayout.setHighlight(i, true, true, true, target);
                        boolean flag = code != -121;
                        CodeGen.setActiveFlag(flag, child);
                        handled = true;
                        break;
                    }
                }
                if (handled) return true;
            }
        }
        return false;
    }

    public static int indexOfChild(Unit unit) {
        int index = -1;
        Unit parent = CodeRewriter.getChild(unit);
        if (parent != null) {
            short count = CodeRewriter.countChain(parent);
            // Stops at the first match and returns -1 when the unit has no parent or is not found.
            for (int i = 0; i < count && index == -1; i++) {
                if (BoardLayout.childAt(i, parent) == unit) {
                    index = i;
                }
            }
        }
        return index;
    }

    public static void layoutPanels(Unit unit) {
        if (unit.stats[3] != 0) {
            CodeRewriter.releaseTree((Unit) unit.slots[21]);
            boolean flag = (unit.stats[3] == 2);
            CodeRewriter.setStateFlag(flag, (Unit) unit.slots[20]);
            CodeRewriter.setStateFlag(flag, (Unit) unit.slots[10]);
            boolean flag1 = (unit.stats[3] == 1);
            CodeRewriter.setStateFlag(flag1, (Unit) unit.slots[19]);
            CodeRewriter.setStateFlag(flag1, (Unit) unit.slots[9]);
            setText(new Block(CodeGen.selectBuffer((Unit) unit.slots[18])), (Unit) unit.slots[17]);
            CodeRewriter.setStateFlag(false, (Unit) unit.slots[18]);
            CodeRewriter.setStateFlag(false, (Unit) unit.slots[11]);
            // Both panels are attached only when neither is terminal. The centering below runs
            // only when both now have slots[21] as their parent.
            if (!isTerminal((Unit) unit.slots[12]) && !isTerminal((Unit) unit.slots[13])) {
                BoardLayout.setParent((Unit) unit.slots[21], (Unit) unit.slots[12]);
                BoardLayout.setParent((Unit) unit.slots[21], (Unit) unit.slots[13]);
            }
            if (CodeRewriter.getChild((Unit) unit.slots[12]) == (Unit) unit.slots[21]
                    && CodeRewriter.getChild((Unit) unit.slots[13]) == (Unit) unit.slots[21]) {
                CodeRewriter.updateBranches(true, unit);
                Unit first = (Unit) unit.slots[12];
                // Centers each panel horizontally within slots[21] and vertically within
                // slots[19], offset by the width of slots[19]. An extent of 100 with a panel of 40
                // gives x = 30.
                setPosition((short) ((getSpanOf((Unit) unit.slots[21]) - getSpanOf((Unit) unit.slots[12])) / 2),
                        (short)(CodeRewriter.getWidth((Unit) unit.slots[19]) + (CodeRewriter.getLength((Unit) unit.slots[19]) - CodeRewriter.getLength((Unit) unit.slots[12])) / 2),
                        first);
                Unit second = (Unit) unit.slots[13];
                setPosition((short) ((getSpanOf((Unit) unit.slots[21]) - getSpanOf((Unit) unit.slots[13])) / 2),
                        (short)(CodeRewriter.getWidth((Unit) unit.slots[19]) + (CodeRewriter.getLength((Unit) unit.slots[19]) - CodeRewriter.getLength((Unit) unit.slots[13])) / 2),
                        second);
            }
        }
    }

    public static boolean isActive(Unit unit) {
        boolean result;
        if (unit.count != 135) {
            result = unit.state != 0;
        } else {
            result = unit.state != 0;
        }
        return result;
    }

    public static void resetObject(Unit unit) {
        switch (unit.count) {
            case 110:
                CodeGen.resetSubtree((Unit) ((Unit) unit.slots[6]).slots[0]);
                if ((Unit) unit.slots[13] != null) {
                    CodeRewriter.release((Unit) unit.slots[13]);
                    unit.slots[13] = null;
                }
                // Old children are released before being replaced, so each reset leaves fresh
                // instances in slots 13 and 14. Slot 18 is built from both of them, so they must
                // exist first.
                unit.slots[13] = new Unit(54);
                if ((Unit) unit.slots[14] != null) {
                    CodeRewriter.release((Unit) unit.slots[14]);
                    unit.slots[14] = null;
                }
                unit.slots[14] = new Unit(112);
                unit.slots[0] = null;
                unit.slots[0] = new Unit(77);
                unit.slots[18] = null;
                unit.slots[18] = new Unit((Unit) unit.slots[14], (Unit) unit.slots[13], 57);
                unit.slots[17] = null;
                unit.slots[17] = new Unit(82);
                Unit node = (Unit) unit.slots[14];
                CodeRewriter.release((Unit) node.slots[1]);
                node.slots[1] = null;
                node.slots[1] = new Unit((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[1],
                        (int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[4]);
                break;
            case 72:
                // Kind 72 resets its slot 10 instead of itself.
                resetObject((Unit) unit.slots[10]);
                break;
            default:
                // The default case clears the int array in slot 4 and zeroes stats[0] of slot 2;
                // both must be present.
                for (int i = 0; i < ((int[]) unit.slots[4]).length; i++) {
                    ((int[]) unit.slots[4])[i] = 0;
                }
                ((Unit) unit.slots[2]).stats[0] = 0;
                break;
        }
    }

    /**
     * A zero count leaves the existing array in place rather than allocating an empty one.
     */
    public static void allocate(short count, int slotCount, int flagCount, int statCount, Unit unit) {
        unit.count = count;
        if (slotCount != 0) unit.slots = new Object[slotCount];
        if (flagCount != 0) unit.flags = new short[flagCount];
        if (statCount != 0) unit.stats = new int[statCount];
    }

    public static void moveTowardTarget(Unit unit) {
        if (((Unit) unit.slots[1]).stats[1] != 0
                && CodeGen.getSize((Unit) unit.slots[1]) > CodeRewriter.getOffset((Unit) unit.slots[1])) {
            int span = CodeRewriter.getLength((Unit) unit.slots[2]) - CodeRewriter.getLength((Unit) unit.slots[0]);
            Unit target = (Unit) unit.slots[1];
            short[] offsets = new short[2];
            CodeGen.computeOffset(offsets, CodeRewriter.pickCandidate(target), false, (Unit) target.slots[7]);
            int ratio;
            if (target.flags[1] != 0) {
                short limit = CodeGen.computeOffset2(target);
                if (CodeRewriter.getLength((Unit) target.slots[7]) >= limit) {
                    ratio = 0;
                } else {
                    // This is a 16.16 fixed-point ratio of the negated offset to the remaining
                    // room. The long cast stops the shift from overflowing. When there is no room
                    // left, the ratio is 0.
                    ratio = (int)(((long) -offsets[1] << 16) / (limit - CodeRewriter.getLength((Unit) target.slots[7])));
                }
            } else {
                short limit = BoardLayout.computeOffset(target);
                if (getSpanOf((Unit) target.slots[7]) >= limit) {
                    ratio = 0;
                } else {
                    ratio = (int)(((long) -offsets[0] << 16) / (limit - getSpanOf((Unit) target.slots[7])));
                }
            }
            // Scales the span by the ratio and clamps it to span. For example, ratio 32768 (0.5)
            // and span 40 give 20.
            short step = (short) (ratio * span >> 16);
            if (step > span) step = (short) span;
            Unit source = (Unit) unit.slots[0];
            setPosition(CodeGen.getPosition((Unit) unit.slots[0]), step, source);
        }
    }

    public static boolean isBusy(Unit unit) {
        boolean result;
        if (unit.stats[4] == 2) {
            result = true;
        } else {
            result = unit.stats[4] == 3;
        }
        return result;
    }

    public static void addElement(int x1, int y1, int x2, int y2, Unit unit) {
        ((Unit[]) unit.slots[19])[unit.stats[5]] = new Unit(231);
        BoardLayout.setParent((Unit) unit.slots[12], ((Unit[]) unit.slots[19])[unit.stats[5]]);
        if (x1 == x2) {
            Unit item = ((Unit[]) unit.slots[19])[unit.stats[5]];
            // Lines are centered in their cell with a thickness of 3 horizontally and 4
            // vertically. With a cell size of 11 the offset is 4.
            short x = (short)(x1 * CodeRewriter.getMaxSize(unit) + unit.level + (CodeRewriter.getMaxSize(unit) - 3) / 2);
            int minY = y1 < y2 ? y1 : y2;
            short y = (short)(minY * getSpacing(unit) + unit.kind + (getSpacing(unit) - 4) / 2);
            setPosition(x, y, item);
            Unit tail = ((Unit[]) unit.slots[19])[unit.stats[5]];
            int span = y2 - y1;
            if (span < 0) span = -span;
            CodeGen.setPosition((short) 3, (short)(span * getSpacing(unit) + 4), tail);
        } else if (y1 == y2) {
            Unit item = ((Unit[]) unit.slots[19])[unit.stats[5]];
            int minX = x1 < x2 ? x1 : x2;
            short x = (short)(minX * CodeRewriter.getMaxSize(unit) + unit.level + (CodeRewriter.getMaxSize(unit) - 3) / 2);
            short y = (short)(y1 * getSpacing(unit) + unit.kind + (getSpacing(unit) - 4) / 2);
            setPosition(x, y, item);
            Unit tail = ((Unit[]) unit.slots[19])[unit.stats[5]];
            int span = x2 - x1;
            if (span < 0) span = -span;
            CodeGen.setPosition((short)(span * CodeRewriter.getMaxSize(unit) + 3), (short) 4, tail);
        }
        Unit item = ((Unit[]) unit.slots[19])[unit.stats[5]];
        setColor(BoardLayout.packDefault(0, 0, 0), item);
        int[] stats = unit.stats;
        int idx = 5;
        stats[idx] = stats[idx] + 1;
    }

    public static void applyPreset(Unit unit, int preset) {
        // Presets 0 to 8 map to three groups (0, 2, 1) by three keys (3, 2, 4). Other values do
        // nothing.
        switch (preset) {
            case 0:
                BoardLayout.lookupKey(unit, 0, 3);
                break;
            case 1:
                BoardLayout.lookupKey(unit, 0, 2);
                break;
            case 2:
                BoardLayout.lookupKey(unit, 0, 4);
                break;
            case 3:
                BoardLayout.lookupKey(unit, 2, 3);
                break;
            case 4:
                BoardLayout.lookupKey(unit, 2, 2);
                break;
            case 5:
                BoardLayout.lookupKey(unit, 2, 4);
                break;
            case 6:
                BoardLayout.lookupKey(unit, 1, 3);
                break;
            case 7:
                BoardLayout.lookupKey(unit, 1, 2);
                break;
            case 8:
                BoardLayout.lookupKey(unit, 1, 4);
                break;
        }
    }

    public static void stepState(Unit unit) {
        short count = unit.count;
        if (count != 161) {
            if (count != 101) {
                if (count != 75) {
                    if (count != 199) {
                        if (count != 224) {
                            unit.stats[3] = 8;
                            unit.stats[2]++;
                        } else {
                            unit.state = 0;
                        }
                    } else {
                        if (unit.stats[3] == 0) {
                            CodeGen.runUntilStop(unit);
                        }
                        unit.stats[3] = 10;
                        unit.stats[2]++;
                    }
                } else {
                    unit.state = 0;
                    if (unit.stats[0] == 0) {
                        unit.stats[0] = 1;
                        unit.stats[1] = ((int[]) unit.slots[0])[1];
                        BoardLayout.applyOpcode(21, 0, 0, (Unit) ((Unit) getRoot().slots[10]).slots[13]);
                    } else {
                        unit.stats[0] = 2;
                        BoardLayout.applyOpcode(10, 0, 0, (Unit) ((Unit) getRoot().slots[10]).slots[13]);
                    }
                }
            } else {
                // Kind 101 steps the current child, then marks its selection with -1.
                stepState(((Unit[]) unit.slots[0])[unit.stats[0]]);
                unit.stats[0] = -1;
            }
        } else {
            // The counter at the current index never goes below zero.
            if (((int[]) unit.slots[0])[unit.stats[0]] > 0) {
                ((int[]) unit.slots[0])[unit.stats[0]]--;
            }
            unit.stats[0] = 6;
        }
    }

    public static int matchPattern(Block block, Unit unit) {
        return CodeRewriter.encodeRange(block, 0, CodeGen.arrayLength(block.elements), true, unit);
    }

    public static void loadProducts(int code, Unit unit) {
        unit.stats[4] = code;
        if (BoardLayout.isReady(unit)) {
            int count = 0;
            if ((Block[]) unit.slots[2] == null) {
                // The product list is parsed from a comma-separated property only once and then
                // cached in slot 2.
                Block block = new Block(readAppProperty(CodeRewriter.encodeString("MG_PRODUCTS")));
                if (CodeGen.isNamed(block)) {
                    Block separator = new Block(CodeRewriter.encodeString(","));
                    Unit pair = new Unit(block, separator);
                    count = BoardLayout.countItems(pair);
                    Block[] blocks = BoardLayout.splitItems(pair, count, unit);
                    unit.slots[2] = blocks;
                }
                // In mode 2 the list is copied into an array of the same length. If the property
                // was unnamed, count stays 0.
                if (unit.stats[4] == 2) {
                    int written = 0;
                    Block[] blocks = new Block[count];
                    // With count 0, either this copy loop or the later match loop is skipped.
                    for (int i = 0; i < count; i++) {
                        blocks[i] = null;
                        blocks[written++] = ((Block[]) unit.slots[2])[i];
                    }
                    unit.slots[2] = null;
                    unit.slots[2] = blocks;
                    count = written;
                }
                unit.stats[2] = count;
                unit.stats[5] = count;
            }
            if ((Block[]) unit.slots[3] == null) {
                Block block = (Block) CodeRewriter.getValue(0, (Unit) ((Unit) unit.slots[0]).slots[0]);
                Block separator = new Block(CodeRewriter.encodeString(","));
                Unit pair = new Unit(block, separator);
                unit.stats[3] = BoardLayout.countItems(pair);
                Block[] blocks = BoardLayout.splitItems(pair, unit.stats[3], unit);
                unit.slots[3] = blocks;
            }
            boolean found = false;
            // Stops at the first product that matches any listed entry. If there are no products
            // or no match, stats[4] is reset to 0.
            for (int i = 0; i < unit.stats[3] && unit.stats[2] > 0 && !found; i++) {
                Block block = ((Block[]) unit.slots[3])[i];
                for (int j = 0; j < unit.stats[2] && !found; j++) {
                    found = BoardLayout.matchesBlock(((Block[]) unit.slots[2])[j], block);
                }
            }
            if (!found) {
                unit.stats[4] = 0;
            }
        }
    }

    public static boolean isNotReady(Unit unit) {
        return !(((Unit) unit.slots[3]).stats[0] == 2);
    }
}
