package app.document.chart.model;

/** The legend of a chart part as ChartParser reads it: shown, over the plot or not, and its placement code. */
public class Legend {
    /**
     * Starts false, so a legend stays hidden unless setVisible(true) is called.
     */
    private boolean visible;
    private boolean overlay;
    private Object border;
    /**
     * Starts at 0 until setPosition is called.
     */
    private int position;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setOverlay(boolean overlay) {
        this.overlay = overlay;
    }

    public void setBorder(Object border) {
        this.border = border;
    }

    /** A LegendModel placement code (ChartFormats.parseLegendPos). */
    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
