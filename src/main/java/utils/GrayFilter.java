/*
 * Image filter that ANDs every pixel's packed ARGB value with the darkness mask, so bits can only
 * be cleared.
 */
package utils;

import java.awt.image.RGBImageFilter;

class GrayFilter extends RGBImageFilter {

    private int darkness = 0xffafafaf;

    public GrayFilter() {
        super();
        // Since filterRGB ignores x and y, palette entries can be filtered in place of each pixel.
        canFilterIndexColorModel = true;
    }

    public GrayFilter(int darkness) {
        this();
        this.darkness = darkness;
    }

    @Override
    public int filterRGB(int x, int y, int rgb) {
        return rgb & darkness;
    }
}
