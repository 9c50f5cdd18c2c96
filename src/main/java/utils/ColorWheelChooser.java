/*
 * Window that hosts the color wheel, a brightness bar with its label, and a radio group choosing
 * which of the four targets is edited. Picking a radio button retargets the wheel. Moving the bar
 * sets the wheel's brightness. Picks on the wheel write into the shared ColorData, which the wheel
 * reports to the notifier on every repaint. Closing the window disposes it and tells the notifier.
 */
package utils;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ColorWheelChooser extends Frame implements ItemListener { 
	private Label brightnessLabel; 
	private MyBrightbar brightbar; 
	private ColorWheel cw; 
	private Checkbox colorcheck[];
	private ColorData colordata;
	public ColorNotifier notifier;

	/**
	 * Standalone use with fixed starting colors and no notifier.
	 */
	public ColorWheelChooser()
	{ 
		this(null, Color.gray, Color.green, Color.black, Color.red);
		addWindowListener(new ColorWheelWindowAdapter());
	}

	public ColorWheelChooser(ColorNotifier notifier,
							 Color background,
							 Color foreground,
							 Color textColor,
							 Color gridColor)
	{
		this.notifier = notifier;
		setTitle("Color Wheel Chooser");
		addWindowListener(new ColorWheelWindowAdapter());
		setSize(400, 400);

		Font font = new Font("Monospaced", Font.PLAIN, 9);
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		Panel p;

		// Must be filled before the wheel is built, because the wheel's constructor reads the
		// current target from it.
		colordata = new ColorData();
		colordata.setColor(ColorData.BGND, background);
		colordata.setColor(ColorData.FGND, foreground);
		colordata.setColor(ColorData.TEXT, textColor);
		colordata.setColor(ColorData.GRID, gridColor);

		setLayout(gbl); 
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 100;

		brightbar = new MyBrightbar(0, 100, 100);
		brightnessLabel = new Label("Brightness 100");

		p = new Panel();
		p.setLayout(new GridLayout(2,1));
		p.add(brightnessLabel);
		p.add(brightbar);

		gbc.weighty = 0;
		// Grid rows place the wheel (rows 1 to 4, taking the vertical weight) above the brightness
		// panel (row 5) and the radio buttons (row 6).
		add(p, gbl, gbc, 0, 5, 3, 1);

		p = new Panel();
		p.setLayout(new GridLayout(1,1));
		p.add(cw = new ColorWheel(this, colordata, brightbar, brightnessLabel));

		gbc.weighty = 100;
		add(p, gbl, gbc, 0, 1, 3, 4);

		// The array is indexed by the ColorData target constants, so a checkbox's position is also
		// the target it selects.
		colorcheck = new Checkbox[ColorData.MAX_COLOR_TARGETS];
		p = new Panel();
		p.setLayout(new FlowLayout());
		CheckboxGroup group = new CheckboxGroup();

		p.add(colorcheck[ColorData.BGND] =
			  new Checkbox("Background", group, true));
		p.add(colorcheck[ColorData.FGND] =
			  new Checkbox("Foreground", group, false));
    
		p.add(colorcheck[ColorData.TEXT] =
			  new Checkbox("Text", group, false));
		p.add(colorcheck[ColorData.GRID] =
			  new Checkbox("Grid", group, false));
    
		// we want to monitor check boxes
		for (int i=0; i<ColorData.MAX_COLOR_TARGETS; i++) {
			Checkbox cb = colorcheck[i];
			cb.addItemListener(this);
		}

		gbc.weighty = 0;
		gbc.weightx = 100;
		add(p, gbl, gbc, 0, 6, 5, 1);

		updateColorWheel();
	}

	/**
	 * Finds the source checkbox by position in colorcheck and passes that index straight to the
	 * wheel as the target.
	 */
	public void itemStateChanged(ItemEvent ie)
	{  // we're getting Checkbox events!
		for (int i=0; i<ColorData.MAX_COLOR_TARGETS; i++) {
			if (ie.getSource().equals((Object)colorcheck[i])) {
				cw.setTarget(i);
			}
		}
	}
   
	class ColorWheelWindowAdapter extends WindowAdapter {
		public void windowClosing(WindowEvent we) {
			we.getWindow().dispose();
			if (notifier != null)
				notifier.colorNotifierWindowClosing();
		}
	}

	/**
	 * Reuses one constraints object for every component; GridBagLayout.setConstraints stores a
	 * copy, so later changes do not affect components already added.
	 */
	private void add(Component c, GridBagLayout gbl, GridBagConstraints gbc,
					 int x, int y, int w, int h) {
		gbc.gridx = x; 
		gbc.gridy = y; 
		gbc.gridwidth = w; 
		gbc.gridheight = h;
		gbl.setConstraints(c, gbc); 
		add(c); 
	}

	/**
	 * Old-style AWT action handler: bar events update the label and the wheel's brightness, and
	 * all other events go to the superclass.
	 */
	public boolean action(Event evt, Object arg) {
		if (evt.target.equals(brightbar)) {
			brightnessLabel.setText("Brightness " + brightbar.getvalue()); 
			cw.setBrightness(brightbar.getvalue()); 
			return true;
		}
		return super.action(evt, arg);
	}

	public void updateColorWheel() {
		cw.forceUpdate();
	}
}
