import java.util.Vector;

public final class Board {

    // Handles the command stateId for the given unit, depending on the unit's type; returns whether it was consumed.
    public static boolean processState(int stateId, Unit unit) {
        boolean result;
        // Dispatches on unit.count, which selects the unit's type. Each branch decides whether
        // stateId was consumed, and most fall back to Actions.handleCode or Actions.checkPhase
        // when it was not.
        switch (unit.count) {
            case 0: {
                boolean processed = false;
                Unit lane = (Unit) unit.slots[5];
                // These three calls run for every stateId, even one this branch does not handle
                // and reports as unconsumed.
                Actions.setStateFlag(true, (Unit) lane.slots[3]);
                Actions.setStateFlag(true, (Unit) lane.slots[5]);
                Actions.updateState((Unit) unit.slots[5]);
                if (stateId == 11) {
                    Commands.setStateCode(4, unit);
                    processed = true;
                } else if (stateId == 91) {
                    Commands.applyOpcode(4, 0, 0, (Unit) ((Unit) getRoot().slots[10]).slots[13]);
                    Actions.resetTail((Unit) unit.slots[7]);
                    Unit derivation2 = (Unit) ((Unit) getRoot().slots[10]).slots[13];
                    Block text = Commands.loadEntry(58);
                    int state1 = Events.getState((Unit) ((Unit) ((Unit) getRoot().slots[10]).slots[14]).slots[1]);
                    if (state1 == 0) {
                        text = Commands.loadEntry(160);
                    } else if (state1 == 1) {
                        text = Commands.loadEntry(182);
                    } else if (Events.hasFlag(0, derivation2)) {
                        text = Commands.loadEntry(53);
                    } else if (Events.hasFlag(1, derivation2)) {
                        Block change = new Block(Commands.loadEntry(54));
                        text = change;
                        int levels = derivation2.stats[2];
                        // The empty do-while repeats tryInsertAt until it returns false, so every
                        // insertion point in the copied block is filled with the value from
                        // stats[2], not only the first.
                        do {
                        } while (tryInsertAll(change, levels));
                    } else if (Events.hasFlag(2, derivation2)) {
                        text = Commands.loadEntry(55);
                    } else if (!Events.hasFlag(3, derivation2)) {
                        text = Commands.loadEntry(56);
                    } else if (Events.hasFlag(4, derivation2)) {
                        // The entry is copied into a new Block before filling, so the loaded entry
                        // itself is not modified.
                        Block template = new Block(Commands.loadEntry(57));
                        text = template;
                        int levels2 = derivation2.stats[0];
                        do {
                        } while (Events.fillValue(template, levels2));
                        // stats[3] takes precedence over stats[2]. A value of -1 in either one
                        // means that substitution is skipped.
                        if (derivation2.stats[3] != -1) {
                            int levels3 = derivation2.stats[3];
                            // Replaces every occurrence of pattern 181 in the template. Each pass
                            // relies on copyShortsInto overwriting the match at st, so indexOf
                            // eventually returns -1 and ends the loop.
                            while (true) {
                                Block pattern = new Block(Commands.mapIndexToConstant((short) 181));
                                int st = Actions.indexOf(pattern, template);
                                if (st != -1) {
                                    replaceRange(st, Commands.loadEntry(193 + levels3), Events.wrap(pattern.elements), template);
                                }
                                if (st == -1) {
                                    break;
                                }
                            }
                        } else if (derivation2.stats[2] != -1) {
                            int levels3 = derivation2.stats[2];
                            while (true) {
                                Block pattern = new Block(Commands.mapIndexToConstant((short) 181));
                                int st = Actions.indexOf(pattern, template);
                                if (st != -1) {
                                    // The resource index is 22 + levels3, except that 7 maps to
                                    // 28. For example, 0 gives 22, 6 gives 28, and 7 also gives
                                    // 28, so 29 is never requested.
                                    copyShortsInto(st, loadResource(levels3 == 7 ? 28 : 22 + levels3), Events.wrap(pattern.elements), template);
                                }
                                if (st == -1) {
                                    break;
                                }
                            }
                        }
                    }
                    Events.setText(text, 6, (Unit) unit.slots[0]);
                    processed = true;
                    // For codes 91 and 92, softkeys are set after the text, and slots[6] is made
                    // visible.
                    Events.setSoftkeys(7, 11, 1, 94, unit);
                    Actions.setStateFlag(true, (Unit) unit.slots[6]);
                } else if (stateId == 92) {
                    Actions.resetTail((Unit) unit.slots[7]);
                    Events.setText(Commands.loadEntry(43), 6, (Unit) unit.slots[0]);
                    processed = true;
                    Events.setSoftkeys(11, 93, 12, 94, unit);
                    Actions.setStateFlag(true, (Unit) unit.slots[6]);
                } else if (stateId == 94) {
                    // Code 94 hides slots[6] again and dispatches the unit's message.
                    Actions.resetTail((Unit) unit.slots[5]);
                    Actions.setStateFlag(false, (Unit) unit.slots[6]);
                    processed = true;
                    Events.dispatchMessage(unit);
                }
                if (!processed) {
                    result = false;
                } else {
                    result = true;
                }
                return result;
            }
            case 6: {
                // Only the three directional codes enter the selection branch. Code -14 just sets
                // stats[2] to 3, and every other code falls through unchanged to the forwarding
                // below.
                if (stateId != 18 && stateId != 19 && stateId != 20) {
                    if (stateId == -14) {
                        unit.stats[2] = 3;
                    }
                } else {
                    // 18, 19 and 20 map to directions 0, 1 and 2. The initial 4 can never survive,
                    // because this branch is only reached for those three codes.
                    int dir2 = 4;
                    if (stateId == 18) {
                        dir2 = 0;
                    } else if (stateId == 19) {
                        dir2 = 1;
                    } else if (stateId == 20) {
                        dir2 = 2;
                    }
                    unit.stats[2] = 1;
                    setState(1, (Unit) unit.slots[18]);
                    Unit child = (Unit) unit.slots[20];
                    // The layout of slots[20] is flushed only when it is a type-141 unit whose
                    // slots[0] holds exactly two children.
                    if (child.count == 141 && Actions.countChildren((Unit) child.slots[0]) == 2) {
                        flushLayout(child);
                    }
                    Events.select(dir2, (Unit) unit.slots[11]);
                }
                // The code is offered first to slots[19], then to slots[20], then to handleCode.
                // Because of short-circuit evaluation, later handlers do not see a code an earlier
                // one consumed, and a directional code is still forwarded after the local
                // selection above.
                if (processState(stateId, (Unit) unit.slots[19]) || processState(stateId, (Unit) unit.slots[20]) || Actions.handleCode(stateId, unit)) {
                    return true;
                }
                return false;
            }
            case 8: {
                // Starts as true; only the default case clears it, so every listed code counts as
                // consumed.
                boolean processed2 = true;
                switch (stateId) {
                    case 7:
                        Commands.setStateCode(1, unit);
                        break;
                    case 8:
                        Commands.setStateCode(11, unit);
                        break;
                    case 9: {
                        int bestIndex = findBlockIndex(Actions.getCurrent((Unit) ((Unit) getRoot().slots[10]).slots[13]));
                        // When findBlockIndex returns 1, the current entry selects state code 5;
                        // any other index selects 10.
                        Commands.setStateCode(bestIndex == 1 ? 5 : 10, unit);
                        break;
                    }
                    case 10:
                        Commands.setStateCode(9, unit);
                        break;
                    case 12:
                        Commands.setStateCode(2, unit);
                        break;
                    case 14:
                        // Code 14 does nothing, but still reports consumed, when slots[5] cannot
                        // proceed. A terminal sequence is committed with softkey set 0; otherwise
                        // it is advanced with set 3.
                        if (Actions.canProceed((Unit) unit.slots[5])) {
                            if (isTerminal((Unit) unit.slots[5])) {
                                setState(1, (Unit) unit.slots[2]);
                                Commands.commit((Unit) unit.slots[5]);
                                Events.setSoftkeys(0, 14, 8, -14, unit);
                                break;
                            } else {
                                setState(2, (Unit) unit.slots[2]);
                                Actions.processSequence((Unit) unit.slots[5]);
                                Events.setSoftkeys(3, 14, 8, -14, unit);
                                break;
                            }
                        }
                        break;
                    case 33:
                        Commands.scroll(1, (Unit) unit.slots[2]);
                        break;
                    case 34:
                        Commands.scroll(2, (Unit) unit.slots[2]);
                        break;
                    default:
                        processed2 = false;
                        break;
                }
                if (!processed2) {
                    result = false;
                } else {
                    result = true;
                }
                return result;
            }
            case 27: {
                boolean processed3 = false;
                boolean[] didNetwork = (boolean[]) ((Unit) ((Unit) getRoot().slots[10]).slots[13]).slots[1];
                boolean[] didInterest = (boolean[]) ((Unit) ((Unit) getRoot().slots[10]).slots[13]).slots[2];
                boolean[] didUnemployment = (boolean[]) ((Unit) ((Unit) getRoot().slots[10]).slots[13]).slots[0];
                Unit icon = Commands.getChild(2, Commands.getItem(((Unit) unit.slots[14]).stats[2], (Unit) unit.slots[14]));
                // countryState is an offset shared by three arrays. Codes 56–61 index didNetwork
                // directly, codes 62–70 index didInterest at countryState - 6, and codes 71–78
                // index didUnemployment at countryState - 15. For example, a countryState of 6 is
                // didInterest[0], and 15 is didUnemployment[0].
                int countryState = Events.slotFor((Unit) unit.slots[14], stateId);
                boolean z = true;
                // The three ranges are disjoint, so exactly one toggle runs for any code from 56
                // to 78. z then holds that toggle's new value.
                if (stateId >= 56 && stateId <= 78) {
                    if (stateId >= 56 && stateId <= 61) {
                        boolean toggled = !didNetwork[countryState];
                        z = toggled;
                        didNetwork[countryState] = toggled;
                    }
                    if (stateId >= 62 && stateId <= 70) {
                        boolean toggled = !didInterest[countryState - 6];
                        z = toggled;
                        didInterest[countryState - 6] = toggled;
                        // Only the interest toggle is pushed to the record through opcode 34, with
                        // 1 for on and 0 for off. It also resets the operand and refreshes
                        // slots[13] if present.
                        Commands.applyOpcode(34, countryState - 6, z ? 1 : 0, (Unit) ((Unit) getRoot().slots[10]).slots[13]);
                        Actions.resetOperand(unit);
                        if (((Unit) unit.slots[13]) != null) {
                            updateSlot((Unit) unit.slots[13]);
                        }
                    }
                    if (stateId >= 71 && stateId <= 78) {
                        boolean toggled = !didUnemployment[(countryState - 6) - 9];
                        z = toggled;
                        didUnemployment[(countryState - 6) - 9] = toggled;
                    }
                    // Icon 2 marks a toggle that is now on, and 3 one that is now off.
                    Commands.setIcon(z ? 2 : 3, icon);
                    processed3 = true;
                }
                // Redraws even when the code was not a toggle, before handleCode gets the chance
                // to consume it.
                Events.redraw(unit);
                if (processed3 || Actions.handleCode(stateId, unit)) {
                    return true;
                }
                return false;
            }
            case 30: {
                // Starts as true. Only a code other than 30, 11, 9, 31 and 29 clears it.
                boolean processed4 = true;
                Unit lane2 = (Unit) unit.slots[5];
                Actions.setStateFlag(true, (Unit) lane2.slots[3]);
                Actions.setStateFlag(true, (Unit) lane2.slots[5]);
                Actions.updateState((Unit) unit.slots[5]);
                Unit current = Actions.getCurrent((Unit) ((Unit) getRoot().slots[10]).slots[13]);
                if (stateId == 30) {
                    Events.applyState(current);
                    Commands.openWith(4, Actions.readArg(current), unit);
                } else if (stateId == 11) {
                    // For code 11, the current entry is applied only when its index is 5; the
                    // state code is then set to 4 in either case.
                    if (Actions.getIndex(current) == 5) {
                        Events.applyState(current);
                    }
                    Commands.setStateCode(4, unit);
                } else if (stateId == 9) {
                    Events.applyState(current);
                    Commands.openWith(5, Actions.readArg(current), unit);
                } else if (stateId == 31) {
                    Events.applyState(current);
                    Events.emitCase(unit);
                } else if (stateId == 29) {
                    Unit selected = Actions.getCurrent((Unit) ((Unit) getRoot().slots[10]).slots[13]);
                    // Index 2 needs a depth code assigned before the state is applied. Any other
                    // index is applied and emitted directly.
                    if (Actions.getIndex(selected) != 2) {
                        Events.applyState(selected);
                        Events.emitCase(unit);
                    } else {
                        int depth = ((Unit) unit.slots[6]).stats[0];
                        // desiredCode starts at the entry for the current depth in the int[] held
                        // in slots[7].
                        int desiredCode = ((int[]) unit.slots[7])[depth];
                        if (Commands.hasMarker(desiredCode, selected)) {
                            // If the code is already marked, then with two matches the entry at
                            // position 2 is used. With one match, the code advances through
                            // slots[7] from position 0 to the first unmarked code, and depth
                            // follows it. That walk is bounded only by the array length.
                            if (Commands.countMatches(unit) == 2) {
                                desiredCode = ((int[]) unit.slots[7])[2];
                            } else if (Commands.countMatches(unit) == 1) {
                                int depth2 = 0;
                                while (Commands.hasMarker(desiredCode, selected)) {
                                    depth2++;
                                    desiredCode = ((int[]) unit.slots[7])[depth2];
                                }
                                depth = depth2;
                            }
                        }
                        Actions.setDepth(desiredCode, selected);
                        ((int[]) ((Unit) unit.slots[6]).slots[7])[depth] = 0;
                        // Clears the chosen depth in slots[6] before refreshing, so the same slot
                        // is not offered again.
                        Actions.setEntry(depth, 0, (Unit) unit.slots[6]);
                        Actions.refresh((Unit) unit.slots[6]);
                        // Flag 18 is cleared when code 2 was chosen; otherwise flag 19 is cleared.
                        Actions.setFlag(desiredCode == 2 ? 18 : 19, false, (Unit) ((Unit) getRoot().slots[10]).slots[11]);
                        Commands.applyOpcode(6, 0, 0, (Unit) ((Unit) getRoot().slots[10]).slots[13]);
                        Actions.updateState((Unit) unit.slots[5]);
                        Events.applyState(selected);
                        Events.emitCase(unit);
                    }
                } else {
                    processed4 = false;
                }
                if (!processed4) {
                    result = false;
                } else {
                    result = true;
                }
                return result;
            }
            case 35: {
                boolean processed5 = false;
                if (stateId == 80) {
                    // Code 80 enters edit mode with confirm 81 and cancel 82. Both 81 and 82 leave
                    // edit mode, but only 81 writes positions back.
                    Events.setEditing(true, (Unit) unit.slots[14]);
                    Events.setSoftkeys(7, 81, 3, 82, unit);
                    processed5 = true;
                    Events.redraw(unit);
                } else if (stateId == 81 || stateId == 82) {
                    Events.restore(unit);
                    if (stateId == 81) {
                        Unit meta = (Unit) unit.slots[14];
                        // Covers the twelve entries 0 to 11. The stored stats are one-based, so
                        // each is reduced by 1 before setPosition, and only owned entries are
                        // written.
                        for (int cdx = 0; cdx < 12; cdx++) {
                            if (Commands.isOwned(cdx, (Unit) ((Unit) getRoot().slots[10]).slots[13])) {
                                Actions.setPosition(cdx, ((Unit[]) meta.slots[16])[cdx].stats[0] - 1, ((Unit[]) meta.slots[16])[cdx].stats[2] - 1, (Unit) ((Unit) getRoot().slots[10]).slots[13]);
                            }
                        }
                        Commands.applyOpcode(32, ((Unit) unit.slots[14]).stats[2], 0, (Unit) ((Unit) getRoot().slots[10]).slots[13]);
                        Actions.resetOperand(unit);
                        if (((Unit) unit.slots[13]) != null) {
                            updateSlot((Unit) unit.slots[13]);
                        }
                    }
                    Events.setEditing(false, (Unit) unit.slots[14]);
                    processed5 = true;
                    Events.redraw(unit);
                }
                // The local handler is checked before handleCode, so handleCode is not called for
                // 80, 81 or 82.
                if (!processed5 && !Actions.handleCode(stateId, unit)) {
                    return false;
                }
                return true;
            }
            case 36:
                // For -48 and -49, the first result is discarded and replaced by the result for
                // -75. The first call still runs for its side effects.
                boolean resultBare = Actions.checkPhase(stateId);
                if (stateId == -48 || stateId == -49) {
                    resultBare = Actions.checkPhase(-75);
                }
                return resultBare;
            case 38: {
                int msgDx;
                int msgDx2;
                if (stateId == -48) {
                    msgDx = 1;
                } else {
                    msgDx = 0;
                }
                // -48 also clears flag 1 and -55 also sends action 700. Both happen after the
                // phase check and cleanup, and the returned value is the phase check made before
                // cleanup.
                if (stateId == -55) {
                    msgDx2 = 1;
                } else {
                    msgDx2 = 0;
                }
                boolean resultStart = Actions.checkPhase(stateId);
                refreshScore(unit);
                Events.clear(unit);
                Actions.finish(unit);
                Unit flags = (Unit) ((Unit) getRoot().slots[10]).slots[11];
                if (msgDx != 0) {
                    Actions.setFlag(1, false, flags);
                }
                if (msgDx2 != 0) {
                    Actions.sendAction(700);
                }
                return resultStart;
            }
            case 39: {
                boolean processed6 = true;
                switch (stateId) {
                    case 11:
                        Actions.close(unit);
                        break;
                    case 37:
                        // Code 37 has three outcomes. A valid slots[6] is committed through
                        // opcodes 31, 9 and 12 in that order. A selection matching the current
                        // target just closes. Otherwise entry 141 is shown with retry code 38.
                        if (Commands.isValid((Unit) unit.slots[6])) {
                            Unit record = (Unit) ((Unit) getRoot().slots[10]).slots[13];
                            Commands.applyOpcode(31, Events.getId((Unit) unit.slots[2]), ((Unit) unit.slots[6]).stats[2], record);
                            Unit record2 = (Unit) ((Unit) getRoot().slots[10]).slots[13];
                            Commands.applyOpcode(9, ((Unit) unit.slots[6]).stats[2], 0, record2);
                            Commands.applyOpcode(12, 0, 0, (Unit) ((Unit) getRoot().slots[10]).slots[13]);
                            Commands.commit(unit);
                            break;
                        } else if (Events.getId(getTarget((Unit) ((Unit) getRoot().slots[10]).slots[13])) == ((Unit) unit.slots[6]).stats[2]) {
                            Actions.close(unit);
                            break;
                        } else {
                            loadEntryInto(Commands.loadEntry(141), 3, 6, 2, (Unit) unit.slots[0]);
                            Events.setSoftkeys(7, 38, 8, -14, unit);
                            break;
                        }
                    case 38:
                        Actions.resetTail((Unit) unit.slots[0]);
                        Events.restore(unit);
                        break;
                    default:
                        processed6 = false;
                        break;
                }
                if (!processed6) {
                    result = false;
                } else {
                    result = true;
                }
                return result;
            }
            case 46:
                return false;
            case 51: {
                int srcIdx = 0;
                boolean processed7 = false;
                // Code 26 is forwarded only when the entry for the current index stats[0] in
                // slots[7] is 1. The code sent is the mapped one from slots[6], and it goes to
                // slots[0], not to this unit.
                if (stateId == 26 && ((int[]) unit.slots[7])[unit.stats[0]] == 1) {
                    srcIdx = ((int[]) unit.slots[6])[unit.stats[0]];
                    processed7 = processState(srcIdx, (Unit) unit.slots[0]);
                }
                return processed7;
            }
            case 58:
                boolean resultBare2 = Actions.checkPhase(stateId);
                // Only codes from -127 to -85 that checkPhase did not accept are mapped here. The
                // result is then replaced by checkPhase(-75).
                if (!resultBare2 && stateId <= -85 && stateId >= -127) {
                    Unit root = getRoot();
                    Unit siblings = (Unit) ((Unit) root.slots[10]).slots[17];
                    // siblings is read before replaceChain runs.
                    replaceChain(root, getRoot());
                    short entry = (short) Actions.mapCode(stateId);
                    Events.applyToSlot(entry);
                    setCoordX(entry, siblings);
                    resultBare2 = Actions.checkPhase(-75);
                }
                return resultBare2;
            case 86:
            case 145:
            case 168:
                return Actions.handleCode(stateId, unit);
            case 107:
                // Code 4 resets slots[14] to 11 and is still passed to checkPhase, so the reset
                // does not consume it.
                if (stateId == 4) {
                    Actions.resetTo(11, (Unit) ((Unit) getRoot().slots[10]).slots[14]);
                }
                return Actions.checkPhase(stateId);
            case 123: {
                boolean processed8 = false;
                if (stateId == 97) {
                    processed8 = true;
                    Events.confirm(unit);
                }
                // When code 97 is handled locally, checkPhase is skipped because of short-circuit
                // evaluation.
                if (!processed8 && !Actions.checkPhase(stateId)) {
                    return false;
                }
                return true;
            }
            case 130: {
                boolean processed9 = false;
                // As with type 107, code 4 only adjusts the range, then reaches checkPhase because
                // processed9 stays false.
                if (stateId == 4) {
                    Actions.setRange(5, -1, (Unit) ((Unit) getRoot().slots[10]).slots[14]);
                } else if (stateId == 100) {
                    // Code 100 re-enters processState with the code read from slots[8]. If that
                    // code is also 100, the recursion does not end.
                    processed9 = processState(Actions.getCode((Unit) unit.slots[8]), unit);
                }
                if (!processed9 && !Actions.checkPhase(stateId)) {
                    return false;
                }
                return true;
            }
            case 131: {
                boolean processed10 = false;
                int nextState = stateId;
                if (stateId == 96) {
                    // stats[5] counts presses of code 96. Below 2, it shows the next text and
                    // increments; at 2 or more, it finalises the round.
                    if (unit.stats[5] >= 2) {
                        int bi = Actions.getLevel((Unit) ((Unit) getRoot().slots[10]).slots[13]);
                        Unit result2 = (Unit) ((Unit) ((Unit) getRoot().slots[10]).slots[14]).slots[1];
                        int si = Actions.mapIndexToBucket(bi);
                        Events.addScore(result2.stats[0], si, (int[]) result2.slots[2]);
                        int nextState2 = -1;
                        // Levels 0–3 become targets 1–4. Any other level leaves -1, which is still
                        // passed to indexToOffset.
                        switch (findLevel((int[]) result2.slots[1])) {
                            case 0:
                                nextState2 = 1;
                                break;
                            case 1:
                                nextState2 = 2;
                                break;
                            case 2:
                                nextState2 = 3;
                                break;
                            case 3:
                                nextState2 = 4;
                                break;
                        }
                        // The level array is raised to the next target only when the summed scores
                        // reach that target's offset.
                        if (Commands.sumArray((int[]) result2.slots[2]) >= indexToOffset(nextState2)) {
                            Events.fillRange(nextState2, 0, (int[]) result2.slots[1]);
                        }
                        Unit st = (Unit) ((Unit) getRoot().slots[10]).slots[0];
                        Unit world = (Unit) ((Unit) getRoot().slots[10]).slots[13];
                        int countryState2 = Events.getState((Unit) ((Unit) ((Unit) getRoot().slots[10]).slots[14]).slots[1]);
                        Vector vector = (Vector) ((Unit) world.slots[10]).slots[3];
                        int sum = 0;
                        boolean allOwned = true;
                        // allOwned becomes false at the first element of the vector whose id is
                        // not done. An empty vector leaves it true.
                        while (true) {
                            if (sum >= vector.size()) {
                                break;
                            }
                            if (!Events.isDone(Events.getId((Unit) vector.elementAt(sum)), world)) {
                                allOwned = false;
                                break;
                            }
                            sum++;
                        }
                        // hasChanger becomes false only when three things hold: every element is
                        // done, every element whose key is not 6 has kind 1 or 6, and every such
                        // element has selected index 2. Key 6 is skipped in both scans.
                        boolean hasChanger = true;
                        if (allOwned) {
                            boolean hasSimpleEdge = true;
                            int sum2 = 0;
                            while (true) {
                                if (sum2 < ((Vector) ((Unit) world.slots[10]).slots[3]).size()) {
                                    int key = Actions.readArg((Unit) ((Vector) ((Unit) world.slots[10]).slots[3]).elementAt(sum2));
                                    if (key != 6) {
                                        int kind = Actions.getIndex(findUnitByType(key, (Unit) world.slots[10]));
                                        boolean simple = kind == 1 || kind == 6;
                                        if (!simple) {
                                            hasSimpleEdge = false;
                                            break;
                                        }
                                    }
                                    sum2++;
                                } else {
                                    break;
                                }
                            }
                            if (hasSimpleEdge) {
                                int sum3 = 0;
                                while (true) {
                                    if (sum3 < ((Vector) ((Unit) world.slots[10]).slots[3]).size()) {
                                        int key2 = Actions.readArg((Unit) ((Vector) ((Unit) world.slots[10]).slots[3]).elementAt(sum3));
                                        if (key2 != 6) {
                                            boolean hasShortBlock = Commands.getSelectedIndex(findUnitByType(key2, (Unit) world.slots[10])) == 2;
                                            if (!hasShortBlock) {
                                                // Any element without selected index 2 stops the
                                                // scan and leaves hasChanger true.
                                                break;
                                            }
                                        }
                                        sum3++;
                                    } else {
                                        hasChanger = false;
                                        break;
                                    }
                                }
                            }
                        }
                        ((boolean[]) st.slots[2])[countryState2] = ((boolean[]) st.slots[2])[countryState2] | (!hasChanger);
                        if (!isSelected(world) && !Events.isLocked(world) && !hasTarget(world)) {
                            ((boolean[]) st.slots[3])[countryState2] = ((boolean[]) st.slots[3])[countryState2] | true;
                        }
                        if (!Actions.isComplete(world)) {
                            ((boolean[]) st.slots[4])[countryState2] = ((boolean[]) st.slots[4])[countryState2] | true;
                            // Flag 1 is set only for an incomplete world whose slots[3] count is
                            // not 1.
                            boolean single = ((Unit) world.slots[3]).stats[0] == 1;
                            if (!single) {
                                ((boolean[]) st.slots[1])[countryState2] = ((boolean[]) st.slots[1])[countryState2] | true;
                            }
                        }
                        Unit progress = (Unit) ((Unit) getRoot().slots[10]).slots[0];
                        int i = 0;
                        // Goes through the 13 progress items. Items already marked in slots[0] are
                        // skipped, so markDone is called at most once per item per round.
                        while (i < 13) {
                            boolean doit = false;
                            if (!((boolean[]) progress.slots[0])[i]) {
                                // Items 0–3 need a level above 0–3 respectively. Items 4–6 each
                                // need any of a group of three entries at 4, item 7 entry 11 at 4,
                                // and item 8 all twelve entries at 4.
                                switch (i) {
                                    case 0:
                                        doit = findLevel((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[1]) > 0;
                                        break;
                                    case 1:
                                        doit = findLevel((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[1]) > 1;
                                        break;
                                    case 2:
                                        doit = findLevel((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[1]) > 2;
                                        break;
                                    case 3:
                                        doit = findLevel((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[1]) > 3;
                                        break;
                                    case 4:
                                        doit = ((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[4])[2] == 4 || ((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[4])[3] == 4 || ((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[4])[4] == 4;
                                        break;
                                    case 5:
                                        doit = ((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[4])[5] == 4 || ((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[4])[6] == 4 || ((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[4])[7] == 4;
                                        break;
                                    case 6:
                                        doit = ((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[4])[8] == 4 || ((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[4])[9] == 4 || ((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[4])[10] == 4;
                                        break;
                                    case 7:
                                        doit = ((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[4])[11] == 4;
                                        break;
                                    case 8:
                                        doit = ((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[4])[0] == 4 && ((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[4])[1] == 4 && ((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[4])[2] == 4 && ((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[4])[3] == 4 && ((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[4])[4] == 4 && ((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[4])[5] == 4 && ((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[4])[6] == 4 && ((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[4])[7] == 4 && ((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[4])[8] == 4 && ((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[4])[9] == 4 && ((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[4])[10] == 4 && ((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[4])[11] == 4;
                                        break;
                                    case 9:
                                        // Items 9–12 check the per-country flags from index 1 to
                                        // 11. Index 0 is never consulted.
                                        for (int i2 = 1; !doit && i2 < 12; i2++) {
                                            doit = ((boolean[]) progress.slots[2])[i2];
                                        }
                                        break;
                                    case 10:
                                        for (int i3 = 1; !doit && i3 < 12; i3++) {
                                            doit = ((boolean[]) progress.slots[3])[i3];
                                        }
                                        break;
                                    case 11:
                                        for (int i4 = 1; !doit && i4 < 12; i4++) {
                                            doit = ((boolean[]) progress.slots[4])[i4];
                                        }
                                        break;
                                    case 12:
                                        for (int i5 = 1; !doit && i5 < 12; i5++) {
                                            doit = ((boolean[]) progress.slots[1])[i5];
                                        }
                                        break;
                                }
                            }
                            if (doit) {
                                Actions.markDone(i, progress);
                            }
                            i++;
                        }
                        Actions.resetTo(7, (Unit) ((Unit) getRoot().slots[10]).slots[14]);
                        // The round ends with -12, or with -35 on the fifth round when slots[12]
                        // is unlocked. processed10 stays false, so the result comes from
                        // checkPhase with that replacement code.
                        nextState = -12;
                        Unit counter = (Unit) ((Unit) getRoot().slots[10]).slots[17];
                        // The round counter is incremented before the check, so the fifth finished
                        // round is the one that sees 5.
                        int round = counter.stats[0] + 1;
                        counter.stats[0] = round;
                        if (round == 5 && Commands.isUnlocked((Unit) ((Unit) getRoot().slots[10]).slots[12])) {
                            nextState = -35;
                        }
                    } else {
                        Events.setText(Commands.nextText(unit), 6, (Unit) unit.slots[10]);
                        unit.stats[5] = unit.stats[5] + 1;
                        processed10 = true;
                    }
                } else if (stateId == 100) {
                    processed10 = processState(Actions.getCode((Unit) unit.slots[8]), unit);
                }
                if (!processed10 && !Actions.checkPhase(nextState)) {
                    return false;
                }
                return true;
            }
            case 141: {
                boolean processed11 = true;
                switch (stateId) {
                    case 6:
                        // Code 6 is consumed even when no flush happens.
                        if (Actions.countChildren((Unit) unit.slots[0]) == 2) {
                            flushLayout(unit);
                            break;
                        }
                        break;
                    case 11:
                        Events.goBack(unit);
                        break;
                    case 16: {
                        Unit flagger = Commands.findEntry(getSideIndex((Unit) unit.slots[2]), getTarget((Unit) ((Unit) getRoot().slots[10]).slots[13]));
                        // A blocked entry finishes the chain instead of prompting. A non-blocked
                        // one with a nonzero state also clears flag 20 before the prompt with
                        // confirm code 17.
                        if (!Actions.isBlocked(flagger)) {
                            if (flagger.state != 0) {
                                Actions.setFlag(20, false, (Unit) ((Unit) getRoot().slots[10]).slots[11]);
                            }
                            Events.setSoftkeys(7, 17, 8, -14, unit);
                            Unit panel = (Unit) unit.slots[0];
                            Events.setText(Commands.getLabel(flagger), 2, panel);
                            break;
                        } else {
                            finishChain((Unit) unit.slots[2]);
                            break;
                        }
                    }
                    case 17:
                        flushLayout(unit);
                        break;
                    case 35:
                        Events.page(3, unit);
                        break;
                    case 36:
                        Events.page(4, unit);
                        break;
                    default:
                        processed11 = false;
                        break;
                }
                if (!processed11) {
                    result = false;
                } else {
                    result = true;
                }
                return result;
            }
            case 174: {
                boolean processed12 = true;
                if (stateId == 27) {
                    // Mode 2 starts the unit. Any other mode applies the current entry first and
                    // then steps.
                    if (Events.getMode(Actions.getCurrent((Unit) ((Unit) getRoot().slots[10]).slots[13])) == 2) {
                        Events.start(unit);
                    } else {
                        Events.applyState(Actions.getCurrent((Unit) ((Unit) getRoot().slots[10]).slots[13]));
                        Actions.stepState(unit);
                    }
                } else if (stateId == 32) {
                    Events.goBack(unit);
                } else {
                    processed12 = false;
                }
                if (!processed12) {
                    result = false;
                } else {
                    result = true;
                }
                return result;
            }
            case 191: {
                boolean processed13 = false;
                Unit first = (Unit) Actions.getValue(6, (Unit) unit.slots[6]);
                Unit second = (Unit) Actions.getValue(7, (Unit) unit.slots[6]);
                // Zero never matches here. -45, or either stored code, copies the path and
                // re-checks the phase with the selected item's code, but only when slots[21] has
                // at least one item. Otherwise the result stays false.
                if (stateId != 0 && (stateId == -45 || stateId == Actions.getCode(first) || stateId == Actions.getCode(second))) {
                    Block src2 = (Block) ((Unit) ((Unit) getRoot().slots[10]).slots[12]).slots[1];
                    // The destination is the Block in slots[1] of the entry chosen by
                    // slots[15].stats[2].
                    copyText((Block) ((Unit[]) unit.slots[20])[((Unit) unit.slots[15]).stats[2]].slots[1], src2);
                    if (((Unit) unit.slots[21]).stats[1] > 0) {
                        processed13 = Actions.checkPhase(Actions.getCode(Commands.getItem(((Unit) unit.slots[21]).stats[2], (Unit) unit.slots[21])));
                    }
                } else {
                    processed13 = Actions.checkPhase(stateId);
                }
                return processed13;
            }
            case 193: {
                // nextId2 is what reaches handleCode. Only 83 is rewritten, to 4, after resetting
                // slots[14].
                int nextId2 = stateId;
                // Works as a consumed flag. Branches that set it to 1 skip handleCode entirely.
                int bestIndex2 = 0;
                if (stateId == 83) {
                    Actions.resetTo(10, (Unit) ((Unit) getRoot().slots[10]).slots[14]);
                    nextId2 = 4;
                } else if (stateId == 88) {
                    unit.stats[5] = 1;
                    Actions.setStateFlag(false, (Unit) unit.slots[15]);
                    Actions.resetTail((Unit) unit.slots[10]);
                    Commands.setFlagAndApply(true, (Unit) unit.slots[16]);
                    Events.setSoftkeys(7, 81, 3, 87, unit);
                    bestIndex2 = 1;
                } else if (stateId == 86 || stateId == 81) {
                    // When slots[16] is at the current index, the move is validated. Otherwise
                    // editing starts on slots[16] and the prompt is refreshed.
                    if (Commands.isCurrentIndexUnit((Unit) unit.slots[16])) {
                        if (((Unit) ((Unit) ((Unit) getRoot().slots[10]).slots[13]).slots[11]) != null) {
                            int idx1 = getTopIndex((Unit) unit.slots[16]);
                            int idx2 = getBottomIndex((Unit) unit.slots[16]);
                            int dx2 = ((Unit) unit.slots[16]).stats[2];
                            Unit world = (Unit) ((Unit) getRoot().slots[10]).slots[13];
                            // All three checks must pass before assign. Success then re-enters
                            // processState with 4, which reaches handleCode(4) through this same
                            // branch.
                            if (Actions.hasItem(dx2, world) && Commands.isCurrentIndex(idx1, world) && Actions.canPlace(idx2, world)) {
                                Actions.assign(idx2, dx2, idx1, (Unit) ((Unit) getRoot().slots[10]).slots[13]);
                                Actions.resetTo(11, (Unit) ((Unit) getRoot().slots[10]).slots[14]);
                                processState(4, unit);
                            } else {
                                Commands.reset(unit);
                                Actions.showMessage(Events.getMessage((Unit) ((Unit) ((Unit) getRoot().slots[10]).slots[13]).slots[11]), unit);
                                Events.setSoftkeys(7, 85, 1, 85, unit);
                            }
                        } else {
                            int idx12 = getTopIndex((Unit) unit.slots[16]);
                            int idx22 = getBottomIndex((Unit) unit.slots[16]);
                            int dx22 = ((Unit) unit.slots[16]).stats[2];
                            // -1 from either index marks a missing choice. Slot 1 is refreshed for
                            // a missing top and slot 2 otherwise, with message 48 shown.
                            if (idx12 == -1 || idx22 == -1) {
                                refreshSlot(idx12 == -1 ? 1 : 2, (Unit) unit.slots[16]);
                                Actions.showMessage(48, unit);
                                Events.setSoftkeys(7, 85, 1, 85, unit);
                            } else {
                                Actions.setStateFlag(true, (Unit) unit.slots[15]);
                                unit.stats[5] = 0;
                                Actions.assign(idx22, dx22, idx12, (Unit) ((Unit) getRoot().slots[10]).slots[13]);
                                Block outcome = new Block(Commands.loadEntry(47));
                                // Each empty do-while fills every placeholder of its kind. The
                                // value from dx22 goes in first, then idx22, then idx12, so the
                                // block's placeholders are consumed in that order.
                                do {
                                } while (Events.fillValue(outcome, dx22));
                                do {
                                } while (Actions.fillSlot(outcome, idx22));
                                do {
                                } while (tryInsertAll(outcome, idx12));
                                Actions.releaseTree((Unit) ((Unit) unit.slots[16]).slots[17]);
                                Events.setText(outcome, 6, (Unit) unit.slots[10]);
                                Events.setSoftkeys(11, 83, 12, 88, unit);
                            }
                        }
                    } else {
                        int idx13 = getTopIndex((Unit) unit.slots[16]);
                        Actions.setStateFlag(false, (Unit) unit.slots[15]);
                        unit.stats[5] = 1;
                        Events.setEditing(true, (Unit) unit.slots[16]);
                        refreshSlot(idx13 == -1 ? 1 : 2, (Unit) unit.slots[16]);
                        Events.setSoftkeys(7, 81, 3, 87, unit);
                    }
                    Events.setTitle(Commands.loadEntry(99), (Unit) unit.slots[12]);
                    bestIndex2 = 1;
                } else if (stateId == 85) {
                    Actions.resetTail((Unit) unit.slots[10]);
                    if (Commands.isCurrentIndexUnit((Unit) unit.slots[16])) {
                        Actions.setStateFlag(false, (Unit) unit.slots[15]);
                        Events.setSoftkeys(7, 81, 3, 87, unit);
                    } else {
                        // stats[5] works as a mode. 0 means a move was made, 1 means editing, and
                        // 2 is kept without re-showing slots[15].
                        if (unit.stats[5] != 2) {
                            Actions.setStateFlag(true, (Unit) unit.slots[15]);
                        }
                        unit.stats[5] = 1;
                        Events.restore(unit);
                    }
                    Commands.setFlagAndApply(true, (Unit) unit.slots[16]);
                    bestIndex2 = 1;
                } else if (stateId == 87) {
                    Actions.setStateFlag(true, (Unit) unit.slots[15]);
                    Actions.resetTail((Unit) unit.slots[10]);
                    Commands.reset(unit);
                    Events.restore(unit);
                    Events.setTitle(Commands.loadEntry(99), (Unit) unit.slots[12]);
                } else if (stateId == 18 || stateId == 19 || stateId == 20) {
                    unit.stats[2] = 1;
                    int idx3 = 4;
                    if (stateId == 18) {
                        idx3 = 0;
                    } else if (stateId == 19) {
                        idx3 = 1;
                    } else if (stateId == 20) {
                        idx3 = 2;
                    }
                    Events.select(idx3, (Unit) unit.slots[11]);
                }
                // A directional code falls through to handleCode, because bestIndex2 is left at 0.
                if (bestIndex2 != 0 || Actions.handleCode(nextId2, unit)) {
                    return true;
                }
                return false;
            }
            case 204: {
                boolean processed15 = false;
                int nextId3 = stateId;
                if (stateId == 55) {
                    replaceChain(unit, getRoot());
                    Events.setSoftkeys(7, 39, 1, 39, unit);
                    Block tmp2 = new Block((Block) Actions.getValue(5, (Unit) unit.slots[6]));
                    Events.choose(((Unit) unit.slots[15]).stats[2], (Unit) unit.slots[21]);
                    // The amount written into the copied block is the offset for the looked-up
                    // level of the chosen entry.
                    int offset = indexToOffset(Actions.lookup(((Unit) unit.slots[21]).stats[0]));
                    do {
                    } while (Events.fillAmount(tmp2, offset));
                    Events.setText(tmp2, 0, (Unit) unit.slots[20]);
                    Actions.releaseTree((Unit) unit.slots[20]);
                    processed15 = true;
                } else if (stateId == 39) {
                    if (unit.count != 204) {
                        Commands.back(unit);
                    } else {
                        finishFrame(unit);
                    }
                    processed15 = true;
                } else {
                    // Codes 41 to 52 choose entries 0 to 11. Any other code leaves -1 and is not
                    // consumed locally.
                    int dx3 = -1;
                    switch (stateId) {
                        case 41:
                            dx3 = 0;
                            break;
                        case 42:
                            dx3 = 1;
                            break;
                        case 43:
                            dx3 = 2;
                            break;
                        case 44:
                            dx3 = 3;
                            break;
                        case 45:
                            dx3 = 4;
                            break;
                        case 46:
                            dx3 = 5;
                            break;
                        case 47:
                            dx3 = 6;
                            break;
                        case 48:
                            dx3 = 7;
                            break;
                        case 49:
                            dx3 = 8;
                            break;
                        case 50:
                            dx3 = 9;
                            break;
                        case 51:
                            dx3 = 10;
                            break;
                        case 52:
                            dx3 = 11;
                            break;
                    }
                    if (dx3 != -1) {
                        Events.choose(dx3, (Unit) unit.slots[21]);
                        // When no entry remains after choosing, slots[14] is reset to 2 and the
                        // code passed on becomes 4.
                        if (!Actions.hasNext((Unit) unit.slots[21])) {
                            Actions.resetTo(2, (Unit) ((Unit) getRoot().slots[10]).slots[14]);
                            nextId3 = 4;
                        }
                        processed15 = true;
                    }
                }
                // checkPhase is evaluated before processed15, so unlike types 123 and 130 it runs
                // for every code here, including ones already consumed.
                if (!Actions.checkPhase(nextId3) && !processed15) {
                    return false;
                }
                return true;
            }
            case 205: {
                boolean processed16 = true;
                Unit state8 = (Unit) ((Unit) getRoot().slots[10]).slots[13];
                if (stateId == 11) {
                    Commands.applyOpcode(28, Actions.readArg(Actions.getCurrent(state8)), 0, state8);
                    Events.applyState(Actions.getCurrent(state8));
                    Events.goBack(unit);
                } else if (stateId == 27) {
                    Events.applyState(Actions.getCurrent(state8));
                    // State code 5 is reached only when the current entry has block index 1 and
                    // mode 2. Opcode 28 is recorded first.
                    if (findBlockIndex(Actions.getCurrent(state8)) == 1 && Events.getMode(Actions.getCurrent(state8)) == 2) {
                        Commands.applyOpcode(28, Actions.readArg(Actions.getCurrent(state8)), 0, state8);
                        Commands.setStateCode(5, unit);
                    } else {
                        Events.advance(unit);
                    }
                } else {
                    processed16 = false;
                }
                if (!processed16) {
                    result = false;
                } else {
                    result = true;
                }
                return result;
            }
            default:
                return Actions.checkPhase(stateId);
        }
    }
}
