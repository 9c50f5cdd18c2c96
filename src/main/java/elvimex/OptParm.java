/*
 * Holds one optimisation parameter: a name, optional model and symbol index, a range from mn to
 * mx, and two starting guesses, g1 and g2. The checked set methods enforce min <= max and keep
 * guesses inside the range, while the plain setters do no checks. saveMe writes name, range and
 * guesses as one line between tags, and loadMe rebuilds a model-less parameter from that line.
 */
package elvimex;

import WellaVan.Model;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class OptParm {
    private String name;
    private int symIdx;
    private Model model = null;
    private double mn, mx;
    private double g1, g2;

    public OptParm(String name, double min, double max, double guess1, double guess2) {
	this.name = name;
	mn = min;
	mx = max;
	g1 = guess1;
	g2 = guess2;
    }

    /**
     * Starts with the range -1E100 to 1E100 and guesses at half and one and a half times the
     * current value. A value of 4 gives guesses 2 and 6. A value of 0 makes both guesses 0, so -1
     * and 1 are used instead. A bound is moved to g2 only when g2 falls outside that wide range.
     */
    public OptParm(Model model, parm_info param) {
	mn = -1E100;
	mx = 1E100;
	symIdx = param.symidx;
	this.model = model;
	name = model.getname(param.symidx);
	g1 = 0.5*model.getparam(param.symidx);
	g2 = 1.5*model.getparam(param.symidx);
	if (g1 == g2) {
	  g1 = -1.0;
	  g2 = 1.0;
	} else if (!(mn <= g2)) {
	 	mn = g2;
	} else if (!(mx >= g2)) {
	 	mx = g2;
        }
    }
    public OptParm(Model model, int symIdx, double min, double max)
    																		throws BadGuess, BadRange {
	this.model = model;
	this.symIdx = symIdx;
	this.name = model.getname(symIdx);
	set(min, max);
  }

  public OptParm(Model model, int symIdx, double min, double max,
  														double g1, double g2)
  																throws BadGuess, BadRange {
	this.model = model;
	this.symIdx = symIdx;
	this.name = model.getname(symIdx);
	set(min, max, g1, g2);
  }

    public void set(double min, double max) throws BadRange  {
	// Also rejects NaN, because the negated comparison is true for it. Both guesses are set to the
	// bounds, so range 0 to 10 gives guesses 0 and 10.
	if (!(min <= max)) throw new BadRange();
	g1 = min;
	mn = min;
	g2 = max;
	mx = max;
    }


  public void set(double min,double max,double g1,double g2)
  																throws BadRange, BadGuess  {
    if (!(min <= max))				throw new BadRange();
    // BadGuess carries 1 or 2 to say which guess fell outside the range.
    if (!(g1 >= min && g1 <= max))  throw new BadGuess(1);
    if (!(g2 >= min && g2 <= max))  throw new BadGuess(2);
    mn = min;
    mx = max;
    this.g1 = g1;
    this.g2 = g2;
  }

  public Model getModel() {
	return model;
    }

    public void setModel(Model model) {
	this.model = model;
    }

    public void setSymIdx(int symIdx) {
	this.symIdx = symIdx;
    }

    /**
     * When a name is known, the index is looked up by name in the given model, and the stored
     * symIdx is ignored. The stored index is returned only when the name is null.
     */
    public int getSymIdx(Model model) {
  	int idx = 0;
  	if (name != null) {
  	    idx = model.findsym(name);
  	    return idx;
  	}
	return symIdx;
    }

    public int getSymIdx() {
	return symIdx;
    }

    public double min() { 	return mn; }
    public double max() { 	return mx; }

    public void setMin(double mn) {
	this.mn = mn;
    }

    public void setMax(double mx) {
	this.mx = mx;
    }

    public double guess1() { 	return g1; }

    public void setGuess1(double g1) {
	this.g1 = g1;
    }

    public double guess2() { 	return g2; }

    public void setGuess2(double g2) {
	this.g2 = g2;
    }

    public String getName() {
	return name;
    }

    public String getLabel() {
	if (model != null) {
	    return ModelUtils.parm_name(model, symIdx);
	}
	return null;
    }

    public void saveMe(BufferedWriter bw) throws IOException {
	bw.write("<OptParm>\n");
	bw.write(name+" "+mn+" "+mx+" "+g1+" "+g2+"\n");
	bw.write("</OptParm>\n");
    }

    /**
     * Reads only the data line: name, min, max, guess1, guess2. The caller handles the tag lines
     * that saveMe writes around it. The result has no model, and its symIdx is 0. A line with
     * fewer than five tokens gives null.
     */
    public static OptParm loadMe(LineNumberReader br) throws IOException {
	try {
	    String line = br.readLine();
	    StringTokenizer st = new StringTokenizer(line);
	    String name = st.nextToken();
	    double min = Double.parseDouble(st.nextToken());
	    double max = Double.parseDouble(st.nextToken());
	    double guess1 = Double.parseDouble(st.nextToken());
	    double guess2 = Double.parseDouble(st.nextToken());
	    return new OptParm(name, min, max, guess1, guess2);
	} catch (NoSuchElementException ex) {
	    return null;
	}
    }

public void dump() {
	System.out.println("OptParm:");
	System.out.println("  name:"+name);
	System.out.println("  symIdx:"+symIdx);
	System.out.println("  min:"+mn);
	System.out.println("  max:"+mx);
	System.out.println("  g1:"+g1);
	System.out.println("  g2:"+g2);
	System.out.println("  model?:"+(this.model != null));
}

}
