package elvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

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

	private static <T extends Component> List<T> find(Container c, Class<T> type, List<T> found) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				found.add(type.cast(k));
			if (k instanceof Container)
				find((Container) k, type, found);
		}
		return found;
	}

	private static AbstractButton button(Container c, String text) {
		for (AbstractButton b : find(c, AbstractButton.class, new ArrayList<>()))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	@Test
	void consoleShowsWhatTheProgramPrints() throws Exception {
		AppHarness.clickMenu(app.helpMenu, cn.showConsoleStr);
		System.out.println("printed for the console");
		AppHarness.waitFor(() -> {
			JTextArea ta = find(app.javaConsole, JTextArea.class, new ArrayList<>()).get(0);
			return ta.getText().contains("printed for the console");
		}, 10000);
		assertTrue(app.javaConsole.isVisible());
	}

	@Test
	void toolbarHidesAndShowsPanelsAndRuns() throws Exception {
		Document doc = AppHarness.newDocument();
		int menuBarHeight = AppHarness.onEdt(() -> app.mainMenuBar.getHeight());
		AppHarness.onEdt(() -> {
			button(app.toolbar, cn.equationsStr).doClick();
			assertFalse(doc.equationPanel.isShowing());
			button(app.toolbar, cn.equationsStr).doClick();
			assertTrue(doc.equationPanel.isShowing());
			button(app.toolbar, cn.runStr).doClick();
			return null;
		});
		AppHarness.waitFor(() -> !doc.getTopGraph().get_runs().isEmpty(), 30000);
		assertEquals(1, AppHarness.onEdt(() -> doc.getTopGraph().get_runs().size()));
		// the run counter's first text leaves the menu bar, and so every window, where it was
		AppHarness.waitIdle();
		assertEquals(menuBarHeight, AppHarness.onEdt(() -> app.mainMenuBar.getHeight()));
	}
}
