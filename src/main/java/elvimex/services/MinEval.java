package elvimex.services;

import WellaVan.Model;

import elvimex.ExFail;

/**
 * This is an abstract class that extends
 * BaseEval and defines an error value evaluator
 */

public abstract class MinEval extends BaseEval {

    public MinEval(
            Model m
    ) {
        super(m);
    }

    /**
     * also must provide an evaluator to define any dataset we wish to match
     * this evaluator will likely call run() in its initialization step
     * use dataset and row-buffer to calculate the final error value to be minimized
     */
    public abstract double eval() throws ExFail;
}
