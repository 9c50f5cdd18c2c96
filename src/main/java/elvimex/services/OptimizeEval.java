package elvimex.services;

import java.util.logging.Level;
import java.util.logging.Logger;

import elvimex.Document;
import elvimex.ExFail;

/**
 * Evaluates the document's minimize expression against the model after a run.
 */
public class OptimizeEval extends MinEval  
{
    String minimizeExpression;
    
    public OptimizeEval( Document doc) throws Exception
    {
        super(doc.getModel());
        OptimizeInfo oi = doc.getOptimizeInfo();
        minimizeExpression = oi.minimizeExpression;
    }

    public double eval() throws ExFail
    {
    	  run();
        try
        {
            return mdl.evaluate( minimizeExpression);
        }
        catch (Exception ex)
        {
            Logger.getLogger(OptimizeEval.class.getName()).log(Level.SEVERE, null, ex);
        }
        // Positive infinity is returned when evaluation throws, so a failed evaluation is never
        // taken as the minimum.
        return Double.POSITIVE_INFINITY;
    }
}
