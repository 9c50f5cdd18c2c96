/*
 * Holds a text pane in a panel that, when wrapping, reports a preferred width of 1 so its parent
 * can size it narrower than its content; turning wrap off restores the natural preferred width.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTextPane;

class WrapPanel extends JPanel {
    private boolean wrap = true;

    public WrapPanel (JTextPane textPane, boolean wrap) {
        super(new BorderLayout());
        this.wrap = wrap;
        this.add(textPane, BorderLayout.CENTER);
    }

    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        if ( wrap  ) {
            // Only the width is overridden; the preferred height from the text pane is kept.
            d.width = 1;
        }
        return d;
    }

    public void setWrap (boolean wrap) {
        this.wrap = wrap;
        Container con = getParent();
        if ( con != null ) {
            // Invalidating before validating makes the parent lay out again and read the new
            // preferred width.
            con.invalidate();
            con.validate(); // force the change to take effect.
        }
    }

    public boolean getWrap () {
        return this.wrap;
    }
}
