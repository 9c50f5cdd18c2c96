/*
 * Accumulates bounds over added values: least, greatest, smallest nonzero magnitude, and flags for
 * an infinite value and for a zero.
 */
package lantenor;

public class Range {
	/**
	 * Starts empty: l at +infinity and u at -infinity, so the first value becomes both and min() >
	 * max() until then.
	 */
	public Range() {
		l = Double.POSITIVE_INFINITY;
		u = Double.NEGATIVE_INFINITY;
		m = Double.POSITIVE_INFINITY;
		b = z = false;
	}
	public Range(Range src) {
		l = src.l;
		u = src.u;
		m = src.m;
		b = src.b;
		z = src.z;
	}
	public void add(double x) {
		// NaN passes this test but fails every comparison, so it changes nothing.
		if (!Double.isInfinite(x)) {
			if (x  < l) l = x;
			if (x  > u) u = x;
			if (x != 0.0) {
				double ax = Math.abs(x);
				if (ax < m) m = ax;
			}
			else
				z = true;
		}
		else
			b = true;
	}
	void add(Range r) {
		if (r.l < l) l = r.l;
		if (r.u > u) u = r.u;
		if (r.m < m) m = r.m;
		b   |= r.b;
		z   |= r.z;
	}
	public double min()  { return l; }
	public double max()  { return u; }
	public boolean bad() { return b; }
	public double amin() { return m; }
	/**
	 * Largest magnitude from the bounds; l = -7, u = 3 gives 7.
	 */
	public double amax() { return -l > u ? -l : u; }
	/**
	 * True if an infinite value or a zero was added, since amin skips zeros.
	 */
	public boolean abad() { return b | z; }

	private double l, u, m;
	private boolean b, z;
}
