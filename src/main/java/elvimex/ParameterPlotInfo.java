/*
 * Holds the settings of one parameter plot. saveMe writes them as one tagged line per field
 * between <paramGraph> and </paramGraph>. loadMe reads them back, either from those lines or from
 * the older single-line form, and both readers pass each name and value to set. The full
 * constructor builds the compressed y-variable string from a list model of YItem entries.
 */
package elvimex;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

import lantenor.SymID;

import utils.EnDisListModel;

/**
 * Settings of a parameter plot, kept on its graph frame so that the dialog reopens with them. The
 * y variables are held compressed: "!symidx!@class@#index#$" per item, ended by "%$", which is what
 * ParameterPlotDialog.decompressYVarModel reads.
 */
public class ParameterPlotInfo {
	/**
	 * These defaults stay in place for any field a loaded file does not name.
	 */
	public int nRuns = 10;
	public double initValue = 0.0, finalValue = 1.0;
	public boolean isArithmetic = true;
	public String selectedParamStr = "";
	/**
	 * An empty y-variable list is just the terminator.
	 */
	public String yvarmodel = "%$";

	public ParameterPlotInfo() {
	}

	public ParameterPlotInfo(int nRuns, double initValue, double finalValue, boolean isArithmetic,
			String selectedParamStr, EnDisListModel yvars) {
		this.nRuns = nRuns;
		this.initValue = initValue;
		this.finalValue = finalValue;
		this.isArithmetic = isArithmetic;
		this.selectedParamStr = selectedParamStr == null ? "" : selectedParamStr;
		StringBuilder sb = new StringBuilder();
		// A null list leaves only the terminator, "%$".
		for (int i = 0; yvars != null && i < yvars.size(); i++) {
			YItem item = (YItem) yvars.getElementAt(i);
			SymID sym = item.getYVarID().get_SymID();
			// Items whose SymID is null are skipped; for example sym 3, class 1, index 0 gives
			// "!3!@1@#0#$", and the finished string is "!3!@1@#0#$%$".
			if (sym != null)
				sb.append("!" + sym.get_sym() + "!@" + sym.get_class() + "@#" + item.get_idx() + "#$");
		}
		yvarmodel = sb.append("%$").toString();
	}

	public void saveMe(BufferedWriter bw) throws IOException {
		// Tags and values are separated by spaces so that loadMe can split each line on
		// whitespace.
		bw.write("<paramGraph>\n");
		bw.write("<nRuns> " + nRuns + " </nRuns>\n");
		bw.write("<initValue> " + initValue + " </initValue>\n");
		bw.write("<finalValue> " + finalValue + " </finalValue>\n");
		bw.write("<isArithmetic> " + isArithmetic + " </isArithmetic>\n");
		bw.write("<selectedParam> " + selectedParamStr + " </selectedParam>\n");
		bw.write("<yvarmodel> " + yvarmodel + " </yvarmodel>\n");
		bw.write("</paramGraph>\n");
	}

	/**
	 * Reads the lines after the <paramGraph> line, through </paramGraph>.
	 */
	public void loadMe(LineNumberReader br) throws IOException, ParseException {
		while (true) {
			String line = br.readLine();
			// End of input before </paramGraph> fails with the current line number.
			if (line == null)
				throw new ParseException("" + br.getLineNumber());
			StringTokenizer st = new StringTokenizer(line);
			if (!st.hasMoreTokens())
				continue;
			String tok = st.nextToken();
			String val = "";
			// Tokens are joined with single spaces up to the closing tag, so "<selectedParam> k 1
			// </selectedParam>" yields "k 1".
			for (String t; st.hasMoreTokens() && !(t = st.nextToken()).startsWith("</");)
				val += (val.isEmpty() ? "" : " ") + t;
			if (tok.equals("</paramGraph>"))
				return;
			set(tok.substring(1, Math.max(1, tok.length() - 1)), val);
		}
	}

	/**
	 * The older form keeps everything on the tag line, in field order: "<paramGraph> nRuns
	 * initValue finalValue isArithmetic selectedParam yvarmodel".
	 */
	public void loadMe(String line) {
		// The names follow the field order of the older one-line form.
		String[] names = { "nRuns", "initValue", "finalValue", "isArithmetic", "selectedParam", "yvarmodel" };
		StringTokenizer st = new StringTokenizer(line);
		// Skips the "<paramGraph>" token itself; each later token is one field value, and reading
		// stops at a closing tag.
		st.nextToken();
		for (int i = 0; i < names.length && st.hasMoreTokens(); i++) {
			String val = st.nextToken();
			if (val.startsWith("</"))
				break;
			set(names[i], val);
		}
	}

	/**
	 * Number parse errors propagate to the caller. Any boolean text other than "true" in any case
	 * reads as false, and a yvarmodel without the "%$" ending is ignored.
	 */
	private void set(String name, String val) {
		if (name.equals("nRuns"))
			nRuns = Integer.parseInt(val);
		else if (name.equals("initValue"))
			initValue = Double.parseDouble(val);
		else if (name.equals("finalValue"))
			finalValue = Double.parseDouble(val);
		else if (name.equals("isArithmetic"))
			isArithmetic = Boolean.parseBoolean(val);
		else if (name.equals("selectedParam"))
			selectedParamStr = val;
		else if (name.equals("yvarmodel") && val.endsWith("%$"))
			yvarmodel = val;
	}
}
