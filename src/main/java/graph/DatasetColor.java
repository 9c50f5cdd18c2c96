package graph;

import java.awt.Color;

/**
 * DatasetColor allows Plots, Datasets, and Document to persist dataset colors
 * across plots.
 */

public class DatasetColor {

	/**
	 * Matched by equals against dataset labels in ColorTable.
	 */
	String name;
	Color color;

	/**
	 * Constructor for the DatasetColor object
	 * 
	 * @param name
	 *            Dataset label.
	 * @param color
	 *            The java.awt.Color to be used as reference for new dataset in
	 *            a plot window.
	 */

	public DatasetColor(String name, Color color) {

		this.name = name;
		this.color = color;
	}
}
