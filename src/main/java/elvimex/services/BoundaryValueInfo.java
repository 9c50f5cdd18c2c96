/*
 * Holds a boundary value problem's unknown parameters, conditions and tolerance (default 0.001),
 * with lookups of parameters by name. saveMe writes the tolerance line, then each parameter block
 * and each condition block, between BoundaryValueInfo tags; loadMe reads them back, starting just
 * past the opening tag.
 */
package elvimex.services;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import elvimex.OptParm;

public class BoundaryValueInfo {
	public Vector<BoundaryValueCondition> cond;
	public Vector<OptParm> param;
	public double tolerance;
	
	public BoundaryValueInfo() {
		this.cond = new Vector();
		this.param = new Vector();
		tolerance = 0.001;
	}
	
	public void add(BoundaryValueCondition c) {
		cond.add(c);
	}
	
	public void add(OptParm p) {
		param.add(p);
	}
	
	public void remove_param(String s) {
		OptParm o = get_param(s);
		if(o != null) param.remove(o);
	}
	
	public boolean is_param(String s) {
		return(null != get_param(s));
	}
	
	/**
	 * Returns the first parameter with exactly that name, or null; remove_param and is_param go
	 * through it, so with duplicate names only the first one counts.
	 */
	public OptParm get_param(String s) {
		for(OptParm o:param) {
			if(o.getName().equals(s)) return o;
		}
		return null;
	}
	
	public void dump() {
		for(BoundaryValueCondition b:cond) System.out.println(b.asString());
		for(OptParm o:param) o.dump();
	}
	
	public void saveMe(BufferedWriter bw) throws IOException {
		bw.write( "<BoundaryValueInfo>\n");
		bw.write(tolerance + "\n");
		
		if(!param.isEmpty()) {
			Iterator it = param.iterator();
			while(it.hasNext()) {
				OptParm op = (OptParm)it.next();
				op.saveMe(bw);
			}
		}
		
		if(!cond.isEmpty()) {
			Iterator it = cond.iterator();
			while(it.hasNext()) {
				BoundaryValueCondition bvc = (BoundaryValueCondition)it.next();
				bvc.saveMe(bw);
			}
		}
		
		bw.write("</BoundaryValueInfo>\n");
	}
	
	public void loadMe(LineNumberReader br) 
		throws IOException, 
 				NoSuchElementException {
		String line = br.readLine();  		//Up the next line of data
		
		StringTokenizer st = new StringTokenizer(line);  
		tolerance = Double.parseDouble(st.nextToken());
		
		// Repeats until the closing tag; a line starting with any other token, such as the closing
		// condition tag that BoundaryValueCondition.loadMe leaves unread, is passed over.
		while(true) {
			line = br.readLine();
			// A blank line has no token, so nextToken throws the declared NoSuchElementException.
			st = new StringTokenizer(line);
			String tok = st.nextToken();
				
			if("<OptParm>".equals(tok)) {
				OptParm gp = OptParm.loadMe(br);
				if(gp != null) param.addElement(gp);
				continue;
			} 
			
			if("<BoundaryValueCondition>".equals(tok)) {
				BoundaryValueCondition gp = BoundaryValueCondition.loadMe(br);
				if(gp != null) cond.addElement(gp);
				continue;
			}
			
			if("</BoundaryValueInfo>".equals(tok)) return;		
		}
	}
}
