/*
 * Builds a font picker from a list of the installed font families, a size spinner and bold and
 * italic boxes. Every change to any of them rebuilds the sample label's font through
 * getSelectedFont. showDialog puts a chooser in an application-modal dialog and waits until the
 * dialog closes. It then returns whatever a FontTracker, registered on OK, reports. Pressing OK
 * both notifies the tracker and disposes the dialog.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * Picks a font: family, size, bold and italic, with a sample line.
 */
public class FontChooser extends JComponent {

    private JList<String> familyList;
    private JSpinner sizeSpinner;
    private JCheckBox boldBox = new JCheckBox("Bold");
    private JCheckBox italicBox = new JCheckBox("Italic");
    private JLabel sample = new JLabel("AaBbCc 0123");

    public FontChooser(Font initial) {
        String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        familyList = new JList<String>(families);
        familyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Sizes run from 4 to 200 points in steps of 1, starting at 12 when no initial font is
        // given.
        sizeSpinner = new JSpinner(new SpinnerNumberModel(12, 4, 200, 1));
        if (initial != null) {
            // A family that is not installed leaves the list with no selection, and
            // getSelectedFont then falls back to SansSerif. The true scrolls the list to the
            // match.
            familyList.setSelectedValue(initial.getFamily(), true);
            sizeSpinner.setValue(initial.getSize());
            boldBox.setSelected(initial.isBold());
            italicBox.setSelected(initial.isItalic());
        }
        // These listeners are added after the initial values are set, so those settings do not
        // each redraw the sample; the call at the end of the constructor does it once.
        familyList.addListSelectionListener(e -> updateSample());
        sizeSpinner.addChangeListener(e -> updateSample());
        boldBox.addActionListener(e -> updateSample());
        italicBox.addActionListener(e -> updateSample());

        JPanel styles = new JPanel(new FlowLayout(FlowLayout.LEFT));
        styles.add(new JLabel("Size"));
        styles.add(sizeSpinner);
        styles.add(boldBox);
        styles.add(italicBox);
        JPanel south = new JPanel(new BorderLayout());
        south.add(styles, BorderLayout.NORTH);
        south.add(sample, BorderLayout.SOUTH);
        setLayout(new BorderLayout());
        add(new JScrollPane(familyList), BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
        updateSample();
    }

    private void updateSample() {
        sample.setFont(getSelectedFont());
    }

    public Font getSelectedFont() {
        String family = familyList.getSelectedValue();
        if (family == null) family = Font.SANS_SERIF;
        // The style flags are ORed together. Bold with italic gives Font.BOLD | Font.ITALIC, which
        // is 1 | 2 = 3, and neither gives 0, which is Font.PLAIN.
        int style = (boldBox.isSelected() ? Font.BOLD : 0) | (italicBox.isSelected() ? Font.ITALIC : 0);
        // The spinner model holds its value as a boxed number, so it is read through Number.
        return new Font(family, style, ((Number) sizeSpinner.getValue()).intValue());
    }

    /**
     * Shows a modal chooser and returns the font picked, or null if the dialog was cancelled.
     */
    public static Font showDialog(Component parent, String title, Font initial) {
        FontChooser chooser = new FontChooser(initial);
        final FontTracker tracker = new FontTracker(chooser);
        // With no parent the dialog has no owner, and setLocationRelativeTo(null) centres it on
        // the screen.
        java.awt.Window owner = parent == null ? null : SwingUtilities.getWindowAncestor(parent);
        final JDialog dlg = new JDialog(owner, title, java.awt.Dialog.ModalityType.APPLICATION_MODAL);
        JButton ok = new JButton("OK");
        JButton cancel = new JButton("Cancel");
        ok.addActionListener(tracker);
        ActionListener close = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dlg.dispose();
            }
        };
        ok.addActionListener(close);
        cancel.addActionListener(close);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(cancel);
        buttons.add(ok);
        dlg.getContentPane().add(chooser, BorderLayout.CENTER);
        dlg.getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter anywhere in the dialog presses OK.
        dlg.getRootPane().setDefaultButton(ok);
        dlg.setSize(400, 360);
        dlg.setLocationRelativeTo(parent);
        // For a modal dialog this call blocks until OK, Cancel or the window's close button ends
        // it.
        dlg.setVisible(true);
        return tracker.getSelectedFont();
    }
}
