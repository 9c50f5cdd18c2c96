/*
 * Holds a batch run's name, an integer mode and a Series, and writes or reads them as a tagged
 * text block: saveMe writes the open tag, a "name mode" line, the series and the close tag, and
 * loadMe reads this back.
 */
package elvimex.services;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import elvimex.Series;

public class BatchRunsInfo {
	public String name;
	public int mrmode;
	public Series series;
	
	public BatchRunsInfo(String name, int mrmode, Series series) {
		this.name = name;
		this.mrmode = mrmode;
		this.series = series;
	}
	
	public void saveMe(BufferedWriter bw) throws IOException {
		bw.write("<BatchRunsInfo>\n");
		bw.write(name + " " + mrmode + "\n");
		series.saveMe(bw);
		bw.write("</BatchRunsInfo>\n");
	}
	
	public static BatchRunsInfo loadMe(LineNumberReader br)
    						throws IOException,
    							   NoSuchElementException {
		
		// loadMe starts just after the "<BatchRunsInfo>" line; the name must be one token, since
		// the tokenizer splits on whitespace.
		String line = br.readLine();  		//Up the next line of data
		StringTokenizer st = new StringTokenizer(line);  
        String name = st.nextToken();
		int mrmode = Integer.parseInt(st.nextToken());
		// This empty series is kept when the next line is not a "<Series>" tag.
		Series s = new Series(0,0,0.0,0.0);

		line = br.readLine();
		
		if(line.startsWith("<Series>")) {
			s = Series.loadMe(br);
			line = br.readLine();
		}
		return new BatchRunsInfo(name, mrmode, s);
	}
}
