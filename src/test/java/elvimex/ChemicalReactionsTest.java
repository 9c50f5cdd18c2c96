/*
 * Tests the chemical reaction dialog by filling its text fields and calling its button handlers
 * directly with a null event, on the Swing event thread through AppHarness.onEdt. One application
 * starts once for the class, and every document is closed after each test, so each test builds its
 * own document. The checks cover the generated equation text, a model run's final values against
 * the closed-form solution, editing reactions through the panels embedded in the equation editor,
 * and real key events enabling Add.
 */
package elvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import graph.COutputFrame;

/** Model > Chemical Reactions: reactions added in the dialog become equations that run. */
class ChemicalReactionsTest {
	/**
	 * Set once in startProgram and shared by every test; the menus used to run a model are read
	 * from it.
	 */
	static ElviMex app;

	@BeforeAll
	static void startProgram() throws Exception {
		app = AppHarness.start();
	}

	@AfterEach
	void closeDocuments() throws Exception {
		AppHarness.closeDocuments();
	}

	/**
	 * Must run on the event thread, so it is only called inside onEdt lambdas; the rates stay
	 * strings exactly as a user would type them.
	 */
	private static void addReaction(ChemicalReactionDialog d, String lhs, String rhs, String kf, String kr)
			throws Exception {
		((JTextField) AppHarness.field(d, "reactantEd")).setText(lhs);
		((JTextField) AppHarness.field(d, "productEd")).setText(rhs);
		((JTextField) AppHarness.field(d, "kfEd")).setText(kf);
		((JTextField) AppHarness.field(d, "krEd")).setText(kr);
		d.addBtn_actionPerformed(null);
	}

	/**
	 * Counts the live threads whose names start with "Cleaner-", from the snapshot that
	 * getAllStackTraces returns.
	 */
	private static long cleanerThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Cleaner-")).count();
	}

	/** Each document's dialog holds a reaction factory; the factories leave no thread each behind. */
	@Test
	void reactionFactoriesShareOneCleanerThread() throws Exception {
		// The baseline is taken after the first document's dialog has opened, so any thread that
		// first factory starts is already counted; the second and third documents must add none.
		long threads = -1;
		for (int i = 0; i < 3; i++) {
			Document doc = AppHarness.newDocument();
			AppHarness.onEdt(() -> {
				doc.showChemicalReactionDialog(null);
				doc.getChemicalReactionDialog().cancelBtn_actionPerformed(null);
				return null;
			});
			if (i == 0)
				threads = cleanerThreads();
		}
		assertEquals(threads, cleanerThreads());
	}

	@Test
	void twoReactionsCompileAndRun() throws Exception {
		Document doc = AppHarness.newDocument();
		AppHarness.onEdt(() -> {
			doc.showChemicalReactionDialog(null);
			ChemicalReactionDialog d = doc.getChemicalReactionDialog();
			// A reverse rate of "0" leaves only the forward direction.
			addReaction(d, "X", "Y", "1", "0");
			addReaction(d, "Y", "2Z", "0.5", "0");
			// the initial concentration of X, typed into the list's edit field
			((JList<?>) AppHarness.field(d, "iConcsList")).setSelectedIndex(0);
			((JTextField) AppHarness.field(d, "iConcEd")).setText("10");
			// OK closes the dialog and writes the reactions into the document's equations.
			d.okBtn_actionPerformed(null);
			return null;
		});
		String eq = AppHarness.onEdt(() -> doc.getEquations());
		// The second reaction is RXN2, and the coefficient 2 from "2Z" multiplies its rate in Z's
		// equation.
		assertTrue(eq.contains("d/dt(Z) = 2*RXN2"), eq);
		assertTrue(doc.getDirty());

		AppHarness.clickMenu(app.modelMenu, cn.runModelStr);
		// Polls for up to 30 s until the top graph exists and holds at least one run.
		AppHarness.waitFor(() -> {
			COutputFrame f = doc.getTopGraph();
			return f != null && !f.get_runs().isEmpty();
		}, 30000);
		AppHarness.waitIdle();
		double[] v = AppHarness.onEdt(() -> {
			Run r = doc.getTopGraph().get_runs().lastElement();
			double[] v3 = new double[3];
			String[] names = { "X", "Y", "Z" };
			for (int i = 0; i < 3; i++) {
				double[] a = r.get_array(names[i]);
				assertNotNull(a, names[i]);
				// The expected values below are taken at t = 10, so the last sample is read as the
				// state at that time.
				v3[i] = a[a.length - 1];
			}
			return v3;
		});
		// X -> Y (k1 = 1), Y -> 2Z (k2 = 0.5): X = 10 e^-t, Y = 20 (e^-t/2 - e^-t), Z = 2 (10 - X - Y)
		double x = 10 * Math.exp(-10), y = 20 * (Math.exp(-5) - Math.exp(-10));
		// Worked numbers: x = 10e^-10 ≈ 0.000454, y = 20(e^-5 − e^-10) ≈ 0.1339, and Z = 2(10 − x
		// − y) ≈ 19.73, which is checked with the looser tolerance of 1e-4.
		assertEquals(x, v[0], 1e-5);
		assertEquals(y, v[1], 1e-5);
		assertEquals(2 * (10 - x - y), v[2], 1e-4);
	}

	/** The reaction panels in the equation editor, in text order. */
	private static ArrayList<ChemicalReactionPanel> panels(Document doc) {
		ArrayList<ChemicalReactionPanel> list = new ArrayList<>();
		// Embedded components sit in the leaf elements under each paragraph, so the walk goes two
		// levels below the root.
		javax.swing.text.Element root = doc.equationPanel.editorPane.getDocument().getDefaultRootElement();
		for (int i = 0; i < root.getElementCount(); i++)
			for (int j = 0; j < root.getElement(i).getElementCount(); j++) {
				Object c = javax.swing.text.StyleConstants.getComponent(root.getElement(i).getElement(j).getAttributes());
				if (c instanceof ChemicalReactionPanel)
					list.add((ChemicalReactionPanel) c);
			}
		return list;
	}

	@Test
	void doubleClickReopensDialogToModifyAndRemove() throws Exception {
		Document doc = AppHarness.newDocument();
		String eq = AppHarness.onEdt(() -> {
			doc.showChemicalReactionDialog(null);
			ChemicalReactionDialog d = doc.getChemicalReactionDialog();
			addReaction(d, "X", "Y", "1", "0");
			addReaction(d, "Y", "2Z", "0.5", "0");
			d.okBtn_actionPerformed(null);
			assertTrue(!d.isVisible());
			// a double click on the second panel selects its reaction in the reopened dialog
			ChemicalReactionPanel p = panels(doc).get(1);
			// A click count of 2 at (5, 5) makes this event a double click.
			p.dispatchEvent(new MouseEvent(p, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
			assertTrue(d.isVisible());
			JList<?> list = (JList<?>) AppHarness.field(d, "reactionsList");
			assertEquals(1, list.getSelectedIndex());
			assertEquals("Y", ((JTextField) AppHarness.field(d, "reactantEd")).getText());
			((JTextField) AppHarness.field(d, "kfEd")).setText("3");
			d.modifyBtn_actionPerformed(null);
			// Removes reaction 1 after reaction 2 has been modified, so the remaining reaction has
			// to keep the number 2.
			list.setSelectedIndex(0);
			d.removeBtn_actionPerformed(null);
			d.okBtn_actionPerformed(null);
			assertEquals(1, panels(doc).size());
			return doc.getEquations();
		});
		// reaction 2 keeps its number, takes the new rate and now owns Y
		assertTrue(eq.contains("K2f = 3") && eq.contains("d/dt(Y) = -RXN2") && !eq.contains("RXN1"), eq);
	}

	/** Types c into field as the keyboard does: press, typed, release. */
	private static void type(JTextField field, char c) {
		// The press, typed and release events share one timestamp.
		long t = System.currentTimeMillis();
		int code = KeyEvent.getExtendedKeyCodeForChar(c);
		field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, t, 0, code, c));
		// A KEY_TYPED event carries VK_UNDEFINED as its key code, and the character goes in
		// keyChar.
		field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, t, 0, KeyEvent.VK_UNDEFINED, c));
		field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, t, 0, code, c));
	}

	@Test
	void typingBothSidesEnablesAdd() throws Exception {
		Document doc = AppHarness.newDocument();
		ChemicalReactionDialog d = AppHarness.onEdt(() -> {
			doc.showChemicalReactionDialog(null);
			ChemicalReactionDialog dlg = doc.getChemicalReactionDialog();
			assertFalse(((JButton) AppHarness.field(dlg, "addBtn")).isEnabled());
			type((JTextField) AppHarness.field(dlg, "reactantEd"), 'X');
			type((JTextField) AppHarness.field(dlg, "productEd"), 'Y');
			return dlg;
		});
		boolean enabled = AppHarness.onEdt(() -> {
			assertEquals("Y", ((JTextField) AppHarness.field(d, "productEd")).getText());
			boolean on = ((JButton) AppHarness.field(d, "addBtn")).isEnabled();
			// Cancel closes the dialog before the result is returned, so no dialog stays open for
			// the next test.
			d.cancelBtn_actionPerformed(null);
			return on;
		});
		assertTrue(enabled, "Add is enabled once both sides hold text");
	}
}
