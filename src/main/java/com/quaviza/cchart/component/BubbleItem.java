package com.quaviza.cchart.component;

import app.drawing.chart.model.LayoutSpec;
import app.drawing.plot.model.LabelStyle;

/**
 * One point of a series as a renderer lays it out: its value and size, and its data label (value
 * shown, text, visibility, position, offsets as fractions of the plot, text look).
 */
public class BubbleItem {
    /**
     * NaN until a value is set. NaN never equals itself, so test it with Float.isNaN.
     */
    public float value = Float.NaN;
    public float size;
    public float offset;
    public float offsetX;
    public float offsetY;
    /**
     * An item is visible unless something turns it off.
     */
    public boolean visible = true;
    /** The label: value shown, own text (null for the formatted value), size (NaN: no label). */
    public float labelValue = Float.NaN;
    public float labelSize = Float.NaN;
    public String label;
    public String labelText;
    public boolean showLabel;
    public boolean labelVisible;
    public int labelPosition;
    public int position;
    /** Colour and size of the label's text. */
    public LayoutSpec textStyle;
    /**
     * The label's look, apart from textStyle.
     */
    public LabelStyle labelStyle;
}
