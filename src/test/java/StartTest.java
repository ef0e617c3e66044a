import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Starts the MIDlet in MicroEmulator (headless), as the start command does, and drives it. */
public class StartTest {
    private static Unit stack;

    @BeforeClass
    public static void start() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--propertiesjad", "clue.jad", "--appclassloader", "system", "clue"});
        long end = System.currentTimeMillis() + 20000;
        while (topScreen() == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
    }

    private static Unit topScreen() {
        Unit root = Board.getRoot();
        if (root == null || root.slots[10] == null) {
            return null;
        }
        stack = (Unit) ((Unit) ((Unit) root.slots[10]).slots[7]).slots[0];
        return stack == null ? null : CodeGen.getSubState(stack);
    }

    @Test
    public void theGameThreadRunsAndShowsTheFirstScreen() {
        assertSame(CodeRewriter.answer, CodeRewriter.currentEntry.slots[6]);
        assertTrue(CodeRewriter.instance.mainThread.isAlive());
        assertNotNull(topScreen());
    }
}
