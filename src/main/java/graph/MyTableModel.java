/*
 * Read-only table model with one row per user parameter of the document: column 0 holds the
 * parameter's name and column 1 its value formatted by the document's parameter panel. Each row
 * index is mapped to a model symbol through get_userparm_info.
 */
package graph;

import javax.swing.table.AbstractTableModel;

import elvimex.Document;
import elvimex.ModelUtils;

 /*
 * a table model for displaying Parameter Name-Value pairs
 */
class MyTableModel extends AbstractTableModel {

    private Document doc;
    String[] columnNames = {
        "Name", "Value"
    };

    public MyTableModel(Document doc) {
        this.doc = doc;
    }

    @Override
    public String getColumnName(int col) {
        return columnNames[col].toString();
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public int getRowCount() {
        // The row count comes from the document on every call, so the table follows changes to the
        // user parameter count.
        return doc.get_nuserparms();
    }

    @Override
    public Object getValueAt(int row, int col) {
        if (col == 0) {
            return ModelUtils.parm_name(doc.getModel(), doc.get_userparm_info(row).symidx);
        } else if (col == 1) {
            return doc.parameterPanel.formatForTable(doc.getModel().getparam(doc.get_userparm_info(row).symidx));
        }
        // Any column other than 0 or 1 yields null.
        return null;
    }

}
