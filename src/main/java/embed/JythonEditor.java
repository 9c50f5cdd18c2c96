/*
 * Edits the Jython scripts kept in a document's script list model, showing one script at a time in
 * a syntax-highlighted editor pane. Key presses set a dirty flag, and saveScript copies the pane
 * text back into the current JythonScript only while that flag is set. Every button, combo box and
 * menu command arrives through actionPerformed, which saves first and then dispatches, so each
 * command works on up-to-date script text. Scripts run either on their own Executor thread, listed
 * in the panel's thread list model, or directly in the console. Import and export go through
 * getScriptFile, which stores the last chosen directory in the preferences.
 */
package embed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import elvimex.Document;
import elvimex.EnterNewNameDialog;
import elvimex.ElviMex;
import elvimex.PreferencesDialog;
import elvimex.cn;
import elvimex.prefStrs;

import jsyntaxpane.DefaultSyntaxKit;

import utils.ExampleFileFilter;
import utils.WaitCursor;
import utils.YNMessageBox;

/**
 * Panel that acts as the key listener of its own editor pane and the action listener of its own
 * buttons and script combo box.
 */
public class JythonEditor extends JPanel implements KeyListener, ActionListener {
    protected static JFileChooser fileChooser;
    /**
     * Text passed to the two-argument constructor; the pane is filled from it before jbInit.
     */
    String data;
    /**
     * Name of the script shown in the pane, or null after that script has been deleted; it is only
     * set to a name that findScript can find.
     */
    public String currentScriptName;
    JEditorPane jEditorPane = new JEditorPane();
    JScrollPane sp;
    /**
     * Set by any key press and cleared by saveScript; while it is false, saveScript copies
     * nothing.
     */
    boolean dirty;
    public JPanel buttonPanel = null;
    JEButton runButton = new JEButton(cn.runScriptStr); 
    JEButton deleteButton = new JEButton(cn.deleteStr); 
    /**
     * Holds the names of the document's scripts; its own action event switches the pane to the
     * selected script.
     */
    JComboBox scriptChoice = new JComboBox();
    /**
     * Owning panel that supplies the document, the console, the text pane and the thread list.
     */
    JythonPanel jythonPanel;
    public static final String untitledStr = "untitled";
    
    /**
     * Button with a fixed 90 by 23 preferred size so the run and delete buttons line up evenly in
     * the flow layout.
     */
    private class JEButton extends JButton {
        public JEButton(String name) {
            super(name);
        }
        
        public Dimension getPreferredSize() {
            return new Dimension(90, 23);
        }
    }
    public Dimension getMinimumSize() {
        return new Dimension(100, 100);
    }
    
    public JythonEditor() {
        try {
            jEditorPane.addKeyListener(this);
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The pane gets the given text first, but when the panel has a document, jbInit reaches
     * initJythonEditor, which makes a script current and so replaces the pane text with that
     * script's stored text.
     */
    public JythonEditor(JythonPanel jp, String data) {
        this.data = data;
        jythonPanel = jp;
        try {
            jEditorPane.addKeyListener(this);
            jEditorPane.setText(data);
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Rebuilds the combo box from the script list model, then makes the first script current if
     * none is. It relies on initJythonEditor having added a script to an empty list, since
     * elementAt(0) throws on an empty model.
     */
    private void updateScriptChoice() {
        scriptChoice.removeAllItems();
        if (jythonPanel.doc != null) {
            DefaultListModel scriptListModel = jythonPanel.getDoc().scriptListModel;
            for (int i=0; i<scriptListModel.size(); i++) {
                JythonScript script = (JythonScript)scriptListModel.elementAt(i);
                scriptChoice.addItem(script.getName());
            }
            if (currentScriptName == null) {
                JythonScript script = (JythonScript)scriptListModel.elementAt(0);
                setCurrentScript(script.getName());
            }
        }
        scriptChoice.setSelectedItem(currentScriptName);
        scriptChoice.setEnabled(true);
        deleteButton.setEnabled(true);
    }
    /**
     * Overrides the component name with the script name; checkModified uses it in its prompt.
     */
    public String getName() {
        return currentScriptName;
    }
    /**
     * Ensures the document holds at least one script: an empty list receives a new script named
     * "untitled", which then becomes current, so the pane always has a target to save into.
     */
    public void initJythonEditor() {
    	runButton.setEnabled(true);
        if (jythonPanel.doc != null) {
            DefaultListModel scriptListModel = jythonPanel.doc.scriptListModel;
            int count = jythonPanel.getDoc().scriptListModel.size();
            if (count == 0) {
                scriptListModel.addElement(new JythonScript(untitledStr));
                setCurrentScript(untitledStr);
            }
            updateScriptChoice();
        }
    }
    /**
     * The document is told it is dirty on every call, whichever value is passed, so clearing the
     * editor flag after saveScript still records the change in the document.
     */
    public void setDirty(boolean isDirty) {
        dirty = isDirty;
        if (jythonPanel.doc != null)
            jythonPanel.doc.setDirty(true);
    }
    /**
     * Queued on the event thread so it runs after the events already pending from the new text;
     * any exception from the scroll bar is ignored.
     */
    private void scrollToHome() {
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    try {
                        sp.getVerticalScrollBar().setValue(0);

                    } catch(Exception e) {}
                }
            }
        );
    }
    /**
     * Autoscroll is turned off before the text is replaced, and the view is then moved back to the
     * top.
     */
    public void setData(String data) {
        jEditorPane.setAutoscrolls(false);
        jEditorPane.setText(data);
        initJythonEditor();
        scrollToHome();
    }
    /**
     * Centers the dialog over this panel using the panel's location in its parent. Example: a
     * panel at (10,20) sized 400x600 and a dialog sized 200x100 give (10+200-100, 20+300-50) =
     * (110, 270).
     */
    private void centerDialog(Dialog dlg) {
        Dimension dim = getSize();
        Point pt = getLocation();
        Dimension dlgDim = dlg.getSize();
        dlg.setLocation(pt.x+dim.width/2 - dlgDim.width/2,
            pt.y+dim.height/2 - dlgDim.height/2);
    }
    /**
     * The command string is compared with the panel's command names; combo box events fall through
     * to the last branch, which is chosen by the event source. Any exception is printed and shown
     * in a message dialog.
     */
    public void actionPerformed(ActionEvent ae) {
        try {
            JythonPanel jp=jythonPanel;
            String command=ae.getActionCommand();
        // Saves before any command, so running, exporting or switching scripts never loses the
        // typed text.
        saveScript();
        if (command.equals(jp.runScriptStr)) {
            runScript();
        } else if (command.equals(cn.deleteStr)) {
            deleteScript(currentScriptName);
        } else if (command.equals(jp.clearConsoleStr)) {
            clearConsole();
        } else if (command.equals(jp.restartConsoleStr)) {
            restartConsole();
        } else if (command.equals(jp.newScriptStr)) {
            newScript();
        } else if (command.equals(jp.renameScriptStr)) {
            renameScript();
        } else if (command.equals(jp.listScriptStr)) {
            showScriptsDialog();
        } else if (command.equals(jp.threadsStr)) {
            showThreadsDialog();
        } else if (command.equals(jp.openScriptStr)) {
            openScript(false);
        } else if (command.equals(jp.openExampleScriptStr)) {
            openScript(true);
        } else if (command.equals(jp.exportScriptStr)) {
            exportScript();
        } else if (ae.getSource() == scriptChoice) {
            initScriptChoice();
        }
    	} catch(Exception e) {
    	    e.printStackTrace();
    	    JOptionPane.showMessageDialog(this, e.toString());
    	}
    }
    /**
     * Shared by every editor: when true, scripts run on an Executor thread; when false, they run
     * in the console itself.
     */
    static boolean separateThread = true;
    public void initScriptChoice() {
        String name = (String)scriptChoice.getSelectedItem();
        setCurrentScript(name);
        initJythonEditor();
    }
    /**
     * Empties the console text pane, then has the console print a new prompt so it stays usable.
     */
    public void clearConsole() {
        JTextPane tp=jythonPanel.getTextPane();
        tp.getDocument();
        tp.selectAll();
        tp.replaceSelection("");
        jythonPanel.jythonConsole.exec("console.printPrompt()");
    }
    /**
     * Starts a new JythonConsole for the same document on its own thread named "JythonConsole".
     */
    public void restartConsole()
    {
        elvimex.Document doc = jythonPanel.doc;
        JythonConsole jc = new JythonConsole(doc, null, null);
        Thread consoleThread = new Thread(jc, "JythonConsole");
        consoleThread.start();
    }
    /**
     * Removes the named script and clears the pane; initJythonEditor then picks the first
     * remaining script, or creates "untitled" when the list is empty.
     */
    public void deleteScript(String name) {
            JythonScript js = findScript(name);
            if (jythonPanel.doc != null) {
                jythonPanel.doc.scriptListModel.removeElement(js);
                jEditorPane.setText("");
                if (currentScriptName.equals(name))
                    currentScriptName = null;
                jythonPanel.getDoc().setDirty(true);
            }
            initJythonEditor();
        
    }
    /**
     * The Executor gets a thread named after the script, stored in exth before it starts, and is
     * added to the thread list model so the threads dialog can list it.
     */
    public void runScript() throws Exception {
        CommonConsole console=jythonPanel.getJythonConsole();

        saveScript();
            JythonScript js=findScript(currentScriptName);
            if (separateThread) {
                Executor executor = new Executor(jythonPanel, js, null);
                executor.exth = new Thread(executor, currentScriptName);
                jythonPanel.threadListModel.addElement(executor);
                executor.exth.start();
            } else  {
                console.exec(js.getText());
            }
    }
    /**
     * Runs the pane text as it stands, not the stored script, and shows a wait cursor until
     * execution returns.
     */
    public void doLoad()
    {
        CommonConsole console=jythonPanel.getJythonConsole();
        WaitCursor w=new WaitCursor(console.getJythonPanel());
            String data = jEditorPane.getText();
            console.executeCommandSet(data);
        w.release();
    }
    /**
     * Returns CANCEL only when the user cancels the prompt; choosing yes saves and choosing no
     * leaves the script unsaved, and both return NO, as does a script that is not dirty.
     */
    public int checkModified() {
        int retval = YNMessageBox.NO;
        if (dirty) {
            String name = getName();
            YNMessageBox yn = new YNMessageBox(null, "Close modified script", name+" has been modified.  Do you want to save the changes?");
            centerDialog(yn);
            yn.setVisible(true);
            if (yn.retval == yn.YES) {
                saveScript();
            } else if (yn.retval == yn.CANCEL) {
                retval = yn.retval;
            }
            yn.dispose();
        }
        return retval;
        
    }
    /**
     * Linear search by exact name; the first match wins, and null comes back when there is no
     * document or no match.
     */
    public JythonScript findScript(String name) {
        if (jythonPanel.doc != null) {
            for (int i=0; i<jythonPanel.getDoc().scriptListModel.size(); i++) {
                JythonScript js = (JythonScript)jythonPanel.getDoc().scriptListModel.elementAt(i);
                if (js.getName().equals(name))
                    return js;
            }
        }
        return null;
    }
    /**
     * Reads the new name from the dialog's text field once centerOnDocument returns; an empty name
     * changes nothing. Any existing name is refused, the current script's own name included.
     */
    public void renameScript() {
        JythonScript js=null;
        EnterNewNameDialog snd = new EnterNewNameDialog(currentScriptName);
        jythonPanel.doc.centerOnDocument(snd);
        String name=snd.ta.getText();
        if (name.length()>0) {
                js=findScript(name);
                if (js != null) {
                        JOptionPane.showMessageDialog(this, "A script named "+name+" already exists.");
                        return;
                }
                elvimex.Document doc=jythonPanel.getDoc();
                if (doc != null) {
                    JythonScript currentScript = findScript(currentScriptName);
                    if (currentScript!=null)
                        currentScript.setName(name);
                }
                setCurrentScript(name);
        }
        jythonPanel.showEditor();
        initJythonEditor();
    }
    /**
     * A cancelled save prompt keeps the current script in the pane, but the name dialog still
     * opens. A new name is added as an empty script and made current; an empty or duplicate name
     * adds nothing.
     */
    public void newScript() {
        JythonScript js=null;
        int retval = checkModified();
        if (retval != YNMessageBox.CANCEL) {
            setCurrentScript("untitled");
            setData("");
        }
        EnterNewNameDialog snd = new EnterNewNameDialog(null);
        jythonPanel.doc.centerOnDocument(snd);
        String name=snd.ta.getText();
        if (name.length()>0) {
                js=findScript(name);
                if (js != null) {
                        JOptionPane.showMessageDialog(this, "A script named "+name+" already exists.");
                        return;
                }
                if (jythonPanel.doc != null) {
                    jythonPanel.getDoc().scriptListModel.addElement(new JythonScript(name));
                }
                setCurrentScript(name);
        }
        jythonPanel.showEditor();
        initJythonEditor();
    }
    /**
     * Does nothing when the name is not in the list. Otherwise the pane gets the stored text,
     * discarding any edits that saveScript has not yet copied.
     */
    public void setCurrentScript(String name)
    {
        JythonScript jscript=findScript(name);
        if (jscript != null) {
            currentScriptName = name;
            jythonPanel.setCurrentScriptName(name);
            jEditorPane.setText(jscript.getText());
            scriptChoice.setSelectedItem(name);
        }
    }
    /**
     * Static fields are set when the class loads, so the application instance must exist by then.
     */
    static String driver_dir = ElviMex.app.getUserHomeDir();
    static File lastDirectoryAccessed = new File(driver_dir);
    /**
     * The script is named after the file, extension included, and a file whose name is already
     * used is refused. The return of checkModified is ignored here, so cancelling the prompt still
     * opens the file dialog.
     */
    public void openScript(boolean example) {
        CommonConsole console=jythonPanel.getJythonConsole();
        JythonScript js=null;
        checkModified();
        File file = null;
        // mode 0: open dialog
        file = getScriptFile(0, null, example);
        if (file == null)
            return;
        String name = file.getName();
        js=findScript(name);
        if (js != null) {
            JOptionPane.showMessageDialog(this, "A script named "+name+" already exists.");
            return;
        }
        // A null result from loadFile leaves the list and the pane unchanged.
        String data = console.loadFile(file);
        if (data != null) {
            JythonScript jscript = new JythonScript(file.getName());
            jscript.setText(data);
            jythonPanel.getDoc().scriptListModel.addElement(jscript);
            setCurrentScript(jscript.getName());
            setData(data);
            jythonPanel.showEditor();
            // The document is marked changed because it gained a script, while the editor flag is
            // cleared because the pane now matches that script.
            jythonPanel.doc.setDirty(true);
            setDirty(false);
        }
    }
    public void exportScript() throws IOException {
        // Forcing the flag makes saveScript copy the pane text even when no key was pressed.
        setDirty(true);
        saveScript();
        // mode 1: save dialog
        File file = getScriptFile(1, currentScriptName, false);
        if (file == null)
            return;
        JythonScript js=findScript(currentScriptName);
        if (js != null) {
            // Text is written line by line with newLine, so it ends with the platform separator
            // and always gets a final line break. Example: "a\nb" is written as "a" and "b", each
            // followed by the separator.
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            boolean done = false;
            BufferedReader br =new BufferedReader(new StringReader(js.getText()));
            while (!done) {
                String line = br.readLine();
                if (line==null) {
                    done=true;
                    continue;
                }
                bw.write(line);
                bw.newLine();
            }
            bw.flush();
            bw.close();
        }
    }
    public void showScriptsDialog() {
        ScriptsDialog osd = new ScriptsDialog(jythonPanel, "Scripts");
        elvimex.ElviMex.app.centerOnScreen(osd);
    }
    public void showThreadsDialog() {
        ThreadsDialog osd = new ThreadsDialog(jythonPanel);
        elvimex.ElviMex.app.centerOnScreen(osd);
    }
    /**
     * Copies the pane text into every script whose name matches the current one, then clears the
     * flag.
     */
    public void saveScript() {
        if (dirty) {
            for (int i=0; i<jythonPanel.getDoc().scriptListModel.size(); i++) {
                JythonScript jscript = (JythonScript)jythonPanel.getDoc().scriptListModel.elementAt(i);
                if (jscript.getName().equals(currentScriptName)) {
                    jscript.setText(jEditorPane.getText());
                }
            }
            setDirty(false);
        }
    }
    /**
     * Every key press counts as a change, navigation and modifier keys included.
     */
    public void keyPressed(KeyEvent ke) {
        setDirty(true);
    }
    public void keyReleased(KeyEvent ke) {
    }
    public void keyTyped(KeyEvent ke) {
    }
    /**
     * Listeners are attached before the combo box is filled; the scroll pane holds the editor in
     * the center, with the button row above it.
     */
    private void jbInit() throws Exception {
        buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        runButton.addActionListener(this);
        deleteButton.addActionListener(this);
        scriptChoice.addActionListener(this);
        buttonPanel.add(scriptChoice);
        buttonPanel.add(runButton);
        buttonPanel.add(deleteButton);
        scriptChoice.setEnabled(true);
        setBackground(Color.white);
        setSize(400, 600);
        setLayout(new BorderLayout());
        sp = new JScrollPane(jEditorPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        add(sp, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.NORTH);
        // The syntax kit is set up only when the recorded Java version is at least 160, before the
        // content type that selects Python highlighting is applied.
        if (ElviMex.app.javaVersion >= 160)
        DefaultSyntaxKit.initKit();
        jEditorPane.setContentType("text/python");
        initJythonEditor();
    }
    
    /**
     * Writes the pane text, not the stored script, to a file chosen from the user's home
     * directory, adding ".py" when the name lacks it; cancelling the dialog writes nothing.
     */
    public void saveScriptAs() throws IOException {
        String dir = ElviMex.app.getUserHomeDir();
        final JFileChooser fc = new JFileChooser(dir);
        ExampleFileFilter filter = new ExampleFileFilter( new String[] {"py"}, "Python scripts");
        filter.setExtensionListInDescription(false);
        // Add the file filter
        fc.addChoosableFileFilter(filter);
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileFilter(filter);
        fc.setDialogTitle("Save Jython Script As...");
        //Show it.
        int result = fc.showSaveDialog(this);

        // Process the results.
        if (result != JFileChooser.APPROVE_OPTION) return;
        File file = fc.getSelectedFile();
        if (file != null) {  //save the script to a file
            if (!file.getName().endsWith(".py")) {
                file = new File(file.getAbsolutePath()+".py");
            }
            BufferedWriter bw = new BufferedWriter (new FileWriter(file));
            boolean done = false;
            String text = jEditorPane.getText();
            BufferedReader br =new BufferedReader(new StringReader(text));
            String sep = System.getProperty("line.separator");
            while (!done) {
                String line = br.readLine();
                if (line==null) {
                    done=true;
                    continue;
                }
                bw.write(line+sep);
            }
            bw.close();
        }        
    }
    /**
     * Mode 1 shows a save dialog preset to fileName with ".py" added; any other mode shows an open
     * dialog. Example scripts are browsed in the resource directory, others in the preferred
     * scripts directory. Returns null when the dialog is cancelled.
     */
    public static File getScriptFile(int mode, String fileName, boolean example) {
        String dir="JythonScripts";
        File file;
        PreferencesDialog prefs = ElviMex.app.prefs;
        String scriptsDirStr;
        if (example) {
            scriptsDirStr = cn.resourceDirStr+dir;
        }
        else
        scriptsDirStr = prefs.getAsString(prefStrs.Jython + "." + prefStrs.ScriptsDir);
        if (scriptsDirStr != null)
            dir = scriptsDirStr;
        // A null directory string makes the chooser start in the user's default directory.
        final JFileChooser fc = new JFileChooser(scriptsDirStr);
        ExampleFileFilter filterPy = new ExampleFileFilter( new String[] {"py"}, "python files");
        filterPy.setExtensionListInDescription(true);
        fc.addChoosableFileFilter(filterPy);
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileFilter(filterPy);
        int result;
        // mode 1 exports through a save dialog, any other mode imports
        if (mode == 1) {
            if (fileName != null) {
                if (!fileName.endsWith(".py"))
                    fileName=fileName+".py";
                file = new File(scriptsDirStr+File.separator+fileName);
                fc.setSelectedFile(file);
            }
            fc.setDialogTitle("Export Python Script");
            result = fc.showSaveDialog(ElviMex.app);
        }
        else {
            fc.setDialogTitle("Import Python Script");
            result = fc.showOpenDialog(ElviMex.app);
        }
        if (result == JFileChooser.APPROVE_OPTION) {
            file = fc.getSelectedFile();
            if (file == null)
                return null;
            String dirpath=file.getParent();
            // The parent directory of the chosen file is saved as the scripts directory, even when
            // browsing examples, so the next non-example dialog opens there.
            prefs.props.setProperty(prefStrs.Jython + "." + prefStrs.ScriptsDir, dirpath);
            prefs.save();
            return file;
        } 
        return null;
    }
}
