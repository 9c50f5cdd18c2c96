/*
 * Queued message that reports a floating-point exception from a run and then commits the
 * document's runs. The constructor picks the model's step parameter by integration method,
 * TOLERANCE when var_imeth is set and DT otherwise, and records a scaled value. process builds the
 * error text, then either offers to reduce that parameter and uncommit the runs or, when the
 * WarnOnException preference is on, shows the text.
 */
package elvimex;

import WellaVan.Model;

import javax.swing.JOptionPane;

public class QMRetry extends QMsg
{
    private Process proc;
    private int ex;

    public QMRetry(Document d, Process p, int e, parm_info r, int crm){
        super(d);
        proc = p;
        ex = e;
        commitRunsMode = crm;
        model = doc.getModel();
        if( doc.var_imeth() ){
            parmIdx = model.findsyssym("TOLERANCE");
            retry_p = model.getparam(parmIdx) * .1;
        }
        else{
            parmIdx = model.findsyssym("DT");
            retry_p = model.getparam(parmIdx) * .5;
        }
        can_retry = ( r == null || r.symidx != parmIdx );
        can_retry = false;
    }

    public void process()
    {
        String msg = ModelUtils.error_fpex(ex);
        if( can_retry ){
            msg += "\nReduce " + model.getname(parmIdx) + " and try again?";
            int ret = JOptionPane.showConfirmDialog(ElviMex.app, msg, cn.appNameStr, JOptionPane.YES_NO_OPTION);
            if( ret == JOptionPane.YES_OPTION ){
                doc.uncommit_runs();
            }
        }
        else if(ElviMex.app.prefs.getAsBoolean(prefStrs.General+"."+prefStrs.WarnOnException, true)){
        	JOptionPane.showMessageDialog(ElviMex.app, msg);
        }
        // Runs on every path, including after a yes answer's uncommit_runs.
        doc.commit_runs(commitRunsMode);
    }

    private int commitRunsMode = 0;
    private int parmIdx;
    private double retry_p;
    private boolean can_retry;
    private Model model;
}
