/*
 * Runs curve fit, optimize and boundary value searches from the Parameters menu, pressing the OK
 * button of ParametersDialog, against one application shared by the class. Most tests compile
 * MODEL, which has a decay of y into z at rate k and a body with x' = v and v' = −9.8, so each
 * answer is known in closed form. Each test first stores its search settings on the document on
 * the event thread. The searches then finish asynchronously, so the test polls a parameter or the
 * graph until a deadline, waits for idle and then asserts. A last test exercises the progress
 * window's stop question directly.
 */
package elvimex.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import WellaVan.Model;
import elvimex.AppHarness;
import elvimex.Document;
import elvimex.ElviMex;
import elvimex.FitSpec;
import elvimex.OptParm;
import elvimex.Run;
import elvimex.cn;
import utils.ProgressInfo;

/** Curve fit, optimize and boundary value runs through their dialogs. */
class FitTest {
	static ElviMex app;

	/**
	 * With DT = 0.02 from 0 to 10 the run has 500 steps, so index 25*i falls at time 0.5*i; the
	 * curve fit test relies on this.
	 */
	static final String MODEL = "METHOD RK4\nSTARTTIME = 0\nSTOPTIME = 10\nDT = 0.02\n"
			+ "d/dt (y) = -k*y\nd/dt (z) = k*y\nd/dt (x) = v\nd/dt (v) = -9.8\n"
			+ "init y = 5\ninit z = 0\ninit x = 0\ninit v = 5\nk = 0.3\n";

	@BeforeAll
	static void startProgram() throws Exception {
		app = AppHarness.start();
	}

	@AfterEach
	void closeDocuments() throws Exception {
		AppHarness.closeDocuments();
	}

	private Document newDocument() throws Exception {
		Document doc = AppHarness.newDocument(MODEL);
		// Recompiling makes getModel hold MODEL's symbols before findsym is used.
		AppHarness.onEdt(() -> doc.recompile(false));
		return doc;
	}

	/**
	 * The index that findsym returns is what getparam and set_param take.
	 */
	private static int sym(Document doc, String name) {
		return doc.getModel().findsym(name);
	}

	private static double value(Document doc, String name) {
		return doc.getModel().getparam(sym(doc, name));
	}

	/** Opens a Parameters menu dialog as the menu does and presses its OK button. */
	private static void pressOK(String menuItem) throws Exception {
		// The menu item's text is the search's name followed by three dots.
		AppHarness.clickMenu(app.parametersMenu, menuItem + cn.threeDotsStr);
		AppHarness.waitFor(() -> AppHarness.findWindow(ParametersDialog.class) != null, 10000);
		AppHarness.onEdt(() -> {
			AppHarness.findWindow(ParametersDialog.class).jButtonOK.doClick();
			return null;
		});
	}

	private static BoundaryValueInfo bvp(Model m) throws Exception {
		BoundaryValueInfo b = new BoundaryValueInfo();
		// x(t) = v0·t − 4.9t², so x(2) = 2v0 − 19.6 is zero at v0 = 9.8.
		b.add(new BoundaryValueCondition(m, m.findsym("x"), 0, 2));
		b.add(new OptParm(m, m.findsym("v"), 0, 50, 1, 2));
		b.tolerance = 1e-6;
		return b;
	}

	/** Each run goes to STOPTIME = 2; the document keeps 10. x(2) = 0 needs v(0) = 9.8. */
	private static void solveBoundaryValue(Document doc) throws Exception {
		pressOK(cn.boundaryValueODEStr);
		// Polls for up to 60 s until v is within 1e-4 of 9.8.
		AppHarness.waitFor(() -> Math.abs(value(doc, "v") - 9.8) < 1e-4, 60000);
		AppHarness.waitIdle();
		// STOPTIME still reads 10 after the search.
		assertEquals(10.0, value(doc, "STOPTIME"));
	}

	@Test
	void multipleCurveFitRecoversParametersOfItsOwnData() throws Exception {
		Document doc = newDocument();
		AppHarness.clickMenu(app.modelMenu, cn.runModelStr);
		AppHarness.waitFor(() -> doc.getTopGraph() != null && !doc.getTopGraph().get_runs().isEmpty(), 30000);
		AppHarness.waitIdle();
		AppHarness.onEdt(() -> {
			Run r = doc.getTopGraph().get_runs().lastElement();
			double[] t = r.get_array("TIME"), y = r.get_array("y"), z = r.get_array("z");
			double[][] ys = new double[2][21], zs = new double[2][21];
			// Takes 21 points, t = 0, 0.5, … 10; row 0 of each array holds the times and row 1
			// holds the values.
			for (int i = 0; i <= 20; i++) {
				ys[0][i] = zs[0][i] = t[25 * i];
				ys[1][i] = y[25 * i];
				zs[1][i] = z[25 * i];
			}
			doc.get_dsm().import1D("#ydata", ys);
			doc.get_dsm().import1D("#zdata", zs);
			// Moves init y from 5 to 2 and k from 0.3 to 1, so the fit has to recover 5 and 0.3
			// from the imported data.
			doc.set_param(sym(doc, "y"), 2, false, true);
			doc.set_param(sym(doc, "k"), 1, false, true);
			CurveFitInfo cfi = new CurveFitInfo();
			cfi.parms.add(new OptParm(doc.getModel(), sym(doc, "y"), 0, 20, 1, 3));
			cfi.parms.add(new OptParm(doc.getModel(), sym(doc, "k"), 0, 5, 0.5, 1.5));
			cfi.fits.add(new FitSpec("#ydata", "y"));
			cfi.fits.add(new FitSpec("#zdata", "z"));
			// With mfits set, both fits are used together, although a single fit is also named.
			cfi.mfits = true;
			cfi.singleFitSelected = new FitSpec("#ydata", "y");
			cfi.tol = 1e-6;
			doc.set_curve_fit(cfi);
			return null;
		});
		pressOK(cn.curveFitStr);
		// The fit is taken as finished once the graph's view shows an RMSE panel.
		AppHarness.waitFor(() -> doc.getTopGraph().get_cview().rmse != null, 60000);
		AppHarness.waitIdle();
		assertTrue(doc.getTopGraph().get_cview().rmse.jep.getText().contains("Root Mean Square: "));
		// Both fit specifications are still stored after the run.
		assertEquals(2, doc.get_curve_fit().fits.size());
		assertEquals(5.0, value(doc, "y"), 1e-3);
		assertEquals(0.3, value(doc, "k"), 1e-4);
	}

	/** Data imported with the Curve Fit dialog's own Import Dataset... button: the fitted values stay. */
	@Test
	void curveFitKeepsItsValuesAfterTheDialogsImport() throws Exception {
		Document doc = AppHarness.newDocument("STOPTIME = 10\ny = y0*exp(-k*TIME)\ny0 = 1\nk = 1\n");
		java.nio.file.Path file = java.nio.file.Files.createTempDirectory("fit").resolve("decay.txt");
		StringBuilder sb = new StringBuilder();
		// Row i holds t = 0.5i and y = 3e^(−0.25i) = 3e^(−0.5t), so the fit should find y0 = 3 and
		// k = 0.5.
		for (int i = 0; i <= 20; i++)
			sb.append(0.5 * i).append(' ').append(3 * Math.exp(-0.25 * i)).append('\n');
		java.nio.file.Files.writeString(file, sb);
		AppHarness.onEdt(() -> {
			doc.recompile(false);
			CurveFitInfo cfi = new CurveFitInfo();
			cfi.parms.add(new OptParm(doc.getModel(), sym(doc, "y0"), 0, 20, 1, 2));
			cfi.parms.add(new OptParm(doc.getModel(), sym(doc, "k"), 0, 5, 0.5, 1.5));
			cfi.tol = 1e-6;
			doc.set_curve_fit(cfi);
			return null;
		});
		AppHarness.clickMenu(app.parametersMenu, cn.curveFitStr + cn.threeDotsStr);
		AppHarness.waitFor(() -> AppHarness.findWindow(ParametersDialog.class) != null, 10000);
		javax.swing.JButton importButton = AppHarness.find(AppHarness.findWindow(ParametersDialog.class), javax.swing.JButton.class, cn.importDatasetStr);
		// The click is posted with invokeLater because the file chooser it opens is modal and
		// would block a call that waits on the event thread.
		SwingUtilities.invokeLater(() -> importButton.doClick(0));
		AppHarness.waitFor(() -> AppHarness.findShowing(Window.class, javax.swing.JFileChooser.class, null) != null, 10000);
		SwingUtilities.invokeLater(() -> {
			javax.swing.JFileChooser fc = AppHarness.findShowing(Window.class, javax.swing.JFileChooser.class, null);
			fc.setSelectedFile(file.toFile());
			fc.approveSelection();
		});
		// Waits for the ImportDataset window's OK button to show.
		AppHarness.waitFor(() -> AppHarness.findShowing(elvimex.ImportDataset.class, javax.swing.JButton.class, cn.okStr) != null, 10000);
		AppHarness.onEdt(() -> {
			AppHarness.findShowing(elvimex.ImportDataset.class, javax.swing.JButton.class, cn.okStr).doClick(0);
			return null;
		});
		AppHarness.onEdt(() -> {
			AppHarness.findWindow(ParametersDialog.class).jButtonOK.doClick();
			return null;
		});
		// the run after the fit is the graph's first
		AppHarness.waitFor(() -> !doc.getTopGraph().get_runs().isEmpty(), 60000);
		AppHarness.waitIdle();
		// The values the fit found are still in place after the import and the run.
		assertEquals(3.0, value(doc, "y0"), 1e-3);
		assertEquals(0.5, value(doc, "k"), 1e-4);
		double[] y = AppHarness.onEdt(() -> doc.getTopGraph().get_runs().lastElement().get_array("y"));
		// y at time 0 equals y0.
		assertEquals(3.0, y[0], 1e-3);
	}

	@Test
	void optimizeFindsKnownMinimum() throws Exception {
		Document doc = newDocument();
		AppHarness.onEdt(() -> {
			OptimizeInfo oi = new OptimizeInfo();
			// v(10) = v(0) − 98, so v may go as low as −100.
			oi.paramSelected.add(new OptParm(doc.getModel(), sym(doc, "v"), -100, 100, 1, 2));
			oi.paramSelected.add(new OptParm(doc.getModel(), sym(doc, "k"), 0, 2, 0.5, 1.5));
			// v(10) = v(0) - 98, so the least value is at v(0) = 10, k = 0.2
			oi.minimizeExpression = "(v + 88)^2 + (k - 0.2)^2";
			oi.tolerance = 1e-6;
			doc.setOptimizeInfo(oi);
			return null;
		});
		pressOK(cn.optimizeStr);
		// Allows up to 120 s for k to reach 0.2.
		AppHarness.waitFor(() -> Math.abs(value(doc, "k") - 0.2) < 1e-3, 120000);
		AppHarness.waitIdle();
		assertEquals(10.0, value(doc, "v"), 1e-3);
	}

	@Test
	void boundaryValueFindsInitialValue() throws Exception {
		Document doc = newDocument();
		AppHarness.onEdt(() -> {
			doc.set_bvp(bvp(doc.getModel()));
			return null;
		});
		solveBoundaryValue(doc);
	}

	/** The run after a search, posted before the search's job has ended, follows once it ends. */
	@Test
	void runAfterTheSearchWaitsForItsJobToEnd() throws Exception {
		Document doc = newDocument();
		AppHarness.onEdt(() -> {
			// process() is called directly, with rdoc pointing at this document; the test only
			// checks that a run appears.
			app.rdoc = doc;
			new Document.QMRunAfterCurveFit(doc).process();
			return null;
		});
		// IdleThread ends the finished job, as after RunNewton and RunSimplex
		AppHarness.waitFor(() -> doc.getTopGraph() != null && !doc.getTopGraph().get_runs().isEmpty(), 30000);
	}

	/** Values typed into "=" and "at X =" and added at once make the condition. */
	@Test
	void boundaryConditionTakesTypedValues() throws Exception {
		// Only the dialog is examined here, so the document is not kept.
		newDocument();
		AppHarness.clickMenu(app.parametersMenu, cn.boundaryValueODEStr + cn.threeDotsStr);
		AppHarness.waitFor(() -> AppHarness.findWindow(ParametersDialog.class) != null, 10000);
		BoundaryValueCondition c = AppHarness.onEdt(() -> {
			ParametersDialog d = AppHarness.findWindow(ParametersDialog.class);
			((JTextField) AppHarness.field(d, "equalToTextField")).setText("6");
			((JTextField) AppHarness.field(d, "atXEd")).setText("3");
			((JButton) AppHarness.field(d, "addConditionBtn")).doClick();
			// The conditions vector is read after dispose, from the same dialog object.
			d.dispose();
			return (BoundaryValueCondition) ((Vector<?>) AppHarness.field(d, "cond")).get(0);
		});
		// Both typed values are stored as doubles, so they print as "6.0" and "3.0".
		assertEquals("6.0 3.0", c.symValue + " " + c.symTime);
	}

	/** A step into values where the expression is infinite is cut back, and the search goes on. */
	@Test
	void optimizeFindsAMinimumNextToAnInfiniteRegion() throws Exception {
		// The model has no differential equations; a and b are only parameters for the search.
		Document doc = AppHarness.newDocument("STOPTIME = 1\na = 0\nb = 0\n");
		AppHarness.onEdt(() -> {
			doc.recompile(false);
			OptimizeInfo oi = new OptimizeInfo();
			oi.paramSelected.add(new OptParm(doc.getModel(), sym(doc, "a"), -1000, 1000, 0, 1));
			oi.paramSelected.add(new OptParm(doc.getModel(), sym(doc, "b"), -1000, 1000, 0, 1));
			// For a ≥ 60 the expression divides by zero; the minimum, a = 50 and b = −3, lies just
			// below that region.
			oi.minimizeExpression = "IF a >= 60 THEN 1/0 ELSE (a - 50)^2 + (b + 3)^2";
			oi.tolerance = 1e-6;
			doc.setOptimizeInfo(oi);
			return null;
		});
		pressOK(cn.optimizeStr);
		AppHarness.waitFor(() -> Math.abs(value(doc, "a") - 50) < 1e-3, 60000);
		AppHarness.waitIdle();
		assertEquals(-3.0, value(doc, "b"), 1e-3);
	}

	/** Closing Optimize's progress window and answering No to its question keeps it open. */
	@Test
	void optimizeProgressStaysWhenStopIsAnsweredNo() throws Exception {
		// Builds the progress window used during optimize without starting a search.
		ProgressInfo pi = new ProgressInfo();
		pi.showDialog(app, "Performing Optimize...", "Stop", "Stop optimizaion?");
		JDialog pd = pi.pd;
		AppHarness.waitFor(() -> pd.isShowing(), 10000);
		// WINDOW_CLOSING is posted with invokeLater because the confirmation it raises is modal.
		SwingUtilities.invokeLater(() -> pd.dispatchEvent(new WindowEvent(pd, WindowEvent.WINDOW_CLOSING)));
		AppHarness.waitFor(() -> AppHarness.findShowing(JDialog.class, JButton.class, "No") != null, 10000);
		AppHarness.onEdt(() -> {
			AppHarness.findShowing(JDialog.class, JButton.class, "No").doClick();
			return null;
		});
		// Allows 500 ms for the window to close if answering No failed to keep it open.
		Thread.sleep(500);
		assertTrue(AppHarness.onEdt(() -> pd.isShowing()));
		assertFalse(pi.isInterrupted());
		// Hiding the window has to mark the ProgressInfo interrupted, polled for up to 10 s.
		pi.hideDialog();
		AppHarness.waitFor(pi::isInterrupted, 10000);
	}
}
