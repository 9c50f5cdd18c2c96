package ixvaNor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

import elvimex.ElviMex;

// Pipette - the object which defines a pipe on the flowchart

public class Pipette
{
	/**
	 * Both fractions start at 0.5, so the control point begins at the middle of the relevant
	 * sides.
	 */
	public Pipette(boolean sense)
	{
		hf = (float).5;
		vf = (float).5;
		sf = sense;
	}
	
	public Pipette(Pipette src)
	{
		hf = src.hf;
		vf = src.vf;
		sf = src.sf;
	}

	public void load(ModelInputStream mis) throws IOException, Exception
	{
		mis.checkLoadedVersion();
		// Streams older than version 9 carry no pipette data, so the defaults from the constructor
		// stay.
		if (mis.getLoadedVersion() >= 9)
		{
			hf = mis.readFloat();
			vf = mis.readFloat();
			sf = mis.readBoolean();
		}
	}
	
	/**
	 * Every line before "</Pipette>" must hold three tokens: hf, vf, sf. End of input simply stops
	 * reading.
	 */
	public void loadMe(LineNumberReader br) throws IOException
	{
		boolean done = false;
		while (!done)
		{
			String line = br.readLine();
			if (line == null)
				done = true;
			else
			{
				if (line.startsWith("</Pipette>"))
					done = true;
				else
				{
					StringTokenizer st = new StringTokenizer(line);
					hf = Float.parseFloat(st.nextToken());
					vf = Float.parseFloat(st.nextToken());
					sf = Boolean.parseBoolean(st.nextToken());
				}
			}
		}
	}
	
	public void saveMe(BufferedWriter bw) throws IOException
	{
		bw.write("<Pipette>\n" + hf + " " + vf + " " + sf + "\n");
		bw.write("</Pipette>\n");
	}
		
	public void setArrowHead(boolean arrowHead)
	{
		ar = arrowHead;
	}
	
	public void setEndPoints(Rectangle fromRect, Rectangle toRect)
	{
		ra.setBounds(fromRect);
		rb.setBounds(toRect);
		calcControlPoint();
	}
	
	// inverts the pipe's direction of flow
	public void invert()
	{
		sf = !sf;
	}
	
	public void draw(Graphics g, boolean sel)
	{
		Color[] ct = sel ? sColor : nColor;
		// The horizontal leg runs from the control point to cx + dx, the vertical leg to cy + dy;
		// either may be zero length and is then skipped.
		if (dx != 0)
		{
			int x1 = cx;
			int x2 = cx + dx;
			if (ar)
			{
				if (!sf)
				{
					x2 += drawHArrow(g, x1, x2, sel);
				}
				else
				{
					// draws the arrowhead first, then shortens the flow line to
					// compensate for the size of the arrowhead.
					if (dy == 0)
						x1 += drawHArrow(g, x2, x1, sel);
				}
			}
			// Draws pDiam (5) parallel lines from cy - 2 to cy + 2, each in its own shade from the
			// colour table.
			for (int y = cy - pRad, i = 0; i < pDiam; i++)
			{
				g.setColor(ct[i]);
				g.drawLine(x1, y, x2, y);
				y++;
			}
		}
		if (dy != 0)
		{
			int y1 = cy;
			int y2 = cy + dy;
			if (ar)
			{
				if (sf)
				{
					y2 += drawVArrow(g, y1, y2, sel);
				}
				else
				{
					// draws the arrowhead first, then shortens the flow line to
					// compensate for the size of the arrowhead.
					if (dx == 0)
						y1 += drawVArrow(g, y2, y1, sel);
				}
			}
			for (int x = cx + pRad, i = 0; i < pDiam; i++)
			{
				g.setColor(ct[i]);
				g.drawLine(x, y1, x, y2);
				x--;
			}
		}
	}

	/**
	 * Draws the arrow image from x0 to x1 and returns the signed amount to move the line end back
	 * over the arrow. A gap over aLen (26) is cut to 26; for example x0 = 0, x1 = 100 returns -26.
	 * Returns 0 if the image is missing.
	 */
	private int drawHArrow(Graphics g, int x0, int x1, boolean sel)
	{
		Image arrow = ElviMex.app.getVm().imageList.getIconImage(sel ? "arrowhs.gif" : "arrowhn.gif");
		if (arrow == null)
			return 0;
		// shorten the flow line if necessary
		if (x0 < x1)
		{
			if (x1 - x0 > aLen)
				x0 = x1 - aLen;
		}
		else
		{
			if (x0 - x1 > aLen)
				x0 = x1 + aLen;
		}
		int y = cy - aRad;
		g.drawImage(arrow, x0, y, x1, y + aDiam, 0, 0, aLen, aDiam, null);
		return x0 - x1;
	}

	private int drawVArrow(Graphics g, int y0, int y1, boolean sel)
	{
		Image arrow = ElviMex.app.getVm().imageList.getIconImage(sel ? "arrowvs.gif" : "arrowvn.gif");
		if (arrow == null)
			return 0;
		// shorten the flow line if necessary
		if (y0 < y1)
		{
			if (y1 - y0 > aLen)
				y0 = y1 - aLen;
		}
		else
		{
			if (y0 - y1 > aLen)
				y0 = y1 + aLen;
		}
		int x = cx - aRad;
		g.drawImage(arrow, x, y0, x + aDiam, y1, 0, 0, aDiam, aLen, null);
		return y0 - y1;
	}

	public void drawHandles(Graphics g)
	{
		g.setColor(Cn.selectColor);
		for (int i = 0; i < 3; i++)
		{
			Rectangle r = getHandleRect(i);
			if (r == null)
				continue;
			g.fillRect(r.x, r.y, r.width, r.height);
		}
	}
	
	// returns true if the point (x, y) is within the pipe area.
	// doesn't nail the arrowhead, but that's ok.
	public boolean containsPoint(int x, int y)
	{
		if (dx != 0)
		{
			int bx = cx;
			int bw = dx;
			if (bw < 0)
			{
				bx += bw;
				bw = -bw;
			}
			if (new Rectangle(bx, cy - pRad, bw, pDiam).contains(x, y))
				return true;
		}
		if (dy != 0)
		{
			int by = cy;
			int bh = dy;
			if (bh < 0)
			{
				by += bh;
				bh = -bh;
			}
			if (new Rectangle(cx - pRad, by, pDiam, bh).contains(x, y))
				return true;
		}
		return false;
	}
	
	// returns positive handle number if a control point is hit, 0 otherwise.
	// returns 3 for any hit unless both deltas are non-zero.
	public int findHandle(VmWorldPoint wp)
	{
		for (int i = 0; i < 3; i++)
		{
			Rectangle r = getHandleRect(i);
			if (r != null && r.contains(wp))
			{
				wp.x = r.x + hRad;
				wp.y = r.y + hRad;
				// With two legs, handle 1 (leg end x) maps to 2 and 2 maps to 1; a hit on the
				// point also snaps wp to the handle centre.
				return (dx != 0 && dy != 0) ? 3 - i : 3;
			}
		}
		return 0;
	}

	public void moveHandle(int h, int x, int y)
	{
		if (h == 1)
		{
			// With sense set, the horizontal leg reaches the from rectangle, so the rectangle used
			// is swapped.
			Rectangle r = sf ? rb : ra;
			hf = ((float)(x + hDist(x, r) - r.x)) / ((float)r.width);
		}
		else if (h == 2)
		{
			Rectangle r = sf ? ra : rb;
			vf = ((float)(y + vDist(y, r) - r.y)) / ((float)r.height);
		}
		// otherwise pick the orientation with the shorter legs
		else
		{
			int dax = hDist(x, ra);
			int day = vDist(y, ra);
			int dbx = hDist(x, rb);
			int dby = vDist(y, rb);
			// cc is true when the corner placed with the horizontal leg to ra and the vertical leg
			// to rb gives the shorter squared length.
			boolean cc = (dax * dax + dby * dby) <
						 (day * day + dbx * dbx);
			// The point lies within both rectangles' vertical spans, so only a horizontal line is
			// possible; only vf changes.
			if ((day == 0) && (dby == 0))
			{
				vf = cc ? ((float)(y - ra.y)) / ((float)ra.height) :
						  ((float)(y - rb.y)) / ((float)rb.height);
				sf = cc;
			}
			else if ((dax == 0) && (dbx == 0))
			{
				hf = cc ? ((float)(x - rb.x)) / ((float)rb.width) :
						  ((float)(x - ra.x)) / ((float)ra.width);
				sf = cc;
			}
			else if (cc)
			{
				hf = ((float)(x + dax - ra.x)) / ((float)ra.width);
				vf = ((float)(y + dby - rb.y)) / ((float)rb.height);
				sf = false;
			}
			else
			{
				hf = ((float)(x + dbx - rb.x)) / ((float)rb.width);
				vf = ((float)(y + day - ra.y)) / ((float)ra.height);
				sf = true;
			}
		}
		calcControlPoint();
	}
	
	public Rectangle getBounds()
	{
		// Handle 0 is never null, so r always starts from a rectangle; the arrowhead square widens
		// it.
		Rectangle r = getHandleRect(0);
		if (ar)
		{
			r.x = cx - aRad;
			r.y = cy - aRad;
			r.width = aDiam;
			r.height = aDiam;
		}
		for (int i = 1; i < 3; i++)
		{
			Rectangle t = getHandleRect(i);
			if (t != null)
				r.add(t);
		}
		return r;
	}
	
	// getHandleRect() returns null if handle number is out of range
	// or if the handle's delta is zero.
	private Rectangle getHandleRect(int h)
	{
		switch (h)
		{
		case 0:
			return new Rectangle(cx - hRad, cy - hRad, hDiam, hDiam);
		case 1:
			if (dx != 0)
				return new Rectangle(cx + dx - hRad, cy - hRad, hDiam, hDiam);
			break;
		case 2:
			if (dy != 0)
				return new Rectangle(cx - hRad, cy + dy - hRad, hDiam, hDiam);
			break;
		}
		return null;
	}

	// calcControlPoint accounts for reversed flow
	// (i.e. allows flows to come out of the right side or top,
	// and go into the left side or bottom).
	
	private void calcControlPoint()
	{
		Rectangle first = ra;
		Rectangle second = rb;
		// if the flow is "reversed" then swap the rectangles
		if (sf)
		{
			first = rb;
			second = ra;
		}
		// calculate the position of the control point
		cx = first.x + Math.round(hf * first.width);
		// The x comes from the first rectangle and the y from the second, so each leg leaves the
		// rectangle it was measured against.
		cy = second.y + Math.round(vf * second.height);
		// calculate delta X
		dx = hDist(cx, second);
		// calculate delta Y
		dy = vDist(cy, first);
		// adjust center point for flows with hf or vf not in the allowed range.
		// the adjusted point is still connected, forming right angle corners
		// (at the control point)
		if (dx == 0)
		{
			cy += dy;
			dy = - vDist(cy, second);
			cy -= dy;
		}
		else if (dy == 0)
		{
			cx += dx;
			dx = - hDist(cx, first);
			cx -= dx;
		}
	}
	
	// returns delta X as a positive or negative integer.
	// cannot be called with null rectangle ref.
	// if the X coordinate is within [r.x, r.x + r.width - 1]
	// then this value is zero.
	private static int hDist(int x, Rectangle r)
	{
		// For r.x = 10 and width 20: x = 5 gives 5, x = 35 gives -6, 10 to 29 give 0.
		if (x < r.x)
			return r.x - x;
		else
		{
			int e = r.x + r.width - 1;
			return (x > e) ? e - x : 0;
		}
	}
	
	// returns delta Y as a positive or negative integer.
	// cannot be called with null rectangle ref.
	// if the Y coordinate is within [r.y, r.y + r.height - 1]
	// then this value is zero.
	private static int vDist(int y, Rectangle r)
	{
		if (y < r.y)
			return r.y - y;
		else
		{
			int e = r.y + r.height - 1;
			return (y > e) ? e - y : 0;
		}
	}

	private Rectangle ra = new Rectangle();	// boundary of the pipe for the "from" pageentry
	private Rectangle rb = new Rectangle(); // boundary of the pipe for the "to" pageentry
	private float hf, vf; // horizontal & vertical fractions
	private boolean sf; // source flag - swaps the roles of the two rectangles
	private boolean ar = false; // arrowhead flag
	private int cx, cy; // control point
	private int dx, dy; // deltas from the control point to the ends of the legs

	/**
	 * The radii are the diameters halved with rounding down, so each drawing is centred on the
	 * control point.
	 */
	private static final int pDiam = 5;
	private static final int pRad = 2;
	private static final int hDiam = 7;
	private static final int hRad = 3;
	private static final int aLen = 26;
	private static final int aDiam = 14;
	private static final int aRad = 7;
	/**
	 * One shade per line drawn; the length must equal pDiam.
	 */
	private static final Color[] nColor = {
		new Color(0xac, 0xb8, 0xc7),
		new Color(0x6c, 0x7e, 0x90),
		new Color(0x36, 0x46, 0x63),
		new Color(0x25, 0x31, 0x3d),
		new Color(0x08, 0x0f, 0x19)
	};
	private static final Color[] sColor = {
		new Color(0xc7, 0xab, 0xb9),
		new Color(0x8f, 0x6b, 0x7d),
		new Color(0x63, 0x36, 0x4d),
		new Color(0x3d, 0x25, 0x31),
		new Color(0x19, 0x08, 0x10)
	};
}
