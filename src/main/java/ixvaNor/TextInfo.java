package ixvaNor;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

import elvimex.ElviMex;
import elvimex.ParseException;
import elvimex.PreferencesDialog;
import elvimex.prefStrs;

/**
 * One line of text on the page: either the name label of an icon (owner is the icon) or a free
 * text (owner is null). The position (xpos, ypos) is the bottom-left corner of the text box, so a
 * label grows upwards and to the right, away from its icon.
 */
public class TextInfo extends PageEntry implements TextCallback {

	private static final int MARGIN = 2;
	// measures text outside of painting, with the same metrics on every platform
	private static final Graphics2D measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();

	public PageEntry owner = null;

	private String str = "";
	private int xpos, ypos;
	private String fontName;
	private int fontStyle;
	private int fontSize;
	private int showBackground;
	private Font font = null;

	// text editing: the text before editing began, the caret and the other end of the selection
	private boolean editing = false;
	private String editOriginal;
	private int caret, anchor;

	public TextInfo() throws Exception {
		loadPrefs();
		setColor(Cn.textColor);
		setBackgroundColor(Cn.textBackgroundColor);
	}

	/**
	 * @param bottomLeft true: (x, y) is the bottom-left corner (labels sit above their icon);
	 *                   false: (x, y) is the top-left corner (a click of the text tool)
	 */
	public TextInfo(ModelInfo model, int x, int y, boolean bottomLeft) throws Exception {
		super(model);
		loadPrefs();
		setColor(Cn.textColor);
		setBackgroundColor(Cn.textBackgroundColor);
		xpos = x;
		// ypos holds the bottom edge. For a top-left click it moves down by one line height, which
		// uses the preference font, so it must follow loadPrefs.
		ypos = bottomLeft ? y : y + metrics().getHeight();
	}

	/**
	 * Copy constructor; the copy is not added to a model and has no owner.
	 */
	public TextInfo(TextInfo src) throws Exception {
		super(src);
		str = src.str;
		xpos = src.xpos;
		ypos = src.ypos;
		fontName = src.fontName;
		fontStyle = src.fontStyle;
		fontSize = src.fontSize;
		showBackground = src.showBackground;
		setColor(src.getColor());
		setBackgroundColor(src.getBackgroundColor());
	}

	/**
	 * Stream order is text, x, y, font, background flag, then the PageEntry fields.
	 */
	public TextInfo(ModelInfo model, ModelInputStream mis) throws Exception {
		super(model);
		mis.checkLoadedVersion();
		loadPrefs();
		setColor(Cn.textColor);
		setBackgroundColor(Cn.textBackgroundColor);
		str = (String) mis.readObject();
		xpos = mis.readInt();
		ypos = mis.readInt();
		Object f = mis.readObject();
		// If the stored font is not a Font, the text keeps the preference font set by loadPrefs.
		if (f instanceof Font) {
			Font ft = (Font) f;
			fontName = ft.getName();
			fontStyle = ft.getStyle();
			fontSize = ft.getSize();
		}
		showBackground = mis.readInt();
		loadPE(mis, null);
	}

	public PageEntry newCopy() throws Exception {
		return new TextInfo(this);
	}

	public void setOwner(PageEntry pe) {
		owner = pe;
	}

	public String getString() {
		return str;
	}

	public void setString(String s) {
		str = (s != null) ? s : "";
		sizeChanged();
	}

	public boolean canImportImage() {
		return false;
	}

	/**
	 * A label goes with its icon; only free text is deleted on its own.
	 */
	public boolean canDelete() throws Exception {
		return owner == null;
	}

	// ---------------- font and preferences ----------------

	private void loadPrefs() {
		PreferencesDialog prefs = ElviMex.app.prefs;
		String key = prefStrs.Flowchart + ".";
		fontName = prefs.getAsString(key + prefStrs.FontName, "Serif");
		String style = prefs.getAsString(key + prefStrs.FontStyle, prefStrs.Plain);
		// Any style other than Bold or Italic falls back to plain. The two styles are never
		// combined here.
		fontStyle = style.equals(prefStrs.Bold) ? Font.BOLD : style.equals(prefStrs.Italic) ? Font.ITALIC : Font.PLAIN;
		fontSize = prefs.getAsInt(key + prefStrs.FontSize, 12);
		showBackground = prefs.getAsBoolean(key + prefStrs.ShowTextBackground, false) ? 1 : 0;
		// Clears the cached Font so getFont builds one from the new name, style and size.
		font = null;
	}

	public void prefsChanged() throws Exception {
		loadPrefs();
		super.prefsChanged();
	}

	private Font getFont() {
		if (font == null)
			font = new Font(fontName, fontStyle, fontSize);
		return font;
	}

	private FontMetrics metrics() {
		return measure.getFontMetrics(getFont());
	}

	/**
	 * Sets the look of the text, as the text dialog and Apply to All do.
	 */
	void applyAttributes(String fontName, int fontStyle, int fontSize, int opaque, Color fg, Color bg) throws Exception {
		this.fontName = fontName;
		this.fontStyle = fontStyle;
		this.fontSize = fontSize;
		showBackground = opaque;
		setColor(fg);
		setBackgroundColor(bg);
		font = null;
		sizeChanged();
	}

	/**
	 * TextCallback of the text dialog: the look, and the text itself. A new text of a label
	 * renames its icon.
	 */
	public void setTextAttributes(String fontName, int fontStyle, String text, int fontSize, int opaque, Color fg, Color bg) {
		try {
			applyAttributes(fontName, fontStyle, fontSize, opaque, fg, bg);
			if (text != null)
				setText(text);
			PageView view = getPageView();
			if (view != null)
				view.repair();
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	}

	public void open(ModelPanel w) throws Exception {
		w.showDialog(new UITextDialog(w, this, fontName, fontStyle, str, fontSize, showBackground, getColor(),
				getBackgroundColor(), true));
	}

	// ---------------- changing the text ----------------

	/**
	 * Free text takes any text. A label's text is the name of its icon: it must make a valid name
	 * that no other icon has, and the icon is then renamed, with the formulas that use it.
	 * 
	 * @return false, after an alert, if the text was refused
	 */
	boolean setText(String text) throws Exception {
		// Unchanged text returns at once, so a label that keeps its own name is never checked.
		if (text.equals(str))
			return true;
		if (owner == null) {
			setString(text);
			return true;
		}
		PageEntry org = owner.getOriginal();
		String err = null;
		// Spaces count as underscores for this check, so "net flow" passes while "2x" or "a-b" is
		// refused. The name that is passed on keeps its spaces.
		if (!text.replace(' ', '_').matches("[A-Za-z_][A-Za-z0-9_]*"))
			err = "\"" + text + "\" is not a valid name";
		else if (!text.equalsIgnoreCase(str) && !fc.getUniqueName(text, org).equals(text))
			err = "The name \"" + text + "\" is already used";
		if (err != null) {
			ModelInfo m = fc.findParentModel(this);
			app.getVm().alert1(m != null ? m.getModelPanel() : null, err);
			return false;
		}
		// The original of the owner is renamed. This method does not set str for a label.
		org.changeName(null, text);
		fc.setModify(true);
		return true;
	}

	/**
	 * Starts editing, or moves the caret: one click places it, two select a word, three select
	 * all.
	 */
	void placeCursor(int x, int clickCount) {
		if (!editing) {
			editing = true;
			editOriginal = str;
		}
		int i = charIndexAt(x);
		anchor = caret = i;
		if (clickCount >= 3) {
			anchor = 0;
			caret = str.length();
		} else if (clickCount == 2) {
			// Letters and digits make up a word, so an underscore or punctuation ends the
			// double-click selection.
			while (anchor > 0 && Character.isLetterOrDigit(str.charAt(anchor - 1)))
				anchor--;
			while (caret < str.length() && Character.isLetterOrDigit(str.charAt(caret)))
				caret++;
		}
		sizeChanged();
	}

	/**
	 * Extends the selection to the character nearest to x.
	 */
	public void dragTextCursor(int x, int y) {
		if (editing)
			caret = charIndexAt(x);
	}

	private int charIndexAt(int x) {
		FontMetrics fm = metrics();
		int best = 0;
		int bestDist = Integer.MAX_VALUE;
		// i runs up to str.length() so the caret can go after the last character. With strict <, a
		// tie keeps the earlier index.
		for (int i = 0; i <= str.length(); i++) {
			int d = Math.abs(x - (xpos + MARGIN + fm.stringWidth(str.substring(0, i))));
			if (d < bestDist) {
				bestDist = d;
				best = i;
			}
		}
		return best;
	}

	/**
	 * Replaces the selection with s.
	 */
	void insertText(String s) {
		// Works whichever side of the caret the anchor lies on.
		int a = Math.min(anchor, caret);
		int b = Math.max(anchor, caret);
		str = str.substring(0, a) + s + str.substring(b);
		anchor = caret = a + s.length();
		sizeChanged();
	}

	/**
	 * Deletes the selection, or else the character before (or, forward, after) the caret.
	 */
	void deleteChar(boolean forward) {
		// With no selection, the range is widened by one character in the delete direction and
		// then cut. At the start (backward) or the end (forward) nothing is removed.
		if (anchor == caret) {
			if (forward && caret < str.length())
				caret++;
			else if (!forward && anchor > 0)
				anchor--;
		}
		insertText("");
	}

	void moveCaret(int pos, boolean extend) {
		caret = Math.max(0, Math.min(str.length(), pos));
		if (!extend)
			anchor = caret;
	}

	int getCaret() {
		return caret;
	}

	/**
	 * Ends editing and takes the edited text. On refusal the editing goes on.
	 */
	boolean commitEditing() throws Exception {
		String text = str;
		// Puts back the text from before editing, because setText compares against str. Without
		// this the equal-text return would skip the rename check.
		str = editOriginal;
		editing = false;
		if (!setText(text)) {
			str = text;
			editing = true;
			return false;
		}
		sizeChanged();
		return true;
	}

	/**
	 * Ends editing and puts the text back as it was.
	 */
	void cancelEditing() {
		str = editOriginal;
		editing = false;
		sizeChanged();
	}

	// ---------------- drawing ----------------

	public void render(Graphics g, boolean topLayer) throws Exception {
		// Text is drawn only in the top layer, over the icons.
		if (!topLayer)
			return;
		Rectangle r = getBounds();
		FontMetrics fm = metrics();
		g.setFont(getFont());
		if (isHighlighted) {
			g.setColor(Color.green);
			g.fillRect(r.x, r.y, r.width, r.height);
		} else if (showBackground != 0 || editing) {
			Color bg = getBackgroundColor();
			// While editing with the background off, a white box is drawn behind the text.
			g.setColor(showBackground != 0 && bg != null ? bg : Color.white);
			g.fillRect(r.x, r.y, r.width, r.height);
		}
		int x0 = xpos + MARGIN;
		if (editing && anchor != caret) {
			int a = fm.stringWidth(str.substring(0, Math.min(anchor, caret)));
			int b = fm.stringWidth(str.substring(0, Math.max(anchor, caret)));
			g.setColor(new Color(180, 210, 255));
			// The selection is filled before the text is drawn, so the text stays on top.
			g.fillRect(x0 + a, r.y, b - a, r.height);
		}
		Color fg = getColor();
		g.setColor(selected() ? Cn.selectColor : fg != null ? fg : Cn.textColor);
		// The baseline is the top of the box plus the ascent.
		g.drawString(str, x0, r.y + fm.getAscent());
		if (editing) {
			int cx = x0 + fm.stringWidth(str.substring(0, caret));
			g.setColor(Color.black);
			g.drawLine(cx, r.y + 1, cx, r.y + r.height - 2);
		}
	}

	protected Rectangle calcBounds() {
		FontMetrics fm = metrics();
		int h = fm.getHeight();
		// Width is the text plus a margin on each side plus one pixel, so text 40 wide gives 45.
		// The box extends one line height above ypos.
		return new Rectangle(xpos, ypos - h, fm.stringWidth(str) + 2 * MARGIN + 1, h);
	}

	/**
	 * (x, y) is the new top-left corner.
	 */
	public void setBounds(int x, int y, int width, int height) {
		xpos = x;
		// Top-left becomes bottom-left using the given height, not the font height.
		ypos = y + height;
		sizeChanged();
	}

	public void translate(int dx, int dy) throws Exception {
		xpos += dx;
		ypos += dy;
		super.translate(dx, dy);
	}

	// ---------------- persistence ----------------

	/**
	 * The opening tag has been read. The text is the single line after <String>; the font line
	 * holds style, size and then the name, which may contain spaces.
	 */
	public void loadMe(LineNumberReader br) throws IOException, ParseException, Exception {
		boolean done = false;
		while (!done) {
			String line = br.readLine();
			if (line == null)
				throw new ParseException("" + br.getLineNumber());
			StringTokenizer st = new StringTokenizer(line);
			if (!st.hasMoreTokens())
				continue;
			String tok1 = st.nextToken();
			if (tok1.equals("<PageEntry>"))
				super.loadMe(br);
			else if (tok1.equals("<Pos>")) {
				xpos = Integer.parseInt(st.nextToken());
				ypos = Integer.parseInt(st.nextToken());
			} else if (tok1.equals("<String>")) {
				// The whole next line is taken untokenized, so leading and inner spaces survive.
				str = br.readLine();
				if (str == null)
					throw new ParseException("" + br.getLineNumber());
			} else if (tok1.equals("<Font>")) {
				fontStyle = Integer.parseInt(st.nextToken());
				fontSize = Integer.parseInt(st.nextToken());
				StringBuffer name = new StringBuffer();
				// The name tokens are rejoined with single spaces, so runs of spaces collapse to
				// one.
				while (st.hasMoreTokens()) {
					String tok = st.nextToken();
					if (tok.equals("</Font>"))
						break;
					if (name.length() > 0)
						name.append(' ');
					name.append(tok);
				}
				fontName = name.toString();
				font = null;
			} else if (tok1.equals("<ShowBackground>")) {
				showBackground = Integer.parseInt(st.nextToken());
			} else if (line.startsWith("</TextInfo>")) {
				done = true;
			}
		}
		sizeChanged();
	}

	public void saveMe(BufferedWriter bw) throws IOException, Exception {
		bw.write("<TextInfo>\n");
		bw.write("<Pos> " + xpos + " " + ypos + " </Pos>\n");
		bw.write("<String>\n" + str + "\n</String>\n");
		// The name goes last because it may contain spaces. loadMe reads it until </Font>.
		bw.write("<Font> " + fontStyle + " " + fontSize + " " + fontName + " </Font>\n");
		bw.write("<ShowBackground> " + showBackground + " </ShowBackground>\n");
		super.saveMe(bw);
		bw.write("</TextInfo>\n");
	}
}
