package lantenor;

import utils.math.Matrix;

/**
 * One variable of a run against another, read from the run's matrix on each call, so a run that
 * is still growing shows its new rows. Element v of an array y variable is its column offset plus
 * v; an array x variable takes the same element.
 */
public class DS extends XYDataset {
	private Matrix mat;
	private int xcol, ycol;

	public DS(Result x, Result y, int v) {
		mat = y.get_mat();
		// A scalar x (nel 1) gives one column for every v. With x offset 0, y offset 4 and v 2, x
		// reads column 0 and y reads column 6.
		xcol = x.get_offset() + (x.nel > 1 ? v : 0);
		ycol = y.get_offset() + v;
	}

	public int getN() { return mat.getRows(); }
	public double getX(int i) { return mat.get(i, xcol); }
	public double getY(int i) { return mat.get(i, ycol); }
}
