package elvimex;

/**
 * Lets the save dialog for notes show only text files.
 */
public class NotesFilenameFilter extends EqFilenameFilter {
}
