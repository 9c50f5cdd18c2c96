/*
 * Holds the application's version and release identifiers as string constants.
 */
package elvimex;

public class Version {
    public static final String elviMexVersion = "10.6.1";
    public static final String releaseDate = "08012023";
}
