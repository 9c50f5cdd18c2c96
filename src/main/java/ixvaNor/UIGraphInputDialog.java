/*
 * Shows a modal dialog where the user edits a sampled curve for an equation of the form name =
 * graph(formula), and returns the result as text. The points live in a GidData object that the
 * dialog observes. Table edits, axis-bound fields, the point-count field, file loading and initial
 * parsing all change or replace that object. When it notifies, update() copies its bounds back
 * into the dialog's mirror fields and text fields, then refreshes the table and graph. Callers
 * read ok, getVarName, getFormula or getFullGraphStr once the modal dialog has been disposed.
 */
package ixvaNor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import elvimex.ElviMex;
import elvimex.cn;

/**
 * xmin, xmax, ymin, ymax and numElements mirror the current data array, and the text fields
 * display them. Every panel reads dataArray through this enclosing instance, so replacing the
 * array is visible to all of them.
 */
public class UIGraphInputDialog extends JDialog implements Observer, ActionListener {
	private int numElements = 21;
	private int xmin = 0;
	private int xmax = 100;
	private int ymin = 0;
	private int ymax = 100;
	private GidData dataArray;

	private ModelPanel parent;

	private static final int frameWidth = 600;
	private static final int frameHeight = 400;
	private static final String loadDataStr = "Load Data";
	private static final String saveDataStr = "Save Data";
	private static final String exitStr = "Exit";
	private DataPanel dataPanel;
	private GraphPanel graphPanel;
	/**
	 * Set to true only by handleOkButton after both fields pass validation; cancel, Exit and
	 * closing the window leave it false.
	 */
	public boolean ok = false;
	private final JTextField varNameField;
	private final JTextField formulaField = new JTextField();
	private FileDialog openFileDialog;
	private FileDialog saveFileDialog;
	private JLabel numPointsLabel;
	private IntTextField xminTextField;
	private IntTextField xmaxTextField;
	private IntTextField yminTextField;
	private IntTextField ymaxTextField;
	private IntTextField numPointsTextField;
	private GidGraph myGraph;
	private JButton loadButton;
	private JButton okButton;
	private JButton saveButton;
	private JButton cancelButton;

	/**
	 * Because the dialog is modal, setVisible(true) blocks the caller until exitAction disposes
	 * the dialog.
	 */
	public UIGraphInputDialog(final ModelPanel parent, final String graphStr
			, final String varName, final String formula) {
		super();
		varNameField = new JTextField();
		setModal(true);
		initGraphInputDialog(parent, graphStr, varName, formula);
	}

	public void enableEditVarName(final boolean on) {
		varNameField.setEditable(on);
	}

	public void enableEditFormula(final boolean on) {
		formulaField.setEditable(on);
	}

	/**
	 * Order matters here: initDataArray must run before the panels are built, because the table
	 * model, the graph and the IntTextFields (created inside GraphPanel) read dataArray and the
	 * parsed bounds.
	 */
	private void initGraphInputDialog(final ModelPanel parent, final String graphStr
			, final String varName, final String formula) {
		this.addWindowListener(new MyWindowAdapter());

		this.parent = parent;
		setTitle(cn.graphInputDialogStr);

		setBackground(Color.white);
		setFont(new Font("Dialog", Font.BOLD, 11));
		setLayout(new BorderLayout());

		initDataArray(graphStr);
		final Insets insets = getInsets();
		// This size is only provisional; it is replaced below and again by the bounds set in
		// setVisible.
		setSize(insets.left + insets.right + frameWidth, insets.top + insets.bottom + frameHeight);

		dataPanel = new DataPanel(this);
		add(dataPanel, BorderLayout.EAST);
		graphPanel = new GraphPanel(this);
		add(graphPanel, BorderLayout.CENTER);

		final JPanel comPanel = new JPanel();
		final GridLayout gridLayout = new GridLayout(1, 1);
		comPanel.setLayout(gridLayout);
		final ButtonPanel buttonPanel = new ButtonPanel(this);
		// The grid starts at 1x1 and is switched to two rows before anything is added, so the
		// equation row sits above the button row.
		gridLayout.setRows(2);
		final JPanel varPanel = new JPanel();
		varPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		varPanel.add(new JLabel("equation: "));
		varPanel.add(varNameField);
		varNameField.setPreferredSize(new Dimension(100, 23));
		varNameField.setText(varName);
		varPanel.add(new JLabel(" = "));
		varPanel.add(formulaField);
		formulaField.setPreferredSize(new Dimension(200, 23));
		formulaField.setText(formula);
		comPanel.add(varPanel);
		comPanel.add(buttonPanel);
		add(comPanel, BorderLayout.SOUTH);

		setSize(frameWidth, frameHeight);
		// The observer is registered last, because update() writes to text fields that only exist
		// once GraphPanel has been built.
		dataArray.addObserver(this);
		setResizable(true);
		ok = false;
	}

	/**
	 * If the name or the formula is empty, a message is shown, focus moves to the empty field and
	 * the dialog stays open; otherwise ok is set and the dialog is disposed.
	 */
	private void handleOkButton() {
		if (varNameField != null) {
			final String varName = getVarName();
			if (varName == null || varName.length() == 0) {
				JOptionPane.showMessageDialog(null, "Set the variable name.", cn.errorStr, JOptionPane.INFORMATION_MESSAGE);
				varNameField.requestFocus();
				return;
			}
		}
		if (formulaField != null) {
			final String formula = getFormula();
			if (formula == null || formula.length() == 0) {
				JOptionPane.showMessageDialog(null, "Set the formula.", cn.errorStr, JOptionPane.INFORMATION_MESSAGE);
				formulaField.requestFocus();
				return;
			}
		}
		ok = true;
		exitAction();
	}

	/**
	 * Button commands are matched case-insensitively first; axis and count fields are recognised
	 * by event source when Enter is pressed in them.
	 */
	public void actionPerformed(final ActionEvent ae) {
		final String command = ae.getActionCommand();
		if (command.equalsIgnoreCase(loadDataStr)) {
			loadData();
		} else if (command.equalsIgnoreCase(saveDataStr)) {
			saveData();
		} else if (command.equalsIgnoreCase(exitStr)) {
			exitAction();
		} else if (command.equalsIgnoreCase(cn.okStr)) {
			handleOkButton();
		} else if (command.equalsIgnoreCase(cn.cancelStr)) {
			exitAction();
		} else if (ae.getSource().equals(numPointsTextField)) {
			// Valid counts are 6 to 1001. Bad text is ignored, and the field is then rewritten
			// from numElements, so entering 3 with 21 points just shows 21 again.
			final String s = numPointsTextField.getText();
			try {
				final int val = Integer.valueOf(s).intValue();
				if (val != numElements && val >= 6 && val <= 1001) {
					changeNumElements(val);
				}
			} catch (final Exception e) {
			}
			numPointsTextField.requestFocus();
			numPointsTextField.setText(numElements + "");
		} else if (ae.getSource().equals(xminTextField)) {
			final String s = xminTextField.getText();
			try {
				// A new xmin must be below xmax and differ from the current value; it is clamped
				// at -99999. With xmax 100, entering 150 is rejected and the field reverts to the
				// mirror value.
				int val = Integer.valueOf(s).intValue();
				if (val < xmax && val != xmin) {
					if (val < -99999) {
						val = -99999;
					}
					dataArray.rescaleX(val, xmax);
				}
			} catch (final Exception e) {
			}
			xminTextField.requestFocus();
			xminTextField.setText(xmin + "");
		} else if (ae.getSource().equals(xmaxTextField)) {
			final String s = xmaxTextField.getText();
			try {
				// A new xmax must exceed xmin and is capped at 999999 before rescaling.
				int val = Integer.valueOf(s).intValue();
				if (val > xmin && val != xmax) {
					if (val > 999999) {
						val = 999999;
					}
					dataArray.rescaleX(xmin, val);
				}
			} catch (final Exception e) {
			}
			xmaxTextField.requestFocus();
			xmaxTextField.setText(xmax + "");
		} else if (ae.getSource().equals(yminTextField)) {
			final String s = yminTextField.getText();
			try {
				int val = Integer.valueOf(s).intValue();
				// Same rule for the y axis: the new minimum must stay below ymax and is clamped at
				// -99999.
				if (val < ymax && val != ymin) {
					if (val < -99999) {
						val = -99999;
					}
					dataArray.rescaleY(val, ymax);
				}
			} catch (final Exception e) {
			}
			yminTextField.requestFocus();
			yminTextField.setText(ymin + "");
		} else if (ae.getSource().equals(ymaxTextField)) {
			final String s = ymaxTextField.getText();
			try {
				int val = Integer.valueOf(s).intValue();
				// The new maximum must exceed ymin and is capped at 999999.
				if (val > ymin && val != ymax) {
					if (val > 999999) {
						val = 999999;
					}
					dataArray.rescaleY(ymin, val);
				}
			} catch (final Exception e) {
			}
			ymaxTextField.setText(ymax + "");
			ymaxTextField.requestFocus();
		}
	}

	/**
	 * Presents the live points as an x/y table; each cell is formatted text, and the row count
	 * comes from whatever array is current.
	 */
	class MyTableModel extends AbstractTableModel {
		private final String[] columnNames = {"x", "y"};

		DecimalFormat fm1;

		private MyTableModel() {
			// US symbols force '.' as the decimal separator in every locale, and the pattern keeps
			// at most four decimals: 12.345678 shows as 12.3457 and 5.0 shows as 5.
			fm1 = new DecimalFormat("#######0.####", new DecimalFormatSymbols(Locale.US));
		}

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public int getRowCount() {
			return dataArray.numElements;
		}

		@Override
		public String getColumnName(final int col) {
			return columnNames[col];
		}

		@Override
		public Object getValueAt(final int row, final int col) {
			final String str;
			if (col == 0) {
				str = fm1.format(dataArray.gidData[row].x);
			} else {
				str = fm1.format(dataArray.gidData[row].y);
			}
			return str;
		}

		/**
		 * The editor returns a Double, or the old String when parsing fails; in that case the cast
		 * throws and is swallowed, so nothing changes. A successful edit marks the point checked,
		 * which decides whether it is saved and whether it survives a point-count change, and
		 * redraws the graph directly.
		 */
		@Override
		public void setValueAt(final Object value, final int row, final int col) {
			//noinspection EmptyCatchBlock
			try {
				final Double val = (Double) value;
				if (col == 0) {
					dataArray.gidData[row].x = val.doubleValue();
				} else {
					dataArray.gidData[row].y = val.doubleValue();
				}
				dataArray.gidData[row].checked = true;
				fireTableCellUpdated(row, col);
				myGraph.update(null, null);
			} catch (final Exception e) {
			}
		}

		@Override
		public boolean isCellEditable(final int row, final int col) {
			// Only y can be edited; x positions come from the data array's range.
			if (col == 1) {
				return true;
			}
			return false;
		}

	}

	/**
	 * Text-field editor for the y column; it converts the edited text to a Double on commit.
	 */
	public class MyTableCellEditor extends AbstractCellEditor implements TableCellEditor {
		// This is the component that will handle the editing of the cell value
		JComponent component = new JTextField();
		/**
		 * The cell text at the start of editing, returned unchanged if the new text is not a
		 * number.
		 */
		String oldValue;

		@Override
		public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int rowIndex, final int vColIndex) {
			// Configure the component with the specified value
			oldValue = (String) value;
			((JTextField) component).setText((String) value);
			((JTextField) component).select(0, 9999);

			// Return the configured component
			return component;
		}

		@Override
		public Object getCellEditorValue() {
			//noinspection EmptyCatchBlock
			try {
				final String str = ((JTextField) component).getText();
				return Double.parseDouble(str);
			} catch (final NumberFormatException nfe) {
				return oldValue;
			}
		}
	}

	/**
	 * East-side table of points, with the custom editor installed on column 1 only.
	 */
	class DataPanel extends JPanel {
		public JTable table;
		UIGraphInputDialog parent;
		public MyTableModel tableModel;
		JScrollPane scrollPane;

		public DataPanel(final UIGraphInputDialog parent) {
			super();
			this.parent = parent;
			setLayout(new BorderLayout());
			setBackground(Color.green);
			tableModel = new MyTableModel();
			table = new JTable(tableModel);
			table.setPreferredScrollableViewportSize(new Dimension(400, 80));
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.setCellSelectionEnabled(true);
			table.setColumnSelectionAllowed(true);
			table.setRowSelectionAllowed(true);
			final int vColIndex = 1;
			final TableColumn col = table.getColumnModel().getColumn(vColIndex);
			col.setCellEditor(new MyTableCellEditor());
			scrollPane = new JScrollPane(table);
			add(scrollPane, BorderLayout.CENTER);
		}

		@Override
		public Dimension getPreferredSize() {
			// A fixed width keeps the table a narrow column beside the graph.
			return new Dimension(150, 600);
		}
	}

	/**
	 * Each field registers the dialog as its action listener, so pressing Enter reaches
	 * actionPerformed.
	 */
	class IntTextField extends JTextField {  // field holding an integer value
		int value;

		public IntTextField(final int value) {
			super();
			setValue(value);
			addActionListener(UIGraphInputDialog.this);
		}

		@Override
		public Dimension getPreferredSize() {
			return new Dimension(40, 23);
		}

		/**
		 * Parses the text as an int, stores it and returns it widened to double; non-integer text
		 * throws NumberFormatException and leaves value unchanged.
		 */
		public double getIntValue() throws NumberFormatException {
			value = Integer.parseInt(getText());
			return value;
		}

		/**
		 * Keeps value and displayed text in step; it is called from the constructor.
		 */
		public final void setValue(final int value) {
			this.value = value;
			setText(Integer.toString(value));
		}
	}

	/**
	 * With a null layout, the y-bound fields are placed by the setSize override from the height:
	 * ymax at the top, ymin at the bottom.
	 */
	private class WestPanel extends JPanel {
		public WestPanel() {
			super();
			setLayout(null);
			setPreferredSize(new Dimension(50, 1400));
			setMaximumSize(new Dimension(50, 1400));
			ymaxTextField = new IntTextField(ymax);
			add(ymaxTextField);
			yminTextField = new IntTextField(ymin);
			add(yminTextField);
		}

		@Override
		public Dimension getMinimumSize() {
			return new Dimension(40, 23);
		}

		@Override
		public void setSize(final int width, final int height) {
			ymaxTextField.setBounds(0, 0, 50, 23);
			// For a height of 300, ymin is placed at y = 277.
			yminTextField.setBounds(0, height - 23, 50, 23);
		}
	}

	/**
	 * Holds xmin, the point-count label and field, and xmax in one row, positioned by setSize
	 * rather than by a layout manager.
	 */
	private class SouthPanel extends JPanel {
		public SouthPanel() {
			super();
			setLayout(null);
			xminTextField = new IntTextField(xmin);
			add(xminTextField);
			numPointsLabel = new JLabel("N =", JLabel.RIGHT);
			add(numPointsLabel);
			numPointsTextField = new IntTextField(numElements);
			add(numPointsTextField);
			xmaxTextField = new IntTextField(xmax);
			add(xmaxTextField);
			setSize(1400, 24);
			validate();
		}

		@Override
		public Dimension getMinimumSize() {
			return new Dimension(400, 24);
		}

		@Override
		public Dimension getPreferredSize() {
			return new Dimension(1400, 24);
		}

		@Override
		public final void setSize(final int width, int height) {
			// The height is raised to at least 24 so the 23-pixel fields stay inside the panel.
			if (height < 24) {
				height = 24;
			}
			xminTextField.setBounds(50, height - 23, 50, 23);
			// For a width of 600, the label starts at x = 200, the count field at 300 and xmax at
			// 550; xmin starts at 50, clear of the west column.
			numPointsLabel.setBounds((width / 2) - 100, height - 23, 50, 23);
			numPointsTextField.setBounds(width / 2, height - 23, 50, 23);
			xmaxTextField.setBounds(width - 50, height - 23, 50, 23);
		}
	}

	/**
	 * Building this panel creates the west and south panels, and with them every IntTextField that
	 * update() and actionPerformed rely on, then creates the graph over the current data.
	 */
	private class GraphPanel extends JPanel {
		UIGraphInputDialog parent;

		public GraphPanel(final UIGraphInputDialog parent) {
			super();
			this.parent = parent;
			setLayout(new BorderLayout());
			final WestPanel westPanel = new WestPanel();
			add(westPanel, BorderLayout.WEST);
			final SouthPanel southPanel = new SouthPanel();
			add(southPanel, BorderLayout.SOUTH);
			myGraph = new GidGraph(dataArray);
			add(myGraph, BorderLayout.CENTER);
		}
	}

	/**
	 * The button labels double as action commands, so they must match the strings compared in
	 * actionPerformed.
	 */
	class ButtonPanel extends JPanel {
		UIGraphInputDialog parent;

		public ButtonPanel(final UIGraphInputDialog parent) {
			super();
			this.parent = parent;
			setLayout(new FlowLayout(FlowLayout.RIGHT));
			loadButton = new JButton(loadDataStr);
			loadButton.addActionListener(parent);
			add(loadButton);
			saveButton = new JButton(saveDataStr);
			saveButton.addActionListener(parent);
			add(saveButton);
			okButton = new JButton(cn.okStr);
			okButton.addActionListener(parent);
			add(okButton);
			cancelButton = new JButton(cn.cancelStr);
			cancelButton.addActionListener(parent);
			add(cancelButton);
		}
	}

	/**
	 * A menu item that routes its label as a command to the dialog's actionPerformed.
	 */
	class MyMenuItem extends JMenuItem {
		public MyMenuItem(final String name, final UIGraphInputDialog parent) {
			super(name);
			addActionListener(parent);
		}
	}

	/**
	 * With null input, a default 21-point array over 0..100 is built and its last point is set to
	 * ymax. Otherwise the text is read as (x,y) pairs; only the y values are passed on, by index.
	 * Example: " (0,1.5)(50,3)(100,2.2)" gives 6 tokens, 3 points, xmin 0, xmax 100, ymin 1 and
	 * ymax 3. A string with no tokens makes nextToken throw NoSuchElementException.
	 */
	private void initDataArray(final String str) {
		if (str == null) {
			dataArray = new GidData(numElements, xmin, xmax, ymin, ymax);
			dataArray.setPoint(numElements - 1, ymax);
		} else {
			final StringTokenizer st = new StringTokenizer(str, "(), ");
			final int elementCount = st.countTokens() / 2;
			// xend keeps 100 when only one pair is given, because the loop never runs.
			double xstart, xend = 100, yMin, yMax;
			final double[] temp = new double[elementCount];
			String token = st.nextToken();
			xstart = Double.parseDouble(token);
			token = st.nextToken();
			temp[0] = Double.parseDouble(token);
			yMax = yMin = temp[0];
			for (int j = 1; j < elementCount; j++) {
				token = st.nextToken();
				xend = Double.parseDouble(token);
				token = st.nextToken();
				temp[j] = Double.parseDouble(token);
				if (yMin > temp[j]) {
					yMin = temp[j];
				}
				if (yMax < temp[j]) {
					yMax = temp[j];
				}
			}
			// Bounds are widened outward to whole numbers: floor for the minima, ceil for the
			// maxima.
			xmin = (int) Math.floor(xstart);
			xmax = (int) Math.ceil(xend);
			ymin = (int) Math.floor(yMin);
			ymax = (int) Math.ceil(yMax);
			numElements = elementCount;

			dataArray = new GidData(numElements, xmin, xmax, ymin, ymax);
			for (int j = 0; j < numElements; j++) {
				dataArray.setPoint(j, temp[j]);
			}
		}
	}

	/**
	 * Reads a header "xmin xmax ymin ymax n", then one "x y" line per point, into a new array.
	 * Dialog state changes only after the whole file parses; then the observer is moved to the new
	 * array and a notification refreshes every view.
	 */
	private void loadData() {
		String fileName;
		Frame frame = new Frame();
		if (parent != null) {
			frame = parent.getFrame();
		}
		openFileDialog = new FileDialog(frame, "Open", FileDialog.LOAD);
		openFileDialog.setLocation(100, 100);
		openFileDialog.setFile("data.gid");
		openFileDialog.setVisible(true);
		fileName = openFileDialog.getFile();
		if (fileName == null) {
			return;
		}
		// A name beginning with '*' cancels the load. Otherwise the name is cut before the
		// character preceding '*': "data.gid *.gid" becomes "data.gid".
		final int separatorIndex = fileName.indexOf('*');
		if (separatorIndex == 0) {
			return;
		}
		if (separatorIndex > 0) {
			fileName = fileName.substring(0, separatorIndex - 1);
		}
		final BufferedReader gdInputStream;
		try {
			gdInputStream = new BufferedReader(new InputStreamReader(new FileInputStream(new File(openFileDialog.getDirectory(), fileName))), 256);
		} catch (final FileNotFoundException fnf) {
			final UIAlertDialog alert = new UIAlertDialog(parent, "Source file " + fileName + " not found", null);
			alert.setVisible(true);
			return;
		}
		String line;
		StringTokenizer headerTokens;
		int fileXMin, fileXMax, fileYMin, fileYMax, fileNumElements;
		try {
			headerTokens = new StringTokenizer(gdInputStream.readLine());
			// A header with fewer than five tokens reports the same format error as a non-numeric
			// one.
			if (headerTokens.countTokens() < 5) {
				throw new NumberFormatException();// fall through
			}
			fileXMin = Integer.valueOf(headerTokens.nextToken()).intValue();
			fileXMax = Integer.valueOf(headerTokens.nextToken()).intValue();
			fileYMin = Integer.valueOf(headerTokens.nextToken()).intValue();
			fileYMax = Integer.valueOf(headerTokens.nextToken()).intValue();
			fileNumElements = Integer.valueOf(headerTokens.nextToken()).intValue();
		} catch (final NumberFormatException nfe) {
			final UIAlertDialog alert = new UIAlertDialog(parent, "Illegal format of " + fileName, null);
			alert.setVisible(true);
			return;
		} catch (final IOException io) {
			final UIAlertDialog alert = new UIAlertDialog(parent, "Error reading " + fileName, null);
			alert.setVisible(true);
			return;
		}

		// Each x is mapped to an index by the grid step. With 0, 100 and 21 points the step is 5,
		// so x = 37 becomes index 7.4, truncated to 7.
		final double fileXStep = (double) (fileXMax - fileXMin) / (fileNumElements - 1);
		final GidData newDataArray = new GidData(fileNumElements, fileXMin, fileXMax, fileYMin, fileYMax);
		try {
			line = gdInputStream.readLine();
			while (line != null) {
				headerTokens = new StringTokenizer(line);
				if (headerTokens.countTokens() < 2) {
					throw new NumberFormatException();// fall through
				}
				final double x = Double.parseDouble(headerTokens.nextToken());
				final double y = Double.parseDouble(headerTokens.nextToken());
				newDataArray.setPoint((int) ((x - fileXMin) / fileXStep), y);
				line = gdInputStream.readLine();
			}
		} catch (final NumberFormatException nfe) {
			final UIAlertDialog alert = new UIAlertDialog(parent, "Illegal format of " + fileName, null);
			alert.setVisible(true);
			return;
		} catch (final IOException nfe) {
			final UIAlertDialog alert = new UIAlertDialog(parent, "Error reading " + fileName, null);
			alert.setVisible(true);
			return;
		}

		// Committed only after every line was read without error.
		xmax = fileXMax;
		ymax = fileYMax;
		xmin = fileXMin;
		ymin = fileYMin;
		numElements = fileNumElements;
		// Detaching from the old array stops its notifications from reaching this dialog before
		// the new array is attached.
		dataArray.deleteObserver(this);
		dataArray = newDataArray;
		myGraph.changeArray(dataArray);
		dataArray.addObserver(this);
		dataArray.doNotify();
	}


	/**
	 * Writes the header in the order loadData reads it, then only the checked points as
	 * tab-separated x and y lines, ending each line with CRLF. When the file is loaded again,
	 * unchecked indices keep their default values.
	 */
	private void saveData() {
		String fileName;
		Frame frame = new Frame();
		if (parent != null) {
			frame = parent.getFrame();
		}
		saveFileDialog = new FileDialog(frame, "Save", FileDialog.SAVE);
		saveFileDialog.setLocation(100, 100);
		saveFileDialog.setFile("data.gid");
		saveFileDialog.setVisible(true);
		fileName = saveFileDialog.getFile();
		if (fileName == null) {
			return;
		}
		final int separatorIndex = fileName.indexOf('*');
		if (separatorIndex == 0) {
			return;
		}
		if (separatorIndex > 0) {
			fileName = fileName.substring(0, separatorIndex - 1);
		}

		final DataOutputStream gdOutputStream;
		try {
			gdOutputStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(saveFileDialog.getDirectory(), fileName)), 512));
		} catch (final IOException io) {
			final UIAlertDialog alert = new UIAlertDialog(parent, "Error opening " + fileName, null);
			alert.setVisible(true);
			return;
		}
		try {
			gdOutputStream.writeBytes(xmin + "\t" + xmax + "\t" + ymin + "\t" + ymax + "\t" + numElements + "\r\n");
			for (int i = 0; i < numElements; i++) {
				// Only checked points are written; the header still states the full numElements.
				if (dataArray.gidData[i].checked) {
					gdOutputStream.writeBytes(dataArray.gidData[i].x + "\t" + dataArray.gidData[i].y + "\r\n");
				}
			}
			gdOutputStream.flush();
			gdOutputStream.close();
		} catch (final IOException io) {
			final UIAlertDialog alert = new UIAlertDialog(parent, "Error writing " + fileName, null);
			alert.setVisible(true);
		}
	}


	@Override
	public void setVisible(final boolean visible) {
		// The dialog is re-centred at its fixed 600x400 size on every call, including calls that
		// hide it.
		final java.awt.Rectangle r = ElviMex.app.getVm().getCenter(frameWidth, frameHeight);
		setBounds(r.x, r.y, r.width, r.height);
		super.setVisible(visible);
	}

	/**
	 * Closing the window acts like Cancel, leaving ok false.
	 */
	class MyWindowAdapter extends WindowAdapter {
		@Override
		public void windowClosing(final WindowEvent e) {
			exitAction();
		}
	}

	/**
	 * Notification callback: the bounds come from the data array, but numElements keeps the
	 * dialog's own value, so callers set it before calling doNotify.
	 */
	public void update(final Observable o, final Object arg) {
		xmin = dataArray.xmin;
		xmax = dataArray.xmax;
		ymin = dataArray.ymin;
		ymax = dataArray.ymax;
		xminTextField.setValue(xmin);
		xmaxTextField.setValue(xmax);
		yminTextField.setValue(ymin);
		ymaxTextField.setValue(ymax);
		numPointsTextField.setValue(numElements);
		dataPanel.tableModel.fireTableDataChanged();
		myGraph.update(null, null);
	}


	/**
	 * Builds a same-range array of num points and copies y values by index. The first point is
	 * always kept. Checked interior points are kept only if they still fit, and the new last point
	 * takes a y from the old array. Shrinking 21 to 11 copies checked indices 1..9 and takes index
	 * 10's y for the last point; growing 21 to 31 copies checked 1..20 and puts old point 20's y
	 * at index 30.
	 */
	private void changeNumElements(final int num) {
		final GidData dataArrayL = new GidData(num, xmin, xmax, ymin, ymax);
		dataArrayL.setPoint(0, dataArray.gidData[0].y);
		if (num < numElements) {
			for (int j = 1; j < num - 1; j++) {
				if (dataArray.gidData[j].checked) {
					dataArrayL.setPoint(j, dataArray.gidData[j].y);
				}
			}
			dataArrayL.setPoint(num - 1, dataArray.gidData[num - 1].y);
		} else {
			for (int j = 1; j < numElements; j++) {
				if (dataArray.gidData[j].checked) {
					dataArrayL.setPoint(j, dataArray.gidData[j].y);
				}
			}
			dataArrayL.setPoint(num - 1, dataArray.gidData[numElements - 1].y);
		}
		numElements = num;
		dataArray.deleteObserver(this);
		dataArray = dataArrayL;
		myGraph.changeArray(dataArray);
		dataArray.addObserver(this);
		dataArray.doNotify();
	}

	/**
	 * Only disposes the dialog; callers decide from ok whether the edit was accepted.
	 */
	private boolean exitAction() {
		dispose();
		return true;
	}

	public String getVarName() {
		String varName = null;
		if (varNameField != null) {
			varName = varNameField.getText();
		}
		return varName;
	}

	public String getFormula() {
		String formula = null;
		if (formulaField != null) {
			formula = formulaField.getText();
		}
		return formula;
	}

	/**
	 * Produces " (x,y)(x,y)..." for every point, checked or not, using Double.toString, in the
	 * same format initDataArray parses.
	 */
	public String getGraphDataStr() {
		final StringBuilder str = new StringBuilder(" ");
		for (int i = 0; i < numElements; i++) {
			str.append("(").append(dataArray.gidData[i].x).append(",").append(dataArray.gidData[i].y).append(")");
		}
		return str.toString();
	}

	/**
	 * Example: name v, formula t gives "v=graph(t)  (0.0,0.0)...", with two spaces, because the
	 * data string starts with its own space.
	 */
	public String getFullGraphStr() {
		return getVarName() + "=graph(" + getFormula() + ") " + getGraphDataStr();
	}

}// UIGraphInputDialog
