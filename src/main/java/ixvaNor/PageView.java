package ixvaNor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import elvimex.ElviMex;

/**
 * The page of one model's flowchart. It draws the entries of its ModelInfo, hands its mouse events
 * to the current tool of the panel's toolbar, edits text, and carries out the structure commands
 * of the Flowchart menu.
 */
public class PageView extends JPanel implements Printable, MouseListener, MouseMotionListener, KeyListener
{
    public ModelInfo modelInfo;
    // entry being dragged onto the page from a tool button
    public PageEntry dragEntry = null;
    // text being edited, or null
    public TextInfo textCursorEntry = null;
    // set while an alert shows
    public boolean keepFocus = false;

    private ElviMex app = ElviMex.app;
    private boolean gridOn;
    private boolean locked = false;
    // rubber band of a drag selection, or null
    private Rectangle band = null;
    private static final int PAGE_MARGIN = 40;
    private static final Color gridColor = new Color(220, 220, 220);

    public PageView(ModelInfo info) throws Exception
    {
        modelInfo = info;
        setLayout(null);
        setFocusable(true);
        setOpaque(true);
        gridOn = app.getVm().getGridOnInitially();
        // The superclass setter is used here so that building the view does not write the colour
        // back into the model.
        if (info.getBackgroundColor() != null)
            super.setBackground(info.getBackgroundColor());
        addMouseListener(this);
        addMouseMotionListener(this);
        addKeyListener(this);
        updatePreferredSize();
    }

    /**
     * The model keeps the colour too, since it is saved with the model.
     */
    public void setBackground(Color c)
    {
        super.setBackground(c);
        // The JPanel constructor may already call setBackground while installing look-and-feel
        // colours, before modelInfo is assigned.
        if (modelInfo != null)
        {
            try
            {
                modelInfo.setBackgroundColor(c);
            }
            catch (Exception ex)
            {
                ElviMex.app.debug.report(ex);
            }
        }
    }

    /////////////////////////////////////////////////////////////////////
    // REFRESH AND PAINT
    /////////////////////////////////////////////////////////////////////

    /**
     * After a change to the model: the page grows with its entries, and is painted again.
     */
    public void repair()
    {
        updatePreferredSize();
        revalidate();
        repaint();
    }

    /**
     * Full redraw: every cached bound is dropped first.
     */
    public void redraw() throws Exception
    {
        Vector<PageEntry> entries = entries();
        for (int i = 0; i < entries.size(); i++)
            entries.elementAt(i).sizeChanged();
        repair();
    }

    /**
     * Paints at once, for drags.
     */
    public void refresh()
    {
        repair();
        // Painting at once is only possible on the event thread. Elsewhere the repaint queued by
        // repair does the work.
        if (SwingUtilities.isEventDispatchThread())
            paintImmediately(getVisibleRect());
    }

    private void updatePreferredSize()
    {
        Rectangle r = imageRect();
        for (Component c : getComponents())
            r = r.union(c.getBounds());
        // The page reaches PAGE_MARGIN beyond its furthest entry: entries up to x 500 and y 300
        // give a 540 by 340 page. Negative coordinates never shrink it below the margin.
        setPreferredSize(new Dimension(Math.max(0, r.x + r.width) + PAGE_MARGIN, Math.max(0, r.y + r.height) + PAGE_MARGIN));
    }

    private Vector<PageEntry> entries()
    {
        // A copy is returned, so callers may add or delete entries while they walk it.
        return new Vector<PageEntry>(modelInfo.localEntries());
    }

    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Image img = modelInfo.getBackgroundImage();
        if (img != null)
            g.drawImage(img, 0, 0, this);
        if (gridOn)
        {
            int step = app.getVm().getGridSpacing();
            Rectangle clip = g.getClipBounds();
            if (clip == null)
                clip = new Rectangle(getSize());
            g.setColor(gridColor);
            // Grid lines start at the multiple of step at or before the clip edge: with step 10
            // and clip.x 37 they start at 30.
            for (int x = clip.x - clip.x % step; x <= clip.x + clip.width; x += step)
                g.drawLine(x, clip.y, x, clip.y + clip.height);
            for (int y = clip.y - clip.y % step; y <= clip.y + clip.height; y += step)
                g.drawLine(clip.x, y, clip.x + clip.width, y);
        }
        renderEntries(g, true);
        if (band != null)
        {
            Graphics2D g2 = (Graphics2D) g;
            g2.setColor(Color.darkGray);
            // Dashes of 3 pixels on and 3 off.
            g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] {3f, 3f}, 0f));
            g2.drawRect(band.x, band.y, band.width, band.height);
        }
    }

    /**
     * Arcs and pipes first, then icons and text on top, then the handles of the selection. An
     * entry that fails to draw is left out, so that the others still show.
     */
    private void renderEntries(Graphics g, boolean handles)
    {
        Vector<PageEntry> entries = entries();
        // The first pass draws the line parts (render with false) and the second the icon and text
        // parts (true), so icons always cover lines.
        for (int layer = 0; layer < 2; layer++)
        {
            for (int i = 0; i < entries.size(); i++)
            {
                PageEntry pe = entries.elementAt(i);
                if (!modelInfo.isVisible(pe))
                    continue;
                try
                {
                    pe.render(g, layer == 1);
                }
                catch (Exception ex)
                {
                    app.debug.report(ex);
                }
                catch (LinkageError err)
                {
                    // no engine to check formulas with
                }
            }
        }
        // Handles come after both passes so they lie on top. Copies and prints ask for none.
        for (int i = 0; handles && i < entries.size(); i++)
        {
            PageEntry pe = entries.elementAt(i);
            try
            {
                if (pe.selected() && modelInfo.isVisible(pe))
                    pe.renderHandles(g);
            }
            catch (Exception ex)
            {
                app.debug.report(ex);
            }
        }
    }

    /**
     * Drawn twice with the same corners, the rectangle is gone again, as with XOR drawing.
     */
    public void xorrect(VmWorldPoint a, VmWorldPoint b)
    {
        Rectangle r = new Rectangle(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.abs(a.x - b.x), Math.abs(a.y - b.y));
        // The same corners twice clear the band. Different corners replace it.
        band = r.equals(band) ? null : r;
        repaint();
    }

    /**
     * @return the union of the visible entries' bounds; empty when there are none
     */
    public Rectangle imageRect()
    {
        Rectangle r = new Rectangle();
        Vector<PageEntry> entries = entries();
        for (int i = 0; i < entries.size(); i++)
        {
            PageEntry pe = entries.elementAt(i);
            if (modelInfo.isVisible(pe))
                r = r.isEmpty() ? pe.getBounds() : r.union(pe.getBounds());
        }
        return r;
    }

    private BufferedImage makeImage(Rectangle r)
    {
        BufferedImage img = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(getBackground());
        g.fillRect(0, 0, r.width, r.height);
        // The translation shifts r's corner to the image origin. The canvas is 4 pixels larger on
        // each side when coming from copyImage: a 100 by 50 diagram gives 108 by 58.
        g.translate(-r.x, -r.y);
        renderEntries(g, false);
        g.dispose();
        return img;
    }

    /**
     * Puts a picture of the diagram on the system clipboard.
     */
    public void copyImage() throws Exception
    {
        Rectangle r = imageRect();
        if (r.isEmpty())
            return;
        r.grow(4, 4);
        BufferedImage img = makeImage(r);
        // Packed ARGB ints, row by row, with r.width per row.
        int[] pixels = img.getRGB(0, 0, r.width, r.height, null, 0, r.width);
        IxvaNor.copyPixels(pixels, r.width, r.height);
    }

    /**
     * The whole diagram on one page, made smaller if it does not fit.
     */
    public int print(Graphics g, PageFormat pf, int pageIndex)
    {
        if (pageIndex > 0)
            return Printable.NO_SUCH_PAGE;
        Rectangle r = imageRect();
        if (!r.isEmpty())
        {
            Graphics2D g2 = (Graphics2D) g;
            g2.translate(pf.getImageableX(), pf.getImageableY());
            // The scale never exceeds 1, so a diagram is only made smaller. A 1000 wide diagram on
            // a 500 wide page gives 0.5.
            double scale = Math.min(1.0, Math.min(pf.getImageableWidth() / r.width, pf.getImageableHeight() / r.height));
            g2.scale(scale, scale);
            // The order is: move to the printable corner, scale, then move the diagram's own
            // corner there.
            g2.translate(-r.x, -r.y);
            renderEntries(g2, false);
        }
        // Page 0 always exists, so an empty diagram prints a blank page.
        return Printable.PAGE_EXISTS;
    }

    /////////////////////////////////////////////////////////////////////
    // SELECTION
    /////////////////////////////////////////////////////////////////////

    public void select(PageEntry pe, boolean on)
    {
        pe.select(on);
    }

    public void selectAll(boolean on)
    {
        Vector<PageEntry> entries = entries();
        for (int i = 0; i < entries.size(); i++)
        {
            PageEntry pe = entries.elementAt(i);
            // Deselecting touches every entry; selecting touches only visible ones.
            if (!on || modelInfo.isVisible(pe))
                pe.select(on);
        }
    }

    /**
     * Selects the visible entries that touch the rubber band of the mouse.
     */
    public void selectTouchingEntries()
    {
        Mouse mx = app.getVm().getMouse();
        VmWorldPoint a = mx.anchor_wp;
        VmWorldPoint b = mx.dragpt_wp;
        // One pixel is added each way, so a click without a drag (zero size) still hits the
        // entries under the point; an empty rectangle intersects nothing.
        Rectangle r = new Rectangle(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.abs(a.x - b.x) + 1, Math.abs(a.y - b.y) + 1);
        band = null;
        Vector<PageEntry> entries = entries();
        for (int i = 0; i < entries.size(); i++)
        {
            PageEntry pe = entries.elementAt(i);
            if (modelInfo.isVisible(pe) && pe.getBounds().intersects(r))
                pe.select(true);
        }
        repair();
    }

    /**
     * @return the one selected icon, or null if none or several are selected
     */
    public PageEntry getSelectedIcon()
    {
        Vector<PageEntry> icons = modelInfo.getSelectedIcons();
        return icons.size() == 1 ? icons.firstElement() : null;
    }

    /**
     * Selects the entries whose name (or free text) contains text, ignoring case.
     * 
     * @return the first match, or the last one when not stopping at the first
     */
    public PageEntry search(String text, boolean stopAtFirst) throws Exception
    {
        PageEntry found = null;
        String key = text.toLowerCase();
        Vector<PageEntry> entries = entries();
        for (int i = 0; i < entries.size(); i++)
        {
            PageEntry pe = entries.elementAt(i);
            String s = pe.getName();
            // A free text (without owner) is matched by its string. Other entries, owned labels
            // included, are matched by name.
            if (pe.isText() && ((TextInfo) pe).owner == null)
                s = ((TextInfo) pe).getString();
            if (s != null && s.toLowerCase().indexOf(key) >= 0 && modelInfo.isVisible(pe))
            {
                pe.select(true);
                found = pe;
                if (stopAtFirst)
                    break;
            }
        }
        if (found != null)
            scrollIntoView(found);
        repair();
        return found;
    }

    /////////////////////////////////////////////////////////////////////
    // HIT TESTING AND CURSOR
    /////////////////////////////////////////////////////////////////////

    /**
     * The topmost visible entry under the point; an icon or text (layer 2) wins over a line
     * (layer 1), and a handle of a selected entry over both.
     * 
     * @param iconsOnly true to skip connectors, clouds and text
     */
    public PageEntry getEntryAtPosition(VmWorldPoint wp, boolean iconsOnly) throws Exception
    {
        PageEntry line = null;
        Vector<PageEntry> entries = entries();
        // Later entries are drawn on top, so the walk runs from the end to find the topmost.
        for (int i = entries.size() - 1; i >= 0; i--)
        {
            PageEntry pe = entries.elementAt(i);
            if (!modelInfo.isVisible(pe))
                continue;
            if (iconsOnly && (pe instanceof Connector || pe.isCloud() || pe.isText()))
                continue;
            if (!iconsOnly && pe.selected() && pe.findHandle(new VmWorldPoint(wp)) > 0)
                return pe;
            int layer = pe.findLayer(wp);
            if (layer == 2)
                return pe;
            // A line is only remembered: an icon or text under the point wins even when it lies
            // below the line.
            if (layer == 1 && line == null)
                line = pe;
        }
        return line;
    }

    /**
     * The topmost unselected entry under the point that can take the selected entries.
     */
    public PageEntry getDropEntryAtPositionInView(VmWorldPoint wp) throws Exception
    {
        Vector<PageEntry> selected = modelInfo.getSelectedIcons();
        Vector<PageEntry> entries = entries();
        for (int i = entries.size() - 1; i >= 0; i--)
        {
            PageEntry pe = entries.elementAt(i);
            // Selected entries are skipped so that a dragged selection never drops onto itself.
            if (pe.selected() || pe instanceof Connector || !modelInfo.isVisible(pe))
                continue;
            if (pe.findLayer(wp) == 2 && pe.canDropEntries(selected))
                return pe;
        }
        return null;
    }

    /**
     * @param selectTool true for the select tool (move and handle cursors), false for the text
     *                   tools (text cursor)
     */
    public void adjustCursor(VmWorldPoint wp, boolean selectTool) throws Exception
    {
        PageEntry pe = getEntryAtPosition(wp, false);
        int type = Cursor.DEFAULT_CURSOR;
        if (!selectTool)
            type = (pe == null || pe.isText()) ? Cursor.TEXT_CURSOR : Cursor.DEFAULT_CURSOR;
        else if (pe != null && pe.selected() && pe.findHandle(new VmWorldPoint(wp)) > 0)
            type = Cursor.CROSSHAIR_CURSOR;
        else if (pe != null && pe == textCursorEntry)
            type = Cursor.TEXT_CURSOR;
        else if (pe != null)
            type = Cursor.HAND_CURSOR;
        // The cursor is only set when its type changes.
        if (getCursor().getType() != type)
            setCursor(Cursor.getPredefinedCursor(type));
    }

    /////////////////////////////////////////////////////////////////////
    // MOVING
    /////////////////////////////////////////////////////////////////////

    private void moveWithLabel(PageEntry pe, int dx, int dy) throws Exception
    {
        pe.translate(this, dx, dy);
        if (pe.nameEntry != null)
            pe.nameEntry.translate(this, dx, dy);
    }

    /**
     * Moves the selection so that the mouse's drag rectangle follows the point. A label moves
     * with its icon because it is selected too; a label of a locked icon stays.
     * 
     * @return true if anything moved
     */
    public boolean moveSelectedEntries(VmWorldPoint wp) throws Exception
    {
        Mouse mx = app.getVm().getMouse();
        if (mx.dragRect_wp == null)
            return false;
        // The offset keeps the mouse at the same place in the drag rectangle: wp.x 120, leftoff 20
        // and dragRect.x 90 give dx 10.
        int dx = wp.x - mx.leftoff_wp - mx.dragRect_wp.x;
        int dy = wp.y - mx.topoff_wp - mx.dragRect_wp.y;
        if (dx == 0 && dy == 0)
            return false;
        boolean moved = false;
        Vector<PageEntry> entries = entries();
        for (int i = 0; i < entries.size(); i++)
        {
            PageEntry pe = entries.elementAt(i);
            if (!pe.selected() || pe instanceof Connector || !modelInfo.isVisible(pe) || !pe.canMove())
                continue;
            if (pe.isText() && ((TextInfo) pe).owner != null && !((TextInfo) pe).owner.canMove())
                continue;
            pe.translate(this, dx, dy);
            moved = true;
        }
        // The rectangle moves even when no entry did, so the next drag event measures only the
        // further step.
        mx.dragRect_wp.translate(dx, dy);
        return moved;
    }

    /**
     * Centres the entry being dragged from the toolbar, and its label, on the point.
     */
    public void moveDragEntry(Point viewPt) throws Exception
    {
        if (dragEntry == null)
            return;
        VmWorldPoint c = dragEntry.getCenter();
        moveWithLabel(dragEntry, viewPt.x - c.x, viewPt.y - c.y);
        repair();
    }

    /**
     * Ends a drag from the toolbar; called after every release of a tool button.
     */
    public void endDragEntry() throws Exception
    {
        if (dragEntry != null)
        {
            if (gridOn)
                snapToGridSelectedEntries();
            dragEntry = null;
            // Layout changes pass false to setModify; changes of structure (structureChanged) pass
            // true.
            modelInfo.getFlowchart().setModify(false);
            repair();
        }
    }

    public void snapToGridSelectedEntries() throws Exception
    {
        Vector<PageEntry> icons = modelInfo.getSelectedIcons();
        for (int i = 0; i < icons.size(); i++)
        {
            PageEntry pe = icons.elementAt(i);
            if (!(pe instanceof Connector) && pe.canMove())
                pe.snapToGrid(this);
        }
        repair();
    }

    private Vector<PageEntry> alignableEntries() throws Exception
    {
        Vector<PageEntry> list = new Vector<PageEntry>();
        Vector<PageEntry> icons = modelInfo.getSelectedIcons();
        for (int i = 0; i < icons.size(); i++)
        {
            PageEntry pe = icons.elementAt(i);
            if (pe.canAlign() && pe.canMove() && !(pe instanceof Connector))
                list.addElement(pe);
        }
        return list;
    }

    /**
     * Lines the selected entries up on the outermost edge among them.
     * 
     * @param side 12 bottom, 13 top, 14 left, 15 right
     */
    public void arrangeEntries(int side) throws Exception
    {
        Vector<PageEntry> list = alignableEntries();
        if (list.size() < 2)
            return;
        int where = 0;
        for (int i = 0; i < list.size(); i++)
        {
            Rectangle r = list.elementAt(i).getBounds();
            // The edge is taken from each entry's bounds. Left or top keeps the smallest value,
            // right or bottom the largest: left edges at 10, 40 and 25 align on 10.
            int v = side == Cn.ACT_ALIGN_LEFT ? r.x : side == Cn.ACT_ALIGN_RIGHT ? r.x + r.width
                : side == Cn.ACT_ALIGN_TOP ? r.y : r.y + r.height;
            boolean low = side == Cn.ACT_ALIGN_LEFT || side == Cn.ACT_ALIGN_TOP;
            if (i == 0 || (low ? v < where : v > where))
                where = v;
        }
        for (int i = 0; i < list.size(); i++)
            list.elementAt(i).alignObj(this, where, side);
        modelInfo.getFlowchart().setModify(false);
        repair();
    }

    /**
     * Spaces the centres of the selected entries evenly between the first and the last.
     */
    private void distribute(boolean horizontal) throws Exception
    {
        Vector<PageEntry> list = alignableEntries();
        int n = list.size();
        // With fewer than 3 entries there is nothing between the first and the last to move.
        if (n < 3)
            return;
        PageEntry[] sorted = list.toArray(new PageEntry[n]);
        java.util.Arrays.sort(sorted, (p, q) -> {
            try
            {
                // An entry whose centre cannot be read sorts as equal to the others.
                return horizontal ? p.getCenter().x - q.getCenter().x : p.getCenter().y - q.getCenter().y;
            }
            catch (Exception ex)
            {
                return 0;
            }
        });
        VmWorldPoint first = sorted[0].getCenter();
        VmWorldPoint last = sorted[n - 1].getCenter();
        for (int i = 1; i < n - 1; i++)
        {
            VmWorldPoint c = sorted[i].getCenter();
            if (horizontal)
                moveWithLabel(sorted[i], first.x + (last.x - first.x) * i / (n - 1) - c.x, 0);
            else
                moveWithLabel(sorted[i], 0, first.y + (last.y - first.y) * i / (n - 1) - c.y);
        }
    }

    /**
     * The Arrange, Align, Distribute and Snap to Grid commands; the codes are Cn.ACT_*.
     */
    public void doAction(int code) throws Exception
    {
        switch (code)
        {
            case Cn.ACT_ARRANGE_ENTRIES_FRONT:
                modelInfo.frontSelectedEntries();
                break;
            case Cn.ACT_ARRANGE_ENTRIES_BACK:
                modelInfo.backSelectedEntries();
                break;
            case Cn.ACT_ALIGN_BOT:
            case Cn.ACT_ALIGN_TOP:
            case Cn.ACT_ALIGN_LEFT:
            case Cn.ACT_ALIGN_RIGHT:
                arrangeEntries(code);
                break;
            case Cn.ACT_DISTRIBUTE_HOR:
            case Cn.ACT_DISTRIBUTE_VER:
                distribute(code == Cn.ACT_DISTRIBUTE_HOR);
                break;
            case Cn.ACT_SNAP_TO_GRID:
                snapToGridSelectedEntries();
                break;
        }
        // Every code, even one not handled above, marks the flowchart modified and repairs the
        // page.
        modelInfo.getFlowchart().setModify(false);
        repair();
    }

    public void scrollIntoView(PageEntry pe) throws Exception
    {
        if (pe != null)
        {
            updatePreferredSize();
            revalidate();
            scrollRectToVisible(pe.getBounds());
        }
    }

    public void scrollIntoView(Vector<PageEntry> list) throws Exception
    {
        Rectangle r = null;
        for (int i = 0; i < list.size(); i++)
            r = (r == null) ? list.elementAt(i).getBounds() : r.union(list.elementAt(i).getBounds());
        if (r != null)
        {
            updatePreferredSize();
            revalidate();
            scrollRectToVisible(r);
        }
    }

    /////////////////////////////////////////////////////////////////////
    // STRUCTURE COMMANDS
    /////////////////////////////////////////////////////////////////////

    private Flowchart fc()
    {
        return modelInfo.getFlowchart();
    }

    /**
     * The flowchart changed shape: bundles, every open page and the equations follow.
     */
    private void structureChanged() throws Exception
    {
        Flowchart fc = fc();
        fc.getTopModel().updateBundles();
        fc.repairAll();
        fc.setModify(true);
    }

    public boolean canDeleteSelected() throws Exception
    {
        Vector<PageEntry> icons = modelInfo.getSelectedIcons();
        for (int i = 0; i < icons.size(); i++)
            if (icons.elementAt(i).canDelete())
                return true;
        return false;
    }

    public void deleteSelected() throws Exception
    {
        // Text editing must end first. Text that is refused stops the delete.
        if (!setTextCursorEntry(null, 0, 0, 0))
            return;
        Vector<PageEntry> icons = modelInfo.getSelectedIcons();
        boolean deleted = false;
        for (int i = 0; i < icons.size(); i++)
        {
            PageEntry pe = icons.elementAt(i);
            // an earlier delete may have taken it along already
            if (modelInfo.localEntries().contains(pe) && pe.canDelete())
            {
                closeWindows(pe);
                pe.delete(modelInfo);
                deleted = true;
            }
        }
        if (deleted)
            structureChanged();
    }

    /**
     * Makes an alias of each selected reservoir, formula and flow, a little below and to the
     * right, and selects the aliases.
     */
    public void makeAlias() throws Exception
    {
        Vector<PageEntry> icons = modelInfo.getSelectedIcons();
        Vector<PageEntry> made = new Vector<PageEntry>();
        for (int i = 0; i < icons.size(); i++)
        {
            PageEntry pe = icons.elementAt(i);
            if (!(pe.isReservoir() || pe.isConverter() || pe.isFlow()))
                continue;
            // An alias always points to the original, even when made from another alias.
            PageEntry org = pe.getOriginal();
            PageEntry alias = pe.newCopy();
            alias.isAliasTo = org;
            // The bounds copied from the original are dropped, so the alias measures itself.
            alias.sizeChanged();
            org.aliases.addElement(alias);
            modelInfo.addEntry(alias);
            // The label is an entry of its own and has to be added too.
            if (alias.nameEntry != null)
                modelInfo.addEntry(alias.nameEntry);
            moveWithLabel(alias, 30, 30);
            made.addElement(alias);
        }
        if (made.isEmpty())
            return;
        selectAll(false);
        for (int i = 0; i < made.size(); i++)
            made.elementAt(i).select(true);
        fc().setModify(false);
        repair();
    }

    public boolean canFindOriginal() throws Exception
    {
        PageEntry pe = getSelectedIcon();
        return pe != null && pe.isAliasTo != null;
    }

    public void findOriginal() throws Exception
    {
        if (canFindOriginal())
            fc().showEntry(getSelectedIcon().getOriginal());
    }

    private Vector<PageEntry> movableSelection() throws Exception
    {
        Vector<PageEntry> list = modelInfo.getSelectedIcons();
        ModelInfo.verifyMovableEntries(list);
        return list;
    }

    public boolean canGroupSelected() throws Exception
    {
        return !movableSelection().isEmpty();
    }

    /**
     * Puts the selection into a new submodel placed at its centre.
     */
    public void groupSelected() throws Exception
    {
        Vector<PageEntry> list = movableSelection();
        if (list.isEmpty())
            return;
        Rectangle r = null;
        for (int i = 0; i < list.size(); i++)
            r = (r == null) ? list.elementAt(i).getBounds() : r.union(list.elementAt(i).getBounds());
        // The submodel sits at the centre of the selection's union: bounds 10, 20, 100 by 60 put
        // it at 60, 50.
        ModelInfo sub = new ModelInfo(modelInfo, r.x + r.width / 2, r.y + r.height / 2);
        ModelInfo.moveEntries(modelInfo, sub, list);
        Vector<PageEntry> moved = sub.localEntries();
        // The moved entries are deselected so that only the new submodel stays selected.
        for (int i = 0; i < moved.size(); i++)
            moved.elementAt(i).select(false);
        selectAll(false);
        sub.select(true);
        structureChanged();
    }

    public boolean canUngroupSelected() throws Exception
    {
        PageEntry pe = getSelectedIcon();
        return pe != null && pe.isModel() && pe.isAliasTo == null;
    }

    /**
     * Puts the entries of the selected submodel back on this page where they are, and deletes
     * the submodel. Aliases it made of entries on this page fall on them and merge.
     */
    public void ungroupSelected() throws Exception
    {
        if (!canUngroupSelected())
            return;
        ModelInfo sub = (ModelInfo) getSelectedIcon();
        // The list is copied because moving entries out changes sub's own list.
        ModelInfo.moveEntries(sub, modelInfo, new Vector<PageEntry>(sub.localEntries()));
        selectAll(false);
        // Windows are closed before the submodel is deleted, its nested submodels' too.
        closeWindows(sub);
        sub.delete(modelInfo);
        structureChanged();
    }

    /** Closes the window of a submodel that goes, and those of the submodels inside it. */
    private static void closeWindows(PageEntry pe) throws Exception
    {
        if (!pe.isModel())
            return;
        if (((ModelInfo) pe).getModelPanel() != null)
            ((ModelInfo) pe).getModelPanel().closeIt();
        for (PageEntry inner : ((ModelInfo) pe).localEntries())
            closeWindows(inner);
    }

    public boolean canMoveToParent() throws Exception
    {
        return fc().findParentModel(modelInfo) != null && !movableSelection().isEmpty();
    }

    public void moveToParent() throws Exception
    {
        ModelInfo parent = fc().findParentModel(modelInfo);
        Vector<PageEntry> list = movableSelection();
        if (parent == null || list.isEmpty())
            return;
        ModelInfo.moveEntries(modelInfo, parent, list);
        // Entries moved to the parent page are deselected there.
        for (int i = 0; i < list.size(); i++)
            list.elementAt(i).select(false);
        structureChanged();
    }

    /**
     * With icons selected the image is theirs, otherwise it is the page's background.
     * 
     * @param importing true to import, false to remove
     */
    public boolean canImportImage(boolean importing) throws Exception
    {
        Vector<PageEntry> icons = modelInfo.getSelectedIcons();
        // With nothing selected, an import is always possible, and a removal only when the page
        // has a background image.
        if (icons.isEmpty())
            return importing || modelInfo.getBackgroundImage() != null;
        for (int i = 0; i < icons.size(); i++)
        {
            PageEntry pe = icons.elementAt(i);
            if (pe.canImportImage() && (importing || pe.hasImportedImage()))
                return true;
        }
        return false;
    }

    /**
     * @param f the image file, or null to remove the image
     */
    public void importImage(File f) throws Exception
    {
        Vector<PageEntry> icons = modelInfo.getSelectedIcons();
        if (icons.isEmpty())
            modelInfo.setBackgroundImage(f);
        for (int i = 0; i < icons.size(); i++)
        {
            PageEntry pe = icons.elementAt(i);
            if (pe.canImportImage())
                pe.setImportedImage(f);
        }
        fc().repairAll();
        repair();
    }

    /////////////////////////////////////////////////////////////////////
    // TEXT
    /////////////////////////////////////////////////////////////////////

    /**
     * Starts or moves text editing in te; with null, ends editing and takes the text. An empty
     * free text is deleted when its editing ends.
     * 
     * @return false if the edited text was refused; editing then goes on
     */
    public boolean setTextCursorEntry(TextInfo te, int x, int y, int clickCount) throws Exception
    {
        // The same entry just moves its cursor. A different one (or null) first commits the text
        // being edited.
        if (textCursorEntry != null && textCursorEntry != te)
        {
            TextInfo old = textCursorEntry;
            if (!old.commitEditing())
            {
                repair();
                return false;
            }
            textCursorEntry = null;
            // The contains test keeps a text that is already gone from being deleted twice.
            if (old.owner == null && old.getString().length() == 0 && modelInfo.localEntries().contains(old))
                old.delete(modelInfo);
            repair();
        }
        if (te != null)
        {
            te.placeCursor(x, clickCount);
            textCursorEntry = te;
            // Focus is needed for keyTyped and keyPressed to reach the text.
            requestFocusInWindow();
            repair();
        }
        return true;
    }

    public void applyAttributesToAllTextElements(String fontName, int fontStyle, int fontSize, int showBackground, Color fg, Color bg) throws Exception
    {
        Vector<PageEntry> entries = entries();
        for (int i = 0; i < entries.size(); i++)
        {
            PageEntry pe = entries.elementAt(i);
            if (pe.isText())
                ((TextInfo) pe).applyAttributes(fontName, fontStyle, fontSize, showBackground, fg, bg);
        }
        repair();
    }

    /////////////////////////////////////////////////////////////////////
    // OTHER
    /////////////////////////////////////////////////////////////////////

    public boolean getGridOn()
    {
        return gridOn;
    }

    public void setGridOn(boolean on)
    {
        gridOn = on;
        repaint();
    }

    /**
     * While locked, the page takes no mouse or key input.
     */
    public void setLocked(boolean on)
    {
        locked = on;
    }

    public Toolbar getCurToolbar()
    {
        ModelPanel mp = modelInfo.getModelPanel();
        return mp != null ? mp.getToolbar() : null;
    }

    private Tool curTool() throws Exception
    {
        Toolbar tb = getCurToolbar();
        // A locked page has no tool, so the mouse handlers below do nothing.
        return (tb != null && !locked) ? tb.getCurTool() : null;
    }

    /////////////////////////////////////////////////////////////////////
    // EVENTS: the current tool does the work
    /////////////////////////////////////////////////////////////////////

    public void mousePressed(MouseEvent e)
    {
        try
        {
            requestFocusInWindow();
            // The flowchart learns that the page pressed last is the active one.
            fc().activeView = this;
            Tool tool = curTool();
            if (tool != null)
                tool.pageMouseDown(e);
        }
        catch (Exception ex)
        {
            app.debug.report(ex);
        }
    }

    public void mouseReleased(MouseEvent e)
    {
        try
        {
            Tool tool = curTool();
            if (tool != null)
                tool.pageMouseUp(e);
        }
        catch (Exception ex)
        {
            app.debug.report(ex);
        }
    }

    public void mouseDragged(MouseEvent e)
    {
        try
        {
            Tool tool = curTool();
            if (tool != null)
                tool.pageMouseDrag(e);
        }
        catch (Exception ex)
        {
            app.debug.report(ex);
        }
    }

    public void mouseMoved(MouseEvent e)
    {
        try
        {
            Tool tool = curTool();
            if (tool != null)
                tool.pageMouseMove(e);
        }
        catch (Exception ex)
        {
            app.debug.report(ex);
        }
    }

    public void mouseClicked(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}

    /**
     * Keys edit the text that has the cursor; without one, Delete and Backspace delete the
     * selection.
     */
    public void keyPressed(KeyEvent e)
    {
        try
        {
            if (locked)
                return;
            TextInfo te = textCursorEntry;
            int code = e.getKeyCode();
            boolean shift = e.isShiftDown();
            if (te == null)
            {
                if (code == KeyEvent.VK_DELETE || code == KeyEvent.VK_BACK_SPACE)
                {
                    deleteSelected();
                    e.consume();
                }
                return;
            }
            switch (code)
            {
                case KeyEvent.VK_LEFT: te.moveCaret(te.getCaret() - 1, shift); break;
                case KeyEvent.VK_RIGHT: te.moveCaret(te.getCaret() + 1, shift); break;
                case KeyEvent.VK_HOME: te.moveCaret(0, shift); break;
                case KeyEvent.VK_END: te.moveCaret(Integer.MAX_VALUE, shift); break;
                case KeyEvent.VK_BACK_SPACE: te.deleteChar(false); break;
                case KeyEvent.VK_DELETE: te.deleteChar(true); break;
                case KeyEvent.VK_ENTER: setTextCursorEntry(null, 0, 0, 0); break;
                case KeyEvent.VK_ESCAPE:
                    // Escape drops the edit without committing it. Like Enter, it deletes a free
                    // text left empty.
                    te.cancelEditing();
                    textCursorEntry = null;
                    if (te.owner == null && te.getString().length() == 0)
                        te.delete(modelInfo);
                    break;
                // Other keys are not consumed and the page is not repainted.
                default: return;
            }
            e.consume();
            repair();
        }
        catch (Exception ex)
        {
            app.debug.report(ex);
        }
    }

    public void keyTyped(KeyEvent e)
    {
        char c = e.getKeyChar();
        // Control characters below space, DEL and undefined chars are not inserted, nor are Ctrl
        // or Meta shortcuts. Backspace and Delete are handled in keyPressed.
        if (textCursorEntry != null && !locked && c >= ' ' && c != KeyEvent.VK_DELETE && c != KeyEvent.CHAR_UNDEFINED
            && !e.isControlDown() && !e.isMetaDown())
        {
            textCursorEntry.insertText(String.valueOf(c));
            e.consume();
            repair();
        }
    }

    public void keyReleased(KeyEvent e) {}
}
