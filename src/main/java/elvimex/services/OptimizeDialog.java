/*
 * Dialog built on ParametersDialog that edits the document's OptimizeInfo: the selected
 * parameters, a free-text expression to minimise, and a tolerance. jbInit adds a word-wrapped
 * expression area under the inherited layout, then initControls fills the parameters, expression
 * and tolerance from the existing OptimizeInfo when there is one. checkParametersOK runs on
 * expression caret moves and after loading, and it enables OK only with at least one parameter, a
 * non-blank expression and a positive tolerance. OK replaces the document's OptimizeInfo with a
 * new one built from these fields; Cancel and closing the window just dispose the dialog.
 */
package elvimex.services;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import elvimex.Document;
import elvimex.OptParm;
import elvimex.cn;

public class OptimizeDialog extends ParametersDialog
{
    private JPanel southPanel = new JPanel(new BorderLayout());
    private JPanel jPanelExpression = new JPanel(new BorderLayout());
    private JLabel jLabelMinimizeExpression = new JLabel(cn.minimizeStr + " " + cn.expressionStr + ":");
    private JTextArea jTextAreaMinimizeExpression = new JTextArea();
    private JScrollPane jScrollPaneMinimizeExpression = new JScrollPane();

    public OptimizeDialog(Document doc)
    {
        super(doc, cn.optimizeStr, 0);

        // Replaces the inherited mouseAdapter field with a ParametersMouseAdapter before jbInit
        // runs.
        mouseAdapter = new ParametersMouseAdapter();
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK);

        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void jbInit() throws Exception
    {
        // The inherited layout must be built first, because panelDialog and the tolerance label
        // and field used below come from it.
        super.jbInit();
        jLabelTolerance.setText(cn.toleranceStr + ":");
        jLabelTolerance.setDisplayedMnemonic(cn.toleranceMnemonic);

        // Each edit of the expression re-checks whether OK may be enabled.
        jTextAreaMinimizeExpression.addCaretListener(new CaretListener()
        {
            public void caretUpdate(CaretEvent e)
            {
                checkParametersOK();
            }
        });

        jPanelExpression.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jPanelExpression.setPreferredSize(new Dimension(100, 70));
        southPanel.setAlignmentY(JScrollPane.CENTER_ALIGNMENT);

        jPanelExpression.add(jLabelMinimizeExpression, BorderLayout.WEST);

        jTextAreaMinimizeExpression.setLineWrap(true);
        jTextAreaMinimizeExpression.setWrapStyleWord(true);
        jScrollPaneMinimizeExpression.getViewport().add(jTextAreaMinimizeExpression);
        jPanelExpression.add(jScrollPaneMinimizeExpression, BorderLayout.CENTER);

        southPanel.add(jPanelExpression, BorderLayout.NORTH);

        // The expression row goes into the south area of the inherited panelDialog.
        panelDialog.add(southPanel, BorderLayout.SOUTH);
        getContentPane().add(panelDialog, BorderLayout.CENTER);
        setResizable(true);
        setSize(new Dimension(500, 300));

        initControls();
    }

    /**
     * Dialog controls initialization
     */
    protected void initControls() throws Exception
    {
        // Inherited initialisation runs first; the saved parameters are then added one by one
        // through the inherited addParameter.
        super.initControls();

        OptimizeInfo oi = null;
        if (doc != null)
        {
            oi = doc.getOptimizeInfo();
        }
        if (oi != null)
        {
            Iterator it = oi.paramSelected.iterator();
            while (it.hasNext())
            {
                addParameter((OptParm) it.next());
            }
            jTextAreaMinimizeExpression.setText(oi.minimizeExpression);
            // The tolerance is shown as Java prints the double, e.g. 0.001 becomes "0.001".
            jTextFieldTolerance.setText("" + oi.tolerance);
        }
        // Sets the OK state from whatever was just loaded.
        checkParametersOK();
    }


    protected void checkParametersOK()
    {
        // Example: one parameter, expression "x^2" and tolerance "0" disable OK, while the
        // tolerance "1e-3" enables it.
        boolean filled = !paramSelected.isEmpty();
        String eq = jTextAreaMinimizeExpression.getText().trim();
        if (filled)
            filled = !eq.equals("");

        /* tolerance value */
        if (filled)
        {
            try
            {
                double d = Double.parseDouble(jTextFieldTolerance.getText());
                if (d <= 0)
                    filled = false;
            }
            catch (NumberFormatException ex)
            {
                // Unlike MultiCurveFitDialog, an empty tolerance also disables OK here, because it
                // fails to parse.
                filled = false;
            }
        }
        jButtonOK.setEnabled(filled);
    }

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
        // Resizing below the minimum size is clamped per dimension, the same as in
        // MultiCurveFitDialog.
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
        // The inherited list handler is called with null before paramSelected is read.
        jListParameters_valueChanged(null);

        String minimizeExpression = jTextAreaMinimizeExpression.getText().trim();

        OptimizeInfo oi = new OptimizeInfo();
        oi.paramSelected = paramSelected;
        oi.minimizeExpression = minimizeExpression;

        try
        {
            // Text that does not parse falls back to 0.001, although checkParametersOK normally
            // keeps OK disabled in that state.
            oi.tolerance = Double.parseDouble(jTextFieldTolerance.getText());
        }
        catch (NumberFormatException ex)
        {
            oi.tolerance = 0.001;
        }
        oi.minimizeExpression = minimizeExpression;
        doc.setOptimizeInfo(oi);
        ok = true;
        dispose();
    }

    void jButtonCancel_actionPerformed(ActionEvent e)
    {
        doCancel();
    }

    /**
     * Applies the same OK check that the expression listener uses.
     */
    void jTextFieldTolerance_caretUpdate()
    {
        checkParametersOK();
    }

    /**
     * checkPositiveValue()
     * makes sure a textfield contains a positive value
     */
    void checkPositiveValue(JTextField jtf, String name, double def)
    {
        // isOk stays false when parsing fails, so unparsable text and values at or below zero both
        // show the message.
        boolean isOk = false;
        try
        {
            double d = Double.parseDouble(jtf.getText());
            isOk = d > 0;
        }
        catch (NumberFormatException ex)
        {
        }
        if (!isOk)
        {
            JOptionPane.showMessageDialog(this,
                    "Positive values should be used for " + name + " field.",
                    cn.appNameStr,
                    JOptionPane.INFORMATION_MESSAGE);
            // The whole text is selected and focus requested so the user can retype the value at
            // once.
            jtf.select(0, jtf.getText().length());
            jtf.requestFocus();
        }
    }
}
