/*
 * Turns one editing tool into a fixed-size toolbar button that works with its Toolbar through the
 * shared fields curTool, toolLock and mousePress. A press may select the button through
 * Toolbar.setTool and then calls mouseDown on whatever tool is current; the matching release
 * forwards mouseUp only if that press was handled. The button paints an underline when it is the
 * current tool, and a thicker one while the tool is locked. Subclasses override the empty hooks
 * such as init, mouseDown and the page mouse methods.
 */
package ixvaNor;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

import elvimex.ElviMex;

class Tool 
extends JButton 
implements java.awt.event.ActionListener,java.awt.event.MouseListener,java.awt.event.MouseMotionListener{

	/**
	 * Shared application instance, used here only to report caught exceptions and to launch help.
	 */
	protected
	ElviMex app = ElviMex.app;
	java.awt.Image image;
	/**
	 * Serves as the tooltip, the icon file stem and the key that Toolbar.getToolByName matches
	 * without regard to case.
	 */
	String name;
	Toolbar myToolbar;

	public

		Tool(String name, Toolbar toolbar){
			
			this.name = name;
			
			myToolbar = toolbar;
			
			setToolTipText(name);

			addActionListener(this);
			addMouseListener(this);
			addMouseMotionListener(this);
			
			// Runs last so that name is already set when update builds the icon path.
			update();
			
		}

		public
		    Image getImage(String path_to_image){
		    
            // A relative path resolves against the package of the runtime class, so "resource/..."
            // is looked up beside that class.
            URL url = getClass().getResource(path_to_image);
            
            if(url != null){
    	
                return Toolkit.getDefaultToolkit().getImage(url);
                
			}
			
            // A missing resource gives null, and update then leaves the icon unset.
            return null;
    	
    	}
		
	public void update(){
    	
		int w 							= Toolbar.iconWidth;
		int h 							= Toolbar.iconHeight;
		// For example, name "select" gives "resource/selecttool.gif".
		Image img 						= getImage("resource/"+name+"tool.gif");
		
        // Only the tool named "parent" gets a separate disabled icon.
        if("parent".equals(name)){
        	
        	javax.swing.Icon icon		= null;
        	Image dis_img				= getImage("resource/parentdisabledtool.gif");
        	
        	if(dis_img != null){
        	
        		icon 					= new ImageIcon(dis_img);
        		setDisabledIcon(icon);
        	
        	}
        	
		}
		
        if(img != null){

        	javax.swing.Icon icon		= new ImageIcon(img);
			
			setIcon(icon);
			repaint();
			
		}

		// All three sizes are pinned to 44 by 27 so that the layout can neither stretch nor shrink
		// the button.
		setMaximumSize(new java.awt.Dimension(w,h));
		setMinimumSize(new java.awt.Dimension(w,h));
		setPreferredSize(new java.awt.Dimension(w,h));
		
	}

	public void paint(java.awt.Graphics g) {
		
		super.paint(g);
		
		try{

			// Draws a two-pixel bar on rows 24 and 25 of the 27-pixel button, and while locked
			// adds row 23, giving a three-row bar.
			if(myToolbar.curTool == this){
				
				g.setColor(Cn.selectColor);
				
				g.drawLine(0, Toolbar.iconHeight-3,  Toolbar.iconWidth-1,  Toolbar.iconHeight-3);
				g.drawLine(0,  Toolbar.iconHeight-2,  Toolbar.iconWidth-1,  Toolbar.iconHeight-2);
				
				if (myToolbar.toolLock)
				{
				   g.drawLine(0, Toolbar.iconHeight-3,  Toolbar.iconWidth-1,  Toolbar.iconHeight-3);
				   g.drawLine(0,  Toolbar.iconHeight-4,  Toolbar.iconWidth-1,  Toolbar.iconHeight-4);
				}

			}

		}catch(Exception ex){ app.debug.report(ex); }
   	
    }

	/**
	* MouseListener implementations.
	*/
	public void mouseClicked(java.awt.event.MouseEvent me){}
	public void mouseExited(java.awt.event.MouseEvent me){}
	public void mouseEntered(java.awt.event.MouseEvent me){}
	public void mouseMoved(java.awt.event.MouseEvent me){}

	public
	    void mousePressed(java.awt.event.MouseEvent me) {
		
		try{

			// Nothing is selected unless the view's setTextCursorEntry call with a null entry
			// returns true.
			if (myToolbar.view.setTextCursorEntry(null,0,0,0))
			{
				// Ctrl-press locks the tool; setTool below is forced, so an older lock never
				// blocks this press.
				myToolbar.toolLock = me.isControlDown();
				
				int mdiff = me.getModifiersEx();
				
				// Shift-click shows help for the tool instead of selecting it
				if ((mdiff & java.awt.event.InputEvent.SHIFT_DOWN_MASK) != 0 && app.launchHelp(null,name))
				     return;
								
				myToolbar.setTool(this,true);
				
				// After setTool, curTool may still be another tool, for example when this button
				// is disabled.
				myToolbar.curTool.mouseDown(me);
				
				// Tells mouseReleased that this press was handled and that mouseUp should be
				// forwarded.
				myToolbar.mousePress = true;

			}else{
				myToolbar.mousePress = false;
			}
	
		}catch(Exception ex) { app.debug.report(ex);}
		
	}

	public void mouseReleased(java.awt.event.MouseEvent e){
	
		if (myToolbar.mousePress)
		{
			myToolbar.curTool.mouseUp(e);
		}
	
	}

	/**
	* MouseMotionListener implementations.
	*/	
	public void mouseDragged(java.awt.event.MouseEvent me) {
	
		// The flag becomes true once the pointer goes below the button's 27-pixel height; for
		// example, y = 40 ends the drag outside the button.
		dragged = me.getY() > Toolbar.iconHeight;
	
	}
	
	/**
	* ActionListener implementations.
	*/
	public void actionPerformed(java.awt.event.ActionEvent ae){
	
    }

	//can be overridden
	public void init() throws Exception{}
    /**
     * Clears the drag flag at each press so that a plain click never counts as a drag.
     */
    public void mouseDown(java.awt.event.MouseEvent e){dragged = false;}
    public void pageMouseUp(java.awt.event.MouseEvent e) throws Exception {}
	
	public boolean pageMouseDown(java.awt.event.MouseEvent e) throws Exception {
		
		return myToolbar.view.setTextCursorEntry(null,0,0,0);

	}

    public void pageMouseMove(java.awt.event.MouseEvent e) throws Exception {}
    public void pageMouseDrag(java.awt.event.MouseEvent e) throws Exception {}
    boolean dragged = false;
    
    public void mouseUp(java.awt.event.MouseEvent e) {					//mouseUp tool
		
		try
		{

			myToolbar.view.endDragEntry();
			
			// A drag that ended below the button hands control back to the toolbar, which tries to
			// switch to select.
			if (dragged)
			{
			    myToolbar.toolFinished();
			}

		}catch (Exception ex){app.debug.report(ex);}
		
	}
}
