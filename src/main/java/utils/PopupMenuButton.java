package utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * Base for button to which we add a popup menu containing menu items described by a String-array
 * of menu-names and an array of ImageIcons.
 */
public abstract class PopupMenuButton extends JButton implements ActionListener {

    protected JPopupMenu popup;
    protected String name;
    protected JMenuItem[] menuItems;
    protected JMenu radioMenu;
    protected ButtonGroup radioGroup;
    protected JRadioButtonMenuItem[] radioItems;

    /**
     * @param title the title used for the button
     */
    protected PopupMenuButton(String title) {
        super(title);
        name = title;

        popup = new JPopupMenu(name);
        // The popup opens aligned with the button's bottom-left corner.
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                popup.show(PopupMenuButton.this, 0, PopupMenuButton.this.getSize().height);
            }
        });
    }

    protected PopupMenuButton(String title, String iconName) {
        this(title);
        ImageIcon icon = null;
        setIcon(icon);
    }

    protected JPopupMenu getPopupMenu() {
        return popup;
    }

    /**
     * adds a set of AbstractButton instances as menu items. For example, these can be JRadioButtonMenuItem or
     * JCheckBoxMenuItem instances.
     */
    public void addItems(ActionListener listener, AbstractButton[] items) {
        // Each button gets the given listener and is appended after the items already in the
        // popup.
        for (int i = 0; i < items.length; i++) {
            items[i].addActionListener(listener);
            popup.add(items[i]);
        }
    }

    /**
     * adds a set of JMenuItem instances as the menu items, with the labels and icons found in the String-array
     * <code>items</code>. After calling this method, the array <code>menuItems</code> can be used to reach these menu-item instances.
     */
    public void addNewItems(String[] items, ImageIcon[] icons) {
        // icons must have at least as many entries as items; a null entry gives an item without an
        // icon. Earlier items stay in the popup, but menuItems then refers only to the new ones.
        menuItems = new JMenuItem[items.length];
        for (int i = 0; i < items.length; i++) {
            if (icons[i] != null) {
                menuItems[i] = new JMenuItem(items[i], icons[i]);
            } else {
                menuItems[i] = new JMenuItem(items[i]);
            }
            menuItems[i].addActionListener(this);
            popup.add(menuItems[i]);
        }
    }

    /**
     * Adds a set of JCheckBoxMenuItem instances as the menu items, with the labels found in <code>items</code>.
     * After calling this method, the array <code>menuItems</code> can be used to reach these menu-item instances.
     */
    public void addNewCheckboxItems(String[] items) {
        // The array is created as JCheckBoxMenuItem, so the state accessors below act on these
        // entries.
        menuItems = new JCheckBoxMenuItem[items.length];
        for (int i = 0; i < items.length; i++) {
            menuItems[i] = new JCheckBoxMenuItem(items[i]);

            menuItems[i].addActionListener(this);
            popup.add(menuItems[i]);
        }
    }

    /**
     * Adds a set of JRadioButtonMenuItem instances as the menu items, with the labels found in <code>items</code> and
     * ensuring only one of the items is active at a time. After calling this method, the array <code>radioItems</code>
     * can be used to reach these menu-item instances.
     *
     * @param label the label to be used for the submenu with the radio items
     * @param items the labels to be used for the radio menu items
     */
    public void addRadioItems(String label, String[] items) {
        radioMenu = new JMenu(label);
        ButtonGroup radioGroup = new ButtonGroup();

        radioItems = new JRadioButtonMenuItem[items.length];
        for (int i = 0; i < items.length; i++) {
            // The first radio item starts out selected.
            radioItems[i] = new JRadioButtonMenuItem(items[i], (i == 0));
            radioItems[i].addActionListener(this);
            radioGroup.add(radioItems[i]);
            radioMenu.add(radioItems[i]);
        }
        popup.add(radioMenu);
    }

    /**
     * Sets the state of the menu item at index <code>i</code> if it is a check box menu item; other items are
     * left unchanged.
     */
    public void setItemState(int i, boolean b) {
        // Call this after addNewItems or addNewCheckboxItems; only indexes past the end are
        // ignored.
        if (i >= menuItems.length) {
            return;
        }
        if (menuItems[i] instanceof JCheckBoxMenuItem) {
            ((JCheckBoxMenuItem) menuItems[i]).setState(b);
        }
    }

    /**
     * Returns the state of the menu item at index <code>i</code> if it is a check box menu item, otherwise false.
     */
    public boolean getItemState(int i) {
        // Indexes past the end, and non-checkbox items, read as false.
        if (i >= menuItems.length) {
            return false;
        }
        if (menuItems[i] instanceof JCheckBoxMenuItem) {
            return ((JCheckBoxMenuItem) menuItems[i]).getState();
        }
        return false;
    }

    /**
     * Obtains the index of the menu item of this button's radio submenu that is selected.
     *
     * @return the index of the radio menu item that is selected (i.e., its <code>isSelected()</code> returns true). Returns 0
     * if none is selected.
     */
    public int getRadioSelection() {
        // Call this after addRadioItems. A result of 0 is returned both when the first item is
        // selected and when none is.
        for (int i = 0; i < radioItems.length; i++) {
            if (radioItems[i].isSelected()) {
                return i;
            }
        }
        return 0;
    }
}
