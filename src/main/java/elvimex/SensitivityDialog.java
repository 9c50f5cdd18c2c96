/*
 * Lets the user choose which model parameters take part in a sensitivity run. An AddRemLists panel
 * shows the document's parameter names in its first list, leaving out the time-step, tolerance and
 * start/stop names in omitParams. The user moves the chosen names into the second list. OK and
 * Cancel both just dispose the dialog. The caller reads the choice afterwards through
 * get_sensitivity, which maps the chosen names back to model symbols. Only the Document
 * constructor fills the list, because the Frame constructor has no document.
 */
package elvimex;

import WellaVan.Model;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class SensitivityDialog extends JDialog {
  //these parameter names will not show up in the parameter list
  String[] omitParams = {"DT","DTMIN","DTMAX","DTOUT","TOLERANCE","ROOTTOL","STARTTIME","STOPTIME"};
  private Document doc;
  private Model model;
  /**
   * Stays null until the Document constructor creates it; get_sensitivity appends to it.
   */
  private Vector<parm_info> sensitivityparams = null;

  private JPanel panel1 = new JPanel();
  private JPanel jPanel1 = new JPanel();
  private JButton jButtonCancel = new JButton();
  private JButton jButtonOk = new JButton();

  public AddRemLists arl;

  private TitledBorder titledBorder1;
  private TitledBorder titledBorder2;

  public SensitivityDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      // doc is only known to the other constructor, so the model is taken here only when doc is
      // already set.
      doc = doc;
      if (doc != null) model=doc.getModel();
      arl = new AddRemLists(cn.parametersStr,cn.sensitivityStr);
      jbInit();
      // setSize replaces the packed size with a fixed 400 by 300.
      pack();
      setSize(400,300);
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  public SensitivityDialog(Document doc) throws Exception {
    this(null, cn.sensitivityStr, false);
    this.doc = doc;
    model = doc.getModel();
    // Built here only if the delegated constructor left it unset.
    if (arl == null) arl = new AddRemLists(cn.parametersStr,cn.sensitivityStr);
    parm_info param = null;
    sensitivityparams = new Vector<parm_info>();
    // Each parm_info's symidx is turned into a display name through model.getname. The omit check
    // ignores case, so "dt" is dropped as well as "DT".
    for (Enumeration e = doc.getParms().elements();e.hasMoreElements();) {
      param=(parm_info)e.nextElement();
      String s = model.getname(param.symidx);
      if(!omitParamFromParamList(s))arl.listModel1.addElement(s);
    }
  }

  private void jbInit() throws Exception {
    getContentPane().setLayout(new BorderLayout());
    panel1.setLayout(new BorderLayout());

    jButtonCancel.setText(cn.cancelStr);
    jButtonCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonCancel_actionPerformed(e);
      }
    });
    jButtonOk.setText(cn.okStr);
    jButtonOk.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButtonOk_actionPerformed(e);
      }
    });
    jPanel1.setLayout(new FlowLayout());
    jPanel1.setBorder(new TitledBorder(""));
    arl.setBorder(new TitledBorder(""));
    getContentPane().add(panel1, BorderLayout.CENTER);
    panel1.add(arl, BorderLayout.CENTER);
    panel1.add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(jButtonCancel, null);
    jPanel1.add(jButtonOk, null);
    // Forces the dialog to be modal, even though the Document constructor passes false for modal.
    setModal(true);
  }

  void jButtonOk_actionPerformed(ActionEvent e){
    dispose();
  }

  void jButtonCancel_actionPerformed(ActionEvent e){
    dispose();
  }

  private boolean omitParamFromParamList(String name){
    for(int i=0;i<omitParams.length;i++){
      if(name.equalsIgnoreCase(omitParams[i])) return true;
    }
    return false;
  }

  /**
   * Each chosen name is uppercased and any "INIT " prefix is removed, so "init k1" becomes "K1". A
   * name is kept only when findsym gives an index above 0 and isparam confirms it. Each call
   * appends to the same vector, so a second call adds the entries again. Any exception makes the
   * method return null.
   */
  public Vector get_sensitivity() {
    Model m = doc.getModel();
    try {
      for(int i=0;i<arl.jList2.getModel().getSize();i++) {
        String s = ((String)arl.jList2.getModel().getElementAt(i)).toUpperCase();
        //check for INIT prepend
        if(s.startsWith("INIT ")){
          s = s.substring(5);
        }
        int symidx = m.findsym(s);
        if(symidx>0&&m.isparam(symidx)) {
          parm_info param = new parm_info(symidx, m.getparam(symidx));
          sensitivityparams.add(param);
        }
      }
    } catch(Exception e) { e.printStackTrace(); return null;
    }
    return sensitivityparams;
  }
}
