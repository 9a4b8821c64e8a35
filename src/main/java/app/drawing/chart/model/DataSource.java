package app.drawing.chart.model;

import app.chart.series.ParseContext;
import app.chart.series.TextNode;
import app.document.chart.model.ChartAxis;
import app.document.chart.model.Legend;
import app.document.chart.model.PlotArea;
import app.document.chart.model.TitleConfig;
import app.drawing.plot.model.Axis;
import app.drawing.plot.model.ChartLayoutModel;
import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;
import app.ooxml.names.TreeNode;
import app.ooxml.names.drawing.ShapeProperties;
import app.ooxml.names.drawing.TextBody;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Everything a ChartLayout draws: the title, the legend, the plot area with its axes and data, the
 * chart's theme and where the legend puts the plot (the layout mode, the legend's placement code).
 */
public class DataSource {
    private TitleConfig titleConfig;
    private LegendModel legendModel;
    private ChartLayoutModel chartModel;
    /**
     * The same theme instance is handed to ChartLayoutModel and returned by getTheme.
     */
    private final ChartTheme theme = new ChartTheme();
    private int layoutMode;
    private String title;
    private Legend legend;
    private PlotArea plotArea;
    /** The chart space's own fill and outline (its c:spPr), null where it has none. */
    public Fill fill;
    public LineStyle line;

    /** An empty chart, filled by ChartParser (setTitle, setLegend, setPlotArea) and made drawable by normalize. */
    public DataSource() {
    }

    public void setTitle(TitleConfig titleConfig) {
        this.titleConfig = titleConfig;
    }

    public void setLegend(Legend legend) {
        this.legend = legend;
    }

    public void setPlotArea(PlotArea plotArea) {
        this.plotArea = plotArea;
    }

    /**
     * Turns ChartParser's plot area into the renderer's: every group is drawn against the primary
     * category and value axes, labels show when a show flag is on, and the legend lists the series.
     */
    public void normalize() {
        LinkedHashMap<String, Axis> axes = new LinkedHashMap<>();
        ArrayList<ChartModel> groups = plotArea != null ? plotArea.getCharts() : new ArrayList<ChartModel>();
        // Both axis lists must be non-empty, and only the first category and first value axis are
        // used. Every group's own axis ids are replaced by "cat" and "val", the ids axisNode
        // writes.
        if (plotArea != null && !plotArea.getCatAxes().isEmpty() && !plotArea.getValAxes().isEmpty()) {
            axes.put("cat", new Axis("catAx", axisNode("cat", plotArea.getCatAxes().get(0))));
            axes.put("val", new Axis("valAx", axisNode("val", plotArea.getValAxes().get(0))));
            for (ChartModel group : groups) {
                group.getAxisIds().clear();
                group.getAxisIds().add("cat");
                group.getAxisIds().add("val");
            }
        }
        // Label visibility is worked out again here, both for each group's settings and for each
        // series' settings.
        for (ChartModel group : groups) {
            showLabels(group.getLabelPosition());
            for (int i = 0; i < group.getSeriesCount(); i++) {
                showLabels(group.getData(i).getLabelPosition());
            }
        }
        chartModel = new ChartLayoutModel(axes, groups, theme);
        ChartData data = chartModel.getChartData();
        // A lone series' name becomes the fallback title. With several series the title stays
        // null.
        if (data.getSeriesNames().size() == 1) {
            title = data.getSeriesNames().get(0);
        }
        // A title text of its own wins over the series name.
        data.title = titleConfig != null && titleConfig.getTitle() != null ? titleConfig.getTitle() : title;
        if (legend != null && legend.isVisible()) {
            layoutMode = legend.getPosition();
            legendModel = new LegendModel(layoutMode, null);
            for (ChartModel group : groups) {
                addEntries(group);
            }
        }
    }

    private static void showLabels(LabelPosition labels) {
        if (labels != null) {
            labels.visible = labels.showValue || labels.showCategoryName || labels.showSeriesName
                    || labels.showPercent || labels.showBubbleSize;
            labels.enabled = labels.visible;
        }
    }

    /** An axis as a chart part's axis element would give it to Axis. */
    private static TreeNode axisNode(String id, ChartAxis axis) {
        TreeNode node = new TreeNode();
        node.putAttribute("axId", id);
        node.putAttribute("numFmt", axis.getFormatCode());
        node.putAttribute("tickLblSkip", String.valueOf(axis.getTickLblSkip()));
        TreeNode scaling = new TreeNode();
        // A NaN min or max is left out of scaling.
        if (!Float.isNaN(axis.getMin())) {
            scaling.putAttribute("min", String.valueOf(axis.getMin()));
        }
        if (!Float.isNaN(axis.getMax())) {
            scaling.putAttribute("max", String.valueOf(axis.getMax()));
        }
        node.putChild("scaling", scaling);
        return node;
    }

    /**
     * The drawing data of a parsed chart part (the c:chartSpace model of ChartPartHandler), its
     * series built through SeriesReader with context.
     */
    public DataSource(app.chart.series.ChartModel part, ParseContext context) {
        TreeNode chart = part.getChild("chart");
        // instanceof also rejects a missing spPr.
        if (part.getChild("spPr") instanceof ShapeProperties) {
            ShapeProperties properties = (ShapeProperties) part.getChild("spPr");
            fill = context.createFill(properties.getFillNode(), context.getTheme(), null, context.getColorMap());
            line = context.createLine(properties.getLineNode(), context.getTheme(), null, context.getColorMap());
        }
        TreeNode titleNode = chart.getChild("title");
        // When autoTitleDeleted is "1" there is no title config, even if a title element is
        // present.
        if (titleNode != null && !"1".equals(chart.getAttribute("autoTitleDeleted"))) {
            titleConfig = new TitleConfig();
            TreeNode text = titleNode.getChild("tx");
            // A tx that is not a TextNode leaves the title empty.
            titleConfig.setTitle(text instanceof TextNode ? ((TextNode) text).getTextTwo() : "");
            String size = TextBody.sizeOf(text != null ? text.getChild("rich") : null);
            // The rich body's size comes first, then the title's txPr. If neither gives one, the
            // current text size stays.
            titleConfig.setTextSize(pixels(size != null ? size : TextBody.sizeOf(titleNode.getChild("txPr")), titleConfig.getTextSize()));
            titleConfig.setBold(bold(text, titleNode.getChild("txPr")));
        }
        chartModel = new ChartLayoutModel(chart.getChild("plotArea"), context, theme);
        ChartData data = chartModel.getChartData();
        if (data.getSeriesNames().size() == 1) {
            title = data.getSeriesNames().get(0);
        }
        // An empty title text gives way to the series name, but stays "" when there is no such
        // name. For example, with no tx and one series "Sales" the title is "Sales"; with several
        // series it is "".
        data.title = titleConfig != null && (!"".equals(titleConfig.getTitle()) || title == null) ? titleConfig.getTitle() : title;
        TreeNode legend = chart.getChild("legend");
        if (legend != null) {
            layoutMode = LegendModel.placementOf(legend.getAttribute("legendPos"));
            legendModel = new LegendModel(layoutMode, null);
            legendModel.setTextSize(pixels(TextBody.sizeOf(legend.getChild("txPr")), legendModel.getTextSize()));
            // Legend entries follow layer order, then the order of the groups within each layer.
            for (int g = 0; g < data.getSeriesCount(); g++) {
                SeriesGroup group = data.getSeriesGroup(data.getSeriesName(g));
                for (int j = 0; j < group.getItemCount(); j++) {
                    addEntries(group.getItem(j));
                }
            }
        }
    }

    /**
     * Whether a title is bold: the b of its first run's rPr, else of its paragraph's defRPr, else of
     * its txPr's; bold where none gives one.
     */
    private static boolean bold(TreeNode text, TreeNode txPr) {
        TreeNode run = text instanceof TextNode ? ((TextNode) text).getTextProps() : null;
        // The txPr's first child is expected to be a TextBody; any other node is ignored.
        TreeNode body = txPr != null ? txPr.getChildAt(0) : null;
        TreeNode[] props = {run != null ? run.getChild("rPr") : null, text instanceof TextNode ? ((TextNode) text).getRunProps() : null,
                body instanceof TextBody ? ((TextBody) body).getRunProperties() : null};
        for (TreeNode p : props) {
            String b = p != null ? p.getAttribute("b") : null;
            if (b != null) {
                return "1".equals(b) || "true".equals(b);
            }
        }
        // When no level gives b, the title is bold.
        return true;
    }

    /** A text size of the part (sz, hundredths of a point) in pixels of a point; fallback when it gives none. */
    private static int pixels(String size, int fallback) {
        try {
            // Sizes below 100, under one point, keep the fallback. For example 1800 gives 18, and
            // 1050 gives 10.5, which rounds to 11.
            return size != null && Float.parseFloat(size) >= 100 ? Math.round(Float.parseFloat(size) / 100) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * legendModel must already exist; both callers build it first.
     */
    private void addEntries(ChartModel group) {
        if (group.getKind() == ChartModel.KIND_PIE && group.getSeriesCount() > 0) {
            // A pie's legend names its slices: the categories (or their numbers) in the first series' point fills.
            ChartData series = group.getData(0);
            // getCount is the highest point count of all the series, so p can go past the first
            // series' points. Their fill then comes from its default point.
            for (int p = 0; p < group.getCount(); p++) {
                LegendEntry entry = new LegendEntry();
                entry.text = series.getCategories() != null ? series.getCategories().get(String.valueOf(p)) : null;
                // A slice without a category is named by its number counted from 1.
                entry.text = entry.text != null ? entry.text : String.valueOf(p + 1);
                entry.fill = series.getFill(p);
                entry.line = series.getLineStyle(p);
                legendModel.addEntry(entry);
            }
            return;
        }
        for (int i = 0; i < group.getSeriesCount(); i++) {
            ChartData series = group.getData(i);
            LegendEntry entry = new LegendEntry();
            entry.text = series.getTitle();
            entry.fill = series.getFill(0);
            entry.line = series.getLineStyle(0);
            // Only line groups show a line, and only they take a marker symbol.
            entry.showLine = group.getKind() == ChartModel.KIND_LINE;
            if (entry.showLine) {
                entry.symbol = series.getMarkerType() == 4 ? -1 : series.getMarkerType() < 0 ? -2 : series.getMarkerType();
            }
            legendModel.addEntry(entry);
        }
    }

    public TitleConfig getTitleConfig() {
        return titleConfig;
    }

    public LegendModel getLegendModel() {
        return legendModel;
    }

    public ChartLayoutModel getChartModel() {
        return chartModel;
    }

    public ChartTheme getTheme() {
        return theme;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    /** The title a chart without a title text of its own shows: its only series' name. */
    public String getTitle() {
        return title;
    }
}
