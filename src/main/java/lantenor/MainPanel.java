/*
 * Panel with no layout manager, so children need explicit bounds; repaint also repaints the linked
 * view when one is set.
 */
package lantenor;

import graph.COutputView;

import javax.swing.JPanel;

public class MainPanel 
	extends JPanel
{
	public MainPanel(COutputView gp) {
		setLayout(null);
		this.gp = gp;
	}
	public void repaint() {
		super.repaint();
		if (gp != null)
			gp.repaint();
	}
	COutputView gp;
}
