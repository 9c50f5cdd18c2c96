/*
 * Previews a Printable page by page before it is sent to a printer. The constructor counts the
 * pages once with countPages, wires the buttons and zoom box, then shows page 0 and makes itself
 * visible. Each move or zoom change goes through showPage, which clamps the page index, redraws
 * that page with renderPage and updates the label and the enabled state of Previous/Next. The page
 * and zoom fields are the state the listeners share. Print hands the same Printable and PageFormat
 * to the PrinterJob on a separate thread.
 */
package utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import elvimex.ElviMex;

/**
 * A window that shows the pages a Printable produces, one at a time on white paper of the page
 * format's size, with Previous/Next, a zoom choice, Print and Close. It shows itself when built.
 *
 * Some printables lay out their pages when page 0 is asked for, and can only go forward from
 * there; so every page is drawn by asking for the pages before it first.
 */
public class PrintPreview extends JDialog {

    /** More pages than this are not previewed. */
    static final int MAX_PAGES = 500;
    /**
     * Each entry must end in '%' after a whole number, because the zoom listener strips the last
     * character and parses the rest.
     */
    private static final String[] ZOOMS = { "50%", "75%", "100%", "150%", "200%" };

    private PrinterJob job;
    private PageFormat pf;
    private Printable target;
    private int pageCount;
    /**
     * Zero-based index of the page shown; showPage keeps it within 0 to pageCount - 1.
     */
    private int page = 0;
    private double zoom = 1.0;

    private JLabel pageLabel = new JLabel("", SwingConstants.CENTER);
    private JLabel pageNumber = new JLabel();
    private JButton prevButton = new JButton("Previous");
    private JButton nextButton = new JButton("Next");

    public PrintPreview(Frame owner, PrinterJob job, PageFormat pf, Printable target, String title) {
        this(owner, job, pf, target, title, true);
    }

    /**
     * The last argument is taken in the form the callers give it; the preview is the same
     * either way.
     */
    public PrintPreview(Frame owner, PrinterJob job, PageFormat pf, Printable target, String title, boolean flag) {
        // The false makes the dialog non-modal, so the owner window stays usable while the preview
        // is open.
        super(owner, title, false);
        this.job = job;
        this.pf = pf;
        this.target = target;
        // The count must be known before the first showPage call, since showPage clamps against it
        // and shows "Nothing to print" when it is 0.
        pageCount = countPages(target, pf);

        JButton printButton = new JButton("Print...");
        JButton closeButton = new JButton("Close");
        final JComboBox<String> zoomBox = new JComboBox<String>(ZOOMS);
        zoomBox.setSelectedItem("100%");
        // Print stays disabled when there is no application object or it does not allow saving
        // files.
        printButton.setEnabled(ElviMex.app != null && ElviMex.app.fileSavingAllowed());

        prevButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPage(page - 1);
            }
        });
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPage(page + 1);
            }
        });
        zoomBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String s = (String) zoomBox.getSelectedItem();
                // For example "150%" becomes 150 / 100.0 = 1.5, and the current page is redrawn at
                // that scale.
                zoom = Integer.parseInt(s.substring(0, s.length() - 1)) / 100.0;
                showPage(page);
            }
        });
        printButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                print();
            }
        });
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        bar.add(prevButton);
        bar.add(pageNumber);
        bar.add(nextButton);
        bar.add(zoomBox);
        bar.add(printButton);
        bar.add(closeButton);

        JPanel paper = new JPanel(new BorderLayout());
        paper.setBackground(Color.gray);
        paper.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        paper.add(pageLabel, BorderLayout.CENTER);

        getContentPane().add(bar, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(paper), BorderLayout.CENTER);
        // The first page is drawn before the window is sized, so the label already has its icon.
        showPage(0);
        // The window is the page width plus 80 wide, and the page height plus 120 high but at most
        // 900; a 612 by 792 page gives 692 by 900.
        setSize(new Dimension((int) pf.getWidth() + 80, Math.min(900, (int) pf.getHeight() + 120)));
        setLocationRelativeTo(owner);
        setVisible(true);
    }

    /** Counts the pages by drawing them all once, off screen. */
    static int countPages(Printable target, PageFormat pf) {
        BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        int n = 0;
        try {
            while (n < MAX_PAGES) {
                Graphics2D g = scratch.createGraphics();
                int r = target.print(g, pf, n);
                g.dispose();
                // Counting ends at the first result other than PAGE_EXISTS; if print throws, the
                // pages counted so far are kept.
                if (r != Printable.PAGE_EXISTS) break;
                n++;
            }
        } catch (Exception ex) {
            report(ex);
        }
        return n;
    }

    /** Draws page i at the given scale on a white page. */
    static BufferedImage renderPage(Printable target, PageFormat pf, int i, double zoom) {
        // Rounding up keeps the whole scaled page; a 612-wide page at 0.75 gives 459, and at 1.5
        // gives 918.
        int w = (int) Math.ceil(pf.getWidth() * zoom);
        int h = (int) Math.ceil(pf.getHeight() * zoom);
        // BufferedImage rejects a zero size, so a degenerate page format still gets a 1 by 1
        // image.
        BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
        try {
            BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
            // Showing page i calls print i + 1 times, so later pages take longer to draw.
            for (int p = 0; p < i; p++) {
                Graphics2D g = scratch.createGraphics();
                target.print(g, pf, p);
                g.dispose();
            }
            Graphics2D g = img.createGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, w, h);
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // The white fill comes before the scale so it covers the image pixels exactly; the
            // page is then drawn in page units.
            g.scale(zoom, zoom);
            g.setColor(Color.black);
            target.print(g, pf, i);
            g.dispose();
        } catch (Exception ex) {
            report(ex);
        }
        return img;
    }

    private void showPage(int i) {
        if (pageCount == 0) {
            pageLabel.setIcon(null);
            pageLabel.setText("Nothing to print");
            pageNumber.setText("");
            prevButton.setEnabled(false);
            nextButton.setEnabled(false);
            return;
        }
        // Out-of-range requests are pulled back; with 3 pages, 3 becomes 2 and -1 becomes 0.
        page = Math.max(0, Math.min(pageCount - 1, i));
        pageLabel.setIcon(new ImageIcon(renderPage(target, pf, page, zoom)));
        pageNumber.setText("Page " + (page + 1) + " of " + pageCount);
        prevButton.setEnabled(page > 0);
        nextButton.setEnabled(page < pageCount - 1);
    }

    /** Prints through the printer dialog, off the event thread. */
    private void print() {
        // The printer dialog and the printing itself run here rather than on the event thread, so
        // the preview stays responsive.
        new Thread("PrintPreview.print") {
            public void run() {
                try {
                    job.setPrintable(target, pf);
                    if (job.printDialog()) job.print();
                } catch (Exception ex) {
                    report(ex);
                }
            }
        }.start();
    }

    /**
     * Without an application object the trace goes to standard error instead of the error report.
     */
    private static void report(Exception ex) {
        if (ElviMex.app != null)
            ElviMex.app.debug.report(ex);
        else
            ex.printStackTrace();
    }
}
