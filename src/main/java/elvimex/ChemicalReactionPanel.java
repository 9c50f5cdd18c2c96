/*
 * Shows one chemical reaction as a panel inside a document, reading the reaction's text, sides and
 * forward and reverse rates from the dialog's crfProxy by reaction number. The reaction text is
 * split into lines. enableStrings drops the kinds of line the dialog's show flags hide.
 * getBufferedImage draws the remaining lines into a cached image, with the first line as a title
 * and the rest indented, sized with calcMaxWidth. saveMe and loadMe write and read a tagged line
 * format, and loadMe recreates the reaction in the loading document's dialog before building the
 * panel. A double click asks the document to open the reaction dialog for this panel.
 */
package elvimex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

public class ChemicalReactionPanel extends EquationIconPanel {

    /**
     * Layout step in pixels: width is the indent of body lines and the unit widths are rounded to,
     * height is the line spacing; getBufferedImage multiplies both by the content scale.
     */
    private Dimension offset = new Dimension(16,16);
    private ChemicalReactionDialog crd;
    private String[] stringArray;
    /**
     * Both offsets stay -1 until set from outside; loadMe sets endOffset to startOffset + 1, so a
     * loaded panel spans one position.
     */
    public int startOffset = -1;
    public int endOffset = -1;
    public int reactionNumber;
    public String lhs;
    public String rhs;
    public double kf;
    public double kr;
    private ElviMex app = ElviMex.app;

    public ChemicalReactionPanel(ChemicalReactionDialog crd, int num) {
        super(crd.doc);
        setName("ChemicalReactionPanel");
        dim = new Dimension(200,200);
        this.crd = crd;
        this.reactionNumber = num;
        // After the split there is one array entry per text line, and entry 0 becomes the
        // component name and the drawn title.
        String s =  crd.crfProxy.get_ReactionText(reactionNumber);
        lhs = crd.crfProxy.get_LHS(reactionNumber);
        rhs = crd.crfProxy.get_RHS(reactionNumber);
        kf = crd.crfProxy.get_Kf(reactionNumber);
        kr = crd.crfProxy.get_Kr(reactionNumber);
        stringArray = s.split("\n");

        // Tags the attribute set with CHEM=RXN and binds this panel as its component, so
        // getAttributes returns both.
        attributes.addAttribute("CHEM","RXN");
        StyleConstants.setComponent(attributes, this);

        // Filtering runs before setName, so the name is the first line that survives, not
        // necessarily the first line of the reaction text.
        enableStrings();
        this.setName(stringArray[0]);

        // One row of offset.height per line plus one spare, e.g. 3 lines give 16 * 4 = 64; the
        // width of 200 stays until getBufferedImage recomputes it.
        dim.setSize(dim.width, offset.height * (stringArray.length + 1));

        this.setSize(dim);
        this.addMouseListener(new DoubleClickListener());
    }

    public AttributeSet getAttributes() {
        return attributes;
    }

    public String getMainLine() {
        return stringArray[0];
    }

    public String[] getStringArray() {
        return stringArray;
    }

    @Override
    public String getEquations() {
        // Only the main line is braced, e.g. ["A","B"] becomes "{A}\nB\n".
        String s = new String("{");
        s += stringArray[0];
        s += "}\n";
        for (int i = 1; i < stringArray.length; i++) {
            s += stringArray[i];
            s += "\n";
        }
        return s;
    }

    /**
     * Reads lines until one starts with the closing tag; hitting end of input first throws
     * ParseException carrying the reader's line number. Blank and unknown lines are skipped, and a
     * tag that never appears leaves its default (-1, null or 0).
     */
    public static ChemicalReactionPanel loadMe(LineNumberReader br) throws IOException, ParseException,
            Exception {
        String line;
        boolean done = false;
        String lhs = null;
        String rhs = null;
        double kf = 0;
        double kr = 0;
        int loadNum = -1;
        int startOffset = -1;

        while (!done) {
            line = br.readLine();
            if (line == null) {
                throw new ParseException("" + br.getLineNumber());
            }
            StringTokenizer st = new StringTokenizer(line);
            if (!st.hasMoreTokens()) {
                continue;
            }
            String tok = st.nextToken();
            if (tok.equals("<NUM>")) {
                // The value is the second token; the closing tag after it is ignored, and a
                // non-numeric value throws NumberFormatException.
                loadNum = Integer.parseInt(st.nextToken());
            } else if (tok.equals("<StartOffset>")) {
                startOffset = Integer.parseInt(st.nextToken());
            } else if (tok.equals("<LHS>")) {
                // The whole text between the tags is kept, so an LHS or RHS may contain spaces.
                lhs = line.substring(line.indexOf("<LHS>") + 5, line.lastIndexOf("</LHS>")).trim();
            } else if (tok.equals("<RHS>")) {
                // The 5 skips the characters of "<RHS>", e.g. "<RHS> C + D </RHS>" yields "C + D".
                rhs = line.substring(line.indexOf("<RHS>") + 5, line.lastIndexOf("</RHS>")).trim();
            } else if (tok.equals("<KF>")) {
                kf = Double.parseDouble(st.nextToken());
            } else if (tok.equals("<KR>")) {
                kr = Double.parseDouble(st.nextToken());
            } else if (line.startsWith("</ChemicalReactionPanel>")) {
                done = true;
            }
        }

        // The reaction must exist in the proxy before the constructor runs, because the
        // constructor reads text, sides and rates back from the proxy by number.
        ChemicalReactionDialog myCrd = Document.loadDoc.getChemicalReactionDialog();
        myCrd.crfProxy.create_Reaction(loadNum,lhs,rhs,kf,kr);
        ChemicalReactionPanel crxp = new ChemicalReactionPanel(myCrd, loadNum);
        crxp.startOffset = startOffset;
        crxp.endOffset = startOffset + 1;
        return crxp;
    }

    /**
     * Values are read fresh from the proxy rather than from the fields, so the proxy's current
     * reaction is saved. Each value sits between spaces on its own tagged line, which is the
     * layout loadMe tokenizes; endOffset is not written because loadMe derives it.
     */
    public void saveMe(BufferedWriter bw) throws IOException {
        String lhs = crd.crfProxy.get_LHS(reactionNumber);
        String rhs = crd.crfProxy.get_RHS(reactionNumber);
        double kf = crd.crfProxy.get_Kf(reactionNumber);
        double kr = crd.crfProxy.get_Kr(reactionNumber);

        bw.write("<ChemicalReactionPanel>\n");
        bw.write("<NUM> " + reactionNumber + " </NUM>\n");
        bw.write("<StartOffset> " + startOffset + " </StartOffset>\n");
        bw.write("<LHS> " + lhs + " </LHS>\n");
        bw.write("<RHS> " + rhs + " </RHS>\n");
        bw.write("<KF> " + kf + " </KF>\n");
        bw.write("<KR> " + kr + " </KR>\n");
        bw.write("</ChemicalReactionPanel>\n");
    }

    /**
     * Prints the current, already filtered lines, not the full reaction text.
     */
    public void dump() {
        System.out.println("dumping ChemicalReactionPanel: ");
        for (int i = 0; i < stringArray.length; i++) {
            System.out.println(stringArray[i]);
        }
    }

    /**
     *  This method appropriately disables the strings the user
     *  has specified should not be displayed in the tokens panel
     *
     */
    private void enableStrings() {
        Vector<String> vec = new Vector<String>();
        // Prefixes are tested in this order, so a line starting "RXN" is never judged by the "K"
        // rule, and lines matching no prefix are always kept.
        for (int i = 0; i < stringArray.length; i++) {
            boolean b = true;
            if (stringArray[i].startsWith("RXN")) {
                b = crd.showRates;
            }  else if (stringArray[i].startsWith("K")) {
                b = crd.showConsts;
            } else if (stringArray[i].startsWith("INIT")) {
                b = crd.showInits;
            } else if (stringArray[i].startsWith("d/dt")) {
                b = crd.showDiffs;
            }
            // A hidden line is dropped from stringArray itself, so later calls filter the already
            // reduced set and turning a flag back on does not bring the line back for this panel.
            if (b == true) {
                vec.add(stringArray[i]);
            }
        }
        // With at most one surviving line toArray fills this length-1 array in place; with none,
        // the result is this array holding a single null.
        String[] a = new String[1];
        a = vec.toArray(a);
        stringArray = a;
    }

    @Override
    public BufferedImage getBufferedImage() {
        // Built once and cached; later calls return the same image while bimage is non-null.
        if (bimage == null) {
            double scale = app.getContentScaleFactor();
            scaleFontSize(scale);
            Color veryLightGray = new Color(240,240,240);
            // Filtering again here applies the dialog's current flags before the width is
            // measured.
            enableStrings();
            int maxWidth = calcMaxWidth();
            // E.g. scale 1, maxWidth 212 and 3 lines give a 228 x 64 image.
            dim.setSize(
                (int) Math.round((scale*offset.width)+maxWidth),
                (int) Math.round(scale*offset.height * (stringArray.length + 1)));
            setSize(dim);

            bimage = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2d = bimage.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setColor(veryLightGray);
            g2d.fillRect(0, 0, dim.width, dim.height);
            g2d.setColor(Color.lightGray);
            g2d.drawRect(0, 0, dim.width-1, dim.height-1);

            g2d.setColor(Color.black);
            g2d.setFont(titleFont);
            g2d.drawString(stringArray[0],0,(int) Math.round(scale*offset.height));
            g2d.setFont(bodyFont);
            int j = 2;
            for (int i = 1; i < stringArray.length; i++) {
                g2d.drawString(stringArray[i],
                                (int)Math.round(scale*offset.width),
                                (int)Math.round(scale*offset.height*j));
                j++;
            }
            g2d.dispose();
        }
        return bimage;
    }

    /**
     *  Returns a width, padded and aligned to the offset grid, that
     *  fits the widest string in this panel's string array
     *
     *  @return the width needed for this component's strings
     *
     */
    private int calcMaxWidth() {
        // The width starts from the current dim.width, so the measured width never drops below it;
        // only the height is reset here.
        Dimension maxDim = new Dimension(dim);
        maxDim.setSize(dim.width, offset.height * (stringArray.length + 1));
        // scratch image, used only for its font metrics
        BufferedImage bi = new BufferedImage(maxDim.width, maxDim.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = bi.createGraphics();
        // Every line, the title included, is measured in bodyFont.
        g2d.setFont(bodyFont);
        FontMetrics gp = g2d.getFontMetrics();
        String str;
        for (int i = 0; i < stringArray.length; i++) {
            str = stringArray[i];
            int x = gp.stringWidth(str);
            int totalWidth = offset.width + x;
            if (totalWidth > maxDim.width) {
                maxDim.width = totalWidth;
            }
        }
        // Rounds up to the next multiple of offset.width and adds 4, e.g. 200 gives 200 + 4 + 16 -
        // 8 = 212; a width already on the grid, such as 208, still gains a full step, giving 228.
        return maxDim.width+4+offset.width-maxDim.width%offset.width;
    }

    class DoubleClickListener extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent e) {
            try {
                if (e.getClickCount() == 2) {
                    // The listener is added only to a ChemicalReactionPanel in its constructor, so
                    // the event source is that panel.
                    ChemicalReactionPanel crxp = (ChemicalReactionPanel) e.getSource();
                    // With no document on the dialog, the double click does nothing.
                    if (crd.doc != null) {
                        crd.doc.showChemicalReactionDialog(crxp);
                    }
                }
            } catch (Exception ex) {
                    // Errors are reported rather than left to escape into the Swing event thread.
                    app.debug.report(ex);
            }
        }

    }

}
