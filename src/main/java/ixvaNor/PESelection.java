/*
 * Wraps a vector of page entries as a Transferable that offers two flavors: the custom PESFlavor,
 * which hands back the vector itself, and plain text, which yields only a count.
 */
package ixvaNor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Vector;

// Transferable holding a selection of page entries
public class PESelection implements Transferable {
	PESelection(Vector e) {
		entries = e;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		DataFlavor[] flavors = new DataFlavor[2];
		flavors[0] = PESFlavor;
		flavors[1] = DataFlavor.stringFlavor;
		return flavors;
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor f) {
		return (f.equals(PESFlavor) || f.equals(DataFlavor.stringFlavor));
	}

	@Override
	public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
		if (f.equals(PESFlavor))
			return (entries);
		else if (f.equals(DataFlavor.stringFlavor)) {
			// The text flavor carries no entry data, only a label such as "3 icon(s)".
			return (entries.size() + " icon(s)");
		} else
			throw new UnsupportedFlavorException(f);
	}

// data
	public static final DataFlavor PESFlavor = new DataFlavor(PESelection.class, "PageEntry Selection"); // don't internationalize yet
	private Vector entries;
}

/////////////////////////////////////////////////////////////////////
//End of PESelection.java
/////////////////////////////////////////////////////////////////////
