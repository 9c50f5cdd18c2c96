/*
 * Runs a batch of model runs. Subclasses supply init for the run count, step for each run and
 * finish for the end. run loops step while counting completed runs in ir. An UpdateProgress worker
 * refreshes a separate batch progress panel every 500 ms while batchrunning is set. progress()
 * turns ir into the 0–1000 scale used by the run panels.
 */
package elvimex;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingWorker;

public abstract class RunMultiple extends RunSingle {

    private int ir;
    protected int numRuns;
    private boolean inrun;
    /**
     * Progress units per completed run, 1000 / numRuns. For example, 4 runs give 250 each.
     */
    private double pscal;
    private ElviMex app = ElviMex.app;
    private ProgressPanel progress_panel; // a private progress bar
    private boolean batchrunning = false;
    class UpdateProgress extends SwingWorker<Void,Void> {
        @Override 
        public Void doInBackground() throws Exception {
                Thread.sleep(500);
                // Shows the panel only if the batch is not already well under way after the first
                // half second. With 10 runs it appears only while fewer than 4 have finished.
                if(ir < 0.4*numRuns)
                    progress_panel.setVisible(true);
                while(batchrunning) {
                    progress_panel.setTitle(cn.batchRunProgressTitle);
                    progress_panel.setBatchRuns(true);
                    progress_panel.updateBatchProgress(ir,numRuns); 
                    Thread.sleep(500);
                }
                return null;
            }
        
        @Override
        public void done() {
            batchrunning = false;
            progress_panel.updateBatchProgress(numRuns,numRuns);
            progress_panel.setBatchRuns(false);
            progress_panel.setVisible(false);
            progress_panel.dispose();
        }
    }
    
    public RunMultiple(Document d) {
        super(d);
        progress_panel = new ProgressPanel();
        inrun = false;
        ir = 0;
    }

    public RunMultiple(Document d, Run r) {
        super(d, r);
        progress_panel = new ProgressPanel();
    }
    
    public ProgressPanel getBatchProgressPanel() { return progress_panel; }

    // returns number of runs
    protected abstract int init();

    protected abstract boolean step() throws Exception;

    // called upon completion of runs
    protected abstract void finish();
    
    protected int istep() {
        return ir;
    }

    @Override
    public void run() {
        try {
        numRuns = init();
        // A non-positive count ends the run at once without calling finish.
        if (numRuns <= 0)
            return;
        pscal = 1000.0/numRuns;
        UpdateProgress progress_worker = new UpdateProgress();
        progress_panel.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent windowEvent) {
                // Closing the batch panel halts the current model and clears batchrunning, so the
                // loop stops after the current step.
                model.halt();
                batchrunning = false;
            }
        });
        batchrunning = true;
        do {
            ElviMex.app.toolbar.runPanel.increment();
            progress_worker.execute();
            // step returning false ends the batch early, but finish is still called.
            if (!step())
                break;
            inrun = false; // just exited an inrun zone
        } while (batchrunning && ++ir < numRuns);
        batchrunning = false;
        finish();
        }
        catch (OutOfMemoryError oom) { 
            batchrunning = false;
            oom.printStackTrace();
        }
        catch (Exception ex) {
            batchrunning = false;
            app.debug.report(ex);
        }
    }

    @Override
    protected long progress() {
        // if we're not running a model, use finished run counter;
        // otherwise, mix that with model's running progress.
        double prog = ir;
        if (inrun) {
            prog += model.getprogress();
        }
        // With 4 runs, ir = 2 and model progress 0.5 while inrun is set, this gives round(250 *
        // 2.5) = 625.
        return Math.round(pscal * prog);
    }
}
