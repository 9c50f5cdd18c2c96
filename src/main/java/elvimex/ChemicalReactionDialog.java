/*
 * Provides a non-modal dialog for creating, changing and removing reactions held in a
 * ChemicalReactionsFactoryProxy, and keeps one ChemicalReactionPanel per reaction embedded in a
 * PrintableEditorPane taken from the document's equation or globals panel. The proxy is the source
 * of truth: each edit button updates it, the reaction and initial-concentration lists are rebuilt
 * from it, and synchronizeChemicalReactions replaces the embedded panels to match it. loadMe reads
 * a tagged text block written by saveMe, feeding initial concentrations into the proxy and
 * inserting the saved panels into the editor before synchronizing. The four show flags are shared
 * between the checkboxes, the saved file and whatever reads these public fields. Selection
 * listeners on the two lists copy the selected entry into the edit fields, and typing in those
 * fields re-runs updateButtons.
 */
package elvimex;

import WellaVan.ChemicalReactionsFactoryProxy;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;

import utils.PrintableEditorPane;

import ixvaNor.GlobalsPanel;

public class ChemicalReactionDialog 
		extends ButtonDialog
        implements ActionListener, ItemListener {
	/**
	 * Owning document; the constructor uses it to pick the editor pane, and the OK button uses it
	 * to reach the globals panel.
	 */
	public Document doc = null;
	/**
	 * Show flags are written and read by saveMe and loadMe, copied into the checkboxes by
	 * setupControlsAndLists and copied back by each checkbox's action handler.
	 */
	public boolean showRates = true;
	public boolean showConsts = true;
	public boolean showInits = true;
    public boolean showDiffs = true;

    /**
     * Holds every reaction and initial concentration this dialog edits; the lists, the embedded
     * panels and the saved file are all rebuilt from it, and closeIt sets it to null, after which
     * no method that reads it may run.
     */
    public ChemicalReactionsFactoryProxy crfProxy = new ChemicalReactionsFactoryProxy();
    private final Dimension editBoxDimension = new Dimension(100,21);
    private final Dimension listDimension = new Dimension(100,100);
    private final JLabel productsLabel   = new JLabel(cn.productsStr+":");
    private final JLabel reactantLabel   = new JLabel(cn.reactantstStr+":");
    private final MyFocusTextField reactantEd   = new MyFocusTextField();
    private final MyFocusTextField productEd    = new MyFocusTextField();
    private final JButton newBtn      = new JButton(cn.newStr);
    private final JButton modifyBtn   = new JButton(cn.modifyStr);
    private final JButton removeBtn   = new JButton(cn.removeStr);
    private final JButton addBtn      = new JButton(cn.addStr);
    private final MyFocusTextField kfEd         = new MyFocusTextField();
    private final MyFocusTextField krEd         = new MyFocusTextField();
    private final JLabel krLabel          = new JLabel(cn.krStr);
    private final JPanel kfAndKrPanel     = new JPanel();
    private final JLabel kfLabel          = new JLabel(cn.kfStr);
    private final JPanel reactantsAndProductsPanel= new JPanel();
    ImageIcon equilibriumImageIcon = null;
    private JLabel moveArrowsLabel = null;
    
    /**
     * Entries are the strings from get_ReactionNames in the proxy's order, so a selected index i
     * also indexes that array; the handlers rely on this to recover the reaction number.
     */
    private final DefaultListModel<String> reactionsListModel = new DefaultListModel<>();
    private final JList<String> reactionsList = new JList<>(reactionsListModel);
    private final ListSelectionModel reactionsLSM = reactionsList.getSelectionModel();
    
    /**
     * Each entry is a string from get_InitConcentration, split by the selection listener on " = "
     * and by setValue on "INIT ".
     */
    private final DefaultListModel<String> iConcsListModel = new DefaultListModel<>();
    private final JList<String> iConcsList = new JList<>(iConcsListModel);
    private final ListSelectionModel iConcsLSM = iConcsList.getSelectionModel();
    private final JTextField iConcEd = new JTextField();
    private final JPanel mainDialogPanel = new JPanel();
    private final FlowLayout okCancelLayout = new FlowLayout();
    private TitledBorder reactionSetupBorder;
    private final JPanel reactionsPanel = new JPanel();
    private TitledBorder iConcsBorder;
    private final JPanel mainPanel = new JPanel();
    private final GridLayout gridLayout4 = new GridLayout();
    private final BorderLayout mainBorderLayout = new BorderLayout();
    private final GridBagLayout reactionSetupPanelGridBagLayout = new GridBagLayout();
    private final FlowLayout removeModifyAddButtonsPanelLayout = new FlowLayout();
    private final FlowLayout kfAndKrPanelLayout = new FlowLayout();
    private final JPanel showCheckmarksPanel = new JPanel();
    private final JPanel iConcsPanel = new JPanel();
    private final JPanel reactionSetupPanel = new JPanel();
    private final JPanel removeModifyAddButtonsPanel = new JPanel();
    private TitledBorder showBorder;
    private final JCheckBox diffEqCheckBox = new JCheckBox(cn.differentialeqnsStr, true);
    private final JCheckBox rateEquationsCheckBox = new JCheckBox(cn.rateequationsStr, true);
    private final JCheckBox rateConstantsCheckBox = new JCheckBox(cn.rateconstantsStr, true);
    private final JCheckBox initializersCheckBox = new JCheckBox(cn.initializersStr, true);
    private final JPanel okCancelPanel = new JPanel();
    private final JButton okBtn = new JButton(cn.okStr);
    private final JButton cancelBtn = new JButton(cn.cancelStr);
    private final BorderLayout reactionsLayout = new BorderLayout();
    private final BorderLayout borderLayout3 = new BorderLayout();
    private final JScrollPane iConcsScrollPane = new JScrollPane();
    private final JPanel iConcsAndShowCheckboxesPanel = new JPanel();
    private final JScrollPane reactionsListScrollPane = new JScrollPane();
    private final GridLayout iConcsAndShowCheckboxesLayout = new GridLayout();
    private final GridLayout showLayout = new GridLayout();
    private final GridLayout reactionSetupPanelLayout = new GridLayout();
    private TitledBorder reactionsBorder;
    /**
     * Text component that receives the embedded reaction panels; init reads its caret, so it must
     * be set before init runs.
     */
    public PrintableEditorPane editorPane = null;
    /**
     * Caret offset captured in init; synchronizeChemicalReactions starts inserting reactions that
     * have no existing panel here.
     */
    private int initialCaretPosition;
    private final ElviMex app = ElviMex.app;
    /**
     * Count of reaction panels read by the last loadMe call, which also returns it.
     */
    private int numLoaded;

    public ChemicalReactionDialog(Frame inFrame, Document inDoc) 
    		throws Exception {
        super(inFrame, cn.chemicalreactionsStr);
        setModal(false);
        doc = inDoc;

        // Without a flowchart the equation panel's editor is used; with one, the globals panel is
        // shown and its editor is used, so one of these branches must supply editorPane before
        // init reads its caret.
        if (doc.getFlowchart() == null) {
            EquationPanel eqp = doc.getEquationPanel();
            if (eqp != null) {
                this.editorPane = eqp.editorPane;
            }
        }
        else {
            GlobalsPanel gp = (GlobalsPanel) doc.showDocPanel(GlobalsPanel.id);
            if (gp != null) {
                this.editorPane = gp.editorPane;
            }
        }
    	jbInit();
    	pack();

        // The fixed size set after pack replaces the packed size.
        setSize(540,500);
    
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
        // Passing null only records the caret and fills the controls; no reaction is selected.
        init(null);
    }
    
    /**
     * Must be called after editorPane is set, since the first step reads its caret position as the
     * insertion point for new reactions.
     */
    public void init(ChemicalReactionPanel crxpi) throws Exception {
    	
    	this.initialCaretPosition = editorPane.getCaretPosition();
    	setupControlsAndLists();
        if (crxpi!= null) {
        	setSelectedReaction(crxpi);
        } 	
    }
    
    /**
     * Switches to another editor and at once rebuilds the reaction panels in it from the proxy,
     * starting from the stored initialCaretPosition.
     */
    public void setEditorPane(PrintableEditorPane ep) {
        this.editorPane = ep;
        synchronizeChemicalReactions();
    }
  
    /**
     * Reads lines until one starting with the closing tag, so the block must end with that tag;
     * reaching end of input first throws ParseException carrying the reader's current line number.
     */
    public int loadMe(LineNumberReader br) 
    		throws IOException, ParseException, Exception {
        boolean done = false;
        numLoaded = 0;
        ArrayList<ChemicalReactionPanel> loadedChemicalReactions = new ArrayList<>();
 
        while (! done) {
            String line = br.readLine();
            if (line == null) {
                throw new ParseException("" + br.getLineNumber());
            }

            // Skip blank lines
            StringTokenizer st = new StringTokenizer(line);
            if (! st.hasMoreTokens()) {
                continue;
            }

            String tok = st.nextToken();
            if (tok.equals("<ShowRates>")) {
                // Boolean.valueOf and parseBoolean give true only for "true" in any case; any
                // other token clears the flag, and a missing token throws NoSuchElementException.
                this.showRates = Boolean.valueOf(st.nextToken());
            }
            else if (tok.equals("<ShowConsts>")) {
                this.showConsts =Boolean.parseBoolean(st.nextToken());
            }
            else if (tok.equals("<ShowInits>")) {
                this.showInits = Boolean.parseBoolean(st.nextToken());
            }
            else if (tok.equals("<ShowDiffs>")) {
                this.showDiffs = Boolean.parseBoolean(st.nextToken());
            }
            else if (tok.equals("<ChemicalReactionPanel>"))  {
            	// Hands the reader to the panel's own loader, which consumes the panel's lines
            	// before this loop continues.
            	ChemicalReactionPanel crxp = ChemicalReactionPanel.loadMe(br);
                loadedChemicalReactions.add(crxp);
            }
            else if (tok.equals("<InitConc>")) {
                // Tokens are read in the order saveMe writes them: a line such as "<InitConc> INIT
                // X = 0.5 </InitConc>" skips "INIT", takes name X, skips "=", and parses 0.5.
                tok = st.nextToken();
                String name = st.nextToken();
                tok = st.nextToken();
                String valueStr = st.nextToken();
                double value = Double.parseDouble(valueStr);
                this.crfProxy.set_InitConcentration(name,  value);
            }
            else if (line.startsWith("</ChemicalReactionDialog>")) {
                done = true;
                break;
            }
        }
        
        numLoaded = loadedChemicalReactions.size();
        
        // Insert the loaded ChemicalReactionPanels into the editor pane at their
        // saved start offsets, clamped to the current text length.
        for (ChemicalReactionPanel crxp : loadedChemicalReactions) {
            // A saved offset outside the current text is clamped: with text length 10, an offset
            // of -3 becomes 0 and 25 becomes 10.
            if (crxp != null) {
                int startOffset;
                startOffset = Math.max(0, crxp.startOffset);
                startOffset = Math.min(startOffset, this.editorPane.getText().length());
                this.editorPane.setCaretPosition(startOffset);
                this.editorPane.insertComponent(crxp);
                // insertComponent places the panel at the caret and leaves the caret after it, so
                // the caret now marks the panel's end.
                crxp.endOffset = editorPane.getCaretPosition();
            }
        }
        // Loaded panels are only provisional; synchronizing removes them and reinserts fresh
        // panels at their offsets for reactions the proxy knows.
        this.synchronizeChemicalReactions();
        return numLoaded;
    }
    
    public void saveMe(BufferedWriter bw) throws IOException {
 
    	// Synchronizing first means the panels collected below match the proxy, with offsets
    	// refreshed by fillEquationList.
    	this.synchronizeChemicalReactions();
    	ArrayList<ChemicalReactionPanel> equationList= new ArrayList<>();
        javax.swing.text.Document doc = editorPane.getDocument();
    	Element root = doc.getDefaultRootElement();
        fillEquationList(root, equationList, doc);
        // With no embedded panels nothing is written at all, including flags and initial
        // concentrations.
        if (equationList.isEmpty()) {
            return;
        }
        
        bw.write("<ChemicalReactionDialog>\n");
        bw.write("<ShowRates> " + this.showRates + " </ShowRates>\n");
        bw.write("<ShowConsts> " + this.showConsts + " </ShowConsts>\n");
        bw.write("<ShowInits> " + this.showInits + " </ShowInits>\n");
        bw.write("<ShowDiffs> " + this.showDiffs + " </ShowDiffs>\n");
        // Panels are written in document order, the order fillEquationList walks the element tree.
        for (ChemicalReactionPanel crxp : equationList) {
        	crxp.saveMe(bw);
        }
        
        String[] subNames = this.crfProxy.get_SubstanceNames();
        for (String subName : subNames) {
        	String str =  this.crfProxy.get_InitConcentration(subName);
            bw.write("<InitConc> " + str + " </InitConc>\n");
        }
        bw.write("</ChemicalReactionDialog>\n");
    }

    public void closeIt() {
    	this.crfProxy = null;
    }
       
    public void setSelectedReaction(ChemicalReactionPanel crxp) {
       
		// Selection is by value, so this only selects something when the proxy's name for the
		// number equals an entry in the list; the selection handler then fills the edit fields.
		String rxnName = this.crfProxy.get_ReactionName(crxp.reactionNumber);
		reactionsList.setSelectedValue(rxnName, true);
		reactantEd.requestFocus();
    }
    
    /**
     * Text field that selects all its text when focused and re-evaluates the dialog's buttons
     * after key presses.
     */
    public class MyFocusTextField extends JTextField
                                  implements FocusListener {

        public MyFocusTextField() {
            this.addFocusListener(this);
            this.addKeyListener(new MyKeyAdapter());
        }

        public void focusGained(FocusEvent fe) {
            Object source = fe.getSource();
            if (source instanceof javax.swing.JTextField) {
                select(0,Integer.MAX_VALUE);
            }
        }

        public void focusLost(FocusEvent fe) {
        }

        class MyKeyAdapter extends KeyAdapter {
            public MyKeyAdapter() {
            }

            public void keyPressed(KeyEvent e) {
            	 // updateButtons is deferred because keyPressed runs before the key changes the
            	 // field's text, so reading the text now would see the old contents; key code 10
            	 // is excluded.
            	 if (e.getKeyCode() != 10) {	
                	SwingUtilities.invokeLater(() -> updateButtons());
                 }
            }
        }
    }
    
    /**
     * Builds the layout: a three-row main panel holding the reaction editor (reactant, arrow
     * image, product, rate constants, buttons), the reaction list, and a row pairing the
     * initial-concentration list with the show checkboxes, above OK and Cancel.
     */
    private void jbInit() throws Exception {
        this.mainDialogPanel.setLayout(mainBorderLayout);
        reactionSetupBorder = 
        	new TitledBorder("");
        gridLayout4.setColumns(1);
        gridLayout4.setRows(3);
        mainPanel.setLayout(gridLayout4);
        reactionSetupPanelLayout.setRows(3);
        kfAndKrPanelLayout.setVgap(4);
        kfAndKrPanel.setLayout(kfAndKrPanelLayout);
        reactantsAndProductsPanel.setLayout(reactionSetupPanelGridBagLayout);
        reactionSetupPanel.setBorder(reactionSetupBorder);
        reactionSetupPanel.setLayout(reactionSetupPanelLayout);
        addBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addBtn_actionPerformed(e);
            }
        });
        krEd.setMinimumSize(editBoxDimension);
        krEd.setPreferredSize(editBoxDimension);
        krEd.setText("");
        kfEd.setMinimumSize(editBoxDimension);
        kfEd.setPreferredSize(editBoxDimension);
        kfEd.setText("");
        removeBtn.setEnabled(false);
        removeBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeBtn_actionPerformed(e);
            }
        });
        newBtn.setEnabled(false);
        newBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                newBtn_actionPerformed(e);
            }
        });
        modifyBtn.setEnabled(false);
        modifyBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                modifyBtn_actionPerformed(e);
            }
        });
        reactantEd.setMinimumSize(editBoxDimension);
        reactantEd.setPreferredSize(editBoxDimension);
        productEd.setMinimumSize(editBoxDimension);
        productEd.setPreferredSize(editBoxDimension);
        try {
        	// If the arrow image cannot be loaded the label falls back to text, so layout still
        	// has a component in that cell.
        	equilibriumImageIcon = 
        			new ImageIcon(getClass().getResource("resource/equilibrium.gif"));
        	moveArrowsLabel = new JLabel(equilibriumImageIcon);
        }
        catch(Exception ex) {
        	ex.printStackTrace();
        	moveArrowsLabel = new JLabel(cn.moveArrowsStr);
        }

        reactantsAndProductsPanel.add(
        		reactantEd,          
                new GridBagConstraints(0, 2, 1, 1, 1, 0, 
                		GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
                		new Insets(0, 23, 5, 0), 0, 0));
        // The arrow spans rows 0 to 2 in the middle column, between reactant in column 0 and
        // product in column 2.
        reactantsAndProductsPanel.add(
        		moveArrowsLabel, 
                new GridBagConstraints(1, 0, 1, 3, 1, 0, 
                		GridBagConstraints.CENTER,GridBagConstraints.NONE,
                		new Insets(5, 0, 5, 0), 0, 0));
        reactantsAndProductsPanel.add(productEd,                                  
                new GridBagConstraints(2, 1, 1, 2, 1, 0,
                		GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
                		new Insets(0, 0, 5, 23), 0, 0));
        reactantsAndProductsPanel.add(reactantLabel,                               
                new GridBagConstraints(0, 0, 1, 2, 0, 0, 
                		GridBagConstraints.WEST,GridBagConstraints.NONE, 
                		new Insets(0, 0, 0, 0), 0, 0));
        reactantsAndProductsPanel.add(productsLabel,                                
                new GridBagConstraints(2, 0, 1, 1, 0, 0, 
                		GridBagConstraints.WEST,GridBagConstraints.NONE, 
                		new Insets(0, 0, 0, 0), 0, 0));
        
        kfAndKrPanel.add(kfLabel);                
        kfAndKrPanel.add(kfEd);                     	
        kfAndKrPanel.add(krLabel);  
        kfAndKrPanel.add(krEd);             
        removeModifyAddButtonsPanelLayout.setAlignment(FlowLayout.RIGHT);  
        removeModifyAddButtonsPanelLayout.setVgap(2);                     
        this.removeModifyAddButtonsPanel.setLayout(removeModifyAddButtonsPanelLayout);
        removeModifyAddButtonsPanel.add(newBtn); 
        removeModifyAddButtonsPanel.add(removeBtn);    
        removeModifyAddButtonsPanel.add(modifyBtn); 	
        removeModifyAddButtonsPanel.add(addBtn);      
           
        reactionSetupPanel.add(reactantsAndProductsPanel, null);       
        reactionSetupPanel.add(kfAndKrPanel, null);    
        reactionSetupPanel.add(removeModifyAddButtonsPanel, null);                                                               
        mainPanel.add(reactionSetupPanel);  
        reactionsBorder 
    		= new TitledBorder(BorderFactory.createEtchedBorder(Color.white, cn.borderShadowColor), 
    			cn.reactionsStr);
        reactionsPanel.setBorder(reactionsBorder);
        reactionsPanel.setLayout(reactionsLayout);
        reactionsListScrollPane.setMinimumSize(listDimension);
        reactionsListScrollPane.setPreferredSize(listDimension);
        reactionsListScrollPane.getViewport().add(reactionsList, null);
        reactionsPanel.add(reactionsListScrollPane, BorderLayout.CENTER);
        reactionsLSM.addListSelectionListener(new ReactionsListSelectionHandler()); 
        
        mainPanel.add(reactionsPanel, null);
        iConcsBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,cn.borderShadowColor),
        		cn.initialconcentrationsStr);
        iConcsList.setMaximumSize(new Dimension(32767, 32767));
        iConcsList.setMinimumSize(listDimension);
        iConcsScrollPane.setPreferredSize(listDimension);
        iConcsLSM.addListSelectionListener(new ChemicalReactionDialog.IConcsListSelectionListener(iConcsList));
        iConcsScrollPane.setMinimumSize(listDimension);
        iConcEd.setEnabled(false);
        iConcsPanel.setBorder(iConcsBorder);
        iConcsPanel.setLayout(borderLayout3);
        iConcsPanel.add(iConcEd, BorderLayout.SOUTH);
        iConcsPanel.add(iConcsScrollPane, BorderLayout.CENTER);
        iConcsScrollPane.getViewport().add(iConcsList, null);
        
        iConcsAndShowCheckboxesLayout.setColumns(2);
    	iConcsAndShowCheckboxesLayout.setRows(0);
        iConcsAndShowCheckboxesPanel.setLayout(iConcsAndShowCheckboxesLayout);
        iConcsAndShowCheckboxesPanel.add(this.iConcsPanel, null);
    	iConcsAndShowCheckboxesPanel.add(showCheckmarksPanel, null);
    	mainPanel.add(iConcsAndShowCheckboxesPanel, null);
        mainDialogPanel.add(mainPanel, BorderLayout.CENTER);
        
	    rateEquationsCheckBox.addActionListener(new java.awt.event.ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	            rateEquationsCheckBox_actionPerformed(e);
	        }
	    });
	    rateConstantsCheckBox.addActionListener(new java.awt.event.ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	            rateConstantsCheckBox_actionPerformed(e);
	        }
	    });
	    initializersCheckBox.addActionListener(new java.awt.event.ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	            initializersCheckBox_actionPerformed(e);
	        }
	    });
	    diffEqCheckBox.addActionListener(new java.awt.event.ActionListener() {
	        public void actionPerformed(ActionEvent e) {
	            diffEquationsCheckBox_actionPerformed(e);
	        }
	    });

        showBorder = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,cn.borderShadowColor),
        		cn.showStr);
        showLayout.setRows(4);
        showCheckmarksPanel.setLayout(showLayout);
        showCheckmarksPanel.setBorder(showBorder);
        showCheckmarksPanel.add(rateEquationsCheckBox, null);         	
        showCheckmarksPanel.add(rateConstantsCheckBox, null);         	
        showCheckmarksPanel.add(initializersCheckBox, null);   
    	showCheckmarksPanel.add(diffEqCheckBox, null);  
    	okBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okBtn_actionPerformed(e);
            }
        });


        // Escape triggers the Cancel button, which only hides the dialog.
        setEscapeButton(cancelBtn);
        cancelBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelBtn_actionPerformed(e);
            }
        });
        okCancelLayout.setAlignment(FlowLayout.RIGHT);
        okCancelPanel.setLayout(okCancelLayout);
        okCancelPanel.add(okBtn, null);
        okCancelPanel.add(cancelBtn, null);
        mainDialogPanel.add(okCancelPanel, BorderLayout.SOUTH);
        getContentPane().add(mainDialogPanel, BorderLayout.CENTER);
       
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        setupControlsAndLists();
    }
    
    /**
     * Clears the reaction selection before rebuilding the models so the selection handler does not
     * read an index into a list being emptied, then mirrors the show flags into the checkboxes.
     */
    void setupControlsAndLists() throws Exception {
    	
    	reactionsList.setSelectedIndex(-1);
        reactionsListModel.removeAllElements();
        iConcsListModel.removeAllElements();
        fillReactionsList();
        fillInitialConcentrationsList();
        updateButtons();
        rateEquationsCheckBox.setSelected(this.showRates);
        rateConstantsCheckBox.setSelected(this.showConsts);
        initializersCheckBox.setSelected(this.showInits);
        diffEqCheckBox.setSelected(this.showDiffs);
    }
    
    /**
     * Chooses button states from the selection and the fields: with a reaction selected Remove and
     * Modify are enabled, Add needs both reactant and product text, and Modify is preferred over
     * Add as the default button.
     */
    private void updateButtons() {
    	boolean reactionIsSelected = false;
    	
    	// Nothing selected so the Modify button should be disabled
    	// and the New button enabled.
    	this.modifyBtn.setEnabled(false);
    	this.newBtn.setEnabled(true);
    	
    	int idx = this.reactionsList.getSelectedIndex();
    	if (idx >= 0) {
    		reactionIsSelected = true;
    	}
    	
    	if (reactionIsSelected) {
    		// Inside this branch an index is selected, so the list is non-empty and both buttons
    		// are enabled.
    		this.removeBtn.setEnabled(this.reactionsListModel.size() > 0);
     		this.modifyBtn.setEnabled(this.reactionsListModel.size() > 0);
            this.newBtn.setEnabled(true);
    	}

        String reactants = reactantEd.getText();
        String products = productEd.getText();
       	// Add depends only on non-empty reactant and product text; the rate fields are checked
       	// when Add is pressed.
       	this.addBtn.setEnabled(
       			reactants.length() > 0 && 
     			products.length() > 0);

        if (this.modifyBtn.isEnabled()) {
            setDefaultButton(this.modifyBtn);
        }
        else if (this.addBtn.isEnabled()) {
            setDefaultButton(this.addBtn);
        }
    }
    
    /**
     * Rebuilds the model from the proxy each time, so the list order always follows
     * get_ReactionNames.
     */
    void fillReactionsList() {
    	
    	reactionsListModel.removeAllElements();
    	String[] names = this.crfProxy.get_ReactionNames();
    	for (String s : names) {
   			reactionsListModel.addElement(s);
    	}
    }
    
    /**
     * One entry per substance name the proxy reports, in that order.
     */
    void fillInitialConcentrationsList() {
    	
    	iConcsListModel.removeAllElements();
    	String[] subNames = this.crfProxy.get_SubstanceNames();
    	for (String subName : subNames) {
    		String s = this.crfProxy.get_InitConcentration(subName);
   			iConcsListModel.addElement(s);
    	}
    }

    private void rateEquationsCheckBox_actionPerformed(ActionEvent e) {
        this.showRates = this.rateEquationsCheckBox.isSelected();
    }

    private void rateConstantsCheckBox_actionPerformed(ActionEvent e) {
        this.showConsts = this.rateConstantsCheckBox.isSelected();
    }

    private void initializersCheckBox_actionPerformed(ActionEvent e) {
        this.showInits = this.initializersCheckBox.isSelected();
    }
    
    private void diffEquationsCheckBox_actionPerformed(ActionEvent e) {
        this.showDiffs = this.diffEqCheckBox.isSelected();
    }
    
    public void actionPerformed(ActionEvent e) {
    }
 
    
    /**
     * Clearing the selection fires the reaction selection handler, which refreshes the buttons
     * before the fields are emptied.
     */
    private void resetFields() {
    	this.reactionsList.setSelectedIndex(-1);
    	this.reactantEd.setText("");
    	this.productEd.setText("");
    	this.kfEd.setText("");
    	this.krEd.setText("");
    	
    }
    
    /**
     * Both rate fields must parse as doubles; tf and str track the field being parsed so a
     * NumberFormatException can focus that field and name its text.
     */
    void addBtn_actionPerformed(ActionEvent e) {
    	JTextField tf = null;
        String str = null;

        try {
        	if (this.reactantEd.getText().length() == 0 ||
        			this.productEd.getText().length() == 0) {
        		JOptionPane.showMessageDialog(null, 
        					cn.expectconstantnameStr, cn.errorStr, 
        					JOptionPane.ERROR_MESSAGE);
        	}
        	else {
        		String sReact = this.reactantEd.getText();
        		String sProd = this.productEd.getText();
        		tf = this.kfEd;
        		str = tf.getText();
        		double kf = Double.valueOf(str);
        		tf = this.krEd;
        		str = tf.getText();
        		double kr = Double.valueOf(str);
    			// The number -1 is passed here, whereas Modify passes the existing reaction's
    			// number.
    			this.crfProxy.create_Reaction(-1, sReact, sProd, kf, kr);
        		fillReactionsList();
        		// Initial concentrations are refreshed too, since a new reaction can name
        		// substances the list did not hold.
        		fillInitialConcentrationsList();
       			resetFields();
        	}
        }
        catch (NumberFormatException nfe) {
            if (tf != null) {
                tf.requestFocus();
                tf.selectAll();
            }
            String msg = str + " is not a valid number.";
            JOptionPane.showMessageDialog(this, msg);
        }
    	catch (Exception ex) {
    		app.debug.report(ex);
    	}
    }

    void newBtn_actionPerformed(ActionEvent e) {
        resetFields();
        this.reactantEd.requestFocus();

    }

    /**
     * Replaces the selected reaction by removing it and creating a new one under the same number
     * with the field values; both rates are parsed first so a bad number leaves the proxy
     * unchanged.
     */
    void modifyBtn_actionPerformed(ActionEvent e) {
    	
        String str = null;
        JTextField tf = null;
        
        try {
        	int i = this.reactionsList.getSelectedIndex();
        	if (i > -1) {
        		String strReactant = this.reactantEd.getText();
        		String strProduct = this.productEd.getText();
        		tf = this.kfEd;
        		str = tf.getText();
        		double dKF = Double.valueOf(str);
        		tf = this.krEd;
        		str = tf.getText();
        		double dKR = Double.valueOf(str);
        		
        		String[] names = this.crfProxy.get_ReactionNames();
    			// Index i is valid in names because the list model was filled from
    			// get_ReactionNames in the same order.
    			String s = names[i];
    			String[] p = s.split(":");
    			// The reaction number is the text before the first colon: a name beginning "3:"
    			// gives 3.
    			int reactionNumber = Integer.valueOf(p[0]);
    			this.crfProxy.remove_Reaction(reactionNumber);
    			this.crfProxy.create_Reaction(reactionNumber, strReactant, strProduct, dKF, dKR);
    			setupControlsAndLists();
    			resetFields();
        	}
        }  
        catch (NumberFormatException nfe) {
            if (tf != null) {
                tf.requestFocus();
                tf.selectAll();
            }
            String msg = str + " is not a valid number.";
            JOptionPane.showMessageDialog(this, msg);
        }

        catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

    /**
     * Removes the selected reaction from the proxy only; the embedded panel disappears at the next
     * synchronization.
     */
    void removeBtn_actionPerformed(ActionEvent e) {
    	
    	try {
    		int i = this.reactionsList.getSelectedIndex();
    		if (i > -1) {
        		String[] names = this.crfProxy.get_ReactionNames();
    			String s = names[i];
    			String[] p = s.split(":");
    			int n = Integer.valueOf(p[0]);
    			this.crfProxy.remove_Reaction(n);
    			setupControlsAndLists();
    			resetFields();
    		}
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}  
    }
        
    /**
     * Walks the element tree depth-first and collects each embedded ChemicalReactionPanel in
     * document order, storing its current start and end offsets on the panel so later removal and
     * saving use up-to-date positions.
     */
    private void fillEquationList(
            Element el,
            ArrayList<ChemicalReactionPanel> list,
            javax.swing.text.Document doc) {
        if (el.isLeaf()) {
            int startOffset = el.getStartOffset();
            int endOffset = el.getEndOffset();

            AttributeSet as = el.getAttributes();
            // Embedded components sit in leaf elements named "component", whose attributes carry
            // the component through StyleConstants.
            if (el.getName().equals("component")) {
                Component comp = StyleConstants.getComponent(as);
                if (comp instanceof ChemicalReactionPanel) {
                	ChemicalReactionPanel crxPanel = (ChemicalReactionPanel)comp;
                    crxPanel.startOffset = startOffset;
                    crxPanel.endOffset = endOffset;
                    list.add(crxPanel);
                }
            }
        }
        else {
            int count = el.getElementCount();
            for (int kk = 0; kk < count; ++kk) {
                Element ex = el.getElement(kk);
                fillEquationList(ex, list, doc);
            }
        }
    }

    /**
     * Linear search returning the first panel with the given number, or null when none matches.
     */
    private ChemicalReactionPanel findChemicalReactionPanel(
            ArrayList<ChemicalReactionPanel> list,
            int reactionNumber) {
    	 for (ChemicalReactionPanel crxp : list) {
            if (crxp.reactionNumber == reactionNumber) {
                return crxp;
            }
        }
        return null;
    }
    
    /**
     * Creates a fresh panel for each reaction the proxy reports, in proxy order; these are new
     * objects, not the panels already in the editor.
     */
    public ArrayList<ChemicalReactionPanel> getEngineChemRxPanelList() {
    	ArrayList<ChemicalReactionPanel> list = new ArrayList<>();
    	String[] names = this.crfProxy.get_ReactionNames();
    	for (String s : names) {
			String[] p = s.split(":");
			int reactionNumber = Integer.valueOf(p[0]);
	  		ChemicalReactionPanel crxp = new ChemicalReactionPanel(this, reactionNumber);
	  		list.add(crxp);
    	}
    	
    	return list;
    }
    
    public void synchronizeChemicalReactions() {
        // Remove all reaction panels from 'editorPane' and re-insert one panel
        // per reaction known to the engine, keeping existing positions where possible.

        ArrayList engineList = this.getEngineChemRxPanelList();
        ArrayList<ChemicalReactionPanel> equationList = new ArrayList<>();
        javax.swing.text.Document doc = editorPane.getDocument();
        Element root = doc.getDefaultRootElement();
        fillEquationList(root, equationList, doc);
        try {
        	// Panels are removed from last to first so each removal leaves the stored offsets of
        	// earlier panels still correct.
        	ListIterator it1 = equationList.listIterator(equationList.size()) ;
        	while (it1.hasPrevious()) {
        		ChemicalReactionPanel crxp = (ChemicalReactionPanel)it1.previous(); 
                editorPane.getDocument().remove(crxp.startOffset, (crxp.endOffset-crxp.startOffset));
            }
        }
        catch(BadLocationException e) {
        }
		// Reactions without a prior panel are inserted from the captured caret onward; each
		// insertion then moves startOffset past what was inserted, so consecutive new reactions
		// follow one another.
		int startOffset = this.initialCaretPosition;
		ListIterator it = engineList.listIterator();    	
    	while (it.hasNext()) {
    		ChemicalReactionPanel crxpEngine = (ChemicalReactionPanel)it.next();
    		ChemicalReactionPanel crxpEquation =  findChemicalReactionPanel(
                    equationList,
                    crxpEngine.reactionNumber);
    		if (crxpEquation != null) {
    			// A reaction that already had a panel is put back at its old start, clamped into
    			// the current text.
    			startOffset = Math.min(Math.max(0, crxpEquation.startOffset),this.editorPane.getText().length());
    		}
    		else {
        		// An offset of zero or beyond the text sends a new reaction to the end: with
        		// length 40 and startOffset 0, insertion happens at 40.
        		if (startOffset <= 0 || startOffset > this.editorPane.getText().length()) {
        			startOffset = this.editorPane.getText().length();
        		}
    		}
            this.editorPane.setCaretPosition(startOffset);
    		crxpEngine.startOffset = startOffset;
    		this.editorPane.insertComponent(crxpEngine);
    		crxpEngine.endOffset = this.editorPane.getCaretPosition();
    		try {
   				// if there wasn't one before make a line break
    			if (crxpEquation == null) {
        			int caretPos = editorPane.getCaretPosition();
        			editorPane.getDocument().insertString(caretPos, "\n", null);
        		}
    		}
    		catch(BadLocationException ex) {
    			this.app.debug.report(ex);
    		}
    		startOffset = this.editorPane.getCaretPosition();
    	}
    	this.validate();
    }
    
    /**
     * Prints the proxy's reactions, the panels currently in the editor and the initial
     * concentrations to standard output.
     */
    public void dumpChemicalReactions() {
    	System.out.println("engineList -------------");
    	ArrayList<ChemicalReactionPanel> engineList = this.getEngineChemRxPanelList();
    	engineList.forEach(p -> p.dump());
    	System.out.println("equationList------------");
    	ArrayList<ChemicalReactionPanel> equationList = new ArrayList<>();
        javax.swing.text.Document doc = editorPane.getDocument();
    	Element root = doc.getDefaultRootElement();
        fillEquationList(root, equationList, doc);
    	equationList.forEach(p -> p.dump());
    	System.out.println("init concs----------------");
        String[] subNames = this.crfProxy.get_SubstanceNames();
        for (String subName : subNames) {
        	System.out.println(this.crfProxy.get_InitConcentration(subName));
      }
    }
    
    /**
     * Rebuilds the embedded panels from the proxy, then, with a flowchart present, calls the
     * globals panel's keyPressed with null before hiding the dialog.
     */
    void okBtn_actionPerformed(ActionEvent e) {

        try {
            this.synchronizeChemicalReactions();
            if (this.doc.getFlowchart() != null) {
            	GlobalsPanel gp = 
            			(GlobalsPanel) doc.showDocPanel(GlobalsPanel.id);
                gp.keyPressed(null);
            }
            // The dialog is hidden rather than disposed, so it can be shown again with its state.
            setVisible(false);
        }
        catch(Exception ex) {
        	ex.printStackTrace();
        }
    }

    void cancelBtn_actionPerformed(ActionEvent e) {
    	setVisible(false);
     }

    public void itemStateChanged(ItemEvent ie) {
    }

    public void valueChanged(ListSelectionEvent e){
    	
        if (!e.getValueIsAdjusting()) {	
        }
    }
    
    class ReactionsListSelectionHandler implements ListSelectionListener {
    	
        /**
         * Runs for every selection event, including adjusting ones, and fills the edit fields from
         * the proxy for the selected reaction.
         */
        public void valueChanged(ListSelectionEvent e) {
        	
        	updateButtons();
    		// Modify stays disabled after a selection until a key press in one of the text fields
    		// re-runs updateButtons.
    		modifyBtn.setEnabled(false);
    		
            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        	if (reactionsListModel.getSize() > 0) {
		       	int i = reactionsList.getSelectedIndex(); 
		       	if (i > -1) {
		       		String[] names = crfProxy.get_ReactionNames();
		       		String s = names[i];
		       		String[] p = s.split(":");
	        		int n = Integer.valueOf(p[0]);
		       		// The fields are filled from the name looked up by number, not from the list
		       		// entry itself.
		       		String rxnName = crfProxy.get_ReactionName(n);	
		       		// reactant and product are the 2nd and 4th space-separated words of the name
		       		p = rxnName.split(" ");
		       		// For a name whose space-separated words are w0 w1 w2 w3, reactant is w1 and
		       		// product is w3; a name with fewer than four words throws
		       		// ArrayIndexOutOfBoundsException here.
		       		String reactant = p[1];
		       		String product  = p[3];	
		       		double dKF = crfProxy.get_Kf(n);
		       		double dKR = crfProxy.get_Kr(n);
		       		
		       		reactantEd.setText(reactant);
		       		productEd.setText(product);
		       		kfEd.setText(Double.toString(dKF));
		       		krEd.setText(Double.toString(dKR));
		    	}
        	}	
        	removeBtn.setEnabled(! lsm.isSelectionEmpty());
        }
    }
    
    /**
     * Lets the user edit the selected initial concentration in iConcEd; selected and listModel are
     * set on the first non-empty selection, and setValue depends on them.
     */
    class IConcsListSelectionListener implements ListSelectionListener {
    	
        int selected;
        JList<String> list;
        DefaultListModel<String> listModel;
  
        IConcsListSelectionListener(JList<String> list) {
            this.list = list;
        }

        /**
         * Writes the edited value into both the list entry and the proxy; text that does not parse
         * as a double is stored as "0".
         */
        private void setValue(String value) {
        	
            boolean validNumber = false;
            try {
                Double.parseDouble(value);  
                validNumber = true;
            }
            catch (NumberFormatException e) {
            	// ignore	
            }
            if (! validNumber) {
                value = "0";
            }

	       	String s = listModel.getElementAt(selected);
	       	String p[] = s.split(" = ");
	       	// The entry "INIT X = 1.0" with value 2 becomes "INIT X = 2".
	       	String newElement = p[0] + " = " + value;

            listModel.setElementAt(newElement, selected);

            try {
                double d = Double.parseDouble(value);
                // Splitting "INIT X" on "INIT " gives an empty string and "X", so p[1] is the
                // substance name.
                p = p[0].split("INIT ");
                crfProxy.set_InitConcentration(p[1], d);
            }
            catch (NumberFormatException ex) {
            	ex.printStackTrace();
            }
            iConcEd.requestFocus();
         }
  
        public void valueChanged(ListSelectionEvent e) {
        	
            // Adjusting events are skipped so the field is filled only once the selection settles.
            if (e.getValueIsAdjusting()) {
               return;
            }
            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
            if (lsm.isSelectionEmpty()) {
		    	iConcEd.setEnabled(false);
		    }
            else {
            	// With several rows selected, the lowest index is edited.
            	selected = lsm.getMinSelectionIndex();
                String s = cn.emptyStr;
                listModel = (DefaultListModel<String>)list.getModel();
                Object value = listModel.getElementAt(selected);
                if (value instanceof Double) {
                    s = value.toString();
                }
                else if (value instanceof String) {
                    s = (String)value;
                }
                String[] p = s.split(" = ");
               iConcEd.setEnabled(true);
               iConcEd.requestFocus();
               // The entry must contain " = ", since the text after it is copied into the field.
               iConcEd.setText(p[1]);

               // Every text change in the field writes the new value straight through setValue,
               // with no separate confirm step.
               iConcEd.getDocument().addDocumentListener(new DocumentListener() {
                   public void insertUpdate(DocumentEvent e) {
                      setValue(iConcEd.getText());
                   }

                   public void removeUpdate(DocumentEvent e) {
                      setValue(iConcEd.getText());
                   }

                   public void changedUpdate(DocumentEvent e) {
                      setValue(iConcEd.getText());
                   }
               });
            }
		}
	}
}
