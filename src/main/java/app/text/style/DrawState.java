/*
 * Carries the inputs of one shape draw, namely shape items, bounds, scale, fill, bitmap, clip and
 * opacity, from the caller to ShapeRenderer.draw and ShapeDecoration.draw. Every field starts
 * unset, and scale starts at zero, which makes ShapeRenderer.draw return without drawing anything.
 */
package app.text.style;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.List;

import app.drawing.shape.Fill;
import app.drawing.shape.ShapeStyle;

public class DrawState {
	/**
	 * When non-null, ShapeRenderer draws effects per item path and uses bounds only to offset
	 * them; when null it falls back to drawing bounds as a rectangle.
	 */
	private List<ShapeStyle> items;
	private Bitmap bitmap;
	private float scale;
	private Fill style;
	private RectF bounds;
	private RectF clipBounds;
	private float opacity;
	
	public void setClipBounds(RectF clip) {
		clipBounds = clip;
	}
	
	public void setOpacity(float op) {
		opacity = op;
	}
	
	public Fill getStyle() {
		return style;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public RectF getBounds() {
		return bounds;
	}
	
	public float getOpacity() {
		return opacity;
	}
	
	public List<ShapeStyle> getItems() {
		return items;
	}
	
	public void setScale(float value) {
		scale = value;
	}
	
	public void setBounds(RectF rc) {
		bounds = rc;
	}
	
	public float getScale() {
		return scale;
	}
	
	public RectF getClipBounds() {
		return clipBounds;
	}
	
	public void setBitmap(Bitmap bmp) {
		bitmap = bmp;
	}
	
	public void setItems(List<ShapeStyle> path) {
		items = path;
	}
	
	public void setStyle(Fill style) {
		this.style = style;
	}
}
