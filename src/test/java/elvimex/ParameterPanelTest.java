package elvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

import org.junit.jupiter.api.Test;

/** The parameters panel: a value typed for a selected row goes to that row's parameter. */
class ParameterPanelTest {

	private static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = ParameterPanel.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	void editInSortedTableChangesTheSelectedParameter() throws Exception {
		ElviMex app = AppHarness.start();
		Document doc = AppHarness.newDocument();
		ParameterPanel pp = doc.parameterPanel;
		JTable table = (JTable) field(pp, "dataTable");
		JTextField newValue = (JTextField) field(pp, "newValue");
		AppHarness.onEdt(() -> {
			// sorted by name, descending: the first row shown is no longer the model's first
			table.getRowSorter().setSortKeys(java.util.List.of(new RowSorter.SortKey(0, SortOrder.DESCENDING)));
			table.setRowSelectionInterval(0, 0);
			String name = table.getValueAt(0, 0).toString();
			newValue.setText("7.5");
			newValue.dispatchEvent(new KeyEvent(newValue, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_5, '5'));
			assertEquals(7.5, doc.getModel().getparam(doc.getModel().findsym(name)));
			return null;
		});
	}
}
