package app.drawing.chart.model;

import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;

/**
 * The look of a series' markers: fill, outline and the series' index for its automatic symbol.
 */
public class MarkerStyle {
    public Fill fill;
    public LineStyle line;
    /**
     * Picks the series' automatic symbol by its index.
     */
    public int colorIndex;
}
