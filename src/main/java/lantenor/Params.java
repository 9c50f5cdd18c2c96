/*
 * PlotObj with a light background tied to an output frame. It reads the parameter count from the
 * frame's document at construction; calc returns 0, draw does nothing and vstr gives " = ".
 */
package lantenor;

import graph.COutputFrame;
import graph.COutputView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;

public class Params extends PlotObj {
	/**
	 * Inside Params this name hides lantenor.Range.
	 */
	class Range {
		int symidx;
		double min, max;
	};

	/**
	 * frame must be stored before np is read, since the count comes through frame.getDoc().
	 */
	public Params(COutputView p, COutputFrame f) {
		super(p, bk_params);
		frame = f;
		np = frame.getDoc().get_nparms();
		pr = null;
	}

	public int calc(Graphics dc, Dimension size) {
		return 0;
	}
	
	void draw(Graphics dc, Point br, int y) {
		
	}

	String vstr(int idx) {
		return " = ";
	}

	private int np;
	private COutputFrame frame;
	private Range pr;
	private int vx;
	private String vstr;

	/**
	 * Static so it can be passed to the superclass constructor, where instance fields are not yet
	 * usable.
	 */
	static Color bk_params = new Color(255, 255, 240);
}
