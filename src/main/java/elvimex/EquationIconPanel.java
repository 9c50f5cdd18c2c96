/*
 * Abstract fixed-size panel that paints an equation image supplied by a subclass. The image is
 * shrunk by the application's content scale factor. Minimum, preferred and maximum sizes all equal
 * the scaled base dimension, so layouts keep the panel at that size. A base font size feeds the
 * title and body fonts, which can be rescaled without changing that base.
 */
package elvimex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

public abstract class EquationIconPanel extends JPanel{

    private int fontSize                  = 12;
    protected Font titleFont     = new Font("Dialog", Font.BOLD, fontSize);
    protected Font bodyFont      = new Font("Dialog", Font.PLAIN, fontSize);
    protected MutableAttributeSet                    attributes     = new SimpleAttributeSet();
    
    
    protected BufferedImage bimage=null;
    /**
     * Unscaled base size. At scale 2 it becomes 100x13, because 12.5 rounds up.
     */
    protected Dimension dim = new Dimension(200,25);
    protected Document        doc;
    
    //=====================================================
    public EquationIconPanel(Document doc){
        this.doc = doc;
        setForeground(Color.blue);
    }
    //=====================================================
    public void setFontSize(int size){
        fontSize = size;
        titleFont     = new Font("Dialog", Font.BOLD, size);
        bodyFont      = new Font("Dialog", Font.PLAIN, size);
        
    }

    /**
     * Multiplies the stored base size without changing it, so repeated calls do not compound. With
     * base 12, a scale of 1.5 gives 18-point fonts.
     */
    public void scaleFontSize(double scale){
        
        titleFont = new Font("Dialog", Font.BOLD, (int) Math.round(scale*fontSize));
        bodyFont = new Font("Dialog", Font.PLAIN, (int) Math.round(scale*fontSize));
    }
    
    
    
    //=====================================================
    public int getFontSize(){
        return fontSize;
    }
    //=====================================================
    public Dimension getMinimumSize(){
        return getPreferredSize();
    }
    //=====================================================
    public Dimension getMaximumSize(){
        return getPreferredSize();
    }
    //=====================================================
    public Dimension getPreferredSize(){
            
            Dimension d = getScaledDimension();
            d.setSize(d.width,d.height);
            return d;

    }
    
    //=====================================================
    public Dimension getScaledDimension(){
    	double scale = ElviMex.app.getContentScaleFactor();
        return new Dimension((int) Math.round(dim.width/scale),(int) Math.round(dim.height/scale));
    }

    //=====================================================
	public void paint(Graphics g){
		Dimension sdim = getScaledDimension();
		// The image is stretched to the scaled size, and any transparent pixels show light gray.
		g.drawImage(getBufferedImage(),0,0,sdim.width,sdim.height,Color.lightGray,this);
	}

	//=====================================================
    public abstract BufferedImage getBufferedImage();
    //=====================================================
    public abstract String getEquations();
}
