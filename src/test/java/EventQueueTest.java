/*
 * Calls CodeGen.postEvent on fresh clue instances, with no canvas or thread, and reads the queue
 * back: each long holds the type in its high 32 bits and the value, sign kept, in its low 32.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The queue between the system thread and the game thread (CodeGen.postEvent). */
public class EventQueueTest {
    private static int type(clue midlet, int i) {
        return (int) (midlet.events[i] >>> 32);
    }

    @Test
    public void keyEventsCarryTypeAndValue() {
        clue midlet = new clue();
        CodeGen.postEvent(1, 20, midlet);
        CodeGen.postEvent(2, -1, midlet);
        assertEquals(2, midlet.eventCount);
        assertEquals(1, type(midlet, 0));
        assertEquals(20, (int) midlet.events[0]);
        assertEquals(2, type(midlet, 1));
        assertEquals(-1, (int) midlet.events[1]);
    }

    @Test
    public void aReleaseWithoutItsPressIsDropped() {
        clue midlet = new clue();
        // The first lone release of key 7 is dropped; the same release posted again is queued.
        CodeGen.postEvent(2, 7, midlet);
        assertEquals(0, midlet.eventCount);
        CodeGen.postEvent(2, 7, midlet);
        assertEquals(1, midlet.eventCount);
    }

    @Test
    public void pressesStopAtFiveQueuedAndOtherEventsAtSix() {
        clue midlet = new clue();
        for (int i = 0; i < 7; i++) {
            CodeGen.postEvent(1, i, midlet);
        }
        // Of seven presses only five are queued; two events of type 3 then fill just one more
        // place.
        assertEquals(5, midlet.eventCount);
        CodeGen.postEvent(3, 0, midlet);
        CodeGen.postEvent(3, 0, midlet);
        assertEquals(6, midlet.eventCount);
    }
}
