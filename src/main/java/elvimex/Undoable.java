/*
 * Base for one reversible edit: subclasses supply undo, redo and the label text, and list holds
 * child edits that UndoManager1 replays after this one.
 */
package elvimex;

import java.util.Vector;

public abstract class Undoable {
    protected Vector<Undoable> list;

    public Undoable () {
        this.list = new Vector<Undoable>();
    }

    public abstract void undo () throws Exception;

    public abstract void redo () throws Exception;

    /**
     * Hook run after the edit and its children are replayed; the default does nothing.
     */
    public void finish () throws Exception {
        ;
    }

    public abstract String getText ();
}
