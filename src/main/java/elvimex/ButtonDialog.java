/*
 * Routes the dialog's content into its own Container, so getContentPane returns that container
 * rather than the Swing content pane, and keeps the buttons in a separate row at the bottom. The
 * Escape key disposes the dialog, and addButton sets up the row on first use.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Modal dialog with a row of buttons at the bottom.
 */

public class ButtonDialog extends JDialog {
	protected JPanel buttonPane = new JPanel();

	public ButtonDialog(Frame owner, String title) {
		super(owner, title, true);
		// The rootPane and contentPane fields are already initialized here, since field
		// initializers run before the constructor body even though they are declared below.
		super.setRootPane(rootPane);
		rootPane.getContentPane().add(contentPane, BorderLayout.CENTER);
		contentPane.setLayout(new BorderLayout());
		rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW) // ESCAPE key closes the dialog
				.put(
						KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
						"Cancel");
		rootPane.getActionMap().put("Cancel", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
	}


	private boolean containsButtons = false;

	private Container contentPane = new Container();

	/**
	 * The first call adds glue so the buttons sit at the right, installs the row and a
	 * window-closing handler that clicks the escape button, and makes that button the default;
	 * every call makes the newest button the escape button, with an 8-pixel gap between buttons.
	 */
	public void addButton(JButton button) {
		if (containsButtons) {
			buttonPane.add(Box.createRigidArea(new Dimension(PAD, 0)));
		} else {
			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent event) {
					if (rootPane.getEscapeButton() != null) {
						rootPane.getEscapeButton().doClick();
					}
				}
			});

			buttonPane.add(Box.createHorizontalGlue());
			buttonPane.setBorder(BorderFactory.createEmptyBorder(0, PAD, PAD,
					PAD));
			buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
			containsButtons = true;
			rootPane.getContentPane().add(buttonPane, BorderLayout.PAGE_END);
                        rootPane.setDefaultButton(button);
		}
		buttonPane.add(button);
		rootPane.setEscapeButton(button);
	}

	public Container getContentPane() {
		return contentPane;
	}

	public void setDefaultButton( JButton button ){
		rootPane.setDefaultButton(button);
	}

	public void setEscapeButton( JButton button ){
		rootPane.setEscapeButton(button);
	}

	/**
	 * Gives the narrower of the two buttons the other's minimum and preferred sizes.
	 */
	public void setMinButtonSizes( JButton jb1, JButton jb2 ) {
		if ( jb1.getMinimumSize().getWidth() < jb2.getMinimumSize().getWidth() ) {
			jb1.setMinimumSize(jb2.getMinimumSize());
			jb1.setPreferredSize(jb2.getPreferredSize());
		}
		else {
			jb2.setMinimumSize(jb1.getMinimumSize());
			jb2.setPreferredSize(jb1.getPreferredSize());
		}
	}



	private static final int PAD = 8;

	private RootPane rootPane = new RootPane();

}
