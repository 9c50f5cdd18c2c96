/*
 * Stores one RGB triple for each of the four drawing targets (background, foreground, text, grid),
 * starting from fixed defaults. Callers address a target by its index constant and read or write
 * all three channels at once.
 */
package utils;

import java.awt.Color;

class ColorData {
	/**
	 * Rows are target indices and columns are RED/GREEN/BLUE. Values are not range-checked here,
	 * but notifyClient in the wheel turns them into Color objects, which need 0 to 255.
	 */
	private int colorlist[][] = new int[MAX_COLOR_TARGETS][3];
	public static int BGND = 0;
	public static int FGND = 1;
	public static int TEXT = 2;
	public static int GRID = 3;
	public static int MAX_COLOR_TARGETS = 4;
	public static int RED = 0;
	public static int GREEN = 1;
	public static int BLUE = 2;
	public ColorData () {
		colorlist[BGND][RED] = 0xc0;
		colorlist[BGND][GREEN] = 0xc0;
		colorlist[BGND][BLUE] = 0xc0;
		colorlist[FGND][RED] = 0xfa;
		colorlist[FGND][GREEN] = 0x32;
		colorlist[FGND][BLUE] = 0x32;
		colorlist[TEXT][RED] = 0;
		colorlist[TEXT][GREEN] = 0;
		colorlist[TEXT][BLUE] = 0;
		colorlist[GRID][RED] = 0xf0;
		colorlist[GRID][GREEN] = 0xf0;
		colorlist[GRID][BLUE] = 0xf0;
	}
	public void setColor(int which, int r, int g, int b) {
		colorlist[which][RED] =   r;
		colorlist[which][GREEN] = g;
		colorlist[which][BLUE] =  b;
	}
	public void setColor(int which, java.awt.Color color) {
		colorlist[which][RED] =   color.getRed();
		colorlist[which][GREEN] = color.getGreen();
		colorlist[which][BLUE] =  color.getBlue();
	}
	/**
	 * Copies the three channels into the caller's array, which must hold at least three ints; an
	 * index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
	 */
	public void getcolor(int which, int[] color) {
		color[RED] =   colorlist[which][RED];
		color[GREEN] = colorlist[which][GREEN];
		color[BLUE] =  colorlist[which][BLUE];
	}
}
