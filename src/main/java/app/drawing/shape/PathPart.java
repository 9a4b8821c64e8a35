package app.drawing.shape;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * One command of a shape outline: move, line, arc, quadratic or cubic curve, or close. Points are
 * x1/y1 (end of move and line, control of curves), x2/y2 and x3/y3; arcs use oval and angles in
 * degrees.
 */
public class PathPart {
    public static final int MOVE = 0;
    public static final int LINE = 1;
    public static final int ARC = 2;
    public static final int QUAD = 3;
    public static final int CUBIC = 4;
    public static final int CLOSE = 5;

    public int type = MOVE;
    /**
     * QUAD uses x1/y1 as control and x2/y2 as end. CUBIC uses two controls, x1/y1 and x2/y2, and
     * ends at x3/y3.
     */
    public float x1, y1, x2, y2, x3, y3;
    public float startAngle, sweepAngle;
    public RectF oval = null;

    /** Appends this command to path. */
    public void addTo(Path path) {
        // A type outside the six constants appends nothing.
        switch (type) {
            case MOVE:
                path.moveTo(x1, y1);
                break;
            case LINE:
                path.lineTo(x1, y1);
                break;
            case ARC:
                // An arc without an oval appends nothing. Otherwise arcTo joins the current point
                // to the arc's start with a line.
                if (oval != null)
                    path.arcTo(oval, startAngle, sweepAngle);
                break;
            case QUAD:
                path.quadTo(x1, y1, x2, y2);
                break;
            case CUBIC:
                path.cubicTo(x1, y1, x2, y2, x3, y3);
                break;
            case CLOSE:
                path.close();
                break;
        }
    }
}
