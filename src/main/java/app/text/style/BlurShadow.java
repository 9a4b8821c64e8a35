package app.text.style;

import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Paint with blur effect of mask filter
 */
public class BlurShadow {
    private float blurRadius;
    private int color;
    
    /**
     * Constructs shadow with specified color and blur radius.
     * @param radius
     * @param color
     */
    public BlurShadow(float radius, int color) {
        this.blurRadius = radius;
        this.color = color;
    }

    /**
     * Sets paint with shadow effect filter, using outer blur of mask filter
     * @param paint
     */
    public void setOuterPaintEffect(Paint paint) {
        setPaintEffect(paint, BlurMaskFilter.Blur.OUTER);
    }
    
    /**
     * Forces FILL style, overriding whatever style the caller set.
     */
    public void setPaintEffect(Paint paint, BlurMaskFilter.Blur mode) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setMaskFilter(new BlurMaskFilter(blurRadius, mode));
    }
    
    public RectF getPaintBounds(RectF box) {
        // A fully transparent color adds no margin and returns the same instance. Otherwise a
        // grown copy is returned: radius 5 on (0, 0, 100, 50) gives (-5, -5, 105, 55).
        if(Color.alpha(color) == 0){
            return box;
        }
        
        RectF bounds = new RectF(box);
        bounds.left -= blurRadius;
        bounds.top -= blurRadius;
        bounds.bottom += blurRadius;
        bounds.right += blurRadius;
        
        return bounds;
    }
}
