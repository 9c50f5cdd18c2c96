/*
 * Represents one flow icon in a flowchart page, centred at (fcx, fcy), with a formula and optional
 * graph data. It can be built from a binary stream, from two page entries it joins, or as a copy,
 * and it is filled from tagged text by loadMe. It reaches its source and sink only through
 * PipeInfo connectors in links. Equations are written as the left-hand side, then either the
 * formula or graph(formula) followed by the graph data. Drawing, hit testing and bounds all come
 * from the centre point and the icon size, so loadMe and setBounds clear the cached bounds
 * whenever they change the centre.
 */
package ixvaNor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;
import java.util.Vector;

import elvimex.ParseException;

/**
 * FlowInfo describes a flow in a flowchart.
*/
public class FlowInfo extends PageEntry
{
    @Override
    protected String imagePrefix()
    {
        return "flo";
    }

    public FlowInfo() {}
    
    /**
     * Binary load: the read order must match the stream. It reads the name, then six ints for
     * versions below 9, the centre, one int for versions below 8, the formula, and graph data from
     * version 8 onward.
     */
    public FlowInfo(ModelInfo model, ModelInputStream mis) throws Exception
    {
        super(model);
        mis.checkLoadedVersion();
        String name = (String) mis.readObject();
        int fromId = 0, toId = 0;
        // Versions before 9 stored the endpoint ids inside the flow. The four ints after them are
        // read only to move past them in the stream.
        if (mis.getLoadedVersion() < 9)
        {
            fromId = mis.readInt();    
            toId = mis.readInt();    
            mis.readInt();
            mis.readInt();
            mis.readInt();
            mis.readInt();
        }
        fcx = mis.readInt();
        fcy = mis.readInt();
        if (mis.getLoadedVersion() < 8)
            mis.readInt();
        formula = (String) mis.readObject();
        if (mis.getLoadedVersion() >= 8)
            graphData = (String) mis.readObject();
        loadPE(mis, name);
        // This runs after loadPE, which uniqueId depends on. For those older files, pipes from
        // fromId to this flow and from this flow to toId are rebuilt here, but only when the entry
        // is not an alias (aliasToId is 0).
        if (mis.getLoadedVersion() < 9 && aliasToId == 0)
        {
            new PipeInfo(model, fromId, uniqueId, false);
            new PipeInfo(model, uniqueId, toId, true);    
        }
    }

    /**
     * Nothing is read from dis; only the base-class setup runs.
     */
    public FlowInfo(ModelInfo model, DataInputStream dis) throws Exception
    {
        super(model);
    }

    /**
     * Puts the new flow halfway between the two entries. If either end is a cloud and the entries
     * are too close, the cloud is pushed outward first.
     */
    public FlowInfo(ModelInfo model, PageEntry fromPe, PageEntry toPe) throws Exception
    {
        super(model);
        VmWorldPoint p1 = fromPe.getCenter();
        VmWorldPoint p2 = toPe.getCenter();
        int dx = p2.x - p1.x;
        int dy = p2.y - p1.y;
        float r = (float) Math.sqrt(dx*dx+dy*dy);
        // When the centres coincide, dx = 1 and r = 1, which avoids a division by zero and picks a
        // horizontal push.
        if (r == 0) { dx = 1;   r = 1f; }
        // The minimum distance is eight radii. Example: radius 5 gives s = 40. With r = 20 (dx 20,
        // dy 0), f = 40/20 - 1 = 1 and dx = 20. A single cloud moves 20 outward, making the
        // distance 40. If both ends are clouds, each moves 10.
        int s = 8 * getRadius();
        if (r < s)
        {
            float f = ((float) s)/r - 1f;
            dx = Math.round(f * dx);     // automatic cast to float
            dy = Math.round(f * dy);     // automatic cast to float
            boolean c1 = fromPe instanceof CloudInfo;
            boolean c2 = toPe instanceof CloudInfo;
            if (c1 && c2)
            {   dx /= 2;  dy /= 2;   }
            if (c1)
            {   fromPe.translate(-dx,-dy);
                p1.x -= dx;   p1.y -= dy;   }
            if (c2)
            {   toPe.translate(dx,dy);
                p2.x += dx;   p2.y += dy;   }
        }
        // The midpoint is taken after any cloud shift, because p1 and p2 were updated to match.
        fcx = (p1.x + p2.x)/2;
        fcy = (p1.y + p2.y)/2;
        Rectangle b = getBounds();
        // The name label sits at the icon's top-left corner, 4 units above it, and is owned by
        // this flow.
        nameEntry =
          new TextInfo(model,b.x,b.y-4,true);
        String entryName = initName("J1");
        nameEntry.setString(entryName);
        nameEntry.setOwner(this);
        new PipeInfo(model,fromPe,this);
        new PipeInfo(model,this,toPe);
    }

    /**
     * The formula and graph data come from src's original entry. A copy of an alias therefore
     * carries the aliased flow's equation. The name label is copied and then re-owned by the copy.
     */
    private FlowInfo(FlowInfo src) throws Exception
    {
        super(src);
        fcx = src.fcx;
        fcy = src.fcy;
        formula = src.getOriginal().getFormula();
        graphData = ((FlowInfo) src.getOriginal()).graphData;
        nameEntry = new TextInfo(src.nameEntry);
        nameEntry.setOwner(this);
    }

    public PageEntry newCopy() throws Exception {
        return new FlowInfo(this);
    }
    
    /**
     * Returns this flow when its formula is not valid and null otherwise, so a non-null result
     * names the offending entry.
     */
    public PageEntry checkEquations() throws Exception
    {
        if (formulaIsValid()) return null;
        return this;   
    }

    /**
     * Example: with formula a*2 and no graph data the line is "<lhs> = a*2". With graph data g it
     * is "<lhs> = graph(a*2) g".
     */
    public void writeEquations(LineCounterPrintWriter pw, int level)
          throws Exception
    {
        writeIndent(pw,level);
        pw.print(nameLHS());    pw.print(" = ");
        if (graphData != null)
        {
            pw.print("graph(");    pw.print(formula);    pw.print(") ");
            pw.print(graphData);
        }
        else pw.print(formula);
        pw.println();
    }
    
    /**
     * Draws only on the top layer: the icon image, or a filled circle when there is none. A green
     * fill is added when the flow is highlighted, and a question mark at the centre when the
     * original entry's formula is not valid.
     */
    public void render(Graphics bg, boolean topLayer) throws Exception
    {
        if (topLayer)
        {
            Rectangle r = getBounds();
            Image img = getIconImage();
            if (img != null)
                bg.drawImage(img, r.x,r.y,null);
            else
            {   bg.setColor(selected() ? Cn.selectColor : Cn.flowColor);
                bg.fillArc(r.x,r.y,r.width,r.height,0,360);
            }
            if (isHighlighted)
            {   bg.setColor(Color.green);
                bg.fillArc(r.x,r.y,r.width,r.height,0,360);
            }
            if (!((FlowInfo) getOriginal()).formulaIsValid())
            {
                drawQuestion(bg, fcx, fcy);
            }
        }
    }

    public String getGraphData() { return graphData; }
    
    public void setGraphData(String data) { graphData = data; }
    
    /**
     * Any exception from checkRequiredInputs is caught and dropped, so this call never fails
     * because of the formula.
     */
    public void checkFormula() throws Exception
    {
        try { checkRequiredInputs(formula); }
        catch (Exception e) {}
    }

    protected void renameDependents(String oldName, String newName)
        throws Exception
    {
        formula = renameDependents(formula, oldName, newName);
    }

    /**
     * The centre moves together with the base-class position.
     */
    public void translate(int dx, int dy) throws Exception
    {
        fcx += dx;
        fcy += dy;
        super.translate(dx,dy);
    }
    
    /**
     * Centres the icon box on (fcx, fcy). Example: a width of 15 at fcx 100 gives x = 100 - 7 =
     * 93.
     */
    protected Rectangle calcBounds()
    {
        Dimension d = getIconSize();
        return new Rectangle(fcx-d.width/2,fcy-d.height/2,
                             d.width,d.height);   
    }
    
    /**
     * Layer 2 is a hit inside a circle of getRadius() around the centre, edge included; 0 is a
     * miss. Example: radius 5 and offset (3,4) give 25 <= 25, a hit.
     */
    public int findLayer(VmWorldPoint wpt) throws Exception
    {
        int dx = wpt.x - fcx;
        int dy = wpt.y - fcy;
        int r = getRadius();
        return dx*dx+dy*dy <= r*r ? 2 : 0;
    }

    /**
     * Reads tagged lines until </FlowInfo> and skips blank lines and unknown tags. The formula and
     * graph data are each the whole next line. Running out of input first throws ParseException
     * with the current line number.
     */
    public void loadMe(LineNumberReader br)
      throws IOException, ParseException, Exception
    {
        boolean done = false;
        while (!done)
        {
            String line = br.readLine();
            if (line == null) throw new ParseException(""+br.getLineNumber());
            StringTokenizer st = new StringTokenizer(line);
            if (!st.hasMoreTokens()) continue;
            String tok1 = st.nextToken();
            if (tok1.equals("<PageEntry>"))
                super.loadMe(br);
            else if (tok1.equals("<Pos>"))
            {   fcx = Integer.parseInt(st.nextToken());
                fcy = Integer.parseInt(st.nextToken());
                bounds = null;
            }
            else if (tok1.equals("<Formula>"))
                formula = br.readLine();
            else if (tok1.equals("<GraphData>"))
                graphData = br.readLine();
            else if (line.startsWith("</FlowInfo>"))
                done = true;
        }
    }

    /**
     * A null formula or null graph data is not written, so loadMe leaves that field as it was.
     */
    public void saveMe(BufferedWriter bw) throws IOException, Exception
    {
        bw.write("<FlowInfo>\n");
        bw.write("<Pos> " + fcx + " " + fcy + " </Pos>\n");
        if (formula != null)
            bw.write("<Formula>\n" + formula + "\n</Formula>\n");
        if (graphData != null)
            bw.write("<GraphData>\n" + graphData + "\n</GraphData>\n");
        super.saveMe(bw);
        bw.write("</FlowInfo>\n");
    }

    public void open(ModelPanel w) throws Exception {
        w.showDialog(new IconDialog(w,this));
    }
    
    /**
     * Reverses every pipe on this flow, then calls reverse on each alias in turn.
     */
    public void reverse() throws Exception
    {
        for (int i = 0; i < links.size(); i++)
        {
            Connector con = links.elementAt(i);
            if (con instanceof PipeInfo)
                ((PipeInfo) con).reverse();
        }
        for (int i = 0; i < aliases.size(); i++)
        {
            ((FlowInfo) aliases.elementAt(i)).reverse();
        }
    }

    /**
     * For an alias, each pipe gets a new cloud at its far entry's centre, joined to the original
     * flow in that flow's model with the same direction. The extra flag reflects only the last
     * pipe handled: true when its far end is a ReservoirInfo.
     */
    public boolean delete(ModelInfo parentModel) throws Exception
    {
        boolean echg = false;
        if (isAliasTo != null)
        {   // Insert cloud at original site
            FlowInfo oflow = (FlowInfo) isAliasTo;
            ModelInfo omodel = getFlowchart().findParentModel(oflow);
            for (int i = 0; i < links.size(); i++)
            {
                Connector con = links.elementAt(i);
                if (con instanceof PipeInfo)
                {
                    PageEntry tgt = con.fromPe == this ? con.toPe : con.fromPe;
                    VmWorldPoint wp = tgt.getCenter();
                    CloudInfo cloud = new CloudInfo(omodel,wp,false);
                    PipeInfo pipe = con.fromPe == this ?
                      new PipeInfo(omodel,oflow,cloud) :
                      new PipeInfo(omodel,cloud,oflow);
                    echg = tgt instanceof ReservoirInfo;
                }
            }
        }
        return super.delete(parentModel) || echg;
    }

    /**
     * Returns the far end of the first PipeInfo in the connectors listed for the requested side:
     * toPe for a sink, fromPe for a source. Returns null when there is none.
     */
    public PageEntry getSourceSink(boolean sink) throws Exception
    {
        Vector cons = listAllConnectors(sink,!sink);
        for (int i = 0; i < cons.size(); i++)
        {
            Connector con = (Connector) cons.elementAt(i);
            if (con instanceof PipeInfo)
            {
                return sink ? con.toPe : con.fromPe;
            }
        }
        return null;       
    }
    
    /**
     * x and y become the new centre, while w and h are not used. The cache is cleared so
     * calcBounds runs again.
     */
    public void setBounds(int x, int y, int w, int h)
    {
        fcx = x;   fcy = y;
        bounds = null;
    }
    
    /**
     * Null means the flow has a plain formula with no graph.
     */
    private String graphData = null;
    private int fcx;
    private int fcy;
}
