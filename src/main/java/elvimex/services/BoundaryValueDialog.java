/*
 * Lets the user pick unknown parameters and enter boundary conditions, each a scalar model
 * variable set to a value at a time between STARTTIME and STOPTIME. Each condition is kept twice,
 * as an object in cond and as display text in the list model, at the same index, so one selection
 * index removes both. initControls loads earlier choices from the document and fills the variable
 * combo box. OK builds a new BoundaryValueInfo from the chosen parameters, the conditions and the
 * tolerance, and stores it in the document. OK is enabled only when there are as many conditions
 * as unknowns, and at least one.
 */
package elvimex.services;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import elvimex.Document;
import elvimex.OptParm;

import lantenor.WindowUtils;

public class BoundaryValueDialog extends ParametersDialog {
	private JPanel centerPanel;
	private JLabel setLabel;
	private JComboBox varToSetComboBox;
	private JLabel equalsLabel;
	private JFormattedTextField equalToTextField;
	private JLabel atXEqualsLabel;
	private JFormattedTextField atXEd;	
	private JButton addConditionBtn;
	private JButton removeConditionBtn;
	
	
	private DefaultListModel boundaryConditionsListModel = new DefaultListModel();
	private ListSelectionModel boundaryConditionsListSelectionModel;
	private JScrollPane boundaryConditionsScrollPane;
	private JList boundaryConditionsList;
	
	private TitledBorder boundaryConditionsBorder;
	
	/**
	 * Parallel to boundaryConditionsListModel: entry i of one describes entry i of the other, and
	 * every add or remove must touch both.
	 */
	private Vector<BoundaryValueCondition> cond = new Vector();
	
	private final NumberFormat fmt = NumberFormat.getNumberInstance();
	
	/**
	 * Shared by both number fields: values show with 6 decimals through fmtdec, null or
	 * non-numbers show as empty, and text that does not parse, such as "1e", becomes 0.0 instead
	 * of raising an error.
	 */
	private NumberFormatter numForm = new NumberFormatter(fmt) { 
		public String valueToString(Object o) {
			try {
				Number N = (Number) o;
				if (N == null) return "";
				double d = N.doubleValue();
				return WindowUtils.fmtdec(d, 6); 
			}
			catch(Exception e) {
				return "";
			}
		}


		public Object stringToValue(String s) { 
			try { 
				return Double.parseDouble(s); 
			} 
			catch(Exception e) { 
				return 0.0; 
			} 
		} 
	};

	/**
	 * The same formatter serves the default, display and edit states, so a field looks the same
	 * whether or not it has focus.
	 */
	private DefaultFormatterFactory formfact = new DefaultFormatterFactory(numForm,numForm,numForm);
	private Dimension textDimension = new Dimension(100,21);
	
	public BoundaryValueDialog(Document doc) {
		super(doc, elvimex.cn.boundaryValueODEStr, 2);
		mouseAdapter = new ParametersDialog.ParametersMouseAdapter();
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
        try
        {
            jbInit();
            getContentPane().add(panelDialog, BorderLayout.CENTER);
            setResizable(true);
            setSize(new Dimension(500, 300));
            initControls();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
		
		return;
	}
	
	/**
	 * Builds the base parameter panel, renames its label to unknowns, then adds a south panel for
	 * editing conditions.
	 */
	protected void jbInit() throws Exception {
		super.jbInit();
		
		setParametersLabel(elvimex.cn.unknownsStr);
		
		boundaryConditionsBorder = new javax.swing.border.TitledBorder(BorderFactory.createEtchedBorder(Color.white, elvimex.cn.borderShadowColor), elvimex.cn.boundaryConditionsStr + ":" );

		centerPanel = new JPanel();
        centerPanel.setPreferredSize( new Dimension(425, 116));
		centerPanel.setLayout(gridBagLayout);
		
		// Both buttons start disabled; initControls enables add once some variable is offered, and
		// adding or selecting a condition enables remove.
		addConditionBtn = new JButton(elvimex.cn.addArrowStr);
		addConditionBtn.setEnabled(false);
		addConditionBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {	
				addConditionBtn_actionPerformed(e);
			}
		});
		
		removeConditionBtn = new JButton(elvimex.cn.removeArrowStr);
		removeConditionBtn.setEnabled(false);
		removeConditionBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {	
				removeConditionBtn_actionPerformed(e);
			}
		});
		
		varToSetComboBox = new JComboBox();
		
		// Starting at 0.0 means getValue returns a Double even before the user types anything.
		equalToTextField = new JFormattedTextField(0.0);
		equalToTextField.setFormatterFactory(formfact);
				
		setLabel = new JLabel(elvimex.cn.setStrColon);
		
		equalsLabel = new JLabel(elvimex.cn.equalsStr);
		
		atXEqualsLabel = new JLabel(elvimex.cn.atXEqualsStr);
		
		atXEd = new JFormattedTextField(0.0);
		atXEd.setMinimumSize( textDimension );
		atXEd.setPreferredSize( textDimension );
		atXEd.setFormatterFactory(formfact);
		
		boundaryConditionsList = new JList(boundaryConditionsListModel);
		boundaryConditionsListSelectionModel = boundaryConditionsList.getSelectionModel();
		// Single selection means remove deletes exactly one condition, at the same index in cond
		// and in the list model.
		boundaryConditionsListSelectionModel.addListSelectionListener(new BoundaryConditionsListSelectionHandler());
		boundaryConditionsListSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		boundaryConditionsScrollPane = new JScrollPane();
		boundaryConditionsScrollPane.setBorder(boundaryConditionsBorder);
		boundaryConditionsScrollPane.getViewport().add(boundaryConditionsList, null);
		
		panelDialog.add(centerPanel, BorderLayout.SOUTH);
        // Column 0 holds the labels, column 1 the variable, value and time inputs in rows 0 to 2,
        // column 2 the add and remove buttons, and columns 3 to 4 the conditions list over rows 0
        // to 2.
        centerPanel.add(boundaryConditionsScrollPane, new GridBagConstraints(3, 0, 2, 3, 1.0, 0.0, 
			GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 108, 0));
		
		centerPanel.add(equalToTextField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, 
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
		centerPanel.add(atXEd, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0, 
			GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
		centerPanel.add(varToSetComboBox, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, 
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
		
		centerPanel.add(setLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 28, 13));
		centerPanel.add(equalsLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));		
		centerPanel.add(atXEqualsLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, 
			GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
		
		centerPanel.add(addConditionBtn, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, 
			GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
		centerPanel.add(removeConditionBtn, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, 
			GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
	}
	
	protected void initControls() throws Exception {
		super.initControls();
		//Fill the lists with previously selected parameters and conditions
		BoundaryValueInfo bvi = null;
		// With no document nothing earlier is loaded and the combo box stays empty, so conditions
		// cannot be added.
		if(doc != null) bvi = doc.get_bvp();
		if(bvi != null) {
			Iterator it = bvi.param.iterator();
			while(it.hasNext()) addParameter((OptParm)it.next());
			
			it = bvi.cond.iterator();
			while(it.hasNext()) {
				//Add each value condition to the conditions list
				BoundaryValueCondition bvc = (BoundaryValueCondition)it.next();
				// Loaded conditions carry only a name, so the index is looked up again by name in
				// the current model.
				bvc.symIndex = model.findsym(bvc.name);
				cond.add(bvc);
				// Built the same way as in addConditionBtn_actionPerformed, so loaded and new
				// entries look alike.
				String expressionStr = bvc.name + "(" + bvc.symTime + ") = " + bvc.symValue;
				boundaryConditionsListModel.addElement(expressionStr);
			}
			jTextFieldTolerance.setText("" + bvi.tolerance);
		}
		
		if(doc != null && model != null) {
			int numSyms = model.countsym();

			for(int i=0; i<numSyms; ++i) {
				String symbolName = model.getname(i);
				// compareTo gives 0 only for exactly "TIME", so the time symbol itself is left
				// out.
				int wasTime = symbolName.compareTo("TIME");
				int nDim = model.getndim(i);
				// Only variables that are user symbols and displayed are offered, and nDim == 0
				// below drops arrays, so every condition names a scalar.
				boolean gotVar =model.isvar(i) && model.isusersym(i) && model.isdisplay(i);

				if(gotVar && nDim == 0 && wasTime != 0) {
					varToSetComboBox.addItem(symbolName);
					addConditionBtn.setEnabled(true);
				}
			}
		}
		
		// Sets the first enabled state of OK from the loaded conditions and unknowns.
		checkOK();
	}
	
	protected void checkParametersOK(){}

	void JButtonOK_actionPerformed(ActionEvent e) {
		//Do anything pending with the parameters list
		jListParameters_valueChanged(null);
		
		//Save the parameters to document
		BoundaryValueInfo bvi = new BoundaryValueInfo();
		
		// bvi gets the dialog's own parameter and condition vectors, not copies.
		bvi.param = paramSelected;
		bvi.cond = cond;
		
		try {
			// Tolerance text that is not a number falls back to 0.001, the same default that the
			// BoundaryValueInfo constructor sets.
			bvi.tolerance = Double.parseDouble(jTextFieldTolerance.getText());
		}
		catch(NumberFormatException ex) {
			bvi.tolerance = 0.001;
		}

		doc.set_bvp(bvi);
		ok = true;
		dispose();
	}
	
	void checkPositiveValue(JTextField jtf, String name, double def) {
	}
	
	/**
	 * OK needs one condition per unknown: 2 unknowns with 2 conditions enable it, but 2 with 1, or
	 * 0 with 0, do not.
	 */
	private void checkOK(){
		int nBCs = boundaryConditionsListModel.size();
		int nUnk = listModelParameters.size();
		
		jButtonOK.setEnabled(nBCs == nUnk && nBCs > 0);	
	}
	
	void addConditionBtn_actionPerformed(ActionEvent e) {
		//Get the info from the dialog
		String varStr = varToSetComboBox.getSelectedItem().toString();
		// The combo box holds only model symbol names, so findsym resolves the chosen one.
		int symbolIndex = model.findsym(varStr); 
		// The typed text becomes the value now, as Enter or leaving the field would make it.
		try {
			// The shared formatter turns text it cannot parse into 0.0, and if a ParseException
			// still comes, it is reported and the last committed value is used.
			equalToTextField.commitEdit();
			atXEd.commitEdit();
		} catch (java.text.ParseException ex) {
			elvimex.ElviMex.app.debug.report(ex);
		}
		
		// The cast to Double relies on the formatter and the initial 0.0 giving Doubles; atXEd is
		// read through Number instead.
		double equalToValue  = (Double)equalToTextField.getValue();
		String equalToStr = "" + equalToValue;
		
		double timeValue  = ((Number)atXEd.getValue()).doubleValue();
		String timeStr = "" + timeValue;
		// The allowed time range comes from the model's STARTTIME and STOPTIME system parameters
		// at the moment of adding.
		double starttime = model.getparam(model.findsyssym("STARTTIME"));
		double stoptime = model.getparam(model.findsyssym("STOPTIME"));
		
		//Check if time is between starttime and stop time
		if((timeValue < starttime) || (timeValue > stoptime)) {
			// The bounds are inclusive: with STARTTIME 0 and STOPTIME 10, a time of 10 is
			// accepted, while 10.5 shows this warning and adds nothing.
			JOptionPane.showMessageDialog(this, "X (" + timeStr + ") must between STARTTIME (" 
				+ starttime + ") and STOPTIME (" + stoptime + ")", "Boundary Value Problem", JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		//Add the condition to the cond vector
		cond.add(new BoundaryValueCondition(model, symbolIndex, equalToValue, timeValue));
		 
		//Build the string for the list box and add the string
		String expressionStr = varStr + "(" + timeStr + ") = " + equalToStr;
		// Appended right after cond.add, so both collections stay at the same length and order.
		boundaryConditionsListModel.addElement(expressionStr);
		// Selecting the new entry also triggers the selection handler, which enables remove.
		boundaryConditionsList.setSelectedValue(expressionStr, true);
		
		removeConditionBtn.setEnabled(true);	
		
		checkOK();
	}
	
	/**
	 * After the base class changes the unknowns, the OK state is checked again, because it depends
	 * on their count.
	 */
	protected void addParameter() {
		super.addParameter();
		checkOK();
	}
	
	protected void removeParameter() {
		super.removeParameter();
		checkOK();
	}
	
	void removeConditionBtn_actionPerformed(ActionEvent e) {
		int selectedIndex = boundaryConditionsList.getSelectedIndex();
		// With nothing selected, nothing is removed.
		if (selectedIndex < 0) return;
		
		// The same index is removed from cond and from the list model, so entries stay paired.
		cond.removeElementAt(selectedIndex);
		boundaryConditionsListModel.removeElementAt(selectedIndex);

		int numListEntries = boundaryConditionsListModel.getSize();
		removeConditionBtn.setEnabled(numListEntries > 0);
		checkOK();
	}
	
	/**
	 * Enables remove only while a condition is selected.
	 */
	class BoundaryConditionsListSelectionHandler implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			ListSelectionModel lsm =
			(ListSelectionModel)e.getSource();
			removeConditionBtn.setEnabled(!lsm.isSelectionEmpty());
		}
	}
}
