/*
 * Static helpers over a generic Unit record whose count acts as a kind tag and whose state,
 * target, stats, flags and slots are read at fixed indices chosen per kind. Many methods branch on
 * count to pick a behaviour and hand the real work to Board, BoardLayout and CodeRewriter. Shared
 * state hangs off Board.getRoot(): slot 6 holds the registry Vector used by registerObject and
 * unregisterObject, and slot 10 leads to the nested units read by refreshLevel, isSixState and
 * applyToSlot. closePlayer brackets the Player shutdown between acquireLock and
 * CodeRewriter.releaseLock.
 */
import java.util.Vector;
import javax.microedition.media.Player;

public final class CodeGen {

    /**
     * Stores checkType in stats[2], then for each of the three slots calls Board.setSlot and
     * anchors that slot's child. The slot whose index equals checkType gets -60; the others get
     * 18/19/20 when checkType is 4, else 22/23/24. For example, checkType 1 gives 22, -60, 24, and
     * checkType 4 matches no index, so the anchors are 18, 19, 20.
     */
    public static void initSlots(int checkType, Unit unit)
    {
        unit.stats[ 2] = checkType ;

        for (int i = 0; i < 3; i++)
        {
            Board.setSlot(i, checkType, unit);

            BoardLayout.setAnchor((short)(i == checkType ? -60
                            : (checkType == 4 ? ((i == 0) ? 18 : ((i == 1) ? 19 : 20))
                            : ((i == 0) ?  22 : ((i == 1) ? 23 :  24)))),
                          Board.getChild(i, unit));
        }
    }



    public static Block buildBuyUri(Block a, Unit self)
    {
        Block b = CodeRewriter.encodeString("MG_BUYURI_");
        return BoardLayout.copyShorts(a.elements, b);
    }



    /**
     * Appends len bytes from the start of buf to the byte array in slots[0] at write position
     * stats[1], then advances the position. stats[2] is a high-water mark, and stats[3] follows it
     * when it grows. Example: position 10, len 5, mark 12 gives position 15 and mark 15. If the
     * target array is too short, arraycopy throws.
     */
    public static int writeBytes(byte[] buf, int len, Unit self)
    {
        System.arraycopy(buf, 0, (byte[])self.slots[0], self.stats[1], len);
        self.stats[1] += len;

        if (self.stats[1] > self.stats[2])
        {
            self.stats[2] = self.stats[1];
            self.stats[3] = self.stats[1];
        }
        return len;
    }



    public static boolean allChildrenDone(int type, Unit self)
    {
        // findByIndex returns null when no key matches, and the next line then throws
        // NullPointerException.
        Unit parent = findByIndex(type, (Unit)self.slots[10]);
        Vector v = (Vector)parent.slots[2];

        // An empty child Vector yields true; any child that has no depth and a nonzero state makes
        // the result false.
        for (int i = 0; i < v.size(); i++)
        {
            Unit c = (Unit)v.elementAt(i);
            if ((!CodeRewriter.hasDepth(c)) && (c.state != 0)) return false;
        }
        return true;
    }



    public static boolean isActive(Unit obj)
    {
        return (BoardLayout.getCount(obj) != 0);
    }



    public static void updateFlags(boolean hasText, boolean hasSubtitles, boolean gotSubtitles, Unit self)
    {
        // Acts only while flags[1] is set. flags[3] caches the last reported hasText, so event
        // -127 fires only when it changes, while -124 fires on every call where both hasText and
        // hasSubtitles hold.
        if (self.flags[1] != 0)
        {
            if ((hasText ? 1 : 0) != self.flags[3])
            {
                self.flags[3] = (short)(hasText ? 1 : 0);
                BoardLayout.dispatchEvent(self, -127, hasText ? 1 : 0, self);
            }
            if (hasText && hasSubtitles)
                BoardLayout.dispatchEvent(self, -124, gotSubtitles ? 1 : 0, self);
        }
    }



    public static void setBlockState(Block b, int colorIndex, Unit self)
    {
        Board.setTextAt(b, colorIndex, 6, self);
    }



    public static short getLevel(Unit scenario)
    {
        // Counts 201 and 81 shift the index by 15, so count 81 with index 3 returns 18; other
        // counts return the index unchanged.
        switch (scenario.count)
        {
            case 201: return (short)(scenario.index + 15);
            case 81: return (short)(scenario.index + 15);
        }
        return scenario.index;
    }



    /**
     * Packs the first stats[1] children of the list unit in slot 14 end to end: each one starts
     * where the previous ended. Lengths 4 and 6 give positions 0, 4 and 10. pos is a short, so
     * totals above 32767 wrap.
     */
    private static void layoutChildren(Unit parent)
    {
        short pos = 0;

        for (int k = 0; k < ((Unit)parent.slots[14]).stats[1]; k++)
        {
            Unit c = ((Unit[])((Unit)parent.slots[14]).slots[4])[k];

            Board.setPosition(getPosition(c), pos, c);

            pos += CodeRewriter.getLength(c);
        }
    }



    public static short getPosition(Unit stringTable)
    {
        return stringTable.index;
    }



    public static void attachChild(Unit parent, Unit child)
    {
        // Children with nonzero state are left alone. A non-leaf child is linked through linkNode,
        // using its own slot 0 as the node parent. A leaf child ends up with parent in slot 2
        // whichever branch runs.
        if (child.state != 0) return;

        if (!BoardLayout.isLeaf(child))
        {
            linkNode(parent, (Unit)child.slots[0], child);
            return;
        }
        else
            if ((Unit)child.slots[2] != null)
            {
                child.slots[2] = parent;
                return;
            }
        child.slots[2] = parent;
    }



    public static void registerObject(Unit obj)
    {
        Unit u = (Unit)Board.getRoot().slots[6];

        // The indexOf check keeps a single registry entry per object, however often it is
        // registered.
        if (!(((Vector)u.slots[0]).indexOf(obj) >= 0)) ((Vector)u.slots[0]).addElement(obj);
    }



    public static void resetSlotsFor(int type, Unit unit)
    {
        // Count 119 units are prepared and the call moves on to slots[1], following the chain
        // until another kind is reached. On that unit any held resource is released and cleared,
        // and unless type is 182 resource 98307 is loaded in its place. With 182 the slot stays
        // null.
        if (unit.count != 119)
        {
            if ((Unit)unit.slots[0] != null)
            {
                CodeRewriter.release((Unit)unit.slots[0]);
                unit.slots[0] = null;
            }

            if (type != 182)
            {
                Unit u = BoardLayout.loadResource(98307);
                unit.slots[0] = u;
            }
            return;
        }
        CodeRewriter.prepare(unit);
        resetSlotsFor(type, (Unit)unit.slots[1]);
    }



    public static void copyLists(Unit unit)
    {
        // Skipped for kind 0 or when slot 6 holds no block. Otherwise the current block moves to
        // slot 5, and the new one holds text 42 repeated stats[0] times; zero gives an empty
        // block.
        if ((unit.kind == 0) || ((Block)unit.slots[6] == null)) return;

        unit.slots[5] = (Block)unit.slots[6];
        Block b = new Block();
        Block a = BoardLayout.getText((short)42);

        for (int i = 0; i < unit.stats[0]; i++)
            BoardLayout.copyShorts(a.elements, b);

        unit.slots[6] = b;
    }



    public static Unit findLastVisible(Unit unit)
    {
        Unit[] entries = (Unit[])unit.slots[4];

        // Walks entries from the last used index down and returns the last terminal entry whose
        // child carries the host marker. If none matches, the last entry is returned anyway. With
        // stats[1] at zero, index -1 throws.
        for (int i = unit.stats[1] - 1; i >= 0; i--)
        {
            if (!Board.isTerminal(entries[i])) continue;

            Unit entryHost = (Unit)unit.slots[7];

            if (BoardLayout.hasMarker(CodeRewriter.getChild(entries[i]), entryHost))
            {
                return entries[i];
            }
        }
        return ((Unit[])unit.slots[4])[unit.stats[1] - 1];
    }



    /**
     * State 1 is the same value that unregisterObject and updateDirty use.
     */
    public static void markDirty(Unit obj)
    {
        obj.state = 1;
    }



    public static void initEntry(int mode, Unit entry)
    {
        // Mode 3 sets both stats of the slot-1 unit to -1 and stores 0 in entry.stats[0]. Every
        // other mode stores 2 there and a new Unit built from getMaxSize, getIndex and 160 in slot
        // 0.
        if (mode == 3)
        {
            Unit td = (Unit)entry.slots[1];
            td.stats[0] = -1;
            td.stats[1] = -1;
            entry.stats[0] = 0;
            return;
        }
        entry.stats[0] = 2;
        Unit u = new Unit(
                getMaxSize(entry), getIndex(entry), 160);
        entry.slots[0] = u;
    }



    public static Unit findByIndex(int index, Unit parent)
    {
        Unit found = null;

        // The loop never stops early, so among duplicate keys the last match wins; no match
        // returns null.
        for (int i = 0; i < ((Vector)parent.slots[3]).size(); i++)
            if (getKey((Unit)((Vector)parent.slots[3]).elementAt(i)) == index) found = (Unit)((Vector)parent.slots[3]).elementAt(i);

        return found;
    }



    /**
     * Counts the shorts before the first zero, treating zero as a terminator, so {5, 7, 0, 9}
     * gives 2. An array with no zero runs past its end and throws.
     */
    public static int arrayLength(short[] arr)
    {
        int len = 0;

        while (arr[len] != 0) len++;

        return len;
    }



    public static void unregisterObject(Unit obj)
    {
        Unit u = (Unit)Board.getRoot().slots[6];
        int idx = ((Vector)u.slots[0]).indexOf(obj);

        // Storing null instead of removing keeps the other registry indices stable. State 1 on the
        // registry unit records the change; an object that is not registered changes nothing.
        if (idx >= 0 ? true : false)
        {
            ((Vector)u.slots[0]).setElementAt(null, idx);
            u.state = 1;
        }
    }



    public static Unit allocateSlot(Unit unit)
    {
        Unit slots = (Unit)unit.slots[0];
        Unit slot;

        // A pool whose count stats[0] equals its array length has its node taken by
        // Board.dequeueNode and reset; otherwise a fresh Unit(24) is built.
        if ((slots.stats[0] == ((Unit[])slots.slots[0]).length ? true : false))
        {
            slot = Board.dequeueNode((Unit)unit.slots[0]);
            CodeRewriter.reset(slot);
        }
        else
        {
            slot = new Unit(24);
        }
        return slot;
    }



    public static void detachAll(Unit parent)
    {
        // Both count branches do the same work: detach and unregister any slot-10 container,
        // unregister the parent, then post event -75 for it.
        if (parent.count == 153)
        {
            Unit container = (Unit)parent.slots[10];

            if (container != null)
            {
                detach(container);
                unregisterObject(container);
            }
            unregisterObject(parent);
            Board.postEvent(-75, parent);
        }
        else
        {
            Unit container = (Unit)parent.slots[10];

            if (container != null)
            {
                detach(container);
                unregisterObject(container);
            }
            unregisterObject(parent);
            Board.postEvent(-75, parent);
        }
    }



    public static void setParent(Unit parent, Unit child)
    {
        // The early return means update and invalidate run only when the parent actually changes.
        // A null parent is stored but skips them. When a slot-4 array exists, its first element
        // mirrors the new parent.
        if ((Unit)child.slots[3] == parent) return;

        child.slots[3] = parent;

        if (parent == null) return;

        BoardLayout.update(child);
        Board.updateFocus(child);

        if (((Unit[])child.slots[4]) == null) return;

        ((Unit[])child.slots[4])[0] = (Unit)child.slots[3];
    }



    public static void refreshLevel(int r, int c)
    {
        // Column c is passed as c + 1; the target unit sits at root slot 10, then slot 13, then
        // slot 4.
        Board.setLevel(r, c + 1,
                    (Unit)((Unit)((Unit)
                    Board.getRoot().slots[10]).slots[13]).slots[4]);
    }



    public static void startTask(Unit parent)
    {
        Board.attach(parent, Board.getRoot());
        Board.activate(parent);

        Unit root = Board.getRoot();

        // Root flags[2] makes the -115 dispatch to the slot-5 scenario happen only on the first
        // call, while the refresh runs every time.
        if (!(root.flags[2] != 0))
        {
            Unit scenario = (Unit)root.slots[5];

            if (scenario != null) BoardLayout.dispatchEvent(scenario, -115, -1, scenario);

            root.flags[2] = 1;
        }
        CodeRewriter.refresh(CodeRewriter.instance);
    }



    public static int computeSize(Unit obj)
    {
        // Count 91 stores its size in stats[1]. Count 5 is 8 plus the recursive sizes of its first
        // stats[0] children, so two children of count 91 with sizes 3 and 7 give 18. Any other
        // count is getCount plus 4.
        switch (obj.count)
        {
            case 91: return obj.stats[1];
            case   5:
            {
                int total = 8;
                for (int i = 0; i < obj.stats[0]; i++)
                    total += computeSize(((Unit[])obj.slots[0])[i]);

                return total;
            }
        }
        return getCount(obj) + 4;
    }



    public static void linkNode(Unit unit, Unit parent, Unit newNode)
    {
        Unit layout = Board.getRoot();
        Board.attach(layout, Board.getRoot());
        // Sets the node's owner in slot 1 and its parent in slot 3, clears slot 0, registers the
        // slot-4 unit and relays out a non-null parent.
        newNode.slots[1] = unit;
        newNode.slots[3] = parent;
        newNode.slots[0] = null;
        registerObject((Unit)newNode.slots[4]);

        if (parent != null) BoardLayout.relayout(parent);
    }



    public static void releaseItem(Unit unit)
    {
        // A max size of -1 skips the release. Otherwise the table's slot-0 resource is released
        // and nulled, so a later call finds nothing to release again.
        if (getMaxSize(unit) == -1) return;

        Unit table = CodeRewriter.findRoot(Board.getRoot());

        if ((Unit)table.slots[0] != null)
        {
            CodeRewriter.release((Unit)table.slots[0]);
            table.slots[0] = null;
        }
    }



    public static boolean tryInsert(Block block, int index)
    {
        // First looks for text 175 in block and inserts the offset text for index with the flag
        // false. If that text is absent, it reloads key with text 176 and retries with the flag
        // true. The return value tells whether either text was found. key.elements must be
        // zero-terminated for arrayLength.
        Block key = new Block(BoardLayout.getText((short)175));
        int pos = CodeRewriter.indexOfSubsequence(key, block);

        if (pos != -1)
        {
            Board.replaceRange(pos,
                BoardLayout.textFor(CodeRewriter.offsetFor(index, false)),
                arrayLength(key.elements), block);
        }
        else
        {
            Board.copyText(BoardLayout.getText((short)176), key);
            pos = CodeRewriter.indexOfSubsequence(key, block);

            if (pos != -1)
            {
                Board.replaceRange(pos,
                    BoardLayout.textFor(CodeRewriter.offsetFor(index, true)),
                    arrayLength(key.elements), block);
            }
        }
        return (pos != -1);
    }



    public static int getWeight(int itemId, Unit Sx)
    {
        int weight = 0;

        // Ids 1, 4, 5 and 6 weigh 99; ids 0, 2, 3, 7, 8 and 9 weigh 124; any other id stays 0.
        switch (itemId)
        {
            case 4:
            case 5:  weight = 99; break;
            case 1:
            case 6:  weight = 99; break;
            case 9:
            case 0:
            case 2:
            case 3:
            case 7:
            case 8:  weight = 124;break;
        }
        return weight;
    }



    public static short getHeight(Unit obj)
    {
        // Count 201 uses the slot-2 size minus 10; every other count uses the slot-11 size.
        switch (obj.count)
        {
            case 201: return (short)(Board.getSpanOf((Unit)obj.slots[2]) - 10);
        }
        return Board.getSpanOf((Unit)obj.slots[11]);
    }



    private static void setRange(int start, int[] ranks, int end, int expr, Unit self)
    {
        self.stats[1] = start;
        self.slots[0] = new int[end];
        self.stats[0] = end;
        self.stats[2] = expr;

        // Copies the first end ranks into a new array, so a ranks array shorter than end throws.
        for (int i = 0; i < end; i++)
            ((int[])self.slots[0])[i] = ranks[i];
    }



    // Re-entrant lock shared by two threads; waits while the other thread holds it.
    public static void acquireLock()
    {
        Thread callerThread = Thread.currentThread();
        // Slot 1 in lockCounts belongs to the main thread and slot 0 to any other thread; a nested
        // call only raises its own count.
        int myThreadId = (callerThread == CodeRewriter.instance.mainThread) ? 1 : 0;

        if (CodeRewriter.lockCounts[myThreadId] > 0)
        {
            CodeRewriter.lockCounts[myThreadId]++;
        }
        else
        {
            int myThreadId2 = (callerThread == CodeRewriter.instance.mainThread) ? 0 : 1;
            CodeRewriter.lockCounts[myThreadId] = 1;
            // Hands the turn to the other side before waiting, so the thread that wrote owner last
            // is the one that waits while the other holds a count.
            CodeRewriter.owner = myThreadId2;

            // Polls every 10 ms; an interrupt is ignored and the wait goes on.
            while ((CodeRewriter.lockCounts[myThreadId2] > 0) && (CodeRewriter.owner != myThreadId))
                try
                {
                    Thread.sleep(10L);
                }
                catch (InterruptedException ex)
                {
                }
        }
    }



    public static void visitRoot(Unit self)
    {
        // Follows the slot-6 chain until a count 33 unit is reached, then sets its bounds from the
        // size and length of its slot-2 unit.
        if (self.count != 33)
        {
            visitRoot((Unit)self.slots[6]);
            return;
        }
        BoardLayout.setBounds((short)0, (short)0, Board.getSpanOf((Unit)self.slots[2]),
                CodeRewriter.getLength((Unit)self.slots[2]), self);
    }



    public static boolean canResize(Unit self)
    {
        // Always true while flags[1] is zero; otherwise the slot-12 unit's stats[2] must be at
        // least 833.
        return (self.flags[1] == 0) || (((Unit)self.slots[12]).stats[2] >= 833);
    }



    public static void closePlayer(Unit self)
    {
        // With no Player there is nothing to close and the lock is never taken. Exceptions from
        // close are ignored, so the slot is cleared and the lock released afterwards.
        if ((Player)self.slots[2] == null) return;
        acquireLock();
        Board.detachChild(self, (Unit)BoardLayout.getManager().slots[0]);
        try
        {
            ((Player)self.slots[2]).close();
        }
        catch (Exception e)
        {
        }
        self.slots[2] = null;
        CodeRewriter.releaseLock();
    }



    public static boolean canShrink(Unit self)
    {
        // Mirrors canResize: true while flags[1] is zero, or when stats[2] of the slot-12 unit is
        // at most 0.
        return (self.flags[1] == 0) || (((Unit)self.slots[12]).stats[2] <= 0);
    }



    public static short getDefault(Unit obj)
    {
        switch (obj.count)
        {
            case 201: return (short)121;
        }
        return (short)107;
    }



    // Binary search for the packed (key, value) pair in the sorted table.
    public static int findIndex(short key, short value, Unit unit)
    {
        // The key goes in the high 16 bits and the value in the low 16; masking stops a negative
        // value from sign-extending over the key. For example, key 1 and value -1 give 0x0001FFFF.
        // The rows of slots[1] must be sorted ascending by their first int, and state holds the
        // row count.
        int word = (key << 16 & 0xFFFF0000) | value & 0xFFFF;
        int lo = 0;
        int hi = unit.state - 1;

        while (lo <= hi)
        {
            // Because + binds tighter than >>, this is (lo + hi) >> 1.
            int mid = lo + hi >> 1;
            int cmp = ((int[][])unit.slots[1])[mid][0];

            if (word == cmp) return   mid;

            if (word < cmp)
                hi = mid - 1;
            else
                lo = mid + 1;
        }
        return -1;
    }



    public static short getFallback(Unit space)
    {
        switch (space.count)
        {
            case 201: return (short)128;
        }
        return (short)128;
    }



    public static short computeOffset(Unit localRoot)
    {
        Unit parent = (Unit)localRoot.slots[1];

        // Adds limit up the slot-1 chain, subtracting each parent's flags[0]. A root with limit 10
        // and a child with limit 4 whose parent has flags[0] 2 give 4 + 10 - 2 = 12.
        if (parent != null) return (short)(localRoot.limit + computeOffset(parent) - parent.flags[0]);

        return localRoot.limit;
    }



    public static void setActiveFlag(boolean active, Unit unit)
    {
        // Acts only while flags[1] is set and the wanted value differs from flags[2]; event -125
        // then reports the new value.
        if ((unit.flags[1] != 0) && ((active ? 1 : 0) != unit.flags[2]))
        {
            CodeGen.setActive(active, unit);
            BoardLayout.dispatchEvent(unit, -125, active ? 1 : 0, unit);
        }
    }



    public static void setEnabled(boolean enable, Unit unit)
    {
                // state and target both take the same 0/1 value before it is passed on to the
                // units in slots 3 and 4.
                unit.state =
                unit.target = (short)(enable ? 1 : 0);
        CodeRewriter.enable(enable, (Unit)unit.slots[3]);
        CodeRewriter.enable(enable, (Unit)unit.slots[4]);
    }



    public static int getKey(Unit unit)
    {
        // Count 190 keys on stats[0], count 206 on the second int of its slot-0 array, and all
        // others on stats[1].
        switch (unit.count)
        {
            case 190: return unit.stats[0];
            case 206: return ((int[])unit.slots[0])[1];
        }
        return unit.stats[1];
    }



    public static void insertAfter(Unit obj, Unit anchor)
    {
        Unit next = (Unit)anchor.slots[2];
        // If the anchor already had a slot-2 node, that node's slot 0 now points at obj; otherwise
        // obj is stored in the anchor's slot 3.
        obj.slots[0] = null;

        if (next != null)
            next.slots[0] = obj;
        else
            anchor.slots[3] = obj;
            // Runs whether or not a next node existed, making obj the anchor's slot-2 node.
            anchor.slots[2] = obj;
        Board.updateFocus(obj);
    }



    public static int getCount(Unit obj)
    {
        // Count 137 counts the length of its slot-0 int array, treating null as 0; every other
        // kind uses stats[0].
        return (obj.count != 137) ? obj.stats[0] : ((((int[])obj.slots[0]) == null) ? 0 : ((int[])obj.slots[0]).length);
    }



    private static void processStep(Unit channel, Unit startLevel, Unit endLevel)
    {
        // Status 0 sets stats[5] to 1 and status 1 sets it to 2, applying the levels only when
        // canApply allows; any other status changes nothing.
        int status = BoardLayout.getStatus(channel);

        if (status == 0)
        {
            channel.stats[5] = 1;
            return;
        }

        if (status == 1)
        {
            channel.stats[5] = 2;

            if (BoardLayout.canApply(channel, startLevel, endLevel)) BoardLayout.apply(channel, startLevel, endLevel);
        }
    }



    private static void setCode(short code, Unit unit)
    {
        // Non-185 units take the code as target. Count 185 units take it as state only when
        // indexOf finds it, and 31 otherwise.
        if (unit.count != 185)
        {
            unit.target = code;
            return;
        }

        if (BoardLayout.indexOf(code, unit) != -1)
        {
            unit.state = code;
        }
        else
            unit.state = 31;
    }



    public static boolean isSixState()
    {
        return BoardLayout.valueAt(1, 0, (Unit)((Unit)Board.getRoot().slots[10]).slots[13]) == 6;
    }



    public static void refreshChild(Unit host)
    {
        Unit child = (Unit)host.slots[0];
        Board.refresh(child);

        // The host's slot-1 unit is attached only when the refreshed child has a parent of the
        // matching type.
        Unit parent = CodeGen.findParentByType(child);

        if (parent != null) attachChild(parent, (Unit)host.slots[1]);
    }



    public static void applyBytes(byte[] key, Unit unit)
    {
        if (unit.count != 227) return;

        Board.loadBytesInto((Unit)unit.slots[2], key, unit);
    }



    public static byte readByte(Unit unit)
    {
        // Follows the slot-4 chain until count 116, which returns the fourth byte of its slot-0
        // array, or count 151, which returns 0.
        switch (unit.count)
        {
            case 116: return ((byte[])unit.slots[0])[3];
            case 151: return 0;
        }
        return readByte((Unit)unit.slots[4]);
    }



    public static Unit getSharedInstance()
    {
        // Creates the Unit(179) on first use and keeps it in slot 5 of the main thread unit, so
        // later calls return the same one.
        if ((Unit)CodeRewriter.mainThreadUnit.slots[5] == null)
        {
            Unit main = CodeRewriter.mainThreadUnit;
            Unit jam  = new Unit(179);
            main.slots[5] = jam;
        }
        return (Unit)CodeRewriter.mainThreadUnit.slots[5];
    }



    public static short[] getShortArray(Unit self)
    {
        return (short[])CodeRewriter.getValue(0,
            (Unit)((Unit)self.slots[19]).slots[0]);
    }



    public static int getCurrentIndex(Unit controller)
    {
        Unit rk = (Unit)controller.slots[9];
        int best = Board.findFirstActive(rk);
        // -1 means no active entry; otherwise the result is the position of the first active
        // entry.
        return (best == -1) ? -1 : CodeGen.getPosition(((Unit[])rk.slots[0])[best]);
    }



    public static void updateDirty(boolean newState, Unit unit)
    {
        // Dirty state turns 1 when the target changes and stays 1 once set. From target 1 and
        // state 0, true keeps state 0 while false gives 1.
        unit.state = (short)(((unit.target != ((short)(newState ? 1 : 0))) || (unit.state != 0)) ? 1 : 0);
        unit.target = (short)(newState ? 1 : 0);
    }



    public static void setFlags(boolean active, Unit unit)
    {
               unit.phase = (short)(active ? 1 : 0);
        unit.flags[0] = (short)(active ? 1 : 0);
    }



    public static int findSlot(int cls, Unit unit)
    {
        // Checks only the first four children of slot 15; a miss returns 0, the same as a match at
        // index 0.
        for (int i = 0; i < 4; i++)
            if (cls == CodeRewriter.opcodeArity(CodeRewriter.categoryOf(BoardLayout.childAt(i, (Unit)unit.slots[15])))) return i;

        return 0;
    }



    public static void fillRange(int type, int colorIndex, int[] colors)
    {
        int start = 0;
        int end = 0;

        // The types cover ranges [0,2), [2,5), [5,8), [8,11) and [11,12). Any other type leaves
        // start and end at 0 and writes nothing. Type 4 needs colors to hold at least 12 entries.
        switch (type)
        {
            case 0:  start =  0; end =  2; break;
            case 1:  start =  2; end =  5; break;
            case 2:  start =  5; end =  8; break;
            case 3:  start =  8; end = 11; break;
            case 4:  start = 11; end = 12; break;
        }

        for (int i = start; i < end; i++)
            colors[i] = colorIndex;
    }



    public static void setPair(Block key, Block scenario, boolean ordered, Unit p)
    {
        // Wraps each block in a new Block: the first goes to slot 1 and the second to slot 0, with
        // state recording ordered as 1 or 0.
        Block a = new Block(key);
        p.slots[1] = a;
        Block b = new Block(scenario);
        p.slots[0] = b;
        p.state = (short)(ordered ? 1 : 0);
    }



    public static void runUntilStop(Unit engine)
    {
        do
        {
            // The counter rises before each step, so the first step runs with stats[0] + 1. The
            // loop ends only on -127 or -123, and stats[1] then records the step that stopped it.
            engine.stats[0] += 1;
            int result = CodeRewriter.step(engine.stats[0], engine);

            if ((result == -127) || (result == -123)) break;
        }
        while (true);

        engine.stats[1] = engine.stats[0];
    }



    public static Block loadBuffer(int index)
    {
        // The parser is released once its value is read, so only the returned Block remains in
        // use.
        Unit parser = BoardLayout.loadResource(-2135064395);
        Block result = (Block)CodeRewriter.getValue(index, (Unit)parser.slots[0]);
        CodeRewriter.release(parser);
        return result;
    }



    public static int indexOfSlot(Unit unit, int targetSlot)
    {
        int size = unit.stats[1];

        // Returns the first of the stats[1] children whose category equals targetSlot, or -1 when
        // none does.
        for (int i = 0; i < size; i++)
            if (CodeRewriter.categoryOf(BoardLayout.childAt(i, unit)) == targetSlot) return i;

        return -1;
    }



    public static void copyTo(Unit[] arr, int index, int sourceIndex, Unit engine)
    {
        Board.copy((Unit)CodeRewriter.getValue(sourceIndex, (Unit)engine.slots[6]), arr[index]);
    }



    public static void applyToSlot(short key)
    {
        setCode(key, (Unit)((Unit)Board.getRoot().slots[10]).slots[10]);
    }



    private static Unit findMatch(Unit[] samples, int count, Block target, Unit base)
    {
        // Null samples are skipped, and only the first count entries are checked; the first whose
        // slot-1 block matches target is returned.
        for (int i = 0; i < count; i++)
        {
            Unit s = samples[i];

            if ((s != null) && (BoardLayout.matches(target, (Block)s.slots[1]))) return   s;
        }
        return null;
    }
}
