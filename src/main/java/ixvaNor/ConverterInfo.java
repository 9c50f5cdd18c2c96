/*
 * Page entry drawn as a circle centred at (xpos, ypos), holding a formula, optional graph data and
 * an owned name label (nameEntry). It can be built from a binary model stream, from coordinates
 * with a generated name, or as a copy that reads its formula and graph data from the source's
 * original. Its data is saved and loaded as tagged text lines, and writeEquations emits either
 * "name = formula" or "name = graph(formula) data". Bounds are the icon size centred on the
 * position, and findLayer tests hits against a circle of the entry's radius.
 */
package ixvaNor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

import elvimex.ParseException;

public class ConverterInfo extends PageEntry {
    /**
     * Centre of the icon in model coordinates.
     */
    private int xpos, ypos;

    protected String imagePrefix() {
        return "con";
    }

    public ConverterInfo() {
    }

    public ConverterInfo(ModelInfo model, ModelInputStream mis) throws Exception {
        super(model);
        mis.checkLoadedVersion();

        String name = (String) mis.readObject();
        xpos = mis.readInt();
        ypos = mis.readInt();

        formula = (String) mis.readObject();
        // Graph data exists only in streams of version 8 or later, so older files leave it null.
        if (mis.getLoadedVersion() >= 8)
            graphData = (String) mis.readObject();
        // Get PageEntry fields, including nameEntry if name is null
        loadPE(mis, name);
    }

    public ConverterInfo(ModelInfo model, int x, int y) throws Exception {
        super(model);
        xpos = x;
        ypos = y;
        Rectangle r = getBounds();
        // The name label is placed 4 units above the top-left corner of the icon's bounds.
        nameEntry = new TextInfo(model, r.x, r.y - 4, true);
        String entryName = initName("F1");		// avoid var name conflicts!
        nameEntry.setString(entryName);
        nameEntry.setOwner(this);
    }

    private ConverterInfo(ConverterInfo src) throws Exception {	// copy constructor
        super(src);
        xpos = src.xpos;
        ypos = src.ypos;
        // The copy takes its formula and graph data from the source's original entry, not from the
        // source itself.
        formula = src.getOriginal().getFormula();
        graphData = ((ConverterInfo) src.getOriginal()).getGraphData();
        nameEntry = new TextInfo(src.nameEntry);
        nameEntry.setOwner(this);
    }

    public PageEntry newCopy() throws Exception {
        return new ConverterInfo(this);
    }

    public PageEntry checkEquations() throws Exception {
        if (formulaIsValid())
            return null;
        else
            return this;
    }

    public void writeEquations(LineCounterPrintWriter pw, int level) {
        writeIndent(pw, level);
        pw.print(nameLHS());
        pw.print(" = ");
        // For example, an entry with formula "a+b" and some graph data writes its name, then " =
        // graph(a+b) ", then the data on one line.
        if (graphData != null) {
            pw.print("graph(");
            pw.print(formula);
            pw.print(") ");
            pw.print(graphData);
        } else
            pw.print(formula);
        pw.println();
    }

    public void render(Graphics bg, boolean topLayer)
            throws Exception {
        if (topLayer) {
            Rectangle r = getBounds();
            Image img = getIconImage();
            if (img != null)
                bg.drawImage(img, r.x, r.y, null);
            else {
                bg.setColor(Color.black);
                bg.fillArc(r.x, r.y, r.width, r.height, 0, 360);
                bg.setColor(selected() ? Cn.selectColor : Cn.formulaColor);
                bg.fillArc(r.x + 2, r.y + 2, r.width - 4, r.height - 4, 0, 360);
            }
            if (isHighlighted) {
                bg.setColor(Color.green);
                bg.fillArc(r.x + 2, r.y + 2, r.width - 4, r.height - 4, 0, 360);
            }
            // The question mark follows the original's formula validity, so copies show the same
            // state.
            if (!((ConverterInfo) getOriginal()).formulaIsValid())
                drawQuestion(bg, xpos, ypos);
        }
    }

    public String getGraphData() {
        return graphData;
    }

    public void setGraphData(String data) {
        graphData = data;
    }

    private String graphData = null;

    public void checkFormula() throws Exception {
        try {
            // Any exception from the input check is dropped, so this method does not pass it on.
            checkRequiredInputs(formula);
        } catch
                (Exception e) {
        }

    }

    protected void renameDependents(String oldName, String newName)
            throws Exception {
        formula = renameDependents(formula, oldName, newName);
    }

    public void translate(int dx, int dy) throws Exception {
        xpos += dx;
        ypos += dy;
        super.translate(dx, dy);
    }

    // in model coordinates
    protected Rectangle calcBounds() {
        Dimension d = getIconSize();
        // For example, a centre of (50,50) with a 20 by 20 icon gives the rectangle (40,40,20,20).
        return new Rectangle(xpos - (d.width / 2), ypos -
                (d.height / 2), d.width, d.height);
    }

    public void loadMe(LineNumberReader br)
            throws IOException, ParseException, Exception {
        StringTokenizer st;
        String line, tok1;
        boolean done = false;
        // Note: we have already read the opening tag
        while (!done) {
            line = br.readLine();
            if (line == null)
                throw new ParseException("" + br.getLineNumber());
            st = new StringTokenizer(line);
            if (!st.hasMoreTokens()) continue;
            tok1 = st.nextToken();
            if (tok1.equals("<PageEntry>"))
                super.loadMe(br);
            else if (tok1.equals("<Pos>")) {    // x y
                // The two tokens after <Pos> are parsed as ints, so a missing or non-numeric value
                // throws.
                xpos = Integer.parseInt(st.nextToken());
                ypos = Integer.parseInt(st.nextToken());
            } else if (tok1.equals("<Formula>")) {
                // The formula and the graph data are each taken whole from the line after their
                // tag.
                formula = br.readLine();
            } else if (tok1.equals("<GraphData>")) {
                graphData = br.readLine();
            } else if (line.startsWith("</ConverterInfo>")) {
                done = true;
            }
        }
    }

    public void saveMe(BufferedWriter bw) throws IOException, Exception {
        bw.write("<ConverterInfo>\n");
        // Null formula or graph data are not written, so loading a file without them leaves those
        // fields unchanged.
        bw.write("<Pos> " + xpos + " " + ypos + " </Pos>\n");
        if (formula != null)
            bw.write("<Formula>\n" + formula + "\n</Formula>\n");
        if (graphData != null)
            bw.write("<GraphData>\n" + graphData + "\n</GraphData>\n");
        super.saveMe(bw);
        bw.write("</ConverterInfo>\n");
    }

    public void open(ModelPanel w) throws Exception {
        w.showDialog(new IconDialog(w, this));
    }

    public int findLayer(VmWorldPoint wpt) throws Exception {

        int dx = wpt.x - xpos;
        int dy = wpt.y - ypos;
        final int r = getRadius();
        // Returns 2 inside the circle or on its edge, and 0 outside it. For example, with r=10, an
        // offset of (6,8) gives 36+64=100, which is not more than 100, so the result is 2.
        return ((dx * dx) + (dy * dy)) <= (r * r) ? 2 : 0;
    }

    public void setBounds(int x, int y, int w, int h) {
        // can ignore w and h fields
        xpos = x;
        ypos = y;
        bounds = null;
    }
}
