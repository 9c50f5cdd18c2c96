package lantenor;

/**
 * Width and height pair in pixels.
 */
public class CSize {
	/**
	 * Public and unchecked; the empty constructor gives 0 by 0.
	 */
	public int cx, cy;

	public CSize() { }

	public CSize(int cx, int cy) {
		this.cx = cx;
		this.cy = cy;
	}
}
