/*
 * Ties one model file to its window: the internal frame holds a MultiPanel of equation, parameter,
 * graph and other panels, a Model compiled from the equation text, the parameter and series tables
 * built from that model, and the runs the engine makes. Loading goes through openDocument, which
 * feeds tagged blocks line by line to loadPanel while the statics loadDoc, loading and br describe
 * the read in progress; saveMe writes the same blocks back. compile_model rebuilds the parameter
 * table and the stored settings' indices from the compiled symbols, and recompile does so only
 * when available is false. A run is started by queue, which makes this document app.rdoc until
 * run_end clears it; while it is set, compiling, other runs and closing the model are held back,
 * and panel updates from runs are posted to the Swing event thread.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import MonteCarlo.MonteCarloDialog;
import WellaVan.Model;
import elvimex.services.BatchRunsInfo;
import elvimex.services.BoundaryValueDialog;
import elvimex.services.BoundaryValueEval;
import elvimex.services.BoundaryValueInfo;
import elvimex.services.CurveFitDialog;
import elvimex.services.CurveFitEval;
import elvimex.services.CurveFitInfo;
import elvimex.services.Optimize;
import elvimex.services.OptimizeDialog;
import elvimex.services.OptimizeInfo;
import elvimex.services.SensitivityDialog;
import elvimex.services.SensitivityInfo;
import embed.JythonScript;
import graph.COutputFrame;
import graph.COutputView;
import graph.SliderDialog;
import graph.SlidersPanel;
import ixvaNor.Flowchart;
import ixvaNor.GlobalsPanel;
import ixvaNor.ModelInfo;
import ixvaNor.ModelPanel;
import lantenor.SliderInfo;
import lantenor.SymID;
import lantenor.YVarID;
import utils.ExampleFileFilter;
import utils.ExcelImporter;
import utils.PrintableEditorPane;
import utils.math.Matrix;

/**
 * One model file: the window holding its equations, parameters, graphs and other panels, the
 * model compiled from the equations, the runs made with it, and its .mmd storage.
 */
public class Document extends DocumentInternalFrame {

	/** The document being read by openDocument; panels reach it while they load. */
	public static Document loadDoc;
	/** True while a file is read. */
	public static boolean loading;
	/** Reader of the current or last load, for line numbers in error messages. */
	public static LineNumberReader br;

	/** Storage version written by saveDocument; 20 and less is the old one-line paramGraph form. */
	private static final int storageVersion = 21;
	/**
	 * Shared by all documents and only ever increased, so closing "Untitled 1" and creating
	 * another gives "Untitled 2", never a repeated name.
	 */
	private static int untitledCount = 0;

	/**
	 * Null for an untitled document until saveDocumentAs picks a file; saveDocument uses it to
	 * decide whether to ask for one.
	 */
	public File docFile;
	public MultiPanel multiPanel;
	public EquationPanel equationPanel;
	public ParameterPanel parameterPanel;
	public Flowchart flowchart;
	public PrintableEditorPane notesEditor = new PrintableEditorPane();
	public DefaultListModel scriptListModel = new DefaultListModel();
	public Vector dsColors = new Vector();
	public MonteCarloDialog mcd;
	/**
	 * Set at the start of closeDoc; run_end reads it to close the model of a document that was
	 * closed while its run was still going.
	 */
	public boolean isClosing;
	public boolean sliderImmediateMode;
	public boolean slidersDetached;
	public boolean realTime;
	/**
	 * Number read from the <StorageVersion> line of the loaded file; stays 0 for a new document or
	 * a file without that line.
	 */
	public int storageLoadedVersion;

	private ElviMex app = ElviMex.app;
	private DatasetManager dsm = new DatasetManager();
	private Model model = new Model(dsm);
	/**
	 * available means the current equations compiled and the parameter table matches them;
	 * modelIsCompiled is true only when the last successful compile asked for compiler mode and
	 * ElviMex.compilerWorks allowed it.
	 */
	private boolean dirty, helpFile, available, modelIsCompiled;
	private boolean fast, xstop;

	/**
	 * One entry per model symbol at the symbol's index, not only parameters; vis_parm decides
	 * which entries count as parameters, and compile_model keeps the length equal to the symbol
	 * count.
	 */
	private Vector<parm_info> parms = new Vector<parm_info>();
	/**
	 * Per symbol index, a bit mask of the result classes requested through add_result; cleared on
	 * each compile and each parameter plot.
	 */
	private HashMap<Integer, Integer> resultClass = new HashMap<Integer, Integer>();
	/**
	 * Batch-run series keyed by the symbol index of the varied parameter, so a series follows a
	 * parameter only while it keeps that index.
	 */
	private HashMap<Integer, Series> series = new HashMap<Integer, Series>();
	private parm_info cur_mrparm;
	private int mrmode = Series.mrm_separate;
	private BatchRunsInfo batchRunsInfo;

	/**
	 * Runs handed over by save_run and waiting for commit_runs, which passes them to the graphs
	 * together, or uncommit_runs, which drops them.
	 */
	private Vector<Run> pending = new Vector<Run>();
	/**
	 * Numbers runs from 1 upward within this document; save_cont reuses the latest number so a
	 * continuation joins the run it extends.
	 */
	private int runCounter = 0;
	/** Set when the queued engine job of this document has really finished (see run_end). */
	private volatile boolean runDone = true;

	private Vector<SliderInfo> sliders = new Vector<SliderInfo>();
	private SlidersPanel slidersFrame;

	private CurveFitInfo curveFitInfo;
	private OptimizeInfo optimizeInfo;
	private SensitivityInfo sensitivityInfo;
	private BoundaryValueInfo bvp;
	private ChemicalReactionDialog crDialog;

	// ==============================================
	private Document(String name) throws Exception {
		super(name, true, true, true, true);
		setName(name);
		startMaximized = app.prefs.getAsBoolean(prefStrs.General + "." + prefStrs.OpenDocsMaximized, true);
		slidersDetached = app.prefs.getAsBoolean(prefStrs.Graph + "." + prefStrs.SlidersInDetachedWindow, false);
		xstop = app.prefs.getAsBoolean(prefStrs.General + "." + prefStrs.StopOnException, false);

		multiPanel = new MultiPanel();
		multiPanel.setDoc(this);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(multiPanel, BorderLayout.CENTER);
		equationPanel = new EquationPanel();
		equationPanel.setDoc(this);
		multiPanel.addPanel(equationPanel);
		parameterPanel = new ParameterPanel();
		parameterPanel.setDoc(this);
		multiPanel.addPanel(parameterPanel);

		// Swing does not close the frame itself: the listener below routes the close box through
		// closeDocument, which can ask to save and can cancel.
		setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosing(InternalFrameEvent e) {
				closeDocument();
			}
			public void internalFrameActivated(InternalFrameEvent e) {
				app.updateTitle();
			}
		});
		// Registers for dataset events so that somethingChanged hears when this document's
		// datasets change.
		app.notifier.addMadonnaListener(this, "dataset.");
		setSize(800, 600);
	}

	/** Puts the document on the desktop and shows it. */
	private void showOnDesktop() throws Exception {
		app.desktop.add(this);
		setVisible(true);
		// setSelected and setMaximum can throw PropertyVetoException, which the throws clause
		// passes on to the caller.
		setSelected(true);
		if (startMaximized)
			setMaximum(true);
		updateTitle();
	}

	// ==============================================
	public static Document addUntitledDocument(boolean flowchart, boolean alt) throws Exception {
		// The counter is raised before use, so the first untitled document is named "Untitled 1".
		Document doc = new Document("Untitled " + (++untitledCount));
		// A flowchart document gets its equations through the flowchart linked to the equation
		// panel; a plain one starts from cn.defaultEquations.
		if (flowchart) {
			doc.flowchart = new Flowchart(doc);
			doc.equationPanel.linkFlowchart(doc.flowchart);
			doc.flowchart.setModify(true);
		} else
			doc.equationPanel.setEquations(cn.defaultEquations);
		// Compiled in interpreted mode (false) before the first graph is created and before the
		// document is shown.
		doc.compile_model(false);
		doc.newGraph();
		doc.showOnDesktop();
		if (flowchart)
			doc.flowchart.showModelPanel();
		// Cleared last because newGraph goes through addDocPanel, which marks the document dirty.
		doc.setDirty(false);
		return doc;
	}

	public static Document openDocument(String path) throws Exception {
		// A null path, or one that is not a regular file, fails at once with FileNotFoundException
		// before any window is made.
		if (path == null || !new File(path).isFile())
			throw new FileNotFoundException(path);
		File file = new File(path);
		// A file already open, found by absolute path, is only brought to the front; no second
		// document is made for it.
		Document doc = ElviMex.app.findDocument(file.getAbsolutePath());
		if (doc != null) {
			doc.activate();
			return doc;
		}
		doc = new Document(file.getName());
		doc.docFile = file;
		// Panels loaded below reach the document and the reader through these statics, which the
		// finally block resets even when loading fails.
		loadDoc = doc;
		loading = true;
		br = new LineNumberReader(new FileReader(file, StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = br.readLine()) != null)
				doc.loadPanel(br, line);
		} catch (Exception ex) {
			// A failed load takes the half-built document off the desktop and the notifier before
			// the error goes to the caller.
			doc.closeDoc();
			throw ex;
		} finally {
			loading = false;
			loadDoc = null;
			br.close();
		}
		// The compute settings come after the equations have compiled, so their indices follow here.
		for (Vector<OptParm> v : doc.optParmLists())
			for (OptParm op : v)
				op.setSymIdx(doc.model.findsym(op.getName()));
		// A file with no graph block still gets one, so an opened document has at least one graph
		// panel.
		if (doc.getTopGraph() == null)
			doc.newGraph();
		doc.showOnDesktop();
		// Reset last, since the loading steps may have set the dirty flag.
		doc.setDirty(false);
		ElviMex.app.lastSaveDir = file.getAbsoluteFile().getParent();
		ElviMex.app.fileMenu.addToFilesList(file);
		return doc;
	}

	private static JFileChooser modelChooser(String dir) {
		JFileChooser fc = new JFileChooser(dir);
		ExampleFileFilter filter = new ExampleFileFilter(new String[] { "mmd" }, cn.jmModelFileMaskStr);
		fc.setFileFilter(filter);
		return fc;
	}

	public static void showOpenDocumentDialog() throws Exception {
		JFileChooser fc = modelChooser(ElviMex.app.lastSaveDir);
		if (fc.showOpenDialog(ElviMex.app) == JFileChooser.APPROVE_OPTION)
			openDocument(fc.getSelectedFile().getAbsolutePath());
	}

	/** Removes ';' comments to the end of the line and (nested) curly-brace comments. */
	public static String removeComments(String text) {
		// Example: "a=1 ; note\nb={x{y}}2" gives "a=1 \nb=2": the ';' text stops before the
		// newline, which is kept, and the nested braces go as a whole.
		StringBuilder sb = new StringBuilder();
		int depth = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// A ';' inside braces is skipped with them, and a '}' with no open brace falls through
			// to the depth 0 branch and is kept as text.
			if (c == '{')
				depth++;
			else if (c == '}' && depth > 0)
				depth--;
			else if (depth == 0) {
				if (c == ';') {
					// Stops on the character before the newline so that the loop's own i++ lands
					// on the newline and appends it, keeping the line count.
					while (i + 1 < text.length() && text.charAt(i + 1) != '\n')
						i++;
				} else
					sb.append(c);
			}
		}
		return sb.toString();
	}

	// ============================================== MadonnaListener
	public Document getNotifyDocument() {
		return this;
	}

	public void somethingChanged(ActionEvent ae) {
		// datasets of this document changed: the model must be recompiled with them
		if (ae.getSource() == dsm && !loading) {
			setModelUnavailable();
			setDirty(true);
		}
	}

	// ============================================== title, dirty, closing
	public boolean getDirty() {
		return dirty;
	}

	public void setDirty(boolean on) {
		// The title and listeners are only updated on a real change of the flag.
		if (on != dirty) {
			dirty = on;
			updateTitle();
		}
	}

	public void SetModifiedFlag() {
		setDirty(true);
	}

	public void updateTitle() {
		// Example: a modified help document named "a.mmd" shows "a.mmd" followed by the MODIFIED
		// and then the READ_ONLY suffix.
		String title = getName();
		if (dirty)
			title += WindowMenu.MODIFIED;
		if (helpFile)
			title += WindowMenu.READ_ONLY;
		setTitle(title);
		app.notifier.notifyAllListeners(this, "document.title");
		if (app.toolbar != null)
			app.updateTitle();
	}

	/** Only the Help menu opens a file read-only; Open Recent would reopen it writable, so it leaves that list. */
	public void setHelpFile(boolean on) throws Exception {
		// Turning it on needs docFile set, since the path to drop from the list is taken from it.
		helpFile = on;
		if (on)
			app.fileMenu.removeFromFilesList(docFile.getPath());
	}

	public void closeDocument() {
		try {
			if (dirty) {
				// Cancel or closing the dialog keeps the document open; No closes it unsaved; Yes
				// saves first and still keeps it open if saving returns CANCEL_OPTION, as when the
				// chooser is dismissed or saving is not allowed.
				int ret = JOptionPane.showConfirmDialog(app, cn.confirmSaveStr + "\"" + getName() + "\"?",
						cn.appNameStr, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
				if (ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION)
					return;
				if (ret == JOptionPane.YES_OPTION && saveDocument() == JOptionPane.CANCEL_OPTION)
					return;
			}
			closeDoc();
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	}

	public void closeDoc() {
		isClosing = true;
		try {
			// A run of this document is halted but its model is not closed here: run_end closes it
			// once the engine job is over, because isClosing is set.
			if (app.rdoc == this)
				model.halt();
			Vector<DocPanel> panels = multiPanel.getAllDocPanels();
			// The equation and parameter panels are passed over; only the other panels get
			// closeIt.
			for (int i = 0; i < panels.size(); i++)
				if (panels.elementAt(i) != equationPanel && panels.elementAt(i) != parameterPanel)
					panels.elementAt(i).closeIt();
			if (flowchart != null)
				flowchart.close();
			if (mcd != null)
				mcd.dispose();
			if (crDialog != null) {
				crDialog.closeIt();
				crDialog.dispose();
			}
			if (slidersFrame != null)
				slidersFrame.setVisible(false);
		} catch (Exception ex) {
			app.debug.report(ex);
		}
		// Listeners are dropped and told of the close even if closing a panel failed above, since
		// those errors are only reported.
		app.notifier.closeDoc(this);
		app.notifier.notifyAllListeners(this, "document.close");
		if (app.rdoc != this)
			model.close();
		dispose();
		app.desktop.remove(this);
		app.desktop.repaint();
		app.updateTitle();
	}

	// ============================================== storage
	public int saveDocument() throws IOException {
		if (!app.fileSavingAllowed())
			return JOptionPane.CANCEL_OPTION; // saving needs a registration; Close and Exit then stop
		// A help file is never written over in place; like an untitled document it goes through
		// the chooser.
		if (docFile == null || helpFile)
			return saveDocumentAs();
		try {
			// Written as UTF-8, the charset openDocument reads with; the writer is closed even if
			// a block fails.
			BufferedWriter bw = new BufferedWriter(new FileWriter(docFile, StandardCharsets.UTF_8));
			try {
				saveMe(bw);
			} finally {
				bw.close();
			}
		} catch (IOException ex) {
			throw ex;
		} catch (Exception ex) {
			// Errors other than IOException from the blocks' writers are wrapped, so callers only
			// deal with IOException.
			throw new IOException(ex);
		}
		// The dirty flag is cleared only after the whole file was written; a failure leaves it
		// set.
		setDirty(false);
		updateTitle();
		return JOptionPane.OK_OPTION;
	}

	public int saveDocumentAs() throws IOException {
		if (!app.fileSavingAllowed())
			return JOptionPane.NO_OPTION;
		JFileChooser fc = modelChooser(app.lastSaveDir);
		// The proposed name gets .mmd once: "Untitled 2" becomes "Untitled 2.mmd", while "a.mmd"
		// stays as it is.
		fc.setSelectedFile(new File(app.lastSaveDir, getName().endsWith(".mmd") ? getName() : getName() + ".mmd"));
		if (fc.showSaveDialog(app) != JFileChooser.APPROVE_OPTION)
			return JOptionPane.CANCEL_OPTION;
		File file = fc.getSelectedFile();
		// A typed name without the extension gets it added, so "model" is saved as "model.mmd".
		if (!file.getName().endsWith(".mmd"))
			file = new File(file.getPath() + ".mmd");
		// docFile is set and helpFile cleared before the call below, so saveDocument writes
		// directly and does not come back here.
		docFile = file;
		helpFile = false;
		setName(file.getName());
		app.lastSaveDir = file.getAbsoluteFile().getParent();
		app.fileMenu.addToFilesList(file);
		app.notifier.notifyAllListeners(this, "document.rename");
		return saveDocument();
	}

	/** Writes the blocks of the .mmd format in the order openDocument needs them. */
	private void saveMe(BufferedWriter bw) throws Exception {
		// The version line comes first, so storageLoadedVersion is already set while the later
		// blocks load.
		bw.write("<StorageVersion> " + storageVersion + " </StorageVersion>\n");
		dsm.saveMe(bw);
		if (flowchart != null)
			flowchart.saveMe(bw);
		equationPanel.saveMe(bw);
		if (crDialog != null) {
			// writing the reactions puts their panels back in place, which leaves the text as it was
			boolean compiled = available;
			String text = getEquations();
			crDialog.saveMe(bw);
			// available stays true only if the model was compiled before and the equation text is
			// unchanged; otherwise the next recompile rebuilds it.
			available = compiled && text.equals(getEquations());
		}
		// loading a parameter set applies it, so the values saved below come after the sets, all of
		// them: the set applied on loading need not be the one the values came from
		parameterPanel.saveMe(bw);
		bw.write("<Parameters>\n");
		bw.write("<IMethod> " + model.getimethod() + " </IMethod>\n");
		bw.write("<Fast> " + fast + " </Fast>\n");
		bw.write("<XStop> " + xstop + " </XStop>\n");
		// parms is indexed by symbol, so i is also the model index used by getparam and getname;
		// only entries that vis_parm accepts are written.
		for (int i = 0; i < parms.size(); i++) {
			parm_info p = parms.elementAt(i);
			double v = model.getparam(i);
			if (vis_parm(p))
				bw.write("<Param> " + model.getname(i) + " " + v + " </Param>\n");
		}
		bw.write("</Parameters>\n");
		multiPanel.saveMe(bw);
		if (!sliders.isEmpty()) {
			// A temporary sliders panel writes the slider list and is then taken off the notifier
			// for all events, since it is not kept.
			SlidersPanel sp = new SlidersPanel();
			sp.doc = this;
			sp.saveMe(bw);
			app.notifier.removeMadonnaListener(sp, "*");
		}
		if (curveFitInfo != null)
			curveFitInfo.saveMe(bw);
		if (optimizeInfo != null)
			optimizeInfo.saveMe(bw);
		if (sensitivityInfo != null)
			sensitivityInfo.saveMe(bw);
		if (bvp != null)
			bvp.saveMe(bw);
		if (batchRunsInfo != null)
			batchRunsInfo.saveMe(bw);
		bw.write("<Notes>\n");
		notesEditor.saveMe(bw);
		bw.write("</Notes>\n");
		for (int i = 0; i < scriptListModel.size(); i++) {
			JythonScript js = (JythonScript) scriptListModel.elementAt(i);
			// The -1 limit keeps trailing empty lines, so the count matches what loadPanel reads
			// back: "a\n" is written as 2 lines, "a" and an empty one.
			String[] lines = js.getText().split("\n", -1);
			// The name follows the count after one space and may contain spaces; loadPanel takes
			// the rest of the line as the name.
			bw.write("<Script> " + lines.length + " " + js.getName() + "\n");
			for (String l : lines)
				bw.write(l + "\n");
		}
	}

	/** Reads one block that starts with line; MultiPanel hands over the lines it does not know. */
	public void loadPanel(LineNumberReader br, String line) throws Exception {
		StringTokenizer st = new StringTokenizer(line);
		// A blank line is not a block and is skipped.
		if (!st.hasMoreTokens())
			return;
		String tag = st.nextToken();
		if (tag.equals("<StorageVersion>"))
			storageLoadedVersion = Integer.parseInt(st.nextToken());
		else if (tag.equals("<dataset>"))
			dsm.loadMe(br);
		else if (tag.equals("<Flowchart>")) {
			// The flowchart is created and linked to the equation panel before its block is read.
			flowchart = new Flowchart(this);
			equationPanel.linkFlowchart(flowchart);
			flowchart.loadMe(br);
		} else if (tag.equals(equationPanel.getIdInBrackets()))
			equationPanel.loadMe(br);
		else if (tag.equals(parameterPanel.getIdInBrackets()))
			parameterPanel.loadMe(br);
		else if (tag.equals(multiPanel.getIdInBrackets()))
			multiPanel.loadMe(br);
		else if (tag.equals("<ChemicalReactionDialog>")) {
			// the reactions go back into the equations, which are then compiled again
			getChemicalReactionDialog().loadMe(br);
			compile_model(false);
		}
		else if (tag.equals("<Parameters>"))
			loadParameters(br);
		else if (tag.equals("<CurveFitInfo>")) {
			curveFitInfo = new CurveFitInfo();
			curveFitInfo.loadMe(br);
		} else if (tag.equals("<optimizeInfo>")) {
			optimizeInfo = new OptimizeInfo();
			optimizeInfo.loadMe(br);
		} else if (tag.equals("<sensitivityInfo>")) {
			sensitivityInfo = new SensitivityInfo();
			sensitivityInfo.loadMe(br);
		} else if (tag.equals("<BoundaryValueInfo>")) {
			bvp = new BoundaryValueInfo();
			bvp.loadMe(br);
		} else if (tag.equals("<BatchRunsInfo>")) {
			// The batch settings restore the run mode as well; the series is attached only if the
			// name resolves in the model compiled so far, otherwise it is dropped without a
			// message.
			batchRunsInfo = BatchRunsInfo.loadMe(br);
			mrmode = batchRunsInfo.mrmode;
			parm_info p = find_parm(batchRunsInfo.name);
			if (p != null)
				set_series(p, batchRunsInfo.series, true);
		} else if (tag.equals("<Notes>")) {
			// Lines of the Notes block other than the editor's own block are skipped up to
			// </Notes>.
			while ((line = br.readLine()) != null && !line.startsWith("</Notes>"))
				if (line.startsWith("<jeditorpane>"))
					notesEditor.loadMe(br);
		} else if (tag.equals("<Script>")) {
			// Example: "<Script> 2 my script" reads the next 2 lines as the text and names the
			// script "my script", taken from one character after the first occurrence of the count
			// in the line.
			String count = st.nextToken();
			int n = Integer.parseInt(count);
			JythonScript js = new JythonScript(line.substring(line.indexOf(count) + count.length() + 1));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < n; i++)
				sb.append(i > 0 ? "\n" : "").append(br.readLine());
			js.setText(sb.toString());
			scriptListModel.addElement(js);
		} else if (tag.startsWith("<") && !tag.startsWith("</") && tag.endsWith(">")) {
			DocPanel dp = createDocPanel(tag.substring(1, tag.length() - 1));
			if (dp != null) {
				dp.loadMe(br);
				// A loaded sliders panel only reads the slider settings: it is taken off the
				// notifier and not added to the layout. A panel marked is_bogus has its lines
				// consumed but is not shown.
				if (dp instanceof SlidersPanel)
					app.notifier.removeMadonnaListener((SlidersPanel) dp, "*");
				else if (!dp.is_bogus)
					multiPanel.addPanel(dp);
			}
		}
	}

	private void loadParameters(LineNumberReader br) throws Exception {
		String line;
		while ((line = br.readLine()) != null && !line.startsWith("</Parameters>")) {
			StringTokenizer st = new StringTokenizer(line);
			if (!st.hasMoreTokens())
				continue;
			String tag = st.nextToken();
			if (tag.equals("<IMethod>"))
				model.setimethod(Integer.parseInt(st.nextToken()));
			else if (tag.equals("<Fast>"))
				set_fast(Boolean.parseBoolean(st.nextToken()));
			else if (tag.equals("<XStop>"))
				set_xstop(Boolean.parseBoolean(st.nextToken()));
			else if (tag.equals("<Param>")) {
				// A parameter the current model lacks is skipped; its value token is only parsed
				// when the name resolves.
				int sym = model.findsym(st.nextToken());
				if (sym >= 0)
					model.setparam(sym, Double.parseDouble(st.nextToken()));
			}
		}
		if (parameterPanel.doc != null)
			parameterPanel.refresh();
	}

	public void printAll() {
		Vector<DocPanel> panels = multiPanel.getAllDocPanels();
		for (int i = 0; i < panels.size(); i++)
			if (panels.elementAt(i).canPrint())
				panels.elementAt(i).print();
	}

	// ============================================== panels
	public DocPanel createDocPanel(String className) throws Exception {
		// The name is a fully qualified class name, as stored between brackets in the file;
		// reflection errors other than a missing class reach the caller, and the panel gets this
		// document before init.
		Class<?> c;
		try {
			c = Class.forName(className);
		} catch (ClassNotFoundException ex) {
			return null;
		}
		if (!DocPanel.class.isAssignableFrom(c))
			return null;
		DocPanel dp = (DocPanel) c.getDeclaredConstructor().newInstance();
		dp.setDoc(this);
		dp.init();
		return dp;
	}

	/**
	 * Created on first use and kept for the life of the document; closeDoc closes and disposes it.
	 */
	public ChemicalReactionDialog getChemicalReactionDialog() throws Exception {
		if (crDialog == null)
			crDialog = new ChemicalReactionDialog(app, this);
		return crDialog;
	}

	public void showChemicalReactionDialog(ChemicalReactionPanel crxp) throws Exception {
		ChemicalReactionDialog d = getChemicalReactionDialog();
		d.init(crxp);
		d.setVisible(true);
	}

	public DocPanel findSelectedDocPanel() {
		// The permanent focus owner is used, so a panel whose focus went briefly to a menu or
		// popup still counts as selected.
		Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		if (c != null && SwingUtilities.isDescendingFrom(c, multiPanel)) {
			// Walking up from the focused component, multiPanel and its direct children are passed
			// over, so the first DocPanel ancestor below them is returned rather than a container.
			for (; c != null; c = c.getParent())
				if (c instanceof DocPanel && c != multiPanel && c.getParent() != multiPanel)
					return (DocPanel) c;
		}
		// Without a focused panel, the first one flagged as top is returned; null if none is.
		Vector<DocPanel> panels = multiPanel.getAllDocPanels();
		for (int i = 0; i < panels.size(); i++)
			if (panels.elementAt(i).getIsTop())
				return panels.elementAt(i);
		return null;
	}

	public DocPanel getDocPanel(String id, boolean create) throws Exception {
		// An existing panel is reused; with create set, a missing one is built from id taken as a
		// class name and added, and null comes back if that fails.
		DocPanel dp = multiPanel.findDocPanelById(id);
		if (dp == null && create) {
			dp = createDocPanel(id);
			if (dp != null)
				multiPanel.addPanel(dp);
		}
		return dp;
	}

	public DocPanel showDocPanel(String id) throws Exception {
		DocPanel dp = getDocPanel(id, true);
		return dp == null ? null : showDocPanel(dp);
	}

	public DocPanel showDocPanel(DocPanel dp) throws Exception {
		// A panel the layout does not know yet is given this document, initialised and added
		// before it is shown.
		if (!multiPanel.getAllDocPanels().contains(dp)) {
			dp.setDoc(this);
			dp.init();
			multiPanel.addPanel(dp);
		}
		multiPanel.showPanel(dp.getId());
		// Middle panels share the middle container, so that container is made visible and the
		// panel selected in it.
		if (dp.mp_which == MultiPanel.MP_MIDDLE) {
			multiPanel.showContainer("middle");
			multiPanel.setMiddlePanelSelectedComponent(dp);
		}
		dp.setIsTop(true);
		multiPanel.revalidate();
		multiPanel.repaint();
		return dp;
	}

	public void addDocPanel(DocPanel dp) {
		multiPanel.addPanel(dp);
		setDirty(true);
	}

	public EquationPanel getEquationPanel() {
		return equationPanel;
	}

	public Flowchart getFlowchart() {
		return flowchart;
	}

	public void showEquationPanel(boolean on) {
		// Toggles only when the state differs, since togglePanel flips whatever the current state
		// is.
		if (on != multiPanel.panelIsVisible(equationPanel))
			multiPanel.togglePanel(equationPanel);
	}

	public void toggleEquationPanel() {
		multiPanel.togglePanel(equationPanel);
	}

	public void toggleEquations() {
		multiPanel.togglePanel(equationPanel);
	}

	public void toggleParameters() {
		multiPanel.togglePanel(parameterPanel);
	}

	public void toggleMiddlePanel() {
		if (multiPanel.middlePanel.isVisible())
			multiPanel.hideContainer("middle");
		else {
			multiPanel.showContainer("middle");
			resetSideWidths();
		}
		multiPanel.revalidate();
	}

	/** The side widths left by a layout with the middle hidden go back to their defaults. */
	private void resetSideWidths() {
		MultiPanel.TripleLayoutManager tlm = (MultiPanel.TripleLayoutManager) multiPanel.getLayout();
		tlm.leftWidth = tlm.rightWidth = 0;
	}

	public void setDefaultLayout() throws Exception {
		multiPanel.showContainer("left");
		multiPanel.showContainer("middle");
		multiPanel.showContainer("right");
		multiPanel.middlePanel.unsplitWindow();
		resetSideWidths();
		multiPanel.revalidate();
		setMaximum(true);
	}

	private void showOrHide(String id, boolean on) throws Exception {
		if (on)
			showDocPanel(id);
		else {
			DocPanel dp = multiPanel.findDocPanelById(id);
			if (dp != null)
				multiPanel.closePanel(dp);
		}
	}

	public void showNotesPanel(boolean on) throws Exception {
		showOrHide(NotesPanel.id, on);
	}

	public void showDatasetsPanel(boolean on) throws Exception {
		showOrHide(DatasetsPanel.id, on);
	}

	public void showGlobalsPanel(boolean on) throws Exception {
		// The globals panel belongs to a flowchart, so without one the call does nothing.
		if (flowchart != null)
			showOrHide(GlobalsPanel.id, on);
	}

	public void showFlowchart() throws Exception {
		if (flowchart != null)
			equationPanel.setModelPanel(flowchart.showModelPanel());
	}

	public void discardFlowchart() throws Exception {
		if (flowchart == null)
			return;
		flowchart.close();
		DocPanel dp;
		// Model panels are removed in a loop until none is left, as more than one may be open; the
		// globals panel is removed once.
		while ((dp = multiPanel.findDocPanelById(ModelPanel.id)) != null)
			multiPanel.removePanel(dp);
		if ((dp = multiPanel.findDocPanelById(GlobalsPanel.id)) != null)
			multiPanel.removePanel(dp);
		flowchart = null;
		equationPanel.editorPane.setEditable(true);
		equationPanel.set_title_suffix(cn.equationsStr);
		equationPanel.setModelPanel(null);
		setDirty(true);
	}

	public boolean modelPanelContainsModelInfo(ModelInfo mi) {
		Vector<DocPanel> panels = multiPanel.getAllDocPanels();
		for (int i = 0; i < panels.size(); i++)
			if (panels.elementAt(i) instanceof ModelPanel && ((ModelPanel) panels.elementAt(i)).getModelInfo() == mi)
				return true;
		return false;
	}

	public void centerOnDocument(JDialog d) {
		d.setLocationRelativeTo(this);
		d.setVisible(true);
	}

	public void selectEquationsByStartline(int start, int end) {
		equationPanel.selectEquationsByStartline(start, end);
	}

	public Font get_eqn_font() {
		// The font comes from the preferences with Monospaced 12 as fallback, and the separate
		// size preference overrides its size: a stored 14 pt font with a size preference of 16
		// gives 16 pt.
		Font f = app.prefs.getAsFont(prefStrs.General + "." + prefStrs.Font, new Font("Monospaced", Font.PLAIN, 12));
		int size = app.prefs.getAsInt(prefStrs.General + "." + prefStrs.EquationsFontSize, f.getSize());
		return f.deriveFont((float) size);
	}

	// ============================================== graphs
	public Vector<COutputFrame> getAllGraphPanels() {
		Vector<COutputFrame> v = new Vector<COutputFrame>();
		Vector<DocPanel> panels = multiPanel.getAllDocPanels();
		for (int i = 0; i < panels.size(); i++)
			if (panels.elementAt(i) instanceof COutputFrame)
				v.addElement((COutputFrame) panels.elementAt(i));
		return v;
	}

	public COutputFrame getTopGraph() {
		// The graph selected in the middle container wins; otherwise the first graph flagged top;
		// otherwise the one with the greatest lastAccessed; null when there is no graph.
		DocPanel sel = multiPanel.getMiddleSelectedDocPanel();
		if (sel instanceof COutputFrame)
			return (COutputFrame) sel;
		COutputFrame top = null;
		for (COutputFrame f : getAllGraphPanels()) {
			if (f.getIsTop())
				return f;
			if (top == null || top.lastAccessed.compareTo(f.lastAccessed) < 0)
				top = f;
		}
		return top;
	}

	public COutputFrame newGraph() throws Exception {
		COutputFrame f = new COutputFrame();
		f.setDoc(this);
		// Named from the count of graphs before it plus one, so with two graphs the new one gets
		// graphStr followed by 3.
		f.setName(cn.graphStr + " " + (getAllGraphPanels().size() + 1));
		f.newPage();
		// addDocPanel marks the document dirty, which is why addUntitledDocument clears the flag
		// after calling this.
		addDocPanel(f);
		showDocPanel(f);
		return f;
	}

	public void duplicateGraph() throws Exception {
		COutputFrame top = getTopGraph();
		if (top != null) {
			COutputFrame f = top.clone(true);
			f.setTitle(cn.graphStr + " " + getAllGraphPanels().size());
			showDocPanel(f);
		}
	}

	public HistogramPanel createHistogram() throws Exception {
		HistogramPanel hp = new HistogramPanel();
		hp.setDoc(this);
		multiPanel.addPanel(hp);
		showDocPanel(hp);
		return hp;
	}

	public void showGraph() throws Exception {
		COutputFrame top = getTopGraph();
		if (top == null)
			top = newGraph();
		multiPanel.showContainer("middle");
		showDocPanel(top);
	}

	public COutputFrame showParamGraph() throws Exception {
		COutputFrame f = new COutputFrame();
		f.setDoc(this);
		f.setName(cn.graphStr + " " + (getAllGraphPanels().size() + 1));
		f.setIsParamGraph(true);
		f.newPage();
		addDocPanel(f);
		showDocPanel(f);
		return f;
	}

	public COutputFrame getCurParamGraphTabPanel() throws Exception {
		COutputFrame top = getTopGraph();
		// A top graph with an independent variable set is reused; set_results treats graphs
		// without one as time graphs, so otherwise a new parameter graph is made.
		if (top != null && top.get_ivar() != null)
			return top;
		return showParamGraph();
	}

	// ============================================== model, compile
	public Model getModel() {
		return model;
	}

	public boolean modelIsAvailable() {
		return available;
	}

	public void setModelUnavailable() {
		available = false;
		modelIsCompiled = false;
	}

	public boolean getModelIsCompiled() {
		return modelIsCompiled;
	}

	public String getEquations() {
		return equationPanel.getEquations();
	}

	public void compile_model(boolean b) throws Exception {
		// A document whose run is going cannot be compiled; the user is told and nothing changes.
		if (app.rdoc == this) {
			JOptionPane.showMessageDialog(app, cn.compileRunningStr);
			return;
		}
		String text = getEquations();
		// Compiler mode is requested only when the caller asks and the compiler works; on failure
		// both flags drop, so the next recompile tries again.
		if (!model.compile(text, b && ElviMex.compilerWorks)) {
			available = modelIsCompiled = false;
			showCompileError(text, model.error());
			return;
		}
		modelIsCompiled = b && ElviMex.compilerWorks;
		int n = model.countsym();
		// parms is cut to the new symbol count and then filled; existing entries keep their
		// object, so cur_mrparm stays the table's entry, and get the new index and default.
		// Example: 5 entries and 3 symbols leave 3 refreshed; 2 entries and 3 symbols refresh 2
		// and add 1.
		parms.setSize(Math.min(parms.size(), n));
		for (int i = 0; i < n; i++) {
			if (i < parms.size()) {
				parms.elementAt(i).symidx = i;
				parms.elementAt(i).dfl = model.getparam(i);
			} else
				parms.addElement(new parm_info(i, model.getparam(i)));
		}
		// The stored fast and stop flags are applied again to the fresh compile.
		model.set_fast(fast);
		model.set_xstop(xstop);
		resultClass.clear();
		// The stored compute settings keep parameter names; their indices are looked up again
		// because symbol numbering can change with the equations.
		for (Vector<OptParm> v : optParmLists())
			for (OptParm op : v)
				op.setSymIdx(model.findsym(op.getName()));
		// Set before the panels and listeners below are refreshed, so any of them that checks
		// modelIsAvailable gets true.
		available = true;
		parameterPanel.refresh();
		// the equations' own parameter set is renewed and applied
		parameterPanel.updateEquationParamSet();
		if (mcd != null)
			mcd.updateParams();
		app.notifier.notifyAllListeners(this, "rebuild");
		repair();
	}

	/** The parameter lists of the stored compute settings; they hold names, the indices follow. */
	private Vector<Vector<OptParm>> optParmLists() {
		Vector<Vector<OptParm>> v = new Vector<Vector<OptParm>>();
		if (curveFitInfo != null)
			v.add(curveFitInfo.parms);
		if (optimizeInfo != null)
			v.add(optimizeInfo.paramSelected);
		if (sensitivityInfo != null)
			v.add(sensitivityInfo.paramSelected);
		if (bvp != null && bvp.param != null)
			v.add(bvp.param);
		return v;
	}

	private static final Pattern errorLine = Pattern.compile("line (\\d+)");
	private static final Pattern errorNear = Pattern.compile("near '(.+)'");

	/** Shows the engine's message and selects the line, or the token it names, of the error. */
	private void showCompileError(String text, String msg) {
		if (msg == null)
			msg = "Compile failed";
		Matcher m = errorLine.matcher(msg);
		if (m.find()) {
			int start = 0;
			for (int i = Integer.parseInt(m.group(1)); i > 1 && start >= 0; i--)
				start = text.indexOf('\n', start) + 1;
			start = Math.max(start, 0);
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			Matcher near = errorNear.matcher(msg);
			// The named token is searched from the line's start and narrows the selection only if
			// found inside that line; "near 'c'" in the example gives start 4, end 5.
			int k = near.find() ? text.indexOf(near.group(1), start) : -1;
			if (k >= 0 && k < end) {
				start = k;
				end = k + near.group(1).length();
			}
			try {
				// A flowchart document opens the icon that holds that offset instead of selecting
				// text.
				if (flowchart != null)
					flowchart.openIconFromEquations(start);
				else
					equationPanel.selectEquationsByOffset(utf8(text.substring(0, start)), utf8(text.substring(start, end)));
			} catch (Exception ex) {
				app.debug.report(ex);
			}
		}
		// The message dialog depends on the PostErrors preference, on by default; the selection
		// above happens either way.
		if (app.prefs.getAsBoolean(prefStrs.General + "." + prefStrs.PostErrors, true))
			JOptionPane.showMessageDialog(app, msg, cn.appNameStr, JOptionPane.ERROR_MESSAGE);
	}

	/** Length in UTF-8 bytes, the unit the engine and selectEquationsByOffset count in. */
	private static int utf8(String s) {
		// Example: "aé" is 2 characters but 3 bytes, since é takes two bytes in UTF-8.
		return s.getBytes(StandardCharsets.UTF_8).length;
	}

	public boolean recompile(boolean b) throws Exception {
		// Only an unavailable model is compiled; when it is already available, no compile happens
		// and b has no effect.
		if (!available) {
			if (app.rdoc == this) {
				JOptionPane.showMessageDialog(app, cn.compileRunningStr);
				return false;
			}
			compile_model(b);
		}
		return available;
	}

	public void repair() {
		for (COutputFrame f : getAllGraphPanels())
			f.repair();
		parameterPanel.notifyModelChanged();
		app.notifier.notifyAllListeners(this, "repair");
	}

	// ============================================== parameters
	public int get_nparms() {
		return parms.size();
	}

	public parm_info get_parm_info(int i) {
		return parms.elementAt(i);
	}

	public boolean vis_parm(parm_info p) {
		// An entry counts as a parameter only if its index lies inside the model's current symbols
		// and the model marks that symbol as a parameter.
		return p != null && p.symidx >= 0 && p.symidx < model.countsym() && model.isparam(p.symidx);
	}

	public int get_nvisparms() {
		return getParms().size();
	}

	public boolean is_parm(int sym) {
		// sym is a model symbol index, which is also the position in parms.
		return sym >= 0 && sym < parms.size() && vis_parm(parms.elementAt(sym));
	}

	public Vector<parm_info> getParms() {
		// Built anew on each call, so the counting and indexing methods below filter the whole
		// table each time; get_userparm_info(i) counts parameters only, so its i is not a symbol
		// index.
		Vector<parm_info> v = new Vector<parm_info>();
		for (parm_info p : parms)
			if (vis_parm(p))
				v.addElement(p);
		return v;
	}

	public Vector<parm_info> getUserParams() {
		return getParms();
	}

	public int get_nuserparms() {
		return getParms().size();
	}

	public parm_info get_userparm_info(int i) {
		return getParms().elementAt(i);
	}

	public parm_info find_parm(String name) {
		// An "INIT " prefix in any letter case is stripped, so "init X" looks up X; the result is
		// null when the name is not a symbol.
		if (name.toUpperCase().startsWith("INIT "))
			name = name.substring(5).trim();
		int sym = model.findsym(name);
		return sym >= 0 && sym < parms.size() ? parms.elementAt(sym) : null;
	}

	/** internal: set by a batch run, not a user change; show: refresh the parameter displays. */
	public void set_param(int sym, double v, boolean internal, boolean show) {
		model.setparam(sym, v);
		if (!internal)
			setDirty(true);
		if (show)
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					parameterPanel.notifyModelChanged();
					app.notifier.notifyAllListeners(Document.this, "repair");
				}
			});
	}

	public void set_imethod(int i) {
		model.setimethod(i);
		setDirty(true);
		parameterPanel.notifyModelChanged();
	}

	public void setIntegrationMethod(String name) {
		for (int i = 0; i < ElviMex.integrationMethods.length; i++)
			if (ElviMex.integrationMethods[i].equals(name))
				setIntegrationMethod(i);
	}

	public void setIntegrationMethod(int i) {
		set_imethod(i);
	}

	public boolean var_imeth() {
		return model.var_imeth();
	}

	public boolean get_fast() {
		return fast;
	}

	public void set_fast(boolean b) {
		fast = b;
		model.set_fast(b);
	}

	public boolean get_xstop() {
		return xstop;
	}

	public void set_xstop(boolean b) {
		xstop = b;
		model.set_xstop(b);
	}

	public int get_trigger() {
		// A negative result from findTrigger becomes 0.
		return Math.max(model.findTrigger(), 0);
	}

	// ============================================== runs
	/** Wraps an engine job so that run_end can tell when it has really finished. */
	private class Job extends Process {
		private Process job;

		Job(Process p) {
			job = p;
		}

		public void run() {
			try {
				job.run();
			} finally {
				// Set in finally, so even a job that throws marks the run as finished and lets
				// run_end proceed.
				runDone = true;
			}
		}

		protected long progress() {
			return job.progress();
		}
	}

	/** Queues an engine job of this document; false if a run is already going. */
	private boolean queue(Process p) {
		// Only one document runs at a time: app.rdoc holds the running one and makes every other
		// queue call fail.
		if (app.rdoc != null)
			return false;
		// Cleared before the job is handed to the engine, so run_end from this document is ignored
		// until the wrapper's finally has run.
		runDone = false;
		app.rdoc = this;
		app.notifier.notifyAllListeners(this, "runStarted");
		if (app.toolbar != null)
			app.toolbar.runPanel.begin(this);
		app.addEngineProcess(new Job(p));
		return true;
	}

	/** Marks the plotted variables as results; an empty time graph gets the displayed variables. */
	private void set_results(parm_info p) {
		for (COutputFrame f : getAllGraphPanels()) {
			COutputView cv = f.get_cview();
			// the graph first drops the variables that the equations no longer have
			f.set_results(p);
			// Only a time graph (no independent variable) with no plotted variables is filled:
			// every scalar user variable marked for display is added, then set_results runs again
			// so the graph takes the new list.
			if (p == null && f.get_ivar() == null && cv != null && cv.get_yvars().isEmpty()) {
				Vector<YVarID> yv = new Vector<YVarID>();
				for (int i = 0; i < model.countsym(); i++)
					if (model.isusersym(i) && model.isvar(i) && model.isdisplay(i) && model.getndim(i) == 0)
						yv.addElement(new YVarID(new SymID(model, i)));
				cv.set_yvars(yv);
				f.set_results(p);
			}
			f.enable_run(p, true);
		}
	}

	public void run_single() throws Exception {
		// Nothing starts while any document is running or when the equations do not compile; TIME
		// is made a result of each single run.
		if (app.rdoc != null || !recompile(false))
			return;
		model.clear_results();
		model.set_result(model.findsyssym("TIME"));
		set_results(null);
		queue(new RunSingle(this));
	}

	public void run_end(boolean b) {
		// Ignored unless this document is the running one and its job wrapper has finished.
		if (app.rdoc != this || !runDone)
			return;
		// rdoc is cleared at once on the calling thread, so a new run can be queued before the
		// posted UI updates below have run.
		app.rdoc = null;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (app.toolbar != null)
					app.toolbar.runPanel.end();
				app.notifier.notifyAllListeners(Document.this, "runStopped");
				for (COutputFrame f : getAllGraphPanels())
					f.enable_run(f.get_ivar(), false);
				repair();
				// Completes a close made during the run, for which closeDoc left the model open.
				if (isClosing)
					model.close();
			}
		});
	}

	public void save_run(Run r, boolean b) {
		// Each new run gets the next number; with b set, graphs that have a view draw it at once,
		// before commit_runs.
		r.irun = ++runCounter;
		pending.addElement(r);
		if (b)
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					for (COutputFrame f : getAllGraphPanels())
						if (f.get_cview() != null)
							f.incremental_save(r);
				}
			});
	}

	public void save_cont(Run r) {
		r.irun = runCounter;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (COutputFrame f : getAllGraphPanels())
					f.save_cont(r);
			}
		});
	}

	public void commit_runs() {
		commit_runs(1);
	}

	public void commit_runs(int mode) {
		// The pending list is copied and cleared before posting, so runs saved after this call go
		// to the next commit; each graph's incremental drawing is cleared before the committed
		// runs are saved into it.
		final Vector<Run> runs = new Vector<Run>(pending);
		pending.clear();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (COutputFrame f : getAllGraphPanels()) {
					if (f.get_cview() != null)
						f.get_cview().incremental_clear();
					f.save_runs(runs);
				}
			}
		});
	}

	public void uncommit_runs() {
		pending.clear();
	}

	public void discard_same_runs(COutputFrame f, boolean all) {
		for (COutputFrame g : getAllGraphPanels())
			if (g != f)
				g.discard_same_runs(f, all);
	}

	public void add_result(SymID s) {
		Integer c = resultClass.get(s.get_sym());
		// Example: classes 0 and 2 for the same symbol give 1 | 4 = 5.
		resultClass.put(s.get_sym(), (c == null ? 0 : c) | (1 << s.get_class()));
	}

	public int get_result_class(int sym) {
		Integer c = resultClass.get(sym);
		return c == null ? 0 : c;
	}

	public void run_parameter_plot(parm_info p) throws Exception {
		// A parameter plot needs a series for the parameter; without one nothing happens.
		if (app.rdoc != null || get_series(p) == null || !recompile(false))
			return;
		resultClass.clear();
		model.clear_results();
		set_results(p);
		queue(new RunParametric(this, p));
	}

	public void run_multiple(CustomBatchRun cbr) throws Exception {
		runBatch(cbr, get_mrmode());
	}

	public void doBatchRuns(CustomBatchRun cbr) throws Exception {
		runBatch(cbr, cbr.getMode());
	}

	private void runBatch(CustomBatchRun cbr, int mode) throws Exception {
		if (app.rdoc != null || !recompile(false))
			return;
		model.clear_results();
		model.set_result(model.findsyssym("TIME"));
		set_results(null);
		// Separate mode queues RunSeparate; any other mode queues RunAverage, with the flag true
		// when the mode is mrm_meansd.
		if (mode == Series.mrm_separate)
			queue(new RunSeparate(this, cbr));
		else
			queue(new RunAverage(this, cbr, mode == Series.mrm_meansd));
	}

	public Series get_series(parm_info p) {
		return p == null ? null : series.get(p.symidx);
	}

	public void set_series(parm_info p, Series s, boolean current) {
		series.put(p.symidx, s);
		// The current parameter is taken from the table when its index fits, so it is the object
		// compile_model keeps updated; otherwise the given object is kept.
		if (current)
			cur_mrparm = p.symidx < parms.size() ? parms.elementAt(p.symidx) : p;
	}

	public parm_info get_cur_mrparm() {
		return cur_mrparm;
	}

	public int get_mrmode() {
		return mrmode;
	}

	public void set_mrmode(int m) {
		mrmode = m;
	}

	public void setBatchRunsInfo(BatchRunsInfo bri) {
		batchRunsInfo = bri;
	}

	public boolean OnUpdateModelRepeatMultipleRuns() {
		return get_series(cur_mrparm) != null;
	}

	// ============================================== compute services
	/** Posted by a successful curve fit: draws the fitted run. */
	public static class QMRunAfterCurveFit extends QMsg {
		public QMRunAfterCurveFit(Document d) {
			super(d);
		}

		public void process() {
			// the search that posted this may not have ended its job yet: try again on a later pass
			if (ElviMex.app.rdoc == doc) {
				ElviMex.app.post_qmsg(this);
				return;
			}
			try {
				doc.run_single();
				doc.repair();
			} catch (Exception ex) {
				ElviMex.app.debug.report(ex);
			}
		}
	}

	public void OnModelCurveFit() throws Exception {
		if (!recompile(false))
			return;
		CurveFitDialog d = new CurveFitDialog(this);
		app.centerOnScreen(d);
		// data imported from the dialog is compiled in now: the run after the fit keeps the fit
		if (d.ok && recompile(false)) {
			CurveFitInfo cfi = get_curve_fit();
			// The simplex search gets the fit parameters and tolerance, evaluates with
			// CurveFitEval, and carries a QMRunAfterCurveFit message to draw the fitted run.
			queue(new RunSimplex(this, cfi.parms, cfi.tol, new CurveFitEval(this), new QMRunAfterCurveFit(this)));
		}
	}

	public void OnModelCurveFitMultiExperiment() throws Exception {
		if (recompile(false))
			app.centerOnScreen(new CurveFitMultiExperimentDialog(this));
	}

	public void OnModelOptimize() throws Exception {
		if (!recompile(false))
			return;
		OptimizeDialog d = new OptimizeDialog(this);
		app.centerOnScreen(d);
		if (d.ok)
			Optimize.doOptimize(this);
	}

	public void OnModelSensitivity() throws Exception {
		if (!recompile(false))
			return;
		SensitivityDialog d = new SensitivityDialog(this);
		app.centerOnScreen(d);
		if (d.ok) {
			model.clear_results();
			model.set_result(model.findsyssym("TIME"));
			set_results(null);
			// Results are reset and TIME made a result, as for a single run, before the
			// sensitivity run is queued with the selected parameters.
			queue(new RunSensitivity(this, getSensitivityInfo().paramSelected, null));
		}
	}

	public void OnModelBoundaryValue() throws Exception {
		if (!recompile(false))
			return;
		BoundaryValueDialog d = new BoundaryValueDialog(this);
		app.centerOnScreen(d);
		// The boundary value search carries the same QMRunAfterCurveFit follow-up as the curve
		// fit.
		if (d.ok)
			queue(new RunNewton(this, bvp.param, bvp.tolerance, new BoundaryValueEval(this), new QMRunAfterCurveFit(this)));
	}

	public void OnModelParameterPlot() throws Exception {
		if (recompile(false))
			app.centerOnScreen(new ParameterPlotDialog(this, null));
	}

	public void OnModelCheckDT() throws Exception {
		if (recompile(false))
			queue(new RunCheckDT(this));
	}

	public CurveFitInfo get_curve_fit() {
		return curveFitInfo;
	}

	public void set_curve_fit(CurveFitInfo cfi) {
		curveFitInfo = cfi;
	}

	public OptimizeInfo getOptimizeInfo() {
		return optimizeInfo;
	}

	public void setOptimizeInfo(OptimizeInfo oi) {
		optimizeInfo = oi;
	}

	public SensitivityInfo getSensitivityInfo() {
		return sensitivityInfo;
	}

	public void setSensitivityInfo(SensitivityInfo si) {
		sensitivityInfo = si;
	}

	public BoundaryValueInfo get_bvp() {
		return bvp;
	}

	public void set_bvp(BoundaryValueInfo b) {
		bvp = b;
	}

	// ============================================== sliders
	public int get_nsliders() {
		return sliders.size();
	}

	public SliderInfo get_slider(int i) {
		return sliders.elementAt(i);
	}

	public void add_slider(SliderInfo si) {
		sliders.addElement(si);
	}

	public void clear_sliders() {
		sliders.clear();
	}

	public void showSlidersPanel(boolean on) {
		// The separate window is only used when sliders are on and detached; it is created on
		// first need and rebuilt before each showing.
		boolean detached = on && slidersDetached;
		if (detached && slidersFrame == null)
			slidersFrame = new SlidersPanel(this);
		if (slidersFrame != null) {
			if (detached)
				slidersFrame.rebuild();
			slidersFrame.setVisible(detached);
		}
		// During a load only the separate window is handled; the graphs are left alone.
		if (loading)
			return;
		COutputFrame top = getTopGraph();
		for (COutputFrame f : getAllGraphPanels())
			if (f == top || slidersDetached)
				f.showSlidersPanel(on && !slidersDetached);
	}

	public boolean slidersVisible() {
		if (slidersFrame != null && slidersFrame.isVisible())
			return true;
		for (COutputFrame f : getAllGraphPanels())
			if (f.slidersVisible())
				return true;
		return false;
	}

	public void define_sliders(String name) throws Exception {
		app.centerOnScreen(new SliderDialog(this, name));
	}

	// ============================================== datasets
	public DatasetManager getDatasetManager() {
		return dsm;
	}

	public DatasetManager get_dsm() {
		return dsm;
	}

	public String showImportDatasetDialog(boolean allow2D) throws Exception {
		JFileChooser fc = new JFileChooser(app.lastSaveDir);
		fc.setFileFilter(new ExampleFileFilter(new String[] { "txt", "csv", "xlsx" }, cn.textorexcelfilesmaskStr));
		if (fc.showOpenDialog(app) != JFileChooser.APPROVE_OPTION)
			return null;
		File file = fc.getSelectedFile();
		// An .xlsx file goes through ExcelImporter, any other file through ModelUtils.load_matrix;
		// a null matrix ends the import with null.
		Matrix mat = file.getName().toLowerCase().endsWith(".xlsx") ? ExcelImporter.loadMatrix(file.getPath())
				: ModelUtils.load_matrix(file.getPath());
		if (mat == null)
			return null;
		ImportDataset d = new ImportDataset(app, dsm, mat, file.getName(), allow2D);
		app.centerOnScreen(d);
		// the manager's "dataset.modified" event reaches somethingChanged and the Datasets panel
		return d.getID();
	}

	public void OnModelImportDataset() throws Exception {
		if (showImportDatasetDialog(true) != null)
			showDatasetsPanel(true);
	}
}
