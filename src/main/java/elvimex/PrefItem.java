/*
 * Base panel for one preference stored under "category.name" in a shared Properties object.
 * Subclasses supply getGuiValue; setChanged compares it with the stored value, and applyChange
 * notifies the listeners registered for the full name when the two differ.
 */
package elvimex;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JPanel;

public abstract class PrefItem extends JPanel implements ActionListener {

    Properties props;
    String category;
    String name;
    String fullname;
    protected boolean changed = false;
    protected Font defaultFont = new Font("Dialog", Font.PLAIN, 16);
    protected Font italicFont = new Font("Dialog", Font.ITALIC, 16);

    public PrefItem(Properties props, String category, String name) {
        this.props = props;
        this.category = category;
        this.name = name;
        fullname = category + "." + name;
        setLayout(new FlowLayout(FlowLayout.LEFT));
        // Registers the full name with the notifier when the item is built.
        ElviMex.app.notifier.addPrefEvent(fullname, true);
    }

    public void init() {}

    public void putDefault() {}

    public void actionPerformed(ActionEvent ae) {
        setChanged();
    }

    public String getCurValue() {
        return (String) props.get(fullname);
    }

    public abstract String getGuiValue();

    public void setChanged() {
        String cur = getCurValue();
        String gui = getGuiValue();
        // If either value is null, changed keeps its previous value.
        if (cur != null && gui != null)
            changed = !gui.equals(cur);
        repaint();
    }

    public boolean getChanged() {
        return changed;
    }

    public void applyChange() {
        // Listeners are notified but props is not written here; setChanged then clears changed
        // only if the stored value now matches the GUI.
        if (changed)
            ElviMex.app.notifier.notifyAllListeners(this, fullname);
        setChanged();
    }
}
