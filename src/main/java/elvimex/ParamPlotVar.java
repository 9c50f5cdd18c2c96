/*
 * Holds one plottable variable by name, with flags for plotting it against the right Y axis and
 * for whether it is shown; the name is also its list label.
 */
package elvimex;

import lantenor.ODItem;

public class ParamPlotVar extends ODItem {

	public String name;

	public boolean rightYAxis = false;
	
	public boolean isDisplayed = true;

	ParamPlotVar(String name) {
		this.name = name;
	}
	
	public String toString() {
		return name;
	}
			
	public String get_label() {
		return name;
	}
	
	public void dump() {
		System.out.println("ParamPlotVar.dump: " + name + ", rtAxis? " + rightYAxis + ", disp? " + isDisplayed + ", enab? " + get_enable());
	}
	
}
