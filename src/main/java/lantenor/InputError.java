/*
 * Exception with a message and a span in a text field. report() shows the message in a dialog,
 * then selects that span and focuses the field.
 */
package lantenor;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class InputError extends Exception {
	public InputError(JTextField f, String m) {
		field = f;
		msg = m;
		pos = 0;
		// Default span is the whole text: position 0, length Integer.MAX_VALUE.
		len = Integer.MAX_VALUE;
	}
	public InputError(JTextField f, String m, int p, int n) {
		field = f;
		msg = m;
		pos = p;
		len = n;
	}

	public String what() { return msg; }
	public void report() {
		JOptionPane.showMessageDialog(null, msg);
		field.select(pos, pos+len);
		field.requestFocus();
	}

	private JTextField field;
	private String msg;
	private int    pos, len;
}
