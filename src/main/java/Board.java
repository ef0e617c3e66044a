/*
 * Static helpers drive a game's node tree, in which every node is a Unit whose integer type
 * selects its behaviour and whose data sits in the slots, stats and flags arrays plus a few short
 * fields. handleInput and handleCommand route key events and command codes to branches per type,
 * and those branches call into CodeGen, CodeRewriter and BoardLayout. dispatchInstruction builds
 * and pops screens, and releaseNode tears a node down by type. Layout goes through setPosition,
 * setRect and invalidate, which keep CodeRewriter.dirtyRect covering every area that changed.
 * Shared game state is reached through getRoot(): root.slots[4] holds the focus,
 * root.slots[6].slots[0] the registry Vector, and root.slots[10] the records, such as the one in
 * its slots[13] that the code calls world.
 */
import java.io.ByteArrayInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Board declares no fields. All state lives in the Unit objects passed in or reached from
 * getRoot(), so call order matters only through what those objects hold.
 */
public final class Board {

	/**
	 * Builds three panels under unit in a fixed order: slots[11] (kind 167), slots[12] (kind 47 or
	 * 109) and slots[10] (kind 124). Each panel is initialised and registered with CodeGen before
	 * the next one is made.
	 */
	public static void createPanels(Unit unit)
	{
		// initBase runs first so that unit's slot array is ready before the panels are stored into
		// it.
		BoardLayout.initBase(unit);
		Unit panel = new Unit(unit, 167);
		unit.slots[11] = panel;
		CodeGen.initNode(panel);
		CodeGen.registerObject((Unit)unit.slots[11]);
		// Picks the panel for slots[12] from the world record at root.slots[10].slots[13]. When
		// that record and its slots[11] are both set, a kind-47 panel is used and a kind-13 unit
		// is built over it in slots[13]; otherwise a kind-109 panel is used and slots[13] is left
		// as it was. releaseNode tears both panel kinds down the same way.
		if((Unit)((Unit)getRoot().slots[10]).slots[13] != null && (Unit)((Unit)((Unit)getRoot().slots[10]).slots[13]).slots[11] != null)
		{
			panel = new Unit(unit, 47);
			unit.slots[12] = panel;
			CodeGen.initNode(panel);
			// The kind-13 unit is built from unit and from the panel just stored in slots[12], so
			// the assignment above has to come first.
			panel = new Unit(unit, (Unit)unit.slots[12], 13);
			unit.slots[13] = panel;
		} else
		{
			panel = new Unit(unit, 109);
			unit.slots[12] = panel;
			CodeGen.initNode(panel);
		}
		CodeGen.registerObject((Unit)unit.slots[12]);
		panel = new Unit(unit, 124);
		unit.slots[10] = panel;
		CodeGen.initNode(panel);
		CodeGen.registerObject((Unit)unit.slots[10]);
		// Sends world opcode 25 only while the world exists and BoardLayout.getCount on it is not
		// 6. updateTextAt and isAlive test the same count.
		if((Unit)((Unit)getRoot().slots[10]).slots[13] != null && BoardLayout.getCount((Unit)((Unit)getRoot().slots[10]).slots[13]) != 6)
			BoardLayout.applyOpcode(25, 0, 0, (Unit)((Unit)getRoot().slots[10]).slots[13]);
	}

	// Strips "<n>" and "</>" markers from the text, recording the offset and type of each styled run
	public static void parseTags(Unit unit)
	{
		// The old run tables are dropped first, so text that turns out to have no tags ends with
		// slots[2] and slots[9] both null and is drawn unstyled.
		if(unit.slots[2] != null)
			unit.slots[2] = null;
		if(unit.slots[9] != null)
			unit.slots[9] = null;
		// stats[0] is the text length that setText stored. Text of three characters or fewer is
		// left untouched here.
		int count = unit.stats[0];
		if(count > 3)
		{
			// The two run tables and the kind stack each get count / 4 + 2 entries, since every
			// tag takes three characters; a 12-character text gets 5 entries.
			byte [] types = new byte[(count >> 2) + 2];
			short [] offs = new short[(count >> 2) + 2];
			short appendStart = 0;
			int newCount = 1;
			// Scanning works on a fresh Block made from slots[6], and buffer collects the text
			// without tags. appendStart is both the output length so far and the offset at which
			// the next run would start.
			Block source = new Block((Block)unit.slots[6]);
			int sourceLength = CodeGen.arrayLength(source.elements);
			// stack[0] is 0, so closing the outermost tag returns to the unstyled kind. dpt is the
			// current nesting depth.
			byte [] stack = new byte[(count >> 2) + 2];
			short [] buffer = new short[sourceLength];
			offs[0] = 0;
			types[0] = 0;
			stack[0] = 0;
			int dpt = 0;
			short dst = 0, end = (short)sourceLength;
			for(short i = 0; i < end; i++)
			{
				// A tag is exactly three codes: 60 ('<'), one middle code, then 62 ('>'). The test
				// i + 3 <= end keeps i + 2 inside the text.
				if(i + 3 <= end && source.elements[i] == 60 && source.elements[i + 2] == 62)
				{
					// A middle code of 47 ('/') closes the innermost tag: the depth drops, and the
					// enclosing kind taken from the stack applies from the current output offset
					// onward.
					if(source.elements[i + 1] == 47)
					{
						dpt--;
						// When the last run is still empty (it starts at appendStart) or already
						// has this kind, it is relabelled instead of a new run being opened, so no
						// run of length zero is stored.
						if(offs[newCount - 1] == appendStart || types[newCount - 1] == stack[dpt])
							types[newCount - 1] = stack[dpt];
						else
						{
							offs[newCount] = appendStart;
							types[newCount++] = stack[dpt];
						}
						// i += 2 together with the loop's own i++ skips all three tag codes, and
						// continue keeps them out of buffer.
						i += 2;
						continue;
					}
					// A middle code from 48 to 57 ('0' to '9') opens a run whose kind is the
					// digit's value, so '<3>' gives kind 3.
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
						// The depth rises only after the run is recorded, and the new kind is
						// pushed so the matching closing tag can restore the kind below it.
						dpt++;
						stack[dpt] = kind;
						continue;
					}
				}
				// Any other code is copied unchanged, including a '<' that does not form a tag.
				// Example: "a<1>b</>c" gives buffer "abc", offsets {0, 1, 2, 4} and kinds {0, 1,
				// 0, 0}.
				buffer[appendStart++] = source.elements[i];
			}

			// A closing entry at one past the stripped length is always appended, ending the last
			// real run.
			offs[newCount] = (short)(appendStart + 1);
			types[newCount++] = 0;
			// With only the leading and closing runs and an unstyled leading run no tag was found,
			// so the text is left unchanged and no run tables are stored; a tag at the very start
			// styles the leading run itself.
			if(newCount > 2 || types[0] != 0)
				BoardLayout.setTextFromRange(buffer, dst, appendStart, source);
			// From here on, count holds the number of runs, including the closing entry.
			count = (short)newCount;
			unit.slots[6] = source;
			// stats[0] is read again from the block, so it matches the stripped text and no longer
			// counts the tag characters.
			unit.stats[0] = CodeGen.arrayLength(((Block)unit.slots[6]).elements);
			if(count > 2 || types[0] != 0)
			{
				byte [] runTypes = new byte[count];
				short [] runOffsets = new short[count];
				// Copies the used entries into arrays of exact size, walking from the last entry
				// down to entry 0.
				for(; --count >= 0; runOffsets[count] = offs[count])
					runTypes[count] = types[count];

				// slots[2] gets the kinds and slots[9] the start offsets, index for index, so
				// entry i of both describes the same run.
				unit.slots[2] = runTypes;
				unit.slots[9] = runOffsets;
			}
		}
	}

	/**
	 * A kind-185 unit reports its state field, and any other unit its target field.
	 * setChosenLanguage writes the target field of a kind-185 unit, and getLanguage calls this
	 * method on root.slots[10].slots[10].
	 */
	public static short getCurrentLanguage(Unit unit)
	{
		if(unit.type != 185)
			return unit.target;
		else
			return unit.state;
	}

	/**
	 * Moves a unit to newState. Kinds 114 and 135 have their own handling; every other unit first
	 * undoes the effects of its old state, kept in stats[4], and then applies those of the new
	 * state.
	 */
	public static void setState(int newState, Unit unit)
	{
		// For kind 114 the state lives in stats[0]; any nonzero state shows slots[2] and zero
		// hides it.
		if(unit.type == 114)
		{
			unit.stats[0] = newState;
			if(unit.stats[0] != 0)
			{
				CodeRewriter.setStateFlag(true, (Unit)unit.slots[2]);
				return;
			}
			CodeRewriter.setStateFlag(false, (Unit)unit.slots[2]);
			return;
		}
		// A board's entry (kind 135) lays its panel out for the choice being edited: 1 the
		// region it comes from (stats[0]), 2 the one it goes to (stats[2]), 0 none.
		if(unit.type == 135)
		{
			BoardLayout.buildEntry(unit);
			CodeGen.updateLayout(newState, unit);
			return;
		}
		// Exit effects run only on a real change, so setting the same state again skips them but
		// still repeats the entry effects below.
		if(unit.stats[4] != newState)
		{
			switch(unit.stats[4])
			{
			// Leaving state 0 shows slots[2] and moves slots[10] to the head of its parent's child
			// list, in which parent.slots[3] is the first child, parent.slots[2] the last and each
			// child's slots[0] its next sibling. With a single child, first and last are equal and
			// nothing moves.
			case 0:
				CodeRewriter.setStateFlag(true, (Unit)unit.slots[2]);
				Unit u = (Unit)unit.slots[10];
				Unit parent = (Unit)u.slots[1];
				if((Unit)parent.slots[2] != (Unit)parent.slots[3])
				{
					unlinkNode(u, parent);
					// Relinks u as the new first child: its next sibling becomes the old first
					// child.
					u.slots[0] = (Unit)parent.slots[3];
					parent.slots[3] = u;
				}
				// The moved unit's area is marked for redraw after its place in the list changed.
				invalidate(u);
				break;

			case 1:
				// State 1 had music switched on through BoardLayout.setMusicEnabled; leaving it
				// switches music off again.
				BoardLayout.setMusicEnabled(false, unit);
				break;

			case 3:
			case 4:
			case 8:
			case 9:
				// States 3, 4, 8 and 9 showed slots[6]; leaving any of them hides it.
				CodeRewriter.setStateFlag(false, (Unit)unit.slots[6]);
				break;

			case 2:
			case 6:
			case 7:
			default:
				break;

			case 5:
				// State 5 also owns the node in slots[4], which is torn down with releaseNode when
				// the state is left.
				Board.releaseNode((Unit)unit.slots[4]);
				CodeRewriter.setStateFlag(false, (Unit)unit.slots[6]);
				break;
			}
		}
		switch(newState)
		{
		// Entering state 0 hides slots[2] and brings slots[10] forward.
		case 0:
			CodeRewriter.setStateFlag(false, (Unit)unit.slots[2]);
			CodeRewriter.bringToFront((Unit)unit.slots[10]);
			break;

		// State 1 switches music on and then falls through to state 2, so both put the linked unit
		// in slots[5] into state 0 through this same method.
		case 1:
			BoardLayout.setMusicEnabled(true, unit);
		case 2:
			setState(0, (Unit)unit.slots[5]);
			break;

		// State 3 puts slots[5] into state 1 and falls through, so states 3, 4, 5, 8 and 9 all
		// show slots[6].
		case 3:
			setState(1, (Unit)unit.slots[5]);
		case 4:
		case 5:
		case 8:
		case 9:
			CodeRewriter.setStateFlag(true, (Unit)unit.slots[6]);
			break;

		case 6:
		case 7:
		default:
			break;
		}
		// Stored last, so the exit switch on the next call sees the state just entered.
		unit.stats[4] = newState;
	}

	/**
	 * Walks source's children from slots[3] through each child's slots[0] link and applies
	 * BoardLayout.syncVisibility against unit for each child still in the root registry. An empty
	 * child list does nothing.
	 */
	public static void applyChildren(Unit unit, Unit source)
	{
		Unit child = (Unit)source.slots[3];
		do
		{
			if(child == null)
				break;
			if(isRegistered(child))
				BoardLayout.syncVisibility(unit, child);
			child = (Unit)child.slots[0];
		} while(true);
	}

	/**
	 * Decides per kind whether a unit has settled; kinds not listed are always enabled. The
	 * wrappers 35 and 39 ask the unit they wrap, and kinds 6, 27, 86, 145, 168 and 193 need every
	 * child controller settled through checkChildren.
	 */
	public static boolean isEnabled(Unit unit)
	{
		switch(unit.type)
		{
		// Kind 8 is settled once the unit in slots[5] is empty according to CodeRewriter.isEmpty.
		case 8:
			return CodeRewriter.isEmpty((Unit)unit.slots[5]);

		case 81:
		case 201:
			// Boards of kind 81 and 201 count as settled only while stats[5] is 2; isComplete uses
			// the same test.
			return unit.stats[5] == 2;

		case 6:
			boolean cond = true;
			// When stats[2] is 3, which handleCommand sets for kind 6 on command -14, the unit in
			// slots[21] must also have passed 958 in its stats[2].
			if(unit.stats[2] == 3)
				cond = ((Unit)unit.slots[21]).stats[2] > 958;
			if(!cond || !isEnabled((Unit)unit.slots[20]) || !checkChildren(unit))
				return false;
			else
				return true;

		case 35:
			return isEnabled((Unit)unit.slots[14]);

		case 16:
		case 29:
		case 36:
		case 50:
		case 66:
		case 108:
		case 120:
		case 172:
		case 225:
			return CodeGen.canShrink(unit);

		case 17:
		case 28:
		case 38:
		case 44:
		case 58:
		case 59:
		case 84:
		case 143:
		case 166:
		case 191:
		case 204:
			// These kinds are blocked while flags[2] is set and the unit in slots[18] still has a
			// positive stats[2]; otherwise they settle the same way as the shrink group above.
			if(unit.flags[2] == 0 || ((Unit)unit.slots[18]).stats[2] <= 0)
				return CodeGen.canShrink(unit);
			else
				return false;

		case 27:
		case 86:
		case 145:
		case 168:
		case 193:
			return checkChildren(unit);

		case 174: 
			return BoardLayout.canClose(unit);

		case 39:
			return isEnabled((Unit)unit.slots[6]) && CodeRewriter.isEmpty((Unit)unit.slots[5]);

		case 125:
			// Kind 125 waits until the stats[2] of the unit in slots[28] drops to 0 or below.
			return ((Unit)unit.slots[28]).stats[2] <= 0;
		}
		return true;
	}

	/**
	 * Refreshes a grid board's cell pictures and the units of the items the world holds.
	 */
	public static void updateGrid(boolean value, Unit unit)
	{
		// Records value in flags[3] as 1 or 0.
		unit.flags[3] = (short)(value ? 1 : 0);
		// width is the map's column count, stats[3] of the map unit in slots[5]; its row count is
		// stats[0].
		int width = ((Unit)unit.slots[5]).stats[3];
		for(int row = 0; row < ((Unit)unit.slots[5]).stats[0]; row++)
		{
			for(int col = 0; col < ((Unit)unit.slots[5]).stats[3]; col++)
			{
				int tile = BoardLayout.lookupTileIndex(col, row, (Unit)unit.slots[5]);
				// Cells with tile index -1 and the tiles 8 to 11 that isSpecialTile reports are
				// skipped, so they get no region picture.
				if(tile > -1 && !isSpecialTile(col, row, (Unit)unit.slots[5]))
				{
					// The cell unit for (col, row) is entry col + width * row of the Unit array in
					// slots[26]; on a 10-column map, column 3 of row 2 is entry 23.
					Unit pcell = ((Unit[])unit.slots[26])[col + width * row];
					CodeGen.attachChild(BoardLayout.getRegionPicture(tile, unit), pcell);
				}
			}

		}

		// Each of the 12 item indices that the world record holds has its slot refreshed, its box
		// cleared and its unit in slots[16] brought to the front.
		for(int obj_index = 0; obj_index < 12; obj_index++)
			if(BoardLayout.containsItem(obj_index, (Unit)((Unit)getRoot().slots[10]).slots[13]))
			{
				BoardLayout.refreshSlots(obj_index, unit);
				CodeRewriter.clearBox(obj_index, unit);
				CodeRewriter.bringToFront(((Unit[])unit.slots[16])[obj_index]);
			}

	}

	/**
	 * Puts the edited entry, slots[16] at index stats[2], into choice state through setState.
	 * handleCommand's kind-193 branch passes 1 when the from-region is missing and 2 otherwise.
	 */
	private static void setEntryChoice(int choice, Unit unit)
	{
		Board.setState(choice, ((Unit[])unit.slots[16])[unit.stats[2]]);
	}

	/**
	 * Draws a width by height part of the image in src.slots[1], taken from (sx, sy), at (x, y)
	 * shifted by ctx.rank and ctx.phase, optionally mirrored, into the Graphics held in
	 * ctx.slots[7].
	 */
	public static void drawImageRegion(Unit src, short x, short y, short sx, short sy, short width, short height,
			boolean mirrorX, boolean mirrorY, Unit ctx)
	{
		// drawLeft and drawTop are the target position after the context's translation held in
		// rank and phase.
		short drawLeft = (short)(x + ctx.rank);
		short drawTop = (short)(y + ctx.phase);
		short clippedLeft = drawLeft;
		short clippedTop = drawTop;
		short nwidth = width;
		short nheight = height;
		// ctx.state 0 means a clip rectangle applies: left ctx.limit, top ctx.level, width
		// ctx.kind and height ctx.index, and the draw rectangle is cut to it. Example: x 10 and
		// width 20 with a clip from 15 that is 100 wide give clippedLeft 15 and nwidth 15.
		if(ctx.state == 0)
		{
			short clipLeft = ctx.limit;
			short clipTop = ctx.level;
			int clipRight = clipLeft + ctx.kind;
			int drawRight = drawLeft + width;
			int clipBottom = clipTop + ctx.index;
			int drawBottom = drawTop + height;
			if(clipLeft > drawLeft)
				clippedLeft = clipLeft;
			if(clipTop > drawTop)
				clippedTop = clipTop;
			if(clipRight < drawRight)
				drawRight = clipRight;
			if(clipBottom < drawBottom)
				drawBottom = clipBottom;
			nwidth = (short)(drawRight - clippedLeft);
			nheight = (short)(drawBottom - clippedTop);
		}
		// Nothing is drawn when the clipped area is empty in either direction, which covers a part
		// lying wholly outside the clip.
		if(nwidth <= 0)
			return;
		if(nheight <= 0)
			return;
		short ntx = clippedLeft;
		short nty = clippedTop;
		short tw = nwidth;
		short th = nheight;
		int transform = 0;
		int srcX;
		// With mirrorX the visible columns come from the other side of the source, because the
		// part cut off at the left shows the source's right. In the example above the mirrored
		// srcX is sx + 0, the unmirrored one sx + 5.
		if(mirrorX)
		{
			// Transform 2 is the MIDP Sprite.TRANS_MIRROR value, a horizontal flip. ORing in 1
			// below gives 1 (TRANS_MIRROR_ROT180, a vertical flip) when only mirrorY is set, or 3
			// (TRANS_ROT180) when both flags are set.
			transform = 2;
			srcX = sx + drawLeft + width - (ntx + nwidth);
		} else
		{
			srcX = sx + (ntx - drawLeft);
		}
		int srcY;
		if(mirrorY)
		{
			transform |= 1;
			// The vertical source offset works the same way as the horizontal one, measured from
			// the bottom edge of the requested part.
			srcY = sy + drawTop + height - (nty + nheight);
		} else
		{
			srcY = sy + (nty - drawTop);
		}
		Image image = (Image)src.slots[1];
		// The clip is set to the visible rectangle before drawing. The unmirrored branch draws the
		// whole image shifted so that (srcX, srcY) lands at (ntx, nty), and depends on this clip
		// to show only that part.
		CodeGen.setClip(ntx, nty, tw, th, ctx);
		// drawRegion is used only when a flip is needed.
		if(transform != 0)
			((Graphics)ctx.slots[7]).drawRegion(image, srcX, srcY, tw, th, transform, ntx, nty, Graphics.TOP | Graphics.LEFT);
		else
			((Graphics)ctx.slots[7]).drawImage(image, ntx - srcX, nty - srcY, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Moves unit to (x, y) in its parent's coordinates, which are kept in the index and limit
	 * fields.
	 */
	public static void setPosition(short x, short y, Unit unit)
	{
		// The old area is invalidated before the move and the new one after it, so both get
		// redrawn.
		invalidate(unit);
		unit.index = x;
		unit.limit = y;
		// Text labels re-measure here when their width no longer matches their wrap width.
		refreshIfNeeded(unit);
		invalidate(unit);
	}

	/**
	 * Like isEnabled, decides per kind, but with CodeGen.canResize instead of canShrink. Unknown
	 * kinds are complete unless flags[2] is set while slots[18] has stats[2] under 541, or
	 * canResize says no.
	 */
	public static boolean isComplete(Unit unit)
	{
		switch(unit.type)
		{
		case 125: //'}'
			// Kind 125 counts as complete once its slots[28] unit has left the registry or has
			// reached 916 in stats[2]. isEnabled for the same kind waits for that counter to fall
			// to 0 or below.
			if(!isRegistered((Unit)unit.slots[28]) || ((Unit)unit.slots[28]).stats[2] >= 916)
				return true;
			return false;

		case 16:
		case 29:
		case 36:
		case 50:
		case 66:
		case 108:
		case 120:
		case 172:
		case 225:
			return CodeGen.canResize(unit);

		case 27:
		case 86:
		case 145:
		case 168:
		case 193:
			return CodeRewriter.isReady(unit);

		case 0:
		case 8:
		case 30:
		case 46:
		case 141: 
		case 174: 
		case 205: 
			Unit u2 = (Unit)unit.slots[2];
			// For these kinds the unit in slots[2] is complete when its rank equals its state.
			return u2.rank == u2.state;

		case 35:
			return isComplete((Unit)unit.slots[14]);

		case 81:
		case 201:
			return unit.stats[5] == 2;

		case 6:
			return CodeRewriter.isReady(unit);

		case 107:
		case 123:
		case 130:
		case 131:
		case 153:
		case 159:
		case 162:
		case 176:
			// These kinds have nothing to wait for.
			return true;

		case 39:
			return isComplete((Unit)unit.slots[6]);

		default:
			if(unit.flags[2] != 0 && ((Unit)unit.slots[18]).stats[2] < 541 || !CodeGen.canResize(unit))
				return false;
			return true;
		}
	}

	/**
	 * Forwards to CodeGen.resolveOffset with true as the fourth argument; the other arguments pass
	 * through unchanged.
	 */
	public static int computeSize(short id, boolean obj, boolean ticks, Unit unit)
	{
		return CodeGen.resolveOffset(id, obj, ticks, true, unit);
	}

	/**
	 * Reads fields from source in a fixed order that must match the stored layout: the base
	 * fields, three objects into slots 5, 6 and 7, two booleans into flags[1] and flags[2], then
	 * two counts and the entries.
	 */
	public static void loadConfig(Unit source, Unit unit)
	{
		CodeRewriter.readInto(source, unit);
		Unit u = (Unit)CodeRewriter.readObject((byte)97, true, false, source);
		unit.slots[5] = u;
		u = (Unit)CodeRewriter.readObject((byte)97, true, false, source);
		unit.slots[6] = u;
		u = (Unit)CodeRewriter.readObject((byte) 0x44, true, false, source);
		unit.slots[7] = u;
		// The booleans are stored as 1 or 0 in the short flag array.
		short cur = (short)(CodeGen.readBoolean(source) ? 1 : 0);
		unit.flags[1] = cur;
		cur = (short)(CodeGen.readBoolean(source) ? 1 : 0);
		unit.flags[2] = cur;
		// stats[1] is the number of entries that follow and stats[0] the capacity of the array.
		// stats[1] must not exceed stats[0], since entry i is written at index i of an array of
		// stats[0] entries.
		int cnt = CodeGen.readInt(source);
		unit.stats[1] = cnt;
		cnt = CodeGen.readInt(source);
		unit.stats[0] = cnt;
		unit.slots[4] = new Unit[unit.stats[0]];
		for(int index = 0; index < unit.stats[1]; index++)
		{
			Unit node = (Unit)CodeRewriter.readObject((byte) -58, true, false, source);
			((Unit[])unit.slots[4])[index] = node;
		}

		// Scroll state is recomputed only after all entries are in place.
		CodeGen.updateScroll(unit);
	}

	/**
	 * Returns the MMAPI state of the Player in slots[2] under the shared lock, or 0, the value of
	 * Player.CLOSED, when there is none. loadPlayer and stopFirstSound take the same lock.
	 */
	public static int getPlayerState(Unit unit)
	{
		CodeGen.acquireLock();
		int state = 0;
		if((Player)unit.slots[2] != null)
			state = ((Player)unit.slots[2]).getState();
		CodeRewriter.releaseLock();
		return state;
	}

	/**
	 * Records an edge between the tiles at (x1, y1) and (x2, y2) in both directions; slots[5] is
	 * an int adjacency matrix indexed by tile index.
	 */
	public static void link(int x1, int y1, int x2, int y2, Unit unit)
	{
		// Coordinates are kept as bytes per direction. For link(1, 2, 3, 2), entry [a][b] holds x
		// 1 and y 2, and entry [b][a] holds x 3 and y 2, where a and b are the two tile indices.
		int start = BoardLayout.lookupTileIndex(x1, y1, unit);
		int end = BoardLayout.lookupTileIndex(x2, y2, unit);
		((int[][])unit.slots[5])[start][end] = 1;
		((int[][])unit.slots[5])[end][start] = 1;
		// slots[2] and slots[3] keep the first x and y recorded for each direction, written only
		// while still -1, whereas slots[0] and slots[1] always take the latest ones.
		if(((byte[][])unit.slots[2])[start][end] == -1)
			((byte[][])unit.slots[2])[start][end] = (byte)x1;
		if(((byte[][])unit.slots[2])[end][start] == -1)
			((byte[][])unit.slots[2])[end][start] = (byte)x2;
		((byte[][])unit.slots[0])[start][end] = (byte)x1;
		((byte[][])unit.slots[0])[end][start] = (byte)x2;
		if(((byte[][])unit.slots[3])[start][end] == -1)
			((byte[][])unit.slots[3])[start][end] = (byte)y1;
		if(((byte[][])unit.slots[3])[end][start] == -1)
			((byte[][])unit.slots[3])[end][start] = (byte)y2;
		((byte[][])unit.slots[1])[start][end] = (byte)y1;
		((byte[][])unit.slots[1])[end][start] = (byte)y2;
	}

	/**
	 * Copies up to length codes from src at start into dst at offset, stopping right after it has
	 * copied a 0, so the terminator is included when it lies within length.
	 */
	public static void copyUntilZero(short dst[], short src[], int offset, int start, int length)
	{
		for(int i = 0; i < length; i++)
		{
			dst[offset + i] = src[start + i];
			if(src[start + i] == 0)
				return;
		}

	}

	/**
	 * Builds a sentence for unit from a template chosen by its child count and fills the
	 * template's placeholders with names.
	 */
	public static Block getSpanBlock(Unit unit)
	{
		Block block = CodeRewriter.toLowerCase("");
		int count = CodeRewriter.countChildren(unit);
		int atlas = -1;
		switch(count)
		{
		case 0:
			atlas = 91;
			break;

		case 1:
			atlas = 92;
			break;

		case 2:
			atlas = 93;
			break;

		case 3:
			atlas = 94;
			break;

		case 4:
			atlas = 95;
			break;

		case 5:
			atlas = 96;
			break;

		case 6:
			atlas = 97;
			break;
		}
		BoardLayout.appendShorts(CodeGen.loadText(atlas).elements, block);
		count = CodeRewriter.countChildren(unit);
		switch(count)
		{
		case 0:
		case 1:
		case 3:
			Block firstNeedle = new Block(CodeGen.loadText((short)182));
			int code = ((int[])unit.slots[0])[1] != 7 ? 22 + ((int[])unit.slots[0])[1] : 28;
			BoardLayout.replaceFirst(block, firstNeedle, loadResource(code));
			break;

		case 2:
			replacePlaceholder(block, CodeRewriter.getRegion(unit));
			break;

		case 4:
			firstNeedle = new Block(CodeGen.loadText((short)182));
			code = ((int[])unit.slots[0])[1] != 7 ? 22 + ((int[])unit.slots[0])[1] : 28;
			BoardLayout.replaceFirst(block, firstNeedle, loadResource(code));
			Block secondNeedle = new Block(CodeGen.loadText((short)183));
			code = ((int[])unit.slots[0])[2] != 7 ? 22 + ((int[])unit.slots[0])[2] : 28;
			BoardLayout.replaceFirst(block, secondNeedle, loadResource(code));
			break;
		}
		return block;
	}

	public static boolean isReadyChild(Unit m)
	{
		return Board.isTerminal(((Unit[])m.slots[16])[m.stats[2]]);
	}

	public static boolean isVisibleFor(int index, Unit unit)
	{
		boolean result = true;
		short kind = unit.type;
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

	public static void invalidate(Unit unit)
	{
		Unit dirty = CodeRewriter.dirtyRect;
		short x0 = CodeGen.getPosition(unit);
		short y0 = CodeRewriter.getY(unit);
		short w = getSpanOf(unit);
		short h = CodeRewriter.getHeight(unit);
		Unit ancestor = CodeRewriter.getParent(unit);
		if(ancestor != null)
		{
			Unit prev = unit;
			short offsetX = 0;
			short offsetY = 0;
			for(; ancestor != null; ancestor = CodeRewriter.getParent(ancestor))
			{
				if(!isRegistered(ancestor))
					return;
				offsetX = (short)(offsetX + CodeGen.getPosition(ancestor) - ancestor.phase);
				offsetY = (short)(offsetY + CodeRewriter.getY(ancestor) - ancestor.flags[0]);
				prev = ancestor;
			}

			if(getRoot() != prev)
				return;
			x0 = (short)(x0 + offsetX);
			y0 = (short)(y0 + offsetY);
			short px0 = (short)(offsetX + CodeRewriter.getParent(unit).phase);
			short py0 = (short)(offsetY + CodeRewriter.getParent(unit).flags[0]);
			int px1 = px0 + getSpanOf(CodeRewriter.getParent(unit));
			int x1 = x0 + w;
			int py1 = py0 + CodeRewriter.getHeight(CodeRewriter.getParent(unit));
			int y1 = y0 + h;
			if(px0 > x0)
				x0 = px0;
			if(py0 > y0)
				y0 = py0;
			if(px1 < x1)
				x1 = px1;
			if(py1 < y1)
				y1 = py1;
			BoardLayout.unionRect(x0, y0, (short)(x1 - x0), (short)(y1 - y0), dirty);
		} else
		if(unit == getRoot())
			BoardLayout.unionRect(x0, y0, w, h, dirty);
	}

	public static int remapKey(int key, Unit unit)
	{
		// A nonzero entry in the table redirects the key; zero keeps it.
		if(((short[])unit.slots[7])[key] != 0)
			key = ((short[])unit.slots[7])[key];
		return key;
	}

	public static void setText(Block block, Unit unit)
	{
		if(unit.type == 65)
		{
			setText(block, BoardLayout.nthChild(0, (Unit)unit.slots[0]));
			return;
		}
		unit.slots[6] = block;
		int length = CodeGen.arrayLength(((Block)unit.slots[6]).elements);
		unit.stats[0] = length;
		if(unit.kind != 0)
			CodeRewriter.bringToFront(unit);
		parseTags(unit);
		BoardLayout.refreshFocus(unit);
		short off = 0;
		if(off >= unit.flags[2] && unit.flags[2] > 0)
			off = (short)(unit.flags[2] - 1);
		else
			off = 0;
		unit.flags[1] = off;
		invalidate(unit);
	}

	public static void addColumnBox(int column, int firstRow, int lastRow, Unit unit)
	{
		((Unit[])unit.slots[6])[unit.stats[0]] = new Unit(231);
		BoardLayout.setParent((Unit)unit.slots[12], ((Unit[])unit.slots[6])[unit.stats[0]]);
		Unit node = ((Unit[])unit.slots[6])[unit.stats[0]];
		short x = (short)(column * CodeRewriter.getCellSize(unit) - getLineThickness(unit) / 2 + unit.level);
		short y = (short)(firstRow * getSpacing(unit) - getLineThickness(unit) / 2 + unit.kind);
		setPosition(x, y, node);
		node = ((Unit[])unit.slots[6])[unit.stats[0]];
		CodeGen.setSize(getLineThickness(unit), (short)(getSpacing(unit) * (lastRow - firstRow + 1) + getLineThickness(unit)), node);
		node = ((Unit[])unit.slots[6])[unit.stats[0]];
		setColor(BoardLayout.makeColor(0, 0, 0), node);
	}

	public static void setTextAt(Block block, int index, int value, Unit unit)
	{
		updateUnit(block, index, value, 0, unit);
	}

	private static void updateTextAt(Unit unit)
	{
		short type = unit.type;
		if(type != 145 && type != 6 && type != 86 && type != 193 && type != 27 && type != 35 && type != 168)
		{
			if(type != 72)
				return;
			Board.dispatchInstruction(-62, (Unit)((Unit)unit.slots[10]).slots[7]);
			return;
		}
		if((Unit)((Unit)getRoot().slots[10]).slots[13] != null && BoardLayout.getCount((Unit)((Unit)getRoot().slots[10]).slots[13]) != 6)
			BoardLayout.applyOpcode(25, 0, 0, (Unit)((Unit)getRoot().slots[10]).slots[13]);
	}

	public static void selectIndex(int index)
	{
		if(CodeRewriter.selection.stats[1] != index)
			CodeRewriter.moveSelection(index, false, CodeRewriter.selection);
	}

	public static int findFirstActive(Unit unit)
	{
		int found = -1;
		for(int i = 0; i < 3; i++)
		{
			boolean active = false;
			Unit entry = ((Unit[])unit.slots[0])[i];
			short type = entry.type;
			switch(type)
			{
			case 199: 
				active = entry.stats[3] != 10;
				break;

			case 75:
			case 224:
				active = entry.state != 0;
				break;

			case 161: 
				active = entry.stats[0] != 6 && ((Unit)((Unit)getRoot().slots[10]).slots[17]).state != 0;
				break;

			default:
				active = entry.stats[3] != 8;
				break;
			}
			if(active)
			{
				found = i;
				break;
			}
		}

		return found;
	}

	public static void setBounds(short x, short y, short width, short height, Unit unit)
	{
		((int[])unit.slots[1])[4] = x;
		((int[])unit.slots[1])[5] = y;
		((int[])unit.slots[1])[6] = width;
		((int[])unit.slots[1])[7] = height;
	}

	public static void shiftEntriesDown(Unit e,int v)
	{
		CodeRewriter.setStateFlag(false,((Unit[]) e.slots[4])[v]);
		int count= e.stats[1] ;
		short h= CodeRewriter.getHeight(((Unit[]) e.slots[4])[v]);
		// If v is already the last entry (v == stats[1] - 1) nothing moves and only the count is
		// reduced.
		while (v < count -1)
		{
			// Removes the entry at index v by moving each later entry one slot down and re-placing
			// it at row v, so row spacing stays v * h with h taken from the removed entry's
			// length; the count in stats[1] drops by one afterwards.
			setOwnerItem(v, ((Unit[]) e.slots[4])[v + 1], e);
			setPosition((short)(0), (short)(v * h), ((Unit[]) e.slots[4])[v]);
			v++;
		}
		e.stats[1]--;
		BoardLayout.relayout(e);
		BoardLayout.updateScrollArrows(e);
	}
	public static void stopFirstSound(Unit e)
	{
		CodeGen.acquireLock();
		// Acquires the lock and updates only the first entry, then releases through
		// releaseLock.
		for (int i=0;i<1;i++)
			CodeGen.stopSound(((Unit[]) e.slots[1])[i]);
		CodeRewriter.releaseLock();	
	}
	public static void setupScreen(Unit e)
	{
		Unit n= (Unit)CodeRewriter.getEntry(0, (Unit)e.slots[6]);
		e.slots[9] = n;
		((Unit)e.slots[6]) .stats[1] = 3;
		e.slots[11] = (Block)CodeRewriter.getEntry( -1 , (Unit)e.slots[6]);
		Unit screen=BoardLayout.loadScreen(65537 + 1);
		e.slots[10] = screen;
		if (e.flags[1]!=0)
		{
			e.slots[13]= (Unit)CodeRewriter.getEntry( 10+8, (Unit)((Unit)e.slots[10]).slots[0]);
			e.slots[12]= (Unit)CodeRewriter.getEntry( 10+9, (Unit)((Unit)e.slots[10]).slots[0]);
		}
	}
	/**
	 * Order matters: the value in slots[15] is saved into stats[5] before it is dropped, and
	 * slots[18] is updated and unregistered before the parent link in slots[19] is cleared.
	 */
	private static void releaseResources(Unit e)
	{
		if (((Unit)e.slots[15]) != null)
		{
			e.stats[5]= ((Unit)e.slots[15]) .stats[2];
			e.slots[15] = null;
		}
		if (((Unit)e.slots[19]) != null)
		{
			if ((Unit)e.slots[18] != null)
			{
				CodeGen.stopSound(((Unit)e.slots[18]));
				CodeGen.unregisterObject(((Unit)e.slots[18]));
			}
		}
		if ((Unit)e.slots[17] != null)
		{
			setPicture(null, (Unit)e.slots[17]);
			e.slots[17] = null;
		}
		if (((Unit)e.slots[19]) != null)
		{
			BoardLayout.setParent(null, (Unit)e.slots[19]);
			e.slots[19] = null;
		}
		if (((Unit)e.slots[14]) != null)
			releaseNode(((Unit)e.slots[14]));
		BoardLayout.releaseAll(e);
	}
	public static boolean hasPicture(Unit e)
	{
		if (e.stats[6]<6 && e.stats[6]!= -1)
			return true;
		return false;
	}
	public static void applyAction(int i,Unit e)
	{
		boolean acts=false;
		switch(e.type)
		{
			case 145:
			case 6:
			case 193:
				acts=true;
			break;
			default:
				if (i!=2)
					acts=true;
		}
		if (acts)
		{
			if (CodeRewriter.canProceed(e))
			{
				CodeGen.setLabels(7, 39, 8, -14, e);
				Block vec = new Block(CodeGen.getInstructionText((Unit) ((Unit)getRoot().slots[10]) .slots[13]));
				switch(e.type)
				{
					case 145:
					case 6:
					case 193:
						CodeGen.setBlockState(vec,BoardLayout.modeForAction(i), (Unit)e.slots[10]);
					break;
					default:
						updateUnit(vec,BoardLayout.modeForAction(i),0 |6 ,1, (Unit)e.slots[10]);
				}
				CodeRewriter.resetTail((Unit)e.slots[10]);
				CodeRewriter.setStateFlag(false, (Unit)e.slots[11]);
			}
		}
		CodeRewriter.onEvent(i,e);
	}
	public static int findIndexOfLevel(short level, Unit e)
	{
		int index = 0;
		// Walks the ascending thresholds in slots[9] until the next one exceeds level; e.g.
		// thresholds {0, 10, 20, 30} with level 15 give index 1. A level at or above the last
		// threshold reads past the array.
		while (level >= ((short[])e.slots[9])[index + 1])
			index++;
		return index;
	}
	public static Unit findByArg(int arg, Unit e)
	{
		switch(e.type)
		{
			// Kind 54 delegates to the node in slots[10], so lookups pass through wrapper nodes
			// until a container kind is reached.
			case 54:
				Unit inner=(Unit)e.slots[10];
				return  findByArg( arg, inner);
			case 100:
				Unit unit = null;
				for (int i = 0; i < ((Vector)e.slots[4]).size(); i++)
				{
					if (CodeRewriter.readArg((Unit)((Vector)e.slots[4]).elementAt(i)) == arg)
					{
						unit = (Unit)((Vector)e.slots[4]).elementAt(i);
						break;
					}
				}
				return unit;
			default:
				unit = null;
				// Unlike the Vector branch, this loop does not stop at the first match, so the
				// last unit with argument arg wins.
				for (int i = 0; i < e.stats[0]; i++)
				{
					if (CodeRewriter.readArg(((Unit[])e.slots[0])[i]) == arg)
					{
						unit = ((Unit[])e.slots[0])[i];
					}
				}
				return unit;
		}
	}
	public static void showActivityOptions(Unit e,boolean allowbreakout,boolean arrived,boolean choicemade,boolean instructionsmode)
	{
		Unit scn = BoardLayout.loadScreen(5472423);
		Unit c = (Unit)scn.slots[0];
		Unit activityselect_choice =(Unit)CodeRewriter.getEntry( 0, c);
		Unit watch_story =(Unit)CodeRewriter.getEntry( 3+1, c);
		Unit watch_vid =(Unit)CodeRewriter.getEntry( 3+2, c);
		Unit instructions =(Unit)CodeRewriter.getEntry( 3, c);
		if (allowbreakout)
			CodeGen.addOption(activityselect_choice, e);
		else
			if (choicemade)
				CodeGen.addOption(watch_vid, e);
			else
				CodeGen.addOption(watch_story, e);
		if (arrived)
			CodeGen.addOption(activityselect_choice, e);
		if (instructionsmode)
			CodeGen.addOption(instructions, e);
		setPosition((short) 2,CodeRewriter.getY(e),e);
		releaseNode(scn);
	}
	public static void updateChoiceStates(Unit e)
	{
			((Unit)e.slots[6]).target  = 1;
			for (int cv = 0; cv < 3; cv++)
			{
				Unit currentEntry=CodeRewriter.resolveTarget((Unit)((Unit)getRoot().slots[10]).slots[13]);
				boolean current = BoardLayout.isCurrentIndex(((int[])e.slots[7])[cv], currentEntry);
				((int[])((Unit)e.slots[6]) .slots[7])[cv] = !current?1:0;
				CodeRewriter.setCommand(cv, current?0:29, (Unit)e.slots[6]);
			}
	}
	public static boolean matchesKind(Unit e)
	{
		return CodeGen.isKind(CodeGen.getPosition( (Unit)e.slots[8]),e);
	}
	public static void initUnit(Unit e,Unit c,Unit unit)
	{
		unit.slots[0] = e;
		unit.slots[8] = null;
		unit.slots[10] = new Unit[5 + 7];
		unit.slots[6] = null;
		unit.slots[9] = null;
		unit.slots[7] = new Unit[ 9 * 4 + 12];
		unit.slots[3] = e;
		unit.slots[5] = c;
		unit.stats[2] = 0 + 10 + 2;
		unit.state = 9999;	
		unit.target = 9999;
		unit.flags[0] = 9999;
		unit.flags[1] = 9999;
		for (int i = 0; i < ( 9 * 4 + 12); i++)
			((Unit[])unit.slots[7])[i] = null;
		for (int i = 0; i < (5+7); i++)
			((Unit[])unit.slots[10])[i] = null;
	}
	public static void setPrimaryFlag(boolean primary,Unit e)
	{
		CodeRewriter.deliverEvent( e, -128, primary?1:0, e);
	}
	private static void setEnabledRecursive(boolean enabled,Unit e)//activation switch. By this, all children are disabled or enabled
	{
			switch(e.type)
			{
				case 216:
				case 19:
				case 97:
				case 229:
				case 231:
					// Disabling the node currently held in the root's slots[4] first replaces that
					// chain with the root itself.
					if (!enabled)
						if ((Unit)getRoot().slots[4] == e)
							setFocus(getRoot(),getRoot());
					break;
				default:
					if (!enabled)
						if ((Unit)getRoot().slots[4] == e)
							setFocus(getRoot(),getRoot());
					Unit child;
					child=(Unit)e.slots[3];
					// Children are linked through slots[3] (first child) and slots[0] (next
					// sibling); every descendant is switched before this node's own flag bit.
					while (child!=null)
					{
						setEnabledRecursive(enabled, child);
						child=(Unit)child.slots[0];
					}
					CodeRewriter.deliverEvent( e, -122, enabled?1:0, e);
			}
	}
	public static boolean isArgSelected(Unit e) 
	{
		return CodeRewriter.isSelected(CodeRewriter.readArg((Unit)e.slots[8]),e);
	}
	public static void alignChild(Unit e) 
	{
		Unit parent =CodeRewriter.getParent( (Unit)e.slots[4]);
		setPosition(((short) (((short) 0+ (short)(getSpanOf( (Unit)e.slots[2]) - 0 - 27))) ), ((short) (((short) 0 + (short)(CodeRewriter.getY((Unit)e.slots[11]) + CodeRewriter.getHeight( (Unit)e.slots[2]) - CodeRewriter.getHeight(parent) - 4))) ), parent);
	}
	public static int firstCategory(int[] list)
	{
		int category=4;
		for (int index=0;index<10+2;index++)
			if (list[index]!=0)
			{
				category=CodeRewriter.categoryOf(index-1);
				break;
			}
		return category;
	}
	public static void updateSlotBounds(Unit e)
	{
		Unit n3;
		int n4 = ((Unit)((Unit)getRoot().slots[10]) .slots[11]) .state ;
		n3=(Unit) CodeRewriter.getEntry( 2 + 3 , (Unit)e.slots[6]);
		BoardLayout.setIcon((short) ( n4 != 0 ? -49 : -48) , n3);
		CodeRewriter.initIcons(e);
	}
	public static void assignChild(int a,int cord,Unit e)
	{
		CodeRewriter.insertAt(cord, Board.findByArg(a, e));
	}
	public static void shiftChildRows(int arg, Unit n) 
	{
		Unit u= findByArg(arg, (Unit)n.slots[14]);
		CodeGen.setSize(getSpanOf(u), (short)(32), u);
		setPosition(CodeGen.getPosition(u), (short)(CodeRewriter.getY(u) - 16), u);
		for (int i =0;i < CodeRewriter.countChain(u);i++)
		{
			Unit child=BoardLayout.nthChild( i, u);
			setPosition(CodeGen.getPosition(child), (short)(CodeRewriter.getY(child) + 16), child);
		}
	}
	public static void releaseArray(Unit[] nodes,int count,Unit dr) 
	{
		for (int i=0;i< count;i++)
			if (nodes[i]!=null)
			{
				releaseNode(nodes[i]);
				nodes[i] = null;
			}
	}
	public static void resetPhase(Unit e)
	{
			switch(e.type)
			{
				case 72:
					break;
				default:
					return;
			}
			Board.dispatchInstruction(-64, ((Unit)((Unit)e.slots[10]) .slots[7]));
			Unit n3 = (Unit)((Unit)e.slots[10]) .slots[6];
			for (int n = 0; n < 4; ++n)
				CodeGen.markNotLoaded(n, n3);
			Unit dc=(Unit)getRoot().slots[10];
			BoardLayout.setPhase(1, (Unit)((Unit)dc .slots[6]) .slots[0]);
	}
	public static void showChannelLabel(Unit e)
	{
			Block text= CodeGen.loadText(255 - 155 + ((Unit)e.slots[6]).stats[2]);
			Unit world=(Unit)((Unit)getRoot().slots[10]) .slots[13];
			if (!isFlagSet(((Unit)e.slots[6]).stats[2],world))
				text=CodeRewriter.dialogText(11,e);
			CodeGen.setLabelText(text, (Unit)e.slots[3]);
	}
	public static void replaceRange(int start,Block src,int windowLength,Block dst)
	{
		int srcLength = CodeGen.arrayLength(src.elements);
		// When src is shorter than the window, the leftover windowLength - srcLength positions after the
		// copy are cleared instead of keeping old text.
		if (srcLength<windowLength)
		{
			for (int srcIndex=0;srcIndex<srcLength;srcIndex++)
				dst.elements[start + srcIndex] = src.elements[srcIndex];
			BoardLayout.removeRange(start + srcLength, windowLength - srcLength, dst);
		}
		else
		{
			for (int srcIndex=0;srcIndex<windowLength;srcIndex++)
				dst.elements[start+srcIndex]=src.elements[srcIndex];
			// Characters of src beyond the window are inserted rather than overwritten: each one
			// grows dst by a slot, shifts the tail right and writes at start + srcIndex, so dst lengthens
			// by srcLength - windowLength.
			for (int srcIndex=windowLength;srcIndex<srcLength;srcIndex++)
			{
				int dstIndex=start+srcIndex;
				short ch=src.elements[srcIndex];
				int dstLength=CodeGen.arrayLength(dst.elements);
				// Positions past the current end of dst are skipped, so nothing is inserted beyond
				// the buffer's length.
				if (dstIndex>dstLength)
					continue;
				// make room for one more entry, then shift the tail right
				ensureCapacity(dstLength+1, dst);
				for (int pos=dstLength+1;pos>dstIndex;pos--)
					dst.elements[pos] = dst.elements[pos-1];
				dst.elements[dstIndex] =ch;
			}
		}
	}
	private static void propagateEvent(int event ,Unit e) {
		// Without the data in slots[10] the event is neither handled nor passed upward.
		if ((Unit)e.slots[10] == null)
			return;
		switch (event) {
		case 7 + 7:
			CodeGen.updateNodes(e);
			break;
		case 5 * 2 + 6:
			Vector vec = (Vector) ((Unit)e.slots[10]).slots[3];
			for (int i = 0; i < vec.size(); ++i)
				((Unit) vec.elementAt(i)).state = 1;
			break;
		}
		if (((Unit)e.slots[3]).type == 54)
			propagateEvent(event, (Unit)e.slots[3]);
		else
			Board.handleCommand(event, (Unit)e.slots[3]);
	}
	public static void insertAvailable(Unit e)
	{
		if (e.stats[0] == 1)
		{
			((Unit)e.slots[1]) .stats[0] = -1;
			((Unit)e.slots[1]) .stats[1] = -1;
		}
		Unit dc=(Unit)((Unit)getRoot().slots[10]) .slots[6];
		Unit dc2=(Unit)dc .slots[0];
		Unit dc3 =CodeRewriter.getItem(2, dc2);
		CodeGen.attachChild(dc3, (Unit)e.slots[1]);
		CodeGen.setActiveFlag(true, dc3);
	}
	public static Unit otherOfPair(Unit o,Unit a,Unit b)
	{
		Unit[] pair= children(a);
		return CodeRewriter.readArg(o) == CodeRewriter.readArg(pair[0]) ? pair[1] : pair[0];
	}
	private static void applyCurrentIndex(Unit e)
	{
		Unit world=(Unit)((Unit)getRoot().slots[10]) .slots[13];
		if (CodeGen.getCurrentIndex( world) != -1)
		{
			Unit dc2 =(Unit)e.slots[0];
			applyAction( CodeGen.getCurrentIndex( (Unit)((Unit)getRoot().slots[10]) .slots[13]), dc2);
			setFocus((Unit)e.slots[0],getRoot());
		}
	}
	public static Unit getLabelButton(Unit a)
	{
		return CodeRewriter.getSelectedItem( (Unit)a.slots[10]);
	}
	public static int mapKey(int keyCode,GameCanvas canvas)
	{
		if (keyCode==1)
			return 1;
		if (keyCode==6)
			return 2;
		if (keyCode==2)
			return 3;
		if (keyCode==5)
			return 4;
		if (keyCode==-11)
			return 22;
		if (keyCode==-8)
			return 23;
		if(keyCode==42)
			return 17;
		if(keyCode==35)
			return 18;
		if(keyCode==-5)
			return 20;
		if(keyCode==-6)
			return 26;
		if(keyCode==-7)
			return 27;
		if(keyCode==42)
			return 17;
		if(keyCode==35)
			return 18;
		if(keyCode==56-8)
			return 0+7;
		if(keyCode==56-7)
			return 0+8;
		if(keyCode==56-6)
			return 0+9;
		if(keyCode==56-5)
			return 0+10;
		if(keyCode==56-4)
			return 0+11;
		if(keyCode==56-3)
			return 0+12;
		if(keyCode==56-2)
			return 0+13;
		if(keyCode==56-1)
			return 0+14;
		if(keyCode==56)
			return 0+15;
		if(keyCode==56+1)
			return 0+16;
		if(keyCode==99999)
			return 0;
		if(keyCode==99999)
			return 0;
		if (keyCode==-36)
			return 0;
		if (keyCode==-37)
			return 0;
		if(keyCode==99999)
			return 0;
		if(keyCode==99999)
			return 0;
		if(keyCode==0)
			return 0;
		try
		{
			switch(((Canvas) canvas).getGameAction(keyCode))
			{
				case Canvas.UP:
					return 1;
				case Canvas.DOWN:
					return 2;
				case Canvas.LEFT:
					return 3;
				case Canvas.RIGHT:
					return 4;
				case Canvas.FIRE:
					return 20;
				default:		
					return 0;
			}
		}
		catch (Exception q) {}			
		return 0;
	}
	public static byte cellAt(int x,int y,Unit e)
	{
		return  ((byte[][])e.slots[0])[x][y];
	}
	public static void setItemLabel(Unit d,int arg,boolean x,int t,Unit p)
	{
		Unit label=BoardLayout.nthChild( 0, findByArg(arg, d));
		Block text= (Block)CodeRewriter.getEntry( 10+12+t, (Unit)((Unit)p.slots[4]).slots[0]);
		if (x)
			text= (Block)CodeRewriter.getEntry( 10+10+t, (Unit)((Unit)p.slots[4]).slots[0]);
		CodeGen.setLabelText(text,label);
	}
	public static void setSelected(boolean selected,Unit d)
	{
		if (d.flags[1] != (selected? 1:0))
		{
			d.flags[1] = (short)(selected ? 1 : 0);
			if (d.flags[1] != 0)
			{
				CodeGen.setSelection(d.stats[1] , true, d);
				short[] wa = ((short[]) d.slots[8]);					
				short[] dc=BoardLayout.makePair(getSpanOf(d), CodeRewriter.getHeight( d));
				wa[0] = dc[0];
				wa[1] = dc[1];
				CodeRewriter.giveFocus(d);
			}
			else
			{
				releaseToken(d);
			}
		}
	}
	public static void showArmies(int x,int y,Unit d)
	{
		int t=3;
		// The group chosen depends on slots[3][x]: when x is unflagged, y == 4 selects 1 and x == y
		// selects 2; otherwise 3. Group x == 1 attaches three children, any other two.
		if (!((boolean[])d.slots[3])[x]) 
		{
			if (y == 4)
				t=3-2;
			else if (x == y)
				t=3-1;
		}
		Unit z =(Unit)CodeRewriter.getEntry( t, (Unit)((Unit)d.slots[1]).slots[0]);
		Unit armyGroup =getArmyGroup(x, d);
		t=3-1;
		if (x == 1)
			t=3;
		for (int i=0;i<t;i++)
		{
			CodeGen.attachChild(z, BoardLayout.nthChild( i, armyGroup));
		}
	}
	public static void setSpare(int x,Unit d,Unit d2)
	{
		((Unit[])d2.slots[0])[x] =  d;
	}
	public static void configureSlot(int x, int y, int v, int t, int u, int s, int r, int phase, Unit e)
	{
		BoardLayout.initNode(x,y, e);
		e.flags[1] = 1;
		e.stats[4] = 2;
		e.stats[10] = v;
		e.stats[7] = t;
		e.stats[9] = u;
		e.stats[6] = r;
		e.stats[8] = s;
		e.stats[5] = phase;
		// Slots 4 and 21 end with flags[1] cleared; every other slot keeps it set.
		if (x != 4 && x != 21)
			e.flags[1] = 1; 
		else
			e.flags[1] = 0; 
	}
	public static void setOwnerItem(int x,Unit e,Unit d2)
	{
		((Unit[])d2.slots[4])[x] = e;
	}
	public static void readBasicFields(Unit source,Unit node)
	{
		node.slots[0] = (Unit) CodeRewriter.readObject((byte) -1, true, false, source);
		node.stats[0] = CodeGen.readInt(source);
		boolean active = CodeGen.readBoolean(source);
		if (active != ((byte) node.state == 0))
		{
			node.state = ((short) (active ? 0 : 1));
			node.index = 0;
		}
	}	
	public static Unit[] children(Unit from)
	{
		return (Unit[])from.slots[0];
	}	
	public static Block copyText(Block from,Block ret)
	{
		BoardLayout.setTextFromRange(from.elements , 0, CodeGen.arrayLength(from.elements), ret);
		return ret;
	}
	public static int extractBits(int value,int mask,int shift)
	{
		return (value & mask) >>> shift;
	}
	public static boolean loadPlayer(Unit e)
	{
		CodeGen.acquireLock();
		try
		{
			e.slots[2]= Manager.createPlayer(new ByteArrayInputStream( (byte[])e.slots[0]), ((String)e.slots[1]));
			((Player)e.slots[2]).realize();
		}
		catch (Throwable t){
			// A failed create or realize closes any half-built player and clears slots[2], so the
			// result is true only when realize succeeded.
			if (((Player)e.slots[2]) != null)
				((Player)e.slots[2]).close();
			e.slots[2] = null;
		}
		CodeRewriter.releaseLock();
		if (((Player)e.slots[2]) != null)
			return true;
		return false;
	}
	public static void repositionMember(Unit e)
	{
			setFocus(e, getRoot());
			setFocus(findByArg( e.stats[5], (Unit)e.slots[15]), getRoot());
			CodeGen.setSelection( e.stats[5], true, (Unit)e.slots[15]);
			CodeRewriter.setStateFlag(true, (Unit)e.slots[15]);
			CodeRewriter.setStateFlag(true, (Unit)e.slots[16]);
	}
	public static void refreshLabels(Unit e)
	{
			CodeRewriter.resetTail(e);
			if (e.flags[1] != 0)
				BoardLayout.setParent((Unit)e.slots[9], (Unit)e.slots[13]);
			Unit label= (Unit)CodeRewriter.getEntry( 12 + 4, (Unit)((Unit)e.slots[10]) .slots[0]);
			CodeGen.setLabelText(new Block((Block)e.slots[11]), label);
	}
	public static Unit getRoot()
	{
		return (Unit)CodeRewriter.context.slots[0];
	}
	public static boolean cellMatches(int x,int y,int t,Unit e)
	{
		if (x < 0 || x >= ((Unit)e.slots[5]).stats[3] || y < 0 || y >= ((Unit)e.slots[5]).stats[0])
		{
			if (t == -1)
			return true;
			return false;
		}
		int tile = BoardLayout.lookupTileIndex(x, y, (Unit)e.slots[5]);
		if (tile == t)
			return true;
		return false;
	}
	public static boolean isFlagged(Unit e)
	{
		if (e.target != 0)
			 return true;
		return false;
	}
	public static boolean containsPosition(int position,Unit e)
	{
		for (int pa = 0; pa < ((Vector)((Unit)e.slots[10]) .slots[3]).size(); ++pa)
			if (CodeGen.getPosition((Unit)((Vector)((Unit)e.slots[10]) .slots[3]).elementAt(pa))==position)
				return true;
		return false;
	}
	public static Block prefixCaturi(Block pos,Unit e)
	{
		Block vec = CodeRewriter.encodeString("MG_CATURI_");
		return BoardLayout.appendShorts(pos.elements, vec);
	}
	public static void updatePairs(Unit e)
	{
			int count = ((Unit)e.slots[14]) .stats[1];
			for (int i = 0; i < count; ++i)
			{
				Unit item= findByArg( i, (Unit)e.slots[14]);
				boolean filled= false;
				if (!CodeRewriter.isEmpty(item))
					filled = true;
				CodeGen.showContentMarker(item, BoardLayout.nthChild(2, item), filled);
			}
	}
	public static void setVisibleFlag(boolean visible,Unit d)
	{
		if (d.type != 13 * 5)
			d.flags[2] = (short)(visible ? 1 : 0);
		else if ((Unit)d.slots[0] != null && ((Unit) d.slots[0]).flags[1] != 0)
		{
			CodeGen.setEnabled(visible, (Unit)d.slots[0]);
		}
	}
	public static void setPicture(Unit image,Unit unit)
	{
		unit.slots[2] =image;
		// Position is copied from the new parent only when one is set and the unit is neither
		// locked nor has flags[0] set.
		if ((Unit)unit.slots[2]!= null && unit.phase == 0 && unit.flags[0] == 0)
		{
			Unit picture= (Unit)unit.slots[2];
			CodeGen.setSize(BoardLayout.getImageWidth(picture), ((Unit) unit.slots[2]).state, unit);
		}
	}
	public static short getSpanOf(Unit e)
	{
		return e.level ;
	}	
	public static void setColor(short[] color, Unit aw)
	{
		short[] vec = (short[]) aw.slots[2];
		if (vec[0] != color[0] || vec[1] != color[1] || vec[2] != color[2])
		{
			vec = (short[]) aw.slots[2];
			vec[0] = color[0];
			vec[1] = color[1];
			vec[2] = color[2];
			invalidate(aw);
		}
	}
	public static short getOffsetOf(Unit list)
	{
		return CodeRewriter.getViewSpan(list);
	}
	public static void popEntry(Unit list)
	{		
		Unit node = (Unit)list.slots[1];
		if (node != null)
		{
			// When the head and tail are the same node the list becomes empty; otherwise the head
			// moves to the node's slots[4] link and the old link is cleared so the removed node
			// holds no reference into the list.
			if (node == (Unit)list.slots[0])
			{
				list.slots[1] = null;
				list.slots[0] = null;
			}
			else
			{
				list.slots[1] = (Unit) node.slots[4];
				node.slots[4]=null;
			}
			list.stats[0] = list.stats[0]-1;
		}
	}
	public static Block withShorts(short[] a,Block base)
	{
		Block ret = new Block(base.elements);
		BoardLayout.appendShorts(a,ret); 
		return ret;
	}
	public static int columnOffset(int i)
	{
		switch(i)
		{
			case 2-2:
				return 0;
			case 2-1:
				return 8;
			case 2:
				return 8*2;
			case 2+1:
				return 8*3+2;
			case 2+2:
				return 8*3+6+8;
			default:break;
		}
		return -1;
	}
	private static void applyRule(Unit daw)
	{
		Unit world=(Unit)((Unit)getRoot().slots[10]) .slots[13];
		BoardLayout.applyOpcode(( 33 -11) , indexOfChild( (Unit)daw.slots[2]), 0, world);
		CodeRewriter.resetTail((Unit)daw.slots[0]);
		CodeGen.updateSoftKeys(daw);
	}


	public static void setupChildren(Unit unit) {
		BoardLayout.finishFrame(unit);
		unit.slots[16] = (Unit) CodeRewriter.getEntry(-1, (Unit) unit.slots[6]);
		unit.slots[15] = new Unit(BoardLayout.nthChild(2, (Unit) unit.slots[14]), 15);
		BoardLayout.bindScrollBar((Unit) unit.slots[15]);
	}

	public static void processBlocks(Unit unit) {
		Block block = new Block(CodeRewriter.dialogText(13, unit));
		int arg = CodeRewriter.readArg(CodeRewriter.resolveTarget((Unit) ((Unit) getRoot().slots[10]).slots[13]));
		while (fillPlaceholder(block, arg)) {
		}
		CodeGen.setLabelText(block, (Unit) unit.slots[3]);
	}

	public static void flushState() {
		CodeGen.updateDirty(false, CodeRewriter.getItem(4, (Unit) ((Unit) ((Unit) getRoot().slots[10]).slots[6])
				.slots[0]));
	}

	public static short readShort(Unit unit) {
		return (short) (BoardLayout.readByteOf(unit) << 8 | BoardLayout.readByteOf(unit) & 0xff);
	}

	public static void appendNode(Unit unit, Unit list) {
		if ((Unit) list.slots[0] == null) {
			list.slots[0] = unit;
			list.slots[1] = unit;
		} else {
			unit.slots[4] = (Unit) list.slots[1];
			list.slots[1] = unit;
		}
		list.stats[0]++;
	}

	public static void finishFrame(Unit board) {
		CodeRewriter.resetState((Unit) board.slots[20]);
		CodeGen.setLabels(7, -1, 1, 54, board);
		setFocus(BoardLayout.itemAt(((Unit) board.slots[15]).stats[2], (Unit) board.slots[15]),
				getRoot());
	}

	public static int getId(Unit unit) {
		switch (unit.type) {
		case 224: {
			return 0;
		}
		case 161: {
			return 1;
		}
		case 75: {
			return 2;
		}
		case 199:
		case 63:
		case 48: {
			return 4;
		}
		case 9:
		case 12:
		case 18:
		case 40:
		case 53:
		case 56:
		case 90:
		case 94: {
			return unit.stats[1];
		}
		case 209: {
			return unit.stats[0];
		}
		}
		return unit.stats[0];
	}

	public static void setOperand(int level, Unit unit) {
		switch (unit.type) {
		case 206: {
			((int[]) unit.slots[0])[0] = level;
			return;
		}
		case 190: {
			unit.stats[1] = level;
			return;
		}
		case 79: {
			unit.stats[8] = level;
			return;
		}
		}
		unit.stats[0] = level;
	}

	public static Unit dequeueNode(Unit unit) {
		unit.stats[0]--;
		Unit node = ((Unit[]) unit.slots[0])[unit.stats[1]];
		unit.stats[1] = (unit.stats[1] + 1) % ((Unit[]) unit.slots[0]).length;
		return node;
	}

	private static boolean checkLinkedState(Unit unit) {
		boolean linked = ((unit.stats[2] == 1) ? (((Unit) unit.slots[11]).stats[1] == 2) : true);
		if (linked) {
			return true;
		}
		return false;
	}

	public static void resetWith(Unit unit, int addFlag) {
		CodeGen.clearList(unit);
		unit.stats[2] = addFlag;
		CodeGen.setLevel(-65536, unit);
		unit.target = 0;
		CodeRewriter.scrollTo(0, 0, unit);
		BoardLayout.refreshChildren(unit);
	}

	public static Unit selectChild(short ref, Unit unit) {
		Unit child = (Unit) unit.slots[3];
		if ((byte[]) unit.slots[2] != null) {
			Unit[] units = (Unit[]) unit.slots[4];
			int index = lookupIndex(ref, unit);
			child = units[((byte[]) unit.slots[2])[index]];
		}
		return child;
	}

	public static void pickRandomPicture(Unit unit) {
		BoardLayout.releasePicture(unit);
		if (unit.flags[2] != 0) {
			unit.stats[6] = (((0 + nextRandom(false)) % 6));
			unit.slots[14] = BoardLayout.loadScreen(BoardLayout.lookupKey(unit.stats[6], 0));
		}
	}

	// Linear congruential generator; the seed lives in the main thread's first stat.
	public static int nextRandom(boolean smallRange) {
		int num;
		if (smallRange == false) {
			num = CodeRewriter.appContext.stats[0];
			long product = (long) num * 214013L + 2531011L;
			CodeRewriter.appContext.stats[0] = (int) product;
			return (int) (product >> 32) & Integer.MAX_VALUE;
		} else {
			num = CodeRewriter.appContext.stats[0];
			num = num * 214013 + 2531011;
			CodeRewriter.appContext.stats[0] = num;
			return num >> 16 & 32767;
		}
	}

	public static short[] getBounds(Unit window) {
		int[] bounds = (int[]) window.slots[1];
		if ((byte)window.state != 0) {
			return CodeRewriter.packShorts((short) (bounds[0] + bounds[4]), (short) (bounds[1] + bounds[5]), (short) (bounds[2] + bounds[6]),
					(short) (bounds[3] + bounds[7]));
		} else {
			return CodeRewriter.packShorts((short) bounds[0], (short) bounds[1], (short) bounds[2], (short) bounds[3]);
		}
	}

	public static void setChosenLanguage(short code, Unit unit) {
		if (unit.type != 185) {
			setChosenLanguage(code, (Unit) ((Unit) getRoot().slots[10]).slots[10]);
		} else {
			unit.target = code;
		}
	}

	public static void unlinkNode(Unit unit, Unit parent) {
		Unit next = (Unit) unit.slots[0];
		Unit prev = BoardLayout.findPrecedingSibling(unit, parent);
		if (next == null) {
			parent.slots[2] = prev;
		}
		if (prev != null) {
			prev.slots[0] = next;
		} else {
			parent.slots[3] = next;
		}
		unit.slots[0] = null;
		invalidate(unit);
	}

	public static int getTrailerSize(Unit obj) {
		switch (obj.type) {
		case 151: {
			return 0;
		}
		case 116: {
			return ((byte[]) obj.slots[0])[15] + ((byte[]) obj.slots[0])[16];
		}
		default: {
			return getTrailerSize((Unit) obj.slots[4]);
		}
		}
	}

	/**
	 * Installs the root of the new chain in slot 4, then counts both chains so moveFocus receives
	 * the length difference (new minus old).
	 */
	public static void setFocus(Unit unit, Unit root) {
		Unit newFocus = CodeRewriter.findRoot(unit);
		Unit oldFocus = (Unit) root.slots[4];
		root.slots[4] = newFocus;
		Unit node = newFocus;
		int i = 0;
		do {
			i++;
			node = CodeRewriter.getParent(node);
		} while (node != null);
		int newLength = i;
		node = oldFocus;
		i = 0;
		do {
			i++;
			node = CodeRewriter.getParent(node);
		} while (node != null);
		CodeRewriter.moveFocus(oldFocus, newFocus, (newLength - i));
	}

	public static void resetCounters(Unit unit) {
		if (unit.type != 54) {
			unit.stats[0] = (unit.stats[0] == -1 ? 2 : unit.stats[0]);
			unit.stats[1] = -1;
		} else {
			unit.stats[1] = 6;
		}
	}

	public static long crc32(byte[] data, int offset, int len) {
		long[] table = new long[256];
		for (int i = 0; i < 256; i++) {
			long entry = i;
			for (int j = 0; j < 8; j++) {
				if ((entry & 1L) != 0L) {
					entry = (entry >> 1 ^ 0xedb88320L);
				} else {
					entry >>= 1;
				}
			}
			table[i] = entry;
		}
		long register = 0xffffffffL;
		for (int k = offset; k < offset + len; k++) {
			register = table[(int) (data[k] ^ register) & 0xff] ^ register >> 8;
		}
		return register ^ 0xffffffffL;
	}

	public static boolean isTerminal(Unit unit) {
		switch (unit.type) {
		case 142: {
			if (unit.stats[0] == 2) {
				return true;
			}
			return false;
		}
		case 184: {
			return isTerminal((Unit) unit.slots[2]);
		}
		}
		if (unit.state != 0) {
			return true;
		} else {
			return false;
		}
	}

	public static void unionTranslatedRect(short x, short y, short w, short h, Unit unit) {
		BoardLayout.unionRect((short) (x + unit.rank), (short) (y + unit.phase), w, h, unit);
	}

	public static short getStepSize(Unit board) {
		if (board.type != 125) {
			return 2;
		}
		return 2;
	}

	public static short getSpacing(Unit board) {
		if (board.type != 125) {
			return 12;
		}
		return 6;
	}

	// Writes a chunk header (length and tag) into the buffer, appends the raw data and decodes the image.
	public static void loadImageData(byte[] buffer, byte[] rawData, Unit target) {
		int totalLen = rawData.length - 4;
		buffer[33] = 0;
		buffer[34] = 0;
		buffer[35] = (byte) (totalLen >>> 8);
		buffer[36] = (byte) (totalLen & 255);
		BoardLayout.writeChars("\u504c\u5445", buffer, 37);
		System.arraycopy(rawData, 0, buffer, 41, rawData.length);
		Image img = Image.createImage(buffer, 0, buffer.length);
		target.target = ((short) img.getWidth());
		target.state = ((short) img.getHeight());
		target.slots[1] = img;
	}

	public static short getStoredInt(Unit unit) {
		return (short) ((Integer) CodeRewriter.getEntry(4, (Unit) ((Unit) unit.slots[8]).slots[0])).intValue();
	}

	public static void setQuadFlags(boolean enabled, Unit unit) {
		Board.setEnabled(enabled, ((Unit[]) unit.slots[27])[0]);
		Board.setEnabled(enabled, ((Unit[]) unit.slots[27])[1]);
		Board.setEnabled(enabled, ((Unit[]) unit.slots[27])[2]);
		Board.setEnabled(enabled, ((Unit[]) unit.slots[27])[3]);
	}

	public static boolean isActiveType(Unit unit) {
		if (unit.type != 43) {
			if ((byte)unit.state != 6 && (byte)unit.state != 0) {
				return true;
			}
			return false;
		} else {
			Unit child = (Unit) unit.slots[1];
			if (child != null) {
				return true;
			}
			return false;
		}
	}

	public static boolean isRegistered(Unit unit) {
		if (((Vector) ((Unit) getRoot().slots[6]).slots[0]).indexOf(unit) >= 0) {
			return true;
		}
		return false;
	}

	public static void ensureChild(Unit unit) {
		if ((Unit) unit.slots[0] == null) {
			unit.slots[0] = (new Unit((Block) unit.slots[1], 91));
			readOffsetTable(unit);
		}
	}

	public static boolean isSpecialTile(int x, int y, Unit unit) {
		if (BoardLayout.lookupTileIndex(x, y, unit) != 8
				&& BoardLayout.lookupTileIndex(x, y, unit) != 9
				&& BoardLayout.lookupTileIndex(x, y, unit) != 10
				&& BoardLayout.lookupTileIndex(x, y, unit) != 11) {
			return false;
		} else {
			return true;
		}
	}

	public static void clearCounter(Unit unit) {
		unit.stats[0] = 0;
		BoardLayout.resetState((Unit) ((Unit) getRoot().slots[10]).slots[13]);
		CodeGen.releaseItem(unit);
	}

	public static void refreshIfNeeded(Unit unit) {
		if (unit.type != 19)
			return;
		if (unit.rank != 0 && unit.flags[3] != getWrapWidth(unit)) {
			BoardLayout.measureText(unit);
		}
	}

	public static boolean isReady() {
		if ((CodeRewriter.countMatches(1, 0, (Unit) ((Unit) getRoot().slots[10]).slots[13])) == 1) {
			return true;
		}
		return false;
	}

	public static void resetState(Unit unit) {
		CodeRewriter.bringToFront(unit);
		CodeRewriter.setOption(2, false, (Unit) ((Unit) getRoot().slots[10]).slots[11]);
	}

	public static int readInto(Unit unit, int count, byte[] buf, int offset) {
		CodeRewriter.read(buf, offset, count, (Unit) unit.slots[1]);
		return offset + count;
	}

	public static void finalizeChain(Unit obj) {
		if (obj.type == 114) {
			Unit child = (Unit) obj.slots[8];
			if (child != null) {
				Board.releaseNode(child);
				CodeGen.unregisterObject(child);
			}
		} else {
			finalizeChain((Unit) obj.slots[5]);
		}
	}

	public static void setRect(short x, short y, short width, short height, Unit unit) {
		invalidate(unit);
		unit.index = x;
		unit.limit = y;
		unit.level = width;
		unit.target = height;
		refreshIfNeeded(unit);
		invalidate(unit);
	}

	public static boolean fillPlaceholder(Block block, int index) {
		Block temp = new Block(CodeGen.loadText((short) 177));
		int pos = CodeRewriter.indexOfSubsequence(temp, block);
		if (pos != -1) {
			replaceRange(pos, loadResource((index == 7) ? 28 : (22 + index)), CodeGen.arrayLength(temp.elements),
					block);
		}
		if (pos != -1) {
			return true;
		} else {
			return false;
		}
	}

	public static byte[] readBytes(int length, Unit unit) {
		byte[] bArray = new byte[length];
		CodeRewriter.read(bArray, 0, length, (Unit) unit.slots[1]);
		return bArray;
	}

	public static void flushCache() {
		CodeRewriter.probeMemory(500);
	}

	// Grows the zero-terminated code array in steps of 16 and copies up to and including the terminator.
	public static void ensureCapacity(int index, Block block) {
		if (index + 1 > block.elements.length) {
			short[] sArray = block.elements;
			block.elements = new short[((index + 1 >> 4) + 1 << 4)];
			int j = 0;
			short[] grown = block.elements;
			while (sArray[j] != 0) {
				grown[j] = sArray[j];
				j++;
			}
			grown[j] = sArray[j];
			return;
		}
		return;
	}

	public static Block readAppProperty(Block codeRange) {
		String key = CodeRewriter.readString(codeRange, 0, CodeGen.arrayLength(codeRange.elements));
		String value = "NULL";
		try {
			value = ((clue) CodeRewriter.appContext.slots[6]).getAppProperty(key);
		} catch (NullPointerException ex) {
		}
		if (value == null) {
			value = "NULL";
		}
		return CodeRewriter.encodeString(value);
	}

	public static void setEnabled(boolean enabled, Unit unit) {
		unit.state = ((short) (enabled ? 1 : 0));
		if (unit.state == 0) {
			for (int index = 0; index < 4; index++) {
				Board.setEnabled(false, ((Unit[]) unit.slots[5])[index]);
			}
		}
	}

	public static boolean matchesPattern(short[] matcher, int offset, int length, Unit unit) {
		short[] pattern = ((Block) unit.slots[0]).elements;
		for (int index = 0; index < length; index++) {
			if (matcher[index + offset] != pattern[index]) {
				return false;
			}
		}
		return true;
	}

	public static Block loadResource(int id) {
		Unit unit = BoardLayout.loadScreen(-2137292637);
		Block block = (Block) CodeRewriter.getEntry(id, (Unit) unit.slots[0]);
		CodeRewriter.release(unit);
		return block;
	}

	public static void computeOffsets(Unit layout, boolean x, Unit window) {
		short[] origin = new short[2];
		CodeGen.computeOffset(origin, layout, x, window);
		CodeGen.setSize(origin[0], origin[1], window);
	}

	public static int getFromRegion(Unit unit) {
		return ((Unit[]) unit.slots[16])[unit.stats[2]].stats[0] - 1;
	}

	public static int getSideIndex(Unit unit) {
		return (byte) ((Unit[]) unit.slots[15])[unit.stats[5]].rank - 1;
	}

	public static int getToRegion(Unit unit) {
		return ((Unit[]) unit.slots[16])[unit.stats[2]].stats[2] - 1;
	}



    // Handles the command for the given unit, depending on the unit's type; returns whether it was
    // consumed.
    public static boolean handleCommand(int command, Unit unit) {
        boolean result;
        // Dispatches on unit.type, which selects the unit's kind. Each branch decides whether
        // command was consumed, and most fall back to CodeRewriter.handleCode or
        // CodeRewriter.runCommand when it was not.
        switch (unit.type) {
            case 0: {
                boolean processed = false;
                Unit lane = (Unit) unit.slots[5];
                // These three calls run for every command, even one this branch does not handle
                // and reports as unconsumed.
                CodeRewriter.setStateFlag(true, (Unit) lane.slots[3]);
                CodeRewriter.setStateFlag(true, (Unit) lane.slots[5]);
                CodeRewriter.updateState((Unit) unit.slots[5]);
                if (command == 11) {
                    BoardLayout.changeState(4, unit);
                    processed = true;
                } else if (command == 91) {
                    BoardLayout.applyOpcode(4, 0, 0, (Unit) ((Unit) getRoot().slots[10]).slots[13]);
                    CodeRewriter.resetTail((Unit) unit.slots[7]);
                    Unit world = (Unit) ((Unit) getRoot().slots[10]).slots[13];
                    Block text = CodeGen.loadText(58);
                    int state1 = CodeGen.getSlot((Unit) ((Unit) ((Unit) getRoot().slots[10]).slots[14]).slots[1]);
                    if (state1 == 0) {
                        text = CodeGen.loadText(160);
                    } else if (state1 == 1) {
                        text = CodeGen.loadText(182);
                    } else if (CodeGen.hasFlag(0, world)) {
                        text = CodeGen.loadText(53);
                    } else if (CodeGen.hasFlag(1, world)) {
                        Block change = new Block(CodeGen.loadText(54));
                        text = change;
                        int levels = world.stats[2];
                        // The empty do-while repeats fillPlaceholder until it returns false, so every
                        // insertion point in the copied block is filled with the value from
                        // stats[2], not only the first.
                        do {
                        } while (fillPlaceholder(change, levels));
                    } else if (CodeGen.hasFlag(2, world)) {
                        text = CodeGen.loadText(55);
                    } else if (!CodeGen.hasFlag(3, world)) {
                        text = CodeGen.loadText(56);
                    } else if (CodeGen.hasFlag(4, world)) {
                        Block template = new Block(CodeGen.loadText(57));
                        text = template;
                        int levels2 = world.stats[0];
                        do {
                        } while (CodeGen.replaceNumberPlaceholder(template, levels2));
                        if (world.stats[3] != -1) {
                            int levels3 = world.stats[3];
                            // Replaces every occurrence of pattern 181 in the template. Each pass
                            // relies on replaceRange overwriting the match at st, so indexOf
                            // eventually returns -1 and ends the loop.
                            while (true) {
                                Block pattern = new Block(CodeGen.loadText((short) 181));
                                int st = CodeRewriter.indexOfSubsequence(pattern, template);
                                if (st != -1) {
                                    replaceRange(st, CodeGen.loadText(193 + levels3), CodeGen.arrayLength(pattern.elements), template);
                                }
                                if (st == -1) {
                                    break;
                                }
                            }
                        } else if (world.stats[2] != -1) {
                            int levels3 = world.stats[2];
                            while (true) {
                                Block pattern = new Block(CodeGen.loadText((short) 181));
                                int st = CodeRewriter.indexOfSubsequence(pattern, template);
                                if (st != -1) {
                                    replaceRange(st, loadResource(levels3 == 7 ? 28 : 22 + levels3), CodeGen.arrayLength(pattern.elements), template);
                                }
                                if (st == -1) {
                                    break;
                                }
                            }
                        }
                    }
                    CodeGen.setBlockState(text, 6, (Unit) unit.slots[0]);
                    processed = true;
                    CodeGen.setLabels(7, 11, 1, 94, unit);
                    CodeRewriter.setStateFlag(true, (Unit) unit.slots[6]);
                } else if (command == 92) {
                    CodeRewriter.resetTail((Unit) unit.slots[7]);
                    CodeGen.setBlockState(CodeGen.loadText(43), 6, (Unit) unit.slots[0]);
                    processed = true;
                    CodeGen.setLabels(11, 93, 12, 94, unit);
                    CodeRewriter.setStateFlag(true, (Unit) unit.slots[6]);
                } else if (command == 94) {
                    CodeRewriter.resetTail((Unit) unit.slots[5]);
                    CodeRewriter.setStateFlag(false, (Unit) unit.slots[6]);
                    processed = true;
                    CodeGen.restoreMessage(unit);
                }
                if (!processed) {
                    result = false;
                } else {
                    result = true;
                }
                return result;
            }
            case 6: {
                if (command != 18 && command != 19 && command != 20) {
                    if (command == -14) {
                        unit.stats[2] = 3;
                    }
                } else {
                    int direction = 4;
                    if (command == 18) {
                        direction = 0;
                    } else if (command == 19) {
                        direction = 1;
                    } else if (command == 20) {
                        direction = 2;
                    }
                    unit.stats[2] = 1;
                    setState(1, (Unit) unit.slots[18]);
                    Unit child = (Unit) unit.slots[20];
                    if (child.type == 141 && CodeRewriter.countChildren((Unit) child.slots[0]) == 2) {
                        confirmPrompt(child);
                    }
                    select(direction, (Unit) unit.slots[11]);
                }
                if (handleCommand(command, (Unit) unit.slots[19]) || handleCommand(command, (Unit) unit.slots[20]) || CodeRewriter.handleCode(command, unit)) {
                    return true;
                }
                return false;
            }
            case 8: {
                boolean handled = true;
                switch (command) {
                    case 7:
                        BoardLayout.changeState(1, unit);
                        break;
                    case 8:
                        BoardLayout.changeState(11, unit);
                        break;
                    case 9: {
                        int bestIndex = findBlockIndex(CodeRewriter.resolveTarget((Unit) ((Unit) getRoot().slots[10]).slots[13]));
                        BoardLayout.changeState(bestIndex == 1 ? 5 : 10, unit);
                        break;
                    }
                    case 10:
                        BoardLayout.changeState(9, unit);
                        break;
                    case 12:
                        BoardLayout.changeState(2, unit);
                        break;
                    case 14:
                        if (CodeRewriter.canProceed((Unit) unit.slots[5])) {
                            if (isTerminal((Unit) unit.slots[5])) {
                                setState(1, (Unit) unit.slots[2]);
                                BoardLayout.commit((Unit) unit.slots[5]);
                                CodeGen.setLabels(0, 14, 8, -14, unit);
                                break;
                            } else {
                                setState(2, (Unit) unit.slots[2]);
                                CodeRewriter.processSequence((Unit) unit.slots[5]);
                                CodeGen.setLabels(3, 14, 8, -14, unit);
                                break;
                            }
                        }
                        break;
                    case 33:
                        BoardLayout.scrollText(1, (Unit) unit.slots[2]);
                        break;
                    case 34:
                        BoardLayout.scrollText(2, (Unit) unit.slots[2]);
                        break;
                    default:
                        handled = false;
                        break;
                }
                if (!handled) {
                    result = false;
                } else {
                    result = true;
                }
                return result;
            }
            case 27: {
                boolean handled = false;
                boolean[] didNetwork = (boolean[]) ((Unit) ((Unit) getRoot().slots[10]).slots[13]).slots[1];
                boolean[] didInterest = (boolean[]) ((Unit) ((Unit) getRoot().slots[10]).slots[13]).slots[2];
                boolean[] didUnemployment = (boolean[]) ((Unit) ((Unit) getRoot().slots[10]).slots[13]).slots[0];
                Unit icon = BoardLayout.nthChild(2, CodeRewriter.getItem(((Unit) unit.slots[14]).stats[2], (Unit) unit.slots[14]));
                int countryState = CodeGen.indexOfSlot((Unit) unit.slots[14], command);
                boolean newValue = true;
                // The three ranges are disjoint, so exactly one toggle runs for any code from 56
                // to 78. newValue then holds that toggle's new value.
                if (command >= 56 && command <= 78) {
                    if (command >= 56 && command <= 61) {
                        boolean toggled = !didNetwork[countryState];
                        newValue = toggled;
                        didNetwork[countryState] = toggled;
                    }
                    if (command >= 62 && command <= 70) {
                        boolean toggled = !didInterest[countryState - 6];
                        newValue = toggled;
                        didInterest[countryState - 6] = toggled;
                        BoardLayout.applyOpcode(34, countryState - 6, newValue ? 1 : 0, (Unit) ((Unit) getRoot().slots[10]).slots[13]);
                        CodeGen.updateSoftKeys(unit);
                        if (((Unit) unit.slots[13]) != null) {
                            CodeGen.updateOpcode((Unit) unit.slots[13]);
                        }
                    }
                    if (command >= 71 && command <= 78) {
                        boolean toggled = !didUnemployment[(countryState - 6) - 9];
                        newValue = toggled;
                        didUnemployment[(countryState - 6) - 9] = toggled;
                    }
                    BoardLayout.setIcon((short) (newValue ? 2 : 3), icon);
                    handled = true;
                }
                CodeGen.updateOpcode(unit);
                if (handled || CodeRewriter.handleCode(command, unit)) {
                    return true;
                }
                return false;
            }
            case 30: {
                boolean handled = true;
                Unit lane2 = (Unit) unit.slots[5];
                CodeRewriter.setStateFlag(true, (Unit) lane2.slots[3]);
                CodeRewriter.setStateFlag(true, (Unit) lane2.slots[5]);
                CodeRewriter.updateState((Unit) unit.slots[5]);
                Unit current = CodeRewriter.resolveTarget((Unit) ((Unit) getRoot().slots[10]).slots[13]);
                if (command == 30) {
                    CodeGen.applyState(current);
                    BoardLayout.openWith(4, CodeRewriter.readArg(current), unit);
                } else if (command == 11) {
                    if (CodeRewriter.getIndex(current) == 5) {
                        CodeGen.applyState(current);
                    }
                    BoardLayout.changeState(4, unit);
                } else if (command == 9) {
                    CodeGen.applyState(current);
                    BoardLayout.openWith(5, CodeRewriter.readArg(current), unit);
                } else if (command == 31) {
                    CodeGen.applyState(current);
                    CodeGen.emitCase(unit);
                } else if (command == 29) {
                    Unit selected = CodeRewriter.resolveTarget((Unit) ((Unit) getRoot().slots[10]).slots[13]);
                    if (CodeRewriter.getIndex(selected) != 2) {
                        CodeGen.applyState(selected);
                        CodeGen.emitCase(unit);
                    } else {
                        int depth = ((Unit) unit.slots[6]).stats[0];
                        int desiredCode = ((int[]) unit.slots[7])[depth];
                        if (BoardLayout.hasMarker(desiredCode, selected)) {
                            // If the code is already marked, then with two matches the entry at
                            // position 2 is used and depth becomes 2. With one match, the code
                            // advances through slots[7] from position 0 to the first unmarked
                            // code, and depth follows it. That walk is bounded only by the array
                            // length.
                            if (BoardLayout.countMatches(unit) == 2) {
                                desiredCode = ((int[]) unit.slots[7])[depth = 2];
                            } else if (BoardLayout.countMatches(unit) == 1) {
                                int depth2 = 0;
                                while (BoardLayout.hasMarker(desiredCode, selected)) {
                                    depth2++;
                                    desiredCode = ((int[]) unit.slots[7])[depth2];
                                }
                                depth = depth2;
                            }
                        }
                        CodeRewriter.setCode(desiredCode, selected);
                        ((int[]) ((Unit) unit.slots[6]).slots[7])[depth] = 0;
                        CodeRewriter.setCommand(depth, 0, (Unit) unit.slots[6]);
                        CodeRewriter.updateState((Unit) unit.slots[6]);
                        CodeRewriter.setOption(desiredCode == 2 ? 18 : 19, false, (Unit) ((Unit) getRoot().slots[10]).slots[11]);
                        BoardLayout.applyOpcode(6, 0, 0, (Unit) ((Unit) getRoot().slots[10]).slots[13]);
                        CodeRewriter.updateState((Unit) unit.slots[5]);
                        CodeGen.applyState(selected);
                        CodeGen.emitCase(unit);
                    }
                } else {
                    handled = false;
                }
                if (!handled) {
                    result = false;
                } else {
                    result = true;
                }
                return result;
            }
            case 35: {
                boolean handled = false;
                if (command == 80) {
                    setEditable(true, (Unit) unit.slots[14]);
                    CodeGen.setLabels(7, 81, 3, 82, unit);
                    handled = true;
                    CodeGen.updateOpcode(unit);
                } else if (command == 81 || command == 82) {
                    CodeGen.restoreSelection(unit);
                    if (command == 81) {
                        Unit meta = (Unit) unit.slots[14];
                        for (int cdx = 0; cdx < 12; cdx++) {
                            if (BoardLayout.containsItem(cdx, (Unit) ((Unit) getRoot().slots[10]).slots[13])) {
                                CodeRewriter.setPosition(cdx, ((Unit[]) meta.slots[16])[cdx].stats[0] - 1, ((Unit[]) meta.slots[16])[cdx].stats[2] - 1, (Unit) ((Unit) getRoot().slots[10]).slots[13]);
                            }
                        }
                        BoardLayout.applyOpcode(32, ((Unit) unit.slots[14]).stats[2], 0, (Unit) ((Unit) getRoot().slots[10]).slots[13]);
                        CodeGen.updateSoftKeys(unit);
                        if (((Unit) unit.slots[13]) != null) {
                            CodeGen.updateOpcode((Unit) unit.slots[13]);
                        }
                    }
                    setEditable(false, (Unit) unit.slots[14]);
                    handled = true;
                    CodeGen.updateOpcode(unit);
                }
                if (!handled && !CodeRewriter.handleCode(command, unit)) {
                    return false;
                }
                return true;
            }
            case 36:
                boolean resultBare = CodeRewriter.runCommand(command);
                if (command == -48 || command == -49) {
                    resultBare = CodeRewriter.runCommand(-75);
                }
                return resultBare;
            case 38: {
                int clearsOption;
                int sendsAction;
                if (command == -48) {
                    clearsOption = 1;
                } else {
                    clearsOption = 0;
                }
                if (command == -55) {
                    sendsAction = 1;
                } else {
                    sendsAction = 0;
                }
                boolean resultStart = CodeRewriter.runCommand(command);
                CodeGen.updateOpcode(unit);
                CodeGen.redraw(unit);
                CodeGen.finish(unit);
                Unit flags = (Unit) ((Unit) getRoot().slots[10]).slots[11];
                if (clearsOption != 0) {
                    CodeRewriter.setOption(1, false, flags);
                }
                if (sendsAction != 0) {
                    CodeRewriter.vibrate(700);
                }
                CodeRewriter.writeSaveSet(flags);
                return resultStart;
            }
            case 39: {
                boolean handled = true;
                switch (command) {
                    case 11:
                        BoardLayout.close(unit);
                        break;
                    case 37:
                        if (BoardLayout.isValid((Unit) unit.slots[6])) {
                            Unit record = (Unit) ((Unit) getRoot().slots[10]).slots[13];
                            BoardLayout.applyOpcode(31, CodeGen.getKey((Unit) unit.slots[2]), ((Unit) unit.slots[6]).stats[2], record);
                            Unit record2 = (Unit) ((Unit) getRoot().slots[10]).slots[13];
                            BoardLayout.applyOpcode(9, ((Unit) unit.slots[6]).stats[2], 0, record2);
                            BoardLayout.applyOpcode(12, 0, 0, (Unit) ((Unit) getRoot().slots[10]).slots[13]);
                            BoardLayout.commit(unit);
                            break;
                        } else if (CodeGen.getKey(CodeRewriter.resolveTarget((Unit) ((Unit) getRoot().slots[10]).slots[13])) == ((Unit) unit.slots[6]).stats[2]) {
                            BoardLayout.close(unit);
                            break;
                        } else {
                            updateUnit(CodeGen.loadText(141), 3, 6, 2, (Unit) unit.slots[0]);
                            CodeGen.setLabels(7, 38, 8, -14, unit);
                            break;
                        }
                    case 38:
                        CodeRewriter.resetTail((Unit) unit.slots[0]);
                        CodeGen.restoreSelection(unit);
                        break;
                    default:
                        handled = false;
                        break;
                }
                if (!handled) {
                    result = false;
                } else {
                    result = true;
                }
                return result;
            }
            case 46:
                return false;
            case 51: {
                int mappedCode = 0;
                boolean handled = false;
                if (command == 26 && ((int[]) unit.slots[7])[unit.stats[0]] == 1) {
                    mappedCode = ((int[]) unit.slots[6])[unit.stats[0]];
                    handled = handleCommand(mappedCode, (Unit) unit.slots[0]);
                }
                return handled;
            }
            case 58:
                boolean accepted = CodeRewriter.runCommand(command);
                // Only codes from -127 to -85 that runCommand did not accept are mapped here. The
                // result is then replaced by runCommand(-75).
                if (!accepted && command <= -85 && command >= -127) {
                    Unit root = getRoot();
                    Unit siblings = (Unit) ((Unit) root.slots[10]).slots[17];
                    // siblings is read before setFocus runs.
                    setFocus(root, getRoot());
                    short languageCode = (short) CodeRewriter.languageOf(command);
                    CodeGen.applyToSlot(languageCode);
                    setChosenLanguage(languageCode, siblings);
                    CodeRewriter.writeSaveSet((Unit) ((Unit) root.slots[10]).slots[11]);
                    accepted = CodeRewriter.runCommand(-75);
                }
                return accepted;
            case 86:
            case 145:
            case 168:
                return CodeRewriter.handleCode(command, unit);
            case 107:
                // Code 4 resets slots[14] to 11 and is still passed to runCommand, so the reset
                // does not consume it.
                if (command == 4) {
                    CodeRewriter.resetTo(11, (Unit) ((Unit) getRoot().slots[10]).slots[14]);
                }
                return CodeRewriter.runCommand(command);
            case 123: {
                boolean handled = false;
                if (command == 97) {
                    handled = true;
                    BoardLayout.commit(unit);
                }
                // When code 97 is handled locally, runCommand is skipped because of short-circuit
                // evaluation.
                if (!handled && !CodeRewriter.runCommand(command)) {
                    return false;
                }
                return true;
            }
            case 130: {
                boolean handled = false;
                // As with type 107, code 4 only adjusts the range, then reaches runCommand because
                // handled stays false.
                if (command == 4) {
                    CodeRewriter.setRange(5, -1, (Unit) ((Unit) getRoot().slots[10]).slots[14]);
                } else if (command == 100) {
                    // Code 100 re-enters handleCommand with the code read from slots[8]. If that
                    // code is also 100, the recursion does not end.
                    handled = handleCommand(CodeRewriter.getCode((Unit) unit.slots[8]), unit);
                }
                if (!handled && !CodeRewriter.runCommand(command)) {
                    return false;
                }
                return true;
            }
            case 131: {
                boolean handled = false;
                int nextState = command;
                if (command == 96) {
                    if (unit.stats[5] >= 2) {
                        int level = CodeRewriter.getLevel((Unit) ((Unit) getRoot().slots[10]).slots[13]);
                        Unit result2 = (Unit) ((Unit) ((Unit) getRoot().slots[10]).slots[14]).slots[1];
                        int category = CodeRewriter.categoryOf(level);
                        CodeGen.storeMax(result2.stats[0], category, (int[]) result2.slots[2]);
                        int targetLevel = -1;
                        // Levels 0–3 become targets 1–4. Any other level leaves -1, which is still
                        // passed to getTierThreshold.
                        switch (firstCategory((int[]) result2.slots[1])) {
                            case 0:
                                targetLevel = 1;
                                break;
                            case 1:
                                targetLevel = 2;
                                break;
                            case 2:
                                targetLevel = 3;
                                break;
                            case 3:
                                targetLevel = 4;
                                break;
                        }
                        if (BoardLayout.sumArray((int[]) result2.slots[2]) >= getTierThreshold(targetLevel)) {
                            CodeGen.fillRange(targetLevel, 0, (int[]) result2.slots[1]);
                        }
                        Unit st = (Unit) ((Unit) getRoot().slots[10]).slots[0];
                        Unit world = (Unit) ((Unit) getRoot().slots[10]).slots[13];
                        int countryState2 = CodeGen.getSlot((Unit) ((Unit) ((Unit) getRoot().slots[10]).slots[14]).slots[1]);
                        Vector vector = (Vector) ((Unit) world.slots[10]).slots[3];
                        int j = 0;
                        boolean allOwned = true;
                        while (true) {
                            if (j >= vector.size()) {
                                break;
                            }
                            if (!isFlagSet(CodeGen.getKey((Unit) vector.elementAt(j)), world)) {
                                allOwned = false;
                                break;
                            }
                            j++;
                        }
                        boolean hasChanger = true;
                        if (allOwned) {
                            boolean hasSimpleEdge = true;
                            int k = 0;
                            while (true) {
                                if (k < ((Vector) ((Unit) world.slots[10]).slots[3]).size()) {
                                    int key = CodeRewriter.readArg((Unit) ((Vector) ((Unit) world.slots[10]).slots[3]).elementAt(k));
                                    if (key != 6) {
                                        int kind = CodeRewriter.getIndex(findByArg(key, (Unit) world.slots[10]));
                                        boolean simple = kind == 1 || kind == 6;
                                        if (!simple) {
                                            hasSimpleEdge = false;
                                            break;
                                        }
                                    }
                                    k++;
                                } else {
                                    break;
                                }
                            }
                            if (hasSimpleEdge) {
                                int m = 0;
                                while (true) {
                                    if (m < ((Vector) ((Unit) world.slots[10]).slots[3]).size()) {
                                        int key2 = CodeRewriter.readArg((Unit) ((Vector) ((Unit) world.slots[10]).slots[3]).elementAt(m));
                                        if (key2 != 6) {
                                            boolean hasShortBlock = BoardLayout.getSelectedIndex(findByArg(key2, (Unit) world.slots[10])) == 2;
                                            if (!hasShortBlock) {
                                                break;
                                            }
                                        }
                                        m++;
                                    } else {
                                        hasChanger = false;
                                        break;
                                    }
                                }
                            }
                        }
                        ((boolean[]) st.slots[2])[countryState2] = ((boolean[]) st.slots[2])[countryState2] | (!hasChanger);
                        if (!isSelected(world) && !BoardLayout.isLocked(world) && !hasResult(world)) {
                            ((boolean[]) st.slots[3])[countryState2] = ((boolean[]) st.slots[3])[countryState2] | true;
                        }
                        if (!CodeRewriter.isComplete(world)) {
                            ((boolean[]) st.slots[4])[countryState2] = ((boolean[]) st.slots[4])[countryState2] | true;
                            boolean single = ((Unit) world.slots[3]).stats[0] == 1;
                            if (!single) {
                                ((boolean[]) st.slots[1])[countryState2] = ((boolean[]) st.slots[1])[countryState2] | true;
                            }
                        }
                        Unit progress = (Unit) ((Unit) getRoot().slots[10]).slots[0];
                        int i = 0;
                        while (i < 13) {
                            boolean doit = false;
                            if (!((boolean[]) progress.slots[0])[i]) {
                                switch (i) {
                                    case 0:
                                        doit = firstCategory((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[1]) > 0;
                                        break;
                                    case 1:
                                        doit = firstCategory((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[1]) > 1;
                                        break;
                                    case 2:
                                        doit = firstCategory((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[1]) > 2;
                                        break;
                                    case 3:
                                        doit = firstCategory((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[1]) > 3;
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
                                CodeRewriter.markDone(i, progress);
                            }
                            i++;
                        }
                        CodeRewriter.resetTo(7, (Unit) ((Unit) getRoot().slots[10]).slots[14]);
                        // The round ends with -12, or with -35 on the fifth round when slots[12]
                        // is unlocked. handled stays false, so the result comes from
                        // runCommand with that replacement code.
                        nextState = -12;
                        Unit counter = (Unit) ((Unit) getRoot().slots[10]).slots[17];
                        int round = counter.stats[0] + 1;
                        counter.stats[0] = round;
                        CodeRewriter.keepRound();
                        if (round == 5 && BoardLayout.isUnlocked((Unit) ((Unit) getRoot().slots[10]).slots[12])) {
                            nextState = -35;
                        }
                    } else {
                        CodeGen.setBlockState(BoardLayout.getPageText(unit), 6, (Unit) unit.slots[10]);
                        unit.stats[5] = unit.stats[5] + 1;
                        handled = true;
                    }
                } else if (command == 100) {
                    handled = handleCommand(CodeRewriter.getCode((Unit) unit.slots[8]), unit);
                }
                if (!handled && !CodeRewriter.runCommand(nextState)) {
                    return false;
                }
                return true;
            }
            case 141: {
                boolean handled = true;
                switch (command) {
                    case 6:
                        if (CodeRewriter.countChildren((Unit) unit.slots[0]) == 2) {
                            confirmPrompt(unit);
                            break;
                        }
                        break;
                    case 11:
                        CodeGen.closeDialog(unit);
                        break;
                    case 16: {
                        Unit flagger = findByArg(getSideIndex((Unit) unit.slots[2]), CodeRewriter.resolveTarget((Unit) ((Unit) getRoot().slots[10]).slots[13]));
                        if (!CodeRewriter.isBlocked(flagger)) {
                            if (flagger.state != 0) {
                                CodeRewriter.setOption(20, false, (Unit) ((Unit) getRoot().slots[10]).slots[11]);
                            }
                            CodeGen.setLabels(7, 17, 8, -14, unit);
                            Unit panel = (Unit) unit.slots[0];
                            CodeGen.setBlockState(BoardLayout.getName(flagger), 2, panel);
                            break;
                        } else {
                            finishChain((Unit) unit.slots[2]);
                            break;
                        }
                    }
                    case 17:
                        confirmPrompt(unit);
                        break;
                    case 35:
                        CodeGen.page(3, unit);
                        break;
                    case 36:
                        CodeGen.page(4, unit);
                        break;
                    default:
                        handled = false;
                        break;
                }
                if (!handled) {
                    result = false;
                } else {
                    result = true;
                }
                return result;
            }
            case 174: {
                boolean handled = true;
                if (command == 27) {
                    if (CodeRewriter.getCode(CodeRewriter.resolveTarget((Unit) ((Unit) getRoot().slots[10]).slots[13])) == 2) {
                        CodeGen.start(unit);
                    } else {
                        CodeGen.applyState(CodeRewriter.resolveTarget((Unit) ((Unit) getRoot().slots[10]).slots[13]));
                        stepState(unit);
                    }
                } else if (command == 32) {
                    CodeGen.closeDialog(unit);
                } else {
                    handled = false;
                }
                if (!handled) {
                    result = false;
                } else {
                    result = true;
                }
                return result;
            }
            case 191: {
                boolean handled = false;
                Unit first = (Unit) CodeRewriter.getEntry(6, (Unit) unit.slots[6]);
                Unit second = (Unit) CodeRewriter.getEntry(7, (Unit) unit.slots[6]);
                if (command != 0 && (command == -45 || command == CodeRewriter.getCode(first) || command == CodeRewriter.getCode(second))) {
                    Block dest = (Block) ((Unit) ((Unit) getRoot().slots[10]).slots[12]).slots[1];
                    // The Block in slots[1] of the entry chosen by slots[15].stats[2] is copied
                    // into dest.
                    copyText((Block) ((Unit[]) unit.slots[20])[((Unit) unit.slots[15]).stats[2]].slots[1], dest);
                    if (((Unit) unit.slots[21]).stats[1] > 0) {
                        handled = CodeRewriter.runCommand(CodeRewriter.getCode(CodeRewriter.getItem(((Unit) unit.slots[21]).stats[2], (Unit) unit.slots[21])));
                    }
                } else {
                    handled = CodeRewriter.runCommand(command);
                }
                return handled;
            }
            case 193: {
                // passedCode is what reaches handleCode. Only 83 is rewritten, to 4, after resetting
                // slots[14].
                int passedCode = command;
                int consumed = 0;
                if (command == 83) {
                    CodeRewriter.resetTo(10, (Unit) ((Unit) getRoot().slots[10]).slots[14]);
                    passedCode = 4;
                } else if (command == 88) {
                    unit.stats[5] = 1;
                    CodeRewriter.setStateFlag(false, (Unit) unit.slots[15]);
                    CodeRewriter.resetTail((Unit) unit.slots[10]);
                    BoardLayout.setFlagAndApply(true, (Unit) unit.slots[16]);
                    CodeGen.setLabels(7, 81, 3, 87, unit);
                    consumed = 1;
                } else if (command == 86 || command == 81) {
                    if (BoardLayout.isSelectionPlaced((Unit) unit.slots[16])) {
                        if (((Unit) ((Unit) ((Unit) getRoot().slots[10]).slots[13]).slots[11]) != null) {
                            int fromRegion = getFromRegion((Unit) unit.slots[16]);
                            int toRegion = getToRegion((Unit) unit.slots[16]);
                            int item = ((Unit) unit.slots[16]).stats[2];
                            Unit world = (Unit) ((Unit) getRoot().slots[10]).slots[13];
                            // All three checks must pass before moveItem. Success then re-enters
                            // handleCommand with 4, which reaches handleCode(4) through this same
                            // branch.
                            if (CodeGen.hasItem(item, world) && BoardLayout.isCurrentIndex(fromRegion, world) && CodeRewriter.canPlace(toRegion, world)) {
                                CodeRewriter.moveItem(toRegion, item, fromRegion, (Unit) ((Unit) getRoot().slots[10]).slots[13]);
                                CodeRewriter.resetTo(11, (Unit) ((Unit) getRoot().slots[10]).slots[14]);
                                handleCommand(4, unit);
                            } else {
                                CodeGen.reset(unit);
                                CodeRewriter.showMessage(CodeGen.getMessage((Unit) ((Unit) ((Unit) getRoot().slots[10]).slots[13]).slots[11]), unit);
                                CodeGen.setLabels(7, 85, 1, 85, unit);
                            }
                        } else {
                            int fromRegion = getFromRegion((Unit) unit.slots[16]);
                            int toRegion = getToRegion((Unit) unit.slots[16]);
                            int item = ((Unit) unit.slots[16]).stats[2];
                            if (fromRegion == -1 || toRegion == -1) {
                                setEntryChoice(fromRegion == -1 ? 1 : 2, (Unit) unit.slots[16]);
                                CodeRewriter.showMessage(48, unit);
                                CodeGen.setLabels(7, 85, 1, 85, unit);
                            } else {
                                CodeRewriter.setStateFlag(true, (Unit) unit.slots[15]);
                                unit.stats[5] = 0;
                                CodeRewriter.moveItem(toRegion, item, fromRegion, (Unit) ((Unit) getRoot().slots[10]).slots[13]);
                                Block outcome = new Block(CodeGen.loadText(47));
                                // Each empty do-while fills every placeholder of its kind. The
                                // value from item goes in first, then toRegion, then fromRegion, so the
                                // block's placeholders are consumed in that order.
                                do {
                                } while (CodeGen.replaceNumberPlaceholder(outcome, item));
                                do {
                                } while (CodeRewriter.fillSlot(outcome, toRegion));
                                do {
                                } while (fillPlaceholder(outcome, fromRegion));
                                CodeRewriter.bringToFront((Unit) ((Unit) unit.slots[16]).slots[17]);
                                CodeGen.setBlockState(outcome, 6, (Unit) unit.slots[10]);
                                CodeGen.setLabels(11, 83, 12, 88, unit);
                            }
                        }
                    } else {
                        int fromRegion = getFromRegion((Unit) unit.slots[16]);
                        CodeRewriter.setStateFlag(false, (Unit) unit.slots[15]);
                        unit.stats[5] = 1;
                        setEditable(true, (Unit) unit.slots[16]);
                        setEntryChoice(fromRegion == -1 ? 1 : 2, (Unit) unit.slots[16]);
                        CodeGen.setLabels(7, 81, 3, 87, unit);
                    }
                    setTitle(CodeGen.loadText(99), (Unit) unit.slots[12]);
                    consumed = 1;
                } else if (command == 85) {
                    CodeRewriter.resetTail((Unit) unit.slots[10]);
                    if (BoardLayout.isSelectionPlaced((Unit) unit.slots[16])) {
                        CodeRewriter.setStateFlag(false, (Unit) unit.slots[15]);
                        CodeGen.setLabels(7, 81, 3, 87, unit);
                    } else {
                        if (unit.stats[5] != 2) {
                            CodeRewriter.setStateFlag(true, (Unit) unit.slots[15]);
                        }
                        unit.stats[5] = 1;
                        CodeGen.restoreSelection(unit);
                    }
                    BoardLayout.setFlagAndApply(true, (Unit) unit.slots[16]);
                    consumed = 1;
                } else if (command == 87) {
                    CodeRewriter.setStateFlag(true, (Unit) unit.slots[15]);
                    CodeRewriter.resetTail((Unit) unit.slots[10]);
                    CodeGen.reset(unit);
                    CodeGen.restoreSelection(unit);
                    setTitle(CodeGen.loadText(99), (Unit) unit.slots[12]);
                } else if (command == 18 || command == 19 || command == 20) {
                    unit.stats[2] = 1;
                    int direction = 4;
                    if (command == 18) {
                        direction = 0;
                    } else if (command == 19) {
                        direction = 1;
                    } else if (command == 20) {
                        direction = 2;
                    }
                    select(direction, (Unit) unit.slots[11]);
                }
                // A directional code falls through to handleCode, because consumed is left at 0.
                if (consumed != 0 || CodeRewriter.handleCode(passedCode, unit)) {
                    return true;
                }
                return false;
            }
            case 204: {
                boolean handled = false;
                int passedCode = command;
                if (command == 55) {
                    setFocus(unit, getRoot());
                    CodeGen.setLabels(7, 39, 1, 39, unit);
                    Block copiedBlock = new Block((Block) CodeRewriter.getEntry(5, (Unit) unit.slots[6]));
                    CodeGen.selectIndex(((Unit) unit.slots[15]).stats[2], (Unit) unit.slots[21]);
                    int offset = getTierThreshold(CodeRewriter.levelOf(((Unit) unit.slots[21]).stats[0]));
                    do {
                    } while (CodeGen.replaceNumberPlaceholder(copiedBlock, offset));
                    CodeGen.setBlockState(copiedBlock, 0, (Unit) unit.slots[20]);
                    CodeRewriter.bringToFront((Unit) unit.slots[20]);
                    handled = true;
                } else if (command == 39) {
                    if (unit.type != 204) {
                        BoardLayout.back(unit);
                    } else {
                        finishFrame(unit);
                    }
                    handled = true;
                } else {
                    int choice = -1;
                    switch (command) {
                        case 41:
                            choice = 0;
                            break;
                        case 42:
                            choice = 1;
                            break;
                        case 43:
                            choice = 2;
                            break;
                        case 44:
                            choice = 3;
                            break;
                        case 45:
                            choice = 4;
                            break;
                        case 46:
                            choice = 5;
                            break;
                        case 47:
                            choice = 6;
                            break;
                        case 48:
                            choice = 7;
                            break;
                        case 49:
                            choice = 8;
                            break;
                        case 50:
                            choice = 9;
                            break;
                        case 51:
                            choice = 10;
                            break;
                        case 52:
                            choice = 11;
                            break;
                    }
                    if (choice != -1) {
                        CodeGen.selectIndex(choice, (Unit) unit.slots[21]);
                        if (!CodeRewriter.isLocked((Unit) unit.slots[21])) {
                            CodeRewriter.resetTo(2, (Unit) ((Unit) getRoot().slots[10]).slots[14]);
                            passedCode = 4;
                        }
                        handled = true;
                    }
                }
                // runCommand is evaluated before handled, so unlike types 123 and 130 it runs
                // for every code here, including ones already consumed.
                if (!CodeRewriter.runCommand(passedCode) && !handled) {
                    return false;
                }
                return true;
            }
            case 205: {
                boolean handled = true;
                Unit world = (Unit) ((Unit) getRoot().slots[10]).slots[13];
                if (command == 11) {
                    BoardLayout.applyOpcode(28, CodeRewriter.readArg(CodeRewriter.resolveTarget(world)), 0, world);
                    CodeGen.applyState(CodeRewriter.resolveTarget(world));
                    CodeGen.closeDialog(unit);
                } else if (command == 27) {
                    CodeGen.applyState(CodeRewriter.resolveTarget(world));
                    if (findBlockIndex(CodeRewriter.resolveTarget(world)) == 1 && CodeRewriter.getCode(CodeRewriter.resolveTarget(world)) == 2) {
                        BoardLayout.applyOpcode(28, CodeRewriter.readArg(CodeRewriter.resolveTarget(world)), 0, world);
                        BoardLayout.changeState(5, unit);
                    } else {
                        CodeGen.advance(unit);
                    }
                } else {
                    handled = false;
                }
                if (!handled) {
                    result = false;
                } else {
                    result = true;
                }
                return result;
            }
            default:
                return CodeRewriter.runCommand(command);
        }
    }

/**
 * Dispatches teardown of Unit nodes by their type field; each case nulls the slots it releases so
 * a later pass finds nothing left to free.
 */

    /*
     * Releases everything a node holds, dispatching on its kind; kinds not
     * handled here fall through to releaseResources.
     */
    public static void releaseNode(Unit node) {
        // The node's type selects the teardown path; any type without a case goes to
        // releaseResources, so a new kind needs no entry here unless it holds slots that must be
        // freed another way.
        switch (node.type) {
            case 6: {
                if ((Unit) node.slots[20] != null) {
                    CodeRewriter.release((Unit) node.slots[20]);
                    node.slots[20] = null;
                }
                releaseNode((Unit) node.slots[14]);
                node.slots[14] = null;
                releaseNode((Unit) node.slots[15]);
                node.slots[15] = null;
                releaseNode((Unit) node.slots[19]);
                node.slots[19] = null;
                releaseNode((Unit) node.slots[16]);
                node.slots[16] = null;
                releaseNode((Unit) node.slots[17]);
                node.slots[17] = null;
                node.flags[2] = ((Unit) node.slots[18]).state;
                releaseNode((Unit) node.slots[18]);
                node.slots[18] = null;
                Unit target = (Unit) ((Unit) getRoot().slots[10]).slots[11];
                CodeGen.stopSound(CodeGen.getMainChannel());
                CodeRewriter.resetAll(target);
                Unit linked = (Unit) node.slots[21];
                if (linked != null) {
                    CodeGen.stopSound(linked);
                    CodeGen.unregisterObject(linked);
                }
                if ((Unit) node.slots[22] != null) {
                    CodeRewriter.setStateFlag(false, (Unit) node.slots[22]);
                }
                node.slots[22] = null;
                node.slots[21] = null;
                CodeRewriter.releaseSlots(node);
                CodeRewriter.resetTo(9, (Unit) ((Unit) getRoot().slots[10]).slots[14]);
                break;
            }

            // A screen's picture (slots[14] of the menu screens) is a resource holder.
            case 209:
                CodeRewriter.release(node);
                break;

            case 14:
                if (isQueued(node)) {
                    ((Vector) CodeRewriter.queueContext.slots[7]).removeElement(node);
                    node.state = 0;
                    return;
                }
                node.slots[3] = null;
                node.state = 0;
                break;

            case 15:
                BoardLayout.setParent(null, node);
                node.slots[0] = null;
                node.slots[2] = null;
                node.slots[1] = null;
                break;

            case 16:
                if ((Unit) node.slots[18] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[18]);
                }
                // Slot 17 is passed to CodeRewriter.release without a null check, so for this kind it
                // must always be set.
                CodeRewriter.release((Unit) node.slots[17]);
                releaseNode((Unit) node.slots[15]);
                node.slots[15] = null;
                node.slots[14] = null;
                BoardLayout.unbindPage(node);
                break;

            case 17:
                if ((Unit) node.slots[20] != null) {
                    releaseNode((Unit) node.slots[20]);
                    node.slots[20] = null;
                }
                releaseResources(node);
                break;

            case 27:
                BoardLayout.releaseAll(node);
                break;

            case 29:
            case 66:
            case 120:
            case 172:
                releaseNode((Unit) node.slots[15]);
                node.slots[15] = null;
                node.slots[14] = null;
                BoardLayout.unbindPage(node);
                break;

            case 33:
                for (int i = 0; i < 4; i++) {
                    if (((Unit[]) node.slots[4])[i] != null) {
                        BoardLayout.setParent(null, ((Unit[]) node.slots[4])[i]);
                        ((Unit[]) node.slots[4])[i] = null;
                    }
                    if (((Unit[]) node.slots[5])[i] != null) {
                        BoardLayout.setParent(null, ((Unit[]) node.slots[5])[i]);
                        ((Unit[]) node.slots[5])[i] = null;
                    }
                }
                node.slots[4] = null;
                node.slots[5] = null;
                if ((Unit) node.slots[2] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[2]);
                    node.slots[2] = null;
                }
                CodeRewriter.release((Unit) node.slots[1]);
                break;

            case 35:
                if ((Unit) node.slots[14] != null) {
                    releaseNode((Unit) node.slots[14]);
                    node.slots[14] = null;
                }
                BoardLayout.releaseAll(node);
                break;

            case 36:
            case 50:
            case 225:
                node.slots[14] = null;
                BoardLayout.unbindPage(node);
                break;

            case 47:
            case 109:
                CodeGen.unregisterObject(node);
                node.stats[1] = 0;
                node.slots[3] = null;
                if ((Unit) node.slots[2] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[2]);
                    node.slots[2] = null;
                }
                CodeRewriter.release((Unit) node.slots[1]);
                break;

            case 51:
                node.slots[3] = null;
                node.slots[4] = null;
                node.slots[5] = null;
                node.slots[7] = null;
                node.slots[6] = null;
                if ((Unit) node.slots[2] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[2]);
                    node.slots[2] = null;
                }
                CodeRewriter.release((Unit) node.slots[1]);
                break;

            case 60:
                CodeGen.release(node);
                break;

            case 76:
                node.slots[4] = null;
                node.slots[3] = null;
                if ((Unit) node.slots[2] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[2]);
                    node.slots[2] = null;
                }
                CodeRewriter.release((Unit) node.slots[1]);
                break;

            case 80:
                if ((Unit) node.slots[1] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[1]);
                    node.slots[1] = null;
                }
                if ((Unit) node.slots[2] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[2]);
                    node.slots[2] = null;
                }
                CodeRewriter.release((Unit) node.slots[0]);
                break;

            case 81:
            case 201:
                for (int i = 0; i < 4; i++) {
                    BoardLayout.setParent(null, ((Unit[]) node.slots[27])[i]);
                }
                node.slots[27] = null;
                CodeRewriter.release((Unit) node.slots[20]);
                if ((Unit) node.slots[23] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[23]);
                    node.slots[23] = null;
                }
                if ((Unit) node.slots[22] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[22]);
                    node.slots[22] = null;
                }
                node.slots[13] = null;
                node.slots[14] = null;
                if ((Unit) node.slots[21] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[21]);
                    node.slots[21] = null;
                }
                node.slots[15] = null;
                BoardLayout.setParent(null, (Unit) node.slots[24]);
                node.slots[24] = null;
                if ((Unit) node.slots[25] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[25]);
                    node.slots[25] = null;
                }
                for (int i = 0; i < 12; i++) {
                    if (((Unit[]) node.slots[16])[i] != null) {
                        releaseNode(((Unit[]) node.slots[16])[i]);
                        ((Unit[]) node.slots[16])[i] = null;
                    }
                }
                node.slots[16] = null;
                if ((Unit) node.slots[18] != null) {
                    releaseNode((Unit) node.slots[18]);
                    node.slots[18] = null;
                }
                for (int i = 0; i < ((Unit) node.slots[5]).stats[3] * ((Unit) node.slots[5]).stats[0]; i++) {
                    if ((Unit[]) node.slots[26] != null && ((Unit[]) node.slots[26])[i] != null) {
                        // setPicture is called before setParent here; in the other loops the
                        // order is reversed, so keep each order as it stands.
                        setPicture(null, ((Unit[]) node.slots[26])[i]);
                        BoardLayout.setParent(null, ((Unit[]) node.slots[26])[i]);
                        ((Unit[]) node.slots[26])[i] = null;
                    }
                }
                node.slots[26] = null;
                if ((Unit) node.slots[17] != null) {
                    releaseNode((Unit) node.slots[17]);
                    node.slots[17] = null;
                }
                if ((Unit) node.slots[11] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[11]);
                }
                CodeRewriter.release((Unit) node.slots[19]);
                CodeGen.release(node);
                break;

            case 86:
                BoardLayout.releaseAll(node);
                break;

            case 92:
                if ((Unit) node.slots[2] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[2]);
                    node.slots[2] = null;
                }
                break;

            case 102:
                if ((Unit) node.slots[10] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[10]);
                    node.slots[10] = null;
                }
                if ((Unit) node.slots[13] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[13]);
                    node.slots[13] = null;
                }
                if ((Unit) node.slots[14] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[14]);
                    node.slots[14] = null;
                }
                if ((Unit) node.slots[4] != null) {
                    releaseNode((Unit) node.slots[4]);
                    node.slots[4] = null;
                }
                CodeGen.unregisterObject(node);
                releaseNode((Unit) node.slots[6]);
                node.slots[6] = null;
                releaseNode((Unit) node.slots[5]);
                node.slots[5] = null;
                if ((Unit) node.slots[12] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[12]);
                    node.slots[12] = null;
                }
                if ((Unit) node.slots[8] != null) {
                    CodeRewriter.release((Unit) node.slots[8]);
                }
                node.slots[15] = null;
                if ((Unit) node.slots[2] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[2]);
                    node.slots[2] = null;
                }
                CodeRewriter.release((Unit) node.slots[7]);
                CodeRewriter.release((Unit) node.slots[1]);
                break;

            case 107: {
                CodeGen.unregisterObject(node);
                releaseNode((Unit) node.slots[10]);
                node.slots[10] = null;
                for (int i = 0; i < 3; i++) {
                    ((Unit[]) node.slots[13])[i] = null;
                    ((Unit[]) node.slots[11])[i] = null;
                }
                node.slots[13] = null;
                node.slots[11] = null;
                for (int i = 0; i < 4; i++) {
                    ((Unit[]) node.slots[12])[i] = null;
                }
                node.slots[12] = null;
                for (int i = 0; i < 4; i++) {
                    node.slots[15] = null;
                }
                Unit linked = (Unit) node.slots[14];
                if (linked != null) {
                    CodeGen.stopSound(linked);
                    CodeGen.unregisterObject(linked);
                }
                BoardLayout.releaseAll(node);
                CodeRewriter.resetAll((Unit) ((Unit) getRoot().slots[10]).slots[11]);
                break;
            }

            case 108:
                BoardLayout.unbindPage(node);
                break;

            case 114: {
                node.slots[5] = null;
                node.slots[4] = null;
                node.slots[3] = null;
                node.slots[6] = null;
                node.slots[7] = null;
                Unit temp = (Unit) node.slots[8];
                if (temp != null) {
                    CodeGen.stopSound(temp);
                    CodeGen.unregisterObject(temp);
                }
                node.slots[8] = null;
                if ((Unit) node.slots[2] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[2]);
                    node.slots[2] = null;
                }
                CodeRewriter.release((Unit) node.slots[1]);
                break;
            }

            case 123: {
                Unit linked = (Unit) node.slots[10];
                if (linked != null) {
                    CodeGen.stopSound(linked);
                    CodeGen.unregisterObject(linked);
                }
                CodeRewriter.resetAll((Unit) ((Unit) getRoot().slots[10]).slots[11]);
                BoardLayout.releaseAll(node);
                break;
            }

            case 124:
                if ((Unit) node.slots[3] != null) {
                    releaseNode((Unit) node.slots[3]);
                    node.slots[3] = null;
                }
                ((Unit) CodeRewriter.getEntry(12, (Unit) ((Unit) node.slots[1]).slots[0])).slots[1] = null;
                if ((Unit) node.slots[2] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[2]);
                    node.slots[2] = null;
                }
                CodeRewriter.release((Unit) node.slots[1]);
                break;

            case 125: {
                Unit firstLinked = (Unit) node.slots[28];
                if (firstLinked != null) {
                    CodeGen.stopSound(firstLinked);
                    CodeGen.unregisterObject(firstLinked);
                }
                Unit secondLinked = (Unit) node.slots[29];
                if (secondLinked != null) {
                    CodeGen.stopSound(secondLinked);
                    CodeGen.unregisterObject(secondLinked);
                }
                if ((Unit) node.slots[21] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[21]);
                    node.slots[21] = null;
                }
                if ((Unit) node.slots[32] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[32]);
                    node.slots[32] = null;
                }
                if ((Unit) node.slots[22] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[22]);
                    node.slots[22] = null;
                }
                for (int i = 0; i < ((Unit) node.slots[5]).stats[3] * ((Unit) node.slots[5]).stats[0]; i++) {
                    if ((Unit[]) node.slots[8] != null && ((Unit[]) node.slots[8])[i] != null) {
                        BoardLayout.setParent(null, ((Unit[]) node.slots[8])[i]);
                        ((Unit[]) node.slots[8])[i] = null;
                    }
                    if ((Unit[]) node.slots[24] != null && ((Unit[]) node.slots[24])[i] != null) {
                        BoardLayout.setParent(null, ((Unit[]) node.slots[24])[i]);
                        setPicture(null, ((Unit[]) node.slots[24])[i]);
                        ((Unit[]) node.slots[24])[i] = null;
                    }
                }
                if ((Unit[]) node.slots[19] != null) {
                    for (int i = 0; i < ((Unit) node.slots[5]).stats[3] * ((Unit) node.slots[5]).stats[0]; i++) {
                        if (((Unit[]) node.slots[19])[i] != null) {
                            BoardLayout.setParent(null, ((Unit[]) node.slots[19])[i]);
                            ((Unit[]) node.slots[19])[i] = null;
                        }
                        node.stats[5] = 0;
                    }
                }
                if ((Unit[]) node.slots[23] != null) {
                    for (int i = 0; i < 4; i++) {
                        if (((Unit[]) node.slots[23])[i] != null) {
                            BoardLayout.setParent(null, ((Unit[]) node.slots[23])[i]);
                            ((Unit[]) node.slots[23])[i] = null;
                        }
                    }
                    node.slots[23] = null;
                }
                for (int i = 0; i < 12; i++) {
                    if ((Unit[]) node.slots[27] != null && ((Unit[]) node.slots[27])[i] != null) {
                        BoardLayout.setParent(null, ((Unit[]) node.slots[27])[i]);
                        ((Unit[]) node.slots[27])[i] = null;
                    }
                    if ((Unit[]) node.slots[33] != null && ((Unit[]) node.slots[33])[i] != null) {
                        BoardLayout.setParent(null, ((Unit[]) node.slots[33])[i]);
                        ((Unit[]) node.slots[33])[i] = null;
                    }
                }
                node.slots[8] = null;
                node.slots[24] = null;
                node.slots[19] = null;
                node.slots[27] = null;
                node.slots[33] = null;
                if ((Unit) node.slots[11] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[11]);
                }
                CodeRewriter.release((Unit) node.slots[17]);
                CodeGen.release(node);
                break;
            }

            case 130:
                releaseNode((Unit) node.slots[10]);
                node.slots[10] = null;
                releaseNode((Unit) node.slots[11]);
                node.slots[11] = null;
                BoardLayout.releaseAll(node);
                CodeRewriter.resetAll((Unit) ((Unit) getRoot().slots[10]).slots[11]);
                break;

            case 131:
                releaseNode((Unit) node.slots[11]);
                node.slots[11] = null;
                releaseNode((Unit) node.slots[12]);
                node.slots[12] = null;
                releaseNode((Unit) node.slots[10]);
                node.slots[10] = null;
                BoardLayout.releaseAll(node);
                CodeRewriter.resetAll((Unit) ((Unit) getRoot().slots[10]).slots[11]);
                break;

            case 135:
                CodeGen.unregisterObject(node);
                if ((Unit) node.slots[8] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[8]);
                    node.slots[8] = null;
                }
                if ((Unit) node.slots[16] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[16]);
                    node.slots[16] = null;
                }
                if ((Unit) node.slots[21] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[21]);
                    node.slots[21] = null;
                }
                // Slots 14 and 15 are detached from both the layout and setPicture, in that
                // order; the other slots only use setParent.
                if ((Unit) node.slots[14] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[14]);
                    setPicture(null, (Unit) node.slots[14]);
                    node.slots[14] = null;
                }
                if ((Unit) node.slots[15] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[15]);
                    setPicture(null, (Unit) node.slots[15]);
                    node.slots[15] = null;
                }
                if ((Unit) node.slots[18] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[18]);
                    node.slots[18] = null;
                }
                if ((Unit) node.slots[2] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[2]);
                    node.slots[2] = null;
                }
                CodeRewriter.release((Unit) node.slots[1]);
                CodeRewriter.release((Unit) node.slots[4]);
                CodeRewriter.release((Unit) node.slots[5]);
                break;

            case 142: {
                Unit linked = (Unit) node.slots[4];
                if (linked != null) {
                    CodeGen.stopSound(linked);
                    CodeGen.unregisterObject(linked);
                }
                CodeGen.unregisterObject(node);
                node.slots[3] = null;
                if ((Unit) node.slots[2] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[2]);
                    node.slots[2] = null;
                }
                CodeRewriter.release((Unit) node.slots[1]);
                break;
            }

            case 143:
                releaseResources(node);
                break;

            case 145:
                CodeRewriter.releaseSlots(node);
                break;

            case 147: {
                node.slots[3] = null;
                node.slots[5] = null;
                node.slots[4] = null;
                if ((Unit) node.slots[7] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[7]);
                    node.slots[7] = null;
                }
                Unit linked = (Unit) node.slots[6];
                if (linked != null) {
                    CodeGen.stopSound(linked);
                    CodeGen.unregisterObject(linked);
                }
                node.slots[6] = null;
                CodeGen.unregisterObject(node);
                if ((Unit) node.slots[2] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[2]);
                    node.slots[2] = null;
                }
                CodeRewriter.release((Unit) node.slots[1]);
                break;
            }

            case 153: {
                Unit linked = (Unit) node.slots[10];
                if (linked != null) {
                    CodeGen.stopSound(linked);
                    CodeGen.unregisterObject(linked);
                }
                BoardLayout.releaseAll(node);
                break;
            }

            case 159:
            case 162:
                BoardLayout.releaseAll(node);
                break;

            case 160:
                CodeRewriter.release((Unit) node.slots[0]);
                node.slots[0] = null;
                break;

            case 167:
                CodeGen.unregisterObject(node);
                node.slots[3] = null;
                if ((Unit) node.slots[2] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[2]);
                    node.slots[2] = null;
                }
                CodeRewriter.release((Unit) node.slots[1]);
                break;

            case 168: {
                releaseNode((Unit) node.slots[15]);
                node.slots[15] = null;
                Unit linked = (Unit) node.slots[23];
                if (linked != null) {
                    CodeGen.stopSound(linked);
                    CodeGen.unregisterObject(linked);
                }
                for (int i = 0; i < 6; i++) {
                    // Entries of slot 20 are detached but not nulled one by one; the whole array
                    // is dropped below. Slot 16 entries go to CodeRewriter.release without a check.
                    if (((Unit[]) node.slots[20])[i] != null) {
                        BoardLayout.setParent(null, ((Unit[]) node.slots[20])[i]);
                    }
                    if (((Unit[]) node.slots[21])[i] != null) {
                        BoardLayout.setParent(null, ((Unit[]) node.slots[21])[i]);
                        ((Unit[]) node.slots[21])[i] = null;
                    }
                    CodeRewriter.release(((Unit[]) node.slots[16])[i]);
                }
                node.slots[20] = null;
                node.slots[16] = null;
                node.slots[21] = null;
                // This case calls CodeGen.releaseItems, while cases 6, 145 and 193 call
                // CodeRewriter.releaseSlots.
                CodeGen.releaseItems(node);
                node.slots[17] = null;
                BoardLayout.releaseAll(node);
                break;
            }

            case 176: {
                BoardLayout.releaseAll(node);
                Unit holder = (Unit) ((Unit) getRoot().slots[10]).slots[14];
                // The holder's slot 0 is released and cleared only when it holds a node.
                if ((Unit) holder.slots[0] != null) {
                    releaseNode((Unit) holder.slots[0]);
                    holder.slots[0] = null;
                }
                break;
            }

            case 184: {
                CodeGen.unregisterObject(node);
                Unit linked = (Unit) node.slots[3];
                if (linked != null) {
                    CodeGen.stopSound(linked);
                    CodeGen.unregisterObject(linked);
                }
                node.slots[3] = null;
                if ((Unit) node.slots[2] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[2]);
                    node.slots[2] = null;
                }
                CodeRewriter.release((Unit) node.slots[1]);
                break;
            }

            case 191:
                if ((Unit[]) node.slots[20] != null) {
                    for (int i = 0; i < node.stats[7]; i++) {
                        ((Unit[]) node.slots[20])[i] = null;
                    }
                }
                node.slots[20] = null;
                node.stats[7] = 0;
                node.slots[21] = null;
                releaseResources(node);
                break;

            case 193:
                releaseNode((Unit) node.slots[14]);
                node.slots[14] = null;
                releaseNode((Unit) node.slots[16]);
                node.slots[16] = null;
                releaseNode((Unit) node.slots[15]);
                node.slots[15] = null;
                CodeRewriter.releaseSlots(node);
                break;

            case 204:
                releaseNode((Unit) node.slots[20]);
                node.slots[20] = null;
                releaseResources(node);
                break;

            case 208:
                node.slots[4] = null;
                node.slots[3] = null;
                if ((Unit) node.slots[2] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[2]);
                    node.slots[2] = null;
                }
                CodeRewriter.release((Unit) node.slots[1]);
                break;

            case 215:
                BoardLayout.setParent(null, (Unit) node.slots[4]);
                BoardLayout.setParent(null, (Unit) node.slots[5]);
                BoardLayout.setParent(null, (Unit) node.slots[6]);
                node.slots[4] = null;
                node.slots[5] = null;
                node.slots[6] = null;
                CodeRewriter.release((Unit) node.slots[7]);
                node.slots[7] = null;
                break;

            default:
                releaseResources(node);
                break;
        }
    }

    public static void detachChild(Unit child, Unit parent) {
        // The lock is taken before the search and releaseLock runs after it on every path,
        // including when no match is found.
        CodeGen.acquireLock();
        for (int i = 0; i < 4; i++) {
            if (((Unit[]) parent.slots[0])[i] == child) {
                ((Unit[]) parent.slots[0])[i] = null;
                break;
            }
        }
        CodeRewriter.releaseLock();
    }

    /**
     * Lays out one unit for a display mode: stores the mode, sizes the child rectangle, places
     * the parts, sets the label text and style, applies byte data, and fills the caption.
     * parentIdx picks the table entries, and idx trims the height.
     */
    public static void updateUnit(Block params, int mode, int parentIdx, int idx, Unit u) {
        u.stats[0] = mode;
        CodeRewriter.setStateFlag(true, u);

        if (u.stats[0] == 0) {
            CodeGen.visitRoot((Unit)u.slots[3]);
        } else if (u.stats[0] == 3 || u.stats[0] == 7
            || u.stats[0] == 9 || u.stats[0] == 8) {
            Unit childUnit = CodeRewriter.getParent(
                (Unit)u.slots[2]);
            int height = CodeRewriter.getHeight(childUnit);

            switch (idx) {
                case 0:
                    height = CodeRewriter.getHeight(childUnit) - 26;
                    break;
                case 1:
                    height = CodeRewriter.getHeight(childUnit) - 26;
                    break;
                case 2:
                    height = CodeRewriter.getHeight(childUnit) - 39;
                    break;
                default:
                    break;
            }

            CodeRewriter.setStateFlag(true, (Unit)u.slots[3]);
            Board.setRect((short)0, (short)0,
                getSpanOf(childUnit), (short)height,
                (Unit)u.slots[3]);
        }

        int x = 0;

        switch (mode) {
            case 7:
            case 3:
            case 8:
            case 0:
            case 9:
            case 2: {
                x = (getSpanOf(
                    CodeRewriter.getParent((Unit)u.slots[2])) -
                    CodeGen.getModeWidth(2, u)) / 2;
                break;
            }

            case 1:
            case 5:
            case 6:
                x = 2;
                break;

            case 4:
                x = (getSpanOf(
                    CodeRewriter.getParent((Unit)u.slots[2])) -
                    CodeGen.getModeWidth(4, u)) - 2;
                break;
        }

        setPosition((short)x,
            CodeRewriter.getY((Unit)u.slots[2]),
            (Unit)u.slots[2]);

        int weight = CodeGen.getModeWidth(mode, u);
        int inner = weight - 122;
        int labelX = inner - 1;

        int indent = weight - 10;

        Unit part2 = BoardLayout.nthChild(2,
            (Unit)u.slots[2]);
        Unit part3 = BoardLayout.nthChild(3,
            (Unit)u.slots[2]);
        Unit part0 = BoardLayout.nthChild(0,
            (Unit)u.slots[2]);

        CodeGen.setSize((short)(weight - 7),
            CodeRewriter.getHeight(part2),
            part2);

        setPosition((short)2, CodeRewriter.getY(part2),
            part2);

        setPosition(CodeGen.getEnd(part2),
            CodeRewriter.getY(part2), part3);

        setPosition((short)labelX,
            (short)(CodeRewriter.getHeight(part2) + 8), part0);

        Unit part5 = BoardLayout.nthChild(5,
            (Unit)u.slots[2]);
        Unit part4 = BoardLayout.nthChild(4,
            (Unit)u.slots[2]);
        Unit part4First = BoardLayout.nthChild(0, part4);

        CodeGen.setSize((short)weight,
            CodeRewriter.getHeight((Unit)u.slots[2]),
            (Unit)u.slots[2]);

        setPosition((short)(weight - 15),
            CodeRewriter.getY(part5),
            part5);

        CodeGen.setSize((short)indent,
            CodeRewriter.getHeight(part4),
            part4);

        setPosition((short)3,
            (short)(CodeRewriter.getY(part4) + 8),
            part4);

        CodeGen.setSize((short)indent,
            CodeRewriter.getHeight(part4First), part4First);

        u.slots[7] = (Unit)CodeRewriter.getEntry(
            1, (Unit)
            ((Unit)u.slots[1]).slots[0]);

        CodeGen.setSize((short)indent, (short)13,
            (Unit)u.slots[7]);

        setText(new Block(params), (Unit)u.slots[7]);

        Unit box = BoardLayout.nthChild(4,
            (Unit)u.slots[2]);
        Unit boxFirst = BoardLayout.nthChild(0, box);
        short rows = ((Unit)u.slots[7]).flags[2];

        // rows are 13 high; a box shorter than 44 is centred, otherwise fixed at 39
        if (rows * 13 < 44) {
            int top = (44 - rows * 13) / 2 + 17;
            CodeGen.setSize(
                getSpanOf(box),
                (short)(rows * 13), box);

            setPosition(CodeGen.getPosition(
                box), (short)top, box);

            CodeGen.setSize(
                getSpanOf(boxFirst),
                (short)(rows * 13), boxFirst);
        } else {
            setPosition(CodeGen.getPosition(
                box), (short)17, box);

            CodeGen.setSize(getSpanOf(box),
                (short)39, box);

            CodeGen.setSize(getSpanOf(boxFirst),
                (short)39, boxFirst);
        }

        Unit baseStyle;
        Unit styleUnit;

        if (u.stats[0] != 1) {
            baseStyle = (Unit)CodeRewriter.getEntry(9,
                (Unit)((Unit)u.slots[1]).slots[0]);
            styleUnit = (Unit)CodeRewriter.getEntry(11,
                (Unit)((Unit)u.slots[1]).slots[0]);
        } else {
            baseStyle = (Unit)CodeRewriter.getEntry(10,
                (Unit)((Unit)u.slots[1]).slots[0]);
            styleUnit = (Unit)CodeRewriter.getEntry(12,
                (Unit)((Unit)u.slots[1]).slots[0]);

            Unit extraUnit = (Unit)CodeRewriter.getEntry(
                13 + parentIdx,
                (Unit)((Unit)u.slots[1]).slots[0]);

            styleUnit.slots[1] = extraUnit;
        }

        CodeGen.setParent(baseStyle, (Unit)u.slots[7]);

        Unit label = (Unit)u.slots[7];

        if (((Unit[])label.slots[4])[1] != styleUnit) {
            ((Unit[])label.slots[4])[1] = styleUnit;
            BoardLayout.measureText(label);
            invalidate(label);
        }

        CodeGen.updateScroll(
            (Unit)u.slots[6]);

        setActive(
            ((Unit)((Unit)u.slots[6])
                .slots[6]).flags[1] == 0,
            (Unit)((Unit)u.slots[6]).slots[6]);

        setActive(
            ((Unit)((Unit)u.slots[6])
                .slots[6]).flags[1] == 0,
            (Unit)((Unit)u.slots[6]).slots[6]);

        int entry = 19 + parentIdx;

        if (mode == 4 || mode == 5
            || mode == 6) {
            entry = 25;
        }

        byte[] data = (byte[])CodeRewriter.getEntry(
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

        int resourceId;

        switch (mode) {
            case 6:
                setText(
                    CodeGen.loadText(119), caption);
                break;
            case 1:
            case 4:
            case 5:
                resourceId = 28;
                if (parentIdx != 7) {
                    resourceId  = 22 + parentIdx;
                }

                setText(loadResource(
                    resourceId), caption);

                break;
            case 7:
                setText((Block)
                    CodeRewriter.getEntry(5, (Unit)
                    ((Unit)u.slots[1]).slots[0]), caption);

                break;
            case 9:
                setText((Block)
                    CodeRewriter.getEntry(7,
                    (Unit)((Unit)u.slots[1]).slots[0]), caption);

                break;
            case 8:
                setText((Block)
                    CodeRewriter.getEntry(8,
                    (Unit)((Unit)u.slots[1]).slots[0]), caption);

                break;
            case 3:
            case 2:
                CodeRewriter.setStateFlag(false,
                    (Unit)u.slots[8]);

                break;
            case 0:
                CodeRewriter.setStateFlag(false, caption);
                CodeRewriter.setStateFlag(false, frame);

                break;
        }

        CodeGen.setSize(
            ((short[])caption.slots[8])[0],
            CodeRewriter.getHeight(caption), caption);

        setPosition((short)2,
            CodeRewriter.getY(caption), caption);

        CodeGen.setSize(
            (short)(((short[])caption.slots[8])[0] + 4),
            (short)(CodeRewriter.getHeight(caption) + 2),
            frame);

        CodeGen.setSize(getSpanOf(frame),
            CodeRewriter.getHeight(frame),
            (Unit)u.slots[8]);

        setPosition((short)4,
            CodeRewriter.getY((Unit)u.slots[8]),
            (Unit)u.slots[8]);
    }

    public static boolean isFlagSet(int index,
        Unit u) {
        return CodeGen.findByKey(index,
                (Unit) u.slots[10]).state != 0;
    }

    /**
     * Draws the cells of group, their outlines, and on type 81 or 201 boards the connectors, then
     * the grid. Layout mode is only reset when the group changes.
     */
    public static void drawBoard(int group,
        Unit board) {
        if (board.type != 81
            && board.type != 201) {
            CodeRewriter.clearSlots(board);
        } else {
            CodeRewriter.clearSlots(board);
        }

        if (board.stats[2] != group) {
            board.stats[2] = group;
            if (board.type != 81
                && board.type != 201) {
                BoardLayout.centreOnRegion(group, board);
            } else if (board.type == 81
                || board.type == 201) {
                BoardLayout.centreOnRegion(group, board);
                // On type 81 or 201 layouts, slot 24 is offset by a negative remainder so its
                // pattern lines up with the cell grid at slot 12; the modulo keeps each shift
                // within one cell.
                setPosition((short) - (CodeRewriter.getCellSize(board)
                            - CodeGen.getPosition((Unit) board.slots[12]) %
                        CodeRewriter.getCellSize(board)),
                                 (short)
                             - (getSpacing(board)
                        - CodeRewriter.getY((Unit) board.slots[12]) %
                            getSpacing(board)),
                        (Unit) board.slots[24]);
            }
        }

        // Type 125 boards go through the per-cell branch below, which swaps between the unit in
        // slot 24 and the unit in slot 8 for each cell; other boards only add a fill sprite per
        // matching cell, and skip even that when the type is 60 or the board is locked.
        if (board.type != 125) {
            if (board.type != 60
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
                                        * CodeRewriter.getCellSize(board) + board.level),
                                (short) (row
                                        * getSpacing(board) + board.kind),
                                CodeRewriter.getCellSize(board),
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
                        int cell = col +
                            ((Unit) board.slots[5])
                                .stats[3] * row;

                        if (cellMatches(col, row,
                            group, board)) {
                            Unit world;

                            if (!isFlagSet(group,
                                (Unit) ((Unit)
                                    getRoot()
                                      .slots[10])
                                    .slots[13])) {
                                setPicture(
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
                            Unit world = (Unit) ((Unit)
                                getRoot().slots[10])
                                .slots[13];

                            if (!isFlagSet(
                                BoardLayout
                                .lookupTileIndex(col, row,
                                    (Unit) board.slots[5]), world)) {
                                setPicture(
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
                    if (!cellMatches(col - 1, row,
                            group, board)
                            && (!BoardLayout
                                .isInside(col - 1, row,
                                    (Unit) board.slots[5])
                                || !BoardLayout
                                .isInside(col, row,
                                    (Unit) board.slots[5]))) {
                        CodeGen.drawCellEdge(col, row, 2, board);
                        CodeGen.addSprite((Unit) board.slots[12],
                            (short)
                                (col * CodeRewriter.getCellSize(board) + board.level
                                    - Board.getStepSize(board) / 2),
                            (short) (row * getSpacing(board) + board.kind
                                    - Board.getStepSize(board) / 2),
                            Board.getStepSize(board),
                            (short)
                                (getSpacing(board) + Board.getStepSize(board)),
                            BoardLayout.makeColor(255, 255, 255),
                            board);
                    }

                    // Right edge: same strip shape as the left one, shifted right by one cell
                    // width (getCellSize).
                    if (!cellMatches(col + 1, row,
                            group, board)
                            && (!BoardLayout
                                .isInside(col + 1, row,
                                    (Unit) board.slots[5])
                                || !BoardLayout
                                .isInside(col, row,
                                    (Unit) board.slots[5]))) {
                        CodeGen.drawCellEdge(col, row, 3, board);
                        CodeGen.addSprite((Unit) board.slots[12],
                            (short)
                                (col * CodeRewriter.getCellSize(board) + board.level
                                        + CodeRewriter.getCellSize(board)
                                    - Board.getStepSize(board) / 2),
                            (short) (row * getSpacing(board) + board.kind
                                    - Board.getStepSize(board) / 2),
                            Board.getStepSize(board),
                            (short)
                                (getSpacing(board) + Board.getStepSize(board)),
                            BoardLayout.makeColor(255, 255, 255),
                            board);
                    }

                    if (!cellMatches(col, row - 1,
                            group, board)
                            && (!BoardLayout
                                .isInside(col, row - 1,
                                    (Unit) board.slots[5])
                                || !BoardLayout
                                .isInside(col, row,
                                    (Unit) board.slots[5]))) {
                        CodeGen.drawCellEdge(col, row, 0, board);
                        CodeGen.addSprite((Unit) board.slots[12],
                            (short)
                                (col * CodeRewriter.getCellSize(board) + board.level
                                    - Board.getStepSize(board) / 2),
                            (short) (row * getSpacing(board) + board.kind
                                    - Board.getStepSize(board) / 2),
                            (short)
                                (CodeRewriter.getCellSize(board) + Board.getStepSize(board)),
                            Board.getStepSize(board),
                            BoardLayout.makeColor(255, 255, 255),
                            board);
                    }

                    if (!cellMatches(col, row + 1,
                            group, board)
                            && (!BoardLayout
                                .isInside(col, row + 1,
                                    (Unit) board.slots[5])
                                || !BoardLayout
                                .isInside(col, row,
                                    (Unit) board.slots[5]))) {
                        CodeGen.drawCellEdge(col, row, 1, board);
                        CodeGen.addSprite((Unit) board.slots[12],
                            (short)
                                (col * CodeRewriter.getCellSize(board) + board.level
                                    - Board.getStepSize(board) / 2),
                            (short) (row * getSpacing(board) + board.kind
                                    + getSpacing(board)
                                    - Board.getStepSize(board) / 2),
                            (short)
                                (CodeRewriter.getCellSize(board) + Board.getStepSize(board)),
                            Board.getStepSize(board),
                            BoardLayout.makeColor(255, 255, 255),
                            board);
                    }

                    int cellRow = row;
                    int cellCol = col;
                    // on these layouts, draw a connector toward the first inside neighbour that does not match
                    if ((board.type == 81
                            || board.type == 201)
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
                            offsetY = Board.getStepSize(board) / 2;
                        } else {
                            if (!BoardLayout
                                    .isInside(cellCol + 1, cellRow,
                                        (Unit) board.slots[5])
                                    || cellMatches(cellCol + 1,
                                    cellRow, group, board)) {
                                continue;
                            }

                            horizontal = 0;
                            offsetX = CodeRewriter.getCellSize(board);
                            offsetY = Board.getStepSize(board) / 2;
                        }

                        CodeGen.addSprite((Unit) board.slots[12],
                            (short)
                                (cellCol * CodeRewriter.getCellSize(board) + board.level
                                        + offsetX
                                    + (horizontal != 0
                                            ? Board.getStepSize(board)
                                            : - BoardLayout.getBorder(board))
                                        / 2),
                            (short) (cellRow * getSpacing(board) + board.kind
                                    + offsetY
                                    - (horizontal != 0
                                        ? BoardLayout.getBorder(board)
                                        : 0) / 2),
                            horizontal != 0 ? Board.getStepSize(board) :
                                    BoardLayout.getBorder(board),
                            horizontal != 0 ? BoardLayout.getBorder(board) :
                                    Board.getStepSize(board),
                            BoardLayout.makeColor(255, 255, 255),
                            board);

                        CodeGen.addSprite((Unit) board.slots[12],
                            (short)
                                ((cellCol + (horizontal != 0 ? 1 : 0)) * CodeRewriter.getCellSize(board) +
                                    board.level + offsetX
                                    - (horizontal != 0
                                        ? Board.getStepSize(board) :
                                            BoardLayout.getBorder(board))
                                        / 2),
                            (short) ((cellRow + (horizontal != 0 ? 0 : 1)) * getSpacing(board) + board.kind
                                    + offsetY
                                    - BoardLayout.getBorder(board) / 2),
                            horizontal != 0 ? Board.getStepSize(board) :
                                    BoardLayout.getBorder(board),
                            horizontal != 0 ? BoardLayout.getBorder(board) :
                                    Board.getStepSize(board),
                            BoardLayout.makeColor(255, 255, 255),
                            board);

                        CodeGen.addSprite((Unit) board.slots[12],
                            (short)
                                (cellCol * CodeRewriter.getCellSize(board) + board.level + offsetX),
                            (short) (cellRow * getSpacing(board) + board.kind + offsetY),
                            horizontal != 0 ? CodeRewriter.getCellSize(board) : (short) 1,
                            horizontal != 0 ? (short) 1 :
                                    getSpacing(board),
                            BoardLayout.makeColor(255, 255, 255),
                            board);
                    }
                }
            }
        }

        BoardLayout.repaintLayer(group, board);
    }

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



    /**
     * Routes one input event. event picks the event kind (-125 index, -121 press, -120 release,
     * -119 repeat) and num carries the key or index. Returns whether the event was handled. Events
     * of any other kind are never handled here.
     */
    public static boolean handleInput(Unit source, int event, int num, Unit screen) {
        boolean handled = false;
        if ((event == -127 || event == -126 || event == -128 || event == -125 || event == -122) && (event != -122 || num != 0)) {
            BoardLayout.refreshSlot(source, event, num, screen);
        }
        switch (event) {
            case -125:
                handled = false;
                // Only a release (num 0) is passed on to handleIndex. Any other num leaves handled
                // false.
                if (num == 0) {
                    handled = handleIndex(CodeRewriter.indexOfItem(source), screen);
                }
                break;
            case -121:
            case -120:
            case -119:
                {
                    int isPress;
                    if (event == -121) {
                        isPress = 1;
                    } else {
                        isPress = 0;
                    }
                    boolean consumed = false;
                    if (event != -119) {
                        Unit sequence = (Unit) ((Unit) getRoot().slots[10]).slots[3];
                        consumed = false;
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
                                        for (int index = 0; index < 19; index++) {
                                            Unit code = codes[index];
                                            if (code != null) {
                                                int[] input = (int[]) sequence.slots[2];
                                                int length = sequence.stats[1];
                                                int[] pattern = (int[]) code.slots[0];
                                                int prefixLength = code.stats[0];
                                                int digitCount = code.stats[2];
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
                                                    if (code.state != 0) {
                                                        short activeType = code.type;
                                                        if (activeType != 40 && activeType != 18) {
                                                            code.state = 0;
                                                        }
                                                    } else {
                                                        int[] digits = (int[]) sequence.slots[2];
                                                        int end = sequence.stats[1];
                                                        int digitTotal = code.stats[2];
                                                        int value = 0;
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
                                                        short type = code.type;
                                                        if (type != 53) {
                                                            if (type != 9) {
                                                                if (type != 40) {
                                                                    if (type != 18) {
                                                                        Unit target = (Unit) ((Unit) getRoot().slots[10]).slots[13];
                                                                        int codeId = getId(code);
                                                                        if (target.type != 54) {
                                                                            CodeGen.runCode(codeId, target);
                                                                        } else {
                                                                            CodeGen.runCode(codeId, target);
                                                                        }
                                                                    } else {
                                                                        Unit root = getRoot();
                                                                        if (value < 4) {
                                                                            CodeGen.setLanguage(((short[]) ((Unit) ((Unit) root.slots[10]).slots[10]).slots[0])[value]);
                                                                            CodeRewriter.sendCommand(-72, (Unit) ((Unit) root.slots[10]).slots[7]);
                                                                        }
                                                                    }
                                                                } else {
                                                                    int codeId = getId(code);
                                                                    Unit root = getRoot();
                                                                    Unit options = (Unit) ((Unit) root.slots[10]).slots[12];
                                                                    if (codeId == 9) {
                                                                        int mode = value;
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
                                                                        for (int n = 0; n < last; n++) {
                                                                            Block item = ((Block[]) options.slots[2])[n];
                                                                            ((Block[]) options.slots[2])[n] = ((Block[]) options.slots[2])[n + 1];
                                                                            ((Block[]) options.slots[2])[n + 1] = item;
                                                                        }
                                                                    }
                                                                    CodeRewriter.sendCommand(-73, (Unit) ((Unit) root.slots[10]).slots[7]);
                                                                }
                                                            } else if (value > 0 && value < 12) {
                                                                Unit grid = (Unit) ((Unit) ((Unit) getRoot().slots[10]).slots[14]).slots[1];
                                                                int total = value;
                                                                for (int n = 0; n < total; n++) {
                                                                    CodeGen.storeMax(n, 4, (int[]) grid.slots[2]);
                                                                }
                                                                int row = 0;
                                                                int lastRow = CodeRewriter.nextTier(total);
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
                                                                CodeRewriter.keep(0);
                                                            }
                                                        } else {
                                                            code.state = 1;
                                                        }
                                                    }
                                                    if (sequence.state != 0) {
                                                        sequence.state = 0;
                                                    }
                                                    sequence.stats[1] = 0;
                                                    CodeGen.reset((Unit) sequence.slots[0]);
                                                    break matching;
                                                }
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
                    if (!consumed) {
                        if (isPress != 0) {
                            consumed = CodeGen.onKeyPressed(num, screen);
                        } else if (event == -119) {
                            consumed = CodeGen.onKeyRepeated(num, screen);
                        } else {
                            consumed = BoardLayout.onKeyReleased(num, screen);
                        }
                    }
                    // Keys 6 and 5 switch panels 7 and 8 of screen, active on release and inactive
                    // on press. These are reported as handled even though no handler consumed
                    // them.
                    if (!consumed) {
                        if (num == 6) {
                            Unit panel = (Unit) screen.slots[7];
                            boolean active;
                            if (isPress == 0) {
                                active = true;
                            } else {
                                active = false;
                            }
                            CodeGen.setActiveFlag(active, panel);
                            handled = true;
                            break;
                        }
                        if (num == 5) {
                            Unit panel = (Unit) screen.slots[8];
                            boolean active;
                            if (isPress == 0) {
                                active = true;
                            } else {
                                active = false;
                            }
                            CodeGen.setActiveFlag(active, panel);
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

    public static short getLanguage() {
        return getCurrentLanguage((Unit) ((Unit) getRoot().slots[10]).slots[10]);
    }

    /**
     * Writes the entries for one code into childKeys and returns how many were written. Unknown
     * codes write nothing and return 0. The caller's array must hold up to 14 entries, the largest
     * case below.
     */
    public static int fillChildKeys(int key, int[] childKeys, short language, Unit node_ref) {
        int count = 0;
        switch (key) {
            case -2141487005:
                childKeys[0] = -2136768344;
                count = 2;
                childKeys[1] = -2136637271;
                break;
            case -2141355931:
                childKeys[0] = -2136768344;
                count = 2;
                childKeys[1] = -2136506198;
                break;
            case -2141224857:
            case -2141093783:
            case -2140962709:
                childKeys[0] = -2136768344;
                count = 2;
                childKeys[1] = -2136375125;
                break;
            case -2140831635:
            case -2140700561:
            case -2140569487:
                childKeys[0] = -2136768344;
                count = 2;
                childKeys[1] = -2136244052;
                break;
            case -2140438413:
            case -2140307339:
            case -2140176265:
                childKeys[0] = -2136768344;
                count = 2;
                childKeys[1] = -2136112979;
                break;
            case -2140045191:
            case -2139914117:
            case -2139783043:
                childKeys[0] = -2136768344;
                count = 2;
                childKeys[1] = -2135981906;
                break;
            case -2139651969:
            case -2139520895:
            case -2139389821:
                childKeys[0] = -2136768344;
                count = 2;
                childKeys[1] = -2135850833;
                break;
            case -2139258747:
            case -2139127673:
            case -2138996599:
                childKeys[0] = -2136768344;
                count = 2;
                childKeys[1] = -2135719760;
                break;
            case -2138865525:
            case -2138734451:
            case -2138603377:
                childKeys[0] = -2136768344;
                count = 2;
                childKeys[1] = -2135588687;
                break;
            case -2138472303:
            case -2138341229:
            case -2138210155:
                childKeys[0] = -2136768344;
                count = 2;
                childKeys[1] = -2135457614;
                break;
            case -2138079081:
            case -2137948007:
            case -2137816933:
                childKeys[0] = -2136768344;
                count = 2;
                childKeys[1] = -2135326541;
                break;
            case -2137685859:
            case -2137554785:
            case -2137423711:
                childKeys[0] = -2136768344;
                count = 2;
                childKeys[1] = -2135195468;
                break;
            case -2137292637:
                count = 1;
                childKeys[0] = -2136899418;
                break;
            case -2137161564:
            case -2137030491:
                count = 1;
                childKeys[0] = -2137292637;
                break;
            case 65538:
            case 425997:
                childKeys[0] = -2137292637;
                childKeys[1] = 5472423;
                childKeys[2] = 524304;
                count = 4;
                childKeys[3] = 458766;
                break;
            case 163845:
                childKeys[0] = 5472423;
                childKeys[1] = -2137030491;
                count = 3;
                childKeys[2] = 524304;
                break;
            case 196614:
                count = 1;
                childKeys[0] = 5472423;
                break;
            case 229383:
                childKeys[0] = 5472423;
                count = 2;
                childKeys[1] = -2137030491;
                break;
            case 294921:
                childKeys[0] = 131076;
                childKeys[1] = 5472423;
                childKeys[2] = 393228;
                childKeys[3] = -2137030491;
                count = 5;
                childKeys[4] = 65538;
                break;
            case 327690:
                count = 1;
                childKeys[0] = 294921;
                break;
            case 360459:
                childKeys[0] = 5472423;
                count = 2;
                childKeys[1] = -2137030491;
                break;
            case 491535:
                childKeys[0] = -2137292637;
                count = 2;
                childKeys[1] = 5472423;
                break;
            case 753687:
                childKeys[0] = 786456;
                childKeys[1] = 819225;
                childKeys[2] = 851994;
                childKeys[3] = 884763;
                childKeys[4] = 917532;
                count = 6;
                childKeys[5] = 950301;
                break;
            case 786456:
            case 819225:
            case 851994:
            case 884763:
            case 917532:
            case 950301:
                count = 1;
                childKeys[0] = 131076;
                break;
            case 1048608:
                childKeys[0] = 131076;
                childKeys[1] = 1081377;
                count = 3;
                childKeys[2] = 2031678;
                break;
            case 1114146:
                childKeys[0] = 131076;
                childKeys[1] = 1146915;
                count = 3;
                childKeys[2] = 2064447;
                break;
            case 1179684:
                childKeys[0] = 131076;
                childKeys[1] = 1212453;
                count = 3;
                childKeys[2] = 2097216;
                break;
            case 1245222:
                childKeys[0] = 131076;
                childKeys[1] = 1277991;
                count = 3;
                childKeys[2] = 2129985;
                break;
            case 1310760:
                childKeys[0] = 131076;
                childKeys[1] = 1343529;
                count = 3;
                childKeys[2] = 2162754;
                break;
            case 1376298:
                childKeys[0] = 131076;
                childKeys[1] = 1409067;
                count = 3;
                childKeys[2] = 2195523;
                break;
            case 1441836:
                childKeys[0] = 131076;
                childKeys[1] = 1474605;
                count = 3;
                childKeys[2] = 2228292;
                break;
            case 1507374:
                childKeys[0] = 131076;
                childKeys[1] = 1540143;
                count = 3;
                childKeys[2] = 2261061;
                break;
            case 1572912:
                childKeys[0] = 524304;
                count = 2;
                childKeys[1] = 393228;
                break;
            case 1605681:
                childKeys[0] = 1638450;
                childKeys[1] = 1671219;
                childKeys[2] = 1703988;
                childKeys[3] = 1736757;
                childKeys[4] = 1769526;
                childKeys[5] = 1802295;
                childKeys[6] = 1835064;
                childKeys[7] = 1867833;
                count = 9;
                childKeys[8] = 1900602;
                break;
            case 2293830:
                childKeys[0] = 524304;
                childKeys[1] = 5472423;
                childKeys[2] = -2137292637;
                childKeys[3] = -2137161564;
                childKeys[4] = 65538;
                childKeys[5] = 2850903;
                childKeys[6] = 458766;
                childKeys[7] = BoardLayout.levelPictureKey(((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[3])[0]);
                childKeys[8] = BoardLayout.levelPictureKey(((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[3])[1]);
                childKeys[9] = BoardLayout.levelPictureKey(((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[3])[2]);
                childKeys[10] = BoardLayout.lookupKey(((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[2])[0], 0);
                childKeys[11] = BoardLayout.lookupKey(((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[2])[1], 0);
                childKeys[12] = BoardLayout.lookupKey(((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[2])[2], 0);
                count = 14;
                childKeys[13] = BoardLayout.styleKey(((Unit) ((Unit) getRoot().slots[10]).slots[17]).stats[1]);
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
                childKeys[0] = 524304;
                childKeys[1] = 5472423;
                childKeys[2] = -2137292637;
                childKeys[3] = -2137161564;
                childKeys[4] = 65538;
                childKeys[5] = 2850903;
                count = 7;
                childKeys[6] = 458766;
                break;
            case 2850903:
                childKeys[0] = 5472423;
                count = 2;
                childKeys[1] = -2136899418;
                break;
            case 2916441:
                count = 1;
                childKeys[0] = 524304;
                // fall through: the shared entries follow at the current count
            case 2981979:
            case 3014748:
            case 3047517:
            case 3080286:
            case 3113055:
                {
                    childKeys[count++] = 5472423;
                    childKeys[count++] = -2137292637;
                    childKeys[count++] = -2137030491;
                    childKeys[count++] = 2850903;
                    break;
                }
            case 2949210:
                childKeys[0] = 131076;
                childKeys[1] = 5472423;
                childKeys[2] = -2137292637;
                childKeys[3] = -2137030491;
                childKeys[4] = 2850903;
                childKeys[5] = 524304;
                count = 7;
                childKeys[6] = 65538;
                break;
            case 3145824:
                childKeys[0] = 524304;
                childKeys[1] = 5472423;
                childKeys[2] = -2137292637;
                childKeys[3] = -2137030491;
                childKeys[4] = 2850903;
                childKeys[5] = 458766;
                count = 7;
                childKeys[6] = 65538;
                break;
            case 3178593:
                childKeys[0] = 5472423;
                childKeys[1] = -2137292637;
                childKeys[2] = -2137030491;
                childKeys[3] = 2850903;
                childKeys[4] = -2135064395;
                childKeys[5] = 1998909;
                childKeys[6] = BoardLayout.lookupKey(CodeRewriter.weekDayOf((Unit) ((Unit) ((Unit) getRoot().slots[10]).slots[13]).slots[8]), 1);
                childKeys[7] = BoardLayout.levelPictureKey(BoardLayout.getLevel((Unit) ((Unit) ((Unit) getRoot().slots[10]).slots[13]).slots[8]));
                count = 9;
                childKeys[8] = BoardLayout.styleKey(BoardLayout.getCount((Unit) ((Unit) ((Unit) getRoot().slots[10]).slots[13]).slots[8]));
                break;
            case 3211362:
                count = 1;
                childKeys[0] = -2141487005;
                break;
            case 3276900:
                count = 1;
                childKeys[0] = -2141355931;
                break;
            case 3342438:
                count = 1;
                childKeys[0] = -2141224857;
                break;
            case 3407976:
                count = 1;
                childKeys[0] = -2141093783;
                break;
            case 3473514:
                count = 1;
                childKeys[0] = -2140962709;
                break;
            case 3539052:
                count = 1;
                childKeys[0] = -2140831635;
                break;
            case 3604590:
                count = 1;
                childKeys[0] = -2140700561;
                break;
            case 3670128:
                count = 1;
                childKeys[0] = -2140569487;
                break;
            case 3735666:
                count = 1;
                childKeys[0] = -2140438413;
                break;
            case 3801204:
                count = 1;
                childKeys[0] = -2140307339;
                break;
            case 3866742:
                count = 1;
                childKeys[0] = -2140176265;
                break;
            case 3932280:
                count = 1;
                childKeys[0] = -2140045191;
                break;
            case 3997818:
                count = 1;
                childKeys[0] = -2139914117;
                break;
            case 4063356:
                count = 1;
                childKeys[0] = -2139783043;
                break;
            case 4128894:
                count = 1;
                childKeys[0] = -2139651969;
                break;
            case 4194432:
                count = 1;
                childKeys[0] = -2139520895;
                break;
            case 4259970:
                count = 1;
                childKeys[0] = -2139389821;
                break;
            case 4325508:
                count = 1;
                childKeys[0] = -2139258747;
                break;
            case 4391046:
                count = 1;
                childKeys[0] = -2139127673;
                break;
            case 4456584:
                count = 1;
                childKeys[0] = -2138996599;
                break;
            case 4522122:
                count = 1;
                childKeys[0] = -2138865525;
                break;
            case 4587660:
                count = 1;
                childKeys[0] = -2138734451;
                break;
            case 4653198:
                count = 1;
                childKeys[0] = -2138603377;
                break;
            case 4718736:
                count = 1;
                childKeys[0] = -2138472303;
                break;
            case 4784274:
                count = 1;
                childKeys[0] = -2138341229;
                break;
            case 4849812:
                count = 1;
                childKeys[0] = -2138210155;
                break;
            case 4915350:
                count = 1;
                childKeys[0] = -2138079081;
                break;
            case 4980888:
                count = 1;
                childKeys[0] = -2137948007;
                break;
            case 5046426:
                count = 1;
                childKeys[0] = -2137816933;
                break;
            case 5111964:
                count = 1;
                childKeys[0] = -2137685859;
                break;
            case 5177502:
                count = 1;
                childKeys[0] = -2137554785;
                break;
            case 5243040:
                count = 1;
                childKeys[0] = -2137423711;
                break;
            case 5472423:
                {
                    count = 1;
                    int entry = 1933371;
                    // This is the only case where language changes the result: 31 selects the other
                    // single entry.
                    if (language == 31) {
                        entry = 1966140;
                    }
                    childKeys[0] = entry;
                    break;
                }
            default:
                break;
        }
        return count;
    }


    public static void buildSlots(int n, Unit objects) {
        CodeGen.releaseItems(objects);
        if (((byte) BoardLayout.rowAt(n, (Unit) objects.slots[19]).rank) == 7) {
            n = 7;
        }

        int objectId = n;
        if (CodeGen.hasItem(n, (Unit) ((Unit) Board.getRoot().slots[10]).slots[13]) || n == 7) {
            objects.stats[5] = BoardLayout.countOf(CodeRewriter.findEntry(objectId, (Unit) ((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]).slots[4]));
        }

        boolean alternate = false;
        short rowY = 0;
        Unit factory = BoardLayout.nthChild(0, (Unit) objects.slots[18]);
        Unit painter = (Unit) CodeRewriter.getEntry(5, (Unit) ((Unit) objects.slots[5]).slots[0]);
        int frameCount;
        if (objects.stats[5] == 0) {
            frameCount = 1;
        } else {
            frameCount = objects.stats[5];
        }

        int frames = frameCount;
        Unit list = (Unit) objects.slots[18];
        list.stats[0] = frameCount;
        Unit[] dst = new Unit[list.stats[0]];
        int keepCount;
        if (list.stats[0] < list.stats[1]) {
            keepCount = list.stats[0];
        } else {
            keepCount = list.stats[1];
        }

        for (int n4 = keepCount, i = 0; i < n4; i++) {
            dst[i] = ((Unit[]) list.slots[4])[i];
        }

        list.slots[4] = dst;
        ((Unit) objects.slots[18]).stats[1] = frames;
        objects.slots[14] = new Unit[frames];

        int i;
        for (i = 0; i < ((Unit[]) objects.slots[14]).length; i++) {
            ((Unit[]) objects.slots[14])[i] = null;
        }

        objects.slots[22] = new Unit[frames];

        for (i = 0; i < ((Unit[]) objects.slots[22]).length; i++) {
            ((Unit[]) objects.slots[22])[i] = null;
        }

        for (int j = 0; j < frames; j++) {
            Block block;
            if (objects.stats[5] == 0) {
                block = new Block((Block) CodeRewriter.getEntry(objectId == 7 ? 36 : 35,
                        (Unit) ((Unit) objects.slots[5]).slots[0]));

                while (fillPlaceholder(block, objectId)) {
                }
            } else {
                block = new Block(CodeGen.loadText(((int[]) CodeRewriter.findEntry(n,
                                (Unit) ((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]).slots[4]).slots[0])
                                [objects.stats[5] - j - 1]));

                CodeRewriter.fillItemNames(block, n);
                if (n != 7) {
                    CodeGen.fillSideValues(block, findByArg(n,
                            (Unit) ((Unit) Board.getRoot().slots[10]).slots[13]));
                }
            }

            Unit label = new Unit(19);
            Unit[] styles = new Unit[2];
            styles[0] = (Unit) CodeRewriter.getEntry(32,
                    (Unit) ((Unit) objects.slots[5]).slots[0]);
            styles[1] = (Unit) CodeRewriter.getEntry(33,
                    (Unit) ((Unit) objects.slots[5]).slots[0]);
            if ((Unit[]) label.slots[4] != null) {
                label.slots[4] = null;
            }

            label.slots[3] = styles[0];
            Unit[] variants = new Unit[2];
            for (int k = 0; k < 2; k++) {
                variants[k] = styles[k];
            }

            label.slots[4] = variants;
            BoardLayout.measureText(label);
            invalidate(label);
            CodeGen.setSize(BoardLayout.makePair(getSpanOf(painter),
                    CodeRewriter.getHeight(painter))[0],
                    BoardLayout.makePair(getSpanOf(painter),
                            CodeRewriter.getHeight(painter))[1], label);

            if (1 != label.rank) {
                label.rank = 1;
                if (label.rank != 0) {
                    BoardLayout.measureText(label);
                }

                invalidate(label);
            }

            setText(block, label);
            setOwnerItem(j, label, (Unit) objects.slots[18]);
            ((Unit[]) objects.slots[22])[j] = label;
            Unit row = new Unit(label.flags[2], rowY, alternate, 215);

            ((Unit[]) objects.slots[14])[j] = row;
            CodeGen.initNode(row);
            CodeGen.dispatchLayout(row);
            setPosition((short) 0, rowY, row);
            BoardLayout.setParent(factory, row);
            BoardLayout.setParent(factory, label);
            setPosition(getSpanOf((Unit) row.slots[4]), rowY, label);
            if (!alternate) {
                alternate = true;
            } else {
                alternate = false;
            }

            rowY = (short) (rowY + CodeRewriter.getHeight(row));
        }

        Unit object5 = (Unit) objects.slots[18];
        BoardLayout.resetList(object5);
        BoardLayout.updateScrollArrows(object5);
        CodeGen.updateScrollBar((Unit) objects.slots[17]);
    }

    public static short getAltCode(Unit value) {
        return (short) ((value.type != 201) ? 0 : 13);
    }

    public static void runInitStep(Unit value) {
        switch (value.type) {
            case 0:
                Unit child = (Unit) value.slots[7];

                for (int l = 0; l < 3; l++) {
                    CodeRewriter.setStateFlag(true, BoardLayout.nthChild(2 * l + 2, (Unit) child.slots[2]));
                    CodeRewriter.setStateFlag(true, BoardLayout.nthChild(2 * l + 1, (Unit) child.slots[2]));
                }

                ((Unit) value.slots[7]).target = 0;
                ((Unit) value.slots[7]).index = 0;
                ((int[]) ((Unit) value.slots[7]).slots[7])[0] = 1;
                CodeRewriter.setCommand(0, 2, (Unit) value.slots[7]);
                ((int[]) ((Unit) value.slots[7]).slots[7])[1] = 1;
                CodeRewriter.setCommand(1, 91, (Unit) value.slots[7]);
                ((int[]) ((Unit) value.slots[7]).slots[7])[2] = 1;
                CodeRewriter.setCommand(2, 92, (Unit) value.slots[7]);
                Unit root = (Unit) value.slots[3];
                CodeGen.setLabelText(CodeGen.loadText(98), root);
                CodeRewriter.resetTail((Unit) value.slots[5]);
                break;

            case 30:
                Block block3 = new Block(CodeRewriter.dialogText(13, value));
                int entryId = CodeRewriter.readArg(CodeRewriter.resolveTarget((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]));

                while (fillPlaceholder(block3, entryId)) {
                }

                CodeGen.setLabelText(block3, (Unit) value.slots[3]);
                updateChoiceStates(value);
                if (CodeRewriter.getCode(CodeRewriter.resolveTarget((Unit) ((Unit) Board.getRoot().slots[10]).slots[13])) == 2) {
                    CodeRewriter.setOption(17, false, (Unit) ((Unit) Board.getRoot().slots[10]).slots[11]);
                }

                CodeRewriter.resetTail((Unit) value.slots[5]);
                break;

            case 39:
                CodeRewriter.setStateFlag(true, (Unit) value.slots[6]);
                Unit board = (Unit) value.slots[6];
                int region = CodeGen.getKey(CodeRewriter
                        .resolveTarget((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]));
                Board.drawBoard(region, board);
                showTakeLabels(value);
                CodeRewriter.setStateFlag(false, (Unit) value.slots[6]);
                break;

            case 46:
                break;

            case 55:
                Unit reader = new Unit(14);
                reader.slots[1] = (Unit) value.slots[0];
                CodeGen.readInt(reader);
                value.stats[0] = 0;
                value.stats[0] = CodeGen.readInt(reader);
                short count = Board.readShort(reader);

                // The array has count + 1 entries but only count are filled, so the last entry
                // stays 0. A negative count makes the array size invalid when count + 1 is below
                // zero.
                value.slots[2] = new int[count + 1];
                for (int i = 0; i < count; i++) {
                    int arg = CodeGen.readInt(reader);
                    ((int[]) value.slots[2])[i] = arg;
                }
                break;

            case 174:
                value.state = 0;
                Board.processBlocks(value);
                value.stats[1] = 3;
                CodeGen.restoreMessage(value);
                break;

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
                CodeGen.rebuildText(value);
                break;

            default:
                Block block = new Block(CodeRewriter.dialogText(12, value));
                int key = CodeGen.getKey(CodeRewriter
                        .resolveTarget((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]));
                while (CodeGen.tryInsert(block, key)) {
                }

                CodeGen.setLabelText(block, (Unit) value.slots[3]);
                CodeRewriter.setActive(true, (Unit) value.slots[1]);
                break;

            case 205:
                Block block2 = new Block(CodeRewriter.dialogText(13, value));
                int targetId = CodeRewriter.readArg(CodeRewriter
                        .resolveTarget((Unit) ((Unit) Board.getRoot().slots[10]).slots[13]));

                while (fillPlaceholder(block2, targetId)) {
                }

                CodeGen.setLabelText(block2, (Unit) value.slots[3]);
                break;
        }
    }

    public static Unit getSubBlock(int key, Unit value) {
        Unit child = BoardLayout.nthChild(1, (Unit) value.slots[2]);
        return BoardLayout.nthChild(BoardLayout.buttonChildIndex(key), child);
    }

    public static void applyModifier(Unit value) {
        // The instanceof test passes for any non-null value, so in practice only the isKind
        // check with 173 filters here.
        if (value instanceof Unit && CodeRewriter.isKind(value.type, (short) 173)) {
            if ((byte) value.rank == -1) {
                return;
            }

            if ((byte) value.rank == -5) {
                CodeRewriter.setMirrored(value, true);
                return;
            }

            if ((byte) value.rank == -4) {
                CodeRewriter.setMirrored(value, false);
                return;
            }

            if ((byte) value.rank == -6) {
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
                    boolean canMove = BoardLayout.holdsFocus(value);
                    int statementId = candidate ? 120 : 69;
                    CodeGen.setSize((short) 120, BoardLayout.makePair(getSpanOf(value),
                            CodeRewriter.getHeight(value))[1], value);
                    BoardLayout.layoutCell(value, statementId, 0, canMove, false);
                    styleCell(BoardLayout.nthChild(1, value), candidate, canMove, false, false);
                }

                return;
            }

            if ((byte) value.rank == -7) {
                CodeRewriter.setStateFlag(value.flags[1] != 0, value);
                return;
            }

            if ((byte) value.rank == -8 || (byte) value.rank == -9) {
                Unit section = BoardLayout.nthChild(0, value);
                byte rank = (byte) value.rank;
                if (value.flags[1] != 0) {
                    if (value.flags[2] != 0) {
                        if (rank == (byte) -8) {
                            BoardLayout.applyCode(1, section);
                        } else {
                            BoardLayout.applyCode(3, section);
                        }
                    } else {
                        if (rank == (byte) -8) {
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
                    if (CodeRewriter.getCode(value) == 55) {
                        primary = true;
                        beginSpecial = true;
                    }

                    BoardLayout.layoutCell(value, statementId, 0, primary, false);
                    styleCell(child, candidate, false, beginSpecial, false);
                    Unit details = BoardLayout.nthChild(2, value);
                    setPosition((short) (CodeGen.getPosition(child) + getSpanOf(child)),
                            CodeRewriter.getY(details), details);
                    for (int i = 0; i < CodeRewriter.countChain(details); i++) {
                        BoardLayout.applyCode(candidate ? 1 : 0, BoardLayout.nthChild(i, details));
                    }

                    BoardLayout.finishLayout(value);
                }
            }
        }
    }

    public static int findBlockIndex(Unit value) {
        // This walks slots[1] links until a unit with type 79 is found. Recursion depth equals
        // the length of that chain.
        if (value.type != 79) {
            return findBlockIndex((Unit) value.slots[1]);
        }
        return value.stats[7];
    }

    public static boolean dispatchInstruction(int opcode, Unit value) {
        // Opcodes are tried in three tiers: sub-state tokens, then node operations, then
        // root-level commands. The method returns false only when no tier matches opcode.
        boolean handled = true;
        Unit unit2;
        if (opcode == -61) {
            unit2 = CodeGen.getTopScreen((Unit) value.slots[0]);
            if (unit2 != null) {
                CodeRewriter.giveFocus(unit2);
            }
        } else {
            if (opcode != -62) {
                handled = false;
            } else {
                unit2 = CodeGen.getTopScreen((Unit) value.slots[0]);
                if (unit2 != null) {
                    invalidate(unit2);
                }
            }
        }

        if (!handled) {
            handled = true;
            unit2 = (Unit) value.slots[0];
            if (opcode == -75) {
                CodeGen.refreshChild(value);
            } else if (opcode == -74) {
                int[] array = new int[]{-11, -10, -4, -9, -6, 0};

                for (int index = 0; array[index] != 0; ++index) {
                    // Entry -6 is only added when both modes report 2
                    if (array[index] == -6) {
                        Unit settings = (Unit) ((Unit) getRoot().slots[10]).slots[10];
                        short mode;
                        // A target of 2 defers to getDefaultLanguageMode. Entry -6 is kept only
                        // when the resolved mode and the second byte of the settings are both 2.
                        if ((mode = settings.target) == 2) {
                            mode = BoardLayout.getDefaultLanguageMode();
                        }

                        if (mode != 2 || BoardLayout.getByteAt2(settings) != 2) {
                            continue;
                        }
                    }

                    appendNode(CodeGen.createNode(array[index], value),
                            (Unit) value.slots[0]);
                }

                CodeGen.attachChild(CodeGen.getTopScreen((Unit) value.slots[0]), (Unit) value.slots[1]);
            } else if (opcode == -73) {
                BoardLayout.popScreensAbove(0, unit2);
                CodeRewriter.pushScreen(CodeGen.createNode(-11, value), value);
            } else if (opcode == -72) {
                unit2 = CodeGen.getTopScreen((Unit) value.slots[0]);
                if (unit2 != null && getId(unit2) != 36) {
                    CodeGen.attachChild(unit2, (Unit) value.slots[1]);
                }
            } else if (opcode == -60) {
                CodeGen.refreshChild(value);
            } else if (opcode == -47) {
                BoardLayout.popScreensAbove(0, unit2);
            } else {
                unit2 = CodeGen.createNode(opcode, value);
                if (unit2 != null) {
                    CodeRewriter.pushScreen(unit2, value);
                } else {
                    handled = false;
                }
            }

            if (!handled) {
                Unit root = getRoot();
                unit2 = (Unit) ((Unit) root.slots[10]).slots[17];
                handled = true;
                if (opcode == -81) {
                    if (CodeGen.getSlot((Unit) ((Unit) root.slots[10]).slots[14]) != -1) {
                        Board.dispatchInstruction(-32, value);
                    } else {
                        CodeRewriter.resetTo(0, (Unit) ((Unit) root.slots[10]).slots[14]);
                        Board.dispatchInstruction(4, value);
                    }
                } else if (opcode == -66) {
                    resetObject(root);
                    CodeRewriter.writeSaveSet((Unit) ((Unit) root.slots[10]).slots[11]);
                    Board.dispatchInstruction(-73, value);
                } else if (opcode == -65) {
                    CodeRewriter.resetTo(1, (Unit) ((Unit) root.slots[10]).slots[14]);
                    Board.dispatchInstruction(4, value);
                } else if (opcode == -64) {
                    Unit topScreen = CodeGen.getTopScreen((Unit) value.slots[0]);
                    if (topScreen != null) {
                        BoardLayout.relayoutScreen(topScreen);
                    }
                } else if (opcode == -63) {
                    CodeRewriter.resetTo(0, (Unit) ((Unit) root.slots[10]).slots[14]);
                    Board.dispatchInstruction(4, value);
                } else if (opcode == -59) {
                    CodeGen.startTask(root);
                } else if (opcode == -58) {
                    unit2.state = 0;
                } else if (opcode == -57) {
                    unit2.state = 1;
                } else if (opcode == -56) {
                    BoardLayout.setSoundEnabled(false);
                } else if (opcode == -55) {
                    BoardLayout.setSoundEnabled(true);
                } else if (opcode == -49) {
                    BoardLayout.setMusicEnabled(false, unit2);
                } else if (opcode == -48) {
                    BoardLayout.setMusicEnabled(true, unit2);
                } else if (opcode == 6) {
                    resetPanel((Unit) ((Unit) Board.getRoot().slots[10]).slots[14]);
                    Board.dispatchInstruction(-47, value);
                    Board.dispatchInstruction(-11, value);
                } else if (opcode == 54) {
                    CodeRewriter.resetTo(3, (Unit) ((Unit) Board.getRoot().slots[10]).slots[14]);
                    Board.dispatchInstruction(-73, value);
                } else if (opcode == 93) {
                    CodeRewriter.resetTo(8, (Unit) ((Unit) Board.getRoot().slots[10]).slots[14]);
                    Board.dispatchInstruction(4, value);
                } else {
                    handled = false;
                }
            }

            return handled;
        }

        return handled;
    }

    private static void finishChain(Unit value) {
        if (value.type != 114) {
            finishChain((Unit) value.slots[5]);
        } else {
            BoardLayout.resetState((Unit) value.slots[8]);
        }

    }

    public static void renderTruncatedLabel(Unit value) {
        if (value.stats[2] > -1 && value.stats[2] < 12) {
            Block block = new Block(CodeGen.loadText(CodeRewriter.nameTextId(value.stats[2], false)));
            short limit = getSpanOf(CodeRewriter.getParent((Unit) value.slots[26]));
            int width = textWidth(block, (Unit) ((Unit) value.slots[26]).slots[3]);
            if (width > limit) {
                CodeRewriter.trimTrailingSpaces(block);
                if (block.elements[0] != 0) {
                    // Append an ellipsis, then drop characters before it until the label fits
                    Block suffix = CodeRewriter.encodeString("...");
                    BoardLayout.appendShorts(suffix.elements, block);
                    width = textWidth(block, (Unit) ((Unit) value.slots[26]).slots[3]);

                    while (width >= limit) {
                        BoardLayout.removeRange(CodeGen.arrayLength(block.elements) - 4, 1, block);
                        width = textWidth(block, (Unit) ((Unit) value.slots[26]).slots[3]);
                    }

                    while (CodeGen.arrayLength(block.elements) > 3 && block.elements[CodeGen.arrayLength(block.elements) - 4] == 32) {
                        BoardLayout.removeRange(CodeGen.arrayLength(block.elements) - 4, 1, block);
                    }
                } else {
                    Block suffix = CodeRewriter.encodeString(" ");
                    BoardLayout.appendShorts(suffix.elements, block);
                }
            }

            setText(block, (Unit) value.slots[26]);
            CodeRewriter.setStateFlag(true, (Unit) value.slots[25]);
            Unit world = (Unit) ((Unit) getRoot().slots[10]).slots[13];
            if (isFlagSet(value.stats[2], world)) {
                Unit candidate = (Unit) ((Unit) ((Unit) getRoot().slots[10]).slots[13]).slots[10];
                Unit found = CodeGen.findByKey(value.stats[2], candidate);
                int oper = CodeRewriter.readArg(found);
                if (oper != -1 && oper != 6) {
                    short[] bounds = (short[]) CodeRewriter.getEntry(20 + oper,
                            (Unit) ((Unit) value.slots[1]).slots[0]);
                    CodeRewriter.setStateFlag(true, (Unit) value.slots[18]);
                    setColor(bounds, (Unit) value.slots[18]);
                    setPicture(loadFrame(oper, 0, (Unit) value.slots[4]), (Unit) value.slots[21]);
                    CodeRewriter.setStateFlag(true, (Unit) value.slots[21]);
                    short left = (short) (CodeGen.getPosition((Unit) value.slots[30])
                            - CodeGen.getPosition((Unit) value.slots[31]));
                    short frameX = (short) (left + ((getSpanOf((Unit) value.slots[30])
                            - getSpanOf((Unit) value.slots[21])) / 2));
                    short top = (short) (CodeRewriter.getY((Unit) value.slots[30])
                            - CodeRewriter.getY((Unit) value.slots[31]));

                    setPosition(frameX, top, (Unit) value.slots[21]);
                    Unit target = (Unit) ((Unit) getRoot().slots[10]).slots[13];
                    CodeRewriter.setMarkerFrame(CodeRewriter.valueAt(value.stats[2], target), value);
                } else {
                    CodeRewriter.setStateFlag(false, (Unit) value.slots[21]);
                    CodeRewriter.setStateFlag(false, (Unit) value.slots[18]);
                    CodeRewriter.setStateFlag(false, value);
                }
            } else {
                if (!BoardLayout.hasPendingItem(value)) {
                    CodeRewriter.setStateFlag(false, (Unit) value.slots[25]);
                }

                CodeRewriter.setStateFlag(false, (Unit) value.slots[21]);
                CodeRewriter.setStateFlag(false, (Unit) value.slots[18]);
                CodeRewriter.setStateFlag(false, value);
            }
        }

    }

    public static void loadBytesInto(Unit trg, byte[] src, Unit value) {
        loadImageData((byte[]) trg.slots[0], src, value);
        value.slots[0] = null;
    }

    public static void setupBranch(int key, Unit value) {
        Unit branch = BoardLayout.nthChild(CodeRewriter.branchIndex(key), (Unit) value.slots[2]);
        int width = 120;
        // Width 128 is used only when this key is the current one and its entry is enabled.
        // Otherwise the width is 120.
        if (value.stats[0] == key && ((int[]) value.slots[7])[key] == 1) {
            width = 128;
        }

        int textStyleIndex = 3;
        int labelStyleIndex = 5;
        if (((int[]) value.slots[7])[key] == 1) {
            textStyleIndex = value.stats[0] != key ? 2 : 1;
            labelStyleIndex = value.stats[0] != key ? 6 : 5;
            CodeRewriter.setStateFlag(value.stats[0] == key, branch);
        } else {
            CodeRewriter.setStateFlag(false, branch);
        }

        Unit textStyle = (Unit) CodeRewriter.getEntry(textStyleIndex, (Unit) ((Unit) value.slots[1]).slots[0]);
        Unit labelStyle = (Unit) CodeRewriter.getEntry(labelStyleIndex, (Unit) ((Unit) value.slots[1]).slots[0]);
        Unit node = BoardLayout.nthChild(6, branch);
        CodeGen.setParent(labelStyle, node);
        if (value.stats[0] == key) {
            int targetPos = 2 * CodeRewriter.getLineHeight(node) + 1 + 1;
            Unit unit6 = BoardLayout.nthChild(3, (Unit) value.slots[2]);
            setPosition(CodeGen.getPosition(unit6),
                    (short) (CodeRewriter.getY(branch) + targetPos), unit6);
            CodeRewriter.setStateFlag(false,
                    BoardLayout.nthChild(5, (Unit) value.slots[2]));
            unit6 = BoardLayout.nthChild(7, (Unit) value.slots[2]);
            setPosition(CodeGen.getPosition(unit6),
                    (short) (CodeRewriter.getY(branch) + targetPos), unit6);
        }

        BoardLayout.applyAt(branch, width, 0, textStyle);
    }

    public static void replacePlaceholder(Block block, int blockIndex) {
        Block needle = new Block(CodeGen.loadText((short) 179));
        int idx = CodeRewriter.indexOfSubsequence(needle, block);
        Block replacement = CodeGen.loadText(67 + blockIndex);
        int len = CodeGen.arrayLength(needle.elements);

        replaceRange(idx, replacement, len, block);
    }


    public static boolean findBestTarget(int dir, boolean apply, Unit unit) {
        int step, start, end, best;
        step = 1; start = 0; end = 0;
        best = ((Unit) unit.slots[5]).stats[0];
        switch (dir) {
            case 0: step = -1; start = ((Unit) unit.slots[5]).stats[0] - 1; break;
            case 1: end = ((Unit) unit.slots[5]).stats[0] - 1; break;
            case 2: step = -1; start = ((Unit) unit.slots[5]).stats[3] - 1; best = ((Unit) unit.slots[5]).stats[3]; break;
            case 3: end = ((Unit) unit.slots[5]).stats[3] - 1; best = ((Unit) unit.slots[5]).stats[3]; break;
            default: break;
        }

        int bestIndex = -1;
        int lines = (dir == 1 || dir == 0) ? ((Unit) unit.slots[5]).stats[3]
                                           : ((Unit) unit.slots[5]).stats[0];

        for (int line = 0; line < lines; line++) {
            boolean foundAnchor = false;
            int bestDist = (dir == 1 || dir == 0) ? ((Unit) unit.slots[5]).stats[0]
                                                  : ((Unit) unit.slots[5]).stats[3];
            int bestCell = -1;
            int anchor = -1;

            // the scan always visits at least the starting cell
            int pos = start;
            do {
                int cell = (dir == 1 || dir == 0)
                        ? BoardLayout.lookupTileIndex(line, pos, (Unit) unit.slots[5])
                        : BoardLayout.lookupTileIndex(pos, line, (Unit) unit.slots[5]);

                // Cells before the first cell equal to unit.stats[2] are skipped; each cell of
                // that country moves the anchor to its position.
                if (!foundAnchor) {
                    foundAnchor = (cell == unit.stats[2]);
                    anchor = pos;
                } else if (cell == unit.stats[2]) {
                    anchor = pos;
                    bestDist = (dir == 1 || dir == 0) ? ((Unit) unit.slots[5]).stats[0]
                                                      : ((Unit) unit.slots[5]).stats[3];
                    bestCell = -1;
                } else if (cell != unit.stats[2] && cell != -1 && cell != 8 && cell != 9 && cell != 10 && cell != 11) {
                    int distance = pos - anchor;
                    if (distance < 0) distance = -distance;
                    if (distance < bestDist) {
                        bestDist = pos - anchor;
                        if (bestDist < 0) bestDist = -bestDist;
                        bestCell = cell;
                    }
                }
                pos += step;
            } while ((dir == 0 || dir == 2) ? pos > end : pos < end);

            if (bestDist < best) {
                best = bestDist;
                bestIndex = bestCell;
            }
        }

        boolean result = (bestIndex != -1);
        if (result && apply) {
            Board.drawBoard(bestIndex, unit);
        }
        return result;
    }

    public static void processPending(Unit unit) {
        if (unit.stats[0] != 12) {
            CodeGen.resetSlotsFor(unit.stats[0], (Unit) unit.slots[4]);
        }
    }

    public static void dispatchAction(int dir, boolean apply, Unit unit, Unit other) {
        // Dispatches on the kind of the other unit. Kinds listed in the first group do nothing;
        // kinds without special handling end in copyProperty.
        switch (other.type) {
            case 0: case 8: case 20: case 30: case 33: case 39:
            case 46: case 47: case 49: case 51: case 60: case 76:
            case 80: case 81: case 92: case 102: case 109: case 114:
            case 124: case 125: case 135: case 141: case 142: case 147:
            case 149: case 154: case 167: case 174: case 184: case 201:
            case 205: case 208: return;

            case 19: case 216: case 229:
                CodeRewriter.copyProperty(dir, apply, unit, other);
                return;

            case 97:
                if (dir != 7) {
                    CodeRewriter.copyProperty(dir, apply, unit, other);
                } else if (apply) {
                    int[] values = (int[]) other.slots[4];
                    for (int i = 0; i < 1; i++) {
                        values[i] = ((int[]) unit.slots[1])[i];
                        if ((byte) unit.state != 0) {
                            values[i] += ((int[]) unit.slots[1])[4 + i];
                        }
                    }
                    BoardLayout.setIcon(values[0], other);
                } else {
                    int[] values = new int[1];
                    values[0] = other.stats[0];
                    for (int i = 0; i < 1; i++) {
                        ((int[]) unit.slots[1])[4 + i] = values[i];
                    }
                }
                return;

            case 231:
                switch (dir) {
                    case 8: {
                        if (apply) {
                            int[] values = (int[]) unit.slots[1];
                            short[] shorts = new short[3];
                            if ((byte) unit.state != 0) {
                                shorts[0] = (short) ((byte) (values[0] + values[4]) & 0xff);
                                shorts[1] = (short) ((byte) (values[1] + values[5]) & 0xff);
                                shorts[2] = (short) ((byte) (values[2] + values[6]) & 0xff);
                            } else {
                                shorts[0] = (short) ((byte) values[0] & 0xff);
                                shorts[1] = (short) ((byte) values[1] & 0xff);
                                shorts[2] = (short) ((byte) values[2] & 0xff);
                            }
                            setColor(shorts, other);
                        } else {
                            short[] shorts = (short[]) other.slots[2];
                            int[] values = (int[]) unit.slots[1];
                            values[4] = shorts[0];
                            values[5] = shorts[1];
                            values[6] = shorts[2];
                        }
                        return;
                    }
                    default:
                        // Fall through to default copyProperty below
                        break;
                }
                break;

            default:
                // Only handle specific cases via switch, fall through to default for others
                if (apply) {
                    switch (dir) {
                        case 13: {
                            short[] bounds = getBounds(unit);
                            short x = bounds[0], y = bounds[1], width = bounds[2], height = bounds[3];
                            short oldX = other.index, oldY = other.limit;
                            setRect(x, y, width, height, other);
                            CodeGen.moveBy((short)(x - oldX), (short)(y - oldY), other);
                            return;
                        }
                        default:
                            break;
                    }
                } else {
                    switch (dir) {
                        case 13:
                            setBounds(other.index, other.limit, other.level, other.target, unit);
                            return;
                        default:
                            break;
                    }
                }
                // fall through to default copyProperty below
                break;
        }
        CodeRewriter.copyProperty(dir, apply, unit, other);
    }

    public static void setEnabledIfAttached(boolean apply, Unit unit) {
        Unit other = unit, top;
        // Walks getParent until it returns null, so top ends as the last unit in the chain.
        // Layout only runs when that last unit is the root.
        do { top = other; other = CodeRewriter.getParent(other); } while (other != null);
        if (top == getRoot()) {
            invalidate(unit);
            setEnabledRecursive(apply, unit);
        }
    }

    public static void advanceState(Unit unit, Unit other, Unit source) {
        if (source.type != 21) {
            int depth = CodeGen.getDepth(unit);
            if (depth == 2) {
                unit.stats[4] = 3;
            } else if (depth == 3) {
                unit.stats[4] = 4;
            } else if (depth == 4) {
                unit.stats[4] = 5;
            } else if (depth == 5) {
                Unit hub = (Unit) ((Unit) getRoot().slots[10]).slots[13];
                BoardLayout.applyOpcode(13,
                        CodeRewriter.readArg(BoardLayout.lookupSlot(CodeRewriter.readArg(unit), 3, other)),
                        CodeRewriter.readArg(BoardLayout.lookupSlot(CodeRewriter.readArg(unit), 4, other)),
                        hub);
                unit.stats[4] = 6;
                Unit[] children = children(other);
                for (int i = 0; i < BoardLayout.getSize(other); i++) {
                    Unit child = children[i];
                    if (CodeRewriter.readArg(child) != CodeRewriter.readArg(unit)) {
                        child.stats[7] = 2;
                    } else {
                        unit.stats[7] = 1;
                        unit.stats[1] = 1;
                    }
                }
            }
        } else {
            int depth = CodeGen.getDepth(unit);
            if (depth == 2) {
                unit.stats[4] = 3;
            } else if (depth == 3) {
                unit.stats[4] = 5;
            } else if (depth == 5) {
                Unit hub = (Unit) ((Unit) getRoot().slots[10]).slots[13];
                BoardLayout.applyOpcode(14,
                        CodeRewriter.readArg(otherOfPair(unit, other, source)),
                        0, hub);
                unit.stats[4] = 6;
                // The depth check and the child marking both go through otherOfPair, which is called
                // again each time rather than cached.
                if (CodeGen.getDepth(otherOfPair(unit, other, source)) == 6) {
                    unit.stats[7] = 3;
                    unit.stats[2] = 0;
                }
                Unit child = otherOfPair(unit, other, source);
                child.stats[7] = 2;
                child.stats[1] = 2;
            }
        }

    }

    public static boolean handleEvent(Unit unit, int code, int arg, Unit target) {
        if (code == -114) {
            CodeGen.isInFocus(target);
            return true;
        }
        if (code == -128) {
            if ((Unit) target.slots[5] != null) {
                boolean flag = (arg != 0);
                CodeRewriter.showArrow(flag, false, (Unit) target.slots[5]);
                CodeRewriter.showArrow(flag, false, (Unit) target.slots[6]);
            }
            return false;
        }
        if (code == -125) {
            boolean flag0 = (Unit) target.slots[5] != null
                    && BoardLayout.sameContents(unit, (Unit) target.slots[5]);
            boolean flag1 = (Unit) target.slots[6] != null
                    && BoardLayout.sameContents(unit, (Unit) target.slots[6]);
            if ((arg == 0 || 3 == arg) && (flag0 || flag1)) {
                CodeRewriter.deliverEvent(target, -111, 1, target);
            }
            return false;
        }
        if (code == -121 || code == -120 || code == -119) {
            int dir = 0;
            if (target.flags[1] != 0) {
                if (arg == 1) dir = -1;
                else if (arg == 2) dir = 1;
            } else {
                if (arg == 3) dir = -1;
                else if (arg == 4) dir = 1;
            }
            if (dir != 0) {
                if (target.stats[1] <= 0) return true;
                if ((Unit) target.slots[5] != null) {
                    Unit given = dir == 1 ? (Unit) target.slots[5] : (Unit) target.slots[6];
                    CodeGen.setActiveFlag(code != -121, given);
                } else if (code == -121) {
                    CodeRewriter.deliverEvent(target, -111, 1, target);
                }
                if (code == -119) {
                    if (target.type != 99) {
                        CodeRewriter.moveSelection(dir, true, target);
                    } else {
                        CodeRewriter.moveSelection(dir, true, target);
                    }
                }
                return true;
            } else {
                if (target.type != 99) return false;
                boolean hadSearch = CodeRewriter.hasFlag(target);
                boolean handled = false;
                for (int i = 0; i < target.stats[1]; i++) {
                    Unit child = ((Unit[]) target.slots[4])[i];
                    if ((child.flags[1] != 0 || !hadSearch) && arg == ((byte) child.flags[4])) {
                        BoardLayout.setHighlight(i, true, true, true, target);
                        boolean flag = code != -121;
                        CodeGen.setActiveFlag(flag, child);
                        handled = true;
                        break;
                    }
                }
                if (handled) return true;
            }
        }
        return false;
    }

    public static int indexOfChild(Unit unit) {
        int index = -1;
        Unit parent = CodeRewriter.getParent(unit);
        if (parent != null) {
            short count = CodeRewriter.countChain(parent);
            for (int i = 0; i < count && index == -1; i++) {
                if (BoardLayout.childAt(i, parent) == unit) {
                    index = i;
                }
            }
        }
        return index;
    }

    public static void layoutPanels(Unit unit) {
        if (unit.stats[3] != 0) {
            CodeRewriter.bringToFront((Unit) unit.slots[21]);
            boolean flag = (unit.stats[3] == 2);
            CodeRewriter.setStateFlag(flag, (Unit) unit.slots[20]);
            CodeRewriter.setStateFlag(flag, (Unit) unit.slots[10]);
            boolean flag1 = (unit.stats[3] == 1);
            CodeRewriter.setStateFlag(flag1, (Unit) unit.slots[19]);
            CodeRewriter.setStateFlag(flag1, (Unit) unit.slots[9]);
            setText(new Block(CodeGen.getText((Unit) unit.slots[18])), (Unit) unit.slots[17]);
            CodeRewriter.setStateFlag(false, (Unit) unit.slots[18]);
            CodeRewriter.setStateFlag(false, (Unit) unit.slots[11]);
            if (!isTerminal((Unit) unit.slots[12]) && !isTerminal((Unit) unit.slots[13])) {
                BoardLayout.setParent((Unit) unit.slots[21], (Unit) unit.slots[12]);
                BoardLayout.setParent((Unit) unit.slots[21], (Unit) unit.slots[13]);
            }
            if (CodeRewriter.getParent((Unit) unit.slots[12]) == (Unit) unit.slots[21]
                    && CodeRewriter.getParent((Unit) unit.slots[13]) == (Unit) unit.slots[21]) {
                CodeRewriter.setPanelsShown(true, unit);
                Unit first = (Unit) unit.slots[12];
                setPosition((short) ((getSpanOf((Unit) unit.slots[21]) - getSpanOf((Unit) unit.slots[12])) / 2),
                        (short)(CodeRewriter.getY((Unit) unit.slots[19]) + (CodeRewriter.getHeight((Unit) unit.slots[19]) - CodeRewriter.getHeight((Unit) unit.slots[12])) / 2),
                        first);
                Unit second = (Unit) unit.slots[13];
                setPosition((short) ((getSpanOf((Unit) unit.slots[21]) - getSpanOf((Unit) unit.slots[13])) / 2),
                        (short)(CodeRewriter.getY((Unit) unit.slots[19]) + (CodeRewriter.getHeight((Unit) unit.slots[19]) - CodeRewriter.getHeight((Unit) unit.slots[13])) / 2),
                        second);
            }
        }
    }

    public static boolean isActive(Unit unit) {
        boolean result;
        if (unit.type != 135) {
            result = unit.state != 0;
        } else {
            result = unit.state != 0;
        }
        return result;
    }

    public static void resetObject(Unit unit) {
        switch (unit.type) {
            case 110:
                CodeGen.resetSubtree((Unit) ((Unit) unit.slots[6]).slots[0]);
                if ((Unit) unit.slots[13] != null) {
                    CodeRewriter.release((Unit) unit.slots[13]);
                    unit.slots[13] = null;
                }
                unit.slots[13] = new Unit(54);
                if ((Unit) unit.slots[14] != null) {
                    CodeRewriter.release((Unit) unit.slots[14]);
                    unit.slots[14] = null;
                }
                unit.slots[14] = new Unit(112);
                unit.slots[0] = null;
                unit.slots[0] = new Unit(77);
                unit.slots[18] = null;
                unit.slots[18] = new Unit((Unit) unit.slots[14], (Unit) unit.slots[13], 57);
                unit.slots[17] = null;
                unit.slots[17] = new Unit(82);
                Unit node = (Unit) unit.slots[14];
                CodeRewriter.release((Unit) node.slots[1]);
                node.slots[1] = null;
                node.slots[1] = new Unit((int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[1],
                        (int[]) ((Unit) ((Unit) getRoot().slots[10]).slots[17]).slots[4]);
                break;
            case 72:
                resetObject((Unit) unit.slots[10]);
                break;
            default:
                for (int i = 0; i < ((int[]) unit.slots[4]).length; i++) {
                    ((int[]) unit.slots[4])[i] = 0;
                }
                ((Unit) unit.slots[2]).stats[0] = 0;
                break;
        }
    }

    public static void allocate(short type, int slotCount, int flagCount, int statCount, Unit unit) {
        unit.type = type;
        if (slotCount != 0) unit.slots = new Object[slotCount];
        if (flagCount != 0) unit.flags = new short[flagCount];
        if (statCount != 0) unit.stats = new int[statCount];
    }

    public static void placeScrollThumb(Unit unit) {
        if (((Unit) unit.slots[1]).stats[1] != 0
                && CodeGen.getSize((Unit) unit.slots[1]) > CodeRewriter.getViewSpan((Unit) unit.slots[1])) {
            int span = CodeRewriter.getHeight((Unit) unit.slots[2]) - CodeRewriter.getHeight((Unit) unit.slots[0]);
            Unit target = (Unit) unit.slots[1];
            short[] offsets = new short[2];
            CodeGen.computeOffset(offsets, CodeRewriter.findFirstVisible(target), false, (Unit) target.slots[7]);
            int ratio;
            if (target.flags[1] != 0) {
                short limit = CodeGen.computeOffset2(target);
                if (CodeRewriter.getHeight((Unit) target.slots[7]) >= limit) {
                    ratio = 0;
                } else {
                    ratio = (int)(((long) -offsets[1] << 16) / (limit - CodeRewriter.getHeight((Unit) target.slots[7])));
                }
            } else {
                short limit = BoardLayout.getContentWidth(target);
                if (getSpanOf((Unit) target.slots[7]) >= limit) {
                    ratio = 0;
                } else {
                    ratio = (int)(((long) -offsets[0] << 16) / (limit - getSpanOf((Unit) target.slots[7])));
                }
            }
            short thumbY = (short) (ratio * span >> 16);
            if (thumbY > span) thumbY = (short) span;
            Unit source = (Unit) unit.slots[0];
            setPosition(CodeGen.getPosition((Unit) unit.slots[0]), thumbY, source);
        }
    }

    public static boolean isBusy(Unit unit) {
        boolean result;
        if (unit.stats[4] == 2) {
            result = true;
        } else {
            result = unit.stats[4] == 3;
        }
        return result;
    }

    public static void addElement(int x1, int y1, int x2, int y2, Unit unit) {
        ((Unit[]) unit.slots[19])[unit.stats[5]] = new Unit(231);
        BoardLayout.setParent((Unit) unit.slots[12], ((Unit[]) unit.slots[19])[unit.stats[5]]);
        if (x1 == x2) {
            Unit item = ((Unit[]) unit.slots[19])[unit.stats[5]];
            short x = (short)(x1 * CodeRewriter.getCellSize(unit) + unit.level + (CodeRewriter.getCellSize(unit) - 3) / 2);
            int minY = y1 < y2 ? y1 : y2;
            short y = (short)(minY * getSpacing(unit) + unit.kind + (getSpacing(unit) - 4) / 2);
            setPosition(x, y, item);
            Unit tail = ((Unit[]) unit.slots[19])[unit.stats[5]];
            int span = y2 - y1;
            if (span < 0) span = -span;
            CodeGen.setSize((short) 3, (short)(span * getSpacing(unit) + 4), tail);
        } else if (y1 == y2) {
            Unit item = ((Unit[]) unit.slots[19])[unit.stats[5]];
            int minX = x1 < x2 ? x1 : x2;
            short x = (short)(minX * CodeRewriter.getCellSize(unit) + unit.level + (CodeRewriter.getCellSize(unit) - 3) / 2);
            short y = (short)(y1 * getSpacing(unit) + unit.kind + (getSpacing(unit) - 4) / 2);
            setPosition(x, y, item);
            Unit tail = ((Unit[]) unit.slots[19])[unit.stats[5]];
            int span = x2 - x1;
            if (span < 0) span = -span;
            CodeGen.setSize((short)(span * CodeRewriter.getCellSize(unit) + 3), (short) 4, tail);
        }
        Unit item = ((Unit[]) unit.slots[19])[unit.stats[5]];
        setColor(BoardLayout.makeColor(0, 0, 0), item);
        int[] stats = unit.stats;
        int idx = 5;
        stats[idx] = stats[idx] + 1;
    }

    public static void applyPreset(Unit unit, int preset) {
        switch (preset) {
            case 0:
                BoardLayout.presetBoard(unit, 0, 3);
                break;
            case 1:
                BoardLayout.presetBoard(unit, 0, 2);
                break;
            case 2:
                BoardLayout.presetBoard(unit, 0, 4);
                break;
            case 3:
                BoardLayout.presetBoard(unit, 2, 3);
                break;
            case 4:
                BoardLayout.presetBoard(unit, 2, 2);
                break;
            case 5:
                BoardLayout.presetBoard(unit, 2, 4);
                break;
            case 6:
                BoardLayout.presetBoard(unit, 1, 3);
                break;
            case 7:
                BoardLayout.presetBoard(unit, 1, 2);
                break;
            case 8:
                BoardLayout.presetBoard(unit, 1, 4);
                break;
        }
    }

    public static void stepState(Unit unit) {
        short type = unit.type;
        if (type != 161) {
            if (type != 101) {
                if (type != 75) {
                    if (type != 199) {
                        if (type != 224) {
                            unit.stats[3] = 8;
                            unit.stats[2]++;
                        } else {
                            unit.state = 0;
                        }
                    } else {
                        if (unit.stats[3] == 0) {
                            CodeGen.runUntilStop(unit);
                        }
                        unit.stats[3] = 10;
                        unit.stats[2]++;
                    }
                } else {
                    unit.state = 0;
                    if (unit.stats[0] == 0) {
                        unit.stats[0] = 1;
                        unit.stats[1] = ((int[]) unit.slots[0])[1];
                        BoardLayout.applyOpcode(21, 0, 0, (Unit) ((Unit) getRoot().slots[10]).slots[13]);
                    } else {
                        unit.stats[0] = 2;
                        BoardLayout.applyOpcode(10, 0, 0, (Unit) ((Unit) getRoot().slots[10]).slots[13]);
                    }
                }
            } else {
                stepState(((Unit[]) unit.slots[0])[unit.stats[0]]);
                unit.stats[0] = -1;
            }
        } else {
            if (((int[]) unit.slots[0])[unit.stats[0]] > 0) {
                ((int[]) unit.slots[0])[unit.stats[0]]--;
            }
            unit.stats[0] = 6;
        }
    }

    public static int textWidth(Block block, Unit unit) {
        return CodeRewriter.measureWidth(block, 0, CodeGen.arrayLength(block.elements), true, unit);
    }

    public static void loadProducts(int code, Unit unit) {
        unit.stats[4] = code;
        if (BoardLayout.isReady(unit)) {
            int count = 0;
            if ((Block[]) unit.slots[2] == null) {
                Block block = new Block(readAppProperty(CodeRewriter.encodeString("MG_PRODUCTS")));
                if (CodeGen.hasValue(block)) {
                    Block separator = new Block(CodeRewriter.encodeString(","));
                    Unit pair = new Unit(block, separator);
                    count = BoardLayout.countItems(pair);
                    Block[] blocks = BoardLayout.splitItems(pair, count, unit);
                    unit.slots[2] = blocks;
                }
                if (unit.stats[4] == 2) {
                    int written = 0;
                    Block[] blocks = new Block[count];
                    for (int i = 0; i < count; i++) {
                        blocks[i] = null;
                        blocks[written++] = ((Block[]) unit.slots[2])[i];
                    }
                    unit.slots[2] = null;
                    unit.slots[2] = blocks;
                    count = written;
                }
                unit.stats[2] = count;
                unit.stats[5] = count;
            }
            if ((Block[]) unit.slots[3] == null) {
                Block block = (Block) CodeRewriter.getEntry(0, (Unit) ((Unit) unit.slots[0]).slots[0]);
                Block separator = new Block(CodeRewriter.encodeString(","));
                Unit pair = new Unit(block, separator);
                unit.stats[3] = BoardLayout.countItems(pair);
                Block[] blocks = BoardLayout.splitItems(pair, unit.stats[3], unit);
                unit.slots[3] = blocks;
            }
            boolean found = false;
            for (int i = 0; i < unit.stats[3] && unit.stats[2] > 0 && !found; i++) {
                Block block = ((Block[]) unit.slots[3])[i];
                for (int j = 0; j < unit.stats[2] && !found; j++) {
                    found = BoardLayout.sameContents(((Block[]) unit.slots[2])[j], block);
                }
            }
            if (!found) {
                unit.stats[4] = 0;
            }
        }
    }

    public static boolean isGoalUnfinished(Unit unit) {
        return !(((Unit) unit.slots[3]).stats[0] == 2);
    }


    /** Registers node in the registry of the given root and marks its area for redraw. */
    public static void attach(Unit node, Unit root) {
        Vector registry = (Vector) ((Unit) root.slots[6]).slots[0];
        if (registry.indexOf(node) < 0) {
            registry.addElement(node);
        }
        invalidate(node);
    }

    /** Gives node the focus chain of the current root and marks it for redraw. */
    public static void activate(Unit node) {
        setFocus(node, getRoot());
        invalidate(node);
    }

    /** Moves the focus to child index of a unit's view, or to the unit when it has no such child. */
    public static void focus(int index, Unit container) {
        Unit view = CodeRewriter.findRoot(container);
        Unit child = view == null ? null : BoardLayout.nthChild(index, view);
        setFocus(child != null ? child : container, getRoot());
    }

    /**
     * A hidden unit that still holds the focus hands it back to the root, the same way
     * setEnabledRecursive does for a disabled node.
     */
    public static void releaseFocus(Unit unit, Unit root) {
        if (CodeGen.isInFocus(unit)) {
            setFocus(root, root);
        }
    }

    /**
     * An item released on a screen (index in its list, or a soft key's place in the view) runs
     * its command (CodeRewriter.getCode) on the screen; the list is the one in
     * slots[14..19] that holds the focused item there.
     */
    public static boolean handleIndex(int index, Unit screen) {
        // A soft key of the screen (slots[7], slots[8]: at its place in the view) that was just
        // pressed (flags[2] 0) runs its command.
        for (int slot = 7; slot <= 8 && slot < screen.slots.length; slot++) {
            Unit label = screen.slots[slot] instanceof Unit ? (Unit) screen.slots[slot] : null;
            if (label != null && label.type == 173 && label.flags[2] == 0 && CodeRewriter.indexOfItem(label) == index) {
                return handleCommand(CodeRewriter.getCode(label), screen);
            }
        }
        Unit focus = (Unit) getRoot().slots[4];
        for (int slot = 14; slot <= 19 && slot < screen.slots.length; slot++) {
            if (screen.slots[slot] instanceof Unit) {
                Unit list = (Unit) screen.slots[slot];
                if ((list.type == 99 || list.type == 111) && index >= 0 && index < list.stats[1]
                        && ((Unit[]) list.slots[4])[index] == focus) {
                    return handleCommand(CodeRewriter.getCode(focus), screen);
                }
            }
        }
        return false;
    }

    /** Sets the position and size of a screen root and marks the new area for redraw. */
    public static void setViewport(short x, short y, short width, short height, Unit root) {
        invalidate(root);
        root.index = x;
        root.limit = y;
        root.level = width;
        root.target = height;
        invalidate(root);
    }

    /**
     * Sends navigator command cmd (root.slots[10].slots[7]) for unit, which the navigator runs at
     * once (dispatchInstruction). A screen (CodeGen.detachAll's -75 when its time is up) sends
     * it only while it is the top screen, so that it does not close a screen shown above it.
     */
    public static void postEvent(int cmd, Unit unit) {
        Unit nav = (Unit) ((Unit) getRoot().slots[10]).slots[7];
        if (!CodeRewriter.isStacked(unit) || CodeGen.getTopScreen((Unit) nav.slots[0]) == unit) {
            Board.dispatchInstruction(cmd, nav);
        }
    }

    /** Ends the pressed (dragged) state of an item held in flags[2]. */
    public static void setDragging(boolean dragging, Unit unit) {
        unit.flags[2] = (short) (dragging ? 1 : 0);
        invalidate(unit);
    }

    /** A collapsed board disables the four sub-units in slots[27]; an expanded one enables them. */
    public static void setCollapsed(boolean collapsed, Unit unit) {
        if (unit.slots.length > 27 && unit.slots[27] != null) {
            setQuadFlags(!collapsed, unit);
        }
    }

    /**
     * Edit mode of a board (kinds 81, 201) is stats[6] (flags[1] is its visibility,
     * CodeGen.setVisible); BoardLayout.isEditing reads it. The entry being edited has its panel.
     */
    public static void setEditable(boolean editable, Unit board) {
        board.stats[6] = editable ? 1 : 0;
        if (editable) {
            BoardLayout.buildEntry(((Unit[]) board.slots[16])[board.stats[2]]);
        }
        invalidate(board);
    }

    /** Flips the on/off state of a unit. */
    public static void toggle(Unit unit) {
        unit.state = (short) (unit.state != 0 ? 0 : 1);
    }

    /**
     * Text of a soft key or title label; the label keeps its own copy of the shared text. A soft
     * key (kind 173) shows it in its text child, a steps panel (47, 109) in the first child of
     * its view.
     */
    public static void setTitle(Block text, Unit label) {
        Unit target = label.type == 173 ? BoardLayout.nthChild(0, label) : label;
        if (label.type == 47 || label.type == 109) {
            target = BoardLayout.nthChild(0, CodeRewriter.findRoot(label));
        }
        // The same text again (the soft keys that a screen's step sets in every frame) changes
        // nothing.
        if (!(target.slots[6] instanceof Block && BoardLayout.sameContents((Block) target.slots[6], text))) {
            CodeGen.setLabelText(new Block(text), target);
        }
    }

    /** Line thickness of the selection boxes and bars on a grid board: a third of the cell height. */
    public static short getLineThickness(Unit board) {
        return (short) (getSpacing(board) / 3);
    }

    /** The width used by a label at its last measure is its current width. */
    public static short getWrapWidth(Unit unit) {
        return unit.level;
    }

    /** A data block waits in the load queue while its state is 1. */
    public static boolean isQueued(Unit block) {
        return block.state == 1;
    }

    /** Index into the byte map of a selector: codes beyond the map use its last entry. */
    public static int lookupIndex(short ref, Unit unit) {
        int last = ((byte[]) unit.slots[2]).length - 1;
        if (ref < 0) {
            return 0;
        }
        return ref > last ? last : ref;
    }

    /** Army group x of a unit that keeps its groups in the Unit array of slots[4]. */
    public static Unit getArmyGroup(int x, Unit unit) {
        return ((Unit[]) unit.slots[4])[x];
    }

    /** Puts child at position index of a kind-101 container (its Unit array in slots[0]). */
    public static void setChildAt(int index, Unit child, Unit container) {
        ((Unit[]) container.slots[0])[index] = child;
    }

    /**
     * Layout mode of an item group: 0 row, 1 table, 2 column; other values leave it as it is. A
     * target's record (kind 79) is no group of views and keeps its order.
     */
    public static int getLayoutMode(Unit items) {
        return items.type == 79 ? -1 : items.rank;
    }

    /** Lays the children out in a table as many columns wide as fit in the group's width. */
    public static void layoutTable(Unit items, Unit owner, Unit panel) {
        short x = 0;
        short y = 0;
        short rowHeight = 0;
        for (Unit child = (Unit) items.slots[3]; child != null; child = (Unit) child.slots[0]) {
            if (x > 0 && x + getSpanOf(child) > items.level) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            setPosition(x, y, child);
            x += getSpanOf(child);
            if (CodeRewriter.getHeight(child) > rowHeight) {
                rowHeight = CodeRewriter.getHeight(child);
            }
        }
    }

    /** Applies style variant n to a text label, or state code n to any other unit. */
    public static void setStyle(Unit unit, int n) {
        if (unit.type == 19) {
            Unit[] variants = (Unit[]) unit.slots[4];
            if (variants != null && n < variants.length) {
                CodeGen.setParent(variants[n], unit);
            }
            return;
        }
        BoardLayout.setStateCode((short) n, unit);
    }

    /**
     * Picks the style variant of a cell label: the last flag that is set wins (1 candidate, 2
     * movable, 3 special, 4 reserved); none set gives the base style.
     */
    public static void styleCell(Unit label, boolean candidate, boolean movable, boolean special, boolean extra) {
        int variant = extra ? 4 : special ? 3 : movable ? 2 : candidate ? 1 : 0;
        Unit[] variants = label == null ? null : (Unit[]) label.slots[4];
        if (variants == null) {
            return;
        }
        if (variant >= variants.length) {
            variant = variants.length - 1;
        }
        CodeGen.setParent(variants[variant], label);
    }

    /** After reading a label's style variants, every missing variant falls back to the base style. */
    public static void fillMissingVariants(Unit label) {
        Unit[] variants = (Unit[]) label.slots[4];
        for (int i = 0; i < variants.length; i++) {
            if (variants[i] == null) {
                variants[i] = (Unit) label.slots[3];
            }
        }
    }

    /**
     * Runs the kind's init step for a freshly built sub-screen; an empty slot is allowed. An item
     * (the chooser's closed entries) is drawn again.
     */
    public static void refresh(Unit unit) {
        // The navigator's screen stack (kind 43) leaves its top screen.
        if (unit != null && unit.type == 43) {
            BoardLayout.back((Unit) unit.slots[1]);
        } else if (unit != null && unit.type == 173) {
            invalidate(unit);
        } else if (unit != null) {
            runInitStep(unit);
        }
    }

    /** Selection on a tab strip, board, list or a screen holding one; other kinds have none. */
    public static void select(int index, Unit unit) {
        switch (unit.type) {
            case 60:
            case 81:
            case 125:
            case 201:
                drawBoard(index, unit);
                return;
            case 35:
                select(index, (Unit) unit.slots[14]);
                return;
            case 193:
                select(index, (Unit) unit.slots[16]);
                return;
            case 39:
                select(index, (Unit) unit.slots[6]);
                return;
            case 167:
                // the tab strip: sub-blocks 0..2 are the tabs
                for (int i = 0; i < 3; i++) {
                    CodeRewriter.setStateFlag(i == index, getSubBlock(i, unit));
                }
                unit.stats[0] = index;
                return;
            case 99:
            case 111:
                if (index >= 0) {
                    CodeGen.selectEntry(index, false, unit);
                }
        }
    }

    /** Shows the detail view of entry index (built from its screen data on first use) and hides the others. */
    public static void setVisible(int index, Unit screen) {
        Unit[] views = (Unit[]) screen.slots[20];
        if (index >= 0 && index < views.length && views[index] == null) {
            Unit holder = ((Unit[]) screen.slots[16])[index];
            views[index] = (Unit) CodeRewriter.getEntry(-1, (Unit) holder.slots[0]);
            BoardLayout.setParent((Unit) screen.slots[9], views[index]);
        }
        for (int i = 0; i < views.length; i++) {
            if (views[i] != null) {
                CodeRewriter.setStateFlag(i == index, views[i]);
            }
        }
    }

    /**
     * Confirms the prompt of a kind-141 wrapper: its step chain is finished and its text rebuilt
     * from the current target.
     */
    public static void confirmPrompt(Unit unit) {
        finishChain((Unit) unit.slots[2]);
        CodeGen.rebuildText(unit);
    }

    /**
     * First layout step of a page: its transition, the timeline in slots[12], starts from its
     * beginning unless it is running (a page laid out again while it moves in).
     */
    public static void playTransition(Unit unit) {
        if (unit.slots.length > 12 && unit.slots[12] instanceof Unit && ((Unit) unit.slots[12]).type == 20) {
            CodeRewriter.play((Unit) unit.slots[12]);
        }
    }

    /** Per-frame panel step of a screen: its instruction panel (kind 124, slots[10]) follows the screen. */
    public static void resetPanels(Unit screen) {
        if (screen.slots.length > 10 && screen.slots[10] instanceof Unit && ((Unit) screen.slots[10]).type == 124) {
            CodeRewriter.scrollBack((Unit) screen.slots[10]);
        }
    }

    /** Clears the chosen country of the panel controller (kind 112) and of its tracker. */
    public static void resetPanel(Unit controller) {
        Unit tracker = controller.type == 112 ? (Unit) controller.slots[1] : controller;
        tracker.stats[0] = -1;
        tracker.stats[1] = -1;
    }

    /**
     * After the cursor of a kind-39 wrapper moved: the region now under it can be taken (37). The
     * message panel stays closed, as the wrapper takes the arrows only while it is.
     */
    public static void showTakeLabels(Unit unit) {
        CodeGen.setLabels(7, 37, 8, -14, unit);
    }

    /**
     * World predicates read by the end-of-round awards. The world (kind 54) keeps -1 in stats[0],
     * stats[2] and stats[3] until a selection, a target or a ready mark is recorded there.
     */
    public static boolean isSelected(Unit world) {
        return world.stats[0] != -1;
    }

    public static boolean hasResult(Unit world) {
        return world.stats[2] != -1;
    }

    public static boolean hasPairedResult(Unit world) {
        return world.stats[3] != -1;
    }

    /** A world is alive while its status is not the idle status 6. */
    public static boolean isAlive(Unit world) {
        return world != null && BoardLayout.getCount(world) != 6;
    }

    /**
     * Summed rating that opens a tier: the first country of the tier (CodeGen.fillRange's bounds
     * [0,2), [2,5), [5,8), [8,11), [11,12)), one rating point for each country before it. Any
     * other tier can never be reached.
     */
    public static int getTierThreshold(int tier) {
        switch (tier) {
            case 0:
                return 0;
            case 1:
                return 2;
            case 2:
                return 5;
            case 3:
                return 8;
            case 4:
                return 11;
        }
        return Integer.MAX_VALUE;
    }

    /** Stores level for the entry whose key is key in a kind-197 entry list. */
    public static void setLevel(int key, int level, Unit list) {
        Vector entries = (Vector) list.slots[0];
        for (int i = 0; i < entries.size(); i++) {
            Unit entry = (Unit) entries.elementAt(i);
            if (CodeGen.getKey(entry) == key) {
                entry.stats[0] = level;
            }
        }
    }

    /** Highlights a given item and clears the highlight of the other two in a three-item strip. */
    public static void setSlot(int index, int selected, Unit strip) {
        CodeRewriter.setStateFlag(index == selected, BoardLayout.nthChild(index, strip));
    }

    /** Marks row of the screen's list (slots[14]) as the first row of its group; -1 marks nothing. */
    public static void markItem(int row, Unit screen) {
        if (row != -1) {
            CodeRewriter.setStateFlag(true, BoardLayout.childAt(row, (Unit) screen.slots[14]));
        }
    }

    /** Copies the scalar fields and the array contents of a template into unit. */
    public static void copy(Unit template, Unit unit) {
        unit.state = template.state;
        unit.kind = template.kind;
        unit.phase = template.phase;
        unit.rank = template.rank;
        unit.index = template.index;
        unit.limit = template.limit;
        unit.level = template.level;
        unit.target = template.target;
        if (template.stats != null && unit.stats != null) {
            System.arraycopy(template.stats, 0, unit.stats, 0, Math.min(template.stats.length, unit.stats.length));
        }
        if (template.flags != null && unit.flags != null) {
            System.arraycopy(template.flags, 0, unit.flags, 0, Math.min(template.flags.length, unit.flags.length));
        }
        invalidate(unit);
    }

    /**
     * Places an image by a MIDP anchor inside its parent: LEFT 4, HCENTER 1, RIGHT 8 on x and TOP
     * 16, VCENTER 2, BOTTOM 32 on y.
     */
    public static void setAnchor(Unit unit, int anchor) {
        Unit parent = CodeRewriter.getParent(unit);
        short x = CodeGen.getPosition(unit);
        short y = CodeRewriter.getY(unit);
        if (parent != null) {
            if ((anchor & 1) != 0) {
                x = (short) ((getSpanOf(parent) - getSpanOf(unit)) / 2);
            } else if ((anchor & 8) != 0) {
                x = (short) (getSpanOf(parent) - getSpanOf(unit));
            } else if ((anchor & 4) != 0) {
                x = 0;
            }
            if ((anchor & 2) != 0) {
                y = (short) ((CodeRewriter.getHeight(parent) - CodeRewriter.getHeight(unit)) / 2);
            } else if ((anchor & 32) != 0) {
                y = (short) (CodeRewriter.getHeight(parent) - CodeRewriter.getHeight(unit));
            } else if ((anchor & 16) != 0) {
                y = 0;
            }
        }
        setPosition(x, y, unit);
    }

    /** Undoes the selection for a deselected unit: its selection mark is cleared. */
    public static void releaseToken(Unit unit) {
        CodeGen.setSelection(unit.stats[1], false, unit);
    }

    /**
     * Every child controller kept from slots[10] on must be settled (isEnabled) before the
     * screen is.
     */
    public static boolean checkChildren(Unit unit) {
        for (int i = 10; i < unit.slots.length; i++) {
            Object child = unit.slots[i];
            if (child instanceof Unit && child != unit && !isEnabled((Unit) child)) {
                return false;
            }
        }
        return true;
    }

    /** Text of one queued objective step; a copy, since the caller appends to it. */
    public static Block getStepText(Unit step) {
        return new Block(CodeGen.getInstructionText(step));
    }

    /** Shows text on label line of a view; a sprite as the view's first child shows the icon id. */
    public static void showText(Block text, int line, int id, Unit view) {
        CodeGen.setLabelText(text, BoardLayout.nthChild(line, view));
        Unit icon = BoardLayout.nthChild(0, view);
        if (icon != null && icon.type == 97) {
            BoardLayout.setIcon((short) id, icon);
        }
    }

    /** Marks an item (a soft key or list entry) active or not in flags[2] and redraws it. */
    public static void setActive(boolean active, Unit item) {
        item.flags[2] = (short) (active ? 1 : 0);
        invalidate(item);
    }


    /**
     * Reads the package offset table of an archive (kind 55) that has just opened its reader:
     * after the 8-byte file header come an int count and that many int offsets.
     */
    public static void readOffsetTable(Unit archive) {
        Unit reader = (Unit) archive.slots[0];
        if (reader.slots[2] == null) {
            return;
        }
        BoardLayout.seekTo(8, reader);
        int[] offsets = new int[CodeGen.readInt(reader)];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = CodeGen.readInt(reader);
        }
        archive.slots[2] = offsets;
    }
}
