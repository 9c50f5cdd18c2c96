package elvimex.services;

import WellaVan.Model;

import elvimex.ExFail;

/**
    Find Roots (system of nonlinear equations)
 */

abstract public class RootEval extends BaseEval {

  /**
   * Root finding for a system of nonlinear equations; subclasses supply eval().
   */
  public RootEval(Model m) { super(m); }

  public abstract double [] eval() throws ExFail;
}
