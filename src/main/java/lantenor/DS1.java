package lantenor;

import java.io.BufferedWriter;
import java.io.IOException;

import utils.math.Matrix;

/**
 * An imported x-y dataset; the values are copied in, so later changes to the source do not show.
 */
public class DS1 extends XYDataset {
	private double[] x, y;

	public DS1(String name) {
		setName(name);
		// Empty, so getN is 0.
		x = new double[0];
		y = new double[0];
	}

	/**
	 * Column xc of m gives x and column yc gives y.
	 */
	public DS1(String name, Matrix m, int xc, int yc) {
		setName(name);
		int n = m.getRows();
		x = new double[n];
		y = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = m.get(i, xc);
			y[i] = m.get(i, yc);
		}
	}

	/**
	 * d[0] holds x and d[1] holds y.
	 */
	public DS1(String name, double[][] d) {
		setName(name);
		// Cloned, so the caller may reuse d. N is the length of d[0], and d[1] must be at least as
		// long.
		x = d[0].clone();
		y = d[1].clone();
	}

	public int getN() { return x.length; }
	public double getX(int i) { return x[i]; }
	public double getY(int i) { return y[i]; }

	/**
	 * Returns a copy as [2][N]: row 0 is x, row 1 is y.
	 */
	public double[][] getData() {
		// Copies, so the caller cannot change this dataset through the result.
		return new double[][] { x.clone(), y.clone() };
	}

	public XYRange getRange() {
		return new XYRange(this);
	}

	/**
	 * Spectrum of this dataset; its range is added into range.
	 */
	public XYDataset getFFT(XYRange range) throws Exception {
		// Throws for fewer than 4 points or for x that does not increase from first to last.
		DSFFT fft = new DSFFT(this);
		// The spectrum's extent is added into the caller's range; this dataset's own range is not
		// changed.
		range.add(fft);
		return fft;
	}

	/**
	 * Writes the two columns x, y as a matrix.
	 */
	public void writeMatrix(BufferedWriter bw) throws IOException {
		// An N x 2 matrix, x in column 0 and y in column 1.
		Matrix m = new Matrix(x.length, 2);
		for (int i = 0; i < x.length; i++) {
			m.set(i, 0, x[i]);
			m.set(i, 1, y[i]);
		}
		m.saveMe(bw);
	}
}
