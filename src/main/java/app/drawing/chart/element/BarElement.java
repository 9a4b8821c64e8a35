package app.drawing.chart.element;

import android.graphics.Canvas;

import app.drawing.chart.model.ChartData;
import app.office.chart.model.AxisScale;

import com.quaviza.cchart.component.BarChart;

import java.util.ArrayList;

/**
 * The bars of a bar chart group: one BarChart per category, laid out in the category's slot with
 * one bar per series (side by side, stacked or percent stacked as the group's grouping says).
 * Columns run left to right, horizontal bars bottom to top.
 */
public class BarElement extends ChartElement {
    private final ArrayList<BarChart> clusters = new ArrayList<>();
    private float slot;

    @Override
    public void layoutElement(boolean changed, int left, int top, int right, int bottom) {
        super.layoutElement(changed, left, top, right, bottom);
        clusters.clear();
        AxisScale scale = getScale();
        if (scale == null) {
            return;
        }
        int points = 0;
        for (int i = 0; i < item.getSeriesCount(); i++) {
            points = Math.max(points, SeriesPoints.pointCount(item.getData(i)));
        }
        if (points == 0) {
            return;
        }
        boolean rows = item.getBarDirection() == 2;
        slot = (rows ? bounds.height() : bounds.width()) / points;
        for (int p = 0; p < points; p++) {
            BarChart bars = new BarChart(scale, item, item.getKind());
            bars.layoutMode = item.getGrouping();
            bars.setSpacing(item.getGapRatio(), item.getSpacing());
            if (rows) {
                bars.bounds.set(0, bounds.height() - (p + 1) * slot, bounds.width(), bounds.height() - p * slot);
            } else {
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

    @Override
    public void drawBody(Canvas canvas) {
        for (int p = 0; p < clusters.size(); p++) {
            canvas.save();
            if (item.getBarDirection() != 2) {
                canvas.translate(p * slot, 0);
            }
            clusters.get(p).draw5(canvas);
            canvas.restore();
        }
    }
}
