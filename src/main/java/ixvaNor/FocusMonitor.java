/*
 * Keeps retrying to give keyboard focus to a requested component while its window is active. A
 * background thread, started when the window opens, waits on this object's monitor. setFocus,
 * window activation and focus loss by the wanted component wake it, and it calls requestFocus
 * every 100 ms until focus events report that the component has it. windowClosed clears thread,
 * which ends the loop.
 */
package ixvaNor;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class FocusMonitor implements Runnable, WindowListener, FocusListener
{
    /**
     * Volatile so the loop sees windowClosed setting it to null. The thread leaves the loop once
     * this field no longer refers to it.
     */
    private volatile Thread thread = new Thread(this);
    private Component gotFocus;
    private Component wantFocus;
    private boolean active;
    
    public FocusMonitor(Window wind)
    {
        thread.setName("FocusMonitor");
        wind.addWindowListener(this);
    }

    public void windowOpened(WindowEvent e)
    {
        thread.start();
    }

    public synchronized void windowClosed(WindowEvent e)
    {
        thread = null;
        notify();
    }

    public synchronized void windowActivated(WindowEvent e)
    {
        active = true;
        notify();
    }

    public synchronized void windowDeactivated(WindowEvent e)
    {
        active = false;
    }

    public void windowClosing(WindowEvent e)
    {}

    public void windowIconified(WindowEvent e)
    {}

    public void windowDeiconified(WindowEvent e)
    {}

    public synchronized void setFocus(Component c)
    {
        wantFocus = c;
        // The wanted component gets this object as focus listener so focusGained can confirm
        // success.
        if (wantFocus != null)
        {
            wantFocus.addFocusListener(this);
            notify();
        }
    }

    public synchronized void focusGained(FocusEvent e)
    {
        gotFocus = e.getComponent();
    }

    public synchronized void focusLost(FocusEvent e)
    {
        gotFocus = null;
        Component lostFocus = e.getComponent();
        // Losing focus from the wanted component wakes the thread to try again. Any other
        // component that loses focus stops being listened to.
        if (lostFocus == wantFocus)
        {
            notify();
        }
        else
           lostFocus.removeFocusListener(this);
    }

    public synchronized void run()
    {
        Thread thisThread = Thread.currentThread();
        while (thread == thisThread)
        {
            try
            {
                // Retries every 100 ms while the window is active and focus is elsewhere.
                // Otherwise it waits until notified.
                if (active && wantFocus != null && wantFocus != gotFocus)
                {
                    wantFocus.requestFocus();
                    wait(100);
                }
                else
                   wait();
            }
            catch (InterruptedException ex)
            {
                System.out.println("FocusMonitor was interrupted");
            }
        }
    }
}
