/*
 * A toolbar tool whose icon is split into four triangles that meet at its centre, each one
 * standing for an alignment side. Moving the pointer updates the tooltip to name the side under
 * it. A click, when the model has a selection, arranges the selected entries toward that side,
 * then finishes the tool and repaints the view.
 */
package ixvaNor;

import java.awt.Polygon;
import java.awt.event.MouseEvent;

 class AlignTool extends Tool {
 public AlignTool (Toolbar tb){
  super ("align", tb);
  try {
    int width = Toolbar.iconWidth;  
    int height = Toolbar.iconHeight;
    int xpos = 0;
    int ypos = 0;
    int cx = xpos + width / 2;
    int cy = ypos + height / 2;
    // Each triangle is built only while still null, in icon coordinates starting at (0,0), so it
    // can be tested directly against mouse event positions.
    if (topPoly == null){
      topPoly = new Polygon();
      topPoly.addPoint (xpos, ypos);
      topPoly.addPoint (xpos + width, ypos);
      topPoly.addPoint (cx, cy);
    }
    if (botPoly == null){
      botPoly = new Polygon();
      botPoly.addPoint (xpos, ypos+height);
      botPoly.addPoint (xpos + width, ypos+height);
      botPoly.addPoint (cx, cy);
    }
    if (leftPoly == null){
      leftPoly = new Polygon();
      leftPoly.addPoint (xpos, ypos);
      leftPoly.addPoint (xpos, ypos+height);
      leftPoly.addPoint (cx, cy);
    }
    if (rightPoly == null){
      rightPoly = new Polygon();
      rightPoly.addPoint (xpos+width, ypos);
      rightPoly.addPoint (xpos+width, ypos+height);
      rightPoly.addPoint (cx, cy);
    }
  } catch (Exception e){}
 }
 
 public void mouseMoved (MouseEvent me){
  int winx = me.getX();
  int winy = me.getY();
  String str = "align ";
  // The four tests run independently, so the suffix is empty when the pointer is in no triangle.
  if (topPoly.contains (winx, winy)) str += "top";
  if (botPoly.contains (winx, winy)) str += "bottom";
  if (leftPoly.contains (winx, winy)) str += "left";
  if (rightPoly.contains (winx, winy)) str += "right";
  setToolTipText (str); 
 }
 
 public void mouseDown (MouseEvent e){
  try {
    if (myToolbar.view.modelInfo.existSelected()){
      int winx = e.getX();
      int winy = e.getY();
      PageView view = myToolbar.view;
      // In this else-if chain the first matching triangle wins. A click inside none of them still
      // finishes the tool and repaints.
      if (topPoly.contains (winx, winy))
        view.arrangeEntries (Cn.ACT_ALIGN_TOP);
      else if (botPoly.contains (winx, winy))
        view.arrangeEntries (Cn.ACT_ALIGN_BOT);
      else if (leftPoly.contains (winx, winy))
        view.arrangeEntries (Cn.ACT_ALIGN_LEFT);
      else if (rightPoly.contains (winx, winy))
        view.arrangeEntries (Cn.ACT_ALIGN_RIGHT);
      myToolbar.toolFinished();
      view.repair();
    }
  } catch (Exception ex){
    app.debug.report (ex);
    }
 }
    
 /**
  * Hit areas in icon space: each runs from the two corners of one icon edge to the icon centre.
  */
 Polygon topPoly = null;
 Polygon botPoly = null;
 Polygon leftPoly = null;
 Polygon rightPoly = null;
}
