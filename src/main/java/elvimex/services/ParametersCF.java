/*
 * Builds a Swing panel for choosing curve-fit parameters. The user moves names from an available
 * list into an adjustable list, then edits a minimum, two guesses and a maximum for the selected
 * adjustable name. jbInit lays out and wires the controls. initControls fills the available list
 * from parent.doc.getUserParams() and replays a CurveFitInfo's parms. Both lists hold label
 * strings, while paramSelected holds the matching OptParm objects, found by label. Edited text is
 * parsed into currentFitParam only when the adjustable list's selection moves to another row.
 */
package elvimex.services;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import elvimex.ModelUtils;
import elvimex.OptParm;
import elvimex.cn;
import elvimex.parm_info;

/**
 * Panel for choosing the adjustable parameters of a curve fit
 */

public class ParametersCF extends JPanel {
	private JPanel topPanel = new JPanel();
	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private DefaultListModel listModelAvailable = new DefaultListModel();
	private JLabel jLabelAvailable = new JLabel();
	private JList jListAvailable = new JList(listModelAvailable);
	private JScrollPane jScrollPaneAvailable = new JScrollPane();
	private JButton jButtonAddParameter = new JButton();
	private JButton jButtonRemoveParameter = new JButton();
	private JLabel jLabelParameters = new JLabel();
	private JScrollPane jScrollPaneParameters = new JScrollPane();
	private DefaultListModel listModelParameters = new DefaultListModel();
	private JList jListParameters = new JList(listModelParameters);
	private JPanel jPanelParameterSettings = new JPanel();
	private JLabel jLabelParameterGuess1 = new JLabel();
	private JTextField jTextFieldParameterMinimum = new JTextField();
	private JTextField jTextFieldParameterGuess1 = new JTextField();
	private JLabel jLabelParameterGuess2 = new JLabel();
	private JTextField jTextFieldParameterGuess2 = new JTextField();
	private JLabel jLabelParameterMaximum = new JLabel();
	private JTextField jTextFieldParameterMaximum = new JTextField();
	private JLabel jLabelParameterMinimum = new JLabel();
	private GridBagLayout gridBagLayout = new GridBagLayout();
	/**
	 * One OptParm per row of listModelParameters, in the same order, because each add appends to
	 * both and each remove takes the matching entry out of both.
	 */
	public Vector<OptParm> paramSelected = new Vector<OptParm>();
	/**
	 * Loaded only by initControls and read by both addParameter methods, so initControls must run
	 * before any parameter is added.
	 */
	private Vector<parm_info> params;
	/**
	 * One instance serves both lists; mouseClicked tells them apart by event source.
	 */
	private MyMouseAdapter mouseAdapter = new MyMouseAdapter();
	/**
	 * The OptParm whose values the four text fields show; edits are written back into it when
	 * another row is selected.
	 */
	private OptParm currentFitParam;
	private MultiCurveFitDialog parent;

	/**
	 * Only stores the dialog; jbInit and initControls must be called separately to build and fill
	 * the panel.
	 */
	public ParametersCF(MultiCurveFitDialog parent) {
		this.parent = parent;
	}

	/**
	 * Lays out four columns: the available list, the add/remove buttons, the adjustable list and
	 * the settings panel. Both lists span rows 1 and 2, so the add button sits in row 1 and the
	 * remove button in row 2 beside them. Row 1's weighty of 0.2 against 1.0 keeps the add button
	 * near the top.
	 */
	public void jbInit() {
		this.setLayout(new GridLayout(1, 1));
		this.add(topPanel);

		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		topPanel.setLayout(gridBagLayout1);
		jLabelAvailable.setText(cn.availableStr + ":");
		topPanel.add(
				jLabelAvailable,
				new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 10, 0, 0), 0, 0));
		jScrollPaneAvailable.getViewport().add(jListAvailable, null);
		topPanel.add(jScrollPaneAvailable,
				new GridBagConstraints(0, 1, 1, 2, 1.0D, 1.0D,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
		topPanel.add(jButtonAddParameter, new GridBagConstraints(1, 1, 1, 1,
				0.0D, 0.2D, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		topPanel.add(jButtonRemoveParameter, new GridBagConstraints(1, 2, 1, 1,
				0.0D, 1.0D, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
		topPanel.add(
				jLabelParameters,
				new GridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D,
						GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
						new Insets(0, 11, 0, 0), 0, 0));
		topPanel.add(jScrollPaneParameters,
				new GridBagConstraints(2, 1, 1, 2, 1.0D, 1.0D,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
		jScrollPaneParameters.getViewport().add(jListParameters, null);
		topPanel.add(jPanelParameterSettings,
				new GridBagConstraints(3, 1, 1, 2, 1.0D, 1.0D,
						GridBagConstraints.NORTH, GridBagConstraints.BOTH,
						new Insets(0, 5, 0, 0), 0, 0));
		jPanelParameterSettings.setLayout(gridBagLayout);
		// Disabling a JPanel does not disable its children; initControls disables each label and
		// field one by one.
		jPanelParameterSettings.setEnabled(false);
		jPanelParameterSettings.setBorder(BorderFactory
				.createCompoundBorder(BorderFactory.createEtchedBorder(
						Color.white, cn.borderShadowColor),
						BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		jPanelParameterSettings.add(jLabelParameterMinimum,
				new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(2, 0, 2, 0), 0, 0));
		jPanelParameterSettings.add(jTextFieldParameterMinimum,
				new GridBagConstraints(1, 0, 1, 1, 1.0D, 1.0D,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(2, 5, 2, 0), 0, 0));
		jPanelParameterSettings.add(jLabelParameterGuess1,
				new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(2, 0, 2, 0), 0, 0));
		jPanelParameterSettings.add(jTextFieldParameterGuess1,
				new GridBagConstraints(1, 1, 1, 1, 1.0D, 1.0D,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(2, 5, 2, 0), 0, 0));
		jPanelParameterSettings.add(jLabelParameterGuess2,
				new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(2, 0, 2, 0), 0, 0));
		jPanelParameterSettings.add(jTextFieldParameterGuess2,
				new GridBagConstraints(1, 2, 1, 1, 1.0D, 1.0D,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(2, 5, 2, 0), 0, 0));
		jPanelParameterSettings.add(jLabelParameterMaximum,
				new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(2, 0, 0, 0), 0, 0));
		jPanelParameterSettings.add(jTextFieldParameterMaximum,
				new GridBagConstraints(1, 3, 1, 1, 1.0D, 1.0D,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(2, 5, 2, 0), 0, 0));
		jButtonRemoveParameter.setText(cn.removeArrowStr);
		jButtonRemoveParameter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				removeParameter();
			}
		});
		jButtonRemoveParameter.setMnemonic(cn.removeArrowMnemonic);

		jButtonAddParameter.setText(cn.addArrowStr);
		jButtonAddParameter.setMnemonic(cn.addArrowMnemonic);
		jButtonAddParameter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addParameter();
			}
		});

		// The dialog sizes the two arrow buttons; their text is set just above so the sizing can
		// account for it.
		parent.setMinButtonSizes(jButtonAddParameter, jButtonRemoveParameter);

		jLabelParameters.setText("Adjustable Parameters:");

		jScrollPaneAvailable.setMinimumSize(new Dimension(100, 113));
		jScrollPaneAvailable.setPreferredSize(new Dimension(100, 113));

		jListAvailable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Keeps the add button enabled only while the selected available name is not yet
		// adjustable.
		jListAvailable.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				jListAvailable_valueChanged(e);
			}
		});
		// Double-clicks are handled by MyMouseAdapter, which adds from this list and removes from
		// the adjustable list.
		jListAvailable.addMouseListener(mouseAdapter);
		// Draws names that are already adjustable as disabled.
		jListAvailable.setCellRenderer(new AvailableCellRenderer());

		jScrollPaneParameters.setMinimumSize(new Dimension(100, 113));
		jScrollPaneParameters.setPreferredSize(new Dimension(100, 113));

		jListParameters.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jListParameters.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				jListParameters_valueChanged(e);
			}
		});
		jListParameters.addMouseListener(mouseAdapter);

		jTextFieldParameterMaximum
				.setMinimumSize(new Dimension(60, 21));
		jTextFieldParameterMaximum.setPreferredSize(new Dimension(
				120, 21));
		jTextFieldParameterMaximum.setToolTipText(cn.maximumStr);
		jTextFieldParameterMaximum
				.setFocusAccelerator(cn.maximumMnemonic);
		jLabelParameterMaximum.setText(cn.maximumStr + ":");
		jLabelParameterMaximum.setAlignmentY(0.0F);
		jLabelParameterMaximum.setDisplayedMnemonic(cn.maximumMnemonic);

		jTextFieldParameterGuess2
				.setMinimumSize(new Dimension(60, 21));
		jTextFieldParameterGuess2.setPreferredSize(new Dimension(
				120, 21));
		jTextFieldParameterGuess2.setFocusAccelerator('2');
		jTextFieldParameterGuess2.setToolTipText(cn.guessStr + " #2");
		jLabelParameterGuess2.setAlignmentY(0.0F);
		jLabelParameterGuess2.setText(cn.guessStr + " #2:");
		jLabelParameterGuess2.setDisplayedMnemonic('2');

		jTextFieldParameterGuess1
				.setMinimumSize(new Dimension(60, 21));
		jTextFieldParameterGuess1.setPreferredSize(new Dimension(
				120, 21));
		// initControls disables this field again, and the adjustable list's selection listener
		// re-enables it together with the other three fields.
		jTextFieldParameterGuess1.setEnabled(false);
		jTextFieldParameterGuess1.setToolTipText(cn.guessStr + " #1");
		jTextFieldParameterGuess1.setFocusAccelerator('1');
		jLabelParameterGuess1.setAlignmentY(0.0F);
		jLabelParameterGuess1.setText(cn.guessStr + " #1:");
		jLabelParameterGuess1.setDisplayedMnemonic('1');

		jTextFieldParameterMinimum
				.setMinimumSize(new Dimension(60, 21));
		jTextFieldParameterMinimum.setPreferredSize(new Dimension(
				120, 21));
		jTextFieldParameterMinimum
				.setFocusAccelerator(cn.minimumMnemonic);
		jTextFieldParameterMinimum.setToolTipText(cn.minimumStr);
		jLabelParameterMinimum.setAlignmentY(0.0F);
		jLabelParameterMinimum.setText(cn.minimumStr + ":");
		jLabelParameterMinimum.setDisplayedMnemonic(cn.minimumMnemonic);
	}

	/**
	 * Starts with every edit control disabled; they are enabled only once a row is selected in the
	 * adjustable list. Available labels are appended in the order of params, so row k of the
	 * available list names params element k.
	 */
	public void initControls(CurveFitInfo cfi) {
		jButtonRemoveParameter.setEnabled(false);
		jButtonAddParameter.setEnabled(false);
		jLabelParameterGuess1.setEnabled(false);
		jLabelParameterGuess2.setEnabled(false);
		jLabelParameterMaximum.setEnabled(false);
		jLabelParameterMinimum.setEnabled(false);
		jTextFieldParameterGuess1.setEnabled(false);
		jTextFieldParameterGuess2.setEnabled(false);
		jTextFieldParameterMaximum.setEnabled(false);
		jTextFieldParameterMinimum.setEnabled(false);

		if (parent.doc != null) {
			params = parent.doc.getUserParams();
			if (params != null && !params.isEmpty()) {
				Iterator it = params.iterator();
				while (it.hasNext()) {
					parm_info param = (parm_info) it.next();
					String label = ModelUtils.parm_name(parent.model, param.symidx);
					listModelAvailable.addElement(label);
				}
			}
		}

		// Runs before the cfi parameters are added below, so it selects a row only if the
		// adjustable list already holds entries.
		if (jListParameters.getModel().getSize() != 0)
			jListParameters.setSelectedIndex(0);

		// Each stored OptParm goes through addParameter(OptParm), which keeps it only when its
		// label names an available parameter and is not already chosen.
		if (cfi != null) {
			Iterator it = cfi.parms.iterator();
			while (it.hasNext()) {
				addParameter((OptParm) it.next());
			}
		}
	}

	/**
	 * Shared follow-up after any add or remove. The repaint makes AvailableCellRenderer grey or
	 * un-grey names. The dialog then rechecks whether the current choice is acceptable.
	 */
	private void initParameter() {
		Object selected = jListAvailable.getSelectedValue();
		jButtonAddParameter.setEnabled(selected != null
				&& !listModelParameters.contains(selected));
		jListAvailable.repaint();
		parent.checkParametersOK();
	}

	/**
	 * Keeps the given OptParm object itself, so its stored min, guesses and max survive. For
	 * example, if cfi holds labels "a", "b", "a" and only "a" is available, "a" is added once and
	 * "b" is dropped. Unlike the no-argument form, this does not change the selection.
	 */
	private void addParameter(OptParm op) {
		if (op == null)
			return;

		String selected = op.getLabel();
		boolean found = false;

		// Matches by the name ModelUtils builds for each param, the same text shown in the
		// available list.
		Iterator it = params.iterator();
		while (it.hasNext()) {
			parm_info param = (parm_info) it.next();
			String label = ModelUtils.parm_name(parent.model, param.symidx);
			if (label.equals(selected)) {
				found = true;
				break;
			}
		}

		if (!found)
			return;

		// A label already chosen is ignored, so replaying a list with repeats cannot create two
		// rows for one parameter.
		it = paramSelected.iterator();
		while (it.hasNext()) {
			if (((OptParm) it.next()).getLabel().equals(selected))
				return;
		}

		paramSelected.addElement(op);
		listModelParameters.addElement(selected);

		initParameter();
	}

	/**
	 * Adds the name selected in the available list. A fresh OptParm is built from the model and
	 * the matching parm_info, so its values come from the OptParm constructor.
	 */
	private void addParameter() {
		Object selected = jListAvailable.getSelectedValue();
		if (selected == null)
			return;

		// check to see if it's already in the parameter.elements
		boolean found = false;
		// A name already adjustable is ignored; the add button is also disabled in that case, but
		// a double-click can still reach here.
		for (int i = 0; i < paramSelected.size(); i++) {
			OptParm op = paramSelected.elementAt(i);
			if (op.getLabel().equals(selected))
				return;
		}

		for (int k = 0; k < params.size(); k++) {
			parm_info param = params.elementAt(k);
			String label = ModelUtils.parm_name(parent.model, param.symidx);
			if (label.equals(selected)) {
				paramSelected.addElement(new OptParm(parent.model, param));
				found = true;
				break;
			}
		}
		if (!found)
			return;

		listModelParameters.addElement(selected);
		initParameter();
		// The resulting selection change fires jListParameters_valueChanged, which commits the
		// previous row's fields and loads the new row's values.
		jListParameters.setSelectedIndex(jListParameters
				.getLastVisibleIndex());
	}

	/**
	 * With nothing selected, the index is -1 and the name is null. No label equals null, so the
	 * method returns before touching the model. The OptParm is removed by label and the row by
	 * index, which stay in step because both collections are kept in the same order.
	 */
	private void removeParameter() {
		int selected = jListParameters.getSelectedIndex();
		String name = (String) jListParameters.getSelectedValue();

		boolean found = false;
		Iterator it = paramSelected.iterator();
		while (it.hasNext()) {
			OptParm p = (OptParm) it.next();
			if (p.getLabel().equals(name)) {
				paramSelected.removeElement(p);
				found = true;
				break;
			}
		}
		if (!found)
			return;

		listModelParameters.remove(selected);
		initParameter();
	}

	/**
	 * Enables the add button only for a selected name that is not already adjustable.
	 */
	private void jListAvailable_valueChanged(ListSelectionEvent e) {
		Object selected = jListAvailable.getSelectedValue();
		jButtonAddParameter.setEnabled(selected != null
				&& !listModelParameters.contains(selected));
	}

	/**
	 * On a row change, first parses the four fields into the previously shown OptParm, then
	 * enables the controls and loads the newly selected row. Reselecting the same label returns at
	 * once, which also ends the nested event raised by the reselect in the catch block.
	 */
	private void jListParameters_valueChanged(ListSelectionEvent e) {
		JTextField jtf = null;
		Object selected = jListParameters.getSelectedValue();

		if (currentFitParam != null) {
			if (currentFitParam.getLabel().equals(selected))
				return;

			// Fields are committed one at a time, and jtf tracks the one being parsed. For
			// example, with min "0" and guess1 "x", min is set to 0, guess1 throws, and guess2 and
			// max keep their old values.
			try {
				jtf = jTextFieldParameterMinimum;
				currentFitParam.setMin(Double
						.parseDouble(jTextFieldParameterMinimum.getText()));
				jtf = jTextFieldParameterGuess1;
				currentFitParam.setGuess1(Double
						.parseDouble(jTextFieldParameterGuess1.getText()));
				jtf = jTextFieldParameterGuess2;
				currentFitParam.setGuess2(Double
						.parseDouble(jTextFieldParameterGuess2.getText()));
				jtf = jTextFieldParameterMaximum;
				currentFitParam.setMax(Double
						.parseDouble(jTextFieldParameterMaximum.getText()));
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
				// The reselect matches the list by getLabel(), the strings the rows hold; if that
				// reselect does not take, the error is not shown and the new row is loaded below.
				jListParameters.setSelectedValue(currentFitParam.getLabel(),
						true);
				if (currentFitParam.getLabel()
						.equals(jListParameters.getSelectedValue())) {
					// Highlights the bad text and keeps it in the field; the return leaves
					// currentFitParam and the fields unchanged, so the user can correct the value.
					jtf.select(0, jtf.getText().length());
					jtf.requestFocus();
					JOptionPane
							.showMessageDialog(
									this,
									jtf.getText()
											+ ": Symbol can not be used in this context",
									cn.appNameStr, JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			}
		}

		// Every edit control follows whether any adjustable row is selected.
		jButtonRemoveParameter.setEnabled(selected != null);
		jLabelParameterGuess1.setEnabled(selected != null);
		jLabelParameterGuess2.setEnabled(selected != null);
		jLabelParameterMaximum.setEnabled(selected != null);
		jLabelParameterMinimum.setEnabled(selected != null);
		jTextFieldParameterGuess1.setEnabled(selected != null);
		jTextFieldParameterGuess2.setEnabled(selected != null);
		jTextFieldParameterMaximum.setEnabled(selected != null);
		jTextFieldParameterMinimum.setEnabled(selected != null);

		if (selected != null) {
			// Finds the OptParm by label; if no entry matches, currentFitParam stays null and the
			// fields are cleared below.
			Iterator it = paramSelected.iterator();
			OptParm p;
			currentFitParam = null;

			while (it.hasNext()) {
				p = (OptParm) it.next();
				if (p.getLabel().equals(selected)) {
					currentFitParam = p;
					break;
				}
			}

		} else {
			currentFitParam = null;
		}

		if (currentFitParam != null) {
			// Values are shown in full, so the text committed on the next row change keeps the
			// stored value.
			jTextFieldParameterMinimum.setText(String.valueOf(currentFitParam.min()));
			jTextFieldParameterMaximum.setText(String.valueOf(currentFitParam.max()));
			jTextFieldParameterGuess1.setText(String.valueOf(currentFitParam.guess1()));
			jTextFieldParameterGuess2.setText(String.valueOf(currentFitParam.guess2()));
		} else {
			// With no current parameter, the next row change skips the commit step because
			// currentFitParam is null.
			jTextFieldParameterMinimum.setText("");
			jTextFieldParameterMaximum.setText("");
			jTextFieldParameterGuess1.setText("");
			jTextFieldParameterGuess2.setText("");
		}
	}

	/**
	 * The first click of a double-click has already changed the list's selection, so the add or
	 * remove acts on the row just clicked.
	 */
	private class MyMouseAdapter extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2) {
				if (e.getSource() == jListAvailable) {
					addParameter();
				} else if (e.getSource() == jListParameters) {
					removeParameter();
				}
			}
		}
	} // end class MyMouseAdapter

	/**
	 * Renders available names, showing those already in the adjustable list as disabled. Such a
	 * row uses the plain list colors even when selected, so it never looks chosen; the add button
	 * stays disabled for it through jListAvailable_valueChanged.
	 */
	private class AvailableCellRenderer extends JLabel implements
			ListCellRenderer {

		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			// The list holds plain label strings, so the text is compared directly with the
			// adjustable list's entries.
			String s = value.toString();
			this.setText(s);
			this.setEnabled(list.isEnabled());

			if (listModelParameters.contains(s)) {
				this.setEnabled(false);
				this.setBackground(list.getBackground());
				this.setForeground(list.getForeground());
			} else if (isSelected) {
				this.setBackground(list.getSelectionBackground());
				this.setForeground(list.getSelectionForeground());
			} else {
				this.setBackground(list.getBackground());
				this.setForeground(list.getForeground());
			}

			this.setFont(list.getFont());
			// A JLabel paints its background only when opaque, so without this the selection color
			// would not show.
			this.setOpaque(true);
			return this;
		}

	} // end class AvailableCellRenderer
}
