package ixvaNor;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Text tool: a click on a text entry puts the text cursor in it, a click on empty space makes a
 * new free text there. The toolbar locks this tool on, so it stays active until another tool is
 * chosen.
 */
class TextTool extends Tool {

	public TextTool(Toolbar tb) {
		super("text", tb);
	}

	/**
	 * addTextInfo - make a new free text at wp, select it and put the text cursor in it.
	 */
	private TextInfo addTextInfo(PageView view, VmWorldPoint wp, int clickCount) throws Exception {
		TextInfo pe = new TextInfo(view.modelInfo, wp.x, wp.y, false);
		// The new text is selected first, so snapToGridSelectedEntries moves it.
		view.select(pe, true);
		if (view.getGridOn()) {
			view.snapToGridSelectedEntries();
		}
		pe.getFlowchart().setModify(true);
		Mouse mx = app.getVm().getMouse();
		Rectangle r = pe.getBounds();
		// The cursor goes at the left edge, which gives index 0 in the new empty text.
		view.setTextCursorEntry(pe, r.x, r.y, clickCount);
		mx.state = Mouse.MOUSE_DRAG_TEXT;
		view.repair();
		return pe;
	}

	private void textMouseDown(PageView view, MouseEvent e) throws Exception {
		Mouse mx = app.getVm().getMouse();
		mx.setView(view);
		if (view.modelInfo != null) {
			VmWorldPoint wp = new VmWorldPoint(e.getX(), e.getY());
			PageEntry clicked = view.getEntryAtPosition(wp, false);
			if (clicked != null && clicked.isText()) {
				// move the text cursor, or put it in another text
				if (view.setTextCursorEntry((TextInfo) clicked, wp.x, wp.y, e.getClickCount()))
					mx.state = Mouse.MOUSE_DRAG_TEXT;
			}
			else if (clicked == null && view.setTextCursorEntry(null, 0, 0, 0)) {
				view.selectAll(false);
				addTextInfo(view, wp, e.getClickCount());
			}
		}
	}

	/**
	 * mouseUp - place a new text where a drag from the tool ended.
	 */
	@Override
	public void mouseUp(MouseEvent e) {
		try {
			myToolbar.view.endDragEntry();
			if (dragged) {
				Point p = myToolbar.toolPtToViewPt(this, e.getPoint());
				// Shifts the event from tool coordinates to view coordinates before it is handled
				// as a page click.
				e.translatePoint(p.x - e.getX(), p.y - e.getY());
				textMouseDown(myToolbar.view, e);
				myToolbar.view.requestFocus();
			}
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	}

	@Override
	public boolean pageMouseDown(MouseEvent e) throws Exception {
		textMouseDown(myToolbar.view, e);
		return true;
	}

	@Override
	public void pageMouseDrag(MouseEvent e) throws Exception {
		Mouse mx = app.getVm().getMouse();
		PageView view = myToolbar.view;
		if (mx.state == Mouse.MOUSE_DRAG_TEXT && view.textCursorEntry != null) {
			view.textCursorEntry.dragTextCursor(e.getX(), e.getY());
			view.repair();
		}
	}

	@Override
	public void pageMouseUp(MouseEvent e) throws Exception {
		Mouse mx = app.getVm().getMouse();
		mx.setView(null);
		// Resetting the state stops later drags from moving a caret.
		mx.state = Mouse.MOUSE_NONE;
	}

	@Override
	public void pageMouseMove(MouseEvent e) throws Exception {
		myToolbar.view.adjustCursor(new VmWorldPoint(e.getX(), e.getY()), false);
	}
}
