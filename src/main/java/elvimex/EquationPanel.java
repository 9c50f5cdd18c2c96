/*
 * Shows and edits a model's equations text in a scrolling editor pane bound to the current
 * Document. Edits in the pane mark the document dirty and its model unavailable, and each Swing
 * edit is wrapped and pushed onto the application's undo manager. Preference changes for font,
 * font size and graph icons arrive through the app notifier in somethingChanged; turning icons on
 * rebuilds the pane so graph statements appear as icon panels. Other code locates equations by
 * UTF-8 byte offsets or by line numbers, which a queued Selector maps to characters before
 * highlighting and scrolling. The text is saved and loaded inside the panel's bracketed id
 * section, and loading compiles the model.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;
import javax.swing.text.StyledDocument;
import javax.swing.undo.UndoableEdit;

import utils.PrintPreview;
import utils.PrintableEditorPane;

import ixvaNor.Flowchart;
import ixvaNor.ModelPanel;
import ixvaNor.PageEntry;
import ixvaNor.PageView;
import ixvaNor.UIGraphInputDialog;

public class EquationPanel extends DocPanel implements MadonnaListener {

	@Override
	public void closeIt() {
		// Unregisters this panel from every notifier key at once with "*" and detaches both
		// listeners, so a closed panel no longer marks the document dirty or feeds the undo
		// manager.
		ElviMex.app.notifier.removeMadonnaListener(this, "*");

		if (editorPane != null) {
			editorPane.getDocument().removeDocumentListener(docListener);
			editorPane.getDocument().removeUndoableEditListener(undoListener);
			editorPane.closeIt();
		}
		super.closeIt();
	}

	/**
	 * Kept as fields so closeIt removes exactly the listener instances that setDoc added.
	 */
	private MyDocumentListener docListener = new MyDocumentListener();
	private EqPanelUndoableEditListener undoListener = new EqPanelUndoableEditListener();
	PrintableEditorPane editorPane;
	BorderLayout borderLayout1 = new BorderLayout();

	public static String id = "elvimex.EquationPanel";

	@Override
	public void init() {
	}

	/**
	 * Preference keys of the form General.<name>; they are used both to register with the notifier
	 * and as the action commands that somethingChanged compares against.
	 */
	private String fontChangedStr = prefStrs.General + "." + prefStrs.Font;
	private String showGraphIconsStr = prefStrs.General + "."
			+ prefStrs.ShowGraphIcons;
	private String fontSizeStr = prefStrs.General + "."
			+ prefStrs.EquationsFontSize;

	private ElviMex app = ElviMex.app;

	public EquationPanel() throws Exception {
		// set Font Now
		editorPane = new PrintableEditorPane(this);
		setName(cn.equationsStr);
		set_title_suffix(cn.equationsStr);

		// Runs the font handler directly, but it only takes effect if doc is already set;
		// otherwise setDoc applies the font later.
		ActionEvent ae = new ActionEvent(this, 0, fontChangedStr);
		somethingChanged(ae);
		jbInit();
		ElviMex.app.notifier.addMadonnaListener(this, fontChangedStr);
		ElviMex.app.notifier.addMadonnaListener(this, fontSizeStr);
		ElviMex.app.notifier.addMadonnaListener(this, "runStarted");
		ElviMex.app.notifier.addMadonnaListener(this, "runStopped");
		ElviMex.app.notifier.addMadonnaListener(this, showGraphIconsStr);
		mp_which = MultiPanel.MP_LEFT;
	}

	@Override
	protected boolean isClosable() {
		return false;
	}

	public void insertImage(String imagePath) {
		editorPane.insertImage(imagePath);
	}

	@Override
	public void insertImage() {
		editorPane.insertImage();
	}

	public void insertGraphStatement() {
		// The graph text is inserted only when the dialog reports ok after setVisible returns;
		// insertEquations puts it at the caret and refreshes the graph icons.
		UIGraphInputDialog gid = new UIGraphInputDialog(null, null, "", "");
		gid.setVisible(true);
		if (gid.ok) {
			String str = gid.getFullGraphStr();
			insertEquations(str);
		}
	}

	@Override
	public Document getNotifyDocument() {
		return getDoc();
	}

	@Override
	public void somethingChanged(ActionEvent ae) {
		String command;
		Document sourceDoc = null;
		command = ae.getActionCommand();
		Object source = ae.getSource();
		if (source instanceof Document) {
			sourceDoc = (Document) source;
		}

		// Both font keys re-read the document's equation font, so a size change and a face change
		// are handled the same way; with no doc there is nothing to apply. Run start and stop are
		// accepted but do nothing here.
		if (command.equals(fontChangedStr)) {
			if (doc != null) {
				Font font = doc.get_eqn_font();
				editorPane.setFont(font);
			}
		} else if (command.equals(fontSizeStr)) {
			if (doc != null) {
				Font font = doc.get_eqn_font();
				editorPane.setFont(font);
			}
		} else if (command.equals("runStarted")) {
		} else if (command.equals("runStopped")) {
		} else if (command.equals(showGraphIconsStr)) {
			updateShowGraphIcons();
		}

	}

	@Override
	public void setDoc(Document newdoc) {
		// Only a change to a different, non-null document applies its font, makes the pane
		// editable and attaches the listeners; setting null just clears doc.
		if (newdoc != doc) {
			doc = newdoc;
			if (doc != null) {
				Font font = doc.get_eqn_font();
				setEquationsFont(font);
				editorPane.setEditable(true);
				editorPane.getDocument().addDocumentListener(docListener);
				editorPane.getDocument().addUndoableEditListener(undoListener);
			}
		}
	}

	/**
	 * Makes the pane read-only and marks the title as linked.
	 */
	public void linkFlowchart(Flowchart fc) {
		editorPane.setEditable(false);
		set_title_suffix(cn.equationsStr + " linked to flowchart");
	}

	private void jbInit() throws Exception // Size, Position Control
	{
		setBackground(Color.white);
		setMinimumSize(new Dimension(150, 100));
		setPreferredSize(new Dimension(200, 400));
		editorPane.setMinimumSize(new Dimension(10, 10));

		setLayout(borderLayout1);
		JScrollPane scrollPane = new JScrollPane(editorPane);
		add(scrollPane, BorderLayout.CENTER);
		// Places the caret at the start before asking for focus.
		editorPane.select(0, 0);
		editorPane.requestFocus();
	}

	/**
	 * Returns -1 so balance can sound the bell and report failure in one statement.
	 */
	private int beep() {
		Toolkit.getDefaultToolkit().beep();
		return -1;
	}

	/**
	 * One brace pair found by balance; start or end is -1 when that side is missing, and level is
	 * the nesting depth before the opening brace.
	 */
	class BracePair {
		int level;
		int start;
		int end;

		public BracePair(int level, int start, int end) {
			super();
			this.level = level;
			this.start = start;
			this.end = end;
		}
	}

	/**
	 * Selects the brace pair that encloses the current selection, returning 0 on success and -1
	 * after beeping otherwise. Example: in "{a{b}c}" with the caret at 3, the pairs (level 0,
	 * 0..6) and (level 1, 2..4) are recorded; the backward scan meets (1, 2..4) first, which
	 * starts at 2 ≤ 3 and ends at 4 ≥ 3, so "{b}" is selected as 2..5.
	 */
	public int balance() // balance selected equations
	{

		int start = editorPane.getSelectionStart();
		int end = editorPane.getSelectionEnd();

		String text = editorPane.getText();
		int k, level = 0, maxLevel = 0;
		Vector<BracePair> braceList = new Vector<BracePair>();
		// Each '{' records its nesting level. A '}' fills in the end of the first still-open pair at
		// the matching level, or records a pair with no start when the level goes negative.
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (ch == '{') {
				braceList.addElement(new BracePair(level, i, -1));
				level++;
			} else if (ch == '}') {
				level--;
				BracePair foundbp = null;
				for (k = 0; k < braceList.size(); k++) {
					BracePair bp = braceList.elementAt(k);
					if (bp.level == level && bp.end < 0) {
						foundbp = bp;
						break;
					}
				}
				if (foundbp != null) {
					foundbp.end = i;
				} else {
					braceList.addElement(new BracePair(level, -1, i));
				}
			}
		}
		// Pairs that start at or before the selection start are checked from the most recently
		// recorded backwards: a broken one (missing start or end, or negative level) ends the
		// search with an error, one ending at or after the selection end is selected, and one
		// ending earlier is passed over.
		for (k = braceList.size() - 1; k >= 0; k--) {
			BracePair bp = braceList.elementAt(k);
			if (bp.start <= start) {
				if (bp.start < 0 || bp.end < 0 || bp.level < 0) {
					JOptionPane
							.showMessageDialog(null,
									"Error - braces do not balance!", "error",
									JOptionPane.ERROR_MESSAGE);
					return beep();
				} else if (bp.end >= end) // found pair
				{
					// The +1 includes the closing brace in the selection.
					editorPane.select(bp.start, bp.end + 1);
					return 0;
				}
			}
		}
		// No enclosing pair, for example a selection outside all braces, also beeps and returns
		// -1.
		return beep();
	}

	@Override
	public JEditorPane getEditor() {
		return editorPane;
	}

	@Override
	public boolean canSave() {
		return true;
	}

	@Override
	public void saveMe(BufferedWriter bw) throws IOException, Exception {

		bw.write(getIdInBracketsNl());

		super.saveMe(bw);

		// The equation text is written only when the document has no flowchart; otherwise only the
		// DocPanel part goes between the tags.
		if (doc.getFlowchart() == null) {
			editorPane.saveMe(bw);
		}
		bw.write(getNotIdInBracketsNl());
		bw.write("\n");
	}

	@Override
	public void loadMe(LineNumberReader br) throws IOException,
			IllegalAccessException, InstantiationException, ParseException,
			ClassNotFoundException, Exception
	{
		boolean done = false;

		// Reads until this panel's closing tag; unrecognised lines are skipped, and running out of
		// input throws a ParseException carrying the current line number.
		while (!done) {
			String line = br.readLine();
			if (line == null)
				throw new ParseException("" + br.getLineNumber());
			else if (line.startsWith("<DocPanel>")) {
				super.loadMe(br);
			} else if (line.startsWith(getNotIdInBrackets())) {
				done = true;
			} else if (line.startsWith(getIdInBrackets("jeditorpane"))) {
				editorPane.loadMe(br);
			}
		}

		// Compiles the model once the whole section, including the equation text, has been read.
		doc.compile_model(false);
	}

	/**
	 * Any insert, removal or attribute change in the pane marks the model unavailable and the
	 * document dirty; failures are reported rather than thrown, so typing continues.
	 */
	protected class MyDocumentListener implements DocumentListener {
		@Override
		public void insertUpdate(DocumentEvent e) {
			if (doc != null) {
				try {
					doc.setModelUnavailable();
					doc.setDirty(true);
				} catch (Exception ex) {
					app.debug.report(ex);
				}
			}
		} /* insertUpdate */

		@Override
		public void removeUpdate(DocumentEvent e) {
			if (doc != null) {
				try {
					doc.setModelUnavailable();
					doc.setDirty(true);
				} catch (Exception ex) {
					app.debug.report(ex);
				}
			}
		} /* removeUpdate */

		@Override
		public void changedUpdate(DocumentEvent e) {
			if (doc != null) {
				try {
					doc.setModelUnavailable();
					doc.setDirty(true);
				} catch (Exception ex) {
					app.debug.report(ex);
				}
			}
		}
	}

	/**
	 * Adapts a Swing text edit to the application's Undoable so equation edits share the app-wide
	 * undo history under the label Equation.
	 */
	class UndoNodeEqPanel extends Undoable {
		UndoableEdit ed;

		public UndoNodeEqPanel(UndoableEdit _ed) {
			ed = _ed;
		}

		@Override
		public String getText() {
			return "Equation";
		}

		@Override
		public void undo() {
			ed.undo();
		}

		@Override
		public void redo() {
			ed.redo();
		}
	}

	protected class EqPanelUndoableEditListener implements UndoableEditListener {
		@Override
		public void undoableEditHappened(UndoableEditEvent ev) {
			try {
				UndoableEdit e = ev.getEdit();
				UndoNodeEqPanel node = new UndoNodeEqPanel(e);
				UndoManager1 um = ElviMex.app.getUndoManager();
				if (um != null) {
					um.addElement(node);
				}
				ElviMex.app.editMenu.updateUndoRedoState();
			} catch (Exception ex) {
				app.debug.report(ex);
			}
		} /* undoableEditHappened */
	}

	@Override
	public void undoFinished() {
	}

	@Override
	public void redoFinished() {
	}

	@Override
	public boolean canPrint() {
		return true;
	}

	@Override
	public void print() {
		// invokeLater calls this object's run method on the event dispatch thread, so the print
		// dialog and printing happen there; cancelling the dialog prints nothing and print
		// failures are reported.
		Thread printEquationsThread = new Thread("PrintEquations") {
			@Override
			public void run() {
				PrinterJob job = ElviMex.app.getPrinterJob();
				job.setPrintable(editorPane);
				if (job.printDialog()) {
					try {
						job.print();
					} catch (Exception ex) {
						app.debug.report(ex);
					}
				}
			}
		};
		try {
			SwingUtilities.invokeLater(printEquationsThread);
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	}

	@Override
	public boolean canExport() {
		return true;
	}

	@Override
	public void saveAs() throws IOException {
		String dir = ElviMex.app.lastSaveDir;

		FileDialog dlg = new FileDialog(ElviMex.app,
				"Save Equations as Text", FileDialog.SAVE);
		dlg.setFilenameFilter(new EqFilenameFilter());
		dlg.setDirectory(dir);
		dlg.setVisible(true);
		// A null file name means the dialog was cancelled, and nothing is written.
		if (dlg.getFile() == null)
			return;

		String path = new File(dlg.getDirectory(), dlg.getFile()).getPath();

		File file;
		if ((file = new File(path)) != null) {
			// Appends .txt when missing, so choosing "notes" writes notes.txt.
			if (!file.getName().endsWith(".txt")) {
				file = new File(file.getAbsolutePath() + ".txt");
			}
	
			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			boolean done = false;
			String line;
			String text = editorPane.getText();
			// Copies the text line by line so every line, the last included, ends with the
			// platform line separator.
			BufferedReader br = new BufferedReader(new StringReader(text));
			String sep = System.getProperty("line.separator");
	
			while (!done) {
				line = br.readLine();
				if (line == null)
					done = true;
				else {
					bw.write(line + sep);
				}
			}
			bw.close();
		}
	}

	@Override
	public void printPreview() {
		@SuppressWarnings("unused")
		PrintPreview pv = new PrintPreview(ElviMex.app, ElviMex.app
				.getPrinterJob(), ElviMex.app.getPageFormat(), editorPane, getName() + " - Print Preview");
	}

	DefaultHighlighter.DefaultHighlightPainter redPainter = 
		new DefaultHighlighter.DefaultHighlightPainter(Color.red);
	
	/**
	 * Highlights and scrolls to a range given in UTF-8 bytes of the pane's text; it is queued with
	 * invokeLater so it runs on the event dispatch thread.
	 */
	class Selector implements Runnable
	{
		int offset, length;
		public Selector(int offset, int length)
		{
			this.offset = offset;
			this.length = length;
		}
		@Override
		public void run()
		{
			try {
			String text = editorPane.getText();
			int textlength = text.length();
			// When the full equations text is more than one character longer than the pane's text,
			// no highlight is drawn and the view does not scroll.
			if( editorPane.getFullText().length()>(textlength+1) )
			{
				return;
			}

			// offset and length count UTF-8 bytes; map them to character positions
			int sum = 0;
			int cOffset = -1;
			int cLength = -1;			
			int c;
			// sum holds the UTF-8 byte count of the characters before i; cOffset becomes the first
			// index whose byte position reaches offset, and cLength the distance to the first
			// index reaching offset+length. Example: in "éx" with offset 2 and length 1, é adds 2
			// bytes, so x at index 1 gives cOffset 1; the end is never reached inside the loop, so
			// cLength falls back to 1.
			for(int i=0; i<textlength; i++)
			{
				c = text.codePointAt(i);
				int charCount = Character.charCount(c);
				// Each surrogate pair met lowers the byte target by 2 before the comparisons,
				// whether it lies before or after the target.
				if( charCount == 2 )
				{
					// surrogates pair - decrement offset for each!
					offset -= 2;
				}
				if( cOffset<0 && sum>=offset )
				{
					cOffset = i;
				}
				if( sum>=(offset+length) )
				{
					cLength = i - cOffset;
					break;
				}
				
				// UTF-8 lengths by code point range: 1, 2, 3 or 4 bytes.
				if( c<=0x7F )
				{
					sum++;
				}else if( c<=0x07FF )
				{
					sum += 2;
				}else if( c<=0xFFFF )
				{
					sum += 3;
				}else if( c<=0x1FFFFF )
				{
					sum += 4;
				}
				// Skips the low surrogate so the pair is counted once.
				if( Character.charCount(c)==2 )
				{
					i++;
				}
			}
			
			// When the range runs past the end of the text, the raw byte values are used as
			// character positions.
			if( cOffset<0 ) cOffset = offset;
			if( cLength<0 ) cLength = length;

			// A start within the text or right at its end is highlighted and scrolled into view; a
			// start past the end highlights the last character instead.
			if( cOffset<=textlength )
			{
				editorPane.highlightText(cOffset, cLength);
				Rectangle2D rect2D = editorPane.modelToView2D(cOffset);
				if( rect2D!=null )
				{
					editorPane.scrollRectToVisible( (Rectangle) rect2D);
				}
			}else
			{
				cOffset = textlength - 1;
				cLength = 1;
				editorPane.highlightText(cOffset, cLength);
				Rectangle2D rect2D = editorPane.modelToView2D(cOffset);
				if( rect2D!=null )
				{
					editorPane.scrollRectToVisible( (Rectangle) rect2D);
				}
			}
			}catch(Exception ex){
				app.debug.report(ex);
			}
		}
	}
	
	/**
	 * Queues the selection so it runs on the event dispatch thread after the events already
	 * pending.
	 */
	public void selectEquationsByOffset(int offset, int length) 
	{
		Selector selector = new Selector(offset, length);
		SwingUtilities.invokeLater(selector);
	}

	/**
	 * Line numbers index the root element's children, and a missing line counts as offset 0. The
	 * range runs from the start of startLine to the start of endLine, so equal lines give a
	 * zero-length highlight; a negative line number selects nothing.
	 */
	public void selectEquationsByStartline(int startLine, int endLine) {
		Element startElement, endElement;
		int myStartLine = startLine;
		int myEndLine = endLine;

		StyledDocument textdoc = editorPane.getStyledDocument();
		Element root = textdoc.getDefaultRootElement();

		if (myStartLine >= 0 && myEndLine >= 0) {
			startElement = root.getElement(myStartLine);
			endElement = root.getElement(myEndLine);

			int start_off = 0;
			int end_off = 0;

			if (startElement != null) {
				start_off = startElement.getStartOffset();
			}
			if (endElement != null) {
				end_off = endElement.getStartOffset();
			}

			String text = editorPane.getText();
			// Character offsets become UTF-8 byte counts for Selector: with lines "é" and "x",
			// startLine 1 starts at character 2, whose prefix "é\n" is 3 bytes.
			int byteStart = text.substring(0, Math.min(start_off, text.length())).getBytes(StandardCharsets.UTF_8).length;
			int byteEnd = text.substring(0, Math.min(end_off, text.length())).getBytes(StandardCharsets.UTF_8).length;
			Selector selector = new Selector(byteStart, (byteEnd - byteStart));
			SwingUtilities.invokeLater(selector);
		}
	}

	/**
	 * A fixed 90 by 28 button whose icon is resource/<is>.gif, looked up relative to this class;
	 * without the icon it prints a notice and shows only the tooltip text as its label.
	 */
	class RunButton extends JButton {

		public RunButton(String toolTip, String is) {
			Dimension dim = new Dimension(90, 28);
			setPreferredSize(dim);
			setMaximumSize(dim);
			setMinimumSize(dim);
			setToolTipText(toolTip);
			String iconStr = new String(is);
			iconStr = iconStr + ".gif";
			ImageIcon icon = null;
			if (iconStr != null) {
				URL r = null;
				r = getClass().getResource("resource/" + iconStr);
				if (r != null) {
					icon = new ImageIcon(r);
				}
				if (icon == null) {
					System.out.println("Resource not found: " + iconStr);
					setText(toolTip);
				} else {
					setText(toolTip);
					setIcon(icon);
				}
			}
		}
	}

	private void updateShowGraphIcons() {
		// Icons default to on when the preference is unset.
		boolean showGraphIcons = ElviMex.app.prefs.getAsBoolean(showGraphIconsStr,
				true);
		showGraphIcons(showGraphIcons);
	}

	public void setEquations(String text) {
		editorPane.setText(text);
		// Re-applies the icon preference, which rebuilds the pane from the new text when icons are
		// on.
		updateShowGraphIcons();
	}

	/**
	 * Holds the pending piece of text; showGraphIcons writes into it and flush empties it.
	 */
	private ByteArrayOutputStream bos = new ByteArrayOutputStream();
	private boolean showingGraphIcons;

	/**
	 * Inserts the pending text at the caret: comments verbatim, and other text as a graph icon
	 * panel plus a newline when icons are on and it parses as a graph statement, or else verbatim.
	 * A parse exception prints its cause, and the buffer is reset in every case.
	 */
	private void flush(boolean isComment) {
		// Decodes the buffer with the platform default charset.
		String str = bos.toString();

		if (isComment) {
			editorPane.insertString(str);
		} else {
			GraphStatement gs;
			try {
				gs = new GraphStatement(str);
				if (showingGraphIcons && gs.isGraphStatement()) {
					GraphIconPanel gip = new GraphIconPanel(doc, gs.varName,
							gs.formula, gs.data);
					int caretPos = -1;
					int startOffset = editorPane.getCaretPosition();
					// An out-of-range caret is moved to the end of the text before the icon is
					// inserted.
					if (startOffset < 0
							|| startOffset > editorPane.getText().length())
						startOffset = editorPane.getText().length();
					editorPane.setCaretPosition(startOffset);
					editorPane.insertComponent(gip);

					// add newline after graph icon
					try {
						caretPos = editorPane.getCaretPosition();
						editorPane.getDocument().insertString(caretPos, "\n",
								null);
					} catch (BadLocationException ex) {
						app.debug.report(ex);
					}
				} else {
					editorPane.insertString(str);
				}
			} catch (Exception ex) {
				String exstr = "Exception: " + ex.getCause();
				System.out.println(exstr);
			}
		}
		bos.reset();
	}

	/**
	 * Turning icons on rebuilds the pane from the full text, one line at a time. Text from ';' to
	 * the end of the line, and text between '{' and '}', is treated as a comment, and any pending
	 * statement is flushed first. The scans for '\n' and '}' stop at the end of the text if the
	 * closing character is missing.
	 */
	public void showGraphIcons(boolean on) {
		int i;
		char ch;
		showingGraphIcons = on;
		if (on) {
			String text = getEquations();
			editorPane.setText("");

			i = 0;
			// Ordinary characters gather into the pending statement, which is flushed at each
			// newline with the newline included. Example: "y = 1 ; note\n" flushes "y = 1 " as a
			// statement, then "; note\n" as a comment.
			while (i < text.length()) {
				ch = text.charAt(i++);

				if (ch == ';') {
					flush(false);

					bos.write(ch);
					while (ch != '\n' && i < text.length()) {
						ch = text.charAt(i++);
						bos.write(ch);
					}
					flush(true);
					bos.reset();

				} else if (ch == '{') {
					// Braced text is a comment even across lines; the statement before it is
					// flushed first.
					flush(false);
					bos.write(ch);
					while (ch != '}' && i < text.length()) {
						ch = text.charAt(i++);
						bos.write(ch);
					}
					flush(true);
				} else {
					if (ch == '\n') {
						bos.write(ch);
						flush(false);
					} else {
						bos.write(ch);
					}
				}
			}
			// Flushes the last statement when the text does not end with a newline.
			flush(false);
		} else {
			// Turning icons off restores the full text as plain text.
			String text = getEquations();
			editorPane.setText(text);
		}
	}

	public void appendEquations(String appendStr) {
		// The caret is moved to the end so the new text lands after the existing equations.
		int len = editorPane.getText().length();
		editorPane.setCaretPosition(len);
		editorPane.insertString(appendStr);
		updateShowGraphIcons();
	}

	public void insertEquations(String insertStr) {
		editorPane.insertString(insertStr);
		updateShowGraphIcons();
	}

	public void setEquationsFont(Font font)
	{
		editorPane.setFont(font);
	}

	public Font getEquationsFont()
	{
		return editorPane.getFont();
	}

	public String getEquations() /* get equations text */
	{
		return editorPane.getFullText();
	}

	/**
	 * Model panel whose selected page icon drives the equation highlight on repaint.
	 */
	private ModelPanel mp = null;

	public void setModelPanel(ModelPanel mp) {
		this.mp = mp;
	}

	private PageEntry selected;

	private void updateEquationHilighter() {
		try {
			PageEntry pe = null;
			PageView view = (PageView) mp.contained();
			if (view != null) {
				pe = view.getSelectedIcon();
			}
			if (pe != null) {
				pe = pe.getOriginal();
			}
			if (pe != selected) {
				selected = pe;
				int startLine = 0, endLine = 0;
				if (selected != null) {
					startLine = selected.getEqnStartLine();
					endLine = selected.getEqnEndLine();
				}
				mp.doc.selectEquationsByStartline(startLine, endLine);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void paint(Graphics gr) {
		// Checked on each repaint; updateEquationHilighter does nothing while the selection stays
		// the same.
		if (mp != null) {
			updateEquationHilighter();
		}
		super.paint(gr);
	}
}
