/*
 * A fixed 16 by 16 square entry centred on its position, drawn as a filled square with two white
 * circles. It cannot be moved or take an image, and only a temporary cloud can be deleted. A
 * temporary cloud is also never drawn. Its position lives in xpos and ypos, is shifted by
 * translate, and is stored in both binary and tagged text form.
 */
package ixvaNor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

import elvimex.ParseException;

 public class CloudInfo extends PageEntry {

public CloudInfo (){
}

public CloudInfo (ModelInfo model, ModelInputStream mis) throws Exception {
 super (model);
 mis.checkLoadedVersion();
 xpos = mis.readInt();
 ypos = mis.readInt();
 loadPE (mis, null);
}

public CloudInfo (Flowchart doc, VmWorldPoint pt){
 super (doc);
 xpos = pt.x;
 ypos = pt.y;
}

/**
 * temp marks a cloud that render skips and canDelete allows.
 */
public CloudInfo (ModelInfo model, VmWorldPoint wp, boolean temp) throws Exception {
 super (model);
 xpos = wp.x;
 ypos = wp.y;
 this.temp = temp;
}

private CloudInfo (CloudInfo src) throws Exception {
 super (src);
 xpos = src.xpos;
 ypos = src.ypos;
}

public PageEntry newCopy() throws Exception {
 return new CloudInfo (this);
}

public boolean isCloud(){
 return true;
}

public boolean isMovable() {
 return false;
}

public boolean canImportImage(){
 return false;
}

public void render (Graphics bg, boolean topLayer) throws Exception {
 if (topLayer && !temp){
  bg.setColor (selected() ? Cn.selectColor : Cn.reservoirColor);  
  Rectangle r = getBounds();
  bg.fillRect (r.x, r.y, r.width, r.height);
  bg.setColor (Color.white);
  // Each circle is a quarter of the width across. With the 16-pixel box that is 4, placed at x+4
  // and x+8 and 6 pixels down.
  int size = r.width / 4;
  bg.drawArc (r.x + size, r.y + size + 2, size, size, 0, 360);
  bg.drawArc (r.x + size * 2, r.y + size + 2, size, size, 0, 360);
 }
}
  
public void translate (int dx, int dy) throws Exception {
 xpos += dx;
 ypos += dy;
 // The cloud's own position moves before the base translate runs.
 super.translate (dx, dy);
}
    
protected Rectangle calcBounds() {  
 // The box is centred on the position: for example, (100,50) gives corners (92,42) and (108,58).
 return new Rectangle (xpos - 8, ypos - 8, 16, 16);
}

/**
 * Reads tagged lines until </CloudInfo>, skipping unknown ones. Running out of input throws
 * ParseException carrying the line number.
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
   else if (tok1.equals ("<Pos>")){
     xpos = Integer.parseInt (st.nextToken());
     ypos = Integer.parseInt (st.nextToken());
   }
   else if (line.startsWith ("</CloudInfo>")) done = true;
  }
 }
}

public void saveMe (BufferedWriter bw) throws IOException, Exception {
 bw.write ("<CloudInfo>\n");
 bw.write ("<Pos> " + xpos + " " + ypos + " </Pos>)\n");
 // The position is written before the page entry block; loadMe accepts the tags in either order.
 super.saveMe (bw);
 bw.write ("</CloudInfo>\n");
}

public boolean canDelete() throws Exception { 
 if (temp) return true; else return false;
}

public void setBounds (int x, int y, int w, int h){
}

public boolean temp = false;
private int xpos, ypos;
}
