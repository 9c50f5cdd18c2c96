package elvimex;

import java.util.Random;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import elvimex.services.RootEval;

/**
 * Looks for a root of eval() with Newton's method, started from random points within each
 * parameter's [min, max]. The point with the lowest sum of squared residuals is kept.
 */
public class RunNewton extends RunMethod {

    private RootEval eval;
    double[] x;
    double[] y;
    double[] tmp;
    double[] bestx;
    double besty;

    public RunNewton(Document d, Vector optParmList, double t, RootEval e,
            QMsg m) {
        super(d, optParmList, t, m);
        eval = e;
        x = new double[nd];
        y = new double[nd];
        tmp = new double[nd];
        bestx = new double[nd];
    }

    public void run() {
        for (int i = 0; i < nd; ++i) {
            bestx[i] = getParam(i);
        }
        // Starting from the current values and MAX_VALUE, the first finite residual always
        // replaces the best point. The best point is written back at the end even if no solve
        // succeeded.
        besty = Double.MAX_VALUE;
        boolean ok = false;
        fit_running = true; progress_panel.setVisible(true);
        runworker.execute();
        Random rand = new Random();
        do {
            for (int i = 0; i < nd; ++i) {
                OptParm op = (OptParm) rsparms.elementAt(i);
                x[i] = op.min() + rand.nextDouble() * (op.max() - op.min());
            }
            // try solving 'eval(x) = 0' from a random start
            try {
                ok = nsolve();
            } catch (ExFail ex) {
                Logger.getLogger(RunNewton.class.getName()).log(Level.SEVERE,
                        null, ex);
            }
            // will loop again if nsolve failed
        } while (ok ? false : fit_running); //user stopping?
        try {
            Thread.currentThread().sleep(500); } catch (InterruptedException e) { }
        progress_panel.quit();
        for (int i = 0; i < nd; ++i) {
            setParam(i, bestx[i]);
        }
        // The queued message is posted only on success, and only once.
        if (ok && qmsg != null) {
            theApp.post_qmsg(qmsg);
            qmsg = null;
        }
    }

    /**
     * Returns true on an exact zero residual, or when every relative step is within tol. Returns
     * false on a non-finite residual, a residual that does not strictly decrease, a non-finite
     * step, or a step that leaves [min, max].
     */
    private boolean nsolve() throws ExFail {
        RunPanel rd = theApp.toolbar.runPanel;
        double ymag = Double.MAX_VALUE;
        // solve 'eval(x)=0'
        double[][] J = new double[nd + 1][nd];
        while (true) {
            // evaluate y = eval(x)
            for (int i = 0; i < nd; ++i) {
                setParam(i, x[i]);
            }

            rd.increment();
            y = eval.eval();
            double ym = 0;
            for (int i = 0; i < nd; ++i) {
                ym += (y[i] * y[i]);
            }

            // Malformed input?
            if (!Double.isFinite(ym)) {
                return false;
            }
            // Diverging from solution?
            if (ym >= ymag) {
                return false;
            }

            // Found new local mimima?
            if (ym < besty) {
                for (int i = 0; i < nd; ++i) {
                    bestx[i] = x[i];
                }
                besty = ym;
                rd.set_statval(Math.sqrt(besty));
            }

            // global minimum solution reached?
            if (ym == 0) {
                return true;
            }
            ymag = ym;

            // form finite-difference Jacobian matrix of ((eval(x) - y) / dx
            for (int i = 0; i < nd; ++i) {
                double eps = 1e-6;
                // Uses a relative step, 1e-6 * x: x = 2 gives h = 2e-6. When x = 0 the absolute
                // step 1e-6 is used.
                double h = eps * x[i];
                setParam(i, x[i] + (h != 0 ? h : eps));
                rd.increment();
                tmp = eval.eval();
                // The step is read back from the model, so the divisor is the step actually
                // stored.
                double idx = 1 / (getParam(i) - x[i]);
                for (int j = 0; j < nd; ++j) {
                    J[j][i] = (tmp[j] - y[j]) * idx;
                }

                // restore parameter
                setParam(i, x[i]);
            }

            // solve J * d = y for the Newton step d, storing d in y
            imc_lu_decomp(J, tmp, nd);
            // y now holds the Newton step d, no longer the residual.
            imc_lu_solve(J, y, nd);

            // divergence is indicated by x = inf, nan, or huge
            for (int i = 0; i < nd; ++i) {
                double d = y[i];

                // Got inf or nan?
                if (!Double.isFinite(d)) {
                    return false;
                }

                // is the step relative to x less than error tolerance?
                if (x[i] != 0) {
                    // The step is relative to x, except where x is 0, where it is taken as
                    // absolute.
                    d /= x[i];
                }
                if (Math.abs(d) > tol) {
                    break;
                }
                // true only when every component has passed the tol check.
                if (i + 1 == nd) {
                    return true;
                }
            }

            // x = x - d
            for (int i = 0; i < nd; ++i) {
                x[i] -= y[i];

                // is x out of range?
                OptParm op = (OptParm) rsparms.elementAt(i);
                if (x[i] < op.min() || x[i] > op.max()) {
                    return false;
                }
            }
        }
    }

    /**
     * Crout LU decomposition with scaled partial pivoting. Rows are swapped by reference, and the
     * pivot row for column j is recorded in a[n][j].
     */
    private void imc_lu_decomp(double[][] a, double[] tmp, int n) {
        // a:   in: n*n matrix, plus row n for the pivot indices
        // tmp: in: n element temporary
        // n:   in: matrix size
        //
        // LU decoposition of A stored as LU combined in-place
        // on exit, matrix A has been replaced with its LU decomposition
        int i, imax, j, k;

        // find maximum element of each row
        for (i = 0; i < n; i++) {
            double t, big;
            big = 0.;
            for (j = 0; j < n; j++) {
                t = Math.abs(a[i][j]);
                if (t > big) {
                    big = t;
                }
            }
            // The reciprocal of the row's largest magnitude. Pivots are compared after this
            // scaling.
            tmp[i] = 1. / big;
        }

        // do the LU decomposition
        for (j = 0; j < n; j++) {
            // do the upper half
            for (i = 0; i < j; i++) {
                for (k = 0; k < i; k++) {
                    a[i][j] -= a[i][k] * a[k][j];
                }
            }

            // find the maximum (scaled) element in lower half
            double t, big;
            big = 0.;
            imax = 0;
            for (i = j; i < n; i++) {
                for (k = 0; k < j; k++) {
                    a[i][j] -= a[i][k] * a[k][j];
                }
                // Because of >=, a tie selects the later row.
                if ((t = tmp[i] * Math.abs(a[i][j])) >= big) {
                    big = t;
                    imax = i;
                }
            }

            // interchange rows if necessary
            if (j != imax) {
                double[] row = a[j];
                a[j] = a[imax];
                a[imax] = row;
            }

            // save pivot index in a[n][j]
            a[n][j] = (double) imax;

            // scale the column below the pivot
            t = 1.0 / a[j][j];
            for (i = j + 1; i < n; i++) {
                a[i][j] *= t;
            }
        }
    }

    private void imc_lu_solve(double[][] a, double[] b, int n) {
        // a: in: LU matrix
        // b: in/out: b in Ax=b
        // n: in: size of matrix
        int i, j, ip;

        // First solve Ly=b (in-place)
        for (i = 0; i < n; i++) {
            // Replays the row swaps recorded during decomposition, in the same order.
            ip = (int) Math.round(a[n][i]);	// get row index from row i
            double t = b[ip];
            b[ip] = b[i];
            b[i] = t;		// switch b[i] and b[ip]
            for (j = 0; j < i; j++) {
                b[i] -= a[i][j] * b[j];
            }
        }

        // now solve Ux=y (in-place)
        for (i = n - 1; i >= 0; i--) {
            for (j = i + 1; j < n; j++) {
                b[i] -= a[i][j] * b[j];
            }
            // L has an implied unit diagonal, so only U's diagonal divides here.
            b[i] /= a[i][i];
        }
    }
}
