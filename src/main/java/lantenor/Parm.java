/*
 * Mutable pair of public min and max bounds.
 */
package lantenor;

public class Parm {
	public Parm(double _min, double _max) { min=_min; max=_max; }
	public double min, max;
}
