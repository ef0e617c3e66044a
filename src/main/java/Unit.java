/*
 * Builds one record type whose layout is chosen by a numeric type code: each constructor switches
 * on that code, calls Board.allocate with a kind number and three capacities, then fills the
 * generic slots, stats and flags arrays and a few short fields for that kind. Several codes share
 * one kind and one setup path, and most switches send unlisted codes to a default kind. Many cases
 * hand the new unit to a helper in Board, BoardLayout, CodeRewriter or CodeGen (initNode,
 * initState, markDirty, initEntry) and then overwrite chosen entries, so allocate comes first and
 * the overrides come after the helper. Some cases reach shared state through Board.getRoot(), the
 * unit in the root's slots[10] and CodeRewriter.context, so those must exist before such units are
 * built. Units nest: several cases build child units of other codes and store them in slots, some
 * with a link back to the parent.
 */
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;

/**
 * Each constructor writes slots, flags and stats only at indexes below the second, third and
 * fourth arguments it passes to Board.allocate. A write to a higher index needs the matching
 * allocate argument raised. The first argument, the kind, often differs from the type code passed
 * in, because many codes share one kind.
 */
public final class Unit {
    public short state;
    /**
     * Holds different element types per kind: Unit, Unit[], int[], int[][], boolean[], short[],
     * byte[], byte[][], Vector, Block, String or InputStream. A reader must cast an entry to the
     * type the building constructor stored; a wrong cast throws ClassCastException at run time.
     */
    public Object[] slots;
    /**
     * Many constructors preset entries here to -1 before any helper runs, so later code can tell
     * an unset value from a real one. Other kinds start from fixed numbers such as 19, 8 or 65536.
     */
    public int[] stats;
    public short kind;
    public short phase;
    public short type;
    /**
     * Most writes store 0 or 1, but code 173 stores -1 in flags[4]. The three-argument constructor
     * sets flags[1] after initNode, so its value replaces whatever initNode stored there.
     */
    public short[] flags;
    public short index;
    public short level;
    public short limit;
    public short target;
    /**
     * Set to -1 right after CodeGen.markDirty for codes 70, 99, 111, 173, 207, 215 and the
     * kind-165 group. Codes 19, 97, 216, 229 and 231 call markDirty and leave rank alone.
     */
    public short rank;

    /**
     * nodeId and nodeKey pass unchanged to one of two setups. BoardLayout.initNode serves kinds
     * allocated with 10 to 18 slots; CodeRewriter.initState serves kinds with 20 or 22 slots, with
     * a boolean fixed per code. Codes 137 and 160 use neither and treat both arguments as plain
     * numbers.
     */
    public Unit(int nodeId, int nodeKey, int type) {
        switch(type) {
            // Codes 6, 145 and 193 share kind 145 here. The one-argument constructor builds codes
            // 6 and 193 as different kinds, so the layout a code gets depends on which constructor
            // is called.
            case 6:
            case 145:
            case 193:
                Board.allocate((short)145, 14, 1, 5, this);
                BoardLayout.initNode(nodeId, nodeKey, this);
                return;
            case 16:
            case 29:
                Board.allocate((short)29, 17, 2, 5, this);
                BoardLayout.initNode(nodeId, nodeKey, this);
                // flags[1] and stats[4] are written after initNode, so these values win over
                // anything initNode stores in the same entries. The same pair of writes follows
                // initNode for codes 36, 50, 66, 108, 120, 172 and 225.
                this.flags[1] = 1;
                this.stats[4] = 2;
                return;
            case 17:
            case 84:
            case 204:
                Board.allocate((short)84, 20, 3, 7, this);
                // Here initState gets false. Codes 28, 38, 44, 59 and 143 pass true, and 58 and
                // 166 pass false. The only differences among these cases are the kind and that
                // boolean.
                CodeRewriter.initState(nodeId, nodeKey, false, this);
                return;
            case 27:
            case 35:
            case 86:
            case 168:
                Board.allocate((short)86, 14, 1, 5, this);
                BoardLayout.initNode(nodeId, nodeKey, this);
                return;
            case 28:
                Board.allocate((short)28, 20, 3, 7, this);
                CodeRewriter.initState(nodeId, nodeKey, true, this);
                return;
            case 36:
            case 50:
            case 225:
                Board.allocate((short)225, 15, 2, 5, this);
                BoardLayout.initNode(nodeId, nodeKey, this);
                this.flags[1] = 1;
                this.stats[4] = 2;
                return;
            case 38:
                Board.allocate((short)38, 20, 3, 7, this);
                CodeRewriter.initState(nodeId, nodeKey, true, this);
                return;
            case 44:
                Board.allocate((short)44, 20, 3, 7, this);
                CodeRewriter.initState(nodeId, nodeKey, true, this);
                return;
            case 58:
                Board.allocate((short)58, 20, 3, 7, this);
                CodeRewriter.initState(nodeId, nodeKey, false, this);
                return;
            case 59:
                Board.allocate((short)59, 20, 3, 7, this);
                CodeRewriter.initState(nodeId, nodeKey, true, this);
                return;
            case 66: {
                Board.allocate((short)66, 18, 2, 5, this);
                BoardLayout.initNode(nodeId, nodeKey, this);
                this.flags[1] = 1;
                this.stats[4] = 2;
                // Reads slots[18] of the unit stored in the root's slots[10], so the root and that
                // unit must exist before a code-66 unit is built. Only the reference is stored, so
                // both holders see later changes to the shared unit.
                Unit shared = (Unit)((Unit)Board.getRoot().slots[10]).slots[18];
                this.slots[17] = shared;
                return;
            }
            case 108:
                Board.allocate((short)108, 14, 2, 5, this);
                BoardLayout.initNode(nodeId, nodeKey, this);
                this.flags[1] = 1;
                this.stats[4] = 2;
                return;
            case 120:
                Board.allocate((short)120, 17, 2, 5, this);
                BoardLayout.initNode(nodeId, nodeKey, this);
                this.flags[1] = 1;
                this.stats[4] = 2;
                return;
            case 137:
                // Kind 137 uses nodeId as an array length and keeps nodeKey in stats[0]. For
                // example, nodeId 0 leaves slots[0] null and nodeId 5 stores an int[5] of zeros. A
                // negative nodeId throws NegativeArraySizeException.
                Board.allocate((short)137, 1, 0, 2, this);
                this.slots[0] = null;
                this.stats[0] = nodeKey;
                if (nodeId != 0) {
                    this.slots[0] = new int[nodeId];
                }
                return;
            case 143:
                Board.allocate((short)143, 20, 3, 7, this);
                CodeRewriter.initState(nodeId, nodeKey, true, this);
                return;
            case 160:
                // Both arguments are stored raw in stats[0] and stats[1] with no node setup. The
                // one-argument constructor maps code 160 to kind 178 instead.
                Board.allocate((short)160, 1, 0, 2, this);
                this.stats[0] = nodeId;
                this.stats[1] = nodeKey;
                return;
            case 166:
                Board.allocate((short)166, 20, 3, 7, this);
                CodeRewriter.initState(nodeId, nodeKey, false, this);
                return;
            case 172:
                Board.allocate((short)172, 17, 2, 5, this);
                BoardLayout.initNode(nodeId, nodeKey, this);
                this.flags[1] = 1;
                this.stats[4] = 2;
                return;
            case 191:
                // After initState, slots[20] is cleared and flags[1] is forced to 0, overriding
                // any values initState left in them. This kind is allocated with 22 slots and 8
                // stats, more than the other initState kinds.
                Board.allocate((short)191, 22, 3, 8, this);
                CodeRewriter.initState(nodeId, nodeKey, false, this);
                this.slots[20] = null;
                this.flags[1] = 0;
                return;
            default:
                // Any code not listed becomes kind 159 with an initNode setup and no overrides.
                Board.allocate((short)159, 10, 1, 5, this);
                BoardLayout.initNode(nodeId, nodeKey, this);
        }
    }

    /**
     * Needs only the code, so each case uses fixed defaults or builds its own children. Many codes
     * map to a shared kind (154, 52, 62, 165, 178), and unlisted codes become kind 233 with no
     * storage.
     */
    public Unit(int type) {
        switch(type) {
            case 0:
            case 8:
            case 30:
            case 33:
            case 39:
            case 46:
            case 47:
            case 51:
            case 60:
            case 76:
            case 80:
            case 81:
            case 92:
            case 102:
            case 109:
            case 114:
            case 124:
            case 125:
            case 135:
            case 141:
            case 142:
            case 147:
            case 154:
            case 167:
            case 174:
            case 184:
            case 201:
            case 205:
            case 208:
                // These 29 codes share kind 154 with empty storage. Several of them, such as 33,
                // 47, 51 and 114, are built with an owner by the Unit-and-code constructor, so
                // calling this constructor with them gives a bare kind-154 unit instead.
                Board.allocate((short)154, 0, 0, 0, this);
                return;
            case 1:
                Board.allocate((short)1, 0, 0, 0, this);
                return;
            case 3:
                Board.allocate((short)3, 0, 0, 0, this);
                return;
            case 6:
                // initNode gets fixed arguments here. The same nodeKey number is passed to
                // BoardLayout.loadScreen by code 174 of the five-Unit constructor. stats[4] is
                // then overwritten with 4, while codes 27, 35, 107, 131, 168 and 193 OR bits into
                // it instead.
                Board.allocate((short)6, 23, 3, 5, this);
                BoardLayout.initNode(35, 3080286, this);
                this.stats[4] = 4;
                return;
            case 9:
                // Codes 9, 12, 18, 40, 53, 56, 90 and 94 all follow this pattern under their own
                // kinds: one cleared slot and stats[1] set to 19.
                Board.allocate((short)9, 1, 0, 3, this);
                this.slots[0] = null;
                this.stats[1] = 19;
                return;
            case 10:
            case 52:
            case 91:
                Board.allocate((short)52, 0, 0, 0, this);
                return;
            case 11:
                Board.allocate((short)11, 0, 0, 0, this);
                return;
            case 12:
                Board.allocate((short)12, 1, 0, 3, this);
                this.slots[0] = null;
                this.stats[1] = 19;
                return;
            case 14:
                Board.allocate((short)14, 5, 0, 6, this);
                this.state = 0;
                return;
            case 16:
            case 17:
            case 28:
            case 29:
            case 36:
            case 38:
            case 44:
            case 50:
            case 58:
            case 59:
            case 66:
            case 84:
            case 86:
            case 108:
            case 120:
            case 123:
            case 143:
            case 145:
            case 153:
            case 159:
            case 162:
            case 165:
            case 166:
            case 172:
            case 191:
            case 204:
            case 215:
            case 225:
                // markDirty runs before rank is set, so rank ends at -1 whatever markDirty does to
                // it. All 29 codes here share kind 165 with four slots and one flag.
                Board.allocate((short)165, 4, 1, 0, this);
                CodeGen.markDirty(this);
                this.rank = -1;
                return;
            case 18:
                Board.allocate((short)18, 1, 0, 3, this);
                this.slots[0] = null;
                this.stats[1] = 19;
                return;
            case 19: {
                // After markDirty, slots 2, 4 and 9 are cleared, flags[0] is cleared, flags[2] is
                // set, and slots[6] gets a new empty Block. All of these happen after markDirty,
                // so they override it.
                Board.allocate((short)19, 10, 4, 1, this);
                CodeGen.markDirty(this);
                this.slots[9] = null;
                this.slots[2] = null;
                this.slots[4] = null;
                this.flags[0] = 0;
                Block block = new Block();
                this.slots[6] = block;
                this.flags[2] = 1;
                return;
            }
            case 20: {
                Board.allocate((short)20, 1, 0, 3, this);
                // Vector(0, 32) starts with zero capacity and grows by 32 elements at a time
                // rather than doubling. stats[0] starts at 0 and stats[1] at 65536.
                this.stats[1] = 65536;
                this.stats[0] = 0;
                Vector items = new Vector(0, 32);
                this.slots[0] = items;
                return;
            }
            case 21:
                Board.allocate((short)21, 0, 0, 0, this);
                return;
            case 22:
                Board.allocate((short)22, 0, 0, 0, this);
                return;
            case 24:
                Board.allocate((short)24, 1, 0, 0, this);
                this.slots[0] = null;
                // The int[4] is in place before resetArrays runs, so resetArrays finds the array
                // already stored. Codes 211 and the grid constructor follow the same order.
                this.slots[0] = new int[4];
                CodeRewriter.resetArrays(this);
                return;
            case 26:
                Board.allocate((short)26, 0, 0, 0, this);
                return;
            case 27:
                Board.allocate((short)27, 15, 1, 11, this);
                // The |= keeps whatever bits initNode left in stats[4] and adds the value 4.
                // applyOpcode then acts on the unit at slots[13] of the root's slots[10], not on
                // this unit, so that unit must already exist.
                BoardLayout.initNode(37, 3145824, this);
                this.stats[4] |= 4;
                BoardLayout.applyOpcode(27, 0, 0, (Unit)((Unit)Board.getRoot().slots[10]).slots[13]);
                return;
            case 31:
                Board.allocate((short)31, 3, 0, 1, this);
                this.slots[1] = null;
                this.slots[2] = null;
                // Two fixed-size child arrays, Unit[9] and Unit[4], start full of nulls. Code 43
                // builds one of these as its group.
                this.slots[1] = new Unit[9];
                this.slots[2] = new Unit[4];
                return;
            case 35:
                Board.allocate((short)35, 15, 1, 5, this);
                BoardLayout.initNode(30, 2916441, this);
                this.stats[4] |= 4;
                BoardLayout.applyOpcode(8, 0, 0, (Unit)((Unit)Board.getRoot().slots[10]).slots[13]);
                return;
            case 37:
                Board.allocate((short)37, 0, 0, 0, this);
                return;
            case 40:
                Board.allocate((short)40, 1, 0, 3, this);
                this.slots[0] = null;
                this.stats[1] = 19;
                return;
            case 41:
                Board.allocate((short)41, 0, 0, 0, this);
                return;
            case 43: {
                Board.allocate((short)43, 6, 0, 1, this);
                // The child is a code-207 unit (kind 207 with five slots). Its slots[4] is then
                // pointed back at this unit, so parent and child reference each other. Code 127
                // does the same with its child at slots[0].
                Unit child = new Unit(207);
                this.slots[4] = child;
                Unit group = new Unit(31);
                this.slots[5] = group;
                this.stats[0] = 0;
                ((Unit)this.slots[4]).slots[4] = this;
                return;
            }
            case 48:
                Board.allocate((short)48, 0, 0, 4, this);
                // Kind 48 keeps one stat of 8 in stats[3]. Code 199 has the same shape with 10.
                this.stats[3] = 8;
                return;
            case 49:
                Board.allocate((short)49, 3, 0, 1, this);
                CodeRewriter.allocTweenValues(this);
                return;
            case 53:
                Board.allocate((short)53, 1, 0, 3, this);
                this.slots[0] = null;
                this.stats[1] = 19;
                return;
            case 54:
                Board.allocate((short)54, 12, 0, 4, this);
                this.slots[7] = null;
                this.stats[1] = 6;
                // Every stat and the state, index and target fields are set to -1, and slots[7] is
                // cleared, before Board.resetCounters runs, so resetCounters starts from those
                // values.
                this.stats[3] = -1;
                this.stats[0] = -1;
                this.stats[2] = -1;
                this.state = -1;
                this.index = -1;
                this.target = -1;
                Board.resetCounters(this);
                return;
            case 56:
                Board.allocate((short)56, 1, 0, 3, this);
                this.slots[0] = null;
                this.stats[1] = 19;
                return;
            case 62:
            case 75:
                Board.allocate((short)62, 0, 0, 0, this);
                return;
            case 63:
                Board.allocate((short)63, 0, 0, 2, this);
                return;
            case 64:
                Board.allocate((short)64, 0, 0, 2, this);
                this.stats[0] = -1;
                this.stats[1] = -1;
                return;
            case 65:
                Board.allocate((short)65, 1, 0, 0, this);
                return;
            case 67: {
                Board.allocate((short)67, 2, 0, 0, this);
                Block empty = new Block();
                // The base name is the encoded "a" appended after an empty block. Each child then
                // appends its own number block after that base and goes through the private
                // Block-and-array constructor, which copies the name.
                Block base = new Block(Board.withShorts(CodeRewriter.encodeString("a").elements, empty));
                // Both children are named from the base block "a" with 1 or 2 appended after it
                // by withShorts ("a1", "a2"). Each child is given a count of 5.
                Unit first = new Unit(Board.withShorts((new Block(1)).elements, base), CodeGen.createDefaults(this), 5, 5);
                this.slots[0] = first;
                Unit second = new Unit(Board.withShorts((new Block(2)).elements, base), CodeGen.createDefaults(this), 5, 5);
                this.slots[1] = second;
                return;
            }
            case 69:
                Board.allocate((short)69, 2, 0, 1, this);
                return;
            case 70:
                Board.allocate((short)70, 5, 1, 0, this);
                CodeGen.markDirty(this);
                this.rank = -1;
                return;
            case 72: {
                Board.allocate((short)72, 11, 5, 2, this);
                CodeGen.initScreen(this);
                // The cast keeps only the low 32 bits of the millisecond clock, so the stored
                // stamp wraps around and may be negative.
                int now = (int)System.currentTimeMillis();
                // This relies on CodeRewriter.context being non-null at the time of
                // construction.
                CodeRewriter.context.stats[0] = now;
                // slots[10] gets a code-110 unit (20 slots, no flags or stats) before
                // dispatchLayout receives it, and registerObject runs last, once the unit is
                // complete. Elsewhere this class reads slots 13, 17 and 18 of the root's
                // slots[10], and a kind-110 unit has room for those indexes.
                Unit layout = new Unit(110);
                this.slots[10] = layout;
                CodeGen.dispatchLayout((Unit)this.slots[10]);
                CodeGen.registerObject(this);
                return;
            }
            case 73:
                Board.allocate((short)73, 2, 0, 1, this);
                // Two parallel arrays of length 4: Unit references in slots[0] and ints in
                // slots[1].
                this.slots[0] = new Unit[4];
                this.slots[1] = new int[4];
                return;
            case 74:
                Board.allocate((short)74, 0, 0, 0, this);
                return;
            case 77:
                Board.allocate((short)77, 5, 0, 0, this);
                this.slots[0] = null;
                this.slots[2] = null;
                this.slots[3] = null;
                this.slots[4] = null;
                this.slots[1] = null;
                // Five boolean arrays are built. slots[0] has 13 entries and slots 1 to 4 have 12
                // each, and all of them end all false.
                this.slots[0] = new boolean[13];
                this.slots[2] = new boolean[12];
                this.slots[3] = new boolean[12];
                this.slots[4] = new boolean[12];

                for(int n = 0; n < ((boolean[])this.slots[4]).length; ++n) {
                    ((boolean[])this.slots[4])[n] = false;
                }

                this.slots[1] = new boolean[12];

                for(int n = 0; n < ((boolean[])this.slots[1]).length; ++n) {
                    ((boolean[])this.slots[1])[n] = false;
                }

                for(int n = 0; n < ((boolean[])this.slots[0]).length; ++n) {
                    ((boolean[])this.slots[0])[n] = false;
                }

                for(int n = 0; n < ((boolean[])this.slots[2]).length; ++n) {
                    ((boolean[])this.slots[2])[n] = false;
                }

                for(int n = 0; n < ((boolean[])this.slots[3]).length; ++n) {
                    ((boolean[])this.slots[3])[n] = false;
                }

                return;
            case 79: {
                Board.allocate((short)79, 3, 0, 9, this);
                this.slots[0] = null;
                this.slots[1] = null;
                this.slots[2] = null;
                // Every stat except stats[5] and stats[7] starts at -1. Those two start at 0.
                this.stats[8] = -1;
                this.stats[7] = 0;
                this.stats[5] = 0;
                this.stats[4] = -1;
                this.stats[1] = -1;
                this.stats[2] = -1;
                this.stats[6] = -1;
                this.stats[0] = -1;
                this.stats[3] = -1;
                // slots[0] holds three counts of 4. slots[1] becomes the values 0, 1, 2 in an
                // order shuffled below.
                this.slots[0] = new int[3];
                this.slots[1] = new int[3];

                for(int n = 0; n < 3; ++n) {
                    ((int[])this.slots[0])[n] = 4;
                }

                this.stats[6] = -1;

                for(int n = 0; n < 3; ++n) {
                    ((int[])this.slots[1])[n] = n;
                }

                int[] order = (int[])this.slots[1];

                // shuffle the order
                for(int n = 0; n < 3; ++n) {
                    // Each pass swaps position n with a position drawn as nextRandom modulo 3.
                    // Only swaps happen, so the array stays a permutation of 0, 1, 2. Example:
                    // from [0,1,2] with draws 2, 2, 0, the passes give [2,1,0], then [2,0,1], then
                    // [1,0,2].
                    int held = order[n];
                    int swap = Board.nextRandom(false) % 3;
                    order[n] = order[swap];
                    order[swap] = held;
                }

                // A four-entry int array with every entry -1, set after the shuffle.
                this.slots[2] = new int[4];

                for(int n = 0; n < ((int[])this.slots[2]).length; ++n) {
                    ((int[])this.slots[2])[n] = -1;
                }

                return;
            }
            case 82: {
                Board.allocate((short)82, 5, 0, 2, this);
                this.slots[2] = null;
                this.slots[3] = null;
                this.stats[1] = -1;
                this.state = 1;
                // The picker is a code-161 unit, whose constructor fills an int[7] with -1 and
                // then calls Board.runInitStep.
                Unit picker = new Unit(161);
                this.slots[0] = picker;
                int[] zeros = new int[12];

                for(int n = 0; n < 12; ++n) {
                    zeros[n] = 0;
                }

                this.slots[4] = zeros;
                int[] ones = new int[12];

                for(int n = 0; n < 12; ++n) {
                    ones[n] = 1;
                }

                // fillRange gets the all-ones array before it is stored in slots[1], so slots[1]
                // holds whatever fillRange leaves in it. The zeros array in slots[4] is not passed
                // to it.
                CodeGen.fillRange(0, 0, ones);
                this.slots[1] = ones;
                this.slots[2] = new int[3];

                for(int n = 0; n < ((int[])this.slots[2]).length; ++n) {
                    ((int[])this.slots[2])[n] = -1;
                }

                this.slots[3] = new int[3];

                for(int n = 0; n < ((int[])this.slots[3]).length; ++n) {
                    ((int[])this.slots[3])[n] = -1;
                }

                // pick three distinct values
                if (((int[])this.slots[2])[0] == -1) {
                    ((int[])this.slots[2])[0] = Board.nextRandom(false) % 6;

                    // The first value is drawn once, and only the second and third are redrawn
                    // until all three differ. Example: with slots[2][0] = 3, draws (3,1) repeat,
                    // then (1,5) pass and leave [3,1,5]. The guard above holds because the array
                    // was just filled with -1.
                    do {
                        ((int[])this.slots[2])[1] = Board.nextRandom(false) % 6;
                        ((int[])this.slots[2])[2] = Board.nextRandom(false) % 6;
                    } while(((int[])this.slots[2])[0] == ((int[])this.slots[2])[1] || ((int[])this.slots[2])[0] == ((int[])this.slots[2])[2] || ((int[])this.slots[2])[1] == ((int[])this.slots[2])[2]);
                }

                if (((int[])this.slots[3])[0] == -1) {
                    ((int[])this.slots[3])[0] = Board.nextRandom(false) % 9;

                    // The same rejection draw fills slots[3], using remainders modulo 9 instead of
                    // 6.
                    do {
                        ((int[])this.slots[3])[1] = Board.nextRandom(false) % 9;
                        ((int[])this.slots[3])[2] = Board.nextRandom(false) % 9;
                    } while(((int[])this.slots[3])[0] == ((int[])this.slots[3])[1] || ((int[])this.slots[3])[0] == ((int[])this.slots[3])[2] || ((int[])this.slots[3])[1] == ((int[])this.slots[3])[2]);
                }

                // stats[1] replaces its earlier -1 with a draw modulo 8.
                int choice = Board.nextRandom(false) % 8;
                this.stats[1] = choice;
                return;
            }
            case 85: {
                Board.allocate((short)85, 2, 0, 0, this);
                this.slots[1] = null;
                Block empty = new Block();
                // The library is a one-argument-Block unit, which takes the default branch of the
                // Block-and-code constructor and becomes kind 55. Its path is the encoded
                // "gamelib" appended after an empty block.
                Unit library = new Unit(Board.withShorts(CodeRewriter.encodeString("gamelib").elements, empty), 55);
                this.slots[0] = library;
                // An array of 182 Unit references, all null. Code 209 stores the same number, 182,
                // in its stats[0].
                this.slots[1] = new Unit[182];
                short status = Board.getLanguage();
                Unit root = Board.getRoot();
                Unit extra;
                // Language codes 28 and 31 both give the root a fresh code-93 unit in slots[9];
                // any other code stores null. The previous slots[9] value is replaced in every
                // case.
                if (28 == status) {
                    extra = new Unit(93);
                } else if (31 == status) {
                    extra = new Unit(93);
                } else {
                    extra = null;
                }

                root.slots[9] = null;
                root.slots[9] = extra;
                return;
            }
            case 87:
                Board.allocate((short)87, 0, 0, 0, this);
                return;
            case 90:
                Board.allocate((short)90, 1, 0, 3, this);
                this.slots[0] = null;
                this.stats[1] = 19;
                return;
            case 93:
                Board.allocate((short)93, 0, 0, 0, this);
                return;
            case 94:
                Board.allocate((short)94, 1, 0, 3, this);
                this.slots[0] = null;
                this.stats[1] = 19;
                return;
            case 96:
                Board.allocate((short)96, 0, 0, 0, this);
                return;
            case 97:
                Board.allocate((short)97, 5, 1, 1, this);
                CodeGen.markDirty(this);
                this.slots[4] = new int[1];
                return;
            case 99:
                Board.allocate((short)99, 8, 4, 4, this);
                CodeGen.markDirty(this);
                this.rank = -1;
                this.flags[1] = 1;
                this.stats[2] = -1;
                this.stats[3] = -1;
                this.flags[3] = 1;
                this.flags[1] = 0;
                return;
            case 100: {
                Board.allocate((short)100, 5, 0, 3, this);
                this.stats[1] = 8;
                this.stats[2] = -1;
                this.stats[0] = -1;
                // Vector(10) starts with capacity 10 and doubles when full. Two such vectors go to
                // slots 3 and 4, and a capacity-2 vector goes to slots[2].
                Vector first = new Vector(10);
                this.slots[3] = first;
                Vector second = new Vector(10);
                this.slots[4] = second;
                Vector third = new Vector(2);
                this.slots[2] = third;
                return;
            }
            case 101:
                Board.allocate((short)101, 1, 0, 1, this);
                this.slots[0] = null;
                this.stats[0] = -1;
                // slots[0] ends as a Unit[3] of nulls, with stats[0] at -1.
                this.slots[0] = new Unit[3];

                for(int n = 0; n < ((Unit[])this.slots[0]).length; ++n) {
                    ((Unit[])this.slots[0])[n] = null;
                }

                return;
            case 103:
                Board.allocate((short)103, 0, 0, 0, this);
                return;
            case 104:
                Board.allocate((short)104, 0, 0, 0, this);
                return;
            case 105:
                Board.allocate((short)105, 0, 0, 0, this);
                return;
            case 106: {
                Board.allocate((short)106, 2, 0, 0, this);
                this.slots[1] = null;
                // Setting target to 255 also sets index to 255. The unit registers itself as
                // context.slots[4], so context must not be null.
                this.target = 255;
                Unit list = new Unit(73);
                this.slots[0] = list;
                this.index = this.target;
                // The unit registers itself in context.slots[4] before its children are built, so
                // context sees it while those constructors run.
                CodeRewriter.context.slots[4] = this;
                Unit[] children = new Unit[1];

                for(int n = 0; n < 1; ++n) {
                    // Each of the single child's constructors (code 223) builds a code-118 unit in
                    // its own slots[0], whose limit is 255.
                    children[n] = new Unit(223);
                }

                this.slots[1] = children;
                return;
            }
            case 107:
                Board.allocate((short)107, 16, 1, 8, this);
                BoardLayout.initNode(38, 3178593, this);
                this.slots[13] = null;
                this.slots[11] = null;
                this.slots[12] = null;
                this.slots[15] = null;
                this.stats[6] = 0;
                this.stats[4] |= 4;
                return;
            case 110:
                Board.allocate((short)110, 20, 0, 0, this);
                return;
            case 111:
                Board.allocate((short)111, 8, 3, 2, this);
                CodeGen.markDirty(this);
                this.rank = -1;
                this.flags[1] = 1;
                return;
            case 112: {
                Board.allocate((short)112, 2, 0, 1, this);
                this.stats[0] = 0;
                // The arrays come from slots[1] and slots[4] of the unit at slots[17] of the
                // root's slots[10]; a code-82 unit stores int[12] arrays at exactly those two
                // slots. They pass to the two-array constructor by reference, so the tracker
                // shares them.
                Unit tracker = new Unit((int[])((Unit)((Unit)Board.getRoot().slots[10]).slots[17]).slots[1], (int[])((Unit)((Unit)Board.getRoot().slots[10]).slots[17]).slots[4]);
                this.slots[1] = tracker;
                return;
            }
            case 113:
                Board.allocate((short)113, 1, 0, 0, this);
                CodeRewriter.clearBuffer(this);
                return;
            case 115:
                Board.allocate((short)115, 0, 0, 0, this);
                return;
            case 116:
                Board.allocate((short)116, 3, 0, 0, this);
                this.slots[0] = null;
                this.slots[1] = null;
                return;
            case 117:
                Board.allocate((short)117, 2, 0, 0, this);
                return;
            case 118:
                Board.allocate((short)118, 2, 0, 0, this);
                // Kind 118 has two slots and sets only limit, to 255.
                this.limit = 255;
                return;
            case 119: {
                Board.allocate((short)119, 2, 0, 0, this);
                Unit child = new Unit(183);
                this.slots[1] = child;
                // Takes element 0 of the Unit[] in the manager's slots[1]. That array must be
                // non-empty, or this throws ArrayIndexOutOfBoundsException. The jukebox is enabled
                // only after slots and state are set.
                Unit first = ((Unit[])BoardLayout.getManager().slots[1])[0];
                this.slots[0] = first;
                this.state = 1;
                BoardLayout.setEnabledState(true, CodeGen.getJukebox());
                return;
            }
            case 122:
                Board.allocate((short)122, 0, 0, 0, this);
                return;
            case 126:
                Board.allocate((short)126, 0, 0, 0, this);
                return;
            case 127: {
                Board.allocate((short)127, 3, 0, 3, this);
                this.slots[1] = null;
                this.slots[2] = null;
                Unit child = new Unit(207);
                this.slots[0] = child;
                ((Unit)this.slots[0]).slots[4] = this;
                this.slots[2] = new int[13];
                return;
            }
            case 128:
                Board.allocate((short)128, 1, 0, 0, this);
                return;
            case 129:
                Board.allocate((short)129, 0, 0, 0, this);
                return;
            case 130:
                Board.allocate((short)130, 12, 1, 5, this);
                BoardLayout.initNode(32, 2981979, this);
                // Codes 130 and 176 OR 2 and 1 into stats[4] after initNode. Code 131 first sets
                // stats[5] to 0 and then ORs 4.
                this.stats[4] |= 2;
                return;
            case 131:
                Board.allocate((short)131, 13, 1, 6, this);
                BoardLayout.initNode(33, 3014748, this);
                this.stats[5] = 0;
                this.stats[4] |= 4;
                return;
            case 133:
                Board.allocate((short)133, 0, 0, 0, this);
                return;
            case 136:
                Board.allocate((short)136, 0, 0, 0, this);
                return;
            case 137:
                Board.allocate((short)137, 1, 0, 2, this);
                this.slots[0] = null;
                // stats[0] is fixed at 32 here. The three-argument constructor's code 137 stores
                // the caller's nodeKey there instead.
                this.stats[0] = 32;
                return;
            case 138:
                Board.allocate((short)138, 0, 0, 0, this);
                return;
            case 144:
                Board.allocate((short)144, 0, 0, 0, this);
                return;
            case 148:
                Board.allocate((short)148, 0, 0, 0, this);
                return;
            case 149:
                Board.allocate((short)149, 2, 0, 1, this);
                CodeRewriter.allocTweenValues(this);
                return;
            case 151:
                Board.allocate((short)151, 0, 0, 0, this);
                return;
            case 152:
                Board.allocate((short)152, 0, 0, 0, this);
                return;
            case 155:
                Board.allocate((short)155, 5, 0, 0, this);
                return;
            case 160:
            case 178:
                Board.allocate((short)178, 0, 0, 0, this);
                return;
            case 161:
                Board.allocate((short)161, 1, 0, 1, this);
                this.slots[0] = null;
                this.stats[0] = 6;
                // slots[0] is an int[7] filled with -1, and stats[0] is 6, one less than its
                // length. runInitStep runs only after the array is filled.
                this.slots[0] = new int[7];

                for(int n = 0; n < ((int[])this.slots[0]).length; ++n) {
                    ((int[])this.slots[0])[n] = -1;
                }

                Board.runInitStep(this);
                return;
            case 168:
                Board.allocate((short)168, 24, 1, 8, this);
                BoardLayout.initNode(31, 2949210, this);
                // After initNode, five slots are cleared and stats[6] and stats[7] are set, then
                // stats[4] gets the value 4 ORed in. applyOpcode is called last, on the root's
                // current unit.
                this.slots[14] = null;
                this.slots[22] = null;
                this.slots[20] = null;
                this.slots[16] = null;
                this.slots[21] = null;
                this.stats[6] = -1;
                this.stats[7] = 6;
                this.stats[4] |= 4;
                BoardLayout.applyOpcode(11, 0, 0, (Unit)((Unit)Board.getRoot().slots[10]).slots[13]);
                return;
            case 169:
                Board.allocate((short)169, 0, 0, 0, this);
                return;
            case 171:
                Board.allocate((short)171, 2, 0, 0, this);
                CodeRewriter.clearBuffer(this);
                return;
            case 173:
                Board.allocate((short)173, 5, 6, 0, this);
                CodeGen.markDirty(this);
                this.rank = -1;
                this.flags[4] = -1;
                return;
            case 175: {
                Board.allocate((short)175, 4, 0, 0, this);
                // The four stored Blocks are built from the encoded strings "static", "wap",
                // "wapstatic" and "NULL", kept in slots 1, 3, 2 and 0 in that order.
                Block staticBlock = new Block(CodeRewriter.encodeString("static"));
                this.slots[1] = staticBlock;
                Block wapBlock = new Block(CodeRewriter.encodeString("wap"));
                this.slots[3] = wapBlock;
                Block wapStaticBlock = new Block(CodeRewriter.encodeString("wapstatic"));
                this.slots[2] = wapStaticBlock;
                new Block(CodeRewriter.encodeString(""));
                Block nullBlock = new Block(CodeRewriter.encodeString("NULL"));
                this.slots[0] = nullBlock;
                return;
            }
            case 176:
                Board.allocate((short)176, 10, 1, 5, this);
                BoardLayout.initNode(36, 3113055, this);
                this.stats[4] |= 1;
                return;
            case 179:
                Board.allocate((short)179, 0, 0, 0, this);
                return;
            case 180:
                Board.allocate((short)180, 0, 0, 0, this);
                return;
            case 181:
                Board.allocate((short)181, 1, 0, 1, this);
                this.slots[0] = null;
                this.stats[0] = -1;
                this.slots[0] = new int[9];
                // stats[0] is set to -1 and the int[9] is in place before the six pushValue calls.
                // Those calls run in the order 8, 7, 6, 5, 4, 2.
                CodeRewriter.pushValue(8, this);
                CodeRewriter.pushValue(7, this);
                CodeRewriter.pushValue(6, this);
                CodeRewriter.pushValue(5, this);
                CodeRewriter.pushValue(4, this);
                CodeRewriter.pushValue(2, this);
                return;
            case 182: {
                Board.allocate((short)182, 1, 0, 0, this);
                // The child is a code-232 unit, which holds an empty String in slots[1] and null
                // in slots[0].
                Unit child = new Unit(232);
                this.slots[0] = child;
                return;
            }
            case 183:
                Board.allocate((short)183, 1, 0, 0, this);
                return;
            case 185: {
                Board.allocate((short)185, 1, 0, 0, this);
                this.slots[0] = null;
                this.state = 31;
                this.target = 2;
                // The ids are copied one by one into a fresh short[4], so slots[0] does not share
                // the local array. state is 31 and target is 2.
                short[] ids = new short[]{7, 28, 31, 38};
                this.slots[0] = new short[4];

                for(int n = 0; n < 4; ++n) {
                    ((short[])this.slots[0])[n] = ids[n];
                }

                return;
            }
            case 187:
                Board.allocate((short)187, 0, 0, 0, this);
                return;
            case 188:
                Board.allocate((short)188, 0, 0, 0, this);
                return;
            case 190: {
                Board.allocate((short)190, 3, 0, 3, this);
                this.stats[0] = -1;
                this.stats[1] = 6;
                this.stats[2] = 9;
                // Stats start at -1, 6 and 9, and slots[2] holds a Vector of initial capacity 10.
                Vector items = new Vector(10);
                this.slots[2] = items;
                return;
            }
            case 192:
                Board.allocate((short)192, 0, 0, 2, this);
                this.stats[1] = -1;
                this.stats[0] = -1;
                return;
            case 193:
                Board.allocate((short)193, 17, 1, 6, this);
                BoardLayout.initNode(34, 3047517, this);
                this.stats[5] = 2;
                this.stats[4] |= 4;
                BoardLayout.applyOpcode(19, 0, 0, (Unit)((Unit)Board.getRoot().slots[10]).slots[13]);
                return;
            case 196:
                Board.allocate((short)196, 0, 0, 0, this);
                return;
            case 197: {
                Board.allocate((short)197, 1, 0, 0, this);
                Vector items = new Vector(10);
                this.slots[0] = items;
                return;
            }
            case 198:
                Board.allocate((short)198, 0, 0, 0, this);
                return;
            case 199:
                Board.allocate((short)199, 0, 0, 4, this);
                this.stats[3] = 10;
                return;
            case 200: {
                Board.allocate((short)200, 4, 0, 6, this);
                this.slots[2] = null;
                this.slots[3] = null;
                this.stats[4] = 0;
                Block block = new Block();
                this.slots[1] = block;
                return;
            }
            case 202:
                Board.allocate((short)202, 0, 0, 0, this);
                return;
            case 203:
                Board.allocate((short)203, 9, 5, 2, this);
                // Codes 72 and 203 both call CodeGen.initScreen. Code 203 is allocated with one
                // fewer slot and does nothing after initScreen.
                CodeGen.initScreen(this);
                return;
            case 206:
                Board.allocate((short)206, 1, 0, 0, this);
                this.slots[0] = null;
                this.slots[0] = new int[3];

                for(int n = 0; n < ((int[])this.slots[0]).length; ++n) {
                    ((int[])this.slots[0])[n] = -1;
                }

                return;
            case 207:
                Board.allocate((short)207, 5, 1, 0, this);
                CodeGen.markDirty(this);
                this.rank = -1;
                return;
            case 209:
                Board.allocate((short)209, 1, 0, 2, this);
                // stats[0] is 182, the same length code 85 uses for its Unit array, and target is
                // 31.
                this.stats[0] = 182;
                this.target = 31;
                return;
            case 211:
                Board.allocate((short)211, 1, 0, 1, this);
                this.slots[0] = null;
                this.stats[0] = -1;
                this.slots[0] = new int[7];
                // The int[7] is stored and stats[0] set to -1 before resetArrays runs.
                CodeRewriter.resetArrays(this);
                return;
            case 213: {
                Board.allocate((short)213, 1, 0, 0, this);
                // Fields 1, 2, 5, 11, 12 and 13 of Calendar are YEAR, MONTH, DAY_OF_MONTH,
                // HOUR_OF_DAY, MINUTE and SECOND. MONTH counts from 0, hence the +1, and
                // HOUR_OF_DAY runs 0 to 23. The values are read from one Calendar instance, so
                // they describe a single moment.
                this.slots[0] = new int[6];
                // year, month, day, hour, minute, second
                Calendar now = Calendar.getInstance();
                ((int[])this.slots[0])[1] = now.get(2) + 1;
                ((int[])this.slots[0])[2] = now.get(5);
                ((int[])this.slots[0])[0] = now.get(1);
                ((int[])this.slots[0])[3] = now.get(11);
                ((int[])this.slots[0])[4] = now.get(12);
                ((int[])this.slots[0])[5] = now.get(13);
                return;
            }
            case 216:
                Board.allocate((short)216, 2, 0, 0, this);
                CodeGen.markDirty(this);
                return;
            case 217:
                Board.allocate((short)217, 0, 0, 0, this);
                return;
            case 218:
                Board.allocate((short)218, 2, 0, 0, this);
                return;
            case 219: {
                Board.allocate((short)219, 8, 0, 1, this);
                Vector items = new Vector(0, 32);
                this.slots[7] = items;
                return;
            }
            case 220:
                Board.allocate((short)220, 0, 0, 0, this);
                // Five mappings are set on the root: codes 20 and 26 get 5, and codes 22, 23 and
                // 27 get 6. Kind 220 itself stores nothing.
                BoardLayout.setKeyMapping(20, 5, Board.getRoot());
                BoardLayout.setKeyMapping(26, 5, Board.getRoot());
                BoardLayout.setKeyMapping(22, 6, Board.getRoot());
                BoardLayout.setKeyMapping(23, 6, Board.getRoot());
                BoardLayout.setKeyMapping(27, 6, Board.getRoot());
                return;
            case 222:
                Board.allocate((short)222, 0, 0, 0, this);
                return;
            case 223: {
                Board.allocate((short)223, 1, 0, 0, this);
                Unit child = new Unit(118);
                this.slots[0] = child;
                return;
            }
            case 224: {
                Board.allocate((short)224, 2, 0, 0, this);
                // The pool is a size-3 kind-189 unit, so its stats[2] is 2 and its slots[0] holds
                // three null entries. slots[1] gets the encoded empty string.
                Unit pool = new Unit(3, 189);
                this.slots[0] = pool;
                Block empty = CodeRewriter.encodeString("");
                this.slots[1] = empty;
                return;
            }
            case 226:
                Board.allocate((short)226, 0, 0, 0, this);
                return;
            case 227:
                Board.allocate((short)227, 3, 0, 0, this);
                CodeRewriter.clearBuffer(this);
                return;
            case 228:
                Board.allocate((short)228, 2, 0, 0, this);
                return;
            case 229:
                Board.allocate((short)229, 3, 1, 0, this);
                CodeGen.markDirty(this);
                return;
            case 231:
                Board.allocate((short)231, 3, 0, 0, this);
                CodeGen.markDirty(this);
                // Kind 231 holds a short[3] in slots[2], set after markDirty.
                this.slots[2] = new short[3];
                return;
            case 232: {
                Board.allocate((short)232, 3, 0, 0, this);
                String text = new String();
                this.slots[1] = text;
                this.slots[0] = null;
                return;
            }
            default:
                Board.allocate((short)233, 0, 0, 0, this);
        }
    }

    /**
     * size is a count or array length, stored in stats[0] for most codes. Codes not listed become
     * kind 83 with a byte array of that size.
     */
    public Unit(int size, int type) {
        switch(type) {
            case 4:
                Board.allocate((short)4, 0, 0, 1, this);
                // A single stat holds size. Unit(0, 4) gives a zero value of this kind, and the
                // time constructor also builds kind 4, with total seconds in stats[0].
                this.stats[0] = size;
                return;
            case 80:
                Board.allocate((short)80, 3, 0, 1, this);
                this.stats[0] = size;
                return;
            case 88:
                Board.allocate((short)88, 1, 0, 2, this);
                this.slots[0] = null;
                this.stats[1] = size;
                // stats[1] keeps size, and slots[0] is a fixed int[20] of -1 whatever size is.
                this.slots[0] = new int[20];

                for(int n = 0; n < ((int[])this.slots[0]).length; ++n) {
                    ((int[])this.slots[0])[n] = -1;
                }

                return;
            case 189: {
                Board.allocate((short)189, 1, 0, 3, this);
                this.slots[0] = null;
                this.stats[2] = -1;
                // The first -1 is overwritten, so stats[2] ends at size - 1: size 3 gives 2, and
                // size 0 gives -1 with an empty array. The entries are created as code-24 units
                // and stored, then each element is set back to null, so slots[0] ends holding size
                // nulls.
                this.stats[2] = size - 1;
                Unit[] entries = new Unit[size];

                for(int n = 0; n < size; ++n) {
                    entries[n] = new Unit(24);
                }

                this.slots[0] = entries;

                for(int n = 0; n < ((Unit[])this.slots[0]).length; ++n) {
                    ((Unit[])this.slots[0])[n] = null;
                }

                return;
            }
            case 212:
                Board.allocate((short)212, 3, 0, 1, this);
                this.slots[1] = null;
                this.slots[2] = null;
                this.slots[0] = null;
                this.stats[0] = size;
                // slots[0] is a Unit array with stats[0] entries, all null. slots[1] and slots[2]
                // are outer int arrays of 2 and 7 rows, with every row null.
                this.slots[0] = new Unit[this.stats[0]];

                for(int n = 0; n < ((Unit[])this.slots[0]).length; ++n) {
                    ((Unit[])this.slots[0])[n] = null;
                }

                this.slots[1] = new int[2][];

                for(int n = 0; n < ((int[][])this.slots[1]).length; ++n) {
                    ((int[][])this.slots[1])[n] = null;
                }

                this.slots[2] = new int[7][];

                for(int n = 0; n < ((int[][])this.slots[2]).length; ++n) {
                    ((int[][])this.slots[2])[n] = null;
                }

                return;
            default:
                Board.allocate((short)83, 1, 0, 2, this);
                this.slots[0] = null;
                this.stats[0] = size;
                // A byte array of size zeros. A negative size throws NegativeArraySizeException.
                this.slots[0] = new byte[size];
        }
    }

    /**
     * value always lands in stats[5], after initNode. Code 16 then sets stats[4] to 2; every other
     * code sets it to 1, and the default's extra OR with 1 leaves it at 1.
     */
    public Unit(int nodeId, int nodeKey, int value, int type) {
        switch(type) {
            case 16:
                Board.allocate((short)16, 20, 2, 6, this);
                BoardLayout.initNode(nodeId, nodeKey, this);
                this.flags[1] = 1;
                this.stats[4] = 2;
                this.stats[5] = value;
                return;
            case 153:
                Board.allocate((short)153, 11, 1, 7, this);
                BoardLayout.initNode(nodeId, nodeKey, this);
                this.stats[5] = value;
                this.stats[4] = 1;
                return;
            case 162:
                Board.allocate((short)162, 10, 1, 7, this);
                BoardLayout.initNode(nodeId, nodeKey, this);
                this.stats[5] = value;
                this.stats[4] = 1;
                return;
            default:
                Board.allocate((short)123, 11, 1, 7, this);
                BoardLayout.initNode(nodeId, nodeKey, this);
                this.stats[5] = value;
                this.stats[4] = 1;
                this.stats[4] |= 1;
        }
    }

    public Unit(int nodeId, int nodeKey, int stat9, int stat7, int stat8, int unused) {
        // Kind 17 runs initState with false, then stores the three stat arguments and clears
        // flags[1], so these overrides follow the helper.
        Board.allocate((short)17, 21, 3, 10, this);
        CodeRewriter.initState(nodeId, nodeKey, false, this);
        this.stats[9] = stat9;
        this.stats[7] = stat7;
        this.stats[8] = stat8;
        this.flags[1] = 0;
    }

    public Unit(int days, int hours, int minutes, int seconds, int unused) {
        Board.allocate((short)4, 0, 0, 1, this);
        // total seconds, capped just below 100 days
        int total = hours * 3600 + days * 86400 + minutes * 60 + seconds;
        // The sum is in seconds: 1 day, 2 h, 3 min and 4 s gives 86400 + 7200 + 180 + 4 = 93784.
        // The cap 8639999 is 99 days, 23 h, 59 min and 59 s. The sum is computed in int, so past
        // about 24855 days it wraps before this test.
        if (total >= 8639999) {
            total = 8639999;
        }

        this.stats[0] = total;
    }

    public Unit(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int type) {
        // Codes other than 50 become kind 36 and hand configureSlot the points in the order
        // (x1,y1), (x4,y4), (x2,y2), (x3,y3). Code 50 passes them in argument order, so the same
        // four points arrive in a different sequence.
        if (type != 50) {
            Board.allocate((short)36, 15, 2, 11, this);
            Board.configureSlot(x1, y1, x4, y4, x2, y2, x3, y3, this);
            return;
        }

        Board.allocate((short)50, 15, 2, 11, this);
        Board.configureSlot(x1, y1, x2, y2, x3, y3, x4, y4, this);
    }

    public Unit(int nodeId, int nodeKey, boolean enabled, int type) {
        // Code 215 skips initState and stores nodeId in stats[0], enabled as 1 or 0 in flags[1],
        // and nodeKey in stats[1], after markDirty. Every other code becomes kind 84 through
        // initState.
        if (type != 215) {
            Board.allocate((short)84, 20, 3, 7, this);
            CodeRewriter.initState(nodeId, nodeKey, enabled, this);
            return;
        }

        Board.allocate((short)215, 8, 2, 2, this);
        CodeGen.markDirty(this);
        this.rank = -1;
        this.stats[0] = nodeId;
        this.flags[1] = (short)(enabled ? 1 : 0);
        this.stats[1] = nodeKey;
    }

    /**
     * Used by code 67 for its two children. The name is copied into a new Block, the entries array
     * is stored by reference, and count goes in stats[0].
     */
    private Unit(Block name, Unit[] entries, int count, int unused) {
        Board.allocate((short)5, 2, 0, 2, this);
        this.slots[0] = null;
        Block copy = new Block(name);
        this.slots[1] = copy;
        this.stats[0] = count;
        this.slots[0] = entries;
    }

    public Unit(Block source, byte mode, int value) {
        Board.allocate((short)10, 3, 0, 4, this);
        // Kind 10 delegates all setup to CodeRewriter.loadSound, always passing true as its fourth
        // argument.
        CodeRewriter.loadSound(source, mode, value, true, this);
    }

    public Unit(Block first, Block second, Block third, Block fourth, short[] codes, Block fifth, Unit owner, int type) {
        // Copies of first, fifth and third are kept in slots 1, 2 and 3, and the first three codes
        // are copied into a new short[3]. codes must have at least three entries. owner is stored
        // by reference in slots[0].
        Board.allocate((short)61, 5, 0, 0, this);
        Block firstCopy = new Block(first);
        this.slots[1] = firstCopy;
        new Block(second);
        Block fifthCopy = new Block(fifth);
        this.slots[2] = fifthCopy;
        new Block(fourth);
        Block thirdCopy = new Block(third);
        this.slots[3] = thirdCopy;
        short[] codesCopy = new short[3];
        codesCopy[0] = codes[0];
        codesCopy[1] = codes[1];
        codesCopy[2] = codes[2];
        this.slots[4] = codesCopy;
        this.slots[0] = owner;
    }

    public Unit(Unit first, Unit second, int type) {
        switch(type) {
            case 13:
                Board.allocate((short)13, 2, 0, 0, this);
                // Codes 13 and 170 store the pair in argument order with no further setup.
                this.slots[0] = first;
                this.slots[1] = second;
                return;
            case 57: {
                Board.allocate((short)57, 5, 0, 1, this);
                this.slots[4] = null;
                // Code 57 stores the pair swapped, second in slots[0] and first in slots[1]. It
                // adds two zero-valued kind-4 units and an int[8], and resetObject runs only after
                // all of them are in place.
                this.slots[1] = first;
                this.slots[0] = second;
                Unit startTime = new Unit(0, 4);
                this.slots[2] = startTime;
                Unit endTime = new Unit(0, 4);
                this.slots[3] = endTime;
                this.slots[4] = new int[8];
                Board.resetObject(this);
                return;
            }
            case 81:
                Board.allocate((short)81, 28, 4, 7, this);
                // Codes 81 and 201 share resetNode. Code 201 has one more flag and sets flags[4]
                // and flags[3] afterwards.
                CodeGen.resetNode(first, second, this);
                return;
            case 125:
                Board.allocate((short)125, 35, 2, 7, this);
                // initUnit runs first, then five slots are cleared and stats[6] is set to -1,
                // overriding what initUnit set. The default kind 60 keeps initUnit's values.
                Board.initUnit(first, second, this);
                this.slots[19] = null;
                this.slots[23] = null;
                this.slots[33] = null;
                this.slots[27] = null;
                this.slots[24] = null;
                this.stats[6] = -1;
                return;
            case 170:
                Board.allocate((short)170, 2, 0, 0, this);
                this.slots[0] = first;
                this.slots[1] = second;
                return;
            case 201:
                Board.allocate((short)201, 28, 5, 7, this);
                CodeGen.resetNode(first, second, this);
                this.flags[4] = 1;
                this.flags[3] = 0;
                return;
            default:
                Board.allocate((short)60, 13, 2, 5, this);
                Board.initUnit(first, second, this);
        }
    }

    public Unit(Unit owner, int value, int limitValue) {
        Board.allocate((short)102, 16, 4, 10, this);
        // owner is stored in both slots[0] and slots[3]. stats[0] starts at -1, and stats[3] and
        // stats[4] start at 0.
        this.slots[0] = owner;
        this.slots[15] = null;
        this.stats[1] = value;
        this.stats[6] = limitValue;
        this.stats[4] = 0;
        this.slots[3] = owner;
        this.stats[0] = -1;
        this.stats[3] = 0;
    }

    public Unit(Unit first, Unit second, Unit third, Unit fourth, Unit fifth, Unit sixth, Unit seventh, int type) {
        if (type != 39) {
            Board.allocate((short)30, 8, 0, 2, this);
            // For kind 30 the sixth argument goes to initEntry and the fifth and seventh are
            // stored directly. Code 39 passes the seventh to initEntry and stores the sixth at
            // slots[5].
            BoardLayout.initEntry(first, second, third, fourth, sixth, this);
            this.slots[7] = null;
            this.slots[6] = fifth;
            this.slots[5] = seventh;
            Unit current = (Unit)((Unit)Board.getRoot().slots[10]).slots[13];
            // The opcode argument is read from the resolved target of the root's current unit,
            // which is also the unit the opcode is applied to.
            BoardLayout.applyOpcode(7, CodeRewriter.readArg(CodeRewriter.resolveTarget((Unit)((Unit)Board.getRoot().slots[10]).slots[13])), 0, current);
            this.slots[7] = new int[3];

            // slots[7] gets the three offered codes for indexes 0, 1 and 2 from that same resolved
            // target.
            for(int n = 0; n < 3; ++n) {
                ((int[])this.slots[7])[n] = BoardLayout.getOfferedCode(n, CodeRewriter.resolveTarget((Unit)((Unit)Board.getRoot().slots[10]).slots[13]));
            }

            // slots[2] is never written in this constructor, so setState relies on initEntry
            // having stored a Unit there. Code 39 below uses state 9 instead of 8.
            Board.setState(8, (Unit)this.slots[2]);
            return;
        }

        Board.allocate((short)39, 7, 0, 2, this);
        BoardLayout.initEntry(first, second, third, fourth, seventh, this);
        this.slots[6] = fifth;
        this.slots[5] = sixth;
        BoardLayout.applyOpcode(30, 0, 0, (Unit)((Unit)Board.getRoot().slots[10]).slots[13]);
        Board.setState(9, (Unit)this.slots[2]);
    }

    public Unit(Unit first, Unit second, Unit third, Unit fourth, Unit fifth, Unit sixth, Unit seventh, Unit eighth, int type) {
        // The two layouts mirror each other. Code 0 becomes kind 0 and stores fifth, sixth and
        // eighth in slots 7, 6 and 5. Any other code becomes kind 8 and stores them in slots 6, 5
        // and 7.
        if (type != 0) {
            Board.allocate((short)8, 8, 0, 2, this);
            BoardLayout.initEntry(first, second, third, fourth, seventh, this);
            this.slots[6] = fifth;
            this.slots[5] = sixth;
            this.slots[7] = eighth;
            BoardLayout.applyOpcode(12, 0, 0, (Unit)((Unit)Board.getRoot().slots[10]).slots[13]);
            // updateState runs on slots[6] before isTerminal examines slots[7]. A terminal result
            // gives state 4 and otherwise 1, while code 0 always uses 4.
            CodeRewriter.updateState((Unit)this.slots[6]);
            if (Board.isTerminal((Unit)this.slots[7])) {
                Board.setState(4, (Unit)this.slots[2]);
            } else {
                Board.setState(1, (Unit)this.slots[2]);
            }

            return;
        }

        Board.allocate((short)0, 8, 0, 2, this);
        BoardLayout.initEntry(first, second, third, fourth, seventh, this);
        this.slots[7] = fifth;
        this.slots[6] = sixth;
        this.slots[5] = eighth;
        BoardLayout.applyOpcode(3, 0, 0, (Unit)((Unit)Board.getRoot().slots[10]).slots[13]);
        Board.setState(4, (Unit)this.slots[2]);
    }

    public Unit(Unit first, Unit second, Unit third, Unit fourth, Unit fifth, int type) {
        switch(type) {
            case 141: {
                Board.allocate((short)141, 5, 0, 2, this);
                BoardLayout.initEntry(first, second, third, fourth, fifth, this);
                // Code 141 sets its state before applying opcode 23, while code 205 applies opcode
                // 29 first and then sets state 5.
                Board.setState(3, (Unit)this.slots[2]);
                Unit current = (Unit)((Unit)Board.getRoot().slots[10]).slots[13];
                BoardLayout.applyOpcode(23, CodeGen.getKey(CodeRewriter.resolveTarget((Unit)((Unit)Board.getRoot().slots[10]).slots[13])), 0, current);
                return;
            }
            case 174: {
                Board.allocate((short)174, 8, 0, 2, this);
                BoardLayout.initEntry(first, second, third, fourth, fifth, this);
                BoardLayout.applyOpcode(15, 0, 0, (Unit)((Unit)Board.getRoot().slots[10]).slots[13]);
                Board.setState(5, (Unit)this.slots[2]);
                // The screen loaded by its key goes in slots[5]. Entries 25 and 24 of the screen's
                // slots[0] are then read into slots 6 and 7, so loadScreen must return a unit
                // whose slots[0] is a Unit.
                Unit screen = BoardLayout.loadScreen(3080286);
                this.slots[5] = screen;
                Unit firstValue = (Unit)CodeRewriter.getEntry(25, (Unit)((Unit)this.slots[5]).slots[0]);
                this.slots[6] = firstValue;
                Unit secondValue = (Unit)CodeRewriter.getEntry(24, (Unit)((Unit)this.slots[5]).slots[0]);
                this.slots[7] = secondValue;
                return;
            }
            case 205: {
                Board.allocate((short)205, 5, 0, 2, this);
                BoardLayout.initEntry(first, second, third, fourth, fifth, this);
                Unit current = (Unit)((Unit)Board.getRoot().slots[10]).slots[13];
                BoardLayout.applyOpcode(29, CodeRewriter.readArg(CodeRewriter.resolveTarget((Unit)((Unit)Board.getRoot().slots[10]).slots[13])), 0, current);
                Board.setState(5, (Unit)this.slots[2]);
                return;
            }
            default:
                // Codes not listed become kind 46 with only initEntry run, with no opcode and no
                // state change.
                Board.allocate((short)46, 5, 0, 2, this);
                BoardLayout.initEntry(first, second, third, fourth, fifth, this);
        }
    }

    /**
     * Most codes store owner in slots[0]. Code 15 stores it in slots[2], and code 204 in slots[21]
     * after its initState setup.
     */
    public Unit(Unit owner, int type) {
        switch(type) {
            case 15:
                Board.allocate((short)15, 3, 0, 0, this);
                this.slots[2] = owner;
                return;
            case 33:
                Board.allocate((short)33, 6, 0, 0, this);
                this.slots[0] = owner;
                this.slots[4] = null;
                this.slots[5] = null;
                this.state = 1;
                return;
            case 47:
                Board.allocate((short)47, 5, 0, 2, this);
                this.slots[0] = owner;
                this.stats[1] = 0;
                return;
            case 51:
                Board.allocate((short)51, 8, 0, 1, this);
                this.slots[0] = owner;
                this.slots[7] = null;
                this.slots[6] = null;
                this.stats[0] = 0;
                return;
            case 76:
                Board.allocate((short)76, 5, 0, 0, this);
                this.slots[0] = owner;
                this.slots[4] = null;
                this.slots[3] = null;
                return;
            // The default label shares the code-92 branch. Its place in the switch does not
            // matter, so any code not listed ends here as kind 92 with owner in slots[0].
            case 92:
            default:
                Board.allocate((short)92, 3, 0, 0, this);
                this.slots[0] = owner;
                return;
            case 109:
                Board.allocate((short)109, 5, 0, 2, this);
                this.slots[0] = owner;
                this.stats[1] = 0;
                return;
            case 114:
                Board.allocate((short)114, 9, 0, 1, this);
                this.slots[0] = owner;
                this.slots[7] = null;
                this.stats[0] = 0;
                // Code 114 sets target, state and index all to 1, with stats[0] at 0 and slots[7]
                // cleared.
                this.target = 1;
                this.state = 1;
                this.index = 1;
                return;
            case 124:
                Board.allocate((short)124, 9, 0, 1, this);
                this.slots[0] = owner;
                this.stats[0] = 10;
                return;
            case 135:
                Board.allocate((short)135, 22, 6, 4, this);
                this.slots[0] = owner;
                this.stats[3] = 0;
                this.stats[0] = 0;
                this.stats[2] = 0;
                return;
            case 142:
                Board.allocate((short)142, 5, 0, 1, this);
                this.slots[0] = owner;
                this.slots[3] = null;
                this.stats[0] = 0;
                return;
            case 147:
                Board.allocate((short)147, 8, 0, 4, this);
                this.slots[0] = owner;
                this.stats[1] = -1;
                this.stats[2] = -1;
                this.stats[0] = 0;
                return;
            case 167:
                Board.allocate((short)167, 4, 0, 3, this);
                this.slots[0] = owner;
                this.slots[3] = null;
                this.stats[1] = 2;
                this.state = 1;
                this.stats[2] = 4;
                // Kind 167 gets a boolean[3] of false, stats[1] 2, stats[2] 4 and state 1.
                this.slots[3] = new boolean[3];

                for(int n = 0; n < ((boolean[])this.slots[3]).length; ++n) {
                    ((boolean[])this.slots[3])[n] = false;
                }

                return;
            case 184:
                Board.allocate((short)184, 4, 0, 2, this);
                this.slots[0] = owner;
                return;
            case 204:
                Board.allocate((short)204, 22, 3, 7, this);
                // initState gets fixed node numbers here instead of arguments. slots[21] then
                // takes owner, and the value 2 is ORed into stats[4].
                CodeRewriter.initState(29, 2818134, false, this);
                this.slots[21] = owner;
                this.stats[4] |= 2;
                return;
            case 208:
                Board.allocate((short)208, 5, 0, 0, this);
                this.slots[0] = owner;
                this.slots[4] = null;
                this.slots[3] = null;
        }
    }

    public Unit(int[] values, int type) {
        switch(type) {
            case 75:
                Board.allocate((short)75, 1, 0, 2, this);
                this.slots[0] = values;
                this.stats[0] = 0;
                // stats[1] copies values[0], so values must be non-null and non-empty. The array
                // itself is shared, not copied.
                this.stats[1] = ((int[])this.slots[0])[0];
                return;
            case 134:
                Board.allocate((short)134, 8, 0, 3, this);
                // Codes 134 and the default share initFromInts but differ in kind and in slot
                // count, 8 against 7.
                BoardLayout.initFromInts(values, this);
                return;
            default:
                Board.allocate((short)98, 7, 0, 3, this);
                BoardLayout.initFromInts(values, this);
        }
    }

    public Unit(int[] first, int[] second) {
        // Both arrays are stored by reference, and slots[0] is a fresh int[12] of -1.
        Board.allocate((short)95, 3, 0, 2, this);
        this.slots[0] = null;
        this.slots[1] = first;
        this.slots[2] = second;
        this.stats[0] = -1;
        this.stats[1] = -1;
        this.slots[0] = new int[12];

        for(int n = 0; n < ((int[])this.slots[0]).length; ++n) {
            ((int[])this.slots[0])[n] = -1;
        }

    }

    public Unit(int[] tiles, int stride, int width, int height) {
        // tiles is a flat array with stride entries per cell. Cell (x, y) starts at (y * width +
        // x) * stride. The helpers called with this unit read height from stats[0], width from
        // stats[3] and stride from stats[2]. The five grids are always 12 by 12, whatever width
        // and height are.
        Board.allocate((short)230, 6, 0, 4, this);
        this.slots[4] = null;
        this.slots[5] = (int[][])null;
        this.slots[0] = (byte[][])null;
        this.slots[1] = (byte[][])null;
        this.slots[2] = (byte[][])null;
        this.slots[3] = (byte[][])null;
        this.slots[4] = tiles;
        this.stats[2] = stride;
        this.stats[0] = height;
        this.stats[3] = width;
        this.stats[1] = -1;
        this.slots[5] = new int[12][12];

        // x and y are shared by all the loops below, so each loop resets them at its start.
        int x;
        int y;
        for(x = 0; x < ((int[][])this.slots[5]).length; ++x) {
            for(y = 0; y < ((int[][])this.slots[5])[x].length; ++y) {
                ((int[][])this.slots[5])[x][y] = -1;
            }
        }

        this.slots[0] = new byte[12][12];

        for(x = 0; x < ((byte[][])this.slots[0]).length; ++x) {
            for(y = 0; y < ((byte[][])this.slots[0])[x].length; ++y) {
                ((byte[][])this.slots[0])[x][y] = -1;
            }
        }

        this.slots[1] = new byte[12][12];

        for(x = 0; x < ((byte[][])this.slots[1]).length; ++x) {
            for(y = 0; y < ((byte[][])this.slots[1])[x].length; ++y) {
                ((byte[][])this.slots[1])[x][y] = -1;
            }
        }

        this.slots[2] = new byte[12][12];

        for(x = 0; x < ((byte[][])this.slots[2]).length; ++x) {
            for(y = 0; y < ((byte[][])this.slots[2])[x].length; ++y) {
                ((byte[][])this.slots[2])[x][y] = -1;
            }
        }

        this.slots[3] = new byte[12][12];

        for(x = 0; x < ((byte[][])this.slots[3]).length; ++x) {
            for(y = 0; y < ((byte[][])this.slots[3])[x].length; ++y) {
                ((byte[][])this.slots[3])[x][y] = -1;
            }
        }

        // Every cell is scanned, the last row and column too; a neighbour x+1 or y+1 outside the
        // board is not inside and has no tile index, so no link is made to it.
        for(x = 0; x < this.stats[3]; ++x) {
            for(y = 0; y < this.stats[0]; ++y) {
                // An inside cell is linked to its right and lower neighbours when those are
                // inside, sameResult reports them as different, and both have a tile index above
                // -1. The right link passes (x,y) first, and the lower link passes the lower cell
                // (x,y+1) first.
                if (BoardLayout.isInside(x, y, this)) {
                    if (BoardLayout.isInside(x + 1, y, this) && !CodeGen.sameResult(x, y, x + 1, y, this) && BoardLayout.lookupTileIndex(x + 1, y, this) > -1 && BoardLayout.lookupTileIndex(x, y, this) > -1) {
                        Board.link(x, y, x + 1, y, this);
                    }

                    if (BoardLayout.isInside(x, y + 1, this) && !CodeGen.sameResult(x, y, x, y + 1, this) && BoardLayout.lookupTileIndex(x, y + 1, this) > -1 && BoardLayout.lookupTileIndex(x, y, this) > -1) {
                        Board.link(x, y + 1, x, y, this);
                    }
                }

                boolean marked;
                // Example with width 12 and stride 3: cell (2,1) reads tiles[(1*12+2)*3+1] =
                // tiles[43], and a value of 2 marks it. stats[1] ends as the tile index of the
                // last marked cell in scan order (x outer, y inner), or stays -1 if no cell is
                // marked.
                if (y >= 0 && y < this.stats[0] && x >= 0 && x < this.stats[3] && ((int[])this.slots[4])[(y * this.stats[3] + x) * this.stats[2] + 1] == 2) {
                    marked = true;
                } else {
                    marked = false;
                }

                if (marked) {
                    int tileIndex = BoardLayout.lookupTileIndex(x, y, this);
                    this.stats[1] = tileIndex;
                }

                // A second pass links special tiles to special neighbours under the same tests.
                // Here (x,y) comes first in both directions.
                if (Board.isSpecialTile(x, y, this) && Board.isSpecialTile(x + 1, y, this) && !CodeGen.sameResult(x, y, x + 1, y, this) && BoardLayout.lookupTileIndex(x + 1, y, this) > -1 && BoardLayout.lookupTileIndex(x, y, this) > -1) {
                    Board.link(x, y, x + 1, y, this);
                }

                if (Board.isSpecialTile(x, y, this) && Board.isSpecialTile(x, y + 1, this) && !CodeGen.sameResult(x, y, x, y + 1, this) && BoardLayout.lookupTileIndex(x, y + 1, this) > -1 && BoardLayout.lookupTileIndex(x, y, this) > -1) {
                    Board.link(x, y, x, y + 1, this);
                }
            }
        }

        // Each diagonal entry of the int grid becomes 0. Wherever slots[2] or slots[3] holds a
        // value other than -1, it is averaged into slots[0] or slots[1] with integer division that
        // truncates toward zero: 5 and 8 give 6, and -1 and 4 give 1.
        for(x = 0; x < 12; ++x) {
            ((int[][])this.slots[5])[x][x] = 0;

            for(y = 0; y < 12; ++y) {
                if (((byte[][])this.slots[2])[x][y] != -1) {
                    ((byte[][])this.slots[0])[x][y] = (byte)((((byte[][])this.slots[2])[x][y] + ((byte[][])this.slots[0])[x][y]) / 2);
                }

                if (((byte[][])this.slots[3])[x][y] != -1) {
                    ((byte[][])this.slots[1])[x][y] = (byte)((((byte[][])this.slots[3])[x][y] + ((byte[][])this.slots[1])[x][y]) / 2);
                }
            }
        }

    }

    public Unit(int[][] grid, int size) {
        // The grid is stored by reference. slots[0] and slots[1] are int arrays of size entries,
        // created before resetArrays runs, and stats[0] starts at -1.
        Board.allocate((short)146, 3, 0, 2, this);
        this.slots[2] = (int[][])null;
        this.slots[0] = null;
        this.slots[1] = null;
        this.slots[2] = grid;
        this.stats[1] = size;
        this.stats[0] = -1;
        this.slots[0] = new int[this.stats[1]];
        this.slots[1] = new int[this.stats[1]];
        CodeRewriter.resetArrays(this);
    }

    public Unit(Block first, Block second) {
        Board.allocate((short)210, 2, 0, 1, this);
        // Kind 210 delegates to CodeGen.setPair, always with false as the third argument.
        CodeGen.setPair(first, second, false, this);
    }

    public Unit(Block path, int type) {
        switch(type) {
            case 91: {
                Board.allocate((short)91, 3, 0, 5, this);
                // Code 91 keeps a byte[4] in slots[0] and a path Block in slots[1]. All other
                // codes become kind 55, which keeps only a path copy.
                this.slots[0] = new byte[4];
                Block fullPath = new Block();
                this.slots[1] = fullPath;
                Block prefix = BoardLayout.lookupBlock((short)47);
                // The full path is built as the table-47 prefix, then the caller's path, then the
                // table-46 suffix, and is copied into slots[1].
                Block withPrefix = Board.withShorts(path.elements, prefix);
                Board.copyText(Board.withShorts(BoardLayout.lookupBlock((short)46).elements, withPrefix), fullPath);
                BoardLayout.openPart(0, this);
                // Header parsing happens only if openPart opened a stream into slots[2].
                // Otherwise the unit keeps the defaults from allocate.
                if ((InputStream)this.slots[2] != null) {
                    // stats[1] and stats[4] are both 4096 before the two reads, so readInt runs
                    // with those values in place.
                    this.stats[1] = 4096;
                    this.stats[4] = this.stats[1];
                    int first = CodeGen.readInt(this);
                    int second = CodeGen.readInt(this);
                    // stats[2] advances by 8 once both values are read, after any advance readInt
                    // itself makes.
                    this.stats[2] += 8;
                    // A first value of 0, or a second value below the first, makes the first equal
                    // the second. Examples: (0, 300) gives 300 and 300; (500, 200) gives 200 and
                    // 200; (100, 300) stays 100 and 300. stats[4] and stats[3] then get the first
                    // value and stats[1] the second.
                    if (first == 0 || second < first) {
                        first = second;
                    }

                    this.stats[4] = first;
                    this.stats[1] = second;
                    this.stats[3] = first;
                    // resetStream runs only after the header values are stored, so it sees the
                    // final stats.
                    BoardLayout.resetStream(0, this);
                }
                return;
            }
            default: {
                // Kind 55 has three slots and one stat; slots[0] is left as allocate set it.
                Board.allocate((short)55, 3, 0, 1, this);
                this.slots[2] = null;
                this.slots[1] = new Block(path);
                // The load happens after slots[2] is cleared and the path copy is stored, so
                // ensureChild sees a clean unit.
                Board.ensureChild(this);
            }
        }
    }
}
