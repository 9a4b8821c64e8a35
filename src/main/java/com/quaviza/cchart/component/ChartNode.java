/*
 * Links a ChartLayout view tree to a rectangle and forwards measuring, layout and drawing to it.
 * setView stores the layout and tells every view in its tree, groups included, that this node owns
 * it. measure passes the bounds size as exact sizes, applyBounds lays the view out at the bounds
 * edges cut to ints, and draw paints it. Each of the three does nothing until both view and bounds
 * are set.
 */
package com.quaviza.cchart.component;

import android.graphics.Canvas;
import android.graphics.RectF;

import app.drawing.shape.Fill;
import app.drawing.shape.LineStyle;
import app.drawing.view.ChartView;
import app.drawing.view.ChartViewGroup;
import app.drawing.view.SizeUtils;

public class ChartNode {
    ChartLayout view;
    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    RectF bounds;
    public float startX = Float.NaN;
    public float startY = Float.NaN;

    public LineStyle getDecoration() {
        // Reads the layout's border, so setView must come first; getDrawable has the same need.
        return this.view.borderDrawable;
    }
    public int getHeight() {

        // Truncates toward zero, and needs bounds to be set; getWidth works the same way.
        return (int) (bounds.bottom - bounds.top);
    }

    public int getWidth() {
        return (int) (bounds.right - bounds.left);
    }

    public void detach() {
        if(view != null)
        view.buildChildren();
    }


    public void applyBounds() {
        if(view != null && bounds != null)
        view.layout((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
    }

    public void measure() {
        // 1073741824 is the exact-size measure mode
        if(view != null && bounds != null)
            view.measure(
                    SizeUtils.makeMeasureSpec((int)bounds.width(), 1073741824),
                    SizeUtils.makeMeasureSpec((int)bounds.height(), 1073741824));
    }

    public Fill getDrawable() {
        return this.view.backgroundDrawable;
    }
    public void draw(Canvas canvas) {
        if(view != null && bounds != null)
        view.draw(canvas);
    }

    public void setView(ChartLayout layout) {
        view = layout;
        this.attachChildren(layout);
    }

    private void attachChildren(ChartViewGroup group) {
        if(group == null){
            return;
        }
        // Each group, the root included, is tagged on entry to the recursion, so nested groups are
        // tagged as well as leaf views.
        group.setNode(this);
        for(int i = 0; i < group.getChildCount(); i++){
            ChartView child = group.getChildAt(i);
            if(child instanceof ChartViewGroup){
                attachChildren((ChartViewGroup)child);
                continue;
            }
            child.setNode(this);
        }
    }
}
