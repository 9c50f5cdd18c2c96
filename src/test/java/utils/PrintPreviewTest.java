/*
 * One test shows a three-page Printable in the print preview, clicks Next through it, and records
 * which pages the Printable was asked to draw. The controls are located by their text.
 */
package utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class PrintPreviewTest {

	/**
	 * A depth-first search for the first button or label whose text starts with textStart; it
	 * returns null if there is none.
	 */
	private static Component find(Container c, String textStart) {
		for (Component k : c.getComponents()) {
			String t = k instanceof AbstractButton ? ((AbstractButton) k).getText()
					: k instanceof JLabel ? ((JLabel) k).getText() : null;
			if (t != null && t.startsWith(textStart))
				return k;
			if (k instanceof Container) {
				Component r = find((Container) k, textStart);
				if (r != null)
					return r;
			}
		}
		return null;
	}

	/**
	 * A three-page printable is shown page by page; each page is drawn after the pages before
	 * it, as printables that lay out their pages on page 0 need.
	 */
	@Test
	void showsEachPageInTurn() throws Exception {
		List<Integer> asked = new ArrayList<Integer>();
		// Records each page index it is asked for; indexes 0 to 2 exist.
		Printable threePages = (g, pf, i) -> {
			asked.add(i);
			return i < 3 ? Printable.PAGE_EXISTS : Printable.NO_SUCH_PAGE;
		};
		PrintPreview[] pp = new PrintPreview[1];
		// The preview is built on the event thread, and the array lets the lambda hand it back.
		SwingUtilities.invokeAndWait(() -> pp[0] = new PrintPreview(null, PrinterJob.getPrinterJob(),
				new PageFormat(), threePages, "Preview"));
		try {
			SwingUtilities.invokeAndWait(() -> {
				assertEquals("Page 1 of 3", ((JLabel) find(pp[0].getContentPane(), "Page ")).getText());
				AbstractButton next = (AbstractButton) find(pp[0].getContentPane(), "Next");
				next.doClick();
				// The first click goes to page 2; clearing the record here makes the second click
				// show that page 3 draws pages 0 and 1 first.
				asked.clear();
				next.doClick();
				assertEquals(List.of(0, 1, 2), asked);
				assertEquals("Page 3 of 3", ((JLabel) find(pp[0].getContentPane(), "Page ")).getText());
				// On the last page, Next is disabled.
				assertFalse(next.isEnabled());
			});
		} finally {
			SwingUtilities.invokeAndWait(() -> pp[0].dispose());
		}
	}
}
