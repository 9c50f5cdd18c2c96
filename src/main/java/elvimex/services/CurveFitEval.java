package elvimex.services;

import java.util.Vector;

import elvimex.CFEFitSpec;
import elvimex.DatasetManager;
import elvimex.Document;
import elvimex.ExFail;
import elvimex.FitSpec;

import lantenor.DSEntry;
import lantenor.XYDataset;
import lantenor.XYInterpolate;

import utils.math.Matrix;

/**
 *  A concrete class that extends the MinEval class and implements `eval()'
 *  method.
 */
public class CurveFitEval extends MinEval {
    //================================================ class members

    // performs a segmented curve fit to the dataset presented

    Vector fits = new Vector();

    XYInterpolate rund = new XYInterpolate();    // to make interpolations in the data

    //================================================================
    //================================================== member funcs

    public
    CurveFitEval(Document doc) throws Exception {
        // Everything below reads and writes result flags on the inherited model, so the superclass
        // must be built from this document's model first.
        super(doc.getModel());
        CurveFitInfo cfi = doc.get_curve_fit();
        doc.get_dsm();

        // Result flags are reset before marking, so the result columns follow only TIME and the
        // fitted variables.
        mdl.clear_results();
        int timeIdx = mdl.findsyssym("TIME");
        mdl.set_result(timeIdx);

        // In multi-fit mode the result flags are set first and columns are counted afterwards,
        // since a variable's column is its rank among all result symbols in symbol order, not its
        // order in the fit list.
        if (cfi.mfits) {
            for (int i = 0; i < cfi.fits.size(); i++) {
                FitSpec fi = cfi.fits.elementAt(i);
                int idx = mdl.findsym(fi.svar);
                mdl.set_result(idx);
            }
            int col = 0;
            for (int s = 0; s < mdl.countsym(); s++)
                if (mdl.isresult(s)) {
                    // Several fit specs may name the same variable; each one gets its own segment
                    // sharing that column.
                    for (int k = 0; k != cfi.fits.size(); k++) {
                        FitSpec fs = cfi.fits.elementAt(k);
                        int svaridx = mdl.findsym(fs.svar);
                        if (svaridx == s) add_fitspec(doc, col, fs.dset, fs.weight);
                    }
                    col++;
                }
        }
        else {
            int svaridx;
            svaridx = mdl.findsym(cfi.get_svar());
            mdl.set_result(svaridx);
            // With a single fit, TIME and one variable are the only results, so the variable is
            // taken to be column 1.
            add_fitspec(doc, 1, cfi.get_dset(), 1.0);
        }
    }

    /**
     * do error-checking and attach a segment to the fit spec if all is kosher
     */
    void
    add_fitspec(Document doc, int col, String dset, double weight) throws Exception {

        // get the associated dataset
        DatasetManager dsm = doc.get_dsm();
        DSEntry dsentry = dsm.getDataset(dset);
        XYDataset ds = null;

        // A dataset that is not an XYDataset, including a missing one, is skipped silently and
        // adds no segment.
        if (dsentry instanceof XYDataset) {
            ds = (XYDataset) dsentry;
            int n = ds.getN();
            double starttime = mdl.getparam(mdl.findsyssym("STARTTIME"));
            double stoptime = mdl.getparam(mdl.findsyssym("STOPTIME"));

            // b becomes the first point with x >= STARTTIME and e the last with x <= STOPTIME; the
            // search for e never goes below b. This assumes x rises through the dataset.
            int b;
            for (b = 0; b < n; b++)
                if (ds.getX(b) >= starttime) break;
            int e;
            for (e = n - 1; e >= b; e--)
                if (ds.getX(e) <= stoptime) break;

            // b > e means no point falls in the window. For example, x = 5..9 with STARTTIME 0 and
            // STOPTIME 4 leaves b = n and e = n - 1.
            if (b > e)
                throw new
                        Exception("Dataset \"" + dset +
                                "\" contains no data points between STARTTIME and STOPTIME.");

            fits.addElement(new CFEFitSpec(col, ds, b, e, weight));
        }
    }

    /**
     * makes a virtual dataset from one column of the result buffer,
     * turning the datapoints into a temporary dataset
     */
    class DS extends XYDataset {
        private Matrix mat;
        private int ycol;

        /**
         * Only references the matrix, so it sees whatever the last run left in it; column 0 holds
         * TIME.
         */
        public DS(Matrix m, int y) {
            mat = m;
            ycol = y;
        }

        public int getN() {
            return mat.getRows();
        }

        public double getX(int i) {
            return mat.get(i, 0);
        }

        public double getY(int i) {
            return mat.get(i, ycol);
        }
    }
    ;

    /**
     * eval is necessary to meet the requirements of BaseEval and MinEval;
     * returns the weighted sum of the rms errors against the specified datasets
     */
    public double
            eval() throws ExFail {
        // run() must come first so that bufbe holds this evaluation's results before they are
        // wrapped.
        run();

        double total_dev = 0;

        XYDataset data;

        for (int kk = 0; kk < fits.size(); kk++) {
            CFEFitSpec fs = (CFEFitSpec) fits.elementAt(kk);
            DS ds = new DS(bufbe, fs.vcol);
            rund.attach(ds);
            data = fs.data;

            double ssq = 0;
            for (int i = fs.begin; i <= fs.end; i++) {
                // The model curve is interpolated at each data x, so data and model times need not
                // match.
                double dev = data.getY(i) - rund.getY(data.getX(i));
                ssq += dev * dev;
            }
            // The term is the weighted RMS over the segment. For example, 4 points with squared
            // deviations adding to 16 give sqrt(16/4) = 2, times the weight. The count is never
            // zero because add_fitspec rejects b > e.
            total_dev += fs.weight * Math.sqrt(ssq / (fs.end - fs.begin + 1));
        }

        return total_dev;
    }
}
