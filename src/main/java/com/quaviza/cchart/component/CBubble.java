/*
 * Lays out and paints one bubble chart series. Layout reads x, y and size strings keyed by point
 * index from the chart data and parses them into CBubblePoint entries. It then converts those
 * entries to pixels using the two axis scales. drawBubbles and drawLabels both translate the
 * canvas by offsetX and originY plus shiftY and flip it, so point coordinates run upward from the
 * axis value zero. Label text, style and placement come from the LabelItem in items whose id
 * matches a point's index. setSeries, setData and items must be set before layout, and layout must
 * run before any drawing.
 */
package com.quaviza.cchart.component;

import app.office.chart.model.AxisScale;
import app.drawing.chart.model.BubbleShape;
import app.drawing.chart.model.ChartData;
import app.drawing.chart.model.ChartModel;
import app.drawing.chart.model.ChartOverlay;
import app.drawing.chart.model.LabelPosition;
import app.graphics.PageCanvas;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import app.drawing.shape.BlipFill;
import app.drawing.shape.ColorFill;
import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * points is rebuilt by each layout call; the drawing methods read it together with bounds,
 * offsetX, originY and shiftY.
 */
public class CBubble implements ChartComponent {
    private ChartModel series;
    private ChartData data;
    public RectF bounds = new RectF();
    /**
     * Pixel distance from the top of bounds down to the axis value zero. For example, a primary
     * axis from -5 to 10 with a height of 300 gives scaleY 20 and originY 200.
     */
    private float originY = 0;
    private Fill currentShape = null;
    public CBubblePoint[] points;
    private LineStyle currentFill = null;
    /**
     * Set by layout only when a secondary axis exists; otherwise it keeps its earlier value, which
     * starts at 0.
     */
    public float offsetX = 0;
    /**
     * Added only at draw time, after layout has fixed originY.
     */
    public float shiftY = 0;

    private float scaleX = 0;
    private float scaleY = 0;

    /**
     * Matched to points during fillPoints, so entries added after layout are not seen until the
     * next layout.
     */
    public ArrayList<LabelItem> items = new ArrayList();
    /**
     * Null means no trend lines are drawn.
     */
    public ArrayList<ChartOverlay> overlays = null;

    /**
     * Insertion order is the sorted key order, so the nth entry feeds points[n].
     */
    private LinkedHashMap<Integer, String> yValues = new LinkedHashMap();
    private LinkedHashMap<Integer, String> xValues = new LinkedHashMap();
    private LinkedHashMap<Integer, String> sizes = new LinkedHashMap();

    private AxisScale primaryAxis;

    private AxisScale secondaryAxis;

    private Paint paint;

    /**
     * secondaryAxis may be null; layout then uses the primary axis range for x as well.
     */
    public CBubble(AxisScale primaryAxis, AxisScale secondaryAxis) {
        this.primaryAxis = primaryAxis;
        this.secondaryAxis = secondaryAxis;
    }

    /**
     * Each overlay gets its own x-sorted copy of the point positions, so points itself keeps data
     * order. The canvas is already translated and flipped by drawBubbles. Overlay types other than
     * TYPE_LINE and TYPE_CURVE draw nothing.
     */
    private void drawOverlays(Canvas canvas) {
        if (overlays != null) {
            int m = 0;
            for (m = 0; m < overlays.size(); ++m) {
                final ArrayList<PointF> list = new ArrayList();
                final CBubblePoint[] points = this.points;
                for (int length = points.length, n = 0; n < length; ++n) {
                    final PointF pointF = points[n];
                    list.add(new PointF(pointF.x, pointF.y));
                }
                // The comparator orders points by x and treats equal x values as equal.
                Collections.sort(list, new Comparator<Object>() {
                    @Override
                    public int compare(final Object o, final Object o2) {
                        final PointF pointF = (PointF) o;
                        final PointF pointF2 = (PointF) o2;
                        return Float.compare(pointF.x, pointF2.x);
                    }
                });
                final PointF[] array = list.toArray(new PointF[list.size()]);
                final TrendlineDrawer renderer = new TrendlineDrawer(this.overlays.get(m));
                if (this.overlays.get(m).type == ChartOverlay.TYPE_LINE) {
                    renderer.drawFitLine(canvas, array);
                }
                if (this.overlays.get(m).type == ChartOverlay.TYPE_CURVE) {
                    renderer.drawCurve(canvas, array);
                }
            }
        }
    }

    public void setData(ChartData data) {
        this.data = data;
    }

    /**
     * For each visible point, builds a single-line StaticLayout as wide as the measured text plus
     * one pixel, then places it relative to the bubble centre.
     */
    public void drawLabels(Canvas canvas) {
        canvas.save();
        canvas.translate(offsetX, originY + shiftY);

        // Flip the y axis so that values grow upward.
        canvas.scale(1, -1);

        for (int i = 0; i < series.getCount(); i++) {
            if(!isVisible(series, i))continue;

            TextPaint textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(20);

            textPaint.setColor(Color.BLACK);

            String text = "";
            // When the item has no text of its own, the label falls back to the y value string
            // stored in label.
            if (points[i].item != null) {
                text = points[i].item.text;
                if (text == null || "".equals(text)) {
                    try {
                        text = String.valueOf(points[i].label);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (points[i].item.labelStyle != null) {
                    textPaint.setColor(points[i].item.labelStyle.color);
                    textPaint.setTextSize(points[i].item.labelStyle.textSize);
                }
            } else {
                try {
                    text = String.valueOf(points[i].label);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            final float length = textPaint.measureText(text);
            StaticLayout layout = new StaticLayout(text, textPaint, (int) length + 1, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            final int spanWidth = layout.getWidth();
            final int spanHeight = layout.getHeight();

            canvas.save();

            float x = 0;
            float y = 0;
            if (points[i].item != null) {
                x = points[i].item.xRatio * bounds.width();
                y = points[i].item.yRatio * bounds.height();
            }

            // Points without an item are labelled at the centre.
            int lPosition = points[i].item != null ? points[i].item.position : LabelPosition.POSITION_CENTER;

            // The layout is drawn downward from the translated spot after the second flip. With a
            // height of 24 at centre y 100, the centre and other positions span 112 to 88, and the
            // below position spans 88 to 64.
            if (lPosition == LabelPosition.POSITION_CENTER) {
                canvas.translate(points[i].x - spanWidth / 2, points[i].y + spanHeight / 2);
            } else if (lPosition == LabelPosition.POSITION_BELOW) {
                canvas.translate(points[i].x - spanWidth / 2, points[i].y - spanHeight / 2);
            } else {
                canvas.translate(points[i].x - spanWidth / 2, points[i].y + spanHeight / 2);
            }

            // This second flip cancels the first one, so the text is drawn upright.
            canvas.scale(1, -1);
            layout.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
    }

    public void setSeries(ChartModel series) {
        this.series = series;
    }

    @Override
    public void layout() {
        fillPoints(data.getXValues(), data.getYValues(), data.getSizes());

        float osr = primaryAxis.getMax() - primaryAxis.getMin();
        float xor = osr;

        if (null != secondaryAxis) {
            xor = secondaryAxis.getMax() - secondaryAxis.getMin();
        }

        scaleX = bounds.width() / xor;
        scaleY = bounds.height() / osr;
        originY = scaleY * primaryAxis.getMax();
        if (null != secondaryAxis) {
            offsetX = 0 - scaleX * secondaryAxis.getMin();
        }

        for (int i = 0; i < series.getCount(); i++) {
            // Points still hold data units until this step, so layout must run exactly once after
            // setData and setSeries, and before drawing. A second call rescales the fresh values
            // from fillPoints.
            points[i].x = points[i].x * scaleX;
            points[i].y = points[i].y * scaleY;

            // Bubble sizes are scaled by a fixed factor: the bubble's area follows the size
            // (c:sizeRepresents "area", the default), or its width ("w").
            points[i].size = (series.isSizeByWidth() ? points[i].size : (float) Math.sqrt(points[i].size)) * 12;
        }
    }

    /**
     * For each point, the fill and line style at that index in data choose how it is drawn. A
     * ColorFill draws a circle through BubbleShape. A BlipFill draws its image into a square of
     * side size centred on the point, with edges cut to whole pixels. Any other fill draws no
     * bubble.
     */
    public void drawBubbles(Canvas canvas) {
        canvas.save();
        canvas.translate(offsetX, originY + shiftY);

        canvas.scale(1, -1);

        for (int i = 0; i < series.getCount(); i++) {
            currentShape = (data.getFill(i));
            currentFill = (data.getLineStyle(i));
            if (currentShape != null) {
                // Handed no outline, the fill paints nothing over the bounds; the bubble below
                // is drawn with it. The cast requires the canvas to be a PageCanvas.
                currentShape.draw((PageCanvas) canvas, bounds, null);
            }

            if (currentFill != null && currentFill.getPaint() != null) {
                this.paint = currentFill.getPaint();
            } else {
                paint = new Paint();

                if (currentShape instanceof ColorFill) {
                    ColorFill sf = (ColorFill) currentShape;
                    paint.setColor(sf.getColor());
                } else {
                    paint.setColor(0xFFFF00FF);
                }
            }

            if (currentShape instanceof ColorFill) {
                BubbleShape mt = new BubbleShape(points[i].x, points[i].y, BubbleShape.CIRCLE, currentShape, currentFill, points[i].size);
                mt.draw(canvas);

            }
            else if (currentShape instanceof BlipFill) {
                RectF bb = new RectF((int) (points[i].x - points[i].size / (float) 2),
                        (int) (points[i].y - points[i].size / (float) 2),
                        (int) (points[i].x + points[i].size / (float) 2),
                        (int) (points[i].y + points[i].size / (float) 2));
                ((BlipFill) currentShape).draw((PageCanvas) canvas, bb);
            }
        }

        // Overlays are drawn after the bubbles, inside the same transform, so trend lines sit on
        // top.
        drawOverlays(canvas);
        canvas.restore();
    }

    /**
     * Keys that do not parse as an int are dropped after their stack trace is printed, so "3" is
     * kept as 3 and "x" is skipped. The result is a plain HashMap with no order, which is why
     * callers sort the keys.
     */
    private HashMap<Integer, String> toIntKeyMap(HashMap<String, String> values) {
        HashMap<Integer, String> result = new HashMap();

        for (Map.Entry<String, String> entry : values.entrySet()) {
            Object key = entry.getKey();
            Object value = entry.getValue();

            try {
                result.put(Integer.parseInt(String.valueOf(key)), String.valueOf(value));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Each of the three maps is sorted by integer key, and its nth entry is written to points[n],
     * so x, y and size pair up by rank, not by matching keys. Entries past series.getCount() raise
     * an index error that is caught and printed. Points that get no entry stay at 0 with a null
     * label.
     */
    private void fillPoints(HashMap<String, String> data1, HashMap<String, String> data2, HashMap<String, String> data3) {
        this.points = new CBubblePoint[series.getCount()];
        xValues.clear();
        yValues.clear();
        sizes.clear();

        for (int j = 0; j < series.getCount(); j++) {
            this.points[j] = new CBubblePoint();
        }

        Object[] keys = null;

        HashMap<Integer, String> values = toIntKeyMap(data1);
        keys = values.keySet().toArray();
        // The keys are Integer objects, so they sort numerically: 10, 2, 1 become 1, 2, 10.
        Arrays.sort(keys);

        for (int i = 0; i < keys.length; i++) {
            int key = Integer.parseInt(String.valueOf(keys[i]));
            String value = values.get(keys[i]);

            xValues.put(key, value);
        }

        int dataIndex = 0;
        for (Map.Entry<Integer, String> entry : xValues.entrySet()) {
            try {
                Object key = entry.getKey();
                // A point's index comes only from the x map keys, and it is the value later
                // matched against LabelItem ids.
                this.points[dataIndex].index = Integer.parseInt(String.valueOf(key));

                Object value = entry.getValue();
                this.points[dataIndex].x = Float.parseFloat(String.valueOf(value));
            } catch (Exception e) {
                e.printStackTrace();
            }

            dataIndex++;
        }

        values = toIntKeyMap(data2);

        keys = values.keySet().toArray();
        Arrays.sort(keys);

        for (int i = 0; i < keys.length; i++) {
            int key = Integer.parseInt(String.valueOf(keys[i]));
            String value = values.get(keys[i]);

            yValues.put(key, value);
        }

        dataIndex = 0;
        for (Map.Entry<Integer, String> entry : yValues.entrySet()) {
            Object value = entry.getValue();

            try {
                this.points[dataIndex].y = Float.parseFloat(String.valueOf(value));
                // The label keeps the original string, not the parsed float, so "3.50" stays
                // "3.50".
                this.points[dataIndex].label = String.valueOf(value);
            } catch (Exception e) {
                e.printStackTrace();
            }

            dataIndex++;
        }

        values = toIntKeyMap(data3);

        keys = values.keySet().toArray();
        Arrays.sort(keys);

        for (int i = 0; i < keys.length; i++) {
            int key = Integer.parseInt(String.valueOf(keys[i]));
            String value = values.get(keys[i]);

            sizes.put(key, value);
        }

        dataIndex = 0;
        for (Map.Entry<Integer, String> entry : sizes.entrySet()) {
            Object value = entry.getValue();

            try {
                this.points[dataIndex].size = Float.parseFloat(String.valueOf(value));
            } catch (Exception e) {
                e.printStackTrace();
            }

            dataIndex++;
        }

        // Runs after index is assigned, because the lookup keys on it.
        for (int i = 0; i < this.points.length; i++) {
            this.points[i].item = findItem(this.points[i].index);
        }
    }

    @Override
    public void destroy() {

    }

	/**
	 * An item with visible set to false hides its point's label no matter what. Otherwise the
	 * label shows if the series, the chart data or the item marks labels visible.
	 */
	private boolean isVisible(ChartModel series, int i) {
		boolean labelVisible = false;
		boolean chartVisible = false;

		LabelPosition lPosition = series.getLabelPosition();
		if(lPosition != null)
		{
			labelVisible = series.getLabelPosition().visible;
		}
		LabelPosition gLabels = data.getLabelPosition();

		if(gLabels != null)
		{
			chartVisible = data.getLabelPosition().visible;
		}

		boolean itemVisible = false;
		if(points[i].item != null)
		{
			itemVisible = points[i].item.visible;
			if(!itemVisible)
			{
				return false;
			}
		}

		if(labelVisible || chartVisible || itemVisible)
		{
			return true;
		}

		return false;
	}

    /**
     * Linear scan; with duplicate ids the first match in items wins, and it returns null when none
     * match.
     */
    public LabelItem findItem(int i) {
        for (LabelItem ee : items) {
            if (i == ee.id) {
                return ee;
            }
        }

        return null;
    }

    /**
     * x, y and size hold data values after fillPoints and pixel values after layout.
     */
    public class CBubblePoint extends PointF {
        public int index;
        public String label;
        public float size;
        public LabelItem item;
    }
}
