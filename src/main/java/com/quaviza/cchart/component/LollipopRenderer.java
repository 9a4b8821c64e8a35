/*
 * Draws an area between two value lines. entries form one edge and extraEntries are appended in
 * reverse to close the shape, with a vertical stem from each entry down to the baseline and
 * optional value labels. prepare turns values into points in a y-up frame scaled to bounds, and it
 * must run before drawFill, which fills the closed path, draws the stems and then the labels. Both
 * drawing steps flip the canvas around baseOffset, so y 0 lands on the baseline: value 0 when the
 * axis crosses zero, otherwise the axis minimum.
 */
package com.quaviza.cchart.component;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.ArrayList;

import app.office.chart.model.AxisScale;
import app.graphics.PageCanvas;
import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;
import app.office.text.format.NumberText;

public class LollipopRenderer implements ChartComponent {
    private AxisScale axis;
    public double[] minValues;
    public double[] maxValues;
    public ArrayList<BubbleItem> entries;
    public ArrayList<BubbleItem> extraEntries;
    public ArrayList<LabelLayout> labelLayouts;
    public int alpha = 255;
    public Fill fill = null;
    /**
     * Only its width and height scale the points, which start at x 0; the whole rectangle is
     * passed to fill.draw.
     */
    public RectF bounds = new RectF();
    private LineStyle series;
    private PointF[] points;
    /**
     * Distance from the top of the canvas to the baseline, used as the pivot of the y flip.
     */
    private float baseOffset = 0;

    public LollipopRenderer(AxisScale axis) {
        this.entries = new ArrayList<BubbleItem>();
        this.extraEntries = new ArrayList<BubbleItem>();
        this.axis = axis;
    }

    @Override
    public void destroy() {

    }

    private void drawStems(Canvas canvas) {
        if (series == null || series.fill.noFill) {
            return;
        }

        Paint paint = series.getPaint();
        for (int index = 0; index < entries.size(); index++) {
            // Stems run from each primary point to y 0, the baseline in the flipped frame; extra
            // entries get none.
            canvas.drawLine(points[index].x, points[index].y, points[index].x, 0, paint);
        }
    }

    @Override
    public void prepare() {
        // Clears the previous run's labels and points first, so an early return leaves nothing to
        // draw.
        if (labelLayouts != null)
            labelLayouts.clear();
        points = null;
        // Both lists must be non-empty; otherwise points stays unset and drawFill draws nothing.
        if (entries.size() == 0 || extraEntries.size() == 0)
            return;
        double range = axis.getMax() - axis.getMin();
        double unitY = bounds.height() / range;
        float unitX = bounds.width() / entries.size();
        float yZero = axis.getMin();
        // When the axis crosses zero, values are measured from 0 and baseOffset covers only the
        // positive span; unitY was already taken from the full range. For an axis of -5..15 over
        // height 200, unitY is 10 and baseOffset is 150. Otherwise baseOffset equals the bounds
        // height.
        if (axis.getMax() > 0 && axis.getMin() < 0) {
            yZero = 0;
            range = axis.getMax();
        }
        baseOffset = (float) (range * unitY);
        points = new PointF[entries.size() + extraEntries.size()];
        int index = 0;
        for (; index < entries.size(); index++) {
            BubbleItem bubbleItem = entries.get(index);
            float value = bubbleItem.value - yZero;
            float y = (float) (value * unitY);
            points[index] = new PointF();
            // A NaN value is pinned to the baseline rather than skipped, so the path keeps one
            // point per entry.
            if (Float.isNaN(value)) {
                points[index].y = 0;
            } else {
                points[index].y = y;
            }
            // Centres each point in its slot: width 300 with three entries gives x at 50, 150 and
            // 250.
            points[index].x = unitX * index + unitX/2;


            if (bubbleItem.showLabel) {
                addLabel(points[index].x, points[index].y, bubbleItem);
            }
        }

        // The extra entries are walked backwards so the outline closes into a polygon.
        for (int i = extraEntries.size() - 1; i >= 0; i--) {
            BubbleItem bubbleItem = extraEntries.get(i);
            float value = bubbleItem.value - yZero;
            float y = (float) (value * unitY);
            points[index] = new PointF();
            if (Float.isNaN(value)) {
                points[index].y = 0;
            } else {
                points[index].y = y;
            }
            // x comes from i, so an extra entry lines up with the primary entry of the same index.
            points[index].x = unitX * i + unitX/2;

            index++;
        }
    }

    public LineStyle getSeries() {
        return this.series;
    }

    /**
     * Flips into the y-up frame to place each label, then flips again around the label so its text
     * reads upright.
     */
    void drawLabels(Canvas canvas) {
        if (labelLayouts == null)
            return;

        canvas.save();
        canvas.translate(0, baseOffset);
        canvas.scale(1, -1);

        int count = labelLayouts.size();
        for (int i = 0; i < count; i++) {
            LabelLayout labelLayout = labelLayouts.get(i);
            canvas.save();
            canvas.translate(labelLayout.x, labelLayout.y);
            canvas.scale(1, -1);
            labelLayout.layout.draw(canvas);
            canvas.restore();
        }

        canvas.restore();
    }

    /**
     * Needs prepare to have run and a non-null fill, and the canvas must be a PageCanvas because
     * it is cast to one.
     */
    public void drawFill(Canvas canvas) {
        if (points == null)
            return;
        canvas.save();
        canvas.translate(0, this.baseOffset);
        canvas.scale(1, -1);


        Path path = new Path();
        path.moveTo(points[0].x, points[0].y);
        for (int i = 1; i < points.length; i++) {
            path.lineTo(points[i].x, points[i].y);
        }
        path.close();

        fill.draw((PageCanvas) canvas, bounds, path);
        drawStems(canvas);
        canvas.restore();

        // Labels are drawn after the restore because drawLabels sets up its own flipped frame.
        drawLabels(canvas);
    }

    public void setSeries(LineStyle series) {
        this.series = series;
    }

    void addLabel(float x, float baseY, BubbleItem item) {
        if (Float.isNaN(item.labelValue)) {
            return;
        }
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTextSize(20);
        paint.setColor(Color.BLACK);
        if (item.textStyle != null) {
            paint.setColor(item.textStyle.color);
            paint.setTextSize(item.textStyle.size);
        }
        String text;
        if (!TextUtils.isEmpty(item.label)) {
            text = item.label;
        } else {
            text = NumberText.format(item.labelValue, 1);
        }
        LabelLayout labelLayout = new LabelLayout();
        float width = paint.measureText(text);

        labelLayout.layout = new StaticLayout(text, paint, (int)width + 1,
                Layout.Alignment.ALIGN_CENTER,
                1.0f, 0.0f, false);
        // Moves x by offsetX times the bounds width and pulls it in by 7% of itself: x 150 with
        // offsetX 0 gives 139.5.
        labelLayout.x = item.offsetX * this.bounds.width() + x - x*0.07f;
        // offsetY is a fraction of the bounds height added to the point's height.
        labelLayout.y = baseY + item.offsetY * bounds.height();
        if (labelLayouts == null)
            labelLayouts = new ArrayList<>();
        labelLayouts.add(labelLayout);
    }

    /**
     * x and y are in the flipped y-up frame that drawLabels sets up.
     */
    class LabelLayout {
        float x = 0;
        float y = 0;
        public StaticLayout layout;
    }
}
