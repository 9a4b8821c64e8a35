/*
 * Lays out the radar in pixels in layoutElement and draws it in layers. drawBase strokes the web,
 * drawBody fills or outlines each series' polygon, drawMarks adds markers for the marker style,
 * and drawOverlay places the category labels. Layout shrinks the radius to make room for the
 * labels, builds one ring per axis step and one path of spokes, and turns each series' values into
 * points on the spokes. corners supplies the spoke positions that all of these use.
 */
package app.drawing.chart.element;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import app.drawing.chart.model.BubbleShape;
import app.drawing.chart.model.ChartData;
import app.drawing.chart.model.LayoutSpec;
import app.drawing.plot.model.ChartLayoutModel;
import app.drawing.shape.ColorFill;
import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;
import app.graphics.PageCanvas;
import app.office.chart.model.AxisScale;

import com.quaviza.cchart.component.BubbleItem;
import com.quaviza.cchart.component.DataLabel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The polygons of a radar group (c:radarChart): one spoke per category, clockwise from the top, a
 * web at each major unit of the value axis, and each series' values joined round the spokes at
 * their distance on that scale, filled in the series' fill (radar style "filled") or drawn in its
 * line with its markers ("marker"; "standard" has none). The category axis's labels stand beyond
 * the ends of the spokes, the web shrunk to leave them room.
 */
public class RadarElement extends ChartElement {
    /**
     * One array of spoke points per series, in series order, so index i here is series i in
     * drawBody and drawMarks.
     */
    private final ArrayList<PointF[]> shapes = new ArrayList<>();
    /**
     * The rings of the web, followed by one path holding all the spokes.
     */
    private final ArrayList<Path> web = new ArrayList<>();
    private final Paint webPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArrayList<DataLabel> labels = new ArrayList<>();

    @Override
    public void layoutElement(boolean changed, int left, int top, int right, int bottom) {
        super.layoutElement(changed, left, top, right, bottom);
        shapes.clear();
        web.clear();
        AxisScale scale = getScale();
        int spokes = item.getCount();
        // Fewer than three categories cannot form a polygon, so nothing is laid out.
        if (scale == null || spokes < 3) {
            return;
        }
        float radius = Math.min(bounds.width(), bounds.height()) / 2;
        labels.clear();
        if (item.hasCategoryLabels()) {
            // Names come from the first series' categories, keyed by point index as text; a
            // missing name shows the category number, p + 1.
            HashMap<String, String> names = item.getSeriesCount() > 0 ? item.getData(0).getCategories() : null;
            BubbleItem look = new BubbleItem();
            look.textStyle = new LayoutSpec(Color.BLACK, 16);
            float width = 0;
            float height = 0;
            for (int p = 0; p < spokes; p++) {
                String name = names != null ? names.get(String.valueOf(p)) : null;
                DataLabel label = new DataLabel();
                label.buildLayoutFromText(look, name != null ? name : String.valueOf(p + 1));
                labels.add(label);
                width = Math.max(width, label.getLayout().getWidth());
                height = Math.max(height, label.getLayout().getHeight());
            }
            // Leaves the widest label's width at the sides and the tallest label's height above
            // and below, but never less than a quarter of the radius. In a 400 by 300 box with
            // labels up to 60 wide and 20 high, this gives min(200 - 60, 150 - 20) - 4 = 126.
            radius = Math.max(radius / 4, Math.min(bounds.width() / 2 - width, bounds.height() / 2 - height) - LABEL_GAP);
            PointF[] ends = corners(spokes, radius + LABEL_GAP);
            for (int p = 0; p < spokes; p++) {
                // Beyond the end of its spoke, on the side the spoke points to.
                double angle = Math.toRadians(360.0 * p / spokes - 90);
                DataLabel label = labels.get(p);
                float w = label.getLayout().getWidth();
                float h = label.getLayout().getHeight();
                // The label is centred on the anchor and then shifted half its size along the
                // spoke. The right spoke's label therefore starts at the anchor (x = end.x), and
                // the top spoke's label ends there (y = end.y - h).
                label.setX(ends[p].x - w / 2 + (float) Math.cos(angle) * w / 2);
                label.setY(ends[p].y - h / 2 + (float) Math.sin(angle) * h / 2);
            }
        }
        float range = scale.getMax() - scale.getMin();
        // One ring per major unit: min 0, max 100 and step 20 give 5 rings, a fifth of the radius
        // apart.
        int rings = Math.round(range / scale.getStep());
        for (int k = 1; k <= rings; k++) {
            web.add(polygon(spokes, radius * k / rings));
        }
        Path lines = new Path();
        for (PointF end : corners(spokes, radius)) {
            lines.moveTo(bounds.centerX(), bounds.centerY());
            lines.lineTo(end.x, end.y);
        }
        web.add(lines);
        for (int i = 0; i < item.getSeriesCount(); i++) {
            ChartData series = item.getData(i);
            PointF[] points = new PointF[spokes];
            for (int p = 0; p < spokes; p++) {
                float value = ChartLayoutModel.valueAt(series, p);
                // A value's distance is its place in the axis range, e.g. 25 on 0 to 100 with
                // radius 126 sits at 31.5; a missing value is drawn at the centre.
                float r = Float.isNaN(value) ? 0 : radius * (value - scale.getMin()) / range;
                points[p] = corners(spokes, r)[p];
            }
            shapes.add(points);
        }
    }

    /**
     * Space between the end of the web and the anchors of the category labels.
     */
    private static final float LABEL_GAP = 4;

    /** The ends of the spokes at distance r from the centre, the first straight up. */
    private PointF[] corners(int spokes, float r) {
        PointF[] ends = new PointF[spokes];
        for (int p = 0; p < spokes; p++) {
            // Subtracting 90 degrees puts spoke 0 straight up, and because y grows downward the
            // rest go clockwise: four spokes point up, right, down and left.
            double angle = Math.toRadians(360.0 * p / spokes - 90);
            ends[p] = new PointF(bounds.centerX() + (float) Math.cos(angle) * r, bounds.centerY() + (float) Math.sin(angle) * r);
        }
        return ends;
    }

    private Path polygon(int spokes, float r) {
        return path(corners(spokes, r));
    }

    /**
     * Joins the points in order and closes back to the first; it needs at least one point, which
     * layoutElement's three-spoke minimum provides.
     */
    private static Path path(PointF[] points) {
        Path path = new Path();
        path.moveTo(points[0].x, points[0].y);
        for (int p = 1; p < points.length; p++) {
            path.lineTo(points[p].x, points[p].y);
        }
        path.close();
        return path;
    }

    @Override
    public void drawBase(Canvas canvas) {
        webPaint.setStyle(Paint.Style.STROKE);
        webPaint.setColor(Color.LTGRAY);
        for (Path path : web) {
            canvas.drawPath(path, webPaint);
        }
    }

    @Override
    public void drawBody(Canvas canvas) {
        // Calling equals on the literal keeps a null style from failing; a null style counts as
        // neither filled nor marker.
        boolean filled = "filled".equals(item.getRadarStyle());
        for (int i = 0; i < shapes.size(); i++) {
            ChartData series = item.getData(i);
            Path path = path(shapes.get(i));
            Fill fill = series.getFill(0);
            LineStyle line = series.getLineStyle(0);
            if (filled && fill != null) {
                fill.draw((PageCanvas) canvas, bounds, path);
            }
            // The outline comes from the series line. Without a line, an unfilled series with a
            // solid colour is stroked in that colour, 3 wide, so it still shows. A filled series
            // without a line shows only its fill.
            if (line != null) {
                line.drawPath((PageCanvas) canvas, path);
            } else if (!filled && fill instanceof ColorFill) {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3);
                paint.setColor(((ColorFill) fill).getColor());
                canvas.drawPath(path, paint);
            }
        }
    }

    @Override
    public void drawMarks(Canvas canvas) {
        if (!"marker".equals(item.getRadarStyle())) {
            return;
        }
        for (int i = 0; i < shapes.size(); i++) {
            ChartData series = item.getData(i);
            int type = series.getMarkerType();
            // Markers use the marker's own fill, or else the series' fill. A negative type takes
            // the automatic symbol of the series index, and type 4 reaches BubbleShape as NONE,
            // which draws nothing.
            Fill fill = series.getMarker() != null && series.getMarker().fill != null ? series.getMarker().fill : series.getFill(0);
            for (PointF point : shapes.get(i)) {
                new BubbleShape(point.x, point.y, type < 0 ? BubbleShape.shapeForIndex(i) : type, fill,
                        series.getLineStyle(0), 12).draw(canvas);
            }
        }
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        for (DataLabel label : labels) {
            canvas.save();
            canvas.translate(label.getX(), label.getY());
            label.getLayout().draw(canvas);
            canvas.restore();
        }
    }
}
