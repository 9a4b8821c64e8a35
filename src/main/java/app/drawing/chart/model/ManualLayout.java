package app.drawing.chart.model;

import app.ooxml.charting.model.ChartLayout;

/**
 * A manual place of a chart part as fractions of the chart: x, y, width, height (NaN when unset).
 */
public class ManualLayout {
    public float x = Float.NaN;
    public float y = Float.NaN;
    public float width = Float.NaN;
    public float height = Float.NaN;

    public ManualLayout() {
    }

    /**
     * Takes the four values of layout as they are. layout must not be null.
     */
    public ManualLayout(ChartLayout layout) {
        x = layout.x;
        y = layout.y;
        width = layout.width;
        height = layout.height;
    }
}
