/*
 * Window listener that disposes whichever window raises a closing event.
 */
package utils;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class MyWindowAdapter extends WindowAdapter {

    public void windowClosing(WindowEvent we) {
        we.getWindow().dispose();
    }
}
