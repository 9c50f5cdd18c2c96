package lantenor;

import graph.COutputView;
import graph.MovableLegendPanel;
import graph.MovableNotesPanel;
import graph.MovablePanel;
import graph.MovableParametersPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import elvimex.Document;
import elvimex.ElviMex;
import elvimex.ParseException;
import elvimex.PreferencesDialog;
import elvimex.prefStrs;

/**
 * The graph of a COutputView: its datasets, three axes (0 x, 1 left y, 2 right y) and the drawing.
 * The panel itself stays empty; the view lays the plot out in its plot area with calc_layout and
 * draws it on its own Graphics with draw_plot, after its children are painted. The legend,
 * parameter and note boxes are movable panels in the view's mainPanel, which draw_plot paints
 * again on top of the curves.
 */
public class Plot extends JPanel implements Printable {

	/**
	 * Drawing switches of the view: lines, data points, colours, dashed styles and the grid.
	 */
	public static class Flags {
		public boolean line = true, dot, color = true, dashed, grid;

		public Flags() { }

		public Flags(Flags f) {
			line = f.line;
			dot = f.dot;
			color = f.color;
			dashed = f.dashed;
			grid = f.grid;
		}
	}

	/**
	 * Replaced, not shared, by set_flags; get_flags hands out this object itself.
	 */
	public Flags flags = new Flags();
	public Vector<IDataset> dsets = new Vector<IDataset>();
	/**
	 * Indexed 0 x, 1 left y, 2 right y everywhere; ds.y2axis picks 2 over 1.
	 */
	public Axis[] axis = { new Axis("x"), new Axis("y1"), new Axis("y2") };

	private COutputView view;
	private PlotObj legendObj;
	private Point legendAt;		// where the shared legend box was put
	/**
	 * Null until the first calc_layout; the getters return empty rectangles until then.
	 */
	private Rectangle rplot, rdata, raxes;
	/**
	 * Set by invalidate and cleared by calc_layout. draw_plot lays out again when it is set.
	 */
	private boolean relayout;
	private int lineWidth = 1;
	private Font labelFont, tickFont;
	private boolean logSubticks = true;

	/**
	 * Pixels: outer margin, tick length and the gap between a tick and its label.
	 */
	private static final int PAD = 8, TICK = 5, GAP = 4;

	public Plot(COutputView view) {
		this.view = view;
		updateFonts();
		updateLogSubticks();
	}

	private Container mainPanel() {
		return view.mainPanel;
	}

	/**
	 * The view's document first, then the frame's. May return null.
	 */
	private Document doc() {
		if (view.getDoc() != null)
			return view.getDoc();
		return view.frame != null ? view.frame.doc : null;
	}

	// ---- datasets

	public void clear() {
		dsets.removeAllElements();
	}

	public void add_data(Dataset ds) {
		keep(new IDataset(ds), ds);
	}

	public void add_data(Dataset ds, XYDataset trig) {
		keep(new IDataset(ds, trig), ds);
	}

	/**
	 * The caller refills one Dataset for every curve, and its range objects are shared with the
	 * run's results, which cache them, so the copy gets a range of its own that also spans its
	 * data as it is now. An oscilloscope copy keeps the x range of its traces.
	 */
	private void keep(IDataset ids, Dataset ds) {
		XYRange r = new XYRange();
		// A dataset without data gets an empty range; calc_layout and scale_group skip it.
		if (ids.data != null) {
			if (ds.range != null)
				r.add(ds.range);
			XYRange dr = new XYRange(ids.data);
			// Trace curves are drawn at x minus each trace's min, so the raw x extent would not
			// match the axis.
			if (ids.ptl == null)
				r.x.add(dr.x);
			r.y.add(dr.y);
		}
		ids.range = r;
		dsets.addElement(ids);
	}

	public int count_datasets() {
		return dsets.size();
	}

	/**
	 * Drops datasets from index n on. An n outside 0 to size - 1 does nothing, so trunc(size)
	 * keeps all.
	 */
	public void trunc(int n) {
		if (n >= 0 && n < dsets.size())
			dsets.setSize(n);
	}

	public Vector getDatasets() {
		return dsets;
	}

	/**
	 * Colour of the first dataset of the named variable, or null if none is plotted.
	 */
	public Color getDatasetColor(String varName) {
		for (IDataset ds : dsets) {
			YVarID yv = ds.getYVar();
			if (yv != null && yv.get_name().equals(varName))
				return flags.color ? ds.getColor() : Color.black;
		}
		return null;
	}

	public void resetDatasetColors(Color[] table) {
		// Colours repeat every table.length datasets; table must not be empty.
		for (int i = 0; i < dsets.size(); i++)
			dsets.elementAt(i).setColor(table[i % table.length]);
	}

	/**
	 * Fits the y axis of the datasets of group g (one y variable) to their data and fixes that
	 * scale. Returns false if the group has no dataset.
	 */
	public boolean scale_group(int g) {
		Range r = new Range();
		// a stays 0 if no dataset of g has data. When several match, the last one decides the
		// axis.
		int a = 0;
		for (IDataset ds : dsets) {
			if (ds.group == g && ds.data != null) {
				a = ds.y2axis ? 2 : 1;
				r.add(ds.range.y);
			}
		}
		if (a == 0 || r.min() > r.max())
			return false;
		Axis ax = axis[a];
		// Cleared first, as in calc_layout, so that calc_scale picks the divisions.
		ax.scale.ndiv = 0;
		// A log axis needs a positive lower end, so a range reaching zero or below uses r.amin().
		ax.calc_scale(ax.log && r.min() <= 0.0 ? r.amin() : r.min(), r.max());
		// Fixed, so the next calc_layout keeps this scale and does not refit it with the other
		// groups.
		ax.setAutoScale(false);
		return true;
	}

	// ---- axes and geometry

	public Axis get_axis(int a) {
		return axis[a];
	}

	public Rectangle get_rdata() {
		return rdata != null ? rdata : new Rectangle();
	}

	public Rectangle get_raxes() {
		return raxes != null ? raxes : new Rectangle();
	}

	public int getRWidth() {
		// Before the first layout this is the view's width.
		return rplot != null ? rplot.width : view.getWidth();
	}

	public int getRHeigth() {
		return rplot != null ? rplot.height : view.getHeight();
	}

	/**
	 * Scales every axis that is on autoscale to its datasets, gives a fixed scale without
	 * divisions round ones, marks unused axes (ndiv 0), then places the data rectangle inside
	 * rplot and gives each axis its pixels.
	 */
	public void calc_layout(Graphics g, Rectangle rplot) {
		// A null area keeps the previous layout.
		if (rplot == null)
			return;
		// Copied, so later changes to the caller's rectangle do not move the plot.
		this.rplot = new Rectangle(rplot);
		relayout = false;

		Range[] ranges = { new Range(), new Range(), new Range() };
		boolean[] used = new boolean[3];
		for (IDataset ds : dsets) {
			// Empty datasets neither widen an axis nor mark it used.
			if (ds.data == null || ds.data.getN() == 0)
				continue;
			int a = ds.y2axis ? 2 : 1;
			// Every dataset widens the shared x axis, whichever y axis it uses.
			ranges[0].add(ds.range.x);
			ranges[a].add(ds.range.y);
			used[0] = used[a] = true;
		}
		for (int a = 0; a < 3; a++) {
			Axis ax = axis[a];
			if (!used[a]) {
				// ndiv 0 marks an unused axis. draw skips its ticks and labels, and draw_curve
				// skips curves on it.
				ax.scale.ndiv = 0;
			} else if (ax.get_autoscale()) {
				Range r = ranges[a];
				ax.scale.ndiv = 0;
				ax.calc_scale(ax.log && r.min() <= 0.0 ? r.amin() : r.min(), r.max());
			} else if (ax.scale.ndiv == 0 || (ax.log && ax.scale.min <= 0.0)) {
				ax.scale.ndiv = 0;
				ax.calc_scale(ax.scale.min, ax.scale.max);
			}
		}

		FontMetrics ft = g.getFontMetrics(tickFont), fl = g.getFontMetrics(labelFont);
		// The left margin always holds the left axis's tick labels. The rotated label adds one
		// line height.
		int left = PAD + TICK + GAP + maxTickWidth(axis[1], ft);
		if (axis[1].get_label().length() > 0)
			left += fl.getHeight() + GAP;
		int right = PAD;
		// With a right y axis the margin mirrors the left one. Otherwise it holds half of the last
		// x tick label, which is centred on the right edge.
		if (axis[2].scale.ndiv > 0) {
			right += TICK + GAP + maxTickWidth(axis[2], ft);
			if (axis[2].get_label().length() > 0)
				right += fl.getHeight() + GAP;
		} else if (axis[0].scale.ndiv > 0) {
			right += ft.stringWidth(axis[0].tick_label(axis[0].scale.ndiv)) / 2;
		}
		// Half an ascent, so the top y tick label, centred on the top edge, is not cut off.
		int top = PAD + ft.getAscent() / 2 + 2;
		int bottom = PAD + TICK + GAP + ft.getHeight();
		if (axis[0].get_label().length() > 0)
			bottom += fl.getHeight() + GAP;

		// At least 10 by 10, so the axes keep a pixel span in a tiny area. For example, width 300,
		// left 60 and right 8 give 232.
		rdata = new Rectangle(rplot.x + left, rplot.y + top,
				Math.max(10, rplot.width - left - right), Math.max(10, rplot.height - top - bottom));
		raxes = new Rectangle(rplot);
		axis[0].set_pixels(rdata.x, rdata.x + rdata.width);
		// Pixel y grows downward, so the minimum maps to the bottom edge. Both y axes share one
		// span.
		axis[1].set_pixels(rdata.y + rdata.height, rdata.y);
		axis[2].set_pixels(rdata.y + rdata.height, rdata.y);
	}

	private int maxTickWidth(Axis ax, FontMetrics fm) {
		int w = 0;
		// ndiv divisions have ndiv + 1 labels; ndiv 0 still measures label 0.
		for (int i = 0; i <= ax.scale.ndiv; i++)
			w = Math.max(w, fm.stringWidth(ax.tick_label(i)));
		return w;
	}

	/**
	 * Draws grid, curves, frame, ticks and labels on the view's Graphics, then the view's movable
	 * boxes again so that they stay above the curves.
	 */
	public void draw_plot(Graphics g) {
		// Picks up an invalidate made since the last layout. Nothing is drawn before the first
		// layout.
		if (relayout && rplot != null)
			calc_layout(g, rplot);
		if (rdata == null)
			return;
		// A copy, so the hints and strokes set in draw do not stay on the view's Graphics.
		Graphics2D g2 = (Graphics2D) g.create();
		draw(g2);
		g2.dispose();

		Container mp = mainPanel();
		if (mp != null) {
			Component[] comps = mp.getComponents();
			// From the end, because Swing puts index 0 on top. Painting it last keeps the same
			// stacking.
			for (int i = comps.length - 1; i >= 0; i--) {
				Component c = comps[i];
				// Only boxes over the data area, where the curves may have drawn over them.
				if (c instanceof MovablePanel && c.isVisible() && c.getBounds().intersects(rdata)) {
					// Child positions are relative to mainPanel, which is itself offset in the
					// view.
					Graphics cg = g.create(mp.getX() + c.getX(), mp.getY() + c.getY(),
							c.getWidth(), c.getHeight());
					// print, not paint: paint would start a second buffered paint inside this one.
					c.printAll(cg);
					cg.dispose();
				}
			}
		}
	}

	private void draw(Graphics2D g2) {
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		Stroke plain = g2.getStroke();

		if (flags.grid) {
			g2.setColor(new Color(0xd0, 0xd0, 0xd0));
			// Horizontal lines follow the left y axis, or the right one when the left is unused.
			Axis ya = axis[1].scale.ndiv > 0 ? axis[1] : axis[2];
			// Inner divisions only; the frame draws the outer lines.
			for (int i = 1; i < axis[0].scale.ndiv; i++) {
				int x = axis[0].getInteger(axis[0].tick_value(i));
				g2.drawLine(x, rdata.y, x, rdata.y + rdata.height);
			}
			for (int i = 1; i < ya.scale.ndiv; i++) {
				int y = ya.getInteger(ya.tick_value(i));
				g2.drawLine(rdata.x, y, rdata.x + rdata.width, y);
			}
		}

		Graphics2D gc = (Graphics2D) g2.create();
		// The clip reaches past the frame so that lines and marks on the edges show whole. With
		// lineWidth 2 it leaves 6 pixels on the left and top and 7 on the right and bottom.
		gc.clipRect(rdata.x - lineWidth - 4, rdata.y - lineWidth - 4, rdata.width + 2 * lineWidth + 9,
				rdata.height + 2 * lineWidth + 9);
		for (IDataset ds : dsets)
			draw_curve(gc, ds);
		gc.dispose();

		// The frame, ticks and labels use the stroke g2 had on entry.
		g2.setStroke(plain);
		g2.setColor(Color.black);
		g2.drawRect(rdata.x, rdata.y, rdata.width, rdata.height);

		FontMetrics ft = g2.getFontMetrics(tickFont), fl = g2.getFontMetrics(labelFont);
		g2.setFont(tickFont);
		Axis x = axis[0];
		int ybase = rdata.y + rdata.height;
		// The ndiv > 0 test keeps an unused x axis free of ticks.
		for (int i = 0; i <= x.scale.ndiv && x.scale.ndiv > 0; i++) {
			int px = x.getInteger(x.tick_value(i));
			g2.drawLine(px, ybase, px, ybase + TICK);
			String s = x.tick_label(i);
			g2.drawString(s, px - ft.stringWidth(s) / 2, ybase + TICK + GAP + ft.getAscent());
		}
		log_subticks(g2, x, true, ybase, 1);
		for (int a = 1; a <= 2; a++) {
			Axis y = axis[a];
			if (y.scale.ndiv <= 0)
				continue;
			int px = a == 1 ? rdata.x : rdata.x + rdata.width;
			int dir = a == 1 ? -1 : 1;
			for (int i = 0; i <= y.scale.ndiv; i++) {
				int py = y.getInteger(y.tick_value(i));
				g2.drawLine(px, py, px + dir * TICK, py);
				String s = y.tick_label(i);
				int sx = a == 1 ? px - TICK - GAP - ft.stringWidth(s) : px + TICK + GAP;
				// Half an ascent centres the label on the tick.
				g2.drawString(s, sx, py + ft.getAscent() / 2 - 1);
			}
			log_subticks(g2, y, false, px, dir);
		}

		g2.setFont(labelFont);
		String lx = x.get_label();
		if (lx.length() > 0 && x.scale.ndiv > 0)
			g2.drawString(lx, rdata.x + (rdata.width - fl.stringWidth(lx)) / 2,
					ybase + TICK + GAP + ft.getHeight() + GAP + fl.getAscent());
		for (int a = 1; a <= 2; a++) {
			Axis y = axis[a];
			String l = y.get_label();
			if (l.length() == 0 || y.scale.ndiv <= 0)
				continue;
			int w = maxTickWidth(y, ft);
			// Text turned by -90 degrees reads upward with its ascent to the left of cx. So the
			// left label sits one descent from the tick labels, and the right one sits one ascent
			// from them.
			int cx = a == 1 ? rdata.x - TICK - GAP - w - GAP - fl.getDescent()
					: rdata.x + rdata.width + TICK + GAP + w + GAP + fl.getAscent();
			int cy = rdata.y + rdata.height / 2;
			AffineTransform at = g2.getTransform();
			g2.rotate(-Math.PI / 2, cx, cy);
			g2.drawString(l, cx - fl.stringWidth(l) / 2, cy);
			// The transform is put back before the next label.
			g2.setTransform(at);
		}
	}

	/**
	 * Short ticks at 2..9 times each power of ten inside a log axis, when the preference is on.
	 */
	private void log_subticks(Graphics2D g2, Axis ax, boolean isX, int base, int dir) {
		Scale s = ax.scale;
		if (!ax.log || !logSubticks || s.ndiv <= 0 || s.min <= 0.0 || s.max <= s.min)
			return;
		// Covers every decade the axis touches. Min 0.5 and max 300 give ticks at 2 to 9 times
		// 0.1, 1, 10 and 100, kept inside the range.
		int d0 = (int) Math.floor(Math.log10(s.min)), d1 = (int) Math.ceil(Math.log10(s.max));
		// More than 12 decades get no subticks.
		if (d1 - d0 > 12)
			return;
		for (int d = d0; d < d1; d++) {
			for (int k = 2; k <= 9; k++) {
				double v = k * Math.pow(10.0, d);
				// The ends are left out, since the main ticks mark them.
				if (v <= s.min || v >= s.max)
					continue;
				int p = ax.getInteger(v);
				if (isX)
					g2.drawLine(p, base, p, base + TICK / 2 + 1);
				else
					g2.drawLine(base, p, base + dir * (TICK / 2 + 1), p);
			}
		}
	}

	/**
	 * Model curves follow the view's line and point switches; imported data and nullclines keep
	 * their own.
	 */
	private void draw_curve(Graphics2D g2, IDataset ds) {
		XYDataset d = ds.data;
		Axis xa = axis[0], ya = axis[ds.y2axis ? 2 : 1];
		if (d == null || xa.scale.ndiv <= 0 || ya.scale.ndiv <= 0)
			return;
		boolean own = ds.getImported() || d instanceof DSNC;
		boolean lines = own ? ds.getLines() : flags.line;
		boolean points = own ? ds.getPoints() : flags.dot;
		if (!lines && !points)
			return;
		Color c = flags.color && ds.getColor() != null ? ds.getColor() : Color.black;
		// Curves with points only always get the solid style 0.
		new CPen(c, flags.dashed && lines ? ds.style : 0, lineWidth).select(g2);

		fplot fp = new fplot(this, g2, rdata);
		fp.set_xscale(xa.scale.min, xa.scale.max, xa.log);
		fp.set_yscale(ya.scale.min, ya.scale.max, ya.log);
		fp.set_lines(lines);
		if (points) {
			// Imported and nullcline marks are larger: 7 against 4 at width 1.
			fp.set_points(own ? 6 + lineWidth : 3 + lineWidth);
			fp.set_circles(own, !own || ds.getFilled());
		} else {
			fp.set_points(0);
		}
		int n = d.getN();
		// Each trace runs from the previous trace's end to tr.end and is drawn shifted left by
		// tr.min, as a curve of its own. The i < n test stops at the end of the data.
		if (ds.ptl != null) {
			int start = 0;
			for (int t = 0; t < ds.ptl.size(); t++) {
				Trace tr = (Trace) ds.ptl.elementAt(t);
				for (int i = start; i < tr.end && i < n; i++)
					fp.draw_slow(d.getX(i) - tr.min, d.getY(i));
				fp.end_curve();
				start = tr.end;
			}
		} else {
			for (int i = 0; i < n; i++)
				fp.draw_slow(d.getX(i), d.getY(i));
			fp.end_curve();
		}
	}

	/**
	 * Marks the layout stale and repaints the view. The view's own recalc flag only follows
	 * invalidate(int), so the plot keeps one of its own for refreshes that come straight here.
	 */
	public void invalidate() {
		super.invalidate();
		relayout = true;
		if (view != null)
			view.repaint();
	}

	/**
	 * The panel shows nothing of its own; the view does the drawing.
	 */
	public void repaint() {
		super.repaint();
		if (view != null)
			view.repaint();
	}

	// ---- appearance

	public Flags get_flags() {
		return flags;
	}

	public void set_flags(Flags f) {
		// Copied, so later changes to f do not reach the plot.
		flags = new Flags(f);
	}

	public boolean getGrid() { return flags.grid; }
	public boolean getUseColor() { return flags.color; }
	public void setUseColor(boolean on) { flags.color = on; }
	public boolean isDashed() { return flags.dashed; }
	public void setDashed(boolean on) { flags.dashed = on; }
	public int getLineWidth() { return lineWidth; }
	/**
	 * Widths below 1 become 1.
	 */
	public void setLineWidth(int w) { lineWidth = Math.max(1, w); }

	public void updateFonts() {
		PreferencesDialog prefs = ElviMex.app.prefs;
		String g = prefStrs.Graph + ".";
		String name = prefs.getAsString(g + prefStrs.GraphAxisLabelFontName, "SansSerif");
		String style = prefs.getAsString(g + prefStrs.GraphAxisLabelFontStyle, prefStrs.Bold);
		// Any style other than Bold or Italic gives plain.
		int st = prefStrs.Bold.equals(style) ? Font.BOLD : prefStrs.Italic.equals(style) ? Font.ITALIC : Font.PLAIN;
		labelFont = new Font(name, st, fontSize(prefs.getAsString(g + prefStrs.GraphAxisLabelFontSize, "12")));
		tickFont = new Font(name, Font.PLAIN, fontSize(prefs.getAsString(g + prefStrs.GraphTickLabelFontSize, "12")));
	}

	private int fontSize(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception ex) {
			return 12;
		}
	}

	public void updateWideLines() {
		boolean wide = ElviMex.app.prefs.getAsBoolean(prefStrs.Graph + "." + prefStrs.UseWidePlotLines, false);
		setLineWidth(wide ? view.thick_pen : view.thin_pen);
	}

	public void updateLogSubticks() {
		logSubticks = ElviMex.app.prefs.getAsBoolean(prefStrs.Graph + "." + prefStrs.ShowLogSubTicks, true);
	}

	// ---- movable boxes

	public PlotObj new_legend(COutputView cv, Color c) {
		legendObj = new Legend(cv, c);
		return legendObj;
	}

	/**
	 * Off closes the legend boxes, since a box tied to a dataset holds the dataset object of the
	 * last build. On makes one box for all datasets, or one per dataset when the legend is split.
	 * The place of the shared box is kept as a fraction of the data area in the view's legend
	 * object, which the view saves.
	 */
	public void setLegendVisible(boolean on) {
		Container mp = mainPanel();
		if (mp == null)
			return;
		// Every legend box is closed before new ones are made, so turning it on while one shows
		// replaces it.
		for (Component c : mp.getComponents()) {
			if (c instanceof MovableLegendPanel) {
				MovableLegendPanel lp = (MovableLegendPanel) c;
				// Only the shared box has a place to keep.
				if (lp.soloDs == null)
					keep_legend_place(lp);
				lp.closePanel();
			}
		}
		if (!on)
			return;
		boolean split = ElviMex.app.prefs.getAsBoolean(prefStrs.Graph + "." + prefStrs.SplitMovableLegend, false);
		if (split) {
			for (IDataset ds : dsets)
				add_legend(mp, ds, null);
		} else if (legendObj != null && rdata != null) {
			// A place of 0.7 and 0.1 in a 400 x 300 data area puts the box 280 right of and 30
			// below its corner.
			add_legend(mp, null, new Point(rdata.x + (int) (legendObj.getx() * rdata.width),
					rdata.y + (int) (legendObj.gety() * rdata.height)));
		} else {
			add_legend(mp, null, null);
		}
	}

	/**
	 * Keeps where the user moved the shared legend box; a box still where it was put leaves the
	 * legend object as it is, which may have been read from a file meanwhile.
	 */
	private void keep_legend_place(MovableLegendPanel lp) {
		// The zero-size checks keep the division defined. A box still at legendAt has not been
		// moved.
		if (legendObj != null && rdata != null && rdata.width > 0 && rdata.height > 0
				&& !lp.getLocation().equals(legendAt))
			legendObj.setxy((double) (lp.getX() - rdata.x) / rdata.width,
					(double) (lp.getY() - rdata.y) / rdata.height);
	}

	private void add_legend(Container mp, IDataset ds, Point at) {
		MovableLegendPanel lp = new MovableLegendPanel(mp, ds, doc(), view);
		if (at != null)
			lp.setPos(at);
		// Rebuilt with every run, so it goes below the note and parameter boxes.
		mp.add(lp);
		lp.init();
		lp.setVisible(true);
		// Only the shared box's place is recorded.
		if (ds == null)
			legendAt = lp.getLocation();
	}

	/**
	 * On builds the box afresh at the old box's place, so that it lists the current parameters.
	 */
	public void setParametersVisible(boolean on) {
		Container mp = mainPanel();
		if (mp == null)
			return;
		// Stays null when there is no box, and the new one then takes its own default place.
		Point at = null;
		for (Component c : mp.getComponents()) {
			if (c instanceof MovableParametersPanel) {
				// Off only hides the box, which stays in mainPanel; saveMe skips it.
				if (!on) {
					c.setVisible(false);
					continue;
				}
				at = c.getLocation();
				// getComponents gives an array, so removing here does not disturb the loop.
				mp.remove(c);
			}
		}
		if (!on)
			return;
		MovableParametersPanel pp = new MovableParametersPanel(mp, doc());
		if (at != null)
			pp.setPos(at);
		// Index 0 puts it above every other box.
		mp.add(pp, 0);
		pp.init();
		pp.setVisible(true);
	}

	public void setNotesVisible(boolean on) {
		Container mp = mainPanel();
		if (mp == null)
			return;
		for (Component c : mp.getComponents())
			if (c instanceof MovableNotesPanel)
				c.setVisible(on);
	}

	public MovableNotesPanel addMovableNote(String text) {
		Container mp = mainPanel();
		MovableNotesPanel np = new MovableNotesPanel(mp, doc(), null);
		np.setText(text);
		np.init();
		mp.add(np, 0);
		Rectangle r = get_rdata();
		int w = 180, h = 80;
		// Centred on the data area when there is one, otherwise at the note's own position. A 400
		// wide area at x 60 gives x 170.
		np.setBounds(r.width > 0 ? r.x + (r.width - w) / 2 : np.pos.x,
				r.height > 0 ? r.y + (r.height - h) / 2 : np.pos.y, w, h);
		np.setPos(np.getLocation());
		np.setVisible(true);
		mp.repaint();
		// A new note marks the document changed.
		if (doc() != null)
			doc().setDirty(true);
		return np;
	}

	// ---- output

	public void saveAs(File f, String fmt) throws IOException {
		ImageIO.write(drawPlotToBufferedImage(getRWidth(), getRHeigth()), fmt, f);
	}

	public void export(OutputStream os) {
		try {
			ImageIO.write(drawPlotToBufferedImage(getRWidth(), getRHeigth()), "png", os);
		} catch (Exception ex) {
			ElviMex.app.debug.report(ex);
		}
	}

	/**
	 * The plot as it is shown, laid out anew in a w x h image with the visible movable boxes at
	 * their place relative to the plot area.
	 */
	public BufferedImage drawPlotToBufferedImage(int w, int h) {
		// At least 1 x 1, since a BufferedImage cannot be empty. White first, because draw paints
		// no background.
		BufferedImage img = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		render(g, w, h);
		g.dispose();
		return img;
	}

	/**
	 * Lays the plot out in (0,0,w,h) and draws it with the boxes, then puts back the screen layout
	 * so the view's mouse mapping stays right.
	 */
	private void render(Graphics2D g, int w, int h) {
		// The screen layout and axis pixels are saved here and put back at the end.
		Rectangle orp = rplot, ord = rdata, ora = raxes;
		int[][] pix = new int[3][2];
		for (int a = 0; a < 3; a++) {
			pix[a][0] = axis[a].get_pixel0();
			pix[a][1] = axis[a].get_pixel1();
		}
		boolean orl = relayout;
		// Laying out at the image origin moves rdata and the axis pixels.
		calc_layout(g, new Rectangle(0, 0, w, h));
		draw(g);
		Container mp = mainPanel();
		// Without a screen layout the boxes have no place relative to the plot and are left out.
		if (mp != null && orp != null) {
			Component[] comps = mp.getComponents();
			for (int i = comps.length - 1; i >= 0; i--) {
				Component c = comps[i];
				if (c instanceof MovablePanel && c.isVisible()) {
					// Shifted by the screen plot's corner, so each box keeps its place relative to
					// the plot.
					Graphics cg = g.create(mp.getX() + c.getX() - orp.x, mp.getY() + c.getY() - orp.y,
							c.getWidth(), c.getHeight());
					c.printAll(cg);
					cg.dispose();
				}
			}
		}
		rplot = orp;
		rdata = ord;
		raxes = ora;
		relayout = orl;
		for (int a = 0; a < 3; a++)
			axis[a].set_pixels(pix[a][0], pix[a][1]);
	}

	public int print(Graphics g, PageFormat pf, int page) {
		if (page > 0)
			return NO_SUCH_PAGE;
		// Scaled evenly to fit the page. 800 x 600 onto 468 x 648 points scales by 0.585.
		int w = Math.max(getRWidth(), 100), h = Math.max(getRHeigth(), 100);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.translate(pf.getImageableX(), pf.getImageableY());
		double s = Math.min(pf.getImageableWidth() / w, pf.getImageableHeight() / h);
		g2.scale(s, s);
		render(g2, w, h);
		g2.dispose();
		return PAGE_EXISTS;
	}

	// ---- persistence

	/**
	 * Writes the line width and the visible note and parameter boxes; the legend is rebuilt with
	 * the datasets and is not stored here.
	 */
	public void saveMe(BufferedWriter bw) throws IOException, Exception {
		bw.write("<Plot>\n");
		bw.write("<LineWidth> " + lineWidth + " </LineWidth>\n");
		Container mp = mainPanel();
		if (mp != null) {
			for (Component c : mp.getComponents()) {
				// The view writes the legend's place after this block.
				if (c instanceof MovableLegendPanel && ((MovableLegendPanel) c).soloDs == null)
					keep_legend_place((MovableLegendPanel) c);
				// Notes are written whether shown or not; the parameters box only when shown.
				if (c instanceof MovableNotesPanel
						|| (c instanceof MovableParametersPanel && c.isVisible()))
					((MovablePanel) c).saveMe(bw);
			}
		}
		bw.write("</Plot>\n");
	}

	public void loadMe(LineNumberReader br) throws IOException, Exception {
		Container mp = mainPanel();
		while (true) {
			String line = br.readLine();
			// Running out of lines before </Plot> is a parse error carrying the line number.
			if (line == null)
				throw new ParseException("" + br.getLineNumber());
			StringTokenizer st = new StringTokenizer(line);
			// Blank lines are skipped; unknown tags are ignored.
			if (!st.hasMoreTokens())
				continue;
			String tok = st.nextToken();
			if (tok.equals("</Plot>")) {
				return;
			} else if (tok.equals("<LineWidth>")) {
				// Goes through setLineWidth, so stored values below 1 load as 1.
				setLineWidth(Integer.parseInt(st.nextToken()));
			} else if (tok.equals("<MovableNotes>")) {
				// Each note tag adds a new box; notes already there are kept.
				MovableNotesPanel np = new MovableNotesPanel(mp, doc(), null);
				np.init();
				mp.add(np, 0);
				np.loadMe(br);
			} else if (tok.equals("<MovableParameters>")) {
				// Only one parameters box: any existing one is removed first.
				for (Component c : mp.getComponents())
					if (c instanceof MovableParametersPanel)
						mp.remove(c);
				MovableParametersPanel pp = new MovableParametersPanel(mp, doc());
				mp.add(pp, 0);
				pp.init();
				pp.loadMe(br);
			}
		}
	}
}
