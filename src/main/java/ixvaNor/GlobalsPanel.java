/*
 * Panel holding an editor for the model's globals text, placed in the middle slot of a multi-panel
 * and not closable. The editor is filled from the top model of the document's flowchart when the
 * panel is built and again whenever a document is attached through setDoc. Each key press queues a
 * task on the event thread that copies the editor's full text back into that top model. Saving
 * writes an id line, the base panel's data, the editor's data and a closing tag, and loading reads
 * lines until that closing tag.
 */
package ixvaNor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import elvimex.DocPanel;
import elvimex.Document;
import elvimex.MultiPanel;
import elvimex.ParseException;
import elvimex.cn;

import utils.PrintableEditorPane;

//  panel for editing the model's globals
public class GlobalsPanel extends DocPanel implements KeyListener
{
	public static String id = "ixvaNor.GlobalsPanel";
	public PrintableEditorPane editorPane = new PrintableEditorPane (this);


	public GlobalsPanel(){
		init ();
	}

	public boolean canExport(){
		return false;
	}
	public void saveAs(){

	}
	public boolean canPrint(){
		return false;
	}
	public void printPreview(){

	}
	public void print(){

	}
	public void setDoc(Document doc){
		super.setDoc(doc);
		// Reload the editor from the newly attached document, since the text set during init came
		// from whatever document was present then.
		editorPane.setText (getGlobals());
	}

	public void init(){
		setName(cn.globalsStr);
		mp_which = MultiPanel.MP_MIDDLE;
		set_title_suffix (cn.globalsStr);

		setLayout(new BorderLayout());
		JScrollPane jsp = new JScrollPane (editorPane);
		add (jsp, BorderLayout.CENTER);

		JPanel btnPanel = new JPanel();
		add (btnPanel, BorderLayout.SOUTH);
		btnPanel.setLayout (new FlowLayout(FlowLayout.CENTER));

		Dimension dim = new Dimension (400, 300);
		setSize(dim);
		setMinimumSize(new Dimension (140, 200));
		setPreferredSize(new Dimension(320, 360));

		editorPane.addKeyListener(this);
		editorPane.setText (getGlobals());
	}
	//  don't allow the user to close this panel
	protected boolean isClosable(){
		return false;
	}
	//  get the globals from the model
	public String getGlobals(){
		// Stays null when no document or no flowchart is attached.
		String str = null;
		if (doc != null) {
			Flowchart fc = doc.getFlowchart ();
			if (fc != null){
				ModelInfo mi = fc.getTopModel();
				str = mi.getGlobals ();
			}
		}
		return str;
	}
	public boolean canSave(){
		return true;
	}
	//  write the id line and then dispatch saveMe () for each member object.
	public void saveMe (BufferedWriter bw)throws IOException, Exception{
		// loadMe stops reading at the closing tag, so the closing tag has to be written after the
		// base panel's and the editor's data.
		bw.write(getIdInBracketsNl());

		super.saveMe (bw);
		editorPane. saveMe (bw);
		bw.write(getNotIdInBracketsNl());
		bw.write("\n");
	}
	public void loadMe (LineNumberReader br)throws IOException, Exception{
		boolean done = false;
		// Lines that match none of the tags are skipped. Reaching the end of the input before the
		// closing tag throws a ParseException carrying the reader's line number.
		while (! done){
			String line = br.readLine ();
			if (line == null)
				throw new ParseException (""+br.getLineNumber());
			else if (line.startsWith("<DocPanel>"))
				super.loadMe (br);
			else if (line.startsWith(getNotIdInBrackets()))
				done = true;
			else if (line.startsWith(getIdInBrackets("jeditorpane")))
				editorPane.loadMe (br);
		}
	}
	//  copy the editor text into the model's globals
	Thread globalsKeyThread = new Thread ("GlobalsKeyThread"){

		// keyPressed hands this object to invokeLater as a Runnable, so this body runs on the
		// event thread and not as a separately started thread.
		public void run(){
			if (doc != null){
				try{
					Flowchart fc = doc.getFlowchart ();
					if (fc != null){
						ModelInfo mi = fc.getTopModel();
						String full = editorPane.getFullText();
						mi.setGlobals(full);
					}
				}
				catch (Exception ex){
					app.debug.report (ex);
				}
			}
		}
	};
	//  update the globals on the event thread after each key press
	public void keyPressed(KeyEvent keyEvent){
		try{
			SwingUtilities.invokeLater(globalsKeyThread);
		}
		catch (Exception ex){
			app.debug.report (ex);
		}
	}
	public void keyTyped(KeyEvent keyEvent){}
	public void keyReleased(KeyEvent keyEvent){}
}
