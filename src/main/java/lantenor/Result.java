/*
 * Describes one variable of a run: its first column in the run's data matrix (off) and its element
 * count (nel), where nel is the product of the dimension sizes for model symbols. Element e lives
 * in column off + e. The data range, the per-element FFTs and the nullclines are computed on first
 * request and cached. Nullcline curves and their range are stored on the y variable's Result, not
 * on the Result being called.
 */
package lantenor;

import WellaVan.Model;

import graph.COutputView;

import java.util.Iterator;
import java.util.Vector;

import elvimex.Run;

import utils.math.Matrix;

public class Result
{
	private Run run;
	
	public VarID vid;
	private int off;
	
	/**
	 * One dimension of a symbol's array: the symbol index and the size of that dimension.
	 */
	class VecDim
	{
		int idx;	//sym index
		int nel;
		
		public VecDim(int index, int count)
		{
			idx =index;
			nel = count;
		}
		
		/**
		 * This takes a VecDim, so it overloads rather than overrides Object.equals.
		 */
		public boolean equals(VecDim x)
		{
			return idx == x.idx && nel == x.nel;
		}
	}

	private Vector<VecDim> adim = new Vector<VecDim>();
	/**
	 * The number of elements; it is 1 for a scalar or a non-symbol variable.
	 */
	public int nel;
	private Range range = new Range();
	private boolean rcalc;
	private DSFFT fft[];
	private XYRange fftrange;
	public DSNC[] nc;	

	public XYRange ncrange;

	public void dump()
	{
		System.out.println("vid = " + vid.get_name());
		System.out.println("nel = " + nel);
		System.out.println("off = " + get_offset());
		System.out.println("________________________");
	}
	
	/**
	 * For a SymID, each dimension size from the run's model multiplies nel; for example sizes 3
	 * and 4 give 12. An exception is printed and leaves nel at the product reached so far.
	 */
	public Result(Run r, VarID v, int off)
	{
		run = r;
		
		fft = null;
		nc = null;
		rcalc = false;
		vid = v;
		set_offset(off);
		nel = 1;

		try
		{
			if (v != null && v instanceof SymID)
			{
				SymID sid = (SymID) v;
				if (sid != null)
				{
					int sym = sid.get_sym();

					Model m = run.model;
					int i, n, numdims = m.getndim(sym);

					for (i = 0; i < numdims; i++) {
						n = m.getdimsize(sym, i);
						adim.addElement(new VecDim(sym, n));
						nel *= n;
					}
				}
			}
		}
		catch(Exception ex) {ex.printStackTrace();}
	}
	
	/**
	 * The adim vector is shared with x rather than copied, and all caches start empty for the new
	 * run.
	 */
	public Result(Run r, Result x)
	{
		run = r;

		fft = null;
		nc = null;
		rcalc = false;
		vid = x.vid.doclone();
		set_offset(x.get_offset());
		adim = x.adim;
		nel = x.nel;
	}
	
	public DSNC[] get_nc()
	{
		return nc;
	}
	
	public void set_nc(DSNC dsnc[])
	{
		nc = dsnc;
	}
	
	public Matrix get_run_data()
	{
		return run.get_data();
	}
	
	public Vector get_adim()
	{
		return adim;
	}

	public int get_nel()
	{
		return nel;
	}
	
	public String get_name()
	{
		return vid.get_name();
	}
	
	public int get_sym()
	{
		int symidx = 0;
		if (vid instanceof SymID)
		{
			SymID sid = (SymID) vid;
			if (sid != null)
			{
				symidx = sid.get_sym();
			}
		}
		return symidx;
	}
	
	//Returns the requested data as an XYDataset
	//vidx is the array index (e.g. y[3], it's which 3)
	//x is useful only when X axis is an array element
	//using a different vector to drive the X axis
	public XYDataset get_data(Result x, int vidx)
	{
		// A null x means the run's result 0 drives the x axis.
		if (x == null)
			x = run.get_result(0);
		
		//use the reversed dataset when x decreases
		XYDataset ds = new DS(x, this, vidx);
		// Only the first and last x values decide the direction, so the data set needs at least
		// one point.
		if (ds.getX(0) > ds.getX(ds.getN()-1))
			ds = new DSrev(x, this, vidx);

		return ds;
	}
	
	/**
	 * Scans every row of columns off to off + nel - 1 once and caches the result; the do-while
	 * scans column off even when nel is 0.
	 */
	public Range get_data_range()
	{
		if (!rcalc)
		{
			Matrix m = get_mat();

			int e = 0;
			do 
			{
				int r = m.getRows();
				for(int i = 0; i < r; i++)
				{
					double foo = m.get(i, get_offset() + e); 
					range.add(foo);
				}
				e++;
			} while(e < nel);

			rcalc = true;
		}
		return range;
	}
	
	/**
	 * The first call builds the FFTs for all elements, not just vidx.
	 */
	public XYDataset get_fft(int vidx)
	{
		if(fft == null) calc_fft();
		return fft[vidx].get();
	}
	
	public XYRange get_fft_range()
	{
		if(fft == null) calc_fft();
		return fftrange;
	}
	
	/**
	 * Curves are kept in pairs: 2*vidx holds the x nullcline and 2*vidx+1 the y nullcline.
	 */
	public XYDataset get_xnullcline(Model mdl, VarID xvar, VarID yvar, int vidx)
	{
		Result r = run.get_result(yvar);
		if(r.nc == null) calc_nullcline(mdl, xvar, yvar);
		return r.nc[2*vidx];
	}

	public XYDataset get_ynullcline(Model mdl, VarID xvar, VarID yvar, int vidx)
	{
		Result r = run.get_result(yvar);
		if(r.nc == null) calc_nullcline(mdl, xvar, yvar);
		return r.nc[2*vidx+1];
	}
	
	//calculates both [0] and [1]
	public void calc_nullcline(Model mdl, VarID xvar, VarID yvar)
	{		
		// Each element's nullclines are built from the full data ranges of the x and y results,
		// and ncrange grows to cover every curve.
		DSNC dsnctmpx, dsnctmpy;
		
		Result xResult = run.get_result(xvar);
		Result yResult = run.get_result(yvar);
		int nel = yResult.get_nel();
		
		DSNC dsnc[] = new DSNC[nel*2];
		// The array is attached before the loop, so later callers see nc as non-null and do not
		// compute it again.
		yResult.set_nc(dsnc);

	    nullcline ncline;
		for (int e=0; e<nel; e++)
		{
			Range rx = xResult.get_data_range();
			Range ry = yResult.get_data_range();
			
			ncline = new nullcline(mdl,xvar, yvar, rx, ry);
			
			ncline.getNullcline();						

			yResult.nc[2*e] = ncline.xClineDS();
			yResult.nc[2*e + 1] = ncline.yClineDS();
			
			dsnctmpx = new DSNC();
			dsnctmpx = yResult.nc[2*e];
			// An ncrange left from an earlier call is extended rather than reset.
			if (yResult.ncrange == null)
				yResult.ncrange = new XYRange(dsnctmpx);
			else
				yResult.ncrange.add(dsnctmpx);
			
			dsnctmpy = new DSNC();
			dsnctmpy = yResult.nc[2*e + 1];
			yResult.ncrange.add(dsnctmpy);
		}
	}

	//calculates both [0] and [1]
	public void calc_nullcline(Model mdl, VarID xvar, VarID yvar, XYRange _range, COutputView cv)
	{		
		// Works like the overload above, but passes the given range and view on to getNullcline.
		DSNC dsnctmpx, dsnctmpy;
		
		Result xResult = run.get_result(xvar);
		Result yResult = run.get_result(yvar);
		int nel = yResult.get_nel();
		
		DSNC dsnc[] = new DSNC[nel*2];
		yResult.set_nc(dsnc);

	    nullcline ncline;
		for (int e=0; e<nel; e++)
		{
			Range rx = xResult.get_data_range();
			Range ry = yResult.get_data_range();
			
			ncline = new nullcline(mdl,xvar, yvar, rx, ry);
			
			ncline.getNullcline(_range, cv);

			yResult.nc[2*e] = ncline.xClineDS();
			yResult.nc[2*e + 1] = ncline.yClineDS();
			
			dsnctmpx = new DSNC();
			dsnctmpx = yResult.nc[2*e];
			if (yResult.ncrange == null)
				yResult.ncrange = new XYRange(dsnctmpx);
			else
				yResult.ncrange.add(dsnctmpx);
			
			dsnctmpy = new DSNC();
			dsnctmpy = yResult.nc[2*e + 1];
			yResult.ncrange.add(dsnctmpy);

		}
	}

	/**
	 * Computes the nullclines on first use and returns their combined range from the y variable's
	 * Result.
	 */
	public XYRange get_nullcline_range(Model mdl, VarID xvar, VarID yvar)
		throws Exception
	{
		Result r = run.get_result(yvar);
		if(r.nc == null) calc_nullcline(mdl, xvar, yvar);
		return r.ncrange;
	}

	public XYRange get_nullcline_range(Model mdl, VarID xvar, VarID yvar, XYRange _range, COutputView cv)
		throws Exception
	{
		Result r = run.get_result(yvar);
		if(r.nc == null) calc_nullcline(mdl, xvar, yvar, _range, cv);
		return r.ncrange;
	}
	
	public XYDataset get_vfinal()
	{
		return new RunResultDSVF(this);
	}
	
	Matrix get_mat()
	{
		return run.get_data();
	}
	
	/**
	 * Builds one FFT per element and merges each into fftrange; run.nfreqs ends up with the last
	 * element's point count. An exception is printed and leaves fft partly filled.
	 */
	void calc_fft()
	{
		try
		{
			fft = new DSFFT[nel];
			if(fftrange == null) fftrange = new XYRange();
			for (int i=0; i<nel; i++)
			{
				fft[i] = new DSFFT(get_data(null,i));
				fftrange.add(fft[i]);
				run.nfreqs = fft[i].getN();		//FIXME for multiple y-variables
			}
		}
		catch(Exception e) 	{ e.printStackTrace();	}
	}
	
	/**
	 * Returns false in every case.
	 */
	public boolean vdim_chg()
	{
		if(vid instanceof SymID)
		{
			SymID s = (SymID)vid;
			if(s != null)
			{
				for(Iterator it = adim.iterator(); it.hasNext(); )
				{
					VecDim dim = (VecDim)it.next();
				}
			}
		}
		return false;
	}

	public void set_offset(int off)
	{
		this.off = off;
	}

	public int get_offset()
	{
		return off;
	}
}
