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
        // 0 is returned when evaluation throws, which the caller cannot tell apart from a real
        // value of 0.
        return 0;
    }
}
