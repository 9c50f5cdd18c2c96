/*
 * Builds a row of tool buttons for one COutputView and keeps their states in step with it; when a
 * view is given, it becomes the action listener of the plain and toggle buttons. The constructor
 * creates the buttons, records the toggle buttons in toggleButtons and calls init, which copies
 * the view's lock, overlay, table and display flags into the buttons and hides most of them while
 * the view shows a table. Icons come from attachIconSet, which picks large or small GIFs from
 * showingLargeIcons; updateSize may change that flag, and reset then reloads every button's icons.
 * The order of toggleButtons is shared by getOptions and setOptions.
 */
package graph;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import elvimex.Document;
import elvimex.ElviMex;
import elvimex.MadonnaListener;
import elvimex.cn;
import elvimex.prefStrs;

import utils.PopupMenuButton;

public class GraphToolBar extends JToolBar implements MadonnaListener {

    public MyButton runModelButton;
    public GraphActionToggleButton overlayToggleButton, lockToggleButton, 
    	tableToggleButton, fftToggleButton, legendToggleButton, parametersToggleButton,
        gridToggleButton;
    public LineAppearancePopupMenuButton lineAppearancePopupButton;
    public GraphActionToggleButton readoutToggleButton, initialConditionsToggleButton;
    public MyButton zoomOutButton;
    public MyButton noteButton;
    public MyButton histogramButton;
    public GraphActionToggleButton nullclineButton;

    private COutputView gp; // the outputview this toolbar applies to

    // vector of all Toggle Buttons. Used in setting options.
    private Vector<GraphActionToggleButton> toggleButtons = new Vector();
    
    /**
     * wantLargeIcons is the stored preference and showingLargeIcons is the size currently loaded;
     * updateSize can keep them apart when the toolbar is too narrow for large icons.
     */
    public boolean wantLargeIcons, showingLargeIcons;
    // large icons

    private boolean damaged = false; // notification when out of focus

    /**
     * Used by the line appearance button to report exceptions thrown by the view's setters.
     */
    private ElviMex app = ElviMex.app;

    // constructor
    public GraphToolBar(COutputView gp) {
        super();

        // Set before any button exists because init, at the end of the constructor, runs
        // updateSize, which sizes the bar from these; with the 15 components added below the
        // preferred width is 44*15 + 44/3 = 660 + 14 = 674.
        fullHeight = 26; // size of buttons
        fullWidth = 44;

        this.gp = gp;

        FlowLayout flowLayout1 = new FlowLayout();
        this.setLayout(flowLayout1);
        flowLayout1.setAlignment(FlowLayout.LEFT);
        flowLayout1.setHgap(0);
        flowLayout1.setVgap(0);

        // create the buttons now

        wantLargeIcons = ElviMex.app.prefs.getAsBoolean(prefStrs.Graph + "."
                + prefStrs.LargeIcons, false);
        // Must be set before the buttons are created, since attachIconSet reads it to choose the
        // LU/LD or SU/SD icon suffix.
        showingLargeIcons = wantLargeIcons;

        // The last argument is the icon base name; attachIconSet adds the size suffix and ".gif"
        // to it.
        runModelButton = new MyButton(gp, cn.runModelStr, "Run");
        // The final false makes lock, overlay and nullcline non-storable, so saveMe never writes
        // them, although loadMe still selects them if a matching tag is read.
        lockToggleButton = new GraphActionToggleButton(this, gp, cn.lockStr,
                "LockPage", false);
        overlayToggleButton = new GraphActionToggleButton(this, gp,
                cn.overlayPlotsStr, "Overlay", false);
        tableToggleButton = new GraphActionToggleButton(this, gp, cn.tableStr,
        		"Table", true);
        
        fftToggleButton = new GraphActionToggleButton(this, gp,
        		cn.fftStr, "Fourier", true);
        
        legendToggleButton = new GraphActionToggleButton(this, gp,
        		cn.legendStr, "Legend", true);
        
        parametersToggleButton = new GraphActionToggleButton(this, gp,
                 cn.graphParametersStr, "Parameters", true);
        gridToggleButton = new GraphActionToggleButton(this, gp, cn.gridStr,
        		"Grid", true);
        
        readoutToggleButton = new GraphActionToggleButton(this, gp,
                cn.readoutStr, "Cross", true);
        initialConditionsToggleButton = new GraphActionToggleButton(this, gp,
                cn.initialConditionsStr, "IC", true);
        // The order of these texts fixes item indices 0 to 3, which setStates and actionPerformed
        // read back by position.
        final String[] lineAppearanceText = { cn.useColorStr,
                cn.wideLinesStr, cn.linesStr, cn.dotsStr };
        lineAppearancePopupButton = new LineAppearancePopupMenuButton(gp,
                "Line Appearance", // the label
                "LineAppearance", lineAppearanceText);
        zoomOutButton = new MyButton(gp, cn.zoomOutStr, "Zoom");
        noteButton = new MyButton(gp, cn.noteStr, "Note");
        histogramButton = new MyButton(gp, cn.histogramStr, "Histogram");

        nullclineButton = new GraphActionToggleButton(this, gp, cn.nullclinesStr,
                "Nullcline", false);
        
        // add them to the toggleButtons vector so they get load/saved and
        // set safely

        toggleButtons.add(lockToggleButton);
        // The order of these adds is the index order of getOptions and setOptions, so reordering
        // them changes what a saved options vector means.
        toggleButtons.add(overlayToggleButton);
        toggleButtons.add(tableToggleButton);
        toggleButtons.add(fftToggleButton);
        toggleButtons.add(parametersToggleButton);
        toggleButtons.add(legendToggleButton);
        toggleButtons.add(gridToggleButton);
        toggleButtons.add(readoutToggleButton);
        toggleButtons.add(initialConditionsToggleButton);
        toggleButtons.add(nullclineButton);

        // add them

        this.add(runModelButton, null);
        this.add(lockToggleButton, null);
        this.add(overlayToggleButton, null);
        this.add(tableToggleButton, null);
        this.add(fftToggleButton, null);
        this.add(legendToggleButton, null);
        this.add(parametersToggleButton, null);
        this.add(lineAppearancePopupButton, null);
        this.add(gridToggleButton, null);
        this.add(readoutToggleButton, null);
        this.add(initialConditionsToggleButton, null);
        this.add(zoomOutButton, null);
        this.add(noteButton, null);
        this.add(histogramButton, null);
        this.add(nullclineButton, null);
        
        // Syncs button states with the view and sizes the bar; if the view has no frame yet, init
        // returns before updateSize runs.
        init();

    }

    /**
     * Icons are reloaded only when the size actually flips, so the repeated updateSize calls from
     * init and setSize do not reload images each time.
     */
    private void setShowingLargeIcons(boolean on) {
        if (on != showingLargeIcons) {
            showingLargeIcons = on;
            reset();
        }
    }

    /**
     * Walks the toolbar's actual child components rather than the fields, so every button of the
     * three known types reloads its icons at the current showingLargeIcons size.
     */
    public void reset() {
        // re-set button icons
        Component[] comps = this.getComponents();
        for (int i = 0; i < comps.length; i++) {
            Component comp = comps[i];
            if (comp instanceof MyButton) {
                MyButton but = (MyButton) comp;
                but.reset();
            } else if (comp instanceof GraphActionToggleButton) {
                GraphActionToggleButton gatb = (GraphActionToggleButton) comp;
                gatb.reset();
            } else if (comp instanceof LineAppearancePopupMenuButton) {
                LineAppearancePopupMenuButton la = (LineAppearancePopupMenuButton) comp;
                la.reset();
            }

        }

    }

    // size the buttons
    public int fullHeight, fullWidth;

    /**
     * Resizing can switch between large and small icons, because updateSize compares this
     * toolbar's width with the view's other toolbar.
     */
    public void setSize(int w, int h) {
        super.setSize(w, h);
        // also update the size
        updateSize();
    }

    // save and load
    public void saveMe(BufferedWriter bw) throws IOException {
        // For example, with only Table and Grid selected this writes <GraphToolBar>, then <Table>
        // 1 </Table>, then <Grid> 1 </Grid>, then </GraphToolBar>, following toggleButtons order.
        bw.write("<" + "GraphToolBar" + ">\n");

        for (int i = 0; i < toggleButtons.size(); i++) {
            GraphActionToggleButton mtb = toggleButtons
                    .elementAt(i);
            // Unselected and non-storable buttons write nothing, so the absence of a tag means the
            // button is off.
            if (mtb.storable) {
                if (mtb.isSelected()) {
                    bw.write("<" + mtb.id + "> 1 </" + mtb.id + ">\n");
                }
            }
        }

        bw.write("</" + "GraphToolBar" + ">\n");
    }

    /**
     * Reads lines until one starts with </GraphToolBar>, so the stream must contain that closing
     * line; an opening <GraphToolBar> line matches no id and is skipped, and buttons without a tag
     * keep their current state rather than being cleared.
     */
    public void loadMe(BufferedReader br) throws IOException {
        String line;
        boolean done = false;
        while (!done) {
            line = br.readLine();
            if (line.startsWith("</GraphToolBar>")) {
                done = true;
            } else {
                // only selected buttons are stored, so any tag found
                // means the button is pressed
                for (int i = 0; i < toggleButtons.size(); i++) {
                    GraphActionToggleButton mtb = toggleButtons
                            .elementAt(i);
                    String str = "<" + mtb.id + ">";
                    // Only the prefix is compared, so "<Grid> 1 </Grid>" selects the grid button
                    // and the value after the tag is never read; setSelected changes the button
                    // state without firing an ActionEvent, so the view's listener is not called
                    // here.
                    if (line.startsWith(str)) {
                        mtb.setSelected(true);
                        break;
                    }
                }

            }
        } // end while

    }

    // get/set options

    // return a list of booleans
    public Vector getOptions() {
        // Gives one Boolean per toggle button, in toggleButtons order, so ten entries with the
        // current buttons.
        Vector options = new Vector();
        for (int i = 0; i < toggleButtons.size(); i++) {
            GraphActionToggleButton mtb = toggleButtons
                    .elementAt(i);
            options.addElement(Boolean.valueOf(mtb.isSelected()));
        }

        return options;
    }

    /**
     * The vector must hold a Boolean at every index of toggleButtons; a null vector leaves all
     * buttons unchanged.
     */
    public void setOptions(Vector options) {
        if (options != null) {
            for (int i = 0; i < toggleButtons.size(); i++) {
                GraphActionToggleButton mtb = toggleButtons
                        .elementAt(i);
                mtb.setSelected(((Boolean) (options.elementAt(i)))
                        .booleanValue());
            }
        }
    }

    // notifications and updates
    public void somethingChanged(ActionEvent ae) {
        // this is where we actually
        // get the notifications

        ae.getActionCommand();
        // The command is read and discarded, so any notification resyncs every button from the
        // view.
        init();

    }

    /**
     * Supplies the view's document for the MadonnaListener interface.
     */
    public Document getNotifyDocument() {
        return gp.getDoc();
    }

    
    /**
     * Marks the buttons as out of date; repair later runs init once per mark and clears it.
     */
    public void setDamaged() {
        damaged = true;
    }

    public void repair() {
        if (damaged) {
            init();
            damaged = false;
        }
    }

    //
    // Initialize the buttons based on what's in the
    // current view.
    public void init() {
        // With no view nothing is done; with a view but no frame the method returns before
        // touching any button.
        if (gp != null) {
            if (gp.frame == null) {
                return;
            }
            // run is disabled if we are locked
            runModelButton.setEnabled(!gp.frame.get_lock());
            lockToggleButton.setSelected(gp.frame.get_lock());
            overlayToggleButton.setSelected(gp.frame.get_overlay());
            fftToggleButton.setSelected(gp.fftVisible);
            
            // gridToggleButton is set again from gp.get_grid further down, and that later value is
            // the one left on the button.
            gridToggleButton.setSelected(gp.plot.getGrid());
            
            boolean isTable = gp.get_table();
            tableToggleButton.setSelected(isTable);

            // In table mode this and most buttons below are hidden; only run, lock, overlay,
            // table, fft, histogram and IC keep their visibility settings, with IC hidden too.
            legendToggleButton.setVisible(!isTable);
            legendToggleButton.setSelected(gp.get_legend());

            parametersToggleButton.setVisible(!isTable);
            parametersToggleButton.setSelected(gp.get_params());
            
            lineAppearancePopupButton.setVisible(!isTable);
            if (!isTable) {
                // thick is true only when the plot's line width equals the view's thick_pen;
                // dashed is passed but setStates sets no item from it.
                lineAppearancePopupButton.setStates(gp.plot.flags.color,
                        gp.plot.getLineWidth() == gp.thick_pen,
                        gp.plot.flags.dashed, gp.plot.flags.line,
                        gp.plot.flags.dot);
            }
        
            
            gridToggleButton.setVisible(!isTable);
            gridToggleButton.setSelected(gp.get_grid());

            readoutToggleButton.setVisible(!isTable);
            readoutToggleButton.setSelected(gp.get_readout());
            
            initialConditionsToggleButton.setVisible(!isTable);
            initialConditionsToggleButton.setEnabled(true);
            // The IC button can be pressed regardless
            initialConditionsToggleButton.setSelected(gp.get_init_cond());
            
            zoomOutButton.setVisible(!isTable);
            noteButton.setVisible(!isTable);
            // The histogram button stays visible in both table and plot mode.
            histogramButton.setVisible(true);
            nullclineButton.setVisible(!isTable);
            	
            // Runs after the visibility changes so the size and icon choice reflect the current
            // state.
            updateSize();
        } else return;
    }

    /**
     * called when needed to adjust size
     */
    private void updateSize() {
        int height = 0;
        int	width = 0;

        Dimension dim = this.getSize();
        // The width of the view's other toolbar decides whether there is room for large icons.
        Dimension sdim = gp.getSBToolbarDimension();

        Component comps[] = this.getComponents();
        int numButtons = comps.length;
        // Re-read on every call, so a changed preference takes effect at the next init or resize.
        wantLargeIcons = ElviMex.app.prefs.getAsBoolean(prefStrs.Graph + "."
                + prefStrs.LargeIcons, false);

        // With no width reported, the two widths are equal, so 600 > 600 - 88 holds and large
        // icons are shown whenever they are wanted.
        if (sdim.width == 0)
            sdim.width = dim.width;
        if (wantLargeIcons) {
            // Large icons need the other toolbar to be wider than this one minus two button
            // widths; with this one 600 wide, 550 > 512 gives large 26-pixel height, while 500
            // falls back to small icons at 13.
            if (sdim.width > dim.width - 2*fullWidth) {
                setShowingLargeIcons(true);
                height = fullHeight;
                width = fullWidth;
            } else {
                setShowingLargeIcons(false);
                height = fullHeight / 2;
                width = fullWidth / 2;
            }
        } else {
            setShowingLargeIcons(false);
            height = fullHeight / 2;
            width = fullWidth / 2;
        }
        setMinimumSize(new Dimension(150, height + 1));
        // Preferred and maximum width count every component, hidden ones included, at the full
        // button width regardless of icon size.
        setPreferredSize(new Dimension(fullWidth*numButtons + fullWidth / 3, height + 1));
        setMaximumSize(new Dimension(fullWidth*numButtons + fullWidth / 3, height + 1));
    }

    
    /**
     * For "Grid" with small icons this looks for GridSU.gif (up) and GridSD.gif (down) under
     * resource/ relative to COutputView's package; only when both are found does the button lose
     * its text and take the up icon's size.
     */
    void attachIconSet(AbstractButton b, String iconString) {
        int height = 0;
        int	width = 0;

        Image[] icons = new Image[2];
        String upStr = new String(iconString);
        String downStr = new String(iconString);

        if (showingLargeIcons) {
            downStr = downStr + "LD";
            upStr = upStr + "LU";
        } else {// small
            downStr = downStr + "SD";
            upStr = upStr + "SU";
        }
        downStr = downStr + ".gif";
        upStr = upStr + ".gif";
        
        // icons are resources next to COutputView
        URL u = COutputView.class.getResource("resource/" + upStr);
        URL d = COutputView.class.getResource("resource/" + downStr);
        
        if (u!= null) 
        	icons[0] = Toolkit.getDefaultToolkit().getImage(u);
        if (d != null )
            icons[1] = Toolkit.getDefaultToolkit().getImage(d);
        if (icons[1] != null && icons[0] != null) {
            b.setText(cn.emptyStr);
            // ImageIcon waits for the image to load, so the icon height and width read just after
            // are valid for sizing the button.
            ImageIcon icon = new ImageIcon(icons[0]);
            b.setIcon(icon);
            height = icon.getIconHeight();
            width = icon.getIconWidth();
            // The down image is shown while a toggle button is selected.
            b.setSelectedIcon(new ImageIcon(icons[1]));
        } else {
            if (icons[1] == null)
                System.out.println("Resource not found: " + downStr);
            if (icons[0] == null)
                System.out.println("Resource not found: " + upStr);
            // The base name, such as "Grid", becomes the visible text when an icon is not found.
            b.setText(iconString);
        }
        b.setMaximumSize(new Dimension(width, height));
        b.setMinimumSize(new Dimension(width, height));
        b.setPreferredSize(new Dimension(width, height));
        b.setMargin(new Insets(0, 0, 0, 0));
        b.setHorizontalAlignment(SwingConstants.CENTER);
    }

    /**
     * Toggle button whose clicks go to the view. Its command is the name of its action, which the
     * view reads; id is the tag saveMe and loadMe use for it.
     */
    static class GraphActionToggleButton extends JToggleButton {
        /**
         * saveMe writes this button's tag only when this is true and the button is selected.
         */
        boolean storable;
        String id;
        private GraphToolBar bar;
        private String iconName;

        public GraphActionToggleButton(GraphToolBar bar, COutputView gp, String command,
                String iconName, boolean storable) {
            this.bar = bar;
            this.iconName = iconName;
            this.storable = storable;
            id = iconName;
            setAction(new NamedAction(command));
            setHideActionText(true);
            setToolTipText(command);
            bar.attachIconSet(this, iconName);
            if (gp != null)
                addActionListener(gp);
        }

        public void reset() {
            bar.attachIconSet(this, iconName);
        }
    }

    /**
     * An inner class rather than a static one, because it calls the enclosing toolbar's
     * attachIconSet directly, whereas GraphActionToggleButton is given the bar explicitly.
     */
    class MyButton extends JButton {
        private String iconString;

        public MyButton(COutputView gp, String toolTip, String iconString) {
            super();

            setToolTipText(toolTip);

            this.iconString = iconString;
            attachIconSet(this, iconString);
            if (gp != null)
                addActionListener(gp);
        }

        public void reset() {
            attachIconSet(this, iconString);
        }
    }

    /**
     * Handles its own clicks instead of forwarding them to the view's listener, pushing all line
     * settings to the view on each change.
     */
    class LineAppearancePopupMenuButton extends PopupMenuButton {
        private COutputView gp = null;

        String iconString;

        public LineAppearancePopupMenuButton(COutputView gp, String label,
                String iconString, String[] itemsText) {
            super(label);

            this.gp = gp;
            this.iconString = iconString;
            attachIconSet(this, iconString);

            addNewCheckboxItems(itemsText);
            // Radio items list the names from ColorTable.colorTableNames; the chosen one is sent
            // to the view only from actionPerformed.
            addRadioItems("Select Color Table", ColorTable.colorTableNames);
            setToolTipText(label);
            // get rid of margins
            setMargin(new Insets(0, 0, 0, 0));
            // center the text in the buttons
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        /**
         * Items 0 to 3 are color, wide lines, lines and dots, matching the lineAppearanceText
         * order.
         */
        public void setStates(boolean colored, boolean thick, boolean dashed,
                boolean lines, boolean dotted) {
            // check the buttons that are selected; dashed has no item
            setItemState(0, colored);
            setItemState(1, thick);
            setItemState(2, lines);
            setItemState(3, dotted);
        }

        /**
         * All four checkbox states are sent each time, so a click on one item rewrites all four
         * view settings; the color table changes only when the event comes from a radio item, and
         * any exception from the view is reported through app.debug instead of propagating.
         */
        public void actionPerformed(ActionEvent e) {
            // get the states of the buttons
            boolean color = getItemState(0);
            boolean thick = getItemState(1);
            boolean line = getItemState(2);
            boolean dot = getItemState(3);

            try {
                gp.setUseColors(color);
                gp.setWideLines(thick);
                gp.setShowLines(line);
                gp.setShowDataPoints(dot);
                if (e.getSource() instanceof JRadioButtonMenuItem)
                    gp.setColorTable(getRadioSelection());
            } catch (Exception ex) {
                app.debug.report(ex);
            }

        }

        /**
         * Reloads this button's icons at the toolbar's current icon size.
         */
        public void reset() {
            attachIconSet(this, iconString);
        }

    }

}
