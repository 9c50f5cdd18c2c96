/*
 * Runs a dialog that sets up a boundary value problem from the document's model: the user pairs
 * displayed scalar variables with target values at chosen x positions, and moves user parameters
 * into an unknowns list, each with a minimum and maximum. Each edit updates a working
 * BoundaryValueInfo (bvi) and one of three list models at the same time, and currentParam tracks
 * which unknown's bounds the min/max fields show. The OK button stays enabled only while the
 * numbers of conditions and unknowns are equal and nonzero. On OK the tolerance and bounds are
 * checked before bvi is handed to the document. setControls fills the combo box and parameter list
 * only when both doc and model are set.
 */
package elvimex.services;

import WellaVan.Model;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.text.NumberFormat;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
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
import elvimex.ModelUtils;
import elvimex.OptParm;
import elvimex.cn;
import elvimex.parm_info;

import lantenor.WindowUtils;

public class BVPDialog extends JDialog implements ActionListener, ListSelectionListener {

	private Document doc = null;
	private Model model = null;
	/**
	 * Working copy of the conditions (cond) and unknown parameters (param); list entries are added
	 * and removed in step with it.
	 */
	private BoundaryValueInfo bvi = null;
	/**
	 * Shared minimum and preferred size for the x and tolerance fields.
	 */
	private Dimension textDimension = new Dimension(100, 21);
	private GridBagLayout	gridBagLayout	= new GridBagLayout();
	
	private DefaultListModel boundaryConditionsListModel = new DefaultListModel();	// the list of boundary conditions expressions
	private DefaultListModel availableParametersListModel = new DefaultListModel();	// the list of available user parameter expressions
	private DefaultListModel unknownsListModel = new DefaultListModel();			// the list of the unknowns (user parameters + initial conditions)
	/**
	 * Unknown whose bounds the min/max fields show; saveMinMax writes the fields back into it
	 * before it is replaced. Null while no unknown is selected.
	 */
	private OptParm currentParam;
	
	private JPanel	mainPanel;
	private JPanel bottomPanel;
	private JButton okBtn;
	private JButton cancelBtn;
	private JButton addConditionBtn;
	private JButton removeConditionBtn;
	private JButton addParameterBtn;
	private JButton removeParameterBtn;
	private JLabel toleranceLabel;
	private JFormattedTextField toleranceEd;
	private JPanel tolerancePanel;
	private JPanel okCancelPanel;
	private FlowLayout toleranceLayout;
	private FlowLayout okCancelLayout;
	private BorderLayout toleranceBorderLayout;
	private TitledBorder toleranceBorder;
	private JPanel centerPanel;
	private TitledBorder mainBorder;
	private JLabel atXEqualsLabel;
	private JLabel maximumLabel;
	private JLabel minimumLabel;
	private JTextField minimumTextField;
	private JTextField maximumTextField;
	private JComboBox varToSetComboBox;
	private JFormattedTextField	equalToTextField;
	private JFormattedTextField	atXEd;
	private JLabel equalsLabel;
	private JLabel setLabel;
	private BorderLayout mainBorderLayout;
	private TitledBorder availableParametersBorder;
	private TitledBorder boundaryConditionsBorder;
	private TitledBorder unknownsBorder;
	private ListSelectionModel boundaryConditionsListSelectionModel;
	private JScrollPane boundaryConditionsScrollPane;
	private JList boundaryConditionsList;
	private ListSelectionModel availableParametersListSelectionModel;
	private JScrollPane availableParametersScrollPane;
	private JList availableParametersList;
	private ListSelectionModel unknownsListSelectionModel;
	private JScrollPane unknownsListScollPane;
	private JList unknownsList;
	
	// default minimum and maximum values:
	private final double defaultMin = -1E100;
	/**
	 * Bounds shown when no unknown is selected and given to each newly added unknown's fields.
	 */
	private final double defaultMax = 1E100;
	
	// different number formatters:
   private final NumberFormat fmt = NumberFormat.getNumberInstance();
   /**
    * One formatter shared by the numeric fields, also used directly to render values into the
    * plain min/max text fields.
    */
   private NumberFormatter numForm = new NumberFormatter(fmt) {

	   // overridden to display the value with six decimals.
	   // no exceptions will escape this function: if anything
	   // goes wrong, an empty string is returned
	   public String valueToString(Object o) {
		   double d;
		   
		   try {
		   	// A non-Number value makes this cast throw, which is caught below and gives an empty
		   	// string.
		   	Number number = (Number)o;
		   	if (number == null) return ("");
		   	
				d = number.doubleValue();
				return WindowUtils.fmtdec(d, 6);
	   	} catch (Exception e) {
	   	}
	   	return "";
	   }

	   // overridden to return a number. 
	   public Object stringToValue(String s) {
	   	try {
			// Unparseable text commits 0.0 instead of failing; for example "abc", or "1,000" with
			// a grouping comma, becomes 0.0.
			return (Double.parseDouble(s));
	   	} catch (Exception e) {
	   		return (0.0);
	   	}
	   }
   };
  /**
   * The same formatter serves the default, display and edit states, so a field looks the same
   * while focused and unfocused.
   */
  private DefaultFormatterFactory formfact = new DefaultFormatterFactory(numForm, numForm, numForm);
     	
	//Construction
	public BVPDialog(Frame frame, String title, boolean modal) throws Exception {
		super(frame, title, modal);
		// Builds every control before pack() measures them; enabling component events makes
		// processComponentEvent receive resizes.
		jbInit();
		pack();
		enableEvents (AWTEvent.COMPONENT_EVENT_MASK);
	}
		
	// Construction with Document reference:
	public BVPDialog(Frame frame, Document inDoc) throws Exception {
		// Titled, modeless dialog; the model is read from the document and a fresh bvi replaces
		// the one created in jbInit before setControls fills the lists.
		this(frame, cn.boundaryValueODEStr, false);
		
		doc = inDoc;
		model = doc.getModel();
		bvi = new BoundaryValueInfo();
		
		setControls();
		pack();
	}
	
	// Construct with Document reference:
	public BVPDialog(Document inDoc) throws Exception {
		// model stays null here, so setControls adds no items and only refreshes the OK state.
		this(null, cn.boundaryValueODEStr, false);
		
		doc = inDoc;
		setControls();
		pack();
	}
	
	// default construction:
	public BVPDialog() throws Exception {
		this(null, "", false);
	}
	
	/**
	 * Holds the dialog at or above its minimum size, one dimension at a time; for example with a
	 * 400x300 minimum, a resize to 350x320 is set back to 400x320.
	 */
	protected void processComponentEvent(ComponentEvent e) {
		switch(e.getID()) {
		case ComponentEvent.COMPONENT_RESIZED:
			Dimension d = getSize();
			Dimension md = getMinimumSize();
			if (d.getHeight() < md.getHeight()) d.setSize(d.getWidth(), md.getHeight());
			if (d.getWidth() < md.getWidth()) d.setSize(md.getWidth(), d.getHeight());

			setSize(d);
			break;
		}
		// Passes the event on so registered component listeners still see it.
		super.processComponentEvent(e);
	}
	
	// action handlers:
	public void actionPerformed(ActionEvent e) {
	}
	
   //Component initialization
	private void jbInit() throws Exception {
      // The tolerance and main borders are untitled; the three list borders are etched and titled
      // from cn strings.
      toleranceBorder = new TitledBorder("");
      mainBorder      = new TitledBorder("");
      availableParametersBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,cn.borderShadowColor), cn.availableParametersStr +":");
      boundaryConditionsBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,cn.borderShadowColor), cn.boundaryConditionsStr +":");
      unknownsBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,cn.borderShadowColor), cn.unknownsStr +":");
      mainPanel         = new JPanel();
      mainBorderLayout  = new BorderLayout();
      mainPanel.setLayout (mainBorderLayout);
      bottomPanel = new JPanel();
      bottomPanel.setBorder(toleranceBorder);
      toleranceBorderLayout = new BorderLayout();
      bottomPanel.setLayout(toleranceBorderLayout);
      toleranceLayout = new FlowLayout();
      tolerancePanel   = new JPanel();
      tolerancePanel.setLayout (toleranceLayout);
      toleranceLayout.setAlignment(FlowLayout.LEFT);
      okCancelLayout = new FlowLayout();
      okCancelPanel  = new JPanel();
      okCancelPanel.setLayout (okCancelLayout);
      okCancelLayout.setAlignment(FlowLayout.RIGHT);
      centerPanel      = new JPanel();
      centerPanel.setBorder (mainBorder);
      // Preferred size of the input area before pack() lays it out.
      centerPanel.setPreferredSize (new Dimension(425, 116));
      centerPanel.setLayout(gridBagLayout);
		okBtn = new JButton(cn.okStr);
       okBtn.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              okBtn_actionPerformed(e);
          }
       });
		cancelBtn = new JButton(cn.cancelStr);
       cancelBtn.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              cancelBtn_actionPerformed(e);
          }
       });
       // The four arrow buttons start disabled; setControls and the list selection handlers enable
       // them once there is something to add or remove.
       addConditionBtn = new JButton(cn.addArrowStr);
       addConditionBtn.setEnabled(false);
       addConditionBtn.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              addConditionBtn_actionPerformed(e);
          }
       });
       removeConditionBtn = new JButton(cn.removeArrowStr);
       removeConditionBtn.setEnabled(false);
       removeConditionBtn.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              removeConditionBtn_actionPerformed(e);
          }
       });
       addParameterBtn = new JButton(cn.addArrowStr);
       addParameterBtn.setEnabled(false);
       addParameterBtn.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              addParameterBtn_actionPerformed(e);
          }
       });
       removeParameterBtn = new JButton(cn.removeArrowStr);
       removeParameterBtn.setEnabled(false);
       removeParameterBtn.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(ActionEvent e) {
              removeParameterBtn_actionPerformed(e);
          }
       });
		varToSetComboBox = new JComboBox();
		// Starts with a Double, and the formatter's stringToValue also returns Double, so the cast
		// in addConditionBtn_actionPerformed holds.
		equalToTextField = new JFormattedTextField(new Double(0.0));
		equalToTextField.setFormatterFactory(formfact);
      setLabel = new JLabel(cn.setStrColon);
      equalsLabel = new JLabel(cn.equalsStr);
      atXEqualsLabel = new JLabel(cn.atXEqualsStr);
      atXEd = new JFormattedTextField(new Double(0.0));
      atXEd.setMinimumSize(textDimension);
      atXEd.setPreferredSize(textDimension);
      atXEd.setFormatterFactory(formfact);
      // Default tolerance 0.001; okBtn_actionPerformed rejects values at or below zero.
      toleranceEd = new JFormattedTextField(new Double(.001));
      toleranceEd.setMinimumSize(textDimension);
      toleranceEd.setPreferredSize(textDimension);
      toleranceEd.setFormatterFactory(formfact);
      // Created without a model; setControls assigns the filled availableParametersListModel
      // later.
      availableParametersList = new JList();
      availableParametersListSelectionModel = availableParametersList.getSelectionModel();
      availableParametersListSelectionModel.addListSelectionListener(new AvailableParametersListSelectionHandler());
      // Single selection on all three lists, so getSelectedValue and getSelectedIndex always refer
      // to one entry.
      availableParametersListSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      availableParametersScrollPane = new JScrollPane();
      availableParametersScrollPane.setBorder(availableParametersBorder);
      availableParametersScrollPane.getViewport().add(availableParametersList, null);
      boundaryConditionsList = new JList(boundaryConditionsListModel);
      boundaryConditionsListSelectionModel = boundaryConditionsList.getSelectionModel();
      boundaryConditionsListSelectionModel.addListSelectionListener(new BoundaryConditionsListSelectionHandler());
      boundaryConditionsListSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      boundaryConditionsScrollPane = new JScrollPane();
      boundaryConditionsScrollPane.setBorder(boundaryConditionsBorder);
      boundaryConditionsScrollPane.getViewport().add(boundaryConditionsList, null);
      unknownsList = new JList(unknownsListModel);
      unknownsListSelectionModel = unknownsList.getSelectionModel();
      unknownsListSelectionModel.addListSelectionListener(new UnknownsListSelectionHandler());
      unknownsListSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      unknownsListScollPane = new JScrollPane();
      unknownsListScollPane.setBorder(unknownsBorder);
      unknownsListScollPane.getViewport().add(unknownsList, null);
      minimumLabel = new JLabel(cn.minimumColonStr);
      maximumLabel = new JLabel(cn.maximumColonStr);
      // Plain text fields, parsed by saveMinMax rather than by a formatter; disabled until an
      // unknown is selected.
      minimumTextField = new JTextField(numForm.valueToString (new Double(defaultMin)));
      maximumTextField = new JTextField(numForm.valueToString (new Double(defaultMax)));
      minimumTextField.setEnabled(false);
      maximumTextField.setEnabled(false);
      toleranceLabel = new JLabel(cn.toleranceColonStr);
      tolerancePanel.add(toleranceLabel, null);
      tolerancePanel.add(toleranceEd, null);
      // Closing the window only disposes the dialog, the same as Cancel.
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

      this.getContentPane().add(mainPanel, BorderLayout.CENTER);
      mainPanel.add(bottomPanel, BorderLayout.SOUTH);
      mainPanel.add(centerPanel, BorderLayout.CENTER);
      // Grid layout: columns 0–1 hold the labels, inputs and available parameter list; column 2
      // the arrow buttons; columns 3–4 the conditions list, unknowns list and min/max rows 7–8.
      centerPanel.add(availableParametersScrollPane,     new GridBagConstraints(0, 3, 2, 6, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 73, 0));
      centerPanel.add(boundaryConditionsScrollPane,       new GridBagConstraints(3, 0, 2, 3, 1.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 108, 0));
      centerPanel.add(addParameterBtn,       new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
      centerPanel.add(removeParameterBtn,     new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
      centerPanel.add(equalToTextField,   new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
      centerPanel.add(atXEd,     new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
      centerPanel.add(varToSetComboBox,   new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
      centerPanel.add(setLabel,      new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 28, 13));
      centerPanel.add(equalsLabel,      new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
      centerPanel.add(atXEqualsLabel,   new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
      centerPanel.add(addConditionBtn,      new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
      centerPanel.add(removeConditionBtn,    new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
      centerPanel.add(maximumLabel, new GridBagConstraints(3, 8, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 5, 2, 5), 0, 0));
      centerPanel.add(maximumTextField,   new GridBagConstraints(4, 8, 1, 1, 1.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(2, 5, 2, 5), 0, 0));
      centerPanel.add(unknownsListScollPane,            new GridBagConstraints(3, 3, 2, 3, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 5, 2, 5), 31, 51));
      centerPanel.add(minimumTextField,   new GridBagConstraints(4, 7, 1, 1, 1.0, 0.0
            ,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(1, 5, 3, 5), 0, 0));
      centerPanel.add(minimumLabel, new GridBagConstraints(3, 7, 1, 1, 0.0, 0.0
            ,GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 2, 5), 0, 0));
      // Tolerance field on the left of the bottom strip, Cancel and OK on the right.
      bottomPanel.add(okCancelPanel, BorderLayout.CENTER);
      bottomPanel.add(tolerancePanel, BorderLayout.WEST);
      okCancelPanel.add(cancelBtn, null);
      okCancelPanel.add(okBtn, null);
      
      bvi = new BoundaryValueInfo();
      // Every shown constructor assigns doc only after this(...) returns, so doc is still null
      // while jbInit runs.
      if (doc != null) doc.set_bvp(bvi);
      // All lists are empty here, so OK starts disabled.
      checkOK();
   }
   
   void setControls() {
   	if (doc != null && model != null) {
      	int numSyms = model.countsym();
      	for (int i = 0; i <numSyms; i++) {
				String symbolName = model.getname(i);
				// compareTo gives 0 only for the exact name "TIME", which is excluded from the
				// combo box.
				int wasTime = symbolName.compareTo("TIME");
				int nDim = model.getndim(i);
				boolean gotVar = model.isvar(i) && model.isusersym(i) && model.isdisplay(i);

				
            // Only scalar (zero-dimension) variables qualify; the add button is enabled only once
            // at least one is listed, so getSelectedItem has an item when it is pressed.
            if (gotVar && nDim == 0 && wasTime != 0) {
            	varToSetComboBox.addItem(symbolName);
            	addConditionBtn.setEnabled(true);
      		}
      	}
      	
      	// now get the user parameters:
      	Vector userParamsVector = doc.getUserParams();
      	// Each user parameter is listed by its model symbol name, except STARTTIME.
      	int numUserParams = userParamsVector.size();
      	for (int i = 0; i < numUserParams; i++) {
      		parm_info param = (parm_info) userParamsVector.elementAt(i);
	         String name = ModelUtils.parm_name(model, param.symidx);
            if (name.compareTo("STARTTIME") != 0) availableParametersListModel.addElement(name);
      	}
      	availableParametersList.setModel(availableParametersListModel);
   	}
      checkOK();
 	}

	/**
	 * For example 2 conditions and 2 unknowns enable OK; 0 and 0, or 2 and 1, disable it.
	 */
	private void checkOK() {
		int nBCs = boundaryConditionsListModel.size();
		int nUnk = unknownsListModel.size();
		okBtn.setEnabled(nBCs == nUnk && nBCs > 0);
	}
   
   /**
    * Drops a leading "INIT " from each entry before comparing, so name "X" matches entry "INIT X";
    * gives -1 if nothing matches.
    */
   int getListIndex(DefaultListModel m, String name) {
      for(int i = 0; i < m.size(); i++) {
      	String s = (String)m.get(i);
      	if (s.startsWith("INIT ")) s = s.substring(5);
      	if (s.equals(name)) return(i);
      }
      return(-1);
   }

   /**
    * Strips the same "INIT " prefix, then returns the first OptParm in bvi.param with that name,
    * or null.
    */
   OptParm getParam(String name) {
      // perhaps there are no user params?:
      if (name == null) return null;
      
      if (name.startsWith("INIT ")) name = name.substring(5);
      for (OptParm p: bvi.param) if (p.getName().equals(name)) {
      		return(p);
      }
		return(null);
   }
   
   
   /**
    * saveMinMax runs before any check so the bounds test sees the latest typed values, even when
    * the tolerance is then rejected.
    */
   void okBtn_actionPerformed(ActionEvent e) {
      double tol;
      
      // Unparseable tolerance text arrives here as 0.0 and is rejected by the check below.
      tol = ((Number) toleranceEd.getValue()).doubleValue();    
      saveMinMax();
      if (tol <= 0.0) {
         JOptionPane.showMessageDialog(this, "Tolerance must be greater than zero", "Boundary Value Problem", JOptionPane.ERROR_MESSAGE);
         return;
      }
      
      for (OptParm param : bvi.param) {
      	// Equal bounds also fail, for example min 5 and max 5; selecting the unknown makes its
      	// handler load those bounds into the fields for correction.
      	if (param.min() >= param.max()) {
      		JOptionPane.showMessageDialog(this, param.getName() + ": Minimum must be less than Maximum", "Boundary Value Problem", JOptionPane.WARNING_MESSAGE);
            int ind = getListIndex(unknownsListModel, param.getName());
            if (ind >= 0) unknownsList.setSelectedIndex(ind);
      		return;
         }
      }
    
      
      System.out.println("I'm doing a BV problem now!");
      // The tolerance is stored only after every check has passed.
      bvi.tolerance = tol;
      bvi.dump();
      // The edits reach the document only here, so Cancel and closing the window leave its
      // boundary value info as it was.
      doc.set_bvp(bvi);
      dispose();           
   }

   void cancelBtn_actionPerformed(ActionEvent e) {
      dispose();           
   }

   /**
    * Reads the variable, target value and x position; x must lie in [STARTTIME, STOPTIME]
    * inclusive, so with 0 and 10, x = 10 is accepted and 10.5 is refused.
    */
   void addConditionBtn_actionPerformed(ActionEvent e) {
		String varStr = varToSetComboBox.getSelectedItem().toString();
		int symbolIndex = model.findsym(varStr);
		String symbolName = model.getname(symbolIndex);
		boolean gotVar = model.isvar(symbolIndex);
		String equalToStr = equalToTextField.getText();
		double equalToValue =((Double)equalToTextField.getValue()).doubleValue();
		// Field text is kept for the list label; the parsed value is used for the range check and
		// the condition.
		String timeStr = atXEd.getText();
		double timeValue = ((Number)atXEd.getValue()).doubleValue();
		
		double starttime = model.getparam(model.findsym("STARTTIME"));
		double stoptime = model.getparam(model.findsym("STOPTIME"));
		if(timeValue < starttime	|| timeValue > stoptime) {
         JOptionPane.showMessageDialog(this, "X (" + timeStr + ") must between STARTTIME (" + starttime + ") and STOPTIME (" + stoptime  + ")", "Boundary Value Problem", JOptionPane.WARNING_MESSAGE);
         return;
		}
		
      // create the new boundary condition and add it to the boundary value info:
      BoundaryValueCondition cond = new BoundaryValueCondition(model,symbolIndex, equalToValue, timeValue);
      bvi.add(cond);

		// The label is the variable name, the x text in parentheses, then the value text.
		String expressionStr = varStr + "(" + timeStr + ")" + " = " + equalToStr;
		boundaryConditionsListModel.addElement(expressionStr);
      removeConditionBtn.setEnabled(true);
		checkOK();
   }

   /**
    * Commits the previous unknown's bounds first, because currentParam is replaced below.
    */
   void addParameterBtn_actionPerformed(ActionEvent e) {
      
      saveMinMax();
      String s = availableParametersList.getSelectedValue().toString();
      unknownsListModel.addElement (s);
      // Selecting the new entry runs the unknowns handler before its OptParm exists in bvi; the
      // lines after it reset the fields and make the new OptParm current.
      unknownsList.setSelectedIndex (unknownsListModel.indexOf (s));
      // Removing the chosen entry also updates the available list's selection and so the add
      // button's state.
      availableParametersListModel.removeElementAt (availableParametersList.getSelectedIndex());
      try {
         minimumTextField.setText (numForm.valueToString (defaultMin));
         maximumTextField.setText (numForm.valueToString (defaultMax));
      } catch (Exception e1) {
      }
      // Unknown names are matched without the "INIT " prefix.
      if (s.startsWith("INIT ")) s = s.substring(5);
      currentParam = new OptParm(model, new parm_info(model, s));
      bvi.add(currentParam);
      checkOK();
   }
	
   /**
    * Removes the selected condition from the list and from the boundary value info. The button is
    * enabled only while a condition is selected.
    */
   void removeConditionBtn_actionPerformed(ActionEvent e) {
      int selectedIndex = boundaryConditionsList.getSelectedIndex();
		// The list and bvi.cond are filled in the same order, so the index matches in both.
		bvi.cond.removeElementAt(selectedIndex);
		boundaryConditionsListModel.removeElementAt(selectedIndex);
		// The button stays enabled only while conditions remain.
		int numListEntries = boundaryConditionsListModel.getSize();
		removeConditionBtn.setEnabled(numListEntries > 0);
		checkOK();
   }

   /**
    * Moves the selected unknown back to the end of the available list and drops its OptParm from
    * bvi by its unprefixed name.
    */
   void removeParameterBtn_actionPerformed(ActionEvent e) {
		String s = unknownsList.getSelectedValue().toString();
      unknownsListModel.removeElement (s);
      availableParametersListModel.addElement (s);
		removeConditionBtn.setEnabled(unknownsListModel.getSize() > 0);
		if (s.startsWith("INIT ")) s = s.substring(5);
      // Looked up by the name with any "INIT " prefix removed, matching how
      // addParameterBtn_actionPerformed named it.
      bvi.remove_param(s);
		checkOK();
   }
	
   // stores the min/max text fields into the current parameter, restoring the fields on bad input
   void saveMinMax () {
      if (currentParam == null) return;
      
      try {
         currentParam.setMin(Double.parseDouble(minimumTextField.getText()));
      } catch (Exception ex) {
         try {
            minimumTextField.setText (numForm.valueToString (currentParam.min()));
         } catch (Exception e) {
         }
      }
      
      try {
         currentParam.setMax(Double.parseDouble(maximumTextField.getText()));
      } catch (Exception ex) {
         try {
            maximumTextField.setText (numForm.valueToString (currentParam.max()));
         } catch (Exception e) {
         }
      }
   }
   

   public void valueChanged(ListSelectionEvent e) {
      if (e.getValueIsAdjusting()) {
      } else {
      }
   }

      
      /**
       * Remove is possible only while a condition is selected.
       */
      class BoundaryConditionsListSelectionHandler implements ListSelectionListener {
         public void valueChanged(ListSelectionEvent e) {
            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
            removeConditionBtn.setEnabled (!lsm.isSelectionEmpty());
         }
      }
   
      /**
       * Add is possible only while an available parameter is selected.
       */
      class AvailableParametersListSelectionHandler implements ListSelectionListener {
         public void valueChanged(ListSelectionEvent e) {
            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
            addParameterBtn.setEnabled (!lsm.isSelectionEmpty());
         }
      }
   
      /**
       * Enables removal and bound editing only while an unknown is selected, and keeps the fields
       * bound to the selected parameter.
       */
      class UnknownsListSelectionHandler implements ListSelectionListener {
         public void valueChanged(ListSelectionEvent e) {
            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
            boolean empty = lsm.isSelectionEmpty();
            removeParameterBtn.setEnabled (!empty);
            minimumTextField.setEnabled(!empty);
            maximumTextField.setEnabled(!empty);
            if (empty) {
               // The deselected unknown's edits are saved before currentParam is cleared and the
               // fields show the defaults.
               saveMinMax();
               currentParam = null;
               try {
                  minimumTextField.setText (numForm.valueToString (defaultMin));
                  maximumTextField.setText (numForm.valueToString (defaultMax));
               } catch (Exception e1) {
               }
            } else {
               // Saving before currentParam is reassigned keeps the previous unknown's edits from
               // being written into the newly selected one.
               saveMinMax();
               // May be null when the entry has no OptParm in bvi yet; the fields are then left as
               // they are.
               currentParam = getParam(unknownsList.getSelectedValue().toString());
               if (currentParam != null) {
                  try {
                     minimumTextField.setText (numForm.valueToString (currentParam.min()));
                  } catch (Exception e1) {
                  }
                  try {
                     maximumTextField.setText (numForm.valueToString (currentParam.max()));
                  } catch (Exception e1) {
                  }
               }
            }
         }
      }
      
}
