/*
 * States that a model symbol takes a value at a time; it is built from a name, or from a model and
 * symbol index, and saveMe/loadMe store it as one "name value time" line between tags.
 */
package elvimex.services;

import WellaVan.Model;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class BoundaryValueCondition {
	public String name;
	/**
	 * Stays 0 for name-only conditions until a caller looks the name up, as the dialog does with
	 * findsym.
	 */
	public int symIndex = 0;
	
	//Condition value and the time at which it holds
	public double symValue = 0;
	public double symTime = 0;
	
	Model symModel = null;

	public BoundaryValueCondition(String name, double v, double t) {
		this.name = name;
		symValue = v;
		symTime = t;
	}
	
	public BoundaryValueCondition(Model m, int i, double v, double t) {
		symModel = m;
		symIndex = i;
		name = m.getname(i);
		symValue = v;
		symTime = t;
	}
	
	public String asString() {
		// Needs symModel, which only the model constructor sets, so conditions from loadMe have
		// none.
		String s = symModel.getname(symIndex);
		s += "(";
		s += symTime;
		s += ") = ";
		s += symValue;
		return s;
	}
	
	public void saveMe(BufferedWriter bw) throws IOException {
		bw.write("<BoundaryValueCondition>\n");
		bw.write(name + " " + symValue + " " + symTime + "\n");
		bw.write("</BoundaryValueCondition>\n");
	}
	
	public static BoundaryValueCondition loadMe(LineNumberReader br) 
		throws IOException {
		try {
			String line = br.readLine();  		//Up the next line of data
		
			StringTokenizer st = new StringTokenizer(line);  
		
			String name = st.nextToken();
			double v = Double.parseDouble(st.nextToken());
			double t = Double.parseDouble(st.nextToken());
		
			return new BoundaryValueCondition(name, v, t);
		}
		catch (NoSuchElementException ex) {
			return null;
		}
	}	
}
