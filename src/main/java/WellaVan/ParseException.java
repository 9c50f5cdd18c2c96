/*
 * Checked exception pairing an error message with the related Token.
 */
package WellaVan;

public class ParseException extends Exception {
	private Token tok;

	public ParseException(String s, Token token) {
		super(s);
		tok = token;
	}

	public Token getToken() {
		return tok;
	}
}
