package com.tencent.pdfium;

import android.graphics.RectF;

/**
 * One annotation of a PDF page, as the annotation tools edit it. The setters (a, b) collect an
 * edit; u() commits it, and the getters read only what was committed. Rectangles and points are in
 * page units. An annotation made for a page of the engine (a PDFium.loadPage handle) is written
 * into that page on each commit.
 */
public class PDFAnnotation {

    private static class Values implements Cloneable {
        RectF rect;
        int[] color;            // red, green, blue, alpha
        float width = 1;        // border width (PDF's default)
        float[] linePoints;
        float[] inkList;
        int[][] quads;
        String mode;
        String contents;
        int[] borderStyle;
        String text;
        float[] textStyle;      // font size, red, green, blue
        float angle;
        float thickness;
        boolean italic;
        /**
         * -1 until a(String, int, int) sets a page number.
         */
        int page = -1;
        int fontSize;

        /**
         * clone() is shallow: saved and edit share the arrays handed to the setters, so changing
         * such an array after u() also changes what the getters return.
         */
        Values copy() {
            try {
                return (Values) clone();
            } catch (CloneNotSupportedException e) {
                // Values implements Cloneable, so clone() cannot throw here.
                throw new AssertionError(e);
            }
        }
    }

    private final int subtype;
    private Values saved = new Values();
    private final Values edit = new Values();
    private long page;

    public PDFAnnotation(int subtype) {
        this.subtype = subtype;
    }

    public PDFAnnotation(long page, int subtype) {
        this(subtype);
        this.page = page;
    }

    public void a(int[] rgba) {
        edit.color = rgba;
    }

    public void a(float width) {
        edit.width = width;
    }

    public void a(RectF rect) {
        // Copied, so later changes to the caller's RectF do not reach the edit.
        edit.rect = new RectF(rect);
    }

    public void a(float[] linePoints) {
        edit.linePoints = linePoints;
    }

    public void a(int[][] quads) {
        edit.quads = quads;
    }

    public void a(String mode) {
        edit.mode = mode;
    }

    public void a(String text, int page, int fontSize) {
        edit.text = text;
        edit.page = page;
        edit.fontSize = fontSize;
    }

    public void b(float[] inkList) {
        edit.inkList = inkList;
    }

    /** Commits the edit made since the last call. */
    public void u() {
        // A fresh copy, so setters called after u() leave the committed values alone until the
        // next u().
        saved = edit.copy();
        // page is 0 only for an annotation made with the one-argument constructor; such an
        // annotation is never written to the engine.
        if (page != 0) {
            commit(page);
        }
    }

    /** The engine's part (PDFium's libraries): adds the committed annotation to the page, or updates it there. */
    private native void commit(long page);

    public float[] c() {
        return saved.linePoints;
    }

    public float d() {
        return saved.width;
    }

    public int[] e() {
        return saved.color;
    }

    public String f() {
        return saved.mode;
    }

    public String g() {
        return saved.contents;
    }

    public float[] h() {
        return saved.inkList;
    }

    public int[] i() {
        return saved.borderStyle;
    }

    public int[][] m() {
        return saved.quads;
    }

    public int n() {
        return subtype;
    }

    public RectF o() {
        // Returns a copy, so a caller cannot change the committed rectangle.
        return saved.rect == null ? null : new RectF(saved.rect);
    }

    public float p() {
        return saved.angle;
    }

    public String q() {
        return saved.text;
    }

    public float[] r() {
        return saved.textStyle;
    }

    public float s() {
        return saved.thickness;
    }

    public boolean t() {
        return saved.italic;
    }
}
