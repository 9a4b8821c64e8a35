package app.drawing.chart.model;

/**
 * The style a chart's plot elements are drawn in.
 */
public class ChartStyle {
}
