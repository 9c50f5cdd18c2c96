/*
 * On a click, asks the toolbar's page view to make an alias, then finishes the tool and repaints;
 * any exception goes to the debug reporter.
 */
package ixvaNor;

import java.awt.event.MouseEvent;

 class AliasTool extends Tool {
 
 public AliasTool (Toolbar tb){
  super ("alias", tb);
 }
 
 public void mouseDown (MouseEvent e){
  try {
    super.mouseDown (e);
    myToolbar.view.makeAlias();
    myToolbar.toolFinished();
    myToolbar.view.repair();
  } catch (Exception ex){
    app.debug.report (ex);
  }
 }
}
