package com.quaviza.cchart.component;

import app.drawing.plot.model.LabelStyle;

/**
 * The data label of one point of a bubble series: the point's index (id), its own text, text look,
 * place as fractions of the plot, position and visibility.
 */
public class LabelItem {
    /**
     * Index of the point within its series.
     */
    public int id;
    public String text;
    public LabelStyle labelStyle;
    /**
     * Fractions of the plot, so 0.5 is its middle.
     */
    public float xRatio;
    public float yRatio;
    public int position;
    /**
     * A label is visible unless something turns it off.
     */
    public boolean visible = true;
}
