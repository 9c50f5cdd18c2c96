/*
 * A modal dialog that gathers the settings for a parameter sweep plot: a parameter from the
 * document's visible parameters, an initial and final value, a run count, arithmetic or geometric
 * spacing, and the variables to plot, each tagged with a statistic class. init fills the parameter
 * combo and the variable list from the document's model, and restores saved settings when an
 * existing graph frame is passed in. Edits to the text fields or the series type rebuild a preview
 * of the run values through calcValues. Add, Remove and the eight class checkboxes edit yvarModel;
 * the enableYListUpdate flag keeps checkbox changes made by code from re-entering OnClass. Run
 * calls finish, which validates the input, stores the series on the document and picks or creates
 * the output frame; OnRun then attaches the parameter and starts the run.
 */
package elvimex;

import WellaVan.Model;

import graph.COutputFrame;
import graph.COutputView;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import lantenor.SymID;
import lantenor.VarID;
import lantenor.WindowUtils;
import lantenor.YVarID;

import utils.EnDisCellRenderer;
import utils.EnDisListModel;

public class ParameterPlotDialog extends ButtonDialog {

	private DefaultListModel dlm = new DefaultListModel();
	private Document doc;
	private Model model;
	public COutputFrame outframe;
	private VItem curr_vitem;
	private YItem curr_yitem;
	private PItem curr_pitem;
	private Vector vitemVec;
	private Vector yitemVec;
	/**
	 * PItems in the same order as the labels in paramsCBox, so get_parm(Series) can index this
	 * vector with the combo's selected index.
	 */
	private Vector<PItem> params;
	private JComboBox paramsCBox = new JComboBox();
	/**
	 * The parm_info built by the last finish that got past validation; OnRun reads it through
	 * get_parm() and hands it to the frame.
	 */
	private parm_info parm;
	private Vector parm_infoVec = new Vector();
	private Series series;
	/**
	 * Preview of the parameter value for each run, stored as formatted strings; calcValues
	 * rebuilds it and getParamValues parses it back.
	 */
	private DefaultListModel valuesListModel = new DefaultListModel(); 
	private JList valuesList = new JList(valuesListModel);
	/**
	 * Candidate variables; an entry is disabled once it is added to the y axes and enabled again
	 * by OnRemove.
	 */
	private EnDisListModel varModel = new EnDisListModel();
	private JList varList = new JList(varModel);
	/**
	 * YItems chosen for plotting; several entries may share one symbol with different classes, and
	 * the SymID class of each entry selects its statistic.
	 */
	private EnDisListModel yvarModel = new EnDisListModel();
	private JList yvarList = new JList(yvarModel);
	private JPanel topPanel = new JPanel();
	private JPanel lowerMainPanel = new JPanel();
	private JPanel varsPanel = new JPanel();
	private JPanel optionsPanel= new JPanel();
	private JCheckBox chkRightAxis = new JCheckBox(cn.rightaxesStr);
	private JCheckBox chkVisible = new JCheckBox(cn.visibleStr);
	/**
	 * When selected, finish always creates a new graph frame instead of reusing outframe.
	 */
	private JCheckBox chkNewWindow = new JCheckBox(cn.createnewwindowStr);
	private JButton runBtn = new JButton(cn.runStr);
	private JButton cancelBtn = new JButton(cn.cancelStr);
	private JPanel displayOptionsCBPanel = new JPanel();
	private JPanel valuesPanel = new JPanel();
	private JPanel paramsPanel = new JPanel();
	private ButtonGroup seriesTypeGroup = new ButtonGroup();
	private JPanel seriesPanel = new JPanel();
	private JPanel runSettingsPanel = new JPanel();
	private JTextField finalValueTxt = new JTextField();
	private JLabel numRunsLabel = new JLabel(cn.numRunsStr+":");
	private JTextField initValueTxt = new JTextField("0");
	private JLabel finalValueLabel = new JLabel(cn.finalValueStr+":");
	private JTextField nRunsTxt = new JTextField("3");
	private JLabel initialValueLabel = new JLabel(cn.initialValueStr+":");
	private JLabel paramLabel = new JLabel(cn.parameterStr+":");
	private GridLayout optionsGridLayout = new GridLayout();
	private JRadioButton arithmeticBtn = new JRadioButton(cn.arithmeticStr);
	private JRadioButton geometricBtn = new JRadioButton(cn.geometricStr);
	private  DecimalFormat decFmt =
		new DecimalFormat("#######0.######", 
						  new DecimalFormatSymbols(Locale.US));
	private  DecimalFormat expFmt =
		new DecimalFormat("0.######E0", 
						  new DecimalFormatSymbols(Locale.US));
	private JScrollPane valuesScrollPane = new JScrollPane();
	private JPanel jPanel11 = new JPanel();
	private JScrollPane varsScrollPane = new JScrollPane();
	private JButton addBtn = new JButton(cn.addArrowStr);
	private JButton removeBtn = new JButton(cn.removeArrowStr);
	private JScrollPane yAxisScrollPane = new JScrollPane();
	private JLabel varsLabel = new JLabel(cn.variablesStr + ":");
	private JLabel yAxisLabel = new JLabel(cn.yaxesStr + ":");
	private MyMouseAdapter mouseAdapter = new MyMouseAdapter();
	/**
	 * Inclusive bounds on the run count, checked both in series_validate and in calcValues.
	 */
	private static final int MINRUNS = 2;
	private static final int MAXRUNS = 1000;
	/**
	 * Class indices; each is a bit position in the mask built by OnSelectYAxes and an index into
	 * classes, so the order of classes must match these values.
	 */
	private static final int INIT_CHECK = 0;
	private static final int FINAL_CHECK = 1;
	private static final int MIN_CHECK = 2;
	private static final int MAX_CHECK = 3;
	private static final int MEAN_CHECK =4;
	private static final int STD_CHECK = 5;
	private static final int FREQ_CHECK = 6;
	private static final int AMPL_CHECK = 7;
	String[] checkStrs = { "(init)", "(final)", "(min)", "(max)",
	   "(mean)", "(std)", "(freq)", "(ampl)" };
	private JCheckBox chkInitial = new JCheckBox(cn.initialStr);
	private JCheckBox chkFinal = new JCheckBox(cn.finalStr);
	private JCheckBox chkMinimum = new JCheckBox(cn.minimumStr);
	private JCheckBox chkMaximum = new JCheckBox(cn.maximumStr);
	private JCheckBox chkMean = new JCheckBox(cn.meanStr);
	private JCheckBox chkStdDev = new JCheckBox(cn.stddevStr);
	private JCheckBox chkFreq = new JCheckBox(cn.frequencyStr);
	private JCheckBox chkAmplitude = new JCheckBox(cn.amplitudeStr);
	private JCheckBox[] classes = { 
		chkInitial, chkFinal, chkMinimum, chkMaximum, 
		chkMean, chkStdDev, chkFreq, chkAmplitude };


	/**
	 * Becomes true only at the end of a finish call that got past validation; init and OnRun reset
	 * it to false.
	 */
	public boolean ok;
	/**
	 * While false, OnClass returns at once and the yvarList selection listener does nothing;
	 * OnClass and OnSelectYAxes clear it while they change the selection or the checkbox states.
	 */
	boolean enableYListUpdate = true;
	/**
	 * Set while a YItem's show and right-axis values are copied into the checkboxes, so the
	 * checkbox listeners don't write those values straight back.
	 */
	boolean inConformToCheckBoxStatesOnSelectYAxes = false;

	private ElviMex app = ElviMex.app;
	/**
	 * A non-null outframe means an existing display is being edited;
	 * otherwise a display for the document's current parameter is looked up.
	 * @param _doc
	 * @param _out
	 */
	public ParameterPlotDialog(Document _doc, COutputFrame _out) {
		super(null, cn.parameterPlotStr);
		setModal(true);
		this.outframe = _out;
		try {
			// jbInit builds and wires the components that init then fills; an exception here is
			// printed and init still runs.
			jbInit();
			setSize(580,450);
			enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		init(_doc);
	}

	public JComboBox get_paramsCBox(){
		return paramsCBox;
	}

	public String[] get_settingsStrings() {
		// The order is final value, initial value, run count, which is not the order of the fields
		// on screen.
		String[] settingsStrings = 
			{ finalValueTxt.getText(), initValueTxt.getText(), nRunsTxt.getText() };
		return settingsStrings;
	}

	private String getSelectedParameterStr() {
		return (String) paramsCBox.getSelectedItem();
	}

	public EnDisListModel get_model() {
		// The copy is a new list model, but it holds the same YItem objects, so edits to an item
		// show in both lists.
		EnDisListModel model = new EnDisListModel();
		for (int i = 0; i < yvarModel.size(); i++) {
			model.addElement(yvarModel.getElementAt(i));
		}
		return model;
	}

	public boolean get_isarithmetic() {
		return arithmeticBtn.isSelected();
	}

	public void set_finalValueTxt(String input){
		finalValueTxt.setText(input);
	}

	public void set_paramsCBox(int input){
		paramsCBox.setSelectedIndex(input);
	}

	public void set_yvarmodel(EnDisListModel input) {
		// Copies the entries of input into yvarModel, then writes the current Visible and
		// Right-axis states onto the selected y item, if there is one.
		yvarModel.removeAllElements();
		for (int i = 0; i < input.size(); i++) {
			yvarModel.addElement(input.getElementAt(i));
		}
		YItem yitem = (YItem)yvarList.getSelectedValue();
		if (yitem != null) {
			yitem.getYVarID().set_show(chkVisible.isSelected());
			yitem.getYVarID().set_y2axis(chkRightAxis.isSelected());
		}
	}

	public void set_runButtonEnable(boolean input) {
		runBtn.setEnabled(input);
	}

	public void set_arithmeticEnable(boolean input) {
		// Both buttons are set explicitly; their change listeners rebuild the value preview.
		arithmeticBtn.setSelected(input);
		geometricBtn.setSelected(!input);
	}

	/**
	 * Reconfigures the dialog for a new document without creating a new dialog.
	 * @param d The new document to use
	 */
	public void resetDocument(Document d) {
		// A frame from another document is dropped, so init looks up a frame in d instead of
		// restoring settings from a foreign one.
		if (outframe != null && outframe.doc != d)
			outframe = null;
		init(d);
		
	}

	private void init(Document d) {
		this.doc = d;
		model = this.doc.getModel();
		// ok is cleared so a caller can't take a result left over from an earlier use of the
		// dialog.
		ok = false;
		if(paramsCBox != null)
			paramsCBox.removeAllItems();
		if(varModel != null)
			varModel.removeAllElements();
		if(yvarModel != null)
			yvarModel.removeAllElements();
		parm_info pi = null; 
		// Editing an existing frame: the parameter comes from the frame, then updateSettings
		// overwrites the fields with the frame's saved ParameterPlotInfo.
		if (outframe != null) {
			pi = outframe.get_ivar();
			// When the frame has no parameter, paramsCBox and varModel stay empty and only the
			// saved settings are applied.
			if (pi != null) {
				series_initialize(pi);
				COutputView cout = outframe.get_cview();
				choosey_initialize(cout.get_yvars());				
			}
			ParameterPlotInfo ppi = outframe.getParameterPlotInfo();
			updateSettings(ppi);
		} else {
			// New plot: start from the document's current parameter and reuse any frame that
			// already plots that same parm_info object.
			pi = doc.get_cur_mrparm();
			series_initialize(pi);
			choosey_initialize(null);
			this.outframe = find_target(pi);
			// A frame that exists but has no saved ParameterPlotInfo is never reused: the
			// new-window box is checked and locked, so finish creates a new frame. Otherwise the
			// box is unchecked and finish reuses the frame that was found, or creates one when
			// none was found.
			if (this.outframe != null && this.outframe.getParameterPlotInfo() == null) {
				getChkNewWindow().setEnabled(false);
				getChkNewWindow().setSelected(true);
			} else {
				getChkNewWindow().setEnabled(true);
				getChkNewWindow().setSelected(false);
			}
		}
		// Run depends only on the y list, which is empty here unless updateSettings restored
		// entries.
		OnEnableRun();
	}  // end init(Document)

	/**
	 * Lists only the parameters the document marks visible. The entry whose parm_info is the same
	 * object as orig_pi is selected; if none matches, the combo keeps its default selection, which
	 * is the first label added.
	 */
	private void series_initialize(parm_info orig_pi) {
		params = new Vector<PItem>();
		int sel=0,n=this.doc.get_nparms();
		for (int i=0;i<n;i++) {
			parm_info pi=this.doc.get_parm_info(i);
			if (this.doc.vis_parm(pi)) {
				String name=model.getname(pi.symidx);
				PItem pitem=new PItem(model,name);
				params.addElement(pitem);
				paramsCBox.addItem(pitem.get_label());
				if (orig_pi==pi) {
					paramsCBox.setSelectedItem(pitem.get_label());
					sel=i;
				}
			}
		}
	}

	/**
	 * Adds one enabled VItem for each symbol that is a user symbol, a variable and a display
	 * symbol. The position of a VItem in varModel is the index that OnAdd stores in each YItem.
	 */
	private void choosey_initialize(Vector yvars) {
		for (int i=0; i<model.countsym(); i++) {
			model.getname(i);
			boolean is_usersym=model.isusersym(i);
			boolean is_var=model.isvar(i);
			boolean is_disp=model.isdisplay(i);
			
			if (is_usersym && is_var && is_disp) {
				SymID sid=new SymID(model,i);
				VItem vitem=new VItem(sid);
				varModel.addElement(vitem);
				varModel.setElementEnabled(vitem,true);
			}
		}
	}

	/**
	 * Returns the first graph panel of the document whose parameter is the same parm_info object
	 * as pi, compared by reference; returns null when none matches.
	 */
	private COutputFrame find_target(parm_info pi) {
		Vector<COutputFrame> olist = doc.getAllGraphPanels();
		for (int i=0; i < olist.size(); i++) {
			COutputFrame gtp = olist.elementAt(i);
			if (gtp.get_ivar() == pi)
				return gtp;
		}
		return null;
	}

	private void updateCheckboxes(){
		OnSelectYAxes();
	}

	private void jbInit() throws Exception {
		setTitle(cn.parameterPlotStr);
		topPanel.setLayout(new BorderLayout());
		topPanel.setBackground(Color.pink);
		topPanel.setMinimumSize(new Dimension(400,100));
		topPanel.setPreferredSize(new Dimension(400,100));
		getContentPane().setLayout(new BorderLayout());
		lowerMainPanel.setMinimumSize(new Dimension(400,200));
		lowerMainPanel.setPreferredSize(new Dimension(400,200));
		lowerMainPanel.setLayout(new BorderLayout());
		varsPanel.setLayout(new BorderLayout());
		// Eight rows, one for each class checkbox.
		optionsGridLayout.setRows(8);
		optionsPanel.setBorder(new TitledBorder(""));
		optionsPanel.setMinimumSize(new Dimension(110,200));
		optionsPanel.setPreferredSize(new Dimension(110,200));
		optionsPanel.setLayout(optionsGridLayout);
		// The class checkboxes start disabled; OnSelectYAxes enables them only while a y item is
		// selected.
		chkInitial.setEnabled(false);
		chkInitial.setMnemonic(112); // initial opt
		chkInitial.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Each class listener first writes the Visible and Right-axis states onto the
				// selected item, then OnClass adds or removes that item's entry for the class.
				YItem y=conformToCheckBoxStates();
				OnClass(y,chkInitial.isSelected(),INIT_CHECK);
			}
		});
		chkFinal.setEnabled(false);
		chkFinal.setMnemonic(113); // final opt
		chkFinal.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				YItem y=conformToCheckBoxStates();
				OnClass(y,chkFinal.isSelected(),FINAL_CHECK);
			}
		});
		chkMinimum.setEnabled(false);
		chkMinimum.setMnemonic(114); // minimum opt
		chkMinimum.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				YItem y=conformToCheckBoxStates();
				OnClass(y,chkMinimum.isSelected(),MIN_CHECK);
			}
		});
		chkMaximum.setEnabled(false);
		chkMaximum.setMnemonic(115); // maximum opt
		chkMaximum.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				YItem y=conformToCheckBoxStates();
				OnClass(y,chkMaximum.isSelected(),MAX_CHECK);
			}
		});
		
		chkMean.setEnabled(false);
		chkMean.setMnemonic(116); // mean opt		 
		chkMean.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				YItem y=conformToCheckBoxStates();
				OnClass(y,chkMean.isSelected(),MEAN_CHECK);
			}
		});
		chkStdDev.setEnabled(false);
		chkStdDev.setMnemonic(117); // stdDev opt
		chkStdDev.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				YItem y=conformToCheckBoxStates();
				OnClass(y,chkStdDev.isSelected(),STD_CHECK);
			}
		});
		chkFreq.setEnabled(false);
		chkFreq.setMnemonic(118); // frequency opt
		chkFreq.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Frequency goes through chkFreq_itemStateChanged, which repeats
				// conformToCheckBoxStates and then calls OnClass like the other boxes.
				conformToCheckBoxStates();
				chkFreq_itemStateChanged(e);
			}
		});
		chkAmplitude.setEnabled(false);
		chkAmplitude.setMnemonic(119); // amplitude opt
		chkAmplitude.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				YItem y=conformToCheckBoxStates();
				OnClass(y,chkAmplitude.isSelected(),AMPL_CHECK);
			}
		});
		// Run stays disabled until OnEnableRun sees at least one y item.
		runBtn.setEnabled(false);
		runBtn.setMnemonic('R');
		runBtn.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				OnRun();
			}
		});
		cancelBtn.setMnemonic('.');
		cancelBtn.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				cancelBtn_actionPerformed(e);
			}
		});
		getChkNewWindow().addItemListener(new java.awt.event.ItemListener() {	    
			public void itemStateChanged(ItemEvent e) {
			OnEnableRun();
		}
		});
		// Visible and Right axis only store their states on the selected y item; they add or
		// remove nothing.
		chkRightAxis.setEnabled(false);
		chkRightAxis.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				conformToCheckBoxStates();
			}
		});
		chkVisible.setEnabled(false);
		chkVisible.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				conformToCheckBoxStates();
			}
		});
		varsPanel.setBorder(new TitledBorder(""));
		varsPanel.setMinimumSize(new Dimension(400,200));
		varsPanel.setPreferredSize(new Dimension(400,200));
		valuesPanel.setBorder(new TitledBorder(cn.valuesStr));
		valuesPanel.setMinimumSize(new Dimension(160,100));
		valuesPanel.setPreferredSize(new Dimension(160,100));
		valuesPanel.setLayout(new BorderLayout());
		paramsPanel.setBorder(new TitledBorder(""));
		paramsPanel.setMinimumSize(new Dimension(250,100));
		paramsPanel.setPreferredSize(new Dimension(250,100));
		paramsPanel.setLayout(new BorderLayout());
		// Arithmetic is the default. A ChangeListener also fires on rollover and press, so
		// calcValues can run several times for one click; it rebuilds the list from scratch each
		// time.
		arithmeticBtn.setSelected(true);
		arithmeticBtn.addChangeListener(new javax.swing.event.ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				arithmeticBtn_stateChanged(e);
			}
		});
		seriesPanel.setBorder(new TitledBorder(cn.seriesTypeStr));
		seriesPanel.setMinimumSize(new Dimension(220,61));
		seriesPanel.setPreferredSize(new Dimension(220,61));
		runSettingsPanel.setMinimumSize(new Dimension(250,100));
		runSettingsPanel.setPreferredSize(new Dimension(250,100));
		// Absolute layout: the parameter, run count, initial value and final value rows sit at y =
		// 0, 23, 46 and 69.
		runSettingsPanel.setLayout(null);
		finalValueTxt.setText("0");
		finalValueTxt.setBounds(new Rectangle(86, 69, 117, 23));
		// Every insert or delete runs calcValues, so the preview follows each keystroke; a partial
		// entry such as "-" fails to parse and leaves the preview empty.
		finalValueTxt.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				finalValueTxt_textChanged(e);
			}
			public void insertUpdate(DocumentEvent e) {
				finalValueTxt_textChanged(e);
			}
			public void removeUpdate(DocumentEvent e) {
				finalValueTxt_textChanged(e);
			}
		});
		// Selecting all the text on focus makes typing replace the old value.
		finalValueTxt.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusGained(FocusEvent e) {
				finalValueTxt.selectAll();
			}
		});
		numRunsLabel.setBounds(new Rectangle(0, 23, 75, 17));
		initValueTxt.setBounds(new Rectangle(86, 46, 117, 23));
		initValueTxt.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				initValueTxt_textChanged(e);
			}
			public void insertUpdate(DocumentEvent e) {
				initValueTxt_textChanged(e);
			}
			public void removeUpdate(DocumentEvent e) {
				initValueTxt_textChanged(e);
			}
		});
		initValueTxt.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusGained(FocusEvent e) {
				initValueTxt.selectAll();
			}
		});
		initialValueLabel.setBounds(new Rectangle(0, 46, 85, 17));
		finalValueLabel.setBounds(new Rectangle(0, 69, 75, 17));
		nRunsTxt.setBounds(new Rectangle(86, 23, 117, 23));
		nRunsTxt.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				nRunsTxt_textChanged(e);
			}
			public void insertUpdate(DocumentEvent e) {
				nRunsTxt_textChanged(e);
			}
			public void removeUpdate(DocumentEvent e) {
				nRunsTxt_textChanged(e);
			}
		});
		nRunsTxt.addFocusListener(new java.awt.event.FocusAdapter() {

			public void focusGained(FocusEvent e) {
				nRunsTxt.selectAll();
			}
		});
		paramsCBox.setBounds(new Rectangle(86, 0, 158, 23));
		paramsCBox.addItemListener(new java.awt.event.ItemListener() {

			public void itemStateChanged(ItemEvent e) {
				parameterChoice_itemStateChanged(e);
			}
		});
		paramLabel.setBounds(new Rectangle(0, 0, 75, 17));
		this.setModal(true);
		jPanel11.setLayout(new GridBagLayout());
		addBtn.setEnabled(false);
		addBtn.setMnemonic('A');
		addBtn.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				OnAdd();
			}
		});
		removeBtn.setEnabled(false);
		removeBtn.setMnemonic('D');
		removeBtn.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				OnRemove();
			}
		});
		varList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		varList.addMouseListener(mouseAdapter);
		varList.setCellRenderer(new EnDisCellRenderer());
		varList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				OnSelectVariable();
			}
		});
		CellRenderer renderer = new CellRenderer();
		renderer.setPreferredSize(new Dimension(120, 23));
		yvarList.setCellRenderer(renderer);
		yvarList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		yvarList.addMouseListener(mouseAdapter);
		// Skipped while enableYListUpdate is false, which OnClass sets while it moves the
		// selection itself.
		yvarList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (enableYListUpdate) {
					OnSelectVariable();
					updateCheckboxes();
				}
			}
		});
		geometricBtn.addChangeListener(new javax.swing.event.ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				geometricBtn_stateChanged(e);
			}
		});
		seriesTypeGroup.add(arithmeticBtn);
		seriesTypeGroup.add(geometricBtn);
		topPanel.add(paramsPanel, BorderLayout.CENTER);
		topPanel.add(valuesPanel,  BorderLayout.EAST);
		valuesPanel.add(valuesScrollPane, BorderLayout.CENTER);
		valuesScrollPane.getViewport().add(valuesList, null);
		seriesPanel.add(arithmeticBtn, null);
		seriesPanel.add(geometricBtn, null);
		paramsPanel.add(runSettingsPanel, BorderLayout.WEST);
		runSettingsPanel.add(finalValueTxt, null);
		runSettingsPanel.add(numRunsLabel, null);
		runSettingsPanel.add(initValueTxt, null);
		runSettingsPanel.add(finalValueLabel, null);
		runSettingsPanel.add(nRunsTxt, null);
		runSettingsPanel.add(initialValueLabel, null);
		runSettingsPanel.add(paramsCBox, null);
		runSettingsPanel.add(paramLabel, null);
		paramsPanel.add(seriesPanel, BorderLayout.CENTER);
		getContentPane().add(lowerMainPanel,  BorderLayout.CENTER);
		lowerMainPanel.add(varsPanel, BorderLayout.CENTER);
		varsPanel.add(displayOptionsCBPanel,  BorderLayout.SOUTH);
		displayOptionsCBPanel.add(getChkNewWindow(), null);
		displayOptionsCBPanel.add(chkVisible, null);
		displayOptionsCBPanel.add(chkRightAxis, null);
		varsPanel.add(jPanel11, BorderLayout.CENTER);
		// Grid: variables in columns 0 and 1, Add and Remove in column 2, the y axes in columns 3
		// and 4, labels in row 0.
		jPanel11.add(varsScrollPane, 		new GridBagConstraints(0, 1, 2, 3, 1.0, 1.0
		,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(2, 5, 2, 5), 0, 0));
		jPanel11.add(yAxisScrollPane,		new GridBagConstraints(3, 1, 2, 3, 1.0, 1.0
				,GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH,
						new Insets(2, 5, 2, 5), 0, 0));
		jPanel11.add(removeBtn, 			new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
				,GridBagConstraints.NORTH, GridBagConstraints.NONE,
						new Insets(2, 5, 2, 5), 0, 0));
		jPanel11.add(addBtn, 				new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(2, 5, 2, 5), 0, 0));
		jPanel11.add(yAxisLabel, 			new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(2, 5, 2, 5), 0, 0));
		jPanel11.add(varsLabel, 			new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
				,GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(1, 10, 3, 0), 0, 0));
		yAxisScrollPane.getViewport().add(yvarList, null);
		varsScrollPane.getViewport().add(varList, null);
		optionsPanel.add(chkInitial, null);
		optionsPanel.add(chkFinal, null);
		optionsPanel.add(chkMinimum, null);
		optionsPanel.add(chkMaximum, null);
		optionsPanel.add(chkMean, null);
		optionsPanel.add(chkStdDev, null);
		optionsPanel.add(chkFreq, null);
		optionsPanel.add(chkAmplitude, null);
		getContentPane().add(topPanel,  BorderLayout.NORTH);
		// Run and Cancel go to the button area that ButtonDialog's addButton provides.
		addButton(runBtn);
		addButton(cancelBtn);
		lowerMainPanel.add(optionsPanel,  BorderLayout.EAST);
		// Sets the initial button states before any document is loaded.
		OnEnableRun();
		OnSelectVariable();
	}

	
	/**
	 * Returns false as soon as a y item's label has no "(" in it; an empty list gives true.
	 */
	private boolean checkY() {
		Enumeration en =  yvarModel.elements();
		while (en.hasMoreElements()) {
			YItem yitem=(YItem)en.nextElement();
			String s=yitem.get_label();
			if (s.indexOf("(")==-1)
				return false;
		}
		return true;
	}

    private double[] getParamValues() {
		// Parses the preview strings; the "???" entry that calcValues writes for equal end values
		// makes parseDouble throw NumberFormatException.
		double[] val=new double[valuesListModel.size()];
		for (int i=0; i<valuesListModel.size(); i++) {
			double d=Double.parseDouble((String)valuesListModel.elementAt(i));
			val[i]=d;
		}
		return val;
	}

	void OnEnableRun() {
		int n=yvarModel.getSize();
		this.getChkNewWindow().isSelected();
		// Run is enabled when the y-axes list has at least one item
		runBtn.setEnabled(n>0);
	}
		
	/**
	 * Reads the three text fields and the series type into a Series (type 0 for arithmetic, 1 for
	 * geometric). A non-numeric field throws NumberFormatException, which finish catches and
	 * reports. Range problems show a message and null is returned.
	 */
	private Series series_validate() {
		double initVal=Double.parseDouble(initValueTxt.getText());
		double finalVal=Double.parseDouble(finalValueTxt.getText());
		int numRuns= Integer.parseInt(nRunsTxt.getText());
		boolean arithmetic=arithmeticBtn.isSelected();

		// Problems are reported, and no series is built
		if(numRuns < MINRUNS || numRuns > MAXRUNS) {
			JOptionPane.showMessageDialog(this,"Number of runs must be between "+MINRUNS+" and "+MAXRUNS);
			return null;
		}
		else if(finalVal == initVal) {
			JOptionPane.showMessageDialog(this,"Initial and final values must be different.");
			return null;
		}
		// Geometric spacing takes logarithms of the absolute values in calcValues, so a zero or a
		// sign change is rejected: initial -1 with final 4 gives a product of -4, which is
		// refused.
		if(!arithmetic && (initVal == 0 || finalVal == 0 || initVal*finalVal < 0)) {
			JOptionPane.showMessageDialog(this,"For geometric series, initial and final values must be " +
					"nonzero and of the same sign.");	
			return null;
		}
			
		int seriesType=
			arithmetic?Series.ARITHMETIC:Series.GEOMETRIC;

		return new Series(seriesType,numRuns,initVal,finalVal);
	}

	/**
	 * Collects the YVarIDs in list order. An item with a null SymID or class -1 (what OnClass sets
	 * when an item's only class is unchecked) selects the first row, resyncs the checkboxes and
	 * returns null. An empty list gives an empty vector, not null.
	 */
	private Vector<YVarID> choosey_validate() {
		Vector<YVarID> yv = new Vector<YVarID>();
		Enumeration e=yvarModel.elements();
		while (e.hasMoreElements()) {
			YItem y = (YItem)e.nextElement();
			SymID sid = y.getYVarID().get_SymID();
			if (sid == null || sid.get_class() == -1) {
				yvarList.setSelectedIndex(0);
				OnSelectYAxes();
				return null;
			}
			yv.addElement(y.getYVarID());
		}
		return yv;
	}

	/**
	 * Builds a new parm_info holding only the symbol index of the selected combo entry. With an
	 * empty combo the index is -1, and elementAt throws ArrayIndexOutOfBoundsException, which
	 * finish catches and prints.
	 */
	private  parm_info get_parm(Series s) {
		parm_info p = new parm_info();
		int sel=paramsCBox.getSelectedIndex();
		PItem pitem=params.elementAt(sel);
		p.symidx=model.findsym(pitem.getName());
		return p;
	}

	/**
	 * finish runs first, so outframe here may be a newly created frame. The parameter just chosen
	 * is attached before the run, which only happens when finish succeeded.
	 */
	public void OnRun() {
		this.ok = false;
		finish(true);
		if(this.ok && this.outframe != null){
			try{
				// The frame is given the parameter that finish built, then the frame's document
				// runs the sweep and shows the frame. Any exception is printed; the dialog is
				// already hidden by then.
				outframe.set_ivar(get_parm());
				outframe.doc.run_parameter_plot(outframe.get_ivar());
				doc.showDocPanel(outframe);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		
	}

	public parm_info get_parm() {
		return parm;
	}

	/**
	 * Order matters here. The series is validated and stored on the document before the graph
	 * frame is chosen or created. The frame's y variables, caption and saved ParameterPlotInfo are
	 * then updated. A non-numeric field shows a message; any exception leaves the dialog
	 * open.
	 */
	public void finish(boolean ok) {
		try{
		Series ser=this.series_validate();	
		Vector<YVarID> yv=this.choosey_validate();	
		// Either validator has already shown a message or selected the bad row, so returning here
		// keeps the dialog open with its input unchanged.
		if (ser==null || yv==null)
			return;
		this.parm=get_parm(ser);
		// The series is stored on the document before the frame is chosen, so a frame created by
		// showParamGraph already sees it.
		doc.set_series(parm,ser,false);	
		// A frame created here gets the parameter at once; a frame being reused keeps its own
		// until OnRun sets it.
		if (this.outframe == null || this.getChkNewWindow().isSelected()) {
			this.outframe = this.doc.showParamGraph();
			this.outframe.set_ivar(parm);
		}
		else {
			if (this.outframe != null)
				this.outframe.setVisible(true);
		} 
			
		COutputView v=this.outframe.get_cview();
		// The frame's y variables are replaced as a whole, and u_rebuild has the view rebuilt from
		// them.
		v.set_yvars(yv);
		v.invalidate(COutputView.u_rebuild);
		this.outframe.update_caption();
		this.doc.SetModifiedFlag();
		// Hiding the modal dialog returns control to the code that showed it; ok is set just
		// after, still inside this call.
		this.setVisible(false);
		this.ok=ok;
        if (outframe != null) {
    		int nRuns = Integer.parseInt(nRunsTxt.getText());
    		double initValue = Double.parseDouble(initValueTxt.getText());
    		double finalValue = Double.parseDouble(finalValueTxt.getText());
    		// The settings are saved on the frame so that reopening the dialog for it restores
    		// them; the fields parse here because series_validate already parsed them.
    		ParameterPlotInfo ppi = new ParameterPlotInfo(nRuns, initValue, finalValue, 
    				get_isarithmetic(), getSelectedParameterStr(), yvarModel);
    		outframe.setParameterPlotInfo(ppi);
        }
		}catch(NumberFormatException nfe){
			JOptionPane.showMessageDialog(this,"Initial value, final value and number of runs must be numeric.");
		}catch(Exception ex){
			ex.printStackTrace();
		}

	}

	public EnDisListModel decompressYVarModel(String whole){
		int position = 0;
		EnDisListModel decompressedModel = new EnDisListModel();
		if(whole==null)
			return null;
		while(true){
			String phrase = whole.substring(position, whole.indexOf("$", position));
			if(phrase.equalsIgnoreCase("%"))
				break;
			String temp = phrase.substring(phrase.indexOf("!")+1, phrase.lastIndexOf("!"));
			int symidx = Integer.parseInt(temp);
			temp = phrase.substring(phrase.indexOf("@")+1, phrase.lastIndexOf("@"));
			int cls = Integer.parseInt(temp);
			temp =phrase.substring(phrase.indexOf("#")+1, phrase.lastIndexOf("#"));
			int i = Integer.parseInt(temp);
			SymID sym = new SymID(this.doc.getModel(), symidx, cls);
			YVarID yvar = new YVarID(sym);
			YItem yitem = new YItem(yvar, i);
			decompressedModel.addElement(yitem);
			// Moves past the '$' that ended this entry; searching from position+1 works because an
			// entry is never empty.
			position = whole.indexOf("$", position+1)+1;
		}
		return decompressedModel;
	}

	void cancelBtn_actionPerformed(ActionEvent e) {
		// Hides the dialog without touching ok, so the caller sees the value set by init or by
		// OnRun.
		this.setVisible(false);
	}
	private  parm_info find_parm(String s) {
		// Returns the first entry of parm_infoVec whose symbol name equals s, or null.
		Iterator it = parm_infoVec.iterator();
		while (it.hasNext()) {
			parm_info param = (parm_info)it.next();
			String name = model.getname(param.symidx);
			if (name.equals(s))
				return param;
		}
		return null;
	}

	private void OnAdd() {
		int i=varList.getSelectedIndex();
		VItem varItem=(VItem)(varModel.getElementAt(i));
		if (varItem!=null && varItem.get_enable()) {
			// The new YItem records i, the variable's position in varModel, so OnRemove can enable
			// that variable again.
			YItem yitem=new YItem(varItem.xvar.getVarID(),i);
			this.yvarModel.addElement(yitem);
			i=this.yvarModel.indexOf(yitem);
			this.yvarList.setSelectedIndex(i);
			// A variable can be added from the list only once; its other classes are added through
			// the class checkboxes.
			varItem.set_enable(false);
			this.OnSelectVariable();
			OnSelectYAxes();
		}
	}

	/**
	 *  Removes the selected entry from the y-axes list.
	 */
	private void OnRemove() {
		int i = this.yvarList.getSelectedIndex();
		YItem y = (YItem)this.yvarList.getSelectedValue();
		if (y != null) {
			y.get_label();
			int idx = y.get_idx();

			// Need to leave var enabled if another version of it remains in yvarmodel
			//  (another sym for same var).
			if (idx >= 0 && same_var(i)<0) {
				VItem v = (VItem)this.varModel.getElementAt(idx);
				v.set_enable(true);
				this.varList.setSelectedIndex(idx);
				this.OnSelectVariable();
				
			}
			// The entry is removed after the same_var check, which needs index i to still point at
			// it.
			this.yvarModel.removeElementAt(i);	

			OnSelectYAxes();
		}
	}

		/**
		 * When a variable on the y-axes is selected, update checkboxes to reflect
		 * any entries present in yvarModel for that var.
		 */
		private void OnSelectYAxes() {
			
			YItem y = (YItem)this.yvarList.getSelectedValue();
			// show and right-axis values are loaded into the checkboxes before the class boxes are
			// set.
			conformToCheckBoxStatesOnSelectYAxes();
			boolean enable = (y != null);
			this.removeBtn.setEnabled(enable);
			this.chkVisible.setEnabled(enable);
			this.chkRightAxis.setEnabled(enable);
			if (y != null) {
				y.getYVarID(); 				
			}
			// Example: when the selected symbol has entries with classes 1 and 3, mask becomes
			// binary 1010 (10), so Final and Maximum are checked and the rest are cleared.
			int mask = 0;	// working variable to merge states of checkboxes
			if (enable) {
				YVarID yv = y.getYVarID(); 
				SymID s = yv.get_SymID();
				if (s != null) {
					for (int i=0; i < this.yvarModel.size(); i++) {
						YItem yitem = (YItem)this.yvarModel.getElementAt(i);
						YVarID yvarid = yitem.getYVarID();
						SymID t= yvarid.get_SymID();
						// Entries with class -1 have no statistic and set no bit.
						if (t != null && s.get_sym() == t.get_sym() && t.get_class() >= 0) {
							mask |= 1<<t.get_class();	// update mask by setting this bit
						}
					}
				}
			}
			// With the flag off, the setSelected calls below fire listeners whose OnClass calls
			// return at once, so no entries are added or removed.
			enableYListUpdate = false;	// defer slow updates
			for (int c=0; c<8; c++) {
				this.classes[c].setEnabled(enable);	 
				boolean wantsSetting = (mask & (1<<c)) != 0;
				boolean currentSetting = this.classes[c].isSelected();
				if (wantsSetting != currentSetting)
					this.classes[c].setSelected(wantsSetting);
			}
			enableYListUpdate = true;	// Execute the update
		}
		
	/**
	 * Returns the index of another y entry with the same symbol as entry i, or -1. Indices are
	 * visited nearest-lower first and then upward: for i = 2 of 5 entries, k takes 1, 0, 3, 4, so
	 * each index other than i is checked once.
	 */
	private int same_var(int i) {
		YItem y = (YItem)(this.yvarModel.getElementAt(i));
		YVarID yvid = y.getYVarID();
		SymID sid=yvid.get_SymID();
		if (sid != null) {
			for (int j=1; j<this.yvarModel.size(); j++) {
				int k=j>i ? j:i-j;
				YItem yi = (YItem)this.yvarModel.getElementAt(k);
				YVarID yv = yi.getYVarID();
				SymID t=yv.get_SymID();
				if (t!=null && t.get_sym()==sid.get_sym())
					return k;
			}
		}
		return -1;
	}	
			
	void OnSelectVariable() {
		int i=this.varList.getSelectedIndex();
		// Add Button is active if a variableList item is selected
		this.addBtn.setEnabled(i>-1);
		this.addBtn.repaint();
	}

	/**
	 * Update the yvarModel to conform to a class checkbox being checked/unchecked. 
	 * @param y Selected y-axes item the checkbox applies to
	 * @param adding true if the checkbox is being checked (adding a new class)
	 * @param c the class index of the checkbox
	 */
	private void OnClass(YItem y, boolean adding, int c) {
		// Guards against re-entry while OnSelectYAxes sets checkboxes or while this method changes
		// the list.
		if (!this.enableYListUpdate) 
			return;
		boolean oldEnable = this.enableYListUpdate;
		this.enableYListUpdate = false;
		if (y != null) {
			y.get_label();
			int selection = this.yvarList.getSelectedIndex();
			SymID s1 = y.getYVarID().get_SymID();
			if (s1!=null) {
				// Unchecking: find the entry for this symbol with class c. If another entry for
				// the symbol remains, that entry is removed and the selection moves to the one
				// left when it had been selected; otherwise the entry stays but its class becomes
				// -1, which choosey_validate later rejects.
				if (!adding) {	// Removing a class setting
					SymID s2 = new SymID(s1,c);
					Enumeration e = this.yvarModel.elements();
					int count=0;
					while(e.hasMoreElements()) {
						YItem yNot = (YItem)(e.nextElement());
						VarID vid = yNot.getYVarID().getVarID();
						if (vid.equals(s2)) {
							int k=same_var(count);
							if (k>=0) {		
								if (selection==count)
									this.yvarList.setSelectedIndex(k);
								this.yvarModel.removeElement(yNot);
								OnEnableRun();
								this.enableYListUpdate = oldEnable;
								return;
								
							} else {	
										
								SymID sid = (SymID)vid;	
								sid.set_class(-1);	
								
														
								OnEnableRun();
								this.enableYListUpdate = oldEnable;
								return;
								
							}
						}
						count++;
						
					}
					
				} else {	// Add a class setting to this var
			
					// Checking: if the selected item already has a class, a new entry with class c
					// is added and selected; if it has none (-1), it takes class c in place and a
					// repaint shows its new label.
					if (s1.get_class()!=-1) {
						YVarID y2 = new YVarID(y.getYVarID());					
						y2.get_SymID().set_class(c);
						YItem yitem = new YItem(y2.getVarID(), y.get_idx());
						this.yvarModel.addElement(yitem);
						selection=this.yvarModel.indexOf(yitem);
						this.yvarList.setSelectedIndex(selection);
					} else {
						s1.set_class(c);
						
						this.yvarList.repaint();
					}
				}
			}
		}
		OnEnableRun();
		this.enableYListUpdate = oldEnable;
	}

	void chkFreq_itemStateChanged(ItemEvent e) {
		YItem y=conformToCheckBoxStates();
		OnClass(y,chkFreq.isSelected(),FREQ_CHECK);
	}

	void parameterChoice_itemStateChanged(ItemEvent e) {
		
	}
	void listValues_actionPerformed(ActionEvent e) {
	}
	
	private YItem conformToCheckBoxStates() {
		// Returns the selected item for the class handlers, after storing the Visible and
		// Right-axis states on it unless OnSelectYAxes is syncing the boxes.
		YItem yitem=(YItem)this.yvarList.getSelectedValue();		
		if(yitem!= null && !this.inConformToCheckBoxStatesOnSelectYAxes){
			yitem.getYVarID().set_show(chkVisible.isSelected());
			yitem.getYVarID().set_y2axis(chkRightAxis.isSelected());	
		}
		return yitem;
	}

	private YItem conformToCheckBoxStatesOnSelectYAxes() {
		// Set around the setSelected calls below, because those fire the Visible and Right-axis
		// listeners.
		this.inConformToCheckBoxStatesOnSelectYAxes = true;
		YItem yitem=(YItem)this.yvarList.getSelectedValue();		
		if(yitem!= null){
			this.chkVisible.setSelected(yitem.getYVarID().get_show());
			this.chkRightAxis.setSelected(yitem.getYVarID().get_y2axis());
		}
		this.inConformToCheckBoxStatesOnSelectYAxes = false;
		return yitem;
	}

	/**
	 * Rebuilds the preview list and returns false for a bad run count, equal end values (shown as
	 * "???") or a field that doesn't parse; parse errors are caught here and not thrown.
	 */
	private boolean calcValues() throws NumberFormatException {
		boolean ok=true;
		try {
			this.valuesListModel.removeAllElements();
			double initVal=Double.parseDouble(initValueTxt.getText());
			double finalVal=Double.parseDouble(finalValueTxt.getText());
			int numRuns=Integer.parseInt(nRunsTxt.getText());
			if(numRuns < MINRUNS || numRuns > MAXRUNS)
				return false; 
			double diff=finalVal-initVal;
			double inc,value;
			if (diff==0) {
				this.valuesListModel.addElement("???");
				return false;
			}
			if (arithmeticBtn.isSelected()) {
				// Arithmetic example: initial 0, final 10, 3 runs gives a step of 5 and the values
				// 0, 5, 10.
				inc=diff/(numRuns-1);
				for (int i=0; i<numRuns; i++) {
					value=initVal+inc*i;
					this.valuesListModel.addElement(WindowUtils.fmtdec(value,6));
				}
			} else {
				for (int i=0; i<numRuns; i++) {
					// Geometric: each value is |init|^((n-1-i)/(n-1)) * |final|^(i/(n-1)), so
					// initial 1, final 100, 3 runs gives 1, 10, 100; the sign is then taken from
					// initVal.
					value=Math.exp((i*Math.log(Math.abs(finalVal))+(numRuns-1-i)*Math.log(Math.abs(initVal)))/(numRuns-1));
					if (initVal>=0)
						value=Math.abs(value);
					else
						value=-Math.abs(value);
					this.valuesListModel.addElement(WindowUtils.fmtdec(value,6));
				}
			}
		} catch(NumberFormatException nfe) {
			ok=false;
		}
		return ok;
	}

	public void updateSettings(ParameterPlotInfo ppi) {
		if(ppi != null){
			// Each setText fires calcValues, so the preview passes through mixed settings before
			// it ends on the saved ones.
			nRunsTxt.setText(""+ppi.nRuns);
			initValueTxt.setText(""+ppi.initValue);
			finalValueTxt.setText(""+ppi.finalValue);
			// Selected by label, which matches because finish saved getSelectedParameterStr.
			paramsCBox.setSelectedItem(ppi.selectedParamStr);
			// A null saved string makes decompressYVarModel return null.
			set_yvarmodel(decompressYVarModel(ppi.yvarmodel));
			arithmeticBtn.setSelected(ppi.isArithmetic);
			geometricBtn.setSelected(!ppi.isArithmetic);
		}
	}

	void nRunsTxt_textChanged(DocumentEvent e) {
		calcValues();
	}
	void finalValueTxt_textChanged(DocumentEvent e) {
		calcValues();
	}
	void initValueTxt_textChanged(DocumentEvent e) {
		calcValues();
	}
	void arithmeticBtn_stateChanged(ChangeEvent e) {
		calcValues();
	}
	void geometricBtn_stateChanged(ChangeEvent e) {
		calcValues();
	}

	public void setChkNewWindow(JCheckBox chkNewWindow) {
		// Only the field changes; the new box is not added to the panel and gets none of the
		// listeners jbInit attached.
		this.chkNewWindow = chkNewWindow;
	}

	public JCheckBox getChkNewWindow() {
		return chkNewWindow;
	}
	

    /**
     * Shared by both lists: a double click adds from the variables list or removes from the y
     * list, and every click refreshes the Add button.
     */
    class MyMouseAdapter extends MouseAdapter {
    	public MyMouseAdapter() {
    	}
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2) {
				if (e.getSource() == varList)
					OnAdd();
				else if (e.getSource() == yvarList)
					OnRemove();
			}
			OnSelectVariable();
			varList.invalidate();
			yvarList.invalidate();
		}
    }

	/**
	 * Draws each y entry as its YItem label with the list's selection colors; one label object is
	 * reused for every row.
	 */
	class CellRenderer extends JLabel implements ListCellRenderer {

		public CellRenderer() {
			setOpaque(true);
			setHorizontalAlignment(SwingConstants.LEFT);
			setVerticalAlignment(SwingConstants.CENTER);
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			YItem item = (YItem)value;
			String name = item.get_label();
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			setText(name);
			return this;
		}
	}

}  // end ParameterPlotDialog.java
