package elvimex.services;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import elvimex.FitSpec;
import elvimex.OptParm;

/**
 * holds a number of parameters as well as a dataset spec
 * this is the basis for both the error function and the minimizer
 * it also implements load and save functions
 */
public class CurveFitInfo {
    //================================================ class members
    // a vector of parameters to vary
    public Vector<OptParm> parms = new Vector<>();

    // a vector of fits to perform, each one with a spec and a weight
    public Vector<FitSpec> fits = new Vector<>();

    // multiple or single fit?
    public boolean mfits;

    // tolerance for the fit
    public double tol = 0.001;

    /*
     * The following fields are used to carry the info about a single curvefit
     */
    public FitSpec singleFitSelected = null;

    //================================================================
    //================================================== member funcs

    public String get_svar() {
        // Returns null in multi-fit mode even when a single fit is stored, so callers treat the
        // single fit as absent.
        return singleFitSelected == null || mfits ? null : singleFitSelected.svar;
    }

    public String get_dset() {
        return singleFitSelected == null || mfits ? null : singleFitSelected.dset;
    }

    public void
    dump() {
        System.out.println("Curve fit info:");
        System.out.println(" Tolerance: " + tol);
        System.out.println(" multifit: " + mfits);
        if (parms.size() > 0)
            System.out.println(" Parameters: name, min, max, guess 1, guess 2");
        for (int i = 0; i < parms.size(); i++) {
            OptParm op = parms.elementAt(i);
            System.out.println("   " + op.getName() + ", " + op.min() + ", " +
                    op.max() + ", " + op.guess1() + ", " + op.guess2());
        }
        if (singleFitSelected != null) {
            FitSpec fs = singleFitSelected;
            System.out.println("  Fitting: " + fs.svar + " to " + fs.dset + " with weight " + fs.weight);
        }
        Iterator it = fits.iterator();
        while (it.hasNext()) {
            FitSpec fs = (FitSpec) it.next();
            System.out.println("  Fitting: " + fs.svar + " to " + fs.dset + " with weight " + fs.weight);
        }

    }

    /**
     * save the various options as well as a list of parameters to use in the minimization
     */
    public
    void saveMe(
            BufferedWriter bw
    ) throws IOException {
        bw.write("<CurveFitInfo>\n");

        // The header line is the tolerance, then 1 or 0 for multi-fit. loadMe reads the same two
        // tokens from the line after the opening tag.
        bw.write(tol + " " + (mfits ? 1 : 0) + "\n");

        if (!parms.isEmpty()) {
            for (int i = 0; i < parms.size(); i++) {
                OptParm op = parms.elementAt(i);
                op.saveMe(bw);
            }
        }

        // The single fit is written outside any MultiFit block, which is how loadMe tells it apart
        // from the list entries.
        if (singleFitSelected != null) {
            singleFitSelected.saveMe(bw);
        }

        if (!fits.isEmpty()) {
            bw.write("<MultiFit>\n");
            Iterator it = fits.iterator();
            while (it.hasNext()) {
                ((FitSpec) it.next()).saveMe(bw);
            }
            bw.write("</MultiFit>\n");
        }

        bw.write("</CurveFitInfo>\n");
    }

    /**
     * load a saved state from a file
     */
    public
    void loadMe(
            LineNumberReader br
    ) throws IOException, NoSuchElementException {

        // Tracks whether the reader is inside a MultiFit block; FitSpecs read outside it replace
        // the single fit.
        boolean multifit = false;
        String line = br.readLine();
        StringTokenizer st = new StringTokenizer(line);
        tol = Double.parseDouble(st.nextToken());
        mfits = Integer.parseInt(st.nextToken()) > 0;
        String tok;
        // Reads until the closing tag. If the file ends first, readLine returns null and the
        // tokenizer throws, and a blank line throws NoSuchElementException.
        while (true) {
            line = br.readLine();
            st = new StringTokenizer(line);
            tok = st.nextToken();
            if ("<MultiFit>".equals(tok)) { // start of multifit spec
                multifit = true;
            } else if ("</MultiFit>".equals(tok)) { // end of multifit spec
                multifit = false;
            } else if ("<OptParm>".equals(tok)) {
                OptParm gp = OptParm.loadMe(br);
                if (gp != null) {
                    // Loaded parameters and fits are appended, not replaced, so loading into a
                    // used instance keeps the old entries.
                    parms.addElement(gp);
                }
            } else if ("<FitSpec>".equals(tok)) {
                FitSpec fi = FitSpec.loadFitSpec(br);
                if (fi != null) {
                    if (multifit) {
                        fits.addElement(fi);
                    } else {
                        singleFitSelected = fi;
                    }
                }
            } else if ("</CurveFitInfo>".equals(tok)) {
                break;
            }
        }
    }
}
