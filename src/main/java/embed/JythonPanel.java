/*
 * Builds a split view with the script editor and its menus above and the console text pane below.
 * Every menu item sends its label as the action command to the editor. Output reaches the console
 * through append, which moves inputStart to the end. On Enter, the text after inputStart goes to
 * the interpreter's console object on a single worker thread. Until setJythonConsole is called,
 * Enter only echoes a newline.
 */
package embed;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyledDocument;

import elvimex.DocPanel;
import elvimex.Document;
import elvimex.MultiPanel;
import elvimex.cn;

import org.python.core.Py;
import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

/**
 * The Jython console of a document, or of the application when it sits in a desktop frame: the
 * script editor over the console text pane. The console script (EmbeddedJython/console.py) builds
 * it; a typed line is handed to that script's console object when Enter is pressed.
 */
public class JythonPanel extends DocPanel
{
    public static String id = "embed.JythonPanel";

    /**
     * Each string is both a menu label and the action command that addItem sets, so the editor
     * receives exactly these texts.
     */
    public static final String runScriptStr = cn.runScriptStr;
    public static final String newScriptStr = "New Script";
    public static final String openScriptStr = "Open Script...";
    public static final String openExampleScriptStr = "Open Example Script...";
    public static final String exportScriptStr = "Export Script...";
    public static final String renameScriptStr = "Rename Script...";
    public static final String listScriptStr = "List Scripts...";
    public static final String threadsStr = "Threads...";
    public static final String clearConsoleStr = "Clear Console";
    public static final String restartConsoleStr = "Restart Console";

    public JythonEditor editor;
    public JythonConsole jythonConsole;
    public DefaultListModel threadListModel = new DefaultListModel();

    private JTextPane textPane = new JTextPane();
    private JSplitPane splitPane;
    private JLabel scriptLabel = new JLabel();

    /** Offset in the text pane where the user's input begins: the end of the last output. */
    private int inputStart = 0;

    /** Typed lines run one after another, off the event thread. */
    private ExecutorService inputThread = Executors.newSingleThreadExecutor(r ->
    {
        Thread t = new Thread(r, "JythonInput");
        // A daemon thread does not keep the JVM running, and a single thread keeps typed lines in
        // the order they were entered.
        t.setDaemon(true);
        return t;
    });

    public JythonPanel()
    {
        setName(cn.jythonStr);
        mp_which = MultiPanel.MP_MIDDLE;
        // The editor must exist before the menus are built, because addItem registers it as each
        // item's listener.
        editor = new JythonEditor(this, "");
        setLayout(new BorderLayout());

        JMenuBar bar = new JMenuBar();
        JMenu scriptMenu = new JMenu("Script");
        addItem(scriptMenu, newScriptStr);
        addItem(scriptMenu, openScriptStr);
        addItem(scriptMenu, openExampleScriptStr);
        addItem(scriptMenu, exportScriptStr);
        addItem(scriptMenu, renameScriptStr);
        addItem(scriptMenu, listScriptStr);
        bar.add(scriptMenu);
        JMenu consoleMenu = new JMenu(cn.consoleStr);
        addItem(consoleMenu, clearConsoleStr);
        addItem(consoleMenu, restartConsoleStr);
        addItem(consoleMenu, threadsStr);
        bar.add(consoleMenu);
        bar.add(scriptLabel);

        JPanel top = new JPanel(new BorderLayout());
        top.add(bar, BorderLayout.NORTH);
        top.add(editor, BorderLayout.CENTER);

        textPane.setFont(new Font("Monospaced", Font.PLAIN, 12));
        // Binding Enter in the pane's own input map replaces the default line break; enter()
        // inserts the newline itself.
        textPane.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "jythonEnter");
        textPane.getActionMap().put("jythonEnter", new AbstractAction()
        {
            public void actionPerformed(ActionEvent ae)
            {
                enter();
            }
        });

        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, top, new JScrollPane(textPane));
        // Extra height is shared equally between the editor and the console.
        splitPane.setResizeWeight(0.5);
        add(splitPane, BorderLayout.CENTER);
    }

    private void addItem(JMenu menu, String command)
    {
        JMenuItem item = new JMenuItem(command);
        item.setActionCommand(command);
        item.addActionListener(editor);
        menu.add(item);
    }

    public void setDoc(Document doc)
    {
        // The document is stored before the editor is initialised.
        super.setDoc(doc);
        editor.initJythonEditor();
    }

    public JythonConsole getJythonConsole()
    {
        return jythonConsole;
    }

    public void setJythonConsole(JythonConsole jythonConsole)
    {
        this.jythonConsole = jythonConsole;
        // A negative stored location means none was saved, so the current divider stays.
        if(jythonConsole.dividerLocation >= 0)
            splitPane.setDividerLocation(jythonConsole.dividerLocation);
    }

    public JTextPane getTextPane()
    {
        return textPane;
    }

    public void showEditor()
    {
        // If the divider hides part of the editor's minimum height, it is reset to the middle.
        if(splitPane.getDividerLocation() < editor.getMinimumSize().height)
            splitPane.setDividerLocation(0.5);
        // Without a document there is no multi-panel whose middle tab could be selected.
        if(doc != null)
            doc.multiPanel.setMiddlePanelSelectedComponent(this);
    }

    public void setCurrentScriptName(String name)
    {
        scriptLabel.setText("   " + name);
    }

    /** Appends output at the end of the console; what follows it is the user's input. */
    public void append(String text, AttributeSet attrs)
    {
        StyledDocument sd = textPane.getStyledDocument();
        try
        {
            // Output always goes at the end of the text, after anything already typed.
            sd.insertString(sd.getLength(), text, attrs);
        }
        catch(Exception ex)
        {
            app.debug.report(ex);
        }
        // Anything before this offset counts as output; the caret is moved here so typing
        // continues after it.
        inputStart = sd.getLength();
        textPane.setCaretPosition(inputStart);
    }

    /** Prints the prompt unless the console already ends with it and nothing has been typed. */
    public void prompt(String prompt)
    {
        StyledDocument sd = textPane.getStyledDocument();
        try
        {
            // For example, with prompt ">>> ", a console that already ends in ">>> " with nothing
            // typed is left alone; the length check keeps the offset from going negative.
            if(inputStart == sd.getLength() && inputStart >= prompt.length()
                && sd.getText(inputStart - prompt.length(), prompt.length()).equals(prompt))
                return;
        }
        catch(Exception ex)
        {
            app.debug.report(ex);
        }
        // append moves inputStart past the prompt, so the prompt is not sent with the next line.
        append(prompt, null);
    }

    /** Enter: the text after the last output goes to the console script's push. */
    private void enter()
    {
        StyledDocument sd = textPane.getStyledDocument();
        final String line;
        try
        {
            // Math.min keeps the start within the text if it became shorter than inputStart.
            int start = Math.min(inputStart, sd.getLength());
            line = sd.getText(start, sd.getLength() - start);
        }
        catch(Exception ex)
        {
            app.debug.report(ex);
            return;
        }
        // The newline is echoed first, and it moves inputStart, so the next input starts after it
        // even when no console is set.
        append("\n", null);
        if(jythonConsole == null)
            return;
        inputThread.execute(new Runnable()
        {
            public void run()
            {
                try
                {
                    PythonInterpreter pi = jythonConsole.getPythonInterpreter();
                    // Makes code run on this worker thread use the interpreter's own system state.
                    Py.setSystemState(pi.getSystemState());
                    PyObject console = pi.get("console");
                    // The line goes to push without its trailing newline, in the same way that the
                    // console script's own input reaches it.
                    console.invoke("push", Py.newStringOrUnicode(line));
                }
                catch(Exception ex)
                {
                    // The exception is caught here, so the worker thread stays available for later
                    // lines.
                    app.debug.report(ex);
                }
            }
        });
    }

    public void init()
    {
    }

    public boolean isClosable()
    {
        return true;
    }

    /** The scripts are saved with the document; the panel itself is not. */
    public boolean canSave()
    {
        return false;
    }

    /**
     * Export is offered, and saveAs handles it by exporting the script.
     */
    public boolean canExport()
    {
        return true;
    }

    public void saveAs()
    {
        try
        {
            // Exports the editor's script; failures are reported and not thrown.
            editor.exportScript();
        }
        catch(Exception ex)
        {
            app.debug.report(ex);
        }
    }

    public boolean canPrint()
    {
        // Printing is not offered, so print and printPreview do nothing.
        return false;
    }

    public void print()
    {
    }

    public void printPreview()
    {
    }
}
