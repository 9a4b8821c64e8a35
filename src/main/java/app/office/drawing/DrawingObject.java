package app.office.drawing;

import android.graphics.Canvas;

import app.office.chart.model.LabelStyle;
import app.drawing.view.ChartView;

/**
 * A chart view drawn as an axis: it measures itself (measureAxis), places its ticks when laid out
 * (layoutTicks) and draws its ticks and then its labels.
 */
public class DrawingObject extends ChartView {
    protected int labelCount;
    protected int tickCount;
    protected int lineCount;

    @Override
    public void measure(int widthSpec, int heightSpec) {
        // Goes through measureAxis, so a subclass that overrides measureAxis changes how the axis
        // measures itself.
        measureAxis(widthSpec, heightSpec);
    }

    public void measureAxis(int widthSpec, int heightSpec) {
        onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // layoutTicks does nothing here; a subclass places its ticks there.
        layoutTicks(changed, l, t, r, b);
    }

    protected void layoutTicks(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void drawContent(Canvas canvas) {
        // Order matters: base content, then ticks, then labels, so that labels are drawn over the
        // ticks.
        super.drawContent(canvas);
        drawTicks(canvas);
        drawLabels(canvas);
    }

    protected void drawTicks(Canvas canvas) {
    }

    protected void drawLabels(Canvas canvas) {
    }

    /** The category labels along the axis. */
    public void setCategoryData(LabelStyle categories) {
        // Only forwards to setLabelStyle, which does nothing here, so the categories are dropped
        // unless a subclass overrides it.
        setLabelStyle(categories);
    }

    public void setLabelStyle(LabelStyle labelStyle) {
    }
}
