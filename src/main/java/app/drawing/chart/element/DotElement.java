/*
 * Builds one renderer per non-empty series of the group on each layout and draws them in two
 * passes: drawBody for the points, lines and bubbles, and drawMarks for their labels. The group's
 * sub kind picks the renderer, a CBubble for bubble charts and a CCurve otherwise. Both get the
 * value scale, the category scale, the element's bounds, the series and its trendlines. Layout
 * must run before drawing, because the draw methods only walk the lists that layout fills.
 */
package app.drawing.chart.element;

import android.graphics.Canvas;

import app.drawing.chart.model.BubbleShape;
import app.drawing.chart.model.ChartData;
import app.drawing.chart.model.ChartModel;
import app.office.chart.model.AxisScale;

import com.quaviza.cchart.component.CBubble;
import com.quaviza.cchart.component.CCurve;

import java.util.ArrayList;

/**
 * The points of a scatter chart group (one CCurve per series: markers, lines or splines) or of a
 * bubble chart group (one CBubble per series), placed by their x and y values.
 */
public class DotElement extends ChartElement {
    /** The marker type of c:symbol "none". */
    private static final int NO_MARKER = 4;
    private final ArrayList<CCurve> curves = new ArrayList<>();
    private final ArrayList<CBubble> bubbles = new ArrayList<>();

    @Override
    public void layoutElement(boolean changed, int left, int top, int right, int bottom) {
        super.layoutElement(changed, left, top, right, bottom);
        // Emptied on every layout so that a second pass does not draw the renderers of the first;
        // when the scale is missing they stay empty and nothing is drawn.
        curves.clear();
        bubbles.clear();
        AxisScale scale = getScale();
        if (scale == null) {
            return;
        }
        for (int i = 0; i < item.getSeriesCount(); i++) {
            ChartData series = item.getData(i);
            // A series without values gets no renderer, but i still counts it, so automatic
            // markers follow the series index rather than the number of series drawn.
            if (series.getValues() == null || series.getValues().isEmpty()) {
                continue;
            }
            if (item.getSubKind() == ChartModel.SUB_KIND_BUBBLE) {
                CBubble bubble = new CBubble(scale, item.getCategoryScale());
                bubble.bounds.set(bounds);
                bubble.setData(series);
                bubble.setSeries(item);
                bubble.overlays = series.getTrendlines();
                bubble.layout();
                bubbles.add(bubble);
            } else {
                CCurve curve = new CCurve(scale, item.getCategoryScale());
                curve.plotBounds.set(bounds);
                curve.setDataProvider(series);
                curve.setLabelOptions(item);
                curve.drawItems = series.getTrendlines();
                int type = series.getMarkerType();
                // Type 4 (none) becomes -1. A negative type (none given) takes the automatic
                // symbol of the series index, e.g. i = 2 gives TRIANGLE (9). Any other type is
                // kept.
                curve.markerType = type == NO_MARKER ? -1 : type < 0 ? BubbleShape.shapeForIndex(i) : type;
                curve.unit = series.valueFormatCode;
                curve.prepare();
                curves.add(curve);
            }
        }
    }

    @Override
    public void drawBody(Canvas canvas) {
        for (CCurve curve : curves) {
            curve.draw3(canvas);
        }
        for (CBubble bubble : bubbles) {
            bubble.drawBubbles(canvas);
        }
    }

    @Override
    public void drawMarks(Canvas canvas) {
        for (CCurve curve : curves) {
            curve.drawLabels(canvas, item);
        }
        for (CBubble bubble : bubbles) {
            bubble.drawLabels(canvas);
        }
    }
}
