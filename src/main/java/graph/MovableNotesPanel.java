/*
 * Shows a free-text note inside a movable panel that can be resized and deleted, with an editor
 * pane drawn inside the glass panel's handle border. Every insert, remove or attribute change in
 * the editor marks the owning document dirty through the inner listener. Bounds, background and
 * opacity changes are passed on to the editor pane, and bounds also go to the owner page entry.
 * saveMe writes a tagged block with the editor's own block nested inside it. loadMe reads lines up
 * to the closing tag named after the panel and hands the editor section to the editor. init must
 * run after construction to add the glass pane and the editor.
 */
package graph;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import elvimex.Document;
import elvimex.ParseException;
import elvimex.cn;

import utils.PrintableEditorPane;

import ixvaNor.PageEntry;

public class MovableNotesPanel extends MovablePanel {

    /**
     * Editor for the note text; it also saves and loads its own nested block through saveMe and
     * loadMe.
     */
    public PrintableEditorPane jep = new PrintableEditorPane(null);
    private NotesDocumentListener docListener = new NotesDocumentListener();
    /**
     * Page entry kept in step with this panel's bounds in setBounds; it may be null.
     */
    PageEntry owner;

    public MovableNotesPanel(Container parent, Document doc, PageEntry owner) {
        super(parent, doc, "MovableNotes");
        this.owner = owner;
        setLayout(null);
        canDelete = true;
        canResize = true;
        // The text is set before the listener is attached, so this initial empty text does not
        // mark the document dirty.
        jep.setText(cn.emptyStr);
        jep.getDocument().addDocumentListener(docListener);
    }

    public void init() {
        addGlassPane();
        // Index 0 goes in front of the glass panel that addGlassPane just inserted at index 0, so
        // the editor sits above it in z-order.
        add(jep, 0);
        validate();
    }

    public void setText(String text) {
        jep.setText(text);
    }
    private boolean firstTime = true;

    @Override
    public void paint(Graphics gr) {
        super.paint(gr);
        // Runs once, on the first paint, when the pane is on screen, so moving the caret to the
        // start and requesting focus act on a displayed component.
        if (firstTime) {
            firstTime = false;
            jep.setCaretPosition(0);

            jep.requestFocusInWindow();
        }
    }

    @Override
    public void saveMe(BufferedWriter bw) throws IOException, Exception {
        // A hidden panel, for example one removed by closePanel, writes nothing, so it is dropped
        // from the saved file.
        if (isVisible()) {
            bw.write("<" + getName() + ">\n");
            Rectangle bd = getBounds();

            bw.write("<Bounds> " + bd.x + " " + bd.y + " " + bd.width + " " + bd.height + " </Bounds>\n");
            bw.write("<opaque> " + isOpaque() + " </opaque>\n");
            // The Color line is written only for opaque panels; when it is absent, loadMe keeps
            // the current background.
            if (isOpaque()) {
                Color color = getBackground();

                bw.write("<Color> " + color.getRed() + " " + color.getGreen() + " " + color.getBlue() + " </Color>\n");
            }
            bw.write("<border> " + (getBorder() != null) + " </border>\n");
            jep.saveMe(bw);
            bw.write("</" + getName() + ">\n");
        }
    }

    @Override
    public void loadMe(LineNumberReader br) throws IOException, ParseException {
        // Reads one line per pass and dispatches on its first token; unknown tokens are skipped,
        // and reaching end of file before the closing tag throws ParseException with the current
        // line number.
        while (true) {
            String line = br.readLine();

            if (line == null) {
                throw new ParseException("" + br.getLineNumber());
            }
            StringTokenizer st = new StringTokenizer(line);

            String tok = st.nextToken();

            if (tok.equals("<Bounds>")) {
                int xpos = Integer.parseInt(st.nextToken());
                int ypos = Integer.parseInt(st.nextToken());
                int width = Integer.parseInt(st.nextToken());
                int height = Integer.parseInt(st.nextToken());
                Rectangle bounds = new Rectangle(xpos, ypos, width, height);
                // setBounds(Rectangle) ends in the overridden setBounds(int,int,int,int), so
                // clamping to the view applies unless Document.loading is set.
                setBounds(bounds);
                setPos(new Point(xpos, ypos));

            } else if (tok.equals("<opaque>")) {
                setOpaque(Boolean.parseBoolean(st.nextToken()));

            } else if (tok.equals("<border>")) {
                if (Boolean.parseBoolean(st.nextToken())) {
                    setBorder(BorderFactory.createLineBorder(Color.black));
                } else {
                    setBorder(null);

                }

            } else if (tok.equals("<Color>")) {
                int red = Integer.parseInt(st.nextToken());
                int green = Integer.parseInt(st.nextToken());
                int blue = Integer.parseInt(st.nextToken());
                Color bg = new Color(red, green, blue);
                setBackground(bg);

            } else if (tok.equals("<jeditorpane>")) {
                // The editor reads its section from the same reader, and this loop then carries on
                // with the line after it.
                jep.loadMe(br);

            } else if (tok.equals("</" + getName() + ">")) {
                // The panel is shown only after its closing tag has been read.
                setVisible(true);
                return;
            }
        }
    }

    public void setBounds(int x, int y, int w, int h) {
// Outside loading, the panel is kept below a 30-pixel toolbar and inside the parent's height, with
// y adjusted before h is shrunk. Example with hView 400, h 500, y 50: 500+50-30 > 400 gives y =
// -100, which is raised to 30, and then h becomes 370, so the panel spans 30 to 400.
if (!Document.loading) {
            int hToolbar = 30;
            int hView = parent.getHeight();
            if (h + y - hToolbar > hView) {
                y = hView - h;
            }
            if (y < hToolbar) {
                y = hToolbar;
            }
            boolean scrollBar = h > hView;
            if (scrollBar) {
                h = hView - hToolbar;
            }
        }
        super.setBounds(x, y, w, h);

        // Children are inset by the handle width on every side so the glass panel's handles stay
        // uncovered; for example, w 200 with hw 4 gives an editor 192 wide at (4,4).
        int hw = getHandleWidth();
    
        if (scrollPane != null) {
            scrollPane.setBounds(hw, hw, w - hw * 2, h - hw * 2);
            // jep and owner are still null when the superclass constructor calls setBounds,
            // because subclass field initializers have not run yet, so both need these null
            // checks.
            if (jep != null) {
                jep.setBounds(0, 0, w, h);
            }
        } else if (jep != null) {
            jep.setBounds(hw, hw, w - hw * 2, h - hw * 2);
        }
        if (owner != null) {
            owner.setBounds(x, y, w, h);
        }
    }

    public void setBackground(Color color) {
        super.setBackground(color);
        // Same null check as in setBounds: the superclass constructor calls setPrefs, which calls
        // this before jep is assigned.
        if (jep != null) {
            jep.setBackground(color);
        }
    }

    public void setOpaque(boolean on) {
        super.setOpaque(on);
        if (jep != null) {
            jep.setOpaque(on);
        }
    }

 
    /**
     * Marks the owning document dirty on any change to the editor text, including text set
     * programmatically after the listener is attached; a null doc is ignored.
     */
    protected class NotesDocumentListener implements DocumentListener {

        public void insertUpdate(DocumentEvent e) {
            if(doc!=null) {
                doc.setDirty(true);
            }
        }

        public void removeUpdate(DocumentEvent e) {
            if(doc!=null) {
                doc.setDirty(true);
            }
        }

        public void changedUpdate(DocumentEvent e) {
            if(doc!=null) {
                doc.setDirty(true);
            }
        }
    };
}
