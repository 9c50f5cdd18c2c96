/*
 * Holds a font description, compares two descriptions field by field, and turns one into an AWT
 * Font with only name, size, bold and italic applied.
 */
package elvimex;

import java.awt.Font;

public class FontInfo {
    Font f;
    String name;
    int size;
    boolean bold;
    boolean italic;
    boolean underline;
    int color;
    int pitchfamily;
    int charset;
    int length;
    
    /**
     * Orders by name, then size, then bold, italic and underline (set after unset), then color,
     * charset and pitchfamily; f and length are ignored. name must be non-null. Past the name, the
     * result is -1, 0 or 1.
     */
    int cmp(FontInfo x) {
        int c = name.compareTo(x.name);    
        if (c == 0) {
            c = (size < x.size) ? -1 :
                (size > x.size) ? 1 :
                (bold != x.bold) ? (bold ? 1 : -1) :
                (italic != x.italic) ? (italic ? 1 : -1) :
                (underline != x.underline) ? (underline ? 1 : -1) :
                (color < x.color) ? -1 :
                (color > x.color) ? 1 :
                (charset < x.charset) ? -1 :
                (charset > x.charset) ? 1 :
                (pitchfamily < x.pitchfamily) ? -1 :
                (pitchfamily > x.pitchfamily) ? 1 : 0;
        }
        return c;
    }
 
    Font getFont() {
        int style = 0;
        style += (bold  ? Font.BOLD : 0) ;
        style += (italic ? Font.ITALIC : 0);
        // The style is a sum of bits; for example, bold plus italic gives Font.BOLD + Font.ITALIC
        // = 3. The new Font is also cached in f.
        this.f = new Font(this.name, style, this.size);
        return f;
    }
}
