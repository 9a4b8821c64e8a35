/*
 * Copies the values of one PDFAnnotation into plain public fields when constructed. It reads the
 * common values for every annotation, then uses the subtype number to read only the extra values
 * that subtype uses. Fields the subtype's branch does not touch keep Java defaults: null arrays
 * and strings, zero numbers, false.
 */
package com.Zalratec.annotation;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.tencent.pdfium.PDFAnnotation;

public class AnnotationInfo {

    public int subtype;
    public int[] color;
    public float opacity;
    public String contents;
    public RectF bounds;
    public float[] inkPoints;
    public float[] linePoints;
    public int[][] quads;
    public int[] borderStyle;
    public String mode;
    public String text;
    public float fontSize;
    public float[] textColor;
    public boolean italic;
    public float angle;
    public float thickness;

    public AnnotationInfo(@NonNull PDFAnnotation annotation) {
        contents = annotation.g();
        subtype = annotation.n();
        bounds = annotation.o();
        opacity = annotation.d();
        color = annotation.e();

        // The subtype numbers match the tool classes: 15 is what InkAnnotation reports, 5 is
        // SquareAnnotation, and 9, 10 and 12 are the text markup tools. Any subtype without a case
        // fills no extra fields.
        switch (subtype) {
            case 15 : {
                inkPoints = annotation.h();
                break;
            }
            case 4 : {
                linePoints = annotation.c();
                break;
            }
            case 5: {
                borderStyle = annotation.i();
                break;
            }
            case 9:
            case 10:
            case 12: {
                quads = annotation.m();
                mode = annotation.f();
                break;
            }
            case 3 : {
                text = annotation.q();
                float[] t = annotation.r();
                // Only a four-entry array is split: {12, 0, 0, 1} gives fontSize 12 and textColor
                // {0, 0, 1}. Otherwise fontSize stays 0 and textColor null.
                if (t != null && t.length == 4) {
                    fontSize = t[0];
                    textColor = new float[3];
                    textColor[0] = t[1];
                    textColor[1] = t[2];
                    textColor[2] = t[3];
                }
                italic = annotation.t();
                angle = annotation.p();
                thickness = annotation.s();
                break;
            }
        }
    }
}
