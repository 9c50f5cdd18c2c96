/*
 * Displays a histogram of one numeric series chosen from a row of data buttons, with a scrollbar
 * for the bin count and labels for N, the mean and the standard deviation. Buttons either carry
 * their own values or, when built from a graph table, hold none and have their column read from
 * the table when selected. selectVariable and setDisplayData put a series into displayData. recalc
 * then finds min and max, lets the shared xaxis round the range, builds equal-width bins, counts
 * values into them, refreshes the labels and repaints the canvas and side panels, which are all
 * built around this panel. Resizing and changing the bin count both trigger recalc, and color
 * changes repaint every sub-panel.
 */
package elvimex;

import graph.COutputFrame;
import graph.COutputView;
import graph.GraphTablePanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import lantenor.Axis;

import utils.ColorNotifier;
import utils.PrintPreview;

/**
 * Listens to its own scrollbar and debug buttons, receives color choices through ColorNotifier and
 * renders for print preview as a Printable.
 */
public class HistogramPanel extends DocPanel
        implements ActionListener, AdjustmentListener, ColorNotifier, Printable {
    /**
     * Upper bound for the bin count, used both by the clamp in setNumBins and as the scrollbar
     * maximum.
     */
    private int histogramMaxBins = 101;
    public static String id = "elvimex.HistogramPanel";

//
// Global variables
//
    Vector params = new Vector();

    public boolean canSave() {
        return false;
    }

    public void setLayout(LayoutManager mgr) {
        super.setLayout(mgr);
    }

    public HistogramPanel() {
        boolean debug = false;


        // Fills the eight-entry palette held in colors, in this order.
        colors.addElement(Color.red);
        colors.addElement(Color.yellow);
        colors.addElement(Color.gray);
        colors.addElement(Color.blue);
        colors.addElement(Color.pink);
        colors.addElement(Color.cyan);
        colors.addElement(Color.magenta);
        colors.addElement(Color.orange);

        setLayout(new BorderLayout(10, 10));

        //
        // NORTH
        //
        add(northPanel, BorderLayout.NORTH);

        //
        // CENTER
        //
        graphPanel.setBackground(histBackground);
        graphPanel.setLayout(new BorderLayout());
        graphPanel.add(westPanel, BorderLayout.WEST);
        graphPanel.add(histCanvas, BorderLayout.CENTER);
        graphPanel.add(eastPanel, BorderLayout.EAST);
        graphPanel.add(southPanel, BorderLayout.SOUTH);
        histCanvas.setBackground(histBackground);

        graphPanel.setBackground(Color.green);
        add(graphPanel, BorderLayout.CENTER);

        //
        // SOUTH
        //
        controlPanel.setLayout(new BorderLayout());
        // The bin scrollbar sits above the info labels, and its events arrive in
        // adjustmentValueChanged.
        controlPanel.add(binSB, BorderLayout.NORTH);
        binSB.addAdjustmentListener(this);

        // With debug false, the data-button panel fills the bottom slot; the true branch puts a
        // text-entry row there instead, wired to actionPerformed.
        if (debug) {
            debugPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
            debugPanel.add(updateButton);
            updateButton.addActionListener(this);
            debugPanel.add(clearButton);
            clearButton.addActionListener(this);
            debugPanel.add(dataField);
            dataField.setColumns(40);
            controlPanel.add(debugPanel, BorderLayout.SOUTH);
        } else {
            controlPanel.add(dataPanel, BorderLayout.SOUTH);
        }

        infoPanel.setLayout(new GridLayout(1, 3));  // 1 row, 3 col, even space

        infoPanel.add(numBinsLabel);
        infoPanel.add(numItemsLabel);
        infoPanel.add(meanLabel);


        controlPanel.add(infoPanel, BorderLayout.CENTER);
        add(controlPanel, BorderLayout.SOUTH);

        //
        // Finish
        //
        setBackground(histBackground);

        // setSize is overridden below, so this call already runs recalc on the empty displayData
        // vector, before set_ndigits is applied.
        setSize(600, 400);
        setName("Histogram");
        mp_which = MultiPanel.MP_MIDDLE;
        xaxis.set_ndigits(4);
    }

    @Override
    public boolean canExport() {
        return false;
    }

    @Override
    public void saveAs() {
    }

    @Override
    public boolean canPrint() {
        return false;
    }

    public void printPreview() {
        new PrintPreview(ElviMex.app, ElviMex.app.getPrinterJob(), ElviMex.app.getPageFormat(), this, getName() + " - Print Preview");
    }

    public void print() {
    }

    /**
     * A null name is ignored. Otherwise the matching button's data is shown, the button is
     * highlighted and the panel is retitled.
     */
    public void selectVariable(String name) {
        if (name == null) {
            return;
        }

        Component comps[] = dataPanel.getComponents();

        //
        // First see if we have a button with this name, and if so, reinstate the
        // vector if it was cleared
        //
        for (int j = 0; j < comps.length; j++) {
            // Every child of dataPanel is assumed to be a DataButton; any other component would
            // throw ClassCastException here.
            DataButton db = (DataButton) comps[j];
            String buttonName = db.getText();
            // The button match ignores case, but the table column lookup below uses exact equals.
            if (buttonName.equalsIgnoreCase(name)) {
                if (db.vec == null) {
                    boolean found = false;
                    int col = 0;
                    // break leaves the loop before col++ runs, so col still indexes the matching
                    // column; if nothing matches, found stays false and col is not used.
                    for (col = 0; table != null && col < table.getColumnCount() && ! found; col++) {
                        String colname = table.getColumnName(col);
                        if (name.equals(colname)) {
                            found = true;
                            break; // from col search loop
                        }
                    }
                    if (found) {
                        int rows = table.getRowCount();
                        Vector<Double> data = new Vector();
                        try {
                            for (int row = 0; row < rows; row++) {
                                // Each cell must be a Double. The doubleValue call makes a null
                                // cell throw NullPointerException instead of adding null to the
                                // data.
                                Double val = (Double) table.getValueAt(row, col);
                                val.doubleValue();
                                data.addElement(val);
                            }
                        } catch (ArrayIndexOutOfBoundsException aiob) {
                            System.out.println("index out of bounds");
                        }
                        // The table data is not stored in db.vec, so each later selection of this
                        // name reads the column again.
                        setDisplayData(name, data);
                    }
                } else {
                    setDisplayData(name, db.vec);
                }
            }
        }

        // Highlights only matching buttons and resets the rest. A name with no button leaves
        // displayData as it was, but it still deselects all buttons and retitles the panel.
        if (comps != null) {
            for (int j = 0; j < comps.length; j++) {
                DataButton db = (DataButton) comps[j];
                if (db.getText().equalsIgnoreCase(name)) {
                    db.setBackground(selectedButtonColor);
                    dataPanel.curDataButton = db;
                    // The histogram takes the selected button's own foreground color.
                    histForeground = db.foregroundColor;
                    invalidate();
                    repaint();
                } else {
                    db.setBackground(buttonBackgroundColor);
                }
            }
        }

        setTitle("Histogram: " + name);
        invalidate();
        validate();
    }

    /**
     * Returns true as soon as any data button has this color index, and false when there are no
     * buttons.
     */
    public boolean colorIsUsed(int idx) {
        Component comps[] = dataPanel.getComponents();
        if (comps != null) {
            for (Component elt : comps) {
                DataButton db = (DataButton) elt;
                if (db.colorIdx == idx) {
                    return true;
                }
            }
        }
        return false;
    }
    COutputFrame gtp;
    GraphTablePanel table;

    /**
     * A null frame is ignored and keeps the previous table. Otherwise the frame's table becomes
     * the data source and its column names become data buttons.
     */
    public void setGraphTabPanel(COutputFrame gtp) {
        if (gtp != null) {
            this.gtp = gtp;
            Vector<String> headers = new Vector();
            COutputView cview = this.gtp.get_cview();
            table = cview.getGraphTablePanel();
            int cols = table.getColumnCount();
            String xvar = cview.get_xvar().get_name();
            // Starts at column 1, so column 0 never gets a button. The column named after the
            // graph's x variable is skipped as well.
            for (int k = 1; k < cols; k++) {
                String colname = table.getColumnName(k);
                if (! colname.equals(xvar)) {
                    headers.add(colname);
                }
            }
            addDataButtonsFromGraph(headers);
        }
    }

    /**
     * Replaces every existing button with one per non-null header. Each new button has a null
     * vector, so selectVariable loads it from the table on demand.
     */
    public void addDataButtonsFromGraph(Vector headers) {
        if (headers != null) {
            dataPanel.removeAll();
            for (int i = 0; i < headers.size(); i++) {

                String colname = (String) headers.elementAt(i);
                if (colname != null) {
                    Vector<Double> vec = null;
                    addDataButton(colname, vec);
                }
            }
            histCanvas.invalidate();
            dataPanel.invalidate();
            invalidate();
            repaint();
        }
    }

    public void init() {
    }

    public void setDoc(Document doc) {
        this.doc = doc;
    }

    public boolean isClosable() {
        return true;
    }

    /**
     * Does nothing when the state is unchanged. Otherwise the west panel recalculates, and then it
     * and the canvas repaint.
     */
    public void setGrid(boolean on) {
        if (gridOn != on) {
            gridOn = on;
            westPanel.recalc();
            westPanel.invalidate();
            westPanel.repaint();
            histCanvas.invalidate();
            histCanvas.repaint();
        }
    }

    public void setMultiColor(boolean on) {
        if (multiColor != on) {
            multiColor = on;
            histCanvas.invalidate();
            histCanvas.repaint();
        }
    }

    /**
     * Called when the color chooser window closes: drops northPanel's handle to it and releases
     * the toggle button.
     */
    public void colorNotifierWindowClosing() {
        northPanel.cwc = null;
        northPanel.colorButton.setState(false);
    }

    /**
     * Stores the four colors in the hist fields and pushes the background to every sub-panel and
     * label. The three labels also get the text color, and dataPanel gets all four colors.
     */
    public void colorNotifierSetColors(Color background, Color foreground,
            Color textColor, Color gridColor) {
        histBackground = background;
        histForeground = foreground;
        histTextColor = textColor;
        histGridColor = gridColor;
        setBackground(background);
        histCanvas.setBackground(background);
        histCanvas.repaint();
        northPanel.setBackground(background);
        southPanel.setBackground(background);
        southPanel.invalidate();
        southPanel.repaint();
        westPanel.setBackground(background);
        westPanel.repaint();
        controlPanel.setBackground(background);
        controlPanel.repaint();
        eastPanel.setBackground(background);
        eastPanel.repaint();
        dataPanel.setColors(background, foreground, textColor, gridColor);
        numBinsLabel.setBackground(background);
        numBinsLabel.setForeground(textColor);
        numItemsLabel.setBackground(background);
        numItemsLabel.setForeground(textColor);
        meanLabel.setBackground(background);
        meanLabel.setForeground(textColor);
        debugPanel.setBackground(background);
        debugPanel.repaint();
        infoPanel.setBackground(background);
        infoPanel.repaint();
        invalidate();
        repaint();

    }

    /**
     * Each size and bounds override here reruns recalc after the resize, so bins and labels are
     * rebuilt on every layout change.
     */
    public void setSize(int width, int height) {
        super.setSize(width, height);
        recalc();
    }

    public void setSize(Dimension d) {
        super.setSize(d);
        recalc();
    }

    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        recalc();
    }

    public void setBounds(Rectangle r) {
        super.setBounds(r);
        recalc();
    }


//
    // Histogram specific stuff here
//
    public void setNumBins(int numBins) {
        // Clamps the value to 1..histogramMaxBins before rebuilding the bins; for example, 0
        // becomes 1 and 150 becomes 101.
        this.numBins = Math.max(1, numBins);
        this.numBins = Math.min(histogramMaxBins, this.numBins);
        recalc();
    }

    /**
     * name is not used. The vector is shown as given, and null makes recalc blank the labels.
     */
    public void setDisplayData(String name, Vector<Double> inData) {
        displayData = inData;
        recalc();
    }

    /**
     * Called after buttons are added or removed. Any exception from the deferred layout pass is
     * swallowed.
     */
    public void laterInvalidate() {
        //
        // Defer the layout refresh to the event dispatch thread
        //
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    southPanel.invalidate();
                    HistogramPanel.this.invalidate();
                    HistogramPanel.this.validate();
                    HistogramPanel.this.repaint();
                } catch (Exception e) {
                }
            }
        });
    }

    public DataButton addDataButton(String name, Vector<Double> data) {
        DataButton db = dataPanel.addDataButton(name, data);
        laterInvalidate();
        return db;
    }

    /**
     * Boxes each value into a new vector and delegates to the Vector overload.
     */
    public DataButton addDataButton(String name, double values[]) {
        Vector<Double> vec = new Vector();
        for (int i = 0; i < values.length; i++) {
            vec.addElement(values[i]);
        }
        return addDataButton(name, vec);
    }

    /**
     * Removes every button whose text matches, ignoring case, and schedules a deferred relayout
     * after each removal.
     */
    public void removeDataButton(String name) {
        Component comps[] = dataPanel.getComponents();
        for (int i = 0; i < comps.length; i++) {
            DataButton db = (DataButton) comps[i];
            String buttonName = db.getText();
            if (buttonName.equalsIgnoreCase(name)) {
                dataPanel.remove(db);
                laterInvalidate();
            }
        }
    }

    /**
     * Splits the string on whitespace, so "1 2.5 3" yields [1.0, 2.5, 3.0]. A non-numeric token
     * makes Double.valueOf throw NumberFormatException, and then no button is added.
     */
    public DataButton addDataButton(String name, String str) {
        Vector<Double> vec = new Vector();
        java.util.StringTokenizer st = new java.util.StringTokenizer(str);
        while (st.hasMoreTokens()) {
            vec.addElement(Double.valueOf(st.nextToken()));
        }
        return addDataButton(name, vec);
    }

    /**
     * A null array from the run gives a button with an empty, non-null vector.
     */
    public DataButton addDataButton(String varName, Run run) {
        double[] values = run.get_array(varName);
        Vector<Double> vec = new Vector();
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                vec.addElement(values[i]);
            }
        }
        return addDataButton(varName, vec);
    }

    /**
     * Only stores the two values and repaints the canvas; recalc is not run.
     */
    public void setDisplayParams(double textHeight, double topValue) {
        this.textHeight = textHeight;
        this.topValue = topValue;
        histCanvas.invalidate();
        histCanvas.repaint();
    }

    /**
     * Sample standard deviation with an N-1 divisor. For example, data 2, 4, 6 with mean 4 gives
     * squares 4, 0 and 4, so 8/2 = 4 and the result is 2. A single value gives 0/0, which is NaN.
     */
    private double calcStdev(double mean) {
        double sumSquares = 0;
        for (int i = 0; i < displayData.size(); i++) {
            double val = displayData.elementAt(i).doubleValue();
            double square = Math.pow((val - mean), 2);
            sumSquares += square;
        }
        int N = displayData.size();
        double stdev = Math.sqrt(sumSquares / (N - 1));
        return stdev;
    }

    /**
     * Rebuilds everything derived from displayData and numBins: the range, the bins, the counts,
     * maxBinCount and the three labels. It ends by repainting the west, south and canvas panels.
     */
    private void recalc() {
        double mean = 0;

        findMinMax();

        // Tell the Axis object how many divisions it should have.
        xaxis.scale.ndiv = numBins;
        xaxis.calc_scale(min, max);

        // Use xaxis to normalize numbers.
        xaxis.scale.ndiv = numBins;
        // From here on, min and max are the axis's rounded bounds rather than the raw data
        // extremes, so the bins span the axis range.
        min = xaxis.scale.min;
        max = xaxis.scale.max;

        // Calculate bins
        bins = new Vector(numBins);

        // Equal-width bins; for example, min 0, max 10 and 4 bins give 2.5 each: [0,2.5], [2.5,5],
        // [5,7.5], [7.5,10].
        intervalSize = (max - min) / numBins;

        double bottom = min;
        for (int i = 0; i < numBins; i++) {
            double binMax = bottom + intervalSize;
            // The last bin ends exactly at max, so rounding errors accumulated in bottom cannot
            // leave the top value outside every bin.
            if (i == (numBins - 1)) {
                binMax = max;
            }
            bins.addElement(new Bin(bottom, binMax));
            bottom += intervalSize;
        }

        // Count points in bins
        maxBinCount = 0;
        double sum = 0;
        if (displayData != null) {
            for (int k = 0; k < displayData.size(); k++) {
                double value = (displayData.elementAt(k)).doubleValue();
                // A value above the last bin's max gets null and is not counted.
                Bin bin = findBin(value);
                if (bin != null) {
                    bin.count++;
                    maxBinCount = Math.max(maxBinCount, bin.count);
                }
                // sum includes values that fell into no bin, so the mean covers all N values.
                sum += value;
            }

            // For an empty but non-null vector this is 0.0/0, so the mean is NaN.
            mean = sum / displayData.size();
            double stdev = calcStdev(mean);
            String stdevStr = lantenor.WindowUtils.fmtdec(stdev, 4);

            numBinsLabel.setText("Number of Bins = " + numBins);
            numItemsLabel.setText("N = " + displayData.size());

            String meanStr = lantenor.WindowUtils.fmtdec(mean, 4);
            meanLabel.setText("Mean = " + meanStr
                    + " Stdev = " + stdevStr);
        } else {
            numBinsLabel.setText("");
            numItemsLabel.setText("");
            meanLabel.setText("");
        }


        westPanel.recalc();
        westPanel.invalidate();
        westPanel.repaint();
        southPanel.invalidate();
        southPanel.repaint();
        histCanvas.invalidate();
        histCanvas.repaint();
    }

    /**
     * Linear search that returns the first bin whose max is at least the value. A value on a
     * boundary, such as 5 with the bins above, goes into the lower bin [2.5,5]. There is no
     * lower-bound check, so values below min land in the first bin.
     */
    private Bin findBin(double value) {
        for (int i = 0; i < bins.size(); i++) {
            Bin bin = bins.elementAt(i);
            if (value <= bin.max) {
                return bin;
            }
        }
        return null;
    }

    /**
     * With null or empty data, min stays at positive infinity and max at negative infinity, and
     * these are the values recalc passes to calc_scale.
     */
    public void findMinMax() {
        min = Double.POSITIVE_INFINITY;
        max = Double.NEGATIVE_INFINITY;

        if (displayData != null) {
            for (Double d : displayData) {
                double val = d.doubleValue();
                if (val > max) {
                    max = val;
                }
                if (val < min) {
                    min = val;
                }
            }
        }
    }

    /**
     * Only the debug buttons send events here. Update adds a button named "test" from the field's
     * text; Clear sets displayData to null, so recalc blanks the three labels.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == updateButton) {
            addDataButton("test", dataField.getText());
        } else if (e.getSource() == clearButton) {
            dataField.setText("");
            displayData = null;
            recalc();
        }

        histCanvas.invalidate();
        histCanvas.repaint();
    }

    /**
     * The user can reach values 2 to 100, because a JScrollBar's reachable maximum is its maximum
     * minus the extent of 1.
     */
    public void adjustmentValueChanged(AdjustmentEvent ae) {
        if (ae.getSource() == binSB) {
            setNumBins(ae.getValue());
        }
    }

    public int m_maxNumPage = 1;

    private final double printScaleFactor = 2;
    public int print(Graphics printerGraphics, PageFormat pageFormat,
            int pageIndex) throws PrinterException {

        // Only page 0 exists while m_maxNumPage is 1.
        if (pageIndex >= m_maxNumPage) // zero based
        {
            return Printable.NO_SUCH_PAGE;
        }

        printerGraphics.translate((int) pageFormat.getImageableX(),
                (int) pageFormat.getImageableY());

        int printerPageWidth = (int) (pageFormat.getImageableWidth() * printScaleFactor);
        int printerPageHeight = (int) (pageFormat.getImageableHeight() * printScaleFactor);

        java.lang.System.gc();
        return Printable.PAGE_EXISTS;
    }


//
// Class Variables
//
    private JPanel graphPanel = new JPanel();
    /**
     * histogramMaxBins is declared and initialized above this field, so it already holds 101 when
     * this initializer runs. The initial value of 10 matches numBins.
     */
    private JScrollBar binSB = new JScrollBar(JScrollBar.HORIZONTAL, 10, 1,
            2, histogramMaxBins);
    private JPanel controlPanel = new JPanel();
    private JPanel infoPanel = new JPanel();
    private JPanel debugPanel = new JPanel();
    private JLabel numBinsLabel = new JLabel();
    private JLabel numItemsLabel = new JLabel();
    private JLabel meanLabel = new JLabel();
    private JButton updateButton = new JButton("Update");
    private JButton clearButton = new JButton("Clear");
    private JTextField dataField = new JTextField();

    private double min;
    private double max;
    // Options
    public Color buttonBackgroundColor = Color.lightGray;
    public Color selectedButtonColor = Color.white;
    public boolean gridOn = false;   // default grid is off
    public Color histBackground = Color.WHITE;
    public Color histForeground = new Color(192, 58, 58);
    public Color histTextColor = Color.black;
    public Color histGridColor = new Color(211, 211, 211);
    public boolean multiColor = false;


    // Components
    public HistCanvas histCanvas = new HistCanvas(this);
    public WestPanel westPanel = new WestPanel(this);
    public SouthPanel southPanel = new SouthPanel(this);
    public NorthPanel northPanel = new NorthPanel(this);
    public EastPanel eastPanel = new EastPanel(this);

    // Data
    public int maxBinCount;
    /**
     * Starts at 10 to agree with the scrollbar's initial value.
     */
    public int numBins = 10;
    /**
     * Starts as an empty vector rather than null, so the constructor's recalc takes the statistics
     * branch.
     */
    public Vector<Double> displayData = new Vector();
    public Vector<Bin> bins = new Vector();
    public Vector<Color> colors = new Vector();
    public int colIdx = 0;
    public double intervalSize;

    // Details
    public boolean showHorizontalTicks = true;
    public Vector<Integer> horizontalTicks = new Vector();
    public int tickLength = 4;

    public double textHeight;
    public double topValue;

    public Font font = new Font("Dialog", Font.PLAIN, 12);

    public boolean showDataInput = false;
    private DataPanel dataPanel = new DataPanel(this);

    public Axis xaxis = new Axis("dummy x");

}
