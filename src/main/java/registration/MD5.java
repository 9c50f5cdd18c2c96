package registration;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The MD5 message digest (RFC 1321): feed data with process(), then take the 16-byte digest.
 */
public class MD5 {

    private MessageDigest md;

    public MD5() {
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            // Every Java platform must provide MD5, so this is reached only on a broken runtime;
            // it is rethrown unchecked so callers need no catch.
            throw new IllegalStateException(ex);
        }
    }

    /** Adds len bytes of b, from off, to the data. */
    public void process(byte[] b, int off, int len) {
        md.update(b, off, len);
    }

    /** The digest of all data given since the last digest; the data is then cleared. */
    public byte[] digest() {
        return md.digest();
    }
}
