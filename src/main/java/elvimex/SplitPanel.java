/*
 * Places two panels in a JSplitPane that fills this panel. They start side by side with the
 * divider at 600 pixels and one-touch expand arrows. toggleSplitOrientation switches between the
 * side-by-side and stacked arrangements.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class SplitPanel extends JPanel {
	public JSplitPane jSplitPane1 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
	JPanel top;
	JPanel bot;

        public SplitPanel(JPanel top,JPanel bot) throws Exception
	{
		this.top = top;
		this.bot = bot;
    		jbInit();
	}

	public int getOrientation()
	{
		return jSplitPane1.getOrientation();
	}

	public void toggleSplitOrientation()
	{
 		int orientation = getOrientation();
		if(orientation==JSplitPane.HORIZONTAL_SPLIT){
			orientation = JSplitPane.VERTICAL_SPLIT;
		}else if(orientation==JSplitPane.VERTICAL_SPLIT){
			orientation = JSplitPane.HORIZONTAL_SPLIT;
		}
		jSplitPane1.setOrientation(orientation);
	}

  private void jbInit() throws Exception {
	setLayout(new BorderLayout());
	jSplitPane1.setOneTouchExpandable(true);
	jSplitPane1.setDividerLocation(600);
	jSplitPane1.setDividerSize(8);
	add(jSplitPane1, BorderLayout.CENTER);
	// "top" and "bottom" are the JSplitPane constraint strings. In a horizontal split they place
	// the panels on the left and right.
	jSplitPane1.add(top, "top");
	jSplitPane1.add(bot, "bottom");
	setPreferredSize(new Dimension(600, 400));
  }

}
