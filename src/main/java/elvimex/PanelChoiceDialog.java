/*
 * Shows a modal chooser that lists one checkbox for each panel (equation, flowchart, graph,
 * parameter) that exists in the given MultiPanel and supports the requested operation. The
 * checkboxes share a ButtonGroup, so at most one can be ticked. OK, or Enter on any checkbox or
 * button, records the ticked panel and disposes the dialog. Cancel, Escape or closing the window
 * disposes it without recording anything. Because the dialog is modal, callers read
 * getSelectedDocPanel once setVisible returns; it stays null when nothing was chosen.
 */
package elvimex;

import graph.COutputFrame;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import ixvaNor.GBC;
import ixvaNor.ModelPanel;
import ixvaNor.WideButton;
import ixvaNor.WindowUtils;

public class PanelChoiceDialog extends ButtonDialog
		implements ActionListener, ItemListener, KeyListener, WindowListener {

	private ElviMex app = ElviMex.app;
	private EquationPanel ep;
	private COutputFrame gtp;
	private ModelPanel mp;
	private ParameterPanel pp;
	private DocPanel selectedDocPanel;
	/**
	 * Operation code compared against MultiPanel.PRINTPREVIEW, PRINT and EXPORT.
	 */
	private int which = 0;

	private JCheckBox equationCheckBox, flowchartCheckBox, graphCheckBox,
			parameterCheckBox;
	private JButton okButton, cancelButton;

	/**
	 * A panel that is absent or cannot do the operation gets no checkbox, so that checkbox field
	 * stays null; the layout code and doClose test for null.
	 */
	public PanelChoiceDialog(MultiPanel mw, int which) {
		super(ElviMex.app, "Panel Chooser");
		this.which = which;
		this.setModal(true);
		this.ep = (EquationPanel) mw.findDocPanelById(EquationPanel.id);
		this.gtp = (COutputFrame) mw.findDocPanelById(COutputFrame.id);
		this.mp = (ModelPanel) mw.findDocPanelById(ModelPanel.id);
		this.pp = (ParameterPanel) mw.findDocPanelById(ParameterPanel.id);
		// No checkbox starts selected, so pressing OK straight away leaves selectedDocPanel null.
		ButtonGroup group = new ButtonGroup();
		if (ep != null)
			if (canDoIt(ep, which)) {
				equationCheckBox = newCheckbox(cn.equationsStr, false);
				group.add(equationCheckBox);
			}
		if (mp != null)
			if (canDoIt(mp, which)) {
				flowchartCheckBox = newCheckbox(cn.flowchartStr, false);
				group.add(flowchartCheckBox);
			}
		if (gtp != null)
			if (canDoIt(gtp, which)) {
				graphCheckBox = newCheckbox(cn.graphStr, false);
				group.add(graphCheckBox);
			}
		if (pp != null)
			if (canDoIt(pp, which)) {
				parameterCheckBox = newCheckbox(cn.parametersStr, false);
				group.add(parameterCheckBox);
			}
		okButton = newButton(cn.okStr);
		cancelButton = newButton(cn.cancelStr);

		GridBagLayout layout = new GridBagLayout();
		JPanel visPanel = new JPanel(layout);
		GBC c = new GBC(4);
		c.anchor = GBC.WEST;
		// i counts placed checkboxes, so the present ones fill columns 0, 1, 2… with no gaps where
		// a panel was skipped.
		int i = 0;
		if (equationCheckBox != null)
			visPanel.add(equationCheckBox, c.cell(i++, 0));
		if (flowchartCheckBox != null)
			visPanel.add(flowchartCheckBox, c.cell(i++, 0));
		if (graphCheckBox != null)
			visPanel.add(graphCheckBox, c.cell(i++, 0));
		if (parameterCheckBox != null)
			visPanel.add(parameterCheckBox, c.cell(i++, 0));

		c.setGap(8);
		addButton(okButton);
		addButton(cancelButton);

		this.getContentPane().setLayout(layout);
		c.weighty = 1.0;
		c.weightx = 1.0;
		c.anchor = GBC.WEST;
		this.getContentPane().add(visPanel, c.bcell(0, 0));
		c.anchor = GBC.EAST;

		this.addWindowListener(this);
		this.setResizable(false);
	}

	// which: 0 and 1 need a printable panel, 2 an exportable one
	private boolean canDoIt(DocPanel dp, int which) {
		// A which value matching none of the three cases returns false, so that panel gets no
		// checkbox.
		boolean retval = false;
		switch (which) {
		case MultiPanel.PRINTPREVIEW:
			if (dp.canPrint())
				retval = true;
			break;
		case MultiPanel.PRINT:
			if (dp.canPrint())
				retval = true;
			break;
		case MultiPanel.EXPORT:
			if (dp.canExport())
				retval = true;
			break;
		}
		return retval;
	}

	public DocPanel getSelectedDocPanel() {
		return selectedDocPanel;
	}

	private JCheckBox newCheckbox(String label, boolean state) {
		JCheckBox cb = new JCheckBox(label, state);
		cb.addItemListener(this);
		cb.addKeyListener(this);
		return cb;
	}

	private JButton newButton(String label) {
		JButton btn = new WideButton(label);
		btn.addActionListener(this);
		btn.addKeyListener(this);
		return btn;
	}

	/**
	 * Packs and positions before showing; with the dialog modal, super.setVisible blocks until
	 * doClose disposes it.
	 */
	public void setVisible(boolean b) {
		pack();
		WindowUtils.positionDialog(this);
		super.setVisible(true);
	}

	public void itemStateChanged(ItemEvent e) {
		try {
			Object obj = e.getSource();
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	}

	/**
	 * Checks the boxes in a fixed order (equation, flowchart, graph, parameter) and keeps the
	 * first ticked one whose panel is present. The ButtonGroup allows only one tick, so the order
	 * never decides between two. When ok is false the current selection is kept, which is null
	 * unless an earlier OK set it.
	 */
	private void doClose(boolean ok) {
		try {
			if (ok) {
				selectedDocPanel = null;
				if (equationCheckBox != null && equationCheckBox.isSelected()
						&& ep != null) {
					selectedDocPanel = ep;
				} else if (flowchartCheckBox != null
						&& flowchartCheckBox.isSelected() && mp != null) {
					selectedDocPanel = mp;
				} else if (graphCheckBox != null && graphCheckBox.isSelected()
						&& gtp != null) {
					selectedDocPanel = gtp;
				} else if (parameterCheckBox != null
						&& parameterCheckBox.isSelected() && pp != null) {
					selectedDocPanel = pp;
				}
			}
			this.dispose();
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	}

	public void actionPerformed(ActionEvent e) {
		// Only the OK button counts as confirmation; any other source, which here is Cancel,
		// closes without a choice.
		doClose(e.getSource() == okButton);
	}

	/**
	 * Every checkbox and button gets this listener, so Enter and Escape work whichever of them has
	 * focus.
	 */
	public void keyPressed(KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.VK_ENTER:
			doClose(true);
			break;
		case KeyEvent.VK_ESCAPE:
			doClose(false);
			break;
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Closing from the title bar behaves like Cancel.
	 */
	public void windowClosing(WindowEvent e) {
		doClose(false);
	}

	public void windowOpened(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}
}
