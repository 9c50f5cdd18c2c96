/*
 * Draws a grid of curve values on a Swing panel: a header row, an x column taken from xdata, and
 * one column per added curve holding its y interpolated at each row's x. Setup runs clear, then
 * add_data per curve, then rebuild. rebuild measures the header font with the Graphics saved by
 * the latest paint, so columns get widths only after some Table has painted. paint sizes data
 * cells once, finds the visible rows and columns, and draws each cell through draw_cell.
 */
package lantenor;

import graph.COutputView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Vector;

import javax.swing.JPanel;

public class Table extends JPanel {
   private COutputView view;
   
   PData pd;
   
   Color red = new Color(0xc0, 0, 0);
   Color ltyel = new Color(0xff, 0xff, 0xe0);
   
   // private data fields
   String xlabel;
   /**
    * Dataset whose x values define the rows; add_data keeps the last non-empty one, and null means
    * the table is empty.
    */
   XYDataset xdata;
   /**
    * Holds the columns in add_data order, with an entry even for a null or empty dataset; only
    * clear creates it, so clear must run before the first add_data.
    */
   Vector<YData> yy;
   Font hfont, dfont;
   int indent;
   
   /**
    * dcsize is one data cell's size, set on first paint; hsize is the header row height and the x
    * column width; dwidth is the summed width of the y columns.
    */
   Dimension dcsize = new Dimension(10, 10);
   Dimension hsize = new Dimension(10, 10);
   int dwidth;
   Rectangle rdata;
   
   CPen gpen;
   
   public Table(COutputView view) {
      super();
      this.view = view;
      
      dfont = new Font("SansSerif", Font.BOLD, 12);
      gpen = new CPen(new Color(0xc0, 0xc0, 0xc0), 0, 1.0f);
      hsize.height = hsize.width = dwidth = 0;
      
   }
   
   public boolean empty() { return xdata == null; }
   
   public void write() {
   }
   
   public void clear() {
      xdata = null;
      yy = new Vector<YData>();
      hsize.height = hsize.width = dwidth = 0;
   }
   
   public void add_data(XYDataset data, String label) {
      if ( data != null && data.getN() > 0 ) {
         xdata = data;
      }
      yy.addElement(new YData(data, label));
   }
   
   /**
    * Does nothing without xdata and a saved Graphics. The header cell is the label plus an indent
    * each side, at least a data cell wide; column offsets continue from dwidth, which clear
    * resets.
    */
   public void rebuild(String label, Font font) {
      if ( xdata != null ) {
         xlabel = label;
         hfont = font;
         if ( savedGraphics != null ) {
            savedGraphics.setFont(hfont);
            FontMetrics fm = savedGraphics.getFontMetrics(hfont);
            
            hsize.width = fm.stringWidth(xlabel);
            hsize.height = fm.getHeight();
            hsize.width += 2 * indent + 1;
            if ( hsize.width < dcsize.width )
               hsize.width = dcsize.width;
            hsize.height++;
            
            for ( int i = 0; i < yy.size(); i++ ) {
               YData ydata = yy.elementAt(i);
               ydata.offset = dwidth;
               // Example: with indent 3 and dcsize.width 80, a 40-pixel label takes 80 and a
               // 100-pixel label takes 107.
               int w = fm.stringWidth(ydata.label) + 2 * indent + 1;
               dwidth += (w > dcsize.width) ? w: dcsize.width;
            }
         }
      }
   }
   
   private boolean firstTime = true;
   /**
    * Static, so every Table shares it and it holds whichever Graphics was painted last.
    */
   private static Graphics savedGraphics = null;
   
   public void paint(Graphics gr) {
      savedGraphics = gr;
      Graphics2D g2d = (Graphics2D) gr;
      
      Dimension dim = getSize();
      Rectangle u = new Rectangle(0, 0, dim.width, dim.height);
      rdata = new Rectangle(0, 0, dim.width, dim.height);
      
      // firstTime is per instance, so this runs on the first paint of each Table.
      if ( firstTime )
      // here we can finally find out about fonts
      {
         gr.setFont(dfont);
         FontMetrics xfm = gr.getFontMetrics(dfont);
         indent = xfm.stringWidth(" ");
         dcsize.width = xfm.stringWidth("-0.00000e+00");
         dcsize.height = xfm.getHeight() + xfm.getDescent();
         dcsize.width += 2 * indent + 1;
         dcsize.height++;
         
         firstTime = false;
      }
      
      gr.setColor(Color.white);
      gr.fillRect(0, 0, dim.width, dim.height);
      if ( xdata != null ) {
         Find fr, fc, lr, lc;
         fr = find_row(u.y);
         fc = find_col(u.x);
         lr = find_row(u.y + u.height - 1);
         lc = find_col(u.x + u.width - 1);
         int r, c;
         if ( fr.hdr ) {
            gr.setFont(hfont);
            if ( fc.hdr )
               draw_cell(g2d, -1, -1);
            for ( c = fc.what; c <= lc.what; c++ )
               draw_cell(g2d, -1, c);
         }
         
         g2d.setFont(dfont);
         for ( r = fr.what; r <= lr.what; r++ ) {
            if ( fc.hdr )
               draw_cell(g2d, r, -1);
            for ( c = fc.what; c <= lc.what; c++ )
               draw_cell(g2d, r, c);
         }
      }
      }
      
      /**
       * A row or column of -1 selects the header row or the x column. Data rows sit below the
       * header at dcsize.height each, and y columns sit right of the x column at their offset.
       * Text starts one indent in, with its baseline one ascent below the cell top. An infinite
       * value is drawn in red, and a curve whose x range excludes the row's x leaves its cell
       * blank.
       */
      void draw_cell(Graphics2D g2d, int row, int col) {
         Rectangle r = new Rectangle(rdata);
         int y = r.y;
         boolean bad = false;
         Dimension cell = new Dimension(1, 1);
         String str = null;
         
         if ( row >= 0 ) {
            boolean ok = true;
            double v = xdata.getX(row);
            if ( col >= 0 ) {
               YData ydata = yy.elementAt(col);
               if ( ydata.exists(v) )
                  v = ydata.data.getY(v);
               else
                  ok = false;
            }
            
            if ( ok ) {
               str = WindowUtils.fmtdec(v, 6);
               if ( Double.isInfinite(v) )
                  bad = true;
            }
            y += hsize.height + dcsize.height * row;
            r.y += hsize.height;
            cell.height = dcsize.height;
         } else {
            str = (col >= 0) ? yy.elementAt(col).label: xlabel;
            cell.height = hsize.height;
         }
         int x = r.x;
         if ( col >= 0 ) {
            YData ydata = yy.elementAt(col);
            int off = ydata.offset;
            x += hsize.width + off;
            r.x += hsize.width;
            int ncol = col + 1;
            // Width runs to the next column's offset, or to dwidth for the last column.
            cell.width = (ncol < yy.size() ? yy.elementAt(ncol).offset: dwidth) - off;
         } else {
            cell.width = hsize.width;
         }
         
         // Show actual numbers
         if ( str != null && str.length() > 0 ) {
            if ( bad ) {
               g2d.setColor(Color.red);
               g2d.drawString(str, x + indent, y + g2d.getFontMetrics().getAscent());
               g2d.setColor(Color.black);
            } else {
               g2d.setColor(Color.black);
               g2d.drawString(str, x + indent, y + g2d.getFontMetrics().getAscent());
            }
         }
         
         // Show table rules
         int x1 = x + cell.width - 1, y1 = y + cell.height - 1;
         // bpen keeps the Stroke that gpen.select returns and is set back on g2d after the rules;
         // a data row's x column restores it before its right rule.
         Stroke bpen = null;
         if ( row < 0 ) {
            // bottom border
            g2d.drawLine(x, y1, x1 + 1, y1);
            // right border
            if ( col >= 0 )
               bpen = gpen.select(g2d);
            g2d.drawLine(x1, y, x1, y1);
         } else {
            // bottom border
            bpen = gpen.select(g2d);
            g2d.drawLine(x, y1, x1, y1);
            // right border
            if ( col < 0 ) {
               g2d.setStroke(bpen);
               bpen = null;
            }
            g2d.drawLine(x1, y, x1, y1 + 1);
         }
         if ( bpen != null )
            g2d.setStroke(bpen);
      }
      
      class Find {
         int what;
         boolean hdr;
      }
      
      /**
       * A y inside the header sets hdr and counts as row 0, and rows past the data clamp to the
       * last. Example: header 20, cell 18, y 199 gives (199-20)/18 = row 9.
       */
      Find find_row(int y) {
         Find ret = new Find();
         int dy = y - rdata.y - hsize.height;
         if ( dy < 0 ) {
            ret.hdr = true;
            dy = 0;
         } else
            ret.hdr = false;
         int row = -1;
         if ( dy >= 0 ) {
            row = dy / dcsize.height;
            if ( row >= xdata.getN() )
               row = xdata.getN() - 1;
         }
         ret.what = row;
         return ret;
      }
      
      /**
       * Finds the last column whose offset is at most dx, keeping offset[l] <= dx < offset[u];
       * with offsets 0, 80, 160 and dx 100 it settles on column 1.
       */
      Find find_col(int x) {
         Find ret = new Find();
         int dx = x - rdata.x - hsize.width;
         if ( dx < 0 ) {
            ret.hdr = true;
            dx = 0;
         } else
            ret.hdr = false;
         int col = -1;
         if ( dx >= 0 ) {
            // binary search on the column offsets
            int l, u, m;
            for ( l = 0, u = yy.size(); u - l > 1; ) {
               m = (l + u) / 2;
               YData ydata = yy.elementAt(m);
               if ( dx >= ydata.offset )
                  l = m;
               else
                  u = m;
            }
            col = l;
         }
         ret.what = col;
         return ret;
      }
      
      int get_scroll(int bar)
      {
         return 0;
      }
      
      void set_scroll() {
      }
      
      class PData {
         Font hfont, dfont;
         int dheight, dspace, hheight, hwidth;
         int [] cwidth;
         Vector ctable;
         int pagerows;
      }
      
      public int count_pages(Graphics gr, Rectangle r) {
         return 0;
      }
      
      public void print_page(Graphics gr, Rectangle r, int pg) {
      }
      
      public void done_printing() {
         pd = null;
      }
   }
