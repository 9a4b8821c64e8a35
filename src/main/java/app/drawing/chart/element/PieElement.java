/*
 * Computes each slice's outline, fill, outline style and label position in layoutElement and keeps
 * them as Slice records, which drawBody fills and strokes and drawMarks labels. The radii come
 * first: the outer radius shrinks so the largest explosion of the outermost ring still fits, the
 * hole takes its share of that radius, and the rest is split evenly between the rings. Each ring
 * then walks its points from the first slice angle. Each non-zero value gets a sweep in proportion
 * to the sum of absolute values, e.g. values 1 and 3 give sweeps of 90 and 270 degrees.
 */
package app.drawing.chart.element;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import app.drawing.chart.model.ChartData;
import app.drawing.chart.model.LabelPosition;
import app.drawing.plot.model.ChartLayoutModel;
import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;
import app.graphics.PageCanvas;
import app.office.text.format.NumberText;

import com.quaviza.cchart.component.BubbleItem;
import com.quaviza.cchart.component.DataLabel;

import java.util.ArrayList;

/**
 * The slices of a pie group (c:pieChart, c:pie3DChart, c:ofPieChart drawn flat) or the rings of a
 * doughnut group (c:doughnutChart): each point a slice in its fill and outline, its angle in
 * proportion to its share of the series, clockwise from the first slice angle, pulled out from the
 * centre by its explosion. A pie draws its first series; a doughnut one ring per series, the first
 * innermost, round a hole of the group's hole size, and only its outer ring's slices pull out.
 */
public class PieElement extends ChartElement {
    private final ArrayList<Slice> slices = new ArrayList<>();

    /**
     * One slice as laid out: frame is the square round its outer circle and the bounds its fill is
     * drawn in, and labelX, labelY are the top-left of its label.
     */
    private static class Slice {
        final Path path = new Path();
        final RectF frame = new RectF();
        Fill fill;
        LineStyle line;
        DataLabel label;
        float labelX;
        float labelY;
    }

    @Override
    public void layoutElement(boolean changed, int left, int top, int right, int bottom) {
        super.layoutElement(changed, left, top, right, bottom);
        slices.clear();
        // A hole size above zero makes every series a ring, e.g. three series give three rings;
        // otherwise only the first series is drawn, or nothing when there are no series.
        int rings = item.getHoleSize() > 0 ? item.getSeriesCount() : Math.min(1, item.getSeriesCount());
        float explosion = 0;
        for (int p = 0; rings > 0 && p < SeriesPoints.pointCount(item.getData(rings - 1)); p++) {
            explosion = Math.max(explosion, item.getData(rings - 1).getExplosion(p));
        }
        // Leaves room for pulled-out slices: in a 200 by 300 box with a largest explosion of 0.25
        // the radius is 100 / 1.25 = 80, and a slice moved 0.25 × 80 = 20 reaches only 100.
        float outer = Math.min(bounds.width(), bounds.height()) / 2 / (1 + explosion);
        float hole = outer * item.getHoleSize();
        // max(1, rings) keeps the division defined when there are no rings; a pie has hole 0 and
        // one ring as wide as the radius.
        float ring = (outer - hole) / Math.max(1, rings);
        for (int i = 0; i < rings; i++) {
            ChartData series = item.getData(i);
            int points = SeriesPoints.pointCount(series);
            float total = 0;
            for (int p = 0; p < points; p++) {
                float value = Math.abs(ChartLayoutModel.valueAt(series, p));
                total += Float.isNaN(value) ? 0 : value;
            }
            // Android angles start at three o'clock and turn clockwise, so subtracting 90 makes a
            // first slice angle of 0 start straight up.
            float angle = item.getFirstSliceAngle() - 90;
            // A series whose values are all zero or missing has a total of 0 and gets no slices,
            // which also keeps the sweep below from dividing by zero.
            for (int p = 0; p < points && total > 0; p++) {
                float value = Math.abs(ChartLayoutModel.valueAt(series, p));
                if (Float.isNaN(value) || value == 0) {
                    continue;
                }
                float sweep = 360 * value / total;
                double middle = Math.toRadians(angle + sweep / 2);
                float shift = i == rings - 1 ? series.getExplosion(p) * outer : 0;
                float x = bounds.centerX() + (float) Math.cos(middle) * shift;
                float y = bounds.centerY() + (float) Math.sin(middle) * shift;
                Slice slice = new Slice();
                float inner = hole + i * ring;
                float radius = inner + ring;
                slice.frame.set(x - radius, y - radius, x + radius, y + radius);
                // A full circle cannot be one arc, so it is built from two circles drawn in
                // opposite directions, and the default winding fill leaves the inner one empty.
                if (sweep >= 359.99f) {
                    slice.path.addCircle(x, y, radius, Path.Direction.CW);
                    slice.path.addCircle(x, y, inner, Path.Direction.CCW);
                } else {
                    // The path goes from the inner edge at the start angle (the centre of a pie)
                    // to the outer arc, back along the inner arc with a negative sweep, and then
                    // closes.
                    slice.path.moveTo(x + (float) Math.cos(Math.toRadians(angle)) * inner,
                            y + (float) Math.sin(Math.toRadians(angle)) * inner);
                    slice.path.arcTo(slice.frame, angle, sweep);
                    if (inner > 0) {
                        slice.path.arcTo(new RectF(x - inner, y - inner, x + inner, y + inner), angle + sweep, -sweep);
                    }
                    slice.path.close();
                }
                slice.fill = series.getFill(p);
                slice.line = series.getLineStyle(p);
                slice.label = label(series, p, value / total);
                if (slice.label != null) {
                    LabelPosition labels = series.getLabelPosition();
                    // Outside-end labels sit 4 past the outer edge plus half their width; the
                    // others sit at the middle of a doughnut's ring or at 0.6 of a pie's radius.
                    // Taking off half the width and height below centres the label on that point.
                    float at = labels.position == LabelPosition.OUTSIDE_END ? radius + 4 + slice.label.getLayout().getWidth() / 2
                            : inner > 0 ? (inner + radius) / 2 : radius * 0.6f;
                    slice.labelX = x + (float) Math.cos(middle) * at - slice.label.getLayout().getWidth() / 2;
                    slice.labelY = y + (float) Math.sin(middle) * at - slice.label.getLayout().getHeight() / 2;
                }
                slices.add(slice);
                angle += sweep;
            }
        }
    }

    /** The data label of point p (its category, value and share, as the series shows them), null for none. */
    private static DataLabel label(ChartData series, int p, float share) {
        LabelPosition labels = series.getLabelPosition();
        // A label is built only when the series has label settings and shows at least one of
        // category, value or percent; the parts shown are joined, e.g. "East, 12, 25%".
        if (labels == null || !(labels.showCategoryName || labels.showValue || labels.showPercent)) {
            return null;
        }
        BubbleItem point = SeriesPoints.item(series, p);
        ArrayList<String> parts = new ArrayList<>();
        if (labels.showCategoryName && series.getCategories() != null && series.getCategories().get("" + p) != null) {
            parts.add(series.getCategories().get("" + p));
        }
        if (labels.showValue) {
            parts.add(NumberText.formatPattern(point.value, 1, series.valueFormatCode));
        }
        if (labels.showPercent) {
            // The share is rounded to a whole percent, so 0.125 gives 13%.
            parts.add(Math.round(share * 100) + "%");
        }
        DataLabel label = new DataLabel();
        label.buildLayoutFromText(point, String.join(", ", parts));
        return label;
    }

    @Override
    public void drawBody(Canvas canvas) {
        for (Slice slice : slices) {
            if (slice.fill != null) {
                // The fill and the outline draw on a PageCanvas, so the canvas passed in must be
                // one.
                slice.fill.draw((PageCanvas) canvas, slice.frame, slice.path);
            }
            if (slice.line != null) {
                slice.line.drawPath((PageCanvas) canvas, slice.path);
            }
        }
    }

    @Override
    public void drawMarks(Canvas canvas) {
        for (Slice slice : slices) {
            if (slice.label != null) {
                canvas.save();
                canvas.translate(slice.labelX, slice.labelY);
                slice.label.getLayout().draw(canvas);
                canvas.restore();
            }
        }
    }
}
