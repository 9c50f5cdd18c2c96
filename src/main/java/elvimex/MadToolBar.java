package elvimex;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;


/**
 * The main toolbar, at the end of the menu bar: Run, the toggles of the Window menu for the
 * equations, middle and parameters panels, and at the right the progress of the current run
 * (runPanel). The buttons act on the selected document.
 */
public class MadToolBar extends JToolBar implements MadonnaListener {

    public RunPanel runPanel = new RunPanel();

    private ElviMex app = ElviMex.app;
    private JButton runButton;
    private JToggleButton equationsButton;
    private JToggleButton parametersButton;
    private JToggleButton middleButton;

    public MadToolBar() {
        setFloatable(false);
        setRollover(true);
        setBorderPainted(false);
    }

    public void addButtons() {
        runButton = addButton(new JButton(cn.runStr), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Run is forwarded to the model menu with runModelStr as the command, so the
                // toolbar and the menu share one action.
                app.modelMenu.actionPerformed(new ActionEvent(runButton, e.getID(), cn.runModelStr));
            }
        });
        addSeparator();
        equationsButton = addButton(new JToggleButton(cn.equationsStr), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The toggle's state after the click decides whether the panel is shown or hidden.
                showOrHide(EquationPanel.id, equationsButton.isSelected());
            }
        });
        middleButton = addButton(new JToggleButton(cn.middlePanelStr), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Document doc = app.getSelectedDoc();
                if (doc != null) doc.toggleMiddlePanel();
                // The toggles are reset from the document's actual middle-panel visibility.
                refreshButtons();
            }
        });
        parametersButton = addButton(new JToggleButton(cn.parametersStr), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showOrHide(ParameterPanel.id, parametersButton.isSelected());
            }
        });
        add(Box.createHorizontalGlue());
        add(runPanel);
        // The run counter gets its text at the first run. Without the gap above it, and with the
        // height fixed now, it shows within the bar and the menu bar does not grow.
        ((FlowLayout) runPanel.getLayout()).setVgap(0);
        setPreferredSize(getPreferredSize());
        // Listening for "showOrHidePanel" keeps the toggles in step when panels are shown or
        // hidden from elsewhere.
        app.notifier.addMadonnaListener(this, "showOrHidePanel");
        refreshButtons();
    }

    private <B extends AbstractButton> B addButton(B b, ActionListener al) {
        b.setFocusable(false);
        // Narrow margins and a font 2 points below the default keep the buttons small enough to
        // sit in the menu bar.
        b.setMargin(new Insets(0, 2, 0, 2));
        b.setFont(b.getFont().deriveFont(b.getFont().getSize2D() - 2));
        b.addActionListener(al);
        add(b);
        return b;
    }

    /** Enables the buttons when a document is selected and sets the toggles to its panels. */
    public void refreshButtons() {
        // Before addButtons has run there is nothing to refresh.
        if (runButton == null) return;
        Document doc = app.getSelectedDoc();
        boolean on = doc != null;
        AbstractButton[] all = { runButton, equationsButton, middleButton, parametersButton };
        for (AbstractButton b : all) b.setEnabled(on);
        equationsButton.setSelected(on && panelShowing(doc, EquationPanel.id));
        parametersButton.setSelected(on && panelShowing(doc, ParameterPanel.id));
        // Without a multiPanel, the middle toggle is off.
        middleButton.setSelected(on && doc.multiPanel != null && doc.multiPanel.middlePanel.isVisible());
    }

    private boolean panelShowing(Document doc, String id) {
        if (doc.multiPanel == null) return false;
        DocPanel dp = doc.multiPanel.findDocPanelById(id);
        return dp != null && dp.isShowing();
    }

    /** Shows (creating it if needed) or hides the selected document's panel of that id. */
    public void showOrHide(String panelId, boolean show) {
        Document doc = app.getSelectedDoc();
        if (doc == null) return;
        try {
            if (show)
                doc.showDocPanel(panelId);
            else
                doc.multiPanel.hidePanel(panelId);
        } catch (Exception ex) {
            // Failures are reported, and the toggles are then reset from what is actually showing.
            app.debug.report(ex);
        }
        refreshButtons();
    }

    public void somethingChanged(ActionEvent ae) {
        refreshButtons();
    }

    public Document getNotifyDocument() {
        // The toolbar belongs to no document.
        return null;
    }
}
