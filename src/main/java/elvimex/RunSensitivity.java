/*
 * Estimates the sensitivity of every output to each optimization parameter by finite differences.
 * init asks for one step more than the number of parameters. Step 0 makes the baseline run. Each
 * later step k nudges parameter k−1, reruns the model and restores the value. It then turns each
 * non-first column of the new run into (perturbed − baseline)/delta and saves that run under the
 * parameter's name. Runs are committed at the end only if no exceptions were recorded.
 */
package elvimex;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import elvimex.services.SensitivityInfo;

import utils.math.Matrix;

public class RunSensitivity extends RunMultiple
{
	Run hrun;
	private int exceptions;
	private Vector rsparms;
	private SensitivityInfo sri;

	public RunSensitivity(Document d, Vector optParmList, QMsg msg) {
		super(d);
		rsparms = optParmList;
	}

	public RunSensitivity(Document d, Run r) {
		super(d, r);
	}

	protected int init() {
		return rsparms.size() + 1;
	}

	protected boolean step() {
		try {
			if (istep() == 0) {
				hrun = new Run(doc);
				if (!hrun.do_run(null))
					return false;
				exceptions = hrun.ex;
				return hrun.clean;
			}

			// otherwise calculate sensitivities
			double eps = .001;
			double v = getParam(istep() - 1);

			// The step is relative, 0.1% of the value, with an absolute fallback at zero: v = 50
			// gives delta 0.05, and v = 0 gives 0.001.
			double delta = v * eps;
			if (delta == 0.)
				delta = eps;

			setParam(istep() - 1, v + delta);
			Run htmp = new Run(doc);
			boolean ok = htmp.do_run(null);
			// The parameter is restored before the result is checked, so a failed run does not
			// leave the model perturbed.
			setParam(istep() - 1, v);

			if (!ok)
				return false;
			if (!htmp.clean) {
				exceptions = htmp.ex;
				return false;
			}

			if (hrun.vdim_chg())
				return false;			// this should never happen

			int c, sp = hrun.get_span();
			int i, np = hrun.get_npts();

			Matrix prun = hrun.get_data();
			Matrix ptmp = htmp.get_data();

			// Column 0 is kept as it is; every other column over the baseline's row count becomes
			// a difference quotient.
			for (c = 1; c < sp; c++)
				for (i = 0; i < np; i++)
					ptmp.set(i, c, (ptmp.get(i, c) - prun.get(i, c)) / delta);

			htmp.setLabel(getName(istep() - 1));
			doc.save_run(htmp, true);
			return true;
		} catch (Exception ex) {
			Logger.getLogger(RunSensitivity.class.getName()).log(Level.SEVERE, null, ex);
		}
		return false;
	}

	protected void finish() {
		if (exceptions == 0)
			doc.commit_runs();
	}

	protected double getParam(int i) {
		return model.getparam(((OptParm) rsparms.elementAt(i)).getSymIdx());
	}

	protected void setParam(int i, double d) {
		model.setParam(((OptParm) rsparms.elementAt(i)).getSymIdx(), d);
	}

	protected String getName(int i) {
		return model.getname(((OptParm) rsparms.elementAt(i)).getSymIdx());
	}
}
