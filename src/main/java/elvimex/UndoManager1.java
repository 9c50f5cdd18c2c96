/*
 * Keeps a linear undo/redo history of Undoable edits for one DocPanel. The list holds top-level
 * edits, and undoIndex points at the last applied one, so entries after it are what redo replays.
 * Adding a new named edit discards those entries. An edit whose getText returns null is attached
 * as a child of the current edit, and undo or redo replays the parent and then its children. Both
 * undo and redo clear the app-wide undoEnabled flag while they run, so edits produced by the
 * replay are not recorded, and restore it in finally.
 */
package elvimex;

import java.util.Vector;

import utils.Debug;

public class UndoManager1 {
    /**
     * Top-level edits only; child edits live in each entry's own list.
     */
    Vector<Undoable> list;
    /**
     * Index of the edit the next undo reverts; -1 means there is nothing to undo, so it ranges
     * from -1 to list.size()-1.
     */
    int undoIndex;
    DocPanel dp;
    Debug debug;
    
    public UndoManager1 (DocPanel dp) {
        list = new Vector<Undoable>();
        this.undoIndex = -1;
        this.dp = dp;
        this.debug = ElviMex.app.debug;
    }
    
    public void dump () {
        debug.logln("Undo Index: " + this.undoIndex + " -- ");
        for(int i=0; i<list.size(); i++) {
            Undoable undo = list.elementAt(i);
            debug.logln(undo.getText());
        }
    }

    public void addElement (Undoable undo) {
        if (ElviMex.app.undoEnabled) {            
            String text = undo.getText();
            if ( text != null ) {
                // Drops the redo tail before appending; e.g. size 5 with undoIndex 2 removes
                // entries 4 and 3, the new edit lands at 3 and undoIndex becomes 3.
                for(int i=list.size()-1; i>undoIndex; i--) {
                    list.remove(i);
                }
                list.addElement(undo);
                undoIndex++;
            } else {
                // A nameless edit has no step of its own; with undoIndex at -1 there is no parent,
                // so it is dropped.
                Undoable current = getUndo();
                if ( current != null ) {
                    current.list.addElement(undo);
                }
            }
        }
    }

    public String getUndoPresentationName ()  {
        Undoable undo = getUndo();
        if ( undo != null ) {
            return "Undo " + undo.getText();
        } else {
            return null;
        }
    }
    
    public Undoable getUndo () {
        if ( undoIndex >=0 ) {
            return list.elementAt(undoIndex);
        } else {
            return null;
        }
    }

    public Undoable getRedo () {
        if ( undoIndex+1 < list.size() ) {
            return list.elementAt(undoIndex+1);
        } else {
            return null;
        }
    }

    public boolean canUndo () {
        Undoable undo = getUndo();
        return undo != null;
    }

    public void undo () throws Exception {
        if ( ElviMex.app.undoEnabled ) {
            // With the flag off, addElement ignores the edits the replay itself generates, and a
            // nested undo or redo call does nothing.
            ElviMex.app.undoEnabled = false;
            try {
            Undoable undo = getUndo();
            if ( undo != null ) {
                undo.undo();
                // Children are undone after the parent, in the order they were added.
                if ( undo.list.size() > 0 ) {
                    for (int i=0; i<undo.list.size(); i++ ) {
                        Undoable tmp = undo.list.elementAt(i);
                        tmp.undo();
                    }
                }
                undo.finish();
                // Stepping back makes this same entry the one getRedo returns.
                undoIndex--;
            }
            // Runs even when there was nothing to undo; the flag is restored afterwards, also
            // when an exception is thrown above.
            dp.undoFinished();
            } finally {
                ElviMex.app.undoEnabled = true;
            }
        }
    }

    public boolean canRedo () {
        Undoable redo = getRedo();
        return redo != null;
    }

    public String getRedoPresentationName ()  {
        Undoable redo = getRedo();
        if ( redo != null ) {
            return "Redo " + redo.getText();
        } else {
            return null;
        }
    }
    
    public void redo () throws Exception  {
        if ( ElviMex.app.undoEnabled ) {
            ElviMex.app.undoEnabled = false;
            try {
            Undoable redo = getRedo();
            if ( redo != null ) {
                redo.redo();
                if ( redo.list.size() > 0 ) {
                    for (int i=0; i<redo.list.size(); i++ ) {
                        Undoable tmp = redo.list.elementAt(i);
                        tmp.redo();
                    }
                }
                redo.finish();
                // Moving forward makes the redone entry the next getUndo again.
                undoIndex++;
            }
            dp.redoFinished();
            } finally {
                ElviMex.app.undoEnabled = true;
            }
        }
    }
}
