/*
 * Read-only status line for an output view. paint clears to the graph toolbar's background, then
 * either lets the view draw its cursor readout or draws the stored message, "No runs" until
 * setMstr changes it.
 */
package lantenor;

import graph.COutputView;
import graph.GraphToolBar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JTextField;

public 
class MsgText 
	extends JTextField
{
	public MsgText(COutputView gp) {
		super("");
		this.gp = gp;
		setToolTipText("cursor position: [X, Y(left), Y(right)]");
		setFont(new Font("SansSerif", Font.PLAIN, 12));
		setEditable(false);
		
		setPreferredSize(new Dimension(500, 16));
		setMinimumSize  (new Dimension(80, 16));
	}
	
	/**
	 * Stores the text only; the field shows it at its next paint.
	 */
	public void setMstr(String str) { mstr = str; }
	/**
	 * Baseline at 80% of current height; at the preferred 16 pixels that is (int) 12.8 = 12.
	 */
	public int getTextBaseline() {
		Dimension dim = getSize();
		int baseline = (int) (dim.height * 0.8);
		return baseline;
	}
	public void clear(Graphics gr) {
		GraphToolBar gtb = gp.getGraphToolBar();
		Color bg = gtb.getBackground();
		Dimension dim = getSize();
		gr.setColor(bg);
		gr.fillRect(0, 0, dim.width, dim.height);
	}
	public void paint(Graphics gr) {
		COutputView cv = gp;
		clear(gr);
		// The view draws the readout only when table mode is off and get_readout() or
		// get_init_cond() is true.
		if (cv != null
		&& cv.get_table() == false
		&& (cv.get_readout() || cv.get_init_cond())) {
			cv.draw_readout(gr);			
		}
		else {
			// super.paint is not called, so the JTextField's own text never shows; only mstr or
			// the readout appears.
			gr.setColor(Color.black);

			Graphics2D g2d = (Graphics2D) gr;
	        g2d.setRenderingHint(
	            RenderingHints.KEY_ANTIALIASING, 
	            RenderingHints.VALUE_ANTIALIAS_ON);

			g2d.drawString(mstr, 0, getTextBaseline());
		}
	}
	private String mstr = "No runs";
	COutputView gp;
}
