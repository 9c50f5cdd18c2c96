/*
 * Buffers an image's pixels as default ARGB, then on completion maps each pixel to its nearest
 * palette color with error diffusion and sends the whole picture in one setPixels call.
 * setDimensions must precede setPixels, since it allocates the buffer; alpha is kept.
 */
package ixvaNor;

import java.awt.image.ColorModel;
import java.awt.image.ImageFilter;
import java.awt.image.IndexColorModel;

public class IndexFilter extends ImageFilter {
    /**
     * Palette entries are stored as 0xRRGGBB with alpha masked off, so distances compare color
     * only.
     */
    private int tlen;
    private int[] trgb;
    private int width, height;

    public IndexFilter(IndexColorModel target) {
	tlen = target.getMapSize();
	trgb = new int[tlen];
	for (int i = 0; i < tlen; i++) {
	    trgb[i] = target.getRGB(i) & 0xffffff;
	}
    }

    private int[] buf = null;

    public void setHints(int hints) {
	// Since & binds tighter than |, only SINGLEFRAME survives from the producer; the other flags
	// describe output sent whole and top-down.
	consumer.setHints(hints & SINGLEFRAME | SINGLEPASS
	    | COMPLETESCANLINES | TOPDOWNLEFTRIGHT);
    }

    public void setColorModel(ColorModel m) {
	consumer.setColorModel(ColorModel.getRGBdefault());
    }

    public void setDimensions(int w, int h) {
	consumer.setDimensions(w, h);
	buf = new int[w * h];
	width = w;
	height = h;
    }

    public void setPixels(int x, int y, int w, int h, ColorModel m, byte[]
	    pix, int off, int scan) {
	int bo = y * width + x;
	for (int i = 0; i < h; i++) {
	    for (int j = 0; j < w; j++) {
		buf[bo + j] = m.getRGB(pix[off + j] & 0xff);
	    }
	    off += scan;
	    bo += width;
	}
    }

    public void setPixels(int x, int y, int w, int h, ColorModel m, int[]
	    pix, int off, int scan) {
	int bo = y * width + x;
	for (int i = 0; i < h; i++) {
	    for (int j = 0; j < w; j++) {
		buf[bo + j] = m.getRGB(pix[off + j]);
	    }
	    off += scan;
	    bo += width;
	}
    }

    public void imageComplete(int status) {
	/*
	 * Apply error-diffusion dithering to the nearest palette color.
	 * The error carried into the current pixel is weighted:
	 *
	 * above-left 2/8   above 3/8
	 * left       3/8   current
	 *
	 */
	if (status == STATICIMAGEDONE || status == SINGLEFRAMEDONE) {
	    // errR[x] holds the previous row's error at column x and is read as "above" before being
	    // overwritten; that value then serves as the next column's diagonal.
	    int[] errR = new int[width];
	    int[] errG = new int[width];
	    int[] errB = new int[width];
	    int o = 0;
	    for (int y = 0; y < height; y++) {
		int leftR, leftG, leftB, diagR, diagG, diagB;
		leftR = leftG = leftB = diagR = diagG = diagB = 0;
		for (int x = 0; x < width; x++) {
		    int vertR = errR[x];
		    int vertG = errG[x];
		    int vertB = errB[x];
		    int p = buf[o];
		    // Example: a left error of 8 with the others 0 adds 24/8 = 3 to the channel; division
		    // truncates toward zero and the sum is not clamped.
		    int r = (3 * leftR + 2 * diagR + 3 * vertR) / 8
			+ ((p >> 16) & 0xff);
		    int g = (3 * leftG + 2 * diagG + 3 * vertG) / 8
			+ ((p >> 8) & 0xff);
		    int b = (3 * leftB + 2 * diagB + 3 * vertB) / 8
			+ (p & 0xff);
		    int err = Integer.MAX_VALUE;
		    int pix = 0;
		    for (int i = 0; i < tlen; i++) {
			int c = trgb[i];
			int dr = ((c >> 16) & 0xff) - r;
			int dg = ((c >> 8) & 0xff) - g;
			int db = (c & 0xff) - b;
			int e = dr * dr + dg * dg + db * db;
			// Strict less-than keeps the first of equally near entries; an empty palette leaves
			// pix at 0.
			if (e < err) {
			    err = e;
			    pix = c;
			}
		    }
		    buf[o++] = p = (p & 0xff000000) | pix;
		    errR[x] = leftR = r - ((p >> 16) & 0xff);
		    errG[x] = leftG = g - ((p >> 8) & 0xff);
		    errB[x] = leftB = b - (p & 0xff);
		    diagR = vertR; diagG = vertG; diagB = vertB;
		}
	    }
	    consumer.setPixels(0, 0, width, height, ColorModel. getRGBdefault(),
		buf, 0, width);
	}
	consumer.imageComplete(status);
    }
}
