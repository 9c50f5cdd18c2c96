/*
 * A connector drawn as a Bezier curve from the source entry's centre to the target's centre, with
 * an arrow head where the curve meets the target's outline. Two control points shape the curve,
 * and the global arc style decides how many of them are used and shown as handles. Changes to
 * control points, arrow mode or position go through adjustControlPoints. It rebuilds the sampled
 * curve and the arrow polygon that render, calcBounds and the hit tests all read. State is loaded
 * and saved both as a binary stream and as tagged text lines.
 */
package ixvaNor;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

import elvimex.ElviMex;
import elvimex.ParseException;

 public class ArcInfo extends Connector { 

public ArcInfo (){
}

/**
 * Binary read order: version check, the four control point coordinates, then the page entry data.
 * The curve and arrow are not rebuilt here.
 */
public ArcInfo (ModelInfo model, ModelInputStream mis) throws Exception {
 super (model, mis);
 mis.checkLoadedVersion();
 cp1.x = mis.readInt();
 cp1.y = mis.readInt();
 cp2.x = mis.readInt();
 cp2.y = mis.readInt();
 loadPE (mis, null);
}

public ArcInfo (ModelInfo model, PageEntry fromPe, PageEntry toPe) throws Exception {
 super (model, fromPe, toPe);
 Point start = getStart();
 Point end = getEnd();
 // Both control points start at the chord midpoint, pushed sideways by DEFLECTION times the chord
 // along its perpendicular. Example: start (0,0) and end (100,0) give (50,-20).
 cp1.x = cp2.x = Math.round (0.5F * (start.x + end.x) + DEFLECTION * (end.y - start.y));
 cp1.y = cp2.y = Math.round (0.5F * (start.y + end.y) - DEFLECTION * (end.x - start.x));
 adjustControlPoints();
}

public ArcInfo (ModelInfo model, PageEntry fromPe, PageEntry toPe, Point c1, Point c2) throws Exception {
 super (model, fromPe, toPe);
 cp1.setLocation (c1);
 cp2.setLocation (c2);
 adjustControlPoints();
}

/**
 * Copies the control points and arrow mode but does not recompute the curve or arrow.
 */
private ArcInfo (ArcInfo src) throws Exception {
 super (src);
 cp1.setLocation (src.cp1);
 cp2.setLocation (src.cp2);
 arrowMode = src.arrowMode;
}

/**
 * Rebuilds the curve and arrow so the head shape follows the new mode.
 */
public void setArrowMode (int mode) throws Exception {
 arrowMode = mode;
 adjustControlPoints();
}

public PageEntry newCopy() throws Exception {
 return new ArcInfo (this);
}

public void render (Graphics bg, boolean topLayer) throws Exception {
 // Arcs draw only in the lower-layer pass; the top-layer pass draws nothing.
 if (!topLayer){
  bg.setColor (selected() ? Cn.selectColor : Cn.arcColor);
  bz.draw (bg);
  if (ar != null) {
   int r = 6;
   switch (arrowMode) {
   
    case ARROW_NORMAL: 
    { bg.drawPolygon (ar);
      bg.fillPolygon (ar);
      break; 
    }
    
    case ARROW_EXCITATORY: 
    { if (cp != null){
       bg.drawOval (cp.x - r, cp.y - r, r * 2, r * 2);
       bg.fillOval (cp.x - r, cp.y - r, r * 2, r * 2);
      }
      break; 
    }
    case ARROW_INHIBITORY: 
    { if (cp != null){
       // An inhibitory head is a hollow circle drawn with a 3-pixel stroke, and the previous
       // stroke is put back afterwards.
       Graphics2D g2d = (Graphics2D)bg;
       Stroke oldStroke = g2d.getStroke();
       g2d.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
       g2d.setStroke (new BasicStroke (3.0f));
       bg.drawOval (cp.x - r, cp.y - r, r * 2, r * 2);
       g2d.setStroke (oldStroke);
      }
      break; 
    }
   }
  } 
 }
}

public void renderHandles (Graphics bg) throws Exception {
 bg.setColor (Cn.selectColor);
 // getHandleRect gives null for handles beyond the arc style, so a straight arc shows no handles
 // and a single-control curve shows one.
 for (int i = 1; i <= 2; i ++){
  Rectangle r = getHandleRect (i); 
  if (r != null) bg.fillRect (r.x, r.y, r.width, r.height);
 }
}

/**
 * Control points move first, then the entry itself, and only then are the end points readjusted.
 */
public void translate (int dx, int dy) throws Exception {
 cp1.translate (dx, dy);
 cp2.translate (dx, dy);
 super.translate (dx, dy);
 readjustEndPoints();
}

protected Rectangle calcBounds() {

 // Starts from the box of the sampled curve. When selected it adds the handle squares, and it
 // always adds the arrow's two back corners, then grows by one pixel in width and height.
 Rectangle r = bz.getBounds();
 if (selected()){
  for (int i = 1; i <= 2; i++){
   try {
     Rectangle h = getHandleRect (i);
     if (h != null) r.add (h);
   } catch (Exception e){
     e.printStackTrace();
     }
  }
 }
 if (ar != null){
  r.add (ar.xpoints[1], ar.ypoints[1]);
  r.add (ar.xpoints[2], ar.ypoints[2]);
 }
 r.width ++;
 r.height ++; 
 return r;
}

private Rectangle getHandleRect (int h) throws Exception {
 // Handle h exists only when h does not exceed the arc style; for example, style 1 yields only
 // handle 1. Each handle is an hDiam square centred on its control point.
 if (h <= ElviMex.app.getVm().getArcStyle()){
  switch (h){
  
    case 1: return new Rectangle (cp1.x - hRad, cp1.y - hRad, hDiam, hDiam);
    case 2: return new Rectangle (cp2.x - hRad, cp2.y - hRad, hDiam, hDiam);
  }
 }
 return null;
}

public int findLayer (VmWorldPoint wp) throws Exception {
 // Layer 1 means the point lies within hRad (3) of the sampled curve; 0 means a miss.
 return bz.withinRange (wp.x, wp.y, hRad) ? 1 : 0;
}

public int findHandle (VmWorldPoint wp) throws Exception {
 for (int i = 1; i <= 2; i ++){
  Rectangle r = getHandleRect (i);
  if (r != null){
    // On a hit the point is snapped to the handle centre, so a drag starts exactly on the control
    // point.
    if (r.contains (wp)){ 
      wp.x = r.x + hRad;
      wp.y = r.y + hRad;
      return i;
    }
  }
 }
 return 0;
}

public void movePoint (int n, VmWorldPoint wp) throws Exception {
 boolean moved = false;
 switch (n) {
 
  case 1: { 
   moved = cp1.x != wp.x || cp1.y != wp.y;
   cp1.x = wp.x; 
   cp1.y = wp.y;
   break; }
   
  case 2: { 
   moved = cp2.x != wp.x || cp2.y != wp.y;
   cp2.x = wp.x; 
   cp2.y = wp.y;
   break; }
   
 }
 // Only a real change marks the document dirty, but the size and curve are refreshed in every
 // case.
 if (moved) getFlowchart().getDocument().setDirty (true);
 sizeChanged();
 adjustControlPoints();
}

public boolean delete (ModelInfo parentModel) throws Exception {
 super.delete (parentModel);
 // Bundles skip it; otherwise the target's original re-checks its formula once the arc is removed.
 if (!isBundle()) toPe.getOriginal().checkFormula();
 return true;
}

/**
 * Reads tagged lines until </ArcInfo>. Tags may come in any order and unknown lines are skipped.
 * Running out of input throws ParseException carrying the reader's line number. Only the end ids
 * are read here, not the entries.
 */
public void loadMe (LineNumberReader br) throws IOException, ParseException, Exception {
 boolean done = false;
 while (!done){
  String line = br.readLine();
  if (line == null) throw new ParseException (""+br.getLineNumber());
  StringTokenizer st = new StringTokenizer (line);
  if (st.hasMoreTokens()){
   String tok1 = st.nextToken();
   if (tok1.equals ("<PageEntry>")) super.loadMe (br);
   else if (tok1.equals ("<ArrowMode>")){
     arrowMode = Integer.parseInt (st.nextToken());
   }
   else if (tok1.equals ("<ArcIds>")){
     fromId = Integer.parseInt (st.nextToken());
     toId = Integer.parseInt (st.nextToken());
   }
   else if (tok1.equals ("<ArcCtrl>")){
     cp1.x = Integer.parseInt (st.nextToken());
     cp1.y = Integer.parseInt (st.nextToken());
     cp2.x = Integer.parseInt (st.nextToken());
     cp2.y = Integer.parseInt (st.nextToken());
   }
   else if (line.startsWith ("</ArcInfo>")) done = true;
  }
 }
}

public void saveMe (BufferedWriter bw) throws IOException, Exception {
 bw.write ("<ArcInfo>\n");
 super.saveMe (bw);
 // Ids come from the live end entries, while loadMe reads them back into fromId and toId.
 bw.write ("<ArcIds> " + fromPe.uniqueId + " " + toPe.uniqueId + " </ArcIds>\n");
 bw.write ("<ArcCtrl> " + cp1.x + " " + cp1.y + " " + cp2.x + " " + cp2.y + " </ArcCtrl>\n");
 bw.write ("<ArrowMode> " + arrowMode + " </ArrowMode>\n");
 bw.write ("</ArcInfo>\n");
}

public void setBounds (int x, int y, int w, int h) {}

protected void adjustControlPoints() throws Exception {
 Point tip;
 VmWorldPoint fromCenter = fromPe.getCenter();
 VmWorldPoint toCenter = toPe.getCenter();

 // arc style: 0 straight line, 1 curve with one control point, 2 curve with two
 switch (ElviMex.app.getVm().getArcStyle()){
  
  case 0:
   bz.setTrajectory (fromCenter, fromCenter, toCenter, toCenter);
   break;
  case 1: 
   bz.setTrajectory (fromCenter, cp1, cp1, toCenter);
   break;
  case 2: 
   bz.setTrajectory (fromCenter, cp1, cp2, toCenter);
   break;
 }
 // Converters and flows are clipped against a circle of their radius, other targets against their
 // bounding rectangle. A null tip means no crossing was found, and then the arrow is dropped.
 if (toPe instanceof ConverterInfo || toPe instanceof FlowInfo)
  tip = bz.intersectsCircle (toPe.getRadius());
 else 
  tip = bz.intersectsRect (toPe.getBounds());
 if (tip != null){
  int dx = tip.x - toCenter.x;
  int dy = tip.y - toCenter.y;
  // a and b form the unit direction from the target centre out to the tip. The back corners lie
  // aHeight beyond the tip along it and aRadius to each side. Example: a tip 10 right of the
  // centre gives a=1, b=0 and corners at (18,3) and (18,-3) from the centre, after rounding.
  float r = (float) Math.sqrt (dx * dx + dy * dy);
  float x = r + aHeight;
  float y = aRadius;
  float a = (float)dx / r;
  float b = (float)dy / r;
  ar = new Polygon();
  ar.addPoint (tip.x, tip.y);
  ar.addPoint (toCenter.x + Math.round (a * x - b * y), toCenter.y + Math.round (b * x + a * y));
  ar.addPoint (toCenter.x + Math.round (a * x + b * y), toCenter.y + Math.round (b * x - a * y));
  // Other modes keep ar for the bounds and also set cp for the circle heads.
  if (arrowMode != ARROW_NORMAL) calcExciteInhibitArrow (tip);
 }
 else
  ar = null;
}

/**
 * Sets cp to a copy of the tip, which render uses as the centre of the excitatory and inhibitory
 * circles.
 */
private void calcExciteInhibitArrow (Point tip) {
 Point pt1 = new Point (ar.xpoints[1], ar.ypoints[1]);
 Point pt2 = new Point (ar.xpoints[2], ar.ypoints[2]);

 int dx = pt2.x - pt1.x;
 int dy = pt2.y - pt1.y;
 int cx, cy;
 if (dx > 0) cx  = pt1.x + dx / 2;
 else        cx  = pt2.x - dx / 2;
 if (dy > 0) cy  = pt1.y + dy / 2;
 else        cy  = pt2.y - dy / 2;
 cp = new Point (tip.x, tip.y);
}


private Point cp1 = new Point();
private Point cp2 = new Point();
/**
 * Sampled curve shared with the bounds and hit tests; it stays current only through
 * adjustControlPoints.
 */
private Bezier bz = new Bezier();
/**
 * Arrow triangle: the tip first, then the two back corners. It is null when no tip was found.
 */
private Polygon ar = null;
private Point cp = null;

/**
 * Handles are 7-pixel squares; integer division makes the half-width 3.
 */
private static final int hDiam = 7;
private static final int hRad = hDiam / 2;
private static final float aHeight = 8.0f;
private static final float aRadius = 3.2f;

/**
 * Normal mode draws the filled triangle, excitatory a filled disc, and inhibitory a thick hollow
 * circle.
 */
public static final int ARROW_NORMAL = 0;
public static final int ARROW_EXCITATORY = 1;
public static final int ARROW_INHIBITORY = -1;

private int arrowMode = ARROW_NORMAL;

private final float DEFLECTION = 0.2f;

}
