/*
 * Provides image helpers: prepareImage makes sure an image is fully loaded before use, blocking up
 * to ten seconds, and ImageData keeps an image's pixels in a serializable byte array that can be
 * turned back into an Image. The private Observer gathers the load flags the toolkit reports and
 * wakes the waiting caller once loading ends.
 */
package ixvaNor;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.Serializable;

public class ImageUtil
{
    /**
     * On indexed-colour displays the image is first passed through IndexFilter. If the toolkit
     * does not report it ready at once, the caller waits on the observer in 100 ms slices and
     * rechecks done() each time, so an ignored interrupt or a missed notify delays by one slice at
     * most. Throws at the ten-second limit, or when loading ended without width, height and all
     * bits.
     */
    public static Image prepareImage(Image image) throws Exception
    {
        Toolkit toolkit = Toolkit.getDefaultToolkit();

        if(indexFilter != null)
            image = toolkit.createImage(new FilteredImageSource(image.getSource(), indexFilter));

        Observer obs = new Observer();
        if(!toolkit.prepareImage(image, -1, -1, obs))
        {
            // Polling loop (no more than 10 seconds).
            long timeout = System.currentTimeMillis() + 10000;
            do
            {
                if (System.currentTimeMillis() >= timeout)
                throw new Exception("Image loading timed out (image may be too large)");
                try  {  synchronized(obs)  { obs.wait(100); }  }  catch(InterruptedException ex) { }
            }
            while(!obs.done());
            if(!obs.ok())
            throw new Exception("Image loading failed (status=0x" + Integer.toHexString(obs.getStatus()) + ")");
        }
        return image;
    }
    private static class Observer implements ImageObserver
    {
        /**
         * ORs each report into status; returning false once done tells the toolkit to stop sending
         * updates, and notify wakes the wait in prepareImage.
         */
        public boolean imageUpdate(
            Image img, int flags, int x, int y, int w,int h)
        {
                status |= flags;
                if(done())
                {synchronized (this){this.notify();}
                return false;
                }
            else//some more updates coming
                    return true;
        }
        public int getStatus()
{
    return status;
}
    /**
     * ok needs all three of HEIGHT, WIDTH and ALLBITS; done also accepts ERROR, so a failed load
     * ends the wait.
     */
    public boolean ok()
{
    return (status & (ImageObserver.HEIGHT|ImageObserver.WIDTH|ImageObserver.ALLBITS))
        ==(ImageObserver.HEIGHT|ImageObserver.WIDTH|ImageObserver.ALLBITS);}
    public boolean done()
{
    return ok()||(status & ImageObserver.ERROR)!=0;
}
    private int status = 0;
    }

    /**
     * The screen colour model is checked once when the class loads; indexFilter stays null on
     * non-indexed displays.
     */
    static
    {
        ColorModel m = Toolkit.getDefaultToolkit().getColorModel();
        indexFilter = (m instanceof IndexColorModel) ? new IndexFilter((IndexColorModel)m) : null;
    }

    private static IndexFilter indexFilter;

    public static class ImageData implements Serializable
    {
        /**
         * Grabs the pixels in default ARGB form and stores each as four bytes, high byte first;
         * for example 0xFF102030 becomes FF, 10, 20, 30, giving 4 × width × height bytes. Throws
         * if grabPixels returns false.
         */
        public ImageData(Image img) throws Exception
        {
            width = img.getWidth(null);
            height = img.getHeight(null);

            PixelGrabber pg = new PixelGrabber(img, 0, 0, width, height, true);
            if(!pg.grabPixels())
            throw new Exception("Error grabbing pixels");

            int[] buf = (int[])pg.getPixels();
            data = new byte[buf.length * 4];
            int j = 0;
            for(int i = 0; i < buf.length; i++)
            {int pixel = buf[i];
                data[j++] = (byte)(pixel >>> 24);
                data[j++] = (byte)(pixel >>> 16);
                data[j++] = (byte)(pixel >>> 8);
                data[j++] = (byte)(pixel >>> 0);
            }
        }
        /**
         * Reverses the byte packing into ints and builds a new image of the stored width and
         * height from them.
         */
        public Image getImage()
        {
            int[] buf = new int[width * height];
            int j = 0;
            for(int i = 0; i < buf.length; i++)
            {
                int pixel  = (data[j++] & 0xff) << 24;
                pixel |= (data[j++] & 0xff) << 16;
                pixel |= (data[j++] & 0xff) << 8;
                pixel |= (data[j++] & 0xff);
                buf[i] = pixel;
            }

            return Toolkit.getDefaultToolkit().createImage(
                new MemoryImageSource(width, height, buf, 0, width));
        }
        private int width,height;
        private byte[] data;
        private static final long serialVersionUID = -2615853111496045167L;
    }
}
