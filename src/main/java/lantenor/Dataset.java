/*
 * Plot settings for one XY series: its data, axis range, right-axis choice, colour, style, line
 * and point flags, label, group, source variable and an imported flag. getClosestPoint picks a
 * data point by distance scaled to the range, and getWorldPoint scores only point 0.
 */
package lantenor;

import java.awt.Color;

import elvimex.ElviMex;
import elvimex.prefStrs;

public class Dataset {

	public XYDataset data;
	public XYRange   range = new XYRange();
	public boolean   y2axis;
	private Color  color;
	public int       style;
	private boolean lines = true, points = false, filled = false;
	public String    label;
	public int       group;
	private YVarID      yv;	// remember which var it came from
	
	private boolean imported = false;

	/**
	 * Lines start on and points off; when the imported-data-with-circles preference is true (its
	 * default), this switches to unfilled points without lines. ElviMex.app must already exist.
	 */
	public Dataset() {
		boolean usePoints = ElviMex.app.prefs.getAsBoolean(
			prefStrs.Graph+"."+prefStrs.PlotImportedDataWithCircles, true);
		
		if (usePoints) {
			setPoints(true, false);
			setLines(false);
		}
	}
	/**
	 * data and range are assigned by reference, so this Dataset and ds share the same range
	 * object.
	 */
	public Dataset(Dataset ds) {
		data   = ds.data;
		range  = ds.range;
		y2axis = ds.y2axis;
		color  = ds.color;
		style  = ds.style;
		
		points = ds.points;
		lines  = ds.lines;
		filled = ds.filled;
		
		label = ds.label;
		group = ds.group;
		imported = ds.imported;
	}
	
	public void setImported(boolean d) {
		imported = d;
	}
	public boolean getImported() {
		return imported;
	}
	
	public void setPoints(boolean on, boolean filled) {
		points = on; this.filled = filled;
	}
	public void setLines(boolean on) {
		lines = on;
	}
	
	public boolean getLines() { return lines; }
	public boolean getPoints() { return points; }
	public boolean getFilled() { return filled; }
	
	public void setYVar(YVarID yv) { this.yv = yv; }
	public YVarID getYVar() { return yv; }
	public Color getColor() { return color; }
	public void setColor(Color c) { color = c; }
	/**
	 * Returns {x, y, d} for the nearest data point, where d is squared distance with each axis
	 * divided by its range width. Ranges 0..10 and 0..100 with point (1, 10) and query (0, 0) give
	 * 1/100 + 100/10000 = 0.02.
	 */
	public double[] getClosestPoint(double x, double y) {
		double point[] = new double[] {0.0, 0.0, 0.0};
		double dx = data.getX(0) - x, dy = data.getY(0) - y;

		double sx = (range.x.max() - range.x.min()),
		       sy = (range.y.max() - range.y.min());

		sx *= sx; sy *= sy;
		point[0] = data.getX(0);
		point[1] = data.getY(0);
		point[2] = dx*dx/sx + dy*dy/sy;

		// Point 0 is already scored, and only a strictly smaller distance replaces the best, so
		// ties keep the earliest point; data needs at least one point.
		for (int i=0, n=data.getN(); i<n; i++) {
			dx = data.getX(i) - x;
			dy = data.getY(i) - y;

			double dist2 = dx*dx/sx + dy*dy/sy;
			if (dist2 < point[2]) {
				point[0] = data.getX(i);
				point[1] = data.getY(i);
				point[2] = dist2;
			}
		}

		return point;
	}
	/**
	 * Uses the same scaled distance as getClosestPoint but scores point 0 only, returning its {x,
	 * y, d}.
	 */
	public double[] getWorldPoint(double x, double y) {
		double point[] = new double[] {0.0, 0.0, 0.0};
		double dx = data.getX(0) - x, dy = data.getY(0) - y;

		double sx = (range.x.max() - range.x.min()),
				sy = (range.y.max() - range.y.min());

		sx *= sx; sy *= sy;
		point[0] = data.getX(0);
		point[1] = data.getY(0);
		point[2] = dx*dx/sx + dy*dy/sy;

		return point;
	}
}
