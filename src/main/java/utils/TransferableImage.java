/*
 * Wraps one image for the clipboard and offers it only as DataFlavor.imageFlavor. getTransferData
 * returns the same Image object it was given and throws UnsupportedFlavorException for any other
 * flavour. Losing clipboard ownership does nothing.
 */
package utils;

import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * An image on the clipboard, offered in the image flavour only.
 */
public class TransferableImage implements Transferable, ClipboardOwner {

    private Image image;

    public TransferableImage(Image image) {
        this.image = image;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { DataFlavor.imageFlavor };
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return DataFlavor.imageFlavor.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
        return image;
    }

    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }
}
