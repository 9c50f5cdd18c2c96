/*
 * Shows a vertical column of buttons, one for each internal frame on the desktop. Clicking a
 * button activates that frame by name and maximizes it if it is a Document. The constructor
 * subscribes to document add, close and rename notifications, and each one rebuilds the column.
 * close() removes those subscriptions.
 */
package elvimex;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

public class SidePanel
    extends JPanel
    implements ActionListener, MadonnaListener
{
    /**
     * Preferred size is 150 pixels wide by 800 high.
     */
    Dimension dim = new Dimension (150, 800);
    ElviMex app = ElviMex.app;

    public SidePanel() {
        setPreferredSize (dim);
        setLayout (new VerticalFlowLayout());
        app.notifier.addMadonnaListener (this, "document.add");
        app.notifier.addMadonnaListener (this, "document.close");
        app.notifier.addMadonnaListener (this, "document.rename");
        init();
    }

    public void close()
    {
        app.notifier.removeMadonnaListener (this, "document.add");
        app.notifier.removeMadonnaListener (this, "document.close");
        app.notifier.removeMadonnaListener (this, "document.rename");
    }

    private void addButton (JInternalFrame jif)
    {
        JButton button = new JButton (jif.getName());
        add (button);
        button.addActionListener (this);
    }

    /**
     * Rebuilds from scratch. Documents flagged isClosing are skipped, so a document being closed
     * drops out even while its frame is still on the desktop. Each button's text is the frame
     * name, which also becomes its action command.
     */
    private void init()
    {
        removeAll();
        JInternalFrame allFrames[] = app.desktop.getAllFrames();
        for (int i = 0; i < allFrames.length; i++) {
            JInternalFrame jif = allFrames[i];
            if (jif instanceof Document) {
                Document doc = (Document) jif;
                if (!doc.isClosing) {
                    addButton (jif);
                }
            }
            else {
                addButton (jif);
            }
        }
        app.redrawLater (this);
    }

    /**
     * The action command is the frame name, which activateDocument uses to find the frame. A
     * vetoed maximize is ignored, leaving the frame activated but not maximized.
     */
    public void actionPerformed (ActionEvent ae)
    {
        String name = ae.getActionCommand();
        JInternalFrame jif = app.windowMenu.activateDocument (name);
        if (jif != null && jif instanceof Document) {
            Document doc = (Document) jif;
            try {
                doc.setMaximum (true);
            }
            catch (PropertyVetoException e) {
            }
        }
    }

    public void somethingChanged (ActionEvent ae)
    {
        String cmd = ae.getActionCommand();
        if (cmd.equals ("document.close")||
            cmd.equals ("document.add")||
            cmd.equals ("document.rename")) {
            init();
        }
    }

    public Document getNotifyDocument()
    {
        return null;
    }
}
