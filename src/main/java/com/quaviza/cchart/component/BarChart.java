/*
 * Turns a list of data entries into bar rectangles and data labels, then draws them with a fill
 * and an outline per bar. A caller fills entries, markers and overlays (matched to bars by index),
 * sets bounds and spacing, and calls layout, which picks a routine from the bar direction and
 * layoutMode. Each routine builds bars in a space where y grows up from the baseline, filling
 * points and labels as it goes, and layout stores that baseline in offset. draw5 then moves to
 * offset and flips the canvas so this space is drawn upright, painting labels after the bars.
 */
package com.quaviza.cchart.component;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;

import app.office.chart.model.AxisScale;
import app.drawing.chart.model.ChartModel;
import app.drawing.chart.model.LabelPosition;
import app.drawing.chart.model.TextStyle;
import app.graphics.PageCanvas;
import app.drawing.shape.BlipFill;
import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;

public class BarChart implements ChartComponent {
    /**
     * Value range; its min and max set the pixel scale of every bar length.
     */
    private AxisScale scale;
    private ChartModel options;
    public RectF bounds = new RectF();
    /**
     * One anchor point per entry where its bar ends; entries with NaN values leave their slot
     * null.
     */
    public PointF[] points;
    private int chartType = -1;

    /**
     * Bar grouping: 3 lays out percent bars, 4 stacked bars, anything else plain bars.
     */
    public int layoutMode = 0;

    /**
     * Bar rectangles, one per entry; NaN entries get an empty rectangle.
     */
    public RectF[] bars;

    public BarChart(AxisScale scale, ChartModel chartOptions, int type) {
        this.scale = scale;
        this.options = chartOptions;
        this.chartType = type;
        // Runs after the field initializer that sets entries to null, so every instance starts
        // with an empty list.
        this.entries = new ArrayList<>();
    }

    /**
     * Offset position of origin coordinate's point.
     */
    public float offset = 0;

    void drawColumns(Canvas canvas) {
        canvas.save();

        // Moves the origin to the baseline and flips y, so a bar with top 0 and a positive bottom
        // is drawn upward.
        canvas.translate(offset, bounds.bottom);
        canvas.scale(1, -1);
        for (int i = 0; i < bars.length; i++) {
            canvas.save();
            RectF rect = bars[i];
            canvas.translate(rect.left, rect.top);
            PageCanvas pc = (PageCanvas)canvas;


            // Lists are read at each bar index: markers needs an item for every bar, and overlays
            // one for each bar with a fill. A null fill leaves the bar undrawn.
            Fill fill = markers.get(i);
            if(fill != null) {

                if (fill instanceof BlipFill) {
                    BlipFill fill1 = (BlipFill)fill;
                    fill1.flipped = true;
                    RectF rect1 = fill1.cropRect;
                    if (rect1 != null) {

                        rect1.left = 0;
                        rect1.right = 0;
                        rect1.bottom = 0;
                        // The crop is rewritten on the fill object itself, so the change stays
                        // after drawing. Its top becomes 1 minus the bar's share of the bounds
                        // height: a 50 px bar in 200 px bounds gives 0.75.
                        rect1.top = 1 - rect.height() / bounds.height();
                    }

                }
                if(markers.get(i) != null)
                markers.get(i).draw(pc, new RectF(0,0, rect.width(), rect.height()));

                if(overlays.get(i) != null)
                overlays.get(i).drawRect(pc,new RectF(0,0, rect.width(), rect.height()));

            }
            canvas.restore();
        }
        canvas.restore();


    }
    public ArrayList<Fill> markers = new ArrayList<>();
    public ArrayList<LineStyle> overlays = new ArrayList<>();


    void drawRows(Canvas canvas) {
        canvas.save();

        // Same per-bar drawing as drawColumns, but the origin moves only vertically, to offset.
        canvas.translate(0, offset);
        canvas.scale(1, -1);



        for (int i = 0; i < bars.length; i++) {
            canvas.save();
            RectF rect = bars[i];
            canvas.translate(rect.left, rect.top);
            PageCanvas pc = (PageCanvas)canvas;


            Fill fill = markers.get(i);
            if(fill != null) {

                if (fill instanceof BlipFill) {
                    BlipFill fill1 = (BlipFill)fill;
                    fill1.flipped = true;
                    RectF rect1 = fill1.cropRect;
                    if (rect1 != null) {

                        rect1.left = 0;
                        rect1.right = 0;
                        rect1.bottom = 0;
                        rect1.top = 1 - rect.height() / bounds.height();
                    }

                }
                if(markers.get(i) != null)
                    markers.get(i).draw(pc, new RectF(0,0, rect.width(), rect.height()));

                if(overlays.get(i) != null)
                    overlays.get(i).drawRect(pc,new RectF(0,0, rect.width(), rect.height()));

            }
            canvas.restore();
        }
        canvas.restore();


    }


    /**
     * Data entries in bar order; layout reads their values and the label routines read their label
     * fields.
     */
    public ArrayList<BubbleItem> entries = null;

    void layoutVerticalBars(double scaleY, float minY, int count) {
        bars = new RectF[count];

        // Slot width in bar units: 4 bars, margin 1 and spacing 0.5 give 350 / (4 + 1 - 1.5) = 100
        // px, and startX 50. The last bar then ends at 300, leaving the other 50 px of margin.
        float width = bounds.width() / (count + margin - (count - 1) * spacing);
        float startX = margin * width / 2;
        for (int i = 0; i < count; i++) {
            BubbleItem entry = entries.get(i);
            bars[i] = new RectF();

            // NaN values leave a gap and still move startX, so the next bar keeps its own
            // slot.
            if (Double.isNaN(entry.value)) {
                startX += width - spacing * width;
                continue;
            }
            // Height above the axis minimum: value 30 with minY 10 and scaleY 2 gives 40 px.
            float y1 = (float) ((entry.value - minY) * scaleY);
            bars[i].left = startX;
            bars[i].top = 0;
            bars[i].right = startX + width;
            bars[i].bottom = y1;

            points[i] = new PointF();
            points[i].x = bars[i].left + width / 2;
            points[i].y = y1;

            addBarLabel(bars[i], points[i].y, entry);
            // Stepping back by spacing*width makes neighbours overlap when spacing is positive and
            // leaves a gap when it is negative.
            startX = bars[i].right - spacing * width;
        }
    }

    /**
     * Returns the line height of the entry's label font (descent minus ascent), using 20 when the
     * entry has no text style, or 0 when the label is hidden or its size is NaN.
     */
    float measureLabel(BubbleItem entry) {
        if (Float.isNaN(entry.labelSize) || entry.labelVisible == false){
            return 0;
        }
        float size = 20f;
        if(null != entry){
            TextStyle style = entry.labelStyle;
            if(null != style){
                size = style.fontSize;
            }
        }

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(size);

        Paint.FontMetricsInt fontMetricsInt = new Paint.FontMetricsInt();
        textPaint.getFontMetricsInt(fontMetricsInt);

        return fontMetricsInt.descent - fontMetricsInt.ascent;
    }

    @Override
    public void layout() {
        // With no entries, the bars, points and labels from the previous layout are kept.
        if (this.entries.size() == 0) {
            return;
        }
        double width = scale.getMax() - scale.getMin();
        float offset = scale.getMin();
        double positiveRange = width;
        // When the range spans zero, bars grow from value 0 rather than from the minimum: for
        // -50..150, positiveRange is 150 and the local offset is 0.
        if (scale.getMax() > 0 && scale.getMin() < 0) {
            positiveRange = (double) scale.getMax();
            offset = 0;
        }
        int count = this.entries.size();
        if (labels != null) labels.clear();
        points = new PointF[count];
        if (this.options.getBarDirection() == 2) {
            //row bar.
            double scaleX = bounds.width() / width;
            // Pixel x of value 0 for the stacked and percent routines: bounds.left minus
            // scaleX*min, so left 0, min -50 and scaleX 2 give 100.
            this.offset = bounds.left - (float) (scaleX * this.scale.getMin());
            switch (layoutMode) {
                case 3:
                    layoutHorizontalPercent(count);
                    break;
                case 4:
                    layoutHorizontalStacked(count);
                    break;
                default:
                    // Plain bars start at the local offset instead: value 0 when the range spans
                    // zero, otherwise the minimum, which maps to bounds.left.
                    this.offset = bounds.left + (float) (scaleX * (offset - this.scale.getMin()));
                    layoutHorizontalBars(width, offset, count);
                    break;
            }
        } else if (this.options.getBarDirection() == 1) {
            double scaleY = bounds.height() / width;
            // The baseline sits positiveRange*scaleY below the top: 400 px bounds over -50..150
            // give scaleY 2 and a baseline 300 px down.
            this.offset = bounds.top + (float) (positiveRange * scaleY);
            switch (layoutMode) {
                case 3:
                    layoutVerticalPercent(scaleY, count);
                    break;
                case 4:
                    layoutVerticalStacked(scaleY, count);
                    break;
                default:
                    layoutVerticalBars(scaleY, offset, count);
                    break;
            }
        } else {
            // Any other direction uses vertical bars, with the value range itself passed as
            // scaleY.
            layoutVerticalBars(width, offset, count);
        }
    }

    private void layoutHorizontalStacked(int count) {
        bars = new RectF[count];
        float negativeRight = 0;
        float positiveLeft = 0;
        double width = scale.getMax() - scale.getMin();
        double scaleX = bounds.width() / width;
        // Every stacked row bar fills the middle third of the bounds height.
        float height = bounds.height() / 3;
        for (int i = 0; i < count; i++) {
            BubbleItem entry = entries.get(i);
            this.bars[i] = new RectF();
            double value = entries.get(i).value;
            if (Double.isNaN(value)) {
                continue;
            }
            float valueWidth = (float) (value * scaleX);
            this.bars[i].top = height;
            this.bars[i].bottom = height * 2;
            points[i] = new PointF();
            points[i].y = (bars[i].top + bars[i].bottom) / 2;

            // Positive values stack rightward from the baseline and negative ones leftward, each
            // side with its own running edge: values 10, 20 and -5 at scaleX 2 give 0..20, 20..60
            // and -10..0. A zero value takes the negative branch and makes a zero-width bar.
            if (valueWidth > 0) {
                this.bars[i].left = positiveLeft;
                this.bars[i].right = valueWidth + positiveLeft;
                points[i].x = this.bars[i].right;
                positiveLeft = this.bars[i].right;
            } else {
                //negative value.
                this.bars[i].right = negativeRight;
                this.bars[i].left = valueWidth + negativeRight;
                points[i].x = this.bars[i].left;
                negativeRight = this.bars[i].left;
            }
            addPointLabel(bars[i], points[i], entry);
        }
    }

    private void layoutVerticalStacked(double scaleY, int count) {
        bars = new RectF[count];
        float negativeBottom = 0;
        float positiveTop = 0;
        for (int i = 0; i < count; i++) {
            BubbleItem entry = entries.get(i);
            this.bars[i] = new RectF();
            double value = entries.get(i).value;
            if (Double.isNaN(value)) {
                continue;
            }
            float valueHeight = (float) (value * scaleY);
            // Stacked columns fill the middle third of the bounds width.
            this.bars[i].left = bounds.width() / 3;
            this.bars[i].right = bounds.width() * 2 / 3;
            points[i] = new PointF();
            points[i].x = bars[i].left + bars[i].width() / 2;

            // Positive heights pile upward from positiveTop and the rest downward from
            // negativeBottom, so the two signs stack separately.
            if (valueHeight > 0) {
                this.bars[i].bottom = positiveTop + valueHeight;
                this.bars[i].top = positiveTop;
                points[i].y = this.bars[i].bottom;
                positiveTop = this.bars[i].bottom;
            } else {
                this.bars[i].bottom = negativeBottom;
                this.bars[i].top = valueHeight + negativeBottom;
                points[i].y = this.bars[i].top;
                negativeBottom = this.bars[i].top;
            }
            points[i].y = negativeBottom;
            addBarLabel(bars[i], points[i].y, entry);
        }
    }

    void drawLabels(Canvas canvas) {
        if (this.labels == null) {
            return;
        }
        canvas.save();
        // coordinate transform for labels
        if (options.getBarDirection() == 1) {
            canvas.translate(0, offset);
            canvas.scale(1, -1);
        } else {
            canvas.translate(offset, bounds.bottom);
            canvas.scale(1, -1);
        }
        int len = labels.size();
        for (int i = 0; i < len; i++) {
            DataLabel label = labels.get(i);
            canvas.save();
            canvas.translate(label.getX(), label.getY());
            // A second flip turns each label upright again at its anchor.
            canvas.scale(1, -1);
            label.getLayout().draw(canvas);
            canvas.restore();
        }
        canvas.restore();
    }

    private void layoutVerticalPercent(double scaleY, int count) {
        bars = new RectF[count];
        double total = 0;
        for (int i = 0; i < count; i++) {
            // Sum of absolute values, skipping NaN, so shares use magnitude: values 30 and -10
            // give a total of 40.
            float value = entries.get(i).value;
            if (!Double.isNaN(value)) {
                total += Math.abs(value);
            }
        }
        float negativeBottom = 0;
        float positiveTop = 0;
        for (int i = 0; i < count; i++) {
            BubbleItem entry = entries.get(i);
            this.bars[i] = new RectF();
            double value = entries.get(i).value;
            if (Double.isNaN(value)) {
                continue;
            }
            // Height is the value's share of total times the pixel scale: 30 of 40 at scaleY 2
            // gives 1.5 px.
            float valueHeight = (float) (value / total * scaleY);
            this.bars[i].left = bounds.width() / 3;
            this.bars[i].right = bounds.width() * 2 / 3;
            points[i] = new PointF();
            points[i].x = bars[i].left + bars[i].width() / 2;

            if (valueHeight > 0) {
                this.bars[i].bottom = positiveTop + valueHeight;
                this.bars[i].top = positiveTop;
                points[i].y = this.bars[i].bottom;
                positiveTop = this.bars[i].bottom;
            } else {
                this.bars[i].bottom = negativeBottom;
                this.bars[i].top = valueHeight + negativeBottom;
                points[i].y = this.bars[i].top;
                negativeBottom = this.bars[i].top;
            }
            addBarLabel(bars[i], points[i].y, entry);
        }
    }

    private void layoutHorizontalPercent(int count) {
        bars = new RectF[count];

        double width = scale.getMax() - scale.getMin();
        // Pixels per value unit; each bar's length is its share of total times this.
        double height = bounds.width() / width;
        double total = 0;
        width = (double) scale.getMax();
        for (int i = 0; i < count; i++) {
            float value = entries.get(i).value;
            if (!Double.isNaN(value)) {
                total += Math.abs(value);
            }
        }



        float negativeRight = 0;
        float positiveLeft = 0;
        // Percent row bars fill the middle third of the bounds height.
        float lineW = bounds.height() / 3;
        for (int i = 0; i < count; i++) {
            BubbleItem entry = entries.get(i);
            this.bars[i] = new RectF();
            double value = entries.get(i).value;
            if (Double.isNaN(value)) {
                continue;
            }
            float valueWidth = (float) (value / total * height);
            this.bars[i].top = lineW;
            this.bars[i].bottom = lineW * 2;
            points[i] = new PointF();
            points[i].y = (bars[i].top + bars[i].bottom) / 2;

            if (valueWidth > 0) {
                this.bars[i].left = positiveLeft;
                this.bars[i].right = valueWidth + positiveLeft;
                points[i].x = this.bars[i].right;
                positiveLeft = this.bars[i].right;
            } else {
                //negative value.
                this.bars[i].right = negativeRight;
                this.bars[i].left = valueWidth + negativeRight;
                points[i].x = this.bars[i].right;
                negativeRight = this.bars[i].left;
            }
            addPointLabel(bars[i], points[i], entry);
        }
    }

    private float spacing = 0;
    private float margin = 0;

    private void layoutHorizontalBars(double scaleX, float minXValue, int count) {
        bars = new RectF[count];
        // Same slot formula as the vertical bars, applied to the height: each bar is one slot
        // tall, with margin/2 slots before the first.
        float height = bounds.height() / (count + margin - (count - 1) * spacing);
        float startY = margin * height / 2;
        // Pixels per value unit: the caller passes the value range, so 400 px bounds over a range
        // of 200 give 2.
        double widthScale = bounds.width() / scaleX;
        for (int i = 0; i < count; i++) {
            BubbleItem entry = entries.get(i);
            this.bars[i] = new RectF();

            if (Double.isNaN(entry.value)) {
                continue;
            }
            // Length from the left edge is the distance from minXValue: value 30 with minXValue 0
            // at 2 px per unit gives 60 px.
            float lineW = (float) ((entry.value - minXValue) * widthScale);
            this.bars[i].left = 0;
            this.bars[i].top = startY;
            this.bars[i].right = lineW;
            this.bars[i].bottom = startY + height;

            points[i] = new PointF();
            points[i].x = this.bars[i].right;
            points[i].y = this.bars[i].top + height / 2;

            addPointLabel(bars[i], points[i], entry);
            startY = this.bars[i].bottom - spacing * height;
        }
    }

    /**
     * num sets margin, the total space around the outer bars in bar widths, and spacing the
     * fraction of a bar by which each next bar steps back.
     */
    public void setSpacing(float num, float spacing) {
        this.spacing = spacing;
        this.margin = num;
    }

    /**
     * Data labels from the last layout; created on first use and cleared at the start of each
     * layout.
     */
    ArrayList<DataLabel> labels;

    /**
     * Places a label in the bar's own space, where y runs up from the base. Every position centres
     * the label horizontally. The vertical place is the bar's end plus the label height for
     * OUTSIDE_END and for any unknown position.
     */
    void addBarLabel(RectF bar, float valueY, BubbleItem entry) {
        if (Float.isNaN(entry.labelSize) || entry.labelVisible == false){
            return;
        }
        // drawLabels draws each label upright at (x, y), so y is the text's upper edge and the
        // text covers y minus its height up to y. CENTER on a bar 0..100 with 20 px text gives y
        // 60, so the text spans 40..60.
        DataLabel dl = new DataLabel(fontFamily);
        dl.buildLayout(entry);
        StaticLayout layout = dl.getLayout();
        float x, y;
        int position = entry.labelPosition;
        if (position == LabelPosition.CENTER) {
            x = bar.left + (bar.width() - layout.getWidth()) / 2;
            y = bar.bottom - (bar.height() - layout.getHeight()) / 2;
        } else if (position == LabelPosition.OUTSIDE_END) {
            x = bar.left + (bar.width() - layout.getWidth()) / 2;
            // OUTSIDE_END places the text just past the bar end; TOP places it just inside the
            // end.
            y = bar.bottom + layout.getHeight();
        } else if (position == LabelPosition.TOP) {
            x = bar.left + (bar.width() - layout.getWidth()) / 2;
            y = bar.bottom + 0;
        } else if (position == LabelPosition.BOTTOM || position == LabelPosition.INSIDE_BASE) {
            x = bar.left + (bar.width() - layout.getWidth()) / 2;
            // Base positions place the text just above the bar's starting edge.
            y = bar.top + layout.getHeight();
        } else if (position == LabelPosition.INSIDE_END) {
            x = bar.left + (bar.width() - layout.getWidth()) / 2;
            y = bar.bottom - layout.getHeight();
        } else {
            x = bar.left + (bar.width() - layout.getWidth()) / 2;
            y = bar.bottom + layout.getHeight();
        }
        dl.setX(x);
        dl.setY(y);
        if (labels == null) {
            labels = new ArrayList<>();
        }
        labels.add(dl);
    }

    public String fontFamily = null;

    private void addPointLabel(RectF bar, PointF p, BubbleItem entry) {
        if (Float.isNaN(entry.labelSize) || entry.labelVisible == false){
            return;
        }

        // Without chart label options, no point label is made.
        if(options == null || options.getLabelOptions() == null){
            return;
        }
        DataLabel dl = new DataLabel(fontFamily);
        dl.buildLayout(entry);
        StaticLayout layout = dl.getLayout();

        int position = entry.labelPosition;
        // Under BEST_FIT, percent and stacked modes force labels inside the bar end and mode 2
        // outside it; other modes keep the entry's own position.
        if (options.hasLabelPosition(LabelPosition.BEST_FIT)) {
            switch (layoutMode) {
                case 3:
                case 4:
                    position = LabelPosition.INSIDE_END;
                    break;
                case 2:
                    position = LabelPosition.OUTSIDE_END;
                    break;
            }
        }
        float labelX, labelY;
        if (position == LabelPosition.OUTSIDE_END) {
            // x is the bar width, which equals the right end for plain row bars that start at 0;
            // unknown positions fall back to this. Every case centres the text vertically on the
            // bar.
            labelX = bar.width();
            labelY = bar.bottom - (bar.height() - layout.getHeight()) / 2;
        } else if (position == LabelPosition.CENTER) {
            labelX = bar.left + (bar.width() - layout.getWidth()) / 2;
            labelY = bar.bottom - (bar.height() - layout.getHeight()) / 2;
        } else if (position == LabelPosition.INSIDE_END) {
            labelX = bar.right - layout.getWidth();
            labelY = bar.bottom - (bar.height() - layout.getHeight()) / 2;
        } else if (position == LabelPosition.INSIDE_BASE) {
            labelX = bar.left;
            labelY = bar.bottom - (bar.height() - layout.getHeight()) / 2;
        } else {
            labelX = bar.width();
            labelY = bar.bottom - (bar.height() - layout.getHeight()) / 2;
        }
        dl.setX(labelX);
        dl.setY(labelY);
        if (labels == null) {
            labels = new ArrayList<>();
        }
        labels.add(dl);
    }

    public void draw5(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Direction 2 draws with drawColumns and any other direction with drawRows; labels come
        // last so they are painted over the bars.
        if (options.getBarDirection() == 2) {
            drawColumns(canvas);
        }  else if (options.getBarDirection() == 1) {
            drawRows(canvas);
        } else {
            drawRows(canvas);

        }


        drawLabels(canvas);
    }

    @Override
    public void destroy() {

    }

}
