import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Board {
	public static void shiftEntriesDown(Node e,int v)
	{
		Nodes.setStateFlag(false,((Node[]) e.refs[4])[v]);
		int i= e.ints[1] ;
		short h= Nodes.getLength(((Node[]) e.refs[4])[v]);
		// If v is already the last entry (v == ints[1] - 1) nothing moves and only the count is
		// reduced.
		while (v < i -1)
		{
			// Removes the entry at index v by moving each later entry one slot down and re-placing
			// it at row v, so row spacing stays v * h with h taken from the removed entry's
			// length; the count in ints[1] drops by one afterwards.
			setOwnerItem(v, ((Node[]) e.refs[4])[v + 1], e);
			setPosition(((short) (((short)(0))) ), ((short) (((short)(v * h))) ), ((Node[]) e.refs[4])[v]);
			v++;
		}
		e.ints[1]--;
		Widgets.refreshAll(e);
		Widgets.updateScrollArrows(e);
	}
	public static void updateItems(Node e)
	{
		Screens.acquireLock();
		// Acquires the lock and updates only the first entry, then releases through
		// decrementDepth.
		for (int i=0;i<1;i++)
			Screens.updateCurrent(((Node[]) e.refs[1])[i]);
		Nodes.decrementDepth();	
	}
	public static void setupScreen(Node e)
	{
		Node n= (Node)Nodes.getValue(0, (Node)e.refs[6]);
		Node dr= (Node)e;
		dr.refs[9] = n;
		((Node)e.refs[6]) .ints[1] = 3;
		Node dr2= (Node)e;
		dr2.refs[11] = (Text)Nodes.getValue( -1 , (Node)e.refs[6]);
		Node dr3= (Node)e;
		Node dr4=Widgets.loadScreen(65537 + 1);
		dr3.refs[10] = dr4;
		if (e.shorts[1]!=0)
		{
			e.refs[13]= (Node)Nodes.getValue( 10+8, (Node)((Node)((Node)e.refs[10]).refs[0]));
			e.refs[12]= (Node)Nodes.getValue( 10+9, (Node)((Node)((Node)e.refs[10]).refs[0]));
		}
	}
	/**
	 * Order matters: the value in refs[15] is saved into ints[5] before it is dropped, and
	 * refs[18] is updated and unregistered before the parent link in refs[19] is cleared.
	 */
	private static void releaseResources(Node e)
	{
		if (((Node)e.refs[15]) != null)
		{
			e.ints[5]= ((Node)e.refs[15]) .ints[2];
			e.refs[15] = null;
		}
		if (((Node)e.refs[19]) != null)
		{
			if ((Node)e.refs[18] != null)
			{
				Screens.updateCurrent(((Node)e.refs[18]));
				Screens.unregisterObject(((Node)e.refs[18]));
			}
		}
		if ((Node)e.refs[17] != null)
		{
			attachParent(null, (Node)e.refs[17]);
			e.refs[17] = null;
		}
		if (((Node)e.refs[19]) != null)
		{
			Widgets.setParent(null, (Node)e.refs[19]);
			e.refs[19] = null;
		}
		if (((Node)e.refs[14]) != null)
			Nodes.releaseNode(((Node)e.refs[14]));
		Widgets.releaseAll(e);
	}
	public static boolean isActive2(Node e)
	{
		// Active means a value from 0 to 5 or below -1; -1 alone is excluded.
		if (e.ints[6]<6 && e.ints[6]!= -1)
			return true;
		return false;
	}
	public static void applyAction(int i,Node e)
	{
		// Kinds 145, 6 and 193 always act; other kinds act for every index except 2.
		boolean x=false;
		switch(e.kind)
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
				Text vec = new Text(Screens.getInstructionCode((Node) ((Node)getRoot().refs[10]) .refs[13]));
				switch(e.kind)
				{
					case 145:
					case 6:
					case 193:
						Screens.applyLabel(vec,Widgets.getEntry(i), (Node)e.refs[10]);
					break;
					default:
						applyLabelAt(vec,Widgets.getEntry(i),0 |6 ,1, (Node)e.refs[10]);
				}
				Nodes.resetTail((Node)e.refs[10]);
				Nodes.setFlags(false, (Node)e.refs[11]);
			}
		}
		Nodes.onEvent(i,e);
	}
	public static int findIndexOfLevel(short level, Node e)
	{
		int l = 0;
		// Walks the ascending thresholds in refs[9] until the next one exceeds level; e.g.
		// thresholds {0, 10, 20, 30} with level 15 give index 1. A level at or above the last
		// threshold reads past the array.
		while (level >= ((short[])e.refs[9])[l + 1])
			l++;
		return l;
	}
	public static Node findUnitByType(int v, Node e)
	{
		switch(e.kind)
		{
			// Kind 54 delegates to the node in refs[10], so lookups pass through wrapper nodes
			// until a container kind is reached.
			case 54:
				Node dr=(Node)e.refs[10];
				return  (Node)findUnitByType( v, dr);
			case 100:
				Node unit = null;
				for (int i = 0; i < ((Vector)e.refs[4]).size(); i++)
				{
					if (Nodes.readArg((Node)((Vector)e.refs[4]).elementAt(i)) == v)
					{
						unit = (Node)((Vector)e.refs[4]).elementAt(i);
						break;
					}
				}
				return unit;
			default:
				unit = null;
				// Unlike the Vector branch, this loop does not stop at the first match, so the
				// last unit with argument v wins.
				for (int i = 0; i < e.ints[0]; i++)
				{
					if (Nodes.readArg(((Node[])e.refs[0])[i]) == v)
					{
						unit = ((Node[])e.refs[0])[i];
					}
				}
				return unit;
		}
	}
	public static void showActivityOptions(Node e,boolean allowbreakout,boolean arrived,boolean choicemade,boolean instructionsmode)
	{
		Node scn = (Node)Widgets.loadScreen(5472423);
		Node c = (Node)((Node)((Node)scn.refs[0]));
		Node activityselect_choice =(Node)Nodes.getValue( 0, c);
		Node watch_story =(Node)Nodes.getValue( 3+1, c);
		Node watch_vid =(Node)Nodes.getValue( 3+2, c);
		Node instructions =(Node)Nodes.getValue( 3, c);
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
	public static void updateChoiceStates(Node e)
	{
			((Node)e.refs[6]).flag  = 1;
			for (int cv = 0; cv < 3; cv++)
			{
				Node dr=Nodes.getCurrent((Node)((Node)getRoot().refs[10]).refs[13]);
				boolean current = Widgets.isCurrentIndex(((int[])e.refs[7])[cv], dr);
				((int[])((Node)e.refs[6]) .refs[7])[cv] = !current?1:0;
				Nodes.setItemState(cv, current?0:29, (Node)e.refs[6]);
			}
	}
	public static boolean matchesKind(Node e)
	{
		return Nodes.isKind(Widgets.getPosition( (Node)e.refs[8]),e);
	}
	public static void initUnit(Node e,Node c,Node unit)
	{
		unit.refs[0] = e;
		unit.refs[8] = null;
		unit.refs[10] = new Node[5 + 7];
		unit.refs[6] = null;
		unit.refs[9] = null;
		unit.refs[7] = new Node[ 9 * 4 + 12];
		unit.refs[3] = e;
		unit.refs[5] = c;
		unit.ints[2] = 0 + 10 + 2;
		unit.status = 9999;	
		unit.flag = 9999;
		unit.shorts[0] = 9999;
		unit.shorts[1] = 9999;
		// Every slot of both fresh arrays is cleared explicitly; 9999 marks status, flag and both
		// shorts as not yet set.
		for (int i5 = 0; i5 < ( 9 * 4 + 12); i5++)
			((Node[])unit.refs[7])[i5] = null;
		for (int i5 = 0; i5 < (5+7); i5++)
			((Node[])unit.refs[10])[i5] = null;
	}
	public static void setPrimaryFlag(boolean d,Node e)
	{
		Widgets.setFlagBit( e, -128, d?1:0, (Node)e);
	}
	private static void setEnabledRecursive(boolean b,Node e)//activation switch. By this, all children are disabled or enabled
	{
			switch(e.kind)
			{
				case 216:
				case 19:
				case 97:
				case 229:
				case 231:
					// Disabling the node currently held in the root's refs[4] first replaces that
					// chain with the root itself.
					if (!b)
						if ((Node)getRoot().refs[4] == (Node)e)
							replaceChain(getRoot(),getRoot());
					break;
				default:
					if (!b)
						if ((Node)getRoot().refs[4] == (Node)e)
							replaceChain(getRoot(),getRoot());
					Node e2;
					Node drn = (Node)e;
					e2=(Node)drn.refs[3];
					// Children are linked through refs[3] (first child) and refs[0] (next
					// sibling); every descendant is switched before this node's own flag bit.
					while (e2!=null)
					{
						setEnabledRecursive(b, e2);
						Node drnf = (Node)e2;
						e2=(Node)drnf.refs[0];
					}
					Widgets.setFlagBit( e, -122, b?1:0, (Node)e);
			}
	}
	public static boolean isArgSelected(Node e) 
	{
		return Widgets.isSelected(Nodes.readArg((Node)e.refs[8]),e);
	}
	public static void alignChild(Node e) 
	{
		Node n =(Node)Nodes.getChild( (Node)e.refs[4]);
		setPosition(((short) (((short) 0+ (short)(getSpanOf( (Node)e.refs[2]) - 0 - 27))) ), ((short) (((short) 0 + (short)(Nodes.getWidth((Node)e.refs[11]) + Nodes.getLength( (Node)e.refs[2]) - Nodes.getLength(n) - 4))) ), n);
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
	public static void updateSlotBounds(Node e)
	{
		Node n3;
		int n4 = ((Node)((Node)getRoot().refs[10]) .refs[11]) .status ;
		n3=(Node) Nodes.getValue( 2 + 3 , (Node)e.refs[6]);
		Widgets.setSlotBounds((short) ( n4 != 0 ? -49 : -48) , n3);
		Nodes.initLookups(e);
	}
	public static void assignChild(int a,int cord,Node e)
	{
		Nodes.insertAt(cord, Nodes.findChild(a, e));
	}
	public static void shiftChildRows(int x, Node n) 
	{
		Node u= (Node)Widgets.findChildById(x, (Node)n.refs[14]);
		Screens.setPosition(getSpanOf(u), (short)(32), u);
		setPosition(Screens.getPositionX(u), (short)(Nodes.getWidth(u) - 16), u);
		for (int i =0;i < Nodes.countChain(u);i++)
		{
			Node ux=(Node)Widgets.nthChild( i, u);
			setPosition(Screens.getPositionX(ux), (short)(Nodes.getWidth(ux) + 16), ux);
		}
	}
	public static void releaseArray(Node[] e,int a,Node dr) 
	{
		for (int i=0;i< a;i++)
			if (e[i]!=null)
			{
				Nodes.releaseNode(e[i]);
				e[i] = null;
			}
	}
	public static void resetPhase(Node e)
	{
			switch(e.kind)
			{
				case 72:
					break;
				default:
					return;
			}
			Nodes.checkFlag(-64, ((Node)((Node)e.refs[10]) .refs[7]));
			Node n3 = (Node)((Node)e.refs[10]) .refs[6];
			for (int n = 0; n < 4; ++n)
				Screens.applyState(n, n3);
			Node dc=(Node)(Node)getRoot().refs[10];
			Widgets.setPhase(1, (Node)((Node)((Node)dc .refs[6]) .refs[0]));
	}
	public static void showChannelLabel(Node e)
	{
			Text ax= Widgets.makeLabel(255 - 155 + ((Node)e.refs[6]).ints[2]);
			Node dr=(Node)((Node)(Node)getRoot().refs[10]) .refs[13];
			if (!isUnlocked(((Node)e.refs[6]).ints[2],(Node)dr))
				ax=Nodes.loadRecord(11,e);
			Screens.processLabel(ax, (Node)e.refs[3]);
	}
	public static void replaceRange(int a,Text v1,int a2,Text v2)
	{
		int n7 = Screens.arrayLength(v1.chars);
		// When v1 is shorter than the a2-wide window, the leftover a2 - n7 positions after the
		// copy are cleared instead of keeping old text.
		if (n7<a2)
		{
			for (int n8=0;n8<n7;n8++)
				v2.chars[a + n8] = v1.chars[n8];
			Widgets.clearRange(a + n7, a2 - n7, v2);
		}
		else
		{
			for (int n8=0;n8<a2;n8++)
				v2.chars[a+n8]=v1.chars[n8];
			// Characters of v1 beyond a2 are inserted rather than overwritten: each one grows v2
			// by a slot, shifts the tail right and writes at a + n8, so v2 lengthens by n7 - a2.
			for (int n8=a2;n8<n7;n8++)
			{
				int n9=a+n8;
				short n10=v1.chars[n8];
				int n11=Screens.arrayLength(v2.chars);
				// Positions past the current end of v2 are skipped, so nothing is inserted beyond
				// the buffer's length.
				if (n9>n11)
					continue;
				// make room for one more entry, then shift the tail right
				ensureCapacity(n11+1, v2);
				for (int n12=n11+1;n12>n9;n12--)
					v2.chars[n12] = v2.chars[n12-1];
				v2.chars[n9] =n10;
			}
		}
	}
	private static void propagateEvent(int i5 ,Node e) {
		// Without the data in refs[10] the event is neither handled nor passed upward.
		if ((Node)e.refs[10] == null)
			return;
		switch (i5) {
		case 7 + 7:
			Screens.updateNodes(e);
			break;
		case 5 * 2 + 6:
			Vector vec = (Vector) ((Node)e.refs[10]).refs[3];
			for (int n5 = 0; n5 < vec.size(); ++n5)
				((Node) vec.elementAt(n5)).status = 1;
			break;
		}
		// Events bubble up through parents of kind 54 and are handed to the screen dispatcher at
		// the first parent of any other kind.
		if (((Node)e.refs[3]).kind == 54)
			propagateEvent(i5, (Node)e.refs[3]);
		else
			Screens.dispatchEvent(i5, (Node)e.refs[3]);
	}
	public static void insertAvailable(Node e)
	{
		if (e.ints[0] == 1)
		{
			((Node)e.refs[1]) .ints[0] = -1;
			((Node)e.refs[1]) .ints[1] = -1;
		}
		Node dc=(Node)((Node)(Node)getRoot().refs[10]) .refs[6];
		Node dc2=(Node)((Node)dc) .refs[0];
		Node dc3 =(Node)Nodes.findPrecedingSibling(2, dc2);
		Nodes.appendChild(dc3, (Node)e.refs[1]);
		Screens.setActiveFlag(true, dc3);
	}
	public static Node otherOfPair(Node o,Node a,Node b)
	{
		Node[] wa= children(a);
		// Returns the member of a's two-entry pair whose argument differs from o's; if neither
		// matches, the first entry is returned.
		return Nodes.readArg(o) == Nodes.readArg(wa[0]) ? wa[1] : wa[0];
	}
	private static void applyCurrentIndex(Node e)
	{
		Node dc=(Node)((Node)getRoot().refs[10]) .refs[13];
		// Nothing is applied while no index is current (-1).
		if (Screens.getCurrentIndex( dc) != -1)
		{
			Node dc2 =(Node)(Node)e.refs[0];
			applyAction( Screens.getCurrentIndex( (Node)((Node)getRoot().refs[10]) .refs[13]), dc2);
			Node dr=(Node)e.refs[0];
			replaceChain(dr,getRoot());
		}
	}
	public static Node getLabelButton(Node a)
	{
		return (Node)Nodes.getIndexed( (Node)a.refs[10]);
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
	public static byte cellAt(int x,int y,Node e)
	{
		return  ((byte[][])e.refs[0])[x][y];
	}
	public static void setItemLabel(Node d,int y,boolean x,int t,Node p)
	{
		Node z=Widgets.nthChild( 0, (Node)Widgets.findChildById(y, d));
		Text gd= (Text)Nodes.getValue( 10+12+t, (Node)((Node)p.refs[4]).refs[0]);
		if (x)
			gd= (Text)Nodes.getValue( 10+10+t, (Node)((Node)p.refs[4]).refs[0]);
		applyLabel(gd,z);
	}
	public static void setSelected(boolean b,Node d)
	{
		// Only a real change of selection does work, so repeated calls with the same value neither
		// re-read the colour nor release the token again.
		if (d.shorts[1] != (b? 1:0))
		{
			d.shorts[1] = (short)(b ? 1 : 0);
			if (d.shorts[1] != 0)
			{
				Widgets.setSelection(((Node)d).ints[1] , true, d);
				short[] wa = ((short[]) d.refs[8]);					
				short[] dc=Widgets.readColorTriplet(getSpanOf(d), Nodes.getLength( d));
				wa[0] = dc[0];
				wa[1] = dc[1];
				Nodes.handleToken((Node)d);
			}
			else
			{
				releaseToken(d);
			}
		}
	}
	public static void showArmies(int x,int y,Node d)
	{
		int t=3;
		// The group chosen depends on refs[3][x]: when x is unflagged, y == 4 selects 1 and x == y
		// selects 2; otherwise 3. Group x == 1 attaches three children, any other two.
		if (!((boolean[])d.refs[3])[x]) 
		{
			if (y == 4)
				t=3-2;
			else if (x == y)
				t=3-1;
		}
		Node z =(Node)Nodes.getValue( t, (Node)((Node)d.refs[1]).refs[0]);
		Node dw1 =(Node)getArmyGroup(x, d);
		t=3-1;
		if (x == 1)
			t=3;
		for (int i=0;i<t;i++)
		{
			Nodes.attachChild(z, Widgets.nthChild( i, dw1));
		}
	}
	public static void setSpare(int x,Node d,Node d2)
	{
		((Node[])d2.refs[0])[x] =  d;
	}
	public static void configureSlot(int x, int y, int v, int t, int u, int s, int r, int phase, Node e)
	{
		Widgets.setSlotValue(x,y, e);
		e.shorts[1] = 1;
		e.ints[4] = 2;
		e.ints[10] = v;
		e.ints[7] = t;
		e.ints[9] = u;
		e.ints[6] = r;
		e.ints[8] = s;
		e.ints[5] = phase;
		// Slots 4 and 21 end with shorts[1] cleared; every other slot keeps it set.
		if (x != 4 && x != 21)
			e.shorts[1] = 1; 
		else
			e.shorts[1] = 0; 
	}
	public static void setOwnerItem(int x,Node e,Node d2)
	{
		((Node[])d2.refs[4])[x] = e;
	}
	public static void showDetails(Node daw,Node d)
	{
		Node e = (Node) Nodes.readObject((byte) -1, true, false, daw);
		d.refs[0] =(Object)(e);
		d.ints[0] = (int) Screens.countSlots(daw);
		boolean active = Screens.isActive(daw);
		// Status and counter are reset only when the active state differs from the stored one
		// (status 0 meaning active), so an unchanged state keeps its counter.
		if (active != ((byte) d.status == 0))
		{
			d.status = ((short) (active ? 0 : 1));
			d.counter = (byte)0;
		}
	}	
	public static Node[] children(Node from)
	{
		Node[] v5= (Node[])from.refs[0];
		return v5;
	}	
	public static Text copyText(Text from,Text ret)
	{
		Widgets.copyRange(from.chars , 0, Screens.arrayLength(from.chars), ret);
		return ret;
	}
	public static int extractBits(int x,int y,int b)
	{
		return (x & y) >>> b;
	}
	public static boolean loadPlayer(Node e)
	{
		Screens.acquireLock();
		try
		{
			Node dr=(Node)e;
			dr.refs[2]= Manager.createPlayer(new ByteArrayInputStream( (byte[])e.refs[0]), ((String)e.refs[1]));
			((Player)e.refs[2]).realize();
		}
		catch (Throwable t){
			// A failed create or realize closes any half-built player and clears refs[2], so the
			// result is true only when realize succeeded.
			if (((Player)e.refs[2]) != null)
				((Player)e.refs[2]).close();
			e.refs[2] = null;
		}
		// Paired with acquireLock above; the catch of Throwable means this always runs.
		Nodes.decrementDepth();
		if (((Player)e.refs[2]) != null)
			return true;
		return false;
	}
	public static void repositionMember(Node e)
	{
			replaceChain((Node)e, getRoot());
			Node e2= (Node)Widgets.findChildById( e.ints[5], (Node)e.refs[15]);
			replaceChain(e2, getRoot());
			Screens.selectIndex( e.ints[5], true, (Node)e.refs[15]);
			Nodes.setStateFlag(true, (Node)e.refs[15]);
			Nodes.setStateFlag(true, (Node)e.refs[16]);
	}
	public static void refreshLabels(Node e)
	{
			Nodes.resetNode((Node)e);
			if (e.shorts[1] != 0)
				Widgets.setParent((Node)e.refs[9], (Node)e.refs[13]);
			Node s15= (Node)Nodes.getValue( 12 + 4, (Node)((Node)e.refs[10]) .refs[0]);
			applyLabel(new Text((Text)e.refs[11]), s15);
	}
	public static Node getRoot()
	{
		return (Node)Nodes.currentEntry.refs[0];
	}
	public static boolean cellMatches(int a,int b,int t,Node e)
	{
		// Coordinates outside the grid match only the value -1, so callers can test for "off the
		// board" with t == -1.
		if (a < 0 || a >= ((Node)e.refs[5]).ints[3] || b < 0 || b >= ((Node)e.refs[5]).ints[0])
		{
			if (t == -1)
			return true;
			return false;
		}
		int n6 = Widgets.getValueAt2(a, b, (Node)e.refs[5]);
		if (n6 == t)
			return true;
		return false;
	}
	public static boolean isFlagged(Node e)
	{
		if (e.flag != 0)
			 return true;
		return false;
	}
	public static boolean containsPosition(int p,Node e)
	{
		for (int pa = 0; pa < ((Vector)((Node)e.refs[10]) .refs[3]).size(); ++pa)
			if (Widgets.getPosition((Node)((Vector)((Node)e.refs[10]) .refs[3]).elementAt(pa))==p)
				return true;
		return false;
	}
	public static Text prefixCaturi(Text pos,Node e)
	{
		Text vec = Nodes.loadText("MG_CATURI_");
		return Widgets.copyShorts(pos.chars, vec);
	}
	public static void updatePairs(Node e)
	{
			int n9 = ((Node)e.refs[14]) .ints[1];
			for (int i = 0; i < n9; ++i)
			{
				int n10 = i;
				Node u= (Node)Widgets.findChildById( n10, (Node)e.refs[14]);
				boolean pa= false;
				if (!Widgets.isEmpty(u))
					pa = true;
				Screens.setPair(u, Widgets.nthChild(2, u), pa);
			}
	}
	public static void setVisibleFlag(boolean va,Node d)
	{
		if (d.kind != 13 * 5)
			d.shorts[2] = (short)(va ? 1 : 0);
		else if ((Node)d.refs[0] != null && ((Node) d.refs[0]).shorts[1] != 0)
		{
			boolean r= va;
			Node d2 =(Node)d;
			Screens.setEnabled(r, (Node)d2.refs[0]);
		}
	}
	public static void attachParent(Node gb,Node unit)
	{
		unit.refs[2] =(Node)gb;
		// Position is copied from the new parent only when one is set and the unit is neither
		// locked nor has shorts[0] set.
		if ((Node)unit.refs[2]!= null && unit.locked == 0 && unit.shorts[0] == 0)
		{
			Node dr= (Node)unit.refs[2];
			Screens.setPosition(Widgets.getBounds(dr), ((Node) unit.refs[2]).status, unit);
		}
	}
	public static short getSpanOf(Node e)
	{
		return e.span ;
	}	
	public static void setColor(short[] a, Node aw)
	{
		short[] vec = (short[]) aw.refs[2];
		// The colour is refreshed only when one of the three components actually changes.
		if (vec[0] != a[0] || vec[1] != a[1] || vec[2] != a[2])
		{
			vec = (short[]) aw.refs[2];
			vec[0] = a[0];
			vec[1] = a[1];
			vec[2] = a[2];
			refreshColor(aw);
		}
	}
	public static short getOffsetOf(Node i)
	{
		return Nodes.getOffset(i);
	}
	public static void popEntry(Node i2)
	{		
		Node node = (Node)i2.refs[1];
		if (node != null)
		{
			// When the head and tail are the same node the list becomes empty; otherwise the head
			// moves to the node's refs[4] link and the old link is cleared so the removed node
			// holds no reference into the list.
			if (node == (Node)i2.refs[0])
			{
				i2.refs[1] = null;
				i2.refs[0] = null;
			}
			else
			{
				i2.refs[1] = (Node) node.refs[4];
				node.refs[4]=(Object) null;
			}
			// The count only drops when an entry was actually removed; an empty list is left
			// unchanged.
			i2.ints[0] = i2.ints[0]-1;
		}
	}
	public static Text withShorts(short[] a,Text unit)
	{
		Text ret = new Text(unit.chars);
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
	private static void applyRule(Node daw)
	{
		Node s15=(Node)((Node)(Node)getRoot().refs[10]) .refs[13];
		Widgets.applyOpcode(( 33 -11) , indexOfNode( (Node)daw.refs[2]), 0, s15);
		Nodes.resetChildren((Node)daw.refs[0]);
		Screens.applyOpcodeRule(daw);
	}
}
