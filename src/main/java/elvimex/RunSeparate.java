/*
 * Runs the model once per series step as a batch run and saves each result as its own run. When a
 * swept parameter exists, each run is labelled with its value to six decimals. The exception count
 * is overwritten on every step, so sfinish acts only on the latest count: it queues a retry if
 * that count is nonzero, or else commits and finishes any custom batch.
 */
package elvimex;

import lantenor.WindowUtils;

public class RunSeparate extends RunSeries
{

	private int exceptions;

	public RunSeparate(Document d) {
		super(d);
	}

	public RunSeparate(Document d, Run r) {
		super(d);
	}

	public RunSeparate(Document d, CustomBatchRun cbr) {
		super(d, cbr);
	}

	protected boolean sstep() throws Exception, OutOfMemoryError {
		Run run = new Run(doc);
		run.setBatchRun(true);
		run.setBatchProgressPanel(getBatchProgressPanel());
		if (!run.do_run(null)) {
			// A failed run clears the count, so sfinish does not offer a retry for it.
			exceptions = 0;
			return false;
		}

		run.setBatchRun(false);
		parm_info pinfo = sparm();
		if (pinfo != null) {
			String str = WindowUtils.fmtdec(model.getparam(pinfo.symidx), 6);
			run.setLabel(str);
		}

		doc.save_run(run, true);
		exceptions = run.ex;
		return run.clean;
	}

	protected void sfinish() {
		if (exceptions != 0) {
			ElviMex.app.post_qmsg(new QMRetry(doc, new RunSeparate(doc, cbr), exceptions, sparm(), 1));
		} else {
			doc.commit_runs();
			if (cbr != null) {
				cbr.finish();
			}
		}
	}
}
