/*
 * A modal dialog in which the user picks which visible model parameters get sliders and sets each
 * slider's range and step. The left list holds the document's visible parameters and the right
 * list holds slider entries. Moving a parameter across disables its left entry, and removing the
 * slider enables it again. The fields on the right edit the SItem at index citem and are checked
 * before the selection moves and again on OK. OK replaces every slider in the document with the
 * edited list, stores logarithmic ranges as natural logs of their magnitudes, and broadcasts
 * "rebuild".
 */
package graph;

import WellaVan.Model;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import elvimex.ButtonDialog;
import elvimex.Document;
import elvimex.ElviMex;
import elvimex.ModelUtils;
import elvimex.PItem;
import elvimex.SpringUtilities;
import elvimex.cn;
import elvimex.parm_info;

import lantenor.ODItem;
import lantenor.SliderInfo;
import lantenor.WindowUtils;

import utils.EnDisCellRenderer;
import utils.EnDisListModel;

// Note that this dialog pretty much assumes that enabling rebuild after a change is ok.

public class SliderDialog extends ButtonDialog implements ActionListener {
	private BorderLayout borderLayout1 = new BorderLayout();
	private JButton addBtn = new JButton(cn.addArrowStr);
	private JButton removeBtn = new JButton(cn.removeArrowStr);
	private JScrollPane jScrollPane1 = new JScrollPane();
	private EnDisListModel params = new EnDisListModel();
	private JList paramList = new JList(params);
	private JScrollPane jScrollPane2 = new JScrollPane();
	private DefaultListModel sliders = new DefaultListModel();
	private JList sliderList = new JList(sliders);
	private JPanel listPanel = new JPanel();
	private JLabel disabledSlidersLabel = new JLabel();
	private JLabel enabledSlidersLabel = new JLabel();
	private JPanel paramPanel = new JPanel();
	private JPanel paramGroupPanel = new JPanel();
	private final int fieldWidth = 14;
	private JLabel min_label;
	private JTextField min_field = new JTextField();
	private JLabel max_label;
	private JTextField max_field = new JTextField();
	private JLabel inc_label;
	private JTextField inc_field = new JTextField();
	private JPanel btnPanel = new JPanel();
	private JRadioButton linear = new JRadioButton("Linear");
	private JRadioButton logarithmic = new JRadioButton("Logarithmic");
	private ButtonGroup seriesTypeGroup = new ButtonGroup();
	private JButton okButton = new JButton(cn.okStr);
	private JButton cancelButton = new JButton(cn.cancelStr);
	private Document doc;
	private Model model;

	/**
	 * Builds and wires every component. It must run before OnInitDialog, because setfields uses
	 * min_label and the other labels, which are only created here.
	 */
	private void jbInit() throws Exception {
		dirty = false;
		this.setSize(650,300);
		this.setModal(true);

		this.getContentPane().setLayout(borderLayout1);
		okButton.addActionListener(this);

		cancelButton.addActionListener(this);
		listPanel.setLayout(new GridBagLayout());
		disabledSlidersLabel.setText("Parameters:");

		enabledSlidersLabel.setText("Sliders:");
		addBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OnAdd();
			}
		});
		removeBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				OnRemove();
			}
		});
		sliderList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				OnSelectSlider();
			}
		});
		paramList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				OnSelectParam();
			}
		});

		// One adapter serves both lists; it tells them apart by the event source.
		paramList.addMouseListener(mouseAdapter);
		sliderList.addMouseListener(mouseAdapter);
		sliderList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		paramList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		paramList.setCellRenderer(new EnDisCellRenderer());
		this.getContentPane().add(listPanel, BorderLayout.CENTER);

		// Grid columns: the parameter list spans 0–1, the add and remove buttons sit in column 2,
		// and the slider list spans 3–4. Row 0 holds the captions.
		listPanel.add(jScrollPane1,
		              new GridBagConstraints(
				0, 1, 2, 3, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(2,5,2,5), 0, 0));

		listPanel.add(jScrollPane2,
		              new GridBagConstraints(
				3, 1, 2, 3, 1.0, 1.0, GridBagConstraints.NORTHEAST,
				GridBagConstraints.BOTH, new Insets(2,5,2,5), 0, 0));

		listPanel.add(removeBtn,
		              new GridBagConstraints(
				2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
				GridBagConstraints.NONE, new Insets(2,5,2,5), 0, 0));

		listPanel.add(addBtn,
		              new GridBagConstraints(
				2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(2,5,2,5), 0, 0));

		listPanel.add(enabledSlidersLabel,
		              new GridBagConstraints(
				3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(2,5,2,5), 0, 0));

		listPanel.add(disabledSlidersLabel,
		              new GridBagConstraints(
				0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(1,10,3,0), 0, 0));

		paramPanel.setLayout(new SpringLayout());
		paramPanel.setMinimumSize(new Dimension(190, 120));
		paramPanel.setPreferredSize(new Dimension(190, 120));
		// The fields stay disabled until a slider is selected. Their document listeners mark the
		// dialog dirty on every change, including the setText calls made by setfields.
		min_field.setText("");
		min_field.setEnabled(false);
		min_field.getDocument().addDocumentListener(new DocumentListener() {
			// Register text change handler
			public void changedUpdate(DocumentEvent e) { min_field_textChanged(e);}
			public void insertUpdate(DocumentEvent e)  { min_field_textChanged(e);}
			public void removeUpdate(DocumentEvent e)  { min_field_textChanged(e);}
		});

		max_field.setText("");
		max_field.setEnabled(false);
		max_field.getDocument().addDocumentListener(new DocumentListener() {
			// Register text change handler
			public void changedUpdate(DocumentEvent e) { max_field_textChanged(e);}
			public void insertUpdate(DocumentEvent e)  { max_field_textChanged(e);}
			public void removeUpdate(DocumentEvent e)  { max_field_textChanged(e);}
		});

		inc_field.setText("");
		inc_field.setEnabled(false);
		inc_field.getDocument().addDocumentListener(new DocumentListener() {
			// Register text change handler
			public void changedUpdate(DocumentEvent e) { inc_field_textChanged(e);}
			public void insertUpdate(DocumentEvent e)  { inc_field_textChanged(e);}
			public void removeUpdate(DocumentEvent e)  { inc_field_textChanged(e);}
		});

		// Both radio buttons report to actionPerformed, which routes them to OnLinear or
		// OnLogarithmic.
		linear.setEnabled(false);
		linear.addActionListener(this);
		logarithmic.addActionListener(this);
		logarithmic.setEnabled(false);
		seriesTypeGroup.add(linear);
		seriesTypeGroup.add(logarithmic);
		btnPanel.setLayout(new BorderLayout());
		btnPanel.add(linear, BorderLayout.NORTH);
		btnPanel.add(logarithmic, BorderLayout.SOUTH);
		min_label = new JLabel("Minimum", JLabel.LEADING);
		paramPanel.add(min_label, null);
		paramPanel.add(min_field, null);
		max_label = new JLabel("Maximum", JLabel.LEADING);
		paramPanel.add(max_label, null);
		paramPanel.add(max_field, null);
		inc_label = new JLabel("Increment", JLabel.LEADING);
		paramPanel.add(inc_label, null);
		paramPanel.add(inc_field, null);
		// Lays the three label/field pairs out as a 3×2 grid.
		SpringUtilities.makeCompactGrid(paramPanel,
		                                3, 2,                      //rows, cols
		                                6, 6,                      //initX, initY
		                                4, 4);                      //xPad, yPad

		paramGroupPanel.setLayout(new BorderLayout());
		paramGroupPanel.setBorder(new TitledBorder("(None selected)"));
		paramGroupPanel.add(btnPanel, BorderLayout.NORTH);
		paramGroupPanel.add(paramPanel, BorderLayout.SOUTH);
		jScrollPane1.getViewport().add(paramList, null);
		jScrollPane2.getViewport().add(sliderList, null);
		addButton(okButton);
		addButton(cancelButton);

		this.getContentPane().add(paramGroupPanel, BorderLayout.EAST);
	}

	private void setDirty(boolean on) { dirty = on; }

	/**
	 * Exceptions from any handler are passed to the application's debug reporter rather than
	 * propagated.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			if (ae.getSource() == okButton)
				OnOK();
			else if (ae.getSource() == cancelButton)
				dispose();
			else if (ae.getSource() == linear)
				OnLinear();
			else if (ae.getSource() == logarithmic)
				OnLogarithmic();
		} catch (Exception ex) {
			app.debug.report(ex);
		}
	}

	void min_field_textChanged(DocumentEvent e) { setDirty(true); }
	void max_field_textChanged(DocumentEvent e) { setDirty(true); }
	void inc_field_textChanged(DocumentEvent e) { setDirty(true); }
	void linear_stateChanged(ChangeEvent e) { setDirty(true); }
	void logarithmic_stateChanged(ChangeEvent e) { setDirty(true); }

	class MyMouseAdapter extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			// Double-click shortcut for adding and removing sliders
			if (e.getClickCount() == 2) {
				if (e.getSource() == paramList) OnAdd();
				else if (e.getSource() == sliderList) OnRemove();
			}
		}
	}

	// Internal slider characteristic list item
	private class SItem extends PItem {
		/**
		 * idx is the row of the source parameter in params, or -1 when no visible parameter has
		 * this name. For a logarithmic slider, inc holds a multiplier rather than a step.
		 */
		int idx;
		double min, max, inc;
		boolean log;

		public SItem(Model model, int index, String name) {
			super(model, name);
			idx = index;
			log = false;
			init();
		}

		/**
		 * Resets the range to defaults derived from the parameter's current value x. In log mode
		 * x=5 gives 0.5..50 with multiplier 1.1, and x=0 is treated as 1. In linear mode x=250
		 * gives 0..500 with step 10^(floor(log10 250)-1)=10. x=-4 gives max -8 and step 0.1, then
		 * the swap makes the range -8..0. With x=0 the range is -1..1 with step 0.1.
		 */
		public void init() {
			int symidx = SliderDialog.this.model.findsym(name);
			double x = SliderDialog.this.model.getparam(symidx);

			if (log) {
				if (x == 0) x = 1;
				min = 0.1 * x;
				max = 10.0 * x;
				inc = 1.1;
			} else if (x != 0.0) {
				min = 0.0;
				max = 2.0 * x;
				inc = Math.pow(10.0, Math.floor(Math.log10(Math.abs(x))) - 1.0);
			} else {
				min = -1.0;
				max = 1.0;
				inc = 0.1;
			}
			// Negative values invert the bounds in both modes; the swap keeps min ≤ max.
			if (min > max) {
				double tmp = min;
				min = max;
				max = tmp;
			}
		}
	}

	private MyMouseAdapter mouseAdapter = new MyMouseAdapter();
	/**
	 * citem is the slider row whose values the fields show, or -1 for none. doValidate writes the
	 * fields back into that row.
	 */
	private int citem = -1;
	private boolean dirty;
	private ElviMex app = ElviMex.app;

	public SliderDialog(Document document, String name) throws HeadlessException, Exception {
		super(ElviMex.app, cn.defineSlidersStr);
		this.doc = document;
		this.model = doc.getModel();
		jbInit();
		OnInitDialog(name);
	}

	/**
	 * Linear search by name. It returns the first matching row or -1.
	 */
	public int findSliderIndex(String name) {
		for (int i = 0; i < sliders.size(); i++) {
			SItem slider = (SItem) sliders.elementAt(i);
			if (slider.name.equals(name)) return i;
		}
		return -1;
	}

	/**
	 * Fills both lists from the document. Stored sliders whose parameter is not visible are still
	 * listed, with idx -1.
	 */
	private boolean OnInitDialog(String name) throws Exception {
		// Get parameter list
		for (int i = 0; i < doc.get_nparms(); i++) {
			parm_info p = doc.get_parm_info(i);
			if (doc.vis_parm(p)) {
				String paramName = model.getname(p.symidx);
				params.addElement(new PItem(model, paramName));
			}
		}

		// Partition parameter list into available parameters and
		// parameters associated with sliders
		for (int i = 0; i < doc.get_nsliders(); i++) {
			SliderInfo si = doc.get_slider(i);
			int j;
			// Searches backwards by name. If nothing matches, the loop leaves j at -1.
			for (j = params.size() - 1; j >= 0; j--) {
				PItem pitem = (PItem) params.elementAt(j);
				if (pitem.name.equals(si.getName())) break;
			}
			SItem p = new SItem(model, j, si.getName());
			// Log sliders are stored as logarithms, so they are exponentiated back. For example,
			// stored ln 0.5, ln 50 and ln 1.1 become 0.5..50 ×1.1, and neg flips the bounds to
			// -0.5..-50. abs on inc undoes the sign that OnOK adds when min > max.
			if (si.log) {
				p.min = Math.exp(si.min);
				p.max = Math.exp(si.max);
				p.inc = Math.exp(Math.abs(si.inc));
				if (si.neg) {
					p.min = -p.min;
					p.max = -p.max;
				}
			} else {
				p.min = si.min;
				p.max = si.max;
				p.inc = Math.abs(si.inc);
			}
			p.log = si.log;
			sliders.addElement(p);
			if (j >= 0) {
				PItem pitem = (PItem) params.get(j);
				pitem.set_enable(false);
			}
		}
		// Nothing in the parameter list is selected yet, so adding is not possible.
		addBtn.setEnabled(false);
		citem = findSliderIndex(name);
		if (citem >= 0) {
			// With validate off, the selection listener skips validation and just reselects citem.
			// setfields below then fills the fields once.
			validate = false;
			sliderList.setSelectedIndex(citem);
			validate = true;
		}
		setfields();
		return true;
	}

	private void OnSelectParam() {
		ODItem i = (ODItem) paramList.getSelectedValue();
		// Only parameters that are still enabled, meaning not already used by a slider, can be
		// added.
		addBtn.setEnabled(i != null && i.get_enable());
	}

	private void OnSelectSlider() {
		// The slider being left must pass validation before the selection moves. Otherwise the
		// selection is put back on citem so its bad values stay on screen.
		if (doValidate()) {
			citem = sliderList.getSelectedIndex();
			setfields();
		} else sliderList.setSelectedIndex(citem);
	}

	private void OnAdd() {
		int i = paramList.getSelectedIndex();
		PItem p = (PItem) paramList.getSelectedValue();
		// Validates the current slider first. The new slider starts with linear defaults from
		// SItem.init. Selecting it fires OnSelectSlider, which moves citem to the new row.
		if (p != null && p.get_enable() && doValidate()) {
			SItem item = new SItem(model, i, p.getName());
			sliders.addElement(item);
			sliderList.setSelectedValue(item, true);
			setfields();
			p.set_enable(false);
			// Repaints so the cell renderer shows the moved parameter as disabled.
			paramList.invalidate();
			paramList.repaint();
			addBtn.setEnabled(false);
			sliderList.requestFocus(true);
		}
	}

	private void OnRemove() {
		int i = sliderList.getSelectedIndex();
		SItem s = i >= 0 ? (SItem) sliders.getElementAt(i) : null;
		if (s != null) {
			// Re-enables the source parameter and selects it, so a double-click can add it
			// straight back.
			if (s.idx >= 0) {
				PItem p = (PItem) params.getElementAt(s.idx);
				p.set_enable(true);
				paramList.setSelectedIndex(s.idx);
			}
			addBtn.setEnabled(true);
			// Clearing citem before the removal means any selection event it fires does not
			// validate or read the removed slider.
			citem = -1;
			sliders.remove(i);
			setfields();
			paramList.requestFocus(true);
		}
	}

	private boolean validate = true;

	/**
	 * Copies the three fields into the current slider before checking them, so rejected values
	 * stay in the SItem. It returns true when no slider is selected. If a field cannot be
	 * evaluated it returns false without a message here.
	 */
	private boolean doValidate() {
		if (!validate) return false;
		SItem c = null;
		if (citem >= 0) c = (SItem) sliders.elementAt(citem);
		if (c != null) {
			try {
				c.min = ModelUtils.eval_field(min_field,true);
				c.max = ModelUtils.eval_field(max_field,true);
				c.inc = ModelUtils.eval_field(inc_field,true);
			} catch (Exception ex) {
				return false;
			}
			c.log = logarithmic.isSelected();
			// Bounds must differ. In log mode they must also share a strict sign: -50..-0.5
			// passes, while -1..1 or 0..5 fails.
			if (c.min == c.max || (c.log &&
			                       !(c.min > 0.0 && c.max > 0.0) &&
			                       !(c.min < 0.0 && c.max < 0.0))) {
				min_field.select(0, -1);
				min_field.requestFocus();
				JOptionPane.showMessageDialog(this, c.log ? cn.IDS_SLIDER_BADLIMLOG : cn.IDS_SLIDER_BADLIM);
				return false;
			}
			// The step must be positive in linear mode, and the multiplier must be above 1 in log
			// mode so the value actually changes.
			if (!(c.inc > (c.log ? 1 : 0))) {
				inc_field.select(0, -1);
				inc_field.requestFocus();
				JOptionPane.showMessageDialog(this, c.log ? cn.IDS_SLIDER_BADINCLOG : cn.IDS_SLIDER_BADINC);
				return false;
			}
		}
		return true;
	}

	/**
	 * Shows the slider at citem, or blanks and disables every editor when there is none. In that
	 * case the inc label keeps whichever caption it last had.
	 */
	private void setfields() {
		String values[] = {"", "", ""};
		SItem i = null;
		if (citem >= 0) i = (SItem) sliders.elementAt(citem);
		boolean e = (i != null);
		if (e) {
			values = WindowUtils.fmtdec(new Double[]{i.min, i.max, i.inc}, 7, 8);
		}
		paramGroupPanel.setBorder(new TitledBorder(e ? i.get_label() + ":" : ""));
		linear.setEnabled(e);
		linear.setSelected(e && !i.log);
		logarithmic.setEnabled(e);
		logarithmic.setSelected(e && i.log);
		min_label.setEnabled(e);
		min_field.setEnabled(e);
		min_field.setText(values[0]);
		max_label.setEnabled(e);
		max_field.setEnabled(e);
		max_field.setText(values[1]);
		inc_label.setEnabled(e);
		if (e) inc_label.setText(i.log ? "Multiplier" : "Increment");
		inc_field.setEnabled(e);
		inc_field.setText(values[2]);
		removeBtn.setEnabled(e);
	}

	/**
	 * Runs only when the current fields validate. Any exception leaves the dialog open with
	 * nothing reported.
	 */
	private void OnOK() {
		try {
			if (doValidate()) {
				// The document's sliders are replaced wholesale, in list order.
				this.doc.clear_sliders();
				int n = sliders.size();
				for (int i = 0; i < n; i++) {
					SItem s = (SItem) sliders.elementAt(i);
					SliderInfo u = new SliderInfo(this.doc);
					u.setName(s.name);
					u.log = s.log;
					// Stores magnitudes as natural logs, with the sign kept in neg taken from min.
					// For example, -50..-0.5 ×1.1 becomes min ln 50 ≈ 3.912, max ln 0.5 ≈ -0.693,
					// inc ln 1.1 ≈ 0.0953, neg true.
					if (s.log) {
						u.min = Math.log(Math.abs(s.min));
						u.max = Math.log(Math.abs(s.max));
						u.inc = Math.log(s.inc);
						u.neg = (s.min < 0.0);
					} else {
						u.min = s.min;
						u.max = s.max;
						u.inc = s.inc;
					}
					// A descending range gets a negative step. In the example above the stored inc
					// becomes about -0.0953, and OnInitDialog strips the sign with abs on reload.
					if (u.min > u.max) u.inc = -u.inc;
					this.doc.add_slider(u);
				}
				this.setVisible(false);
				this.dispose();
				// The sliders panel is shown only when at least one slider remains.
				this.doc.showSlidersPanel(!sliders.isEmpty());
				ElviMex.app.notifier.notifyAllListeners(this.doc, "rebuild");
				this.doc.SetModifiedFlag();
			}
		} catch (Exception e) {
		}
	}

	private void OnLinear() {
		SItem s = null;
		if (citem >= 0) s = (SItem) sliders.elementAt(citem);
		// Acts only on a real mode change. The range is reset to linear defaults, and any values
		// typed in the fields are discarded.
		if (s != null && s.log) {
			s.log = false;
			s.init();
			setfields();
		}
	}

	private void OnLogarithmic() {
		SItem s = null;
		if (citem >= 0) s = (SItem) sliders.elementAt(citem);
		// Acts only on a real mode change. The range is reset to log defaults, for example x=5
		// gives 0.5..50 ×1.1.
		if (s != null && !s.log) {
			s.log = true;
			s.init();
			setfields();
		}
	}
}
