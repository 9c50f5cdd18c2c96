/*
 * A modal dialog that asks for a dataset name and a choice between a 1D vector and a 2D matrix. OK
 * stays disabled while the name field is empty. onOK prefixes the name with "#", checks the
 * DatasetManager for a matching entry, asks before replacing it and removes the old entry, then
 * stores the name and the dimension choice and closes. Callers read getID and is2D after the
 * dialog closes; id stays null when the user cancels or closes the window.
 */
package elvimex;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import lantenor.DSEntry;

import utils.DatasetNameTextField;

public class CreateDataset extends ButtonDialog
{
    /**
     * Used to centre the dialog and as the owner of the replace confirmation; when null, the
     * dialog is not centred.
     */
    private Window parent=null;
    private JPanel jPanelDialog = new JPanel();
    private JPanel jPanelSouth = new JPanel();
    private DatasetNameTextField jTextFieldName = new DatasetNameTextField();
    /**
     * Vector starts selected, so is2D comes out false unless Matrix is chosen.
     */
    private JRadioButton jRadioButtonVector = new JRadioButton(cn.vector1DStr,true);
    private JRadioButton jRadioButtonMatrix = new JRadioButton(cn.matrix2DStr);
    /**
     * The label shows the "#" that onOK puts in front of the typed name.
     */
    private JLabel jLabelName = new JLabel(cn.nameStr + ": #");
    private JButton jButtonOK = new JButton(cn.okStr);
    private JPanel jPanelVector = new JPanel();
    private JButton jButtonCancel = new JButton(cn.cancelStr);
    private JPanel jPanelCenter = new JPanel();
	private ButtonGroup buttonGroupType = new ButtonGroup();
	private DatasetManager dsm;
	/**
	 * Set only by a successful onOK; otherwise it stays null.
	 */
	private String id;
	private boolean is2D;
	private ElviMex app = ElviMex.app;

    public CreateDataset(java.awt.Frame parent, DatasetManager dsm)
    {
        super(parent,cn.importDatasetStr);
		this.dsm = dsm;
		this.parent=parent;
        // Enabling these masks routes window and resize events to the overridden process methods
        // below, even with no listeners attached.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
        try
        {
            jbInit();
        }
        catch(Exception ex)
        {
            // A failure while building the controls is only reported, so the dialog can still open
            // partly built.
            app.debug.report(ex);
        }
     }

     public String getID()
     {
         return id;
     }
     public boolean is2D()
     {
         return is2D;
     }
     /**
      * Both the cancel path and a successful onOK end here, so the dialog closes the same way
      * whatever the outcome.
      */
     void doCancel()
     {
		dispose();
     }
    // Overridden dialog event handlers
    protected void processWindowEvent(WindowEvent e)
    {
        if(e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            // Closing the window counts as a cancel and leaves id and is2D unchanged.
            doCancel();
        }
        super.processWindowEvent(e);
    }
    protected void processComponentEvent(ComponentEvent e)
    {
        if(e.getID() == ComponentEvent.COMPONENT_RESIZED)
        {
            // Width and height are clamped separately: with a 300x200 minimum, a drag to 250x150
            // becomes 300x200, and a drag to 400x150 becomes 400x200.
            Dimension d = getSize();
            Dimension md = getMinimumSize();
            if(d.getHeight() < md.getHeight())
                d.setSize(d.getWidth(),md.getHeight());
            if(d.getWidth() < md.getWidth())
                d.setSize(md.getWidth(),d.getHeight());
            setSize(d);
        }
        super.processComponentEvent(e);
    }

    private void jbInit() throws Exception
    {
        setModal(true);
        jPanelDialog.setLayout(new BorderLayout());
        jPanelSouth.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));
        setMinButtonSizes(jButtonOK,jButtonCancel);

        jTextFieldName.setFocusAccelerator(cn.nameMnemonic);
        // Fires on every edit or caret move, which keeps the OK button's enabled state in step
        // with the text.
        jTextFieldName.addCaretListener(new javax.swing.event.CaretListener()
        {
            public void caretUpdate(javax.swing.event.CaretEvent e)
            {
                jTextFieldName_caretUpdate(e);
            }
        });
        jRadioButtonVector.setMnemonic(cn.vector1DMnemonic);
        jRadioButtonMatrix.setMnemonic(cn.matrix2DMnemonic);
        jButtonOK.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onOK();
            }
        });
        // Starts disabled because the name field is empty until the user types.
        jButtonOK.setEnabled(false);
        // Enter presses OK, but only while OK is enabled.
        getRootPane().setDefaultButton(jButtonOK);
        // Choosing either type sends focus back to the name field so typing can continue.
        jRadioButtonVector.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jTextFieldName.grabFocus();
            }
        });
        jRadioButtonMatrix.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jTextFieldName.grabFocus();
            }
        });
		buttonGroupType.add(jRadioButtonVector);
		buttonGroupType.add(jRadioButtonMatrix);
        jLabelName.setDisplayedMnemonic(cn.nameMnemonic);
        jPanelVector.setLayout(new GridBagLayout());
        jPanelVector.setBorder(BorderFactory.createEmptyBorder(8,5,8,5));
        jPanelCenter.setLayout(new GridBagLayout());
        jPanelDialog.setBorder(BorderFactory.createEmptyBorder(8,5,2,5));
        jButtonCancel.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                doCancel();
            }
        });
        getContentPane().add(jPanelDialog, BorderLayout.CENTER);
        jPanelSouth.add(jButtonCancel, null);
        jPanelSouth.add(jButtonOK, null);
        jPanelDialog.add(jPanelCenter, BorderLayout.CENTER);
        // Row 2 holds the label and the name field, row 3 holds the two radio buttons, and row 4
        // holds the empty panel that takes the extra vertical space.
        jPanelCenter.add(jLabelName,    new GridBagConstraints(0, 2, 2, 1, 0.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 1), 0, 0));
        jPanelCenter.add(jTextFieldName,      new GridBagConstraints(2, 2, 2, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 1, 5, 5), 0, 0));
        jPanelCenter.add(jRadioButtonVector,           new GridBagConstraints(0, 3, 3, 1, 2.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, -13, 0), 0, 0));
        jPanelCenter.add(jRadioButtonMatrix, new GridBagConstraints(3, 3, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, -13, 0), 0, 0));
        jPanelCenter.add(jPanelVector,      new GridBagConstraints(0, 4, 3, 1, 1.0, 2.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        jPanelDialog.add(jPanelSouth, BorderLayout.SOUTH);
        setResizable(true);
        setSize(getPreferredSize());
		// Centres on the parent: an 800x600 parent at (100,50) with a 300x200 dialog gives
		// (250+100, 200+50) = (350,250).
		if(parent != null)
		{
			Dimension frmSize = parent.getSize();
			Point loc = parent.getLocation();
			setLocation(
				(frmSize.width - getWidth()) / 2 + loc.x
				, (frmSize.height - getHeight()) / 2 + loc.y);
		}
		initControls();
    }

    private void initControls()
    {
        jTextFieldName.setText("");
    }

    void onOK()
    {
		// Surrounding spaces are trimmed before the prefix is added, so "  abc " becomes "#abc".
		// OK is enabled on the untrimmed length, so a name of only spaces yields "#".
		String name = "#" + jTextFieldName.getText().trim();
		// find drops any text after the first space and falls back to a case-insensitive match, so
		// "#ABC" matches an existing "#abc".
		DSEntry ds = dsm.find(name);
		if(ds!=null)
		{
			String msg = "Replace existing dataset '" + name + "'?";
			int ret = JOptionPane.showConfirmDialog(
				parent,cn.ReplaceExistingDatasetStr + " \"" + name + "\"?",
				cn.appNameStr, 
				JOptionPane.YES_NO_OPTION);
			// No, or closing the confirmation, leaves this dialog open with id unchanged.
			if(ret != JOptionPane.YES_OPTION)
				return;
			// The old entry is removed here, before the caller creates the new one under the same
			// name.
			dsm.remove(name);
		}
		// is2D is the inverse of the vector selection.
		is2D = ! jRadioButtonVector.isSelected();
        id = name;
        doCancel();
    }

    void jTextFieldName_caretUpdate(CaretEvent e)
    {
         // Checks the raw length, so whitespace alone enables OK.
         jButtonOK.setEnabled(jTextFieldName.getText().length() > 0);
    }
}
