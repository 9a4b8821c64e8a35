package app.document.math.box.node.symbol;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import app.document.math.MathFonts;
import app.document.math.MathProcessor;
import app.document.math.box.node.LayoutNode;

/**
 * A box that draws one glyph (or a surrogate pair). Height and depth are those of the glyph's
 * ink; width is its advance or ink, whichever reaches further. A glyph can be stretched to a
 * width or to a height and depth.
 */
public abstract class Symbol extends LayoutNode {
    protected final String text;
    protected final String style;
    /** Colour of the glyph; null draws in the colour around it. */
    protected Integer color;
    /** Glyph size relative to the box's font size. */
    protected float size = 1f;
    protected float shift;
    protected float stretchX = 1f;
    protected float stretchY = 1f;
    private Typeface typeface;

    protected Symbol(MathProcessor env, String text, String style) {
        super(env);
        this.text = text;
        this.style = style;
    }

    public String getText() {
        return text;
    }

    public Integer getColor() {
        return color;
    }

    @Override
    public void measure() {
        // Kept for draw, so draw must follow measure.
        typeface = env.getFonts().typeface(text, style);
        Paint paint = env.getFonts().measurePaint(typeface);
        Rect ink = new Rect();
        paint.getTextBounds(text, 0, text.length(), ink);
        // Converts the measuring paint's pixel metrics to em of this box's font, scaled by size.
        float unit = size / MathFonts.REFERENCE_SIZE;
        // A glyph whose ink passes its advance still gets room for that ink.
        width = Math.max(paint.measureText(text), ink.right) * unit;
        // getTextBounds gives top as negative above the baseline. A glyph with no ink, such as a
        // space, gets height and depth 0.
        height = ink.isEmpty() ? 0 : -ink.top * unit;
        depth = ink.isEmpty() ? 0 : ink.bottom * unit;
        // Each measure returns to the natural glyph, so stretch calls must come after it.
        shift = 0;
        stretchX = stretchY = 1f;
    }

    /** Widens the glyph to w em when it is narrower. Call after measure. */
    public void stretchWidth(float w) {
        // Never narrows a glyph. A glyph of zero width is left as it is, which avoids dividing by
        // zero.
        if (w > width && width > 0) {
            stretchX = w / width;
            width = w;
        }
    }

    /** Stretches the glyph's ink to reach h em above the baseline and d em below when it is shorter. */
    public void stretchHeight(float h, float d) {
        float natural = height + depth;
        if (h + d > natural && natural > 0) {
            // Example: height 0.7, depth 0.2, h 1.0, d 0.5 gives stretchY 1.5 / 0.9 ≈ 1.667.
            stretchY = (h + d) / natural;
            // Scaled, the ink top would be at 1.167; a shift of 0.167 moves the glyph down so that
            // its top lands at h and its bottom at d.
            shift = height * stretchY - h;
            height = h;
            depth = d;
        }
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float x, float y, float em) {
        Typeface oldFace = paint.getTypeface();
        float oldSize = paint.getTextSize();
        int oldColor = paint.getColor();
        paint.setTypeface(typeface);
        paint.setTextSize(em * size);
        // A null colour keeps the paint's colour, so the glyph follows the colour set by its
        // parents.
        if (color != null) paint.setColor(color);
        canvas.save();
        // The translate comes before the scale, so the shift is not stretched and the glyph scales
        // about its baseline origin.
        canvas.translate(x, y + shift * em);
        canvas.scale(stretchX, stretchY);
        canvas.drawText(text, 0, 0, paint);
        canvas.restore();
        // The paint is shared with sibling boxes, so its state is restored.
        paint.setTypeface(oldFace);
        paint.setTextSize(oldSize);
        paint.setColor(oldColor);
    }
}
