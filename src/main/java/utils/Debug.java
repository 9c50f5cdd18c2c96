package utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import elvimex.ElviMex;
import elvimex.prefStrs;

/**
 * Logging and error reporting. Messages go to System.out (which the console window shows) and,
 * when the LogAllMessages preference is on, to log.txt in the user's application folder. Errors
 * are printed with their stack trace and, when the PostErrors preference is on, shown in a
 * message box on the event thread.
 */
public class Debug {

    private boolean logAllMessages = false;
    private boolean postErrors = true;
    private PrintWriter logWriter = null;

    public Debug() {
    }

    /** Reads the preferences; runs once the preferences are loaded. */
    public void init() {
        ElviMex app = ElviMex.app;
        // Before the preferences exist the defaults hold: no log file, and errors posted.
        if (app == null || app.prefs == null) return;
        logAllMessages = app.prefs.getAsBoolean(prefStrs.Startup + "." + prefStrs.LogAllMessages, true);
        postErrors = app.prefs.getAsBoolean(prefStrs.General + "." + prefStrs.PostErrors, true);
        if (logAllMessages) {
            try {
                String dir = app.getUserMadonnaDir();
                // FileWriter without append replaces the last run's log.txt; autoflush covers
                // println, and log flushes itself.
                if (dir != null) logWriter = new PrintWriter(new FileWriter(new File(dir, "log.txt")), true);
            } catch (IOException ex) {
                logWriter = null;
                ex.printStackTrace();
            }
        }
    }

    /** Writes a message without a line end. */
    public synchronized void log(String s) {
        System.out.print(s);
        if (logWriter != null) {
            logWriter.print(s);
            logWriter.flush();
        }
    }

    /** Writes a message and a line end. */
    public synchronized void logln(String s) {
        // The line end is always \n, not the platform's separator.
        log(s + "\n");
    }

    public void report(Throwable ex) {
        report(ex, null);
    }

    /**
     * Reports an error; context says where it happened. Either may be null.
     */
    public void report(Throwable ex, String context) {
        StringBuilder msg = new StringBuilder();
        if (context != null) msg.append(context);
        if (ex != null) {
            if (msg.length() > 0) msg.append(": ");
            msg.append(ex.toString());
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            // The stack trace already begins with ex.toString(), so only the context is printed
            // above it.
            System.err.print((context != null ? context + "\n" : "") + sw);
            // The file gets the trace without the context line.
            if (logWriter != null) { logWriter.print(sw); logWriter.flush(); }
        } else {
            System.err.println(msg);
            if (logWriter != null) logWriter.println(msg);
        }
        // A headless runtime cannot show a dialog, so there the report stops at the log.
        if (!postErrors || java.awt.GraphicsEnvironment.isHeadless()) return;
        final String text = msg.toString();
        // Queued on the event thread, so report may be called from any thread and returns before
        // the box is closed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JOptionPane.showMessageDialog(ElviMex.app, text, "Error", JOptionPane.ERROR_MESSAGE);
            }
        });
    }

    /** Prints the array on one line after its label. */
    public static void dumpArray(int[] a, String label) {
        StringBuilder sb = new StringBuilder(label + ":");
        // A null array prints just the label and colon.
        if (a != null) {
            for (int i = 0; i < a.length; i++) sb.append(' ').append(a[i]);
        }
        System.out.println(sb);
    }
}
