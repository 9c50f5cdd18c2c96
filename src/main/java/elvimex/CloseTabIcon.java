/*
 * Draws a tab icon 16 pixels square: a cross by default, or a padlock when the tab at the paint
 * position holds a COutputFrame whose lock is set. Any file icon is painted to its right. The icon
 * is blue for the selected tab of a TabSplitter and black otherwise. getBounds returns the square
 * at the position of the last paint.
 */
package elvimex;

import graph.COutputFrame;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

class CloseTabIcon implements Icon {

    private int x_pos;
    private int y_pos;
    private int width;
    private int height;
    private Icon fileIcon;
    private JTabbedPaneWithCloseIcon tab;

    public CloseTabIcon(Icon fileIcon,JTabbedPaneWithCloseIcon tab) {
        this.fileIcon = fileIcon;
        this.tab = tab;
        width = 16;
        height = 16;
    }

    public void paintIcon(Component comp, Graphics g, int x, int y) {
        boolean drawLock = false;
        // Kept for getBounds; before the first paint both are 0.
        x_pos = x;
        y_pos = y;
        g.getColor();

        Graphics2D g2d = (Graphics2D)g;

        g2d.setStroke(new BasicStroke(2));

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

        g.setColor(Color.black);

        if(comp instanceof TabSplitter) {
            TabSplitter ts = (TabSplitter) comp;
            // The tab is found from the icon's own paint coordinates; indexAtLocation gives -1
            // when no tab is there.
            int idx = ts.indexAtLocation(x,y);
            int selectedIdx = ts.getSelectedIndex();
            if(idx == selectedIdx) {
                g.setColor(Color.BLUE);
            }
            // Each child is mapped to its tab index, and only the child in the painted tab can
            // turn on the lock drawing.
            for(int k = 0; k < ts.getComponentCount(); k++) {
                Component c = ts.getComponent(k);
                int tsidx = ts.indexOfComponent(c);
                if(tsidx == idx && c instanceof COutputFrame) {
                    if (((COutputFrame)c).get_lock()) {
                        if(tsidx == selectedIdx) {
                            g.setColor(Color.BLUE);
                        }
                        else {
                            g.setColor(Color.BLACK);
                        }
                        drawLock = true;
                    }
                }
            }
        }
        if(drawLock) {
            // The lock is a filled 10.5 x 6 body below a shackle drawn as a half arc between two
            // short vertical lines.
            g2d.fill(new Rectangle2D.Double(x + 2, y + 8, 10.5, 6));
            g.drawArc(x + 4, y + 4, 6, 4, 180, -180);
            g.drawLine(x + 4, y + 9, x + 4, y + 6);
            g.drawLine(x + 10, y + 9, x + 10, y + 6);
        }
        else {
            // Two diagonals span x + 3 to x + 10, forming the cross.
            g.drawLine(x + 3, y + 5, x + 10, y + 12);
            g.drawLine(x + 10, y + 5, x + 3, y + 12);
        }


        if (fileIcon != null) {
            // The file icon starts just past the 16-pixel square and 2 pixels lower.
            fileIcon.paintIcon(comp, g, x + width, y + 2);
        }
    }

    public int getIconWidth() {
        // The width grows by the file icon's width, but the height stays 16.
        return width + (fileIcon != null ? fileIcon.getIconWidth() : 0);
    }

    public int getIconHeight() {
        return height;
    }

    public Rectangle getBounds() {
        return new Rectangle(x_pos, y_pos, width, height);
    }
}
