/*
 * Minimizes a function of several variables by line searches along the steepest descent direction.
 * Each outer pass takes a numeric derivative of every variable through calculateDerivation and
 * scales the gradient into a downhill direction in grad1. It then brackets a minimum along that
 * direction by shrinking or expanding steps and refines it with repeated parabola fits. The best
 * point of each pass starts the next, until a BreakException, raised when every derivative is zero
 * or the opening step gets too small, or a StopException from the caller returns the values
 * through makeHT.
 */
package utils.math;

import java.util.Hashtable;
import java.util.Vector;

/**
  * This class implements the Gradient Algorithm.
  * <p>
  * Points along the gradient are used to fit an approximating parabola so as to
  * find the minimum value of the function along the steepest descent
  * direction. These calculations continue until convergence is reached for some
  * specified accuracy.
  */

class GradientMinimizer extends Solver {
    /**
     * The evaluating caller and the tolerance are handed to Solver, which holds them as gp and
     * tolerance.
     */
    protected GradientMinimizer(MinimizeCaller gp, double tolerance) {
        super(gp, tolerance);
    }

    /**
     * @param vars Vector of the variables to minimize
     * @return Hashtable containing final values of variables, or null if the first evaluation is not finite.
     */

    public Hashtable doMinimize(Vector vars) {

        double stepRight = 0,
                stepMiddle = 0,
                step = 0,
                beststep = 0,
                bestdeviation = 0,
                deviationRight = 0,
                deviationMiddle = 0,
                gradSum = 0;

        double deltaMultiplier = 0.1;

        // A null from checkParams returns null before anything is evaluated.
        MinimizerVariable gv[] = checkParams(vars);
        if (gv == null)
            return null;

        int iVarcount = gv.length;

        try {
            double   // check target funtion for correctness
                    deviation = gp.calculateFunction(makeHT(gv), tolerance);  // get system deviation
            // The first deviation is printed to standard output; NaN or infinity there returns
            // null, since no finite baseline exists.
            System.out.println("1st try deviation " + deviation);
            if (Double.isNaN(deviation) || Double.isInfinite(deviation))
                return null;
            for (; ; ) {

                // valLeft marks the current point as step zero of this pass's line search, and
                // deviationLeft is its value.
                for (int i = 0; i < iVarcount; i++) {
                    gv[i].valLeft = gv[i].val;
                }
                double deviationLeft = deviation;

                // Until a better point is found, the pass falls back to step 0, which leaves the
                // values where they are.
                beststep = 0.0;
                bestdeviation = deviation;

                gradSum = 0.0;
                // get gradients
                try {
                    double d;
                    // Each derivative call returns the deviation at the current point, and gradSum
                    // adds up the squared derivatives: 3 and 4 give 25.
                    for (int i = 0; i < iVarcount; i++) {
                        deviation = calculateDerivation(gv, i, deviation);
                        bestdeviation = deviation;
                        d = gv[i].grad1;
                        gradSum = gradSum + d * d;
                    }

                    boolean allZero = true;
                    // Scaling by -0.01/gradSum points each component downhill in proportion to its
                    // derivative, so 3 and 4 become -0.0012 and -0.0016. Zero components are left
                    // as they are; if all are zero there is no direction and the method finishes.
                    for (int i = 0; i < iVarcount; i++) {
                        if (gv[i].grad1 != 0) {
                            gv[i].grad1 *= ((-0.01 / gradSum));
                            allZero = false;
                        }
                    }

                    if (allZero) {
                        throw new BreakException();
                    }

                    // Steps start at 100, since the loop divides 300 by three first, and shrink by
                    // thirds while the deviation is infinite; too small a step ends the method
                    // through BreakException, and a step clipped at a bound by addStep is kept
                    // with ifBoundaryReached set.
                    step = 300.0;
                    boolean ifBoundaryReached = false;
// SEARCH FOR LEFT MIDDLE
                    do {
                        step = step / 3;

                        if (checkStep(gv, step))
                            throw new BreakException();
                        ifBoundaryReached = false;

                        d = addStep(gv, step);
                        if (d != step) // reached the boundary prematurely
                        {
                            ifBoundaryReached = true;
                            step = d;
                        }
                        deviation = getDeviation(gv);
                    } while (Double.isInfinite(deviation));

                    // No improvement at the first finite step: that point is the right end, and
                    // trials at a third of stepRight move inward, with infinite results also
                    // pulling the right end in, until one falls below deviationLeft and becomes
                    // the middle.
                    if (deviation >= deviationLeft) {
                        stepRight = step;
                        deviationRight = deviation;
                        beststep = 0.0;
                        do {
                            step = stepRight / 3;

                            if (checkStep(gv, step))
                                throw new BreakException();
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
                            } else {
                                stepRight = step;
                            }
                        } while (true);
                    } else {
                        // Improvement: this point becomes the right end and the best so far, and
                        // the search expands until the function rises.
                        deviationRight = deviation;
                        stepRight = step;
                        beststep = step;
                        bestdeviation = deviation;
                        do
                        {
                            // After a bound is reached the search moves inward by thirds of
                            // stepRight instead; a point no lower than the right end becomes the
                            // new left end with valLeft rebased, otherwise it is the middle.
                            if (ifBoundaryReached)
                                {
                                do {
                                    step = stepRight / 3;

                                    if (checkStep(gv, step))
                                        throw new StepException();
                                    addStep(gv, step);
                                    deviation = getDeviation(gv);
                                    if (!Double.isInfinite(deviation))
                                        {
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

                            // After an infinite result the deviation is still infinite, so the
                            // reduced step from the last try is used instead of being multiplied
                            // by ten again.
                            if (!Double.isInfinite(deviation))
                                step = (10.0) * stepRight;
                            if (checkStep(gv, step))
                                throw new StepException();
                            d = addStep(gv, step);
                            if (d != step)
                                {
                                ifBoundaryReached = true;
                                step = d;
                            }
                            makeHT(gv);
                            deviation = getDeviation(gv);
                            if (!Double.isInfinite(deviation))
                                {
                                // Not higher than the right end: valLeft moves there along grad1
                                // and the steps are rebased, so stepRight 100 and step 1000 leave
                                // stepRight at 900.
                                if (!(deviation > deviationRight)) {
                                    deviationLeft = deviationRight;

                                    for (int i = 0; i < iVarcount; i++) {
                                        gv[i].valLeft += gv[i].grad1 * stepRight;
                                    }
                                    step = step - stepRight;
                                    stepRight = step;

                                } else {
                                    // A rise closes the bracket: the old right point is the middle
                                    // and the new point the right end.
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
                                // An infinite deviation during expansion cuts the step beyond the
                                // right point by thirty.
                                step = stepRight + (step - stepRight) / (30.0);
                            }

                        } while (true); //  get next point
                    }

                    // Each pass records the middle as the best point, then fits a parabola through
                    // the left end at step 0, the middle and the right end and tries its vertex.
                    parabola:
                    while (true) {
                        beststep = stepMiddle;
                        bestdeviation = deviationMiddle;
                        if (checkStep(gv, stepRight))    // check validity of step
                            throw new StepException();
                        // get step for finding optimal value
                        step = (deviationRight - deviationLeft) * (stepMiddle) * stepMiddle
                                - (deviationMiddle - deviationLeft) * stepRight * stepRight;
                        // Dividing gives the vertex; for f = (s-2)^2 sampled at steps 0, 1 and 3
                        // (values 4, 1, 1) this is 24 / 12 = 2.
                        step /= 2.0 * ((deviationRight - deviationLeft) * (stepMiddle)
                                - (deviationMiddle - deviationLeft) * stepRight);
                        // A vertex outside 0 to stepRight is rejected with an ArithmeticException.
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
                        // An infinite deviation halves the trial step; once four times it is too
                        // small for checkStep, the pass stops and falls back to the middle point.
                        do {
                            addStep(gv, step);
                            deviation = getDeviation(gv);
                            if (!Double.isInfinite(deviation)) // if it worked
                            {
                                // Right of the middle: a lower value makes the middle the new left
                                // end and the trial the middle, shifting all steps by stepMiddle;
                                // otherwise the trial is the new right end.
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
                                    // Left of the middle: a value not above the middle makes the
                                    // trial the middle; otherwise the trial becomes the left end
                                    // and the steps are shifted by it.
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
                        } while (!checkStep(gv, 4.0 * step));  // keep step validity
                        deviation = deviationMiddle;
                        throw new StepException();
                    }

                } catch (BreakException e) {
                    // The best step is applied before the values are returned, and the left
                    // deviation of the last pass is printed.
                    addStep(gv, beststep);
                    System.out.println("Last deviation " + deviationLeft);
                    return makeHT(gv);
                } catch (StepException e) {
                    // StepException ends only this pass: the best point is applied and the next
                    // pass recomputes the gradient from there.
                    deviation = bestdeviation;
                    addStep(gv, beststep);
                }
            }
        } catch (MinimizeCaller.StopException e) {
            // StopException returns the current values as the result.
            return makeHT(gv);
        }

    }
}
