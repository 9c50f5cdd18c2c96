/*
 * Shows one dataset from the document's dataset manager in a table and lets the user edit it or
 * create a new one. build_table loads an XY dataset into xdata and yy or an XYZ dataset into
 * xyzdata, and rebuild installs a fresh TableModel on the table. getRowCount and getColumnCount
 * size the table from mat while creating, and from the loaded dataset otherwise. Turning the edit
 * toggle on copies the dataset into mat; turning it off calls saveChanges, which validates mat,
 * re-imports it through the DatasetManager and recompiles the model. The modified and creating
 * flags decide button labels, background colour and whether the datasets list is enabled, and
 * setModified keeps these in step.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.BitSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import lantenor.DSEntry;
import lantenor.XYDataset;
import lantenor.XYZDataset;
import lantenor.YData;

import utils.PrintableTable;
import utils.math.Matrix;

class TablePanel
extends JPanel
{
/**
 * construct a dataset table panel
 * @param parent owning datasets panel
 */
public TablePanel(DatasetsPanel parent)
	{
	this.parent = parent;
	// Column 0 cells are drawn with the header's default renderer, so the first column looks like
	// row headers and is not styled as data.
	this.jTable1 = new PrintableTable()
		{
		public Component prepareRenderer(TableCellRenderer renderer, int row, int col)
			{
			if (col == 0)
				return getTableHeader().getDefaultRenderer().getTableCellRendererComponent( this,
					getValueAt(row,col),
					false, false, row, col);
			return super.prepareRenderer(renderer, row, col);
			}
		};
	jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	jTable1.setMinimumSize(new Dimension(50, 50));
	jTable1.setBackground(tableColor);
	jTable1.setAutoCreateRowSorter(false);
	jTable1.addMouseListener(new TableMouseListener(jTable1));
	JTableHeader header = jTable1.getTableHeader();
	header.setDefaultRenderer(new HeaderRenderer(jTable1));
	header.setReorderingAllowed(false);
	header.addMouseListener(new TableHeaderMouseListener(jTable1));
	jTable1.setColumnSelectionAllowed(false);
	jTable1.setRowSelectionAllowed(false);
	// Placeholder model; rebuild replaces it each time a dataset is loaded or created.
	tableModel = new TableModel(this);
	tableScrollPane = new JScrollPane(jTable1);
	setLayout(new BorderLayout());
	editButton = new JToggleButton(cn.editDatasetStr, true);
	editButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e)
			{
			editButton_actionPerformed();
			}
		});
	// The toggle is constructed selected and then cleared, so the panel starts in view mode.
	editButton.setSelected(false);
	resetButton = new JButton(cn.resetStr);
	resetButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e)
			{
			String msg = cn.resetDatasetChangesStr  + " " + curDataset + "?";
			if (creating)
				msg = cn.discardStr + " " + curDataset + "?";
			int answer = JOptionPane.showConfirmDialog(ElviMex.app, msg, cn.appNameStr,
				javax.swing.JOptionPane.YES_NO_OPTION);
			if (answer != JOptionPane.YES_OPTION)
				return;
			editButton.setSelected(false);
			// Discarding a dataset under creation restores the name and dimensionality that create
			// saved, then rebuilds the table for that dataset.
			if (creating)
				{
				creating = false;
				curDataset = prevDataset;
				is2D = prevIs2D;
				setModified(false);
				rebuild();
				}
			else
				{
				// With modified cleared and the toggle deselected, editButton_actionPerformed
				// reaches saveChanges, which returns true without importing, so the contents of
				// mat are not written back.
				setModified(false);
				editButton_actionPerformed();
				}
			}
		});
	resetButton.setEnabled(false);
	plotPointsCheck = new JCheckBox(cn.plotPoints);
	plotPointsCheck.addActionListener(new ActionListener()
		{
		public void actionPerformed(ActionEvent e)
			{
			// The list holds descriptions, so the selection is mapped to a dataset name before the
			// entry is looked up; nothing changes when nothing is selected or no name matches.
			Object selected = parent.getSelectedDataset();
			if (selected != null)
				{
				DatasetManager dsm = parent.doc.getDatasetManager();
				String name = dsm.getNameByDescription((String)selected);
				if (name != null)
					{
					DSEntry ds = dsm.find(name);
					boolean isChecked = plotPointsCheck.isSelected();
					ds.setPlotPoints(isChecked);
					}
				}
			}
		});
		
	plotLinesCheck = new JCheckBox(cn.plotLines);
	plotLinesCheck.addActionListener(new ActionListener()
		{
		public void actionPerformed(ActionEvent e)
			{
			Object selected = parent.getSelectedDataset();
			if (selected != null)
				{
				DatasetManager dsm = parent.doc.getDatasetManager();
				String name = dsm.getNameByDescription((String)selected);
				if (name != null)
					{
					DSEntry ds = dsm.find(name);
					boolean isChecked = plotLinesCheck.isSelected();
					ds.setPlotLines(isChecked);
					}
				}
			}
		});
		 
		JPanel tableButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		tableButtonPanel.add(editButton);
		tableButtonPanel.add(resetButton);
		tableButtonPanel.add(plotPointsCheck);
		tableButtonPanel.add(plotLinesCheck);
		// add buttonPanel
		add(tableButtonPanel, BorderLayout.NORTH);
		
	add(tableScrollPane, BorderLayout.CENTER);
	// Ctrl+V goes to cAction, which forwards the paste only in edit mode.
	jTable1.getInputMap().put(KeyStroke.getKeyStroke("ctrl pressed V"), "paste");
	jTable1.getActionMap().put("paste", new cAction("paste"));
	}

/**
 * Forwards a new event carrying the stored command to jTable1.myAd, but only while the edit toggle
 * is selected, so the key binding does nothing in view mode.
 */
private class cAction extends AbstractAction
	{
	String cmd;

	cAction(String name)
		{
		cmd = name;
		}

	public void actionPerformed(ActionEvent e)
		{
		if (editButton.isSelected())
			jTable1.myAd.actionPerformed(new ActionEvent(e.getSource(), e.getID(), cmd));
		}
	}

/**
 * Selected: enters edit mode with a white background and a save label, enables reset only if
 * already modified, and locks the datasets list. For an existing dataset, mat becomes the
 * transpose of the dataset's data. Deselected: saves. Exceptions are reported, not rethrown.
 */
public void editButton_actionPerformed()
	{
	try{
	if (editButton.isSelected())
		{
		this.jTable1.setBackground(Color.WHITE);
		this.editButton.setText(cn.saveDatasetStr);
		this.resetButton.setEnabled(modified);
		((DatasetsPanel) parent).setDatasetsListEnabled(false);
		if (!creating)
			{
			if (this.is2D)
				this.mat = Matrix.transpose(this.xyzdata.getData());
			else
				this.mat = Matrix.transpose(this.xdata.getData());
			}
		}
	else
		saveChanges();

		}
		catch (Exception ex)
			{
			app.debug.report(ex);
			}
	}

/**
 * The first column must rise strictly, checked from row 1 in 1D and from row 2 in 2D. In 2D, row 0
 * must also rise from column 2 onward, so d[0][0] is never compared. Example: a first column of 0,
 * 1, 1 fails at i=2. The first violation shows a warning and returns false.
 */
private boolean increasing(double[][] d, boolean is2D)
	{
	for (int i = is2D ? 2 : 1; i < d.length; i++)
		if (d[i][0] <= d[i-1][0])
			{
			String msg = cn.increasingColumnWarningStr;
			JOptionPane.showMessageDialog(ElviMex.app, msg, cn.appNameStr,
				javax.swing.JOptionPane.WARNING_MESSAGE);
			return false;
			}
	if (is2D)
		{
		for (int i = 2; i < d[0].length; i++)
			{
			if (d[0][i] <= d[0][i-1])
				{
				String msg = cn.increasingRowWarningStr;
				JOptionPane.showMessageDialog(ElviMex.app, msg, cn.appNameStr,
					javax.swing.JOptionPane.WARNING_MESSAGE);
				return false;
				}
			}
		}
	return true;
	}

/**
 * Column 0's highest set row fixes the row count, and an empty column 0 fails. Each column before
 * the first empty one (from index 2) must have exactly rows 0..length-1 set, and every later
 * column must be empty. Example: set[0]={0,1,2}, set[1]={0,1,2}, set[2]={} passes, but a non-empty
 * set[3] fails.
 */
private boolean rectangular()
	{
	int length = set[0].length();
	if (length == 0)
		return false;
	boolean zeros = false;
	for (int i = 0; i < set.length; i++)
		{
		BitSet b = set[i];
		if (zeros && b.cardinality() != 0)
			return false;
		if (i > 1 && b.cardinality() == 0)
			zeros = true;
		if (!zeros &&
			(b.length() != length
			||
			b.cardinality() != length))
				return false;
		}
	return true;
	}

/**
 * Counts the leading non-empty columns, at least 2, stopping at the first empty one, and copies
 * that top-left block of mat. Example: set[2] non-empty and set[3] empty gives cols=3. Relies on
 * rectangular having passed.
 */
private double[][] crop()
	{
	int cols = 2;
	for (int col = 2; col <= this.set.length; col++)
		{
		if (this.set[col-1].cardinality() > 0)
			cols = col;
		else
			break;
		}
	int rows = this.set[0].length();
	double[][] d = new double[rows][cols];
	for (int row = 0; row < rows; row++)
		System.arraycopy(mat[row], 0, d[row], 0, cols);
	return d;
	}

/**
 * Any failed check or declined prompt returns false and leaves modified true, so edit mode stays
 * on. On success the old entry is discarded, the matrix imported under the name, and the model
 * recompiled.
 */
public boolean saveChanges()
throws Exception
	{
	// Nothing to save; setModified(false) still returns the UI to view mode.
	if (!modified)
		{
		this.setModified(false);
		return true;
		}
	if (this.creating)
		{
		if (!this.rectangular())
			{
			String msg = cn.DatasetNotRectangular;
			JOptionPane.showMessageDialog(ElviMex.app, msg, cn.appNameStr,
				javax.swing.JOptionPane.WARNING_MESSAGE);
			this.setModified(true);
			return false;
			}
		double[][] d = crop();
		if (!this.increasing(d, this.is2D))
			{
			this.setModified(true);
			return false;
			}
		String msg = cn.saveDatasetNewStr + ": " + curDataset + "?";
		int ret = JOptionPane.showConfirmDialog(ElviMex.app, msg, cn.appNameStr,
				javax.swing.JOptionPane.YES_NO_OPTION);
		if (ret != JOptionPane.YES_OPTION)
			{
			this.setModified(true);
			return false;
			}
		// Only the cropped, filled block is imported, not the whole grid.
		this.mat = d;
		}
	else
		{
		if (!this.increasing(this.mat, this.is2D))
			{
			this.setModified(true);
			return false;
			}
		String msg = cn.saveDatasetChangesStr + ": " + curDataset + "?";
		int ret = JOptionPane.showConfirmDialog(ElviMex.app, msg, cn.appNameStr,
				javax.swing.JOptionPane.YES_NO_OPTION);
		if (ret != JOptionPane.YES_OPTION)
			{
			this.setModified(true);
			return false;
			}
		}
	DatasetManager dsm = this.parent.doc.get_dsm();
	String name = curDataset;
	boolean was2D = this.is2D; // should be the same as is2D
	// For an existing 2D dataset, curDataset holds a description and is mapped back to the name;
	// otherwise it is used as-is.
	if (!creating)
		{
		if (was2D)
			name = dsm.getNameByDescription(curDataset);
		}

	((DatasetsPanel)this.parent).discard_selected_datasets(false);

	((DatasetsPanel)parent).init();
	parent.getDoc().setDirty(true);

	if (was2D)
		dsm.import2D(name, new Matrix(this.mat));
	else
		dsm.import1D(name, new Matrix(this.mat), 0, 1);
	// creating is cleared before setModified so that the reset button gets its reset label back.
	this.creating = false;
	parent.getDoc().compile_model(true);
	parent.getDoc().setDirty(true);
	((DatasetsPanel)parent).init();
	((DatasetsPanel)parent).setSelectedDataset(name);
	this.setModified(false);
	return true;
	}

/**
 * Rebuilds only when the name changes; the first call always builds.
 */
public void setCurDataset(String name)
throws Exception
	{
	if (curDataset == null
		||
		curDataset != null && !curDataset.equals(name))
		{
		curDataset = name;
		build_table();
		}
	}

public TableModel getTableModel()
	{
	return tableModel;
	}

public void saveMe(BufferedWriter w, boolean saveABCFormat)
throws java.io.IOException
	{
	jTable1.saveMe(w, saveABCFormat);
	}

/**
 * Drops loaded datasets and empties yy so that the next build starts from nothing.
 */
public void clear()
	{
	this.xdata = null;
	this.xyzdata = null;
	yy = new Vector<YData>();
	}

/**
 * Entries that are neither XY nor XYZ leave both datasets null and is2D unchanged. With no
 * document nothing is rebuilt. Always returns 0.
 */
public int build_table()
throws Exception
	{
	this.clear();
	Document doc = this.parent.getDoc();
	if (doc != null)
		{
		DSEntry dsentry = doc.getDatasetManager().getDataset(this.curDataset);
		if (dsentry instanceof XYDataset)
			{
			XYDataset data = (XYDataset) dsentry;
			add_data(data, this.curDataset);
			this.is2D = false;
			}
		else if (dsentry instanceof XYZDataset)
			{
			XYZDataset data = (XYZDataset) dsentry;
			add_data(data, this.curDataset);
			this.is2D = true;
			}
		rebuild();
		}
	return 0;
	}

/**
 * Null or empty datasets are ignored; each accepted one becomes the x source and adds one YData
 * column.
 */
public void add_data(XYDataset data, String label)
	{
	if (data != null && data.getN() > 0)
		{
		xdata = data;
		yy.addElement(new YData(data, label));
		}
	}

public void add_data(XYZDataset data, String label)
	{
	if (data != null && data.getN() > 0)
		xyzdata = data;
	}

/**
 * Creating uses the rows of mat, 1D uses the point count, 2D uses one less than getM(); with
 * nothing loaded it is 0.
 */
public int getRowCount()
	{
	if (creating)
		return mat.length;
	if (!is2D && xdata != null)
		return xdata.getN();
	if (is2D && xyzdata != null)
		return xyzdata.getM() - 1;
	return 0;
	}

/**
 * 1D gives one x column plus one per YData, so one loaded dataset gives 2.
 */
public int getColumnCount()
	{
	if (creating)
		return mat[0].length;
	if (!is2D)
		{
		if (yy != null)
			return yy.size() + 1;
		else
			return 1;
		}
	else
		{
		if (xyzdata != null)
			return xyzdata.getN();
		else
			return 1;
		}
	}

/**
 * xlabel is cleared and column 0 is set to width 50. Columns are numbered only in 2D, while rows
 * are always numbered.
 */
public void rebuild()
	{
	xlabel = null;
	this.tableModel = new TableModel(this);
	this.jTable1.setModel(tableModel);
	this.tableModel.fireTableDataChanged();
	jTable1.getColumnModel().getColumn(0).setPreferredWidth(50);

	jTable1.setNumberedCols(this.is2D);
	jTable1.setNumberedRows(true);
	this.invalidate();
	this.jTable1.invalidate();
	this.jTable1.repaint();

	}

public void closeIt()
	{
	if (tableModel != null) tableModel.closeIt();
	tableModel = null;
	if (jTable1 != null) jTable1.closeIt();
	jTable1 = null;
	}

public boolean getModified()
	{
	return modified;
	}

/**
 * The single place that syncs the UI to modified: background, toggle label and state, reset
 * enabling, and a reset label that depends on creating. The datasets list is locked while
 * modified.
 */
public void setModified(boolean b)
	{
	modified = b;
	jTable1.setBackground( b ? Color.WHITE : tableColor );
	editButton.setText(b ? cn.saveDatasetStr : cn.editDatasetStr);
	editButton.setSelected(b);
	resetButton.setEnabled(modified);
	resetButton.setText(creating ? cn.discardStr : cn.resetStr);
	((DatasetsPanel) parent).setDatasetsListEnabled(!modified);
	}

/**
 * Saves the previous dataset for discarding, then enters edit mode; creating is set first so that
 * editButton_actionPerformed skips the transpose, since mat is not yet allocated. 2D gets a 101×9
 * grid, 1D a 100×2 grid.
 */
public void create(String curdsname, boolean is2D_)
	{
	int INITROWS = 100;
	int INITCOLS = 8;
	modified = true;
	creating = true;
	prevDataset = curDataset;
	prevIs2D = is2D;
	curDataset = curdsname;
	is2D = is2D_;
	editButton.setSelected(true);
	editButton_actionPerformed();
	// editButton_actionPerformed enabled reset because modified is true; it is turned off again
	// here.
	this.resetButton.setEnabled(false);
	if (is2D)
		{
		set = new BitSet[INITCOLS+1];
		mat = new double[INITROWS+1][INITCOLS+1];
		}
	else
		{
		set = new BitSet[2];
		mat = new double[INITROWS][2];
		}
	for (int i = 0; i < set.length; i++)
		set[i] = new BitSet();
	// The 2D corner cell is marked so that column 0 counts row 0 in rectangular and crop.
	if (is2D)
		set[0].set(0);
	this.rebuild();
	}

/**
 * Columns beyond the set array report as unset.
 */
public boolean isCellSet(int row, int col)
	{
	if (col >= this.set.length)
		return false;
	else
		return set[col].get(row);
	}

/**
 * maxrow is the largest BitSet length and maxcol the highest column holding a set row. Rows double
 * when within 2 of maxrow: 100 rows with row 98 set gives 100 <= 101, so 200 rows. Columns grow
 * the same way, but only in 2D.
 */
public void growIfNeeded()
	{
	double scale = 2.0;
	int buffer = 2;
	int maxrow = 0;
	int maxcol = 0;
	for (int i = 0; i < this.set.length; i++)
		{
		int len = this.set[i].length();
		if (len > 0)
			maxcol = i;
		maxrow = Math.max(maxrow, len);
		}
	int rows = this.mat.length;
	int cols = this.mat[0].length;
	if (rows <= maxrow +buffer)
		rows = (int) Math.ceil(rows * scale);
	if (this.is2D)
		{
		if (cols <= maxcol + buffer)
			cols = (int) Math.ceil(cols * scale);
		}
	if (rows > mat.length || cols > mat[0].length)
		grow(rows, cols);
	}

/**
 * Old rows are copied into the larger grid, old column BitSets are kept, new columns get empty
 * ones, and the table is rebuilt.
 */
private void grow(int rows, int cols)
	{
	double[][] newmat = new double[rows][cols];
	BitSet[] newset = new BitSet[cols];
	for (int r = 0; r < rows; r++)
		{
		newmat[r] = new double[cols];
	if (r < this.mat.length)
			System.arraycopy(this.mat[r], 0, newmat[r], 0, this.mat[0].length);
		}
	System.arraycopy(this.set, 0, newset, 0, this.set.length);
	for (int c = this.set.length; c < cols; c++)
		newset[c] = new BitSet();
	this.mat = newmat;
	this.set = newset;
	rebuild();
	}

/**
 * View-mode background; edit mode uses white.
 */
private Color tableColor = new Color(238, 238, 238);
public PrintableTable jTable1;
private TableModel tableModel;
JScrollPane tableScrollPane;
XYDataset xdata;
Vector<YData> yy;
String xlabel;
private ElviMex app = ElviMex.app;
public DocPanel parent;
String curDataset;
/**
 * Restored when a new dataset is discarded.
 */
private String prevDataset;
private boolean prevIs2D = false;
XYZDataset xyzdata;
boolean is2D = false;
JToggleButton editButton;
JButton resetButton;
JCheckBox plotPointsCheck;
JCheckBox plotLinesCheck;
boolean modified = false;
boolean creating = false;
/**
 * Working grid for editing and creating; create and grow allocate it, editButton_actionPerformed
 * fills it from an existing dataset.
 */
double[][] mat = null;
/**
 * One BitSet of set rows per column, allocated by create and read by rectangular, crop, isCellSet
 * and growIfNeeded.
 */
BitSet[] set;
}
