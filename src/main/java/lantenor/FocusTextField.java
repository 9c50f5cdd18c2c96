/*
 * Text field sized 70 by 25 that selects all of its text on gaining focus. It calls the owning
 * dialog's OnOK when Enter is pressed, so one keystroke accepts the dialog.
 */
package lantenor;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class FocusTextField 
	extends JTextField
	implements FocusListener
{
	public FocusTextField(OkCancelDialog okc) {
		Dimension d = new Dimension(70, 25);
		setMinimumSize(d);
		setPreferredSize(d);
		
		addFocusListener(this);
		addKeyListener(new MyKeyAdapter(okc));
	}

	public void focusGained(FocusEvent fe) {
		java.lang.Object obj = fe.getSource();
		if (!(obj instanceof JTextField))
			return;

		JTextField tf = (JTextField)obj;
		// JTextComponent.select clamps the end to the text length, so Integer.MAX_VALUE selects
		// the whole text.
		select(0, Integer.MAX_VALUE);
	}

	public void focusLost(FocusEvent fe) {
		Object obj = fe.getSource();
	}
	
	/**
	 * Keeps the dialog given to the field's constructor; only VK_ENTER triggers it.
	 */
	class MyKeyAdapter extends KeyAdapter {
		OkCancelDialog parent;
		public MyKeyAdapter(OkCancelDialog okc) { parent = okc; }
		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				parent.OnOK();
			}
		}
	}
}
