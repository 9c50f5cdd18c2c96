/*
 * Draws the vertical count axis to the left of a histogram. recalc picks a tick step from a fixed
 * list so ticks fall about five text lines apart. It then rounds the axis top up to a multiple of
 * that step, hands the scale to the HistogramPanel and records grid-line positions. paint draws
 * tick marks and count labels from the spacing recalc stored, so recalc must run before labels are
 * correct.
 */
package elvimex;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JPanel;

class WestPanel extends JPanel 
{
    /**
     * Set by recalc and read by paint: pixel gap between ticks, font line height and count step
     * per tick.
     */
    private double bestHeightPerMark, textHeight, bestModulo ;
    private HistogramPanel hist;
    
    public WestPanel (HistogramPanel hist) {
        this.hist = hist;
        this.setBackground(hist.histBackground);
    }
    
	public Dimension getMinimumSize() {
		return new Dimension(52, 30);
	}

	public Dimension getPreferredSize() {
		return new Dimension(52, 30);
	}

    public void recalc(){

        // Candidate steps alternate between 1 and 5 times a power of ten.
        double markArray[] = {1,5,10,50,100,500,1000,5000,10000,50000,100000,500000,1000000,5000000,10000000,50000000,100000000,500000000};

        Graphics g = hist.getGraphics();
	// No graphics yet, so the previous values are kept.
	if(g==null) return;
	g.setFont(hist.font);
	FontMetrics fm = g.getFontMetrics();

        textHeight = fm.getHeight();
    
        Dimension histDim = hist.histCanvas.getSize();

        // One text line is reserved so the top label fits.
        int westDisplayHeight =  histDim.height - (int)textHeight;
        double heightPerCount = (double) westDisplayHeight / (double) hist.maxBinCount ;      
        double wantHeightPerMark = textHeight  * 5.0;

        bestModulo = markArray[0];
        double bestDiff = Double.MAX_VALUE ;
        double modulo, heightPerMark, diff ; 
        bestHeightPerMark = Double.MAX_VALUE;

        // Example: height 300, text 15, so display 285; maxBinCount 57 gives 5 px per count and a
        // target of 75; step 10 gives 50 (diff 25) and beats 5 (25 px) and 50 (250 px); strict <
        // keeps the first of any tie.
        for (int k = 0; k < markArray.length; k++) {
        	modulo = markArray[k];
        	heightPerMark = heightPerCount * modulo ;

                diff = Math.abs(wantHeightPerMark - heightPerMark);

                if(diff < bestDiff) {
        		bestDiff = diff;
        		bestModulo = modulo ;
                	bestHeightPerMark = heightPerMark ;
        	}

	}

    
        int numMarks = 0;
        double topValue = 0;
        // topValue becomes the smallest multiple of the step above maxBinCount; 57 with step 10
        // gives 60, and the loop runs at least once.
        while(topValue <= hist.maxBinCount ) {
	numMarks++;
        topValue = numMarks * bestModulo;
        }
        // Rescales so topValue fills the display; 285 / 60 = 4.75 px per count, 47.5 px per tick.
        heightPerCount = westDisplayHeight / topValue;
        bestHeightPerMark = heightPerCount * bestModulo;
        hist.setDisplayParams(textHeight, topValue);
    if (bestHeightPerMark > 0){
        Dimension westDim = hist.westPanel.getSize();
        // Ticks start half a text line above the bottom and walk upward.
        double y = (double)westDim.height - textHeight/2.0;
        int i = 0;
        // The list is replaced each call and filled only when the grid is on.
        hist.horizontalTicks = new Vector<Integer>();
        while(y > 0){
	        if (hist.gridOn) hist.horizontalTicks.addElement((int)y);
	        y -= bestHeightPerMark;
            i += 1;
        }
    }    
	}

	public void paint(Graphics g) {
        	super.paint(g);

        	// draw the West panel
        	if (hist.maxBinCount > 0) {
	  
	  		g.setFont(hist.font);
 	  		FontMetrics fm = g.getFontMetrics();

	  		g.setColor(hist.histTextColor);
       
      		  	String str;
      		  	Dimension westDim = hist.westPanel.getSize();
      		  	double y = (double)westDim.height - textHeight/2.0;
      		  	int i = 0;
      		  	// Skips drawing when the panel is shorter than one text line or spacing is near
      		  	// zero, which would loop almost forever.
      		  	if (westDim.height > textHeight && bestHeightPerMark > 0.01) {
        			while(y > 0) {
 
        				if (hist.showHorizontalTicks) g.drawLine(westDim.width-hist.tickLength, (int)y, westDim.width, (int)y);
          				// Labels are tick index times step: 0, 10, 20 for step 10.
          				str = ""+(int)(bestModulo) * i;
          			
          				// Right-aligned one pixel left of the tick; the baseline moves down half a
          				// line to centre the text on it.
          				g.drawString(str, westDim.width-hist.tickLength-fm.stringWidth(str)-1, (int)y+(int)(textHeight/2.0));
	      
          				y -= bestHeightPerMark;
                			i += 1;
        			}
      		  	}
    		}

	}
}
