package graph;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * an action that can be named (by sub classes)
 */
public class NamedAction extends AbstractAction {

    public NamedAction(String name) {
        putValue(Action.NAME, name);
    }

	/**
	 * Does nothing; subclasses supply the behaviour.
	 */
	@Override
    public void actionPerformed(ActionEvent ae) {
    }
}
