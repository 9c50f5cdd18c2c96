/*
 * Builds the Graph menu and carries out its commands on the top graph of the selected document.
 * Every command resolves its target through getCurrentGraphPanel, which follows selected document,
 * then top graph frame, then current view, and does nothing if any link is missing.
 * actionPerformed picks a command by comparing the event's command string with the same label
 * strings used to build the items. The menu holds no state of its own: each time it opens,
 * refreshMenu recomputes which items are enabled and which check marks are set from the current
 * view and document.
 */
package elvimex;

import graph.COutputFrame;
import graph.COutputView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import lantenor.Plot;

class GraphMenu extends JMenu implements ActionListener, MenuListener {
	
	/**
	 * Main application object from the constructor, used for document lookup and for unknown
	 * commands.
	 */
	ElviMex jm;
	
	MyMenuItem menuNewGraph;
	MyMenuItem menuDuplicate;
	
	MyMenuItem menuChooseVariables;
	MyMenuItem menuAxisSettings;
	
	MyMenuItem menuDiscardAllRuns;
	MyMenuItem menuDiscardLastRun;

	public MyMenuItem menuHistogram;
	
	JCheckBoxMenuItem menuVariableButtons;
	JCheckBoxMenuItem menuShowToolbar;
	JCheckBoxMenuItem menuRealTime;

	
	/**
	 * Read from the static ElviMex.app when the menu is built; here it is used only to report
	 * errors raised while refreshing.
	 */
	private ElviMex app = ElviMex.app;
	
	public GraphMenu(ElviMex jm) {
		
		this.jm = jm;
		
		// graph menu entries
		setText(cn.graphStr);
		add(menuNewGraph = new MyMenuItem(cn.newGraphStr, this));
		add(menuDuplicate = new MyMenuItem(cn.duplicateGraphStr, this));
	
		addSeparator();
	
		add(menuChooseVariables = new MyMenuItem(cn.chooseVariablesStr, this));
		add(menuAxisSettings = new MyMenuItem(cn.axisSettingsStr, this));
		
		
		addSeparator ();
		
		add(menuDiscardAllRuns = new MyMenuItem(cn.discardAllRunsStr, this));
		add(menuDiscardLastRun = new MyMenuItem(cn.discardLastRunStr, this));
		
		
		addSeparator ();

		add(menuHistogram = new MyMenuItem(cn.histogramStr, this));
		menuHistogram.setVisible(true);
		
		add(menuVariableButtons = new JCheckBoxMenuItem(cn.variableButtonsStr));
		menuVariableButtons.addActionListener (this);
		// The platform's menu shortcut modifier plus J, so Ctrl+J or Cmd+J depending on the
		// system.
		menuVariableButtons.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_J,
						getToolkit().getMenuShortcutKeyMaskEx()));
		
		add(menuShowToolbar = new JCheckBoxMenuItem(cn.toolbarStr));
		menuShowToolbar.addActionListener(this);
		
		add(menuRealTime = new JCheckBoxMenuItem(cn.realTimeStr));
		menuRealTime.addActionListener (this);
	
		addMenuListener(this);
	}
	
	
	public void actionPerformed(ActionEvent ae) {
		try {
			// A check box item reports its label text as its command because none is set, so the
			// label strings in cn double as command keys.
			String command = ae.getActionCommand();
			if (command.equals(cn.newGraphStr)) {
				newGraph();
			} else if (command.equals(cn.setPageTitle)) {
				setPageTitle();
			} else if (command.equals(cn.chooseVariablesStr)){
				chooseVariables();
			} else if (command.equals(cn.axisSettingsStr)){
				axisSettings();
			} else if (command.equals(cn.discardLastRunStr)) {
				discardLastRun();
			} else if (command.equals(cn.histogramStr)) {
				createHistogram();
			}else if (command.equals(cn.discardAllRunsStr)) {
				discardAllRuns();
			} else if (command.equals(cn.variableButtonsStr)) {
				toggleVariableButtons();
			} else if (command.equals(cn.toolbarStr)) {
				toggleShowToolbar();
			} else if (command.equals(cn.duplicateGraphStr)) {
				duplicateGraph();
			} else if (command.equals(cn.realTimeStr)) {
				setRealTime();
			} else if (command.equals("dump")) {
				COutputView gp = getCurrentGraphPanel();
				Plot  plot = gp.plot;
				plot.get_axis(0).dump("x");
				plot.get_axis(1).dump("y1");
				plot.get_axis(2).dump("y2");
			}
			
			else
				jm.notImplementedYet(command);
		} catch (Exception ex) {
			// Any exception from a command is printed here, so a failed action never leaves the
			// event dispatch.
			ex.printStackTrace();
		}
	}
	

	/**
	 * The check mark is never read; the frame does the toggling, and refreshMenu later reads the
	 * result back through isVariableButtonsShown.
	 */
	void toggleVariableButtons() throws Exception {
		COutputView gp = getCurrentGraphPanel();
		if (gp != null) {
			gp.frame.OnGraphDataButtons();					
		}
	}

	void toggleShowToolbar() throws Exception {
		COutputView gp = getCurrentGraphPanel();
		if (gp != null) {			
			// The view's own visibility is inverted rather than the menu check mark, so the two
			// cannot drift apart.
			boolean on = gp.getToolbarVisible();
			gp.setToolbarVisible(!on);
		}
	}

	void createHistogram () throws Exception {
		Document doc = jm.getSelectedDoc();
		if (doc != null) {
			// The top graph may be null here; it is passed to the new histogram panel as it is.
			COutputFrame gtp = doc.getTopGraph();
			HistogramPanel hp = doc.createHistogram();			
			hp.setGraphTabPanel(gtp);

		}
	}
		
	
	void discardLastRun () throws Exception {
		COutputView gp = getCurrentGraphPanel();
		if (gp != null) {
			gp.frame.OnGraphDiscardLastRun();					
		}
	}
	
	void discardAllRuns () throws Exception {
		COutputView gp = getCurrentGraphPanel();
		if (gp != null) {
			gp.frame.OnGraphDiscardAllRuns();				
		}
	}
	
	public void axisSettings() throws Exception {
		COutputView gp = getCurrentGraphPanel();
		if (gp != null)
			gp.OnGraphAxisSettings();
	}

	
	public void chooseVariables() throws Exception {
		COutputView gp = getCurrentGraphPanel();
		if (gp != null)
			gp.showChooseVariablesDialog();
	}
	
	
	public void newGraph() throws Exception {
		if (jm.getSelectedDoc() != null) {
			jm.getSelectedDoc().newGraph();
		}
	}
	
	public void setPageTitle() throws Exception {
		Document doc = jm.getSelectedDoc();
		if (doc != null) {
			COutputFrame gtp = doc.getTopGraph();			
			if (gtp != null) {
				COutputView gp = gtp.get_cview();
				if (gp != null) {
				    String str = (String) 
				    	JOptionPane.showInputDialog(ElviMex.app,
				    			"Set page title:" + "\n",
				    			null,
				    			JOptionPane.PLAIN_MESSAGE,
				    			null, 
				    			null, 
				    			null);
				    // Cancelling the dialog returns null and an empty entry has length 0; both
				    // leave the view's name unchanged.
				    if ((str != null) && (str.length() > 0)) 
				        gp.setName(str);												}
			}
		}
	}

	/**
	 * Returns null when there is no selected document, no top graph, or no current view; every
	 * caller must check for that.
	 */
	private COutputView getCurrentGraphPanel() throws Exception {

		COutputView ret = null;
		
		Document doc = jm.getSelectedDoc();
		if (doc != null) {
			
			COutputFrame gtp = doc.getTopGraph();
			if (gtp != null) {
				ret = gtp.get_cview();
				
			}
		}
		
		return ret;
	}
		

	
	public void duplicateGraph () throws CloneNotSupportedException, Exception {
		if (jm.getSelectedDoc() != null)
			jm.getSelectedDoc().duplicateGraph();
	}
	
	
	public void setRealTime () {
		Document doc = jm.getSelectedDoc();
		if (doc != null) {
			// Flips only the document's flag; the check mark is read back from doc.realTime the
			// next time the menu opens.
			doc.realTime = ! doc.realTime;
		}
			
	}
	
/**
 * Called on every menu open, so enabled states always reflect the document and graph that are
 * current at that moment.
 */
private void refreshMenu() throws Exception {
		
		COutputView gp = getCurrentGraphPanel();
		Document doc = jm.getSelectedDoc();
		boolean hasGraph = (gp != null);
		
		menuNewGraph.setEnabled(jm.getSelectedDoc()!= null);
	
		menuDuplicate.setEnabled(hasGraph);
	
		menuHistogram.setEnabled(hasGraph);
		
		menuChooseVariables.setEnabled(hasGraph);
	
		menuAxisSettings.setEnabled(hasGraph);
		
		// Both discard items share one rule and are enabled only when there is at least one run to
		// discard.
		menuDiscardAllRuns.setEnabled(OnUpdateDiscardRuns());
		
		menuDiscardLastRun.setEnabled(OnUpdateDiscardRuns());
	
	
		menuVariableButtons.setEnabled(hasGraph);
		menuVariableButtons.setSelected(gp != null && gp.isVariableButtonsShown());
		
		// Left enabled even without a graph; choosing it then has no effect because
		// toggleShowToolbar finds no view.
		menuShowToolbar.setEnabled(true);
		menuShowToolbar.setSelected(gp != null && gp.getToolbarVisible());
		
		menuRealTime.setEnabled(doc != null);
		// With no document the real-time item is disabled but keeps whatever check state it last
		// had.
		if (doc != null) menuRealTime.setSelected(doc.realTime);
	
	}
	
	private boolean OnUpdateDiscardRuns() throws Exception{
		
		COutputView gp = getCurrentGraphPanel();
		
		if (gp != null){
			
			// Asks the view's frame for its run list; any run at all enables discarding.
			return !gp.frame.get_runs().isEmpty();
	
		}
		else
			return false;	
	}

	/**
	 * refreshMenu can throw because the lookups it uses are declared to throw; errors go to the
	 * application's debug reporter and the menu still opens.
	 */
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
}
