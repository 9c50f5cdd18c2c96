package elvimex;

import WellaVan.Model;

import com.formdev.flatlaf.FlatLightLaf;

import embed.JythonConsole;
import embed.JythonPanel;
import embed.JythonServer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Taskbar;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import utils.BrowserLaunch;
import utils.CompilerTest;
import utils.Debug;

import ixvaNor.IxvaNor;

/**
 * Main application window and process-wide state. Startup spans two threads: main() queues the
 * constructor on the AWT event thread, then runs runEngine() on the calling thread, which loads
 * the native engine and afterwards runs queued engine Process jobs one at a time. The static flags
 * below are how the two threads see each other's progress.
 */
public class ElviMex extends JFrame implements DropTargetListener {
	final boolean DBG_FOCUS_CHANGE_LISTENER_ENABLED = false;

	public static ElviMex app;
	public MyDesktop desktop;

	public String elviMexVersion = "10.6.1";
	public String releaseDate = "08012023";
	public boolean expired = false;

	public static boolean interpreterTested = false;
	public static boolean interpreterWorks = false;
	public static String interpreterError;
	/**
	 * Stays UNRUN until runCompilerTest() finishes its second, interpreted pass.
	 */
	public static CompilerTest.compilerResult interpreterTestResult = CompilerTest.compilerResult.UNRUN;

	public static boolean compilerWorks = false;
	public static boolean compilerTested = false;
	public static String compilerError;
	private static long compilerTestTime;
	/**
	 * Stays UNRUN until runCompilerTest() finishes its first, compiled pass.
	 */
	public static CompilerTest.compilerResult compilerTestResult = CompilerTest.compilerResult.UNRUN;
	public static boolean showCompilerFailureToUser = true;

	/**
	 * Set by runEngine() on the main thread; the constructor polls it on the event thread.
	 */
	public static boolean engineLoaded = false;
	public static boolean engineFailedToLoad = false;

	/**
	 * Engine jobs waiting for runEngine(), which removes them from the front and runs them in
	 * order.
	 */
	private static Vector<Process> processQueue = new Vector<>();

	public int javaVersion;

	/* Menus */

	public PreferencesDialog prefs;
	public JavaConsole javaConsole;
	public JMenuBar mainMenuBar;

	public FileMenu fileMenu;
	public ParametersMenu parametersMenu;
	public FlowchartMenu flowchartMenu;
	public EditMenu editMenu;
	public ModelMenu modelMenu;
	public ComputeMenu computeMenu;
	public ScriptsMenu scriptsMenu;
	public GraphMenu graphMenu;
	public HelpMenu helpMenu;
	public WindowMenu windowMenu;

	/** printer info */
	private PrinterJob printerJob = PrinterJob.getPrinterJob();

	private PageFormat format = new PageFormat();

	public MadToolBar toolbar;
	public Registration registration;

	public Notifier notifier = new Notifier();

	/** Directory of most recently opened or saved file */
	public String lastSaveDir = "user.home";

	/** Whether undo/redo is enabled */

	public boolean undoEnabled = false;

	public Document rdoc;

	/**
	 * Non-null only while runEngine() is running a job. IdleThread reads a null value as "no run
	 * in progress".
	 */
	public Process curEngineProcess;

	/**
	 * Queue of messages posted for processing on the AWT dispatch thread.
	 */
	private Vector<QMsg> qmsg = new Vector<>();
	/**
	 * Re-entry guard for dispatch_qmsg(). IdleThread also skips its pass while it is set.
	 */
	private boolean qproc;

	/** a thread that looks for items posted on the qmsg queue, and processes them */
	private Thread idleThread = new IdleThread();

	public JythonServer jythonServer;

	public Debug debug = new Debug();
	public boolean newerVersionAvailable = false;
	public String installPending = "no";
	public static Date timeStarted;

	public ReplaceDialog replaceDialog = null; // the Find/Replace dialog

	public ImageIcon titleIcon; // the Berkeley Madonna icon

	/**
	 * Polls every 100 ms, forever. Each pass forwards posted messages to the event thread. When no
	 * engine job is running and rdoc is set, it also calls rdoc.run_end(true). An exception is
	 * logged and the loop keeps going, so one bad message cannot stop the polling.
	 */
	class IdleThread extends Thread {

		public void run() {

			while (true) {
				try {
					if (!qproc) {
						dispatch_qmsg();
						if (curEngineProcess == null && rdoc != null) {
							rdoc.run_end(true);
						}
					}
					this.currentThread().sleep(100L);
				} catch (Exception ex) {
					ex.printStackTrace();
					debug.log(ex.getMessage());
				}
			}
		}
	}

	/** opens the main window */
	public ElviMex() {
		// Must be set first: runEngine() spins until app is non-null before it calls loadEngine()
		// on this instance.
		app = this;
		try {
			if (isRunningOnLinux()) {
				// Linux
				try {
					UIManager.setLookAndFeel(new FlatLightLaf());
				} catch (Exception e) {
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				}
			} else if (isRunningOnMac()) {
				// macos
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				UIManager.put("TabbedPane.selectedTabTitleNormalColor", Color.black);
				MacStuff ms = new MacStuff(this);
				ms.init();
			} else if (isRunningOnWindows()) {
				// Windows
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}

			addWindowListener(new MyWindowAdapter());

			prefs = new PreferencesDialog();

			// Goes after prefs because debug reads preferences; everything after it may log.
			debug.init(); // this has to be after prefs and before everything else
			// The desktop must exist before jbInit() places it in the content pane and before any
			// frame is added.
			desktop = new MyDesktop(null);
			checkJavaVersion();

			registration = new Registration(); // load the registration info

			setDefaultDirectories();

			// This runs on the event thread and blocks it, polling every 100 ms, until runEngine()
			// reports the engine loaded or failed. On failure the user is told and the process
			// exits with -1. Everything below needs the engine's Model class.
			while (!engineLoaded) { // wait for the engine to load
				Thread.currentThread().sleep(100L);
				if (engineFailedToLoad) {
					JOptionPane.showMessageDialog(this, "Engine failed to load. Please reinstall Berkeley Madonna.",
							"Engine Load Failure", JOptionPane.ERROR_MESSAGE);
					System.exit(-1);
				}
			}
			vm = new IxvaNor();

			idleThread.start(); // start my idle thread.

			// Counts the integration method names by asking for index 0, 1, 2, ... until Model
			// returns null. The array below then holds exactly that many names; if index 0 is
			// already null it is empty.
			int imethodCount = 0;
			while (true) {
				String name = null;
				name = Model.getimethodmname(imethodCount);
				if (name == null)
					break;
				imethodCount++;
			}

			integrationMethods = new String[imethodCount];
			for (int k = 0; k < imethodCount; k++) {
				integrationMethods[k] = Model.getimethodmname(k);
			}

			jbInit();

			// Deferred with invokeLater so the console opens after the window is built. A Document
			// frame found on the desktop is then brought forward and selected, so it gets focus
			// instead of the console. A veto of the selection is ignored.
			if (prefs.getAsBoolean(prefStrs.Startup + "." + prefStrs.ShowConsole, false) == true) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						showConsole();
						JInternalFrame[] allFrames = app.desktop.getAllFrames();
						for (int i = 0; i < allFrames.length; i++) {
							if (allFrames[i] instanceof Document) { // give focus to first document if it exists
								allFrames[i].toFront();
								try {
									allFrames[i].setSelected(true);
								} catch (Exception e) {
								}
								;
							}
						}
					}
				});
			}
			setUndoEnabled(true);
			dropTarget = new DropTarget(this, this);
		}

		catch (Exception ex) {
			debug.report(ex);
		}

	}

	public void addEngineProcess(Process proc) {
		processQueue.add(proc);
	}

	/**
	 * Runs on the thread that called main(). It waits in 50 ms steps until the constructor has set
	 * app, loads the engine once, then serves processQueue, sleeping 250 ms whenever it is empty.
	 * If loading failed the loop never starts and the method returns.
	 */
	public static void runEngine() {

		while (app == null) {
			try {
				Thread.currentThread().sleep(50L);
			} // Make sure Berkeley Madonna has been initialized first!
			catch (InterruptedException e) {
			}
		}
		;

		// load the math engine into this process.
		engineLoaded = app.loadEngine();
		engineFailedToLoad = !engineLoaded;

		// Jobs run one after another, never in parallel. curEngineProcess is cleared after each so
		// IdleThread can detect that the run has finished.
		while (!engineFailedToLoad) {
			if (processQueue.size() > 0) {
				app.curEngineProcess = processQueue.remove(0);
				app.curEngineProcess.run();
				app.curEngineProcess = null;
			} else {
				try {
					Thread.currentThread().sleep(250L);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/** the main application entry point */
	public static void main(final String[] args) {
		// Paths depend on the working directory. If "Contents/Resources/" is not found there but a
		// "BerkeleyMadonna.app" bundle is, resources are taken from inside the bundle.
		cn.appDirStr = System.getProperty("user.dir") + "/";
		cn.resourceDirStr = cn.appDirStr + "Contents/Resources/";
		if (!(new File(cn.resourceDirStr).exists()) && new File(cn.appDirStr + "BerkeleyMadonna.app").exists()) {
			cn.resourceDirStr = cn.appDirStr + "BerkeleyMadonna.app/Contents/Resources/";
		}

		// These system properties are set before any AWT or Swing class builds the UI, because the
		// macOS look reads them when it starts up.
		System.setProperty("apple.laf.useScreenMenuBar", "true");
		System.setProperty("apple.awt.application.name", "Berkeley Madonna");

		timeStarted = new Date();
		Thread t = new Thread("ElviMexMain") {

			public void run() {
				runApplication(args);
			}

		};

		try {
			// The constructor and run() execute on the event thread, while this thread goes on
			// into runEngine(). The two rely on each other through app and engineLoaded.
			SwingUtilities.invokeLater(t);
		} catch (Exception ex) {
			app.debug.report(ex);
		}
		runEngine();
	}

	// main entry point of the application.
	private static void runApplication(String[] args) {
		app = new ElviMex();
		// The constructor calls System.exit on engine failure, so this return only matters if that
		// exit has not yet taken effect.
		if (engineFailedToLoad) {

			return;
		}
		try {
			app.run(args);
		} // Makes the main window visible.
		catch (Exception ex) {
			app.debug.report(ex);
		}
	}

	/**
	 * Offers a file browser for a file that could not be found. The name is always dropped from
	 * the recent-files list, whatever the user answers.
	 */
	private void handleNotFoundFile(String fileToOpen) throws Exception {
		String str = "Madonna can not find the file: " + fileToOpen + ".\n";
		str += "Do you want to browse for the file?";
		Object[] options = { "Yes", "No" };
		int n = JOptionPane.showOptionDialog(app, str, cn.berkeleyMadonnaStr, JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
		if (n == 0) {
			Document.showOpenDocumentDialog();
		}
		if (fileMenu != null) {
			fileMenu.removeFromFilesList(fileToOpen);
		}
	}

	/**
	 * Main entry point called at application startup.
	 * 
	 * @param args command line arguments.
	 */

	public void run(String[] args) throws Exception {
		restoreWindowPosition();
		setVisible(true);

		/** if no commandline arguments, then open the startup document chosen in the preferences */
		if (args.length == 0) {
			String docStr = app.prefs.getAsString(prefStrs.Startup + "." + prefStrs.NewDocumentAtStartup, "none");
			if (docStr.equals("Document")) {
				Document.addUntitledDocument(false, false);
			} else if (docStr.equals("Flowchart")) {
				Document.addUntitledDocument(true, false);
			} else if (docStr.equals("LastOpenedDoc")) {
				String lastOpened = app.fileMenu.getLastOpenedFile();
				try {
					Document.openDocument(lastOpened);
				} catch (FileNotFoundException fnf) {
					handleNotFoundFile(lastOpened);
				} catch (Exception ex) {
					ex.printStackTrace();
					// Any failure other than file-not-found is passed up to runApplication, which
					// reports it.
					throw ex;
				}
			}
		}

		Document curDoc = null;

		if (args.length > 0) {
			for (int k = 0; k < args.length; k++) {
				String arg = args[k];
				// "-jython" takes the next argument, if there is one, as the initial script and
				// skips over it, so that name is never opened as a model file. Other arguments are
				// opened only when they name an existing regular file; anything else is ignored.
				if (arg.equals("-jython")) {
					String initialScriptFileName = null;
					k++;
					if (k < args.length) {
						initialScriptFileName = args[k];
					}
					showSystemJythonConsole(initialScriptFileName);
				} else if (arg.equals("-jythonserver")) {
					startJythonServer();
				} else {
					File fileToOpen = new File(args[k]);
					if (fileToOpen != null && fileToOpen.isFile()) {
						curDoc = Document.openDocument(args[k]);
					}
				}
			} // end for k
			// The compiler self-test runs in the background only when arguments were given and
			// none of them opened a document. curDoc holds the last document opened.
			if (curDoc == null) {
				new Thread(ElviMex::runCompilerTest).start();
			}
		} // end passed arguments

		// Beta builds always check for a newer version; other builds check only if the preference
		// allows it, which defaults to true.
		if (app.isBeta() || prefs.getAsBoolean(prefStrs.Startup + "." + prefStrs.CheckForNewVersionAtStartup, true))
			new CheckMadonnaVersion(false, false);

	}

	static String[] integrationMethods = null;

	public SidePanel sidePanel;

	class MyWindowAdapter extends WindowAdapter {

		public void windowClosing(WindowEvent we) {
			try {
				if (shutdown())
					return;
			} catch (Exception ex) {
				debug.report(ex);
			}
		}
	}

	/**
	 * A queued message that brings up an error alert.
	 */

	class QMErrorMsg extends QMsg {
		/**
		 * The dialog shows only the text after the last ':' in msg. With no colon, lastIndexOf
		 * gives -1, so the whole message is shown.
		 */
		String msg;

		public QMErrorMsg(Document doc, String str) {
			super(doc);
			msg = str;
		}

		public void process() {
			JOptionPane.showMessageDialog(app, msg.substring(msg.lastIndexOf(":") + 1), "Error running model",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * May be called from any thread. The alert is shown later on the event thread, after
	 * IdleThread's next pass.
	 */
	public void post_emsg(Document doc, String msg) {
		post_qmsg(new QMErrorMsg(doc, msg));
	}

	public void post_qmsg(QMsg msg) {
		qmsg.addElement(msg);
	}

	/** a private class used for submitting runnables to the AWT dispatch thread */
	class QueueThread extends Thread {
		/**
		 * Only used as a Runnable for invokeLater; it is never start()ed as a thread, so process()
		 * runs on the event thread.
		 */
		QMsg msg;

		public QueueThread(QMsg m) {
			msg = m;
		}

		public void run() {
			msg.process();
		}
	}

	/** Dispatches all messages on the qmsg post queue */
	synchronized void dispatch_qmsg() {
		// Drains the queue oldest first. Each removal locks qmsg because post_qmsg can add from
		// other threads. Messages are only handed to invokeLater here, not processed, so this
		// returns quickly.
		QMsg q;
		if (!qproc) {
			qproc = true;
			while (true) {
				q = null;
				synchronized (qmsg) {
					if (!qmsg.isEmpty())
						q = qmsg.remove(0);
				}
				if (q == null)
					break;
				Thread t = new QueueThread(q);
				try {
					SwingUtilities.invokeLater(t);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			qproc = false;
		}
	}

	/**
	 * Find the Madonna InternalFrame associated with a given path.
	 * 
	 * @param path file path to search for in all of the Madonna frames.
	 * @return a JInternalFrame found with given path.
	 *         null if a frame with the given path cannot be found.
	 */

	public Document findDocument(String path) {
		// Paths are compared case-insensitively. Documents that have no file yet, such as untitled
		// ones, never match.
		JInternalFrame[] theFrames = desktop.getAllFrames();
		for (int i = 0; i < theFrames.length; i++) {
			JInternalFrame jif = theFrames[i];
			if (jif instanceof Document) {
				Document doc = (Document) jif;
				if (doc.docFile != null) {
					String myPath = doc.docFile.getAbsolutePath();
					if (path.equalsIgnoreCase(myPath))
						return doc;
				}
			}
		}
		return null; // can not find a Document with path 'path'.
	}

	private DropTarget dropTarget;

	public void dragEnter(DropTargetDragEvent e) {
	}

	public void dragExit(DropTargetEvent e) {
	}

	public void dragOver(DropTargetDragEvent e) {
	}

	public void dropActionChanged(DropTargetDragEvent e) {
	}

	/**
	 * Only the first flavor that is a Java file list is used; each file in it is opened as a
	 * document. If opening any file throws, the whole drop is rejected, although files opened
	 * before that one stay open.
	 */
	public void drop(DropTargetDropEvent event) {
		try {
			Transferable tr = event.getTransferable();
			DataFlavor[] flavors = tr.getTransferDataFlavors();
			for (int i = 0; i < flavors.length; i++) {
				if (flavors[i].isFlavorJavaFileListType()) {
					// Accept the drop and get the files
					event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
					List list = (List) tr.getTransferData(flavors[i]);
					for (int j = 0; j < list.size(); j++) {
						Document.openDocument(list.get(j).toString());
					}
					event.dropComplete(true);
					return;
				}
			}
			// Hmm, the user must not have dropped a file list
			event.rejectDrop();
		} catch (Exception e) {
			event.rejectDrop();
		}
	}

	/** Return the shared Find/Replace dialog, attached to the given editor. */
	ReplaceDialog getReplaceDialog(JEditorPane jep, boolean findMode) throws Exception {
		// One dialog is shared by all editors: it is created once, then pointed at whichever
		// editor asks for it and re-initialised for find or replace mode.
		if (replaceDialog == null) {
			replaceDialog = new ReplaceDialog(this, jep);
		} else {
			replaceDialog.setEditor(jep);
		}
		replaceDialog.setFindMode(findMode);
		replaceDialog.init();
		return replaceDialog;
	}

	/**
	 * Closes the flowchart editor and then the desktop. Both references are then null, so getVm()
	 * and desktop users must expect null afterwards.
	 */
	public void closeIt() throws Exception {
		if (vm != null)
			vm.closeIt();
		vm = null;

		if (desktop != null)
			desktop.closeIt();
		desktop = null;
	}

	public IxvaNor getVm() {
		return vm;
	}

	private IxvaNor vm = null;

	/**
	 * Null when undo is off, when no Document is selected, or when the selected document has no
	 * selected panel.
	 */
	public UndoManager1 getUndoManager() {
		if (app.getUndoEnabled()) {
			Document doc = getSelectedDoc();
			if (doc != null) {
				DocPanel dp = doc.findSelectedDocPanel();
				if (dp != null)
					return dp.undoManager;
			}
		}
		return null; // no editor has focus
	}

	/**
	 * Enable the undo mechanism or not.
	 * 
	 * @param en true if the undo mechanism is to be enabled.
	 * 
	 * @return boolean old value, indicating if undo was previously enabled.
	 */

	public boolean setUndoEnabled(boolean en) {
		boolean oldEnabled = undoEnabled;
		undoEnabled = en;
		return oldEnabled;
	}

	/**
	 * Return true if the undo mechanism is currently enabled.
	 */

	public boolean getUndoEnabled() {
		return undoEnabled;
	} // undo is enabled or not.

	/**
	 * Return true if the current operating system is macintosh.
	 */
	public static boolean isRunningOnMac() {
		String os_name = System.getProperty("os.name");
		if (os_name != null && os_name.startsWith("Mac")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Return true if the current operating system is Linux.
	 */
	public static boolean isRunningOnLinux() {
		// Unlike isRunningOnMac(), this and isRunningOnWindows() do not check for a missing
		// os.name property.
		String os = System.getProperty("os.name").toLowerCase();
		return (os.indexOf("linux") > -1);
	}

	/**
	 * Return true if the current operating system is Windows.
	 */
	public static boolean isRunningOnWindows() {
		String os = System.getProperty("os.name").toLowerCase();
		return (os.indexOf("windows") > -1);
	}

	/**
	 * Return true if the current operating system is SnowLeopard.
	 */
	public static boolean isRunningOnSnowLeopard() {
		String os_name = System.getProperty("os.name");
		if (os_name != null && os_name.startsWith("Mac")) {
			String os_version = System.getProperty("os.version");
			if (os_version != null && os_version.startsWith("10.6")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Return true if the current operating system is Leopard.
	 */

	public static boolean isRunningOnLeopard() {
		String os_name = System.getProperty("os.name");
		if (os_name != null && os_name.startsWith("Mac")) {
			String os_version = System.getProperty("os.version");
			if (os_version != null && os_version.startsWith("10.5")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Return the content scale factor (should be 2.0 for retina displays
	 * and 1.0 for regular ones)
	 */
	public double getContentScaleFactor() {
		double scale = 1.0;
		try {
			// Reads the horizontal scale of the default screen, e.g. 2.0 on a screen that doubles
			// pixels; on any failure it stays at 1.0.
			scale = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
					.getDefaultConfiguration().getDefaultTransform().getScaleX();
		} catch (Exception e) { /* shouldn't throw */
		}
		return (scale);
	}

	/** Returns the currently selected Madonna document */
	public Document getSelectedDoc() {
		if (desktop != null) {
			JInternalFrame jif = desktop.getSelectedFrame();
			if (jif instanceof Document) {
				return (Document) jif;
			}
		}
		return null;
	}

	private void setDefaultDirectories() {
		lastSaveDir = prefs.getAsString("lastSaveDir", lastSaveDir);
	}

	/**
	 * Weights the first three tokens (split on '.' or '_') as 100, 10 and 1. For example
	 * "1.3.1_01" gives 100 + 30 + 1 = 131, and "17.0.2" gives 1700 + 0 + 2 = 1702. Later tokens
	 * are ignored, missing tokens count 0, and a non-numeric token throws NumberFormatException.
	 */
	public int versionToInt(String version) {
		StringTokenizer st = new StringTokenizer(version, "._");
		int major = 0;
		int minor = 0;
		int build = 0;
		int ret = 0;
		String str;
		if (st.hasMoreElements()) {
			str = st.nextToken();
			major = Integer.parseInt(str) * 100;
		}
		if (st.hasMoreElements()) {
			str = st.nextToken();
			minor = Integer.parseInt(str) * 10;
		}
		if (st.hasMoreElements()) {
			str = st.nextToken();
			build = Integer.parseInt(str);
		}
		ret = major + minor + build;
		return ret;
	}

	/**
	 * Check the current Java runtime version.
	 * 1.0 is the base.
	 * 100 per major number
	 * 10 per minor version
	 * 1 per build
	 */
	private void checkJavaVersion() {

		// Check the current Java runtime version.
		// 1.0 is the base.
		// 100 per major number
		// 10 per minor version
		// 1 per build
		String javaStr = System.getProperty("java.version"); // String in the for of 1.0.#_# (ie:
		// 1.3.1_01);
		System.out.println("Java version: " + javaStr);
		System.out.println("ElviMex version: " + elviMexVersion);

		javaVersion = versionToInt(javaStr.replaceFirst("[^0-9._].*", "")); // convert from a string to an int.
	}

	public void notImplementedYet(String str) {
		JOptionPane.showMessageDialog(this, "'" + str + "' is not yet implemented.");
	}

	/** center on screen */
	public void centerOnScreen(JDialog dlog) {
		// Centers using the dialog's current size, so the size must be set first; the dialog is
		// then shown.
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		dlog.setLocation(dim.width / 2 - dlog.getSize().width / 2, dim.height / 2 - dlog.getSize().height / 2);
		dlog.setVisible(true);
	}

	/**
	 * Save the current window size and position to the preferences.
	 */

	public void saveWindowPosition() throws Exception {
		Properties p = prefs.props;
		p.setProperty(prefStrs.Startup + "." + prefStrs.Width, Integer.toString(getSize().width));
		p.setProperty(prefStrs.Startup + "." + prefStrs.Height, Integer.toString(getSize().height));
		p.setProperty(prefStrs.Startup + "." + prefStrs.XPos, Integer.toString(getLocation().x));
		p.setProperty(prefStrs.Startup + "." + prefStrs.YPos, Integer.toString(getLocation().y));
		prefs.save();
	}

	/**
	 * Restore the last window location. Called at program start.
	 */

	public void restoreWindowPosition() {
		Properties p = prefs.props;
		int x, y, w, h;

		// Full screen is the default. The 3/4-screen size becomes the restored size when the
		// window leaves the maximized state.
		boolean fullScreen = prefs.getAsBoolean(prefStrs.Startup + "." + prefStrs.FullScreen, true);

		if (fullScreen) {
			int Width = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
			int Height = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
			this.setSize(Width * 3 / 4, Height * 3 / 4);
			app.setExtendedState(app.getExtendedState() | Frame.MAXIMIZED_BOTH);
			app.setVisible(true);

		} else {

			String width = p.getProperty(prefStrs.Startup + "." + prefStrs.Width);
			String height = p.getProperty(prefStrs.Startup + "." + prefStrs.Height);
			String xpos = p.getProperty(prefStrs.Startup + "." + prefStrs.XPos);
			String ypos = p.getProperty(prefStrs.Startup + "." + prefStrs.YPos);

			Rectangle rect; // the window frame

			// Saved bounds are used only when all four values exist. Width and height are raised
			// to at least 800 x 600, and a non-numeric value throws NumberFormatException.
			if ((width != null) && (height != null) & (xpos != null) & (ypos != null)) {
				x = Integer.parseInt(xpos);
				y = Integer.parseInt(ypos);
				w = Integer.parseInt(width);
				h = Integer.parseInt(height);

				if (w < 800)
					w = 800;
				if (h < 600)
					h = 600;

				rect = new Rectangle(x, y, w, h);
			} else {
				// The default 780 x 580 size is used as is; the 800 x 600 minimum applies only to
				// saved bounds.
				x = 10;
				y = 10;
				w = 780;
				h = 580;
				rect = new Rectangle(x, y, w, h);
			}
			Toolkit t = Toolkit.getDefaultToolkit();
			Dimension d = t.getScreenSize();
			// A window reaching past the bottom of the screen is moved to the top and given the
			// full screen height. Horizontal overflow is not adjusted.
			if (rect.y + rect.height > d.height) {
				rect.y = 0;
				rect.height = d.height;
			}
			this.setBounds(rect);
		}
	}

	/** Add a java console to the desktop */
	public void showConsole() {
		// Created and added to the desktop once, then reused. Later calls only de-iconify, select
		// and show it.
		if (javaConsole == null) {
			javaConsole = new JavaConsole();
			javaConsole.setName("Console");
			desktop.add(javaConsole);
		}

		if (javaConsole.isIcon()) {
			try {
				javaConsole.setIcon(false);
			} catch (java.beans.PropertyVetoException e1) {
				e1.printStackTrace();
			}
		}
		if (!javaConsole.isSelected()) {
			{
				try {
					javaConsole.setSelected(true);
				} catch (java.beans.PropertyVetoException e) {
					e.printStackTrace();
				}
			}
		}
		javaConsole.setVisible(true);
	}

	/**
	 * Tell the user that piece of code needs to be done.
	 */
	public static void toDo(String str) {
		System.out.println("Not done yet: " + str);
	}

	/** Load the appropriate version of the engine. */
	private boolean loadEngine() {
		boolean ret = false;
		String libPath = System.getProperty("java.library.path");
		String os = System.getProperty("os.name").toLowerCase();

		// The OS is chosen by a substring of os.name; an unknown OS gets a message and counts as a
		// load failure.
		if (os.indexOf("windows") > -1) {
			ret = loadWindowsEngine();
		} else if (os.indexOf("linux") > -1) {
			ret = loadLinuxEngine();
		} else if (os.indexOf("mac") > -1) {
			ret = loadMacintoshEngine();
		} else {
			JOptionPane.showMessageDialog(this, os + " engine not found.");
			ret = false;
		}

		if (ret) {
			System.out.println("WellaVan version: " + Model.version());
		}

		return (ret);
	}

	/**
	 * Return the path to the directory that contains ElviMex.jar
	 * e.g. C:\madonna\build\
	 * 
	 */
	private String getJarDir() {
		// Cuts the code-source path just before "elvimex.jar" or "ElviMex.jar"; if neither is
		// found, the whole path is used. The leading '/' is removed, so Unix callers add it back.
		String fullpath = getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
		String str = "";
		int jarIdx = fullpath.indexOf("elvimex.jar");

		if (jarIdx > 0) {
			str = fullpath.substring(0, jarIdx);
		}
		if (jarIdx <= 0) {
			jarIdx = fullpath.indexOf("ElviMex.jar");
			if (jarIdx > 0) {
				str = fullpath.substring(0, jarIdx);
			}
		}
		if (jarIdx <= 0) {
			str = fullpath;
		}

		if (str.startsWith("/")) {
			str = str.substring(1); // remove leading slash
		}
		// the directory has %20's instead of spaces, fix that.
		// and we need to convert '/' to the file separator character.
		String ret = "";
		// Every '%' and the two characters after it become one space, so any percent escape, not
		// only "%20", turns into a space. For example "C:/my%20dir/" becomes "C:\my dir\" on
		// Windows.
		for (int k = 0; k < str.length(); k++) {
			if (str.charAt(k) == '%') {
				ret += " ";
				k += 2; // skip two.
			} else {
				ret += (str.charAt(k));
			}
		}
		ret = ret.replace('/', File.separatorChar);

		app.debug.logln("full path is: '" + fullpath + "'");
		app.debug.logln("Running from: '" + ret + "'");
		return ret;
	}

	private boolean loadWindowsEngine() {
		String os = System.getProperty("os.name").toLowerCase();
		String madonnaDir = System.getProperty("user.dir"); // e.g. C:\madonnabm
		String classpath = System.getProperty("java.class.path");
		// Candidates are tried in order: the local DebugClang and ReleaseClang build folders, the
		// jar folder, the working directory, then each class-path entry. The first successful
		// System.load ends the search.
		String dirs = madonnaDir + "\\src\\JEngine\\DebugClang;" + madonnaDir + "\\src\\JEngine\\ReleaseClang;";
		String jarDir = getJarDir();
		dirs += (jarDir + ";" + madonnaDir + ";" + classpath);
		StringTokenizer st = new StringTokenizer(dirs, ";");
		boolean ret = false;

		while (st.hasMoreTokens()) {
			String str = st.nextToken();
			try {
				String mystr = "attempting to load: " + str + "\\JEngine.dll";
				app.debug.logln(mystr);
				System.load(str + "\\JEngine.dll");
				ret = true;
			} catch (UnsatisfiedLinkError ex1) {
				System.out.println("UnsatisfiedLinkError: " + ex1.getMessage());
				ret = false;
			}
			if (ret)
				break;
		}
		if (ret == false) {
			String msg = os + " engine failed to load from: " + dirs;
		}
		return (ret);
	}

	/** A modal dialog that shows an error message in a scrollable text area. */

	class ScrollDialog extends JDialog implements ActionListener {
		/**
		 * Modal, so the constructor's caller is blocked until OK is pressed. The text is split on
		 * ';' into lines.
		 */
		JTextArea ta = new JTextArea();

		JScrollPane sp;
		JPanel buttonPanel = new JPanel();
		JButton okButton = new JButton("OK");

		public ScrollDialog(String str) {
			setSize(600, 400);
			setTitle("Madonna error");
			setModal(true); // makes the dialog not return until this dialog is closed
			setLayout(new BorderLayout());

			sp = new JScrollPane(ta, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
					ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			add(sp, BorderLayout.CENTER);
			ta.setLineWrap(true);

			ta.setText(wrapText(str));
			ta.setCaretPosition(0); // goto the top

			add(buttonPanel, BorderLayout.SOUTH);
			buttonPanel.add(okButton);
			okButton.addActionListener(this);
		}

		/**
		 * Given a string, return the string with newlines. This is used a lot for
		 * exceptions.
		 */
		private String wrapText(String in) {

			String ret = "";
			StringTokenizer st = new StringTokenizer(in, ";");
			while (st.hasMoreTokens()) {
				String str = st.nextToken();
				ret += (str + "\n");
			}
			return ret;
		}

		public void actionPerformed(ActionEvent ae) {
			dispose();
		}
	}

	private boolean loadLinuxEngine() {
		String os = System.getProperty("os.name").toLowerCase();

		String madonnaDir = System.getProperty("user.dir"); // e.g. /home/you/madonna
		// Tries dist, lib and the two local build folders under the working directory. Only
		// existing files are loaded, and the first one that loads wins.
		String subdirs = "/dist/:/lib/:/src/WellaVan/DebugClangLinux/:/src/WellaVan/ReleaseClangLinux/";
		String engine = "libWellaVan.so";
		StringTokenizer st = new StringTokenizer(subdirs, ":");

		while (st.hasMoreTokens()) {
			String enginePath = madonnaDir + st.nextToken() + engine;
			if (new File(enginePath).exists()) {
				try {
					System.load(enginePath); // try loading from this location
					app.debug.logln("Loaded: " + enginePath);
					return true;
				} catch (Exception | UnsatisfiedLinkError e) {
					app.debug.logln("Failed to load " + enginePath + ": " + e.getMessage());
					continue;
				}
			} else {
				app.debug.logln("Failed to find engine at " + enginePath);
			}
		}

		// as a last resort, check the directory that contains the jar

		String enginePath = "/" + getJarDir() + engine;
		try {
			if (!(new File(enginePath).exists()))
				return false;
			System.load(enginePath);
			app.debug.logln("Loaded: " + enginePath);
			return true;
		} catch (Exception | UnsatisfiedLinkError e) {
			app.debug.logln("Failed to load " + enginePath);
			return false;
		}
	}

	private boolean loadMacintoshEngine() {
		String os = System.getProperty("os.name").toLowerCase();
		String madonnaDir = System.getProperty("user.dir"); // e.g. /Users/Shared/madonna/dist
		String engineDir = madonnaDir;
		// When started from a ".../dist" folder, the build folders are looked up relative to the
		// project root.
		if (engineDir.endsWith("/dist")) {
			engineDir = engineDir.substring(0, engineDir.lastIndexOf("/dist"));
		}
		String dirs = engineDir + "/src/WellaVan/DebugClangMacOS/:" + engineDir + "/src/WellaVan/ReleaseClangMacOS/:";
		String jarDir = getJarDir();
		// Each entry must end in '/', because the library name is added directly after it.
		dirs += ("/" + jarDir + ":" + madonnaDir + "/");
		StringTokenizer st = new StringTokenizer(dirs, ":");
		String engine = "WellaVan";
		String dylib = "lib" + engine + ".dylib";
		boolean ret = false;

		while (st.hasMoreTokens()) {
			String str = st.nextToken();
			try {
				if (new File(str + dylib).exists()) {
					String mystr = "Attempting to load: " + str + dylib;
					app.debug.logln(mystr);
					System.load(str + dylib);
					ret = true;
				} else {
					app.debug.logln("Library not found at " + str + dylib);
				}
			} catch (UnsatisfiedLinkError ex0) {
				System.out.println("Failed to load " + str + dylib);
				ex0.printStackTrace();
			} catch (SecurityException sec) {
				System.out.println("loadMacintoshEngine security exception: " + sec.getMessage() + "\n");
			}

			if (ret)
				break;
		}
		if (ret == false) {
			app.debug.logln("Failed to load engine.");
		}
		return (ret);
	}

	/**
	 * Give the focus back to the desktop when a frame is closing.
	 * 
	 * @param closingFrame the closing frame.
	 */
	public void selectNewActiveFrame(JInternalFrame closingFrame) throws Exception {
		JInternalFrame newActiveFrame = null;

		if (newActiveFrame == null) { // no previously selected window
			desktop.requestFocus();
		} // end if there isn't a selected window
	}

	public void activateFrame(JInternalFrame jif) throws Exception {
		try {
			if (jif != null) {
				// Others are deselected first so that only jif stays selected. A veto from any
				// frame ends the method without updating the title.
				JInternalFrame[] jifs = desktop.getAllFrames();
				for (int i = 0; i < jifs.length; i++) {
					JInternalFrame tmp = jifs[i];
					if (tmp != jif) {
						tmp.setSelected(false);
					}
				}
				jif.setIcon(false);
				jif.setSelected(true);

				updateTitle();
			}
		} catch (PropertyVetoException e) {
		}
	}

	public void updateTitle() {
		String str = cn.appNameStr;
		JInternalFrame jif = desktop.getSelectedFrame();
		// Uses the selected frame's title when there is one; otherwise just the application name.
		// Toolbar buttons are refreshed as well, because they depend on the selection.
		if (jif != null && jif != null) {
			str += (" - " + jif.getTitle());
		}
		toolbar.refreshButtons();
		setTitle(str);
	}

	public void setToolBarVisible(boolean on) {
		toolbar.setVisible(on);
	}

	public boolean getToolBarVisible() {
		return toolbar.isVisible();
	}

	public void redrawLater(Component comp) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					comp.invalidate();
					comp.validate();
					comp.repaint();
				} catch (Exception e) {
				}
			}
		});
	}

	public void showSidePanel(boolean on) {
		// Each call with true creates and adds a new panel, so a matching false call is needed
		// before the next true. Calling with false when no panel is showing throws
		// NullPointerException.
		if (on) {
			sidePanel = new SidePanel();
			getContentPane().add(sidePanel, BorderLayout.WEST);
		} else {
			sidePanel.close();
			getContentPane().remove(sidePanel);
			sidePanel = null;
		}
		redrawLater(this);
	}

	/** Initialize menus and layout */
	private void jbInit() throws Exception {
		toolbar = new MadToolBar();
		toolbar.addButtons();

		getContentPane().setLayout(new BorderLayout()); // use border layout for menubar and desktop
		getContentPane().add(desktop, BorderLayout.CENTER);

		// Closing is handled by MyWindowAdapter, which calls shutdown() so the user can save or
		// cancel.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// add a menu bar to the desktop

		mainMenuBar = new JMenuBar();

		fileMenu = new FileMenu(this);
		mainMenuBar.add(fileMenu);

		editMenu = new EditMenu(this);
		mainMenuBar.add(editMenu);

		flowchartMenu = new FlowchartMenu(this);
		mainMenuBar.add(flowchartMenu);

		modelMenu = new ModelMenu(this);
		mainMenuBar.add(modelMenu);

		computeMenu = new ComputeMenu(this);
		mainMenuBar.add(computeMenu);

		scriptsMenu = new ScriptsMenu(this);
		mainMenuBar.add(scriptsMenu);

		scriptsMenu.setVisible(Features.jython); // start "closed" if jython is disabled

		graphMenu = new GraphMenu(this);
		mainMenuBar.add(graphMenu);

		parametersMenu = new ParametersMenu();
		mainMenuBar.add(parametersMenu);

		windowMenu = new WindowMenu();
		mainMenuBar.add(windowMenu);

		helpMenu = new HelpMenu(this);
		mainMenuBar.add(helpMenu);

		// The toolbar lives inside the menu bar, after the Help menu.
		mainMenuBar.add(toolbar);

		setJMenuBar(mainMenuBar); // attach the menuBar to the desktop

		try {
			BufferedImage image = ImageIO.read(ElviMex.class.getResource("resource/splash64.png"));
			// On macOS the dock icon is set through Taskbar; elsewhere the window icon is used. A
			// missing or unreadable image is ignored.
			if (ElviMex.isRunningOnMac()) {
				Taskbar.getTaskbar().setIconImage(image);
			} else {
				this.setIconImage(image);
			}
		} catch (IllegalArgumentException e) {
			e.toString();
		} catch (IOException e) {
			e.toString();
		}

		setToolBarVisible(prefs.getAsBoolean(prefStrs.Startup + "." + prefStrs.ShowToolbar, true));
		updateTitle();
	}

	public void enableOrDisableItems(JMenu whichMenu) throws Exception {
		int itemCount = whichMenu.getMenuComponentCount();
		for (int i = 0; i < itemCount; i++) {
			Component c = whichMenu.getMenuComponent(i);
			c.setEnabled(getSelectedDoc() != null);
		}
	}

	public PrinterJob getPrinterJob() {
		return printerJob;
	}

	/** Display the standard page setup dialog on a separate thread. */
	public PageFormat pageSetup() {
		// The dialog runs on its own thread so the caller is not blocked. This method returns the
		// format current at the time of the call; the user's choice replaces format later, when
		// the dialog closes.
		Thread pageSetupThread = new Thread("PageSetup") {

			public void run() {
				format = printerJob.pageDialog(format);
			}
		};
		pageSetupThread.start();
		return format;
	}

	public PageFormat getPageFormat() {
		return format;
	}

	public Registration getRegistration() {
		return (registration);
	}

	public String getCopyrightInfo() {
		return "Copyright 1997-2023 Berkeley Madonna, Inc.";
	}

	/**
	 * Beta means the middle version number is 0. For example "10.0.3" is a beta, while "10.6.1" is
	 * not. The version needs at least three numeric parts, or parsing throws.
	 */
	public boolean isBeta() {
		String ver = elviMexVersion;
		StringTokenizer st = new StringTokenizer(ver, ".");
		int major = Integer.parseInt(st.nextToken());
		int middle = Integer.parseInt(st.nextToken());
		int minor = Integer.parseInt(st.nextToken());

		if (middle == 0)
			return true;
		else
			return false;

	}

	/**
	 * Betas allow saving until they expire; release builds need a valid registration.
	 */
	public boolean fileSavingAllowed() {
		if (isBeta())
			return ((expired) ? false : true);
		else
			return (registration.isValid());
	}

	public Document[] getDocuments() {
		Vector<Document> docs = new Vector<Document>();
		JInternalFrame[] jifs = desktop.getAllFrames();
		for (int i = 0; i < jifs.length; i++) {
			JInternalFrame jif = jifs[i];
			if (jif instanceof Document) {
				Document doc = (Document) jifs[i];
				docs.addElement(doc);
			}
		}
		int count = docs.size();
		Document[] ret = new Document[count];
		for (int i = 0; i < count; i++) {
			ret[i] = docs.elementAt(i);
		}

		return ret;
	}

	/**
	 * Shutdown Berkeley Madonna.
	 */

	public boolean shutdown() throws Exception {
		JInternalFrame jif;
		Document doc;
		JInternalFrame jifs[] = desktop.getAllFrames();
		for (int i = 0; i < jifs.length; i++) {
			jif = jifs[i];
			if (jif instanceof Document) {
				doc = (Document) jifs[i];
				if (doc.getDirty()) {
					int ret = JOptionPane.showConfirmDialog(app, cn.confirmSaveStr + "\"" + doc.getName() + "\"?",
							cn.appNameStr, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
					if (ret == JOptionPane.YES_OPTION) {
						try {
							if (JOptionPane.CANCEL_OPTION == doc.saveDocument())
								return false;
						} catch (IOException io) {
							JOptionPane.showMessageDialog(this,
									"Failed to save " + doc.getName() + ": " + io.getMessage());
							return false;
						}
					} else if (ret == JOptionPane.NO_OPTION) {
						doc.closeDoc();
					} else if (ret == JOptionPane.CANCEL_OPTION) {
						return false;
					}
				} else {
					doc.closeDoc();
				}
			}
		}

		saveWindowPosition();
		closeIt();
		System.exit(0);
		return true;
	}

	public void showAboutDialog() throws Exception {
		helpMenu.showAboutDialog();
	}

	/**
	 * Return the URL of the documentation in HTML format.
	 */
	public String getUserGuideURL() {
		return cn.resourceDirStr + "userguide" + File.separator + "BM_Users_Guide_8.1.html";
	}

	/**
	 * Return the URL of the documentation in PDF format.
	 */

	public String getUserGuidePDF() {
		return cn.resourceDirStr + cn.userguidePDF;
	}

	public String getJavaProperties() {
		String str = "Java Properties\n";
		Properties props = System.getProperties();
		for (Enumeration names = props.propertyNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			String value = (String) props.get(name);
			str += (name + " = " + value + "\n");
		}
		return str;
	}

	public String getMadonnaVersionInfo() {
		String ret = "Madonna Version Information\n";

		/* Registration information */
		Registration registration = getRegistration();

		if (registration != null) {
			ret += (cn.registrationNumberStr + registration.getNumber() + "\n");
			ret += (cn.licensedToStr + registration.getUserName() + "\n");
		} else
			ret += "unregistered\n";

		ret += (cn.javaVersionStr + System.getProperty("java.version") + "\n");
		ret += (cn.appNameStr + "\n");
		ret += (cn.flowchartVersionStr + IxvaNor.version + "\n");
		ret += "Madonna Version: " + elviMexVersion + "\n";
		ret += (getCopyrightInfo() + "\n");
		return ret;
	}

	public String getEngineInfo() {
		String s = "WellaVan: version = " + Model.version() + "\n; code generator = " + Model.get_engine_info() + "\n";
		return (s);
	}

	/**
	 * Help opens only when there is no event, or when Shift was held during the event. Otherwise
	 * it returns false so the caller carries on with its normal action. The URL is quoted except
	 * on macOS.
	 */
	public boolean launchHelp(ActionEvent ae, String str) {
		int mod = 0;
		if (ae != null)
			mod = ae.getModifiers();
		if (ae != null && (mod & InputEvent.SHIFT_MASK) == 0)
			return false; // not launching help
		String url = "\"" + getUserGuideURL() + "#" + str + "\"";
		if (isRunningOnMac()) {
			url = getUserGuideURL() + "#" + str;
		}

		BrowserLaunch.openURL(url);
		app.toBack(); // move this window behind the browser
		return true; // we launched help
	}

	public void showPreferences() {
		centerOnScreen(prefs);
	}

	/**
	 * 
	 * Add a JInternalFrame containing a JythonPanel to the desktop at the given
	 * bounds.
	 * 
	 * @param jp   Jython panel to add to this frame.
	 * @param rect bounds of the panel.
	 * 
	 */

	public void addJInternalFrame(JythonPanel jp, Rectangle rect) {

		JInternalFrame jif = new JInternalFrame("Jython");
		desktop.add(jif);
		jif.getContentPane().setLayout(new BorderLayout());
		jif.getContentPane().add(jp);
		jif.setBounds(rect);
		jif.setResizable(true);
		jif.setClosable(true);
		jif.setVisible(true);
	}

	public JythonConsole jythonConsole;

	/**
	 * Show the interface we use for running a Jython Script.
	 * 
	 * @param initialScriptFile script file to load initially into the console.
	 */

	public void showSystemJythonConsole(String initialScriptFile) throws Exception {
		// Brings forward every frame that contains a Jython panel. A new console is created only
		// when there is none.
		desktop.setSelectedFrame(null); // deselect all internal frames

		JInternalFrame found = null;
		JInternalFrame[] theFrames = desktop.getAllFrames();
		for (int i = 0; i < theFrames.length; i++) {
			JInternalFrame jif = theFrames[i];
			Container cont = jif.getContentPane();
			Component[] comps = cont.getComponents();
			for (int k = 0; k < comps.length; k++) {
				Component comp = comps[k];
				if (comp instanceof JythonPanel) {
					jif.toFront();
					found = jif;
				}
			}
		}

		if (found == null) {
			jythonConsole = app.modelMenu.showJythonConsole(null, null, initialScriptFile);
		}
	}

	public void startJythonServer() {
		app.jythonServer = new JythonServer();
	}

	public String getUserHomeDir() {
		String home = System.getProperty("user.home"); // get the home directory
		return home;
	}

	/**
	 * Return the Madonna application data directory in the home directory of the
	 * user.
	 * Mac: .../Library/Application Support/Berkeley Madonna/
	 */
	public String getUserMadonnaDir() {
		ElviMex app = this.app;
		String userMadonnaDirStr;
		if (isRunningOnMac()) {
			userMadonnaDirStr = getUserHomeDir() + File.separator + "Library" + File.separator + "Application Support"
					+ File.separator + "Berkeley Madonna" + File.separator;
		} else {
			userMadonnaDirStr = getUserHomeDir() + File.separator + ".madonna" + File.separator;
		}
		// Only the last folder is created (mkdir, not mkdirs). Returns null if the path ends up
		// not being a directory. The jython folder is created only when scripting is enabled.
		File dir = new File(userMadonnaDirStr);
		if (!dir.exists()) {
			dir.mkdir(); // only create it if it doesn't already exist.
		}

		// Create the jython directory
		File jythonDir = new File(userMadonnaDirStr + File.separator + "jython" + File.separator);
		if (!jythonDir.exists() && Features.jython) { /* create a /jython directory only if scripting is enabled */
			jythonDir.mkdir(); // only create it if it doesn't already exist.
		}
		if (dir.exists() && dir.isDirectory()) {
			return userMadonnaDirStr;
		} else {
			return null;
		}
	}

	public String getOldMacMadonnaDir() {
		String userMadonnaDirStr = getUserHomeDir() + File.separator + ".madonna" + File.separator;
		File dir = new File(userMadonnaDirStr);
		if (!dir.exists()) {
			dir.mkdir(); // only create it if it doesn't already exist.
		}

		// Create the jython directory
		File jythonDir = new File(userMadonnaDirStr + File.separator + "jython" + File.separator);
		if (!jythonDir.exists()) {
			jythonDir.mkdir(); // only create it if it doesn't already exist.
		}

		if (dir.exists() && dir.isDirectory()) {
			return userMadonnaDirStr;
		} else {
			return null;
		}
	}

	/** Find a system Jython panel. If none can be found, then return null. */

	public JythonPanel findSystemJythonPanel() {
		JInternalFrame[] theFrames = desktop.getAllFrames();
		for (int i = 0; i < theFrames.length; i++) {
			JInternalFrame jif = theFrames[i];
			Container cont = jif.getContentPane();
			Component[] comps = cont.getComponents();
			for (int k = 0; k < comps.length; k++) {
				Component comp = comps[k];
				if (comp instanceof JythonPanel) {
					return (JythonPanel) comp;
				}
			}
		}
		return null;
	}

	public void testStorage() {
		TestStorage ts = new TestStorage();
		SwingUtilities.invokeLater(ts);
	}

	/**
	 * Runs the same test twice, one pass after the other, each time on its own thread that is
	 * joined: first in fast (compiled) mode, which is timed, then in interpreted mode. Its result
	 * flags are set only after the matching pass ends. An exception skips the flags that have not
	 * been set yet.
	 */
	private static void runCompilerTest() {

		CompilerTest ct = new CompilerTest();
		ct.setFast(true);
		ct.setXstop(true);

		try {
			long t0 = System.nanoTime();
			Thread t = new Thread(ct);
			t.start();
			t.join();
			compilerTestTime = System.nanoTime() - t0;
			compilerTested = true;
			compilerError = ct.getError();
			compilerTestResult = ct.getResult();
			compilerWorks = (compilerTestResult == CompilerTest.compilerResult.SUCCESS);
			if (!compilerWorks) {
				System.out.println("Running in interpreted (slow) mode because compiler encountered a problem"
						+ compilerError);
			}

			ct.setFast(false);
			t = new Thread(ct);
			t.start();
			t.join();
			interpreterTested = true;
			interpreterError = ct.getError();
			interpreterTestResult = ct.getResult();
			interpreterWorks = (interpreterTestResult == CompilerTest.compilerResult.SUCCESS);
		} catch (Exception e) {
			app.debug.report(e);
		}
	}

	public void setMaximize() {
		Toolkit tk = Toolkit.getDefaultToolkit();
		int xsize = tk.getScreenSize().width;
		int ysize = tk.getScreenSize().height;
		// Sizes the window to the whole screen at (0,0) without using the maximized frame state.
		setSize(xsize, ysize);
		setLocation(0, 0);
	}

}
