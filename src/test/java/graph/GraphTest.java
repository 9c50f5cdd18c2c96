/*
 * These tests check the graph window on the shared application. runNewDocument creates a document,
 * presses the graph toolbar's Run button, and waits for a run and then for the event queue to go
 * idle. Some tests read the axis scales and the table that follow from the run; others save the
 * document, reopen it and check what the new view kept. Two tests work on Axis and DSFFT directly,
 * without a window.
 */
package graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import elvimex.AppHarness;
import elvimex.Document;
import elvimex.ElviMex;

import lantenor.Axis;
import lantenor.DSFFT;
import lantenor.DSNC;
import lantenor.Scale;

/** The graph window: a run drawn on its axes and listed in its table, scales, spectra, saved boxes. */
class GraphTest {
	static ElviMex app;

	@BeforeAll
	static void startProgram() throws Exception {
		app = AppHarness.start();
	}

	@AfterEach
	void closeDocuments() throws Exception {
		AppHarness.closeDocuments();
	}

	/** A new document with its default model, run from the graph's own Run button. */
	private COutputView runNewDocument() throws Exception {
		Document doc = AppHarness.newDocument();
		// The view is fetched on the event thread, like every other access to Swing objects here.
		COutputView view = AppHarness.onEdt(() -> doc.getTopGraph().get_cview());
		AppHarness.onEdt(() -> {
			// doClick(0) presses the button with no visible press delay.
			view.getGraphToolBar().runModelButton.doClick(0);
			return null;
		});
		// The run appears before painting and the table update finish, so waitIdle comes after it.
		AppHarness.waitFor(() -> !view.frame.get_runs().isEmpty(), 30000);
		AppHarness.waitIdle();
		return view;
	}

	@Test
	void runIsDrawnOnRoundAxesAndListedInTable() throws Exception {
		COutputView view = runNewDocument();
		// The axes are scaled when the view paints its plot.
		AppHarness.waitFor(() -> view.get_axis(1).get_scale().ndiv > 0, 10000);
		AppHarness.onEdt(() -> {
			Scale x = view.get_axis(0).get_scale(), y = view.get_axis(1).get_scale();
			assertEquals(0.0, x.min);
			assertEquals(10.0, x.max);
			assertEquals(0.0, y.min);
			assertEquals(100.0, y.max);
			// An axis with no curves keeps ndiv at 0.
			assertEquals(0, view.get_axis(2).get_scale().ndiv, "no curve on the right axis");
			assertEquals(3, view.plot.count_datasets());

			GraphTablePanel table = view.getGraphTablePanel();
			assertEquals("TIME", table.getColumnName(1));
			assertEquals("B:1", table.getColumnName(3));
			// TIME runs from 0 to 10 in steps of 0.02, which gives 10 / 0.02 + 1 = 501 rows.
			assertEquals(501, table.getRowCount());
			// DT = 0.02, so row 50 is t = 1; ka = kb = 1 gives A = 100/e and B = 100/e
			assertEquals(1.0, (Double) table.getValueAt(50, 1), 1e-9);
			assertEquals(100 * Math.exp(-1), (Double) table.getValueAt(50, 2), 1e-5);
			assertEquals(100 * Math.exp(-1), (Double) table.getValueAt(50, 3), 1e-5);
			return null;
		});
	}

	@Test
	void savedTableTextHoldsTheRunAndReopenedViewKeepsItsBoxes() throws Exception {
		COutputView view = runNewDocument();
		File dir = Files.createTempDirectory("graph").toFile();
		File mmd = new File(dir, "m.mmd");
		// registered runs the block with the registration gate open.
		AppHarness.registered(() -> {
			// Writes the table as tab-separated text to t.txt in the temporary directory.
			view.saveAsTable(dir.getPath(), "t.txt");
			view.setLegendVisible(true);
			view.plot.addMovableNote("remember").setBounds(100, 120, 150, 60);
			view.plot.setLineWidth(view.thick_pen);
			Document doc = view.frame.doc;
			doc.docFile = mmd; // the Save menu item itself is behind the registration gate
			doc.saveDocument();
			doc.closeDoc();
			return null;
		});
		List<String> lines = Files.readAllLines(new File(dir, "t.txt").toPath());
		assertEquals("TIME\tA:1\tB:1\tC:1", lines.get(0));
		// 502 lines are the header plus the 501 rows.
		assertEquals(502, lines.size());
		assertTrue(lines.get(51).startsWith("1\t36.78794"), lines.get(51));

		// Reopening builds a new view from the saved file, so the checks below see only what was
		// saved.
		COutputView back = AppHarness.onEdt(() -> Document.openDocument(mmd.getPath()).getTopGraph().get_cview());
		AppHarness.onEdt(() -> {
			assertTrue(back.get_legend());
			assertEquals(back.thick_pen, back.plot.getLineWidth());
			int notes = 0;
			// Only the visible notes panels in mainPanel are counted, and exactly one must carry
			// the saved text and bounds.
			for (java.awt.Component c : back.mainPanel.getComponents())
				if (c instanceof MovableNotesPanel && c.isVisible()) {
					notes++;
					assertEquals("remember", ((MovableNotesPanel) c).jep.getText().trim());
					assertEquals(new java.awt.Rectangle(100, 120, 150, 60), c.getBounds());
				}
			assertEquals(1, notes);
			return null;
		});
	}

	@Test
	void axisScalesRoundOutwardAndLogAxesSpanDecades() {
		Axis a = new Axis("x");
		// 0.13 to 9.7 is rounded outward to 0 to 10 with 10 divisions of 1, so tick 5 is labelled
		// "5".
		a.calc_scale(0.13, 9.7);
		assertEquals(0.0, a.scale.min);
		assertEquals(10.0, a.scale.max);
		assertEquals(10, a.scale.ndiv);
		assertEquals("5", a.tick_label(5));
		// A nonzero ndiv is taken as a requested number of divisions, as the histogram case shows,
		// so it is cleared before each new scale.
		a.scale.ndiv = 0;
		// -0.37 to 0 gives -0.4 to 0 in 8 steps of 0.05, so tick 2 is -0.4 + 0.1 = -0.3.
		a.calc_scale(-0.37, 0.0);
		assertEquals(-0.4, a.scale.min, 1e-12);
		assertEquals(0.0, a.scale.max, 1e-12);
		assertEquals(8, a.scale.ndiv);
		assertEquals("-0.3", a.tick_label(2));

		// a histogram asks for its number of bins and gets it
		a.scale.ndiv = 7;
		a.calc_scale(3, 61);
		assertEquals(7, a.scale.ndiv);
		assertTrue(a.scale.min <= 3 && a.scale.max >= 61, a.scale.min + " " + a.scale.max);
		// an empty range, as a histogram without data gives, still makes a usable scale
		a.scale.ndiv = 0;
		a.calc_scale(Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY);
		assertTrue(a.scale.max > a.scale.min);

		a.set_log(true);
		a.scale.ndiv = 0;
		// On a log axis, 0.004 to 73 widens to whole decades, 0.001 to 100, which makes 5
		// divisions with tick 1 at 0.01.
		a.calc_scale(0.004, 73);
		assertEquals(0.001, a.scale.min, 1e-15);
		assertEquals(100.0, a.scale.max, 1e-9);
		assertEquals(5, a.scale.ndiv);
		assertEquals("0.01", a.tick_label(1));
	}

	@Test
	void spectrumPeaksAtTheSineFrequency() throws Exception {
		int n = 1000;
		double[] t = new double[n], y = new double[n];
		for (int i = 0; i < n; i++) {
			// 1000 samples at 0.01 s cover 10 s, so the spectrum's bins are 0.1 Hz apart; the
			// signal is a 5 Hz sine of amplitude 3 on an offset of 1.
			t[i] = i * 0.01;
			y[i] = 1 + 3 * Math.sin(2 * Math.PI * 5 * t[i]);
		}
		DSFFT f = new DSFFT(new DSNC(n, t, y));
		assertEquals(5.0, f.getX(f.getPeak()), 0.15);
		assertEquals(3.0, f.getY(f.getPeak()), 0.4);
		assertTrue(f.getX(0) > 0, "no constant term, so a log axis can show it");
	}

	@Test
	void reopenedViewKeepsItsSpectrumZoom() throws Exception {
		COutputView view = runNewDocument();
		File mmd = new File(Files.createTempDirectory("graph").toFile(), "z.mmd");
		AppHarness.registered(() -> {
			// the run zoomed in once, and a zoom kept for the spectrum
			COutputView.ZoomScale zs = view.new ZoomScale();
			zs.sc[0] = new Scale(0, 5, 5);
			((COutputView.ZoomStack) AppHarness.field(view, "zsNormal")).addElement(zs);
			zs = view.new ZoomScale();
			zs.sc[1] = new Scale(0, 50, 5);
			((COutputView.ZoomStack) AppHarness.field(view, "zsFFT")).addElement(zs);
			Document doc = view.frame.doc;
			doc.docFile = mmd;
			doc.saveDocument();
			doc.closeDoc();
			return null;
		});
		COutputView back = AppHarness.onEdt(() -> Document.openDocument(mmd.getPath()).getTopGraph().get_cview());
		AppHarness.onEdt(() -> {
			COutputView.ZoomStack fft = (COutputView.ZoomStack) AppHarness.field(back, "zsFFT");
			// The top of the reopened spectrum stack must carry the y scale pushed before saving.
			assertEquals(50.0, fft.lastElement().sc[1].max);
			assertEquals(5, fft.lastElement().sc[1].ndiv);
			return null;
		});
	}
}
