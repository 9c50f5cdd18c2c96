/*
 * Wraps one DocPanel in an internal frame whose close button, iconify and maximize options follow
 * the panel's own settings. When the frame closes, its bounds are stored back into the panel so it
 * can reopen in the same place. Closing goes through the adapter, which asks the panel to confirm,
 * removes it from its document and disposes the frame. Showing, hiding, iconifying or resizing the
 * panel through these paths broadcasts "showOrHidePanel" for the panel's document. The frame also
 * listens for "document.title" so the panel can refresh its title.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class DocumentInternalFrame extends JInternalFrame
	implements MadonnaListener{
	
	/**
	 * Null during the superclass constructor and always null for frames built with the
	 * five-argument constructor, which is why the overrides below check it.
	 */
	private   DocPanel dp;
	
	/** 
	 * Gets initialized to false for each new 
	 * object of this class, but the first time and only the first time
	 * the background paint is called, it will be set
	 * true. In this way the component is maximized
	 * on the first paint only.
	 */
	public boolean shownOnce;
	/** If this class should try to dynamically get maximized when first displayed. */
	protected boolean startMaximized;
	
	private ElviMex app  = ElviMex.app;
	
	//==============================================
    public DocumentInternalFrame(DocPanel docPanel) {
      
    	// title=panel name, resizable=true, closable=true, maximizable=true, iconifiable=true
    	//
    	super(docPanel.getName(), true, true, true, true);
    	
    	dp = docPanel;
		getContentPane().setLayout(new BorderLayout());
    	getContentPane().add(docPanel);
        setVisible(true);
        // A closable panel gets DO_NOTHING_ON_CLOSE, so the frame does not close on its own.
        // MyInternalFrameAdapter.internalFrameClosing decides whether the panel really goes away.
        if (!dp.isClosable())
            setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
        else
            setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
        setClosable(dp.isClosable());
        setIconifiable(dp.makeIconifiable);
        setMaximizable(dp.makeMaximizable);

        addInternalFrameListener(new MyInternalFrameAdapter());
    	app.notifier.addMadonnaListener(this,"document.title");    	

    }
    
    //==============================================
    public DocumentInternalFrame(String title, boolean resizable,
    		boolean closable, boolean maximizable,
    		boolean iconifiable) {
    	super(title, resizable, closable, maximizable, iconifiable);
    }
    
    //==============================================
    /** 
     * Overridden to force the initial maximizing to 
     * apply only once to this component.
     */
    public void paint(Graphics gr){

    	// shownOnce is set only after setMaximum returns. If the maximize is vetoed or throws, the
    	// error is reported and the next paint tries again.
    	if (!shownOnce){
    		try{
    			if (startMaximized){
    				setMaximum(true);
    			}else{
    				Dimension ds = ElviMex.app.desktop.getSize();
    				Rectangle rect = getBounds();

    			}
            
    			shownOnce = true;
    		}catch (Exception ex){
    			ElviMex.app.debug.report(ex);
    		}
    	}
    	super.paint(gr);

    }
   
    //==============================================
    public void somethingChanged(ActionEvent ae){
        try{
            String cmd = ae.getActionCommand();
            if (cmd.equals("document.title")){
                // DocPanel.updateTitle is empty, so only subclasses that override it react to this
                // event.
                dp.updateTitle();
            }
        }catch (Exception ex){
            app.debug.report(ex);
        }
    }

    
    //==============================================
    public Document getNotifyDocument(){
        // Gives the notifier the wrapped panel's document.
        return dp.getDoc();
    }
    //==============================================
    public void setBounds(int x, int y, int width, int height){
        try{
        	Rectangle rect = getBounds();
			// Unchanged bounds return early, so no clamping is done and no layout is repeated.
			if ((rect.x == x) && (rect.y == y) && (rect.width == width) && (rect.height == height))
				return;
			
			if (dp != null){
	            Dimension dim = dp.doc.getSize();
	            // An empty document size means it has not been laid out yet, so no clamping
	            // happens. Otherwise the frame is pushed back so its right and bottom edges stay
	            // inside the document. For example, with a document 800 wide, x=700 and width=200
	            // become x=600. A frame wider than the document ends up with a negative x.
	            if ((dim.width > 0) && (dim.height > 0)){
		            
	            	if ((x + width) > dim.width)
		            	x = dim.width - width;
		            if ((y + height) > dim.height)
		            	y = dim.height - height;
	            }
            }
            
	        super.setBounds(x,y,width,height);
            
        }catch (Exception ex){
            app.debug.report(ex);
        }
    }

    //===================================================
    class MyInternalFrameAdapter extends InternalFrameAdapter{

        /**
         * Also runs after dispose() in internalFrameClosing, so the frame rectangle is stored a
         * second time there.
         */
        public void internalFrameClosed(InternalFrameEvent ife){
            Rectangle rect = DocumentInternalFrame.this.getBounds();
            DocumentInternalFrame.this.dp.setFrameRect(rect);
        }
        public void internalFrameDeactivated(InternalFrameEvent ife){
        	
        }
        public void internalFrameActivated(InternalFrameEvent ife){
        	
        }
        public void internalFrameClosing(InternalFrameEvent ife){
            // A panel that is not closable, or whose confirm_close returns false, leaves the frame
            // open because the default close operation does nothing.
            if (DocumentInternalFrame.this.dp.isClosable()){
                if (DocumentInternalFrame.this.dp.confirm_close()){
                	
                    // This stores the position for the case where it might be re-opened.
                    //
                	Rectangle rect = DocumentInternalFrame.this.getBounds();
                    DocumentInternalFrame.this.dp.setFrameRect(rect);
                	
            			// closeIt removes the panel from the document's multi-panel and marks the
            			// document dirty before the frame itself is disposed.
            			DocumentInternalFrame.this.dp.closeIt();
            		
                    DocumentInternalFrame.this.dispose();
                    	               
                }//confirm closing
            }
        }//internalFrameClosing
    }
    
    
    
    //=======================================
    /** 
     * Causes this frame to display in the middle of its desktop.
     * Made for things like images that should be centered. 
     */
    public void centerAndSize(){
    	if (dp != null){
    		
    		Dimension dim = dp.doc.getSize();
    		// Half the border goes on each side. A 1000x800 document gives a frame at (50,50)
    		// sized 900x700.
    		int border = 100;
    		setLocation(border/2, border/2);
    		setSize(dim.width - border,dim.height - border);
    	}
    }
    //=======================================
    /** Return the panel that is inside of this internalframe. */
    public DocPanel getRootDocPanel(){
    	return dp;
    }
    //=======================================
    public DocPanel getDocPanel(){
    	return dp;
    }
    //=======================================
    public void activate(){
    	try{
    		// Uses the isIcon field directly. If un-iconifying or selecting is vetoed, the
    		// remaining steps are skipped without any report.
    		if (isIcon){
    			setIcon(false);
    		}
    		setVisible(true);
    		toFront();
    	    setSelected(true);
        }catch (PropertyVetoException e){}
    }
    
    public void showMe(){
        if (isIcon()){
            try{
                setIcon(false);
            }catch(PropertyVetoException ex){
                
            }
        }
        setVisible(true);
        toFront();
    	// activate repeats the un-iconify, show and raise steps, then also selects the frame.
    	activate();
}


    //============================================
    public void setIcon(boolean on) throws PropertyVetoException{
        super.setIcon(on);
        // The event is sent after the state change, so listeners see the new icon state.
        if ((dp != null) && (dp.doc != null)){
            ElviMex.app.notifier.notifyAllListeners(dp.doc,"showOrHidePanel");
        }
    }
    //============================================
    public void setVisible(boolean on){
        
        super.setVisible(on);
        if ((dp != null) && (dp.doc != null)){
            ElviMex.app.notifier.notifyAllListeners(dp.doc,"showOrHidePanel");
        }
    }
    
}
