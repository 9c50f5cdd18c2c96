/*
 * Shows two name lists side by side and moves the selected names from the left model to the right
 * or back, using the arrow buttons or a double-click on either list. Callers fill the public left
 * model. After every move, click or selection change, init refreshes the buttons so each is
 * enabled only while its source list has a selection.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ListIterator;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/*
Two lists with buttons that move the selected names from one list to the other.
 */
public class AddRemLists extends JPanel implements ActionListener, ListSelectionListener {
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel(cn.emptyStr);
	JLabel jLabel3 = new JLabel();
	/**
	 * Public so callers can load the names offered for moving.
	 */
	public DefaultListModel listModel1 = new DefaultListModel();
	JList jList1 = new JList(listModel1);
	DefaultListModel listModel2 = new DefaultListModel();
	JList jList2 = new JList(listModel2);
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JPanel jPanel3 = new JPanel();
	JButton addButton = new JButton();
	JButton removeButton = new JButton();

	@Override
	public void valueChanged(ListSelectionEvent lse) {
		init();
	}

	/**
	 * jbInit runs before the side labels get their texts; the middle label above the buttons keeps
	 * its fixed text.
	 */
	public AddRemLists(String label1, String label3) throws Exception, HeadlessException {
		jbInit();
		jLabel1.setText(label1);
		jLabel3.setText(label3);
	}

	private void jbInit() throws Exception {
		this.setLayout(new BorderLayout());
		JPanel topPanel = new JPanel();
		this.add(topPanel, BorderLayout.NORTH);
		topPanel.setLayout(new GridLayout(1, 3));
		topPanel.add(jLabel1);
		topPanel.add(jLabel2);
		topPanel.add(jLabel3);

		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new GridLayout(1, 3));
		jList1.addMouseListener(new MyMouseAdapter());
		JScrollPane list1ScrollPane = new JScrollPane(jList1);
		jPanel1.setLayout(new BorderLayout());
		jPanel1.add(list1ScrollPane, BorderLayout.CENTER);
		list1ScrollPane.setMaximumSize(new Dimension(400, 400));
		jList1.addListSelectionListener(this);
		centerPanel.add(jPanel1);
		addButton.setMaximumSize(new Dimension(150, 25));
		addButton.setMinimumSize(new Dimension(120, 25));
		addButton.setPreferredSize(new Dimension(120, 25));
		addButton.setText(cn.addArrowStr);
		addButton.addActionListener(this);
		jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER));
		jPanel2.add(addButton);
		removeButton.setMaximumSize(new Dimension(150, 25));
		removeButton.setMinimumSize(new Dimension(120, 25));
		removeButton.setPreferredSize(new Dimension(120, 25));
		removeButton.setText(cn.removeArrowStr);
		removeButton.addActionListener(this);
		jPanel2.add(removeButton);
		centerPanel.add(jPanel2);
		jPanel3.setLayout(new BorderLayout());
		jList2.addMouseListener(new MyMouseAdapter());
		jList2.addListSelectionListener(this);
		JScrollPane list2ScrollPane = new JScrollPane(jList2);
		list2ScrollPane.setMaximumSize(new Dimension(400, 400));
		jPanel3.add(list2ScrollPane, BorderLayout.CENTER);
		centerPanel.add(jPanel3);
		this.add(centerPanel, BorderLayout.CENTER);
		// Both lists start empty, so this call leaves both buttons disabled.
		init();
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == addButton) {
			add();
		}
		else if (ae.getSource() == removeButton) {
			remove();
		}
		init();
	}

	/**
	 * getSelectedValuesList returns a separate list, so removing names from the model during the
	 * loop does not disturb the iteration. removeElement drops the first equal name and addElement
	 * appends, so moved names go to the end in their left-list order. For example, selecting b and
	 * d in [a,b,c,d] leaves [a,c] and appends b then d to the right list.
	 */
	void add() {
		ListIterator iterator = jList1.getSelectedValuesList().listIterator();
		while (iterator.hasNext()) {
			String name = (String) iterator.next();
			listModel1.removeElement(name);
			listModel2.addElement(name);
		}
	}

	/**
	 * Mirrors add from the right list back to the left; returned names are appended at the end,
	 * not restored to their old positions.
	 */
	void remove() {
		ListIterator iterator = jList2.getSelectedValuesList().listIterator();
		while (iterator.hasNext()) {
			String name = (String) iterator.next();
			listModel2.removeElement(name);
			listModel1.addElement(name);
		}
	}

	private void init() {
		boolean enabled = false;
		int[] jList1selected, jList2selected;
		jList1selected = jList1.getSelectedIndices();
		// Each button is enabled only while its source list has at least one selected index.
		addButton.setEnabled(jList1selected.length > 0);
		jList2selected = jList2.getSelectedIndices();
		removeButton.setEnabled(jList2selected.length > 0);
		if (jList2selected.length == 1) {
			String name = (String) jList2.getSelectedValue();
			enabled = (true);
		} else {
			enabled = (false);
		}
	}

	class MyMouseAdapter extends MouseAdapter {

		/**
		 * The first click of a double-click selects the item, so the double-click moves that name,
		 * together with any others still selected, out of the clicked list.
		 */
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2) {
				if (e.getSource() == jList1) {
					add();
				} else if (e.getSource() == jList2) {
					remove();
				}
			}
			init();
		}
	}
}
