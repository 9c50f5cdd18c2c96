/*
 * Toggles the sort on one column three times and checks the order the sorter shows after each
 * click.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class UnsortingTableRowSorterTest {

	/** Clicking a column header sorts ascending, then descending, then back to the model's order. */
	@Test
	void thirdClickUnsorts() {
		DefaultTableModel m = new DefaultTableModel(new Object[][] { { "b" }, { "a" }, { "c" } }, new Object[] { "N" });
		UnsortingTableRowSorter<DefaultTableModel> s = new UnsortingTableRowSorter<DefaultTableModel>(m);
		s.toggleSortOrder(0);
		// The model rows are b, a, c: ascending puts "a", model row 1, first, and descending puts
		// "c", row 2, first.
		assertEquals(1, s.convertRowIndexToModel(0));
		s.toggleSortOrder(0);
		assertEquals(2, s.convertRowIndexToModel(0));
		s.toggleSortOrder(0);
		// The third toggle leaves no sort keys, so view row 0 is model row 0 again.
		assertEquals(0, s.getSortKeys().size());
		assertEquals(0, s.convertRowIndexToModel(0));
	}
}
