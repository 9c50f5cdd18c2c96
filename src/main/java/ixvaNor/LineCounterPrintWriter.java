package ixvaNor;

import java.io.OutputStream;
import java.io.PrintWriter;

public class LineCounterPrintWriter extends PrintWriter {
    int lineCount = 0;

    public int getLineCount() {
	return lineCount;
    }

    /**
     * Counts every line end and writes a bare "\n" whatever the platform separator.
     */
    public void println() {
	lineCount++;
	print("\n");
    }

    public LineCounterPrintWriter(OutputStream out, boolean autoFlush) {
	super(out, autoFlush);
    }
}
