/*
 * Copies a Dataset's settings and splits a trigger series into traces, starting a new one at each
 * nonzero value that follows a zero; the x range is the range built while adding traces.
 */
package lantenor;

public class IDataset extends Dataset {
	public IDataset(Dataset ds, XYDataset trig) {
		super(ds);
		ptl = new TraceList();
		Range r = new Range();
		
		int start = 0, end = 0, npts = trig.getN();
		boolean prime = false;	// set once a zero trigger value has been seen
		// For y = 1,0,0,2,3,0,4 boundaries fall at index 3 and 6. The do-while reads index 0
		// before testing the count, so trig should hold at least one point.
		do {
			if (trig.getY(end) == 0.0)
				prime = true;
			else if (prime) {
				ptl.add_trace(trig, start, end, r);
				start = end;
				prime = false;
			}
		} while (++end < npts);
		
		ptl.add_trace(trig, start, end, r);
		range.x = r;
	}
	
	public IDataset(Dataset ds) {
		super(ds);
	}
		
	TraceList ptl;
}
