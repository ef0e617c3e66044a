import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The store ("more games"): the program runs in MicroEmulator (headless) with clue.jad, whose MG_*
 * properties offer two products of the catalogue and whose links point at this machine.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoreTest {
    private static final int DOWN = 6;
    private static final int FIRE = -5;
    private static final int LEFT_SOFT = -6;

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

    private static String name(Block b) {
        return CodeRewriter.readString(b, 0, CodeGen.arrayLength(b.elements));
    }

    @Test
    public void aTheModeAndProductsOfTheDescriptorDecideWhetherTheStoreIsOffered() {
        Unit store = (Unit) ((Unit) Board.getRoot().slots[10]).slots[12];
        // clue.jad: MG_Impl static (mode 1), MG_PRODUCTS P1,P3 of the catalogue's P1..P4
        assertEquals(1, store.stats[4]);
        assertEquals(2, store.stats[2]);
        assertTrue(BoardLayout.isReady(store));
        assertTrue(BoardLayout.isUnlocked(store));
        // No MG_Impl (mode 0): no store.
        Unit other = new Unit(200);
        CodeGen.initNode(other);
        Board.loadProducts(0, other);
        assertFalse(BoardLayout.isReady(other));
        assertFalse(BoardLayout.isUnlocked(other));
        // A mode whose products the catalogue does not hold: no store.
        Board.loadProducts(1, other);
        assertTrue(BoardLayout.isReady(other));
        other.slots[2] = new Block[] {CodeRewriter.encodeString("P9")};
        other.stats[2] = 1;
        Board.loadProducts(1, other);
        assertEquals(0, other.stats[4]);
        assertFalse(BoardLayout.isReady(other));
    }

    @Test
    public void bMoreGamesListsTheProductsAndTheChosenLinkGoesToTheDevice() throws Exception {
        press(FIRE);
        waitForTop(36, 5000);
        press(LEFT_SOFT);
        waitForTop(143, 40000);
        choose(-33);
        waitForTop(191, 5000);
        Unit screen = topScreen();
        assertEquals(2, screen.stats[7]);
        assertEquals("P1", name((Block) ((Unit[]) screen.slots[20])[0].slots[1]));
        assertEquals("P3", name((Block) ((Unit[]) screen.slots[20])[1].slots[1]));
        assertEquals(2, ((Unit) screen.slots[15]).stats[1]);
        // The second action (-39: more) for the shown product, then yes in the dialog.
        press(DOWN);
        press(LEFT_SOFT);
        waitForTop(17, 5000);
        press(LEFT_SOFT);
        final clue midlet = CodeRewriter.answer;
        assertTrue(waitFor(new Condition() {
            boolean met() {
                return midlet.pending;
            }
        }));
        assertEquals("http://127.0.0.1:8080/more/P1", midlet.url);
    }
}
