/*
 * A toolbar panel showing a 0–1000 progress bar and a run counter. It polls the same way as
 * RunDialog but every 2 seconds. begin starts a background SwingWorker that loops in doWork,
 * calling OnTimer and then updateStatus on the event thread. increment, set_statmsg, set_statval
 * and set_progress are called from elsewhere and store values that the next poll reads. end
 * interrupts the worker, whose finished callback halts the current model. The panel itself stays
 * in place.
 */
package elvimex;

import WellaVan.Model;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import utils.SwingWorker;

/**
 * Panel showing a run progress meter and a run counter
 */
public class RunPanel extends JPanel {

    private JProgressBar prog = new JProgressBar();
    private JLabel runCounter = new JLabel();
    private SwingWorker timer;
    private boolean timerWorking = false;
    private Border spaceBelow = BorderFactory.createEmptyBorder(0, 0, 5, 0);
    private int counter;
    private String statmsg;
    private double statval;
    private boolean ucnt;
    private long manualProgress = -1;

    /**
     * Of the shared values only the bar and the counter are displayed here. The status message and
     * value are stored but not shown by this panel.
     */
    void updateStatus(long i) {
        Runnable doSetProgressBarValue = new Runnable() {
            @Override
            public void run() {
                prog.setValue((int) i);
                double val = i / 10.0;
                runCounter.setText("" + counter);

            }
        };
        SwingUtilities.invokeLater(doSetProgressBarValue);
    }

    /**
     * Stops polling only. The panel stays visible and is reused by the next begin.
     */
    public void end() {
        if (timer != null)
            timer.interrupt();
    }

    /**
     * Marks a new run so the next poll also calls dispatch_qmsg once.
     */
    public void increment() {
        counter++;
        ucnt = true;
    }

    private Model getModel() {
        Model model = null;
        if (ElviMex.app.rdoc != null) {
            model = ElviMex.app.rdoc.getModel();
        }
        return model;
    }

    /**
     * Model progress fraction times 1000, truncated: 0.999 gives 999. Returns 0 without a current
     * document.
     */
    public int getModelProgress() {
        Model model = getModel();
        if (model != null) {
            double p = model.getprogress();
            return (int) (1000 * p);
        }
        return 0;
    }

    /**
     * Swingworker Thread: polls run progress until interrupted
     */
    private Object doWork() {
        try {
            timerWorking = true;
            // Ends only by interrupt, so after end the counter and bar may lag by up to one
            // 2-second sleep.
            while (timerWorking) {

                long p = OnTimer();
                updateStatus(p);

                // Must poll for interrupted status, 
                // as SwingWorker.interrupt does not throw exception.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }

                // Sleep here so the thread can be interrupted
                Thread.sleep(2000);

                Thread.yield();

            }
            return "Done";
        } catch (InterruptedException e) {
            timerWorking = false;
            updateStatus(0);
            return "Interrupted";
        }
    }

    /**
     * Panel Bring up function *
     */
    public void begin(Document doc) {

        // flush old timeout messages
        ucnt = false;

        // Counting starts at 1 here, so the label and counter agree from the start.
        counter = 1;

        // set up new panel texts
        runCounter.setText("1");
        prog.setVisible(true);

        manualProgress = -1;//signal OnTimer use engine's progress()

        // Without a document no poller is started and visibility is left unchanged.
        if (doc != null) {
            timer = new SwingWorker() {

                @Override
                public Object construct() {
                    return doWork();
                }

                @Override
                public void finished() {
                    // Runs on the event thread once doWork returns. Unlike RunDialog, it does not
                    // dispose anything.
                    Model model = getModel();  // in main thread- ok
                    if (model != null) {
                        model.halt();
                    }
                }
            };
            timer.start();
            // Get progress immediately, so that
            // if 100%, the panel is not shown
            long progress = OnTimer();
            if (progress < 1000) {
                setVisible(true);
            }
        }
    }

    ActionListener interruptListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
        }
    };

    /**
     * Same rule as RunDialog: 0 with no engine process, a manual value if one was set, otherwise
     * the engine's own progress.
     */
    private long OnTimer() {
        // get updated model run progress (0 - 1000)
        long progress = 0;

        if (ElviMex.app.curEngineProcess != null) {
            if (manualProgress >= 0) {
                progress = manualProgress;
            } else if (ElviMex.app.curEngineProcess != null) {
                progress = ElviMex.app.curEngineProcess.progress();
            }
        }

        // used for async process completion messages
        if (ucnt) {
            ucnt = false;
            ElviMex.app.dispatch_qmsg();
        }
        return progress;
    }

    public RunPanel() {
        
        setSize(new Dimension(100,20));

        // Maximum of 1000 matches the progress scale from OnTimer.
        prog.setMaximum(1000);
        
        setLayout(new FlowLayout(FlowLayout.LEFT));
        add(prog);
        add(runCounter);

        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        setVisible(true);

    }

    public void set_statmsg(String msg) {
        statmsg = msg;
    }

    public void set_statval(double val) {
        statval = val;
    }

    /**
     * A non-negative value overrides engine progress on each poll until begin resets it to -1.
     */
    public void set_progress(long val) {
        manualProgress = val;
    }
}
