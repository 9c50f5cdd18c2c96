package elvimex;

import WellaVan.Model;

import graph.COutputView;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingWorker;

import lantenor.Parm;
import lantenor.PrmID;
import lantenor.Result;
import lantenor.SymID;
import lantenor.VarID;

import utils.Debug;
import utils.math.Matrix;

/**
 * One run of a document's model: a result matrix with one column per scalar result or vector
 * element, its column headings, and the parameter ranges seen.
 */
public class Run {
	//
	private Document doc;
	public Model model;
	//
	private int vars[];				// array of model's result variables for this run
	//
	private String[] dataHeader;	// store column headings for Run Data only
	private double[] minimums;		// stores minimums for column values; used by Stats
	private double[] maximums;		// stores maximums for column values; used by Stats
	private String runLabel;
	//
	private int cols = 0;			// # of columns in source data (Run Data)
	private int rows = 0;			// # of rows    in source data (Run Data)
	//
	private HashMap resultsMap = new HashMap();
	public parm_info ivar;
	public int irun = 0;
	//
	private String label;	// text shown in the run suffix
	//
	public double et;
	public int ex;
	public int nsteps;
	//
	boolean clean;
	//
	private Vector<Result> res;
	private int nres;
	//
	public Parm[] parms;
	//
	public int nfreqs;
	//
	private Matrix data;	/* raw result data */
	private Matrix fftData;	/* exploded fft data */
	//
	private Task runworker;

	private final ProgressPanel progress_panel;
	private ProgressPanel batch_progress_panel = null;

	private boolean model_running = false;

	private boolean isbatchRun = false;

	private static final boolean _DBG = true;

	/**
	 * Powers of two, so they can be combined in one flag word.
	 */
	static final int e_invalid  = 1;
	static final int e_overflow = 2;
	static final int e_zerodiv  = 4;

	// ------------------------------------------------------------------------
	/***************************************************************************

	ftn	run : construct a run object for a document.
	par	d : Document.
	ret	void.
	pre	-

	***************************************************************************/

	public Run(Document d) {
	
		doc		= d;
		model	= d.getModel();

		progress_panel = new ProgressPanel(model);
	}

	public void setBatchRun(boolean state) {
		isbatchRun = state;
	}
	public void setBatchProgressPanel(ProgressPanel p) {
		batch_progress_panel = p;
	}

	public ProgressPanel getBatchProgressPanel() {
		return batch_progress_panel;
	}

	/**
	 * Polls model progress while the model runs on the caller's thread; clearing model_running
	 * ends every polling loop.
	 */
	class Task extends SwingWorker<Void, Void> {
		@Override
		public Void doInBackground() throws Exception {
			if (isbatchRun) {
				if (batch_progress_panel != null) {
					while (model_running) {
						batch_progress_panel.updateProgress((int) (model.getprogress() * 100));
						Thread.sleep(333);
					}
				}
			} else {
				// A half-second wait plus the under-40% check keeps the dialog hidden for runs
				// that finish or are nearly done quickly.
				Thread.sleep(500);
				if (model_running && model.getprogress() < 0.4) {
					progress_panel.setVisible(true);
				}
				while (model_running) {
					progress_panel.setTitle(cn.runProgressTitle);
					progress_panel.updateStatus(cn.runModelProgress);
					progress_panel.updateProgress((int) (model.getprogress() * 100));
					Thread.sleep(333);
				}
			}
			return null;
		}

		/**
		 * SwingWorker runs done() on the event dispatch thread once polling returns.
		 */
		@Override
		public void done() {
			if (isbatchRun) {
				if (batch_progress_panel != null) {
					batch_progress_panel.updateProgress(100);
				}
			} else {
				model_running = false;
				progress_panel.updateProgress(100);
				progress_panel.setVisible(false);
				progress_panel.dispose();
			}
		}
	}

	/**
	 * Returns the live matrix, not a copy; writes through it change this run.
	 */
	public Matrix get_data() {
		return data;
	}
	/***************************************************************************

	ftn	get_data : get one column of a run's data.
	par	col : index of column.
	ret	Matrix with a single column.
	pre	-

	***************************************************************************/

	public Matrix get_data( int col ) {
	 
		// Copies one column into a new single-column matrix; col is not range-checked here.
		Matrix mat = new Matrix(data.getRows(), 1);

		for ( int row = 0; row < mat.getRows(); row++ ) {
			 double val = data.get(row, col);
			 mat.set(row, 0, val);
		}

		return ( mat );
	}

	/***************************************************************************

	ftn	findVariableIdx : return index of column in Run Data containing the named variable
	ret	int variable index 0 based; -1 if not found.

	***************************************************************************/

	public int findVariableIdx(String variable) {

		String str;
		String[] header;

		header = getDataHeader();
		for (int i = 0; i < header.length; i++) {
			str = header[i];
			// Prefix match: "x" also matches "xy" or "x[2]", and the first matching heading wins.
			if (str.startsWith(variable)) {
				return i;
			}
		}
		return -1;
	}

	/***************************************************************************

	ftn	get_array : get an array of data for a particular column of a run.
	par	idx : index of column.
	pre	-
	ret	double[].

	***************************************************************************/

	public double[] get_array( int idx ) {
	 
		double[] ret = new double[data.getRows()];

		for ( int i = 0; i < data.getRows() ; i++ ) {
			ret[i] = data.get(i, idx);
		}

		return ( ret );
	}

	/***************************************************************************

	ftn	getVarIdx : return index of column in Run Data containing the specified variable
	ret	int column index of Run Data.  Note that first variable in Run Data starts with 0.

	***************************************************************************/

	public int getVarIdx( String name ) {
	 
		String str;
		String[] header;

		header = getDataHeader();
		for ( int i = 0; i < header.length; i++ ) {
			str = header[i];
			// Exact match only, so an element column needs its full heading such as "x[2]".
			if ( str.equals(name) ) {
				return i;
			}
		}

		return ( -1 );
	}

	/***************************************************************************

	ftn	get_array : get an array of data for a particular variable of a run.
	par	var : column heading of the variable.
	pre	-
	ret	double[], or null if not found.

	***************************************************************************/

	public double[] get_array( String var ) {

		// Stays null when no heading matches exactly.
		double[] ret = null;
		String[] header;
		String   str;

		header = getDataHeader();
		for ( int i = 0; i < header.length; i++ ) {

			str = header[i];
			if ( str.equals(var) ) {
				ret = get_array(i);
				break;
			} 
		}

		return ( ret );
	}

	/***************************************************************************

	ftn	set_data : replace a run's raw data with a copy of a matrix.
	par	mat : source matrix.
	pre	-
	ret	void.
	err	-

	***************************************************************************/

	public void set_data(Matrix mat) throws Exception, OutOfMemoryError {
	 
		data = new Matrix(mat);
	}

	/***************************************************************************

	ftn	setLabel : set run label.
	par	lbl : label.
	pre	-
	ret	void.
	err	-

	***************************************************************************/

	public void setLabel(String lbl) {
		label = lbl;
	}

	/***************************************************************************

	ftn	run.clone : create a run from another
	par	Run r : -
	ret	-

	***************************************************************************/

	public void clone(Run x) throws Exception {
	 
		// Same shape as x's data, but the values are not taken from x; callers fill the cells
		// afterwards.
		data = new Matrix(x.data.getRows(), x.data.getCols());

		int cu = x.res.size();

		res = new Vector();
		// Copy the result series of the other run
		for (int i = 0; i < cu; i++) {
			Result newResult = new Result(this, x.res.elementAt(i));
			res.addElement(newResult);
		}

		// Create the parm/value array actually used
		parms = new Parm[doc.get_nparms()];
		for (int i = 0; i < doc.get_nparms(); i++) {
			parms[i] = new Parm(x.parms[i].min, x.parms[i].max);
		}
	}

	// ------------------------------------------------------------------------
	/***************************************************************************

	ftn	log: output to the console. - Debugging
	par	s : -
	ret	void.
	err	-

	***************************************************************************/

	private static void log(String s) {
			System.out.println(s);
	}

	private static void log() {
			System.out.println();
	}

	/***************************************************************************

	ftn	dump : dump the run to the console. - Debugging
	pre	-
	ret	-
	err	-

	***************************************************************************/

	public void dump() {
		// could be a lot of output!
		System.out.println("Begin Run.dump() >>>>>>>>");
		System.out.println("Run #" + irun);
		model.dump();
		Debug.dumpArray(vars, "vars");
		System.out.println("<<<<< End Run.dump()");
	}

	/***************************************************************************

	ftn	get_span : return the span (c) of the run data matrix
	ret	int.

	***************************************************************************/

	public int get_span() {
		return ( data.getCols() );
	}

	/***************************************************************************

	ftn	get_npts : return the number of rows (r) in the run data matrix
	ret	int.
	pre	-

	***************************************************************************/

	public int get_npts() {
		return ( data.getRows() );
	}

	/***************************************************************************

	ftn : closeIt() : release the run's header and statistics references

	***************************************************************************/

	public void closeIt() {
		vars = null;
		dataHeader = null;
		minimums = null;
		maximums = null;
		resultsMap = null;
	}

	public int getRunNumber() {
	 
		return ( irun );
	}

	public void setRunLabel(String lbl) {
	 
		if ( lbl != null ) {
			// Stored wrapped as " (lbl)"; null keeps the previous label.
			runLabel = " (" + lbl + ")";
		}
	}

	public String getRunLabel() {
		if ( (runLabel != null) && (runLabel.length() > 0) ) {
			return ( runLabel );
		}
		return ( "" );
	}

	public String[] getDataHeader() {
	 
		return ( dataHeader );
	}

	public String[] getRunHeader() {
		throw ( new RuntimeException("Run.getRunHeader() OBSOLETE") );
	}

	public double[][] getRunFFTData() {
		throw ( new RuntimeException("Run.getRunFFTData() OBSOLETE") );
	}

	public String[] getRunFFTHeader() {
		throw ( new RuntimeException("Run.getRunFFTHeader() OBSOLETE") );
	}

	public Vector getRunNullclinesData( COutputView gp ) {
		throw ( new RuntimeException("Run.getRunNullclinesData() OBSOLETE") );
	}

	public String[] getRunNullclinesHeader() {
		throw ( new RuntimeException("Run.getRunNullclinesHeader() OBSOLETE") );
	}

	public String[] getRunTriggerHeader() {
		throw ( new RuntimeException("Run.getRunTriggerHeader() OBSOLETE") );
	}

	public double getMinimum( int column ) {
	 
		// Column statistics use rows and cols from the last do_run; an out-of-range column yields
		// 0 instead of throwing.
		if ( ( column < 0  ) || ( column >= cols ) ) {
			return ( 0 );
		}
	
		return ( minimums[column] );
	}

	public double[] getMinimums() {
		return ( minimums );
	}

	public double getMaximum( int column ) {
		if ( ( column < 0 ) || ( column >= cols ) ) {
			return ( 0 );
		}

		return ( maximums[column] );
	}

	public double[] getMaximums() {
		return ( maximums );
	}

	public double getMean( int column ) {
	 
		double sum = 0;

		if ( ( column < 0  ) || ( column >= cols ) ) {
			return ( sum );
		}

		for ( int r = 0; r < rows; r++ ) {
			sum += data.get(r, column);
		}

		return ( sum / rows );
	}

	public double[] getMeans() {
	 
		double[] means = new double[cols];

		for ( int i = 0; i < cols; i++ ) {
			means[i] = getMean(i);
		}

		return ( means );
	}

	public double getInitial( int column ) {
		if ( (column < 0) || (column >= cols) ) {
			return ( 0 );
		}

		return ( data.get(0, column) );
	}

	public double[] getInitials() {
	 
		double[] initial = new double[cols];
	
		for ( int i = 0; i < cols; i++ ) {
			initial[i] = data.get(0, i);
		}
	 
		return ( initial );
	}

	public double getFinal( int column ) {
		if ( ( column < 0 ) || ( column >= cols ) ) {
			return ( 0 );
		}

		return ( data.get(rows - 1, column) );
	}

	public double[] getFinals() {
		double[] fin = new double[cols];
	
		for ( int i = 0; i < cols; i++ ) {
			fin[i] = data.get(rows - 1, i);
		}
	 
		return ( fin );
	}

	public double getStandardDeviation( int column ) {
		double t0 = 0;
		double t1 = 0;

		if ( ( column < 0 ) || ( column >= cols ) ) {
			return ( t0 );
		}

		for ( int r = 0; r < rows; r++ ) {
			double v = data.get(r, column);
			t1 += v;
			t0 += v * v;
		}

		// Sample standard deviation, (n·Σv² − (Σv)²) / (n(n−1)). For values 1, 2, 3: (3·14 − 36) /
		// 6 = 1, so 1.
		return ( Math.sqrt( ( rows * t0 - t1 * t1 ) / (rows * (rows - 1) ) ) );
	}

	public double[] getStandardDeviations() {
		double[] std = new double[cols];

		for ( int i = 0; i < cols; i++ ) {
			std[i] = getStandardDeviation(i);
		}
	 
		return ( std );
	}

	/**
	 * Step count and error flags read from the model before they are stored in nsteps and ex.
	 */
	class run_info {
		int nsteps;
		int eflags;
	}

	// ------------------------------------------------------------------------
	/***************************************************************************

	ftn     do_run : do the actual run
	par     prun :
	pre     -
	ret     -
	err     -

	***************************************************************************/

	public boolean do_run( Run prun ) throws Exception {
	 
		// Runs the model synchronously while a worker shows progress, then builds the data matrix
		// and headings. With prun, its step count and elapsed time carry over. Returns false with
		// clean false on a model exception or when no rows come back.
		long   tc;
		int    col;
		run_info rinfo = new run_info();

		if ( prun != null ) {
			data  = prun.data;
			rinfo.nsteps = prun.nsteps;
			et    = prun.et;
		} else {
			et     = 0;
		}

		tc = System.currentTimeMillis();

		this.vars = model.getVars();
		try {
			// Must be set before the worker starts, or its polling loops exit at once.
			model_running = true;

			runworker = new Task();
			if (!isbatchRun) {
				// Closing the progress window only clears model_running, which ends the progress
				// polling.
				progress_panel.addWindowListener(new WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent windowEvent) {
						model_running = false;
					}
				});
			}
			runworker.execute();

			// Blocks until the model finishes and returns the number of rows produced.
			rows = model.run(vars, true);

			rinfo.nsteps = model.getnsteps();
			rinfo.eflags = model.get_eflags();

		   // Clearing this lets the worker's loop end so done() can run.
		   model_running = false;

			if (model.error() != null)
				clean = false;
		} catch (Exception ex) {
			model_running = false;

			System.out.println(ex.getMessage());
			ElviMex.app.post_emsg(doc, ex.getMessage());
			clean = false;
			return ( false );
		}

		try {

		if ( rows <= 0 ) {
			clean = false;
			return ( false );
		}

		RunPanel rd = ElviMex.app.toolbar.runPanel;
		rd.set_statmsg("building matrix");
		long progress= 0;
		rd.set_progress(progress);

		clean = (model.error() == null);
		cols = model.getNumElements(vars) - 1;
		data = new Matrix(rows, cols);
		dataHeader   = new String[cols];  // DATA Run
		minimums     = new double[cols];  // array of column minimums - used by Stats
		maximums     = new double[cols];  // array of column maximums - used by Stats
		col          = 0;
		int numVars = vars.length;
		for ( int cv = 0; cv < numVars; cv++ ) {
			int dims = model.getndim(vars[cv]);
			double[] tempArray = new double[rows];
			if ( dims == 0 ) {
				dataHeader[col] = model.getname(vars[cv]);
				model.getdata(vars[cv], tempArray);
				data.setColumn(tempArray, col);
				col++;
			} else {
				// one column per element, headed name[i,j,...] with 1-based indices
				int[] idx = new int[dims];
				for ( int d = 0; d < dims; d++ ) {
					idx[d] = 0;
				}
				int stoppoint = model.getdimsize(vars[cv], 0);
				// Odometer over the indices, last index fastest. Sizes 2×3 give headings a[1,1],
				// a[1,2], a[1,3], a[2,1] … a[2,3], and the loop stops once idx[0] reaches the
				// first size.
				while ( !(idx[0] == stoppoint) ) {
					dataHeader[col] = model.getname(vars[cv]);
					model.getdata(vars[cv], idx, tempArray);
					data.setColumn(tempArray, col);
					dataHeader[col] += "[";
					for ( int c = 0; c < dims; c++ ) {
						dataHeader[col] += idx[c] + 1;
						if ( c != dims - 1 ) {
							dataHeader[col] += ",";
						}
					}
					dataHeader[col] += "]";
					idx[dims - 1]++;
					for ( int c = dims - 1; c >= 0; c-- ) {
						if ( idx[c] == model.getdimsize(vars[cv], c) ) {
							// Leaves idx[0] at its size so the while test ends the loop.
							if ( c == 0 ) {
								break;
							}
							idx[c] = 0;
							idx[c - 1]++;
						}
					}
					col++;
				}
			}

			// Progress on a 0–1000 scale by variables done: 3 of 12 gives 250.
			progress = (long)(((double) cv / (double) numVars) * 1000);
			rd.set_progress(progress);
		}
		} catch (Exception ex) {
			model_running = false;

			System.out.println(ex.getMessage());
			ElviMex.app.post_emsg(doc, ex.getMessage());
			clean = false;
			return ( false );
		}

		// Elapsed seconds are added, so a run continued from prun reports its total time.
		et += ( System.currentTimeMillis() - tc ) / 1000.0;
		nsteps = rinfo.nsteps;
		ex     = rinfo.eflags;
		// Any model error flag marks the run unclean, although the data is kept.
		if ( ex != 0 ) {
			clean = false;
		}
	 
		int numsyms = model.countsym();

		// obtain one SymID per result (subscripted or scalar)
		if ( res == null ) {
			int nres = 0;
			res = new Vector<Result>();
			int off	= 0;
			for ( int i = 0; i < numsyms; i++ ) {
				if ( model.isresult(i) ) {

					model.getname(i);
					SymID symid = new SymID(this.model, vars[nres]);
					// instantiate a result from the symid
					Result r = new Result(this, symid, off);
					off += r.get_nel();
					res.addElement(r);
					nres++;
				}
			}
		}

		build_parms(prun);

		return ( true );
	}

	// ------------------------------------------------------------------------
	/***************************************************************************

	ftn     build_parms :
	par     prun :
	ret     -

	***************************************************************************/

	private void build_parms(Run r) {
		int npar = doc.get_nparms();
		parms	= new Parm[npar];
		Parm p = null;

		for ( int i = 0; i < npar; i++ ) {
			if ( r != null ) {
				p = r.parms[i];
			}
			else {
				p = new Parm(Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY);
			}
			if ( p == null ) {
				System.out.println("build_parms: p is null!");
			}
			parm_info pi;
			pi =  doc.get_parm_info(i);
			boolean vis = doc.vis_parm(pi);
			if ( vis ) {
				double x = doc.getModel().getparam(i);
				if ( x < p.min ) {
					p.min = x;
				}
				if ( x > p.max ) {
					p.max = x;
				}
			}
			parms[i] = p;
		}
	}

	/*--------------------------------------------------------------------------*

		ftn add_step : extend a run by one step

	*--------------------------------------------------------------------------*/

	public int add_step() throws Exception {

		// Returns the index of the new last row.
		data.add_row();
		int r = data.getRows() - 1;

		return ( r );    // the added row
	}

	public void del_step() throws Exception {
		data.del_row();
	}

	// ------------------------------------------------------------------------
	/***************************************************************************

	ftn     setup_parametric :
	par     na : number of runs.
	ret     -

	***************************************************************************/

	public void setup_parametric( Document d, parm_info iv, int na ) throws Exception {

		// Prepares an empty run for a parametric sweep. Column 0 holds the swept parameter iv,
		// followed by one Result per set bit among the low 8 bits of each result's class.
		int numsyms;

		Model      m      = d.getModel();

		// Counts the parameter column plus one for each selected class bit.
		nres		= 1;

		numsyms = m.countsym();
		for ( int i = m.si_base(); i < numsyms; i++ ) {
			if ( (Boolean) m.isresult(i) ) {
				int f = d.get_result_class(i);
				for ( int c = 0; c < 8; c++ ) {
					int b = f & (1 << c);
					if ( b != 0 ) {
						nres++;
					}
				}
			}
		}

		//  Initialize the result vector
		PrmID pid = new PrmID(m, iv.symidx);
		Result rc = new Result(this, pid, 0);
		this.res = new Vector<Result>();
		this.res.addElement(rc);

		int cols = 1;

		for ( int i = m.si_base(); i < numsyms; i++ ) {
			if ( (Boolean) m.isresult(i) ) {
				int f = d.get_result_class(i);
				for ( int c = 0; c < 8; c++ ) {
					int b = f & (1 << c);
					if ( b > 0 ) {
						SymID s = new SymID(m, i, c);
						// cols is the next free column: a parameter plus two scalar results take
						// columns 1 and 2, for 3 in total.
						rc = new Result(this, s, cols);
						this.res.addElement(rc);
						cols += rc.get_nel();
					}
				}
			}
		}

		this.data = new Matrix(na, cols);
		// Space for na rows, but the run starts with none; add_step appends them.
		this.data.setRows(0);
		this.ivar = iv;

		build_parms(null);
	}

	public boolean vdim_chg() {
		// True as soon as any result reports changed vector dimensions.
		Iterator i = this.res.iterator();   
		while ( i.hasNext() ) {
			Result r = (Result) i.next();
			if ( r.vdim_chg() ) {
				return ( true ); 
			}
		}

		return ( false );
	}

	// ------------------------------------------------------------------------
	/***************************************************************************

	ftn     get_suffix :
	ret     -

	***************************************************************************/

	public String get_suffix() {

		// Gives a suffix such as ":3(mean)", or ":3" when there is no label.
		String lb = ":" + irun;

		if ( label != null && label.length() > 0 )
			lb += "(" + label + ")";

		return ( lb );
	}

	public Result get_result(VarID vid) {

		Iterator i = this.res.iterator();

		while ( i.hasNext() ) {

			Result r = (Result) i.next();

			// First result whose id equals vid; null if none matches.
			if ( vid.equals( r.vid ) ) {
				return ( r );
			}
		}

		return ( null );
	}

	public Result get_result( int ix ) {
		return ( this.res.elementAt(ix) );
	}

	public int get_nres() {
		int nres = this.res.size();
		return ( nres );
	}
	// ------------------------------------------------------------------------
	/***************************************************************************

	ftn     refs :
	ret     -

	***************************************************************************/

	public int refs() {
		return ( 1 );
	}

} // END Run class
