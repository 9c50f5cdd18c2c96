/*
 * Checks, in the running program, saving and reopening .mmd documents, the close prompt for
 * unsaved changes and the read-only Examples menu. The main test fills a new document with a
 * parameter set, a reaction, a dataset, a slider, notes, a script, fit, optimize, sensitivity,
 * boundary-value and batch settings and two graphs. It runs the document, saves it, closes it and
 * opens the saved text from a fresh file. Saving the reopened document must give the same text,
 * and running it must give the same last B. runB and save are shared by the tests: runB compares
 * the newest run object by identity to know a new run has arrived, and save writes through
 * saveDocument inside AppHarness.registered.
 */
package elvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import elvimex.services.BatchRunsInfo;
import elvimex.services.BoundaryValueCondition;
import elvimex.services.BoundaryValueInfo;
import elvimex.services.CurveFitInfo;
import elvimex.services.OptimizeInfo;
import elvimex.services.SensitivityInfo;
import embed.JythonScript;
import graph.COutputFrame;
import lantenor.SliderInfo;

/**
 * A document holding every part the .mmd file stores is saved, closed and opened again: the file
 * the reopened document writes is the same, and a run gives the same values. The Save menu item
 * is behind the registration gate, so the test calls what it calls.
 */
class DocumentStorageTest {
	static ElviMex app;

	@BeforeAll
	static void startProgram() throws Exception {
		app = AppHarness.start();
	}

	@AfterEach
	void closeDocuments() throws Exception {
		AppHarness.closeDocuments();
	}

	/** Model > Run, and the last value of B in the top graph's newest run. */
	private static double runB(Document doc) throws Exception {
		// Holds the newest run before the click, or null; because the wait below compares by
		// identity, a run added to a list that already has runs is still noticed.
		Object before = AppHarness.onEdt(() -> doc.getTopGraph().get_runs().isEmpty() ? null : doc.getTopGraph().get_runs().lastElement());
		AppHarness.clickMenu(app.modelMenu, cn.runModelStr);
		AppHarness.waitFor(() -> {
			java.util.Vector<Run> runs = doc.getTopGraph().get_runs();
			return !runs.isEmpty() && runs.lastElement() != before;
		}, 30000);
		AppHarness.waitIdle();
		return AppHarness.onEdt(() -> {
			double[] b = doc.getTopGraph().get_runs().lastElement().get_array("B");
			return b[b.length - 1];
		});
	}

	private static String save(Document doc, File file) throws Exception {
		// saveDocument is called directly with docFile set, inside registered(), and the written
		// file is then read back from disk as text.
		AppHarness.registered(() -> {
			doc.docFile = file;
			return doc.saveDocument();
		});
		return Files.readString(file.toPath());
	}

	@Test
	void everyPartSurvivesSaveAndOpen() throws Exception {
		Document doc = AppHarness.newDocument();
		AppHarness.onEdt(() -> {
			ParameterPanel pp = doc.parameterPanel;
			// kb is set to 3 just before makeCopy so that Set1 records that value; the document's
			// own kb is back at 1 after the later recompile.
			doc.set_param(doc.getModel().findsym("kb"), 3, false, true); // Set1 holds kb = 3
			((ParameterSetsPanel) AppHarness.field(pp, "setsPanel")).addParamSet(new ParamSet(doc, "Set1", "a note", pp.makeCopy(doc.getParms(), false), "RK2"));
			ChemicalReactionDialog cr = doc.getChemicalReactionDialog();
			// A reaction 2*X to Y with rates 0.5 and 0.1; synchronizing writes it into the
			// equations, where the reopened document is checked for RXN1 = K1f*X^2 - K1r*Y.
			cr.crfProxy.create_Reaction(-1, "2*X", "Y", 0.5, 0.1);
			cr.synchronizeChemicalReactions();
			doc.get_dsm().import1D("obs", new double[][] { { 0, 1, 2 }, { 100, 40, 15 } });
			SliderInfo s = new SliderInfo(doc);
			s.setName("kb");
			s.min = 0.1;
			s.max = 5;
			s.inc = 0.1;
			doc.add_slider(s);
			doc.notesEditor.setText("Notes on the model");
			JythonScript js = new JythonScript("myscript");
			js.setText("print 1\nprint 2");
			doc.scriptListModel.addElement(js);
			CurveFitInfo cf = new CurveFitInfo();
			cf.parms.add(new OptParm("ka", 0.1, 10, 0.5, 1.5));
			cf.singleFitSelected = new FitSpec("#obs", "A");
			doc.set_curve_fit(cf);
			OptimizeInfo oi = new OptimizeInfo();
			oi.tolerance = 0.002;
			oi.paramSelected.add(new OptParm("kb", 0.1, 10, 0.5, 1.5));
			doc.setOptimizeInfo(oi);
			SensitivityInfo si = new SensitivityInfo();
			si.paramSelected.add(new OptParm("ka", 0, 0, 0, 0));
			doc.setSensitivityInfo(si);
			BoundaryValueInfo bvp = new BoundaryValueInfo();
			bvp.add(new BoundaryValueCondition("B", 5, 10));
			bvp.add(new OptParm("kb", 0.1, 10, 0.5, 1.5));
			doc.set_bvp(bvp);
			Series series = new Series(Series.ARITHMETIC, 3, 1, 2);
			doc.set_series(doc.find_parm("kb"), series, true);
			doc.set_mrmode(Series.mrm_mean);
			doc.setBatchRunsInfo(new BatchRunsInfo("kb", Series.mrm_mean, series));
			return null;
		});
		// This first run gives the top graph a run, so its view can take a legend and an axis
		// label before a second graph is added.
		runB(doc);
		AppHarness.onEdt(() -> {
			COutputFrame g = doc.getTopGraph();
			g.get_cview().toggle_legend();
			g.get_cview().setLabel(1, "Amount");
			doc.newGraph();
			// ka = 2 and the Euler method are set after the first run, so the reopened document
			// must show both.
			doc.set_param(doc.getModel().findsym("ka"), 2, false, true);
			doc.setIntegrationMethod("Euler");
			assertEquals(1.0, doc.getModel().getparam(doc.getModel().findsym("kb")), "the recompile applied the default set");
			return null;
		});
		// b is the last B after every change, the value a run of the reopened document must match.
		double b = runB(doc);
		String text = save(doc, Files.createTempFile("model", ".mmd").toFile());
		AppHarness.onEdt(() -> {
			doc.closeDoc();
			return null;
		});

		// The saved text goes into a new file, so the document is opened from a path it was never
		// saved under.
		File file = Files.createTempFile("model", ".mmd").toFile();
		Files.writeString(file.toPath(), text);
		Document back = AppHarness.onEdt(() -> Document.openDocument(file.getPath()));
		assertNotSame(doc, back);
		// Saving the reopened document must reproduce the first saved text character for
		// character.
		assertEquals(text, save(back, Files.createTempFile("again", ".mmd").toFile()));
		assertTrue(back.getEquations().contains("RXN1 = K1f*X^2 - K1r*Y"), back.getEquations());
		assertEquals(2.0, back.getModel().getparam(back.getModel().findsym("ka")));
		assertEquals(1.0, back.getModel().getparam(back.getModel().findsym("kb")));
		assertEquals("Euler", back.parameterPanel.imethodsComboBox.getSelectedItem());
		assertEquals("Notes on the model", back.notesEditor.getText());
		assertEquals("print 1\nprint 2", ((JythonScript) back.scriptListModel.get(0)).getText());
		assertEquals("kb", back.get_slider(0).getName());
		assertEquals(2, back.getAllGraphPanels().size());
		// get_label(1, false) reads back the axis label that was set on the first graph before the
		// second graph was added.
		assertEquals("Amount", back.getAllGraphPanels().get(0).get_cview().get_label(1, false));
		assertEquals(b, runB(back), 1e-9);
	}

	/**
	 * File > Close Model on a changed document asks first: Cancel keeps it, so does Yes while saving
	 * is refused (no registration), No closes it unsaved.
	 */
	@Test
	void closeModelAsksAboutUnsavedChanges() throws Exception {
		Document doc = AppHarness.newDocument();
		AppHarness.onEdt(() -> {
			doc.equationPanel.getEditor().getDocument().insertString(0, "; changed\n", null);
			return null;
		});
		assertTrue(doc.getDirty());
		// The same document is closed three times in a row, and it must still be open before the
		// last answer, No.
		for (int answer : new int[] { JOptionPane.CANCEL_OPTION, JOptionPane.YES_OPTION, JOptionPane.NO_OPTION }) {
			AppHarness.openAndClickMenu(app.fileMenu, cn.closeModelStr);
			// The close question is modal, so clickMenu returned while it waits; setting the
			// option pane's value answers it as a button press would, and the next onEdt lets the
			// close handler finish.
			AppHarness.onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						for (Component c : ((JDialog) w).getContentPane().getComponents())
							if (c instanceof JOptionPane) {
								assertTrue(String.valueOf(((JOptionPane) c).getMessage()).contains(doc.getName()));
								((JOptionPane) c).setValue(answer);
							}
				return null;
			});
			AppHarness.onEdt(() -> null);
			assertEquals(answer != JOptionPane.NO_OPTION, doc.isDisplayable());
		}
	}

	/** Help > Examples opens a model read-only and leaves it off Open Recent, which opens files writable. */
	@Test
	void exampleStaysOffTheRecentList() throws Exception {
		javax.swing.JMenu examples = AppHarness.onEdt(() -> {
			for (Component c : app.helpMenu.getMenuComponents())
				if (c instanceof javax.swing.JMenu && cn.examplesStr.equals(((javax.swing.JMenu) c).getText()))
					return (javax.swing.JMenu) c;
			return null;
		});
		// clickMenu presses the item directly, so the Examples submenu never has to be opened.
		AppHarness.clickMenu(examples, "Predator Prey.mmd");
		Document doc = AppHarness.onEdt(() -> app.getSelectedDoc());
		assertTrue(doc.getTitle().endsWith(WindowMenu.READ_ONLY));
		// The string form of lastFilesList must not mention the example's name.
		assertTrue(!app.fileMenu.lastFilesList.toString().contains("Predator Prey"));
	}

	/** Centred notes come back centred, with no alignment number put into their text. */
	@Test
	void centredNotesKeepTheirTextAndAlignment() throws Exception {
		Document doc = AppHarness.newDocument();
		AppHarness.onEdt(() -> {
			doc.notesEditor.setText("Notes on the model");
			SimpleAttributeSet centre = new SimpleAttributeSet();
			StyleConstants.setAlignment(centre, StyleConstants.ALIGN_CENTER);
			// Centre alignment is applied to the first paragraph only, with replace false so its
			// other attributes stay.
			doc.notesEditor.getStyledDocument().setParagraphAttributes(0, 1, centre, false);
			return null;
		});
		File file = Files.createTempFile("notes", ".mmd").toFile();
		save(doc, file);
		AppHarness.onEdt(() -> {
			doc.closeDoc();
			return null;
		});
		// The document is opened from the same file it was saved to, unlike the main test.
		Document back = AppHarness.onEdt(() -> Document.openDocument(file.getPath()));
		AppHarness.onEdt(() -> {
			assertEquals("Notes on the model", back.notesEditor.getText());
			assertEquals(StyleConstants.ALIGN_CENTER, StyleConstants.getAlignment(
					back.notesEditor.getStyledDocument().getParagraphElement(0).getAttributes()));
			return null;
		});
	}
}
