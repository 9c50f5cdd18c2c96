/*
 * Builds a three-column chooser: available names on the left, Add and Remove buttons in the
 * middle, and chosen names on the right. Names arrive through initAvailableNames and are copied,
 * not moved, into the selected model by the Add button or a double click; Remove or a double click
 * on the right takes them out again. The selected model is the shared state: the available list's
 * renderer draws names already in it as disabled, and addToSelected checks it to keep each name
 * there once. Button states are recomputed by the selection listeners and after every mouse click.
 */
package elvimex;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AddRemovePanel extends JPanel
{
  //Available(left) panel
  private JPanel availablePanel = new JPanel(new BorderLayout());
  private JScrollPane jScrollPaneAvailable = new JScrollPane();
  /**
   * Entries stay here after being added, so the renderer must consult listModelSelected to show
   * them as taken.
   */
  private DefaultListModel listModelAvailable = new DefaultListModel();
  private JList jListAvailable = new JList(listModelAvailable);
  //Button (Middle) panel
  private JPanel buttonPanel = new JPanel();
  private JButton jButtonAdd = new JButton();
  private JButton jButtonRemove = new JButton();
  private JLabel jLabelAvailable = new JLabel();

 // Selected (right) panel
 public JPanel selectedPanel = new JPanel(new BorderLayout());
 private JLabel jLabelSelected = new JLabel();
 private JScrollPane jScrollPaneSelected = new JScrollPane();
 /**
  * Read by the available-list renderer and the Add checks; it never holds an element twice because
  * addToSelected tests contains first.
  */
 private DefaultListModel listModelSelected = new DefaultListModel();
 private JList jListSelected = new JList(listModelSelected);
 /**
  * One instance serves both lists and tells them apart by event source.
  */
 private MyMouseAdapter mouseAdapter  = new MyMouseAdapter();

 /**
  * Overrides the label texts set during construction, so call it after the constructor; for name
  * "Files" the labels read "Selected Files:" and "Available Files:".
  */
 public void setDataName (String name)
 {
   jLabelSelected.setText("Selected " + name +  ":");
   jLabelAvailable.setText("Available " + name + ":");
 }

  public AddRemovePanel()
  {
    // One row of three equal cells, filled left to right in add order: available list, buttons,
    // selected list.
    this.setLayout(new GridLayout(1,3));
    this.initAvailablePanel();
    this.add(availablePanel);
    this.initButtonPanel();
    this.add(buttonPanel);
    this.initSelectedPanel();
    this.add(selectedPanel);
  }

  /**
   * Enables Add only when the highlighted entry is not yet in the selected model.
   */
  void jListAvailable_valueChanged(ListSelectionEvent e)
  {
    Object selected = jListAvailable.getSelectedValue();
    jButtonAdd.setEnabled(selected != null &&
                          !listModelSelected.contains (selected));
  }

  /**
   * Remove depends on selection alone, since any selected entry can be removed.
   */
  void jListSelected_valueChanged(ListSelectionEvent e)
  {
    Object selected = jListSelected.getSelectedValue();
    jButtonRemove.setEnabled(selected != null);
  }

 private void initSelectedPanel()
 {
   jLabelSelected.setText("Selected:");
   selectedPanel.add(jLabelSelected, BorderLayout.NORTH);
   selectedPanel.add(jScrollPaneSelected);
   jScrollPaneSelected.setMinimumSize(new Dimension(100, 113));
   jScrollPaneSelected.setPreferredSize(new Dimension(100, 113));
   jListSelected.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
   jListSelected.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        jListSelected_valueChanged(e);}
      });
   jListSelected.addMouseListener(mouseAdapter);
   jScrollPaneSelected.getViewport().add(jListSelected, null);

   // Replaces the placeholder text set above; setDataName can replace it again.
   jLabelSelected.setText(cn.selectedStr + ":");
   selectedPanel.add(jScrollPaneSelected, BorderLayout.CENTER);
   selectedPanel.add(jLabelSelected, BorderLayout.NORTH);
 }

  /**
   * Appends without clearing or checking duplicates, so calling it twice lists each name twice.
   */
  public void initAvailableNames (Vector<String> availableNames)
  {
    for (int i = 0; i < availableNames.size(); i++)
    {
    		listModelAvailable.addElement(availableNames.elementAt(i));
    }
    jListAvailable.repaint();
  }

  private void initAvailablePanel()
  {
    jScrollPaneAvailable.setMinimumSize(new Dimension(100, 113));
    jScrollPaneAvailable.setPreferredSize(new Dimension(100, 113));
    jListAvailable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    jListAvailable.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        jListAvailable_valueChanged(e);}
      });
    jListAvailable.addMouseListener(mouseAdapter);
    // The custom renderer greys out names already present in the selected list.
    jListAvailable.setCellRenderer(new AvailableCellRenderer());
    jScrollPaneAvailable.getViewport().add(jListAvailable, null);

    jLabelAvailable.setText(cn.availableStr+":");
    availablePanel.add(jScrollPaneAvailable, BorderLayout.CENTER);
    availablePanel.add(jLabelAvailable, BorderLayout.NORTH);
  }


  private class AvailableCellRenderer extends JLabel implements ListCellRenderer
  {
    public Component getListCellRendererComponent(JList list,
                                                  Object value, int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus)
    {
      // Matching uses the string form of value, which for the String entries supplied by
      // initAvailableNames is the entry itself.
      String s = value.toString();
      setText(s);
      setEnabled(list.isEnabled());
      // Taken entries are drawn disabled with normal colours even when highlighted, so selection
      // is not shown for them.
      if (listModelSelected.contains(s))
      {
        setEnabled(false);
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }
      else if (isSelected)
      {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      }
      else
      {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }
      setFont(list.getFont());
      // Without this the background colour is not painted, since a JLabel is transparent by
      // default.
      setOpaque(true);
      return this;
    }
  }

  private class MyMouseAdapter extends MouseAdapter
  {
    public void mouseClicked(MouseEvent e)
    {
      // Only double clicks move entries; a single click still falls through to refresh the
      // buttons.
      if (e.getClickCount() == 2)
      {
        if (e.getSource() == jListAvailable)
        {
          addToSelected();
        }
        else if (e.getSource() == jListSelected)
        {
          removeFromSelected();
        }
      }
      // Runs after every click and so overrides what the selection listeners set; it enables Add
      // for any highlighted entry, and addToSelected then does nothing for one already taken.
      initButtons();
    }
  }

  private void addToSelected()
  {
    Object selected = jListAvailable.getSelectedValue();
    // This check keeps duplicates out of the selected list whatever state the Add button is in.
    if (selected != null && !listModelSelected.contains(selected))
    {
      listModelSelected.addElement(selected);
      // Moves the available selection to the entry after the one picked, or keeps it on the last
      // entry, and scrolls it into view.
      int next = Math.min(jListAvailable.getSelectedIndex() + 1, listModelAvailable.getSize() - 1);
      // With five entries, picking index 1 moves to 2, while picking index 4 gives min(5, 4) = 4
      // and stays; the selection change also reruns the Add check for the new entry.
      jListAvailable.setSelectedIndex(next);
      jListAvailable.ensureIndexIsVisible(next);
    }
  }

  /**
   * Unlike jListAvailable_valueChanged, this does not check whether the available entry is already
   * taken.
   */
  private void initButtons()
  {
    Object selected = jListSelected.getSelectedValue();
    jButtonRemove.setEnabled(selected != null);
    Object available = jListAvailable.getSelectedValue();
    jButtonAdd.setEnabled(available != null);
  }

  private void removeFromSelected()
  {
    Object selected = jListSelected.getSelectedValue();
    if (selected != null)
    {
      listModelSelected.removeElement(selected);
      // Repaints so the renderer draws the removed entry as enabled again.
      jListAvailable.repaint();
      // Recomputes both buttons from whatever selections remain after the removal.
      initButtons();
    }
  }

  private void initButtonPanel()
  {
    buttonPanel.setLayout(new VerticalFlowLayout());

    jButtonRemove.setText(cn.removeArrowStr);
    jButtonRemove.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          removeFromSelected();
        }
      });

    jButtonRemove.setMnemonic(cn.removeArrowMnemonic);
    jButtonAdd.setText(cn.addArrowStr);
    jButtonAdd.setMnemonic (cn.addArrowMnemonic);
    jButtonAdd.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          addToSelected();
        }
      });
    buttonPanel.add(jButtonAdd);
    buttonPanel.add(jButtonRemove);
    // Both start disabled because neither list has a selection yet.
    jButtonRemove.setEnabled(false);
    jButtonAdd.setEnabled(false);
  }
}
