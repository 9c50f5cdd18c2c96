package ixvaNor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;

//  a class for showing gid data.
class GidGraph extends JPanel implements Observer, MouseListener, MouseMotionListener
{
	private GidData array;   //  the gidData represented by this graph
	private double[] yval;   //  the currently drawn value for each point
	private boolean[] cval;   //  the currently drawn validity of each value
	/**
	 * Margins in pixels: xbl on the left and ybl at the bottom hold the axis labels, xb on the
	 * right and yb at the top.
	 */
	private final int xb = 20, yb = 5, xbl = 40, ybl = 17;
	private int width, height, numElements, ymax, ymin, xmax, xmin;
	private double dx, dy;
	private int iChanged;
	private boolean pressControl;

	//  initialise the graph
	GidGraph(GidData array){
		setBackground(Color.cyan);
		this.array = array;
		numElements = array.gidData.length;
		cval = new boolean[numElements];
		yval = new double[numElements];
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	public void mouseExited(MouseEvent me)
	{}
	public void mouseEntered(MouseEvent me)
	{}
	//  repaint the whole graph when the drag is finished
	public void mouseReleased(MouseEvent me)
	{
		repaint();
	}
	//  if the mouse is pressed on the plot, start updating the array.
	public void mousePressed(MouseEvent me){
		Point pt = me.getPoint();
		//  ensure that the plot is within the plotting window
		if (pt.x >= xbl && pt.x <= width - xb && pt.y >= yb && pt.y <= height - ybl) {
			pressControl = true;
			// iChanged holds the index from the previous drag event, and fastSet and fastDraw use
			// it to clear the points skipped over.
			iChanged = xencode(pt.x);
		}
		else
			pressControl = false;
	}
	public void mouseClicked(MouseEvent me)
	{}
	public void mouseMoved(MouseEvent me)
	{}
	//  update the array if the mouse moves within the plot
	//  while the mouse button is down
	public void mouseDragged(MouseEvent me)
	{
		Point pt = me.getPoint();
		//  ensure that the plot is within the plotting window
		if (pt.x <  5|| pt.x > width - 5 || pt.y < 5 || pt.y > height - 5)
			pressControl = false;
		if (pressControl) {
			int iNew = xencode(pt.x);
			// The graph is redrawn from the new value first, and only then is the value written
			// into the array.
			fastDraw(iChanged, iNew, yencode(pt.y));
			array.fastSet(iChanged, iNew, yencode(pt.y));
			iChanged = iNew;
			repaint();
		}
	}

	//  replace the current array then repaint
	void changeArray(GidData array)
	{
		this.array = array;
		if (array.numElements != numElements) {
			numElements = array.gidData.length;
			cval = new boolean[numElements];
			yval = new double[numElements];
		}
		repaint();
	}
	//  if the data value is changed, redraw the plot. If there is a change in the array size,
	//  adjust to the new size, repaint the border then redraw the plot.
	public void update(Observable o, Object arg)
	{
		// When neither the scale nor the size has changed, only the segments that changed are
		// redrawn; anything else needs a full repaint so the border is rebuilt.
		if (array.xmin == xmin && array.xmax == xmax && array.ymin == ymin && array.ymax == ymax && array.numElements == numElements)
			redrawGraph(getGraphics(), false);
		else {
			if (array.numElements != numElements) {
				numElements = array.gidData.length;
				cval = new boolean[numElements];
				yval = new double[numElements];
			}
			repaint();
		}
	}
	//  draw the graph.
	public void paint(Graphics g)
	{
		//  initialisation
		width = getBounds().width;
		height = getBounds().height;
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		xmin = array.xmin;
		xmax = array.xmax;
		ymin = array.ymin;
		ymax = array.ymax;
		//  draw border
		g.setColor(Color.black);
		g.drawRect(0, 0, width - 1, height - 1);
		drawBorder(g);
		// drawBorder sets dx and dy, which redrawGraph relies on, so it has to run first.
		redrawGraph(g, true);
	}
	//  convert the x value stored in the array to a panel coordinate
	private int xdecode(int i){
		return (int)(xbl + i * dx);
	}
	//  convert the y value stored in the array to a panel coordinate
	private int ydecode(double y){
		return (int)(yb + (ymax - y) * dy);
	}
	//  convert the x value from a panel coordinate to an array index and filter
	//  out any values that are outside the array index
	private int xencode(int x){
		// dx is zero until the first paint, and the integer-to-double division then gives an
		// infinite or NaN result.
		int i = (int)((x - xbl) / dx);
		return i < 0 ? 0 : i >= numElements ? numElements - 1 : i;
	}
	//  convert the y value from a panel coordinate to an array value and filter
	//  out any values that are outside the array value range
	private double yencode(int y){
		double ret = ymax - (y - yb) / dy;
		return ret < ymin ? ymin : ret > ymax ? ymax : ret;
	}
	//  draw the border of the plot
	private void drawBorder(Graphics g){
		String label;
		int aw = width - xb - xbl;
		int ay = height -yb - ybl;
		// About one tick every 40 pixels; if there is no room for a single tick, the axes and the
		// dx and dy scales are left as they are.
		int i = aw / 40;
		if (i == 0)
			return;
		int cdel = (xmax - xmin) / i;
		int power = 0;
		while (cdel >= 10){
			cdel /= 10;
			++power;
		}
		// The step is rounded up to its leading digit plus one, times a power of ten; e.g. a raw
		// step of 37 becomes 40, and 250 becomes 300. Steps under 5 become 5, and steps from 5 to
		// 9 become 10.
		++cdel;
		while (power > 0){
			cdel *= 10;
			--power;
		}
		if (cdel < 5)
			cdel = 5;
		else if (cdel < 10)
			cdel = 10;
		int mindel = 0;
		// mindel becomes the largest multiple of cdel that is no greater than xmin, so the labels
		// line up on round numbers.
		if (xmin >= 0){
			while ((mindel += cdel) <= xmin) ;
			mindel -= cdel;
		}
		else{
			while ((mindel -= cdel) >= xmin) ;
			mindel += cdel;
		}
		dx = (double)aw / (numElements - 1);
		double dxl = (double)aw / (xmax - xmin);
		for (i = mindel; i <= xmax; i += cdel){
			label = "     " + i;
			// Labels are padded to six characters on the left so their right edges line up.
			label = label.substring(label.length() - 6);
			if (i >= xmin)
				g.drawString(label, xbl + (int)((i - xmin) * dxl) - 20, height - 4);
			if (i > xmin && i != xmax)
				g.drawLine(xbl + (int)((i - xmin) * dxl), yb, xbl + (int)((i - xmin) * dxl), ay + yb);
		}
		i = ay / 40;
		if (i == 0)
			return;
		int rawDel = cdel = (ymax - ymin) / i;
		power = 0;
		int j = 1;
		while (cdel >= 10){
			cdel /= 10;
			++power;
			j *= 10;
		}
		// Unlike the x axis, a step that is already a leading digit times a power of ten is kept
		// as it is; e.g. 30 stays 30, while 37 becomes 40.
		if (cdel * j < rawDel){
			++cdel;
			while (power > 0){
				cdel *= 10;
				--power;
			}
		}
		else
			cdel = rawDel;
		if (cdel < 5)
			cdel = 5;
		else if (cdel < 10)
			cdel = 10;
		mindel = 0;
		if (ymin >= 0){
			while ((mindel += cdel) <= ymin) ;
			mindel -= cdel;
		}
		else{
			while ((mindel -= cdel) >= ymin) ;
			mindel += cdel;
		}
		dy = (double)ay / (ymax - ymin);
		double dxy = (double)ay / (ymax - ymin);
		for (i = mindel; i <= ymax; i += cdel){
			label = "     " + i;
			label = label.substring(label.length() - 6);
			if (i >= ymin)
				g.drawString(label, 2, (int)(yb + (ymax - i) * dxy + 6.0));
			if (i > ymin && i != ymax)
				g.drawLine(xbl, (int)(yb + (ymax - i) * dxy), aw + xbl, (int)(yb + (ymax - i) * dxy));
		}
		g.drawRect(xbl, yb, aw, ay);
	}
	//  draw the graph
	private void redrawGraph(Graphics g, boolean mode){
		redrawGraph(g, mode, false, 0, 0, 0.0);
	}
	//  draw the graph
	private void redrawGraph(Graphics g, boolean mode, boolean fast, int oldx, int newx, double value){
		int i = 0;
		int j = 1;
		double[] yaval = new double[numElements];  //  the array of points to be drawn on the array
		boolean[] caval = new boolean[numElements];  //  the validity of yaval values
		//  copy the data from the array into local storage.
		if (! fast){
			for (int k = 0; k < numElements; ++k){
				yaval[k] = array.gidData[k].y;
				caval[k] =  array.gidData[k].checked;
			}
		}
		else{
			for (int k = 0; k < numElements; ++k){
				yaval[k] = array.gidData[k].y;
				caval[k] =  array.gidData[k].checked;
			}
			if (newx > oldx +1){  //  unmark the points skipped over between oldx and newx
				for (int k = oldx + 1; k < newx; ++k)
					caval[k] = false;
			}
			else if (newx < oldx -1){   //  unmark the points skipped over between newx and oldx
				for (int k = oldx - 1; k > newx; --k)
					caval[k] = false;
			}
			yaval[newx] = value;
		}
		//  lines are drawn in XOR mode, so drawing a line a second time erases it.
		g.setColor(Color.white);
		// Lines are drawn in XOR mode, so drawing the same segment again erases it. That only
		// works if yval and cval match what is on screen.
		g.setXORMode(Color.blue);
		g.clipRect(xbl, yb, width - xb - xbl, height - yb - ybl);
		if (mode){  //  draw the whole graph from scratch
			// yval and cval record what is now on screen, which the incremental pass uses to erase
			// the old lines.
			yval[0] = yaval[0];  //  since this is the first run, updating the data for the left hand end point only.
			cval[0] = true;
			for (; j < numElements; ++j){  //  i is now the position at the start of a line, j at the finish
				if (array.gidData[j].checked){
					g.drawLine(xdecode(i), ydecode(yaval[i]), xdecode(j), ydecode(yaval[j]));
					i = j;
					yval[j] = yaval[j];
					cval[j] = true;
				}
				else
					cval[j] = false;
			}
		}
		else{  //  only the areas which have changed are erased and redrawn.
			int iDrawn = 0, jDrawn = 0;
			j = 0;
			// Incremental pass: old segments, taken from yval and cval, are erased by drawing them
			// again, and the new segments, from yaval and caval, are drawn in their place.
			while (j < numElements && jDrawn < numElements){
				while (! caval[j] && ! cval[j])   //  j is now the start of a new line
					++j;
				//  if the data of the line being redrawn has already been drawn the
				//  drawing loop doesn't loop at all.
				if (caval[j] != cval[j] || yaval[j] != yval[j]){
					while (true){
						if (i == j)
							++j;
						//  find the right hand end of the segment to be redrawn
						while (! caval[j] || j == 0)
							++j;
						//  erase the previously drawn lines up to the end of the new segment
						while (jDrawn < j || ! cval[jDrawn] || iDrawn < jDrawn || jDrawn == 0){
							while (! cval[jDrawn] || jDrawn == 0)
								++jDrawn;
							// we have found a line to erase from iDrawn to jDrawn
							g.drawLine(xdecode(iDrawn), ydecode(yval[iDrawn]), xdecode(jDrawn), ydecode(yval[jDrawn]));
							//  erase the flag of the erased line
							cval[iDrawn] = false;
							iDrawn = jDrawn;
							//  get ready to erase the next line, (unless we're already there)
							if ((jDrawn == j && yval[jDrawn] != yaval[jDrawn] && jDrawn != numElements -1) || jDrawn < j)
								++jDrawn;
						}
						//  draw the new line from i to j
						g.drawLine(xdecode(i), ydecode(yaval[i]), xdecode(j), ydecode(yaval[j]));
						yval[i] = yaval[i];
						cval[i] = true;
						i = j;
						if (i == iDrawn){   //  the new lines have caught up with the erased region
							++j;
							++jDrawn;
							break;
						}

					}
				}
				else
					i = iDrawn = jDrawn = j++;
			}
			//  keep the stored value of the right hand end point current
			yval[numElements - 1] = yaval[numElements - 1];
		}
	}
	//  redraw the graph for a move from oldx to newx with the new value, redrawing
	//  only those parts that are necessary.
	void fastDraw(int oldx, int newx, double value){
		Graphics g = getGraphics();
		redrawGraph(g, false, true, oldx, newx, value);
	}
}
