/*
 * Draws a fixed 28x30 strip for a histogram, painted in the histogram's background colour.
 */
package elvimex;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

class EastPanel extends JPanel {
    
    private HistogramPanel hist;
    
    public EastPanel(HistogramPanel hist) {
        this.hist = hist;
        setBackground(hist.histBackground);
    }//constructor
    
    public Dimension getMinimumSize() {
        return new Dimension(28, 30);
    }//getMinimumSize
    
    public Dimension getPreferredSize() {
        return new Dimension(28, 30);
    }//getPreferredSize
    
    public void paint(Graphics g) {
        super.paint(g);
        // Sets the histogram's text colour after normal painting, but nothing is drawn with it.
        g.setColor(hist.histTextColor);
    }//paint
}
