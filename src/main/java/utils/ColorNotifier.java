/*
 * Callback that receives the four current colors after each repaint of the wheel, and a call when
 * the chooser window closes.
 */
package utils;

import java.awt.Color;

public interface ColorNotifier {
	public void colorNotifierSetColors(java.awt.Color background,
									   java.awt.Color foreground,
									   java.awt.Color text,
									   java.awt.Color grid);
	public void colorNotifierWindowClosing();
}
