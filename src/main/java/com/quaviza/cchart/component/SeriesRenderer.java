/*
 * Turns one series of values into 3D polygons added to scene objects. refresh picks one of three
 * builders by the model's layout mode. Each builder maps values to z along the axis range and
 * spaces samples evenly along y over the height. It fills matching topPoints and bottomPoints
 * lists with an outline, and inserts a null pair where a missing value breaks it. It also adds
 * extra points where the series crosses zero or its base line. drawOutlines or drawFills then cuts
 * each consecutive pair into EdgeSplit polygons. Geometry, scenes, fill and points must all be set
 * before refresh.
 */
package com.quaviza.cchart.component;

import app.office.chart.model.AxisScale;
import app.drawing.chart.model.ChartModel;
import app.office.chart.util.MathUtil;
import app.drawing.shape.ColorFill;
import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;
import app.render.geometry3d.Point3;
import app.render.geometry3d.Polygon;
import app.render.geometry3d.Scene;
import app.doc.chart.render3d.shape.Color3;
import app.office.chart.geometry3d.shape.EdgeSplit;
import java.util.ArrayList;
import java.util.List;

public class SeriesRenderer implements ChartComponent {
    private Fill item;
    private LineStyle style;
    private Point3 origin;
    /**
     * Width of the whole category band along x; it is split into barCount + 1 sections.
     */
    private double width;
    private double height;
    /**
     * Length in z that the full axis range, min to max, is mapped onto.
     */
    private double scale;
    /**
     * Scene that gets the outline polygons from drawOutlines and the border quads from drawBars.
     */
    private Scene axis;
    private Scene secondaryAxis;
    /**
     * Scenes indexed like the polygon array of an EdgeSplit; drawFills sends the polygon at index
     * j to the scene at index j.
     */
    private List<Scene> axes;
    private final AxisScale valueAxis;
    private final ChartModel options;
    private List<Fill> items;
    private ArrayList<BubbleItem> points;
    /**
     * Lower bounds for the stacked builders, read at the same index as points, so both lists must
     * line up one to one.
     */
    private ArrayList<BubbleItem> basePoints;
    private final double barCount;
    private final int seriesCount;
    /**
     * topPoints and bottomPoints grow as a pair, so index i in one always matches index i in the
     * other, and a null at i in both marks a break. These lists and markers keep whatever earlier
     * refresh calls added.
     */
    private List<Point3> topPoints;
    private List<Point3> bottomPoints;
    private List<Point3> markers;

    public SeriesRenderer(AxisScale valueAxis, ChartModel options) {
        this.valueAxis = valueAxis;
        this.options = options;
        items = new ArrayList<>();
        points = new ArrayList<>();
        basePoints = new ArrayList<>();
        seriesCount = options.getSeriesCount();
        barCount = options.getBarCount();
        topPoints = new ArrayList<>();
        bottomPoints = new ArrayList<>();
        markers = new ArrayList<>();
    }

    // z is the 0 value.
    private void drawBars(double z) {
        LineStyle borderStyle = options.getLineStyle();
        if (borderStyle != null) {
            // Border edges are only added when the style's fill is visible.
            if (!borderStyle.fill.noFill) {
                Color3 borderColor = Color3.fromColor(borderStyle.getPaint().getColor());
                for (Point3 marker : markers) {
                    Point3[] vs = {
                            marker,
                            new Point3(marker.x, marker.y, z),
                            new Point3(marker.x, marker.y, z).offset(0, 1.0 / axis.getDepthShear(), 0),
                            marker.offset(0, 1.0 / axis.getDepthShear(), 0)
                    };
                    axis.addPolygon(new Polygon(vs), borderColor);
                }
            }
        }
    }

    private void buildBars() {
        double step = (valueAxis.getMax() - valueAxis.getMin());
        // Samples are spread over the height from y = 0 to y = height: 5 points with height 160
        // give y = 0, 40, 80, 120, 160.
        double sectionHeight = (this.height / (points.size() - 1));
        // With width 120 and barCount 3 each section is 30 wide, so x below lands at origin.x + 45
        // and markers at origin.x + 75.
        double sectionWidth = width / (1 + barCount);

        // 0 value point in axis.
        double zero = origin.z + (0 - valueAxis.getMin()) / step * scale;

        for (int i = 0; i < points.size(); i++) {
            float value = points.get(i).value;
            if (Float.isNaN(value)) {// skip missing values.
                continue;
            }
            double v = origin.z + (value - valueAxis.getMin()) / step * scale;
            double x = origin.x + 0.5 * sectionWidth * barCount;
            // Markers are only read by drawBars; they sit one section to the right of the
            // outline's x.
            markers.add(new Point3(x + sectionWidth, i * sectionHeight, v));
            if (i == 0) {
                // For each sample the larger of value and zero goes to topPoints, so a top z is
                // never below its bottom z.
                if (value >= 0) {
                    topPoints.add(new Point3(x, i * sectionHeight, v));
                    bottomPoints.add(new Point3(x, i * sectionHeight, zero));
                } else {
                    topPoints.add(new Point3(x, i * sectionHeight, zero));
                    bottomPoints.add(new Point3(x, i * sectionHeight, v));
                }
            } else {
                // Side segment
                float t1 = points.get(i).value;
                float t = points.get(i - 1).value;
                // Only consecutive present values get a side segment; a missing neighbour breaks
                // the outline (a null pair) and the current point starts it again.
                if (Float.isNaN(t)) {// must be adjacent
                    topPoints.add(null);
                    bottomPoints.add(null);
                }
                // A product above zero means both values share a sign, and two zeros stay on the
                // zero plane; a product of zero with one non-zero value takes the crossing branch.
                if (Float.isNaN(t) || t1 * t > 0 || (t1 == 0 && t == 0)) {
                    if (value >= 0) {
                        topPoints.add(new Point3(x, i * sectionHeight, v));
                        bottomPoints.add(new Point3(x, i * sectionHeight, zero));
                    } else {
                        topPoints.add(new Point3(x, i * sectionHeight, zero));
                        bottomPoints.add(new Point3(x, i * sectionHeight, v));
                    }
                } else { // across zero.
                    // The crossing lies where the straight line between the two values meets zero:
                    // t = -2 and t1 = 6 give a ratio of 0.25. With sectionHeight 40 and i = 3,
                    // that is a point at y = 90, added as a zero-height top/bottom pair.
                    double ratio = Math.abs(t) / (Math.abs(t) + Math.abs(t1));
                    double h = ratio * sectionHeight;
                    if (value >= 0) {
                        topPoints.add(new Point3(x, (i - 1) * (sectionHeight) + h, zero));
                        bottomPoints.add(new Point3(x, (i - 1) * (sectionHeight) + h, zero));

                        topPoints.add(new Point3(x, i * sectionHeight, v));
                        bottomPoints.add(new Point3(x, i * sectionHeight, zero));
                    } else {
                        topPoints.add(new Point3(x, (i - 1) * (sectionHeight) + h, zero));
                        bottomPoints.add(new Point3(x, (i - 1) * (sectionHeight) + h, zero));

                        topPoints.add(new Point3(x, i * sectionHeight, zero));
                        bottomPoints.add(new Point3(x, i * sectionHeight, v));
                    }
                }
            }
        }

        // Plain bars produce outline polygons in the single axis scene plus the optional border
        // quads, while the stacked builders produce fills across axes.
        drawOutlines(sectionWidth);
        drawBars(zero);
    }

    private void buildStackedBars() {
        double step = (valueAxis.getMax() - valueAxis.getMin());
        // Same outline as buildBars, except the bottom edge follows the base value v2 instead of
        // the zero plane. The sign tests still use the raw values, not their distance from the
        // base.
        double sectionHeight = (height / (this.points.size() - 1));
        double sectionWidth = width / (1 + barCount);
        double zero = origin.z + (0 - valueAxis.getMin()) / step * scale;
        for (int i = 0; i < points.size(); i++) {
            float value = points.get(i).value;
            if (Float.isNaN(value)) {// skip missing values.
                continue;
            }
            // Consider the new top/bottom values
            double v2 = origin.z + (basePoints.get(i).value - valueAxis.getMin()) / step * scale;
            double v = origin.z + (value - valueAxis.getMin()) / step * scale;
            double x = origin.x + 0.5 * sectionWidth * barCount;
            if (i == 0) {

                if (value >= 0) {
                    topPoints.add(new Point3(x, i * sectionHeight, v));
                    bottomPoints.add(new Point3(x, i * sectionHeight, v2));
                } else {
                    topPoints.add(new Point3(x, i * sectionHeight, v2));
                    bottomPoints.add(new Point3(x, i * sectionHeight, v));
                }
            } else {
                // Side segment
                float t1 = points.get(i).value;
                float t = points.get(i - 1).value;
                if (Float.isNaN(t)) {// must be adjacent: a null pair breaks the outline
                    topPoints.add(null);
                    bottomPoints.add(null);
                }
                if (Float.isNaN(t) || t1 * t > 0 || (t1 == 0 && t == 0)) {
                    if (value >= 0) {
                        topPoints.add(new Point3(x, i * sectionHeight, v));
                        bottomPoints.add(new Point3(x, i * sectionHeight, v2));
                    } else {
                        topPoints.add(new Point3(x, i * sectionHeight, v2));
                        bottomPoints.add(new Point3(x, i * sectionHeight,v));
                    }
                } else { // across zero.
                    double ratio = Math.abs(t) / (Math.abs(t) + Math.abs(t1));
                    double h = ratio * sectionHeight;
                    if (value >= 0) {
                        // At a sign change the inserted pair sits at the current sample's base
                        // height v2, not at an interpolated base height.
                        topPoints.add(new Point3(x, (i - 1) * (sectionHeight) + h, v2));
                        bottomPoints.add(new Point3(x, (i - 1) * (sectionHeight) + h, v2));

                        topPoints.add(new Point3(x, i * sectionHeight, v));
                        bottomPoints.add(new Point3(x, i * sectionHeight, v2));
                    } else {
                        topPoints.add(new Point3(x, (i - 1) * (sectionHeight) + h, v2));
                        bottomPoints.add(new Point3(x, (i - 1) * (sectionHeight) + h, v2));

                        topPoints.add(new Point3(x, i * sectionHeight, v2));
                        bottomPoints.add(new Point3(x, i * sectionHeight, v));
                    }
                }
            }
        }

        drawFills(sectionWidth);
    }


    private void buildOverlappingBars() {
        // Scale
        double step = (valueAxis.getMax() - valueAxis.getMin());
        double sectionHeight = (height / (points.size() - 1));
        double sectionWidth = width / (1 + barCount);
        for (int i = 0; i < points.size(); i++) {
            BubbleItem item = points.get(i);
            float value = item.value;
            if (Float.isNaN(value)) {// skip missing values.
                continue;
            }
            double v2 = origin.z + (basePoints.get(i).value - valueAxis.getMin()) / step * scale;

            double v = origin.z + (value - valueAxis.getMin()) / step * scale;


            double x = origin.x + 0.5 * sectionWidth * barCount;
            if (i == 0) {
                // The first sample picks top and bottom from the item's offset sign, while later
                // samples use the distance from the base, s1.
                if (item.offset >= 0) {
                    topPoints.add(new Point3(x, i * sectionHeight, v));
                    bottomPoints.add(new Point3(x, i * sectionHeight, v2));
                } else {
                    topPoints.add(new Point3(x, i * sectionHeight, v2));
                    bottomPoints.add(new Point3(x, i * sectionHeight, v));
                }
            } else {
                // Side segment
                float t1 = points.get(i).value;
                float t = points.get(i - 1).value;

                float b1 = basePoints.get(i).value;
                float b = basePoints.get(i - 1).value;

                // A gap in either the series or its base at i or i - 1 inserts a break, and the
                // segment is rebuilt from the current sample.
                if (Float.isNaN(t1) || Float.isNaN(t) || Float.isNaN(b1) || Float.isNaN(b)) {// must be adjacent: a null pair breaks the outline
                    topPoints.add(null);
                    bottomPoints.add(null);
                }

                float s1 = t1 - b1;
                float s = t - b;

                // The same crossing logic as the other builders, but on the distance from the base
                // line. When s is NaN after a break, no crossing point is inserted.
                if (Float.isNaN(s) || s1 * s > 0 || (s1 == 0 && s == 0)) {
                    if (s1 >= 0) {
                        topPoints.add(new Point3(x, i * sectionHeight, v));
                        bottomPoints.add(new Point3(x, i * sectionHeight, v2));
                    } else {
                        topPoints.add(new Point3(x, i * sectionHeight, v2));
                        bottomPoints.add(new Point3(x, i * sectionHeight,v));
                    }
                } else { // across the base line.
                    // Example: s = 3 and s1 = -1 give a ratio of 0.75, so the series meets its
                    // base three quarters of the way to the current sample.
                    double ratio = Math.abs(s) / (Math.abs(s) + Math.abs(s1));
                    double h = ratio * sectionHeight;
                    if (s1 >= 0) {
                        topPoints.add(new Point3(x, (i - 1) * (sectionHeight) + h, v2));
                        bottomPoints.add(new Point3(x, (i - 1) * (sectionHeight) + h, v2));

                        topPoints.add(new Point3(x, i * sectionHeight, v));
                        bottomPoints.add(new Point3(x, i * sectionHeight, v2));
                    } else {

                        topPoints.add(new Point3(x, (i - 1) * (sectionHeight) + h, v2));
                        bottomPoints.add(new Point3(x, (i - 1) * (sectionHeight) + h, v2));

                        topPoints.add(new Point3(x, i * sectionHeight, v2));
                        bottomPoints.add(new Point3(x, i * sectionHeight, v));
                    }
                }
            }
        }
        drawFills(sectionWidth);
    }


    public void setGeometry(Point3 origin, double width, double height, double scale) {
        this.origin = origin;
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    public Fill getItem() {
        return item;
    }

    public LineStyle getStyle() {
        return style;
    }

    @Override
    public void refresh() {
        // Nothing is built without points or with fewer than two base points, so plain bars also
        // need at least two base points added.
        if (points.size() == 0 || basePoints.size() <= 1) {
            return;
        }

        // Layout mode (the grouping) 4: stacked, each series between the ones below and its own sums; 3: percent stacked.
        if (options.getLayoutMode() == 4) {
            buildOverlappingBars();
        } else if (options.getLayoutMode() == 3) {
            buildStackedBars();
        } else {
            buildBars();
        }
    }

    private Color3 colorOf(Fill fill) {
        if (fill instanceof ColorFill) {
            return Color3.fromColor(((ColorFill) fill).getColor());
        } else {
            // Only a ColorFill yields its own colour; every other fill type, and null, gets this
            // fixed colour.
            return new Color3(0xff, 0xff, 0x00);
        }
    }

    private void drawFills(double depth) {
        for (int i = 1; i < topPoints.size(); i++) {
            // A null on either side is a break marker, so no polygon spans a gap.
            if (topPoints.get(i - 1) == null || topPoints.get(i) == null) {
                continue;
            }
            EdgeSplit split;
            // When the previous pair has zero height, such as a zero-crossing point, its bottom
            // corner is passed as null. The next branch does the same for the current pair. depth
            // is the section width from the builder.
            if (MathUtil.isZero(bottomPoints.get(i - 1).z - topPoints.get(i - 1).z)) {
                split = new EdgeSplit(null, bottomPoints.get(i), topPoints.get(i), topPoints.get(i - 1), depth);

            } else if (MathUtil.isZero(bottomPoints.get(i).z - topPoints.get(i).z)) {
                split = new EdgeSplit(bottomPoints.get(i - 1), null, topPoints.get(i), topPoints.get(i - 1), depth);

            } else {
                split = new EdgeSplit(bottomPoints.get(i - 1), bottomPoints.get(i), topPoints.get(i), topPoints.get(i - 1), depth);
            }
            for (int j = 0; j < axes.size(); j++) {
                if (split.getPolygons()[j] != null) {
                    // Several polygon slots may be empty; the array must have at least axes.size()
                    // entries.
                    axes.get(j).addPolygon(split.getPolygons()[j], colorOf(item));
                }
            }
        }
    }

    private void drawOutlines(double depth) {
        for (int i = 1; i < topPoints.size(); i++) {
            if (topPoints.get(i - 1) == null || topPoints.get(i) == null) {
                continue;
            }
            if (MathUtil.isZero(bottomPoints.get(i - 1).z - topPoints.get(i - 1).z)) {
                // Same corner handling as drawFills, but every piece of the split goes to the
                // single axis scene.
                EdgeSplit split = new EdgeSplit(null, bottomPoints.get(i), topPoints.get(i), topPoints.get(i - 1), depth);
                axis.addPolygons(split, colorOf(item));
            } else if (MathUtil.isZero(bottomPoints.get(i).z - topPoints.get(i).z)) {
                EdgeSplit split = new EdgeSplit(bottomPoints.get(i - 1), null, topPoints.get(i), topPoints.get(i - 1), depth);
                axis.addPolygons(split, colorOf(item));
            } else {
                EdgeSplit split = new EdgeSplit(bottomPoints.get(i - 1), bottomPoints.get(i), topPoints.get(i), topPoints.get(i - 1), depth);
                axis.addPolygons(split, colorOf(item));
            }
        }
    }

    public List<Scene> getAxes() {
        return axes;
    }

    public Scene getAxis() {
        return axis;
    }


    public void addBasePoint(BubbleItem basePoint) {
        // Only needed if the list was nulled, because the constructor already creates it;
        // duplicates are kept and shift the index pairing with points.
        if (basePoints == null) {
            basePoints = new ArrayList<>();
        }
        this.basePoints.add(basePoint);
    }

    @Override
    public void destroy() {

    }


    public void setItem(Fill fillItem) {
        this.item = fillItem;
    }

    public void setAxis(Scene axis) {
        this.axis = axis;
    }

    /**
     * Points keep insertion order, which is their order along y; a NaN value marks a missing
     * sample.
     */
    public void addPoint(BubbleItem point) {
        if (points == null) {
            points = new ArrayList<>();
        }
        this.points.add(point);
    }

    public void addItem(Fill fillItem) {
        if (items == null) {
            items = new ArrayList<>();
        }
        this.items.add(fillItem);
    }


    public void setOrigin(Point3 point3) {
        this.origin = point3;
    }

    public void setStyle(LineStyle style) {
        this.style = style;
    }

    public void setAxes(List<Scene> axes) {
        this.axes = axes;
    }

}
