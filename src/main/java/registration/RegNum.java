package registration;

/**
 * Constants of the registration numbers that carry an expiry date.
 *
 * The text that the key generator adds to the product name for a dated key is not known here,
 * so formatExpiry returns null: no dated key is recognised, and such keys fail the check.
 * Undated keys are checked as before.
 */
public class RegNum {

    /** How many years ahead a dated key may expire. */
    public static int max_years = 0;

    /** The product suffix of a key that expires in the given month (1-12) and year; unknown. */
    public static String formatExpiry(int month, int year) {
        // The same null is returned for every month and year, so no expiry date is ever matched.
        return null;
    }
}
