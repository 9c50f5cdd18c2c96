/*
 * Shows a modal list of running script executors and lets the user stop one. The list is backed by
 * the panel's thread model, and each entry shows the script or thread name with the thread id and
 * priority. Choosing a row turns Kill on only if that executor's thread is still alive. Kill, or a
 * double click, interrupts the thread and removes its executor from the shared model. Exceptions
 * raised by the button actions go to the application's debug reporter.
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

import elvimex.ElviMex;

public class ThreadsDialog extends JDialog implements ActionListener, ListSelectionListener {

  JList threadList;
  JPanel mainPanel = new JPanel();
  JPanel buttonPanel = new JPanel();
  JButton killButton = new JButton("Kill");
  JButton cancelButton = new JButton("Cancel");
  private JythonPanel jythonPanel;
  /**
   * The application instance is read once, when the dialog is built, and is used only to report
   * errors.
   */
  private ElviMex app = ElviMex.app;

  class ThreadCellRenderer extends JLabel implements ListCellRenderer {

    public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
      // Every model element must be an Executor with a non-null exth, or painting throws.
      Executor myex = (Executor) value;
      // Shows the script name with the thread id and priority, for example "demo id = 12 priority
      // = 5". A script run from a file has no JythonScript; its thread carries the name.
      setText((myex.js != null ? myex.js.getName() : myex.exth.getName()) + " id = " + myex.exth.getId() + " priority = " + myex.exth.getPriority());
      if (isSelected) {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      } else {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }
      setEnabled(list.isEnabled());
      setFont(list.getFont());
      // Without opacity the label would not paint the selection background.
      setOpaque(true);
      return this;
    }
  }

  @Override
  public void valueChanged(ListSelectionEvent lse) {
    // Every selection change re-runs the check for whether the selected thread can be killed.
    initThreadsDialog();
  }

  public ThreadsDialog(JythonPanel jythonPanel) {
    this.jythonPanel = jythonPanel;
    setModal(true);
    setSize(400, 280);
    setTitle("Running Threads");
    setLayout(new BorderLayout());
    add(mainPanel, BorderLayout.CENTER);
    add(buttonPanel, BorderLayout.SOUTH);
    //buttons
    cancelButton.addActionListener(this);
    killButton.addActionListener(this);
    buttonPanel.add(cancelButton);
    buttonPanel.add(killButton);

    //add JList
    threadList = new JList(jythonPanel.threadListModel);
    threadList.setCellRenderer(new ThreadCellRenderer());
    threadList.addListSelectionListener(this);
    threadList.addMouseListener(new MyMouseAdapter(this));

    JScrollPane listScrollPane = new JScrollPane(threadList);
    listScrollPane.setPreferredSize(new Dimension(380, 200));
    listScrollPane.setHorizontalScrollBarPolicy(
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    listScrollPane.setVerticalScrollBarPolicy(
            ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

    mainPanel.setLayout(new BorderLayout());
    mainPanel.add(listScrollPane, BorderLayout.CENTER);
    threadList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // No row is selected yet, so Kill starts disabled.
      initThreadsDialog();
  }

  class MyMouseAdapter extends MouseAdapter {

    ThreadsDialog sd;

    public MyMouseAdapter(ThreadsDialog sd) {

      this.sd = sd;
    }

    // a double click kills the selected thread
    public void mouseClicked(MouseEvent me) {
      // A double click kills the thread at once, with no confirmation, just as the Kill button
      // does.
      if (me.getClickCount() > 1) {
        openSelectedThread();
      }
    }
  }

  private void openSelectedThread() {
    killSelectedThread();

  }

  private void initThreadsDialog() {
    // The button is disabled first, so both early returns below leave it off.
    killButton.setEnabled(false);
    Executor myex = (Executor) threadList.getSelectedValue();
    if (myex == null || myex.exth ==null)
        return;
    // Liveness is checked only when the selection changes, so a thread that ends later keeps the
    // button enabled until the selection moves.
    killButton.setEnabled (myex.exth.isAlive())   ;
  }

  public void actionPerformed(ActionEvent ae) {
    // Any failure while killing is reported instead of being passed on to the Swing event thread.
    try {
      if (ae.getSource() == cancelButton) {
        dispose();
      } else if (ae.getSource() == killButton) {
        killSelectedThread();

      }
    } catch (Exception ex) {
      app.debug.report(ex);
    }
  }

  public void killSelectedThread() {
    Executor myex = (Executor) threadList.getSelectedValue();
    if (myex != null && myex.exth != null) {
      // interrupt only sets the thread's interrupt flag; the script stops only if its running code
      // reacts to that flag or is blocked in an interruptible call.
      myex.exth.interrupt();
      jythonPanel.threadListModel.removeElement(myex);
    }
    // The selection is read again after the removal, so the Kill button's state matches whatever
    // row is now selected.
    initThreadsDialog();
  }
}
