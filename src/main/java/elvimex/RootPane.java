/*
 * Lets Escape, pressed anywhere in the focused window, click a chosen button. The constructor
 * binds the key to an action name, and setEscapeButton installs the action under that name, so
 * Escape does nothing before that call.
 */
package elvimex;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class RootPane extends JRootPane {
	private static final String ESCAPE_PRESSED = "escapePressed";
	private JButton escapeButton;

	public RootPane( ) {
		getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ESCAPE_PRESSED);
	}

	public JButton getEscapeButton( ) {
		return escapeButton;
	}

	public void setEscapeButton(JButton button) {
		escapeButton = button;

		getActionMap().put(ESCAPE_PRESSED, new AbstractAction(ESCAPE_PRESSED) {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Each call replaces the action; a null button leaves Escape bound but inert.
				if (escapeButton != null) escapeButton.doClick();
				}
			}
		);
		}
	}
