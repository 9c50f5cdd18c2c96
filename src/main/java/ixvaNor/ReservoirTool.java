/*
 * Places a new reservoir entry on the page at the mouse position, either on a single click or when
 * a drag first starts, and the drag then moves it. Both paths go through reservoirMouseDown, which
 * clears the selection, creates an entry named "R1", selects it and snaps it to the grid when the
 * grid is on. The drag path keeps the new entry in the view's dragEntry, so later drag events only
 * move it and create no more.
 */
package ixvaNor;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import elvimex.ElviMex;
import elvimex.UndoManager1;

class ReservoirTool extends Tool {

    public ReservoirTool(Toolbar tb) {
        super("reservoir", tb);
    }

    /**
     * Returns null and changes nothing when the view has no model; the icon lists are cloned once
     * before and once after the new entry is added.
     */
    private ReservoirInfo reservoirMouseDown(PageView view, VmWorldPoint wp) throws Exception {
        ReservoirInfo pe = null;
        if (view.modelInfo != null) {
            view.selectAll(false);
            Vector<PageEntry> before = ModelInfo.cloneEntries(view.modelInfo.getAllIcons());
            pe = new ReservoirInfo(view.modelInfo, "R1", wp.x, wp.y);
            view.select(pe, true);
            view.repair();
            if (view.getGridOn()) view.snapToGridSelectedEntries();
            pe.getFlowchart().setModify(true);
            Vector<PageEntry> after = ModelInfo.cloneEntries(view.modelInfo.getAllIcons());
            UndoManager1 um = null;
            if (um != null)
                um.addElement(new UndoFlowchart(view, before, after));
        }
        return pe;
    }

    public boolean pageMouseDown(MouseEvent e) throws Exception {
        if (!super.pageMouseDown(e)) return false;
        VmWorldPoint wp = new VmWorldPoint(e.getPoint());
        reservoirMouseDown(myToolbar.view, wp);
        // Holding Control keeps this tool active for more placements; otherwise control goes back
        // to the toolbar.
        if (!e.isControlDown()) myToolbar.toolFinished();
        return true;
    }

    public void mouseDragged(MouseEvent me) {
        super.mouseDragged(me);
        try {
            if (dragged) {
                Point viewPt = myToolbar.toolPtToViewPt(this, me.getPoint());
                if (myToolbar.view.dragEntry == null) {
                    VmWorldPoint wp = new VmWorldPoint(viewPt.x, viewPt.y);
                    myToolbar.view.dragEntry = reservoirMouseDown(myToolbar.view, wp);
                }
                // Undo is switched off while the entry moves and then set back to whatever it was
                // before.
                boolean oldEnabled = ElviMex.app.setUndoEnabled(false);
                myToolbar.view.moveDragEntry(viewPt);
                myToolbar.view.refresh();
                myToolbar.view.scrollIntoView(myToolbar.view.dragEntry);
                ElviMex.app.setUndoEnabled(oldEnabled);
            }
        }
        catch (Exception ex) {
            app.debug.report(ex);
        }
    }

}
