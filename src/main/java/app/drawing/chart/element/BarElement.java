package app.drawing.chart.element;

import android.graphics.Canvas;

import app.drawing.chart.model.ChartData;
import app.office.chart.model.AxisScale;
import app.render.geometry3d.Point3;
import app.render.geometry3d.Scene;

import com.quaviza.cchart.component.BarChart;
import com.quaviza.cchart.component.BarChartRenderer;
import com.quaviza.cchart.component.BubbleItem;

import java.util.ArrayList;

/**
 * The bars of a bar chart group: one BarChart per category, laid out in the category's slot with
 * one bar per series (side by side, stacked or percent stacked as the group's grouping says).
 * Columns run left to right, horizontal bars bottom to top. A 3D group (bar3DChart) has one
 * BarChartRenderer per category instead (per category and series where each series stands in a row
 * of depth of its own), which builds its bars into one 3D scene.
 */
public class BarElement extends InsetElement {
    private final ArrayList<BarChart> clusters = new ArrayList<>();
    private final ArrayList<BarChartRenderer> clusters3D = new ArrayList<>();
    private Scene scene;
    private float slot;

    @Override
    public void layoutElement(boolean changed, int left, int top, int right, int bottom) {
        super.layoutElement(changed, left, top, right, bottom);
        clusters.clear();
        clusters3D.clear();
        scene = null;
        AxisScale scale = getScale();
        if (scale == null) {
            return;
        }
        int points = 0;
        for (int i = 0; i < item.getSeriesCount(); i++) {
            points = Math.max(points, SeriesPoints.pointCount(item.getData(i)));
        }
        // With no points the slot would be an infinite width.
        if (points == 0) {
            return;
        }
        if (item.isThreeD()) {
            layout3D(scale, points);
            return;
        }
        // With direction 2 the categories split the height, bottom to top; otherwise they split
        // the width.
        boolean rows = item.getBarDirection() == 2;
        slot = (rows ? bounds.height() : bounds.width()) / points;
        for (int p = 0; p < points; p++) {
            BarChart bars = new BarChart(scale, item, item.getKind());
            bars.layoutMode = item.getGrouping();
            bars.setSpacing(item.getGapRatio(), item.getSpacing());
            if (rows) {
                // With a height of 300 and 3 points (slot 100), category 0 spans 200 to 300 and
                // category 2 spans 0 to 100.
                bars.bounds.set(0, bounds.height() - (p + 1) * slot, bounds.width(), bounds.height() - p * slot);
            } else {
                // Every column cluster is laid out at x 0; drawBody moves each one to p * slot.
                bars.bounds.set(0, 0, slot, bounds.height());
            }
            for (int i = 0; i < item.getSeriesCount(); i++) {
                ChartData series = item.getData(i);
                bars.entries.add(SeriesPoints.item(series, p));
                bars.markers.add(series.getFill(p));
                bars.overlays.add(series.getLineStyle(p));
            }
            bars.layout();
            clusters.add(bars);
        }
    }

    /**
     * The scene's world: a depth of 1 (a unit a series when each stands in its own row, the first in
     * front), each category one unit across (columns) or up (bars), the value axis from 0 to 1. A
     * series in its own row is laid out by a renderer of its own, whose slot is widened so that its
     * one bar takes the category's width less the gap (c:gapWidth).
     */
    private void layout3D(AxisScale scale, int points) {
        boolean rows = item.getBarDirection() == 2;
        int depth = item.hasSeriesRows() ? item.getSeriesCount() : 1;
        scene = rows ? new Scene(bounds, depth, 1, points) : new Scene(bounds, depth, points, 1);
        // With 3 series and a spacing of 0.5, across is 3.5 / 1.5 ≈ 2.33, and row 1 is set back by
        // 1 / 1.5 ≈ 0.67.
        double across = item.hasSeriesRows() ? (item.getSeriesCount() + item.getSpacing()) / (1 + item.getSpacing()) : 1;
        for (int p = 0; p < points; p++) {
            for (int row = 0; row < depth; row++) {
                BarChartRenderer bars = new BarChartRenderer(scale, item, p);
                bars.setProjector(scene);
                // The renderer keeps a series' slot where it has no bar, so a row's bar is drawn from row slots further back.
                double back = row / (1 + item.getSpacing());
                // Row 0 gets the largest depth index, the front.
                Point3 origin = rows ? new Point3(depth - 1 - row, 0, p - back) : new Point3(depth - 1 - row, p - back, 0);
                bars.setBounds(origin, 1, rows ? 1 : across, rows ? across : 1);
                for (int i = 0; i < item.getSeriesCount(); i++) {
                    ChartData series = item.getData(i);
                    BubbleItem entry = SeriesPoints.item(series, p);
                    // In a row of its own, a series' bar is the only one (the renderer draws no bar for a point with no value).
                    entry.value = depth > 1 && i != row ? Float.NaN : entry.value;
                    // The renderer labels the points that have a label size.
                    entry.size = entry.labelSize;
                    bars.addItem(entry);
                    bars.addFill(series.getFill(p));
                }
                bars.layout();
                clusters3D.add(bars);
            }
        }
    }

    @Override
    public void drawBody(Canvas canvas) {
        if (scene != null) {
            scene.draw(canvas);
            // The renderers' draw4 pass draws over the finished scene.
            for (BarChartRenderer bars : clusters3D) {
                bars.draw4(canvas);
            }
            return;
        }
        for (int p = 0; p < clusters.size(); p++) {
            canvas.save();
            // Horizontal bar clusters already have their place in their bounds, so only columns
            // are translated.
            if (item.getBarDirection() != 2) {
                canvas.translate(p * slot, 0);
            }
            clusters.get(p).draw5(canvas);
            canvas.restore();
        }
    }

    @Override
    protected Scene getScene() {
        return scene;
    }
}
