package app.office.text;

import app.doc.shape.DrawParams;
import app.graphics.PageCanvas;
import app.text.style.TextRun;

/**
 * One piece of a laid-out run: its run, its width, where it starts on the line (basePosition),
 * where it is placed once the line is distributed (position, with the spare space as adjust).
 */
public class TextSegment {
    public float basePosition;
    public float position;
    public float yOffset;
    private final TextRun run;
    private final float width;
    private final boolean hidden;
    private float adjust;

    public TextSegment(TextRun run, float basePosition, float width, boolean hidden) {
        this.run = run;
        this.basePosition = basePosition;
        // position starts as the segment's end, which getEnd returns: base 10 and width 30 give
        // 40.
        this.position = basePosition + width;
        this.width = width;
        this.hidden = hidden;
    }

    public TextRun getRun() {
        return run;
    }

    public boolean isHidden() {
        return hidden;
    }

    public float getWidth() {
        return width;
    }

    /** Where the segment ends on the line once placed. */
    public float getEnd() {
        return position;
    }

    public void setAdjust(float adjust) {
        this.adjust = adjust;
    }

    /** Draws the run's text at params.x, on the line's baseline (none when the run is not spaced). */
    public void draw(PageCanvas canvas, DrawParams params) {
        // Nothing is drawn for a hidden or empty run or when there is no paint.
        if (hidden || run == null || params.paint == null || !run.hasText()) return;
        // With noSpace the text sits at yOffset alone, without the line's baseline.
        float y = yOffset + (params.noSpace ? 0f : params.baseY);
        canvas.drawText(run.getText(), params.x, y, params.paint);
    }
}
