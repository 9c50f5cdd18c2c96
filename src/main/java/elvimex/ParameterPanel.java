/*
 * Shows the document's visible model parameters in a sortable table, lets the user edit current
 * values or reset them to their originals, picks the integration method and runs the document.
 * refresh fills params with the parameters vis_parm accepts, and table row i reads parameter i
 * live from the model through its symidx, so a fire of a table event is enough to show outside
 * changes. Edits reach the model through MyTableModel.setValueAt, from either the text field's key
 * listener or the reset button, and then notify "repair" listeners. Preferences decide the number
 * format and whether an original-value column appears; saveMe and loadMe also write and read the
 * panel's parameter sets.
 */
package elvimex;

import WellaVan.Model;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterJob;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import utils.PrintPreview;
import utils.PrintableTable;
import utils.StringAsDoubleComparator;
import utils.UnsortingTableRowSorter;
import utils.math.ParseNumber;

public class ParameterPanel extends elvimex.DocPanel implements ItemListener, ActionListener, elvimex.MadonnaListener {

	static public String id = "elvimex.ParameterPanel";
    private BorderLayout mainLayout = new BorderLayout();
	private JPanel mainPanel = new JPanel();
    public JComboBox<String> imethodsComboBox;
    private PrintableTable dataTable;
	private MyTableModel dataModel = new MyTableModel();
	private JButton runButton;
	private JButton resetButton;
	private JTextField newValue;
    private boolean showOriginalValues = false;
	/**
	 * Number of fraction digits in the table format; somethingChanged replaces it from preferences
	 * during construction.
	 */
	private int precision = 5;
	private DecimalFormat tableFormat;
	private DecimalFormat editFormat;
    /**
     * Visible parameters in model row order, so a model row index is also an index here; null
     * until refresh runs.
     */
    public Vector<parm_info> params = null;
	private ElviMex app = ElviMex.app;
	private ParameterSetsPanel setsPanel;
	private boolean useExponentialNotation = false;
	private DecimalFormat decimalFormat;
	private DecimalFormat exponentialFormat;

	public ParameterPanel() throws Exception {
		super();
		setName(cn.parametersStr);
		set_title_suffix(cn.parametersStr);
		makeIconifiable = false;
		makeMaximizable = false;
		storeName = false;
		mp_which = MultiPanel.MP_RIGHT;
		// Must exist before jbInit, which adds it to the bottom of the layout only when it is
		// non-null.
		setsPanel = new ParameterSetsPanel(this);
		jbInit();
		// Watch for changes in Parameter Panel Preferences to Update Table Formating
		ElviMex.app.notifier.addMadonnaListener(this, elvimex.prefStrs.Parameters + "." + elvimex.prefStrs.ShowOriginalValues);
		ElviMex.app.notifier.addMadonnaListener(this, elvimex.prefStrs.Parameters + "." + elvimex.prefStrs.Precision);
		ElviMex.app.notifier.addMadonnaListener(this, elvimex.prefStrs.Parameters + "." + elvimex.prefStrs.UseExponentialNotation);
		// Builds the DecimalFormats that every cell needs; this has to follow jbInit because a
		// change of the original-values flag reconfigures the table's row sorter.
		somethingChanged(null);
		runButton.setVisible(true);
	}

	public void init() {
		refresh();
	}

	/**
	 * Setting the combo index fires itemStateChanged, which stays quiet here because the index
	 * already matches the model; the rebuilt params then line up with getValueAt's row numbers.
	 */
	public void refresh() {
		Model model = doc.getModel();
		int imeth = model.getimethod();
		imethodsComboBox.setSelectedIndex(imeth);
		int np = doc.get_nparms();
		params = new Vector<parm_info>();
		for (int i = 0; i < np; i++) {
			parm_info param = doc.get_parm_info(i);
			if (doc.vis_parm(param)) {
				params.addElement(param);
			}
		}
		dataTable.repaint();
        notifyModelChanged();
	}

    /**
     * The selection change reaches itemStateChanged, which pushes the new index into the document
     * when it differs from the model's.
     */
    public void setIntegrationMethod(String method) {
        imethodsComboBox.setSelectedItem(method);
    }

	public void closeIt() {
		ElviMex.app.notifier.removeMadonnaListener(this, "*");
		super.closeIt();
	}

	/**
	 * Rereads all three preferences on every call, with precision falling back to 4 when unset,
	 * and always rebuilds the formats; the table structure is only rebuilt when the
	 * original-values flag actually flips.
	 */
	public void somethingChanged(ActionEvent ae) {
		useExponentialNotation = ElviMex.app.prefs.getAsBoolean(elvimex.prefStrs.Parameters + "." + elvimex.prefStrs.UseExponentialNotation, false);
		precision = ElviMex.app.prefs.getAsInt(elvimex.prefStrs.Parameters + "." + elvimex.prefStrs.Precision, 4);
		boolean show = ElviMex.app.prefs.getAsBoolean(elvimex.prefStrs.Parameters + "." + elvimex.prefStrs.ShowOriginalValues, false);
		initFormatting();
		if (show != showOriginalValues) {
			showOriginalValues = show;
			// The column count changes. A structure change drops the sorter's comparators, so
			// they are set again.
			dataModel.fireTableStructureChanged();
			UnsortingTableRowSorter<?> sorter = (UnsortingTableRowSorter<?>) dataTable.getRowSorter();
			sorter.setComparator(1, new StringAsDoubleComparator());
			if (show)
				sorter.setComparator(2, new StringAsDoubleComparator());
		}
		invalidate();
		validate();
		repaint();
	}

	public Document getNotifyDocument() {
		return getDoc();
	}

	protected boolean isClosable() {
		return false;
	}

	public void setDoc(Document newdoc) {
		doc = newdoc;
	}

	/**
	 * With precision 5 the fixed pattern is "#######0.#####", so 3.14159265 shows as "3.14159";
	 * the exponential pattern is "0.0###E0" (precision minus 2 extra digits), so 12345.678 shows
	 * as "1.2346E4". At precision 2 or less no extra digit is added and the pattern stays "0.0E0".
	 */
	private void initFormatting() {
		String dfstr = "#######0.";
		for (int i = 0; i < precision; i++)
			dfstr += "#";
		decimalFormat = new DecimalFormat(dfstr, new DecimalFormatSymbols(Locale.US));
		dfstr = "0.0";
		for (int i = 0; i < precision-2; i++)
			dfstr += "#";
		dfstr = dfstr + "E0";
		exponentialFormat = new DecimalFormat(dfstr, new DecimalFormatSymbols(Locale.US));
		// The edit format follows the notation preference: the same exponential pattern, or a
		// fixed pattern with many optional digits on each side.
		if (useExponentialNotation)
			editFormat = new DecimalFormat(dfstr, new DecimalFormatSymbols(Locale.US));
		else
			editFormat = new DecimalFormat("############################################################0.############################################################", new DecimalFormatSymbols(Locale.US));
	}


    /**
     * Double.toString uses E notation for magnitudes below 1e-3 or from 1e7 up, and such values
     * get the exponential format even when the preference is off; for example 1.0E-7 would round
     * to "0" in the fixed format but shows as "1.0E-7".
     */
    public String formatForTable(Double d) {
		String t = d.toString();
		if (!t.contains("E") && !useExponentialNotation) {
			return decimalFormat.format(d);
		} else {
			return exponentialFormat.format(d);
		}
	}


	private String formatForEditing(Double d) {
		return editFormat.format(d);
	}


    /**
     * Returns new parm_info entries in input order, keyed by symidx, each holding either the
     * parameter's default dfl or the model's current value.
     */
    public Vector<parm_info> makeCopy(Vector<parm_info> params, boolean useDefault) {
		Vector<parm_info> copy = new Vector<parm_info>();
		for (int i = 0; i < params.size(); i++) {
			parm_info p = params.elementAt(i);
			Model model = doc.getModel();
			double value;
			if (useDefault) {
				value = p.dfl;
			} else {
				value = model.getparam(p.symidx);
			}
			parm_info pc = new parm_info(p.symidx, value);
			copy.add(pc);
		}
		return copy;
	}

	/**
	 * Run executes one document run, repairs it and re-applies the sliders panel's current
	 * visibility. Reset writes each selected row's original value back through the table model, so
	 * every row gets the same model update and notification as a typed edit.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			if (ae.getSource() == runButton) {
				doc.run_single();
                doc.repair();
                boolean slidersOn = doc.slidersVisible();
                doc.showSlidersPanel(slidersOn);
			} else if (ae.getSource() == resetButton) {
				int[] rows = dataTable.getSelectedRows();
				javax.swing.table.TableModel tm = dataTable.getModel();
				for (int i = 0; i < rows.length; i++) {
					// Selected rows are view indices; with sorting active they must be mapped to
					// model rows before indexing params.
					int row = dataTable.convertRowIndexToModel(rows[i]);
					Double cur = ParseNumber.parseDoubleValue((tm.getValueAt(row,1)).toString());		// Current Value
					// The exact original value: column 2 holds it rounded to the display precision.
					Double orig = params.elementAt(row).dfl; 	// Original Value
					// Passing a Double takes setValueAt's Double branch, so the exact default is
					// stored rather than a rounded display string.
					tm.setValueAt(orig,row,1);
					// With several rows selected, the text field ends up showing the last row's
					// original.
					newValue.setText(orig.toString());
				}
				// Every selected row now equals its original, so there is nothing left to reset.
				resetButton.setEnabled(false);
				dataTable.repaint();
                doc.setDirty(true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Column 0 is the name, column 1 the current value, column 2 the original value, and only the
	 * current value is editable. Values are computed on each call and returned as formatted
	 * strings, which is why the sorter uses string-as-double comparators.
	 */
	public class MyTableModel extends AbstractTableModel {

		String[] columnNames = { cn.nameStr, cn.valueStr, cn.originalStr };

		public String getColumnName(int col) {
			return columnNames[col].toString();
		}

		/**
		 * Decides from row 0; since each existing column returns a String, the class is String
		 * when a row exists and Object when there are none.
		 */
		public Class getColumnClass(int columnIndex) {
			Object o = getValueAt(0, columnIndex);
			if (o == null)
				return Object.class;
			return o.getClass();
		}

		public boolean isCellEditable(int row, int col) {
			if (col == 1)
				return true;
			return false;
		}

		public int getColumnCount() {
			if (showOriginalValues)
				return 3;
			return 2;
		}

		/**
		 * Counts the document's visible parameters rather than params.size(); rows beyond params
		 * answer null, as happens before the first refresh.
		 */
		public int getRowCount() {
			return doc == null ? 0 : doc.get_nvisparms();
		}

		/**
		 * Column 2 is answered even when the column is hidden, which lets setResetButton compare
		 * against the original in either layout.
		 */
		public Object getValueAt(int row, int col) {
			if (doc == null)
				return null;
			try {
				Model model = doc.getModel();
				parm_info param = null;
				if (params != null && row < params.size())
					 param = params.elementAt(row);
				if (param == null)
					return null;
				double curValue = model.getparam(param.symidx);
				String formattedValue = formatForTable(curValue);
				String formattedOriginalValue = formatForTable(param.dfl);
				// A state variable's initial value reads like "INIT x", and " *" is appended
				// whenever the current value differs exactly from dfl, e.g. "INIT x *".
				if (col == 0) {				// Parameter Name
					String s = new String();
					if (model.isvar(param.symidx))
						s += ("INIT "); 	// indicate this parameter is an initial value
					s += model.getname(param.symidx);
					if (curValue != param.dfl)
						s += " *";			// indicate this parameter has been modified
					return s;
				} else if (col == 1) {		// Current Value
					return formattedValue;
				} else if (col == 2) {		// Original Value
					if (param == null)
						return null;
					return formattedOriginalValue;
				}
			} catch (Exception ex) {
				app.debug.report(ex);
				return null;
			}
			return null;
		}

		/**
		 * Accepts a String from the text field or a Double from the reset button. Text that
		 * Double.parseDouble rejects, such as a half-typed "-", is dropped by the empty catch and
		 * the model keeps its value.
		 */
		public void setValueAt(Object value, int row, int col) {
			if (doc == null)
				return;
			if (col == 1) { 				// Current Value
				try {
					Model model = doc.getModel();
					parm_info param = null;
					if (row < params.size())
						param = params.elementAt(row);
					if (param != null) {
						double d = 0;
						if (value instanceof String)
							d = Double.parseDouble(((String)value));
						else if (value instanceof Double)
							d = ((Double)value).doubleValue();
						// Marks the document dirty only when the value differs from the original;
						// typing the original back does not clear it.
						if (d != param.dfl)
							doc.setDirty(true);
						model.setParam(param.symidx, d);
                        elvimex.ElviMex.app.notifier.notifyAllListeners(doc, "repair");
					    fireTableCellUpdated(row, col);
						// Re-evaluates the reset button for the edited row alone.
						setResetButton(row);
					}
				} catch (NumberFormatException e) {
				} catch (Exception ex) {
					app.debug.report(ex);
				}
			}
		}

		/**
		 * Only touches the reset button when the given model row is among the current selection.
		 */
		public void setResetButtonIfSelected(int row) {
			int[] rows = dataTable.getSelectedRows();
			for (int i = 0; i < rows.length; i++) {
				if (dataTable.convertRowIndexToModel(rows[i]) == row) {
					setResetButton(row);
					return;
				}
			}
		}

		/**
		 * Takes view indices and enables reset when any row's displayed current value differs from
		 * its displayed original. Because the comparison is on formatted strings, at precision 5 a
		 * value of 1.000001 against an original of 1.0 gives "1" twice and counts as unchanged.
		 */
		public void setResetButton(int[] rows) {
			boolean changed = false;
			for (int row : rows) {
				row = dataTable.convertRowIndexToModel(row);
				Object value = getValueAt(row, 1);
				Object origValue = getValueAt(row, 2);
				String str1 = cn.emptyStr;
				String str2 = cn.emptyStr;
				if (value instanceof Double) {
					str1 = value.toString();
					str2 = origValue.toString();
				} else if (value instanceof String) {
					str1 = (String) value;
					str2 = origValue.toString();
				}
				if (!str1.equals(str2))
					changed = true;
			}
			resetButton.setEnabled(changed);
		}

		/**
		 * Takes a model row index and compares the formatted current and original values of that
		 * row only.
		 */
		public void setResetButton(int row) {
			Object value = getValueAt(row, 1);
			Object origValue = getValueAt(row, 2);
			boolean changed = true;			// assume its changed
			String str1 = cn.emptyStr;
			String str2 = cn.emptyStr;
			if (value instanceof Double) {
				str1 = value.toString();
				str2 = origValue.toString();
				changed = !str1.equals(str2);
			} else if (value instanceof String) {
				str1 = (String) value;
				str2 = origValue.toString();
				changed = !str1.equals(str2);
			}
			resetButton.setEnabled(changed);
		}
	}

	/**
	 * Brings the combo box back in line with the model and makes every cell re-read its value.
	 */
	public void notifyModelChanged() {
		if (doc != null) {
			if (imethodsComboBox != null) {
				int imethod = doc.getModel().getimethod();
				imethodsComboBox.setSelectedIndex(imethod);
			}
			if (dataModel != null) { 		// update the data table
				dataModel.fireTableDataChanged();
				dataTable.invalidate();
				dataTable.repaint();
			}
		}
	}

	/**
	 * Builds a three-row grid: the run button, then the method combo spanning three columns, then
	 * the reset button beside the value field, followed by the table and the sets panel.
	 */
	private void jbInit() {
		runButton = new JButton(cn.runStr);
		runButton.addActionListener(this);
		runButton.setMargin(new Insets(2, 0, 0, 0));
		Dimension dim = runButton.getPreferredSize();
		dim.width = 70;					// Ensure run buttons are all the same size
		runButton.setMinimumSize(dim);
		runButton.setPreferredSize(dim);
		resetButton = new JButton(cn.resetStr);
		resetButton.setMargin(new Insets(2, 0, 0, 0));
		resetButton.setText(cn.resetStr);
		resetButton.addActionListener(this);
		resetButton.setEnabled(false);
		resetButton.setMinimumSize(dim);
		resetButton.setPreferredSize(dim);
		newValue = new JTextField();
		dim = newValue.getPreferredSize();
		newValue.setMinimumSize(new Dimension(110, dim.height+2));
		newValue.setPreferredSize(new Dimension(110, dim.height+2));
		imethodsComboBox = new JComboBox<String>(ElviMex.integrationMethods);
		if (ElviMex.app.isRunningOnWindows()) {
			imethodsComboBox.setMinimumSize(new Dimension(80, dim.height));
			imethodsComboBox.setPreferredSize(new Dimension(150, dim.height));
		} else {
			imethodsComboBox.setMinimumSize(new Dimension(80, 20));
			imethodsComboBox.setPreferredSize(new Dimension(150, 20));
		}
		imethodsComboBox.setMaximumRowCount(20);
		imethodsComboBox.setActionMap(null);
		imethodsComboBox.addItemListener(this);

		setLayout(mainLayout);
        setBackground(Color.lightGray);
		add(mainPanel, BorderLayout.NORTH);
		if (ElviMex.app.isRunningOnWindows())
			mainPanel.setBorder(new EmptyBorder(3, 6, 3, 6));
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.insets = new Insets(3, 0, 3, 0);
		// Initialize Main Panel
        mainPanel.setLayout(new GridBagLayout());
        c.weightx = 0.5;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        mainPanel.add(runButton,c);
        c.weightx = 0.5;
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
		// Windows gets tighter horizontal and looser vertical padding around the combo.
		int dx = 2, dy = 4; 				// padding
		if (ElviMex.app.isRunningOnWindows()) {
			dx = 1;
			dy = 6;
		}
		c.insets = new Insets(dy, dx, dy, dx);// give more padding to the "extra" combo box
		c.ipady = 1; 						// make this component tall
		mainPanel.add(imethodsComboBox,c);
		c.ipady = 0;
		c.insets = new Insets(3, 0, 3, 0);
        c.weightx = 0.5;
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        mainPanel.add(resetButton,c);
        c.weightx = 1.0;
        c.gridx = 1;
        c.gridy = 2;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        // RELATIVE overrides the gridx set just above, placing the field right after the reset
        // button in the same row.
        c.gridx = GridBagConstraints.RELATIVE;
		if (ElviMex.app.isRunningOnWindows())
			dx = 1;
		else
			dx = 6;
		c.insets = new Insets(3,0,3,dx);
        mainPanel.add(newValue,c);

		// Initialize Table used to display Parameter Names and Values
		dataModel = new MyTableModel();
		dataTable = new PrintableTable(dataModel);
		// Cells are formatted strings, so the value columns need numeric comparators; column 2
		// only exists when original values are shown, and somethingChanged adds its comparator
		// later if that changes.
		UnsortingTableRowSorter<MyTableModel> sorter = new UnsortingTableRowSorter<MyTableModel>(dataModel);
		sorter.setComparator(1, new StringAsDoubleComparator());
		if (dataModel.getColumnCount() > 2)
			sorter.setComparator(2, new StringAsDoubleComparator());
		dataTable.setRowSorter(sorter);
		dataTable.setPreferredScrollableViewportSize(new Dimension(50,50));
		dataTable.setMinimumSize(new Dimension(50,50));
		dataTable.setRowSelectionAllowed(true);
		dataTable.addMouseListener(new TableMouseListener());
		ListSelectionModel colSM = dataTable.getSelectionModel();
		colSM.addListSelectionListener(new MyListSelectionListener(dataTable));
		JScrollPane scrollPane = new JScrollPane(dataTable);
		add(scrollPane, BorderLayout.CENTER);

		if (setsPanel != null) {
			add(setsPanel, BorderLayout.SOUTH);
		}
		this.setMinimumSize(new Dimension(140, 200));
		setPreferredSize(new Dimension(200, 360));
	}

	public void setParameterSetsVisible(boolean on) {
		setsPanel.setVisible(on);
	}

	public boolean getParameterSetsVisible() {
		boolean vis = false;
		if (setsPanel != null) {
			vis = setsPanel.isVisible();
		}
		return vis;
	}

    /**
     * Every click re-checks the reset button against the selection; a double-click moves focus to
     * the value field with its text selected so typing replaces it.
     */
    private class TableMouseListener extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			dataModel.setResetButton(dataTable.getSelectedRows());
			if (e.getClickCount() >= 2) { 	// A double-click?
				newValue.requestFocus();
				newValue.selectAll();
			}
		}
	}

	/**
	 * Fills the value field from the lowest selected row and installs, only once, a key listener
	 * that writes the field's text into that row. Because minSelected and tableModel are fields
	 * updated on each selection, the single listener always targets the latest selection, and only
	 * one row is edited even when several are selected.
	 */
	class MyListSelectionListener implements ListSelectionListener {
		JTable table;
		int minSelected;
		int maxSelected;
		MyTableModel tableModel;
		boolean keyListenerAdded = false;

		MyListSelectionListener(JTable table) {
			this.table = table;
		}

		public void valueChanged(ListSelectionEvent e) {
			if (e.getValueIsAdjusting())
				return;
			ListSelectionModel lsm = (ListSelectionModel) e.getSource();
			if (lsm.isSelectionEmpty())
				return;
			// Both ends are view indices mapped to model rows, so minSelected is the model row of
			// the lowest selected view row.
			minSelected = table.convertRowIndexToModel(lsm.getMinSelectionIndex());
			maxSelected = table.convertRowIndexToModel(lsm.getMaxSelectionIndex());
			String str = cn.emptyStr;					// initial value of newValue text field
			tableModel = (MyTableModel)table.getModel();
			Object value = tableModel.getValueAt(minSelected, 1);
			if (value instanceof Double)
				str = value.toString();
			else if (value instanceof String)
				str = (String) value;
			// Set the Reset button depending on whether any of the selected rows have changed
			tableModel.setResetButton(lsm.getSelectedIndices());
			if (minSelected == maxSelected) { 			// only one row selected
				newValue.requestFocus();	// Put cursor into newValue
			}
			String formattedString = "";
			try {
				// Column 1 already holds the table-rounded string, so the field shows that rounded
				// value in edit format; strings like "1.0E-7" parse as well.
				Double d = Double.parseDouble(str);
				formattedString = formatForEditing(d);
			} catch (NumberFormatException nfe) {
				formattedString = "";
			}
			newValue.setText(formattedString);
			if (keyListenerAdded)
				return;
			keyListenerAdded = true;
			newValue.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent event) {
					String tempStr = newValue.getText();
					// Runs on every key release, arrow keys included, and each parseable text
					// updates the model and notifies "repair".
					setValue(tempStr);
					table.repaint();
				}
			});
		}

		private void setValue(String value) {
			tableModel.setValueAt(value, minSelected, 1);	// Set the value in the Table approparte cell
		}
	}




	/**
	 * Forwards the method only when the combo and model disagree, so the combo updates done by
	 * refresh and notifyModelChanged do not call set_imethod again, and the deselect and select
	 * events of one change result in at most one call.
	 */
	public void itemStateChanged(ItemEvent ie) {
		try {
			if (ie.getSource().equals(imethodsComboBox) && doc != null) {
				int imethod = doc.getModel().getimethod();
				int guiImethod = imethodsComboBox.getSelectedIndex();
				if (imethod != guiImethod) {
					doc.set_imethod(guiImethod);
				}
			}
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	}

	/**
	 * Any symbol change refreshes the whole table, whatever index is given.
	 */
	public void update(int symidx) {
		notifyModelChanged();
	}

	public boolean canSave() { return true; }

	/**
	 * Writes the panel's opening tag, the DocPanel data, a ParamSets block with every set except
	 * the equations set, and the closing tag; loadMe expects the same nesting.
	 */
	public void saveMe(BufferedWriter bw) throws IOException, Exception {
		bw.write(getIdInBracketsNl());
		super.saveMe(bw);		// save the stuff relative to the DocPanel
		if (setsPanel != null) {
			bw.write("<ParamSets>" + "\n");
			for (int i = 0; i < setsPanel.paramSets.size(); i++) {
				ParamSet ps = setsPanel.paramSets.elementAt(i);
				String name = ps.getName();
				// Don't save the Equations Param Set
				if (!name.equals(ParameterSetsPanel.equationSetName)) {
					ps.saveMe(bw);
				}
			}
			bw.write("</ParamSets>" + "\n");
		}
		bw.write(getNotIdInBracketsNl());
	}

	public void updateEquationParamSet() {
	    if (setsPanel != null) {
			setsPanel.updateEquationParamSet();
	    }
	}

	/**
	 * Reads up to the closing ParamSets tag, and running out of input throws ParseException with
	 * the reader's line number. A set named like an existing one replaces it, a new set named
	 * "default" is dropped, and any other set is added.
	 */
	private void loadParamSets(LineNumberReader br) throws IOException, Exception {
		for (;;) {
			String line = br.readLine();
			if (line == null) {					// end-of-file?
				throw new ParseException( ""+br.getLineNumber());
			}
			if (line.startsWith("<ParamSet>")) {
				if (setsPanel != null) {
					ParamSet ps = new ParamSet(doc);
					// The ParamSet consumes its own lines, so this loop resumes after the set.
					ps.loadMe(br);

					ParamSet ps2 = setsPanel.findParamSet(ps.getName());
					// replace an existing set of the same name
					if (ps2 != null) {
						setsPanel.replaceParamSet(ps, ps.getName());
					// skip over previous default set
					} else if (ps.getName().equals("default")) {
						;
					} else {
						setsPanel.addParamSet(ps);
					}
				}
			} else if (line.startsWith("</ParamSets>")) {
				break;
			}
		}
	}

	/**
	 * Dispatches on line prefixes until the panel's closing tag; other lines are skipped, and end
	 * of input throws ParseException.
	 */
	public void loadMe(LineNumberReader br) throws IOException, IllegalAccessException, InstantiationException, ParseException, ClassNotFoundException, Exception {
		for (;;) {
			String line = br.readLine();
			if (line == null) {						// end-of-file?
				throw new ParseException( ""+br.getLineNumber());
			} else if (line.startsWith("<DocPanel>")) {
				super.loadMe(br);
			} else if (line.startsWith("<ParamSets>")) {
				loadParamSets(br);
			} else if (line.startsWith(getNotIdInBrackets()))
				break;	// end-of ParameterPanel read in
		}
	}


	public boolean canExport() { return true; }

	/**
	 * Returns when the dialog is cancelled and appends ".txt" when the chosen name lacks it before
	 * writing the table as text.
	 */
	public void saveAs() {
		try {
			String dir = ElviMex.app.lastSaveDir;
			FileDialog dlg = new FileDialog(ElviMex.app, "Export Table as Text", FileDialog.SAVE);
			dlg.setFilenameFilter(new elvimex.EqFilenameFilter());
			dlg.setDirectory(dir);
			dlg.setVisible(true);
			if (dlg.getFile() == null)
				return; // user cancelled
			String path = new File(dlg.getDirectory(), dlg.getFile()).getPath();
			File file = new File(path);
			if (file != null) {
				if (!file.getName().endsWith(".txt"))
					file = new File(file.getAbsolutePath()+".txt");
				BufferedWriter bw = new BufferedWriter(new FileWriter(file));
				dataTable.saveMe(bw, true);
				bw.close();
			}
		} catch (IOException io) {
			app.debug.report(io);
		}
	}

	public boolean canPrint() { return true; }

	/**
	 * Runs the print dialog and the printing on a separate thread so the caller is not blocked;
	 * print errors go to the debug reporter.
	 */
	public void print() {
		Thread printThread = new Thread() {
			public void run() {
				PrinterJob job = ElviMex.app.getPrinterJob();
				job.setPrintable(dataTable);
				if (job.printDialog()) {
					try {
						job.print();
					} catch (Exception ex) {
						app.debug.report(ex);
					}
				}
			}
		};
		printThread.start();
	}

	public void printPreview() {
		new PrintPreview(ElviMex.app, ElviMex.app.getPrinterJob(), ElviMex.app.getPageFormat(), dataTable, getName()+" - Print Preview", false);
	}

	public void undoFinished() {  }

	public void redoFinished() {  }
}
