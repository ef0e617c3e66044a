import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/*
 * The MIDlet. The first startApp builds the shared context and starts the game thread; pauses and
 * resumes reach the game as events 5 and 6 through CodeGen.postEvent.
 */
public final class clue extends MIDlet {
    public final long[] events = new long[8];
    public int eventCount;
    public int lastEvent;
    public boolean awaitingInput = true;
    public boolean suspended;
    public boolean blocked;
    public boolean resumePending;
    public int savedState;
    public boolean pending;
    public String url;
    private GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            open();
            Display.getDisplay(this).setCurrent(canvas);
            canvas.start();
            return;
        }
        suspended = false;
        CodeGen.postEvent(6, 0, this);
    }

    /**
     * Builds what the program runs on: the canvas and the screen units of its size, the audio
     * manager, the root (kind 72) with the global state and the archive's loader, and the kept
     * records.
     */
    void open() {
        canvas = new GameCanvas(this);
        CodeRewriter.midlet = this;
        CodeRewriter.canvas = canvas;
        CodeRewriter.context.slots[6] = this;
        int[] screen = new int[] {0, 0, canvas.getWidth(), canvas.getHeight()};
        CodeRewriter.screenUnit = new Unit(screen, 134);
        CodeRewriter.screenUnit.slots[6] = new short[] {0, 0, (short) screen[2], (short) screen[3]};
        CodeRewriter.dirtyRect = new Unit(screen, 134);
        BoardLayout.getManager();
        new Unit(72);
        CodeRewriter.load((Unit) ((Unit) Board.getRoot().slots[10]).slots[6]);
    }

    protected void pauseApp() {
        CodeGen.postEvent(5, 0, this);
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            CodeRewriter.writeSaveSet((Unit) ((Unit) Board.getRoot().slots[10]).slots[11]);
            canvas.stop();
        }
    }
}
