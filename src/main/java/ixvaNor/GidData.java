package ixvaNor;

import java.util.Observable;

//  a class for storing gid data. This is effectively an array
//  but it also stores extra information such as the scale of the x axis.
public class GidData extends Observable
{
	int xmin, xmax, numElements, ymin, ymax, changedPoint;
	GidPoint[] gidData;

	GidData(int numElements){
		this(numElements, 0, 1, 0, 100);
	}
	GidData(int numElements, int xmin){
		this(numElements, xmin, 1, 0, 100);
	}
	GidData(int numElements, int xmin, int xmax){
		this(numElements, xmin, xmax, 0, 100);
	}
	GidData(int numElements, int xmin, int xmax, int ymin, int ymax){
		this.xmin = xmin;
		this.ymin = ymin;
		this.ymax = ymax;
		this.xmax = xmax;
		this.numElements = numElements;
		gidData = new GidPoint[numElements];
		for (int i=0; i < numElements; ++i)
			gidData[i] = new GidPoint(xmin + (double)i * (xmax - xmin) / (numElements -1));
		// The two end points always count as defined, which gives every left and right scan in
		// setPoint and clearPoint a defined point to stop at.
		gidData[0].checked = true;
		gidData[numElements - 1].checked = true;
	}
	//  set the y value of the point. This interpolates the values between
	//  all the defined points if necessary to produce a plausible value
	//  for each point.
	void setPoint(int i, double y){
		if (i < 0 || i >= numElements)
			return;
		// The value is clamped to ymin..ymax before it is stored, and the clamped value is what
		// later interpolation uses.
		gidData[i].y = y < ymin ? ymin : y > ymax ? ymax : y;
		y = gidData[i].y;
		gidData[i].checked = true;
		int j = i;
		//  scan left to see if there is a defined point
		do{
			--j;
		}
		while (j > 0 && ! gidData[j].checked);
		//  if there is, then find the gradient of the line between the
		//  new defined point and the previously defined one and interpolate
		//  the values between these two points.
		if (j >= 0){
			// Straight-line interpolation between the two defined points; e.g. j=2 with y 10 and
			// i=5 with y 40 give delta 10, so points 2..4 become 10, 20, 30.
			double delta = (y - gidData[j].y) / (i - j);
			for (int k = j; k < i; ++k)
				gidData[k].y = y - delta * (i - k);
		}
		//  do the same scanning right.
		j = i;
		// This scan stops at numElements-1, so j can never reach numElements and the test below is
		// always true.
		do{
			++j;
		}
		while (j < numElements - 1 && ! gidData[j].checked);
		if (j < numElements){
			double delta = (gidData[j].y - y) / (j - i);
			for (int k = i; k < j; ++k)
				gidData[k].y = y + delta * (k - i);
		}
		tell(i);
	}
	//  clear all data points from point i to the previous defined point on the left
	//  and the next defined point on the right. Interpolate values over these points.
	void clearPoint(int i){
		// The end points can never be cleared, which keeps the two anchors that the scans depend
		// on.
		if (i < 1 || i >= numElements - 1)
			return;
		gidData[i].checked = false;
		int jl, jr;
		for (jl = i; jl > 0 && ! gidData[jl].checked; --jl)
			;
		for (jr = i; jr < numElements - 1 && ! gidData[jr].checked; ++jr)
			;
		double delta = (gidData[jr].y - gidData[jl].y) / (jr - jl);
		for (int k = jl + 1; k < jr; ++k)
			gidData[k].y = (int)(gidData[jl].y + delta * (k - jl));
		tell(i);
	}
	private void tell(int i){
		changedPoint = i;
		setChanged();
		notifyObservers(this);
	}
	//  rescale the x axis
	void rescaleX(int xmin, int xmax){
		this.xmin = xmin;
		this.xmax = xmax;
		for (int i = 0; i < numElements; ++i)
			gidData[i].x = xmin + (double)(xmax-xmin) * i / (numElements - 1);
		setChanged();
		notifyObservers(this);
	}
	//  rescale the yaxis
	void rescaleY(int ymin, int ymax){
		this.ymin = ymin;
		this.ymax = ymax;
		setChanged();
		notifyObservers(this);
	}
	//  call observers' update method
	public void doNotify(){
		setChanged();
		notifyObservers(this);
	}
	/**
	 * A drag can jump over several indices, so any defined points between the old and new index
	 * are cleared before the new value is set.
	 */
	void fastSet(int oldx, int newx, double value){
		if (newx > oldx +1){  //  unmark the points skipped over between oldx and newx
			for (int i = oldx + 1; i < newx; ++i)
				gidData[i].checked = false;
		}
		else if (newx < oldx -1){   //  unmark the points skipped over between newx and oldx
			for (int i = oldx - 1; i > newx; --i)
				gidData[i].checked = false;
		}
		setPoint(newx, value);
		// setPoint has already notified observers, so they are told a second time here.
		tell(newx);
	}

}
