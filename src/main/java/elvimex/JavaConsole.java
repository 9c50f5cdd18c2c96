package elvimex;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The console window: it shows what the program writes to System.out and System.err from the
 * moment it is created, and still passes that output on to the original streams. Closing only
 * hides it, so it can be shown again.
 */
public class JavaConsole extends JInternalFrame {

    private JTextArea textArea = new JTextArea();
    private StringBuilder pending = new StringBuilder();

    public JavaConsole() {
        super("Console", true, true, true, true);
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        textArea.setEditable(false);
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
        setBounds(20, 20, 600, 400);

        // This wraps whatever System.out and System.err are now. A second console would wrap the
        // first one's streams, and its text would appear in both windows.
        System.setOut(new PrintStream(new Tee(System.out), true));
        System.setErr(new PrintStream(new Tee(System.err), true));
    }

    /** Queues text for the text area; one update on the event thread takes all that is queued. */
    private void append(String s) {
        synchronized (pending) {
            // Only the append that finds the buffer empty posts a task. Later text joins the
            // buffer until that task drains it, so a burst of output becomes one update.
            boolean post = pending.length() == 0;
            pending.append(s);
            if (!post) return;
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                String text;
                synchronized (pending) {
                    // The buffer is taken and emptied under the lock, so text arriving after this
                    // point posts a new task.
                    text = pending.toString();
                    pending.setLength(0);
                }
                textArea.append(text);
                // Moving the caret to the end keeps the newest output in view.
                textArea.setCaretPosition(textArea.getDocument().getLength());
            }
        });
    }

    /** Passes bytes to the original stream and to the window. */
    private class Tee extends OutputStream {
        private PrintStream original;

        Tee(PrintStream original) {
            this.original = original;
        }

        public void write(int b) {
            // Single bytes take the array path, so they also reach both the stream and the window.
            write(new byte[] { (byte) b }, 0, 1);
        }

        public void write(byte[] b, int off, int len) {
            original.write(b, off, len);
            append(new String(b, off, len));
        }

        public void flush() {
            original.flush();
        }
    }
}
