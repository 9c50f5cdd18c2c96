/*
 * A preference row for a background colour and an opaque flag. The button shows the colour and
 * opens a colour chooser, the checkbox sets opacity, and the label turns red while changed is set.
 * Properties hold the colour string under fullname and "true" or "false" under fullname +
 * opaqueStr. init reads both keys, applyChange writes both, and putDefault resets both.
 */
package elvimex;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;

public class ColorPrefItem extends PrefItem implements ActionListener {

    /**
     * Stays null until init finds a stored colour or the user picks a colour or clears opacity;
     * getGuiValue converts it as it is.
     */
    Color bgColor;
    Color defaultBgColor;
    JButton button = new JButton();
    JCheckBox opaqueCb = new JCheckBox(cn.opaqueStr);
    JLabel myLabel = new JLabel();

    public ColorPrefItem(Properties props, String category, String name, Color defaultBgColor) {
        super(props, category, name);
        this.defaultBgColor = defaultBgColor;
        button.setBackground(defaultBgColor);
        this.setLayout(new FlowLayout(FlowLayout.LEFT));
        add(button);
        add(opaqueCb);
        opaqueCb.setSelected(true);
        myLabel = new JLabel(Util.convertToDisplay(name));
        add(myLabel);
        // Both default keys are written at construction, replacing values already stored under
        // them.
        putDefault();
        button.addActionListener(this);
        opaqueCb.addActionListener(this);
    }

    public void setChanged() {
        super.setChanged();
        if (changed) {
            myLabel.setForeground(Color.red);
        } else {
            myLabel.setForeground(Color.black);
        }
        repaint();
    }

    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == button) {
            // The chooser opens on the current colour and returns null on cancel, which leaves the
            // colour and the changed state as they were.
            Color newColor = JColorChooser.showDialog(
                            ColorPrefItem.this,
                            cn.chooseParametersBackgroundColorStr,
                            bgColor);
            if (newColor != null) {
                bgColor = newColor;
                button.setBackground(bgColor);
                setChanged();
                // The colour button is enabled only while the row is opaque.
                button.setEnabled(opaqueCb.isSelected());
            }
            repaint();
        } else if (ae.getSource() == opaqueCb) {
            if (!opaqueCb.isSelected()) {
                // Clearing opaque forces white; checking it again does not restore the earlier
                // colour.
                bgColor = Color.white;
                button.setBackground(bgColor);
            }
            setChanged();
            button.setEnabled(opaqueCb.isSelected());
        }
    }

    /**
     * The opaque flag is read back from props as well, and the checkbox follows it.
     */
    public void init() {
        String value = (String) props.get(fullname);
        if (value != null) {
            // defaultBgColor is passed to parseColor as the fallback colour.
            bgColor = Util.parseColor(value,defaultBgColor);
            button.setBackground(bgColor);
        } else {
            button.setBackground(defaultBgColor);
            putDefault();
        }
        String opaqueValue = (String) props.get(fullname + cn.opaqueStr);
        // The checkbox changes only when a flag is stored; otherwise it keeps its current state.
        if (opaqueValue != null) {
            opaqueCb.setSelected(Boolean.parseBoolean(opaqueValue));
            button.setEnabled(opaqueCb.isSelected());
        }
    }

    public void putDefault() {
        props.put(fullname + cn.opaqueStr ,"true");
        props.put(fullname, Util.colorToString(defaultBgColor));
    }

    public String getGuiValue() {
        return Util.colorToString(bgColor);
    }

    public void applyChange() {
        // The flag is written as "true" or "false", the same text init parses back with
        // Boolean.parseBoolean.
        props.put(fullname + cn.opaqueStr, opaqueCb.isSelected() ? "true" : "false");
        props.put(fullname, Util.colorToString(bgColor));
        super.applyChange();
    }

}
