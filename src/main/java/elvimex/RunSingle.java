package elvimex;

import WellaVan.Model;

import javax.swing.JOptionPane;

/**
 * Run the current model document.
 */
public class RunSingle extends Process
{
	/*----------------------------------------------------------------------------

	Members variables.
	
	----------------------------------------------------------------------------*/
	protected Model model;

	protected Document doc;							// document and model
	protected Run hcont;							// Run handle if performing continuation run

	/*----------------------------------------------------------------------------

	Methods
	
	----------------------------------------------------------------------------*/
	private ElviMex app=ElviMex.app;
	public RunSingle(Document doc) {
		super();

		this.doc = doc;
		model = doc.getModel();
	}

	public RunSingle(Document doc,Run hcont) {
		super();

		this.doc = doc;
		model = doc.getModel();
		this.hcont=hcont;
	}

	/**
	 * With hcont, the run continues that run and is saved through save_cont. Otherwise it is saved
	 * as a new run.
	 */
	public void run() {

		try {


			Run hrun = new Run(doc);

			if (hrun.do_run(hcont)) {
				if (hcont != null) {
					// For continuations, exceptions are only reported. No retry is offered.
					if (hrun.ex != 0)
						ElviMex.app.post_emsg(doc, ModelUtils.error_fpex(hrun.ex));
					doc.save_cont(hrun);
				} else {
					// The run is saved before the retry question, so a retry can only add a new
					// run.
					doc.save_run(hrun, false);

					if (hrun.ex != 0)
						ElviMex.app.post_qmsg(new QMRetry(doc, new RunSingle(doc), hrun.ex, null, 1));
					else
						doc.commit_runs(1);
				}
			}
		} catch(OutOfMemoryError oom){
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch.
			String link = "<a href=\"" + cn.technicalFAQLink + "\">" + cn.technicalFAQStr + "</a>";
			String message = "Out of memory. Increasing DTOUT or reducing the number of time steps may solve this problem.<br> Alternatively, see how to increase the available memory in our " + link + ".";
			EditorPaneWithHTML ep = new EditorPaneWithHTML(message);
			JOptionPane.showMessageDialog(doc, ep);

		}
		catch (Exception ex)
		{	app.debug.report(ex);
		}
}

/*----------------------------------------------------------------------------

Process time progress.  Our progress is based on the model getprogress()
function which returns a number between [0.0, 1.0] that represents percent
complete.	We convert to an integer between [0,1000] for use by our progress bar.
	
  ----------------------------------------------------------------------------*/

protected long progress() {
	double prog = model.getprogress();
	// Example: 0.4567 becomes 457.
	return Math.round(prog * 1000.);
}
}
