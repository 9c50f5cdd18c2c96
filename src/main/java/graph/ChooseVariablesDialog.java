/*
 * Modal dialog that lets the user choose which datasets and model variables a COutputView plots,
 * and against which x variable. The constructor builds the widgets and fills the x-axis combo box
 * from model symbols. It then fills the left list with candidate y variables and the right list
 * with the view's current y variables. Add and Remove move entries between the lists, and a left
 * item stays disabled while it is on the right. Only OK copies the x choice and the y list back to
 * the view, rebuilds the view and marks the document modified.
 */
package graph;

import WellaVan.Model;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import elvimex.ButtonDialog;
import elvimex.DatasetManager;
import elvimex.Document;
import elvimex.ElviMex;
import elvimex.VItem;
import elvimex.YItem;
import elvimex.cn;

import lantenor.DSEntry;
import lantenor.DatID;
import lantenor.IdxID;
import lantenor.SymID;
import lantenor.XItem;
import lantenor.XVarID;
import lantenor.YVarID;

import utils.EnDisCellRenderer;
import utils.EnDisListModel;

/*

 Class to create and maintain dialog for choosing simulation
 variables for plotting on graph.
 */

public class ChooseVariablesDialog extends ButtonDialog implements ActionListener {
  /**
   * Output view whose x and y variables are read when the dialog opens and written on OK; doc and
   * mdl are both taken from it in the constructor.
   */
  private COutputView view;
  private Model mdl;
  private Document doc;
  private ElviMex app = ElviMex.app;

  private JPanel mainPanel = new JPanel();
  private JButton okButton = new JButton();
  private JButton cancelButton = new JButton();
  private JPanel listPanel = new JPanel();
  private JButton addBtn = new JButton(cn.addArrowStr);
  private JButton remove = new JButton(cn.removeArrowStr);
  private JScrollPane jScrollPane1 = new JScrollPane();
  /**
   * Left list: non-2D datasets first, then user display symbols. YItem indices point into this
   * model, so its order must stay fixed once init_yvars has filled it.
   */
  private EnDisListModel varsModel = new EnDisListModel();
  private JList vars = new JList(varsModel);
  private JScrollPane jScrollPane2 = new JScrollPane();
  /**
   * Right list, in plot order: each YItem holds its YVarID and the index of its source VItem in
   * varsModel, or -1 when no source matched.
   */
  private EnDisListModel y_axesModel = new EnDisListModel();
  private JList y_axes = new JList(y_axesModel);
  private JLabel disabledVariablesLabel = new JLabel();
  private JLabel enabledVariablesLabel = new JLabel();
  private JPanel leftPanel = new JPanel();
  private JPanel rightPanel = new JPanel();
  private JPanel xAxisPanel = new JPanel();
  private JComboBox x_axis = new JComboBox();
  private JLabel xAxisVariableLabel = new JLabel("X-Axis");
  private JPanel checkPanel = new JPanel();
  private JCheckBox right = new JCheckBox(cn.rightaxesStr);
  private JCheckBox visible = new JCheckBox("Visible");
  private JCheckBox classes[] = new JCheckBox[8];
  /**
   * One adapter serves both lists and tells them apart by event source.
   */
  private MyMouseAdapter mouseAdapter = new MyMouseAdapter();

  /**
   * jbInit must run after view and mdl are set, because init_xvars reads both; init_yvars runs
   * last so the lists are filled only once the widgets exist.
   */
  public ChooseVariablesDialog(COutputView view) throws HeadlessException, Exception {
    super(ElviMex.app, cn.chooseVariablesStr);
    this.view = view;
    this.doc = view.doc;
    mdl = doc.getModel();
    jbInit();
    init_yvars(view.get_yvars());
  }

  /**
   * Draws each x-axis entry as its XItem label, centred, with the list's selection colours, so
   * every combo box item must be an XItem.
   */
  class ComboBoxRenderer extends JLabel
    implements ListCellRenderer {
    public ComboBoxRenderer() {
      setOpaque(true);
      setHorizontalAlignment(CENTER);
      setVerticalAlignment(CENTER);
    }

    public Component getListCellRendererComponent(
      JList list,
      Object value,
      int index,
      boolean isSelected,
      boolean cellHasFocus) {
      XItem item = (XItem) value;
      String name = item.get_label();

      if (isSelected) {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      }
      else {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }

      setText(name);
      return this;
    }
}

  /**
   * The index entry (IdxID) is added first and preselected, so the combo box always has a
   * selection even when no symbol matches the view's current x variable.
   */
  private void init_xvars()
  {
    x_axis.addItem(new XItem(new IdxID()));
    x_axis.setSelectedIndex(0);

    int timeIdx = mdl.findsyssym("TIME");
    for (int symIdx = 0; symIdx < mdl.countsym(); symIdx++) {
      int numdims = mdl.getndim(symIdx);
      // A symbol qualifies if it is the TIME system symbol, any user symbol, or a scalar display
      // variable; e.g. a display variable with one dimension is left out.
      if ((symIdx == timeIdx) || mdl.isusersym(symIdx) ||
        (mdl.isvar(symIdx) && numdims == 0 && mdl.isdisplay(symIdx))) {
        SymID symid = new SymID(mdl, symIdx);
        XItem xitem = new XItem(symid);
        x_axis.addItem(xitem);
        XVarID xvar = view.get_xvar();
        // Reselects the view's current x variable; if several entries were equal, the last match
        // would win.
        if (symid.equals(xvar.getVarID()))
          x_axis.setSelectedItem(xitem);
      }
    }
  }

  /* Returns the index of another y-axis entry using the same symbol, or -1. */
  private int same_var(int i) {
		YItem yitem = (YItem) y_axesModel.getElementAt(i);
		YVarID yvarid = yitem.getYVarID();
		SymID s = yvarid.get_SymID();
		if (s != null)
			for (int j = 1; j < y_axesModel.size(); j++) {
				int k = (j > i) ? j : i - j;
				YItem yi = (YItem) y_axesModel.getElementAt(k);
				YVarID yv = yi.getYVarID();
				SymID t = yv.get_SymID();
				if (t != null && t.get_sym() == s.get_sym())
					return k;
			}
		return -1;
	}

  /**
   * Removes every selected y entry, always taking the lowest selected index. removeElementAt drops
   * that entry from the selection, so the loop ends when nothing is left selected.
   */
  private void OnRemove() {
    int i;
    while ((i = y_axes.getSelectedIndex()) >= 0) {
      YItem y = (YItem) y_axes.getSelectedValue();
      // The source item is re-enabled only when it is known (index not -1) and no other y entry
      // still plots the same symbol.
      if (y.get_idx() >= 0 && same_var(i) < 0) {
        VItem vitem = (VItem) varsModel.getElementAt(y.get_idx());
        vitem.set_enable(true);
        vars.setSelectedIndex(y.get_idx());
        OnSelectVariable();
      }
      y_axesModel.removeElementAt(i);
      OnSelectYAxes();
    }
    vars.requestFocusInWindow();
  }

  /**
   * Each pass takes the lowest selected left item. Enabled items are copied to the right list with
   * show on and are then disabled, so the same variable cannot be added twice.
   */
  private void OnAdd() {
    int i;
    while ((i = vars.getSelectedIndex()) >= 0) {
      VItem v = (VItem) vars.getSelectedValue();
      if (v != null && v.get_enable()) {
        YVarID yvarid = new YVarID(v.xvar);
        yvarid.set_show(true);
        YItem y = new YItem(yvarid, i);
        y_axesModel.addElement(y);
        // Selecting the new entry replaces the right list's selection, so after a multi-add only
        // the last entry added is selected.
        y_axes.setSelectedValue(y, false);
        v.set_enable(false);
        OnSelectVariable();
        OnSelectYAxes();
        y_axes.repaint();
        vars.repaint();
      }
      // Deselecting index i, even for a disabled item, is what lets the while loop move on to the
      // next selection.
      if (v != null)
        vars.removeSelectionInterval(i, i);
    }
  }

  /**
   * Add follows only the first selected left item, so it is disabled when that item is already
   * plotted.
   */
  private void OnSelectVariable() {
		VItem i = (VItem) vars.getSelectedValue();		
    addBtn.setEnabled(i != null && i.get_enable());
  }

  /**
   * Remove and the two check boxes are enabled only while a y entry is selected. The boxes show
   * the entry's own flags, overridden by the view's y variable of the same name when one exists.
   */
  private void OnSelectYAxes() {
    YItem y = (YItem) y_axes.getSelectedValue();
    boolean e = (y != null );
    remove.setEnabled(e);
    visible.setEnabled(e);
    right.setEnabled(e);
    if (e) {
      YVarID yid = y.getYVarID();
      String name = yid.get_name();
      Vector yvars = view.get_yvars();
      YVarID yvarid = null;
      for (int i = 0; i < yvars.size(); i++) {
        String tmp = ((YVarID) yvars.elementAt(i)).get_name();
        if (tmp.equals(name)) {
          yvarid = (YVarID) yvars.elementAt(i);
          break;
        }
      }
      visible.setSelected(yid.get_show());
      right.setSelected(yid.get_y2axis());
      if (yvarid == null)
        return;
      visible.setSelected(yvarid.get_show());
      right.setSelected(yvarid.get_y2axis());
    }
    else {
    	return;
    }
  }

  /**
   * Unlike init_xvars, the symbols here must be user symbols that are also display variables.
   */
  private void init_yvars(Vector yv) {
  	DatasetManager dsm = doc.get_dsm();
    Vector datasets = dsm.getDatasets();
    for (int i = 0; i < datasets.size(); i++) {
      DSEntry ds = (DSEntry) datasets.elementAt(i);
      // 2D datasets are skipped and cannot be plotted from this dialog.
      if (!dsm.is2D(ds.getName())) {
        DatID datid = new DatID(dsm, ds.getName());
        VItem vitem = new VItem(datid);
        varsModel.addElement(vitem);
      }
    }
    Model mdl = doc.getModel();
    for (int i = 0; i < mdl.countsym(); i++) {
      if (mdl.isusersym(i) && mdl.isvar(i) && mdl.isdisplay(i)) {
        SymID symid = new SymID(mdl, i);
        VItem vitem = new VItem(symid);
        varsModel.addElement(vitem);
      }
    }
    if (yv != null) {
      for (int k = 0; k != yv.size(); k++) {
        YVarID y = (YVarID) yv.elementAt(k);
        int i;
        // Searches from the end; if no item matches, the loop leaves i at -1, and that becomes the
        // entry's source index.
        for (i = varsModel.size(); --i >= 0; ) {
          VItem v = (VItem) varsModel.getElementAt(i);
          if (y.match(v.xvar)) {
            v.set_enable(false);
            break;
          }
        }
        // Copying show and y2axis keeps the view's current visibility and axis choice for each
        // existing entry.
        YItem tmp = new YItem(y, i);
        tmp.yvarid.set_show(y.get_show());
        tmp.yvarid.set_y2axis(y.get_y2axis());
        y_axesModel.addElement(tmp);
      }
    }
  }

  /**
   * Builds a new vector from the right list in display order; it is empty when no y variables are
   * chosen.
   */
  public Vector validateMe()
  {
    Vector yv = new Vector();
    for (int i = 0; i < y_axesModel.size(); i++) {
      YItem y = (YItem) y_axesModel.getElementAt(i);
      yv.addElement(y.yvarid);
    }
    return yv;
  }

  /**
   * init_xvars always adds and selects the index entry, so the combo box has a selected XItem
   * here. Rebuilding the view after setting x and y makes it redraw with the new variables before
   * the caption and modified flag are updated.
   */
  void OnOK() {
    Vector yv = validateMe();
    if (yv != null) {
      XItem xitem = (XItem) x_axis.getSelectedItem();
      view.set_xvar(xitem.xvar);
      view.set_yvars(yv);
      view.invalidate(COutputView.u_rebuild);
      view.frame.update_caption();
      doc.SetModifiedFlag();
      view.validate();
    }
  }

  /**
   * dispose follows OnOK in the same try, so if applying throws, the error is reported and the
   * dialog stays open.
   */
  public void actionPerformed(final ActionEvent ae) {
    try {
      if (ae.getSource() == okButton) {
        OnOK();
        dispose();
      }
      else if (ae.getSource() == cancelButton) {
        dispose();
      }
    }
    catch (Exception ex) {
      app.debug.report(ex);
    }
  }

  /**
   * Builds the widgets and wires their listeners. init_xvars runs here, before init_yvars, so the
   * combo box is filled while the variable lists are still empty.
   */
  private void jbInit() throws Exception
  {
    setSize(400, 300);
    setModal(true);
    getContentPane().setLayout(new BorderLayout());
    okButton.setText(cn.okStr);
    okButton.addActionListener(this);
    cancelButton.setText(cn.cancelStr);
    cancelButton.addActionListener(this);
    addButton(okButton);
    addButton(cancelButton);
    listPanel.setLayout(new GridBagLayout());
    disabledVariablesLabel.setText("Variables:");
    enabledVariablesLabel.setText("Y-Axes:");

    init_xvars();
    ComboBoxRenderer renderer = new ComboBoxRenderer();
    renderer.setPreferredSize(new Dimension(120, 23));
    x_axis.setRenderer(renderer);
    x_axis.setMaximumRowCount(10);
    x_axis.setBounds(new Rectangle(76, 0, 118, 23));
    x_axis.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e)
        {
        }
      });

    Dimension btnDim = new Dimension(100, 23);
    addBtn.setPreferredSize(btnDim);
    addBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          OnAdd();
        }
      });
    remove.setPreferredSize(btnDim);
    remove.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          OnRemove();
        }
      });
    y_axes.addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          OnSelectYAxes();
        }
      });
    vars.addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          OnSelectVariable();
        }
      });
    vars.addMouseListener(mouseAdapter);
    y_axes.addMouseListener(mouseAdapter);
    // Both lists allow multi-selection; OnAdd and OnRemove loop over all selected rows.
    y_axes.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    vars.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    vars.setCellRenderer(new EnDisCellRenderer());

    mainPanel.setLayout(new BorderLayout());
    mainPanel.add(listPanel, BorderLayout.CENTER);
    mainPanel.add(xAxisPanel, BorderLayout.SOUTH);
    getContentPane().add(mainPanel, BorderLayout.CENTER);
    /* GridBagConstraints
          (gridx, gridy)
          (gridwidth, gridheight)
          (weightx, weighty)
          (anchor, fill)
          insets
          (ipadx, ipady) */
    listPanel.add(leftPanel, new GridBagConstraints(0, 1, 2, 3, 1.0, 1.0,
      GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 0, 0));
    listPanel.add(rightPanel, new GridBagConstraints(3, 1, 2, 3, 1.0, 1.0,
      GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 0, 0));
    // Column 2 sits between the two list panels and holds Add in row 1 and Remove in row 2.
    listPanel.add(remove, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
      GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
    listPanel.add(addBtn, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
      GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
    listPanel.add(enabledVariablesLabel, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
      GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
    listPanel.add(disabledVariablesLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
      GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(1, 10, 3, 0), 0, 0));
    /*
      (int gridx, int gridy, int gridwidth, int gridheight, double weightx, double
      weighty, int anchor, int fill, Insets insets, int ipadx, int ipady) */
    right.setEnabled(false);
    // The right-axis and Visible boxes start disabled until OnSelectYAxes sees a selected y entry.
    right.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          OnRight();
        }
      });
    visible.setEnabled(false);
    visible.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
          OnVisible();
        }
      });
    checkPanel.setLayout(new BorderLayout());
    checkPanel.add(visible, BorderLayout.WEST);
    checkPanel.add(right, BorderLayout.EAST);
    xAxisPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    xAxisPanel.add(xAxisVariableLabel);
    xAxisPanel.add(x_axis);
    this.jScrollPane1.getViewport().add(vars, null);
    this.jScrollPane2.getViewport().add(y_axes, null);
    leftPanel.setLayout(new BorderLayout());
    leftPanel.add(jScrollPane1, BorderLayout.NORTH);
    rightPanel.setLayout(new BorderLayout());
    rightPanel.add(jScrollPane2, BorderLayout.CENTER);
    rightPanel.add(checkPanel, BorderLayout.SOUTH);
    // pack resizes the dialog to the preferred layout size, replacing the earlier setSize.
    pack();

    // Sets the initial button states while both lists are still empty.
    init();
  } // end jbInit

  /**
   * Recomputes Add and Remove enablement through init.
   */
  void listVars_valueChanged(ListSelectionEvent e) {
    init();
  }

  /**
   * Add's state comes from the model's count over the left list's selection, while
   * OnSelectVariable checks only the first selected item. Remove is enabled when any y entry is
   * selected.
   */
  void init() {
    int listYAxesSelected[];
    int countVariablesOffSelected;
    countVariablesOffSelected = varsModel.countSelectedIndices(vars);
    addBtn.setEnabled(countVariablesOffSelected > 0);
    vars.repaint();

    listYAxesSelected = y_axes.getSelectedIndices();
    remove.setEnabled(listYAxesSelected.length > 0);
  }

  /**
   * A double click on a left item adds it and a double click on a y entry removes it. Every click
   * then recomputes the button states through init.
   */
  class MyMouseAdapter extends MouseAdapter {
    public void mouseClicked(MouseEvent e) {
      if (e.getClickCount() == 2) {
        if (e.getSource() == vars) {
          OnAdd();
        }
        else if (e.getSource() == (y_axes)) {
          OnRemove();
        }
      }
      else if (e.getSource() == vars || e.getSource() == (y_axes)) {
      }
      init();
    }
  }

  /**
   * Applies the Visible box to the first selected y entry only. It also writes straight into the
   * view's y variable of the same name, so that change reaches the view before OK or Cancel.
   */
  void OnVisible() {
    YItem y = (YItem) y_axes.getSelectedValue();
    if (y == null)
      return;
    YVarID yid = y.getYVarID();
    String name = yid.get_name();
    Vector yvars = view.get_yvars();
    YVarID yvarid = null;
    for (int i = 0; i < yvars.size(); i++) {
      String tmp = ((YVarID) yvars.elementAt(i)).get_name();
      if (tmp.equals(name)) {
        yvarid = (YVarID) yvars.elementAt(i);
        break;
      }
    }
    yid.set_show(visible.isSelected());
    if (yvarid != null) {
      yvarid.set_show(visible.isSelected());
      y.yvarid.set_show(visible.isSelected());
    }
  }

  /**
   * Same as OnVisible but for the right y axis: the selected entry's flag is always set, and the
   * view's entry only when its name matches.
   */
  void OnRight() {
    YItem y = (YItem) y_axes.getSelectedValue();
    if (y == null)
      return;
    YVarID yid = y.getYVarID();
    String name = yid.get_name();
    Vector yvars = view.get_yvars();
    YVarID yvarid = null;
    for (int i = 0; i < yvars.size(); i++) {
      String tmp = ((YVarID) yvars.elementAt(i)).get_name();
      if (tmp.equals(name)) {
        yvarid = (YVarID) yvars.elementAt(i);
        break;
      }
    }
    yid.set_y2axis(right.isSelected());
    if (yvarid == null)
      return;
    yvarid.set_y2axis(right.isSelected());
    y.yvarid.set_y2axis(right.isSelected());
  }

   /**
    * Returns the live left-list model, not a copy.
    */
   public EnDisListModel getVarsModel()
  {
    return varsModel;
  }

}
