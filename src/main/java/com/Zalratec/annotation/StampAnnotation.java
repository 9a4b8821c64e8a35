/*
 * Stamp tool placed without drawing; its gesture and drawing hooks do nothing. setContent stores a
 * text, a page index and a font size, and applyExtras passes them to the annotation during
 * applyAnnotation, before applyShape.
 */
package com.Zalratec.annotation;

import android.graphics.Canvas;
import android.graphics.RectF;

public class StampAnnotation extends BaseShape {
    String text;
    int fontSize;
    /**
     * Page index given to setContent, kept separate from the pageIndex set through setPageIndex.
     */
    int pageIndex2;

    @Override
    protected void drawBounds(Canvas canvas, RectF bounds) {
        canvas.drawRect(bounds, paint2);
    }

    @Override
    protected void onTap(float x, float y) {
    }

    @Override
    protected void updateShape(float x, float y) {
    }

    @Override
    protected void drawContent(Canvas canvas) {
    }

    @Override
    public void applyExtras() {
        annotation.a(text, pageIndex2, fontSize);
    }

    public void setContent(String text, int pi, int fontSize) {
        this.text = text;
        this.fontSize = fontSize;
        this.pageIndex2 = pi;
    }

    @Override
    protected void beginShape(float x, float y) {
    }

    @Override
    protected void finishShape(float x, float y) {
    }

    @Override
    public int getAnnotationSubtype() {
        return 13;
    }

    @Override
    public int getToolKey() {
        return 11;
    }

    @Override
    public boolean hasQuads() {
        return false;
    }

    @Override
    public boolean hasRectBounds() {
        return true;
    }
}
