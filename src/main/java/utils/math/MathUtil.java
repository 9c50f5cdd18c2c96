/*
 * Collects numeric routines: a relative RMS misfit between two sampled functions, mean and sample
 * standard deviation, a least-squares line through interleaved x,y pairs, and a tableau simplex
 * that maximizes a linear objective under less-or-equal constraints. These four share no state.
 * The remaining static methods are steps of a downhill simplex and work only through the static
 * fields below. Order ranks the vertices and Newpoints builds the centroid and reflected point,
 * and Improve needs both before it picks expansion, reflection, contraction or shrinking. main
 * runs the first three routines on built-in data and prints their results.
 */
package utils.math;

public class MathUtil { 
   // GRAPH POINTS
   public static final double X[]={0.1, 3.7, 4.2, 6.3, 8.7, 9.8};
   public static final double Y[]={6.0, 7.0, 7.2, 8.0, 9.3, 9.4};
   /**
    * The same six points as X and Y, stored as alternating x,y pairs for least_squares_line.
    */
   public static final double X_Y[]={0.1, 6.0, 3.7, 7.0, 4.2,7.2,6.3,8.0,8.7,9.3,9.8,9.4};  
   
   /** Calculates RMS-fitting factor (0..1) of function f1 to function f2.
    * if f1 or f2 - null returns 0.0
    * if f1[i] or f2[i] is NaN - this point is missed in calculation
    * if f1[i]=f2[i] - this point doesn't affect the sum
    * this definition of RMS gives significant impact to the points with low value absolute.
    * @param f1 first function array
    * @param f2 second function array (f2 may be == f1)
    * @return RMS-fitting factor (0..1)
    */
   public static double getRMS(double[] f1, double[] f2){
      double sum=0.0;
      long count=0;
      if(f1==null || f2==null) return 0.0;
      // The loop runs over f1.length, so f2 must be at least that long; an empty f1 or all-NaN
      // input leaves count at 0 and returns 0.0.
      for (int i=0;i<f1.length; ++i){
         if(Double.isNaN(f1[i]) || Double.isNaN(f2[i])) continue;
         // A point with dif 0 still raises count, lowering the mean. Example: f1={2,NaN,4},
         // f2={1,5,4} gives sum=(1/2)^2=0.25, count=2, result sqrt(0.125)≈0.354.
         ++count;
         double dif=(f1[i]-f2[i]);
         if(dif !=0) {
            // dif is nonzero here, so max is never 0 and the division is defined.
            double max=Math.max(Math.abs(f1[i]), Math.abs(f2[i]));
            sum+=dif*dif/max/max;
         }
      }
      if(count==0) return 0.0;
      return Math.sqrt(sum/count);
   }

   /** Calculate mean and standard deviation for an array of values x[]  */
   public static double[] calcMean_StDev(double[] x) {
      double resu[] = new double[2];
      double Mean, Variance, SD;
      int i, n;
      n=x.length;
      Mean=0.0;
      for (i=0; i < n; i++) {
         Mean = Mean + x[i];  
      } 
      // An empty array gives 0/0, so Mean is NaN. For X the sum is 32.8, so Mean≈5.467.
      Mean = Mean / n;   
      Variance = 0.0;
      for (i=0; i < n; i++) {
         Variance = Variance + (x[i]-Mean)*(x[i]-Mean);   
      } 
      // Sample variance with divisor n-1; a single value gives 0/0, so SD is NaN.
      Variance = Variance / (n - 1);
      SD = Math.sqrt(Variance);
      resu[0]=Mean;
      resu[1]=SD;
      System.out.println("MEAN: " + Mean + "  SD: " + SD);
      return resu;
   }   

   /** Least-squares straight regression line X-Y */   
   public static double[] least_squares_line(double[] x_y) {
      double resu[] = new double[2];
      int n;
      // x_y must have even length, because an odd length makes the loop write one pair past the
      // end of X and Y.
      n=x_y.length / 2;
      // These locals hide the static X and Y fields.
      double X[] = new double[n];
      double Y[] = new double[n];
      int k=0;
      for(int j=0;j < x_y.length; j = j + 2) {
         X[k]=x_y[j];
         Y[k]=x_y[j+1];
         k++;
      }   
      double Xmean, Ymean, SumX, SumXY, A, B;
      Xmean = 0.0;
      for (k = 1; k <= n; k++) Xmean = Xmean + X[k-1];
      Xmean = Xmean / n;
      Ymean = 0.0;
      for (k = 1; k <= n; k++) Ymean = Ymean + Y[k-1];
      Ymean = Ymean / n;
      SumX = 0.0;
      for (k = 1; k <= n; k++) SumX = SumX + (X[k-1]-Xmean)*(X[k-1]-Xmean);
      SumXY = 0.0;
      for (k = 1; k <= n; k++) SumXY = SumXY + (X[k-1]-Xmean)*(Y[k-1]-Ymean);
      // Slope is covariance over X variance; if all X are equal, SumX is 0 and A becomes infinite
      // or NaN.
      A = SumXY / SumX;
      B = Ymean - A * Xmean;
      resu[0]=A;
      resu[1]=B;
      System.out.println("least-squares line  Y = " + A + "*X +" + B);
      for(int i=0;i < n; i++) {
         System.out.println("At X = "+X[i] + " would expect "+(X[i]*A+B)+" and measured "+Y[i]);
      }
      return resu ;
   }

   /**
    * constary holds numrow rows of numcol coefficients, row-major. optsol and basisid need
    * numrow+1 entries, and objfval needs numcol+numrow+1.
    */
   public static void simplex(double[] constary, double[] objary, double[] rhsary, int numrow, int numcol, 
        double[] optsol, int[] basisid, double[] objfval) {
      int    strow,
             stcol,
             minratr = 0,
             maxcoefc = 0,
             i, j;
      double coldiv,
             minrat,
             maxcoef,
             pivot;
      double[] workary;
      int    simpcrit1;

      strow = numrow; 
      // Each row has column 0 for the objective, numcol decision columns, numrow slack columns and
      // a last column for the right-hand side; main's 4 variables and 3 rows give stcol=9.
      stcol = numcol + numrow + 2;
      workary = new double[(numrow +  1) * stcol];
      for (i = 0; i <= strow;i++) {
         for (j = 0; j <= stcol -  1; j++) {
            workary[i * stcol + j] = 0.0;
         }
      }
      for (i = 1; i <= numrow; i++) {
         for (j = 1; j <= numcol; j++) {
            workary[i * stcol + j] = constary[(i - 1) * numcol + (j -  1)];
         }
      }
      for (j = 1; j <= numcol; j++) {
         // Negating the objective makes the most negative row-0 entry the variable that raises it
         // fastest.
         workary[j] = -objary[j -  1];
      }
      workary[0] = 1.0;
      for (i = 1; i <= numrow; i++) {
         workary[i * stcol + i + numcol] = 1.0;
         workary[i * stcol + stcol -  1] = rhsary[i -  1];
      }
      basisid[0] = 0;
      // Slack columns numcol+1..numcol+numrow form the starting basis.
      for (i = 1; i <= numrow; i++) {
         basisid[i] = i + numcol;
      }
      simpcrit1 = 0;
      while (simpcrit1 == 0) {
         maxcoef = workary[0];
         maxcoefc = 0;
         minrat = 99999999.0;
         minratr = 0;
         // maxcoef starts at workary[0]=1, so only negative entries can be chosen; the
         // right-hand-side column is excluded.
         for (j = 0; j <= stcol - 2; j++) {
            if (workary[j] < maxcoef && workary[j] < 0) {
               maxcoef = workary[j];
               maxcoefc = j;
            }
         }
         // Ratio test. In main the first entering column is 4 (-11), with ratios 15/1, 120/2 and
         // 100/15, so row 3 leaves.
         for (i = 1; i <= strow; i++) {
            if (workary[i * stcol + stcol -  1] > 0 && workary[i * stcol + maxcoefc] > 0 &&
                 workary[i * stcol + stcol -  1] / workary[i * stcol + maxcoefc] <  minrat) {
               minrat = workary[i * stcol + stcol -  1] / workary[i * stcol + maxcoefc];
               minratr = i;
            }
         }
         basisid[minratr] = maxcoefc;
         coldiv = workary[minratr * stcol + maxcoefc];
         // Dividing makes the pivot 1; the next loop clears the pivot column from every other row,
         // including row 0.
         for (j = 0; j <= stcol -  1; j++) {
            workary[minratr * stcol + j] = workary[minratr * stcol + j] / coldiv;
         }
         for (i = 0; i <= strow; i++) {
            if (i != minratr) {
               pivot = -workary[i * stcol + maxcoefc];
               for (j = 0; j <= stcol -  1; j++) {
                  workary[i * stcol + j] = workary[minratr * stcol + j] * pivot + workary[i * stcol + j];
               }
            }
         }   
         // Stops once no row-0 entry before the right-hand side is negative.
         simpcrit1 = 1;
         for (j = 0; j <= stcol -  2; j++) {
            if (workary[j] < 0) {
               simpcrit1 = 0;
            }
         }  
      }
      for (j = 0; j <= numrow; j++) {
         // optsol[0] is the objective value, and optsol[i] is the value of variable basisid[i].
         optsol[j] = workary[j * stcol + stcol -  1];
      }
      for (j = 0; j <= stcol -  2; j++) {
         objfval[j] = workary[j];
      }
   }


/**
 * V holds N+1 vertices (rows 0..N) with coordinates at 1..N, and YY holds their function values. M
 * is the centroid without the worst vertex, R the reflected point with value YR, and Farg the
 * argument read by ffunction.
 */
static double[][] V;
static double[] YY;
static double[] R;
static double[] M;
static int Lo;
static int Li;
static int Ho;
static int Hi;
static double Norm;
static double YR;
static double[] Farg;



static double  ffunction(){ 
   // Reads only Farg[1] and Farg[2], so it fits N=2.
   return Farg[1]*Farg[1] -4*Farg[1] +Farg[2]*Farg[2] -Farg[2] - Farg[1]*Farg[2] ;
}


/**
 * The first pass finds the lowest (Lo) and highest (Hi) values. The second finds the lowest other
 * than Lo (Li) and the highest other than Hi (Ho).
 */
static void Order(int N) { 
   int  j; 
   Lo=0; 
   Hi=0; 
   for (j = 1; j<=N; j++) { 
      if (YY[j] <YY[Lo]) Lo = j; 
      if (YY[j] >YY[Hi]) Hi = j ;
   }
   /* Medium */
   Li = Hi ;
   Ho = Lo ;
   for (j = 0; j<=N; j++) { 
      if (j != Lo) if (YY[j] <YY[Li]) Li = j; 
      if (j != Hi) if (YY[j] >YY[Ho]) Ho = j;
   }
}

/**
 * Sets Norm to the largest Euclidean distance from the best vertex to any vertex.
 */
static void Size(int N) { 
   int j, i; 
   double  S=0.0; 
   Norm = 0; 
   for (j = 0; j <=N; j++){ 
      S = 0 ;
      for (i = 1; i <= N; i++) { 
         S = S + (V[Lo][i]-V[j][i]) *(V[Lo][i]-V[j][i]) ;
      }
      if (S>Norm) Norm = S ;
   }
   Norm = Math.sqrt(Norm) ;
}


/***** Calculate new points */
static void Newpoints(int N) { 
   int j,k;  
   double S; 
   k = 1; 
   while (k <= N) { 
      S = 0 ; 
      for (j = 0; j <=N; j++) S = S + V[j][k] ; 
      // Centroid of all vertices except Hi: the full sum minus V[Hi], over N.
      M[k] = (S -V[Hi][k]) /N; 
      k = k+1; 
   }
   /*  R is reflection point */
   k = 1; 
   while (k <= N) { 
      // Reflects the worst vertex through the centroid. Example: M=1, V[Hi]=3 gives R=-1.
      Farg[k] = 2*M[k] -  V[Hi][k]; 
      R[k] = Farg[k]; 
      k = k+1; 
   }
   YR = ffunction() ;

}
/** The contraction to the current best point */
static void Shrink(int N) { 
   int  j, k; 
   j = 0; 
   while (j <= N) { 
      if (j!=Lo) { 
         k = 1; 
         while (k <= N) { 
            Farg[k] = (V[j][k]+ V[Lo][k])/2; 
            V[j][k] = Farg[k];
            k = k+1; 
         }
         // The best vertex keeps its place and value; every other vertex moves halfway to it.
         YY[j] = ffunction() ; 
      }
      j = j+1; 
   }
}

/** Replace the worst point by new reflection point  */
static void Replace(int N) { 
   int  k; 
   k = 1; 
   while (k<=N) { 
      V[Hi][k] = R[k]; 
      k = k+1; 
   }
   YY[Hi] = YR ;
}

/**
 * E and C have 30 slots, so N must be at most 29.
 */
static void Improve(int N) { 
   /*  performs the basic orientation-improving step */
   int k ; 
   double  YE, YC ;
   double[] E = new double[30];
   double[] C = new double[30];
   /*   decide improve or contract */
   if (YR<YY[Ho]) { 
      /*  R is the new best point */
      /*  then try with twice length.
         if this is better than R
         replace R with this and
         return, else return R */
      if (YY[Li] < YR) {
         Replace(N);
      } else { 
         /*  compute new point beyond R */
         k = 1;
         while (k<=N) { 
            // Expansion point, twice as far from the centroid as R.
            Farg[k] = 2*R[k]-M[k]; 
            E[k] = Farg[k]; 
            k = k+1; 
         }
         YE = ffunction(); 
         if (YE < YY[Li]) { 
            /*  do extension ; then return E */
            k = 1; 
            while (k<=N) { 
               V[Hi][k] = E[k]; 
               k = k+1; 
            }
            YY[Hi] = YE;
         } else {
            Replace(N);
         }
      }
   } else { 
      if (YR<YY[Hi]) { 
         /*  if R is better than the old worst, replace it */   
         Replace(N) ;
      } 
      /*  then contract halfway towards best  */
      /*  if the contracted R is better than R, return it */
      /*  else contract towards best, and return that */
      k = 1; 
      while (k<=N) { 
         Farg[k] = (V[Hi][k]+M[k])/2; 
         C[k] = Farg[k]; 
         k = k+1; 
      }
      YC = ffunction(); 
      if (YC < YY[Hi]) { 
         /*  contract R */
         k = 1; 
         while (k<=N) { 
            V[Hi][k] = C[k]; 
            k = k + 1; 
         }  
         YY[Hi] = YC; 
      } else {
         /*  contract towards best point */
         Shrink(N); 
      }
   }
}   
  
   public static void main(String args[]) {
      calcMean_StDev(X);
      calcMean_StDev(Y);
      least_squares_line(X_Y);
      double[] constantary=new double[12];
      double[] rh=new double[10];
      double[] obj=new double[10];
      int[] br=new int[10];
      double[] ofv=new double[10];
      double[] os=new double[10];
      // Three constraints over four variables: x1+x2+x3+x4≤15, 7x1+5x2+3x3+2x4≤120,
      // 3x1+5x2+10x3+15x4≤100, maximizing 4x1+5x2+9x3+11x4.
      int nr=3;
      int nc=4;
      int i;
      constantary[0]=1.0;
      constantary[1]=1.0;
      constantary[2]=1.0;
      constantary[3]=1.0;
      constantary[4]=7.0;
      constantary[5]=5.0;
      constantary[6]=3.0;
      constantary[7]=2.0;
      constantary[8]=3.0;
      constantary[9]=5.0;
      constantary[10]=10.0;
      constantary[11]=15.0;
      rh[0]=15.0;
      rh[1]=120.0;
      rh[2]=100.0;
      obj[0]=4.0;
      obj[1]=5.0;
      obj[2]=9.0;
      obj[3]=11.0;
      simplex(constantary, obj, rh, nr, nc, os, br, ofv);
      System.out.println("Optimal solution");
      for(i=0;i <= nr; i++) {
         System.out.println("variable # "+br[i]+"= "+os[i]);
      }
      System.out.println();
      System.out.println("objective function values");
      for(i=0; i <= nc+nr; i++) {
         System.out.println("variable # "+i+" = "+ofv[i]);
      }
   }     
}
