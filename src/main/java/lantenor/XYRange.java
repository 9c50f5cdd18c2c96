/*
 * Feeds every point of a dataset, or another XYRange, into a pair of Range objects, one for x and
 * one for y.
 */
package lantenor;

public class XYRange {
   public Range x;
   public Range y;
   
   public XYRange() {
      x = new Range();
      y = new Range();
      try {
         jbInit();
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
   }
   public XYRange(XYDataset d) {
      x = new Range();
      y = new Range();
      add(d);
   }
   public void add(final XYRange r) {
      x.add(r.x);
      y.add(r.y);
   }
   public void add(XYDataset ds) {
      final int n = ds.getN();
      for ( int i = 0; i < n; i++ ) {
         x.add(ds.getX(i));
         y.add(ds.getY(i));
      }
   }
   private void jbInit() throws Exception {
   }
}
