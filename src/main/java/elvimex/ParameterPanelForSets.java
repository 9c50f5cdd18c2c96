/*
 * Edits a parameter set held by the owning dialog. setDoc copies the set's name, method and note
 * into the fields, and copies each parameter's dfl into the private values array, which backs a
 * two-column table. Table edits change only that array until applyValues copies it back by index,
 * so setDoc has to run before applyValues, which reads the array setDoc builds.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

/**
 * The form of the parameter set dialog: name, integration method, note, and a table of the set's
 * parameters. The dialog reads the name, method and note, and applyValues writes the values typed
 * into the table into the set, when OK is pressed.
 */
public class ParameterPanelForSets extends JPanel {

    public JTextField nameField = new JTextField();
    /**
     * setDoc selects the set's method among these items; a value not in the list leaves the
     * non-editable combo box's selection unchanged.
     */
    public JComboBox<String> imethodsComboBox = new JComboBox<String>(ElviMex.integrationMethods);
    public JTextArea noteTextArea = new JTextArea(4, 20);

    private ParamSetDialog dlg;
    private Document doc;
    private JTable table = new JTable();
    /**
     * Working copy of the defaults, index-aligned with ps.getParamAt(i); it is null until setDoc
     * builds it.
     */
    private double[] values;

    public ParameterPanelForSets(ParamSetDialog dlg) {
        this.dlg = dlg;
        noteTextArea.setLineWrap(true);
        noteTextArea.setWrapStyleWord(true);

        JPanel form = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 3, 3, 3);
        // FIRST_LINE_START keeps each label in the top-left of its cell, so "Note" lines up with
        // the first line of the taller note area.
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.gridx = 0;
        c.gridy = 0;
        form.add(new JLabel("Name"), c);
        c.gridy = 1;
        form.add(new JLabel("Method"), c);
        c.gridy = 2;
        form.add(new JLabel("Note"), c);
        c.gridx = 1;
        // Column 1 takes all extra width because its weightx is 1 and the labels' weightx is 0.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 0;
        form.add(nameField, c);
        c.gridy = 1;
        form.add(imethodsComboBox, c);
        c.gridy = 2;
        c.fill = GridBagConstraints.BOTH;
        form.add(new JScrollPane(noteTextArea), c);

        setLayout(new BorderLayout());
        // In NORTH the form keeps its preferred height, and the table in CENTER gets the rest of
        // the space.
        add(form, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
    }

    /** Fills the form from the dialog's parameter set. */
    public void setDoc(Document doc) {
        this.doc = doc;
        // The set comes from dlg.paramSet rather than from the argument, so the dialog must assign
        // paramSet before calling setDoc.
        final ParamSet ps = dlg.paramSet;
        nameField.setText(ps.getName());
        imethodsComboBox.setSelectedItem(ps.getImethod());
        noteTextArea.setText(ps.getNote());
        // The table edits a copy, so the set's dfl values stay unchanged until applyValues runs.
        values = new double[ps.getParamsSize()];
        for (int i = 0; i < values.length; i++)
            values[i] = ps.getParamAt(i).dfl;
        table.setModel(new AbstractTableModel() {
            public int getRowCount() {
                return ps.getParamsSize();
            }

            public int getColumnCount() {
                return 2;
            }

            public String getColumnName(int col) {
                return col == 0 ? cn.nameStr : cn.valueStr;
            }

            public Object getValueAt(int row, int col) {
                parm_info pi = ps.getParamAt(row);
                // The name comes from the model of the document stored by setDoc, looked up by the
                // parameter's symidx.
                if (col == 0) return ModelUtils.parm_name(ParameterPanelForSets.this.doc.getModel(), pi.symidx);
                // Values are shown in Java's double form, for example 0.5 as "0.5" and 1e-7 as
                // "1.0E-7".
                return Double.toString(values[row]);
            }

            public boolean isCellEditable(int row, int col) {
                // Only the value column is editable; the name column is read-only.
                return col == 1;
            }

            public void setValueAt(Object value, int row, int col) {
                try {
                    // Surrounding spaces are trimmed, so " 2.5 " is stored as 2.5, while "abc"
                    // throws and the old number stays.
                    values[row] = Double.parseDouble(value.toString().trim());
                } catch (NumberFormatException ex) {
                    // the old value stays
                }
                // The cell is refreshed even after a failed parse, so a bad entry is redrawn as
                // the old value.
                fireTableCellUpdated(row, col);
            }
        });
    }

    /**
     * Writes each edited value into the dfl of the parameter at the same index.
     */
    public void applyValues() {
        for (int i = 0; i < values.length; i++)
            dlg.paramSet.getParamAt(i).dfl = values[i];
    }

    public Document getDoc() {
        return doc;
    }
}
