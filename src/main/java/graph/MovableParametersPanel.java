/*
 * Shows the model's parameters as a two-column table in a scroll pane, in a movable panel that
 * cannot be resized or deleted. init builds the table only when the model has symbols, sizing the
 * panel to 180 pixels wide and 10 plus 15 per row high. Otherwise it keeps a small white panel and
 * paintComponent draws "No parameters". setBounds keeps that size while autosize is on, keeps the
 * panel below the toolbar and inside the view, and fits the scroll pane and glass panel to it.
 * Background and opacity changes are passed on to the table and its String cell renderer.
 */
package graph;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import elvimex.Document;
import elvimex.ElviMex;

/**
 * This class maintains and displays a movable panel with a table of the model's parameters
 *
 */
public class MovableParametersPanel extends MovablePanel {

    JTable table;
    /**
     * Pixel sizes: row height, total width and name column width, which leave 105 for the value
     * column; six rows give a height of 10 + 6*15 = 100.
     */
    int rowHeight = 15, rowWidth = 180, col0Width = 75;
    /**
     * Target size for autosize; 180x23 is kept when no table is built.
     */
    Dimension wantDim = new Dimension(rowWidth, 23);

    /** constructor */
    public MovableParametersPanel(Container parent, Document doc) {
        super(parent, doc, "MovableParameters");
        canResize = false;
        canDelete = false;
        // Called in the constructor before any other child exists, so the glass panel gets index 0
        // and stays above the scroll pane added later.
        addGlassPane();
    }

    /**
     * initialize this
     */
    @Override
    public void init() {
        if (doc != null && doc.getModel().countsym() > 0) {
            table = new MyTable(doc);

            table.getColumnModel().getColumn(0).setMinWidth(col0Width);
            table.getColumnModel().getColumn(0).setPreferredWidth(col0Width);
            table.getColumnModel().getColumn(1).setMinWidth(rowWidth - col0Width);
            table.getColumnModel().getColumn(1).setPreferredWidth(rowWidth - col0Width);
            table.setCellSelectionEnabled(false);
            table.setGridColor(Color.white);
            if (ElviMex.app.javaVersion > 140) {
                table.setFocusable(false);
            }
            wantDim.width = rowWidth;
            wantDim.height = 10 + table.getRowCount() * rowHeight;
            scrollPane = new JScrollPane(table);
            scrollPane.setBounds(0, 0, wantDim.width, wantDim.height);
            add(scrollPane);
            // setSize goes through the setBounds override, which with autosize on applies wantDim.
            setSize(wantDim);
        } else {
            setSize(wantDim);
            this.setBackground(Color.white);
        }

        // super.init places the panel at pos; setPrefs runs again because the constructor's call
        // happened before the table existed, so colour and opacity now reach the table.
        super.init();
        setPrefs();
    }

    public void addGlassPane() {
        add(glassPanel);
        Dimension dim = getSize();
        glassPanel.setSize(new Dimension(dim.width, dim.height));
        validate();
        repaint();
    }

    public void paint(Graphics gr) {
        super.paint(gr);
    }

    /**
     * overridden to fit the table and keep the panel below the toolbar and within the view
     * @param x
     * @param y
     * @param w
     * @param h
     */
    public void setBounds(int x, int y, int w, int h) {
        // While a document is loading, the bounds read from the file are kept unchanged.
        if (Document.loading) {// keeps the bounds as read from file
            super.setBounds(x, y, w, h);
            return;
        }
        // While autosize is on and a table exists, the caller's size is ignored in favour of
        // wantDim.
        if (autosize && table != null) { // resets width & height
            w = wantDim.width;
            h = wantDim.height;
        }
        int hToolbar = 30;
        int hView = parent.getHeight();
        if (h + y - hToolbar > hView) {
            y = hView - h;
        }
        if (y < hToolbar) {
            y = hToolbar;
        }
        // A panel taller than the view is cut to hView - 30. With hView 300 and h 400, y ends at
        // 30, h becomes 270, and the panel and scroll pane are 275 high.
        boolean scrollBar = h > hView;
        if (scrollBar) {
            h = hView - hToolbar;
        }
        if (table != null) {
            table.setBounds(2, 2, w - 10, h - 10);
        }
        super.setBounds(x, y, w, h + 5);
        if (scrollPane != null) {
            scrollPane.setBounds(0, 0, w, h + 5);
            if (glassPanel != null) {
                // When the height was cut, the glass panel is made 18 pixels narrower so it does
                // not cover the scroll pane's scroll bar.
                glassPanel.setSize(scrollBar ? w - 18 : w, h);
            }
        }
    }

    public void setBackground(Color color) {
        super.setBackground(color);
        if (table != null) {
            table.setBackground(color);
        }
    }

    public void setOpaque(boolean on) {
        super.setOpaque(on);
        if (table != null) {
            table.setOpaque(on);
            // The String cell renderer is matched to the panel's opacity so its cells follow the
            // same setting.
            TableCellRenderer r = table.getDefaultRenderer(String.class);
            if (r instanceof JComponent) {
                ((JComponent) r).setOpaque(on);
            } else {
                System.err.println("Renderer is not a component");
            }
        }
    }
    int oldWidth = 0, oldHeight = 0;

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Drawn when there is no document or the model reports no symbols, which is when init
        // builds no table.
        if (doc == null || (doc != null && doc.getModel().countsym() <= 0)) {
            g.drawString("No parameters", 5, 15);
        }
    }
}
