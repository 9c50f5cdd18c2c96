/*
 * Runs the model once per step of a parametric series and condenses each step into one row of a
 * single accumulated run, whose first column holds the parameter value. The per-step run is read
 * result by result, and bits of each result's class flag choose which statistics are appended as
 * columns: first value, last value, minimum, maximum, mean, sample standard deviation, and the X
 * and Y of the FFT peak. The first step creates both runs. Later steps add their elapsed time and
 * step count to the accumulated run. sfinish saves that run and, if exceptions were recorded,
 * queues a retry of a single run.
 */
package elvimex;

import lantenor.DSFFT;
import lantenor.Result;

import utils.math.Matrix;

public class RunParametric extends RunSeries
{
	/**
	 * Data from all runs.
	 */
	private Run hrun;
	private Run htmp;										// temporary run data
	private int exceptions;

	private static boolean DEBUG = false;			/* if true will dump all 
		result variables to std out for every element */

	public RunParametric(Document d) {
		super(d);
	}

	public RunParametric(Document d, parm_info p) {
		super(d, p);
	}

	/**
	 * Relies on RunSeries.step having already set the swept parameter, so the value read below
	 * matches the run just made.
	 */
	protected boolean sstep() throws Exception {
		if (istep() == 0) {						/* istep() is zero on the 1st calculation */
			htmp = new Run(doc);
		}
		if (!htmp.do_run(null)) {
			return false;
		}

		htmp.get_data();

		// A run with exceptions is still recorded unless the document is in extract-stop mode,
		// where this step aborts.
		if (!htmp.clean) {
			exceptions = htmp.ex;
			if (doc.get_xstop()) {
				return false;								/* not safe in extract mode */
			}
		}

		if (istep() == 0) {					/* istep() is zero on the 1st calculation */
			hrun = new Run(doc);
			hrun.setup_parametric(doc, sparm(), numRuns);
			hrun.et = htmp.et;
			hrun.nsteps = htmp.nsteps;
		} else {										/* accumulate elapsed time and step count */
			// Rows from later steps must line up with the columns laid out on the first step, so a
			// change in vector dimensions ends the series.
			if (htmp.vdim_chg()) {
				ElviMex.app.post_emsg(doc, "Vector dimensions have changed since the initial run.");
				return false;
			}
			hrun.et += htmp.et;
			hrun.nsteps += htmp.nsteps;
		}

		// Returns the index of the new row that this step fills, column by column.
		int row = hrun.add_step();
		Matrix prun = hrun.get_data();
		int col = 0;
		double value = model.getparam(sparm().symidx);

		prun.set(row, col++, value);				/* record parameter value */

		int sp = htmp.get_span();
		int ns = htmp.get_npts();

		int np = ns * sp;
		int nres = htmp.get_nres();

		if (DEBUG)													/* dump all results for debugging */
		{
			System.out.println("dumping results");
			for (int i = 0; i < nres; i++) {
				Result res = htmp.get_result(i);

				System.out.println("i = " + i);
				res.dump();
			}
		}

		Result res;
		// Result 0 is never summarized; the order of the flag blocks below fixes the column order
		// within the row.
		for (int i = 1; i < nres; i++) {
			res = htmp.get_result(i);

			Matrix psrc = res.get_run_data();
			int nel = res.get_nel();
			int f = doc.get_result_class(res.get_sym());

			// value in the first row
			if ((f & 1) != 0) {
				// Each result occupies nel consecutive source columns starting at its offset. For
				// example, offset 3 and nel 2 read columns 3 and 4 into the next two row columns.
				int e = res.get_offset();
				double val;
				for (int num_vars = 0; num_vars < nel; num_vars++) {
					val = psrc.get(0, e);
					prun.set(row, col, val);
					col++;
					e++;
				}
			}

			// value in the last row
			if ((f & 2) != 0) {
				int e = res.get_offset();
				double val;
				for (int num_vars = 0; num_vars < nel; num_vars++) {
					val = psrc.get(psrc.getRows() - 1, e);
					prun.set(row, col, val);
					col++;
					e++;
				}
			}

			// minimum
			if ((f & 4) != 0) {
				int e = res.get_offset();
				double val;
				double minval;

				for (int num_vars = 0; num_vars < nel; num_vars++) {
					// The minimum is seeded from row 0, and the scan covers the first ns rows.
					minval = psrc.get(0, e);

					for (int k = 0; k < ns; k++) {
						val = psrc.get(k, e);
						if (val < minval)
							minval = val;
					}

					prun.set(row, col, minval);
					col++;
					e++;
				}
			}

			// maximum
			if ((f & 8) != 0) {
				int e = res.get_offset();
				double val;
				double maxval;

				for (int num_vars = 0; num_vars < nel; num_vars++) {
					maxval = psrc.get(0, e);

					for (int k = 0; k < ns; k++) {
						val = psrc.get(k, e);
						if (val > maxval)
							maxval = val;
					}

					prun.set(row, col, maxval);
					col++;
					e++;
				}
			}

			// mean
			if ((f & 0x10) != 0) {
				int e = res.get_offset();
				double val;
				double sum;

				for (int num_vars = 0; num_vars < nel; num_vars++) {
					sum = 0.0;

					for (int k = 0; k < ns; k++) {
						val = psrc.get(k, e);
						sum += val;
					}

					prun.set(row, col, sum / ns);
					col++;
					e++;
				}
			}

			// standard deviation
			if ((f & 0x20) != 0) {
				int e = res.get_offset();
				double val;
				double sum;
				double ssq;

				for (int num_vars = 0; num_vars < nel; num_vars++) {
					sum = 0.0;
					ssq = 0.0;

					for (int k = 0; k < ns; k++) {
						val = psrc.get(k, e);
						sum += val;
						ssq += val * val;
					}

					// this is the sample std definition 
					double std = Math.sqrt((ssq - sum * sum / ns) / (ns - 1));

					prun.set(row, col, std);
					col++;
					e++;
				}
			}

			// Mask 0xc0 covers both FFT bits, so one FFT per element serves both the peak X column
			// and the peak Y column.
			if ((f & 0xc0) != 0) {
				try {
					int n = (nel > 0) ? nel : 1;
					int e = 0;
					DSFFT fft;

					// append peaks of fft
					for (int num_vars = 0; num_vars < nel; num_vars++) {
						fft = new DSFFT(res.get_data(null, e));

						if ((f & 0x40) != 0) {
							prun.set(row, col, fft.getX(fft.getPeak()));
							col++;
						}

						if ((f & 0x80) != 0) {
							prun.set(row, col, fft.getY(fft.getPeak()));
							col++;
						}

						e++;
					}
				} catch (Exception ex) {
					// Drops the partly filled row so the accumulated run holds no incomplete step.
					hrun.del_step();
					ElviMex.app.post_emsg(doc, ex.getMessage());
					return false;
				}
			}
		}
		return true;
	}

	protected void sfinish() {
		// hrun is still null if the first step failed before it was created.
		if (hrun != null)
			doc.save_run(hrun, false);
		if (exceptions != 0) {
			ElviMex.app.post_qmsg(new QMRetry(doc, new RunSingle(doc), exceptions, null, 1));
		}
		doc.commit_runs();
	}
}
