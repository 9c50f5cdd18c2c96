package utils;

import java.awt.Font;

/**
 * Converts fonts to and from their stored form, "Family Size Style", where Style is Plain, Bold,
 * Italic or Bold+Italic (the form PreferencesDialog.getAsFont reads).
 */
public class Convert {

    public static String getFontStorageString(Font font) {
        String style = "Plain";
        if (font.isBold() && font.isItalic())
            style = "Bold+Italic";
        else if (font.isBold())
            style = "Bold";
        else if (font.isItalic())
            style = "Italic";
        return font.getFamily() + " " + font.getSize() + " " + style;
    }

    /** Size and style are the last two words, so a family name may hold spaces. */
    public static Font parseFont(String s) {
        // Runs of spaces count as one, so "Arial  12 Bold" still parses.
        String[] w = s.trim().split(" +");
        int n = w.length;
        // Fewer than two words, or a size that is not a whole number, throws.
        int size = Integer.parseInt(w[n - 2]);
        int style = Font.PLAIN;
        // Any other last word, including an unknown style, gives Plain.
        if (w[n - 1].equals("Bold"))
            style = Font.BOLD;
        else if (w[n - 1].equals("Italic"))
            style = Font.ITALIC;
        else if (w[n - 1].equals("Bold+Italic"))
            style = Font.BOLD | Font.ITALIC;
        StringBuilder family = new StringBuilder();
        // "Times New Roman 12 Italic" gives the family "Times New Roman".
        for (int i = 0; i < n - 2; i++) family.append(i > 0 ? " " : "").append(w[i]);
        return new Font(family.toString(), style, size);
    }
}
