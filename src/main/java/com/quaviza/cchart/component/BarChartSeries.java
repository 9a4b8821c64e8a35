/*
 * Builds a 3D ribbon for one data series. Each non-NaN entry becomes a short horizontal segment at
 * a height scaled from the value axis, and consecutive segments are joined into quads added to the
 * shared Scene in the current fill colour. prepare does the work, and it needs setLayout and
 * setStyle first, since it reads origin, size and scale and projects every point through the
 * scene. While building, it projects each segment to screen space and creates a DataLabel beside
 * it, which drawLabels later paints onto a Canvas. Connector lines down to the value-zero height
 * are added when the chart's line style exists and has a fill.
 */
package com.quaviza.cchart.component;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.StaticLayout;

import java.util.ArrayList;
import java.util.List;

import app.render.geometry3d.Point3;
import app.render.geometry3d.Polygon;
import app.render.geometry3d.Scene;
import app.doc.chart.render3d.shape.Color3;
import app.office.chart.model.AxisScale;
import app.drawing.chart.model.ChartModel;
import app.drawing.shape.ColorFill;
import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;

public class BarChartSeries implements ChartComponent {
    private final AxisScale valueAxis;
    private final ChartModel chartSettings;
    private List<BubbleItem> entries;
    private List<Fill> items;
    private LineStyle series;
    private String labelText;
    private Point3 origin;
    private double totalWidth;
    private double height;
    private double scale;
    private Fill currentItem;
    private Scene style;
    /**
     * Per entry, the two ends of its segment in scene space; both elements stay null for an entry
     * whose value is NaN.
     */
    private Point3[][] points;
    private List<DataLabel> labels;
    /**
     * Read once from the chart model in the constructor, so later model changes do not resize the
     * segments.
     */
    private final double groupCount;
    private final int seriesCount;

    public BarChartSeries(AxisScale valueAxis,
                          ChartModel chartSettings) {
        this.valueAxis = valueAxis;
        this.chartSettings = chartSettings;
        this.items = new ArrayList<>();
        this.entries = new ArrayList<>();
        this.groupCount = chartSettings.getGroupCount();
        this.seriesCount = chartSettings.getSeriesCount();
    }

    public void setStyle(Scene style) {this.style = style;}

    public void setOrigin(Point3 origin) {this.origin = origin;}

    public void setCurrentItem(Fill currentItem) {this.currentItem = currentItem;}

    public LineStyle getSeries() { return this.series; }

    public String getLabelText() { return  this.labelText; }

    public Fill getCurrentItem() { return this.currentItem; }

    public void setSeries(LineStyle series) {this.series = series;}

    public void setLabelText(String labelText) {this.labelText = labelText;}

    /**
     * Must run before prepare: origin anchors every point, width is split into groupCount + 1
     * slots, height is split across the entries, and scale maps the whole value range to a z span.
     */
    public void setLayout(Point3 origin,
                          double width,
                          double height,
                          double scale) {
        this.origin = origin;
        this.totalWidth = width;
        this.height = height;
        this.scale = scale;
    }

    public void addEntry(BubbleItem entry) {
        if (entries == null) {
            this.entries = new ArrayList<>();
        }
        entries.add(entry);
    }

    public void addItem(Fill item) {
        if (items == null) {
            this.items = new ArrayList<>();
        }
        items.add(item);
    }

    @Override
    public void prepare() {
        if (entries.size() == 0) {
            return;
        }
        List<Polygon> polygons = new ArrayList<>();
        double valueRange = valueAxis.getMax() - valueAxis.getMin();
        float minValue = valueAxis.getMin();
        double itemHeight = height/entries.size();
        // Slot width: with totalWidth 400 and groupCount 3 this is 100, so the segment below runs
        // from origin.x + 150 to origin.x + 250, one slot wide and starting at the middle of the
        // group span.
        double width = 1.0 * totalWidth/(groupCount + 1);
        this.points = new Point3[this.entries.size()][2];
        for (int i = 0; i < this.entries.size(); i++) {
            BubbleItem bubbleItem = this.entries.get(i);
            float value = bubbleItem.value;
            if (Float.isNaN(value)) {
                continue;
            }
            // Linear map of the value into z: with an axis of 0..10 and scale 200, value 5 sits
            // 100 above origin.z.
            double h = this.origin.z + (value - minValue) / valueRange * scale;
            Polygon polygon = new Polygon();
            // Each entry gets its own row at the centre of its band; with height 300 and three
            // entries the rows are at 50, 150 and 250.
            points[i][0] = new Point3(origin.x + 0.5 * width * groupCount, (i + 0.5)*itemHeight, h);
            points[i][1] = new Point3(origin.x + (0.5 * groupCount + 1) * width, (i + 0.5)*itemHeight, h);

            Point3 p0 = style.project(points[i][0]);
            Point3 p1 = style.project(points[i][1]);
            // Screen rectangle spanned by the two projected ends; its right edge is p0.x, where
            // addLabel puts the text.
            RectF lableRect = new RectF((float)p1.x, (float)p0.y, (float)p0.x, (float)p1.y);

            addLabel(bubbleItem, lableRect);
        }

        // Joins each entry to the one before it with a quad whose vertices walk around its edge,
        // so n entries give n - 1 faces, all in the current item's colour.
        for (int i = 1; i < points.length; i++) {
            Polygon polygon = new Polygon();
            polygon.addVertex(points[i - 1][0]);
            polygon.addVertex(points[i - 1][1]);
            polygon.addVertex(points[i][1]);
            polygon.addVertex(points[i][0]);
            polygons.add(polygon);
        }
        this.style.addPolygons(polygons.toArray(new Polygon[polygons.size()]), this.toColor(this.currentItem));

        // Height of value zero on the same scale, used as the bottom end of the connector lines.
        double y0 = this.origin.z + (0 - minValue) / valueRange * scale;
        addTopEdges(y0);
    }

    /**
     * A ColorFill gives its own colour; any other fill, null included, falls back to one fixed
     * colour.
     */
    private Color3 toColor(Fill fill) {
        Color3 color;
        if (fill instanceof ColorFill) {
            color = Color3.fromColor(((ColorFill)fill).getColor());
        } else {
            color = new Color3(255, 255, 0);
        }
        return color;
    }

    // Draws a line from each bar's top edge down to the zero level.
    private void addTopEdges(double y0) {
        LineStyle ls = chartSettings.getLineStyle();
        if (ls == null || ls.fill.noFill == true) {
            return;
        }
        Paint paint = ls.getPaint();
        Color3 color = Color3.fromColor(paint.getColor());

        // Only the second end of each segment gets a connector, and rows left null by NaN entries
        // are skipped.
        for (Point3[] array : points) {
            if (array.length < 2 || array[1] == null) {
                continue;
            }
            Point3 p1 = array[1];
            // The first vertex is repeated, so the polygon traces the vertical line there and
            // back.
            Polygon polygon = new Polygon(new Point3[]{p1, new Point3(p1.x, p1.y, y0), p1});
            style.addPolygon(polygon, color);
        }
    }

    @Override
    public void destroy() {

    }

    /**
     * Paints the labels built during prepare; each gets its own save and restore so the
     * translations do not add up.
     */
    public void drawLabels(Canvas canvas) {
        if (labels == null) {
            return;
        }

        canvas.save();
        for (int i = 0; i < labels.size(); i++) {
            DataLabel label = labels.get(i);
            canvas.save();
            canvas.translate(label.getX(), label.getY());
            label.getLayout().draw(canvas);
            canvas.restore();
        }

        canvas.restore();
    }

    public void addLabel(BubbleItem bubbleItem, RectF bounds) {
        // Nothing is created for NaN label values, hidden labels or a model with no label
        // settings.
        if (Float.isNaN(bubbleItem.labelValue) || !bubbleItem.showLabel) {
            return;
        }
        if (chartSettings == null || chartSettings.getLabelSettings() == null) {
            return;
        }

        DataLabel label = new DataLabel(this.labelText);

        label.buildLayout(bubbleItem);
        StaticLayout staticLayout = label.getLayout();
        float x = bounds.right;
        // Places the text right of bounds and centres it vertically: top 40, height 30 and a
        // layout height of 20 give y 45.
        float y = bounds.top + (bounds.height() - staticLayout.getHeight())/2;
        label.setX(x);
        label.setY(y);

        if (labels == null) {
            labels = new ArrayList<>();
        }
        labels.add(label);
    }
}
