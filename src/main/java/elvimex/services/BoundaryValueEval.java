package elvimex.services;

import java.util.Vector;

import elvimex.Document;
import elvimex.ExFail;

/**
 * Returns one residual per boundary condition for the root finder.
 */
public class BoundaryValueEval extends RootEval {
	private Vector<BoundaryValueCondition> cond = new Vector();
	private int[] cc;  //Column to eval corresponding to cond[i] 
	private double tmax;  //Each eval runs up to the latest condition time
	
	public BoundaryValueEval(Document doc) {
		super(doc.getModel());

		cond = doc.get_bvp().cond;
		cc = new int[cond.size()];
		 
		//Find the condition with the latest time and run up to it
		mdl.clear_results();
		int timeIdx = mdl.findsyssym("TIME");
		mdl.set_result(timeIdx);
		tmax = mdl.getparam(mdl.findsyssym("STARTTIME"));
		
		for(int i=0; i<cond.size(); ++i) {
			mdl.setresult(cond.get(i).symIndex);
			if(cond.get(i).symTime > tmax) tmax = cond.get(i).symTime;
		}
		
		//Determine the columns to eval for each condition
		int c = 0;
		// Result columns are numbered in symbol order, and cc[j] is the column of condition j's
		// variable.
		for(int i=0; i<mdl.countsym(); ++i) if (mdl.isresult(i)) {
			for(int j=0; j<cond.size(); ++j) if (cond.get(j).symIndex == i) cc[j] = c;
			c++;
		}
	}

	public double[] eval() throws ExFail {
		// STOPTIME is the latest condition time only during the run; the document's value stays.
		int stop = mdl.findsyssym("STOPTIME");
		double docStop = mdl.getparam(stop);
		mdl.setParam(stop, tmax);
		try {
			run();
		} finally {
			mdl.setParam(stop, docStop);
		}
		double[] y = new double[cond.size()];
		double t, v;
		
		for(int i=0; i<cond.size(); ++i) {
			t = cond.get(i).symTime;
			
			//Use bisectional algorithm to find x1 and x2 such that
			//t > x1 and t < x2
			int l = 0;
			int u = bufbe.nrows()-1;
			// Bisection on the time column until rows l and u are adjacent around t.
			while(u-l > 1) { 
				int m = (l + u)/2;
				if(t < bufbe.get(m, 0)) {u = m;}
				else {l = m;}
			}
			
			//Linear interpolation using only two values
			y[i] = (u > l) ? ((t - bufbe.get(l, 0)) * bufbe.get(u, cc[i])
				+ (bufbe.get(u, 0) - t) * bufbe.get(l, cc[i]))/
				(bufbe.get(u, 0) - bufbe.get(l, 0)) : bufbe.get(l, cc[i]);
			
			v = cond.get(i).symValue;
			// A nonzero target gives the relative error (y-v)/v. A zero target leaves the
			// interpolated value itself as the residual.
			if( v != 0.0) { //Alternate relative errors
				y[i] = (y[i] - v)/v;
			}
		}
		
		return y;
	}
}
