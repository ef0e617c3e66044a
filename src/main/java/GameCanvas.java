import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/*
 * The screen and the game thread. Keys are queued as events 1 (press) and 2 (release); the
 * thread drains the queue to the focused screen, repeats a held key, runs the deferred loads,
 * moves time on (not while the program is paused), steps the top screen and repaints what was
 * marked dirty.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public Thread mainThread;
    private final clue midlet;
    private volatile boolean running;
    private boolean fullRepaint = true;
    private long lastFrame = System.currentTimeMillis();
    /**
     * The key held down (-1: none), where its last step went (the focus, and on the game screen
     * the dialog in play) and when it repeats next.
     */
    private int heldKey = -1;
    private Unit heldFocus;
    private Unit heldDialog;
    private long nextRepeat;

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
                BoardLayout.releasePopped();
            }
            if (heldKey != -1 && frameStart >= nextRepeat && stillReaches(root)) {
                nextRepeat = frameStart + 100;
                sendKey(-119, heldKey, root);
                hold(root);
            }
            BoardLayout.loadQueued(null);
            int elapsed = midlet.suspended || midlet.blocked ? 0 : (int) (frameStart - lastFrame);
            lastFrame = frameStart;
            CodeRewriter.advanceTime(elapsed, root);
            Unit nav = (Unit) ((Unit) root.slots[10]).slots[7];
            CodeRewriter.showTop(nav);
            Unit top = CodeGen.getTopScreen((Unit) nav.slots[0]);
            Unit view = top == null ? null : CodeRewriter.findRoot(top);
            if (view != null && CodeRewriter.getParent(view) != null) {
                CodeRewriter.stepScreen(top);
            }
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
     * Events 1 and 2 carry a key that goes to the focused node as a press (-121) and a release
     * (-120); an arrow key (1 to 4) also makes a step (-119) on the press and again while it is
     * held, unless the press opened another screen (moved the focus, or gave the game screen
     * another dialog). Event 6 ends a pause.
     */
    private void handleEvent(int event, int value, Unit root) {
        if (event == 1) {
            hold(root);
            nextRepeat = System.currentTimeMillis() + 400;
            sendKey(-121, value, root);
            heldKey = value >= 1 && value <= 4 && stillReaches(root) ? value : -1;
            if (heldKey != -1) {
                sendKey(-119, value, root);
                hold(root);
            }
        } else if (event == 2) {
            heldKey = -1;
            sendKey(-120, value, root);
        } else if (event == 6) {
            heldKey = -1;
            midlet.suspended = false;
            midlet.resumePending = false;
            midlet.awaitingInput = true;
            fullRepaint = true;
        }
    }

    private void hold(Unit root) {
        heldFocus = (Unit) root.slots[4];
        heldDialog = dialog(root);
    }

    private boolean stillReaches(Unit root) {
        return root.slots[4] == heldFocus && dialog(root) == heldDialog;
    }

    /** The dialog of the game screen while that is on top (its keys go to the dialog). */
    private static Unit dialog(Unit root) {
        Unit top = CodeGen.getTopScreen((Unit) ((Unit) ((Unit) root.slots[10]).slots[7]).slots[0]);
        return top != null && top.type == 6 ? (Unit) top.slots[20] : null;
    }

    /** A key, remapped through the root's key table, to the focused node. */
    private static void sendKey(int code, int value, Unit root) {
        int key = Board.remapKey(value, root);
        Unit focus = (Unit) root.slots[4];
        CodeRewriter.deliverEvent(focus, code, key, focus);
    }
}
