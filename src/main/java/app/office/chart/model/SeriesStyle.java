package app.office.chart.model;

/**
 * The look of an axis or a group of series: number format code, text size (hundredths of a point,
 * as text), line and text colour, and how many categories a tick label and a tick mark span.
 */
public class SeriesStyle {
    public boolean hasLabels;
    /**
     * numberFormat and fontSize stay null until a subclass sets them.
     */
    protected String numberFormat;
    protected String fontSize;
    protected int color = 0xFF000000;
    protected int textColor = 0xFF000000;
    /**
     * Both default to 1: each tick label and each tick mark spans one category.
     */
    protected int tickSkip = 1;
    protected int tickStep = 1;

    public String getNumberFormat() {
        return numberFormat;
    }

    public String getFormat() {
        return numberFormat;
    }

    public String getFontSize() {
        return fontSize;
    }

    public String getTextSizeValue() {
        return fontSize;
    }

    public int getColor() {
        return color;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTickSkip() {
        return tickSkip;
    }

    public int getTickStep() {
        return tickStep;
    }
}
