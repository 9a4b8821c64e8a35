/*
 * Makes a copy of a bitmap whose border fades to transparent, and draws bitmaps onto a page
 * canvas. Pixels inside an inner rectangle, inset by twice the margin, keep their alpha. In the
 * side bands, alpha scales linearly with the distance to the nearest edge. In the corners it
 * scales by the product of both ramps, and the source bitmap is only read.
 */
package app.text.style;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.graphics.PageCanvas;

public class FadeEffect {
	private static final int MAX_SIZE = 1024 * 32;
	private float margin;
	public FadeEffect(float margin) {
		this.margin = margin;
	}

	private Bitmap applyFade(Bitmap src) {
		if (src == null) return null;
		int width = src.getWidth();
		int height = src.getHeight();

		Rect fullRect = new Rect();
		// The cast binds before the multiply, so a margin of 3.7 gives an inset of 6 pixels.
		fullRect.left = (int) margin * 2;
		fullRect.top = (int) margin * 2;
		fullRect.right = width - fullRect.left;
		fullRect.bottom = height - fullRect.top;
		int[] argb = new int[width * height];
		src.getPixels(argb, 0, width, 0, 0, width, height);
		int offset = 0;
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				if (i >= fullRect.top && i <= fullRect.bottom && j >= fullRect.left && j <= fullRect.right) {
					continue;
				}
				offset = i * width + j;
				int value = argb[offset];
				int alpha = Color.alpha(value);
				int rgb = value & 0xFFFFFF;
				int offsetX = 0, offsetY = 0;
				// This is the distance to the nearer edge: with height 100 and top 6, row 97 gives
				// 3 and row 2 gives 2.
				offsetY = i > fullRect.top ? height - i : i;
				offsetX = j > fullRect.left ? width - j : j;

				int ratio;
				if ((j > fullRect.left && j < fullRect.right) || (i > fullRect.top && i < fullRect.bottom)) {
					if (j > fullRect.left && j < fullRect.right) {
						ratio = (int) Math.ceil((float) offsetY / fullRect.top * alpha);
					} else {
						ratio = (int) Math.ceil((float) offsetX / fullRect.left * alpha);
					}
				} else {
					ratio = (int) Math.ceil(((float) offsetY / fullRect.top) * ((float) offsetX / fullRect.left) * alpha);
				}

				// Clamps to 0..255 and shifts into the alpha byte, keeping the original RGB bits.
				alpha = Math.min(255, Math.max(0, ratio)) << 24;
				argb[offset] = rgb | alpha;
			}
		}
		src = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
		return src;
	}

	public Bitmap fade(Bitmap bitmap) {
		return applyFade(bitmap);
	}

	public void drawFadedBitmap(PageCanvas canvas, RectF bitmapBox, Bitmap highlightBitmap) {
		Paint mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setAntiAlias(true);
		canvas.drawBitmap(highlightBitmap, bitmapBox.left, bitmapBox.top, mPaint);
	}
}
