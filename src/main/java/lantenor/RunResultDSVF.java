/*
 * Presents a result's values at the last row of the run matrix as a data set: point i has x lbnd +
 * i, with lbnd left at 0, and y from column offset + i.
 */
package lantenor;

import utils.math.Matrix;

public class RunResultDSVF extends XYDataset
{
	private Matrix mat;
	private int nel;	
	private int lbnd;
	private int row;
	private int col;

	public RunResultDSVF(Result r)
	{
		mat = r.get_mat();
		nel = r.nel;	
		col = r.get_offset();
		row = mat.getRows()-1;
	}

	public int getN()
	{
		return nel;
	}

	public double getX(int i)
	{
		return lbnd + i;
	}

	public double getY(int i)
	{
		return mat.get(row, col+i);
	}

}
