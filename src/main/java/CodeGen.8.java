/*
 * Routes input keys through a tree of Unit nodes and builds, wires and lays out those nodes; each
 * node's kind is the number in count and its links sit in the untyped slots array. canApply passes
 * a key down through child slots until some kind acts on it or turns it down. createNode turns a
 * command number into a new Unit and falls back to makeHandler. buildNode and updateChild fill or
 * replace a node's child slots, and resolveNode builds and caches a tree of blocks for an int key.
 * Several methods read shared state through Board.getRoot().slots[10] and the static fields of
 * CodeRewriter.
 */
import java.util.Vector;

/**
 * Holds only static methods, and each one takes the node it works on as its last argument.
 */
public final class CodeGen {

    /**
     * Returns whether a node of the kind in count takes the key. Container kinds pass the key to a
     * child in slot 5, 10, 11 or 20 and return its answer, so one call walks down the tree until
     * some kind accepts, acts on or turns down the key. Kinds not listed here return false.
     */
    public static boolean canApply(int key, Unit node) {
        switch(node.count) {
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
                    if(((Unit)node.slots[10]).state != 0 && canApply(key, (Unit)node.slots[10]) && !Board.isTerminal((Unit)node.slots[16])) {
                        handled = true;
                    } else {
                        handled = false;
                    }

                    if(!handled) {
                        handled = canApply(key, (Unit)node.slots[20]);
                    }

                    if(!handled) {
                        handled = canApply(key, (Unit)node.slots[11]);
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
                            BoardLayout.setScrollDirection(0, (Unit)node.slots[2]);
                            break;
                        default:
                            break;
                    }
                }

                return canApply(key, (Unit)node.slots[5]);
            case 17:
                return canApply(key, (Unit)node.slots[20]);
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
                // CodeRewriter.rewrite with slots 2 and 6; any other key, or an inactive node,
                // returns false.
                if(node.state != 0 && (key == 1 || key == 2 || key == 5 || key == 6)) {
                    handled = CodeRewriter.rewrite((Unit)node.slots[2], -121, key, (Unit)node.slots[6]);
                }

                return handled;
            }
            case 130:
            case 131:
                // Both kinds accept only through slot 10, and only when that child is active.
                return ((Unit)node.slots[10]).state != 0 && canApply(key, (Unit)node.slots[10]);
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

                            // Every move made here ends with emitStatement and returns true, even
                            // when clamping left the selection where it was.
                            emitStatement(node);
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
                        Unit target = (Unit)CodeRewriter.getValue(slot, (Unit)((Unit)node.slots[1]).slots[0]);
                        // The key is used only when the target it looks up has flags[1] set; the
                        // answer is then whatever processState returns for the target's height
                        // value, applied to slot 0.
                        if(target.flags[1] != 0) {
                            return Board.processState(CodeRewriter.getHeightValue(target), (Unit)node.slots[0]);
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
                            // processState.
                            if(!((boolean[])node.slots[3])[index]) {
                                Unit owner = (Unit)node.slots[0];
                                Board.processState(CodeRewriter.getHeightValue(Board.getSubBlock(index, node)), owner);
                            }

                            return true;
                        }
                        default:
                            break;
                    }
                }

                return false;
            case 204:
                return canApply(key, (Unit)node.slots[20]);
            default:
                return false;
        }
    }

    /**
     * Follows slots[1] through nodes of kind 112 and returns stats[0] of the first node of any
     * other kind; the chain must reach such a node.
     */
    public static int getSlot(Unit node) {
        if(node.count != 112) {
            return node.stats[0];
        }

        return getSlot((Unit)node.slots[1]);
    }

    public static short getCode2(Unit node) {
        if(node.count != 125) {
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
                // Commands -14, -13, 2 and 4 call checkFlag with -47 on the node before they build
                // anything; the other commands skip that call.
                CodeRewriter.checkFlag(-47, node);
                created = new Unit(20, 2752596, 44);
                break;
            case -13:
                CodeRewriter.checkFlag(-47, node);
                created = new Unit(6);
                break;
            case -12: {
                // Command -12 adds a new kind-8 unit to the owner in slot 0 and resets current to
                // 0, and only then builds the kind-204 unit from current.slots[1].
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
                CodeRewriter.checkFlag(-47, node);
                created = new Unit(193);
                break;
            case 4: {
                CodeRewriter.checkFlag(-47, node);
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
                        if(Board.isNotReady((Unit)((Unit)Board.getRoot().slots[10]).slots[13])) {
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
                Board.removeChild((Unit)node.slots[0]);
                created = createNode(18, node);
                break;
            case 23:
                Board.removeChild((Unit)node.slots[0]);
                created = createNode(19, node);
                break;
            case 24:
                Board.removeChild((Unit)node.slots[0]);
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
        if(target.count != 54) {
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
        if(node.count != 79) {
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
        if(node.count != 33) {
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
                setPosition(Board.getSpanOf((Unit)node.slots[2]), y, topPanel);
                Unit topShadow = ((Unit[])node.slots[4])[0];
                setPosition(Board.getSpanOf((Unit)node.slots[2]), y, topShadow);
                // left panel
                CodeRewriter.setStateFlag(true, ((Unit[])node.slots[5])[1]);
                Board.setPosition((short)0, y, ((Unit[])node.slots[5])[1]);
                setPosition(x, height, ((Unit[])node.slots[5])[1]);
                // Shadows shift by the parity of the edge they follow. For an odd y, -(y % 2) is
                // -1, so the left shadow starts one unit higher and its height grows to height +
                // 1; for an even y the offset is 0.
                short leftOffset = (short)(-(y % 2));
                Board.setPosition((short)0, leftOffset, ((Unit[])node.slots[4])[1]);
                setPosition(x, (short)(height - leftOffset), ((Unit[])node.slots[4])[1]);
                // bottom panel
                CodeRewriter.setStateFlag(true, ((Unit[])node.slots[5])[2]);
                Board.setPosition((short)0, (short)(y + height), ((Unit[])node.slots[5])[2]);
                Unit bottomPanel = ((Unit[])node.slots[5])[2];
                // The bottom panel starts at y + height and fills the rest of slot 2's length;
                // with a length of 100, y of 20 and height of 50 it is 30 tall.
                setPosition(Board.getSpanOf((Unit)node.slots[2]), (short)(CodeRewriter.getLength((Unit)node.slots[2]) - y - height), bottomPanel);
                short bottomOffset = (short)(-((y + height) % 2));
                Board.setPosition((short)0, bottomOffset, ((Unit[])node.slots[4])[2]);
                Unit bottomShadow = ((Unit[])node.slots[4])[2];
                setPosition(Board.getSpanOf((Unit)node.slots[2]), (short)(CodeRewriter.getLength((Unit)node.slots[2]) - y - height - bottomOffset), bottomShadow);
                // right panel
                CodeRewriter.setStateFlag(true, ((Unit[])node.slots[5])[3]);
                Board.setPosition((short)(x + width), y, ((Unit[])node.slots[5])[3]);
                Unit rightPanel = ((Unit[])node.slots[5])[3];
                // The right panel starts at x + width and fills the rest of the extent; with an
                // extent of 120, x of 10 and width of 80 it is 30 wide.
                setPosition((short)(Board.getSpanOf((Unit)node.slots[2]) - x - width), height, rightPanel);
                // The right shadow takes two parity offsets, one from x + width across and one
                // from y down, and grows its size by each.
                short rightOffsetX = (short)(-((x + width) % 2));
                short rightOffsetY = (short)(-(y % 2));
                Board.setPosition(rightOffsetX, rightOffsetY, ((Unit[])node.slots[4])[3]);
                Unit rightShadow = ((Unit[])node.slots[4])[3];
                setPosition((short)(Board.getSpanOf((Unit)node.slots[2]) - x - width - rightOffsetX), (short)(height - rightOffsetY), rightShadow);
                return;
            }

            for(int index = 0; index < 4; ++index) {
                CodeRewriter.setStateFlag(false, ((Unit[])node.slots[5])[index]);
            }
        }
    }

    /**
     * Builds a Block from the matrix looked up for the depth of node.slots[1]'s chain, then adds
     * two search results to it through addChildren.
     */
    public static Block createBlock(Unit node) {
        Block block = new Block(CodeRewriter.toBlockData(CodeRewriter.lookupMatrix(getDepth((Unit)node.slots[1]), node)));
        return addChildren(block, node);
    }

    /**
     * Returns the holder for key in context and builds its block tree on first use. The block's
     * children come from Board.allocate and are resolved the same way, with the same code and
     * context. An entry that findEntry reports as resolved is reused rather than rebuilt.
     */
    public static Unit resolveNode(int key, short code, int depth, Unit context) {
        // allocate writes the child keys into this array and returns how many it wrote, so a key
        // can have at most 15 children.
        int[] children = new int[15];
        int childCount = Board.fillSequence(key, children, code, context);
        Unit entry = BoardLayout.findEntry(key, context);
        Unit result = entry;
        boolean cached;
        if(entry != null && BoardLayout.isResolved(entry)) {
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
                offset = BoardLayout.indexOfShort(code, (Unit)((Unit)Board.getRoot().slots[10]).slots[10]);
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

            // When CodeRewriter.dirty is set, a garbage collection is requested before the block
            // is queued or moved on.
            if(CodeRewriter.dirty) {
                Runtime.getRuntime().gc();
            }

            // an inactive context queues the block, an active one advances it at once
            if(deferred) {
                Vector queue = (Vector)CodeRewriter.mainThread.slots[7];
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

    public static Block addChildren(Block block, Unit context) {
        Block first = new Block(BoardLayout.mapIndexToConstant((short)182));
        Block second = new Block(BoardLayout.mapIndexToConstant((short)183));
        CodeRewriter.emitSearchResult(block, first, 0, context);
        CodeRewriter.emitSearchResult(block, second, 1, context);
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

        // refresh and resetOperand run for every mode, including a mode that left slot 20 null.
        Board.refresh((Unit)node.slots[20]);
        CodeRewriter.resetOperand(node);
        if(!wasEmpty) {
            updateOpcode((Unit)node.slots[20]);
        }
    }
}
