/*
 * Modal dialog of six checkboxes that show or hide reservoirs, formulas, flows, arcs, pipes and
 * submodels on the current page. The constructor snapshots the six flags from the page's model
 * info. Each toggle writes its flag straight into the model and repairs the view, so the page
 * previews the change at once. OK and Enter keep the changes, while Cancel, Escape and closing the
 * window restore the snapshot.
 */
package ixvaNor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import elvimex.ButtonDialog;
import elvimex.ElviMex;
import elvimex.cn;

// used to set visibility of each kind of icon in the model
public class UIVisDialog extends ButtonDialog implements ActionListener,
           ItemListener, KeyListener, WindowListener
{
  private ElviMex app = ElviMex.app;
  private PageView view;
	private JCheckBox visReservoirs;
	private JCheckBox visFormulas;
	private JCheckBox visFlows;
	private JCheckBox visArcs;
	private	JCheckBox visPipes;
	private	JCheckBox visSubmodels;
	private	JButton okButton;
	private	JButton cancelButton;
	private boolean oResv, oConv, oFlow, oArc, oPipe, oSub;
	
  public UIVisDialog(ModelPanel mw) {
  	super(mw.getFrame(), "Icon Visibility");
    setModal(true);
  	view=(PageView)mw.contained();
  	// Without a view the snapshot stays all false, so every box starts unticked.
  	if (view != null) {
  		ModelInfo m=view.modelInfo;
  		oResv = m.getShowReservoirs();
  		oConv = m.getShowConverters();
    	oFlow = m.getShowFlows();
    	oArc = m.getShowArcs();
   		oPipe = m.getShowPipes();
   		oSub = m.getShowSubmodels();
  	}
  	visReservoirs = newCheckbox("Reservoirs", oResv);
  	visFormulas = newCheckbox("Formulas", oConv);
  	visFlows = newCheckbox("Flows", oFlow);
  	visArcs = newCheckbox("Arcs", oArc);
  	visPipes = newCheckbox("Pipes", oPipe);
  	visSubmodels = newCheckbox("Submodels", oSub);
    okButton = newButton("OK");
    cancelButton = newButton(cn.cancelStr);
    GridBagLayout layout = new GridBagLayout();
    JPanel visPanel = new JPanel(layout);
    GBC c = new GBC(4);
    c.anchor=GridBagConstraints.WEST;
    visPanel.add(visReservoirs, c.cell(0,0));
    visPanel.add(visFormulas,   c.cell(1,0));
    visPanel.add(visFlows,      c.cell(2,0));
    visPanel.add(visArcs,   	c.cell(3,0));
    visPanel.add(visPipes,   	c.cell(4,0));
    visPanel.add(visSubmodels,  c.cell(5,0));
    new JPanel(layout);
    c.setGap(8);
    addButton(okButton);
    addButton(cancelButton);
    getContentPane().setLayout(layout);
    c.weighty = 1.0;    
    c.weightx = 1.0;    
    c.anchor=GridBagConstraints.WEST;
    getContentPane().add(visPanel, c.bcell(0,0));
    c.anchor=GridBagConstraints.EAST;
        
    addWindowListener(this);
    setResizable(false);
    }
 
  private JCheckBox newCheckbox(String label, boolean state) {
  	// Every box reports toggles and key presses to this dialog, so Enter or Escape pressed in any
  	// of them closes it.
  	JCheckBox cb = new JCheckBox(label, state);
  	cb.addItemListener(this);
  	cb.addKeyListener(this);
  	return cb;
  	}

  private JButton newButton(String label) {
  	JButton btn = new WideButton(label);
  	btn.addActionListener(this);
  	btn.addKeyListener(this);
  	return btn;
  	}
  	
  public void setVisible(boolean b) {
  	// The dialog is packed before positioning so the placement uses its final size; it is then
  	// always shown, whatever b is.
  	pack();
    WindowUtils.positionDialog(this);	
    super.setVisible(true);
  	}
  
  public void itemStateChanged(ItemEvent e) {
  	try {
      Object cb = e.getSource();
      ModelInfo m=view.modelInfo;
      // Only the six checkboxes send item events here, so the final else branch handles the
      // submodels box.
      boolean selected = e.getStateChange() == ItemEvent.SELECTED;
    if (cb == visReservoirs) {
    	m.setShowReservoirs(selected);
      }
    else if (cb == visFormulas) {
        m.setShowConverters(selected);
      }
    else if (cb == visFlows) {
        m.setShowFlows(selected);
      }
    else if (cb == visArcs) {
        m.setShowArcs(selected);
	  }
    else if (cb == visPipes) {
    	m.setShowPipes(selected);
	  }
    else {
        m.setShowSubmodels(selected);
      }
    // The view is repaired after each toggle so the page shows the change while the dialog is
    // still open.
    view.repair();
  	} catch(Exception ex) { app.debug.report(ex); }
  }

  private void doClose(boolean ok) {
   	try {
  	// When every box matches its snapshot the model is not touched, so a close with no net change
  	// leaves the modified flag alone.
  	if (visReservoirs.isSelected() != oResv ||
  	    visFormulas.isSelected() != oConv ||
  	    visFlows.isSelected() != oFlow ||
  	    visArcs.isSelected() != oArc ||
  	    visPipes.isSelected() != oPipe ||
  	    visSubmodels.isSelected() != oSub) {
  		ModelInfo m=view.modelInfo;
  	if (ok) {
      // Keeping the changes clears the flowchart's modified flag and repaints the toolbar tool
      // named showformulas.
      m.getFlowchart().setModify(false);
      view.getCurToolbar().getToolByName("showformulas").repaint();
      }
  	else {
  		// Cancelling writes back all six snapshot flags, which undoes every live toggle at once.
  		m.setShowReservoirs(oResv);
  		m.setShowConverters(oConv);
  		m.setShowFlows(oFlow);
  		m.setShowArcs(oArc);
  		m.setShowPipes(oPipe);
  		m.setShowSubmodels(oSub);
      view.repair();
  		}
  	}
  	// The dialog is disposed whether or not anything changed.
  	dispose();
  	} catch(Exception ex) { app.debug.report(ex); }
  }
  
  public void actionPerformed(ActionEvent e) {
  	// Any action source other than the OK button counts as cancel.
  	doClose(e.getSource()==okButton);
  	}

  public void windowClosing(WindowEvent e) {
  	// Closing the window discards the changes, just as Cancel does.
  	doClose(false);
  	}

  public void keyPressed(KeyEvent e) {
	  switch (e.getKeyCode()) {
	  case KeyEvent.VK_ENTER:
	    doClose(true);
		break;
	  case KeyEvent.VK_ESCAPE:
	    doClose(false);
		break;
	  }
  }
  public void keyReleased(KeyEvent e) { }
  public void keyTyped(KeyEvent e) { }
  public void windowOpened(WindowEvent e) { }
  public void windowClosed(WindowEvent e) { }
  public void windowActivated(WindowEvent e) { }
  public void windowDeactivated(WindowEvent e) { }
  public void windowIconified(WindowEvent e) { }
  public void windowDeiconified(WindowEvent e) { }
}
