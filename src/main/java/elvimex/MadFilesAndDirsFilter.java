package elvimex;

import java.io.File;
import java.io.FileFilter;

/**
 * Passes the folders and model files (.mmd) of a folder of examples, leaving out hidden ones.
 */
public class MadFilesAndDirsFilter implements FileFilter {

    public boolean accept(File f) {
        // Names starting with a dot are dropped even where the platform does not mark them hidden.
        if (f.isHidden() || f.getName().startsWith(".")) return false;
        // The .mmd test ignores case.
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".mmd");
    }
}
