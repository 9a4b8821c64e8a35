/*
 * Collects optional effects, namely a drop shadow, an outer glow, a decoration and a bitmap fade,
 * through setters, then applies them when draw is given a DrawState. draw takes the path branch
 * when the state has items and the rectangle branch otherwise, drawing the shadow and then the
 * glow, and the decoration last. getDrawBounds grows a shape rectangle by each active effect so
 * callers can size a target that holds the bleed. When enabled is set, each shadow and glow pass
 * also translates the canvas by how far the effect extends left and up.
 */
package app.text.style;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.List;

import app.graphics.PageCanvas;
import app.drawing.shape.Fill;
import app.drawing.shape.ShapeStyle;

/**
 * Renders shapes with shadow, glow and decoration effects
 */
public class ShapeRenderer {
    /**
     * Zero makes getDrawBounds return the shape rectangle without effect margins.
     */
    public int alpha = 255;
    private Fill fillStyle = null;
    private boolean enabled = false;
    private BlurShadow glow = null;
    private ShapeDecoration decoration = null;
    private ShadowEffect shadow = null;
    private FadeEffect bitmapEffect = null;
    @SuppressWarnings("unused")
    private Outline reflection = null;
    
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
    
    public void setShadow(int argb_color, float blurRadius, float distance, float angle) {
        shadow = new ShadowEffect();
        shadow.color = argb_color;
        // Keeps the blur radius positive, so 0 or a negative value becomes 0.1.
        shadow.radius = Math.max(0.1f, blurRadius); // blur radius is kept at least 0.1
        shadow.distance = distance; 
        shadow.angle = angle;
        shadow.scale = 1.0f; 
    }
    
    public void setFill(Fill fillStyle) {
        this.fillStyle = fillStyle;
    }

    public void setDecoration(ShapeDecoration decoration) {
        this.decoration = decoration;
    }
    
    public void setGlow(int color, float radius) {
        this.glow = new BlurShadow(radius, color);
    }
    
    public void setFade(float weight) {
        bitmapEffect = new FadeEffect(weight);
    }
    
    public void setPaintWithEffects(Paint paint, float scale) {
        if(shadow != null) {
            shadow.applyShadowWithAlpha(paint, scale);
        }
    }
    
    /**
     * Renders shape to canvas paper according to graphics state settings
     * @param cvs
     * @param state
     */
    public void draw(PageCanvas cvs, DrawState state) {
        // A null state or zero scale draws nothing, including the decoration.
        if(state == null || state.getScale() == 0) {
        	return;
        }
        
        RectF rcto = state.getBounds();
        List<ShapeStyle> path = state.getItems();
        state.getOpacity();
        // Items take priority: with a non-null item list the bounds only offset the effects, and
        // the rectangle branch runs only when items are null.
        if(path != null) {
            drawShadowedPath(cvs, state);
        }
        else if (rcto != null) {
            drawShadowedRect(cvs, state);
        }

        // Drawn after the shadow and glow of either branch, and also when neither branch ran.
        if(decoration != null) {
        	decoration.draw(cvs, state);
        }
    }
    
    private void drawShadowedRect(PageCanvas cvs, DrawState state) {
    	RectF rcfill = state.getBounds();
    	if(shadow != null) {
            float ctm_scale = state.getScale();
            Paint paint = new Paint();
            shadow.applyGlow(paint, ctm_scale);
            RectF rcbound = shadow.getShadowBounds(rcfill);
            if(isEnabled()) {  // forward translation matrix for document coordinates
                // The shift equals how far the shadow reaches left and up, e.g. fill left 10 and
                // shadow bounds left 4 move the canvas 6 right; the glow shift below adds to it.
                cvs.translate(rcfill.left - rcbound.left, rcfill.top - rcbound.top);
            }
            shadow.drawRectShadow(cvs, rcfill, paint);
    	}
        if(glow != null){
            Paint paint = new Paint();
            glow.setPaintEffect(paint, BlurMaskFilter.Blur.NORMAL);
            // BlurShadow.getPaintBounds grows the box by the glow radius on each side, or returns
            // it unchanged when the glow color is fully transparent.
            RectF rcbound = glow.getPaintBounds(rcfill);
            if(isEnabled()) {  // forward translation matrix for document coordinates
                cvs.translate(rcfill.left - rcbound.left, rcfill.top - rcbound.top);
            }
            cvs.drawRect(rcfill, paint);
        }
    }
    
    private void drawShadowedPath(PageCanvas cvs, DrawState state) {
    	RectF rcto = state.getBounds();
    	
        // handle blur shadow before actual drawing
        if (shadow != null) {
            // Both translations happen once, before the loop, so every item is drawn with the same
            // accumulated offset.
            RectF rcbound = shadow.getShadowBounds(rcto);
            if(isEnabled()) {  // forward translation matrix for document coordinates 
                cvs.translate(rcto.left - rcbound.left, rcto.top - rcbound.top);
            }
        }

        // handle glow before actual drawing
        if (glow != null) {
            RectF rcbound = glow.getPaintBounds(rcto);
            if(isEnabled()) {  // forward translation matrix for document coordinates 
                cvs.translate(rcto.left - rcbound.left, rcto.top - rcbound.top);
            }
        }
        
        List<ShapeStyle> items = state.getItems();
        
        // Items are read without a null check; draw calls this only when the list is non-null.
        for (ShapeStyle item : items) {
            Path path = item.getPath();
            // Items with no path or with colour mode MODE_NONE get neither shadow nor glow.
            if(path == null || item.getColorMode() == ShapeStyle.MODE_NONE) {
            	continue;
            }
           
            if (shadow != null) {
                float ctm_scale = state.getScale();
                Paint paint = new Paint();
                shadow.applyGlow(paint, ctm_scale);
                shadow.drawPathShadow(cvs, path, paint);
            }
            
            if (glow != null) {
                Paint paint = new Paint();
                glow.setPaintEffect(paint, BlurMaskFilter.Blur.NORMAL);
                cvs.drawPath(path, paint);
            }
        }
    }
    
    /**
     * Returns bitmap with the fade effect applied, if any
     * @param content
     * @return
     */
    public Bitmap applyBitmapEffect(Bitmap content) {
    	if(bitmapEffect != null && content != null) {
    		// fade supplies the returned bitmap; null content or no fade hands back the input as
    		// is.
    		content = bitmapEffect.fade(content);
    	}
    	return content;
    }
    
    /**
     * Returns bounds of shape with bleed margins according to graphics states
     * @param rcshape
     * @return
     */
    public RectF getDrawBounds(RectF rcshape) {
        // Effects expand the rectangle in turn, shadow, then decoration, then glow, each starting
        // from the previous result, so the glow margin lies outside the others.
        if(rcshape == null || 0 == alpha) {
            return rcshape;
        }
        
        if(shadow != null) {
            rcshape = shadow.getShadowBounds(rcshape);
        }
        
        if(decoration != null) {
            rcshape = decoration.getBounds(rcshape);
        }
        
        if(glow != null) {
            rcshape = glow.getPaintBounds(rcshape);
        }
        return rcshape;
    }
    
    /**
     * Returns true if a fade effect is set
     * @return
     */
    public boolean hasBitmapEffect() {
        return bitmapEffect != null;
    }
    
    /**
     * Returns enabled state
     * @return
     */
    public boolean isEnabled() {
        return enabled;
    }
    
    /**
     * Sets enabled state
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
