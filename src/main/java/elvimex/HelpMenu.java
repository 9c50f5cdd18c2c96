/*
 * Builds the Help menu: fixed command items plus three submenus whose entries come from folders on
 * disk. The folder submenus are filled once at construction and rebuilt each time the menu opens,
 * so files added or removed later appear on the next open. Each file entry carries an
 * OpenFileAction that opens the file as a document flagged as a help file. Commands are dispatched
 * by label text, and errors are reported through the application's debug reporter together with
 * the command.
 */
package elvimex;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import utils.BrowserLaunch;

class HelpMenu extends JMenu implements ActionListener, MenuListener
{
   ElviMex jm;

   private JMenu examplesMenu;
   private JMenu howdoiMenu;
   private JMenu userlibMenu;
   private JMenuItem equationHelpItem;
   private JMenuItem tutorialHelpItem;
   private JMenuItem websiteItem;

   MadFilesAndDirsFilter ff = new MadFilesAndDirsFilter ();

   private ElviMex app = ElviMex.app;

   public HelpMenu(ElviMex jm)
   {
      this.jm = jm;
      // The About entry's command is aboutStr plus threeDotsStr, which is exactly what
      // actionPerformed compares against.
      setText(cn.helpStr);

			// the About item is added only when not running on a Mac
			if (!  ElviMex.isRunningOnMac())
				add(new MyMenuItem (cn.aboutStr + cn.threeDotsStr, this));


      // version
      add(new MyMenuItem (cn.versionStr, this));
      // register
      add(new MyMenuItem (cn.registerStr, this));

      addSeparator();
      examplesMenu = getExamplesMenu();
      howdoiMenu = getHowDoIMenu();
      userlibMenu = getUserLibraryMenu();

      add(examplesMenu);
      add(howdoiMenu);

      addSeparator ();

      add(userlibMenu);

      addSeparator ();

      equationHelpItem = new MyMenuItem (cn.equationHelpStr, this);
      add(equationHelpItem);
      add(new MyMenuItem (cn.showConsoleStr, this));

		  tutorialHelpItem = new MyMenuItem (cn.tutorialStr, this);
		  tutorialHelpItem.setToolTipText("Open User Guide in web browser");
		  add(tutorialHelpItem);

      add(new MyMenuItem (cn.reportBugStr, this));
      add(new MyMenuItem (cn.websiteStr, this));

      addMenuListener(this);
   }

   private void refreshMenus()
   {
      resetPredefinedMenu (examplesMenu, cn.examplesStr);
      resetPredefinedMenu (howdoiMenu, cn.howDoIStr);
      resetPredefinedMenu (userlibMenu, cn.userLibraryStr);
      
      Document doc = app.getSelectedDoc();
      // Equation help needs a document to show its panel in, so the item is disabled when none is
      // selected.
      equationHelpItem.setEnabled (doc != null);      
   }

   protected JMenu getExamplesMenu()
   {
      return getPredefinedMenu (cn.examplesStr);
   }

   protected JMenu getHowDoIMenu()
   {
      return getPredefinedMenu (cn.howDoIStr);
   }

   protected JMenu getUserLibraryMenu()
   {
      return getPredefinedMenu (cn.userLibraryStr);
   }

   protected void resetPredefinedMenu (JMenu m, String dir)
   {
      // Removes from the last index down so the indices still to be removed do not shift.
      for (int i = m.getMenuComponentCount() - 1; i > -1; i--) {
	 m.remove (i);
      }

      // Only the items are rebuilt; a submenu disabled by fillPredefinedMenu is not enabled again
      // here.
      fillPredefinedMenu (m, dir);
   }

   protected JMenu getPredefinedMenu (String dir)
   {
      JMenu menu = new JMenu (dir);
      fillPredefinedMenu (menu, dir);
      return menu;
   }

   void fillPredefinedMenu (JMenu mmenu, String dir)
   {
      // Resolves the name relative to the working directory first and only then tries it under
      // cn.resourceDirStr.
      File predefinedFolder = new File (dir);
      if (!predefinedFolder.exists()) {
	 String str = cn.resourceDirStr + dir;
	 predefinedFolder = new File (str);
	 if (!predefinedFolder.isDirectory()) {
	    // Disabled only when the fallback location is not a directory; a first path that exists
	    // but is not a folder lists nothing, which leaves the menu enabled and empty.
	    mmenu.setEnabled (false); // disable empty categories
	    return;
	 }
      }


      // Entries come from listFiles through the filter, in the order the file system returns them,
      // with no sorting.
      File[] files = predefinedFolder.listFiles (ff); // get multiple mad files must use the filter
      if (files != null) {
	 for (int i = 0; i < files.length; i++) {
	    // Text files are skipped, and a subfolder becomes a submenu with no items.
	    if (files[i].toString().endsWith (".txt")) {
	    } else if (files[i].isDirectory()) {
	       String fullPath = files[i].getPath();
	       JMenu menu = new JMenu (files[i].getName());
	       mmenu.add (menu);
	    } else {
	       // The item label is the bare file name, while the action keeps the absolute path of the
	       // folder plus the name.
	       OpenFileAction action = new OpenFileAction (files[i].getName(),
							   predefinedFolder.getAbsolutePath() +
							   File.separator + files[i].getName());
	       JMenuItem item = new JMenuItem (action);
	       mmenu.add (item);
	    }
	 }
      }
   }

   public void actionPerformed(ActionEvent ae) {
      String command = ae.getActionCommand();
      try {
	 if (command.equals(cn.equationHelpStr)) {
	    showEquationHelp ();      
	 } else if (command.equals(cn.registerStr)) {
	    showRegisterDialog();      
	 } else if (command.equals(cn.showConsoleStr)) {
	    jm.showConsole ();
	 } else if (command.equals(cn.websiteStr)) {
	    String path = "http://www.modeling-tool.example";
	    BrowserLaunch.openURL(path);
	 } else if (command.equals(cn.aboutStr + cn.threeDotsStr)) {
	    showAboutDialog();
	 } else if (command.equals(cn.versionStr)) {
	    new CheckMadonnaVersion(true, true);
	 } else if (command.equals(cn.tutorialStr)) {
	    launchTutorial();
	 } else if (command.equals(cn.reportBugStr)) {
	    app.debug.report(null, "report bug is not implemented");
	 }	else
	    jm.notImplementedYet(command);
      } catch (Exception ex) {
	 app.debug.report(ex, command);
      }
   }
   
   public void launchTutorial () 
   {
      try {
	 // Opens the user guide PDF with the desktop's default viewer; any failure, such as an
	 // unsupported desktop or a missing file, falls back to opening the guide's web address.
	 Desktop.getDesktop().open(new File (app.getUserGuidePDF()));
      } catch (Exception e) {
	 BrowserLaunch.openURL(app.getUserGuideURL()); 
      }
   }

   /**
    * While false, equation help is shown as a panel inside the selected document rather than in a
    * browser.
    */
   private boolean useBrowserForHelp = false;

   public void showEquationHelp()
   {
      try {
	 if (useBrowserForHelp) {
	    String path = cn.resourceDirStr + "EquationHelp.htm";
	    BrowserLaunch.openURL(path);
	 } else {
	    Document doc = app.getSelectedDoc();
	    if (doc != null)
	       doc.showDocPanel (EquationHelp.id);
	 }
      } catch (Exception ex) {
	 app.debug.report(ex);
      }
   }

 

   void showRegisterDialog()
   {
      RegisterDialog dlog = new RegisterDialog(jm, jm.getRegistration());
      jm.centerOnScreen(dlog);
   }

	void showAboutDialog() throws Exception{
		AboutDialog dlog = new AboutDialog();
		jm.centerOnScreen(dlog);
	}

   class OpenFileAction extends AbstractAction {
      private String fullpath;

      OpenFileAction (String FILENAME, String fullpath) {
	 // The display name becomes the menu item's text; a null path is rejected only after that.
	 super(FILENAME);
	 this.fullpath = fullpath;

	 if (fullpath == null) {
	    throw new IllegalArgumentException ();
	 }
      }
     

      public void actionPerformed(ActionEvent e)
      {
      
         try {
		Document loadedDoc = Document.openDocument(fullpath);
		 if (loadedDoc != null) {
			 // The loaded document is flagged as a help file and its title is refreshed; a null
			 // result is ignored without any message.
			 loadedDoc.setHelpFile(true);
			 loadedDoc.updateTitle();
		 }
         } catch (Exception ex) {
	    String s = "Unable to open file: " + fullpath;
	    // Any failure to open shows an error dialog naming the path and prints the trace.
	    JOptionPane.showMessageDialog(null, s,
					  "File Opening Error",
					  JOptionPane.ERROR_MESSAGE);
	    ex.printStackTrace();
         }
      }
   }

   public void menuSelected(MenuEvent e)
   {	
      refreshMenus();
   }

   public void menuDeselected(MenuEvent e)
   {
   }

   public void menuCanceled(MenuEvent e)
   {
   }
}
