/*
 * Oval tool. It uses the square tool's rectangle gestures but draws an oval inscribed in bounds2,
 * outlines the selection as a rectangle, and reports subtype 6 and tool key 1.
 */
package com.Zalratec.annotation;

import android.graphics.Canvas;
import android.graphics.RectF;

public class OvalAnnotation extends SquareAnnotation {


    @Override
    protected void drawBounds(Canvas canvas, RectF bounds) {
        canvas.drawRect(bounds, paint2);
    }


    @Override
    protected void drawContent(Canvas canvas) {
        canvas.drawOval(bounds2, paint);
    }

    @Override
    public int getAnnotationSubtype() {
        return 6;
    }

    @Override
    public int getToolKey() {
        return 1;
    }
}
