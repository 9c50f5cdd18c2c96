package lantenor;

import elvimex.cn;

/**
 *        Abstract x-y dataset.  Each XYDataset is one x-y curve.
 */
public abstract class XYDataset extends DSEntry
{
   int plotPointsOnly;
   
   abstract public int getN();
   abstract public double getX(int row);
   abstract public double getY(int row);
   /**
    * Appends the point count and cn.dataPointsStr in parentheses after the name.
    */
   public String getDescriptionName()
   {
      final String name = getName();
      return name + " ("+getN()+ " " + cn.dataPointsStr + ")";
   }
}
