/*
 * A JButton holding a vector of doubles and a colour index; setForegroundColor only records the
 * colour and does not apply it.
 */
package elvimex;

import java.awt.Color;
import java.util.Vector;

import javax.swing.JButton;

class DataButton extends JButton
{
    public Vector<Double> vec;
    public int colorIdx;
    public Color foregroundColor;

    public DataButton(String name, Vector<Double> vec)
    {
        super(name);
        this.vec = vec;
    }
    public void setForegroundColor(Color color)
    {
        foregroundColor = color;
    }
}
