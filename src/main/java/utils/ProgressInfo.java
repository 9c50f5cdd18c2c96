/*
 * Wraps a modal progress dialog that runs on its own thread, so the caller keeps working and
 * pushes updates through the setters. show reuses the dialog while one is open; otherwise it
 * builds a new one. It then applies caption, question, confirm flag and range, and starts a thread
 * whose setVisible call blocks until disposal. The volatile isInterrupted flag is shared between
 * these threads: false while a dialog is open, true before the first one and after it closes.
 */
package utils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import elvimex.ElviMex;

public class ProgressInfo {

    /**
     * Starts true so the first show builds a dialog and starts a thread.
     */
    private volatile boolean isInterrupted = true;
    public ProgressDialog pd;

    public void showDialog(Frame parent, String title) {
        show(parent, title, null, null, 0, 0, true, true);
    }

    public void showDialog(Frame parent, String title, String cancelCaption, String cancelQuestion) {
        show(parent, title, cancelCaption, cancelQuestion, 0, 0, true, true);
    }

    public void showDialog(Frame parent, String title, String cancelCaption, String cancelQuestion, int min, int max,
            boolean indeterminate, boolean confirm) {
        show(parent, title, cancelCaption, cancelQuestion, min, max, indeterminate, confirm);
    }

    private void show(Frame parent, String title, String cancelCaption, String cancelQuestion, int min, int max,
            boolean indeterminate, boolean confirm) {
        // An open dialog is reused, so a second show changes its title and settings without
        // opening another window; the indeterminate mode set here is replaced at the end of setup.
        if (!isInterrupted && pd != null) {
            pd.setTitle(title);
            pd.setIndeterminate(true);
        } else {
            pd = new ProgressDialog(parent, title);
        }

        // Without a caption or question the dialog keeps its own ("Stop", "Stop, are you sure?").
        if (cancelCaption != null)
            pd.setCancelCaption(cancelCaption);
        if (cancelQuestion != null)
            pd.setCancelQuestion(cancelQuestion);
        pd.setConfirm(confirm);

        // The short showDialog forms pass indeterminate true, so the bar keeps its previous range.
        if (!indeterminate) {
            pd.setMinimum(min);
            pd.setMaximum(max);
        }
        pd.setIndeterminate(indeterminate);

        // A new thread starts only when no dialog is showing. setVisible on a modal dialog blocks
        // until dispose, and only then is the flag set back to true. The flag is cleared before
        // the thread starts, so a dialog closed at once cannot leave it false.
        if (isInterrupted) {
            isInterrupted = false;
            Thread t = new Thread("ProgressInfo") {
                @Override
                public void run() {
                    pd.setVisible(true); // blocks
                    isInterrupted = true;
                }
            };
            t.start();
        }
    }

    public void setMinMax(int min, int max) {
        // Returns early only when no dialog is open and none was ever built; once pd exists, calls
        // reach the last dialog even after it has closed.
        if (isInterrupted && pd == null) {
            return;
        }
        pd.setMinimum(min);
        pd.setMaximum(max);
        pd.setIndeterminate(false);
    }

    public void setMinimum(int min) {
        if (isInterrupted && pd == null) {
            return;
        }
        pd.setMinimum(min);
    }

    public void setMaximum(int max) {
        if (isInterrupted && pd == null) {
            return;
        }
        pd.setMaximum(max);
    }

    public void setText(String text) {
        if (isInterrupted && pd == null) {
            return;
        }
        pd.setText(text);
    }

    public void setValue(int value) {
        if (isInterrupted && pd == null) {
            return;
        }
        pd.setValue(value);
    }

    public void hideDialog() {
        if (isInterrupted && pd == null) {
            return;
        }
        // Disposing ends the blocking setVisible in the dialog thread, which then sets the flag
        // back to true.
        pd.doDispose();
    }

    /**
     * True before the first show and after the dialog closes, whether through hideDialog or a
     * confirmed cancel, so work can check it to stop.
     */
    public boolean isInterrupted() {
        return isInterrupted;
    }

    public void setProgressBarVisible(boolean on) {
        pd.jProgressBar.setVisible(on);
    }

    /**
     * Modal dialog with a progress bar, an info label and a cancel button; the button, Escape and
     * the window close all go through doCancel.
     */
    private class ProgressDialog extends JDialog {

        JPanel panel1 = new JPanel(new BorderLayout());
        JPanel jPanel1 = new JPanel(new BorderLayout(10, 0));
        JPanel panel2 = new JPanel(new BorderLayout());
        JProgressBar jProgressBar = new JProgressBar();
        JLabel jLabelInfo = new JLabel();
        String cancelCaption = "Stop";
        JButton jButtonCancel = new JButton(cancelCaption);
        String cancelQuestion = "Stop, are you sure?";
        boolean confirm = true;

        /**
         * Constructs a modal progress bar.
         *
         * @param frame the owner frame, or null to center on the screen
         * @param title the dialog title
         */
        public ProgressDialog(Frame frame, String title) {
            super(frame, title, true);
            try {
                jbInit();
                pack();
                // The fixed 400 by 90 size replaces the packed size and is centered on the owner
                // or the screen; an 800 by 600 frame at (100, 50) puts it at (300, 305).
                Dimension dlgSize = new Dimension(400, 90);
                setSize(dlgSize);
                Dimension frmSize = (frame != null) ? frame.getSize()
                        : Toolkit.getDefaultToolkit().getScreenSize();
                Point loc = (frame != null) ? frame.getLocation() : new Point(0, 0);
                setLocation(
                        (frmSize.width - dlgSize.width) / 2 + loc.x,
                        (frmSize.height - dlgSize.height) / 2 + loc.y);
                enableEvents(AWTEvent.WINDOW_EVENT_MASK);
            } catch (Exception ex) {
                // A setup failure is reported and construction still completes.
                ElviMex.app.debug.report(ex);
            }
        }

        public ProgressDialog() {
            this(null, "Progress Dialog");
        }

        private void jbInit() throws Exception {
            panel2.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            jPanel1.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));

            // Initializing:
            jButtonCancel.setSelected(true);
            jButtonCancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doCancel();
                }
            });

            getContentPane().add(panel1);
            panel1.add(jPanel1, BorderLayout.SOUTH);
            jPanel1.add(jLabelInfo, BorderLayout.CENTER);
            jPanel1.add(jButtonCancel, BorderLayout.EAST);
            panel1.add(panel2, BorderLayout.CENTER);
            jProgressBar.setIndeterminate(true);
            panel2.add(jProgressBar, BorderLayout.CENTER);
            setResizable(false);
            // Closing the window goes through doCancel, which disposes only on a Yes.
            setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

            // Escape key cancels as well
            JRootPane rootPane = getRootPane();
            rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escPressed");
            rootPane.getActionMap().put("escPressed", new AbstractAction("escPressed") {
                public void actionPerformed(ActionEvent actionEvent) {
                    doCancel();
                }
            });
        }

        public void setTitle(String title) {
            super.setTitle(title);
        }

        public void setIndeterminate(boolean mode) {
            jProgressBar.setIndeterminate(mode);
        }

        public void setMinimum(int n) {
            jProgressBar.setMinimum(n);
        }

        public void setMaximum(int n) {
            jProgressBar.setMaximum(n);
        }

        public void setValue(int n) {
            jProgressBar.setValue(n);
        }

        public void setText(String text) {
            jLabelInfo.setText(text);
        }

        public void setCancelCaption(String text) {
            cancelCaption = text;
            jButtonCancel.setText(text);
        }

        public void setCancelQuestion(String text) {
            cancelQuestion = text;
        }

        public void setConfirm(boolean b) {
            confirm = b;
        }

        /**
         * With confirm off the dialog closes at once; otherwise cancelQuestion is asked with
         * cancelCaption as title, and only Yes disposes.
         */
        public void doCancel() {
            if (!confirm || JOptionPane.showConfirmDialog(
                    this,
                    cancelQuestion,
                    cancelCaption,
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
                doDispose();
            }
        }

        public void doDispose() {
            dispose();
        }

        /**
         * The superclass call still runs, but with DO_NOTHING_ON_CLOSE it does not hide the
         * dialog, so answering No keeps it open.
         */
        protected void processWindowEvent(WindowEvent e) {
            if (e.getID() == WindowEvent.WINDOW_CLOSING) {
                doCancel();
            }
            super.processWindowEvent(e);
        }
    }
}
