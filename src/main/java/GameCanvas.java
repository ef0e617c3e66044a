import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/*
 * The screen and the game thread. Keys are queued as events 1 (press), 2 (release) and 3
 * (repeat); the thread drains the queue to the focused screen, runs the deferred loads and
 * repaints what was marked dirty.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public Thread mainThread;
    private final clue midlet;
    private volatile boolean running;
    private boolean fullRepaint = true;
    private long lastFrame = System.currentTimeMillis();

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

    protected void showNotify() {
        midlet.blocked = false;
        fullRepaint = true;
    }

    protected void hideNotify() {
        midlet.blocked = true;
    }

    protected void sizeChanged(int w, int h) {
        short[] viewport = (short[]) CodeRewriter.screenUnit.slots[6];
        viewport[2] = (short) w;
        viewport[3] = (short) h;
        if (Board.getRoot() != null) {
            Board.setViewport((short) 0, (short) 0, (short) w, (short) h, Board.getRoot());
        }
        fullRepaint = true;
    }

    /** Draws the tree inside the dirty rectangle (the whole clip when the system asks). */
    protected void paint(Graphics g) {
        Unit context = CodeRewriter.dirtyRect;
        Unit root = Board.getRoot();
        if (root == null) {
            return;
        }
        if (fullRepaint || context.state != 0 || context.kind <= 0 || context.index <= 0) {
            BoardLayout.initFromInts(new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()}, context);
            fullRepaint = false;
        }
        context.slots[7] = g;
        context.rank = 0;
        context.phase = 0;
        g.setClip(context.limit, context.level, context.kind, context.index);
        g.setColor(0);
        g.fillRect(context.limit, context.level, context.kind, context.index);
        BoardLayout.paint(context, root);
        context.slots[7] = null;
        context.kind = 0;
        context.index = 0;
        context.state = 1;
    }

    public void run() {
        Unit root = Board.getRoot();
        Board.dispatchInstruction(-74, (Unit) ((Unit) root.slots[10]).slots[7]);
        long[] queued = new long[midlet.events.length];
        while (running) {
            long frameStart = System.currentTimeMillis();
            int count;
            synchronized (midlet.events) {
                count = midlet.eventCount;
                System.arraycopy(midlet.events, 0, queued, 0, count);
                midlet.eventCount = 0;
            }
            for (int i = 0; i < count; i++) {
                handleEvent((int) (queued[i] >>> 32), (int) queued[i], root);
            }
            Board.flushPending(root);
            Unit nav = (Unit) ((Unit) root.slots[10]).slots[7];
            CodeRewriter.showTop(nav);
            // A timed screen (kinds 123, 153, 162 keep their time in ms in stats[5]) ends when its
            // time has run out.
            Unit top = CodeGen.getSubState((Unit) nav.slots[0]);
            if (top != null && (top.count == 123 || top.count == 153 || top.count == 162) && top.stats[5] > 0
                    && (top.stats[5] -= (int) (System.currentTimeMillis() - lastFrame)) <= 0) {
                CodeGen.detachAll(top);
            }
            lastFrame = System.currentTimeMillis();
            Unit dirty = CodeRewriter.dirtyRect;
            if (fullRepaint || dirty.state == 0 && dirty.kind > 0 && dirty.index > 0) {
                CodeRewriter.refresh(this);
                serviceRepaints();
            }
            long rest = 40 - (System.currentTimeMillis() - frameStart);
            try {
                Thread.sleep(rest > 10 ? rest : 10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Events 1, 2 and 3 carry a key that goes, remapped through the root's key table, to the
     * focused node as a press (-121), release (-120) or repeat (-119). Event 6 ends a pause.
     */
    private void handleEvent(int event, int value, Unit root) {
        if (event >= 1 && event <= 3) {
            int key = Board.getCode(value, root);
            Unit focus = (Unit) root.slots[4];
            CodeRewriter.rewrite(focus, -122 + event, key, focus);
        } else if (event == 6) {
            midlet.suspended = false;
            midlet.closed = false;
            midlet.awaitingInput = true;
            fullRepaint = true;
        }
    }
}
