package app.text.style;

import android.graphics.Paint;

/**
 * Outline of text characters: colour, width and line cap.
 */
public class Outline {
    /**
     * By default the outline is opaque black, 1 unit wide, with round caps.
     */
    public int color = 0xFF000000;
    public float width = 1f;
    public Paint.Cap cap = Paint.Cap.ROUND;
}
