/*
 * Checked exception carrying a parse error message in what.
 */
package elvimex;

public class ParseException extends Exception
{
	public String what;
	public ParseException(String what) {this.what = what;}
}
