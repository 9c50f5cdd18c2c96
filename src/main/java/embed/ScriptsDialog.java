/*
 * Shows a modal list of Jython scripts and lets the user open or delete the one that is selected.
 * The list is backed by the panel document's script model, and each entry is drawn by its name. A
 * selection change turns the Open and Delete buttons on or off. Opening loads the script's name
 * and text into the panel's editor, reinitialises the editor and closes the dialog. Deleting asks
 * the editor to remove the script by name and leaves the dialog open.
 */
package embed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ScriptsDialog extends JDialog implements ActionListener, ListSelectionListener {

  JList scriptList;
  JPanel mainPanel = new JPanel();
  JPanel buttonPanel = new JPanel();
  JButton deleteButton = new JButton("Delete");
  JButton openButton = new JButton("Open");
  JButton cancelButton = new JButton("Cancel");
  private JythonPanel jythonPanel;

  /**
   * Draws each list entry as a label holding only the script's name, using the list's own colours
   * and font so it matches the look and feel.
   */
  class ScriptCellRenderer extends JLabel implements ListCellRenderer {

    public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
        // Every element of the model must be a JythonScript, or this cast throws while the list
        // paints.
        JythonScript myScript = (JythonScript) value;
      setText(myScript.getName());
      if (isSelected) {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      } else {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }
      setEnabled(list.isEnabled());
      setFont(list.getFont());
      // A JLabel is transparent by default, so without this the selection background would never
      // be painted.
      setOpaque(true);
      return this;
    }
  }

  @Override
  public void valueChanged(ListSelectionEvent lse) {
    // Each selection change, including a cleared selection, recomputes which buttons are usable.
    initScriptsDialog();
    }

  public ScriptsDialog(JythonPanel jythonPanel, String title) {
    this.jythonPanel = jythonPanel;
    // While the dialog is shown, setVisible blocks its caller until dispose runs.
    setModal(true);
    setSize(400, 280);
    setTitle(title);
    setLayout(new BorderLayout());
    add(mainPanel, BorderLayout.CENTER);
    add(buttonPanel, BorderLayout.SOUTH);
    //buttons
    cancelButton.addActionListener(this);
    openButton.addActionListener(this);
    deleteButton.addActionListener(this);
    buttonPanel.add(cancelButton);
    buttonPanel.add(openButton);
    buttonPanel.add(deleteButton);

    //add JList
    scriptList = new JList(jythonPanel.getDoc().scriptListModel);
    scriptList.setCellRenderer(new ScriptCellRenderer());
    scriptList.addListSelectionListener(this);
    scriptList.addMouseListener(new MyMouseAdapter(this));

    JScrollPane listScrollPane = new JScrollPane(scriptList);
    listScrollPane.setPreferredSize(new Dimension(380, 200));
    listScrollPane.setHorizontalScrollBarPolicy(
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    listScrollPane.setVerticalScrollBarPolicy(
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

    mainPanel.setLayout(new BorderLayout());
    mainPanel.add(listScrollPane, BorderLayout.CENTER);
    // With single selection, getSelectedValue returns the one chosen script or null.
    scriptList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Runs once before any selection exists, so Open and Delete start disabled.
    initScriptsDialog();
  }

  class MyMouseAdapter extends MouseAdapter {

    ScriptsDialog sd;

    public MyMouseAdapter(ScriptsDialog sd) {

      this.sd = sd;
    }

    // a double click opens the selected script
    public void mouseClicked(MouseEvent me) {
      // A count of 2 or more means a double click, which opens the selected script just as the
      // Open button does.
      if (me.getClickCount() > 1) {
        openSelectedScript();
      }
    }
  }

  private void initScriptsDialog() {

    // getSelectedIndex returns -1 when nothing is selected, so both buttons stay disabled until
    // the user picks a row.
    boolean selected = scriptList.getSelectedIndex() >= 0;
    deleteButton.setEnabled(selected);
    openButton.setEnabled(selected);

  }

  public void actionPerformed(ActionEvent ae) {

    // The source is compared by identity, because all three buttons share this one listener.
    if (ae.getSource() == deleteButton) {
      deleteSelectedScript();
    } else if (ae.getSource() == cancelButton) {
      dispose();
    } else if (ae.getSource() == openButton) {
      openSelectedScript();
    }

  }

  public void deleteSelectedScript() {

    // This expects a selection, and the Delete button is enabled only while one exists; the dialog
    // stays open so the user can delete further scripts.
    JythonScript jscript = (JythonScript) scriptList.getSelectedValue();
    jythonPanel.editor.deleteScript(jscript.getName());

  }

  public void openSelectedScript() {
    JythonScript jscript = (JythonScript) scriptList.getSelectedValue();
    // A double click with nothing selected gives null; the editor is then left as it is, but it is
    // still reinitialised and the dialog still closes.
    if (jscript != null) {
      jythonPanel.editor.setCurrentScript(jscript.getName());
      jythonPanel.editor.jEditorPane.setText(jscript.getText());
    }
    jythonPanel.editor.initJythonEditor();
    dispose();
  }
}
