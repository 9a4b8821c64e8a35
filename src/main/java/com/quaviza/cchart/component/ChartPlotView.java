/*
 * Draws a chart's plot area from its chart data. prepare() walks every item of every series group
 * and creates a chart element chosen by the item's kind and subkind. It hands each element the
 * group style, the shared category and value axes and the item, then appends it to the element
 * list, so data, axes, annotations and style must be set first. onLayout forwards the bounds to
 * every element. drawContent paints the background fill, the gridlines of the axes given to
 * setGridAxes, the border, and then each element in list order.
 */
package com.quaviza.cchart.component;

import app.drawing.chart.element.AreaElement;
import app.drawing.chart.element.BarElement;
import app.drawing.chart.element.CandleElement;
import app.drawing.chart.element.ChartElement;
import app.drawing.chart.element.DotElement;
import app.drawing.chart.element.FunnelElement;
import app.drawing.chart.element.GaugeElement;
import app.drawing.chart.element.HistogramElement;
import app.drawing.chart.element.InsetElement;
import app.drawing.chart.element.LineElement;
import app.drawing.chart.element.MarkerElement;
import app.drawing.chart.element.PieElement;
import app.drawing.chart.element.PlaceholderElement;
import app.drawing.chart.element.RadarElement;
import app.drawing.chart.element.StepElement;
import app.drawing.chart.element.SymbolElement;
import app.drawing.chart.element.TitleElement;
import app.drawing.chart.element.TreeElement;
import app.drawing.chart.model.ChartData;
import app.drawing.chart.model.ChartModel;
import app.drawing.chart.model.ChartStyle;
import app.drawing.chart.model.SeriesGroup;
import app.drawing.plot.model.Axis;
import app.office.chart.model.AxisScale;
import app.graphics.PageCanvas;
import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;
import app.drawing.view.TextComponent;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

public class ChartPlotView extends TextComponent implements ChartComponent {
    /**
     * Both axes are handed to every element by prepare, and the item kinds may switch them on or
     * off. Kind 11 also marks valueAxis highlighted, so valueAxis must be set for such items.
     */
    public BaseChartView valueAxis;
    public BaseChartView categoryAxis;
    public LabelAxis annotations;
    private ChartData chartData = null;
    private ChartStyle chartStyle = null;

    /**
     * Filled by prepare in series and item order. prepare appends without clearing, so each call
     * adds a further element per item.
     */
    private ArrayList<ChartElement> drawables = new ArrayList<ChartElement>();

    public Fill backgroundImage = null;

    public LineStyle foregroundImage = null;

    /** The axes at the left and the bottom of the plot (their models), whose gridlines cross it. */
    private Axis leftAxis;
    private Axis bottomAxis;

    /**
     * Kinds 3, 7 and 1 switch both axes on, then kind 1 with subkind 3 or 4 (drawn as an area)
     * switches them off again; other kinds leave them unchanged. This runs once per item, so the
     * last matching item decides.
     */
    private void updateAxisVisibility(int chartType, int chartSubtype) {
        if (chartType == 3 || chartType == 7 || chartType == 1) {
            if (categoryAxis != null) categoryAxis.setEnabled(true);
            if (valueAxis != null) valueAxis.setEnabled(true);
        }
        if (chartType == 1 && (chartSubtype == 4 || chartSubtype == 3)) {
            if (categoryAxis != null) categoryAxis.setEnabled(false);
            if (valueAxis != null) valueAxis.setEnabled(false);
        }
    }

    public void setGridAxes(Axis left, Axis bottom) {
        leftAxis = left;
        bottomAxis = bottom;
    }

    /**
     * An axis's minor, then major gridlines across a flat plot: at the units of its scale, or at the
     * bounds of its categories; horizontal lines for the left axis, vertical ones for the bottom one.
     */
    private void drawGridlines(PageCanvas canvas, Axis axis, boolean left) {
        // Gridlines are drawn only on a flat plot, meaning no inset element reports a nonzero top
        // inset, and only when both an axis and chart data are set.
        if (axis == null || chartData == null || getTopOffset() != 0) {
            return;
        }
        AxisScale scale = chartData.getValueScale(axis.getAxisId());
        float length = left ? getHeight() : getWidth();
        LineStyle[] lines = {axis.minorGridlines, axis.majorGridlines};
        for (int k = 0; k < 2; k++) {
            if (lines[k] == null) {
                continue;
            }
            // Without a value scale for the axis, lines fall on category bounds, one interval per
            // point.
            int count = chartData.getPointCount(axis.getAxisId());
            if (scale != null) {
                // Minor lines use the scale's minor unit, or a fifth of the major step when it has
                // none. For min 0, max 100 and step 20, this gives 5 major and 25 minor intervals.
                float minor = scale.getMinorUnit() > 0 ? scale.getMinorUnit() : scale.getStep() / 5;
                count = Math.round((scale.getMax() - scale.getMin()) / (k == 1 ? scale.getStep() : minor));
            }
            // At least one interval keeps the division defined. With a length of 250 and 5
            // intervals, lines fall every 50 pixels from 0 to 250 inclusive, and the loop index is
            // capped at the length in pixels.
            float unit = length / Math.max(1, count);
            for (int i = 0; i <= Math.min(count, (int) length); i++) {
                float at = i * unit;
                // Left-axis lines run across the full width at heights counted up from the bottom.
                // Bottom-axis lines run the full height at offsets counted from the left.
                lines[k].drawLine(canvas, new PointF(left ? 0 : at, left ? length - at : 0),
                        new PointF(left ? getWidth() : at, left ? length - at : getHeight()));
            }
        }
    }

    public void setChartData(ChartData chartData) {
        this.chartData = chartData;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        int i;
        RectF r = new RectF(0, 0, getWidth(), getHeight());
        if (backgroundImage != null)
         backgroundImage.draw((PageCanvas)canvas, r);
        // Gridlines go over the background but under the border and every element.
        drawGridlines((PageCanvas) canvas, leftAxis, true);
        drawGridlines((PageCanvas) canvas, bottomAxis, false);

        if (foregroundImage != null)
            foregroundImage.drawRect((PageCanvas) canvas, r);

        // The pre-pass stops at the first element whose drawBefore returns true, so the elements
        // after it get no pre-pass.
        for (i = 0; i < drawables.size(); i++) {
            if (drawables.get(i).drawBefore(canvas))
                break;
        }
        // Each element runs all six passes before the next one begins, so a later element paints
        // over every layer of an earlier one.
        for (i = 0; i < drawables.size(); i++) {
            ChartElement drawable = drawables.get(i);
            if (drawable == null)
                continue;
            drawable.drawBase(canvas);
            drawable.drawOutline(canvas);
            drawable.drawBody(canvas);
            drawable.drawMarks(canvas);
            drawable.drawOverlay(canvas);
            drawable.drawHighlight(canvas);
        }
    }

    /**
     * The last inset element in the list decides, giving the distance from its bottom inset to the
     * view's bottom; 0 is returned when there is none. For example, a height of 300 and an inset
     * of 260 give 40.
     */
    public int getBottomOffset() {
        int offset = 0;
        for (ChartElement drawable: drawables) {
            if (drawable instanceof InsetElement) {
                offset = (int)(getHeight() - ((InsetElement)drawable).getBottomInset());
            }
        }
        return offset;
    }

    /**
     * As with the bottom offset, the last inset element's top inset wins and 0 means there is no
     * inset element. A nonzero value also turns off gridlines.
     */
    public int getTopOffset() {
        int offset = 0;
        for (ChartElement drawable: drawables) {
            if (drawable instanceof InsetElement) {
                offset = (int)((InsetElement)drawable).getTopInset();
            }
        }
        return offset;
    }

    public ChartData getChartData() {
        return chartData;
    }

    public void setChartStyle(ChartStyle style) {
        chartStyle = style;
    }

    @Override
    public void prepare() {
        // Without data no elements are created, so only the background and border can be drawn.
        if (chartData == null)
            return;
        for (int i = 0; i < chartData.getSeriesCount(); i++) {
            SeriesGroup group;
            // Groups are looked up by series name, once per series index.
            group = chartData.getSeriesGroup(chartData.getSeriesName(i));
            for (int j = 0; j < group.getItemCount(); j++) {
                ChartModel item = group.getItem(j);
                ChartElement drawable = null;
                switch (item.getKind()) {
                    case 1:
                        // Kind 1 with subkind 3 or 4 is drawn as an area, the same case in which
                        // updateAxisVisibility hides the axes.
                        if (item.getSubKind() != 4 && item.getSubKind() != 3)
                            drawable = new LineElement();
                        else
                            drawable = new AreaElement();
                        break;
                    case 2:
                        drawable = new AreaElement();
                        break;
                    case 3:
                        drawable = new BarElement();
                        break;
                    case 4:
                        drawable = new DotElement();
                        break;
                    case 5:
                        drawable = new FunnelElement();
                        break;
                    case 6:
                        drawable = new PieElement();
                        break;
                    case 7:
                        drawable = new StepElement();
                        break;
                    case 8:
                        drawable = new RadarElement();
                        break;
                    case 9:
                        drawable = new HistogramElement();
                        break;
                    case 10:
                        drawable = new CandleElement();
                        break;
                    case 11:
                        // A title element takes the data's title, turns on labels in the group's
                        // style, and highlights the value axis.
                        drawable = new TitleElement();
                        ((TitleElement)drawable).label = chartData.title;
                        group.getStyle().hasLabels = true;
                        valueAxis.highlighted = true;
                        break;
                    case 12:
                        drawable = new GaugeElement();
                        break;
                    case 13:
                        drawable = new TreeElement();
                        break;
                    case 16:
                        if (item == null)
                            drawable = new PlaceholderElement();
                        else {
                            // Kind 16 with any subkind other than 13 or 14 falls back to a
                            // placeholder, as unknown kinds do.
                            if (item.getSubKind() == 13)
                                drawable = new MarkerElement();
                            else if (item.getSubKind() == 14)
                                drawable = new SymbolElement();
                            else
                                drawable = new PlaceholderElement();
                        }
                        break;
                    default:
                        // Unknown kinds get a placeholder, so every item still yields an element.
                        drawable = new PlaceholderElement();
                        break;
                }
                updateAxisVisibility(item.getKind(), item.getSubKind());
                // The group index becomes the element's offset. All wiring is done before init,
                // which runs after the element is already in the list.
                drawable.setSeriesStyle(group.getStyle());
                drawable.setOffset(group.getIndex());
                drawable.setCategoryAxis(categoryAxis);
                drawable.setValueAxis(valueAxis);
                drawable.setItem(item);
                // Only inset and histogram elements receive the chart style, and only inset
                // elements receive the annotations.
                if (drawable instanceof InsetElement) {
                    drawable.setChartStyle(chartStyle);
                    ((InsetElement)drawable).setAnnotations(annotations);
                }
                if (drawable instanceof HistogramElement) {
                    drawable.setChartStyle(chartStyle);
                }
                drawables.add(drawable);
                drawable.init();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Each element gets the same bounds and change flag that the view received.
        for (int i = 0; i < drawables.size(); i++) {
            drawables.get(i).layoutElement(changed, left, top, right, bottom);
        }
    }

    @Override
    public void destroy() {
    }

}
