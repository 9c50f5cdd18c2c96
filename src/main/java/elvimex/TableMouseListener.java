package elvimex;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * Selection in the dataset table: a click in the first column (the row keys) selects the row, a
 * click elsewhere the cell.
 */
public class TableMouseListener extends MouseAdapter {

    private JTable table;

    public TableMouseListener(JTable table) {
        this.table = table;
    }

    public void mousePressed(MouseEvent e) {
        int row = table.rowAtPoint(e.getPoint());
        int col = table.columnAtPoint(e.getPoint());
        // A press outside every cell is ignored.
        if (row < 0 || col < 0) return;
        if (col == 0) {
            table.setColumnSelectionAllowed(false);
            table.setRowSelectionAllowed(true);
            // With only row selection allowed, the key cell marks the whole row.
            table.setRowSelectionInterval(row, row);
        } else {
            table.setRowSelectionAllowed(true);
            table.setColumnSelectionAllowed(true);
            // With Shift the selection extends from the anchor to this cell; without it the
            // selection is replaced.
            table.changeSelection(row, col, false, e.isShiftDown());
        }
    }
}
