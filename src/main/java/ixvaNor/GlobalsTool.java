package ixvaNor;

import java.awt.event.ActionEvent;

import elvimex.Document;

//  class for opening global variables in the model
class GlobalsTool extends Tool{
	public GlobalsTool(Toolbar tb){
		super("globals", tb);
	}
	public void actionPerformed(ActionEvent ae){
		try{
			// Any failure, such as a missing document, is reported and the tool stays unfinished.
			Document doc = myToolbar.cont.getDoc();
			doc.showGlobalsPanel(true);
			myToolbar.toolFinished();
		}
		catch (Exception ex){
			app.debug.report(ex);
		}
	}
}
