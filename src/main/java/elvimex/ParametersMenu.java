/*
 * Builds the Parameters menu and routes each item by comparing the action command with cn label
 * strings. Every action uses the currently selected document and does nothing when none is
 * selected. Batch runs and Monte Carlo recompile first and stop if that fails. Each time the menu
 * opens, refreshMenu relabels the sliders items from the document's state and sets the enabled and
 * checked items, so show and hide, and detach and reattach, are told apart only by the label text.
 */
package elvimex;

import MonteCarlo.MonteCarloDialog;

import graph.SliderDialog;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class ParametersMenu extends JMenu
    implements ActionListener, MenuListener {

    MyMenuItem slidersMenuItem;
    MyMenuItem defineSlidersMenuItem;
    MyMenuItem detachSlidersMenuItem;
    MyMenuItem monteCarloMenuItem;
    MyMenuItem repeatBatchRunsMenuItem;
    private ElviMex app = ElviMex.app;
    private MyCheckBoxMenuItem parameterWindowItem;
    private JCheckBoxMenuItem parameterSetsWindowItem;

    public ParametersMenu() {
        super();
        setText(cn.parametersStr);

        // Shortcut is Shift with the platform menu key and P.
        parameterWindowItem = new MyCheckBoxMenuItem(cn.parametersStr,
	    this, KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | InputEvent.SHIFT_DOWN_MASK);
	add(parameterWindowItem);

        parameterSetsWindowItem = new MyCheckBoxMenuItem(cn.parameterSetsStr, this);
	add(parameterSetsWindowItem);

        addSeparator();

        add(defineSlidersMenuItem =
                new MyMenuItem(cn.defineSlidersStr, this));

        add(slidersMenuItem =
                new MyMenuItem(cn.showSlidersStr, this));

        add(detachSlidersMenuItem =
                new MyMenuItem(cn.detachSlidersStr, this));

	addSeparator();
	// Batch runs and repeat share the M key; the plain shortcut opens the dialog, and adding Shift
	// repeats.
	add(new MyMenuItem(cn.batchRunsStr,
	    this, KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
	add(repeatBatchRunsMenuItem =
	    new MyMenuItem(cn.repeatBatchRunsStr,
	    this, KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | InputEvent.SHIFT_DOWN_MASK));
	// Matched with startsWith in actionPerformed, so the trailing dots do not affect dispatch.
	add(monteCarloMenuItem = new MyMenuItem(cn.monteCarlo + cn.threeDotsStr, this));
        monteCarloMenuItem.setToolTipText(
            "Monte Carlo runs require fixed time step integration methods.");

        addSeparator();

        add(new MyMenuItem(cn.curveFitStr + cn.threeDotsStr, this));

        add(new MyMenuItem(cn.optimizeStr + cn.threeDotsStr, this));

        add(new MyMenuItem(cn.boundaryValueODEStr + cn.threeDotsStr, this));

        add(new MyMenuItem(cn.sensitivityStr + cn.threeDotsStr, this));

        add(new MyMenuItem(cn.parameterPlotStr, this));

        addMenuListener(this);
    }

    public void actionPerformed(ActionEvent ae) {
        String command = ae.getActionCommand();

        try {
            Document doc = app.getSelectedDoc();
            if (doc == null) return;

            if (command.equals(cn.parametersStr)) {
                // The recompile result is not checked, so the panel is shown even if compilation
                // fails.
                doc.recompile(false);
		app.toolbar.showOrHide(ParameterPanel.id, true);
            } else if (command.equals(cn.parameterSetsStr))
		toggleParameterSets();
            else if (command.equals(cn.curveFitStr + cn.threeDotsStr))
                doc.OnModelCurveFit();
            else if (command.equals(cn.curveFitMultiExperimentStr + cn.threeDotsStr))
                doc.OnModelCurveFitMultiExperiment();
            else if (command.equals(cn.parameterPlotStr))
                showParameterPlotDialog();
            else if (command.equals(cn.optimizeStr + cn.threeDotsStr))
                doc.OnModelOptimize();
            else if (command.equals(cn.boundaryValueODEStr + cn.threeDotsStr))
                doc.OnModelBoundaryValue();
            else if (command.equals(cn.sensitivityStr + cn.threeDotsStr))
                doc.OnModelSensitivity();
            else if (command.equals(cn.defineSlidersStr))
                doc.define_sliders(null);
            else if (command.equals(cn.showSlidersStr))
                doc.showSlidersPanel(true);
            else if (command.equals(cn.hideSlidersStr))
                doc.showSlidersPanel(false);
            else if (command.equals(cn.detachSlidersStr)) {
                // Setting the flag and then showing the panel again is what moves the sliders out
                // of or back into the window.
                doc.slidersDetached = true;
                doc.showSlidersPanel(true);
            } else if (command.equals(cn.reattachSlidersStr)) {
                doc.slidersDetached = false;
                doc.showSlidersPanel(true);
            } else if (command.equals(cn.batchRunsStr))
                batchRuns();
            else if (command.equals(cn.repeatBatchRunsStr))
                repeatBatchRuns();
            else if (command.startsWith(cn.monteCarlo))
                monteCarlo();
	} catch (Exception ex) {
            // The command text is passed along with the exception to identify which item failed.
            app.debug.report(ex, command);
        }
    }

    void monteCarlo() throws Exception {
        Document doc = app.getSelectedDoc();
        if (doc == null)
            return;
        if (!doc.recompile(false))
            return;
        // One dialog per document is created on first use and kept in doc.mcd; later calls reuse
        // it and refresh its parameters before centering it.
        if (doc.mcd == null)
            doc.mcd = new MonteCarloDialog(ElviMex.app, doc);
        doc.mcd.updateParams();
	ElviMex.app.centerOnScreen(doc.mcd);
    }

    public void showSensitivityDlg() throws Exception {

    }

    /**
     * Opens a new slider dialog for the given name each time it is called.
     */
    public void defineSliders(String name) throws Exception {
        Document doc = app.getSelectedDoc();
        if (doc != null){
	    app.centerOnScreen(new SliderDialog(doc, name));
	}
    }

    public void batchRuns() throws Exception {
	Document doc = app.getSelectedDoc();
	if (doc == null)
	    return;
	if (!doc.recompile(false))
	    return;
        BatchRunsDialog batchRunsDialog = new BatchRunsDialog(doc);
	app.centerOnScreen(batchRunsDialog);
    }

    public void repeatBatchRuns() throws Exception {
	Document doc = app.getSelectedDoc();
	if (doc == null)
	    return;
	if (!doc.recompile(false))
	    return;
        // The dialog is built but never shown; handleOK is called directly, so the runs start with
        // whatever settings its constructor loads.
        BatchRunsDialog batchRunsDialog =
	    new BatchRunsDialog(doc);
        batchRunsDialog.handleOK();
    }

    public void toggleParameterSets() {
        Document doc = app.getSelectedDoc();
        if (doc != null) {
	    // Flips the parameter sets area of the selected document's parameter panel.
	    boolean on = doc.parameterPanel.getParameterSetsVisible();
	    doc.parameterPanel.setParameterSetsVisible(!on);
	}
    }

    public void showParameterPlotDialog() throws Exception {
        if (app.getSelectedDoc() != null)
            app.getSelectedDoc().OnModelParameterPlot();
    }

    public void menuSelected(MenuEvent e) {
        try {
            refreshMenu();
        } catch (Exception ex) {
            app.debug.report(ex);
        }
    }

    public void menuDeselected(MenuEvent e) {
    }

    public void menuCanceled(MenuEvent e) {
    }

    private void refreshMenu() throws Exception {
        // Shared enabling runs first, and the lines below then override it for the items of this
        // menu.
        app.enableOrDisableItems(this);
        Document doc = app.getSelectedDoc();
        if (doc != null) {
            if (doc.slidersVisible())
                slidersMenuItem.setText(cn.hideSlidersStr);
            else slidersMenuItem.setText(cn.showSlidersStr);
            if (doc.slidersDetached)
                detachSlidersMenuItem.setText(cn.reattachSlidersStr);
            else detachSlidersMenuItem.setText(cn.detachSlidersStr);
	    slidersMenuItem.setEnabled(true);
            defineSlidersMenuItem.setEnabled(true);
            // Detach is only possible while the sliders are visible.
            detachSlidersMenuItem.setEnabled(doc.slidersVisible());
	    repeatBatchRunsMenuItem.setEnabled(doc.OnUpdateModelRepeatMultipleRuns());
	    parameterSetsWindowItem.setSelected(doc.parameterPanel.getParameterSetsVisible());
	    parameterWindowItem.setSelected(doc.multiPanel.panelIsVisible(doc.parameterPanel));
            // Monte Carlo is enabled only for fixed-size integration methods, as its tooltip
            // states.
            monteCarloMenuItem.setEnabled(doc.getModel().isFixedSizeMethod());
        } else {
            // With no document, the sliders item falls back to its show label and the slider items
            // are disabled.
            slidersMenuItem.setText(cn.showSlidersStr);
	    slidersMenuItem.setEnabled(false);
            defineSlidersMenuItem.setEnabled(false);
            detachSlidersMenuItem.setEnabled(false);
        }
    }
}
