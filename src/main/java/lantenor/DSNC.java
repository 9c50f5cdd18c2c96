/*
 * XY dataset that copies the first N entries of two arrays into its own storage; the empty form
 * reports zero points and reads 0.0 at any index.
 */
package lantenor;

public class DSNC extends XYDataset {
	public DSNC() { N=0; x=null; y=null; }
	/**
	 * _x and _y must each hold at least _N values.
	 */
	public DSNC(int _N, double _x[], double _y[]) {
		N=_N; x = new double[N]; y = new double[N];
		for (int i=0; i<N; i++) {
			x[i] = _x[i];  y[i] = _y[i];
		}
	}
	public int getN() { return N; }
	public double getX(int i) { if (N==0) return 0.0;  else return x[i]; }
	public double getY(int i) { if (N==0) return 0.0;  else return y[i]; }

	private int N;
	private double x[], y[];
};
