/*
 * Holds a parameter's bounds, two guesses, and a record of its name and symbol index; equality
 * compares only symbol indexes.
 */
package elvimex.services;

public class BoundaryValueOptParameter {
	public double min=0;
	public double max = 0;
	public double guess1 = 0;
	public double guess2 = 0;
	public BoundaryValueParamInfo paramInfo;

	public BoundaryValueOptParameter(double min, double max, String name, int index) {
		this.min = min;
		this.max = max;

		paramInfo = new BoundaryValueParamInfo();
		paramInfo.name = name;
		paramInfo.symIdx = index;
	}
	
	public class BoundaryValueParamInfo {
		public String name;
		public double value;
		public int symIdx;
		public double defaultVal;
		
		/**
		 * This takes the concrete type, so it adds an overload; calls made through Object, as
		 * collections make, still compare identity.
		 */
		public boolean equals(BoundaryValueParamInfo i) {
			return i.symIdx == symIdx;
		}
	}
	
	public boolean equals(BoundaryValueOptParameter p) {
		return paramInfo.equals(p.paramInfo);
	}
}
