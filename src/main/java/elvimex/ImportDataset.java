/*
 * Modal dialog that turns a numeric Matrix into a named dataset held by DatasetManager. The
 * constructor derives a starting name from the given one, then jbInit builds the form and
 * initControls fills it. The user picks either a 1D import from an X column and a Y column or,
 * when allow2D is set, a 2D import of the whole matrix. onOK validates that choice and checks that
 * the relevant axis values strictly increase. It asks before replacing a dataset with the same
 * '#'-prefixed name, then calls import1D or import2D and records the name, which getID returns
 * after the dialog closes.
 */
package elvimex;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import lantenor.DSEntry;

import utils.DatasetNameTextField;
import utils.math.Matrix;

public class ImportDataset extends ButtonDialog {
  private Window parent = null;
  private JPanel jPanelDialog = new JPanel();
  private JPanel jPanelSouth = new JPanel();
  private JTextField jTextFieldYColumn = new JTextField();
  private JTextField jTextFieldXColumn = new JTextField();
  private DatasetNameTextField jTextFieldName = new DatasetNameTextField();
  private JRadioButton jRadioButtonVector = new JRadioButton(cn.vector1DStr, true);
  private JRadioButton jRadioButtonMatrix = new JRadioButton(cn.matrix2DStr);
  private JLabel jLabelYColumn = new JLabel("Y " + cn.columnStr + ":");
  private JLabel jLabelXColumn = new JLabel("X "+ cn.columnStr + ":");
  private JLabel jLabelName = new JLabel(cn.nameStr + ": #");
  private JButton jButtonOK = new JButton(cn.okStr);
  private JPanel jPanelVector = new JPanel();
  private JLabel jLabelInfo = new JLabel();
  private JButton jButtonCancel = new JButton(cn.cancelStr);
  private JPanel jPanelCenter = new JPanel();
  private ButtonGroup buttonGroupType = new ButtonGroup();
  private DatasetManager dsm;
  private Matrix mat;
  /**
   * When false the matrix option stays disabled, so only vector import is possible.
   */
  private boolean allow2D;
  private String iname = new String();
  /**
   * Null until an import succeeds, so a caller can tell a cancel (null) from an import (the
   * '#'-prefixed name).
   */
  private String id;
  private ElviMex app = ElviMex.app;
  public ImportDataset(Frame parent, DatasetManager dsm, Matrix mat, String name, boolean allow2D) {
    super(parent, cn.importDatasetStr);
    this.dsm = dsm;
    this.mat = mat;
    this.allow2D = allow2D;
    // initial dataset name: leading letters, digits and underscores of the given name ('-' becomes '_')
    for (int i=0; i<name.length(); ++i) {
      char c = name.charAt(i);
      if (c == '-') c = '_';
      // Copying stops at the first other character, so "my-data.csv" gives "my_data". A name
      // starting with such a character gives an empty string, which leaves OK disabled.
      if (!Character.isLetterOrDigit(c) && c != '_') break;
      iname += c;
    }
    this.parent = parent;
    // Both masks must be enabled so that processWindowEvent and processComponentEvent below
    // receive close and resize events.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
    // A failure while building the UI is reported rather than thrown, so the constructor still
    // returns.
    try {
      jbInit();
    }
    catch (Exception ex) {
      app.debug.report(ex);
    }
  }
  public String getID() {
    return id;
  }
  /**
   * Cancel, window close and every finished or aborted onOK end here; id keeps whatever value it
   * was last given.
   */
  void doCancel() {
    dispose();
  }
  protected void processWindowEvent(WindowEvent e) {
    if (e.getID() == WindowEvent.WINDOW_CLOSING)
      doCancel();
    super.processWindowEvent(e);
  }
  protected void processComponentEvent(ComponentEvent e) {
    if (e.getID() == ComponentEvent.COMPONENT_RESIZED) {
      // Clamps each axis separately to the minimum size: a resize to 100x400 with a minimum of
      // 200x150 becomes 200x400.
      Dimension d = getSize();
      Dimension md = getMinimumSize();
      if (d.getHeight() < md.getHeight())
        d.setSize(d.getWidth(), md.getHeight());
      if (d.getWidth() < md.getWidth())
        d.setSize(md.getWidth(), d.getHeight());
      setSize(d);
    }
    super.processComponentEvent(e);
  }
  private void jbInit() throws Exception  {
    // Modal, so showing the dialog blocks the caller until dispose, after which getID can be read.
    setModal(true);
    jPanelDialog.setLayout(new BorderLayout());
    jPanelSouth.setLayout(new FlowLayout(FlowLayout.RIGHT));
    setMinButtonSizes(jButtonOK, jButtonCancel);
    jTextFieldYColumn.setMinimumSize(new Dimension(60, 21));
    jTextFieldYColumn.setPreferredSize(new Dimension(60, 21));
    jTextFieldYColumn.setFocusAccelerator('Y');
    jTextFieldXColumn.setMinimumSize(new Dimension(60, 21));
    jTextFieldXColumn.setPreferredSize(new Dimension(60, 21));
    jTextFieldXColumn.setFocusAccelerator('X');
    jTextFieldName.setFocusAccelerator(cn.nameMnemonic);
    jRadioButtonVector.setMnemonic(cn.vector1DMnemonic);
    jRadioButtonVector.setOpaque(true);
    jRadioButtonVector.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jRadioButtonVector_actionPerformed(e);
      }
    });
    jRadioButtonMatrix.setMnemonic(cn.matrix2DMnemonic);
    jRadioButtonMatrix.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jRadioButtonMatrix_actionPerformed(e);
      }
    });
    jButtonOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onOK();
      }
    });
    // Grouping makes the two radio buttons mutually exclusive; vector starts selected.
    buttonGroupType.add(jRadioButtonVector);
    buttonGroupType.add(jRadioButtonMatrix);
    jLabelYColumn.setDisplayedMnemonic('Y');
    jLabelXColumn.setDisplayedMnemonic('X');
    jLabelName.setDisplayedMnemonic(cn.nameMnemonic);
    jPanelVector.setLayout(new GridBagLayout());
    jPanelVector.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white,cn.borderShadowColor), BorderFactory.createEmptyBorder(15, 5, 5, 5)));
    jPanelCenter.setLayout(new GridBagLayout());
    jPanelDialog.setBorder(BorderFactory.createEmptyBorder(8, 5, 2, 5));
    jLabelInfo.setText("  ");
    jButtonCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        doCancel();
      }
    });
    getContentPane().add(jPanelDialog, BorderLayout.CENTER);
    jPanelSouth.add(jButtonCancel, null);
    jPanelSouth.add(jButtonOK, null);
    jPanelDialog.add(jPanelCenter, BorderLayout.CENTER);
    jPanelCenter.add(jLabelInfo,         new GridBagConstraints(0, 1, 4, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 126, 0));
    jPanelCenter.add(jLabelName,         new GridBagConstraints(0, 2, 2, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 1), 0, 0));
    jPanelCenter.add(jTextFieldName,     new GridBagConstraints(2, 2, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 1, 5, 5), 0, 0));
    // The negative bottom inset lets the radio row overlap the top of the bordered column panel
    // below it; the Mac value overlaps slightly less.
    Insets  radioInsets = new Insets(0, 5, -13, 0);
    if (ElviMex.isRunningOnMac())
      radioInsets = new Insets(0, 5, -11, 0);
	jPanelCenter.add(jRadioButtonVector, new GridBagConstraints(0, 3, 3, 1, 2, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, radioInsets, 0, 0));
    jPanelCenter.add(jRadioButtonMatrix, new GridBagConstraints(3, 3, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, radioInsets, 0, 0));
    jPanelCenter.add(jPanelVector,       new GridBagConstraints(0, 4, 3, 1, 1, 2, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jPanelVector.add(jLabelXColumn,      new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
    jPanelVector.add(jLabelYColumn,      new GridBagConstraints(0, 1, 1, 2, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    jPanelVector.add(jTextFieldXColumn,  new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
    jPanelVector.add(jTextFieldYColumn,  new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jPanelDialog.add(jPanelSouth, BorderLayout.SOUTH);
    setResizable(true);
    setSize(getPreferredSize());
    // Centers the dialog over the parent: a parent of 800x600 at (100,50) and a dialog of 300x200
    // give (350,250).
    if (parent != null) {
      Dimension frmSize = parent.getSize();
      Point loc = parent.getLocation();
      setLocation(loc.x + (( frmSize.width - getWidth()) / 2), loc.y + ((frmSize.height - getHeight()) / 2));
    }
    initControls();
    // Attached after initControls has filled the name field; from then on OK is enabled only while
    // the trimmed name is non-empty.
    jTextFieldName.addCaretListener(new javax.swing.event.CaretListener() {
      public void caretUpdate(CaretEvent e) {
        jTextFieldName_caretUpdate(e);
      }
    });
  }
  /**
   * Shows the matrix size, fills in the derived name and defaults to columns 1 and 2, which are
   * one-based as the user types them.
   */
  private void initControls() {
    jLabelInfo.setText(mat.getRows() + " " + cn.rowsStr + ", " + mat.getCols() + " " + cn.columnsStr);
    jRadioButtonMatrix.setEnabled(allow2D);
    jTextFieldName.setText(iname);
    jButtonOK.setEnabled(iname.length() > 0);
    jTextFieldXColumn.setText("1");
    jTextFieldYColumn.setText("2");
  }
  void jRadioButtonVector_actionPerformed(ActionEvent e) {
    jLabelXColumn.setEnabled(true);
    jLabelYColumn.setEnabled(true);
    jTextFieldXColumn.setEnabled(true);
    jTextFieldYColumn.setEnabled(true);
  }
  /**
   * Column fields only matter for vector import, so they are disabled while the matrix option is
   * chosen.
   */
  void jRadioButtonMatrix_actionPerformed(ActionEvent e) {
    jLabelXColumn.setEnabled(false);
    jLabelYColumn.setEnabled(false);
    jTextFieldXColumn.setEnabled(false);
    jTextFieldYColumn.setEnabled(false);
  }
  /**
   * Lets callers override the default columns; values are one-based, matching what onOK expects
   * before it subtracts 1.
   */
  public void setXCol(int xcol) {
    jTextFieldXColumn.setText("" + xcol);
  }
  public void setYCol(int ycol) {
    jTextFieldYColumn.setText("" + ycol);
  }
  /**
   * Validates in order and stops at the first failure. A column error leaves the dialog open with
   * the bad field selected, while non-increasing axis data closes the dialog without importing.
   */
  void onOK() {
	int xcol = 0, ycol = 0;
    if (jRadioButtonVector.isSelected()) {
      // an out-of-range column is routed into the NumberFormatException handler
      try {
        // Typed columns are one-based: with 3 columns, "3" gives index 2, while "0" or "4" fall
        // outside 0..2 and are rejected.
        xcol = Integer.parseInt(jTextFieldXColumn.getText().trim()) - 1;
        if (xcol < 0 || xcol >= mat.getCols()) xcol = Integer.parseInt("##raise exception##");
      }
      catch (NumberFormatException ex) {
        JOptionPane.showMessageDialog(parent, "X " + cn.columnsMustBetweenStr + mat.getCols(), cn.appNameStr, JOptionPane.ERROR_MESSAGE);
        jTextFieldXColumn.requestFocus();
        jTextFieldXColumn.select(0, jTextFieldXColumn.getText().length());
        return;
      }
      try {
        ycol = Integer.parseInt(jTextFieldYColumn.getText().trim()) - 1;
        if (ycol < 0 || ycol >= mat.getCols()) ycol = Integer.parseInt("##raise exception##");
      }
      catch (NumberFormatException ex) {
        JOptionPane.showMessageDialog(parent, "Y " + cn.columnsMustBetweenStr + mat.getCols(), cn.appNameStr, JOptionPane.ERROR_MESSAGE);
        jTextFieldYColumn.requestFocus();
        jTextFieldYColumn.select(0, jTextFieldYColumn.getText().length());
        return;
      }
      // X and Y may not name the same column.
      if (xcol == ycol) {
        JOptionPane.showMessageDialog(parent, cn.XYDifferentStr, cn.appNameStr, JOptionPane.ERROR_MESSAGE);
        jTextFieldYColumn.requestFocus();
        jTextFieldYColumn.select(0, jTextFieldYColumn.getText().length());
        return;
      }
      // X values must strictly increase down the chosen column. Equal neighbours fail, and so does
      // any NaN, because every comparison with NaN is false.
      double px = mat.get(0, xcol);
      for (int i=1; i<mat.getRows(); ++i) {
        double x = mat.get(i, xcol);
        if (!(px < x)) {
          JOptionPane.showMessageDialog(parent, cn.xDataNotIncreasingStr, cn.appNameStr, JOptionPane.ERROR_MESSAGE);
          doCancel();
          return;
        }
        px = x;
      }
    }
    else {
      // Matrix layout: row 0 and column 0 hold axis values, and cell (0,0) is never checked. Here
      // column 0 must strictly increase from row 1 downward.
      double px = mat.get(1, 0);
      for (int i=2; i<mat.getRows(); ++i) {
        double x = mat.get(i, 0);
        if (!(px < x)) {
          JOptionPane.showMessageDialog(parent, cn.xDataFirstNotIncreasingStr, cn.appNameStr, JOptionPane.ERROR_MESSAGE);
          doCancel();
          return;
        }
        px = x;
      }
      // Likewise, row 0 must strictly increase from column 1 rightward.
      double py = mat.get(0, 1);
      for (int i=2; i<mat.getCols(); ++i) {
        double y = mat.get(0, i);
        if (!(py < y)) {
          JOptionPane.showMessageDialog(parent, cn.yDataNotIncreasingStr, cn.appNameStr, JOptionPane.ERROR_MESSAGE);
          doCancel();
          return;
        }
        py = y;
      }
    }
    // Datasets are stored under the typed name with a '#' prefix, matching the '#' shown in the
    // label beside the field.
    String name = "#" + jTextFieldName.getText().trim();
    DSEntry ds = dsm.find(name);
    // The existing dataset is removed only after the user confirms. Any other answer returns and
    // leaves the dialog open.
    if (ds != null) {
      String msg = "Replace existing dataset '" + name + "'?";
      int ret = JOptionPane.showConfirmDialog(parent, cn.ReplaceExistingDatasetStr + " \"" + name + "\"?", cn.appNameStr, JOptionPane.YES_NO_OPTION);
      if (ret != JOptionPane.YES_OPTION) return;
      dsm.remove(name);
    }
    if (jRadioButtonVector.isSelected())
      dsm.import1D(name, mat, xcol, ycol);
    else
      dsm.import2D(name, mat);
    // id is set only here, after the import call returns.
    id = name;
    doCancel();
  }
  void jTextFieldName_caretUpdate(CaretEvent e) {
    jButtonOK.setEnabled(jTextFieldName.getText().trim().length() > 0);
  }
}
