/*
 * Reads the container's children on every call and ignores invisible ones everywhere. The
 * preferred and minimum sizes add the children's heights and gaps and take the widest child.
 * layoutContainer totals the preferred heights to offset the stack for MIDDLE or BOTTOM, then sets
 * each child's bounds from the top down.
 */
package elvimex;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the visible children from top to bottom, vgap apart and hgap from the sides. With hfill
 * each child takes the full width; with vfill the last one takes the height that is left. align
 * places the stack: TOP, MIDDLE or BOTTOM.
 */
public class VerticalFlowLayout implements LayoutManager {

    public static final int TOP = 0;
    public static final int MIDDLE = 1;
    public static final int BOTTOM = 2;

    private int align;
    private int hgap;
    private int vgap;
    private boolean hfill;
    private boolean vfill;

    /**
     * Defaults: TOP alignment, 5-pixel gaps, full-width children and no vertical stretch.
     */
    public VerticalFlowLayout() {
        this(TOP, 5, 5, true, false);
    }

    public VerticalFlowLayout(int align, int hgap, int vgap, boolean hfill, boolean vfill) {
        this.align = align;
        this.hgap = hgap;
        this.vgap = vgap;
        this.hfill = hfill;
        this.vfill = vfill;
    }

    /**
     * Nothing is recorded here, because every layout pass reads the children from the container.
     */
    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container target) {
        return layoutSize(target, true);
    }

    public Dimension minimumLayoutSize(Container target) {
        return layoutSize(target, false);
    }

    private Dimension layoutSize(Container target, boolean preferred) {
        synchronized (target.getTreeLock()) {
            int w = 0, h = 0, n = 0;
            for (Component c : target.getComponents()) {
                if (!c.isVisible()) continue;
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                w = Math.max(w, d.width);
                h += d.height;
                n++;
            }
            // Gaps fall only between children, plus one vgap above and one below the stack.
            if (n > 1) h += (n - 1) * vgap;
            Insets in = target.getInsets();
            // For example, children 20, 30 and 10 high and at most 100 wide, with both gaps 5 and
            // no insets, give 110 by 80.
            return new Dimension(w + in.left + in.right + 2 * hgap, h + in.top + in.bottom + 2 * vgap);
        }
    }

    public void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            Insets in = target.getInsets();
            // This is the space inside the insets and side gaps; it can be negative when the
            // container is small.
            int width = target.getWidth() - in.left - in.right - 2 * hgap;
            int height = target.getHeight() - in.top - in.bottom - 2 * vgap;
            Component last = null;
            int total = 0, n = 0;
            for (Component c : target.getComponents()) {
                if (!c.isVisible()) continue;
                total += c.getPreferredSize().height;
                n++;
                last = c;
            }
            if (n > 1) total += (n - 1) * vgap;
            int y = in.top + vgap;
            // With vfill the stack always starts at the top and align has no effect.
            if (!vfill) {
                // For example, height 100 and total 60 give an offset of 20 for MIDDLE and 40 for
                // BOTTOM; a taller stack gets no offset and stays at the top.
                if (align == MIDDLE) y += Math.max(0, (height - total) / 2);
                else if (align == BOTTOM) y += Math.max(0, height - total);
            }
            for (Component c : target.getComponents()) {
                if (!c.isVisible()) continue;
                Dimension d = c.getPreferredSize();
                // Without hfill a child keeps its preferred width, capped at the available width.
                int w = hfill ? width : Math.min(d.width, width);
                int h = d.height;
                // in.top + vgap + height is the bottom of the usable area, so the last child
                // reaches it but never shrinks below its preferred height.
                if (vfill && c == last) h = Math.max(h, in.top + vgap + height - y);
                c.setBounds(in.left + hgap, y, w, h);
                y += h + vgap;
            }
        }
    }
}
