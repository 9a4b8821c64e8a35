/*
 * Holds one marker's centre, symbol, fill, outline and size, and builds the symbol as a path round
 * that centre. It paints the fill inside closed symbols and strokes the outline over them.
 * shapeForIndex gives the symbol that automatic markers use for a series or legend entry index.
 */
package app.drawing.chart.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import app.drawing.shape.ColorFill;
import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;

/**
 * A marker symbol drawn centred on a point: the symbols are those of c:symbol, by their index in
 * ChartValueParser.MARKER_SYMBOLS; -1 (no symbol given) draws the square key of a legend entry.
 */
public class BubbleShape {
    public static final int CIRCLE = 0;
    public static final int DASH = 1;
    public static final int DIAMOND = 2;
    public static final int DOT = 3;
    /**
     * Index 5 has no constant, so like -1 it falls to the default square in buildPath.
     */
    public static final int NONE = 4;
    public static final int PLUS = 6;
    public static final int SQUARE = 7;
    public static final int STAR = 8;
    public static final int TRIANGLE = 9;
    public static final int X = 10;
    /** The symbols that automatic markers take, series after series. */
    private static final int[] AUTOMATIC = {DIAMOND, SQUARE, TRIANGLE, X, STAR, CIRCLE, PLUS, DOT, DASH};

    private final float x;
    private final float y;
    private final int symbol;
    private final Fill fill;
    private final LineStyle line;
    private final float size;
    /**
     * Kept for isHighlighted; draw does not read it.
     */
    private final boolean highlighted;

    public BubbleShape(float x, float y, int symbol, Fill fill, LineStyle line, float size) {
        this(x, y, symbol, fill, line, size, false);
    }

    public BubbleShape(float x, float y, int symbol, Fill fill, LineStyle line, float size, boolean highlighted) {
        this.x = x;
        this.y = y;
        this.symbol = symbol;
        this.fill = fill;
        this.line = line;
        this.size = size;
        this.highlighted = highlighted;
    }

    /** The automatic symbol of the series or entry at index. */
    public static int shapeForIndex(int index) {
        // abs and the modulo keep any index inside the table: 9 wraps back to DIAMOND, and -2
        // gives TRIANGLE.
        return AUTOMATIC[Math.abs(index) % AUTOMATIC.length];
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void draw(Canvas canvas) {
        if (symbol == NONE) {
            return;
        }
        Path path = buildPath();
        // Only closed symbols are filled, and only with a solid colour; X, PLUS and DASH are open
        // strokes with nothing to fill.
        if (fill instanceof ColorFill && symbol != X && symbol != PLUS && symbol != DASH) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(((ColorFill) fill).getColor());
            canvas.drawPath(path, paint);
        }
        Paint outline = line != null ? line.getPaint() : null;
        // Without a line style, the open symbols are stroked in the fill colour, since they would
        // otherwise draw nothing; closed symbols keep just their fill.
        if (outline == null && fill instanceof ColorFill && (symbol == X || symbol == PLUS || symbol == DASH)) {
            outline = new Paint(Paint.ANTI_ALIAS_FLAG);
            outline.setStyle(Paint.Style.STROKE);
            outline.setColor(((ColorFill) fill).getColor());
        }
        if (outline != null) {
            // Works on a copy so that capping the width leaves the line style's own paint alone.
            // The stroke is at most a quarter of the size, e.g. size 12 caps a 5-wide line at 3.
            Paint stroke = new Paint(outline);
            stroke.setStrokeWidth(Math.min(outline.getStrokeWidth(), size / 4));
            canvas.drawPath(path, stroke);
        }
    }

    private Path buildPath() {
        float r = size / 2;
        Path path = new Path();
        switch (symbol) {
            case CIRCLE:
                path.addCircle(x, y, r, Path.Direction.CW);
                break;
            case DOT:
                // A dot is a circle of half the radius: size 12 gives a circle of radius 6 and a
                // dot of radius 3.
                path.addCircle(x, y, r / 2, Path.Direction.CW);
                break;
            case DIAMOND:
                path.moveTo(x, y - r);
                path.lineTo(x + r, y);
                path.lineTo(x, y + r);
                path.lineTo(x - r, y);
                path.close();
                break;
            // The apex is at the top, and the base runs along the bottom edge of the size square.
            case TRIANGLE:
                path.moveTo(x, y - r);
                path.lineTo(x + r, y + r);
                path.lineTo(x - r, y + r);
                path.close();
                break;
            case STAR:
                // Ten vertices, 36 degrees apart from the top, alternate between the full radius
                // and half of it to make a five-pointed star.
                for (int i = 0; i < 10; i++) {
                    double angle = Math.PI * i / 5 - Math.PI / 2;
                    float radius = i % 2 == 0 ? r : r / 2;
                    float px = x + (float) (radius * Math.cos(angle));
                    float py = y + (float) (radius * Math.sin(angle));
                    if (i == 0) {
                        path.moveTo(px, py);
                    } else {
                        path.lineTo(px, py);
                    }
                }
                path.close();
                break;
            case X:
                path.moveTo(x - r, y - r);
                path.lineTo(x + r, y + r);
                path.moveTo(x + r, y - r);
                path.lineTo(x - r, y + r);
                break;
            case PLUS:
                path.moveTo(x - r, y);
                path.lineTo(x + r, y);
                path.moveTo(x, y - r);
                path.lineTo(x, y + r);
                break;
            case DASH:
                path.moveTo(x - r, y);
                path.lineTo(x + r, y);
                break;
            // -1, 5 and any other unnamed index draw a square that fills the size.
            default:
                path.addRect(x - r, y - r, x + r, y + r, Path.Direction.CW);
                break;
        }
        return path;
    }
}
