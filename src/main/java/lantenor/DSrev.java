/*
 * Serves a DS's points backwards: index i reads point N-1-i.
 */
package lantenor;

public class DSrev extends DS {
	public DSrev(Result x, Result y, int v) { super(x, y, v); }
	public double getX(int i) { return super.getX(_end - i); }
	public double getY(int i) { return super.getY(_end - i); }

	private int _end;

	{
		// Runs after the DS constructor, so getN() already counts the data.
		_end = getN() - 1;
	}
}
