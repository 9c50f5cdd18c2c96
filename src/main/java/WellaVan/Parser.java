package WellaVan;

/**
 * Parser.
 * 
 */
public class Parser {
	/**
	 * parse and evaluate an expression.
	 * 
	 * @param s text expression to be evaluated
	 */
	public native static double evaluate(String s) throws Exception;
	/**
	 * just parse an expression into tokens. no evaluation.
	 * 
	 * @param s text expression to be parsed
	 */
	public native static Token[] parse(String s) throws Exception;
	public native static boolean reserved(String s);
}
