package ixvaNor;

import java.io.OutputStream;
import java.io.PrintWriter;

public class LineCounterPrintWriter extends PrintWriter {
    /**
     * Counts println calls only; newlines embedded in printed strings are not counted.
     */
    int lineCount = 0;
    private final boolean autoFlush;

    public int getLineCount() {
	return lineCount;
    }

    public void println() {
	lineCount++;
	// Writes a bare newline rather than the platform line separator.
	print("\n");
	// Overriding println skips PrintWriter's own auto-flush, so it is repeated here.
	if (autoFlush) flush();
    }

    public LineCounterPrintWriter(OutputStream out, boolean autoFlush) {
	super(out, autoFlush);
	this.autoFlush = autoFlush;
    }
}
