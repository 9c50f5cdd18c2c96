/*
 * Horizontal slider canvas that paints a gradient from black to the chosen color, with a marker at
 * the current value between min and max. Clicks, presses, releases and drags move the value and
 * post an action event. Painting goes to an offscreen image, rebuilt whenever the bounds change,
 * and is then copied to the screen in one step.
 */
package utils;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

class MyBrightbar extends Canvas implements MouseListener, MouseMotionListener {

    private int min = 0, max = 0, val = 0;
    private Image mainImage;

    private int imgw = 0, imgh = 0;
    private int red = 255, green = 255, blue = 255;
    private ColorData colordata;

    public MyBrightbar(int inmin, int inmax, int inval) {
        min = inmin;
        max = inmax;
        val = inval;
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public void setmin(int inmin) {
        min = inmin;
        repaint();
    }

    public void setmax(int inmax) {
        max = inmax;
        repaint();
    }

    public void setvalue(int inval) {
        val = inval;
        repaint();
    }

    public int getmin() {
        return min;
    }

    public int getmax() {
        return max;
    }

    public int getvalue() {
        return val;
    }

    public void setColor(int c1, int c2, int c3) {
        red = c1;
        green = c2;
        blue = c3;
        repaint();
    }

    /**
     * Skips the default background clear, since paint fills the whole area itself.
     */
    public void update(Graphics g) {
        paint(g);
    }

    public void paint(Graphics g) {
        Rectangle boundrect = getBounds();
        int[] color = new int[3];
        if (imgw != boundrect.width || imgh != boundrect.height) {
            mainImage = createImage(boundrect.width, boundrect.height);
            imgw = boundrect.width;
            imgh = boundrect.height;
        }

        Graphics holdg = g;
        // createImage can return null when the canvas is not displayable; drawing then goes
        // straight to the given Graphics.
        if (mainImage != null) {
            g = mainImage.getGraphics();
        }

        // Margins: 2 pixels at top, 8 at left and right, 4 at bottom.
        int t = 1 * 2, l = 4 * 2, b = boundrect.height - 2 * 2, r = boundrect.width - 4 * 2;

        final int div = 60;

        g.setColor(Color.white);
        g.fillRect(0, 0, boundrect.width, boundrect.height);

        for (int i = 0; i < div; i++) {
            // Dividing by div - 1 makes band 0 black and band 59 the full color; with red 255,
            // band 30 gets 255 * 30 / 59 = 129.
            g.setColor(new Color(red * i / (div - 1), green * i / (div - 1), blue * i / (div - 1)));
            // The extra 2 pixels overlap the next band, covering gaps left by integer division of
            // the width.
            g.fillRect(l + i * (r - l) / div, t, (r - l) / div + 2, b - t + 2);
        }
        g.setColor(Color.black);
        g.drawRect(l, t, r - l + 1, b - t + 1);

        // Example: width 216 gives l = 8 and r = 208; with min 0, max 100 and val 50, x = 8 + 50 *
        // 200 / 100 = 108.
        int x = l + (val - min) * (r - l) / (max - min);
        g.setColor(Color.black);
        g.drawRect(x - 1, t, 3, b - t + 1);
        g.drawRect(x - 3, t - 2, 7, b - t + 5);
        g.setColor(Color.white);
        g.drawRect(x - 2, t - 1, 5, b - t + 3);

        if (mainImage != null) {
            g = holdg;
            g.drawImage(mainImage, 0, 0, this);
        }
    }

    public void mouseClicked(MouseEvent me) {
        moveslider(me.getX(), me.getY());
    }

    public void mousePressed(MouseEvent me) {
        moveslider(me.getX(), me.getY());
    }

    public void mouseReleased(MouseEvent me) {
        moveslider(me.getX(), me.getY());
    }

    public void mouseEntered(MouseEvent me) {
    }

    public void mouseExited(MouseEvent me) {
    }

    public void mouseDragged(MouseEvent me) {
        moveslider(me.getX(), me.getY());
    }

    public void mouseMoved(MouseEvent me) {
    }

    public void moveslider(int x, int y) {
        // Inverse of the marker mapping, since width - 16 equals r - l; x = 108 on a 216-wide bar
        // gives 50, and points outside the bar are clamped to min or max.
        val = min + (x - 4 * 2) * (max - min) / (getBounds().width - 8 * 2);
        val = Math.max(val, min);
        val = Math.min(val, max);

        repaint();
        // Delivers an old-style AWT action event so a containing component's event handling can
        // react to the new value.
        Event event = new Event(this, Event.ACTION_EVENT, this);
        deliverEvent(event);
    }
}
