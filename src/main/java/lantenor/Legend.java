/*
 * PlotObj built from a view and background colour; calc returns 0 and draw paints nothing.
 */
package lantenor;

import graph.COutputView;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

public class Legend extends PlotObj {
	public Legend(COutputView cv, Color c) {
		super(cv, c);
	}
	protected int calc() {
		return 0;
	}
	protected void draw(Graphics gc, Point br, int y) {
	}
	
	private int lw;
	private int lc;
	private int sp;
};
