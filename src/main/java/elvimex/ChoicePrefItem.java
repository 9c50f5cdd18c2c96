/*
 * A preference row made of a label and a combo box over a fixed list of strings, stored in the
 * shared Properties under fullname. init shows the stored value, writing the default first if none
 * is stored. applyChange writes the selection back, and setChanged colours the label red while
 * changed is set.
 */
package elvimex;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class ChoicePrefItem extends PrefItem {

    String defaultValue;
    String value;
    String[] choices;
    JComboBox cb;
    JLabel myLabel;

    public ChoicePrefItem(Properties props, String category, String name, String defaultValue, String[] choices) {
        super(props, category,name);
        this.defaultValue=defaultValue;
        this.choices = choices;
        cb = new JComboBox(choices);
        cb.setMaximumSize(new Dimension(120,40));
        myLabel = new JLabel(Util.convertToDisplay(name));
        add(myLabel);
        add(cb);
        // Writes the default into props at construction, replacing any value already stored under
        // fullname.
        putDefault();
        this.setMaximumSize(new Dimension(240, 40));
        cb.addActionListener(this);
    }

    public void setChanged() {
        super.setChanged();
        if (changed) {
            myLabel.setForeground(Color.red);
        } else {
            myLabel.setForeground(Color.black);
        }
    }

    /**
     * The new combo box gets no maximum size, unlike the one made in the
     * constructor.
     */
    public void setChoices(String[] choices) {
        this.choices = choices;
        remove(cb);
        // The old box is removed first, so the row keeps a single combo box, and the new one needs
        // this listener again.
        cb = new JComboBox(choices);
        add(cb);
        cb.addActionListener(this);
    }

    public void init() {
        String value = (String) props.get(fullname);
        if (value != null) {
            cb.setSelectedItem(value);
        } else {
            // A missing entry is filled with the default, so props and the box agree afterwards.
            putDefault();
            cb.setSelectedItem(defaultValue);
        }
    }

    public void putDefault() {
        props.put(fullname, defaultValue);
    }

    public String getGuiValue() {
        return (String) cb.getSelectedItem();
    }

    public void applyChange() {
        String value = (String) cb.getSelectedItem();
        props.put(fullname, value);
        super.applyChange();
    }

}
