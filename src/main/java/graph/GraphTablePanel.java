/*
 * Builds a table of the curves a graph view currently shows, from every run's results and, for
 * time or FFT plots, the imported datasets. build_table collects one YData per curve into yy and
 * keeps the last non-empty dataset in xdata, whose x values become the rows. The inner
 * GraphTableModel hands column, row and cell queries to the panel, which returns raw Doubles, and
 * turns them into strings with the preference-driven formats. saveMe writes those formatted
 * strings.
 */
package graph;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JPanel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import WellaVan.Model;

import elvimex.DatasetManager;
import elvimex.Document;
import elvimex.ElviMex;
import elvimex.MadonnaListener;
import elvimex.Notifier;
import elvimex.Run;
import elvimex.prefStrs;

import lantenor.DSEntry;
import lantenor.DatID;
import lantenor.IdxID;
import lantenor.Result;
import lantenor.SymID;
import lantenor.VarID;
import lantenor.XYDataset;
import lantenor.YData;
import lantenor.YVarID;

import utils.PrintableTable;

/**
 * The table view of a graph: column 0 numbers the rows, column 1 holds x and each further column
 * one plotted curve, the same curves the graph draws. Rows are the x values of the last non-empty
 * curve; the other curves are interpolated there and left blank outside their x range.
 */
public class GraphTablePanel extends JPanel implements MadonnaListener {
	public PrintableTable jTable1;
	private COutputView view;
	private String xlabel = "";
	private XYDataset xdata;
	private Vector<YData> yy = new Vector<YData>();
	private GraphTableModel tableModel = new GraphTableModel();
	private DecimalFormat decimalFormat, exponentialFormat;
	/**
	 * Applies only to curve columns; the row number and x columns never use exponential notation.
	 */
	private boolean useExponentialNotation;

	public GraphTablePanel(COutputView view) {
		this.view = view;
		setLayout(new BorderLayout());
		// Column 0 uses the header's renderer, so row numbers look like row headers, not data.
		jTable1 = new PrintableTable() {
			public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
				if (col == 0)
					return getTableHeader().getDefaultRenderer().getTableCellRendererComponent(this,
							getValueAt(row, col), false, false, row, col);
				return super.prepareRenderer(renderer, row, col);
			}
		};
		jTable1.setModel(tableModel);
		// With auto-resize off, the widths set in build_table hold and the table scrolls sideways.
		jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		jTable1.setColumnSelectionAllowed(false);
		jTable1.setRowSelectionAllowed(false);
		jTable1.getTableHeader().setReorderingAllowed(false);
		add(new JScrollPane(jTable1), BorderLayout.CENTER);
		// The view shows it when the table is wanted; one made only to save the table stays hidden.
		setVisible(false);

		Notifier notifier = ElviMex.app.notifier;
		// Both keys are removed again in closeIt through the "*" wildcard.
		notifier.addMadonnaListener(this, prefStrs.Table + "." + prefStrs.Precision);
		notifier.addMadonnaListener(this, prefStrs.Table + "." + prefStrs.UseExponentialNotation);
		init_formats();
	}

	private void init_formats() {
		useExponentialNotation = ElviMex.app.prefs.getAsBoolean(prefStrs.Table + "." + prefStrs.UseExponentialNotation, false);
		int precision = ElviMex.app.prefs.getAsInt(prefStrs.Table + "." + prefStrs.Precision, 8);
		// Precision 8 gives "#######0.########": up to 8 fraction digits, trailing zeros dropped.
		// The exponential pattern gets precision-2 extra digits, so with 8 it is "0.0######E0", 8
		// significant digits. A precision below 2 leaves "0.0E0".
		String dfstr = "#######0.";
		for (int i = 0; i < precision; i++)
			dfstr += "#";
		decimalFormat = new DecimalFormat(dfstr);
		dfstr = "0.0";
		for (int i = 0; i < precision - 2; i++)
			dfstr += "#";
		exponentialFormat = new DecimalFormat(dfstr + "E0");
	}

	public void somethingChanged(ActionEvent ae) {
		// Only the formatting changes, so the formats are rebuilt and the data refreshed without
		// rebuilding the columns.
		init_formats();
		tableModel.fireTableDataChanged();
	}

	public Document getNotifyDocument() {
		return view.getDoc();
	}

	/**
	 * A null dataset adds no column. An empty one still gets a column but never becomes xdata, so
	 * the last non-empty curve added sets the rows.
	 */
	private void add_data(XYDataset data, String label) {
		if (data == null)
			return;
		if (data.getN() > 0)
			xdata = data;
		yy.addElement(new YData(data, label));
	}

	/**
	 * Collects the shown curves of every run, and the imported datasets where the graph plots
	 * them, and refreshes the table. Returns 0.
	 */
	public int build_table(COutputView view) {
		this.view = view;
		// Everything is reset first, so a rebuild never keeps columns from an earlier graph.
		xdata = null;
		yy = new Vector<YData>();
		xlabel = view.get_label(0, true);
		if (xlabel == null)
			xlabel = "";
		Document doc = view.frame.getDoc();
		Model model = doc != null ? doc.getModel() : null;
		VarID xid = view.get_xvar().getVarID();
		boolean fft = view.get_fftVisible();
		Vector<YVarID> yvars = view.get_yvars();

		if (model != null && xid != null) {
			SymID time = new SymID(model, model.findsyssym("TIME"));
			// Datasets are listed only when the FFT is shown or x is TIME.
			if (fft || xid.equals(time)) {
				DatasetManager dsm = doc.get_dsm();
				for (YVarID yv : yvars) {
					if (yv.getVarID() instanceof DatID && yv.get_show()) {
						String id = ((DatID) yv.getVarID()).get_id();
						try {
							DSEntry e = dsm.getDataset(id);
							if (e instanceof XYDataset && ((XYDataset) e).getN() > 0)
								add_data(fft ? dsm.getFFT(id, new lantenor.XYRange()) : (XYDataset) e, id);
						} catch (Exception ex) {
							// A dataset that fails is reported and left out; the other curves
							// still go in.
							ElviMex.app.debug.report(ex);
						}
					}
				}
			}
			Vector<Run> runs = view.frame.get_runs();
			for (Run r : runs) {
				String suffix = r.get_suffix();
				Result x = null;
				// FFT and index plots need no x result. Otherwise a run without its x result, or
				// without TIME in oscillation mode, adds no curves.
				if (!fft && !(xid instanceof IdxID)) {
					x = r.get_result(view.get_oscmode() ? time : xid);
					if (x == null)
						continue;
				}
				for (YVarID yv : yvars) {
					Result u = r.get_result(yv.getVarID());
					if (u == null || !yv.get_show())
						continue;
					// For an index x, only results with array dimensions give a column, from their
					// final values.
					if (xid instanceof IdxID && !fft) {
						if (u.get_adim().size() > 0)
							add_data(u.get_vfinal(), yv.get_name() + suffix);
						continue;
					}
					int e = 0;
					// The do-while always adds element 0, even when get_nel() is 0. Each further
					// element gets its own column, named after its SymID element.
					do {
						String label = yv.get_SymID() != null ? yv.get_SymID().get_name(e) : yv.get_name();
						add_data(fft ? u.get_fft(e) : u.get_data(x, e), label + suffix);
					} while (++e < u.get_nel());
				}
			}
		}
		// The structure change makes the table recreate its columns, so widths are set only after
		// it.
		tableModel.fireTableStructureChanged();
		for (int c = 0; c < jTable1.getColumnCount(); c++)
			jTable1.getColumnModel().getColumn(c).setPreferredWidth(c == 0 ? 50 : 110);
		return 0;
	}

	public boolean empty() {
		return xdata == null;
	}

	public void closeIt() {
		ElviMex.app.notifier.removeMadonnaListener(this, "*");
		jTable1.closeIt();
	}

	/**
	 * Writes a header line and the rows, TAB or comma separated, then closes the writer.
	 */
	public void saveMe(BufferedWriter bw, boolean csv) throws IOException {
		// Column 0 is left out of the file. Cells come from the table model, so they are the
		// formatted strings, with blanks for NaN. The writer is closed here and cannot be used
		// afterwards.
		String sep = csv ? "," : "\t";
		StringBuilder sb = new StringBuilder();
		for (int c = 1; c < getColumnCount(); c++)
			sb.append(c > 1 ? sep : "").append(csv ? "\"" + getColumnName(c) + "\"" : getColumnName(c));
		bw.write(sb.toString());
		bw.newLine();
		for (int r = 0; r < getRowCount(); r++) {
			sb.setLength(0);
			for (int c = 1; c < getColumnCount(); c++)
				sb.append(c > 1 ? sep : "").append(tableModel.getValueAt(r, c));
			bw.write(sb.toString());
			bw.newLine();
		}
		bw.flush();
		bw.close();
	}

	public int getColumnCount() {
		// Without a non-empty curve there are no columns, and so an empty table. Otherwise two
		// columns come before the curves.
		return xdata == null ? 0 : yy.size() + 2;
	}

	public String getColumnName(int col) {
		if (col == 0)
			return "";
		if (col == 1)
			return xlabel;
		return yy.elementAt(col - 2).label;
	}

	public int getRowCount() {
		return xdata == null ? 0 : xdata.getN();
	}

	/**
	 * The value as a Double: the row number in column 0, x in column 1, and NaN where a curve has
	 * no value at that x.
	 */
	public Object getValueAt(int row, int col) {
		if (col == 0)
			return Double.valueOf(row + 1);
		// Each row's x comes from xdata. Other curves are evaluated at that x and give NaN outside
		// their range.
		double x = xdata.getX(row);
		if (col == 1)
			return Double.valueOf(x);
		YData y = yy.elementAt(col - 2);
		return Double.valueOf(y.exists(x) ? y.data.getY(x) : Double.NaN);
	}

	class GraphTableModel extends AbstractTableModel {
		public int getColumnCount() {
			return GraphTablePanel.this.getColumnCount();
		}

		public String getColumnName(int col) {
			return GraphTablePanel.this.getColumnName(col);
		}

		public int getRowCount() {
			return GraphTablePanel.this.getRowCount();
		}

		public Object getValueAt(int row, int col) {
			if (col == 0)
				return Integer.toString(row + 1);
			double v = ((Double) GraphTablePanel.this.getValueAt(row, col)).doubleValue();
			if (Double.isNaN(v))
				return "";
			return (useExponentialNotation && col > 1 ? exponentialFormat : decimalFormat).format(v);
		}
	}
}
