/*
 * Static helpers that act on generic Unit records, whose state sits in numbered slots, stats and
 * flags arrays and whose behaviour is chosen by the unit's kind code. Many methods branch on kind:
 * some kinds get special handling, others pass the call on to a unit held in one of their slots,
 * and the rest take a default path. Other methods build and place display elements, shift list
 * entries, decode big-endian integers from byte buffers, and queue input events under a lock.
 * Several methods share the root from Board.getRoot(), whose slots[10] unit holds references such
 * as the list at slots[13].
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class CodeGen {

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
        Board.setPosition((short) (firstColumn * CodeRewriter.getColumnWidth(unit) - Board.getMargin(unit) / 2 + unit.level), (short) (row * Board.getSpacing(unit) - Board.getMargin(unit) / 2 + unit.kind), positioned);
        Unit sized = ((Unit[]) unit.slots[6])[unit.stats[0]];
        setPosition((short) (CodeRewriter.getColumnWidth(unit) * (lastColumn - firstColumn + 1) + Board.getMargin(unit)), Board.getMargin(unit), sized);
        Unit colored = ((Unit[]) unit.slots[6])[unit.stats[0]];
        Board.setColor(BoardLayout.rgb(0, 0, 0), colored);
    }

    public static void hide(Unit unit) {
        // Kind 47 units are left unchanged; every other kind is detached and marked as not shown.
        if (unit.count != 47) {
            detach(unit);
            CodeRewriter.setShown(false, unit);
            return;
        }
    }

    public static void dismiss(Unit unit) {
        short kind = unit.count;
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
                    CodeRewriter.setHighlighted(false, (Unit) unit.slots[7]);
                    Unit owner = (Unit) unit.slots[2];
                    if (owner.stats[6] != 6) {
                        CodeRewriter.setHighlighted(true, (Unit) owner.slots[12]);
                    }
                    Board.setStep(1, (Unit) unit.slots[2]);
                    BoardLayout.close(unit);
                    CodeRewriter.refresh((Unit) unit.slots[6]);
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
        if (arrayLength(block.elements) > 0 && !BoardLayout.textEquals(CodeRewriter.text("NULL"), block) && !BoardLayout.textEquals(CodeRewriter.text("null"), block)) {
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
        CodeRewriter.currentEntry.slots[0] = unit;
        unit.slots[4] = unit;
        // The viewport copies the four values that getBounds finds in the screen unit's slots[6].
        short[] bounds = getBounds(CodeRewriter.screenUnit);
        Board.setViewport(bounds[0], bounds[1], bounds[2], bounds[3], unit);
        Unit entry = CodeRewriter.currentEntry;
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
        short kind = unit.count;
        // Kind 141 hides slots[3] and resets slots[2] to step 1 and mode 5. Kind 174 posts event
        // 28 for a selection of type 6 and highlights slots[1]. Other kinds only rearrange the
        // selection. Every path ends with state 4.
        if (kind != 141) {
            if (kind != 174) {
                arrangeItems(CodeRewriter.getSelected((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]));
                BoardLayout.changeState(4, unit);
                return;
            }
            Unit list = (Unit) ((Unit) Board.getRoot().slots[10]).slots[13];
            if (getType(CodeRewriter.getSelected(list)) == 6) {
                BoardLayout.post(28, CodeRewriter.getId(CodeRewriter.getSelected(list)), 0, list);
            }
            arrangeItems(CodeRewriter.getSelected(list));
            CodeRewriter.setHighlighted(true, (Unit) unit.slots[1]);
            BoardLayout.changeState(4, unit);
            return;
        }
        hide((Unit) unit.slots[3]);
        Board.setStep(1, (Unit) unit.slots[2]);
        BoardLayout.setMode(5, (Unit) unit.slots[2]);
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
            CodeRewriter.recordValue(CodeRewriter.getId((Unit) unit.slots[1]), ((int[][]) ((Unit) unit.slots[0]).slots[1])[((Unit) unit.slots[1]).stats[0]][column]);
        }
        return formatEntry(new Block(CodeRewriter.lookupText(((int[][]) ((Unit) unit.slots[0]).slots[1])[((Unit) unit.slots[1]).stats[0]][column])), unit);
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
        Unit panel = CodeRewriter.getPanel(panelIndex, root);
        Unit items = (Unit) unit.slots[1];
        Unit owner = (Unit) unit.slots[0];
        short panelKind = panel.count;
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
        short kind = unit.count;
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
        setPosition(width, height, ((Unit[]) unit.slots[9])[unit.stats[3]]);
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
        CodeRewriter.setHighlighted(true, item);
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
        BoardLayout.updateScroll(list);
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
        Unit body = BoardLayout.getPart(1, (Unit) unit.slots[1]);
        // The free height is the body's height minus the heights of its parts 0 and 1; 200 - (30 +
        // 20) gives 150.
        short freeHeight = (short) (CodeRewriter.getHeight(body) - (CodeRewriter.getHeight(BoardLayout.getPart(0, body)) + CodeRewriter.getHeight(BoardLayout.getPart(1, body))));
        setPosition(Board.getSpanOf((Unit) unit.slots[2]), freeHeight, (Unit) unit.slots[2]);
        // The scroll bar is shown only when slots[1] has a nonzero stats[1] and content taller
        // than its view. In every other case the unit is only unhighlighted.
        if (((Unit) unit.slots[1]).stats[1] != 0 && getSize((Unit) unit.slots[1]) > CodeRewriter.getViewHeight((Unit) unit.slots[1])) {
            CodeRewriter.setHighlighted(true, unit);
            Board.showScrollBar(unit);
            return;
        }
        CodeRewriter.setHighlighted(false, unit);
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
        if ((Unit) ((Unit) Board.getRoot().slots[10]).slots[13] != null && BoardLayout.getStatus((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]) != 6) {
            BoardLayout.post(26, 0, 0, (Unit) ((Unit) Board.getRoot().slots[10]).slots[13]);
        }
    }

    private static void refreshPreview(Unit unit) {
        Board.prepare(unit);
        // The image and anchor are refreshed only while flags[2] is set; slots[15] is invalidated
        // in every case.
        if (unit.flags[2] != 0) {
            Unit first = (Unit) CodeRewriter.getChildAt(0, (Unit) ((Unit) unit.slots[14]).slots[0]);
            BoardLayout.setImage((Unit) unit.slots[9], (Unit) unit.slots[19]);
            Board.copyImage((Unit) first.slots[2], (Unit) unit.slots[17]);
            Board.setAnchor((Unit) unit.slots[17], 8);
        }
        CodeRewriter.invalidate((Unit) unit.slots[15]);
    }

    public static short getEnd(Unit unit) {
        // Returns the last covered coordinate, inclusive: span 10 with originX 5 gives 14.
        return (short) (unit.index + unit.level - 1);
    }

    public static void updateIcon(Unit unit) {
        boolean muted = BoardLayout.isMuted(getSharedInstance());
        Unit icon = (Unit) CodeRewriter.getChildAt(6, (Unit) unit.slots[6]);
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
        short kind = unit.count;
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
                CodeRewriter.setBounds(CodeRewriter.getParam(18, unit), CodeRewriter.getParam(19, unit), CodeRewriter.getParam(20, unit), CodeRewriter.getParam(21, unit), target);
                return;
            }
            finish(unit);
            CodeRewriter.open(unit);
            return;
        }
        finish(unit);
        confirm(unit);
    }

    public static void setLabels(int firstText, int firstStyle, int secondText, int secondStyle, Unit unit) {
        short kind = unit.count;
        // Wrapper kinds pass the call to slots[4], repeating until a unit of another kind takes
        // it. The first text and style go to slots[8], the second to slots[7].
        if (kind != 46 && kind != 0 && kind != 8 && kind != 30 && kind != 39 && kind != 141 && kind != 174 && kind != 205) {
            Block first = BoardLayout.getString(firstText);
            Block second = BoardLayout.getString(secondText);
            Board.setTitle(first, (Unit) unit.slots[8]);
            BoardLayout.setColor(firstStyle, (Unit) unit.slots[8]);
            Board.setTitle(second, (Unit) unit.slots[7]);
            BoardLayout.setColor(secondStyle, (Unit) unit.slots[7]);
            return;
        }
        setLabels(firstText, firstStyle, secondText, secondStyle, (Unit) unit.slots[4]);
    }

    // Queues the event with its type in the high word and its value in the low word.
    public static void postEvent(int event, int value, clue target) {
        // While suspended or blocked, only event 6 gets through, and once closed is set nothing
        // more is queued.
        if (!target.suspended && !target.blocked || event == 6) {
            if (target.closed) {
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
                    target.savedState = CodeRewriter.getState(BoardLayout.getAudioUnit());
                    BoardLayout.setSuspended(true, BoardLayout.getAudioUnit());
                    stopSound(getSharedInstance());
                    synchronized (target.events) {
                        target.eventCount = 0;
                        break;
                    }
                // Event 6 resumes audio and sets closed; the check above has already passed, so
                // this event 6 is still queued, but later events are not.
                case 6:
                    {
                        BoardLayout.getAudioUnit();
                        BoardLayout.setSuspended(false, BoardLayout.getAudioUnit());
                        target.closed = true;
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
                Board.destroy(((Unit[]) unit.slots[14])[index]);
                ((Unit[]) unit.slots[14])[index] = null;
                BoardLayout.setImage(null, ((Unit[]) unit.slots[22])[index]);
                ((Unit[]) unit.slots[22])[index] = null;
            }
            unit.slots[14] = null;
            unit.slots[22] = null;
        }
    }

    public static boolean hasEntry(int index, Unit unit) {
        if (Board.findEntry(index, (Unit) unit.slots[10]) == null) {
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
            CodeRewriter.dispose((Unit) unit.slots[5]);
            unit.slots[5] = null;
            unit.slots[6] = null;
        }
    }

    public static int getTitleId(Unit unit) {
        if (unit.count != 199) {
            // Kind 199 gets title 179; every other kind gets 157.
            return 157;
        }
        return 179;
    }

    public static void stopSound(Unit unit) {
        // Kind 179 stops track 0, kind 20 resets stats[2] and sets state 1, and kind 223 passes
        // the call to slots[0]. Other kinds stop the Player of the track in slots[0].
        short kind = unit.count;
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
                        beginUpdate();
                        if (!CodeRewriter.isPlaying(unit) && !BoardLayout.isLooping(unit)) {
                            CodeRewriter.endUpdate();
                            return;
                        }
                        BoardLayout.stop(track);
                        unit.index = 0;
                        CodeRewriter.endUpdate();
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
                    BoardLayout.sendEvent(unit, -125, 3, unit);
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
            BoardLayout.sendEvent(unit, -126, state, unit);
            if (unit.flags[1] == 0 && isReady(unit)) {
                Board.submit(unit, Board.getRoot());
            }
        }
    }

    public static void setText(Block text, Unit unit) {
        // Kind 47 units ignore the text; every other kind sets it as its label.
        if (unit.count != 47) {
            CodeRewriter.setLabel(text, unit);
            return;
        }
    }

    public static void showDetails(Unit unit) {
        Unit selected = CodeRewriter.getSelected((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]);
        Block name = new Block(BoardLayout.getName(selected));
        // A selection of kind 1 clears option 20 on slots[11] and has its id appended to the name
        // that is shown.
        if (BoardLayout.getKind(selected) == 1) {
            CodeRewriter.setOption(20, false, (Unit) ((Unit) Board.getRoot().slots[10]).slots[11]);
            CodeRewriter.appendId(name, CodeRewriter.getId(selected));
        }
        Unit view = (Unit) unit.slots[0];
        Board.showText(name, 1, CodeRewriter.getId(selected), view);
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
        CodeRewriter.copyHeader(source, target);
        Unit child = (Unit) CodeRewriter.readObject((byte) -20, true, false, source);
        target.slots[2] = child;
        // The low four bits each become 0 or 1 in scroll, flags[0], originY and cursor; bits 0101
        // give 1, 0, 1, 0.
        byte bits = BoardLayout.readFlags(source);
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

    private static void restoreSelection(Unit unit) {
        CodeRewriter.resetView(unit);
        // Reselects the saved index of the list at slots[13] unless it is -1, in which case the
        // unit goes back.
        if (getSavedSelection((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]) != -1) {
            Board.select(getSavedSelection((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]), unit);
            return;
        }
        BoardLayout.back(unit);
    }

    public static void moveBy(short dx, short dy, Unit unit) {
        short kind = unit.count;
        // Kinds 98 and 134 move cursor by dx and scroll by dy without an update. Other kinds move
        // scroll and flags[0] and then update. Compound assignment narrows to short, so 32767 + 1
        // wraps to -32768.
        if (kind != 98 && kind != 134) {
            unit.phase += dx;
            unit.flags[0] = (short) (unit.flags[0] + dy);
            Board.update(unit);
            return;
        }
        unit.rank += dx;
        unit.phase += dy;
    }
}
