package app.drawing.chart.model;

import app.chart.series.ParseContext;
import app.chart.series.SeriesReader;
import app.drawing.plot.model.ChartLayoutModel;
import app.drawing.shape.LineStyle;
import app.office.chart.model.AxisScale;
import app.ooxml.names.TreeNode;

import java.util.ArrayList;

/**
 * One chart group of the plot area (c:barChart, c:lineChart ...) as the renderer draws it: its kind,
 * the direction, grouping and spacing of its bars, its series' render data, and the scale of the
 * value axis it is drawn against.
 */
public class ChartModel {
    /** Kinds (the element that draws the group). */
    public static final int KIND_NONE = 0;
    public static final int KIND_LINE = 1;
    public static final int KIND_AREA = 2;
    public static final int KIND_BAR = 3;
    public static final int KIND_DOT = 4;
    public static final int KIND_PIE = 6;
    public static final int KIND_RADAR = 8;
    public static final int KIND_CANDLE = 10;
    /** The sub-kind of a bubble chart among the dot kinds. */
    public static final int SUB_KIND_BUBBLE = 1;
    /** Groupings (BarChart's layout modes): side by side, percent stacked, stacked. */
    public static final int GROUPING_CLUSTERED = 0;
    public static final int GROUPING_PERCENT = 3;
    public static final int GROUPING_STACKED = 4;

    private int kind;
    private int subKind;
    /**
     * 1 means columns, and it stays 1 unless barDir is "bar".
     */
    private int barDirection = 1;
    private int grouping = GROUPING_CLUSTERED;
    /**
     * This is 150 percent, the same default the parsing constructor uses for gapWidth.
     */
    private float gapRatio = 1.5f;
    private float spacing = 0;
    private float gapDepth = 1.5f;
    private String shape;
    private boolean threeD;
    private boolean seriesRows;
    private LineStyle dropLines;
    private LabelPosition labelPosition;
    private final ArrayList<String> axisIds = new ArrayList<>();
    private final ArrayList<ChartData> series = new ArrayList<>();
    private AxisScale scale;
    private AxisScale categoryScale;
    private int chartType;
    private boolean visible = true;
    private float firstSliceAngle;
    private float holeSize;
    private String radarStyle;
    private boolean categoryLabels;
    private boolean sizeByWidth;

    public ChartModel() {
    }

    /** The model of a parsed chart group; each series becomes render data through SeriesReader. */
    public ChartModel(TreeNode group, ParseContext context) {
        kind = kindOf(group.name);
        subKind = group.name.startsWith("bubble") ? SUB_KIND_BUBBLE : 0;
        // Any barDir other than "bar", including a missing one, gives columns.
        barDirection = "bar".equals(group.getAttribute("barDir")) ? 2 : 1;
        String groupingName = group.getAttribute("grouping");
        // Any other grouping, whether missing, "standard" or "clustered", stays clustered.
        if ("stacked".equals(groupingName)) {
            grouping = GROUPING_STACKED;
        } else if ("percentStacked".equals(groupingName)) {
            grouping = GROUPING_PERCENT;
        }
        // percent divides by 100. For example gapWidth 150 gives 1.5, and overlap -25 gives -0.25.
        gapRatio = percent(group.getAttribute("gapWidth"), 150);
        spacing = percent(group.getAttribute("overlap"), 0);
        // percent divides by 100 and this multiplies back, so the value stays in degrees: 90 gives
        // 0.9, then 90.
        firstSliceAngle = percent(group.getAttribute("firstSliceAng"), 0) * 100;
        // holeSize 50 gives 0.5. Groups that are not doughnuts keep 0.
        holeSize = group.name.startsWith("doughnut") ? percent(group.getAttribute("holeSize"), 50) : 0;
        radarStyle = group.getAttribute("radarStyle");
        sizeByWidth = "w".equals(group.getAttribute("sizeRepresents"));
        gapDepth = percent(group.getAttribute("gapDepth"), 150);
        shape = group.getAttribute("shape");
        threeD = group.name.contains("3D");
        // Series rows need both a 3D group and the literal grouping "standard".
        seriesRows = threeD && "standard".equals(groupingName);
        if (threeD) {
            // A 3D group has no overlap: its renderer reads the gap between clusters as the spacing
            // and the gap in depth as the gap ratio.
            spacing = gapRatio;
            // The order matters: spacing must copy gapRatio before gapRatio is overwritten, or
            // both would end up as gapDepth.
            gapRatio = gapDepth;
        }
        // findChildren may return null, so it is checked before iterating.
        if (group.findChildren("axId") != null) {
            for (TreeNode id : group.findChildren("axId")) {
                axisIds.add(id.getAttribute("val"));
            }
        }
        // Only the literal "1" turns varyColors on.
        int vary = "1".equals(group.getAttribute("varyColors")) ? 1 : 0;
        if (group.findChildren("ser") != null) {
            for (TreeNode ser : group.findChildren("ser")) {
                // This changes the parsed series node in place and shares the group's dLbls node
                // with it. It must run before buildSeries so the reader sees the labels.
                if (ser.getChild("dLbls") == null && group.getChild("dLbls") != null) {
                    ser.putChild("dLbls", group.getChild("dLbls")); // a series without labels of its own takes the group's
                }
                // Every ser child must be a SeriesReader; any other node type throws
                // ClassCastException.
                ChartData data = ((SeriesReader) ser).buildSeries(context, vary);
                LabelPosition labels = data.getLabelPosition();
                if (labels != null) {
                    // Labels count as visible only when at least one show flag is on, and enabled
                    // always follows visible.
                    labels.visible = labels.showValue || labels.showCategoryName || labels.showSeriesName
                            || labels.showPercent || labels.showBubbleSize;
                    labels.enabled = labels.visible;
                }
                series.add(data);
            }
        }
        if (!series.isEmpty()) {
            // The group's label settings are those of its first series. A group with no series
            // keeps null.
            labelPosition = series.get(0).getLabelPosition();
        }
    }

    /**
     * Names are matched by prefix, so 3D variants map to the same kind as their 2D form. Unknown
     * names give KIND_NONE.
     */
    private static int kindOf(String name) {
        if (name.startsWith("line")) {
            return KIND_LINE;
        } else if (name.startsWith("area")) {
            return KIND_AREA;
        } else if (name.startsWith("bar")) {
            return KIND_BAR;
        } else if (name.startsWith("scatter") || name.startsWith("bubble")) {
            return KIND_DOT;
        } else if (name.startsWith("pie") || name.startsWith("doughnut") || name.startsWith("ofPie")) {
            return KIND_PIE;
        } else if (name.startsWith("radar")) {
            return KIND_RADAR;
        } else if (name.startsWith("stock")) {
            return KIND_CANDLE;
        }
        return KIND_NONE;
    }

    /**
     * A null or unparsable value gives fallback / 100, for example null with 150 gives 1.5.
     */
    private static float percent(String value, float fallback) {
        try {
            return (value == null ? fallback : Float.parseFloat(value)) / 100f;
        } catch (NumberFormatException e) {
            return fallback / 100f;
        }
    }

    public int getKind() {
        return kind;
    }

    public int getSubKind() {
        return subKind;
    }

    /** 1 for columns (vertical bars), 2 for horizontal bars. */
    public int getBarDirection() {
        return barDirection;
    }

    public int getGrouping() {
        return grouping;
    }

    /** The gap between clusters, in bar widths. */
    public float getGapRatio() {
        return gapRatio;
    }

    /** How far neighbouring bars overlap, in bar widths (negative: a gap). */
    public float getSpacing() {
        return spacing;
    }

    /** Where a pie's first slice starts, in degrees clockwise from the top. */
    public float getFirstSliceAngle() {
        return firstSliceAngle;
    }

    /** A doughnut's hole, as a fraction of its diameter (0 for a pie). */
    public float getHoleSize() {
        return holeSize;
    }

    /** Whether a bubble group's sizes give the bubbles' widths (c:sizeRepresents "w") rather than their areas. */
    public boolean isSizeByWidth() {
        return sizeByWidth;
    }

    /** A radar group's c:radarStyle: "standard", "marker" or "filled". */
    public String getRadarStyle() {
        return radarStyle;
    }

    /** Whether a radar group's category axis shows its labels, which stand at the spokes. */
    public boolean hasCategoryLabels() {
        return categoryLabels;
    }

    public void setCategoryLabels(boolean categoryLabels) {
        this.categoryLabels = categoryLabels;
    }

    public LineStyle getDropLines() {
        return dropLines;
    }

    /** The drop lines, as the 3D renderers name them. */
    public LineStyle getLineStyle() {
        return dropLines;
    }

    /** Whether the group is drawn in 3D (bar3DChart, line3DChart, area3DChart ...). */
    public boolean isThreeD() {
        return threeD;
    }

    /** Whether each series stands in a row of depth of its own (a 3D group of grouping standard). */
    public boolean hasSeriesRows() {
        return seriesRows;
    }

    /** The 3D renderers' bar direction: 1 for columns, 2 for horizontal bars. */
    public int getOrientation() {
        return barDirection;
    }

    /** The 3D renderers' layout mode: the grouping (3 percent stacked, 4 stacked, else clustered). */
    public int getLayoutMode() {
        return grouping;
    }

    /** The gap between series along the depth of a 3D chart (c:gapDepth), in series depths. */
    public double getGroupCount() {
        return gapDepth;
    }

    public double getBarCount() {
        return gapDepth;
    }

    /** The shape of the group's 3D bars (c:shape: box, cylinder, pyramid ...), null when not given. */
    public String getDefaultLabel() {
        return shape;
    }

    /** The text style of the group's data labels, null when it has no labels. */
    public TextStyle getLabelFont() {
        // This is null when the labels are hidden, even if a text style is set.
        return labelPosition != null && labelPosition.visible ? labelPosition.textStyle : null;
    }

    public LabelPosition getLabelPosition() {
        return labelPosition;
    }

    public LabelPosition getLabelSettings() {
        return labelPosition;
    }

    public LabelPosition getLabelOptions() {
        return labelPosition;
    }

    /** Whether any series puts its labels at that position. */
    public boolean hasLabelPosition(int position) {
        for (ChartData data : series) {
            if (data.getLabelPosition() != null && data.getLabelPosition().position == position) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<String> getAxisIds() {
        return axisIds;
    }

    public int getSeriesCount() {
        return series.size();
    }

    /** The number of points of the group's series (the most any of them has). */
    public int getCount() {
        int count = 0;
        for (ChartData data : series) {
            // A group with no series counts 0 points.
            count = Math.max(count, ChartLayoutModel.count(data.getValues()));
        }
        return count;
    }

    public ChartData getData(int i) {
        return series.get(i);
    }

    public AxisScale getScale() {
        return scale;
    }

    public void setScale(AxisScale scale) {
        this.scale = scale;
    }

    /** The scale of the x values (scatter and bubble charts), null when the categories are not numbers. */
    public AxisScale getCategoryScale() {
        return categoryScale;
    }

    public void setCategoryScale(AxisScale categoryScale) {
        this.categoryScale = categoryScale;
    }

    /** ChartParser's chart type code (1 to 15, one per chart element, 0 for none), which sets the kind. */
    public void setChartType(int chartType) {
        this.chartType = chartType;
        // The table is indexed by chartType: 16 entries for codes 0 to 15. Any code outside that
        // range gives KIND_NONE.
        final int[] kinds = {KIND_NONE, KIND_AREA, KIND_AREA, KIND_BAR, KIND_BAR, KIND_DOT, KIND_PIE, KIND_LINE, KIND_LINE,
                KIND_PIE, KIND_PIE, KIND_RADAR, KIND_DOT, KIND_CANDLE, KIND_NONE, KIND_NONE};
        kind = chartType >= 0 && chartType < kinds.length ? kinds[chartType] : KIND_NONE;
        // Only code 5 is the bubble sub-kind. Code 12 is also a dot kind but is not bubble.
        subKind = chartType == 5 ? SUB_KIND_BUBBLE : 0;
    }

    public int getChartType() {
        return chartType;
    }

    public void setDataLabels(LabelPosition labels) {
        labelPosition = labels;
    }

    public void addSeries(ChartData data) {
        series.add(data);
    }

    public void setGrouping(int grouping) {
        this.grouping = grouping;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /** The group's axis id, as one id. */
    public void setAxId(String axId) {
        // Any earlier axis ids are dropped.
        axisIds.clear();
        axisIds.add(axId);
    }

    /** The gap between clusters and the overlap of bars, in bar widths. */
    public void setSpacing(float gapRatio, float spacing) {
        this.gapRatio = gapRatio;
        this.spacing = spacing;
    }
}
