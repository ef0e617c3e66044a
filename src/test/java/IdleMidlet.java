import javax.microedition.midlet.MIDlet;

/** A MIDlet that does nothing: it gives the emulator's device to tests that run the program's code without its game thread. */
public class IdleMidlet extends MIDlet {
    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
