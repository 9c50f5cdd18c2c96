package lantenor;

import WellaVan.Model;

import graph.COutputView;

import java.util.Stack;

public class nullcline{

  private Stack<cline> xclines; // nullclines in x
  private Stack<cline> yclines; // nullclines in y
  private int iysym, ixsym; // index within parent's symbol table
  private Model parent;
  private boolean haveClines;
  private point domainLo;  // (x,y) point in domain with lowest values
  private point domainHi; // (x,y) point with highest values
  
  public nullcline() {    
  }

  // constructor
  public nullcline(Model _parent, VarID xone,  VarID yone, Range xd,  Range yd) {
    parent = _parent;    
    xclines = new Stack<cline>();
    yclines = new Stack<cline>();
    String xName = xone.get_name();
    ixsym = parent.findsym(xName);
    String yName = yone.get_name();
    iysym =  parent.findsym(yName);
    //set the domain to the xy phase space
	point lo =  new point(xd.min(), yd.min(),0.0);
	point hi =  new point(xd.max(), yd.max(),0.0);
	domainLo = new point();
	domainHi = new point();
	domainLo.copyFrom(lo);
	domainHi.copyFrom(hi);
	haveClines = false;
    }//end constructor
    
  public class point {
    // a point in 3d
    protected double x;
    protected double y;
    protected double z;
    
    public point(double ax, double ay, double az) {
      x = ax;
      y = ay;
      z = az;
    }//end constructor
    
    public point() {
    }
    
    void set(double ax, double ay, double az) {
      x = ax;
      y = ay;
      z = az;
    }
    
    void copyFrom(point src) {
      x = src.x;       
      y = src.y;
      z = src.z;              
    }
  }

  public class cline {
    //a line segment
    
    private point p1, p2; // finite line endpoints
    
    // default constructor
    public cline() {
      p1 = new point();
      p2 = new point();
    }
    
    // line constructor
    public cline(point ap1, point ap2) {      
      p1 = new point();
      p2 = new point();
      p1.copyFrom(ap1);
      p2.copyFrom(ap2);
    }
    
    // copy constructor
    public cline(cline c) {
      point c1 = new point();
      point c2 = new point();
      c.endPoints(c1, c2);
      p1 = new point();
      p2 = new point();
      p1.copyFrom(c1);
      p2.copyFrom(c2);
    }
    
    // set endpoints of a line segment
    protected void set(point ap1, point ap2) {
      p1.copyFrom(ap1);
      p2.copyFrom(ap2);
    }

    // get copies of end points
    protected void endPoints(point c1, point c2) {
      c1.copyFrom(p1);
      c2.copyFrom(p2);
    }
        
    // debugging
    protected void print() {
      System.out.print("x:(" + p1.x + "," + p2.x + ")\t" + "y:(" + p1.y + "," + p2.y + ")\n");      
    }
    
	    
  }//end class cline
  
  // samples the x and y flows on a grid over the domain and collects the null cline segments;
  // the grid is refined until segments are found or the sample limit is reached
  public boolean getNullcline() {

	  int i, j, k;
	  double y, dx, dy;
	  point pTmp;
	  point[] ipts = new point[4]; // interpolation points
	  cline cl;    
	  boolean ok, validN;

	  for (i = 0; i < 4; i++){
		  ipts[i] = new point();
	  }

	  ok = true;
	  // findsym gave a negative index for a name it did not find.
	  if (ixsym < 0 || iysym < 0) { // calculating either x or y phase plot
		  System.err.print("unknown x or y symbol");
		  return false;
	  }   
	  if (ixsym == iysym) {
		  System.err.print("x and y are the same symbol");
		  return false;
	  }
	  SymID symX = new SymID(parent, ixsym);
	  SymID symY = new SymID(parent, iysym);    
	  // Non-reservoirs are rejected only when getndim gives 0.
	  if (parent.isresv(ixsym) == false) {
		  if (parent.getndim(ixsym) == 0) {
			  System.err.print("x is not a scalar reservoir");
			  return false;
		  }
	  }
	  if (parent.isresv(iysym) == false) {      
		  if (parent.getndim(iysym) == 0) {
			  System.err.print("y is not a scalar reservoir");
			  return false;
		  }
	  }
	  // variables used for resizing the nullcline calculation based on the size of the graph
	  int N = 1;
	  int Nstep = 500;
	  int Niter = 10;
	  // Nmax0 = 1 + 500*10 = 5001, so the grid grows 501, 1001, ... and gives up after ten sizes
	  // at 5001 points per side.
	  int Nmax0 = N + Nstep*Niter;
	  // xe and ye (an eighth of each domain extent) are not used below.
	  double xe = (domainHi.x - domainLo.x)*0.125;
	  double ye = (domainHi.y - domainLo.y)*0.125;
	  double xlo = domainLo.x;
	  double ylo = domainLo.y;
	  double xhi = domainHi.x;
	  double yhi = domainHi.y; 
	  double[] a0;
	  double[] a1;
	  // Each pass rebuilds a0/a1 at the new size N; calcflow overwrites them in place with the x
	  // and y flows at the given points, so they are refilled with coordinates before every call.
	  do { // iterate up to Nmax0
		  xclines.clear();
		  yclines.clear();
		  N += Nstep;
		  a0 = new double[N];
		  a1 = new double[N];
		  // N is at least 501 here, so N-1 is never zero; a zero-width domain only gives dx or dy
		  // of 0.
		  dx = (xhi-xlo)/(N-1);
		  dy = (yhi-ylo)/(N-1);          
		  for (i = 0; i < N; i++) {
			  a0[i] = xlo + i*dx;
			  a1[i] = ylo; // bottom row
		  }
		  // Row 0 is sampled alone so the row loop always has a bottom row to pair with row j.
		  ok = parent.calcflow(ixsym, iysym, a0, a1);
		  if (ok == false) {
			  System.err.print("floating-point exception calculating flows");
			  ok = false;
		  }

		  /*
   * The flows of two adjacent rows of grid points are kept in separate buffers:
   * xBot[i] holds results for row j-1,
   * xTop[i] holds results for row j,
   * and the top row is copied to the bottom as we move up a row in the loop.
   */        
  if (ok) {
    pTmp = new point();
    cl = new cline();    
    validN = true;    
    j = 1;        
    point[] xBot = new point[N];
    point[] xTop = new point[N];
    point[] yBot = new point[N];
    point[] yTop = new point[N];
    y = ylo;

	for(int n = 0; n < N; n++) { // allocate space        
	    if(xBot[n] == null)
		xBot[n] = new point();               
	    if(xTop[n] == null)
		xTop[n] = new point();

	    if(yBot[n] == null)
		yBot[n] = new point();               
	    if(yTop[n] == null)
		yTop[n] = new point();
	}

	// load first row
	for(int c = 0; c < N; c++) { // load data for next iteration
	    double x = xlo + c*dx;
	    // z carries the flow value so interpolate can find where it crosses zero in the xy plane.
	    xTop[c].set(x, y, a0[c]);
	    yTop[c].set(x, y, a1[c]);
	}          

	// j starts at 1 because row 0 was loaded above; the loop stops at the first failed flow call
	// or ambiguous cell.
	for (; j < N && validN && ok; j++) {
            y = ylo + j*dy;          
            for (k = 0; k < N; k++) {//load new bottoms
		// The previous top becomes the bottom before calcflow overwrites a0/a1 with the next row.
		xBot[k].copyFrom(xTop[k]);
		yBot[k].copyFrom(yTop[k]);        
                a0[k] = xlo + k*dx;
                a1[k] = y; 
	    }

	    // calculate the phase plane system flows of row j
	    ok = parent.calcflow(ixsym, iysym, a0, a1);
	    if (ok == false) {
                System.err.print("Floating-point exception calculating flows.");
		ok = false;
	    }
	    if (ok) {       
                
		for (k = 0; k < N; k++) {//load new tops
		    double x = xlo + k*dx;       
		    xTop[k].set(x, y, a0[k]);
		    yTop[k].set(x, y, a1[k]);
		    
		}
                      
		/*
		 * We now have two adjacent rows of system flows, and we interpolate
		 * the crossings of the null clines on the edges of each grid cell.
		 */
		int count = 0;
		// first process the row of x clines
		for (k = 1; k < N; k++) {
		    // ipts holds at most four crossings, one per cell edge, so count never passes 4.
		    count = 0;
		    // top edge
		    pTmp = interpolate(xTop[k-1], xTop[k]);
		    // A sign change (product <= 0) marks a crossing on this edge; interpolate returns null
		    // when both ends have equal z, so flat edges, including two zeros, add no point.
		    if ((xTop[k-1].z * xTop[k].z <= 0.) && (pTmp!=null))
			ipts[count++].copyFrom(pTmp);

		    // left edge
		    pTmp = interpolate(xBot[k-1], xTop[k-1]);
		    if ((xBot[k-1].z * xTop[k-1].z <= 0.0) && (pTmp!=null))
			ipts[count++].copyFrom(pTmp);

		    // bottom edge
		    pTmp = interpolate(xBot[k-1], xBot[k]);
		    if ((xBot[k-1].z * xBot[k].z <= 0.0) && (pTmp!=null))
			ipts[count++].copyFrom(pTmp);
		    // right edge
		    pTmp = interpolate(xBot[k], xTop[k]);
		    if ((xBot[k].z * xTop[k].z <= 0.0) && (pTmp!=null))
			ipts[count++].copyFrom(pTmp);

		    // Two crossings give one segment through the cell. One or three add nothing, and four
		    // means the sign pattern is a saddle that cannot be paired, so this grid size is
		    // dropped.
		    if (count == 2) {
			xclines.push(new cline(ipts[0], ipts[1]));
		    }
		    else if (count == 4) {// ambiguous cell, grid must be refined
			// Leaving validN false ends the row loop and keeps haveClines false, so the outer loop
			// retries with a finer grid. Segments already pushed at this size are cleared then.
			validN = false;
			break;
			
		    }            
		} // end of intersection loop in row of x clines

		// next process intersections of the row of y clines
		for (k = 1; k < N && validN; k++) {
		    count = 0;
		    // top edge
		    pTmp = interpolate(yTop[k-1], yTop[k]);
		    if ((yTop[k-1].z * yTop[k].z <= 0.0) && (pTmp!=null))
			ipts[count++].copyFrom(pTmp);

		    // left edge
		    pTmp = interpolate(yBot[k-1], yTop[k-1]);
		    if ((yBot[k-1].z * yTop[k-1].z <= 0.0) && (pTmp!=null))
			ipts[count++].copyFrom(pTmp);

		    // bottom edge
		    pTmp = interpolate(yBot[k-1], yBot[k]);
		    if ((yBot[k-1].z * yBot[k].z <= 0.0) && (pTmp!=null))
			ipts[count++].copyFrom(pTmp);
		    // right edge
		    pTmp = interpolate(yBot[k], yTop[k]);
		    if ((yBot[k].z * yTop[k].z <= 0.0) && (pTmp!=null))
			ipts[count++].copyFrom(pTmp);

		    if (count == 2) {
			yclines.push(new cline(ipts[0], ipts[1]));
		    }
		    else if (count == 4) {// ambiguous cell, grid must be refined
			validN = false; 
			break;
		    }                   
		} // end of intersection loop in row of y clines

	    } // end of check for floating point exception in calcflow
	    
	} // end of loop for intersections in next row
	
	// A size counts only if every row finished cleanly and gave at least one segment; otherwise
	// the loop refines while ok holds and N is below Nmax0.
	if(ok && validN) {
              if(xclines.size() > 0 || yclines.size() > 0 ) {
                  haveClines = true;// cline calculation complete
              }
        }
	
    }// end of check for exception on first row
		
} while(ok && N < Nmax0 && !haveClines);      
		
 	return haveClines;
	
    } // end of getNullcline()
  
   // this version takes range and COutputView to pass to calc_scale
  public boolean getNullcline(XYRange range, COutputView cv) {

	  int i, j, k;
	  double y, dx, dy;
	  point pTmp;
	  point[] ipts = new point[4]; // interpolation points
	  cline cl;    
	  boolean ok, validN;

	  for (i = 0; i < 4; i++){
		  ipts[i] = new point();
	  }

	  ok = true;
	  if (ixsym < 0 || iysym < 0) { // calculating either x or y phase plot
		  System.err.print("unknown x or y symbol");
		  return false;
	  }   
	  if (ixsym == iysym) {
		  System.err.print("x and y are the same symbol");
		  return false;
	  }
	  SymID symX = new SymID(parent, ixsym);
	  SymID symY = new SymID(parent, iysym);    
	  if (parent.isresv(ixsym) == false) {
		  if (parent.getndim(ixsym) == 0) {
			  System.err.print("x is not a scalar reservoir");
			  return false;
		  }
	  }
	  if (parent.isresv(iysym) == false) {      
		  if (parent.getndim(iysym) == 0) {
			  System.err.print("y is not a scalar reservoir");
			  return false;
		  }
	  }
	  // variables used for resizing the nullcline calculation based on the size of the graph
	  int N = 1;
	  // Nmax0 = 1 + 80*10 = 801, so this version tries grids of 81, 161, ... up to 801 points per
	  // side.
	  int Nstep = 80;
	  int Niter = 10;
	  int Nmax0 = N + Nstep*Niter;
	  double xlo = range.x.min();
	  double ylo = range.y.min();
	  double xhi = range.x.max();
	  double yhi = range.y.max();
	  scale tmp = new scale();



	  // Without initial conditions, the range is rounded with the same tick rules as the axes; if
	  // calc_scale returns null the raw range is kept. With them, the plot's current axis limits
	  // are used.
	  if(!cv.get_init_cond() ) {
		  // override if able
		  tmp = calc_scale(range, cv);
		  if(tmp != null){
			  xlo = tmp.xlo;
			  xhi = tmp.xhi;
			  ylo = tmp.ylo;
			  yhi = tmp.yhi;
		  }
	  }
	  else{
		  xlo = cv.plot.get_axis(0).scale.min;
		  xhi = cv.plot.get_axis(0).scale.max;
		  ylo = cv.plot.get_axis(1).scale.min;
		  yhi = cv.plot.get_axis(1).scale.max;
	  }

	  double[] a0;
	  double[] a1;
	  do { // iterate up to Nmax0
		  xclines.clear();
		  yclines.clear();
		  N += Nstep;
		  a0 = new double[N];
		  a1 = new double[N];
		  dx = (xhi-xlo)/(N-1);
		  dy = (yhi-ylo)/(N-1);          
		  for (i = 0; i < N; i++) {
			  a0[i] = xlo + i*dx;
			  a1[i] = ylo; // bottom row
		  }
		  ok = parent.calcflow(ixsym, iysym, a0, a1);
		  if (ok == false) {
			  System.err.print("floating-point exception calculating flows");
			  ok = false;
		  }

		  /*
   * The flows of two adjacent rows of grid points are kept in separate buffers:
   * xBot[i] holds results for row j-1,
   * xTop[i] holds results for row j,
   * and the top row is copied to the bottom as we move up a row in the loop.
   */        
  if (ok) {
    pTmp = new point();
    cl = new cline();    
    validN = true;    
    j = 1;        
    point[] xBot = new point[N];
    point[] xTop = new point[N];
    point[] yBot = new point[N];
    point[] yTop = new point[N];
    y = ylo;

	for(int n = 0; n < N; n++){ // allocate space        
	    if(xBot[n] == null)
		xBot[n] = new point();               
	    if(xTop[n] == null)
		xTop[n] = new point();

	    if(yBot[n] == null)
		yBot[n] = new point();               
	    if(yTop[n] == null)
		yTop[n] = new point();
	}

	// load first row
	for(int c = 0; c < N; c++){ // load data for next iteration
	    double x = xlo + c*dx;
	    xTop[c].set(x, y, a0[c]);
	    yTop[c].set(x, y, a1[c]);
	}          


	for (; j < N && validN && ok; j++) {
            y = ylo + j*dy;          
            for (k = 0; k < N; k++) {//load new bottoms
		xBot[k].copyFrom(xTop[k]);
		yBot[k].copyFrom(yTop[k]);        
                a0[k] = xlo + k*dx;
                a1[k] = y; 
	    }

	    // calculate the phase plane system flows of row j
	    ok = parent.calcflow(ixsym, iysym, a0, a1);
	    if (ok == false) {
                System.err.print("Floating-point exception calculating flows.");
		ok = false;
	    }
	    if (ok) {       
                
		for (k = 0; k < N; k++) {//load new tops
		    double x = xlo + k*dx;       
		    xTop[k].set(x, y, a0[k]);
		    yTop[k].set(x, y, a1[k]);
		    
		}
                      
		/*
		 * We now have two adjacent rows of system flows, and we interpolate
		 * the crossings of the null clines on the edges of each grid cell.
		 */
		int count = 0;
		// first process the row of x clines
		for (k = 1; k < N; k++) {
		    count = 0;
		    // top edge
		    pTmp = interpolate(xTop[k-1], xTop[k]);
		    if ((xTop[k-1].z * xTop[k].z <= 0.) && (pTmp!=null))
			ipts[count++].copyFrom(pTmp);

		    // left edge
		    pTmp = interpolate(xBot[k-1], xTop[k-1]);
		    if ((xBot[k-1].z * xTop[k-1].z <= 0.0) && (pTmp!=null))
			ipts[count++].copyFrom(pTmp);

		    // bottom edge
		    pTmp = interpolate(xBot[k-1], xBot[k]);
		    if ((xBot[k-1].z * xBot[k].z <= 0.0) && (pTmp!=null))
			ipts[count++].copyFrom(pTmp);
		    // right edge
		    pTmp = interpolate(xBot[k], xTop[k]);
		    if ((xBot[k].z * xTop[k].z <= 0.0) && (pTmp!=null))
			ipts[count++].copyFrom(pTmp);

		    if (count == 2) {
			xclines.push(new cline(ipts[0], ipts[1]));
		    }
		    else if (count == 4) {// ambiguous cell, grid must be refined
			validN = false;
			break;
			
		    }            
		} // end of intersection loop in row of x clines

		// next process intersections of the row of y clines
		for (k = 1; k < N && validN; k++) {
		    count = 0;
		    // top edge
		    pTmp = interpolate(yTop[k-1], yTop[k]);
		    if ((yTop[k-1].z * yTop[k].z <= 0.0) && (pTmp!=null))
			ipts[count++].copyFrom(pTmp);

		    // left edge
		    pTmp = interpolate(yBot[k-1], yTop[k-1]);
		    if ((yBot[k-1].z * yTop[k-1].z <= 0.0) && (pTmp!=null))
			ipts[count++].copyFrom(pTmp);

		    // bottom edge
		    pTmp = interpolate(yBot[k-1], yBot[k]);
		    if ((yBot[k-1].z * yBot[k].z <= 0.0) && (pTmp!=null))
			ipts[count++].copyFrom(pTmp);
		    // right edge
		    pTmp = interpolate(yBot[k], yTop[k]);
		    if ((yBot[k].z * yTop[k].z <= 0.0) && (pTmp!=null))
			ipts[count++].copyFrom(pTmp);

		    if (count == 2) {
			yclines.push(new cline(ipts[0], ipts[1]));
		    }
		    else if (count == 4) {// ambiguous cell, grid must be refined
			validN = false;
			break;
			
		    }                   
		} // end of intersection loop in row of y clines

	    } // end of check for floating point exception in calcflow
	    
	} // end of loop for intersections in next row
	
	if(ok && validN) {
              if(xclines.size() > 0 || yclines.size() > 0 ) {
                  haveClines = true;// cline calculation complete
              }
        }
	
    }// end of check for exception on first row
		
} while(ok && N < Nmax0 && !haveClines);      
		
 return haveClines;
	
}
   
  public void print() {
  }//end print()

  /**
   * One point per segment, the p1 end only; an empty stack gives an empty DSNC.
   */
  public DSNC xClineDS () {
    // return a DS for rendering file 
    int n = xclines.size();
    DSNC ds;
    if(n > 0) {
      double[] xa = new double[n];
      double[] ya = new double[n];
      point p1, p2;
      p1 = new point();
      p2 = new point();
      for(int i = 0; i < n; i++) {
	cline tc = xclines.get(i);
	// p1 and p2 get copies, but the arrays read tc.p1 directly.
	tc.endPoints(p1, p2);	
	xa[i] = tc.p1.x;
	ya[i] = tc.p1.y;	
      }
      ds = new DSNC(n, xa, ya);
      xa = null;
      ya = null;
    }
    else ds = new DSNC();
    return ds;    
  }

  public DSNC yClineDS () {
    // return a DS for rendering file 
    int n = yclines.size();
    DSNC ds;
    if(n > 0) {
      double[] xa = new double[n];
      double[] ya = new double[n];
      point p1, p2;
      p1 = new point();
      p2 = new point();
      for(int i = 0; i < n; i++) {
	cline tc = yclines.get(i);
	xa[i] = tc.p1.x;
	ya[i] = tc.p1.y;	
      }
      ds = new DSNC(n, xa, ya);
      xa = null;
      ya = null;
    }
    else ds = new DSNC();
    return ds;    
  }
  
  private point interpolate( point p1, point p2 ) {
    /*
     * We interpolate between vector flow end points in 3D.
     * Nullclines are reported as the XY projection of
     * the 3D line at Z=0 within the grid's XY cell.
     */

    point p = new point();
    double scale, x, y, val = 0.0;
    // Equal z would make the divisor zero; callers treat null as "no crossing on this edge".
    if (p1.z == p2.z) {
       return null;
    }
    // Linear root of z along the edge, e.g. z going from -1 to 3 gives scale 0.25, a quarter of
    // the way from p1 to p2; scale stays within [0,1] only when the signs differ.
    scale = (val - p1.z) / (p2.z - p1.z);
    x = (p1.x + scale*(p2.x - p1.x));
    y = (p1.y + scale*(p2.y - p1.y));
    p.set(x, y, val);
    return p;
}
  
  /**
   * Java % keeps the sign of a, so for negative a the subtraction above moves toward zero.
   */
  public double fmod(double a, double b) {
	  return a % b;
  }

  public class scale{
	  double xlo;
	  double xhi;
	  double ylo;
	  double yhi;

  }

  /**
   * Returns null when either range has min > max. Ranges are rounded outward to tick steps the way
   * the axes round them, so the grid matches the drawn plot.
   */
  public scale calc_scale(XYRange range, COutputView cv){
	  double min;
	  double max;
	  double mag, a, b;
	  int i, n, r;
	  scale sc = new scale();

	  // x-axis
	  min = range.x.min();
	  max = range.x.max();
	  if (min > max) return null;
	  if (!cv.plot.axis[0].log) {
		  // A zero-width range is widened so the log10 below gets a positive span: a negative
		  // value v becomes [2v,0], a positive value [0,2v], and zero becomes [-1,1].
		  if(min==max) {
		    if (min<0.) { min*=2.; max=0.; }
		    else if (min>0.) { min=0.; max*=2.; }
		    else { min=-1.; max=1.; }
		  }
		  // Normalises the span to [1,10), e.g. a span of 37 gives mag 10 and min/max scaled by
		  // 0.1.
		  mag = Math.pow(10.,Math.floor( Math.log10(max-min) ));
		  min/=mag; max/=mag;
		  // The small offsets push the lower bound down and the upper bound up to a whole step
		  // without moving values already on a step by a full step.
		  double sa = min >= 0. ? 1.e-3 : -0.999;
		  double sb = max >= 0. ? 0.999 : -1.e-3;
		  i = 4;
		  // Starts at Axis.inc[4] and moves to lower indices until the range spans at most 10
		  // steps or index 0 is reached.
		  do {
			  a = min + sa*Axis.inc[i]; b = max + sb*Axis.inc[i];
			  a -= fmod(a, Axis.inc[i]); b -= fmod(b, Axis.inc[i]);
			  n = Math.round((float)((b - a)/Axis.inc[i]));
		  } while (n > 10 && --i >= 0);
		  sc.xlo = a*mag; sc.xhi = b*mag;
	  } else { // logarithmic axis
		  // The 1e-6 offsets stop values just above or below an exact power of ten from adding an
		  // extra decade.
		  a = Math.round((float)Math.floor(Math.log10(min)+1.e-6));
		  n = Math.round((float)(Math.ceil(Math.log10(max)-1.e-6))) - (int)a;
		  if (n == 0) n = 1;
		  // Pads the decade count to a multiple of ceil(n/10), e.g. n = 13 gives i = 2 and n = 14.
		  if ((r= n % (i= (n + 10 - 1)/10)) > 0) n += i - r;
		  sc.xlo = Math.pow(10.,a); sc.xhi = Math.pow(10.,a+n);
	  }

	  // y - axis
	  min = range.y.min();
	  max = range.y.max();
	  if (min > max) return null;
	  if (!cv.plot.axis[1].log) {
		  if(min==max) {
		    if (min<0.) { min*=2.; max=0.; }
		    else if (min>0.) { min=0.; max*=2.; }
		    else { min=-1.; max=1.; }
		  }
		  mag = Math.pow(10.,Math.floor( Math.log10(max-min) ));
		  min/=mag; max/=mag;
		  double sa = min >= 0. ? 1.e-3 : -0.999;
		  double sb = max >= 0. ? 0.999 : -1.e-3;
		  i = 4;
		  do {
			  a = min + sa*Axis.inc[i]; b = max + sb*Axis.inc[i];
			  a -= fmod(a, Axis.inc[i]); b -= fmod(b, Axis.inc[i]);
			  n = Math.round((float)((b - a)/Axis.inc[i]));
		  } while (n > 10 && --i >= 0);
		  sc.ylo = a*mag; sc.yhi = b*mag;
	  } else { // logarithmic axis
		  a = Math.round((float)Math.floor(Math.log10(min)+1.e-6));
		  n = Math.round((float)(Math.ceil(Math.log10(max)-1.e-6))) - (int)a;
		  if (n == 0) n = 1;
		  if ((r= n % (i= (n + 10 - 1)/10)) > 0) n += i - r;
		  sc.ylo = Math.pow(10.,a); sc.yhi = Math.pow(10.,a+n);
	  }

	  return sc;
  }
}
