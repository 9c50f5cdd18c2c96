package utils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.net.URL;

/**
 * This is an image label that toggles on click. The border is drawn raised when unselected and
 * sunken when selected.
 */
public class ImageCheckbox extends ImageLabel implements MouseListener {

    private boolean state = false;

    protected static final int defaultBorderWidth = 0;
    protected static final Color defaultBorderColor = new Color(160, 160, 160);

    /**
     * Creates a new empty <code>ImageCheckbox</code> which has no size until you set the image by calling
     * <code>setImage</code>.
     */
    public ImageCheckbox() {
        super();
        addMouseListener(this);
        setBorders();
    }

    /**
     * Creates a new <code>ImageCheckbox</code> which is automatically resized to the size of the image
     * pointed to by <code>imageURLString</code>.
     *
     * @param imageURLString the image URL as a string.
     */
    public ImageCheckbox(String imageURLString) {
        super(imageURLString);
        setBorders();
    }

    /**
     * Creates a new <code>ImageCheckbox</code> which is automatically resized to the size of the image
     * pointed to by the <code>imageURL</code> parameter.
     *
     * @param imageURL the <code>java.net.URL</code> instance pointing to the image.
     */
    public ImageCheckbox(URL imageURL) {
        super(imageURL);
        setBorders();
    }

    /**
     * Creates a new <code>ImageCheckbox</code> which is automatically resized to the size of the image
     * pointed to by the combination of the <code>imageDirectory</code> and <code>imageFile</code>
     * parameters.
     *
     * @param imageDirectory the <code>java.net.URL</code> instance pointing to the directory which contains
     * the image file necessary to initialize the <code>ImageCheckbox</code>.
     * @param imageFile the filename of the image returned from the <code>imageDirectory</code> parameter.
     */
    public ImageCheckbox(URL imageDirectory, String imageFile) {
        super(imageDirectory, imageFile);
        setBorders();
    }

    /**
     * Creates a new <code>ImageCheckbox</code> which is automatically resized to the size of the image
     * pointed to by <code>image</code>.
     *
     * @param image the <code>java.awt.Image</code> instance which will be displayed by this
     * <code>ImageCheckbox</code>.
     */
    public ImageCheckbox(Image image) {
        super(image);
        setBorders();
    }

    /**
     * The gray image is built lazily on the first paint, and the border is drawn over the painted
     * image.
     */
    public void paint(Graphics g) {
        super.paint(g);

        if (grayImage == null) {
            createGrayImage(g);
        }

        // The border is drawn through getGraphics, not through g.
        drawBorder(state);
    }

    public void mouseClicked(MouseEvent event) {
        state = !state;
        repaint();
    }

    public void mouseEntered(MouseEvent event) {
    }

    public void mouseExited(MouseEvent event) {
    }

    public void mousePressed(MouseEvent event) {
    }

    public void mouseReleased(MouseEvent event) {
    }

    public int getDarkness() {
        return darkness;
    }

    public void setDarkness(int darkness) {
        this.darkness = darkness;
    }

    /**
     * Darkness is read only when the gray image is built. After a change, call setGrayImage(null)
     * so the next paint rebuilds it.
     */
    private int darkness = 0xffafafaf;

    public Image getGrayImage() {
        return grayImage;
    }

    public void setGrayImage(Image grayImage) {
        this.grayImage = grayImage;
    }

    private Image grayImage = null;

    /**
     * Each pass draws a one-pixel rectangle inset by one more pixel. With border 2 on a 50x30 box,
     * this gives (0,0,50,30) and then (1,1,48,28). A border width of 0, the default, draws
     * nothing.
     */
    private void drawBorder(boolean state) {
        Graphics g = getGraphics();
        g.setColor(getBorderColor());

        int left = 0;
        int top = 0;
        int width = getWidth();
        int height = getHeight();
        int border = getBorderWidth();

        for (int i = 0; i < border; i++) {
            g.draw3DRect(left, top, width, height, !state);

            left++;
            top++;
            width -= 2;// width property must be reduced by 2 for every pixel of border.
            // height property must be reduced by 2 for every pixel of border.
            height -= 2;
        }
    }

    private void setBorders() {
        setBorderWidth(defaultBorderWidth);
        setBorderColor(defaultBorderColor);
    }

    private void createGrayImage(Graphics g) {
        ImageFilter filter = new GrayFilter(darkness);
        ImageProducer producer
                = new FilteredImageSource(getImage().getSource(), filter);

        grayImage = createImage(producer);

        int border = getBorderWidth();
        // With an explicit size, the image is prepared for the area inside the border. For
        // example, a width of 100 with border 3 gives 94.
        if (hasExplicitSize()) {
            prepareImage(grayImage, getWidth() - (2 * border),
                    getHeight() - (2 * border), this);
        } else {
            prepareImage(grayImage, this);
        }

        super.paint(g);
    }

    /**
     * If set to a value of <code>true</code>, causes the
     * <code>ImageCheckbox</code> to begin in the selected
     * state, <code>false</code> in the
     * non-selected state.
     */
    public void setState(boolean newState) {
        // Changing the state only repaints the new border; no event is sent.
        state = newState;
        repaint();
    }

    /**
     * Reports on the selected state of this
     * <code>ImageCheckbox</code>.
     *
     * @return <code>true</code> in the selected state,
     * <code>false</code> in the non-selected state.
     */
    public boolean getState() {
        return state;
    }
}
