/*
 * Shows a small dialog with two check boxes that edit the selected document's stop-on-exception
 * and fast-execution flags. Each box starts from the document's current value and writes its new
 * state back as soon as it is clicked, so there is no separate apply step. The shorter
 * constructors delegate to the four-argument one, which stores the document before jbInit reads
 * it.
 */
package elvimex;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class ModelSettings extends JDialog implements ActionListener {
    /**
     * Document whose flags are read and written; it must be set before jbInit runs.
     */
    private Document doc = null;

    JPanel mainPanel = new JPanel();
    private FlowLayout flowLayout1 = new FlowLayout();
    private JPanel checkPanel = new JPanel();
    private JCheckBox stopChk = new JCheckBox();
    private JCheckBox fastChk = new JCheckBox();
    private GridLayout gridLayout1 = new GridLayout(1, 1);
    private BorderLayout borderLayout2 = new BorderLayout();
    private ElviMex app = ElviMex.app;

    public ModelSettings(Frame frame, String title, boolean modal, Document curdoc) throws Exception {
        super(frame, title);

        setModal(modal);

        doc = curdoc;

        // doc must already be assigned, since jbInit reads both flags from it.
        jbInit();

        // Replaces the size that pack computed inside jbInit.
        setSize(400, 50);

        // Enables component events so processComponentEvent receives resizes without a listener.
        enableEvents(AWTEvent.COMPONENT_EVENT_MASK);
    }//ModelSettings

    /**
     * Uses the localized settings title and passes false for modal.
     */
    public ModelSettings(Frame frame, Document curdoc) throws Exception {
        this(frame, cn.modelSettingsStr, false, curdoc);

        doc = curdoc;
    }//ModelSettings

    public ModelSettings(Document curdoc) throws Exception {
        this(null, cn.modelSettingsStr, false, curdoc);

        doc = curdoc;
    }//ModelSettings

    //Overridden so the dialog is never resized below its minimum size
    @Override
    protected void processComponentEvent(ComponentEvent e) {
        // Example: resized to 150x30 with a 200x50 minimum, the dialog is set back to 200x50.
        if (e.getID() == ComponentEvent.COMPONENT_RESIZED) {
            Dimension d = getSize();
            Dimension md = getMinimumSize();
            if (d.getHeight() < md.getHeight())
                d.setSize(d.getWidth(), md.getHeight());

            if (d.getWidth() < md.getWidth())
                d.setSize(md.getWidth(), d.getHeight());

            setSize(d);
        }

        // The superclass call still delivers the event to any registered listeners.
        super.processComponentEvent(e);
    }//processComponentEvent

    //Component initialization
    private void jbInit() throws Exception {
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        setModal(true);
        setResizable(false);
        setTitle(cn.modelSettingsStr);
        mainPanel.setLayout(borderLayout2);
        flowLayout1.setAlignment(FlowLayout.RIGHT);
        // A one-row GridLayout places the two boxes side by side in equal columns.
        checkPanel.setLayout(gridLayout1);
        // Both boxes take their initial state from the document's getters.
        stopChk.setSelected(doc.get_xstop());
        stopChk.setText(cn.stoponexceptionStr);
        stopChk.addActionListener(
            new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    stopChk_actionPerformed(e);
                }
            });

        fastChk.setToolTipText("");
        fastChk.setSelected(doc.get_fast());
        fastChk.setText(cn.fastexecutionStr);
        fastChk.addActionListener(
            new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    fastChk_actionPerformed(e);
                }
            });

        // These sizes drive the layout that pack computes below.
        mainPanel.setMinimumSize(new Dimension(200, 50));
        mainPanel.setPreferredSize(new Dimension(400, 50));
        getContentPane().add(mainPanel, "Center");
        mainPanel.add(checkPanel, "North");
        checkPanel.add(stopChk, null);
        checkPanel.add(fastChk, null);
        pack();
    }//jbInit

    /**
     * Clicks reach the document through the anonymous listeners registered in jbInit, not through
     * this method.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
    }//actionPerformed

    void cancelButton_actionPerformed(ActionEvent e) {
        dispose();
    }//cancelButton_actionPerformed

    /**
     * Closes the dialog like cancel does; the check boxes have already applied their changes.
     */
    void okButton_actionPerformed(ActionEvent e) {
        try {
            dispose();
        } catch (Exception ex) {
            app.debug.report(ex);
        }
    }//ModelSettings.okButton_actionPerformed

    void stopChk_actionPerformed(ActionEvent e) {
        // Writes the new state straight to the document on each click.
        doc.set_xstop(stopChk.isSelected());
    }//ModelSettings.stopChk_actionPerformed

    void fastChk_actionPerformed(ActionEvent e) {
        doc.set_fast(fastChk.isSelected());
    }//ModelSettings.fastChk_actionPerformed

}//ModelSettings
