package app.office.chart.model;

import java.util.List;

/**
 * The category labels along an axis (the categories of the chart's series) and their text look:
 * size in hundredths of a point as text, colour and number format code.
 */
public class LabelStyle {
    private final List<String> labels;
    private final int pointCount;
    private final int seriesCount;
    private String textSize;
    /**
     * Used as the colour until setTextStyle is called.
     */
    private int color = 0xFF000000;
    private String pattern;

    public LabelStyle(List<String> labels, int pointCount, int seriesCount) {
        this.labels = labels;
        this.pointCount = pointCount;
        this.seriesCount = seriesCount;
    }

    /** The number of category labels, 0 when the series have none. */
    public int getLabelCount() {
        return labels == null ? 0 : labels.size();
    }

    public int getCount() {
        return getLabelCount();
    }

    /** The number of points along the axis. */
    public int getPointCount() {
        return pointCount;
    }

    public int getStepCount() {
        // There is one step and one column per point along the axis.
        return pointCount;
    }

    public int getColumnCount() {
        return pointCount;
    }

    public int getRowCount() {
        // There is one row per series.
        return seriesCount;
    }

    public String getLabel(int i) {
        // An index outside the labels, or having no labels at all, gives an empty string instead
        // of an exception.
        return labels != null && i >= 0 && i < labels.size() ? labels.get(i) : "";
    }

    public String getValue(int i) {
        return getLabel(i);
    }

    public String getTextSize() {
        return textSize;
    }

    public int getColor() {
        return color;
    }

    public String getPattern() {
        return pattern;
    }

    /**
     * All three are replaced together; textSize and pattern may be null.
     */
    public void setTextStyle(String textSize, int color, String pattern) {
        this.textSize = textSize;
        this.color = color;
        this.pattern = pattern;
    }
}
