/*
 * Drives kind-20 timelines through CodeRewriter.advanceTime on a root built once. Each timeline
 * holds kind-49 tweens that move a kind-231 node's index (x) and limit (y). The helper registers a
 * timeline with CodeRewriter.play. The tests then check elapsed time (stats[2]), node position and
 * whether the timeline is still registered.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Timelines (kind 20) and their tweens (kind 49) as the game loop runs them. */
public class TimelineTest {
    /**
     * The kind-20 unit stored in root.slots[6], whose Vector in slots[0] the first test checks for
     * gaps after a removal.
     */
    private static Unit registry;

    @BeforeClass
    public static void buildRoot() {
        Unit root = new Unit(111);
        registry = new Unit(20);
        root.slots[6] = registry;
        // advanceTime and play reach the root through context.slots[0], so this must be set before
        // any test runs.
        CodeRewriter.context.slots[0] = root;
        CodeRewriter.dirtyRect = new Unit(new int[] {0, 0, 176, 220}, 134);
    }

    /** A timeline in the registry holding a tween of the position of node over keys. */
    private static Unit play(Unit node, boolean relative, boolean looping, int rate, short... keys) {
        Unit tween = new Unit(49);
        tween.slots[0] = node;
        tween.slots[2] = keys;
        // State 1 marks the tween relative to the node's starting position. Target 1 on the
        // timeline makes it loop. stats[1] is a rate where 65536 runs at normal speed.
        tween.state = (short) (relative ? 1 : 0);
        Unit timeline = new Unit(20);
        timeline.target = (short) (looping ? 1 : 0);
        timeline.stats[1] = rate;
        ((Vector) timeline.slots[0]).addElement(tween);
        CodeRewriter.play(timeline);
        return timeline;
    }

    @Test
    public void aTweenFollowsItsKeysAndItsTimelineStopsAtTheEndAndLeavesTheRegistry() {
        Unit node = new Unit(231);
        // The keys go from time 0 at (0, 0) to time 1000 at (100, 50), so at 500 ms the node is
        // halfway at (50, 25).
        Unit timeline = play(node, false, false, 65536, new short[] {0, 0, 0, 0, 0, 1000, 100, 50, 0, 0});
        CodeRewriter.advanceTime(500, (Unit) CodeRewriter.context.slots[0]);
        assertEquals(500, timeline.stats[2]);
        assertEquals(50, node.index);
        assertEquals(25, node.limit);
        // 1100 ms in total passes the last key, so time stops at 1000 and the non-looping timeline
        // is removed.
        CodeRewriter.advanceTime(600, (Unit) CodeRewriter.context.slots[0]);
        assertEquals(1000, timeline.stats[2]);
        assertEquals(100, node.index);
        assertFalse(Board.isRegistered(timeline));
        // The gap it left in the registry is closed.
        assertFalse(((Vector) registry.slots[0]).contains(null));
    }

    @Test
    public void aLoopingTimelineStartsAgainAndItsRateScalesTheTime() {
        Unit node = new Unit(231);
        Unit timeline = play(node, false, true, 32768, new short[] {0, 0, 0, 0, 0, 1000, 100, 0, 0, 0});
        // At half rate 3000 ms counts as 1500, which wraps past 1000 to 500, giving x = 50.
        CodeRewriter.advanceTime(3000, (Unit) CodeRewriter.context.slots[0]);
        assertEquals(500, timeline.stats[2]);
        assertEquals(50, node.index);
        assertTrue(Board.isRegistered(timeline));
        // After CodeGen.stopSound, a further 400 ms leaves the time at 0.
        CodeGen.stopSound(timeline);
        CodeRewriter.advanceTime(400, (Unit) CodeRewriter.context.slots[0]);
        assertEquals(0, timeline.stats[2]);
    }

    @Test
    public void aRelativeTweenMovesTheNodeFromWhereItStood() {
        Unit node = new Unit(231);
        Board.setPosition((short) 8, (short) 32, node);
        // The offset runs from 168 to 0 over 800 ms and is added to x = 8. That gives 8 + 84 at
        // 400 ms and 8 at the end.
        play(node, true, false, 65536, new short[] {0, 168, 0, 0, 0, 800, 0, 0, 0, 0});
        CodeRewriter.advanceTime(400, (Unit) CodeRewriter.context.slots[0]);
        assertEquals(8 + 84, node.index);
        assertEquals(32, node.limit);
        CodeRewriter.advanceTime(400, (Unit) CodeRewriter.context.slots[0]);
        assertEquals(8, node.index);
    }
}
