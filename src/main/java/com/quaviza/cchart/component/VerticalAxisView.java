/*
 * Draws a vertical axis of value labels with its line and ticks. measure builds the labels from a
 * value axis's steps when one is set, otherwise from the label style's values or from 1-based
 * indices. It chooses how many steps lie between labels so they stay at least minTickSpacing
 * apart, and sets the width from the widest label. onLayout then places each label from the bottom
 * upward, so measure must run first. drawContent draws the labels, and drawOverlay draws the axis
 * line and ticks.
 */
package com.quaviza.cchart.component;

import app.office.format.NumberFormatter;
import app.drawing.view.SizeUtils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.StaticLayout;
import android.text.TextUtils;

public class VerticalAxisView extends BaseChartView {
    private int labelInset = 10;
    private int labelOffset = 10;

    private int paddingStart = 0;
    private int paddingEnd = 0;
    private float labelTextSize = 16.0F;
    private AxisLabel[] labels;
    private StaticLayout[] labelLayouts;

    private int tickCount = 0;
    private float tickValueStep = 0;
    private int tickStep = 1;

    /**
     * Minimum pixels between labels, shared by all instances.
     */
    private static int minTickSpacing = 40;
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        float tickSpacing;
        int i, step;
        // For example, a height of 400 and 5 ticks give a spacing of 80.
        tickSpacing = (float) getHeight() / (float) tickCount;
        step = 0;
        for (i = 0; i < labels.length; i++) {
            // The last label is pinned to the top tick, whatever step the loop has reached.
            if (i == labels.length - 1)
                step = tickCount - 1;
            // When enabled, labels sit on their ticks; otherwise they sit half a tick higher,
            // between ticks. With spacing 80 and height 400, step 2 gives y = 240 or 200.
            if (enabled)
                labels[i].setOrigin(new Point(getWidth() / 2, getHeight() - (int) (tickSpacing * (float) step)));
            else
                labels[i].setOrigin(new Point(getWidth() / 2, getHeight() - (int) (tickSpacing * (0.5 +  (float) step))));
            //if label overlapping occurs, draw only particular labels
            step += tickStep;
        }
    }

    @Override
    public void measure(int processedWidthSpec, int processedHeightSpec) {
        int labelWidth;
        int measuredWidth = SizeUtils.measureSpec(processedWidthSpec);
        int measuredHeight = SizeUtils.measureSpec(processedHeightSpec);
        int requestedSteps = labelStyle.getCount();
        boolean useIndexLabels = false;
        int stepCount = 0;
        float labelExtent;
        //without a configured label count, fall back to the step count and number the labels
        if (requestedSteps == 0) {
            requestedSteps = labelStyle.getStepCount();
            useIndexLabels = true;
        }
        if (valueAxis != null) {
            // A value axis overrides both counts, giving its negative plus positive steps plus
            // one.
            requestedSteps = valueAxis.getNegativeSteps() + valueAxis.getPositiveSteps() + 1;
        }
        //set up label placement
        int valueStartOffset = paddingStart;
        int valueEndOffset = paddingEnd;
        float totalLabelSpace = measuredHeight - valueStartOffset - valueEndOffset;
        stepCount = requestedSteps;
        tickCount = stepCount;
        if (valueAxis == null) {
            // Without a value axis, the space is divided evenly among the steps and rounded up.
            tickValueStep = (float) Math.ceil(totalLabelSpace / (float) stepCount);
        } else {
            // With a value axis, the step is pixels per unit times the axis step: 300 pixels over
            // 0 to 100 at step 25 gives 3 × 25 = 75.
            double distance = totalLabelSpace / (valueAxis.getMax() - valueAxis.getMin());
            tickValueStep = (float) (valueAxis.getStep() * distance);
        }
        tickStep = style.getTickStep();
        // When the space per step is under minTickSpacing, tickStep becomes the rounded-up ratio
        // of minTickSpacing to that space.
        if (tickStep == 1 && totalLabelSpace / stepCount < minTickSpacing) {
            // For example, 300 pixels for 10 steps is 30 per step, which is under 40, so tickStep
            // = ceil(40 / 30) = 2.
            tickStep = (int) Math.ceil(minTickSpacing / (totalLabelSpace / stepCount));
        }
        int labelCount;
        labelCount = 0;
        float startValue = 0;
        // labelCount is stepCount divided by tickStep, rounded up: 10 steps at tickStep 2 give 5
        // labels.
        for (int i = 0; i < stepCount; i += tickStep) {
            labelCount++;
        }
        if (valueAxis != null) {
            startValue = valueAxis.getMin();
            // A value axis always labels every step, starting at its minimum.
            labelCount = stepCount;
            tickStep = 1;
        }
        labels = new AxisLabel[labelCount];
        labelExtent = tickValueStep * tickStep;
        boolean rotated = false;
        for (int i = 0, index = 0; i < labels.length; i++, index += tickStep) {
            // The last label always shows the last step, so the top value is never skipped.
            if (i == labels.length - 1)
                index = stepCount - 1;

            labels[i] = new AxisLabel();
            labels[i].setMaxSize((float) getParent().getWidth() * 0.25F);
            labels[i].setSpan(labelExtent);
            String label;
            labels[i].color = style.getColor();
            if (!TextUtils.isEmpty(style.getTextSizeValue())) {
                try {
                    int textSize = Integer.parseInt(style.getTextSizeValue());
                    // Sizes above 100 are divided by 100 in integer arithmetic, so 1800 gives 18.
                    // Smaller sizes are ignored, and unparsable ones only print a stack trace.
                    if (textSize > 100)
                        labels[i].setTextSize(textSize /  100);
                }
                catch(NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if (valueAxis != null) {
                if (i == 0)
                    label = formatValue(startValue, valueAxis.labelFormat);
                else
                    label = formatValue(startValue + (i * valueAxis.getStep()), valueAxis.labelFormat);
            }
            else if (useIndexLabels)
                label = String.valueOf(index + 1);
            else
                label = NumberFormatter.format(labelStyle.getValue(index), style.getFormat());
            labels[i].setText(label);
            // One truncated label switches every label to rotated mode in the next loop.
            if (rotated || labels[i].isTruncated()) {
                rotated = true;
            }
        }
        for (int i = 0; i < labels.length; i++) {
            if (rotated)
                labels[i].setMode(AxisLabel.MODE_ROTATED);
            else
                labels[i].setMode(AxisLabel.MODE_HORIZONTAL);
            labels[i].layout();
        }
        labelWidth = 0;
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].getExtent() > labelWidth)
                labelWidth = (int) labels[i].getExtent();
        }
        // Width is the widest label extent plus inset and offset; height stays as the spec gave
        // it.
        measuredWidth = labelWidth + labelInset + labelOffset;
        setMeasuredSize(measuredWidth, measuredHeight);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        if (labels == null)
            return;
        canvas.save();
        for (AxisLabel label : labels)
            label.draw(canvas);
        canvas.restore();
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        //flip vertically so the ticks run upwards from the bottom edge
        canvas.save();
        canvas.translate(0, getHeight());
        canvas.scale(1, -1);
        Paint paint = createPaint();
        //actual axis
        canvas.drawLine(0, 0, 0, getHeight(), paint);
        // lineCount + 1 ticks, each textSize long and spaced offset pixels apart from the bottom,
        // run out from the axis line.
        for (int i = 0; i <= lineCount; i++)
            canvas.drawLine(0, (float) (offset * i), textSize, (float) (offset * i), paint);
        canvas.restore();
    }


    @Override
    public void prepare() {

    }

    @Override
    public void destroy() {

    }

}
