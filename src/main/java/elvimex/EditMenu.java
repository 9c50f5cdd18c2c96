/*
 * Builds the application's Edit menu and routes each of its commands to whichever component holds
 * permanent keyboard focus. The focus owner may be a styled editor pane, a table, or a PageView,
 * and it decides what undo, clipboard, find/replace, text styling and image-copy commands act on.
 * A hidden JTextPane supplies Swing's standard editor actions, which the Cut, Copy, Paste and
 * Select All wrappers fall back to. Each time the menu opens, refreshMenu recomputes which items
 * are enabled, and the undo/redo actions read the application's undo manager. Every handler
 * catches its exceptions and reports them through app.debug rather than letting them reach Swing.
 */
package elvimex;

import graph.COutputFrame;
import graph.COutputView;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.JTextComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import utils.ClipboardImageFactory;
import utils.PrintableEditorPane;
import utils.PrintableTable;

import ixvaNor.Flowchart;
import ixvaNor.ModelPanel;
import ixvaNor.PageView;
import ixvaNor.IxvaNor;

/**
 * Acts as the menu and also as the listener for every plain MyMenuItem it creates, so
 * actionPerformed receives all of their commands and menuSelected fires on each opening. Field
 * initializers, including shortcutKey at the bottom, run before the constructor body, so every
 * field is set before initEditor uses it.
 */
public class EditMenu extends JMenu implements ActionListener, MenuListener {
    /**
     * Backing document for the hidden textpane. The pane exists only so createActionTable can
     * collect the default editor actions, and it is never shown.
     */
    private DefaultStyledDocument doc;
    private JTextPane textpane;
    /**
     * These two actions are public and are created in initEditor before any menu item is added.
     * updateUndoRedoState and setUndoRedoEnabled rely on both being non-null.
     */
    public  UndoAction undoAction;
    public  RedoAction redoAction;

    /**
     * Submenus whose labels come from cn. The constructor fills them and refreshMenu enables or
     * disables the style and size submenus together.
     */
    private JMenu textStyleMenu = new JMenu(cn.textStyleStr);
    private JMenu textSizeMenu = new JMenu(cn.textSizeStr);
    private JMenu textFontMenu = new JMenu(cn.textFontStr);

    /**
     * The application window passed to the constructor. It is used for the selected document, for
     * dialog placement and for the preferences dialog, while app below is read from the static
     * ElviMex.app.
     */
    private ElviMex jm;

	private MyMenuItem
        menuUndo,
        menuRedo,
        menuCopyImage,
        menuIncreaseTextSize,
        menuDecreaseTextSize,
        menuBalance,
        menuShowIcon,
        menuFind,
        menuFindNext,
        menuReplace,
        menuInsertImage,
        menuInsertGraphStatement,
        menuNotes,
        menuPref;

    /**
     * Captured when the field initializers run, so ElviMex.app must already be set before an
     * EditMenu is constructed. Otherwise this field and prefs would hold null.
     */
    private ElviMex app = ElviMex.app;

	/**
	 * Lays out the menu top to bottom. Several items share a key and differ only by Shift: Z is
	 * undo and Shift+Z is redo, C is copy and Shift+C is copy image, and F is find and Shift+F is
	 * replace.
	 */
	public EditMenu(ElviMex jm) {
        this.jm = jm;
        // Must come first, because it creates cutAction, copyAction, pasteAction, selectAllAction,
        // the style actions and the undo/redo actions that the following add calls put into the
        // menu. Adding a null action here would fail.
        initEditor();
		this.setText(cn.editStr);

		// Plain items registered with this as listener. Their commands come back to
		// actionPerformed and are matched against the same cn strings used for their labels.
		this.add(menuUndo = new MyMenuItem(cn.undoStr, this, KeyEvent.VK_Z, shortcutKey));
		this.add(menuRedo = new MyMenuItem(cn.redoStr, this, KeyEvent.VK_Z, (shortcutKey | KeyEvent.SHIFT_DOWN_MASK)));
		this.addSeparator();
        // Adding an Action makes Swing build a menu item from its NAME and ACCELERATOR_KEY. Cut,
        // Copy, Paste and Select All therefore take their labels and shortcuts from the action
        // classes below rather than from cn.
        this.add(cutAction);
        this.add(copyAction);
        this.add(pasteAction);
		// Shift is combined into the platform menu modifier with a bitwise OR. On a platform where
		// Ctrl is the menu key, this gives Ctrl+Shift+C.
		this.menuCopyImage = new MyMenuItem(cn.copyImageStr, this, KeyEvent.VK_C, (shortcutKey | KeyEvent.SHIFT_DOWN_MASK));
		this.add(menuCopyImage);
		this.addSeparator();
		this.add(selectAllAction);
		this.addSeparator();
		// Fills the three submenus before they are added. The style submenu needs boldAction,
		// italicAction and underlineAction, which initEditor has already created.
		createTextStyleMenu();
		createTextSizeMenu();
		createTextFontMenu();
		this.add(textStyleMenu);
		this.add(textSizeMenu);
		this.add(textFontMenu);
        // The increase and decrease items change the global equation font size preference through
        // changeTextSize, not the selected text, and they wrap between 12 and 36.
        this.add(menuBalance = new MyMenuItem(cn.balanceStr, this, KeyEvent.VK_B, (shortcutKey | KeyEvent.SHIFT_DOWN_MASK)));
        this.add(menuIncreaseTextSize = new MyMenuItem(cn.increaseTextSize, this, KeyEvent.VK_EQUALS, shortcutKey));
        this.add(menuDecreaseTextSize = new MyMenuItem(cn.decreaseTextSize, this, KeyEvent.VK_MINUS, shortcutKey));
        
		this.addSeparator();
        this.add(menuFind = new MyMenuItem(cn.findStr, this, KeyEvent.VK_F, shortcutKey));
		this.add(menuFindNext = new MyMenuItem(cn.findNextStr, this, KeyEvent.VK_G, shortcutKey));
		this.add(menuReplace = new MyMenuItem(cn.replaceStr, this, KeyEvent.VK_F, (shortcutKey | KeyEvent.SHIFT_DOWN_MASK)));
		this.addSeparator();
        this.add(menuInsertImage = new MyMenuItem(cn.insertImageStr, this));
        this.add(menuInsertGraphStatement = new MyMenuItem(cn.insertGraphStatementStr, this));
        this.add(menuNotes = new MyMenuItem(cn.notesStr, this, KeyEvent.VK_T, (shortcutKey | KeyEvent.SHIFT_DOWN_MASK)));
		this.add(menuShowIcon = new MyMenuItem(cn.showIconStr, this));

        // Preferences appears here only off macOS. On a Mac menuPref stays null, so code that
        // touches it must allow for that.
        if (!ElviMex.isRunningOnMac()) {
            this.addSeparator();
            this.add(menuPref = new MyMenuItem(cn.preferencesStr, this));
        }
    	// Registering as MenuListener makes menuSelected call refreshMenu on every opening, so
    	// enabled states always reflect the focus owner at that moment.
    	this.addMenuListener(this);
	}

	/**
	 * Dispatches on the action command string. Named commands are tested first, then the size
	 * submenu's numeric labels, then the font names, then the alignment names. Anything else is
	 * passed to jm.notImplementedYet.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			String command = ae.getActionCommand();

			// Undo and redo, tested below, are matched with startsWith rather than equals, so any
			// command beginning with cn.undoStr or cn.redoStr reaches those actions. A numeric
			// command such as "14" falls through to isNumber and becomes a font size, and "Serif"
			// falls through to isFont.
			if (command.equals(cn.balanceStr)) {
                balance();
            }

			else if (command.equals(cn.increaseTextSize)) {
                increaseTextSize();
            }

			else if (command.equals(cn.decreaseTextSize)) {
                decreaseTextSize();
            }

			else if (command.startsWith(cn.undoStr))
                undoAction.actionPerformed(ae);

			else if (command.startsWith(cn.redoStr))
                redoAction.actionPerformed(ae);

			else if (command.startsWith(cn.copyImageStr)) {
                copyImage();
            }
			else if (command.equals(cn.findStr)) {
                find();
            }

			else if (command.equals(cn.findNextStr)) {
                findNext();
            }

			else if (command.equals(cn.replaceStr)) {
                replace();
            }

			else if (command.equals(cn.notesStr)) {
                showNotes();
            }

			else if (command.equals(cn.preferencesStr)) {
                showPreferences();
            }

			else if (command.equals(cn.insertImageStr)) {
                insertImage();
            }

			else if (command.equals(cn.insertGraphStatementStr)) {
                insertGraphStatement();
            }

			else if (command.equals(cn.showIconStr)) {
                showIcon();
            }

            else if (isNumber(command)) setSelectedTextSize(command);
            else if (isFont(command))   setSelectedTextFont(command);
            else if (isAlignment(command)) setSelectedTextAlignment(command);
            else jm.notImplementedYet(command);
		}
		catch (Exception ex) {app.debug.report(ex);}
	}


    /**
     * Applies paragraph-level attributes such as alignment. With a selection, every paragraph the
     * range touches is changed. With only a caret, the attributes are merged into the kit's input
     * attributes so they affect what is typed next.
     */
    protected void setParagraphAttributeSet(PrintableEditorPane pep, SimpleAttributeSet attr) {
        StyledDocument doc = pep.getStyledDocument();
        StyledEditorKit kit = pep.getSEKit();
        int xStart = pep.getSelectionStart();
        int xFinish = pep.getSelectionEnd();

        // A selection from 5 to 12 passes start 5 and length 7. The false argument merges attr
        // into the existing attributes instead of replacing them, so alignment does not wipe bold
        // or size.
        if (xStart != xFinish)
            doc.setParagraphAttributes(xStart, xFinish - xStart, attr, false);

        else {
            // The caret-only case changes no existing text and only alters the input attributes
            // that the styled editor kit applies to new insertions.
            MutableAttributeSet inputAttributes = kit.getInputAttributes();
            inputAttributes.addAttributes(attr);
        }
    }


    /**
     * Same split as the paragraph version, but it sets character attributes on the exact selected
     * range. Font size and family changes go through here.
     */
    protected void setAttributeSet(PrintableEditorPane pep, SimpleAttributeSet attr) {
        StyledDocument doc = pep.getStyledDocument();
        StyledEditorKit kit = pep.getSEKit();
        int xStart = pep.getSelectionStart();
        int xFinish = pep.getSelectionEnd();

        if (xStart != xFinish)
            doc.setCharacterAttributes(xStart, xFinish - xStart, attr, false);

        else {
            MutableAttributeSet inputAttributes = kit.getInputAttributes();
            inputAttributes.addAttributes(attr);
        }
    }


    /**
     * Acts on the permanent focus owner rather than the current one, since choosing from the menu
     * may move temporary focus. Nothing happens if that owner is not a PrintableEditorPane.
     */
    private void setSelectedTextSize(String sizeStr) {
        Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();

        if (comp instanceof PrintableEditorPane) {
            PrintableEditorPane pep = (PrintableEditorPane) comp;
            pep.getStyledDocument();
            SimpleAttributeSet attr = new SimpleAttributeSet();
            // Only reached after isNumber succeeded for the same string in actionPerformed, so the
            // parse cannot throw here. "18" sets an 18-point font.
            int size = Integer.parseInt(sizeStr);
            StyleConstants.setFontSize(attr, size);
            setAttributeSet(pep, attr);

            // Returns keyboard focus to the pane after the menu interaction, so typing continues
            // there with the new attributes.
            pep.grabFocus();
        }
    }


    private void setSelectedTextFont(String fontStr) {
        Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();

        if (comp instanceof PrintableEditorPane) {
            PrintableEditorPane pep = (PrintableEditorPane) comp;
            pep.getStyledDocument();
            SimpleAttributeSet attr = new SimpleAttributeSet();
            StyleConstants.setFontFamily(attr, fontStr);
            setAttributeSet(pep, attr);

            pep.grabFocus();
        }
    }


    /**
     * Converts the name to an alignment index first. The alignment >= 0 check makes an
     * unrecognized name a no-op even when an editor pane has focus.
     */
    private void setSelectedTextAlignment(String alignStr) {
        // The index is passed directly as the StyleConstants alignment value. This works because
        // alignStrs lists the names in the order of those constants, 0 to 3, so "right" gives
        // index 2, which is ALIGN_RIGHT.
        int alignment = getAlignment(alignStr);
        Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();

        if (comp instanceof PrintableEditorPane && alignment >= 0) {
            PrintableEditorPane pep = (PrintableEditorPane) comp;
            pep.getStyledDocument();
            SimpleAttributeSet attr = new SimpleAttributeSet();
            StyleConstants.setAlignment(attr, alignment);
            setParagraphAttributeSet(pep, attr);

            pep.grabFocus();
        }
    }


    /**
     * Holds the StyleConstants alignment values in the same order as alignStrs.
     */
    private int[] alignInts = new int[]{StyleConstants.ALIGN_LEFT, StyleConstants.ALIGN_CENTER,
                     StyleConstants.ALIGN_RIGHT, StyleConstants.ALIGN_JUSTIFIED};

    /**
     * Alignment command names. Their positions are the alignment values used by
     * setSelectedTextAlignment, so reordering them changes which alignment each name applies.
     */
    private String[] alignStrs = {"left", "center", "right", "justified"};

    /**
     * Exact, case-sensitive match against alignStrs, so "Left" is not recognized.
     */
    private boolean isAlignment(String str) {
        for (int i = 0; i < alignStrs.length; i++) {
            String alignmentName = alignStrs[i];

            if (str.equals(alignmentName)) return true;
        }

        return false;
    }

    /**
     * Returns the position of the name in alignStrs, for example "center" gives 1. It returns -1
     * when the name is absent.
     */
    private int getAlignment(String str) {
        for (int i = 0; i < alignStrs.length; i++) {
            String alignmentName = alignStrs[i];

            if (str.equals(alignmentName)) return i;
        }

        return -1;
    }

    /**
     * Font families offered in the font submenu and accepted by isFont. They are Java's logical
     * font names, so they resolve on every platform.
     */
    private String[] fonts = {"Dialog", "Monospaced", "SansSerif", "Serif"};

    private boolean isFont(String str) {
        for (int i = 0; i < fonts.length; i++) {
            String fontName = fonts[i];

            if (str.equals(fontName)) return true;
        }

        return false;
    }

    // returns true on successful conversion to int
    private boolean isNumber(String str) {
        try {
            Integer.parseInt(str);
            return true;
        }
        catch (NumberFormatException nfe) {
            return false;
        }
    }


    /**
     * Delegates to the focused PrintableEditorPane. It does nothing when focus is elsewhere.
     */
    void insertImage() {
        Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();

        if (comp instanceof PrintableEditorPane) {
            PrintableEditorPane pep = (PrintableEditorPane) comp;
            pep.insertImage();
        }
    }


    /**
     * Works on the selected document's equation panel regardless of which component has focus. It
     * is a no-op when no document is selected.
     */
    void insertGraphStatement() throws Exception {
        Document doc = jm.getSelectedDoc();

        if (doc != null) {
            EquationPanel eqPanel = doc.getEquationPanel();
            eqPanel.insertGraphStatement();
        }
    }


    /**
     * Hands the shared preferences dialog to jm.centerOnScreen. The menu item exists only off
     * macOS.
     */
    void showPreferences() throws Exception {
        JDialog dlog = jm.prefs;
        jm.centerOnScreen(dlog);
    }


    /**
     * Opens the notes panel of the selected document, or does nothing when none is selected.
     */
    void showNotes() throws Exception {        
        Document doc = jm.getSelectedDoc();

        if (doc != null) {
            doc.showNotesPanel(true);
        }
    }


    /**
     * Reads the caret or selection start in the equation editor first, then switches to the
     * flowchart view. The flowchart selects the icon linked to that text position.
     */
    void showIcon() throws Exception {        
        Document doc = jm.getSelectedDoc();

        if (doc != null) {
            EquationPanel eqPanel = doc.getEquationPanel();
            // Captured before showFlowchart because switching views may change focus and selection
            // in the editor.
            int start = eqPanel.editorPane.getSelectionStart();
            eqPanel.editorPane.getSelectionEnd();
            // getFlowchart may still return null afterwards, which the following check handles.
            doc.showFlowchart();
            Flowchart flowchart = doc.getFlowchart();

            if (flowchart != null) {
                flowchart.selectIconFromEquations(start);
            }
        }
    }


    /**
     * Opens the replace dialog for the focused editor pane, passing false where find passes true.
     * It only reacts when a PrintableEditorPane holds focus.
     */
    void replace() throws Exception {        
        Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();

        if (comp instanceof PrintableEditorPane) {
            JEditorPane jep = (JEditorPane) comp;
            ReplaceDialog replaceDialog = app.getReplaceDialog(jep, false);
            replaceDialog.setVisible(true);
        }
    }


	/**
	 * Copies a picture to the clipboard. If a PageView has focus it copies itself. Otherwise the
	 * plot of the selected document's top graph window is rendered and its pixels are passed to
	 * IxvaNor.copyPixels.
	 */
	void copyImage() throws Exception {
		DocPanel dp;
		Document doc;
		
		Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();

        // check for picture in flowchart window
		if (comp instanceof PageView) {
            // A focused PageView handles the copy on its own and nothing further runs. A PageView
            // inside a JScrollPane is not unwrapped here, unlike in the clipboard actions below.
            PageView view = (PageView) comp;
            if (view != null) {
                view.copyImage();
                return;
            }
        }

        dp = null;
		doc = jm.getSelectedDoc();

		if (doc == null) return;
		
		// Each link of the chain from document to graph frame, view and plot may be missing. Any
		// missing link ends the copy silently, with no message.
		COutputFrame graphFrame = doc.getTopGraph();
		if (graphFrame==null) return;
		
		COutputView graphView = graphFrame.get_cview();
		if (graphView==null) return;
		
		if (graphView.plot==null) return;

		// Renders off-screen at the plot's own width and height rather than at the on-screen
		// component size.
		BufferedImage img = graphView.plot.drawPlotToBufferedImage(graphView.plot.getRWidth(), graphView.plot.getRHeigth());
		
		// The final true forces the pixels into the default RGB color model, so getPixels returns
		// an int array of packed ARGB values covering the whole image.
		PixelGrabber grabber = new PixelGrabber(img, 0, 0, img.getWidth(), img.getHeight(), true);
			
		try {
			grabber.grabPixels();
		}
		catch (InterruptedException e) {
			// An interrupted grab prints a message to standard output and copies nothing.
			System.out.println("Could not copy graph: " + e.getMessage());
			return;
		}
		Object pixels = grabber.getPixels();
		// Width and height are taken from the grabber so they match the pixel array it filled.
		IxvaNor.copyPixels(pixels,grabber.getWidth(),grabber.getHeight());
	}

	/**
	 * Works with any focused JEditorPane, not only PrintableEditorPane. If the dialog is hidden
	 * and ReplaceDialog.savePos is null, it goes through jm.centerOnScreen. If the dialog is
	 * hidden and savePos is set, it is simply made visible. An already visible dialog is left
	 * alone.
	 */
	void find()  throws Exception {        
        Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();

        if (comp instanceof JEditorPane) {
            JEditorPane jep = (JEditorPane) comp;
            ReplaceDialog replaceDialog = app.getReplaceDialog(jep, true);

            // savePos is a static field on ReplaceDialog, so its state is shared by every dialog
            // instance.
            if (!replaceDialog.isVisible() && ReplaceDialog.savePos == null) {
                jm.centerOnScreen(replaceDialog);
            }

            else if (!replaceDialog.isVisible()) replaceDialog.setVisible(true);
        }
    }

    /**
     * Repeats the search through the replace dialog tied to the focused editor pane without
     * showing the dialog.
     */
    public void findNext() throws Exception {        
        Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();

        if (comp instanceof JEditorPane) {
            JEditorPane jep = (JEditorPane) comp;
            app.getReplaceDialog(jep, true).findNext();
        }
    }

	/**
	 * Delegates to the focused PrintableEditorPane's balance method.
	 */
	void balance() throws Exception {        
        Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();

        if (comp != null && comp instanceof PrintableEditorPane) {
            PrintableEditorPane pep = (PrintableEditorPane) comp;
            pep.balance();
        }
    }

	/**
	 * Read from ElviMex.app during field initialization, like app above.
	 */
	PreferencesDialog prefs = ElviMex.app.prefs;
    /**
     * Preference key made of the General section and the EquationsFontSize entry joined by a dot.
     * changeTextSize reads and writes it, and listeners are notified with it.
     */
    String prefStr = prefStrs.General + "." + prefStrs.EquationsFontSize;

    /**
     * Maps each editor action's NAME to the action itself. It is filled by createActionTable and
     * read by the clipboard action constructors.
     */
    private Hashtable actions;
    protected Action boldAction;
    protected Action italicAction;
    protected Action underlineAction;
    protected Action alignleftAction;
    protected Action alignrightAction;
    protected Action aligncenterAction;
    protected Action alignjustifyAction;
    /**
     * Public so other components can reuse the same clipboard actions. The menu items are built
     * from these objects, so enabling or disabling an action also affects its menu item.
     */
    public Action cutAction;
  	public Action copyAction;
  	public Action pasteAction;
    public Action selectAllAction;   

	/**
	 * Changes the stored equation font size rather than any selection. The size wraps around: 36 +
	 * 2 = 38 becomes 12, and 12 - 2 = 10 becomes 36.
	 */
	public void changeTextSize(int increment) {        
		// Falls back to 12 when the preference is missing.
		int fontSize = prefs.getAsInt(prefStr, 12);
        fontSize += increment;
        // An odd value also wraps, for example 13 - 2 = 11 becomes 36. Each check applies to the
        // value left by the previous one.
        if (fontSize > 36) fontSize = 12;
        if (fontSize < 12) fontSize = 36;
		// The value is stored as a string because the preference properties hold strings.
		prefs.props.put(prefStr, "" + fontSize);
		// The change is only visible once listeners registered with the notifier react to prefStr.
		// This method does not touch any editor directly.
		ElviMex.app.notifier.notifyAllListeners(this, prefStr);
	}


	/**
	 * Bound to the platform menu key with the equals key.
	 */
	public void increaseTextSize() {
        changeTextSize(2);
    }


	public void decreaseTextSize() {
        changeTextSize(-2);
    }


    /**
     * The style submenu holds the Swing styled-editor actions. These toggle bold, italic and
     * underline on the focused text pane without going through actionPerformed.
     */
    private void createTextStyleMenu() {
        textStyleMenu.add(boldAction);
        textStyleMenu.add(italicAction);
        textStyleMenu.add(underlineAction);
    }


    /**
     * Each label is also its command. actionPerformed parses it with isNumber and applies it as a
     * point size, so adding a size only needs another numeric label here.
     */
    private void createTextSizeMenu() {
        textSizeMenu.add(new MyMenuItem("6", this));
        textSizeMenu.add(new MyMenuItem("8", this));
        textSizeMenu.add(new MyMenuItem("10", this));
        textSizeMenu.add(new MyMenuItem("12", this));
        textSizeMenu.add(new MyMenuItem("14", this));
        textSizeMenu.add(new MyMenuItem("16", this));
        textSizeMenu.add(new MyMenuItem("18", this));
        textSizeMenu.add(new MyMenuItem("20", this));
        textSizeMenu.add(new MyMenuItem("24", this));
        textSizeMenu.add(new MyMenuItem("36", this));
    }


    /**
     * One item per entry in fonts. The label is used as the command, and isFont recognizes it.
     */
    private void createTextFontMenu() {
        for (int i = 0; i < fonts.length; i++) {
            textFontMenu.add(new MyMenuItem(fonts[i], this));
        }
    }

   /**
    * Cut that understands flowchart views. In a PageView it copies and then deletes the model
    * selection. Anywhere else it runs Swing's default cut action, which acts on the focused text
    * component.
    */
   private class CutAction
        extends AbstractAction {
        Action editorAction;

        public CutAction()
        {
            // Looked up from the table built from the hidden pane. createActionTable must
            // therefore run before this constructor, or actions is still null.
            editorAction = getActionByName(DefaultEditorKit.cutAction);
            putValue(Action.NAME, "Cut");
            // Putting the accelerator on the action makes the menu item show and honor the
            // platform shortcut with X.
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, shortcutKey));
        }

        public void actionPerformed(ActionEvent ae) {
            try {
                Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();

                // if PageView is inside a JScrollPane, then use the PageView as our
                // component, not JScrollPane
                if (comp instanceof JScrollPane) {
                    // Focus may sit on the scroll pane that wraps a PageView. The view inside is
                    // then treated as the target.
                    JScrollPane jsp = (JScrollPane) comp;
                    Component contained = jsp.getViewport().getView();

                    if (contained instanceof PageView)
                        comp = contained;
                }

                // Copy must come before delete. Deleting first would leave nothing selected to
                // copy.
                if (comp instanceof PageView) {
                    PageView view = (PageView) comp;
                    ModelPanel mp = view.modelInfo.getModelPanel();
                    mp.doCopy();
                    mp.doDelete();
                }
                else
                    editorAction.actionPerformed(ae);
            }
            catch (Exception ex) {app.debug.report(ex);}
        }
    }

    /**
     * Copy routes to the model panel for a PageView, to the table's own action for a
     * PrintableTable, and otherwise to Swing's default copy.
     */
    private class CopyAction
        extends AbstractAction {
        Action editorAction;

        public CopyAction()
        {
            // refreshMenu disables this action while a table is focused and file saving is not
            // allowed.
            editorAction = getActionByName(DefaultEditorKit.copyAction);
            putValue(Action.NAME, "Copy");
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, shortcutKey));
        }

        public void actionPerformed(ActionEvent ae) {
            try {
                Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();

                // if PageView is inside a JScrollPane, then use the PageView as our
                // component, not JScrollPane
                if (comp instanceof JScrollPane) {
                    JScrollPane jsp = (JScrollPane) comp;
                    Component contained = jsp.getViewport().getView();

                    if (contained instanceof PageView)
                        comp = contained;
                }

                // PageView takes precedence over the table check. A focused scroll pane that wraps
                // anything other than a PageView goes to the default copy.
                if (comp instanceof PageView) {
                    PageView view = (PageView) comp;
                    ModelPanel mp = view.modelInfo.getModelPanel();
                    mp.doCopy();
                }
                // for tables, use the table's own action instead of the default one
                else if (comp instanceof PrintableTable) {
                    PrintableTable pt = (PrintableTable) comp;
                    pt.myAd.actionPerformed(ae);
                }
                else
                    editorAction.actionPerformed(ae);
            }
            catch (Exception ex) {app.debug.report(ex);}
        }
    }

    /**
     * Paste prefers a clipboard image over text in PrintableEditorPanes. Model panels and tables
     * use their own paste paths, and any other component gets Swing's default paste.
     */
    private class PasteAction
        extends AbstractAction {
        Action editorAction;

        public PasteAction()
        {
            // Lookup by the editor kit's action name, which only works because the hidden
            // JTextPane exposes the default editor actions under these names.
            editorAction = getActionByName(DefaultEditorKit.pasteAction);
            putValue(Action.NAME, "Paste");
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, shortcutKey));
        }

        public void actionPerformed(ActionEvent ae) {
            try {

                Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();

                // if PageView is inside a JScrollPane, then use the PageView as our
                // component, not JScrollPane
                if (comp instanceof JScrollPane) {
                    JScrollPane jsp = (JScrollPane) comp;
                    Component contained = jsp.getViewport().getView();

                    if (contained instanceof PageView)
                        comp = contained;
                }

                // Pasting into a flowchart goes to the model panel's own paste.
                if (comp instanceof PageView) {
                    PageView view = (PageView) comp;
                    ModelPanel mp = view.modelInfo.getModelPanel();
                    mp.doPaste();
                }
                // for tables, use the table's own action instead of the default one
                else if (comp instanceof PrintableTable) {
                    PrintableTable pt = (PrintableTable) comp;
                    pt.myAd.actionPerformed(ae);
                }
                else if (comp instanceof PrintableEditorPane) {
                    // The editor pane inserts the content itself instead of using the default
                    // paste, so images on the clipboard can be placed as icons.
                    PrintableEditorPane pep = (PrintableEditorPane) comp;
                    DocPanel docPanel = pep.getDocPanel();

                    // Without an owning DocPanel nothing is pasted at all, not even text.
                    if (docPanel != null && pep != null) {
                        // The image is checked first. When the clipboard holds neither an image
                        // nor a string, paste does nothing.
                        ImageIcon icon = ClipboardImageFactory.getClipboardContentsAsImageIcon();

                        // if the clipboard holds an image, insert it into the editor pane
                        if (icon != null)
                            pep.insertImage(icon);
                        // otherwise if the clipboard contents are a String, insert the String
                        else {
                            String contents = ClipboardImageFactory.getClipboardContentsAsString();
                            if (contents != null && pep != null) pep.insertString(contents);
                        }
                    }
                }
                else
                    editorAction.actionPerformed(ae);
            }
            catch (Exception ex) {app.debug.report(ex);}
        }
    }

    /**
     * In a PageView, Select All selects every model element. Otherwise the default action selects
     * all text in the focused text component.
     */
    private class SelectAllAction
        extends AbstractAction
    {
        Action editorAction;

        public SelectAllAction()
        {
            editorAction = getActionByName(DefaultEditorKit.selectAllAction);
            putValue(Action.NAME, "Select All");
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A, shortcutKey));
        }

        public void actionPerformed(ActionEvent ae)
        {
            try {
                Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();

                // if PageView is inside a JScrollPane, then use the PageView as our
                // component, not JScrollPane
                if (comp instanceof JScrollPane) {
                    JScrollPane jsp = (JScrollPane) comp;
                    Component contained = jsp.getViewport().getView();

                    if (contained instanceof PageView)
                        comp = contained;
                }

                // As in the other wrappers, a PageView found directly or inside a scroll pane gets
                // the model-level operation.
                if (comp instanceof PageView) {
                    PageView view = (PageView) comp;
                    ModelPanel mp = view.modelInfo.getModelPanel();
                    mp.selectAll();
                }
                else
                    editorAction.actionPerformed(ae);
            }
            catch (Exception ex) {app.debug.report(ex);}
        }
    }

    /**
     * Order matters here. The action table must exist before createToolbarActions builds the
     * clipboard wrappers that look names up in it, and the undo and redo actions are created last.
     */
    private void initEditor()
    {
        doc = new DefaultStyledDocument();
        textpane = new JTextPane(doc);
        // The hidden pane is used only for its getActions list. Swing's text actions act on
        // whichever text component is focused, not on this pane.
        createActionTable(textpane);
        createToolbarActions();
        // Both start disabled and become enabled only through updateUndoState and updateRedoState.
        undoAction = new UndoAction();
        redoAction = new RedoAction();
    }


    /**
     * True when the selected document has a flowchart and its selected panel's id equals
     * ModelPanel.id. The undo and redo actions are disabled in that case.
     */
    private boolean isFlowchartSelected() {
        Document selDoc = jm.getSelectedDoc();
        boolean hasFlowchart = selDoc != null && selDoc.getFlowchart() != null;

        if (hasFlowchart) {
            DocPanel selPanel = selDoc.findSelectedDocPanel();

            // Compared with equals on the id, so two distinct objects with the same id still
            // match.
            if (selPanel.getId().equals(ModelPanel.id))
                return true;
        }

        return false;
    }

    /**
     * Undoes through the application-wide undo manager. After each undo both actions refresh,
     * because undoing usually makes a redo available.
     */
    public class UndoAction
        extends AbstractAction
    {
        public UndoAction()
        {
            super("Undo");
            // Starts disabled until updateUndoState finds something to undo.
            setEnabled(false);
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, shortcutKey));
        }

        /**
         * A null manager skips the undo but still refreshes both actions.
         */
        public void actionPerformed(ActionEvent e)
        {
            try {   
                // The manager is fetched on every call rather than cached, so it follows whatever
                // the application currently returns.
                UndoManager1 um = ElviMex.app.getUndoManager();
                if (um!=null) um.undo();

                // The redo state is refreshed too, since the undo just performed is now redoable.
                updateUndoState();
                redoAction.updateRedoState();
            }
            catch (CannotUndoException cu) {
                // A failed undo is shown to the user in a dialog, while other exceptions go to the
                // debug reporter.
                JOptionPane.showMessageDialog(null, "Can not undo this action.");
            }
            catch (Exception ex) {app.debug.report(ex);}
        }

        /**
         * Flowchart panels disable undo before the manager is even consulted. Otherwise enablement
         * and the action's name follow the manager's canUndo and presentation name.
         */
        protected void updateUndoState() throws Exception
        {
            if (isFlowchartSelected()) {
                setEnabled(false);
                return;
            }
            
            UndoManager1 um = ElviMex.app.getUndoManager();

            // A missing manager is treated like an empty history.
            if (um!=null && um.canUndo())
            {
                setEnabled(true);
                // Both the action name and the separate menuUndo item receive the manager's
                // description, because the menu item is a plain MyMenuItem and not built from this
                // action.
                putValue(Action.NAME, um.getUndoPresentationName());
                menuUndo.setText(um.getUndoPresentationName());
            }
            else
            {
                // Resets only the action's name to "Undo".
                setEnabled(false);
                putValue(Action.NAME, "Undo");
            }
        }
    }


    /**
     * Mirrors UndoAction for redo, refreshing both states after each redo.
     */
    public class RedoAction
        extends AbstractAction
    {
        public RedoAction()
        {
            super("Redo");
            setEnabled(false);
            // Adding SHIFT_DOWN_MASK gives the same result as OR here because the bits do not
            // overlap. It matches menuRedo's Shift+Z shortcut.
            putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, shortcutKey + KeyEvent.SHIFT_DOWN_MASK));
        }

        /**
         * A CannotRedoException is reported through the debug reporter, unlike undo, which shows a
         * dialog.
         */
        public void actionPerformed(ActionEvent e)
        {
            try {
                UndoManager1 um = ElviMex.app.getUndoManager();
                if (um!=null) um.redo();

                // After a redo the undo side becomes available again, so both states are
                // recomputed.
                updateRedoState();
                undoAction.updateUndoState();
            }
            catch (CannotRedoException ex) {app.debug.report(ex);}
            catch (Exception ex) {app.debug.report(ex);}
        }

        /**
         * Same rules as updateUndoState, using canRedo and the redo presentation name.
         */
        protected void updateRedoState() throws Exception
        {
            if (isFlowchartSelected()) {
                setEnabled(false);
                return;
            }

            // Queried fresh on each update, just like undo.
            UndoManager1 um = ElviMex.app.getUndoManager();

            if (um!=null && um.canRedo())
            {
                setEnabled(true);
                putValue(Action.NAME, um.getRedoPresentationName());
                menuRedo.setText(um.getRedoPresentationName());
            }
            else
            {
                setEnabled(false);
                putValue(Action.NAME, "Redo");
            }
        }
    }


    public void createToolbarActions()
    {
        // These constructors read the actions table, so createActionTable must already have run.
        cutAction = new CutAction();
        copyAction = new CopyAction();
        pasteAction = new PasteAction();
        selectAllAction = new SelectAllAction();

        // The shortcut with B is also used for balance, but that item adds Shift, so the two do
        // not collide.
        boldAction = new StyledEditorKit.BoldAction();
        boldAction.putValue(Action.NAME, "Bold"); // the default names are "font-bold", etc.
        boldAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_B, shortcutKey));

        italicAction = new StyledEditorKit.ItalicAction();
        italicAction.putValue(Action.NAME, "Italic");
        italicAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_I, shortcutKey));

        underlineAction = new StyledEditorKit.UnderlineAction();
        underlineAction.putValue(Action.NAME, "Underline");
        underlineAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_U, shortcutKey));

        // the alignment actions are instantiated directly rather than
        // looked up in the actions table

        alignleftAction = new StyledEditorKit.AlignmentAction("Left Justify", 0);
        // The numeric arguments are StyleConstants alignment values: 0 left, 1 center, 2 right, 3
        // justified.
        alignrightAction = new StyledEditorKit.AlignmentAction("Right Justify", 2);
        aligncenterAction = new StyledEditorKit.AlignmentAction("Align Center", 1);

        alignjustifyAction =
            new StyledEditorKit.AlignmentAction("Fully Justify", 3);
    }


    /**
     * Builds the name-to-action lookup from the component's editor actions.
     */
    private void createActionTable(JTextComponent textComponent)
    {
        actions = new Hashtable();
        // For a JTextPane this returns the styled editor kit's actions merged with the component's
        // own.
        Action[] actionsArray = textComponent.getActions();
        for (int i = 0; i < actionsArray.length; i++)
        {
            Action a = actionsArray[i];
            // If two actions share a NAME, the later one in the array replaces the earlier entry.
            actions.put(a.getValue(Action.NAME), a);
        }
    }


    /**
     * Returns null for a name not in the table, so a wrapper built with an unknown name would fail
     * only when it runs.
     */
    private Action getActionByName(String name)
    {
        // Cast needed because the Hashtable is raw.
        return (Action)(actions.get(name));
    }


	/**
	 * Recomputes enablement for the current focus owner and selected document. It runs each time
	 * the menu opens and ends by refreshing undo and redo.
	 */
	private void refreshMenu() throws Exception {
		boolean textStuffEnabled = false;
		Document doc = jm.getSelectedDoc();
		// Read while the menu is opening, when the permanent focus owner is still the component
		// the user was working in.
		Component comp = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();

		if (comp instanceof JEditorPane) 
            textStuffEnabled = true;

        // Text-related items depend only on whether a JEditorPane has focus, which includes
        // PrintableEditorPane and JTextPane.
        menuNotes.setEnabled(doc != null);
		textStyleMenu.setEnabled(textStuffEnabled);
		textSizeMenu.setEnabled(textStuffEnabled);
		menuFind.setEnabled(textStuffEnabled);
		menuFindNext.setEnabled(textStuffEnabled);
		menuReplace.setEnabled(textStuffEnabled);
		menuInsertImage.setEnabled(textStuffEnabled);

        // Only updated when a PrintableEditorPane has focus. For any other owner the item keeps
        // the state it had from the previous opening.
        if (comp instanceof PrintableEditorPane) {
            PrintableEditorPane pep = (PrintableEditorPane) comp;
            DocPanel dp = pep.getDocPanel();
            // Enabled only when the focused pane belongs to an EquationPanel, which is where
            // insertGraphStatement works.
            menuInsertGraphStatement.setEnabled(dp instanceof EquationPanel);
        }

		menuBalance.setEnabled(textStuffEnabled);
		menuIncreaseTextSize.setEnabled(textStuffEnabled);
		menuDecreaseTextSize.setEnabled(textStuffEnabled);
		menuShowIcon.setEnabled(doc != null && doc.flowchart != null);

        // copying from a table is only enabled when file saving is allowed
        if (comp instanceof PrintableTable) {
            // Table copying follows fileSavingAllowed. Every other focus owner re-enables copy,
            // which undoes any earlier disabling by a table.
            copyAction.setEnabled(app.fileSavingAllowed());
        }
        else
            copyAction.setEnabled(true);

        // The tooltip explains the disabled Copy Image item when saving is not allowed, and is
        // cleared otherwise.
        if (app.fileSavingAllowed()) {
            menuCopyImage.setToolTipText(null);
        }
        else {
            menuCopyImage.setToolTipText(cn.copyImageUnregisteredStr);
        }

        // disable copyImage if fileSaving is not allowed
        if (doc == null || !app.fileSavingAllowed())
            menuCopyImage.setEnabled(false);
        else
            menuCopyImage.setEnabled(true);

        // Runs last so undo and redo reflect the panel that is selected now.
        updateUndoRedoState();
	}


    /**
     * Sets both menu items and both actions at once. The actions are recomputed at the next
     * updateUndoRedoState, for instance when the menu opens.
     */
    public void setUndoRedoEnabled(boolean enabled) {        
        menuUndo.setEnabled(enabled);
        menuRedo.setEnabled(enabled);
        undoAction.setEnabled(enabled);
        redoAction.setEnabled(enabled);
    }


    /**
     * updateUndoRedoState calls update..State in each action, and
     * THOSE methods determine whether their menu text descriptions should
     * be updated.
    **/
    public void updateUndoRedoState() {
        // Failures are printed to standard error rather than sent to the debug reporter.
        try {
            undoAction.updateUndoState();
            redoAction.updateRedoState();
        }
        catch (Exception ex) {ex.printStackTrace();}
    }


	/**
	 * Called by Swing as the menu opens, so every item's state is current before it is shown.
	 */
	public void menuSelected(MenuEvent e) {
		try {
            refreshMenu();
        }
		catch (Exception ex) {app.debug.report(ex);}
	}

	/**
	 * Required by MenuListener. Closing the menu needs no work.
	 */
	public void menuDeselected(MenuEvent e) {}
	public void menuCanceled(MenuEvent e) {}

    /**
     * The platform's menu shortcut modifier in extended-mask form, for example Ctrl or Command. It
     * is combined with KeyEvent.SHIFT_DOWN_MASK elsewhere and, as a field initializer, is set
     * before the constructor body runs.
     */
    private int shortcutKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
}
