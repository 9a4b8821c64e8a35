package app.drawing.vector.line;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

import app.graphics.PageCanvas;

/**
 * Decoration at one end of a line: "triangle", "arrow" (open), "stealth", "diamond" or "oval";
 * any other type draws nothing. Its size is three line widths.
 */
public class LineEnd implements Cloneable {
    public String type;

    public LineEnd(String type) {
        this.type = type;
    }

    /**
     * Draws the end at point; angle (radians, 0 being along +x) is the direction from point into
     * the line (ShapeStyle's startX and endX), so the end points the other way.
     */
    public void draw(PageCanvas canvas, Point point, float angle, Paint paint) {
        if (paint == null || point == null || type == null)
            return;
        // Three line widths, and at least 3. A width of 2 gives 6.
        float size = Math.max(paint.getStrokeWidth(), 1f) * 3f;
        Path path = new Path();
        boolean open = false;
        if (type.equalsIgnoreCase("triangle") || type.equalsIgnoreCase("arrow")) {
            // Every head is built with its tip at the origin, pointing along +x. The rotation by
            // angle + 180 turns it away from the line.
            path.moveTo(-size, -size / 2);
            path.lineTo(0, 0);
            path.lineTo(-size, size / 2);
            open = type.equalsIgnoreCase("arrow");
            if (!open)
                path.close();
        } else if (type.equalsIgnoreCase("stealth")) {
            path.moveTo(0, 0);
            path.lineTo(-size, -size / 2);
            // The stealth head's notch sits two thirds of the size back from the tip.
            path.lineTo(-size * 2 / 3, 0);
            path.lineTo(-size, size / 2);
            path.close();
        } else if (type.equalsIgnoreCase("diamond")) {
            // The diamond and the oval are centred on the point, not placed behind it.
            path.moveTo(size / 2, 0);
            path.lineTo(0, -size / 2);
            path.lineTo(-size / 2, 0);
            path.lineTo(0, size / 2);
            path.close();
        } else if (type.equalsIgnoreCase("oval")) {
            path.addOval(new RectF(-size / 2, -size / 2, size / 2, size / 2), Path.Direction.CW);
        } else {
            return;
        }
        // A copy, so the caller's paint is unchanged. Without the path effect, a dashed line still
        // gets a solid head.
        Paint headPaint = new Paint(paint);
        headPaint.setPathEffect(null);
        // Closed heads are filled and outlined. The open arrow keeps the style of the line's
        // paint.
        if (!open)
            headPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.save();
        canvas.translate(point.x, point.y);
        canvas.rotate((float) Math.toDegrees(angle) + 180);
        canvas.drawPath(path, headPaint);
        canvas.restore();
    }

    @Override
    public LineEnd clone() {
        try {
            return (LineEnd) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable. The copy shares the type
            // string.
            throw new AssertionError(e);
        }
    }
}
