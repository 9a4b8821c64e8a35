package org.apache.poi.external.and.awt;

/**
 * Stand-in for the "android-awt" port's java.awt.Color (relocated under org.apache.poi.external),
 * which is not on a registry: an sRGB colour with alpha, as the escher shapes build it.
 */
public class Color {
    public static final Color black = new Color(0, 0, 0, 255);

    private final int argb;

    public Color(int r, int g, int b, int a) {
        // Each part is masked to 8 bits here; java.awt.Color throws on values outside 0-255.
        argb = ((a & 0xff) << 24) | ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
    }

    /** The colour as 0xAARRGGBB. */
    public int getRGB() {
        return argb;
    }
}
