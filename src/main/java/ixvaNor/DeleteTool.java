/*
 * Tool that, on a mouse press, deletes the view's selected entries, redraws the view and ends
 * itself, sending errors to the debug log.
 */
package ixvaNor;

import java.awt.event.MouseEvent;

class DeleteTool extends Tool {

    public DeleteTool(Toolbar tb) {
        super("delete", tb);
    }

    public void mouseDown(MouseEvent e) {
        try {
            super.mouseDown(e);
            myToolbar.view.deleteSelected();
            myToolbar.view.redraw();
            myToolbar.toolFinished();
        } catch (Exception ex) {
            app.debug.report(ex);
        }
    }
}
