/*
 * Supplies cell text to a TablePanel's table from one of three sources. These are the editable
 * matrix mat, read while the table is being created or has been modified; a 2D grid, xyzdata; or
 * an x column plus y series looked up by x value. Column 0 always shows row labels, so getValueAt
 * and setValueAt shift every other column down by one before reaching the data. Number formats
 * come from table preferences. The constructor subscribes to those keys through the Notifier so
 * that a change rebuilds the formats, and closeIt unsubscribes. Edits parse the typed text, write
 * it into mat and mark the table modified.
 */
package elvimex;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;

import javax.swing.table.AbstractTableModel;

import lantenor.YData;

import utils.math.ParseNumber;

class
TableModel extends AbstractTableModel implements MadonnaListener
	{
	private DecimalFormat decimalFormat;
	private DecimalFormat exponentialFormat;
	boolean useExponentialNotation = true;
	TablePanel table;

public boolean
getEditable()
	{
	return table.editButton.isSelected();
	}

public void
somethingChanged(ActionEvent ae)
	{
	init();
	}

public Document
getNotifyDocument()
	{
	return table.parent.getDoc();
	}

public void
init()
	{
	ElviMex.app.prefs.getAsColor(prefStrs.Table + "." + prefStrs.Background, Color.white);

	useExponentialNotation = ElviMex.app.prefs.getAsBoolean(prefStrs.Table + "." + prefStrs.UseExponentialNotation, false);

	int precision = ElviMex.app.prefs.getAsInt(prefStrs.Table + "." + prefStrs.Precision, 2);
	// With precision 3 this becomes '#######0.###': at least one integer digit and up to three
	// fractional digits, with trailing zeros dropped.
	String dfstr = "#######0.";
	for (int i = 0; i < precision; i++) dfstr += "#";
	decimalFormat = new DecimalFormat(dfstr);

	// we need two digits of precision in the mantissa, minimum
	dfstr = "0.0";
	// Precision 4 gives '0.0##E0'. Precision 2 or less gives '0.0E0', since the loop then runs
	// zero times.
	for (int i = 0; i < precision-2; i++) dfstr += "#";
	dfstr += "E0";
	exponentialFormat = new DecimalFormat(dfstr);

	table.repaint();
	}

public void
closeIt()
	{
	Notifier notifier = ElviMex.app.notifier;
	
	notifier.removeMadonnaListener(this, "*");
	}

public
TableModel(TablePanel _table)
	{
	table = _table;

	Notifier notifier = ElviMex.app.notifier;
	// Subscribing to these three table preferences makes somethingChanged call init whenever one
	// of them changes.
	notifier.addMadonnaListener(this, prefStrs.Table + "." + prefStrs.Precision);
	notifier.addMadonnaListener(this, prefStrs.Table + "." + prefStrs.UseExponentialNotation);
	notifier.addMadonnaListener(this, prefStrs.Table + "." + prefStrs.Background);

	init();
	}

public String
getColumnName(int col)
	{
	// In 2D, column 1 holds the dim 1 values and later columns are numbered from 1, so column 3 is
	// titled '2'.
	if ( table.is2D )
		{
		if ( col == 0 ) return "";
		if ( col == 1 ) return "dim 1";
		return Integer.toString(col-1);
		}
	if ( col == 0 ) return "";
	// In 1D, column 1 is x and column c of 2 or more is y series c-2, or the current dataset name
	// while creating.
	if ( col == 1 ) return table.xlabel;
	if ( table.creating ) return table.curDataset;
	return table.yy.elementAt(col - 2).label;
	}

public int
getColumnCount()
	{
	if ( table.creating )
		return table.mat == null || table.mat.length == 0 ? 0 : table.mat[0].length + 1;

	if ( table.is2D && table.xyzdata != null ) return table.xyzdata.getN() + 1;
	if ( table.yy != null ) return table.yy.size() + 1 + 1;
	return 1;
	}

public int
getRowCount()
	{
	// mat must exist while creating, since its length is read without a null check.
	if ( table.creating ) return table.mat.length;
	if ( table.is2D && table.xyzdata != null ) return table.xyzdata.getM();
	if ( table.xdata != null ) return table.xdata.getN();
	return 0;
	}

private String
get_old_cell_string(int row, int col)
	{
	// Clearing modified for this call makes get_cell_string read the source data instead of mat,
	// giving the value shown before any edit. The flag is then restored.
	boolean b = table.modified;
	table.modified = false;
	String s = get_cell_string(row, col);
	table.modified = b;

	return s;
	}

private String
get_cell_string(int row, int col)
	{
	boolean bad = false;
	String str = null;
	double val;

	// In 2D the caller passes one row lower, so this increment and getValueAt's decrement cancel
	// out and view row r reads matrix row r.
	if ( table.is2D ) row++;

	if ( row < 0 ) return "";

	// see if col, row exists.
	// if it does not exist, set ok to false.

	boolean ok = true;

	// While creating, cells that were never set stay blank.
	if ( table.creating && !table.isCellSet(row, col) ) 
		return "";

	if ( table.modified )
		{
		if ( table.is2D )
			{
			if (    0 <= col && col < table.mat[0].length
				 && 0 <= row && row < table.mat.length
			   ) val = table.mat[row][col];
			else
				{
				val = Double.NaN; ok = false;
				}
			}
		else
			{
			if (    0 <= col && col < table.mat[0].length
				 && 0 <= row && row < table.mat.length
			   ) val = table.mat[row][col];
			else
				{
				val = Double.NaN; ok = false;
				}
			}
		}
	else
	if ( table.is2D )
		{
		if ( row < table.xyzdata.getM() && col < table.xyzdata.getN() ) val = table.xyzdata.getZ(row, col);
		else
			{
			val = Double.NaN; ok = false;
			}
		}
	else
		{
		// In 1D the row picks an x value and each y series is looked up at that x, not by row. A
		// series whose exists check fails for that x yields a blank cell.
		val = table.xdata.getX(row);
		if ( col > 0 )
			{
			YData ydata = table.yy.elementAt(col-1); 
			if ( ydata.exists(val) ) val = ydata.data.getY(val);
			else ok = false;
			}
		}

	if ( ok )
		{
		// Operator precedence makes this (is2D && row == 0) || col == 0. So the 2D header row and
		// the first data column, which is x in 1D, always use the decimal format, while other
		// cells may use exponential notation.
		if (    table.is2D
				 && row == 0 || col == 0
			)
			str = format_entry(val, 0);
		else
			str = format_entry(val, 1);

		if ( Double.isInfinite(val)	   // see if entry is Infinite.
		   ) bad = true;
		}

	if ( str != null ) return str;
	return "";
	}

private String
format_entry(double val, int index)
	{
	if ( useExponentialNotation && index > 0 )
		return exponentialFormat.format(val);
	return decimalFormat.format(val);
	}

public Object
getValueAt(int row, int col)
	{
	// Column 0 shows labels. In 1D these are 1-based row numbers; in 2D row 0 shows 'dim 2' and
	// each later row shows its own index.
	if ( col == 0 )
		{
		if ( table.is2D && row == 0 ) return "dim 2";
		return Integer.toString(row + (table.is2D ? 0 : 1));
		}
	if ( table.is2D && row == 0 )
		{
		if ( col == 1 ) return "";
		}

	if ( table.is2D ) row--;

	// The bound check uses the row after the 2D decrement and returns null, not a blank, past the
	// data.
	if ( row >= getRowCount() || col >= getColumnCount() ) return null;

	return get_cell_string(row, col-1);
	}

public boolean
isCellEditable(int row, int col)
	{
	if ( table.is2D )
		if ( col == 1 && row == 0 ) return false;
	return table.editButton.isSelected() && col > 0;
	}

public void
setValueAt(Object value, int row, int col)
	{
	double d = 0;
	boolean clear = false;

	if ( table.creating )
		{
		// While creating, an empty string clears the cell's set bit and stores 0. Otherwise, and
		// always outside creation, text that fails to parse is silently ignored.
		if ( "".equals((String)value) )
			{
			clear = true;
			}
		else
			{
			try { d = ParseNumber.parseDoubleValue((String)value); }
			catch (Exception e) { return; }
			}
		}
	else
		{
		try { d = ParseNumber.parseDoubleValue((String)value); }
		catch (Exception e) { return; }
		}

	// Shifts past the label column so col indexes mat directly.
	col--;

	if ( table.is2D )
		{
		if (    0 <= row && row < table.mat.length
				 && 0 <= col && col < table.mat[0].length
			)
			{
			if ( table.creating )
				{
				if ( clear ) table.set[col].clear(row);
				else table.set[col].set(row);
				}
			else
				{
				// Passes row-1 because get_cell_string adds one in 2D. An edit whose text equals
				// the old formatted text is dropped: with precision 2, a cell showing 1.5 ignores
				// a typed '1.5' even if the stored value is 1.5012.
				String old = get_old_cell_string(row-1, col);
				if ( old == null || old.equals((String)value) ) return;
				}
			table.mat[row][col] = d;
			table.setModified(true);
			}
		else
			System.out.println("trying to write outside of mat at position (" + row + ", " + col + ")");
		}
	else
		{
		if (    0 <= row && row < table.mat.length
				 && 0 <= col && col < table.mat[0].length
			)
			{
			if ( table.creating )
				{
				if ( clear ) table.set[col].clear(row);
				else table.set[col].set(row);
				}
			else
				{
				String old = get_old_cell_string(row, col);
				if ( old == null || old.equals((String)value) ) return;
				}
			table.mat[row][col] = d;
			table.setModified(true);
			}
		else
			System.out.println("trying to write outside of mat at position (" + row + ", " + col + ")");
		}

	col++;

	// Uses the view column again, and fires even when the write fell outside mat.
	fireTableCellUpdated(row, col);

	// After each creating-mode edit that gets this far, growIfNeeded runs, including edits that
	// only cleared a cell.
	if ( table.creating )
		table.growIfNeeded();
	}
}
