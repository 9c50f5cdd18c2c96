package utils;

import java.awt.Component;
import java.awt.Cursor;

/**
 * A class to show a wait cursor on a component during
 * a long waiting event.
 *
 * <p>To use:</p>
 * <p><code>WaitCursor c = new WaitCursor(theComponent);</code>
 * <br><code>doLongOperation();</code>
 * <br><code>c.release();</code>
 */

public class WaitCursor {
    private Component c;

    /**
     * The cursors are shared across instances; each instance only swaps the component's cursor.
     */
    private static Cursor w = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    private static Cursor d = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

    public WaitCursor(Component _c) {
        c = _c;
        if (w != null && c != null)
            c.setCursor(w);
    }

    /**
     * Release the wait cursor to the default.
     */
    public void release() {
        // Always sets the default cursor, not whatever cursor the component had before the wait.
        if (c != null)
            c.setCursor(d);
    }
}
