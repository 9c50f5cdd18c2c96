package elvimex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.util.Vector;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;

/**
 * Desktop holding the internal frames of a document
 */
public class MyDesktop extends JDesktopPane implements MadonnaListener {
    
    private final int depX = 25;
    private final int depY = 25;
    private boolean cascade;
    protected boolean isMinSizeAllowed = true;
    private Document doc;
    
    
    ElviMex app = ElviMex.app;
    
    public MyDesktop(Document doc) {
        this.doc = doc;
        setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);
        cascade = true;
        // Register for preference notifications
        if (app != null)
            app.notifier.addMadonnaListener(this, prefStrs.Window + "." + prefStrs.DesktopColor);
        // Applies the preferred desktop color at construction instead of waiting for the first
        // preference change.
        somethingChanged(null);
    }
    
    public void setBackgroundPanel(DocPanel dp){
        super.add(dp, JLayeredPane.DEFAULT_LAYER);
        dp.setSize(400, 400);
    }
    
    
    /**
     * The listener is removed for every key ("*"), not only the desktop color key it registered
     * for.
     */
    public void closeIt() throws Exception {
        app.notifier.removeMadonnaListener(this, "*");
        if(doc != null)
            ElviMex.app.selectNewActiveFrame(doc);
    }
    
    
    public void somethingChanged(ActionEvent ae) {
        ElviMex app = ElviMex.app;
        PreferencesDialog prefs;
        Color bg;
        
        if (app != null) {
            prefs = app.prefs;
            // Falls back to gray when the preference is not set.
            bg = prefs.getAsColor(prefStrs.Window + "." + prefStrs.DesktopColor, Color.gray);
            setBackground(bg);
        }
        
    }
    
    public Document getNotifyDocument() {
        return doc;
    }
    
    
    /**
     * Get all selected InternalFrame
     */
    public JInternalFrame[] getSelectedFrames() {
        // The returned array has the length of all frames; selected frames come first and the
        // unused slots are null.
        JInternalFrame[] theFrames = getAllFrames();
        JInternalFrame[] selFrames = new JInternalFrame[theFrames.length];
        int i;
        int k = 0;
        
        for (i = 0; i < theFrames.length; i++) {
            JInternalFrame jif = theFrames[i];
            if (jif.isSelected())
                selFrames[k++] = jif;
        }
        return selFrames;
    }
    
    
    /**
     * Returns the first selected frame in getAllFrames order, or null if none is selected.
     */
    public JInternalFrame getSelectedFrame() {
        JInternalFrame[] theFrames = getAllFrames();
        for (int i = 0; i < theFrames.length; i++){
            JInternalFrame jif = theFrames[i];
            if (jif.isSelected())
                return jif;
        }
        return null;
    }
    
    public boolean isMinSizeAllowed() {
        return isMinSizeAllowed;
    }
    
    
    public void setMinSizeAllowed(boolean b) {
        isMinSizeAllowed = b;
    }
    
    public Component add(JComponent c) {
        super.add(c);
        c.setVisible(true);
        
        // Listeners are told of each addition only after the component is made visible.
        app.notifier.notifyAllListeners(this, "document.add");
        return c;
    }
    
    
    private void arrange() {
        if (cascade)
            cascade();
        else
            tile();
    }
    
    /**
     * returns all Document objects (not other JInternal Frames)
     * included in the Desktop
     */
    public Vector<Document> getDocs() {
        
        Vector<Document> docs = new Vector<Document>();
        int i = 0;
        
        JInternalFrame[] theFrames = getAllFrames();
        for (i = 0; i < theFrames.length; i++) {
            if (theFrames[i] instanceof Document)
                docs.addElement((Document)theFrames[i]);
        }
        
        return docs;
    }
    
    
    public void cascade() {
        cascade = true;
        
        JInternalFrame[] theFrames = getAllFrames();
        int nbInternalFrame = theFrames.length;
        
        int n = nbInternalFrame;
        int i;
        int j;
        // count the Iconified IF
        for (i = 0; i < nbInternalFrame; i++)
            if (theFrames[i].isIcon())
                n--;
        
        
        // The topmost frame in getAllFrames order gets offset 0; each later non-iconified frame
        // goes one step further out, so with 3 visible frames the offsets are 50, 25 and 0 pixels
        // on both axes. Iconified frames do not decrement j, so no gaps appear.
        for (i = 0, j = n-1; i < nbInternalFrame; i++) {
            if (!theFrames[i].isIcon()) {
                theFrames[i].setLocation(j*depX, j*depY);
                j--;
            }
        }
    }
    
    
    public void tile() {
        cascade = false;
        
        JInternalFrame[] allFrames = getAllFrames();
        JInternalFrame[] visFrames = new JInternalFrame[allFrames.length];
        int nbInternalFrame = allFrames.length;
        int n = nbInternalFrame;
        int i;
        int kk = 0;
        
        
        // collect the visible, non-iconified IF
        for (i = 0; i < nbInternalFrame; i++) {
            JInternalFrame jif = allFrames[i];
            if (! (jif.isIcon() || !jif.isVisible()))
                visFrames[kk++] = jif;
            else
                n--;
        }
        
        int bas = 0;
        // When any frame is iconified or hidden, each row gives up 30 pixels, leaving room at the
        // bottom for the icons.
        if (n != nbInternalFrame)
            bas = 30;
        
        
        // Returns before the square root so that nColumns and nLines are never 0 in the divisions
        // below.
        if (n == 0)
            return ;
        
        // the number of columns is the integer part of sqrt(n).
        // in order to better use the space, all the windows must be tiled
        int nColumns = (int)Math.sqrt(n);
        
        // if the round square root is not exact, column number incremented + 1
        if (n != nColumns * nColumns)
            nColumns++;
        
        
        int nLines = nColumns;
        // if a whole line would stay free, the number of lines is decremented
        if (1 + (n-1)/nColumns < nColumns)
            nLines--;
        
        
        // determines position and size for all frames
        int dx = getWidth() / nColumns;
        int dy = getHeight() / nLines - bas;
        int k = 0;
        // internal frame may be too small to be expanded
        isMinSizeAllowed = false;
        
        // every minimal rectangle is filled by a frame
        for (i = 0; i < nColumns; i++)
            for (int j = 0; j < nColumns && k < n; j++, k++) {
                // Slots are filled row by row, so i is the row and j the column; k stops the loop
                // after n frames, so empty cells in the last row stay empty.
                JInternalFrame jif = visFrames[i*nColumns + j];
                if (jif != null) {
                    jif.setBounds(j*dx, i*dy, dx, dy);
                }
            }
        
    }
    
    
    
    /**
     * Iconifies all the frames included in the Desktop
     */
    void iconifyAll() {
        
        JInternalFrame[] theFrames = getAllFrames();
        int i;
        
        try {
            // A veto from any frame ends the loop, so the frames after it stay as they are.
            for (i = 0; i < theFrames.length; i++)
                theFrames[i].setIcon(true);
        }
        catch(PropertyVetoException pve) {
            pve.printStackTrace();
        }
        
    }
    
    
    
    /**
     * Closes all the frames included in the desktop
     */
    void closeAll() {
        
        JInternalFrame[] theFrames = getAllFrames();
        
        try {
            // A veto stops the loop, and the remaining frames stay open.
            for (int i = 0; i < theFrames.length; i++) {
                JInternalFrame jif = theFrames[i];
                if (jif != null)
                    jif.setClosed(true);
            }
        }
        catch (NullPointerException npe) { npe.printStackTrace(); }
        catch (PropertyVetoException pve) { pve.printStackTrace();}
    }
    
    
    
    class MyDesktopManager extends DefaultDesktopManager {
        
        MyDesktop mdt;
        
        public MyDesktopManager(MyDesktop mdt) {
            this.mdt = mdt;
        }        
        /**
         * Maximizes the frame to the whole bounds of the desktop
         */
        public void maximizeFrame(JInternalFrame jif) {
            // The parent's maximize runs first so its bookkeeping is done, then the frame is sized
            // to the desktop with its origin at 0,0.
            super.maximizeFrame(jif);
            Rectangle r = mdt.getBounds();
            jif.setBounds(0,0,r.width,r.height);
        }
        
        /**
         * Keeps the location of the internal frame non-negative
         */
        public void setBoundsForFrame(JComponent jc, int x, int y, int width, int height) {
            // The parent sets the bounds first, then they are set again with x and y clamped to 0
            // or more; width and height stay unchanged.
            super.setBoundsForFrame(jc, x, y, width, height);
            x = Math.max(0, x);
            y = Math.max(0, y);
            
            jc.setBounds(x, y, width, height);
        }
        
        public void resizeFrame(JComponent jc, int x, int y, int width, int height) {
            super.resizeFrame(jc, x, y, width, height);
            x = Math.max(0, x);
            y = Math.max(0, y);
            jc.setBounds(x, y, width, height);
        }
        
        /*
         * keeps the dragged window inside the desktop
         */
        public void dragFrame(JComponent jc, int x, int y) {
            
            Dimension jcDim = jc.getSize();
            Dimension deskDim = mdt.getSize();
            
            // if the internal frame gets too near on the right or bottom side of the screen
            // we put it at maximal distance
            if (x + jcDim.width > deskDim.width)
                x = deskDim.width - jcDim.width;
            
            if (y + jcDim.height > deskDim.height)
                y = deskDim.height - jcDim.height;
            
            
            x = Math.max(0, x);
            y = Math.max(0, y);
            
            // the size is the minimum between the size of the internal frame
            // and the maximal size allowed by the desktop
            int width = Math.min(jcDim.width, deskDim.width);
            int height = Math.min(jcDim.height, deskDim.height);
            // the location and size are modified
            jc.setLocation(x,y);
            jc.setSize(width, height);
        }
        
    }
}
