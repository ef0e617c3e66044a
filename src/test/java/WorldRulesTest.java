import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The world's rules (BoardLayout.applyOpcode) on a world that the program's own CodeGen.buildNode
 * makes from country 0's scenario in the shipped archive, with the context that clue.open builds.
 */
public class WorldRulesTest {
    private static final int SCENARIO = 3211362;
    private Unit world;

    @BeforeClass
    public static void buildContext() throws Exception {
        Emulator.openContext();
    }

    @Before
    public void startRound() {
        world = (Unit) ((Unit) Board.getRoot().slots[10]).slots[13];
        Unit holder = BoardLayout.loadScreen(SCENARIO);
        Unit scenario = (Unit) CodeRewriter.getEntry(0, (Unit) holder.slots[0]);
        CodeGen.buildNode(scenario, null, world);
        BoardLayout.applyOpcode(9, 0, 0, world);
    }

    @Test
    public void eachDialogBecomesThePhaseUntilTheGoalEndsAndTheMovesStartItAgain() {
        assertEquals(4, BoardLayout.getCount(world));
        int[][] dialogs = {{3, 1}, {12, 4}, {7, 2}, {15, 5}, {23, 9}, {29, 10}, {30, 11}};
        for (int[] d : dialogs) {
            BoardLayout.applyOpcode(d[0], 0, 0, world);
            assertEquals(d[1], BoardLayout.getCount(world));
        }
        // The goal waits for 12, then 28: the hub was opened above, so 28 ends it.
        assertTrue(Board.isGoalUnfinished(world));
        BoardLayout.applyOpcode(28, 3, 0, world);
        assertFalse(Board.isGoalUnfinished(world));
        assertEquals(6, BoardLayout.getCount(world));
        assertTrue(CodeGen.hasFlag(0, world));
        assertEquals(3, world.stats[0]);
        BoardLayout.applyOpcode(12, 0, 0, world);
        assertEquals(6, BoardLayout.getCount(world));
        BoardLayout.applyOpcode(19, 0, 0, world);
        assertTrue(Board.isGoalUnfinished(world));
        assertEquals(4, BoardLayout.getCount(world));
    }

    @Test
    public void resultsMovesAndCodesSetTheSummaryFlagsAndItemsAndANewRoundClearsThem() {
        assertEquals(0, world.rank);
        BoardLayout.applyOpcode(14, 5, 0, world);
        assertTrue(CodeGen.hasFlag(1, world));
        assertEquals(5, world.stats[2]);
        BoardLayout.applyOpcode(13, 2, 4, world);
        assertTrue(CodeGen.hasFlag(4, world));
        assertEquals(2, world.stats[2]);
        assertEquals(4, world.stats[3]);
        BoardLayout.applyOpcode(6, 0, 0, world);
        assertTrue(CodeGen.hasFlag(2, world));
        assertFalse(CodeGen.hasFlag(3, world));
        // The items of the entries' home regions (0..5) are set from the start.
        assertTrue(Board.isFlagSet(5, world));
        assertFalse(Board.isFlagSet(7, world));
        BoardLayout.applyOpcode(31, 0, 7, world);
        BoardLayout.applyOpcode(9, 7, 0, world);
        assertTrue(CodeGen.hasFlag(3, world));
        // The current entry moved to region 7 and stays current there; the region's item is set.
        assertTrue(Board.isFlagSet(7, world));
        assertEquals(0, world.state);
        assertEquals(7, CodeGen.getKey(CodeRewriter.resolveTarget(world)));
        assertEquals(1, CodeRewriter.getLevel(world));
        // Moving on into region 5, where entry 5 stands, makes that entry current.
        BoardLayout.applyOpcode(31, 7, 5, world);
        BoardLayout.applyOpcode(9, 5, 0, world);
        assertEquals(5, world.state);
        startRound();
        assertEquals(0, world.rank);
        assertEquals(-1, world.stats[2]);
        assertEquals(0, CodeRewriter.getLevel(world));
        assertFalse(Board.isFlagSet(7, world));
        assertEquals(0, CodeGen.getKey(CodeRewriter.resolveTarget(world)));
    }

    @Test
    public void theGameCodesReachTheGoalTakeTheRegionsApplyTheItemsAndSetTheFlags() {
        CodeGen.runCode(14, world);
        assertFalse(Board.isGoalUnfinished(world));
        assertEquals(6, BoardLayout.getCount(world));
        CodeGen.runCode(15, world);
        assertEquals(4, CodeRewriter.categoryOf(CodeRewriter.getLevel(world)));
        CodeGen.runCode(16, world);
        assertTrue(Board.isFlagSet(11, world));
        CodeGen.runCode(17, world);
        assertTrue(CodeGen.hasFlag(4, world));
    }

    @Test
    public void theMapLinksNeighbouringRegionsAndFindsItsHomeCellInTheLastRowAndColumn() {
        // Two by two cells of regions 0, 1 (top) and 2, 3 (bottom); the home cell (type 2) is
        // region 3's.
        Unit map = new Unit(new int[] {0, 1, 1, 1, 2, 1, 3, 2}, 2, 2, 2);
        int[][] links = (int[][]) map.slots[5];
        assertEquals(1, links[0][1]);
        assertEquals(1, links[0][2]);
        assertEquals(1, links[1][3]);
        assertEquals(1, links[2][3]);
        assertEquals(-1, links[0][3]);
        assertEquals(3, map.stats[1]);
    }
}
