package elvimex;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog that asks for a script name, either a new one or a new name for an existing script.
 * The caller reads the result from ta after the dialog closes.
 */
public class EnterNewNameDialog extends JDialog implements ActionListener{
    public JTextField ta         = new JTextField();
    JPanel   buttonPanel         = new JPanel();
    JButton  cancelButton        = new JButton("Cancel");
    JButton   okButton           = new JButton("OK");

    public EnterNewNameDialog(String renameScript){
        super();
        setModal(true);
        setSize(400,100);
        setLayout(new BorderLayout());
        // A null renameScript means a new script is being named.
        if (renameScript != null)
            setTitle("Rename " + renameScript + " to: ");
        else
            setTitle("Enter name for new script: ");
        add(ta,BorderLayout.CENTER);
        add(buttonPanel,BorderLayout.SOUTH);
           buttonPanel.add(cancelButton);
           buttonPanel.add(okButton);

        // Pressing Enter in the field, OK or Cancel all close the dialog.
        ta.addActionListener(this);
        cancelButton.addActionListener(this);
        okButton.addActionListener(this);


    }
    public void actionPerformed(ActionEvent ae){

        // Only Cancel clears the field, so the caller sees an empty string. Enter and OK keep the
        // typed text.
        if (ae.getSource() == cancelButton) 
            ta.setText("");
        dispose();
    }
}
