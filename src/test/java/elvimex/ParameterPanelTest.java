package elvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

import org.junit.jupiter.api.Test;

/** The parameters panel: a value typed for a selected row goes to that row's parameter. */
class ParameterPanelTest {

	/**
	 * The sort key is set before the row is picked, so view row 0 maps to some model row other
	 * than 0. A view-to-model mix-up then changes the wrong parameter.
	 */
	@Test
	void editInSortedTableChangesTheSelectedParameter() throws Exception {
		ElviMex app = AppHarness.start();
		Document doc = AppHarness.newDocument();
		ParameterPanel pp = doc.parameterPanel;
		JTable table = (JTable) AppHarness.field(pp, "dataTable");
		JTextField newValue = (JTextField) AppHarness.field(pp, "newValue");
		AppHarness.onEdt(() -> {
			// sorted by name, descending: the first row shown is no longer the model's first
			table.getRowSorter().setSortKeys(java.util.List.of(new RowSorter.SortKey(0, SortOrder.DESCENDING)));
			table.setRowSelectionInterval(0, 0);
			// The name is read through the view, so the check looks up the parameter the user sees
			// in that row.
			String name = table.getValueAt(0, 0).toString();
			newValue.setText("7.5");
			// setText fires no key event. This key release is what makes the panel take the typed
			// value.
			newValue.dispatchEvent(new KeyEvent(newValue, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_5, '5'));
			assertEquals(7.5, doc.getModel().getparam(doc.getModel().findsym(name)));
			return null;
		});
	}

	/** Clicks a button of the panel or dialog o and returns the parameter set dialog then showing. */
	private static ParamSetDialog click(Object o, String button) throws Exception {
		AppHarness.onEdt(() -> {
			((JButton) AppHarness.field(o, button)).doClick();
			return null;
		});
		return AppHarness.onEdt(() -> AppHarness.findWindow(ParamSetDialog.class));
	}

	/** Edit Parameter Set: a value typed into the table is dropped by Cancel and kept by OK. */
	@Test
	void valueTypedIntoParameterSetTakesEffectOnOkOnly() throws Exception {
		AppHarness.start();
		Document doc = AppHarness.newDocument();
		ParameterSetsPanel sets = (ParameterSetsPanel) AppHarness.field(doc.parameterPanel, "setsPanel");
		// The inner click opens the dialog from New Set. Its OK creates the set that the combo
		// then shows as selected.
		click(click(sets, "newSetButton"), "okButton");
		ParamSet set = AppHarness.onEdt(() -> sets.findParamSet((String) ((JComboBox<?>) AppHarness.field(sets, "paramSetCombo")).getSelectedItem()));
		// This is the set's last parameter. It starts at 1.0, which Cancel must leave unchanged.
		int row = set.getParamsSize() - 1;
		// Cancel must come first. Once OK has stored 5, the 1.0 check for Cancel could no longer
		// pass.
		for (String button : new String[] { "cancelButton", "okButton" }) {
			ParamSetDialog d = click(sets, "editSetButton");
			AppHarness.onEdt(() -> {
				((JTable) AppHarness.field(d.ppfs, "table")).setValueAt("5", row, 1);
				return null;
			});
			click(d, button);
			assertEquals(button.equals("okButton") ? 5.0 : 1.0, set.getParamAt(row).dfl, button);
		}
	}
}
