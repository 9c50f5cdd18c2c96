/*
 * Holds a named set of parameter values, each a parm_info pairing a model symbol index (symidx)
 * with a value (dfl), along with a note and an imethod string. The model from the Document
 * converts indices to names when writing and names back to indices when reading, so a file can be
 * read against the same model even if its symbol order differs. saveMe and loadMe use a
 * tag-per-line text format. exportParamSet and importParamSet wrap these calls in file dialogs.
 */
package elvimex;

import WellaVan.Model;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

public class ParamSet {

	private Model model;

	private String name = new String("");

	private String note = new String("");

	private Vector<parm_info> params = new Vector<parm_info>();

	private String imethod = new String("");

	public ParamSet(Document doc) {
		this.model = doc.getModel();
	}

	/**
	 * Stores a new parm_info built from each incoming element rather than the caller's objects.
	 */
	public ParamSet(Document doc, String name, String note,
			Vector<parm_info> inparams, String imethod) {
		this.model = doc.getModel();
		this.name = name;
		this.note = note;
		for (int i = 0; i < inparams.size(); i++) {
			parm_info pi = inparams.elementAt(i);
			params.addElement(new parm_info(pi));
		}
		this.imethod = imethod;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = new String(name);
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = new String(note);
	}

	public String getImethod() {
		return imethod;
	}

	public void setImethod(String imethod) {
		this.imethod = new String(imethod);
	}

	public int getParamsSize() {
		if (params != null)
			return params.size();
		else
			return 0;
	}

	public parm_info getParamAt(int idx) {
		return params.elementAt(idx);
	}

	/**
	 * Overwrites only dfl and symidx of the element already at idx; idx must lie in 0..size-1, or
	 * Vector.elementAt throws.
	 */
	public void setParamAt(int idx, parm_info pi) {
		parm_info parm = params.elementAt(idx);
		parm.dfl = pi.dfl;
		parm.symidx = pi.symidx;
	}

	/**
	 * Example output for a set named "Base" holding parameter k = 0.5: "<name> Base </name>", the
	 * note and imethod each on lines between their tags, then "<param> k 0.5 </param>" inside
	 * <params>.
	 */
	public void saveMe(BufferedWriter bw) throws IOException, Exception {

		bw.write("<ParamSet>\n");
		bw.write("<name> " + name + " </name>\n");
		bw.write("<note>\n" + note + "\n</note>\n");
		bw.write("<imethod>\n" + imethod + "\n</imethod>\n");
		bw.write("<params>\n");
		for (int i = 0; i < params.size(); i++) {
			parm_info param = params.elementAt(i);
			String parmName = model.getname(param.symidx);
			bw.write("<param> " + parmName + " " + param.dfl + " </param>\n");
		}
		bw.write("</params>\n");
		bw.write("</ParamSet>\n");
	}

	/**
	 * Each <param> line splits into tag, name and value; the closing tag token is never read.
	 * Names are resolved through model.findsym, and the entries are appended to the ones already
	 * held.
	 */
	private void loadParams(LineNumberReader br) throws Exception {

		while (true) {
			String line = br.readLine();
			if (line.startsWith("</params>"))
				break;
			if (line.startsWith("<param>")) {
				StringTokenizer st = new StringTokenizer(line);
				String token = st.nextToken();
				String name = st.nextToken();
				double value = (Double.parseDouble(st.nextToken()));
				int symidx = model.findsym(name);
				parm_info param = new parm_info(symidx, value);
				params.addElement(param);
			}
		}
	}

	/**
	 * Reads until a line starting with </ParamSet>; hitting end of stream first throws
	 * ParseException carrying the current line number.
	 */
	public void loadMe(LineNumberReader br) throws Exception {

		while (true) {
			String line = br.readLine();
			if (line == null) {
				throw new ParseException("" + br.getLineNumber());
			}
			StringTokenizer st = new StringTokenizer(line);
			String token = st.nextToken();
			// Rejoins a name that contains spaces: "<name> My set </name>" yields tokens My and
			// set, giving "My set".
			if (line.startsWith("<name>")) {
				name = st.nextToken();
				while (st.hasMoreTokens()) {
					token = st.nextToken();
					if (!token.startsWith("</name>"))
						name += " " + token;
				}
			} else if (line.startsWith("<note>")) {
				// Note lines are appended without a separator, so a note written as "a" and "b" on
				// two lines reads back as "ab".
				while (true) {
					line = br.readLine();
					if (line == null) {
						throw new ParseException("" + br.getLineNumber());
					} else if (line.startsWith("</note>")) {
						break;
					}
					note = note + line;
				}
			} else if (line.startsWith("<imethod>")) {
				while (true) {
					line = br.readLine();
					if (line == null) {
						throw new ParseException("" + br.getLineNumber());
					} else if (line.startsWith("</imethod>")) {
						break;
					}
					imethod = imethod + line;
				}
			} else if (line.startsWith("<params>")) {
				loadParams(br);
			} else if (line.startsWith("</ParamSet>")) {
				break;
			}
		}
	}

	/**
	 * Linear search returning the first entry whose symidx equals idx, or null.
	 */
	parm_info findParam(int idx) {
		if (params != null) {
			for (int i = 0; i < params.size(); i++) {
				parm_info parm = params.elementAt(i);
				if (parm.symidx == idx) {
					return parm;
				}
			}
		}
		return null;
	}

	/**
	 * Passes when every entry in testparams has a match here with exactly equal dfl. Entries held
	 * here but absent from testparams are ignored, so an empty testparams returns true.
	 */
	public boolean isSameAs(Vector testparams) {
		if (testparams == null)
			return false;
		for (int i = 0; i < testparams.size(); i++) {
			parm_info testparam = (parm_info) testparams.elementAt(i);
			parm_info myParam = findParam(testparam.symidx);
			if (myParam == null)
				return false;
			if (testparam.dfl != myParam.dfl)
				return false;
		}

		return true;
	}

	/**
	 * The set named ParameterSetsPanel.equationSetName is the only one that reports it cannot be
	 * deleted.
	 */
	public boolean canDelete() {
		if (name.equals(ParameterSetsPanel.equationSetName))
			return false;
		else
			return true;
	}

	/**
	 * Opens in the application's lastSaveDir and returns the absolute path, or null when the
	 * dialog is cancelled or a directory is picked.
	 */
	public String showImportParamSetDialog(Dialog parent) throws Exception {

		File file = null;
		FileDialog fd = new FileDialog(ElviMex.app,
				cn.importParamSetStr, FileDialog.LOAD);
		fd.setDirectory(ElviMex.app.lastSaveDir);
		fd.setVisible(true);
		if (fd.getFile() == null)
			return null;
		file = new File(fd.getDirectory() + fd.getFile());
		if (file != null && !file.isDirectory()) {
			return file.getAbsolutePath();
		}
		return null;
	}

	/**
	 * Offers name + ".txt" as the file name. For an existing file the user must confirm;
	 * YES_OPTION and OK_OPTION share the value 0, so answering Yes proceeds.
	 */
	public File showExportParamSetDialog(Dialog parent) throws Exception {

		File file = null;
		ElviMex app = ElviMex.app;
		FileDialog dialog = new FileDialog(parent,
				cn.exportParamSetStr, FileDialog.SAVE);
		dialog.setDirectory(app
				.lastSaveDir);
		dialog.setFile(name + ".txt");
		dialog.setVisible(true);
		if (dialog.getFile() == null)
			return null;
		file = new File(dialog.getDirectory() + dialog.getFile());
		if (file != null && !file.isDirectory()) {
			if (file.exists()) {
				if (JOptionPane.OK_OPTION != JOptionPane.showConfirmDialog(app,
						"File already exists. Overwrite file?",
						"Overwrite file?", JOptionPane.YES_NO_OPTION))
					return null;
			}
			return file;
		}
		return null;
	}

	/**
	 * Write failures are printed to standard output and not passed to the caller.
	 */
	public void exportParamSet(Dialog parent) {

		BufferedWriter bw = null;
		File file = null;
		try {
			file = showExportParamSetDialog(parent);
			if (file == null)
				return;
			bw = new BufferedWriter(new FileWriter(file));
			saveMe(bw);
			bw.flush();
			bw.close();
		} catch (Exception e) {
			System.out.println("Could not write parameter set to file "
					+ file.getAbsolutePath());
		}
	}

	/**
	 * Returns this set once loaded, or null when the file dialog is cancelled or reading fails.
	 */
	public ParamSet importParamSet(Dialog parent) {

		LineNumberReader br = null;
		String file = null;
		// Loads into this object itself, so callers start from a fresh ParamSet; the result is
		// this when a file was read and null when the dialog was cancelled.
		try {
			file = showImportParamSetDialog(parent);
			if (file != null) {
				br = new LineNumberReader(new FileReader(file));
				loadMe(br);
			}
			return file != null ? this : null;
		} catch (Exception e) {
			System.out.println("Could not read parameter set from file " + file);
			return null;
		}
	}
}
