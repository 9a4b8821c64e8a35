package app.drawing.chart.element;

/**
 * The element of a title item; it carries the chart's title.
 */
public class TitleElement extends ChartElement {
    /**
     * Public and never set in this class; it stays null until its owner assigns it.
     */
    public String label;
}
