/*
 * Models a chart's plot area, built either from a parsed c:plotArea node or from axes and chart
 * groups made elsewhere. Both paths end in build. It gives each group its own layer in the shared
 * ChartData and widens one value range per value-axis id. The first group decides which axes sit
 * left and bottom, and a later group on a different value axis becomes the secondary pair. Once
 * every group has been read, each numeric range is padded and turned into a scale, and that scale
 * is handed back to the groups. Category labels, taken from the first series that has them, go
 * into the ChartData with the category axis's text style.
 */
package app.drawing.plot.model;

import app.chart.series.ManualLayout;
import app.chart.series.ParseContext;
import app.drawing.chart.model.ChartData;
import app.drawing.chart.model.ChartModel;
import app.drawing.chart.model.ChartTheme;
import app.drawing.chart.model.SeriesGroup;
import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;
import app.drawing.shape.SolidFill;
import app.office.chart.model.AxisScale;
import app.office.chart.model.LabelStyle;
import app.ooxml.names.TreeNode;
import app.ooxml.names.drawing.ShapeProperties;
import app.ooxml.util.ChartValueParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The plot area of a chart as PlotAreaLayout lays it out: the axis drawn at the left (getCategoryAxis)
 * and along the bottom (getValueAxis), the secondary axes at the right and top, the series axis,
 * the plot area's data, its fill, border and manual place.
 */
public class ChartLayoutModel {
    /**
     * Fill and border line of the plot area from its spPr; both stay null when it has no
     * ShapeProperties spPr.
     */
    public Fill backgroundImage;
    public LineStyle foregroundImage;
    public app.drawing.chart.model.ManualLayout manualLayout;
    /**
     * Set only by the first group, and only when it is not a radar and names two axes that exist.
     * Otherwise these stay null.
     */
    private Axis leftAxis;
    private Axis bottomAxis;
    private Axis rightAxis;
    private Axis topAxis;
    private Axis seriesAxis;
    /**
     * Kept as "b" and "l" when the first group does not name two existing axes.
     */
    private String categoryPosition = "b";
    private String valuePosition = "l";
    private final ChartData chartData = new ChartData();
    private final ChartTheme palette;

    /** The model of a parsed c:plotArea; chart groups and axes are read in document order. */
    public ChartLayoutModel(TreeNode plotArea, ParseContext context, ChartTheme palette) {
        this.palette = palette;
        // Keyed by axId in document order, so the scale loop in build visits axes in that order. A
        // repeated axId replaces the earlier axis.
        LinkedHashMap<String, Axis> axes = new LinkedHashMap<>();
        ArrayList<ChartModel> groups = new ArrayList<>();
        if (plotArea.children != null) {
            for (TreeNode child : plotArea.children) {
                // Children without a name are skipped.
                if (child.name == null) {
                    continue;
                }
                // Axis elements (names ending in "Ax") and chart groups (names ending in "Chart")
                // are collected. Other children, such as spPr and layout, are read after build.
                if (child.name.endsWith("Ax")) {
                    Axis axis = new Axis(child.name, child);
                    axis.majorGridlines = gridlines(child.getChild("majorGridlines"), context);
                    axis.minorGridlines = gridlines(child.getChild("minorGridlines"), context);
                    axes.put(child.getAttribute("axId"), axis);
                } else if (child.name.endsWith("Chart")) {
                    groups.add(new ChartModel(child, context));
                }
            }
        }
        build(axes, groups);
        TreeNode spPr = plotArea.getChild("spPr");
        // Only a ShapeProperties node gives a fill and a line; any other spPr leaves both null.
        if (spPr instanceof ShapeProperties) {
            ShapeProperties properties = (ShapeProperties) spPr;
            backgroundImage = context.createFill(properties.getFillNode(), context.getTheme(), null, context.getColorMap());
            foregroundImage = context.createLine(properties.getLineNode(), context.getTheme(), null, context.getColorMap());
        }
        TreeNode layout = plotArea.getChild("layout");
        // A manual place is kept only when the manualLayout child is a parsed ManualLayout node.
        // It is converted into the drawing model's ManualLayout of fractions.
        if (layout != null && layout.getChild("manualLayout") instanceof ManualLayout) {
            manualLayout = new app.drawing.chart.model.ManualLayout(
                    ChartValueParser.toLayout((ManualLayout) layout.getChild("manualLayout")));
        }
    }

    /** Gridlines (c:majorGridlines, c:minorGridlines) as the line of their spPr, grey where it gives none; null for none. */
    private static LineStyle gridlines(TreeNode node, ParseContext context) {
        if (node == null) {
            return null;
        }
        TreeNode spPr = node.getChild("spPr");
        LineStyle line = spPr instanceof ShapeProperties ? context.createLine(((ShapeProperties) spPr).getLineNode(),
                context.getTheme(), null, context.getColorMap()) : null;
        // Without an spPr, or when createLine gives no line, the gridline falls back to opaque
        // grey 0xFFB3B3B3.
        if (line == null) {
            line = new LineStyle();
            line.fill = new SolidFill(0xFFB3B3B3);
        }
        return line;
    }

    /**
     * The plot of chart groups and axes made elsewhere (ChartParser's model): each group names its
     * category and value axis by id.
     */
    public ChartLayoutModel(LinkedHashMap<String, Axis> axes, ArrayList<ChartModel> groups, ChartTheme palette) {
        this.palette = palette;
        build(axes, groups);
    }

    /** Lays the groups on their axes: series names, value ranges and scales, the category labels. */
    private void build(LinkedHashMap<String, Axis> axes, ArrayList<ChartModel> groups) {
        // Ranges are float pairs [min, max] keyed by value-axis id; all groups naming fewer than
        // two axes share the null key. Groups on the same axis widen the same array. percent holds
        // the arrays of percent-stacked groups, and arrays compare by identity in contains.
        HashMap<String, float[]> ranges = new HashMap<>();
        ArrayList<float[]> percent = new ArrayList<>();
        int points = 0;
        ArrayList<String> categories = null;
        for (int g = 0; g < groups.size(); g++) {
            ChartModel group = groups.get(g);
            SeriesGroup layer = new SeriesGroup(g);
            layer.addItem(group);
            // The key, index plus ":" plus kind, keeps each group in a layer of its own, even when
            // two groups have the same kind.
            chartData.addSeriesGroup(g + ":" + group.getKind(), layer);
            ArrayList<String> ids = group.getAxisIds();
            // By the use below, id 0 is the category or x axis, id 1 the value axis and id 2 the
            // series axis.
            String valueId = ids.size() > 1 ? ids.get(1) : null;
            float[] range = ranges.get(valueId);
            if (range == null) {
                // Starting at [+infinity, -infinity] lets the first value replace both bounds.
                range = new float[] {Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY};
                ranges.put(valueId, range);
            }
            // points ends as the largest point count of any group.
            points = Math.max(points, addRange(group, range));
            if (group.getGrouping() == ChartModel.GROUPING_PERCENT) {
                percent.add(range);
            }
            // Dot groups also widen the range of their first axis with their numeric x values. For
            // example, x values "1", "4" and "n/a" give [1, 4].
            if (group.getKind() == ChartModel.KIND_DOT && ids.size() > 1) {
                float[] xRange = ranges.get(ids.get(0));
                if (xRange == null) {
                    xRange = new float[] {Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY};
                    ranges.put(ids.get(0), xRange);
                }
                for (int i = 0; i < group.getSeriesCount(); i++) {
                    HashMap<String, String> xValues = group.getData(i).getXValues();
                    for (String text : xValues == null ? new ArrayList<String>() : new ArrayList<>(xValues.values())) {
                        try {
                            xRange[0] = Math.min(xRange[0], Float.parseFloat(text));
                            xRange[1] = Math.max(xRange[1], Float.parseFloat(text));
                        } catch (NumberFormatException e) {
                            // not a number: no x of its own
                        }
                    }
                }
            }
            for (int i = 0; i < group.getSeriesCount(); i++) {
                ChartData series = group.getData(i);
                chartData.getSeriesNames().add(series.getTitle());
                // Categories come from the first series, in any group, whose category map is not
                // empty.
                if (categories == null && series.getCategories() != null && !series.getCategories().isEmpty()) {
                    categories = inOrder(series.getCategories());
                }
            }
            if (group.getKind() == ChartModel.KIND_RADAR) {
                // a radar's axes are its web, which RadarElement draws with the category labels at its spokes: no axes beside the plot
                Axis category = ids.isEmpty() ? null : axes.get(ids.get(0));
                group.setCategoryLabels(category != null && !category.isDeleted() && !"none".equals(category.getTickLabelPosition()));
            } else if (g == 0 && ids.size() > 1) {
                Axis category = axes.get(ids.get(0));
                Axis value = axes.get(ids.get(1));
                if (category != null && value != null) {
                    categoryPosition = category.getPosition() != null ? category.getPosition() : (group.getBarDirection() == 2 ? "l" : "b");
                    valuePosition = value.getPosition() != null ? value.getPosition() : (group.getBarDirection() == 2 ? "b" : "l");
                    boolean categoryAcross = "b".equals(categoryPosition) || "t".equals(categoryPosition);
                    leftAxis = categoryAcross ? value : category;
                    bottomAxis = categoryAcross ? category : value;
                }
            } else if (ids.size() > 1 && axes.get(ids.get(1)) != null && !axes.get(ids.get(1)).equals(leftAxis)
                    && !axes.get(ids.get(1)).equals(bottomAxis)) {
                rightAxis = axes.get(ids.get(1));
                topAxis = axes.get(ids.get(0));
            }
            // The last group naming a third axis sets seriesAxis.
            if (ids.size() > 2) {
                seriesAxis = axes.get(ids.get(2));
            }
        }
        for (Axis axis : axes.values()) {
            float[] range = ranges.get(axis.getAxisId());
            // The == test works because Axis interns its type and the "valAx" literal is interned
            // too. Only value axes that some group widened become numeric.
            boolean numeric = axis.getType() == "valAx" && range != null;
            if (numeric && !percent.contains(range)) {
                // Automatic bounds leave a twentieth of the range beyond the data, as Excel's do (a 100% axis ends at 100%).
                float pad = (Math.max(range[1], 0) - Math.min(range[0], 0)) / 20;
                // Only a bound beyond zero moves outward. For example, [2, 10] has pad (10 - 0) /
                // 20 = 0.5 and becomes [2, 10.5], and [-4, 6] has pad 0.5 and becomes [-4.5, 6.5].
                range[0] = range[0] < 0 ? range[0] - pad : range[0];
                range[1] = range[1] > 0 ? range[1] + pad : range[1];
            }
            // A percent group's range is at least [0, 1], so the default format "0%" shows 1 as
            // 100%.
            if (numeric && percent.contains(range) && (axis.getNumberFormat() == null || "General".equalsIgnoreCase(axis.getNumberFormat()))) {
                // a percent-stacked group's axis without a format of its own shows percentages, as Excel's does
                axis.setNumberFormat("0%");
            }
            // Non-numeric axes get a null value scale; every axis is given the same point count.
            chartData.setScale(axis.getAxisId(), numeric ? new AxisScale(range[0], range[1]) : null, points);
        }
        // This runs only after every range is padded, so each group gets the final scale of its
        // axes. A radar's scale is also given the axis's own bounds and units, which are NaN when
        // automatic.
        for (ChartModel group : groups) {
            if (group.getAxisIds().size() > 1) {
                group.setScale(chartData.getValueScale(group.getAxisIds().get(1)));
                group.setCategoryScale(chartData.getCategoryScale(group.getAxisIds().get(0)));
                Axis value = axes.get(group.getAxisIds().get(1));
                if (group.getKind() == ChartModel.KIND_RADAR && group.getScale() != null && value != null) {
                    group.getScale().configure(value.getMinimum(), value.getMaximum(), value.getMajorUnit(), points, value.getMinorUnit(), value);
                }
            }
        }
        int seriesCount = chartData.getSeriesNames().size();
        // categories is null when no series had any; points and seriesCount cover all groups.
        LabelStyle categoryData = new LabelStyle(categories, points, seriesCount);
        // This is the axis holding the categories under the first group's positions; it is null
        // when that group set no axes.
        Axis categoryAxis = "b".equals(categoryPosition) || "t".equals(categoryPosition) ? bottomAxis : leftAxis;
        if (categoryAxis != null) {
            categoryData.setTextStyle(categoryAxis.getFontSize(), categoryAxis.getTextColor(), categoryAxis.getNumberFormat());
        }
        chartData.setCategoryData(categoryData);
    }

    /** Widens range to the values the group draws (the sums per point when stacked); returns the point count. */
    private static int addRange(ChartModel group, float[] range) {
        int points = 0;
        // The point count is the largest count of any series in the group.
        for (int i = 0; i < group.getSeriesCount(); i++) {
            HashMap<String, String> values = group.getData(i).getValues();
            points = Math.max(points, count(values));
        }
        // A percent-stacked group only ensures [0, 1]; its values are not read.
        if (group.getGrouping() == ChartModel.GROUPING_PERCENT) {
            range[0] = Math.min(range[0], 0);
            range[1] = Math.max(range[1], 1);
            return points;
        }
        boolean stacked = group.getGrouping() == ChartModel.GROUPING_STACKED;
        // When stacked, positive and negative values at each point are summed apart. For example,
        // 3, -2 and 5 give 8 and -2. Both sums start at 0, so a stacked range always includes 0.
        // Other groupings widen by each value.
        for (int p = 0; p < points; p++) {
            float positive = 0;
            float negative = 0;
            for (int i = 0; i < group.getSeriesCount(); i++) {
                float value = valueAt(group.getData(i), p);
                if (Float.isNaN(value)) {
                    continue;
                }
                if (stacked) {
                    if (value > 0) {
                        positive += value;
                    } else {
                        negative += value;
                    }
                } else {
                    range[0] = Math.min(range[0], value);
                    range[1] = Math.max(range[1], value);
                }
            }
            if (stacked) {
                range[0] = Math.min(range[0], negative);
                range[1] = Math.max(range[1], positive);
            }
        }
        return points;
    }

    /** The value of point p of a series, NaN when it has none. */
    public static float valueAt(ChartData series, int p) {
        HashMap<String, String> values = series.getValues();
        // Point values are keyed by the decimal index string ("0", "1", ...); a missing or
        // non-numeric value gives NaN.
        String text = values == null ? null : values.get(String.valueOf(p));
        try {
            return text == null ? Float.NaN : Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    /**
     * The list has count(byIndex) labels, with gaps left as "". For example, keys "0" and "2" with
     * "a" and "c" give ["a", "", "c"].
     */
    private static ArrayList<String> inOrder(HashMap<String, String> byIndex) {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < count(byIndex); i++) {
            String text = byIndex.get(String.valueOf(i));
            list.add(text == null ? "" : text);
        }
        return list;
    }

    /** One past the highest point index among the keys, 0 for none. */
    public static int count(HashMap<String, String> byIndex) {
        int count = 0;
        if (byIndex != null) {
            for (String key : byIndex.keySet()) {
                try {
                    // Keys are trimmed, and keys that are not integers are ignored. For example,
                    // keys "0" and " 3" give 4.
                    count = Math.max(count, Integer.parseInt(key.trim()) + 1);
                } catch (NumberFormatException e) {
                    // not a point index
                }
            }
        }
        return count;
    }

    /**
     * Returns leftAxis, which is the value axis when categories run along the bottom or top.
     */
    public Axis getCategoryAxis() {
        return leftAxis;
    }

    /**
     * Returns bottomAxis, which is the category axis when categories run along the bottom or top.
     */
    public Axis getValueAxis() {
        return bottomAxis;
    }

    public Axis getSecondaryValueAxis() {
        return rightAxis;
    }

    public Axis getSecondaryCategoryAxis() {
        return topAxis;
    }

    public Axis getSeriesAxis() {
        return seriesAxis;
    }

    public ChartData getChartData() {
        return chartData;
    }

    /** The position of the category axis ("l" for horizontal bars). */
    public String getChartGrouping() {
        return categoryPosition;
    }

    /** The position of the value axis. */
    public String getOrientation() {
        return valuePosition;
    }

    public ChartTheme getPalette() {
        return palette;
    }
}
