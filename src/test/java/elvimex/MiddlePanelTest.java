package elvimex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** The middle area of a document: its graphs are found there, copied, and Window > Split moves one aside. */
class MiddlePanelTest {

	/** Graph > Duplicate Graph: the copy is numbered as New Graph numbers graphs and names the run it draws. */
	@Test
	void duplicateGraphIsNumberedAndShowsItsRun() throws Exception {
		ElviMex app = AppHarness.start();
		Document doc = AppHarness.newDocument();
		AppHarness.clickMenu(app.modelMenu, cn.runModelStr);
		AppHarness.waitIdle();
		AppHarness.openAndClickMenu(app.graphMenu, cn.duplicateGraphStr);
		// After Duplicate Graph the copy is the top graph.
		graph.COutputView copy = AppHarness.onEdt(() -> doc.getTopGraph().get_cview());
		// The run message may be made after the menu action returns.
		AppHarness.waitFor(() -> copy.getRunMsg() != null, 10000);
		assertEquals("Graph 2", copy.frame.getName());
		// mstr is private and read by reflection; the copy names the run it took from the original
		// graph.
		assertTrue(((String) AppHarness.field(copy.getRunMsg(), "mstr")).startsWith("Run 1:"));
	}

	/** Window > Middle Panel off and on brings the graphs back with room to show them. */
	@Test
	void middlePanelComesBackWithItsWidth() throws Exception {
		ElviMex app = AppHarness.start();
		Document doc = AppHarness.newDocument();
		// Two clicks: the first hides the middle panel, the second shows it again.
		for (int i = 0; i < 2; i++) {
			AppHarness.openAndClickMenu(app.windowMenu, cn.middlePanelStr);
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
		AppHarness.openAndClickMenu(app.graphMenu, cn.newGraphStr);
		// New Graph adds a second tab beside the first graph.
		assertEquals(2, AppHarness.onEdt(() -> mp.leftts.getTabCount()));

		AppHarness.openAndClickMenu(app.windowMenu, cn.verticalSplit);
		AppHarness.onEdt(() -> {
			assertEquals(1, mp.leftts.getTabCount());
			assertEquals(1, mp.rightts.getTabCount());
			// the graphs of both halves are still among the document's panels
			assertTrue(doc.multiPanel.getAllDocPanels().contains(mp.leftts.getComponentAt(0)));
			assertTrue(doc.multiPanel.getAllDocPanels().contains(mp.rightts.getComponentAt(0)));
			return null;
		});

		AppHarness.openAndClickMenu(app.windowMenu, cn.unsplitStr);
		AppHarness.onEdt(() -> {
			assertEquals(2, mp.leftts.getTabCount());
			// Unsplit puts both graphs back on the left and leaves the right empty.
			assertEquals(0, mp.rightts.getTabCount());
			return null;
		});
	}

	/** A histogram with more bins than its canvas has pixels still paints its bin labels and returns. */
	@Test
	void narrowHistogramStillPaints() throws Exception {
		AppHarness.start();
		Document doc = AppHarness.newDocument();
		// kept off screen, so that only the painter below paints it
		HistogramPanel hp = AppHarness.onEdt(() -> {
			HistogramPanel h = new HistogramPanel();
			h.setDoc(doc);
			Vector<Double> data = new Vector<>();
			for (int i = 0; i < 200; i++)
				data.add((double) i);
			h.setDisplayData("A", data);
			// 100 bins across a 50 pixel wide canvas leaves half a pixel per bin.
			h.setNumBins(100);
			h.histCanvas.setSize(50, 100);
			return h;
		});
		// Painted on its own thread, so a paint that never returns fails at the join instead of
		// hanging the test; as a daemon it doesn't keep the JVM alive.
		Thread painter = new Thread(() ->
			hp.southPanel.paint(new BufferedImage(300, 50, BufferedImage.TYPE_INT_RGB).createGraphics()));
		painter.setDaemon(true);
		painter.start();
		painter.join(10000);
		assertFalse(painter.isAlive(), "the bin labels of a 50 pixel wide histogram never finished");
	}
}
