package elvimex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import graph.COutputFrame;

/** Documents made through the File menu: a run's plotted values, compile and run errors. */
class DocumentTest {
	static ElviMex app;

	@BeforeAll
	static void startProgram() throws Exception {
		app = AppHarness.start();
	}

	@AfterEach
	void closeDocuments() throws Exception {
		AppHarness.closeDocuments();
	}

	private Document newDocument() throws Exception {
		// Checks that exactly one document was added.
		int before = app.getDocuments().length;
		Document doc = AppHarness.newDocument();
		assertEquals(before + 1, app.getDocuments().length);
		return doc;
	}

	/** Runs the document through Model > Run and returns the last time point of A, B and C. */
	private double[] runAndRead(Document doc) throws Exception {
		AppHarness.clickMenu(app.modelMenu, cn.runModelStr);
		AppHarness.waitFor(() -> {
			COutputFrame f = doc.getTopGraph();
			// The top graph can be null until the first run makes it.
			return f != null && !f.get_runs().isEmpty();
		}, 30000);
		AppHarness.waitIdle();
		return AppHarness.onEdt(() -> {
			Run r = doc.getTopGraph().get_runs().lastElement();
			double[] t = r.get_array("TIME");
			assertEquals(10.0, t[t.length - 1], 1e-9);
			// The default model plots A, B and C.
			assertEquals(3, doc.getTopGraph().get_cview().get_yvars().size());
			double[] v = new double[3];
			String[] names = { "A", "B", "C" };
			for (int i = 0; i < 3; i++) {
				double[] a = r.get_array(names[i]);
				v[i] = a[a.length - 1];
			}
			return v;
		});
	}

	@Test
	void newDocumentRunsAndPlotsDefaultModel() throws Exception {
		Document doc = newDocument();
		assertEquals(cn.defaultEquations.strip(), doc.getEquations().strip());
		assertTrue(doc.get_nvisparms() > 0, "the parameter panel lists the parameters");
		double[] v = runAndRead(doc);
		// ka = kb = 1: A = 100 e^-t, B = 100 t e^-t, C = 100 - A - B
		double e = Math.exp(-10);
		// e^-10 is about 4.54e-5, so A ends near 0.00454, B near 0.0454 and C near 99.95.
		assertEquals(100 * e, v[0], 1e-5);
		assertEquals(1000 * e, v[1], 1e-4);
		assertEquals(100 - 1100 * e, v[2], 1e-4);
	}

	/**
	 * New equations in place of A, B and C: the graph drops them and plots x under its own name,
	 * also once x has moved to another index.
	 */
	@Test
	void changedEquationsReplaceTheGraphVariables() throws Exception {
		Document doc = newDocument();
		runAndRead(doc);
		// The second round puts y first, so x moves from index 0 to index 1.
		for (String first : new String[] { "", "y = 2*x\n" }) {
			AppHarness.onEdt(() -> {
				doc.equationPanel.setEquations(first + "METHOD RK4\nSTOPTIME = 3\nd/dt(x) = -k*x\ninit x = 5\nk = 0.7\n");
				return null;
			});
			AppHarness.clickMenu(app.modelMenu, cn.runModelStr);
			AppHarness.waitIdle();
			AppHarness.onEdt(() -> {
				COutputFrame f = doc.getTopGraph();
				assertEquals(1, f.get_cview().get_yvars().size());
				assertEquals("x", f.get_cview().get_yvars().get(0).get_name());
				assertTrue(f.get_cview().getRunMsg().getWidth() > 0, "the bar of variable buttons is laid out again");
				double[] x = f.get_runs().lastElement().get_array("x");
				// x(3) = 5 e^(-0.7 * 3) = 5 e^-2.1, about 0.612.
				assertEquals(5 * Math.exp(-2.1), x[x.length - 1], 1e-7);
				return null;
			});
		}
	}

	@Test
	void syntaxErrorShowsEngineMessageAndSelectsLine() throws Exception {
		Document doc = newDocument();
		AppHarness.onEdt(() -> {
			doc.equationPanel.setEquations(cn.defaultEquations + "kc = * 2\n");
			return null;
		});
		AppHarness.clickMenu(app.modelMenu, cn.runModelStr);
		String msg = AppHarness.closeDialog(10000);
		assertTrue(msg.startsWith("line 13"), msg);
		assertEquals(false, doc.modelIsAvailable());
		assertEquals("*", AppHarness.onEdt(() -> {
			// The first highlight marks the token the engine rejects.
			javax.swing.text.Highlighter.Highlight h = doc.equationPanel.getEditor().getHighlighter().getHighlights()[0];
			return doc.equationPanel.getEditor().getText(h.getStartOffset(), h.getEndOffset() - h.getStartOffset());
		}));
	}

	@Test
	void runErrorsShowTheEngineMessage() throws Exception {
		Document doc = AppHarness.newDocument("DT = 0\nd/dt(x) = -x\ninit x = 1\n");
		AppHarness.clickMenu(app.modelMenu, cn.runModelStr);
		assertEquals("DT must be greater than zero", AppHarness.closeDialog(10000));
		AppHarness.waitIdle();
		// a variable-step METHOD in the equations with a difference equation is refused at its line
		AppHarness.onEdt(() -> {
			doc.equationPanel.setEquations("x(t+dt) = x + 1\ninit x = 1\nMETHOD Stiff\n");
			return null;
		});
		AppHarness.clickMenu(app.modelMenu, cn.runModelStr);
		String msg = AppHarness.closeDialog(10000);
		assertTrue(msg.startsWith("line 3: difference equations need a fixed-step method"), msg);
	}

	@Test
	void ifAndNotStandWhereverAnOperandMay() throws Exception {
		// the ELSE branch runs to the end: 10 * (2 + 2 * NOT (TIME > 1)) until TIME 2
		Document doc = AppHarness.newDocument("STOPTIME = 4\nDT = 1\ny = 10 * IF TIME > 2 THEN 1 ELSE 2 + 2*NOT (TIME > 1)\n");
		AppHarness.clickMenu(app.modelMenu, cn.runModelStr);
		AppHarness.waitFor(() -> doc.getTopGraph() != null && !doc.getTopGraph().get_runs().isEmpty(), 30000);
		AppHarness.waitIdle();
		// One point per TIME 0 to 4: NOT gives 1 at TIME 0 and 1 (10 * 4), 0 at TIME 2 (10 * 2),
		// and after TIME 2 the THEN branch gives 10.
		assertArrayEquals(new double[] { 40, 40, 20, 10, 10 },
				AppHarness.onEdt(() -> doc.getTopGraph().get_runs().lastElement().get_array("y")));
	}
}
