package app.drawing.chart.element;

import android.graphics.Canvas;

import app.drawing.chart.model.BubbleShape;
import app.drawing.chart.model.ChartData;
import app.drawing.chart.model.ChartModel;
import app.office.chart.model.AxisScale;
import app.ooxml.charting.model.MarkerOptions;
import app.render.geometry3d.Point3;
import app.render.geometry3d.Scene;

import com.quaviza.cchart.component.BarChartSeries;
import com.quaviza.cchart.component.BubbleItem;
import com.quaviza.cchart.component.LineSeries;

import java.util.ArrayList;

/**
 * The lines of a line chart group: one LineSeries per series, its points in the middle of the
 * category slots (stacked, on the sums of the series before it; percent stacked, as shares of each
 * point's total), with its markers (the series' own symbol, automatic ones by series when it gives
 * none) and trendlines. A 3D group (line3DChart) has one BarChartSeries per series instead, a
 * ribbon in its own row of depth (the first series in front) of one 3D scene.
 */
public class LineElement extends InsetElement {
    /** The marker type of c:symbol "none". */
    private static final int NO_MARKER = 4;
    private final ArrayList<LineSeries> lines = new ArrayList<>();
    private final ArrayList<BarChartSeries> ribbons = new ArrayList<>();
    private Scene scene;

    @Override
    public void layoutElement(boolean changed, int left, int top, int right, int bottom) {
        super.layoutElement(changed, left, top, right, bottom);
        lines.clear();
        ribbons.clear();
        // Reset so a flat layout after a 3D one drops the old scene; drawBody and getScene go by
        // it.
        scene = null;
        AxisScale scale = getScale();
        if (scale == null) {
            return;
        }
        if (item.isThreeD()) {
            layout3D(scale);
            return;
        }
        boolean percent = item.getGrouping() == ChartModel.GROUPING_PERCENT;
        boolean stacked = percent || item.getGrouping() == ChartModel.GROUPING_STACKED;
        // base holds each category's running sum over the series already laid out. It starts at
        // zero on every layout.
        float[] base = new float[item.getCount()];
        float[] total = SeriesPoints.totals(item, percent);
        for (int i = 0; i < item.getSeriesCount(); i++) {
            ChartData series = item.getData(i);
            LineSeries line = new LineSeries(scale, item);
            line.bounds.set(bounds);
            for (int p = 0; p < SeriesPoints.pointCount(series); p++) {
                BubbleItem point = SeriesPoints.item(series, p);
                // Points past the group's count, or without a value (NaN), are neither stacked nor
                // added to base. For percent with values 2 and 6 at a point whose total is 8, the
                // lines sit at 0.25 and 1.0. A zero total stacks the raw value.
                if (stacked && p < base.length && !Float.isNaN(point.value)) {
                    // stacked, on the sums of the series before it (percent stacked, as shares of the point's total)
                    point.value = base[p] + (percent && total[p] > 0 ? point.value / total[p] : point.value);
                    base[p] = point.value;
                }
                line.dataPoints.add(point);
            }
            line.stroke = series.getLineStyle(0);
            MarkerOptions marker = series.getMarker();
            line.fill = marker != null && marker.fill != null ? marker.fill : series.getFill(0);
            int type = series.getMarkerType();
            // This takes the marker code by the same rule as the scatter curves: 4 (none) gives
            // -1, and a negative code gives the automatic symbol for index i.
            line.markerSize = type == NO_MARKER ? -1 : type < 0 ? BubbleShape.shapeForIndex(i) : type;
            line.overlays = series.getTrendlines();
            line.numberFormat = series.valueFormatCode;
            line.layout();
            lines.add(line);
        }
    }

    /** The scene's world: a unit of depth a series, a unit across a category, the value axis from 0 to 1. */
    private void layout3D(AxisScale scale) {
        int count = item.getSeriesCount();
        scene = new Scene(bounds, count, item.getCount(), 1);
        for (int i = 0; i < count; i++) {
            ChartData series = item.getData(i);
            BarChartSeries ribbon = new BarChartSeries(scale, item);
            ribbon.setStyle(scene);
            // Series i sits at depth count-1-i. With 3 series, series 0 is at depth 2 and series 2
            // at depth 0.
            ribbon.setLayout(new Point3(count - 1 - i, 0, 0), 1, SeriesPoints.pointCount(series), 1);
            // The ribbon takes its line's fill when the series has a line style, else its fill for
            // point 0.
            ribbon.setCurrentItem(series.getLineStyle(0) != null ? series.getLineStyle(0).fill : series.getFill(0));
            ribbon.setLabelText(series.valueFormatCode);
            for (int p = 0; p < SeriesPoints.pointCount(series); p++) {
                ribbon.addEntry(SeriesPoints.item(series, p));
            }
            ribbon.prepare();
            ribbons.add(ribbon);
        }
    }

    @Override
    public void drawBody(Canvas canvas) {
        // A 3D layout draws the whole scene once, then each ribbon's labels over it. lines is
        // empty then.
        if (scene != null) {
            scene.draw(canvas);
            for (BarChartSeries ribbon : ribbons) {
                ribbon.drawLabels(canvas);
            }
            return;
        }
        for (LineSeries line : lines) {
            line.draw6(canvas);
        }
    }

    @Override
    protected Scene getScene() {
        return scene;
    }
}
