package lantenor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * Colour, dash style and width of a line. Style 0 is solid; the other styles cycle through the
 * dash patterns below, so any style number can be used.
 */
public class CPen {
	/**
	 * Entry 0 must stay null, since it selects the solid stroke. Lengths are scaled by the width
	 * below.
	 */
	private static final float[][] dashes = {
		null, { 6f, 4f }, { 2f, 3f }, { 8f, 3f, 2f, 3f }, { 12f, 4f }, { 8f, 3f, 2f, 3f, 2f, 3f } };

	private Color color;
	private Stroke stroke;

	public CPen(Color c, int style, float width) {
		color = c;
		// Style 7 uses pattern 1 and style -2 uses pattern 2.
		float[] d = dashes[Math.abs(style) % dashes.length];
		if (d == null) {
			stroke = new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		} else {
			// Dash lengths grow with the width so that wide dashed lines stay readable.
			float[] dw = new float[d.length];
			for (int i = 0; i < d.length; i++)
				dw[i] = d[i] * Math.max(1f, width);
			// Butt caps, because round caps would reach into the gaps.
			stroke = new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10f, dw, 0f);
		}
	}

	/**
	 * Sets the colour and stroke on g and returns the stroke that was there before.
	 */
	public Stroke select(Graphics2D g) {
		// The caller restores the stroke with the returned value; the colour is not restored.
		Stroke old = g.getStroke();
		g.setColor(color);
		g.setStroke(stroke);
		return old;
	}
}
