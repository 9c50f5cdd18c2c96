package utils;

import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedWriter;
import java.io.IOException;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * A table that prints (fitted to the page width), copies and pastes through the clipboard, and
 * saves its rows as tab- or comma-separated text.
 *
 * With numbered rows, column 0 holds row numbers and is left out of copies and files; with
 * numbered columns, the column names are only numbers and no header line is written.
 */
public class PrintableTable extends JTable implements Printable {

    private boolean numberedRows = false;
    private boolean numberedCols = false;
    private Printable printable;

    /** Takes the commands "Copy" and "Paste" (in any case) from the Edit menu and the table's keys. */
    public ActionListener myAd = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            String cmd = e.getActionCommand();
            if ("copy".equalsIgnoreCase(cmd))
                copy();
            else if ("paste".equalsIgnoreCase(cmd))
                paste();
        }
    };

    public PrintableTable() {
        super();
    }

    public PrintableTable(TableModel model) {
        super(model);
    }

    public void setNumberedRows(boolean b) {
        numberedRows = b;
    }

    public void setNumberedCols(boolean b) {
        numberedCols = b;
    }

    private int firstColumn() {
        return numberedRows ? 1 : 0;
    }

    /** Puts the selected cells, or all cells when none is selected, on the clipboard. */
    void copy() {
        int[] rows = getSelectedRows();
        int[] cols = getSelectedColumns();
        // Whole-column selection copies every row of the chosen columns.
        if (!getRowSelectionAllowed() && getColumnSelectionAllowed() && cols.length > 0) rows = all(getRowCount(), 0);
        // Whole-row selection copies every column of the chosen rows.
        if (getRowSelectionAllowed() && !getColumnSelectionAllowed() && rows.length > 0) cols = all(getColumnCount(), 0);
        // Nothing selected copies the whole table, starting past the row-number column.
        if (rows.length == 0 || cols.length == 0) {
            rows = all(getRowCount(), 0);
            cols = all(getColumnCount(), firstColumn());
        }
        StringBuilder sb = new StringBuilder();
        for (int r : rows) {
            boolean first = true;
            for (int c : cols) {
                // The model index is compared, so the row-number column is left out even after the
                // user moves it.
                if (numberedRows && convertColumnIndexToModel(c) == 0) continue;
                if (!first) sb.append('\t');
                first = false;
                sb.append(cell(r, c));
            }
            // Every row, the last included, ends with \n.
            sb.append('\n');
        }
        StringSelection ss = new StringSelection(sb.toString());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
    }

    private static int[] all(int n, int from) {
        // Math.max keeps the size at 0 when from exceeds n, e.g. all(0, 1) for an empty table with
        // numbered rows.
        int[] a = new int[Math.max(0, n - from)];
        for (int i = 0; i < a.length; i++) a[i] = from + i;
        return a;
    }

    /**
     * Pastes clipboard text (rows on lines, cells separated by tabs or commas) from the lead
     * selected cell on, into the cells that can be edited.
     */
    void paste() {
        String text = PrintableEditorPane.getClipboardText();
        if (text == null) return;
        // With no selection the lead index is -1, so pasting starts at row 0.
        int row0 = Math.max(0, getSelectionModel().getLeadSelectionIndex());
        // Pasting never starts in the row-number column.
        int col0 = Math.max(firstColumn(), getColumnModel().getSelectionModel().getLeadSelectionIndex());
        // Both \r\n and \n line ends are taken; split drops trailing empty lines.
        String[] lines = text.split("\r?\n");
        for (int i = 0; i < lines.length && row0 + i < getRowCount(); i++) {
            // Limit -1 keeps trailing empty cells, so "a,," sets three cells, the last two to "".
            String[] cells = lines[i].split("[\t,]", -1);
            // Rows and columns past the table's end are dropped; no rows are added.
            for (int j = 0; j < cells.length && col0 + j < getColumnCount(); j++) {
                int r = row0 + i, c = col0 + j;
                if (isCellEditable(r, c)) setValueAt(cells[j].trim(), r, c);
            }
        }
        repaint();
    }

    private String cell(int row, int col) {
        Object v = getValueAt(row, col);
        return v == null ? "" : v.toString();
    }

    /**
     * Writes the rows as shown, TAB-separated, or comma-separated with quotes where needed when
     * csv is set, after a header line of column names, and flushes the writer.
     */
    public void saveMe(BufferedWriter w, boolean csv) throws IOException {
        String sep = csv ? "," : "\t";
        int first = firstColumn();
        if (!numberedCols) {
            for (int c = first; c < getColumnCount(); c++) {
                if (c > first) w.write(sep);
                w.write(field(getColumnName(c), csv));
            }
            w.write("\n");
        }
        for (int r = 0; r < getRowCount(); r++) {
            for (int c = first; c < getColumnCount(); c++) {
                if (c > first) w.write(sep);
                w.write(field(cell(r, c), csv));
            }
            w.write("\n");
        }
        w.flush();
    }

    private static String field(String s, boolean csv) {
        if (s == null) return "";
        // A quote is doubled inside quotes: a"b becomes "a""b".
        if (csv && (s.indexOf(',') >= 0 || s.indexOf('"') >= 0 || s.indexOf('\n') >= 0))
            return "\"" + s.replace("\"", "\"\"") + "\"";
        return s;
    }

    /** Lets go of the model so that it no longer keeps this table. */
    public void closeIt() {
        printable = null;
        // setModel removes this table as a listener of the old model, so the old model no longer
        // holds it.
        setModel(new DefaultTableModel());
    }

    /** The pages are laid out when page 0 is asked for, and reused for the pages after it. */
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
        // A new printable at page 0 picks up changes to the table since the last print.
        if (pageIndex == 0 || printable == null)
            printable = getPrintable(PrintMode.FIT_WIDTH, null, null);
        return printable.print(g, pf, pageIndex);
    }
}
