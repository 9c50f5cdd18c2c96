/*
 * Shows one font preference as a Choose button next to a text area holding the font's storage
 * string. The value is kept in the inherited Properties under the item's full name. init loads the
 * stored string or falls back to the default. The chooser listener updates the current font and
 * value and marks the item changed, and applyChange writes the current value back. curValue and
 * curFont are kept in step through Convert's storage-string format.
 */
package elvimex;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JTextArea;

import utils.Convert;

public class FontPrefItem extends PrefItem {
    String defaultValue;
    String curValue;
    Font curFont;
    Font dialogFont = new Font("Dialog", Font.PLAIN, 14);
    
    private JTextArea textArea = new JTextArea();
    private JButton chooseButton = new JButton();
        
    public FontPrefItem(Properties props, String category, String name,
            String defaultValue, String title) {
        super(props, category, name);
        this.defaultValue = defaultValue;
        setLayout(new FlowLayout(FlowLayout.LEFT));
        chooseButton.setText(cn.chooseStr);
        chooseButton.addActionListener(new MyActionListener());
        // The text area takes the button's preferred height at a fixed width of 120 pixels.
        Dimension d = chooseButton.getPreferredSize();
        textArea.setMinimumSize(new Dimension(120,d.height));
        textArea.setPreferredSize(new Dimension(120,d.height));
        textArea.setText(title);
        textArea.setBorder(BorderFactory.createEtchedBorder());
        setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), title));
        
        this.add(chooseButton, null);
        this.add(textArea, null);
        putDefault();
    }
    
    public Dimension getMaximumSize() {
        return new Dimension(300,50);
    }


    public void setChanged() {
        super.setChanged();
        // The button is red while the inherited changed flag is set and black otherwise. The row
        // is then revalidated and repainted so the new color shows at once.
        if (changed) {
            chooseButton.setForeground(Color.red);
        } else {
            chooseButton.setForeground(Color.black);
        }
        this.validate();
        this.repaint();
    }
    
    class MyActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            Font font = FontChooser.showDialog((Component)null,
                    "Font", curFont);  
            // A null result leaves the font, value and changed state as they were. Otherwise the
            // text area shows the new storage string in the chosen font.
            if (font != null) {
                curFont = font;
                textArea.setFont(curFont);
                curValue = Convert.getFontStorageString(font);
                textArea.setText(curValue);
                setChanged();
            }
        }
    }
 
    public void init() {
    	curValue = props.getProperty(fullname); 
        // With no stored value, the default is used and written back, so the property exists
        // afterwards.
        if (curValue == null) {
            curValue = defaultValue;    
            putDefault();   // Save the default value in the props.
        }
        curFont = Convert.parseFont(curValue);
        // init shows the text in the fixed dialog font, while the chooser listener shows it in the
        // chosen font.
        textArea.setFont(dialogFont);
        String s = Convert.getFontStorageString(curFont);
        textArea.setText(s);
   }
    
    public void putDefault() {
        props.setProperty(fullname,defaultValue); 
    }
 
    /**
     * Derived from curFont, so it returns the parsed font's storage string rather than the raw
     * stored text.
     */
    public String getGuiValue() {
        return Convert.getFontStorageString(curFont);
    }
    
    public void applyChange() {
        props.setProperty(fullname,curValue);
        super.applyChange();
    }
	
}
