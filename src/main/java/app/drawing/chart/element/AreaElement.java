package app.drawing.chart.element;

import android.graphics.Canvas;

import app.drawing.chart.model.ChartData;
import app.drawing.chart.model.ChartModel;
import app.office.chart.model.AxisScale;

import com.quaviza.cchart.component.BubbleItem;
import com.quaviza.cchart.component.LollipopRenderer;

import java.util.ArrayList;

/**
 * The areas of an area chart group: one LollipopRenderer per series, filled between the series'
 * values and the baseline (or, stacked, the series below), with the group's drop lines.
 */
public class AreaElement extends ChartElement {
    private final ArrayList<LollipopRenderer> areas = new ArrayList<>();

    @Override
    public void layoutElement(boolean changed, int left, int top, int right, int bottom) {
        super.layoutElement(changed, left, top, right, bottom);
        areas.clear();
        AxisScale scale = getScale();
        if (scale == null) {
            return;
        }
        boolean stacked = item.getGrouping() == ChartModel.GROUPING_STACKED;
        float[] base = new float[item.getCount()];
        for (int i = 0; i < item.getSeriesCount(); i++) {
            ChartData series = item.getData(i);
            LollipopRenderer area = new LollipopRenderer(scale);
            area.bounds.set(bounds);
            area.fill = series.getFill(0);
            area.setSeries(item.getDropLines());
            for (int p = 0; p < SeriesPoints.pointCount(series); p++) {
                BubbleItem upper = SeriesPoints.item(series, p);
                BubbleItem floor = new BubbleItem();
                floor.value = stacked ? base[p] : 0;
                if (stacked && !Float.isNaN(upper.value)) {
                    upper.value += base[p];
                    base[p] = upper.value;
                }
                area.entries.add(upper);
                area.extraEntries.add(floor);
            }
            area.prepare();
            if (area.fill != null && !area.entries.isEmpty()) {
                areas.add(area);
            }
        }
    }

    @Override
    public void drawBody(Canvas canvas) {
        for (LollipopRenderer area : areas) {
            area.drawFill(canvas);
        }
    }
}
