/*
 * A MinEval over the document's model whose eval prints a notice and returns 0; the constructor
 * fetches the boundary value info but keeps nothing from it.
 */
package elvimex.services;

import elvimex.Document;
import elvimex.ExFail;

public class BoundaryProblemEval extends MinEval {
	public BoundaryProblemEval(Document doc) throws Exception {
		super(doc.getModel());
		
		doc.get_bvp();
		
		System.out
				.println("BoundaryProblemEval(): make this look like CurveFitEval()");
	}

	@Override
	public double eval() throws ExFail {
		System.out
		.println("BoundaryProblemEval.eval: make this look like CurveFitEval()");
		return 0;
	}

}
