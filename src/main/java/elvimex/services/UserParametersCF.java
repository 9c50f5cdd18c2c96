/*
 * Swing panel where the user moves user parameters from an available list to a selected list,
 * edits each selected parameter's minimum, two guesses and maximum, and sees a table with one
 * column per selected parameter. initControls fills the available list from parent.doc, labelling
 * each entry with ModelUtils.parm_name, then restores the parameters held in a CurveFitInfo.
 * paramSelected, listModelParameters and the table columns are matched by label. Adding or
 * removing a parameter updates them together and calls initParameter, which asks the parent dialog
 * to recheck. Text-field edits reach an OptParm only when the selection in the selected list moves
 * away from it.
 */
package elvimex.services;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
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
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

import elvimex.ModelUtils;
import elvimex.OptParm;
import elvimex.cn;
import elvimex.parm_info;

public class UserParametersCF extends JPanel {
  private JPanel topPanel = new JPanel();
  private JPanel botPanel = new JPanel();

  private GridBagLayout gridBagLayout1 = new GridBagLayout();

  private DefaultListModel listModelAvailable = new DefaultListModel();
  private JLabel jLabelAvailable = new JLabel();
  private JList jListAvailable = new JList(listModelAvailable);
  private JScrollPane jScrollPaneAvailable = new JScrollPane();

  private JButton jButtonAddParameter = new JButton();

  private JButton jButtonRemoveParameter = new JButton();

  private JLabel jLabelParameters = new JLabel();
  private JScrollPane jScrollPaneParameters = new JScrollPane();
  private DefaultListModel listModelParameters = new DefaultListModel();
  private JList jListParameters = new JList(listModelParameters);

  private JLabel jLabelParameterGuess1 = new JLabel();
  private JTextField jTextFieldParameterMinimum = new JTextField();
  private JTextField jTextFieldParameterGuess1 = new JTextField();
  private JLabel jLabelParameterGuess2 = new JLabel();
  private JTextField jTextFieldParameterGuess2 = new JTextField();
  private JLabel jLabelParameterMaximum = new JLabel();
  private JTextField jTextFieldParameterMaximum = new JTextField();
  private JLabel jLabelParameterMinimum = new JLabel();
  /**
   * Starts with no columns and 20 rows; the no-argument addParameter adds a column named by the
   * label, and removeParameter takes it out through removeColumnAndData.
   */
  private MyDefaultTableModel userTableModel = new MyDefaultTableModel();
  private JTable userTable = new JTable(userTableModel);

  /**
   * OptParm objects for the entries in listModelParameters, found by comparing getLabel with the
   * list text.
   */
  public Vector<OptParm> paramSelected = new Vector<OptParm>();
  /**
   * Set by initControls from parent.doc; both lists compare entries by
   * ModelUtils.parm_name(parent.model, symidx) of these items.
   */
  private Vector<parm_info> params;
  private MultiCurveFitDialog parent;
  private MyMouseAdapter mouseAdapter = new MyMouseAdapter();

  /**
   * The OptParm whose values are shown in the four text fields; the selection handler writes the
   * fields back into it before it switches to another parameter.
   */
  private OptParm currentFitParam;

  /**
   * Only stores the dialog; jbInit builds the layout and installs the listeners, and without it
   * the buttons and lists do nothing.
   */
  public UserParametersCF(MultiCurveFitDialog parent) {
    this.parent = parent;
  }

  /**
   * Splits the panel into two rows: the top one uses a GridBagLayout with the available list in
   * column 0, the add and remove buttons in column 1 and the selected list in column 2; the bottom
   * one holds userTable in a scroll pane.
   */
  public void jbInit() {
    setLayout(new GridLayout(2, 1));
    add(topPanel);
    botPanel.setBackground(Color.green);
    add(botPanel);
    //
    botPanel.setLayout(new BorderLayout());
    JScrollPane jScrollPaneUserTable = new JScrollPane(userTable);
    botPanel.add(jScrollPaneUserTable, BorderLayout.CENTER);
    userTableModel.setColumnCount(0);
    userTableModel.setRowCount(20);
    userTable.setCellSelectionEnabled(true);
    jScrollPaneUserTable.setPreferredSize(new Dimension(500, 150));
    jScrollPaneUserTable.setBackground(Color.cyan);

    //
    this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    topPanel.setLayout(gridBagLayout1);

    jLabelAvailable.setText(cn.availableStr + ":");
    topPanel.add(
        jLabelAvailable,
        new GridBagConstraints(
            0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 10, 0, 0), 0, 0));
    // Adding to the viewport makes the list the scrolled view of the pane.
    jScrollPaneAvailable.getViewport().add(jListAvailable, null);
    // Both lists span grid rows 1 and 2 with weight 1.0, so they take the spare space while the
    // two buttons stack in rows 1 and 2 of column 1.
    topPanel.add(
        jScrollPaneAvailable,
        new GridBagConstraints(
            0, 1, 1, 2, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));

    topPanel.add(
        jButtonAddParameter,
        new GridBagConstraints(
            1, 1, 1, 1, 0.0, 0.2, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(5, 5, 0, 5), 0, 0));
    topPanel.add(
        jButtonRemoveParameter,
        new GridBagConstraints(
            1, 2, 1, 1, 0.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
            new Insets(0, 5, 0, 5), 0, 0));

    topPanel.add(
        jLabelParameters,
        new GridBagConstraints(
            2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
            new Insets(0, 11, 0, 0), 0, 0));
    topPanel.add(
        jScrollPaneParameters,
        new GridBagConstraints(
            2, 1, 1, 2, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));

    jScrollPaneParameters.getViewport().add(jListParameters, null);

    jButtonRemoveParameter.setText(cn.removeArrowStr);
    jButtonRemoveParameter.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            removeParameter();
          }
        });
    jButtonRemoveParameter.setMnemonic(cn.removeArrowMnemonic);
    jButtonAddParameter.setText(cn.addArrowStr);
    jButtonAddParameter.setMnemonic(cn.addArrowMnemonic);
    jButtonAddParameter.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            addParameter();
          }
        });
    parent.setMinButtonSizes(jButtonAddParameter, jButtonRemoveParameter);

    jLabelParameters.setText("User Parameters: ");
    jScrollPaneAvailable.setMinimumSize(new Dimension(100, 113));
    jScrollPaneAvailable.setPreferredSize(new Dimension(100, 113));
    jListAvailable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    jListAvailable.addListSelectionListener(
        new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
            jListAvailable_valueChanged(e);
          }
        });
    jListAvailable.addMouseListener(mouseAdapter);
    // The custom renderer draws entries that are already selected as disabled.
    jListAvailable.setCellRenderer(new AvailableCellRenderer());
    jScrollPaneParameters.setMinimumSize(new Dimension(100, 113));
    jScrollPaneParameters.setPreferredSize(new Dimension(100, 113));
    jListParameters.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    jListParameters.addListSelectionListener(
        new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
            jListParameters_valueChanged(e);
          }
        });
    jListParameters.addMouseListener(mouseAdapter);
    jTextFieldParameterMaximum.setMinimumSize(new Dimension(60, 21));
    jTextFieldParameterMaximum.setPreferredSize(new Dimension(120, 21));
    jTextFieldParameterMaximum.setToolTipText(cn.maximumStr);
    jTextFieldParameterMaximum.setFocusAccelerator(cn.maximumMnemonic);
    jLabelParameterMaximum.setText(cn.maximumStr + ":");
    jLabelParameterMaximum.setAlignmentY((float) 0.0);
    jLabelParameterMaximum.setDisplayedMnemonic(cn.maximumMnemonic);
    jTextFieldParameterGuess2.setMinimumSize(new Dimension(60, 21));
    jTextFieldParameterGuess2.setPreferredSize(new Dimension(120, 21));
    // The guess fields use '1' and '2' as focus accelerators, matching the mnemonics shown on
    // their labels.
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
    jTextFieldParameterMinimum.setMinimumSize(new Dimension(60, 21));
    jTextFieldParameterMinimum.setPreferredSize(new Dimension(120, 21));
    jTextFieldParameterMinimum.setFocusAccelerator(cn.minimumMnemonic);
    jTextFieldParameterMinimum.setToolTipText(cn.minimumStr);
    jLabelParameterMinimum.setAlignmentY((float) 0.0);
    jLabelParameterMinimum.setText(cn.minimumStr + ":");
    jLabelParameterMinimum.setDisplayedMnemonic(cn.minimumMnemonic);
  }

  /**
   * Disables the remove button, the add button and all value fields until there is a selection,
   * then lists one label per user parameter. When cfi is not null, its parms are restored through
   * addParameter(OptParm), which skips any whose label is unknown or already selected.
   */
  public void initControls(CurveFitInfo cfi) {
    jButtonRemoveParameter.setEnabled(false);
    jButtonAddParameter.setEnabled(false);
    jLabelParameterGuess1.setEnabled(false);
    jLabelParameterGuess2.setEnabled(false);
    jLabelParameterMaximum.setEnabled(false);
    jLabelParameterMinimum.setEnabled(false);
    jTextFieldParameterGuess1.setEnabled(false);
    jTextFieldParameterGuess2.setEnabled(false);
    jTextFieldParameterMaximum.setEnabled(false);
    jTextFieldParameterMinimum.setEnabled(false);
    if (parent.doc != null) {
      params = parent.doc.getUserParams();
      if (params != null && !params.isEmpty()) {
        Iterator it = params.iterator();
        while (it.hasNext()) {
          elvimex.parm_info param = (elvimex.parm_info) it.next();
          String label = elvimex.ModelUtils.parm_name(parent.model, param.symidx);
          listModelAvailable.addElement(label);
        }
      }
    }
    // Selecting index 0 fires jListParameters_valueChanged, which loads that parameter into the
    // fields.
    if (jListParameters.getModel().getSize() != 0)
      jListParameters.setSelectedIndex(0);
    if (cfi == null)
      return;

    Iterator it = cfi.parms.iterator();
    while (it.hasNext()) {
      OptParm p = (OptParm) it.next();
      addParameter(p);
    }
  }

  /**
   * Enables Add only when an available entry is selected and not yet chosen. The repaint lets the
   * renderer grey out entries again. checkParametersOK lets the dialog react to the changed
   * selection.
   */
  private void initParameter() {
    Object selected = jListAvailable.getSelectedValue();
    jButtonAddParameter.setEnabled(!(selected == null || listModelParameters.contains(selected)));
    jListAvailable.repaint();
    parent.checkParametersOK();
  }

  /**
   * Restores a saved parameter and keeps the given OptParm object, so its stored min, guesses and
   * max survive. It returns without change on null, on a label missing from params, or on a label
   * already in paramSelected. It updates only paramSelected and the selected list; table columns
   * are added only by the no-argument addParameter.
   */
  private void addParameter(OptParm op) {
    if (op == null)
      return;
    String selected = op.getLabel();
    boolean found = false;
    Iterator it = params.iterator();
    while (it.hasNext()) {
      elvimex.parm_info param = (elvimex.parm_info) it.next();
      String label = elvimex.ModelUtils.parm_name(parent.model, param.symidx);
      if (label.equals(selected)) {
        found = true;
        break;
      }
    }
    if (!found)
      return; // shouldn't happen
    it = paramSelected.iterator();
    while (it.hasNext()) {
      OptParm p = (OptParm) it.next();
      if (p.getLabel().equals(selected))
        return; // shouldn't happen (already added)
    }

    paramSelected.addElement(op);
    listModelParameters.addElement(selected);
    initParameter();
  }

  /**
   * Adds the entry selected in the available list, creating a fresh OptParm from the matching
   * parm_info. For example, if "k1" is selected and paramSelected already holds "k1", it returns
   * before anything changes.
   */
  private void addParameter() {
    Object selected = jListAvailable.getSelectedValue();
    if (selected == null) {
      return;
    }
    boolean found = false;

    for (int i = 0; i < paramSelected.size(); i++) {
      OptParm op = paramSelected.elementAt(i);
      if (op.getLabel().equals(selected))
        return;
    }

    for (int k = 0; k < params.size(); k++) {
      elvimex.parm_info param = params.elementAt(k);
      String label = elvimex.ModelUtils.parm_name(parent.model, param.symidx);
      if (label.equals(selected)) {
        paramSelected.addElement(new OptParm(parent.model, param));
        found = true;
        break;
      }
    }
    if (found) {
      listModelParameters.addElement(selected);
      initParameter();
      // The last visible index is the new entry only while the whole list fits in view; changing
      // the selection commits the fields of the previously edited parameter first.
      jListParameters.setSelectedIndex(jListParameters.getLastVisibleIndex());
      // The label is the column identifier, so removeParameter can find the column again with
      // findColumn.
      userTableModel.addColumn(selected);
    }
  }

  /**
   * Removes the selected entry from paramSelected by label, from the list model by index, and from
   * the table by column name. With nothing selected the name is null, equals never matches, and
   * the method returns without change.
   */
  private void removeParameter() {
    int selected = jListParameters.getSelectedIndex();
    String name = (String) jListParameters.getSelectedValue();
    boolean found = false;
    Iterator it = paramSelected.iterator();
    while (it.hasNext()) {
      OptParm p = (OptParm) it.next();
      if (p.getLabel().equals(name)) {
        paramSelected.removeElement(p);
        found = true;
        break;
      }
    }
    if (!found)
      return;
    listModelParameters.remove(selected);
    initParameter();

    // Remove column
    int col = userTable.convertColumnIndexToView(userTableModel.findColumn(name));
    if (col >= 0)
      this.removeColumnAndData(userTable, col);
  }

  private void jListAvailable_valueChanged(ListSelectionEvent e) {
    Object selected = jListAvailable.getSelectedValue();
    jButtonAddParameter.setEnabled(!(selected == null || listModelParameters.contains(selected)));
  }

  /**
   * Handles a selection change in the selected list. It first parses the four fields into
   * currentFitParam. If a field does not parse, it selects the old entry again, highlights the bad
   * field and shows a message. Otherwise it enables the value controls only when something is
   * selected and loads that parameter's values.
   */
  private void jListParameters_valueChanged(ListSelectionEvent e) {
    JTextField jtf = null;
    Object selected = jListParameters.getSelectedValue();
    if (currentFitParam != null) {
      // Reached again through setSelectedValue in the catch block; with the same label it returns
      // at once, so the fields are not parsed twice.
      if (currentFitParam.getLabel().equals(selected)) {
        return;
      }
      // jtf always points at the field being parsed, so the catch block knows which one failed.
      // Example: minimum "1" and guess #1 "x" leave min already set to 1 when the exception stops
      // the rest.
      try {
        jtf = jTextFieldParameterMinimum;
        currentFitParam.setMin(Double.parseDouble(jTextFieldParameterMinimum.getText()));
        jtf = jTextFieldParameterGuess1;
        currentFitParam.setGuess1(Double.parseDouble(jTextFieldParameterGuess1.getText()));
        jtf = jTextFieldParameterGuess2;
        currentFitParam.setGuess2(Double.parseDouble(jTextFieldParameterGuess2.getText()));
        jtf = jTextFieldParameterMaximum;
        currentFitParam.setMax(Double.parseDouble(jTextFieldParameterMaximum.getText()));
      } catch (NumberFormatException ex) {
        ex.printStackTrace();
        jListParameters.setSelectedValue(currentFitParam.getLabel(), true);
        // If the old label is gone from the list, the selection cannot return to it; the code then
        // falls through and loads the new selection, and the text that failed to parse is dropped.
        if (currentFitParam.getLabel().equals(jListParameters.getSelectedValue())) {
          jtf.select(0, jtf.getText().length());
          jtf.requestFocus();
          JOptionPane.showMessageDialog(this, jtf.getText() + ": Symbol can not be used in this context", cn.appNameStr,
              JOptionPane.INFORMATION_MESSAGE);
          return;
        }
      }
    }
    jButtonRemoveParameter.setEnabled(selected != null);
    jLabelParameterGuess1.setEnabled(selected != null);
    jLabelParameterGuess2.setEnabled(selected != null);
    jLabelParameterMaximum.setEnabled(selected != null);
    jLabelParameterMinimum.setEnabled(selected != null);
    jTextFieldParameterGuess1.setEnabled(selected != null);
    jTextFieldParameterGuess2.setEnabled(selected != null);
    jTextFieldParameterMaximum.setEnabled(selected != null);
    jTextFieldParameterMinimum.setEnabled(selected != null);
    if (selected != null) {
      Iterator it = paramSelected.iterator();
      // If no OptParm has the selected label, currentFitParam stays null and the fields are
      // cleared below.
      currentFitParam = null;
      while (it.hasNext()) {
        OptParm p = (OptParm) it.next();
        if (p.getLabel().equals(selected)) {
          currentFitParam = p;
          break;
        }
      }
    } else
      currentFitParam = null;
    if (currentFitParam != null) {
      // String.valueOf(double) formats, for example, 1 as "1.0" and 0.5 as "0.5"; these strings
      // are what Double.parseDouble reads back later.
      jTextFieldParameterMinimum.setText(String.valueOf(currentFitParam.min()));
      jTextFieldParameterMaximum.setText(String.valueOf(currentFitParam.max()));
      jTextFieldParameterGuess1.setText(String.valueOf(currentFitParam.guess1()));
      jTextFieldParameterGuess2.setText(String.valueOf(currentFitParam.guess2()));
    } else {
      jTextFieldParameterMinimum.setText("");
      jTextFieldParameterMaximum.setText("");
      jTextFieldParameterGuess1.setText("");
      jTextFieldParameterGuess2.setText("");
    }
  }

  /**
   * A double click on the available list adds its selection; on the selected list it removes the
   * selection. The first click of the pair has already selected the item under the pointer.
   */
  private class MyMouseAdapter extends MouseAdapter {
    public void mouseClicked(MouseEvent e) {
      if (e.getClickCount() == 2) {
        if (e.getSource() == jListAvailable)
          addParameter();
        else if (e.getSource() == jListParameters)
          removeParameter();
      }
    }
  }

  /**
   * Entries already in listModelParameters are drawn disabled with normal colours, even when
   * selected, so they look unavailable; other entries use the list's selection colours when
   * selected. One label instance is reused for every cell, and setOpaque(true) is needed for the
   * background colour to be painted.
   */
  private class AvailableCellRenderer extends JLabel implements ListCellRenderer {
    public Component getListCellRendererComponent(
        JList list,
        Object value, // value to display
        int index, // cell index
        boolean isSelected, // is the cell selected
        boolean cellHasFocus) // the list and the cell have the focus
    {
      String s = value.toString();
      setText(s);
      setEnabled(list.isEnabled());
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
      setOpaque(true);
      return this;
    }
  }

  /**
   * Takes the view column out of the column model, then deletes its identifier and each row's cell
   * at the column's model index, so headers and rows stay the same width.
   */
  public void removeColumnAndData(JTable table, int vColIndex) {
    MyDefaultTableModel model = (MyDefaultTableModel) table.getModel();
    TableColumn col = table.getColumnModel().getColumn(vColIndex);
    int columnModelIndex = col.getModelIndex();
    Vector data = model.getDataVector();
    Vector colIds = model.getColumnIdentifiers();

    // Remove the column from the table
    table.removeColumn(col);

    // Remove the column header from the table model
    colIds.removeElementAt(columnModelIndex);

    // Remove the column data
    for (int r = 0; r < data.size(); r++) {
      Vector row = (Vector) data.get(r);
      row.removeElementAt(columnModelIndex);
    }
    model.setDataVector(data, colIds);

    // Correct the model indices in the TableColumn objects
    // by decrementing those indices that follow the deleted column
    Enumeration en = table.getColumnModel().getColumns();
    // Every remaining column at or past the removed model index drops by one; for example, with
    // columns at model indices 0, 1 and 2, removing index 1 turns index 2 into 1, which matches
    // the shortened rows.
    for (; en.hasMoreElements(); ) {
      TableColumn c = (TableColumn) en.nextElement();
      if (c.getModelIndex() >= columnModelIndex) {
        c.setModelIndex(c.getModelIndex() - 1);
      }
    }
    // Tells the table that the column structure changed, so the header and cells are rebuilt.
    model.fireTableStructureChanged();
  }

}
