/*
 * Parses one text line of the form name = graph(formula) followed by (x, y) pairs into a variable
 * name, a formula string and a list of points. The constructor parses first and, only on success,
 * computes the x and y bounds and the point count. If parsing fails, the bounds and count stay at
 * 0. If parsing succeeds with no points, xmin stays at Double.MAX_VALUE above xmax at
 * -Double.MAX_VALUE.
 */
package elvimex;

import java.util.Scanner;
import java.util.Vector;

import ixvaNor.GidPoint;

public class GraphStatement  {

	String instr;
	public Vector<GidPoint> data = new Vector<GidPoint>();
	public String varName;
	public String formula = "";
	boolean isValidGraphStatement;
	double xmin;
	double xmax;
	double ymin;
	double ymax;
	int numElements;

	Scanner scan;

	public GraphStatement(String instr) {
		this.instr = instr;
		isValidGraphStatement = parseGraphStatement();
		if (isValidGraphStatement) {
			xmin = Double.MAX_VALUE;
			xmax = -Double.MAX_VALUE;
			ymin = Double.MAX_VALUE;
			ymax = -Double.MAX_VALUE;
			numElements = data.size();
			for (int i = 0; i < data.size(); i++) {
				GidPoint pt = data.elementAt(i);
				xmin = Math.min(xmin, pt.x);
				xmax = Math.max(xmax, pt.x);
				ymin = Math.min(ymin, pt.y);
				ymax = Math.max(ymax, pt.y);
			}
		}
	}

	public boolean isGraphStatement() {
		return isValidGraphStatement;
	}

	private void expect(String str) throws ParseGraphException {
		String tok = scan.next();
		if (!tok.equals(str))
			throw new ParseGraphException("Expected: " + str);
	}

	/**
	 * Collects tokens up to the matching close paren and joins them without spaces, so
	 * graph(sin(t)) gives sin(t), and a + b gives a+b. With unbalanced parens scan.next runs out
	 * of tokens and throws.
	 */
	private void scanFormula() throws Exception {
		int parenCount = 0;

		// scan outer parens first
		expect("(");
		parenCount++;
		String tok = scan.next();

		while (parenCount > 0) {
			if (tok.equals(")"))
				parenCount--;
			else if (tok.equals("("))
				parenCount++;

			if (parenCount > 0) {
				formula += tok;
				tok = scan.next();
			}
		}

	}

	public boolean parseGraphStatement() {
		boolean ret = false;
		try {
			// Padding the punctuation with spaces lets the Scanner, which splits on whitespace,
			// return each paren, equals sign and comma as its own token.
			this.instr = this.instr.replace("(", " ( ");
			this.instr = this.instr.replace(")", " ) ");
			this.instr = this.instr.replace("=", " = ");
			this.instr = this.instr.replace(",", " , ");

			scan = new Scanner(this.instr);

			// var = graph(formula) <list of points>
			varName = scan.next();
			expect("=");
			expect("graph");
			scanFormula();

			// Any trailing token other than a well-formed (x, y) pair makes the whole statement
			// invalid, including points that were read before it.
			while (scan.hasNext()) {
				double x, y;
				expect("(");
				x = scan.nextDouble();
				expect(",");
				y = scan.nextDouble();
				expect(")");

				GidPoint pt = new GidPoint(x, y);
				data.add(pt);
			}

			ret = true;
		} catch (Exception ex) {
			// Every parse error, whether a wrong token, a bad number or input ending too early,
			// turns into false.
			ret = false;
		}
		return ret;
	}

}
