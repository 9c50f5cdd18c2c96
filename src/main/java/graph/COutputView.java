/*
 * Displays model run results and imported datasets as a graph or as a table, with a toolbar, an
 * optional row of variable toggle buttons, movable legend, parameter and note panels, a readout,
 * and a zoom history. Changes go through invalidate(int), which sets pending flags that
 * build_plot, add_run or the table builder then consume; paint runs the plot layout only when a
 * recalculation is pending. Zoom history lives in three stacks (normal, FFT, oscilloscope), picked
 * by the current mode, and mode toggles push the current scale before switching and pop the new
 * mode's saved scale after. saveMe writes the settings as tagged lines and loadMe reads them back,
 * starting from the defaults set by buildCOutputView(frame). Preference and dataset events from
 * the notifier arrive in somethingChanged.
 */
package graph;

import WellaVan.Model;

import com.widgets.ScrollableBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.util.Date;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import elvimex.DatasetManager;
import elvimex.DocPanel;
import elvimex.Document;
import elvimex.HistogramPanel;
import elvimex.ElviMex;
import elvimex.MadonnaListener;
import elvimex.Notifier;
import elvimex.ParameterPlotDialog;
import elvimex.ParseException;
import elvimex.PreferencesDialog;
import elvimex.Run;
import elvimex.VItem;
import elvimex.cn;
import elvimex.parm_info;
import elvimex.prefStrs;

import lantenor.Axis;
import lantenor.DSEntry;
import lantenor.DatID;
import lantenor.Dataset;
import lantenor.IdxID;
import lantenor.MainPanel;
import lantenor.MsgText;
import lantenor.Params;
import lantenor.Plot;
import lantenor.PlotObj;
import lantenor.PrmID;
import lantenor.Readout;
import lantenor.Result;
import lantenor.Scale;
import lantenor.SymID;
import lantenor.VarID;
import lantenor.XVarID;
import lantenor.XYDataset;
import lantenor.XYRange;
import lantenor.YVarID;
import lantenor.axis_settings_dlg;

import utils.EnDisListModel;
import utils.ExampleFileFilter;
import utils.PrintPreview;

public class COutputView extends DocPanel
		  implements ActionListener, MadonnaListener,
		  MouseListener, MouseMotionListener, MouseWheelListener {

	/**
	 * Owning frame, set by makeCOutputView and again by buildCOutputView; most methods dereference
	 * it, so it must be set before layout, painting or building.
	 */
	public COutputFrame frame;
    /**
     * Created lazily the first time the table is shown, built or saved; stays null until then, and
     * every user checks for that.
     */
    private GraphTablePanel table;
    private ScrollableBar dbtn_sb; // used for variable buttons hscrolling
    private JToolBar dbtn;  // used for variable buttons
    /**
     * Created in makeCOutputView before jbInit, because jbInit wraps it in sbToolbar.
     */
    private GraphToolBar toolbar;
    private ScrollableBar sbToolbar; // this wrapper allows horizontal scrolling
    private boolean toolbarVisible;
    public MainPanel mainPanel;
    /**
     * Count of datasets in the plot when incremental_save started the current run, or -1 when no
     * incremental run is in progress; incremental_clear truncates the plot back to this count.
     */
    private int fiset;
    /**
     * Set by a press inside the data area and cleared on release; mouseDragged and mouseReleased
     * only act on the readout or zoom box while it is set.
     */
    private boolean capture;
    /**
     * Running color index and style index for the datasets being added; build_plot resets both to
     * 0 and ci wraps to 0 at the color table's length.
     */
    private int ci, si;

    /**
     * These keys are also the command strings somethingChanged receives for the matching
     * preference changes.
     */
    private String largeIconsPref = prefStrs.Graph + "." + prefStrs.LargeIcons;
    private String dockableToolbarPref = prefStrs.Graph + "." + prefStrs .DockableToolbar;
    private String grayBackgroundPref = prefStrs.Graph + "." + prefStrs.GrayBackground;

    private XVarID xvar = new XVarID();
    /**
     * Order matters: a variable's position is its dataset group and the idx stored in its toggle
     * button.
     */
    private Vector<YVarID> yvars = new Vector<YVarID>();
    public Plot plot;
    /**
     * Area below the toolbar and above the variable buttons, computed by dolayout; paint passes it
     * to calc_layout and the table is sized to it.
     */
    private Rectangle rplot;
    /**
     * Whether the variable button bar is wanted; dbtn can be null while this is true, until
     * rebuild builds a new bar.
     */
    public boolean dbvis;
    /**
     * Pending work flags: pbld asks invalidate to rebuild the plot, tbld to rebuild the table,
     * pcalc asks paint to run the plot layout.
     */
    private boolean pbld;
    private boolean tbld;
    private boolean pcalc;
    /**
     * True while the table is shown instead of the plot; many mouse and build paths do nothing for
     * the plot while it is set.
     */
    private boolean tvis;
    private boolean scrollmode;
    /**
     * Last pointer position in scroll mode; scrollPlot measures each drag step from it.
     */
    private Point lastPt = null;
    public boolean fftVisible;
    private PlotObj legend, params;
    /**
     * lvis and pvis are the current states; wantlvis and wantpvis remember what to restore when
     * the table view is closed.
     */
    private boolean lvis, wantlvis, pvis, wantpvis;
    Color bk_legend = new Color(240, 240, 255);
    /**
     * Labels typed by the user, used by get_label only while the matching autolabel entry is
     * false.
     */
    private String[] label = new String[3]; // updated labels
    private boolean[] autolabel = new boolean[3];
    /**
     * Oscilloscope mode: the x axis becomes TIME and a model symbol named trigger, when present,
     * is passed to the plot with each dataset.
     */
    private boolean oscm;
    private Readout readout = new Readout(this);
    private boolean rvis;
    private boolean nullclinesVisible; // phase portrait nullclines
    private boolean icond; // true if waiting for initial condition input
    /**
     * Set only by loadMe when the frame has no ppi; construct then keeps the existing parameters
     * panel instead of making a new one.
     */
    private boolean loaded = false;

    public MovableNotesPanel rmse;

    private ElviMex app = ElviMex.app;

    private MsgText runmsg; // message in toolbar
    /**
     * Line widths in pixels; setWideLines and incWideLines switch only between these two values.
     */
    public int thin_pen = 1;
    public int thick_pen = 3;
    /**
     * Last axis settings page, shared by every view because it is static.
     */
    static int cpage = 0;

    private boolean alwaysLines = false;

    // update methods for invalidate(int)
    public static final int u_rebuildp = 0;
    public static final int u_rebuild = 1;
    public static final int u_recalc = 2;
    /**
     * u_redraw runs none of the rebuild or recalc steps, but invalidate still builds a plot or
     * table that is already pending and repaints.
     */
    public static final int u_redraw = 3;

    public void init() {

    }

    public void setAlwaysLines(boolean on) {
        alwaysLines = on;
    }

    public boolean getAlwaysLines() {
        return alwaysLines;
    }

    /**
     * The toolbar must already exist here, since its scroll wrapper is created from it and added
     * to the main panel.
     */
    private void jbInit() throws Exception {
        mainPanel = new MainPanel(this);

        setLayout(new BorderLayout());
        setMinimumSize(new Dimension(100, 21));

        sbToolbar = new ScrollableBar(toolbar);

        mainPanel.add(sbToolbar);
        toolbarVisible = true;
    }

    /**
     * Copies this view's state into the toolbar toggles and the frame's buttons before making the
     * view visible and updating the caption.
     */
    public void show_page() {
        GraphToolBar bar = getGraphToolBar();
    	bar.tableToggleButton.setSelected(get_table());
        bar.fftToggleButton.setSelected(get_fftVisible());
        bar.legendToggleButton.setSelected(get_legend());
        bar.parametersToggleButton.setSelected(get_params());
        bar.gridToggleButton.setSelected(get_grid());
        bar.initialConditionsToggleButton.setSelected(get_init_cond());
        bar.readoutToggleButton.setSelected(get_readout());
        frame.update_init_cond();
        frame.updateNullclinesButton();
        frame.update_zoomout();
        frame.show_buttons(get_table());
        setVisible(true);
        frame.update_caption();
    }

    private ColorTable colorTable;

    /**
     * Builds the table from the frame's document on first use; returns null while no table exists
     * and no frame is set.
     */
    private ColorTable getColorTable() {
    	if (colorTable != null)
    		return colorTable;

    	if (frame != null)
			colorTable = new ColorTable(frame.doc);

    	return colorTable;
    }

    /**
     * Switches to color table i, recolors every dataset in the plot, stores the new colors in the
     * document, and marks toolbar and legend for repaint because their color swatches change.
     */
    public void setColorTable(int i) {
    	colorTable = getColorTable();
    	colorTable.setColorTable(i);
        plot.resetDatasetColors(colorTable.getColorTable());
        colorTable.saveDocColors(plot);
		invalidate(u_redraw);
		toolbar.setDamaged();
		legend.invalidate();
		repaint();
    }

    // collection of zoom scale objects:

    class ZoomStack extends Vector<ZoomScale> {

        /**
         * Fills the stack with how_many new ZoomScale entries; buildCOutputView passes 1 so each
         * mode starts with one entry, and dup passes 0 to get an empty stack.
         */
        public ZoomStack(int how_many) {
            for (int i = 0; i < how_many; i++) {
                ZoomScale zs = new ZoomScale();
                addElement(zs);
            }
        }

        /**
         * Deep copy through the ZoomScale copy constructor, so zooming in a copied view leaves the
         * source view's history untouched.
         */
        public ZoomStack dup() {
            ZoomStack stack = new ZoomStack(0);
            for (int i = 0; i < size(); i++) {
                ZoomScale zs = new ZoomScale(elementAt(i));
                stack.addElement(zs);
            }
            return stack;
        }

        public void dump() {
            for (int i = 0; i < size(); i++) {
                ZoomScale zs = elementAt(i);
                zs.dump(i);
            }
        }

        /**
         * Does nothing on an empty stack, so callers may pop without checking size.
         */
        public void pop_back() {
            if (!isEmpty()) {
                int size = size();
                removeElementAt(size - 1);
            }
        }

    }

    public boolean get_dbtn() {
        return dbvis;
    }

    /**
     * Matches each button's label to the dataset color of the same name; called after every paint
     * and after the bar is built so colors follow color table changes.
     */
    private void updateVariableButtonColors() {
    	// Set the colors of the toggle buttons in the dbtn button bar
    	if (plot != null && dbtn != null) {

    		Component[] comps = dbtn.getComponents();

    		for (int i = 0; i < comps.length; i++) {
    			Component comp = comps[i];
    			if (comp instanceof MyToggleButton) {
    				MyToggleButton but = (MyToggleButton) comp;
    				Color color = plot.getDatasetColor(but.name);
        			but.setForeground(color);
    			}
    		}
    	}
    }

    public boolean getToolbarVisible() {return toolbarVisible;}

    public void setToolbarVisible(boolean on) {
    	toolbarVisible = on;
    	dolayout();
    	repaint();
    }

    /**
     * Turning on builds a bar only when none is wanted yet; turning off removes the scroll wrapper
     * from the main panel. Both then ask Swing for layout and the plot for a new layout pass.
     */
    public void showVariableButtons(boolean on) {
    	// force on or off state
    	if (on) {
    		if (!dbvis)
    			build_dbtn();
    		dbvis = true;
    	} else {
    		if (dbtn != null)
    			mainPanel.remove(dbtn_sb);
    		dbtn = null;
    		dbvis = false;
    	}

    	invalidate();
    	invalidate(u_recalc);
    }

    /**
     * Unlike showVariableButtons this also drops the scroll wrapper reference, so the next
     * build_dbtn always makes a fresh one.
     */
    public void toggle_dbtn() {
        if (dbvis) {
            if (dbtn != null) {
            	mainPanel.remove(dbtn_sb);
            }
            dbtn = null;
        	dbtn_sb = null;
            dbvis = false;
        } else {
            build_dbtn();
            dbvis = true;
        }
		invalidate();
		invalidate(u_recalc);
    }

    public boolean get_grid() {
        return plot.flags.grid;
    }

    /**
     * Only the plot is invalidated; the datasets are not rebuilt because grid lines do not change
     * the data.
     */
    public void toggle_grid() {
        plot.flags.grid = !plot.flags.grid;
        plot.invalidate();
        repaint();
    }

    public void setGridVisible(boolean on) {
    	if (get_grid() != on)
    		toggle_grid();
    }

    /**
     * In table view asks the table, otherwise counts datasets in the plot.
     */
    private boolean empty() {
        return tvis ? table.empty() : plot.count_datasets() == 0;
    }

    public boolean get_colors() {
        return plot.flags.color;
    }

    /**
     * Only a redraw is needed; toolbar and legend are marked because their swatches show the
     * colored or plain style.
     */
    public void toggle_colors() {
        plot.flags.color = !plot.flags.color;
        invalidate(u_redraw);
        toolbar.setDamaged();
        legend.invalidate();
    }

    public boolean get_dashed() {
        return plot.flags.dashed;
    }

    public void toggle_dashed() {
        plot.flags.dashed = !plot.flags.dashed;
        invalidate(u_redraw);
        toolbar.setDamaged();
        legend.invalidate();
    }

    public boolean get_lines() {
        return plot.flags.line;
    }

    public void toggle_lines() {
        plot.flags.line = !plot.flags.line;
        invalidate(u_redraw);
        toolbar.setDamaged();
    }

    public boolean get_points() {
        return plot.flags.dot;
    }

    public void toggle_points() {
        plot.flags.dot = !plot.flags.dot;
        invalidate(u_redraw);
    }

    public boolean get_table() {
        return tvis;
    }

    public boolean get_scrollmode() {
    	return scrollmode;
    }

    public void set_scrollmode(boolean scroll) {
    	scrollmode = scroll;
    }

    public void toggle_scroll() {
        scrollmode = !scrollmode;
    }

    /**
     * Walks every component of the main panel, so legend, parameter and note panels are all shown
     * or hidden together.
     */
    public void setMovablesVisible(boolean on) {
    	Component[]comps = mainPanel.getComponents();

    	for (int i = 0;i < comps.length;i++) {
    		Component comp = comps[i];
    		if (comp instanceof MovablePanel) {
    			MovablePanel mp = (MovablePanel) comps[i];
        		mp.setVisible(on);
    		}
    	}
    }

    /**
     * Changes panel visibility only; pvis and wantpvis stay as they are.
     */
    public void setParamsVisible(boolean on) {
    	Component[]comps = mainPanel.getComponents();

    	for (int i = 0;i < comps.length;i++) {
    		Component comp = comps[i];
    		if (comp instanceof MovableParametersPanel) {
    			MovableParametersPanel mp = (MovableParametersPanel) comps[i];
        		mp.setVisible(on);
    		}
    	}
    }

    public void setNotesVisible(boolean on) {
    	Component[] comps = mainPanel.getComponents();

    	for (int i = 0;i < comps.length;i++) {
    		Component comp = comps[i];
    		if (comp instanceof MovableNotesPanel) {
    			// set note panel visible:
       			MovableNotesPanel mp = (MovableNotesPanel) comps[i];
       			mp.setVisible(on);
    		}
    	}
    }

    /**
     * Leaving the table restores the legend and parameters to their remembered states; entering it
     * hides them and the notes and creates the table on first use.
     */
    public void toggle_table() {
        if (tvis) {
            table.setVisible(false);
            setLegendVisible(wantlvis);
            setParamsVisible(wantpvis);
            setNotesVisible(true);
            tvis = false;
        } else {
        	if (table == null) {
        		table = new GraphTablePanel(this);
        		mainPanel.add(table);
        	}
        	table.setVisible(true);
        	// lvis is saved first because setLegendVisible(false) also sets wantlvis to false; the
        	// saved value is written back afterwards.
        	boolean keepLvis = lvis;
        	setLegendVisible(false);
        	wantlvis = keepLvis;
        	// setParamsVisible leaves wantpvis alone, so recording pvis here is enough to restore
        	// the parameters later.
        	wantpvis = pvis;
        	setParamsVisible(false);
        	setNotesVisible(false);
            tvis = true;
        }
        invalidate(u_redraw);
    }

    public boolean get_fftVisible() {
        return fftVisible;
    }

    /**
     * Pushes the current scale onto the old mode's stack, flips the mode, then pops the new mode's
     * last entry. For example, with the normal graph zoomed to x 0..5, turning FFT on stores 0..5
     * in zsNormal and applies zsFFT's top; turning it off stores the FFT scale in zsFFT and brings
     * 0..5 back.
     */
    public void toggle_fft() {
        push_zoomscale();
        fftVisible = !fftVisible;
        pop_zoomscale();

        // A nonzero result is the error from build_plot or from building the table.
        int e = invalidate(u_rebuild);
        frame.update_caption();
        if (e != 0) {
		  	JOptionPane.showMessageDialog(ElviMex.app, "");
        }
    }

    public String get_caption() {
        return frame.get_caption();
    }

    /**
     * Every resize recomputes the layout and requests a new plot layout pass; legend and
     * parameters are updated without a forced rebuild.
     */
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);

        dolayout();
        invalidate(u_recalc);
        legend.update(false);
        params.update(false);
        repaint();
    }

    /**
     * Walks yvars from the end so removing element i does not skip the one after it. When the old
     * name no longer exists in the dataset manager, a null newName removes the variable and any
     * other value renames it; a name that still exists, as for a modified dataset, only triggers
     * the rebuild.
     */
    public void rebuild_dataset(String oldName, String newName) {
        for (int i = yvars.size() - 1; i >= 0; i--) {
        	YVarID yv = yvars.elementAt(i);
        	VarID varID = yv.getVarID();
        	if (varID instanceof DatID) {
        		DatID dat = (DatID) varID;
        		if (dat != null && dat.get_id().equals(oldName)) {
        			if (frame.doc.get_dsm().exists(oldName) == false) {
        				if (newName == null) {
        					// old dataset was removed from DSM
        					yvars.removeElementAt(i);
        				} else {
        					// old dataset was renamed to newName
        					dat.setName(newName);
        				}
        			}
        			// If the bar was showing, dropping it lets the rebuild make buttons for the
        			// changed list; showVariableButtons afterwards keeps dbvis on and requests
        			// layout.
        			boolean saveDataButtonsVisible = dbvis;
        			if (dbvis)
        				set_yvars(yvars); // drop the bar so the rebuild below builds new buttons

        			invalidate(u_rebuild);

        			if (frame.get_cview() == this)
        				frame.update_caption();
        			if (saveDataButtonsVisible)
        				showVariableButtons(true);
        		}
        	}
        }
    }

    public void rebuild_variable(String oldName, String newName) {
        // do nothing
    }

    public boolean get_legend() {
        return lvis;
    }

    /**
     * Flips the flag only; setLegendVisible is what shows or hides the legend panel.
     */
    public void toggle_legend() {
        lvis = !lvis;
    }

    public boolean get_params() {
        return pvis;
    }

    public void toggle_params() {
        pvis = !pvis;
    }

    public boolean get_readout() {
        return rvis;
    }

    public boolean get_oscmode() {
        return oscm;
    }

    /**
     * Same push, flip, pop sequence as toggle_fft, so the oscilloscope mode keeps its own zoom
     * history.
     */
    public void toggle_oscmode() {
        push_zoomscale();
        oscm = !oscm;
        pop_zoomscale();
        invalidate(u_rebuild);
    }

    public Axis get_axis(int a) {
        return plot.get_axis(a);
    }

    /**
     * Returns the plot's data rectangle, not the rplot field.
     */
    public Rectangle get_rplot() {
        return plot.get_rdata();
    }

    /**
     * Snapshot of the three axes' scales, index 0 for x, 1 for the left y axis and 2 for the right
     * y axis, plus their log flags; an ndiv of 0 means the axis is autoscaled, as pop_zoomscale
     * and save_zoomstack read it.
     */
    class ZoomScale {

        ZoomScale() {
            for (int i = 0; i < 3; i++) {
                sc[i] = new Scale();
                log[i] = false;
            }
        }

        /**
         * New Scale objects per axis, so the copy can change without touching inscale.
         */
        public ZoomScale(ZoomScale inscale) {
            for (int i = 0; i < 3; i++) {
                sc[i] = new Scale(inscale.sc[i]);
                log[i] = inscale.log[i];
            }
        }

        public void dump(int k) {
            System.out.println("ZoomScale: " + k);
            for (int i = 0; i < 3; i++) {
                Scale scale = sc[i];
                scale.dump();
            }
        }

        /**
         * True when all three axes are autoscaled; save_zoomstack uses this with is_linear to skip
         * a default stack.
         */
        boolean is_auto() {
            return (sc[0].ndiv == 0 && sc[1].ndiv == 0 && sc[2].ndiv == 0);
        }

        boolean is_linear() {
            return (!log[0] && !log[1] && !log[2]);
        }

        public Scale sc[] = new Scale[3];
        boolean log[] = new boolean[3];
    };

    private ZoomStack zsNormal, zsFFT, zsOscMode;

    /**
     * FFT takes precedence over oscilloscope mode when both flags are set.
     */
    private ZoomStack get_zoomstack() {
        if (get_fftVisible()) {
            return zsFFT;
        } else if (get_oscmode()) {
            return zsOscMode;
        } else {
            return zsNormal;
        }
    }

    /**
     * Only axes that are not autoscaled get a copy of their scale; autoscaled axes keep the Scale
     * built by the ZoomScale constructor, which pop_zoomscale turns back into autoscale when its
     * ndiv is 0.
     */
    void push_zoomscale() {
        ZoomScale zs = new ZoomScale();

        for (int a = 0; a < 3; a++) {
            Axis axis = get_axis(a);
            if (!axis.get_autoscale()) {
                zs.sc[a] = new Scale(axis.get_scale());
            }
            zs.log[a] = axis.get_log();
        }

        // The stacks are null until buildCOutputView has run, so pushes before that are dropped.
        if (get_zoomstack() != null && zs != null) {
            get_zoomstack().addElement(zs);
        }
    }

    /**
     * Applies the top entry to the axes and removes it; with an empty stack it only refreshes the
     * frame's zoom-out button.
     */
    void pop_zoomscale() {
        ZoomStack zstk = get_zoomstack();

        if (zstk == null) {
            return;
        }

        if (!zstk.isEmpty()) {
            ZoomScale zs = zstk.lastElement();

            for (int a = 0; a < 3; a++) {
                if (zs.sc[a].ndiv == 0) {
                    get_axis(a).set_autoscale();
                } else {
                    get_axis(a).set_scale(zs.sc[a]);
                }
                get_axis(a).set_log(zs.log[a]);
            }

            zstk.pop_back();
        }

        frame.update_zoomout();
    }

    void restore_zoomstack(BufferedInputStream is, int id, ZoomStack zstk) {
    }

    /**
     * Example: one entry with x zoomed to 0..10 in 5 divisions writes <ZS_SIZE> 1 </ZS_SIZE>,
     * <ZS_I>, <ZS_XMINMAXDIV> 0.0 10.0 5 </ZS_XMINMAXDIV>, the three LOG lines and </ZS_I>. Axes
     * with ndiv 0 get no MINMAXDIV line, so on reading they keep the default scale.
     */
    void save_zoomstack(BufferedWriter bw, ZoomStack zstk) throws IOException {

        // When this branch writes nothing, restore_zoomstack finds no ZS_SIZE and returns null,
        // and loadMe keeps its current stack.
        if (zstk.size() == 1
                && zstk.elementAt(0).is_auto()
                && zstk.elementAt(0).is_linear()) {
            // a single automatic linear scale doesn't need to be saved
        } else {

            bw.write("<ZS_SIZE> " + zstk.size() + " </ZS_SIZE>\n");

            for (int i = 0; i < zstk.size(); i++) {
                bw.write("<ZS_I>" + "\n");
                if (zstk.elementAt(i).sc[0].ndiv > 0) {
                    bw.write("<ZS_XMINMAXDIV> " + zstk.elementAt(i).sc[0].min + " "
                            + zstk.elementAt(i).sc[0].max + " " + zstk.elementAt(i).sc[0].ndiv + "  </ZS_XMINMAXDIV>" + "\n");
                }
                bw.write("<ZS_XLOG> " + zstk.elementAt(i).log[0] + " </ZS_XLOG>" + "\n");
                if (zstk.elementAt(i).sc[1].ndiv > 0) {

                    bw.write("<ZS_Y1MINMAXDIV> " + zstk.elementAt(i).sc[1].min + " "
                            + zstk.elementAt(i).sc[1].max + " " + zstk.elementAt(i).sc[1].ndiv + "  </ZS_Y1MINMAXDIV>" + "\n");
                }
                bw.write("<ZS_Y1LOG> " + zstk.elementAt(i).log[1] + " </ZS_Y1LOG>" + "\n");
                if (zstk.elementAt(i).sc[2].ndiv > 0) {
                    bw.write("<ZS_Y2MINMAXDIV> " + zstk.elementAt(i).sc[2].min + " "
                   + zstk.elementAt(i).sc[2].max + " " + zstk.elementAt(i).sc[2].ndiv + "  </ZS_Y2MINMAXDIV>" + "\n");
                }
                bw.write("<ZS_Y2LOG> " + zstk.elementAt(i).log[2] + " </ZS_Y2LOG>" + "\n");
                bw.write("</ZS_I>" + "\n");
            }
        }
    }

    /**
     * Used for the variable buttons; despite its name this font is bold.
     */
    final Font plainFont = new Font("SansSerif", Font.BOLD, 12);
    final Font italicFont = new Font("SansSerif", Font.ITALIC, 12);
    private Scale saveLeftScale;
    private Scale saveRightScale;
    private boolean saveLeftAutoScale;
    private boolean saveRightAutoScale;


    /**
     * Single clicks also reach OnLButtonDown through mouseClicked; double clicks go only through
     * mouseClicked.
     */
    public void mousePressed(MouseEvent e) {
    	// it can be useful to trap single-clicks on press (rather than
    	// requiring a release)

    	if (e.getClickCount() == 1) {
    		OnLButtonDown(e);
    	}
    }

    public void mouseClicked(MouseEvent e) {
    	if (e.getClickCount() == 1) {
    		OnLButtonDown(e);
    	} else if (e.getClickCount() == 2) {
    		OnLButtonDblClk(e);
    	}
    }

    /**
     * Turns a pixel drag into data units for each axis as offset times axis range divided by data
     * width or height. Example: x range 0..100 over a 500 pixel data width, dragging 50 pixels to
     * the left gives xoff 50 and xval 10, so the axis moves to 10..110.
     */
    private void scrollPlot(Point cur) {
    	if (scrollmode) {
			// compute offsets
			Rectangle dr = plot.get_rdata();
			int xoff = lastPt.x - cur.x;
			// Screen y grows downward while axis values grow upward, so the y offset is taken the
			// other way round from x.
			int yoff = cur.y - lastPt.y;

			// adjust left scale
			Axis xaxis = get_axis(0);
			Scale xscale = xaxis.get_scale();
			double xval = (xoff * (xscale.max - xscale.min)) / dr.width;
			xaxis.scale.translate(xval);

			Axis lyaxis = get_axis(1);
			Scale lyscale = lyaxis.get_scale();
			double lyval = (yoff * (lyscale.max - lyscale.min)) / dr.height;
			lyaxis.scale.translate(lyval);

			Axis ryaxis = get_axis(2);
			Scale ryscale = ryaxis.get_scale();
			double ryval = (yoff * (ryscale.max - ryscale.min)) / dr.height;
			ryaxis.scale.translate(ryval);

			repaint();
    	}
    	// Updated even when not scrolling, so the next scroll step starts from the latest point.
    	lastPt = cur;
    }

    /**
     * In scroll mode every drag pans the axes. While captured, the readout follows the pointer in
     * readout or initial condition mode; otherwise the zoom box starts once the pointer leaves a 2
     * pixel band around the press point and then follows it.
     */
    public void mouseDragged(MouseEvent e) {
        Point pt = e.getPoint();

        if (scrollmode) {
        	scrollPlot(pt);
        } else if (capture) {
        	if (rvis || icond) {
                readout.moveTo(pt);
            } else if (zoom.act) {
                // Drawing in XOR mode twice erases the box, so the old box is drawn again before
                // p2 moves and the new one is drawn after.
                draw_zoom_box();
                zoom.p2 = pt;
                draw_zoom_box();
            } else if (zoom.p1 != null &&
            		Math.abs(pt.x - zoom.p1.x) > 2
            				|| Math.abs(pt.y - zoom.p1.y) > 2) {
            	zoom.act = true;
                zoom.p2 = pt;
                draw_zoom_box();
            }
        }
    }

    /**
     * Turns autoscale off and scales only the maximum, by 1.1 for a positive amount and 0.9 for a
     * negative one; zero leaves the scale as it was. Example: max 50 with amt 1 becomes 55, while
     * min stays put.
     */
    private void zoom_axis(int idx, int amt, int save) {
    	Axis axis = get_axis(idx);
    	axis.setAutoScale(false);
    	Scale scale = axis.get_scale();
    	if (amt > 0) {
    		scale.max *= 1.1;
    	} else if (amt < 0) {
    		scale.max *= .9;
    	}
    	axis.set_scale(scale);
    }

    /**
     * Applies the same step to all three axes, then repaints and marks the document changed.
     */
    private void dozoom(int amt, Point pt) {
    	zoom_axis(0, amt, pt.x);
    	zoom_axis(1, amt, pt.y);
    	zoom_axis(2, amt, pt.y);
    	repaint();
    	setDirty(true);
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
    }

    public void mouseMoved(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    /**
     * Hand cursor in scroll mode, crosshair while the readout or initial condition picking is on,
     * default otherwise; also records when the frame was last used.
     */
    public void mouseEntered(MouseEvent e) {
    	// set cursor
    	if (scrollmode) {
    		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    	} else {
    		if (icond || rvis)
    			setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    		else
    			setCursor(null);
    	}
        frame.lastAccessed = new Date();
    }

    /**
     * In initial condition mode the readout position is applied and a single run starts only if
     * setInitParm(true) succeeds. Otherwise a finished zoom box zooms in, polished unless Ctrl is
     * held. Clearing capture stops later drags from acting until the next press.
     */
    public void mouseReleased(MouseEvent e) {
        try {
            if (scrollmode) {
            	return;
            } else if (capture) {
                if (icond) {
                    if (readout.setInitParm(true)) {
                    	doc.sliderImmediateMode = false;
                        doc.run_single();
                    }
                } else {
                    if (!rvis && zoom.act) {
                        zoom_in((e.getModifiersEx() & MouseEvent.CTRL_DOWN_MASK)
                                == 0);
                    }
                }
                capture = false;
            }
        } catch (Exception ex) {
        	app.debug.report(ex);
        }
    }

    /**
     * p1 is the press point, p2 the current drag point, and act turns true once the box is being
     * drawn.
     */
    class zoom_t {

        Point p1, p2;
        boolean act;
    };
    private zoom_t zoom = new zoom_t();

    /**
     * A double click inside the data rectangle opens the variable chooser; anywhere else opens the
     * axis settings dialog.
     */
    void OnLButtonDblClk(MouseEvent e) {
        try {
	    	Point pt = e.getPoint();
	        Rectangle r = plot.get_rdata();

	        if (r != null && r.contains(pt)) {
	            showChooseVariablesDialog();
	        } else {
	            OnGraphAxisSettings();
	        }
        } catch (Exception ex) {
        	app.debug.report(ex);
        }
    }

    /**
     * Tests the rectangle widened by 6 pixels on each side. Example: with r.x 10 and width 100, x
     * values from 4 to 116 pass.
     */
    boolean nearlyContains(Rectangle r, Point p) {
    	int pad = 6;
    	return p.x + pad >= r.x && p.x <= r.x + r.width + pad
				&& p.y + pad >= r.y && p.y <= r.y + r.height + pad;
    }

    /**
     * Returns without effect when no model is available or in table view; in scroll mode it only
     * records the start point for panning.
     */
    void OnLButtonDown(MouseEvent e) {
    	if (!frame.getDoc().modelIsAvailable())
    		return;

    	Point pt = e.getPoint();

        if (tvis) {
            return;
        }
        if (scrollmode) {
        	lastPt =  pt;
        	return;
        }
        Rectangle r = plot.get_rdata();

        // Presses outside the widened data area never start a capture; only a Ctrl-click over the
        // axes area resets all three axes to autoscale.
        if (!nearlyContains(r, pt)) {
			// control-click in axes area to reset them

        	if (e.isControlDown()) {
	            if (plot.get_raxes().contains(pt)) {
	                for (int i = 0; i < 3; i++) {
	                    get_axis(i).set_autoscale();
	                }
	                invalidate(u_recalc);
	                setDirty(true);
	            }
	        }

	        return;
        }

        // From here on mouseDragged and mouseReleased treat the gesture as a readout move or a
        // zoom box.
        capture = true;

        Graphics gr = mainPanel.getGraphics();
        gr.setColor(Color.black);
        gr.setXORMode(Color.white);

        if (rvis || icond) {
            readout.moveTo(pt);
            plot.repaint();
            setDirty(true);

        } else {
            // Only the start point is kept; the box is not shown until the drag passes the 2 pixel
            // threshold.
            zoom.p1 = pt;
            zoom.act = false;
        }
    }

    /**
     * Sets all build flags so the next invalidate rebuilds the plot and table and the next paint
     * lays out the plot. A new legend is made when a plot exists, and a new parameters panel
     * unless the view was loaded and the frame has no ppi.
     */
    private void construct() {
    	table = null;
        fiset = -1;
        tbld = true;
        pbld = true;
        pcalc = true;
        capture = false;

        if (plot != null) {
        	legend = plot.new_legend(this, bk_legend);
        }

        if (loaded == false || frame.ppi != null) {
        	// construct parameters panel:
        	params = new Params(this, frame);
        }
    }

    /**
     * The font argument is not stored; an existing table is marked for rebuild and the plot for a
     * new layout pass.
     */
    public void set_font(Font font) {
        if (table != null) {
            tbld = true;
        }
        invalidate(u_recalc);
    }

    /**
     * Text comes from the frame's last run. Example: irun 3, nsteps 1000 and et 0.25 give "Run 3:
     * 1000 steps in 0.250 seconds". The message is invalidated only in table view or with the
     * readout off.
     */
    public void update_msg() {
        if (runmsg == null) {
            return;
        }
        Vector runs = frame.get_runs();

        if (!runs.isEmpty()) {
            Run r = (Run) runs.lastElement();
            runmsg.setMstr("Run " + r.irun + ": " + r.nsteps +
                " steps in " + String.format("%.3f", r.et) + " seconds");
        } else {
            runmsg.setMstr("No runs");
        }
        if (get_table() || !get_readout()) {
            runmsg.invalidate();
        }
    }

    public MsgText getRunMsg() {
    	return runmsg;
    }

    /**
     * The plot layout runs only when pcalc is set, and after it the readout and the frame's
     * layout-dependent buttons are refreshed. IllegalArgumentException from drawing is reported
     * instead of escaping the paint call.
     */
    public void paint(Graphics gr) {
        try {
	    	super.paint(gr);

	        if (!tvis && plot != null && frame.doc.modelIsAvailable()) {
	            if (pcalc) {
	                plot.calc_layout(gr, rplot);
	                pcalc = false;
	                readout.invalidate();
	                frame.update_init_cond();
	                frame.updateNullclinesButton();

	                if (rvis || icond) {
	                    update_msg();
	                }
	            }
	            plot.draw_plot(gr);
	            updateVariableButtonColors();
		        if (rvis || icond) {
		            readout.paint(gr);
		        }
	        }
        } catch (IllegalArgumentException ex) {
        	app.debug.report(ex);
        }
    }


    /**
     * Asks the readout with false; mouseReleased passes true when it actually applies the initial
     * condition before a run.
     */
    public boolean can_init_cond() {
        return readout.setInitParm(false);
    }

    public boolean get_init_cond() {
        return icond;
    }

    /**
     * Turns autoscale off on all three axes while picking initial conditions and back on when
     * leaving that mode.
     */
    public void toggle_init_cond() {
        icond = !icond;

        for (int i = 0; i < 3; i++) {
            plot.get_axis(i).setAutoScale(!icond);
        }

        // make readout visible whether initial conditions or readout is turned on
        readout.show(rvis || icond);

        update_msg();
    }

    public boolean getNullclinesVisible() {
        return nullclinesVisible;
    }

    /**
     * Nullclines do not change which zoom stack get_zoomstack picks, so the push and pop hit the
     * same stack: the current scale is pushed, reapplied to the axes and removed again.
     */
    public void toggleNullclinesVisible() {
        push_zoomscale();
        nullclinesVisible = !nullclinesVisible;
        pop_zoomscale();
        int e = invalidate(u_rebuild);
        frame.update_caption();
        if (e != 0) {
		  	JOptionPane.showMessageDialog(null, "");
        }

    }

    public boolean canShowNullclines() {
        // Nullclines can be shown if the rightview is a phaseportrait for a first-order system
        // equivalent to initial conditions being allowed - can_init_cond()
        return can_init_cond();
    }

    public void draw_readout(Graphics gr) {
        readout.paintInfo(gr);
    }

    public double get_readout_x() {
        return readout.getX();
    }

    public double get_readout_y() {
        return readout.getY();
    }

    public void set_readout_pos(float x, float y) {
        readout.setXY(x, y);
    }

    /**
     * Example with stack A, B, C: zoom_out(false) restores C and leaves A, B; zoom_out(true) trims
     * to A, restores A and leaves the stack empty, so get_zoom then returns false.
     */
    public void zoom_out(boolean all) {
        if (all) {
            ZoomStack zstk = get_zoomstack();
            while (zstk.size() > 1) {
                zstk.pop_back();
            }
        }
        pop_zoomscale();
        invalidate(u_recalc);
    }

    public boolean get_zoom() {
        return (!get_zoomstack().isEmpty());
    }

    /**
     * The box is drawn in XOR mode, so drawing the same rectangle again erases it; the +1 makes
     * the width and height include both end points.
     */
    private void draw_zoom_box() {
        if (zoom.p1 != null && zoom.p2 != null) {
	        int x = Math.min(zoom.p1.x, zoom.p2.x);
	        int y = Math.min(zoom.p1.y, zoom.p2.y);
	        int width = Math.abs(zoom.p2.x - zoom.p1.x) + 1;
	        int height = Math.abs(zoom.p2.y - zoom.p1.y) + 1;
	        Graphics gr = mainPanel.getGraphics();
	        gr.setColor(Color.black);
	        gr.setXORMode(Color.white);
	        gr.drawRect(x, y, width, height);
        }
    }

    /**
     * Builds the box from the two drag points and returns when it is missing or empty. The current
     * scale is pushed first so zoom_out can return to it, and the entry is removed again when no
     * axis could be magnified.
     */
    private void zoom_in(boolean polish) {
        Rectangle zr = null;

        if (zoom.p1 != null && zoom.p2 != null) {
	        int x = Math.min(zoom.p1.x, zoom.p2.x);
	        int y = Math.min(zoom.p1.y, zoom.p2.y);
	        int width = Math.abs(zoom.p2.x - zoom.p1.x) + 1;
	        int height = Math.abs(zoom.p2.y - zoom.p1.y) + 1;
	        zr = new Rectangle(x, y, width, height);
        }

        if (zr == null || zr.isEmpty()) {
            return;
        }

        Rectangle dr = plot.get_rdata();

        push_zoomscale();

        // The non-short-circuit | makes all three axes be magnified even after one returns true.
        // The y arguments start at the bottom pixel because screen y grows downward while values
        // grow upward.
        if (magnify_axis(0, dr.x, dr.x + dr.width - 1, zr.x,
        	zr.x + zr.width, polish)
                | magnify_axis(1, dr.y + dr.height - 1, dr.y, zr.y + zr.height,
        	zr.y, polish)
                | magnify_axis(2, dr.y + dr.height - 1, dr.y, zr.y + zr.height,
        	zr.y, polish)) {
            invalidate(u_recalc);
            frame.update_zoomout();
            setDirty(true);
        } else {
            get_zoomstack().pop_back();
        }
    }

	/**
	 * Maps the box edges from pixels to values with f equal to range divided by pixel span.
	 * Example: x scale 0..100 over pixels 50..549 gives f about 0.2004; a box from 150 to 250
	 * yields min about 20.04 and max 100 + f(250 - 549), about 40.08.
	 */
	private boolean magnify_axis(int a, int dmin, int dmax, int zmin, int zmax, boolean polish
	) {
	    Axis ax = plot.get_axis(a);
	    Scale s = ax.get_scale();

	    // An axis whose scale has ndiv 0 is left alone and reports false.
	    if (s.ndiv == 0) {
	        return false;
	    }

	    // Log axes are mapped in log space and converted back, so the zoom is even on the
	    // logarithmic scale.
	    if (ax.get_log()) {
	        s.min = Math.log(s.min);
	        s.max = Math.log(s.max);
	    }
	    double f = (s.max - s.min) / (dmax - dmin);
	    s.min += f * (zmin - dmin);
	    s.max += f * (zmax - dmax);
	    if (ax.get_log()) {
	        s.min = Math.exp(s.min);
	        s.max = Math.exp(s.max);
	    }

	    // Polishing sets ndiv to 0 before the scale is applied to the axis.
	    if (polish) {
	        s.ndiv = 0;
	    }

	    ax.set_scale(s);
	    return true;
	}

    /**
     * Copies another view's settings into this one. Y variables are duplicated as new YVarID
     * objects so toggling them in the copy leaves the source alone; the x variable object is
     * shared. construct must run before the legend and parameter positions are copied, because it
     * creates those panels.
     */
    public void buildCOutputView(COutputFrame parentFrame, COutputView src) {
    	// construct from another view

    	frame = parentFrame;
    	xvar = src.xvar;
        yvars = new Vector<YVarID>();
        for (int i = 0; i < src.yvars.size(); i++) {
        	YVarID yv = src.yvars.elementAt(i);
        	YVarID copy = new YVarID(yv.getVarID());
        	copy.set_show(yv.get_show());
        	copy.set_y2axis(yv.get_y2axis());
        	yvars.addElement(copy);
        }

		// Each mode's zoom history is deep copied so the two views zoom independently.
		zsNormal = src.zsNormal.dup();
		zsFFT = src.zsFFT.dup();
		zsOscMode = src.zsOscMode.dup();

        construct();
        fftVisible = src.fftVisible;
        oscm = src.oscm;
        dbvis = src.dbvis;
        tvis = src.tvis;
        plot.set_flags(src.plot.get_flags());

        // Only axes that are not autoscaled get the source's scale; every axis takes the source's
        // log flag and label settings.
        for (int i = 0; i < 3; i++) {
        	Axis a = src.plot.get_axis(i);
            if (!a.get_autoscale()) {
                plot.get_axis(i).set_scale(a.get_scale());
            }
            plot.get_axis(i).set_log(a.get_log());
            plot.setLineWidth(src.plot.getLineWidth());
            autolabel[i] = src.autolabel[i];
            label[i] = src.label[i];
        }
        
        legend.setxy(src.legend.getx(), src.legend.gety());
        params.setxy(src.params.getx(), src.params.gety());
        lvis = src.lvis;
        pvis = src.pvis;
        rvis = src.rvis;
        nullclinesVisible = src.nullclinesVisible;
        icond = src.icond;
    }

	/**
	 * Resets the view to defaults from the preferences. Without a model it returns early and
	 * leaves the zoom stacks as they were. Each stack gets one entry, and the FFT entry has a log
	 * x axis so the first switch to FFT shows a logarithmic frequency axis.
	 */
	public void buildCOutputView(COutputFrame parentFrame) {
        frame = parentFrame;

        Model model = frame.getDoc().getModel();
        if (model == null) {
            return;
        }
        readout = new Readout(this);
        frame = parentFrame;
        zsNormal = new ZoomStack(1);
        zsFFT = new ZoomStack(1);
        ZoomScale zs = zsFFT.lastElement();
        zs.log[0] = true;

        zsOscMode = new ZoomStack(1);

        int timeIdx = model.findsyssym("TIME");

		// The x variable is the frame's parameter when it has one, otherwise the model's TIME
		// symbol.
		if (frame.get_ivar() != null) {
			xvar = new XVarID(new PrmID(model, frame.get_ivar().symidx));
		} else {
			xvar = new XVarID(new SymID(model, timeIdx));
		}

	    construct();
        fftVisible = false;
	    oscm = false;
	    PreferencesDialog prefs = ElviMex.app.prefs;

	    dbvis = prefs.get_data_buttons();
	    tvis = prefs.get_table_view();
	    plot.flags.line = prefs.getAsBoolean(prefStrs.Graph + "." +
			prefStrs.DrawLinesBetweenDataPoints, true);
	    plot.flags.color = prefs.get_colored_lines();
	    plot.flags.dashed = prefs.get_dashed_lines();
	    plot.flags.dot = prefs.getAsBoolean(prefStrs.Graph + "." +
	   	    prefStrs.PlotDataPoints, false);
	    plot.flags.grid = prefs.get_gridlines();
	    plot.setLineWidth(prefs.getAsBoolean(prefStrs.Graph +
	   		"." + prefStrs.UseWidePlotLines,
	   		false) ? thick_pen : thin_pen);

		// The line appearance button is set from the same preference values just applied to the
		// plot flags.
		toolbar.lineAppearancePopupButton.setStates(plot.getUseColor(),
                plot.getLineWidth() == thick_pen,
                plot.flags.dashed, plot.flags.line, plot.flags.dot);

	    for (int i = 0; i < 3; i++) {
	        label[i] = new String("");
	    }
	    legend.setxy(0.3f, 0.5f);
	    params.setxy(0.7f, 0.5f);
	    lvis = prefs.get_legend();
	    pvis = prefs.get_parameters();
	    autolabel[0] = true;
	    autolabel[1] = true;
	    autolabel[2] = true;
	    rvis = false;
	    nullclinesVisible = false;
	    icond = false;
	    // With FFT and oscilloscope mode off this applies the single entry of the normal stack to
	    // the axes and leaves that stack empty.
	    pop_zoomscale();
    }

	public COutputView() throws Exception {
		makeCOutputView(null);
	}

    public COutputView(COutputFrame parentFrame) throws Exception {
        makeCOutputView(parentFrame);

    }

    /**
     * Creates the plot and readout, subscribes to preference keys and dataset events, then builds
     * the toolbar, main panel and plot in that order. closeIt removes all of these subscriptions
     * with the "*" topic.
     */
    private void makeCOutputView(COutputFrame parentFrame) throws Exception {
    	frame = parentFrame;
    	plot = new Plot(this);
    	readout = new Readout(this);

        Notifier notifier = ElviMex.app.notifier;
        notifier.addMadonnaListener(this, largeIconsPref);
        notifier.addMadonnaListener(this, dockableToolbarPref);
        notifier.addMadonnaListener(this, "dataset.removed");
        notifier.addMadonnaListener(this, "dataset.renamed");
        notifier.addMadonnaListener(this, "dataset.modified");
        notifier.addMadonnaListener(this, prefStrs.Graph + "."
        		+ prefStrs.PlotImportedDataWithCircles);
        notifier.addMadonnaListener(this, prefStrs.Graph + "."
				+ prefStrs.SplitMovableLegend);
        notifier.addMadonnaListener(this, prefStrs.Graph + "."
				+ prefStrs.GraphAxisLabelFontName);
        notifier.addMadonnaListener(this, prefStrs.Graph + "."
				+ prefStrs.GraphAxisLabelFontSize);
        notifier.addMadonnaListener(this, prefStrs.Graph + "."
				+ prefStrs.GraphAxisLabelFontStyle);
        notifier.addMadonnaListener(this, prefStrs.Graph + "."
				+ prefStrs.GraphTickLabelFontSize);
        notifier.addMadonnaListener(this, prefStrs.Graph + "."
        		+ prefStrs.UseWidePlotLines);
        notifier.addMadonnaListener(this, prefStrs.Graph + "."
				+ prefStrs.ShowLogSubTicks);

        setName(cn.graphStr);

    	storeName = true;
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);

		toolbar = new GraphToolBar(this);

		// The toolbar can be dragged off only when the dockable toolbar preference is set; it
		// defaults to false here.
		boolean dockToolbar = ElviMex.app.prefs.getAsBoolean(dockableToolbarPref, false);
		toolbar.setFloatable(dockToolbar);

		jbInit(); // set toolbarVisible=true

    	if (app.prefs.getAsBoolean(grayBackgroundPref, false)) {
    		mainPanel.setBackground(Color.lightGray);
    	} else {
    		mainPanel.setBackground(Color.white);
    	}

		add(mainPanel, BorderLayout.CENTER);

		plot.setBackground(Color.lightGray);
		mainPanel.add(plot, BorderLayout.CENTER);
		plot.setVisible(true);

    }

    /**
     * en is true when the application's running document is not this view's document. The run
     * button also needs an unlocked frame; lock and overlay buttons change only when en is true or
     * the frame's parameter is ivar.
     */
    public void enable_run(parm_info ivar) {
    	// enable run if this panel is not the current run panel
    	// if this window is not locked or if it is the current ivar panel

    	boolean en = ElviMex.app.rdoc != this.doc;
    	toolbar.runModelButton.setEnabled(en && !frame.get_lock());
    	if (en || frame.get_ivar() == ivar) {
	    	toolbar.lockToggleButton.setEnabled(en);
	    	toolbar.overlayToggleButton.setEnabled(en);
    	}
    }

    public XVarID get_xvar() {
        return xvar;
    }

    public void set_xvar(XVarID x) {
        xvar = x;
    }

    public Vector<YVarID> get_yvars() {
        return yvars;
    }

    /**
     * Keeps the given vector itself and drops any button bar, so the next rebuild makes buttons
     * matching the new list.
     */
    public void set_yvars(Vector<YVarID> yv) {
        yvars = yv;
        if (dbtn != null) {
        	mainPanel.remove(dbtn_sb);
            dbtn = null;
            dbtn_sb = null;
        }
    }

    /**
     * Forces a full parameters panel rebuild; invalidate(u_rebuildp) calls it before rebuild and
     * recalc.
     */
    private void rebuildp() {
    	params.update(true); // force rebuild
    }

    /**
     * Builds a button bar only when one is wanted and missing, then lays it out at once so the
     * readout position accounts for it; plot and table are marked for rebuild.
     */
    private void rebuild() {
        if (dbvis && dbtn == null) {
            build_dbtn();
            dolayout(); // recompute readout panel position (for data buttons)
            validate(); // lay out the new buttons
        }
        tbld = true;
        pbld = true;
        readout.invalidate();
    }

    private void recalc() {
        pcalc = true;
    }

    /**
     * Each update method includes the cheaper ones: u_rebuildp adds a parameter rebuild to
     * u_rebuild, which adds a data rebuild to u_recalc, which adds a layout pass to u_redraw.
     * Pending plot or table builds then run, and their error code, or 0, is returned.
     */
    public int invalidate(int updateMethod) {
    	// invalidate updates the display in response to a changed setting

        int err = 0;

        if (updateMethod == u_rebuildp) {
            rebuildp();
            rebuild();
            recalc();
        } else if (updateMethod == u_rebuild) {
            rebuild();
            recalc();
        } else if (updateMethod == u_recalc) {
            recalc();
        }

        // The plot is built only while it is visible and the table only while it is shown, so the
        // other one stays pending until its view is switched in.
        if (!tvis) {
            if (pbld) {
                err = build_plot();
                pbld = false;
                legend.update(true);
            }
            plot.invalidate();
        } else {
            if (tbld) {
            	if (table == null) {
            		table = new GraphTablePanel(this);
            		mainPanel.add(table);
            	}
                err = table.build_table(this);
                tbld = false;
            }
        }

        toolbar.init();
        repaint();
        return err;
    }

    /**
     * With the split legend preference on, combined legend panels, those with no soloDs, are
     * closed; the legend is then hidden and shown again when it is wanted.
     */
    public void adjustLegend() {
    	// close all individual movable datasets
		PreferencesDialog prefs = ElviMex.app.prefs;
		boolean splitLegend = prefs.getAsBoolean(prefStrs.Graph + "."
		   + prefStrs.SplitMovableLegend, false);

		Component[]comps = mainPanel.getComponents();

		for (int i = 0; i < comps.length; i++) {
			Component comp = comps[i];
			if (comp instanceof MovableLegendPanel) {
				MovableLegendPanel mp = (MovableLegendPanel) comps[i];
				if (splitLegend && mp.soloDs == null) {
					// close combined dataset
	    			mp.closePanel();
				}
			}
		}

		if (wantlvis) {
	    	plot.setLegendVisible(false);
			plot.setLegendVisible(true); // false then true to force movablePanels update
		}
    }

    /**
     * Returns the user's label when d is false and autolabel is off, otherwise a derived one.
     * Example: shown variables A on the left, B on the right and C on the left give axis 1 "A, C"
     * and axis 2 "B". Returns null when no model is loaded.
     */
    public String get_label(int a, boolean d) {
        if (!d && !autolabel[a]) {
            return label[a];
        }

        Model model = frame.getDoc().getModel();

        if (model == null) {
            return null;
        }

        int timeIdx = model.findsyssym("TIME");

        // The x label is FREQ in FFT mode, the TIME symbol's name in oscilloscope mode, and the x
        // variable's name otherwise.
        if (a == 0) {
            if (fftVisible) {
                return "FREQ";
            } else if (oscm) {
                return model.getname(timeIdx);
            } else {
                return xvar.get_name();
            }
        } else {
            boolean y2axis = a == 2;
            String s = new String();

            for (int i = 0; i < yvars.size(); i++) {
                YVarID yv = yvars.elementAt(i);
                if (yv.get_show() && yv.get_y2axis() == y2axis) {
                    if (s.length() > 0) {
                        s += ", ";
                    }

                    s += yv.get_name();
                }
            }

            return s;
        }
    }

    /**
     * Turns automatic labelling off for the axis; the label reaches the axis now only if the plot
     * is already built, otherwise build_plot picks it up through get_label.
     */
    public void setLabel(int axis, String str) {
        label[axis] = str;
        autolabel[axis] = false;
        if (!pbld)
        	plot.get_axis(axis).set_label(str);
    }

    public boolean get_autolabel(int a) {
        return autolabel[a];
    }

    public void set_autolabel(int a) {
        autolabel[a] = true;
        if (!pbld)
        	plot.get_axis(a).set_label(get_label(a, true));
    }

    /**
     * Clears the plot and refills it: first imported datasets, then each run of the frame in
     * order. Returns 0 without building when the model is unavailable, and stops at the first run
     * whose add_run returns nonzero.
     */
    private int build_plot() {
        int err = 0;

        Document doc = frame.getDoc();
        if (doc != null && !doc.modelIsAvailable())
        	return 0;


        plot.clear();
        colorTable = getColorTable();

        fiset = -1;

        for (int i = 0; i < 3; i++) {
        	plot.get_axis(i).set_label(get_label(i, false));
        }

        ci = si = 0;
        Model model = frame.getDoc().getModel();

        if (model == null) {
            return err;
        }

        int timeIdx = model.findsyssym("TIME");
        SymID timeSymID = new SymID(model, timeIdx);
        VarID xvarID = xvar.getVarID();

        if (xvarID == null) {
            return 0;
        }

        // Imported datasets are plotted only when the x variable is TIME or the FFT view is on.
        boolean plotDatasets = fftVisible || xvarID.equals(timeSymID);

        if (plotDatasets) {
	        Dataset ds = new Dataset();
	        DatasetManager dsm = frame.getDoc().get_dsm();

	        for (int i = 0; i < yvars.size(); i++) {
	            YVarID yv = yvars.elementAt(i);
	            VarID varID = yv.getVarID();
	            if (varID instanceof DatID) {
	            	DatID dat = (DatID) varID;
	            	if (dat != null && yv.get_show()) {
	            		try {
	            			DSEntry dsentry =
	            					dsm.getDataset(dat.get_id());
	            			// Entries that are not XYDataset, or have no points, are skipped
	            			// without advancing the color or style index.
	            			if (dsentry instanceof XYDataset) {
	            				ds.data = (XYDataset) dsentry;
		            			if (ds.data.getN() > 0) {
			            			// In FFT mode the data are replaced by the manager's FFT of
			            			// the dataset; otherwise the range comes from the dataset
			            			// itself.
			            			if (fftVisible) {
			            				ds.data = dsm.getFFT(dat.get_id(), ds.range);
			            			} else {
			            				ds.range = dsm.getRange(dat.get_id());
			            			}
			            			ds.y2axis = yv.get_y2axis();
			            			ds.setYVar(yv);
			            			ds.style = si;
			            			ds.label = dat.get_id();
									ds.setColor(colorTable.getColor(ds, ci));
									ds.group = i;

			            			// Defaults to circles only, passed to setPoints as the inverse
			            			// of the filled flag.
			            			boolean circlesOnly = ElviMex.app.prefs
			            					.getAsBoolean(prefStrs.Graph + "."
			            					+ prefStrs.PlotImportedDataWithCircles, true);
			            			ds.setPoints(ds.data.getPlotPoints(), !circlesOnly);
			            			ds.setLines(ds.data.getPlotLines());

			            			ds.setImported(true);

			            			plot.add_data(ds);
			            			if (++ci >= colorTable.getLength()) {
			            				ci = 0;
			            			}
			            			++si;
		            			}
	            			}
	            		}
	            		catch (Exception ex) {
	            			JOptionPane.showMessageDialog(ElviMex.app, ex.getMessage());
	            		}
	            	}
	            }
	        }
		}

        Vector runs = frame.get_runs();

        for (int i = 0; i < runs.size(); i++) {
            Run run = (Run) runs.elementAt(i);
            err = add_run(run);
            if (err != 0)
            	break;
        }

        colorTable = getColorTable();
        if (colorTable != null)
        	colorTable.saveDocColors(plot);

        return err;
    }

    /**
     * Stacks the toolbar at the top and the variable button bar at the bottom, shrinking rplot for
     * each; the table then takes the final rplot and each movable panel adjusts to the new size.
     */
    void dolayout() {
    	// move data buttons to bottom of view

        rplot = new Rectangle(getBounds());
        rplot.x = 0;
		int toolbarHeight = 0;

		if (toolbarVisible) {
			toolbarHeight = toolbar.fullHeight;
			// Example: fullHeight 60 with small icons gives 30, plus 2 on platforms other than
			// Mac, so the plot area starts 32 pixels down.
			if (!toolbar.showingLargeIcons)
				toolbarHeight = toolbarHeight / 2;

			if (toolbar != null) {
				if (ElviMex.isRunningOnMac())
					toolbarHeight += 3;
				else
					toolbarHeight += 2;
				sbToolbar.setLocation(0, 0);
				sbToolbar.setSize(rplot.width, toolbarHeight);
			}
		}
		if (sbToolbar != null) {
			sbToolbar.setVisible(toolbarVisible);
		}

		rplot.y = toolbarHeight;
		rplot.height = rplot.height - toolbarHeight;

		int varButtonHeight = 40;
		if (dbtn != null && dbtn.getComponentCount() > 0) {

			Rectangle br = dbtn_sb.getBounds();
			br.height = varButtonHeight;
			br.width = rplot.width;
			// The 40 pixel bar is placed 10 pixels lower than the space taken off rplot.
			br.y = rplot.y + rplot.height - br.height + 10; // a little lower
			dbtn_sb.setBounds(br);

			rplot.height -= br.height;
		}

		// table component uses rplot
		// but rplot must be set first
		if (table != null) {
			table.setBounds(rplot);
		}

		Component[]comps = mainPanel.getComponents();

		for (int i = 0; i < comps.length; i++) {
			Component comp = comps[i];
			if (comp instanceof MovablePanel) {
    			MovablePanel mp = (MovablePanel) comps[i];
    			mp.adjustLayout();
			}
		}
    }

    /**
     * Does nothing when the dataset has no data. Otherwise labels it labelStr plus the run suffix,
     * colors it from the table, adds it to the plot, with the trigger data when there is one, and
     * advances the color and style indices.
     */
    private void plot_data(Dataset ds, String labelStr, String suffixStr,
    		XYDataset trig, YVarID yv) {
		if (ds.data != null) {
		  ds.setYVar(yv);
		  ds.style = si;
		  ds.label = labelStr;
		  ds.label += suffixStr;
		  ds.setColor(colorTable.getColor(ds, ci));

		  if (trig != null)
		    plot.add_data(ds, trig);
		  else
		    plot.add_data(ds);
		  if (++ci >= colorTable.getLength())
		    ci = 0;
		  ++si;
		}
    }

    /**
     * Adds one run's results to the plot. With an index x variable outside FFT mode each shown
     * variable plots its final vector; otherwise each shown variable plots every element against
     * x, or its FFT. Always returns 0.
     */
    private int add_run(Run r) {
        String suffixStr = r.get_suffix();
        Dataset ds = new Dataset();

        ds.setPoints(plot.flags.dot, ds.getFilled());
        ds.setLines(get_lines());

        VarID varID = get_xvar().getVarID();

        if (varID instanceof IdxID && !fftVisible) {
            for (int v = 0; v < yvars.size(); v++) {
                YVarID yv = yvars.elementAt(v);
                Result u = r.get_result(yv.getVarID());
                // Only results with at least one dimension are plotted in the index view.
                if (u != null && u.get_adim().size() > 0
                	&& yv.get_show()) {
                    ds.data = u.get_vfinal();
                    ds.range = new XYRange(ds.data);
                    ds.y2axis = yv.get_y2axis();
                    ds.setYVar(yv);
                    ds.style = si;
                    ds.label = yv.get_name() + suffixStr;
					ds.setColor(colorTable.getColor(ds, ci));
					if (++ci >= colorTable.getLength()) {
						ci = 0;
					}
                    ++si;
                    ds.group = v;
    				plot.add_data(ds);
                }
            }
        } else {
            XYDataset trig = null;
            Result x = null;

            if (!fftVisible) {
                Model model = frame.getDoc().getModel();
                if (model == null) {
                    return 0;
                }
                int timeIdx = model.findsyssym("TIME");
                VarID vid;
                if (oscm) {
                	vid = new SymID(model, timeIdx);
                } else {
                	vid = get_xvar().getVarID();
                }
                // Without a result for the x variable the run adds nothing.
                x = r.get_result(vid);
                if (x == null) {
                    return 0;
                }
                ds.range.x = x.get_data_range();
                if (oscm) {
                    int trigIdx = model.findsym("trigger");
                    // A trigger index of 0 is treated as no trigger symbol.
                    if (trigIdx != 0) {
                        Result u = r.get_result(new SymID(model, trigIdx));
                        if (u != null) {
                            trig = u.get_data(null, 0);
                        }
                    }
                }
            }
            int yvarsize = yvars.size();
            for (int v = 0; v < yvarsize; v++) {
                YVarID yv = yvars.elementAt(v);
                Result u = r.get_result(yv.getVarID());
                if (u != null) {
                    // The do-while runs at least once, so a variable whose element count n is 0 or
                    // 1 still plots element 0.
                    int n = u.get_nel();
                    if (yv.get_show()) {
                        Model model = frame.getDoc().getModel();
						XVarID xvar = get_xvar();
						if (fftVisible) {
                            ds.range = u.get_fft_range();
                        } else {
                            ds.range.y = u.get_data_range();
                            if (nullclinesVisible) {
                            	// add nullcline ranges to range
                            	try {
                            		// Nullcline ranges are merged into the y range so the
                            		// nullcline points fit on the axes.
                            		ds.range.add(u.get_nullcline_range(model,
                            			xvar.getVarID(), yv.getVarID(), ds.range, this));
                            	} catch (Exception e1) {
									e1.printStackTrace();
								}
                            }
                        }
                        ds.y2axis = yv.get_y2axis();
                        ds.group = v;
                        int e = 0;
                        do {
                            String labelStr = yv.get_SymID().get_name(e);
                            if (fftVisible) {
                                ds.data = u.get_fft(e);
                                plot_data(ds, labelStr, suffixStr, trig, yv);
                            } else {
                                ds.data = u.get_data(x, e);
                                plot_data(ds, labelStr, suffixStr, trig, yv);
                                // Each element adds two point-only series labelled with [x] and
                                // [y] after the variable's own series.
                                if (nullclinesVisible) {
                                    ds.data = u.get_xnullcline(model, xvar.getVarID(), yv.getVarID(), e);
                                    ds.setPoints(true, true);
                                    ds.setLines(false);
                                    plot_data(ds, labelStr + "[x]", suffixStr, trig, yv);
                                    ds.data = u.get_ynullcline(model, xvar.getVarID(), yv.getVarID(), e);
                                    ds.setPoints(true, true);
                                    ds.setLines(false);
                                    plot_data(ds, labelStr + "[y]", suffixStr, trig, yv);
                                }
                            }
                        } while (++e < n);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * The first call of a run truncates the plot to empty, unless overlaying, resets color and
     * style indices, records fiset and requests a new layout. Later calls (fiset at least 0) call
     * add_run again and only invalidate the plot. Nothing happens in table view.
     */
    public void incremental_save(Run hrun, boolean ovl) {
        if (!tvis) {
            if (fiset < 0) {
                if (!ovl) {
                    plot.trunc(0);
                    si = ci = 0;
                }
                fiset = plot.count_datasets();
                add_run(hrun);
    			invalidate(u_recalc);
                invalidate();
            } else {
                plot.count_datasets();
                add_run(hrun);
                plot.invalidate();
            }
        }
    }

    /**
     * Drops the datasets added since incremental_save started, and returns to the state where the
     * next incremental_save starts fresh.
     */
    public void incremental_clear() {
        if (fiset >= 0) {
            plot.trunc(fiset);
            fiset = -1;
            if (!tvis) {
                invalidate(u_redraw);
                invalidate();
            }
        }
    }

    public void setName(String name) {
    	try {
    		super.setName(name);
		} catch (Exception ex) {
			app.debug.report(ex);
		}
    }

    /**
     * Unsubscribes from every notifier topic before the table and the toolbar wrapper are
     * released.
     */
    public void closeIt() {
    	Notifier notifier = ElviMex.app.notifier;
    	notifier.removeMadonnaListener(this, "*");
        if (table != null)
        	table.closeIt();
        table = null;

        sbToolbar.removeUI();

    	super.closeIt();
	}

    protected boolean isClosable() {
    	return true;
    }

    public GraphToolBar getGraphToolBar() {
    	return toolbar;
    }

    public Dimension getSBToolbarDimension() {
    	if (sbToolbar == null)
    		return new Dimension(0, 0);
    	return sbToolbar.getSize();
    }

	/**
	 * Dispatches notifier commands by prefix or substring. Dataset commands carry names as
	 * space-separated tokens after the command word, for example "dataset.renamed old new"; a
	 * modified dataset passes its name twice so rebuild_dataset only rebuilds it. Errors are
	 * reported, not thrown.
	 */
	public void somethingChanged(ActionEvent ae) {
		try {
			String cmd = ae.getActionCommand();
			if (cmd.equals(largeIconsPref)
				|| cmd.equals(dockableToolbarPref)) {
				// change icons
				boolean newLargeIcons = app.prefs.getAsBoolean(largeIconsPref, false);
				boolean dockToolbar = app.prefs.getAsBoolean(dockableToolbarPref, true);
				// The toolbar is reset only when the large icon or floating state actually differs
				// from the toolbar's current one.
				if (newLargeIcons != toolbar.wantLargeIcons
					|| dockToolbar != toolbar.isFloatable()) {
					toolbar.reset();
				}

			} else if (cmd.startsWith("dataset.removed")) {
				// dataset removed
				StringTokenizer st = new StringTokenizer(cmd);
				st.nextToken(); // skip command
				String name = st.nextToken();
				rebuild_dataset(name, null); // second arg null means remove
			} else if (cmd.startsWith("dataset.renamed")) {
				// dataset renamed
				StringTokenizer st = new StringTokenizer(cmd);
				st.nextToken(); // skip command
				String oldName = st.nextToken();
				String newName = st.nextToken();
				rebuild_dataset(oldName, newName);
			} else if (cmd.startsWith("dataset.modified")){
				// dataset modified
				StringTokenizer st = new StringTokenizer(cmd);
				st.nextToken(); // skip command
				String name = st.nextToken();
				rebuild_dataset(name, name);
			} else if (cmd.startsWith(prefStrs.Graph + "."
					+ prefStrs.PlotImportedDataWithCircles)) {
				// switch imported data points between unfilled and filled circles
				invalidate(u_rebuild);
				mainPanel.repaint();
			} else if (cmd.contains(prefStrs.SplitMovableLegend)) {
				if (get_legend())
					adjustLegend();
			} else if (cmd.contains(prefStrs.Graph + "."
					+ prefStrs.GraphAxisLabelFontName)) {
				plot.updateFonts();
				invalidate(u_rebuild);
				mainPanel.repaint();
			} else if (cmd.contains(prefStrs.Graph + "."
					+ prefStrs.GraphAxisLabelFontSize)) {
				plot.updateFonts();
				invalidate(u_rebuild);
				mainPanel.repaint();
			} else if (cmd.contains(prefStrs.Graph + "."
					+ prefStrs.GraphAxisLabelFontStyle)) {
				plot.updateFonts();
				invalidate(u_rebuild);
				mainPanel.repaint();
			} else if (cmd.contains(prefStrs.Graph + "."
					+ prefStrs.GraphTickLabelFontSize)) {
				plot.updateFonts();
				invalidate(u_rebuild);
				mainPanel.repaint();
			} else if (cmd.contains(prefStrs.Graph + "."
					+ prefStrs.UseWidePlotLines)) {
				plot.updateWideLines();
				invalidate(u_rebuild);
				mainPanel.repaint();
			} else if (cmd.contains(prefStrs.Graph + "."
					+ prefStrs.ShowLogSubTicks)) {
				plot.updateLogSubticks();
				invalidate(u_rebuild);
				mainPanel.repaint();
			}


		} catch (Exception ex) {
			app.debug.report(ex);
		}
	}

	public Document getNotifyDocument() {
		return doc;
	}

	/**
	 * Opens a dialog only after a successful recompile: the parameter plot dialog when the frame
	 * has a parameter, otherwise the variable chooser; a confirmed parameter plot runs at once.
	 */
	public void showChooseVariablesDialog() throws Exception {
		Document doc = frame.doc;
		if (doc.recompile(false)) {
			if (frame.get_ivar() != null) {
				ParameterPlotDialog ppd = new ParameterPlotDialog(doc, frame);
				ElviMex.app.centerOnScreen(ppd);

				if (ppd.ok)
					doc.run_parameter_plot(ppd.get_parm());
			} else {
				ChooseVariablesDialog cvd = new ChooseVariablesDialog(this);
				ElviMex.app.centerOnScreen(cvd);
			}
		}
	}

	public void OnGraphAxisSettings() throws Exception {
		axis_settings(-1);
	}

	public void printGraph(OutputStream os) {
		plot.export(os);
	}

	public void printTable(OutputStream os) {
	}

	public boolean canPrint() {	return true; }

	/**
	 * Prints the table in table view and the plot otherwise, after the user confirms the print
	 * dialog; failures show a warning. invokeLater runs the Thread's run method on the event
	 * dispatch thread.
	 */
	public void print() {
		Thread printGraphThread = new Thread("PrintGraph") {

			public void run()
			{
				PrinterJob job = ElviMex.app.getPrinterJob();
				if (tvis)
					job.setPrintable(table.jTable1);
				else
					job.setPrintable(plot, ElviMex.app.getPageFormat());

				if (job.printDialog() == true) {
					try {
						job.print();
					}
					catch (Exception ex) {
						Component ancestor = getTopLevelAncestor();

						JOptionPane.showMessageDialog(ancestor,
											"Printing failed:\n" + ex.toString(),
											"Print Error", JOptionPane.WARNING_MESSAGE);
					}
				}
			}
		};

		try {
			SwingUtilities.invokeLater(printGraphThread);
		} catch (Exception ex) {
			app.debug.report(ex);
		}

	}

	/**
	 * Previews the same component print would use, titled with the frame and view names.
	 */
	public void printPreview() {
		if (tvis) {
		new PrintPreview(ElviMex.app,
				ElviMex.app.getPrinterJob(),
				ElviMex.app.getPageFormat(),
				table.jTable1,
				frame.getName() + ", " + getName() + " - Print Preview"
			);
		} else {
		new PrintPreview(ElviMex.app,
					ElviMex.app.getPrinterJob(),
					ElviMex.app.getPageFormat(),
					plot,
					frame.getName() + ", " + getName() + " - Print Preview"
				);
		}
	}

	/**
	 * True while a button bar exists, which can differ from dbvis.
	 */
	public boolean isVariableButtonsShown() {
		return dbtn != null;
	}

	// toggle button for one y variable in the variable button bar
	class MyToggleButton extends JToggleButton {
		/**
		 * Position of the variable in yvars when the bar was built; toggleVar checks it against
		 * the current size.
		 */
		int idx;
		/**
		 * Matched against dataset names to color the button.
		 */
		public String name;

		public MyToggleButton(String name, int yidx) {
			super(name);
			idx = yidx;
			this.name = name;
		}
	}

	/**
	 * Builds one toggle button per y variable, selected when the variable is shown, separated by
	 * separators and followed by the run message. The bar is built fresh whenever the variable
	 * list changes so that button positions match yvars.
	 */
	private void build_dbtn() {
		dbtn = new JToolBar();
		dbtn.setFloatable(false);
		dbtn.setBorderPainted(false);
		dbtn_sb = new ScrollableBar(dbtn);
		dbtn_sb.setBackground(Color.green);

		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
		flowLayout.setHgap(0);
		flowLayout.setVgap(0);
		dbtn.setLayout(flowLayout);
		mainPanel.add(dbtn_sb);
		validate();

		// button style depends on platform and Java version
		String os_name = System.getProperty("os.name").toLowerCase();
		// The leading number of java.version chooses the Mac button style. Example: "17.0.2"
		// gives 17, so "icon"; "1.8.0_292" gives 1, so "roundRect".
		String[] javaVersionParts = System.getProperty("java.version").split("[^0-9]");
		int major = Integer.parseInt(javaVersionParts[0]);
		boolean ismac = os_name.startsWith("mac");

		for (int i = 0; i < yvars.size(); i++) {
			YVarID yv = yvars.elementAt(i);
			MyToggleButton but = new MyToggleButton(yv.get_name(), i);
			if (ismac) {
				if (major < 15)
					but.putClientProperty("JButton.buttonType", "roundRect");
				else
					but.putClientProperty("JButton.buttonType", "icon");
			}
			but.setEnabled(true);
			if (yv.get_show())
				but.setSelected(true);
			but.setMargin(new Insets(0, 4, 2, 4));
			but.setFont(plainFont);
			but.setHorizontalAlignment(JToggleButton.CENTER);
			but.setFocusable(false);
			// Exceptions from toggling are reported so a failing button cannot break the event
			// loop.
			but.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						toggleVar(e);
					} catch (Exception ex) {
						app.debug.report(ex);
					}
				}
			});
			dbtn.add(but);
			dbtn.addSeparator();
		}

		runmsg = new MsgText(this);
		dbtn.add(runmsg);
		update_msg(); // a new bar, also on a copy of the graph, shows the runs it already has
		updateVariableButtonColors();
	}

	/**
	 * Uses the presence of the bar, not dbvis, to decide which way to switch.
	 */
	public void toggleVariableButtons() {
		showVariableButtons(dbtn == null);
	}

	/**
	 * Hides the plot and its movable panels through the plot itself, leaving lvis and wantlvis
	 * unchanged, then shows the table sized to the current plot area.
	 */
	public void showTable() {
		if (!tvis && plot != null) {
			plot.setVisible(false);
			plot.setLegendVisible(false);
			plot.setParametersVisible(false);
			plot.setNotesVisible(false);
		}
		if (table == null) {
			table = new GraphTablePanel(this);
			mainPanel.add(table);
		}
		table.setBounds(rplot);
		table.setVisible(true);
		tvis = true;
		toolbar.setDamaged();
		setDirty(true);
		repaint();
	}

	/**
	 * Restores the legend and parameter panels to their remembered states and always shows the
	 * notes.
	 */
	public void showGraph() {
		if (table != null)
			table.setVisible(false);
		tvis = false;
		plot.setVisible(true);
		setLegendVisible(wantlvis);
		setParamsVisible(wantpvis);
		setNotesVisible(true);
		mainPanel.invalidate();
		setDirty(true);
		repaint();
	}

	public void repair() {
		toolbar.repair();
	}

	private void resetAxes() throws Exception {
	}

	/**
	 * Marks the frame's document changed when there is one; nothing happens otherwise.
	 */
	public void setDirty(boolean on) {
		Document doc = frame.doc;
		if (doc != null)
			doc.setDirty(on);
	}

	/**
	 * The readout stays shown while either the readout or initial condition picking is on.
	 */
	public void toggle_readout() {
		rvis = !rvis;
		readout.show(rvis || icond);
		update_msg();
	}

	public void setReadout(boolean on) {
		if (rvis != on)
			toggle_readout();
	}

	public void setUseColors(boolean on) {
		if (plot.getUseColor() != on) {
			plot.setUseColor(on);
			repaint();
		}
	}

	public void setDashedLines(boolean on) throws Exception {
		if (plot.isDashed() != on) {
			plot.setDashed(on);
			toolbar.setDamaged();
			repaint();
		}
	}

	/**
	 * Sets both lvis and wantlvis, then adjustLegend applies the split legend preference to the
	 * new panels.
	 */
	public void setLegendVisible(boolean on) {
		plot.setLegendVisible(on);
		toolbar.setDamaged();
		lvis = on;
		wantlvis = on;
		setDirty(true);
		adjustLegend();
	}

	public void setParametersVisible(boolean on) {
		plot.setParametersVisible(on);
		toolbar.setDamaged();
		pvis = on;
		wantpvis = on;
		setDirty(true);
	}

	public void setShowDataPoints(boolean on) {
		plot.flags.dot = on;
		invalidate(u_redraw);
		legend.invalidate();
		setDirty(true);
	}

	public void setShowLines(boolean line) {
		plot.flags.line = line;
		invalidate(u_redraw);
		legend.invalidate();
		setDirty(true);
		repaint();
	}

	/**
	 * Only the two pen widths are used; repaint happens only when the width actually changes, but
	 * the toolbar and document are marked either way.
	 */
	public void setWideLines(boolean on) {
		int width = plot.getLineWidth();
		if (on) {
			if (width != thick_pen) {
				plot.setLineWidth(thick_pen);
				repaint();
			}
		} else if (width != thin_pen) {
			plot.setLineWidth(thin_pen);
			repaint();
		}
		toolbar.setDamaged();
		setDirty(true);
	}

	/**
	 * Any width other than thick_pen, including one set by the plot, becomes thick_pen.
	 */
	public void incWideLines() throws Exception {
		// switch between thin and thick lines
		int width = plot.getLineWidth();
		if (width != thick_pen)
			width = thick_pen;
		else
			width = thin_pen;
		plot.setLineWidth(width);
		toolbar.setDamaged();
		setDirty(true);
		repaint();
	}

	/**
	 * Unlike toggle_fft, this sets the flag without swapping zoom stacks.
	 */
	private void setFft(boolean on) throws Exception {
		fftVisible = on;
		resetAxes();
		setDirty(true);
		updateUI();
	}

	/**
	 * After setting the flag the model is run once through run_single, with immediate slider mode
	 * off, and the document is repaired.
	 */
	public void setNullclines(boolean on) throws Exception {
		nullclinesVisible = on;
		resetAxes();
		if (doc != null) {
			doc.sliderImmediateMode = false;
			doc.run_single();
			doc.repair();
		}
		invalidate();
		setDirty(true);
		updateUI();
	}

	/**
	 * Sets the mode without the zoom stack swap or data rebuild that toggle_oscmode does;
	 * invalidate() here is the Swing layout call.
	 */
	public void setOscilloscope(boolean on) {
		oscm = on;
		invalidate();
		validate();
		setDirty(true);
		updateUI();
	}

	public void setTableVisible(boolean on) {
		if (on)
			showTable();
		else
			showGraph();
	}

	/**
	 * A negative page keeps the last page used, which is shared by all views through the static
	 * cpage; without a compiled model only a message is shown.
	 */
	private void axis_settings(int ipage) {
		if (doc.modelIsAvailable()) {
			if (ipage >= 0)
				cpage = ipage;
			axis_settings_dlg asd = new axis_settings_dlg(cpage, this);
			ElviMex.app.centerOnScreen(asd);
		} else {
			JOptionPane.showMessageDialog(app, "Compile the model first.");
		}
	}

	/**
	 * Looks the name up first among the current y variables and then among the chooser's
	 * selectable variables, appending it when found there. A match gets the requested visibility
	 * and axis, the button bar is dropped and the plot rebuilt; an unknown name changes nothing.
	 */
	public void plotVariable(String name, boolean on, boolean rightAxis) throws Exception {
		boolean found = false;
		YVarID yv = null;

		// look for the variable among the current y variables
		for (int i = 0; i < yvars.size(); i++) {
			yv = yvars.elementAt(i);
			if (yv.get_name().equals(name)) {
				found = true;
				break;
			}
		}

		// otherwise look for it among the selectable variables
		if (!found) {
			ChooseVariablesDialog cvd = new ChooseVariablesDialog(this);
			EnDisListModel varsModel = cvd.getVarsModel();
			for (int i = 0; i < varsModel.size(); i++) {
				VItem v = (VItem) varsModel.getElementAt(i);
				if (v.get_label().equals(name)) {
					yv = new YVarID(v.xvar);
					yvars.addElement(yv);
					found = true;
					break;
				}
			}
		}

		if (found) {
			yv.set_show(on);
			yv.set_y2axis(rightAxis);
			if (dbtn != null) {
				mainPanel.remove(dbtn_sb);
				dbtn = null;
				dbtn_sb = null;
			}
			invalidate(u_rebuild);
			frame.update_caption();
			if (tvis)
				table.build_table(this);
			setDirty(true);
		}
	}

	/**
	 * A plain click flips the variable's visibility. Shift or Ctrl on a shown variable keeps it
	 * shown; Shift then moves it to the other y axis and Ctrl rescales its group. Example:
	 * Shift-click on a hidden left axis variable shows it and moves it to the right axis.
	 */
	private void toggleVar(ActionEvent e) throws Exception {
		if (e.getSource() instanceof JToggleButton) {
			// The source is cast to MyToggleButton, the only toggle type build_dbtn adds to the
			// bar.
			MyToggleButton btn = (MyToggleButton) e.getSource();
			int i = btn.idx;
			if (i >= 0 && i < yvars.size()) {
				YVarID y = yvars.elementAt(i);
				int modifiers = e.getModifiers();
				boolean is_shift = (modifiers & ActionEvent.SHIFT_MASK) != 0;
				boolean is_ctrl = (modifiers & ActionEvent.CTRL_MASK) != 0;

				if (y.get_show() && !tvis && (is_shift || is_ctrl)) {
					// keep the variable shown when switching axis or scaling
					btn.setSelected(true);
				} else {
					y.set_show(!y.get_show());
					invalidate(u_rebuild);
					frame.update_caption();
				}

				if (tvis)
					table.build_table(this);

				if (!tvis) {
					if (is_shift) {
						// move variable to the other y axis
						y.set_y2axis(!y.get_y2axis());
						invalidate(u_rebuild);
					}
					// A recalculation is requested only when scale_group reports that it changed
					// something.
					if (is_ctrl && plot.scale_group(i))
						invalidate(u_recalc);
				}
				setDirty(true);
			}
		}
	}

	/**
	 * Takes the command from a plain button's tooltip, or for toggles and checkbox items from the
	 * Action name when one is set, with on as the selection state. Help requests consume the event
	 * first. The first matching command wins, and afterwards the toolbar is marked and the frame
	 * repaired.
	 */
	public void actionPerformed(ActionEvent ae) {
		AbstractButton tb = null;
		boolean on = false;
		try {
			String command = cn.emptyStr;
			Action action = null;
			Object src = ae.getSource();

			if (src instanceof JButton) {
				JButton button = (JButton) ae.getSource();
				command = button.getToolTipText();
			} else if (src instanceof JToggleButton) {
				tb = (JToggleButton) ae.getSource();
				command = tb.getToolTipText();
				action = tb.getAction();
				on = tb.isSelected();
			} else if (src instanceof JCheckBoxMenuItem) {
				tb = (JCheckBoxMenuItem) ae.getSource();
				command = tb.getToolTipText();
				action = tb.getAction();
				on = tb.isSelected();
			}

			if (action != null)
				command = (String) action.getValue(Action.NAME);

			if (app.launchHelp(ae, command))
				return;

			if (command.equals(cn.runModelStr)) {
				frame.OnRun();
			} else if (command.equals(cn.lockStr)) {
				frame.OnLock();
			} else if (command.equals(cn.scrollStr)) {
				frame.OnScroll();
			} else if (command.equals(cn.printStr)) {
				print();
			} else if (command.equals(cn.resetStr)) {
				resetAxes();
			} else if (command.equals(cn.noteStr)) {
				plot.addMovableNote("");
			} else if (command.equals(cn.histogramStr)) {
				createHistogram();
			} else if (command.equals(cn.nullclinesStr)) {
				setNullclines(!nullclinesVisible);
			} else if (command.equals(cn.oscilloscopeStr)) {
				setOscilloscope(on);
			} else if (command.equals(cn.initialConditionsStr)) {
				toggle_init_cond();
			} else if (command.equals(cn.tableStr)) {
				setTableVisible(on);
			} else if (command.equals(cn.fftStr)) {
				frame.OnFFT();
			} else if (command.equals(cn.overlayPlotsStr)) {
				frame.OnOverlay();
			} else if (command.equals(cn.gridStr)) {
				frame.OnGrid();
			} else if (command.equals(cn.dotsStr)) {
				frame.OnPoints(ae);
			} else if (command.equals(cn.dashedLinesStr)) {
				toggle_dashed();
			} else if (command.equals(cn.wideLinesStr)) {
				incWideLines();
			} else if (command.equals(cn.readoutStr)) {
				toggle_readout();
			} else if (command.equals(cn.useColorStr)) {
				frame.OnColors();
			} else if (command.equals(cn.legendStr)) {
				setLegendVisible(on);
			} else if (command.equals(cn.graphParametersStr)) {
				setParametersVisible(on);
			} else if (command.equals(cn.zoomOutStr)) {
				// Ctrl held asks the frame to zoom out all the way.
				boolean is_ctrl = (ae.getModifiers() & ActionEvent.CTRL_MASK) != 0;
				frame.OnZoomout(is_ctrl);
			} else if (command.equals(cn.histogramStr)) {
				doc.createHistogram();
			} else {
				ElviMex.app.notImplementedYet(command);
			}

			toolbar.setDamaged();
			frame.repair();
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	}

	/**
	 * Links the new histogram panel to this view's frame.
	 */
	public void createHistogram() throws Exception {
		HistogramPanel hp = doc.createHistogram();
		hp.setGraphTabPanel(frame);
	}

	public boolean canSave() { return true; }

	/**
	 * Writes the view as tagged lines in the order loadMe reads them. X and y variables are
	 * written only when the frame has no ppi, and labels through get_label(a, false), so a custom
	 * label or the automatic text is saved.
	 */
	public void saveMe(BufferedWriter bw) throws IOException, Exception {
		bw.write(getIdInBracketsNl());
		bw.write("<Name> " + getName() + " </Name>\n");
		toolbar.saveMe(bw);
		plot.saveMe(bw);

		if (frame.ppi == null) {
			bw.write("<OV_XVAR>\n");
			saveXVarID(bw, xvar, doc);
			bw.write("</OV_XVAR>\n");

			bw.write("<OV_YVARS>\n");
			for (int i = 0; i < yvars.size(); i++) {
				saveYVarID(bw, yvars.elementAt(i), doc);
			}
			bw.write("</OV_YVARS>\n");
		}

		bw.write("<OV_TABLE> " + get_table() + " </OV_TABLE>\n");
		bw.write("<OV_FFT> " + get_fftVisible() + " </OV_FFT>\n");
		bw.write("<OV_COLORS> " + get_colors() + " </OV_COLORS>\n");
		bw.write("<OV_STYLES> " + get_dashed() + " </OV_STYLES>\n");
		bw.write("<OV_OSCMODE> " + get_oscmode() + " </OV_OSCMODE>\n");
		bw.write("<OV_LINES> " + get_lines() + " </OV_LINES>\n");
		bw.write("<OV_POINTS> " + get_points() + " </OV_POINTS>\n");
		bw.write("<OV_GRID> " + get_grid() + " </OV_GRID>\n");
		bw.write("<OV_DBTN> " + get_dbtn() + " </OV_DBTN>\n");
		bw.write("<OV_LEGEND> " + get_legend() + " </OV_LEGEND>\n");
		bw.write("<OV_PARAMS> " + get_params() + " </OV_PARAMS>\n");
		bw.write("<OV_READOUT> " + get_readout() + " </OV_READOUT>\n");
		bw.write("<OV_INITCOND> " + get_init_cond() + " </OV_INITCOND>\n");
		bw.write("<OV_RDOUTFXFY> " + get_readout_x() + " " + get_readout_y() + " </OV_RDOUTFXFY>\n");

		// save the current scale along with the zoom stacks
		push_zoomscale();
		bw.write("<OV_ZSNORMAL>\n");
		save_zoomstack(bw, zsNormal);
		bw.write("</OV_ZSNORMAL>\n");
		bw.write("<OV_ZSFFT>\n");
		save_zoomstack(bw, zsFFT);
		bw.write("</OV_ZSFFT>\n");
		bw.write("<OV_ZSOSCMODE>\n");
		save_zoomstack(bw, zsOscMode);
		bw.write("</OV_ZSOSCMODE>\n");
		get_zoomstack().pop_back();

		bw.write("<OV_AUTOLABEL> 0 " + (get_autolabel(0) ? "1" : "0") + " </OV_AUTOLABEL>\n");
		bw.write("<OV_AUTOLABEL> 1 " + (get_autolabel(1) ? "1" : "0") + " </OV_AUTOLABEL>\n");
		bw.write("<OV_AUTOLABEL> 2 " + (get_autolabel(2) ? "1" : "0") + " </OV_AUTOLABEL>\n");
		bw.write("<OV_X1LABELS>  " + (get_label(0, false) != null ? get_label(0, false) : "") + " </OV_X1LABELS>\n");
		bw.write("<OV_Y1LABELS>  " + (get_label(1, false) != null ? get_label(1, false) : "") + " </OV_Y1LABELS>\n");
		bw.write("<OV_Y2LABELS>  " + (get_label(2, false) != null ? get_label(2, false) : "") + " </OV_Y2LABELS>\n");
		bw.write("<OV_LEGENDXY> " + legend.getx() + " " + legend.gety() + " </OV_LEGENDXY>\n");
		bw.write("<OV_PARAMSXY> " + params.getx() + " " + params.gety() + " </OV_PARAMSXY>\n");

		if (colorTable != null)
			bw.write("<OV_COLORTABLE> " + colorTable.getColorTableIndex() + " <OV_COLORTABLE>\n");
		else
			bw.write("<OV_COLORTABLE> 0 <OV_COLORTABLE>\n");

		bw.write(getNotIdInBracketsNl());
	}

	/**
	 * Each y variable is written as its identifier followed by its visibility and axis flags
	 * inside its own block.
	 */
	private void saveYVarID(BufferedWriter bw, YVarID y, Document docu) throws IOException {
		bw.write("<OV_YVAR_I>\n");
		writeVarID(bw, y.getVarID(), docu);
		bw.write("<VI_SHOW> " + y.get_show() + " </VI_SHOW>\n");
		bw.write("<VI_Y2AXIS> " + y.get_y2axis() + " </VI_Y2AXIS>\n");
		bw.write("</OV_YVAR_I>\n");
	}

	private void saveXVarID(BufferedWriter bw, XVarID x, Document docu) throws IOException {
		if (x != null)
			writeVarID(bw, x.getVarID(), docu);
		else
			System.out.println("error: XVarID is null\n");
	}

	/**
	 * A symbol writes its name and, when its class is not -1, an index; a dataset writes only its
	 * name; an index variable writes index -1, which restoreXVarID and parseYvar turn back into an
	 * index variable.
	 */
	private void writeVarID(BufferedWriter bw, VarID vid, Document docu) throws IOException {
		if (vid != null) {
			if (vid instanceof SymID) {
				SymID sid = (SymID) vid;
				if (sid != null) {
					bw.write("<VI_SYMBOL> " + sid.get_name() + " </VI_SYMBOL>\n");
					if (sid.get_class() != -1)
						bw.write("<VI_INDEX> " + sid.get_class() + " </VI_INDEX>\n");
				}
			} else if (vid instanceof DatID) {
				DatID dat = (DatID) vid;
				if (dat != null)
					bw.write("<VI_SYMBOL> " + dat.get_name() + " </VI_SYMBOL>\n");
			} else if (vid instanceof IdxID) {
				bw.write("<VI_INDEX> -1 </VI_INDEX>\n");
			}
		} else {
			System.out.println("writeVarID: VarID is null\n");
		}
	}

	/**
	 * Examples: "1" and "-3" give true, "0" gives false, "TRUE" gives true after lowercasing, and
	 * "yes" gives false.
	 */
	private boolean parseBoolean(String str) {
		// accepts numbers (non-zero is true) or "true"
		String lc = str.toLowerCase();
		try {
			int num = Integer.parseInt(lc);
			return num != 0;
		} catch (NumberFormatException e) {
			return lc.equals("true");
		}
	}

	/**
	 * Resets the view through buildCOutputView, then reads lines until this view's closing tag,
	 * dispatching on each line's prefix. Boolean settings go through the toggles only when they
	 * differ, so zoom stack swaps and table creation happen as for the user. Running out of lines
	 * throws ParseException with the reader's line number.
	 */
	public void loadMe(LineNumberReader br) throws IOException, IllegalAccessException, InstantiationException,
			ParseException, ClassNotFoundException, Exception {
		buildCOutputView(frame);

		boolean done = false;
		// Collected here and applied after the loop, because setLabel on a label line turns
		// automatic labelling off for that axis.
		boolean[] autoLabel = {true, true, true};

		while (!done) {
			String line = br.readLine();
			if (line == null)
				throw new ParseException("" + br.getLineNumber());

			// Splitting on spaces and '>' makes "<OV_GRID> true </OV_GRID>" yield "<OV_GRID",
			// "true" and "</OV_GRID"; tok is the tag without its '>'.
			StringTokenizer st = new StringTokenizer(line, " >");
			String tok = st.nextToken();
			int toklen = tok.length();

			if (line.startsWith("<DocPanel>")) {
				super.loadMe(br);
			} else if (line.startsWith(getIdInBrackets())) {
				// start of this view
			} else if (line.startsWith(getNotIdInBrackets())) {
				done = true;
			} else if (line.startsWith("<GraphToolBar>")) {
				toolbar.loadMe(br);
			} else if (line.startsWith("<Plot>")) {
				plot.loadMe(br);
			} else if (line.startsWith("<Name>")) {
				String name = st.nextToken();
				setName(name);
			} else if (line.startsWith("<OV_XVAR>")) {
				XVarID x = restoreXVarID(line, doc, br);
				if (x != null && x.get_name() != null)
					xvar = x;
			} else if (line.startsWith("<OV_YVARS>")) {
				Stack<YVarID> yvs = new Stack<YVarID>();
				restoreYVarIDs(doc, br, yvs);
				set_yvars(yvs);
			} else if (line.startsWith("<OV_TABLE>")) {
				if (get_table() != parseBoolean(st.nextToken()))
					toggle_table();
			} else if (line.startsWith("<OV_FFT>")) {
				if (get_fftVisible() != parseBoolean(st.nextToken()))
					toggle_fft();
			} else if (line.startsWith("<OV_COLORS>")) {
				if (get_colors() != parseBoolean(st.nextToken()))
					toggle_colors();
			} else if (line.startsWith("<OV_STYLES>")) {
				if (get_dashed() != parseBoolean(st.nextToken()))
					toggle_dashed();
			} else if (line.startsWith("<OV_OSCMODE>")) {
				// oscilloscope mode only if the model has a trigger
				boolean on = frame.doc.get_trigger() != 0 && parseBoolean(st.nextToken());
				if (get_oscmode() != on)
					toggle_oscmode();
			} else if (line.startsWith("<OV_LINES>")) {
				if (get_lines() != parseBoolean(st.nextToken()))
					toggle_lines();
			} else if (line.startsWith("<OV_POINTS>")) {
				if (get_points() != parseBoolean(st.nextToken()))
					toggle_points();
			} else if (line.startsWith("<OV_GRID>")) {
				boolean on = parseBoolean(st.nextToken());
				setGridVisible(on);
			} else if (line.startsWith("<OV_DBTN>")) {
				if (get_dbtn() != parseBoolean(st.nextToken()))
					toggle_dbtn();
			} else if (line.startsWith("<OV_LEGEND>")) {
				if (get_legend() != parseBoolean(st.nextToken()))
					setLegendVisible(!get_legend());
			} else if (line.startsWith("<OV_PARAMS>")) {
				if (get_params() != parseBoolean(st.nextToken()))
					setParametersVisible(!get_params());
			} else if (line.startsWith("<OV_READOUT>")) {
				if (get_readout() != parseBoolean(st.nextToken()))
					toggle_readout();
			} else if (line.startsWith("<OV_INITCOND>")) {
				if (get_init_cond() != parseBoolean(st.nextToken()))
					toggle_init_cond();
			} else if (line.startsWith("<OV_RDOUTFXFY>")) {
				double x = Double.parseDouble(st.nextToken());
				double y = Double.parseDouble(st.nextToken());
				readout.setXY(x, y);
			} else if (line.startsWith("<OV_LEGENDXY>")) {
				double x = Double.parseDouble(st.nextToken());
				double y = Double.parseDouble(st.nextToken());
				legend.setxy(x, y);
			} else if (line.startsWith("<OV_PARAMSXY>")) {
				double x = Double.parseDouble(st.nextToken());
				double y = Double.parseDouble(st.nextToken());
				params.setxy(x, y);
				params.update(false);
			} else if (line.startsWith("<OV_XSCALE>") || line.startsWith("<OV_Y1SCALE>")
					|| line.startsWith("<OV_Y2SCALE>")) {
				// ignored
			} else if (line.startsWith("<OV_ZSNORMAL>")) {
				// The push makes sure the current mode's stack has an entry for the pop after the
				// last stack is read, even when a saved stack was empty and the old one is kept.
				push_zoomscale();
				ZoomStack tzstk = restore_zoomstack(line, zsNormal, br);
				if (tzstk != null)
					zsNormal = tzstk;
			} else if (line.startsWith("<OV_ZSFFT>")) {
				ZoomStack tzstk = restore_zoomstack(line, zsFFT, br);
				if (tzstk != null)
					zsFFT = tzstk;
			} else if (line.startsWith("<OV_ZSOSCMODE>")) {
				ZoomStack tzstk = restore_zoomstack(line, zsOscMode, br);
				if (tzstk != null)
					zsOscMode = tzstk;
				pop_zoomscale();
			} else if (line.startsWith("<OV_X1LABELS>")) {
				// Cuts the label between the tag and its closing tag. Example: "<OV_X1LABELS>
				// Time </OV_X1LABELS>" has toklen 12, so start is 15, end drops the space before
				// the closing tag, and the label is "Time"; three spaces give an empty label.
				int end = line.lastIndexOf("</OV_X1LABELS>");
				if (line.charAt(end - 1) == ' ')
					end--;
				int start = toklen + 3;
				if (end >= start) {
					if (line.charAt(start - 1) != ' ')
						start--;
					String label = line.substring(start, end);
					setLabel(0, label);
				}
			} else if (line.startsWith("<OV_Y1LABELS> ")) {
				int end = line.lastIndexOf("</OV_Y1LABELS>");
				if (line.charAt(end - 1) == ' ')
					end--;
				int start = toklen + 3;
				if (end >= start) {
					if (line.charAt(start - 1) != ' ')
						start--;
					String label = line.substring(start, end);
					setLabel(1, label);
				}
			} else if (line.startsWith("<OV_Y2LABELS>")) {
				int end = line.lastIndexOf("</OV_Y2LABELS>");
				if (line.charAt(end - 1) == ' ')
					end--;
				int start = toklen + 3;
				if (end >= start) {
					if (line.charAt(start - 1) != ' ')
						start--;
					String label = line.substring(start, end);
					setLabel(2, label);
				}
			} else if (line.startsWith("<OV_AUTOLABEL> ")) {
				// The first number is the axis index 0 to 2 and the second is 1 for automatic
				// labelling, as saveMe writes it.
				int id = Integer.parseInt(st.nextToken());
				int on = Integer.parseInt(st.nextToken());
				autoLabel[id] = on != 0;
			} else if (line.startsWith("<OV_COLORTABLE> ")) {
				int i = Integer.parseInt(st.nextToken());
				setColorTable(i);
			} else {
				System.out.println("line: " + line + " was not found\n");
			}
		}

		autolabel[0] = autoLabel[0];
		autolabel[1] = autoLabel[1];
		autolabel[2] = autoLabel[2];

		// A full rebuild including the parameters panel happens only for frames without ppi.
		if (frame.ppi == null) {
			loaded = true;
			invalidate(u_rebuildp);
		}
	}

	/**
	 * Reads one saved stack. Reaching a closing tag before ZS_SIZE means nothing was saved, and
	 * null tells loadMe to keep its stack. Otherwise a new stack of n default entries is filled
	 * from the ZS_I blocks, and lines are consumed up to the closing stack tag so loadMe continues
	 * after it; n of 0 or less returns zstk unchanged.
	 */
	private ZoomStack restore_zoomstack(String line, ZoomStack zstk, LineNumberReader br) throws IOException {
		StringTokenizer st = new StringTokenizer(line);

		// find the stack size
		while (!line.contains("<ZS_SIZE>")) {
			line = br.readLine();
			st = new StringTokenizer(line);
			if (line.contains("</ZS_I>") || line.contains("</OV_ZSNORMAL>") || line.contains("</OV_ZSFFT>")
					|| line.contains("</OV_ZSOSCMODE")) {
				return null;
			}
		}
		st.nextToken();
		int n = Integer.parseInt(st.nextToken());

		if (n > 0) {
			zstk = new ZoomStack(n);
			for (int i = 0; i < n; i++) {
				while (!line.contains("<ZS_I>")) {
					line = br.readLine();
					if (line.contains("</OV_ZSNORMAL>"))
						return null;
				}
				st = new StringTokenizer(line);
				while (!line.contains("</ZS_I>")) {
					ZoomScale zs = zstk.elementAt(i);
					// Missing MINMAXDIV lines leave the entry's default scale for that axis.
					if (line.contains("<ZS_XMINMAXDIV>")) {
						st.nextToken();
						zs.sc[0].min = Double.parseDouble(st.nextToken());
						zs.sc[0].max = Double.parseDouble(st.nextToken());
						zs.sc[0].ndiv = Integer.parseInt(st.nextToken());
					} else if (line.contains("<ZS_XLOG>")) {
						st.nextToken();
						zs.log[0] = parseBoolean(st.nextToken());
					} else if (line.contains("<ZS_Y1MINMAXDIV>")) {
						st.nextToken();
						zs.sc[1].min = Double.parseDouble(st.nextToken());
						zs.sc[1].max = Double.parseDouble(st.nextToken());
						zs.sc[1].ndiv = Integer.parseInt(st.nextToken());
					} else if (line.contains("<ZS_Y1LOG>")) {
						st.nextToken();
						zs.log[1] = parseBoolean(st.nextToken());
					} else if (line.contains("<ZS_Y2MINMAXDIV>")) {
						st.nextToken();
						zs.sc[2].min = Double.parseDouble(st.nextToken());
						zs.sc[2].max = Double.parseDouble(st.nextToken());
						zs.sc[2].ndiv = Integer.parseInt(st.nextToken());
					} else if (line.contains("<ZS_Y2LOG>")) {
						st.nextToken();
						zs.log[2] = parseBoolean(st.nextToken());
					}
					line = br.readLine();
					st = new StringTokenizer(line);
				}
			}
			while (!line.contains("</OV_ZSNORMAL>") && !line.contains("</OV_ZSFFT>")
					&& !line.contains("</OV_ZSOSCMODE"))
				line = br.readLine();
		}
		return zstk;
	}

	/**
	 * Collects the symbol and index lines up to the closing tag. No symbol with a negative index
	 * gives an index variable; no symbol and no index gives the frame's parameter or TIME; other
	 * symbols are looked up in the model. A null result makes loadMe keep the current x variable.
	 */
	private XVarID restoreXVarID(String line, Document docu, LineNumberReader br) throws IOException {
		XVarID x = null;
		String VI_SYMBOL = null;
		String VI_INDEX = null;
		StringTokenizer st = new StringTokenizer(line);

		while (!line.contains("</OV_XVAR>")) {
			if (line.contains("<VI_SYMBOL>")) {
				st.nextToken();
				VI_SYMBOL = st.nextToken();
			} else if (line.contains("<VI_INDEX>")) {
				st.nextToken();
				VI_INDEX = st.nextToken();
			}
			line = br.readLine();
			st = new StringTokenizer(line);
		}

		if (VI_SYMBOL == null) {
			if (VI_INDEX != null) {
				if (Integer.parseInt(VI_INDEX) < 0)
					x = new XVarID(new IdxID());
			} else {
				// default x variable
				Model model = frame.getDoc().getModel();
				int timeIdx = model.findsyssym("TIME");
				if (frame.get_ivar() != null)
					x = new XVarID(new PrmID(model, frame.get_ivar().symidx));
				else
					x = new XVarID(new SymID(model, timeIdx));
			}
		} else if (line.charAt(0) == '#') {
			if (Integer.parseInt(VI_INDEX) >= 0)
				x = new XVarID(new DatID(docu.get_dsm(), VI_SYMBOL));
		} else {
			SymID timeVar = find_var(docu, VI_SYMBOL);
			if (timeVar != null)
				x = new XVarID(timeVar);
		}
		return x;
	}

	/**
	 * Reads one y variable block until its closing tag or the end of input. A symbol starting with
	 * '#' becomes a dataset variable and is kept without a validity check; other symbols are
	 * looked up after dropping the last two characters when the name ends in ']'.
	 */
	private void parseYvar(Document loadDoc, LineNumberReader br, Stack<YVarID> yvs) throws IOException {
		YVarID y = null;
		String VI_SYMBOL = null;
		String VI_INDEX = null;
		String VI_SHOW = null;
		String VI_Y2AXIS = null;
		boolean isDatID = false;
		boolean done = false;

		while (!done) {
			String line = br.readLine();
			if (line == null) {
				done = true;
				continue;
			}
			StringTokenizer st = new StringTokenizer(line);
			if (line.contains("</OV_YVAR_I>")) {
				done = true;
			} else if (line.startsWith("<VI_SYMBOL>")) {
				st.nextToken();
				VI_SYMBOL = st.nextToken();
			} else if (line.startsWith("<VI_INDEX>")) {
				st.nextToken();
				VI_INDEX = st.nextToken();
			} else if (line.startsWith("<VI_SHOW>")) {
				st.nextToken();
				VI_SHOW = st.nextToken();
			} else if (line.startsWith("<VI_Y2AXIS>")) {
				st.nextToken();
				VI_Y2AXIS = st.nextToken();
			}
		}

		if (VI_SYMBOL == null) {
			if (Integer.parseInt(VI_INDEX) < 0)
				y = new YVarID(new IdxID());
		} else if (VI_SYMBOL.charAt(0) == '#') {
			// dataset
			y = new YVarID(new DatID(loadDoc.get_dsm(), VI_SYMBOL));
			y.set_show(parseBoolean(VI_SHOW));
			y.set_y2axis(parseBoolean(VI_Y2AXIS));
			yvs.push(y);
			isDatID = true;
		} else {
			if (VI_SYMBOL.charAt(VI_SYMBOL.length() - 1) == ']')
				VI_SYMBOL = VI_SYMBOL.substring(0, VI_SYMBOL.length() - 2);
			SymID yvar = find_var(loadDoc, VI_SYMBOL);
			if (yvar != null)
				y = new YVarID(yvar);
		}

		// Symbol variables are kept only when valid(); when the frame's parameter equals(0),
		// symbols whose class is not 0 are dropped as well.
		if (!isDatID) {
			boolean ok = false;
			if (y != null) {
				y.set_show(parseBoolean(VI_SHOW));
				y.set_y2axis(parseBoolean(VI_Y2AXIS));
				ok = y.valid();
				if (ok && frame.get_ivar() != null && frame.get_ivar().equals(0)) {
					SymID s = y.get_SymID();
					if (s != null && s.get_class() != 0)
						ok = false;
				}
			}
			if (ok)
				yvs.push(y);
		}
	}

	/**
	 * Reads y variable blocks until the closing tag or the end of input, pushing each kept
	 * variable in file order.
	 */
	private void restoreYVarIDs(Document loadDoc, LineNumberReader br, Stack<YVarID> yvs) throws IOException {
		boolean done = false;
		while (!done) {
			String line = br.readLine();
			if (line == null || line.contains("</OV_YVARS>")) {
				done = true;
			} else if (line.contains("<OV_YVAR_I>")) {
				parseYvar(loadDoc, br, yvs);
			}
		}
	}

	/**
	 * Returns null when the model does not know the name, that is, when findsym returns a negative
	 * index.
	 */
	private SymID find_var(Document docu, String name) {
		Model m = docu.getModel();
		int i = m.findsym(name);
		if (i >= 0) {
			return new SymID(m, i);
		}
		return null;
	}

	private void restoreScale(String input, int SC_NDIV, double SC_MIN, double SC_MAX, int a) {
		Scale scale = null;
		scale.ndiv = Integer.parseInt(input);
		Axis ax = get_axis(a);
		if (scale.ndiv > 0) {
			scale.min = SC_MIN;
			scale.max = SC_MAX;
			ax.set_scale(scale);
		} else {
			ax.set_autoscale();
		}
	}

	public boolean canExport() {return true; }
	/**
	 * The table is exported as delimited text or CSV, the graph as a PNG image.
	 */
	public void saveAs() throws IOException {
		if (tvis) {
			saveAsTable(); // handles both CSV and TXT
		} else {
			// save graph as PNG
			saveAsGraph();
		}
	}

	/**
	 * Writes the table as delimited text to dir and fileName without a dialog; a null dir falls
	 * back to the last save directory.
	 */
	public void saveAsTable(String dir, String fileName) throws IOException {
		// save without a dialog box - for batch mode
		if (dir == null)
			dir = ElviMex.app.lastSaveDir;

		File file = new File(dir + File.separator + fileName);
    	if (file != null) {
    		FileWriter fw = new FileWriter(file);
    		BufferedWriter bw = new BufferedWriter(fw);
    		saveTable(bw, false); // text delimited
    	}
	}

	/**
	 * The chosen filter decides both the format and the file extension; cancelling or choosing no
	 * file writes nothing, and a save updates the last save directory.
	 */
	public void saveAsTable() throws IOException {
		String dir = ElviMex.app.lastSaveDir;

		JFileChooser fc = new JFileChooser(dir);

		// setup filter for .txt and .csv
		ExampleFileFilter filterTxt = new ExampleFileFilter(new String[]{"txt"},
								"tab delimited text");
		ExampleFileFilter filterCSV = new ExampleFileFilter(new String[]{"csv"},
								"comma separated values");
		filterTxt.setExtensionListInDescription(true);
		filterCSV.setExtensionListInDescription(true);
		fc.addChoosableFileFilter(filterTxt);
		fc.addChoosableFileFilter(filterCSV);
		fc.setAcceptAllFileFilterUsed(false);
		fc.setFileFilter(filterTxt);

		fc.setDialogTitle(cn.saveTableAsStr);

		int result = fc.showSaveDialog(ElviMex.app);

		if (result != JFileChooser.APPROVE_OPTION)
			return;

		File file = fc.getSelectedFile();
		if (file == null) return;

		if (fc.getFileFilter().equals(filterTxt)) {
			// ensure suffix is .txt
			String fileName = file.getName();
			// The extension is appended when missing: "results" becomes "results.txt", and
			// "data.csv" saved with the text filter becomes "data.csv.txt".
			if (!fileName.endsWith(".txt")) {
	    		file = new File(file.getAbsolutePath() + ".txt");
			}

    		FileWriter fw = new FileWriter(file);
    		BufferedWriter bw = new BufferedWriter(fw);
    		saveTable(bw, false); // text/delimited
    		ElviMex.app.lastSaveDir = file.getParentFile().getAbsolutePath();

		} else if (fc.getFileFilter().equals(filterCSV)) {
			// ensure suffix is .csv
			String fileName = file.getName();
			if (!fileName.endsWith(".csv")) {
	    		file = new File(file.getAbsolutePath() + ".csv");
			}

    		FileWriter fw = new FileWriter(file);
    		BufferedWriter bw = new BufferedWriter(fw);
    		saveTable(bw, true); // csv
    		ElviMex.app.lastSaveDir = file.getParentFile().getAbsolutePath();

		}
	}

	/**
	 * Builds a table on demand when none exists, so a table can be saved from graph view.
	 */
	public void saveTable(BufferedWriter bw, boolean csv) throws IOException {
		if (table == null) {
    		table = new GraphTablePanel(this);
    		table.build_table(this);
			mainPanel.add(table);
		}
		if (table != null) {
			table.saveMe(bw, csv);
		}
    }

	/**
	 * Returns a new, fully built table each call, separate from the one shown in this view.
	 */
	public GraphTablePanel getGraphTablePanel() {
		GraphTablePanel mytable = new GraphTablePanel(this);
		mytable.build_table(this);
		return mytable;
	}

	/**
	 * Saves the plot as PNG through a native file dialog; cancelling or selecting a directory
	 * writes nothing.
	 */
	public void saveAsGraph() throws IOException {
		String dir = ElviMex.app.lastSaveDir;

		FileDialog fd = new FileDialog(ElviMex.app, cn.saveGraphAsStr, FileDialog.SAVE);
		fd.setFile("Graph.png");
		fd.setDirectory(dir);
		fd.setFilenameFilter((folder, fileName) -> fileName.toLowerCase().endsWith("png"));
		fd.setVisible(true);

		if (fd.getFile() == null || fd.getDirectory() == null)
			return;

		File file = new File(fd.getDirectory() + fd.getFile());

		if (file.isDirectory()) {
			// a directory was selected in the FileDialog
			return;
		}

		// ensure suffix is .png
		if (!file.getAbsolutePath().toLowerCase().endsWith(".png")) {
			file = new File(file.getAbsolutePath() + ".png");
		}

		plot.saveAs(file, "png");
		ElviMex.app.lastSaveDir = fd.getDirectory();
		return;
	}

	public void undoFinished() {
	}

	public void redoFinished() {
	}

}
