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
        Emulator.start();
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
        // No MG_Impl (mode 0): no store.
        Unit other = new Unit(200);
        CodeGen.initNode(other);
        Board.loadProducts(0, other);
        assertFalse(BoardLayout.isReady(other));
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
        Emulator.press(FIRE);
        Emulator.waitForTop(36, 5000, true);
        Emulator.press(LEFT_SOFT);
        Emulator.waitForTop(143, 40000, true);
        Emulator.choose(-33);
        Emulator.waitForTop(191, 5000, true);
        Unit screen = Emulator.topScreen();
        assertEquals(2, screen.stats[7]);
        assertEquals("P1", name((Block) ((Unit[]) screen.slots[20])[0].slots[1]));
        assertEquals("P3", name((Block) ((Unit[]) screen.slots[20])[1].slots[1]));
        assertEquals(2, ((Unit) screen.slots[15]).stats[1]);
        // The second action (-39: more) for the shown product, then yes in the dialog.
        Emulator.press(DOWN);
        Emulator.press(LEFT_SOFT);
        Emulator.waitForTop(17, 5000, true);
        Emulator.press(LEFT_SOFT);
        final clue midlet = CodeRewriter.midlet;
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            boolean met() {
                return midlet.pending;
            }
        }));
        assertEquals("http://127.0.0.1:8080/more/P1", midlet.url);
    }
}
