package app.drawing.plot.model;

import app.drawing.chart.model.TextStyle;

/**
 * The text style of a point's data label, with its text size in pixels.
 */
public class LabelStyle extends TextStyle {
    /**
     * Held apart from the inherited fontSize, which also starts at 20. Setting one leaves the
     * other unchanged.
     */
    public float textSize = 20;
}
