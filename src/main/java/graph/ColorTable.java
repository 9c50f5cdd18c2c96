/*
 * Chooses plot colours for datasets from one of five eight-colour palettes, remembering each
 * labelled dataset's colour in the document's dsColors list. getColor first looks up a remembered
 * colour by dataset label and otherwise takes the next colour in a cycle through the active
 * palette. saveDocColors records the colours a plot currently uses, so later plots of the same
 * labels reuse them.
 */
package graph;

import java.awt.Color;
import java.util.Vector;

import elvimex.Document;

import lantenor.Dataset;
import lantenor.Plot;

/**
 * ColorTable supports both dataset/color persistence across plot windows and
 * integrating of project load colors/colors table (i.e. dataset colors if
 * found, then colors in colors table if saved otherwise default color table.)
 */

public class ColorTable {
	/**
	 * Owner of dsColors, the label-to-colour list shared across plot windows.
	 */
	private Document doc;

	private static final Color olive = new Color(80, 80, 0);
	private static final Color teal = new Color(0, 80, 80);
	private static final Color orange = new Color(228, 120, 51);
	private static final Color gold = new Color(207, 181, 59);
	private static final Color aquamarine = new Color(69, 139, 116);
	private static final Color purple = new Color(153, 142, 195);

	public static Color old_colors[] = { Color.black, Color.red, Color.blue, purple, orange,
	};

	// color vision deficiency
	public static Color cvd_colors[] = { new Color(0x33,0x22,0x88),
	     new Color(0x88,0xcc,0xee), 
		 new Color(0x11,0x77,0x33), 
		 new Color(0xdd,0xcc,0x77),
		 new Color(0xcc,0x66,0x77), 
		 new Color(0xaa,0x44,0x99), 
		 new Color(0x44,0xaa,0x99), 
		 new Color(0x88,0x22,0x55) };

    // Heat
   public static Color gradient_colors[] = { new Color(0x80,0x0,0x26), 
                new Color(0xbd,0x0,0x26),
		 new Color(0xe3,0x1A,0x1c), 
	     new Color(0xfc,0x4e,0x2a), 
		new Color(0xfd,0x8d,0x3c), 
		new Color(0xfe,0xb2,0x4c), 
		new Color(0xfe,0xd9,0x76), 
		new Color(0xff,0xed,0xa0) };
   
  	public static Color bright_colors[] = { Color.black, Color.red, Color.blue, Color.green, Color.magenta, Color.cyan,
			Color.orange, Color.yellow

	};

	// Qualitative colors
	public static Color bold_colors[] = { new Color (0xe4,0x1a,0x1c),
			new Color(0x37,0x7e,0xb8),
			new Color (0x4d,0xaf,0x4a), 
			new Color(0x98,0x4e,0xa3),
			new Color(0xff,0x7f,0x00),
			new Color(0xff,0xff,0x33),
			new Color(0xa6,0x56,0x28),
			new Color(0xf7,0x81,0xbf)
			
	};
	
	public static Color default_colors[] = {	
      Color.black,
	  new Color(0xDC,0x5A,0x1E),
	  new Color(0x00,0x73,0xBE), 
      new Color(0x78,0xAC,0x30), 
       new Color(0xF0,0xB4,0x20),	
	   new Color(0x80,0x30,0x8E), 
	   new Color(0x4C,0xBE,0xF0), 
	   new Color(0xA4,0x14,0x30)
	};

	/**
	 * Index order matches colorTableNames, so index 2 is both bold_colors and "Bold".
	 */
	private Color tables[][] = { default_colors,bright_colors, bold_colors, cvd_colors, gradient_colors };
	public static String colorTableNames[] = { "Default", "Bright", "Bold", "Accessible", "Gradient" };

	private Color color_table[] = default_colors;

	public ColorTable(Document doc) {
		this.doc = doc;
	}

	/**
	 * Expects a non-negative index and wraps it by the table count; e.g. 7 % 5 = 2 selects
	 * bold_colors.
	 */
	public void setColorTable(int i) {
		color_table = tables[i % tables.length];
	}

	public Color[] getColorTable() {
		return color_table;
	}

	/**
	 * Compares by array identity and falls back to 0, the default table, if the current table is
	 * not in the list.
	 */
	public int getColorTableIndex() {
		for (int i = 0; i < tables.length; i++) {
			if (color_table == tables[i]) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Compares by reference, so a Color equal in value but not taken from the active table gives
	 * -1.
	 */
	public int getColorIndex(Color c) {
		for (int i = 0; i < color_table.length; i++) {
			if (c == color_table[i]) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Initialised after color_table, so it starts at the last slot (8 - 1 = 7); the first
	 * nextColor then wraps to (7 + 1) % 8 = 0.
	 */
	private int colorIndex = color_table.length - 1;

	/**
	 * The cycle position is shared by all callers and is not reset when the table changes.
	 */
	private Color nextColor(int ci) {
		colorIndex = ((colorIndex + 1) % color_table.length);
		return color_table[colorIndex];
	}

	/**
	 * A remembered colour by label takes priority and does not advance the cycle; only unknown
	 * labels use up the next palette colour.
	 */
	public Color getColor(Dataset ds, int ci) {
		DatasetColor dsc = findDatasetColor(ds.label);

		if (dsc != null) {

			return dsc.color;

		} else {

			return this.nextColor(ci);

		}

	}

	public int getLength() {

		return color_table.length;
	}

	/**
	 * Linear scan by name. Stored names are never null, so a null label finds nothing.
	 */
	private DatasetColor findDatasetColor(String name) {

		for (int i = 0; i < doc.dsColors.size(); i++) {

			DatasetColor dsc = (DatasetColor) doc.dsColors.elementAt(i);
			if (dsc.name.equals(name)) {
				return dsc;
			}
		}
		return null;

	}
	
	/**
	 * Updates the remembered colour for labels already listed and adds entries for new labels.
	 * Datasets with a null label are skipped.
	 */
	public void saveDocColors(Plot plot) {

		Vector dsets = plot.getDatasets();
		for (int i = 0; i < dsets.size(); i++) {
			Dataset ds = (Dataset) dsets.elementAt(i);
			Color color = ds.getColor();

			DatasetColor dsc = findDatasetColor(ds.label);

			if (dsc == null) {

				if (ds.label != null) {
					dsc = new DatasetColor(ds.label, color);
					doc.dsColors.addElement(dsc);
				}

			} else {

				dsc.color = color;

			}

		}
	}

}
