/*
 * Builds the application preferences dialog and owns the Properties store that the rest of the
 * program reads through the getAs helpers. The constructor first creates every PrefItem, each
 * bound to the shared props with a category, key and default, and files it into a scrolling tab
 * named after its category. Only then does it load the text file, or write defaults when none
 * exists, and call init on each item so the controls reflect the loaded values. OK and Apply run
 * applyChange on changed items and write props back to the same file, while Reset and Cancel
 * re-run init. A set of view flags lives beside the store in plain fields.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;

/**
 * The dialog is the action listener for all four buttons, which are placed through ButtonDialog's
 * addButton.
 */
public class PreferencesDialog extends ButtonDialog implements ActionListener {

    /**
     * Items in creation order; this order fixes both the tab order and the row order within each
     * tab, and the apply, reset and lookup loops walk it.
     */
    private Vector<PrefItem> allPrefs = new Vector<PrefItem>();

    // our preferences are a Properties object
    public Properties props = new Properties();
    /**
     * Set in the constructor; save rebuilds the same path if it is still null.
     */
    private File prefsFile = null;

    private JPanel jPanel1 = new JPanel();
    private JButton okButton = new JButton();
    private JButton applyButton = new JButton();
    private JButton cancelButton = new JButton();
    private JButton resetButton = new JButton();
    private FlowLayout flowLayout1 = new FlowLayout();
    private JTabbedPane jTabPanel1 = new JTabbedPane();

    /**
     * Font name options shared by the Flowchart and Graph font-name choice items.
     */
    public static final String[] fontChoices = {"SansSerif", "Serif", "Dialog", "Monospaced"};
    /**
     * Kept as strings because ChoicePrefItem takes string choices; used for the equation, axis
     * label and tick label sizes.
     */
    public static final String[] fontSizes = {"8", "10", "12", "14", "16", "18", "20", "22", "24", "30"};

    public PreferencesDialog() {
        super(ElviMex.app, cn.preferencesStr);
        // Modal, so showing the dialog blocks the caller until OK or Cancel hides it.
        setModal(true);
        try {
            // retrieve the file from the user directory, not from the program directory
            String p = "";
            if (ElviMex.isRunningOnMac())
                p = "Library" + File.separator + "Preferences";
            // On a Mac the file sits under Library/Preferences inside the user directory;
            // elsewhere p stays empty, giving the user directory, a separator and the name plus
            // ".txt".
            String s = ElviMex.app.getUserMadonnaDir() + p + File.separator + prefStrs.MadonnaPreferences + ".txt";
            prefsFile = new File(s);

            // Items must exist before loading, because when no file exists the loader has each
            // item put its default into props and then saves; the reverse order would save a store
            // with none of them.
            createPreferenceItems();
            loadPreferenceFile();

            // now that the props are loaded, init the dialog from them
            for (int i = 0; i < allPrefs.size(); i++) {
                PrefItem pi = allPrefs.elementAt(i);
                // init runs only after props is filled, so each control starts from the stored
                // value rather than from an empty store.
                pi.init();
            }

            initGui();

        } catch (Exception e) {
            // Any failure is printed and the constructor returns normally, so the dialog can exist
            // with only some items, tabs or buttons set up.
            e.printStackTrace();
        }

    }

    // view prefs

    private boolean dbtns = true;

    /**
     * These view flags are plain fields, not entries in props, so save does not write them and
     * each new dialog starts from the initial values given here.
     */
    public boolean get_data_buttons() {
        return dbtns;
    }

    void set_data_buttons(boolean f) {
        dbtns = f;
    }

    private boolean table = false;

    public boolean get_table_view() {
        return table;
    }

    void set_table_view(boolean f) {
        table = f;
    }

    private boolean colored = true;

    public boolean get_colored_lines() {
        return colored;
    }

    public void set_colored_lines(boolean f) {
        colored = f;
    }

    private boolean dashed = false;

    public boolean get_dashed_lines() {
        return dashed;
    }

    public void set_dashed_lines(boolean f) {
        dashed = f;
    }

    private boolean grid = true;

    public boolean get_gridlines() {
        return grid;
    }

    public void set_gridlines(boolean f) {
        grid = f;
    }

    private boolean legend = false;

    public boolean get_legend() {
        return legend;
    }

    public void set_legend(boolean f) {
        legend = f;
    }

    private boolean params = false;

    public boolean get_parameters() {
        return params;
    }

    public void set_parameters(boolean f) {
        params = f;
    }

    public void actionPerformed(ActionEvent ae) {
        try {
            // Apply and OK share this path: only items reporting a change get applyChange, but
            // save then writes the whole props store.
            if (ae.getSource() == applyButton || ae.getSource() == okButton) {
                for (int i = 0; i < allPrefs.size(); i++) {
                    PrefItem pi = allPrefs.elementAt(i);
                    if (pi.getChanged())
                        // tell the pref to update anything it needs to
                        pi.applyChange();
                }

                this.save();
                // OK hides the dialog after saving; Apply leaves it open for more edits.
                if (ae.getSource() == okButton)
                    this.setVisible(false);
            } else if (ae.getSource() == resetButton) {
                // Reset re-runs init on every item as the constructor does after loading, then
                // calls setChanged on it; nothing is saved here.
                for (int i = 0; i < allPrefs.size(); i++) {
                    PrefItem pi = allPrefs.elementAt(i);
                    pi.init();
                    pi.setChanged();
                }

            } else if (ae.getSource() == cancelButton) {
                // Cancel does the same per-item init and setChanged as Reset, then hides the
                // dialog without saving.
                for (int i = 0; i < allPrefs.size(); i++) {
                    PrefItem pi = allPrefs.elementAt(i);
                    pi.init();
                    pi.setChanged();
                }

                this.setVisible(false);
            }
        } catch (Exception ex) {
            // Failures from an item are printed and the dialog stays in its current state; save
            // reports its own write errors.
            ex.printStackTrace();
        }
    }

    // helpers for pulling a value out of the Properties object
    public String getAsString(String pref, String defaultValue) {
        // Properties.getProperty yields null for a missing key, which is mapped to the default.
        String ret = props.getProperty(pref);
        if (ret != null)
            return ret;
        return defaultValue;
    }

    // same thing, if caller doesnt care about default value
    public String getAsString(String pref) {
        // Returns null when the key is absent; the typed getters below rely on that null to choose
        // their default.
        return props.getProperty(pref);
    }

    public boolean getAsBoolean(String pref, boolean defaultValue) {
        String str = getAsString(pref);
        if (str != null)
            return str.equalsIgnoreCase("true");
        return defaultValue;
    }

    public Color getAsColor(String pref, Color defaultColor) {
        String str = getAsString(pref);
        // A missing key passes null through, leaving Util.parseColor to choose between the stored
        // text and defaultColor.
        return Util.parseColor(str, defaultColor);
    }

    public int getAsInt(String pref, int defaultValue) {
        String str = getAsString(pref);
        if (str != null)
            return Integer.parseInt(str);
        return defaultValue;
    }

    public Font getAsFont(String pref, Font defaultValue) {
        String str = getAsString(pref);
        if (str != null) {
            // Expects "name size style" split on single spaces, so "Serif 14 Bold" gives a bold
            // Serif font of size 14; the name must not contain a space, and fewer than three parts
            // throws ArrayIndexOutOfBoundsException.
            String[] s = str.split(" ");
            int size = Integer.parseInt(s[1]);
            // Any style word other than the three matched below, including "Plain", leaves PLAIN.
            int style = Font.PLAIN;
            if (s[2].equals("Bold"))
                style = Font.BOLD;
            else if (s[2].equals("Italic"))
                style = Font.ITALIC;
            else if (s[2].equals("Bold+Italic"))
                style = Font.BOLD | Font.ITALIC;
            return new Font(s[0], style, size);
        }
        return defaultValue;
    }

    /**
     * Appends to the list used by apply, reset and findPrefItem only; the item is not placed on
     * any tab, since tab placement happens once inside createPreferenceItems.
     */
    public void addPrefItem(PrefItem pi) {
        allPrefs.addElement(pi);
    }

    void createPreferenceItems() {
        String[] languageChoices = {prefStrs.English};

        // Each item carries its category, which becomes its tab, its key within that category and
        // its default, which putDefault hands to props when no file exists.
        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.General, prefStrs.AutomaticallyRecompileEquations, true));
        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.General, prefStrs.ConfirmBeforeRecompilingEquations, false));
        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.General, prefStrs.WarnOnException, true));

        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.General, prefStrs.ShowGraphIcons, true));

        allPrefs.addElement(new ChoicePrefItem(props, prefStrs.General, prefStrs.EquationsFontSize, "12", fontSizes));
        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.General, prefStrs.PostErrors, true));

        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.General, prefStrs.OpenDocsMaximized, true));
        String[] docChoices = {"None", "Document", "Flowchart", "LastOpenedDoc"};
        allPrefs.addElement(new ChoicePrefItem(props, prefStrs.Startup, prefStrs.NewDocumentAtStartup, "none", docChoices));
        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.Startup, prefStrs.ShowConsole, false));
        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.Startup, prefStrs.ShowToolbar, true));
        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.Startup, prefStrs.LogAllMessages, true));
        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.Startup, prefStrs.FullScreen, true));

        String os = System.getProperty("os.name").toLowerCase();
        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.Startup, prefStrs.CheckForNewVersionAtStartup, true));

        allPrefs.addElement(new ChoicePrefItem(props, prefStrs.Flowchart, prefStrs.FontName, "Serif", fontChoices));
        String[] fontStyleChoices = {prefStrs.Plain, prefStrs.Bold, prefStrs.Italic};

        allPrefs.addElement(new ChoicePrefItem(props, prefStrs.Flowchart, prefStrs.FontStyle, prefStrs.Plain, fontStyleChoices));

        allPrefs.addElement(new IntegerPrefItem(props, prefStrs.Flowchart, prefStrs.FontSize, 12));

        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.Flowchart, prefStrs.ShowTextBackground, false));
        allPrefs.addElement(new IntegerPrefItem(props, prefStrs.Flowchart, prefStrs.MaxTextToOwnerDistance, 10));
        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.Flowchart, prefStrs.AllowTextLabelsOverIcons, true));

        String[] arcChoices = {prefStrs.StraightLine, prefStrs.SinglePointBezierCurve, prefStrs.DoublePointBezierCurve};
        allPrefs.addElement(new ChoicePrefItem(props, prefStrs.Flowchart, prefStrs.ArcStyle, prefStrs.SinglePointBezierCurve,
                arcChoices));


        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.Flowchart, prefStrs.GridOnInitially, false));
        allPrefs.addElement(new IntegerPrefItem(props, prefStrs.Flowchart, prefStrs.GridSpacing, 30));

        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.Flowchart, prefStrs.ShowDragAlerts, true));
        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.Flowchart, prefStrs.SmallIcons, true));
        // No default directory is given for custom icons.
        allPrefs.addElement(new DirPrefItem(props, prefStrs.Flowchart, prefStrs.CustomIcons, null));

        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.Flowchart, prefStrs.GlobalsAtTop, false));
        
        // next tab
        allPrefs.addElement(new IntegerPrefItem(props, prefStrs.Table, prefStrs.Precision, 8));
        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.Table, prefStrs.UseExponentialNotation, false));

        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.Graph, prefStrs.PlotImportedDataWithCircles, true));
        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.Graph, prefStrs.LargeIcons, true));
        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.Graph, prefStrs.StickyReadout, false));

        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.Graph, prefStrs.ConfirmBeforeClosing, true));
        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.Graph, prefStrs.DockableToolbar, false));

        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.Graph, prefStrs.GrayBackground, false));
        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.Graph, prefStrs.DrawLinesBetweenDataPoints, true));
        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.Graph, prefStrs.UseWidePlotLines, false));
        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.Graph, prefStrs.PlotDataPoints, false));

        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.Graph, prefStrs.SlidersInDetachedWindow, false));

        allPrefs.addElement(new ChoicePrefItem(props, prefStrs.Graph, prefStrs.GraphAxisLabelFontSize, "12", fontSizes));
        allPrefs.addElement(new ChoicePrefItem(props, prefStrs.Graph, prefStrs.GraphAxisLabelFontStyle, prefStrs.Bold, fontStyleChoices));
        allPrefs.addElement(new ChoicePrefItem(props, prefStrs.Graph, prefStrs.GraphAxisLabelFontName, "SansSerif", fontChoices));
        allPrefs.addElement(new ChoicePrefItem(props, prefStrs.Graph, prefStrs.GraphTickLabelFontSize, "12", fontSizes));

        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.Graph, prefStrs.ShowLogSubTicks, true));

        allPrefs.addElement(new IntegerPrefItem(props, prefStrs.Parameters, prefStrs.Precision, 5));
        allPrefs.addElement(new BooleanPrefItem(props, prefStrs.Parameters, prefStrs.UseExponentialNotation, false));

        // the color of the window underneath all the document windows
        Color desktopColor = new Color(156, 156, 156);
        allPrefs.addElement(new ColorPrefItem(props, prefStrs.Window, prefStrs.DesktopColor, desktopColor));

        // The Jython tab and its scripts directory item exist only when Features.jython is set,
        // defaulting to a JythonScripts folder under the resource directory.
        if (Features.jython)
            allPrefs.addElement(new DirPrefItem(props, prefStrs.Jython, prefStrs.ScriptsDir, cn.resourceDirStr
                    + "JythonScripts"));

        // Files each item into the tab whose panel name matches its category ignoring case,
        // creating the tab on first use; tabs thus appear in first-use order: General, Startup,
        // Flowchart, Table, Graph, Parameters, Window, then Jython when enabled.
        for (int i = 0; i < allPrefs.size(); i++) {
            PrefItem pi = allPrefs.elementAt(i);

            JPanel foundTab = null;
            for (int tabIdx = 0; tabIdx < jTabPanel1.getComponentCount(); tabIdx++) {
                // The casts hold because every tab in jTabPanel1 is added by this loop as a
                // JScrollPane whose view is a JPanel.
                JScrollPane pane = (JScrollPane) jTabPanel1.getComponentAt(tabIdx);
                JPanel tabPanel = (JPanel) pane.getViewport().getView();
                tabPanel.getName();
                if (tabPanel.getName().equalsIgnoreCase(pi.category)) {
                    foundTab = tabPanel;
                    break;
                }
            }

            // No tab yet for this category: the new panel is named after the category so later
            // items can find it, wrapped in a scroll pane so a long tab can scroll, and titled
            // with the category.
            if (foundTab == null) {
                foundTab = new JPanel();
                VerticalFlowLayout layout = new VerticalFlowLayout(VerticalFlowLayout.TOP, 5, 3, true, false);
                foundTab.setLayout(layout);
                foundTab.setName(pi.category);
                JScrollPane pane = new JScrollPane(foundTab, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                jTabPanel1.add(pane, pi.category);
            }

            // PrefItem is itself a component, so it becomes one row of the tab's vertical layout.
            foundTab.add(pi, null);
        }

    }

    public void loadPreferenceFile() {
        try {
            // An existing file is loaded into the still empty props; keys the file lacks stay
            // absent and the getAs helpers fall back to their caller's defaults.
            if (prefsFile != null && prefsFile.exists()) {
                FileInputStream is = new FileInputStream(prefsFile);
                props.load(is);
            }
            // file doesnt exist, probably running for the first time
            else {
                // First run: every item puts its default into props and the result is saved at
                // once, so the file exists on the next start.
                for (int i = 0; i < allPrefs.size(); i++) {
                    PrefItem pi = allPrefs.elementAt(i);
                    pi.putDefault();
                }
                save();
            }
        } catch (Exception ex) {
            // A read failure is printed and props keeps whatever was loaded before it.
            ex.printStackTrace();
        }
    }

    /**
     * Writes the whole props store to prefsFile as a Properties text file, with the preferences
     * name as its header comment.
     */
    public void save() {
        String prefFilePath = null;
        try {
            // update the prefs file with any variables inside props that may have changed
            // for example, the last save directory

            if (ElviMex.app.lastSaveDir != null) {
                String saveDir = ElviMex.app.lastSaveDir;
                props.setProperty("lastSaveDir", saveDir);
            }
            // File.mkdir creates a single level, so Library is created before Library/Preferences.
            if (ElviMex.isRunningOnMac()) {
                String p = "Library";
                prefFilePath = ElviMex.app.getUserMadonnaDir() + p;
                File dir = new File(prefFilePath);
                if (!dir.exists())
                    dir.mkdir();

                p = "Library" + File.separator + "Preferences";
                prefFilePath = ElviMex.app.getUserMadonnaDir() + p;

                dir = new File(prefFilePath);
                if (!dir.exists())
                    dir.mkdir();
            }
            // Rebuilds the same path as the constructor when prefsFile was never set.
            if (prefsFile == null) {
                String p = "";
                if (ElviMex.isRunningOnMac())
                    p = "Library" + File.separator + "Preferences";
                prefFilePath = ElviMex.app.getUserMadonnaDir() + p + File.separator + prefStrs.MadonnaPreferences + ".txt";
                prefsFile = new File(prefFilePath);
            }

            FileOutputStream fos = new FileOutputStream(prefsFile);
            props.store(fos, prefStrs.MadonnaPreferences);
        } catch (IOException io) {
            // A write failure is shown in a message box titled with the exception message instead
            // of being thrown, so callers carry on.
            JOptionPane.showMessageDialog(this, "Could not save Madonna preferences file to: " + prefFilePath, io.getMessage(),
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Linear search for the first item whose fullname equals the argument exactly, case-sensitive;
     * returns null when none matches.
     */
    public PrefItem findPrefItem(String fullname) {

        for (int i = 0; i < allPrefs.size(); i++) {
            PrefItem pi = allPrefs.elementAt(i);
            if (pi.fullname.equals(fullname))
                return pi;
        }
        return null;

    }

    /**
     * Called from the constructor after the tabs are filled; all four buttons are handled in
     * actionPerformed.
     */
    private void initGui() throws Exception {
        okButton.setText(cn.okStr);
        applyButton.setText(cn.applyStr);
        applyButton.addActionListener(this);
        okButton.addActionListener(this);
        cancelButton.setText(cn.cancelStr);
        resetButton.setText(cn.resetStr);
        resetButton.addActionListener(this);
        cancelButton.addActionListener(this);
        jPanel1.setLayout(flowLayout1);
        jTabPanel1.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        addButton(okButton);
        addButton(applyButton);
        addButton(resetButton);
        addButton(cancelButton);

        getContentPane().add(jTabPanel1, BorderLayout.CENTER);
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        // Each side is capped at 700 pixels and kept 50 pixels inside the screen: on a 1024x600
        // screen this gives 700 by 550.
        int width = Math.min((int) size.getWidth() - 50, 700);
        int height = Math.min((int) size.getHeight() - 50, 700);
        setPreferredSize(new Dimension(width, height));
        // pack lays the dialog out at that preferred size.
        pack();
    }

}
