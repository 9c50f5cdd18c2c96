package elvimex.services;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.JTextField;

import elvimex.Document;
import elvimex.OptParm;
import elvimex.cn;

/**
 * Dialog to choose parameters for the determinisitic sensitivity analysis.
 * The parameters are one of those in the model.
 */

public class SensitivityDialog extends ParametersDialog {

  public SensitivityDialog(Document doc) {
    super(doc, cn.sensitivityStr, ParametersDialog.HIDE_SETTINGS);
    mouseAdapter = new ParametersMouseAdapter();
    // Window and component events are enabled so the dialog's own event processing receives them.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
    // Exceptions during setup are only printed, so the dialog can still be shown partly built.
    try { jbInit(); } catch (Exception e) { e.printStackTrace(); }
  }
  
  /**
   * GUI initialization
   */
  protected void jbInit() throws Exception {
    super.jbInit();

    /* Add the central panel to the content pane */
    getContentPane().add(panelDialog, BorderLayout.CENTER);

    // Overrides the preferred size set in super.jbInit(), but the centring there used the earlier
    // size.
    setSize(new Dimension(500, 300));
    initControls();
  }

  protected void initControls() throws Exception {
    super.initControls();
    /* Check if there is already something in
       the sensitivtity info */
    SensitivityInfo sri = null;
    if (doc != null) sri = doc.getSensitivityInfo();
    if (sri != null) {
      for (Iterator it = sri.paramSelected.iterator(); it.hasNext(); ) {
        addParameter((OptParm)it.next());
      }
    }
    // OK is enabled only once at least one parameter has been restored or added.
    checkParametersOK();
  }
  
  protected void checkParametersOK() {
    boolean filled = !paramSelected.isEmpty();
    jButtonOK.setEnabled(filled);
  }

  /**
   * Tolerance is hidden here, so no check is needed.
   */
  void checkPositiveValue(JTextField jtf, String name, double def) { }

  void JButtonOK_actionPerformed(ActionEvent e) {
    // Flushes the edited settings of the current parameter before saving.
    jListParameters_valueChanged(null);
    SensitivityInfo sri = new SensitivityInfo();
    // The saved info shares this dialog's vector rather than a copy.
    sri.paramSelected = this.paramSelected;
    doc.setSensitivityInfo(sri);
    ok = true;
    dispose();
  }
}
