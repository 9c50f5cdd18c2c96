/*
 * Paints the x-axis tick marks and labels below a histogram, reading bins, sizes, font and axis
 * from the shared HistogramPanel. paint starts with one label per bin. Whenever a label's integer
 * part is too wide for the space it has, it widens the spacing through getInterval and tries
 * again. It then draws a tick and label at every interval-th bin boundary, and possibly one at the
 * upper edge of the last bin.
 */
package elvimex;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPanel;

class SouthPanel extends JPanel
{
    HistogramPanel hist;

    public SouthPanel (HistogramPanel hist)
    {
        this.hist = hist;
        setBackground (hist.histBackground);
    }

    public Dimension getMinimumSize()
    {
        // Fixed at 30 by 30; the width comes from the surrounding layout.
        return new Dimension (30, 30);
    }

    public Dimension getPreferredSize()
    {
        return new Dimension (30, 30);
    }

    /**
     * Formats bin.min to two decimals by cutting, not rounding, and keeps any exponent. For
     * example, "3.14159E-4" gives the label "3.14E-4" and the left part "3", and "2.5" is padded
     * to "2.50".
     */
    private String getLongLabel (Bin bin, int i, FontMetrics fm)
    {
        String lab = "" + bin.min;
        String numPart = lab;
        String ePart = "";

        int eidx = lab.indexOf ("E");
        if (eidx >= 0) {
            ePart = lab.substring (eidx);
            numPart = lab.substring (0, eidx);
        }
        int idx = numPart.indexOf (".");
        if (idx < 0) {
            numPart = numPart + ".";
        }
        for (int k = 0; k < 2; k++) {
            int len = numPart.length();
            if (len < idx + 3) {
                numPart = numPart + "0";
            }
        }
        idx = numPart.indexOf (".");
        numPart = numPart.substring (0, idx + 3);

        bin.leftString = numPart.substring (0, idx);
        bin.leftWidth = fm.stringWidth (bin.leftString);
        bin.label = numPart + ePart;
        return numPart;
    }

    /**
     * Keeps only the integer part, so "12.75" becomes "12". Values in exponent form fall back to
     * the two-decimal long label.
     */
    private String getShortLabel (Bin bin, int i, FontMetrics fm)
    {
        String lab = "" + bin.min;
        int eidx = lab.indexOf ("E");
        if (eidx >= 0) {
            return getLongLabel (bin, i, fm);
        }
        else {
            int idx = lab.indexOf (".");
            if (idx < 0) {
                lab = lab + ".";
            }
        }
        int idx = lab.indexOf (".");
        bin.leftString = lab.substring (0, idx);
        bin.leftWidth = fm.stringWidth (bin.leftString);
        bin.label = bin.leftString;
        return bin.leftString;
    }

    /**
     * leftWidth measures the text before the decimal point. paint draws the label that far left of
     * the tick, so the decimal point lines up just right of the tick.
     */
    private void setLabel (Bin bin, int i, FontMetrics fm)
    {
        bin.label = hist.xaxis.tick_label (i);
        // we only want the left part
        int idx = bin.label.indexOf (".");
        if (idx < 0) {
            idx = bin.label.length();
        }
        bin.leftString = bin.label.substring (0, idx);
        bin.leftWidth = fm.stringWidth (bin.leftString);
    }

    private int numlabels = 0;
    /**
     * Example with 10 bins: from interval 1 the candidates are even 2 and odd 3. 10%2=0 is below
     * 10%3=1, so 2 is returned. From 2 the candidates are 4 and 3, giving remainders 2 and 1, so 3
     * is returned.
     */
    private int getInterval (int current_interval)
    {
        int nearest_even = 0;
        int nearest_odd = 0;

        // find the next even and odd intervals above the current one
        if (current_interval % 2 == 0) { // it's even
            nearest_even = current_interval + 2;
            nearest_odd = current_interval + 1;
        }
        else {
            nearest_even = current_interval + 1;
            nearest_odd = current_interval + 2;
        }
        // pick whichever of the two leaves the smaller remainder
        // when dividing the bins, preferring the odd one on a tie.
        if (hist.bins.size() % nearest_even >= hist.bins.size() % nearest_odd)
            return nearest_odd;
        return nearest_even;
    }

    public void paint (Graphics g)
    {
        super.paint (g);
        if (hist.displayData != null && hist.displayData.size() > 0) {
            g.setFont (hist.font);
            FontMetrics fm = g.getFontMetrics();
            g.setColor (hist.histTextColor);
            Bin bin;
            int i;

            Dimension histDim = hist.histCanvas.getSize();
            // Integer division. When the canvas has fewer pixels than bins this is 0 and nothing
            // is painted.
            int binWidthPixels = histDim.width / hist.numBins;
            if (binWidthPixels <= 0) {
                return;
            }
            Dimension westDim = hist.westPanel.getSize();
            Dimension southDim = hist.southPanel.getSize();

            boolean success = false;
            int interval = 1;
            int attempt = 0;
            // the main reason for looping is to guess, then try
            // again when necessary.
            while (!success) {
                int xatt = attempt;
                if (attempt == 0)
                    xatt = 1;
                success = true;
                // create labels
                for (i = 0; i < hist.bins.size(); i++) {
                    bin = hist.bins.elementAt (i);
                    bin.label = null;
                }
                // Keeps the width of ".0000" free to the right of each tick for the decimal part.
                int margin = fm.stringWidth (".0000");
                for (i = 0; i < hist.bins.size() && success; i++) {
                    bin = hist.bins.elementAt (i);
                    setLabel (bin, i, fm);
                    // A label fails when its integer part is wider than interval bins minus the
                    // margin. The first failure ends the pass and grows the interval for the next
                    // one.
                    if (bin.leftWidth > binWidthPixels * interval - margin) {
                        success = false;
                        // for the next loop through
                        interval = getInterval (interval);
                    }
                }
                if (success) {
                    int x = westDim.width;
                    for (i = 0; i < hist.bins.size() && success; i++) {
                        bin = hist.bins.elementAt (i);
                        // Ticks sit on the left edge of every bin whose index is a multiple of
                        // interval, while x advances one bin width per bin.
                        if (i % interval == 0) {
                            g.drawLine (x, southDim.height - fm.getHeight() * 2, x, southDim.height - (int) (fm.getHeight() * 1.5));
                            if (bin.label != null) {
                                g.drawString (bin.label, x - bin.leftWidth - 1, southDim.height);
                            }
                        }
                        x = x + binWidthPixels;
                    }
                    // always do the last bin (the one out of range)
                    // but only do labels that are aligned.
                    if (i % interval == 0) {
                        Bin b = null;
                        bin = hist.bins.lastElement();
                        b = new Bin (bin.max, bin.max);
                        b.count = bin.count;
                        setLabel (b, i, fm);
                        g.drawLine (x, southDim.height - fm.getHeight() * 2, x, southDim.height - (int) (fm.getHeight() * 1.5));
                        g.drawString (b.label, x - b.leftWidth - 1, southDim.height);
                    }
                }
                attempt++;
            }
        }
    }
}
