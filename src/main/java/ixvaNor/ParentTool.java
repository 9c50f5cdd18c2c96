package ixvaNor;

import java.awt.event.ActionEvent;

/**
 * Tool that opens the parent model's window; it is enabled only when a parent model exists.
 */
class ParentTool extends Tool {

	// ---------------- constructor ----------------

	/**
	 * Constructor
	 */

	public ParentTool(Toolbar tb) {
		super("parent", tb);
	}

	// ---------------- actionPerformed ----------------

	/**
	 * actionPerformed
	 *
	 * @param ae ActionEvent
	 */

	@Override
	public void actionPerformed(ActionEvent ae) {
		try {
			ModelPanel mp = myToolbar.view.modelInfo.getModelPanel();

			// The tool is finished before the window switch, so the toolbar resets even if
			// showParentWindow throws.
			myToolbar.toolFinished();

			// show the parent model's window
			mp.showParentWindow();

		} // try
		catch (Exception ex) {
			app.debug.report(ex);
		}
	} // end actionPerformed

	// ---------------- init ----------------

	/**
	 * init - enable the tool only if the model has a parent model.
	 */

	@Override
	public void init() throws Exception {
		ModelInfo parentModel = myToolbar.view.modelInfo.getModelPanel().getParentModel();
		// A model without a parent model leaves the tool disabled.
		setEnabled((parentModel != null));
	}
} // end class ParentTool

/////////////////////////////////////////////////////////////////////
//End of ParentTool.java
/////////////////////////////////////////////////////////////////////
