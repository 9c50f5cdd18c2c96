package elvimex.services;

import WellaVan.Model;

import elvimex.ExFail;

import utils.math.Matrix;

/**
 * Runs the model once and copies results for the variables returned by getVars into bufbe.
 */
public class BaseEval {
	public Model mdl;	
	
	//Base eval buffer
	Matrix bufbe;		//One column per variable of the base eval
	
	/*-----------------------------------------------------------------
	CTOR
	//-----------------------------------------------------------------*/
	public BaseEval(Model m) {
		mdl = m;
	}
	

	
	/*-----------------------------------------------------------------
	Do the base eval run:
	 get the array of vars to eval
	 run the model
	 put data (for the vars to eval) in the base eval buffer
	//-----------------------------------------------------------------*/
	public void run() throws ExFail {
		long et = 0, tc = System.currentTimeMillis();
		int[] vars;
		vars = mdl.getVars();
		int rows;
		String[] dataHeader=null;
		try
		{
			rows = mdl.run(vars, true);
			mdl.getnsteps();
		}
		catch(Exception ex)
		{
			// A failed model run is passed on to the caller.
			throw new ExFail(ex.getMessage());
		}
		
		if (rows > 0) {
			//Get the results
			int cols = mdl.getNumElements(vars) - 1;  // -1 for time autoadded
			try
			{
				dataHeader = new String[cols];

				bufbe = new Matrix(rows, cols);
			}
			catch(OutOfMemoryError x)
			{
				x.printStackTrace();
				throw x;
			}

			int col = 0;
			double[] tempArray;
			int dims;
			int numVars = vars.length;
			for (int cv=0; cv<numVars; cv++) {
				dims = mdl.getndim(vars[cv]);
				tempArray = new double[rows];
				if (dims == 0) {
					dataHeader[col] = mdl.getname(vars[cv]);
					mdl.getdata(vars[cv], tempArray);
					bufbe.setColumn(tempArray, col++);
				}
				else {
					int[] idx = new int[dims];
					for(int d=0; d<dims; ++d)
						idx[d] = 0;
					
					int stoppoint = mdl.getdimsize(vars[cv], 0);
					// Steps through every index combination of an array variable, last dimension
					// fastest, and stops when the first index reaches its size.
					while( idx[0] != stoppoint  ) {
						dataHeader[col] = mdl.getname(vars[cv]);
						mdl.getdata(vars[cv], idx, tempArray);
						bufbe.setColumn(tempArray, col);	
						
						dataHeader[col] = dataHeader[col] + "[";
						int c;
						for(c=0; c < dims; ++c) {
							// Header indices are 1-based, so idx {0,2} gives "name[1,3]".
							dataHeader[col] = dataHeader[col] + (idx[c] + 1);
							if (c!=dims-1)
								dataHeader[col] = dataHeader[col] + ",";
						}
						dataHeader[col] = dataHeader[col] + "]";
						col++;
						
						idx[dims-1]++;

						// Carries an overflow to the left like an odometer. Index 0 is left equal
						// to its size so the while loop ends. With sizes 2x3, {0,3} becomes {1,0}.
						for(c=dims-1; c >= 0; --c ) {
							if (idx[c] == mdl.getdimsize(vars[cv], c)) {
								if (c == 0)
									break;
								idx[c] = 0;
								idx[c-1]++;
							}
						}
					}
				}
			}
			et += (System.currentTimeMillis()-tc)/1000.;
		}
	}
}
