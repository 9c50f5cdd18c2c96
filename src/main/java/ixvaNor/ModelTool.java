package ixvaNor;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Vector;

import elvimex.UndoManager1;

/**
 * Toolbar tool that adds a new submodel icon to the page, either where the page is clicked or
 * where a drag from the tool button moves.
 */
class ModelTool extends Tool {

	// ---------------- constructor ----------------

	/**
	 * Constructor: create the submodel tool.
	 */

	public ModelTool(Toolbar tb) {
		super("submodel", tb);
	}

	// ---------------- methods ----------------

	/**
	 * modelMouseDown - add a new submodel icon at the given position.
	 * 
	 * @param view PageView the mouse was down in
	 * @param wp   location to put the new icon
	 * @return the new ModelInfo, or null if the view has no model
	 */

	private ModelInfo modelMouseDown(PageView view, VmWorldPoint wp) throws Exception {
		// create a new PageEntry and add it to the modelInfo
		ModelInfo pe = null;
		if (view.modelInfo != null) {

			// vector of old state
			ModelInfo modelInfo = view.modelInfo;
			// Snapshot of the icons taken before any change, so an undo step can hold both the old
			// and the new state.
			Vector<PageEntry> before = ModelInfo.cloneEntries(view.modelInfo.getAllIcons());

			// remove selection
			view.selectAll(false);

			// add the new entry to the model and select it
			pe = new ModelInfo(view.modelInfo, wp.x, wp.y);
			// The new icon becomes the only selection, so the grid snap below moves only this
			// icon.
			view.select(pe, true);

			view.repair();
			// if grid is on, then snap new entries to it
			if (view.getGridOn()) {
				view.snapToGridSelectedEntries();
			}

			// dirty this model
			pe.getFlowchart().setModify(true);

			// vector of new state
			modelInfo = view.modelInfo;
			Vector<PageEntry> after = ModelInfo.cloneEntries(view.modelInfo.getAllIcons());

			// add undo stack entry
			UndoManager1 um = null;
			if (um != null) {
				um.addElement(new UndoFlowchart(view, before, after));
			}
		}
		return pe;
	}

	// ---------------- pageMouseDown ----------------

	/**
	 * pageMouseDown
	 * 
	 * @param e MouseEvent
	 * @return boolean true if it's been handled
	 */

	@Override
	public boolean pageMouseDown(MouseEvent e) throws Exception {
		// When the base tool reports the event as unhandled, no icon is added.
		if (!super.pageMouseDown(e)) // handle dragging
		{
			return false;
		}

		VmWorldPoint wp = new VmWorldPoint(e.getX(), e.getY());
		modelMouseDown(myToolbar.view, wp);
		// Holding Ctrl keeps the tool active, so several icons can be placed in a row.
		if (!e.isControlDown()) {
			myToolbar.toolFinished();
		}

		// handled
		return true;
	}

	// Drag a new submodel icon from the tool onto the page
	@Override
	public void mouseDragged(MouseEvent me) {
		super.mouseDragged(me);

		try {

			if (dragged) {
				Point viewPt;

				// view Point of mouse
				viewPt = myToolbar.toolPtToViewPt(this, me.getPoint());

				// The icon is created only on the first drag event; later drag events move the
				// same dragEntry.
				if (myToolbar.view.dragEntry == null) {
					// create new icon to be dragged by MouseMove msgs
					VmWorldPoint wp = new VmWorldPoint(viewPt.x, viewPt.y);
					myToolbar.view.dragEntry = modelMouseDown(myToolbar.view, wp);
				}

				// move the entry without recording undo steps
				boolean oldEnabled = app.setUndoEnabled(false);

				myToolbar.view.moveDragEntry(viewPt);

				// Restores the previous undo setting rather than forcing it on, so a caller that
				// had undo disabled keeps it disabled.
				app.setUndoEnabled(oldEnabled);

			}
		}
		catch (Exception ex) {
			app.debug.report(ex);
		}
	}
}

/////////////////////////////////////////////////////////////////////
//End of ModelTool.java
/////////////////////////////////////////////////////////////////////
