/*
 * Renders each list entry as a label greyed out when its enabled flag is off, using the list's
 * normal or selection colors. The list's model must be an EnDisListModel, or the cast throws
 * ClassCastException.
 */
package utils;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class EnDisCellRenderer extends JLabel implements ListCellRenderer {
	public Component getListCellRendererComponent(
				JList list,
				Object value,
				int index,
				boolean isSelected,
				boolean cellHasFocus) {

		EnDisListModel lm = (EnDisListModel)list.getModel();

		// Opaque is needed in both branches, or the background set below would not be painted.
		if (cellHasFocus) setOpaque(true);
		else 					{ 	setOpaque(true); }
		
		String str = value.toString();

		setText(str);
		setEnabled(lm.elementIsEnabled(value));

		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		// The same label is returned for every cell, so each call must reset all of its
		// properties.
		return this;
	}
}
