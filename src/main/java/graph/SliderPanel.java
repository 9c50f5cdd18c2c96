/*
 * One row of controls (a 10x checkbox, left and right step buttons, a slider and a label) that
 * ties an integer slider position to one model parameter, linearly or in log space. The
 * constructor reads the parameter's current value, widens the SliderInfo range around it if
 * needed, and only then builds the slider. A slider move fires stateChanged, which converts the
 * position with pos2num and relabels; once the drag ends it sets the parameter, runs the document
 * once and repairs it, restoring the old value if that throws. Setting the `repairing` flag around
 * a programmatic slider move stops stateChanged from writing the value back.
 */
package graph;

import WellaVan.Model;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import elvimex.Document;
import elvimex.ElviMex;
import elvimex.cn;

import lantenor.SliderInfo;

public class SliderPanel extends JPanel implements ChangeListener,ActionListener
{
	public static String id = "graph.SliderPanel";
	SliderInfo si;
	JCheckBox is10xCheckBox = new JCheckBox("10x");
	JButton leftArrowButton;
	JButton rightArrowButton;
	JSlider slider;
	JLabel label = new JLabel();
	FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
	/**
	 * Centre of the 10x window; set from the parameter at construction and again each time 10x is
	 * switched on.
	 */
	double oldnum;
	int pos;
	/**
	 * Locale.US symbols keep '.' as the decimal separator whatever the default locale is.
	 */
	DecimalFormat fm1 = new DecimalFormat ("#######0.######", new DecimalFormatSymbols(Locale.US));
	DecimalFormat ef = new DecimalFormat ("0.######E0", new DecimalFormatSymbols(Locale.US));
	Dimension buttonDim = new Dimension(16, 16);
	private ElviMex app = ElviMex.app;
	private Document doc;
	private Model model;
	/**
	 * When false, stateChanged commits a value only once the slider has stopped adjusting, not on
	 * every drag step.
	 */
	private boolean immediate = false;
	/**
	 * True only while the slider is moved to mirror the model, so stateChanged relabels without
	 * setting the parameter.
	 */
	private boolean repairing = false;
		
	public SliderPanel(Document doc, SliderInfo si) throws Exception 
	{
		this.doc = doc;
		this.model = doc.getModel();
		this.si = si;

        // need the parameter value to use as a baseline
        double curValue = 0.;
        
        // With no model available curValue stays 0, and the range is built around 0.
        if (doc.modelIsAvailable())
        {
            int symidx = model.findsym(si.getName());
        	curValue = model.getparam(symidx);
        }
        
        // Must be set before fix_slider_range and num2pos, since both read oldnum.
        oldnum = curValue;
        
        // if the current value lies outside the slider range, widen the range
        fix_slider_range(curValue);
        
        // position where the parameter is relative to where it should be (if inside the range of the slider)
        int pos = num2pos(curValue);
        
        // just in case somehow we get in here with bad values still...
        if (pos > range(si)) pos = range(si);
        if (pos < 0 )        pos = 0;
        
        // Built only after fix_slider_range, because range(si) can change there.
        slider = new JSlider(0, range(si), pos);
		
		jbInit();
	}
	
    /**
     * Adjusts si in place so curValue falls inside it. Only the end it overshoots moves, and inc
     * is reset to a twentieth of the span so the slider keeps about 20 steps.
     */
    private void fix_slider_range(double curValue)
    {
        double val = curValue;
        if (si.log)
            val = Math.log(Math.abs(val));  // use absolute value in case parm is negative
    	
    	// A non-positive step count means min, max or inc is unusable. For example curValue 5
    	// gives min 0, max 10, inc 0.5 and 20 steps.
    	if (range(si) <= 0)
    	{
    		// the range is wrong so wipe it clean and start over
    		si.min = 0.0f;
    		si.max = (val == 0.0) ? 1.0f : 2.0f * val;
    		si.inc = (si.max - si.min)/20.0f;
    		si.dfl = curValue;
    		return;
    	}
    	
        // note: num2pos() checks for logs!
    	int pos = num2pos(curValue);
    	
    	// Below the range lowers min to the value; above it raises max to twice the value (or the
    	// value itself when it is negative).
    	if (pos < 0)
    	{
    		si.min = val;
    		si.inc = (si.max - si.min)/20.0f;
    	}
    	else
    	if (pos > range(si))
    	{
    		si.max = Math.max(2.0f * val, val);
    		si.inc = (si.max - si.min)/20.0f;
    	}
    	
        // no need to change the default
    }

	/**
	 * Whole steps in the range, truncated: min 0, max 10, inc 0.5 gives 20.
	 */
	private int range(SliderInfo si)
	{
		return (int)((si.max - si.min)/si.inc);
	}

	/**
	 * Values above 1000 or below 0.001 in magnitude go to scientific form, e.g. 12345 prints
	 * "1.2345E4". Others get up to six decimals, e.g. 3.14159265 prints "3.141593".
	 */
	private String fmt(double num)
	{
		if (num == 0.0)
			return "0";
		
		if ((Math.abs(num) > 1000.) || (Math.abs(num) < .001))
			return ef.format(num);
		else
			return fm1.format(num);
	}

	/**
	 * Resyncs label and slider with the model's live value; a negative symbol index means no
	 * parameter is bound, so nothing changes.
	 */
	public void repair()
	{
		int symidx = si.getSymIdx();
		
		if (symidx < 0)
			return;
		
		double curValue = model.getparam(symidx);
		String name = si.getName();
		label.setText(name+" = "+fmt(curValue));
		
		repairing = true;
		slider.setValue(num2pos(curValue));
		repairing = false;
	}
	
/**
 * Static, so this first-paint repair runs once for the first panel painted, not once per panel.
 */
static boolean firstTime = true;
	public void paint(Graphics gr)
	{
if (firstTime)
{
	firstTime = false;
	repair();
}
		super.paint(gr);
	}

    protected boolean isClosable()
    {
        return true;
    }

    public void closeIt()
    {
    	
    }
    
	/**
	 * Inverse of num2pos. It works in log space when si.log is set, then exponentiates, and
	 * restores the sign with si.neg because logs were taken of absolute values.
	 */
	public double pos2num(int pos)
	{
		double num = 0.0;
		double onum = oldnum;
		
		if (si.log)
			onum = Math.log(Math.abs(onum));  // guard against negative numbers
		
		// In 10x mode the full slider covers a tenth of the span, centred on oldnum: pos 0 gives
		// oldnum minus span/20, and pos range(si) gives oldnum plus span/20.
		if (is10xCheckBox.isSelected())
			num = onum - (si.max-si.min)/20.0f+pos*(si.max-si.min)/10.0f/range(si);
		else
			num = si.min+pos*((si.max-si.min))/range(si);
		
		if (si.log)
		{
			num = Math.exp(num);
			if (si.neg)
				num = -num;
		}
		
		return num;
	}

	/**
	 * Normal mode: min 0, max 10, 20 steps and num 2.5 give round(0.25*20) = 5. The result can
	 * fall outside 0..range(si), which is how fix_slider_range spots values out of range.
	 */
	public int num2pos(double num)
	{
		double onum = oldnum;

		if (si.log)
		{
			num = Math.log(Math.abs(num));        // guard against negative numbers
			onum = Math.log(Math.abs(onum));
		}

		int pos;
		if (is10xCheckBox.isSelected())
			pos = (int)Math.round(((num-(onum-(si.max-si.min)/20.0f))/((si.max-si.min)/10.0f))*range(si));
		else
			pos = (int)Math.round(((num-si.min)/(si.max-si.min))*range(si));
		
		return pos;
	}
	
	/**
	 * JSlider clamps setValue to its bounds, so stepping past either end does nothing.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		int pos = slider.getValue();
		
		if (ae.getSource() == leftArrowButton)
		{
			slider.setValue(pos-1);
		}
		else
		if (ae.getSource() == rightArrowButton)
		{
			slider.setValue(pos+1);
		}
		
		// note: this triggers a stateChanged() call, which does the real work
	}
	
	/**
	 * The change listener is attached before the slider is moved to the current value, so that
	 * move goes through stateChanged.
	 */
	private void jbInit() throws Exception
	{
		is10xCheckBox.setText("10x");
		is10xCheckBox.addActionListener(new SliderPanel_is10xCheckBox_actionAdapter(this));
		label.setText(cn.emptyStr);
		setLayout(layout);
		slider.addChangeListener(this);
		
		add(is10xCheckBox);
		
		// Without the icon resource the button falls back to a text arrow.
		URL limg = getClass().getResource("resource/leftArrow.gif");
		
		if (limg != null)
		{
			ImageIcon leftArrowIcon = new ImageIcon(limg);
			leftArrowButton = new JButton(leftArrowIcon);
		}
		else
		{
			leftArrowButton = new JButton("<<");
		}
		
		leftArrowButton.addActionListener(this);
		leftArrowButton.setPreferredSize(buttonDim);
		add(leftArrowButton);
		
		URL rimg = getClass().getResource("resource/rightArrow.gif");

		if (rimg != null)
		{
			ImageIcon rightArrowIcon = new ImageIcon(rimg);
			rightArrowButton = new JButton(rightArrowIcon);
		}
		else
		{
			rightArrowButton = new JButton(">>");
		}
		
		rightArrowButton.addActionListener(this);
		rightArrowButton.setPreferredSize(buttonDim);
		add(rightArrowButton);
		
		add(slider);
		add(label);
		
		int symidx = si.getSymIdx();
		double curValue = model.getparam(symidx);
		String name = si.getName();
		label.setText(name+" = "+fmt(curValue));
		slider.setValue(num2pos(curValue));
		
		addMouseListener(new MyMouseAdapter());
		slider.addMouseMotionListener(new MyMouseMotionAdapter());
	}

	class MyMouseMotionAdapter extends MouseMotionAdapter
	{
		public void mouseDragged(MouseEvent me)
		{
		}
	}
	
	/**
	 * A double click on the panel opens the slider definitions for this parameter; any exception
	 * is reported, not thrown.
	 */
	class MyMouseAdapter extends MouseAdapter
	{
		public void mouseClicked(MouseEvent me)
		{
			try
			{
	    		if (me.getClickCount() == 2)
	    		{
	    			String name = si.getName();
	    			ElviMex.app.parametersMenu.defineSliders(name);
				}
			}
			catch (Exception ex)
			{
				app.debug.report(ex);
			}
		}
	}

	/**
	 * Turns off autoscaling of axes 1 and 2 in every graph panel that is not locked.
	 */
	private void setGraphsNoAutoScale()
    {
    	Vector<COutputFrame> olist = doc.getAllGraphPanels();
        for (int i = 0; i < olist.size(); i++)
        {
        	COutputFrame gtp = olist.elementAt(i);
            if (gtp.get_lock())
                continue;
            COutputView view = gtp.get_cview();
            view.plot.get_axis(1).setAutoScale(false);
            view.plot.get_axis(2).setAutoScale(false);
        }
    }

	// From javax.swing.event.ChangeListener:
	public void stateChanged(ChangeEvent e)
	{
		// Read before anything changes, so it can be restored if setting the new value throws.
		int symidx = si.getSymIdx();
		double origParamValue = doc.getModel().getparam(symidx); // we'll need this in case we encounter an illegal value
		
		JSlider source = (JSlider)e.getSource();
		pos = source.getValue();
		double wvalue = pos2num(pos);
		String name = si.getName();
		label.setText(name+" = "+fmt(wvalue));
		
		if (repairing)   // this is triggered from repair(), which is just aligning the slider with the actual realtime value, so no need to debounce and set it
			return;
		
		// Commits only when the drag is finished (or `immediate` is true), so dragging just
		// updates the label.
		if (immediate || !source.getValueIsAdjusting())
			try
			{
				doc.set_param(symidx, wvalue, false, true);
				doc.run_single();
				doc.repair();
			}
		catch (Exception ex)
		{
			// Recovery: explain, put the old value back in the model, then move the slider back
			// under `repairing` so it is not committed again.
			JOptionPane.showMessageDialog(this,
					ex.getMessage()+".\nThe parameter has been reset to its last legal value.",
					"Attempt to set Paramter to Illegal Value", JOptionPane.ERROR_MESSAGE);
			doc.getModel().setParam(symidx, origParamValue);
			// Moving the slider back fires stateChanged again, which only updates the label.
			repairing = true;
			source.setValue(num2pos(origParamValue));
			repairing = false;
		}
	}

	/**
	 * The checkbox has already toggled when this runs, so it is briefly flipped back and pos2num
	 * reads the value in the old frame. Entering 10x at pos 5 (num 2.5, span 10, 20 steps) sets
	 * oldnum to 2.5, and num2pos then puts the slider at 10, the middle.
	 */
	void jCheckBox1_actionPerformed(ActionEvent e)
	{
		int pos = slider.getValue();
		boolean selected = is10xCheckBox.isSelected();
		is10xCheckBox.setSelected(!selected);
		double num = pos2num(pos);
		is10xCheckBox.setSelected(selected); // start again in the correct frame of reference
		if (selected)
			oldnum = num;
		slider.setValue(num2pos(num));
	}
}
