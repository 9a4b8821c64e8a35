package app.drawing.chart.element;

import android.graphics.Canvas;
import android.graphics.RectF;

import app.drawing.chart.model.ChartModel;
import app.drawing.chart.model.ChartStyle;
import app.office.chart.model.AxisScale;
import app.office.chart.model.SeriesStyle;

import com.quaviza.cchart.component.BaseChartView;

/**
 * What the plot area draws for one chart group, in the plot area's own coordinates. The plot area
 * configures it, calls init, layoutElement on each layout, then the drawing phases in order; an
 * element draws in the phases it overrides.
 */
public class ChartElement {
    protected SeriesStyle seriesStyle;
    protected int offset;
    protected BaseChartView categoryAxis;
    protected BaseChartView valueAxis;
    protected ChartModel item;
    protected ChartStyle chartStyle;
    /** The plot area's size: (0, 0, width, height). */
    protected final RectF bounds = new RectF();

    public void setSeriesStyle(SeriesStyle style) {
        this.seriesStyle = style;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setCategoryAxis(BaseChartView axis) {
        this.categoryAxis = axis;
    }

    public void setValueAxis(BaseChartView axis) {
        this.valueAxis = axis;
    }

    public void setItem(ChartModel item) {
        this.item = item;
    }

    public void setChartStyle(ChartStyle style) {
        this.chartStyle = style;
    }

    public void init() {
    }

    /** The scale values are drawn against: the group's value axis. */
    protected AxisScale getScale() {
        // Null when no item is set; the subclasses then lay out nothing.
        return item != null ? item.getScale() : null;
    }

    public void layoutElement(boolean changed, int left, int top, int right, int bottom) {
        // The plot area's offset is dropped: a layout of (10, 20, 110, 220) gives bounds (0, 0,
        // 100, 200).
        bounds.set(0, 0, right - left, bottom - top);
    }

    /** A pass before any element draws; true stops the pass for the elements after this one. */
    public boolean drawBefore(Canvas canvas) {
        // The default lets the pass go on to the next element.
        return false;
    }

    public void drawBase(Canvas canvas) {
    }

    public void drawOutline(Canvas canvas) {
    }

    public void drawBody(Canvas canvas) {
    }

    public void drawMarks(Canvas canvas) {
    }

    public void drawOverlay(Canvas canvas) {
    }

    public void drawHighlight(Canvas canvas) {
    }
}
