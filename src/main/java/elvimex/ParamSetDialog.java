/*
 * Hosts a ParameterPanelForSets with Import, Export, OK and Cancel buttons for creating or editing
 * one ParamSet. OK copies the name, imethod and note fields into the set and calls applyValues on
 * the panel. It then hands the set to the owning ParameterSetsPanel, replacing or adding it
 * according to isEditMode. The dialog closes only when that call returns true, so a rejected set
 * leaves the dialog open for correction.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class ParamSetDialog extends JDialog implements ActionListener {

	private final JPanel okPanel = new JPanel();

	private final JButton okButton = new JButton("OK");
	private final JButton cancelButton = new JButton("Cancel");

	private final JButton importButton = new JButton("Import");
	private final JButton exportButton = new JButton("Export");

	ParameterPanelForSets ppfs = null;

	ParameterSetsPanel parent = null;

	static int next = 1;

	ParamSet paramSet = null;

	boolean isEditMode;
	
	/**
	 * Captured before any editing, so replaceParamSet can still find the stored set after OK has
	 * renamed it.
	 */
	private final String oldName;

	public ParamSetDialog(Document doc, ParameterSetsPanel parent, ParamSet ps,
			boolean isEditMode) throws Exception {

		this.paramSet = ps;
		this.oldName = ps.getName();
		this.parent = parent;
		this.isEditMode = isEditMode;

		this.setSize(400, 600);
		this.setLayout(new BorderLayout());

		this.ppfs = new ParameterPanelForSets(this);

		if (isEditMode) {
			this.setTitle("Edit Parameter Set");
		} else {
			this.setTitle("New Parameter Set");
		}

		this.add(ppfs, BorderLayout.CENTER);

		this.okPanel.add(importButton, null);
		this.importButton.addActionListener(this);
		this.okPanel.add(exportButton, null);
		this.exportButton.addActionListener(this);

		this.okPanel.add(this.okButton, null);
		this.okButton.addActionListener(this);
		this.okPanel.add(this.cancelButton, null);
		this.cancelButton.addActionListener(this);

		this.importButton.setToolTipText("Import parameter set");
		this.exportButton.setToolTipText("Export parameter set");

		this.add(okPanel, BorderLayout.SOUTH);

		// Called after the panel is created and placed in the layout.
		this.ppfs.setDoc(doc);
	}

	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == okButton) {
			paramSet.setName(ppfs.nameField.getText());
			paramSet.setImethod((String) ppfs.imethodsComboBox
					.getSelectedItem());
			paramSet.setNote(ppfs.noteTextArea.getText());
			ppfs.applyValues();
			boolean ret;
			if (isEditMode) {
				ret = parent.replaceParamSet(paramSet, oldName);
			} else {
				ret = parent.addParamSet(paramSet);
			}
			if (ret) {
				this.dispose();
			}
		} else if (ae.getSource() == cancelButton) {
			this.dispose();
		} else if (ae.getSource() == importButton) {
			// Reads into a fresh ParamSet. A cancelled or failed import returns null and leaves
			// the dialog open. A successful one replaces the edited set or is added, and then the
			// dialog closes.
			ParamSet newParamSet = (new ParamSet(ppfs.getDoc()))
					.importParamSet(this);
			if (newParamSet != null) {
				if (isEditMode) {
					parent.replaceParamSet(paramSet, newParamSet);
				} else {
					parent.addParamSet(newParamSet);
				}
				this.dispose();
			}
		} else if (ae.getSource() == exportButton) {
			// Writes paramSet as currently stored; edits still in the fields are only copied into
			// it by OK.
			paramSet.exportParamSet(this);
		}
	}
}
