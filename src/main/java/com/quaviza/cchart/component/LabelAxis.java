/*
 * Lays out one text label per string in the text list, measures itself as wide as the widest label
 * and as tall as the height it is offered, and spreads the labels evenly across its width and
 * height before drawing them. Calls must come in order: setTexts and setAxis first, then layout(),
 * which builds the labels array that onMeasure and onLayout read without a null check. onDraw
 * alone returns early when no labels exist yet.
 */
package com.quaviza.cchart.component;

import android.graphics.Canvas;
import android.graphics.Point;
import android.text.TextUtils;

import app.drawing.plot.model.Axis;
import app.drawing.view.ChartView;
import app.drawing.view.SizeUtils;

import java.util.List;

public class LabelAxis extends ChartView implements ChartComponent {
    private List<String> texts;
    private Axis axis;
    private TextLabel2[] labels;
    private float max_label_width;
    private int offset_x = 0;
    private int offset_y = 0;
    private int margin = 0;
    private int pad = 0;
    private float scale = 0;
    @Override
    public void destroy() {

    }

    @Override
    public void layout() {
        int n = this.texts.size();
        this.labels = new TextLabel2[n];
        this.max_label_width =0;
        // An empty list leaves an empty labels array and a widest width of 0, so this view then
        // measures 0 pixels wide.
        if (n == 0) return;
        for (int i = 0; i < n; i++) {
            TextLabel2 label = new TextLabel2();
            // The axis font size is a whole-number string, and only values above 100 are used,
            // divided by 100 with integer division: "1800" gives 18 and "150" gives 1. A value of
            // 100 or less keeps the label's default size, and text that does not parse is printed
            // and also keeps the default.
            if(!TextUtils.isEmpty(axis.getFontSize())){
                try {
                    int size = Integer.parseInt(axis.getFontSize());
                    if(size>100) {
                        label.setTextSize(size/100);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // The size is set before the text because the label measures its text when setText
            // runs.
            label.setText(texts.get(i));
            labels[i] = label;
            if (label.getTextWidth() > this.max_label_width) {
                this.max_label_width = label.getTextWidth();
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = SizeUtils.getSize(widthMeasureSpec);
        int height = SizeUtils.getSize(heightMeasureSpec);

        int n = labels.length;
        for (int i = 0; i < n; i++) {
            // Every label gets the same width limit, the widest label's width, so none is cut
            // short.
            labels[i].setMaxWidth(max_label_width);
            labels[i].layout();
        }

        // The width is the widest label truncated to an int, and the height is taken from the
        // height spec as given.
        setMeasuredDimension((int)this.max_label_width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (labels == null) return;
        canvas.save();
        canvas.translate(offset_x, offset_y);
        for (TextLabel2 label : labels) {
            label.draw(canvas);
        }
        canvas.restore();
    }

    public Axis getAxis() {
        return axis;
    }

    public List<String> getTexts() {
        return texts;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (labels.length == 0) return;
        float series_height = this.getHeight() * 1.0f / labels.length;
        float series_width = this.getWidth() * 1.0f / labels.length;
        int n = labels.length;
        for (int i = 0; i < n; i++) {

            // Each label sits at the centre of its own slot, counted from the left for x and from
            // the bottom for y. For example, with 3 labels in a 90 by 300 view the slots are 30 by
            // 100, giving points (15,250), (45,150) and (75,50).
            labels[i].setPosition(new Point((int)(series_width * (i + 0.5)), (int)(getHeight() - series_height * (i + 0.5))));
        }
    }

    public void setTexts(List<String> texts) {
        this.texts = texts;
    }

    public void setAxis(Axis axis) {
        this.axis = axis;
    }
}
