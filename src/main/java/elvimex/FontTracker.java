/*
 * Records the font selected in a FontChooser each time an action event arrives; getSelectedFont
 * returns the last captured font, or null before any event.
 */
package elvimex;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FontTracker implements ActionListener {
    private FontChooser m_chooser;
    private Font        m_font;
    
    public FontTracker(FontChooser chooser) {
    	m_chooser = chooser;
    }
    
    public void actionPerformed(ActionEvent e) {
    	m_font = m_chooser.getSelectedFont();
    }
    
    public Font getSelectedFont() {
    	return m_font;
    }
}
