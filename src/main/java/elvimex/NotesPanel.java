/*
 * Shows the notes editor that belongs to a Document inside a scrolling panel, with font, size and
 * style controls in NotesButtonPanel. setDoc binds the Document's editor, builds the layout and
 * registers listeners, and closeIt removes them again. Each edit marks the Document dirty and is
 * pushed as an undo node to the application's undo manager. Caret moves update the controls
 * through showAttributes, and control actions style the text through setAttributeSet. The shared
 * m_skipUpdate flag stops those two paths from feeding back into each other. The panel is saved as
 * a bracketed block around the DocPanel state, and saveAs exports the editor text to a file.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.undo.UndoableEdit;

import utils.PrintPreview;
import utils.PrintableEditorPane;

public class NotesPanel extends DocPanel implements CaretListener {

  private PrintableEditorPane jep;
  private MyDocumentListener docListener = new MyDocumentListener();
  private NotesPanelUndoableEditListener undoListener =
			new NotesPanelUndoableEditListener();

  private boolean firstTime = true;
  private BorderLayout borderLayout1 = new BorderLayout();
  private NotesButtonPanel buttonPanel;
  public static String id = "elvimex.NotesPanel";
  protected boolean m_skipUpdate;

  private ElviMex app = ElviMex.app;

  private JScrollPane scrollPane;

  /**
   * The editor comes from the Document and outlives this panel, so both listeners must be detached
   * here. Otherwise a later panel on the same document would add its own copies, and each edit
   * would mark dirty and reach the undo manager twice.
   */
  public void closeIt() {
    if (jep != null) {
      jep.getDocument().removeDocumentListener(docListener);
      jep.getDocument().removeUndoableEditListener(undoListener);
    }

    super.closeIt();
  }

  public void init() {
      jep.setCaretPosition(0);
  }

  public void paint(Graphics g) {
    super.paint(g);
    // Runs only once, on the first paint after layout, so the view starts scrolled to the top of
    // the text at offset 0.
    if (firstTime) {
	int offset = 0;
	try {
	    Rectangle rect = (Rectangle)jep.modelToView2D(offset);
	    if (rect != null) {
		jep.scrollRectToVisible(rect);
	    }
	} catch (BadLocationException e) {
	    e.printStackTrace();
	}
	firstTime = false;
    }
  }

  /**
   * Updates the toolbar to reflect the document's current
   * character attributes settings.
   */
  protected void showAttributes(int position) {

      // Moving the combo boxes and toggle buttons below fires actionPerformed. While this flag is
      // true, setAttributeSet returns early, so syncing the controls does not write their values
      // back into the text.
      m_skipUpdate = true;
      AttributeSet attr;
      StyledDocument m_doc = (StyledDocument)jep.getDocument();

      // Reads the attributes of the character at the caret offset passed in. This is the style the
      // controls should show.
      attr = m_doc.getCharacterElement(position).getAttributes();

      String name = StyleConstants.getFontFamily(attr);
      String buttonFontName = (String) buttonPanel.fontChoice.getSelectedItem();
      if (!buttonFontName.equals(name))
	  buttonPanel.fontChoice.setSelectedItem(name);

      int size = StyleConstants.getFontSize(attr);
      // The size items are strings such as "12", so the current item is parsed before it is
      // compared with the document's integer size.
      int buttonFontSize = Integer.parseInt((String) buttonPanel.sizeChoice.getSelectedItem());
      if (buttonFontSize != size)
	  buttonPanel.sizeChoice.setSelectedItem(""+size);

      boolean bold = StyleConstants.isBold(attr);
      if (bold != buttonPanel.boldButton.isSelected())
	  buttonPanel.boldButton.setSelected(bold);

      boolean italic = StyleConstants.isItalic(attr);
      if (italic != buttonPanel.italicButton.isSelected())
	  buttonPanel.italicButton.setSelected(italic);

      boolean underline = StyleConstants.isUnderline(attr);
      if (underline != buttonPanel.underlineButton.isSelected())
	  buttonPanel.underlineButton.setSelected(underline);

      m_skipUpdate = false;
  }

  /**
   * e.getDot() is the caret offset, so each caret move or selection change refreshes the controls.
   */
  public void caretUpdate(CaretEvent e) {
      showAttributes(e.getDot());
  }

  /**
   * Wraps one Swing text edit so the application undo manager can undo or redo it and list it
   * under the label "Notes".
   */
  class UndoNodeNotesPanel extends Undoable {
    UndoableEdit ed;
    public UndoNodeNotesPanel(UndoableEdit _ed) {ed = _ed;}
    public String getText() {return "Notes";}
    public void undo() {ed.undo();}
    public void redo() {ed.redo();}
  }

  protected class NotesPanelUndoableEditListener
    implements UndoableEditListener {

    /**
     * Each Swing edit becomes its own undo node. If the application has no undo manager, the edit
     * is dropped. Any failure is reported instead of being thrown back into the document's edit
     * handling.
     */
    public void undoableEditHappened(UndoableEditEvent ev) {
      try {
	UndoableEdit e = ev.getEdit();
	UndoNodeNotesPanel node = new UndoNodeNotesPanel(e);
	UndoManager1 um = ElviMex.app.getUndoManager();
	if (um != null) {
	  um.addElement(node);
	}
      } catch (Exception ex) {
	app.debug.report(ex);
      }
    }
  }

	public NotesPanel() {
		try {
			setName(cn.notesStr);
			set_title_suffix(cn.notesStr);
			storeName = false;
			mp_which = MultiPanel.MP_MIDDLE;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

  protected boolean isClosable() {
      return true;
  }

  /**
   * Draws a 100x100 white image with the text "test" and a diagonal line from corner to corner,
   * then inserts it into the editor.
   */
  public void testBufferedImage() {
    BufferedImage bImage = new BufferedImage(100,100, BufferedImage.TYPE_INT_RGB);
    Graphics g = bImage.getGraphics();
    g.setColor(Color.white);
    g.fillRect(0,0,100,100);
    g.setColor(Color.black);
    g.drawString("test",5,50);
    g.drawLine(0,0, 100, 100);
    jep.insertImage(bImage);
  }

  public void setDoc(Document newdoc) {
    try {
      // Nothing happens when the same Document is set again. A new Document rebuilds the layout
      // around its own editor and attaches this panel's listeners to that editor's text model.
      if (doc != newdoc) {
	      doc = newdoc;
	      if (doc != null) {
		jep = doc.notesEditor;
		jbInit();
		jep.setDocPanel(this);
		jep.getDocument().addDocumentListener(docListener);
		jep.getDocument().addUndoableEditListener(undoListener);
	      }
	}
      }catch (Exception e) {
      }
  }


  /**
   * Builds a font list, a size list and three style toggles. Each control uses this one listener,
   * which builds a single-attribute set and applies it.
   */
  class NotesButtonPanel extends JPanel implements ActionListener {
      String[] fontNames = {"dialog", "serif", "sansserif", "monospaced"};
    String[] sizes = { "8", "10", "12", "14", "16", "18", "20", "24",
 			   "36", "48" };

    DocPanel parent;
    JComboBox fontChoice = new JComboBox();
    JComboBox sizeChoice = new JComboBox();

    public JToggleButton boldButton = new JToggleButton("bold");
    public JToggleButton italicButton = new JToggleButton("italic");
    public JToggleButton underlineButton = new JToggleButton("underline");


      public NotesButtonPanel(DocPanel parent) {

	  this.parent = parent;

		setLayout(new FlowLayout());

		for (int i = 0; i < fontNames.length; i++) {
			String p = fontNames[i];
			fontChoice.addItem(p);
		}
		for (int i = 0; i < sizes.length; i++) {
			String p = sizes[i];
			sizeChoice.addItem(p);
		}

		add(fontChoice);
		fontChoice.addActionListener(this);
		add(sizeChoice);
		sizeChoice.addActionListener(this);

		add(boldButton);
		boldButton.addActionListener(this);
		add(italicButton);
		italicButton.addActionListener(this);
		add(underlineButton);
		underlineButton.addActionListener(this);
	    }

      /**
       * Applies the given attributes to the current selection, or to the
       * input attributes when nothing is selected.
       */
      protected void setAttributeSet(SimpleAttributeSet attr) {

	// Set by showAttributes while it syncs the controls, so those changes are not applied to the
	// text.
	if (m_skipUpdate) {
	  return;
	}

	StyledDocument doc = jep.getStyledDocument();
	StyledEditorKit kit = jep.getSEKit();

	int xStart = jep.getSelectionStart();
	int xFinish = jep.getSelectionEnd();

	// With a selection, say offsets 5 to 12, the attributes are merged into 7 characters;
	// replace=false keeps their other attributes. With no selection, the input attributes are
	// changed, so only text typed next gets the style.
	if (xStart != xFinish) {
	    doc.setCharacterAttributes(xStart, xFinish - xStart, attr, false);
	} else {
	  MutableAttributeSet inputAttributes = kit.getInputAttributes();
	  inputAttributes.addAttributes(attr);
        }

      }

	public void actionPerformed(ActionEvent ae) {
	    SimpleAttributeSet attr = new SimpleAttributeSet();
	    // Only the control that fired adds its attribute, so a bold click changes bold alone and
	    // leaves font and size as they are.
	    if (ae.getSource() == sizeChoice) {
		int size = Integer.parseInt((String) sizeChoice.getSelectedItem());
		StyleConstants.setFontSize(attr, size);
	    } else if (ae.getSource() == fontChoice) {
		String fontName = (String) fontChoice.getSelectedItem();
		StyleConstants.setFontFamily(attr, fontName);
	    } else if (ae.getSource() == boldButton) {
		StyleConstants.setBold(attr, boldButton.isSelected());
	    } else if (ae.getSource() == italicButton) {
		StyleConstants.setItalic(attr, italicButton.isSelected());
	    } else if (ae.getSource() == underlineButton) {
		StyleConstants.setUnderline(attr, underlineButton.isSelected());
	    }
	    setAttributeSet(attr);
	    // Gives focus back to the editor after a control is clicked, so typing goes on at the
	    // caret.
	    jep.grabFocus();
	}
    }

  private void jbInit() throws Exception  {
    this.setLayout(borderLayout1);

    WrapPanel panel = new WrapPanel(jep, true);
    scrollPane = new JScrollPane(panel);
    // Scrolls 10 pixels per arrow click.
    scrollPane.getVerticalScrollBar().setUnitIncrement(10);

    buttonPanel = new NotesButtonPanel(this);
    this.add(scrollPane, BorderLayout.CENTER);

    this.setMinimumSize(new Dimension(200, 100));
    this.setPreferredSize(new Dimension(400, 400));

    // Registers the panel as caret listener, which links caret moves to showAttributes.
    jep.addCaretListener(this);

  }


  protected class MyDocumentListener implements DocumentListener
  {

    public MyDocumentListener() {
    }

    /**
     * Any insertion marks the owning Document as changed. Failures are reported rather than thrown
     * into the text model.
     */
    public void insertUpdate(DocumentEvent e) {
      if (doc != null) {
	try {
	    doc.setDirty(true);
	} catch (Exception ex) {
	  app.debug.report(ex);
        }
      }
    }

    public void removeUpdate(DocumentEvent e) {
      if (doc != null) {
	try {
	    doc.setDirty(true);
	} catch (Exception ex) {
	  app.debug.report(ex);
        }
      }
    }

    public void changedUpdate(DocumentEvent e) {
      if (doc != null) {
	try {
	    // Attribute-only changes skip marking dirty while firstTime is still true. The flag is
	    // shared with paint, so once either the first paint or the first such event has cleared
	    // it, each later style change marks the document dirty.
	    if (!firstTime) {
		doc.setDirty(true);
	    }
	    firstTime = false;
	} catch (Exception ex) {
	  app.debug.report(ex);
        }
      }
    }
  }


  public JEditorPane getEditor() {
    return jep;
    }
  public void insertImage() {
    jep.insertImage();
  }

  public void insertString(String str) {
    jep.insertString(str);
  }

  public void insertImage(String imagePath) {
    jep.insertImage(imagePath);
  }

public boolean canSave() {
	return true;
}

/**
 * Writes the DocPanel state between this panel's opening and closing bracketed id lines. loadMe
 * reads that same layout back.
 */
public void saveMe(BufferedWriter bw) throws IOException, Exception {
    bw.write(getIdInBracketsNl());
    super.saveMe(bw);
    bw.write(getNotIdInBracketsNl());
}

  public void loadMe(LineNumberReader br) throws IOException, IllegalAccessException,
  							InstantiationException, ParseException, ClassNotFoundException, Exception {
	boolean done = false;
	String line;
	// Reads lines until the closing id line or the end of the stream. A "<DocPanel>" line hands
	// the reader to DocPanel.loadMe for the nested block, and any other line is skipped.
	while (!done) {
		  line = br.readLine();
		  if (line == null) break;
		  if (line.startsWith("<DocPanel>")) {
			  super.loadMe(br);
		  } else
		  if (line.startsWith(getNotIdInBrackets())) {
			  done = true;
		  }
	}
  }

  public boolean canExport() {
        return true;
  }

  public boolean canPrint() {
        return true;
  }

  public void print() {

    // The print dialog and the job run on their own thread, so the calling thread returns at once.
    // Print errors are reported from that thread.
    Thread printThread = new Thread("NotesPanel.print") {
	public void run() {
	    PrinterJob job = ElviMex.app.getPrinterJob();
	    job.setPrintable(jep);
	    if (job.printDialog()) {
		try {
		    job.print();
  		} catch (Exception ex) {
		    app.debug.report(ex);
  		}
  	    }
    }
    };
    printThread.start();


  }

  public void saveAs() throws IOException {
    String dir = ElviMex.app.lastSaveDir;
    FileDialog dlg = new FileDialog(ElviMex.app, "Save Notes", FileDialog.SAVE);
    dlg.setFilenameFilter(new NotesFilenameFilter());
    dlg.setDirectory(dir);
    dlg.setVisible(true);
    // A cancelled dialog returns a null file name, and nothing is written.
    if (dlg.getFile() == null) return;

    File file = new File(dlg.getDirectory(), dlg.getFile());
    if (file != null) {
      // Adds the extension when the chosen name lacks it, so "notes" is saved as "notes.txt".
      if (!file.getName().endsWith(".txt")) {
	file = new File(file.getAbsolutePath() + ".txt");
      }

	  BufferedWriter bw = new BufferedWriter(new FileWriter(file));
	  boolean done = false;
	  String text = jep.getText();
	  BufferedReader br = new BufferedReader(new StringReader(text));
	  String line;
	  String sep = System.getProperty("line.separator");
	  // Copies the editor text line by line. readLine drops each line ending, and the platform
	  // separator is written after every line, the last one included.
	  while (!done) {
	      line = br.readLine();
	      if (line == null) {
		  done = true;
	      } else {
		  bw.write(line + sep);
	      }
	  }
	  bw.close();
    }
  }

  public void printPreview() {
    new PrintPreview(ElviMex.app, ElviMex.app.getPrinterJob(), ElviMex.app.getPageFormat(),
		     			jep, getName() + " - Print Preview", false);
  }
  public void undoFinished(){}
  public void redoFinished(){}
}
