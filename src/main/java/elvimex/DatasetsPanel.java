/*
 * Shows the datasets held by the document's DatasetManager as a list of description strings beside
 * a TablePanel that displays and edits whichever one is selected. Each change of the list
 * selection re-enables the selection-dependent buttons, syncs the table's plot checkboxes and
 * loads the chosen dataset into the table. Dataset notifications from the app's Notifier, and the
 * create, rename and discard actions, all end in init(), which rebuilds the list from the manager
 * and tries to keep the previous selection. Before create, import, export or rename runs, the
 * table is asked to save pending edits. saveMe and loadMe wrap the inherited DocPanel state in
 * this panel's own opening and closing tags.
 */
package elvimex;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import lantenor.DS1;
import lantenor.DSEntry;
import lantenor.XYDataset;

import utils.DatasetNameTextField;
import utils.ExampleFileFilter;

public class DatasetsPanel extends DocPanel implements MadonnaListener {
    /**
     * Public static identifier string for this panel type.
     */
    public static String id = "elvimex.DatasetsPanel";

    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JButton createBtn;
    private JButton importBtn;
    private JButton renameBtn;
    private JButton exportBtn;
    private JButton discardBtn;
    private JScrollPane namesScrollPane;

    /**
     * Holds the description strings returned by the manager, not bare dataset names; init()
     * empties and refills it.
     */
    private DefaultListModel listModelDatasets;
    private JList datasetsList;

    /**
     * Created in jbInit, so anything that touches the table needs jbInit to have run first.
     */
    private TablePanel table;

    /**
     * Captures ElviMex.app once, when the panel is constructed.
     */
    private ElviMex app = ElviMex.app;

    /**
     * Builds the widgets, sets the inherited panel properties, subscribes to three dataset
     * notifications and lays everything out; any exception is reported rather than thrown, so the
     * panel can come out partly built.
     */
    public DatasetsPanel() {
        mainPanel = new JPanel(new BorderLayout());
        buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
        createBtn = new JButton();
        importBtn = new JButton();
        renameBtn = new JButton();
        exportBtn = new JButton();
        discardBtn = new JButton();
        namesScrollPane = new JScrollPane();

        listModelDatasets = new DefaultListModel();
        datasetsList = new JList(listModelDatasets);
        try {
            storeName = false;
            mp_which = MultiPanel.MP_MIDDLE;
            setName(cn.datasetsStr);
            set_title_suffix(cn.datasetsStr);
            Notifier notifier = ElviMex.app.notifier;
            notifier.addMadonnaListener(this,"dataset.removed");
            notifier.addMadonnaListener(this,"dataset.renamed");
            notifier.addMadonnaListener(this,"dataset.modified");
            jbInit();
        } catch (Exception ex) {
            app.debug.report(ex);
        }
    }

    /**
     * Every command starting with "dataset" causes a full rebuild, and that includes all three
     * subscribed notifications.
     */
    public void somethingChanged(ActionEvent ae) {
        String cmd = ae.getActionCommand();
        if (cmd.startsWith("dataset")) {
            init();
        }
    }

    public Document getNotifyDocument() {
        return getDoc();
    }

    public boolean canExport() {
        return datasetsList.getSelectedIndex() >= 0;
    }

    /**
     * Cuts the selected description at its first space, so a row "#a (3)" yields "Dataset #a".
     */
    public String getShortId() {
        if (datasetsList.getSelectedIndex() >= 0) {
            return "Dataset " +
                ((String) datasetsList.getSelectedValue()).replaceAll(" .*", "");
        } else {
            return "Dataset";
        }
    }

    /**
     * Does nothing when no row is selected.
     */
    public void saveAs() throws IOException {
        if (datasetsList.getSelectedIndex() >= 0) {
            saveAsTable();
        }
    }

    /**
     * The chooser opens in the app's last save directory and offers only the two filters below,
     * with "all files" turned off and text preselected. The filter active when the user confirms
     * decides the format and the extension.
     */
    public void saveAsTable() throws IOException {
        String dir = ElviMex.app.lastSaveDir; // get the current directory value
        // Create a file chooser
        JFileChooser fc = new JFileChooser(dir);
        // Create filters
        ExampleFileFilter filterTxt = new ExampleFileFilter(new String[] { "txt" }, "tab delimited text");
        ExampleFileFilter filterCSV = new ExampleFileFilter(new String[] { "csv" }, "comma separated values");
        // set additional properties
        filterTxt.setExtensionListInDescription(true);
        filterCSV.setExtensionListInDescription(true);
        fc.addChoosableFileFilter(filterTxt);
        fc.addChoosableFileFilter(filterCSV);
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileFilter(filterTxt);
        fc.setDialogTitle(cn.saveTableAsStr);
        // Show it
        int result = fc.showSaveDialog(ElviMex.app);
        // Process the results
        // If we are cancelled, just return
        if (result != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = fc.getSelectedFile();
        // If we said ok, but no value... return
        if (file == null) {
            return;
        }
        // Else, write the table in the chosen format
        if (fc.getFileFilter().equals(filterTxt)) {
            String fileName = file.getName();
            // A name without the extension gets it appended: "data" becomes "data.txt", while
            // "data.txt" is kept as is.
            if (!fileName.endsWith(".txt")) {
                file = new File(file.getAbsolutePath() + ".txt");
            }
            FileWriter fw = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(fw);
            // Do the export
            saveTable(bw, false);
        } else if (fc.getFileFilter().equals(filterCSV)) {
            String fileName = file.getName();
            if (!fileName.endsWith(".csv")) {
                file = new File(file.getAbsolutePath() + ".csv");
            }
            FileWriter fw = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(fw);
            // Do the export
            saveTable(bw, true);
        }
    }

    /**
     * The csv flag picks comma-separated output over tab-delimited; nothing is written when no
     * table exists yet.
     */
    public void saveTable(BufferedWriter bw, boolean csv) throws IOException {
        if (table != null) {
            table.saveMe(bw, csv);
        }
    }

    public boolean canPrint() {
        return false;
    }

    public void printPreview() {
    }

    public void print() {
    }


    /**
     * After this runs, datasetsList is null, so no method that reads the selection (canExport,
     * getShortId, init) may be called again.
     */
    public void closeIt() {
        // remove local data references
        datasetsList = null;
        ElviMex.app.notifier.removeMadonnaListener(this,"*");
        super.closeIt();
    }

    protected boolean isClosable() {
        return true;
    }

    // Component initialization
    private void jbInit() throws Exception {
        importBtn.setText(cn.importStr);
        importBtn.setMnemonic(cn.importMnemonic);
        importBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    importBtn_actionPerformed(e);
                }
            });
        createBtn.setText(cn.createStr);
        createBtn.setMnemonic(cn.createMnemonic);
        createBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    createBtn_actionPerformed(e);
                }
            });
        renameBtn.setText(cn.renameStr);
        renameBtn.setMnemonic(cn.renameMnemonic);
        renameBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    renameBtn_actionPerformed(e);
                }
            });
        exportBtn.setText(cn.exportStr);
        exportBtn.setMnemonic(cn.exportMnemonic);
        exportBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    exportBtn_actionPerformed(e);
                }
            });
        discardBtn.setText(cn.discardStr);
        discardBtn.setMnemonic(cn.discardMnemonic);
        discardBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    discardBtn_actionPerformed(e);
                }
            });

        // make the buttons the same size

        if (importBtn.getMinimumSize().getWidth() < renameBtn.getMinimumSize().getWidth()) {
            importBtn.setMinimumSize(renameBtn.getMinimumSize());
            importBtn.setPreferredSize(renameBtn.getPreferredSize());
        } else {
            renameBtn.setMinimumSize(importBtn.getMinimumSize());
            renameBtn.setPreferredSize(importBtn.getPreferredSize());
        }
        if (importBtn.getMinimumSize().getWidth() < discardBtn.getMinimumSize().getWidth()) {
            importBtn.setMinimumSize(discardBtn.getMinimumSize());
            importBtn.setPreferredSize(discardBtn.getPreferredSize());
            renameBtn.setMinimumSize(discardBtn.getMinimumSize());
            renameBtn.setPreferredSize(discardBtn.getPreferredSize());
        } else {
            discardBtn.setMinimumSize(importBtn.getMinimumSize());
            discardBtn.setPreferredSize(importBtn.getPreferredSize());
        }

        // These three act on a selected dataset, so they start disabled; datasetsList_valueChanged
        // re-enables them when a row is selected.
        exportBtn.setEnabled(false);
        discardBtn.setEnabled(false);
        renameBtn.setEnabled(false);

        datasetsList.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    datasetsList_valueChanged(e);
                }
            });


        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);

        // The explicit indexes fix the button order as create, import, rename, export, discard.
        int pos = 0;
        buttonPanel.add(createBtn,  pos);
        pos++;
        buttonPanel.add(importBtn,  pos);
        pos++;
        buttonPanel.add(renameBtn,  pos);
        pos++;
        buttonPanel.add(exportBtn,  pos);
        pos++;
        buttonPanel.add(discardBtn, pos);
        pos++;

        mainPanel.add(buttonPanel, BorderLayout.NORTH);

        table = new TablePanel(this);

        // The dataset list goes on the left and the table on the right.
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, namesScrollPane, table);
        // share extra space equally between both sides of the split pane
        splitPane.setResizeWeight(0.5);
        splitPane.setOneTouchExpandable(true);
        splitPane.setContinuousLayout(true);
        mainPanel.add(splitPane, BorderLayout.CENTER);

        // the list of datasets in doc
        namesScrollPane.getViewport().add(datasetsList, null);

        setMinimumSize(new Dimension(400, 120));
        setPreferredSize(new Dimension(500, 240));


    } // method jbInit

    /**
     * For a non-negative index, the selection listener loads the table. For a negative index, the
     * table is cleared directly here.
     */
    public void setCurDatasetIndex(int idx) throws Exception {
        this.datasetsList.setSelectedIndex(idx);
        if (idx < 0) {
            table.setCurDataset(null);
        }
    }

    /**
     * Returns the full description text of the selected row, or null when nothing is selected.
     */
    public String getSelectedDataset() {
        return (String) datasetsList.getSelectedValue();
    }

    /**
     * Maps each row's description back to a name and compares it with the given name, which must
     * not be null. The last matching row wins. If no row matches, the selection is left unchanged.
     */
    public void setSelectedDataset(String name) {
        // very brute force!!!
        DatasetManager dsm = doc.getDatasetManager();
        for (int i = 0; i < datasetsList.getModel().getSize(); i++) {
            if (name.equals(dsm.getNameByDescription((String) datasetsList.getModel().getElementAt(i)))) {
                datasetsList.setSelectedIndex(i);
            }
        }
    }

    public void setDatasetsListEnabled(boolean b) {
        this.datasetsList.setEnabled(b);
    }

    /**
     * Rebuilds the list and then reselects: the previously selected dataset if one was selected,
     * otherwise the last name in the manager. For example, with nothing selected and three
     * datasets, index 2 is chosen. When the manager is empty, the table is cleared. Exceptions are
     * reported, not thrown.
     */
    public void init() {
        try {
            String selectedStr = null;
            String selectedName = null;

            Object selected = datasetsList.getSelectedValue();
            if (selected != null) {
                selectedStr = (String) selected;
                // The name is taken from the text itself: the manager already holds the new
                // description when a modified dataset gets here.
                selectedName = selectedStr.replaceAll(" .*", "");
            }

            DatasetManager dsm = doc.getDatasetManager();
            // update the result datasetsList widget
            Iterator i = dsm.getDescriptionNames().iterator();

            // Emptying the model drops the current selection, which is why the selected text is
            // captured above first.
            listModelDatasets.removeAllElements();

            while (i.hasNext()) {
                String str = (String) i.next();
                listModelDatasets.addElement(str);
            }

            Vector<String> names = dsm.getDatasetNames();
            if (names.size() > 0) {
                // try to keep user selection from previous init();
                if (selectedStr != null) {
                    // If the dataset no longer exists (renamed or removed),
                    // nothing is left selected.
                    this.setSelectedDataset(selectedName);
                } else {
                    this.setCurDatasetIndex(names.size() - 1);
                }
            } else {
                this.setCurDatasetIndex(-1);
            }
        } catch (Exception ex) {
            app.debug.report(ex);
        }
    }

    /**
     * The old and new names are ignored; the list is simply rebuilt from the manager.
     */
    public void update(String oldName, String newName) {
        doc.get_dsm();
        init();
    }

    /**
     * Layouts can still shrink the panel below its minimum, so each resize is clamped back up.
     * With a 400x120 minimum, a resize to 300x200 becomes 400x200.
     */
    protected void processComponentEvent(ComponentEvent e) {
        // enforce constraints that panel getMinimumSize() cannot

        if (e.getID() == ComponentEvent.COMPONENT_RESIZED) {
            Dimension d = this.getSize();
            Dimension md = this.getMinimumSize();
            if (d.getHeight() < md.getHeight()) {
                d.setSize(d.getWidth(), md.getHeight());
            }
            if (d.getWidth() < md.getWidth()) {
                d.setSize(md.getWidth(), d.getHeight());
            }
            this.setSize(d);
        }
        super.processComponentEvent(e);
    } // method processComponentEvent


    /**
     * If saveChanges returns false, the action stops. A null ID from the dialog means no dataset
     * is created. Otherwise the selection is cleared first: the listener then resets the table
     * before create fills it with the new dataset.
     */
    void createBtn_actionPerformed(ActionEvent e) {
        try {
            if (!table.saveChanges()) {
                // prompt user for how to proceed
                // and bail out if we should
                return;
            }

            CreateDataset dialog = new CreateDataset(app, doc.getDatasetManager());
            dialog.setVisible(true);
            if (dialog.getID() != null) { // if name is not empty
                datasetsList.clearSelection();
                table.create(dialog.getID(), dialog.is2D());
            }
            table.setModified(true);
        } catch (Exception ex) {
            app.debug.report(ex);
        }
    }


    // import button is importing files
    void importBtn_actionPerformed(ActionEvent e) {
        // Pending table edits are handled first; the import itself is delegated to the document.
        try {
            if (!table.saveChanges()) {
                // prompt user for how to proceed
                // and bail out if we should
                return;
            }
            doc.OnModelImportDataset();
        } catch (Exception ex) {
            app.debug.report(ex);
        }
    }


    // export button is saving files
    void exportBtn_actionPerformed(ActionEvent e) {
        try {
            if (!table.saveChanges()) {
                // prompt user for how to proceed
                // and bail out if we should
                return;
            }
            saveAs();
        } catch (Exception ex) {
            app.debug.report(ex);
        }
    }


    /**
     * If saveChanges throws, the error is reported and the rename still goes ahead; only a false
     * result stops it. The dialog is modal, so init() runs after the rename has been applied or
     * cancelled.
     */
    void renameBtn_actionPerformed(ActionEvent e) {
        try {
            if (!table.saveChanges()) {
                // prompt user for how to proceed
                // and bail out if we should
                return;
            }
        } catch (Exception ex) {
            app.debug.report(ex);
        }

        Object selected = datasetsList.getSelectedValue();
        if (selected == null) {
            return;
        }
        DatasetManager dsm = doc.getDatasetManager();
        String name = dsm.getNameByDescription((String) selected);

        if (name != null) {
            new RenameDatasetDialog(ElviMex.app, name, dsm).setVisible(true);

            init();
            // need to get MainFrame to know
            doc.setDirty(true);
        }
    }

    void discardBtn_actionPerformed(ActionEvent e) {
        discard_selected_datasets(true);
    }

    /**
     * When ask is false, the removal happens without a confirmation prompt. One list iterator is
     * used twice: first it walks forward to build the space-separated name string for the prompt
     * (for example "#a #b "), then it walks back to remove each dataset. Because it iterates over
     * the copied selection list rather than the model, the removals do not disturb the walk.
     */
    void discard_selected_datasets(boolean ask) {
        DatasetManager dm = doc.getDatasetManager();
        ListIterator selected = datasetsList.getSelectedValuesList().listIterator();
        String allNames = "";
        while (selected.hasNext()) {
            String sel = (String) selected.next();
            String name = dm.getNameByDescription(sel);
            allNames = allNames + name + " ";
        }

        if (selected != null) {
            if (!ask ||
                JOptionPane.showConfirmDialog(ElviMex.app,
                                              cn.removeDatasetWarnStr + " " +
                                              "\"" + allNames + "\"" + "?",
                                              cn.appNameStr,
                                              JOptionPane.YES_NO_OPTION,
                                              JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
                // walk back over the selection, removing each dataset
                while (selected.hasPrevious()) {
                    dm.remove(dm.getNameByDescription((String)selected.previous()));
                }
                init(); // update the doc's dsm
                // need to get MainFrame to know
                doc.setDirty(true);
            }
        }
    }


    /**
     * Asks for a name and adds a DS1 with a single point at (0, 0): the data array is two rows of
     * one column. The list is then rebuilt.
     */
    void newBtn_actionPerformed(ActionEvent e) {
        try {

            DatasetManager dsm = doc.getDatasetManager();

            EnterNewNameDialog snd = new EnterNewNameDialog(null);
            doc.centerOnDocument(snd);
            String name = snd.ta.getText();

            if (name != null) {
                // create dataset
                double[][] data = new double[2][1];
                data[0][0] = 0;
                data[1][0] = 0;
                DS1 ds = new DS1(name, data);
                dsm.addDataset(ds);
                init();
            }

        } catch (Exception ex) {
            app.debug.report(ex);
        }
    } // method newBtn_actionPerformed

    /**
     * Strips the text from the space before the first '(' onward. For example, "#a (2)" has '(' at
     * index 3, so substring(0, 2) gives "#a". A null selection passes through and clears the
     * table.
     */
    private void updateTable() throws Exception{
        // extract name of dataset from its description
        String selected = (String) datasetsList.getSelectedValue();
        if (selected != null &&
            (selected.indexOf('(') > 0)) {
            selected = selected.substring(0, (selected.indexOf('(')) - 1);
        }

        table.setCurDataset(selected);
    }

    /**
     * Every selection change runs this. It enables the buttons and plot checkboxes only while a
     * row is selected, hides the checkboxes for datasets that are not XYDataset, mirrors the
     * dataset's stored plot flags, and finally loads the table.
     */
    void datasetsList_valueChanged(ListSelectionEvent e) {
        try{
        Object selected = datasetsList.getSelectedValue();
        renameBtn.setEnabled(selected != null);
        exportBtn.setEnabled(selected != null);
        discardBtn.setEnabled(selected != null);
        table.plotPointsCheck.setEnabled(selected != null);
        table.plotLinesCheck.setEnabled(selected != null);

        DatasetManager dsm = doc.getDatasetManager();
        String name = dsm.getNameByDescription((String) selected);
        if (name != null) {
            DSEntry ds = dsm.find(name);
            if (ds != null) {
                if (!(ds instanceof XYDataset)) {
                    table.plotPointsCheck.setVisible(false);
                    table.plotLinesCheck.setVisible(false);
                } else {
                    table.plotPointsCheck.setVisible(true);
                    table.plotLinesCheck.setVisible(true);
                }
                table.plotPointsCheck.setSelected(ds.getPlotPoints());
                table.plotLinesCheck.setSelected(ds.getPlotLines());
            }
        }

        updateTable();
        }catch(Exception ex){
            app.debug.report(ex);
        }
    } // method datasetsList_valueChanged


    // RenameDatasetDialog
    private final class RenameDatasetDialog extends ButtonDialog {
        private DatasetManager datasetManager = null;
        private String oldName = null;
        private Frame parent = null;

        private JPanel jPanelDialog = new JPanel(new BorderLayout());
        private JButton jButtonCancel = new JButton(cn.cancelStr);
        private JPanel jPanelCenter = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 5));
        private JButton jButtonOK = new JButton(cn.okStr);
        private JPanel jPanelSouth = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        private DatasetNameTextField jTextFieldName = new DatasetNameTextField();
        private JLabel jLabelName = new JLabel(" " + cn.nameStr + ": #");

        /**
         * Centers the dialog on its parent. With a parent of 800x600 at (100,50) and a dialog of
         * 200x100, the dialog is placed at (400,300). Enabling window events lets
         * processWindowEvent see the close request.
         */
        public RenameDatasetDialog(Frame parent, String name, DatasetManager dm) {
            super(parent, cn.renameDatasetStr);
            oldName = name;
            datasetManager = dm;
            enableEvents(AWTEvent.WINDOW_EVENT_MASK);
            try {
                jbInit();
                pack();
                if(parent != null) {
                    Dimension frmSize = parent.getSize();
                    Point loc = parent.getLocation();
                    this.setLocation((frmSize.width - this.getWidth()) / 2 + loc.x,
                                     (frmSize.height - this.getHeight()) / 2 + loc.y);
                }
            } catch (Exception ex) {
                DatasetsPanel.this.app.debug.report(ex);
            }
        }


        private void jbInit() throws Exception {
            jButtonCancel.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    RenameDatasetDialog.this.doCancel();
                }
            });

            jButtonOK.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    RenameDatasetDialog.this.jButtonOK_actionPerformed(e);
                }
            });

            setMinButtonSizes(this.jButtonOK, this.jButtonCancel);
            // OK stays disabled until a caret update finds an acceptable name.
            jButtonOK.setEnabled(false);

            jTextFieldName.setMinimumSize(new Dimension(150, 21));
            jTextFieldName.setPreferredSize(new Dimension(150, 21));
            jTextFieldName.setFocusAccelerator(cn.nameMnemonic);

            // activate OK button
            jTextFieldName.addCaretListener(new CaretListener() {
                public void caretUpdate(CaretEvent e) {
                    RenameDatasetDialog.this.jTextFieldName_caretUpdate(e);
                }
            });

            jLabelName.setDisplayedMnemonic(cn.nameMnemonic);

            this.getContentPane().add(jPanelDialog);

            jPanelCenter.add(jLabelName, 0);
            jPanelCenter.add(jTextFieldName, 1);
            jPanelDialog.add(jPanelSouth, BorderLayout.SOUTH);
            jPanelSouth.add(jButtonOK, 0);
            jPanelSouth.add(jButtonCancel, 1);
            jPanelDialog.add(jPanelCenter, BorderLayout.CENTER);

            setResizable(false);
            setModal(true);
            setSize(this.getPreferredSize());
            jTextFieldName.setText(oldName);
        }

        void doCancel() {
            dispose();
        }

        /**
         * Closing the window by its frame control is treated like Cancel.
         */
        protected void processWindowEvent(WindowEvent e) {
            if (e.getID() == WindowEvent.WINDOW_CLOSING) {
                doCancel();
            }
            super.processWindowEvent(e);

        }


        void jButtonOK_actionPerformed(ActionEvent e) {
            try {

                String dataname = "#" + this.jTextFieldName.getText().trim();
                datasetManager.rename(oldName, dataname);
                doCancel();
            } catch (Exception ex) {
                DatasetsPanel.this.app.debug.report(ex);
            }
        }

        /**
         * OK is enabled only for non-empty text whose "#"-prefixed form is not already an existing
         * dataset name.
         */
        void jTextFieldName_caretUpdate(CaretEvent e) {
            String s = jTextFieldName.getText();
            jButtonOK.setEnabled(s.length() > 0 && !datasetManager.exists("#" + s));
        }
    }

    public boolean canSave() {
        return false;
    }

    /**
     * Writes the opening id tag, then the DocPanel state, then the closing tag followed by an
     * extra blank line.
     */
    public void saveMe(BufferedWriter  bw) throws IOException, Exception {
        // the opening id tag must come first, or load fails
        bw.write(this.getIdInBracketsNl());
        super.saveMe(bw);
        bw.write(this.getNotIdInBracketsNl() + "\n");
    }

    /**
     * Reads until this panel's closing tag. A "<DocPanel>" line hands the reader to the inherited
     * loader, and every other line is skipped. If the stream ends before the closing tag, a
     * ParseException carrying the current line number is thrown.
     */
    public void loadMe(LineNumberReader  br)
        throws IOException, IllegalAccessException,
               InstantiationException, ParseException,
               ClassNotFoundException, Exception {
        boolean done = false;
        String line;

        while (!done) {
            line = br.readLine();
            if (line == null) {
                throw new ParseException("" + br.getLineNumber());
            }
            if (line.startsWith("<DocPanel>")) {
                super.loadMe(br);
                continue;
            }
            if (line.startsWith(this.getNotIdInBrackets())) {
                // reached bottom of this object, return
                break;
            }
        }
    }

    public void undoFinished() {

    }
    public void redoFinished() {

    }
} // class DatasetsPanel
