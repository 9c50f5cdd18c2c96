/*
 * Lets the user enter a name and registration number, re-checks the pair on every edit, and saves
 * it when OK is pressed. Each edit in either field runs changedUpdate, which calls
 * Registration.isValid(name, number); that call fills Registration's static test state and decides
 * whether OK is enabled. Pressing OK copies that test state into the live registration with
 * setRegistration, and only then does write persist it. On Mac, the copy and paste keystrokes on
 * both fields are rebound to actions that act only while that field has focus.
 */
package elvimex;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * One listener object serves both buttons and both field documents, so actionPerformed tells
 * events apart by comparing the event source with each button.
 */
public class RegisterDialog extends ButtonDialog implements ActionListener, DocumentListener {

    /** Creates the registration dialog.
     */
    public RegisterDialog(ElviMex frame, Registration reg) {
        super(frame, cn.registerStr);
        
        this.reg = reg;
        
        addButton(okButton);
        addButton(cancelButton);
        getContentPane().add(nameLabel);
        getContentPane().add(name);
        getContentPane().add(numberLabel);
        getContentPane().add(number);
        getContentPane().add(statusLabel);
        getContentPane().add(status);
        
        // The components were added in label/field order, row by row, so makeCompactGrid below can
        // place them as a 3 x 2 grid of name, number and status rows.
        getContentPane().setLayout(new SpringLayout());
        
        setResizable(false);
        setSize(440,170);
        
        cancelButton.addActionListener(this);
        
        name.getDocument().addDocumentListener(this);
        // The document listener is attached before the text is set, so this prefill already fires
        // insertUpdate and runs the validation and status update. A field stays empty unless the
        // live pair is valid.
        name.setText(reg.isPairValid(false) ? reg.getUserName() : "");
        nameLabel.setLabelFor(name);
        
        number.getDocument().addDocumentListener(this);
        number.setText(reg.isPairValid(false) ? reg.getNumber() : "");
        numberLabel.setLabelFor(number);
        
        okButton.addActionListener(this);
        // This sets the starting enabled state from the live registration (pair valid and not
        // expired), overriding whatever the prefill's document events set.
        okButton.setEnabled(reg.isValid());
        
        //Lay out the panel.
        SpringUtilities.makeCompactGrid(getContentPane(),
                                        ROWS, COLUMNS,
                                        PAD, PAD,       //initX, initY
                                        PAD, PAD);      //xPad, yPad

        //-- Mac Paste Fix
        if (ElviMex.isRunningOnMac()) {
            // The menu shortcut mask is the platform's menu accelerator modifier, so on Mac these
            // strokes are Command+V and Command+C.
            KeyStroke pasteKeyStroke = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_V,
                                                          java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
            KeyStroke copyKeyStroke = KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_C,
                                                         java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx());
            {
                Action name_paste = new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        if (name.isFocusOwner()) {
                            name.paste();
                        }
                    }
                };
                Action name_copy = new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        if (name.isFocusOwner()) {
                            name.copy();
                        }
                    }
                };
                
                // Putting the strokes into the field's own input and action maps makes these
                // actions win over any inherited binding for the same strokes on this field.
                name.getInputMap().put(pasteKeyStroke, "Paste");
                name.getActionMap().put("Paste", name_paste);
                name.getInputMap().put(copyKeyStroke, "Copy");
                name.getActionMap().put("Copy", name_copy);
            }
            {
                Action number_paste = new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        if (number.isFocusOwner()) {
                            number.paste();
                        }
                    }
                };
                Action number_copy = new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        if (number.isFocusOwner()) {
                            number.copy();
                        }
                    }
                };
                
                number.getInputMap().put(pasteKeyStroke, "Paste");
                number.getActionMap().put("Paste", number_paste);
                number.getInputMap().put(copyKeyStroke, "Copy");
                number.getActionMap().put("Copy", number_copy);
            }
        }
    }
    
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == cancelButton) {
            dispose();
        } else if (event.getSource() == okButton) {
            // This must run before write: write checks and saves the live fields, and
            // setRegistration is what copies the pair last checked by changedUpdate into them.
            Registration.setRegistration();
            try {
                reg.write();
                dispose();
            } catch (Exception exception) {
                // On failure the dialog stays open, but the live registration in memory has
                // already been replaced by the new pair.
                JOptionPane.showMessageDialog(this,
                                              "Registration settings could not be saved.",
                                              "Registration Error",
                                              JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    public void changedUpdate(DocumentEvent event) {
	// isValid also stores the typed pair and its decoded expiry in Registration's test fields, and
	// status(true) reports on exactly that state. It does not check expiry, so an expired but
	// genuine pair enables OK while the status reads "Registration expired on ...".
	boolean enabled = reg.isValid(name.getText(), number.getText());
	okButton.setEnabled(enabled);
        status.setText(reg.status(true));
    }

    /**
     * Typing and deleting both route to the same check, so OK and the status follow every
     * keystroke.
     */
    public void insertUpdate(DocumentEvent event) {
        changedUpdate(event);
    }

    public void removeUpdate(DocumentEvent event) {
        changedUpdate(event);
    }
    
    // Variables that hold values
    
    private static final int   COLUMNS = 2;
    /**
     * Pixels of margin around the grid and gap between its cells.
     */
    private static final int   PAD = 8;
    /**
     * Three rows, one for each label/component pair.
     */
    private static final int   ROWS = 3;

    // Variables representing GUI components
    
    private final JButton cancelButton = new JButton(cn.cancelStr);
    private JTextField    name = new JTextField();
    private final JLabel  nameLabel = new JLabel(cn.nameStr + ":", JLabel.TRAILING);
    private JTextField    number = new JTextField();
    private final JLabel  numberLabel = new JLabel(cn.registrationNumberStr, JLabel.TRAILING);
    private final JLabel  statusLabel = new JLabel("Registration status: ");
    /**
     * Starts from the live registration; after the first edit the text shows the test state
     * instead.
     */
    private final JLabel  status = new JLabel(Registration.status(false));
    private final JButton okButton = new JButton(cn.okStr);
    
    // other variables
    
    private final Registration reg;
    
}
