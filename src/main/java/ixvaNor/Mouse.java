package ixvaNor;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import elvimex.ElviMex;

// ---------------- Mouse ----------------
class Mouse {

	// ---------------- methods ----------------

	/**
	 * moveSelected - move the selected objects to the position given by a
	 * device point
	 * 
	 * @param devpt Point new position relative to the view
	 */

	public void moveSelected(Point devpt) throws Exception {
		// The device point is offset by the model panel origin captured in setView; without a
		// view, translatePosition returns a fixed point instead.
		Point newPt = translatePosition(devpt.x, devpt.y);
		VmWorldPoint wp = new VmWorldPoint(newPt);

		view.moveSelectedEntries(wp);
		view.repair();
	}

	/**
	 * Removes the temporary rubber-band clouds and arc from the model. Undo is off during the
	 * deletions so they leave no undo steps, and the previous setting is restored afterward. Only
	 * rubArc is tested; the two clouds are deleted with it.
	 */
	public void rubArcOff() throws Exception {
		if (rubArc != null) {
			boolean oldEnabled = ElviMex.app.setUndoEnabled(false);

			rubFrom.delete(view.modelInfo);
			rubTo.delete(view.modelInfo);
			rubArc.delete(view.modelInfo);
			// Clearing the fields makes a second call do nothing.
			rubFrom = rubTo = null;
			rubArc = null;

			view.repair();
			ElviMex.app.setUndoEnabled(oldEnabled);
		}
	}

	/**
	 * drawNewArc - render a rubber band arc on the current page view in response
	 * to mouse drags
	 * 
	 * @param start start point
	 * @param bez1  first bezier control point
	 * @param bez2  second bezier control point
	 * @param endpt end point
	 */

	public void drawNewArc(VmWorldPoint start, VmWorldPoint bez1, VmWorldPoint bez2, VmWorldPoint endpt) throws Exception {
		// remove the previous lines if necessary
		rubArcOff();

		// save the new points
		anchor_wp = start;
		bezCtl1_wp = bez1;
		bezCtl2_wp = bez2;
		dragpt_wp = endpt;

		// create a new portion
		rubFrom = new CloudInfo(view.modelInfo, anchor_wp, true);
		rubTo = new CloudInfo(view.modelInfo, endpt, true);
		// The arc joins the two temporary clouds, so the rubber band is drawn by ordinary model
		// entries; the next call removes all three through rubArcOff.
		rubArc = new ArcInfo(view.modelInfo, rubFrom, rubTo, bezCtl1_wp, bezCtl2_wp);

		// update display
		view.repair();
	}

	// ---------------- translatePosition ----------------

	/**
	 * translatePosition - offset a point by the location of the view's model
	 * panel
	 * 
	 * @param srcx X coord
	 * @param srcy Y coord
	 * @return the translated point
	 */

	private Point translatePosition(int srcx, int srcy) throws Exception {
		// srcorg_ is null until setView has been given a non-null view.
		if (srcorg_ == null) {
			return new Point(8, 625);
		}
		// Example: with srcorg_ at (10, 20), the device point (5, 5) becomes (15, 25).
		int gx = srcx + srcorg_.x;
		int gy = srcy + srcorg_.y;

		return new Point(gx, gy);
	}

	/**
	 * xorSelectRect - draw a rectangle from the drag anchor (anchor_wp) to the
	 * drag point (dragpt_wp)
	 * 
	 * @param view the view to draw in
	 */

	public void xorSelectRect(PageView view) throws Exception {
		// A zero-size rectangle, as right after startDragSelect, draws nothing.
		if ((anchor_wp.x == dragpt_wp.x) && (anchor_wp.y == dragpt_wp.y)) {
			return;
		}
		view.xorrect(anchor_wp, dragpt_wp);

	}

	// ---------------- setView ----------------

	/**
	 * setView - set the view the mouse is working in.
	 * 
	 * @param src new PageView, or null
	 */

	public void setView(PageView src) throws Exception {
		view = src;
		// Reset first, so a null view leaves no stale origin. The origin is read once here, so
		// later moves of the panel are not reflected.
		srcorg_ = null;
		if (src != null) {
			// A non-null view must already have a modelInfo with a model panel.
			srcorg_ = src.modelInfo.getModelPanel().getLocation();
		}
	}

	// ---------------- getView ----------------

	/**
	 * getView - get the view the mouse is working in.
	 * 
	 * @return the current PageView or null if there isn't one
	 */

	public PageView getView() {
		return (view);
	}

	/**
	 * addRect - add rectangle to drag rectangles.
	 * 
	 * @param rect rectangle to add
	 */

	public void addRect(Rectangle rect) {
		rects.addElement(rect);
	}

	/**
	 * startRects - start drag icons.
	 */

	public void startRects() {
		// Only the combined rectangle is cleared; the rects list is emptied in finishDragObjects.
		dragRect_wp = null;
	}

	/**
	 * finishRects - finish drag icons.
	 * 
	 * @param wp current mouse position
	 */

	public void finishRects(VmWorldPoint wp) throws Exception {
		// Union of all drag rectangles; an empty list leaves dragRect_wp null and all offsets 0.
		for (int i = 0; i < rects.size(); i++) {
			Rectangle r = (Rectangle) rects.elementAt(i);
			if (dragRect_wp == null) {
				dragRect_wp = new Rectangle(r.x, r.y, r.width, r.height);
			} else {
				dragRect_wp = dragRect_wp.union(r);
			}
		}
		if (dragRect_wp != null) {
			// Example: a union at x=10 with width 50 and the mouse at x=30 gives leftoff 20 and
			// rightoff 30.
			leftoff_wp = wp.x - dragRect_wp.x;
			rightoff_wp = (dragRect_wp.x + dragRect_wp.width) - wp.x;
			topoff_wp = wp.y - dragRect_wp.y;
			botoff_wp = (dragRect_wp.y + dragRect_wp.height) - wp.y;
		} else {
			leftoff_wp = 0;
			rightoff_wp = 0;
			topoff_wp = 0;
			botoff_wp = 0;
		}
	}

	/**
	 * setHighlightEntry - set entry being highlighted (typically underneath
	 * selection).
	 * 
	 * @param pe entry to be highlighted, or null if none
	 */

	public void setHighlightEntry(PageEntry pe) throws Exception {
		// The old highlight is dropped when a different entry arrives. A model entry is always
		// dropped, and then set again below when pe is the same entry.
		if ((highlightEntry != null) && ((highlightEntry != pe) || highlightEntry.isModel())) {
			highlightEntry.isHighlighted = false;
			highlightEntry = null;
		}
		// Only these entry kinds are highlighted, and never one that is already selected.
		if ((pe != null) && (pe != highlightEntry) && (pe.isReservoir() || pe.isModel() || pe.isConverter()
				|| pe.isText() || pe.isFlow()) && !pe.selected()) {
			pe.isHighlighted = true;
			highlightEntry = pe;
		}
		// view must be set, because a repaint happens on every call.
		view.repair();
	}

	/**
	 * getHighlightEntry - Get entry being highlighted (typically underneath
	 * selection).
	 */

	public PageEntry getHighlightEntry() {
		return (highlightEntry);
	}

	/**
	 * finishDragObjects - the move is completed; clear the drag rectangles and
	 * the highlight.
	 */

	public void finishDragObjects() throws Exception {
		// The next drag starts from an empty rectangle list.
		rects = new java.util.Vector();
		if (highlightEntry != null) {
			setHighlightEntry(null);
		}
	}

	// ---------------- startDragSelect ----------------

	/**
	 * startDragSelect - create a new lasso selection (drag rectangle).
	 * 
	 * @param albx X-Coord of mouse down
	 * @param alby Y-Coord mouse down
	 */

	public void startDragSelect(int albx, int alby) {
		// The points are changed in place. After drawNewArc, anchor_wp and dragpt_wp are the point
		// objects that were passed to it. Anchor and drag point start out equal, so no rectangle
		// shows until the mouse moves.
		anchor_wp.x = albx;
		anchor_wp.y = alby;
		dragpt_wp.x = albx;
		dragpt_wp.y = alby;
		state = MOUSE_DRAG_SELECT;
	}

	// ---------------- variables ----------------

	// mouse down currently in view
	private PageView view = null;
	// rectangles of objects to drag
	private Vector rects = new Vector();
	// Entry being highlighted (typically underneath selection)
	private PageEntry highlightEntry = null;
	// Location of the view's model panel
	public Point srcorg_ = null;
	// temporary clouds and arc that draw the rubber band of a new connector
	private CloudInfo rubFrom, rubTo;
	private ArcInfo rubArc;

	// source PageEntry that was clicked on
	public PageEntry clicked_;
	// the (resize) point to drag
	public int whichPoint = 0;

	// horizontal distance from drag (click) point to anchor in world coordinates
	public int clickOffXwp = -1;
	// vertical distance from drag (click) point to anchor in world coordinates
	public int clickOffYwp = -1;

	/**
	 * Holds one of the MOUSE_ constants declared below.
	 */
	public int state = MOUSE_NONE; // current state
	public VmWorldPoint anchor_wp = new VmWorldPoint(0, 0); // X-Y coord of anchor the mouse down
	public VmWorldPoint dragpt_wp = new VmWorldPoint(0, 0); // X-Y coord of current drag point in world coords
	public VmWorldPoint bezCtl1_wp = new VmWorldPoint(0, 0); // X-Y coord of 1st bezier control point in world coords
	public VmWorldPoint bezCtl2_wp = new VmWorldPoint(0, 0); // X-Y coord of 2nd bezier control point in world coords
	public Rectangle dragRect_wp; // combined drag rectangle for multiple icons
	public int leftoff_wp, rightoff_wp, topoff_wp, botoff_wp; // distances from point dragged

	public static final int MOUSE_NONE = 0; // no state set
	public static final int MOUSE_DRAG_SELECT = 1; // mouse is dragging a select lasso from anchor to the drag point
	public static final int MOUSE_DRAG_OBJECTS = 2; // mouse is dragging objects
	public static final int MOUSE_DOWN = 3; // mouse is down and we are locked on some object
	public static final int MOUSE_DRAG_ARC = 5; // mouse is dragging an arc
	public static final int MOUSE_DRAG_HANDLE = 6;
	public static final int MOUSE_DRAG_TEXT = 7; // mouse is down and we are locked on a text to move the text cursor
}
