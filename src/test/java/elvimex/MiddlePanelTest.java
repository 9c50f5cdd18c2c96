package elvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JMenu;

import org.junit.jupiter.api.Test;

/** The middle area of a document: its graphs are found there, and Window > Split moves one aside. */
class MiddlePanelTest {

	private static void click(JMenu menu, String label) throws Exception {
		AppHarness.onEdt(() -> {
			menu.setSelected(true);  // the menu refreshes its items as when the user opens it
			menu.setSelected(false);
			return null;
		});
		AppHarness.clickMenu(menu, label);
	}

	@Test
	void splitAndUnsplit() throws Exception {
		ElviMex app = AppHarness.start();
		Document doc = AppHarness.newDocument();
		MiddlePanel mp = doc.multiPanel.middlePanel;
		click(app.graphMenu, cn.newGraphStr);
		assertEquals(2, AppHarness.onEdt(() -> mp.leftts.getTabCount()));

		click(app.windowMenu, cn.verticalSplit);
		AppHarness.onEdt(() -> {
			assertEquals(1, mp.leftts.getTabCount());
			assertEquals(1, mp.rightts.getTabCount());
			// the graphs of both halves are still among the document's panels
			assertTrue(doc.multiPanel.getAllDocPanels().contains(mp.leftts.getComponentAt(0)));
			assertTrue(doc.multiPanel.getAllDocPanels().contains(mp.rightts.getComponentAt(0)));
			return null;
		});

		click(app.windowMenu, cn.unsplitStr);
		AppHarness.onEdt(() -> {
			assertEquals(2, mp.leftts.getTabCount());
			assertEquals(0, mp.rightts.getTabCount());
			return null;
		});
	}
}
