/*
 * Turns a list of BubbleItem values into screen points inside bounds, then draws connecting
 * segments, markers, drop lines, trendline overlays and per-point data labels. layout() must run
 * before draw6(), because it fills the screenPoints, baseline and labelViews that draw6() reads.
 * Drawing uses a y-up frame: the canvas is moved down by baseline and flipped vertically. In that
 * frame the axis maximum maps to the top of bounds and the minimum to its bottom. Points with a
 * NaN value keep NaN coordinates and are skipped by the segment, marker and label steps.
 */
package com.quaviza.cchart.component;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import app.office.format.ValueFormatter;
import app.office.chart.model.AxisScale;
import app.drawing.chart.model.BubbleShape;
import app.drawing.chart.model.ChartModel;
import app.drawing.chart.model.ChartOverlay;
import app.drawing.chart.model.LabelPosition;
import app.drawing.plot.model.LabelStyle;
import app.drawing.shape.ColorFill;
import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LineSeries implements ChartComponent {
    /**
     * The width is split into one equal slot per point, and the height spans the value axis range.
     */
    public RectF bounds = new RectF();
    public ArrayList<BubbleItem> dataPoints;
    public Fill fill = null;
    public LineStyle stroke = null;
    /**
     * A value of -1 hides the markers, and any other value is passed on as the marker size.
     */
    public int markerSize = -2;
    public float lineWidth = 5.0f;
    public float offsetX = 0.0f;
    public float offsetY = 0.0f;
    public ArrayList<ChartOverlay> overlays = null;
    public String numberFormat = null;

    //text labels
    public ArrayList<DataLabel> labelViews;

    private ChartModel series;
    /**
     * Holds one point per data item in the flipped frame, and stays null until layout() runs with
     * at least one item.
     */
    private PointF[] screenPoints;
    private AxisScale valueAxis;
    /**
     * Set in layout() to the axis maximum times the pixels per value unit. It is the downward
     * shift that, after the flip, puts the axis maximum at the top of bounds.
     */
    private float baseline = 0.0f;

    public double[] values;

    public LineSeries(AxisScale valueAxis, ChartModel series) {
        this.valueAxis = valueAxis;
        this.series = series;
        this.dataPoints = new ArrayList<BubbleItem>();
    }

    private void drawDropLines(Canvas canvas) {
        LineStyle dropLine = this.series.getDropLines();
        // Nothing is drawn when the series has no drop line style or that style has no fill.
        if (dropLine == null || dropLine.fill.noFill) return;
        Paint p = dropLine.getPaint();
        for (int i = 0; i < this.screenPoints.length; i++) {
            // In the flipped frame y = 0 is value zero, so each line runs vertically from the
            // point to the zero level.
            canvas.drawLine(this.screenPoints[i].x, this.screenPoints[i].y, this.screenPoints[i].x, 0, p);
        }
    }

    private void drawOverlays(Canvas canvas) {
        if (this.overlays == null) {
            return;
        }
        // Copies the points so that sorting leaves screenPoints in data order.
        ArrayList<PointF> pa1 = new ArrayList<PointF>();
        for (PointF p: this.screenPoints) {
            pa1.add(p);
        }

        // Orders points by x value.
        Comparator<PointF> comparator = new Comparator (){
            @Override
            public int compare(Object x, Object y) {
                PointF x1=(PointF) x;
                PointF y1=(PointF) y;
                return Float.compare(x1.x, y1.x);
            }
        };

        // Float.compare orders NaN x values after all numbers, so points with missing values end
        // up at the end of the sorted array.
        Collections.sort(pa1, comparator); //sort by x values


        //convert to array.
        PointF[] pa = pa1.toArray(new PointF[pa1.size()]);


        // Each overlay gets its own drawer, and an overlay whose type is neither FIT_LINE nor
        // CURVE draws nothing.
        for(int i=0;i<this.overlays.size();++i)
        {
            TrendlineDrawer or = new TrendlineDrawer(this.overlays.get(i));
            if (this.overlays.get(i).type == ChartOverlay.FIT_LINE) {
                or.drawFitLine(canvas, pa);
            }

            if (this.overlays.get(i).type == ChartOverlay.CURVE) {
                or.drawCurve(canvas,pa);
            }
        }
    }

    @Override
    public void layout() {
        // Clears old labels so that running layout again does not stack duplicates.
        if (this.labelViews != null) this.labelViews.clear();
        // With no points screenPoints stays null, and draw6 then draws nothing.
        if (this.dataPoints.size() == 0) return;
        int n = this.dataPoints.size();
        // For example, with an axis from 0 to 100, bounds 400 wide and 200 high, and 4 points, the
        // scale is 2 px per unit, the interval is 100, x runs 50, 150, 250 and 350, and baseline
        // is 200.
        double scale = (this.valueAxis.getMaximum() - this.valueAxis.getMinimum());
        double yflip_scale = this.bounds.height() / scale;
        float interval = this.bounds.width() / n;

        this.baseline = (float)(this.valueAxis.getMaximum() * yflip_scale);
        this.screenPoints = new PointF[n];

        for (int i = 0; i < n; i++) {
            BubbleItem point = this.dataPoints.get(i);

            this.screenPoints[i] = new PointF();

            float v = point.value;
            if (Float.isNaN(v)) {
                this.screenPoints[i].x = Float.NaN;
                this.screenPoints[i].y = Float.NaN;
            }
            else {
                // The screen position works out to y = (max - v) * scale from the top of bounds.
                // With the example numbers, a value of 25 gives y = 50 here, which is 150 px below
                // the top once the canvas is flipped.
                this.screenPoints[i].y = (float)(v * yflip_scale);
                this.screenPoints[i].x = interval * i + interval / 2 ;
                //add Label
                addLabel(this.screenPoints[i].x, this.screenPoints[i].y, point);

            }
        }
    }

    @Override
    public void destroy() {

    }

    void drawLabels(Canvas canvas)
    {
        if( labelViews==null) return;

        canvas.save();
        // Uses the same baseline flip as draw6, but unlike draw6's frame it does not add offsetX
        // or offsetY.
        canvas.translate(0, this.baseline);
        canvas.scale(1, -1);

        for (int i = 0, len = labelViews.size(); i < len; ++i) {
            DataLabel lv = labelViews.get(i);

            canvas.save();
            canvas.translate(lv.getX(),lv.getY()); //the position of text
            // Flips back locally so the text reads upright while its anchor point stays in the
            // y-up frame.
            canvas.scale(1, -1);  //the logic of drawing text is different than the drawing of circle.
            lv.getLayout().draw(canvas);

            canvas.restore();
        }

        canvas.restore();
    }

    public void draw6(Canvas canvas) {
        if (this.screenPoints == null) return;

        canvas.save();

        canvas.translate(this.offsetX, this.baseline+this.offsetY);
        canvas.scale(1, -1);

        // The stroke's paint wins when a stroke is set; otherwise the fill colour is used for a
        // ColorFill, with magenta for any other fill, at lineWidth with round caps.
        Paint paint = new Paint();
        if (this.stroke != null) {
            paint = this.stroke.getPaint();
        } else {
            if (this.fill instanceof ColorFill) {
                paint.setColor(((ColorFill)this.fill).getColor());
            } else {
                paint.setColor(Color.MAGENTA);
            }
            paint.setStrokeWidth(this.lineWidth);
            paint.setAntiAlias(true);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
        // A segment is drawn only when both ends are numbers, so NaN values leave gaps; a line
        // set to no line (no paint) draws no segments.
        for (int i = 1; paint != null && i < this.screenPoints.length; i++) {
            PointF p1 = this.screenPoints[i - 1];
            PointF p2 = this.screenPoints[i];
            if (Float.isNaN(p1.x) || Float.isNaN(p1.y) || Float.isNaN(p2.x) || Float.isNaN(p2.y)) continue;

            canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
        }
        for (int i = 0; i < this.screenPoints.length; i++) {
            PointF p = this.screenPoints[i];
            if (Float.isNaN(p.x) || Float.isNaN(p.y) || this.markerSize == -1) continue;

            BubbleShape bs = new BubbleShape(p.x, p.y, this.markerSize, this.fill, this.stroke, 12);
            bs.draw(canvas);
        }

        // Drop lines and overlays are drawn after the segments and markers, so they paint on top
        // of them.
        this.drawDropLines(canvas);
        this.drawOverlays(canvas);

        canvas.restore();

        //draw the labels for each value
        this.drawLabels(canvas);
    }

    void addLabel(float x,float y,BubbleItem  item){
        // No label is made for a NaN label value or when the item hides its label.
        if (Float.isNaN(item.labelValue)) return;
        if (!item.showLabel) return;

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(20);
        textPaint.setColor(Color.BLACK);

        LabelStyle style = item.labelStyle;
        if (style != null) {
            textPaint.setColor(style.color);
            textPaint.setTextSize(style.textSize);
        }

        String text_a;
        if (TextUtils.isEmpty(item.labelText)) {
            text_a = ValueFormatter.format(item.labelValue, 1, this.numberFormat);
        } else {
            text_a = item.labelText;
        }

        DataLabel dataLabel = new DataLabel(this.numberFormat);
        dataLabel.buildLayout(item);

        StaticLayout layout = dataLabel.getLayout();

        // Positions are in the y-up frame, so adding height moves the label upward. For example, a
        // 40 by 20 layout at point (100,50) placed TOP gets (80,70), and BOTTOM gets (80,40).
        int label_pos = item.labelPosition;
        float a, b;

        if (label_pos == LabelPosition.TOP) {
            a = x - layout.getWidth()/2;
            b = y + layout.getHeight();
        } else if (label_pos == LabelPosition.CENTER) {
            a = x - layout.getWidth()/2;
            b = y + layout.getHeight()/2;
        } else if (label_pos == LabelPosition.BOTTOM) {
            a = x - layout.getWidth()/2;
            b = y - layout.getHeight()/2;
        } else if (label_pos == LabelPosition.LEFT) {
            a = x - layout.getWidth();
            b = y + layout.getHeight()/2;
        } else if (label_pos == LabelPosition.RIGHT) {
            a = x + layout.getWidth()/2;
            b = y + layout.getHeight()/2;
        } else {
            // Any other position reads the item offsets as fractions of bounds: offsetX 0.1 with
            // bounds 400 wide moves the label 40 px right.
            a = x + item.offsetX * this.bounds.width();
            b = y - item.offsetY * this.bounds.height();
        }

        dataLabel.setX(a);
        dataLabel.setY(b);

        if(this.labelViews==null)
            this.labelViews = new ArrayList<DataLabel>();
        this.labelViews.add(dataLabel);
    }
}
