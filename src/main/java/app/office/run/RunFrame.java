package app.office.run;

import android.graphics.RectF;

import app.drawing.shape.Shape2;

/**
 * The frame of a run that anchors a picture: the shape and the bounds it takes in the line.
 */
public class RunFrame {
    public Shape2 shape;
    public RectF bounds;

    /** Takes the shape's current bounds. */
    public void update(Shape2 item) {
        shape = item;
        // A null shape clears the bounds too. The bounds are a new RectF, so they do not follow
        // the shape until update runs again.
        bounds = item != null ? new RectF(item.getBounds()) : null;
    }

    /** The picture left its anchor. */
    public void reset() {
        shape = null;
        bounds = null;
    }
}
