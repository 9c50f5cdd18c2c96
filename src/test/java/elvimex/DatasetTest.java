/*
 * Drives the running program through AppHarness to check datasets end to end. The first test
 * imports a text file through File > Import Dataset, the file chooser and the import dialog, then
 * runs a model that reads the dataset. The second test edits a dataset value in its table, saves
 * it and runs again. The third gives the import dialog rows whose x values fall and a file name
 * that yields no dataset name. Each test opens its own document, and after each one closeDocuments
 * waits until idle and closes them all.
 */
package elvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import graph.COutputFrame;
import utils.math.Matrix;

/** Datasets imported from a text file: used by the equations of a run, and the import dialog's checks. */
class DatasetTest {
	static ElviMex app;

	@BeforeAll
	static void startProgram() throws Exception {
		app = AppHarness.start();
	}

	@AfterEach
	void closeDocuments() throws Exception {
		AppHarness.closeDocuments();
	}

	@Test
	void importedTextFileIsInterpolatedInARun() throws Exception {
		Document doc = AppHarness.newDocument();
		Path file = Files.createTempDirectory("data").resolve("ramp.txt");
		// A header row and then five rows; the assertions of 4, 9 and 16 show that setYCol(3)
		// below picks the square column as y.
		Files.writeString(file, "t value square\n0 0 0\n1 10 1\n2 20 4\n3 30 9\n4 40 16\n");
		AppHarness.clickMenu(app.fileMenu, cn.importDatasetStr);
		AppHarness.waitFor(() -> AppHarness.findShowing(java.awt.Dialog.class, JFileChooser.class, null) != null, 10000);
		// Posted with invokeLater so the test thread does not wait on whatever the approval
		// triggers; it goes on to poll for the import dialog instead.
		SwingUtilities.invokeLater(() -> {
			JFileChooser fc = AppHarness.findShowing(java.awt.Dialog.class, JFileChooser.class, null);
			fc.setSelectedFile(file.toFile());
			fc.approveSelection();
		});
		AppHarness.waitFor(() -> AppHarness.findWindow(ImportDataset.class) != null, 10000);
		SwingUtilities.invokeLater(() -> {
			ImportDataset d = AppHarness.findWindow(ImportDataset.class);
			d.setYCol(3);
			d.onOK();
		});
		// The file ramp.txt is looked for under the name #ramp.
		AppHarness.waitFor(() -> doc.getDatasetManager().find("#ramp") != null, 10000);
		AppHarness.onEdt(() -> {
			// The default equations plus one line that reads the dataset at each TIME.
			doc.equationPanel.setEquations(cn.defaultEquations + "y = #ramp(TIME)\n");
			return null;
		});
		AppHarness.clickMenu(app.modelMenu, cn.runModelStr);
		AppHarness.waitFor(() -> {
			COutputFrame f = doc.getTopGraph();
			return f != null && !f.get_runs().isEmpty();
		}, 30000);
		AppHarness.waitIdle();
		double[] y = AppHarness.onEdt(() -> doc.getTopGraph().get_runs().lastElement().get_array("y"));
		// DT 0.02: point 125 is TIME 2.5, halfway between 4 and 9; past the last x the value holds
		assertEquals(6.5, y[125], 1e-9);
		assertEquals(16, y[y.length - 1], 1e-9);
	}

	@Test
	void valueEditedInTheTableReachesTheNextRun() throws Exception {
		Document doc = AppHarness.newDocument();
		TablePanel table = AppHarness.onEdt(() -> {
			// The document's dataset #d is filled directly, with no file or dialog involved.
			doc.getDatasetManager().import1D("#d", new double[][] { { 0, 10 }, { 1, 2 } });
			doc.equationPanel.setEquations(cn.defaultEquations + "y = #d(TIME)\n");
			doc.showDatasetsPanel(true);
			DatasetsPanel p = (DatasetsPanel) doc.getDocPanel(DatasetsPanel.id, false);
			p.setSelectedDataset("#d");
			TablePanel t = AppHarness.find(p, TablePanel.class, null);
			// This first press of editButton makes the table editable, and the second press,
			// posted below, ends editing and raises the save question.
			t.editButton.doClick();
			t.getTableModel().setValueAt("5", 1, 2);
			return t;
		});
		// Posted with invokeLater because the save question is modal and would hold up an onEdt
		// call until it closed.
		SwingUtilities.invokeLater(table.editButton::doClick);
		// "Save changes to dataset?": Yes. The model is recompiled with no error shown.
		AppHarness.waitFor(() -> AppHarness.findShowing(javax.swing.JDialog.class, JButton.class, "Yes") != null, 5000);
		AppHarness.onEdt(() -> {
			AppHarness.findShowing(javax.swing.JDialog.class, JButton.class, "Yes").doClick();
			return null;
		});
		AppHarness.clickMenu(app.modelMenu, cn.runModelStr);
		AppHarness.waitFor(() -> {
			COutputFrame f = doc.getTopGraph();
			return f != null && !f.get_runs().isEmpty();
		}, 30000);
		AppHarness.waitIdle();
		double[] y = AppHarness.onEdt(() -> doc.getTopGraph().get_runs().lastElement().get_array("y"));
		assertEquals(5, y[y.length - 1], 1e-9);
	}

	@Test
	void importRefusesDecreasingXAndEmptyName() throws Exception {
		Document doc = AppHarness.newDocument();
		DatasetManager dsm = doc.getDatasetManager();
		// Read as points (0,1), (2,3), (1,4), the x values fall from 2 to 1 at the third point.
		Matrix bad = new Matrix(new double[][] { { 0, 1 }, { 2, 3 }, { 1, 4 } });
		ImportDataset d = AppHarness.onEdt(() -> new ImportDataset(app, dsm, bad, "bad.txt", true));
		SwingUtilities.invokeLater(d::onOK);
		// closeDialog returns the error dialog's message, which must be exactly the not-increasing
		// text; the dialog then records no ID and adds no dataset.
		assertEquals(cn.xDataNotIncreasingStr, AppHarness.closeDialog(5000));
		assertNull(d.getID());
		assertNull(dsm.find("#bad"));
		// a file name that starts with no letter or digit gives an empty name: OK is off
		ImportDataset e = AppHarness.onEdt(() -> new ImportDataset(app, dsm, bad, "(1).txt", true));
		assertFalse(AppHarness.onEdt(() -> AppHarness.find(e.getContentPane(), JButton.class, cn.okStr).isEnabled()));
	}
}
