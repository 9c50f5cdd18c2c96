/*
 * Checks the help console and the main toolbar against one running program shared by the class,
 * acting through the menu and toolbar buttons and closing the documents after each test.
 */
package elvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Help > Show Console, and the main toolbar's buttons. */
class HelpAndToolbarTest {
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
	void consoleShowsWhatTheProgramPrints() throws Exception {
		AppHarness.clickMenu(app.helpMenu, cn.showConsoleStr);
		// Printed on this thread after the console is shown, so it only shows up if the console
		// captures standard output; waitFor polls the console's text area for up to 10 s.
		System.out.println("printed for the console");
		AppHarness.waitFor(() -> {
			JTextArea ta = AppHarness.findAll(app.javaConsole, JTextArea.class).get(0);
			return ta.getText().contains("printed for the console");
		}, 10000);
		assertTrue(app.javaConsole.isVisible());
	}

	@Test
	void toolbarHidesAndShowsPanelsAndRuns() throws Exception {
		Document doc = AppHarness.newDocument();
		// Height taken before the run, to compare with the height after the run counter first
		// shows.
		int menuBarHeight = AppHarness.onEdt(() -> app.mainMenuBar.getHeight());
		AppHarness.onEdt(() -> {
			// The Equations button toggles the panel: one click hides it, the second shows it
			// again.
			AppHarness.find(app.toolbar, AbstractButton.class, cn.equationsStr).doClick();
			assertFalse(doc.equationPanel.isShowing());
			AppHarness.find(app.toolbar, AbstractButton.class, cn.equationsStr).doClick();
			assertTrue(doc.equationPanel.isShowing());
			// The Run button starts a run that finishes later, so the run count is read only after
			// waitFor.
			AppHarness.find(app.toolbar, AbstractButton.class, cn.runStr).doClick();
			return null;
		});
		AppHarness.waitFor(() -> !doc.getTopGraph().get_runs().isEmpty(), 30000);
		assertEquals(1, AppHarness.onEdt(() -> doc.getTopGraph().get_runs().size()));
		// the run counter's first text leaves the menu bar, and so every window, where it was
		AppHarness.waitIdle();
		assertEquals(menuBarHeight, AppHarness.onEdt(() -> app.mainMenuBar.getHeight()));
	}
}
