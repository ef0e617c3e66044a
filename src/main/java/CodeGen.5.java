/**
 * Builds the state of Unit nodes from each node's count value, and partly resets one node.
 * initNode is the entry point. It switches on count, loads screens through BoardLayout.loadScreen,
 * allocates typed arrays in the slots and creates child Units. Each child is stored in a slot of
 * the parent and then passed back into initNode, so one call builds a whole subtree depth first.
 * Several cases read Board.getRoot() and its nested slots 10, 13 and 14, so that root must already
 * be built before those node types are initialized. resetNode and setSlotValue write into slot
 * contents that earlier code has already put in place.
 */
public final class CodeGen {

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
        // Any count value not listed here reaches the default branch, so an unknown type still
        // gets Board.pickRandomSlot rather than being skipped.
        switch (unit.count) {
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
                Unit unit_2 = new Unit(unit, 147);
                unit.slots[15] = unit_2;
                CodeGen.initNode((Unit) unit.slots[15]);
                Unit unit_3 = new Unit(unit, 51);
                unit.slots[19] = unit_3;
                CodeGen.initNode((Unit) unit.slots[19]);
                Unit unit_4 = new Unit(unit, 184);
                unit.slots[16] = unit_4;
                CodeGen.initNode((Unit) unit.slots[16]);
                // This child also takes the view that BoardLayout.getOwnerView returns for
                // root.slots[10].slots[13]. That path needs the root and both nested slots to hold
                // Units, or the casts or the null dereference throw.
                Unit unit_5 = new Unit(unit, BoardLayout.getOwnerView((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]), 125);
                unit.slots[17] = unit_5;
                CodeGen.initNode((Unit) unit.slots[17]);
                // The last child is built from the same root path: its key and second constructor
                // argument come from the target that Board.getTarget finds there. The child's type
                // therefore depends on that target and is not a fixed number.
                Unit unit_6 = Board.getTarget((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]);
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
                Board.pickRandomSlot(unit);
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
                Unit unit_ = new Unit(unit, BoardLayout.getOwnerView((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]), 81);
                unit.slots[14] = unit_;
                CodeGen.initNode((Unit) unit.slots[14]);
            } break;
            case 47: case 109: {
                // Types 47 and 109 share one screen key, stored in slots[1].
                Unit content = BoardLayout.loadScreen(491535);
                unit.slots[1] = content;
            } break;
            case 51: {
                Unit content = BoardLayout.loadScreen(425997);
                unit.slots[1] = content;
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
                BoardLayout.setScrollDirection(unit);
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
                // setScrollDirection runs before slots[3] and slots[5] are read below. The cases
                // that follow expect those slots to hold Units by this point.
                BoardLayout.setScrollDirection(unit);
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
            // and run Board.pickRandomSlot.
            case 92: {
            } break;
            case 102: {
                // stats[1] selects one of eight fixed screen keys. For example, style 3 gives
                // 1245222. Any value outside 0 to 7, negatives included, gives 182.
                int style = (int) unit.stats[1];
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
                // The screen in slots[8] and the type 80 child in slots[4] exist only when
                // Board.isActive2 returns true. Otherwise both slots keep whatever they held
                // before.
                if (Board.isActive2(unit)) {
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
                // The type 33 child uses slots[0] of this node as its parent, so slots[0] must
                // hold a Unit or null when this runs.
                Unit unit_ = new Unit((Unit) unit.slots[0], 33);
                unit.slots[3] = unit_;
                CodeGen.initNode((Unit) unit.slots[3]);
            } break;
            case 125: {
                BoardLayout.setScrollDirection(unit);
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
                int row = (int) unit.stats[0];
                int col = (int) unit.stats[1];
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
            } break;
            case 184: {
                Unit content = BoardLayout.loadScreen(1015839);
                unit.slots[1] = content;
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
                Unit unit_3 = new Unit(unit, BoardLayout.getOwnerView((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]), 201);
                unit.slots[16] = unit_3;
                CodeGen.initNode((Unit) unit.slots[16]);
            } break;
            case 200: {
                // The screen goes into slots[0], as in cases 80, 128 and 160.
                Unit content = BoardLayout.loadScreen(32769);
                unit.slots[0] = content;
            } break;
            case 204: {
                Board.pickRandomSlot(unit);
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
                Board.pickRandomSlot(unit);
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
}
