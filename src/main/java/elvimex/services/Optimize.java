/*
 * Minimises a user expression over selected model parameters on a background thread and writes the
 * best values back into the document's model. doRun compiles the document's equations into a
 * private Model with one extra equation that assigns the expression to a reserved symbol. It
 * copies the current parameter values into that model and registers each selected OptParm as a
 * solver variable with its guess and bounds. The gradient solver then calls calculateFunction for
 * each trial, which sets the trial values, runs the private model and returns the reserved
 * symbol's value, while a progress dialog shows the run count and offers Stop. Values are copied
 * back and the document re-run only when the solver returns a result and the user did not stop it.
 */
package elvimex.services;

import WellaVan.Model;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import elvimex.Document;
import elvimex.ElviMex;
import elvimex.OptParm;
import elvimex.parm_info;

import utils.ProgressInfo;
import utils.math.MinimizeCaller;
import utils.math.MinimizerVariable;
import utils.math.Solver;

public class Optimize implements MinimizeCaller
{
    private Document doc;
    private Model m;
    /**
     * Counts the trial evaluations shown in the progress text; it is reset at the start of doRun.
     */
    private int runCount = 0;
    private OptimizeInfo oi = null;
    /**
     * Reserved symbol name that the appended equation assigns the minimise expression to.
     */
    private static final String INNER_NAME = "__minimized__value__";
    /**
     * Stays -1 until doRun looks up the reserved symbol in the compiled private model.
     */
    private int innerNameSym = -1;
    /**
     * True when the reserved symbol is a model variable; calculateFunction then reads its last
     * data point instead of reading it as a parameter.
     */
    boolean isInnerVar = false;
    ProgressInfo pi;
    /**
     * One-element array passed to m.run; slot 0 is set to the reserved symbol only when that
     * symbol is a variable.
     */
    int[] innerNameVar = new int[1];

    private Optimize(Document d)
    {
        doc = d;
        if (doc == null)
        {
            return;
        }
        oi = doc.getOptimizeInfo();
        if (oi == null)
        {
            return;
        }
        // The private Model is built on the document's dataset manager, so trial runs leave the
        // document's own model untouched until success.
        m = new Model(doc.getDatasetManager());
    }

    public static void doOptimize(Document d)
    {
        final Optimize o = new Optimize(d);
        if (o == null)
        {
            return;
        }
        // doRun runs on its own thread, so doOptimize returns as soon as the thread starts.
        Thread optimizeThread = new Thread("Optimize.doOptimize")
        {

            public void run()
            {
                o.doRun();
            }
        };
        optimizeThread.start();
    }

    private void doRun()
    {
        try
        {
            // Null equations end the run before the progress dialog is shown; every later early
            // return hides that dialog.
            String origEquations = doc.getEquations();
            if (origEquations == null)
            {
                System.out.println("Original model is empty.");
                return;
            }
            pi = new ProgressInfo();
            pi.showDialog(ElviMex.app, "Performing Optimize...", "Stop", "Stop optimizaion?");
            pi.setText("Initializing parameters");
            Vector gradientVars = new Vector();
            Hashtable htSaved = new Hashtable();
            Hashtable htNames = new Hashtable();
            runCount = 0;
            // The equations are first compiled alone, so a failure here is told apart from a
            // failure caused by the appended line.
            if (!m.compile(origEquations, true))
            {
                pi.hideDialog();
                System.out.println("Original model compile failed.");
                return;
            }

            // Example: the equations "x'=-k*x" with the expression "(x-2)^2" gain the line
            // "__minimized__value__=(x-2)^2".
            String newEquations = origEquations + '\n' + INNER_NAME + '=' + oi.minimizeExpression;
            if (!m.compile(newEquations, true))
            {
                pi.hideDialog();
                System.out.println("Prepared model compile failed.");
                return;
            }

            innerNameSym = m.findsym(INNER_NAME);
            if (m.isvar(innerNameSym))
            {
                innerNameVar[0] = innerNameSym;
                if (innerNameSym < 0)
                {
                    pi.hideDialog();
                    System.out.println("Inner var not found");
                    return;
                }
                isInnerVar = true;
            }

            // Each document parameter is copied by name into the private model, with an "INIT "
            // prefix stripped so that "INIT x" sets x; names the private model lacks are skipped.
            Iterator it = doc.getParms().iterator();
            while (it.hasNext())
            {
                parm_info gp = (parm_info)it.next();

                String key = doc.getModel().getname(gp.symidx);
                if (key.startsWith("INIT "))
                {
                    key = key.substring("INIT ".length());
                }
                int iSym = m.findsym(key);
                if (iSym < 0)
                {
                    continue;
                }
                m.setparam(iSym, doc.getModel().getparam(gp.symidx));
            }

            it = oi.paramSelected.iterator();
            while (it.hasNext())
            {
                OptParm gp = (OptParm)it.next();
                String key = gp.getName();
                if (key.startsWith("INIT "))
                {
                    key = key.substring("INIT ".length());
                }
                int iSym = m.findsym(key);
                if (iSym < 0)
                {
                    continue;
                }
                // The current value is kept in htSaved keyed the same way as the solver variable.
                double val = m.getparam(iSym);

                // Each solver variable is keyed by its symbol index as a string; calculateFunction
                // parses that key back, and the result loop maps it to the symbol name.
                MinimizerVariable gv = new MinimizerVariable("" + iSym,
                        gp.guess1(), gp.min(), gp.max());
                gradientVars.add(gv);
                htSaved.put("" + iSym, val);
                htNames.put("" + iSym, key);
            }
            // The gradient solver is selected before findMinimum is called with the stored
            // tolerance.
            Solver.setSolver(Solver.GRADIENT_SOLVE);
            Hashtable results = Solver.findMinimum(gradientVars, this, oi.tolerance);

            boolean success = false;
            // A null result falls back to the saved values but leaves success false, so nothing is
            // written back; a user stop is not written back either.
            if (results == null)
            {
                System.out.println("Optimize failed on 1st run or before");
                results = htSaved;
            }
            else if (pi.isInterrupted())
            {
                success = false;
                System.out.println("Optimize cancelled by user on " + runCount + " run.");
            }
            else
            {
                success = true;
                System.out.println("Optimize stopped (step limit reached) on " +
                        runCount + " run.");
            }

            pi.hideDialog();

            if (success)
            {
                // Each result key is mapped through htNames to a symbol name and looked up by that
                // name in the document's model, not by the private model's index.
                it = results.keySet().iterator();
                Model m1 = doc.getModel();
                while (it.hasNext())
                {
                    String s = (String)it.next();
                    int iSym = m1.findsym((String)htNames.get(s));
                    if (iSym < 0)
                    {
                        continue;
                    }
                    double val = (Double)results.get(s);
                    m1.setparam(iSym, val);
                }
                // After the parameters change, the document is run once and then repaired.
                doc.run_single();
                doc.repair();
            }
        }
        catch (Exception ex)
        {
            // pi is null when the failure happens before the progress dialog was created.
            if (pi != null)
            {
                pi.hideDialog();
            }
            ElviMex.app.debug.report(ex, "Optimize failed");
        }
    }

    public double calculateFunction(Hashtable vars, double tolerance) throws
            MinimizeCaller.StopException
    {
        // Once the user presses Stop, every trial returns NaN.
        if (pi.isInterrupted())
            return Double.NaN;
        Iterator it = vars.keySet().iterator();
        while (it.hasNext())
        {
            String s = (String)it.next();
            int iSym = Integer.parseInt(s);
            double val = (Double)vars.get(s);
            m.setparam(iSym, val);
        }

        // steps, the value m.run returns, sizes the buffer that getdata fills below.
        int steps = m.run(innerNameVar, false);
        String er = m.error();
        if (er != null)
        {
            System.out.print("Run error: " + er);
            // A run error scores the trial as positive infinity, so it never counts as the
            // minimum.
            return Double.POSITIVE_INFINITY;
        }
        if (!isInnerVar)
        {
            double val = m.getparam(innerNameSym);
            pi.setText("Run " + ++runCount + "   Value=" + val);
            return val;
        }
        double b[] = new double[steps];
        if (!m.getdata(innerNameVar[0], b))
        {
            System.out.print("Run error: " + m.error());
            return Double.POSITIVE_INFINITY;
        }
        // The value at the last step is the score; e.g. with steps = 100 this is b[99].
        double val = b[steps - 1];
        // Infinite scores are returned without updating the progress text or runCount.
        if (!Double.isInfinite(val))
        {
            pi.setText("Run " + ++runCount + "  Minimized Value=" + val);
        }
        return val;
    }
}
