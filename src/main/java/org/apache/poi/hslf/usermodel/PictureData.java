package org.apache.poi.hslf.usermodel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import org.apache.poi.external.net.pbdavey.awt.Graphics2D;
import org.apache.poi.hslf.model.AutoShape;

/** A picture stored in a legacy presentation, drawn into the shape that shows it. */
public class PictureData {
	/**
	 * Kept as given; every call below reads through it.
	 */
	private final HSLFPictureData data;

	public PictureData(HSLFPictureData data) {
		this.data = data;
	}

	/** The picture type's native id (e.g. 6 for PNG). */
	public int getType() {
		// The native id of the picture's type, not its position in the picture list.
		return data.getType().nativeId;
	}

	public int getOffset() {
		return data.getOffset();
	}

	/** Decodes the picture and draws it over the shape's bounds, less its crop. */
	public void draw(Graphics2D graphics, AutoShape shape) {
		byte[] bytes = data.getData();
		// BitmapFactory gives null for bytes it cannot decode, and nothing is drawn then.
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (bitmap == null)
			return;
		RectF crop = shape.getCrop();
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// Crop edges are fractions of the bitmap trimmed from each side: width 200, left 0.1 and
		// right 0.25 give columns 20 to 150.
		Rect src = new Rect(Math.round(crop.left * w), Math.round(crop.top * h),
				Math.round(w - crop.right * w), Math.round(h - crop.bottom * h));
		// The target starts at 0,0 with the anchor's width and height, so the cropped picture is
		// stretched to fill it.
		RectF dst = new RectF(0, 0, (float) shape.getLogicalAnchor2D().getWidth(), (float) shape.getLogicalAnchor2D().getHeight());
		// Filtering smooths the picture when it is scaled to the target.
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		paint.setColorFilter(graphics.getColorFilter());
		graphics.canvas.drawBitmap(bitmap, src, dst, paint);
	}
}
