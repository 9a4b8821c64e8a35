package reader.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * One page of a fixed-layout document as a bitmap of the page's size on screen. Until it is
 * rendered the page shows as a white sheet.
 */
public class Page {
	public enum PageState {
		NONE, INQUEUE, RENDERED
	}

	/**
	 * Volatile: getState reads it without the lock.
	 */
	private volatile PageState state = PageState.NONE;
	/** The times the page went back to NONE, and that count when its bitmap was last obtained for a render. */
	protected int resets;
	/**
	 * Compared in setRendered. If a reset comes between obtaining the bitmap and finishing the
	 * render, the two differ.
	 */
	protected int resetsAtRender;
	protected int width;
	protected int height;
	protected Bitmap bitmap;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public PageState getState() {
		return state;
	}

	public synchronized void setState(PageState state) {
		if (state == PageState.NONE) {
			// Each return to NONE counts, so a render started before it cannot mark the page
			// RENDERED afterwards.
			resets++;
		}
		this.state = state;
	}

	/** Marks the page rendered, unless it went back to NONE while the render ran (a refresh): it is rendered again then. */
	public synchronized void setRendered() {
		if (resets == resetsAtRender) {
			state = PageState.RENDERED;
		}
	}

	public synchronized void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public synchronized void draw(Canvas canvas, RectF rect) {
		// A missing or recycled bitmap shows the white sheet until the page is rendered again.
		if (state == PageState.RENDERED && bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, null, rect, paint);
		} else {
			paint.setColor(Color.WHITE);
			canvas.drawRect(rect, paint);
		}
	}
}
