/*
 * List model whose elements must be ODItem objects, each carrying an enabled flag that this model
 * reads, sets and counts over a list's selection.
 */
package utils;

import javax.swing.DefaultListModel;
import javax.swing.JList;

import lantenor.ODItem;

public class EnDisListModel extends DefaultListModel {
	/**
	 * A null entry counts as disabled; any element that is not an ODItem throws
	 * ClassCastException.
	 */
	public boolean elementIsEnabled(Object obj) throws ClassCastException {
		// Convert it to whatever it actually is
		boolean ret = false;
		ODItem edi = (ODItem)obj;
		if (edi != null) ret = edi.get_enable();
		return ret;
	}

	public void setElementEnabled(Object obj, boolean doEnable) {
		ODItem edi = (ODItem)obj;
		edi.set_enable(doEnable);
	}

	// count the number of selected indices that have been enabled
	public int countSelectedIndices(JList jlist) {
		int retval = 0;
		int[] selectedIndices = jlist.getSelectedIndices();
		for (int i=0; i<selectedIndices.length; i++) {
			int x = selectedIndices[i];
			ODItem edi = (ODItem)elementAt(x);
			if (edi.get_enable())
				retval += 1;
		}
		return retval;
	}

	public void addElement(Object obj) {
		super.addElement(obj);
	}
}
