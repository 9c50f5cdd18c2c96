/*
 * Builds the application's File menu, sends its commands to the selected document, its selected
 * panel or the application, and keeps a list of recently opened files. The constructor adds the
 * fixed items and a recent-files submenu filled from the preference keys FileList.0 up to
 * maxFilesInList. Each time the menu opens, refreshMenu enables, relabels or hides items for the
 * current document and rebuilds the submenu. actionPerformed dispatches on the action command and
 * treats any command it does not recognise as a file path from the submenu. Every change to the
 * path list is written to the preferences, and the list is then reloaded from them.
 */
package elvimex;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * The File menu, including the list of recently opened files.
 *
 */

public class FileMenu extends JMenu implements ActionListener, MenuListener {

	MyMenuItem importDatasetItem;
	MyMenuItem closeModelItem;
	JMenu openRecentMenu = new JMenu(cn.openRecentStr);
	MyMenuItem saveModelItem;
	MyMenuItem saveModelAsItem;
	MyMenuItem exportWindowAsItem;
	MyMenuItem printPreviewItem;
	MyMenuItem printItem;
	MyMenuItem printAllItem;
	ElviMex jm;
    Vector<String> lastFilesList = new Vector<String>();
    /**
     * Counts the items and separators added through myAddItem and myAddSeparator; the recent-files
     * submenu is added with plain add and is not counted.
     */
    int fixedItemCount = 0;
	private ElviMex app = ElviMex.app;

	private void myAddItem(JMenuItem item) {
		this.add(item);
		fixedItemCount++;
	}

	private void myAddSeparator() {
		this.addSeparator();
		fixedItemCount++;
	}

	
	/**
	 * constructor 
	 * @param jm the application
	 */
	public FileMenu(ElviMex jm) {
		this.jm = jm;
		this.setText(cn.fileStr);
		myAddItem(new MyMenuItem(cn.newDocumentStr, this, KeyEvent.VK_N,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
		myAddItem(new MyMenuItem(
				cn.newFlowchartDocumentStr,
				this,
				KeyEvent.VK_N,
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_DOWN_MASK));
		myAddItem(new MyMenuItem(cn.openStr, this, KeyEvent.VK_O, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
		
		// Must run before the submenu is added so that the submenu already holds the stored paths
		// when the menu is first built.
		loadFileList();

		
		
		
		add(openRecentMenu);
		
		myAddSeparator();

		importDatasetItem = new MyMenuItem(cn.importDatasetStr, this);
		myAddItem(importDatasetItem);
		{
			myAddSeparator();

			closeModelItem = new MyMenuItem(cn.closeModelStr, this,
					KeyEvent.VK_W, Toolkit.getDefaultToolkit()
							.getMenuShortcutKeyMaskEx()
							| KeyEvent.SHIFT_DOWN_MASK);
			myAddItem(closeModelItem);
			
			saveModelItem = new MyMenuItem(cn.saveModelStr, this, KeyEvent.VK_S,
					Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
			myAddItem(saveModelItem);
			
			saveModelAsItem = new MyMenuItem(cn.saveModelAsStr, this, KeyEvent.VK_S,
					Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()
							| KeyEvent.SHIFT_DOWN_MASK);
			myAddItem(saveModelAsItem);
		}
		
		myAddSeparator();

		exportWindowAsItem = new MyMenuItem(cn.saveWindowAsStr,this);
		myAddItem(exportWindowAsItem);

		myAddSeparator();

		myAddItem(new MyMenuItem(cn.pageSetupStr, this));
		printPreviewItem = new MyMenuItem(cn.printPreviewStr,this);
		myAddItem(printPreviewItem);
		
		// Print uses the shortcut key with W and no Shift, while Close uses W with Shift.
		printItem = new MyMenuItem(cn.printStr, this, KeyEvent.VK_W, Toolkit
				.getDefaultToolkit().getMenuShortcutKeyMaskEx());

		myAddItem(printItem);
		
		printAllItem = new MyMenuItem(cn.printAllStr, this);
		myAddItem(printAllItem);
		
		// On a Mac the menu ends after the print items, with no separator and no Exit item.
		if (!ElviMex.isRunningOnMac()) {
			myAddSeparator();
			myAddItem(new MyMenuItem(cn.exitStr, this));
		}
		// Registers for menu events so that refreshMenu runs each time the menu opens.
		addMenuListener(this);
	}

	public void removeFromFilesList(String fileName) throws Exception {
        File file = new File(fileName);
		// Turns the name into an absolute path, because the list stores absolute paths from
		// addToFilesList; a relative name would otherwise not match.
		String name = file.getAbsolutePath();
		lastFilesList.remove(name);
		saveFileList();
		refreshMenu();
	}

	/**
	 * this sorts out what to do with all the buttons and menu items that come
	 * here
	 * @param ae ae
	 */
	public void actionPerformed(java.awt.event.ActionEvent ae) {
		String command = ae.getActionCommand();
		try {
			DocPanel dp = null;
			Document theDoc = jm.getSelectedDoc();
			boolean gotDoc = (theDoc != null);
			if (gotDoc) {
				dp = theDoc.findSelectedDocPanel();
			}

			if (command.equals(cn.newDocumentStr)) {
				try {
					boolean mod = false;
					// When Alt is held, true is passed as the second argument to
					// addUntitledDocument.
					if ((ae.getModifiers() & ActionEvent.ALT_MASK) != 0) {
						mod = true;
					}
					Document.addUntitledDocument(false, mod);
				} catch (Exception ex) {
					app.debug.report(ex);
				}
			} else if (command.equals(cn.newFlowchartDocumentStr)) {
				Document.addUntitledDocument(true, false);
			}

			else if (command.equals(cn.openStr)) {
				Document.showOpenDocumentDialog();


			} else if (command.equals(cn.importDatasetStr)) {
				if (gotDoc) theDoc.OnModelImportDataset();
			} else if (command.equals(cn.closeModelStr)) {
				if (gotDoc) theDoc.closeDocument();
			} else if (command.equals(cn.jythonStr)) {
				ElviMex.app.showSystemJythonConsole(null);
			} else if (command.equals(cn.saveModelStr)) {
				if (gotDoc) theDoc.saveDocument();
			} else if (command.equals(cn.saveModelAsStr)) {
				if (gotDoc) theDoc.saveDocumentAs();
			} else if (command.equals(exportWindowAsItem.getText())) {
				if (dp != null && dp.canExport()) {
					dp.saveAs();
				}
			} else if (command.equals(cn.pageSetupStr)) {
				showPageSetup();
			} else if (command.equals(printPreviewItem.getText())) {
				if (dp != null) dp.printPreview();
			} else if (command.equals(printItem.getText())) {
				if (dp != null) dp.print();
			} else if (command.equals(printAllItem.getText())) {
				if (gotDoc) theDoc.printAll();
			} else if (command.equals(cn.exitStr)) {
				// see if there's an update to install
				if (app.installPending != "no") {
					String installerfilename = app.installPending;
					// With an empty path, updater.jar is resolved against the working directory of
					// the new java process, which is given the pending installer file name.
					String pathToJAR = "";
					String UpdaterJARName = "updater.jar";
					ProcessBuilder pb = new ProcessBuilder("java", "-jar", 
							pathToJAR + UpdaterJARName, "-filename", installerfilename,
							"-restartbm", "false");
					pb.start(); // this line throws IOException
				}
				
				jm.shutdown();
				

			} else {
				// Any unmatched command is taken as a path, because the recent-files entries use
				// their path as the label. Removing and then re-adding moves the path to the end
				// of the list: with [a, b, c], opening b gives [a, c, b], which the submenu shows
				// as b, c, a.
				try {
					Document.openDocument(command);
					removeFromFilesList(command);
					addToFilesList(new File(command));						
					refreshMenu();
				} catch (Exception ex) {
					String msg = ex.getMessage();
					if (Document.br != null)
						msg += (" - line " + Document.br.getLineNumber());
					JOptionPane.showMessageDialog(app, msg);
					// If the open fails, the user sees the message with the reader's line number,
					// and the path is dropped from the list; an exception thrown here is reported
					// by the outer handler.
					removeFromFilesList(command);
				}
			} 
		} catch (NullPointerException npe) {
			app.debug.report(npe, "FileMenu.actionPerformed(" + command
					+ ") Null pointer exception");
		} catch (Exception ex) {
			String msg = "";
			if (Document.br != null)
				msg += (" - line " + Document.br.getLineNumber());
			app.debug.report(ex, "FileMenu.actionPerformed(" + command + ") "
					+ msg);
		}
	}

	public void showPageSetup() {
		jm.pageSetup();
	}

	/**
	 * refresh the menu (gray out/gray in items)
	 * @throws Exception 
	 */
	public void refreshMenu() throws Exception {
		DocPanel dp = null;
		Document theDoc = jm.getSelectedDoc();
		boolean gotDoc = (theDoc != null);
		if (gotDoc) {
			dp = theDoc.findSelectedDocPanel();
		}

		importDatasetItem.setEnabled(gotDoc);
		closeModelItem.setEnabled(gotDoc);
		
		// Save is enabled only for a document with unsaved changes, and only when the application
		// allows saving; Save As does not need the document to have changes.
		saveModelItem.setEnabled(gotDoc && app.fileSavingAllowed() && theDoc.getDirty());
		saveModelAsItem.setEnabled(gotDoc && app.fileSavingAllowed());

		// see if we should have tooltips saying why menu items are grayed out
		if (app.fileSavingAllowed()) {
			saveModelItem.setToolTipText(null);
			saveModelAsItem.setToolTipText(null);
			printPreviewItem.setToolTipText(null);
			printItem.setToolTipText(null);
			printAllItem.setToolTipText(null);
			exportWindowAsItem.setToolTipText(null);
		} else {
			saveModelItem.setToolTipText(cn.saveModelUnregisteredStr);
			saveModelAsItem.setToolTipText(cn.saveModelUnregisteredStr);
			printPreviewItem.setToolTipText(cn.printUnregisteredStr);
			printItem.setToolTipText(cn.printUnregisteredStr);
			printAllItem.setToolTipText(cn.printUnregisteredStr);
			exportWindowAsItem.setToolTipText(cn.saveWindowUnregisteredStr);
		}
			
		
		// The export label and state are reset first, so that a panel selected earlier does not
		// leave its label behind. The item is then shown only for a panel that can export,
		// relabelled as "Save <shortId>...".
		exportWindowAsItem.setEnabled(false);
		exportWindowAsItem.setText(cn.saveWindowAsStr + cn.threeDotsStr);

		if (gotDoc && dp != null && dp.canExport()) {
			exportWindowAsItem.setEnabled(app.fileSavingAllowed());
			String suffix = " " + dp.getShortId() + cn.threeDotsStr; 
			exportWindowAsItem.setText("Save " + suffix);
			exportWindowAsItem.setVisible(true);
		} else {
	    	exportWindowAsItem.setVisible(false);
		}

		
		printPreviewItem.setEnabled(false);
		printItem.setEnabled(false);
		printAllItem.setEnabled(false);
		
		printItem.setText(cn.printStr);
		printPreviewItem.setText(cn.printPreviewStr);
		// All three print items need a panel that can print and need saving to be allowed, so the
		// tooltips set above give the reason when saving is blocked.
		if (gotDoc && dp != null && dp.canPrint()  && app.fileSavingAllowed()) {
			printPreviewItem.setEnabled(true);
			printItem.setEnabled(true);
			printAllItem.setEnabled(true);
			String suffix = " " + dp.getShortId() + cn.threeDotsStr; 
			printItem.setText(cn.printStr + suffix);
			printPreviewItem.setText(cn.printPreviewStr + suffix);
		}
		updateFileList();

	}

    private void updateFileList() {
    	openRecentMenu.removeAll();
    	// Walks the list from the end so that the newest path, which is appended last, appears
    	// first in the submenu.
    	for (int i = lastFilesList.size() - 1; i >= 0; i--) {
			String path = lastFilesList.elementAt(i);
        	JMenuItem jMenuItem = new JMenuItem(path);
        	openRecentMenu.add(jMenuItem);
            jMenuItem.addActionListener(this);            
    	}
	}

	/**
	 * Get the directory that was last read/written in the File menu.
	 * 
	 */
	public String getLastOpenedDir() {
		String dir = null;
		String str = getLastOpenedFile();
		if (str != null) {
			File file = new File(str);
			// Returns null when there is no last file, or when its path has no parent part.
			dir = file.getParent();
		}
		return dir;
	}

	/**
	 * Get the file that was last read/written in the File menu.
	 * 
	 */
	public String getLastOpenedFile() {
		String lastFile = null;
		if (lastFilesList != null) {
			
			// Removes blank entries from the end of the in-memory list until a non-blank path is
			// found, and returns null if the list runs out. Blank entries are not written to the
			// preferences by this method.
			while (lastFilesList.size() > 0) {
			      lastFile = lastFilesList.lastElement().toString();
			      if (lastFile.length() == 0) {
			    	  lastFilesList.remove(lastFile); //remove blanks
			      } else {
			    	  break;
			      }
			 }
		}
		
        updateFileList();
		return lastFile;
	}

	private void loadFileList () {
		lastFilesList = new Vector<String>();
		Properties props = ElviMex.app.prefs.props;
		// Reads slots 0 to maxFilesInList-1 and skips missing or blank values, so gaps left in the
		// preferences close up in the list.
		for (int i = 0; i < maxFilesInList; i++) {
			String str =props.getProperty("FileList." + i);
			if (str != null && !str.equals("")) lastFilesList.addElement(str); 
		}
		updateFileList();
	}

	private void saveFileList () {
		Properties props = ElviMex.app.prefs.props;
		int propIdx = 0;
		// clear the props
		for (int i = 0; i < maxFilesInList; i++) {
			props.setProperty("FileList." + i, "");
		}
		for (int i = 0; i < lastFilesList.size(); i++) {
			String str = lastFilesList.elementAt(i);
			if (str != null && !str.equals("")) props.setProperty("FileList." + (propIdx++), str);
		}
		for (int i = propIdx + 1; i < maxFilesInList; i++) {
			props.setProperty("FileList." + i, "");
		}
		loadFileList();

		ElviMex.app.prefs.save();
	}

	public static int maxFilesInList=5;
	public void addToFilesList(File file ) {
		String path = file.getAbsolutePath(); 
		boolean contains = false;
		// A path that is already present is put back at the same index, so its position does not
		// change. Callers that want to move it to the newest place remove it first, as
		// actionPerformed does.
		for (int i = 0; i < lastFilesList.size(); i++) {
			String str = lastFilesList.elementAt(i);
			if (str.equals(path)) {
				contains = true;
				lastFilesList.removeElementAt(i);
				lastFilesList.insertElementAt(path, i);
				break;
			}
		}
		if (!contains) {
			// A new path evicts the oldest entry at index 0 when the list is full: with
			// maxFilesInList 5 and [a, b, c, d, e], adding f gives [b, c, d, e, f].
			if (lastFilesList.size() >= maxFilesInList) lastFilesList.removeElementAt(0);
			lastFilesList.add(path);	
		}
		saveFileList();
	}




	@Override
	public void menuSelected(MenuEvent e) {
		try {
			// Errors are reported rather than thrown, because a MenuListener method cannot throw
			// checked exceptions.
			refreshMenu(); 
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

}
