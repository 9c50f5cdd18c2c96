/*
 * Records one oscillation as a start and end index with a minimum value. The trace array is
 * attached later with setData. getLength is end minus start, so indices 10 and 25 give 15.
 */
package elvimex;

public class OscillationTrace {
    private int start;  // start index
    private int end;    // end index
    private double min;
    private double[][] mdata;  // osc trace

    public OscillationTrace(int s, int e, double m) {
	start = s;
	end = e;
	min = m;
	mdata = null;
    }

    public void setData(double[][] d) {
	this.mdata = d;
    }
    public double[][] getData() {
	return mdata;
    }
    public int getStart() {
	return start;
    }
    public int getEnd() {
	return end;
    }

    public int getLength() {
	return end-start;
    }

    public double getMin() {
	return min;
    }
    public void dump() {
	System.out.println("osctrace: start,end,length,min = "+start+", "+end+", "+getLength()+", "+min);
    }
}
