import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class Board
{

	public static void createPanels(Unit unit)
	{
		BoardLayout.initBase(unit);
		Unit panel = new Unit(unit, 167);
		unit.slots[11] = panel;
		CodeGen.registerObject((Unit)unit.slots[11]);
		// The two-step panel is built only when the root's slot 10 holds a slot 13 entry that
		// itself has slot 11 set; otherwise a single panel is used.
		if((Unit)((Unit)getRoot().slots[10]).slots[13] != null && (Unit)((Unit)((Unit)getRoot().slots[10]).slots[13]).slots[11] != null)
		{
			panel = new Unit(unit, 47);
			unit.slots[12] = panel;
			panel = new Unit(unit, (Unit)unit.slots[12], 13);
			unit.slots[13] = panel;
		} else
		{
			panel = new Unit(unit, 109);
			unit.slots[12] = panel;
		}
		CodeGen.registerObject((Unit)unit.slots[12]);
		panel = new Unit(unit, 124);
		unit.slots[10] = panel;
		CodeGen.registerObject((Unit)unit.slots[10]);
		// Same check as in updateTextAt: opcode 25 is applied unless the count is already 6.
		if((Unit)((Unit)getRoot().slots[10]).slots[13] != null && BoardLayout.getCount((Unit)((Unit)getRoot().slots[10]).slots[13]) != 6)
			BoardLayout.applyOpcode(25, 0, 0, (Unit)((Unit)getRoot().slots[10]).slots[13]);
	}

	// Strips "<n>" and "</>" markers from the text, recording the offset and type of each styled run
	public static void parseTags(Unit unit)
	{
		if(unit.slots[2] != null)
			unit.slots[2] = null;
		if(unit.slots[9] != null)
			unit.slots[9] = null;
		int count = unit.stats[0];
		// Text of three characters or fewer cannot hold a tag and a character, so nothing is
		// parsed and both run tables stay cleared.
		if(count > 3)
		{
			// One run per tag needs at most count/4 entries since each tag takes at least three
			// characters, plus one for the leading run and one for the closing run.
			byte [] types = new byte[(count >> 2) + 2];
			short [] offs = new short[(count >> 2) + 2];
			short appendStart = 0;
			int newCount = 1;
			Block source = new Block((Block)unit.slots[6]);
			int l1 = CodeGen.arrayLength(source.elements);
			byte [] stack = new byte[(count >> 2) + 2];
			short [] buffer = new short[l1];
			offs[0] = 0;
			types[0] = 0;
			stack[0] = 0;
			int dpt = 0;
			short dst = 0, end = (short)l1;
			for(short i = 0; i < end; i++)
			{
				// A tag is exactly three characters: '<', one character, '>'. Text shorter than
				// three characters from the end is copied as is.
				if(i + 3 <= end && source.elements[i] == 60 && source.elements[i + 2] == 62)
				{
					// "</>" pops the style stack; the run that follows takes the style of the
					// enclosing tag.
					if(source.elements[i + 1] == 47)
					{
						dpt--;
						// If no text was emitted since the last run started, or the style is
						// unchanged, the current run is reused instead of adding a zero-length or
						// duplicate run.
						if(offs[newCount - 1] == appendStart || types[newCount - 1] == stack[dpt])
							types[newCount - 1] = stack[dpt];
						else
						{
							offs[newCount] = appendStart;
							types[newCount++] = stack[dpt];
						}
						i += 2;
						continue;
					}
					// Only a single digit 0 to 9 opens a styled run; any other "<x>" is kept as
					// plain text.
					if(source.elements[i + 1] >= 48 && source.elements[i + 1] <= 57)
					{
						byte kind = (byte)(source.elements[i + 1] - 48);
						if(offs[newCount - 1] == appendStart || types[newCount - 1] == kind)
							types[newCount - 1] = kind;
						else
						{
							offs[newCount] = appendStart;
							types[newCount++] = kind;
						}
						i += 2;
						dpt++;
						stack[dpt] = kind;
						continue;
					}
				}
				buffer[appendStart++] = source.elements[i];
			}

			// The closing run is placed one past the stripped text length, so the last styled run
			// always has an end offset to measure against.
			offs[newCount] = (short)(appendStart + 1);
			types[newCount++] = 0;
			// With only the leading and closing runs no tag was found, so the text is left
			// unchanged and no run tables are stored.
			if(newCount > 2)
				BoardLayout.appendShorts(buffer, dst, appendStart, source);
			count = (short)newCount;
			unit.slots[6] = source;
			int nc = CodeGen.arrayLength(((Block)unit.slots[6]).elements);
			unit.stats[0] = nc;
			if(count > 2)
			{
				byte [] nt = new byte[count];
				short [] no = new short[count];
				// Copies the run tables trimmed to the number of runs actually used.
				for(; --count >= 0; no[count] = offs[count])
					nt[count] = types[count];

				unit.slots[2] = nt;
				unit.slots[9] = no;
			}
		}
	}

	public static short getExtent2(Unit unit)
	{
		if(unit.count != 185)
			return unit.target;
		else
			return unit.state;
	}

	public static void setState(int ch, Unit unit)
	{
		if(unit.count == 114)
		{
			unit.stats[0] = ch;
			if(unit.stats[0] != 0)
			{
				CodeRewriter.setStateFlag(true, (Unit)unit.slots[2]);
				return;
			}
			CodeRewriter.setStateFlag(false, (Unit)unit.slots[2]);
			return;
		}
		// The old state is left first, then the new one is entered, so each branch's flag is
		// cleared before the next is set; calling with the current state skips the leave step.
		if(unit.stats[4] != ch)
		{
			switch(unit.stats[4])
			{
			case 0: // '\0'
				CodeRewriter.setStateFlag(true, (Unit)unit.slots[2]);
				Unit u = (Unit)unit.slots[10];
				Unit g = (Unit)u.slots[1];
				// The unit is moved to the head of its parent's list in slot 3 unless it is
				// already there; slot 0 links to the next sibling.
				if((Unit)g.slots[2] != (Unit)g.slots[3])
				{
					unlinkNode(u, g);
					u.slots[0] = (Unit)g.slots[3];
					g.slots[3] = u;
				}
				updateFocus(u);
				break;

			case 1: // '\001'
				BoardLayout.setMusicEnabled(false, unit);
				break;

			case 3: // '\003'
			case 4: // '\004'
			case 8: // '\b'
			case 9: // '\t'
				CodeRewriter.setStateFlag(false, (Unit)unit.slots[6]);
				break;

			case 2: // '\002'
			case 6: // '\006'
			case 7: // '\007'
			default:
				break;

			case 5: // '\005'
				CodeRewriter.releasePrimary((Unit)unit.slots[4]);
				CodeRewriter.setStateFlag(false, (Unit)unit.slots[6]);
				break;
			}
		}
		switch(ch)
		{
		case 0: // '\0'
			CodeRewriter.setStateFlag(false, (Unit)unit.slots[2]);
			CodeRewriter.releaseTree((Unit)unit.slots[10]);
			break;

		// Falls through into case 2, so state 1 also sets the child in slot 5 to state 0.
		case 1: // '\001'
			BoardLayout.setMusicEnabled(true, unit);
		case 2: // '\002'
			setState(0, (Unit)unit.slots[5]);
			break;

		// Falls through, so state 3 also sets the flag on slot 6 like states 4, 5, 8 and 9.
		case 3: // '\003'
			setState(1, (Unit)unit.slots[5]);
		case 4: // '\004'
		case 5: // '\005'
		case 8: // '\b'
		case 9: // '\t'
			CodeRewriter.setStateFlag(true, (Unit)unit.slots[6]);
			break;

		case 6: // '\006'
		case 7: // '\007'
		default:
			break;
		}
		// Recorded last so the leave switch above sees the previous state on the next call.
		unit.stats[4] = ch;
	}

	public static void applyChildren(Unit unit, Unit source)
	{
		// Walks the sibling chain through slot 0 until null, applying only registered children.
		Unit u = (Unit)source.slots[3];
		do
		{
			if(u == null)
				break;
			if(isRegistered(u))
				BoardLayout.setSlot(unit, u);
			u = (Unit)u.slots[0];
		} while(true);
	}

	public static boolean isEnabled(Unit unit)
	{
		switch(unit.count)
		{
		case 8: // '\b'
			return CodeRewriter.isEmpty((Unit)unit.slots[5]);

		case 81: // 'Q'
		case 201: // '\311'
			return unit.stats[5] == 2;

		case 6: // '\006'
			boolean cond = true;
			if(unit.stats[2] == 3)
				cond = ((Unit)unit.slots[21]).stats[2] > 958;
			if(!cond || !isEnabled((Unit)unit.slots[20]) || !checkChildren(unit))
				return false;
			else
				return true;

		case 35: // '#'
			return isEnabled((Unit)unit.slots[14]);

		case 16: // '\020'
		case 29: // '\035'
		case 36: // '$'
		case 50: // '2'
		case 66: // 'B'
		case 108: // 'l'
		case 120: // 'x'
		case 172: // '\254'
		case 225: // '\341'
			return CodeGen.canShrink(unit);

		case 17: // '\021'
		case 28: // '\034'
		case 38: // '&'
		case 44: // ','
		case 58: // ':'
		case 59: // ';'
		case 84: // 'T'
		case 143: // '\217'
		case 166: // '\246'
		case 191: // '\277'
		case 204: // '\314'
			if(unit.flags[2] == 0 || ((Unit)unit.slots[18]).stats[2] <= 0)
				return CodeGen.canShrink(unit);
			else
				return false;

		case 27: // '\033'
		case 86: // 'V'
		case 145: // '\221'
		case 168: // '\250'
		case 193: // '\301'
			return checkChildren(unit);

		case 174: 
			return BoardLayout.checkStatus(unit);

		case 39: // '\''
			return isEnabled((Unit)unit.slots[6]) && CodeRewriter.isEmpty((Unit)unit.slots[5]);

		case 125: // '}'
			return ((Unit)unit.slots[28]).stats[2] <= 0;
		}
		return true;
	}

	public static void updateGrid(boolean value, Unit unit)
	{
		unit.flags[3] = (short)(value ? 1 : 0);
		int width = ((Unit)unit.slots[5]).stats[3];
		for(int row = 0; row < ((Unit)unit.slots[5]).stats[0]; row++)
		{
			for(int col = 0; col < ((Unit)unit.slots[5]).stats[3]; col++)
			{
				int value1 = BoardLayout.getIndex(col, row, (Unit)unit.slots[5]);
				if(value1 > -1 && !getByteAt(col, row, (Unit)unit.slots[5]))
				{
					Unit pcell = ((Unit[])unit.slots[26])[col + width * row];
					attachChild(BoardLayout.getOperandCount(value1, unit), pcell);
				}
			}

		}

		for(int obj_index = 0; obj_index < 12; obj_index++)
			if(BoardLayout.containsItem(obj_index, (Unit)((Unit)getRoot().slots[10]).slots[13]))
			{
				BoardLayout.refreshSlots(obj_index, unit);
				CodeRewriter.clearSlots(obj_index, unit);
				CodeRewriter.releaseTree(((Unit[])unit.slots[16])[obj_index]);
			}

	}

	private static void refreshSlot(int subsub, Unit unit)
	{
		CodeGen.refreshSlot(subsub, ((Unit[])unit.slots[16])[unit.stats[2]]);
	}

	public static void drawImage2(Unit src, short start, short complete, short sx, short sy, short width, short height,
			boolean alpha, boolean unit_, Unit length)
	{
		short b0 = (short)(start + length.rank);
		short b1 = (short)(complete + length.phase);
		short nx0 = b0;
		short nx1 = b1;
		short nwidth = width;
		short nheight = height;
		// A zero state means clipping is on: the draw rectangle is cut to the clip box given by
		// limit, level, kind and index.
		if(length.state == 0)
		{
			short b2 = length.limit;
			short b3 = length.level;
			int b4 = b2 + length.kind;
			int b5 = b0 + width;
			int b6 = b3 + length.index;
			int b7 = b1 + height;
			if(b2 > b0)
				nx0 = b2;
			if(b3 > b1)
				nx1 = b3;
			if(b4 < b5)
				b5 = b4;
			if(b6 < b7)
				b7 = b6;
			nwidth = (short)(b5 - nx0);
			nheight = (short)(b7 - nx1);
		}
		// Nothing is drawn when clipping leaves an empty or negative area.
		if(nwidth <= 0)
			return;
		if(nheight <= 0)
			return;
		short ntx = nx0;
		short nty = nx1;
		short tw = nwidth;
		short th = nheight;
		int arg0 = 0;
		int arg1;
		// Mirroring shifts the source offset so the visible part comes from the opposite edge; for
		// example width 10 clipped to 6 starting at the left edge reads source x from 4 when
		// mirrored.
		if(alpha)
		{
			arg0 = 2;
			arg1 = sx + b0 + width - (ntx + nwidth);
		} else
		{
			arg1 = sx + (ntx - b0);
		}
		int arg2;
		if(unit_)
		{
			arg0 |= 1;
			arg2 = sy + b1 + height - (nty + nheight);
		} else
		{
			arg2 = sy + (nty - b1);
		}
		Image image = (Image)src.slots[1];
		CodeGen.setClip(ntx, nty, tw, th, length);
		// The plain drawImage path works only without a transform; drawRegion is needed once
		// either mirror bit is set.
		if(arg0 != 0)
			((Graphics)length.slots[7]).drawRegion(image, arg1, arg2, tw, th, arg0, ntx, nty, 20);
		else
			((Graphics)length.slots[7]).drawImage(image, ntx - arg1, nty - arg2, 20);
	}

	public static void setPosition(short x, short y, Unit unit)
	{
		// Marks the old area dirty before moving and the new area after, so both get redrawn.
		updateFocus(unit);
		unit.index = x;
		unit.limit = y;
		refreshIfNeeded(unit);
		updateFocus(unit);
	}

	public static boolean isComplete(Unit unit)
	{
		switch(unit.count)
		{
		case 125: //'}'
			if(!isReady((Unit)unit.slots[28]) || ((Unit)unit.slots[28]).stats[2] >= 916)
				return true;
			return false;

		case 16: // '\020'
		case 29: // '\035'
		case 36: // '$'
		case 50: // '2'
		case 66: // 'B'
		case 108: // 'l'
		case 120: // 'x'
		case 172: // '\254'
		case 225: // '\341'
			return CodeGen.canResize(unit);

		case 27: // '\033'
		case 86: // 'V'
		case 145: // '\221'
		case 168: // '\250'
		case 193: // '\301'
			return BoardLayout.isExpanded(unit);

		case 0: // '\0'
		case 8: // '\b'
		case 30: // '\036'
		case 46: // '.'
		case 141: 
		case 174: 
		case 205: 
			Unit u2 = (Unit)unit.slots[2];
			return u2.rank == u2.state;

		case 35: // '#'
			return isComplete((Unit)unit.slots[14]);

		case 81: // 'Q'
		case 201: // '\311'
			return unit.stats[5] == 2;

		case 6: // '\006'
			return BoardLayout.isExpanded(unit);

		case 107: // 'k'
		case 123: // '{'
		case 130: // '\202'
		case 131: // '\203'
		case 153: // '\231'
		case 159: // '\237'
		case 162: // '\242'
		case 176: // '\260'
			return true;

		case 39: // '\''
			return isComplete((Unit)unit.slots[6]);

		default:
			// Fails when the flag is set and slot 18 stat 2 is below 541, or when the unit cannot
			// resize.
			if(unit.flags[2] != 0 && ((Unit)unit.slots[18]).stats[2] < 541 || !CodeGen.canResize(unit))
				return false;
			return true;
		}
	}

	public static int computeSize(short id, boolean obj, boolean ticks, Unit unit)
	{
		return CodeGen.computeOffset(id, obj, ticks, true, unit);
	}

	public static void loadConfig(Unit source, Unit unit)
	{
		CodeRewriter.readInto(source, unit);
		Unit u = (Unit)CodeRewriter.readObject((byte)97, true, false, source);
		unit.slots[5] = u;
		u = (Unit)CodeRewriter.readObject((byte)97, true, false, source);
		unit.slots[6] = u;
		u = (Unit)CodeRewriter.readObject((byte) 0x44, true, false, source);
		unit.slots[7] = u;
		short cur = (short)(CodeGen.isActive(source) ? 1 : 0);
		unit.flags[1] = cur;
		cur = (short)(CodeGen.isActive(source) ? 1 : 0);
		unit.flags[2] = cur;
		int cnt = CodeGen.readInt(source);
		unit.stats[1] = cnt;
		cnt = CodeGen.readInt(source);
		unit.stats[0] = cnt;
		// The array is sized by stats[0] but filled for stats[1] entries, so stats[1] must not
		// exceed stats[0].
		unit.slots[4] = new Unit[unit.stats[0]];
		for(int index = 0; index < unit.stats[1]; index++)
		{
			Unit node = (Unit)CodeRewriter.readObject((byte) -58, true, false, source);
			((Unit[])unit.slots[4])[index] = node;
		}

		CodeGen.layoutChildren2(unit);
	}

	public static int getPlayerState(Unit unit)
	{
		// The lock count is taken before reading the player state and released after, including
		// when no player is set.
		CodeGen.acquireLock();
		int state = 0;
		if((Player)unit.slots[2] != null)
			state = ((Player)unit.slots[2]).getState();
		CodeRewriter.decrementDepth();
		return state;
	}

	public static void link(int index, int from, int to, int type, Unit unit)
	{
		int start = BoardLayout.getIndex(index, from, unit);
		int end = BoardLayout.getIndex(to, type, unit);
		((int[][])unit.slots[5])[start][end] = 1;
		((int[][])unit.slots[5])[end][start] = 1;
		// Slots 2 and 3 keep the first link recorded between two cells; slots 0 and 1 are always
		// overwritten with the latest.
		if(((byte[][])unit.slots[2])[start][end] == -1)
			((byte[][])unit.slots[2])[start][end] = (byte)index;
		if(((byte[][])unit.slots[2])[end][start] == -1)
			((byte[][])unit.slots[2])[end][start] = (byte)to;
		((byte[][])unit.slots[0])[start][end] = (byte)index;
		((byte[][])unit.slots[0])[end][start] = (byte)to;
		if(((byte[][])unit.slots[3])[start][end] == -1)
			((byte[][])unit.slots[3])[start][end] = (byte)from;
		if(((byte[][])unit.slots[3])[end][start] == -1)
			((byte[][])unit.slots[3])[end][start] = (byte)type;
		((byte[][])unit.slots[1])[start][end] = (byte)from;
		((byte[][])unit.slots[1])[end][start] = (byte)type;
	}

	public static void copyUntilZero(short dst[], short src[], int offset, int start, int length)
	{
		for(int i = 0; i < length; i++)
		{
			dst[offset + i] = src[start + i];
			// The terminating zero is copied too; copying stops after it or after length values.
			if(src[start + i] == 0)
				return;
		}

	}

	public static Block getSpanBlock(Unit unit)
	{
		Block block = CodeRewriter.toLowerCase("");
		int count = CodeRewriter.countChildren(unit);
		int atlas = -1;
		// Counts above 6 leave atlas at -1.
		switch(count)
		{
		case 0: // '\0'
			atlas = 91;
			break;

		case 1: // '\001'
			atlas = 92;
			break;

		case 2: // '\002'
			atlas = 93;
			break;

		case 3: // '\003'
			atlas = 94;
			break;

		case 4: // '\004'
			atlas = 95;
			break;

		case 5: // '\005'
			atlas = 96;
			break;

		case 6: // '\006'
			atlas = 97;
			break;
		}
		BoardLayout.appendPrefix(BoardLayout.getCode(atlas).elements, block);
		count = CodeRewriter.countChildren(unit);
		switch(count)
		{
		case 0: // '\0'
		case 1: // '\001'
		case 3: // '\003'
			Block block0 = new Block(BoardLayout.loadString((short)182));
			// Value 7 maps to code 28; other values map to 22 plus the value, so 3 gives 25.
			int code = ((int[])unit.slots[0])[1] != 7 ? 22 + ((int[])unit.slots[0])[1] : 28;
			BoardLayout.joinBlocks(block, block0, loadResource(code));
			break;

		case 2: // '\002'
			appendPrefixedCode(block, CodeRewriter.getLinkedUnit(unit));
			break;

		case 4: // '\004'
			block0 = new Block(BoardLayout.loadString((short)182));
			code = ((int[])unit.slots[0])[1] != 7 ? 22 + ((int[])unit.slots[0])[1] : 28;
			BoardLayout.joinBlocks(block, block0, loadResource(code));
			Block b1 = new Block(BoardLayout.loadString((short)183));
			code = ((int[])unit.slots[0])[2] != 7 ? 22 + ((int[])unit.slots[0])[2] : 28;
			BoardLayout.joinBlocks(block, b1, loadResource(code));
			break;
		}
		return block;
	}

	public static boolean isReadyChild(Unit m)
	{
		return CodeRewriter.isFinished(((Unit[])m.slots[16])[m.stats[2]]);
	}

	public static boolean isVisibleFor(int index, Unit unit)
	{
		boolean result = true;
		short kind = unit.count;
		if(kind == 38 || kind == 204)
			result = index == 1 ? BoardLayout.isCurrentIndex(1, (Unit)((Unit)((Unit)getRoot().slots[10]).slots[6]).slots[0]) : true;
		else if((kind == 145 || kind == 6 || kind == 86 || kind == 193 || kind == 27 || kind == 35 || kind == 168));
		else if(kind == 143)
			result = index == 0 ? BoardLayout.isCurrentIndex(1, (Unit)((Unit)((Unit)getRoot().slots[10]).slots[6]).slots[0]) : true;
		else
			result = true;
		return result;
	}

	public static int getSpan(Unit unit)
	{
		return (short)(getSpanOf((Unit)unit.slots[11]) - getSpanOf((Unit)unit.slots[2]));
	}

	public static void updateFocus(Unit unit)
	{
		Unit t = CodeRewriter.dirtyRect;
		short x0 = CodeGen.getPosition(unit);
		short y0 = CodeRewriter.getHeight(unit);
		short w = getSpanOf(unit);
		short h = CodeRewriter.getWidth(unit);
		Unit s = CodeRewriter.getChild(unit);
		if(s != null)
		{
			Unit prev = unit;
			short xr = 0;
			short yr = 0;
			// Sums each ancestor's offset up to the root; if any ancestor is unregistered or the
			// chain does not end at the root, nothing is marked dirty.
			for(; s != null; s = CodeRewriter.getChild(s))
			{
				if(!isRegistered(s))
					return;
				xr = (short)(xr + CodeGen.getPosition(s) - s.phase);
				yr = (short)(yr + CodeRewriter.getHeight(s) - s.flags[0]);
				prev = s;
			}

			if(getRoot() != prev)
				return;
			x0 = (short)(x0 + xr);
			y0 = (short)(y0 + yr);
			short px0 = (short)(xr + CodeRewriter.getChild(unit).phase);
			short py0 = (short)(yr + CodeRewriter.getChild(unit).flags[0]);
			int px1 = px0 + getSpanOf(CodeRewriter.getChild(unit));
			int x1 = x0 + w;
			int py1 = py0 + CodeRewriter.getWidth(CodeRewriter.getChild(unit));
			int y1 = y0 + h;
			// The dirty rectangle is clipped to the parent's bounds; a result with negative size
			// is passed on as is.
			if(px0 > x0)
				x0 = px0;
			if(py0 > y0)
				y0 = py0;
			if(px1 < x1)
				x1 = px1;
			if(py1 < y1)
				y1 = py1;
			BoardLayout.setRect(x0, y0, (short)(x1 - x0), (short)(y1 - y0), t);
		} else
		if(unit == getRoot())
			BoardLayout.setRect(x0, y0, w, h, t);
	}

	public static int getCode(int index, Unit unit)
	{
		// A nonzero entry in the table redirects the index; zero keeps it.
		if(((short[])unit.slots[7])[index] != 0)
			index = ((short[])unit.slots[7])[index];
		return index;
	}

	public static void setText(Block block, Unit unit)
	{
		// Unit kind 65 forwards its text to its first child.
		if(unit.count == 65)
		{
			setText(block, BoardLayout.getChildAt(0, (Unit)unit.slots[0]));
			return;
		}
		unit.slots[6] = block;
		int length = CodeGen.arrayLength(((Block)unit.slots[6]).elements);
		unit.stats[0] = length;
		if(unit.kind != 0)
			CodeRewriter.releaseTree(unit);
		parseTags(unit);
		BoardLayout.refreshFocus(unit);
		short off = 0;
		// off starts at 0, so the first test holds only when flags[2] is not positive; flags[1]
		// therefore always ends up 0.
		if(off >= unit.flags[2] && unit.flags[2] > 0)
			off = (short)(unit.flags[2] - 1);
		else
			off = 0;
		unit.flags[1] = off;
		updateFocus(unit);
	}

	public static void setTextAt(int start, int end, int index, Unit unit)
	{
		((Unit[])unit.slots[6])[unit.stats[0]] = new Unit(231);
		BoardLayout.copyNode((Unit)unit.slots[12], ((Unit[])unit.slots[6])[unit.stats[0]]);
		Unit node = ((Unit[])unit.slots[6])[unit.stats[0]];
		short x = (short)(start * CodeRewriter.getMaxSize(unit) - getRowWidth(unit) / 2 + unit.level);
		short y = (short)(end * getSpacing(unit) - getRowWidth(unit) / 2 + unit.kind);
		setPosition(x, y, node);
		node = ((Unit[])unit.slots[6])[unit.stats[0]];
		CodeGen.setPosition(getRowWidth(unit), (short)(getSpacing(unit) * (index - end + 1) + getRowWidth(unit)), node);
		node = ((Unit[])unit.slots[6])[unit.stats[0]];
		setText(BoardLayout.makeBlank(0, 0, 0), node);
	}

	public static void setTextAt(Block block, int index, int value, Unit unit)
	{
		updateUnit(block, index, value, 0, unit);
	}

	private static void updateTextAt(Unit unit)
	{
		short count = unit.count;
		if(count != 145 && count != 6 && count != 86 && count != 193 && count != 27 && count != 35 && count != 168)
		{
			if(count != 72)
				return;
			CodeRewriter.removeItem(-62, (Unit)((Unit)unit.slots[10]).slots[7]);
			return;
		}
		if((Unit)((Unit)getRoot().slots[10]).slots[13] != null && BoardLayout.getCount((Unit)((Unit)getRoot().slots[10]).slots[13]) != 6)
			BoardLayout.applyOpcode(25, 0, 0, (Unit)((Unit)getRoot().slots[10]).slots[13]);
	}

	public static void selectIndex(int index)
	{
		if(CodeRewriter.selection.stats[1] != index)
			BoardLayout.seekNext(index, false, CodeRewriter.selection);
	}

	public static int findLevel(Unit unit)
	{
		int detail = -1;
		// Returns the first of three entries whose state counts as set, or -1 when none does.
		for(int i = 0; i < 3; i++)
		{
			boolean segmentIndex = false;
			Unit pv = ((Unit[])unit.slots[0])[i];
			short count = pv.count;
			switch(count)
			{
			case 199: 
				segmentIndex = pv.stats[3] != 10;
				break;

			case 75: // 'K'
			case 224: // '\340'
				segmentIndex = pv.state != 0;
				break;

			case 161: 
				segmentIndex = pv.stats[0] != 6 && ((Unit)((Unit)getRoot().slots[10]).slots[17]).state != 0;
				break;

			default:
				segmentIndex = pv.stats[3] != 8;
				break;
			}
			if(segmentIndex)
			{
				detail = i;
				break;
			}
		}

		return detail;
	}

	public static void setBounds(short minp, short recommended, short maximum, short minr, Unit unit)
	{
		((int[])unit.slots[1])[4] = minp;
		((int[])unit.slots[1])[5] = recommended;
		((int[])unit.slots[1])[6] = maximum;
		((int[])unit.slots[1])[7] = minr;
	}
}
