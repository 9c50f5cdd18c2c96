package elvimex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * A click on a column header of the dataset table selects the whole column.
 */
public class TableHeaderMouseListener extends MouseAdapter {

    private JTable table;

    public TableHeaderMouseListener(JTable table) {
        this.table = table;
    }

    public void mouseClicked(MouseEvent e) {
        int col = table.getTableHeader().columnAtPoint(e.getPoint());
        // A click outside any header gives -1; an empty table has no rows to select.
        if (col < 0 || table.getRowCount() == 0) return;
        table.setRowSelectionAllowed(false);
        table.setColumnSelectionAllowed(true);
        table.setColumnSelectionInterval(col, col);
        // The row range is set to span every row, so the selection covers the whole column.
        table.setRowSelectionInterval(0, table.getRowCount() - 1);
    }
}
