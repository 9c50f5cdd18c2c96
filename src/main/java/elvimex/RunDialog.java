/*
 * Shows a non-modal, always-on-top dialog with the progress of the current engine process, a
 * status message and value, and a run count. begin starts a background SwingWorker whose doWork
 * loop calls OnTimer every 100 ms and hands the result to updateStatus, which applies it on the
 * Swing event thread. Other threads feed the shared fields counter, ucnt, statmsg, statval and
 * manualProgress through increment and the set_ methods, and the next poll picks them up. The Stop
 * button or end interrupts the worker. Its finished callback then halts the model, shows the
 * worker's result and disposes the dialog.
 */
package elvimex;

import WellaVan.Model;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import lantenor.WindowUtils;

import utils.SwingWorker;

public class RunDialog extends JDialog {

    private JProgressBar prog = new JProgressBar();
    private JButton runStopButton = new JButton("Stop");
    private JLabel statm = new JLabel();
    private JLabel statv = new JLabel();
    private JLabel progv = new JLabel();
    private JLabel runCounter = new JLabel();
    /**
     * Background poller created by begin. end and the Stop button interrupt it to stop the polling
     * loop.
     */
    private SwingWorker timer;
    private boolean timerWorking = false;
    private Border spaceBelow = BorderFactory.createEmptyBorder(0, 0, 5, 0);
    private int counter;
    private String statmsg;
    private double statval;
    /**
     * Set by increment and cleared by OnTimer, so dispatch_qmsg runs at most once per poll however
     * many runs were counted in between.
     */
    private boolean ucnt;
    /**
     * Progress on the 0–1000 scale given through set_progress. A value of -1 makes OnTimer ask the
     * engine process instead, and begin resets it to -1.
     */
    private long manualProgress = -1;

    /**
     * The poller calls this from its background thread, so the label and bar updates are queued to
     * the event thread. The value i is on the 0–1000 scale: i = 625 sets the bar to 625 of 1000
     * and the label to 62.500%.
     */
    void updateStatus(long i) {
        Runnable doSetProgressBarValue = new Runnable() {
            @Override
            public void run() {
                prog.setValue((int) i);
                double val = i / 10.0;
                progv.setText(WindowUtils.fmtdec(val, 3) + "%");
                statv.setText(WindowUtils.fmtdec(statval, 6));
                statm.setText(statmsg);
                runCounter.setText("run: " + counter);

            }
        };
        SwingUtilities.invokeLater(doSetProgressBarValue);
    }

    /**
     * Hides the dialog at once. The worker notices the interrupt on its next poll or during its
     * sleep.
     */
    public void end() {
        setVisible(false);
        if (timer != null) {
            timer.interrupt();
        }
    }

    void increment() {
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
     * Scales the model's progress fraction to 0–1000 and truncates it, so 0.2505 gives 250.
     * Returns 0 when there is no current document or model.
     */
    public int getModelProgress() {
        Model model = getModel();
        if (model != null) {
            double p = model.getprogress();
            return (int) (1000 * p);
        }
        return 0;
    }

    /** Swingworker Thread: polls run progress until interrupted **/
    private Object doWork() {
        try {
            timerWorking = true;
            // timerWorking stays true inside this loop, so the loop ends only through an
            // interrupt, either seen here or thrown by sleep.
            while (timerWorking) {
                long p = OnTimer();
                updateStatus(p);

                // Must poll for interrupted status, 
                // as SwingWorker.interrupt does not throw exception.
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }

                // Sleep here so the thread can be interrupted
                Thread.sleep(100);

                Thread.yield();

            }
            return "Done";
        } catch (InterruptedException e) {
            timerWorking = false;
            // Resets the bar to zero so a stopped run does not leave a partial value showing.
            updateStatus(0);
            return "Interrupted";
        }
    }

    /**  Dialog Bring up function **/
    public void begin(Document doc) {
        // flush old timeout messages
        ucnt = false;
        // Counting starts again from zero for the new run, while the label shows "1" until the
        // first poll overwrites it.
        counter = 0;
        // set up new dialog texts
        runCounter.setText("1");
        runStopButton.setEnabled(true);
        runStopButton.setText("Stop");
        prog.setVisible(true);
        progv.setVisible(true);
        statm.setVisible(true);
        statv.setVisible(true);
        statv.setText("");
        set_statmsg("running model");

        manualProgress = -1;//signal OnTimer use engine's progress()

        // With no document no poller is started and the dialog stays hidden.
        if (doc != null) {
            timer = new SwingWorker() {

                @Override
                public Object construct() {
                    return doWork();
                }

                @Override
                public void finished() {
                    Model model = getModel();  // in main thread- ok
                    if (model != null) {
                        model.halt();
                    }
                    runStopButton.setEnabled(false);
                    // get() returns doWork's result, "Done" or "Interrupted", which replaces the
                    // status message.
                    statm.setText(get().toString());
                    dispose();

                }
            };
            timer.start();
            setTitle(cn.runningStr + " " + doc.getTitle());
            // Get progress immediately, so that
            // if 100%, no dialog will be put up
            long progress = OnTimer();
            if (progress < 1000) {
                setVisible(true);
            }
        }
    }
    ActionListener interruptListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent event) {
            if (event.getSource() == runStopButton) {
                // A button reading "Done" only closes the dialog. Otherwise the model is halted
                // and the worker interrupted, and the worker's finished callback then disposes the
                // dialog.
                if (runStopButton.getText().toString().equals("Done")) {
                    end();
                } else {
                    runStopButton.setEnabled(false);
                    Model model = getModel();
                    if (model != null) {
                        model.halt();
                    }
                    timer.interrupt();
                }
            }
        }
    };

    /**
     * Returns 0 when no engine process is current, even if a manual value was set.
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

    public RunDialog() {
        setAlwaysOnTop(true);
        setModal(false);
        // Matches the 0–1000 scale used by OnTimer and getModelProgress.
        prog.setMaximum(1000);
        Container content = getContentPane();
        content.setLayout(new FlowLayout());

        runStopButton.addActionListener(interruptListener);
        runStopButton.setEnabled(false);

        //Add Button panel to dialog 
        JComponent buttonBox = new JPanel();
        buttonBox.add(runStopButton);
        content.add(buttonBox);

        //Add Progmeter & message panel to dialog
        content.add(prog);
        content.add(progv);
        content.add(statm);
        content.add(statv);
        content.add(runCounter);

        statm.setAlignmentX(JLabel.CENTER_ALIGNMENT);

        // Add a few blank pixels below the button box and progress bar
        buttonBox.setBorder(spaceBelow);
        Border pbBorder = prog.getBorder();
        prog.setBorder(BorderFactory.createCompoundBorder(spaceBelow, pbBorder));

        // Layout the dialog
        setSize(400, 80);
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Places the 400x80 dialog 150 pixels up and left of the screen centre.
        setLocation(dim.width / 2 - 150, dim.height / 2 - 150);
        setVisible(false);

    }

    public void set_statmsg(String msg) {
        statmsg = msg;
    }

    public void set_statval(double val) {
        statval = val;
    }

    public void set_progress(long val) {
        manualProgress = val;
    }
}
