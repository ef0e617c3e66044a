import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Board {
	public static void shiftEntriesDown(Unit e,int v)
	{
		Nodes.setStateFlag(false,((Unit[]) e.slots[4])[v]);
		int i= e.stats[1] ;
		short h= Nodes.getLength(((Unit[]) e.slots[4])[v]);
		// If v is already the last entry (v == ints[1] - 1) nothing moves and only the count is
		// reduced.
		while (v < i -1)
		{
			// Removes the entry at index v by moving each later entry one slot down and re-placing
			// it at row v, so row spacing stays v * h with h taken from the removed entry's
			// length; the count in ints[1] drops by one afterwards.
			setOwnerItem(v, ((Unit[]) e.slots[4])[v + 1], e);
			setPosition(((short) (((short)(0))) ), ((short) (((short)(v * h))) ), ((Unit[]) e.slots[4])[v]);
			v++;
		}
		e.stats[1]--;
		Widgets.refreshAll(e);
		Widgets.updateScrollArrows(e);
	}
	public static void updateItems(Unit e)
	{
		Screens.acquireLock();
		// Acquires the lock and updates only the first entry, then releases through
		// decrementDepth.
		for (int i=0;i<1;i++)
			Screens.updateCurrent(((Unit[]) e.slots[1])[i]);
		Nodes.decrementDepth();	
	}
	public static void setupScreen(Unit e)
	{
		Unit n= (Unit)Nodes.getValue(0, (Unit)e.slots[6]);
		Unit dr= (Unit)e;
		dr.slots[9] = n;
		((Unit)e.slots[6]) .stats[1] = 3;
		Unit dr2= (Unit)e;
		dr2.slots[11] = (Block)Nodes.getValue( -1 , (Unit)e.slots[6]);
		Unit dr3= (Unit)e;
		Unit dr4=Widgets.loadScreen(65537 + 1);
		dr3.slots[10] = dr4;
		if (e.flags[1]!=0)
		{
			e.slots[13]= (Unit)Nodes.getValue( 10+8, (Unit)((Unit)((Unit)e.slots[10]).slots[0]));
			e.slots[12]= (Unit)Nodes.getValue( 10+9, (Unit)((Unit)((Unit)e.slots[10]).slots[0]));
		}
	}
	/**
	 * Order matters: the value in refs[15] is saved into ints[5] before it is dropped, and
	 * refs[18] is updated and unregistered before the parent link in refs[19] is cleared.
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
				Screens.updateCurrent(((Unit)e.slots[18]));
				Screens.unregisterObject(((Unit)e.slots[18]));
			}
		}
		if ((Unit)e.slots[17] != null)
		{
			attachParent(null, (Unit)e.slots[17]);
			e.slots[17] = null;
		}
		if (((Unit)e.slots[19]) != null)
		{
			Widgets.setParent(null, (Unit)e.slots[19]);
			e.slots[19] = null;
		}
		if (((Unit)e.slots[14]) != null)
			Nodes.releaseNode(((Unit)e.slots[14]));
		Widgets.releaseAll(e);
	}
	public static boolean isActive2(Unit e)
	{
		// Active means a value from 0 to 5 or below -1; -1 alone is excluded.
		if (e.stats[6]<6 && e.stats[6]!= -1)
			return true;
		return false;
	}
	public static void applyAction(int i,Unit e)
	{
		// Kinds 145, 6 and 193 always act; other kinds act for every index except 2.
		boolean x=false;
		switch(e.count)
		{
			case 145:
			case 6:
			case 193:
				x=true;
			break;
			default:
				if (i!=2)
					x=true;
		}
		if (x)
		{
			if (Nodes.canProceed(e))
			{
				Screens.queueMove(7, 39, 8, -14, e);
				Block vec = new Block(Screens.getInstructionCode((Unit) ((Unit)getRoot().slots[10]) .slots[13]));
				switch(e.count)
				{
					case 145:
					case 6:
					case 193:
						Screens.applyLabel(vec,Widgets.getEntry(i), (Unit)e.slots[10]);
					break;
					default:
						applyLabelAt(vec,Widgets.getEntry(i),0 |6 ,1, (Unit)e.slots[10]);
				}
				Nodes.resetTail((Unit)e.slots[10]);
				Nodes.setFlags(false, (Unit)e.slots[11]);
			}
		}
		Nodes.onEvent(i,e);
	}
	public static int findIndexOfLevel(short level, Unit e)
	{
		int l = 0;
		// Walks the ascending thresholds in refs[9] until the next one exceeds level; e.g.
		// thresholds {0, 10, 20, 30} with level 15 give index 1. A level at or above the last
		// threshold reads past the array.
		while (level >= ((short[])e.slots[9])[l + 1])
			l++;
		return l;
	}
	public static Unit findUnitByType(int v, Unit e)
	{
		switch(e.count)
		{
			// Kind 54 delegates to the node in refs[10], so lookups pass through wrapper nodes
			// until a container kind is reached.
			case 54:
				Unit dr=(Unit)e.slots[10];
				return  (Unit)findUnitByType( v, dr);
			case 100:
				Unit unit = null;
				for (int i = 0; i < ((Vector)e.slots[4]).size(); i++)
				{
					if (Nodes.readArg((Unit)((Vector)e.slots[4]).elementAt(i)) == v)
					{
						unit = (Unit)((Vector)e.slots[4]).elementAt(i);
						break;
					}
				}
				return unit;
			default:
				unit = null;
				// Unlike the Vector branch, this loop does not stop at the first match, so the
				// last unit with argument v wins.
				for (int i = 0; i < e.stats[0]; i++)
				{
					if (Nodes.readArg(((Unit[])e.slots[0])[i]) == v)
					{
						unit = ((Unit[])e.slots[0])[i];
					}
				}
				return unit;
		}
	}
	public static void showActivityOptions(Unit e,boolean allowbreakout,boolean arrived,boolean choicemade,boolean instructionsmode)
	{
		Unit scn = (Unit)Widgets.loadScreen(5472423);
		Unit c = (Unit)((Unit)((Unit)scn.slots[0]));
		Unit activityselect_choice =(Unit)Nodes.getValue( 0, c);
		Unit watch_story =(Unit)Nodes.getValue( 3+1, c);
		Unit watch_vid =(Unit)Nodes.getValue( 3+2, c);
		Unit instructions =(Unit)Nodes.getValue( 3, c);
		if (allowbreakout)
			Screens.addOption(activityselect_choice, e);
		else
			if (choicemade)
				Screens.addOption(watch_vid, e);
			else
				Screens.addOption(watch_story, e);
		if (arrived)
			Screens.addOption(activityselect_choice, e);
		if (instructionsmode)
			Screens.addOption(instructions, e);
		setPosition((short) 2,Nodes.getWidth(e),e);
		Nodes.releaseNode(scn);
	}
	public static void updateChoiceStates(Unit e)
	{
			((Unit)e.slots[6]).flag  = 1;
			for (int cv = 0; cv < 3; cv++)
			{
				Unit dr=Nodes.getCurrent((Unit)((Unit)getRoot().slots[10]).slots[13]);
				boolean current = Widgets.isCurrentIndex(((int[])e.slots[7])[cv], dr);
				((int[])((Unit)e.slots[6]) .slots[7])[cv] = !current?1:0;
				Nodes.setItemState(cv, current?0:29, (Unit)e.slots[6]);
			}
	}
	public static boolean matchesKind(Unit e)
	{
		return Nodes.isKind(Widgets.getPosition( (Unit)e.slots[8]),e);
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
		unit.flag = 9999;
		unit.flags[0] = 9999;
		unit.flags[1] = 9999;
		// Every slot of both fresh arrays is cleared explicitly; 9999 marks status, flag and both
		// shorts as not yet set.
		for (int i5 = 0; i5 < ( 9 * 4 + 12); i5++)
			((Unit[])unit.slots[7])[i5] = null;
		for (int i5 = 0; i5 < (5+7); i5++)
			((Unit[])unit.slots[10])[i5] = null;
	}
	public static void setPrimaryFlag(boolean d,Unit e)
	{
		Widgets.setFlagBit( e, -128, d?1:0, (Unit)e);
	}
	private static void setEnabledRecursive(boolean b,Unit e)//activation switch. By this, all children are disabled or enabled
	{
			switch(e.count)
			{
				case 216:
				case 19:
				case 97:
				case 229:
				case 231:
					// Disabling the node currently held in the root's refs[4] first replaces that
					// chain with the root itself.
					if (!b)
						if ((Unit)getRoot().slots[4] == (Unit)e)
							replaceChain(getRoot(),getRoot());
					break;
				default:
					if (!b)
						if ((Unit)getRoot().slots[4] == (Unit)e)
							replaceChain(getRoot(),getRoot());
					Unit e2;
					Unit drn = (Unit)e;
					e2=(Unit)drn.slots[3];
					// Children are linked through refs[3] (first child) and refs[0] (next
					// sibling); every descendant is switched before this node's own flag bit.
					while (e2!=null)
					{
						setEnabledRecursive(b, e2);
						Unit drnf = (Unit)e2;
						e2=(Unit)drnf.slots[0];
					}
					Widgets.setFlagBit( e, -122, b?1:0, (Unit)e);
			}
	}
	public static boolean isArgSelected(Unit e) 
	{
		return Widgets.isSelected(Nodes.readArg((Unit)e.slots[8]),e);
	}
	public static void alignChild(Unit e) 
	{
		Unit n =(Unit)Nodes.getChild( (Unit)e.slots[4]);
		setPosition(((short) (((short) 0+ (short)(getSpanOf( (Unit)e.slots[2]) - 0 - 27))) ), ((short) (((short) 0 + (short)(Nodes.getWidth((Unit)e.slots[11]) + Nodes.getLength( (Unit)e.slots[2]) - Nodes.getLength(n) - 4))) ), n);
	}
	/**
	 * Falls back to 4 when none of the first 12 entries is non-zero; list must hold at least 12
	 * elements.
	 */
	public static int firstCategory(int[] list)
	{
		int n=4;
		for (int i5=0;i5<10+2;i5++)
			if (list[i5]!=0)
			{
				// The category is taken for the index before the first non-zero entry, so a hit at
				// index 0 asks for category -1.
				n=Nodes.categoryOf(i5-1);
				break;
			}
		return n;
	}
	public static void updateSlotBounds(Unit e)
	{
		Unit n3;
		int n4 = ((Unit)((Unit)getRoot().slots[10]) .slots[11]) .state ;
		n3=(Unit) Nodes.getValue( 2 + 3 , (Unit)e.slots[6]);
		Widgets.setSlotBounds((short) ( n4 != 0 ? -49 : -48) , n3);
		Nodes.initLookups(e);
	}
	public static void assignChild(int a,int cord,Unit e)
	{
		Nodes.insertAt(cord, Nodes.findChild(a, e));
	}
	public static void shiftChildRows(int x, Unit n) 
	{
		Unit u= (Unit)Widgets.findChildById(x, (Unit)n.slots[14]);
		Screens.setPosition(getSpanOf(u), (short)(32), u);
		setPosition(Screens.getPositionX(u), (short)(Nodes.getWidth(u) - 16), u);
		for (int i =0;i < Nodes.countChain(u);i++)
		{
			Unit ux=(Unit)Widgets.nthChild( i, u);
			setPosition(Screens.getPositionX(ux), (short)(Nodes.getWidth(ux) + 16), ux);
		}
	}
	public static void releaseArray(Unit[] e,int a,Unit dr) 
	{
		for (int i=0;i< a;i++)
			if (e[i]!=null)
			{
				Nodes.releaseNode(e[i]);
				e[i] = null;
			}
	}
	public static void resetPhase(Unit e)
	{
			switch(e.count)
			{
				case 72:
					break;
				default:
					return;
			}
			Nodes.checkFlag(-64, ((Unit)((Unit)e.slots[10]) .slots[7]));
			Unit n3 = (Unit)((Unit)e.slots[10]) .slots[6];
			for (int n = 0; n < 4; ++n)
				Screens.applyState(n, n3);
			Unit dc=(Unit)(Unit)getRoot().slots[10];
			Widgets.setPhase(1, (Unit)((Unit)((Unit)dc .slots[6]) .slots[0]));
	}
	public static void showChannelLabel(Unit e)
	{
			Block ax= Widgets.makeLabel(255 - 155 + ((Unit)e.slots[6]).stats[2]);
			Unit dr=(Unit)((Unit)(Unit)getRoot().slots[10]) .slots[13];
			if (!isUnlocked(((Unit)e.slots[6]).stats[2],(Unit)dr))
				ax=Nodes.loadRecord(11,e);
			Screens.processLabel(ax, (Unit)e.slots[3]);
	}
	public static void replaceRange(int a,Block v1,int a2,Block v2)
	{
		int n7 = Screens.arrayLength(v1.elements);
		// When v1 is shorter than the a2-wide window, the leftover a2 - n7 positions after the
		// copy are cleared instead of keeping old text.
		if (n7<a2)
		{
			for (int n8=0;n8<n7;n8++)
				v2.elements[a + n8] = v1.elements[n8];
			Widgets.clearRange(a + n7, a2 - n7, v2);
		}
		else
		{
			for (int n8=0;n8<a2;n8++)
				v2.elements[a+n8]=v1.elements[n8];
			// Characters of v1 beyond a2 are inserted rather than overwritten: each one grows v2
			// by a slot, shifts the tail right and writes at a + n8, so v2 lengthens by n7 - a2.
			for (int n8=a2;n8<n7;n8++)
			{
				int n9=a+n8;
				short n10=v1.elements[n8];
				int n11=Screens.arrayLength(v2.elements);
				// Positions past the current end of v2 are skipped, so nothing is inserted beyond
				// the buffer's length.
				if (n9>n11)
					continue;
				// make room for one more entry, then shift the tail right
				withShorts(n11+1, v2);
				for (int n12=n11+1;n12>n9;n12--)
					v2.elements[n12] = v2.elements[n12-1];
				v2.elements[n9] =n10;
			}
		}
	}
	private static void propagateEvent(int i5 ,Unit e) {
		// Without the data in refs[10] the event is neither handled nor passed upward.
		if ((Unit)e.slots[10] == null)
			return;
		switch (i5) {
		case 7 + 7:
			Screens.updateNodes(e);
			break;
		case 5 * 2 + 6:
			Vector vec = (Vector) ((Unit)e.slots[10]).slots[3];
			for (int n5 = 0; n5 < vec.size(); ++n5)
				((Unit) vec.elementAt(n5)).state = 1;
			break;
		}
		// Events bubble up through parents of kind 54 and are handed to the screen dispatcher at
		// the first parent of any other kind.
		if (((Unit)e.slots[3]).count == 54)
			propagateEvent(i5, (Unit)e.slots[3]);
		else
			Screens.dispatchEvent(i5, (Unit)e.slots[3]);
	}
	public static void insertAvailable(Unit e)
	{
		if (e.stats[0] == 1)
		{
			((Unit)e.slots[1]) .stats[0] = -1;
			((Unit)e.slots[1]) .stats[1] = -1;
		}
		Unit dc=(Unit)((Unit)(Unit)getRoot().slots[10]) .slots[6];
		Unit dc2=(Unit)((Unit)dc) .slots[0];
		Unit dc3 =(Unit)Nodes.findPrecedingSibling(2, dc2);
		Nodes.appendChild(dc3, (Unit)e.slots[1]);
		Screens.setActiveFlag(true, dc3);
	}
	public static Unit otherOfPair(Unit o,Unit a,Unit b)
	{
		Unit[] wa= children(a);
		// Returns the member of a's two-entry pair whose argument differs from o's; if neither
		// matches, the first entry is returned.
		return Nodes.readArg(o) == Nodes.readArg(wa[0]) ? wa[1] : wa[0];
	}
	private static void applyCurrentIndex(Unit e)
	{
		Unit dc=(Unit)((Unit)getRoot().slots[10]) .slots[13];
		// Nothing is applied while no index is current (-1).
		if (Screens.getCurrentIndex( dc) != -1)
		{
			Unit dc2 =(Unit)(Unit)e.slots[0];
			applyAction( Screens.getCurrentIndex( (Unit)((Unit)getRoot().slots[10]) .slots[13]), dc2);
			Unit dr=(Unit)e.slots[0];
			replaceChain(dr,getRoot());
		}
	}
	public static Unit getLabelButton(Unit a)
	{
		return (Unit)Nodes.getIndexed( (Unit)a.slots[10]);
	}
	public static int mapKey(int k,GameCanvas ga)
	{
		// Direct key codes are checked before game actions, so these codes keep their own mapping
		// whatever game action the device assigns them. The codes 48 to 57 map to 7 to 16 in order
		// (48 to 7, 57 to 16).
		if (k==1)
			return 1;
		if (k==6)
			return 2;
		if (k==2)
			return 3;
		if (k==5)
			return 4;
		if (k==-11)
			return 22;
		if (k==-8)
			return 23;
		if(k==42)
			return 17;
		if(k==35)
			return 18;
		if(k==-5)
			return 20;
		if(k==-6)
			return 26;
		if(k==-7)
			return 27;
		if(k==42)
			return 17;
		if(k==35)
			return 18;
		if(k==56-8)
			return 0+7;
		if(k==56-7)
			return 0+8;
		if(k==56-6)
			return 0+9;
		if(k==56-5)
			return 0+10;
		if(k==56-4)
			return 0+11;
		if(k==56-3)
			return 0+12;
		if(k==56-2)
			return 0+13;
		if(k==56-1)
			return 0+14;
		if(k==56)
			return 0+15;
		if(k==56+1)
			return 0+16;
		if(k==99999)
			return 0;
		if(k==99999)
			return 0;
		if (k==-36)
			return 0;
		if (k==-37)
			return 0;
		if(k==99999)
			return 0;
		if(k==99999)
			return 0;
		if(k==0)
			return 0;
		try
		{
			// Other codes fall back to the device's game action; getGameAction throws on codes it
			// does not accept, which the catch turns into 0.
			switch(((Canvas) ga).getGameAction(k))
			{
				case 1:
					return 1;
				case 6:
					return 2;
				case 2:
					return 3;
				case 5:
					return 4;
				case 8:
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
	public static void setItemLabel(Unit d,int y,boolean x,int t,Unit p)
	{
		Unit z=Widgets.nthChild( 0, (Unit)Widgets.findChildById(y, d));
		Block gd= (Block)Nodes.getValue( 10+12+t, (Unit)((Unit)p.slots[4]).slots[0]);
		if (x)
			gd= (Block)Nodes.getValue( 10+10+t, (Unit)((Unit)p.slots[4]).slots[0]);
		applyLabel(gd,z);
	}
	public static void setSelected(boolean b,Unit d)
	{
		// Only a real change of selection does work, so repeated calls with the same value neither
		// re-read the colour nor release the token again.
		if (d.flags[1] != (b? 1:0))
		{
			d.flags[1] = (short)(b ? 1 : 0);
			if (d.flags[1] != 0)
			{
				Widgets.setSelection(((Unit)d).stats[1] , true, d);
				short[] wa = ((short[]) d.slots[8]);					
				short[] dc=Widgets.readColorTriplet(getSpanOf(d), Nodes.getLength( d));
				wa[0] = dc[0];
				wa[1] = dc[1];
				Nodes.handleToken((Unit)d);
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
		// The group chosen depends on refs[3][x]: when x is unflagged, y == 4 selects 1 and x == y
		// selects 2; otherwise 3. Group x == 1 attaches three children, any other two.
		if (!((boolean[])d.slots[3])[x]) 
		{
			if (y == 4)
				t=3-2;
			else if (x == y)
				t=3-1;
		}
		Unit z =(Unit)Nodes.getValue( t, (Unit)((Unit)d.slots[1]).slots[0]);
		Unit dw1 =(Unit)getArmyGroup(x, d);
		t=3-1;
		if (x == 1)
			t=3;
		for (int i=0;i<t;i++)
		{
			Nodes.attachChild(z, Widgets.nthChild( i, dw1));
		}
	}
	public static void setSpare(int x,Unit d,Unit d2)
	{
		((Unit[])d2.slots[0])[x] =  d;
	}
	public static void configureSlot(int x, int y, int v, int t, int u, int s, int r, int phase, Unit e)
	{
		Widgets.setSlotValue(x,y, e);
		e.flags[1] = 1;
		e.stats[4] = 2;
		e.stats[10] = v;
		e.stats[7] = t;
		e.stats[9] = u;
		e.stats[6] = r;
		e.stats[8] = s;
		e.stats[5] = phase;
		// Slots 4 and 21 end with shorts[1] cleared; every other slot keeps it set.
		if (x != 4 && x != 21)
			e.flags[1] = 1; 
		else
			e.flags[1] = 0; 
	}
	public static void setOwnerItem(int x,Unit e,Unit d2)
	{
		((Unit[])d2.slots[4])[x] = e;
	}
	public static void showDetails(Unit daw,Unit d)
	{
		Unit e = (Unit) Nodes.readObject((byte) -1, true, false, daw);
		d.slots[0] =(Object)(e);
		d.stats[0] = (int) Screens.countSlots(daw);
		boolean active = Screens.isActive(daw);
		// Status and counter are reset only when the active state differs from the stored one
		// (status 0 meaning active), so an unchanged state keeps its counter.
		if (active != ((byte) d.state == 0))
		{
			d.state = ((short) (active ? 0 : 1));
			d.counter = (byte)0;
		}
	}	
	public static Unit[] children(Unit from)
	{
		Unit[] v5= (Unit[])from.slots[0];
		return v5;
	}	
	public static Block copyText(Block from,Block ret)
	{
		Widgets.copyRange(from.elements , 0, Screens.arrayLength(from.elements), ret);
		return ret;
	}
	public static int extractBits(int x,int y,int b)
	{
		return (x & y) >>> b;
	}
	public static boolean loadPlayer(Unit e)
	{
		Screens.acquireLock();
		try
		{
			Unit dr=(Unit)e;
			dr.slots[2]= Manager.createPlayer(new ByteArrayInputStream( (byte[])e.slots[0]), ((String)e.slots[1]));
			((Player)e.slots[2]).realize();
		}
		catch (Throwable t){
			// A failed create or realize closes any half-built player and clears refs[2], so the
			// result is true only when realize succeeded.
			if (((Player)e.slots[2]) != null)
				((Player)e.slots[2]).close();
			e.slots[2] = null;
		}
		// Paired with acquireLock above; the catch of Throwable means this always runs.
		Nodes.decrementDepth();
		if (((Player)e.slots[2]) != null)
			return true;
		return false;
	}
	public static void repositionMember(Unit e)
	{
			replaceChain((Unit)e, getRoot());
			Unit e2= (Unit)Widgets.findChildById( e.stats[5], (Unit)e.slots[15]);
			replaceChain(e2, getRoot());
			Screens.selectIndex( e.stats[5], true, (Unit)e.slots[15]);
			Nodes.setStateFlag(true, (Unit)e.slots[15]);
			Nodes.setStateFlag(true, (Unit)e.slots[16]);
	}
	public static void refreshLabels(Unit e)
	{
			Nodes.resetNode((Unit)e);
			if (e.flags[1] != 0)
				Widgets.setParent((Unit)e.slots[9], (Unit)e.slots[13]);
			Unit s15= (Unit)Nodes.getValue( 12 + 4, (Unit)((Unit)e.slots[10]) .slots[0]);
			applyLabel(new Block((Block)e.slots[11]), s15);
	}
	public static Unit getRoot()
	{
		return (Unit)Nodes.currentEntry.slots[0];
	}
	public static boolean cellMatches(int a,int b,int t,Unit e)
	{
		// Coordinates outside the grid match only the value -1, so callers can test for "off the
		// board" with t == -1.
		if (a < 0 || a >= ((Unit)e.slots[5]).stats[3] || b < 0 || b >= ((Unit)e.slots[5]).stats[0])
		{
			if (t == -1)
			return true;
			return false;
		}
		int n6 = Widgets.getValueAt2(a, b, (Unit)e.slots[5]);
		if (n6 == t)
			return true;
		return false;
	}
	public static boolean isFlagged(Unit e)
	{
		if (e.flag != 0)
			 return true;
		return false;
	}
	public static boolean containsPosition(int p,Unit e)
	{
		for (int pa = 0; pa < ((Vector)((Unit)e.slots[10]) .slots[3]).size(); ++pa)
			if (Widgets.getPosition((Unit)((Vector)((Unit)e.slots[10]) .slots[3]).elementAt(pa))==p)
				return true;
		return false;
	}
	public static Block prefixCaturi(Block pos,Unit e)
	{
		Block vec = Nodes.loadText("MG_CATURI_");
		return Widgets.copyShorts(pos.elements, vec);
	}
	public static void updatePairs(Unit e)
	{
			int n9 = ((Unit)e.slots[14]) .stats[1];
			for (int i = 0; i < n9; ++i)
			{
				int n10 = i;
				Unit u= (Unit)Widgets.findChildById( n10, (Unit)e.slots[14]);
				boolean pa= false;
				if (!Widgets.isEmpty(u))
					pa = true;
				Screens.setPair(u, Widgets.nthChild(2, u), pa);
			}
	}
	public static void setVisibleFlag(boolean va,Unit d)
	{
		if (d.count != 13 * 5)
			d.flags[2] = (short)(va ? 1 : 0);
		else if ((Unit)d.slots[0] != null && ((Unit) d.slots[0]).flags[1] != 0)
		{
			boolean r= va;
			Unit d2 =(Unit)d;
			Screens.setEnabled(r, (Unit)d2.slots[0]);
		}
	}
	public static void attachParent(Unit gb,Unit unit)
	{
		unit.slots[2] =(Unit)gb;
		// Position is copied from the new parent only when one is set and the unit is neither
		// locked nor has shorts[0] set.
		if ((Unit)unit.slots[2]!= null && unit.locked == 0 && unit.flags[0] == 0)
		{
			Unit dr= (Unit)unit.slots[2];
			Screens.setPosition(Widgets.getBounds(dr), ((Unit) unit.slots[2]).state, unit);
		}
	}
	public static short getSpanOf(Unit e)
	{
		return e.span ;
	}	
	public static void setColor(short[] a, Unit aw)
	{
		short[] vec = (short[]) aw.slots[2];
		// The colour is refreshed only when one of the three components actually changes.
		if (vec[0] != a[0] || vec[1] != a[1] || vec[2] != a[2])
		{
			vec = (short[]) aw.slots[2];
			vec[0] = a[0];
			vec[1] = a[1];
			vec[2] = a[2];
			refreshColor(aw);
		}
	}
	public static short getOffsetOf(Unit i)
	{
		return Nodes.getOffset(i);
	}
	public static void popEntry(Unit i2)
	{		
		Unit node = (Unit)i2.slots[1];
		if (node != null)
		{
			// When the head and tail are the same node the list becomes empty; otherwise the head
			// moves to the node's refs[4] link and the old link is cleared so the removed node
			// holds no reference into the list.
			if (node == (Unit)i2.slots[0])
			{
				i2.slots[1] = null;
				i2.slots[0] = null;
			}
			else
			{
				i2.slots[1] = (Unit) node.slots[4];
				node.slots[4]=(Object) null;
			}
			// The count only drops when an entry was actually removed; an empty list is left
			// unchanged.
			i2.stats[0] = i2.stats[0]-1;
		}
	}
	public static Block withShorts(short[] a,Block unit)
	{
		Block ret = new Block(unit.elements);
		Widgets.copyShorts((short[])a,ret); 
		return ret;
	}
	public static int columnOffset(int i)
	{
		// Column offsets are 0, 8, 16, 26 and 38 for indexes 0 to 4; any other index gives -1.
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
		Unit s15=(Unit)((Unit)(Unit)getRoot().slots[10]) .slots[13];
		Widgets.applyOpcode(( 33 -11) , indexOfNode( (Unit)daw.slots[2]), 0, s15);
		Nodes.resetChildren((Unit)daw.slots[0]);
		Screens.applyOpcodeRule(daw);
	}
}
