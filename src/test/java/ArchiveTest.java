/*
 * Runs the loader against the shipped archive: openContext builds the context once, and each test
 * loads a package by its id with BoardLayout.loadScreen, reads entries from the holder's block in
 * slots[0] and gives the holder back with CodeRewriter.release, so that no load stays counted for
 * the next test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Loads packages of the shipped archive through the program's own loader, with the shared context
 * that clue.startApp builds (clue.open) but no game thread running.
 */
public class ArchiveTest {
    private static final int LANGUAGES = 72 * 32769;
    private static final int TEXTS = -2135064395;

    @BeforeClass
    public static void buildContext() throws Exception {
        Emulator.openContext();
    }

    @Test
    public void aScreenPackageLoadsWithTheEntriesItsScreenReads() {
        Unit holder = BoardLayout.loadScreen(LANGUAGES);
        assertTrue(CodeGen.isResolved(holder));
        Unit list = (Unit) CodeRewriter.getEntry(1, (Unit) holder.slots[0]);
        assertEquals(99, list.type);
        assertEquals(4, list.stats[1]);
        // Item commands in flags[5] are checked as -127 plus an offset: 7 for the first item, 38
        // for the fourth.
        assertEquals(-127 + 7, ((Unit[]) list.slots[4])[0].flags[5]);
        assertEquals(-127 + 38, ((Unit[]) list.slots[4])[3].flags[5]);
        assertEquals(165, ((Unit) CodeRewriter.getEntry(-1, (Unit) holder.slots[0])).type);
        CodeRewriter.release(holder);
    }

    @Test
    public void aHolderStaysLoadedUntilItsLastRelease() {
        Unit first = BoardLayout.loadScreen(LANGUAGES);
        Unit second = BoardLayout.loadScreen(LANGUAGES);
        assertSame(first, second);
        Unit block = (Unit) first.slots[0];
        // Both loads share one holder: the first release keeps the block in place, only the second
        // clears slots[0], and a later load resolves it again.
        CodeRewriter.release(first);
        assertSame(block, first.slots[0]);
        CodeRewriter.release(second);
        assertNull(first.slots[0]);
        assertTrue(CodeGen.isResolved(BoardLayout.loadScreen(LANGUAGES)));
    }

    @Test
    public void localizedTextsComeFromThePackageOfTheCurrentLanguage() {
        Unit holder = BoardLayout.loadScreen(TEXTS);
        // Under the language restored at the end (31) the block's target is 381; after
        // setLanguage(7) the same id gives 379, and text 42 then reads as one asterisk.
        assertEquals(379 + 2, ((Unit) holder.slots[0]).target);
        CodeRewriter.release(holder);
        CodeGen.setLanguage((short) 7);
        holder = BoardLayout.loadScreen(TEXTS);
        assertEquals(379, ((Unit) holder.slots[0]).target);
        Block mask = CodeGen.loadText(42);
        assertEquals("*", CodeRewriter.readString(mask, 0, CodeGen.arrayLength(mask.elements)));
        CodeRewriter.release(holder);
        CodeGen.setLanguage((short) 31);
    }
}
