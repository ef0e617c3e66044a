import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/*
 * The screen and the game thread. Keys are queued as events 1 (press), 2 (release) and 3
 * (repeat); the thread drains the queue, runs the deferred loads and repaints.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public Thread mainThread;
    private final clue midlet;
    private volatile boolean running;

    GameCanvas(clue midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
    }

    void start() {
        running = true;
        mainThread = new Thread(this);
        mainThread.start();
    }

    void stop() {
        running = false;
    }

    protected void keyPressed(int keyCode) {
        CodeGen.postEvent(1, Board.mapKey(keyCode, this), midlet);
    }

    protected void keyReleased(int keyCode) {
        CodeGen.postEvent(2, Board.mapKey(keyCode, this), midlet);
    }

    protected void keyRepeated(int keyCode) {
        CodeGen.postEvent(3, Board.mapKey(keyCode, this), midlet);
    }

    protected void paint(Graphics g) {
    }

    public void run() {
    }
}
