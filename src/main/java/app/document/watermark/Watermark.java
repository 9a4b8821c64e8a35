package app.document.watermark;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Text drawn across the content view: once in the middle, or tiled over the whole view when full.
 */
public class Watermark {

    public final String text;
    public final int color;
    public final int size;
    public final int rotation;
    public final boolean visible;
    public final boolean full;

    public Watermark(String text, int color, int size, int rotation, boolean visible, boolean full) {
        this.text = text;
        this.color = color;
        this.size = size;
        this.rotation = rotation;
        this.visible = visible;
        this.full = full;
    }

    public void draw(Canvas canvas, int width, int height) {
        if (!visible || text == null || text.trim().isEmpty()) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size / 3f);
        paint.setTextAlign(Paint.Align.CENTER);
        float step = Math.max(paint.measureText(text), size) * 1.5f;
        canvas.save();
        canvas.rotate(rotation, width / 2f, height / 2f);
        if (full) {
            for (float y = -height; y < height * 2; y += step / 2) {
                for (float x = -width; x < width * 2; x += step) {
                    canvas.drawText(text, x, y, paint);
                }
            }
        } else {
            canvas.drawText(text, width / 2f, height / 2f, paint);
        }
        canvas.restore();
    }
}
