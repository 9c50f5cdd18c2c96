/*
 * A left-aligned row of DataButtons for a HistogramPanel. addDataButton gives each new button the
 * first colour index the histogram reports as free. Clicking a button tells the histogram to
 * select the variable named by the button text and repaints its canvas. The first paint that finds
 * a button selects that first button's variable.
 */
package elvimex;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JPanel;

class DataPanel extends JPanel implements java.awt.event.ActionListener
{
    public DataPanel(HistogramPanel hist)
    {
        this.hist = hist;
        this.setLayout(new FlowLayout(FlowLayout.LEFT));
    }

    public void paint(Graphics g)
    {
        super.paint(g);
        // firstTime stays true until a paint finds at least one child, so the first button's
        // variable is selected once, on the first paint after a button exists.
        if(firstTime)
        {
            Component[] comps = getComponents();
            if(comps != null && comps.length > 0)
            {
                // The cast expects every child of this panel to be a DataButton.
                DataButton db = (DataButton) comps[0];
                hist.selectVariable(db.getText());
                hist.invalidate();
                firstTime = false;
            }
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        // No action command is set on the buttons, so it defaults to the label, the same text the
        // first paint passes to selectVariable.
        String str = e.getActionCommand();
        hist.selectVariable(str);
        hist.histCanvas.invalidate();
        hist.histCanvas.repaint();
    }

    public void setColors(Color background, Color foreground, Color textColor, Color gridColor)
    {
        // Only the current button's stored colour and the panel background change.
        if(curDataButton != null)
        {
            curDataButton.foregroundColor = foreground;
        }
        setBackground(background);
    }

    /**
     * Returns the first index the histogram reports as unused, or 0 when every colour is in use:
     * with four colours and 0 and 1 taken, it returns 2.
     */
    private int findColorIdx()
    {
        int idx = 0;
        for(idx=0; idx < hist.colors.size(); idx++)
        {
            if(hist.colorIsUsed(idx) == false)
            {
                return idx;
            }
        }
        return 0;
    }

    public DataButton addDataButton(String name, Vector<Double> vec)
    {
        int colorIdx = findColorIdx();
        if(colorIdx >= hist.colors.size())
            colorIdx = colorIdx % hist.colors.size();
        Color foregroundColor = hist.colors.elementAt(colorIdx);
        DataButton db = new DataButton(name,vec);
        db.setBackground(hist.buttonBackgroundColor);
        db.setFont(hist.font);
        db.setForegroundColor(foregroundColor);
        db.colorIdx = colorIdx;
        db.addActionListener(this);
        add(db);
        return db;
    }

    private boolean firstTime = true;
    public DataButton curDataButton;
    private HistogramPanel hist;
}
