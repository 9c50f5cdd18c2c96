/*
 * Keeps the parameters chosen for a sensitivity run and writes them to, or reads them from, a
 * line-based text format. saveMe wraps each parameter's own output in sensitivityInfo tags. loadMe
 * reads lines until the closing tag and hands each OptParm block to OptParm.loadMe.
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

public class SensitivityInfo {
    public Vector<OptParm> paramSelected = new Vector<OptParm>();
    public void saveMe(BufferedWriter bw) throws IOException
    {
	bw.write("<sensitivityInfo>\n");
	if(!paramSelected.isEmpty()) {
	    Iterator it = paramSelected.iterator();
	    while(it.hasNext()) {
		OptParm p = (OptParm) it.next();
		p.saveMe(bw);
	    }
	}
	bw.write("</sensitivityInfo>\n");
    }

    public void loadMe(LineNumberReader br) throws IOException,NoSuchElementException
    {
	String line;
	while(null != (line = br.readLine())) {
	    StringTokenizer st = new StringTokenizer(line);
	    // A blank line has no token, so nextToken throws NoSuchElementException, which loadMe
	    // passes on to its caller.
	    String tok = st.nextToken();
	    if("<OptParm>".equals(tok)) {
		OptParm gp = OptParm.loadMe(br);
		if(gp != null) {
		    // Loaded parameters are appended to whatever paramSelected already holds; nothing is
		    // cleared first.
		    paramSelected.addElement(gp);
		}
	    } else if("</sensitivityInfo>".equals(tok)) {
		break;
	    }
	}
    }
}
