package utils;

import javax.swing.SwingUtilities;

/**
 * A worker that computes a value on a thread of its own: start() runs construct() on that
 * thread, then finished() on the event thread. get() waits for the value; interrupt() interrupts
 * the thread, and construct() decides what that means.
 */
public abstract class SwingWorker {

    private Object value;
    private Thread thread;

    /** Computes the value, on the worker thread. */
    public abstract Object construct();

    /** Runs on the event thread once construct() has returned. */
    public void finished() {
    }

    /**
     * The thread is only created here; nothing runs until start().
     */
    public SwingWorker() {
        final Runnable doFinished = new Runnable() {
            public void run() {
                finished();
            }
        };
        Runnable doConstruct = new Runnable() {
            public void run() {
                try {
                    setValue(construct());
                } finally {
                    // Cleared in finally, so get() stops waiting even when construct() throws. In
                    // that case value is not set and finished() is never queued.
                    synchronized (SwingWorker.this) {
                        thread = null;
                    }
                }
                SwingUtilities.invokeLater(doFinished);
            }
        };
        thread = new Thread(doConstruct, "SwingWorker");
    }

    private synchronized void setValue(Object v) {
        value = v;
    }

    private synchronized Object getValue() {
        return value;
    }

    public synchronized void start() {
        if (thread != null) thread.start();
    }

    public synchronized void interrupt() {
        if (thread != null) thread.interrupt();
    }

    /** Waits for construct() to return and gives its value; null if the wait is interrupted. */
    public Object get() {
        // join returns once the worker ends, and thread is already null by then, so the next pass
        // returns the value.
        while (true) {
            Thread t;
            synchronized (this) {
                t = thread;
            }
            if (t == null) return getValue();
            try {
                t.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }
}
