/*
 * Drives one session of the MIDlet in MicroEmulator from its language list through the sound
 * question and timed start screens to the main menu, then into the help, new game and awards
 * screens, checking the Unit slots, stats and flags left after each key press. The program is
 * launched once in the class setup, and each test starts on whatever screen the previous one left
 * on top, so the name order fixed by the annotation is the order the tests require. Key presses go
 * through Emulator.press or straight to CodeRewriter.canvas, and checks on state changed by the
 * game thread wait through Emulator.waitFor or waitForTop rather than reading it at once.
 */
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
    /**
     * Codes handed to the canvas's key handlers: 6 steps a selection down, and the negative codes
     * stand for fire and the left and right soft keys.
     */
    private static final int DOWN = 6;
    private static final int FIRE = -5;
    private static final int LEFT_SOFT = -6;
    private static final int RIGHT_SOFT = -7;

    @BeforeClass
    public static void start() throws Exception {
        // Launches the program once for the whole class, so state carries from one test to the
        // next.
        Emulator.start();
    }

    @Test
    public void aGameThreadRunsAndShowsTheLanguageList() {
        // The running MIDlet must be the one kept in the context's slot 6, its game thread must be
        // alive, and the language list (type 58) must be on top.
        assertSame(CodeRewriter.midlet, CodeRewriter.context.slots[6]);
        assertTrue(CodeRewriter.canvas.mainThread.isAlive());
        assertEquals(58, Emulator.topScreen().type);
    }

    @Test
    public void cKeysMoveTheSelectionAndOpenTheNextScreen() throws Exception {
        final Unit languages = Emulator.topScreen();
        final Unit list = (Unit) languages.slots[15];
        final int selected = list.stats[2];
        Emulator.press(DOWN);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            boolean met() {
                // The selection wraps over four entries, so from entry 3 one DOWN gives (3 + 1) %
                // 4 = 0.
                return list.stats[2] == (selected + 1) % 4;
            }
        }));
        // Held down, the key steps the selection on and on.
        int steps = 0;
        int last = list.stats[2];
        // Pressed without a release, the canvas treats the key as held; changes are counted by
        // sampling every 10 ms, because the wrapping selection makes its final value useless as a
        // measure.
        CodeRewriter.canvas.keyPressed(DOWN);
        for (long end = System.currentTimeMillis() + 1200; System.currentTimeMillis() < end; Thread.sleep(10)) {
            if (list.stats[2] != last) {
                steps++;
                last = list.stats[2];
            }
        }
        CodeRewriter.canvas.keyReleased(DOWN);
        assertTrue("steps while held: " + steps, steps >= 4);
        Emulator.press(FIRE);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            boolean met() {
                return Emulator.topScreen() != languages;
            }
        }));
        // Fire confirms the language, and the sound question (type 36) comes next.
        assertEquals(36, Emulator.topScreen().type);
    }

    @Test
    public void dPauseDropsKeysUntilTheResume() throws Exception {
        final clue midlet = CodeRewriter.midlet;
        // While suspended, a key must leave lastEvent at 5; only after the resume does the same
        // key set it to 1.
        midlet.pauseApp();
        assertTrue(midlet.suspended);
        CodeRewriter.canvas.keyPressed(DOWN);
        assertEquals(5, midlet.lastEvent);
        midlet.startApp();
        // Both flags must clear before the next key, or it could arrive while the resume is still
        // pending.
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            boolean met() {
                return !midlet.resumePending && !midlet.suspended;
            }
        }));
        CodeRewriter.canvas.keyPressed(DOWN);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            boolean met() {
                return midlet.lastEvent == 1;
            }
        }));
        // Releasing the key keeps a held key from carrying into the following tests.
        CodeRewriter.canvas.keyReleased(DOWN);
        assertNotNull(Emulator.topScreen());
        assertFalse(midlet.blocked);
    }

    private static void type(String digits) throws InterruptedException {
        for (int i = 0; i < digits.length(); i++) {
            Emulator.press(digits.charAt(i));
        }
    }

    @Test
    public void eSecretSequenceOpensCodeEntryAndALanguageCodeSwitchesLanguage() throws Exception {
        final Unit model = (Unit) Board.getRoot().slots[10];
        final Unit sequence = (Unit) model.slots[3];
        final Unit settings = (Unit) model.slots[10];
        type("987");
        // Three digits leave the sequence at state 0, and the fourth digit moves it to 1.
        assertEquals(0, sequence.state);
        type("6");
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            boolean met() {
                return sequence.state == 1;
            }
        }));
        // A code typed once the entry is open sets the language to 28; the full sequence with a
        // different code then sets it back to 31.
        type("878901");
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            boolean met() {
                return settings.state == 28;
            }
        }));
        type("9876878902");
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            boolean met() {
                return settings.state == 31;
            }
        }));
    }

    @Test
    public void eaTheStartScreensRunOnTheirTimelinesWhichStandStillWhilePaused() throws Exception {
        // The sound question (music on), then the two timed screens, then the main menu.
        Emulator.press(LEFT_SOFT);
        // The left soft key answers the sound question with music on and opens the first timed
        // screen (type 153).
        Emulator.waitForTop(153, 5000, true);
        final Unit screen = Emulator.topScreen();
        final Unit timeline = (Unit) screen.slots[10];
        assertTrue(Board.isRegistered(timeline));
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            boolean met() {
                return timeline.stats[2] >= 1000;
            }
        }));
        clue midlet = CodeRewriter.midlet;
        midlet.pauseApp();
        Thread.sleep(200);
        // After 200 ms for the pause to take hold, the timeline's count in stats[2] must not move
        // during a full second.
        int paused = timeline.stats[2];
        Thread.sleep(1000);
        assertEquals(paused, timeline.stats[2]);
        midlet.startApp();
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            boolean met() {
                return timeline.stats[2] > 1500;
            }
        }));
        // The screen ends when its timeline reaches stats[5] (6000 ms), and its timeline stops.
        assertEquals(6000, screen.stats[5]);
        assertEquals(153, Emulator.topScreen().type);
        // The next screen (type 123) must be on top by the 6000 ms end, and the old timeline must
        // be unregistered.
        Emulator.waitForTop(123, 6000, true);
        assertFalse(Board.isRegistered(timeline));
        Emulator.waitForTop(143, 30000, true);
    }

    @Test
    public void fTheMainMenuOpensTheHelpPagesAndBackReturns() throws Exception {
        // The help list (type 28) opens first, and choosing a page from it shows that page (type
        // 29).
        Emulator.choose(-16);
        Emulator.waitForTop(28, 5000, true);
        Emulator.choose(-27);
        // A page moves in on its timeline and counts as shown once that reaches 833 ms.
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            boolean met() {
                // The page counts as placed only once the root of the top screen has a parent.
                return Emulator.topScreen().type == 29 && CodeRewriter.getParent(CodeRewriter.findRoot(Emulator.topScreen())) != null;
            }
        }));
        Unit page = Emulator.topScreen();
        Unit timeline = (Unit) page.slots[12];
        assertTrue(Board.isRegistered(timeline));
        // While its timeline runs, the page is not yet complete.
        assertFalse(Board.isComplete(page));
        Emulator.waitForTop(29, 5000, true);
        assertTrue(timeline.stats[2] >= 833);
        assertFalse(Board.isRegistered(timeline));
        assertEquals(8, ((Unit) page.slots[14]).index);
        // The first right soft key goes back from the page to the help list, and the second goes
        // back to the main menu.
        Emulator.press(RIGHT_SOFT);
        Emulator.waitForTop(28, 5000, true);
        Emulator.press(RIGHT_SOFT);
        Emulator.waitForTop(143, 5000, true);
    }

    @Test
    public void gNewGameOpensTheCountryChooserWithTheLaterTiersLocked() throws Exception {
        Emulator.choose(-12);
        Emulator.waitForTop(204, 5000, true);
        Unit list = (Unit) CodeRewriter.getEntry(1, (Unit) Emulator.topScreen().slots[6]);
        // The chooser lists twelve countries.
        assertEquals(12, list.stats[1]);
        Unit[] items = (Unit[]) list.slots[4];
        assertEquals(41, items[0].flags[5]);
        assertEquals(42, items[1].flags[5]);
        // The ten items from index 2 to 11 each carry 55, the locked mark, while the first two
        // carry 41 and 42.
        for (int i = 2; i < 12; i++) {
            assertEquals(55, items[i].flags[5]);
        }
        Emulator.press(RIGHT_SOFT);
        Emulator.waitForTop(143, 5000, true);
    }

    @Test
    public void hTheAwardsPageScrollsToItsLastRow() throws Exception {
        Emulator.choose(-25);
        Emulator.waitForTop(120, 5000, true);
        Unit pane = (Unit) Emulator.topScreen().slots[14];
        final Unit view = (Unit) pane.slots[7];
        Unit data = (Unit) Emulator.topScreen().slots[6];
        // The last row's second line (entry 55 + 2 * 12) and its mark (28 + 12) are its lowest parts.
        final Unit line = (Unit) CodeRewriter.getEntry(79, data);
        final Unit mark = (Unit) CodeRewriter.getEntry(40, data);
        // The pane has 13 rows and starts at offset 0, with the last line reaching below the
        // visible height.
        assertEquals(13, pane.stats[1]);
        assertEquals(0, view.flags[0]);
        assertTrue(line.limit + line.target > view.target);
        // One DOWN per row should scroll until both the last line and its mark end within offset
        // plus height.
        for (int i = 0; i < 13; i++) {
            Emulator.press(DOWN);
        }
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            boolean met() {
                int bottom = view.flags[0] + view.target;
                return view.flags[0] > 0 && line.limit + line.target <= bottom && mark.limit + mark.target <= bottom;
            }
        }));
        Emulator.press(RIGHT_SOFT);
        Emulator.waitForTop(143, 5000, true);
    }
}
