/*
 * Base class for runs over a series. init takes the step count either from a custom batch or from
 * the document's series for the parameter, and saves the parameter's current value. step applies
 * the value for each step before calling the subclass's sstep. finish restores the saved value
 * before sfinish.
 */
package elvimex;

public abstract class RunSeries extends RunMultiple
{
	public CustomBatchRun cbr;
	public Series ser;
	public double psave;
	public parm_info parm;

	public RunSeries(Document d) {
		super(d);
		cbr = null;
	}

	public RunSeries(Document d, CustomBatchRun cbr) {
		super(d);
		this.cbr = cbr;
		if (this.cbr == null) {
			parm = d.get_cur_mrparm();
		}
	}

	public RunSeries(Document d, parm_info pinfo) {
		super(d);
		cbr = null;
		parm = pinfo;
	}

	protected abstract boolean sstep() throws Exception;

	protected abstract void sfinish();

	protected parm_info sparm() {
		return parm;
	}

	protected int init() {
		if (cbr != null) {
			return cbr.getNumberOfRuns();
		}
		ser = doc.get_series(parm);
		// Returning zero steps when no series exists means no step is run.
		if (ser == null)
			return 0;
		if (parm != null) {
			int i = parm.symidx;

			psave = model.getparam(i);
		}
		return ser.numRuns;
	}

	protected boolean step() throws Exception, OutOfMemoryError {
		int idx = istep();

		if (parm != null) {
			doc.set_param(parm.symidx, ser.value(idx), true, false);
		} else if (cbr != null) {
			cbr.setParameters(idx);
		}

		return sstep();
	}

	protected void finish() {
		if (parm != null) {
			doc.set_param(parm.symidx, psave, true, true);
		}
		sfinish();
	}
}
