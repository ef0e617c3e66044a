import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Starts the MIDlet in MicroEmulator (headless), as the start command does, and drives it with
 * the keys the canvas receives.
 * The tests run in name order: they follow one session of the program.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    private static final int DOWN = 6;
    private static final int FIRE = -5;
    private static final int LEFT_SOFT = -6;
    private static final int RIGHT_SOFT = -7;

    @BeforeClass
    public static void start() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--propertiesjad", "clue.jad", "--appclassloader", "system", "clue"});
        waitFor(new Condition() {
            boolean met() {
                return topScreen() != null && CodeRewriter.getChild(CodeRewriter.findRoot(topScreen())) != null;
            }
        });
    }

    private abstract static class Condition {
        abstract boolean met();
    }

    private static boolean waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    private static Unit topScreen() {
        Unit root = Board.getRoot();
        if (root == null || root.slots[10] == null) {
            return null;
        }
        Unit stack = (Unit) ((Unit) ((Unit) root.slots[10]).slots[7]).slots[0];
        return stack == null ? null : CodeGen.getSubState(stack);
    }

    private static void press(int keyCode) throws InterruptedException {
        CodeRewriter.instance.keyPressed(keyCode);
        Thread.sleep(100);
        CodeRewriter.instance.keyReleased(keyCode);
        Thread.sleep(100);
    }

    @Test
    public void aGameThreadRunsAndShowsTheLanguageList() {
        assertSame(CodeRewriter.answer, CodeRewriter.currentEntry.slots[6]);
        assertTrue(CodeRewriter.instance.mainThread.isAlive());
        assertEquals(58, topScreen().count);
    }

    @Test
    public void cKeysMoveTheSelectionAndOpenTheNextScreen() throws Exception {
        final Unit languages = topScreen();
        final Unit list = (Unit) languages.slots[15];
        final int selected = list.stats[2];
        press(DOWN);
        assertTrue(waitFor(new Condition() {
            boolean met() {
                return list.stats[2] == (selected + 1) % 4;
            }
        }));
        // Held down, the key steps the selection on and on.
        int steps = 0;
        int last = list.stats[2];
        CodeRewriter.instance.keyPressed(DOWN);
        for (long end = System.currentTimeMillis() + 1200; System.currentTimeMillis() < end; Thread.sleep(10)) {
            if (list.stats[2] != last) {
                steps++;
                last = list.stats[2];
            }
        }
        CodeRewriter.instance.keyReleased(DOWN);
        assertTrue("steps while held: " + steps, steps >= 4);
        press(FIRE);
        assertTrue(waitFor(new Condition() {
            boolean met() {
                return topScreen() != languages;
            }
        }));
        assertEquals(36, topScreen().count);
    }

    @Test
    public void dPauseDropsKeysUntilTheResume() throws Exception {
        final clue midlet = CodeRewriter.answer;
        midlet.pauseApp();
        assertTrue(midlet.suspended);
        CodeRewriter.instance.keyPressed(DOWN);
        assertEquals(5, midlet.lastEvent);
        midlet.startApp();
        assertTrue(waitFor(new Condition() {
            boolean met() {
                return !midlet.closed && !midlet.suspended;
            }
        }));
        CodeRewriter.instance.keyPressed(DOWN);
        assertTrue(waitFor(new Condition() {
            boolean met() {
                return midlet.lastEvent == 1;
            }
        }));
        CodeRewriter.instance.keyReleased(DOWN);
        assertNotNull(topScreen());
        assertFalse(midlet.blocked);
    }

    private static void type(String digits) throws InterruptedException {
        for (int i = 0; i < digits.length(); i++) {
            press(digits.charAt(i));
        }
    }

    @Test
    public void eSecretSequenceOpensCodeEntryAndALanguageCodeSwitchesLanguage() throws Exception {
        final Unit model = (Unit) Board.getRoot().slots[10];
        final Unit sequence = (Unit) model.slots[3];
        final Unit settings = (Unit) model.slots[10];
        type("987");
        assertEquals(0, sequence.state);
        type("6");
        assertTrue(waitFor(new Condition() {
            boolean met() {
                return sequence.state == 1;
            }
        }));
        type("878901");
        assertTrue(waitFor(new Condition() {
            boolean met() {
                return settings.state == 28;
            }
        }));
        type("9876878902");
        assertTrue(waitFor(new Condition() {
            boolean met() {
                return settings.state == 31;
            }
        }));
    }

    /** Waits until a screen of kind is shown on top and its transition is over (its soft keys set). */
    private static void waitForTop(final int kind, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!(topScreen() != null && topScreen().count == kind && CodeRewriter.getChild(CodeRewriter.findRoot(topScreen())) != null
                && Board.isComplete(topScreen()))) {
            assertTrue("screen kind " + kind + " expected, top is " + topScreen().count, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Moves the selection of the top screen's list to the item that runs command and presses it. */
    private static void choose(int command) throws InterruptedException {
        final Unit list = (Unit) topScreen().slots[15];
        int index = 0;
        while (((Unit[]) list.slots[4])[index].flags[5] != command) {
            index++;
        }
        final int wanted = index;
        for (int i = 0; i < list.stats[1] && list.stats[2] != wanted; i++) {
            press(DOWN);
            Thread.sleep(100);
        }
        assertEquals(wanted, list.stats[2]);
        press(FIRE);
    }

    @Test
    public void eaTheStartScreensRunOnTheirTimelinesWhichStandStillWhilePaused() throws Exception {
        // The sound question (music on), then the two timed screens, then the main menu.
        press(LEFT_SOFT);
        waitForTop(153, 5000);
        final Unit screen = topScreen();
        final Unit timeline = (Unit) screen.slots[10];
        assertTrue(Board.isRegistered(timeline));
        assertTrue(waitFor(new Condition() {
            boolean met() {
                return timeline.stats[2] >= 1000;
            }
        }));
        clue midlet = CodeRewriter.answer;
        midlet.pauseApp();
        Thread.sleep(200);
        int paused = timeline.stats[2];
        Thread.sleep(1000);
        assertEquals(paused, timeline.stats[2]);
        midlet.startApp();
        assertTrue(waitFor(new Condition() {
            boolean met() {
                return timeline.stats[2] > 1500;
            }
        }));
        // The screen ends when its timeline reaches stats[5] (6000 ms), and its timeline stops.
        assertEquals(6000, screen.stats[5]);
        assertEquals(153, topScreen().count);
        waitForTop(123, 6000);
        assertFalse(Board.isRegistered(timeline));
        waitForTop(143, 30000);
    }

    @Test
    public void fTheMainMenuOpensTheHelpPagesAndBackReturns() throws Exception {
        choose(-16);
        waitForTop(28, 5000);
        choose(-27);
        // A page moves in on its timeline and counts as shown once that reaches 833 ms.
        assertTrue(waitFor(new Condition() {
            boolean met() {
                return topScreen().count == 29 && CodeRewriter.getChild(CodeRewriter.findRoot(topScreen())) != null;
            }
        }));
        Unit page = topScreen();
        Unit timeline = (Unit) page.slots[12];
        assertTrue(Board.isRegistered(timeline));
        assertFalse(Board.isComplete(page));
        waitForTop(29, 5000);
        assertTrue(timeline.stats[2] >= 833);
        assertFalse(Board.isRegistered(timeline));
        assertEquals(8, ((Unit) page.slots[14]).index);
        press(RIGHT_SOFT);
        waitForTop(28, 5000);
        press(RIGHT_SOFT);
        waitForTop(143, 5000);
    }

    @Test
    public void gNewGameOpensTheCountryChooserWithTheLaterTiersLocked() throws Exception {
        choose(-12);
        waitForTop(204, 5000);
        Unit list = (Unit) CodeRewriter.getValue(1, (Unit) topScreen().slots[6]);
        assertEquals(12, list.stats[1]);
        Unit[] items = (Unit[]) list.slots[4];
        assertEquals(41, items[0].flags[5]);
        assertEquals(42, items[1].flags[5]);
        for (int i = 2; i < 12; i++) {
            assertEquals(55, items[i].flags[5]);
        }
        press(RIGHT_SOFT);
        waitForTop(143, 5000);
    }

    @Test
    public void hTheAwardsPageScrollsToItsLastRow() throws Exception {
        choose(-25);
        waitForTop(120, 5000);
        Unit pane = (Unit) topScreen().slots[14];
        final Unit view = (Unit) pane.slots[7];
        Unit[] rows = (Unit[]) pane.slots[4];
        final Unit last = rows[pane.stats[1] - 1];
        assertEquals(13, pane.stats[1]);
        assertEquals(0, view.flags[0]);
        assertTrue(last.limit + last.target > view.target);
        for (int i = 0; i < 13; i++) {
            press(DOWN);
        }
        assertTrue(waitFor(new Condition() {
            boolean met() {
                return view.flags[0] > 0 && last.limit + last.target <= view.flags[0] + view.target;
            }
        }));
        press(RIGHT_SOFT);
        waitForTop(143, 5000);
    }
}
