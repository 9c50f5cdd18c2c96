package ixvaNor;

import graph.MovableNotesPanel;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

import elvimex.ElviMex;
import elvimex.ParseException;

/**
 * Page entry whose text is shown by a MovableNotesPanel placed as a child of the page view. rect
 * gives the bounds of both the entry and the panel.
 */
public class MultiTextInfo extends PageEntry {
	private static final Font defaultFont = new Font("SansSerif", Font.PLAIN, 10);
	private String str = "";

	private ElviMex app = ElviMex.app;
	private int showBackground = 1;
	public Rectangle rect = new Rectangle();
	public boolean hasCursor = false;
	public boolean invalidRect = true;
	private boolean positionLocked = false;
	Border saveBorder = null;
	private MovableNotesPanel mp;
	private PageView view;
	public static final int LEFTMARGIN = 4;

	/**
	 * Empty constructor.
	 */

	public MultiTextInfo() throws Exception {
		// Creates no notes panel; mp stays null until loadMe reads a <MovableNotes> block, and
		// select, render and saveMe all use mp.
		setColor(Cn.textColor);
		setBackgroundColor(Cn.textBackgroundColor);
	}

	/**
	 * Constructor.
	 * 
	 * @param mis ModelInputStream to de-serialize
	 */

	public MultiTextInfo(ModelInfo model, ModelInputStream mis) throws Exception {
		super(model);

		// de-serialize the rest
		showBackground = mis.readInt();
		// Reads the background flag and then the rest of the entry; no notes panel is created
		// here.
		loadPE(mis, null);
	}

	@Override
	public void prefsChanged() {
	}

	/**
	 * Constructor.
	 * 
	 * @param model this entry's ModelInfo
	 * @param x     upper-left x to put text at
	 * @param y     upper-left y to put text at
	 */
	public MultiTextInfo(ModelInfo model, int x, int y) throws Exception {
		super(model);
		// A new box is 100 by 100, with its upper-left corner at the given point.
		rect = new Rectangle(x, y, 100, 100);

		// set the colors
		setColor(Cn.textColor);
		setBackgroundColor(Cn.textBackgroundColor);
		view = model.getPageView();

		mp = new MovableNotesPanel(view, model.getFlowchart().getDocument(), this);

		// Index 0 puts the panel at the front of the view's Swing z-order, above the other
		// children.
		view.add(mp, 0);

		mp.canDelete = false;
		mp.setBounds(rect);
		mp.setVisible(true);
		mp.init();

	}

	// ---------------- MultiTextInfo(MultiTextInfo) ----------------

	/**
	 * Constructor - create a MultiTextInfo from an existing one.
	 *
	 * @param src Existing MultiTextInfo
	 */
	public MultiTextInfo(MultiTextInfo src) throws Exception {
		super(src);
		str = src.str;
		setColor(src.getColor());
		setBackgroundColor(src.getBackgroundColor());
		showBackground = src.showBackground;
		rect = new Rectangle(src.rect);

		// duplicate the notes panel content; its own view is set as parent at render time
		StringWriter sw = new StringWriter();
		BufferedWriter bw = new BufferedWriter(sw);
		// The source panel's content is copied by writing it to text and loading that text into a
		// new panel, so the copy gets its own panel.
		src.mp.saveMe(bw);
		bw.flush();
		mp = new MovableNotesPanel(fc.getTopModel().getPageView(), fc.getDocument(), this);
		mp.loadMe(new LineNumberReader(new StringReader(sw.toString())));
		mp.canDelete = false;
		mp.setBounds(rect);
		mp.setVisible(true);
		mp.init();
	}

	/**
	 * Duplicate functionality
	 */
	@Override
	public PageEntry newCopy() throws Exception {
		return new MultiTextInfo(this);
	}

	// ---------------- isMovable ----------------

	/**
	 * isMovable
	 * 
	 * @return boolean true if it's movable
	 */
	@Override
	public boolean isMovable() {
		return true;
	}

	// ---------------- canImportImage ----------------

	/**
	 * canImportImage
	 * 
	 * @return boolean true if an image can be imported into this entry
	 */
	@Override
	public boolean canImportImage() {
		return false;
	}

	// ---------------- delete ----------------

	/**
	 * delete - delete this PageEntry from its current location.
	 * 
	 * @param parentModel parent model
	 * @return always false
	 */
	@Override
	public boolean delete(ModelInfo parentModel) throws Exception {
		// Always returns false, whether the delete succeeds or fails. Any Throwable is swallowed.
		try {
			super.delete(parentModel);
			// view is set only by the coordinate constructor or by render; until then the panel is
			// not removed from any container.
			if (view != null)
				view.remove(mp);
		} catch (Exception ex) {
			app.debug.report(ex);
			return (false);
		} catch (Throwable chaos) {
			return (false);
		}
		return (false);
	}

	@Override
	public boolean select(boolean on) {
		// The border is saved only when selection turns on, so a repeated select(true) cannot save
		// the red border over the original one.
		boolean wasSelected = isSelected;
		boolean ret = super.select(on);
		if (on && !wasSelected) {
			saveBorder = mp.getBorder();

			Border selectBorder = BorderFactory.createLineBorder(Color.red);
			mp.setBorder(selectBorder);
		} else if (!on && wasSelected) {
			mp.setBorder(saveBorder);
		}
		return ret;
	}

	boolean firstTime = true;

	/**
	 * render - attach the notes panel to the page view if it has no parent yet.
	 * 
	 * @param bg       graphics to draw in
	 * @param topLayer whether the top layer is drawn
	 */
	@Override
	public void render(Graphics bg, boolean topLayer) throws Exception {
		// Draws nothing with bg. It only attaches the panel when it has no parent, so repeated
		// renders never add it twice.
		Container parent = mp.getParent();

		if (parent == null) {
			if (view == null) {
				view = getPageView();
			}

			if (view != null) {
				mp.setParent(view);
				view.add(mp, 0);
			}
		}
	}

	private void moveMp() {
		mp.setPos(new Point(rect.x, rect.y));
		mp.setLocation(rect.x, rect.y);
	}

	/**
	 * translate - move this entry by (dx, dy) unless its position is locked.
	 * 
	 * @param dx amount to move by on x axis
	 * @param dy amount to move in y axis
	 */
	@Override
	public void translate(int dx, int dy) throws Exception {
		// if not locked
		if (!positionLocked) {
			// rect and the panel move together; a locked entry ignores translate entirely.
			rect.x += dx;
			rect.y += dy;
			moveMp();
			super.translate(dx, dy);
		}
	}

	/**
	 * calcBounds - calc the boundary rectangle for the entry.
	 * 
	 * @return Boundary around this entry
	 */

	@Override
	protected Rectangle calcBounds() {
		if (invalidRect) {
			invalidRect = false;
		}
		// The live rect is returned, so a caller that changes it moves the entry.
		return rect; // pass by ref.
	} // end calcBounds

	/**
	 * align - align this object unless its position is locked
	 * 
	 * @param where alignment
	 * @param side  side to align
	 */
	@Override
	public void align(int where, int side) throws Exception {
		// if not locked
		if (!positionLocked) {
			super.align(where, side);
		}
	}

	/**
	 * selectAll - does nothing for this entry.
	 */
	public void selectAll() {
	}

	/**
	 * length - get the length in characters of this entry's text.
	 */

	public int length() {
		return str.length();
	}

	/**
	 * Load a MultiTextInfo from a file.
	 * 
	 * @param br Stream to load from
	 */

	@Override
	public void loadMe(LineNumberReader br) throws IOException, ParseException, Exception {
		boolean done = false;

		while (!done) {
			// read next line
			String line = br.readLine();
			// Reaching end of input before </TextInfo> is a parse error that carries the line
			// number.
			if (line == null)
				throw new ParseException("" + br.getLineNumber());
			StringTokenizer st = new StringTokenizer(line);
			if (!st.hasMoreTokens())
				continue;
			String tok1 = st.nextToken();

			if (tok1.equals("<PageEntry>")) {
				super.loadMe(br);
			}

			else if (tok1.equals("<ShowBackground>")) {
				showBackground = Integer.parseInt(st.nextToken());
			}

			// The panel reads its own block from the same reader, and rect is taken from the
			// panel's bounds. continue skips the end-tag check for this line.
			if (tok1.equals("<MovableNotes>")) {
				// parent is set during render time
				mp = new MovableNotesPanel(null, fc.getDocument(), this);
				mp.loadMe(br);
				mp.canDelete = false;
				rect = mp.getBounds();
				mp.setVisible(true);
				mp.init();
				continue;
			}

			// This should come last
			if (line.startsWith("</TextInfo>")) {
				done = true;
			}
		}
	} // end loadMe

	/**
	 * saveMe - Save this entry to a text file.
	 * 
	 * @param bw stream to write into.
	 */
	@Override
	public void saveMe(BufferedWriter bw) throws IOException, Exception {
		// a closed note is dropped from the file, as its notes panel writes nothing
		if (!mp.isVisible())
			return;
		// The written order is ShowBackground, notes, PageEntry, then </TextInfo>; loadMe accepts
		// these blocks in any order.
		bw.write("<MultiTextInfo>\n");

		bw.write("<ShowBackground> " + showBackground + " </ShowBackground>\n");
		mp.saveMe(bw);
		super.saveMe(bw);
		bw.write("</TextInfo>\n");
	} // end saveMe

	/**
	 * getString
	 * 
	 * @return string associated with this entry
	 */

	public String getString() {
		return (str);
	} // end getString

	/**
	 * setString
	 * 
	 * @param string String
	 */

	public void setString(String string) {
		str = string;
		sizeChanged();
	} // end setString

	/**
	 * setShowBackground
	 * 
	 * @param bg New background flag (0: no bkg, 1: show bkg)
	 */

	public void setShowBackground(int bg) {
		showBackground = bg;
	} // end setShowBackground

	/**
	 * getShowBackground
	 * 
	 * @return background flag (0: no bkg, 1: show bkg)
	 */

	public int getShowBackground() {
		return (showBackground);
	} // end getShowBackground

	@Override
	public void setBounds(int x, int y, int width, int height) {
		try {
			// rect is replaced before the repaint, so the new bounds stay even if repair fails;
			// any exception is ignored.
			rect = new Rectangle(x, y, width, height);
			invalidRect = true;
			sizeChanged();
			view.repair();
		} catch (Exception ex) {
		}

	}

	public void moveTo(int x, int y) {
		// A locked position ignores moveTo, as it does translate and align.
		if (!positionLocked) {
			rect.x = x;
			rect.y = y;
			moveMp();
			sizeChanged();
			invalidRect = true;
		}
	}

	public void setOwner(PageEntry pe) {
	}

	public void lockPosition(boolean lock) {
		positionLocked = lock;
	}

	@Override
	public void open(ModelPanel w) {
		// empty
	}

	@Override
	public boolean canAlign() {
		// can always align
		return true;
	}

}
