/*
 * Turns one bar series into 3D boxes, cylinders or pyramids in a Scene and collects screen-placed
 * data labels for them. Items and fills are added in matching order, and setProjector and
 * setBounds must be called before layout(). layout() picks one of six layout methods by
 * orientation and layout mode. Each method normalises values by the axis range, adds shapes to the
 * projector, projects corners to the screen and passes the resulting rectangle to addLabel. draw4
 * then paints only the collected labels.
 */
package com.quaviza.cchart.component;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextUtils;

import app.drawing.shape.ColorFill;
import app.drawing.shape.Fill;
import app.render.geometry3d.Point3;
import app.render.geometry3d.Polygon;
import app.render.geometry3d.Scene;
import app.doc.chart.render3d.shape.Box3D;
import app.doc.chart.render3d.shape.Color3;
import app.doc.chart.render3d.shape.Cylinder3D;
import app.doc.chart.render3d.shape.Pyramid3D;
import app.office.chart.model.AxisScale;
import app.drawing.chart.model.ChartData;
import app.drawing.chart.model.ChartModel;
import app.drawing.chart.model.LabelPosition;
import app.office.chart.util.MathUtil;

import java.util.ArrayList;
import java.util.List;

public class BarChartRenderer implements ChartComponent {

    private final ChartModel model;
    private Scene projector;
    /**
     * Null until addLabel creates the first label.
     */
    private List<DataLabel> labels;
    private final AxisScale axis;
    /**
     * Index i pairs with fills.get(i) and with model.getData(i).
     */
    private List<BubbleItem> items;
    private final int seriesIndex;
    private final double spacing;
    private final double gapRatio;
    private List<Fill> fills;
    private String title;


    // Plot volume: origin and extents.
    private Point3 origin;
    private double extentX;
    private double extentY;
    private double extentZ;
    /**
     * 2 selects the X layouts, 1 the Y layouts, and any other value falls back to clustered Y.
     */
    private int orientation;
    private int layoutMode;
    private final int seriesCount;


    /**
     * Spacing, gap, orientation, mode and series count are read once here, so later changes to the
     * model do not reach this renderer.
     */
    public BarChartRenderer(AxisScale axis, ChartModel model, int index) {
        this.axis = axis;
        this.model = model;
        this.seriesIndex = index;
        this.fills = new ArrayList<Fill>();
        this.items = new ArrayList<BubbleItem>();
        this.spacing = model.getSpacing();
        this.gapRatio = model.getGapRatio();
        this.orientation = model.getOrientation();
        this.layoutMode = model.getLayoutMode();
        this.seriesCount = model.getSeriesCount();
    }

    @Override
    public void destroy() {

    }

    /**
     * The returned string doubles as the shape keyword: "pyramid" and "cylinder" choose those
     * shapes and anything else draws a box.
     */
    private String labelFor(int index) {
        ChartData data = model.getData(index);
        if (!TextUtils.isEmpty(data.getLabel())) {
            return data.getLabel();
        } else if (!TextUtils.isEmpty(model.getDefaultLabel())) {
            return model.getDefaultLabel();
        } else {
            return "box";
        }
    }

    /**
     * Example: extentX 10 with gapRatio 1 gives width 5 and x = origin.x + 2.5, centring the bar
     * in its category. extentZ 9 with two series and spacing 1 gives slots of 3 starting at
     * origin.z + 1.5.
     */
    private void layoutClusteredX() {
        double width = extentX / (1 + gapRatio);
        double height = extentZ / (seriesCount + spacing);
        double z = origin.z + spacing * height * 0.5;
        double x = origin.x + gapRatio / 2.0 * width;
        double range = axis.getMax() - axis.getMin();
        // The zero baseline as a fraction of the range. For min -5 and max 5 it is (0 + 5) / 10 =
        // 0.5. A zero range puts the baseline at the origin and makes every length 0.
        double y = origin.y + (MathUtil.isZero(range) ? 0 : (0 - axis.getMin()) / range);
        double top = origin.y;
        double bottom = MathUtil.isZero(range) ? 0 : (0 - axis.getMin()) / range;

        for (int i = 0; i < items.size(); i++) {
            BubbleItem item = items.get(i);
            String shape = labelFor(i);
            if (Double.isNaN(item.value)) {
                z += height;
                continue;
            }
            Color3 color = colorOf(i);
            // A value of 3 on a range of 10 gives a length of 0.3.
            double value = MathUtil.isZero(range) ? 0 : Math.abs(item.value) / range;
            Point3 point;
            if (item.value >= 0) {
                point = new Point3(x, y, z);
            } else {
                // A negative bar starts its length below the baseline so that it ends on it.
                point = new Point3(x, y - value, z);
            }
            // A box, a cylinder or a pyramid, as the series' or the group's c:shape says, lying along y.
            Polygon polygon = "pyramid".equals(shape) ? new Pyramid3D(point, width, value, height, true)
                    : "cylinder".equals(shape) ? new Cylinder3D(point.offset(width / 2.0, 0, height / 2.0), width / 2, height / 2, 40.0, value, true)
                    : new Box3D(point, width, value, height);
            projector.addPolygon(polygon, color);

            // Advances to the next series slot; a NaN value leaves its slot empty.
            z += height;

            // Three corners of the shape's bounding box are projected to screen coordinates and
            // combined into the rectangle that addLabel uses for placement.
            Point3 pt0 = projector.project(point.offset(width,0,height));
            Point3 pt1 = projector.project(point.offset(width,value,0));
            Point3 pt2 = projector.project(point.offset(0,value,height));

            addLabel(item, new RectF((float) pt0.x,(float) pt0.y,(float) pt2.x, (float) pt1.y));
        }
    }

    /**
     * Same slot scheme as clustered X, but slots run along y and values along z. addShape applies
     * the downward shift for negative values itself, so point here only feeds the label corners.
     */
    private void layoutClusteredY() {
        double width = extentX / (1 + gapRatio);
        double height = extentY / (seriesCount + spacing);
        double y = origin.y + spacing * height * 0.5;
        double x = origin.x + gapRatio / 2.0 * width;
        double range = axis.getMax() - axis.getMin();
        double z = origin.z + (MathUtil.isZero(range) ? 0 : (0 - axis.getMin()) / range);
        double top = origin.z;
        double bottom = MathUtil.isZero(range) ? 0 : (0 - axis.getMin()) / range;

        for (int i = 0; i < items.size(); i++) {
            BubbleItem item = items.get(i);
            if (Double.isNaN(item.value)) {
                y += height;
                continue;
            }

            Color3 color = colorOf(i);
            double value = MathUtil.isZero(range) ? 0 : Math.abs(item.value) / range;


            Point3 point;
            if (item.value>=0) {
                point = new Point3(x, y, z);
            } else {
                point = new Point3(x,y,z - value);
            }
            // A box, a cylinder or a pyramid, as the series' or the group's c:shape says.
            addShape(width, height, x, y, z, item, labelFor(i), color, value);

            y += height;

            Point3 pt0 = projector.project(point.offset(width,0,value));
            Point3 pt1 = projector.project(point.offset(width,height,0));
            Point3 pt2 = projector.project(point.offset(0,height,value));

            addLabel(item, new RectF((float) pt0.x,(float) pt2.y,(float) pt1.x, (float) pt1.y));
        }
    }

    /**
     * Every series shares one slot. Each length is |value| / (sum of |values| × range). Example:
     * values 2 and -3 with range 10 give d = 50 and lengths 0.04 and 0.06.
     */
    private void layoutStackedX() {
        // Segments are scaled by the sum of all absolute values.
        double w = 0;
        for (int i = 0; i < items.size(); i++) {
            float value = items.get(i).value;
            if (!Float.isNaN(value)) {
                w += Math.abs(value);
            }
        }
        double width = extentX / (gapRatio + 1);
        double height = extentZ / (1 + spacing);
        double x = origin.x + gapRatio / 2.0 * width;
        double top = origin.z + spacing * height * 0.5;

        double range = axis.getMax() - axis.getMin();
        double topSeg = origin.y + (MathUtil.isZero(range) ? 0 : (0 - axis.getMin()) / range);
        double bottomSeg = origin.y + (MathUtil.isZero(range) ? 0 : (0 - axis.getMin()) / range);

        for (int i = 0; i < items.size(); i++) {
            BubbleItem item = items.get(i);
            // Unlike the clustered layouts, a NaN value takes no room here.
            if (Double.isNaN(item.value))
                continue;

            Color3 color = colorOf(i);

            // d is 0 when all values are 0 or NaN, or the range is 0, and then every length is 0.
            double d = w * range;
            double value = MathUtil.isZero(d) ? 0 : Math.abs(item.value) / d;
            Point3 point;
            if (item.value >= 0) {
                point = new Point3(x,topSeg,top);
                Box3D polygon = new Box3D(new Point3(x, topSeg, top), width, value, height);
                projector.addPolygon(polygon, color);
                topSeg += value;
            } else {
                // Lowered before the box is placed so each negative segment ends where the
                // previous one began.
                bottomSeg -= value;
                point = new Point3(x,bottomSeg,top);
                Box3D polygon = new Box3D(new Point3(x, bottomSeg, top), width, value, height);
                projector.addPolygon(polygon, color);
            }

            Point3 pt0 = projector.project(point.offset(width,0,height));
            Point3 pt1 = projector.project(point.offset(width,value,0));

            addLabel(item, new RectF((float) pt0.x,(float) pt0.y,(float) pt1.x, (float) pt1.y));
        }
    }

    /**
     * Same as stacked X, with the single slot along y and the segments growing along z.
     */
    private void layoutStackedY() {
        // Segments are scaled by the sum of all absolute values.
        double w = 0;
        for (int i = 0; i < items.size(); i++) {
            float value = items.get(i).value;
            if (!Float.isNaN(value)) {
                w += Math.abs(value);
            }
        }
        double width = extentX / (gapRatio + 1);
        double height = extentY / (1 + spacing);
        double x = origin.x + gapRatio / 2.0 * width;
        double top = origin.y + spacing * height * 0.5;

        double range = axis.getMax() - axis.getMin();
        double topSeg = origin.z + (MathUtil.isZero(range) ? 0 : (0 - axis.getMin()) / range);
        double bottomSeg = origin.z + (MathUtil.isZero(range) ? 0 : (0 - axis.getMin()) / range);

        for (int i = 0; i < items.size(); i++) {
            BubbleItem item = items.get(i);
            if (Double.isNaN(item.value))
                continue;


            Color3 color = colorOf(i);

            double d = w * range;
            double value = MathUtil.isZero(d) ? 0 : Math.abs(item.value) / d;
            Point3 point;
            if (item.value >= 0) {
                point = new Point3(x,top,topSeg);
                Box3D polygon = new Box3D(new Point3(x, top, topSeg), width, height, value);
                projector.addPolygon(polygon, color);
                topSeg += value;
            } else {
                bottomSeg -= value;
                point = new Point3(x,top,bottomSeg);
                Box3D polygon = new Box3D(new Point3(x, top, bottomSeg), width, height, value);
                projector.addPolygon(polygon, color);
            }

            Point3 pt0 = projector.project(point.offset(width,0,value));
            Point3 pt1 = projector.project(point.offset(width,height,0));

            addLabel(item, new RectF((float) pt0.x,(float) pt0.y,(float) pt1.x, (float) pt1.y));
        }
    }

    /**
     * Lengths use the axis range only, as in clustered, but they pile up. Example: range 10 and
     * values 2 and 3 give boxes from the baseline to 0.2 and from 0.2 to 0.5. Negative values pile
     * downward from baseY.
     */
    private void layoutOffsetX() {
        double width = extentX / (gapRatio + 1);
        double height = extentZ / (1 + spacing);
        double z = origin.z + spacing * height * 0.5;
        double x = origin.x + gapRatio / 2.0 * width;
        double range = axis.getMax() - axis.getMin();
        double y = origin.y + (MathUtil.isZero(range) ? 0 : (0 - axis.getMin()) / range);
        double baseY = origin.y + (MathUtil.isZero(range) ? 0 : -axis.getMin() / range);

        for (int i = 0; i < items.size(); i++) {
            BubbleItem item = items.get(i);
            if (Double.isNaN(item.value))
                continue;

            Color3 color = colorOf(i);
            double value = MathUtil.isZero(range) ? 0 : Math.abs(item.value) / range;
            Point3 point;
            if (item.value >= 0) {
                point = new Point3(x,y,z);
                Box3D polygon = new Box3D(new Point3(x, y, z), width, value, height);
                projector.addPolygon(polygon, color);
                y += value;
            } else {
                baseY -= value;
                point = new Point3(x,baseY,z);
                Box3D polygon = new Box3D(new Point3(x, baseY, z), width, value, height);
                projector.addPolygon(polygon, color);
            }

            Point3 pt0 = projector.project(point.offset(width,0,height));
            Point3 pt1 = projector.project(point.offset(width,value,0));

            addLabel(item, new RectF((float) pt0.x,(float) pt0.y,(float) pt1.x, (float) pt1.y));
        }
    }

    /**
     * As in layoutOffsetX, but the variable z holds the y position and y and baseY hold the z
     * position, as the Point3(x, z, y) arguments show.
     */
    private void layoutOffsetY() {
        double width = extentX / (gapRatio + 1);
        double height = extentY / (1 + spacing);
        double z = origin.y + spacing * height * 0.5;
        double x = origin.x + gapRatio / 2.0 * width;
        double range = axis.getMax() - axis.getMin();
        double y = origin.z + (MathUtil.isZero(range) ? 0 : (0 - axis.getMin()) / range);
        double baseY = origin.z + (MathUtil.isZero(range) ? 0 : -axis.getMin() / range);
        for (int i = 0; i < items.size(); i++) {
            BubbleItem item = items.get(i);
            if (Double.isNaN(item.value))
                continue;


            Color3 color = colorOf(i);
            double value = MathUtil.isZero(range) ? 0 : Math.abs(item.value) / range;

            Point3 point;
            if (item.value >= 0) {
                point = new Point3(x,z,y);
                Box3D polygon = new Box3D(new Point3(x, z, y), width, height, value);
                projector.addPolygon(polygon, color);
                y += value;
            } else {
                baseY -= value;
                point = new Point3(x,z,baseY);
                Box3D polygon = new Box3D(new Point3(x, z, baseY), width, height, value);
                projector.addPolygon(polygon, color);
            }

            Point3 pt0 = projector.project(point.offset(width,0,value));
            Point3 pt1 = projector.project(point.offset(width,height,0));

            addLabel(item, new RectF((float) pt0.x,(float) pt0.y,(float) pt1.x, (float) pt1.y));
        }
    }

    /**
     * Must be called before layout(), which reads origin and the extents.
     */
    public void setBounds(Point3 origin, double extentX, double extentY, double extentZ) {
        this.origin = origin;
        this.extentX = extentX;
        this.extentY = extentY;
        this.extentZ = extentZ;
    }

    // Layout shapes. Layout mode 2 = clustered, 3 = stacked, 4 = offset.
    @Override
    public void layout() {
        // With no items, no shapes or labels are produced.
        if (items.size() == 0)
            return;
        if (orientation == 2) {
            switch (layoutMode) {
                case 2:
                    layoutClusteredX();
                    break;
                case 3:
                    layoutStackedX();
                    break;
                case 4:
                    layoutOffsetX();
                    break;
                default:
                    layoutClusteredX();
                    break;
            }
        } else if (orientation == 1) {
            switch (layoutMode) {
                case 2:
                    layoutClusteredY();
                    break;
                case 3:
                    layoutStackedY();
                    break;
                case 4:
                    layoutOffsetY();
                    break;
                default:
                    layoutClusteredY();
                    break;
            }
        } else {
            // Any other orientation uses clustered Y whatever the layout mode.
            layoutClusteredY();
        }
    }

    void drawLabels(Canvas canvas) {
        if (labels == null) {
            return;
        }
        canvas.save();
        for (int i = 0; i < labels.size(); i++) {
            DataLabel label = labels.get(i);
            // The per-label save and restore keep each translation from adding to the next.
            canvas.save();

            canvas.translate(label.getX(), label.getY());
            label.getLayout().draw(canvas);
            canvas.restore();
        }
        canvas.restore();
    }

    public String getTitle() {
        return title;
    }

    /**
     * Skips points whose size is NaN, points that are hidden, and the case where the model has no
     * label font.
     */
    public void addLabel(BubbleItem p, RectF rect) {
        if (!Float.isNaN(p.size) && p.visible && model != null && model.getLabelFont() != null) {
            DataLabel label = new DataLabel(title);

            // Built before placement because the layout's width and height decide the offsets.
            label.buildLayout(p);
            float x = 0;
            float y = 0;

            int position = p.position;
            // The layout mode overrides the point's own position: clustered puts labels outside,
            // stacked and offset centre them. Other modes keep p.position.
            if (layoutMode == 2) {
                position = LabelPosition.OUTSIDE;
            } else if (layoutMode == 3 || layoutMode == 4) {
                position = LabelPosition.CENTER;
            }
            if (orientation == 2) {
                if (position == LabelPosition.OUTSIDE) {
                    x = rect.right;
                    // Orientation 2 puts an outside label to the right of the bar, centred
                    // vertically. Example: top 100, rect height 40 and label height 20 give y =
                    // 110.
                    y = rect.top + (rect.height() - label.getLayout().getHeight()) / 2.0f;
                } else if (position == LabelPosition.CENTER) {
                    x = rect.left + (rect.width() - label.getLayout().getWidth()) / 2.0f;
                    y = rect.top + (rect.height() - label.getLayout().getHeight()) / 2.0f;
                } else {
                    x = rect.right;
                    y = rect.top + (rect.height() - label.getLayout().getHeight()) / 2.0f;
                }
            } else {
                if (position == LabelPosition.OUTSIDE) {
                    x = rect.left + (rect.width() - label.getLayout().getWidth()) / 2.0f;
                    // Otherwise an outside label sits above the bar and is centred horizontally.
                    // Positions other than OUTSIDE and CENTER are placed the same way.
                    y = rect.top - label.getLayout().getHeight();
                } else if (position == LabelPosition.CENTER) {
                    x = rect.left + (rect.width() - label.getLayout().getWidth()) / 2.0f;
                    y = rect.top + (rect.height() - label.getLayout().getHeight()) / 2.0f;
                } else {
                    x = rect.left + (rect.width() - label.getLayout().getWidth()) / 2.0f;
                    y = rect.top - label.getLayout().getHeight();
                }
            }
            label.setX(x);
            label.setY(y);

            if (labels == null) {
                labels = new ArrayList<DataLabel>();
            }
            labels.add(label);
        }
    }

    /**
     * sizeZ is the value length. A negative value moves the base down by sizeZ so the shape ends
     * at z. A cylinder is centred at half sizeX and half sizeY, with those halves as its radii.
     */
    private void addShape(double sizeX, double sizeY, double x, double y, double z, BubbleItem item, String label, Color3 color, double sizeZ) {
        if (item.value >= 0) {
            if ("pyramid".equals(label)) {
                Pyramid3D p = new Pyramid3D(new Point3(x, y, z), sizeX, sizeY, sizeZ);
                projector.addPolygon(p, color);
            } else if ("cylinder".equals(label)) {
                double m = 40.0;
                Cylinder3D c = new Cylinder3D(new Point3(x + sizeX / 2.0, y + sizeY / 2.0, z), sizeX / 2, sizeY / 2, m, sizeZ);
                projector.addPolygon(c, color);
            } else {
                Box3D box = new Box3D(new Point3(x, y, z), sizeX, sizeY, sizeZ);
                projector.addPolygon(box, color);
            }
        } else {
            if ("pyramid".equals(label)) {
                Pyramid3D p = new Pyramid3D(new Point3(x, y, z - sizeZ), sizeX, sizeY, sizeZ);
                projector.addPolygon(p, color);
            } else if ("cylinder".equals(label)) {
                double m = 40.0;
                Cylinder3D c = new Cylinder3D(new Point3(x + sizeX / 2.0, y + sizeY / 2.0, z - sizeZ), sizeX / 2, sizeY / 2, m, sizeZ);
                projector.addPolygon(c, color);
            } else {
                Box3D box = new Box3D(new Point3(x, y, z - sizeZ), sizeX, sizeY, sizeZ);
                projector.addPolygon(box, color);
            }
        }
    }

    /**
     * Throws IndexOutOfBoundsException if no fill was added for this index. A fill that is not a
     * ColorFill gets a fixed fallback colour.
     */
    private Color3 colorOf(int index) {
        Fill fill = fills.get(index);
        Color3 color;
        if (fill instanceof ColorFill) {
            color = Color3.fromColor(((ColorFill) fill).getColor());
        } else {
            color = new Color3(255.0, 255, 0);
        }
        return color;
    }

    // Draw labels.
    public void draw4(Canvas canvas) {
        drawLabels(canvas);
    }


    /**
     * Shapes are added to this scene and label corners are projected through it, so it must be set
     * before layout().
     */
    public void setProjector(Scene projector) {
        this.projector = projector;
    }

    /**
     * Adding order sets the index used for fills, labelFor and colorOf.
     */
    public void addItem(BubbleItem item) {
        if (items == null)
            items = new ArrayList<BubbleItem>();
        items.add(item);
    }

    public void addFill(Fill fill) {
        if (fills == null)
            fills = new ArrayList<Fill>();
        fills.add(fill);
    }


    /**
     * Replaces only the origin and keeps the extents.
     */
    public void setOrigin(Point3 point3) {
        this.origin = point3;
    }

    /**
     * Passed to each DataLabel made during layout(), so it must be set before layout() to reach
     * them.
     */
    public void setTitle(String text) {
        this.title = text;
    }

}
