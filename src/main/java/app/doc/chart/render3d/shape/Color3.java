package app.doc.chart.render3d.shape;

import android.graphics.Color;

/** The colour of a 3D shape, red, green and blue from 0 to 255, shaded by the light on each face. */
public class Color3 {
    public final double r;
    public final double g;
    public final double b;
    /**
     * 255 (opaque) unless fromColor sets it.
     */
    private int alpha = 255;

    public Color3(double r, double g, double b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }

    /** The colour of an ARGB int. */
    public static Color3 fromColor(int color) {
        Color3 c = new Color3(Color.red(color), Color.green(color), Color.blue(color));
        c.alpha = Color.alpha(color);
        return c;
    }

    /** The ARGB colour lit at intensity (0 black, 1 the colour itself, above 1 towards white). */
    public int shade(double intensity) {
        return Color.argb(alpha, channel(r, intensity), channel(g, intensity), channel(b, intensity));
    }

    private static int channel(double value, double intensity) {
        // Example: value 100 at intensity 0.5 gives 50. At 1.5 it gives 100 + 155 × 0.5 = 177.5,
        // rounded to 178.
        double lit = intensity <= 1 ? value * intensity : value + (255 - value) * (intensity - 1);
        // The clamp keeps intensities below 0 or above 2 within 0 to 255.
        return (int) Math.round(Math.max(0, Math.min(255, lit)));
    }
}
