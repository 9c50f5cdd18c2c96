/*
 * Tool that places a converter. A page click creates one at the click point, and the tool ends
 * unless control is held. A drag from the toolbar creates the converter once and then moves it
 * with the pointer.
 */
package ixvaNor;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import elvimex.ElviMex;
import elvimex.UndoManager1;

class ConverterTool extends Tool {

    public ConverterTool(Toolbar tb) {
        super("formula", tb);
    }

    /**
     * Clears the selection, creates the converter and selects it. It then repairs the view, snaps
     * the converter to the grid when the grid is on, and marks the flowchart modified. Returns
     * null when the view has no model.
     */
    private ConverterInfo converterMouseDown(PageView view, VmWorldPoint wp)
            throws Exception {
        ConverterInfo pe = null;
        if (view.modelInfo != null) {
            ModelInfo modelInfo = view.modelInfo;
            Vector<PageEntry> before = ModelInfo.cloneEntries(view.modelInfo.getAllIcons());
            view.selectAll(false);
            pe = new ConverterInfo(view.modelInfo, wp.x, wp.y);
            view.select(pe, true);
            view.repair();
            if (view.getGridOn())
                view.snapToGridSelectedEntries();
            pe.getFlowchart().setModify(true);
            ModelInfo modelInfo1 = view.modelInfo;
            Vector<PageEntry> after = ModelInfo.cloneEntries(view.modelInfo.getAllIcons());
            UndoManager1 um = null;
            if (um != null)
                um.addElement(new UndoFlowchart(view, before, after));
        }
        return pe;
    }

    public boolean pageMouseDown(MouseEvent e) throws Exception {
        if (!super.pageMouseDown(e))
            return false;
        VmWorldPoint wp = new VmWorldPoint(e.getX(), e.getY());
        converterMouseDown(myToolbar.view, wp);
        if (!e.isControlDown())
            myToolbar.toolFinished();
        return true;
    }

    public void mouseDragged(MouseEvent me) {
        super.mouseDragged(me);
        try {
            if (dragged) {
                Point viewPt = myToolbar.toolPtToViewPt(this, me.getPoint());

                // The converter is created only on the first drag event, and later events just
                // move it.
                if (myToolbar.view.dragEntry == null) {
                    VmWorldPoint wp = new VmWorldPoint(viewPt.x, viewPt.y);
                    myToolbar.view.dragEntry = converterMouseDown(myToolbar.view, wp);
                }
                // Undo is off while the entry is moved, and the previous setting is restored
                // afterwards.
                boolean oldEnabled = ElviMex.app.setUndoEnabled(false);
                myToolbar.view.moveDragEntry(viewPt);
                myToolbar.view.refresh();
                myToolbar.view.scrollIntoView(myToolbar.view.dragEntry);
                ElviMex.app.setUndoEnabled(oldEnabled);
            }
        } catch (Exception ex) {
            app.debug.report(ex);
        }
    }
}
