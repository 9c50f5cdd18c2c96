/*
 * Abstract grid of Z values indexed by (m, n); its description shows [M-1xN-1], such as [4x9] for
 * 5 by 10.
 */
package lantenor;

public abstract class XYZDataset extends DSEntry
{
   public abstract int getM();
   public abstract int getN();

   /**
    *        Z value at grid point (m, n)
    */
   public
   abstract double getZ(int m, int n);

	@Override
	public
	String getDescriptionName()
	{
		final String name = getName();
		if ( getN() > 0 )
			return name + " [" + (getM()-1) + 'x' + (getN()-1) + ']';
		return name;
	}
}
