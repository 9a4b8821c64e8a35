/*
 * Horizontal value axis. prepare sizes the label set from the axis tick counts, and measure
 * formats each label from min by step and builds StaticLayouts to find the component height.
 * onLayout turns the axis step into a pixel spacing, and the draw methods place the labels and the
 * baseline with ticks. The call order matters: measure fills the layouts array that prepare
 * allocates, and drawOverlay relies on the spacing onLayout stores in offset.
 */
package com.quaviza.cchart.component;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import office.chart.util.TextMeasure;
import app.drawing.view.SizeUtils;

public class XAxisComponent extends BaseChartView {

    private int leftPadding = 5;
    private int paddingStart = 15;
    private int paddingEnd = 15;
    private float labelTextSize = 16;
    private int labelGap = 10;
    private int labelPadding = 10;
    private StaticLayout[] layouts;

    // calculate label count
    @Override
    public void prepare() {
        if (valueAxis != null) {
            // One label per tick: lower ticks, upper ticks and one more, e.g. 2 and 3 give 6.
            labelCount = valueAxis.getLowerTickCount() + valueAxis.getUpperTickCount() + 1;
            layouts = new StaticLayout[labelCount];
        }
    }

    @Override
    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        if (valueAxis == null) {
            setMeasuredSize(0, 0);
            return;
        }
        int widthSize = SizeUtils.getSize(widthMeasureSpec);
        SizeUtils.getSize(heightMeasureSpec);

        // Font sizes above 100 are divided by 100 with integer division, e.g. "1800" gives 18;
        // smaller or non-numeric values keep the previous size.
        if (!TextUtils.isEmpty(style.getFontSize())) {
            try {
                int str = Integer.parseInt(style.getFontSize());
                if (str > 100) {
                    labelTextSize = str / 100;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        String[] labels = new String[labelCount];

        int maxWidth = 0;
        int maxHeight = 0;
        float minValue = valueAxis.getMin();

        for (int i = 0; i < labelCount; i++) {
            // Labels run from min in step increments.
            float newValue = i == 0 ? minValue : minValue + valueAxis.getStep() * i;
            String label = formatValue(newValue, valueAxis.format);
            labels[i] = label;
            int wrapHeight = TextMeasure.measure(label, (int) labelTextSize).height;
            int wrapWidth = TextMeasure.measure(label, (int) labelTextSize).width;

            if (wrapHeight > getRoot().getAvailableHeight() / 3) {
                maxHeight = getRoot().getAvailableHeight() / 3;
            }
            if (wrapHeight > maxHeight) {
                maxHeight = wrapHeight;
            }
            if (wrapWidth > maxWidth) {
                maxWidth = wrapWidth;
            }
        }
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(style.getColor());
        textPaint.setTextSize(labelTextSize);
        for (int i = 0; i < labelCount; i++) {
            // Every label is laid out at the widest measured width, so all layouts share one
            // width.
            layouts[i] = new StaticLayout(labels[i], textPaint, maxWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

            if (layouts[i].getWidth() > maxWidth) {
                maxWidth = layouts[i].getWidth();
            }
        }
        int width = widthSize;
        // Width takes the whole offered width; height is the tallest label plus the gap above it
        // and the padding below.
        int height = maxHeight + labelGap + labelPadding;
        setMeasuredSize(width, height);
    }

    /**
     * 标签加在核心绘制之后
     *
     * @param canvas
     */
    @Override
    protected void drawLabels(Canvas canvas) {
        if (valueAxis == null) {
            return;
        }
        if (layouts == null) {
            return;
        }
        super.drawLabels(canvas);
        int lineNum = labelCount - 1;

        // A single label leaves no interval to divide by, so nothing more is drawn.
        if (lineNum == 0)
            return;

        // Labels are spread evenly over the width, e.g. 600 pixels and 4 labels put them 200
        // apart; the first is shifted left by leftPadding and down by labelGap.
        float offset = getWidth() / (lineNum * 1.0F);
        canvas.save();
        canvas.translate(-leftPadding, labelGap);

        for (int i = 0; i < labelCount; i++) {
            layouts[i].draw(canvas);
            canvas.translate(offset, 0);
        }

        canvas.restore();
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        if (valueAxis == null) {
            return;
        }
        canvas.save();
        // Flipped so y grows upward from the bottom edge; the axis line runs along that edge and
        // each tick rises textSize from it.
        canvas.translate(0, getHeight());
        canvas.scale(1, -1);
        Paint paint = createPaint();

        canvas.drawLine(0, 0, getWidth(), 0, paint);

        // Together the two loops place lowerTickCount + upperTickCount + 1 ticks at multiples of
        // offset, one per label.
        for (int i = 0; i < valueAxis.getLowerTickCount(); i++) {
            canvas.drawLine((float) (offset * i), 0, (float) (offset * i), textSize, paint);
        }
        for (int i = 0; i <= valueAxis.getUpperTickCount(); i++) {
            canvas.drawLine((float) (offset * (valueAxis.getLowerTickCount() + i)), 0,
                    (float) (offset * (valueAxis.getLowerTickCount() + i)), textSize, paint);
        }
        canvas.restore();
    }


    public int getLabelCount() {
        return labelCount;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (valueAxis == null) {
            return;
        }
        // Pixel spacing of one step, e.g. width 600 over 0..30 with step 10 gives 200.
        double lengthPerValue = (getWidth() / (valueAxis.getMax() - valueAxis.getMin()));
        offset = lengthPerValue * valueAxis.getStep();
    }


    @Override
    public void destroy() {

    }

}
