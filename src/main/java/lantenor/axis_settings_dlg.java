/*
 * Shows a non-modal dialog with a scales tab and a labels tab, both built on the same output view,
 * plus OK and Cancel buttons. OK applies both panels and, only if both succeed, hides the dialog,
 * makes the view recalculate, refreshes the frame's zoom-out state and marks the document
 * modified; Cancel only hides it.
 */
package lantenor;

import graph.COutputView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import elvimex.ButtonDialog;
import elvimex.cn;

public class axis_settings_dlg extends ButtonDialog
    implements ActionListener, OkCancelDialog {
  Plot plot;

  AxisLabels labelsPanel;
  AxisScales scalesPanel;

  JTabbedPane jTabbedPane1 = new JTabbedPane();
  JPanel buttonPanel = new JPanel();

  JButton okButton = new JButton();
  JButton cancelButton = new JButton();

  COutputView view;
  
  /**
   * The panels are created before jbInit, which adds them to the tabbed pane.
   */
  public axis_settings_dlg(int cpage,COutputView vvv) {
    super(null,cn.axisSettingsStr);
    setModal(false);
    view=vvv;
    scalesPanel=new AxisScales(view,this);
    labelsPanel=new AxisLabels(view,this);
    jbInit();
  }

  private void jbInit() {
    setTitle(cn.axisSettingsStr);

    okButton.setText(cn.okStr);
    okButton.addActionListener(this);
    cancelButton.setText(cn.cancelStr);
    cancelButton.addActionListener(this);
        
    addButton(okButton);
    addButton(cancelButton);
    
       jTabbedPane1.add(scalesPanel, "scales");
       jTabbedPane1.add(labelsPanel,"labels");
       // commit the scale settings when switching to the labels tab
       jTabbedPane1.addChangeListener(new ChangeListener(){
         public void stateChanged(ChangeEvent e){
            // Deferred so the check runs after the current change event has been handled.
            SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                Component comp =jTabbedPane1.getSelectedComponent();
               if (comp instanceof AxisLabels) {
                  scalesPanel.OnKillActive();
              }
            }
            });
         }
         });
       
    this.getContentPane().add(jTabbedPane1, BorderLayout.CENTER);
    
    this.setSize(550,280);

  }
  public void OnOK() {
    // The && short-circuits: if the labels panel rejects its input, the scales panel's OnOK is not
    // called and the dialog stays open.
    if(labelsPanel.OnOK()&&scalesPanel.OnOK()) {
      setVisible(false);
      view.invalidate(COutputView.u_recalc);
      view.frame.update_zoomout();
      view.getDoc().SetModifiedFlag();
    }
  }
  public void OnCancel() {
   setVisible(false);
  }
  public void actionPerformed(ActionEvent ae){
    // Events from any other source are ignored.
    if (ae.getSource().equals(okButton)) {
      OnOK();
    }
    else {
      if (ae.getSource().equals(cancelButton)) {
        OnCancel();
      }
    }
  }
}
