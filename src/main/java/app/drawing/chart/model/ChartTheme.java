package app.drawing.chart.model;

/**
 * The chart's style with the size class of its plot area (0 to 3, larger for a larger share of the
 * chart), which ChartLayout sets once the plot area is placed.
 */
public class ChartTheme extends ChartStyle {
    /**
     * This is 0, the smallest class, until setLayoutMode is called.
     */
    private int layoutMode;

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public int getLayoutMode() {
        return layoutMode;
    }
}
