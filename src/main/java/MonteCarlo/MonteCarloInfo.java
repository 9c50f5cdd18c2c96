/*
 * Holds the Monte Carlo setup for a document: one MParam per model parameter, each with a
 * distribution, plus the run count, mode and histogram flag. runMonteCarlo passes this object to
 * Document.doBatchRuns, which works through the CustomBatchRun methods getMode, getNumberOfRuns,
 * setParameters and finish. setParameters(run) draws a bounded random value for every selected
 * parameter, applies it to the model and records it, treating run 0 as the start of a new series.
 * finish writes the stored values back and can show a histogram of the drawn values. The three
 * distribution kinds are inner classes drawing from the shared rand.
 */
package MonteCarlo;

import WellaVan.Model;

import java.util.Random;
import java.util.Vector;

import elvimex.CustomBatchRun;
import elvimex.Document;
import elvimex.HistogramPanel;
import elvimex.ElviMex;

/**
 * Parameters and distributions for Monte Carlo batch runs.
 */
public class MonteCarloInfo implements CustomBatchRun {

    /**
     * Without a model, neither parameters nor distribution prototypes are set up, so dists stays
     * empty and createDistribution returns null for every name. Each model parameter starts
     * unselected with a Normal distribution centered on its current value.
     */
    public MonteCarloInfo(Document doc) {
        this.doc = doc;
        Model model = doc.getModel();

        if (model != null) {
            initDistributions();
            for (int i = 0; i < model.countsym(); i++) {
                if (model.isparam(i)) {
                    MParam param = new MParam(model, i);
                    param.setDistribution(new NormalDistribution());
                    params.addElement(param);
                }
            }
        }
    }

    /**
     *  Synchronizes the parameter list with the parameters of the current model.
     */
    public void updateParams() {
        Model model = doc.getModel();

        // wipe out params that are no longer in the model; update the
        // indexes of parameters that have moved.
        Vector<MParam> toRemove = new Vector<MParam>();
        // Entries are matched by name because a symbol's index in the current model may differ
        // from the stored one; the stored value is refreshed from the model.
        for (MParam mp2 : params) {
            int sym = model.findsym(mp2.getName());
            if (sym < 0) {
                toRemove.add(mp2); // can't iterate and remove
            } else if (mp2.idx != sym) {
                mp2.idx = sym;
            }
            mp2.value = model.getparam(sym);
        }
        for (MParam mp2 : toRemove) {
            params.remove(mp2);
        }
        // add new params for parameters that are new
        boolean found = false;
        // Adds each model parameter with no entry of the same name, using a case-sensitive match
        // unlike findParam. Each new entry gets a Normal distribution centered on its current
        // value, while existing entries keep their distribution and selection.
        for (int i = 0; i < model.countsym(); i++) {
            if (model.isparam(i)) {
                found = false;
                for (MParam mp2 : params) {
                    if (mp2.getName().equals(model.getname(i))) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    MParam p = new MParam(model, i);
                    p.setDistribution(new NormalDistribution());
                    params.addElement(p);
                }
            }
        }
    }

    // CustomBatchRun interface implementation
    // gets called by Document.doBatchRuns()
    @Override
    public void finish() {
        try {
            // restore the mean values for the next set of Monte Carlo runs
            restoreParameters();

            // invoke the histogram
            if (showHistogram) {
                HistogramPanel hp = doc.createHistogram();
                hp.init();
                for (int i = 0; i < params.size(); i++) {
                    MParam mp = params.elementAt(i);
                    // Only selected parameters have values recorded by setParameters, so only they
                    // get a data button.
                    if (mp.inSelectedList) {
                        hp.addDataButton(mp.getName(), mp.values);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public int getNumberOfRuns() {
        return numberOfRuns;
    }

    /**
     * Compares the name exactly with the prototype names "Normal", "Log Normal" and "Uniform", and
     * any other name yields null. Unlike createDistribution, it also copies the given mean, stdDev
     * and bounds.
     */
    public Distribution createNewDistribution(String name, double mean, double stdDev, double lower, double upper) {
        Distribution dist = null;
        if (name.equals(nd.name)) {
            dist = new NormalDistribution();
        } else if (name.equals(lnd.name)) {
            dist = new LogNormalDistribution();
        } else if (name.equals(ud.name)) {
            dist = new UniformDistribution();
        }
        if (dist != null) {
            dist.mean = mean;
            dist.stdDev = stdDev;
            dist.lower = lower;
            dist.upper = upper;
        }
        return dist;
    }

    /**
     * Writes each selected parameter's stored value back, replacing the random value setParameters
     * applied; unselected parameters were never changed.
     */
    public void restoreParameters() {
        Model m = doc.getModel();
        for (int i = 0; i < params.size(); i++) {
            MParam param = params.elementAt(i);
            if (param.inSelectedList) {
                m.setParam(param.idx, param.value);
            }
        }
    }

    /**
     * Logs all names on one line, selected ones in angle brackets and others in square brackets,
     * e.g. "<k1>[k2]".
     */
    public void dumpParams() {
        app.debug.log("dumpParams: ");
        for (int i = 0; i < params.size(); i++) {
            MParam param = params.elementAt(i);
            if (param.inSelectedList) {
                app.debug.log("<");
            } else {
                app.debug.log("[");
            }
            app.debug.log(param.getName());
            if (param.inSelectedList) {
                app.debug.log(">");
            } else {
                app.debug.log("]");
            }
        }
        app.debug.logln("");
    }

    /** sets the param to a random value based on the specified distribution  */
    @Override
    public void setParameters(int run) {
        // Each selected parameter gets a draw from its own distribution, and the chosen value is
        // both set in the model and recorded for the histogram.
        int pidx;
        for (pidx = 0; pidx < params.size(); pidx++) {
            MParam p = params.elementAt(pidx);
            if (p.inSelectedList) {
                boolean found = false;
                double value = p.dist.mean;
                // Up to MAX_TRIES draws are made, keeping the first one strictly inside (lower,
                // upper), so a draw equal to a bound is rejected. If every try fails, the
                // distribution mean is used and an error is logged. E.g. Normal with mean 5,
                // stdDev 1 and bounds 4 and 6 accepts about two draws in three.
                for (int k = 0; k < MAX_TRIES && found == false; k++) {
                    double ret = p.dist.getNextValue(p, run); // returns a value with the current distribution "Normal", "Log Normal" or "Uniform"
                    if (ret > p.dist.lower && ret < p.dist.upper) {
                        value = ret;
                        found = true;
                    }
                }
                if (!found) {
                    app.debug.logln("Error: can not find value between " + p.dist.lower + " and " + p.dist.upper);
                }
                Model model = doc.getModel();
                if (model != null) {
                    model.setParam(p.idx, value);
                }
                // Run 0 starts a new series, so values from an earlier Monte Carlo set are dropped
                // before the first one is recorded.
                if (run == 0) {
                    p.clear();
                }
                p.addValue(value);
            }
        }
    }

    /**
     * Matches names ignoring case and returns a fresh instance of that kind with its default
     * limits. Its mean, stdDev and bounds come from the constructor defaults, not from the
     * prototype. Null is returned when no name matches.
     */
    public Distribution createDistribution(String name) {
        Distribution dist = null;
        for (int idx = 0; idx < dists.size(); idx++) {
            dist = dists.elementAt(idx);
            if (dist.name.equalsIgnoreCase(name)) {
                return dist.duplicate();
            }
        }
        return null;
    }

    /**
     * Returns the registered prototype object itself rather than a copy, matching names ignoring
     * case.
     */
    public Distribution findDistribution(String name) {
        Distribution dist = null;
        for (int idx = 0; idx < dists.size(); idx++) {
            dist = dists.elementAt(idx);
            if (dist.name.equalsIgnoreCase(name)) {
                break;
            }
        }
        return dist;
    }

    /**
     * Replaces the distribution of every parameter, selected or not, with a fresh one of the named
     * kind.
     */
    public void updateAllParamDistributions(String distName) {
        for (int i = 0; i < params.size(); i++) {
            MParam param = params.elementAt(i);
            updateParamDist(param, distName);
        }
    }

    /**
     * Replaces the parameter's distribution with a new one of the given name
     * and clamps its limits and mean to the distribution's defaults.
     */
    public void updateParamDist(MParam param, String distName) {
        // A fresh distribution starts with lower -1e99, upper 1e99 and mean 0, so the clamps below
        // pull the bounds in to the kind's defaults. "Uniform" ends with lower 0, upper 1 and mean
        // 0. "Log Normal" ends with lower 0, upper 1e99 and mean 0, and "Normal" is left
        // unchanged.
        param.dist = createDistribution(distName);
        if (param.dist.lower < param.dist.defaultLowerLimit) {
            param.dist.lower = param.dist.defaultLowerLimit;
        }

        if (param.dist.upper > param.dist.defaultUpperLimit) {
            param.dist.upper = param.dist.defaultUpperLimit;
        }

        if (param.dist.mean < param.dist.lower) {
            param.dist.mean = param.dist.lower;
        }

        if (param.dist.mean > param.dist.upper) {
            param.dist.mean = param.dist.upper;
        }
    }

    /**
     * Registration order is the order in which createDistribution and findDistribution search.
     */
    private void initDistributions() {
        dists.addElement(ud);
        dists.addElement(nd);
        dists.addElement(lnd);
    }

    /**
     * The distribution classes are inner, non-static classes, so every draw uses the enclosing
     * object's rand, which runMonteCarlo replaces for each Monte Carlo set.
     */
    class UniformDistribution extends Distribution {
        public UniformDistribution() {
            name = "Uniform";
            // getNextValue here uses only the bounds, so the flag marks mean and stdDev as not
            // shown.
            showMeanAndStd = false;
            absLowerLimit = -1.0e99;
            defaultLowerLimit = 0.0;
            defaultUpperLimit = 1.0;
            absUpperLimit = 1.0e99;
        }

        @Override
        public double getNextValue(MParam p, int run) {
            double ret = 0.0;
            try {
                // proportional to [start, end]
                double diff = p.dist.upper - p.dist.lower;
                // nextDouble lies in [0, 1), so the result lies in [lower, upper). E.g. lower 2,
                // upper 6 and rnd 0.25 give 2 + 4 × 0.25 = 3.
                double rnd = rand.nextDouble();
                double drnd = diff * rnd;
                ret = p.dist.lower + drnd;
            } catch (Exception ex) {
                app.debug.report(ex);
            }
            return ret;
        }

        @Override
        public Distribution duplicate() {
            return new UniformDistribution();
        }
    }

    class NormalDistribution extends Distribution {
        public NormalDistribution() {
            name = "Normal";
            absLowerLimit = -1.0e99;
            defaultLowerLimit = -1.0e99;
            defaultUpperLimit = 1.0e99;
            absUpperLimit = 1.0e99;
        }

        @Override
        public double getNextValue(MParam p, int run) {
            // Scales a standard Gaussian draw by stdDev and shifts it by the mean. E.g. mean 10,
            // stdDev 2 and a draw of -0.5 give 9.
            return p.dist.mean + p.dist.stdDev * rand.nextGaussian();
        }

        @Override
        public Distribution duplicate() {
            return new NormalDistribution();
        }
    }

    class LogNormalDistribution extends Distribution {
        public LogNormalDistribution() {
            name = "Log Normal";
            absLowerLimit = 0.0;
            defaultLowerLimit = 0.0;
            defaultUpperLimit = 1.0e99;
            absUpperLimit = 1.0e99;
        }

        @Override
        public double getNextValue(MParam p, int run) {
            // Converts the wanted arithmetic mean m and standard deviation s into the parameters
            // of the underlying normal: var = ln(1 + (s/m)^2), meanL = ln m − var/2, sigma = √var.
            // E.g. m 1 and s 1 give var ≈ 0.693, meanL ≈ −0.347 and sigma ≈ 0.833. The exponential
            // of that normal draw has mean 1 and standard deviation 1 and is always positive.
            double var = Math.log(1.0 + Math.pow((p.dist.stdDev / p.dist.mean), 2));
            double meanL = Math.log(p.dist.mean) - 0.5 * var;
            double stdDevL = Math.pow(var, 0.5);
            return Math.exp(meanL + stdDevL * rand.nextGaussian());
        }

        @Override
        public Distribution duplicate() {
            return new LogNormalDistribution();
        }
    }

    // finds a parameter by name, ignoring case and a leading "INIT "
    public MParam findParam(String name) {
        // The prefix check is case-sensitive while the name match is not. "INIT k1" finds "K1",
        // but "init k1" looks for a parameter literally named "init k1".
        if (name != null) {
            if (name.startsWith(initStr)) {
                name = name.substring(initStr.length());
            }
            MParam param;
            for (int i = 0; i < params.size(); i++) {
                param = params.elementAt(i);
                if (param.getName().equalsIgnoreCase(name)) {
                    return param;
                }
            }
        }
        return null;
    }

    /** Starts the Monte Carlo batch runs with the given mode.
     *
     * @throws Exception if the batch runs fail.
     */
    public void runMonteCarlo(int mode) throws Exception {
        // A newly seeded Random is created for each Monte Carlo set, and the mode is stored before
        // doBatchRuns can read it through getMode.
        rand = new Random();
        this.mode = mode;
        doc.doBatchRuns(this);
    }

    // variables
    public Random rand = new Random();
    /**
     * Prototype instances: dists is searched by name, and ud, nd and lnd also supply the names
     * that createNewDistribution compares against.
     */
    Vector<Distribution> dists = new Vector<Distribution>();
    UniformDistribution ud = new UniformDistribution();
    NormalDistribution nd = new NormalDistribution();
    LogNormalDistribution lnd = new LogNormalDistribution();
    /**
     * Only entries whose inSelectedList flag is set are sampled, restored and plotted.
     */
    public Vector<MParam> params = new Vector<MParam>();
    public boolean showHistogram = false;
    public Document doc;
    /**
     * Handed to the batch runner through getNumberOfRuns; it stays 0 until a caller sets it.
     */
    public int numberOfRuns = 0;
    public int mode;
    private ElviMex app = ElviMex.app;
    static String initStr = "INIT ";
    /**
     * Number of draw attempts per parameter per run before falling back to the mean.
     */
    private static final int MAX_TRIES = 100;
}
