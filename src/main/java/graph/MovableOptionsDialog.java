/*
 * Modal dialog that edits a movable panel's background colour, opacity and border, and offers
 * deletion when the panel allows it. Toggling the opaque or border check box changes the panel at
 * once and stores the choice in the application preference properties, under keys the panel
 * supplies. A colour picked for the background updates only the panel and the button swatch.
 * Delete closes the panel and then disposes the dialog. MovablePanel.showOptions creates it and
 * centers it on the screen.
 */
package graph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.border.Border;

import elvimex.ButtonDialog;
import elvimex.ElviMex;
import elvimex.PreferencesDialog;
import elvimex.Util;
import elvimex.cn;

/**
 * sets background, opaque and border options for a MovablePanel
 *
 */
public class MovableOptionsDialog extends ButtonDialog implements ActionListener, ItemListener {

    MovablePanel mp;
    Color curColor;
    JButton backgroundButton = new JButton(cn.backgroundStr);
    JButton deleteButton = new JButton(cn.deleteStr);
    String name;
    JCheckBox opaqueCb = new JCheckBox(cn.opaqueStr);
    JCheckBox borderCb = new JCheckBox(cn.borderStr);
    JPanel centerPanel = new JPanel();
    /**
     * Application-wide preferences; the check box handlers write straight into its props.
     */
    PreferencesDialog prefs = ElviMex.app.prefs;

    public MovableOptionsDialog(MovablePanel mp) throws HeadlessException {
        super(ElviMex.app, Util.convertToDisplay(mp.getName()));
        this.mp = mp;
        name = Util.convertToDisplay(mp.getName());
        setSize(360, 120);
        setModal(true);
        // The current colour seeds both the button swatch and the initial choice in the colour
        // chooser.
        this.curColor = mp.getBackground();
        String borderStr = mp.getBorderStr();
        boolean hasBeenSet = prefs.getAsBoolean(borderStr, true);
        backgroundButton.setBackground(curColor);
        centerPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        centerPanel.add(backgroundButton);		
        centerPanel.add(opaqueCb);
        // The listeners are attached before setSelected, so selecting a box below already fires
        // itemStateChanged, which re-applies the panel's current state and writes it to the
        // preferences.
        opaqueCb.addItemListener(this);
        borderCb.addItemListener(this);
        borderCb.setSelected(mp.getBorder() != null);
        opaqueCb.setSelected(mp.isOpaque());
        // The colour button is usable only while the panel is opaque, because a transparent panel
        // does not paint its background.
        backgroundButton.setEnabled(mp.isOpaque());
        centerPanel.add(borderCb);
        // The delete button exists only for panels with canDelete set, matching what closePanel
        // will actually remove.
        if (mp.canDelete) {
            centerPanel.add(deleteButton);
            deleteButton.addActionListener(this);
        }
        backgroundButton.setMinimumSize(new Dimension(60, 23));
        backgroundButton.addActionListener(this);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(centerPanel, BorderLayout.CENTER);
        // pack resizes the dialog to its preferred size, replacing the earlier setSize.
        pack();

    }

    public void itemStateChanged(ItemEvent ie)  {
        if (ie.getSource() == opaqueCb) {
            boolean opaque = opaqueCb.isSelected();
            mp.setOpaque(opaque);
            String bgOpaqueStr = mp.getOpaqueStr();
            // Stored as the string "true" or "false" under the panel's opacity key; the colour
            // button is then enabled to match.
            prefs.props.setProperty(bgOpaqueStr, opaque ? "true" : "false");
            backgroundButton.setEnabled(mp.isOpaque());
        } else if (ie.getSource() == borderCb) {
            String borderStr = mp.getBorderStr();
            if (borderCb.isSelected()) {
                Border blackline = BorderFactory.createLineBorder(Color.black);
                mp.setBorder(blackline);
                prefs.props.setProperty(borderStr, "true");
            }
            else {
                mp.setBorder(null);
                prefs.props.setProperty(borderStr, "false");
            }
        }
        mp.repaint();
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == backgroundButton) {
            // showDialog returns null when the chooser is cancelled, and the old colour is then
            // kept.
            Color newColor = JColorChooser.showDialog(this, "Choose Color for " + name, curColor);
            if (newColor != null) {
                curColor = newColor;
                backgroundButton.setBackground(curColor);
                mp.setBackground(curColor);
            }
            repaint();
        } else if (ae.getSource() == deleteButton) {
            // closePanel hides the panel and removes it from its parent; dispose then closes this
            // modal dialog.
            mp.closePanel();
            dispose();
        }
    }
}
