/*
 * Lets text styling code pass a font family, point size, style, bold and italic flags, and
 * foreground and background colours to a receiver.
 */
package ixvaNor;

import java.awt.Color;

public interface TextCallback {

    void setTextAttributes(String family, int points, String style, int bold, int italic, Color foreColor, Color backColor);

}
