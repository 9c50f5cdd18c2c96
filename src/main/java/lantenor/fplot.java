/*
 * Plots curves of data points inside a pixel rectangle on a Graphics2D, mapping each value through
 * a linear or natural-log scale. Callers set both scales first, feed points one at a time through
 * draw_fast, which does not clip, or draw_slow, which clips segments to the rectangle, then call
 * end_curve to stroke what is buffered and start a new curve. Line segments collect in a Path2D
 * that is stroked when full or at curve end, while markers are painted at once, so later lines
 * land on top of earlier markers.
 */
package lantenor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

import javax.swing.JPanel;

public class fplot {
    private Graphics2D g2d;
    private Rectangle r;
    private double ax, bx, ay, by;

    private boolean lx, ly; // log modes
    private boolean lines; // set if lines to be plotted
    private boolean circles; // if circles to be plotted
    private boolean filled; //if circle is fileed
    private double diam;//diam of point to be plotted
    private double dmin;// minimum squared distance between plotted points
    private double lmin = 1.0; // min length of line to plot.
    
    private Point2D.Double pp; // last point where a marker was drawn
    private Point2D.Double p1; // previous draw point
    int stat;//stat of points previous-1=not init, 0=in pic, 1=out of pic

    private static final int INITBUFSIZE = 256;
    /**
     * npts counts moveTo and lineTo calls in path; reaching this limit strokes and empties it.
     */
    private static final int MAXBUFSIZE = 256;

    private Path2D.Double path;
    private int npts = 0;
    
    private double ymin = 0, ymax = 0, xmin = 0, xmax = 0;
    private double dt;
    private boolean realTime;
    private JPanel parent;

    public fplot(JPanel parent, Graphics2D g2d, Rectangle rect) {
        this.parent = parent;
        this.g2d = g2d;
        r = new Rectangle(rect);
        // defaults
        ay = 1.0;
        ax = 1.0;
        by = 0.0;
        bx = 0.0;
        ly = false;
        lx = false;
        stat = -1;
        
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_DEFAULT);
        int intfac=1;
        path = new Path2D.Double(intfac,INITBUFSIZE); // initial size
        npts = 0;
    }
    
    public void setDT(double dt){
        this.dt=dt;
    }
    public void setRealTime(boolean on){
        this.realTime=on;
    }
    public boolean getRealTime(){
        return realTime;
    }   

    public void set_xscale(double axmin, double axmax, boolean xlog) {
        xmin = axmin;
        xmax = axmax;
        if (xlog) {
            xmin = Math.log(xmin);
            xmax = Math.log(xmax);
        }
        // Maps x to pixels as ax*x + bx: with r.x=10, width 200 and bounds 0..100, ax=2 and bx=10,
        // so x=50 lands at 110. In log mode a zero bound gives an infinite log and a negative one
        // NaN.
        ax = r.width / (xmax - xmin);
        bx = r.x - ax * xmin;
        lx = xlog;
    }

    public void set_yscale(double aymin, double aymax, boolean ylog) {
        ymin = aymin;
        ymax = aymax;
        if (ylog) {
            ymin = Math.log(ymin);
            ymax = Math.log(ymax);
        }
        // Drawing uses r.y + ay*(ymax - y), so larger values sit higher: with r.y=20, height 100
        // and bounds 0..50, ay=2, y=50 maps to 20 and y=0 to 120.
        ay = r.height / (ymax - ymin);
        by = r.y + r.height - ay * ymin;
        ly = ylog;
    }

    public void set_points(int d) {
        diam = d;
        // Integer division: d=5 gives 25/4=6, a truncated squared radius used both as the squared
        // spacing between markers and as a floor on segment length.
        dmin = d * d / 4;
    }

    public void set_lines(boolean f) {
        lines = f;
    }

    public void set_circles(boolean on, boolean filled) {
        circles = on;
        this.filled = filled;
    }

    /**
     * Adds no clipping or finiteness check; after the first point it adds a segment only when the
     * point moved, and a marker only when it is at least dmin (squared) from the last marker.
     */
    public void draw_fast(double fx, double fy) {
        Point p2 = new Point();
        Point2D.Double p2d = new Point2D.Double();

        // apply transformation
        p2d.x = ax * (lx ? Math.log(Math.abs(fx)) : fx) + bx;
        p2d.y = r.y + ay * (ymax - (ly ? Math.log(Math.abs(fy)) : fy));
        p2.x = (int) Math.round(p2d.x);
        p2.y = r.y + (int) Math.round(p2d.y);
        if (stat < 0) {
            moveto(p2d);
            p1 = p2d;
            stat = 0;
            if (diam > 0.0)
                drawpt(p2d);
        } else {
            if ((p2.x - p1.x != 0.0) | (p2.y - p1.y != 0.0)) {
                lineto(p2d);
                p1 = p2d;
                if (diam > 0.0) {
                    if (dist(p2d))
                        drawpt(p2d);
                }
            }
        }
    }
    
    /**
     * The limit is compared with a squared distance, so setMinLineLength(4) skips moves shorter
     * than 2 pixels.
     */
    public void setMinLineLength(double d){
        lmin=d;
    }
    // Adds a point to the current curve, clipping it to the plot frame
    public void draw_slow(double fx, double fy) {
        if (lx) fx = Math.log(Math.abs(fx));
        if (ly) fy = Math.log(Math.abs(fy));
        // A non-finite value, such as the log of zero, ends the current curve so the next finite
        // point starts a fresh one.
        if (!Double.isFinite(fx) || !Double.isFinite(fy)) {
            stat = -1;
            return;
        }
        
        Point2D.Double p2d = new Point2D.Double();
        p2d.x = ax * fx + bx;
        p2d.y = r.y + ay * (ymax - fy);

        int ostat;
        if (stat < 0) {
            // First point of a curve. Only start drawing
            // if first point is inside the clip region
            stat = isOutsideIsh(p2d) ? 1 : 0;
            if (stat == 0) {
                moveto(p2d);
                if (diam > 0.0)
                    drawpt(p2d);
            }
        } else {
            double dx = p2d.x - p1.x;
            double dy = p2d.y - p1.y;
            if (dx*dx + dy*dy < Math.max(lmin,dmin))
                return;   // too small to draw; don't change p1
            if (stat > 0) {
                // get moveto point on frame
                Point2D.Double pt = intersect(p1,p2d);
                // No crossing was found, so the segment is treated as staying outside; p1 still
                // advances and stat stays 1.
                if (pt == null) {
                    p1 = p2d;
                    return;
                }
                moveto(pt);
            }
            // ostat keeps the previous state so that, when diam is positive, a marker is drawn at
            // a point re-entering the frame whatever its distance from the last marker.
            ostat = stat;
            stat = isOutsideIsh(p2d) ? 1 : 0;
            if (stat > 0) {
                // get lineto point on frame
                Point2D.Double pt = intersect(p2d,p1);
                // When both ends lie outside and the segment crosses the frame, the entry point
                // from the moveto above and this exit point draw just the visible chord.
                if (pt != null) lineto(pt);
            }
            else {
                lineto(p2d);
                if (diam > 0.0) {
                    if (ostat > 0 || dist(p2d))
                        drawpt(p2d);
                }
            }
        }
        // p1 advances even for outside points, so the next clipping works from the true previous
        // position.
        p1 = p2d;
    }
    
    /**
     * Treats p1 as the outside end: it tests the vertical edge p1 lies beyond, then the horizontal
     * one, and returns the first crossing within that edge's span, or null.
     */
    public Point2D.Double intersect(Point2D.Double p1, Point2D.Double p2){
        Point2D.Double pt=new Point2D.Double();
        if (p1.x<r.x) {
            if (p2.x>=r.x) {
                // With r at (0,0) sized 100x100, p1=(-50,50) and p2=(50,80), the fraction is
                // 50/100=0.5, giving y=65 and the point (0,65).
                double i=(r.x-p1.x)/(p2.x-p1.x)*(p2.y-p1.y)+p1.y;
                if (i>=r.y && i<= r.y+r.height) {
                    pt.x=r.x;
                    pt.y=i;
                    return pt;
                }
            }
        }
        else if (p1.x > r.x+r.width) {
            if (p2.x<=r.x+r.width) {
                double i=(r.x+r.width-p1.x)/(p2.x-p1.x)*(p2.y-p1.y)+p1.y;
                if (i>=r.y && i<= r.y+r.height) {
                    pt.x=r.x+r.width;
                    pt.y=i;
                    return pt;
                }
            }
        }
        if (p1.y<r.y) {
            if (p2.y>=r.y) {
                double i=(r.y-p1.y)/(p2.y-p1.y)*(p2.x-p1.x)+p1.x;
                if (i>=r.x && i<= r.x+r.width) {
                    pt.x=i;
                    pt.y=r.y;
                    return pt;
                }
            }
        }
        else if (p1.y > r.y+r.height) {
            if (p2.y<=r.y+r.height) {
                double i=(r.y+r.height-p1.y)/(p2.y-p1.y)*(p2.x-p1.x)+p1.x;
                if (i>=r.x && i<= r.x+r.width) {
                    pt.x=i;
                    pt.y=r.y+r.height;
                    return pt;
                }
            }
        }
        return null;
    }

    public void end_curve() {
        flush();
        stat = -1;
    }

    boolean isOutsideIsh(Point2D.Double pt) {
        // don't really need to be this exact..
        // Also if we attempt to clip exactly on the boundary lines are drawn
        // outside the boundary. So cheat a bit and pretend
        // points lie slightly outside the frame to avoid this problem.
        double fudge = 0x1p-15; // 3.05e-5
        // A point counts as outside only when it is more than fudge past an edge, so one on or
        // just beyond the edge is treated as inside.
        return 
            (pt.x+fudge < r.x
            || pt.x > r.x+r.width+fudge
            || pt.y+fudge < r.y
            || pt.y > r.y+r.height+fudge);
    }

    public void init_draw() {
        // The constructor's winding value 1 is WIND_NON_ZERO; the rule affects only filling, and
        // flush only strokes the path.
        path = new Path2D.Double(Path2D.WIND_EVEN_ODD, INITBUFSIZE);
        npts=0;
    }

    void moveto(Point2D.Double pt) {
        if (npts >= MAXBUFSIZE)
            flush();
        path.moveTo(pt.x,pt.y);
        npts++;
    }

    private void flush() {
        g2d.draw(path);
        path.reset();
        npts = 0;
    }

    void lineto(Point2D.Double pt) {
        if (lines) {
            path.lineTo(pt.x,pt.y);
            npts++;
            // start a new path if we have filled an old one up.
            if (npts == MAXBUFSIZE) {
                flush();
                path.moveTo(pt.x, pt.y);
                npts++;
            }
        }
    }

    void drawpt(Point2D.Double pt) {
        double x = pt.x - diam / 2.0;
        double y = pt.y - diam / 2.0;
        if (circles) { // draw circle size diam centred at p2
            if (filled) {
                g2d.fill( new Arc2D.Double(x, y, diam, diam, 0.0, 360.0, Arc2D.PIE));
            } else {
                // An open circle is filled white and then outlined in the saved color, hiding any
                // line beneath it.
                Color color = g2d.getColor();
                g2d.setColor(Color.white);
                g2d.fill( new Arc2D.Double(x, y, diam, diam, 0.0, 360.0, Arc2D.PIE));
                g2d.setColor(color);
                g2d.draw(new Arc2D.Double(x, y, diam, diam, 0.0, 360.0, Arc2D.PIE));
            }
        } else if (diam > 1.0) {
            g2d.fill( new Arc2D.Double(x, y, diam, diam, 0.0, 360.0, Arc2D.PIE));
        }
        // pp records the marker position even when nothing was painted, and dist measures from it.
        pp = pt;
        if (realTime){
        }
            
    }

    double dist2(Point2D.Double pt1, Point2D.Double pt2) {
        double dx = pt1.x - pt2.x;
        double dy = pt1.y - pt2.y;
        return dx * dx + dy * dy;
    }

    boolean dist(Point2D.Double pt) {
        double dx = pt.x - pp.x;
        double dy = pt.y - pp.y;
        // With diam 6, dmin is 9, so markers sit at least 3 pixels apart.
        return dx * dx + dy * dy >= dmin;
    }
}
