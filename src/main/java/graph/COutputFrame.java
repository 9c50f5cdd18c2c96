/*
 * A graph tab that holds one COutputView and an optional sliders panel, and keeps the runs it
 * plots, its independent variable (ivar) and its lock, overlay and readout flags. New results
 * arrive through save_runs, save_cont and incremental_save. These are taken only while the tab is
 * unlocked and the run's independent variable matches this tab's. Each accepted change goes
 * through rebuild_all, which redraws the view and rebuilds the caption from run_number_string. The
 * On* handlers flip view settings and mark the document modified. saveMe and loadMe write and read
 * a tag-per-line text format, and loadMe installs the view only when it reaches the closing id
 * tag.
 */
package graph;

import WellaVan.Model;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import elvimex.DocPanel;
import elvimex.Document;
import elvimex.ElviMex;
import elvimex.ModelUtils;
import elvimex.MultiPanel;
import elvimex.ParameterPlotDialog;
import elvimex.ParameterPlotInfo;
import elvimex.ParseException;
import elvimex.Run;
import elvimex.TabSplitter;
import elvimex.cn;
import elvimex.parm_info;
import elvimex.prefStrs;

import lantenor.PrmID;
import lantenor.SymID;
import lantenor.VarID;
import lantenor.XVarID;
import lantenor.YVarID;

public class COutputFrame extends DocPanel implements ChangeListener {

	public static String id = "graph.COutputFrame";

	/**
	 * When lock is set, incoming runs are refused and discards ask for confirmation. When ovl is
	 * set, accepted runs are appended to the list instead of replacing it.
	 */
	private boolean lock, ovl;

	private boolean readoutMode;

	/**
	 * Runs are kept in arrival order; run_number_string builds its ranges from this order, and
	 * discard_runs(false) treats the last element as the newest run.
	 */
	private Vector<Run> runs = new Vector<Run>();

	/**
	 * A null ivar means the x axis is the system TIME symbol; set_ivar, save_runs and
	 * getIndependentVariableName all map null to TIME.
	 */
	private parm_info ivar;

	private String myCaption = new String();

	/**
	 * A non-null ppi is what marks this tab as a parameter-plot graph (see isParamGraph).
	 */
	public ParameterPlotInfo ppi;

	public int XAXIS = 0;
	public int LEFTYAXIS = 1;
	public int RIGHTYAXIS = 2;

	private SlidersPanel slidersPanel;

	/**
	 * The only view. get_view returns it for index 0 and null for any other index, so loops over
	 * get_view visit it at most once.
	 */
	private COutputView singleView = null;

	/**
	 * Starts with no ivar, so the x axis is TIME, and with lock and overlay off. singleView is
	 * still null here, so jbInit only sets up the layout.
	 */
	public COutputFrame() throws Exception {
		setName(cn.graphStr);
		storeName = true;

		mp_which = MultiPanel.MP_MIDDLE;
		ivar = null;
		lock = ovl = false;

		jbInit();
	}

	/**
	 * Shares the source's document and ivar object. The source view, when present, is rebuilt
	 * through newPage(src), which also adds it to this panel's layout. The sliders panel is shown
	 * only if it is currently installed in the source.
	 */
	public COutputFrame(COutputFrame x) throws Exception {
		this();

		doc = x.doc;
		ivar = x.ivar;
		// The new frame starts with its own copy of the source frame's runs, so later changes to
		// either list do not affect the other.
		runs = new Vector<Run>(x.runs);
		lock = x.lock;
		ovl = x.ovl;

		if (x.singleView != null)
			singleView = newPage(x.singleView);

		showSlidersPanel(x.slidersVisible());
	}

	public ParameterPlotInfo getParameterPlotInfo() {
		return ppi;
	}

	public void setParameterPlotInfo(ParameterPlotInfo ppi) {
		this.ppi = ppi;
	}

	/**
	 * Marks the panel bogus when the document has no usable model; any exception from the check is
	 * printed and otherwise ignored.
	 */
	public void init() {
		try {
			if (!doc.modelIsAvailable())
				is_bogus = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passing unlock clears both lock and overlay on the copy. The copy is then registered with
	 * the document before it is returned.
	 */
	public COutputFrame clone(boolean unlock) throws Exception {
		COutputFrame frame = new COutputFrame(this);
		if (unlock) {
			frame.lock = false;
			frame.ovl = false;
		}
		frame.doc.addDocPanel(frame);
		return frame;
	}

	/**
	 * Returns the old name on cancel, on an empty entry or on an unchanged entry. A name already
	 * in names, or one starting with a reserved prefix, re-prompts by recursion. For example,
	 * "Notes 2" is refused because it starts with "Notes".
	 */
	public String editName(String[] names) {
		String[] reserved = { "Globals", "Notes", "Equation", "Histogram",
				"Flowchart", "Dataset" };

		String oldname = getName();

		String newname = JOptionPane.showInputDialog(
				"Enter a unique name for this Graph tab:", oldname);

		if (newname == null)
			return oldname;

		// strip illegal characters
		newname = newname.trim().replaceAll("[<>]", "");

		if (newname.length() == 0 || newname.equals(oldname))
			return oldname;
		for (String s : names) {
			if (newname.equals(s))
				return editName(names);
		}

		for (String s : reserved) {
			if (newname.startsWith(s))
				return editName(names);
		}

		setName(newname);
		return newname;
	}

	/**
	 * Returns null when there is no view. Otherwise it returns FREQ when the FFT is shown, the
	 * parameter's name when ivar is set, and the TIME symbol's name in all other cases.
	 */
	public String getIndependentVariableName() {
		String ret = null;

		Model model = doc.getModel();
		COutputView cview = get_cview();
		if (cview != null) {
			if (cview.get_fftVisible())
				ret = "FREQ";
			else if (ivar != null)
				ret = ModelUtils.parm_name(model, ivar.symidx);
			else {
				int timeidx = model.findsyssym("TIME");
				ret = model.getname(timeidx);
			}
		}
		return ret;
	}

	public Vector<Run> get_runs() {
		return runs;
	}

	/**
	 * Uses the parameter's current value in the model as the parm_info default. set_ivar must run
	 * before the rebuild and the caption update, because it resets the view's x variable and
	 * xvar_name reads that variable.
	 */
	public void setIndependentVariable(String name) {
		Model model = doc.getModel();
		int symidx = model.findsym(name);
		double defaultValue = model.getparam(symidx);
		parm_info parm = new parm_info(symidx, defaultValue);

		COutputView view = get_cview();
		set_ivar(parm);
		view.invalidate(COutputView.u_rebuild);
		update_caption();
		doc.SetModifiedFlag();
		view.validate();
	}

	/**
	 * For a parameter, the x axis becomes a PrmID and the FFT and oscillation controls are
	 * refreshed; otherwise the x axis is the TIME symbol. The new XVarID is pushed to every view
	 * that get_view returns.
	 */
	public void set_ivar(parm_info p) {
		Model model = doc.getModel();
		ivar = p;
		XVarID xvar;
		if (ivar != null) {
			update_fft();
			update_oscmode();
			xvar = new XVarID(new PrmID(model, p.symidx));
		} else {
			int timeIdx = model.findsyssym("TIME");
			xvar = new XVarID(new SymID(model, timeIdx));
		}

		COutputView v;
		for (int i = 0; (v = get_view(i)) != null; i++)
			v.set_xvar(xvar);
	}

	/**
	 * A new Vector is assigned rather than the old one being cleared, so a list handed out earlier
	 * by get_runs keeps its contents.
	 */
	public void clear_runs() {
		runs = new Vector<Run>();
	}

	public void update_oscmode() {

	}

	public COutputView get_cview() {
		COutputView cview = null;
		if (singleView != null)
			cview = singleView;

		return cview;
	}

	public COutputView get_view(int i) {
		if (singleView != null) {
			if (i == 0)
				return singleView;
			else
				return null;
		}
		return null;
	}

	public void set_view(int i) {
		if (singleView != null)
			singleView.show_page();
	}

	public void rebuild_dataset(String oldName, String newName) {
		if (singleView != null)
			singleView.rebuild_dataset(oldName, newName);
	}

	/**
	 * Only the first run's ivar is compared, with null on either side standing for TIME. For
	 * example, when the tab plots against TIME and the batch has a null ivar, both indices equal
	 * timeidx and the batch is accepted. Without overlay the batch replaces the existing runs;
	 * with overlay it is appended.
	 */
	public void save_runs(Vector<Run> rr) {
		if (rr.isEmpty())
			return;
		Run rw = rr.firstElement();
		int timeidx = doc.getModel().findsyssym("TIME");
		int rwivarsymidx = rw.ivar == null ? timeidx : rw.ivar.symidx;
		int ivarsymidx = ivar == null ? timeidx : ivar.symidx;
		if (!lock && rwivarsymidx == ivarsymidx) {
			if (!ovl)
				runs = new Vector<Run>();
			for (int i = 0; i < rr.size(); i++)
				runs.addElement(rr.elementAt(i));

			rebuild_all();
		}
	}

	public parm_info get_ivar() {
		return ivar;
	}

	/**
	 * Replaces the newest run when the continued run has the same run number as the newest run. In
	 * every other case, including an empty list, nothing changes.
	 */
	public void save_cont(Run hrun) {
		if (runs.isEmpty())
			return;
		Run back = runs.lastElement();
		if (back.irun == hrun.irun) {
			runs.remove(back);
			runs.addElement(hrun);
			rebuild_all();
		}
	}

	/**
	 * The document is asked to drop the same runs from other windows before this list changes,
	 * because discard_same_runs reads this frame's runs to decide what to remove. Clearing first
	 * would leave those windows untouched.
	 */
	public void discard_runs(boolean all) {
		if (runs.isEmpty())
			return;

		// confirm if locked
		if (lock) {
			String msg;
			if (all)
				msg = "Discard run" + run_number_string(false)
						+ " even though this window is locked?";
			else {
				Run r = runs.lastElement();
				String s = "Discard run " + r.irun;
				msg = s + " even though this window is locked?";
			}
			int ret = JOptionPane.showConfirmDialog(ElviMex.app, msg,
					cn.appNameStr, JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE);
			if (ret != JOptionPane.OK_OPTION)
				return;
		}

		doc.discard_same_runs(this, all);

		if (all)
			runs.clear();
		else
			runs.remove(runs.size() - 1);

		rebuild_all();
	}

	/**
	 * Locked frames keep their runs. Runs are removed by Vector.remove(Object), so only matching
	 * elements go. A rebuild happens only if the count actually changed.
	 */
	public void discard_same_runs(COutputFrame f, boolean all) {
		if (!lock) {
			int i, nf = f.runs.size(), n = runs.size();

			if (all) {
				for (i = 0; i < nf; i++) {
					Run r = f.runs.elementAt(i);
					runs.remove(r);
				}
			} else {
				if (n > 0 && nf > 0) {
					Run r = f.runs.lastElement();
					runs.remove(r);
				}
			}

			if (runs.size() != n)
				rebuild_all();
		}
	}

	public Vector<COutputView> getAllGraphPanels() {
		Vector<COutputView> vec = new Vector<COutputView>();
		if (singleView != null)
			vec.add(singleView);
		return vec;
	}

	/**
	 * Examples: runs 4 alone give "Run 4"; runs 1,2,3 give "Runs 1-3"; runs 1,3 give "Runs 1,3";
	 * runs 1,2,5 give "Runs 1..5". With oneref set, runs whose refs() exceeds 1 are left out, and
	 * an empty string is returned when every run is left out.
	 */
	public String run_number_string(boolean oneref) {
		int i = 0;

		if (runs.size() == 0)
			return "";

		Run r = runs.elementAt(i);

		if (oneref) {
			// skip runs shared with other windows
			for (; i != runs.size() && r.refs() > 1; i++, r = i < runs.size() ? runs.elementAt(i) : r)
				;

		}

		if (i == runs.size())
			return "";

		int first = r.irun;
		int last = first;
		boolean gaps = false;
		String aa;
		int numruns = 1;
		String str;
		// Any step between consecutive counted run numbers other than +1 sets gaps. first and last
		// are the first and last counted runs, not the minimum and maximum.
		for (i++; i < runs.size();) {
			r = runs.elementAt(i);
			if (oneref && r.refs() > 1) {
				i++;
				continue;
			}
			int j = r.irun;
			if (j != last + 1)
				gaps = true;
			last = j;
			numruns++;
			i++;
		}
		if (numruns == 1)
			str = "Run " + first;
		else {
			if (!gaps)
				aa = "-";
			else {
				if (numruns == 2)
					aa = ",";
				else
					aa = "..";
			}
			str = "Runs " + first + aa + last;
		}
		return str;
	}

	/**
	 * Closes without asking while the whole document is closing, or when no run belongs only to
	 * this window.
	 */
	public boolean confirm_close() {
		String str;

		if (doc.isClosing)
			return true;

		str = run_number_string(true);

		if (str == null || str.length() == 0)
			return true;

		str += " will be discarded if this window is closed.";

		int ret = JOptionPane.showConfirmDialog(ElviMex.app, str,
				cn.appNameStr, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE);
		return ret == JOptionPane.OK_OPTION;
	}

	/**
	 * Builds text such as "Runs 1-3: X, Y vs. TIME" from the shown y variables. A "?" stands in
	 * when none is shown. The text goes to the title suffix and is also kept for get_caption.
	 */
	public void update_caption() {
		String caption = run_number_string(false);

		if (caption.length() > 0)
			caption += ": ";

		boolean yvar = false;

		COutputView view = get_cview();
		if (view != null) {
			Vector yvars = view.get_yvars();
			for (int i = 0; i < yvars.size(); i++) {
				YVarID yv = (YVarID) yvars.elementAt(i);
				if (yv.get_show()) {
					if (yvar)
						caption += ", ";
					caption += yv.get_name();
					yvar = true;
				}
			}
		}

		if (!yvar)
			caption += "?";

		caption += " vs. ";

		caption += xvar_name();

		set_title_suffix(caption);
		this.myCaption = caption;
	}

	/**
	 * Stores the caption only; unlike update_caption, it does not change the title suffix.
	 */
	public void update_captionwithsaved(String savedcaption) {
		this.myCaption = savedcaption;
	}

	public String get_caption() {
		return myCaption;
	}

	/**
	 * Returns an empty string when there is no view or no x variable, and FREQ while the view
	 * shows its FFT.
	 */
	String xvar_name() {
		String str = "";
		COutputView gp = get_cview();
		if (gp != null) {
			if (gp.fftVisible)
				str = "FREQ";
			else {
				XVarID xvar = gp.get_xvar();
				if (xvar != null)
					str = xvar.get_name();
			}
		}
		return str;
	}

	/**
	 * Does nothing in slider immediate mode. en is true when ElviMex.app.rdoc is a different
	 * document from this one. The run button also needs the tab to be unlocked. The lock and
	 * overlay buttons change only when en holds or ivar is the same object as this tab's.
	 */
	public void enable_run(parm_info ivar, boolean start) {
		if (doc != null && doc.sliderImmediateMode)
			return;
		boolean en = ElviMex.app.rdoc != getDoc();

		GraphToolBar bar = null;
		COutputView cv = get_cview();
		if (cv != null)
			bar = cv.getGraphToolBar();

		if (cv != null && bar != null) {
			bar.runModelButton.setEnabled(en && !get_lock());

			if (en || get_ivar() == ivar) {
				bar.lockToggleButton.setEnabled(en);
				bar.overlayToggleButton.setEnabled(en);
			}

			if (!start)
				cv.adjustLegend();
		}
	}

	/**
	 * ivar is compared by reference here. For a time plot (iv null), the x symbol is also marked
	 * as a result in the model. Symbols are saved through doc.add_result only for parameter plots.
	 */
	public void set_results(parm_info iv) {
		// only if not locked and ivar matches
		if (!lock && iv == ivar) {
			Vector vec = getAllGraphPanels();
			for (int i = 0; i < vec.size(); i++) {
				COutputView gp = (COutputView) vec.elementAt(i);

				if (iv == null) {
					XVarID xvar = gp.get_xvar();
					if (xvar != null) {
						VarID varID = xvar.getVarID();
						if (varID != null && varID instanceof SymID) {
							SymID s = (SymID) varID;
							Model m = doc.getModel();
							m.set_result(s.get_sym());
						}
					}
				}

				Vector<YVarID> yvars = gp.get_yvars();
				boolean yvars_changed = false;
				for (int k = 0; k < yvars.size(); k++) {
					YVarID yvar = yvars.elementAt(k);
					boolean y2 = yvar.get_y2axis();
					boolean show = yvar.get_show();
					VarID vid = yvar.getVarID();
					if (vid != null && vid instanceof SymID) {
						SymID s = (SymID) vid;
						if (s != null) {
							Model m = doc.getModel();
							// Symbols are looked up again by plain name because the model's index
							// for a name can differ from the one stored in the SymID. A changed
							// index rebuilds the YVarID, keeping its axis and visibility. A name
							// that no longer exists is reported and dropped.
							int sym = m.findsym(s.name);
							if (sym < 0) {
								System.out
										.println("Variable "
												+ s.name
												+ " can not be plotted because it does not exist.");
								yvars_changed = true;
								// Decrementing k after the removal makes the next pass read the
								// element that has just moved down into slot k.
								yvars.remove(k--);
							} else {
								if (sym != s.get_sym()) {
									yvars_changed = true;
									s = new SymID(m, sym, s.get_class());

									yvar = new YVarID(s);
									yvar.set_y2axis(y2);
									yvar.set_show(show);
									yvars.set(k, yvar);
								}

								if (sym > 0) {
									m.setresult(sym);
								}

								// make sure result is saved
								if (iv != null)
									doc.add_result(s);
							}
						}
					}
				}
				// the variable buttons are built again from the changed list
				if (yvars_changed)
					gp.set_yvars(yvars);
			}
		}
	}

	/**
	 * The caption is refreshed even when there is no view, so the title always tracks the current
	 * run list.
	 */
	public void rebuild_all() {
		if (singleView != null) {
			singleView.invalidate(COutputView.u_rebuildp);
			singleView.repaint();
			singleView.update_msg();
		}
		update_caption();
	}

	/**
	 * Unlike set_results, ivars are compared with equals, and two null ivars count as a match. The
	 * overlay flag is passed on so the view knows whether to extend or replace its data.
	 */
	public void incremental_save(Run hrun) {
		boolean ivarsEqual = false;
		if (hrun.ivar != null)
			ivarsEqual = hrun.ivar.equals(ivar);
		else if (ivar == null)
			ivarsEqual = true;

		if (!lock && ivarsEqual) {
			COutputView gp = get_cview();
			gp.incremental_save(hrun, ovl);
		}
	}

	/**
	 * Repairs the view and the sliders panel, each only when it exists.
	 */
	public void repair() {
		if (singleView != null)
			singleView.repair();
		if (slidersPanel != null)
			slidersPanel.repair();
	}

	/**
	 * The view is closed and dropped before the base class closes the panel.
	 */
	public void closeIt() {
		if (singleView != null) {
			singleView.closeIt();
			singleView = null;
		}
		super.closeIt();
	}

	/**
	 * Reads the Graph.ConfirmBeforeClosing preference, which defaults to true when it is not set.
	 */
	public boolean confirmBeforeClosing() {
		boolean confirm = ElviMex.app.prefs.getAsBoolean(prefStrs.Graph + "."
				+ prefStrs.ConfirmBeforeClosing, true);
		return confirm;
	}

	protected boolean isClosable() {
		return true;
	}

	public void setDoc(Document doc) {
		this.doc = doc;
	}

	/**
	 * Switching on keeps an existing ppi and creates one only when none exists. The document is
	 * marked dirty only when the state really changes.
	 */
	public void setIsParamGraph(boolean on) throws Exception {
		if (on && ppi == null) {
			ppi = new ParameterPlotInfo();
			setDirty(true);
		} else if (!on && ppi != null) {
			ppi = null;
			setDirty(true);
		}
	}

	public boolean isParamGraph() {
		return ppi != null;
	}

	public boolean get_overlay() {
		return ovl;
	}

	public void update_lock() {
		COutputView cv = get_cview();
		if (cv != null) {
			GraphToolBar bar = cv.getGraphToolBar();
			if (bar != null) {
				bar.lockToggleButton.setSelected(get_lock());
				bar.runModelButton.setEnabled(!get_lock() && ElviMex.app.rdoc != doc);
			}
		}
	}

	/**
	 * Unlike setOverlay, this always refreshes the toolbar and never marks the document dirty.
	 */
	public void set_overlay(boolean f) {
		ovl = f;
		update_overlay();
	}

	/**
	 * Returns 0 for an empty list, and also when no run number is positive.
	 */
	public int getMaxRunNumber() {
		int max_run = 0;
		for (int i = 0; i < runs.size(); i++) {
			Run run = runs.elementAt(i);
			if (run.irun > max_run)
				max_run = run.irun;
		}
		return max_run;
	}

	public void setOverlay(boolean on) throws Exception {
		if (on != ovl) {
			ovl = on;
			update_overlay();
			setDirty(true);
		}
	}

	public boolean getReadoutMode() {
		return readoutMode;
	}

	public void setReadoutMode(boolean on) throws Exception {
		if (on != readoutMode) {
			readoutMode = on;
			setDirty(true);
		}
	}

	public boolean get_lock() {
		return lock;
	}

	/**
	 * On a change, looks for this panel in the left or right tab splitter of the middle panel. It
	 * sets the tooltip on that splitter's selected tab, adding cn.tabLocked when locking and
	 * clearing it when unlocking.
	 */
	public void setLock(boolean on) {
		if (on != lock) {
			lock = on;

			// set tab tooltip
			TabSplitter ts = null;
			if (doc.multiPanel.middlePanel.leftts
					.containsComponent(this))
				ts = doc.multiPanel.middlePanel.leftts;
			else if (doc.multiPanel.middlePanel.rightts
					.containsComponent(this))
				ts = doc.multiPanel.middlePanel.rightts;
			if (ts != null) {
				ts.repaint();
				if (lock)
					ts.setToolTipTextAt(ts.getSelectedIndex(),
							ts.getSelectedComponent().getName() + cn.tabLocked);
				else
					ts.setToolTipTextAt(ts.getSelectedIndex(), null);
			}

			update_lock();
			setDirty(true);

			repair();
		}
	}

	/**
	 * Safe to call before a document is attached.
	 */
	private void setDirty(boolean on) {
		if (doc != null)
			doc.setDirty(on);
	}

	public void stateChanged(ChangeEvent ce) {
		repair();
	}

	/**
	 * Any earlier view is removed first, so the center slot holds only the new one.
	 */
	private void addView(COutputView gp) {
		if (singleView != null)
			remove(singleView);
		singleView = gp;
		add(singleView, "Center");
		gp.invalidate(COutputView.u_rebuild);
	}
	
	/**
	 * Builds a fresh view for this frame and document, then installs it as the only view.
	 */
	public COutputView newPage() throws Exception {
		COutputView gp = new COutputView(this);
		gp.setDoc(doc);
		gp.buildCOutputView(this);
		setDirty(true);
		addView(gp);
		gp.invalidate(COutputView.u_rebuild);
		return gp;
	}
	
	/**
	 * Same as newPage, except the view's settings are built from src.
	 */
	public COutputView newPage(COutputView src) throws Exception {
		COutputView gp = new COutputView(this);
		gp.setDoc(doc);
		gp.buildCOutputView(this, src);
		setDirty(true);
		addView(gp);
		gp.invalidate(COutputView.u_rebuild);
		return gp;
	}
	
	public void showGraph() throws Exception {
		COutputView gp = get_cview();
		if (gp != null) {
			gp.showGraph();
			setDirty(true);
		}
		repair();
	}
	
	/**
	 * True only when the sliders panel exists and is currently a child of this panel. The panel
	 * object can exist while it is removed.
	 */
	public boolean slidersVisible() {
		if (slidersPanel != null) {
			Component comps[] = getComponents();
			for (int i = 0; i < comps.length; i++) {
				Component comp = comps[i];
				if (comp instanceof SlidersPanel)
					return true;
			}
		}
		return false;
	}
	
	/**
	 * The sliders panel is created once and reused. It is added at SOUTH only if it is not already
	 * a child, so repeated calls never add it twice. The return value can be null when switching
	 * off before any panel was created.
	 */
	public SlidersPanel showSlidersPanel(boolean on) {		
		if (on) {
			if (slidersPanel == null) {
				slidersPanel = new SlidersPanel();
				slidersPanel.setDoc(doc);
				slidersPanel.setGraphTabPanel(this);
			}
			boolean installed = false;
			Component comps[] = getComponents();
			for (int i = 0; i < comps.length; i++) {
				Component comp = comps[i];
				if (comp instanceof SlidersPanel)
					installed = true;
			}
			if (!installed)
				add(slidersPanel, BorderLayout.SOUTH);
		} else {
			if (slidersPanel != null)
				remove(slidersPanel);
		}
		invalidate();
		validate();
		return slidersPanel;
	}
	
	public void rebuildSliders() {
		if (slidersPanel != null)
			slidersPanel.rebuild();
	}
	
	public void showTable() throws Exception {
		COutputView gp = get_cview();
		if (gp != null) {
			gp.showTable();
			setDirty(true);			
		}
		repair();
	}
	
	public void showVariableButtons(boolean on) {
		COutputView gp = get_cview();
		if (gp != null)
			gp.showVariableButtons(on);
		repair();
	}	

	/**
	 * Toggles only when the requested state differs, because toggle_fft flips the current state.
	 */
	public void setFft(boolean on) {
		COutputView gp = get_cview();
		if (gp != null && gp.fftVisible != on) {
			gp.toggle_fft();
			gp.repair();
		}
	}
	
	public void setLegendVisible(boolean on) throws Exception {
		COutputView gp = get_cview();
		if (gp != null) {
			gp.setLegendVisible(on);
			setDirty(true);
			repair();
		}
	}

	public void setParametersVisible(boolean on) throws Exception {
		COutputView gp = get_cview();
		if (gp != null) {
			gp.setParametersVisible(on);
			setDirty(true);
			gp.repair();
		}
	}
	
	public void setShowDataPoints(boolean on) {
		COutputView gp = get_cview();
		if (gp != null) {
			gp.setShowDataPoints(on);
			gp.repair();
		}
	}
	
	public void setShowLines(boolean on) {
		COutputView gp = get_cview();
		if (gp != null) {
			gp.setShowLines(on);
			gp.repair();
		}
	}
	
	public void setWideLines(boolean on) {
		COutputView gp = get_cview();
		if (gp != null) {
			gp.setWideLines(on);
			gp.repair();
		}
	}
	
	public void setUseColors(boolean on) {
		COutputView gp = get_cview();
		if (gp != null) {
			gp.setUseColors(on);
			gp.repair();
		}
	}
	
	public void setGridVisible(boolean on) {
		COutputView gp = get_cview();
		if (gp != null) {
			gp.setGridVisible(on);
			gp.repair();
		}
	}

	public void setLabel(int whichAxis, String str) {
		COutputView gp = get_cview();
		if (gp != null) {
			gp.setLabel(whichAxis, str);
			gp.repair();
		}
	}
	
	/**
	 * Forwards to the view, which adds or updates the named variable, then repairs the view.
	 */
	public void plotVariable(String name, boolean visible, boolean rightAxis) throws Exception {
		COutputView gp = get_cview();
		if (gp != null) {
			gp.plotVariable(name, visible, rightAxis);			
			gp.repair();
		}		
	}
	
	public void setReadout(boolean on) {
		COutputView gp = get_cview();
		if (gp != null) {
			gp.setReadout(on);
			gp.repair();
		}		
	}

	/**
	 * Toggles the view's readout; this does not change the readoutMode flag that saveMe writes.
	 */
	public void OnReadout() {
		COutputView cv = get_cview();
		if (cv != null) {
			cv.toggle_readout();
			doc.SetModifiedFlag();
		}
	}

	public void OnGraphDiscardLastRun() {
		discard_runs(false);
	}

	public void OnGraphDiscardAllRuns() {
		discard_runs(true);
	}

	public void OnGraphDataButtons() {
		COutputView cv = get_cview();
		if (cv != null) {
			cv.toggle_dbtn();
			doc.SetModifiedFlag();
		}
	}

	/**
	 * Without overlay, all existing runs are discarded first, which still asks for confirmation
	 * when the tab is locked.
	 */
	public void addRunToGraph() throws Exception {
		if (!ovl) // not overlaying: drop the existing runs
			discard_runs(true);
	}

	/**
	 * Fixes the size limits and uses a BorderLayout, which holds the view at CENTER and the
	 * sliders at SOUTH.
	 */
	private void jbInit() throws Exception {
		setMinimumSize(new Dimension(300, 200));
		setPreferredSize(new Dimension(800, 600));
		setLayout(new BorderLayout());
		setBackground(Color.gray);

		if (singleView != null)
			add(singleView, BorderLayout.CENTER);
	}

	public boolean canSave() {
		return true;
	}

	/**
	 * The locked, overlay, readout and slidersVisible tags are written only when set, so a missing
	 * tag reads back as false. ivar is stored by its model name, for example "<ivar> k </ivar>".
	 */
	public void saveMe(BufferedWriter bw) throws IOException, Exception {
		bw.write(getIdInBracketsNl());
		super.saveMe(bw);
		parm_info iv = get_ivar();
		if (iv != null) {
			Model model = doc.getModel();
			bw.write("<ivar> " + model.getname(iv.get_symidx()) + " </ivar>\n");
		}
		if (lock)
			bw.write("<locked> 1 </locked>\n");
		if (ovl)
			bw.write("<overlay> 1 </overlay>\n");
		if (readoutMode)
			bw.write("<readout> 1 </readout>\n");
		if (ppi != null)
			ppi.saveMe(bw);
		if (slidersVisible())
			bw.write("<slidersVisible> true </slidersVisible>\n");
		bw.write("\n");
		if (singleView != null) {
			bw.write("<SingleView>\n");
			singleView.saveMe(bw);	
			bw.write("</SingleView>\n");
		}
		bw.write(getNotIdInBracketsNl());
	}

	/**
	 * Reads lines until the closing id tag; running out of input throws ParseException with the
	 * current line number. For ivar and slidersVisible, the value is the second
	 * whitespace-separated token.
	 */
	public void loadMe(LineNumberReader br) throws IOException,
			IllegalAccessException, InstantiationException, ParseException,
			ClassNotFoundException, Exception {
		String line;
		boolean wantSlidersVisible = false;
		while (true) {
			line = br.readLine();
			if (line == null)
				throw new ParseException("" + br.getLineNumber());

			else if (line.startsWith("<DocPanel>")) {
				super.loadMe(br);
			}

			else if (line.startsWith("<ivar>")) {

				StringTokenizer st = new StringTokenizer(line);
				st.nextToken();
				set_ivar(doc.find_parm(st.nextToken()));
			}

			else if (line.startsWith("<locked>")) {
				setLock(true);
			}

			else if (line.startsWith("<overlay>")) {
				setOverlay(true);
			} else if (line.startsWith("<readout>")) {
				setReadoutMode(true);
			} else if (line.startsWith("<slidersVisible>")) {
				StringTokenizer st = new StringTokenizer(line);
				st.nextToken();
				wantSlidersVisible = Boolean.parseBoolean(st.nextToken());
			}

			else if (line.startsWith("<paramGraph>")) {

				ppi = new ParameterPlotInfo();

				// Stored versions up to 20 keep the parameter-plot settings on the tag line; later
				// versions read them from the following lines.
				if (Document.loadDoc.storageLoadedVersion <= 20)
					ppi.loadMe(line);
				else {
					ppi.loadMe(br);
				}
			} else if (line.startsWith("<TabSplitter>")) {
				// Files with a TabSplitter block yield the last COutputView found inside that
				// block.
				singleView = loadTabSplitter(br);
			} else if (line.startsWith("<SingleView>")) {
				DocPanel dp = doc.createDocPanel("graph.COutputView");
				if (dp != null) {
					COutputView curView = (COutputView) dp;
					curView.frame = this;
					curView.setDoc(doc);
					dp.loadMe(br);
					singleView = curView;
				}
			} else if (line.startsWith(getNotIdInBrackets())) {
				// The view and the sliders are installed only here, after every setting has been
				// read. Sliders are not added to this panel when the document has them detached.
				initGraphPanels();
				doc.showSlidersPanel(wantSlidersVisible);
				showSlidersPanel(wantSlidersVisible && !doc.slidersDetached);

				break; // end of graph window
			}
		}
	}

	/**
	 * Returns the last graph view read inside the block, or null if there was none. Nested
	 * DocPanel data is loaded into this frame.
	 */
	private COutputView loadTabSplitter(LineNumberReader br)
			throws IOException, IllegalAccessException, InstantiationException,
			ParseException, ClassNotFoundException, Exception {
		String line;
		int selectedIndex = 0;
		COutputView curView = null;

		while (true) {
			line = br.readLine();
			if (line == null)
				throw new ParseException("" + br.getLineNumber());

			else if (line.startsWith("<DocPanel>")) {
				super.loadMe(br);
			}

			else if (line.startsWith("<SelectedIndex>")) {
				StringTokenizer st = new StringTokenizer(line);
				st.nextToken();
				selectedIndex = Integer.parseInt(st.nextToken());
			}

			else if (line.startsWith("<graph.COutputView>")) {
				DocPanel dp = doc.createDocPanel("graph.COutputView");
				if (dp != null) {
					curView = (COutputView) dp;
					curView.frame = this;
					curView.setDoc(doc);
					dp.loadMe(br);
				}
			}

			else if (line.startsWith("</TabSplitter>")) {
				break;
			}
		}
		return curView;
	}

	/**
	 * Puts the loaded view into the layout and schedules a full rebuild.
	 */
	private void initGraphPanels() throws Exception {
		if (singleView != null) {
			setDirty(true);

			addView(singleView);
			singleView.invalidate(COutputView.u_rebuild);
		}
	}

	public boolean canPrint() {
		return true;
	}

	public void print() {
		if (singleView != null) {
			singleView.print();
		}
	}

	/**
	 * Reports "Table" while the view shows its table, and "Graph" otherwise, including when there
	 * is no view.
	 */
	public String getShortId() {
		COutputView cv = get_cview();
		if (cv != null && cv.get_table())
			return "Table";
		return "Graph";
	}

	public boolean canExport() {
		return true;
	}

	public void saveAs() throws IOException {
		if (singleView != null) {
			singleView.saveAs();
		}
	}

	public void saveAsTable(String dir, String fileName) throws IOException {
		if (singleView != null) {
			singleView.saveAsTable(dir, fileName);
		}
	}

	public void saveAsTable() throws IOException {
		if (singleView != null) {
			singleView.saveAsTable();
		}
	}

	public void printPreview() {
		if (singleView != null) {
			singleView.printPreview();
		}
	}

	public void undoFinished() {
	}

	public void redoFinished() {
	}

	public void setAlwaysLines(boolean on) {
		COutputView cview = get_cview();
		if (cview != null)
			cview.setAlwaysLines(on);
	}

	public Component getSelectedComponent() {
		Component comp = null;
		if (singleView != null) {
			return singleView;
		}
		return comp;
	}

	/**
	 * If the view can no longer show nullclines but still has them on, they are turned off and the
	 * button is deselected. The button's enabled state then follows the view's capability.
	 */
	public void updateNullclinesButton() {
		Component comp = getSelectedComponent();
		if (comp instanceof COutputView) {
			COutputView cv = (COutputView) comp;
			GraphToolBar bar = cv.getGraphToolBar();
			boolean en = cv.canShowNullclines();

			if (!en && cv.getNullclinesVisible()) {
				cv.toggleNullclinesVisible();
				if (bar != null)
					bar.nullclineButton.setSelected(false);
			}

			if (bar != null) {
				bar.nullclineButton.setEnabled(en);
			}
		}
	}

	public void update_zoomout() {
		COutputView cv = get_cview();
		if (cv != null) {
			GraphToolBar bar = cv.getGraphToolBar();
			if (bar != null)
				bar.zoomOutButton.setEnabled(cv.get_zoom());
		}
	}

	/**
	 * A null ivar runs a single time simulation. Otherwise, when recompile(false) succeeds, the
	 * parameter-plot dialog opens on the document's current parameter graph. On OK, the plot runs
	 * with that tab's ivar, the tab then takes the dialog's parameter, and the tab is shown.
	 */
	public void OnRun() throws Exception {
		doc.sliderImmediateMode = false;

		if (get_ivar() == null) {
			doc.run_single();
		} else {
			if (doc.recompile(false)) {
				COutputFrame gtp = doc.getCurParamGraphTabPanel();
				gtp.setIsParamGraph(true);
				ParameterPlotDialog dlg = new ParameterPlotDialog(gtp.doc, gtp);
				dlg.outframe = gtp;
				dlg.updateSettings(gtp.ppi);

				dlg.OnRun();

				if (dlg.ok) {
					gtp.doc.run_parameter_plot(gtp.get_ivar());
					dlg.outframe.set_ivar(dlg.get_parm());

					doc.showDocPanel(gtp);
				}
			} else
				doc.run_parameter_plot(get_ivar()); // parameter plot
		}
	}

	/**
	 * Skipped in slider immediate mode, in table view and when there is no plot. If the
	 * initial-conditions mode is on but no longer allowed, it is switched off and its button is
	 * deselected.
	 */
	public void update_init_cond() {
		if (doc != null && doc.sliderImmediateMode)
			return;
		COutputView cv = get_cview();
		if (cv != null) {
			GraphToolBar bar = cv.getGraphToolBar();
			if (cv.get_table() || cv.plot == null)
				return;
			boolean en = cv.can_init_cond();
			if (!en && cv.get_init_cond()) {
				cv.toggle_init_cond();
				if (bar != null)
					bar.initialConditionsToggleButton.setSelected(false);
			}
			if (bar != null)
				bar.initialConditionsToggleButton.setEnabled(en);
		}
	}

	/**
	 * The init-condition check follows the lock change, because setLock refreshes the toolbar
	 * first.
	 */
	public void OnLock() {
		setLock(!get_lock());
		update_init_cond();
		doc.SetModifiedFlag();
	}

	public void OnScroll() {
		COutputView cv = get_cview();
		if (cv != null) {
			cv.toggle_scroll();
			doc.SetModifiedFlag();
		}
	}

	public void OnFFT() {
		COutputView cv = get_cview();
		if (cv != null) {
			cv.toggle_fft();
			update_oscmode();
			doc.SetModifiedFlag();
		}
	}

	public void OnOverlay() {
		set_overlay(!get_overlay());
		doc.SetModifiedFlag();
	}

	public void OnGrid() {
		COutputView cv = get_cview();
		if (cv != null) {
			cv.toggle_grid();
			doc.SetModifiedFlag();
		}
	}

	/**
	 * Ctrl toggles lines, and a plain click toggles points. If both end up off, the other one is
	 * switched back on. For example, with points on and lines off, a plain click turns points off
	 * and lines back on.
	 */
	public void OnPoints(ActionEvent ae) {
		COutputView cv = get_cview();
		if (cv != null) {
			int modifiers = ae.getModifiers();
			boolean is_ctrl = (modifiers & InputEvent.CTRL_MASK) != 0;
			if (is_ctrl) {
				cv.toggle_lines();
				if (!cv.get_lines() && !cv.get_points())
					cv.toggle_points();
			} else {
				cv.toggle_points();
				if (!cv.get_points() && !cv.get_lines())
					cv.toggle_lines();
			}
			doc.SetModifiedFlag();
		}
	}

	public void OnColors() {
		COutputView cv = get_cview();
		if (cv != null) {
			cv.toggle_colors();
			doc.SetModifiedFlag();
		}
	}

	public void OnZoomout(boolean is_ctrl) {
		COutputView cv = get_cview();
		if (cv != null) {
			cv.zoom_out(is_ctrl);
			update_zoomout();
			doc.SetModifiedFlag();
		}
	}

	/**
	 * The argument is computed before toggle_table, so it is the new table state: entering table
	 * view hides the graph-only buttons, and leaving it shows them.
	 */
	public void OnTable() {
		COutputView cv = get_cview();
		if (cv != null) {
			show_buttons(!cv.get_table());

			cv.toggle_table();
			doc.SetModifiedFlag();
		}
	}

	/**
	 * The parameter means hide: true hides the graph-only toolbar buttons.
	 */
	public void show_buttons(boolean hide) {
		COutputView cv = get_cview();
		boolean show = !hide;
		GraphToolBar bar = cv.getGraphToolBar();

		if (bar != null) {
			bar.legendToggleButton.setVisible(show);
			bar.parametersToggleButton.setVisible(show);
			if (!show)
				update_oscmode();
			bar.lineAppearancePopupButton.setVisible(show);
			bar.gridToggleButton.setVisible(show);
			bar.readoutToggleButton.setVisible(show);
			bar.initialConditionsToggleButton.setVisible(show);
			bar.zoomOutButton.setVisible(show);
			bar.nullclineButton.setVisible(show);
		}
	}

	/**
	 * The FFT button is visible only for time plots, that is, when ivar is null.
	 */
	public void update_fft() {
		COutputView cv = get_cview();
		if (cv != null) {
			GraphToolBar bar = cv.getGraphToolBar();
			if (bar != null)
				bar.fftToggleButton.setVisible(get_ivar() == null);
		}
	}

	public void update_overlay() {
		COutputView cv = get_cview();
		if (cv != null) {
			GraphToolBar bar = cv.getGraphToolBar();
			if (bar != null)
				bar.overlayToggleButton.setSelected(get_overlay());
		}
	}
	
	/**
	 * Returns null when there is no view.
	 */
	public MovableNotesPanel addMovableNote(String str) {
		MovableNotesPanel mnp = null;
		COutputView cv = get_cview();
		if (cv != null) {
			mnp = cv.plot.addMovableNote(str);
		}
		return mnp;
	}
	
}
