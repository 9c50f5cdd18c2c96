/*
 * Panel base for objects placed on an output view's plot. It keeps the view, its plot, a
 * background colour, a position defaulting to 0.5, 0.5 and a visibility flag.
 */
package lantenor;

import graph.COutputView;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPanel;

public class PlotObj extends JPanel {
	/**
	 * cv must not be null, since its plot field is read at once.
	 */
	public PlotObj(COutputView cv, Color c) {
		parentView = cv;
		plot = cv.plot;
		bk = c;
		x = y = 0.5;
		sx = sy = 0.0;
		vis = ccs = false;
	}
	
	public void setxy(double xx, double yy) {
		x = xx;
		y = yy;
	}
	public double getx() { return x; }
	public double gety() {return y; }

	/**
	 * Only records the flag; JPanel.setVisible is not called, so Swing visibility does not change
	 * here.
	 */
	public void setVisible(boolean s) {
		if (s != vis) {
			vis = s;
		}
	}

	/**
	 * Passing true clears ccs and has the view adjust its legend; the layout and invalidate steps
	 * run only while vis is set.
	 */
	public void update(boolean cc) {
		if (cc) {
			ccs = false;
			parentView.adjustLegend();
		}

		if (vis) {
			dolayout();
			invalidate();
		}
	}

	void paint(Graphics surf, Rectangle rc) { }
	
	private void dolayout() {

	}
	boolean OnEraseBkgnd(Graphics gc) { return true; }
	void OnPaint() { }
	void OnHScroll() { }
	void OnVScroll() { }
	boolean OnSetCursor() { return true; }
	int OnNcHitTest(Point pt) { return 0; }
	void OnNcLButtonDown(int c, Point pt) { }

	private COutputView parentView;
	private Plot plot;
	private Font font;
	private Color bk;
	private double x, y, sx, sy;
	private boolean vis, ccs;
	private CSize cs;

	private int lh;
};
