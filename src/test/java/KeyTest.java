/*
 * Starts the headless device with IdleMidlet and waits for it so a canvas can be built, then
 * checks Board.mapKey: up, down, left and right through their key codes give 1 to 4, fire gives
 * 20, the codes -6 and -7 give 26 and 27, and the digit '9' gives 16.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.device.DeviceFactory;

/** Key codes of the device become the program's key numbers (Board.mapKey). */
public class KeyTest {
    @Test
    public void deviceKeysThatAreNotListedGoThroughTheirGameAction() throws Exception {
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "IdleMidlet"});
        while (DeviceFactory.getDevice() == null) {
            Thread.sleep(20);
        }
        GameCanvas canvas = new GameCanvas(new clue());
        assertEquals(1, Board.mapKey(canvas.getKeyCode(Canvas.UP), canvas));
        assertEquals(2, Board.mapKey(canvas.getKeyCode(Canvas.DOWN), canvas));
        assertEquals(3, Board.mapKey(canvas.getKeyCode(Canvas.LEFT), canvas));
        assertEquals(4, Board.mapKey(canvas.getKeyCode(Canvas.RIGHT), canvas));
        assertEquals(20, Board.mapKey(canvas.getKeyCode(Canvas.FIRE), canvas));
        assertEquals(26, Board.mapKey(-6, canvas));
        assertEquals(27, Board.mapKey(-7, canvas));
        assertEquals(16, Board.mapKey('9', canvas));
    }
}
