package utils;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field for a dataset name: it takes letters, digits and '_', and turns '-' into '_'
 * (the same rule ImportDataset applies to a file name).
 */
public class DatasetNameTextField extends JTextField {

    public DatasetNameTextField() {
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            public void insertString(FilterBypass fb, int offset, String s, AttributeSet a) throws BadLocationException {
                // Both insert and replace are filtered, so typing and pasting over a selection are
                // cleaned alike.
                super.insertString(fb, offset, clean(s), a);
            }

            public void replace(FilterBypass fb, int offset, int length, String s, AttributeSet a) throws BadLocationException {
                super.replace(fb, offset, length, clean(s), a);
            }
        });
    }

    static String clean(String s) {
        // null passes through unchanged, leaving the document's own handling of null text.
        if (s == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '-') c = '_';
            // isLetterOrDigit accepts non-ASCII letters too; "my-data 1" becomes "my_data1".
            if (Character.isLetterOrDigit(c) || c == '_') sb.append(c);
        }
        return sb.toString();
    }
}
