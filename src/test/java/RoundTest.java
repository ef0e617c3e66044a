import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Starts the MIDlet in MicroEmulator (headless), goes through the start-up screens to the main
 * menu and plays from the country chooser with the keys the canvas receives.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoundTest {
    private static final int UP = 1;
    private static final int DOWN = 6;
    private static final int RIGHT = 5;
    private static final int LEFT = 2;
    private static final int FIRE = -5;
    private static final int LEFT_SOFT = -6;
    private static final int RIGHT_SOFT = -7;

    @BeforeClass
    public static void start() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--propertiesjad", "clue.jad", "--appclassloader", "system", "clue"});
        Emulator.waitForTop(58, 20000, false);
        Emulator.press(FIRE);
        Emulator.waitForTop(36, 5000, false);
        Emulator.press(LEFT_SOFT);
        Emulator.waitForTop(143, 120000, false);
    }

    @Test
    public void aTheChooserStandsOverTheMainMenuAloneAndALockedCountryShowsItsMessage() throws Exception {
        // Each screen stands once: the chooser's back key leaves the main menu alone, and new
        // game opens the chooser over it again.
        for (int i = 0; i < 2; i++) {
            Emulator.choose(-12);
            Emulator.waitForTop(204, 5000, true);
            assertEquals(2, Emulator.stack().stats[0]);
            Emulator.press(RIGHT_SOFT);
            Emulator.waitForTop(143, 5000, true);
            assertEquals(1, Emulator.stack().stats[0]);
        }
        Emulator.choose(-12);
        Emulator.waitForTop(204, 5000, false);
        Unit chooser = Emulator.topScreen();
        Unit panel = (Unit) chooser.slots[20];
        Emulator.choose(55);
        assertEquals(1, panel.state);
        Emulator.press(RIGHT_SOFT);
        assertEquals(0, panel.state);
        assertEquals(0, CodeRewriter.findRoot(panel).state);
    }

    @Test
    public void bPickingTheFirstCountryLoadsItsScenarioIntoTheWorld() throws Exception {
        assertEquals(204, Emulator.topScreen().type);
        final Unit world = (Unit) ((Unit) Board.getRoot().slots[10]).slots[13];
        Emulator.choose(41);
        long end = System.currentTimeMillis() + 20000;
        while (world.slots[10] == null) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        assertEquals(100, ((Unit) world.slots[10]).type);
        Unit map = BoardLayout.getScenarioMap(world);
        assertEquals(230, map.type);
        assertEquals(7, ((java.util.Vector) ((Unit) world.slots[4]).slots[0]).size());
        assertEquals(0, CodeRewriter.readArg(CodeRewriter.resolveTarget(world)));
    }

    @Test
    public void cTheGameScreenOpensWithItsMapAndTheCursorMovesBetweenRegions() throws Exception {
        Emulator.waitForTop(6, 20000, false);
        Unit game = Emulator.topScreen();
        Unit board = (Unit) game.slots[17];
        Unit layer = CodeRewriter.findRoot(board);
        assertTrue(BoardLayout.isAncestor((Unit) game.slots[9], layer));
        Unit map = (Unit) board.slots[5];
        for (int cell = 0; cell < map.stats[3] * map.stats[0]; cell++) {
            Unit sprite = ((Unit[]) board.slots[24])[cell];
            assertEquals(layer, sprite.slots[1]);
        }
        // The left soft key opens the step dialog's pad in two steps; its right key opens the
        // region choice (kind 39) on the current target's region (the press does not step it),
        // and the arrows move it.
        Emulator.press(LEFT_SOFT);
        Emulator.press(LEFT_SOFT);
        assertEquals(8, ((Unit) game.slots[20]).type);
        Emulator.press(RIGHT);
        assertEquals(39, ((Unit) game.slots[20]).type);
        assertTrue(layer.state != 0);
        Unit world = (Unit) ((Unit) Board.getRoot().slots[10]).slots[13];
        assertEquals(CodeGen.getKey(CodeRewriter.resolveTarget(world)), board.stats[2]);
        int region = board.stats[2];
        Emulator.press(RIGHT);
        assertTrue(board.stats[2] != region);
        // Two cells right of the target's region: no neighbour of it.
        Emulator.press(RIGHT);
    }

    @Test
    public void dTheStepsOfTheGoalEndAndTheMovesScreenOpens() throws Exception {
        Unit game = Emulator.topScreen();
        Unit world = (Unit) ((Unit) Board.getRoot().slots[10]).slots[13];
        Unit goal = (Unit) world.slots[3];
        // Taking a region that is no neighbour of the target's shows a message; the retry closes
        // it and the region choice takes the arrows again. Its own region closes it, back to the
        // step dialog, whose pad is still open.
        Emulator.press(LEFT_SOFT);
        assertTrue(((Unit) game.slots[10]).state != 0);
        Emulator.press(LEFT_SOFT);
        assertEquals(0, ((Unit) game.slots[10]).state);
        assertEquals(39, ((Unit) game.slots[20]).type);
        Unit board = (Unit) game.slots[17];
        while (board.stats[2] != CodeGen.getKey(CodeRewriter.resolveTarget(world))) {
            Emulator.press(LEFT);
        }
        Emulator.press(LEFT_SOFT);
        assertEquals(8, ((Unit) game.slots[20]).type);
        // Down opens the target's dialog (kind 174, its block is 1); closing it records the
        // action (28) that the goal waits for after 12, so the goal ends and the world is idle.
        Emulator.press(DOWN);
        assertEquals(174, ((Unit) game.slots[20]).type);
        Emulator.press(LEFT_SOFT);
        assertEquals(2, goal.stats[0]);
        assertEquals(6, BoardLayout.getCount(world));
        // The summary's second choice (91) shows a text; its right soft key (94) takes it away,
        // the left (11) closes the summary with it, and the step dialog has its own keys again.
        Unit panel = (Unit) game.slots[10];
        Emulator.press(UP);
        Emulator.press(DOWN);
        Emulator.press(LEFT_SOFT);
        assertTrue(panel.state != 0);
        Emulator.press(RIGHT_SOFT);
        assertEquals(0, panel.state);
        assertEquals(0, ((Unit) game.slots[20]).type);
        Emulator.press(LEFT_SOFT);
        assertTrue(panel.state != 0);
        Emulator.press(LEFT_SOFT);
        assertEquals(0, panel.state);
        assertEquals(8, ((Unit) game.slots[20]).type);
        assertEquals(14, ((Unit) game.slots[8]).flags[5]);
        // Going back to the game from the in-game menu (its right soft key, as -13) while the
        // world is idle opens the moves screen, as the summary's first choice (2) does.
        Emulator.press(RIGHT_SOFT);
        Emulator.waitForTop(44, 5000, true);
        Emulator.press(RIGHT_SOFT);
        Emulator.waitForTop(193, 5000, false);
    }

    /** Opens the region choice and takes the region right of the current entry's. */
    private static void takeTheRegionToTheRight() throws InterruptedException {
        Emulator.press(RIGHT);
        Emulator.press(RIGHT);
        Emulator.press(LEFT_SOFT);
    }

    /** Plays a round on the game screen: takes two regions, then ends it through the summary. */
    private static void playTwoRegionsAndEndTheRound() throws InterruptedException {
        Unit game = Emulator.topScreen();
        Unit world = (Unit) ((Unit) Board.getRoot().slots[10]).slots[13];
        int level = CodeRewriter.getLevel(world);
        Emulator.press(LEFT_SOFT);
        Emulator.press(LEFT_SOFT);
        takeTheRegionToTheRight();
        takeTheRegionToTheRight();
        assertEquals(level + 2, CodeRewriter.getLevel(world));
        // The entry met in the region taken is current now; its target (block 0) opens 205.
        Emulator.press(DOWN);
        assertEquals(205, ((Unit) game.slots[20]).type);
        Emulator.press(LEFT_SOFT);
        assertEquals(8, ((Unit) game.slots[20]).type);
        Emulator.press(UP);
        // The third choice (92) asks, and its confirm (93) ends the round.
        Emulator.press(DOWN);
        Emulator.press(DOWN);
        assertEquals(2, ((Unit) game.slots[19]).stats[0]);
        Emulator.press(LEFT_SOFT);
        Emulator.press(LEFT_SOFT);
        Emulator.waitForTop(131, 5000, true);
        // The round end shows its two pages (texts 20 and 21) in its message panel; the left
        // soft key on the second goes back to the chooser.
        Unit end = Emulator.topScreen();
        Unit panel = (Unit) end.slots[10];
        for (int page = 0; page < 2; page++) {
            assertTrue(BoardLayout.isAncestor((Unit) end.slots[9], CodeRewriter.findRoot(panel)));
            assertTrue(BoardLayout.sameContents((Block) CodeRewriter.getEntry(20 + page, (Unit) end.slots[6]),
                    (Block) ((Unit) panel.slots[7]).slots[6]));
            Emulator.press(LEFT_SOFT);
        }
        Emulator.waitForTop(204, 5000, false);
        // The chooser stands over the main menu alone; the round end is gone, and its message
        // with it.
        assertEquals(2, Emulator.stack().stats[0]);
        assertEquals(143, ((Unit) Emulator.stack().slots[0]).type);
        assertEquals(0, CodeRewriter.findRoot((Unit) Emulator.topScreen().slots[20]).state);
    }

    @Test
    public void eTheSummaryEndsTheRoundAndTheRatingIsKept() throws Exception {
        Emulator.press(RIGHT_SOFT);
        Emulator.waitForTop(6, 5000, false);
        Unit campaign = (Unit) ((Unit) Board.getRoot().slots[10]).slots[17];
        Unit tracker = (Unit) ((Unit) ((Unit) Board.getRoot().slots[10]).slots[14]).slots[1];
        int rounds = campaign.stats[0];
        playTwoRegionsAndEndTheRound();
        assertEquals(rounds + 1, campaign.stats[0]);
        // Two regions taken rate the country 1 (CodeRewriter.categoryOf).
        assertEquals(1, ((int[]) tracker.slots[2])[0]);
        // The statistics count the rounds, the countries complete of all and the round's time.
        Unit times = (Unit) ((Unit) Board.getRoot().slots[10]).slots[18];
        int[] values = (int[]) times.slots[4];
        assertEquals(rounds + 1, values[0]);
        assertEquals(0, values[1]);
        assertEquals(12, times.kind);
        assertTrue(values[4] > 0);
        assertEquals(values[3], ((Unit) times.slots[2]).stats[0]);
    }

    @Test
    public void fASecondRatedCountryOpensTheNextTierAndItsAward() throws Exception {
        Unit tracker = (Unit) ((Unit) ((Unit) Board.getRoot().slots[10]).slots[14]).slots[1];
        boolean[] awards = (boolean[]) ((Unit) ((Unit) Board.getRoot().slots[10]).slots[0]).slots[0];
        assertTrue(((int[]) tracker.slots[1])[2] != 0);
        assertTrue(!awards[0]);
        Emulator.choose(42);
        Emulator.waitForTop(6, 20000, false);
        playTwoRegionsAndEndTheRound();
        assertEquals(1, ((int[]) tracker.slots[2])[1]);
        // The summed ratings (2) reach the second tier's threshold: countries 2 to 4 open, and
        // award 0 (a tier reached) is granted.
        assertEquals(0, ((int[]) tracker.slots[1])[2]);
        assertTrue(awards[0]);
    }

    @Test
    public void gTheGrantedAwardIsListedAsWonOnTheAwardsScreen() throws Exception {
        Emulator.press(RIGHT_SOFT);
        Emulator.waitForTop(143, 5000, false);
        Emulator.choose(-25);
        Emulator.waitForTop(120, 5000, false);
        Unit data = (Unit) Emulator.topScreen().slots[6];
        // Row i's note (entry 41 + i) shows only for an award that has been won.
        assertTrue(((Unit) CodeRewriter.getEntry(41, data)).state != 0);
        assertEquals(0, ((Unit) CodeRewriter.getEntry(42, data)).state);
    }

    @Test
    public void hTheMovesScreenMovesAnItemReportsItAndTheOverviewLeadsBackToPlay() throws Exception {
        Emulator.waitForTop(120, 5000, true);
        // "continue" plays the country of the last round again; once its goal is reached, the
        // summary's first choice opens the moves screen.
        Emulator.press(RIGHT_SOFT);
        Emulator.waitForTop(143, 5000, true);
        Emulator.choose(-81);
        Emulator.waitForTop(17, 5000, true);
        Emulator.press(LEFT_SOFT);
        Emulator.waitForTop(6, 20000, true);
        Unit world = (Unit) ((Unit) Board.getRoot().slots[10]).slots[13];
        CodeGen.runCode(14, world);
        Emulator.press(LEFT_SOFT);
        Emulator.press(LEFT_SOFT);
        Emulator.press(UP);
        Emulator.press(LEFT_SOFT);
        Emulator.waitForTop(193, 5000, true);
        Unit moves = Emulator.topScreen();
        Unit board = (Unit) moves.slots[16];
        Unit entry = ((Unit[]) board.slots[16])[board.stats[2]];
        // Its left soft key edits the entry's first region (state 1), the arrows step it; the
        // right soft key (87) ends the edit on the same screen.
        Emulator.press(LEFT_SOFT);
        assertEquals(1, entry.stats[3]);
        Emulator.press(RIGHT_SOFT);
        assertEquals(moves, Emulator.topScreen());
        assertEquals(86, ((Unit) moves.slots[8]).flags[5]);
        Emulator.press(LEFT_SOFT);
        assertEquals(1, entry.stats[3]);
        // Right and left switch the edited choice; the entry's panel shows the chosen region.
        Emulator.press(RIGHT);
        assertEquals(2, entry.stats[3]);
        Emulator.press(LEFT);
        assertEquals(1, entry.stats[3]);
        Emulator.press(DOWN);
        assertEquals(1, entry.stats[0]);
        assertEquals(1, ((Unit[]) ((Unit) entry.slots[6]).slots[0])[1].state);
        // Without the second region the check asks for it (message 48, shown in the screen's
        // view) and edits it next.
        Emulator.press(LEFT_SOFT);
        assertEquals(2, entry.stats[3]);
        assertTrue(((Unit) moves.slots[10]).state != 0);
        assertTrue(BoardLayout.isAncestor((Unit) moves.slots[9], CodeRewriter.findRoot((Unit) moves.slots[10])));
        Emulator.press(LEFT_SOFT);
        Emulator.press(DOWN);
        assertEquals(1, entry.stats[2]);
        // Both chosen: the item is assigned (region 0 taken) and the report (130) follows.
        Emulator.press(LEFT_SOFT);
        assertTrue(!CodeRewriter.canPlace(0, world));
        Emulator.press(LEFT_SOFT);
        Emulator.waitForTop(130, 5000, true);
        // The report shows its background and, in its message panel, the scenario's number.
        Unit report = Emulator.topScreen();
        Unit reportPanel = (Unit) report.slots[10];
        assertTrue(BoardLayout.isAncestor((Unit) report.slots[9], (Unit) CodeRewriter.getEntry(-1, (Unit) report.slots[6])));
        assertTrue(BoardLayout.isAncestor((Unit) report.slots[9], CodeRewriter.findRoot(reportPanel)));
        assertTrue(BoardLayout.sameContents(new Block(((Unit) world.slots[10]).stats[0]), (Block) ((Unit) reportPanel.slots[7]).slots[6]));
        // The report goes on to the overview of the round's date, and that back to play.
        Emulator.press(LEFT_SOFT);
        Emulator.waitForTop(107, 5000, false);
        int[] date = (int[]) ((Unit) world.slots[8]).slots[0];
        Unit weekDay = ((Unit[]) Emulator.topScreen().slots[13])[0];
        assertTrue(BoardLayout.sameContents(Board.loadResource(22 + date[2]), (Block) weekDay.slots[6]));
        Emulator.press(LEFT_SOFT);
        Emulator.waitForTop(6, 5000, false);
    }

    @Test
    public void iTheFirstTabOpensThePositionsPageWhoseConfirmKeepsTheCursor() throws Exception {
        Unit world = (Unit) ((Unit) Board.getRoot().slots[10]).slots[13];
        Emulator.press('1');
        Emulator.waitForTop(35, 5000, true);
        Unit board = (Unit) Emulator.topScreen().slots[14];
        // Its board's cells show the pictures of their regions.
        assertTrue(((Unit[]) board.slots[26])[0].slots[2] != null);
        Emulator.press(RIGHT);
        int cursor = board.stats[2];
        Emulator.press(LEFT_SOFT);
        assertTrue(BoardLayout.isEditing(board));
        // While editing, right switches the entry's edited choice to the second.
        Emulator.press(RIGHT);
        assertEquals(2, ((Unit[]) board.slots[16])[cursor].stats[3]);
        // The confirm (81) keeps the positions and the cursor (opcode 32) and ends the edit; the
        // page's right soft key then leaves it.
        Emulator.press(LEFT_SOFT);
        assertEquals(cursor, world.target);
        assertEquals(35, Emulator.topScreen().type);
        assertTrue(!BoardLayout.isEditing(board));
        Emulator.press(RIGHT_SOFT);
        Emulator.waitForTop(6, 5000, false);
        // The in-game menu's options read their screen after its back command has left it.
        Emulator.press(RIGHT_SOFT);
        Emulator.waitForTop(44, 5000, false);
        Emulator.choose(-15);
        Emulator.waitForTop(38, 5000, false);
        Emulator.press(RIGHT_SOFT);
        Emulator.waitForTop(44, 5000, false);
        Emulator.choose(-13);
        Emulator.waitForTop(6, 20000, false);
    }

    @Test
    public void jTheOtherTabsOpenTheirPagesAndAnOptionToggles() throws Exception {
        Unit world = (Unit) ((Unit) Board.getRoot().slots[10]).slots[13];
        Emulator.press('2');
        Emulator.waitForTop(168, 5000, true);
        // A tab pressed on a page replaces the page, so the right soft key goes back to the game.
        Emulator.press('1');
        Emulator.waitForTop(35, 5000, true);
        Emulator.press(RIGHT_SOFT);
        Emulator.waitForTop(6, 5000, false);
        // The options page lists the items of the regions that entries have stood in
        // (Board.isFlagSet) in its second group; its first row toggles the first option of the
        // first group.
        Emulator.press('3');
        Emulator.waitForTop(27, 5000, true);
        boolean[] first = (boolean[]) world.slots[1];
        boolean before = first[0];
        Emulator.press(FIRE);
        assertEquals(!before, first[0]);
        Emulator.press(RIGHT_SOFT);
        Emulator.waitForTop(6, 5000, false);
        // Once the goal is reached (here by the code 1134), a page goes back to the moves
        // screen, since the game screen has no dialog while the world is idle.
        CodeGen.runCode(14, world);
        Emulator.press('2');
        Emulator.waitForTop(168, 5000, true);
        Emulator.press(RIGHT_SOFT);
        Emulator.waitForTop(193, 5000, true);
        // An entry edited away from the target's region: the moves screen, shown again after a
        // page, selects that region, whose entry is then the one edited.
        Unit board = (Unit) Emulator.topScreen().slots[16];
        Emulator.press(DOWN);
        Emulator.press(LEFT_SOFT);
        Emulator.press('3');
        Emulator.waitForTop(27, 5000, true);
        Emulator.press(RIGHT_SOFT);
        Emulator.waitForTop(193, 5000, true);
        Unit entry = ((Unit[]) board.slots[16])[board.stats[2]];
        Emulator.press(RIGHT);
        Emulator.press(LEFT);
        assertEquals(1, entry.stats[3]);
    }

    @Test
    public void kTheOptionsPageOpensAfterItsTogglesAndEachGameCode() throws Exception {
        Unit world = (Unit) ((Unit) Board.getRoot().slots[10]).slots[13];
        // Fire on the rows of its third group switches the regions' flags off; the rows stay.
        Emulator.press('3');
        Emulator.waitForTop(27, 5000, true);
        Unit list = (Unit) Emulator.topScreen().slots[14];
        for (int row = 0; row < list.stats[1]; row++) {
            if (CodeRewriter.getCode(((Unit[]) list.slots[4])[list.stats[2]]) >= 71) {
                Emulator.press(FIRE);
            }
            Emulator.press(DOWN);
        }
        assertTrue(!((boolean[]) world.slots[0])[7]);
        Emulator.press(RIGHT_SOFT);
        Emulator.waitForTop(193, 5000, true);
        // 4545 takes every region first: the page's groups keep their rows, the third one those of
        // the regions that the scenario holds items in.
        for (String code : new String[] {"98764545", "98763434", "98764456", "98761134"}) {
            for (int i = 0; i < code.length(); i++) {
                Emulator.press(code.charAt(i));
            }
            Emulator.press('3');
            Emulator.waitForTop(27, 5000, true);
            Emulator.press(RIGHT_SOFT);
            Emulator.waitForTop(193, 5000, true);
        }
        assertEquals(12, CodeRewriter.getLevel(world));
    }

    @Test
    public void lContinueWithNoRoundInPlayOpensTheChooserOverTheMainMenu() throws Exception {
        Emulator.press(RIGHT_SOFT);
        Emulator.waitForTop(6, 20000, true);
        Emulator.press(RIGHT_SOFT);
        Emulator.waitForTop(44, 5000, true);
        // Leaving the round (its confirm) leaves the main menu alone, where "continue" opens the
        // chooser over it.
        Emulator.choose(-31);
        Emulator.waitForTop(17, 5000, true);
        Emulator.press(LEFT_SOFT);
        Emulator.waitForTop(143, 5000, true);
        assertEquals(1, Emulator.stack().stats[0]);
        Emulator.choose(-81);
        Emulator.waitForTop(204, 5000, true);
        assertEquals(2, Emulator.stack().stats[0]);
        Emulator.press(RIGHT_SOFT);
        Emulator.waitForTop(143, 5000, true);
    }

    @Test
    public void mTheOptionsNewGameIsConfirmedAfterAnArrow() throws Exception {
        assertTrue(((Unit) ((Unit) Board.getRoot().slots[10]).slots[17]).stats[0] > 0);
        // With a round kept the options offer a new game (-43); the arrows go to its confirm's
        // question, and the confirm's "yes" (-66) still clears the progress and opens the main menu.
        Emulator.choose(-15);
        Emulator.waitForTop(38, 5000, true);
        Emulator.choose(-43);
        Emulator.waitForTop(17, 5000, true);
        Emulator.press(DOWN);
        Emulator.press(UP);
        Emulator.press(LEFT_SOFT);
        Emulator.waitForTop(143, 5000, false);
        assertEquals(0, ((Unit) ((Unit) Board.getRoot().slots[10]).slots[17]).stats[0]);
    }
}
