package org.apache.poi.external.net.pbdavey.awt;

import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Stand-in for the "awt-android-compat" Graphics2D (relocated under org.apache.poi.external),
 * which is not on a registry: a Canvas with the colour filter that pictures are drawn through.
 */
public class Graphics2D {
	public Canvas canvas;
	private ColorMatrixColorFilter filter;

	public Graphics2D(Canvas canvas, Object context, Object unused) {
		this.canvas = canvas;
	}

	/** A filter that scales the saturation to level (0 draws in grey). */
	public void SetColorFilter(int level) {
		ColorMatrix m = new ColorMatrix();
		m.setSaturation(level);
		filter = new ColorMatrixColorFilter(m);
	}

	/** A filter that multiplies each channel by contrast and adds brightness (of 255). */
	public void SetColorFilter(float contrast, float brightness) {
		float b = brightness * 255f;
		filter = new ColorMatrixColorFilter(new float[]{
				contrast, 0, 0, 0, b,
				0, contrast, 0, 0, b,
				0, 0, contrast, 0, b,
				0, 0, 0, 1, 0});
	}

	public void RestoreColorFilter() {
		filter = null;
	}

	public ColorMatrixColorFilter getColorFilter() {
		return filter;
	}
}
