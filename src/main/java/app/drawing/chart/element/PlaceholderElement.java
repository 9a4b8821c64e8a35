package app.drawing.chart.element;

/**
 * Stand-in: the element of a chart kind that has no renderer here; it draws nothing.
 */
public class PlaceholderElement extends ChartElement {
}
