/*
 * Fills rectangles or closed paths with a pattern paint built by ColorMath.createPaint from
 * background, fillMode and foreground. The host's Android context is needed to build that paint.
 * Each draw builds a fresh paint and applies a color filter, and any failure is caught so nothing
 * is drawn.
 */
package app.drawing.shape;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import app.drawing.graphics.ColorMath;
import app.graphics.PageCanvas;
import app.document.util.AndroidHost;

/**
 * 图案填充。由图案和对应的前景色与背景色构成。
 */
public class PatternFill extends Fill {
	/**
	 * Supplies the Context passed to ColorMath.createPaint on each draw.
	 */
	private AndroidHost fillSource = null;
	/**
	 * 图案。
	 */
	public int fillMode = 0;
	/**
	 * 前景色。
	 */
	public int foreground = 0;
	/**
	 * 背景色。
	 */
	public int background = Color.WHITE;

	public PatternFill(AndroidHost source) {
		fillSource = source;
	}

	/**
	 * 绘制矩形区域。
	 * @param canvas 底层画布。
	 * @param frame 矩形区域。
	 */
	@Override
	public void draw(PageCanvas canvas, RectF frame) {
		try {
			// The paint is rebuilt on every call, so changes to the public fields show up at the
			// next draw.
			Paint painter = ColorMath.createPaint(background, fillMode, foreground, fillSource.getContext());
			if (painter != null && canvas.colorFilter != null)
				painter.setColorFilter(canvas.colorFilter);
			canvas.drawRect(frame, painter);
		} catch (Exception e) {
			String message = "TxPatternFill draw exception:" + e.toString();
		}
	}

	/**
	 * 绘制封闭图形。
	 * @param canvas 底层画布。
	 * @param frame 矩形区域。
	 * @param closed 封闭图形。
	 */
	@Override
	public void draw(PageCanvas canvas, RectF frame, Path closed) {
		try {
			Paint painter = ColorMath.createPaint(background, fillMode, foreground, fillSource.getContext());
			if (painter != null && canvas.colorFilter != null)
				painter.setColorFilter(canvas.colorFilter);
			// Only the closed path is filled; frame is not used here.
			canvas.drawPath(closed, painter);
		} catch (Exception e) {
			String message = "TxPatternFill draw exception:" + e.toString();
		}
	}

	/**
	 * 绘制封闭图形，颜色过滤器由参数和画布的过滤器决定。
	 * @param canvas 底层画布。
	 * @param frame 矩形区域。
	 * @param closed 封闭图形。
	 * @param transparent 用于取得颜色过滤器的参数。
	 */
	@Override
	public void draw(PageCanvas canvas, RectF frame, Path closed,int transparent) {
		try {
			Paint painter = ColorMath.createPaint(background, fillMode, foreground, fillSource.getContext());
			// The filter comes from getColorFiter, combining transparent with the canvas filter;
			// the canvas filter is applied only through this result.
			ColorFilter hiliteFilter=getColorFiter(transparent, canvas.colorFilter);
			if(hiliteFilter!=null)
				painter.setColorFilter(hiliteFilter);
			canvas.drawPath(closed, painter);
		} catch (Exception e) {
			String message = "TxPatternFill draw exception:" + e.toString();
		}
	}
}
