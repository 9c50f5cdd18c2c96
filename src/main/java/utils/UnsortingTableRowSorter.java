package utils;

import java.util.List;

import javax.swing.SortOrder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * A row sorter whose header clicks cycle ascending, descending, then back to the model's order.
 */
public class UnsortingTableRowSorter<M extends TableModel> extends TableRowSorter<M> {

    public UnsortingTableRowSorter(M model) {
        super(model);
    }

    public void toggleSortOrder(int column) {
        List<? extends SortKey> keys = getSortKeys();
        // Only the primary key counts. A click on the column already sorted descending clears
        // every key and restores model order. Any other click is the normal toggle.
        if (keys.size() > 0 && keys.get(0).getColumn() == column
                && keys.get(0).getSortOrder() == SortOrder.DESCENDING) {
            setSortKeys(null);
            return;
        }
        super.toggleSortOrder(column);
    }
}
