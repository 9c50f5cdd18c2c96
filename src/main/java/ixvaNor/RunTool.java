/*
 * When triggered, runs the flowchart's document once with slider immediate mode off, repairs it,
 * switches the toolbar back to the select tool and shows the graph; any exception goes to the
 * debug reporter.
 */
package ixvaNor;

import java.awt.event.ActionEvent;

import elvimex.Document;

class RunTool  extends Tool {

    public RunTool(Toolbar tb) {
        super("run", tb);
    }

    public void actionPerformed(ActionEvent ae) {
        try {
            Document doc = this.myToolbar.view.modelInfo.getFlowchart().getDocument();
            doc.sliderImmediateMode = false;
            doc.run_single();
            doc.repair();
            Tool selectTool = this.myToolbar.getToolByName("select");
            this.myToolbar.setTool(selectTool, false);
            doc.showGraph();
        }
        catch (Exception ex) {
            app.debug.report(ex);
        }
    }

}
