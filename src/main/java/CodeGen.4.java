/**
 * Lays out and fills one screen unit at a time. dispatchLayout switches on unit.count and runs a
 * fixed recipe for that screen. Every case works on the same unit through its slots (child units
 * and arrays), its stats (ints) and its flags. Most cases first sync or link the unit with
 * syncRecords, linkNodes, resetState or flushPending. They then pass widths, heights and positions
 * to drawCell and ViewUtil.setPosition, and end by restoring a selection or refreshing a scroller.
 * Many cases read shared sub-units from the slots[10] unit of ViewUtil.getRoot(). Any count
 * without its own case takes a common list-and-scroll-bar path, which branches again on count to
 * build its text content.
 */
public final class CodeGen {

    /**
     * The recipe is chosen by unit.count alone. Every slot read is an unchecked cast, so the
     * unit's slots must already hold the types each case expects; a wrong type fails with
     * ClassCastException at that line. Many cases also reach through the root's slots[10] unit
     * into its slots 0 and 10 to 14, so those must be filled before this method runs.
     */
    public static void dispatchLayout(Unit unit) {
        switch (unit.count) {
            case 6: {
                // The unit is linked first. Steps from slots[9] are then applied to its child
                // units in a fixed order, and the event for slots[18] is raised between that
                // unit's own step and the steps for the others.
                UiUtil.linkNodes(unit);
                UiUtil.setDirty(false, (Unit) unit.slots[22]);
                NodeUtil.applyStep((Unit) unit.slots[9], (Unit) unit.slots[18]);
                ViewUtil.setState(1, (Unit) unit.slots[18]);
                // All three root-count tests are evaluated before the flag check, but they only
                // decide anything when flags[1] is zero.
                boolean condition1 = UiUtil.getCount(ViewUtil.getRoot()) == 34;
                boolean condition2 = UiUtil.getCount(ViewUtil.getRoot()) == 20;
                boolean condition3 = UiUtil.getCount(ViewUtil.getRoot()) == 36;
                // flags[1] is set to 1 at the end of this case. So the first pass takes the
                // root-count branch, where counts 34, 20 or 36 send slots[18]'s own initialValue,
                // and every later pass replays flags[2]. With any other root count, the first pass
                // raises no event at all.
                if (unit.flags[1] != 0) {
                    UiUtil.onEvent(unit.flags[2], (Unit) unit.slots[18]);
                } else if (condition1 || condition2 || condition3) {
                    UiUtil.onEvent(((Unit) unit.slots[18]).initialValue, (Unit) unit.slots[18]);
                }
                NodeUtil.applyStep((Unit) unit.slots[9], (Unit) unit.slots[14]);
                NodeUtil.applyStep((Unit) unit.slots[9], (Unit) unit.slots[15]);
                NodeUtil.applyStep((Unit) unit.slots[9], (Unit) unit.slots[16]);
                NodeUtil.applyStep((Unit) unit.slots[9], (Unit) unit.slots[19]);
                NodeUtil.applyStep((Unit) unit.slots[9], (Unit) unit.slots[17]);
                NodeUtil.applyStep((Unit) unit.slots[9], (Unit) unit.slots[12]);
                // slots[11] is expanded with branch 4 in the middle of the step sequence, and
                // slots[10] is stepped last, just before applyValue reads the root data.
                UiUtil.expandBranch((Unit) unit.slots[9], 4, (Unit) unit.slots[11]);
                NodeUtil.applyStep((Unit) unit.slots[9], (Unit) unit.slots[10]);
                // applyValue receives the count taken from the root's slots[10].slots[13] unit,
                // the same unit that cases 27, 35, 107, 168 and 193 read.
                applyValue(NodeUtil.getCount((Unit) ((Unit) ViewUtil.getRoot().slots[10]).slots[13]), unit);
                unit.flags[1] = 1;
                break;
            }

            case 17: {
                // Records are synced first, so stats[5], stats[7] and stats[9] hold current values
                // when they are read below.
                syncRecords(unit);

                Unit layout = (Unit) unit.slots[6];
                Unit panel1 = (Unit) UiUtil.getValue(5, layout);
                Unit panel2 = (Unit) UiUtil.getValue(6, layout);
                // Casting a stat through byte keeps only its low eight bits before it widens to
                // short, so 300 becomes 44 and 255 becomes -1.
                NodeUtil.setStateCode((short) (byte) unit.stats[9], panel1);
                NodeUtil.setStateCode((short) (byte) unit.stats[7], panel2);

                // The container in slots[15] holds two rows: row1 (child 0) with the columns and
                // row2 (child 1) with two side units. The spacing from stats[5] is kept for the
                // final setSelection.
                Unit container = (Unit) unit.slots[15];
                int spacing = unit.stats[5];

                Unit row1 = NodeUtil.nthChild(0, container);
                Unit row2 = NodeUtil.nthChild(1, container);
                Unit row1col1 = NodeUtil.nthChild(0, row1);
                Unit row1col0 = NodeUtil.initNode(0, container);
                Unit row2col0 = NodeUtil.nthChild(0, row2);
                Unit row2col1 = NodeUtil.nthChild(1, row2);

                short containerWidth = ViewUtil.getExtent(container);
                short containerHeight = UiUtil.getHeight(container);
                short row1ColWidth = ViewUtil.getExtent(row1col0);
                short row1ColHeight = UiUtil.getHeight(row1col0);
                short row1col1Height = UiUtil.getWidth(row1col0);
                short row2colWidth = ViewUtil.getExtent(row2col0);
                // row2yOffset adds getWidth(row1col0) to half the height left over in a column, so
                // 10 + (40 - 20) / 2 gives 20.
                int row2yOffset = row1col1Height + (row1ColHeight - UiUtil.getHeight(row2col0)) / 2;

                // row1 is two column widths wide and centred. A 240-wide container with 60-wide
                // columns puts it at x = 60 with width 120.
                ViewUtil.setPosition((short) ((containerWidth - 2 * row1ColWidth) / 2), (short) 0, row1);
                drawCell((short) (2 * row1ColWidth), row1ColHeight, row1);

                // Three container slots receive row2's second child, row2's first child and row1
                // before updateScrollbar runs on the container. The same slot pattern recurs in
                // the other scroller layouts of this method.
                container.slots[5] = row2col1;
                container.slots[6] = row2col0;
                container.slots[7] = row1;

                // row2 covers the whole container at the origin, and both of its children get the
                // same centred position at row2yOffset.
                drawCell(containerWidth, containerHeight, row2);
                ViewUtil.setPosition((short) 0, (short) 0, row2);
                ViewUtil.setPosition((short) ((containerWidth - row2colWidth) / 2), (short) row2yOffset, row2col0);
                ViewUtil.setPosition((short) ((containerWidth - row2colWidth) / 2), (short) row2yOffset, row2col1);

                // The item count comes from container.stats[1]. Each item is linked under row1 and
                // placed one column width further right than the last, so item i sits at x = i *
                // row1ColWidth.
                int itemCount = container.stats[1];
                int xOffset = 0;
                for (int i = 0; i < itemCount; i++) {
                    Unit item = NodeUtil.initNode(i, container);
                    NodeUtil.linkChildren(row1, item);
                    ViewUtil.setPosition((short) xOffset, row1col1Height, item);
                    // Only the first item positions row1col1 and gives it that item's width.
                    if (i == 0) {
                        ViewUtil.setPosition((short) xOffset, UiUtil.getWidth(row1col1), row1col1);
                        drawCell(ViewUtil.getExtent(item), UiUtil.getHeight(row1col1), row1col1);
                    }
                    xOffset += row1ColWidth;

                    Unit child = NodeUtil.nthChild(0, item);
                    // A first child of kind 19 is centred vertically within the column height and
                    // keeps its current left edge from getSpan.
                    if (child instanceof Unit && UiUtil.isKind(((Unit) child).count, (short) 19)) {
                        Unit label = NodeUtil.nthChild(0, item);
                        short labelY = (short) ((row1ColHeight - UiUtil.getHeight(label)) / 2);
                        ViewUtil.setPosition(getSpan(label), labelY, label);
                    }
                }

                // The scroller is refreshed only after all items are placed. The saved spacing
                // value then restores the selection with the flag set to false.
                updateScrollbar(container);
                setSelection(spacing, false, container);

                // The indicator text comes from layout entry stats[8]. It is applied to slots[20]
                // after that unit's step.
                Block indicatorPanel = (Block) UiUtil.getValue(unit.stats[8], layout);
                NodeUtil.applyStep((Unit) unit.slots[9], (Unit) unit.slots[20]);
                setVisible(indicatorPanel, 2, (Unit) unit.slots[20]);
                break;
            }

            case 27: {
                // Three option groups are tested against the root's slots[10].slots[13] unit. Each
                // group counts its enabled rows into one stat and stores the row index of its
                // first enabled entry in another, or -1 when none is enabled.
                ViewUtil.resetState(unit);
                int firstVisible = -1;
                unit.stats[9] = 0;
                // Group one makes six isKind tests on rows with ids 56 to 61. Its count goes to
                // stats[9] and its first enabled index to stats[6].
                for (int i = 0; i < 6; i++) {
                    boolean enabled = isKind(i, (Unit) ((Unit) ViewUtil.getRoot().slots[10]).slots[13]);
                    // findChildById maps each id to a child index of slots[14]. Every id is looked
                    // up, enabled or not, so disabled rows are still passed to setEnabled with
                    // false.
                    int itemIndex = findChildById((Unit) unit.slots[14], 56 + i);
                    if (firstVisible == -1 && enabled) {
                        firstVisible = itemIndex;
                    }
                    if (enabled) {
                        unit.stats[9] = unit.stats[9] + 1;
                    }
                    setEnabled(enabled, NodeUtil.initNode(itemIndex, (Unit) unit.slots[14]));
                }
                unit.stats[6] = firstVisible;

                int secondVisible = -1;
                unit.stats[10] = 0;
                // Group two makes nine isFlagSet tests on ids 62 to 70. Its count goes to
                // stats[10] and its first index to stats[7].
                for (int i = 0; i < 9; i++) {
                    boolean enabled = ViewUtil.isFlagSet(i, (Unit) ((Unit) ViewUtil.getRoot().slots[10]).slots[13]);
                    int itemIndex = findChildById((Unit) unit.slots[14], 62 + i);
                    if (secondVisible == -1 && enabled) {
                        secondVisible = itemIndex;
                    }
                    if (enabled) {
                        unit.stats[10] = unit.stats[10] + 1;
                    }
                    setEnabled(enabled, NodeUtil.initNode(itemIndex, (Unit) unit.slots[14]));
                }
                unit.stats[7] = secondVisible;

                int thirdVisible = -1;
                unit.stats[8] = 0;
                // Group three runs i from 0 to 7 inclusive, which is eight isOptionSet tests on
                // ids 71 to 78. Its count goes to stats[8] and its first index to stats[5].
                for (int i = 0; i <= 7; i++) {
                    boolean enabled = NodeUtil.isOptionSet(i, (Unit) ((Unit) ViewUtil.getRoot().slots[10]).slots[13]);
                    int itemIndex = findChildById((Unit) unit.slots[14], 71 + i);
                    if (thirdVisible == -1 && enabled) {
                        thirdVisible = itemIndex;
                    }
                    if (enabled) {
                        unit.stats[8] = unit.stats[8] + 1;
                    }
                    setEnabled(enabled, NodeUtil.initNode(itemIndex, (Unit) unit.slots[14]));
                }
                unit.stats[5] = thirdVisible;

                UiUtil.expandBranch((Unit) unit.slots[9], 2, (Unit) unit.slots[11]);
                NodeUtil.applyStep((Unit) unit.slots[9], (Unit) unit.slots[12]);
                NodeUtil.applyStep((Unit) unit.slots[9], (Unit) unit.slots[10]);
                // Each group's first enabled row is marked; a group with none passes -1.
                ViewUtil.markItem(unit.stats[6], unit);
                ViewUtil.markItem(unit.stats[7], unit);
                ViewUtil.markItem(unit.stats[5], unit);

                // stack the enabled rows, with a gap before the second and third group headers
                int rowCount = ((Unit) unit.slots[14]).stats[1];
                // Each row is placed at the running y before y grows, and only rows with flags[1]
                // set, as setEnabled left them, add height. The 16 extra is added after a header
                // row is placed, and that header is shifted 16 lower further down. With rows 16
                // high where row 2 heads group two, rows 0 to 2 sit at 0, 16 and 32, row 3 lands
                // at 64, and the header later moves to 48.
                int y = 0;
                for (int i = 0; i < rowCount; i++) {
                    Unit row = NodeUtil.initNode(i, (Unit) unit.slots[14]);
                    ViewUtil.setPosition((short) 0, (short) y, row);
                    if (row.flags[1] != 0) {
                        if (i == unit.stats[7] || i == unit.stats[5]) {
                            y += 16;
                        }
                        y += UiUtil.getHeight(NodeUtil.initNode(i, (Unit) unit.slots[14]));
                    }
                    // setDirty receives each row's enabled flag, so every disabled row is passed
                    // false.
                    UiUtil.setDirty(row.flags[1] != 0, row);
                }

                // The first child of slots[14] holds the group boxes and titles as children 1 to
                // 5. Each group box is sized from its count as count * 16 + 2, so three enabled
                // rows give 50.
                Unit list = NodeUtil.nthChild(0, (Unit) unit.slots[14]);
                Unit firstGroup = NodeUtil.nthChild(1, list);
                Unit secondTitle = NodeUtil.nthChild(2, list);
                Unit secondGroup = NodeUtil.nthChild(3, list);
                Unit thirdTitle = NodeUtil.nthChild(4, list);
                Unit thirdGroup = NodeUtil.nthChild(5, list);
                drawCell(ViewUtil.getExtent(firstGroup), (short) (unit.stats[9] * 16 + 2), firstGroup);
                // Each title sits 15 below the bottom of the group box before it, taken as
                // getWidth plus getHeight; the scroller code below uses this same sum as a bottom
                // edge. Each group box starts at its title's bottom, and x is kept from getSpan.
                ViewUtil.setPosition(getSpan(secondTitle),
                        (short) (15 + UiUtil.getWidth(firstGroup) + UiUtil.getHeight(firstGroup)), secondTitle);
                drawCell(ViewUtil.getExtent(secondGroup), (short) (unit.stats[10] * 16 + 2), secondGroup);
                ViewUtil.setPosition(getSpan(secondGroup),
                        (short) (UiUtil.getWidth(secondTitle) + UiUtil.getHeight(secondTitle)), secondGroup);
                // The header row of group two, found again by its stored index, is moved 16 lower
                // than the position the stacking loop gave it. Group three's header is moved the
                // same way below.
                Unit secondHeader = NodeUtil.initNode(unit.stats[7], (Unit) unit.slots[14]);
                ViewUtil.setPosition(getSpan(secondHeader), (short) (UiUtil.getWidth(secondHeader) + 16), secondHeader);
                ViewUtil.setPosition(getSpan(thirdTitle),
                        (short) (15 + UiUtil.getWidth(secondGroup) + UiUtil.getHeight(secondGroup)), thirdTitle);
                drawCell(ViewUtil.getExtent(thirdGroup), (short) (unit.stats[8] * 16 + 2), thirdGroup);
                ViewUtil.setPosition(getSpan(thirdGroup),
                        (short) (UiUtil.getWidth(thirdTitle) + UiUtil.getHeight(thirdTitle)), thirdGroup);
                Unit thirdHeader = NodeUtil.initNode(unit.stats[5], (Unit) unit.slots[14]);
                ViewUtil.setPosition(getSpan(thirdHeader), (short) (UiUtil.getWidth(thirdHeader) + 16), thirdHeader);

                int selected;
                // The saved cursor is read as a byte, so -1 or a stored 255 means there is none.
                // The selection then falls back to the first enabled row of group one.
                if ((selected = (byte) ((Unit) ((Unit) ViewUtil.getRoot().slots[10]).slots[13]).cursor) == -1) {
                    selected = unit.stats[6];
                }
                setSelection(selected, false, (Unit) unit.slots[14]);
                // The refresh, dispatchState and applyChanges calls run after the selection is
                // set, in the same order case 35 ends with.
                NodeUtil.refreshList(unit);
                dispatchState(unit);
                UiUtil.applyChanges(unit);
                break;
            }

            case 28:
            case 59:
                // Records are synced, then the list pair in slots[15] is restored from stats[5].
                // Cases 44 and 58 and the ends of 38, 143 and 166 use the same call.
                syncRecords(unit);
                NodeUtil.setPair((Unit) unit.slots[15], 0, unit.stats[5]);
                break;

            case 35: {
                // The byte target of the root's slots[10].slots[13] unit picks the value passed to
                // setVisible2. When it is -1, a length derived from that unit's getWidth is used
                // instead.
                ViewUtil.resetState(unit);
                NodeUtil.applyStep((Unit) unit.slots[9], (Unit) unit.slots[14]);
                UiUtil.setDirty(true, (Unit) unit.slots[14]);
                int val;
                if ((val = (byte) ((Unit) ((Unit) ViewUtil.getRoot().slots[10]).slots[13]).target) == -1) {
                    val = getLength(ViewUtil.getWidth((Unit) ((Unit) ViewUtil.getRoot().slots[10]).slots[13]));
                }
                NodeUtil.setVisible2(val, (Unit) unit.slots[14]);
                NodeUtil.setVisible(true, (Unit) unit.slots[14]);
                UiUtil.expandBranch((Unit) unit.slots[9], 0, (Unit) unit.slots[11]);
                NodeUtil.applyStep((Unit) unit.slots[9], (Unit) unit.slots[12]);
                NodeUtil.applyStep((Unit) unit.slots[9], (Unit) unit.slots[10]);
                dispatchState(unit);
                UiUtil.applyChanges(unit);
                break;
            }

            case 36:
            case 50: {
                // Pending work is flushed and the scroller refreshed before its layout is
                // recomputed. updateScrollbar runs again at the end with the new sizes.
                ViewUtil.flushPending(unit);
                updateScrollbar((Unit) unit.slots[14]);

                Unit pg = (Unit) unit.slots[6];
                Unit p1 = (Unit) UiUtil.getValue(5, pg);
                // Entry stats[10] of slots[6] is set as text on entry 5 of slots[6]. Entry
                // stats[7] becomes the text of the scroller's first item further down.
                ViewUtil.setText((Block) UiUtil.getValue(unit.stats[10], pg), p1);
                Block pageText = (Block) UiUtil.getValue(unit.stats[7], pg);

                // The scroller in slots[14] has the content area at child 0 and a bar at child 1.
                // The bar's two children are placed at its top and bottom.
                Unit scroller = (Unit) unit.slots[14];
                Unit scrollBtn1 = NodeUtil.nthChild(0, scroller);
                Unit scrollBtn2 = NodeUtil.nthChild(1, scroller);
                Unit btn1Content = NodeUtil.nthChild(0, scrollBtn2);
                Unit btn2Content = NodeUtil.nthChild(1, scrollBtn2);

                short width = ViewUtil.getExtent(scroller);
                short height = UiUtil.getHeight(scroller);
                short contentWidth = ViewUtil.getExtent(btn1Content);
                short contentHeight = UiUtil.getHeight(btn1Content);

                int scrollW = width;
                int scrollH = height;

                scroller.slots[5] = btn2Content;
                scroller.slots[6] = btn1Content;
                scroller.slots[7] = scrollBtn1;

                // firstItem is taken from the scroller's child array in slots[4]. It is linked
                // under child 0, sized to the full scroller and given the page text before its
                // line count is read.
                Unit firstItem = ((Unit[]) scroller.slots[4])[0];
                NodeUtil.linkChildren(scrollBtn1, firstItem);
                drawCell(width, height, firstItem);
                ViewUtil.setText(pageText, firstItem);

                // lineCount is an int divisor, so getSlotValue must return a non-zero value here.
                // For example, height 100 and 6 lines give lineHeight 16.
                short lineCount = UiUtil.getSlotValue(firstItem);
                int lineHeight = height / lineCount;

                // When firstItem's flags[2] exceeds one line height, the visible height is cut to
                // whole lines (6 * 16 = 96 in the example) and the width is narrowed by the bar
                // width. The bar is then placed at the right edge with its children at its top and
                // bottom. Otherwise the content keeps the full size.
                if (firstItem.flags[2] > lineHeight) {
                    scrollH = lineCount * lineHeight;
                    scrollW = width - contentWidth;

                    ViewUtil.setPosition((short) (width - contentWidth), (short) 0, scrollBtn2);
                    drawCell(contentWidth, (short) scrollH, scrollBtn2);
                    ViewUtil.setPosition((short) 0, (short) 0, btn1Content);
                    ViewUtil.setPosition((short) 0, (short) (scrollH - contentHeight), btn2Content);
                    drawCell((short) scrollW, (short) scrollH, firstItem);
                }

                // Child 0 always receives the final visible size, whether full or reduced.
                drawCell((short) scrollW, (short) scrollH, scrollBtn1);
                updateScrollbar(scroller);
                // drawGrid receives stats[8], stats[9], stats[5] and stats[6] in that order.
                drawGrid(unit.stats[8], unit.stats[9], unit.stats[5], unit.stats[6], unit);
                break;
            }

            case 38: {
                syncRecords(unit);
                UiUtil.layoutCells((Unit) ((Unit) ViewUtil.getRoot().slots[10]).slots[11]);

                Unit targetUnit = (Unit) unit.slots[4];
                // This branch needs a non-null slots[4] whose operand count is 20. It then removes
                // the entries with ids -43 and -7 from the list in slots[15]. findChildById gives
                // a negative index for an absent id, so a missing entry is simply not removed.
                if (targetUnit != null && ViewUtil.getOperandCount(targetUnit) == 20) {
                    int idx;
                    int key1 = -43;
                    if ((idx = findChildById((Unit) unit.slots[15], key1)) >= 0) {
                        ViewUtil.removeChild((Unit) unit.slots[15], idx);
                    }
                    int key2 = -7;
                    if ((idx = findChildById((Unit) unit.slots[15], key2)) >= 0) {
                        ViewUtil.removeChild((Unit) unit.slots[15], idx);
                    }
                }

                // Selection, buffers and tail are updated after the removals, so they see the
                // shortened list.
                ViewUtil.selectChild(unit);
                updateBuffers(unit);
                UiUtil.resetTail(unit);
                NodeUtil.setPair((Unit) unit.slots[15], 0, unit.stats[5]);
                break;
            }

            case 44:
                syncRecords(unit);
                NodeUtil.setPair((Unit) unit.slots[15], 0, unit.stats[5]);
                break;

            case 58: {
                syncRecords(unit);
                // The current key code is mapped to an index, which becomes stats[5] and the list
                // pair and is stored in the unit's table. vibrate2 then receives -60 when the
                // unit's operand count is 19 and -59 otherwise.
                short keyCode = ViewUtil.getCode();
                int index = findKey(keyCode, unit);
                unit.stats[5] = index;
                NodeUtil.setPair((Unit) unit.slots[15], 0, unit.stats[5]);
                NodeUtil.setTableEntry(keyCode, unit);
                if (ViewUtil.getOperandCount(unit) == 19) {
                    NodeUtil.vibrate2(-60, (Unit) unit.slots[7]);
                } else {
                    NodeUtil.vibrate2(-59, (Unit) unit.slots[7]);
                }
                break;
            }

            case 84:
                syncRecords(unit);
                break;

            case 86:
                ViewUtil.resetState(unit);
                break;

            case 107: {
                UiUtil.linkNodes(unit);
                // stats[5] and stats[6] are cleared before placeCells runs, and stats[7] is
                // cleared after the shared-element call.
                unit.stats[6] = 0;
                unit.stats[5] = 0;
                NodeUtil.applyStep((Unit) unit.slots[9], (Unit) unit.slots[10]);

                Unit model = (Unit) unit.slots[10];
                setTitle(NodeUtil.getCount2(2), model);
                placeCells(unit);
                NodeUtil.getSharedElement((Unit) unit.slots[14]);
                unit.stats[7] = 0;

                // calendar is slots[8] of the root's slots[10].slots[13] unit. The three text
                // models in slots[13] are used at index 1 for the date, 0 for the week day and 2
                // for the month.
                Unit calendar = (Unit) ((Unit) ((Unit) ViewUtil.getRoot().slots[10]).slots[13]).slots[8];
                Unit dateModel = ((Unit[]) unit.slots[13])[1];
                ViewUtil.setText(NodeUtil.getCount2(UiUtil.resolveTextId(getLength(calendar), false)), dateModel);

                Unit weekModel = ((Unit[]) unit.slots[13])[0];
                int weekDay = UiUtil.getWeekDay(calendar);
                // Week day 7 maps to 28 and any other day to 22 + weekDay, so day 1 gives 23 and
                // day 6 also gives 28. Case 16 below uses the same mapping for its detail text.
                int weekState = (weekDay == 7) ? 28 : (22 + weekDay);
                ViewUtil.setText(ViewUtil.getCode2(weekState), weekModel);

                Unit monthModel = ((Unit[]) unit.slots[13])[2];
                // The month text id is 184 plus the index findIndexByKey returns for the calendar.
                ViewUtil.setText(NodeUtil.getCount2(184 + NodeUtil.findIndexByKey(calendar)), monthModel);

                Unit player = (Unit) ((Unit) ViewUtil.getRoot().slots[10]).slots[13];
                // Four state flags stored in slots[15] are set from the player unit, and the last
                // one is true only when getLevel returns 6.
                UiUtil.setStateFlag(((Unit[]) unit.slots[15])[0], ViewUtil.getPlayerState(player), unit);
                UiUtil.setStateFlag(((Unit[]) unit.slots[15])[1], getPosition(player), unit);
                UiUtil.setStateFlag(((Unit[]) unit.slots[15])[2], ViewUtil.isReady2(player), unit);
                Unit levelFlag = ((Unit[]) unit.slots[15])[3];
                UiUtil.setStateFlag(levelFlag, UiUtil.getLevel(player) == 6, unit);

                ViewUtil.setStyle((Unit) UiUtil.getValue(4, (Unit) unit.slots[6]), 7);
                break;
            }

            case 108:
                ViewUtil.flushPending(unit);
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
                Unit labelPanel1 = new Unit(228);
                unit.slots[7] = labelPanel1;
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
                new Unit(NodeUtil.getValue2(new Unit(213)) - NodeUtil.getValue2(carouselA),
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
                ((Unit[]) unit.slots[4])[ViewUtil.getOperandCount(route1)] = route1;
                int[] range2 = new int[4];
                range2[0] = 15;
                range2[1] = 14;
                range2[2] = 15;
                range2[3] = 11;
                Unit route2 = new Unit(40);
                configureRoute(9, range2, 4, 1, route2);
                ((Unit[]) unit.slots[4])[ViewUtil.getOperandCount(route2)] = route2;
                int[] range3 = new int[4];
                range3[0] = 15;
                range3[1] = 14;
                range3[2] = 15;
                range3[3] = 12;
                Unit route3 = new Unit(40);
                configureRoute(10, range3, 4, 1, route3);
                ((Unit[]) unit.slots[4])[ViewUtil.getOperandCount(route3)] = route3;
                int[] range4 = new int[4];
                range4[0] = 15;
                range4[1] = 14;
                range4[2] = 15;
                range4[3] = 13;
                Unit route4 = new Unit(40);
                configureRoute(11, range4, 4, 1, route4);
                ((Unit[]) unit.slots[4])[ViewUtil.getOperandCount(route4)] = route4;
                int[] range5 = new int[4];
                range5[0] = 15;
                range5[1] = 14;
                range5[2] = 15;
                range5[3] = 14;
                Unit route5 = new Unit(40);
                configureRoute(12, range5, 4, 1, route5);
                ((Unit[]) unit.slots[4])[ViewUtil.getOperandCount(route5)] = route5;
                int[] range6 = new int[4];
                range6[0] = 15;
                range6[1] = 14;
                range6[2] = 16;
                range6[3] = 9;
                Unit route6 = new Unit(40);
                configureRoute(13, range6, 4, 0, route6);
                ((Unit[]) unit.slots[4])[ViewUtil.getOperandCount(route6)] = route6;
                int[] range7 = new int[4];
                range7[0] = 8;
                range7[1] = 8;
                range7[2] = 10;
                range7[3] = 11;
                Unit route7 = new Unit(90);
                configureRoute(14, range7, 4, 0, route7);
                ((Unit[]) unit.slots[4])[ViewUtil.getOperandCount(route7)] = route7;
                int[] range8 = new int[4];
                range8[0] = 11;
                range8[1] = 12;
                range8[2] = 11;
                range8[3] = 12;
                Unit route8 = new Unit(94);
                configureRoute(15, range8, 4, 0, route8);
                ((Unit[]) unit.slots[4])[ViewUtil.getOperandCount(route8)] = route8;
                int[] range9 = new int[4];
                range9[0] = 10;
                range9[1] = 11;
                range9[2] = 10;
                range9[3] = 11;
                Unit route9 = new Unit(56);
                configureRoute(16, range9, 4, 0, route9);
                ((Unit[]) unit.slots[4])[ViewUtil.getOperandCount(route9)] = route9;
                int[] range10 = new int[4];
                range10[0] = 11;
                range10[1] = 11;
                range10[2] = 12;
                range10[3] = 13;
                Unit route10 = new Unit(12);
                configureRoute(17, range10, 4, 0, route10);
                ((Unit[]) unit.slots[4])[ViewUtil.getOperandCount(route10)] = route10;
                int[] range11 = new int[4];
                range11[0] = 12;
                range11[1] = 12;
                range11[2] = 7;
                range11[3] = 7;
                Unit route11 = new Unit(9);
                configureRoute(18, range11, 4, 2, route11);
                ((Unit[]) unit.slots[4])[ViewUtil.getOperandCount(route11)] = route11;
                // The start panel in slots[12] is created last, after the route table is full.
                Unit startPanel = new Unit(200);
                unit.slots[12] = startPanel;
                break;
            }

            case 123:
                UiUtil.linkNodes(unit);
                // placeCells runs only when stats[5] is positive; cases 153 and 162 use the same
                // guard.
                if (unit.stats[5] > 0) {
                    placeCells(unit);
                }
                UiUtil.setMode(0, false, (Unit) ((Unit) ViewUtil.getRoot().slots[10]).slots[11]);
                NodeUtil.getSharedElement((Unit) unit.slots[10]);
                break;

            case 130: {
                UiUtil.linkNodes(unit);
                NodeUtil.applyStep((Unit) unit.slots[9], (Unit) unit.slots[11]);
                NodeUtil.applyStep((Unit) unit.slots[9], (Unit) unit.slots[10]);
                UiUtil.setDirty(true, (Unit) unit.slots[11]);
                Unit submodel2 = (Unit) unit.slots[10];
                Unit game = (Unit) ((Unit) ((Unit) ViewUtil.getRoot().slots[10]).slots[13]).slots[10];
                setVisible(UiUtil.formatValue(game.stats[0]), 6, submodel2);
                UiUtil.setMode(4, false, (Unit) ((Unit) ViewUtil.getRoot().slots[10]).slots[11]);
                break;
            }

            case 131: {
                UiUtil.linkNodes(unit);
                // stats[5] is lowered by one and clamped at 0 for the calls in between, then
                // raised again at the end. So a starting 3 reads 2 during the calls and ends at 3,
                // while a starting 0 reads 0 and ends at 1.
                unit.stats[5] = unit.stats[5] - 1;
                if (unit.stats[5] == -1) {
                    unit.stats[5] = 0;
                }
                NodeUtil.applyStep((Unit) unit.slots[9], (Unit) unit.slots[12]);
                NodeUtil.applyStep((Unit) unit.slots[9], (Unit) unit.slots[11]);
                UiUtil.setDirty(true, (Unit) unit.slots[11]);

                NodeUtil.applyStep((Unit) unit.slots[9], (Unit) unit.slots[10]);
                Unit submodel3 = (Unit) unit.slots[10];
                setVisible(NodeUtil.getChildCount(unit), 6, submodel3);
                unit.stats[5] = unit.stats[5] + 1;
                break;
            }

            case 143: {
                syncRecords(unit);

                // When the root's slots[10].slots[12] unit is not ready, the entry with id -33 is
                // removed from the list if it is present.
                if (!NodeUtil.isReady((Unit) ((Unit) ViewUtil.getRoot().slots[10]).slots[12])) {
                    int switchKey = -33;
                    int childIndex;
                    if ((childIndex = findChildById((Unit) unit.slots[15], switchKey)) >= 0) {
                        ViewUtil.removeChild((Unit) unit.slots[15], childIndex);
                    }
                }
                NodeUtil.setPair((Unit) unit.slots[15], 0, unit.stats[5]);

                UiUtil.setMode(3, false, (Unit) ((Unit) ViewUtil.getRoot().slots[10]).slots[11]);
                // A root count of 22 forces the selection to entry 1 and moves the cursor item and
                // the scroller to it.
                if (UiUtil.getCount(ViewUtil.getRoot()) == 22) {
                    unit.stats[5] = 1;
                    setSelection(unit.stats[5], false, (Unit) unit.slots[15]);
                    Unit list = (Unit) unit.slots[15];
                    NodeUtil.selectCursorItem(list);
                    NodeUtil.updateScroller(list);
                }
                break;
            }

            case 145:
            case 159:
                UiUtil.linkNodes(unit);
                break;

            case 153:
                UiUtil.linkNodes(unit);
                if (unit.stats[5] > 0) {
                    placeCells(unit);
                }
                NodeUtil.getSharedElement((Unit) unit.slots[10]);
                break;

            case 162:
                UiUtil.linkNodes(unit);
                if (unit.stats[5] > 0) {
                    placeCells(unit);
                }
                break;

            case 166:
                syncRecords(unit);
                NodeUtil.setPair((Unit) unit.slots[15], 0, unit.stats[5]);
                UiUtil.releaseItem((Unit) UiUtil.getValue(5, (Unit) unit.slots[6]));
                break;

            case 168: {
                ViewUtil.resetState(unit);
                UiUtil.expandBranch((Unit) unit.slots[9], 1, (Unit) unit.slots[11]);
                NodeUtil.applyStep((Unit) unit.slots[9], (Unit) unit.slots[12]);
                // Six entries of slots[19] are enabled by isKind tests, and each highlighted entry
                // adds one to stats[7].
                for (int i = 0; i < 6; i++) {
                    boolean isHighlighted = isKind(i,
                            (Unit) ((Unit) ViewUtil.getRoot().slots[10]).slots[13]);
                    if (isHighlighted) {
                        unit.stats[7] = unit.stats[7] + 1;
                    }
                    setEnabled(isHighlighted, NodeUtil.initNode(i, (Unit) unit.slots[19]));
                }

                int highlightedSpecialty;
                // A kind byte of -1 selects the last child of slots[19], whose index is stats[1] -
                // 1.
                if ((highlightedSpecialty = (byte) ((Unit) ((Unit) ViewUtil.getRoot().slots[10]).slots[13]).kind) == -1) {
                    highlightedSpecialty =
                            ((Unit) unit.slots[19]).stats[1] - 1;
                }
                setSelection(highlightedSpecialty, false, (Unit) unit.slots[19]);

                NodeUtil.refreshLayout(unit);
                dispatchState(unit);

                Unit selector1 = (Unit) unit.slots[17];
                // slots[17] receives slots[18] as its slots[1] before updateChild. The default
                // path hands slots[14] to slots[15] the same way.
                selector1.slots[1] = (Unit) unit.slots[18];
                updateChild(selector1);

                ViewUtil.setVisible(((Unit) unit.slots[19]).stats[2], unit);
                NodeUtil.setFlagAndApply((Unit) UiUtil.getValue(20, (Unit) unit.slots[6]), (Unit) unit.slots[9]);
                NodeUtil.getSharedElement((Unit) unit.slots[23]);
                NodeUtil.applyStep((Unit) unit.slots[9], (Unit) unit.slots[10]);
                break;
            }

            case 176: {
                UiUtil.linkNodes(unit);
                // The root that findRoot returns receives, as its slots[0], the shared instance of
                // the child chosen by mainUnit's key and item key. setRoot2 is then called on
                // mainUnit with 4 and -1.
                Unit mainUnit = (Unit) ((Unit) ViewUtil.getRoot().slots[10]).slots[14];
                Unit root = UiUtil.findRoot(ViewUtil.getRoot());
                Unit value = NodeUtil.getSharedInstance(NodeUtil.nthChild2(getKey(mainUnit), getItemKey(mainUnit)));
                root.slots[0] = value;
                UiUtil.setRoot2(4, -1, mainUnit);
                break;
            }

            case 191: {
                syncRecords(unit);

                Unit modGrid = (Unit) UiUtil.getValue(5, (Unit) unit.slots[6]);
                unit.slots[21] = modGrid;
                Unit layout2 = (Unit) unit.slots[6];
                // The entry count comes from layout entry 11 as an Integer, and unboxing fails if
                // that entry is null. Per-entry values sit in groups four apart (12, 16, 20, 24
                // and 28 plus i). With more than four entries, one group's index would reach into
                // the next group.
                int end = (Integer) UiUtil.getValue(11, layout2);
                unit.slots[20] = new Unit[end];
                unit.stats[7] = end;

                // One empty Block is shared by every new entry, in two argument positions.
                Block stay = new Block();
                for (int i = 0; i < end; i++) {
                    Block title = (Block) UiUtil.getValue(12 + i, layout2);
                    Block detail1 = (Block) UiUtil.getValue(16 + i, layout2);
                    Block detail2 = (Block) UiUtil.getValue(20 + i, layout2);
                    Unit imgHolder = (Unit) ((Unit) UiUtil.getValue(24 + i + 0, layout2)).slots[2];
                    short[] offsets = (short[]) UiUtil.getValue(28 + i, layout2);
                    ((Unit[]) unit.slots[20])[i] = new Unit(title, stay,
                            detail2, stay, offsets, detail1, imgHolder, 61);
                }

                // keep only the entries whose names are listed, in the listed order
                Unit section = (Unit) ((Unit) ViewUtil.getRoot().slots[10]).slots[12];
                Block[] names = (Block[]) section.slots[2];
                int nameCount = section.stats[2];

                // newList has room for every entry and keeps the matches in the order of the
                // section's name list. Names with no entry are skipped, so count can end up
                // smaller than stats[7].
                Unit[] newList = new Unit[unit.stats[7]];
                int count = 0;
                for (int i = 0; i < nameCount; i++) {
                    Unit found = findByName((Unit[]) unit.slots[20], unit.stats[7], names[i], unit);
                    if (found != null) {
                        newList[count++] = found;
                    }
                }

                // Entries not carried into newList are cleared from the old array before that
                // array is dropped.
                for (int i = 0; i < unit.stats[7]; i++) {
                    if (findByName(newList, unit.stats[7], (Block) ((Unit[]) unit.slots[20])[i].slots[1], unit) == null) {
                        ((Unit[]) unit.slots[20])[i] = null;
                    }
                }
                unit.slots[20] = null;
                unit.slots[20] = newList;
                unit.stats[7] = count;

                Unit container2 = (Unit) unit.slots[15];
                int newCount = unit.stats[7];
                int oldCount = container2.stats[1];
                // maxRange covers both the old and the new list. Existing rows up to newCount are
                // rebound to the content of the kept entries, and surplus rows are removed from
                // the end. With 4 old rows and 2 new, i = 2 removes row 3 and i = 3 removes row 2.
                int maxRange = (newCount > oldCount) ? newCount : oldCount;

                int removed = 0;
                for (int i = 0; i < maxRange; i++) {
                    if (i < newCount) {
                        Unit selector2 = NodeUtil.nthChild(0, NodeUtil.nthChild(0,
                                NodeUtil.initNode(i, container2)));
                        ViewUtil.bindContent((Unit) ((Unit[]) unit.slots[20])[i].slots[0], selector2);
                    } else {
                        ViewUtil.removeChild(container2, oldCount - removed - 1);
                        removed++;
                    }
                }
                // stats[1] is written only after the loop, because the removal indices are worked
                // out from the old count.
                container2.stats[1] = newCount;

                NodeUtil.setPair((Unit) unit.slots[21], 0, 0);

                int spacing = unit.stats[5];
                Unit cont1 = NodeUtil.nthChild(0, container2);
                Unit cont2 = NodeUtil.nthChild(1, container2);
                Unit cont1Child = NodeUtil.initNode(0, container2);
                Unit cont2Child = NodeUtil.nthChild(0, cont2);
                Unit cont2Right = NodeUtil.nthChild(1, cont2);

                short contWidth = ViewUtil.getExtent(container2);
                short contHeight = UiUtil.getHeight(container2);
                short childWidth = ViewUtil.getExtent(cont1Child);
                short childHeight = UiUtil.getHeight(cont1Child);
                short labelWidth = UiUtil.getWidth(cont1Child);
                short cont2Width = ViewUtil.getExtent(cont2Child);
                int labelY = labelWidth + (childHeight - UiUtil.getHeight(cont2Child)) / 2;

                // The first child is centred and the two side parts flank it. A container of 240
                // with a child of 80 and sides of 20 gives startX 80, the left part at 60 and the
                // right part at 160.
                int startX = (contWidth - childWidth) / 2;
                ViewUtil.setPosition((short) startX, (short) 0, cont1);
                drawCell(childWidth, childHeight, cont1);
                container2.slots[5] = cont2Right;
                container2.slots[6] = cont2Child;
                container2.slots[7] = cont1;

                drawCell(contWidth, contHeight, cont2);
                ViewUtil.setPosition((short) 0, (short) 0, cont2);
                ViewUtil.setPosition((short) (startX - cont2Width), (short) labelY, cont2Child);
                ViewUtil.setPosition((short) (startX + childWidth), (short) labelY, cont2Right);

                int itemCount = container2.stats[1];
                int xPos = 0;
                // Items are placed one child width apart at the labelWidth offset. As in case 17,
                // kind-19 first children are centred within the child height.
                for (int i = 0; i < itemCount; i++) {
                    Unit infoItem = NodeUtil.initNode(i, container2);
                    NodeUtil.linkChildren(cont1, infoItem);
                    ViewUtil.setPosition((short) xPos, labelWidth, infoItem);
                    xPos += childWidth;

                    Unit first = NodeUtil.nthChild(0, infoItem);
                    if (first instanceof Unit && UiUtil.isKind(((Unit) first).count, (short) 19)) {
                        Unit label = NodeUtil.nthChild(0, infoItem);
                        short labelTop = (short) ((childHeight - UiUtil.getHeight(label)) / 2);
                        ViewUtil.setPosition(getSpan(label), labelTop, label);
                    }
                }
                updateScrollbar(container2);

                setSelection(spacing, false, container2);
                break;
            }

            case 193: {
                UiUtil.linkNodes(unit);
                NodeUtil.applyStep((Unit) unit.slots[9], (Unit) unit.slots[12]);
                setTitle(NodeUtil.getCount2(99), (Unit) unit.slots[12]);
                NodeUtil.applyStep((Unit) unit.slots[9], (Unit) unit.slots[16]);
                UiUtil.setDirty(true, (Unit) unit.slots[16]);
                Unit nav = (Unit) unit.slots[16];
                NodeUtil.setVisible2(getLength(ViewUtil.getWidth((Unit) ((Unit) ViewUtil.getRoot().slots[10]).slots[13])), nav);
                UiUtil.setFlag(false, (Unit) unit.slots[16]);
                NodeUtil.setVisible(true, (Unit) unit.slots[16]);
                NodeUtil.applyStep((Unit) unit.slots[9], (Unit) unit.slots[15]);
                ((Unit) unit.slots[15]).kind = 1;
                NodeUtil.applyStep((Unit) unit.slots[9], (Unit) unit.slots[10]);
                NodeUtil.applyStep((Unit) unit.slots[9], (Unit) unit.slots[14]);
                UiUtil.expandBranch((Unit) unit.slots[9], 4, (Unit) unit.slots[11]);

                // preset stays 46 unless the player unit has a slots[11]. In that case indexForKey
                // supplies the preset, and applyChanges runs before setPreset.
                int preset = 46;
                if ((Unit) ((Unit) ((Unit) ViewUtil.getRoot().slots[10]).slots[13]).slots[11] != null) {
                    preset = indexForKey((Unit) ((Unit) ((Unit) ViewUtil.getRoot().slots[10]).slots[13]).slots[11]);
                    UiUtil.applyChanges(unit);
                }
                UiUtil.setPreset(preset, unit);
                break;
            }

            case 200: {
                // The holder in slots[3] of the current entry is created on first use and reused
                // afterwards.
                Unit box = CodeRewriter.currentEntry;
                if ((Unit) box.slots[3] == null) {
                    Unit newBox = new Unit(175);
                    box.slots[3] = newBox;
                }

                Unit holder = (Unit) box.slots[3];
                // The value looked up under the key MG_Impl is copied into a Block and trimmed
                // before it is matched.
                Block rawValue = new Block(ViewUtil.getIndexed(UiUtil.encodeString("MG_Impl")));
                new Block(ViewUtil.getIndexed(UiUtil.encodeString("MG_Impl")));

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
                    Block trimmed = NodeUtil.sliceBuffer(start, lastRelevant - start + 1, rawValue);
                    ViewUtil.assign(trimmed, rawValue);
                }

                UiUtil.trimTrailingSpaces(rawValue);

                int result;
                // The trimmed value is matched against holder slots 0, 1, 3 and 2 in that order,
                // which gives results 0 to 3. No match also gives 0, so it cannot be told apart
                // from a match on slot 0.
                if (NodeUtil.sameContents((Block) holder.slots[0], rawValue)) {
                    result = 0;
                } else if (NodeUtil.sameContents((Block) holder.slots[1], rawValue)) {
                    result = 1;
                } else if (NodeUtil.sameContents((Block) holder.slots[3], rawValue)) {
                    result = 2;
                } else if (NodeUtil.sameContents((Block) holder.slots[2], rawValue)) {
                    result = 3;
                } else {
                    result = 0;
                }

                ViewUtil.setState2(result, unit);
                break;
            }

            case 204: {
                syncRecords(unit);

                // Of the 12 entries, the first available entry with fewer than 4 bars sets
                // stats[5]. The strict less-than keeps the earliest entry on a tie and later
                // replaces it only with a smaller count, so bar counts 3, 2, 2 pick the second. If
                // no entry has fewer than 4, stats[5] keeps its earlier value.
                int minAvailable = 4;
                final int TOTAL = 12;

                for (int i = 0; i < TOTAL; i++) {
                    // loadEntry refills slots[21] for entry i, so the flag and bar count read next
                    // belong to that entry.
                    loadEntry(i, (Unit) unit.slots[21]);

                    boolean available = !UiUtil.hasUnitFlag((Unit) unit.slots[21]);
                    Unit entry = NodeUtil.initNode(i, (Unit) unit.slots[15]);

                    if (available) {
                        Unit dailyItem = NodeUtil.nthChild(2, entry);
                        int barCount = countOf((Unit) unit.slots[21]);

                        if (barCount < minAvailable) {
                            unit.stats[5] = i;
                            minAvailable = barCount;
                        }

                        // The first barCount children of the entry's child 2 are each passed true.
                        for (int j = 0; j < barCount; j++) {
                            UiUtil.setDirty(true, NodeUtil.nthChild(j, dailyItem));
                        }
                    } else {
                        Unit panelFolder = NodeUtil.nthChild(1, entry);
                        // An unavailable entry gets a fresh copy of layout text 6 followed by a
                        // Block built from i - 1. It is then given state code 55 and refreshed.
                        Block dummyBuffer = new Block(((Block) UiUtil.getValue(6, (Unit) unit.slots[6])).elements);
                        NodeUtil.sumArray(new Block(i - 2 + 1).elements, dummyBuffer);
                        ViewUtil.setText(dummyBuffer, panelFolder);

                        NodeUtil.setStateCode((short) 55, entry);
                        ViewUtil.refresh(entry);
                    }
                }

                // After the loop, the selection, cursor item and scroller follow stats[5].
                setSelection(unit.stats[5], false, (Unit) unit.slots[15]);
                Unit list = (Unit) unit.slots[15];
                NodeUtil.selectCursorItem(list);
                NodeUtil.updateScroller(list);
                UiUtil.releaseItem((Unit) unit.slots[15]);
                NodeUtil.applyStep((Unit) unit.slots[9], (Unit) unit.slots[20]);
                break;
            }

            case 215: {
                Unit graph = NodeUtil.getCode3(2949210);
                unit.slots[7] = graph;

                Unit modelHost = (Unit) ((Unit) unit.slots[7]).slots[0];
                // The model comes from entry 29 of the loaded graph when flags[1] is set, and from
                // entry 28 otherwise. All three parts in slots 4, 5 and 6 get this model, with
                // state codes 0, 1 and 2.
                int stateId = unit.flags[1] != 0 ? 29 : 28;
                Unit model = (Unit) UiUtil.getValue(stateId, modelHost);

                UiUtil.applyStyle(model, (Unit) unit.slots[4]);
                NodeUtil.setStateCode2(0, (Unit) unit.slots[4]);

                int totalRows = 13 * unit.stats[0];
                Unit gridCell = (Unit) unit.slots[4];
                if (totalRows / NodeUtil.scaleSize(ViewUtil.getExtent(gridCell), UiUtil.getHeight(gridCell))[1] == unit.stats[0]) {
                    Unit cell = (Unit) unit.slots[4];
                    NodeUtil.scaleSize(ViewUtil.getExtent(cell), UiUtil.getHeight(cell));
                }
                unit.layoutMode = 1;

                // yOffset is minus the remainder of stats[1] divided by the scaled height of
                // slots[4], and totalHeight adds that remainder back. So the unit's own height,
                // totalHeight + yOffset, is exactly 13 * stats[0]. With stats[0] = 4, stats[1] = 5
                // and a scaled height of 3, yOffset is -2, totalHeight is 54 and the unit height
                // is 52. The scaled height must be non-zero.
                int optionCount = unit.stats[1];
                Unit metaHolder = (Unit) unit.slots[4];
                short yOffset = (short) -(optionCount % NodeUtil.scaleSize(ViewUtil.getExtent(metaHolder), UiUtil.getHeight(metaHolder))[1]);
                short totalHeight = (short) (13 * unit.stats[0] - yOffset);

                Unit headerRef = (Unit) unit.slots[4];
                // scaleSize returns a pair whose [0] is used as a width and [1] as a height.
                short widthPart = NodeUtil.scaleSize(ViewUtil.getExtent(headerRef), UiUtil.getHeight(headerRef))[0];

                ((Unit) unit.slots[4]).flags[0] = 1;
                // Part one (slots[4]) starts at x 0 with its scaled width. Part two (slots[5]) is
                // 108 wide at x widthPart. Part three (slots[6]) starts at part two's scaled left
                // plus part two's scaled width.
                drawCell(widthPart, totalHeight, (Unit) unit.slots[4]);
                ViewUtil.setPosition((short) 0, yOffset, (Unit) unit.slots[4]);

                UiUtil.applyStyle(model, (Unit) unit.slots[5]);
                NodeUtil.setStateCode2(1, (Unit) unit.slots[5]);
                setHighlighted(true, (Unit) unit.slots[5]);
                drawCell((short) 108, totalHeight, (Unit) unit.slots[5]);
                ViewUtil.setPosition(widthPart, yOffset, (Unit) unit.slots[5]);

                UiUtil.applyStyle(model, (Unit) unit.slots[6]);
                NodeUtil.setStateCode2(2, (Unit) unit.slots[6]);
                ((Unit) unit.slots[6]).flags[0] = 1;

                Unit secondary = (Unit) unit.slots[6];
                Unit secondarySize = (Unit) unit.slots[6];
                drawCell(NodeUtil.scaleSize(ViewUtil.getExtent(secondarySize), UiUtil.getHeight(secondarySize))[0],
                        totalHeight, secondary);

                Unit secondaryPos = (Unit) unit.slots[6];
                Unit primary = (Unit) unit.slots[5];
                short primaryLeft = NodeUtil.scaleSize(getSpan(primary), UiUtil.getWidth(primary))[0];
                Unit primarySize = (Unit) unit.slots[5];
                ViewUtil.setPosition((short) (primaryLeft
                        + NodeUtil.scaleSize(ViewUtil.getExtent(primarySize), UiUtil.getHeight(primarySize))[0]),
                        yOffset, secondaryPos);

                // The unit is drawn 120 wide, and the three parts are linked under it last, after
                // their sizes and positions are set.
                drawCell((short) 120, (short) (totalHeight + yOffset), unit);
                NodeUtil.linkChildren(unit, (Unit) unit.slots[4]);
                NodeUtil.linkChildren(unit, (Unit) unit.slots[5]);
                NodeUtil.linkChildren(unit, (Unit) unit.slots[6]);
                break;
            }

            case 225:
                ViewUtil.flushPending(unit);
                updateScrollbar((Unit) unit.slots[14]);
                break;

            default: {
                // Every other count flushes and refreshes the list in slots[14] and hands it to
                // slots[15] through slots[1]. It then fills content by count and finishes with the
                // shared scroll-bar and background layout below.
                ViewUtil.flushPending(unit);
                updateScrollbar((Unit) unit.slots[14]);
                UiUtil.releaseItem((Unit) unit.slots[16]);
                Unit cont = (Unit) unit.slots[15];
                cont.slots[1] = (Unit) unit.slots[14];
                updateChild(cont);

                switch (unit.count) {
                    case 172: {
                        Unit counterPanel = (Unit) UiUtil.getValue(7, (Unit) unit.slots[6]);
                        // build the version text and mark it when it differs from the MIDlet-Version property
                        Block baseChars = new Block(UiUtil.encodeString("."));
                        // The text is assembled from numeric Blocks separated by the "." text. The
                        // result is compared by contents, not by identity.
                        Block combined = new Block((byte) 1);
                        NodeUtil.sumArray(baseChars.elements, combined);
                        NodeUtil.sumArray(new Block((byte) 37).elements, combined);
                        NodeUtil.sumArray(baseChars.elements, combined);
                        NodeUtil.sumArray(new Block((short) 86).elements, combined);

                        Block descriptor = new Block(combined);
                        Block finalDesc;
                        // Both branches keep the same descriptor, and only on a mismatch is
                        // "-Error" appended to it in place.
                        if (NodeUtil.sameContents(descriptor, new Block(ViewUtil.getIndexed(UiUtil.encodeString("MIDlet-Version"))))) {
                            finalDesc = descriptor;
                        } else {
                            NodeUtil.sumArray(UiUtil.encodeString("-Error").elements, descriptor);
                            finalDesc = descriptor;
                        }

                        ViewUtil.setText(new Block(finalDesc.elements), counterPanel);
                        layoutChildren(unit);
                        break;
                    }

                    case 16: {
                        Unit header = (Unit) UiUtil.getValue(6, (Unit) unit.slots[6]);
                        Unit footer = (Unit) UiUtil.getValue(7, (Unit) unit.slots[6]);
                        // computedWidth is slots[19]'s width minus slots[18]'s plus 5, e.g. 200 -
                        // 80 + 5 = 125. The first child of slots[14] and the header take this
                        // width, and the footer is 10 narrower (115).
                        short computedWidth = (short) (ViewUtil.getExtent((Unit) unit.slots[19])
                                - ViewUtil.getExtent((Unit) unit.slots[18]) + 5);

                        drawCell(computedWidth, UiUtil.getHeight((Unit) unit.slots[14]),
                                NodeUtil.nthChild(0, (Unit) unit.slots[14]));
                        drawCell(computedWidth, UiUtil.getHeight(header), header);
                        drawCell((short) (computedWidth - 5 - 2 - 3), UiUtil.getHeight(footer), footer);

                        // The footer text is entry 38 + stats[5] of a resource loaded by code
                        // number. The resource is released after the Block is read and before the
                        // text is set.
                        int selectedIndex = 38 + unit.stats[5];

                        Unit textSource = NodeUtil.getCode3(-2137161564);
                        Block source = (Block) UiUtil.getValue(selectedIndex, (Unit) textSource.slots[0]);
                        UiUtil.releaseResource(textSource);
                        ViewUtil.setText(source, footer);

                        Unit infoPanel = (Unit) UiUtil.getValue(8, (Unit) unit.slots[6]);
                        Unit infoDetail = NodeUtil.nthChild(1, infoPanel);
                        int selIndex = unit.stats[5];
                        int detailCode;
                        // This uses the same day mapping as case 107: index 7 gives 28 and any
                        // other index gives 22 + index.
                        if (selIndex == 7) {
                            detailCode = 28;
                        } else {
                            detailCode = 22 + selIndex;
                        }
                        ViewUtil.setText(ViewUtil.getCode2(detailCode), infoDetail);

                        NodeUtil.attachAt(NodeUtil.nthChild(0, infoPanel), computedWidth, 0, null);

                        updateChild((Unit) unit.slots[15]);
                        UiUtil.releaseItem((Unit) unit.slots[14]);
                        break;
                    }

                    case 29:
                        layoutChildren(unit);
                        break;

                    case 120: {
                        short rowTop = 0;
                        short rowHeight = 0;
                        Unit packItem = NodeUtil.nthChild(0, (Unit) unit.slots[14]);

                        // Thirteen rows are built, each unlocked or not according to the root's
                        // slots[10].slots[0] unit. Unlocked rows use style entries 11 and 9,
                        // pattern 14 and base 7; locked rows use 12, 10, 13 and base 8.
                        for (int i = 0; i < 13; i++) {
                            boolean hasContent = NodeUtil.isUnlocked(i,
                                    (Unit) ((Unit) ViewUtil.getRoot().slots[10]).slots[0]);
                            int titleId = 12;
                            int noteId = 10;
                            int valueId = 13;

                            if (hasContent) {
                                titleId = 11;
                                noteId = 9;
                                valueId = 14;
                            }

                            Unit title = (Unit) UiUtil.getValue(titleId, (Unit) unit.slots[6]);
                            Unit note = (Unit) UiUtil.getValue(noteId, (Unit) unit.slots[6]);
                            short[] data = (short[]) UiUtil.getValue(valueId, (Unit) unit.slots[6]);
                            // Per-row entries are spread by row: radios at 54 + 2i and 55 + 2i,
                            // label at 15 + i, radio label at 28 + i and note at 41 + i. Row 2
                            // therefore uses 58, 59, 17, 30 and 43.
                            Unit radio1 = (Unit) UiUtil.getValue(54 + 2 * i, (Unit) unit.slots[6]);
                            Unit radio2 = (Unit) UiUtil.getValue(54 + (2 * i + 1), (Unit) unit.slots[6]);
                            Unit label = (Unit) UiUtil.getValue(15 + i, (Unit) unit.slots[6]);
                            Unit radioLabel = (Unit) UiUtil.getValue(28 + i, (Unit) unit.slots[6]);
                            Unit noteLabel = (Unit) UiUtil.getValue(41 + i, (Unit) unit.slots[6]);

                            NodeUtil.linkChildren(packItem, label);
                            // Each row's label starts at the previous row's rowTop + rowHeight,
                            // and both of these start at 0 for the first row.
                            ViewUtil.setPosition((short) 0, (short) (rowTop + rowHeight), label);

                            int baseIndex = 7;
                            if (!hasContent) {
                                baseIndex = 8;
                            }
                            NodeUtil.attachAt(label, 0, 0, (Unit) UiUtil.getValue(baseIndex, (Unit) unit.slots[6]));

                            NodeUtil.linkChildren(packItem, radio1);
                            ViewUtil.setPosition(getSpan(radio1), (short) (rowTop + rowHeight), radio1);
                            bindStyle(title, radio1);

                            // Rows 1, 2 and 3 shrink the second radio's text, with limits 16, 26
                            // and 38.
                            if (i == 1 || i == 2 || i == 3) {
                                Block buffer = new Block(getShortArray(radio2));
                                // repeat until the text no longer changes
                                if (i == 1) {
                                    while (shrinkOnce(buffer, 16)) {}
                                } else if (i == 2) {
                                    while (shrinkOnce(buffer, 26)) {}
                                } else {
                                    while (shrinkOnce(buffer, 38)) {}
                                }
                                ViewUtil.setText(buffer, radio2);
                            }

                            NodeUtil.linkChildren(packItem, radio2);
                            // radio2 sits directly under radio1, at radio1's top plus its height.
                            ViewUtil.setPosition(getSpan(radio2),
                                    (short) (UiUtil.getWidth(radio1) + UiUtil.getHeight(radio1)), radio2);
                            bindStyle(note, radio2);

                            // The radio label's height is the larger of radio2's height and the
                            // note's height, so the taller of the two sets the row.
                            short radioHeight = UiUtil.getHeight(radio2);
                            if (radioHeight < UiUtil.getHeight(noteLabel)) {
                                radioHeight = UiUtil.getHeight(noteLabel);
                            }

                            NodeUtil.linkChildren(packItem, radioLabel);
                            drawCell(ViewUtil.getExtent(radioLabel), radioHeight, radioLabel);
                            ViewUtil.setPosition(getSpan(radioLabel), UiUtil.getWidth(radio2), radioLabel);
                            ViewUtil.setPattern(data, radioLabel);
                            UiUtil.releaseItem(radio2);

                            NodeUtil.linkChildren(packItem, noteLabel);
                            // The note shares the radio label's left edge and is centred on
                            // radio2's height. Its dirty flag follows hasContent.
                            ViewUtil.setPosition(getSpan(radioLabel),
                                    (short) (UiUtil.getWidth(radio2) + (UiUtil.getHeight(radio2) - UiUtil.getHeight(noteLabel)) / 2),
                                    noteLabel);
                            UiUtil.setDirty(hasContent, noteLabel);

                            // The next row starts radioLabel's height below radio2's top.
                            rowTop = UiUtil.getWidth(radio2);
                            rowHeight = UiUtil.getHeight(radioLabel);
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
                            ViewUtil.setPosition(getSpan(option), itemTop, option);

                            if (option instanceof Unit && UiUtil.isKind(((Unit) option).count, (short) 19)) {
                                Block line = new Block();
                                NodeUtil.sumArray(((Block) UiUtil.getValue(19 + statIndex, (Unit) unit.slots[6])).elements, line);
                                Block value = new Block();
                                // Stat 1 shows slots[17].slots[4][1] over the kind byte of
                                // slots[17].
                                if (statIndex == 1) {
                                    NodeUtil.sumArray(new Block(((int[]) ((Unit) unit.slots[17]).slots[4])[1]).elements, value);
                                    NodeUtil.sumArray(UiUtil.encodeString("/").elements, value);
                                    NodeUtil.sumArray(new Block((int) (byte) ((Unit) unit.slots[17]).kind).elements, value);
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
                                    NodeUtil.sumArray(new Block(ratio, 16, 2).elements, value);
                                    NodeUtil.sumArray(UiUtil.encodeString("/").elements, value);
                                    NodeUtil.sumArray(new Block(4).elements, value);
                                } else if (statIndex == 3) {
                                    Unit clock = (Unit) ((Unit) unit.slots[17]).slots[2];
                                    // Stat 3 reads the clock's seconds as hours within the day and
                                    // zero-padded minutes, so 90061 gives 1:01. Hours are not
                                    // padded.
                                    int hours = clock.stats[0] % 86400 / 3600;
                                    NodeUtil.sumArray(new Block(hours).elements, value);
                                    NodeUtil.sumArray(UiUtil.encodeString(":").elements, value);
                                    int minutes = clock.stats[0] % 3600 / 60;
                                    if (minutes < 10) {
                                        NodeUtil.sumArray(UiUtil.encodeString("0").elements, value);
                                    }
                                    NodeUtil.sumArray(new Block(minutes).elements, value);
                                } else if (statIndex == 4) {
                                    // Stat 4 reads slots[4][4] as seconds in m:ss form with
                                    // unbounded minutes, so 125 gives 2:05 and 3700 gives 61:40.
                                    int seconds = ((int[]) ((Unit) unit.slots[17]).slots[4])[statIndex];
                                    int minutes = seconds / 60;
                                    NodeUtil.sumArray(new Block(minutes).elements, value);
                                    NodeUtil.sumArray(UiUtil.encodeString(":").elements, value);
                                    int rest = seconds % 60;
                                    if (rest < 10) {
                                        NodeUtil.sumArray(UiUtil.encodeString("0").elements, value);
                                    }
                                    NodeUtil.sumArray(new Block(rest).elements, value);
                                } else {
                                    // Any other stat index shows slots[4][statIndex] as it stands.
                                    NodeUtil.sumArray(new Block(((int[]) ((Unit) unit.slots[17]).slots[4])[statIndex]).elements, value);
                                }
                                NodeUtil.sumArray(value.elements, line);
                                ViewUtil.setText(line, option);
                                statIndex++;
                            }
                            // Every option, text or not, adds its height, so the options stack
                            // from 0.
                            itemTop += UiUtil.getHeight(option);
                        }
                        break;
                    }
                }

                Unit list = (Unit) unit.slots[14];
                Unit content = NodeUtil.nthChild(0, list);
                Unit scrollBar = NodeUtil.nthChild(1, list);
                Unit upArrow = NodeUtil.nthChild(0, scrollBar);
                Unit downArrow = NodeUtil.nthChild(1, scrollBar);
                short width = ViewUtil.getExtent(list);
                short height = UiUtil.getHeight(list);
                short barWidth = ViewUtil.getExtent(upArrow);
                short arrowHeight = UiUtil.getHeight(upArrow);
                int visibleWidth = width;
                int visibleHeight = height;
                // These are the same three scroller slots as in case 17: the bar's second child,
                // its first child, and the content.
                list.slots[5] = downArrow;
                list.slots[6] = upArrow;
                list.slots[7] = content;

                // lineHeight ends as the getSlotValue of the last kind-19 child, and contentBottom
                // is the largest top-plus-height over all children. At least one kind-19 child is
                // needed, because lineHeight is used as a divisor below.
                short lineHeight = 0;
                int childCount = list.stats[1];
                int contentBottom = 0;
                for (int i = 0; i < childCount; i++) {
                    Unit child = ((Unit[]) list.slots[4])[i];
                    int bottom;
                    if (child instanceof Unit && UiUtil.isKind(((Unit) child).count, (short) 19)) {
                        Unit textItem = ((Unit[]) list.slots[4])[i];
                        bottom = UiUtil.getWidth(textItem) + UiUtil.getHeight(textItem);
                        lineHeight = UiUtil.getSlotValue(textItem);
                    } else {
                        Unit other = ((Unit[]) list.slots[4])[i];
                        short top = UiUtil.getWidth(other);
                        bottom = UiUtil.getHeight(other) + top;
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
                    ViewUtil.setPosition((short) (width - barWidth), (short) 0, scrollBar);
                    drawCell(barWidth, (short) visibleHeight, scrollBar);
                    ViewUtil.setPosition((short) 0, (short) 0, upArrow);
                    ViewUtil.setPosition((short) 0, (short) (visibleHeight - arrowHeight), downArrow);
                }
                drawCell((short) visibleWidth, (short) visibleHeight, content);
                updateScrollbar(list);
                updateChild((Unit) unit.slots[15]);

                // The background from layout entry -1 is sized by its own scaled width and by the
                // scaled height of the first child of slots[14].
                Unit background = (Unit) UiUtil.getValue(-1, (Unit) unit.slots[6]);
                short backgroundWidth = NodeUtil.scaleSize(ViewUtil.getExtent(background), UiUtil.getHeight(background))[0];
                Unit first = NodeUtil.nthChild(0, (Unit) unit.slots[14]);
                drawCell(backgroundWidth, NodeUtil.scaleSize(ViewUtil.getExtent(first), UiUtil.getHeight(first))[1], background);
                break;
            }
        }
    }

}
