import java.util.Vector;

/**
 * Dispatches teardown of Unit nodes by their count field; each case nulls the slots it releases so
 * a later pass finds nothing left to free.
 */
public final class Board {

    /*
     * Releases everything a node holds, dispatching on its kind; kinds not
     * handled here fall through to releaseResources.
     */
    public static void releaseNode(Unit node) {
        // The node's count selects the teardown path; any count without a case goes to
        // releaseResources, so a new kind needs no entry here unless it holds slots that must be
        // freed another way.
        switch (node.count) {
            case 6: {
                if ((Unit) node.slots[20] != null) {
                    CodeRewriter.dispose((Unit) node.slots[20]);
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
                // Read slot 18's state into values[2] before that child is released and its slot
                // cleared, because the child cannot be reached after this step.
                node.flags[2] = ((Unit) node.slots[18]).state;
                releaseNode((Unit) node.slots[18]);
                node.slots[18] = null;
                // Resolve the target from the root before resetAll; a null root slot 10 throws
                // here, after the children above have already been released.
                Unit target = (Unit) ((Unit) getRoot().slots[10]).slots[11];
                // Make the current object current again before the reset, since the linked cleanup
                // below switches the current object to the linked unit.
                CodeGen.updateCurrent(CodeGen.getCurrent());
                CodeRewriter.resetAll(target);
                Unit linked = (Unit) node.slots[21];
                if (linked != null) {
                    CodeGen.updateCurrent(linked);
                    CodeGen.unregisterObject(linked);
                }
                if ((Unit) node.slots[22] != null) {
                    CodeRewriter.toggle(false, (Unit) node.slots[22]);
                }
                node.slots[22] = null;
                node.slots[21] = null;
                // The slot release and the signal come last, after every child and linked object
                // is cleared, so the signal is sent once the node is empty.
                CodeRewriter.releaseSlots(node);
                CodeRewriter.signal(9, (Unit) ((Unit) getRoot().slots[10]).slots[14]);
                break;
            }

            case 14:
                // A node still in the registry queue is only removed from that Vector and its
                // state reset; it returns early and slot 3 is left as it is.
                if (isQueued(node)) {
                    ((Vector) CodeRewriter.registry.slots[7]).removeElement(node);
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
                // Slot 17 is passed to processNodes without a null check, so for this kind it must
                // always be set.
                CodeRewriter.processNodes((Unit) node.slots[17]);
                releaseNode((Unit) node.slots[15]);
                node.slots[15] = null;
                node.slots[14] = null;
                BoardLayout.clearNode(node);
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
                BoardLayout.clearNode(node);
                break;

            case 33:
                // Slots 4 and 5 must each hold an array of at least four entries; the null checks
                // only guard the entries, not the arrays.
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
                CodeRewriter.processNodes((Unit) node.slots[1]);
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
                BoardLayout.clearNode(node);
                break;

            case 47:
            case 109:
                CodeGen.unregisterObject(node);
                // The unregister call comes first, before stats[1] and the slots are cleared, so
                // it still sees the node as it was.
                node.stats[1] = 0;
                node.slots[3] = null;
                if ((Unit) node.slots[2] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[2]);
                    node.slots[2] = null;
                }
                CodeRewriter.processNodes((Unit) node.slots[1]);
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
                CodeRewriter.processNodes((Unit) node.slots[1]);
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
                CodeRewriter.processNodes((Unit) node.slots[1]);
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
                CodeRewriter.processNodes((Unit) node.slots[0]);
                break;

            case 81:
            case 201:
                for (int i = 0; i < 4; i++) {
                    // Unlike the other loops, the four entries of slot 27 are passed to setParent
                    // without a null check, and the array itself must be present.
                    BoardLayout.setParent(null, ((Unit[]) node.slots[27])[i]);
                }
                node.slots[27] = null;
                CodeRewriter.processNodes((Unit) node.slots[20]);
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
                // Slot 16 holds twelve child nodes; each non-null one is released recursively, so
                // any of them may itself be a kind with deep teardown.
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
                // The bound is stats[3] times stats[0] of slot 5, so slot 5 must still be set at
                // this point. For example 4 and 3 visit twelve entries, and slot 26 must hold at
                // least that many or the index throws.
                for (int i = 0; i < ((Unit) node.slots[5]).stats[3] * ((Unit) node.slots[5]).stats[0]; i++) {
                    if ((Unit[]) node.slots[26] != null && ((Unit[]) node.slots[26])[i] != null) {
                        // attachParent is called before setParent here; in the other loops the
                        // order is reversed, so keep each order as it stands.
                        attachParent(null, ((Unit[]) node.slots[26])[i]);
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
                CodeRewriter.processNodes((Unit) node.slots[19]);
                // CodeGen.release comes last, after every child reference has been detached and
                // cleared.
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
                // The node is unregistered only after slot 4 is released and before slots 6 and 5;
                // slots 6 and 5 are released without null checks.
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
                    CodeRewriter.processNodes((Unit) node.slots[8]);
                }
                node.slots[15] = null;
                if ((Unit) node.slots[2] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[2]);
                    node.slots[2] = null;
                }
                CodeRewriter.processNodes((Unit) node.slots[7]);
                CodeRewriter.processNodes((Unit) node.slots[1]);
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
                // This loop only clears slot 15; running it four times has the same effect as
                // clearing it once.
                for (int i = 0; i < 4; i++) {
                    node.slots[15] = null;
                }
                Unit linked = (Unit) node.slots[14];
                if (linked != null) {
                    CodeGen.updateCurrent(linked);
                    CodeGen.unregisterObject(linked);
                }
                CodeGen.clearState(node);
                // The reset comes after clearState, the opposite order to case 123; keep the order
                // each case uses.
                CodeRewriter.resetAll((Unit) ((Unit) getRoot().slots[10]).slots[11]);
                break;
            }

            case 108:
                BoardLayout.clearNode(node);
                break;

            case 114: {
                node.slots[5] = null;
                node.slots[4] = null;
                node.slots[3] = null;
                node.slots[6] = null;
                node.slots[7] = null;
                Unit temp = (Unit) node.slots[8];
                if (temp != null) {
                    CodeGen.updateCurrent(temp);
                    CodeGen.unregisterObject(temp);
                }
                node.slots[8] = null;
                if ((Unit) node.slots[2] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[2]);
                    node.slots[2] = null;
                }
                CodeRewriter.processNodes((Unit) node.slots[1]);
                break;
            }

            case 123: {
                Unit linked = (Unit) node.slots[10];
                if (linked != null) {
                    CodeGen.updateCurrent(linked);
                    CodeGen.unregisterObject(linked);
                }
                CodeRewriter.resetAll((Unit) ((Unit) getRoot().slots[10]).slots[11]);
                CodeGen.clearState(node);
                break;
            }

            case 124:
                if ((Unit) node.slots[3] != null) {
                    releaseNode((Unit) node.slots[3]);
                    node.slots[3] = null;
                }
                ((Unit) CodeRewriter.lookup(12, (Unit) ((Unit) node.slots[1]).slots[0])).slots[1] = null;
                if ((Unit) node.slots[2] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[2]);
                    node.slots[2] = null;
                }
                CodeRewriter.processNodes((Unit) node.slots[1]);
                break;

            case 125: {
                Unit firstLinked = (Unit) node.slots[28];
                if (firstLinked != null) {
                    CodeGen.updateCurrent(firstLinked);
                    CodeGen.unregisterObject(firstLinked);
                }
                Unit secondLinked = (Unit) node.slots[29];
                if (secondLinked != null) {
                    CodeGen.updateCurrent(secondLinked);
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
                // The same stats[3] times stats[0] bound covers slots 8 and 24, so both arrays
                // must be at least that long when they are present.
                for (int i = 0; i < ((Unit) node.slots[5]).stats[3] * ((Unit) node.slots[5]).stats[0]; i++) {
                    if ((Unit[]) node.slots[8] != null && ((Unit[]) node.slots[8])[i] != null) {
                        BoardLayout.setParent(null, ((Unit[]) node.slots[8])[i]);
                        ((Unit[]) node.slots[8])[i] = null;
                    }
                    if ((Unit[]) node.slots[24] != null && ((Unit[]) node.slots[24])[i] != null) {
                        BoardLayout.setParent(null, ((Unit[]) node.slots[24])[i]);
                        attachParent(null, ((Unit[]) node.slots[24])[i]);
                        ((Unit[]) node.slots[24])[i] = null;
                    }
                }
                // stats[5] is set to zero once for each index, and only when slot 19 is present;
                // with a zero count it is left unchanged.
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
                // Slots 27 and 33 are indexed up to twelve entries, so each array, when present,
                // needs at least twelve.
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
                // Slot 11 is detached from its parent here but the slot is not nulled, the same as
                // in case 81.
                if ((Unit) node.slots[11] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[11]);
                }
                CodeRewriter.processNodes((Unit) node.slots[17]);
                CodeGen.release(node);
                break;
            }

            case 130:
                releaseNode((Unit) node.slots[10]);
                node.slots[10] = null;
                releaseNode((Unit) node.slots[11]);
                node.slots[11] = null;
                CodeGen.clearState(node);
                CodeRewriter.resetAll((Unit) ((Unit) getRoot().slots[10]).slots[11]);
                break;

            case 131:
                releaseNode((Unit) node.slots[11]);
                node.slots[11] = null;
                releaseNode((Unit) node.slots[12]);
                node.slots[12] = null;
                releaseNode((Unit) node.slots[10]);
                node.slots[10] = null;
                CodeGen.clearState(node);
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
                // Slots 14 and 15 are detached from both the layout and attachParent, in that
                // order; the other slots only use setParent.
                if ((Unit) node.slots[14] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[14]);
                    attachParent(null, (Unit) node.slots[14]);
                    node.slots[14] = null;
                }
                if ((Unit) node.slots[15] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[15]);
                    attachParent(null, (Unit) node.slots[15]);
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
                CodeRewriter.processNodes((Unit) node.slots[1]);
                CodeRewriter.processNodes((Unit) node.slots[4]);
                CodeRewriter.processNodes((Unit) node.slots[5]);
                break;

            case 142: {
                Unit linked = (Unit) node.slots[4];
                if (linked != null) {
                    CodeGen.updateCurrent(linked);
                    CodeGen.unregisterObject(linked);
                }
                CodeGen.unregisterObject(node);
                node.slots[3] = null;
                if ((Unit) node.slots[2] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[2]);
                    node.slots[2] = null;
                }
                CodeRewriter.processNodes((Unit) node.slots[1]);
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
                    CodeGen.updateCurrent(linked);
                    CodeGen.unregisterObject(linked);
                }
                node.slots[6] = null;
                CodeGen.unregisterObject(node);
                if ((Unit) node.slots[2] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[2]);
                    node.slots[2] = null;
                }
                CodeRewriter.processNodes((Unit) node.slots[1]);
                break;
            }

            case 153: {
                Unit linked = (Unit) node.slots[10];
                if (linked != null) {
                    CodeGen.updateCurrent(linked);
                    CodeGen.unregisterObject(linked);
                }
                CodeGen.clearState(node);
                break;
            }

            case 159:
            case 162:
                CodeGen.clearState(node);
                break;

            case 160:
                CodeRewriter.processNodes((Unit) node.slots[0]);
                node.slots[0] = null;
                break;

            case 167:
                CodeGen.unregisterObject(node);
                node.slots[3] = null;
                if ((Unit) node.slots[2] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[2]);
                    node.slots[2] = null;
                }
                CodeRewriter.processNodes((Unit) node.slots[1]);
                break;

            case 168: {
                releaseNode((Unit) node.slots[15]);
                node.slots[15] = null;
                Unit linked = (Unit) node.slots[23];
                if (linked != null) {
                    CodeGen.updateCurrent(linked);
                    CodeGen.unregisterObject(linked);
                }
                for (int i = 0; i < 6; i++) {
                    // Entries of slot 20 are detached but not nulled one by one; the whole array
                    // is dropped below. Slot 16 entries go to processNodes without a check.
                    if (((Unit[]) node.slots[20])[i] != null) {
                        BoardLayout.setParent(null, ((Unit[]) node.slots[20])[i]);
                    }
                    if (((Unit[]) node.slots[21])[i] != null) {
                        BoardLayout.setParent(null, ((Unit[]) node.slots[21])[i]);
                        ((Unit[]) node.slots[21])[i] = null;
                    }
                    CodeRewriter.processNodes(((Unit[]) node.slots[16])[i]);
                }
                node.slots[20] = null;
                node.slots[16] = null;
                node.slots[21] = null;
                // This case calls CodeGen.releaseSlots, while cases 6, 145 and 193 call
                // CodeRewriter.releaseSlots.
                CodeGen.releaseSlots(node);
                node.slots[17] = null;
                BoardLayout.releaseAll(node);
                break;
            }

            case 176: {
                CodeGen.clearState(node);
                Unit holder = (Unit) ((Unit) getRoot().slots[10]).slots[14];
                // The holder's slot 0 is released before the null check, so releaseNode must
                // accept whatever is stored there; the check only decides whether to clear it.
                releaseNode((Unit) holder.slots[0]);
                if ((Unit) holder.slots[0] != null) {
                    holder.slots[0] = null;
                }
                break;
            }

            case 184: {
                CodeGen.unregisterObject(node);
                Unit linked = (Unit) node.slots[3];
                if (linked != null) {
                    CodeGen.updateCurrent(linked);
                    CodeGen.unregisterObject(linked);
                }
                node.slots[3] = null;
                if ((Unit) node.slots[2] != null) {
                    BoardLayout.setParent(null, (Unit) node.slots[2]);
                    node.slots[2] = null;
                }
                CodeRewriter.processNodes((Unit) node.slots[1]);
                break;
            }

            case 191:
                if ((Unit[]) node.slots[20] != null) {
                    // stats[7] is the number of used entries in slot 20 and bounds the loop; it is
                    // zeroed after the clear so a second pass does nothing.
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
                CodeRewriter.processNodes((Unit) node.slots[1]);
                break;

            case 215:
                // Slots 4 to 6 are detached without null checks, so this kind must always have all
                // three set.
                BoardLayout.setParent(null, (Unit) node.slots[4]);
                BoardLayout.setParent(null, (Unit) node.slots[5]);
                BoardLayout.setParent(null, (Unit) node.slots[6]);
                node.slots[4] = null;
                node.slots[5] = null;
                node.slots[6] = null;
                CodeRewriter.processNodes((Unit) node.slots[7]);
                node.slots[7] = null;
                break;

            default:
                releaseResources(node);
                break;
        }
    }

    /**
     * Clears the first entry of the parent's four-entry slot 0 array that is the same object as
     * the child. Only one entry is cleared, and nothing changes if the child is absent.
     */
    public static void detachChild(Unit child, Unit parent) {
        // The lock is taken before the search and decrementDepth runs after it on every path,
        // including when no match is found.
        CodeGen.acquireLock();
        for (int i = 0; i < 4; i++) {
            if (((Unit[]) parent.slots[0])[i] == child) {
                ((Unit[]) parent.slots[0])[i] = null;
                break;
            }
        }
        CodeRewriter.decrementDepth();
    }
}
