package reader.render;

import android.graphics.Bitmap;

/** A page that the PageRenderer thread renders through the document, by its index. */
public class RenderPage extends Page {
	private int index;
	private PageRenderer renderer;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setRenderer(PageRenderer renderer) {
		this.renderer = renderer;
	}

	/** True when a page size is known, so there is something to render into. */
	public synchronized boolean canRender() {
		// Both sides must be positive, because Bitmap.createBitmap rejects a zero or negative
		// size; callers check this before obtainBitmap.
		return renderer != null && width > 0 && height > 0;
	}

	public synchronized boolean isBitmapValid() {
		// A size change or a recycled bitmap makes this false, so obtainBitmap then allocates a
		// fresh bitmap.
		return bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() == width && bitmap.getHeight() == height;
	}

	/** The page's bitmap at its size, made when missing or of another size; white. */
	public synchronized Bitmap obtainBitmap() {
		if (!isBitmapValid()) {
			freeBitmap();
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}
		// A reused bitmap still holds the last render, so it is cleared to white every time.
		bitmap.eraseColor(0xFFFFFFFF);
		resetsAtRender = resets;
		return bitmap;
	}

	public synchronized void freeBitmap() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/** Frees the bitmap; the page is rendered again when it comes into view. */
	public synchronized void release() {
		freeBitmap();
		setState(PageState.NONE);
	}
}
