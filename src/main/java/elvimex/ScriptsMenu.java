/*
 * Builds the Jython scripting menu. It has fixed command items that act on the selected document's
 * Jython console panel, generated items for every .py file under a "jython" folder in the user
 * directory, and a submenu of the scripts embedded in the selected document. Each time the menu
 * opens, menuSelected calls refreshMenu, which strips the generated entries and rebuilds them from
 * disk and from the document. refreshMenu then sets which items are enabled, depending on whether
 * a document is selected and whether its console panel is open. actionPerformed sends fixed items
 * to the console editor. A script item either opens the console with that script or, if the
 * console is already open, runs the script on a new Executor thread.
 */
package elvimex;

import embed.Executor;
import embed.JythonPanel;
import embed.JythonScript;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class ScriptsMenu
    extends JMenu
    implements ActionListener, MenuListener
{
    ElviMex jm;
    private ElviMex app = ElviMex.app;
    private MyCheckBoxMenuItem consoleItem;
    private MyMenuItem newScriptItem;
    private MyMenuItem openScriptItem;
    private MyMenuItem openExampleScriptItem;
    private MyMenuItem runScriptItem;
    private MyMenuItem exportScriptItem;
    private MyMenuItem renameScriptItem;
    private MyMenuItem clearConsoleItem;

    /**
     * Root folder scanned by fillDir; it is the user directory plus "jython", with a trailing
     * separator.
     */
    private File jythonDir;
    /**
     * Holds one item per script in the selected document's scriptListModel. The submenu itself
     * survives refreshes while its contents are rebuilt.
     */
    private JMenu embeddedMenu;

    public ScriptsMenu(ElviMex jm)
        throws Exception
    {
        this.jm = jm;
        String userMadonnaDirStr = jm.getUserMadonnaDir();
        jythonDir = new File(userMadonnaDirStr + File.separator + "jython" +
                             File.separator);
        setText(cn.scriptsStr);
        consoleItem = new MyCheckBoxMenuItem(cn.consoleStr, this);
        newScriptItem = new MyMenuItem("New Script", this);
        openScriptItem = new MyMenuItem("Open Script...", this);
        openExampleScriptItem = new MyMenuItem("Open Example Script...", this);
        exportScriptItem = new MyMenuItem("Export Script...", this);
        renameScriptItem = new MyMenuItem("Rename Script...", this);
        clearConsoleItem = new MyMenuItem("Clear Console", this);

        runScriptItem = new MyMenuItem("Run Script", this);
        embeddedMenu = new JMenu("embedded scripts");

        add(consoleItem);
        add(newScriptItem);
        add(openScriptItem);
        add(openExampleScriptItem);
        add(exportScriptItem);
        add(renameScriptItem);
        add(clearConsoleItem);

        add(runScriptItem);
        add(embeddedMenu);
        // Generated external-script items are appended after this separator. myRemoveAll skips
        // separators, so it stays in place across refreshes.
        addSeparator();
          addMenuListener(this);
          // Populated once here so the menu is complete before it is first opened.
          refreshMenu(this);
    }

    private void updateExternalScripts() {
        try{
            // A missing folder yields no external items and no error.
            if(jythonDir.exists()&& jythonDir.isDirectory())
                fillDir(jythonDir,this);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    private void updateEmbeddedScripts() {
        try{
            Document doc = jm.getSelectedDoc();
            if(doc!=null)
            {
                for(int i=0;i<doc.scriptListModel.size();i++){
                    JythonScript jscript = (JythonScript)doc.scriptListModel.elementAt(i);
                    // Embedded items carry their JythonScript through setScript rather than a file
                    // path. actionPerformed hands that script to the console or the Executor.
                    MyMenuItem myItem = new MyMenuItem(jscript.getName(),this);
                    myItem.setScript(jscript);
                    embeddedMenu.add(myItem);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Mirrors the folder tree as nested submenus and skips files that do not end in ".py". The
     * label is the text before the first ".py", so "fit.py" becomes "fit" and "a.py.py" becomes
     * "a".
     */
    private void fillDir(File dir,JMenu parentMenu) {
        File[] contents = dir.listFiles();
        for(int i=0; i< contents.length; i++) {
            File ff = contents[i];
            String name = ff.getName();

            if(ff.isDirectory()) {
                JMenu menu = new JMenu(name);
                parentMenu.add(menu);
                fillDir(ff,menu);
            }else if(name.endsWith(".py")) {
                int idx = name.indexOf(".py");
                String frontName = name.substring(0,idx);
                MyMenuItem item = new MyMenuItem(frontName, this);
                parentMenu.add(item);
                // The absolute path is read back in actionPerformed as externalScriptPath.
                item.setPath(ff.getAbsolutePath());
            }
        }
    }

  /**
   * Dispatches by comparing the event source against the fixed item fields by identity. Any other
   * source is treated as a generated script item and cast to MyMenuItem. Apart from the console
   * toggle, each fixed command does nothing when no console panel is open.
   */
  public void actionPerformed(ActionEvent ae) {
    String command = ae.getActionCommand();
    JMenuItem item = (JMenuItem) ae.getSource();

    // refreshMenu disables every item when no document is selected, so this handler expects doc to
    // be non-null.
    Document doc = jm.getSelectedDoc();
    try {
        JythonPanel jythonPanel = findJythonPanel(doc);
        // The console item toggles: it closes an open console panel, or opens a new one.
        if(item==consoleItem){
            if(jythonPanel!=null){
                  doc.multiPanel.removePanel(jythonPanel);
            }else{
                ElviMex.app.modelMenu.showJythonConsole(doc, null, null);
            }
        }else if(item==runScriptItem){
            if(jythonPanel!=null){
                jythonPanel.editor.runScript();
            }
        }else if(item==newScriptItem){
            if(jythonPanel!=null){
                jythonPanel.editor.newScript();
            }
        }else if(item==openScriptItem){
            if(jythonPanel!=null){
                jythonPanel.editor.openScript(false);
            }
        }else if(item==openExampleScriptItem){
            if(jythonPanel!=null){
                jythonPanel.editor.openScript(true);
            }
        }else if(item==exportScriptItem){
            if(jythonPanel!=null){
                jythonPanel.editor.exportScript();
            }
        }else if(item==renameScriptItem){
            if(jythonPanel!=null){
                jythonPanel.editor.renameScript();
            }
        }else if(item==clearConsoleItem){
            if(jythonPanel!=null){
                jythonPanel.editor.clearConsole();
            }
        }
        else
        {
          // Only embedded items set a script and only file items set a path. The other value is
          // passed along as it stands.
          MyMenuItem myItem = (MyMenuItem) item;
          String externalScriptPath = myItem.getPath();
          JythonScript script = myItem.getScript();
          String embeddedScriptName = null;
          // With no console open, the script name or file path is handed to showJythonConsole
          // instead of being run here.
          if(jythonPanel==null){
              if(script!=null)embeddedScriptName = script.getName();
              ElviMex.app.modelMenu.showJythonConsole(doc,embeddedScriptName,externalScriptPath);
          }else{

              // The thread is named after the action command, which is the item's label. The
              // Executor is listed in threadListModel before the thread starts.
              Executor executor = new Executor(jythonPanel,script,externalScriptPath);
                // run the script in a separate thread
              executor.exth = new Thread(executor, command);
              jythonPanel.threadListModel.addElement(executor);
              executor.exth.start();
          }

        }
    }
    catch (Exception ex) {
            // Any failure is reported together with the command text of the item clicked.
            app.debug.report(ex, command);
        }
        return;
    }


    /**
     * Returns null when no panel is registered under JythonPanel.id, or when the panel found is
     * not a JythonPanel.
     */
    public JythonPanel findJythonPanel (Document doc) {
        DocPanel dp = doc.multiPanel.findDocPanelById(JythonPanel.id);
        if(dp!=null && dp instanceof JythonPanel) {
            return (JythonPanel)dp;
          }
        return null;
    }

    /**
     * Walks from last to first, so removing a component does not shift the indexes still to be
     * visited. Separators and fixed items are kept. Submenus are emptied recursively and then
     * removed, except embeddedMenu. MyMenuItems get prepareForRemoval before they are removed.
     * Other component types are left in place.
     */
    private void myRemoveAll(JMenu whichMenu)
    {
        int itemCount = whichMenu.getMenuComponentCount();
        for(int i=itemCount-1;i>=0;i--)
        {
            Component comp = whichMenu.getMenuComponent(i);
            if (comp instanceof JSeparator) continue;
            if (comp == runScriptItem      ||
                comp == newScriptItem      ||
                comp == openScriptItem     ||
                comp == openExampleScriptItem ||
                comp == exportScriptItem ||
                comp == renameScriptItem   ||
                comp == clearConsoleItem   ||
                comp == consoleItem)
            {}
            else
            {
              if(comp instanceof JMenu)
              {
                  JMenu subMenu=(JMenu)comp;
                  myRemoveAll(subMenu);
                  if (subMenu != embeddedMenu) {
                      whichMenu.remove(subMenu);
                  }
              } else if (comp instanceof MyMenuItem) {
                  MyMenuItem item = (MyMenuItem) comp;
                  item.prepareForRemoval();
                  whichMenu.remove(item);
              }
            }
        }
    }

    /**
     * Removal and both rebuild steps always act on this menu. whichMenu only decides whose
     * top-level components have their enabled state set.
     */
    public void refreshMenu(JMenu whichMenu)
        throws Exception
    {
        Document selectedDoc = jm.getSelectedDoc();
        myRemoveAll(this);
        updateExternalScripts();
        updateEmbeddedScripts();

        int itemCount = whichMenu.getMenuComponentCount();

        // Only top-level components are set here. Items inside submenus keep their own state, but
        // a disabled submenu cannot be opened.
        for(int i=0;i<itemCount;i++)
        {
            Component comp = whichMenu.getMenuComponent(i);
            if (selectedDoc == null)
                comp.setEnabled(false);
            else
                comp.setEnabled(true);
        }

        // The fixed items are then refined. Without a console panel only the console toggle stays
        // enabled. The Run, Export and Rename labels append the editor's current script name, for
        // example "Run Script " followed by that name.
        if (selectedDoc != null) {
            JythonPanel jythonPanel = findJythonPanel(selectedDoc);
            consoleItem.setSelected(jythonPanel!=null);
            runScriptItem.setEnabled(jythonPanel!=null);
            runScriptItem.setText("Run Script "+(jythonPanel!=null?jythonPanel.editor.currentScriptName:""));
            exportScriptItem.setText("Export Script "+(jythonPanel!=null?jythonPanel.editor.currentScriptName:""));
            renameScriptItem.setText("Rename Script "+(jythonPanel!=null?jythonPanel.editor.currentScriptName:""));
            newScriptItem.setEnabled(jythonPanel!=null);
            openScriptItem.setEnabled(jythonPanel!=null);
            openExampleScriptItem.setEnabled(jythonPanel!=null);
            exportScriptItem.setEnabled(jythonPanel!=null);
            renameScriptItem.setEnabled(jythonPanel!=null);
            clearConsoleItem.setEnabled(jythonPanel!=null);
      }
    }
    /**
     * Rebuilding on every open picks up files added to the folder and changes of the selected
     * document.
     */
    public void menuSelected(MenuEvent e) {
        try {
            refreshMenu(this);
        } catch (Exception ex) {
            app.debug.report(ex);
        }
    }
    public void menuDeselected(MenuEvent e) {
    }
    public void menuCanceled(MenuEvent e) {
    }
}
