/*
 * Builds the Compute menu with compile, an integration method submenu of check boxes, and run.
 * Each action goes to the selected Document and does nothing when no document is selected.
 * actionPerformed first lets app.launchHelp take the event, then matches the command text. The
 * submenu's check marks are set again from the model's imethod each time the menu opens and after
 * a method is chosen. Exceptions are passed to app.debug.report.
 */
package elvimex;

import WellaVan.Model;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class ComputeMenu extends JMenu implements ActionListener, MenuListener {

    JMenu integrationMenu = new JMenu(cn.integrationMethodsStr);
    ElviMex jm;
    /**
     * Only used while building, to check the item at this index.
     */
    private int intMethod = 0;

    private ElviMex app = ElviMex.app;
    
    public ComputeMenu(ElviMex jm) {
        super();
        this.jm = jm;
        this.setText(cn.computeStr);
        // The platform menu modifier plus K, e.g. Ctrl+K or Cmd+K, triggers compile.
        this.add(new MyMenuItem(cn.compileModelStr, this, KeyEvent.VK_K,
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));

        // Item i is made for integrationMethods[i], so an item's position equals the method index;
        // updateIntegrationMethodSubmenu depends on this when it compares the model's method with
        // position k.
        for (int i = 0; i < ElviMex.integrationMethods.length; i++) {
            if (i == intMethod) {
                integrationMenu.add(new JCheckBoxMenuItem(ElviMex.integrationMethods[i], true));
            } else {
                integrationMenu.add(new JCheckBoxMenuItem(ElviMex.integrationMethods[i], false));
            }
            integrationMenu.getItem(i).addActionListener(this);
        }
        this.add(integrationMenu);

        this.add(new MyMenuItem(cn.runStr, this));
        this.addMenuListener(this);
    }

    public void setIntegrationMethod(String method) throws Exception {
        if (jm.getSelectedDoc() != null) {
            jm.getSelectedDoc().setIntegrationMethod(method);
            updateIntegrationMethodSubmenu();
        }
    }

    public void updateIntegrationMethodSubmenu() throws Exception {
        // Stays -1 when there is no document or model, so no item is checked.
        int method = -1;
        Document doc = jm.getSelectedDoc();
        if (jm.getSelectedDoc() != null) {
            Model model = doc.getModel();
            if (model != null) {
                method  = model.getimethod();
            }
        }
        int itemCount = this.getMenuComponentCount();
        for (int i = 0; i < itemCount; i++) {
            Component c = this.getMenuComponent(i);
            if (c instanceof JMenuItem) {
                JMenuItem mi = (JMenuItem) c;
                String label = mi.getText();
                // The submenu is found by this literal text, which has to match
                // cn.integrationMethodsStr, its label at build time, for any check mark to update.
                if (label.equals("Integration Methods")) {
                    MenuElement[] e = mi.getSubElements();
                    for (int j = 0; j < e.length; j++) {
                        if (e[j] instanceof JPopupMenu) {
                            JPopupMenu popup = (JPopupMenu) e[j];
                            int n = popup.getComponentCount();
                            for (int k = 0; k < n;k++) {
                                if (popup.getComponent(k) instanceof JCheckBoxMenuItem) {
                                    JCheckBoxMenuItem item = (JCheckBoxMenuItem) popup.getComponent(k);
                                    // Exactly one item is checked when the index is valid, e.g.
                                    // method 2 checks the third item and clears the others.
                                    item.setState(method == k);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void actionPerformed(ActionEvent ae) {
        String command = "";
        try {
            command = ae.getActionCommand();
            // When launchHelp handles the event, the command is not run.
            if (this.app.launchHelp(ae, command)) {
                return;
            }
            // Only indices 0 to 4 are matched, and each passes its label to setIntegrationMethod;
            // any other method name falls through to notImplementedYet.
            if (command.equals(ElviMex.integrationMethods[0])) {
                setIntegrationMethod(command);
            } else if (command.equals(ElviMex.integrationMethods[1])) {
                setIntegrationMethod(command);
            } else if (command.equals(ElviMex.integrationMethods[2])) {
                setIntegrationMethod(command);
            } else if (command.equals(ElviMex.integrationMethods[3])) {
                setIntegrationMethod(command);
            } else if (command.equals(ElviMex.integrationMethods[4])) {
                setIntegrationMethod(command);
            } else if (command.equals(cn.compileModelStr)) {
                compileModel();
            } else if (command.equals(cn.checkDtStr)) {
                CheckDTReportDialog();
            }else if (command.equals(cn.runStr)) {
                runModel();
            }else if (command.equals(cn.continueStr)) {
                jm.notImplementedYet(cn.continueStr);
            } else {
                jm.notImplementedYet(command);
            }
        } catch(Exception ex) {
            app.debug.report(ex,command);
        }
    }

    void compileModel() throws Exception {
        if (jm.getSelectedDoc()!=null) {
            jm.getSelectedDoc().compile_model(true);
        }
    }

    void runModel() throws Exception {
        Document doc = jm.getSelectedDoc();
        if (doc!=null) {
            // Immediate slider mode is switched off before a single run starts.
            doc.sliderImmediateMode = false;
            doc.run_single();
        }
    }

    public void CheckDTReportDialog() throws Exception {
        if (jm.getSelectedDoc()!=null) {
            jm.getSelectedDoc().OnModelCheckDT();
        }
    }

    public void menuSelected(MenuEvent e) {
        try {
            // Items are enabled or disabled before the check marks are synced, so the menu is
            // current when shown.
            jm.enableOrDisableItems(this);
            updateIntegrationMethodSubmenu();
        } catch (Exception ex) {
            app.debug.report(ex);
        }
    }

    public void menuDeselected(MenuEvent e) {}
    public void menuCanceled(MenuEvent e) {}

}
