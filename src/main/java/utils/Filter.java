package utils;

/**
 * A file chooser filter for one extension.
 */
public class Filter extends ExampleFileFilter {

    public Filter(String extension, String description) {
        // The dot is added by ExampleFileFilter, so pass "txt", not ".txt".
        super(new String[] { extension }, description);
    }
}
