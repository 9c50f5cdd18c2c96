/*
 * Drives the running program through its Swing components to check editing behaviour. Each test
 * opens a new document, acts on its editors, menus or dialogs on the event thread through
 * AppHarness.onEdt, and reads the result back the same way. The program is started once for the
 * class and shared through the static app field, and the documents are closed after each test so
 * the next one starts afresh. Work that a menu click starts is waited for with waitFor or waitIdle
 * before its result is read.
 */
package elvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Equations and notes editing, find and replace, preferences and the window layout. */
class EditingTest {
	static ElviMex app;

	@BeforeAll
	static void startProgram() throws Exception {
		app = AppHarness.start();
	}

	@AfterEach
	void closeDocuments() throws Exception {
		// Runs after each test so that documents opened by one test do not remain open for the
		// next.
		AppHarness.closeDocuments();
	}

	@Test
	void graphStatementAtEndOfEquationsRuns() throws Exception {
		Document doc = AppHarness.newDocument();
		AppHarness.onEdt(() -> {
			assertTrue(doc.modelIsAvailable());
			EquationPanel ep = doc.equationPanel;
			ep.editorPane.setCaretPosition(ep.editorPane.getDocument().getLength());
			// what Insert Graph Statement inserts, with no newline after it
			ep.insertEquations("g=graph(TIME) (0.0,0.0)(10.0,20.0)");
			assertTrue(doc.getDirty());
			// Inserting text marks the document dirty and drops the compiled model, so the Run
			// click below has to compile the equations again, including the last line that has no
			// newline.
			assertTrue(!doc.modelIsAvailable());
			return null;
		});
		AppHarness.clickMenu(app.modelMenu, cn.runModelStr);
		// The run finishes after the click returns, so wait until the top graph exists and holds a
		// run, then until the event queue is idle, before reading it.
		AppHarness.waitFor(() -> doc.getTopGraph() != null && !doc.getTopGraph().get_runs().isEmpty(), 30000);
		AppHarness.waitIdle();
		double[] g = AppHarness.onEdt(() -> doc.getTopGraph().get_runs().lastElement().get_array("g"));
		// The run ends at TIME 10, where the graph point (10.0,20.0) gives 20 as the last value of
		// g.
		assertEquals(20.0, g[g.length - 1], 1e-9);
	}

	/** Edit > Undo chosen from the open menu acts on the equations, though the menu holds the focus. */
	@Test
	void undoFromTheOpenMenuActsOnTheEquations() throws Exception {
		Document doc = AppHarness.newDocument();
		javax.swing.JEditorPane ed = doc.equationPanel.getEditor();
		AppHarness.onEdt(() -> ed.requestFocusInWindow());
		// The editor must hold the focus first, so that its later loss to the open menu is the
		// case being checked.
		AppHarness.waitFor(ed::isFocusOwner, 10000);
		String before = AppHarness.onEdt(ed::getText);
		AppHarness.onEdt(() -> {
			// The edit goes into the editor's document, so undoing it must give back the text
			// saved in before.
			ed.getDocument().insertString(0, "; typed\n", null);
			app.editMenu.doClick(0); // opens the menu as a click on it does
			return null;
		});
		// Wait until the open menu has taken the focus from the editor; otherwise Undo would run
		// with the editor still focused.
		AppHarness.waitFor(() -> !ed.isFocusOwner(), 10000);
		AppHarness.onEdt(() -> {
			// The item is matched by prefix, so a label with more text after the undo string still
			// matches.
			for (java.awt.Component c : app.editMenu.getMenuComponents())
				if (c instanceof javax.swing.JMenuItem && ((javax.swing.JMenuItem) c).getText().startsWith(cn.undoStr))
					((javax.swing.JMenuItem) c).doClick(0);
			// Closes the menu so its selection does not stay open into the next step.
			javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
			return null;
		});
		assertEquals(before, AppHarness.onEdt(ed::getText));
	}

	@Test
	void replaceAllWholeWordsInNotes() throws Exception {
		Document doc = AppHarness.newDocument();
		ReplaceDialog rd = AppHarness.onEdt(() -> {
			doc.showNotesPanel(true);
			doc.notesEditor.setText("the cat sat on the Cat mat; concat cats");
			ReplaceDialog.searchString = "cat";
			ReplaceDialog.wholeWord = true;
			ReplaceDialog.matchCase = false;
			// The search settings are static fields, so they are set before the dialog is fetched;
			// with whole words and no case match, 'cat' and 'Cat' match but 'concat' and 'cats' do
			// not.
			return app.getReplaceDialog(doc.notesEditor, false);
		});
		// replaceAll ends by showing a modal message, so it is queued on the event thread while
		// this thread reads and closes that message with closeDialog.
		SwingUtilities.invokeLater(() -> rd.replaceAll("cat", "dog"));
		assertEquals(" 2 replacements made.", AppHarness.closeDialog(10000));
		assertEquals("the dog sat on the dog mat; concat cats", AppHarness.onEdt(() -> doc.notesEditor.getText()));
	}

	@Test
	void preferencesAreSavedAndTakeEffect() throws Exception {
		Document doc = AppHarness.newDocument();
		// The key joins a section and an item with a dot, and the file must hold it as key=value.
		String key = prefStrs.General + "." + prefStrs.EquationsFontSize;
		AppHarness.onEdt(() -> {
			((ChoicePrefItem) app.prefs.findPrefItem(key)).cb.setSelectedItem("20");
			// The new size is only expected after OK, which must both write the preferences file
			// and resize the equations font.
			for (AbstractButton b : AppHarness.findAll(app.prefs, AbstractButton.class))
				if (b.getText().equals(cn.okStr))
					b.doClick(0);
			return null;
		});
		Path file = Path.of(app.getUserMadonnaDir(), prefStrs.MadonnaPreferences + ".txt");
		assertTrue(Files.readString(file).contains(key + "=20"));
		assertEquals(20, AppHarness.onEdt(() -> doc.equationPanel.getEquationsFont().getSize()));
	}

	@Test
	void defaultLayoutShowsAllThreeParts() throws Exception {
		Document doc = AppHarness.newDocument();
		AppHarness.openAndClickMenu(app.windowMenu, cn.equationsStr);
		AppHarness.openAndClickMenu(app.windowMenu, cn.middlePanelStr);
		// Each Window item toggles its part; after these clicks the middle panel is hidden, as the
		// next check confirms.
		AppHarness.openAndClickMenu(app.windowMenu, cn.parametersStr);
		AppHarness.onEdt(() -> {
			// validate lays out the panel at once, so the sizes and visibility read below follow
			// the clicks.
			doc.multiPanel.validate();
			assertTrue(!doc.multiPanel.middlePanel.isVisible());
			return null;
		});
		AppHarness.openAndClickMenu(app.windowMenu, cn.defaultLayoutStr);
		AppHarness.onEdt(() -> {
			doc.multiPanel.validate();
			java.awt.Component l = doc.multiPanel.leftPanel, m = doc.multiPanel.middlePanel, r = doc.multiPanel.rightPanel;
			// left, middle and right side by side, each with room
			assertTrue(l.getWidth() >= 150 && m.getWidth() >= 150 && r.getWidth() >= 150);
			// The middle panel starts at or after the left panel's width and ends at or before the
			// right panel's x, so none of the three overlap.
			assertTrue(m.getX() >= l.getWidth() && m.getX() + m.getWidth() <= r.getX());
			return null;
		});
	}

	/** A '{' comment left open at the end keeps the equations when the pane is rebuilt. */
	@Test
	void unclosedCommentKeepsTheEquations() throws Exception {
		Document doc = AppHarness.newDocument();
		String text = AppHarness.onEdt(() -> {
			// setEquations rebuilds the pane, and getEquations must still return the text even
			// though the '{' comment never closes.
			doc.equationPanel.setEquations("a = 1\n{ note");
			return doc.equationPanel.getEquations();
		});
		assertEquals("a = 1\n{ note", text.strip());
	}
}
