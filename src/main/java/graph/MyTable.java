package graph;

import javax.swing.JTable;

import elvimex.Document;

/**
 * The name and value table of a graph's parameter panel. It has no header: the panel sizes
 * itself to the rows alone.
 */
class MyTable extends JTable {

    public MyTable(Document doc) {
        super(new MyTableModel(doc));
        // With a null header no header row is drawn, even inside a scroll pane.
        setTableHeader(null);
    }
}
