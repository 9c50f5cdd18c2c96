/*
 * Extends a Swing styled text pane with printing, key bindings, image insertion, brace checking
 * and a round-trip save and load in a small angle-bracket tag format. saveMe walks the element
 * tree leaf by leaf. For each leaf it writes a tag only when size, family, alignment, bold, italic
 * or underline differs from the last value written, then the leaf's text with < and > escaped;
 * icons go out as base64 JPEG between icon tags on their own lines. loadMe does the reverse: parse
 * tokenizes each line on < and >, collects plain text into fullText, and records style runs as
 * Attribute objects through analyzeAttribute; the text is then set and updateAttributes applies
 * the runs. The cur* style fields are shared by both directions, so saveMe and loadMe each reset
 * them before walking. Printing lays out a PrintView over the same element tree when page 0 is
 * requested and paints later pages from it.
 */
package utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringWriter;
import java.util.Base64;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;

import elvimex.ChemicalReactionPanel;
import elvimex.DocPanel;
import elvimex.Document;
import elvimex.EquationIconPanel;
import elvimex.ElviMex;
import elvimex.ParseException;
import elvimex.PreferencesDialog;
import elvimex.cn;
import elvimex.prefStrs;

/**
 * Styled text pane that can be printed and saved/loaded in a simple tag-based text format.
 */
@SuppressWarnings({"ForLoopReplaceableByForEach", "CanBeFinal"})
public class PrintableEditorPane extends JTextPane implements Printable {

    private static final boolean _DBG = false; // debug toggle

    // Builds a pane without the mouse listener, drag support and key bindings that the DocPanel
    // constructor adds; jbInit has an empty body.
    public PrintableEditorPane() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Read from the static app field when each instance is created, by either constructor, so a
    // later change to that field is not seen here.
    private ElviMex app = ElviMex.app;
    private DocPanel dp;
    // Key bindings go into getInputMap(), the WHEN_FOCUSED map, so both shortcuts fire only while
    // this pane has keyboard focus.
    public PrintableEditorPane(DocPanel dp) {
        this.dp = dp;
        addMouseListener(new MyMouseAdapter());
        setDragEnabled(true);

        KeyStroke toggleNotesKeyStroke;
        KeyStroke cycleDocumentsKeyStroke;
        // Shift plus the platform menu modifier plus T, where the modifier is Command on macOS and
        // Control elsewhere.
        toggleNotesKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_T,
                KeyEvent.SHIFT_DOWN_MASK |
                        Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
        // macOS uses the period key for cycling documents; other platforms use the back quote.
        if (ElviMex.isRunningOnMac())
            cycleDocumentsKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
        else
            cycleDocumentsKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_QUOTE, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());

        Action show_notes_visible = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Acts on the document selected when the key is pressed, not the one owning this
                // pane; showNotesPanel is always passed true, so the key shows the panel and never
                // hides it.
                Document doc = app.getSelectedDoc();
                try {
                    doc.showNotesPanel(true); // show the notes panel
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        };
        Action cycle_documents = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Takes the last entry of the desktop's frame array, un-maximizes it and
                    // brings it to the front; with no frames the index is -1, the array access
                    // throws, and the exception goes to the debug reporter.
                    JInternalFrame doc_array[] = app.desktop.getAllFrames();
                    int f = doc_array.length-1;   // get last one
                    if (doc_array[f] != null) {
                        doc_array[f].requestFocusInWindow();
                        doc_array[f].setMaximum(false);
                        doc_array[f].setVisible(true);
                        doc_array[f].toFront();
                        app.activateFrame(doc_array[f]);
                    }
                } catch (Exception ex) {
                    app.debug.report(ex);
                }
            }
        };

        // The input map links the keystroke to a name and the action map links that name to the
        // action, so both must use the same string.
        getInputMap().put(toggleNotesKeyStroke, "ShowNotes");
        getActionMap().put("ShowNotes", show_notes_visible);
        getInputMap().put(cycleDocumentsKeyStroke, "CycleDocuments");
        getActionMap().put("CycleDocuments", cycle_documents);
    }

    /**
     * get text string from the clipboard.
     * @return string on clipboard or null
     */
    public static String getClipboardText() {
        // Returns null rather than throwing: null clipboard contents, a non-string flavor or a
        // failed transfer all end in the swallowed exception.
        Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable t = clip.getContents(null);
        String s = null;
        try {
            s = (String) t.getTransferData(DataFlavor.stringFlavor);
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * put text string on the clipboard.
     * @param s the string to place on the clipboard
     */
    public static void setClipboardText(String s) {
        Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
        // The same StringSelection serves as the contents and as the ClipboardOwner told when
        // another owner replaces it.
        StringSelection ss = new StringSelection(s);
        clip.setContents(ss,ss);
    }

    // Variant for a given Transferable: it checks the string flavor first and returns null for a
    // null argument, an unsupported flavor or a failed transfer.
    public static String getClipboardText(Transferable t) {
        try {
            if (t == null || !t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                return null;
            }
            return (String) t.getTransferData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            return null;
        }
    }

    // Same contract as the string variant, for the image flavor.
    public static Image getClipboardImage(Transferable t) {
        try {
            if (t == null || !t.isDataFlavorSupported(DataFlavor.imageFlavor)) {
                return null;
            }
            return (Image) t.getTransferData(DataFlavor.imageFlavor);
        } catch (Exception e) {
            return null;
        }
    }

    // clears highlights on a single click
    class MyMouseAdapter extends MouseAdapter {
        /**
         * Only single presses clear highlights, so a double-click leaves highlights made by
         * highlightText in place.
         */
        public void mousePressed(MouseEvent me) {
            if (me.getClickCount() < 2) {
                Highlighter h = getHighlighter();
                h.removeAllHighlights();
            }
        }
    }

    public void setDocPanel(DocPanel dp) {
        this.dp = dp;
    }

    public DocPanel getDocPanel() {
        return dp;
    }

    private static void log(String s) {
    }

    private utils.Filter pngFilter = new utils.Filter(prefStrs.png, "PNG images");
    private utils.Filter jpgFilter = new utils.Filter(prefStrs.jpg, "JPG images");
    private utils.Filter gifFilter= new utils.Filter(prefStrs.gif, "GIF images");
    // Built by setupPrintView when page 0 is printed and reused for later pages; null until then.
    private PrintView pv = null;

    // loadMe() section - for XML style TEXT files
    private boolean parseDone;
    // Plain text gathered so far while loading; its length is the document offset at which the
    // next tag takes effect.
    private String fullText;
    // Style runs recorded during parsing, in the order they close rather than in document order.
    private Vector<Attribute> attributes;
    // Offset where the open run of each kind started, or -1 when none is open; loadMe resets them
    // to -1.
    private int startBold;
    private int startItalic;
    private int startUnderline;
    private int startIcon;
    private int startFamily;
    private int startAlign;
    private int startSize;
    // Reader and per-line tokenizer shared by parse and getNextToken; the icon branch of
    // analyzeAttribute reads lines from br directly and then replaces st.
    private LineNumberReader br;
    private StringTokenizer st;
    private String curLine;
    // Base64 text of an icon while it is being collected, and null after the block, in which case
    // parse sends text tokens to fullText.
    private String curImageStr;

    // saveMe() section
    private int curSize;
    // Last style written by saveElement, so only changes produce tags; loading reuses curSize,
    // curFamily and curAlign as the value of the currently open size, family and align run.
    private String curFamily;
    private boolean curBold;
    private boolean curItalic;
    private boolean curUnderline;
    private int curAlign;

    // Replaces any existing highlight with one covering start to start+length; offsets outside the
    // document are ignored silently.
    public void highlightText(int start, int length) {
        Highlighter h = getHighlighter();
        h.removeAllHighlights();
        try {
            h.addHighlight(start, start+length, DefaultHighlighter.DefaultPainter);
        } catch (BadLocationException e) {
        }
    }

    public void closeIt() {
    }

    // Moves the origin to the printable area and clips to it, so child views drawn at a negative y
    // or past the bottom are cut at the margins.
    public int print(Graphics g, PageFormat pf, int pageIndex) {

        if (g instanceof Graphics2D) {
            Graphics2D g2 = (Graphics2D) g;
            g2.translate((int) pf.getImageableX(),
                    (int) pf.getImageableY());
            g2.setClip(0,0, (int) pf.getImageableWidth(), (int) pf.getImageableHeight());

            // Only create the print view once.
            if (pageIndex==0)
                setupPrintView(pf);

            // Later pages depend on pv from the call for page 0, so page 0 must be requested
            // first; paintPage returns false once no child view reaches the page, which ends the
            // job.
            if (!pv.paintPage(g2, pageIndex))
                return Printable.NO_SUCH_PAGE;

            return Printable.PAGE_EXISTS;
        } else {
            // Without a Graphics2D nothing is printed, not even page 0.
            return Printable.NO_SUCH_PAGE;
        }
    }

    // Lays out a new view of the whole document at the printable width and height, replacing any
    // earlier one.
    public void setupPrintView(PageFormat pf) {
        View root = getUI().getRootView(this);
        pv = new PrintView(getStyledDocument().getDefaultRootElement(),
                root, (int) pf.getImageableWidth(), (int) pf.getImageableHeight());
    }

    public StyledEditorKit getSEKit() {
        return getStyledEditorKit();
      }

    // Returns a Vector of leaf elements.
    public Vector getElementsVector() {
        // Leaves are collected depth first, so they come out in document order.
        Vector<Element> v = new Vector<Element>();
        javax.swing.text.Document doc = getDocument();
        Element root = doc.getDefaultRootElement();
        addElementsToVector(root, v);
        return v;
    }

    /** Recursively iterates over elements, returning all the leaf
     * elements.
     * @param e
     * @param v
     */
    private void addElementsToVector(Element e, Vector<Element> v) {
        if (e.isLeaf()) {
            String name = e.getName();
            v.add(e);
        } else {
            int count = e.getElementCount();
            for (int i = 0; i < count; i++) {
                Element ex = e.getElement(i);
                addElementsToVector(ex, v);
            }
        }
    }

    // Writes the text of el and its descendants into sw in document order; a component leaf first
    // contributes its equations and then its own placeholder text.
    public void getFullElementText(Element el, StringWriter sw, javax.swing.text.Document doc) {

        if (el.isLeaf()) {
            String name = el.getName();
            int start = el.getStartOffset();
            int end = el.getEndOffset();
            AttributeSet as = el.getAttributes();
            if (name.equals("component")) {
                Component comp = StyleConstants.getComponent(as);
                // Every component leaf is cast to EquationIconPanel, so a component of another
                // type throws ClassCastException here.
                EquationIconPanel eip = (EquationIconPanel) comp;
                if (eip != null)
                    sw.append(eip.getEquations());
            }
            try {
                sw.append(doc.getText(start, end-start));
            } catch (BadLocationException ble) {
                ble.printStackTrace();
            }
        } else {
            int count = el.getElementCount();
            for (int kk = 0; kk < count; kk++) {
                Element ex = el.getElement(kk);
                getFullElementText(ex, sw, doc);
            }
        }
    }

    // Unlike getText, the result includes the equation text of embedded equation panels.
    public String getFullText() {
        javax.swing.text.Document doc = getDocument();
        Element root = doc.getDefaultRootElement();
        StringWriter sw = new StringWriter();
        getFullElementText(root, sw, doc);
        return sw.toString();
    }

     public void appendString(String str) {
     }

    /**
     * Inserts a string into PrintableEditorPane at the caret, preserving existing text and style
     * @param s the string to be inserted
     */
     public void insertString(String s) {
         // Inserted with null attributes at the caret; a caret outside the document is ignored.
         int p = getCaretPosition();
         try {
            getDocument().insertString(p, s, null);
        } catch (BadLocationException e) {
        }
     }

     public void insertImage(BufferedImage bImage) {
        ImageIcon icon = new ImageIcon(bImage);
        insertImage(icon);
     }


     // An ImageIcon whose file fails to load reports a width or height of -1, so a non-positive
     // size is treated as a read failure and shown as a warning.
     public void insertImage(String imagePath) {
        ImageIcon icon = new ImageIcon(imagePath);
        int w = icon.getIconWidth();
        int h = icon.getIconHeight();

        if (w>0 && h>0)
           insertImage(icon);
        else {
            JOptionPane.showMessageDialog(null, "Error reading image file\n" + imagePath, "Warning", JOptionPane.WARNING_MESSAGE);
        }
     }

    // An icon is stored as a single space whose attributes carry the icon; the caret moves past
    // that character so typing continues after the image.
    public void insertImage(ImageIcon icon) {
        MutableAttributeSet attr =  new SimpleAttributeSet();
        StyleConstants.setIcon(attr, icon);
        int p = getCaretPosition();
        try {
           getDocument().insertString(p, " ", attr);
           setCaretPosition(p + 1);
        } catch (BadLocationException ex) {
            ex.printStackTrace();
        }
   }

    /**
     * Inserts an image, choosing file dialog
     */
     public void insertImage() {
        // Although a Thread, it is never started; invokeLater only calls its run method on the
        // event dispatch thread, so the modal file dialog runs there.
        Thread imageThread = new Thread("PrintableEditorPane.insertImage") {
            public void run() {
                PreferencesDialog prefs = ElviMex.app.prefs;
                // Preference key for the last directory used; with none stored the dialog opens in
                // the current directory.
                String insertImageDirId = prefStrs.File + "." + prefStrs.InsertImageDir;
                String dirname = prefs.props.getProperty(insertImageDirId);
                if (dirname == null) {
                    dirname = ".";
                }
                FileDialog imgDialog = new FileDialog(app, cn.importImageStr, FileDialog.LOAD);
                imgDialog.setDirectory(dirname);
                imgDialog.setFilenameFilter(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        // Accepts only these exact suffixes, so a mixed-case suffix such as .Png
                        // is not listed.
                        String extensions[] = {"png","PNG","gif","GIF","jpg","JPG"};
                        for (String s: extensions)
                            if (name.endsWith(s))
                                return true;
                        return false;
                    }
                });
                imgDialog.setVisible(true);
                String filename = imgDialog.getFile();
                dirname = imgDialog.getDirectory();
                // Cancelling returns here, before the directory preference is stored or saved.
                if (filename == null)
                    return;

                File f = new File(dirname + filename);
                // Stores the parent directory of the chosen file so the next dialog opens there;
                // the preferences are saved even when the image then fails to load.
                String saveDir = f.getParentFile().getAbsolutePath();
                prefs.props.setProperty(insertImageDirId, saveDir); // save the dir name

                ImageIcon icon = new ImageIcon(f.getPath());
                int w = icon.getIconWidth();
                int h = icon.getIconHeight();
                if (w>0 && h>0)
                    insertImage(icon);
                else {
                    JOptionPane.showMessageDialog(null, "Error reading image file\n" + f.getPath(), "Warning", JOptionPane.WARNING_MESSAGE);
                }
                ElviMex.app.prefs.save();
            }
        };
        try {
            SwingUtilities.invokeLater(imageThread);
        } catch (Exception ex) {
            app.debug.report(ex);
        }
    }

    // Flattens any image onto an opaque white RGB canvas of the same size, so transparent areas
    // become white; saveElement passes this copy to the JPEG writer.
    private BufferedImage drawImage(Image image){
      int width = image.getWidth(null);
      int height = image.getHeight(null);
      BufferedImage img = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
      Graphics2D g2 = img.createGraphics();
      g2.setBackground(Color.white);
      g2.clearRect(0, 0, width, height);
      g2.setRenderingHint(
        RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);
      g2.drawImage(image, 0,0, Color.white, null);
      g2.dispose();
      return img;
    }

    // Maps a StyleConstants alignment to its name; any other value gives left.
    private String getAlignStr(int alignInt) {
        switch (alignInt) {
            case StyleConstants.ALIGN_LEFT:
                return "left";
            case StyleConstants.ALIGN_CENTER:
                return "center";
            case StyleConstants.ALIGN_RIGHT:
                return "right";
            case StyleConstants.ALIGN_JUSTIFIED:
                return "justified";
            default:
                return "left";
        }
    }

    // Writes el and its descendants in document order. Example: leaves "ab" in bold size 12 and
    // "c" plain size 12 give <size>12</size><family>…</family><bold>ab</bold>c, since the second
    // leaf differs from the cur* fields only in bold.
    private void saveElement(javax.swing.text.Document doc, Element el, BufferedWriter bw) throws
            BadLocationException, IOException {

        String name = el.getName();
        if (el.isLeaf()) {

            int start = el.getStartOffset();
            int end = el.getEndOffset();
            AttributeSet as = el.getAttributes();
            ImageIcon icon = (ImageIcon) StyleConstants.getIcon(as);

            int newSize = StyleConstants.getFontSize(as);
            String newFamilyName = StyleConstants.getFontFamily(as);
            boolean newBold = StyleConstants.isBold(as);
            boolean newItalic = StyleConstants.isItalic(as);
            boolean newUnderline = StyleConstants.isUnderline(as);
            int newAlign = StyleConstants.getAlignment(as);
            Component comp = StyleConstants.getComponent(as);

            // The <icon> tag ends its line and the base64 data gets a line of its own, because
            // loading reads icon data line by line until a line starting with </icon>.
            if (icon != null) {
                bw.write("<icon>\n");
                Image image = icon.getImage();

                // The image goes to the first registered JPEG writer with its default parameters;
                // it is first drawn onto white because JPEG keeps no alpha.
                BufferedImage bi = drawImage(image);

                ByteArrayOutputStream os = new ByteArrayOutputStream();
                ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
                ImageOutputStream ios = ImageIO.createImageOutputStream(os);
                writer.setOutput(ios);
                ImageWriteParam param = writer.getDefaultWriteParam();
                writer.write(null, new IIOImage(bi, null, null), param);
                ios.close();

                String str = Base64.getEncoder().encodeToString(os.toByteArray());
                bw.write(str+"\n");
                os.close();
                bw.write("</icon>");
            } else if (comp != null) {
                // Leaves holding a ChemicalReactionPanel return here, so neither their style
                // changes nor their text reach the file; other components fall through and are
                // saved as text.
                if (comp instanceof ChemicalReactionPanel) {
                    return;
                 }
            }
            if (newSize != curSize)
                { bw.write("<size>"+newSize+"</size>"); curSize = newSize; }
            if (!newFamilyName.equals(curFamily))
                { bw.write("<family>"+newFamilyName+"</family>"); curFamily = newFamilyName; }
            // Alignment is written as its integer StyleConstants value, which analyzeAttribute
            // reads back with Integer.parseInt.
            if (newAlign != curAlign)
                { bw.write("<align>"+newAlign+"</align>"); curAlign = newAlign; }
            // Bold, italic and underline are written as an opening tag when turned on and a
            // closing tag when turned off, so the loader sees a run as the text between the pair.
            if (newBold != curBold)
                { bw.write("<"+(newBold?"":"/")+"bold>"); curBold = newBold; }
            if (newItalic != curItalic)
                { bw.write("<"+(newItalic?"":"/")+"italic>"); curItalic = newItalic; }
            if (newUnderline != curUnderline)
                { bw.write("<"+(newUnderline?"":"/")+"underline>"); curUnderline = newUnderline; }

            // Leaf text includes its newline characters, so writing it ends lines in the file; the
            // loader turns each line end back into a newline.
            String rawTxt = doc.getText(start, end-start);
            String encodedTxt = encodeText(rawTxt);
            bw.write(encodedTxt); // by itself since may have space/newline chars

        } else { // recursively search
            int count = el.getElementCount();
            for (int kk = 0; kk < count; kk++) {
                Element ex = el.getElement(kk);
                saveElement(doc, ex, bw);
            }
        }
    }

    // Escapes only < and >; for example a<b becomes a<lt>b, which parse reads back as <, lt and an
    // ignored >, giving a single <. Every other character, newlines included, passes through
    // unchanged.
    private String encodeText(String raw) {
        String encodedText = new String();
        for (int i=0; i<raw.length(); i++) {
            char ch = raw.charAt(i);
            if (ch == '<')
                encodedText += "<lt>";
            else if (ch == '>')
                encodedText += "<gt>";
            else
                encodedText += ch;
        }
        return encodedText;
    }

    // Applies runs from the last recorded to the first. An icon inserts one more character at its
    // offset, so runs recorded after it are placed before that insertion shifts the text.
    private void updateAttributes() {
          StyledDocument doc = getStyledDocument();
          for (int i=attributes.size()-1; i>=0; i--) {

              Attribute att = attributes.elementAt(i);
              SimpleAttributeSet sas = new SimpleAttributeSet();
              switch (att.which) {
                  case Attribute.BOLD :
                     StyleConstants.setBold(sas, true);
                     // replace is false, so attributes merge with existing ones and overlapping
                     // runs, such as bold inside a size run, combine.
                     doc.setCharacterAttributes(att.onIdx, (att.offIdx - att.onIdx), sas, false);
                     break;
                  case Attribute.ITALIC :
                     StyleConstants.setItalic(sas, true);
                     doc.setCharacterAttributes(att.onIdx, (att.offIdx - att.onIdx), sas, false);
                     break;
                  case Attribute.UNDERLINE :
                     StyleConstants.setUnderline(sas, true);
                     doc.setCharacterAttributes(att.onIdx, (att.offIdx - att.onIdx), sas, false);
                     break;
                  case Attribute.ICON :
                     StyleConstants.setIcon(sas, att.icon);
                     try {
                        doc.insertString(att.onIdx, " ", sas);
                     } catch (BadLocationException ex) {
                               ex.printStackTrace();
                     }
                     break;
                  case Attribute.SIZE :
                     StyleConstants.setFontSize(sas, att.size);
                     doc.setCharacterAttributes(att.onIdx, (att.offIdx - att.onIdx), sas, false);
                     break;
                  case Attribute.FAMILY :
                     StyleConstants.setFontFamily(sas, att.family);
                     doc.setCharacterAttributes(att.onIdx, (att.offIdx - att.onIdx), sas, false);
                     break;
                  case Attribute.ALIGN :
                     // Alignment travels in the size field and is set on every paragraph the range
                     // touches.
                     StyleConstants.setAlignment(sas, att.size);
                     doc.setParagraphAttributes(att.onIdx, (att.offIdx - att.onIdx), sas, false);
                     break;
              }
          }
        }

    // Handles one tag read by parse; idx, the current length of fullText, is the offset where the
    // tag takes effect. Bold, italic and underline runs open on the plain tag and close on its
    // slash form. Family, size and align runs close only when a different value appears or, after
    // parsing, at the end. Example: <size>12</size>ab<size>14</size>c records size 12 over 0 to 2
    // when 14 arrives; the closing pass records 14 from 2 to the end.
    private void analyzeAttribute(String att) throws IOException, ParseException {
        String str;
        int idx = fullText.length();

        if (att.equals("bold")) {
            startBold = idx;

        } else
        if (att.equals("/bold")) {
            // A closing tag with no open run is ignored, so stray or repeated closes add nothing.
            if (startBold >= 0) {
                attributes.add(new Attribute(Attribute.BOLD, startBold, idx, null, 0, null));
                startBold = -1;
            }
        } else
        if (att.equals("italic")) {
            startItalic = idx;
        } else
        if (att.equals("/italic")) {
            if (startItalic >= 0) {
                attributes.add(new Attribute(Attribute.ITALIC, startItalic, idx, null, 0, null));
                startItalic = -1;
            }
        } else
        if (att.equals("underline")) {
            startUnderline = idx;
        } else
        if (att.equals("/underline")) {
            if (startUnderline >= 0) {
                attributes.add(new Attribute(Attribute.UNDERLINE, startUnderline, idx, null, 0, null));
                startUnderline = -1;
            }
        } else
        if (att.startsWith("family")) {
            // Reads the value token after the tag name, skipping the > between them.
            String newFamily = getNextToken(true);
            // Repeating the current family changes nothing; the idx > startFamily test drops empty
            // runs when two family tags meet at one offset.
            if (newFamily != null && !newFamily.equals(curFamily)) {
                if (idx > startFamily && curFamily != null) // "null" === default
                    attributes.add(new Attribute(Attribute.FAMILY, startFamily, idx, null, 0, curFamily));
                startFamily = idx;
                curFamily = newFamily;
            }
        } else
        if (att.equals("/family")) {
            // A family lasts until the next family tag; only the close after parsing ends the run.
            if (parseDone && startFamily >= 0) {
                attributes.add(new Attribute(Attribute.FAMILY, startFamily, idx, null, 0, curFamily));
                startFamily = -1;
            }
        } else
        if (att.startsWith("size")) {
            str = getNextToken(true);
            // A token that is not a number throws NumberFormatException out of loadMe.
            int newSize_i = Integer.parseInt(str);
            // Because curSize starts at 0, the first size tag in a file only opens a run; runs are
            // recorded when the size later changes.
            if (newSize_i != curSize) {
                if (idx > startSize && curSize > 0) // "0" === default
                    attributes.add(new Attribute(Attribute.SIZE, startSize, idx, null, curSize, null));
                startSize = idx;
                curSize = newSize_i;
            }
        } else
        if (att.equals("/size")) {
            // A size lasts until the next size tag; only the close after parsing ends the run.
            if (parseDone && startSize >= 0) {
                attributes.add(new Attribute(Attribute.SIZE, startSize, idx, null, curSize, null));
                startSize = -1;
            }
        } else
        if (att.startsWith("icon")) { // read the base64-encoded image lines up to the closing tag
            // The icon block bypasses the tokenizer: lines from br are trimmed and joined until
            // one starts with </icon>, and the joined text is then decoded into an image.
            startIcon = idx;
            new java.lang.StringBuffer(1000000);
            curImageStr = new String("");
            boolean done = false;
            while (!done) {
                curLine = br.readLine();
                if (curLine==null) { done = true; continue; }
                curLine = curLine.trim();
                if (curLine.startsWith("</icon>")) {
                    done = true;
                    byte buffer_decode[] = Base64.getDecoder().decode(curImageStr);
                    Image image = Toolkit.getDefaultToolkit().createImage (buffer_decode);
                    ImageIcon imageIcon = new ImageIcon(image);

                    // Icon runs have zero length at idx; updateAttributes inserts a character
                    // there to hold the icon.
                    attributes.add(new Attribute(Attribute.ICON, startIcon, idx, imageIcon, 0, null));
                    curImageStr = null;
                    // Tokenizing the </icon> line lets parsing continue after the block; tokens
                    // still left on the <icon> line are dropped with the old tokenizer.
                    if (curLine != null)
                        st = new StringTokenizer(curLine, "<>", true);
                } else
                    curImageStr += curLine;
            }
        } else
        if (att.startsWith("/icon")) {
        } else
        if (att.equals("/jeditorpane")) {
            // Ends the loop in parse; the closing calls at the end of parse then see parseDone set
            // and close family, size and align runs.
            parseDone = true;
        } else
        if (att.startsWith("align")) {
            str = getNextToken(true);
            int newAlign_i = Integer.parseInt(str);
            // Alignment starts at 0, the same starting value saveMe uses, so left alignment is
            // never written or recorded, and the first other value only opens a run.
            if (newAlign_i != curAlign) {
                if (startAlign >= 0)
                    attributes.add(new Attribute(Attribute.ALIGN, startAlign, idx, null, curAlign, null));
                startAlign = idx;
                curAlign = newAlign_i;
            }
        } else
        if (att.equals("/align")) {
            if (parseDone && startAlign >= 0) {
                attributes.add(new Attribute(Attribute.ALIGN, startAlign, idx, null, curAlign, null));
                startAlign = -1;
            }
        } else {
            // Unknown tags are reported on standard output and otherwise skipped, so the text
            // around them still loads.
            System.out.println("Unknown attribute: " + att);
         }
     }

    // When no line is read, st keeps the previous tokenizer, because it only changes after a
    // successful read.
    private void doReadLine() throws IOException {
        curLine = br.readLine();
        if (curLine != null) {
            st = new StringTokenizer(curLine, "<>", true);
        }
    }

    // Returns the next token of the current line, including < and > unless ignoreDelims is set.
    // When a line runs out it reads the next one and returns a newline, so each line break in the
    // file becomes one newline in the text. It returns null only when no tokenizer exists and no
    // line can be read.
    private String getNextToken(boolean ignoreDelims) throws IOException {
        String tok;
        if (st == null)
            doReadLine();
        if (st == null)
            return null;

        if (st.hasMoreTokens()) {
            tok = st.nextToken();
            if (ignoreDelims) {	// skip delimiters
                while (tok.equals("<") || tok.equals(">")) {
                    tok = st.nextToken();
                }
                return tok;
            } else {
                return tok;
            }
        } else {
            doReadLine();
            return ("\n");
        }
    }

    // Reads tokens until parseDone: a < introduces a tag name or an lt/gt escape, a lone > is
    // ignored, and any other token is text.
    private void parse() throws IOException, ParseException {
        String token;
        while (!parseDone) {
            token = getNextToken(false);
            if (token == null) {
                parseDone = true;
                continue;
            }
            if (token.startsWith(">")) {
            } else if (token.startsWith("<")) {
                token = getNextToken(false);
                if (token.equals("lt")) {
                    fullText += "<";
                } else if (token.equals("gt")) {
                    fullText += ">";
                } else {
                    analyzeAttribute(token);
                }
            } else {
                if (curImageStr!=null)
                    curImageStr += token;
                else
                    fullText += token;
            }
        }
        // end and close off any current attributes
        analyzeAttribute("/bold");
        analyzeAttribute("/italic");
        analyzeAttribute("/underline");
        analyzeAttribute("/family");
        analyzeAttribute("/size");
        analyzeAttribute("/align");
    }

    // Sounds the system beep and returns -1 so balance can return that as its failure code.
    private int beep() {
        Toolkit.getDefaultToolkit().beep();
        return -1;
    }

    // One brace pair: the nesting level at the opening brace and the offsets of both braces, with
    // -1 marking a side that was never found.
    class BracePair {
        int level;
        int start;
        int end;
        public BracePair(int level, int start, int end) {
            this.level = level;
            this.start = start;
            this.end = end;
        }

    }

    public void increaseTextSize() {
        System.out.println("increase");
    }
    public void decreaseTextSize() {
        System.out.println("decrease");
    }

    // Pairs braces by nesting level and returns 0 when they balance, or -1 after an error dialog
    // and beep. Example: for a{b the pair at level 0 has start 1 and end -1, so the text from
    // offset 1 to the end is selected.
    public int balance() {
        int selStart = getSelectionStart();
        int selEnd = getSelectionEnd();
        String text = getText();
        int level = 0;
        Vector<BracePair> braceList = new Vector<BracePair>();
        for (int i=0; i<text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '{') {
                braceList.addElement(new BracePair(level, i, -1));
                level++;
            } else if (ch == '}') {
                // A closing brace matches the most recent pair opened at the level it returns to;
                // with none, as for a leading }, a pair with start -1 is added, and later pairs
                // get negative levels.
                level--;
                BracePair foundbp = null;
                for (int k=braceList.size()-1; k>=0; k--) {
                    BracePair bp = braceList.elementAt(k);
                    if (bp.level == level) {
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
        BracePair bp;
        // Scans from the last pair, so the error shown and selected is the last unbalanced pair
        // recorded.
        for (int k=braceList.size()-1; k>=0; k--) {
            bp = braceList.elementAt(k);
            if (bp.start < 0 || bp.end < 0 || bp.level < 0) {
                String errMsg = "Error - braces do not balance!";
                JOptionPane.showMessageDialog(null, errMsg, "error", JOptionPane.ERROR_MESSAGE);
                // A missing opening brace selects from the start of the text to the stray }.
                if (bp.start < 0 && bp.end < text.length()) {
                    select(0, bp.end);
                } else if (bp.start >= 0 && bp.end < 0) {
                    select(bp.start, text.length());
                }
                return beep();
            }
        }

        return 0;
    }

    // Replaces the pane's content with text read from br in the saveMe format. The start and cur
    // fields are reset first because analyzeAttribute compares against them; the text is set
    // before the attributes because runs are offsets into it.
    public void loadMe(LineNumberReader br) throws IOException, ParseException  {
        startBold = -1;
        startItalic = -1;
        startUnderline = -1;
        startIcon = -1;
        startFamily = -1;
        startAlign = -1;
        startSize = -1;
        curAlign = 0;
        curFamily = null;
        curItalic = false;
        curBold = false;
        curUnderline = false;
        curSize = 0;
        fullText = new String();

        attributes = new Vector<Attribute>();
        this.br = br;
        parse();
        // saveMe writes the document's implicit last newline before the closing tag
        if (fullText.endsWith("\n"))
            fullText = fullText.substring(0, fullText.length() - 1);
        setText(fullText);
        updateAttributes();
    }

    // curFamily starts as an empty string, not null, so the equals test in saveElement works and
    // the first leaf always writes its family; curSize 0 likewise forces the first size tag.
    public void saveMe(BufferedWriter bw) throws Exception {
        bw.write("<jeditorpane>\n");
        javax.swing.text.Document doc = getDocument();
        Element root = doc.getDefaultRootElement();
        curSize = 0;
        curFamily = "";
        curBold = false;
        curItalic = false;
        curUnderline = false;
        curAlign = 0;
        saveElement(doc, root, bw);
        bw.write("</jeditorpane>\n");
    }

    private void jbInit() throws Exception {
    }

    // Page layout over the document's root element that stacks one child view per top-level
    // element, with getHeight serving as the page height.
    class PrintView extends BoxView {
        public PrintView(Element elem, View root, int w, int h) {
            super(elem, Y_AXIS);
            // Setting the pane's root view as parent gives this view a view factory, which it
            // needs to create its children before layout.
            setParent(root);
            setSize(w, h);
            layout(w, h);
        }

        public boolean paintPage(Graphics2D g2, int pageIndex) {
            int viewIndex = getTopOfViewIndex(pageIndex);
            if (viewIndex == -1)
                return false;

            int maxY = getHeight();
            Rectangle rc = new Rectangle();

            int fillCounter = 0;

            // Starts at the first child's offset minus this page's top, so a child that began on
            // the previous page gets a negative y. With 700 point pages, a child at offset 650
            // that is 100 tall starts page 1 at y -50: its lower 50 points print there and its
            // upper part is clipped away.
            int Ytotal = getOffset(Y_AXIS, viewIndex) - maxY * pageIndex;
            for (int k = viewIndex; k < getViewCount(); k++) {
                rc.x = 0;
                rc.y = Ytotal;
                rc.width = getSpan(X_AXIS, k);
                rc.height = getSpan(Y_AXIS, k);

                // A child that starts below the bottom edge is not drawn on this page; one that
                // crosses it is clipped here and continues at the top of the next page.
                if (Ytotal >= maxY) // if hit bottom
                    break;

                paintChild(g2, rc, k);
                Ytotal += getSpan(Y_AXIS, k);
            }
            return true;
        }

        /**
         * Page n starts at the first child whose bottom is below n times the page height; with
         * a 700 point page, page 2 starts at the first child that ends below offset 1400.
         */
        private int getTopOfViewIndex(int pageNumber) {
            int pageHeight = getHeight() * pageNumber;
            for (int k = 0; k < getViewCount(); k++) {
                if (getOffset(Y_AXIS, k) + getSpan(Y_AXIS, k) > pageHeight)
                    return k;
            }
            // -1 means no child reaches this page, which ends printing.
            return -1;
        }
    }

    // A style run collected while loading: its kind, the text range onIdx to offIdx, and the value
    // that kind needs. size holds the font size for SIZE and the alignment for ALIGN; icon and
    // family are set only for their own kinds.
    class Attribute {
        int which; // type of attribute: Attribute.BOLD, etc
        int onIdx, offIdx;
        int size;
        String family;
        ImageIcon icon;

        public static final int BOLD = 1;
        public static final int ITALIC = 2;
        public static final int UNDERLINE = 3;
        public static final int ICON = 4;
        public static final int SIZE= 5;
        public static final int FAMILY = 6;
        public static final int ALIGN = 7;

        public Attribute(int which, int onIdx, int offIdx, ImageIcon icon, int size, String family) {
            this.which = which;
            this.onIdx = onIdx;
            this.offIdx = offIdx;
            this.icon = icon;
            this.size = size;
            this.family = family;
        }
    }
}
