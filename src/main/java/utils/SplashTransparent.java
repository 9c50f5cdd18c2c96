/*
 * Shows an image, or the name as text when no such resource is found, in an undecorated window
 * whose background is fully clear, so only the label's painted pixels appear. The constructor
 * builds the window, sizes it, centres it and shows it itself. It then starts a daemon thread that
 * sleeps waitTime milliseconds and hides and disposes the window on the event thread, and a mouse
 * press closes it sooner. translucencySupported lets a caller check beforehand whether the default
 * screen can draw the per-pixel translucency that the clear background needs.
 */
package utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * A splash window with a see-through background, so an image with transparent parts shows its
 * own outline. Like SplashScreen it is centred, closes on a click and closes itself after
 * waitTime milliseconds.
 */
public class SplashTransparent extends JWindow {

    public static boolean translucencySupported() {
        if (GraphicsEnvironment.isHeadless()) return false;
        GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        return gd.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT);
    }

    public SplashTransparent(String iconName, final int waitTime) {
        // An alpha of 0 gives a fully transparent window background.
        setBackground(new Color(0, 0, 0, 0));
        JLabel label;
        URL imageLoc = iconName == null ? null : getClass().getResource(iconName);
        // A null name skips the resource lookup and gives an empty label.
        if (imageLoc != null)
            label = new JLabel(new ImageIcon(imageLoc));
        else
            label = new JLabel(iconName == null ? "" : iconName);
        getContentPane().add(label, BorderLayout.CENTER);
        // pack must come before getSize, so the size is the label's preferred size; a 400x300
        // image on a 1920x1080 screen is placed at (960-200, 540-150) = (760, 390).
        pack();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = getSize();
        setLocation(screen.width / 2 - size.width / 2, screen.height / 2 - size.height / 2);

        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                setVisible(false);
                dispose();
            }
        });

        setVisible(true);
        Thread closer = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(waitTime);
                } catch (InterruptedException e) {
                    // An interrupt ends the thread without closing the window.
                    return;
                }
                // Hiding and disposing are handed to the event thread because Swing components are
                // changed there.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setVisible(false);
                        dispose();
                    }
                });
            }
        }, "SplashThread");
        // As a daemon, a pending close never keeps the JVM running.
        closer.setDaemon(true);
        closer.start();
    }
}
