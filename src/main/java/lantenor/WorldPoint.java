/*
 * Holds a world-coordinate point: x, left and right y values, a point index and an axis flag.
 */
package lantenor;

public class WorldPoint
{
   double x;
   double yleft, yright;
   int idx;
   boolean isLeftYAxis;
	   
   public WorldPoint(double x, double yl, double yr, int idx, boolean isLeftYAxis) {
      this.x = x;
      yleft = yl;
      yright = yr;
      this.idx = idx;
      this.isLeftYAxis = isLeftYAxis;
   }
}
