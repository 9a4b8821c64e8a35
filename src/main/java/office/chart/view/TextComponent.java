package office.chart.view;

import app.drawing.view.ChartView;

/**
 * A chart view showing a block of text (the chart title): measured by its own measure step, which
 * stays protected.
 */
public class TextComponent extends ChartView {
}
