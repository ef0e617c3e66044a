import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.microemu.device.DeviceFactory;

/**
 * The tests' way into the program: MicroEmulator's headless runner starts the MIDlet (or only the
 * device and the program's context), and the keys go to the canvas as the device sends them.
 */
final class Emulator {
    private Emulator() {
    }

    abstract static class Condition {
        abstract boolean met();
    }

    /** Starts clue with clue.jad and waits until its first screen is shown. */
    static void start() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--propertiesjad", "clue.jad", "--appclassloader", "system", "clue"});
        waitFor(new Condition() {
            boolean met() {
                return topScreen() != null && CodeRewriter.getParent(CodeRewriter.findRoot(topScreen())) != null;
            }
        });
    }

    /** Starts the device with an idle MIDlet and builds the program's context (clue.open) on it. */
    static void openContext() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "IdleMidlet"});
        while (DeviceFactory.getDevice() == null) {
            Thread.sleep(20);
        }
        new clue().open();
    }

    static boolean waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    /** The screen on top of the navigator's stack, or null before there is one. */
    static Unit topScreen() {
        Unit root = Board.getRoot();
        if (root == null || root.slots[10] == null) {
            return null;
        }
        Unit stack = stack();
        return stack == null ? null : CodeGen.getTopScreen(stack);
    }

    /** The navigator's screen stack: stats[0] screens, slots[0] the first (bottom), slots[1] the top. */
    static Unit stack() {
        return (Unit) ((Unit) ((Unit) Board.getRoot().slots[10]).slots[7]).slots[0];
    }

    static void press(int keyCode) throws InterruptedException {
        CodeRewriter.canvas.keyPressed(keyCode);
        Thread.sleep(100);
        CodeRewriter.canvas.keyReleased(keyCode);
        Thread.sleep(100);
    }

    /**
     * Waits until a screen of kind is shown on top and, where complete is asked, its transition
     * is over (its soft keys set).
     */
    static void waitForTop(int kind, long millis, boolean complete) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!(topScreen() != null && topScreen().type == kind && CodeRewriter.getParent(CodeRewriter.findRoot(topScreen())) != null
                && (!complete || Board.isComplete(topScreen())))) {
            assertTrue("screen kind " + kind + " expected, top is " + (topScreen() == null ? null : "" + topScreen().type),
                    System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Moves the selection of the top screen's list to the item that runs command and presses it. */
    static void choose(int command) throws InterruptedException {
        Unit list = (Unit) topScreen().slots[15];
        int index = 0;
        while (((Unit[]) list.slots[4])[index].flags[5] != command) {
            index++;
        }
        for (int i = 0; i < list.stats[1] && list.stats[2] != index; i++) {
            press(6);
            Thread.sleep(100);
        }
        assertEquals(index, list.stats[2]);
        press(-5);
        Thread.sleep(200);
    }
}
