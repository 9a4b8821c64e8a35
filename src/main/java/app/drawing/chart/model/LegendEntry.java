package app.drawing.chart.model;

import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;

/**
 * One entry of a chart's legend: its text, the fill and line of its series, its marker symbol
 * (-1 none, -2 automatic) and whether a line is drawn as its key.
 */
public class LegendEntry {
    public String text;
    public Fill fill;
    public LineStyle line;
    /**
     * Starts at -1, so an entry shows no marker until a symbol is set.
     */
    public int symbol = -1;
    public boolean showLine;
}
