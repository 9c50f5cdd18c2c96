/*
 * Shows a progress dialog with a bar, a percent label, status text and a Quit button, for either a
 * single run or a batch of runs. Callers feed per-run percentages through updateProgress and, in
 * batch mode, run counts through updateBatchProgress. The panel remembers the last count, total
 * and percentage, so later per-run updates can advance the batch figure. Quit and the window's
 * close box both raise a window-closing event, which disposes the dialog and, when it was built
 * with a Model, halts that model.
 */
package elvimex;

import WellaVan.Model;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressPanel extends JDialog implements ActionListener{
	JProgressBar progressBar;
	JLabel progresslabel;
	JPanel progresspanel;
	JLabel progresstext;
	JButton quitButton = new JButton("Quit");

	private boolean batchrun = false;
	/**
	 * lastcompleted and lasttotal come from the latest updateBatchProgress call; progress is the
	 * latest per-run percentage seen by updateProgress while a batch total is known.
	 */
	private int progress = 0, lastcompleted = 0, lasttotal = 0;
	private Model model = null;

	public ProgressPanel(){
		super(ElviMex.app);
		progress = 0;
		lastcompleted = 0;
		lasttotal = 0;
		setTitle("Progress");
		setSize(new Dimension(300,130));
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		progressBar = new JProgressBar();
		progressBar.setMinimum(0);
		progresslabel = new JLabel(" 0%");
		progresstext = new JLabel("");
		

		progresspanel = new JPanel(new BorderLayout());
		progresspanel.add(progressBar, BorderLayout.CENTER);
		progresspanel.add(progresslabel, BorderLayout.EAST);
		progresspanel.add(quitButton, BorderLayout.SOUTH);
		quitButton.addActionListener(this);
		
		progresspanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

		progressBar.setMinimum(0);
		
		Container contentPane = getContentPane();
		contentPane.add(progresspanel, BorderLayout.CENTER);
		contentPane.add(progresstext, BorderLayout.NORTH);
        setContentPane(contentPane);
        // The dialog starts hidden; callers must show it.
        setVisible(false);
	}
	
	public ProgressPanel(Model model) {
		this();
		this.model=model;
		// Window listeners run before JDialog's DISPOSE_ON_CLOSE handling, so the model is halted
		// before the dialog is disposed.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				model.halt();
			}
		});
	}
	
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source.equals(quitButton)) {
			this.quit();
		}
	}
	
	public void quit(){
		// Sends a close event instead of disposing directly, so the same path as the close box
		// runs: listeners such as the model halt, then disposal.
		this.dispatchEvent(new WindowEvent (this, WindowEvent.WINDOW_CLOSING));
	}
	
	public void setBatchRuns(boolean state) {
		batchrun = state;
	}
	
	/**
	 * In batch mode the bar is left to updateBatchProgress, and per-run values only feed its
	 * blend.
	 */
	public void updateProgress(int progress) {
		if (!batchrun) {
			progressBar.setValue(progress);
			progresslabel.setText("  "+progress+"%");
		}
		// A finished run does not advance the batch figure here; it is counted when the next run's
		// lower percentage arrives or through a direct updateBatchProgress call.
		if (progress==100)
			return;
		if (lasttotal>0) {
			// A percentage lower than the previous one means a new run has started, so one more
			// run counts as done: with 2 completed and the last value 90, a value of 5 reports 3
			// completed.
			int completed = lastcompleted+(progress<this.progress?1:0);
			this.progress = progress;
			updateBatchProgress(completed, lasttotal);
		}
	}
	
	public void updateBatchProgress(int completed, int total) {
		if (!batchrun)
			return;
		// Integer division truncates, and total is a divisor, so it must not be zero.
		int progress = 100*completed/total;
		// While the completed count has not moved, the current run's percentage is blended in: 2
		// of 4 done with the run at 50 gives (200 + 50) / 4 = 62 instead of 50.
		if (lastcompleted==completed && completed != total) {
			progress = (100*completed + this.progress)/total;
		}
		progressBar.setValue(progress);
		progresstext.setText("   Completed "+completed+" out of "+total+" runs.");
		progresslabel.setText("  "+progress+"%");
		// Stored so that updateProgress can derive later counts.
		lastcompleted = completed;
		lasttotal = total;
	}
	public void updateStatus(String status){
        progresstext.setText("   "+status);
    }
	
	public void setIndeterminate(boolean state) {
		progressBar.setIndeterminate(state);
	}
}
