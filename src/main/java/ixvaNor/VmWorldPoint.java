package ixvaNor;

import java.awt.Point;

/**
 * A point in world coordinates.
 */
public class VmWorldPoint extends Point {
   /**
    * The coordinates are stored exactly as given, with no conversion.
    */
   public VmWorldPoint(int devx, int devy) {
      x = devx;
      y = devy;
   }

   /**
    * Constructor copies the coordinates of the given point.
    * 
    * @param devPt
    *           Point whose coordinates are copied
    */
   public VmWorldPoint(Point devPt) {
      x = devPt.x;
      y = devPt.y;
   }

   /**
    * With no arguments, the point is at the origin.
    */
   public VmWorldPoint() {
      x = 0;
      y = 0;
   }
}
