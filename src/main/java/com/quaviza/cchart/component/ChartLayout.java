/*
 * Lays out a whole chart as a vertical stack: a title component on top, then a container in which
 * the legend view and the plot layout sit at explicit left/top offsets. The constructor only
 * stores the data source. prepare() builds the children and derives the plot and legend rectangles
 * from the data source's manual layouts and layout mode, scaled by the parent's size. It then
 * gives the palette a size class for the plot and prepares the title, the legend and the plot
 * layout. prepare() reads getParent(), so the component must already have a parent.
 */
package com.quaviza.cchart.component;

import app.drawing.chart.model.ChartTheme;
import app.drawing.chart.model.DataSource;
import app.drawing.chart.model.LegendModel;
import app.drawing.chart.model.ManualLayout;
import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;
import app.drawing.view.ChartContainer;
import app.drawing.view.TextComponent;

public class ChartLayout extends TextComponent implements ChartComponent {
    private DataSource chartModel = null;
    private TitleComponent titleView = null;
    private LegendView legendView = null;
    private PlotAreaLayout plotLayout = null;

    public Fill backgroundDrawable = null;
    public LineStyle borderDrawable = null;

    public ChartLayout(DataSource chartModel) {
        setChartModel(chartModel);
    }

    public void setChartModel(DataSource chartModel) {
        this.chartModel = chartModel;
    }

    public DataSource getChartModel() {
        return chartModel;
    }

    @Override
    public void prepare() {
        LayoutParams params;

        setDirection(1);

        titleView = new TitleComponent();
        titleView.setTitleConfig(chartModel.getTitleConfig());
        titleView.setDataSource(chartModel);

        LegendModel legendModel = null;
        legendModel = chartModel.getLegendModel();

        legendView = new LegendView(legendModel);
        plotLayout = new PlotAreaLayout(chartModel.getChartModel());
        plotLayout.setTheme(chartModel.getTheme());
        // The plot is told a title sits above it whenever the title config is non-null.
        plotLayout.belowTitle = chartModel.getTitleConfig() != null;

        params = new TextComponent.LayoutParams(-1, -2);
        titleView.setLayoutParams(params);

        addChild(titleView);

        ChartContainer insetLayout = new ChartContainer();
        ChartContainer.LayoutParams insetParams = new ChartContainer.LayoutParams(-2, -2);
        ManualLayout manualLayout = chartModel.getChartModel().manualLayout;
        ChartTheme chartPalette = chartModel.getChartModel().getPalette();
        // w0 and h0 turn the layout fractions into pixels. xRatio and yRatio, read from the
        // parent's width and height fields, only divide the final plot size when the palette's
        // layout mode is chosen.
        float w0 = getParent().getWidth(), h0 = getParent().getHeight();
        float xRatio = getParent().width;
        float yRatio = getParent().height;
        float plotAreaLeft = 0, plotAreaTop = 0, plotAreaHeight = 0, plotAreaWidth = 0;
        // For manual plot fractions, a NaN x or y means offset 0 and a NaN width or height means
        // 89% of the parent. A given size is floored at a quarter of the parent: with w0 = 400, a
        // width of 0.1 gives max(40, 100) = 100.
        if (manualLayout != null) {
            plotAreaLeft = !Float.isNaN(manualLayout.x) ? manualLayout.x * w0 : 0;
            plotAreaTop = !Float.isNaN(manualLayout.y) ? manualLayout.y * h0 : 0;
            plotAreaWidth = w0 * .89f;
            if (!Float.isNaN(manualLayout.width))
                plotAreaWidth = Math.max(manualLayout.width * w0, w0 / 4f);
            plotAreaHeight = h0 * .89f;
            if (!Float.isNaN(manualLayout.height))
                plotAreaHeight = Math.max(manualLayout.height * h0, h0 / 4f);
            // The plot is shifted back so it ends at the parent's edge. For example, x = 0.8 and
            // width 100 with w0 = 400 give left 320, which leaves only 80, so left becomes 300.
            if (w0 - plotAreaLeft < plotAreaWidth) {
                plotAreaLeft = w0 - plotAreaWidth;
            }
            if (h0 - plotAreaTop < plotAreaHeight) {
                plotAreaTop = h0 - plotAreaHeight;
            }
        }
        ManualLayout legendLayout = null;
        if (chartModel.getLegendModel() != null)
            legendLayout = chartModel.getLegendModel().getManualLayout();
        float legendLeft = 0, legendTop = 0, legendHeight = 0, legendWidth = 0;
        if (legendLayout != null) {
            legendLeft = !Float.isNaN(legendLayout.x) ? legendLayout.x * w0 : 0;
            legendTop = !Float.isNaN(legendLayout.y) ? legendLayout.y * h0 : 0;
            // A legend with no given width or height takes the rest of the parent from its offset
            // onward.
            legendWidth = !Float.isNaN(legendLayout.width) ? legendLayout.width * w0 : w0 - legendLeft;
            legendHeight = !Float.isNaN(legendLayout.height) ? legendLayout.height * h0 : h0 - legendTop;
        }
        ChartContainer.LayoutParams legendParams = new ChartContainer.LayoutParams(-2, -2);
        int layoutMode = chartModel.getLayoutMode();
        // Layout mode 0 (no legend) keeps the plot's sizes; the plot layout is added after the
        // switch in every mode.
        switch (layoutMode) {
            case 0:
                break;
            // Mode 4 reserves the left 15% for a legend that has no manual layout; for example, w0
            // = 400 gives a plot left of 60.
            case 4:
                if (plotAreaWidth == 0)
                    plotAreaWidth = w0 * .89f;
                if (legendLayout == null)
                    plotAreaLeft = w0 * .15f;
                break;
                // Mode 2 pushes an auto-placed plot against the bottom edge, which leaves the top
                // for the legend.
                case 2:
                if (plotAreaHeight == 0)
                    plotAreaHeight = h0 * .89f;
                if (legendLayout == null)
                    plotAreaTop = h0 - plotAreaHeight;
                break;
                // Mode 3 puts the legend under the plot, and a manual legend top that lies lower
                // than the plot's bottom is pulled up to it.
                case 3:
                    if (plotAreaHeight == 0)
                        plotAreaHeight = h0 * .89f;
                    if (legendLayout == null)
                        legendTop = plotAreaHeight;
                    else
                        legendTop = Math.min(legendTop, plotAreaHeight);
                    break;
            // Any other mode puts an auto-placed legend at 89% of the width, to the right of the
            // plot.
            default:
                if (plotAreaWidth == 0)
                    plotAreaWidth = w0 * .89f;
                if (legendLayout == null)
                        legendLeft = w0 * .89f;
        }
        // Offsets are truncated to whole pixels, and a zero legend size leaves the size set by the
        // params' constructor.
        legendParams.left = (int)legendLeft;
        legendParams.top = (int)legendTop;
        if (legendHeight > 0)
            legendParams.height = (int)legendHeight;
        if (legendWidth > 0)
            legendParams.width = (int)legendWidth;
        legendView.setLayoutParams(legendParams);
        insetLayout.addChild(legendView);
        insetParams.left = (int)plotAreaLeft;
        insetParams.top = (int)plotAreaTop;
        // Without a positive plot size, the params keep their constructed size and the full parent
        // size is used for the mode choice below.
        if (plotAreaHeight > 0)
            insetParams.height = (int)plotAreaHeight;
        else
            plotAreaHeight = h0;
        if (plotAreaWidth > 0)
            insetParams.width = (int)plotAreaWidth;
        else
            plotAreaWidth = w0;

        // The palette gets a size class from the plot's share of the parent, as computed by
        // resolvePosition.
        if (chartPalette != null)
            chartPalette.setLayoutMode(resolvePosition(plotAreaWidth / xRatio, plotAreaHeight / yRatio));

        plotLayout.setLayoutParams(insetParams);
        insetLayout.addChild(plotLayout);

        insetLayout.setLayoutParams(new TextComponent.LayoutParams(-1, -1));
        addChild(insetLayout);

        // Children are prepared only after all of them have been added, and the plot is laid out
        // last.
        titleView.prepare();
        legendView.prepare();
        plotLayout.layout();
    }

    /**
     * Maps the plot's width and height shares to a size class. Both positive and at most 0.15 and
     * 0.21 give 1; both in (0.15, 0.41] and (0.21, 0.45] give 2; either above 0.41 or 0.45 gives
     * 3; anything else gives 0. For example, (0.1, 0.1) gives 1, (0.5, 0.1) gives 3, and (0.1,
     * 0.3) falls between bands and gives 0.
     */
    int resolvePosition(float xRatio, float yRatio) {
        if (xRatio > 0 && xRatio <= 0.15 && yRatio > 0 && yRatio <= 0.21)
            return 1;
        if (xRatio > 0.15 && xRatio <= 0.41 && yRatio > 0.21 && yRatio <= 0.45)
            return 2;
        if (xRatio > 0.41 || yRatio > 0.45)
            return 3;
        return 0;
    }

    @Override
    public void destroy() {

    }

}
