/*
 * Keeps a list of named parameter sets for a document and shows their names in a combo box, with
 * list index i and combo item i meant to refer to the same set. Picking a name copies that set's
 * stored values into the document model, selects its integration method, shows its note and tells
 * the parameter panel the model changed. The New, Edit and Del buttons build or look up a set and
 * open a dialog on it, or remove the selected set. The add, replace and switch methods keep the
 * list and the combo in step, and the rebuilding flag silences the item listener while a name is
 * appended.
 */
package elvimex;

import WellaVan.Model;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ParameterSetsPanel extends JPanel
implements ItemListener, ActionListener {

    private ParameterPanel pp;
    private JComboBox paramSetCombo = new JComboBox();
    private JLabel nameLabel = new JLabel("Sets: ");
    private JTextField nameField = new JTextField(20);
    private JPanel buttonPanel = new JPanel();
    private JButton newSetButton = new JButton("New");
    private JButton editSetButton = new JButton("Edit");
    private JButton deleteSetButton = new JButton("Del");
    private JTextArea noteTextArea = new JTextArea(3, 30);
    private ElviMex app = ElviMex.app;
    /**
     * Public and indexed in parallel with the combo items, so code that changes it directly must
     * update the combo the same way.
     */
    public Vector<ParamSet> paramSets = new Vector<ParamSet>();
    /**
     * Static, so every panel looks up the same name when refreshing the set built from the
     * document's equations.
     */
    public static String equationSetName = "Default parameter set";
    /**
     * True only while addParamSet appends a combo item, since adding to an empty combo can select
     * that item and fire an item event before the set is ready to load.
     */
    boolean rebuilding;

    public ParameterSetsPanel(ParameterPanel pp) {
        super();
        this.pp = pp;
        buttonPanel.setVisible(true);
        noteTextArea.setEditable(false);
        nameLabel.setText("Sets:");
        nameField.setVisible(false);

        JPanel northPanel = new JPanel();
	setLayout(new BorderLayout());
        add(northPanel);
        northPanel.add(nameField);
        nameField.setVisible(false);
        nameField.setMinimumSize(new Dimension(80, 21));
        paramSetCombo.setMinimumSize(new Dimension(80, 20));
        paramSetCombo.setPreferredSize(new Dimension(150, 20));
        paramSetCombo.addItemListener(this);
        northPanel.add(paramSetCombo, null);
        add(northPanel, BorderLayout.NORTH);
        buttonPanel.setLayout(new GridLayout(1, 3, 0, 0));
        buttonPanel.add(newSetButton, null);
        newSetButton.addActionListener(this);
        buttonPanel.add(editSetButton, null);
        editSetButton.addActionListener(this);
        buttonPanel.add(deleteSetButton, null);
        // One Insets object with zero left and right margins is given to all three buttons so
        // their labels fit in the equal-width 1x3 grid.
        Insets insets = newSetButton.getMargin();
        insets.left = 0;
        insets.right = 0;
        newSetButton.setMargin(insets);
        editSetButton.setMargin(insets);
        deleteSetButton.setMargin(insets);
        deleteSetButton.addActionListener(this);
        noteTextArea.setEditable(false);
        noteTextArea.setLineWrap(true);
        JScrollPane noteScrollPane = new JScrollPane(noteTextArea);
        noteScrollPane.setVerticalScrollBarPolicy(
            JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        noteScrollPane.setHorizontalScrollBarPolicy(
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        add(noteScrollPane, BorderLayout.CENTER);
        noteTextArea.setMinimumSize(new Dimension(140, 21));
        noteTextArea.setPreferredSize(new Dimension(140, 168));
        add(buttonPanel, BorderLayout.SOUTH);
    }

    public void itemStateChanged(ItemEvent ie) {
        // Ignores selection events caused by addParamSet appending a name.
        if (rebuilding)
            return;
        try {
            if (ie.getSource().equals(paramSetCombo) ){
		String paramSetName =
                  (String)paramSetCombo.getSelectedItem();
		// A null or unknown selection finds no set, so the model is left alone and only the
		// buttons are refreshed.
		ParamSet ps = findParamSet(paramSetName);
		if (ps != null) {
                    pp.imethodsComboBox.setSelectedItem(ps.getImethod());
                    noteTextArea.setText(ps.getNote());
		    Model model = pp.doc.getModel();
		    int size = ps.getParamsSize();
		    if (size > 0){
                        // Each stored parm_info writes its dfl value into model slot symidx, so
                        // parameters the set does not hold keep their current values.
                        for (int k=0; k<ps.getParamsSize(); k++){
                            parm_info param = ps.getParamAt(k);
                            model.setParam(param.symidx, param.dfl);
			}
		    }
		    pp.notifyModelChanged();
		}
		// Runs even when no set matched, so the Edit and Del state follows the current selection.
		updateButtons();
            }
	} catch (Exception ex) {
            // Failures go to the debug reporter instead of escaping into the Swing event thread.
            app.debug.report(ex);
	}
    }

    public void actionPerformed(ActionEvent ae) {
        try {
            if (ae.getSource() == newSetButton) {
                makeNewParamSet();

            } else if (ae.getSource() == editSetButton) {
                String name =
			(String)paramSetCombo.getSelectedItem();
                editParamSet(name);
            } else if (ae.getSource() == deleteSetButton) {
                String name =
			(String)paramSetCombo.getSelectedItem();
		// The index is read together with the name because deleteParamSet removes from the list by
		// name and from the combo by index.
		int idx = paramSetCombo.getSelectedIndex();
		deleteParamSet(name, idx);
	    }
	} catch (Exception ex) {
		app.debug.report(ex);
        }
    }

    public ParamSet updateEquationParamSet() {
        // Builds a new set from the document's current parameters and integration method, then
        // replaces the existing set of that name in place or appends it if none exists.
        ParamSet oldEquationSet = findParamSet(equationSetName);
	String name = equationSetName;
	String note = "Parameter set for original equations.";
	int imeth = pp.doc.getModel().getimethod();
	// The model's method number indexes ElviMex.integrationMethods, and the resulting name is what
	// the set stores and the method combo selects.
	String imethod = ElviMex.integrationMethods[imeth];
        Vector<parm_info> parms = pp.doc.getParms();
	ParamSet newEquationSet = new ParamSet(pp.doc, name, note, parms, imethod);
	if (oldEquationSet != null)
            switchParamSet(newEquationSet);
        else
            addParamSet(newEquationSet);
        updateButtons();
	return newEquationSet;
    }

    /** name and idx are BOTH needed!!! */
    private void deleteParamSet(String name, int idx) {
        // Matches names with equals, unlike the case-insensitive findParamSet, and removes only
        // the first match that canDelete allows; a protected set is left in place without any
        // message.
        for (int i = 0; i < paramSets.size(); i++) {
            ParamSet ps = paramSets.elementAt(i);
            if (ps.getName().equals(name) && ps.canDelete()) {
                paramSets.remove(ps);
                paramSetCombo.removeItemAt(idx);
                // Selecting index 0 fires an item event, so the first remaining set is loaded into
                // the model.
                paramSetCombo.setSelectedIndex(0);
                break;
            }
        }
    }

    public void editParamSet(String name) throws Exception {
        // The found set, or null when the name is unknown, goes to the dialog with the true flag.
        ParamSet ps = findParamSet(name);
        ParamSetDialog psd = new ParamSetDialog(pp.doc, this, ps, true);
	app.centerOnScreen(psd);
    }

    /**
     * Static counter shared by all panels, used both for new set names and for the ".n" suffixes
     * added on name clashes; it is never reset.
     */
    static int next = 1;

    public void makeNewParamSet() throws Exception {
        String name;
        // Skips numbers already in use: with ParameterSet1 present and next at 1, it tries 1, then
        // 2, leaving next at 3.
        do {
            name = "ParameterSet" + next++;
	} while (null != findParamSet(name));
        String note = "<enter set description>";
        String imethod = (String) pp.imethodsComboBox.getSelectedItem();
        Vector<parm_info> params = pp.doc.getParms();
        Vector<parm_info> copyParams = pp.makeCopy(params, false);
        // The new set is not added to the list here; it is only handed to the dialog with the
        // false flag.
        ParamSet ps = new ParamSet(pp.doc, name, note, copyParams, imethod);
        ParamSetDialog psd = new ParamSetDialog(pp.doc, this, ps, false);
	app.centerOnScreen(psd);
    }

    public ParamSet findParamSet(String name) {
        // Linear, case-insensitive search that returns the first match, or null for a null or
        // unknown name.
        for (int i = 0; i < paramSets.size(); i++) {
            ParamSet tmps = paramSets.elementAt(i);
            if (tmps.getName().equalsIgnoreCase(name)){
		return tmps;
	    }
	}
	return null;
    }

    /**
     * Prints each set's name, method and note, then its parameter names and values, to standard
     * output.
     */
    void dumpParamSets(String message) {
        System.out.println(message);
        Model model = pp.doc.getModel();
        for (int i = 0; i < paramSets.size(); i++) {
            ParamSet tmps = paramSets.elementAt(i);
            System.out.println(tmps.getName() + " " +
		tmps.getImethod() + " " + tmps.getNote());
            for (int k = 0; k < tmps.getParamsSize(); k++) {
                parm_info param = tmps.getParamAt(k);
                String name = model.getname(param.symidx);
                System.out.print(name + " " + param.dfl + " ");
            }
            System.out.println();
	}
    }

    /**
     * Edit and Del are both enabled by canDelete; with no matching selection both buttons keep
     * their previous state.
     */
    void updateButtons() {
        String selected = (String)paramSetCombo.getSelectedItem();
        ParamSet ps = findParamSet(selected);
        if (ps != null) {
            deleteSetButton.setEnabled(ps.canDelete());
            editSetButton.setEnabled(ps.canDelete());
            noteTextArea.setText(ps.getNote());
        }
    }

    /**
     * Records the last index whose name matches old, ignoring case, and renames ps with a ".n"
     * suffix on a clash with any other entry, e.g. "Fast" becomes "Fast.4" when next is 4. It
     * returns false with the list unchanged when old is not found.
     */
    public boolean replaceParamSet(ParamSet old, ParamSet ps) {
        int replace = paramSets.size();
        for (int i=0; i<paramSets.size(); i++) {
            if (paramSets.elementAt(i).getName().equalsIgnoreCase(old.getName()))
                replace = i;
            else if (paramSets.elementAt(i).getName().equalsIgnoreCase(ps.getName()))
                ps.setName(ps.getName() + "." + next++);
	}
        if (replace == paramSets.size()) return false;
        // Refills the combo from the list, putting ps's name at the replaced slot, then stores ps
        // and selects that slot, which loads it through itemStateChanged.
        DefaultComboBoxModel mod = (DefaultComboBoxModel) paramSetCombo.getModel();
        mod.removeAllElements();
        for (int i=0; i<paramSets.size(); i++){
            if (i == replace)
		mod.addElement(ps.getName());
            else
		mod.addElement(paramSets.elementAt(i).getName());
	}
        paramSets.setElementAt(ps, replace);
        paramSetCombo.setSelectedIndex(replace);
        return true;
    }

    /**
     * Replaces the set of the same name in place. Selecting 0 and then i changes the selection
     * even when i was already chosen, so an item event loads the new values, except when i is 0
     * and index 0 was already selected.
     */
    public boolean switchParamSet(ParamSet ps) {
        for (int i=0; i<paramSets.size(); i++) {
            ParamSet tmps = paramSets.elementAt(i);
            if (tmps.getName().equalsIgnoreCase(ps.getName())){
                paramSets.setElementAt(ps, i);
                paramSetCombo.setSelectedIndex(0);
                paramSetCombo.setSelectedIndex(i);
		return true;
	    }
	}
	return false;
    }

    public boolean replaceParamSet(ParamSet ps, String oldName) {
        // Finds oldName in the combo with an exact, case-sensitive match and uses that combo index
        // as the list index.
        DefaultComboBoxModel mod = (DefaultComboBoxModel) paramSetCombo.getModel();
        int i;
        int found = -1;
        for (i=0; i<mod.getSize(); i++)
            if (((String)mod.getElementAt(i)).equals(oldName)) {
                found = i;
                break;
            }
        // When oldName is missing, neither the combo nor the list changes.
        if (found < 0) return false;
        mod.removeAllElements();
        // Refills every combo name from the list after putting ps at the found index, so a renamed
        // set shows its new name.
        for (i=0; i<paramSets.size(); i++){
            if (i == found)
                paramSets.setElementAt(ps, i);
            mod.addElement(paramSets.elementAt(i).getName());
	}
        paramSetCombo.setSelectedIndex(found);
        return true;
    }

    public boolean addParamSet(ParamSet ps) {
        for (int i=0; i<paramSets.size(); i++) {
            ParamSet tmps = paramSets.elementAt(i);
            // A clash gets a ".n" suffix, e.g. adding "Default parameter set" when it exists and
            // next is 2 gives "Default parameter set.2".
            if (tmps.getName().equalsIgnoreCase(ps.getName()))
                ps.setName(ps.getName() + "." + next++);
	}
        paramSets.add(ps);
	rebuilding = true;
        paramSetCombo.addItem(ps.getName());
	rebuilding = false;
        // Selecting after rebuilding is reset lets the item event load the new set into the model;
        // the method always returns true.
        paramSetCombo.setSelectedItem(ps.getName());
        return true;
    }
}
