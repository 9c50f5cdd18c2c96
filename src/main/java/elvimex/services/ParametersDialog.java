/*
 * Builds a modal dialog in which the user moves model parameters from an "available" list, filled
 * from the document's user parameters by their display labels, into a "selected" list, and may
 * edit bounds and guesses for the selected entry. The selected side is held twice, as OptParm
 * objects in paramSelected and as label strings in listModelParameters; every add and remove
 * updates both in step, and labels are kept unique. Edits in the settings fields are written back
 * to currentFitParam only when the selection in the selected list changes. A subclass must assign
 * mouseAdapter, then call jbInit and initControls, and supply checkParametersOK, the OK action and
 * checkPositiveValue.
 */
package elvimex.services;

import WellaVan.Model;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;

import elvimex.ButtonDialog;
import elvimex.Document;
import elvimex.ElviMex;
import elvimex.ModelUtils;
import elvimex.OptParm;
import elvimex.cn;
import elvimex.parm_info;

import lantenor.WindowUtils;

/**
 std parameter control for a model
 */
public abstract class ParametersDialog extends ButtonDialog {

  /**
   * Stays false unless a subclass OK handler sets it, so after the modal dialog closes it tells
   * acceptance apart from cancel or closing the window.
   */
  public boolean ok = false;

  /**
   * Used only at the end of jbInit, to centre the dialog over this frame.
   */
  private Frame parent = null;
  private JPanel centralPanel = new JPanel();
  protected GridBagLayout gridBagLayout = new GridBagLayout();
  private GridLayout gridLayout1 = new GridLayout();
  /**
   * The selected parameter whose values are shown in the settings fields; those fields are parsed
   * back into it only when the selection moves away from it.
   */
  private OptParm currentFitParam;
  /**
   * Filled in initControls and read by both addParameter overloads, so adding requires
   * initControls to have run with a document that returned user parameters.
   */
  private Vector<parm_info> params;
  /**
   * Kept parallel to listModelParameters: entry i here has the label shown at row i there.
   */
  protected Vector<OptParm> paramSelected = new Vector<>();

  private JPanel jPanelParameters = new JPanel();
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JLabel jLabelAvailable = new JLabel();
  private JScrollPane jScrollPaneAvailable = new JScrollPane();
  /**
   * Holds label strings, not parm_info objects; matching back to params is done by recomputing
   * each label.
   */
  private DefaultListModel listModelAvailable = new DefaultListModel<>();
  private JList jListAvailable = new JList<>(listModelAvailable);
  private JButton jButtonAddParameter = new JButton();
  private JButton jButtonRemoveParameter = new JButton();
  private JLabel jLabelParameters = new JLabel();
  private JScrollPane jScrollPaneParameters = new JScrollPane();
  /**
   * Label strings of the chosen parameters; the renderer and the add-button logic use contains()
   * on it to tell whether an available label is already chosen.
   */
  protected DefaultListModel listModelParameters = new DefaultListModel<>();
  protected JList jListParameters = new JList<>(listModelParameters);
  private JPanel jPanelParameterSettings = new JPanel();
  private JLabel jLabelParameterMinimum = new JLabel();
  private JTextField jTextFieldParameterMinimum = new JTextField();
  private JLabel jLabelParameterGuess1 = new JLabel();
  private JTextField jTextFieldParameterGuess1 = new JTextField();
  private JLabel jLabelParameterGuess2 = new JLabel();
  private JTextField jTextFieldParameterGuess2 = new JTextField();
  private JLabel jLabelParameterMaximum = new JLabel();
  private JTextField jTextFieldParameterMaximum = new JTextField();
  protected JLabel jLabelTolerance = new JLabel();
  protected JTextField jTextFieldTolerance = new JTextField();
  protected JButton jButtonCancel = new JButton(cn.cancelStr);
  protected JButton jButtonOK = new JButton(cn.okStr);

  protected JLabel jLabelSizerSouth = new JLabel();
  protected JPanel panelDialog = new JPanel(new BorderLayout());
  protected Document doc;
  protected Model model;
  /**
   * Registered on both lists in jbInit, so it must be assigned before jbInit runs; Swing ignores a
   * null listener, which would leave double-click without effect.
   */
  protected ParametersMouseAdapter mouseAdapter;

  /**
   * One of the HIDE_ constants: HIDE_SETTINGS leaves out the settings panel and the tolerance
   * field, while HIDE_GUESSES leaves out only the two guess rows.
   */
  private int hide;

  public static final int HIDE_NONE      = 0;
  public static final int HIDE_SETTINGS  = 1;
  public static final int HIDE_GUESSES   = 2;
  
  /**
   * Builds no widgets; doc is dereferenced here for its model, so it must be non-null even though
   * initControls checks it for null.
   */
  public ParametersDialog(Document doc, String title, int hide) {
    super(ElviMex.app, title);
    setModal(true);
    this.parent = ElviMex.app;
    this.doc = doc;
    this.model = doc.getModel();
    this.hide = hide;
  }

  /**
   * GUI initialization
   */
  protected void jbInit() throws Exception {
    setModal(true);
    centralPanel.setLayout(gridLayout1);
    gridLayout1.setRows(1);
    jPanelParameters.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    jPanelParameters.setLayout(gridBagLayout1);
    jPanelParameterSettings.setLayout(gridBagLayout);
    // The settings panel starts disabled because no parameter is selected yet;
    // setEnabledParameterSettings toggles its fields with the selection.
    jPanelParameterSettings.setEnabled(false);
    jPanelParameterSettings.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEtchedBorder(Color.white, cn.borderShadowColor), 
			BorderFactory.createEmptyBorder(2, 2, 2, 2)));
    jLabelAvailable.setText(cn.availableStr + ":");
    jButtonRemoveParameter.setText(cn.removeArrowStr);
    jButtonRemoveParameter.addActionListener((e) -> removeParameter());
    jButtonRemoveParameter.setMnemonic(cn.removeArrowMnemonic);
    jButtonAddParameter.setText(cn.addArrowStr);
    jButtonAddParameter.setMnemonic(cn.addArrowMnemonic);
    jButtonAddParameter.addActionListener((e) -> addParameter());
    setMinButtonSizes(jButtonAddParameter, jButtonRemoveParameter);
    jLabelParameters.setText(cn.parametersStr + ":");
    jScrollPaneAvailable.setMinimumSize(new Dimension(100, 113));
    jScrollPaneAvailable.setPreferredSize(new Dimension(100, 113));
    jListAvailable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    jListAvailable.addListSelectionListener((e) -> jListAvailable_valueChanged(e));
    jListAvailable.addMouseListener(mouseAdapter);
    // This renderer greys out available labels that are already in the selected list.
    jListAvailable.setCellRenderer(new AvailableCellRenderer());
    jScrollPaneParameters.setMinimumSize(new Dimension(100, 113));
    jScrollPaneParameters.setPreferredSize(new Dimension(100, 113));
    jListParameters.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    jListParameters.addListSelectionListener((e) -> jListParameters_valueChanged(e));
    jListParameters.addMouseListener(mouseAdapter);
    // The min/max and guess fields are set up and placed only when settings are shown; otherwise
    // they still exist but stay off-screen, which the later hide checks rely on.
    if (hide != HIDE_SETTINGS) {
      jTextFieldParameterMaximum.setMinimumSize(new Dimension(110, 21));
      jTextFieldParameterMaximum.setPreferredSize(new Dimension(110, 21));
      jTextFieldParameterMaximum.setToolTipText(cn.maximumStr);
      jTextFieldParameterMaximum.setFocusAccelerator(cn.maximumMnemonic);
      jLabelParameterMaximum.setText(cn.maximumStr + ":");
      jLabelParameterMaximum.setAlignmentY((float) 0.0);
      jLabelParameterMaximum.setDisplayedMnemonic(cn.maximumMnemonic);
      if (hide != HIDE_GUESSES) {
        jTextFieldParameterGuess2.setMinimumSize(new Dimension(60, 21));
        jTextFieldParameterGuess2.setPreferredSize(new Dimension(120, 21));
        jTextFieldParameterGuess2.setFocusAccelerator('2');
        jTextFieldParameterGuess2.setToolTipText(cn.guessStr + " #2");
        jLabelParameterGuess2.setAlignmentY((float) 0.0);
        jLabelParameterGuess2.setText(cn.guessStr + " #2:");
        jLabelParameterGuess2.setDisplayedMnemonic('2');
        jTextFieldParameterGuess1.setMinimumSize(new Dimension(60, 21));
        jTextFieldParameterGuess1.setPreferredSize(new Dimension(120, 21));
        jTextFieldParameterGuess1.setEnabled(false);
        jTextFieldParameterGuess1.setToolTipText(cn.guessStr + " #1");
        jTextFieldParameterGuess1.setFocusAccelerator('1');
        jLabelParameterGuess1.setAlignmentY((float) 0.0);
        jLabelParameterGuess1.setText(cn.guessStr + " #1:");
        jLabelParameterGuess1.setDisplayedMnemonic('1');
      }
      jTextFieldParameterMinimum.setMinimumSize(new Dimension(60, 21));
      jTextFieldParameterMinimum.setPreferredSize(new Dimension(120, 21));
      jTextFieldParameterMinimum.setFocusAccelerator(cn.minimumMnemonic);
      jTextFieldParameterMinimum.setToolTipText(cn.minimumStr);
      jLabelParameterMinimum.setAlignmentY((float) 0.0);
      jLabelParameterMinimum.setText(cn.minimumStr + ":");
      jLabelParameterMinimum.setDisplayedMnemonic(cn.minimumMnemonic);

      // Settings rows are fixed at 0 min, 1 guess #1, 2 guess #2 and 3 max; with HIDE_GUESSES rows
      // 1 and 2 stay empty, so max appears directly under min.
      jPanelParameterSettings.add(jLabelParameterMinimum, new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,0,2,0),0,0));
      jPanelParameterSettings.add(jTextFieldParameterMinimum, new GridBagConstraints(1,0,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2,5,2,0),0,0));
      
      if (hide != HIDE_GUESSES) {
        jPanelParameterSettings.add(jLabelParameterGuess1, new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,0,2,0),0,0));
        jPanelParameterSettings.add(jTextFieldParameterGuess1, new GridBagConstraints(1,1,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2,5,2,0),0,0));
        jPanelParameterSettings.add(jLabelParameterGuess2, new GridBagConstraints(0,2,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,0,2,0),0,0));
        jPanelParameterSettings.add(jTextFieldParameterGuess2, new GridBagConstraints(1,2,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2,5,2,0),0,0));
      }
      jPanelParameterSettings.add(jLabelParameterMaximum, new GridBagConstraints(0,3,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,0,0,0),0,0));
      jPanelParameterSettings.add(jTextFieldParameterMaximum, new GridBagConstraints(1,3,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(2,5,2,0),0,0));
    }
    centralPanel.add(jPanelParameters, null);
    // Columns of the parameters panel are 0 available list, 1 add/remove buttons, 2 selected list
    // and 3 settings; the two lists span rows 1 and 2 beside the buttons.
    jPanelParameters.add(jLabelAvailable,                     new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0,10,0,0),0,0));
    jScrollPaneAvailable.getViewport().add(jListAvailable, null);
    jPanelParameters.add(jScrollPaneAvailable,                new GridBagConstraints(0,1,1,2,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),0,0));
    jPanelParameters.add(jButtonAddParameter,                 new GridBagConstraints(1,1,1,1,0.0,0.2,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,     new Insets(5, 5,  0, 5),0,0));
    // Rows 1 and 2 share extra height in the ratio 0.2 to 1.0, so both buttons are anchored near
    // the top with the remove button just below the add button.
    jPanelParameters.add(jButtonRemoveParameter,              new GridBagConstraints(1,2,1,1,0.0,1.0,GridBagConstraints.NORTHWEST,GridBagConstraints.NONE,     new Insets(0, 5,  0, 5),0,0));
    jPanelParameters.add(jLabelParameters,                    new GridBagConstraints(2,0,1,1,0.0,0.0,GridBagConstraints.SOUTHWEST,GridBagConstraints.NONE, new Insets(0,11,0,0),0,0));
    jPanelParameters.add(jScrollPaneParameters,               new GridBagConstraints(2, 1, 1, 2, 1.0, 1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),0,0));
    jScrollPaneParameters.getViewport().add(jListParameters, null);
    if (hide != HIDE_SETTINGS) {
      jPanelParameters.add(jPanelParameterSettings,             new GridBagConstraints(3,1,1,2,1.0,1.0,GridBagConstraints.NORTH,GridBagConstraints.BOTH,   new Insets(0,5,0,0),0,0));

      jLabelTolerance.setText(cn.toleranceStr + ":");
      jLabelTolerance.setDisplayedMnemonic(cn.toleranceMnemonic);

      jTextFieldTolerance.setFocusAccelerator(cn.toleranceMnemonic);
      // Every caret move or keystroke in the tolerance field re-runs checkParametersOK, letting a
      // subclass enable OK as the text changes.
      jTextFieldTolerance.addCaretListener(new CaretListener() {
              public void caretUpdate(CaretEvent e) { jTextFieldTolerance_caretUpdate(); }
            });
      jTextFieldTolerance.addFocusListener(new FocusListener() {
              public void focusGained(FocusEvent e) {}
              public void focusLost(FocusEvent e) {
                // Validation is left to the subclass, which receives the field, a display name and
                // 1e-3 as the fallback value.
                checkPositiveValue(jTextFieldTolerance, "Tolerance", 1e-3);
              }
            });
    }

    jButtonCancel.addActionListener(new ActionListener()  {
            public void actionPerformed(ActionEvent e) { jButtonCancel_actionPerformed(e); }
          });
    jButtonOK.addActionListener(new ActionListener()  {
            public void actionPerformed(ActionEvent e) { JButtonOK_actionPerformed(e); }
          });
    setMinButtonSizes(jButtonOK, jButtonCancel);

    // A label of blank spaces that pads the button bar between the tolerance field and the dialog
    // buttons.
    jLabelSizerSouth.setText("       ");
    if (hide != HIDE_SETTINGS) {
      buttonPane.add(jLabelTolerance);
      buttonPane.add(jTextFieldTolerance);
    }
    buttonPane.add(jLabelSizerSouth);

    // On Mac, Cancel is placed before OK; elsewhere, OK comes first.
    if (ElviMex.isRunningOnMac()) {
      addButton(jButtonCancel);
      addButton(jButtonOK);
    } else {
      addButton(jButtonOK);
      addButton(jButtonCancel);      
    }
    setDefaultButton(jButtonOK);
    
    setResizable(true);
    setSize(getPreferredSize());
    Dimension frmSize = parent.getSize();
    Point loc = parent.getLocation();
    // Centres the dialog over the parent: a 1000x800 frame at (100,50) with a 500x300 dialog gives
    // x = 250 + 100 = 350 and y = 250 + 50 = 300.
    setLocation((frmSize.width - getWidth()) / 2 + loc.x,
                (frmSize.height - getHeight()) / 2 + loc.y);

    // panelDialog is only assembled here; a subclass must add it to its content pane, as
    // SensitivityDialog does.
    panelDialog.add(centralPanel, BorderLayout.CENTER);
  }

  /**
   * Called after setup, but before the dialog is shown, allowing subclasses to
   * initialize the controls.
   * The sequence of action is:
   * <l>
   *   <li> constructor
   *   <li> jbInit()
   *   <li> initControls()
   *   <li> dialog is shown
   *   </l>
   */
  protected void initControls() throws Exception {
    // Set even when the tolerance field is hidden, so a subclass can always read a default.
    jTextFieldTolerance.setText("0.0001");
    jButtonRemoveParameter.setEnabled(false);
    jButtonAddParameter.setEnabled(false);
    jButtonOK     .setEnabled(false);
    // All controls start disabled and are turned on by selection listeners once the user picks
    // something.
    setEnabledParameterSettings(false);
    // With a null document, params stays null and the available list stays empty.
    if (doc != null) {
      /* Fill list of model parameters */
      params = doc.getUserParams();
      if (params != null && !params.isEmpty())
        for (Iterator it = params.iterator(); it.hasNext(); ) {
          parm_info param = (parm_info)it.next();
          String label = ModelUtils.parm_name(model, param.symidx);
          listModelAvailable.addElement(label);
        }
    }
  }

  /**
   * Adds a new parameter to the list of selected ones.
   * If the parameter already exists, this method does nothing (no redundancy allowed).
   */
  protected void addParameter() {
    // The selected value is a label string; nothing is done while no available row is selected.
    Object selected = jListAvailable.getSelectedValue();
    if (selected == null) return;
    boolean found = false;

    /* Already exists? */
    for (int i=0; i<paramSelected.size(); i++) {
      OptParm op = paramSelected.elementAt(i);
      if (op.getLabel().equals(selected)) return;
    }

    /* Verify in parameters list */
    for (int k=0; k<params.size(); k++) {
      parm_info param = params.elementAt(k);
      String label = ModelUtils.parm_name(model, param.symidx);
      if (label.equals(selected)) {
        /* build user-level param info object */
        paramSelected.addElement(new OptParm(model, param));
        found = true;
        break;
      }
    }
    if (!found) return;

    listModelParameters.addElement(selected);
    initParameter();
    // The new label is appended at the end, so selecting the last visible row picks it when the
    // list end is in view; this selection change commits the previous parameter's fields and loads
    // the new one's.
    jListParameters.setSelectedIndex(jListParameters.getLastVisibleIndex());
  }

  /**
   * Used to restore stored OptParm objects; unlike the no-argument overload it checks params
   * before checking for duplicates, and it does not change the selection.
   */
  protected void addParameter(OptParm op) {
    if (op == null) return;
    String name = op.getName();
    // The object may come from an earlier dialog session, so it is attached to this dialog's model
    // and its symbol index is looked up again by name before its label is compared.
    op.setModel(model);
    op.setSymIdx(model.findsym(name));
    String selected = op.getLabel();
    boolean found = false;

    /* Verify in parameters list */
    for (Iterator it=params.iterator(); it.hasNext(); ) {
      parm_info param = (parm_info)it.next();
      String label = ModelUtils.parm_name(model, param.symidx);
      if (label.equals(selected)) {
        found = true;
        break;
      }
    }
    if (!found) return;

    /* Already exists? */
    for (Iterator it=paramSelected.iterator(); it.hasNext(); ) {
      if (((OptParm)it.next()).getLabel().equals(selected)) return;
    }

    /* Add the param info object */
    paramSelected.addElement(op);
    listModelParameters.addElement(selected);
    initParameter();
  }

  /**
   * Removes a parameter from the selected list. If the parameter
   * does not exist, this method does nothing.
   */
  protected void removeParameter() {
    // With no row selected, name is null, no label equals it, and the method returns without
    // change.
    int selected = jListParameters.getSelectedIndex();
    String name = (String)jListParameters.getSelectedValue();
    boolean found = false;

    /* Verify */
    for (Iterator it=paramSelected.iterator(); it.hasNext(); ) {
      OptParm p = (OptParm)it.next();
      if (p.getLabel().equals(name)) {
        // The loop breaks right after removing, so the iterator never advances past the modified
        // vector.
        paramSelected.removeElement(p);
        found = true;
        break;
      }
    }
    if (!found) return;

    // Removal is by index from the list model, after removal by label from the vector, keeping
    // both parallel.
    listModelParameters.remove(selected);
    initParameter();
  }

  /**
   * Called when the list of selected parameters changed
   */
  private void initParameter() {
    Object selected = jListAvailable.getSelectedValue();
    // After any change the add button is re-derived, disabled both for no selection and for a
    // label already chosen, and the available list is repainted so the renderer greys newly chosen
    // entries.
    jButtonAddParameter.setEnabled(selected != null && !listModelParameters.contains(selected));
    jListAvailable.repaint();
    checkParametersOK();
  }

  /**
   * Called when some parameter had its values changed
   */
  protected abstract void checkParametersOK();

  void jListAvailable_valueChanged(ListSelectionEvent e) {
    Object selected = jListAvailable.getSelectedValue();
    jButtonAddParameter.setEnabled(selected != null && !listModelParameters.contains(selected));
  }

  /**
   * A null event is used to commit the current fields and clear the selection, as the OK handler
   * in SensitivityDialog does.
   */
  void jListParameters_valueChanged(ListSelectionEvent e) {
    JTextField jtf = null;
    
    Object selected = e == null ? null : jListParameters.getSelectedValue();
    if (currentFitParam != null) {
      // Reselecting the parameter already shown does nothing, so its unsaved field text is neither
      // parsed nor overwritten.
      if (currentFitParam.getLabel().equals(selected)) return;
      if (hide != HIDE_SETTINGS) {
        try {
          // jtf records which field is being parsed, so a failure can point the user at that
          // field.
          jtf = jTextFieldParameterMinimum;
          // Fields are written one by one, so if guess #2 fails to parse, min and guess #1 are
          // already stored in the parameter.
          currentFitParam.setMin(Double.parseDouble(jTextFieldParameterMinimum.getText()));
          if (hide != HIDE_GUESSES) {
            jtf = jTextFieldParameterGuess1;
            currentFitParam.setGuess1(Double.parseDouble(jTextFieldParameterGuess1.getText()));
            jtf = jTextFieldParameterGuess2;
            currentFitParam.setGuess2(Double.parseDouble(jTextFieldParameterGuess2.getText()));
          }
          jtf = jTextFieldParameterMaximum;
          currentFitParam.setMax(Double.parseDouble(jTextFieldParameterMaximum.getText()));
        } catch (NumberFormatException ex) {
          // On a parse error the old row is reselected; that reentrant selection event returns
          // early at the equality check above, and if reselection succeeds the bad text is
          // highlighted, a message is shown and the switch is abandoned; if the label is no longer
          // in the list, the switch goes ahead.
          jListParameters.setSelectedValue(currentFitParam.getLabel(), true);
          if (currentFitParam.getLabel().equals(jListParameters.getSelectedValue())) {
            jtf.select(0,jtf.getText().length());
            jtf.requestFocus();
            JOptionPane.showMessageDialog(this, jtf.getText() + ": Symbol can not be used in this context", cn.appNameStr, JOptionPane.INFORMATION_MESSAGE);
            return;
          }
        }
      }
    }
    
    // Settings and the remove button are enabled exactly when a row is selected.
    setEnabledParameterSettings(selected != null);

    // Breaking out of the labelled block skips the reset below, so currentFitParam becomes null
    // only when nothing is selected or no OptParm carries the selected label.
    selected: {
      if (selected != null) {
        for (Iterator it = paramSelected.iterator(); it.hasNext(); ) {
          OptParm p = (OptParm)it.next();
          if (p.getLabel().equals(selected)) {
            currentFitParam = p;
            break selected;
          }
        }
      } 
      currentFitParam = null;
    }
    
    if (hide != HIDE_SETTINGS) {
      if (currentFitParam != null) {
        // Fields are reloaded from the newly current parameter, each value formatted by
        // WindowUtils.fmtdec with argument 6.
        jTextFieldParameterMinimum.setText(WindowUtils.fmtdec(currentFitParam.min(), 6));
        jTextFieldParameterMaximum.setText(WindowUtils.fmtdec(currentFitParam.max(), 6));
        if (hide != HIDE_GUESSES) {
          jTextFieldParameterGuess1.setText(WindowUtils.fmtdec(currentFitParam.guess1(), 6));
          jTextFieldParameterGuess2.setText(WindowUtils.fmtdec(currentFitParam.guess2(), 6));
        }
      } else {
        // With no current parameter, the fields are cleared so no stale values remain visible.
        jTextFieldParameterMinimum.setText("");
        jTextFieldParameterMaximum.setText("");
        if (hide != HIDE_GUESSES) {
          jTextFieldParameterGuess1.setText("");
          jTextFieldParameterGuess2.setText("");
        }
      }
    }
  }

  private void setEnabledParameterSettings(boolean enabled) {
    // The remove button is tied to the same selection state as the settings fields.
    jButtonRemoveParameter.setEnabled(enabled);
    if (hide != HIDE_SETTINGS) {
      jLabelParameterMinimum.setEnabled(enabled);
      jTextFieldParameterMinimum.setEnabled(enabled);
      jLabelParameterMaximum.setEnabled(enabled);
      jTextFieldParameterMaximum.setEnabled(enabled);
      if (hide != HIDE_GUESSES) {
        jLabelParameterGuess1.setEnabled(enabled);
        jTextFieldParameterGuess1.setEnabled(enabled);
        jLabelParameterGuess2.setEnabled(enabled);
        jTextFieldParameterGuess2.setEnabled(enabled);
      }
    }
  }

  /**
   * Mouse adapter to allow double-click in the parameter lists
   */
  protected class ParametersMouseAdapter extends MouseAdapter {
    public void mouseClicked(MouseEvent e) { 
      // The first click of a double-click has already selected the row, so add or remove acts on
      // the clicked entry.
      if (e.getClickCount() == 2) {
        if (e.getSource() == jListAvailable)
          addParameter();
        else if (e.getSource() == jListParameters)
          removeParameter();
      }
    }
  }

  /**
   * Cell renderer for listAvailable (allows parameters to become
   * disabled if they exist in the parameters list).
   */
  private class AvailableCellRenderer extends JLabel
      implements ListCellRenderer {
    public Component getListCellRendererComponent(JList list, Object value, int index, 
                                                  boolean isSelected, boolean cellHasFocus) {
      String s = value.toString();
      setText(s);
      setEnabled(list.isEnabled());
      // Labels already chosen are drawn disabled and without selection colours, even when the row
      // is selected.
      if (listModelParameters.contains(s)) {
        setEnabled(false);
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      } else if (isSelected) {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      } else {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }
      setFont(list.getFont());
      // Opacity is needed for the JLabel to paint the background colours set above.
      setOpaque(true);
      return this;
    }
  }
  /**
   * Allows changing the text of the parameters label.
   */
  public void setParametersLabel(String text) {
    // Adds the colon the same way jbInit does for the default text.
    jLabelParameters.setText(text + ":");
  }

  /**
   * OK button listener
   */
  abstract void JButtonOK_actionPerformed(ActionEvent e);

  /**
   * Cancel button action (by default it just disposes the dialog).
   */
  void doCancel() { dispose(); }
  
  void jButtonCancel_actionPerformed(ActionEvent e) { doCancel(); }

  void jTextFieldTolerance_caretUpdate() { checkParametersOK(); }

  /**
   * Called when the tolerance field loses focus, with a display name and a fallback value; an
   * empty body, as in SensitivityDialog, skips the check.
   */
  abstract void checkPositiveValue(JTextField jtf, String name, double def);
}
