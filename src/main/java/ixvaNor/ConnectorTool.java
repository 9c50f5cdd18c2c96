/*
 * Abstract tool that draws a new connector by press, drag and release on a page view. A press
 * (arcMouseDown) selects the entry under the pointer as the source and calls startDragArc, which
 * sets the anchor and drag points in the shared Mouse object, puts both Bezier controls on the
 * press point and switches the mouse to the arc-drag state. Each drag (arcMouseDrag) widens a
 * bounding box, picks the curve's bend point, redraws the rubber arc and highlights the entry
 * under the pointer. A release (arcMouseUp) asks the subclass's canConnect whether the source and
 * the highlighted target may be joined. If so, it builds either a flow with cloud ends or an arc,
 * then selects it and refreshes bundles. The tool fields and the Mouse object both carry state
 * between these calls, so a press must come before the drags and release it serves.
 */
package ixvaNor;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import elvimex.UndoManager1;

abstract class ConnectorTool extends Tool {

    protected ConnectorTool(String name, Toolbar tb) {
        super(name, tb);
    }

    /**
     * Bounding box of pointer positions in the current drag, set to the press point in
     * arcMouseDown and widened by updateMinMax.
     */
    private int minx, miny, maxx, maxy;

    /**
     * Puts both Bezier controls on one point and sets foundArcPoint. From then on the direction
     * check in arcMouseDrag stops, and the bend stays where it is for the rest of the drag.
     */
    private void fixArcPoint(int x, int y) {
        bezCtl1.x = x;
        bezCtl1.y = y;
        bezCtl2.x = x;
        bezCtl2.y = y;
        foundArcPoint = true;
    }

    private VmWorldPoint bezCtl1 = new VmWorldPoint(0, 0);
    private VmWorldPoint bezCtl2 = new VmWorldPoint(0, 0);

    /**
     * Number of pixels the pointer must move back from its farthest reach before the bend is fixed
     * there.
     */
    private final int fudge = 3;
    private boolean foundArcPoint;
    /**
     * Each is 0 until the pointer first moves off the drag start on that axis, then +1 or -1 for
     * the direction it moved.
     */
    private int xDirection, yDirection;

    private void updateMinMax(VmWorldPoint wp) {
        if (wp.x < minx)
            minx = wp.x;
        if (wp.x > maxx)
            maxx = wp.x;
        if (wp.y < miny)
            miny = wp.y;
        if (wp.y > maxy)
            maxy = wp.y;
    }

    private void arcMouseDrag(PageView view, MouseEvent e)
            throws Exception {
        Mouse mx = app.getVm().getMouse();
        if (mx.getView() != null)
            if (mx.state == Mouse.MOUSE_DRAG_ARC) { // dragging a new arc
                // Undo is switched off while the rubber arc is drawn, and the previous setting is
                // put back at the end of the drag step.
                boolean oldEnable = app.setUndoEnabled(false);
                int winx = e.getX(), winy = e.getY();
                VmWorldPoint wp = new VmWorldPoint(winx, winy);
                updateMinMax(wp);
                int wpx = wp.x;
                int wpy = wp.y;
                // With shift held, both controls go to the anchor and the end snaps to the longer
                // axis. For example, with the anchor at (10,10) and the pointer at (50,20), dx=40
                // is larger than dy=10, so the end becomes (50,10), a horizontal line.
                if (e.isShiftDown()) {
                    fixArcPoint(mx.anchor_wp.x, mx.anchor_wp.y);
                    int dx = wp.x - mx.anchor_wp.x;
                    int dy = wp.y - mx.anchor_wp.y;
                    if (Math.abs(dx) > Math.abs(dy))
                        wpy = mx.anchor_wp.y;
                    else
                        wpx = mx.anchor_wp.x;
                } else if (!foundArcPoint) {
                    // Try to get the arc to be some sort of reasonable shape.
                    if (xDirection == 0) {
                        if (wpx > mx.dragpt_wp.x)
                            xDirection = 1;
                        else if (winx < mx.dragpt_wp.x)
                            xDirection = -1;
                    } else if (xDirection > 0) {
                        if (wpx < maxx - fudge)
                            fixArcPoint(wpx, wpy);
                    } else if (xDirection < 0) {
                        if (wpx > minx + fudge)
                            fixArcPoint(wpx, wpy);
                    }
                    if (yDirection == 0) {
                        if (wpy > mx.dragpt_wp.y)
                            yDirection = 1;
                        else if (wpy < mx.dragpt_wp.y)
                            yDirection = -1;
                    } else if (yDirection > 0) {
                        if (wpy < (maxy - fudge))
                            fixArcPoint(wpx, wpy);
                    } else if (yDirection < 0) {
                        if (wpy > (miny + fudge))
                            fixArcPoint(wpx, wpy);
                    }
                }
                VmWorldPoint wp2 = new VmWorldPoint(wpx, wpy);
                mx.drawNewArc(mx.anchor_wp, bezCtl1, bezCtl2, wp2);
                // The entry under the pointer is kept as the highlight entry, and arcMouseUp uses
                // it as the target on release.
                PageEntry high = view.getEntryAtPosition(wp, true);
                mx.setHighlightEntry(high);
                app.setUndoEnabled(oldEnable);
            }
    }

    private void arcMouseDown(PageView view, MouseEvent e)
            throws Exception {
        Mouse mx = app.getVm().getMouse();
        mx.setView(view);
        // MOUSE_DOWN only lasts until startDragArc below switches the state to MOUSE_DRAG_ARC.
        mx.state = Mouse.MOUSE_DOWN;        // started a new arc
        int winx = e.getX(), winy = e.getY();
        minx = winx;
        maxx = winx;
        miny = winy;
        maxy = winy;
        view.selectAll(false);
        VmWorldPoint wp = new VmWorldPoint(winx, winy);
        // The clicked entry becomes the source in arcMouseUp. If the press was on empty space it
        // is null.
        mx.clicked_ = view.getEntryAtPosition(wp, true);
        if (mx.clicked_ != null) {
            PageEntry pe = mx.clicked_;
            view.select(pe, true);
        }
        view.repair();
        startDragArc(view, mx, winx, winy);
        mx.setHighlightEntry(null);
    }

    /**
     * After a drag started from the toolbar, the event is shifted by the panel's scroll offsets
     * and a fixed vertical amount into page coordinates. The arc is then started at that point,
     * and the tool ends.
     */
    public void mouseUp(MouseEvent e) {
        try {
            if (dragged) {
                ModelPanel modelPanel = myToolbar.view.modelInfo.getModelPanel();
                e.translatePoint(modelPanel.getHScroll(), modelPanel.getVScroll() - 27);
                arcMouseDown(myToolbar.view, e);		// eat the mouseUp up
                myToolbar.toolFinished();
            }
        } catch (Exception ex) {
            app.debug.report(ex);
        }
    }

    /**
     * Always returns false. The arc starts only when the superclass accepts the press, and any
     * exception or throwable is caught here.
     */
    public boolean pageMouseDown(MouseEvent e) {
        try {
            try {
                if (super.pageMouseDown(e)) {
                    arcMouseDown(myToolbar.view, e);			// eat the mouseUp up
                    return false;
                }
            } catch (Exception ex) {
                app.debug.report(ex);
                return false;
            }
        } catch (Throwable t) {
            return false;
        }
        return false;
    }

    public void pageMouseDrag(MouseEvent e) throws Exception {
        arcMouseDrag(myToolbar.view, e);
    }

    protected abstract boolean canConnect(PageEntry fromPe, PageEntry toPe)
            throws Exception;

    private void arcMouseUp(PageView view, MouseEvent e)
            throws Exception {
        Mouse mx = app.getVm().getMouse();
        if (mx.getView() == null)
            return;
        // The release only does something while an arc is being dragged. In every case the mouse
        // view and state are reset at the end.
        if (mx.state == Mouse.MOUSE_DRAG_ARC) { // dragging a new arc
            mx.rubArcOff();
            if (view.modelInfo != null) {
                PageEntry fromPe = mx.clicked_;
                PageEntry toPe = mx.getHighlightEntry();
                mx.setHighlightEntry(null);

                // Either end may be null here: a press on empty space gives no source, and a
                // release on empty space gives no target. The subclass decides whether that is
                // allowed.
                if (canConnect(fromPe, toPe)) {
                    int winx = e.getX();
                    int winy = e.getY();
                    PageEntry pe;
                    // Applies the same shift snapping as the drag, so the created end matches the
                    // preview.
                    if (e.isShiftDown()) {
                        int dx = winx - mx.anchor_wp.x;
                        int dy = winy - mx.anchor_wp.y;
                        if (Math.abs(dx) > Math.abs(dy))
                            winy = mx.anchor_wp.y;
                        else
                            winx = mx.anchor_wp.x;
                    }
                    ModelInfo modelInfo = view.modelInfo;
                    Vector<PageEntry> before = ModelInfo.cloneEntries(view.modelInfo.getAllIcons());
                    // For flows, a missing source gets a cloud at the anchor and a missing target
                    // gets a cloud at the release point.
                    if (this instanceof FlowTool) {
                        if (fromPe == null)
                            fromPe = new CloudInfo(view.modelInfo, mx.anchor_wp, false);
                        if (toPe == null) {
                            VmWorldPoint wp = new VmWorldPoint(winx, winy);
                            toPe = new CloudInfo(view.modelInfo, wp, false);
                        }

                        pe = new FlowInfo(view.modelInfo, fromPe, toPe);
                        // Alt also adds an arc from the source to the new flow, with both controls
                        // at pt: the midpoint offset by half the distance times sin and cos of the
                        // slope angle. For example, with fm=(0,0) and to=(80,60), dist=100 and
                        // sin=0.6, so the centre is (40,30) and pt=(70,70).
                        if (e.isAltDown()) {
                            VmWorldPoint fm = fromPe.getCenter();
                            VmWorldPoint to = pe.getCenter();
                            VmWorldPoint center = new VmWorldPoint();
                            double xdist = Math.abs(fm.x - to.x);
                            double ydist = Math.abs(fm.y - to.y);
                            double dist = Math.sqrt((xdist * xdist) + (ydist * ydist));
                            double angleA = Math.asin(ydist / dist);
                            if (fm.x < to.x)
                                center.x = fm.x + (int) (xdist / 2);
                            else
                                center.x = to.x + (int) (xdist / 2);
                            if (fm.y < to.y)
                                center.y = fm.y + (int) (ydist / 2);
                            else
                                center.y = to.y + (int) (ydist / 2);

                            Point pt = new Point();
                            pt.x = center.x + (int) (dist / 2 * Math.sin(angleA));
                            pt.y = center.y + (int) (dist / 2 * Math.cos(angleA));
                            new ArcInfo(view.modelInfo, fromPe, pe, pt, pt);
                        }
                    } else {
                        // Other connectors become arcs with the Bezier controls held by the Mouse
                        // object. Alt makes the arrow excitatory, and control makes it inhibitory.
                        ArcInfo ai = new ArcInfo(view.modelInfo, fromPe, toPe,
                                mx.bezCtl1_wp, mx.bezCtl2_wp);
                        if (e.isAltDown())
                            ai.setArrowMode(ArcInfo.ARROW_EXCITATORY);
                        else if (e.isControlDown())
                            ai.setArrowMode(ArcInfo.ARROW_INHIBITORY);
                        pe = ai;
                    }
                    view.selectAll(false);
                    view.select(pe, true);
                    Flowchart fc = pe.getFlowchart();
                    // Bundles are refreshed on the top model before the target's formula is
                    // checked. The whole flowchart is then repaired, because bundle changes can
                    // reach beyond this view.
                    fc.getTopModel().updateBundles();
                    toPe.getOriginal().checkFormula();
                    fc.repairAll();				// need all for bundles
                    fc.setModify(true);
                    ModelInfo modelInfo1 = view.modelInfo;
                    Vector<PageEntry> after = ModelInfo.cloneEntries(view.modelInfo.getAllIcons());
                    UndoManager1 um = null;
                    if (um != null)
                        um.addElement(new UndoFlowchart(view, before, after));
                }
            }
        }
        mx.setView(null);
        mx.state = Mouse.MOUSE_NONE;        // doing nothing
    }

    public void pageMouseUp(MouseEvent e) throws Exception {
        arcMouseUp(myToolbar.view, e);
        // Holding control on release keeps the tool active for another connector.
        if (!e.isControlDown())
            myToolbar.toolFinished();
    }

    /**
     * Starts a drag at the given point: the anchor, drag point and both controls all begin there.
     * The direction state is cleared so that arcMouseDrag searches for a new bend.
     */
    public void startDragArc(PageView view, Mouse mx, int winx, int winy) {
        mx.anchor_wp = new VmWorldPoint(winx, winy);
        mx.dragpt_wp = new VmWorldPoint(winx, winy);
        bezCtl1 = new VmWorldPoint(winx, winy);
        bezCtl2 = new VmWorldPoint(winx, winy);

        // switch to the arc-dragging state
        mx.state = Mouse.MOUSE_DRAG_ARC;
        xDirection = 0;
        yDirection = 0;
        foundArcPoint = false;
    }
}
