/*
 * Draws a graph equation as a small icon placed in the styled equation text; it holds the graph's
 * variable name, formula and data points. getBufferedImage renders and caches a short label, while
 * getEquations gives the full text with every point. Double-clicking opens a graph input dialog
 * when the document has no flowchart. The edited values go through setGraphData, which reparses
 * the points and clears the cached image so it is rebuilt.
 */
package elvimex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import ixvaNor.GidPoint;
import ixvaNor.UIGraphInputDialog;

public class GraphIconPanel extends EquationIconPanel {

    public Vector data;
    public String varName;
    public String formula;
    private final ElviMex app = ElviMex.app;
    private final Dimension offset = new Dimension(14,14);

    public GraphIconPanel(Document doc) {
        super(doc);
    }

    /**
     * The GRAPH attribute and StyleConstants.setComponent mark the attribute set so that a
     * styled-document element built from it shows this panel as its component. Data is stored as
     * given and must hold GidPoint elements for getGraphStr.
     */
    public GraphIconPanel(Document doc, String varName, String formula, Vector data) {
        super(doc);
        this.setName("GraphIconPanel");
        this.varName = varName;
        this.formula = formula;
        this.data = data;
        this.dim = new Dimension(200,25);
        attributes.addAttribute("GRAPH","ICON");
        StyleConstants.setComponent(attributes,this);
        this.setSize(dim);
        this.addMouseListener(new DoubleClickListener());
    }

 /* Update the graph data from the given string. */
    public void setGraphData(String graphData) {
        // The statement text is rebuilt from the current varName and formula. Callers that change
        // them must do so before this call, as the double-click listener does.
        String str = this.varName + "=graph(" + formula + ") " + graphData;
        GraphStatement gs = new GraphStatement(str);
        data = gs.data;
        bimage = null;
        this.repaint();
    }
   public AttributeSet getAttributes() {
        return attributes;
    }

    public Vector getData() {
        return data;
    }

    public String getEquations() {
        return this.varName+" = graph("+formula+") "+getGraphStr(); 
     }
    
    public String getShortEquations() {
        return this.varName+" = graph("+formula+") (x1,y1), ..."; 
     }
    
 /** Find the width of the text. */   
    private int calcTextWidth(String text) {
        Dimension tDim = new Dimension(dim);
        // The scratch image only supplies a Graphics2D for font metrics; its size does not affect
        // the measured width.
        tDim.setSize(dim.width*2, offset.height);
        BufferedImage bi = new BufferedImage(tDim.width, tDim.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = bi.createGraphics();
        g2d.setFont(bodyFont);
        FontMetrics gp = g2d.getFontMetrics();
        // Adds the 14-pixel offset; for example, a 150-pixel label gives 164.
        return gp.stringWidth(text) + offset.width;
    }

    public BufferedImage getBufferedImage() {
        if (bimage == null) {
            String text = getShortEquations();
            // The width is measured before scaleFontSize runs, and the dimensions are then
            // multiplied by the scale. With a text width of 164 and scale 1, the icon is 178 by 36
            // pixels; with scale 2 it is 356 by 64.
            int textWidth = calcTextWidth(text);
            Color veryLightGray = new Color(240,240,240);
            double scale = app.getContentScaleFactor();
            scaleFontSize(scale);
            dim.setSize( (int)Math.round(scale*(offset.width+textWidth))
                       , (int)Math.round(scale*offset.height*2.0+8.0) );
            this.setSize(dim);
            
            bimage = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2d = bimage.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Paints white, then a light gray rectangle inset 4 pixels left and right and 6 pixels
            // top and bottom. A very light gray one inset a further pixel leaves a one-pixel gray
            // border; at 178 by 36 the inner fill is 168 by 22 at (5,7).
            int xpad = 4;
            int ypad = 6;
            g2d.setColor(Color.WHITE);
            g2d.fillRect(0, 0, dim.width, dim.height);
            g2d.setColor(Color.LIGHT_GRAY);
            g2d.fillRect(xpad, ypad, dim.width-2*xpad, dim.height-2*ypad);
            g2d.setColor(veryLightGray);
            g2d.fillRect(xpad+1, ypad+1, dim.width-2*xpad-2, dim.height-2*ypad-2);
            g2d.setColor(this.getForeground());
            g2d.setFont(bodyFont);
            FontMetrics fm = this.getFontMetrics(this.getFont());
            // Centers the text vertically using the metrics of the panel's own font, shifted 2
            // pixels down; the text starts at the scaled offset.
            int baseline = (dim.height - fm.getDescent() + fm.getAscent())/2 + 2;
            g2d.drawString(text, (int)(scale*offset.width), baseline);
            g2d.dispose();   
        }
        return bimage;
     }

    public String getGraphStr() {
        // Each point adds " ( x , y ) "; with no points, the result is an empty string.
        String graphStr = "";
        for (int i = 0; i < data.size(); i++) {
            GidPoint dp = (GidPoint)data.elementAt(i);
            graphStr = graphStr + " ( " + dp.x + " , " + dp.y + " ) ";
        }
        return graphStr;
    }


    public String getFormula() {
        return this.formula;
    }

    public String getVarName() {
        return this.varName;
    }

    class DoubleClickListener extends MouseAdapter {
        
        public void mouseClicked(MouseEvent e) {
            try {
                // Only a click count of exactly 2 opens the dialog.
                if(e.getClickCount() != 2) return;
                GraphIconPanel gip = (GraphIconPanel)e.getSource();
                if (doc.getFlowchart() == null) {
                    UIGraphInputDialog gid = new UIGraphInputDialog(null,gip.getGraphStr(),gip.getVarName(),gip.getFormula());
                    gid.setVisible(true);
                    if (gid.ok) {
                       // formula and varName are set before setGraphData because it builds the
                       // statement from them.
                       formula = gid.getFormula();
                       varName = gid.getVarName();
                       gip.setGraphData(gid.getGraphDataStr());
                    }
                } else {
                    // With a flowchart present, the graph can only be edited from the flowchart,
                    // so only a message is shown.
                    JOptionPane.showMessageDialog(null, "Edit the graph from the flowchart.",
                      "Equations are linked to the flowchart.",  JOptionPane.INFORMATION_MESSAGE);
                }
            } catch (Exception ex) {
                app.debug.report(ex);
            }
		}
    }
}
