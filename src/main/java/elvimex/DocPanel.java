package elvimex;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Abstract class for a component that is either displayed in a frame
 * or in a tabbed pane of a document. 
 * */




public abstract class DocPanel extends JPanel{

    public Document doc;
    public boolean is_bogus;
    
    protected boolean loading;

    /** Where to store this if optionally displayed in a frame window for this panel. */
    protected Rectangle frameRect;

    /** Used for undo. */
    protected UndoManager1   undoManager;

    /** Should this store its name on saving? */
    protected boolean storeName;
    
    /** If this requests that it be iconifiable or maximizable. 
     * By default most are.
     * */
    protected boolean makeIconifiable = true;
    protected boolean makeMaximizable = true;
    
    /** 
     * For frames:    If this panel should be made into an icon when the file is loaded or added
     * For tabs:      If this panel should be made not-visible when the file is loaded or added
     *                      
     */
    protected boolean makeIcon;
    protected boolean makeVisible=true;

    /**
     * Captured when the panel is constructed, so panels created before ElviMex.app is set keep
     * null here.
     */
    protected ElviMex app = ElviMex.app;

    protected Dimension requestedDim;
     
    //============================================
    public DocPanel(){
        //
        undoManager = new UndoManager1(this);

        lastAccessed = new Date();

    }
    //============================================
    public void setBounds(int x, int y, int w, int h){
        super.setBounds(x,y,w,h);

        // Listeners hear about bounds changes only once the panel belongs to a document. Before
        // setDoc, changes pass silently.
        if (doc != null)
            ElviMex.app.notifier.notifyAllListeners(doc,"showOrHidePanel");

    }
    //============================================
    public void closeIt(){
        // Requires doc to be set. Closing marks the document dirty, so the removed panel counts as
        // an unsaved change.
        doc.multiPanel.closePanel(this);
        doc.setDirty(true);
    }
    //============================================
    public abstract void init();
    
    //============================================
    public void insertImage(){ }
    
    //============================================
    /** Returns the editor component for the panel, if the panel
     * actually uses a JEditorPane. */
    public JEditorPane getEditor(){
        // The default has no editor, so callers must handle null.
        return null;
    }

    //============================================
    public void setFrameRect(Rectangle rect){
        frameRect = rect;
    }
    //============================================
    public Rectangle getFrameRect(){
        return frameRect;
    }
    
    //============================================
    public Document getDoc(){
        return doc;
    }
    //============================================
    public void setDoc(Document doc){
        this.doc = doc;
    }
    
    
    
    //============================================
    public String getShortId(){
    	String name = getId();
    	// Strips the package part, so "elvimex.EquationHelp" becomes "EquationHelp". The test dot
    	// > 0 keeps a name with no dot, or only a leading dot, unchanged.
    	int dot     = name.lastIndexOf("."); 
    	if (dot > 0)
    		name = name.substring(dot + 1);
    	return name;
    }
    //============================================
    public String getId(){
        // The id is the runtime class name, so each subclass gets its own tag. Moving or renaming
        // a class changes the tags it saves under.
        return this.getClass().getName();
    }
    //============================================
    public String getIdInBrackets(){
        return getIdInBrackets(getId());
    }
    //============================================
    public String getIdInBracketsNl(){
        return getIdInBrackets() + "\n";
    }
    
    //============================================
    public String getIdInBracketsNl(String id){
        return getIdInBrackets(id) + "\n";
    }

    //============================================
    public String getIdInBrackets(String id){
        // Produces an opening tag such as "<elvimex.EquationHelp>"; the Not variants produce the
        // matching closing tag.
        return "<" + id + ">";
    }
     //============================================
    public String getNotIdInBrackets(){
        return getNotIdInBrackets(getId());
    }

    //============================================
    public String getNotIdInBrackets(String id){
        return "</" + id + ">";
    }
    //============================================
    public String getNotIdInBracketsNl(){
        return getNotIdInBrackets() + "\n";
    }

    //============================================
    public String getNotIdInBracketsNl(String id){
        return "</" + id + ">\n";
    }
    //============================================
    /** 
     * Return true if can be closed without loss of data; used
     * for frames. 
     */
    protected abstract  boolean isClosable();

    //============================================
    public abstract boolean canSave();

    //============================================
    public boolean confirm_close(){ return true; }
    
    //------------------------------------------------------
    public void saveMe(BufferedWriter bw)
    throws IOException,Exception{
        // Block format read back by loadMe. The name sits alone on the line between its tags.
        bw.write("<DocPanel>\n");
        if (storeName){
            bw.write("<Name>\n" + getName() + "\n</Name>\n");
        }
        bw.write("</DocPanel>\n");
    }
    
   
    //------------------------------------------------------
    private boolean firstTime = true;
    public void paint(Graphics gr){
        // requestedDim is applied only on the first paint, once the panel is realized. The flag is
        // cleared whether or not a size was requested.
        if (firstTime){
            if (requestedDim != null){
                setSize(requestedDim);
                validate();
            }
            firstTime = false;
        }
        super.paint(gr);
    }
    
    //------------------------------------------------------
	public void loadMe(LineNumberReader br)
    throws 
    	IOException, 
    	IllegalAccessException,
    	InstantiationException,
    	ParseException, 
    	ClassNotFoundException, Exception{
        //
        boolean done = false;
        // Reads lines until one starts with "</DocPanel". End of file before that throws
        // ParseException carrying the current line number. Lines with unknown tags are skipped.
        while(!done){
            //
            String line = br.readLine();
            if (line == null)
                throw new ParseException("" + br.getLineNumber());
            StringTokenizer st = new StringTokenizer(line); 
            if (line.startsWith("<Bounds>")){
                if (st.hasMoreTokens()){
                    String tok = st.nextToken();
                    Rectangle rect = new Rectangle();
                    double width  = ElviMex.app.getWidth();
                    double height = ElviMex.app.getHeight();
                    // The first token is the tag itself and is skipped. The next four values are
                    // fractions of the application window size, not pixels. For example, a width
                    // of 1000 and rx 0.25 give x 250. Fewer than four values throws
                    // NoSuchElementException.
                    double rx = Double.parseDouble(st.nextToken());
                    double ry = Double.parseDouble(st.nextToken());
                    double rwidth = Double.parseDouble(st.nextToken());
                    double rheight = Double.parseDouble(st.nextToken());
                    
                    // Convert the relative height and width into the
                    // desktop (screen) dimensions
                    //
                    rect.x      = (int) (width * rx);
                    rect.y      = (int) (height * ry);
                    rect.width  = (int) (width * rwidth);
                    rect.height = (int) (height * rheight);  
                    setFrameRect(rect);
                }
                
            }else if (line.startsWith("<Name>")){
                // Must mirror saveMe: the name is the whole next line, and the line after it (the
                // closing tag) is consumed unread. A name containing a newline would break this
                // pairing.
                line = br.readLine();
                setName(line);
                line = br.readLine();
            }else if (line.startsWith("</DocPanel")){
                done = true;
            }else if (line.startsWith("<Icon>")){
                String tok = st.nextToken();
                tok = st.nextToken();
                // Only the exact token "true" sets the flag; any other value clears it.
                makeIcon  = tok.equals("true");

            }else if (line.startsWith("<Visible>")){
                String tok = st.nextToken();
                tok = st.nextToken();
                makeVisible  = tok.equals("true");
            }else if (line.startsWith("<OutsideMultiPanel>")){
                String tok = st.nextToken();
                // The value is read and discarded, so this tag has no effect on the panel.
                tok = st.nextToken();
            }else if (line.startsWith("<Dim>")){
                String tok = st.nextToken();
                // Negative sizes are clamped to zero. A missing or non-integer value throws.
                int width = Math.max(0,Integer.parseInt(st.nextToken()));
                int height = Math.max(0,Integer.parseInt(st.nextToken()));
                requestedDim = new Dimension(width,height);
            }
        }//done
    }

    //============================================
    public abstract boolean canExport();
    //============================================
    public abstract void saveAs() throws IOException;
    //============================================
    public abstract void print(); 
    //============================================
    public abstract void printPreview(); 

     //============================================
    public abstract boolean canPrint();

    //============================================
     public Component getContent(){
        
        
         // getRootPane returns null when the panel is not inside a window with a root pane.
         Component comp = getRootPane();
        if (comp instanceof JScrollPane){
            JScrollPane jsp = (JScrollPane) comp;
            Component contained = jsp.getRootPane();
            comp = contained;
        }  
        return comp;
    }  
      
    //============================================
     /** To be overidden to handle the effect of "undo". */
    public void  undoFinished() throws Exception{}
    //============================================
     /** To be overidden to handle the effect of "redo". */
    public void  redoFinished() throws Exception{}

    //============================================
    private String suffix = new String("");

    //============================================
    public void setTitle(String title){
        // Ignored until a document is attached. Both the component name and the tab title change.
        if (doc != null){
            setName(title);
            doc.multiPanel.setTabTitle(this,title);
        }
    }

    //============================================
    public void setSize(int width, int height){

    }
    //============================================
    public void setSize(Dimension size){

    }

    //============================================
     void updateTitle(){}

    //============================================
    public void set_title_suffix(String suffix){
        // updateTitle is empty here and package-private, so only subclasses in this package can
        // react to the suffix.
        this.suffix = suffix;
        updateTitle();
    }

    //============================================
    //_MultiPanel support
    
    protected boolean isTop = false;
    
    public boolean getIsTop(){
    	return isTop;
    }
    
    public void setIsTop(boolean on){
    	// Clears the flag on every panel of this document first, so at most one panel per document
    	// is top. Calling with false leaves none on top. Requires doc to be set.
    	Vector vec = doc.multiPanel.getAllDocPanels();
    	for (int i=0; i<vec.size(); i++){
    		DocPanel dp = (DocPanel)vec.elementAt(i);
    		if (dp.getIsTop()){
    			dp.isTop = false;
    		}
    	}
    	isTop = on;
    	doc.multiPanel.middlePanel.repaint();
    }

    public Date lastAccessed;
    
    // For tabs only, in which order are the panels.
    // 0 is labels, 1 is user panels, 2 is OutsideMultiPanel
    //
    protected int mp_which=MultiPanel.MP_NONE;
}
