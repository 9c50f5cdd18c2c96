/*
 * Named dataset entry with two plot flags, points on and lines off by default. Its range, data and
 * description accessors return null here.
 */
package lantenor;

import elvimex.ElviMex;

public class DSEntry {
	public DSEntry() { }
	public DSEntry(String nam) { name = nam; }
	public void setName(String nam) { name = nam; }
	public String getName() { return name; }
	/**
	 * Callers get null here and must handle a missing range.
	 */
	public XYRange getRange() {
		return null;
	}
	public double[][] getData() {
		return null;
	}
	public String getDescriptionName() {
		return null;
	}
	public boolean getPlotPoints() { return plotPoints; }
	public boolean getPlotLines() { return plotLines; }
	/**
	 * Changing either plot flag tells every listener "dataset.modified <name>", so ElviMex.app
	 * must already exist.
	 */
	public void setPlotPoints(boolean x) {
		plotPoints = x;
		
		ElviMex.app.notifier.notifyAllListeners(this, "dataset.modified "+name);
	}
	public void setPlotLines(boolean x) {
		plotLines = x;
		
		ElviMex.app.notifier.notifyAllListeners(this, "dataset.modified "+name);
	}
	private boolean plotPoints = true, plotLines = false;
	private String name;
}
