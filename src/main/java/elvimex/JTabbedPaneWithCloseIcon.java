/*
 * Tabbed pane whose tabs carry a CloseTabIcon wrapping an optional extra icon, as long as
 * showCloseTabs is true. mouseClicked finds the tab under the pointer. A click inside the icon
 * calls closeIt on a DocPanel, but returns early for a COutputFrame whose get_lock() is true. A
 * double-click elsewhere on the tab lets a COutputFrame pick its new title.
 */
package elvimex;

import graph.COutputFrame;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

public class JTabbedPaneWithCloseIcon extends JTabbedPane implements MouseListener {
  /**
   * Read each time a tab is added, so changing it affects only tabs added afterwards; while it is
   * false, mouseClicked ignores clicks.
   */
  protected boolean showCloseTabs = true;
  public JTabbedPaneWithCloseIcon() {
    addMouseListener(this);
  }
  public void addTab(String title, Component component) {
    addTab(title, null, component);
  }
  public void addTab(String title, Icon extraIcon, Component component) {
    if (showCloseTabs) {
      super.addTab(title, new CloseTabIcon(extraIcon, this), component);
    }
    else {
      super.addTab(title, null, component);
    }
  }
  public void mouseClicked(MouseEvent event) {
    int tabNumber = getUI().tabForCoordinate(this, event.getX(), event.getY());

    if (tabNumber >= 0 && showCloseTabs) {
      CloseTabIcon cti = (CloseTabIcon) getIconAt(tabNumber);

      if (cti != null) {
        Rectangle rect = cti.getBounds();
        // Shrinking the width by one pixel means a click on the icon's rightmost column counts as
        // a tab click rather than an icon click.
        rect.width--;

        if (rect != null) {
          if (rect.contains(event.getX(), event.getY())) {
            // Children are matched to the clicked tab through indexOfComponent.
            for (int k=0; k<getComponentCount(); ++k) {
              Component c = getComponent(k);
              int idx = indexOfComponent(c);
              if (idx == tabNumber) {
                if (c instanceof COutputFrame) {
                  if (((COutputFrame) c).get_lock()) {
                    return;
                  }
                }
                if (c instanceof DocPanel) {
                	DocPanel dp = (DocPanel) c;
                	dp.closeIt();
                }
              }
            }
          } else if (event.getClickCount() == 2) {
            COutputFrame cf = null;
            // editName receives the names of all children, and its return value becomes the tab
            // title.
            String[] names = new String[getComponentCount()];
            for (int k=0; k<getComponentCount(); ++k) {
              Component c = getComponent(k);
              names[k] = c.getName();
              int idx = indexOfComponent(c);
              if (idx == tabNumber) {
                if (c instanceof COutputFrame)
                  cf = (COutputFrame) c;
              }
            }
            if (cf != null)
              setTitleAt(tabNumber, cf.editName(names));
          }
        }
      }
    }
  }
  public void mouseEntered(MouseEvent e) {
  }
  public void mouseExited(MouseEvent e) {
  }
  public void mousePressed(MouseEvent e) {
  }
  public void mouseReleased(MouseEvent e) {
  }
}
