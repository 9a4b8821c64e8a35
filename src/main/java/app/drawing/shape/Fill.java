package app.drawing.shape;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.List;

import app.graphics.PageCanvas;
import app.text.style.DrawState;
import app.text.style.ShapeRenderer;

/**
 * How the inside of a shape is painted: colour, pattern or picture. Subclasses paint a rectangle;
 * a closed outline is painted by clipping to it, and the path modes of ShapeStyle lighten or
 * darken the paint.
 */
public abstract class Fill {
    /** Effects (shadow, glow, fade) drawn with the fill; null for none. */
    public ShapeRenderer mEffectLst = null;
    /** True when the shape takes the fill of its group. */
    public boolean isGrpFill = false;

    /** Opacity 0 to 255. */
    public int getAlpha() {
        // The default is fully opaque. ColorFill overrides it with its colour's alpha.
        return 255;
    }

    public void setEffectLst(ShapeRenderer effectLst) {
        this.mEffectLst = effectLst;
    }

    /** Paints the rectangle frame. */
    public abstract void draw(PageCanvas canvas, RectF frame);

    /** Paints the closed outline, whose fill area is frame; without an outline there is nothing to paint. */
    public void draw(PageCanvas canvas, RectF frame, Path closed) {
        if (closed == null) return;
        // The clip makes the subclass's rectangle paint cover only the outline. The restore
        // removes the clip again.
        canvas.save();
        canvas.clipPath(closed);
        draw(canvas, frame);
        canvas.restore();
    }

    /** Paints the closed outline in the path mode (ShapeStyle.MODE_...). */
    public void draw(PageCanvas canvas, RectF frame, Path closed, int mode) {
        // The default ignores the mode. ColorFill overrides this to apply the mode's filter.
        draw(canvas, frame, closed);
    }

    /** Draws the effects of this fill under the given outlines. */
    public void drawEffect(PageCanvas canvas, RectF rect, List<ShapeStyle> items) {
        if (mEffectLst != null)
            mEffectLst.draw(canvas, genFillInfoForEffect(canvas, rect, items));
    }

    /** What the effects need to know about this fill: bounds, outlines and opacity. */
    protected DrawState genFillInfoForEffect(PageCanvas canvas, RectF rect, List<ShapeStyle> items) {
        DrawState state = new DrawState();
        state.setBounds(rect);
        state.setClipBounds(rect);
        state.setItems(items);
        state.setScale(1f);
        // Opacity is scaled to 0 to 1, so an alpha of 128 gives about 0.5.
        state.setOpacity(getAlpha() / 255f);
        state.setStyle(this);
        return state;
    }

    /** Prepares drawing the rectangle; fills that cache nothing do nothing. */
    public void layout(RectF frame) {
    }

    /** Prepares drawing the outline; fills that cache nothing do nothing. */
    public void layout(RectF frame, Path closed, int mode) {
    }

    /**
     * Colour filter for the path mode: lighten and darken mix the colours with 40% (the "less"
     * modes 20%) white or black; otherwise the canvas filter rel, which may be null.
     */
    public ColorFilter getColorFiter(int mode, ColorMatrixColorFilter rel) {
        // Each colour channel c becomes keep * c + add, and alpha is kept. Lighten turns 200 into
        // 0.6 * 200 + 102 = 222, and darken turns it into 120.
        float keep;
        float add;
        if (mode == ShapeStyle.MODE_LIGHTEN) {
            keep = 0.6f;
            add = 0.4f * 255;
        } else if (mode == ShapeStyle.MODE_LIGHTEN_LESS) {
            keep = 0.8f;
            add = 0.2f * 255;
        } else if (mode == ShapeStyle.MODE_DARKEN) {
            keep = 0.6f;
            add = 0;
        } else if (mode == ShapeStyle.MODE_DARKEN_LESS) {
            keep = 0.8f;
            add = 0;
        } else {
            // Other modes return the canvas filter unchanged. The lighten and darken filters
            // replace it rather than combining with it.
            return rel;
        }
        return new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                keep, 0, 0, 0, add,
                0, keep, 0, 0, add,
                0, 0, keep, 0, add,
                0, 0, 0, 1, 0}));
    }

    /** Black and white copy: pixels whose luminance reaches threshold (100000 = 100%) turn white. */
    protected Bitmap biLevelBitmap(Bitmap src, int threshold) {
        int[] pixels = readPixels(src);
        // The threshold is turned into a 0 to 255 luminance. For example, 50000 gives 127.5.
        float limit = threshold / 100000f * 255f;
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            int rgb = luminance(c) >= limit ? 0xFFFFFF : 0;
            // Alpha is kept, and only the colour becomes white or black.
            pixels[i] = (c & 0xFF000000) | rgb;
        }
        return writePixels(src, pixels);
    }

    /** Copy with every pixel of colour from (RGB) replaced by colour to. */
    protected Bitmap clrChangeBitmap(Bitmap src, int from, int to) {
        int[] pixels = readPixels(src);
        for (int i = 0; i < pixels.length; i++) {
            // Only the RGB parts are compared, so a match ignores alpha. The whole of to, its
            // alpha included, is written.
            if ((pixels[i] & 0xFFFFFF) == (from & 0xFFFFFF))
                pixels[i] = to;
        }
        return writePixels(src, pixels);
    }

    /** Copy in two colours: black maps to color1, white to color2, grey to the mix between. */
    protected Bitmap processDuotoneBitmap(Bitmap src, int color1, int color2) {
        int[] pixels = readPixels(src);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // t runs from 0 for black to 1 for white. A grey of luminance 128 gives about 0.5,
            // halfway between the two colours.
            float t = luminance(c) / 255f;
            int r = Math.round(Color.red(color1) + (Color.red(color2) - Color.red(color1)) * t);
            int g = Math.round(Color.green(color1) + (Color.green(color2) - Color.green(color1)) * t);
            int b = Math.round(Color.blue(color1) + (Color.blue(color2) - Color.blue(color1)) * t);
            pixels[i] = Color.argb(Color.alpha(c), r, g, b);
        }
        return writePixels(src, pixels);
    }

    private static float luminance(int c) {
        // The weights add up to 1, so the result stays within 0 to 255.
        return 0.299f * Color.red(c) + 0.587f * Color.green(c) + 0.114f * Color.blue(c);
    }

    private static int[] readPixels(Bitmap src) {
        int[] pixels = new int[src.getWidth() * src.getHeight()];
        src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        return pixels;
    }

    private static Bitmap writePixels(Bitmap src, int[] pixels) {
        // Always a new ARGB_8888 bitmap, so the source is left as it was.
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        return out;
    }
}
