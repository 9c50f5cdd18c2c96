/*
 * A tabbed pane of document panels that lets the user reorder tabs by dragging, and that saves and
 * restores its panels as tag lines. On the first drag event over a tab, that tab is captured into
 * tabImage. Later drag events move currentMouseLocation, where paintComponent draws the image. On
 * release, the tab is removed and reinserted at the tab under the pointer. loadMe builds panels
 * through the Document given to setDoc, so setDoc must be called first.
 */
package elvimex;

import graph.COutputView;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ixvaNor.GlobalsPanel;
import ixvaNor.ModelPanel;

public
class
TabSplitter extends JTabbedPaneWithCloseIcon
	{
	protected Document doc;
	private boolean dragging = false;
	private Image tabImage = null;
	private Point currentMouseLocation = null;
	private int draggedTabIndex = 0;

public
TabSplitter()
	{
	addChangeListener
		(
		new ChangeListener()
			{
			public void
			stateChanged(ChangeEvent evt)
				{
				// Every selection change marks the new DocPanel as top. It turns undo/redo off
				// while the flowchart or globals panel is shown and on for any other DocPanel.
				TabSplitter pane = (TabSplitter)evt.getSource();
				int idx = pane.getSelectedIndex();
				if ( idx >= 0 )
					{
					Component comp = getComponentAt(idx);
					if ( comp instanceof DocPanel )
						{
						DocPanel dp = (DocPanel)comp;
						dp.setIsTop(true);
						boolean isFlowchart = dp.getId().equals(ModelPanel.id);
						boolean isGlobals = dp.getId().equals(GlobalsPanel.id);
						ElviMex.app.editMenu.setUndoRedoEnabled(!isFlowchart && !isGlobals);
						}
					}
				}
			}
		);
	addMouseMotionListener
		(
		new MouseMotionAdapter()
			{
			public void
			mouseDragged(MouseEvent e)
				{
				if ( !dragging )
					{
					// While dragging is false, each drag event checks again for a tab under the
					// pointer, so a drag that starts off the tabs begins a move once it passes
					// over one.
					int tabNumber = getUI().tabForCoordinate(TabSplitter.this, e.getX(), e.getY());
					if ( tabNumber >= 0 )
						{
						draggedTabIndex = tabNumber;
						Rectangle bounds = getUI().getTabBounds(TabSplitter.this,tabNumber);
						
						// Paint the tabbed pane to a buffer
						Image totalImage = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
						Graphics totalGraphics = totalImage.getGraphics();
						// Clipping to the tab bounds limits the paint to the dragged tab's area.
						// The copy below then moves that region to 0,0 of a tab-sized image.
						totalGraphics.setClip(bounds);
						// Don't be double buffered when painting to a static image.
						setDoubleBuffered(false);
						paintComponent(totalGraphics);
						
						// Paint just the dragged tab to the buffer
						tabImage = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
						Graphics graphics = tabImage.getGraphics();
						graphics.drawImage(totalImage, 0, 0,
						    bounds.width, bounds.height,
						    bounds.x, bounds.y,
						    bounds.x + bounds.width, bounds.y+bounds.height, TabSplitter.this);
						
						dragging = true;
						repaint();
						}
					} else
						{
						// This point becomes the image's top-left corner in paintComponent, so the
						// image trails down and right of the pointer.
						currentMouseLocation = e.getPoint();
						// Need to repaint
						repaint();
						}
				super.mouseDragged(e);
				}
			}
		);
	addMouseListener
		(
		new MouseAdapter()
			{
			public void
			mousePressed(MouseEvent e)
				{
				getUI().tabForCoordinate(TabSplitter.this, e.getX(), e.getY());
				TabSplitter pane = (TabSplitter)e.getSource();
				int idx = pane.getSelectedIndex();
				if ( idx >= 0 )
					{
					Component comp = getComponentAt(idx);
					if ( comp instanceof DocPanel )
						{
						DocPanel dp = (DocPanel)comp;
						dp.setIsTop(true);
						}
					}
				}
			public void
			mouseEntered(MouseEvent e)
				{
				currentMouseLocation = e.getPoint();
				}
			public void 
			mouseExited(MouseEvent e)
				{
				currentMouseLocation = null;
				}
			public void
			mouseReleased(MouseEvent e)
				{
				if ( dragging )
					{
					// The y coordinate is fixed at 10, so only the pointer's x position picks the
					// target tab.
					int tabNumber = getUI().tabForCoordinate(TabSplitter.this, e.getX(), 10);

					if ( tabNumber >= 0 )
						{
						Component comp = getComponentAt(draggedTabIndex);
						String title = getTitleAt(draggedTabIndex);
						// The tab is removed before it is inserted, so indices shift. With tabs A
						// B C D, dropping A on C gives B C A D, while dropping D on B gives A D B
						// C.
						removeTabAt(draggedTabIndex);
						if ( showCloseTabs )
							insertTab(title, new CloseTabIcon(null, (TabSplitter)e.getSource()), comp, null, tabNumber);
						else
							insertTab(title, null, comp, null, tabNumber);

						setSelectedIndex(tabNumber);
						}
					}

				// The drag state is reset on every release, including releases that started no
				// move or missed every tab, so the repaint removes the floating image.
				dragging = false;
				tabImage = null; 

				repaint();
				}
			}
		);
	}

public boolean
containsComponent(Component comp)
	{
	// Matches by identity, not equals.
	Component[] comps = getComponents();
	for (int i = 0; i < comps.length; i++)
		if ( comps[i] == comp ) return true;
	return false;
	}

public void
setSelectedComponent(Component comp)
	{
	// Marks the panel as top even when it is already selected, a case in which the change listener
	// is not notified.
	if ( comp instanceof DocPanel )
		{
		DocPanel dp = (DocPanel)comp;
		dp.setIsTop(true);
		}
	super.setSelectedComponent(comp);
	}

// draws the dragged tab image at the mouse position
protected void
paintComponent(Graphics g)
	{
	super.paintComponent(g);
	if ( dragging && currentMouseLocation != null && tabImage != null )
		g.drawImage(tabImage, currentMouseLocation.x, currentMouseLocation.y, this);
	}

public void
closeIt()
	{
	// Closes each DocPanel tab and skips other components. The tabs themselves stay in the pane.
	int count = getComponentCount();
	for (int i = 0; i < count; i++)
		{   
		Component comp = getComponentAt(i);
		if ( comp instanceof DocPanel )
			{
			DocPanel dp = (DocPanel)getComponentAt(i);
			dp.closeIt();
			}
		}
	}

public void
setDoc(Document _doc)
	{
	doc = _doc;
	}

public void
saveMe(BufferedWriter bw)
throws IOException, Exception
	{
	// Writes the selected index, followed by each savable panel's own block. Panels whose canSave
	// is false are left out of the output.
	bw.write("<TabSplitter>\n");
	bw.write("<SelectedIndex> " + getSelectedIndex() + " </SelectedIndex>\n");
	int count = getComponentCount();
	for (int i = 0; i < count; i++)
		{   
		Component comp = getComponentAt(i);
		if ( comp instanceof DocPanel )
			{
			DocPanel dp = (DocPanel)getComponentAt(i);
			if ( dp.canSave() ) dp.saveMe(bw);
			}
		}
	bw.write("</TabSplitter>\n");
	}

private String getIdInBrackets(String id)
	{
	return "<" + id + ">";
	}

public void
loadMe(LineNumberReader br)
throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, ParseException, Exception
	{
	int selectedIndex = 0;
	
	int pageIdx = 0;
	
	boolean done = false;
	while (!done)
		{
		String line = br.readLine();
		if ( line == null ) break;
		// Blank lines are allowed. Any other line not starting with '<' aborts the load with a
		// ParseException carrying the reader's line number. Reading ends at </TabSplitter> or at
		// end of input.
		if ( !line.equals("") && !line.startsWith("<") ) throw new ParseException("" + br.getLineNumber());
		if ( line.startsWith("</TabSplitter>") ) break;
		else
			if ( line.startsWith("<SelectedIndex>") )
				{
				StringTokenizer st = new StringTokenizer(line);
				st.nextToken();		// skip tag
				// The second whitespace-separated token is the index, so '<SelectedIndex> 2
				// </SelectedIndex>' gives 2. A non-numeric token throws NumberFormatException.
				selectedIndex = Integer.valueOf(st.nextToken());
				}
			else
				{
				int idx = line.indexOf(">");
				if ( idx > 0 )
					{
					// The text between the leading '<' and the first '>' names the panel class, so
					// '<TablePanel>' yields TablePanel. The new panel then reads its own lines
					// from br. If createDocPanel returns null, the line is skipped.
					String classname = line.substring(1, idx);
					DocPanel dp = doc.createDocPanel(classname);
					if ( dp != null )
						{
						if ( dp instanceof COutputView )
							{
							COutputView view = (COutputView)dp;
							}
						dp.loadMe(br);
						// Panels flagged is_bogus after loading are dropped rather than added as
						// tabs.
						if ( !dp.is_bogus )
							{
							add(dp);
							pageIdx++;
							}
						}
					}
				}
		}

	// The saved index is applied only if it falls within the tabs actually loaded; otherwise the
	// current selection stays.
	if ( selectedIndex >= 0 )
		{
		int count = getComponentCount();
		if ( selectedIndex < count ) setSelectedIndex(selectedIndex);
		}
	}

public void
setTabTitle(DocPanel dp, String title)
	{
	// Finds dp by identity; if it is not among the components, nothing changes.
	Component[] left = getComponents();
	int len = left.length;
	for (int i = 0; i < len; i++)
		if ( left[i] == dp )
			{
			setTitleAt(i, title);
			break;
			}
	}

}
