/*
 * Checks batch runs, parameter plots, parameter reset, a cancelled parameter-set import and the
 * Monte Carlo dialog on a one-variable Euler model whose values have a closed form, so each
 * expected number is computed in the test. Dialogs are opened through the Parameters menu, then
 * filled and clicked on the event thread, often through private fields fetched by name with
 * AppHarness.field. Results are read from the top graph's runs once the run has ended and the
 * event queue is idle. The program is started once for the class and documents are closed after
 * each test.
 */
package elvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import utils.math.Matrix;

import MonteCarlo.MonteCarloDialog;

/**
 * Batch runs and parameter plots on d/dt(x) = -k*x, Euler, DT 0.1 to TIME 1: x(1) = (1 - 0.1 k)^10,
 * and the time points are x_i = (1 - 0.1 k)^i.
 */
class MultipleRunsTest {
	static ElviMex app;
	/**
	 * The line k = 1 is what the String.replace calls below match to give k another value; TIME 0
	 * to 1 in steps of 0.1 gives 11 time points.
	 */
	static final String EQ = "METHOD Euler\nSTARTTIME = 0\nSTOPTIME = 1\nDT = 0.1\nd/dt(x) = -k*x\ninit x = 1\nk = 1\n";

	@BeforeAll
	static void startProgram() throws Exception {
		app = AppHarness.start();
	}

	@AfterEach
	void closeDocuments() throws Exception {
		AppHarness.closeDocuments();
	}

	/** Opens the Parameters menu item's modal dialog and waits for it. */
	private static <T extends Window> T openDialog(String item, Class<T> c) throws Exception {
		AppHarness.clickMenu(app.parametersMenu, item);
		AppHarness.waitFor(() -> AppHarness.findWindow(c) != null, 10000);
		// The dialog is modal, so it is looked up by class once it shows rather than taken from
		// the click.
		return AppHarness.findWindow(c);
	}

	/** Parameters > Parameter Plot of the final x over param, from initValue (null keeps the dialog's) to 3; waits for its run. */
	private static void plotFinalX(Document doc, String param, String initValue) throws Exception {
		ParameterPlotDialog d = openDialog(cn.parameterPlotStr, ParameterPlotDialog.class);
		AppHarness.onEdt(() -> {
			((JComboBox<?>) AppHarness.field(d, "paramsCBox")).setSelectedItem(param);
			if (initValue != null)
				((JTextField) AppHarness.field(d, "initValueTxt")).setText(initValue);
			((JTextField) AppHarness.field(d, "finalValueTxt")).setText("3");
			((JList<?>) AppHarness.field(d, "varList")).setSelectedIndex(0);
			((JButton) AppHarness.field(d, "addBtn")).doClick();
			((JCheckBox) AppHarness.field(d, "chkFinal")).doClick();
			((JButton) AppHarness.field(d, "runBtn")).doClick();
			return null;
		});
		// isParamGraph tells the parameter plot's graph from an ordinary one, so the wait cannot
		// end on an earlier time run.
		AppHarness.waitFor(() -> doc.getTopGraph().isParamGraph() && !doc.getTopGraph().get_runs().isEmpty(), 30000);
		AppHarness.waitIdle();
	}

	private static double finalX(Run r) {
		double[] x = r.get_array("x");
		return x[x.length - 1];
	}

	/** Runs a batch of k = 1, 2, 3 in the given mode and returns the graph's runs. */
	private static Vector<Run> batch(Document doc, int mode) throws Exception {
		BatchRunsDialog d = openDialog(cn.batchRunsStr, BatchRunsDialog.class);
		AppHarness.onEdt(() -> {
			d.paramCombo.setSelectedItem("k");
			d.runsTextField.setText("3");
			d.initialValueField.setText("1");
			d.finalValueField.setText("3");
			(mode == 0 ? d.separateRB : d.meansdRB).setSelected(true);
			d.okButton.doClick();
			return null;
		});
		// A short pause before waitIdle lets the batch begin before the idle wait.
		Thread.sleep(300);
		AppHarness.waitIdle();
		// Copied into a new Vector so the list read off the event thread is not the graph's live
		// list.
		return AppHarness.onEdt(() -> new Vector<Run>(doc.getTopGraph().get_runs()));
	}

	@Test
	void batchRunsSeparateAndMeanPlusMinusSd() throws Exception {
		Document doc = AppHarness.newDocument(EQ);
		// k = 1, 2, 3 give the step factors 0.9, 0.8 and 0.7 over ten steps, e.g. 0.9^10 ≈ 0.3487.
		double[] x = { Math.pow(0.9, 10), Math.pow(0.8, 10), Math.pow(0.7, 10) };
		Vector<Run> runs = batch(doc, Series.mrm_separate);
		assertEquals(3, runs.size());
		for (int i = 0; i < 3; i++)
			assertEquals(x[i], finalX(runs.get(i)), 1e-12);
		assertEquals(1.0, doc.getModel().getparam(doc.getModel().findsym("k")), "k is restored");

		runs = batch(doc, Series.mrm_meansd);
		double mean = (x[0] + x[1] + x[2]) / 3;
		// Sample standard deviation, dividing by n - 1 = 2.
		double sd = Math.sqrt(((x[0] - mean) * (x[0] - mean) + (x[1] - mean) * (x[1] - mean) + (x[2] - mean) * (x[2] - mean)) / 2);
		assertEquals(3, runs.size());
		assertEquals(mean, finalX(runs.get(0)), 1e-12);
		assertEquals(mean - sd, finalX(runs.get(1)), 1e-12);
		// Row 10 is the last of the 11 time points; the third run's column 1 there is compared
		// with mean + sd.
		assertEquals(mean + sd, runs.get(2).get_data().get(10, 1), 1e-12);
	}

	@Test
	void parameterPlotOfFinalMinMaxMean() throws Exception {
		Document doc = AppHarness.newDocument(EQ);
		ParameterPlotDialog d = openDialog(cn.parameterPlotStr, ParameterPlotDialog.class);
		AppHarness.onEdt(() -> {
			((JComboBox<?>) AppHarness.field(d, "paramsCBox")).setSelectedItem("k");
			((JTextField) AppHarness.field(d, "initValueTxt")).setText("1");
			((JTextField) AppHarness.field(d, "finalValueTxt")).setText("3");
			((JTextField) AppHarness.field(d, "nRunsTxt")).setText("3");
			((JList<?>) AppHarness.field(d, "varList")).setSelectedIndex(0);
			((JButton) AppHarness.field(d, "addBtn")).doClick();
			for (String c : new String[] { "chkFinal", "chkMinimum", "chkMaximum", "chkMean" })
				((JCheckBox) AppHarness.field(d, c)).doClick();
			((JButton) AppHarness.field(d, "runBtn")).doClick();
			return null;
		});
		AppHarness.waitFor(() -> doc.getTopGraph().isParamGraph() && !doc.getTopGraph().get_runs().isEmpty(), 30000);
		AppHarness.waitIdle();
		Matrix m = AppHarness.onEdt(() -> doc.getTopGraph().get_runs().lastElement().get_data());
		assertEquals(3, m.getRows());
		for (int r = 0; r < 3; r++) {
			// q is 0.9, 0.8 and 0.7 for k = 1, 2 and 3.
			double q = 1 - 0.1 * (r + 1);
			// columns: k, then x's final, min, max and mean in class order
			assertEquals(r + 1, m.get(r, 0), 1e-12);
			assertEquals(Math.pow(q, 10), m.get(r, 1), 1e-12);
			assertEquals(Math.pow(q, 10), m.get(r, 2), 1e-12);
			// Since q < 1, x falls steadily from 1, so its minimum is the final value and its
			// maximum the starting 1.
			assertEquals(1.0, m.get(r, 3), 1e-12);
			// The mean of q^i over i = 0..10 is the geometric sum (1 - q^11)/(1 - q) over 11; for
			// q = 0.9 that is 6.8619/11 ≈ 0.6238.
			assertEquals((1 - Math.pow(q, 11)) / (1 - q) / 11, m.get(r, 4), 1e-12);
		}
	}

	/** A parameter plot over "INIT x", saved and opened again, keeps its parameter. */
	@Test
	void parameterPlotOverInitValueReopens() throws Exception {
		Document doc = AppHarness.newDocument(EQ);
		plotFinalX(doc, "INIT x", null);
		// Setting docFile before saveDocument makes the save write to this temporary file.
		File file = File.createTempFile("pplot", ".mmd");
		Document back = AppHarness.registered(() -> {
			doc.docFile = file;
			doc.saveDocument();
			doc.closeDoc();
			// The first document is closed before the file is opened, so the graph read afterwards
			// can only come from the saved file.
			return Document.openDocument(file.getPath());
		});
		assertEquals("INIT x", back.getTopGraph().getParameterPlotInfo().selectedParamStr);
	}

	/** A one-run batch, Reset in the parameter panel, and a cancelled parameter-set import. */
	@Test
	void singleRunResetAndCancelledImport() throws Exception {
		// With one run, value(0) is the initial value; a geometric series of three from -0.5 to -8
		// has ratio 4, so its value(1) is -2.
		assertEquals(2.0, new Series(Series.ARITHMETIC, 1, 2.0, 5.0).value(0));
		assertEquals(-0.5, new Series(Series.GEOMETRIC, 1, -0.5, -8.0).value(0));
		assertEquals(-2.0, new Series(Series.GEOMETRIC, 3, -0.5, -8.0).value(1), 1e-12);

		Document doc = AppHarness.newDocument(EQ);
		AppHarness.onEdt(() -> {
			doc.equationPanel.setEquations(EQ.replace("k = 1", "k = 0.1234567"));
			// Recompiling rebuilds the model, so the parameter table lists k with its new value.
			doc.recompile(false);
			JTable table = (JTable) AppHarness.field(doc.parameterPanel, "dataTable");
			int row = table.getRowCount() - 1;
			assertTrue(table.getValueAt(row, 0).toString().startsWith("k"));
			// k is changed to 2 so that Reset has something to undo.
			doc.set_param(doc.getModel().findsym("k"), 2, false, true);
			table.setRowSelectionInterval(row, row);
			((JButton) AppHarness.field(doc.parameterPanel, "resetButton")).doClick();
			// Reset must give back the equations' value exactly, not a rounded copy of what the
			// table shows.
			assertEquals(0.1234567, doc.getModel().getparam(doc.getModel().findsym("k")));
			// The override returns null, as a cancelled choice would, without showing a dialog.
			ParamSet cancelled = new ParamSet(doc) {
				public String showImportParamSetDialog(java.awt.Dialog parent) {
					return null;
				}
			};
			assertEquals(null, cancelled.importParamSet(null), "nothing to add to the sets");
			return null;
		});
	}

	/** Adding a parameter to the Monte Carlo list keeps its value as the mean, unrounded. */
	@Test
	void monteCarloKeepsTheMeanOfAnAddedParameter() throws Exception {
		AppHarness.newDocument(EQ.replace("k = 1", "k = 0.1234567"));
		// The menu item's label is the Monte Carlo string followed by the three-dots string.
		MonteCarloDialog d = openDialog(cn.monteCarlo + cn.threeDotsStr, MonteCarloDialog.class);
		double mean = AppHarness.onEdt(() -> {
			((JList<?>) AppHarness.field(d, "paramList")).setSelectedValue("k", false);
			((JButton) AppHarness.field(d, "addButton")).doClick();
			// Read before Cancel closes the dialog; the exact assertEquals below fails if the
			// added mean was rounded at all.
			double m = d.mci.findParam("k").dist.mean;
			((JButton) AppHarness.field(d, "cancelButton")).doClick();
			return m;
		});
		assertEquals(0.1234567, mean);
	}

	/** Reopened on its graph with another parameter chosen, a parameter plot runs over that parameter. */
	@Test
	void parameterPlotReopenedRunsTheNewParameter() throws Exception {
		Document doc = AppHarness.newDocument(EQ);
		plotFinalX(doc, "k", "1");
		// Kept so that the wait below ends only once a different run has become the last.
		Run first = AppHarness.onEdt(() -> doc.getTopGraph().get_runs().lastElement());
		AppHarness.onEdt(() -> {
			// as the graph's Choose Variables does for a parameter plot
			ParameterPlotDialog again = new ParameterPlotDialog(doc, doc.getTopGraph());
			((JComboBox<?>) AppHarness.field(again, "paramsCBox")).setSelectedItem("INIT x");
			((JTextField) AppHarness.field(again, "initValueTxt")).setText("2");
			((JTextField) AppHarness.field(again, "finalValueTxt")).setText("4");
			((JButton) AppHarness.field(again, "runBtn")).doClick();
			return null;
		});
		AppHarness.waitFor(() -> doc.getTopGraph().get_runs().lastElement() != first, 30000);
		AppHarness.waitIdle();
		Matrix m = AppHarness.onEdt(() -> doc.getTopGraph().get_runs().lastElement().get_data());
		assertEquals(3, m.getRows());
		for (int r = 0; r < 3; r++) {
			// INIT x from 2 to 4 in three runs gives 2, 3 and 4; x scales with its start and k
			// stays 1, so the final x is (r + 2)·0.9^10.
			assertEquals(r + 2, m.get(r, 0), 1e-12);
			assertEquals((r + 2) * Math.pow(0.9, 10), m.get(r, 1), 1e-12);
		}
	}
}
