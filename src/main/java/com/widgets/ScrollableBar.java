package com.widgets;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Horizontal scrolling wrapper for a tool bar. The bar is shown at its preferred height; when the
 * wrapper is narrower than the bar, arrow buttons at both ends scroll it left and right.
 */
public class ScrollableBar extends JComponent implements ActionListener
{
    private static final int ARROW_WIDTH = 14;
    private static final int STEP = 44;

    private JComponent comp;
    private JViewport viewport = new JViewport();
    private JButton left = new BasicArrowButton(SwingConstants.WEST);
    private JButton right = new BasicArrowButton(SwingConstants.EAST);

    public ScrollableBar(JComponent c)
    {
        comp = c;
        viewport.setView(c);
        left.setFocusable(false);
        right.setFocusable(false);
        left.addActionListener(this);
        right.addActionListener(this);
        add(viewport);
        add(left);
        add(right);
    }

    public Dimension getPreferredSize()
    {
        return comp.getPreferredSize();
    }

    public Dimension getMinimumSize()
    {
        return new Dimension(0, comp.getPreferredSize().height);
    }

    /**
     * The arrows show only when the bar does not fit; the scroll position is kept in range.
     */
    public void doLayout()
    {
        int w = getWidth();
        int h = getHeight();
        Dimension d = comp.getPreferredSize();
        boolean arrows = d.width > w;
        int a = arrows ? ARROW_WIDTH : 0;
        left.setVisible(arrows);
        right.setVisible(arrows);
        left.setBounds(0, 0, a, h);
        right.setBounds(w - a, 0, a, h);
        viewport.setBounds(a, 0, Math.max(0, w - 2 * a), h);
        comp.setSize(Math.max(d.width, w - 2 * a), h);
        scrollBy(0);
    }

    private void scrollBy(int dx)
    {
        int max = Math.max(0, comp.getWidth() - viewport.getWidth());
        int x = Math.min(max, Math.max(0, viewport.getViewPosition().x + dx));
        viewport.setViewPosition(new Point(x, 0));
    }

    public void actionPerformed(ActionEvent e)
    {
        scrollBy(e.getSource() == left ? -STEP : STEP);
    }

    /**
     * Releases the listeners and the wrapped bar so that a closed panel can be collected.
     */
    public void removeUI()
    {
        left.removeActionListener(this);
        right.removeActionListener(this);
        viewport.setView(null);
        removeAll();
    }
}
