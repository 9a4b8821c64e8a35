/*
 * Highlight drawn as a free rectangle using the square tool's gestures. It is stored as subtype 9
 * in rect mode so that toolKeyOf maps it back to key 2.
 */
package com.Zalratec.annotation;

import android.graphics.PointF;

public class HighlightRectAnnotation extends SquareAnnotation {


    @Override
    public void syncPoints() {
        if (annotation == null) {
            return;
        }
        // Builds one quad from the bounds' corners after toScreenPoint, truncated to int, in the
        // order left-top, right-top, left-bottom, right-bottom.
        int[][]  quads = new int[1][8];
        PointF a = converter.toScreenPoint(bounds.left,bounds.top,pageIndex);
        PointF b = converter.toScreenPoint(bounds.right,bounds.bottom,pageIndex);
        quads[0][0] = quads[0][4] = (int)a.x;
        quads[0][1] = quads[0][3] = (int)a.y;
        quads[0][2] = quads[0][6] = (int)b.x;
        quads[0][5] = quads[0][7] = (int)b.y;
        annotation.a(quads);
        annotation.a(AnnotationTool.MODE_RECT);
    }

    @Override
    public int getAnnotationSubtype() {
        return 9;
    }

    @Override
    public int getToolKey() {
        return 2;
    }
}
