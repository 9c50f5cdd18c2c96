package elvimex.services;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import elvimex.DatasetManager;
import elvimex.Document;
import elvimex.FitSpec;
import elvimex.ElviMex;
import elvimex.OptParm;
import elvimex.cn;

import lantenor.DSEntry;

/**
 * Dialog box to select variables for curve fitting 
 */
public class CurveFitDialog extends ParametersDialog {

    //  Fits selected for multiple fitting
    private Vector<FitSpec> multiFitSelected = new Vector<FitSpec>();
    private FitSpec currentMultiFit;
   
    private JPanel southPanel = new JPanel(new GridLayout(1, 3));
    private JPanel jPanelFits = new JPanel();
    private JButton jButtonImportDataset = new JButton();
    private GridBagLayout gridBagLayout2 = new GridBagLayout();
    private JCheckBox jCheckBoxEnableMultipleFits = new JCheckBox();
    private JPanel jPanelMultipleFits = new JPanel();
    private JLabel jLabelFitWeight = new JLabel();
    private JTextField jTextFieldFitWeight = new JTextField();
    protected int selectedWeightIndex = -1;
    private JScrollPane jScrollPaneMultipleFits = new JScrollPane();
    private DefaultListModel listModelMultipleFits = new DefaultListModel();
    private JList jListMultipleFits =  new JList(listModelMultipleFits);
    private JButton jButtonFitRemove = new JButton();
    private JButton jButtonFitAdd = new JButton();
    private JComboBox jComboBoxFitDataset = new JComboBox();
    private JLabel jLabelFitDataset = new JLabel();
    private JComboBox jComboBoxFitVariable = new JComboBox();
    private JLabel jLabelFitVariable = new JLabel();
    private JLabel jLabelSizerFit = new JLabel();
    private Border border6;
    private GridBagLayout gridBagLayout4 = new GridBagLayout();
    private ElviMex app = ElviMex.app;
    
    /**
     * Construct a new CurveFitDialog
     * @param doc the parent document 
     */
    public CurveFitDialog(Document doc) {
        super(doc, cn.curveFitStr, 0);
        mouseAdapter = new MyMouseAdapter();
        // These masks make processWindowEvent and processComponentEvent receive close and resize
        // events without registered listeners.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
        try {
            jbInit();
        } catch (Exception ex) {
            app.debug.report(ex);
        }
    }

    /**
     * Build the extra panels at the bottom of the dialog box with controls
     * for selecting the fit variable, the dataset and multiple fits, then
     * initialize the controls.
     * @throws Exception
     */
    @Override
    protected void jbInit() throws Exception {
        super.jbInit();
        
        border6 = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white,cn.borderShadowColor),BorderFactory.createEmptyBorder(5,5,5,5));
        jPanelFits.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        jPanelFits.setLayout(gridBagLayout2);
        jButtonImportDataset.setText(cn.importDatasetStr);
        jButtonImportDataset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jButtonImportDataset_actionPerformed(e);
            }
        });
        jButtonImportDataset.setMnemonic(cn.importDatasetMnemonic);
        jCheckBoxEnableMultipleFits.setAlignmentY((float) 1.0);
        jCheckBoxEnableMultipleFits.setText(cn.multiplefitsStr);
        jCheckBoxEnableMultipleFits.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                jCheckBoxEnableMultipleFits_itemStateChanged(e);
            }
        });
        jCheckBoxEnableMultipleFits.setMnemonic(cn.multiplefitsMnemonic);
        jCheckBoxEnableMultipleFits.setOpaque(true);
        jPanelMultipleFits.setLayout(new GridBagLayout());
        jPanelMultipleFits.setBorder(border6);
        jLabelFitWeight.setAlignmentY((float) 0.30000001);
        jLabelFitWeight.setText(cn.weightStr + ":");
        jLabelFitWeight.setDisplayedMnemonic(cn.weightMnemonic);
        jTextFieldFitWeight.setMinimumSize(new Dimension(50, 21));
        jTextFieldFitWeight.setPreferredSize(new Dimension(60, 21));
        jTextFieldFitWeight.setToolTipText(cn.weightStr);
        jTextFieldFitWeight.setFocusAccelerator(cn.weightMnemonic);
        jTextFieldFitWeight.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                // While a weight edit is pending (selectedWeightIndex set), caret moves elsewhere
                // pull the list back to the row being edited instead of writing the weight, so a
                // half-typed value is never applied to a different fit.
                if (selectedWeightIndex != -1 && selectedWeightIndex != jListMultipleFits.getSelectedIndex()) {
                    jListMultipleFits.setSelectedIndex(selectedWeightIndex);
                } else {
                    jTextFieldFitWeight_caretUpdate(e);
                }
            }
        });
        jTextFieldFitWeight.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                // On first focus the current list row is remembered as the row whose weight is
                // being edited; a later focus gain with a pending index reselects that row rather
                // than replacing it.
                if (selectedWeightIndex != -1) {
                    jListMultipleFits.setSelectedIndex(selectedWeightIndex);
                } else {
                    selectedWeightIndex = jListMultipleFits.getSelectedIndex();
                }
            }
            public void focusLost(FocusEvent e) {
                // The weight is only validated when at least one multiple fit exists; with an
                // empty list, leaving the field raises no message.
                if (!multiFitSelected.isEmpty()) {
                    checkPositiveValue(jTextFieldFitWeight, "Fit Weight", 1);
                }
            }
        });
        jListMultipleFits.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListMultipleFits.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // With a pending weight edit, any change of list selection is undone by
                // reselecting the remembered row, so the user cannot move to another fit until the
                // weight is valid.
                if (selectedWeightIndex == -1) {
                    jListMultipleFits_valueChanged(e);
                } else {
                    jListMultipleFits.setSelectedIndex(selectedWeightIndex);
                }
            }
        });
        jListMultipleFits.addMouseListener(mouseAdapter);
        jScrollPaneMultipleFits.setPreferredSize(new Dimension(60, 50));
        jButtonFitRemove.setText(cn.removeArrowStr);
        jButtonFitRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeMultipleFit();
            }
        });
        jButtonFitRemove.setMnemonic(cn.removeArrowFitMnemonic);
        jButtonFitAdd.setText(cn.addArrowStr);
        jButtonFitAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addMultipleFit();
            }
        });
        jButtonFitAdd.setMnemonic(cn.addArrowFitMnemonic);
        setMinButtonSizes(jButtonFitAdd, jButtonFitRemove);
        jLabelFitDataset.setText(cn.todatasetStr + ":");
        jLabelFitVariable.setText(cn.fitvariableStr + ":");
        jLabelSizerFit.setMinimumSize(new Dimension(30, 17));
        jLabelSizerFit.setPreferredSize(new Dimension(30, 17));
        jLabelSizerFit.setText(" ");
        
        // Build the extra panels at the bottom of the dialog
        southPanel.setLayout(gridBagLayout4);
        southPanel.add(jPanelFits, null);
        jPanelFits.add(jLabelFitVariable, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
        jPanelFits.add(jComboBoxFitVariable, new GridBagConstraints(1, 1, 2, 1, 1.0, 0.2, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        jPanelFits.add(jLabelFitDataset, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));
        jPanelFits.add(jComboBoxFitDataset, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.2, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(4, 5, 1, 5), 0, 0));
        jPanelFits.add(jButtonImportDataset, new GridBagConstraints(1, 3, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
        // The negative bottom inset pulls the checkbox down over the bordered multiple-fits panel
        // below it; Mac uses slightly different offsets.
        Insets multipleFitsInsets = new Insets(0,5,-12,0);
        if (ElviMex.isRunningOnMac()) {
            multipleFitsInsets = new Insets(0,7,-11,0);
        }
        jPanelFits.add(jCheckBoxEnableMultipleFits, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, multipleFitsInsets, 0, 0));
        jPanelFits.add(jPanelMultipleFits, new GridBagConstraints(3, 1, 2, 3, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanelMultipleFits.add(jButtonFitAdd, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.2, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
        jPanelMultipleFits.add(jButtonFitRemove, new GridBagConstraints(1, 1, 1, 1, 0.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
        jScrollPaneMultipleFits.getViewport().add(jListMultipleFits, null);
        jPanelMultipleFits.add(jScrollPaneMultipleFits, new GridBagConstraints(2, 0, 3, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
        jPanelMultipleFits.add(jLabelFitWeight, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 0, 0, 5), 0, 0));
        jPanelMultipleFits.add(jTextFieldFitWeight, new GridBagConstraints(3, 2, 1, 2, 0.5, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        jPanelMultipleFits.add(jLabelSizerFit, new GridBagConstraints(4, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panelDialog.add(southPanel, java.awt.BorderLayout.SOUTH);
        
        getContentPane().add(panelDialog, java.awt.BorderLayout.CENTER);
        initControls();
    }

    /**
     * 1. Fill in the model variables list.
     * 2. Choose the selected model variables.
     * @param cfi The CurveFitInfo whose fit variable is selected
     */
    private void buildListOfFitVariables(CurveFitInfo cfi) {
        jComboBoxFitVariable.setEnabled(true);
        jComboBoxFitVariable.removeAllItems();
        // Only scalar (zero-dimension), displayed user variables from si_base() up to countsym()
        // are offered as fit variables.
        for (int idx = model.si_base(); idx < model.countsym(); idx++) {
            if (model.isusersym(idx)) {
                if (model.isvar(idx) && model.getndim(idx) == 0 && model.isdisplay(idx)) {
                    String name = model.getname(idx);
                    jComboBoxFitVariable.addItem(name);
                }
            }
        }
        // The placeholder item keeps the combo non-empty but disabled; checkParametersOK relies on
        // the disabled state to keep OK off.
        if (jComboBoxFitVariable.getItemCount() == 0) {
            jComboBoxFitVariable.addItem("(no variables)");
            jComboBoxFitVariable.setEnabled(false);
        }
        if (cfi.get_svar() != null) {
            jComboBoxFitVariable.setSelectedItem(cfi.get_svar());
        }
    }

    /**
     * Fill in the controls from the document's curve fit settings,
     * creating new settings if the document has none.
     * @throws Exception
     */
    @Override
    protected void initControls() throws Exception {
        super.initControls();
        CurveFitInfo cfi = doc.get_curve_fit();
        if (cfi == null) {
            cfi = new CurveFitInfo();
            doc.set_curve_fit(cfi);
        }
        buildListOfFitVariables(cfi);        
        jButtonFitAdd.setEnabled(false);
        jButtonFitRemove.setEnabled(false);
        jLabelFitWeight.setEnabled(false);
        jTextFieldFitWeight.setEnabled(false);
        jComboBoxFitDataset.setEnabled(false);
        // The placeholder stays with the combo disabled unless build_fitds finds at least one
        // non-2D dataset, in which case it is replaced.
        jComboBoxFitDataset.addItem("(no dataset)");
        
        build_fitds();
        
        if (cfi != null) {
            for (Iterator it = cfi.parms.iterator(); it.hasNext();) {
                addParameter((OptParm)it.next());
            }
            String s = String.valueOf(cfi.tol);
            if (s != null) {
                jTextFieldTolerance.setText(s);
            }
            if (cfi.singleFitSelected != null) {
                jComboBoxFitDataset.setSelectedItem(cfi.singleFitSelected.dset);
                jComboBoxFitVariable.setSelectedItem(cfi.singleFitSelected.svar);
            }
            for (Iterator it = cfi.fits.iterator(); it.hasNext();) {
                addMultipleFit((FitSpec)it.next());
            }
            jCheckBoxEnableMultipleFits.setSelected(cfi.mfits);
        }
        if (jListParameters.getModel().getSize() != 0) {
            jListParameters.setSelectedIndex(0);
        }
        // The first multiple fit is selected only when multiple fits are enabled, so the weight
        // field starts filled for that case.
        if (cfi.mfits && jListMultipleFits.getModel().getSize() != 0) {
            jListMultipleFits.setSelectedIndex(0);
        }
    }

    private void build_fitds() {
        DatasetManager dsm = doc.get_dsm();
        Vector<String> names = new Vector<String>();
        for (int i = 0; i < dsm.datasets.size(); i++) {
           DSEntry ds = dsm.datasets.elementAt(i);
           // 2D datasets are excluded because only one-dimensional data can be fitted against a
           // single variable here.
           if (!dsm.is2D(ds)) {
               names.add(ds.getName());  
           }
        }
        // With no usable dataset the combo keeps its disabled placeholder and checkParametersOK is
        // not called from here.
        if (names.size() == 0) return;
        jComboBoxFitDataset.setEnabled(true);
        jComboBoxFitDataset.removeAllItems();
        for (int k = 0; k < names.size(); k++) {
           String name = names.elementAt(k);
              jComboBoxFitDataset.addItem(name);
        }
        checkParametersOK();

    }
    
    /**
     * Determine if the OK button should be enabled.
     */
    @Override
    protected void checkParametersOK() {
        // OK needs at least one parameter, a real dataset and a real variable (both combos
        // enabled), plus at least one fit when multiple fits are on.
        boolean filled = (!paramSelected.isEmpty() &&
                            jComboBoxFitDataset.isEnabled() &&
                            jComboBoxFitVariable.isEnabled());
        if (filled && jCheckBoxEnableMultipleFits.isSelected()) {
            filled = !listModelMultipleFits.isEmpty();
        }
        if (filled) {
            try {
                String str = jTextFieldTolerance.getText();
                // An empty tolerance is accepted here; a non-numeric or non-positive value
                // disables OK.
                if (str != null && !str.equals("")) {
                    double d = Double.parseDouble(str);
                    if (d <= 0) {
                        filled = false;
                    }
                }
            } catch (NumberFormatException ex) {
                filled = false;
            }
        }
        jButtonOK.setEnabled(filled);
    }
    
    /**
     * Add a fit for the selected dataset and variable 
     */
    private void addMultipleFit() {
        String d = jComboBoxFitDataset.getSelectedItem().toString();
        String v = jComboBoxFitVariable.getSelectedItem().toString();
        FitSpec fi = new FitSpec(d,v);
        listModelMultipleFits.addElement(fi.getName());
        multiFitSelected.addElement(fi);
        checkParametersOK();
        // The newly added fit is appended, so selecting the last visible index selects it as long
        // as the list is not scrolled.
        jListMultipleFits.setSelectedIndex(jListMultipleFits.getLastVisibleIndex());
        jButtonFitRemove.setEnabled(true);
    }

    /**
     * Internal: Add a fit using a passed FitSpec. The fit is only added
     * if its dataset and its variable exist; otherwise it is skipped.
     * @param fitInfo the FitSpec to add
     * @throws Exception
     */
    private void addMultipleFit(FitSpec fitInfo) throws Exception {
        if (doc == null) return;
        try {
            // A saved fit whose dataset no longer exists is dropped silently; an exception from
            // the lookup is only printed and the fit is still considered.
            if (doc.getDatasetManager().getDataset(fitInfo.dset) == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int varcount = jComboBoxFitVariable.getItemCount();
        boolean found = false;
        // The fit is kept only if its variable name is still one of the entries in the variable
        // combo box, so fits for variables removed from the model are discarded when the dialog
        // opens.
        for (int i = 0; i < varcount; i++) {
            if (jComboBoxFitVariable.getItemAt(i).toString().equals(fitInfo.svar)) {
                found = true;
                break;
            }
        }
        if (found == false) return;

        if (fitInfo != null) {
            listModelMultipleFits.addElement(fitInfo.getName());
            multiFitSelected.addElement(fitInfo);
        }
        checkParametersOK();
    }

    /**
     * Extract the selected fit spec from the list model. Since there
     * is no direct relationship between a name in the listModel and 
     * the entries in the vector, we have a little bit of work to do.
     */
    private void removeMultipleFit() {
        int selected = jListMultipleFits.getSelectedIndex();
        String name = (String)jListMultipleFits.getSelectedValue();
        boolean found = false;
        // List rows hold only names, so the FitSpec is found by comparing names; if two fits have
        // the same name, the first one in the vector is removed, which may not be the selected
        // row's own object.
        for (Iterator it = multiFitSelected.iterator(); it.hasNext();) {
            FitSpec mf = (FitSpec)it.next();
            if (mf.getName().equals(name)) {
                multiFitSelected.removeElement(mf);
                found = true;
                break;
            }
        }
        // If no FitSpec matches the selected name, nothing is removed from either the list model
        // or the vector, keeping the two in step.
        if (found == false) {
            return;
        }
        listModelMultipleFits.remove(selected);
        checkParametersOK();
        // After removal the last visible row is selected; -1 means the list is empty, so Remove is
        // disabled.
        int index = jListMultipleFits.getLastVisibleIndex();
        if (index != -1) {
            jListMultipleFits.setSelectedIndex(index);
        }
        else {
            jButtonFitRemove.setEnabled(false);
        }
    }
    
    /**
     * Handle our own Cancel command 
     */
    @Override
    protected void processWindowEvent(WindowEvent e) {
        // Closing the window is treated as Cancel before normal window processing.
        if(e.getID() == WindowEvent.WINDOW_CLOSING) doCancel();
        super.processWindowEvent(e);
    }
   
    /**
     * Maintain dialog size no smaller than the minimum size 
     */
    @Override
    protected void processComponentEvent(ComponentEvent e) {
        if(e.getID()==ComponentEvent.COMPONENT_RESIZED){
            Dimension d=this.getSize();
            Dimension md=this.getMinimumSize();
            // A resize below the minimum size is undone by growing the too-small dimension back to
            // the minimum.
            if (d.getHeight()<md.getHeight())
                d.setSize(d.getWidth(),md.getHeight());
            if (d.getWidth()<md.getWidth()) {
                d.setSize(md.getWidth(),d.getHeight());
            }
            this.setSize(d);
        }
        super.processComponentEvent(e);
    }

    /**
     * Build a new CurveFitInfo from the defined fits and save it in the document.
     * @param e
     */
    @Override
    void JButtonOK_actionPerformed(ActionEvent e) {
        // Passing null makes the parameter list handler store the values of the currently shown
        // parameter before paramSelected is copied.
        jListParameters_valueChanged(null); // To take care of current parameter in case no other entry
        CurveFitInfo cfi = new CurveFitInfo();
        // The dialog's own collections are handed to the new CurveFitInfo, not copies.
        cfi.parms = paramSelected;
        cfi.fits = multiFitSelected;
        cfi.mfits = jCheckBoxEnableMultipleFits.isSelected();
        String d = jComboBoxFitDataset.getSelectedItem().toString();
        String v = jComboBoxFitVariable.getSelectedItem().toString();
        FitSpec fi = new FitSpec(d,v);
        cfi.singleFitSelected = fi;
        try {
            // The settings are saved and ok set with the parsed tolerance; on a parse failure
            // the fallback 0.001 is assigned and the info is stored with it.
            cfi.tol = Double.parseDouble(jTextFieldTolerance.getText());
            doc.set_curve_fit(cfi);
            ok = true;
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            cfi.tol = 0.001;
            doc.set_curve_fit(cfi);
            ok = true;
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
        dispose();
    }
    
    /**
     * Implement the action for the "Import Dataset..." button. 
     * @param e
     */
    void jButtonImportDataset_actionPerformed(ActionEvent e) {
        try {
            if (doc.showImportDatasetDialog(false) != null) {
                build_fitds(); // Regenerate dataset list
                // The newly imported dataset is assumed to be the last entry after rebuilding and
                // is selected.
                jComboBoxFitDataset.setSelectedIndex(jComboBoxFitDataset.getItemCount() - 1);

                // The Add button may have been greyed out when the dialog
                // first opened due to lack of datasets.
                if(jCheckBoxEnableMultipleFits.isSelected() && !jButtonFitAdd.isEnabled()) {
                    jButtonFitAdd.setEnabled(true);
                }
            }
        }
        catch(Exception ex) {
            app.debug.report(ex);
        }
    }
    
    /**
     * When a fit is selected, fill in the controls
     * @param e
     */
    void jListMultipleFits_valueChanged(ListSelectionEvent e) {
        //  Selection handler for multiple fit list
        Object selected = jListMultipleFits.getSelectedValue();
        jButtonFitRemove.setEnabled(selected != null);
        jTextFieldFitWeight.setEnabled(selected != null);
        if (selected != null) {  
            // selected entry must be contained in the multi fit list as well
            String s = (String)selected;
            FitSpec mf;
            Iterator it = multiFitSelected.iterator();
            // Walks the fits until one has the selected name; if none does, the weight field is
            // left unchanged and only the OK state is rechecked.
            do {
                if (!it.hasNext()) {
                    checkParametersOK();
                    return;
                }
                mf = (FitSpec)it.next();
            } while (!s.equals(mf.getName()));

            currentMultiFit = mf;
            // A pending weight edit is validated before the newly selected fit's weight overwrites
            // the text field.
            if (selectedWeightIndex != -1) {
                checkPositiveValue(jTextFieldFitWeight, "Fit Weight", 1);
            }
            jTextFieldFitWeight.setText(""+mf.weight);
            jTextFieldFitWeight.setEnabled(true);
        } 
        else {
            jTextFieldFitWeight.setText("");
            currentMultiFit = null;
        }
        checkParametersOK();
    }

    /**
     * Control the Add and Remove buttons when multiple fits are enabled or disabled
     * @param e
     */
    void jCheckBoxEnableMultipleFits_itemStateChanged(ItemEvent e) {
        boolean state = jCheckBoxEnableMultipleFits.isSelected();
        // If no datasets or variables have been provided, do nothing.
        if (!(jComboBoxFitDataset.isEnabled() && jComboBoxFitVariable.isEnabled())) {
            return;
        }
        jButtonFitAdd.setEnabled(state);
        if (jListMultipleFits.getLastVisibleIndex() != -1) {
            jButtonFitRemove.setEnabled(state);
        }
        jLabelFitWeight.setEnabled(state);
        // The weight field stays disabled until a fit is selected; clearing the selection forces
        // that.
        jTextFieldFitWeight.setEnabled(false);
        jListMultipleFits.clearSelection();
        jListMultipleFits.setEnabled(state);
        checkParametersOK();
    }

    /**
     * Update information for the current multiple fit when the weight is changed
     * @param e
     */
    void jTextFieldFitWeight_caretUpdate(CaretEvent e) {
        if (currentMultiFit != null) {
            try {
                String txt = jTextFieldFitWeight.getText();
                if (txt != null && txt.length() > 0) {
                    // The weight is stored on every caret move that leaves parseable text, so
                    // intermediate values such as "0" or "-1" reach the FitSpec before focus-loss
                    // validation runs; unparseable text leaves the previous weight in place.
                    currentMultiFit.weight = Double.parseDouble(txt.trim());
                    // The list row text is rebuilt from getName(), so the displayed name reflects
                    // the new weight and stays equal to the FitSpec's name for later lookups by
                    // name.
                    listModelMultipleFits.setElementAt(currentMultiFit.getName(), jListMultipleFits.getSelectedIndex());
                }
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Check the entry in a text field. An invalid entry means reselecting
     * the saved list index, issuing an error message, selecting the
     * field's text, and setting focus to the field.
     * @param jtf The text field to check 
     * @param name The name of the parameter to show in an error message
     * @param def The default value (not used here)
     */
    @Override
    void checkPositiveValue(JTextField jtf, String name, double def) {
        boolean isOk = false;
        double d;
        try {
            jtf.getText();
            d = Double.parseDouble(jtf.getText());
            isOk = d > 0;
            // The pending index is cleared only when the text parses as a positive number, so
            // an invalid value keeps the list locked to the row being edited.
            if (isOk) selectedWeightIndex = -1;
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        if (!isOk) {
            // Reselecting the saved row relies on selectedWeightIndex still holding it.
            jListMultipleFits.setSelectedIndex(selectedWeightIndex);
            JOptionPane.showMessageDialog(this, "Positive values should be used for " + name + " field.", cn.appNameStr, JOptionPane.INFORMATION_MESSAGE);
            jtf.select(0, jtf.getText().length());
            jtf.requestFocus();
        }
    }

    /**
     * This extension of the parameter mouse adapter covers selecting multiple fits.
     */
    private class MyMouseAdapter extends ParametersMouseAdapter{
        public void mouseClicked(MouseEvent e) {
            // A double-click on the multiple-fit list removes the selected fit; double-clicks
            // elsewhere go to the parameter handler.
            if(e.getClickCount() == 2){
                if (e.getSource() == jListMultipleFits) {
                    removeMultipleFit();
                }
                else{
                    super.mouseClicked(e);
                }
            }
        }
    }
}
