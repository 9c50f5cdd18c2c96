/*
 * Minimizes eval.eval() over the optimization parameters with a downhill simplex of nd+1 vertices.
 * Trial points reach the model by queuing "index$value!" pairs in paramBuffer and committing them
 * together before each evaluation. Each iteration ranks the vertices and tests for convergence. It
 * then tries reflection, expansion or contraction of the worst vertex, and shrinks every vertex
 * toward the best one when none of these improves it. On exit the best vertex is applied, and the
 * queued message is posted only if convergence was reached.
 */
package elvimex;

import WellaVan.Model;

import graph.COutputFrame;
import graph.COutputView;

import java.text.DecimalFormat;
import java.util.Vector;

import elvimex.services.MinEval;

public class RunSimplex extends RunMethod
{
	private MinEval eval;

	private class Vertex
	{
		double[] x;
		double y;

		public Vertex(int n) {
			x = new double[n];
		}
	}

	/**
	 * Holds nd+1 vertices, each storing nd coordinates and the cost y measured at them.
	 */
	private Vertex s[];							// simplex vertices
	
	DecimalFormat format=new DecimalFormat("#0.00000");

	protected String paramBuffer = new String("");

	public RunSimplex(Document d, Vector optParmList, double t, MinEval e, QMsg msg) {
		super(d, optParmList, t, msg);
		eval = e;
		s = new Vertex[nd + 1];
		for (int i = 0; i <= nd; i++) {
			s[i] = new Vertex(nd);
		}
	}

	public void run() {
		RunPanel rd = theApp.toolbar.runPanel;
		Model m = doc.getModel();
		int lo = -1;
		boolean ok = false;
		ProgressPanel progress_panel = this.progress_panel;

		fit_running = true;
		progress_panel.setVisible(true);
		runworker.execute();
		try {

			rd.set_statmsg(cn.simplexInitializingStr);
			for (int i = 0; i <= nd; i++) {
				// Build i'th simplex vertex.
				for (int j = 0; j < nd; j++) {
					OptParm op = (OptParm) rsparms.elementAt(j);
					// Vertex i takes guess2 for parameter i and guess1 for the others, so vertex
					// nd uses guess1 throughout.
					s[i].x[j] = ((i == j) ? op.guess2() : op.guess1());

					addToParamBuffer(op.getSymIdx(m), s[i].x[j]);
				}

				// Evaluate...
				rd.increment();
				commitParamBuffer();
				s[i].y = eval.eval();
			}

			double best = Double.MAX_VALUE;

			while (fit_running) {
				// Find hi, nxthi and lo vertices.
				int hi, nh;

				// The first two vertices seed hi, lo and next-highest; the loop then ranks the
				// rest.
				if (s[1].y > s[0].y) {
					hi = 1;
					lo = 0;
				} else {
					hi = 0;
					lo = 1;
				}
				nh = lo;

				for (int i = 2; i <= nd; i++) {
					if (s[i].y > s[hi].y) {
						nh = hi;
						hi = i;
					} else if (s[i].y > s[nh].y) {
						nh = i;
					} else if (s[i].y < s[lo].y) {
						lo = i;
					}
				}

				if (s[lo].y < best) {
					best = s[lo].y;

					rd.set_statval(best);
				}

				// Check for convergence...
				int i = 0;
				for (i = 0; i < nd; i++) {
					double min = s[0].x[i];
					double max = s[0].x[i];

					for (int j = 1; j <= nd; j++) {
						double x = s[j].x[i];

						if (x < min)
							min = x;
						else if (x > max)
							max = x;
					}

					// A coordinate has converged when its spread is at most half the sum of the
					// absolute extremes times tol. For example, with tol 0.01, values 1.000 and
					// 1.004 give 0.004 ≤ 0.01002. Every coordinate must pass.
					if (max - min > 0.5 * (Math.abs(min) + Math.abs(max)) * tol)
						break;
				}

				if (i == nd) {
					// converged.
					ok = true;
					break;
				}

				// Begin a new iteration...
				rd.set_statmsg(cn.simplexReflectingStr);
				// A reflection is kept only if it beats the next-highest vertex; if it also beats
				// the best, an expansion is tried.
				if (transform(hi, -1.0) && s[hi].y < s[nh].y) {
					if (s[hi].y < s[lo].y) {
						rd.set_statmsg(cn.simplexExpandingStr);
						transform(hi, 2.0);
					}
					continue;
				}

				rd.set_statmsg(cn.simplexContractingStr);
				// Contraction moves the worst vertex halfway toward the others and is tried only
				// after reflection fails.
				if (transform(hi, 0.5))
					continue;

				// Still haven't found a downward direction.  Collapse simplex
				// down to the current best vertex...
				rd.set_statmsg(cn.simplexCollapsingStr);

				int cp = lo;
				lo = -1;		// lie so that we have to do each vertex now
				for (i = 0; i <= nd; i++) {
					if (i != cp) {
						for (int j = 0; j < nd; j++) {
							// Each vertex except the best moves halfway toward it and is evaluated
							// again.
							s[i].x[j] = 0.5 * (s[i].x[j] + s[cp].x[j]);

							OptParm op = (OptParm) rsparms.elementAt(j);
							addToParamBuffer(op.getSymIdx(m), s[i].x[j]);
						}

						commitParamBuffer();
						rd.increment();
						s[i].y = eval.eval();
					}
				}

				rd.set_statmsg(cn.simplexFinishedStr);

			}
			
			// Draw text on the graph with the rmse value
				COutputFrame gtp = doc.getTopGraph();
				// The cost note is drawn only when a top graph exists and the queued message is a
				// QMRunAfterCurveFit; an existing visible note is reused.
				if (gtp != null && (qmsg instanceof Document.QMRunAfterCurveFit)) {
					COutputView cv = gtp.get_cview();
					String text=format.format(s[nd].y);
					if (cv.rmse == null || !cv.rmse.isVisible()) {
						cv.rmse = cv.plot.addMovableNote("");
						cv.rmse.setDoubleBuffered(true);
						cv.rmse.setBounds(80, 50, 230, 42);
					}
					cv.rmse.setText("Root Mean Square: "+ text);
				}
		} catch (Exception ex) {
			ex.printStackTrace();
			theApp.post_emsg(doc, ex.getMessage());

		}

		this.progress_panel.quit();

		// Final application of optimized result...
		if (lo != -1) {
			for (int i = 0; i < nd; i++) {
				OptParm op = (OptParm) rsparms.elementAt(i);
				addToParamBuffer(op.getSymIdx(m), s[lo].x[i]);
			}
		}
		commitParamBuffer();

		// Follow-up work runs only after convergence, not after an exception or a stop.
		if (ok && qmsg != null) {
			theApp.post_qmsg(qmsg);
			qmsg = null;
		}
	}

	private boolean transform(int v, double f) {
		RunPanel rd = theApp.toolbar.runPanel;
		Model m = doc.getModel();
		// With g = (1−f)/nd and f reduced by g, the point is f·x_v + (1−f)·(centroid of the other
		// vertices). Reflection with nd = 2 gives g = 1, so x = sum of the others − x_v.
		double g = (1.0 - f) / nd;

		f -= g;

		for (int i = 0; i < nd; i++) {
			double sum = 0.0;

			for (int j = 0; j <= nd; j++) {
				sum += s[j].x[i];
			}

			double x = f * s[v].x[i] + g * sum;

			OptParm op = (OptParm) rsparms.elementAt(i);
			// The negated tests also reject NaN; a point out of bounds is refused without being
			// evaluated.
			if (!(x >= op.min()) || !(x <= op.max())) {
				return false;
			}
			OptParm gp = (OptParm) rsparms.elementAt(i);
			addToParamBuffer(gp.getSymIdx(m), x);
		}

		commitParamBuffer();
		rd.increment();

		try {
			double y = eval.eval();

			// The move is accepted only on a strict decrease. The vertex then takes its
			// coordinates back from the model.
			if (!(y < s[v].y)) {
				return false;
			}

			for (int i = 0; i < nd; i++) {
				OptParm op = (OptParm) rsparms.elementAt(i);
				s[v].x[i] = m.getparam(op.getSymIdx(m));
			}
			s[v].y = y;
			return true;
		} catch (Exception exmath) {
			return false;
		}
	}

	private void addToParamBuffer(int SymIdx, double value) {
		// Pairs accumulate until the next commit: indexes 3 and 7 with values 0.5 and 2.0 give
		// "3$0.5!7$2.0!".
		paramBuffer = paramBuffer + SymIdx + "$" + value + "!";
	}

	private void commitParamBuffer() {
		doc.getModel().commitparams(paramBuffer);
		paramBuffer = "";
	}

}
