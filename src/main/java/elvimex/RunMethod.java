/*
 * Holds what a parameter search needs: the document and its model, the list of parameters to vary,
 * a tolerance and a message to post on success. A subclass runs the search itself, sets
 * fit_running and shows progress_panel. FitTask waits on a background thread until fit_running is
 * cleared, then hides and disposes the panel. Closing the panel window clears the flag and halts
 * the model.
 */
package elvimex;

import WellaVan.Model;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.SwingWorker;

/**
 * Base for parameter search methods run against a document's model,
 * with a progress panel shown while the search runs.
 */
public class RunMethod extends Process {

    protected Document doc;
    protected Vector rsparms;
    protected double tol;
    protected QMsg qmsg;
    protected int nd;
    protected ElviMex theApp;
    protected Model m;
    
    protected FitTask runworker;
    protected final ProgressPanel progress_panel;
    /**
     * Shared between the search loop, FitTask and the panel's close handler. Clearing it from any
     * of them ends FitTask's wait.
     */
    protected boolean fit_running; 

    public RunMethod(Document d, Vector optParmList, double t, QMsg msg) {
        theApp = ElviMex.app;
        runworker = new FitTask();
        progress_panel = new CurveFitProgressPanel();
        fit_running = false;
        doc = d;
        m = doc.getModel();
        rsparms = optParmList;
        nd = rsparms.size();
        tol = t;
        qmsg = msg;
    }
    
    protected class CurveFitProgressPanel extends ProgressPanel {
        CurveFitProgressPanel() {
            setSize(300, 100);
            progressBar.setVisible(false);
            progresslabel.setVisible(false);
            setTitle(cn.runProgressTitle);
            // The message type decides the label: a curve-fit message gets the curve-fit text, and
            // anything else the optimize text.
            updateStatus(qmsg instanceof Document.QMRunAfterCurveFit ? 
                    cn.runCurveFitProgress : cn.runOptimizeProgress);
            
            addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent windowEvent) {
                    fit_running = false;
                    doc.getModel().halt(); 
                }
            });
        }
    } 
    
    /**
     * Waits at least 500 ms, then rechecks fit_running every 333 ms. done() runs on the event
     * thread once the wait ends.
     */
    protected class FitTask extends SwingWorker<Void,Void> {
        @Override
        public Void doInBackground() throws Exception {
            Thread.sleep(500);
            while(fit_running)
                Thread.sleep(333);
            return null;
        }
        
        @Override
        public void done() {
            final ProgressPanel progress_panel = RunMethod.this.progress_panel;
            RunMethod.this.fit_running = false;
            progress_panel.setVisible(false);
            RunMethod.this.progress_panel.dispose();
        }
    }

    /**
     * Entry i of rsparms is an OptParm whose symbol index selects the model parameter, so i counts
     * from 0 to nd-1.
     */
    protected double getParam(int i) {
        return m.getparam(((OptParm) rsparms.elementAt(i)).getSymIdx());
    }

    protected void setParam(int i, double d) {
        m.setParam(((OptParm) rsparms.elementAt(i)).getSymIdx(), d);

    }
 }
