package embed;

import java.awt.Color;
import java.io.Writer;

import javax.swing.SwingUtilities;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Writer behind the interpreter's output or error stream. Text is held until a newline or a
 * flush, then appended to the console's text pane on the event thread; until the console has its
 * panel the text stays held.
 */
class OutputBuffer extends Writer
{
    private CommonConsole console;
    private StringBuilder pending = new StringBuilder();
    private SimpleAttributeSet attrs = null;

    public OutputBuffer(CommonConsole console, String kind)
    {
        this.console = console;
        // Only the "error" stream is drawn in red; the others use the pane's default attributes.
        if(kind.equals("error"))
        {
            attrs = new SimpleAttributeSet();
            StyleConstants.setForeground(attrs, Color.red);
        }
    }

    public void write(char[] cbuf, int off, int len)
    {
        boolean newline = false;
        // The interpreter writes on its own thread while flush may run on another, so pending is
        // guarded by its own lock.
        synchronized(pending)
        {
            for(int i = off; i < off + len; i++)
            {
                pending.append(cbuf[i]);
                if(cbuf[i] == '\n')
                    newline = true;
            }
        }
        // flush runs outside the lock and takes the lock itself.
        if(newline)
            flush();
    }

    public void flush()
    {
        final JythonPanel panel = console.getJythonPanel();
        // Without a panel, nothing is taken from pending, so the text appears on a later flush.
        if(panel == null)
            return;
        final String text;
        synchronized(pending)
        {
            if(pending.length() == 0)
                return;
            text = pending.toString();
            // The text is taken and cleared under one lock, so each piece is appended only once.
            pending.setLength(0);
        }
        // The text pane is changed only on the event thread.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                panel.append(text, attrs);
            }
        });
    }

    public void close()
    {
    }
}
