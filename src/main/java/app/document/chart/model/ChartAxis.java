package app.document.chart.model;

/**
 * An axis of a chart part as ChartParser reads it: its number format, title, the axis it crosses,
 * how many category labels it steps over, and its fixed minimum and maximum (NaN when automatic).
 */
public class ChartAxis {
    /**
     * Null until set.
     */
    private String formatCode;
    private String title;
    private String crossAx;
    /**
     * The default of 1 means every category label is drawn.
     */
    private int tickLblSkip = 1;
    /**
     * NaN means automatic. Test with Float.isNaN, since NaN never equals itself.
     */
    private float min = Float.NaN;
    private float max = Float.NaN;

    public void setFormatCode(String formatCode) {
        this.formatCode = formatCode;
    }

    public String getFormatCode() {
        return formatCode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setCrossAx(String crossAx) {
        this.crossAx = crossAx;
    }

    public void setTickLblSkip(int tickLblSkip) {
        this.tickLblSkip = tickLblSkip;
    }

    public int getTickLblSkip() {
        return tickLblSkip;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getMin() {
        return min;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public float getMax() {
        return max;
    }
}
