package elvimex;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Lets the save dialogs for equations and tables show only text files.
 */
public class EqFilenameFilter implements FilenameFilter {

    public boolean accept(File dir, String name) {
        // The match ignores case, so "DATA.TXT" passes too.
        return name.toLowerCase().endsWith(".txt");
    }
}
