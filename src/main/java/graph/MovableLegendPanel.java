package graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;

import elvimex.Document;
import elvimex.ElviMex;
import elvimex.prefStrs;

import lantenor.Axis;
import lantenor.IDataset;

/* This is a special type of panel that is added to a MainPanel
   If it is visible, it will appear next to the dataset it is tied to,
   or show the legend of all datasets if it is tied to none.
*/

public class MovableLegendPanel extends MovablePanel {

	/**
	 * These grow as labels are measured and wmin never shrinks, so the panel keeps the width of
	 * the widest label it has drawn.
	 */
	private int wmin = 5, hmin = 5;
	private FontMetrics fm;
	
	float legendLineWidth = 2.0f;
	Stroke legendStroke = new BasicStroke(legendLineWidth);
	
	private COutputView gp;
	
	public IDataset soloDs; // the dataset we are tied to
	
	/**
	 * ds may be null; the panel then lists every dataset of the plot.
	 */
	public MovableLegendPanel(Container parent, IDataset ds, Document doc, COutputView gp) {
		super(parent, doc, "MovableLegend");
		this.gp = gp;
		soloDs = ds;
		
		// Not user-resizable, because paintComponent sizes the panel from its contents.
		canResize = false;
		canDelete = true;
		
		addGlassPane();
		validate();
	}
	
	
	/*
	 * show or hide this object
	 */
	public void setVisible(boolean on) {
		boolean splitLegend = ElviMex.app.prefs.getAsBoolean(prefStrs.Graph
				+ "." + prefStrs.SplitMovableLegend, false);
		
		if (on) {
			
			if (splitLegend && soloDs != null) {
				super.setVisible(true);
			} else {
				super.setVisible(true);
			}
		} else {
			super.setVisible(false);
		}
	}
	
	
	
	/**
	 * While this is false, hasConflict always returns false, so setLocation takes the first
	 * snapped point.
	 */
	private boolean preventOverlaps = false;

	// This function is used to determin if a position ix x, y
	// conflicts with any other movable legend objects or not.
	
	private boolean hasConflict(int x, int y) {
		// Tests the panel's current size placed at (x, y) against the other legend panels in the
		// main panel. Its own bounds are excluded.
		Dimension dim = this.getSize();
		
		if (preventOverlaps) {
			
			Rectangle myBounds = new Rectangle(x,y,dim.width,dim.height);
			
			Component comps[] = gp.mainPanel.getComponents();
			for (int i = 0; i < comps.length; i++) {
				Component comp = comps[i];
				if (comp instanceof MovableLegendPanel) {
					MovableLegendPanel mp = (MovableLegendPanel) comp;
					
					if (mp != this) {
						Rectangle rect = mp.getBounds();
						if (rect.intersects(myBounds)) return true;
					} // end not checking 'this'
				} // end check conflicts 
			} // end loop over components
		} // end if we prevent overlaps
		return false;
		
	}
	
	/*
	 * For a legend tied to a dataset, the requested location is snapped to
	 * the closest point of the dataset, stepping to the right until a spot
	 * without conflicts is found or the tries run out.
	 */
	public void setLocation(int x, int y) {
		
		// The pixel position is converted to data values, snapped to the dataset's closest point,
		// and converted back. Each retry moves x one pixel right, for at most 200 tries. If every
		// try conflicts, the last snapped point is used.
		if (soloDs != null) {
			boolean found = false;
			int tries = 0;
			int xint = 0; // integer locations
			int yint = 0;
			
			// convert to piece space before hand
			Axis xaxis = gp.get_axis(0);
			Axis yaxis = gp.get_axis(1);
			// Datasets plotted on the second y axis must be converted with axis 2, or the snap
			// lands at the wrong height.
			if (soloDs.y2axis) 
				yaxis = gp.get_axis(2);
			while (! found && tries < 200) {
				
				// convert back and forth to get the pretty location
				double xval = xaxis.getDouble(x);
				double yval = yaxis.getDouble(y);
				double[] a = soloDs.getClosestPoint(xval, yval);
				// convert back to pixel space
				xint = xaxis.getInteger(a[0]);
				yint = yaxis.getInteger(a[1]);
				if (! this.hasConflict(xint,yint)) {
					found = true;
				} 
				
				tries++;
				x++;
			}
			super.setLocation(xint, yint);
		} else {
			super.setLocation(x,y);
		}
	}
	
	
	/**
	 * Draw the color key and label of each shown dataset
	 */	
	public void paintComponent(Graphics gr) {
		Graphics2D g2d  = (Graphics2D) gr;
		if (g2d == null) return;
		super.paintComponent(g2d);
		Dimension dim = new Dimension(wmin,hmin);
		// Until the plot exists, only the background is painted.
		if (gp.plot == null) return; // plot is not ready
		int i = 0;
		int count = 0;
		for (i = 0; i < gp.plot.dsets.size(); i++) {
			IDataset ds = gp.plot.dsets.elementAt(i); 
			// may have a soloDS ...
			if (soloDs == null || soloDs == ds) {
				Color oldcol = g2d.getColor(); // save the old color
	
				fm = g2d.getFontMetrics();
				// Row height is 1.25 font heights; a 16-pixel font gives 20.
				hmin = fm.getHeight() + fm.getHeight() / 4; // some vspacing
				int hShift = hmin; // to offset the entry if needed
				if (soloDs == null) {
					// Listing all datasets, row i has its baseline at hmin*(i+1): 20, 40, 60 for
					// hmin 20.
					hShift = hmin + hmin * i; // shift down or up a bit
				} 
				g2d.setColor(ds.getColor());

				int LEFT_EDGE = 10; // offset from left of Panel
				int RIGHT_EDGE = 20; // where we put the string
				int LINE_LENGTH = 10; // for the 'key' line on the left
				
				int SPACE_PAD = fm.stringWidth(" ");
				int STRING_START = RIGHT_EDGE + SPACE_PAD;
				g2d.setStroke(legendStroke);
				
				// The key line sits half a font height above the baseline, moved down 3. With
				// height 16 and baseline 20 it is at y 15.
				g2d.drawLine(LEFT_EDGE, hShift - fm.getHeight() / 2 + 3, RIGHT_EDGE,
						hShift - fm.getHeight() / 2 + 3);
				g2d.setColor(oldcol);

				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				String s = " ";
				if (ds.label != null) {
					s = ds.label;
					
					
					g2d.drawString(s, STRING_START, hShift);
				} else {
					s = " ";
					g2d.drawString(s, STRING_START, hShift);
				}

				int CURRENT_WIDTH = STRING_START + fm.stringWidth(s);
				if (CURRENT_WIDTH > wmin) wmin = CURRENT_WIDTH;
				if (soloDs == null) 
					dim.height += hShift;
				else 
					dim.height = hmin;
				
				count++; // add to count
			}
		} // end loop over lines
		

		// fm stays null until an entry has been drawn. Until then the panel keeps its size.
		if (fm != null) {
			int newWidth = wmin + fm.stringWidth(" "); // an extra 'character...
			// Three entries with hmin 20 give a height of 68. The width is the end of the widest
			// label plus one space.
			int newHeight = hmin*(count) + 8; // spacing at end
			if (newWidth != this.getWidth() || newHeight != this.getHeight())
				this.setSize(newWidth, newHeight);
			
		}
		
	}

}
