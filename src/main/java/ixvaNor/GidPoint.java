package ixvaNor;

//  a class for storing a gid data point.
public class GidPoint{
	public double x, y;  //  the x and y values
	protected boolean checked;  //  the validity of the value

	/**
	 * checked is false unless set, so a new point counts as undefined until a value is given to
	 * it.
	 */
	GidPoint(){
		this(0.0, 0.0, false);
	}
	GidPoint(double x){
		this(x, 0.0, false);
	}
	public GidPoint(double x, double y){
		this(x, y, false);
	}
	GidPoint(double x, double y, boolean checked){
		this.x = x;
		this.y = y;
		this.checked = checked;
	}
}
