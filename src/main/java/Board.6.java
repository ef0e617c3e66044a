public final class Board {
    /**
     * Lays out one unit for display mode slot: stores the mode, sizes the child rectangle, places
     * the parts, sets the label text and style, applies byte data, and fills the caption.
     * parentIdx picks the table entries, and idx trims the height.
     */
    public static void updateUnit(Block params, int slot, int parentIdx, int idx, Unit u) {
        u.stats[0] = slot;
        CodeRewriter.setFlags(true, u);

        if (u.stats[0] == 0) {
            CodeGen.visitRoot((Unit)u.slots[3]);
        } else if (u.stats[0] == 3 || u.stats[0] == 7
            || u.stats[0] == 9 || u.stats[0] == 8) {
            Unit childUnit = CodeRewriter.getChild(
                (Unit)u.slots[2]);
            int height = CodeRewriter.getLength(childUnit);

            // idx 0 and 1 take 26 off the child length and idx 2 takes 39; any other value keeps
            // the full length.
            switch (idx) {
                case 0:
                    height = CodeRewriter.getLength(childUnit) - 26;
                    break;
                case 1:
                    height = CodeRewriter.getLength(childUnit) - 26;
                    break;
                case 2:
                    height = CodeRewriter.getLength(childUnit) - 39;
                    break;
                default:
                    break;
            }

            CodeRewriter.setStateFlag(true, (Unit)u.slots[3]);
            BoardLayout.setBounds((short)0, (short)0,
                getSpanOf(childUnit), (short)height,
                (Unit)u.slots[3]);
        }

        int x = 0;

        // Modes 0, 2, 3, 7, 8 and 9 centre the content in the child extent, for example (100 - 60)
        // / 2 = 20; modes 1, 5 and 6 pin it at 2; mode 4 sets it flush right with a 2-unit margin.
        switch (slot) {
            case 7:
            case 3:
            case 8:
            case 0:
            case 9:
            case 2: {
                x = (getSpanOf(
                    CodeRewriter.getChild((Unit)u.slots[2])) -
                    CodeGen.getWeight(2, u)) / 2;
                break;
            }

            case 1:
            case 5:
            case 6:
                x = 2;
                break;

            case 4:
                x = (getSpanOf(
                    CodeRewriter.getChild((Unit)u.slots[2])) -
                    CodeGen.getWeight(4, u)) - 2;
                break;
        }

        setPosition((short)x,
            (short)CodeRewriter.getWidth((Unit)u.slots[2]),
            (Unit)u.slots[2]);

        int weight = CodeGen.getWeight(slot, u);
        // labelX is weight - 123, which puts part0 123 units in from the right edge of the
        // weighted width.
        int inner = weight - 122;
        int labelX = inner - 1;

        int indent = weight - 10;

        Unit part2 = BoardLayout.nthChild(2,
            (Unit)u.slots[2]);
        Unit part3 = BoardLayout.nthChild(3,
            (Unit)u.slots[2]);
        Unit part0 = BoardLayout.nthChild(0,
            (Unit)u.slots[2]);

        CodeGen.setPosition((short)(weight - 7),
            CodeRewriter.getLength(part2),
            part2);

        setPosition((short)2, CodeRewriter.getWidth(part2),
            part2);

        setPosition(CodeGen.getEnd(part2),
            CodeRewriter.getWidth(part2), part3);

        setPosition((short)labelX,
            (short)(CodeRewriter.getLength(part2) + 8), part0);

        Unit part5 = BoardLayout.nthChild(5,
            (Unit)u.slots[2]);
        Unit part4 = BoardLayout.nthChild(4,
            (Unit)u.slots[2]);
        Unit part4First = BoardLayout.nthChild(0, part4);

        CodeGen.setPosition((short)weight,
            CodeRewriter.getLength((Unit)u.slots[2]),
            (Unit)u.slots[2]);

        setPosition((short)(weight - 15),
            CodeRewriter.getWidth(part5),
            part5);

        CodeGen.setPosition((short)indent,
            CodeRewriter.getLength(part4),
            part4);

        setPosition((short)3,
            (short)(CodeRewriter.getWidth(part4) + 8),
            part4);

        CodeGen.setPosition((short)indent,
            CodeRewriter.getLength(part4First), part4First);

        // The label is fetched from value table entry 1 and must be set before its position and
        // text are applied below.
        u.slots[7] = (Unit)CodeRewriter.getValue(
            1, (Unit)
            ((Unit)u.slots[1]).slots[0]);

        CodeGen.setPosition((short)indent, (short)13,
            (Unit)u.slots[7]);

        setText(new Block(params), (Unit)u.slots[7]);

        Unit box = BoardLayout.nthChild(4,
            (Unit)u.slots[2]);
        Unit boxFirst = BoardLayout.nthChild(0, box);
        short rows = ((Unit)u.slots[7]).flags[2];

        // rows are 13 high; a box shorter than 44 is centred, otherwise fixed at 39
        if (rows * 13 < 44) {
            int top = (44 - rows * 13) / 2 + 17;
            CodeGen.setPosition(
                getSpanOf(box),
                (short)(rows * 13), box);

            setPosition(CodeGen.getPosition(
                box), (short)top, box);

            CodeGen.setPosition(
                getSpanOf(boxFirst),
                (short)(rows * 13), boxFirst);
        } else {
            setPosition(CodeGen.getPosition(
                box), (short)17, box);

            CodeGen.setPosition(getSpanOf(box),
                (short)39, box);

            CodeGen.setPosition(getSpanOf(boxFirst),
                (short)39, boxFirst);
        }

        Unit parentUnit;
        Unit styleUnit;

        // Mode 1 uses entries 10 and 12, and adds entry 13 + parentIdx as the style's second slot;
        // every other mode uses entries 9 and 11.
        if (u.stats[0] != 1) {
            parentUnit = (Unit)CodeRewriter.getValue(9,
                (Unit)((Unit)u.slots[1]).slots[0]);
            styleUnit = (Unit)CodeRewriter.getValue(11,
                (Unit)((Unit)u.slots[1]).slots[0]);
        } else {
            parentUnit = (Unit)CodeRewriter.getValue(10,
                (Unit)((Unit)u.slots[1]).slots[0]);
            styleUnit = (Unit)CodeRewriter.getValue(12,
                (Unit)((Unit)u.slots[1]).slots[0]);

            Unit extraUnit = (Unit)CodeRewriter.getValue(
                13 + parentIdx,
                (Unit)((Unit)u.slots[1]).slots[0]);

            styleUnit.slots[1] = extraUnit;
        }

        CodeGen.setParent(parentUnit, (Unit)u.slots[7]);

        Unit label = (Unit)u.slots[7];

        // Only when the style changes are measure and relayout run, so an unchanged label is not
        // measured again.
        if (((Unit[])label.slots[4])[1] != styleUnit) {
            ((Unit[])label.slots[4])[1] = styleUnit;
            BoardLayout.measureText(label);
            updateFocus(label);
        }

        CodeGen.layoutChildren2(
            (Unit)u.slots[6]);

        CodeGen.setActive(
            ((Unit)((Unit)u.slots[6])
                .slots[6]).flags[1] == 0,
            (Unit)((Unit)u.slots[6]).slots[6]);

        CodeGen.setActive(
            ((Unit)((Unit)u.slots[6])
                .slots[6]).flags[1] == 0,
            (Unit)((Unit)u.slots[6]).slots[6]);

        // Byte data entry is 19 + parentIdx, but modes 4, 5 and 6 always use entry 25.
        int entry = 19 + parentIdx;

        if (slot == 4 || slot == 5
            || slot == 6) {
            entry = 25;
        }

        byte[] data = (byte[])CodeRewriter.getValue(
            entry, (Unit)
            ((Unit)u.slots[1]).slots[0]);

        CodeGen.applyBytes(data,
            (Unit)u.slots[5]);
        CodeGen.applyBytes(data,
            (Unit)u.slots[4]);

        Unit frame = BoardLayout.nthChild(0,
            (Unit)u.slots[8]);
        Unit caption = BoardLayout.nthChild(1,
            (Unit)u.slots[8]);

        CodeRewriter.setStateFlag(true,
            (Unit)u.slots[8]);

        int currentIdx;

        switch (slot) {
            case 6:
                setText(
                    BoardLayout.loadEntry(119), caption);
                break;
            case 1:
            case 4:
            case 5:
                currentIdx = 28;
                // parentIdx 7 maps to resource 28 and any other value maps to 22 + parentIdx, for
                // example 3 gives 25.
                if (parentIdx != 7) {
                    currentIdx  = 22 + parentIdx;
                }

                setText(loadResource(
                    currentIdx), caption);

                break;
            case 7:
                setText((Block)
                    CodeRewriter.getValue(5, (Unit)
                    ((Unit)u.slots[1]).slots[0]), caption);

                break;
            case 9:
                setText((Block)
                    CodeRewriter.getValue(7,
                    (Unit)((Unit)u.slots[1]).slots[0]), caption);

                break;
            case 8:
                setText((Block)
                    CodeRewriter.getValue(8,
                    (Unit)((Unit)u.slots[1]).slots[0]), caption);

                break;
            case 3:
            // Modes 2 and 3 hide the whole caption group, and mode 0 hides only the caption and
            // frame; the positioning below still runs in every mode.
            case 2:
                CodeRewriter.setStateFlag(false,
                    (Unit)u.slots[8]);

                break;
            case 0:
                CodeRewriter.setStateFlag(false, caption);
                CodeRewriter.setStateFlag(false, frame);

                break;
        }

        CodeGen.setPosition(
            (short)((short[])caption.slots[8])[0],
            CodeRewriter.getLength(caption), caption);

        setPosition((short)2,
            CodeRewriter.getWidth(caption), caption);

        // The frame is 4 wider and 2 taller than the caption, so it surrounds the text.
        CodeGen.setPosition(
            (short)(((short[])caption.slots[8])[0] + 4),
            (short)(CodeRewriter.getLength(caption) + 2),
            frame);

        CodeGen.setPosition(getSpanOf(frame),
            CodeRewriter.getLength(frame),
            (Unit)u.slots[8]);

        setPosition((short)4,
            CodeRewriter.getWidth((Unit)u.slots[8]),
            (Unit)u.slots[8]);
    }

    /**
     * Looks up entry index in the collection in slot 10 and reports whether its state is nonzero.
     */
    public static boolean isFlagSet(int index,
        Unit u) {
        return CodeGen.findByIndex(index,
                (Unit) u.slots[10]).state != 0;
    }

    /**
     * Draws the cells of group, their outlines, and on count 81 or 201 boards the connectors, then
     * the grid. Layout mode is only reset when the group changes.
     */
    public static void drawBoard(int group,
        Unit board) {
        if (board.count != 81
            && board.count != 201) {
            CodeRewriter.clearSlots(board);
        } else {
            CodeRewriter.clearSlots(board);
        }

        if (board.stats[2] != group) {
            board.stats[2] = group;
            if (board.count != 81
                && board.count != 201) {
                BoardLayout.setLayoutMode(group, board);
            } else if (board.count == 81
                || board.count == 201) {
                BoardLayout.setLayoutMode(group, board);
                // On count 81 or 201 layouts, slot 24 is offset by a negative remainder so its
                // pattern lines up with the cell grid at slot 12; the modulo keeps each shift
                // within one cell.
                setPosition((short) - (CodeRewriter.getMaxSize(board)
                            - CodeGen.getPosition((Unit) board.slots[12]) %
                        CodeRewriter.getMaxSize(board)),
                                 (short)
                             - (getSpacing(board)
                        - CodeRewriter.getWidth((Unit) board.slots[12]) %
                            getSpacing(board)),
                        (Unit) board.slots[24]);
            }
        }

        // Count 125 boards go through the per-cell branch below, which swaps between the unit in
        // slot 24 and the unit in slot 8 for each cell; other boards only add a fill sprite per
        // matching cell, and skip even that when count is 60 or the board is locked.
        if (board.count != 125) {
            if (board.count != 60
                && !BoardLayout.isLocked(board)) {
                for (int row = 0;
                     row < ((Unit) board.slots[5]).stats[0];
                     row++) {
                    for (int col = 0;
                         col < ((Unit) board.slots[5])
                             .stats[3]; col++) {
                        if (cellMatches(col,
                                row,
                                group,
                                board)) {
                            CodeGen.addSprite((Unit) board.slots[12],
                                (short)
                                    (col
                                        * CodeRewriter.getMaxSize(board) + board.level),
                                (short) (row
                                        * getSpacing(board) + board.kind),
                                CodeRewriter.getMaxSize(board),
                                getSpacing(board),
                                CodeGen.getShortArray(board),
                                board);
                        }
                    }
                }
            }
        } else {
            for (int row = 0;
                row < ((Unit) board.slots[5])
                    .stats[0]; row++) {
                for (int col = 0;
                    col < ((Unit) board.slots[5]).stats[3];
                    col++) {
                    if (CodeRewriter.hasPart(
                        BoardLayout.
                            lookupTileIndex(col, row,
                                (Unit) board.slots[5]), board)) {
                        // Row-major index into the per-cell arrays in slots 24 and 8; stats[3] is
                        // the column count. Example: 10 columns, col 3, row 2 gives 23.
                        int cell = col +
                            ((Unit) board.slots[5])
                                .stats[3] * row;

                        if (cellMatches(col, row,
                            group, board)) {
                            Unit flagsRoot;

                            // When the group flag is clear, the slot 24 unit is shown under the
                            // slot 14 parent and the slot 8 unit is hidden; when it is set, the
                            // reverse happens.
                            if (!isFlagSet(group,
                                (Unit) ((Unit)
                                    getRoot()
                                      .slots[10])
                                    .slots[13])) {
                                attachParent(
                                    (Unit) board.slots[14],
                                    ((Unit[])
                                        board.slots[24])[cell]);
                                CodeRewriter.setStateFlag(
                                    true,
                                    ((Unit[])
                                        board.slots[24])[cell]);
                                CodeRewriter.setStateFlag(
                                    false,
                                    ((Unit[]) board.slots[8])[cell]);
                            } else {
                                CodeRewriter.setStateFlag(
                                    false,
                                    ((Unit[]) board.slots[24])[cell]);
                                setColor(
                                    (short[]) board.slots[34],
                                    ((Unit[]) board.slots[8])[cell]);
                                CodeRewriter.setStateFlag(
                                    true,
                                    ((Unit[]) board.slots[8])[cell]);
                            }
                        } else {
                            Unit flagsRoot = (Unit) ((Unit)
                                getRoot().slots[10])
                                .slots[13];

                            // Non-matching cells are checked by their own tile index instead of
                            // the group, and use the slot 13 parent.
                            if (!isFlagSet(
                                BoardLayout
                                .lookupTileIndex(col, row,
                                    (Unit) board.slots[5]), flagsRoot)) {
                                attachParent(
                                    (Unit) board.slots[13],
                                    ((Unit[])
                                        board.slots[24])[cell]);
                                CodeRewriter.setStateFlag(
                                    true,
                                    ((Unit[])
                                        board.slots[24])[cell]);
                                CodeRewriter.setStateFlag(
                                    false,
                                    ((Unit[]) board.slots[8])[cell]);
                            } else {
                                CodeRewriter.setStateFlag(
                                    false,
                                    ((Unit[]) board.slots[24])[cell]);
                                setColor(
                                    BoardLayout.makeColor(255,
                                        255, 255),
                                    ((Unit[]) board.slots[8])[cell]);
                                CodeRewriter.setStateFlag(
                                    true,
                                    ((Unit[]) board.slots[8])[cell]);
                            }
                        }
                    }
                }
            }
        }

        // outline each side of a matching cell that borders a non-matching or outside cell
        for (int row = 0;
             row < ((Unit) board.slots[5]).stats[0];
             row++) {
            for (int col = 0;
                col < ((Unit) board.slots[5]).stats[3];
                col++) {
                if (cellMatches(col, row, group, board)) {
                    // Left edge: a strip one spacing wide, starting half a spacing left of the
                    // cell, covering the cell height plus one spacing so corners overlap with the
                    // top and bottom strips.
                    if (!cellMatches(col - 1, row,
                            group, board)
                            && (!BoardLayout
                                .isInside(col - 1, row,
                                    (Unit) board.slots[5])
                                || !BoardLayout
                                .isInside(col, row,
                                    (Unit) board.slots[5]))) {
                        CodeGen.drawCell(col, row, 2, board);
                        CodeGen.addSprite((Unit) board.slots[12],
                            (short)
                                (col * CodeRewriter.getMaxSize(board) + board.level
                                    - BoardLayout.getSpacing(board) / 2),
                            (short) (row * getSpacing(board) + board.kind
                                    - BoardLayout.getSpacing(board) / 2),
                            BoardLayout.getSpacing(board),
                            (short)
                                (getSpacing(board) + BoardLayout.getSpacing(board)),
                            BoardLayout.makeColor(255, 255, 255),
                            board);
                    }

                    // Right edge: same strip shape as the left one, shifted right by one cell
                    // width (getMaxSize).
                    if (!cellMatches(col + 1, row,
                            group, board)
                            && (!BoardLayout
                                .isInside(col + 1, row,
                                    (Unit) board.slots[5])
                                || !BoardLayout
                                .isInside(col, row,
                                    (Unit) board.slots[5]))) {
                        CodeGen.drawCell(col, row, 3, board);
                        CodeGen.addSprite((Unit) board.slots[12],
                            (short)
                                (col * CodeRewriter.getMaxSize(board) + board.level
                                        + CodeRewriter.getMaxSize(board)
                                    - BoardLayout.getSpacing(board) / 2),
                            (short) (row * getSpacing(board) + board.kind
                                    - BoardLayout.getSpacing(board) / 2),
                            BoardLayout.getSpacing(board),
                            (short)
                                (getSpacing(board) + BoardLayout.getSpacing(board)),
                            BoardLayout.makeColor(255, 255, 255),
                            board);
                    }

                    // Top edge: a strip one spacing high, covering the cell width plus one spacing
                    // so it meets the side strips at the corners.
                    if (!cellMatches(col, row - 1,
                            group, board)
                            && (!BoardLayout
                                .isInside(col, row - 1,
                                    (Unit) board.slots[5])
                                || !BoardLayout
                                .isInside(col, row,
                                    (Unit) board.slots[5]))) {
                        CodeGen.drawCell(col, row, 0, board);
                        CodeGen.addSprite((Unit) board.slots[12],
                            (short)
                                (col * CodeRewriter.getMaxSize(board) + board.level
                                    - BoardLayout.getSpacing(board) / 2),
                            (short) (row * getSpacing(board) + board.kind
                                    - BoardLayout.getSpacing(board) / 2),
                            (short)
                                (CodeRewriter.getMaxSize(board) + BoardLayout.getSpacing(board)),
                            BoardLayout.getSpacing(board),
                            BoardLayout.makeColor(255, 255, 255),
                            board);
                    }

                    // Bottom edge: same strip shape as the top one, shifted down by one row height
                    // (getSpacing).
                    if (!cellMatches(col, row + 1,
                            group, board)
                            && (!BoardLayout
                                .isInside(col, row + 1,
                                    (Unit) board.slots[5])
                                || !BoardLayout
                                .isInside(col, row,
                                    (Unit) board.slots[5]))) {
                        CodeGen.drawCell(col, row, 1, board);
                        CodeGen.addSprite((Unit) board.slots[12],
                            (short)
                                (col * CodeRewriter.getMaxSize(board) + board.level
                                    - BoardLayout.getSpacing(board) / 2),
                            (short) (row * getSpacing(board) + board.kind
                                    + getSpacing(board)
                                    - BoardLayout.getSpacing(board) / 2),
                            (short)
                                (CodeRewriter.getMaxSize(board) + BoardLayout.getSpacing(board)),
                            BoardLayout.getSpacing(board),
                            BoardLayout.makeColor(255, 255, 255),
                            board);
                    }

                    int cellRow = row;
                    int cellCol = col;
                    // on these layouts, draw a connector toward the first inside neighbour that does not match
                    if ((board.count == 81
                            || board.count == 201)
                            && BoardLayout.
                            isInside(cellCol, cellRow,
                                (Unit) board.slots[5])) {
                        short offsetX;
                        int offsetY;
                        int horizontal;
                        if (BoardLayout
                                .isInside(cellCol, cellRow + 1,
                                    (Unit) board.slots[5])
                                && !cellMatches(cellCol,
                                cellRow + 1, group, board)) {
                            offsetX = 0;
                            offsetY = getSpacing(board);
                            horizontal = 1;
                        } else if (BoardLayout
                                .isInside(cellCol, cellRow - 1,
                                    (Unit) board.slots[5])
                                && !cellMatches(cellCol,
                                cellRow - 1, group, board)) {
                            offsetX = 0;
                            offsetY = 0;
                            horizontal = 1;
                        } else if (BoardLayout
                                .isInside(cellCol - 1, cellRow,
                                    (Unit) board.slots[5])
                                && !cellMatches(cellCol - 1,
                                cellRow, group, board)) {
                            horizontal = 0;
                            offsetX = 0;
                            offsetY = BoardLayout.getSpacing(board) / 2;
                        } else {
                            if (!BoardLayout
                                    .isInside(cellCol + 1, cellRow,
                                        (Unit) board.slots[5])
                                    || cellMatches(cellCol + 1,
                                    cellRow, group, board)) {
                                // No inside neighbour differs on any side, so this cell gets no
                                // connector; continue moves on to the next column.
                                continue;
                            }

                            horizontal = 0;
                            offsetX = CodeRewriter.getMaxSize(board);
                            offsetY = BoardLayout.getSpacing(board) / 2;
                        }

                        // Two end pieces and a one-pixel line follow; horizontal selects whether
                        // they run along the row (below/above) or along the column (left/right).
                        CodeGen.addSprite((Unit) board.slots[12],
                            (short)
                                (cellCol * CodeRewriter.getMaxSize(board) + board.level
                                        + offsetX
                                    + (horizontal != 0
                                            ? BoardLayout.getSpacing(board)
                                            : - BoardLayout.getBorder(board))
                                        / 2),
                            (short) (cellRow * getSpacing(board) + board.kind
                                    + offsetY
                                    - (horizontal != 0
                                        ? BoardLayout.getBorder(board)
                                        : 0) / 2),
                            horizontal != 0 ? CodeRewriter.getStep(board) :
                                    BoardLayout.getBorder(board),
                            horizontal != 0 ? BoardLayout.getBorder(board) :
                                    CodeRewriter.getStep(board),
                            BoardLayout.makeColor(255, 255, 255),
                            board);

                        CodeGen.addSprite((Unit) board.slots[12],
                            (short)
                                ((cellCol + (horizontal != 0 ? 1 : 0)) * CodeRewriter.getMaxSize(board) +
                                    board.level + offsetX
                                    - (horizontal != 0
                                        ? BoardLayout.getSpacing(board) :
                                            BoardLayout.getBorder(board))
                                        / 2),
                            (short) ((cellRow + (horizontal != 0 ? 0 : 1)) * getSpacing(board) + board.kind
                                    + offsetY
                                    - BoardLayout.getBorder(board) / 2),
                            horizontal != 0 ? CodeRewriter.getStep(board) :
                                    BoardLayout.getBorder(board),
                            horizontal != 0 ? BoardLayout.getBorder(board) :
                                    CodeRewriter.getStep(board),
                            BoardLayout.makeColor(255, 255, 255),
                            board);

                        // The line is one unit thick: full cell width when horizontal, full row
                        // height otherwise.
                        CodeGen.addSprite((Unit) board.slots[12],
                            (short)
                                (cellCol * CodeRewriter.getMaxSize(board) + board.level + offsetX),
                            (short) (cellRow * getSpacing(board) + board.kind + offsetY),
                            horizontal != 0 ? CodeRewriter.getMaxSize(board) : (short) 1,
                            horizontal != 0 ? (short) 1 :
                                    getSpacing(board),
                            BoardLayout.makeColor(255, 255, 255),
                            board);
                    }
                }
            }
        }

        BoardLayout.drawGrid(group, board);
    }

    /**
     * Returns null for index -1 or 6 and above. Byte data is stored in pairs per frame, so index 2
     * with variant 1 reads entry 5; variant is expected to be 0 or 1.
     */
    public static Unit loadFrame(int index, int variant,
        Unit u) {
        if (index == -1 || index >= 6) {
            return null;
        } else {
            byte[] frameData = ((byte[][]) u.slots[3])[index * 2 + variant];
            Unit frame = ((Unit[]) u.slots[4])[index];
            CodeGen.applyBytes(frameData, frame);
            return frame;
        }
    }

}
