package com.widgets;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Horizontal scrolling wrapper for a tool bar. The bar is shown at its preferred height; when the
 * wrapper is narrower than the bar, arrow buttons at both ends scroll it left and right.
 */
public class ScrollableBar extends JComponent implements ActionListener
{
    private static final int ARROW_WIDTH = 14;
    /**
     * Pixels scrolled per arrow click.
     */
    private static final int STEP = 44;

    private JComponent comp;
    // clips the bar; the bar is moved left inside it to scroll
    private JPanel clip = new JPanel(null);
    private int offset = 0;
    private JButton left = new BasicArrowButton(SwingConstants.WEST);
    private JButton right = new BasicArrowButton(SwingConstants.EAST);

    public ScrollableBar(JComponent c)
    {
        comp = c;
        clip.add(c);
        // Clicking an arrow that is not focusable leaves keyboard focus where it was.
        left.setFocusable(false);
        right.setFocusable(false);
        left.addActionListener(this);
        right.addActionListener(this);
        add(clip);
        add(left);
        add(right);
    }

    /**
     * The bar's own preferred size, or more if its layout needs more room for its border and
     * buttons, so that no button wraps out of sight.
     */
    private Dimension barSize()
    {
        Dimension d = comp.getPreferredSize();
        if (comp.getLayout() != null)
        {
            Dimension l = comp.getLayout().preferredLayoutSize(comp);
            d = new Dimension(Math.max(d.width, l.width), Math.max(d.height, l.height));
        }
        return d;
    }

    public Dimension getPreferredSize()
    {
        return barSize();
    }

    public Dimension getMinimumSize()
    {
        // Zero minimum width lets a layout shrink the wrapper below the bar; the arrows then
        // appear.
        return new Dimension(0, barSize().height);
    }

    /**
     * The arrows show only when the bar does not fit; the scroll position is kept in range.
     */
    public void doLayout()
    {
        int w = getWidth();
        int h = getHeight();
        Dimension d = barSize();
        boolean arrows = d.width > w;
        int a = arrows ? ARROW_WIDTH : 0;
        left.setVisible(arrows);
        right.setVisible(arrows);
        left.setBounds(0, 0, a, h);
        right.setBounds(w - a, 0, a, h);
        clip.setBounds(a, 0, Math.max(0, w - 2 * a), h);
        // The bar is never narrower than the clip, so a wide wrapper stretches the bar instead of
        // leaving a gap beside it.
        comp.setSize(Math.max(d.width, w - 2 * a), h);
        // Re-clamps the scroll position after a resize. A bar of 300 in a 200 wide wrapper has a
        // 172 wide clip and offsets 0 to 128; widened to 300, the arrows hide and the offset drops
        // to 0.
        scrollBy(0);
    }

    private void scrollBy(int dx)
    {
        int max = Math.max(0, comp.getWidth() - clip.getWidth());
        offset = Math.min(max, Math.max(0, offset + dx));
        comp.setLocation(-offset, 0);
        comp.validate();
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
        clip.removeAll();
        removeAll();
    }
}
