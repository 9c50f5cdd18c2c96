/*
 * Builds a grid with one row per axis: minimum, maximum and divisions fields, plus autoscale and
 * log checkboxes, all filled from the axis's current scale. enable keeps the fields of an
 * autoscaled axis disabled; it runs when a row is built and on each autoscale click. read parses
 * and checks only the fixed axes and leaves null entries for autoscaled ones. OnKillActive only
 * checks the fields, while OnOK checks and then applies the scale and log setting to every axis.
 */
package lantenor;

import graph.COutputView;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import elvimex.cn;

/**
 * Scales tab of the axis settings dialog: minimum, maximum, divisions, autoscale and log for the
 * x, left y and right y axes. Fields of an axis on autoscale are disabled.
 */
public class AxisScales extends JPanel {
	private COutputView view;
	private JTextField[] min = new JTextField[3], max = new JTextField[3], div = new JTextField[3];
	private JCheckBox[] auto = new JCheckBox[3], log = new JCheckBox[3];

	/**
	 * The index order is x, left y, right y, matching get_axis; AxisLabels uses the same names for
	 * its rows.
	 */
	static final String[] axisNames = { "X " + cn.axisStr, cn.readoutY1Str, cn.readoutY2Str };

	public AxisScales(COutputView view, axis_settings_dlg dlg) {
		this.view = view;
		setLayout(new GridBagLayout());
		String[] heads = { cn.axisStr, cn.minimumStr, cn.maximumStr, cn.numDivsStr, cn.autoScaleStr, cn.logScaleStr };
		for (int c = 0; c < heads.length; c++)
			add(new JLabel(heads[c]), gbc(c, 0));
		for (int a = 0; a < 3; a++) {
			final int ia = a;
			Axis ax = view.get_axis(a);
			Scale s = ax.get_scale();
			min[a] = new FocusTextField(dlg);
			max[a] = new FocusTextField(dlg);
			div[a] = new FocusTextField(dlg);
			min[a].setText(Axis.fmt(s.min, 6));
			max[a].setText(Axis.fmt(s.max, 6));
			div[a].setText("" + s.ndiv);
			auto[a] = new JCheckBox("", ax.get_autoscale());
			log[a] = new JCheckBox("", ax.get_log());
			auto[a].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					enable(ia);
				}
			});
			add(new JLabel(axisNames[a]), gbc(0, a + 1));
			add(min[a], gbc(1, a + 1));
			add(max[a], gbc(2, a + 1));
			add(div[a], gbc(3, a + 1));
			add(auto[a], gbc(4, a + 1));
			add(log[a], gbc(5, a + 1));
			// Called after the fields exist, so an axis already on autoscale starts with its
			// fields disabled.
			enable(a);
		}
	}

	private GridBagConstraints gbc(int x, int y) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y;
		c.insets = new Insets(4, 6, 4, 6);
		c.anchor = x == 0 ? GridBagConstraints.WEST : GridBagConstraints.CENTER;
		return c;
	}

	private void enable(int a) {
		boolean on = !auto[a].isSelected();
		min[a].setEnabled(on);
		max[a].setEnabled(on);
		div[a].setEnabled(on);
	}

	/**
	 * Reads and checks the fixed scales; null entries are the axes on autoscale.
	 */
	private Scale[] read() throws InputError {
		Scale[] sc = new Scale[3];
		for (int a = 0; a < 3; a++) {
			if (auto[a].isSelected())
				continue;
			// Each parse can throw InputError for its field, so the first bad entry stops the
			// whole read.
			double lo = input.float_input(min[a]);
			double hi = input.float_input(max[a]);
			double nd = input.float_input(div[a]);
			// The test is negated so that a NaN in either value also fails; equal values such as 5
			// and 5 are rejected.
			if (!(lo < hi))
				throw new InputError(max[a], cn.maximumStr + " must be greater than " + cn.minimumStr);
			if (log[a].isSelected() && lo <= 0.0)
				throw new InputError(min[a], "A log scale needs a positive " + cn.minimumStr);
			// The count is read as a double, so 2.7 passes this check and becomes 2 at the cast;
			// -0.5 and 100.5 are rejected.
			if (nd < 0 || nd > 100)
				throw new InputError(div[a], cn.numDivsStr + " must be 0 to 100");
			sc[a] = new Scale(lo, hi, (int) nd);
		}
		return sc;
	}

	/**
	 * Checks the fields when the user turns to the labels tab; applying waits for OK.
	 */
	public boolean OnKillActive() {
		try {
			// The scales are discarded; only the check matters before leaving the tab.
			read();
			return true;
		} catch (InputError ie) {
			ie.report();
			return false;
		}
	}

	public boolean OnOK() {
		Scale[] sc;
		try {
			sc = read();
		} catch (InputError ie) {
			ie.report();
			return false;
		}
		// read finished before any axis is touched, so a bad right-y entry also leaves x and left
		// y unchanged.
		for (int a = 0; a < 3; a++) {
			Axis ax = view.get_axis(a);
			if (sc[a] == null)
				ax.set_autoscale();
			else
				ax.set_scale(sc[a]);
			// The log flag is applied to autoscaled axes as well as fixed ones.
			ax.set_log(log[a].isSelected());
		}
		return true;
	}
}
