/*
 * Builds the desktop Window menu. Fixed items cycle, cascade and tile frames, toggle panels of the
 * selected document, reset its layout, split or unsplit its middle panel and show the window list.
 * One temporary check item per open internal frame follows them. Each time the menu opens,
 * refreshMenu sets enabled and check states from the frame count and selected document and
 * rebuilds the temporary items. actionPerformed dispatches fixed items by comparing the action
 * command with cn strings. Frame items go to DocMenuListener, which activates the frame whose name
 * matches after the modified and read-only suffixes are removed.
 */
package elvimex;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JSplitPane;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class WindowMenu extends JMenu implements ActionListener, MenuListener {
    private MyMenuItem cycleMenuItem;
    private MyMenuItem cascadeMenuItem;
    private MyMenuItem verticalSplitItem;
    private MyMenuItem horizontalSplitItem;
    private MyMenuItem unSplitItem;
    private MyMenuItem tileMenuItem;
    private MyCheckBoxMenuItem middlePanelMenuItem;
    private MyCheckBoxMenuItem equationPanelMenuItem;
    private MyCheckBoxMenuItem parameterPanelMenuItem;
    private MyMenuItem defaultLayoutMenuItem;
    private MyCheckBoxMenuItem windowListMenuItem;

    /**
     * One listener instance each, shared by the cycle item and by every rebuilt frame item.
     */
    private CycleDocumentsListener cycleDocsListener = new CycleDocumentsListener();
    private DocMenuListener docMenuListener = new DocMenuListener();
    private ElviMex app = ElviMex.app;

    /**
     * Used with the platform menu-shortcut modifier: period on Mac, back quote elsewhere.
     */
    private int cycleWindowsKey;

    /**
     * Suffixes that activateDocument removes from an item title before matching frame names.
     */
    public static String MODIFIED = " (modified)";
    public static String READ_ONLY = " (read-only)";
    
    public WindowMenu () {
        if ( ElviMex.isRunningOnMac() ) {
            cycleWindowsKey = KeyEvent.VK_PERIOD;
        } else {
            cycleWindowsKey = KeyEvent.VK_BACK_QUOTE;
        }
        
        setText(cn.windowStr);

        add(windowListMenuItem = new MyCheckBoxMenuItem(cn.windowListStr, this));
        add(cycleMenuItem = new MyMenuItem(cn.cycleWindowsStr, this, cycleWindowsKey, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        // Cycling is done by this dedicated listener.
        cycleMenuItem.addActionListener(cycleDocsListener);
        add(cascadeMenuItem = new MyMenuItem(cn.cascadeStr, this));
        add(tileMenuItem = new MyMenuItem(cn.tileStr, this));
        addSeparator();

        equationPanelMenuItem = new MyCheckBoxMenuItem(cn.equationsStr, this, -1, -1);
        middlePanelMenuItem = new MyCheckBoxMenuItem(cn.middlePanelStr, this, -1, -1);
        parameterPanelMenuItem = new MyCheckBoxMenuItem(cn.parametersStr, this, -1, -1);

        add(equationPanelMenuItem);
        add(middlePanelMenuItem);
        add(parameterPanelMenuItem);

        add(defaultLayoutMenuItem = new MyMenuItem(cn.defaultLayoutStr, this));

        add(horizontalSplitItem = new MyMenuItem(cn.horizontalSplit, this));
        add(verticalSplitItem = new MyMenuItem(cn.verticalSplit, this));
        add(unSplitItem = new MyMenuItem(cn.unsplitStr, this));

        addSeparator();

        // Registering itself makes menuSelected refresh the items before each showing.
        this.addMenuListener(this);
    }

    public void actionPerformed(ActionEvent ae){
        try {
            String command = ae.getActionCommand();
            // May be null; exceptions from any branch are reported at the catch rather than
            // reaching the event thread.
            Document doc = app.getSelectedDoc();
            if ( command.equals(cn.cascadeStr) ) {
                app.desktop.cascade();
            } else if ( command.equals(cn.tileStr) ) {
                app.desktop.tile();
            } else if ( command.equals(cn.middlePanelStr) ) {
                doc.toggleMiddlePanel();
            } else if ( command.equals(cn.equationsStr) ) {
                doc.toggleEquations();
            } else if ( command.equals(cn.parametersStr) ) {
                doc.toggleParameters();
            } else if ( command.equals(cn.verticalSplit) ) {
                if ( doc != null ) {
                    doc.multiPanel.middlePanel.splitWindow(JSplitPane.VERTICAL_SPLIT);
                }
            } else if ( command.equals(cn.horizontalSplit) ) {
                if ( doc != null ) {
                    doc.multiPanel.middlePanel.splitWindow(JSplitPane.HORIZONTAL_SPLIT);
                }
            } else if ( command.equals(cn.unsplitStr) ) {
                if ( doc != null ) {
                    doc.multiPanel.middlePanel.unsplitWindow();
                }
            } else if ( command.equals(cn.defaultLayoutStr) ) {
                // Maximizes the application first, then resets the selected document's layout.
                app.setMaximize();
                if ( doc != null ) {
                    doc.setDefaultLayout();
                }
            } else if ( command.equals(cn.windowListStr) ) {
                // Passes true when no side panel exists, so the item shows it, otherwise hides it.
                app.showSidePanel(app.sidePanel == null);
            } else {
                if ( app.getSelectedDoc() != null ) {
                }
            }
        } catch(Exception ex){
            app.debug.report(ex);
        }
    }

    /**
     * Rebuilds states and the frame list every time the menu opens.
     */
    public void menuSelected(MenuEvent e) {
        refreshMenu();
    }

    public void menuDeselected(MenuEvent e) {
    }

    public void menuCanceled(MenuEvent e) {
    }

    public void refreshMenu(){
        Document selectedDoc = null;
        JInternalFrame selectedFrame = app.desktop.getSelectedFrame();
        JInternalFrame[] allFrames = app.desktop.getAllFrames();

        if( selectedFrame != null ){
            if( selectedFrame instanceof Document ){
   	        selectedDoc = (Document) selectedFrame;
            }
        }

        boolean canSplit = false;
        boolean canUnsplit = false;

        // Cycling needs more than two frames, cascading more than one, tiling at least one.
        cycleMenuItem.setEnabled( allFrames.length > 2 );
        cascadeMenuItem.setEnabled( allFrames.length > 1 );
        tileMenuItem.setEnabled( allFrames.length > 0 );
        equationPanelMenuItem.setEnabled( selectedDoc != null );
        middlePanelMenuItem.setEnabled( selectedDoc != null );
        parameterPanelMenuItem.setEnabled( selectedDoc != null );
        defaultLayoutMenuItem.setEnabled( selectedDoc != null );
        windowListMenuItem.setEnabled(true);

        if ( selectedDoc != null ) {
            canSplit = selectedDoc.multiPanel.middlePanel.canSplit();
            canUnsplit = selectedDoc.multiPanel.middlePanel.canUnsplit();
        }
        verticalSplitItem.setEnabled( canSplit );
        horizontalSplitItem.setEnabled( canSplit );
        unSplitItem.setEnabled( canUnsplit );

        if ( selectedDoc != null ) {
            // Check marks mirror current visibility, so the toggle actions invert what is shown
            // here.
            equationPanelMenuItem.setSelected( selectedDoc.multiPanel.panelIsVisible(selectedDoc.equationPanel) );
            middlePanelMenuItem.setSelected( selectedDoc.multiPanel.middlePanel.isVisible() );
            parameterPanelMenuItem.setSelected( selectedDoc.multiPanel.panelIsVisible(selectedDoc.parameterPanel) );
        }

        // Walks backward so removing an item does not shift the indices still to visit; only items
        // flagged temporary go, so the fixed check items stay.
        int length = getMenuComponentCount() ;
	for (int i = length - 1; i>=0; i--){
	    Component comp = getMenuComponent(i);
	    if ( comp instanceof MyCheckBoxMenuItem )
	    {
		MyCheckBoxMenuItem  item = (MyCheckBoxMenuItem) comp;
		if (item.isTemporary)
		    remove(i);
	    }
	}

        // With no frames, no frame list is added.
        if (allFrames.length == 0) return ;
	for (int i = 0; i < allFrames.length; i++){
	    JInternalFrame jif = allFrames[i];
	    // One item per frame in getAllFrames order; only the selected frame is checked.
	    MyCheckBoxMenuItem jMenuItem = new MyCheckBoxMenuItem(jif.getTitle());
	    jMenuItem.setSelected(jif.equals(selectedFrame));
	    jMenuItem.isTemporary = true;
	    add(jMenuItem);
	    jMenuItem.addActionListener(docMenuListener);
	}
    }

    class CycleDocumentsListener implements ActionListener {
        public void actionPerformed(ActionEvent e){
            try{
                JInternalFrame[] allFrames = app.desktop.getAllFrames();
                // bring the bottom (last) frame to the front
                int f = allFrames.length - 1;
                if(allFrames[f] != null){
                    // Restores the frame from an icon, then focuses, unmaximizes, shows and raises
                    // it before the app activates it.
                    allFrames[f].setIcon(false);
                    allFrames[f].requestFocusInWindow();
                    allFrames[f].setMaximum(false);
                    allFrames[f].setVisible(true);
                    allFrames[f].toFront();
                    app.activateFrame(allFrames[f]);
                }
            }catch(Exception ex){app.debug.report(ex);}
        }
    }

    public JInternalFrame activateDocument(String name){
	// Example: "Sales (modified)" becomes "Sales"; the result is matched against getName, not the
	// title.
	int index = name.indexOf(MODIFIED);
	if (index != -1)
	    name = name.substring(0, index);
	index = name.indexOf(READ_ONLY);
	if (index != -1)
	    name = name.substring(0, index);
	JInternalFrame jif = null;

        JInternalFrame[] allFrames = app.desktop.getAllFrames();
        try{
            for(int i = 0; i < allFrames.length; i++){
                jif = allFrames[i];
	        if (name.equals(jif.getName())) {
		    jif.requestFocusInWindow();
                    jif.setIcon(false);
                    jif.setVisible(true);
                    jif.toFront();
                    app.activateFrame(jif);
                    return jif;
	        }
	    }
	}catch(Exception ex){ex.printStackTrace();}
	// With no match this returns the last frame checked, or null when there are no frames.
	return jif;
    }

    class DocMenuListener implements ActionListener{
        public void actionPerformed(ActionEvent ae){
	    activateDocument(ae.getActionCommand());
        }
    }
}
