/*
 * Tracks a crosshair position in data units over a plot view and shows it as labelled x, 1/x, y1
 * and y2 values. calc_map derives linear pixel-to-data mappings for the x, y1 and y2 axes from the
 * view's scales and plot rectangle, working in natural-log space on log axes. The mappings are
 * cached until invalidate clears mvalid. moveTo turns a pixel into data coordinates, while calc_pt
 * turns the stored data position back into a pixel for show and paint. The cursor is drawn in XOR
 * mode, so drawing it twice at the same point erases it and cvis must always match what is on
 * screen. Field text is computed by update_values, laid out by calc_fields and drawn by
 * paint_fields or update_fields on the run message area.
 */
package lantenor;

import graph.COutputView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.util.Vector;

import elvimex.Document;
import elvimex.cn;

public class Readout 
{
	private COutputView view;
	private double xpos, ypos;		//position
	/**
	 * Must match the screen exactly, because each draw_cursor call toggles the XOR cursor on or
	 * off.
	 */
	private boolean cvis;			//is crosshair visible?
	private Point pt = new Point();	//plot pt
	/**
	 * True while map[] and yv reflect the current view; invalidate clears it and every caller runs
	 * calc_map before use.
	 */
	private boolean mvalid;			//are mappings valid?
	/**
	 * Index into map of the y axis used for the readout: 1 or 2, or 0 when no shown y variable
	 * exists.
	 */
	private int yv;
	
	/**
	 * Linear mapping data = pixel * slope + intercept, where data is in natural-log units when log
	 * is set; ok is false when the axis scale has no divisions.
	 */
	class Map
	{
		VarID var;
		double slope;
		double intercept;
		boolean ok;
		boolean log;
	}
	
	/**
	 * Index 0 is the x axis, 1 the y1 axis and 2 the y2 axis.
	 */
	Map map[] = new Map[3];

	boolean fvalid;
	
	int fh;
	
	/**
	 * lx and vx are the x positions of the label and the value; vw only grows, so the layout stays
	 * put while values get narrower.
	 */
	class Field
	{
		String lbl;
		String val;
		int lx = 0;
		int vx = 0;
		int vw = 0;
	}
	
	/**
	 * Field 0 is x or frequency, 1 is the period shown in the FFT view, 2 is y1 and 3 is y2.
	 */
	Field fld[] = new Field[4];
	
	public Readout(COutputView v)
	{
		view = v;
		xpos = 0.0;
		ypos = 0.0;
		cvis = false;
		mvalid = false;
		fvalid = false;
		

		// Object arrays start filled with null, so every slot is given an instance before any
		// method reads it.
		for(int i = 0; i < fld.length; i++) fld[i] = new Field();
		for(int k = 0; k < map.length; k++) map[k] = new Map();
		
	}

	public double getX()
	{
		return xpos;
	}

	public double getY()
	{
		return ypos;
	}
	
	public void setXY(double x, double y)
	{
		xpos = x;
		ypos = y;
	}
	
	/**
	 * Draws only on a change of state, because a repeated XOR draw would erase the cursor; showing
	 * also needs calc_pt to find usable mappings.
	 */
	public void show(boolean f)
	{
		if(f)
		{
			if(!cvis && calc_pt())
			{
				draw_cursor(null);
				cvis = true;
			}
		}
		else if(cvis)
		{
			draw_cursor(null);
			cvis = false;
		}
	}

	/**
	 * Example: with map[0].slope 0.01 and intercept -1, p.x = 250 gives x = 1.5, and xpos becomes
	 * e^1.5 on a log axis.
	 */
	public void moveTo(Point p)
	{
		// The old cursor is erased by redrawing it before pt changes; otherwise it would stay
		// behind on screen.
		if(cvis) draw_cursor(null);
		
		pt = p;
		draw_cursor(null);
		cvis = true;

		if(!mvalid)
		{
			calc_map();
			mvalid = true;
		}
		
		//calc x
		
		if(map[0].var != null && map[0].ok)
		{
			double x = (p.x * map[0].slope) + map[0].intercept;
			xpos = map[0].log ? Math.exp(x) : x;
		}

		//calc y
		
		if(yv != 0 && map[yv].ok)
		{
			// With yv 0 or an unusable scale, ypos keeps its previous value.
			double y = (p.y * map[yv].slope) + map[yv].intercept;
			ypos = map[yv].log ? Math.exp(y) : y;
		}

		//calc values
		
		update_values();
		
		//calc text
		
		update_fields();
	}

	/**
	 * Nothing is erased here; with cvis false, the next paint or show draws the cursor fresh
	 * instead of XOR-removing it.
	 */
	public void invalidate()
	{
		cvis = false;
		mvalid = false;
		fvalid = false;
	}

	/**
	 * The pixel is recomputed from the data position, so after a rescale the cursor follows its
	 * data point.
	 */
	public void paint(Graphics gr)
	{
		if(!cvis && calc_pt()) cvis = true;
		if(cvis) draw_cursor(gr);
	}
	
	/**
	 * Inverts the moveTo mapping: pixel = round((t - intercept) / slope), with t = ln|value| on
	 * log axes; for example xpos 1.5, intercept -1 and slope 0.01 give pt.x 250. Returns false and
	 * leaves pt untouched when either axis is unusable.
	 */
	private boolean calc_pt()
	{
		if(!mvalid)
		{
			calc_map();
			mvalid = true;
		}

		if(map[0].var != null
				&& yv != 0
				&& map[0].ok
				&& map[yv].ok)
		{
			double t;

			// x

			t = map[0].log ? Math.log(Math.abs(xpos)) : xpos;
			pt.x = (int)Math.round((t - map[0].intercept) / map[0].slope);

			// y

			t = map[yv].log ? Math.log(Math.abs(ypos)) : ypos;
			pt.y = (int)Math.round((t - map[yv].intercept) / map[yv].slope);
			
			return true;
		}
		return false;
	}

	/**
	 * A null gr means drawing outside paint on the view's own graphics; when that is unavailable,
	 * the method returns without drawing.
	 */
	private void draw_cursor(Graphics gr)
	{
		Graphics mygr = gr;
		if (gr == null)
			mygr = view.getGraphics();
		
		if(mygr == null) 
			return;
		
		// antialiasing
		Graphics2D g2d = (Graphics2D) mygr;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		
		g2d.setColor(Color.black);
		g2d.setXORMode(Color.white);
		g2d.setStroke(new BasicStroke((float) 1.3));
		
        // A 13 px circle centred on pt, crossed by a horizontal and a vertical line.
        double  diam = 13;
		double llen = 21;

		double x,y;

        // marker
		x = pt.x - (diam/2.0);
		y = pt.y - (diam/2.0);
		g2d.draw(new Ellipse2D.Double( x, y, diam, diam));

		// Each line starts (21 - 1) / 2 = 10 px before pt and ends 10 px after it, so the cross is
		// centred on pt.
		x = (double)pt.x - (llen-1)/2.0;
		y = (double)pt.y - (llen-1)/2.0;
		g2d.draw(new Line2D.Double(x,pt.y,x+llen-1,pt.y));
		g2d.draw(new Line2D.Double(pt.x,y,pt.x,y+llen-1));

	}

	/**
	 * Only the first shown y variable for each of the y1 and y2 axes is kept.
	 */
	private void calc_map()
	{
		//map vars
		
		map[0].var = view.get_xvar().getVarID();
		
		map[1].var = map[2].var = null;
		Vector yvars = view.get_yvars();
		for(int k = 0; k != yvars.size(); k++)
		{
			YVarID yvar = (YVarID)yvars.elementAt(k);
			if(yvar.get_show())
			{
				int axis = yvar.get_y2axis() ? 2 : 1;
				if(map[axis].var ==  null) 
					map[axis].var = yvar.getVarID();
			}
		}

		//for fields, we just take first y1, y2 we find
		yv = map[1].var != null ? 1 : map[2].var != null ? 2 : 0;
		
		//map scales
		
		Rectangle r = view.get_rplot();
		for(int i = 0; i < 3; i++)
		{
			Scale s = new Scale(view.get_axis(i).get_scale());
			
			// A Scale with ndiv 0 is unset; such an axis is skipped by conversions and shows "?"
			// in the fields.
			map[i].ok = s.ndiv > 0;
		
			if(map[i].ok)
			{
				map[i].log = view.get_axis(i).get_log();
				
				// Bounds are taken as natural logs, so the mapping is linear in log space; a
				// non-positive bound gives NaN or -Infinity.
				if(map[i].log)
				{
					s.min = Math.log(s.min);
					s.max = Math.log(s.max);
				}
				
				if (map == null || s == null || r == null)
					continue;
						
				if(i == 0)	//x
				{
					// Left edge r.x maps to s.min and the right edge to s.max; for example min 0,
					// max 10, r.x 50 and width 500 give slope 0.02 and intercept -1, so pixel 300
					// maps to 5.
					map[i].slope = (s.max - s.min) / r.width;
					map[i].intercept = s.min - (r.x * map[i].slope);
				}
				else	//y1, y2
				{
					// Screen y grows downward, so the slope is negative and the top edge r.y maps
					// to s.max.
					map[i].slope = (s.max - s.min) / (-r.height);
					map[i].intercept = s.max - (r.y * map[i].slope);
				}
			}
		}
	}

	public void paintInfo(Graphics gr)
	{
		// When fvalid is false, values and layout are rebuilt here before painting.
		if(!fvalid)
		{
			if(!mvalid)
			{
				calc_map();
				mvalid = true;
			}

			update_values();	//calculate values
			calc_fields(gr);
		}

		paint_fields(gr);
	}

	/**
	 * When both y axes have variables, ypos is in y1 units, so the y2 value is found by mapping
	 * ypos to a pixel through y1 and then forward through y2.
	 */
	private void update_values()
	{
		//calc x
		if(map[0].var != null)
		{
			if(map[0].ok)
			{
				fld[0].val = WindowUtils.fmtdec(xpos, 6);
				fld[1].val = WindowUtils.fmtdec(1.0 / xpos, 6);
			}
			else
			{
				fld[0].val = "?";
				fld[1].val = "?";
			}
		}

		//calc y1, y2
		if(map[1].var != null)
		{
			fld[2].val = map[1].ok ? WindowUtils.fmtdec(ypos, 6) : "?";

			if(map[2].var != null)	//y1, y2
			{
				if(map[1].ok && map[2].ok)
				{

					// Example: y1 slope -0.02 and intercept 10 take ypos 4 to pixel 300; y2 slope
					// -0.5 and intercept 200 then give 50.
					double x = map[1].log ? Math.log(Math.abs(ypos)) : ypos;
					double y = ((x - map[1].intercept) / map[1].slope)
							* map[2].slope + map[2].intercept;
					double foo = map[2].log ? Math.exp(y) : y;
					fld[3].val = WindowUtils.fmtdec(foo, 6);
				}
				else
				{
					fld[3].val = "?";
				}
			}
		}
		else if(map[2].var != null)	//not 1, is 2
		{
			// With only y2 shown, yv is 2, so ypos is already in y2 units.
			fld[3].val = map[2].ok ? WindowUtils.fmtdec(ypos, 6) : "?";
		}
	}

	/**
	 * The labels are rebuilt first, because each layout pass appends " = " to them.
	 */
	private void calc_fields(Graphics gr)
	{
		//labels

		if (view.get_fftVisible())
		{
			fld[0].lbl = "Freq";
			fld[1].lbl = "Period";
		}
		else
		{
            if(map[0].var != null)
                fld[0].lbl = map[0].var.get_name();
            else
                fld[0].lbl = "";
			fld[1].lbl = "";
		}
        if (map[1].var != null)
        	fld[2].lbl = cn.readoutY1Str;
        else
        	fld[2].lbl = "";
        if (map[2].var != null)
        	fld[3].lbl = cn.readoutY2Str;
        else
        	fld[3].lbl = "";

		//where to put the labels?
		
		FontMetrics tm = gr.getFontMetrics();
		
		fh = tm.getHeight();

		// The layout starts one 'k' width from the left; each shown field then takes its label
		// width, its widest value width and a 'k' gap.
		int x = tm.charWidth('k');

		for(int i = 0; i < 4; i++)
		{
			if(fld[i].lbl.length() != 0)
			{
				fld[i].lbl += " = ";
				fld[i].lx = x;
				x += tm.stringWidth(fld[i].lbl);
				fld[i].vx = x;
				int w = tm.stringWidth(fld[i].val);
				// The recorded width never shrinks, which keeps later value positions stable.
				if(w > fld[i].vw) fld[i].vw = w;
				x += fld[i].vw + tm.charWidth('k');
			}
		}
	}

	/**
	 * Text is drawn on the run message area's baseline, or at 0 when there is no run message area.
	 */
	private void paint_fields(Graphics gr)
	{
		for(int i = 0; i < 4; i++)
		{
			if(fld[i].lbl.length() != 0)
			{
				gr.setColor(Color.black);
				
				MsgText runMsg = view.getRunMsg();
				int baseline = 0;
				if (runMsg != null)
					baseline = view.getRunMsg().getTextBaseline(); 			
				
				// antialiasing
				Graphics2D g2d = (Graphics2D)gr;
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);

				gr.drawString(fld[i].lbl, fld[i].lx, baseline);
                g2d.drawString(fld[i].val, fld[i].vx,baseline);
			}
		}
	}
	
	/**
	 * Called from moveTo. The method clears the run message area and, when every value still fits
	 * its recorded width, redraws only the values; otherwise it lays out and paints all fields
	 * again.
	 */
	public void update_fields()
	{
		FontMetrics tm;
        Graphics gr;

        view.getGraphToolBar();
		
         MsgText runMsg = view.getRunMsg();
                 if (runMsg == null)
                         return;

        	gr = runMsg.getGraphics();
        	runMsg.clear(gr);
        tm = gr.getFontMetrics();
		
		//see if we can keep existing fields
		
		if(fvalid)
		{
			for(int i = 0; i < 4; i++)
			{
				if(fld[i].lbl.length() != 0)
				{
					int w = tm.stringWidth(fld[i].val);
					if(w > fld[i].vw)
					{
						fvalid = false;	//no
						break;
					}
				}
			}
		}
		
		if(fvalid)
		{
			//existing labels OK, so just paint values
			
			Rectangle r = new Rectangle();
			r.height = fh;
			r.y = fh;

			for(int i = 0; i < 4; i++)
			{
				if(fld[i].lbl.length() != 0)
				{
					r.x = fld[i].vx;
					r.width = r.x + fld[i].vw;
					gr.setColor(Color.black);

					                   	gr.drawString(fld[i].val, r.x, runMsg.getTextBaseline());
				}
			}
		}
		else
		{			
                           //didn't fit, so just re-calc and repaint it all
                                      calc_fields(gr);
			paint_fields(gr);
		}
	}
	
	/**
	 * Returns 0, which callers read as no symbol, unless the axis variable is a SymID on a usable
	 * scale.
	 */
	private int get_symbol(int axis)
	{
		if(map[axis].var != null && map[axis].ok)
		{
			VarID vid = map[axis].var;
			if(vid instanceof SymID)
			{
				SymID sym = (SymID)map[axis].var;
				if(sym != null) return sym.get_sym();
			}
		}
		return 0;
	}
	
	/**
	 * Returns true when the x variable and the readout y variable are both document parameters; if
	 * set is true, it also writes xpos and ypos into them. It always refuses in the FFT view or on
	 * a locked frame.
	 */
	public boolean setInitParm(boolean set)
	{
		if(view.get_fftVisible()) return false;
		if(view.frame.get_lock()) return false;
		
		if(!mvalid)
		{
			calc_map();
			mvalid = true;
		}

		int xs = get_symbol(0);
		int ys = yv != 0 ? get_symbol(yv) : 0;
		if(xs != 0 && ys != 0)
		{
			Document doc = view.frame.doc;
			if(doc.is_parm(xs) && doc.is_parm(ys))
			{
				if(set)
				{
					doc.set_param(xs, xpos, false, true);
					doc.set_param(ys, ypos, false, true);
				}
				return true;
			}
		}

		return false;
	}
}
