/*
 * A cubic Bezier curve whose four points are kept by reference and also sampled into nSeg+1
 * integer points. Drawing uses the exact curve, while the bounds, proximity tests and outline
 * crossings use the sampled polyline. setTrajectory therefore has to run before any other method.
 */
package ixvaNor;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.CubicCurve2D;

 public class Bezier {

public void setTrajectory (Point p0, Point p1, Point p2, Point p3) {
 this.p0 = p0;
 this.p1 = p1;
 this.p2 = p2;
 this.p3 = p3;
 // Bernstein weights for t = i/nSeg: r0 = (1-t)^3, r1 = 3t(1-t)^2, r2 = 3t^2(1-t), t3 = t^3. At t
 // = 0.5 each end weight is 0.125 and each middle weight is 0.375.
 for (int i = 0; i <= nSeg; i++){
  float t1 = (float)i/(float)nSeg;
  float t2 = t1*t1;
  float t3 = t2*t1;
  float r0 = (1 - 3 * (t1 - t2) - t3);
  float r1 = (3 * (t1 - 2 * t2 + t3));
  float r2 = (3 * (t2 - t3));
  xc[i] = Math.round (r0 * p0.x + r1 * p1.x + r2 * p2.x + t3 * p3.x);
  yc[i] = Math.round (r0 * p0.y + r1 * p1.y + r2 * p2.y + t3 * p3.y);
 }
}

public void draw (Graphics g) {
 Graphics2D g2d = (Graphics2D)g;
 g2d.draw (new CubicCurve2D.Double (p0.x, p0.y, p1.x, p1.y, p2.x, p2.y, p3.x, p3.y));
}

/**
 * Walks the segments back from the end sample and solves where each one crosses a circle of
 * radius+0.5 about a centre half a pixel off the final sample. The first solution with t at most 1
 * is returned, or null if there is none.
 */
public Point intersectsCircle (int radius) {
 float r = radius + .5f;
 float rsq = r * r;
 int px = xc[nSeg];
 int py = yc[nSeg];
 float ox = (float)px - .5f;
 float oy = (float)py - .5f;
 float x, y;
 for (int i = nSeg - 1; i >= 0; i--){
  x = px - ox;
  y = py - oy;
  int dx = xc[i] - px;
  int dy = yc[i] - py;
  int dsq = dx * dx + dy * dy;
  float dd = x*dy - y*dx;
  float t = ((float)Math.sqrt (rsq*dsq - dd*dd) - (x*dx + y*dy)) / dsq;
  if (t <= 1.0f) return new Point (px + Math.round (t*dx), py + Math.round (t*dy));
  px += dx;
  py += dy;
 }
 return null;
}

/**
 * Tests each segment, from the end backwards, against the four rectangle edges, with the top-left
 * corner moved out by one pixel. The first hit is returned, or null if there is none.
 */
public Point intersectsRect (Rectangle r) {
 Point pt = null;
 int ax = r.x - 1;
 int ay = r.y - 1;
 int ai = r.width + 1;
 int aj = r.height + 1;
 int bx = xc[nSeg];
 int by = yc[nSeg];
 int bi, bj;
 for (int i = nSeg - 1; i >= 0; i--){
  bi = xc[i] - bx;
  bj = yc[i] - by;
  pt = lineIntersection (ax, ay, ai, 0, bx, by, bi, bj);
  if (pt != null) break;
  pt = lineIntersection (ax, ay, 0, aj, bx, by, bi, bj);
  if (pt != null) break;
  pt = lineIntersection (ax, ay + aj, ai, 0, bx, by, bi, bj);
  if (pt != null) break;
  pt = lineIntersection (ax + ai, ay, 0, aj, bx, by, bi, bj);
  if (pt != null) break;
  bx += bi;
  by += bj;
 }
 return pt;
}

// get point of intersection of two line segments 
// A + t(B-A) = C + u(D-C)
// At + tB - tA = C + uD - uC
// (B - A)t + (C - D)u = C - A

private static Point lineIntersection (int ax, int ay, int ai, int aj, int bx, int by, int bi, int bj) {
 int ci = bx - ax;
 int cj = ay - by;
 int denom = ai * bj - aj * bi;
 float u = (float)(ai * cj + aj * ci) / denom;
 float t = (float)(bi * cj + bj * ci) / denom;
 
 return (u >= 0.0f) && (u <= 1.0f) && (t >= 0.0f) && (t <= 1.0f) 
   ? new Point (ax + Math.round (t * ai), ay + Math.round (t * aj))
   : null;
}

/**
 * Box of the sampled points only, so control points lying off the curve do not enlarge it.
 */
public Rectangle getBounds() {
 Rectangle r = new Rectangle();
 r.x = xc [0];
 r.y = yc [0];
 for (int i = 1; i <= nSeg; i++) r.add (xc[i], yc[i]);
 return r;
}

/**
 * Projects the point onto each segment. A hit needs the projection to fall inside the segment and
 * the squared perpendicular distance to be within range squared.
 */
public boolean withinRange (int x, int y, int range) {
 int rsq = range * range;
 int ax = xc[0];
 int ay = yc[0];
 for (int i = 1; i <= nSeg; i++){
  int dx = xc[i] - ax;
  int dy = yc[i] - ay;
  int ex = x - ax;
  int ey = y - ay;
  float f = dx * ex + dy * ey;
  float t = f / (dx * dx + dy * dy);
  if ((t >= 0.0) && (t <= 1.0) && ((ex * ex + ey * ey - f * t) <= rsq)) return true;
  ax += dx;
  ay += dy;
 }
 return false;
}

private Point p0, p1, p2, p3;

/**
 * 20 segments, so each array holds 21 samples.
 */
static final private int nSeg = 20;
private int[] xc = new int[nSeg + 1];
private int[] yc = new int[nSeg + 1];
}
