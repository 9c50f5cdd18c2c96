/*
 * Shows a modal Yes/No/Cancel dialog centred over its parent frame and records which button closed
 * it. The caller shows the dialog, which blocks until a button hides it, then reads retval as YES
 * (1), NO (-1) or CANCEL (0).
 */
package utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import elvimex.cn;

public class YNMessageBox extends JDialog implements ActionListener
{
	public YNMessageBox(Frame parent, String title, String str)
	{
		// true makes the dialog modal, so showing it blocks the caller until actionPerformed hides
		// it.
		super(parent, true);
		parentFrame = parent;
		setSize(300, 80);
		setTitle(title);
		JLabel lab = new JLabel(str, SwingConstants.CENTER);
		// The label fills the centre of the content pane and the button panel sits below it.
		getContentPane().add(lab, 0);
		JPanel pan = new JPanel(new FlowLayout());
		getContentPane().add(pan, BorderLayout.SOUTH);
		// Left to right the row reads No, two empty spacer panels, Cancel, Yes.
		pan.add(no);
		pan.add(new JPanel());
		pan.add(new JPanel());
		pan.add(cancel);
		pan.add(yes);
		no.addActionListener(this);
		cancel.addActionListener(this);
		yes.addActionListener(this);
		addWindowListener(new MyWindowAdapter());
		// Centring reads the 300x80 size set above, so it must run after setSize.
		center();
	}

	public void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();

		// Buttons are matched by the fields; any other source leaves retval unchanged but still
		// hides the dialog.
		if (source.equals(yes)) {
			retval = YES;
		}
		else if (source.equals(no)) {
			retval = NO;
		}
		else if (source.equals(cancel)) {
			retval = CANCEL;
		}
		setVisible(false);
	}

	private void center()
	{
		if (parentFrame != null) {
			Dimension dim = parentFrame.getSize();
			Point pt = parentFrame.getLocation();
			Dimension dlgDim = getSize();
			// A parent at (100,100) sized 800x600 puts the 300x80 dialog at (350,360).
			setLocation(pt.x + dim.width / 2 - dlgDim.width / 2,
						pt.y + dim.height / 2 - dlgDim.height / 2);
		}
	}

	public static int YES = 1;
	public static int NO = -1;
	public static int CANCEL = 0;
	/**
	 * Starts at 0, which equals CANCEL, until a button press sets it.
	 */
	public int retval;

	JButton yes = new JButton(cn.yesStr);
	JButton no = new JButton(cn.noStr);
	JButton cancel = new JButton(cn.cancelStr);

	Frame parentFrame = null;
}
