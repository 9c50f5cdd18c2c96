package elvimex;

import java.awt.event.ActionEvent;

/**
 * A receiver of the named events the Notifier hands out (see GenEvent).
 */
public interface MadonnaListener {

    /** Called for each event the listener was added under; the command is the event's name. */
    public void somethingChanged(ActionEvent ae);

    /** The document the listener belongs to, or null when it belongs to none. */
    public Document getNotifyDocument();
}
