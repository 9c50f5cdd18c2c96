package utils;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

/**
 * A component that shows an image inside an optional border. Without an explicit size it takes
 * the size of the image plus the border; with one (setSize) the image is scaled to
 * fit inside the border. A missing image paints nothing.
 */
public class ImageLabel extends Canvas {

    private Image image;
    private int borderWidth = 0;
    private Color borderColor = Color.black;
    private boolean explicitSize = false;

    /** No size until an image is set. */
    public ImageLabel() {
    }

    public ImageLabel(String imageURLString) {
        // A malformed address gives a null URL, and so a label with no image and a size of just
        // the border.
        this(makeURL(imageURLString));
    }

    public ImageLabel(URL imageURL) {
        // The toolkit loads lazily; setImage then waits for the pixels.
        this(imageURL == null ? null : Toolkit.getDefaultToolkit().getImage(imageURL));
    }

    public ImageLabel(URL imageDirectory, String file) {
        this(makeURL(imageDirectory, file));
    }

    public ImageLabel(Image image) {
        setImage(image);
    }

    private static URL makeURL(String s) {
        try {
            return new URL(s);
        } catch (Exception e) {
            return null;
        }
    }

    private static URL makeURL(URL dir, String file) {
        try {
            return new URL(dir, file);
        } catch (Exception e) {
            return null;
        }
    }

    public Image getImage() {
        return image;
    }

    /** Sets the image and waits for it to load so that its size is known. */
    public void setImage(Image image) {
        this.image = image;
        if (image != null) {
            MediaTracker tracker = new MediaTracker(this);
            tracker.addImage(image, 0);
            try {
                // Blocks the calling thread until the image has loaded or failed; a failed image
                // reports a size of -1.
                tracker.waitForID(0);
            } catch (InterruptedException e) {
                // The interrupt flag is restored for the caller; the image size may then still be
                // unknown.
                Thread.currentThread().interrupt();
            }
        }
        if (!explicitSize) {
            Dimension d = getPreferredSize();
            // super.setSize is called so that sizing from the image does not mark the size as
            // explicit.
            super.setSize(d.width, d.height);
        }
        invalidate();
        repaint();
    }

    public void paint(Graphics g) {
        if (image == null) return;
        int b = borderWidth;
        if (explicitSize)
            g.drawImage(image, b, b, getWidth() - 2 * b, getHeight() - 2 * b, this);
        else
            g.drawImage(image, b, b, this);
    }

    public Dimension getPreferredSize() {
        // Once set explicitly, the preferred size follows the current size.
        if (explicitSize) return getSize();
        int w = 0, h = 0;
        if (image != null) {
            // getWidth and getHeight give -1 until the size is known, so they are clamped to 0.
            w = Math.max(0, image.getWidth(this));
            h = Math.max(0, image.getHeight(this));
        }
        // A 100 by 50 image with a border of 2 gives 104 by 54.
        return new Dimension(w + 2 * borderWidth, h + 2 * borderWidth);
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public void setSize(int width, int height) {
        explicitSize = true;
        super.setSize(width, height);
    }

    public void setSize(Dimension d) {
        setSize(d.width, d.height);
    }

    /** True once the size was set by setSize rather than taken from the image. */
    public boolean hasExplicitSize() {
        return explicitSize;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        // Only an image-sized label grows with its border; with an explicit size the outer size
        // stays and the image shrinks.
        if (!explicitSize) {
            Dimension d = getPreferredSize();
            super.setSize(d.width, d.height);
        }
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }
}
