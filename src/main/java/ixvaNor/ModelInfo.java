/*
 * Represents a flowchart model or submodel: it owns an ordered vector of child entries, draws
 * itself as an icon in its parent, and keeps panel, background, visibility and globals state.
 * Loading takes one of two routes. The tag-based text reader builds each child, sets its flowchart
 * and appends it. The binary stream constructors register each child in an items table by unique
 * id, so connectLinks can later resolve references. Child order drives the front, back and bottom
 * reordering and the equation output, which groups children by kind and then recurses into
 * submodels. Moves, pastes and drops rewire connectors across model boundaries, then call
 * updateBundles on the top model so the summary connectors between a submodel and outside entries
 * match the links that actually cross. The globals text is parsed line by line into a list of
 * identifiers each time it changes.
 */
package ixvaNor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import elvimex.DocPanel;
import elvimex.Document;
import elvimex.ElviMex;
import elvimex.MadonnaListener;
import elvimex.Notifier;
import elvimex.ParseException;
import elvimex.prefStrs;

/**
 * Every constructor ends by registering this instance for flowchart preference notifications,
 * which arrive in somethingChanged and cascade through prefsChanged to all children.
 */
public class ModelInfo extends PageEntry implements MadonnaListener {

	@Override
	protected String imagePrefix() {
		return "mod";
	}

	/**
	 * Used by the text loader, which sets the flowchart and then fills the fields from tag lines
	 * through loadMe.
	 */
	public ModelInfo() {
		addPrefListeners();
	}

	/**
	 * Builds a top-level model from a binary stream. Fields and children are read by load, and
	 * every child is put in items under its uniqueId so links can be connected afterwards.
	 */
	public ModelInfo(Flowchart fc, ModelInputStream mis, Hashtable items)
			throws Exception {
		super(fc);

		// The version check runs before any field is read, and load later branches on the loaded
		// version.
		mis.checkLoadedVersion();
		load(mis, items);

		// Ignore errors here so that a truncated top model still loads.
		try {
			// Unlike the nested constructor, this passes null rather than the object name that
			// load returned.
			loadPE(mis, null);
		} catch (Exception ex) {
			System.out.println("Truncated top model (harmless): " + ex);
		}
		addPrefListeners();
	}

	/**
	 * Builds a submodel met inside a parent's child list; the name returned by load is passed on
	 * to loadPE.
	 */
	public ModelInfo(ModelInfo model, ModelInputStream mis, Hashtable items)
			throws Exception {
		super(model);
		String thisObject = load(mis, items);
		loadPE(mis, thisObject);
		addPrefListeners();
	}

	public ModelInfo(Flowchart fc) {
		super(fc);
		addPrefListeners();
	}

	/**
	 * Creates a new submodel icon centred at (x, y). The name label is placed 4 units above the
	 * top-left corner of the bounds, and its starting text comes from initName with "S1" as the
	 * base.
	 */
	public ModelInfo(ModelInfo model, int x, int y) throws Exception {
		super(model);
		xpos = x;
		ypos = y;
		Rectangle r = getBounds();
		nameEntry = new TextInfo(model, r.x, r.y - 4, true);
		String entryName = initName("S1");
		nameEntry.setString(entryName);
		nameEntry.setOwner(this);
		addPrefListeners();
	}

	private ModelInfo(ModelInfo src, Hashtable map) throws Exception {
		// The cast selects the PageEntry-typed superclass constructor rather than the
		// ModelInfo-typed one that takes a parent model in the other constructors.
		super((PageEntry) src);

		xpos = src.xpos;
		ypos = src.ypos;

		// With a null map the copy keeps its fresh, empty entries vector. With a map, the children
		// are cloned and each original-to-copy pair is recorded in the map.
		if (map != null)
			entries = cloneEntriesRecursive(src.entries, map);

		// The copy gets its own name label.
		nameEntry = new TextInfo(src.nameEntry);
		// The label is tied to the copy rather than to src.
		nameEntry.setOwner(this);
		addPrefListeners();
	}

	/**
	 * Each key is the Flowchart prefix, a dot and a setting name, covering fonts, text background,
	 * grid, icon size, globals placement and chart height.
	 */
	private void addPrefListeners() {
		Notifier notifier = ElviMex.app.notifier;
		notifier.addMadonnaListener(this, prefStrs.Flowchart + "."
				+ prefStrs.FontName);
		notifier.addMadonnaListener(this, prefStrs.Flowchart + "."
				+ prefStrs.FontStyle);
		notifier.addMadonnaListener(this, prefStrs.Flowchart + "."
				+ prefStrs.FontSize);
		notifier.addMadonnaListener(this, prefStrs.Flowchart + "."
				+ prefStrs.ShowTextBackground);
		notifier.addMadonnaListener(this, prefStrs.Flowchart + "."
				+ prefStrs.GridSpacing);
		notifier.addMadonnaListener(this, prefStrs.Flowchart + "."
				+ prefStrs.SmallIcons);
		notifier.addMadonnaListener(this, prefStrs.Flowchart + "."
				+ prefStrs.GlobalsAtTop);
		notifier.addMadonnaListener(this, prefStrs.Flowchart + "."
				+ prefStrs.FlowchartHeight);
		notifier.addMadonnaListener(this, prefStrs.Flowchart + "."
				+ prefStrs.FlowchartHeight);
	}

	/**
	 * A null map gives a copy without any children.
	 */
	public PageEntry newCopy() throws Exception {
		return new ModelInfo(this, (Hashtable) null);
	}

	/**
	 * The map entry for this model is added only after the constructor returns, so children cloned
	 * inside it are mapped before their parent.
	 */
	public PageEntry newCopyMap(Hashtable map) throws Exception {
		PageEntry dup = new ModelInfo(this, map);
		map.put(this, dup);
		return dup;
	}

	/**
	 * Returns a new Rectangle, so changes to the result leave the stored window bounds untouched.
	 */
	public Rectangle getWinRect() {
		return new Rectangle(winRect);
	}

	/**
	 * Copies r's values into the existing rectangle instead of keeping r; a null r is ignored.
	 */
	public void setWinRect(Rectangle r) {
		if (r != null && winRect != null)
			winRect.setBounds(r);
	}

	/**
	 * Returns the live vector, so changes made by callers alter this model's contents.
	 */
	public Vector<PageEntry> localEntries() {
		return entries;
	}

	// *****************************************************************
	// Load
	// *****************************************************************
	public void loadMe(LineNumberReader br) throws IOException,
			ParseException, Exception {
		// Reads tag lines until one begins with </ModelInfo>. Running out of input first throws
		// ParseException with the current line number. Blank lines are skipped and unknown first
		// tokens are ignored.
		boolean done = false;

		while (!done) {
			String line = br.readLine();

			if (line == null)
				throw new ParseException("" + br.getLineNumber());

			// Tokens split on whitespace, so each tag must be separated from its values by spaces.
			StringTokenizer st = new StringTokenizer(line);

			if (!st.hasMoreTokens())
				continue;

			String tok1 = st.nextToken();

			// This hands the reader to the inherited loader. The chain below is a separate if, so
			// for this token none of its branches match.
			if (tok1.equals("<PageEntry>"))
				super.loadMe(br);

			if (tok1.equals("<Pos>")) {
				// For a line such as "<Pos> 10 20 </Pos>", the trailing closing tag is never read.
				xpos = Integer.parseInt(st.nextToken());
				ypos = Integer.parseInt(st.nextToken());
			}

			else if (tok1.equals("<Rect>")) {
				// The values are x, y, width and height: "<Rect> 0 0 640 480" sets a 640 by 480
				// window rectangle at the origin.
				int x = Integer.parseInt(st.nextToken());
				int y = Integer.parseInt(st.nextToken());
				int w = Integer.parseInt(st.nextToken());
				int h = Integer.parseInt(st.nextToken());

				setWinRect(new Rectangle(x, y, w, h));
			}

			else if (tok1.equals("<Color>")) {
				// The components are 0 to 255 integers; values outside that range make the Color
				// constructor throw.
				int r = Integer.parseInt(st.nextToken());
				int g = Integer.parseInt(st.nextToken());
				int b = Integer.parseInt(st.nextToken());

				bkColor = new Color(r, g, b);
			}

			else if (tok1.equals("<Image>")) {
				// The image loader reads its own following lines from the same reader.
				bkImage = PersistentImage.loadMe(br, null, null);
			}

			else if (tok1.equals("<showArcs>"))
				showArcs = st.nextToken().equals("true");

			else if (tok1.equals("<showConverters>"))
				showConverters = st.nextToken().equals("true");

			else if (tok1.equals("<showFlows>"))
				showFlows = st.nextToken().equals("true");

			else if (tok1.equals("<showPipes>"))
				showPipes = st.nextToken().equals("true");

			else if (tok1.equals("<showReservoirs>"))
				showReservoirs = st.nextToken().equals("true");

			else if (tok1.equals("<showSubmodels>"))
				showSubmodels = st.nextToken().equals("true");

			else if (tok1.equals("<Globals>")) {
				// Collects every line up to one starting with </Globals>, joined with newlines.
				// The text is trimmed and given exactly one trailing newline before setGlobals
				// parses it.
				boolean globalsDone = false;
				String globals = "";
				while (!globalsDone) {
					line = br.readLine();
					if (line.startsWith("</Globals>"))
						globalsDone = true;
					else
						globals += line + "\n";
				}
				setGlobals(globals.trim() + "\n");
			}

			else if (tok1.equals("<Entries>")) {
				// Each line's leading tag picks the type to build. The child receives this model's
				// flowchart before its loadMe runs and is appended through addEntry. Lines that
				// match no tag are skipped.
				boolean entriesDone = false;
				while (!entriesDone) {
					line = br.readLine();
					if (line == null)
						throw new ParseException("" + br.getLineNumber());
					if (line != null) {
						if (line.startsWith("</Entries>"))
							entriesDone = true;
						else if (line.startsWith("<ModelInfo>")) {
							// A nested model recurses and reads up to its own </ModelInfo> before
							// this loop continues with the next child.
							ModelInfo mi = new ModelInfo();
							mi.setFlowchart(fc);
							mi.loadMe(br);
							addEntry(mi);
						} else if (line.startsWith("<ReservoirInfo>")) {
							ReservoirInfo ri = new ReservoirInfo();
							ri.setFlowchart(fc);
							ri.loadMe(br);
							addEntry(ri);
						} else if (line.startsWith("<TextInfo>")) {
							TextInfo ti = new TextInfo();
							ti.setFlowchart(fc);
							ti.loadMe(br);
							addEntry(ti);
						} else if (line.startsWith("<MultiTextInfo>")) {
							MultiTextInfo ti = new MultiTextInfo();
							ti.setFlowchart(fc);
							ti.loadMe(br);
							addEntry(ti);
						} else if (line.startsWith("<CloudInfo>")) {
							CloudInfo ci = new CloudInfo();
							ci.setFlowchart(fc);
							ci.loadMe(br);
							addEntry(ci);
						} else if (line.startsWith("<PipeInfo>")) {
							PipeInfo pi = new PipeInfo();
							pi.setFlowchart(fc);
							pi.loadMe(br);
							addEntry(pi);
						} else if (line.startsWith("<FlowInfo>")) {
							FlowInfo fi = new FlowInfo();
							fi.setFlowchart(fc);
							fi.loadMe(br);
							addEntry(fi);
						} else if (line.startsWith("<ArcInfo>")) {
							ArcInfo ai = new ArcInfo();
							ai.setFlowchart(fc);
							ai.loadMe(br);
							addEntry(ai);
						} else if (line.startsWith("<ConverterInfo>")) {
							ConverterInfo convi = new ConverterInfo();
							convi.setFlowchart(fc);
							convi.loadMe(br);
							addEntry(convi);
						}
					}
				}
			}
			else if (line.startsWith("</ModelInfo>")) {
				// Ends the read; saveMe writes this tag alone on the model's last line.
				done = true;
			}
		}
	}

	// *****************************************************************
	// Save
	// *****************************************************************
	public void saveMe(BufferedWriter bw) throws IOException, Exception {
		// Writes the format that loadMe reads: position, colour, optional image, flags, optional
		// globals, the inherited block, then every child in vector order inside <Entries>.
		bw.write("<ModelInfo>\n");
		bw.write("<Pos> " + xpos + " " + ypos + " </Pos>\n");
		saveColor(bw, bkColor);
		if (bkImage != null)
			bkImage.saveMe(bw);
		// Only false flags are written. loadMe sets a flag true only for the exact token "true",
		// and an absent tag leaves the default true.
		if (!showArcs)
			bw.write("<showArcs> false </showArcs>\n");
		if (!showConverters)
			bw.write("<showConverters> false </showConverters>\n");
		if (!showFlows)
			bw.write("<showFlows> false </showFlows>\n");
		if (!showPipes)
			bw.write("<showPipes> false </showPipes>\n");
		if (!showReservoirs)
			bw.write("<showReservoirs> false </showReservoirs>\n");
		if (!showSubmodels)
			bw.write("<showSubmodels> false </showSubmodels>\n");
		bw.write("\n");
		// Globals are written trimmed; loadMe restores a single trailing newline.
		if (globals != null) {
			bw.write("<Globals>\n");
			bw.write(globals.trim());
			bw.write("\n</Globals>\n");
		}
		// The inherited block comes after globals here, while loadMe accepts the tags in any
		// order.
		super.saveMe(bw);
		bw.write("<Entries>\n");
		for (int i = 0; i < entries.size(); i++) {
			PageEntry pe = entries.elementAt(i);
			pe.saveMe(bw);
		}
		bw.write("</Entries>\n");
		bw.write("</ModelInfo>\n");
	}

	/**
	 * A null entry is ignored. Otherwise the entry is appended at the end and gets this model's
	 * flowchart.
	 */
	public void addEntry(PageEntry pe) throws Exception {
		if (pe != null) {
			entries.addElement(pe);
			pe.setFlowchart(fc);
		}
	}

	/**
	 * Binary read order is: name, position, window rectangle, then for version 10 and later a
	 * colour and an optional image. The child count and children follow, then the show flags from
	 * version 8, then the globals from version 11. The name is returned, not stored.
	 */
	private String load(ModelInputStream mis, Hashtable items) throws Exception {

		// Each field is read separately; links between entries are
		// connected later through the items table.
		String name = (String) mis.readObject();

		xpos = mis.readInt();
		ypos = mis.readInt();
		winRect.x = mis.readInt();
		winRect.y = mis.readInt();
		winRect.width = mis.readInt();
		winRect.height = mis.readInt();

		int ver = mis.getLoadedVersion();
		// A failure reading the colour or the image is printed and skipped, leaving the default
		// white or no image.
		if (ver >= 10) {
			try {
				bkColor = (Color) mis.readObject();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (mis.readBoolean()) {
				try {
					bkImage = new PersistentImage(mis, null, null);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		// Each child starts with a type string. A submodel recurses through the nested constructor
		// with the same items table.
		int n = mis.readInt();

		for (int i = 0; i < n; i++) {
			try {
				String str = (String) mis.readObject();
				PageEntry pe = null;

				if (str.equals("Model"))
					pe = new ModelInfo(this, mis, items);
				else if (str.equals("Text"))
					pe = new TextInfo(this, mis);
				else if (str.equals("Reservoir"))
					pe = new ReservoirInfo(this, mis);
				else if (str.equals("Cloud"))
					pe = new CloudInfo(this, mis);
				else if (str.equals("Formula"))
					pe = new ConverterInfo(this, mis);
				else if (str.equals("Arc"))
					pe = new ArcInfo(this, mis);
				else if (str.equals("Flow"))
					pe = new FlowInfo(this, mis);
				else if (str.equals("Pipe"))
					pe = new PipeInfo(this, mis);
				else
					throw new Exception("Type \"" + str + "\" unexpected");

				// Children are keyed by uniqueId so that connectLinks can later resolve references
				// between entries.
				items.put(pe.uniqueId, pe);
			} catch (Exception ex) {
				System.out.println("Error loading object #" + (i + 1) + " of "
						+ n + ": ");
				ex.printStackTrace();
				// The loop stops at the first child that fails; reading then continues with the
				// flags below from the stream's current position.
				break;
			}
		}
		if (mis.getLoadedVersion() >= 8) {
			showArcs = mis.readBoolean();
			showConverters = mis.readBoolean();
			showFlows = mis.readBoolean();
			// A version 8 or 9 stream has no pipe flag, so showPipes keeps its default.
			if (mis.getLoadedVersion() >= 10)
				showPipes = mis.readBoolean();
			showReservoirs = mis.readBoolean();
			showSubmodels = mis.readBoolean();
		}
		if (mis.getLoadedVersion() >= 11) {
			boolean hasGlobals = mis.readBoolean();
			if (hasGlobals)
				setGlobals((String) mis.readObject());
		}
		return name;
	}

	/**
	 * Depth-first search. A submodel's contents are searched before its own name is compared, so a
	 * nested entry with the name is returned ahead of the submodel. A null name or no match gives
	 * null.
	 */
	public PageEntry findEntryByName(String name) {
		if (name == null)
			return null;
		Vector<PageEntry> entries = localEntries();
		if (entries != null) {
			for (int i = 0; i < entries.size(); i++) {
				PageEntry pe = entries.elementAt(i);
				if (pe.isModel()) {
					ModelInfo mi = (ModelInfo) pe;
					PageEntry retpe = mi.findEntryByName(name);
					if (retpe != null)
						return retpe;
				}
				String peName = pe.getName();
				if (peName != null && peName.equals(name))
					return pe;
			}
		}
		return null;
	}

	/**
	 * This model's own links are resolved first, then each child's; submodels recurse through this
	 * same method.
	 */
	public void connectLinks(Hashtable items) throws Exception {
		super.connectLinks(items);

		for (int i = 0; i < entries.size(); i++) {
			PageEntry pe = entries.elementAt(i);
			pe.connectLinks(items);
		}
	}

	/**
	 * Checks direct children only, with a case-sensitive comparison. Unlike nameExists, it does
	 * not search submodels or skip aliases.
	 */
	public boolean isUniqueName(String newname) {
		if (entries != null) {
			for (int i = 0; i < entries.size(); i++) {
				String name = null;
				PageEntry pe = entries.elementAt(i);
				name = pe.getName();
				if (name != null && name.equals(newname))
					return false;
			}
		}
		return true;
	}

	/**
	 * The copy from the inherited copy method is appended like any other entry and returned.
	 */
	public PageEntry copyEntry(PageEntry srcpe) throws Exception {
		PageEntry dstpe = srcpe.copy();
		addEntry(dstpe);
		return dstpe;
	}

	// ***********************************************************
	// Drawing
	// ***********************************************************
	public void translate(int dx, int dy) throws Exception {
		// Cached bounds are cleared so the next getBounds recalculates them from the new centre;
		// links are then readjusted to follow.
		xpos += dx;
		ypos += dy;
		bounds = null;
		readjustLinks();
	}

	protected Rectangle calcBounds() {
		// xpos and ypos are the icon centre. A 32 by 32 icon at (100, 60) gives bounds (84, 44,
		// 32, 32).
		Dimension d = getIconSize();

		return new Rectangle(xpos - d.width / 2, ypos - d.height / 2, d.width,
				d.height);
	}

	/**
	 * Draws only on the top-layer pass. A highlighted model is filled green one pixel inside its
	 * bounds. Otherwise the icon image is drawn, or a solid box in the select colour or black when
	 * there is no image.
	 */
	public void render(Graphics bg, boolean topLayer) throws Exception {
		if (topLayer) {
			Rectangle r = getBounds();
			Image image = getIconImage();

			if (isHighlighted) {
				bg.setColor(Color.green);
				bg.fillRect(r.x + 1, r.y + 1, r.width - 2, r.height - 2);
			} else if (image != null)
				bg.drawImage(image, r.x, r.y, null);
			else {
				bg.setColor(selected() ? Cn.selectColor : Color.black);
				bg.fillRect(r.x, r.y, r.width, r.height);
			}
		}
	}

	/**
	 * The panel is kept only if it already shows this model; openWindow creates one when none is
	 * set.
	 */
	public void open(ModelPanel w) throws Exception {
		if (w.getModelInfo() == this)
			modelPanel = w;
		openWindow();
	}

	/**
	 * Compares identity against direct children only.
	 */
	public boolean contains(PageEntry entry) {
		for (int i = 0; i < entries.size(); i++) {
			PageEntry pe = entries.elementAt(i);
			if (pe == entry)
				return true;
		}
		return false;
	}

	/**
	 * Returns the model that directly holds entry, searching children in order and descending into
	 * submodels. Gives null if entry is nowhere below this model.
	 */
	public ModelInfo containsRecursive(PageEntry entry) throws Exception {
		for (int i = 0; i < entries.size(); i++) {
			PageEntry pe = entries.elementAt(i);
			if (pe == entry)
				return this;
			if (pe.isModel()) {
				ModelInfo foundInChild = ((ModelInfo) pe)
						.containsRecursive(entry);
				if (foundInChild != null)
					return foundInChild;
			}
		}
		return null;
	}

	// Assumes pe is in this model
	private Vector<PageEntry> getEntry(PageEntry entry) throws Exception {
		// Walks backwards so removals do not shift indices still to be visited. Every occurrence
		// of entry is removed and collected.
		Vector<PageEntry> temp = new Vector<PageEntry>();
		for (int i = entries.size(); i > 0;) {
			PageEntry pe = entries.elementAt(--i);
			if (pe == entry) {
				entries.removeElementAt(i);
				temp.addElement(pe);
			}
		}
		return temp;
	}

	/**
	 * Each removed occurrence is reinserted at index 0, the first position in the list.
	 */
	public void sendToBottom(PageEntry pe) throws Exception {
		if (pe != null) {
			Vector<PageEntry> temp = getEntry(pe);
			for (int i = temp.size(); i > 0;) {
				temp.removeElementAt(--i);
				entries.insertElementAt(pe, 0);
			}
		}
	}

	/**
	 * Removes all selected entries. Because the scan runs backwards, selected A, B, C come back as
	 * C, B, A when forward is true, and as A, B, C when forward is false.
	 */
	public Vector<PageEntry> getSelected(boolean forward) throws Exception {
		Vector<PageEntry> temp = new Vector<PageEntry>();
		for (int i = entries.size(); i > 0;) {
			PageEntry pe = entries.elementAt(--i);
			if (pe.selected()) {
				entries.removeElementAt(i);
				if (forward)
					temp.addElement(pe);
				else
					temp.insertElementAt(pe, 0);
			}
		}
		return temp;
	}

	/**
	 * Scans from the end. Returns -1 when the last entry is selected or nothing is selected;
	 * otherwise the index of the last selected entry, which has an unselected entry after it.
	 */
	private int getPositionToInsertAfter() throws Exception {
		boolean onTop = true;
		for (int i = entries.size(); i > 0;) {
			PageEntry pe = entries.elementAt(--i);
			if (pe.selected()) {
				if (onTop)
					return -1;
				else
					return i;
			} else
				onTop = false;
		}
		return -1;
	}

	/**
	 * getSelected(true) yields C, B, A; reading it from its end appends A, B, C, so the selected
	 * entries move to the end with their relative order kept.
	 */
	public void frontSelectedEntries() throws Exception {
		Vector<PageEntry> temp = getSelected(true);
		for (int i = temp.size(); i > 0;) {
			PageEntry pe = temp.elementAt(--i);
			temp.removeElementAt(i);
			entries.addElement(pe);
		}
	}

	/**
	 * getSelected(false) yields A, B, C; reading it from its end and inserting each at 0 puts A,
	 * B, C at the start in their original order.
	 */
	public void backSelectedEntries() throws Exception {
		Vector<PageEntry> temp = getSelected(false);
		for (int i = temp.size(); i > 0;) {
			PageEntry pe = temp.elementAt(--i);
			temp.removeElementAt(i);
			entries.insertElementAt(pe, 0);
		}
	}

	// ***********************************************************
	// Change name
	// ***********************************************************
	protected void renameDependents(String oldName, String newName)
			throws Exception {

		// Rename all of the entries associated with this model.
		for (int i = 0; i < entries.size(); i++) {
			PageEntry pe = entries.elementAt(i);
			// Aliases are skipped here and in the two checks below, so each original is handled
			// once.
			if (pe.isAliasTo == null)
				pe.renameDependents(oldName, newName);
		}
	}

	public void checkFormula() throws Exception {
		for (int i = 0; i < entries.size(); i++) {
			PageEntry pe = entries.elementAt(i);
			if (pe.isAliasTo == null)
				pe.checkFormula();
		}
	}

	/**
	 * Returns the first non-alias child in list order whose check reports an entry, or null.
	 */
	public PageEntry checkEquations() throws Exception {
		for (int i = 0; i < entries.size(); i++) {
			PageEntry pe = entries.elementAt(i);
			if (pe.isAliasTo == null) {
				PageEntry bad = pe.checkEquations();
				if (bad != null)
					return bad;
			}
		}
		return null;
	}

	/**
	 * Writes nothing when globals are null or blank. Otherwise writes the trimmed lines between
	 * {Globals} and {End Globals}.
	 */
	private void writeGlobals(LineCounterPrintWriter pw) throws Exception {
		if (globals != null && globals.trim().length() > 0) {
			pw.println("{Globals}");
			for (String line : globals.trim().split("\n"))
				pw.println(line);
			pw.println("{End Globals}");
		}
	}

	// ***********************************************************
	// Equations
	// ***********************************************************
	public void writeEquations(ByteArrayOutputStream os,
			LineCounterPrintWriter pw, int level) throws Exception {
		// Flushes first so os.size and the line count reflect everything written so far. The start
		// offset and line recorded here let findIconFromEquations map text back to entries.
		pw.flush();
		eqnStartLine = pw.getLineCount();
		int off = os.size();
		// This preference decides whether the top model's globals follow its header or come after
		// all submodels.
		boolean globalsAtTop = ElviMex.app.prefs.getAsBoolean(
				"Flowchart.GlobalsAtTop", false);

		// Level 0 is the top model. Deeper levels are indented and titled with the submodel name.
		if (level == 0) {
			pw.print("{Top model}");
			pw.println();
			if (globalsAtTop)
				writeGlobals(pw);
		} else {
			writeIndent(pw, level);
			pw.print("{Submodel \"" + getName() + "\"}");
			pw.println();
		}
		// Non-alias children are grouped into reservoirs (or difference equations when the
		// flowchart asks for them), flows, converters and submodels. Other kinds, such as text,
		// clouds and connectors, get no section.
		Vector<PageEntry> resv = new Vector<PageEntry>();
		Vector<PageEntry> diff = new Vector<PageEntry>();
		Vector<PageEntry> flow = new Vector<PageEntry>();
		Vector<PageEntry> conv = new Vector<PageEntry>();
		Vector<PageEntry> subm = new Vector<PageEntry>();
		for (int i = 0; i < entries.size(); i++) {
			PageEntry pe = entries.elementAt(i);

			if (pe.isAliasTo != null) {
				continue;
			}

			if (pe.isReservoir()) {
				if (getFlowchart().getDifferenceEquations())
					diff.addElement(pe);
				else
					resv.addElement(pe);
			} else if (pe.isFlow()) {
				flow.addElement(pe);
			} else if (pe.isConverter()) {
				conv.addElement(pe);
			} else if (pe.isModel()) {
				subm.addElement(pe);
			}
		}

		if (!resv.isEmpty()) {
			pw.println();
			writeIndent(pw, level + 1);
			pw.print("{Reservoirs}");
			pw.println();
			for (int i = 0; i < resv.size(); i++)
				resv.elementAt(i).writeEquations(os, pw,
						level + 1);
		}
		// The difference-equation section begins with fixed Euler and DT = 1 lines before the
		// reservoirs' own output.
		if (!diff.isEmpty()) {
			pw.println();
			writeIndent(pw, level + 1);
			pw.print("{Difference Equations}");
			pw.println();
			writeIndent(pw, level + 1);
			pw.println("Method Euler");
			writeIndent(pw, level + 1);
			pw.println("DT = 1");
			for (int i = 0; i < diff.size(); i++)
				diff.elementAt(i).writeEquations(os, pw,
						level + 1);
		}
		if (!flow.isEmpty()) {
			pw.println();
			writeIndent(pw, level + 1);
			pw.print("{Flows}");
			pw.println();
			for (int i = 0; i < flow.size(); i++)
				flow.elementAt(i).writeEquations(os, pw,
						level + 1);
		}
		if (!conv.isEmpty()) {
			pw.println();
			writeIndent(pw, level + 1);
			pw.print("{Functions}");
			pw.println();
			for (int i = 0; i < conv.size(); i++)
				conv.elementAt(i).writeEquations(os, pw,
						level + 1);
		}

		// Submodels are written last, one level deeper, and each records its own offsets.
		for (int i = 0; i < subm.size(); i++) {
			pw.println();
			subm.elementAt(i).writeEquations(os, pw, level + 1);
		}
		if (level == 0 && !globalsAtTop) {
			pw.println();
			writeGlobals(pw);
		}
		pw.flush();
		// Offsets are kept only when bytes were written. For example, starting at 500 and ending
		// at 820 stores offset 500 and length 320.
		int len = os.size() - off;
		if (len > 0) {
			eqnOffset = off;
			eqnLength = len;
			eqnEndLine = pw.getLineCount();
		}
	}

	/**
	 * Children are asked first, so the deepest range containing off wins over this model's own
	 * range.
	 */
	public PageEntry findIconFromEquations(int off) throws Exception {
		for (int i = 0; i < entries.size(); i++) {
			PageEntry pe = (entries.elementAt(i))
					.findIconFromEquations(off);
			if (pe != null)
				return pe;
		}
		return super.findIconFromEquations(off);
	}

	/**
	 * Submodels are descended into, but the callback is never called with a submodel itself.
	 */
	public void enumEntries(EnumCallback enumCallback) throws Exception {
		Vector<PageEntry> entries = localEntries();
		for (int i = 0; i < entries.size(); i++) {
			PageEntry pe = entries.elementAt(i);
			if (pe.isModel()) {
				ModelInfo submodel = (ModelInfo) pe;
				submodel.enumEntries(enumCallback);
			} else
				enumCallback.processEntry(pe);
		}
	}

	public boolean existSelected() throws Exception {
		for (int i = 0; i < entries.size(); i++) {
			PageEntry pe = entries.elementAt(i);
			if (pe.selected())
				return true;
		}
		return false;
	}

	public void dumpHashTable(Hashtable items) throws Exception {
		Enumeration e = items.elements();
		while (e.hasMoreElements()) {
			PageEntry entry = (PageEntry) e.nextElement();
		}
	}

	public void dump() {
		System.out.println("Model: " + getName());

		for (int i = 0; i < entries.size(); i++) {
			PageEntry pe = entries.elementAt(i);
			pe.dump();
		}
	}

	/**
	 * Case-insensitive search over the whole subtree that skips aliases (aliasToId not 0) and the
	 * ignore entry. A submodel's own name is checked before its contents.
	 */
	public boolean nameExists(String nm, PageEntry ignore) throws Exception {
		for (int i = 0; i < entries.size(); i++) {
			PageEntry pe = entries.elementAt(i);
			String name = pe.getName();
			if (name != null && pe.aliasToId == 0 && pe != ignore) {
				if (name.equalsIgnoreCase(nm))
					return true;
			}
			if (pe.isModel() && ((ModelInfo) pe).nameExists(nm, ignore))
				return true;
		}
		return false;
	}

	/**
	 * Registers this model and every descendant by uniqueId. A submodel is put once by its
	 * parent's loop and again, with the same key and value, by its own call.
	 */
	public void fillItemHashTable(Hashtable items) throws Exception {
		items.put(uniqueId, this);

		for (int i = 0; i < entries.size(); i++) {
			PageEntry pe = entries.elementAt(i);
			items.put(pe.uniqueId, pe);

			if (pe.isModel()) // Call recursively for submodels
			{
				ModelInfo mi = (ModelInfo) pe;
				mi.fillItemHashTable(items);
			}
		}
	}

	/**
	 * Numbers this model, then its children depth-first, from baseID and returns how many ids were
	 * used. A model with plain children A and B at base 10 becomes 10, A 11 and B 12, and the
	 * method returns 3. A submodel's returned count is added to n so later siblings continue after
	 * its subtree.
	 */
	public int setUniqueIdentifiers(int baseID) throws Exception {
		int n = 0;

		uniqueId = baseID + n++;
		for (int i = 0; i < entries.size(); i++) {
			PageEntry pe = entries.elementAt(i);
			pe.uniqueId = baseID + n++;
			if (pe.isModel()) // Call recursively for submodels
			{
				ModelInfo mi = (ModelInfo) pe;
				n += mi.setUniqueIdentifiers(baseID + n);
			}
		}

		return n;
	}

	/***************************************************************************
	 * Delete
	 ***************************************************************************/
	public boolean delete(ModelInfo parentModel) throws Exception {
		// The children to delete, excluding connectors and clouds, are copied to a separate vector
		// first, so the loop does not depend on changes that delete makes to entries. The model
		// itself is deleted last.
		Vector<PageEntry> dup = new Vector<PageEntry>();
		for (int i = 0; i < entries.size(); i++) {
			PageEntry pe = entries.elementAt(i);
			if (!(pe instanceof Connector) && !(pe instanceof CloudInfo)) {
				dup.addElement(pe);
			}
		}
		for (int i = 0; i < dup.size(); i++) {
			dup.elementAt(i).delete(this);
		}

		return super.delete(parentModel);
	}

	/***************************************************************************
	 * Instance variables
	 ***************************************************************************/
	private Rectangle winRect = new Rectangle();

	/**
	 * Child entries in order. Bringing to the front moves entries to the end of this vector;
	 * sending to the back moves them to the start.
	 */
	private Vector<PageEntry> entries = new Vector<PageEntry>();

	public Font labelfont = new Font("SansSerif", Font.PLAIN, 9);

	/**
	 * Raw globals text; globalsList holds the identifiers parsed from it.
	 */
	private String globals;

	/***************************************************************************
	 * DND methods
	 ***************************************************************************/
	// Remove illegal entries from vector/
	// Return true if at least one PageEntry exists to be dropped.
	public static boolean verifyMovableEntries(Vector<PageEntry> list)
			throws Exception {
		// Compacts in place while keeping order: [A, b, C] with b not movable becomes [A, C] and
		// returns true.
		int n = 0;

		for (int i = 0; i < list.size(); i++) {
			PageEntry pe = list.elementAt(i);

			if (pe.isMovable()) {
				list.setElementAt(pe, n);
				n++;
			}
		}
		list.setSize(n);
		return n > 0;
	}

	/**
	 * Shifts the given entries and their name labels so the centre of their combined bounds lands
	 * on this model's icon centre. An icon centre of (100, 100) and a group centre of (40, 70)
	 * shift each entry by (60, 30).
	 */
	public void translateEntries(Vector<PageEntry> entries) throws Exception {
		Rectangle groupBounds = getBounds();
		int groupCenterX = groupBounds.x + groupBounds.width / 2;
		int groupCenterY = groupBounds.y + groupBounds.height / 2;
		Rectangle entryBounds = getGroupBounds(entries);
		int entryCenterX = entryBounds.x + entryBounds.width / 2;
		int entryCenterY = entryBounds.y + entryBounds.height / 2;
		int xoff = groupCenterX - entryCenterX;
		int yoff = groupCenterY - entryCenterY;

		for (int i = 0; i < entries.size(); i++) {
			PageEntry pe = entries.elementAt(i);
			pe.translateU(xoff, yoff);
			if (pe.nameEntry != null)
				pe.nameEntry.translateU(xoff, yoff);
		}
	}

	// Move PageEntries between ModelInfo's.
	// (1) Removes entries from source.
	// (2) Adds entries to destination.
	// (3) Redirects connectors whose ends are not in the
	// destination to an existing entry or an alias there.
	// (4) Note: we leave the model **unrepaired**.
	// (5) Update all of the bundles in the assemblage,
	// since we've changed a lot of links.
	public static void moveEntries(ModelInfo src, ModelInfo dst,
			Vector<PageEntry> entries) throws Exception {
		// moved holds every entry actually taken from src. connectors holds the non-bundle
		// connectors among them, whose ends may need redirecting.
		Vector<PageEntry> moved = new Vector<PageEntry>();
		Vector<PageEntry> connectors = new Vector<PageEntry>();

		// Works in waves. The first pass moves the given entries and collects each moved entry's
		// links, name label and cloud ends in next; the outer loop then moves that set, repeating
		// until a wave is empty. Entries no longer in src are skipped, so each is moved at most
		// once.
		for (Enumeration e = entries.elements(); e.hasMoreElements();) {
			Hashtable next = new Hashtable();
			do {
				PageEntry pe = (PageEntry) e.nextElement();
				int s = src.entries.indexOf(pe);
				if (s >= 0) {
					src.entries.removeElementAt(s);
					if (pe instanceof Connector) {
						Connector con = (Connector) pe;
						// Bundle connectors are unhooked from both ends instead of being moved;
						// updateBundles at the end rebuilds the bundles that are needed.
						if (con.isBundle()) {
							con.fromPe.links.removeElement(con);
							con.toPe.links.removeElement(con);
							continue;
						}
						if (con.fromPe.isCloud())
							next.put(con.fromPe, con.fromPe);
						if (con.toPe.isCloud())
							next.put(con.toPe, con.toPe);
						connectors.addElement(con);
					}
					for (int j = 0; j < pe.links.size(); j++) {
						Connector con = pe.links.elementAt(j);
						next.put(con, con);
					}
					if (pe.nameEntry != null)
						next.put(pe.nameEntry, pe.nameEntry);
					dst.entries.addElement(pe);
					moved.addElement(pe);
				}
			} while (e.hasMoreElements());
			e = next.elements();
		}

		// An end that stayed outside dst is replaced with what getAliasTo returns for that end's
		// original: the original itself if it is in dst, else an existing alias there, else a new
		// alias.
		for (int i = 0; i < connectors.size(); i++) {
			Connector con = (Connector) connectors.elementAt(i);
			if (!dst.entries.contains(con.fromPe)) {
				con.fromPe.links.removeElement(con);
				con.fromPe = dst.getAliasTo(con.fromPe.getOriginal());
				con.fromPe.links.addElement(con);
			}
			if (!dst.entries.contains(con.toPe)) {
				con.toPe.links.removeElement(con);
				con.toPe = dst.getAliasTo(con.toPe.getOriginal());
				con.toPe.links.addElement(con);
			}
			con.readjustEndPoints();
		}

		// A moved entry that overlaps another dst entry with the same original is merged with it:
		// connectors are combined onto one and the other is deleted. When the overlapping entry is
		// the original itself, the roles swap so the original survives.
		for (int i = 0; i < moved.size(); i++) {
			PageEntry target = moved.elementAt(i);
			PageEntry original = target.getOriginal();
			Rectangle bounds = target.getBounds();
			Vector<PageEntry> merge = new Vector<PageEntry>();

			for (int j = 0; j < dst.entries.size(); j++) {
				PageEntry pe = dst.entries.elementAt(j);
				if (pe != target && pe.getOriginal() == original
						&& pe.getBounds().intersects(bounds))
					merge.addElement(pe);
			}

			for (int j = 0; j < merge.size(); j++) {
				PageEntry pe = merge.elementAt(j);
				if (pe == original) {
					pe = target;
					target = original;
				}
				target.mergeConnectors(pe);
				pe.delete(dst);
			}
		}

		// Recomputed from the top model because links crossing any submodel boundary may have
		// changed.
		src.getFlowchart().getTopModel().updateBundles();
	}

	/**
	 * Returns target if it is a direct child, else an existing alias of it here. Otherwise a new
	 * copy is marked as target's alias, added to target's alias list and appended here along with
	 * its name label.
	 */
	private PageEntry getAliasTo(PageEntry target) throws Exception {
		if (entries.contains(target))
			return target;

		for (int i = 0; i < entries.size(); i++) {
			PageEntry pe = entries.elementAt(i);
			if (pe.isAliasTo == target)
				return pe;
		}

		PageEntry alias = target.newCopy();
		alias.isAliasTo = target;

		alias.sizeChanged();
		target.aliases.addElement(alias);
		entries.addElement(alias);
		if (alias.nameEntry != null)
			entries.addElement(alias.nameEntry);
		return alias;
	}

	// A bundle represents one or more pipe/arcs
	// between two non-connector entries.
	private abstract class Bundle {
		/**
		 * Subclasses compare the two ends by identity.
		 */
		protected PageEntry from;
		protected PageEntry to;

		public Bundle(PageEntry from, PageEntry to) {
			this.from = from;
			this.to = to;
		}

		public PageEntry getFrom() {
			return from;
		}

		public PageEntry getTo() {
			return to;
		}

		public abstract boolean equals(Object other);

		public abstract int hashCode();
	}

	// Arc bundles are directed.
	private class ArcBundle extends Bundle {
		public ArcBundle(PageEntry from, PageEntry to) {
			super(from, to);
		}

		public boolean equals(Object x) {
			if (x instanceof ArcBundle) {
				ArcBundle b = (ArcBundle) x;
				if (from == b.from && to == b.to)
					return true;
			}
			return false;
		}

		public int hashCode() {
			// Addition binds tighter than XOR, so this is from ^ (to + 1), which is not symmetric
			// in the two ends, in line with the directed equals.
			return from.hashCode() ^ to.hashCode() + 1;
		}
	}

	// Flow bundles match regardless of direction.
	private class FlowBundle extends Bundle {
		public FlowBundle(PageEntry from, PageEntry to) {
			super(from, to);
		}

		public boolean equals(Object x) {
			if (x instanceof FlowBundle) {
				FlowBundle b = (FlowBundle) x;
				if ((from == b.from && to == b.to)
						|| (from == b.to && to == b.from))
					return true;
			}
			return false;
		}

		public int hashCode() {
			// XOR is symmetric, so swapped ends hash alike, as the undirected equals requires.
			return from.hashCode() ^ to.hashCode();
		}
	}

	// Return a Hashtable of the bundles for connectors
	// in the given child ModelInfo that enter or exit it,
	// each bundle mapped to itself. Aliases for the outside
	// ends are created in this model as needed.
	private Hashtable getBundles(ModelInfo child) throws Exception {
		// Icons are the child's non-alias, non-connector entries. For each non-alias connector in
		// the child, an end whose original is not among them lies outside, giving a bundle between
		// that end's alias here and the child, directed for arcs. Equal bundles collapse into one
		// key.
		Hashtable icons = new Hashtable();
		Vector<PageEntry> cons = new Vector<PageEntry>();

		for (int i = 0; i < child.entries.size(); i++) {
			PageEntry pe = child.entries.elementAt(i);
			if (pe.isAliasTo == null) {
				if (pe instanceof Connector)
					cons.addElement(pe);
				else
					icons.put(pe, pe);
			}
		}
		Hashtable bnds = new Hashtable();
		for (int i = 0; i < cons.size(); i++) {
			Connector con = (Connector) cons.elementAt(i);
			PageEntry from = con.fromPe.getOriginal();
			PageEntry to = con.toPe.getOriginal();

			if (!icons.containsKey(from)) {
				PageEntry alias = getAliasTo(from);
				Bundle b;
				if (con.isArc2())
					b = new ArcBundle(alias, child);
				else
					b = new FlowBundle(alias, child);
				bnds.put(b, b);
			}
			if (!icons.containsKey(to)) {
				PageEntry alias = getAliasTo(to);
				Bundle b;
				if (con.isArc2())
					b = new ArcBundle(child, alias);
				else
					b = new FlowBundle(child, alias);
				bnds.put(b, b);
			}
		}
		return bnds;
	}

	// Remove any obsolete bundles in the model, and add
	// any new bundles. (1) Process each submodel first. (2)
	// Compare the current bundles to the list of bundles
	// that ought to exist. (3) Delete any bundles that
	// aren't in the new list. (4) Add any new bundles,
	// connected to aliases created as needed.
	public void updateBundles() throws Exception {
		// Submodels are brought up to date first. Each existing link of a submodel is matched
		// against its required bundles: a match is removed from the required set, and an unmatched
		// link is queued for removal. Whatever remains required is queued for creation.
		Vector oldCons = new Vector();
		Vector newCons = new Vector();

		for (int i = 0; i < entries.size(); i++) {
			PageEntry pe = entries.elementAt(i);
			if (pe.isModel()) {
				ModelInfo submodel = (ModelInfo) pe;
				submodel.updateBundles();
				Hashtable bundles = getBundles(submodel);
				for (int j = 0; j < submodel.links.size(); j++) {
					Connector con = submodel.links.elementAt(j);
					Bundle b;
					// Pipes compare as undirected flow bundles and everything else as directed arc
					// bundles.
					if (con instanceof PipeInfo)
						b = new FlowBundle(con.fromPe, con.toPe);
					else
						b = new ArcBundle(con.fromPe, con.toPe);
					if (bundles.remove(b) == null)
						oldCons.addElement(con);
				}
				for (Enumeration e = bundles.elements(); e.hasMoreElements();)
					newCons.addElement(e.nextElement());
			}
		}

		// Removal unhooks the connector from this model and from both ends' link lists.
		for (int i = 0; i < oldCons.size(); i++) {
			Connector con = (Connector) oldCons.elementAt(i);
			entries.removeElement(con);
			con.fromPe.links.removeElement(con);
			con.toPe.links.removeElement(con);
		}
		for (int i = 0; i < newCons.size(); i++) {
			Bundle b = (Bundle) newCons.elementAt(i);
			// The result of each constructor is not stored here; only this model and the two ends
			// are passed to it.
			if (b instanceof ArcBundle)
				new ArcInfo(this, b.getFrom(), b.getTo());
			else
				new PipeInfo(this, b.getFrom(), b.getTo());
		}
	}

	/**
	 * A model never reports a dependency on another entry.
	 */
	public boolean dependsOn(PageEntry pe) {
		return false;
	}

	protected boolean canDropEntry(PageEntry pe) {
		return pe.isMovable();
	}

	/**
	 * Runs only if a movable entry remains after filtering. Clears this model's current selection,
	 * moves the entries, then marks the flowchart modified.
	 */
	public void dropEntries(ModelInfo source, Vector<PageEntry> entries)
			throws Exception {
		if (ModelInfo.verifyMovableEntries(entries)) {
			ElviMex.app.getUndoManager();
			selectEntries(localEntries(), false);
			ModelInfo.moveEntries(source, this, entries);
			getFlowchart().setModify(true);
		}
	}

	/**
	 * Null when no panel is open for this model.
	 */
	public PageView getPageView() throws Exception {
		PageView view = (modelPanel != null) ? (PageView) modelPanel
				.contained() : null;
		return view;
	}

	/**
	 * Visible, selected entries, excluding text labels owned by another entry; the scan holds the
	 * lock on entries.
	 */
	public Vector<PageEntry> getSelectedIcons() {
		Vector<PageEntry> icons = new Vector<PageEntry>();
		synchronized (entries) {
			for (int i = 0; i < entries.size(); i++) {
				PageEntry pe = entries.elementAt(i);
				if (isVisible(pe) && pe.selected()
						&& (!pe.isText() || ((TextInfo) pe).owner == null))
					icons.addElement(pe);
			}
		}
		return icons;
	}

	/**
	 * A separate vector copied under the lock on entries.
	 */
	public Vector<PageEntry> getAllIcons() {
		Vector<PageEntry> icons = new Vector<PageEntry>();
		synchronized (entries) {
			for (int i = 0; i < entries.size(); i++) {
				PageEntry pe = entries.elementAt(i);
				icons.addElement(pe);
			}
		}
		return icons;
	}

	/**
	 * Sets the selection on the given entries, which need not be this model's. Then clears the
	 * text cursor and repaints the view if one is open.
	 */
	public void selectEntries(Vector<PageEntry> entries, boolean select)
			throws Exception {
		PageView view = (modelPanel != null) ? (PageView) modelPanel
				.contained() : null;

		for (int i = 0; i < entries.size(); i++) {
			PageEntry pe = entries.elementAt(i);
			pe.select(select);
		}
		if (view != null) {
			view.setTextCursorEntry(null, 0, 0, 0);
			view.repair();
		}
	}

	/**
	 * True when at least one selected icon is neither a connector nor a cloud and, for a cut, can
	 * also be deleted.
	 */
	public boolean canCopySelectedIcons(boolean cut) throws Exception {
		Vector<PageEntry> icons = getSelectedIcons();
		for (int i = 0; i < icons.size(); i++) {
			PageEntry pe = icons.elementAt(i);
			if (pe instanceof Connector || pe instanceof CloudInfo)
				continue;
			if (cut && !pe.canDelete())
				continue;
			return true;
		}
		return false;
	}

	/**
	 * Clones with a fresh original-to-copy map, relinks aliases through that map, then gives any
	 * flow missing a source or sink a new cloud and pipe.
	 */
	public static Vector<PageEntry> cloneEntries(Vector<PageEntry> source)
			throws Exception {
		Hashtable map = new Hashtable();
		Vector<PageEntry> copies = cloneEntriesRecursive(source, map);
		fixClonedAliases(copies, map);
		fixClonedFlows(copies);
		return copies;
	}

	/**
	 * For each cloned alias, if its target was cloned too, the alias joins that copy's alias list.
	 * Otherwise the old target is mapped to this alias, so later aliases of the same target treat
	 * it as their original. isAliasTo becomes the mapped copy, or null for that first alias.
	 */
	private static void fixClonedAliases(Vector<PageEntry> source, Hashtable map)
			throws Exception {
		for (int i = 0; i < source.size(); i++) {
			PageEntry pe = source.elementAt(i);
			if (pe.isAliasTo != null) {
				PageEntry org = (PageEntry) map.get(pe.isAliasTo);
				if (org != null)
					org.aliases.addElement(pe);
				else
					map.put(pe.isAliasTo, pe);
				pe.isAliasTo = org;
			}
			if (pe.isModel()) {
				ModelInfo submodel = (ModelInfo) pe;
				fixClonedAliases(submodel.entries, map);
			}
		}
	}

	/**
	 * For each non-alias flow missing an end, a cloud is placed four radii to the left
	 * (getSourceSink(false)) or right (getSourceSink(true)) of the flow's centre and joined with a
	 * new pipe. Radius 10 at x = 200 puts the left cloud at x = 160.
	 */
	private static void fixClonedFlows(Vector<PageEntry> entries)
			throws Exception {
		for (int i = 0; i < entries.size(); i++) {
			PageEntry pe = entries.elementAt(i);
			if (pe instanceof ModelInfo)
				fixClonedFlows(((ModelInfo) pe).entries);
			else if (pe instanceof FlowInfo && pe.isAliasTo == null) {
				FlowInfo flow = (FlowInfo) pe;
				if (flow.getSourceSink(false) == null) {
					Flowchart fc = pe.getFlowchart();
					VmWorldPoint pt = pe.getCenter();
					pt.x -= 4 * flow.getRadius();
					CloudInfo cloud = new CloudInfo(fc, pt);
					entries.addElement(cloud);
					entries.addElement(new PipeInfo(fc, cloud, pe));
				}
				if (flow.getSourceSink(true) == null) {
					Flowchart fc = pe.getFlowchart();
					VmWorldPoint pt = pe.getCenter();
					pt.x += 4 * flow.getRadius();
					CloudInfo cloud = new CloudInfo(fc, pt);
					entries.addElement(cloud);
					entries.addElement(new PipeInfo(fc, pe, cloud));
				}
			}
		}
	}

	// Clone the given list of entries, and in the process,
	// add each new entry to the map. Then add connectors
	// to the clones to reproduce the original graph.
	private static Vector<PageEntry> cloneEntriesRecursive(
			Vector<PageEntry> source, Hashtable map) throws Exception {
		// Connectors, clouds and owned labels are not copied directly; every other entry is copied
		// with newCopyMap, which records it in map. Non-bundle links are gathered in a Hashtable
		// so a connector reached from both ends is copied once.
		Vector<PageEntry> copies = new Vector<PageEntry>();
		Hashtable links = new Hashtable();

		for (int i = 0; i < source.size(); i++) {
			PageEntry pe = source.elementAt(i);
			// Connectors and clouds are rebuilt below.
			if (pe instanceof Connector || pe instanceof CloudInfo)
				continue;
			// Skip text that belongs to another entry
			if (pe instanceof TextInfo && ((TextInfo) pe).owner != null)
				continue;

			// Copy the entry.
			copies.addElement(pe.newCopyMap(map));

			// Accumulate the links, since we'll add them after.
			for (int j = 0; j < pe.links.size(); j++) {
				Connector con = pe.links.elementAt(j);
				if (!con.isBundle())
					links.put(con, con);
			}
		}

		// Copy the links as well (duplications have been removed)
		for (Enumeration e = links.keys(); e.hasMoreElements();) {
			Connector con = (Connector) e.nextElement();
			PageEntry from = (PageEntry) map.get(con.fromPe);
			PageEntry to = (PageEntry) map.get(con.toPe);

			// For pipes, allow source/sink clouds where null.
			if (con instanceof PipeInfo) {
				// A pipe whose cloud end was not copied gets a new cloud at the old end's centre,
				// but only when the other end is a copied flow.
				if (from == null && to instanceof FlowInfo) {
					from = new CloudInfo(con.getFlowchart(),
							con.fromPe.getCenter());
					copies.addElement(from);
				}
				if (to == null && from instanceof FlowInfo) {
					to = new CloudInfo(con.getFlowchart(), con.toPe.getCenter());
					copies.addElement(to);
				}
			}
			// Links with an end outside the copied set are dropped. Each surviving copy is wired
			// to the copied ends and added to both ends' link lists.
			if (from != null && to != null) {
				Connector dup = (Connector) con.newCopy();
				copies.addElement(dup);
				dup.fromPe = from;
				dup.toPe = to;
				from.links.addElement(dup);
				to.links.addElement(dup);
			}
		}

		return copies;
	}

	// Get bounds of the given entries.
	private Rectangle getGroupBounds(Vector<PageEntry> copies) throws Exception {
		// Union of all the entries' bounds, or null for an empty list.
		Rectangle groupBounds = null;

		for (int i = 0; i < copies.size(); i++) {
			PageEntry pe = copies.elementAt(i);
			Rectangle r = pe.getBounds();

			if (groupBounds == null)
				groupBounds = r;
			else
				groupBounds = groupBounds.union(r);
		}
		return groupBounds;
	}

	/**
	 * An empty list gives null bounds and leaves copyPoint unchanged.
	 */
	private void updateCopyPoint(Vector<PageEntry> copies) throws Exception {
		// Determine bounds of all of the copies, and save
		// the location of the top left corner for use with paste.
		Rectangle groupBounds = getGroupBounds(copies);
		if (groupBounds != null)
			copyPoint = new Point(groupBounds.x, groupBounds.y);
	}

	/**
	 * Clones the visible selection, puts it on the shared clipboard and records its top-left
	 * corner as the next paste point.
	 */
	public void copySelectedIcons() throws Exception {
		Vector<PageEntry> copies = cloneEntries(getSelectedIcons());
		if (!copies.isEmpty()) {
			IxvaNor.clipboard.setContents(new PESelection(copies),
					getFlowchart());
			updateCopyPoint(copies);
		}
	}

	/**
	 * Clones source anew on each call, so the same clipboard contents can be pasted repeatedly.
	 * Each copy moves by copyPoint minus the source's top-left plus pasteOffset: copyPoint (100,
	 * 50), source at (80, 40) and offset 20 give (40, 30).
	 */
	public void pasteEntries(Vector source) throws Exception {
		PageView view = getPageView();
		Rectangle pasteRect = getGroupBounds(source);
		int xoff = 0;
		int yoff = 0;

		// When no point is remembered, the centre of the view is used.
		if (copyPoint == null) {
			Dimension size = view.getSize();
			copyPoint = new Point(size.width / 2, size.height / 2);
		}

		xoff = copyPoint.x - pasteRect.x + pasteOffset;
		yoff = copyPoint.y - pasteRect.y + pasteOffset;

		// Everything already here is deselected, so only the pasted copies end up selected.
		selectEntries(entries, false);
		Vector<PageEntry> copies = cloneEntries(source);
		for (int i = 0; i < copies.size(); i++) {
			PageEntry pe = copies.elementAt(i);

			entries.addElement(pe);

			if (copyPoint != null && view != null) {
				pe.translate(view, xoff, yoff);
			}
		}
		// Labels are added and connector ends recomputed first, then names made unique, then
		// labels placed to match the source offsets.
		fixPastedIcons(copies);
		fixPastedNames(copies);
		fixPastedNameOffsets(source, copies);
		// Formulas are checked on what getOriginal returns for each copy.
		for (int i = 0; i < copies.size(); i++)
			copies.elementAt(i).getOriginal().checkFormula();

		for (int i = 0; i < copies.size(); i++) {
			PageEntry pe = copies.elementAt(i);
			pe.select(true);
		}
		Flowchart fc = getFlowchart();
		fc.getTopModel().updateBundles();
		fc.repairAll();
		fc.setModify(true);
		// The point advances by pasteOffset after each paste and wraps to 0 past 90 percent of the
		// view: with width 500, x wraps once it exceeds 450.
		if (view != null) {
			Rectangle viewBounds = view.getBounds();
			copyPoint.x += pasteOffset;
			if (copyPoint.x > viewBounds.width * 0.9)
				copyPoint.x = 0;
			copyPoint.y += pasteOffset;
			if (copyPoint.y > viewBounds.height * 0.9)
				copyPoint.y = 0;
		}
	}

	/**
	 * Attaches each copy to this flowchart and adds its name label to this model. Connectors get
	 * their end points recomputed, and submodels repeat this for their own children.
	 */
	private void fixPastedIcons(Vector<PageEntry> source) throws Exception {
		Flowchart fc = getFlowchart();
		for (int i = 0; i < source.size(); i++) {
			PageEntry pe = source.elementAt(i);
			pe.setFlowchart(fc);
			if (pe.nameEntry != null) {
				entries.addElement(pe.nameEntry);
				pe.nameEntry.setFlowchart(fc);
			}
			if (pe instanceof Connector)
				((Connector) pe).readjustEndPoints();
			else if (pe instanceof ModelInfo) {
				ModelInfo submodel = (ModelInfo) pe;
				submodel.fixPastedIcons(submodel.entries);
			}
		}
	}

	/**
	 * Each named non-alias copy gets a name that is unique in the flowchart; changeName runs only
	 * when that name differs. Submodels are handled recursively.
	 */
	private void fixPastedNames(Vector<PageEntry> source) throws Exception {
		Flowchart fc = getFlowchart();
		for (int i = 0; i < source.size(); i++) {
			PageEntry pe = source.elementAt(i);
			if (pe.isAliasTo == null && pe.getName() != null) {
				String oldName = pe.getName();
				String newName = fc.getUniqueName(oldName, pe);
				if (!newName.equals(oldName))
					pe.changeName(oldName, newName);
			}
			if (pe.isModel()) {
				ModelInfo submodel = (ModelInfo) pe;
				submodel.fixPastedNames(submodel.entries);
			}
		}
	}

	/**
	 * Pairs source and copy by index and moves each copy's label so its offset from the icon
	 * centre equals the source's: the target offset (s1 - s0) minus the current offset (c1 - c0).
	 */
	private void fixPastedNameOffsets(Vector<PageEntry> source,
			Vector<PageEntry> copies) throws Exception {
		for (int i = 0; i < source.size(); i++) {
			PageEntry src = source.elementAt(i);
			PageEntry cpy = copies.elementAt(i);

			if (src != null && cpy != null && src.getName() != null
					&& cpy.getName() != null) {
				VmWorldPoint s0 = src.getCenter();
				VmWorldPoint s1 = src.nameEntry.getCenter();
				VmWorldPoint c0 = cpy.getCenter();
				VmWorldPoint c1 = cpy.nameEntry.getCenter();
				cpy.nameEntry.translate(s1.x - s0.x - c1.x + c0.x, s1.y - s0.y
						- c1.y + c0.y);
			}
		}
	}

	/***************************************************************************
	 * DocPanel
	 ***************************************************************************/
	// Return name of entry for use in window title
	// menu.
	public String getWindowName() throws Exception {
		// A document named "Pond", a model named "S1" and unsaved changes give "Pond - S1
		// (modified)".
		Flowchart fc = getFlowchart();
		Document doc = fc.getDocument();
		String name = doc.getName();

		String myName = getName();

		if (myName != null)
			name += " - " + myName;
		if (doc.getDirty())
			name += " (modified)";
		return name;
	}

	/**
	 * Creates the panel once and reuses it afterwards; the document is asked to show it on every
	 * call.
	 */
	public ModelPanel openWindow() throws Exception {
		Flowchart fc = getFlowchart();

		if (modelPanel == null)
			modelPanel = new ModelPanel(this);

		Document doc = fc.getDocument();
		doc.showDocPanel(modelPanel);

		return modelPanel;
	}

	/**
	 * On first use, finds an open panel showing this model among the document's panels and caches
	 * it.
	 */
	public ModelPanel getModelPanel() {
		if (modelPanel == null) {
			Document doc = getFlowchart().getDocument();
			Vector<DocPanel> dps = doc.multiPanel.getAllDocPanels();
			for (int k = 0; k < dps.size(); k++) {
				DocPanel dp = dps.elementAt(k);
				if (dp instanceof ModelPanel) {
					ModelPanel mp = (ModelPanel) dp;
					ModelInfo mi = mp.getModelInfo();
					if (mi == this) {
						modelPanel = mp;
						break;
					}
				}
			}
		}
		return modelPanel;
	}

	public Vector<ModelPanel> getModelPanels() throws Exception {
		Vector<ModelPanel> list = new Vector<ModelPanel>();
		listModelPanels(list);
		return list;
	}

	/**
	 * Depth-first: this model's panel first, then each submodel's panels.
	 */
	private void listModelPanels(Vector<ModelPanel> list) throws Exception {
		if (modelPanel != null)
			list.addElement(modelPanel);
		for (int i = 0; i < entries.size(); i++) {
			PageEntry pe = entries.elementAt(i);
			if (pe.isModel())
				((ModelInfo) pe).listModelPanels(list);
		}
	}

	/**
	 * Converters, flows, reservoirs and submodels follow their own flags. Other kinds fall through
	 * to true unless a case below applies.
	 */
	public boolean isVisible(PageEntry pe) {
		if (pe instanceof ConverterInfo)
			return showConverters;
		else if (pe instanceof FlowInfo)
			return showFlows;
		else if (pe instanceof ReservoirInfo)
			return showReservoirs;
		else if (pe instanceof ModelInfo)
			return showSubmodels;
		else if (pe instanceof CloudInfo) {
			// Temp clouds are hidden; other clouds follow their first link, or show when they have
			// none.
			CloudInfo ci = (CloudInfo) pe;
			if (ci.temp)
				return false;
			return pe.links.isEmpty() || isVisible(pe.links.firstElement());
		}
		else if (pe instanceof Connector) {
			Connector con = (Connector) pe;
			// Connectors need both ends visible, with cloud ends always counting as visible, and
			// the arc or pipe flag on.
			return (con.fromPe instanceof CloudInfo || isVisible(con.fromPe))
					&& (con.toPe instanceof CloudInfo || isVisible(con.toPe))
					&& (((con instanceof ArcInfo) ? showArcs : showPipes));
		} else if (pe instanceof TextInfo) {
			// Owned text follows its owner's visibility.
			PageEntry owner = ((TextInfo) pe).owner;
			if (owner != null)
				return isVisible(owner);
		}
		return true;
	}

	public boolean getShowArcs() {
		return showArcs;
	}

	public void setShowArcs(boolean f) {
		showArcs = f;
	}

	public boolean getShowConverters() {
		return showConverters;
	}

	public void setShowConverters(boolean f) {
		// Of the setters here, only this one notifies listeners, and only on an actual change.
		if (f != showConverters) {
			showConverters = f;
			ElviMex.app.notifier.notifyAllListeners(this,
					"showConvertersChanged");
		}
	}

	public boolean getShowFlows() {
		return showFlows;
	}

	public void setShowFlows(boolean f) {
		showFlows = f;
	}

	public boolean getShowPipes() {
		return showPipes;
	}

	public void setShowPipes(boolean f) {
		showPipes = f;
	}

	public boolean getShowReservoirs() {
		return showReservoirs;
	}

	public void setShowReservoirs(boolean f) {
		showReservoirs = f;
	}

	public boolean getShowSubmodels() {
		return showSubmodels;
	}

	public void setShowSubmodels(boolean f) {
		showSubmodels = f;
	}

	/**
	 * Every preference notification leads to prefsChanged; any exception is reported rather than
	 * thrown.
	 */
	public void somethingChanged(ActionEvent ae) {
		try {
			prefsChanged();
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	}

	public Document getNotifyDocument() {
		return getFlowchart().getDocument();
	}

	/**
	 * All children are refreshed first, and connector control points are adjusted afterwards, so
	 * curves are computed after every size has been reset.
	 */
	public void prefsChanged() throws Exception {
		super.prefsChanged();

		// Reset fonts, iconWidth, iconHeight, etc.
		for (int i = 0; i < entries.size(); i++) {
			PageEntry pe = entries.elementAt(i);
			pe.prefsChanged();
		}
		// Reset curved lines too.
		for (int i = 0; i < entries.size(); i++) {
			PageEntry pe = entries.elementAt(i);
			if (pe instanceof Connector) {
				Connector con = (Connector) pe;
				con.adjustControlPoints();
			}
		}

		if (modelPanel != null) {
			PageView view = (PageView) modelPanel.contained();
			view.repair();
		}
	}

	/**
	 * A null file clears the image.
	 */
	public void setBackgroundImage(File file) throws Exception {
		bkImage = (file != null) ? new PersistentImage(file, null, null) : null;
		getFlowchart().setModify(false);
	}

	public Image getBackgroundImage() {
		return (bkImage != null) ? bkImage.getImage() : null;
	}

	public Color getBackgroundColor() {
		return bkColor;
	}

	public void setBackgroundColor(Color c) throws Exception {
		bkColor = c;
		getFlowchart().setModify(false);
	}

	/**
	 * Splits a globals line, keeping ( ) [ ] ' = as tokens and dropping spaces and tabs. The
	 * defined name is chosen from the token pattern, and every candidate passes through
	 * addToGlobals. For example, "d/dt(V) = -k*V" gives the tokens d/dt, (, V, ), = and adds V.
	 */
	private void parseTokens(String line) {
		String delim = " \t()[]'=";
		StringTokenizer st = new StringTokenizer(line, delim, true);
		Vector vec = new Vector();
		while (st.hasMoreTokens()) {
			String tok = st.nextToken();
			if (!tok.equals(" ") && !tok.equals("\t"))
				vec.addElement(tok);
		}

		int size = vec.size();

		String firstTok = "";
		String secondTok = "";
		String thirdTok = "";
		String fourthTok = "";
		String fifthTok = "";

		if (size > 0)
			firstTok = (String) vec.elementAt(0);
		if (size > 1)
			secondTok = (String) vec.elementAt(1);
		if (size > 2)
			thirdTok = (String) vec.elementAt(2);
		if (size > 3)
			fourthTok = (String) vec.elementAt(3);
		if (size > 4)
			fifthTok = (String) vec.elementAt(4);

		// RENAME removes the second token and adds the fourth. INIT, NEXT, LIMIT, GUESS and
		// DISPLAY lines add nothing.
		if (firstTok.equalsIgnoreCase("RENAME")) {
			removeFromGlobals(secondTok);
			addToGlobals(fourthTok);
		} else if (firstTok.equalsIgnoreCase("INIT")
				|| firstTok.equalsIgnoreCase("NEXT")
				|| firstTok.equalsIgnoreCase("LIMIT")
				|| firstTok.equalsIgnoreCase("GUESS")
				|| firstTok.equalsIgnoreCase("DISPLAY"))
		{
			// don't add to globals
		} else if (firstTok.equalsIgnoreCase("ROOTI")
				|| firstTok.equalsIgnoreCase("ROOTS")
				|| firstTok.equalsIgnoreCase("FLOW")) {
			// ROOTI, ROOTS and FLOW add the second token; "x = 5" and "x' = y" add x.
			addToGlobals(secondTok);
		} else if (secondTok.equalsIgnoreCase("=")) {
			addToGlobals(firstTok);
		} else if (secondTok.equalsIgnoreCase("'") && thirdTok.equalsIgnoreCase("=")) {
			addToGlobals(firstTok);
		} else if (secondTok.equalsIgnoreCase("'")
				&& thirdTok.equalsIgnoreCase("'"))
		{
			addToGlobals(firstTok);
		} else if (secondTok.equalsIgnoreCase("'")
				&& thirdTok.equalsIgnoreCase("'")
				&& fourthTok.equalsIgnoreCase("'"))
		{
			addToGlobals(firstTok);
		} else if (secondTok.equalsIgnoreCase("'")
				&& thirdTok.equalsIgnoreCase("'")
				&& fourthTok.equalsIgnoreCase("'")
				&& fifthTok.equalsIgnoreCase("'"))
		{
			addToGlobals(firstTok);
		} else if (firstTok.equalsIgnoreCase("d/dt")
				&& secondTok.equalsIgnoreCase("(")
				&& fourthTok.equalsIgnoreCase(")"))
		{
			addToGlobals(thirdTok);
		}
		// handle a subscripted name (e.g., x[1] = ...)
		else if (secondTok.equalsIgnoreCase("[")) {
			String expression = findExpression(line);
			if (expressionValid(expression))
				addToGlobals(firstTok + "[" + expression + "]");
		}
		// handle a subscripted derivative (e.g., d/dt(V[1]) = ...)
		else if (firstTok.equalsIgnoreCase("d/dt")
				&& secondTok.equalsIgnoreCase("(")
				&& fourthTok.equalsIgnoreCase("[")) {
			String expression = findExpression(line);
			if (expressionValid(expression))
				addToGlobals(thirdTok + "[" + expression + "]");
		} else if (secondTok.equalsIgnoreCase("("))
			addToGlobals(firstTok);
	}

	/**
	 * Returns the text between the first [ and the first ] of the line, so "x[2] = 1" gives "2";
	 * returns null when ] comes before [ or is absent.
	 */
	private String findExpression(String line) {
		int idx1 = line.indexOf("[");
		int idx2 = line.indexOf("]");
		if (idx2 < idx1)
			return null;
		return line.substring(idx1 + 1, idx2);
	}

	/**
	 * Rejects null, any ".." range, and any i, j or k directly followed by a space or comma.
	 */
	private boolean expressionValid(String expression) {
		return (expression != null && expression.indexOf("..") < 0
				&& expression.indexOf("i ") < 0
				&& expression.indexOf("i,") < 0
				&& expression.indexOf("j ") < 0
				&& expression.indexOf("j,") < 0
				&& expression.indexOf("k ") < 0 && expression.indexOf("k,") < 0);
	}

	/**
	 * A letter or underscore followed by letters, digits or underscores: "rate_2" passes, while
	 * "2rate" and "x[1]" fail.
	 */
	private static class Identifier {
		private static final Pattern identifier = Pattern
				.compile("^[A-Za-z_][A-Za-z0-9_]*$");

		private static boolean valid(String s) {
			Matcher m = identifier.matcher(s);
			return m.matches();
		}
	}

	/**
	 * Adds only valid identifiers not already listed, checked case-sensitively; the list keeps
	 * first-seen order.
	 */
	private void addToGlobals(String tok) {
		if (Identifier.valid(tok) && !globalsList.contains(tok))
			globalsList.add(tok);
	}

	private void removeFromGlobals(String tok) {
		if (globalsList.contains(tok))
			globalsList.remove(tok);
	}

	/**
	 * Rebuilds globalsList from scratch from the text with comments removed, reading line by line
	 * and skipping empty lines. A null globals leaves the old list.
	 */
	private void parseGlobals() throws IOException {
		if (globals != null) {
			globalsList = new Vector();
			StringReader sr = new StringReader(Document
					.removeComments(globals));
			BufferedReader br = new BufferedReader(sr);
			String line;
			do {
				line = br.readLine();
				if (line != null && line.length() > 0)
					parseTokens(line);
			} while (line != null);

		}
	}

	/**
	 * Identical text returns early, without reparsing or marking anything changed. Otherwise the
	 * text is stored and parsed, and both the document and the flowchart are marked modified.
	 */
	public void setGlobals(String globals) throws IOException, Exception {
		if (this.globals != null && this.globals.equals(globals))
			return;
		this.globals = globals;

		// take the globals and parse the contents into
		// tokens. Then put these into globalsList.

		parseGlobals();

		Flowchart fc = getFlowchart();
		Document doc = fc.getDocument();
		doc.setDirty(true); // tell app the file has changed

		fc.setModify(true); // tell flowchart the file has changed
	}

	public String getGlobals() {
		return globals;
	}

	/**
	 * Case-insensitive, unlike the duplicate check in addToGlobals.
	 */
	public boolean globalsContainsToken(String tok) {
		for (int i=0; i<globalsList.size(); i++)
		{
			String glob= (String)globalsList.elementAt(i);
			if (tok.equalsIgnoreCase(glob))
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the live list, which the next parse replaces.
	 */
	public Vector getGlobalsList() {
		return globalsList;
	}


	/**
	 * Identifiers found by parseGlobals, in first-seen order.
	 */
	private Vector globalsList = new Vector();
	/**
	 * Centre of the icon in the parent model, used by calcBounds.
	 */
	private int xpos, ypos;

	private Color bkColor = Color.white;
	private PersistentImage bkImage = null;
	private ModelPanel modelPanel = null;

	private boolean showArcs = true;
	private boolean showConverters = true;
	private boolean showFlows = true;
	private boolean showPipes = true;
	private boolean showReservoirs = true;
	private boolean showSubmodels = true;

	/**
	 * Top-left corner where the next paste lands; starts at the origin.
	 */
	private Point copyPoint = new Point(0, 0);
	private int pasteOffset = 20; // Points to offset paste

	/**
	 * Only x and y are kept, as the icon centre; w and h are unused, and the cached bounds are
	 * cleared.
	 */
	public void setBounds(int x, int y, int w, int h) {
		xpos = x;
		ypos = y;
		bounds = null;
	}

	/**
	 * Replaces the child list outright, so the vector is shared with the caller.
	 */
	public void setEntries(Vector<PageEntry> vec) {
		entries = vec;
	}
}
