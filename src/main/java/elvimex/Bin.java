/*
 * Holds one value range with its count, label and left text width.
 */
package elvimex;

class Bin {
	public int leftWidth;
	public String label;
	public String leftString;
	public double min, max;
	public int count;

	public Bin( double _min, double _max ) {
		min = _min;
		max = _max;
	}
}
