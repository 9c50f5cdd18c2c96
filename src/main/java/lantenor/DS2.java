/*
 * Wraps a Matrix as a named XYZ dataset. The row and column counts give the grid size, each cell
 * is a Z value, and the matrix can be saved or copied out as a transposed array.
 */
package lantenor;

import java.io.BufferedWriter;
import java.io.IOException;

import utils.math.Matrix;

public class DS2 extends XYZDataset {
	public DS2(String name, Matrix mat) {
		setName(name);
		this.mat = mat;
	}
	public DS2(String name, double x[][]) throws Exception {
		setName(name);
		int m = x[0].length;
		int n = x[1].length;
		mat = new Matrix(m, n);
		// todo: copy values
		throw new Exception("DS2 matrix is not done yet!");
	}
	public int getM() { return mat.getRows(); }
	public int getN() { return mat.getCols(); }
	public double getZ(int i, int j) { return mat.get(i, j); }
	public void writeMatrix(BufferedWriter bw) throws IOException {
		mat.saveMe(bw);
	}
	/**
	 * Builds an n-by-m array so data[j][i] holds cell (i, j); a 2-row, 3-column matrix yields
	 * three arrays of length two. Returns null when no matrix is set.
	 */
	public double[][] getData() {
		if (mat==null) System.out.println("DS2.getData: mat is null!");
		if (mat == null) return null;
		int m = mat.getRows(), n = mat.getCols();
		double data[][] = new double[n][m];

		for (int i=0; i<m; i++)
			for (int j=0; j<n; j++)
				data[j][i] = mat.get(i, j);

		return data;
	}
	private Matrix mat;	
}
