/*
 * Holds an axis scale as min, max and a division count; the no-arg constructor sets ndiv 0, which
 * Readout treats as an unusable scale.
 */
package lantenor;

public class Scale
{   
	public int ndiv;
	public double min, max;

	public Scale()
	{
		ndiv = 0;
	}

	public Scale(Scale s)
	{
		ndiv = s.ndiv;
		min = s.min;
		max = s.max;
	}

	public Scale(double lower, double upper, int numDivisions)
	{
		min = lower;
		max = upper;
		ndiv = numDivisions;
	}

	
	public double getRange() 
	{
		return max - min;
	}
	
	//  translate the current range by the displacement val
	//  
	public void translate(double val)
	{
		min += val;
		max += val;
	}

	public void copy(Scale s)
	{
		min = s.min;
		max = s.max;
		ndiv = s.ndiv;
	}

	/**
	 * Overloads rather than overrides Object.equals, and compares the doubles exactly.
	 */
	public boolean equals(Scale s)
	{
		return s != null && ndiv == s.ndiv && min == s.min && max == s.max;
	}

	public void dump()
	{
		System.out.println("scale: " + min + " " + max + " " + ndiv);
	}
}
