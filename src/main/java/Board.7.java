public final class Board {

    /**
     * Routes one input event. comp picks the event kind (-125 index, -121 press, -120 release,
     * -119 repeat) and num carries the key or index. Returns whether the event was handled. Events
     * of any other kind are never handled here.
     */
    public static boolean handleInput(Unit arg1, int comp, int num, Unit arg4) {
        boolean handled = false;
        // Slot refresh runs for these five event kinds before the switch, except -122 with num 0,
        // which skips it.
        if ((comp == -127 || comp == -126 || comp == -128 || comp == -125 || comp == -122) && (comp != -122 || num != 0)) {
            BoardLayout.refreshSlot(arg1, comp, num, arg4);
        }
        switch (comp) {
            case -125:
                handled = false;
                // Only index 0 is passed on to handleIndex. Any other index leaves handled false.
                if (num == 0) {
                    handled = handleIndex(CodeRewriter.readIndex(arg1), arg4);
                }
                break;
            case -121:
            case -120:
            case -119:
                {
                    int isPress;
                    if (comp == -121) {
                        isPress = 1;
                    } else {
                        isPress = 0;
                    }
                    boolean consumed = false;
                    // Repeat events (-119) skip sequence handling and go straight to the fallback
                    // handlers.
                    if (comp != -119) {
                        Unit sequence = (Unit) ((Unit) getRoot().slots[10]).slots[3];
                        consumed = false;
                        // Digit codes are matched only on release (-120) while the sequence is in
                        // entry mode. The release is then always consumed, whether or not a code
                        // matched.
                        if (isPress == 0) {
                            if (sequence.state != 0) {
                                sequence.stats[0] = 0;
                                int resetNeeded = 1;
                                matching: {
                                    // keys 7..16 are the digit keys of a typed code
                                    if (num >= 7 && num <= 16) {
                                        int[] typed = (int[]) sequence.slots[2];
                                        int position = sequence.stats[1];
                                        sequence.stats[1] = position + 1;
                                        typed[position] = num;
                                        Unit[] codes = (Unit[]) ((Unit) getRoot().slots[10]).slots[4];
                                        // Only the first 19 code entries are checked, and null
                                        // entries are skipped. The first complete match ends the
                                        // search through break matching, so codes later in the
                                        // array are never tried for that key.
                                        for (int index = 0; index < 19; index++) {
                                            Unit code = codes[index];
                                            if (code != null) {
                                                int[] input = (int[]) sequence.slots[2];
                                                int length = sequence.stats[1];
                                                int[] pattern = (int[]) code.slots[0];
                                                int prefixLength = code.stats[0];
                                                int digitCount = code.stats[2];
                                                // Only min(length, prefixLength) keys are compared,
                                                // so every key past the prefix is accepted as a
                                                // digit. A code counts as complete only when the
                                                // buffer holds exactly prefixLength + digitCount
                                                // keys. For example, with prefix 3 and 2 digits,
                                                // keys 1 to 4 that follow the prefix give a partial
                                                // match and key 5 gives a complete one.
                                                int compareLength = prefixLength;
                                                if (length < prefixLength) {
                                                    compareLength = length;
                                                }
                                                int k = 0;
                                                // 0: no match, 1: partial match, 2: complete code
                                                int match;
                                                while (true) {
                                                    if (k >= compareLength) {
                                                        if (length == prefixLength + digitCount) {
                                                            match = 2;
                                                        } else {
                                                            match = 1;
                                                        }
                                                        break;
                                                    }
                                                    if (input[k] != pattern[k]) {
                                                        match = 0;
                                                        break;
                                                    }
                                                    k++;
                                                }
                                                if (match == 2) {
                                                    // If the code is already active, entering it again
                                                    // turns it off, except for types 40 and 18, which
                                                    // stay as they are.
                                                    if (code.state != 0) {
                                                        short activeType = code.count;
                                                        if (activeType != 40 && activeType != 18) {
                                                            code.state = 0;
                                                        }
                                                    } else {
                                                        int[] digits = (int[]) sequence.slots[2];
                                                        int end = sequence.stats[1];
                                                        int digitTotal = code.stats[2];
                                                        int value = 0;
                                                        // The number is built from the last digitCount keys,
                                                        // most significant first, with keys 7..16 standing
                                                        // for digits 0..9. For example, keys 8 then 10 with
                                                        // digitCount 2 give 1*10 + 3 = 13. A key outside
                                                        // that range adds -1 in its place.
                                                        for (int digitIndex = digitTotal - 1; digitIndex >= 0; digitIndex--) {
                                                            int shifted = value * 10;
                                                            int key = digits[end - 1 - digitIndex];
                                                            int digit;
                                                            if (key >= 7 && key <= 16) {
                                                                digit = key - 7;
                                                            } else {
                                                                digit = -1;
                                                            }
                                                            value = shifted + digit;
                                                        }
                                                        short type = code.count;
                                                        if (type != 53) {
                                                            if (type != 9) {
                                                                if (type != 40) {
                                                                    if (type != 18) {
                                                                        Unit target = (Unit) ((Unit) getRoot().slots[10]).slots[13];
                                                                        int codeId = getOperandCount(code);
                                                                        if (target.count != 54) {
                                                                            CodeGen.runCode(codeId, target);
                                                                        } else {
                                                                            applyCode(codeId, target);
                                                                        }
                                                                    } else {
                                                                        Unit root = getRoot();
                                                                        // Only values 0..3 index the settings table. Any
                                                                        // other value does nothing and sends no
                                                                        // notification.
                                                                        if (value < 4) {
                                                                            CodeGen.applySetting(((short[]) ((Unit) ((Unit) root.slots[10]).slots[10]).slots[0])[value]);
                                                                            CodeRewriter.notify(-72, (Unit) ((Unit) root.slots[10]).slots[7]);
                                                                        }
                                                                    }
                                                                } else {
                                                                    int codeId = getOperandCount(code);
                                                                    Unit root = getRoot();
                                                                    Unit options = (Unit) ((Unit) root.slots[10]).slots[12];
                                                                    if (codeId == 9) {
                                                                        int mode = value;
                                                                        // The mode changes only for values 0..3, and only
                                                                        // when the value differs from the current stats[4].
                                                                        if ((value == 0 || value == 1 || value == 2
                                                                                || value == 3) && options.stats[4] != mode) {
                                                                            loadProducts(mode, options);
                                                                        }
                                                                    } else if (codeId == 10) {
                                                                        int setting = value;
                                                                        if (value == 0 || value == 1 || value == 2) {
                                                                            options.stats[0] = setting;
                                                                        }
                                                                    } else if (codeId == 11) {
                                                                        int setting = value;
                                                                        if (value == 0 || value == 1 || value == 2) {
                                                                            options.stats[1] = setting;
                                                                        }
                                                                    } else if (codeId == 12) {
                                                                        // clamp to 0..stats[5]
                                                                        if (value < 0) {
                                                                            options.stats[2] = 0;
                                                                        } else if (value > options.stats[5]) {
                                                                            options.stats[2] = options.stats[5];
                                                                        } else {
                                                                            options.stats[2] = value;
                                                                        }
                                                                        CodeGen.refresh(options);
                                                                    } else if (codeId == 13) {
                                                                        // moves the first item to the end of the used range
                                                                        int last = options.stats[2] - 1;
                                                                        // Each pass swaps positions n and n+1, so the first
                                                                        // item moves to index stats[2]-1 and the others
                                                                        // shift down by one. When stats[2] is 1 or less,
                                                                        // nothing moves.
                                                                        for (int n = 0; n < last; n++) {
                                                                            Item item = ((Item[]) options.slots[2])[n];
                                                                            ((Item[]) options.slots[2])[n] = ((Item[]) options.slots[2])[n + 1];
                                                                            ((Item[]) options.slots[2])[n + 1] = item;
                                                                        }
                                                                    }
                                                                    // This notification is sent for every type-40 code,
                                                                    // including code ids that change nothing.
                                                                    CodeRewriter.notify(-73, (Unit) ((Unit) root.slots[10]).slots[7]);
                                                                }
                                                            } else if (value > 0 && value < 12) {
                                                                Unit grid = (Unit) ((Unit) ((Unit) getRoot().slots[10]).slots[14]).slots[1];
                                                                int total = value;
                                                                for (int n = 0; n < total; n++) {
                                                                    CodeGen.setSlotValue(n, 4, (int[]) grid.slots[2]);
                                                                }
                                                                int row = 0;
                                                                int lastRow = CodeRewriter.lastIndex(total);
                                                                // The loop ends when row passes lastRow or when the
                                                                // switch sets row to -1 after row 4, whichever
                                                                // happens first.
                                                                while (row <= lastRow && row != -1) {
                                                                    CodeGen.fillRange(row, 0, (int[]) grid.slots[1]);
                                                                    // rows 0..4, then stop
                                                                    switch (row) {
                                                                        case 0:
                                                                            row = 1;
                                                                            continue;
                                                                        case 1:
                                                                            row = 2;
                                                                            continue;
                                                                        case 2:
                                                                            row = 3;
                                                                            continue;
                                                                        case 3:
                                                                            row = 4;
                                                                            continue;
                                                                        default:
                                                                            row = -1;
                                                                            continue;
                                                                    }
                                                                }
                                                            }
                                                        } else {
                                                            // Type 53 only marks the code active. Its digits are
                                                            // read but not used.
                                                            code.state = 1;
                                                        }
                                                    }
                                                    // After any complete code, the sequence leaves entry
                                                    // mode, and the buffer position and its display are
                                                    // cleared, so the next code starts from an empty
                                                    // buffer.
                                                    if (sequence.state != 0) {
                                                        sequence.state = 0;
                                                    }
                                                    sequence.stats[1] = 0;
                                                    CodeGen.reset((Unit) sequence.slots[0]);
                                                    break matching;
                                                }
                                                // A partial match from any code keeps the typed
                                                // buffer for the next key. If no code matches even
                                                // partially, resetNeeded stays 1 and the buffer is
                                                // cleared below.
                                                if (match == 1) {
                                                    resetNeeded = 0;
                                                }
                                            }
                                        }
                                    }
                                    if (resetNeeded != 0) {
                                        if (sequence.state != 0) {
                                            sequence.state = 0;
                                        }
                                        sequence.stats[1] = 0;
                                        CodeGen.reset((Unit) sequence.slots[0]);
                                    }
                                }
                                consumed = true;
                            } else if ((int[]) sequence.slots[1] != null) {
                                int[] expected = (int[]) sequence.slots[1];
                                int position = sequence.stats[1];
                                sequence.stats[1] = position + 1;
                                if (num == expected[position]) {
                                    sequence.stats[0] = 0;
                                    CodeGen.advance((Unit) sequence.slots[0]);
                                    // Once stats[2] keys have matched in order, the sequence
                                    // switches into entry mode (state 1) with an empty buffer.
                                    if (sequence.stats[1] == sequence.stats[2]) {
                                        sequence.state = 1;
                                        sequence.stats[1] = 0;
                                        sequence.stats[0] = 0;
                                        sequence.stats[1] = 0;
                                    }
                                } else {
                                    sequence.stats[1] = 0;
                                    CodeGen.reset((Unit) sequence.slots[0]);
                                }
                            } else {
                                sequence.stats[1] = 0;
                                CodeGen.reset((Unit) sequence.slots[0]);
                            }
                        }
                    }
                    // Unconsumed events go to the matching handler: pressed, repeated, or released
                    // (the last via BoardLayout).
                    if (!consumed) {
                        if (isPress != 0) {
                            consumed = CodeGen.onKeyPressed(num, arg4);
                        } else if (comp == -119) {
                            consumed = CodeGen.onKeyRepeated(num, arg4);
                        } else {
                            consumed = BoardLayout.onKeyReleased(num, arg4);
                        }
                    }
                    // Keys 6 and 5 switch panels 7 and 8 of arg4, active on release and inactive
                    // on press. These are reported as handled even though no handler consumed
                    // them.
                    if (!consumed) {
                        if (num == 6) {
                            Unit panel = (Unit) arg4.slots[7];
                            boolean active;
                            if (isPress == 0) {
                                active = true;
                            } else {
                                active = false;
                            }
                            CodeGen.setActive(active, panel);
                            handled = true;
                            break;
                        }
                        if (num == 5) {
                            Unit panel = (Unit) arg4.slots[8];
                            boolean active;
                            if (isPress == 0) {
                                active = true;
                            } else {
                                active = false;
                            }
                            CodeGen.setActive(active, panel);
                            handled = true;
                            break;
                        }
                    }
                    handled = consumed;
                    break;
                }
            default:
                break;
        }
        return handled;
    }

    /**
     * Reads the status from the same root slot 10 / sub-slot 10 unit that type-18 codes index
     * into.
     */
    public static short readStatusCode() {
        return getExtent2((Unit) ((Unit) getRoot().slots[10]).slots[10]);
    }

    /**
     * Writes the entries for one code into move_list and returns how many were written. Unknown
     * codes write nothing and return 0. The caller's array must hold up to 14 entries, the largest
     * case below.
     */
    public static int fillSequence(int board_size_codeword_finger, int[] move_list, short arg_id, Unit node_ref) {
        int count = 0;
        // Cases that set count before their last store still write exactly count entries, starting
        // at index 0.
        switch (board_size_codeword_finger) {
            case -2141487005:
                move_list[0] = -2136768344;
                count = 2;
                move_list[1] = -2136637271;
                break;
            case -2141355931:
                move_list[0] = -2136768344;
                count = 2;
                move_list[1] = -2136506198;
                break;
            case -2141224857:
            case -2141093783:
            case -2140962709:
                move_list[0] = -2136768344;
                count = 2;
                move_list[1] = -2136375125;
                break;
            case -2140831635:
            case -2140700561:
            case -2140569487:
                move_list[0] = -2136768344;
                count = 2;
                move_list[1] = -2136244052;
                break;
            case -2140438413:
            case -2140307339:
            case -2140176265:
                move_list[0] = -2136768344;
                count = 2;
                move_list[1] = -2136112979;
                break;
            case -2140045191:
            case -2139914117:
            case -2139783043:
                move_list[0] = -2136768344;
                count = 2;
                move_list[1] = -2135981906;
                break;
            case -2139651969:
            case -2139520895:
            case -2139389821:
                move_list[0] = -2136768344;
                count = 2;
                move_list[1] = -2135850833;
                break;
            case -2139258747:
            case -2139127673:
            case -2138996599:
                move_list[0] = -2136768344;
                count = 2;
                move_list[1] = -2135719760;
                break;
            case -2138865525:
            case -2138734451:
            case -2138603377:
                move_list[0] = -2136768344;
                count = 2;
                move_list[1] = -2135588687;
                break;
            case -2138472303:
            case -2138341229:
            case -2138210155:
                move_list[0] = -2136768344;
                count = 2;
                move_list[1] = -2135457614;
                break;
            case -2138079081:
            case -2137948007:
            case -2137816933:
                move_list[0] = -2136768344;
                count = 2;
                move_list[1] = -2135326541;
                break;
            case -2137685859:
            case -2137554785:
            case -2137423711:
                move_list[0] = -2136768344;
                count = 2;
                move_list[1] = -2135195468;
                break;
            case -2137292637:
                count = 1;
                move_list[0] = -2136899418;
                break;
            case -2137161564:
            case -2137030491:
                count = 1;
                move_list[0] = -2137292637;
                break;
            // Both codes produce the same four entries.
            case 65538:
            case 425997:
                move_list[0] = -2137292637;
                move_list[1] = 5472423;
                move_list[2] = 524304;
                count = 4;
                move_list[3] = 458766;
                break;
            case 163845:
                move_list[0] = 5472423;
                move_list[1] = -2137030491;
                count = 3;
                move_list[2] = 524304;
                break;
            case 196614:
                count = 1;
                move_list[0] = 5472423;
                break;
            case 229383:
                move_list[0] = 5472423;
                count = 2;
                move_list[1] = -2137030491;
                break;
            case 294921:
                move_list[0] = 131076;
                move_list[1] = 5472423;
                move_list[2] = 393228;
                move_list[3] = -2137030491;
                count = 5;
                move_list[4] = 65538;
                break;
            case 327690:
                count = 1;
                move_list[0] = 294921;
                break;
            case 360459:
                move_list[0] = 5472423;
                count = 2;
                move_list[1] = -2137030491;
                break;
            case 491535:
                move_list[0] = -2137292637;
                count = 2;
                move_list[1] = 5472423;
                break;
            case 753687:
                move_list[0] = 786456;
                move_list[1] = 819225;
                move_list[2] = 851994;
                move_list[3] = 884763;
                move_list[4] = 917532;
                count = 6;
                move_list[5] = 950301;
                break;
            // All six codes map to the same single entry, which the 753687 case lists together.
            case 786456:
            case 819225:
            case 851994:
            case 884763:
            case 917532:
            case 950301:
                count = 1;
                move_list[0] = 131076;
                break;
            case 1048608:
                move_list[0] = 131076;
                move_list[1] = 1081377;
                count = 3;
                move_list[2] = 2031678;
                break;
            case 1114146:
                move_list[0] = 131076;
                move_list[1] = 1146915;
                count = 3;
                move_list[2] = 2064447;
                break;
            case 1179684:
                move_list[0] = 131076;
                move_list[1] = 1212453;
                count = 3;
                move_list[2] = 2097216;
                break;
            case 1245222:
                move_list[0] = 131076;
                move_list[1] = 1277991;
                count = 3;
                move_list[2] = 2129985;
                break;
            case 1310760:
                move_list[0] = 131076;
                move_list[1] = 1343529;
                count = 3;
                move_list[2] = 2162754;
                break;
            case 1376298:
                move_list[0] = 131076;
                move_list[1] = 1409067;
                count = 3;
                move_list[2] = 2195523;
                break;
            case 1441836:
                move_list[0] = 131076;
                move_list[1] = 1474605;
                count = 3;
                move_list[2] = 2228292;
                break;
            case 1507374:
                move_list[0] = 131076;
                move_list[1] = 1540143;
                count = 3;
                move_list[2] = 2261061;
                break;
            case 1572912:
                move_list[0] = 524304;
                count = 2;
                move_list[1] = 393228;
                break;
            case 1605681:
                move_list[0] = 1638450;
                move_list[1] = 1671219;
                move_list[2] = 1703988;
                move_list[3] = 1736757;
                move_list[4] = 1769526;
                move_list[5] = 1802295;
                move_list[6] = 1835064;
                move_list[7] = 1867833;
                count = 9;
                move_list[8] = 1900602;
                break;
            case 2293830:
                move_list[0] = 524304;
                move_list[1] = 5472423;
                move_list[2] = -2137292637;
                move_list[3] = -2137161564;
                move_list[4] = 65538;
                move_list[5] = 2850903;
                move_list[6] = 458766;
                // Entries 7..13 are read from the live state in root slot 10 / sub-slot 17, so the
                // result depends on the state at call time.
                move_list[7] = BoardLayout.toCode(((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[3])[0]);
                move_list[8] = BoardLayout.toCode(((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[3])[1]);
                move_list[9] = BoardLayout.toCode(((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[3])[2]);
                move_list[10] = BoardLayout.toModeCode(((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[2])[0], 0);
                move_list[11] = BoardLayout.toModeCode(((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[2])[1], 0);
                move_list[12] = BoardLayout.toModeCode(((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[2])[2], 0);
                count = 14;
                move_list[13] = BoardLayout.toCountCode(((Unit) ((Unit) getRoot().slots[10]).slots[17]).stats[1]);
                break;
            case 2326599:
            case 2359368:
            case 2392137:
            case 2424906:
            case 2457675:
            case 2490444:
            case 2523213:
            case 2555982:
            case 2588751:
            case 2621520:
            case 2654289:
            case 2687058:
            case 2719827:
            case 2752596:
            case 2785365:
            case 2818134:
            case 2883672:
            case 5308578:
                move_list[0] = 524304;
                move_list[1] = 5472423;
                move_list[2] = -2137292637;
                move_list[3] = -2137161564;
                move_list[4] = 65538;
                move_list[5] = 2850903;
                count = 7;
                move_list[6] = 458766;
                break;
            case 2850903:
                move_list[0] = 5472423;
                count = 2;
                move_list[1] = -2136899418;
                break;
            case 2916441:
                count = 1;
                move_list[0] = 524304;
                // fall through: the shared entries follow at the current count
            case 2981979:
            case 3014748:
            case 3047517:
            case 3080286:
            case 3113055:
                {
                    // Entries go in at the running count, so this block also serves the four-entry
                    // cases that start at 0.
                    move_list[count++] = 5472423;
                    move_list[count++] = -2137292637;
                    move_list[count++] = -2137030491;
                    move_list[count++] = 2850903;
                    break;
                }
            case 2949210:
                move_list[0] = 131076;
                move_list[1] = 5472423;
                move_list[2] = -2137292637;
                move_list[3] = -2137030491;
                move_list[4] = 2850903;
                move_list[5] = 524304;
                count = 7;
                move_list[6] = 65538;
                break;
            case 3145824:
                move_list[0] = 524304;
                move_list[1] = 5472423;
                move_list[2] = -2137292637;
                move_list[3] = -2137030491;
                move_list[4] = 2850903;
                move_list[5] = 458766;
                count = 7;
                move_list[6] = 65538;
                break;
            case 3178593:
                move_list[0] = 5472423;
                move_list[1] = -2137292637;
                move_list[2] = -2137030491;
                move_list[3] = 2850903;
                move_list[4] = -2135064395;
                move_list[5] = 1998909;
                // Entries 6..8 are derived from slot 8 of the target unit in root slot 10 /
                // sub-slot 13, read at call time.
                move_list[6] = BoardLayout.toModeCode(CodeRewriter.getAmount((Unit) ((Unit) ((Unit) getRoot().slots[10]).slots[13]).slots[8]), 1);
                move_list[7] = BoardLayout.toCode(BoardLayout.getLevel((Unit) ((Unit) ((Unit) getRoot().slots[10]).slots[13]).slots[8]));
                count = 9;
                move_list[8] = BoardLayout.toCountCode(CodeGen.getCount((Unit) ((Unit) ((Unit) getRoot().slots[10]).slots[13]).slots[8]));
                break;
            // Each case from here up to 5243040 yields a single entry, one of the codes listed in
            // the two-entry cases above.
            case 3211362:
                count = 1;
                move_list[0] = -2141487005;
                break;
            case 3276900:
                count = 1;
                move_list[0] = -2141355931;
                break;
            case 3342438:
                count = 1;
                move_list[0] = -2141224857;
                break;
            case 3407976:
                count = 1;
                move_list[0] = -2141093783;
                break;
            case 3473514:
                count = 1;
                move_list[0] = -2140962709;
                break;
            case 3539052:
                count = 1;
                move_list[0] = -2140831635;
                break;
            case 3604590:
                count = 1;
                move_list[0] = -2140700561;
                break;
            case 3670128:
                count = 1;
                move_list[0] = -2140569487;
                break;
            case 3735666:
                count = 1;
                move_list[0] = -2140438413;
                break;
            case 3801204:
                count = 1;
                move_list[0] = -2140307339;
                break;
            case 3866742:
                count = 1;
                move_list[0] = -2140176265;
                break;
            case 3932280:
                count = 1;
                move_list[0] = -2140045191;
                break;
            case 3997818:
                count = 1;
                move_list[0] = -2139914117;
                break;
            case 4063356:
                count = 1;
                move_list[0] = -2139783043;
                break;
            case 4128894:
                count = 1;
                move_list[0] = -2139651969;
                break;
            case 4194432:
                count = 1;
                move_list[0] = -2139520895;
                break;
            case 4259970:
                count = 1;
                move_list[0] = -2139389821;
                break;
            case 4325508:
                count = 1;
                move_list[0] = -2139258747;
                break;
            case 4391046:
                count = 1;
                move_list[0] = -2139127673;
                break;
            case 4456584:
                count = 1;
                move_list[0] = -2138996599;
                break;
            case 4522122:
                count = 1;
                move_list[0] = -2138865525;
                break;
            case 4587660:
                count = 1;
                move_list[0] = -2138734451;
                break;
            case 4653198:
                count = 1;
                move_list[0] = -2138603377;
                break;
            case 4718736:
                count = 1;
                move_list[0] = -2138472303;
                break;
            case 4784274:
                count = 1;
                move_list[0] = -2138341229;
                break;
            case 4849812:
                count = 1;
                move_list[0] = -2138210155;
                break;
            case 4915350:
                count = 1;
                move_list[0] = -2138079081;
                break;
            case 4980888:
                count = 1;
                move_list[0] = -2137948007;
                break;
            case 5046426:
                count = 1;
                move_list[0] = -2137816933;
                break;
            case 5111964:
                count = 1;
                move_list[0] = -2137685859;
                break;
            case 5177502:
                count = 1;
                move_list[0] = -2137554785;
                break;
            case 5243040:
                count = 1;
                move_list[0] = -2137423711;
                break;
            case 5472423:
                {
                    count = 1;
                    int entry = 1933371;
                    // This is the only case where arg_id changes the result: 31 selects the other
                    // single entry.
                    if (arg_id == 31) {
                        entry = 1966140;
                    }
                    move_list[0] = entry;
                    break;
                }
            default:
                break;
        }
        return count;
    }
}
