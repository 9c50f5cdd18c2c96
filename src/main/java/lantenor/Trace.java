/*
 * Records a trace's end row and its first x value, as filled in by TraceList.
 */
package lantenor;

public class Trace
{
   public int end;
   public double min;
}
