import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * Music: the program runs in MicroEmulator (headless); the sound question's "on" plays the
 * archive's music on the audio manager's channel, a pause stops it until the resume, and the
 * options switch it off and on again.
 */
public class SoundTest {
    private static final int FIRE = -5;
    private static final int LEFT_SOFT = -6;

    private static int musicState() {
        Unit track = (Unit) ((Unit) ((Unit[]) BoardLayout.getManager().slots[1])[0].slots[0]).slots[0];
        return ((Player) track.slots[2]).getState();
    }

    @Test
    public void musicStartsOnTheSoundQuestionAndStopsWithMusicOrSoundOff() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--propertiesjad", "clue.jad", "--appclassloader", "system", "clue"});
        Emulator.waitForTop(58, 20000, true);
        Emulator.press(FIRE);
        Emulator.waitForTop(36, 5000, true);
        Emulator.press(LEFT_SOFT);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            boolean met() {
                Unit track = (Unit) ((Unit) ((Unit[]) BoardLayout.getManager().slots[1])[0].slots[0]).slots[0];
                return track != null && track.slots[2] != null;
            }
        }));
        Unit channel = (Unit) ((Unit[]) BoardLayout.getManager().slots[1])[0].slots[0];
        Unit music = (Unit) channel.slots[1];
        assertNotNull(music);
        assertEquals(182, music.type);
        assertEquals("audio/midi", ((Unit) music.slots[0]).slots[1]);
        assertEquals(Player.STARTED, musicState());
        // A pause (the window iconified) stops the music, and the resume plays it again.
        clue midlet = CodeRewriter.midlet;
        midlet.pauseApp();
        assertEquals(Player.PREFETCHED, musicState());
        midlet.startApp();
        assertEquals(Player.STARTED, musicState());

        Emulator.waitForTop(143, 40000, true);
        Emulator.choose(-15);
        Emulator.waitForTop(38, 5000, true);
        Emulator.choose(-49);
        assertEquals(Player.PREFETCHED, musicState());
        Emulator.choose(-48);
        assertEquals(Player.STARTED, musicState());
        Emulator.choose(-56);
        assertEquals(Player.PREFETCHED, musicState());
        // Music stays silent while sound is off.
        Emulator.choose(-48);
        assertEquals(Player.PREFETCHED, musicState());
        Emulator.choose(-55);
        Emulator.choose(-48);
        assertEquals(Player.STARTED, musicState());
    }
}
