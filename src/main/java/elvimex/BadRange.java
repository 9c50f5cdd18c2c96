/*
 * Checked exception with no state; only its type carries meaning.
 */
package elvimex;

public class BadRange extends Exception
{
}
