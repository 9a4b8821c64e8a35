package app.drawing.chart.model;

import app.chart.series.ParseContext;
import app.chart.series.TextNode;
import app.document.chart.model.TitleConfig;
import app.drawing.plot.model.ChartLayoutModel;
import app.ooxml.names.TreeNode;

/**
 * Everything a ChartLayout draws: the title, the legend, the plot area with its axes and data, the
 * chart's theme and where the legend puts the plot (the layout mode, the legend's placement code).
 */
public class DataSource {
    private TitleConfig titleConfig;
    private LegendModel legendModel;
    private ChartLayoutModel chartModel;
    private final ChartTheme theme = new ChartTheme();
    private int layoutMode;
    private String title;

    /**
     * The drawing data of a parsed chart part (the c:chartSpace model of ChartPartHandler), its
     * series built through SeriesReader with context.
     */
    public DataSource(app.chart.series.ChartModel part, ParseContext context) {
        TreeNode chart = part.getChild("chart");
        TreeNode titleNode = chart.getChild("title");
        if (titleNode != null && !"1".equals(chart.getAttribute("autoTitleDeleted"))) {
            titleConfig = new TitleConfig();
            TreeNode text = titleNode.getChild("tx");
            titleConfig.setTitle(text instanceof TextNode ? ((TextNode) text).getTextTwo() : "");
        }
        chartModel = new ChartLayoutModel(chart.getChild("plotArea"), context, theme);
        ChartData data = chartModel.getChartData();
        if (data.getSeriesNames().size() == 1) {
            title = data.getSeriesNames().get(0);
        }
        data.title = titleConfig != null ? titleConfig.getTitle() : title;
        TreeNode legend = chart.getChild("legend");
        if (legend != null) {
            layoutMode = LegendModel.placementOf(legend.getAttribute("legendPos"));
            legendModel = new LegendModel(layoutMode, null);
            for (int g = 0; g < data.getSeriesCount(); g++) {
                SeriesGroup group = data.getSeriesGroup(data.getSeriesName(g));
                for (int j = 0; j < group.getItemCount(); j++) {
                    addEntries(group.getItem(j));
                }
            }
        }
    }

    private void addEntries(ChartModel group) {
        for (int i = 0; i < group.getSeriesCount(); i++) {
            ChartData series = group.getData(i);
            LegendEntry entry = new LegendEntry();
            entry.text = series.getTitle();
            entry.fill = series.getFill(0);
            entry.line = series.getLineStyle(0);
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
