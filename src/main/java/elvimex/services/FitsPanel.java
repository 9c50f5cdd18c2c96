/*
 * Builds the panel that edits a list of fit specifications, each pairing a model variable with a
 * dataset and carrying a weight. initControls fills the variable and dataset combo boxes from the
 * document and reloads saved fits. The add and remove buttons and double clicks then change two
 * parallel collections: the displayed name list and the FitSpec vector, matched to each other by
 * name. The weight field writes straight into the FitSpec of the selected row, and
 * selectedWeightIndex pins that row so the selection cannot move until the field holds a positive
 * number. jbInit lays out the components and attaches the listeners the rest relies on.
 */
package elvimex.services;

import WellaVan.Model;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import elvimex.DatasetManager;
import elvimex.Document;
import elvimex.FitSpec;
import elvimex.VerticalFlowLayout;
import elvimex.cn;

import lantenor.DSEntry;

/**
 * This class represents the view-component of the
 * FitSpec dialog window. It is a part of
 * the MultiCurveFitDialog class.
 */
public class FitsPanel extends JPanel {
    //======================================== components
    private JLabel jLabelFitVariable = new JLabel();
    private JLabel jLabelFitDataset = new JLabel();
    public JComboBox jComboBoxFitVariable = new JComboBox();
    public JComboBox jComboBoxFitDataset = new JComboBox();
    private JButton jButtonFitRemove = new JButton();
    private JButton jButtonFitAdd = new JButton();
    /**
     * Holds the display names of the fits, row for row in step with multiFitSelected; every add
     * and remove touches both, so a row's text can be looked up in the vector.
     */
    private DefaultListModel listModelMultipleFits = new DefaultListModel();
    private JList jListMultipleFits = new JList(listModelMultipleFits);
    private JScrollPane jScrollPaneMultipleFits = new JScrollPane();
    private JLabel jLabelFitWeight = new JLabel();
    private JTextField jTextFieldFitWeight = new JTextField();
    private MyMouseAdapter mouseAdapter = new MyMouseAdapter();
    //======================================== members
    private MultiCurveFitDialog parent;
    private Document doc;
    private Model model;
    Vector<FitSpec> multiFitSelected = new Vector<>();
    /**
     * Index of the list row whose weight is being edited, or -1 when no row is pinned; while set,
     * selection changes are forced back to this row.
     */
    protected int selectedWeightIndex = -1;
    /**
     * FitSpec shown in the weight field; caret updates write the parsed weight into it, and it is
     * null when no row is selected.
     */
    private FitSpec currentMultiFit;

    /**
     * Constructs the MultiCurveFitDialog
     * panel with multiple fit specifications.
     *
     */
    public FitsPanel(MultiCurveFitDialog parent) {
        // Shares the parent dialog's model and document; the components are laid out later by
        // jbInit.
        this.parent = parent;
        this.model = parent.model;
        this.doc = parent.doc;
    }

    /**
     * Listener's response methods
     */
    void jTextFieldFitWeight_caretUpdate(CaretEvent e) {
        // Each caret move reparses the whole field; text that is not a number only prints a stack
        // trace and leaves the earlier weight in the FitSpec, e.g. a lone "-" while typing "-2".
        if (currentMultiFit != null)
            try {
                String txt = jTextFieldFitWeight.getText();
                if (txt != null && txt.length() > 0) {
                    currentMultiFit.weight = Double.parseDouble(txt.trim());
                    // The row text is rewritten after the weight changes so the displayed name
                    // follows getName of the updated FitSpec.
                    listModelMultipleFits.setElementAt(currentMultiFit.getName(),
                            jListMultipleFits.getSelectedIndex());
                }
            } catch (
                    NumberFormatException ex
            ) {
                ex.printStackTrace();
            }
    }

    //======================================== panel initializers
    private void initWeight() {
        // +++ set up weight for multiple fits +++
        jLabelFitWeight.setAlignmentY((float) 0.3);
        jLabelFitWeight.setText(cn.weightStr + ":");
        jLabelFitWeight.setDisplayedMnemonic(cn.weightMnemonic);

        jTextFieldFitWeight.setMinimumSize(new Dimension(50, 21));
        jTextFieldFitWeight.setPreferredSize(new Dimension(60, 21));
        jTextFieldFitWeight.setToolTipText(cn.weightStr);
        jTextFieldFitWeight.setFocusAccelerator(cn.weightMnemonic);
        jTextFieldFitWeight.addCaretListener(new CaretListener() {
            public void
            caretUpdate(CaretEvent e) {
                // Edits apply only when no row is pinned or the pinned row is the selected one;
                // otherwise the list is moved back to the pinned row instead of changing another
                // fit.
                if (selectedWeightIndex == -1 || selectedWeightIndex == jListMultipleFits.getSelectedIndex())
                    jTextFieldFitWeight_caretUpdate(e);
                else
                    jListMultipleFits.setSelectedIndex(selectedWeightIndex);
            }
        });

        jTextFieldFitWeight.addFocusListener(new FocusListener() {
            public void
            focusGained(FocusEvent e) {
                // Gaining focus pins the row being edited; the pin is cleared when the field loses
                // focus with a positive weight or a row is removed.
                if (selectedWeightIndex != -1) {
                    jListMultipleFits.setSelectedIndex(selectedWeightIndex);
                } else {
                    selectedWeightIndex = jListMultipleFits.getSelectedIndex();
                }
            }

            public void
            focusLost(FocusEvent e) {
                // With no fits there is nothing to validate; otherwise a non-positive or
                // unparsable weight sends focus back to the field, and a valid one releases the
                // pin.
                if (!multiFitSelected.isEmpty()) {
                    checkPositiveValue(jTextFieldFitWeight, "Fit Weight", 1.0);
                }
            }
        });

    }

    private void initMultipleFits() {
        // +++ set up multiple fits +++
        jListMultipleFits.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListMultipleFits.addListSelectionListener(new ListSelectionListener() {
            public void
            valueChanged(ListSelectionEvent e) {
                // While a row is pinned, any attempt to select another row is undone by
                // reselecting the pinned index.
                if (selectedWeightIndex == -1)
                    jListMultipleFits_valueChanged(e);
                else
                    jListMultipleFits.setSelectedIndex(selectedWeightIndex);
            }
        });
        // Double clicks on a row remove that fit, through MyMouseAdapter.
        jListMultipleFits.addMouseListener(mouseAdapter);
        jScrollPaneMultipleFits.setPreferredSize(new Dimension(60, 50));
    }

    private void initAddRemoveButtons() {
        // +++ add/remove buttons +++
        jButtonFitRemove.setText(cn.removeArrowStr);
        jButtonFitRemove.addActionListener(new ActionListener() {
            public void
            actionPerformed(ActionEvent e) {
                removeMultipleFit();
            }
        });
        jButtonFitRemove.setMnemonic(cn.removeArrowFitMnemonic);
        jButtonFitAdd.setText(cn.addArrowStr);
        jButtonFitAdd.addActionListener(new ActionListener() {
            public void
            actionPerformed(ActionEvent e) {
                addMultipleFit();
            }
        });
        jButtonFitAdd.setMnemonic(cn.addArrowFitMnemonic);

        // make the add/remove buttons
        // the same size
        parent.setMinButtonSizes(jButtonFitAdd, jButtonFitRemove);
    }

    /**
     * Creates initialized panel.
     */
    public void
    jbInit() {
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // One row of three columns: variable and dataset choosers, add/remove buttons with the
        // weight field, and the fit list.
        setLayout(new GridLayout(1, 3));
        JPanel leftPanel = new JPanel(new VerticalFlowLayout());
        JPanel middlePanel = new JPanel(new VerticalFlowLayout());
        JPanel rightPanel = new JPanel(new BorderLayout());

        add(leftPanel);
        add(middlePanel);
        add(rightPanel);

        // left panel creation +++
        jLabelFitDataset.setText(cn.todatasetStr + ":");
        jLabelFitVariable.setText(cn.fitvariableStr + ":");
        leftPanel.add(jLabelFitVariable);
        leftPanel.add(jComboBoxFitVariable);
        leftPanel.add(jLabelFitDataset);
        leftPanel.add(jComboBoxFitDataset);

        // middle panel creation
        middlePanel.add(jButtonFitAdd);
        middlePanel.add(jButtonFitRemove);
        middlePanel.add(jLabelFitWeight);
        middlePanel.add(jTextFieldFitWeight);

        // add list to appropriate scrollpane
        jScrollPaneMultipleFits.getViewport().add(jListMultipleFits);
        rightPanel.add(jScrollPaneMultipleFits, BorderLayout.CENTER);

        // Listeners are attached after the components are placed in their panels.
        initWeight();
        initMultipleFits();
        initAddRemoveButtons();
    }

    /**
     * Response to selection in list of fit specs
     * defined
     */
    void jListMultipleFits_valueChanged(ListSelectionEvent e) {
        // Rows hold names, not FitSpec objects, so the matching FitSpec is found by comparing
        // getName; the first match wins if two fits share a name.
        Object selected = jListMultipleFits.getSelectedValue();// this gives you a string
        jButtonFitRemove.setEnabled(selected != null);
        jTextFieldFitWeight.setEnabled(selected != null);
        if (selected != null) {
            FitSpec mf;
            String s = (String) selected;
            for (Iterator it = multiFitSelected.iterator(); it.hasNext(); ) {
                mf = (FitSpec) it.next();
                if (s.equals(mf.getName())) {
                    currentMultiFit = mf;
                    if (selectedWeightIndex != -1) {
                        checkPositiveValue(jTextFieldFitWeight, "Fit Weight", 1.0);
                    }
                    // Selecting a fit loads its stored weight into the field and enables editing.
                    jTextFieldFitWeight.setText("" + mf.weight);
                    jTextFieldFitWeight.setEnabled(true);
                    break;
                }
            }
        } else {
            jTextFieldFitWeight.setText("");
            currentMultiFit = null;
        }
    }

    /**
     * check if value in Text Field is positive
     * and interpret it as double
     */
    private void checkPositiveValue(JTextField jtf, String name, double def) {
        // isOk stays false when parsing throws, so unparsable text is treated like a non-positive
        // value: "abc" and "0" both bring up the message.
        boolean isOk = false;
        double d;
        try {
            jtf.getText();
            d = Double.parseDouble(jtf.getText());
            isOk = d > 0;
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        // Only a positive weight releases the pinned row.
        if (isOk) selectedWeightIndex = -1;
        if (!isOk) {
            JOptionPane.showMessageDialog(this,
                    "Positive values should be used for " +
                            name + " field.",
                    cn.appNameStr,
                    JOptionPane.INFORMATION_MESSAGE);
            // On failure the text is selected and focus returned to the field; the pin stays, so
            // the list remains on this row until the value is corrected.
            jtf.select(0, jtf.getText().length());
            jtf.requestFocus();
        }
    }

    private
    void removeMultipleFit() {

        // The row index is captured before the vector is searched, because the list model row is
        // removed by this index afterwards.
        int selected = jListMultipleFits.getSelectedIndex();
        String name = (String) jListMultipleFits.getSelectedValue();
        FitSpec mf;
        boolean found = false;
        // Removes the first FitSpec whose name matches the selected row; with nothing selected the
        // name is null, nothing matches and the method returns unchanged.
        for (Iterator it = multiFitSelected.iterator(); it.hasNext(); ) {
            mf = (FitSpec) it.next();
            if (mf.getName().equals(name)) {
                multiFitSelected.removeElement(mf);
                found = true;
                break;
            }
        }
        if (!found) return;
        selectedWeightIndex = -1;
        // The pin is cleared first so the selection listener reacts normally to the row removal.
        listModelMultipleFits.remove(selected);

        // Selects the last row visible in the list's viewport, or disables removal when no rows
        // remain.
        int index = jListMultipleFits.getLastVisibleIndex();
        if (index != -1) { // theres still another element in the list
            jListMultipleFits.setSelectedIndex(index);
        } else {
            // clear buttons
            jButtonFitRemove.setEnabled(false);
        }
    }

    private void buildListOfFitVariables(CurveFitInfo cfi) {

        jComboBoxFitVariable.setEnabled(true);
        jComboBoxFitVariable.removeAllItems();
        // only scalar, displayable variables can be fitted
        String name;
        int idx;

        // Only symbols from si_base onward are scanned, and only displayed scalar (zero-dimension)
        // variables are offered.
        for (idx = model.si_base(); idx < model.countsym(); idx++)
            if (model.isvar(idx) &&
                    model.getndim(idx) == 0 &&
                    model.isdisplay(idx)) {
                name = model.getname(idx);
                jComboBoxFitVariable.addItem(name);
            }

        // An empty result leaves a disabled placeholder entry, which keeps update from enabling
        // the add controls.
        if (jComboBoxFitVariable.getItemCount() == 0) {
            jComboBoxFitVariable.addItem("(no variables)");
            jComboBoxFitVariable.setEnabled(false);
        }
        // Preselects the variable of the saved single fit; get_svar is null in multi-fit mode or
        // when no single fit exists.
        if (cfi.get_svar() != null)
            jComboBoxFitVariable.setSelectedItem(cfi.get_svar());
    }

    private void build_fitds() {

        DatasetManager dsm = doc.get_dsm();
        Vector<String> names = new Vector<>();
        // an incrementable vector of strings

        for (int i = 0; i < dsm.datasets.size(); i++) {
            DSEntry ds = dsm.datasets.elementAt(i);
            // 2D datasets are excluded; only the remaining names are offered as fit targets.
            if (!dsm.is2D(ds)) {

                names.add(ds.getName());

            }
        }

        // With no usable datasets the combo keeps the disabled "(no dataset)" entry added by
        // initControls.
        if (names.size() == 0) return;
        jComboBoxFitDataset.setEnabled(true);
        jComboBoxFitDataset.removeAllItems();
        String name;
        for (int k = 0; k < names.size(); k++) {
            name = names.elementAt(k);
            jComboBoxFitDataset.addItem(name);
        }
    }

    /**
     * Upon addition of the new fit specification by
     * clicking on the button, create a proper fit
     * object according to current selected variable
     * and dataset, and add fit to the list of
     * currently selected fits.
     */
    private
    void addMultipleFit() {
        // Both combos hold at least a placeholder item here; a placeholder is disabled, which
        // keeps the add button disabled through update.
        String d = jComboBoxFitDataset.getSelectedItem().toString();
        String v = jComboBoxFitVariable.getSelectedItem().toString();
        // The dataset name is passed first, then the variable name.
        FitSpec fi = new FitSpec(d, v);
        listModelMultipleFits.addElement(fi.getName());
        multiFitSelected.addElement(fi);
        // update runs right after and clears this selection while both choosers are enabled.
        jListMultipleFits.setSelectedIndex(jListMultipleFits.getLastVisibleIndex());
        jButtonFitRemove.setEnabled(true);
        update();
    }

    private
    void addMultipleFit(
            FitSpec fitInfo
    ) throws Exception {
        // Saved fits are restored only if their dataset still exists and their variable is among
        // the offered ones; any other fit is dropped without notice.
        if (doc == null) return;
        try {
            // A failing lookup is printed, and the fit is still checked against the variables.
            if (doc.getDatasetManager().getDataset(fitInfo.dset) == null) return;
        } catch (
                Exception e
        ) {
            e.printStackTrace();
        }

        int varcount = jComboBoxFitVariable.getItemCount();
        boolean found = false;
        for (int i = 0; i < varcount; i++)
            if (jComboBoxFitVariable.getItemAt(i).toString().equals(fitInfo.svar)) {
                found = true;
                break;
            }

        if (!found) return;

        if (fitInfo != null) {
            listModelMultipleFits.addElement(fitInfo.getName());
            multiFitSelected.addElement(fitInfo);
        }
        update();
    }

    private void update() {
        // Controls are enabled only when both choosers hold real entries; a disabled placeholder
        // in either leaves the panel as initControls set it.
        if (jComboBoxFitDataset.isEnabled() && jComboBoxFitVariable.isEnabled()) {
            jButtonFitAdd.setEnabled(true);
            if (jListMultipleFits.getLastVisibleIndex() != -1) {
                jButtonFitRemove.setEnabled(true);
            }
            jLabelFitWeight.setEnabled(true);
            jTextFieldFitWeight.setEnabled(true);
            // Selection is cleared, so after any add or restore no row stays selected.
            jListMultipleFits.clearSelection();
            jListMultipleFits.setEnabled(true);
        }

    }

    /**
     * Initializes appropriate controls and
     * lists depending on current model's
     * state (e.g. if there are/is dataset(s) etc.)
     */
    public void
    initControls(
            CurveFitInfo cfi
    ) throws Exception {
        // Starts from a fully disabled state; update re-enables controls only when both the
        // variable and dataset lists were filled.
        jButtonFitAdd.setEnabled(false);
        jButtonFitRemove.setEnabled(false);
        jLabelFitWeight.setEnabled(false);
        jTextFieldFitWeight.setEnabled(false);
        jComboBoxFitDataset.setEnabled(false);
        // build_fitds replaces this placeholder when at least one non-2D dataset exists.
        jComboBoxFitDataset.addItem("(no dataset)");
        if (doc != null) {
            buildListOfFitVariables(cfi);
        }
        build_fitds();
        if (cfi != null) {
            // Saved fits are added after both combos are built, because addMultipleFit checks each
            // fit's variable against the variable combo.
            for (Iterator it = cfi.fits.iterator(); it.hasNext(); ) {
                addMultipleFit((FitSpec) it.next());
            }

        }
        // In multi-fit mode the first restored fit is selected so its weight is shown.
        if (cfi.mfits && jListMultipleFits.getModel().getSize() != 0) {
            jListMultipleFits.setSelectedIndex(0);
        }

        update();
    }

    //=================================================================

    /**
     * handler for double clicks on the fit entries
     * causes actual deletion
     */
    class MyMouseAdapter extends MouseAdapter {
        public void
        mouseClicked(
                MouseEvent e
        ) {
            // Only double clicks on the fit list remove the selected fit; single clicks just
            // change the selection.
            if (e.getClickCount() == 2)
                if (e.getSource() == jListMultipleFits)
                    removeMultipleFit();
        }
    }

}
