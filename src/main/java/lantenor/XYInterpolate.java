/*
 * Evaluates a dataset's y at any x by linear interpolation, assuming x ascends by row. It keeps
 * the bracketing rows lower and upper between calls so that nearby queries search little. A
 * dataset must be set through the constructor or attach before getY(double) runs.
 */
package lantenor;

public class XYInterpolate
{
   private XYDataset data;
   private int imax, lower, upper;
   
   public XYInterpolate()
   { }
   
   public XYInterpolate(XYDataset ds)
   {
      this.data = ds;
      if ( data != null )
         reset();
   }
   
   public void attach(XYDataset ds)
   {
      this.data = ds;
      if ( data != null )
         reset();
   }
   
   public void reset()
   {
      lower = 0;
      upper = this.imax = data.getN()-1;
   }
   
   public double getY(int x)
   {
      return data.getY(x);
   }
   
   /**
    * Gallops out from the last bracket with doubling steps, then bisects until the rows are
    * adjacent. An x at or past the last row returns that row's y, and one below the first row
    * returns the first y.
    */
   public double getY(double x)
   {
      double xlo, xup;
      if ( x >= (xup = data.getX(upper)) )
      {
         int span = 1;
         do
         {
            lower = upper;
            upper += span;
            if ( upper > imax )
            {
               upper = imax;
               if ( lower == upper )
                  return data.getY(imax);
            }
            span *= 2;
            xlo = xup;
            xup = data.getX(upper);
         } while ( x >= xup );
      }
      else if ( x < (xlo = data.getX(lower)) )
      {
         int span = 1;
         do
         {
            upper = lower;
            lower -= span;
            if ( lower < 0 )
            {
               lower = 0;
               if ( upper == lower )
                  return data.getY(0);
            }
            span *= 2;
            xup = xlo;
            xlo = data.getX(lower);
         } while ( x < xlo );
      }
      // Example: with xlo 1 and xup 3 holding y 10 and 30, x 2 gives (30·1 + 10·1)/2 = 20.
      while ( upper - lower > 1 )
      {
         int mid = (lower + upper) / 2;
         double xmid = data.getX(mid);
         if ( x >= xmid )
         {
            lower = mid;
            xlo = xmid;
         }
         else
         {
            upper = mid;
            xup = xmid;
         }
      }
      // Linear interpolation between the bracketing points
      return (x == xlo) ? data.getY(lower) :
            (data.getY(upper) * (x - xlo) + data.getY(lower) * (xup - x)) / (xup - xlo);   
   }
}
