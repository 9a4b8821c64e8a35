package app.drawing.chart.element;

import app.drawing.chart.model.ChartData;
import app.drawing.chart.model.ChartModel;
import app.drawing.chart.model.LabelPosition;
import app.drawing.chart.model.LayoutSpec;
import app.drawing.plot.model.ChartLayoutModel;
import app.drawing.plot.model.LabelStyle;

import com.quaviza.cchart.component.BubbleItem;

/**
 * Turns a point of a series' render data into the item a renderer lays out: its value and, when
 * the series shows values, its data label.
 */
class SeriesPoints {
    static int pointCount(ChartData series) {
        return ChartLayoutModel.count(series.getValues());
    }

    static BubbleItem item(ChartData series, int p) {
        BubbleItem item = new BubbleItem();
        item.value = ChartLayoutModel.valueAt(series, p);
        LabelPosition labels = series.getLabelPosition();
        // Only a point with a value gets a label, and only when the series shows values; NaN
        // points get none.
        if (labels != null && labels.showValue && !Float.isNaN(item.value)) {
            LabelStyle style = new LabelStyle();
            style.copyFrom(labels.textStyle);
            // The text size is taken from the copied font size.
            style.textSize = style.fontSize;
            item.labelStyle = style;
            item.textStyle = new LayoutSpec(style.color, style.fontSize);
            item.labelValue = item.value;
            item.labelSize = style.fontSize;
            item.labelVisible = true;
            item.showLabel = true;
            item.labelPosition = labels.position;
            item.position = labels.position;
        }
        return item;
    }

    /** Each point's total over the group's series (of their sizes), for percent stacking; zeros when not percent. */
    static float[] totals(ChartModel group, boolean percent) {
        float[] total = new float[group.getCount()];
        // When not percent the loop never runs and every total stays zero.
        for (int i = 0; percent && i < group.getSeriesCount(); i++) {
            // Points past the group's count add nothing. Values add by magnitude, so negative ones
            // raise the total too.
            for (int p = 0; p < Math.min(total.length, pointCount(group.getData(i))); p++) {
                float value = item(group.getData(i), p).value;
                total[p] += Float.isNaN(value) ? 0 : Math.abs(value);
            }
        }
        return total;
    }
}
