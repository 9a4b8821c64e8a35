/*
 * Extends the rectangle annotation with text drawn inside its box: loadAnnotation takes the text,
 * a four-number style and the italic flag from the PDFAnnotation, and drawContent paints the lines
 * after the rectangle; until text is loaded only the rectangle shows.
 */
package com.Zalratec.freetext;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.Zalratec.annotation.SquareAnnotation;
import com.tencent.pdfium.PDFAnnotation;

/**
 * Text box: dragged out like a rectangle, showing the text, size, colour and slant that its
 * annotation holds, one line per line of the text.
 */
public class FreeTextAnnotation extends SquareAnnotation {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;

    @Override
    protected void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        if (text == null || bounds2 == null) {
            return;
        }
        // Paint.ascent() is negative, so subtracting it puts the first baseline one ascent below
        // the box top; each further line drops by the font spacing, indented by the stroke width.
        float y = bounds2.top - textPaint.ascent();
        for (String line : text.split("\n")) {
            canvas.drawText(line, bounds2.left + strokeWidth, y, textPaint);
            y += textPaint.getFontSpacing();
        }
    }

    @Override
    public void loadAnnotation(PDFAnnotation at) {
        super.loadAnnotation(at);
        text = at.q();
        float[] style = at.r();
        // The style is size, then red, green and blue in 0..1 (0.5 gives 127); the size is
        // multiplied by the scale of the page under the last point, so 12 on a page scaled 2 draws
        // at 24 pixels. Any other length keeps the earlier size and colour.
        if (style != null && style.length == 4) {
            float scale = converter.getPageScale(converter.getPageIndexAt(getLastPoint().y));
            textPaint.setTextSize(style[0] * scale);
            textPaint.setColor(Color.rgb((int) (style[1] * 255), (int) (style[2] * 255), (int) (style[3] * 255)));
        }
        textPaint.setTypeface(Typeface.defaultFromStyle(at.t() ? Typeface.ITALIC : Typeface.NORMAL));
    }

    @Override
    public int getToolKey() {
        return 6;
    }

    @Override
    public int getAnnotationSubtype() {
        return 3;
    }
}
