package ixvaNor;

import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * Tool that creates multi-line text boxes, either where the page is clicked or where a drag from
 * the tool button is released.
 */
class MultiLineTextTool extends Tool {

	// ---------------- constructor ----------------

	/**
	 * Constructor: create a new multi-line text tool.
	 */

	public MultiLineTextTool(Toolbar tb) {
		super("multiline", tb);
	}

	// ---------------- methods ----------------

	/**
	 * addMultiTextInfo
	 * 
	 * @param view PageView the mouse was down in
	 * @param wp   location to put the new icon
	 * @return the new MultiTextInfo
	 */

	public MultiTextInfo addMultiTextInfo(PageView view, VmWorldPoint wp) throws Exception {
		// create a new PageEntry and add it to the modelInfo
		MultiTextInfo pe = new MultiTextInfo(view.modelInfo, wp.x, wp.y);
		// Selected so that the grid snap moves only this box; textMouseDown clears the old
		// selection before calling this.
		view.select(pe, true);
		view.repair();

		// if grid is on, then snap new entries to it
		if (view.getGridOn()) {
			view.snapToGridSelectedEntries();
		}

		// dirty this model
		pe.getFlowchart().setModify(true);

		return pe;
	}

	/**
	 * textMouseDown - Mouse went down; deal with it.
	 * 
	 * @param view PageView
	 * @param e    MouseEvent
	 */

	private void textMouseDown(PageView view, MouseEvent e) throws Exception {

		// set the Mouse view to the underlying view
		Mouse mx = app.getVm().getMouse();
		// The Mouse view must be set here; textMouseDrag ignores drags while it is null.
		mx.setView(view);
		// This dereferences modelInfo, so the view must already have a model when this method is
		// entered.
		JPanel cont = view.modelInfo.getModelPanel();

		if (view.modelInfo != null) {

			// remove selection
			view.selectAll(false);
			view.repair();

			// get the source entry clicked on (NULL if none)
			int winx, winy;
			winx = e.getX();
			winy = e.getY();
			VmWorldPoint wp = new VmWorldPoint(winx, winy);
			PageEntry clicked = view.getEntryAtPosition(wp, false);

			// A text item gets the text cursor, any other item is left alone, and an empty spot
			// gets a new box.
			if (clicked != null) {
				// if clicked on a text item, move the text cursor
				if (clicked.isText() && cont != null) {
					view.setTextCursorEntry(((TextInfo) clicked), wp.x, wp.y, e.getClickCount());
					// While this state holds, later drags move the text cursor.
					mx.state = Mouse.MOUSE_DRAG_TEXT;
				}
			} // end if clicked != null
			else {
				// create a new MultiTextInfo item
				addMultiTextInfo(view, wp);

				// update the view
				view.repair();
			}

		}
	}

	// ---------------- mouseUp ----------------

	/**
	 * mouseUp - place a new text box where a drag from the tool ended.
	 * 
	 * @param e MouseEvent
	 */

	@Override
	public void mouseUp(MouseEvent e) {
		try {
			if (dragged) {
				ModelPanel modelPanel = myToolbar.view.modelInfo.getModelPanel();
				// Shifts the event in place from toolbar coordinates into page coordinates using
				// the scroll offsets, less a fixed 27 vertically. Example: scroll (40, 100) turns
				// the point (10, 10) into (50, 83).
				e.translatePoint(modelPanel.getHScroll(), modelPanel.getVScroll() - 27);
				textMouseDown(myToolbar.view, e);
				myToolbar.toolFinished();
			}
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	} // end mouseUp()

	/**
	 * pageMouseDown
	 * 
	 * @param e MouseEvent
	 * @return boolean true if it's been handled
	 */

	@Override
	public boolean pageMouseDown(MouseEvent e) {
		try {
			textMouseDown(myToolbar.view, e);
			// Holding Ctrl keeps the tool active for more boxes.
			if (!e.isControlDown()) {
				myToolbar.toolFinished();
			}
		} catch (Exception ex) {
			app.debug.report(ex);
		}

		// handled
		return true;
	} // end pageMouseDown()

	// ---------------- textMouseDrag ----------------

	/**
	 * textMouseDrag - Mouse is being dragged; deal with it.
	 * 
	 * @param view PageView
	 * @param e    MouseEvent
	 */

	private void textMouseDrag(PageView view, MouseEvent e) {
		try {
			// see what state we are in
			Mouse mx = app.getVm().getMouse();
			if (mx.getView() == null) {
				return;
			}

			if (mx.state == Mouse.MOUSE_DRAG_TEXT) {
				if (view.textCursorEntry == null) {
					return;
				}
				view.textCursorEntry.dragTextCursor(e.getX(), e.getY());
				view.repair();
			}
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	}

	/**
	 * pageMouseDrag
	 * 
	 * @param e MouseEvent
	 */

	@Override
	public void pageMouseDrag(MouseEvent e) {
		try {
			textMouseDrag(myToolbar.view, e);
			// The tool finishes on the first drag event unless Ctrl is held.
			if (!e.isControlDown()) {
				myToolbar.toolFinished();
			}
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	} // end pageMouseDrag()

	// ---------------- pageMouseMove ----------------

	/**
	 * pageMouseMove
	 * 
	 * @param e MouseEvent
	 */

	@Override
	public void pageMouseMove(MouseEvent e) {
		try {
			VmWorldPoint wp = new VmWorldPoint(e.getX(), e.getY());
			myToolbar.view.adjustCursor(wp, false);
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	} // end pageMouseMove
} // end MultiLineTextTool

/////////////////////////////////////////////////////////////////////
//End of MultiLineTextTool.java     
/////////////////////////////////////////////////////////////////////
