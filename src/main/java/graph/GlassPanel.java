package graph;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import elvimex.ElviMex;
import elvimex.prefStrs;

/**
 * Transparent layer on top of a movable panel that takes the mouse: a drag moves the panel, a drag
 * at the right or bottom edge resizes a resizable one, and a double or right click opens the
 * panel's options. Where the panel's own content lies above it (the notes editor), only the border
 * of handle width hw reaches this layer.
 */
public class GlassPanel extends JComponent {
	public int hw;
	private MovablePanel mp;
	private Point start;		// press point, in the parent's coordinates
	private Rectangle startBounds;
	private boolean resizeW, resizeH, moved;

	public GlassPanel(MovablePanel mp) {
		this.mp = mp;
		// Handle width comes from the preferences, 5 by default.
		hw = ElviMex.app.prefs.getAsInt(prefStrs.Graph + "." + prefStrs.HandleWidth, 5);
		setOpaque(false);
		MouseAdapter ma = new MouseAdapter() {
			public void mousePressed(MouseEvent e) { pressed(e); }
			public void mouseDragged(MouseEvent e) { dragged(e); }
			public void mouseReleased(MouseEvent e) { released(e); }
			public void mouseMoved(MouseEvent e) { setCursor(Cursor.getPredefinedCursor(cursorAt(e.getPoint()))); }
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 || SwingUtilities.isRightMouseButton(e))
					GlassPanel.this.mp.showOptions();
			}
		};
		addMouseListener(ma);
		addMouseMotionListener(ma);
	}

	private int cursorAt(Point p) {
		// The resize zone is hw + 2 pixels wide: with width 200 and hw 5 it starts at x = 193.
		boolean w = mp.canResize && p.x >= getWidth() - hw - 2;
		boolean h = mp.canResize && p.y >= getHeight() - hw - 2;
		if (w && h)
			return Cursor.SE_RESIZE_CURSOR;
		if (w)
			return Cursor.E_RESIZE_CURSOR;
		if (h)
			return Cursor.S_RESIZE_CURSOR;
		return Cursor.MOVE_CURSOR;
	}

	private Point inParent(MouseEvent e) {
		Point p = e.getPoint();
		// Points are taken in the parent's coordinates because the panel moves while it is
		// dragged; its own coordinates would shift under the mouse.
		return SwingUtilities.convertPoint(this, p, mp.getParent() != null ? mp.getParent() : mp);
	}

	private void pressed(MouseEvent e) {
		// Only the left button starts a drag. start stays null otherwise, so drag and release do
		// nothing.
		if (!SwingUtilities.isLeftMouseButton(e))
			return;
		start = inParent(e);
		startBounds = mp.getBounds();
		// The mode is fixed at the press and does not change during the drag.
		int c = cursorAt(e.getPoint());
		resizeW = c == Cursor.SE_RESIZE_CURSOR || c == Cursor.E_RESIZE_CURSOR;
		resizeH = c == Cursor.SE_RESIZE_CURSOR || c == Cursor.S_RESIZE_CURSOR;
		moved = false;
	}

	private void dragged(MouseEvent e) {
		if (start == null)
			return;
		Point p = inParent(e);
		int dx = p.x - start.x, dy = p.y - start.y;
		if (resizeW || resizeH) {
			// A resize never goes below 30 by 20.
			int w = resizeW ? Math.max(30, startBounds.width + dx) : startBounds.width;
			int h = resizeH ? Math.max(20, startBounds.height + dy) : startBounds.height;
			// Resizing by hand turns autosize off and marks the panel as sized.
			mp.autosize = false;
			mp.sized = true;
			// x and y stay fixed; only the right and bottom edges move.
			mp.setBounds(startBounds.x, startBounds.y, w, h);
		} else {
			mp.setLocation(startBounds.x + dx, startBounds.y + dy);
		}
		moved = true;
	}

	private void released(MouseEvent e) {
		// A click without a drag changes nothing and leaves the document clean.
		if (start != null && moved) {
			// Records the final location as the panel's position.
			mp.setPos(mp.getLocation());
			if (mp.doc != null)
				mp.doc.setDirty(true);
			if (mp.getParent() != null)
				mp.getParent().repaint();
		}
		start = null;
	}
}
