/*
 * Sends string messages to listeners grouped by named GenEvent entries. A specific event fires
 * only when the whole message equals its name, ignoring case. A non-specific event fires when its
 * name appears anywhere in the message, with case counting, so "save" fires for "file save done".
 * Adding a listener under an unknown name creates a non-specific event for it.
 */
package elvimex;

import java.util.Vector;

public class Notifier {
    private Vector<GenEvent> events = new Vector<GenEvent>();

    public Notifier() {}

   public GenEvent addPrefEvent(String name, boolean specific) {
	GenEvent nevent;
	nevent = new GenEvent(name, specific);
	events.add(nevent);
	return nevent;
   }

    public void notifyAllListeners(Object source, String message) {
	for (int i=0; i<events.size(); i++) {
		GenEvent nevent = events.elementAt(i);
		String eventName = nevent.getName();
		// A specific event whose name is also contained in the message fires only once, because
		// the second test requires a non-specific event.
		if (nevent.specific && message.equalsIgnoreCase(nevent.getName())) {
		    nevent.notifyListeners(source, message);
		}
		if (!nevent.specific && message.contains(eventName)) {
		    nevent.notifyListeners(source, message);
		}
	}
    }

    // "*" removes the listener from every event
    public void removeMadonnaListener(MadonnaListener listener, String eventName) {
	for (int i=0; i<events.size(); i++) {
	  GenEvent nevent = events.elementAt(i);
	  if (eventName.equals("*") || eventName.equalsIgnoreCase(nevent.getName())) {
		nevent.removeListener(listener);
	  }
	}
    }

    public void addMadonnaListener(MadonnaListener listener, String eventName) {
	boolean foundSpecific = false;
	// The listener is added to every event whose name matches, ignoring case. A new non-specific
	// event is created only when none match.
	for (int i=0; i<events.size(); i++) {
	  GenEvent nevent = events.elementAt(i);
	  if (eventName.equalsIgnoreCase(nevent.getName())) {
		nevent.addListener(listener);
		foundSpecific = true;
	  }
	}
	if (!foundSpecific) {
		GenEvent nevent = addPrefEvent(eventName, false);
		if (nevent != null) {
		    nevent.addListener(listener);
		}
	}
    }


    /**
     * Lets each event drop what it holds for the Document being closed.
     */
    public void closeDoc(Document doc) {
	for (int k=0; k<events.size(); k++) {
	  GenEvent nevent = events.elementAt(k);
	  nevent.closeDoc(doc);
	}
    }


}
