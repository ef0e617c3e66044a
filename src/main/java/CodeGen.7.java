// Decides whether an action applies to a unit, lays out units, resets marks and checks whether units are resolved.
public final class CodeGen {

    /**
     * Returns true when the action was handled for this unit, choosing by node.count, which tags
     * the unit's kind. Many kinds pass the same action on to a child unit in a fixed slot,
     * recursing until some unit handles it. Some kinds act in place, and any kind not listed
     * leaves acted false. Actions 1 to 4 are the ones most kinds act on directly, and kind 124
     * also forwards 5 and 6.
     */
    public static boolean canApplyAction(int action, Unit node) {
        boolean acted = false;
        switch (node.count) {
            case 0:
                acted = canApplyAction(action, (Unit)node.slots[7]);
                break;
            case 6:
                // The children are tried only when slot 20's stats[1] is 3. The order is slot 10
                // (only if its state is nonzero), then slot 20, then slot 11, and the first one
                // that handles the action stops the rest.
                if (((Unit)node.slots[20]).stats[1] == 3) {
                    acted = (((Unit)node.slots[10]).state != 0) && canApplyAction(action, (Unit)node.slots[10]);
                    if (!acted) {
                        acted = canApplyAction(action, (Unit)node.slots[20]);
                    }
                    if (!acted) {
                        acted = canApplyAction(action, (Unit)node.slots[11]);
                    }
                }
                // The hotkey check is the fallback whether or not the child search ran, so a kind
                // 6 unit can still act when slot 20's stats[1] is not 3.
                if (!acted) {
                    acted = BoardLayout.isHotkey(action, node);
                }
                break;
            case 17:
                acted = canApplyAction(action, (Unit)node.slots[20]);
                break;
            case 27:
            case 86:
            case 145:
            case 168:
                // These kinds have no children to forward to, so only the hotkey check decides.
                acted = BoardLayout.isHotkey(action, node);
                break;
            case 30:
                acted = canApplyAction(action, (Unit)node.slots[6]);
                break;
            case 35:
                // Acting in place needs three things: slot 14 is not fixed, slot 10's state is
                // zero, and Board.checkFlag accepts slot 14.
                if (!(BoardLayout.isFixed((Unit)node.slots[14]) || (((Unit)node.slots[10]).state != 0) || !Board.isFlagged((Unit)node.slots[14]))) {
                    acted = true;
                    // Actions 1 to 4 map to runWithTrue arguments 0 to 3. For example, action 3
                    // calls runWithTrue(2) on slot 14. Any other action resets acted so the child
                    // fallbacks below still run.
                    switch (action) {
                        case 1:
                            CodeRewriter.runWithTrue(0, (Unit)node.slots[14]);
                            break;
                        case 2:
                            CodeRewriter.runWithTrue(1, (Unit)node.slots[14]);
                            break;
                        case 3:
                            CodeRewriter.runWithTrue(2, (Unit)node.slots[14]);
                            break;
                        case 4:
                            CodeRewriter.runWithTrue(3, (Unit)node.slots[14]);
                            break;
                        default:
                            acted = false;
                    }
                }
                // If acting in place did not happen, slot 10 is tried first and then slot 14.
                if (!acted) {
                    acted = canApplyAction(action, (Unit)node.slots[10]);
                }
                if (!acted) {
                    acted = canApplyAction(action, (Unit)node.slots[14]);
                }
                // emitStatement follows a success from either the in-place switch or a child, but
                // it runs before the hotkey fallback, so a hotkey match never triggers it.
                if (acted) {
                    emitStatement(node);
                }
                if (!acted) {
                    acted = BoardLayout.isHotkey(action, node);
                }
                break;
            case 39:
                // This kind acts only while slot 0's state is zero. Each of actions 1 to 4 runs on
                // slot 6 and then resolves the target, and any other action returns false.
                if (((Unit)node.slots[0]).state == 0) {
                    switch (action) {
                        case 1:
                            CodeRewriter.runWithTrue(0, (Unit)node.slots[6]);
                            Board.resolveTarget(node);
                            acted = true;
                            break;
                        case 2:
                            CodeRewriter.runWithTrue(1, (Unit)node.slots[6]);
                            Board.resolveTarget(node);
                            acted = true;
                            break;
                        case 3:
                            CodeRewriter.runWithTrue(2, (Unit)node.slots[6]);
                            Board.resolveTarget(node);
                            acted = true;
                            break;
                        case 4:
                            CodeRewriter.runWithTrue(3, (Unit)node.slots[6]);
                            Board.resolveTarget(node);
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
                if (BoardLayout.isFixed(node) && CodeRewriter.isEmpty(((Unit[])node.slots[16])[node.stats[2]])) {
                    switch (action) {
                        case 1:
                            // Actions 1 and 2 advance that entry's selection backward or forward.
                            // Actions 3 and 4 call updateLayout with direction 1 or 2. Every
                            // accepted action then updates slot stats[2] of the node.
                            BoardLayout.advanceSelection(false, ((Unit[])node.slots[16])[node.stats[2]]);
                            CodeRewriter.updateSlot(node.stats[2], node);
                            acted = true;
                            break;
                        case 2:
                            BoardLayout.advanceSelection(true, ((Unit[])node.slots[16])[node.stats[2]]);
                            CodeRewriter.updateSlot(node.stats[2], node);
                            acted = true;
                            break;
                        case 3:
                            updateLayout(1, ((Unit[])node.slots[16])[node.stats[2]]);
                            CodeRewriter.updateSlot(node.stats[2], node);
                            acted = true;
                            break;
                        case 4:
                            updateLayout(2, ((Unit[])node.slots[16])[node.stats[2]]);
                            CodeRewriter.updateSlot(node.stats[2], node);
                            acted = true;
                            break;
                        default:
                            acted = false;
                    }
                }
                break;
            case 124:
                // While state is nonzero this kind returns at once. Actions 1, 2, 5 and 6 report
                // whatever CodeRewriter.rewrite returns, and every other action reports true
                // without doing anything. With state zero it falls through and returns false.
                if (node.state != 0) {
                    if (action == 1 || action == 2 || action == 5 || action == 6) {
                        return CodeRewriter.rewrite((Unit)node.slots[2], -119, action, (Unit)node.slots[6]);
                    }
                    return true;
                }
                break;
            case 130:
                // Kinds 130 and 131 forward only to slot 10, and only when that unit's state is
                // nonzero. There is no hotkey fallback for them.
                acted = ((Unit)node.slots[10]).state != 0 && canApplyAction(action, (Unit)node.slots[10]);
                break;
            case 131:
                acted = ((Unit)node.slots[10]).state != 0 && canApplyAction(action, (Unit)node.slots[10]);
                break;
            case 193:
                // This works like kind 35 but acts on slot 16, and it has no emitStatement
                // afterwards.
                if (!(BoardLayout.isFixed((Unit)node.slots[16]) || ((Unit)node.slots[10]).state != 0 || !Board.isFlagged((Unit)node.slots[16]))) {
                    acted = true;
                    switch (action) {
                        case 1:
                            CodeRewriter.runWithTrue(0, (Unit)node.slots[16]);
                            break;
                        case 2:
                            CodeRewriter.runWithTrue(1, (Unit)node.slots[16]);
                            break;
                        case 3:
                            CodeRewriter.runWithTrue(2, (Unit)node.slots[16]);
                            break;
                        case 4:
                            CodeRewriter.runWithTrue(3, (Unit)node.slots[16]);
                            break;
                        default:
                            acted = false;
                    }
                }
                // The slot 16 fallback is tried only when stats[5] is 1 and slot 10's state is
                // zero, before the hotkey fallback.
                if (!acted && (node.stats[5] == 1) && ((Unit)node.slots[10]).state == 0) {
                    acted = canApplyAction(action, (Unit)node.slots[16]);
                }
                if (!acted) {
                    acted = BoardLayout.isHotkey(action, node);
                }
                break;
            case 204:
                acted = canApplyAction(action, (Unit)node.slots[20]);
                break;
        }
        // Kinds with no case, and kinds whose conditions all failed, reach this with acted still
        // false.
        return acted;
    }

    // Follows slot 1 down to the unit of kind 79 and reads its value
    private static int getChainValue(Unit node) {
        // Each step follows slot 1. If that slot is null before a kind 79 unit is reached, the
        // cast succeeds but reading count throws NullPointerException.
        if (node.count != 79) {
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
            node.flags[2] = (short)(CodeRewriter.getWidth((Unit)node.slots[2]) + CodeRewriter.getWidth((Unit)node.slots[11]));
            node.flags[3] = Board.getSpanOf((Unit)node.slots[11]);
            node.flags[0] = CodeRewriter.getLength((Unit)node.slots[11]);

            // The unit's own limit, level, kind and index are first written to slot 8 as its
            // position and size. Only after that are they overwritten with slot 21's geometry, so
            // swapping these steps would lose the old values.
            Board.setPosition(node.limit, node.level, (Unit)node.slots[8]);
            setPosition(node.kind, node.index, (Unit)node.slots[8]);
            node.limit = getPosition((Unit)node.slots[21]);
            node.level = (short)(CodeRewriter.getWidth((Unit)node.slots[21]) + 1);
            node.kind = Board.getSpanOf((Unit)node.slots[21]);
            // Width is increased by one and length reduced by one relative to slot 21.
            node.index = (short)(CodeRewriter.getLength((Unit)node.slots[21]) - 1);

            // For example, with slot 2 extent 100 and slot 14 extent 30, flags[4] = (50 - 30) / 2
            // + 20 = 30. flags[5] takes (3 * 100) / 2 = 150 less slot 15's extent, halves it and
            // subtracts 20, so with extent 40 it is 55 - 20 = 35.
            node.flags[4] = (short)(((Board.getSpanOf((Unit)node.slots[2])) / 2 - Board.getSpanOf((Unit)node.slots[14])) / 2 + 20);
            node.flags[5] = (short)((3 * (Board.getSpanOf((Unit)node.slots[2])) / 2 - Board.getSpanOf((Unit)node.slots[15])) / 2 - 20);
            CodeRewriter.applyFlags(node);
        } else {
            // For any nonzero direction, slot 21 is moved under slot 2's child and centred
            // horizontally on slot 2. It is placed one row above the bottom of slots 2 and 11
            // combined.
            BoardLayout.setParent(CodeRewriter.getChild((Unit)node.slots[2]), (Unit)node.slots[21]);
            Board.setPosition((short)(getPosition((Unit)node.slots[2]) + (Board.getSpanOf((Unit)node.slots[2]) - Board.getSpanOf((Unit)node.slots[21])) / 2), (short)(CodeRewriter.getWidth((Unit)node.slots[2]) + CodeRewriter.getWidth((Unit)node.slots[11]) - 1), (Unit)node.slots[21]);
            // Entries for slots 6 and 7 are written from stats[0] and stats[2]. A label is set
            // only when that value is 0, and the 1/0 argument depends on whether the direction is
            // 1.
            writeEntry(node.stats[0], false, (Unit)node.slots[6]);
            if (node.stats[0] == 0) {
                Board.setItemLabel((Unit)node.slots[6], node.stats[0], true, node.stats[3] == 1 ? 1 : 0, node);
            }
            writeEntry(node.stats[2], false, (Unit)node.slots[7]);
            if (node.stats[2] == 0) {
                Board.setItemLabel((Unit)node.slots[7], node.stats[2], false, node.stats[3] == 1 ? 0 : 1, node);
            }
            // This block runs only on a change away from direction 0. It restores slot 8 and swaps
            // in the geometry that the direction 0 branch stored, so the two branches mirror each
            // other.
            if (initialDirection == 0) {
                Board.setPosition((short)(getPosition((Unit)node.slots[2]) + getPosition((Unit)node.slots[11])), (short)(CodeRewriter.getWidth((Unit)node.slots[2]) + CodeRewriter.getWidth((Unit)node.slots[11])), (Unit)node.slots[8]);
                setPosition(Board.getSpanOf((Unit)node.slots[11]), CodeRewriter.getLength((Unit)node.slots[11]), (Unit)node.slots[8]);
                node.limit = getPosition((Unit)node.slots[8]);
                node.level = CodeRewriter.getWidth((Unit)node.slots[8]);
                node.kind = Board.getSpanOf((Unit)node.slots[8]);
                node.index = CodeRewriter.getLength((Unit)node.slots[8]);
                node.flags[1] = getPosition((Unit)node.slots[21]);
                node.flags[2] = (short)(CodeRewriter.getWidth((Unit)node.slots[21]) + 1);
                node.flags[3] = Board.getSpanOf((Unit)node.slots[21]);
                node.flags[0] = (short)(CodeRewriter.getLength((Unit)node.slots[21]) - 1);
                // For example, with slot 2 extent 100, slot 21 extent 40 and slot 14 extent 30,
                // flags[4] = (100 - 20 - 30) / 2 = 25. flags[5] adds the 20 instead, so with slot
                // 15 extent 40 it is (100 + 20 - 40) / 2 = 40.
                node.flags[4] = (short)((Board.getSpanOf((Unit)node.slots[2]) - Board.getSpanOf((Unit)node.slots[21]) / 2 - Board.getSpanOf((Unit)node.slots[14])) / 2);
                node.flags[5] = (short)((Board.getSpanOf((Unit)node.slots[2]) + Board.getSpanOf((Unit)node.slots[21]) / 2 - Board.getSpanOf((Unit)node.slots[15])) / 2);

                CodeRewriter.applyFlags(node);
            }
        }
        // placeBelow runs for slots 15 and 14 only when CodeRewriter.isEmpty accepts the node.
        // Invalidation always follows, whatever the direction.
        if (CodeRewriter.isEmpty(node)) {
            placeBelow(2, (Unit)node.slots[15], node);
            placeBelow(1, (Unit)node.slots[14], node);
        }
        Board.updateFocus(node);
    }

    /**
     * Here node is a row index into the int[][] in slot 5 of board, not a Unit. The row must have
     * at least 12 entries, or the loop throws ArrayIndexOutOfBoundsException.
     */
    public static void resetMarks(int node, Unit board) {
        for (int i = 0; i < 12; i++) {
            // Only entries equal to 100 change, to 1. Every other value is left as it is.
            if (((int[][])board.slots[5])[node][i] == 100) {
                ((int[][])board.slots[5])[node][i] = 1;
            }
        }
    }

    /**
     * Picks the container child of slot 2 from CodeRewriter.mapCount(value), then its child 6 as
     * the leaf. It retexts the leaf, resizes the node and container to fit, and stacks the
     * container's children 0 to 5 around the new height.
     */
    public static void rebuildLayout(int value, Block text, Unit node) {
        Unit container = BoardLayout.nthChild(CodeRewriter.mapCount(value), (Unit)node.slots[2]);
        Unit leaf = BoardLayout.nthChild(6, container);
        // The leaf's index among its siblings and its parent are saved before detaching, so it can
        // be put back in the same place afterwards.
        int sibling = Board.indexOfChild(leaf);
        Unit branch = CodeRewriter.getChild(leaf);
        // The leaf is detached while its text changes and is re-parented at the end of the method.
        BoardLayout.setParent(null, leaf);
        Board.setText(new Block(text), leaf);
        short wordWidth = BoardLayout.makePair(Board.getSpanOf(container), CodeRewriter.getLength(container))[1];
        // For example, if readShort returns 5 for the leaf, textHeight is 2 * 5 + 2 = 12.
        int textHeight = 2 * (CodeRewriter.readShort(leaf)) + 1 + 1;
        CodeRewriter.setSize(textHeight, wordWidth, node);
        setPosition(BoardLayout.makePair(Board.getSpanOf(container), CodeRewriter.getLength(container))[0], (short)textHeight, container);
        Unit sibling1 = BoardLayout.nthChild(1, (Unit)node.slots[2]);
        Board.setPosition(BoardLayout.makePair(getPosition(container), CodeRewriter.getWidth(container))[0], (short)(BoardLayout.makePair(getPosition(sibling1), CodeRewriter.getWidth(sibling1))[1]
                    + BoardLayout.makePair(Board.getSpanOf(sibling1), CodeRewriter.getLength(sibling1))[1]), container);
        Unit child0 = BoardLayout.nthChild(0, container);
        Unit child1 = BoardLayout.nthChild(1, container);
        Unit child2 = BoardLayout.nthChild(2, container);
        Unit child3 = BoardLayout.nthChild(3, container);
        Unit child4 = BoardLayout.nthChild(4, container);
        Unit child5 = BoardLayout.nthChild(5, container);

        // Child 2 gets whatever of textHeight is left after the second components of children 0
        // and 4. Child 3 is sized the same way from children 1 and 5.
        setPosition(BoardLayout.makePair(Board.getSpanOf(child2), CodeRewriter.getLength(child2))[0], (short)(textHeight - (BoardLayout.makePair(Board.getSpanOf(child0), CodeRewriter.getLength(child0))[1]
                    + BoardLayout.makePair(Board.getSpanOf(child4), CodeRewriter.getLength(child4))[1])), child2);
        Board.setPosition(BoardLayout.makePair(getPosition(child2), CodeRewriter.getWidth(child2))[0], BoardLayout.makePair(Board.getSpanOf(child0), CodeRewriter.getLength(child0))[1], child2);
        setPosition(BoardLayout.makePair(Board.getSpanOf(child3), CodeRewriter.getLength(child3))[0], (short)(textHeight - (BoardLayout.makePair(Board.getSpanOf(child1), CodeRewriter.getLength(child1))[1]
                    + BoardLayout.makePair(Board.getSpanOf(child5), CodeRewriter.getLength(child5))[1])), child3);
        Board.setPosition(BoardLayout.makePair(Board.getSpanOf(child2), CodeRewriter.getLength(child2))[0], BoardLayout.makePair(Board.getSpanOf(child1), CodeRewriter.getLength(child1))[1], child3);
        // Children 4 and 5 are placed below children 0 plus 2 and 1 plus 3 respectively. This uses
        // the sizes just set, so those setPosition calls must come first.
        Board.setPosition(BoardLayout.makePair(getPosition(child4), CodeRewriter.getWidth(child4))[0], (short)(BoardLayout.makePair(Board.getSpanOf(child0), CodeRewriter.getLength(child0))[1]
                    + BoardLayout.makePair(Board.getSpanOf(child2), CodeRewriter.getLength(child2))[1]), child4);
        Board.setPosition(BoardLayout.makePair(getPosition(child5), CodeRewriter.getWidth(child5))[0], (short)(BoardLayout.makePair(Board.getSpanOf(child1), CodeRewriter.getLength(child1))[1]
                    + BoardLayout.makePair(Board.getSpanOf(child3), CodeRewriter.getLength(child3))[1]), child5);

        BoardLayout.setParent(branch, leaf);

        // The relink is skipped when the leaf had no index (-1) or was already last in the chain
        // after re-parenting.
        if ((sibling != -1) && sibling != (CodeRewriter.countChain(branch) - 1)) {
            CodeRewriter.linkNodes(leaf, BoardLayout.nthChild(sibling, branch), branch);
        }

        // Centres the leaf vertically. For example, textHeight 12 and a leaf second component of 4
        // give (12 - 4) / 2 = 4.
        Board.setPosition(BoardLayout.makePair(getPosition(leaf), CodeRewriter.getWidth(leaf))[0], (short)((textHeight - BoardLayout.makePair(Board.getSpanOf(leaf), CodeRewriter.getLength(leaf))[1]) / 2), leaf);
    }

    /**
     * Returns whether a unit and the child units its kind depends on are all resolved, recursing
     * by node.count. The && chains stop at the first false.
     */
    public static boolean isResolved(Unit node) {
        switch (node.count) {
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
}
