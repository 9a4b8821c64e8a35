package app.drawing.chart.element;

import android.graphics.Canvas;

import app.drawing.chart.model.ChartData;
import app.drawing.chart.model.ChartModel;
import app.office.chart.model.AxisScale;
import app.render.geometry3d.Point3;
import app.render.geometry3d.Scene;

import com.quaviza.cchart.component.BubbleItem;
import com.quaviza.cchart.component.LollipopRenderer;
import com.quaviza.cchart.component.SeriesRenderer;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The areas of an area chart group: one LollipopRenderer per series, filled between the series'
 * values and the baseline (or, stacked, the series below; percent stacked, as shares of each point's
 * total), with the group's drop lines. A 3D group (area3DChart) has one SeriesRenderer per
 * series instead, a slab in its own row of depth
 * (the first series in front) of one 3D scene; stacked, the slabs stand on each other in one row,
 * their faces each placed far to near in the scene.
 */
public class AreaElement extends InsetElement {
    private final ArrayList<LollipopRenderer> areas = new ArrayList<>();
    private Scene scene;

    @Override
    public void layoutElement(boolean changed, int left, int top, int right, int bottom) {
        super.layoutElement(changed, left, top, right, bottom);
        // Cleared on every layout so that a missing scale leaves nothing from the last layout to
        // draw.
        areas.clear();
        scene = null;
        AxisScale scale = getScale();
        if (scale == null) {
            return;
        }
        boolean percent = item.getGrouping() == ChartModel.GROUPING_PERCENT;
        boolean stacked = percent || item.getGrouping() == ChartModel.GROUPING_STACKED;
        // In 3D the areas list stays empty; drawBody draws the scene instead.
        if (item.isThreeD()) {
            layout3D(scale);
            return;
        }
        // The running top of the stack at each point; points past item.getCount() are not stacked.
        float[] base = new float[item.getCount()];
        float[] total = SeriesPoints.totals(item, percent);
        for (int i = 0; i < item.getSeriesCount(); i++) {
            ChartData series = item.getData(i);
            LollipopRenderer area = new LollipopRenderer(scale);
            area.bounds.set(bounds);
            area.fill = series.getFill(0);
            area.setSeries(item.getDropLines());
            for (int p = 0; p < SeriesPoints.pointCount(series); p++) {
                BubbleItem upper = SeriesPoints.item(series, p);
                BubbleItem floor = new BubbleItem();
                // The floor is the top of the series below when stacked, otherwise the baseline 0.
                floor.value = stacked && p < base.length ? base[p] : 0;
                // A NaN point keeps its NaN and leaves the stack height unchanged for the series
                // above.
                if (stacked && p < base.length && !Float.isNaN(upper.value)) {
                    // Percent example: values 2 and 6, total 8: the first runs 0 to 0.25 and the
                    // second 0.25 to 1. With a total of 0 or less the raw value is stacked.
                    upper.value = base[p] + (percent && total[p] > 0 ? upper.value / total[p] : upper.value);
                    base[p] = upper.value;
                }
                area.entries.add(upper);
                area.extraEntries.add(floor);
            }
            area.prepare();
            // A series with no fill or no points is not drawn, but it has already added to the
            // stack.
            if (area.fill != null && !area.entries.isEmpty()) {
                areas.add(area);
            }
        }
    }

    /**
     * The scene's world: a unit of depth a series (one for them all when stacked), the categories
     * from 0 to 1 across, the value axis from 0 to 1. Stacked, a series runs from the sums of the
     * ones before it to its own sums (percent stacked, as shares of each point's total).
     */
    private void layout3D(AxisScale scale) {
        int count = item.getSeriesCount();
        boolean percent = item.getGrouping() == ChartModel.GROUPING_PERCENT;
        boolean stacked = percent || item.getGrouping() == ChartModel.GROUPING_STACKED;
        // Stacked, every slab shares row 0.
        int rows = stacked ? 1 : count;
        scene = new Scene(bounds, rows, 1, 1);
        float[] base = new float[item.getCount()];
        float[] total = SeriesPoints.totals(item, percent);
        for (int i = 0; i < count; i++) {
            ChartData series = item.getData(i);
            SeriesRenderer slab = new SeriesRenderer(scale, item);
            slab.setAxis(scene);
            // The stacked layouts hand each face of a piece to the scene of its kind: all to this one.
            slab.setAxes(Collections.nCopies(6, scene));
            // Series 0 gets row count - 1, the front row; with 3 series the rows are 2, 1, 0.
            slab.setGeometry(new Point3(stacked ? 0 : count - 1 - i, 0, 0), 1, 1, 1);
            slab.setItem(series.getFill(0));
            for (int p = 0; p < SeriesPoints.pointCount(series); p++) {
                BubbleItem upper = SeriesPoints.item(series, p);
                BubbleItem floor = new BubbleItem();
                floor.value = stacked && p < base.length ? base[p] : 0;
                if (stacked && p < base.length && !Float.isNaN(upper.value)) {
                    upper.value = base[p] + (percent && total[p] > 0 ? upper.value / total[p] : upper.value);
                    base[p] = upper.value;
                }
                slab.addPoint(upper);
                slab.addBasePoint(floor);
            }
            slab.refresh();
        }
    }

    @Override
    public void drawBody(Canvas canvas) {
        // The scene is set only by the 3D layout.
        if (scene != null) {
            scene.draw(canvas);
            return;
        }
        for (LollipopRenderer area : areas) {
            area.drawFill(canvas);
        }
    }

    @Override
    protected Scene getScene() {
        return scene;
    }
}
