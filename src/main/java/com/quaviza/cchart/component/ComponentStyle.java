/*
 * Plain holder of a component's fractional position and size, expand flag, layout spec, text,
 * gravity and alignment; heightRatio starts as NaN while the other ratios start at zero.
 */
package com.quaviza.cchart.component;

import app.drawing.chart.model.LabelPosition;
import app.drawing.chart.model.LayoutSpec;

public class ComponentStyle {
    public float xRatio = 0f;
    public float yRatio = 0f;
    public float widthRatio = 0f;
    public float heightRatio = Float.NaN;
    public boolean expanded = false;
    public LayoutSpec layoutSpec = null;
    public String text = "";
    public int gravity = -1;
    public int alignment = LabelPosition.DEFAULT;
}
