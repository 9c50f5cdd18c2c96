/*
 * Package-private checked exception holding a graph parse message in what.
 */
package elvimex;

class ParseGraphException extends Exception {
    String what;

    public ParseGraphException(String what) {
        this.what = what;
    }
}
