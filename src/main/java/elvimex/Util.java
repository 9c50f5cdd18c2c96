/*
 * Static helpers for colours and labels: reading a hex colour string, writing a colour back as
 * hex, and splitting camel-case names into words.
 */
package elvimex;

import java.awt.Color;

public class Util {
    public static Color parseColor (String str, Color defaultColor) {
        Color color = defaultColor;
        if ( str != null && str.startsWith("#") ) {
            try {
                // Unsigned parsing accepts eight digits above Integer.MAX_VALUE; "#ff0000" has
                // alpha byte 0, treated as opaque 255, while "#80ff0000" gives alpha 128; bad hex
                // returns the default.
                int h = Integer.parseUnsignedInt(str.substring(1), 16);
                color = new Color((h >>> 16 ) & 0xff, (h >>> 8 ) & 0xff, h & 0xff, ((h >>> 24 ) & 0xff) == 0 ? 255 : (h >>> 24 ) & 0xff);
            } catch(NumberFormatException e) {
                return color;
            }
        }
        return color;
    }
    
    public static String colorToString (Color color) {
        // getRGB includes alpha, so opaque red gives "#ffff0000", which parseColor reads back
        // unchanged.
        return String.format("#%08x", color.getRGB());
    }

    /**
     * Converts camel case string to a more display friendly string.
     */
    public static String convertToDisplay(String str) {
        String ret = new String("");
        char prev = 0;
        for(int i=0; i<str.length(); i++) {
            char ch = str.charAt(i);
            // prev starts as char 0, not a space, so a leading capital also gets a space:
            // "maxValue" gives "max Value", "MaxValue" gives " Max Value".
            if ( Character.isUpperCase(ch) && !Character.isSpaceChar(prev) ) {
                ret += " ";
            }
            ret += ch;
            prev = ch;
        }
        return ret;
    }
}
