package elvimex;

import utils.math.Matrix;

/**
 * Batch run whose steps are summed cell by cell into one "mean" run, plus "mean-sd" and "mean+sd"
 * runs when std is set. Column 0 (time) is never averaged and comes from run 0.
 */
public class RunAverage extends RunSeries {
	private boolean std;    // -true- if including standard-dev    
	
	private Run hsum;
	private Run hssq;
	private Run hmps;
	
	private Matrix pmps;
	private Matrix psum;
	private Matrix pssq;
	
	private int nrows;
	private int ncols;
	private int exceptions;

	/*--------------------------------------------------------------------------*

		ftn	RunAverage : ctor

	*--------------------------------------------------------------------------*/

	public RunAverage(Document d) {
		super(d);

		exceptions = 0;
	}

	/*--------------------------------------------------------------------------*

		ftn	RunAverage : ctor

	*--------------------------------------------------------------------------*/

	public RunAverage(Document d, CustomBatchRun cbr, boolean stdDev) {
		super(d, cbr);
		std = stdDev;
	}

	@Override
	/*--------------------------------------------------------------------------*

		ftn	sstep

	*--------------------------------------------------------------------------*/

	protected boolean sstep() throws Exception {
		
		try {
			Run hrun = new Run(doc);
			hrun.setBatchRun(true);
			hrun.setBatchProgressPanel(getBatchProgressPanel());
	
			if (!hrun.do_run(null)) return ( false );  // no special action
	
			hrun.setBatchRun(false);
	
			// An unclean run stops the batch; exceptions = -1 makes sfinish queue a retry instead
			// of committing.
			if (!hrun.clean) { // assume all bets are off
				exceptions = -1;
				return false;
			}
	        
			// This is the run's own matrix, so the writes below change hrun's data.
			Matrix prun = hrun.get_data();
			// Both start as copies of run 0; pssq holds plain values, not squares, until step 1
			// replaces it.
			if (psum == null) { // step 0
				psum = new Matrix(hrun.get_data());
			}
			if (pssq == null) { // step 0
				pssq = new Matrix(hrun.get_data());
			}
	
			if (istep() == 0) {	// save off run #0 info
				
				this.ncols = hrun.get_span();   // matrix column dimension
				this.nrows = hrun.get_npts();   // matrix row dimension
	            
				// Run 0 becomes the "mean" run, whose data sfinish replaces.
				hsum = hrun; // hold till later arrangements
	           
				return true;  // step 0
			}
			
			// Every later run must keep run 0's vector sizes, because cells are matched by
			// position.
			if (hsum.vdim_chg()) {
				ElviMex.app.post_emsg(doc, "Vector dims changed since initial run");
				return false;
			}
	
			if ((istep() == 1) && std) {
				// special case for doing std.deviation: psum still holds run 0
				for ( int c = 1; c < ncols; c++ ) {   // skip time column
					for ( int r = 0; r < nrows; r++ ) {
						double tsum = psum.get(r, c);
						double trun = prun.get(r, c);
	                    
						psum.set(r, c, tsum + trun);
						prun.set(r, c, tsum * tsum + trun * trun);	// sum of squares of runs 0 and 1
					}
				}
	            
				// Run 1 becomes the "mean-sd" run. Without std, hssq stays null and sfinish takes
				// the mean-only branch.
				hssq = hrun;
	            
				pssq = new Matrix(prun);
				
			} else {    // all other samples
				for ( int c = 1; c < ncols; c++ ) {   // skip time column
					for ( int r = 0; r < nrows; r++ ) {
						double t = prun.get(r, c);	// cel value
						double u = psum.get(r, c);	// cel sum
	                    
						u += t;
						psum.set(r, c, u);
					}
				}
	            
				if (std) {
					// accumulate the sum of squares for the std.dev
					for ( int c = 1; c < ncols; c++ ) {   // skip time column
						for ( int r = 0; r < nrows; r++ ) {
							
							double t = prun.get(r, c);   // current cell
							t *= t;                      // current cell squared
							double s = pssq.get(r, c);   // sum cell sq.
							
							s += t;
	                        
							pssq.set(r, c, s);   // new sum cell sq.
						}
					}
	            }
			}
	    
			// Time and step counts of all runs add up on the mean run.
			hsum.et += hrun.et;
			hsum.nsteps += hrun.nsteps;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
	/*--------------------------------------------------------------------------*

		ftn	sfinish

	*--------------------------------------------------------------------------*/

	protected void sfinish() {
		    
		try {
			if ( hsum != null ) {

				if (hssq != null) {
					// Cloned from hssq for its shape, results and parameter ranges; every cell is
					// then written.
					hmps = new Run(doc);	// source run for +stdDev
					hmps.clone(hssq);
					pmps = hmps.get_data();
	
					// copy time column to hmps special
					for (int i = 0; i < nrows; i++) {
						double time = pssq.get(i, 0);
						pmps.set(i, 0, time);
					}
	
					for ( int c = 1; c < ncols; c++ ) {   // skip time column
						for ( int r = 0; r < nrows; r++ ) {
	
							// istep() is used as the number of runs summed.
							int _istep = istep();
							double mean = psum.get(r, c) / _istep;
							double t = pssq.get(r, c);
							double meansq = mean * mean;
							// Sample variance from sums: |Σx² − n·mean²| / (n−1). For runs giving
							// 2 and 4: mean 3, (20 − 18) / 1 = 2, sd ≈ 1.41. abs keeps rounding
							// from giving sqrt a negative argument.
							double tsq = Math.abs(t - (_istep * meansq)) / (_istep - 1);
							double std = Math.sqrt(tsq);  
	
							psum.set(r, c, mean);
							pssq.set(r, c, mean - std);
							pmps.set(r, c, mean + std);
						}
					}

					hssq.et = hmps.et = hsum.et;
					hssq.nsteps = hmps.nsteps = hsum.nsteps;

					hsum.setLabel("mean");
					hssq.setLabel("mean-sd");
					hmps.setLabel("mean+sd");
	
					try {
						hsum.set_data(psum);
						hssq.set_data(pssq);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					doc.save_run(hsum, false);	// save repository version
					doc.save_run(hssq, false);
					doc.save_run(hmps, false);
				}
				else {
					for ( int c = 1; c < ncols; c++ ) {   // skip time column
						for ( int r = 0; r < nrows; r++ ) {
							double t = psum.get(r, c);
							
							int v = istep();
							
							t /= v;
							psum.set(r, c, t);
						}
					}
	    
					hsum.setLabel("mean");
	
					try {
						hsum.set_data(psum);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					doc.save_run(hsum, false);	// save repository version
				}
			}
	                
			// A failed batch queues a retry with a fresh RunAverage of the same settings and
			// leaves the runs uncommitted.
			if(exceptions != 0) {
				ElviMex.app.post_qmsg(new QMRetry(doc, new RunAverage(doc, cbr, this.std), exceptions, sparm(), 1));
			} else {
				doc.commit_runs();
				if (cbr != null) {
					cbr.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
