/*
 * Sets up a batch of model runs: the user picks a parameter or "(None)", a run count, initial and
 * final values, an arithmetic or geometric series and a multiple-run mode, and a list previews the
 * value each run would use. The constructor builds the layout in jbInit, then init fills the
 * parameter combo from the document and calls reset, which loads any series stored for the chosen
 * parameter and calls calcValues to rebuild the preview. Typing and switching series type
 * recompute the preview; choosing another parameter reruns reset. handleOK builds a Series, stores
 * it and the mode on the document, starts the runs and hides the dialog.
 */
package elvimex;

import WellaVan.Model;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import elvimex.services.BatchRunsInfo;

public class BatchRunsDialog extends ButtonDialog
	implements ActionListener , KeyListener
{
	Document doc;
	JPanel jPanel1 = new JPanel();
	JButton cancelButton = new JButton(cn.cancelStr);
	JButton okButton = new JButton(cn.okStr);
	JPanel topPanel = new JPanel();
	JPanel modePanel = new JPanel();
	ButtonGroup modeGroup;
	JRadioButton separateRB = new JRadioButton();
	JRadioButton meanRB = new JRadioButton();
	JRadioButton meansdRB = new JRadioButton();
	JLabel modeLabel = new JLabel();
	JPanel fieldPanel = new JPanel();
	JPanel parameterPanel = new JPanel();
	JPanel initialPanel = new JPanel();
	JPanel finalPanel = new JPanel();
	JLabel numRunsLabel = new JLabel();
	MyNumberField runsTextField = new MyNumberField(numRunsLabel);
	JLabel initialValueLabel = new JLabel(cn.initialValueStr);
	MyNumberField initialValueField = new MyNumberField(initialValueLabel);
	JLabel finalValueLabel = new JLabel(cn.finalValueStr);
	MyNumberField finalValueField = new MyNumberField(finalValueLabel);
	JLabel Parameter = new JLabel();
	JComboBox paramCombo = new JComboBox();
	JPanel runsPanel = new JPanel();
	JPanel seriesPanel = new JPanel();
	JPanel valuesPanel = new JPanel();
	JRadioButton arithmeticRB = new JRadioButton();
	JRadioButton geometricRB = new JRadioButton();
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();

	DefaultListModel listModel = new DefaultListModel();
	JList valuesList = new JList(listModel);
	JPanel jPanel2 = new JPanel();

	Dimension fieldDim = new Dimension(100,24);
	/**
	 * The parm_info the series is attached to; updateCurrentMRunParam sets it from the combo,
	 * using the STARTTIME entry when "(None)" is selected.
	 */
	parm_info	currentMRunParam;
	private final String noneStr = "(None)";

	/**
	 * Copied from the document in init and written back from the radio buttons in handleOK.
	 */
	int		mrm = Series.mrm_separate;	/* multiple-run mode */
	/**
	 * Rebuilt by init: element 0 is the STARTTIME entry, followed by a copy of each other visible
	 * parameter, including ones not listed in the combo.
	 */
	Vector<parm_info>	params;

	private static final int MINRUNS = 1;
	/**
	 * Inclusive bounds that calcValues enforces on the run count.
	 */
	private static final int MAXRUNS = 10000000;

	/**
	 * Two fraction digits until init replaces it with the precision preference.
	 */
	DecimalFormat fm1 =
		new DecimalFormat("#######0.##", new DecimalFormatSymbols(Locale.US));

	private ElviMex app = ElviMex.app;

	public BatchRunsDialog(Document d)
		throws HeadlessException, Exception
	{
		super(ElviMex.app,cn.batchRunsStr);
		doc = d;
		jbInit();
		init();
		setModal(true);
	}

	/**
	 * The combo listener is removed first so clearing the items does not fire reset through
	 * actionPerformed; init adds it back once the combo is refilled.
	 */
	public void resetDocument(Document d) {
		doc = d;
		paramCombo.removeActionListener(this);
		paramCombo.removeAllItems();
		init();
	}

	private void setmode() {
		separateRB.setSelected(mrm == Series.mrm_separate );
		meanRB.setSelected(mrm == Series.mrm_mean );
		meansdRB.setSelected(mrm == Series.mrm_meansd );
	}

	void init() {
		if ( doc != null ) {
			currentMRunParam = doc.get_cur_mrparm();
			mrm = doc.get_mrmode();
			// A stored mode outside the known range falls back to keeping runs separate.
			if ( mrm >= Series.mrm_count ) mrm = Series.mrm_separate;
			setmode();
		}

		params = new Vector<parm_info>();

		String selectionName = noneStr;

		int np = doc.get_nparms();
		// One row per parameter plus the "(None)" entry.
		paramCombo.setMaximumRowCount(np+1);
		paramCombo.addItem(noneStr);
		Model model = doc.getModel();
		if ( model == null )
			return;

		// Methods without a fixed step size only allow keeping runs separate, so the two averaging
		// modes are disabled with a tooltip saying why.
		if (!model.isFixedSizeMethod()) {
                    meanRB.setToolTipText("Mean and Mean +/- SD available only for fixed time step integration methods");
                    meansdRB.setToolTipText("Mean and Mean +/- SD available only for fixed time step integration methods");
                    meanRB.setEnabled(false);
                    meansdRB.setEnabled(false);
                }

		// STARTTIME is stored first and skipped in the loop, so it appears once in params; it is
		// the parameter used when "(None)" is chosen.
		int starttimeID = model.findsyssym("STARTTIME");
		params.addElement(doc.get_parm_info(starttimeID));

		for ( int i=0; i<np; i++ ) {
			if ( i != starttimeID ) {
				parm_info pi = doc.get_parm_info(i);
				if ( doc.vis_parm(pi) ) {
					parm_info param = new parm_info(pi.symidx, pi.dfl);
					params.addElement(param);
					// Only user symbols go into the combo; the previously chosen parameter is
					// remembered so it can be reselected below.
					if ( model.isusersym(param.symidx) ){
						paramCombo.addItem(model.getname(param.symidx));
						if ( currentMRunParam != null && pi.symidx == currentMRunParam.symidx ) {
							selectionName = model.getname(param.symidx);
						}
					}
				}
			}
		}

		paramCombo.setSelectedItem(selectionName);

		// precision from the preferences
		int precision = ElviMex.app.prefs.getAsInt( prefStrs.Table + "." + prefStrs.Precision, 2 );
		// The pattern gets one optional fraction digit per precision step; with precision 3 it is
		// "#######0.###", so 2.5 shows as "2.5" and 1.23456 as "1.235".
		String dfstr = "#######0.";
		for ( int i = 0; i < precision; i++ )
			dfstr += "#";

		fm1 = new DecimalFormat(dfstr, new DecimalFormatSymbols(Locale.US));

		// Added only after filling, so the addItem and setSelectedItem calls above do not trigger
		// reset.
		paramCombo.addActionListener(this);


		reset();
	}

	/**
	 * Loads the fields for the selected combo entry: the stored series for that parameter when the
	 * document has one, otherwise a default of three runs. The value fields and series controls
	 * are enabled only when a real parameter is chosen.
	 */
	private void reset() {
		Model model = doc.getModel();
		if (model == null) return;

		String whichParam = (String)paramCombo.getSelectedItem();
		boolean paramSelected = !(whichParam.equals(noneStr));

		separateRB.setSelected(mrm == Series.mrm_separate);

		arithmeticRB.setEnabled(paramSelected);
		geometricRB.setEnabled(paramSelected);

		initialValueField.setEnabled(paramSelected);
		finalValueField.setEnabled(paramSelected);
		valuesList.setEnabled(paramSelected);
		initialValueLabel.setEnabled(paramSelected);
		finalValueLabel.setEnabled(paramSelected);

		// Must run before get_series so the lookup uses the newly selected parameter.
		updateCurrentMRunParam();

		if (paramSelected) {
			arithmeticRB.setSelected(true);
			// Without a stored series both ends start at the parameter's current value, so the
			// preview stays empty until one end is edited.
			double value = model.getparam(model.findsym(whichParam));
			double initVal = value;
			double finalVal = value;
			Series currMRSeries = doc.get_series(currentMRunParam);
			if (currMRSeries != null) {
				runsTextField.setText(""+currMRSeries.numRuns);
				initVal = currMRSeries.initialValue;
				finalVal = currMRSeries.finalValue;
				arithmeticRB.setSelected(currMRSeries.seriesType == Series.ARITHMETIC);
				geometricRB.setSelected(currMRSeries.seriesType != Series.ARITHMETIC);

				/*
				 * use the multiple-run mode stored in the document
				 */
				int mode = doc.get_mrmode();
				separateRB.setSelected( mode == Series.mrm_separate );
				meanRB.setSelected( mode == Series.mrm_mean );
				meansdRB.setSelected( mode == Series.mrm_meansd );
			}
			else
				runsTextField.setText("3");

			initialValueField.setText(cn.emptyStr+initVal);
			finalValueField.setText(cn.emptyStr+finalVal);
			calcValues();
		}
		else  {
			// With "(None)" only the run count and mode are restored; the value fields are cleared
			// and the series type reset to arithmetic.
			Series currMRSeries = doc.get_series(currentMRunParam);
			if (currMRSeries != null) runsTextField.setText(""+currMRSeries.numRuns);
			else runsTextField.setText("3");

			int mode = doc.get_mrmode();
			separateRB.setSelected( mode == Series.mrm_separate );
			meanRB.setSelected( mode == Series.mrm_mean );
			meansdRB.setSelected( mode == Series.mrm_meansd );

			arithmeticRB.setSelected(true);
			geometricRB.setSelected(false);
			initialValueField.setText(cn.emptyStr);
			finalValueField.setText(cn.emptyStr);
			listModel.removeAllElements();
			okButton.setEnabled(true);
			calcValues();
		}


	}

	/**
	 * MyNumberField turns a label red when its text fails to parse, so a red label marks an
	 * invalid field.
	 */
	private boolean errorExists() {
		return 	numRunsLabel.getForeground() == Color.red
			||  initialValueLabel.getForeground() == Color.red
			||  finalValueLabel.getForeground() == Color.red;
	}
	private void resetErrorLabels() {
		numRunsLabel.setForeground(Color.black);
		initialValueLabel.setForeground(Color.black);
		finalValueLabel.setForeground(Color.black);
	}

	/**
	 * Rebuilds the preview list and enables OK only when no field is marked invalid. A parse
	 * failure throws out of getDouble or getInt, leaving a single "???" entry and a red label, so
	 * OK ends up disabled.
	 */
	private void calcValues() {
		try {
			// Labels are cleared first so a field fixed since the last call no longer counts as an
			// error.
			resetErrorLabels();
			listModel.removeAllElements();
			double initVal = 0, finalVal = 0;
			boolean none =
                            ((String)paramCombo.getSelectedItem()).equals(noneStr);
			if ( !none ) {
				initVal = initialValueField.getDouble();
				finalVal = finalValueField.getDouble();
			}

			int numRuns = runsTextField.getInt();

			// An out-of-range count shows a message and returns before the OK state at the end is
			// recomputed, so the button keeps its previous state.
			if ( numRuns < MINRUNS || numRuns > MAXRUNS ) {
				JOptionPane.showMessageDialog(this,"Number of runs must be between "+MINRUNS+" and "+MAXRUNS);
				return;
			}

			double diff = finalVal - initVal;
			// Equal ends, or "(None)", leave the list empty.
			if ( !none && diff != 0.0 ) {
				if (arithmeticRB.isSelected()) {
					// Evenly spaced values including both ends: from 1 to 3 in 5 runs, inc is 2/4
					// = 0.5, giving 1, 1.5, 2, 2.5, 3.
					double inc = diff/(numRuns-1);
					for (int i = 0; i < numRuns; i++) {
						double value = initVal + inc*i;
						listModel.addElement(fm1.format(value));
					}
				} else {
					// geometric series between |initVal| and |finalVal|, sign taken from initVal
					for (int i = 0; i < numRuns; i++) {
						// Each value is |initVal|^((n-1-i)/(n-1)) times |finalVal|^(i/(n-1)),
						// computed through logs; from 1 to 100 in 3 runs this gives 1, 10, 100.
						double value = Math.exp(( i*Math.log(Math.abs(finalVal))
							+ (numRuns-1-i)*Math.log(Math.abs(initVal)))/(numRuns-1));
						if ( initVal >= 0 ) value = Math.abs(value);
						else value = -Math.abs(value);
						listModel.addElement(fm1.format(value));
					}
				}
			}
		} catch ( Exception ex ) {
			listModel.addElement("???");
		}
		okButton.setEnabled( !errorExists() );
	}

	/**
	 * Lays out a 2x2 grid of the field, mode, series-type and value-list panels above the button
	 * row; the mode buttons and the series buttons each share a ButtonGroup so only one of each is
	 * selected.
	 */
	private void jbInit() throws Exception {
		setSize(400, 300);
		jPanel1.setLayout(new BorderLayout());


		cancelButton.addActionListener(this);
		okButton.addActionListener(this);
		topPanel.setLayout(new GridLayout(2, 2));
		modePanel.setBorder(new TitledBorder(""));
		modePanel.setLayout(new GridLayout(4, 1));
		separateRB.setText(cn.keepRunsSeparateStr);
		meanRB.setText(cn.computeMeanStr);
		meansdRB.setText(cn.computeMeanSDStr);
		modeGroup = new ButtonGroup();
		fieldPanel.setBorder(new TitledBorder(""));
		modeGroup.add(separateRB);
		modeGroup.add(meanRB);
		modeGroup.add(meansdRB);

		separateRB.addActionListener(this);
		meanRB.addActionListener(this);
		meansdRB.addActionListener(this);

		modeLabel.setHorizontalAlignment(SwingConstants.CENTER);
		modeLabel.setText(cn.modeStr);
		fieldPanel.setLayout(new GridLayout(4, 1));
		finalValueField.setMinimumSize(fieldDim);
		finalValueField.setPreferredSize(fieldDim);
		finalPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		initialPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		parameterPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		initialValueField.setMinimumSize(fieldDim);
		initialValueField.setPreferredSize(fieldDim);

		// Key listeners on the fields recompute the preview as the user types and handle Enter and
		// Escape.
		initialValueField.addKeyListener(this);
		initialValueField.addActionListener(this);
		finalValueField.addKeyListener(this);
		finalValueField.addActionListener(this);
		runsTextField.addKeyListener(this);
		runsTextField.addActionListener(this);
		addKeyListener(this);
		paramCombo.addKeyListener(this);
		Parameter.setText(cn.parameterStr);
		numRunsLabel.setText(cn.numRunsStr);
		runsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		paramCombo.setMinimumSize(fieldDim);
		paramCombo.setPreferredSize(fieldDim);
		runsTextField.setMinimumSize(fieldDim);
		runsTextField.setPreferredSize(fieldDim);
		ButtonGroup seriesGroup = new ButtonGroup();
		arithmeticRB.setText(cn.arithmeticStr);
		geometricRB.setText(cn.geometricStr);
		seriesGroup.add(arithmeticRB);
		seriesGroup.add(geometricRB);
		arithmeticRB.addActionListener(this);
		geometricRB.addActionListener(this);
		seriesPanel.setBorder(new TitledBorder(""));
		seriesPanel.setLayout(new GridLayout(4, 1));
		jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel1.setText(cn.seriesTypeStr);
		jLabel2.setText(cn.valuesStr);
		seriesPanel.add(jLabel1, null);
		seriesPanel.add(arithmeticRB, null);
		seriesPanel.add(geometricRB, null);

		this.getContentPane().add(jPanel1, BorderLayout.CENTER);

		// addButton makes the first button added the default and the last one the escape button,
		// so OK is default and Cancel is what closing the window clicks.
		addButton(okButton);
		addButton(cancelButton);
		jPanel1.add(topPanel, BorderLayout.CENTER);
		fieldPanel.add(parameterPanel, null);
		fieldPanel.add(runsPanel, null);
		fieldPanel.add(initialPanel, null);
		fieldPanel.add(finalPanel, null);
		finalPanel.add(finalValueLabel, null);
		finalPanel.add(finalValueField, null);
		runsPanel.add(numRunsLabel, null);
		runsPanel.add(runsTextField, null);
		initialPanel.add(initialValueLabel, null);
		initialPanel.add(initialValueField, null);
		parameterPanel.add(Parameter, null);
		parameterPanel.add(paramCombo, null);
		modePanel.add(modeLabel, null);
		modePanel.add(separateRB, null);
		modePanel.add(meanRB, null);
		modePanel.add(meansdRB, null);
		valuesPanel.setBorder(new TitledBorder(""));
		valuesPanel.setLayout(new BorderLayout());
		valuesPanel.add(jLabel2, BorderLayout.NORTH);

		JScrollPane listScrollPane = new JScrollPane(valuesList);
		valuesPanel.add(listScrollPane, BorderLayout.CENTER);
		seriesPanel.add(jPanel2, null);
		topPanel.add(fieldPanel, null);
		topPanel.add(modePanel, null);
		topPanel.add(seriesPanel, null);
		topPanel.add(valuesPanel, null);
		setDefaultButton(okButton); // to make ENTER button work
	}

	/**
	 * Each released key other than Enter recomputes the preview, so it follows the text as it is
	 * typed; Enter is left to keyPressed, which submits.
	 */
	public void keyReleased(KeyEvent ke) {
		int id = ke.getID();
		if ( id == ke.KEY_RELEASED ) {
                    char c = ke.getKeyChar();
                    if ( c != ke.VK_ENTER )
			calcValues();
                }
	}
	public void keyTyped(KeyEvent ke) {
	}

	/**
	 * Enter submits and Escape hides the dialog; an exception from handleOK is dropped here.
	 */
	public void keyPressed(KeyEvent e) {
		try {
			switch (e.getKeyCode()) {
			case KeyEvent.VK_ENTER:
				handleOK();
				break;
			case KeyEvent.VK_ESCAPE:
				handleCancel();
				break;
			}
		} catch (Exception e1) {
		}
	}

	public boolean isArithmetic() {
		return arithmeticRB.isSelected();
	}

	/**
	 * Falls back to keeping runs separate if no mode button is selected.
	 */
	public int getMode() {
		if (separateRB.isSelected()) return Series.mrm_separate;
		if (meanRB.isSelected()) return Series.mrm_mean;
		if (meansdRB.isSelected()) return Series.mrm_meansd;
		return Series.mrm_separate;
	}

	/**
	 * Text-field actions and the mode buttons reach here but match no branch; the mode is read
	 * only when OK is handled.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			Object source = ae.getSource();
			String command = ae.getActionCommand();

    	    if (source == paramCombo) {
				reset();
    	    } else if (source == arithmeticRB) {
				calcValues();
    	    } else if (source == geometricRB) {
				calcValues();
			} else if (source == cancelButton) {
				handleCancel();
			} else if (source == okButton) {
				handleOK();
			}
		} catch ( Exception ex ) {
			app.debug.report(ex);
		}
	}

	private void handleCancel() {
		this.setVisible(false);
	}

	private boolean validateSeries(Series ser, boolean showerr) {
		return true;
	}

	/**
	 * Finds the params entry whose symbol name matches the combo selection, with "(None)" meaning
	 * STARTTIME; if nothing matches, currentMRunParam keeps its previous value.
	 */
	private void updateCurrentMRunParam() {
		Model model = doc.getModel();
		if ( model == null )
			return;

		String paramName = (String)paramCombo.getSelectedItem();
		if ( paramName.equals(noneStr) )
			paramName = model.getname(model.findsyssym("STARTTIME"));

		for ( int i = 0; i < params.size(); i++ ) {
			parm_info pi = params.elementAt(i);
			String name = model.getname(pi.symidx);
			if ( name.equals(paramName) ) {
				currentMRunParam = pi;
				return;
			}
		}
	}

	/**
	 * On a parse error it shows a message and returns with the dialog still open. Otherwise it
	 * builds the Series, stores it and the mode on the document, calls run_multiple, marks the
	 * document modified, records a BatchRunsInfo under the parameter's name and hides the dialog.
	 */
	public void handleOK() throws Exception {
		updateCurrentMRunParam();

		double initialValue = 0;
		double finalValue = 0;
		int numRuns;

		boolean none =
                    ((String)paramCombo.getSelectedItem()).equals(noneStr);

		try {
			numRuns = runsTextField.getInt();
			// With "(None)" the series runs from STARTTIME's current value to itself, so both ends
			// are equal.
			if ( none ) {
				Model model = doc.getModel();
				initialValue = model.getparam(model.findsyssym("STARTTIME"));
				finalValue = initialValue;
			}
			else {
				initialValue = initialValueField.getDouble();
				finalValue = finalValueField.getDouble();
			}
		} catch ( NumberFormatException nfe ) {
			JOptionPane.showMessageDialog(this,"Bad number: " + nfe.getMessage());
			return;
		}

    	Vector<String> values = new Vector<String>();

		mrm = getMode();

		for (int i = 0; i < listModel.getSize(); i++)
			values.addElement((String)listModel.elementAt(i));

		// "(None)" always gets an arithmetic series whatever radio button is shown.
		int seriesType = none || isArithmetic() ? Series.ARITHMETIC : Series.GEOMETRIC;
		Series series = new Series(seriesType, numRuns, initialValue, finalValue);

		if ( validateSeries(series, true) ) {
			// The series and mode are stored on the document before run_multiple is called.
			doc.set_series( currentMRunParam, series, true );

			doc.set_mrmode(mrm);
			doc.run_multiple(null);
			doc.SetModifiedFlag();

			String varname = doc.getModel().getname(currentMRunParam.symidx);
			doc.setBatchRunsInfo(new BatchRunsInfo(varname,mrm,series));
		}
		this.setVisible(false);
	}


	/**
	 * Text field that reports its own parse failures: it turns its paired label red, takes focus
	 * and rethrows, so calcValues can catch the exception and errorExists can see the red label.
	 */
	class MyNumberField extends JTextField {
		private JLabel label;

		public MyNumberField( JLabel _label ) {
			label = _label;
		}

		public double getDouble()
			throws NumberFormatException
		{
			String val = getText();
			double ret;
			try {
				ret = Double.parseDouble(val);
				return ret;
			} catch ( NumberFormatException nfe ) {
				label.setForeground(Color.red);
				requestFocus();
				ret = 0;
				throw nfe;
			}
		}

		public int getInt()
			throws NumberFormatException
		{
			String val = getText();
			int ret;
			try {
				ret = Integer.parseInt(val);
				return ret;
			} catch ( NumberFormatException nfe ) {
				label.setForeground(Color.red);
				requestFocus();
				// Selects the whole text so the next keystroke replaces it; the end index is
				// clamped to the text length.
				select(0, 9999);
				ret = 0;
				throw nfe;
			}

		}

	}
}
