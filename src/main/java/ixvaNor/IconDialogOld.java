/*
 * Builds and runs a modal dialog for editing one flowchart entry's formula, its position lock,
 * optional graph data and, for reservoirs, a non-negative limit flag. The constructor lays out the
 * input lists, a keypad and the formula field, and setVisible loads the stored formula. Every
 * keypad press or list double-click goes through insert, which replaces the formula field's
 * current selection. Focus and mouse handlers save and restore that selection in selStart and
 * selEnd so insertions land where the user left off. Formula, graph data and limit flag reach the
 * entry only in clickedOkButton, which validates, records an undo step and closes; cancel just
 * disposes.
 */
package ixvaNor;

import WellaVan.ParseException;
import WellaVan.Token;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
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
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import elvimex.ButtonDialog;
import elvimex.ElviMex;
import elvimex.UndoManager1;
import elvimex.Undoable;
import elvimex.cn;

/**
 * The dialog registers itself as the listener for its own buttons, lists, check boxes and formula
 * field, so each handler below first checks which component fired.
 */
public class IconDialogOld extends ButtonDialog implements FocusListener,KeyListener,
    ActionListener,ItemListener,MouseListener
{
    public IconDialogOld(ModelPanel parent,PageEntry pe) throws Exception
    {
        super(parent.getFrame(),"Icon: " +pe.getName());

        // Modal, so input to the parent frame is blocked until the dialog is disposed.
        setModal(true);

        // clickedOkButton writes to curEntry.getOriginal(), not to curEntry itself; graphData is
        // copied here as a working value that reaches the entry only on OK, so cancelling discards
        // graph changes.
        parentFrame=parent; curEntry=pe;
        graphData=pe.getGraphData();
        String formulaLabelText;

        //create the check boxes
        if(pe.isReservoir())
        {
            // Reservoirs label the formula as an initial value ("INIT <name> =") and get a check
            // box seeded from the stored limit flag; other entries leave limitEqnCheck null, which
            // the ok panel layout checks before adding it.
            formulaLabelText="INIT "+pe.nameLHS()+" =";
            ReservoirInfo ri=(ReservoirInfo) pe.getOriginal();
            limitEqnCheck=new JCheckBox("Limit value >= 0",ri.getLimitEqn());
            limitEqnCheck.addItemListener(this);
            limitEqnCheck.addMouseListener(this);
        }
        else
        {
            formulaLabelText=pe.nameLHS()+" =";
            limitEqnCheck=null;
        }

        //setup required inputs
        JPanel requiredPanel=new JPanel( new BorderLayout());
        requiredPanel.setBorder(new TitledBorder("Required Inputs"));
        DefaultListModel requiredInputListModel=new DefaultListModel();
        requiredInputList=new JList(requiredInputListModel);
        requiredInputList.addMouseListener(this);
        requiredPanel.add(requiredInputList,BorderLayout.CENTER);
        requiredInputList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        //setup optional inputs
        JPanel optionalPanel=new JPanel( new BorderLayout());
        optionalPanel.setBorder(new TitledBorder("Optional Inputs"));
        DefaultListModel optionalInputListModel=new DefaultListModel();
        optionalInputList=new JList(optionalInputListModel);
        optionalInputList.addMouseListener(this);
        optionalPanel.add(optionalInputList,BorderLayout.CENTER);
        optionalInputList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JPanel inputPanel=new JPanel(new GridLayout(2,1));
        inputPanel.add(requiredPanel);
        inputPanel.add(optionalPanel);

        GridBagLayout gbl=new GridBagLayout();
        GBC c=new GBC(4);

        // Sixteen square keypad buttons; actionPerformed inserts each label literally into the
        // formula, except that "()" leaves the caret between the parentheses.
        c.fill=GridBagConstraints.BOTH;
        JPanel keyPanel=new JPanel(gbl);
        keyPanel.add(newSquareButton("7"),c.cell(0,0));
        keyPanel.add(newSquareButton("8"),c.cell(0,1));
        keyPanel.add(newSquareButton("9"),c.cell(0,2));
        keyPanel.add(newSquareButton("()"),c.cell(0,3));
        keyPanel.add(newSquareButton("4"),c.cell(1,0));
        keyPanel.add(newSquareButton("5"),c.cell(1,1));
        keyPanel.add(newSquareButton("6"),c.cell(1,2));
        keyPanel.add(newSquareButton("/"),c.cell(1,3));
        keyPanel.add(newSquareButton("1"),c.cell(2,0));
        keyPanel.add(newSquareButton("2"),c.cell(2,1));
        keyPanel.add(newSquareButton("3"),c.cell(2,2));
        keyPanel.add(newSquareButton("*"),c.cell(2,3));
        keyPanel.add(newSquareButton("0"),c.cell(3,0));
        keyPanel.add(newSquareButton("."),c.cell(3,1));
        keyPanel.add(newSquareButton("+"),c.cell(3,2));
        keyPanel.add(newSquareButton("-"),c.cell(3,3));

        c.fill=GridBagConstraints.NONE;
        // Lock changes are applied to the entry at once in itemStateChanged, unlike the formula,
        // so cancelling does not revert them.
        lockCheck=new JCheckBox("Lock Position",pe.getLock());
        lockCheck.addItemListener(this);
        lockCheck.addMouseListener(this);
        createGraphButton=newButton("Create Graph");
        editGraphButton=newButton("Edit Graph");
        deleteGraphButton=newButton("Delete Graph");

        JPanel miscPanel=new JPanel(gbl);
        c.anchor=GridBagConstraints.WEST;
        miscPanel.add(lockCheck,c.cell(0,0));
        miscPanel.add(createGraphButton,c.cell(1,0));
        miscPanel.add(editGraphButton,c.cell(2,0));
        miscPanel.add(deleteGraphButton,c.cell(3,0));

        formulaLabel=new JLabel(formulaLabelText);
        formulaField=new JTextField(40);
        formulaField.addKeyListener(this);
        formulaField.addFocusListener(this);

        JPanel formulaPanel=new JPanel(new BorderLayout());
        formulaPanel.add(formulaLabel,BorderLayout.WEST);
        formulaPanel.add(formulaField,BorderLayout.CENTER);

        cancelButton=newButton(cn.cancelStr);
        okButton=newButton(cn.okStr);

        JPanel okPanel=new JPanel(gbl);
        // OK and Cancel are added through ButtonDialog.addButton; okPanel holds only the limit
        // check, and only for reservoirs.
        c.setGap(8);
        if(limitEqnCheck!=null)
            okPanel.add(limitEqnCheck,c.cell(1,0));
        addButton(okButton);
        addButton(cancelButton);

        getContentPane().setLayout(gbl);

        // Only the input lists get weight 1 and stretch; the keypad and misc panels keep their
        // packed size, and the formula and ok rows get gridwidth 3.
        c.fill=GridBagConstraints.BOTH;
        c.weighty=1; c.weightx=1;
        getContentPane().add(inputPanel,c.bcell(0,0));
        c.fill=GridBagConstraints.NONE;
        c.anchor=GridBagConstraints.SOUTH;
        c.weighty=0; c.weightx=0;
        getContentPane().add(keyPanel,c.bcell(0,1));
        getContentPane().add(miscPanel,c.bcell(0,2));
        c.gridwidth=3;
        c.fill=GridBagConstraints.HORIZONTAL;
        getContentPane().add(formulaPanel,c.bcell(1,0));
        getContentPane().add(okPanel,c.bcell(2,0));

        setResizable(false);

        setBackground(Color.white);

        // The same monitor is used by the button, list and check box handlers to send focus back
        // to the formula field after they take it.
        focusMonitor = new FocusMonitor(this);
        focusMonitor.setFocus(formulaField);

        // The dialog itself also listens for keys, so Enter and Escape work when focus is not in
        // the formula field.
        addKeyListener(this);

        //init buttons
        updateGraphButtons();

        //write required inputs to list box
        Enumeration requiredInputs=pe.listRequiredInputs().elements();
        // Required inputs are listed by nameLHS; the list is filled once here and not refreshed
        // while the dialog is open.
        while(requiredInputs.hasMoreElements())
        {
            String name=((PageEntry)requiredInputs.nextElement()).nameLHS();
            requiredInputListModel.addElement(name);
        }

        //write optional inputs to list box
        Flowchart fc=parentFrame.getFlowchart();
        // Optional inputs are the global names of the flowchart's top model, added exactly as
        // stored.
        ModelInfo mi=fc.getTopModel();
        Vector globalsList=mi.getGlobalsList();
        Enumeration globEnum=globalsList.elements();
        while(globEnum.hasMoreElements())
        {
            String s=(String)globEnum.nextElement();
            optionalInputListModel.addElement(s);
        }
    }
    /**
     * Loads the stored formula each time the dialog is shown and marks it fully selected;
     * initialSelect makes the first focusGained call selectAll, so typing or a keypad press
     * replaces the whole formula. Example: with "a+b" stored, selStart is 0 and selEnd is 3.
     */
    public void setVisible(boolean b)
    {

        pack();

        WindowUtils.positionDialog(this);

        String origFormula=curEntry.getOriginal().getFormula();
        origFormula.length();

        formulaField.setText(origFormula);
        selStart=0;
        selEnd=origFormula.length();
        initialSelect=true;

        super.setVisible(b);
        formulaField.setFocusable(true);
        formulaField.setFocusCycleRoot(true);
    }
    /**
     * Buttons from newButton also get mouse listening so press/release tracking can return focus
     * to the formula field; keypad buttons from newSquareButton do not, and their focus ring is
     * not painted.
     */
    private JButton newButton(String label)
    {
        JButton btn=new WideButton(label);
        btn.addActionListener(this);
        btn.addMouseListener(this);
        return btn;
    }
    private JButton newSquareButton(String label)
    {
        JButton btn=new WideButton(label,2,true);
        btn.setFocusPainted(false);
        btn.addActionListener(this);
        return btn;
    }
    /**
     * Create is enabled only when there is no graph data and curEntry is not a ReservoirInfo; edit
     * and delete only when graph data exists. Called after each graph change and each mouse click
     * to keep the three buttons in step with graphData.
     */
    private void updateGraphButtons()
    {
        boolean graphExists=(graphData!=null);
        createGraphButton.setEnabled(!graphExists & !(curEntry instanceof ReservoirInfo));
        editGraphButton.setEnabled(graphExists);
        deleteGraphButton.setEnabled(graphExists);
    }
    /**
     * Replaces the field's current selection, or inserts at the caret when it is empty, and puts
     * the caret after the new text. Example: in "a+b" with "b" selected (2 to 3), inserting "()"
     * gives "a+()", pos 2+2=4, then 3, between the parentheses. The saved selection collapses to
     * the caret so a later focusGained does not reselect old text. A null s, from a list with
     * nothing selected, changes nothing.
     */
    private void insert(JTextField tc,String s)
    {
        if(s==null) return;
        String full=tc.getText();

        int sstart=tc.getSelectionStart();
        int send=tc.getSelectionEnd();
        int pos=tc.getCaretPosition();

        String frontPart=full.substring(0,sstart);
        String backPart=full.substring(send);

        String newstr=frontPart+s+backPart;
        tc.setText(newstr);
        pos=sstart+s.length();
        if(s.equals("()")) pos--;
        tc.setCaretPosition(pos);
        selEnd=pos;
        selStart=pos;
    }
    /**
     * Passes null to the monitor, then reapplies either a select-all on first focus or the
     * selection saved in focusLost, so a keypad press replaces what the user had highlighted.
     */
    public void focusGained(FocusEvent e)
    {
        if(focusMonitor!=null) focusMonitor.setFocus(null);


        if(initialSelect)
        {

            formulaField.selectAll();
            initialSelect=false;
        }
        else
            formulaField.select(selStart,selEnd);
    }

    /**
     * Saves the field's selection before focus moves, because focusGained restores it from
     * selStart and selEnd.
     */
    public void focusLost( FocusEvent evt)
    {
        Component comp=evt.getOppositeComponent();
        String text=formulaField.getText();

        selStart=formulaField.getSelectionStart();
        selEnd=formulaField.getSelectionEnd();

        formulaField.select(selStart,selEnd);
    }
    /**
     * capture is the component under the last mouse press and inside tells whether the pointer is
     * still over it; mouseEntered and mouseExited update inside only for that component.
     */
    private Component capture;
    private boolean inside;

    //for ensuring that if focus was grabbed by an inactive component,
    //it is returned after the operation completes

    public void mousePressed(MouseEvent e)
    {

        capture=e.getComponent();
        inside=true;
    }
    /**
     * Focus goes back to the formula field after a press and release on either input list, or when
     * the pointer left the pressed component before release; a completed button click relies on
     * actionPerformed instead. capture is cleared whenever the release comes from the pressed
     * component.
     */
    public void mouseReleased(MouseEvent e)
    {

        if(e.getComponent()==capture)
        {
            if((capture==requiredInputList || capture==optionalInputList || !inside))
                if(focusMonitor!=null) focusMonitor.setFocus(formulaField);
            capture=null;
        }
    }
    public void mouseEntered(MouseEvent e)
    {
        if(e.getComponent()==capture)
            inside=true;
    }
    public void mouseExited(MouseEvent e)
    {
        if(e.getComponent()==capture)
            inside=false;
    }

    /**
     * Closing the window acts as Cancel.
     */
    public void windowClosing( WindowEvent e)
    { clickedCancelButton(); }

    /**
     * Enter submits and Clear or Escape cancels; any exception thrown from these calls goes to
     * app.debug.report instead of leaving the event handler.
     */
    public void keyPressed(KeyEvent e)
    {
        try
    {
        int key=e.getKeyCode();

        switch(key)
        {
            case KeyEvent.VK_ENTER:
                clickedOkButton();
                break;
            case KeyEvent.VK_CLEAR:
            case KeyEvent.VK_ESCAPE:
                clickedCancelButton();
                break;
            default: break;
        }
    }
    catch(Exception ex)
    {app.debug.report(ex);}
}

    /**
     * Returns the selected name from either list, preferring the optional list when both have a
     * selection, or null when neither does.
     */
    private String getSelectedVarName()
    {
        String name=null;
        int idx=requiredInputList.getSelectedIndex();
        if(idx>=0)
            name=(String)requiredInputList.getSelectedValue();

        idx=optionalInputList.getSelectedIndex();
        if(idx>=0)
            name=(String)optionalInputList.getSelectedValue();

        return name;
    }

    /**
     * Every button first sends focus back to the formula field. Create and Edit open a graph
     * dialog for this variable with its name and formula locked, and keep the result only when it
     * was closed with OK and returned non-null data. Delete clears graphData, and any other button
     * is a keypad key whose label is inserted. The list branches insert the selected name and
     * clear the other list's selection.
     */
    public void actionPerformed(ActionEvent e)
{
    try
{
        Object src=e.getSource();

        if(src instanceof JButton)
        {
            if(focusMonitor!=null) focusMonitor.setFocus(formulaField);
            if(src==createGraphButton || src==editGraphButton)
            {
                String varName=curEntry.nameLHS();
                UIGraphInputDialog gid=new UIGraphInputDialog(parentFrame,
                    graphData,varName,formulaField.getText());
                gid.enableEditVarName(false);
                gid.enableEditFormula(false);

                gid.setVisible(true);
                if(gid.ok)
                {
                    String graphDataStr=gid.getGraphDataStr();

                    if(graphDataStr!=null)
                    {
                        graphData=graphDataStr;
                        updateGraphButtons();
                    }
                }
            }
            else if(src==deleteGraphButton)
            {
                graphData=null;
                updateGraphButtons();
            }
                else if(src==okButton) clickedOkButton();
            else if(src==cancelButton) clickedCancelButton();
            else
            {
                insert(formulaField,((JButton)src).getText());
            }
        }
        else if(src==requiredInputList)
        {
            updateFormula(requiredInputList);
            updateGraphButtons();
            optionalInputList.clearSelection();
        }
        else if(src==optionalInputList)
        {
            updateFormula(optionalInputList);
            updateGraphButtons();
            requiredInputList.clearSelection();
        }
    }
catch(Exception ex)
{app.debug.report(ex);}
}
    /**
     * Inserts the list's selected value; nothing changes when it has no selection.
     */
    private void updateFormula(JList list)
{
    String selected=(String)list.getSelectedValue();

    insert(formulaField,selected);
}
    /**
     * Only the lock check is applied here; the limit check is read later in clickedOkButton.
     */
    public void itemStateChanged(ItemEvent e)
{
    if(focusMonitor!=null) focusMonitor.setFocus(formulaField);
    if(e.getSource()==lockCheck)
    {
        curEntry.setLock(lockCheck.isSelected());
    }
}
    public void keyReleased(KeyEvent e){}
    public void keyTyped(KeyEvent e){}
    /**
     * A double-click on either list inserts its selected name; for any other source selected stays
     * null and insert does nothing. The graph buttons are refreshed on every click.
     */
    public void mouseClicked(MouseEvent e)
{
    if(e.getClickCount()==2)
    {
        Object src=e.getSource();
        int idx;
        String selected=null;
        if(src==requiredInputList)
        {
            idx=requiredInputList.getSelectedIndex();
            selected=(String)requiredInputList.getSelectedValue();
        }
        else if(src==optionalInputList)
        {
            idx=optionalInputList.getSelectedIndex();
            selected=(String)optionalInputList.getSelectedValue();
        }
        insert(formulaField,selected);

    }
    updateGraphButtons();
}
    /**
     * Works on the original entry: the old formula is kept for undo, and checkRequiredInputs must
     * accept the text before anything is written, so a rejected formula leaves the entry
     * unchanged. On success the formula, graph data and, for reservoirs, the limit flag are
     * stored, and one undo step is added when an undo manager exists; that step restores only the
     * formula.
     */
    public void clickedOkButton() throws Exception
{
    if(curEntry==null) return;
    try
    {
        PageEntry pe=curEntry.getOriginal();
        String oldFormula=pe.getFormula();

        String formula=formulaField.getText();
        pe.checkRequiredInputs(formula); //throws Exception
        pe.setFormula(formulaField.getText());
        pe.setGraphData(graphData);

        if(pe.isReservoir())
        {
            ReservoirInfo ri=(ReservoirInfo) pe;
            ri.setLimitEqn(limitEqnCheck.isSelected());
        }

        UndoManager1 um=ElviMex.app.getUndoManager();
        if(um!=null)
        {
            UndoChangeFormula ucf=new UndoChangeFormula(pe,oldFormula,formulaField.getText());
            um.addElement(ucf);
        }
    }
    catch(ParseException e)
    {
        // A parse error selects the offending token, e.g. a token at position 4 with length 3
        // selects 4 to 7, shows the message and keeps the dialog open for correction.
        Token t=e.getToken();
        formulaField.select(t.getPos(),t.getPos()+t.getLen());
        ElviMex.app.getVm().alert1(parentFrame,e.getMessage());
        return;
    }
    catch(Exception ex)
    {
        // Any other failure is shown as an alert and also keeps the dialog open.
        ElviMex.app.getVm().alert1(parentFrame,ex.getMessage());
        return;
    }

    //redraw in case label was changed by formula
    curEntry.getFlowchart().repairAll();
    PageView view=(PageView) parentFrame.contained();
    // After a successful save the flowchart is marked modified and the dialog closes through the
    // cancel path, which only disposes it.
    curEntry.getFlowchart().setModify(true);
    clickedCancelButton();
}
    private void clickedCancelButton()
{
    this.dispose();
}

/**
 * Undo step holding the entry and both formula texts; undo and redo set one of them back with
 * setFormula and repaint the entry's page view. redo declares no exceptions, so its failures are
 * printed, while undo's propagate to the caller.
 */
class UndoChangeFormula extends Undoable
    {
        PageEntry pe;
        String oldFormula;
        String newFormula;

        public UndoChangeFormula(PageEntry pe,String oldFormula,String newFormula)
        {
            this.pe=pe; this.newFormula=newFormula; this.oldFormula=oldFormula;}
        public String getText()
        { return "Change Formula"; }

        public void undo() throws Exception
        {
            pe.setFormula(oldFormula);
            pe.getPageView().repaint();
        }

        public void redo()
        {
            try
            {
                pe.setFormula(newFormula);
                pe.getPageView().repaint();
            }
            catch(Exception ex)
            { ex.printStackTrace(); }
        }
    }

    /**
     * True until the first focusGained after setVisible, which then selects the whole formula.
     */
    private boolean initialSelect=true;
    //components of dialog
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

    //variables
    private ModelPanel parentFrame;
    private PageEntry curEntry;
    /**
     * Working graph data; null means no graph, which disables edit and delete and allows create.
     */
    private String graphData;
    /**
     * Selection in formulaField saved across focus changes and moved to the caret by insert.
     */
    private int selStart;
    private int selEnd;
    private ElviMex app=ElviMex.app;
    private FocusMonitor focusMonitor;
}
