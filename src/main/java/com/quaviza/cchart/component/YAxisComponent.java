/*
 * Vertical value axis. prepare sizes the label set from the tick counts. measure builds
 * right-aligned label layouts and takes its width from the widest label plus padding. onLayout
 * converts the axis step into a vertical pixel spacing, and the draw methods stack labels from the
 * bottom up and draw the left edge line with ticks.
 */
package com.quaviza.cchart.component;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import office.chart.util.TextMeasure;

public class YAxisComponent extends BaseChartView {
    private float textSize3 = 16;
    private int paddingStart = 15;
    private int paddingEnd = 15;
    private StaticLayout[] layouts;
    // calculate label count
    @Override
    public void prepare() {
        if(valueAxis!=null){
            labelCount = valueAxis.getLowerTickCount()+valueAxis.getUpperTickCount()+1;
            layouts = new StaticLayout[labelCount];
        }
    }
    // calculate y favorite size, initial calculate
    @Override
    public void measure(int widthMeasureSpec, int heightMeasureSpec) {

        if (valueAxis == null) {
            setMeasuredSize(0, 0);
            return;
        }
        if (!TextUtils.isEmpty(style.getFontSize())) {
            try {
                int str = Integer.parseInt(style.getFontSize());
                if (str > 100) {
                    // Same rule as the horizontal axis: sizes above 100 are divided by 100 with
                    // integer division, e.g. "1600" gives 16.
                    textSize3 = str / 100;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        String[] labels = new String[labelCount];

        int maxWidth = 0;
        int h = 0;
        float minValue = valueAxis.getMin();

        for(int i=0;i<labelCount;i++){
            float newValue = i==0?minValue:minValue+valueAxis.getStep()*
                    i;
            String label = formatValue(newValue,valueAxis.format);
            labels[i] = label;
            int wrapWidth = TextMeasure.measure(label,(int) textSize3).width;
            // label width is capped at a third of the available width
            if(wrapWidth>getRoot().getAvailableWidth()/3){
                maxWidth = getRoot().getAvailableWidth()/3;
                // A label over the cap sets the width to the cap and skips the comparison;
                // maxWidth only grows otherwise, so later narrower labels cannot lower it.
                continue;
            }
            if(wrapWidth>maxWidth){
                maxWidth = wrapWidth;
            }
        }

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(style.getColor());
        textPaint.setTextSize(textSize3);


        for(int i=0;i<labelCount;i++){
            // ALIGN_OPPOSITE right-aligns each label within the shared width, so labels end next
            // to the axis line.
            layouts[i] = new StaticLayout(labels[i],textPaint, maxWidth,
                    Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0F, false);
            if(layouts[i].getHeight()>h){
                h = layouts[i].getHeight();
            }
        }

        // e.g. a widest label of 40 gives 15 + 40 + 15 = 70 pixels.
        int w = paddingStart+maxWidth+paddingEnd;

        setMeasuredSize(w, h);
    }

    @Override
    protected void drawLabels(Canvas canvas) {
        if(valueAxis==null){
            return;
        }
        super.drawLabels(canvas);
        if(layouts==null){
            return;
        }

        canvas.save();
        // Starts at the bottom, raised half a text size so each label sits roughly centered on its
        // tick, then moves up one interval per label.
        canvas.translate(paddingStart,getHeight()+(-0.5f*textSize3));


        // e.g. height 300 with 3 intervals gives 100 pixels between labels.
        float spc = ((float) getHeight())/(valueAxis.getUpperTickCount()+valueAxis.getLowerTickCount());
        for (int i=0;i<layouts.length;i++){
            layouts[i].draw(canvas);
            canvas.translate(0,-1*spc);
        }

        canvas.restore();
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        if(valueAxis==null){
            return;
        }
        canvas.save();
        canvas.translate(0,getHeight());
        canvas.scale(1,-1);
        Paint paint = createPaint();

        // In the flipped space the axis runs up the left edge, and each tick reaches textSize to
        // the right, one per label.
        canvas.drawLine(0,0,0,getHeight(),paint);
        for(int j=0;j<valueAxis.getLowerTickCount();j++){
            canvas.drawLine(0,(float) (offset*j),textSize,(float) (offset*j),paint);
        }
        for(int j=0;j<=valueAxis.getUpperTickCount();j++){
            canvas.drawLine(0,(float) (offset*(valueAxis.getLowerTickCount()+j)),textSize
                    ,(float) (offset*(valueAxis.getLowerTickCount()+j)),paint);
        }
        canvas.restore();
    }



    public int getLabelCount(){
        return labelCount;
    }

    /**
     * 当布局要改变的时候调用
     *
     * @param changed
     * @param l
     * @param t
     * @param r
     * @param b
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (valueAxis == null) {
            return;
        }
        // Pixel spacing of one step along the height, e.g. 300 over 0..30 with step 10 gives 100.
        double lengthPerValue = (getHeight() / (valueAxis.getMax() - valueAxis.getMin()));
        offset = lengthPerValue * valueAxis.getStep();
    }
}
