public final class Board {

    public static void buildSlots(int n, Unit objects) {
        CodeGen.releaseSlots(objects);
        // The rank is narrowed to a signed byte before comparing, so only the low eight bits
        // decide whether n is forced to 7.
        if (((byte) BoardLayout.indexAt(n, (Unit) objects.slots[19]).rank) == 7) {
            n = 7;
        }

        int objectId = n;
        // n == 7 takes this branch even when hasItem reports no item, so a forced 7 always
        // refreshes stats[5] from the frame codes.
        if (CodeGen.hasItem(n, (Unit) ((Unit) Board.getRoot().slots[10]).slots[13]) || n == 7) {
            objects.stats[5] = BoardLayout.countOf(CodeRewriter.frameCodesFor(objectId, (Unit) ((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]).slots[4]));
        }

        boolean boolean0 = false;
        short short0 = 0;
        Unit factory = BoardLayout.nthChild(0, (Unit) objects.slots[18]);
        Unit painter = (Unit) CodeRewriter.getValue(5, (Unit) ((Unit) objects.slots[5]).slots[0]);
        int int0;
        // A count of zero still builds one frame, so every later array gets length 1 and the loop
        // below runs once, using the default block.
        if (objects.stats[5] == 0) {
            int0 = 1;
        } else {
            int0 = objects.stats[5];
        }

        int frames = int0;
        Unit object = (Unit) objects.slots[18];
        object.stats[0] = int0;
        // The slot array is resized to the new frame count, keeping only the first min(new count,
        // stats[1]) old entries. For example, going from 4 to 2 keeps entries 0 and 1, and going
        // from 2 to 4 leaves entries 2 and 3 null.
        Unit[] dst = new Unit[object.stats[0]];
        int n2;
        if (object.stats[0] < object.stats[1]) {
            n2 = object.stats[0];
        } else {
            n2 = object.stats[1];
        }

        for (int n4 = n2, i = 0; i < n4; i++) {
            dst[i] = ((Unit[]) object.slots[4])[i];
        }

        object.slots[4] = dst;
        ((Unit) objects.slots[18]).stats[1] = frames;
        objects.slots[14] = new Unit[frames];

        // Every entry is nulled here, and the loop below fills each index j, so slots 14 and 22
        // always end up with one entry per frame.
        int i;
        for (i = 0; i < ((Unit[]) objects.slots[14]).length; i++) {
            ((Unit[]) objects.slots[14])[i] = null;
        }

        objects.slots[22] = new Unit[frames];

        for (i = 0; i < ((Unit[]) objects.slots[22]).length; i++) {
            ((Unit[]) objects.slots[22])[i] = null;
        }

        for (int j = 0; j < frames; j++) {
            int id = objectId;
            Block block;
            // With no frame codes, the text comes from a stored value: key 36 when the object id
            // is 7, otherwise 35.
            if (objects.stats[5] == 0) {
                block = new Block((Block) CodeRewriter.getValue(objectId == 7 ? 36 : 35,
                        (Unit) ((Unit) objects.slots[5]).slots[0]));

                while (tryInsertAll(block, id)) {
                }
            } else {
                // Frame codes are read in reverse. With stats[5] == 3, frame j = 0 uses code index
                // 2 and j = 2 uses index 0.
                block = new Block(CodeRewriter.fetchString(((int[]) CodeRewriter.frameCodesFor(n,
                                (Unit) ((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]).slots[4]).slots[0])
                                [objects.stats[5] - j - 1]));

                CodeRewriter.tagBlock(block, n);
                // Children are only added for ids other than 7, so a forced 7 produces bare tagged
                // blocks.
                if (n != 7) {
                    CodeGen.addChildren(block, entryFor(n,
                            (Unit) ((Unit) Board.getRoot().slots[10]).slots[13]));
                }
            }

            Unit object2 = new Unit(19);
            Unit[] dst2 = new Unit[2];
            dst2[0] = (Unit) CodeRewriter.getValue(32,
                    (Unit) ((Unit) objects.slots[5]).slots[0]);
            dst2[1] = (Unit) CodeRewriter.getValue(33,
                    (Unit) ((Unit) objects.slots[5]).slots[0]);
            // A Unit built with new Unit(19) starts with slots[4] unset, so this clear only
            // matters if the constructor fills that slot.
            if ((Unit[]) object2.slots[4] != null) {
                object2.slots[4] = null;
            }

            object2.slots[3] = dst2[0];
            Unit[] dst3 = new Unit[2];
            for (int k = 0; k < 2; k++) {
                dst3[k] = dst2[k];
            }

            object2.slots[4] = dst3;
            BoardLayout.measureText(object2);
            refreshLayout(object2);
            // getSize is called twice with the same arguments; element 0 gives x and element 1
            // gives y.
            CodeGen.setPosition(BoardLayout.getSize(getSpanOf(painter),
                    CodeRewriter.getLength(painter))[0],
                    BoardLayout.getSize(getSpanOf(painter),
                            CodeRewriter.getLength(painter))[1], object2);

            // After changing the rank, the text is re-measured only when the new rank is non-zero,
            // which always holds for 1, and the layout is refreshed in either case.
            if (1 != object2.rank) {
                object2.rank = 1;
                if (object2.rank != 0) {
                    BoardLayout.measureText(object2);
                }

                refreshLayout(object2);
            }

            setText(block, object2);
            setOwnerItem(j, object2, (Unit) objects.slots[18]);
            ((Unit[]) objects.slots[22])[j] = object2;
            // Each row is built from the label's flags[2], the running vertical offset and the
            // alternating flag, so consecutive rows get opposite flag values.
            Unit object3 = new Unit(object2.flags[2], short0, boolean0, 215);

            ((Unit[]) objects.slots[14])[j] = object3;
            CodeGen.initNode(object3);
            CodeGen.dispatchLayout(object3);
            setPosition((short) 0, short0, object3);
            // Both the row and its label are parented to child 0 of slots[18]. The row is added
            // first, so the label is added after it.
            BoardLayout.setParent(factory, object3);
            BoardLayout.setParent(factory, object2);
            // The label's x position equals the width of the row's slots[4] child, so it sits just
            // right of that child.
            setPosition(getSpanOf((Unit) object3.slots[4]), short0, object2);
            if (!boolean0) {
                boolean0 = true;
            } else {
                boolean0 = false;
            }

            // The offset accumulates row lengths. Rows of length 20, 20 and 30 start at 0, 20 and
            // 40, and the short cast wraps once the sum passes 32767.
            short0 = (short) (short0 + CodeRewriter.getLength(object3));
        }

        Unit object5 = (Unit) objects.slots[18];
        BoardLayout.clearStates(object5);
        BoardLayout.updateScrollArrows(object5);
        CodeGen.layoutItems((Unit) objects.slots[17]);
    }

    public static short getAltCode(Unit value) {
        return (short) ((value.count != 201) ? 0 : 13);
    }

    public static void handleOpcode(Unit value) {
        // The default label sits ahead of case 205, but Java still routes 205 to its own case, so
        // the order of labels does not matter.
        switch (value.count) {
            case 0:
                Unit child = (Unit) value.slots[7];

                // Children 1 through 6 of child.slots[2] are all set active. The pair (2l+2, 2l+1)
                // covers 2,1 then 4,3 then 6,5.
                for (int l = 0; l < 3; l++) {
                    CodeRewriter.setStateFlag(true, BoardLayout.nthChild(2 * l + 2, (Unit) child.slots[2]));
                    CodeRewriter.setStateFlag(true, BoardLayout.nthChild(2 * l + 1, (Unit) child.slots[2]));
                }

                ((Unit) value.slots[7]).target = 0;
                ((Unit) value.slots[7]).index = 0;
                ((int[]) ((Unit) value.slots[7]).slots[7])[0] = 1;
                CodeRewriter.setElement(0, 2, (Unit) value.slots[7]);
                ((int[]) ((Unit) value.slots[7]).slots[7])[1] = 1;
                CodeRewriter.setElement(1, 91, (Unit) value.slots[7]);
                ((int[]) ((Unit) value.slots[7]).slots[7])[2] = 1;
                CodeRewriter.setElement(2, 92, (Unit) value.slots[7]);
                Unit root = (Unit) value.slots[3];
                CodeGen.attach(BoardLayout.loadEntry(98), root);
                CodeRewriter.resetTail((Unit) value.slots[5]);
                break;

            case 30:
                Block block3 = new Block(CodeRewriter.loadRecord(13, value));
                int n16 = CodeRewriter.readArg(CodeRewriter.resolveTarget((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]));

                while (tryInsertAll(block3, n16)) {
                }

                CodeGen.processLabel(block3, (Unit) value.slots[3]);
                updateToggles(value);
                if (CodeRewriter.getHeightValue(CodeRewriter.resolveTarget((Unit) ((Unit) Board.getRoot().slots[10]).slots[13])) == 2) {
                    CodeRewriter.setFlags(17, false, (Unit) ((Unit) Board.getRoot().slots[10]).slots[11]);
                }

                CodeRewriter.resetTail((Unit) value.slots[5]);
                break;

            case 39:
                CodeRewriter.setStateFlag(true, (Unit) value.slots[6]);
                Unit unit6 = (Unit) value.slots[6];
                int key5 = CodeGen.getKey(Board
                        .getTarget((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]));
                BoardLayout.applyKey(key5, unit6);
                resolveTarget(value);
                CodeRewriter.setStateFlag(false, (Unit) value.slots[6]);
                break;

            case 46:
                break;

            case 55:
                Unit unit13 = new Unit(14);
                unit13.slots[1] = (Unit) value.slots[0];
                // The first value read is discarded. stats[0] is cleared before the second read
                // and then set to that read's result.
                CodeGen.readInt(unit13);
                value.stats[0] = 0;
                int n23 = CodeGen.readInt(unit13);
                value.stats[0] = n23;
                short level3 = Board.readShort(unit13);

                // The array has level3 + 1 entries but only level3 are filled, so the last entry
                // stays 0. A negative level makes the array size invalid when level3 + 1 is below
                // zero.
                value.slots[2] = new int[level3 + 1];
                for (int n24 = 0; n24 < level3; n24++) {
                    int arg = CodeGen.readInt(unit13);
                    ((int[]) value.slots[2])[n24] = arg;
                }
                break;

            case 174:
                value.state = 0;
                Board.processBlocks(value);
                value.stats[1] = 3;
                CodeGen.dispatchMessage(value);
                break;

            // Entries 0 through 5 are set to 1 and entry 6 to -1, and stats[0] is set to 6 to
            // point at that final entry. The array must hold at least 7 entries.
            case 161:
                ((int[]) value.slots[0])[0] = 1;
                ((int[]) value.slots[0])[1] = 1;
                ((int[]) value.slots[0])[2] = 1;
                ((int[]) value.slots[0])[3] = 1;
                ((int[]) value.slots[0])[4] = 1;
                ((int[]) value.slots[0])[5] = 1;
                ((int[]) value.slots[0])[7 - 1] = -1;
                value.stats[0] = 7 - 1;
                break;

            case 141:
                CodeGen.emitStatement(value);
                break;

            default:
                Block block = new Block(CodeRewriter.loadRecord(12, value));
                int key = CodeGen.getKey(Board
                        .getTarget((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]));
                // tryInsert is repeated until it returns false. The loop has no other exit.
                while (CodeGen.tryInsert(block, key)) {
                }

                CodeGen.processLabel(block, (Unit) value.slots[3]);
                CodeRewriter.setActive(true, (Unit) value.slots[1]);
                break;

            case 205:
                Block block2 = new Block(CodeRewriter.loadRecord(13, value));
                int key3 = CodeRewriter.readArg(Board
                        .getTarget((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]));

                while (tryInsertAll(block2, key3)) {
                }

                CodeGen.processLabel(block2, (Unit) value.slots[3]);
                break;
        }
    }

    public static Unit getSubBlock(int key, Unit value) {
        Unit child = BoardLayout.nthChild(1, (Unit) value.slots[2]);
        Unit unit2 = BoardLayout.nthChild(BoardLayout.indexForKey(key), child);
        return unit2;
    }

    public static void applyModifier(Unit value) {
        // The instanceof test passes for any non-null value, so in practice only the isLinked
        // check with 173 filters here.
        if (value instanceof Unit && CodeRewriter.isLinked(((Unit) value).count, (short) 173)) {
            // Ranks are compared as signed bytes. Each negative rank below selects one rendering
            // path, and any other rank does nothing.
            if ((byte) value.rank == -1) {
                return;
            }

            if ((byte) value.rank == -5) {
                CodeRewriter.renderPass(value, true);
                return;
            }

            if ((byte) value.rank == -4) {
                CodeRewriter.renderPass(value, false);
                return;
            }

            if ((byte) value.rank == -6) {
                // Layout is only done when flags[1] is set. flags[3] picks the candidate style,
                // and for this rank the styled cell is child 3.
                if (value.flags[1] != 0) {
                    boolean candidate = value.flags[3] != 0;
                    int statementId = candidate ? 115 : 84;
                    BoardLayout.layoutCell(value, statementId, 1, false, true);
                    styleCell(BoardLayout.nthChild(3, value), candidate, false, false, false);
                    BoardLayout.finishLayout(value);
                }
                return;
            }

            if ((byte) value.rank == -10) {
                if (value.flags[1] != 0) {
                    boolean candidate = value.flags[3] != 0;
                    boolean canMove = BoardLayout.canMove(value);
                    int statementId = candidate ? 120 : 69;
                    // x is pinned to 120, and y is taken from element 1 of getSize.
                    CodeGen.setPosition((short) 120, BoardLayout.getSize(getSpanOf(value),
                            CodeRewriter.getLength(value))[1], value);
                    BoardLayout.layoutCell(value, statementId, 0, canMove, false);
                    styleCell(BoardLayout.nthChild(1, value), candidate, canMove, false, false);
                }

                return;
            }

            if ((byte) value.rank == -7) {
                CodeRewriter.setStateFlag(value.flags[1] != 0, value);
                return;
            }

            // Ranks -8 and -9 share one path. Rank -8 applies code 0 or 1 and rank -9 applies 2 or
            // 3, with flags[2] choosing the odd code. Visibility follows flags[1] either way.
            if ((byte) value.rank == -8 || (byte) value.rank == -9) {
                Unit section = BoardLayout.nthChild(0, value);
                byte rank8 = (byte) value.rank;
                if (value.flags[1] != 0) {
                    if (value.flags[2] != 0) {
                        if (rank8 == (byte) -8) {
                            BoardLayout.applyCode(1, section);
                        } else {
                            BoardLayout.applyCode(3, section);
                        }
                    } else {
                        if (rank8 == (byte) -8) {
                            BoardLayout.applyCode(0, section);
                        } else {
                            BoardLayout.applyCode(2, section);
                        }
                    }
                }

                CodeRewriter.setStateFlag(value.flags[1] != 0, value);
                return;
            }

            if ((byte) value.rank == -11) {
                if (value.flags[1] != 0) {
                    boolean candidate = value.flags[3] != 0;
                    int statementId = candidate ? 128 : 90;
                    Unit child = BoardLayout.nthChild(1, value);
                    boolean primary = false;
                    boolean beginSpecial = false;
                    // Only kind 55 marks the cell as primary and begins the special style.
                    if (CodeRewriter.kindOf(value) == 55) {
                        primary = true;
                        beginSpecial = true;
                    }

                    BoardLayout.layoutCell(value, statementId, 0, primary, false);
                    styleCell(child, candidate, false, beginSpecial, false);
                    Unit details = BoardLayout.nthChild(2, value);
                    // The details child starts at the right edge of child 1, which is its position
                    // plus its extent.
                    setPosition((short) (CodeGen.getPosition(child) + getSpanOf(child)),
                            CodeRewriter.getWidth(details), details);
                    boolean secondary = candidate;
                    // Every child in the details chain gets code 1 when the cell is a candidate
                    // and 0 otherwise.
                    for (int i = 0; i < CodeRewriter.countChain(details); i++) {
                        BoardLayout.applyCode(secondary ? 1 : 0, BoardLayout.nthChild(i, details));
                    }

                    BoardLayout.finishLayout(value);
                }
            }
        }
    }

    public static int findBlockIndex(Unit value) {
        // This walks slots[1] links until a unit with count 79 is found. Recursion depth equals
        // the length of that chain.
        if (value.count != 79) {
            return findBlockIndex((Unit) value.slots[1]);
        }
        return value.stats[7];
    }

    public static boolean dispatchInstruction(int n, Unit value) {
        // Opcodes are tried in three tiers: sub-state tokens, then node operations, then
        // root-level commands. The method returns false only when no tier matches n.
        boolean var10 = true;
        Unit unit2;
        if (n == -61) {
            unit2 = CodeGen.getSubState((Unit) value.slots[0]);
            if (unit2 != null) {
                CodeRewriter.handleToken(unit2);
            }
        } else {
            if (n != -62) {
                var10 = false;
            } else {
                unit2 = CodeGen.getSubState((Unit) value.slots[0]);
                if (unit2 != null) {
                    updateFocus(unit2);
                }
            }
        }

        if (!var10) {
            var10 = true;
            unit2 = (Unit) value.slots[0];
            if (n == -75) {
                CodeGen.refreshChild(value);
            } else if (n == -74) {
                // The trailing 0 is a sentinel that ends the loop, so 0 itself can never be
                // appended as a node.
                int[] array = new int[]{-11, -10, -4, -9, -6, 0};

                for (int index = 0; array[index] != 0; ++index) {
                    // Entry -6 is only added when both modes report 2
                    if (array[index] == -6) {
                        Unit settings = (Unit) ((Unit) getRoot().slots[10]).slots[10];
                        short mode;
                        // A target of 2 defers to getCodeA. Entry -6 is kept only when the
                        // resolved mode and the second byte of the settings are both 2.
                        if ((mode = settings.target) == 2) {
                            mode = BoardLayout.getCodeA();
                        }

                        if (mode != 2 || BoardLayout.getByteAt2(settings) != 2) {
                            continue;
                        }
                    }

                    appendNode(CodeGen.createNode(array[index], value),
                            (Unit) value.slots[0]);
                }

                CodeGen.attachChild(CodeGen.getSubState((Unit) value.slots[0]), (Unit) value.slots[1]);
            } else if (n == -73) {
                BoardLayout.applyPending(0, unit2);
                CodeRewriter.copyState(CodeGen.createNode(-11, value), value);
            } else if (n == -72) {
                unit2 = CodeGen.getSubState((Unit) value.slots[0]);
                if (unit2 != null && getOperandCount(unit2) != 36) {
                    CodeGen.attachChild(unit2, (Unit) value.slots[1]);
                }
            } else if (n == -60) {
                CodeGen.refreshChild(value);
            } else if (n == -47) {
                BoardLayout.applyPending(0, unit2);
            } else {
                // Any other opcode is tried as a node. A null result makes the root-level tier
                // below handle it.
                unit2 = CodeGen.createNode(n, value);
                if (unit2 != null) {
                    CodeRewriter.copyState(unit2, value);
                } else {
                    var10 = false;
                }
            }

            if (!var10) {
                Unit unit3 = getRoot();
                unit2 = (Unit) ((Unit) unit3.slots[10]).slots[17];
                var10 = true;
                if (n == -81) {
                    if (CodeGen.getSlot((Unit) ((Unit) unit3.slots[10]).slots[14]) != -1) {
                        CodeRewriter.checkFlag(-32, value);
                    } else {
                        CodeRewriter.resetTo(0, (Unit) ((Unit) unit3.slots[10]).slots[14]);
                        CodeRewriter.checkFlag(4, value);
                    }
                } else if (n == -66) {
                    resetObject(unit3);
                    CodeRewriter.checkFlag(-73, value);
                } else if (n == -65) {
                    CodeRewriter.resetTo(1, (Unit) ((Unit) unit3.slots[10]).slots[14]);
                    CodeRewriter.checkFlag(4, value);
                } else if (n == -64) {
                    Unit unit4 = CodeGen.getSubState((Unit) value.slots[0]);
                    if (unit4 != null) {
                        BoardLayout.handleKind(unit4);
                    }
                } else if (n == -63) {
                    CodeRewriter.resetTo(0, (Unit) ((Unit) unit3.slots[10]).slots[14]);
                    CodeRewriter.checkFlag(4, value);
                } else if (n == -59) {
                    CodeGen.startTask(unit3);
                } else if (n == -58) {
                    unit2.state = 0;
                } else if (n == -57) {
                    unit2.state = 1;
                } else if (n == -56) {
                    BoardLayout.setEnabledForCurrent(false);
                } else if (n == -55) {
                    BoardLayout.setEnabledForCurrent(true);
                } else if (n == -49) {
                    BoardLayout.setMusicEnabled(false, unit2);
                } else if (n == -48) {
                    BoardLayout.setMusicEnabled(true, unit2);
                } else if (n == 6) {
                    resetPanel((Unit) ((Unit) Board.getRoot().slots[10]).slots[14]);
                    CodeRewriter.checkFlag(-47, value);
                    CodeRewriter.checkFlag(-11, value);
                } else if (n == 54) {
                    CodeRewriter.resetTo(3, (Unit) ((Unit) Board.getRoot().slots[10]).slots[14]);
                    CodeRewriter.checkFlag(-73, value);
                } else if (n == 93) {
                    CodeRewriter.resetTo(8, (Unit) ((Unit) Board.getRoot().slots[10]).slots[14]);
                    CodeRewriter.checkFlag(4, value);
                } else {
                    var10 = false;
                }
            }

            return var10;
        }

        return var10;
    }

    private static void finishChain(Unit value) {
        if (value.count != 114) {
            finishChain((Unit) value.slots[5]);
        } else {
            BoardLayout.resetState((Unit) value.slots[8]);
        }

    }

    public static void renderTruncatedLabel(Unit value) {
        // Only label indices 0 through 11 are rendered. Any other value leaves the label and its
        // layers untouched.
        if (value.stats[2] > -1 && value.stats[2] < 12) {
            Block block = new Block(BoardLayout.loadEntry(CodeRewriter.offsetFor(value.stats[2], false)));
            short limit = getSpanOf(CodeRewriter.getChild((Unit) value.slots[26]));
            int width = matchPattern(block, (Unit) ((Unit) value.slots[26]).slots[3]);
            if (width > limit) {
                CodeRewriter.trimTrailingSpaces(block);
                // A label that is empty after trimming gets a single space instead of an ellipsis.
                if (block.elements[0] != 0) {
                    // Append an ellipsis, then drop characters before it until the label fits
                    Block suffix = CodeRewriter.encodeString("...");
                    BoardLayout.appendShorts(suffix.elements, block);
                    width = matchPattern(block, (Unit) ((Unit) value.slots[26]).slots[3]);

                    while (width >= limit) {
                        // Characters just ahead of the appended "..." are removed one at a time
                        // until the width is strictly below the limit, so the suffix itself is
                        // kept.
                        BoardLayout.truncateAt(CodeGen.arrayLength(block.elements) - 4, 1, block);
                        width = matchPattern(block, (Unit) ((Unit) value.slots[26]).slots[3]);
                    }

                    // Spaces (code 32) left just ahead of the ellipsis are removed so it follows
                    // text directly.
                    while (block.elements[CodeGen.arrayLength(block.elements) - 2] == 32) {
                        BoardLayout.truncateAt(CodeGen.arrayLength(block.elements) - 2, 1, block);
                    }
                } else {
                    Block suffix = CodeRewriter.encodeString(" ");
                    BoardLayout.appendShorts(suffix.elements, block);
                }
            }

            setText(block, (Unit) value.slots[26]);
            CodeRewriter.setStateFlag(true, (Unit) value.slots[25]);
            Unit object2 = (Unit) ((Unit) getRoot().slots[10]).slots[13];
            if (isFlagSet(value.stats[2], object2)) {
                Unit candidate = (Unit) ((Unit) ((Unit) getRoot().slots[10]).slots[13]).slots[10];
                Unit found = CodeGen.findByIndex(value.stats[2], candidate);
                int oper = CodeRewriter.readArg(found);
                // Operands -1 and 6 have no bounds entry, so both hide the marker and its frame.
                if (oper != -1 && oper != 6) {
                    short[] bounds = (short[]) CodeRewriter.getValue(20 + oper,
                            (Unit) ((Unit) value.slots[1]).slots[0]);
                    CodeRewriter.setStateFlag(true, (Unit) value.slots[18]);
                    setColor(bounds, (Unit) value.slots[18]);
                    attachParent(loadFrame(oper, 0, (Unit) value.slots[4]), (Unit) value.slots[21]);
                    CodeRewriter.setStateFlag(true, (Unit) value.slots[21]);
                    short left = (short) (CodeGen.getPosition((Unit) value.slots[30])
                            - CodeGen.getPosition((Unit) value.slots[31]));
                    // The frame is centred on slots[30]. An extent of 100 with a frame extent of
                    // 20 gives an offset of left + 40.
                    short left2 = (short) (left + ((getSpanOf((Unit) value.slots[30])
                            - getSpanOf((Unit) value.slots[21])) / 2));
                    short top = (short) (CodeRewriter.getWidth((Unit) value.slots[30])
                            - CodeRewriter.getWidth((Unit) value.slots[31]));

                    setPosition(left2, top, (Unit) value.slots[21]);
                    Unit target = (Unit) ((Unit) getRoot().slots[10]).slots[13];
                    CodeRewriter.tableValue(CodeRewriter.valueAt(value.stats[2], target), value);
                } else {
                    CodeRewriter.setStateFlag(false, (Unit) value.slots[21]);
                    CodeRewriter.setStateFlag(false, (Unit) value.slots[18]);
                    CodeRewriter.resetLayer(false, value);
                }
            } else {
                if (!BoardLayout.hasPendingItem((Unit) value)) {
                    CodeRewriter.setStateFlag(false, (Unit) value.slots[25]);
                }

                CodeRewriter.setStateFlag(false, (Unit) value.slots[21]);
                CodeRewriter.setStateFlag(false, (Unit) value.slots[18]);
                CodeRewriter.resetLayer(false, value);
            }
        }

    }

    public static void loadBytesInto(Unit trg, byte[] src, Unit value) {
        loadImageData((byte[]) trg.slots[0], src, value);
        value.slots[0] = null;
    }

    public static void setupBranch(int key, Unit value) {
        Unit branch = BoardLayout.nthChild(CodeRewriter.mapCount(key), (Unit) value.slots[2]);
        int style = 120;
        // Style 128 is used only when this key is the current one and its entry is enabled.
        // Otherwise the style is 120.
        if (value.stats[0] == key && ((int[]) value.slots[7])[key] == 1) {
            style = 128;
        }

        int depIndex = 3;
        int strIndex = 5;
        // For an enabled entry, the current key uses indices 1 and 5 and the other keys use 2 and
        // 6. A disabled entry keeps 3 and 5 and is hidden.
        if (((int[]) value.slots[7])[key] == 1) {
            depIndex = value.stats[0] != key ? 2 : 1;
            strIndex = value.stats[0] != key ? 6 : 5;
            CodeRewriter.setStateFlag(value.stats[0] == key, branch);
        } else {
            CodeRewriter.setStateFlag(false, branch);
        }

        Unit dep = (Unit) CodeRewriter.getValue(depIndex, (Unit) ((Unit) value.slots[1]).slots[0]);
        Unit newStr = (Unit) CodeRewriter.getValue(strIndex, (Unit) ((Unit) value.slots[1]).slots[0]);
        Unit node = BoardLayout.nthChild(6, branch);
        CodeGen.setParent(newStr, node);
        if (value.stats[0] == key) {
            // The offset is twice the node's short value plus 2. A value of 5 places children 3
            // and 7 at the branch width plus 12.
            int targetPos = 2 * CodeRewriter.readShort(node) + 1 + 1;
            Unit unit6 = BoardLayout.nthChild(3, (Unit) value.slots[2]);
            setPosition(CodeGen.getPosition(unit6),
                    (short) (CodeRewriter.getWidth(branch) + targetPos), unit6);
            CodeRewriter.setStateFlag(false,
                    BoardLayout.nthChild(5, (Unit) value.slots[2]));
            unit6 = BoardLayout.nthChild(7, (Unit) value.slots[2]);
            setPosition(CodeGen.getPosition(unit6),
                    (short) (CodeRewriter.getWidth(branch) + targetPos), unit6);
        }

        BoardLayout.applyAt(branch, style, 0, dep);
    }

    public static void appendPrefixedCode(Block block, int blockIndex) {
        Block needle = new Block(BoardLayout.lookupShort((short) 179));
        // The block's range matching the 179 entry is replaced by entry 67 + blockIndex, with the
        // range length equal to the needle's byte length.
        int idx = CodeRewriter.indexOfSubsequence(needle, block);
        Block replacement = BoardLayout.loadEntry(67 + blockIndex);
        int start = idx;
        int len = CodeGen.arrayLength(needle.elements);

        replaceRange(start, replacement, len, block);
    }
}
