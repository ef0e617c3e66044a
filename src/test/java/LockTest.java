/*
 * Checks the lock's counting across two threads: the test thread takes it twice, which
 * lockCounts[0] records, while a thread installed as the canvas's mainThread tries to take it and
 * then release it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.device.DeviceFactory;

/** The two-sided lock that guards the audio players between the game thread and the system thread. */
public class LockTest {
    private volatile boolean gameSideHolds;

    @Test
    public void theGameSideWaitsWhileTheOtherSideHoldsTheLock() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "IdleMidlet"});
        while (DeviceFactory.getDevice() == null) {
            Thread.sleep(20);
        }
        GameCanvas canvas = new GameCanvas(new clue());
        CodeRewriter.canvas = canvas;
        canvas.mainThread = new Thread() {
            public void run() {
                CodeGen.acquireLock();
                gameSideHolds = true;
                CodeRewriter.releaseLock();
            }
        };
        CodeGen.acquireLock();
        CodeGen.acquireLock();
        assertEquals(2, CodeRewriter.lockCounts[0]);
        canvas.mainThread.start();
        Thread.sleep(200);
        assertFalse(gameSideHolds);
        // One release of two still leaves the lock held, so the game side keeps waiting; only the
        // second lets it in, and after the join both counts are back at 0.
        CodeRewriter.releaseLock();
        Thread.sleep(200);
        assertFalse(gameSideHolds);
        CodeRewriter.releaseLock();
        canvas.mainThread.join(2000);
        assertTrue(gameSideHolds);
        assertEquals(0, CodeRewriter.lockCounts[0]);
        assertEquals(0, CodeRewriter.lockCounts[1]);
    }
}
