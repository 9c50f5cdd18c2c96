/*
 * Base for panels placed in a parent container that carry a glass panel of handles and share
 * appearance preferences. The constructor builds three preference keys from the panel's name,
 * applies background, opacity and border from the preferences, and registers the panel with the
 * application notifier under each key. After that, any change reported for those keys reaches
 * somethingChanged, which re-applies the preferences. saveMe and loadMe write and read a
 * line-based tagged block for bounds and appearance. Subclasses call init after adding their
 * children. closePanel unregisters the panel and removes it when deletion is allowed.
 */
package graph;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import elvimex.Document;
import elvimex.ElviMex;
import elvimex.MadonnaListener;
import elvimex.Notifier;
import elvimex.ParseException;
import elvimex.PreferencesDialog;
import elvimex.cn;
import elvimex.prefStrs;

/**
 * This class is a superclass for all movable panels, including movable notes
 *
 */
public abstract class MovablePanel extends JPanel implements MadonnaListener {

    public boolean doShow = false;
    /**
     * Container used to center, clamp and repaint this panel; it may be null.
     */
    protected Container parent;
    protected Document doc;
    /**
     * position of this panel
     */
    public Point pos;
    /**
     * set to true to resize to fit content
     */
    public boolean autosize = true;
    /**
     * set to true if can be deleted
     */
    public boolean canDelete = false;
    /**
     * set to true if can be resized
     */
    protected boolean canResize = true;
    public boolean sized = false;

    private PreferencesDialog prefs;
    /**
     * Created by a field initializer, so it exists before the constructor body runs; its hw field
     * gives the handle width.
     */
    protected GlassPanel glassPanel = new GlassPanel(this);
    /**
     * Stays null unless a subclass sets it; MovableNotesPanel and MovableParametersPanel lay it
     * out when present.
     */
    protected JScrollPane scrollPane = null;
    /**
     * Keys of the form GraphColors + "." + name + suffix, used for notifier registration and by
     * MovableOptionsDialog.
     */
    String prefixStr, backgroundStr, borderStr, opaqueStr;

    public MovablePanel(Container parent, Document doc, String name) {
        this.parent = parent;
        setName(name);
        this.doc = doc;
        prefs = ElviMex.app.prefs;

        prefixStr = prefStrs.GraphColors + "." + name;
        backgroundStr = prefixStr + prefStrs.Background;
        borderStr = prefixStr + prefStrs.Border;
        opaqueStr = prefixStr + prefStrs.Background + prefStrs.Opaque;

        // This call reaches any subclass setBounds override before that subclass's fields are
        // initialized, which is why those overrides test their fields for null.
        setBounds(0, 0, 100, 100);

        if (pos == null) {
            // Centers using the 100x100 size just set; in a 400x300 parent, pos becomes (150,100).
            // If parent is null, pos stays null.
            pos = getInitialPos();
        }
        setPrefs();

        Notifier notifier = ElviMex.app.notifier;
        notifier.addMadonnaListener(this, backgroundStr);
        notifier.addMadonnaListener(this, opaqueStr);
        // Registers for each of the three keys so that a preference change announced through the
        // notifier calls somethingChanged.
        notifier.addMadonnaListener(this, borderStr);
 
        setLayout(null);
    }

    /**
     * return opaqueStr
     * @return
     */
    public String getOpaqueStr() {
        return opaqueStr;
    }

    /**
     * get border pref str
     * @return
     */
    public String getBorderStr() {
        return borderStr;
    }

    /**
     * called when something changes
     * @param ae
     */
    @Override
    public void somethingChanged(ActionEvent ae) {
        try {
            String actionCommand = ae.getActionCommand();
            // Every key, whatever the action command, leads to a full re-apply of background,
            // opacity and border.
            setPrefs();  // reapplies the panel's preferences
        } catch (Exception ex) {
            ElviMex.app.debug.report(ex);
        }
    }

    @Override
    public Document getNotifyDocument() {
        return doc;
    }

    /**
     * set Prefs for this
     */
    public void setPrefs() {
        // The prefix is rebuilt from the current name, so it matches prefixStr only while the name
        // is unchanged.
        String prefix = prefStrs.GraphColors + "." + getName(); 
        Color background = prefs.getAsColor(prefix + prefStrs.Background, Color.white);
        setBackground(background);

        // Defaults when a preference is missing: white background, opaque, border on.
        boolean opaque = prefs.getAsBoolean(prefix + prefStrs.Background + cn.opaqueStr, true);
        setOpaque(opaque);

        if (prefs.getAsBoolean(prefix + prefStrs.Border, true)) {
            setBorder(BorderFactory.createLineBorder(Color.black));
        } else {
            setBorder(null);
        }
 
    }

    /**
     * called to initialize a MovablePanel - must be called after subcomponents added, if any.
     */
    public void init() {

        // Restores the saved or centered position, then lets the parent lay out and repaint with
        // this panel in it.
        if (pos != null) {
            setLocation(pos);
        }

        if (parent != null) {
            parent.validate();
            parent.repaint();
        }
    }

    /** adjust location to fit parent */
    public void adjustLayout() {
        if(parent!=null) {
            boolean changed=false;
            Rectangle prect = parent.getBounds();
            Rectangle rect = getBounds();

            // only handle parent dimensions greater than 0
            if(prect.width>0 && prect.height>0 && doc.shownOnce) {
                if(prect.width<rect.x+rect.width) {
                    rect.x = prect.width-rect.width;
                    changed=true;
                }
                if(prect.height<rect.y+rect.height) {
                    rect.y = prect.height-rect.height;
                    changed=true;
                }
                // A MovableParametersPanel is always relocated, because setLocation goes through
                // its setBounds override, which re-applies autosize and toolbar clamping.
                if(changed || this instanceof MovableParametersPanel) {
                    setLocation(rect.x,rect.y);
                }
            }
        }
    }

    public void setPos(Point pos) {
        this.pos = pos;
    }

    /**
     * get initial position for component, center in parent container
     * @return initial position for new component
     */
    public Point getInitialPos() {
        if (parent != null) {
            Dimension d = parent.getSize();
            Dimension pd = getSize();
            pos = new Point(d.width / 2 - pd.width / 2, d.height / 2 - pd.height / 2);
        }
        return pos;
    }

    /**
     * if (canDelete) called to remove this MovablePanel from contents, do not use this method to
     * just hide this.
     * @return true if allowed to close
     */
    public boolean closePanel() {
        // Always hides the panel, but only a deletable panel is unregistered and removed from its
        // parent; the return value reports which case applied.
        setVisible(false);
        if (canDelete) {
            if (parent != null) {
                Notifier notifier = ElviMex.app.notifier;
                notifier.removeMadonnaListener(this, "*");
                parent.remove(this);
            }
            return true;
        }
        return false;
    }

    /**
     * open (modal) Options dialog window
     */
    public boolean showOptions() {
        // The dialog is modal, so setVisible blocks until the user closes it.
        MovableOptionsDialog dlog = new MovableOptionsDialog(this);
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        dlog.setLocation(dim.width/2 - dlog.getSize().width/2, 
            dim.height/2 - dlog.getSize().height/2);
        dlog.setVisible(true);
        return true;
    }
    
    /** get BufferedImage of Component */
    public BufferedImage getBufferedImage() {
        Dimension dim = getSize();
        BufferedImage bimage =
        new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = bimage.createGraphics();
        // Only paintComponent runs, so children and the border are not drawn; a non-opaque panel
        // leaves the RGB image's pixels black.
        paintComponent(g2d);
        g2d.dispose();
        return bimage;
    }

    public BufferedImage getBufferedImage(Dimension dim) {
        BufferedImage bimage = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = bimage.createGraphics();
        // Unlike the method above, paint also draws the border and children, at the caller's size
        // rather than the panel's.
        paint(g2d);
        return bimage;
    }

    public void saveMe(BufferedWriter bw) throws IOException, Exception {
        bw.write("<" + getName() + ">\n");
        Rectangle bd = getBounds();

        // For example, "<Bounds> 10 40 200 120 </Bounds>"; loadMe reads the four numbers after the
        // first token and ignores the closing tag that follows.
        bw.write("<Bounds> " + bd.x + " " + bd.y + " " + bd.width + " " + bd.height + " </Bounds>\n");
        bw.write("<opaque> " + isOpaque() + " </opaque>\n");
        if (isOpaque()) {
            Color color = getBackground();
            bw.write("<Color> " + color.getRed() + " " + color.getGreen() + " " + color.getBlue() + " </Color>\n");
        }
        bw.write("<border> " + (getBorder() != null) + " </border>\n");
        bw.write("</" + getName() + ">\n");
}

    /**
     * load contents from a LineNumberReader
     * @param br 
     */
    public void loadMe(LineNumberReader br) throws IOException, ParseException {
        // Same line loop as in MovableNotesPanel: tokens it does not know are skipped, the closing
        // tag named after the panel ends it and shows the panel, and end of file throws
        // ParseException.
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
                // Goes through setBounds(int,int,int,int), so subclass overrides apply while the
                // data loads.
                setBounds(bounds);
                setPos(new Point(xpos,ypos));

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

            } else if (tok.equals("</" + getName() + ">")) {
                setVisible(true);
                return;
            }
        }
    }

    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        if (glassPanel != null) {
            // Keeps the glass panel covering the whole panel so its handles follow any resize.
            glassPanel.setSize(w, h);
        }
        if (parent != null) {
            parent.repaint();
        }
    }

    /**
     * add the glass pane on top of this panel's contents
     */
    public void addGlassPane() {
        // Index 0 puts the glass panel at the top of the z-order over the existing children;
        // children added later at index 0 go above it.
        add(glassPanel, 0);
        Dimension dim = getSize();
        glassPanel.setSize(dim);
        validate();
        repaint();
    }

    public int getHandleWidth() {
        if (glassPanel != null) {
            // Handle width that subclasses use to inset their content; 0 when there is no glass
            // panel.
            return glassPanel.hw;
        }
        return 0;
    }

    public void setParent(Container parent) {
        this.parent = parent;
    }
}
