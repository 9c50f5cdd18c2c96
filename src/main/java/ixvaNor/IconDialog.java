/*
 * Shows a modal editor for one page entry's formula, with lists of required inputs (from the
 * entry) and optional inputs (global names of the top model), a keypad, graph buttons and a lock
 * box, plus limit and conveyor controls for reservoirs. Keypad presses and list double-clicks
 * replace the formula field's current selection with their text, and the selection is saved on
 * focus loss so it survives clicks elsewhere. setVisible loads the stored formula before the
 * blocking show. OK validates the text, writes formula, graph data and reservoir settings to the
 * original entry, records an undo step and closes; any error shows an alert and leaves the dialog
 * open.
 */
package ixvaNor;

import WellaVan.ParseException;
import WellaVan.Token;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import elvimex.ButtonDialog;
import elvimex.ElviMex;
import elvimex.UndoManager1;
import elvimex.Undoable;
import elvimex.VerticalFlowLayout;
import elvimex.cn;

/**
 * Registers itself as the listener for all of its own widgets, and each handler tells them apart
 * by comparing the event source with the fields.
 */
public class IconDialog extends ButtonDialog 
            implements FocusListener, KeyListener, 
                       ActionListener,
                       ItemListener, MouseListener
{

	private ElviMex app = ElviMex.app;
    /**
     * Created near the end of the constructor, after many listeners are attached, so every use
     * checks it for null.
     */
    private FocusMonitor focusMonitor;

    /**
     * Set by mousePressed and cleared by mouseReleased on the same component; enter and exit
     * events from other components are ignored.
     */
    private Component capture;             // component for mouse capture

    private boolean inside;                // true if mouse is inside capture

    /**
     * Reservoir-only controls are created only when the entry is a reservoir and are null
     * otherwise; later code tests them for null before use.
     */
    public IconDialog(ModelPanel parent, PageEntry pe) throws Exception {
        super(parent.getFrame(),"Icon: "+pe.getName());

        // setVisible calls pack, which resizes the dialog to its preferred size before showing, so
        // this size is replaced.
        setSize(600,600);

        // Being modal, the show in setVisible blocks until dispose is called by OK, Cancel or
        // Escape.
        setModal(true);

        parentFrame = parent;
        curEntry = pe;
        graphData = pe.getGraphData();

        Container cont = getContentPane();
        cont.setLayout(new VerticalFlowLayout());

        String formulaLabelText = null;
        if(pe.isReservoir()){
            formulaLabelText = "INIT "+pe.nameLHS()+" =";
            ReservoirInfo ri = (ReservoirInfo)pe.getOriginal();
            // The limit box starts from the value stored on the original reservoir info.
            limitEqnCheck = new JCheckBox("Limit value >= 0",ri.getLimitEqn());
            limitEqnCheck.addItemListener(this);
            limitEqnCheck.addMouseListener(this);
            conveyorCheck = new JCheckBox("Conveyor");
            conveyorCheck.addItemListener(this);
            conveyorCheck.addMouseListener(this);

            transitTimeField = new JTextField(10);
            transitTimeField.addKeyListener(this);
            transitTimeField.addFocusListener(this);
            // The conveyor fields and labels stay hidden until the conveyor box is checked; the
            // labels already exist because field initializers run before this body.
            transitTimeField.setVisible(false);
            transitTimeLabel.setVisible(false);

            capacityField = new JTextField(10);
            capacityField.addKeyListener(this);
            capacityField.addFocusListener(this);
            capacityField.setVisible(false);
            capacityLabel.setVisible(false);


        }else{
            formulaLabelText = pe.nameLHS()+" =";
            // Left null so the panel building below and clickedOkButton skip all reservoir
            // controls.
            limitEqnCheck = null;
            conveyorCheck = null;
            transitTimeField = null;
            capacityField = null;
        }

        JPanel requiredPanel = new JPanel(new BorderLayout());
        requiredPanel.setBorder(new TitledBorder("Required Inputs"));
        DefaultListModel requiredInputListModel = new DefaultListModel();
        // Holds plain name strings; the model is filled at the end of the constructor.
        requiredInputList = new JList(requiredInputListModel);
        requiredInputList.addMouseListener(this);

        JScrollPane requiredScrollPane = 
            new JScrollPane(requiredInputList, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        requiredScrollPane.setPreferredSize(new Dimension(400, 150));
        requiredScrollPane.setToolTipText("");
        requiredPanel.add(requiredScrollPane,"Center");
        // Single selection means getSelectedValue always refers to the one highlighted name.
        requiredInputList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

        cont.add(requiredPanel);

        JPanel optionalPanel = new JPanel(new BorderLayout());
        optionalPanel.setBorder(new TitledBorder("Optional Inputs"));
        DefaultListModel optionalInputListModel = new DefaultListModel();
        optionalInputList = new JList(optionalInputListModel);
        optionalInputList.addMouseListener(this);

        JScrollPane optionalScrollPane = 
            new JScrollPane(optionalInputList, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        optionalScrollPane.setPreferredSize(new Dimension(400, 150));
        optionalScrollPane.setToolTipText("");
        optionalPanel.add(optionalScrollPane,"Center");
        optionalInputList.setSelectionMode( 
            ListSelectionModel.SINGLE_SELECTION );

        cont.add(optionalPanel);

        JPanel inputPanel = new JPanel(new GridLayout(2,1));
        // Adding the two panels here takes them out of the content pane they were added to above,
        // since a component has only one parent.
        inputPanel.add(requiredPanel);
        inputPanel.add(optionalPanel);

//         ----------------------------------------------------

        GridBagLayout layout = new GridBagLayout();
        GBC c = new GBC(4);
        c.fill = GridBagConstraints.BOTH;

        JPanel keyPanel = new JPanel(layout);

        // Each key's label is inserted as-is by the fallback branch of actionPerformed; "()"
        // inserts both parentheses with the caret between them.
        keyPanel.add(newSquareButton("7"), c.cell(0,0));
        keyPanel.add(newSquareButton("8"), c.cell(0,1));
        keyPanel.add(newSquareButton("9"), c.cell(0,2));
        keyPanel.add(newSquareButton("()"), c.cell(0,3));
        keyPanel.add(newSquareButton("4"), c.cell(1,0));
        keyPanel.add(newSquareButton("5"), c.cell(1,1));
        keyPanel.add(newSquareButton("6"), c.cell(1,2));
        keyPanel.add(newSquareButton("/"), c.cell(1,3));
        keyPanel.add(newSquareButton("1"), c.cell(2,0));
        keyPanel.add(newSquareButton("2"), c.cell(2,1));
        keyPanel.add(newSquareButton("3"), c.cell(2,2));
        keyPanel.add(newSquareButton("*"), c.cell(2,3));
        keyPanel.add(newSquareButton("0"), c.cell(3,0));
        keyPanel.add(newSquareButton("."), c.cell(3,1));
        keyPanel.add(newSquareButton("+"), c.cell(3,2));
        keyPanel.add(newSquareButton("-"), c.cell(3,3));

//        ------------------------------------------------


        // Graph buttons

        c.fill = GridBagConstraints.NONE;

        // Checkbox

        lockCheck = new JCheckBox("Lock Position",pe.getLock());
        // Lock changes are written to the entry at once in itemStateChanged, so Cancel does not
        // undo them.
        lockCheck.addItemListener(this);
        lockCheck.addMouseListener(this);

        createGraphButton = newButton("Create Graph");
        editGraphButton = newButton("Edit Graph");
        deleteGraphButton = newButton("Delete Graph");

        JPanel miscPanel = new JPanel(layout);
        c.anchor = GridBagConstraints.WEST;

        miscPanel.add(lockCheck, c.cell(0,0));
        miscPanel.add(createGraphButton, c.cell(1,0));
        miscPanel.add(editGraphButton, c.cell(2,0));
        miscPanel.add(deleteGraphButton, c.cell(3,0));

        formulaLabel = new JLabel(formulaLabelText);
        formulaField = new JTextField(40);
        formulaField.addKeyListener(this);
        formulaField.addFocusListener(this);
        JPanel formulaPanel = new JPanel(new BorderLayout());
        formulaPanel.add(formulaLabel, "West");
        formulaPanel.add(formulaField, "Center");

        cancelButton = newButton(cn.cancelStr);
        okButton = newButton(cn.okStr);
        JPanel okPanel = new JPanel(new VerticalFlowLayout());
        c.setGap(8);

        if(limitEqnCheck != null){
            JPanel limitPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));            
            limitPanel.add(limitEqnCheck);
            okPanel.add(limitPanel);
        }
        if(conveyorCheck != null){
            JPanel conveyorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            conveyorPanel.add(conveyorCheck);
            conveyorPanel.add(transitTimeLabel);
            conveyorPanel.add(transitTimeField);
            conveyorPanel.add(capacityLabel);
            conveyorPanel.add(capacityField);
            if(doConveyor)   // always false, so the conveyor panel is not shown
            	okPanel.add(conveyorPanel);
        }

        addButton(okButton);
        addButton(cancelButton);

        // Replaces the vertical flow layout set earlier; the panels are placed again below with
        // grid constraints.
        getContentPane().setLayout(layout);

        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1;
        c.weightx = 1;
        // Only the input lists get weight, so they take all extra space when the dialog is
        // resized.
        getContentPane().add(inputPanel, c.bcell(0, 0));

        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.SOUTH;
        c.weighty = 0;
        c.weightx = 0;
        getContentPane().add(keyPanel, c.bcell(0, 1));
        getContentPane().add(miscPanel, c.bcell(0, 2));

	    // The formula row and the OK panel below span three grid columns.
	    c.gridwidth = 3;
        c.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(formulaPanel, c.bcell(1, 0));
        getContentPane().add(okPanel, c.bcell(2, 0));
        
        setResizable(true);

        setBackground(Color.white);

        // The formula field is the first focus target.
        focusMonitor = new FocusMonitor(this);
        focusMonitor.setFocus(formulaField);

        addKeyListener(this);
        // Enables the graph buttons from the graph data copied from the entry.
        updateGraphButtons();

        // Each required input is shown by its left-hand name.
        Enumeration requiredInputs = pe.listRequiredInputs().elements();

        while(requiredInputs.hasMoreElements()){
            String name = ((PageEntry) requiredInputs.nextElement()).nameLHS();

            requiredInputListModel.addElement(name);
        }  

        // The optional list comes from the top model's globals, whatever entry is being edited.
        Flowchart fc = parentFrame.getFlowchart();
        ModelInfo mi = fc.getTopModel();

        Vector globalsList = mi.getGlobalsList();
        Enumeration globEnum = globalsList.elements();

        while(globEnum.hasMoreElements()){
            String s = (String)globEnum.nextElement();
            optionalInputListModel.addElement(s);
        }   
    }
    
    /**
     * Only valid for reservoirs; for other entries the fields are null.
     */
    private void setConveyorFieldsVisible(boolean on){
        transitTimeLabel.setVisible(on);
        transitTimeField.setVisible(on);
        capacityLabel.setVisible(on);
        capacityField.setVisible(on);
    }

    /**
     * Each call re-packs, re-positions and reloads the formula from the original entry, so values
     * typed in an earlier showing are discarded.
     */
    public void setVisible(boolean b){

        pack();

        WindowUtils.positionDialog(this);

        String origFormula = curEntry.getOriginal().getFormula();    
        
        int oidx = origFormula.length();

        formulaField.setText(origFormula);

        selStart = 0;
        selEnd = origFormula.length();

        // Makes the first focus gain select the whole text, so the first key press replaces it:
        // with "a+b" fully selected, pressing "7" leaves "7".
        initialSelect = true;

        if(curEntry.isReservoir()){
            ReservoirInfo ri = (ReservoirInfo)curEntry;
            boolean isConveyor = ri.getConveyor();
            conveyorCheck.setSelected(isConveyor);
            setConveyorFieldsVisible(isConveyor);
            double transitTime = ri.getTransitTime();
            double capacity = ri.getCapacity();
            // The numbers are shown in Java's double form, for example 5 becomes "5.0".
            transitTimeField.setText(""+transitTime);
            capacityField.setText(""+capacity);
        }
        
        super.setVisible(b);

        formulaField.setFocusable(true);
        formulaField.setFocusCycleRoot(true);

    }

    /**
     * Also listens for mouse events, so releasing the press outside the button returns focus to
     * the formula field.
     */
    private JButton newButton(String label) {
        JButton btn = new WideButton(label);
        btn.addActionListener(this);
        btn.addMouseListener(this);
        return btn;
    }

    /**
     * Keypad keys get only an action listener; hiding the focus ring keeps them looking plain.
     */
    private JButton newSquareButton(String label) {
        JButton btn = new WideButton(label, 2, true);
        btn.setFocusPainted(false);
        btn.addActionListener(this);
        return btn;
    }

    /**
     * Create is allowed only when there is no graph and the entry is not a reservoir; edit and
     * delete need an existing graph.
     */
    private void updateGraphButtons() {
        boolean graphExists = graphData != null;
        createGraphButton.setEnabled(!graphExists & !(curEntry instanceof ReservoirInfo));
        editGraphButton.setEnabled(graphExists);
        deleteGraphButton.setEnabled(graphExists);
    }

    /**
     * Replaces the field's selection with s and puts the caret just after it: "a+b" with "+"
     * selected and s "*" gives "a*b", caret 2. With caret 1 in "ab", "()" gives "a()b" and caret
     * 2, between the parentheses. A null s changes nothing.
     */
    private void insert(JTextField tc, String s) {

        if(s == null){
            return;
        }

        String full = tc.getText();

        int sstart = tc.getSelectionStart();

        int send = tc.getSelectionEnd();

        int pos = tc.getCaretPosition();

        String frontPart = full.substring(0,sstart);

        String backPart = full.substring(send);

        String newstr = frontPart + s + backPart;

        tc.setText(newstr);

        pos = sstart+s.length();

        // place the caret between the parentheses
        if(s.equals("()")){
            pos--;
        }

        tc.setCaretPosition(pos);

        // Saves an empty selection at the caret so the next focus gain restores the caret, not the
        // old range.
        selEnd = selStart = pos;
    }

    /**
     * Also fires for the reservoir fields, but always acts on the formula field: the first gain
     * selects all, later gains restore the saved range.
     */
    public void focusGained(FocusEvent e) {
        if (focusMonitor != null)
            focusMonitor.setFocus(null);

        if(initialSelect){
		formulaField.selectAll();
		initialSelect = false;
	    }else{
		formulaField.select(selStart,selEnd);
	    }
    }

    /**
     * Saves the selection when a button or list takes focus, so a later insert replaces the same
     * range.
     */
    public void focusLost(FocusEvent evt){
        Component comp = evt.getOppositeComponent();

        // ------------------------------------------------------

        String formula = formulaField.getText();

        selStart = formulaField.getSelectionStart();

        selEnd = formulaField.getSelectionEnd();

        formulaField.select(selStart,selEnd);
    }


    // Interface MouseListener

    public void mousePressed(MouseEvent e)
    {
        capture = e.getComponent();
        inside = true;
    }

    /**
     * Focus goes back to the formula field after a release over a list, or after a press that
     * ended outside its component.
     */
    public void mouseReleased(MouseEvent e)
    {
        if (e.getComponent() == capture)
          {
            // set focus
            if(capture == requiredInputList
                || capture == optionalInputList 
                || inside == false){
                if (focusMonitor != null)
                    focusMonitor.setFocus(formulaField);
            }
              
            capture = null;
          }
    }
    
    public void mouseEntered(MouseEvent e)
    {
        if (e.getComponent() == capture)
            inside = true;
    }
    
    public void mouseExited(MouseEvent e)
    {
        if (e.getComponent() == capture)
            inside = false;
    }

    /**
     * Closing the window is handled as Cancel, so nothing is saved.
     */
    public void windowClosing(WindowEvent e)
    {
        clickedCancelButton();
    }
    

    // interface KeyListener

    public void keyPressed(KeyEvent e){

        try{

            int key = e.getKeyCode();

            switch(key){

                // Escape or Clear closes without saving.
                case KeyEvent.VK_ESCAPE:
                case KeyEvent.VK_CLEAR:
                    clickedCancelButton();
                    break;
            }
        }catch(Exception ex){
			app.debug.report(ex);
        }
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }
    
    /**
     * When both lists have a selection the optional one wins; returns null when neither has one.
     */
    private String getSelectedVarName()
    {      
        String name = null;
        int idx = requiredInputList.getSelectedIndex();
        if(idx >= 0)
          name = (String)requiredInputList.getSelectedValue();
        idx = optionalInputList.getSelectedIndex();
        if(idx >= 0)
          name = (String)optionalInputList.getSelectedValue();
        
        return name;  
    }

    /**
     * Named buttons are matched by identity; any other button is taken to be a keypad key, and its
     * label is inserted.
     */
    public void actionPerformed(ActionEvent e){

        try{

            Object src = e.getSource();

            if(src instanceof JButton){
                if (focusMonitor != null)
                    focusMonitor.setFocus(formulaField);

                if(src == createGraphButton || src == editGraphButton){

                    String varName = curEntry.nameLHS();   
                    // The graph dialog receives the current field text, not the stored formula.
                    UIGraphInputDialog gid = 
                        new UIGraphInputDialog(parentFrame, graphData, 
                                               varName,
                                               formulaField.getText());
                                               
                    // variable name and formula are shown read-only
                    gid.enableEditVarName(false);
                    gid.enableEditFormula(false);
                    gid.setVisible(true);

                    // Graph data changes only when the graph dialog ends with OK and returns
                    // non-null text; it stays local until this dialog's OK.
                    if(gid.ok){
                        String graphDataStr = gid.getGraphDataStr();
                        if(graphDataStr != null){
                            graphData = graphDataStr;
	                        updateGraphButtons();
	                    }
                    }

                }else if(src == deleteGraphButton){
                    // Clears only the local copy; the entry loses its graph when OK writes null.
                    graphData = null;
                    updateGraphButtons();
                }else if(src == okButton){
                    clickedOkButton();
                }else if(src == cancelButton){
                    clickedCancelButton();
                }else{
                    insert(formulaField, ((JButton) src).getText());
                }
            }else if(src == requiredInputList){

                updateFormula(requiredInputList);

                updateGraphButtons();
                
                optionalInputList.clearSelection();
                                            
            }else if(src == optionalInputList){

                updateFormula(optionalInputList);
                
                updateGraphButtons();

                requiredInputList.clearSelection();

            }
        }catch(Exception ex){
			app.debug.report(ex);
        }
    }

    private void updateFormula(JList list){
        String selected = (String)list.getSelectedValue();
        
        insert(formulaField, selected);
    }


    /**
     * Lock is applied at once; the conveyor box only shows or hides its fields, which are read on
     * OK.
     */
    public void itemStateChanged(ItemEvent e){

        if (focusMonitor != null)
            focusMonitor.setFocus(formulaField);

        if(e.getSource() == lockCheck){
            curEntry.setLock(lockCheck.isSelected());
        }

        if(e.getSource() == conveyorCheck){
            setConveyorFieldsVisible(conveyorCheck.isSelected());
        }
    }

    /**
     * Records only the formula text, so undo does not restore graph data, lock or reservoir
     * settings.
     */
    class UndoChangeFormula extends Undoable {

        PageEntry pe;
        String oldFormula;
        String newFormula;

        public UndoChangeFormula(PageEntry pe, String oldFormula, String newFormula){
            this.pe = pe;
            this.newFormula = newFormula;
            this.oldFormula = oldFormula;
        }

        public String getText(){
            return("Change Formula");
        }

        public void undo() throws Exception {
            pe.setFormula(oldFormula);
            pe.getPageView().repaint();
        }

        /**
         * Unlike undo, failures here are printed and not passed on.
         */
        public void redo(){ 
            try{
                pe.setFormula(newFormula);
                pe.getPageView().repaint();
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }      
    }

    // Event Handlers

    public void mouseClicked(MouseEvent e){

        // Only a double click inserts the selected name; nothing is inserted when the list has no
        // selection.
        if(e.getClickCount() == 2){

            Object src = e.getSource();
            int selIdx = 0;
            String selected = null;
      
            if(src == requiredInputList){
                selIdx = requiredInputList.getSelectedIndex();
                selected = (String)requiredInputList.getSelectedValue();
            }else if(src == optionalInputList){
                selIdx = optionalInputList.getSelectedIndex();
                selected = (String)optionalInputList.getSelectedValue();
            }

            insert(formulaField, selected);

        }
        // Runs for every click, including single clicks on buttons and boxes.
        updateGraphButtons(); // refresh graph button state after list clicks
    }

    // Action Handlers

    public void clickedOkButton() throws Exception {
  
        if(curEntry == null){
            return;
        }

        try{ 

            PageEntry pe = curEntry.getOriginal();

            String oldFormula = pe.getFormula();
      
            String formula = formulaField.getText();

            // Checked before setFormula, so a rejected formula leaves the entry's text unchanged.
            pe.checkRequiredInputs(formula);

            pe.setFormula(formulaField.getText());

            pe.setGraphData(graphData);
      
            if(pe.isReservoir()){
                ReservoirInfo ri = (ReservoirInfo)pe;
                ri.setLimitEqn(limitEqnCheck.isSelected());

                // Text that is not a number makes parseDouble throw, and the general handler shows
                // its message.
                double transitTime = Double.parseDouble(transitTimeField.getText());

                double capacity = Double.parseDouble(capacityField.getText());
                ri.setConveyor(conveyorCheck.isSelected(),transitTime,capacity);
            }

            UndoManager1 um = ElviMex.app.getUndoManager();

            // An undo step is recorded only when an undo manager exists.
            if(um != null){
                UndoChangeFormula ucf = new UndoChangeFormula(pe,oldFormula,formulaField.getText());
          
                um.addElement(ucf);
            }

        }catch(ParseException e){
            Token t = e.getToken();
            // Highlights the offending token: a token at position 4 with length 3 selects
            // characters 4 to 7.
            formulaField.select(t.getPos(), t.getPos() + t.getLen());
            ElviMex.app.getVm().alert1(parentFrame, e.getMessage());
            return;

        }catch(Exception ex){
            ElviMex.app.getVm().alert1(parentFrame, ex.getMessage());
            return;
        }

        // Reached only when no exception was caught; marks the flowchart modified before closing.
        curEntry.getFlowchart().repairAll();
        PageView view = (PageView)parentFrame.contained();
        
        curEntry.getFlowchart().setModify(true);
        clickedCancelButton();
    }

    /**
     * Closes without writing anything back.
     */
    private void clickedCancelButton() {     
        dispose();
    }

    /**
     * True until the first focus gain after setVisible.
     */
    private boolean initialSelect = true;

    private JLabel formulaLabel;
    
    private JButton okButton;

    private JButton cancelButton;

    private JButton createGraphButton;

    private JButton editGraphButton;

    private JButton deleteGraphButton;

    private JList requiredInputList;

    private JList optionalInputList;

    private JTextField formulaField;

    private JCheckBox lockCheck;
    private JCheckBox limitEqnCheck;

    private boolean doConveyor = false;   // is conveyor cb shown ?
    private JCheckBox conveyorCheck = null;
    private JLabel transitTimeLabel = new JLabel("Transit Time:"); 
    private JLabel capacityLabel = new JLabel("Capacity:");
    private JTextField transitTimeField;
    private JTextField capacityField;

    private ModelPanel parentFrame;
    private PageEntry curEntry;
    /**
     * Working copy of the graph, written to the entry only by OK.
     */
    private String graphData;

    /**
     * Saved range of the formula field's selection, set on focus loss, after each insert, and to
     * the whole text in setVisible.
     */
    private int selStart, selEnd;
}
