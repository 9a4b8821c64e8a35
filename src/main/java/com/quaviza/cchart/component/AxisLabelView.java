/*
 * Turns a value axis into a column of tick labels and, when enabled, a vertical axis line with
 * tick marks. onMeasure reads the label style, formats one label per tick from the axis minimum
 * upward, and builds a right-aligned text layout for each. The view is sized to the widest label
 * plus padding. onLayout turns the view height into a pixel spacing between ticks for drawGrid.
 * onDraw needs both of those results: it draws the grid and then stacks the labels from the bottom
 * edge upward.
 */
package com.quaviza.cchart.component;

import app.office.chart.model.AxisScale;
import app.office.chart.model.LabelStyle;
import app.office.format.ValueFormatter;
import office.chart.util.TextMeasure;
import app.office.view.BaseView;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

public class AxisLabelView extends BaseView implements ChartComponent {

    /**
     * Index 0 holds the axis minimum and each later index is one axis step higher; null until a
     * measure pass runs with an axis set.
     */
    private StaticLayout[] layouts;

    private float textSize = 16;

    private int leftPadding = 15;
    private int rightPadding = 15;

    private boolean gridVisible = false;
    /**
     * Pixel distance between neighbouring ticks; it stays 0 until onLayout runs, which puts every
     * tick mark at the bottom.
     */
    private double gridStep = 0;
    private int gridLineWidth = 1;
    private int gridColor = Color.BLACK;
    private float tickLength = 10;

    private AxisScale valueAxis;
    private LabelStyle labelStyle;

    public void setValueAxis(AxisScale valueAxis) {
        this.valueAxis = valueAxis;
    }


    public void setGridVisible(boolean visible) {
        this.gridVisible = visible;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (valueAxis == null) {
            return;
        }

        super.onDraw(canvas);
        if (layouts == null) {
            return;
        }

        drawGrid(canvas);

        canvas.save();

        // The first label's box starts half a text size above the bottom edge, so its text roughly
        // centres on the lowest tick.
        canvas.translate(leftPadding, getHeight() + -textSize / 2);
        // Splits the full height into one interval per tick gap: a 300px view with 2 negative and
        // 4 positive ticks gives 50px, and the 7 labels sit 50px apart.
        float step = (float) getHeight() / (valueAxis.getPositiveTicks() + valueAxis.getNegativeTicks());

        for (int i = 0; i < layouts.length; i++) {
            layouts[i].draw(canvas);
            canvas.translate(0, -step);
        }
        canvas.restore();
    }


    public void setLabelStyle(LabelStyle labelStyle) {
        this.labelStyle = labelStyle;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (valueAxis == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        // One label per tick including both ends, so n gaps give n + 1 labels.
        int count = valueAxis.getPositiveTicks() + valueAxis.getNegativeTicks() + 1;

        layouts = new StaticLayout[count];

        // labelStyle must be set before a measure pass whenever an axis is set, because it is read
        // here without a null check.
        if (!TextUtils.isEmpty(labelStyle.getTextSize())) {
            try {
                // Only values above 100 are used, divided by 100 in integer arithmetic ("1250"
                // gives 12); other values keep the current size, and text that is not a number is
                // logged and ignored.
                int textSize = Integer.parseInt(labelStyle.getTextSize());
                if (textSize > 100) {
                    this.textSize = textSize / 100;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }


        String[] labels = new String[count];

        int maxTextWidth = 0;
        // Labels are min + step * i: min -10 and step 5 with 7 labels give -10, -5, 0, 5, 10, 15,
        // 20.
        float startValue = valueAxis.getMin();

        for (int i = 0; i < count; i++) {
            if (i == 0) {
                labels[i] = formatLabel(startValue, valueAxis.decimals);
            } else {
                labels[i] = formatLabel(startValue + valueAxis.getStep() * i, valueAxis.decimals);
            }

            int textWidth = TextMeasure.measure(labels[i], (int) textSize).width;

            // Labels are at most a third of the container wide.
            if (textWidth > getParent().getWidth() / 3) {
                maxTextWidth = getParent().getWidth() / 3;
                continue;
            }

            if (textWidth > maxTextWidth) {
                maxTextWidth = textWidth;
            }
        }

        int mesuredHeight = 0;
        //FirstPoint is mid baseline
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setColor(labelStyle.getColor());
        paint.setTextSize(textSize);
        for (int i = 0; i < count; i++) {

            // All layouts share maxTextWidth, and ALIGN_OPPOSITE pushes each label against the
            // right edge, toward the plot.
            layouts[i] = new StaticLayout(labels[i], paint, maxTextWidth, Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
            if (layouts[i].getHeight() > mesuredHeight) {
                mesuredHeight = layouts[i].getHeight();
            }
        }

        // The measured height is that of the tallest single label.
        setMeasuredDimension(leftPadding + maxTextWidth + rightPadding, mesuredHeight);
    }

    private String formatLabel(float value, int decimals) {
        // With no pattern, or when the formatter throws, the label is the float's default string
        // form.
        if (labelStyle == null || TextUtils.isEmpty(labelStyle.getPattern())) {
            return "" + value;
        } else {
            try {
                return ValueFormatter.format(value, labelStyle.getPattern(), decimals);
            } catch (Exception e) {
                return value + "";
            }
        }
    }

    private void drawGrid(Canvas canvas) {
        if (!gridVisible) {
            return;
        }

        canvas.save();

        // Flips the y axis so that y = 0 is the bottom edge and ticks can be laid out upward.
        canvas.translate(0, getHeight());
        canvas.scale(1, -1);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(gridColor);
        paint.setStrokeWidth(gridLineWidth);

        canvas.drawLine(0, 0, 0, getHeight(), paint);

        // The two loops place ticks at 0 through (negative + positive) * gridStep, one per label.
        for (int i = 0; i < valueAxis.getNegativeTicks(); i++) {
            float y = (float)( gridStep * i);
            canvas.drawLine(0, y, tickLength, y, paint);
        }

        for (int i = 0; i <= valueAxis.getPositiveTicks(); i++) {
            float y = (float) (gridStep * (i + valueAxis.getNegativeTicks()));
            canvas.drawLine(0, y, tickLength, y, paint);
        }

        canvas.restore();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (valueAxis == null) {
            return;
        }
        float height = getHeight();
        // Pixels per axis unit times the unit step: a height of 300 with range -10 to 20 gives 10
        // px per unit, and a step of 5 gives a gridStep of 50.
        double ratio = height / (valueAxis.getMax() - valueAxis.getMin());
        gridStep = ratio * valueAxis.getStep();
    }

    @Override
    public void refresh() {
    }

    @Override
    public void destroy() {
    }


}
