/*
 * Holds one button per tool in a single left-aligned row, and owns the current-tool state those
 * buttons read and write. The constructor adds the tools and forces "select" as current. init must
 * still be called afterwards to run each tool's init. All switching goes through setTool, which
 * skips null, disabled or already current tools and, unless forced, any change while toolLock is
 * set. Every child component is cast to Tool, so only tools may be added.
 */
package ixvaNor;

import java.awt.Component;

import javax.swing.JToolBar;

import elvimex.ElviMex;

public class Toolbar 
extends JToolBar
implements java.awt.event.MouseListener{

	/**
	 * Set by Tool.mousePressed and read on release.
	 */
	public boolean mousePress;
	public Tool curTool = null;
	/**
	 * The last tool chosen other than select, returned for the name "LastTool".
	 */
	protected	   Tool lastTool = null;
	/**
	 * While true, unforced setTool calls do nothing; a Ctrl-press or choosing a TextTool sets it.
	 */
	public boolean toolLock = false;
	public ModelPanel cont = null;

	/**
	 * Fixed button size, also used by Tool for painting and drag detection.
	 */
	public final static int iconWidth = 44;
	public final static int iconHeight = 27;

	public PageView view = null;
	
	public Toolbar(PageView view, ModelPanel cont) throws Exception{
		
		
		// Zero gaps let the width computed in getPreferredSize match the buttons exactly.
		setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT,0,0));
			
		setFloatable(false);

		this.view 	= view;
		this.cont 	= cont;
		
		initTools();
		setToolByName("select", true);  //select is always default
		addMouseListener(this);
		setCursor(java.awt.Cursor.getDefaultCursor());
		
	}
	
	public java.awt.Dimension getPreferredSize(){
		
		int nTools = getComponentCount();
		int extra = ElviMex.isRunningOnMac() ? 1 : 0;
		
		// For example, 16 tools give 16*44+2 = 706 by 27, or by 28 on a Mac.
		return new java.awt.Dimension(nTools*iconWidth+2,iconHeight+extra);
    
    }

	public java.awt.Dimension getMinimumSize(){
    	
    	return getPreferredSize();
    	
	}

	private void initTools(){
		
		addNewTool(new RunTool(this));
		addNewTool(new SelectTool(this));
		
		addNewTool(new ReservoirTool(this));
		addNewTool(new ConverterTool(this));
		addNewTool(new ArcTool(this));
		addNewTool(new FlowTool(this));
		addNewTool(new ModelTool(this));
		
		addNewTool(new TextTool(this));
		addNewTool(new MultiLineTextTool(this));
		
		addNewTool(new AlignTool(this));
		addNewTool(new GridTool(this));
		addNewTool(new AliasTool(this));
		
		addNewTool(new ShowConvertersTool(this));
		addNewTool(new GlobalsTool(this));
		addNewTool(new DeleteTool(this));
		
		//Parent tool isn't shown when this is the top level model
		
		if(cont.getModelInfo() != cont.getModelInfo().getFlowchart().topModel)
	    addNewTool(new ParentTool(this));
	
	}
	
	public void init() throws Exception{
		
        Tool tool   = null;
        Component[] comps = this.getComponents();	  
        
        for(int i = 0; i < comps.length; i++){
    		
            tool = (Tool)comps[i];
            tool.init();    	
    	
        }
    
	}
	
	private void addNewTool(Tool tool){
	
		this.add(tool);
		// Repeats the assignment made by the Tool constructor.
		tool.myToolbar = this;
	
	}
	
	public int getIndexFromTool(Tool tool){
    
	    // Stays -1 when the tool is not on this toolbar.
	    int idx = -1;
    	Component[] comps = this.getComponents();	  
        
    	for(int i = 0; i < comps.length; i++){

			Tool testTool = (Tool)comps[i];
    		
    		if(testTool == tool){
    		
   				idx = i;
    			break;
    			
    		}
    	
    	}
    	
    	return idx;
	
	}
	
	public java.awt.Point toolPtToViewPt(Tool tool, java.awt.Point toolPt) throws Exception{
	
		// Turns a point inside a button into page coordinates, through the toolbar, its scroll
		// wrapper and the page's scroll position.
		return javax.swing.SwingUtilities.convertPoint(tool, toolPt, view);
    
    }
	
    public void mouseClicked(java.awt.event.MouseEvent e){}
    public void mouseExited(java.awt.event.MouseEvent me){}
    public void mouseEntered(java.awt.event.MouseEvent me){}
    public void mouseReleased(java.awt.event.MouseEvent e){}
    public void mousePressed(java.awt.event.MouseEvent me) {}
	
	public void toolFinished() throws Exception{
		
		setToolByName("select",false);					//select tool activation
		view.requestFocus();

	}

	public    
	 	Tool getToolByName(String name){
	 	
		// Returns null until some tool other than select has been chosen.
		if(name.equalsIgnoreCase("LastTool")){
		   	return lastTool;
		}
	 	
	 	Component[] comps = this.getComponents();
	 	for(int i = 0; i < comps.length; i++){
	 	
	 		Tool tool = (Tool)comps[i];
	 		
	 		if(name.equalsIgnoreCase(tool.name)){
	 		
	 			return tool;
	 		
	 		}
	 	
	 	}
	 	
	 	// setTool ignores the null this returns for an unknown name.
	 	return null;
	 	
	}
	
	public void setToolByName(String name, boolean force) throws Exception{
	
		Tool tool = getToolByName(name);
		
		setTool(tool,force);
	
	}	
	
	public void setTool(Tool tool, boolean force) throws Exception{

	  	// The repaint still runs when a lock blocks the change.
	  	if(tool != curTool && tool != null && tool.isEnabled()){
	  	
			if(!toolLock || force){
				
		  		// Leaving a text tool first calls setTextCursorEntry with a null entry and a final
		  		// argument of 1.
		  		if (curTool instanceof TextTool){
		  			
		  			view.setTextCursorEntry(null,0,0,1);
		  		
				}

				// Unlike the lookup, this comparison is case-sensitive.
				if(!tool.name.equals("select"))
				{
					// Remember the last tool other than select
					lastTool = tool;
				}

				curTool = tool;

				// A text tool locks itself, so a later unforced toolFinished leaves it current.
				if(curTool instanceof TextTool){
					toolLock = true;
					view.selectAll(false);
					view.repair();
				}

			}
			
			// Redraws the buttons so that the underline moves to the new tool.
			repaint();
			
		}	
			
	}
	
	public 
	  Tool getCurTool() throws Exception{
	
		return curTool;
	
	}

}
