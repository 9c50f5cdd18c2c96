/*
 * Minimizes a function of several variables one coordinate at a time. doMinimize sweeps the
 * variables in order; for each it takes a numeric derivative through calculateDerivation, brackets
 * a minimum along that single axis, then refines with repeated parabola fits, keeping the best
 * point. Steps are measured from each variable's valLeft along grad1, applied by addStep and
 * evaluated by getDeviation. Sweeps repeat until one moves no variable by more than checkStep
 * allows, and the values come back as a Hashtable from makeHT.
 */
package utils.math;

import java.util.Hashtable;
import java.util.Vector;

/**
  * This class implements the minimizing by the coordinate method.
  */

class CoordinateMinimizer extends Solver {
    /**
     * The evaluating caller and the tolerance are handed to Solver, which holds them as gp and
     * tolerance.
     */
    protected CoordinateMinimizer(MinimizeCaller gp, double tolerance) {
        super(gp, tolerance);
    }

    /**
     * @param vars Vector of the variables to minimize
     * @return Hashtable containing final values of variables, or null if the first evaluation is not finite.
     */
    public Hashtable doMinimize(Vector vars) {
        // A null from checkParams ends the method with null before any evaluation.
        MinimizerVariable gv[] = checkParams(vars);
        if (gv == null)
            return null;

        int iVarcount = gv.length;

        try {
            // The start point is evaluated once; a NaN or infinite result leaves no finite
            // baseline to compare against, so null is returned.
            double deviation = gp.calculateFunction(makeHT(gv), tolerance);  // get system deviation

            if (Double.isNaN(deviation) || Double.isInfinite(deviation))
                return null;

            // Each pass is one sweep over all variables; valChange records whether any variable
            // moved noticeably in it.
            while (true) {
                boolean valChange = false;
                for (int varNum = 0; varNum < iVarcount; varNum++) {
                    // Clearing grad1 on every variable leaves only the value calculateDerivation
                    // sets for varNum, so steps move along that one coordinate; valLeft marks the
                    // current point as step zero.
                    for (int i = 0; i < iVarcount; i++) {
                        gv[i].valLeft = gv[i].val;
                        gv[i].grad1 = 0;
                        gv[i].grad2 = 0;
                    }
                    // deviationLeft is the function value at step zero, the left end of the
                    // bracket.
                    double deviationLeft = deviation;

                    double
                            stepRight = 0,
                            stepMiddle = 0,
                            step = 0,
                            beststep = 0,
                            bestdeviation = deviation,
                            deviationRight = 0,
                            deviationMiddle = 0,
                            gradSum = 0,
                            d;

                    // oldVal keeps the variable's starting value so the catch block can tell how
                    // far the search moved it.
                    double oldVal = gv[varNum].valLeft;

                    try {
                        // calculateDerivation returns a fresh deviation at the current point,
                        // which is the fallback result if the search stops early.
                        deviation = calculateDerivation(gv, varNum, deviation);
                        bestdeviation = deviation;

                        d = gv[varNum].grad1;
                        // A zero derivative gives no direction, so this variable is skipped with
                        // beststep 0 and stays where it was.
                        if (d == 0) throw new StepException();

                        // grad1 becomes -0.01/d, pointing downhill with length inversely
                        // proportional to the slope: for d = 2 it is -0.005, so a step of 100
                        // moves the variable by -0.5.
                        gv[varNum].grad1 *= -0.01 / (d * d);

                        // The first tried step is 100, as the loop divides by three before use;
                        // each infinite deviation cuts it by another third, and a step clipped by
                        // addStep at a bound is kept at the clipped length with ifBoundaryReached
                        // set.
                        step = 300.0;
                        boolean ifBoundaryReached = false;
// SEARCH FOR LEFT MIDDLE

                        do {
                            step = step / 3;

                            if (checkStep(gv, step))
                                throw new StepException();

                            ifBoundaryReached = false;
                            d = addStep(gv, step);
                            if (d != step) {
                                ifBoundaryReached = true;
                                step = d;
                            }
                            deviation = getDeviation(gv);
                        } while (Double.isInfinite(deviation));

                        // No improvement at the first finite step: that point becomes the right
                        // end, and the step is cut by thirds until a value below deviationLeft
                        // gives the middle point or checkStep reports the step too small.
                        if (deviation >= deviationLeft) {
                            stepRight = step;
                            deviationRight = deviation;
                            beststep = 0.0;
                            do {
                                step = step / 3;


                                if (checkStep(gv, step))
                                    throw new StepException();

                                addStep(gv, step);
                                deviation = getDeviation(gv);

                                if (!Double.isInfinite(deviation)) {
                                    if (deviation >= deviationLeft) {
                                        deviationRight = deviation;
                                        stepRight = step;
                                    } else {
                                        deviationMiddle = deviation;
                                        stepMiddle = step;
                                        break;
                                    }
                                }
                            } while (true);
                        } else {
                            // Improvement: this point becomes the right end and the best so far,
                            // and the search expands outward until the function rises again.
                            deviationRight = deviation;
                            stepRight = step;
                            beststep = step;
                            bestdeviation = deviation;
                            boolean retryStep = false;
                            do {
                                // After a bound is hit there is no room to expand, so the search
                                // moves back inward by thirds of stepRight; a point no lower than
                                // the right end becomes the new left end, with valLeft rebased and
                                // stepRight shortened by that step.
                                if (ifBoundaryReached) {
                                    do {
                                        step = stepRight / 3;

                                        if (checkStep(gv, step))
                                            throw new StepException();
                                        addStep(gv, step);
                                        deviation = getDeviation(gv);
                                        if (!Double.isInfinite(deviation)) {
                                            if (deviation < deviationRight) {
                                                deviationMiddle = deviation;
                                                stepMiddle = step;
                                                break;
                                            } else {
                                                deviationLeft = deviation;
                                                for (int i = 0; i < iVarcount; i++) {
                                                    gv[i].valLeft = gv[i].val;
                                                }
                                                stepRight = stepRight - step;
                                                beststep = stepRight;
                                            }
                                        } else {
                                            stepRight = step;
                                        }
                                    } while (true);
                                    break;
                                }

                                // Expansion tries ten times the right step, e.g. 100 then 1000;
                                // after an infinite result retryStep keeps the reduced step
                                // instead of multiplying again.
                                if (!retryStep)
                                    step = (10.0) * stepRight;
                                retryStep = false;
                                if (checkStep(gv, step))
                                    throw new StepException();

                                d = addStep(gv, step);
                                if (d != step) {
                                    ifBoundaryReached = true;
                                    step = d;
                                }

                                makeHT(gv);
                                deviation = getDeviation(gv);
                                if (!Double.isInfinite(deviation)) {
                                    // Still not higher: the old right point becomes the left end,
                                    // valLeft moves there along grad1 and step is rebased, so
                                    // stepRight 100 and step 1000 give a new stepRight of 900.
                                    if (!(deviation > deviationRight)) {
                                        deviationLeft = deviationRight;
                                        for (int i = 0; i < iVarcount; i++) {
                                            gv[i].valLeft += gv[i].grad1 * stepRight;
                                        }
                                        step = step - stepRight;
                                        stepRight = step;
                                    } else {
                                        // The function rose, so the left end, the old right point
                                        // and the new point now bracket the minimum.
                                        stepMiddle = stepRight;
                                        deviationMiddle = deviationRight;
                                        stepRight = step;
                                        deviationRight = deviation;
                                        break;
                                    }
                                    deviationRight = deviation;
                                    bestdeviation = deviation;
                                    beststep = step;
                                } else {
                                    // An infinite deviation during expansion cuts the step
                                    // beyond the right point by thirty and tries again.
                                    step = stepRight + (step - stepRight) / (30.0);
                                    retryStep = true;
                                }

                            } while (true); //  get next point
                        }

                        // Each pass fits a parabola through (0, deviationLeft), (stepMiddle,
                        // deviationMiddle) and (stepRight, deviationRight) and moves to its
                        // vertex; the middle is the best known point, so it is recorded first.
                        parabola:
                        while (true) {
                            beststep = stepMiddle;
                            bestdeviation = deviationMiddle;

                            if (checkStep(gv, stepRight))    // check validity of step
                                throw new StepException();

                            // get step for finding optimal value
                            step = (deviationRight - deviationLeft) * (stepMiddle) * stepMiddle
                                    - (deviationMiddle - deviationLeft) * stepRight * stepRight;
                            // With values 4, 1, 1 at steps 0, 1, 3, as for f = (s-2)^2, the
                            // numerator is -3*1 + 3*9 = 24 and this divides by 2*(-3 + 9) = 12,
                            // giving the vertex 2.
                            step /= 2.0 * ((deviationRight - deviationLeft) * (stepMiddle)
                                    - (deviationMiddle - deviationLeft) * stepRight);

                            // A vertex outside the bracket is rejected with an ArithmeticException
                            // instead of being tried.
                            if (step < 0 || step > stepRight)
                                throw new ArithmeticException("Gradient - trouble with parabola!!!");

                            // keep the trial step away from points that are too close
                            if (step < stepMiddle && checkStep(gv, 2.0 * stepMiddle))
                                step = (stepMiddle + stepRight) / 2.0;
                            else if (step > stepMiddle && checkStep(gv, 2.0 * (stepRight - stepMiddle)))
                                step = (stepMiddle) / 2.0;
                            else if (checkStep(gv, 4.0 * step))
                                step = stepMiddle / 2.0;
                            else if (checkStep(gv, 4.0 * (stepRight - step)))
                                step = (stepMiddle + stepRight) / 2.0;
                            else if (checkStep(gv, 4.0 * Math.abs(step - stepMiddle)))
                                if (step > stepMiddle)
                                    step = (stepMiddle + stepRight) / 2.0;
                                else
                                    step = stepMiddle / 2.0;

                            // A finite trial narrows the bracket and restarts the fit; an infinite
                            // one halves the step, and once four times the step is too small for
                            // checkStep the search stops with the middle point as its result.
                            do {
                                addStep(gv, step);
                                deviation = getDeviation(gv);
                                if (!Double.isInfinite(deviation)) {

                                    // Trial right of the middle: if lower, the middle becomes the
                                    // left end, valLeft is rebased and all steps shift down by
                                    // stepMiddle; otherwise the trial becomes the right end.
                                    if (step > stepMiddle) {
                                        if (!(deviation >= deviationMiddle)) {
                                            deviationLeft = deviationMiddle;
                                            for (int i = 0; i < iVarcount; i++)
                                                gv[i].valLeft += gv[i].grad1 * stepMiddle;

                                            stepRight = stepRight - stepMiddle;
                                            step = step - stepMiddle;
                                            deviationMiddle = deviation;
                                            stepMiddle = step;

                                        } else {
                                            deviationRight = deviation;
                                            stepRight = step;
                                        }
                                        continue parabola;
                                    } else {
                                        // Trial left of the middle: if not higher, it becomes the
                                        // middle and the old middle the right end; otherwise it
                                        // becomes the left end and the other steps are shifted by
                                        // it.
                                        if (deviation <= deviationMiddle) {
                                            deviationRight = deviationMiddle;
                                            stepRight = stepMiddle;
                                            deviationMiddle = deviation;
                                            stepMiddle = step;
                                        } else {
                                            deviationLeft = deviation;

                                            for (int i = 0; i < iVarcount; i++)
                                                gv[i].valLeft = gv[i].val;

                                            stepRight = stepRight - step;
                                            stepMiddle = stepMiddle - step;
                                        }
                                        continue parabola;
                                    }
                                }

                                step = step / 2.0;
                            } while (!checkStep(gv, 4.0 * step));
                            deviation = deviationMiddle;
                            throw new StepException();
                        }

                    } catch (BreakException e) {
                        // BreakException applies the best step and ends the whole minimization at
                        // once, without finishing the sweep.
                        addStep(gv, beststep);   // set iteration result to hashtable
                        return makeHT(gv);
                    } catch (StepException e) {        // use results from previous iteration if there are error steps
                        // On StepException the best point of this line search is applied;
                        // valChange is set only if the variable moved further than checkStep
                        // allows.
                        deviation = bestdeviation;
                        addStep(gv, beststep);   // set iteration result to hashtable
                        if (!checkStep(oldVal, oldVal - gv[varNum].val)) {  // the value changed by more than eps
                            valChange = true;
                        }
                    }
                }
                // A sweep in which no variable moved noticeably ends the minimization.
                if (valChange == false) {  // If values have changed by < eps after check of derivation, we assume we are done
                    return makeHT(gv);
                }
            }
        } catch (MinimizeCaller.StopException e) {
            // StopException from the caller ends the search with the current values as the result.
            return makeHT(gv);       // current values are interpreted as result
        }
    }
}
