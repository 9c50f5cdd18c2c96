/*
 * Builds a grid with a header row and one row per axis, each holding a label text field and a
 * default checkbox. The field starts with the view's current label and the box with the view's
 * auto-label state. Ticking the box disables the field and fills it with the default label from
 * the view. The view is changed only in OnOK, which for each axis either switches it to the auto
 * label or stores the typed text.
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
 * Labels tab of the axis settings dialog: a label per axis, or the default one made from the
 * plotted variables.
 */
public class AxisLabels extends JPanel {
	private COutputView view;
	private JTextField[] text = new JTextField[3];
	private JCheckBox[] auto = new JCheckBox[3];

	public AxisLabels(COutputView view, axis_settings_dlg dlg) {
		this.view = view;
		setLayout(new GridBagLayout());
		add(new JLabel(cn.axisStr), gbc(0, 0));
		add(new JLabel(cn.labelStr), gbc(1, 0));
		add(new JLabel(cn.defaultStr), gbc(2, 0));
		for (int a = 0; a < 3; a++) {
			final int ia = a;
			text[a] = new FocusTextField(dlg);
			String l = view.get_label(a, false);
			// A null label from the view is shown as an empty field.
			text[a].setText(l == null ? "" : l);
			text[a].setPreferredSize(new java.awt.Dimension(260, 25));
			auto[a] = new JCheckBox("", view.get_autolabel(a));
			auto[a].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Unticking keeps the default text in the field, so it becomes an editable
					// starting point.
					text[ia].setEnabled(!auto[ia].isSelected());
					if (auto[ia].isSelected()) {
						String d = AxisLabels.this.view.get_label(ia, true);
						text[ia].setText(d == null ? "" : d);
					}
				}
			});
			// The listener runs only on later clicks, so the initial enabled state is set here to
			// match the box.
			text[a].setEnabled(!auto[a].isSelected());
			add(new JLabel(AxisScales.axisNames[a]), gbc(0, a + 1));
			add(text[a], gbc(1, a + 1));
			add(auto[a], gbc(2, a + 1));
		}
	}

	private GridBagConstraints gbc(int x, int y) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y;
		c.insets = new Insets(4, 6, 4, 6);
		// The axis-name column is left aligned; the field and checkbox columns are centred.
		c.anchor = x == 0 ? GridBagConstraints.WEST : GridBagConstraints.CENTER;
		return c;
	}

	public boolean OnOK() {
		for (int a = 0; a < 3; a++) {
			if (auto[a].isSelected())
				view.set_autolabel(a);
			else
				view.setLabel(a, text[a].getText());
		}
		return true;
	}
}
