/*
 * These tests build flowcharts by picking palette tools and sending synthetic mouse events to the
 * page view. drawFlowchart draws two reservoirs, a flow, a formula and two arcs, then sets their
 * formulas, which gives the model written out in EQUATIONS. The tests take that model through
 * equation output, a run, renaming a label, saving and loading. Two tests start from an empty
 * flowchart to check submodel windows and pasting notes.
 */
package ixvaNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.io.StringWriter;

import graph.MovableNotesPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import elvimex.AppHarness;
import elvimex.Document;
import elvimex.ElviMex;
import elvimex.Run;
import elvimex.cn;

/** A flowchart drawn with the palette tools on the page: its equations, a run, labels, saving. */
class FlowchartTest {
	static ElviMex app;

	/**
	 * The load test compares this text without trimming, so its blank lines and indentation must
	 * match exactly.
	 */
	static final String EQUATIONS = "{Top model}\n\n"
			+ "   {Reservoirs}\n   d/dt (R1) = - J1\n      INIT R1 = 100\n   d/dt (R2) = + J1\n      INIT R2 = 0\n\n"
			+ "   {Flows}\n   J1 = F1*R1\n\n"
			+ "   {Functions}\n   F1 = 0.1\n\n";

	@BeforeAll
	static void startProgram() throws Exception {
		app = AppHarness.start();
	}

	@AfterEach
	void closeDocuments() throws Exception {
		AppHarness.closeDocuments();
	}

	private static void mouse(PageView view, int id, int x, int y) {
		// Only drag events carry BUTTON1_DOWN_MASK, which marks the left button as held during the
		// move.
		int mods = id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0;
		view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), mods, x, y, 1, false, MouseEvent.BUTTON1));
	}

	/** Picks the tool and drags it on the page from (x1,y1) to (x2,y2); a click when they are equal. */
	private static void use(PageView view, String tool, int x1, int y1, int x2, int y2) throws Exception {
		AppHarness.onEdt(() -> {
			view.getCurToolbar().setToolByName(tool, true);
			mouse(view, MouseEvent.MOUSE_PRESSED, x1, y1);
			// Four steps go a quarter of the way each: from (60,80) to (300,80) they reach x =
			// 120, 180, 240, 300; with equal ends, every event lands on one point and acts as a
			// click.
			for (int i = 1; i <= 4; i++)
				mouse(view, MouseEvent.MOUSE_DRAGGED, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
			mouse(view, MouseEvent.MOUSE_RELEASED, x2, y2);
			return null;
		});
	}

	/** File > New Flowchart Document, then two reservoirs, a flow, a formula and two arcs. */
	private Document drawFlowchart() throws Exception {
		AppHarness.clickMenu(app.fileMenu, cn.newFlowchartDocumentStr);
		Document doc = AppHarness.onEdt(() -> app.getSelectedDoc());
		Flowchart fc = doc.getFlowchart();
		PageView view = (PageView) fc.getTopModel().getModelPanel().contained();
		// The formulas set below refer to the icons by the names R1, R2, F1 and J1, which these
		// steps must produce.
		use(view, "reservoir", 60, 80, 60, 80);
		use(view, "reservoir", 300, 80, 300, 80);
		// The flow goes from the first reservoir to the second, and its midpoint is x = (60 + 300)
		// / 2 = 180.
		use(view, "flow", 60, 80, 300, 80);
		use(view, "formula", 180, 220, 180, 220);
		// Joins the formula icon to the flow's midpoint at (180,80), and the next arc joins R1 to
		// the same point.
		use(view, "arc", 180, 220, 180, 80);
		use(view, "arc", 60, 80, 180, 80);
		AppHarness.onEdt(() -> {
			String[][] formulas = { { "R1", "100" }, { "R2", "0" }, { "F1", "0.1" }, { "J1", "F1*R1" } };
			for (String[] f : formulas)
				fc.findEntryByName(f[0]).setFormula(f[1]);
			fc.setModify(true);
			return null;
		});
		return doc;
	}

	@Test
	void drawnFlowchartWritesEquationsRunsAndPlots() throws Exception {
		Document doc = drawFlowchart();
		// Both sides are trimmed, so only the inner text has to match.
		assertEquals(EQUATIONS.trim(), AppHarness.onEdt(() -> doc.getEquations()).trim());
		AppHarness.onEdt(() -> {
			Toolbar tb = ((PageView) doc.getFlowchart().getTopModel().getModelPanel().contained()).getCurToolbar();
			tb.getToolByName("run").doClick(0);
			return null;
		});
		AppHarness.waitFor(() -> doc.getTopGraph() != null && !doc.getTopGraph().get_runs().isEmpty(), 30000);
		AppHarness.waitIdle();
		double[] r2 = AppHarness.onEdt(() -> {
			Run r = doc.getTopGraph().get_runs().lastElement();
			return r.get_array("R2");
		});
		// R2 = 100 (1 - e^-0.1t)
		assertEquals(100 * (1 - Math.exp(-1)), r2[r2.length - 1], 1e-4);
	}

	@Test
	void editingLabelRenamesIconAndRefusesTakenName() throws Exception {
		Document doc = drawFlowchart();
		Flowchart fc = doc.getFlowchart();
		PageView view = (PageView) fc.getTopModel().getModelPanel().contained();
		TextInfo label = fc.findEntryByName("R1").nameEntry;
		AppHarness.onEdt(() -> {
			assertTrue(view.setTextCursorEntry(label, label.getBounds().x, 0, 3));
			// R2 is the name of the other reservoir, so this sets up a clash that is reported when
			// editing ends.
			for (char c : "R2".toCharArray())
				view.keyTyped(new KeyEvent(view, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
			return null;
		});
		// a name in use is refused with an alert, and editing goes on
		Thread t = new Thread(() -> {
			try {
				AppHarness.onEdt(() -> view.setTextCursorEntry(null, 0, 0, 0));
			} catch (Exception ex) {
			}
		});
		t.start();
		assertTrue(AppHarness.closeDialog(10000).contains("already used"));
		t.join();
		// The label is still being edited after the refusal.
		assertTrue(view.textCursorEntry == label);
		AppHarness.onEdt(() -> {
			// Selects the characters from 0 to 2 so that the typed text replaces them.
			label.moveCaret(0, false);
			label.moveCaret(2, true);
			for (char c : "Source".toCharArray())
				view.keyTyped(new KeyEvent(view, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
			assertTrue(view.setTextCursorEntry(null, 0, 0, 0));
			return null;
		});
		assertEquals("Source", label.getString());
		// The new name reaches the flow's equation, and no reference to R1 is left.
		assertTrue(doc.getEquations().contains("J1 = F1*Source"));
		assertFalse(doc.getEquations().contains("R1"));
	}

	@Test
	void savedFlowchartLoadsBackWithLabelsTextAndHiddenIcons() throws Exception {
		Document doc = drawFlowchart();
		Flowchart fc = doc.getFlowchart();
		String saved = AppHarness.onEdt(() -> {
			ModelInfo top = fc.getTopModel();
			// A free text note on the page, which must survive the round trip.
			TextInfo note = new TextInfo(top, 50, 300, false);
			note.setString("a note on the page");
			// Arcs and pipes are hidden so that the test can check that these flags are saved.
			top.setShowArcs(false);
			top.setShowPipes(false);
			StringWriter sw = new StringWriter();
			BufferedWriter bw = new BufferedWriter(sw);
			fc.saveMe(bw);
			bw.flush();
			return sw.toString();
		});
		AppHarness.onEdt(() -> {
			Flowchart copy = new Flowchart(doc);
			LineNumberReader br = new LineNumberReader(new StringReader(saved));
			// The first line is read here, before loadMe is called, so loadMe starts on the line
			// after it.
			br.readLine();
			copy.loadMe(br);
			ModelInfo top = copy.getTopModel();
			assertEquals(EQUATIONS, new String(copy.getEquations()));
			assertFalse(top.getShowArcs());
			assertFalse(top.getShowPipes());
			assertTrue(top.getShowFlows());
			// The loaded label must point back to its own icon.
			assertTrue(copy.findEntryByName("J1").nameEntry.owner == copy.findEntryByName("J1"));
			boolean noteFound = false;
			for (PageEntry pe : top.localEntries())
				noteFound |= pe.isText() && "a note on the page".equals(((TextInfo) pe).getString());
			assertTrue(noteFound);
			return null;
		});
	}

	/** A submodel's window closes when the submodel is ungrouped, and when it is deleted. */
	@Test
	void submodelWindowClosesWithItsModel() throws Exception {
		AppHarness.clickMenu(app.fileMenu, cn.newFlowchartDocumentStr);
		Document doc = AppHarness.onEdt(() -> app.getSelectedDoc());
		ModelPanel top = doc.getFlowchart().getTopModel().getModelPanel();
		PageView view = (PageView) top.contained();
		// Each round draws a fresh submodel, opens its window, and checks that the window goes
		// once the command runs.
		for (Command cmd : new Command[] { top.cmd_Ungroup, top.cmd_Delete }) {
			use(view, "submodel", 200, 200, 200, 200);
			ModelPanel sub = AppHarness.onEdt(() -> ((ModelInfo) view.getSelectedIcon()).openWindow());
			assertTrue(doc.multiPanel.getAllDocPanels().contains(sub));
			AppHarness.onEdt(() -> {
				cmd.execute();
				return null;
			});
			assertFalse(doc.multiPanel.getAllDocPanels().contains(sub));
		}
	}

	/** A note copied and pasted gives a second note on the page, with the same text. */
	@Test
	void copiedNotePastesWithItsText() throws Exception {
		AppHarness.clickMenu(app.fileMenu, cn.newFlowchartDocumentStr);
		Document doc = AppHarness.onEdt(() -> app.getSelectedDoc());
		ModelInfo top = doc.getFlowchart().getTopModel();
		ModelPanel panel = top.getModelPanel();
		PageView view = (PageView) panel.contained();
		AppHarness.onEdt(() -> {
			MultiTextInfo note = new MultiTextInfo(top, 200, 200);
			((MovableNotesPanel) AppHarness.field(note, "mp")).setText("a note on the page");
			// Selects only the new note, so Copy takes just it.
			view.selectAll(false);
			view.select(note, true);
			panel.cmd_Copy.execute();
			panel.cmd_Paste.execute();
			return null;
		});
		// Counts the notes panels shown in this view with the text; 2 means the original and the
		// pasted copy.
		AppHarness.waitFor(() -> {
			int shown = 0;
			for (PageEntry pe : top.localEntries())
				try {
					if (pe instanceof MultiTextInfo) {
						MovableNotesPanel mp = (MovableNotesPanel) AppHarness.field(pe, "mp");
						if (mp.getParent() == view && mp.jep.getText().trim().equals("a note on the page"))
							shown++;
					}
				} catch (Exception ex) {
				}
			return shown == 2;
		}, 10000);
	}
}
