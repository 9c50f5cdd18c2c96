/*
 * Builds the application's Model menu and routes each item's action to the document currently
 * selected in the main window. actionPerformed matches the command text against the menu strings
 * and calls the matching helper. Most helpers fetch the selected document and do nothing when none
 * is selected. Before the menu opens, menuSelected runs refreshMenu, which disables every item
 * when no document is selected, enables compile only for an uncompiled model when the compiler
 * works, and syncs the equations check mark with the equation panel. Any unmatched command is
 * loaded through classLoader as a Script class and run on the selected document.
 */
package elvimex;

import embed.JythonConsole;
import embed.JythonPanel;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import elvimex.services.BVPDialog;

public class ModelMenu extends JMenu implements ActionListener, MenuListener {
    /**
     * Main window: supplies the selected document and places dialogs on screen.
     */
    ElviMex jm;
    /**
     * Loads script classes by name for commands that match no built-in item.
     */
    SimpleClassLoader classLoader;
    /**
     * Kept so refreshMenu can tell this item apart and apply its own enabling rule.
     */
    MyMenuItem compileMenuItem;
    private ElviMex app = ElviMex.app;

    /**
     * Kept so refreshMenu can set its check mark from the selected document.
     */
    private MyCheckBoxMenuItem equationsItem;

    public ModelMenu(ElviMex jm) throws Exception {
        this.jm = jm;

        setText(cn.modelStr);

        // The platform menu-shortcut modifier is Ctrl on most systems and Command on macOS.
        equationsItem = new MyCheckBoxMenuItem(cn.equationsStr, this, KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
        add(equationsItem);

        // Datasets and Notes add Shift to the menu modifier.
        add(new MyMenuItem(cn.datasetsStr, this, KeyEvent.VK_D, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_DOWN_MASK));

        add(new MyMenuItem(cn.notesStr, this, KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_DOWN_MASK));

        addSeparator();
        add(new MyMenuItem(cn.chemicalreactionsStr, this));

        addSeparator();
        add(new MyMenuItem(cn.settingsStr, this));

        addSeparator();
        compileMenuItem = new MyMenuItem(cn.compileModelStr, this, KeyEvent.VK_K, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
        add(compileMenuItem);

        add(new MyMenuItem(cn.runModelStr, this, KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));

        // Registering itself lets menuSelected refresh the items each time the menu opens.
        addMenuListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Commands are compared with equals, so they must match the cn strings exactly.
        String command = ae.getActionCommand();

        try {
            if (command.equals(cn.equationsStr)) {
                toggleEquations();
            } else if (command.equals(cn.showFlowchartStr)) {
                showFlowchart();
            } else if (command.equals(cn.settingsStr)) {
                openModelSettingsDialog();
            } else if (command.equals(cn.compileModelStr)) {
                compileModel();
            } else if (command.equals(cn.runModelStr)) {
                runModel();
            } else if (command.equals(cn.datasetsStr)) {
                showDatasets();
            } else if (command.equals(cn.notesStr)) {
                showNotes();
            } else if (command.equals(cn.chemicalreactionsStr)) {
                showChemicalReactionDialog();
            } else {
                // any other command is the class name of a script to run on the selected document
                Document doc = jm.getSelectedDoc();
                // The loaded class needs a no-argument constructor and must implement Script;
                // otherwise the exception is caught and reported below.
                Class clazz = classLoader.loadClass(command);
                Object whichOne = clazz.getDeclaredConstructor().newInstance();
                ((Script) whichOne).run(doc);
            }
        } catch (Exception ex) {
            // Every exception from a helper is reported together with the command text rather than
            // propagated, so a failed action leaves the menu usable.
            app.debug.report(ex, command);
        }
    }//actionPerformed

    void runModel() throws Exception {
        Document doc = jm.getSelectedDoc();
        if (doc != null) {// set immediate mode false to get ticks
            doc.sliderImmediateMode = false;
            // Runs the model, then shows the graph, then calls repair, in that order.
            doc.run_single();
            doc.showGraph();
            doc.repair();
        }
    }

    void compileModel() throws Exception {
        if (jm.getSelectedDoc() != null) {
            jm.getSelectedDoc().compile_model(true);
        }
    }

    public void openModelSettingsDialog() throws Exception {
        if (jm.getSelectedDoc() != null) {
            // The constructor does not show the dialog; it is passed on to centerOnScreen.
            ModelSettings msd = new ModelSettings(jm, jm.getSelectedDoc());
            jm.centerOnScreen(msd);
        }
    }//openModelSettingsDialog

    public void showEquations() throws Exception {
        if (jm.getSelectedDoc() != null) {
            // Unlike toggleEquations, which the menu item uses, this always asks for the panel to
            // be shown.
            jm.getSelectedDoc().showEquationPanel(true);
        }
    }//showEquations

    public void toggleEquations() throws Exception {
        if (jm.getSelectedDoc() != null) {
            jm.getSelectedDoc().toggleEquationPanel();
        }
    }//toggleEquations

    public void showDatasets() throws Exception {
        if (jm.getSelectedDoc() != null) {
            jm.getSelectedDoc().showDatasetsPanel(true);
        }
    }//showDatasets

    public void showNotes() throws Exception {
        Document doc = jm.getSelectedDoc();
        if (doc != null) {
            doc.showNotesPanel(true);
        }
    }//showNotes

    public JythonPanel findJythonPanel(Document doc) {
        // The instanceof check returns null when the id maps to some other panel type; doc must
        // not be null here.
        DocPanel dp = doc.multiPanel.findDocPanelById(JythonPanel.id);
        if (dp != null && dp instanceof JythonPanel) {
            return (JythonPanel) dp;
        }

        return null;
    }//findJythonPanel

    /**
     * When there is no document, or the document has no Jython panel, a new console starts on its
     * own thread and is returned at once, possibly before it runs. Otherwise the existing panel is
     * brought forward and focused, and both script arguments are ignored.
     */
    public JythonConsole showJythonConsole(Document doc, String embeddedScript, String externalScriptFileName) throws Exception {
        if (doc != null) {
            JythonPanel jythonPanel = findJythonPanel(doc);
            if (jythonPanel == null) {
                JythonConsole jc = new JythonConsole(doc, embeddedScript, externalScriptFileName);
                Thread consoleThread = new Thread(jc, "JythonConsole");
                consoleThread.start();
                return jc;
            } else {
                JythonPanel jp = (JythonPanel) doc.showDocPanel(JythonPanel.id);
                jp.getTextPane().requestFocus();
                return jp.getJythonConsole();
            }
        } else {
            JythonConsole jc = new JythonConsole(doc, embeddedScript, externalScriptFileName);
            Thread consoleThread = new Thread(jc, "JythonConsole");
            consoleThread.start();
            return jc;
        }
    }//showJythonConsole

    public void showChemicalReactionDialog() throws Exception {
        Document doc = jm.getSelectedDoc();
        if (doc != null) {
            doc.showChemicalReactionDialog(null);
        }
    }

    public void showBVPDialog() throws Exception {
        Document doc = jm.getSelectedDoc();
        if (doc != null) {
            BVPDialog dlg = new BVPDialog(jm, doc);
            // The size is fixed before centring so that the final size is the one centred.
            dlg.setSize(600, 400);
            jm.centerOnScreen(dlg);
        }
    }//showBVPDialog

    void showFlowchart() throws Exception {
        Document doc = jm.getSelectedDoc();
        if (doc != null) {
            doc.showFlowchart();
        }
    }

    /**
     * Although any menu can be passed in, the compile and equations rules use this menu's own
     * fields.
     */
    public void refreshMenu(JMenu whichMenu) throws Exception {
        Document selectedDoc = jm.getSelectedDoc();
        int itemCount = whichMenu.getMenuComponentCount();
        for (int i = 0; i < itemCount; i++) {
            Component comp = whichMenu.getMenuComponent(i);
            if (selectedDoc == null) {
                comp.setEnabled(false);
            } else {
                if (comp == compileMenuItem) {
                    // A compiled model gives false; an uncompiled one still stays disabled if
                    // ElviMex.compilerWorks is false.
                    comp.setEnabled(!selectedDoc.getModelIsCompiled() && ElviMex.compilerWorks);
                } else {
                    comp.setEnabled(true);
                }
            }
        }
        if (selectedDoc != null) {
            equationsItem.setSelected(selectedDoc.multiPanel.panelIsVisible(selectedDoc.equationPanel));
        }
    }//refreshMenu

    @Override
    public void menuSelected(MenuEvent e) {
        try {
            // MenuListener methods cannot throw checked exceptions, so failures are reported here.
            refreshMenu(this);
        } catch (Exception ex) {
            app.debug.report(ex);
        }
    }

    @Override
    public void menuDeselected(MenuEvent e) {
    }

    @Override
    public void menuCanceled(MenuEvent e) {
    }

    /**
     * Orders files by name with String.compareTo, which is case-sensitive: "B.jar" sorts before
     * "a.jar".
     */
    private static Comparator fileComparator = new Comparator() {
        @Override
        public int compare(Object first, Object second) {
            File fa = (File) first;
            File fb = (File) second;

            return fa.getName().compareTo(fb.getName());
        }
    };//fileComparator

    // collects the .jar files of a directory tree, sorted by name, subdirectories after files
    private List addRecursive(File dir) {
        List jars = new LinkedList();
        List subdirs = new LinkedList();

        // A path that is not a directory yields Collections.EMPTY_LIST, which cannot be modified.
        if (dir.isDirectory()) {
            File[] subs = dir.listFiles();

            for (int i = 0; i < subs.length; i++) {
                if (subs[i].isDirectory()) {
                    subdirs.add(subs[i]);
                } else if (subs[i].getName().endsWith(".jar")) {
                    jars.add(subs[i]);
                }
            }

            // Example: a.jar and b.jar plus sub/c.jar give [a.jar, b.jar, c.jar], walking
            // subdirectories depth-first in name order.
            Collections.sort(jars, fileComparator);
            Collections.sort(subdirs, fileComparator);

            Iterator i = subdirs.iterator();
            while (i.hasNext()) {
                File subdir = (File) i.next();
                jars.addAll(addRecursive(subdir));
            }

            return jars;
        } else {
            return Collections.EMPTY_LIST;
        }
    }

}//ModelMenu
