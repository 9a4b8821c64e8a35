package app.office.text;

import android.text.TextPaint;

import app.document.util.AndroidHost;
import app.text.style.TextRun;

/**
 * The measured state of a laid-out run on a line (FormattedRun builds on it): its segments, the
 * paint and sizes of the largest paragraph attached, its start on the line and the widths it has.
 */
public abstract class TextLayoutBase {
    protected AndroidHost host;
    protected TextRun run;
    protected TextSegment[] children;
    protected TextPaint paint;
    protected float fontSize;
    protected float defaultScale;
    protected Float maxBaseSize;
    protected Float maxScaled;
    protected float startX;
    protected float startY;
    protected float scale = 1f;
    protected boolean wrapped;
    protected boolean leadingSpace;
    protected float baseline;
    protected float firstIndent;
    protected float inset;
    protected float totalWidth;

    /** The line height with no run to take it from: the default scaled font size at this scale. */
    protected int defaultLineHeight() {
        // Rounded up: defaultScale 11.2 at scale 1.5 gives 16.8, so 17.
        return (int) Math.ceil(defaultScale * scale);
    }

    /** A run that starts at the line's left edge begins the line. */
    public boolean isFirstInLine() {
        // An exact float test: only a start of exactly 0 counts.
        return startX == 0;
    }

    /** The baseline's y within the line: the run's wrap offset plus its baseline. */
    public float getBaseY() {
        return startY + baseline;
    }

    /**
     * The height the run takes on its line: the largest scaled font size attached (the default
     * one while none is), at this scale, with the paint's leading when withLeading is set and the
     * run has leading space.
     */
    public float measureWidth(boolean withLeading) {
        // With no maxScaled the default is used: defaultScale 12 at scale 2 gives 24.
        float height = (maxScaled != null ? maxScaled : defaultScale) * scale;
        if (withLeading && leadingSpace && paint != null) {
            // Font spacing minus text size is the paint's extra line spacing: spacing 14 at size
            // 12 adds 2.
            height += paint.getFontSpacing() - paint.getTextSize();
        }
        return height;
    }
}
