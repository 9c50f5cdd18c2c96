/*
 * Builds a left-aligned row of three image checkboxes that control a histogram panel. Clicks go to
 * the inner checkbox class, which compares the event source with the three fields and forwards the
 * state to the HistogramPanel: multicolor mode, grid, or showing and hiding a color wheel chooser.
 * The panel takes its background from the histogram and passes it on to the grid and multicolor
 * checkboxes.
 */
package elvimex;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

import utils.ColorWheelChooser;
import utils.ImageCheckbox;

class NorthPanel extends JPanel {
    public NorthPanel(HistogramPanel hist) {
        super();
        tk = Toolkit.getDefaultToolkit();

        // The checkboxes are created before the background is set, so the setBackground call below
        // also recolors them.
        multiColorCheckbox = new MyImageCheckbox(tk.getImage(getClass().getResource("resource/multiColorButton.gif")));
        gridCheckbox = new MyImageCheckbox(tk.getImage(getClass().getResource("resource/gridButton.gif")));
        colorButton = new MyImageCheckbox(tk.getImage(getClass().getResource("resource/colorWheelButton.gif")));
        
        this.hist = hist;
        this.setBackground(hist.histBackground);
        setLayout(new FlowLayout(FlowLayout.LEFT));
        add(colorButton);
        add(gridCheckbox);
        add(multiColorCheckbox);
    }
    
    public void setBackground(Color col) {
        super.setBackground(col);
        
        // Guards against setBackground calls made before the checkboxes exist, such as during
        // superclass construction.
        if (gridCheckbox != null) {
            gridCheckbox.setBackground(col);
        }
        if(multiColorCheckbox != null) {
            multiColorCheckbox.setBackground(col);
        }
        invalidate();
        repaint();
    }
    
    class MyImageCheckbox extends ImageCheckbox implements MouseListener {
        public MyImageCheckbox(Image image) {
            super (image);
            addMouseListener(this);
        }
        
        public void mouseClicked(MouseEvent e) {
            super.mouseClicked(e);
            // Each checkbox registers itself as its own mouse listener, so the source is this
            // item; the comparisons pick which histogram feature it controls.
            ImageCheckbox source = (ImageCheckbox)e.getSource();
            
            if (source.equals(multiColorCheckbox)) {
                source.getState();
                hist.setMultiColor(multiColorCheckbox.getState());
            }
            else if (source.equals(gridCheckbox)) {
                hist.setGrid(gridCheckbox.getState());
            }
            else if (source.equals(colorButton)) {
                boolean state = colorButton.getState();
                if(state) {
                    // The chooser is created on the first press and reused afterwards, so it
                    // starts with the histogram colors current at that first press.
                    if(cwc == null)
                        cwc = new ColorWheelChooser(hist, hist.histBackground, hist.histForeground, hist.histTextColor, hist.histGridColor);
                    cwc.setVisible(true);
                }
                else {
                    if(cwc != null)
                        cwc.setVisible(false);
                }
            }
        }
    }
    
    public ColorWheelChooser cwc = null;
    private HistogramPanel hist;
    private Toolkit tk = Toolkit.getDefaultToolkit();
    private MyImageCheckbox multiColorCheckbox;
    private MyImageCheckbox gridCheckbox;
    public MyImageCheckbox colorButton;
}
