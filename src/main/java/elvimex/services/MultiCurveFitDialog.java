/*
 * Modal dialog that gathers a multi-curve-fit setup and, on OK, stores it on the Document as a new
 * CurveFitInfo. The setup is the parameters chosen in two parameter panels, the fits in a fits
 * panel, and a tolerance. The constructor builds the three panels, the tolerance row and the
 * OK/Cancel buttons, centres the dialog over the application frame, then loads every panel from
 * the document's current curve-fit info, or from an empty one when there is none. OK starts
 * disabled, and each caret move in the tolerance field re-runs checkParametersOK to decide whether
 * to enable it. Cancel or closing the window disposes the dialog without touching the document.
 */
package elvimex.services;

import WellaVan.Model;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import elvimex.ButtonDialog;
import elvimex.Document;
import elvimex.FitSpec;
import elvimex.ElviMex;
import elvimex.OptParm;
import elvimex.VerticalFlowLayout;
import elvimex.cn;

public class MultiCurveFitDialog extends ButtonDialog
{
    /**
     * Starts false and becomes true only inside the OK handler, so after Cancel or closing the
     * window it still reads false.
     */
    public boolean ok;
    /**
     * Used only in jbInit, to centre the dialog over the application frame.
     */
    private Frame parent = null;
    
    private Vector<FitSpec> multiFitSelected = new Vector<FitSpec>();
    
    private JPanel mainPanel = new JPanel(new VerticalFlowLayout());
    
    /**
     * The three panels receive this dialog when built; checkParametersOK and the OK handler read
     * their paramSelected, multiFitSelected and combo-box state directly.
     */
    private ParametersCF jPanelParameters;
    private UserParametersCF jPanelUserParameters;
    private FitsPanel jPanelFits;
    private JPanel tolerancePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    
    private JLabel jLabelTolerance = new JLabel();
    private JTextField jTextFieldTolerance = new JTextField();
    private JButton jButtonCancel = new JButton(cn.cancelStr);
    private JButton jButtonOK = new JButton(cn.okStr);
    
    public Document doc;
    public Model model;
    
    private ElviMex app = ElviMex.app;
  
    public MultiCurveFitDialog(Document doc)
    {
        // The application frame is the dialog's owner, and the same frame is used later for
        // centring.
        super(ElviMex.app, cn.multiCurveFitStr);
        setModal(true);
        parent = ElviMex.app;
        
        this.doc = doc;
        this.model = doc.getModel();
               
        // Both masks are needed so that processWindowEvent and processComponentEvent below receive
        // close and resize events.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
        
        // A failure while building is reported, not thrown, so the constructor still returns a
        // dialog that may be only partly built.
        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            app.debug.report(ex);
        }
    }

    private void initTolerancePanel()
    {
        jLabelTolerance.setText(cn.toleranceStr + ":");
        jLabelTolerance.setDisplayedMnemonic(cn.toleranceMnemonic);
        
        jTextFieldTolerance.setPreferredSize(new Dimension(40, 21));
        jTextFieldTolerance.setFocusAccelerator(cn.toleranceMnemonic);
        // Every caret move, including each typed or deleted character, re-checks whether OK may be
        // enabled.
        jTextFieldTolerance.addCaretListener(new CaretListener()
        {
            public void caretUpdate(CaretEvent e)
            {
                jTextFieldTolerance_caretUpdate();
            }
        });
        jTextFieldTolerance.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
            }
            
            // Leaving the field with text that does not parse as a number greater than zero shows
            // a message and puts focus back in the field.
            public void focusLost(FocusEvent e)
            {
                checkPositiveValue(jTextFieldTolerance, "Tolerance",
                        0.001);
            }
        });
        tolerancePanel.add(jLabelTolerance);
        tolerancePanel.add(jTextFieldTolerance);
    }
    
    private void initButtons()
    {
        jButtonCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                jButtonCancel_actionPerformed(e);
            }
        });
        jButtonOK.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                JButtonOK_actionPerformed(e);
            }
        });
        
        setMinButtonSizes(jButtonOK, jButtonCancel);
        
        // On Mac the order is Cancel then OK; on other platforms it is OK then Cancel.
        if (ElviMex.isRunningOnMac())
        {
            addButton(jButtonCancel);
            addButton(jButtonOK);
        }
        else
        {
            addButton(jButtonOK);
            addButton(jButtonCancel);
        }
        
        // Pressing Enter triggers OK, but only while checkParametersOK has it enabled.
        setDefaultButton(jButtonOK);
    }
  
    /**
     * Component initialization.
     *
     * @throws java.lang.Exception
     */
    private void jbInit() throws Exception
    {
        setModal(true);
        // Each panel is created, initialised and then added, so the vertical order is user
        // parameters, parameters, fits, and tolerance last.
        jPanelUserParameters = new UserParametersCF(this);
        jPanelUserParameters.jbInit();
        mainPanel.add(jPanelUserParameters);
        
        jPanelParameters = new ParametersCF(this);
        jPanelParameters.jbInit();
        mainPanel.add(jPanelParameters);
        
        jPanelFits = new FitsPanel(this);
        jPanelFits.jbInit();
        mainPanel.add(jPanelFits);
        
        initTolerancePanel();
        mainPanel.add(tolerancePanel, BorderLayout.SOUTH);
        
        initButtons();
        
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        // pack must run before centring so that getWidth and getHeight give the packed size.
        pack();
        
        setResizable(true);
        
        Dimension frmSize = parent.getSize();
        Point loc = parent.getLocation();
        // Example: a frame of 800x600 at (100,50) and a dialog of 400x300 give the location
        // ((800-400)/2+100, (600-300)/2+50) = (300,200).
        setLocation((frmSize.width - getWidth()) / 2 + loc.x,
                (frmSize.height - getHeight()) / 2 + loc.y);
      
        
        // Controls are filled only after all panels exist, because initControls passes the
        // curve-fit info to each of them.
        initControls();
    }
  
    /**
     * Dialog controls initialization
     */
    private void initControls() throws Exception
    {
        // When the document has no curve-fit info yet, a fresh CurveFitInfo is used, so the panels
        // never receive null.
        CurveFitInfo cfi = doc.get_curve_fit();
        if (cfi == null)
        {
            cfi = new CurveFitInfo();
        }
        
        // 0.001 is written first and then replaced below by the text of cfi.tol, e.g. a tol of
        // 0.005 shows as "0.005".
        jTextFieldTolerance.setText("0.001");
        jButtonOK.setEnabled(false);
        
        jPanelParameters.initControls(cfi);
        jPanelUserParameters.initControls(cfi);
        jPanelFits.initControls(cfi);
        
        if (cfi != null)
        {
            String s = String.valueOf(cfi.tol);
            if(s != null)
                jTextFieldTolerance.setText(s);
      
        }
    }
    
    /**
     * Closing the window goes through the same path as Cancel before the default window handling
     * runs.
     */
    protected void processWindowEvent(WindowEvent e)
    {
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
        {
            doCancel();
        }
        super.processWindowEvent(e);
    }
    
    protected void processComponentEvent(ComponentEvent e)
    {
        // Resizing below the minimum size is clamped per dimension; e.g. with a minimum of
        // 300x200, a drag to 250x400 becomes 300x400.
        if (e.getID() == ComponentEvent.COMPONENT_RESIZED)
        {
            Dimension d = getSize();
            Dimension md = getMinimumSize();
            if (d.getHeight() < md.getHeight())
                d.setSize(d.getWidth(), md.getHeight());
            if (d.getWidth() < md.getWidth())
                d.setSize(md.getWidth(), d.getHeight());
            setSize(d);
        }
        super.processComponentEvent(e);
    }
    
    void doCancel()
    {
        dispose();
    }
    
    void JButtonOK_actionPerformed(ActionEvent e)
    {
        // ok becomes true only if the tolerance is empty or parses and set_curve_fit returns
        // normally; the dialog is disposed in every case.
        ok = false;
        // A new CurveFitInfo is built on every OK; the document's existing one is not edited in
        // place.
        CurveFitInfo cfi = new CurveFitInfo();
        cfi.parms = jPanelParameters.paramSelected;
        Vector<OptParm> userParms = jPanelUserParameters.paramSelected;
        // Both parameter panels restore their selections from parms.
        cfi.parms.addAll(userParms);
        // The fits are the ones listed in the fits panel.
        cfi.fits = jPanelFits.multiFitSelected;
        
        try
        {
            String tolStr = jTextFieldTolerance.getText();
            // An empty field saves 0.001, "1e-4" saves 0.0001, and text that does not parse jumps
            // to the NumberFormatException handler before set_curve_fit is called.
            cfi.tol = tolStr.equals("") ? 0.001 : Double.parseDouble(tolStr);
            doc.set_curve_fit(cfi);
            ok = true;
        }
        catch (NumberFormatException ex)
        {
            ex.printStackTrace();
            cfi.tol = 0.001;
        }
        catch (Exception ex2)
        {
            // Any other failure, including one raised by set_curve_fit, also leaves ok false.
            ex2.printStackTrace();
        }
        dispose();
    }
    
    void jButtonCancel_actionPerformed(ActionEvent e)
    {
        doCancel();
    }
    
    /**
     * Runs on each caret move in the tolerance field.
     */
    void jTextFieldTolerance_caretUpdate()
    {
        checkParametersOK();
    }
    
    /**
     * checkPositiveValue()
     * makes sure a textfield contains a positive value
     */
    private void checkPositiveValue(JTextField jtf, String name, double def)
    {
        // isOk stays false when parsing fails, so both "abc" and "0" lead to the message.
        boolean isOk = false;
        try
        {
            double d = Double.parseDouble(jtf.getText());
            isOk = d > 0;
        }
        catch (NumberFormatException ex)
        {
            ex.printStackTrace();
        }
        if (!isOk)
        {
            JOptionPane.showMessageDialog(this,
                    "Positive values should be used for " + name + " field.",
                    cn.appNameStr,
                    JOptionPane.INFORMATION_MESSAGE);
            // The whole text is selected and focus requested so that the user's next keystrokes
            // replace the bad value.
            jtf.select(0, jtf.getText().length());
            jtf.requestFocus();
        }
    }
     
  /**
   * Checks if the user has filled in all required
   * components in the dialog to enable the
   * Ok buttons.
   */  
    public void checkParametersOK()
    {
        // OK needs at least one parameter selected in jPanelParameters (the user-parameter panel
        // is not consulted) and both fit combo boxes enabled.
        boolean filled = !jPanelParameters.paramSelected.isEmpty() && jPanelFits.jComboBoxFitDataset.isEnabled() && jPanelFits.jComboBoxFitVariable.isEnabled();
        
        if (filled)
        {
        /* tolerance value */
            try
            {
                String str = jTextFieldTolerance.getText();
                // An empty tolerance does not block OK; pressing OK with it empty saves the
                // default of 0.001.
                if (str == null || str.equals(""))
                { // Optional value
                }
                else
                {
                    // Example: "0.01" keeps OK enabled, "-1" disables it, and "abc" disables it
                    // through the handler below.
                    double d = Double.parseDouble(str);
                    if (d <= 0)
                        filled = false;
                }
            }
            catch (NumberFormatException ex)
            {
                ex.printStackTrace();
                filled = false;
            }
        }
        
        jButtonOK.setEnabled(filled);
        
        
    }
    
    
}
