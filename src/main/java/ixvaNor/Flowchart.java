/*
 * Holds a document's top ModelInfo and a byte buffer of its generated equation text. Loading from
 * tagged text or from bytes builds the model tree, links connectors through an id table and checks
 * formulas. setModify regenerates the equations and pushes them into the document's equation
 * panel. Other methods walk every open model panel to repair, restyle, search or close it, and map
 * offsets in the equation text back to icons. setDoc must run before the other methods, because
 * the no-argument constructor leaves doc and topModel null.
 */
package ixvaNor;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import elvimex.DocPanel;
import elvimex.Document;
import elvimex.EquationPanel;
import elvimex.ElviMex;

/**
 * Flowchart contains all the data for a model.
*/
public class Flowchart implements ClipboardOwner
{
    public Flowchart() {}
    
    public Flowchart(Document doc) throws Exception {
        setDoc(doc);
    }
    
    /**
     * Replaces any model with a new empty one and writes its equations into eqnStream.
     */
    public void setDoc(Document doc) throws Exception
    {
        this.doc = doc;
        topModel = new ModelInfo(this);
        LineCounterPrintWriter pw = new LineCounterPrintWriter(eqnStream,true);
        topModel.writeEquations(eqnStream,pw,0);
        pw.close();
    }

    /**
     * Depth-first search that looks into nested models before comparing their own ids. Returns the
     * first match, or null.
     */
    public PageEntry findEntryById(ModelInfo topModelInfo, int id)
    {
        if (topModelInfo.uniqueId == id)
            return topModelInfo;
        Vector<PageEntry> entries = topModelInfo.localEntries();
        if (entries != null)
        {
            for (int i = 0; i < entries.size(); i++)
            {
                PageEntry pe = entries.elementAt(i);
                if (pe.isModel())
                {
                    PageEntry retpe = findEntryById((ModelInfo)pe, id);
                    if (retpe != null)
                        return retpe;
                }
                if (pe.uniqueId == id)
                    return pe;
            }
        }
        return null;
    }
    
    /**
     * Stops at the end of input or at </Flowchart>. Only the closing tag triggers linking, formula
     * checks and equation regeneration.
     */
    public void loadMe(LineNumberReader br)
      throws IOException, ClassNotFoundException, IllegalAccessException,
        InstantiationException, Exception
    {
        boolean done = false;
        while (!done)
        {
            String line = br.readLine();
            if (line == null)
                done = true;
            else if (line.startsWith("<ModelInfo>"))
                topModel.loadMe(br);
            else if (line.startsWith("</Flowchart>"))
            {
                Hashtable items = new Hashtable();
                topModel.fillItemHashTable(items);
                topModel.dumpHashTable(items);
                topModel.connectLinks(items);
                topModel.checkFormula();
                setModify(true);
                done = true;
            }
            else if (line.startsWith("<DifferenceEquations>"))
            {
                StringTokenizer st = new StringTokenizer(line);
                // A line such as "<DifferenceEquations> true </DifferenceEquations>" has three
                // tokens, and the second one holds the flag.
                if (st.countTokens() > 2)
                {
                    st.nextToken();
                    String tok2 = st.nextToken();  //  should be true/false
                    setDifferenceEquations(tok2.equals("true"));
                }
            }
        }
    }
    
    public void saveMe(BufferedWriter bw) throws IOException, Exception
    {
        bw.write("<Flowchart>\n");
        if (differenceEquations)
            bw.write("<DifferenceEquations> true </DifferenceEquations>\n");
        // Ids are renumbered from 1 before writing, so the saved ids follow that numbering.
        topModel.setUniqueIdentifiers(1);
        topModel.saveMe(bw);
        bw.write("</Flowchart>\n");
    }

    public ModelInfo findParentModel(PageEntry pe)
      throws Exception
    {
        return topModel.containsRecursive(pe);
    }
    
    /**
     * The ModelInfo constructor fills items, and connectLinks needs that table, so their order
     * matters.
     */
    private void loadFromStream(ModelInputStream mis)
       throws Exception
    {
        Hashtable items = new Hashtable();
        topModel = new ModelInfo(this,mis,items);
        topModel.connectLinks(items);
        topModel.checkFormula();
    }

    public void setModelData(byte[] data)
       throws Exception
    {
        loadFromStream(new ModelInputStream(new ByteArrayInputStream(data)));
    }

    /**
     * Does nothing when eqnChanged is false. Otherwise updatingEquations stays true and undo is
     * off while the panel text is replaced, and undo is then restored to its earlier setting.
     */
    private void flowchartModified(boolean eqnChanged) throws Exception
    {
        if (eqnChanged)
        {
            updatingEquations = true;
            boolean oldUndo = ElviMex.app.setUndoEnabled(false);
            String text = eqnStream.toString();
            DocPanel dp = doc.getDocPanel(EquationPanel.id,false);
            if (dp != null)
            {
                EquationPanel ep = (EquationPanel) dp;
                if (ep != null) ep.setEquations(text);
            }
            ElviMex.app.setUndoEnabled(oldUndo);
            updatingEquations = false;
        }
    }

    /**
     * Either rebuilds the equation text from the whole model or marks the document dirty, not
     * both.
     */
    public void setModify(boolean eqnChanged) throws Exception
    {
        if (eqnChanged)
        {
            eqnStream.reset();
            LineCounterPrintWriter pw = new LineCounterPrintWriter(eqnStream,true);
            topModel.writeEquations(eqnStream,pw,0);
            pw.close();
        }
        else
            doc.setDirty(true);
        flowchartModified(eqnChanged);
    }

    PageEntry selected = null;
    
    /**
     * Shows the entry found at the offset, or beeps when the offset maps to the top model itself.
     */
    public void selectIconFromEquations(int offset)
      throws Exception
    {
        PageEntry pe = topModel.findIconFromEquations(offset);
        if (pe != null)
        {
            if (pe != topModel)
                showEntry(pe);
            else Toolkit.getDefaultToolkit().beep();
        }
    }

    public void openIconFromEquations(int offset) throws Exception
    {
        PageEntry  pe = topModel.findIconFromEquations(offset);
        if (pe != null) {
            if (pe.isModel())  ((ModelInfo) pe).openWindow();
            else               new IconDialogFrame(pe);
        }
    }

    /**
     * Find and show entry in window.
     * @param pe The entry.
     * @return The window it is in.
     */
    public ModelPanel showEntry(PageEntry pe) throws Exception
    {
        ModelPanel w = findParentModel(pe).openWindow();
        new ModelPanel.ShowEntryEvent(w,pe).post();
        return w;
    }

    /**
     * Check that all equations are valid.
     * Complain if not.
     * @return false if invalid.
     */
    public boolean checkEquations() throws Exception
    {
        // The active view must first accept clearing its text cursor entry. Otherwise the check
        // fails before any equation is examined.
        if (activeView != null && !activeView.setTextCursorEntry(null,0,0,0))
            return false;
        PageEntry invalid = topModel.checkEquations();
        if (invalid != null)
        {
            ModelPanel w = showEntry(invalid);
            new ModelPanel.AlertEvent(w,"\"" + invalid.getName() + "\" is not valid").post();
            return false;
        }
        return true;
    }
    
    public byte[] getEquations() {
        return eqnStream.toByteArray();
    }
    
    public ModelPanel showModelPanel() throws Exception
    {
        return topModel.openWindow();
    }
    
    public void repairAll() throws Exception
    {
        Vector<ModelPanel> modelPanels = topModel.getModelPanels();
        for (int i = 0; i < modelPanels.size(); i++)
        {
            PageView view = (PageView) modelPanels.elementAt(i).contained();
            view.repair();
        }
    }
    
    public void applyAttributesToAll(String fontName,
                                     int fontStyle,
                                     int fontSize,
                                     int showBackground,
                                     Color foregroundColor,
                                     Color backgroundColor)
      throws Exception
    {
        Vector<ModelPanel> modelPanels = topModel.getModelPanels();
        for (int i = 0; i < modelPanels.size(); i++)
        {
            PageView view = (PageView)modelPanels.elementAt(i).contained();
            view.applyAttributesToAllTextElements(fontName,fontStyle,fontSize,showBackground,
              foregroundColor,backgroundColor);
        }
    }

    /**
     * Search for a string.
     * @param text Text to search for.
     * @param stopAtFirst true if want to stop at first match, false otherwise.
     * @return PageEntry result of the search in the last view searched.
     */
    
    public PageEntry searchForString(String text, boolean stopAtFirst)
      throws Exception
    {
        PageEntry pe = null;
        Vector<ModelPanel> modelPanels = topModel.getModelPanels();
        for (int j = 0; j < modelPanels.size(); j++)
        {
            PageView view = (PageView) modelPanels.elementAt(j).contained();
            view.selectAll(false);
            view.repair();
            pe = view.search(text,stopAtFirst);
            // With stopAtFirst the search stops at the first panel with a match; otherwise the result
            // is from the last panel searched.
            if (stopAtFirst && pe != null)
                break;
        }
        return pe;
    }

    public ModelInfo getTopModel() {  return topModel; }

    public void lostOwnership(Clipboard cb, Transferable tr) {}

    /**
     * Returns nm unchanged when it is free. Otherwise the trailing digits are bumped until a free
     * name is found. Examples: "Flow3" tries Flow4, Flow5 and so on, "Flow" starts at Flow1, and
     * "12" becomes "13". A digit suffix beyond int range makes parseInt throw.
     */
    public String getUniqueName(String nm, PageEntry ignore) throws Exception
    {
        String key = nm.toLowerCase();
        if (topModel.nameExists(nm,ignore))
        {
            int len = nm.length();
            int i = len;
            // Walks back over trailing digits. Afterwards i is the index just before them, or -1
            // when every character is a digit.
            while (--i >= 0)
            {
                char c = nm.charAt(i);
                if (c < '0' || c > '9') break;
            }
            String base = nm;
            int num = 0;
            if (++i < len)
            {
                base = nm.substring(0,i);
                num = Integer.parseInt(nm.substring(i));
            }
            do
            {
                ++num;
                nm = base + num;
                key = nm.toLowerCase();
            }
            while (topModel.nameExists(key,null));
        }
        return nm;
    }

    public Document getDocument() { return doc; }

    public void close() throws Exception
    {
        Vector<ModelPanel> modelPanels = topModel.getModelPanels();
        for (int i = 0; i < modelPanels.size(); i++)
        {
            ModelPanel mp = modelPanels.elementAt(i);
            mp.closeIt();
        }
    }
    
    public PageEntry findEntryByName(String name) {
        return topModel.findEntryByName(name);
    }
    
    /**
     * Only a real change resets the document's integration method to 0 and regenerates the
     * equations.
     */
    public void setDifferenceEquations(boolean on) throws Exception
    {
        if (on != differenceEquations)
        {
            differenceEquations = on;
            doc.setIntegrationMethod(0);
            setModify(true);
        }
    }
    
    public boolean getDifferenceEquations() {
        return differenceEquations;
    }

    public void dump()
    {
        String ret = "Flowchart\n";
        ret += "doc: " + doc.getName() + "\n";
        ret += "fileVersion: " + fileVersion;
        System.out.println(ret);
        topModel.dump();
    }
    
    /**
     * True only while flowchartModified is writing text into the equation panel.
     */
    public boolean updatingEquations = false;
    private Document doc;
    public PageView activeView = null;
    public int fileVersion = 0;
    public ModelInfo topModel;
    /**
     * Holds the latest generated equation text, returned by getEquations and shown in the equation
     * panel.
     */
    private ByteArrayOutputStream eqnStream = new ByteArrayOutputStream();
    private boolean differenceEquations;
}
