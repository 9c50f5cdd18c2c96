package elvimex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

/**
 * Paints the bins of a HistogramPanel as bars scaled to the panel's current size, with optional
 * cycling colors and grid lines at the panel's tick positions. Each paint resets the panel's
 * shared color index, so bar colors start over on every repaint.
 */
class HistCanvas extends JPanel {
	
	private HistogramPanel hist;

	public HistCanvas (HistogramPanel hist) {
		 this.hist = hist;
		}
	
	@Override
	public void paint(Graphics g) {
		super.paint(g);
		Dimension dim = getSize();
		
		// With no counts at all, only the background from super.paint is drawn.
		if (hist.maxBinCount == 0) return;

		// Integer division: a panel 405 pixels wide with 10 bins gives 40-pixel bars and leaves 5
		// pixels unused on the right.
		int binWidthPixels = dim.width / hist.numBins;
		// The text strip is kept free; a height of 220, textHeight of 20 and topValue of 50 give 4
		// pixels per count, so a count of 12 is 48 pixels tall.
		double heightPerCount = (dim.height - hist.textHeight) / hist.topValue;
		Rectangle rect = new Rectangle();
		rect.width = binWidthPixels;
		rect.x = 0;
		hist.colIdx = 0;
		Integer maxgridy = dim.height;
		Integer mingridy = 0;
		if (hist.gridOn) {
			// The grid spans from the last tick to the first, so the tick list must not be empty
			// while the grid is on.
			mingridy = hist.horizontalTicks.elementAt (hist.horizontalTicks.size()-1);
		    maxgridy = hist.horizontalTicks.elementAt (0);
		}
		
		for (int i=0; i<hist.bins.size(); ++i) {
			Bin bin = hist.bins.elementAt(i);
			rect.height = (int) (bin.count * heightPerCount);
			rect.y = dim.height - rect.height;
			Color curColor = hist.histForeground;
			if (hist.multiColor) {
				if (hist.colIdx >= hist.colors.size()) hist.colIdx = 0;
				curColor = hist.colors.elementAt(hist.colIdx++);
			}
			g.setColor(curColor);
			
			if (rect.height > 0) {
				// Bars are inset 2 pixels on each side and lifted by half the text height.
				g.fill3DRect(rect.x+2, rect.y-(int)hist.textHeight/2,
						rect.width-4, rect.height,
						true);				
			}
			
			if (hist.gridOn) {
				g.setColor (hist.histGridColor);
				g.drawLine (rect.x,  mingridy, rect.x, maxgridy);
			}
			rect.x += binWidthPixels;
		}

		// After the loop rect.x is the right edge of the last bar, which closes the grid on the
		// right.
		if	(hist.gridOn) {
			g.setColor (hist.histGridColor);
			g.drawLine (rect.x,  mingridy, rect.x, maxgridy);
		}

		if	(hist.gridOn) {
			g.setColor (hist.histGridColor);

			for (int i = 0; i < hist.horizontalTicks.size(); i++) {
				Integer yval = hist.horizontalTicks.elementAt(i);
				g.drawLine (0, yval, rect.x, yval);
			}
		}
	}
}
