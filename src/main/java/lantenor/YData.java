/*
 * One table column: a curve in an interpolator, its header label, its pixel offset, and the x span
 * exists checks.
 */
package lantenor;

public class YData {
   public XYInterpolate data;
   public String label;
   public int offset;
   
   private double min, max;
   
   public YData() {
   }
   public boolean exists(double x) {
      return x >= min && x <= max;
   }
   public YData(XYDataset d, String l) {
      data = new XYInterpolate(d);
      label = l;
      // With no dataset or no points, exists is false for every x; a NaN last x falls back to the
      // previous x.
      min = Double.POSITIVE_INFINITY;
      max = Double.NEGATIVE_INFINITY;
      if ( d != null ) {
         final int n = d.getN();
         if ( n > 0 ) {
            min = d.getX(0);
            max = d.getX(n - 1);
            if (Double.isNaN(max))
               max = d.getX(n-2);
         }
      }
   }
}
