/*
 * Appends a Trace for rows start to end-1 and adds each of their x values, less the first, to
 * range.
 */
package lantenor;

import java.util.Vector;

public class TraceList extends Vector
{
   public void add_trace(XYDataset data, int start, int end, Range range)
   {
      Trace t = new Trace();
      t.end = end;
      t.min = data.getX(start);
      addElement(t);
      for ( int i = start; i < end; i++ )
         range.add(data.getX(i) - t.min);
   }
}
