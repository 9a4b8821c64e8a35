/*
 * Base for the drawing tools that create and edit PDF annotations on a page view. At construction
 * a tool takes its paint colour and stroke width from ToolSettings under its tool key. It collects
 * a shape through onTouch, which hands press, move and release to the subclass's beginShape,
 * updateShape and finishShape, and draws it through draw. applyAnnotation then writes colour,
 * page-relative stroke width, subclass extras and the shape into a PDFAnnotation, so setConverter
 * must be called first. The static toolKeyOf and createTool translate between annotation subtypes,
 * tool keys and tool classes.
 */
package com.Zalratec.annotation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.Zalratec.PageMapper;
import com.Zalratec.ToolSettings;
import com.Zalratec.freetext.FreeTextAnnotation;
import com.tencent.pdfium.PDFAnnotation;

public abstract class AnnotationTool {

    public static final int SUBTYPE_LINK = 2;
    public static final int SUBTYPE_SQUARE = 5;
    public static final String MODE_WORD = "word";
    public static final String MODE_RECT = "rect";

    /**
     * Maps an annotation's subtype to the tool key of the class that edits it. It returns -1 for
     * any subtype not listed, and for subtype 9 when its mode is neither MODE_WORD nor MODE_RECT.
     * Each key returned other than -1 has a matching case in createTool.
     */
    public static int toolKeyOf(PDFAnnotation at) {
        int subtype = at.n();
        if (subtype == AnnotationTool.SUBTYPE_SQUARE) {
            return 0;
        } else if (subtype == 6) {
            return 1;
        } else if (subtype == 9) {
            String mode = at.f();
            if (TextUtils.equals(mode, AnnotationTool.MODE_WORD)) {
                return 3;
            } else if (TextUtils.equals(mode, AnnotationTool.MODE_RECT)) {
                return 2;
            }
        } else if (subtype == 15) {
            return 4;
        } else if (subtype == 4) {
            return 9;
        } else if (subtype == 3) {
            return 6;
        } else if (subtype == 10) {
            return 7;
        } else if (subtype == 12) {
            return 8;
        } else if (subtype == 13) {
            return 11;
        }
        return -1;
    }

    protected Paint paint;
    protected float strokeWidth;
    protected PDFAnnotation annotation;
    protected PageMapper converter;
    /**
     * Holds -1 until setPageIndex is called.
     */
    protected int pageIndex = -1;

    /**
     * Colour as {red, green, blue, alpha}, each 0 to 255. It stays null when neither ToolSettings
     * nor setColor has supplied one; getColor then returns 0 and applyAnnotation writes no colour.
     */
    int[] colorRgba = null;

    public AnnotationTool() {
        initPaint();
    }

    public void setColor(int color) {
        paint.setColor(color);
        // For 0x80FF0000 this stores {255, 0, 0, 128}. Color.argb in initPaint and getColor takes
        // alpha first, so index 3 is passed before the others.
        colorRgba = new int[]{Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color)};
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public PDFAnnotation getAnnotation() {
        return annotation;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    protected void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Runs from the constructor, so getToolKey is called before subclass fields are
        // initialised; the overrides shown all return constants.
        colorRgba = ToolSettings.getColor(getToolKey());
        if (colorRgba != null) {
            int color = Color.argb(colorRgba[3], colorRgba[0], colorRgba[1], colorRgba[2]);
            paint.setColor(color);
        }

        float strokeWidth = ToolSettings.getStrokeWidth(getToolKey());
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(strokeWidth);
    }

    protected abstract void onTap(float x, float y);

    protected abstract void drawShape(Canvas canvas);

    protected abstract void updateShape(float x, float y);

    protected abstract void beginShape(float x, float y);

    protected abstract void finishShape(float x, float y);

    /**
     * A touch of the page view (view coordinates) handed to the tool: a press begins the shape, a
     * move updates it, a release finishes it.
     */
    public void onTouch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            beginShape(x, y);
        } else if (action == MotionEvent.ACTION_MOVE) {
            updateShape(x, y);
        } else if (action == MotionEvent.ACTION_UP) {
            finishShape(x, y);
        }
    }

    /** Draws the shape as it stands on the page view's canvas. */
    public void draw(Canvas canvas) {
        drawShape(canvas);
    }

    public void setAnnotation(PDFAnnotation annotation) {
        this.annotation = annotation;
    }

    /**
     * Returns a new tool for a key produced by toolKeyOf, or null for -1 and for any key without a
     * case, such as 5 or 10.
     */
    public static BaseShape createTool(int toolKey) {
        switch (toolKey) {
            case 0:
                return new SquareAnnotation();
            case 1:
                return new OvalAnnotation();
            case 6:
                return new FreeTextAnnotation();
            case 2:
                return new HighlightRectAnnotation();
            case 3:
                return new HighlightAnnotation();
            case 7:
                return new UnderlineAnnotation();
            case 8:
                return new StrikeoutAnnotation();
            case 9:
                return new ArrowAnnotation();
            case 4:
                return new InkAnnotation();
            case 11:
                return new StampAnnotation();
        }

        return null;
    }

    public int getColor() {
        if (colorRgba != null) {
            return Color.argb(colorRgba[3], colorRgba[0], colorRgba[1], colorRgba[2]);
        }
        return 0;
    }

    public abstract PointF getLastPoint();

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        paint.setStrokeWidth(this.strokeWidth);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public abstract void loadAnnotation(PDFAnnotation at);

    public final void applyAnnotation(PDFAnnotation pdfAnnotation) {
        setAnnotation(pdfAnnotation);
        // Colour is written only if one was set, and the stroke width is skipped when it holds -1.
        if (colorRgba != null) {
            annotation.a(colorRgba);
        }
        if (strokeWidth != -1) {
            // The stroke is stored in page units. The page is found from the y of the shape's last
            // point, and the on-screen width is divided by that page's scale, so a width of 6 at
            // scale 2 is written as 3. This needs a converter and a non-null last point.
            PointF p = getLastPoint();
            int pageIndex = converter.pageAt(p.y);
            float scale = converter.getScale(pageIndex);
            float baseStroke = strokeWidth / scale;
            annotation.a(baseStroke);
        }
        // Extras are written before the shape; the default applyExtras writes nothing.
        applyExtras();
        applyShape();
    }

    public void applyExtras() {
    }

    public abstract void applyShape();

    public abstract int getAnnotationSubtype();

    public abstract int getToolKey();

    public abstract boolean hasQuads();

    public abstract boolean hasRectBounds();

    public void setConverter(PageMapper converter) {
        this.converter = converter;
    }

    public PointF toPagePoint(int pageIndex, float x, float y) {
        return converter.toPagePoint(pageIndex, x, y);
    }
}
