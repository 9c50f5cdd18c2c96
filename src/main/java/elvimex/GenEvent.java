/*
 * A named event with a list of listeners that are told of changes through ActionEvents.
 * notifyListeners skips listeners whose document is closing, and closeDoc removes every listener
 * tied to a given closed document.
 */
package elvimex;

import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.Vector;

class GenEvent {

    String name;
    boolean specific;
    Vector<MadonnaListener> listeners = new Vector<MadonnaListener>();

    public GenEvent(String name, boolean specific) {
        this.name = name;
        this.specific = specific;
    }

    /**
     * Adding a listener that is already present does nothing, so each listener gets one call per
     * notification.
     */
    public void addListener(MadonnaListener nm) {
        if (! listeners.contains(nm)) {
            listeners.add(nm);
        }
    }

    public void removeListener(MadonnaListener nm) {
       listeners.remove(nm);
    }

    public void notifyListeners(Object source, String command) { 
       for(int i=0; i<listeners.size(); i++) {
            MadonnaListener nm = listeners.elementAt(i);
            // Each listener gets a fresh ActionEvent with id 0, the given command, the current
            // time in milliseconds and no modifiers.
            Date now = new Date();
            ActionEvent ae = new ActionEvent(source, 0, command, now.getTime(),0);
            if (checkMadonnaListener(nm)) nm.somethingChanged(ae);
       }
     }
/** Check that the object has a valid doc. */
    public boolean checkMadonnaListener(MadonnaListener nm) {
    	// A listener without a document always passes. One whose document is closing is logged and
    	// skipped, but stays registered until closeDoc removes it.
    	Document doc = nm.getNotifyDocument();
    	if (doc != null && doc.isClosing) {
    		System.out.println("Error in checkMadonnaListener - invalid document: "+doc.getName());
    		return false;
    	}
    	return true;
    }

/**  The document has been closed.  Eliminate references to it. */    
    public void closeDoc(Document doc) {
       // Walks backward so that removing an element does not shift the ones still to be checked.
       for(int i=listeners.size()-1; i>=0; i--) {
            MadonnaListener nm = listeners.elementAt(i);
            Document ldoc = nm.getNotifyDocument();
            if (ldoc != null && ldoc == doc) {
               listeners.remove(i);
            }           
       }
     }
    
    public String getName() {
        return name;
    }
}
