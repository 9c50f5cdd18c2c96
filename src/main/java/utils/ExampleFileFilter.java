package utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter by extension (case ignored); folders always pass so they can be opened.
 */
public class ExampleFileFilter extends FileFilter {

    private String[] extensions;
    private String description;
    private boolean useExtensionsInDescription = true;

    public ExampleFileFilter(String[] extensions, String description) {
        this.extensions = extensions;
        this.description = description;
    }

    public boolean accept(File f) {
        if (f == null) return false;
        if (f.isDirectory()) return true;
        String name = f.getName().toLowerCase();
        for (String ext : extensions) {
            // The dot is added here, so "txt" matches "a.TXT" but not "atxt".
            if (name.endsWith("." + ext.toLowerCase())) return true;
        }
        return false;
    }

    /** Whether the description lists the extensions, as in "text (*.txt)". */
    public void setExtensionListInDescription(boolean b) {
        useExtensionsInDescription = b;
    }

    public String getDescription() {
        // Without the list the description is returned as given, even null.
        if (!useExtensionsInDescription) return description;
        // With no description the text is only the list, e.g. "(*.txt, *.csv)".
        StringBuilder sb = new StringBuilder(description == null ? "" : description + " ");
        sb.append('(');
        // Extensions are listed as given, not lower-cased.
        for (int i = 0; i < extensions.length; i++) sb.append(i > 0 ? ", " : "").append("*.").append(extensions[i]);
        return sb.append(')').toString();
    }
}
