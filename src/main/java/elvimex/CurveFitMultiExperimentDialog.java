/*
 * A modal dialog for a multi-experiment curve fit on a Document's model. It opens with a
 * CFMEDataPanel. Next replaces the content with a CFMEParameterPanel built from the data panel's
 * current selection. OK sets the public ok flag and closes. Cancel and the window close button
 * only dispose, so ok stays false.
 */
package elvimex;

import WellaVan.Model;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;

public class CurveFitMultiExperimentDialog extends ButtonDialog
{
	private Frame parent=null;
    private Document doc;
	private Model model;
	private ElviMex app = ElviMex.app;
    private JButton jButtonCancel = new JButton(cn.cancelStr);
    private JButton jButtonOK = new JButton(cn.okStr);
	/**
	 * Public, unlike OK and Cancel, so code outside this class can reach the navigation buttons.
	 */
	public JButton jButtonNext = new JButton(cn.nextStr);
	public JButton jButtonPrev = new JButton(cn.prevStr);
	private CFMEDataPanel dataPanel;
	private CFMEParameterPanel parameterPanel;

    /**
     * Defaults to false and is set only by OK; callers check it after the dialog closes.
     */
    public boolean ok;

    public CurveFitMultiExperimentDialog(Document doc)
    {
        // ElviMex.app is the owner frame and is also stored as parent for centring, so it must be
        // non-null here.
        super(ElviMex.app, "Curve Fit Multi-Experiment");
        setModal(true);
        parent=ElviMex.app;
        this.doc=doc;
        model = doc.getModel();
		// Created before jbInit because jbInit places this panel in the content pane.
		dataPanel = new CFMEDataPanel(this,doc);
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
        try
        {
            jbInit();
        }
        catch(Exception ex)
        {
            app.debug.report(ex);
        }
    }
    private void doCancel()
    {
        dispose();
    }

    //Event handlers
    private void jButtonCancel_actionPerformed(ActionEvent e)
    {
        doCancel();
    }

	private void jButtonNext_actionPerformed(ActionEvent e)
	{
		// Each Next press discards the current content and builds a new parameter panel from the
		// data panel's current selection.
		getContentPane().removeAll();
		parameterPanel = new CFMEParameterPanel(doc, dataPanel.addRemovePanel.selectedPanel);
		getContentPane().add(parameterPanel, BorderLayout.CENTER);
		// validate and repaint are needed after swapping children, or the dialog would keep its
		// old layout on screen.
		validate();
		repaint();
	}

	private void jButtonPrev_actionPerformed(ActionEvent e)
	{

	}
    // Overridden dialog event handlers
    protected void processWindowEvent(WindowEvent e)
    {
        if(e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            // Closing the window goes through the same path as Cancel, leaving ok false.
            doCancel();
        }
        super.processWindowEvent(e);
    }
    protected void processComponentEvent(ComponentEvent e)
    {
        if(e.getID() == ComponentEvent.COMPONENT_RESIZED)
        {
            // Each dimension is raised to its minimum independently: a 100x500 drag with a 300x200
            // minimum becomes 300x500.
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

    //Component initialization
    private void jbInit() throws Exception
    {
        setModal(true);
        jButtonCancel.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButtonCancel_actionPerformed(e);
            }
        });
		jButtonNext.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jButtonNext_actionPerformed(e);
			}
		});
		jButtonPrev.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jButtonPrev_actionPerformed(e);
			}
		});

        jButtonOK.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The flag is set before dispose, so it is already true when the caller resumes.
                ok = true;
                dispose();
            }
        });

        setMinButtonSizes(jButtonOK,jButtonCancel);
		addButton(jButtonPrev);
		addButton(jButtonNext);
        addButton(jButtonOK);
        addButton(jButtonCancel);
        // The data panel is the first page; the button row is added through addButton.
        getContentPane().add(dataPanel, BorderLayout.CENTER);
        setResizable(true);
        setSize(getPreferredSize());
        // Centres on parent, which is never null here because the constructor sets it from
        // ElviMex.app.
        Dimension frmSize = parent.getSize();
        Point loc = parent.getLocation();
        this.setLocation(
            (frmSize.width - getWidth()) / 2 + loc.x
            , (frmSize.height - getHeight()) / 2 + loc.y);
    }
}
