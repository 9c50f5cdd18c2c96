/*
 * Implements the pointer tool: a press decides what the gesture is and stores that in the shared
 * Mouse state, drag events act on that state, and a release completes it and resets it. Pressing
 * empty space starts a rubber-band selection, pressing a handle of a selected entry moves that
 * point, pressing an entry's layer 2 captures the selected visible non-connector entries for
 * moving, and pressing the entry holding the text cursor drags the cursor. wasDragged counts drag
 * events since the press, and undoObjects keeps each moved entry's bounds before and after, so
 * UndoNodeTranslate can shift them back or forward by the difference.
 */
package ixvaNor;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

import elvimex.UndoManager1;
import elvimex.Undoable;

class SelectTool extends Tool {

    /**
     * TranslateUndo records for the entries captured by the last press that started an object
     * drag; their new bounds are filled in on release.
     */
    Vector undoObjects;
    /**
     * Number of drag events since the last press; set to zero in selectMouseDown and checked on
     * release to skip work when nothing moved.
     */
    private int wasDragged;

    public SelectTool(Toolbar tb) {
        super("select", tb);
    }

    public void pageMouseMove(MouseEvent e) throws Exception {
        VmWorldPoint wp = new VmWorldPoint(e.getPoint());
        myToolbar.view.adjustCursor(wp, true);
    }

    /**
     * Acts on the state the press chose; returns at once when that press recorded no view.
     */
    private void selectMouseDrag(PageView view, MouseEvent e) throws Exception {
        Mouse mx = app.getVm().getMouse();
        if (mx.getView() == null) return;
        int winx = e.getX();
        int winy = e.getY();
        wasDragged++;
        if (mx.state == Mouse.MOUSE_DRAG_SELECT) {
            // rubber-band selection rectangle
            mx.xorSelectRect(view);
            mx.dragpt_wp = new VmWorldPoint(e.getPoint());
            mx.xorSelectRect(view);
        }
        else if (mx.state == Mouse.MOUSE_DRAG_OBJECTS) {
            //drag screen objects
            if (mx.srcorg_ == null)
                return;
            if (view != null) {
                moveSelected(view, winx, winy);
                Vector<PageEntry> sel = view.modelInfo.getSelectedIcons();
                view.refresh();
                if (sel.size() > 0) {
                    view.scrollIntoView(sel);
                }
                VmWorldPoint wp = new VmWorldPoint(winx, winy);
                // The entry under the pointer becomes the highlighted drop target that
                // selectMouseUp drops the selection onto.
                PageEntry pe = view.getDropEntryAtPositionInView(wp);
                mx.setHighlightEntry(pe);
            }
        }
        else if (mx.state == Mouse.MOUSE_DRAG_HANDLE) {
            // drag a handle of the clicked entry, clamped to the view
            PageEntry pe = mx.clicked_;
            if (pe != null) {
                // Clamped to the view, e.g. in a 400 by 300 view a pointer at (-5, 320) moves the
                // handle to (0, 299).
                int x = winx;
                int y = winy;
                Dimension size = view.getSize();
                if (x < 0) x = 0;
                else if (x >= size.width) x = size.width - 1;
                if (y < 0) y = 0;
                else if (y >= size.height) y = size.height - 1;
                VmWorldPoint wp = new VmWorldPoint(x, y);
                // whichPoint is the handle number that findHandle returned on press.
                pe.movePoint(mx.whichPoint, wp);
                view.repair();
                pe.getFlowchart().setModify(false);
            }
        }
        else if (mx.state == Mouse.MOUSE_DRAG_TEXT) {
            // drag the text cursor
            if (view.textCursorEntry != null) {
                view.textCursorEntry.dragTextCursor(winx, winy);
                view.repair();
            }
        }
    }

    /**
     * Pairs one moved entry with its bounds before the drag, set on press, and after it, set on
     * release.
     */
    class TranslateUndo {
        PageEntry pe;
        Rectangle oldBounds;
        Rectangle newBounds;

        public TranslateUndo(PageEntry pe) {
            this.pe = pe;
        }
    }

    /**
     * Undo step for moving several entries: each is translated by the difference of its recorded
     * corners, old minus new to undo and new minus old to redo. For example, an x that went from
     * 10 to 40 gives dx -30 on undo and 30 on redo; only x and y of the bounds are used.
     */
    class UndoNodeTranslate extends Undoable {
        Vector objects = new Vector();
        PageView view;

        public UndoNodeTranslate(Vector objects, PageView view) {
            this.objects = objects;
            this.view = view;
        }

        public String getText() {
            return "Move Flowchart Objects";
        }

        public void undo() throws Exception {
            for (int i = 0; i < objects.size(); i++) {
                TranslateUndo tu = (TranslateUndo) objects.elementAt(i);
                PageEntry pe = tu.pe;
                int dx = tu.oldBounds.x - tu.newBounds.x;
                int dy = tu.oldBounds.y - tu.newBounds.y;
                pe.translate(view, dx, dy);
            }
        }

        public void redo() throws Exception {
            for (int i = 0; i < objects.size(); i++) {
                TranslateUndo tu = (TranslateUndo) objects.elementAt(i);
                PageEntry pe = tu.pe;
                int dx = tu.newBounds.x - tu.oldBounds.x;
                int dy = tu.newBounds.y - tu.oldBounds.y;
                pe.translate(view, dx, dy);
            }
        }

        /**
         * Redraws the whole view after the entries have been translated.
         */
        public void finish() throws Exception {
            view.redraw();
        }

    }

    /**
     * Keeps the target point from going left of leftoff_wp or above topoff_wp before the view
     * moves the selection; e.g. with leftoff_wp 12 and the pointer at x 5, x becomes 12. The
     * modify flag is set only when the view reports a move.
     */
    private void moveSelected(PageView view, int winx, int winy) throws Exception {
        Mouse mx = app.getVm().getMouse();
        VmWorldPoint wp = new VmWorldPoint(winx, winy);
        if (wp.x < mx.leftoff_wp) wp.x = mx.leftoff_wp;
        if (wp.y < mx.topoff_wp) wp.y = mx.topoff_wp;
        if (view.moveSelectedEntries(wp))
            view.modelInfo.getFlowchart().setModify(false);
    }


    /**
     * Completes the gesture chosen on press and then clears the mouse view and state; returns at
     * once when no view was recorded.
     */
    private void selectMouseUp(PageView view, MouseEvent e) throws Exception {
        Mouse mx = app.getVm().getMouse();
        PageEntry pe = null;
        if (mx.getView() == null) return;
        if (mx.state == Mouse.MOUSE_DRAG_SELECT) {
            // The rectangle is drawn only while dragging, so this last call is made only when at
            // least one drag occurred.
            if (wasDragged > 0) mx.xorSelectRect(view);
            view.selectTouchingEntries();
        }
        else if (mx.state == Mouse.MOUSE_DRAG_OBJECTS) {
            ModelInfo source = view.modelInfo;
            Vector<PageEntry> selected = source.getSelectedIcons();
            // dropping objects
            PageEntry dropTarget = mx.getHighlightEntry();
            if (dropTarget != null) {
                //  drop onto object
                dropTarget.dropEntries(source, selected);
                dropTarget.getFlowchart().repairAll();
            }
            else {
                if (wasDragged > 0) {

                }
                //  drop onto background
                Vector<PageEntry> entries = source.localEntries();
                // Every selected, visible text entry with an owner also selects that owner when
                // the selection is dropped on empty space.
                for (int i = 0; i < entries.size(); i++) {
                    pe = entries.elementAt(i);
                    if (pe.selected() && source.isVisible(pe) && pe.isText()) {
                        TextInfo tx = (TextInfo) pe;
                        if (tx.owner != null)
                            view.select(tx.owner, true);
                    }
                }
                view.repair();
            }
            // undoObjects was filled when the press chose MOUSE_DRAG_OBJECTS; new bounds are read
            // before grid snapping, so the snap is not part of the recorded move.
            if (wasDragged > 0) {
                for (int i = 0; i < undoObjects.size(); i++) {
                    TranslateUndo tu = (TranslateUndo) undoObjects.elementAt(i);
                    tu.newBounds = new Rectangle(tu.pe.getBounds());
                }
            }
            mx.finishDragObjects();
            if (view.getGridOn())
                view.snapToGridSelectedEntries();
            if (wasDragged > 0) {
                UndoNodeTranslate undoNode = new UndoNodeTranslate(undoObjects, view);
                UndoManager1 um = null;
                if (um != null)
                    um.addElement(undoNode);
            }
        }
        else if (mx.state == Mouse.MOUSE_DRAG_HANDLE) {
            if (mx.clicked_ != null) {
                view.repair();
            }
        }
        mx.setView(null);
        mx.state = Mouse.MOUSE_NONE;
    }

    /**
     * Decides the gesture. With Control held and a tool named "LastTool" on the toolbar, the press
     * is handed to that tool. Otherwise the checks run in order: the text cursor entry, leaving
     * text editing, a handle of a selected entry, empty space, modifier keys and click count, then
     * selecting and dragging.
     */
    private void selectMouseDown(PageView view, MouseEvent e) throws Exception {
        if (e.isControlDown()) {
            Tool tool = myToolbar.getToolByName("LastTool");
            if (tool != null) {
                tool.pageMouseDown(e);
                return;
            }
        }
        Mouse mx = app.getVm().getMouse();
        mx.setView(view);
        PageEntry pe = null;
        VmWorldPoint wp;
        Rectangle rect;
        int cp;
        wasDragged = 0;
        mx.state = Mouse.MOUSE_DOWN;
        int winx = e.getX();
        int winy = e.getY();
        wp = new VmWorldPoint(e.getPoint());
        pe = view.getEntryAtPosition(wp, false);
        if (pe != null && pe == view.textCursorEntry) {
            view.setTextCursorEntry((TextInfo) pe, winx, winy, e.getClickCount());
            mx.state = Mouse.MOUSE_DRAG_TEXT;
            return;
        }
        // When the view refuses to clear its text cursor entry, the gesture is dropped.
        if (!view.setTextCursorEntry(null, 0, 0, 0)) {
            mx.state = Mouse.MOUSE_NONE;
            return;
        }
        mx.clicked_ = pe;
        if (pe != null && pe.selected()) {
            cp = pe.findHandle(wp);
            // A positive handle number means a handle was hit; zero or less goes on to ordinary
            // selecting.
            if (cp > 0) {
                mx.whichPoint = cp;
                mx.clickOffXwp = 0;
                mx.clickOffYwp = 0;
                mx.state = Mouse.MOUSE_DRAG_HANDLE;
                return;
            }
        }
        if (pe == null) {
            if (!e.isShiftDown()) {
                view.selectAll(false);
                view.repair();
            }
            VmWorldPoint wp1 = new VmWorldPoint(winx, winy);
            mx.startDragSelect(wp1.x, wp1.y);
            return;
        }
        // Control reaches this point only when no "LastTool" exists; the entry is opened.
        if (e.isControlDown()) {
            pe.open(view.modelInfo.getModelPanel());
            return;
        }
        else if (e.isAltDown()) {
            // Alt-click reverses a flow entry's original and marks the flowchart modified; other
            // entries ignore it.
            if (pe.isFlow()) {
                ((FlowInfo) pe.getOriginal()).reverse();
                Flowchart fc = pe.getFlowchart();
                fc.repairAll();
                fc.setModify(true);
            }
            return;
        }
        else if (e.getClickCount() == 2 || e.isMetaDown()) {
            mx.state = Mouse.MOUSE_NONE;
            pe.open(view.modelInfo.getModelPanel());
            return;
        }
        else if (e.getClickCount() > 2) {
            mx.state = Mouse.MOUSE_NONE;
            return;
        }

        // Clicking a selected text entry that has an owner clears the selection first, so the next
        // step selects the text alone.
        if (pe.selected()) {
            if (pe.isText() && ((TextInfo) pe).owner != null) {
                view.selectAll(false);
                view.repair();
            }
        }
        else if (!e.isShiftDown()) {
            view.selectAll(false);
            view.repair();
        }
        rect = pe.getBounds();
        // Offset from the entry's top-left corner to the click, e.g. a click at (50, 30) on bounds
        // at (40, 20) gives (10, 10).
        mx.clickOffXwp = wp.x - rect.x;
        mx.clickOffYwp = wp.y - rect.y;
        if (e.isShiftDown() || !pe.selected()) {
            // Shift toggles the entry; a plain click on an unselected entry selects it.
            view.select(pe, !pe.selected());
            view.repair();
        }
        int layer = pe.findLayer(wp);
        // Only a press in layer 2 of the entry starts an object drag; any other layer ends the
        // gesture.
        if (layer == 2) {
            // start dragging the visible selected entries
            Vector<PageEntry> entries = view.modelInfo.localEntries();
            if (entries == null) return;
            mx.startRects();
            undoObjects = new Vector();
            for (int i = 0; i < entries.size(); i++) {
                PageEntry se = entries.elementAt(i);
                // Connectors are left out of both the dragged rectangles and the undo records.
                if (se.selected() && !(se instanceof Connector) && view.modelInfo.isVisible(se)) {
                    TranslateUndo tu = new TranslateUndo(se);
                    tu.oldBounds = new Rectangle(se.getBounds());
                    undoObjects.addElement(tu);
                    mx.addRect(se.getBounds());
                }
            }
            mx.finishRects(wp);
            mx.state = Mouse.MOUSE_DRAG_OBJECTS;
            mx.setHighlightEntry(null);
        }
        else
            mx.state = Mouse.MOUSE_NONE;
    }

    public void pageMouseUp(MouseEvent e) throws Exception {
        selectMouseUp(myToolbar.view, e);
        if (!e.isControlDown()) myToolbar.toolFinished();
    }

    /**
     * Holding Control keeps the select tool active after each event.
     */
    public boolean pageMouseDown(MouseEvent e) throws Exception {
        selectMouseDown(myToolbar.view, e);
        if (!e.isControlDown()) myToolbar.toolFinished();
        return true;
    }

    public void pageMouseDrag(MouseEvent e) throws Exception {
            selectMouseDrag(myToolbar.view, e);
        if (!e.isControlDown()) myToolbar.toolFinished();
    }

}
