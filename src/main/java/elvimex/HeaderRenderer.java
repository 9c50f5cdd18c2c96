package elvimex;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Draws a cell the way a column header looks. The dataset table uses it for its header and for
 * its first column, which holds the row keys.
 */
public class HeaderRenderer extends JLabel implements TableCellRenderer {

    public HeaderRenderer(JTable table) {
        setHorizontalAlignment(SwingConstants.CENTER);
        // The label must be opaque for the header background to be painted.
        setOpaque(true);
    }

    /**
     * One label serves every cell, so each call sets everything that is drawn.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // A table without a header leaves the font and colors from the previous call.
        JTableHeader header = table == null ? null : table.getTableHeader();
        if (header != null) {
            setFont(header.getFont());
            setForeground(header.getForeground());
            setBackground(header.getBackground());
        }
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        setText(value == null ? "" : value.toString());
        return this;
    }
}
