/*
 * A preference row that lets the user opt into a custom directory. A checkbox shows or hides a
 * choose button and a path label. The choice is stored under two property keys built from the
 * item's full name: one suffixed "Enabled", holding "true" or "false", and one suffixed "Dir",
 * holding the path. init() loads the widgets from the properties and applyChange() writes them
 * back.
 */
package elvimex;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class DirPrefItem extends PrefItem implements ActionListener, ItemListener {
    String defaultDir = null;
    String chooseDir = null;

    JButton button = new JButton(cn.chooseStr);
    JCheckBox customCb = new JCheckBox();
    JLabel pathLabel = new JLabel(cn.emptyStr);

    /**
     * The chosen directory, or null when none is chosen; it is persisted only when not null.
     */
    String _directory = null;

    private final static String enabledStr = "Enabled";
    private final static String directoryStr = "Dir";

    public DirPrefItem(Properties props, String category, String name, String defaultDir) {

        super(props, category, name);

        this.defaultDir = defaultDir;
        this.setLayout(new FlowLayout(FlowLayout.LEFT));

        customCb.setText(Util.convertToDisplay(name));

        // add the components
        add(customCb);
        add(button);
        customCb.setSelected(false);
        button.setVisible(false);
        add(pathLabel);
        pathLabel.setVisible(false);

        // set default values
        putDefault();
        // add listeners
        button.addActionListener(this);
        customCb.addItemListener(this);
    }

    /**
     * The path label turns red while there is an unapplied change and black otherwise.
     */
    public void setChanged() {
         super.setChanged();

         if (changed) { // set indication color
             pathLabel.setForeground(Color.red);
         } else {
             pathLabel.setForeground(Color.black);
         }
    }

    /**
     * Shows the button and the label only while the box is checked; validate() makes the row lay
     * itself out again.
     */
    public void itemStateChanged(ItemEvent ie) {

        boolean isSelected = customCb.isSelected();
        pathLabel.setVisible(isSelected);
        button.setVisible(isSelected);
        // to update the change
        validate();
    }

    /**
     * Case-insensitive match on ".gif" or ".jpg", so "A.JPG" gives true; null gives false.
     */
    protected boolean hasIconSuffix(String s) {
        if (s == null) return false;
        String arg = s.toLowerCase();
        if (arg.endsWith(".gif"))  {
          return true;
        }
        if (arg.endsWith(".jpg")) {
          return true;
        }
        return false;
    }

    /**
     * The user picks a file, not a folder. The dialog opens in the last directory if there is one,
     * and the method returns null on cancel.
     */
    protected File getFolder()  {
        // Mac OS X only: let the file dialog treat packages like directories
        System.setProperty("com.apple.macos.use-file-dialog-packages", "true");
        FileDialog f = new FileDialog(new Frame(),
                                      cn.chooseCustomIconsDirectoryStr,
                                      FileDialog.LOAD);
        if (_directory != null) {
            f.setDirectory(_directory);
        }
        f.setVisible(true);
        if (f.getFile() != null) {
            String filename = f.getFile();
            return new File(f.getDirectory() + File.separator + filename);
        }
        return null;
    }
    /**
     * Keeps the parent directory of the picked file. On cancel, the path is cleared and the box
     * unchecked, which also hides the button. Either way the item is marked changed.
     */
    public void actionPerformed(ActionEvent ae) {

        if (ae.getSource() == button) {
            boolean isSelected = false;
            File dir = getFolder();
            if (dir != null) {
                isSelected = true;
                File parent = dir.getParentFile();
                pathLabel.setText(parent.getAbsolutePath());
                pathLabel.validate();
                 // keep the directory containing the chosen file
                _directory = dir.getParentFile().getAbsolutePath();
            } else {
                pathLabel.setText("");
                pathLabel.validate();
                _directory = null;
            }
            customCb.setSelected(isSelected);
            pathLabel.setVisible(isSelected);
            button.setVisible(isSelected);

            changed = true; //to indicate change
            setChanged();
        }
    }

    /**
     * A missing Enabled value writes the default instead. Dir is read only when Enabled equals
     * "true", ignoring case.
     */
    public void init() {
        String value = (String)props.get(fullname + enabledStr);
        boolean isSelected = false;
        if (value != null) { // no stored value yet when null
            if (value.equalsIgnoreCase("true")) {
                isSelected = true;
                _directory = (String)props.get(fullname + directoryStr);
                pathLabel.setText(_directory);
            }
        } else {
            putDefault();
        }
        customCb.setSelected(isSelected);
        pathLabel.setVisible(isSelected);
        button.setVisible(isSelected);
    }

    public void putDefault() {

        props.put(fullname + enabledStr, "false");
    }

    public String getGuiValue() {
        return _directory;
    }

    /**
     * When no directory is chosen, any Dir value already stored stays in place.
     */
    public void applyChange() {

        props.put(fullname + enabledStr, customCb.isSelected() ? "true" : "false");

        if (_directory != null) {
            props.put(fullname + directoryStr, _directory);
        }
        super.applyChange();
    }
} // class DirPrefItem
