/*
 * Builds the flowchart menu for the main window and sends its commands to the model panel of the
 * selected document. Each time the menu opens, menuSelected finds that panel through
 * getSelectedModelPanel. It then enables or disables items from the panel's command objects and
 * from whether the document has a flowchart. A chosen item reaches actionPerformed, which matches
 * the action command against the same strings used as item labels and runs the matching document
 * method or panel command. Item states are therefore only as fresh as the last time the menu was
 * opened.
 */
package elvimex;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import ixvaNor.Flowchart;
import ixvaNor.ModelPanel;

class FlowchartMenu extends JMenu implements MenuListener, ActionListener {
    
    /**
     * groupItem, ungroupItem, copyImageItem, iconInfoItem, findOriginalItem, showFlowchartItem,
     * discardFlowchartItem, globalsItem and diffEqnItem are kept so menuSelected can set their
     * state one by one. Items created inline in the constructor only follow its menu-wide enable
     * pass.
     */
    MyMenuItem groupItem;
    MyMenuItem ungroupItem;
    MyMenuItem copyImageItem;
    MyMenuItem iconInfoItem;
    MyMenuItem showIconItem;
    MyMenuItem findOriginalItem;
    MyMenuItem discardFlowchartItem;
    MyMenuItem showFlowchartItem;
    MyMenuItem globalsItem;
    JCheckBoxMenuItem diffEqnItem;
    ElviMex jm;

    /**
     * Read from the static ElviMex.app when the menu is built. The selected document still comes
     * from jm.
     */
    private ElviMex app = ElviMex.app;
    
    /**
     * Items are added in display order, and each is built with this menu, whose actionPerformed
     * dispatches on the item labels. Registering itself as a MenuListener at the end makes
     * menuSelected refresh the items every time the menu opens.
     */
    public FlowchartMenu(ElviMex jm) {
        this.jm = jm;
        setText(cn.flowchartStr);
        showFlowchartItem = new MyMenuItem(cn.showFlowchartStr, this);
        add(showFlowchartItem);
        discardFlowchartItem = new MyMenuItem(cn.discardFlowchartStr, this);
        add(discardFlowchartItem);
        copyImageItem = new MyMenuItem(cn.copyImageStr, this);
        add(copyImageItem);
        iconInfoItem = new MyMenuItem(cn.iconInfoStr, this);
        add(iconInfoItem);
        findOriginalItem = new MyMenuItem(cn.findOriginalStr, this);
        add(findOriginalItem);
        addSeparator();

        // Each shortcut combines the platform's menu shortcut modifier with Shift, for example
        // Ctrl+Shift+G on Windows or Command+Shift+G on macOS. The tool items below follow the
        // same pattern with their own letters.
        groupItem = new MyMenuItem(cn.groupStr, this, KeyEvent.VK_G, 
             Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_DOWN_MASK);
        add(groupItem);
        
        ungroupItem = new MyMenuItem(cn.ungroupStr, this, KeyEvent.VK_U,
             Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_DOWN_MASK);
        add(ungroupItem);
        add(new MyMenuItem(cn.moveToParentStr, this));
        add(new MyMenuItem(cn.showParentWindowStr, this));
        addSeparator();
        add(new MyMenuItem(cn.redrawStr, this));
        add(new MyMenuItem(cn.backgroundColorStr, this));
        
        add(new MyMenuItem(cn.importImageStr, this));
        add(new MyMenuItem(cn.removeImageStr, this));
        add(new MyMenuItem(cn.iconVisibilityStr, this));
        
        addSeparator();
        // Each submenu counts as a single component of this menu. The enable pass in menuSelected
        // therefore enables or disables the submenu as a whole, not each item inside it.
        JMenu toolsMenu = new JMenu(cn.toolsStr);
        toolsMenu.add(new MyMenuItem(cn.selectStr, this));

        toolsMenu.add(new MyMenuItem(cn.reservoirStr, this, KeyEvent.VK_R,
             Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_DOWN_MASK));
        toolsMenu.add(new MyMenuItem(cn.formulaStr, this, KeyEvent.VK_F,
             Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_DOWN_MASK));
        toolsMenu.add(new MyMenuItem(cn.arcStr, this, KeyEvent.VK_A,
             Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_DOWN_MASK));
        toolsMenu.add(new MyMenuItem(cn.flowStr, this, KeyEvent.VK_L,
             Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_DOWN_MASK));
        toolsMenu.add(new MyMenuItem(cn.submodelStr, this, KeyEvent.VK_S,
             Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_DOWN_MASK));
        toolsMenu.add(new MyMenuItem(cn.textStr, this, KeyEvent.VK_E,
              Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | KeyEvent.SHIFT_DOWN_MASK));
        add(toolsMenu);

        JMenu arrangeMenu = new JMenu(cn.arrangeStr);
        arrangeMenu.add(new MyMenuItem(cn.frontStr, this));
        arrangeMenu.add(new MyMenuItem(cn.backStr, this));
        
        JMenu alignMenu = new JMenu(cn.alignStr);
        alignMenu.add(new MyMenuItem(cn.leftStr, this));
        alignMenu.add(new MyMenuItem(cn.rightStr, this));
        alignMenu.add(new MyMenuItem(cn.topStr, this));
        alignMenu.add(new MyMenuItem(cn.bottomStr, this));
        arrangeMenu.add(alignMenu);
        
        JMenu distributeMenu = new JMenu(cn.distributeStr);
        distributeMenu.add(new MyMenuItem(cn.horizontallyStr, this));
        distributeMenu.add(new MyMenuItem(cn.verticallyStr, this));
        arrangeMenu.add(distributeMenu);
        
        arrangeMenu.add(new MyMenuItem(cn.snapToGridStr, this));
        
        add(arrangeMenu);
        
        addSeparator();
        globalsItem = new MyMenuItem(cn.globalsStr, this);
        add(globalsItem);
        
        // The check mark itself is not read when the item is chosen. actionPerformed flips the
        // flowchart's own flag, and menuSelected copies that flag back into the check mark on the
        // next opening.
        diffEqnItem = new MyCheckBoxMenuItem(cn.differenceEquations, this);
        add(diffEqnItem);

        addMenuListener(this);
    }
    
    /**
     * Returns the model panel to act on, or null. A selected doc panel takes priority, and if it
     * is not a ModelPanel the result is null even when the multi panel holds one. Only when no
     * panel is selected does it fall back to the middle panel of the multi panel.
     */
    private ModelPanel getSelectedModelPanel() {
        Document selDoc = jm.getSelectedDoc();
        DocPanel dp = null;
        ModelPanel mp = null;
        if (selDoc == null) { return null; }
        
        // Find the selected doc panel.
        dp = selDoc.findSelectedDocPanel();
        if (dp != null) {
            if (dp instanceof ModelPanel) { mp = (ModelPanel)dp; }
        } else {
            // If none is selected, take the middle one of the multi panel.
            DocPanel mdp = selDoc.multiPanel.getMiddleSelectedDocPanel();
            if (mdp != null && (mdp instanceof ModelPanel)) { mp = (ModelPanel)mdp; }
        }
        return mp;
    }

    public void menuSelected(MenuEvent e) {
        // The event's string form is used only as context for the error report in the catch block.
        String command = e.toString();
        try {
            DocPanel dp = null;
            ModelPanel mp = null;
            Document selDoc = jm.getSelectedDoc();
            // A missing document counts as having no flowchart, so the show and discard items
            // below end up disabled.
            boolean hasFlowchart = (selDoc == null) ? false : (selDoc.getFlowchart() != null);
            
            // Find the selected doc panel.
            mp = getSelectedModelPanel();

            // Every top-level component, separators and submenus included, is first switched on or
            // off as a group depending on whether a model panel exists. The item-specific settings
            // below must come after this pass, or it would overwrite them.
            int itemCount = this.getMenuComponentCount();
            for (int i = 0; i < itemCount; i++) {
                Component comp = this.getMenuComponent(i);
                comp.setEnabled(mp != null);
            }
            
            // Refines single items from the panel's command objects. Copy image depends only on
            // whether file saving is allowed, not on a panel command.
            if (mp != null) {
                groupItem.setEnabled(mp.cmd_Group.enabled());
                ungroupItem.setEnabled(mp.cmd_Ungroup.enabled());
                copyImageItem.setEnabled(app.fileSavingAllowed());
                iconInfoItem.setEnabled(mp.cmd_IconInfo.enabled());
                findOriginalItem.setEnabled(mp.cmd_FindOriginal.enabled());
                globalsItem.setEnabled(mp != null);
                diffEqnItem.setEnabled(mp != null);
                // The check mark is synced only when a flowchart exists; otherwise it keeps its
                // previous state.
                if (hasFlowchart) {
                    diffEqnItem.setSelected(selDoc.getFlowchart().getDifferenceEquations());
                }
             } 
            // These are set outside the panel check, so they depend only on whether a flowchart
            // exists. They can therefore be enabled even after the group pass turned everything
            // off.
            showFlowchartItem.setEnabled(hasFlowchart);
            discardFlowchartItem.setEnabled(hasFlowchart);
            
            // The tooltip is set on every opening so it follows the current file-saving
            // permission.
            if (app.fileSavingAllowed()) {
                copyImageItem.setToolTipText(null);
            } else {
                copyImageItem.setToolTipText(cn.copyImageUnregisteredStr);
            }
            
           
        } catch (Exception ex) {
            // Any failure is reported through app.debug with the event text instead of propagating
            // into Swing's menu handling.
            app.debug.report(ex, command);
        }
    }

    public void menuDeselected(MenuEvent e) {
    }

    public void menuCanceled(MenuEvent e) {
    }
    
    /**
     * Asks for confirmation before discarding. Nothing happens without a selected document that
     * has a flowchart. Only a Yes answer discards; No or closing the dialog leaves the flowchart
     * in place.
     */
    void discardFlowchart() throws Exception {
        Document doc = jm.getSelectedDoc();
        if (doc != null && doc.getFlowchart() != null) {
            int n = JOptionPane.showConfirmDialog(ElviMex.app,
                    "Are you sure you want to discard the flowchart?",
                    cn.appNameStr,
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
    
            switch (n) {
                case JOptionPane.YES_OPTION:
                    // The selected document is fetched again from jm rather than reusing doc.
                    jm.getSelectedDoc().discardFlowchart();
                    break;
                default:
                                      
            }
        }
    }
    
    /**
     * Dispatches in two independent blocks. The first needs only a selected document; the second
     * needs a model panel from getSelectedModelPanel. Any exception is printed to standard error
     * rather than shown to the user.
     */
    public void actionPerformed(ActionEvent ae){
       try {
            ModelPanel mp = getSelectedModelPanel();
            Document doc = jm.getSelectedDoc();
            String command = ae.getActionCommand();
            if (doc != null) {
                if (command.equals(cn.showFlowchartStr)) {
                    doc.showFlowchart();
                } else if (command.equals(cn.discardFlowchartStr)) {
                    discardFlowchart();
                } else if (command.equals(cn.globalsStr)) {
                    // Globals opens only when a model panel is also available, which matches
                    // menuSelected enabling globalsItem only in that case.
                    if (mp != null) {
                       doc.showGlobalsPanel(true);
                    }
                } else if (command.equals(cn.showIconStr)) {
                    showIcon();
                }
             }
            
            if (mp != null) {
                
                if (command.equals(cn.iconVisibilityStr)) {
                    mp.cmd_IconVisibility.execute();
                } else if (command.equals(cn.redrawStr)) {
                    mp.cmd_Redraw.execute();
                } else if (command.equals(cn.moveToParentStr)) {
                    mp.cmd_MoveToParent.execute();
                } else if (command.equals(cn.showParentWindowStr)) {
                    mp.cmd_ShowParentWindow.execute();
                } else if (command.equals(cn.importImageStr)) {
                    mp.cmd_ImportImage.execute();
                } else if (command.equals(cn.groupStr)) {
                    // These commands check their own enabled() again because the menu items'
                    // enabled states are refreshed only when the menu opens and may be stale when
                    // a shortcut fires.
                    if (mp.cmd_Group.enabled()) { mp.cmd_Group.execute(); }
                } else if (command.equals(cn.ungroupStr)) {
                    if (mp.cmd_Ungroup.enabled()) { mp.cmd_Ungroup.execute(); }
                } else if (command.equals(cn.iconInfoStr)) {
                    if (mp.cmd_IconInfo.enabled()) { mp.cmd_IconInfo.execute(); }
                } else if (command.equals(cn.copyImageStr)) {
                    if (mp.cmd_CopyDiagram.enabled()) { mp.cmd_CopyDiagram.execute(); }
                } else if (command.equals(cn.findOriginalStr)) {
                    if (mp.cmd_FindOriginal.enabled()) { mp.cmd_FindOriginal.execute(); }
                } else if (command.equals(cn.removeImageStr)) {
                    mp.cmd_RemoveImage.execute();
                } else if (command.equals(cn.backgroundColorStr)) {
                    mp.cmd_BackgroundColor.execute();
                } else if (command.equals(cn.selectStr)) {
                    mp.cmd_ToolSelect.execute();
                } else if (command.equals(cn.reservoirStr)) {
                    mp.cmd_ToolReservoir.execute();
                } else if (command.equals(cn.formulaStr)) {
                    mp.cmd_ToolFormula.execute();
                } else if (command.equals(cn.arcStr)) {
                    mp.cmd_ToolArc.execute();
                } else if (command.equals(cn.flowStr)) {
                    mp.cmd_ToolFlow.execute();
                } else if (command.equals(cn.submodelStr)) {
                    mp.cmd_ToolSubmodel.execute();
                } else if (command.equals(cn.textStr)) {
                    mp.cmd_ToolText.execute();
                } else if (command.equals(cn.frontStr)) {
                    mp.cmd_ArrangeFront.execute();
                } else if (command.equals(cn.backStr)) {
                    mp.cmd_ArrangeBack.execute();
                } else if (command.equals(cn.leftStr)) {
                    mp.cmd_AlignLeft.execute();
                } else if (command.equals(cn.rightStr)) {
                    mp.cmd_AlignRight.execute();
                } else if (command.equals(cn.topStr)) {
                    mp.cmd_AlignTop.execute();
                } else if (command.equals(cn.bottomStr)) {
                    mp.cmd_AlignBottom.execute();
                } else if (command.equals(cn.horizontallyStr)) {
                    mp.cmd_DistributeHorz.execute();
                } else if (command.equals(cn.verticallyStr)) {
                    mp.cmd_DistributeVert.execute();
                } else if (command.equals(cn.snapToGridStr)) {
                    mp.cmd_SnapToGrid.execute();
                } else if (command.equals(cn.toolbarStr)) {
                    // Toggles the panel toolbar's visibility based on its current state.
                    boolean vis = mp.getToolbar().isVisible();
                    mp.getToolbar().setVisible(!vis);
                } else if (command.equals(cn.differenceEquations) && doc != null) {
                    Flowchart fc = doc.getFlowchart();
                    if (fc != null) fc.setDifferenceEquations(!fc.getDifferenceEquations());
                } 
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
     }

     /**
      * Moves from the equation text to the flowchart. It takes the selection start in the equation
      * editor, shows the flowchart, then selects the icon that matches that text position.
      */
     void showIcon() throws Exception {
        Document doc = jm.getSelectedDoc();
        if (doc != null) {
            EquationPanel eqPanel = doc.getEquationPanel();
            if (eqPanel != null) {
                int start = eqPanel.editorPane.getSelectionStart();
                eqPanel.editorPane.getSelectionEnd();
                doc.showFlowchart();
                // The flowchart is fetched only after showFlowchart has run; if it is still null,
                // no icon is selected.
                Flowchart flowchart = doc.getFlowchart();
                if (flowchart != null) {
                    flowchart.selectIconFromEquations(start);
                }
            }
        }           
    }
}
