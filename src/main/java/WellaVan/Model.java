package WellaVan;

/**
 * Wrapper for the WellaVan C++ class.
 */
public class Model {
	/**
	 * Symbol names looked up with findsym(). TRIGGER is lower case, unlike the others.
	 */
	public final static String STARTTIME = "STARTTIME";
	public final static String STOPTIME = "STOPTIME";
	public final static String DT = "DT";
	public final static String DTMIN = "DTMIN";
	public final static String DTMAX = "DTMAX";
	public final static String DTOUT = "DTOUT";
	public final static String TOLERANCE = "TOLERANCE";
	public final static String ROOTTOL = "ROOTTOL";
	public final static String TIME = "TIME";
	public final static String TRIGGER = "trigger";
	/* private data members */
	private long mptr64;
	private long dptr64;
	private String emsg;
	private final long pmc64; // ModelClient data

	/**
	 * Without a client, null goes to the native createProxyModelClient.
	 */
	public Model() {
		pmc64 = createProxyModelClient(null);
	}

	public Model(ModelClient mc) {
		pmc64 = createProxyModelClient(mc);
	}

	public static String version() {
		return "3.2.1";
	}

	public static native String get_engine_info();

	public void dump() {
		int i, n = countsym();
		System.out.println("******");
		System.out.println("\t\tModel.dump(): countsym() => " + n);
		System.out.println("\t\tsymname(param): isparam/isdisplay/isvar/isresv/isusersm/isresult");
		for (i = 0; i < n; i++) {
			double x = getparam(i);
			System.out.println("sym[" + i + "] = " + getname(i) + "(" + x + "):\t" + isparam(i) + "/"
					+ isdisplay(i) + "/" + isvar(i) + "/" + isresv(i) + "/" + isusersym(i) + "/" + isresult(i));
		}
		System.out.println("******");
	}

	/* returns the indexes of all result symbols, or null if there are none */
	public int[] getVars()
	{
		// Two passes over the symbols: the first counts result symbols, so the second fills an
		// array of exactly that size.
		int i, idx, numResults = 0, numsyms = countsym();
		for (i = 0; i < numsyms; i++)
			if (isresult(i))
				numResults++;
		if (numResults > 0) {
			int vars[] = new int[numResults];
			for (idx = 0, i = 0; i < numsyms; i++)
				if (isresult(i))
					vars[idx++] = i;
			return vars;
		}
		return null;
	}

	/** total number of elements of the given variables */
	public int getNumElements(int vars[]) {
		int j, i, nelem = 1, nnelem = 1;
		for (j = 0; j < vars.length; j++) {
			for (i = 0; i < getndim(vars[j]); i++)
				nelem *= getdimsize(vars[j], i);
			nnelem += nelem;
			nelem = 1;
		}
		return nnelem; /* always +1 */
	}

	/* return names of all symbols with indexes */
	public String[] getSymbolNames() {
		// Each array slot matches the symbol index, so names[i] pairs with getparam(i) and the
		// other per-index queries.
		int i, n = countsym();
		String[] names = new String[n];
		for (i = 0; i < n; i++)
			names[i] = getname(i);
		return names;
	}

	/**
	 * Each check is written as a negated test, such as !(dt > 0), so NaN values are rejected too.
	 * DTOUT and STOPTIME are the exceptions: NaN passes their plain comparisons. Returns true or
	 * throws; it never returns false.
	 */
	public boolean validateParameters() throws Exception {
		double starttime = getparam(findsym(STARTTIME));
		double stoptime = getparam(findsym(STOPTIME));
		double dt = getparam(findsym(DT));
		double dtmin = getparam(findsym(DTMIN));
		double dtmax = getparam(findsym(DTMAX));
		double dtout = getparam(findsym(DTOUT));
		double tol = getparam(findsym(TOLERANCE));
		double roottol = getparam(findsym(ROOTTOL));
		System.out.println("start/stoptime, dt/min/max/out, tol/roottol" + starttime + "/" + stoptime + ", " + dt + "/"
				+ dtmin + "/" + dtmax + "/" + dtout + "/" + tol + "/" + roottol);

		if (stoptime < starttime)
			throw new Exception("STOPTIME must be greater than or equal to STARTTIME");
		if (!(dt > 0))
			throw new Exception("DT must be greater than zero");
		if (!(dtmin > 0))
			throw new Exception("DTMIN must be greater than zero");
		if (!(dtmin <= dtmax))
			throw new Exception("DTMAX must be greater than or equal to DTMIN");
		if (dtout < 0)
			throw new Exception("DTOUT must be greater than or equal to zero");
		if (!(tol > 0))
			throw new Exception("TOLERANCE must be greater than zero");
		if (!(roottol > 0))
			throw new Exception("ROOTTOL must be greater than zero");

		return true;
	}

	/**
	 * Returns the 1-based position of the symbol among user symbols only, not its symbol index.
	 * Example: if the user symbols are at indexes 3, 7 and 9, looking up the symbol at 7 returns
	 * 2. Returns -1 if the name is not a user symbol.
	 */
	public int getUserSymIndex(String name) {
		int candidateIndex = findsym(name);
		int numSyms = countsym();
		int userSymNumber = 0;

		for (int i = 0; i < numSyms; i++) {
			if (isusersym(i)) {
				userSymNumber++;
				if (candidateIndex == i)
					return userSymNumber;
			}
		}

		return -1;
	}

	/**
	 * Returns the index of "trigger" only if it is a scalar user symbol; otherwise returns -1.
	 */
	public int findTrigger() {
		int t = findsym(TRIGGER);
		if (t > -1) {
			boolean s = isusersym(t);
			int d = getndim(t);
			if (s == false || d > 0)
				t = -1;
		}
		return t;
	}

	/**
	 * Returns true if the integration method index is 0, 1 or 2 (i.e.
	 * iff the number of output items is constant)
	 */
	public boolean isFixedSizeMethod() {
		// getimethod() is a native call and may be made up to three times here.
		return getimethod() == 0 || getimethod() == 1 || getimethod() == 2;
	}

	/* METHODS FOR COMMUNICATING WITH WELLAVAN */

	/**
	 * Compile an engine script.
	 *
	 * @param script  script text
	 * @param _report if TRUE write diagnostic information
	 */
	public native boolean compile(String script, boolean _report);

	public native int getimethod();

	public native String getimethodename(int imeth);

	public static native String getimethodmname(int imeth);

	public native int findimethod(String meth);

	public native void setimethod(int meth);

	public native boolean var_imeth();

	/**
	 * Get the index of a symbol.
	 * 
	 * @param symname symbol name
	 * @return index or -1 if symbol does not exist
	 */
	public native int findsym(String symname);

	public native int findsyssym(String symname);

	public native int countsym();

	public native int si_base();

	/**
	 * get symbol name
	 * 
	 * @param idx symbol index
	 */
	public native String getname(int idx);

	public native boolean get_udt();

	/**
	 * The number of dependent variables (roots in Multi-roots).
	 * 
	 * @return number of roots
	 */
	public native int getnroot();

	/**
	 * Test whether the specified symbol is a parameter.
	 * 
	 * @param index Index of a symbol.
	 * @return true if symbol is a parameter
	 */
	public native boolean isparam(int index);

	/** TRUE if the symbol is a dynamic variable */
	public native boolean isvar(int index);

	/**
	 * return TRUE if the symbol is a reserved symbol
	 */
	public native boolean isresv(int index);

	/** return TRUE if the symbol is an user symbol */
	public native boolean isusersym(int index);

	/** return TRUE if the symbol is a display symbol */
	public native boolean isdisplay(int index);

	/** TRUE if the symbol is part of this model's results */
	public native boolean isresult(int index);

	/**
	 * Mark or unmark a symbol to be included in the results
	 */
	public native void setresult(int index);

	/**
	 * return the simulation progress(time)
	 */
	public native double getprogress();

	/** stop the integration */
	public native void halt();

	/** query model parameter */
	public native double getparam(int index);

	/** set model parameter */
	public void setParam(int idx, double val) {
		setparam(idx, val);
	}
	public native void setparam(int idx, double val);

	public native void commitparams(String libFileName);

	/**
	 * Mark or unmark a symbol to be included in the results
	 */
	public native void set_result(int idx);

	public native void clear_results();

	/**
	 * If fast is TRUE, the simulations results will not be available after the
	 * simulation
	 */
	public native void set_fast(boolean b);

	public native void set_xstop(boolean b);

	/**
	 * Run the integrator.
	 * 
	 * @param reqvars      indexes of the requested variables
	 * @param varlist_init If TRUE re-initialize the integrator before calling it
	 */
	public native int run(int[] reqvars, boolean varlist_init);

	/**
	 * get an array of (x,y) data from the engine.
	 * 
	 * @param requestedVar
	 * @param data
	 * @return TRUE on success
	 */
	public native boolean getdata(int requestedVar, double[] data);

	/**
	 * get an array of (x,y) data from the engine. This function is used to query a
	 * single element of a higher dimensional array.
	 * 
	 * @param v    variable index
	 * @param dims index into the array. Pick elements going down to the lowest
	 *             dimension; leave it blank if variable has a scalar value
	 * @param data
	 * @return TRUE on success
	 */
	public native boolean getdata(int v, int dims[], double[] data);

	/**
	 * get number of dimensions of this symbol.
	 */
	public native int getndim(int symidx);

	/**
	 * get size of a dimension. dim = [0..ndim]
	 */
	public native int getdimsize(int symidx, int dim);

	public native int getdimbase(int symidx, int dim);

	/**
	 * Calculate the flows (stoichiometry matrix columns) for the given range.
	 * 
	 * @return TRUE on success
	 */
	public native boolean calcflow(int start, int end, double yval[], double stoich[]);

	/**
	 * Run an FFT analysis on a variable.
	 *
	 * @param requestedVar index of a variable
	 */
	public native double[] calcfft(int requestedVar);

	/**
	 * returns nullclines
	 *
	 * @param index1 index of x variable
	 * @param index2 index of y variable
	 * 
	 * @param xmin   minimum value of x variable
	 * @param xmax   maximum value of x value
	 * @param ymin   minimum value of y variable
	 * @param ymax   maximum value of y variable
	 * @return a double[2][n] array: to get the coordinates of the n-th point,
	 *         get the values of result[0][n] and result[1][n].
	 */
	public native double calcnullclines(int index1, int index2, double xmin, double xmax, double ymin, double ymax)[][];

	/**
	 * Create a 1-D data set.
	 *
	 * @param name name of the dataset
	 * @param xs,ys arrays of x and y values
	 * @return TRUE on success
	 */
	public native boolean addDataset1D(String name, double[] xs, double[] ys);

	/**
	 * Remove the named dataset.
	 */
	public native boolean removeDataset(String dtname);

	public String error() {
		return emsg;
	}

	public native int getnsteps();

	public native int get_eflags();

	/**
	 * Same as free(); the native side releases the model's resources.
	 */
	public void close() {
		free();
	}
	public synchronized native void free();

	/*
	 * ModelClient
	 */
	// Returns ModelClient* address
	private static native long createProxyModelClient(ModelClient mc);

	public native double evaluate(String s);

}
