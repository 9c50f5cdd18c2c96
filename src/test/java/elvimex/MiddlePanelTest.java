package elvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JMenu;

import org.junit.jupiter.api.Test;

/** The middle area of a document: its graphs are found there, copied, and Window > Split moves one aside. */
class MiddlePanelTest {

	private static void click(JMenu menu, String label) throws Exception {
		AppHarness.onEdt(() -> {
			menu.setSelected(true);  // the menu refreshes its items as when the user opens it
			menu.setSelected(false);
			return null;
		});
		AppHarness.clickMenu(menu, label);
	}

	/** Graph > Duplicate Graph: the copy is numbered as New Graph numbers graphs and names the run it draws. */
	@Test
	void duplicateGraphIsNumberedAndShowsItsRun() throws Exception {
		ElviMex app = AppHarness.start();
		Document doc = AppHarness.newDocument();
		AppHarness.clickMenu(app.modelMenu, cn.runModelStr);
		AppHarness.waitIdle();
		click(app.graphMenu, cn.duplicateGraphStr);
		graph.COutputView copy = AppHarness.onEdt(() -> doc.getTopGraph().get_cview());
		AppHarness.waitFor(() -> copy.getRunMsg() != null, 10000);
		java.lang.reflect.Field mstr = lantenor.MsgText.class.getDeclaredField("mstr");
		mstr.setAccessible(true);
		assertEquals("Graph 2", copy.frame.getName());
		assertTrue(((String) mstr.get(copy.getRunMsg())).startsWith("Run 1:"));
	}

	/** Window > Middle Panel off and on brings the graphs back with room to show them. */
	@Test
	void middlePanelComesBackWithItsWidth() throws Exception {
		ElviMex app = AppHarness.start();
		Document doc = AppHarness.newDocument();
		for (int i = 0; i < 2; i++) {
			click(app.windowMenu, cn.middlePanelStr);
			AppHarness.onEdt(() -> {
				doc.multiPanel.validate();
				return null;
			});
		}
		assertTrue(AppHarness.onEdt(() -> doc.multiPanel.middlePanel.getWidth()) >= 150);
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
