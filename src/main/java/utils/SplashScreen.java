package utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import elvimex.ElviMex;

public class SplashScreen extends JWindow {

    private ElviMex app = ElviMex.app;

    /**
     * Constructor - builds splash screen window
     *
     * @param iconName Image resource name for Splash Icon
     * @param f        Parent Frame
     * @param waitTime milliseconds to display before splash window auto-close
     */

    public SplashScreen(String iconName, Frame f, final int waitTime) {
        // The owner frame is passed to JWindow so the splash is tied to that frame rather than to
        // a hidden shared owner.
        super(f);

        // build interface
        JLabel label;
        if (iconName != null) {
            // The icon name is looked up as a class resource; a name that resolves to nothing is
            // shown as plain text instead of failing.
            URL imageLoc = this.getClass().getResource(iconName);
            if (imageLoc != null) {
                label = new JLabel(new ImageIcon(imageLoc));
            } else {
                label = new JLabel(iconName);
                label.setSize(100, 200);
            }
        } else {
            label = new JLabel("Welcome to Berkeley Madonna");
            label.setSize(100, 200);
        }
        getContentPane().add(label, BorderLayout.CENTER);

        // pack() must run before positioning so the label's preferred size is settled and the
        // window can be centred on it.
        pack();
        // get screen size
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        // get size of label (our splash icon)
        Dimension labelSize = label.getPreferredSize();
        // Centres on the whole screen, e.g. 1920x1080 with a 400x300 image gives location 760,390.
        setLocation(screenSize.width / 2 - labelSize.width / 2,
                screenSize.height / 2 - labelSize.height / 2);

        // allow user to quit splash before wait time ends by clicking
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                setVisible(false);
                dispose();
            }
        });

        // define the actions to take when the wait is over.
        final int pause = waitTime;
        final Runnable closerRunner = new Runnable() {
            public void run() {
                setVisible(false);
                dispose();
            }
        };

        // define the process to wait for, and when it's over, run closerRunner
        Runnable waitRunner = new Runnable() {
            public void run() {
                try {
                    Thread.sleep(pause);
                    // invokeAndWait runs the close on the event thread, since Swing windows must
                    // not be hidden or disposed from this background thread.
                    SwingUtilities.invokeAndWait(closerRunner);
                } catch (Exception ex) {
                    // A click may already have disposed the window; disposing again here is
                    // harmless, so only real failures are reported.
                    app.debug.report(ex, "Splash Screen");
                }
            }
        };

        // display the window and start a thread to run the process
        setVisible(true);
        // The wait runs on its own thread so the constructor returns at once and the splash never
        // blocks startup.
        Thread splashThread = new Thread(waitRunner, "SplashThread");
        splashThread.start();
    }

}
