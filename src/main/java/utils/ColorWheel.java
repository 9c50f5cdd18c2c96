/*
 * Draws an HSB color wheel, lets the user pick a point on it, and writes the picked color into the
 * shared ColorData for the current target. Hue is the angle from the center and saturation is the
 * distance from it; brightness comes from the external bar through setBrightness. The wedge
 * geometry is computed once in unit coordinates and scaled at draw time. The wheel is cached in an
 * offscreen image and redrawn only when the size or brightness changes. After every paint, all
 * four colors are pushed to the chooser's notifier.
 */
package utils;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Polygon;
import java.awt.Rectangle;

class ColorWheel extends Canvas
{
	/**
	 * Brightness as a percentage from 0 to 100, used to scale every wedge color and the picked
	 * color.
	 */
	private int brightness = 100;
	/**
	 * Marker position as HSB hue and saturation, each kept in 0 to 1 by pointplace.
	 */
	private float pthue = 0;
	private float ptsat = 0;
	/**
	 * Brightness at which wheelImage was last drawn; the starting value of 999 is never a valid
	 * percentage, so the first paint always draws the wheel.
	 */
	private int holdbright = 999;
	private Image wheelImage;
	private Image mainImage;
	private int imgw = 0;
	private int imgh = 0;
	private ColorData colordata = null;
	private ColorWheelChooser cwc = null;
	private MyBrightbar brightbar = null;
	private Label brightlabel = null;
	/**
	 * Index of the ColorData target that picks and brightness changes write to.
	 */
	private int curtarget = 0;

	final private int rstep = 12;
	/**
	 * Must divide 360: buildPolygons writes (360/astep+1)*(rstep+1) entries into polydata, which
	 * is sized (astep+1)*(rstep+1). With 40 that is 41*13 = 533 both ways.
	 */
	private int astep = 40;
	// each spoke holds rstep+1 segments
	private float[][] polydata = new float[11][(rstep+1)*(astep+1)];
	
	private final int X1 = 0;
	private final int X2 = 1;
	private final int X3 = 2;
	private final int X4 = 3;
	private final int Y1 = 4;
	private final int Y2 = 5;
	private final int Y3 = 6;
	private final int Y4 = 7;
	private final int R = 8;
	private final int G = 9;
	private final int B = 10;

	/**
	 * setTarget runs first and reads colordata and updates the bar and label, so none of them may
	 * be null.
	 */
	public ColorWheel(ColorWheelChooser cwc, ColorData cdata, MyBrightbar b, Label bl)
	{
		brightbar = b;
		brightlabel = bl;
		colordata = cdata;
		this.cwc = cwc;
		setTarget(curtarget);
		buildPolygons(rstep, astep);
	}

	/**
	 * Builds one quadrilateral per ring segment between two neighbouring spokes. Corners run old
	 * spoke inner, previous spoke outer, current spoke outer, current spoke inner, with a unit
	 * radius. Color fades linearly from white at the center to the current spoke's full-saturation
	 * hue at the rim.
	 */
	private void buildPolygons(int raddiv, int anglediv)
	{
		float[][] pt = new float[2][2];
		float[][] cur = new float[2][2];
		float[][] oldpt = new float[2][2];
		int[] gray = new int[3];
		int[] color = new int[3];
		float[][] step = new float[2][2];
		float[][] curfloat = new float[2][2];
		float[] colorfloat = new float[3];
		float[] colorstep = new float[3];
		int index = 0;

		// With anglediv 40 this is 9 degrees, so spokes fall at 0, 9, ..., 360 (41 spokes).
		int istep = 360/anglediv;
		float radstep = (float) (1./(float)raddiv);

		gray[2] = gray[1] = gray[0] = 0xff;

		pt[0][0] = 1;
		pt[0][1] = 0;

		// Seeds the previous spoke at angle 0, so the first wedge has both edges on the same line
		// and no area.
		step[0][0] = (float)(1./(float)raddiv);
		step[0][1] = 0;

		for (int i2=0; i2<=360; i2 += istep)
		{
			float hue = (float)i2 / 360;
			// 360 degrees wraps to hue 0 so the hue stays in the [0,1) range.
			if (hue == (float) 1.0) hue = 0;

			int colorpack = Color.HSBtoRGB(hue, (float)1.0, (float)1.0);
			color[0] = (colorpack & 0x00ff0000) >> 16;
			color[1] = (colorpack & 0x0000ff00) >> 8;
			color[2] =  colorpack & 0x000000ff;

			// The constant converts degrees to radians.
			pt[1][0] = (float) Math.cos((float) i2 * 0.017453293);
			pt[1][1] = (float) Math.sin((float) i2 * 0.017453293);

			step[1][0] = pt[1][0] / raddiv;
			step[1][1] = pt[1][1] / raddiv;

			colorstep[0] = (float) (color[0]-gray[0])/raddiv;
			colorstep[1] = (float) (color[1]-gray[1])/raddiv;
			colorstep[2] = (float) (color[2]-gray[2])/raddiv;

			oldpt[0][0] = 0;
			oldpt[0][1] = 0;
			oldpt[1][0] = 0;
			oldpt[1][1] = 0;

			curfloat[0][0] = 0;
			curfloat[0][1] = 0;
			curfloat[1][0] = 0;
			curfloat[1][1] = 0;

			colorfloat[0] = (float) gray[0];
			colorfloat[1] = (float) gray[1];
			colorfloat[2] = (float) gray[2];

			// At j2 = 0 both inner and outer points are the origin, so the first quad of each
			// spoke is a point. Quad j2 then spans radius (j2-1)/12 to j2/12.
			int temp = 1;
			for (int j2=0; j2<=raddiv; j2++)
			{
				cur[0][0] = curfloat[0][0];
				cur[0][1] = curfloat[0][1];
				cur[1][0] = curfloat[1][0];
				cur[1][1] = curfloat[1][1];

				curfloat[0][0] += step[0][0];
				curfloat[0][1] += step[0][1];
				curfloat[1][0] += step[1][0];
				curfloat[1][1] += step[1][1];

				// The color is read before stepping, so quad j2 gets white plus j2 steps. With red
				// 255 and white 255, red stays 255, while green goes from 255 down to 0 at j2 =
				// 12.
				int red   = (int) colorfloat[0];
				int green = (int) colorfloat[1];
				int blue  = (int) colorfloat[2];
				colorfloat[0] += colorstep[0];
				colorfloat[1] += colorstep[1];
				colorfloat[2] += colorstep[2];

				polydata[X1][index] = oldpt[0][0];
				polydata[Y1][index] = oldpt[0][1];
				polydata[X2][index] = cur[0][0];
				polydata[Y2][index] = cur[0][1];
				polydata[X3][index] = cur[1][0];
				polydata[Y3][index] = cur[1][1];
				polydata[X4][index] = oldpt[1][0];
				polydata[Y4][index] = oldpt[1][1];
				polydata[R][index] = red;
				polydata[G][index] = green;
				polydata[B][index] = blue;

				index++;

				oldpt[0][0] = cur[0][0];
				oldpt[0][1] = cur[0][1];
				oldpt[1][0] = cur[1][0];
				oldpt[1][1] = cur[1][1];
			}
			// The current spoke becomes the previous edge for the next wedge.
			step[0][0] = step[1][0];
			step[0][1] = step[1][1];
			pt[0][0] = pt[1][0];
			pt[0][1] = pt[1][1];
		}
	}

	public void update(Graphics g) { paint(g); }

	/**
	 * Draws into mainImage and then blits it, to avoid flicker. When no offscreen image exists, it
	 * draws straight to the given Graphics.
	 */
	public void paint(Graphics g)
	{
		Rectangle boundrect = getBounds();
		int[] color = new int[3];
		Rectangle bounds = getBounds();

		// check if we need to recreate the offscreen images
		if (imgw != bounds.width || imgh != bounds.height) {
			mainImage = createImage(bounds.width, bounds.height);
			wheelImage = createImage(bounds.width, bounds.height);
			imgw = bounds.width;
			imgh = bounds.height;
			paintWheel(wheelImage.getGraphics());
			holdbright = brightness;
		}
		else if (holdbright != brightness) {
			paintWheel(wheelImage.getGraphics());
			holdbright = brightness;
		}

		// draw to the main image
		Graphics holdg = g;
		if (mainImage != null) g = mainImage.getGraphics();

		int cx = boundrect.width / 2;
		int cy = boundrect.height / 2;
		// The 4 pixel margin keeps the wheel rim and the marker rings inside the bounds.
		int size = Math.min(boundrect.width,boundrect.height)-4;
		int rad = size/2;

		if (wheelImage != null) g.drawImage(wheelImage, 0, 0, this);
		else paintWheel(g);

		// AWT y grows downward, so increasing hue moves clockwise on screen; pointplace uses the
		// same convention.
		int markx = (int)((rad*ptsat)*Math.cos(pthue*360.*0.017453293))
			+ cx;
		int marky = (int)((rad*ptsat)*Math.sin(pthue*360.*0.017453293))
			+ cy;
		g.setColor(Color.white);
		g.drawOval(markx-3,marky-3,6,6);
		g.setColor(Color.black);
		g.drawOval(markx-4,marky-4,8,8);
		g.drawOval(markx-2,marky-2,4,4);

		int colorpack = Color.HSBtoRGB(pthue, ptsat, (float)brightness/(float)100.);
		color[0] = (colorpack & 0x00ff0000) >> 16;
		color[1] = (colorpack & 0x0000ff00) >> 8;
		color[2] =  colorpack & 0X000000ff;
		g.setColor(new Color(color[0],color[1],color[2]));
		// Puts an 18 pixel swatch of the picked color, at the current brightness, near the
		// bottom-right corner, since cx + width/2 is the right edge.
		g.fillRect(cx + boundrect.width/2 - 20,
				   cy + boundrect.height/2 - 20,
				   18,18);
		g.setColor(Color.black);
		g.drawRect(cx + boundrect.width/2 - 20,
				   cy + boundrect.height/2 - 20,
				   18,18);

		if (mainImage != null) {
			g = holdg;
			g.drawImage(mainImage, 0, 0, this);
		}
		// Runs on every paint, so the client sees each pick, brightness or target change once the
		// repaint happens.
		notifyClient();
	}

	public void paintWheel(Graphics g)
	{
		Rectangle boundrect = getBounds();
		int cx = boundrect.width / 2;
		int cy = boundrect.height / 2;
		int size = Math.min(boundrect.width,boundrect.height)-4;
		int rad = size/2;

		// Scales each stored unit quad by the radius around the center. Its color is scaled by
		// brightness percent, for example 255 at 50 gives (int)127.5 = 127.
		for (int i2 = 0; i2 < (rstep+1) * (astep+1); i2++) 
		{
			Polygon p = new Polygon();
			p.addPoint(cx + (int) (rad * polydata[X1][i2]),
					   cy + (int) (rad * polydata[Y1][i2]));
			p.addPoint(cx + (int) (rad * polydata[X2][i2]),
					   cy + (int) (rad * polydata[Y2][i2]));
			p.addPoint(cx + (int) (rad * polydata[X3][i2]),
					   cy + (int) (rad * polydata[Y3][i2]));
			p.addPoint(cx + (int) (rad * polydata[X4][i2]),
					   cy + (int) (rad * polydata[Y4][i2]));

			int red   = (int)(polydata[R][i2] * brightness * .01);
			int green = (int)(polydata[G][i2] * brightness * .01);
			int blue  = (int)(polydata[B][i2] * brightness * .01);

			g.setColor(new Color(red,green,blue));
			g.fillPolygon(p);
		}
	}

	/**
	 * Writes the marker color at the new brightness into the current target. The repaint is only
	 * queued, so the order against that write does not matter.
	 */
	public void setBrightness(int b)
	{
		int[] color = new int[3];
		brightness = b;
		repaint();

		int colorpack = Color.HSBtoRGB(pthue, ptsat, (float)brightness/(float)100.);
		color[0] = (colorpack & 0x00ff0000) >> 16;
		color[1] = (colorpack & 0x0000ff00) >> 8;
		color[2] = (colorpack & 0x000000ff);

		colordata.setColor(curtarget, color[0], color[1], color[2]);
	}

	/**
	 * Switches which target is edited. The stored RGB is turned into HSB to place the marker and
	 * set the bar. Brightness is truncated to a whole percent, for example 0.749 becomes 74. The
	 * bar is tinted with the same hue and saturation at full brightness.
	 */
	public void setTarget(int t) {
		curtarget = t;

		int[] color = new int[3];
		colordata.getcolor(curtarget, color);

		float[] hsbcolor = Color.RGBtoHSB(color[0], color[1], color[2], null);
		pthue = hsbcolor[0];
		ptsat = hsbcolor[1];
		brightness = (int) (hsbcolor[2]*100.);
		brightbar.setvalue(brightness);
		brightlabel.setText("Brightness " + brightness);

		int colorpack = Color.HSBtoRGB(pthue, ptsat, (float)1.0);
		color[0] = (colorpack & 0x00ff0000) >> 16;
		color[1] = (colorpack & 0x0000ff00) >> 8;
		color[2] =  colorpack & 0x000000ff;
		brightbar.setColor(color[0], color[1], color[2]);
		repaint();
	}

	/**
	 * Same resync as setTarget, but keeps curtarget; it is used after colordata changes outside
	 * the wheel.
	 */
	public void forceUpdate() {
		int[] color = new int[3];
		colordata.getcolor(curtarget, color);

		float[] hsbcolor = Color.RGBtoHSB(color[0], color[1], color[2], null);
		pthue = hsbcolor[0];
		ptsat = hsbcolor[1];
		brightness = (int) (hsbcolor[2]*100.);
		brightbar.setvalue(brightness);
		brightlabel.setText("Brightness " + brightness);

		int colorpack = Color.HSBtoRGB(pthue, ptsat, (float)1.0);
		color[0] = (colorpack & 0x00ff0000) >> 16;
		color[1] = (colorpack & 0x0000ff00) >> 8;
		color[2] =  colorpack & 0x000000ff;
		brightbar.setColor(color[0], color[1], color[2]);
		repaint();
	}

	public boolean mouseDown(Event evt, int x, int y)
	{
		pointplace(x,y);
		return true;
	}

	public boolean mouseDrag(Event evt, int x, int y)
	{
		pointplace(x,y);
		return true;
	}

	/**
	 * Turns a mouse position into hue and saturation, then stores the color at the current
	 * brightness. Saturation is distance over radius, capped at 1, so clicks outside the rim give
	 * full saturation.
	 */
	public  void pointplace(int x, int y)
	{
		Rectangle boundrect = getBounds();
		int[] color = new int[3];

		int cx = boundrect.width / 2;
		int cy = boundrect.height / 2;
		int size = Math.min(boundrect.width,boundrect.height)-4;
		int rad = size/2;

		int dx = x - cx;
		int dy = y - cy;
		ptsat = (float)(Math.sqrt((float)(dx*dx + dy*dy))/(float)rad);
		if (ptsat < 0.) ptsat = 0;
		else if (ptsat > 1.) ptsat = 1;

		// Works out the angle by quadrant from a first-quadrant atan. For example, dx = -10 and dy
		// = 10 gives 45 degrees, then 0.5 - 45/360 = 0.375, which is 135 degrees. A dx of 0 with
		// dy > 0 gives dy/0 = infinity, so atan is 90 degrees and the hue is 0.25.
		if (dx>=0 && dy>=0)
			pthue = (float)((Math.atan((float)dy/(float)dx)*57.29577951308232)/360.);
		else if (dx<0 && dy>=0)
			pthue = (float)(.5-((Math.atan((float)dy/(float)-dx)*57.29577951308232)/360.));
		else if (dx<0 && dy<0)
			pthue = (float)(.5+((Math.atan((float)dy/(float)dx)*57.29577951308232)/360.));
		else if (dx>=0 && dy<0)
			pthue = (float)(1.-((Math.atan((float)-dy/(float)dx)*57.29577951308232)/360.));
		else pthue = 0;

		if (pthue < 0) pthue = 0;
		else if (pthue > 1) pthue = 1;

		repaint();

		int colorpack = Color.HSBtoRGB(pthue, ptsat, (float)brightness/(float)100.);
		color[0] = (colorpack & 0x00ff0000) >> 16;
		color[1] = (colorpack & 0x0000ff00) >> 8;
		color[2] =  colorpack & 0x000000ff;
		colordata.setColor(curtarget, color[0], color[1], color[2]);

		// The bar shows the chosen hue at full brightness, so its shading matches what the
		// brightness value will scale.
		colorpack = Color.HSBtoRGB(pthue, ptsat, (float)1.0);
		color[0] = (colorpack & 0x00ff0000) >> 16;
		color[1] = (colorpack & 0x0000ff00) >> 8;
		color[2] =  colorpack & 0x000000ff;
		brightbar.setColor(color[0], color[1], color[2]);
	}

	/**
	 * Reads all four targets, not only the current one, so the client always gets a complete set.
	 * Each channel must be 0 to 255 or the Color constructor throws.
	 */
	public void notifyClient() {
		int[] color = new int[3];

		colordata.getcolor(ColorData.BGND, color);
		Color backgroundColor = new Color(color[0],color[1],color[2]);

		colordata.getcolor(ColorData.FGND, color);
		Color foregroundColor = new Color(color[0],color[1],color[2]);
		
		colordata.getcolor(ColorData.TEXT, color);
		Color textColor = new Color(color[0],color[1],color[2]);

		colordata.getcolor(ColorData.GRID, color);
		Color gridColor = new Color(color[0],color[1],color[2]);

		if (cwc != null && cwc.notifier != null)
			cwc.notifier.colorNotifierSetColors(backgroundColor,
												foregroundColor,
												textColor,
												gridColor);
	}
}
