import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * Music: the program runs in MicroEmulator (headless); the sound question's "on" plays the
 * archive's music on the audio manager's channel, and the options switch it off and on again.
 */
public class SoundTest {
    private static final int DOWN = 6;
    private static final int FIRE = -5;
    private static final int LEFT_SOFT = -6;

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

    /** Waits until a screen of kind is shown on top and its transition is over. */
    private static void waitForTop(int kind, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!(topScreen() != null && topScreen().count == kind && CodeRewriter.getChild(CodeRewriter.findRoot(topScreen())) != null
                && Board.isComplete(topScreen()))) {
            assertTrue("screen kind " + kind + " expected", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** Moves the selection of the top screen's list to the item that runs command and presses it. */
    private static void choose(int command) throws InterruptedException {
        Unit list = (Unit) topScreen().slots[15];
        int index = 0;
        while (((Unit[]) list.slots[4])[index].flags[5] != command) {
            index++;
        }
        for (int i = 0; i < list.stats[1] && list.stats[2] != index; i++) {
            press(DOWN);
        }
        press(FIRE);
        Thread.sleep(200);
    }

    private static int musicState() {
        Unit track = (Unit) ((Unit) ((Unit[]) BoardLayout.getManager().slots[1])[0].slots[0]).slots[0];
        return ((Player) track.slots[2]).getState();
    }

    @Test
    public void musicStartsOnTheSoundQuestionAndStopsWithMusicOrSoundOff() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--propertiesjad", "clue.jad", "--appclassloader", "system", "clue"});
        waitForTop(58, 20000);
        press(FIRE);
        waitForTop(36, 5000);
        press(LEFT_SOFT);
        Thread.sleep(300);
        Unit channel = (Unit) ((Unit[]) BoardLayout.getManager().slots[1])[0].slots[0];
        Unit music = (Unit) channel.slots[1];
        assertNotNull(music);
        assertEquals(182, music.count);
        assertEquals("audio/midi", ((Unit) music.slots[0]).slots[1]);
        assertEquals(Player.STARTED, musicState());

        waitForTop(143, 40000);
        choose(-15);
        waitForTop(38, 5000);
        choose(-49);
        assertEquals(Player.PREFETCHED, musicState());
        choose(-48);
        assertEquals(Player.STARTED, musicState());
        choose(-56);
        assertEquals(Player.PREFETCHED, musicState());
        // Music stays silent while sound is off.
        choose(-48);
        assertEquals(Player.PREFETCHED, musicState());
        choose(-55);
        choose(-48);
        assertEquals(Player.STARTED, musicState());
    }
}
