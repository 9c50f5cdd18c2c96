package utils;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

/**
 * Moves images and text between the program and the system clipboard.
 */
public class ClipboardImageFactory {

    /**
     * Builds a clipboard image from ARGB pixels (int[], row by row), laid on white since many
     * programs that paste ignore transparency.
     */
    public static TransferableImage createTransferableImage(Object pixels, int w, int h) {
        BufferedImage argb = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        // pixels must be an int[] of at least w*h values; a scan size of w means rows follow each
        // other with no padding.
        argb.setRGB(0, 0, w, h, (int[]) pixels, 0, w);
        BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.setColor(java.awt.Color.white);
        g.fillRect(0, 0, w, h);
        // Drawing ARGB over white blends each pixel by its alpha, so a half-transparent black
        // pixel comes out mid grey.
        g.drawImage(argb, 0, 0, null);
        g.dispose();
        return new TransferableImage(rgb);
    }

    public static void copyToSystemClipboard(TransferableImage image) {
        // The image is also the owner, so it is told when another program takes the clipboard.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(image, image);
    }

    /** The clipboard's image, or null when it holds none. */
    public static ImageIcon getClipboardContentsAsImageIcon() {
        Image img = PrintableEditorPane.getClipboardImage(contents());
        return img == null ? null : new ImageIcon(img);
    }

    /** The clipboard's text, or null when it holds none. */
    public static String getClipboardContentsAsString() {
        return PrintableEditorPane.getClipboardText(contents());
    }

    private static Transferable contents() {
        try {
            // The system clipboard may be held by another program; that IllegalStateException is
            // read as an empty clipboard, which gives null.
            return Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
        } catch (IllegalStateException ex) {
            return null;
        }
    }
}
