/*
 * Bundles a column index, an XY dataset, begin and end indices and a weight.
 */
package elvimex;

import lantenor.XYDataset;

public class CFEFitSpec {
	public int vcol;
	public XYDataset data;
	public int begin, end;
	public double weight;

	public CFEFitSpec(int c, XYDataset d, int b, int e, double w) {
		vcol = c;
		data = d;
		begin = b;
		end = e;
		weight = w;
	}
}
