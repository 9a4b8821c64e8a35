package app.drawing.shape;

import android.graphics.Path;
import android.graphics.RectF;

import app.graphics.PageCanvas;

/**
 * Solid-colour fill that can be switched off (noFill), as used for the colour of lines.
 */
public class SolidFill extends ColorFill {
    /** True when nothing is painted. */
    public boolean noFill = false;

    public SolidFill() {
    }

    public SolidFill(int color) {
        super(color);
    }

    @Override
    public void draw(PageCanvas canvas, RectF frame) {
        // noFill paints nothing. The three-argument draw goes through the four-argument one below,
        // which checks the flag too.
        if (!noFill)
            super.draw(canvas, frame);
    }

    @Override
    public void draw(PageCanvas canvas, RectF frame, Path closed, int mode) {
        if (!noFill)
            super.draw(canvas, frame, closed, mode);
    }

    @Override
    public SolidFill clone() {
        // The copy shares the effect list with this fill rather than copying it.
        SolidFill dup = new SolidFill(color);
        dup.noFill = noFill;
        dup.isGrpFill = isGrpFill;
        dup.mEffectLst = mEffectLst;
        return dup;
    }
}
