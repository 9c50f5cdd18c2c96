/*
 * Abstract base for items placed on a flowchart page, holding what every item shares: an optional
 * text label, a chain of aliases back to one original, the connectors attached to it, a lazily
 * cached bounding box, colours, an imported icon image and a formula. Renaming, deletion,
 * connector queries and dependency checks all resolve aliases to the original through getOriginal
 * and then walk the original's links and aliases. Loading runs in two phases: loadMe or loadPE
 * read numeric ids, and connectLinks must run afterwards to turn those ids into object references.
 * Any geometry change clears the cached bounds and then calls readjustLinks.
 */
package ixvaNor;

import WellaVan.Parser;
import WellaVan.Token;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import elvimex.Document;
import elvimex.EquationPanel;
import elvimex.ElviMex;
import elvimex.ParseException;
import elvimex.Undoable;

public abstract class PageEntry
{
    /////////////////////////////////////////////////////////////////////
    // CONSTRUCTION
    /////////////////////////////////////////////////////////////////////

    public PageEntry()
    {
    }

    /**
     * Rejects a null flowchart at once, because most later operations reach the document, names
     * and the modify flag through fc.
     */
    public PageEntry(Flowchart fc)
    {
        if (fc == null)throw new NullPointerException("null flowchart");
        this.fc = fc;
    }

    /**
     * Registers the new entry with the model only after the flowchart has been taken from that
     * model and checked for null.
     */
    public PageEntry(ModelInfo model) throws Exception
    {
        this(model.getFlowchart());
        model.addEntry(this);
    }

    /**
     * Copies the flowchart and the alias target, but not the label, links, aliases or id, so a
     * copy starts with no connectors.
     */
    public PageEntry(PageEntry src)
    {
        fc = src.fc;
        isAliasTo = src.isAliasTo;
    }

    public void setFlowchart(Flowchart fc)
    {
        if (fc == null)throw new NullPointerException("null flowchart");
        this.fc = fc;
    }

    /**
     * Returns false when the state is already as requested, and true otherwise. The cached bounds
     * are dropped so that getBounds recomputes them. The label follows the selection, and the
     * equation panel is asked to repaint within 1000 ms. Exceptions from the repaint path are
     * swallowed, so the change still counts as made.
     */
    public boolean select(boolean on)
    {
        try {
            if (on == isSelected) return false;
            bounds = null;
            isSelected = on;
            if (nameEntry != null) nameEntry.isSelected = on;

            if (fc != null) {
                Document doc = fc.getDocument();
                EquationPanel ep = doc.getEquationPanel();
                ep.repaint(1000L);
            }
        }
        catch (Exception e) {}
        return true;
    }

    /**
     * Deleting an alias unhooks it from its original's alias list. Deleting an original deletes
     * all of its aliases.
     */
    public boolean delete(ModelInfo parentModel) throws Exception
    {
        if (isAliasTo != null) isAliasTo.aliases.removeElement(this);
        if (nameEntry != null) nameEntry.delete(parentModel);

        // Deletes from the end of the list. Each alias's own delete removes it from this list
        // through the isAliasTo step above, which is what lets this loop end.
        while (! aliases.isEmpty()) {
            PageEntry pe = aliases.lastElement();
            pe.delete(parentModel.getFlowchart().findParentModel(pe));
        }

        // Iterates over a snapshot, so the loop is not affected if deleting a connector changes
        // links.
        Vector links2 = (Vector)links.clone();
        for (int i = 0; i < links2.size(); i++) {
            Connector con = (Connector)links2.elementAt(i);
            con.delete(parentModel);
        }

        parentModel.localEntries().removeElement(this);
        // True only when the deleted entry was an original and not an alias.
        return isAliasTo == null;
    }

    /**
     * Turns a display name into the form used in formulas, for example "birth rate" becomes
     * "birth_rate". A null name stays null.
     */
    private static String translateLHS(String name) {
        if (name != null) name = name.replace(' ', '_');
        return name;
    }

    public String getName()
    {
        if (nameEntry != null) return nameEntry.getString();
        return null;
    }

    public String nameLHS() {
        return translateLHS(getName());
    }

    private void updateName(String newname) throws Exception
    {
        if (nameEntry != null) nameEntry.setString(newname);
    }

    /**
     * First renames references in the formulas of every entry this one feeds by an arc, then
     * relabels this entry and its direct aliases. When oldName is null, it is taken from the
     * current label before updateName changes it.
     */
    public void changeName(String oldName, String newName) throws Exception
    {
        // Outgoing connectors of the original and its direct aliases; bundles are left out.
        Vector cons = listAllConnectors(true, false);

        for (int i = 0; i < cons.size(); i++) {
            Connector con = (Connector) cons.elementAt(i);

            if (con instanceof ArcInfo) {
                if (oldName == null) oldName = nameLHS();
                String transNewName = translateLHS(newName);
                // The target's original owns the formula, so the rename is applied there.
                con.toPe.getOriginal().renameDependents(oldName, transNewName);
            }
        }

        updateName(newName);

        for (int i = 0; i < aliases.size(); i++) {
            PageEntry pe = aliases.elementAt(i);
            pe.updateName(newName);
        }
    }

    protected String initName(String name) throws Exception
    {
        return fc.getUniqueName(name, null);
    }

///////////////////////////////////////////////////////////////////////
//  snap to grid
///////////////////////////////////////////////////////////////////////

    private int findClosestGrid(int step, int val)
    {
        int left = 0;
        int right = 0;

        for (int i = 0; i < val; i += step) left = i;
        right = left + step;

        if (val - left < right - val) {
            return left;
        } else {
            return right;
        }
    }

    /**
     * Snaps one edge on each axis: whichever vertical edge is nearer its grid line, then whichever
     * horizontal edge is nearer its grid line. The entry moves rather than resizes.
     */
    public void snapToGrid(PageView view) throws Exception
    {
        //find closest grid intersection

        int step = ElviMex.app.getVm().getGridSpacing();
        // Captured once. The horizontal pass only changes x, so r.y and r.height still hold for
        // the vertical pass below.
        Rectangle r = getBounds();

        int closestLeft = findClosestGrid(step, r.x);
        int closestRight = findClosestGrid(step, r.x + r.width);

        int leftFromGrid = Math.abs(closestLeft - r.x);
        int rightFromGrid = Math.abs(closestRight - (r.x + r.width));

        // side codes: 14 left, 15 right, 13 top, 12 bottom
        if (leftFromGrid < rightFromGrid) {
            alignObj(view, closestLeft, 14);
        } else {
            alignObj(view, closestRight, 15);
        }

        int closestTop = findClosestGrid(step, r.y);
        int closestBottom = findClosestGrid(step, r.y + r.height);

        int topFromGrid = Math.abs(closestTop - r.y);
        int bottomFromGrid = Math.abs(closestBottom - (r.y + r.height));

        if (topFromGrid < bottomFromGrid) {
            alignObj(view, closestTop, 13);
        } else {
            alignObj(view, closestBottom, 12);
        }
    }

///////////////////////////////////////////////////////////////////////
//  rendering and bounding
///////////////////////////////////////////////////////////////////////

    abstract public void render(Graphics g, boolean asImage) throws Exception;

    abstract public PageEntry newCopy() throws Exception;

    abstract protected Rectangle calcBounds();

    abstract public void setBounds(int x, int y, int width, int height);

    protected String imagePrefix()
    {
        return null;
    }

///////////////////////////////////////////////////////////////////////
//  save
///////////////////////////////////////////////////////////////////////

    public PageEntry newCopyMap(Hashtable map) throws Exception
    {
        // Records the original-to-copy pairing, so references between copied entries can be
        // remapped afterwards.
        PageEntry dup = newCopy();
        map.put(this, dup);
        return dup;
    }

    /**
     * Second phase of loading: items maps saved ids to loaded entries, and an id of 0 means there
     * is none. It must run after every entry is in items, or the lookups fail and throw.
     */
    public void connectLinks(Hashtable items) throws Exception
    {
        if (aliasToId != 0) {
            isAliasTo = (PageEntry)items.get(aliasToId);
            if (isAliasTo == null) throw new Exception("original not found");
            // Registers this entry as an alias so the original can reach it for renames, deletes
            // and connector listings.
            isAliasTo.aliases.addElement(this);
            isAliasTo.getName();
        }

        if (nameEntryId != 0) {
            nameEntry = (TextInfo)items.get(nameEntryId);
            if (nameEntry == null) throw new Exception("label not found");
            // Points the label back at its owner.
            nameEntry.owner = this;
        }
    }

///////////////////////////////////////////////////////////////////////
//  equation window text
///////////////////////////////////////////////////////////////////////

    public PageEntry checkEquations() throws Exception
    {
        return null;
    }

    public void writeEquations(LineCounterPrintWriter pw, int level) throws Exception
    {
    }

    /**
     * Records where this entry's text lands in the equation buffer. Flushing before and after
     * makes os.size() count everything written. For example, a size of 120 before and 175 after
     * gives eqnOffset 120 and eqnLength 55. If nothing is written, the previous offset, length and
     * line values are kept.
     */
    public void writeEquations(ByteArrayOutputStream os,
                               LineCounterPrintWriter pw,
                               int level
    ) throws Exception
    {
        pw.flush();
        eqnStartLine = pw.getLineCount();
        int off = os.size();
        writeEquations(pw, level);
        pw.flush();
        int len = os.size() - off;
        if (len > 0) {
            eqnOffset = off;
            eqnLength = len;
            eqnEndLine = pw.getLineCount();
        }
    }

    protected void writeIndent(PrintWriter pw, int level)
    {
        // Three spaces per nesting level.
        for (int i = 0; i < level; i++) pw.print("   ");
    }

    public int getEqnOffset()
    {
        return eqnOffset;
    }

    public int getEqnLength()
    {
        return eqnLength;
    }

    public int getEqnStartLine()
    {
        return eqnStartLine;
    }

    public int getEqnEndLine()
    {
        return eqnEndLine;
    }

    /**
     * Half-open range. With offset 120 and length 55, offsets 120 to 174 map to this entry. While
     * eqnLength is 0, no offset matches.
     */
    public PageEntry findIconFromEquations(int off) throws Exception
    {
        return (off >= eqnOffset && off < eqnOffset + eqnLength) ? this : null;
    }

///////////////////////////////////////////////////////////////////////
//  drag and drop
///////////////////////////////////////////////////////////////////////

    protected boolean canDropEntry(PageEntry pe) throws Exception
    {
        // Only an alias whose direct target is this entry's root original can be dropped onto it.
        return pe.isAliasTo == this.getOriginal();
    }

    /**
     * The connectors are moved to this entry before pe is deleted. mergeConnectors empties
     * pe.links, so pe's delete does not remove the moved connectors.
     */
    protected boolean dropEntry(ModelInfo source, PageEntry pe) throws Exception
    {
        mergeConnectors(pe);
        pe.delete(source);
        return false;
    }

    public boolean canDropEntries(Vector<PageEntry> entries) throws Exception
    {
        for (int i = 0; i < entries.size(); i++) {
            if (canDropEntry(entries.elementAt(i))) return true;
        }
        return false;
    }

    /**
     * modify records that at least one drop happened. echg is set only if some dropEntry returns
     * true, and the base version returns false.
     */
    public void dropEntries(ModelInfo source, Vector<PageEntry> entries) throws Exception
    {
        boolean modify = false;
        boolean echg = false;

        for (int i = 0; i < entries.size(); i++) {
            PageEntry pe = entries.elementAt(i);

            if (canDropEntry(pe)) {
                if (dropEntry(source, pe)) echg = true;
                modify = true;
            }
        }

        if (modify) getFlowchart().setModify(echg);
    }

    public boolean canAlign() throws Exception
    {
        return true;
    }

///////////////////////////////////////////////////////////////////////
//  mouse handling
///////////////////////////////////////////////////////////////////////

    public void open(ModelPanel w) throws Exception
    {
    }

    public void renderHandles(Graphics bg) throws Exception
    {
    }

    public void movePoint(int whichPoint, VmWorldPoint wp) throws Exception
    {
    }

    public boolean renderSelect(boolean on, PageView view) throws Exception
    {
        return false;
    }

    /**
     * Side codes are 14 left, 15 right, 13 top and 12 bottom. The entry is moved, not resized, so
     * the chosen edge lands on where. For example, x 23, width 40, where 20 and side 14 give dx
     * -3. Unknown codes give a zero move.
     */
    public void align(int where, int side) throws Exception
    {
        Rectangle r = getBounds();
        int dx = 0, dy = 0;

        switch (side) {
            case 14: // left
                dx = where - r.x;
                break;
            case 15: // right
                dx = where - (r.x + r.width);
                break;
            case 13: // top
                dy = where - r.y;
                break;
            case 12: // bottom
                dy = where - (r.y + r.height);
                break;
            default:
                break;
        }

        translateU(dx, dy);
    }

    /**
     * Undo record for a move. Only the x and y of the two rectangles are used, so the deltas are
     * equal and opposite. For example, old x 10 and new x 30 give -20 on undo and +20 on redo.
     */
    class UndoTranslate extends Undoable {
        Rectangle oldBounds;
        Rectangle newBounds;

        public UndoTranslate(Rectangle oldBounds, Rectangle newBounds) {
            this.oldBounds = oldBounds;
            this.newBounds = newBounds;
        }

        public String getText() {
            return null;
        }

        public void undo() throws Exception {
            int dx = oldBounds.x - newBounds.x;
            int dy = oldBounds.y - newBounds.y;
            PageEntry.this.translate(dx, dy);
        }

        public void redo() throws Exception {
            int dx = newBounds.x - oldBounds.x;
            int dy = newBounds.y - oldBounds.y;
            PageEntry.this.translate(dx, dy);
        }
    }

    public void translateU(int dx, int dy) throws Exception {
        Rectangle oldBounds = new Rectangle(getBounds());
        translate(dx, dy);
    }

    /**
     * Returns 2 for a hit inside the bounds and 0 for a miss. Subclasses may report other layers.
     */
    public int findLayer(VmWorldPoint wpt) throws Exception
    {
        Rectangle rect = getBounds();
        return rect.contains(wpt.x, wpt.y) ? 2 : 0;
    }

    public int findHandle(VmWorldPoint wp) throws Exception
    {
        return 0;
    }

///////////////////////////////////////////////////////////////////////
//  persistence
///////////////////////////////////////////////////////////////////////

    protected void saveRect(BufferedWriter bw, Rectangle rect) throws IOException {
        bw.write("<Rect> " +
                rect.x + " " +
                rect.y + " " +
                rect.width + " " +
                rect.height + " " +
                "</Rect>\n");
    }

    protected void saveColor(BufferedWriter bw, Color color) throws IOException {
        bw.write("<Color> " +
                color.getRed() + " " +
                color.getGreen() + " " +
                color.getBlue() + " " +
                "</Color>\n");
    }

    /**
     * Reads tagged text lines until "</PageEntry>" or an empty line. Unknown tags are skipped. The
     * value is always the second token, so "<Id> 5 </Id>" sets uniqueId to 5. Running out of input
     * before the end tag throws ParseException carrying the reader's line number.
     */
    public void loadMe(LineNumberReader br) throws IOException, ParseException, Exception {
        StringTokenizer st;
        String tok1;
        boolean done = false;

        while (!done) {
            String line = br.readLine();

            if (line == null) {
                throw new ParseException("" + br.getLineNumber());
            }

            st = new StringTokenizer(line);

            if (st.hasMoreTokens()) {
                tok1 = st.nextToken(); // label

                if (tok1.equals("<Id>")) {
                    uniqueId = Integer.parseInt(st.nextToken());
                } else if (tok1.equals("<NameEntry>")) {
                    nameEntryId = Integer.parseInt(st.nextToken());
                } else if (tok1.equals("<AliasTo>")) {
                    aliasToId = Integer.parseInt(st.nextToken());
                } else if (tok1.equals("<Image>")) {
                    // The image block reads its own following lines from the same reader.
                    importedImage = PersistentImage.loadMe(br, getMinIconSize(), getMaxIconSize());
                } else if (tok1.equals("<ForegroundColor>")) {
                    int red = Integer.parseInt(st.nextToken());
                    int green = Integer.parseInt(st.nextToken());
                    int blue = Integer.parseInt(st.nextToken());
                    setColor(new Color(red, green, blue));
                } else if (tok1.equals("<BackgroundColor>")) {
                    int red = Integer.parseInt(st.nextToken());
                    int green = Integer.parseInt(st.nextToken());
                    int blue = Integer.parseInt(st.nextToken());
                    setBackgroundColor(new Color(red, green, blue));
                } else if (tok1.equals("</PageEntry>")) {
                    done = true;
                }
            } else {
                done = true;
            }
        }
    }

    /**
     * Writes the tags that loadMe reads. Label and alias references are stored as uniqueIds, and
     * optional parts are written only when present.
     */
    public void saveMe(BufferedWriter bw) throws IOException, Exception {
        bw.write("<PageEntry>\n");
        bw.write("<Id> " + uniqueId + " </Id>\n");
        if (nameEntry != null) bw.write("<NameEntry> " + nameEntry.uniqueId + " </NameEntry>\n");
        if (isAliasTo != null) bw.write("<AliasTo> " + isAliasTo.uniqueId + " </AliasTo>\n");
        if (importedImage != null) importedImage.saveMe(bw);
        if (foregroundColor != null) bw.write("<ForegroundColor> " +
                foregroundColor.getRed() + " " +
                foregroundColor.getGreen() + " " +
                foregroundColor.getBlue() + " " +
                "</ForegroundColor>\n");
        if (backgroundColor != null) bw.write("<BackgroundColor> " +
                backgroundColor.getRed() + " " +
                backgroundColor.getGreen() + " " +
                backgroundColor.getBlue() + " " +
                "</BackgroundColor>\n");
        bw.write("</PageEntry>\n");
    }

    /**
     * Binary counterpart of loadMe. The version check comes first because the field layout depends
     * on it.
     */
    protected void loadPE(ModelInputStream mis, String name) throws Exception
    {
        mis.checkLoadedVersion();
        uniqueId = mis.readInt();

        nameEntryId = mis.readInt();
        // Streams older than version 8 hold an extra boolean and an extra object, which are read
        // and discarded to keep later reads aligned.
        if (mis.getLoadedVersion() < 8) mis.readBoolean(); // unused
        aliasToId = mis.readInt();

        if (mis.getLoadedVersion() < 8) {
            Object obj = mis.readObject();  // older format field, discarded
        }

        if (mis.readBoolean()) {
            // A broken image is reported and skipped, so the rest of the entry still loads without
            // it.
            try {
                importedImage = new PersistentImage(mis, getMinIconSize(), getMaxIconSize());
            }
            catch (Exception ex) {
                System.out.println(name + ": " + ex);
            }
        }
    }

/////////////////////////////////////////////////////////////////////
// LINK HANDLING
/////////////////////////////////////////////////////////////////////

    public Vector listAllConnectors(boolean from, boolean to) throws Exception
    {
        PageEntry pe = getOriginal();

        Enumeration ae = pe.aliases.elements();
        Vector<Connector> connectors = new Vector<Connector>();

        while (true) {
            for (int i = 0; i < pe.links.size(); i++) {
                Connector con = pe.links.elementAt(i);
                if (from && con.fromPe == pe || to && con.toPe == pe) {
                    if (!con.isBundle()) connectors.addElement(con);
                }
            }

            if (!ae.hasMoreElements()) break;
            pe = (PageEntry)ae.nextElement();
        }

        return connectors;
    }

    /**
     * Maps the lower-cased formula name of each entry feeding this one by an arc to that entry.
     * Two sources with the same name collapse into one key.
     */
    public Hashtable listRequiredInputs() throws Exception
    {
        Hashtable inputs = new Hashtable();
        Vector connectors = listAllConnectors(false, true);

        for (int i = 0; i < connectors.size(); i++) {
            Connector con = (Connector)connectors.elementAt(i);
            if (con.isArc2()) inputs.put(con.fromPe.nameLHS().toLowerCase(), con.fromPe);
        }

        return inputs;
    }

/////////////////////////////////////////////////////////////////////
// COPY/PASTE
/////////////////////////////////////////////////////////////////////

    public PageEntry copy()
    {
        ElviMex app = ElviMex.app;
        ElviMex.toDo("PageEntry.copy");
        return null;
    }

/////////////////////////////////////////////////////////////////////
// OTHER PROPERTIES
/////////////////////////////////////////////////////////////////////

    public VmWorldPoint getCenter() throws Exception
    {
        // Integer division, so x 10 and width 25 give a centre x of 22.
        Rectangle rect = getBounds();
        return new VmWorldPoint(rect.x + rect.width / 2, rect.y + rect.height / 2);
    }

    public boolean selected()
    {
        return isSelected;
    }

    public boolean isCloud()
    {
        return false;
    }

    public boolean isModel()
    {
        return this instanceof ModelInfo;
    }

    public boolean isConverter()
    {
        return this instanceof ConverterInfo;
    }

    public boolean isText()
    {
        return this instanceof TextInfo;
    }

    public boolean isArc2()
    {
        return this instanceof ArcInfo;
    }

    public boolean isFlow()
    {
        return this instanceof FlowInfo;
    }

    public boolean isReservoir()
    {
        return this instanceof ReservoirInfo;
    }

    /**
     * Checked in this order, and the first match wins.
     */
    public String instanceType()
    {
        if (isModel()) return "ModelInfo";
        if (isConverter()) return "Converter";
        if (isText()) return "Text";
        if (isArc2()) return "ArcInfo";
        if (isFlow()) return "FlowInfo";
        if (isReservoir()) return "ReservoirInfo";
        if (isCloud()) return "Cloud";
        return "unknown";
    }

    public boolean isMovable()
    {
        return true;
    }

    public void translate(int dx, int dy) throws Exception
    {
        bounds = null;
        readjustLinks();
    }

    public void translate(PageView view, int dx, int dy) throws Exception
    {
        translate(dx, dy);
    }

    /**
     * Aligns the entry, then moves its label by the same offset, so the label keeps its position
     * relative to the entry. Bounds are cleared so newBounds reflects the move.
     */
    public void alignObj(PageView view, int where, int side) throws Exception
    {
        Rectangle oldBounds = getBounds();
        align(where, side);
        bounds = null;

        if (nameEntry != null) {
            Rectangle newBounds = getBounds();
            int dx = newBounds.x - oldBounds.x;
            int dy = newBounds.y - oldBounds.y;
            nameEntry.translateU(dx, dy);
        }

        readjustLinks();
    }

    /**
     * Follows isAliasTo to the end of the chain. An original returns itself.
     */
    public PageEntry getOriginal()
    {
        PageEntry pe = this;
        while (pe.isAliasTo != null) pe = pe.isAliasTo;
        return pe;
    }

    /**
     * True if this entry or any alias below it, searched recursively, has an arc that starts at
     * that entry and ends at an alias of to or at to itself.
     */
    public boolean connectedTo(PageEntry to) throws Exception
    {
        for (int i = 0; i < links.size(); i++) {
            Connector con = links.elementAt(i);
            if (con.isArc2() && con.fromPe == this && con.toPe.getOriginal() == to) return true;
        }

        for (int i = 0; i < aliases.size(); i++) {
            PageEntry alias = aliases.elementAt(i);
            if (alias.connectedTo(to)) return true;
        }

        return false;
    }

    /**
     * Walks backwards through incoming arcs, from each source's original. An entry counts as
     * depending on itself.
     */
    public boolean dependsOn(PageEntry pe) throws Exception
    {
        if (this == pe) return true;

        for (int i = 0; i < links.size(); i++) {
            Connector con = links.elementAt(i);
            if (con.isArc2() && con.toPe == this && con.fromPe.getOriginal().dependsOn(pe)) return true;
        }

        for (int i = 0; i < aliases.size(); i++) {
            PageEntry alias = aliases.elementAt(i);
            if (alias.dependsOn(pe)) return true;
        }

        return false;
    }

    public boolean canMove()
    {
        return !lockPosition;
    }

    /**
     * An alias may not be deleted while any of its connectors touch a model.
     */
    public boolean canDelete() throws Exception
    {
        if (isAliasTo != null) {
            for (int i = 0; i < links.size(); i++) {
                Connector con = links.elementAt(i);
                if (con.fromPe.isModel() || con.toPe.isModel()) return false;
            }
        }

        return true;
    }

    public void drawQuestion(Graphics bg, int x, int y) throws Exception
    {
        drawCenteredString(bg, x, y, "?", qFont);
    }

    public void drawCenteredString(Graphics bg, int x, int y, String str) throws Exception
    {
        drawCenteredString(bg, x, y, str, sFont);
    }

    private static final Font qFont = new Font("SansSerif", Font.PLAIN, 24);
    private static final Font sFont = new Font("SansSerif", Font.PLAIN, 12);

    /**
     * Centres the string horizontally on x and vertically on y by shifting down half the ascent.
     * The colour is restored afterwards, but the font is left set.
     */
    private void drawCenteredString(Graphics g, int x, int y, String str, Font font) throws Exception
    {
        Color old_color = g.getColor();
        g.setColor(Color.white);
        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();
        g.drawString(str, x - fm.stringWidth(str) / 2, y + fm.getAscent() / 2);
        g.setColor(old_color);
    }

    /**
     * Null slots in links are skipped.
     */
    public void readjustLinks() throws Exception
    {
        for (int i = 0; i < links.size(); i++) {
            Connector con = links.elementAt(i);
            if (con != null) con.readjustEndPoints();
        }
    }

    public void setLock(boolean lock)
    {
        lockPosition = lock;
    }

    public boolean getLock()
    {
        return(lockPosition);
    }

    public void setColor(Color color)
    {
        foregroundColor = color;
    }

    public Color getColor()
    {
        return(foregroundColor);
    }

    public void setBackgroundColor(Color color) throws Exception
    {
        backgroundColor = color;
    }

    public Color getBackgroundColor()
    {
        return(backgroundColor);
    }

/////////////////////////////////////////////////////////////////////
// FORMULA HANDLING
/////////////////////////////////////////////////////////////////////

    public Hashtable listOptionalInputs()
    {
        Hashtable optionalInputs = new Hashtable();
        ModelInfo modelInfo = fc.getTopModel();

        Vector globalsList = modelInfo.getGlobalsList();
        for (int i = 0; i < globalsList.size(); i++) {
            String str = (String)globalsList.elementAt(i);
            optionalInputs.put(str.toLowerCase(), "globals");
        }

        return optionalInputs;
    }

    /**
     * Every name the formula references must be a global or an arc input, otherwise a
     * ParseException naming the offending token is thrown. Every arc input must also be used. For
     * example, arcs from A and B with the formula "a*2" fail with "B" is not used. A null parse
     * result returns false.
     */
    protected boolean checkRequiredInputs(String formula) throws Exception
    {
        Token[] refs = Parser.parse(formula);
        if (refs == null) return false;

        Hashtable requiredInputs = listRequiredInputs();
        Hashtable optionalInputs = listOptionalInputs();
        Hashtable used = new Hashtable();

        for (int i = 0; i < refs.length; i++) {
            String key = refs[i].toString().toLowerCase();

            if (! optionalInputs.containsKey(key) && ! requiredInputs.containsKey(key)) {
                String str = new String("\"" + key + "\" is not an allowed input");
                throw new WellaVan.ParseException(str, refs[i]);
            }

            used.put(key, key);
        }

        Enumeration e = requiredInputs.keys();
        while (e.hasMoreElements()) {
            String key = (String)e.nextElement();

            if (! used.containsKey(key)) {
                PageEntry pe = (PageEntry)requiredInputs.get(key);
                throw new Exception("\"" + pe.getName() + "\" is not used");
            }
        }

        return true;
    }

///////////////////////////////////////////////////////////////////////
//  renameDependents
///////////////////////////////////////////////////////////////////////

    protected String renameDependents(String formula, String oldName, String newName) throws Exception {
        Token[] dep = null;

        try {
            dep = Parser.parse(formula);
        } catch (Exception e) {
        }

        if (dep != null) {
            // Later tokens move by the length difference. For example, "x+x*2" renamed from "x" to
            // "rate" gives a delta of 3. The second x moves from position 2 to 5, and the result
            // is "rate+rate*2".
            int delta = newName.length() - oldName.length();

            for (int i = 0; i < dep.length; i++) {
                if (dep[i].toString().equalsIgnoreCase(oldName)) {
                    int pos = dep[i].getPos();
                    int len = dep[i].getLen();

                    StringBuffer buf = new StringBuffer(formula.substring(0, pos));
                    buf.append(newName);
                    buf.append(formula.substring(pos + len));
                    formula = buf.toString();

                    // shift the positions of the tokens following the replaced one
                    for (int j = i + 1; j < dep.length; j++) {
                        Token t = dep[j];
                        // Rebuilt against the edited formula, with the position shifted.
                        if (t.getPos() > pos) dep[j] = new Token(formula, t.getPos() + delta, t.getLen());
                    }
                }
            }
        }

        return formula;
    }

    public String getFormula() {
        return formula;
    }

    /**
     * Null is stored as "?", the same value a new entry starts with.
     */
    public void setFormula(String str) throws Exception {
        if (str != null) {
            formula = str;
        } else {
            formula = "?";
        }
    }

    /**
     * Any exception thrown during the check makes the formula invalid.
     */
    public boolean formulaIsValid() {
        String formula = getFormula();

        try {
            if ((formula != null) && (formula != "?") && checkRequiredInputs(formula)) {
                return true;
            }
        } catch (Exception ex) {
        }

        return false;
    }

    public String getGraphData() throws Exception {
        return null;
    }

    public void setGraphData(String str) throws Exception {
    }

    protected void renameDependents(String oldName, String newName) throws Exception {
    }

    public void checkFormula() throws Exception {
    }

    /**
     * A null file removes the image. The icon size may change, so the bounds are reset and
     * connector ends readjusted, then the flowchart is marked modified.
     */
    public void setImportedImage(File file) throws Exception {
        if (file != null) {
            importedImage = new PersistentImage(file, getMinIconSize(), getMaxIconSize());
        } else {
            importedImage = null;
        }

        bounds = null;
        readjustLinks();
        fc.setModify(false);
    }

    /**
     * Cached in a static field shared by all entries, taken once from the icon with prefix "flo".
     * If that icon is missing, the field stays null and is looked up again next call.
     */
    public Dimension getMinIconSize() throws Exception {
        if (minIconSize == null) {
            Image img = ElviMex.app.getVm().imageList.getIconImage("flo", false, false, true);
            if (img != null) minIconSize = new Dimension(img.getWidth(null), img.getHeight(null));
        }
        return minIconSize;
    }

    /**
     * Same caching as getMinIconSize, using the icon with prefix "mod".
     */
    public Dimension getMaxIconSize() throws Exception {
        if (maxIconSize == null) {
            Image img = ElviMex.app.getVm().imageList.getIconImage("mod", false, false, true);
            if (img != null) maxIconSize = new Dimension(img.getWidth(null), img.getHeight(null));
        }
        return maxIconSize;
    }

    public boolean canImportImage() {
        return true;
    }

    public boolean hasImportedImage() {
        return importedImage != null;
    }

    protected void sizeChanged() {
        bounds = null;
    }

    /**
     * Computes the bounds lazily and hands out a copy, so callers cannot change the cache. Any
     * change to geometry must set bounds to null.
     */
    public Rectangle getBounds() {
        if (bounds == null) bounds = calcBounds();
        return new Rectangle(bounds);
    }

    /**
     * An imported image takes precedence. Otherwise the stock icon is picked by prefix, selection,
     * alias status and the small-icon preference. There is no image when the prefix is null.
     */
    protected Image getIconImage() throws Exception {
        if (importedImage != null) {
            return importedImage.getImage();
        } else {
            String pfx = imagePrefix();
            if (pfx != null) return ElviMex.app.getVm().imageList.getIconImage(pfx, selected(), isAliasTo != null, ElviMex.app.getVm().getSmallIcons());
        }
        return null;
    }

    /**
     * Returns null when there is neither an imported image nor a prefix.
     */
    protected Dimension getIconSize() {
        Image img = importedImage != null ? importedImage.getImage() : null;

        if (img == null) {
            String pfx = imagePrefix();

            if (pfx != null) {
                img = ElviMex.app.getVm().imageList.getIconImage(pfx, false, false, ElviMex.app.getVm().getSmallIcons());
            }
        }

        return img != null ? new Dimension(img.getWidth(null), img.getHeight(null)) : null;
    }

    protected int getRadius() throws Exception
    {
        return getIconSize().width / 2;
    }

    /**
     * Re-points each end of pe's connectors that referred to pe onto this entry, and adds each
     * moved connector to links. Clearing pe.links afterwards stops a later delete of pe from
     * deleting the moved connectors.
     */
    protected void mergeConnectors(PageEntry pe) throws Exception
    {
        for (int i = 0; i < pe.links.size(); i++) {
            Connector con = pe.links.elementAt(i);
            boolean moved = false;

            if (con.fromPe == pe) {
                con.fromPe = this;
                moved = true;
            }

            if (con.toPe == pe) {
                con.toPe = this;
                moved = true;
            }

            if (moved) {
                links.addElement(con);
                con.readjustEndPoints();
            }
        }

        pe.links.removeAllElements();
    }

    public Flowchart getFlowchart() {
        return fc;
    }

    /**
     * Null when no parent model or panel is found.
     */
    public PageView getPageView() throws Exception {
        PageView view = null;

        ModelInfo m = fc.findParentModel(this);
        if (m != null) {
            ModelPanel w = m.getModelPanel();
            if (w != null) view = (PageView) w.contained();
        }

        return view;
    }

    public void prefsChanged() throws Exception
    {
        bounds = null;
    }

    private void dumpConnectors() {
        System.out.println("Start Connectors:");
        if (links.size() > 0) {
            for (int i = 0; i < links.size(); i++) {
                Connector con = links.elementAt(i);
                con.dump();
            }
        }
        System.out.println("End Connectors");
    }

    public void dump() {
        System.out.println(getClass().toString() + " " + uniqueId + " " + nameEntryId + " " + getName() + " " + toString());
        dumpConnectors();
    }

    /**
     * Keeps the current width and height.
     */
    public void setLocation(int x, int y) throws Exception {
        Rectangle bounds = getBounds();
        setBounds(x, y, bounds.width, bounds.height);
        getPageView().repair();
    }

    /**
     * Saved id used to rebuild label and alias references after loading.
     */
    public int uniqueId = 0;
    public boolean isSelected = false;
    public boolean isHighlighted = false;
    private Color foregroundColor;
    private Color backgroundColor;
    private PersistentImage importedImage = null;

    /**
     * Label and alias ids read on load. connectLinks resolves them into nameEntry and isAliasTo,
     * and 0 means none.
     */
    public int nameEntryId = 0;
    public TextInfo nameEntry = null;
    public int aliasToId = 0;
    public PageEntry isAliasTo = null;
    public boolean lockPosition = false;

    /**
     * Connectors attached at this entry; the aliases list holds only aliases pointing directly at
     * it.
     */
    public Vector<Connector> links = new Vector<Connector>();
    public Vector<PageEntry> aliases = new Vector<PageEntry>();

    /**
     * Cached bounds, reset to null whenever geometry may have changed.
     */
    protected Rectangle bounds = null;
    /**
     * Equation span from the last write that produced text: offset -1 until then, and lines -1.
     */
    protected int eqnOffset = -1;
    protected int eqnLength = 0;
    protected int eqnStartLine = -1;
    protected int eqnEndLine = -1;
    protected int mouseMode;
    public static final int SELECT_MODE = 0;
    public static final int TEXT_MODE = 1;
    protected Flowchart fc;
    protected ElviMex app = ElviMex.app;

    protected String formula = "?";

    /**
     * Static, so a single lookup serves every entry.
     */
    private static Dimension minIconSize = null;
    private static Dimension maxIconSize = null;
}
