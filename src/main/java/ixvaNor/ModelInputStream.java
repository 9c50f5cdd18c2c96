/*
 * Opens a model stream by checking its header: the string "MadonnaModel", an int version from 7 to
 * 12, then the string "Model", throwing on any mismatch.
 */
package ixvaNor;

import java.io.InputStream;
import java.io.ObjectInputStream;

public class ModelInputStream extends ObjectInputStream {
    private int loadedVersion;

    public ModelInputStream(InputStream in) throws Exception {
	super(in);
	if (!readObject().equals("MadonnaModel"))
	    throw new Exception("MadonnaModel header not found");
	if ((loadedVersion = readInt()) < 7 || loadedVersion > 12)
	    throw new Exception("Model stream version " + loadedVersion +
		" not supported");
	    // Runs for every accepted version, despite its indentation.
	    if (!readObject().equals("Model"))
		throw new Exception("Root model not found");
    }

    public int getLoadedVersion() { return loadedVersion; }

    /**
     * Repeats the constructor's range check on the stored version.
     */
    public void checkLoadedVersion() throws Exception {
	if (loadedVersion < 7 || loadedVersion > 12)
	    throw new Exception("Model stream version " + loadedVersion +
		" not supported");
    }
}
