/*
 * Toolbar tool that flips the page view's grid on or off on mouse down, with a tooltip naming the
 * action a click will take.
 */
package ixvaNor;

import java.awt.event.MouseEvent;

//  grid  tool class
class GridTool extends Tool{
	public GridTool(Toolbar tb){
		super("grid", tb);
	}
	public void mouseEntered(MouseEvent me){
		if (myToolbar.view.getGridOn())
			setToolTipText("hide grid");
		else
			setToolTipText("show grid");
	}

	public void mouseDown(MouseEvent e){
		try{
			super.mouseDown(e);
			PageView view = myToolbar.view;
			view.setGridOn(!view.getGridOn());
			view.repair();
			myToolbar.toolFinished();
		}
		catch (Exception ex){
			app.debug.report(ex);
		}
	}
}
