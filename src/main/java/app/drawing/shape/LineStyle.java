/*
 * Turns stroke settings into an Android Paint and uses it to draw lines, paths, rectangles and
 * shapes with arrowheads. getPaint combines width, cap, join flags and the effect from
 * buildPathEffect, and returns null when fill is absent or marked noFill; every draw method then
 * draws nothing. Each draw method wraps its work in canvas save and restore and copies the canvas
 * color filter onto the paint. drawLine and drawPath replace the path effect with the DashStyle
 * intervals when dash is set.
 */
package app.drawing.shape;

import android.graphics.ComposePathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;
import app.drawing.vector.line.LineEnd;
import app.graphics.PageCanvas;
import app.xml.writer.XmlWriter;

/**
 * 线条样式。线条头尾箭头类型，线条粗细，线条虚线样式（实线，点线，虚线），线条复合线样式。
 */
public class LineStyle {
	/**
	 * 箭头头样式。null代表没有。
	 */
	public LineEnd headEnd = null;
	/**
	 * 箭头尾样式。null代表没有。
	 */
	public LineEnd tailEnd = null;
	/**
	 * 线宽。
	 */
	public float width = 1.0f;
	/**
	 * 线条端点样式。
	 */
	public Paint.Cap cap = Paint.Cap.BUTT;
	/**
	 * 圆角连接。
	 */
	public boolean roundJoin = false;
	/**
	 * 平角连接。
	 */
	public boolean bevelJoin = false;
	/**
	 * 尖角连接。
	 */
	public boolean miterJoin = false;
	/**
	 * 尖角连接的尖角参数限制。
	 */
	public float miterLimit = 1;
	/**
	 * 虚线。
	 */
	public DashStyle dash;
	/**
	 * 预制虚线名称。
	 */
	public String dashPreset = null;
	public SolidFill fill = null;
	/**
	 * 样式缓存。
	 */
	private Paint cachedPaint = null;
	/**
	 * 复合线样式。
	 */
	public String compound = null;
	public float offset = 0;

	/**
	 * 根据预制虚线名称，线宽，复合线样式构造虚线效果。
	 * @return 虚线效果，null代表没有虚线。
	 */
	private PathEffect buildPathEffect() {
		// effect receives the compound-line stamp and dvEffect the preset dash pattern; the two
		// are merged at the end.
		PathEffect effect = null;
		PathEffect dvEffect = null;
		float intervals[] = null;
		if (dashPreset != null) {
			if (dashPreset.equalsIgnoreCase("dot"))
				;
			else if (dashPreset.equalsIgnoreCase("dash")) {
				// Preset intervals scale with width so the pattern keeps its proportions; for
				// example "dash" at width 2 gives {6, 8}, meaning 6 drawn and 8 skipped. Unknown
				// names, and "dot", "sysDashDot" and "sysDashDotDot", leave intervals null, so no
				// dash effect is made.
				intervals = new float[] { 3.0f * width, 4.0f * width };
			} else if (dashPreset.equalsIgnoreCase("shortDash")) {
				intervals = new float[] { 1.0f * width, 4.0f * width };
			} else if (dashPreset.equalsIgnoreCase("hyphen")) {
				intervals = new float[] { 4.0f * width, 1.0f * width };
			} else if (dashPreset.equalsIgnoreCase("lgDash")) {
				intervals = new float[] { 8.0f * width, 3.0f * width };
			} else if (dashPreset.equalsIgnoreCase("dashDot")) {
				// The four entries alternate drawn and skipped lengths: a 4w dash, a 3w gap, a 1w
				// dot and a 3w gap.
				intervals = new float[] { 4.0f * width, 3.0f * width, 1.0f * width, 3.0f * width };
			} else if (dashPreset.equalsIgnoreCase("lgDashDot")) {
				intervals = new float[] { 8.0f * width, 3.0f * width, 1.0f * width, 3.0f * width };
			} else if (dashPreset.equalsIgnoreCase("shortDashDot")) {
				intervals = new float[] { 1.0f * width, 3.0f * width, 1.0f * width, 3.0f * width };
			} else if (dashPreset.equalsIgnoreCase("lgDashDotDot")) {
				intervals = new float[] { 8.0f * width, 3.0f * width, 1.0f * width, 3.0f * width, 1.0f * width, 3.0f * width };
			} else if (dashPreset.equalsIgnoreCase("shortDashDotDot")) {
				intervals = new float[] { 1.0f * width, 3.0f * width, 1.0f * width, 3.0f * width, 1.0f * width, 3.0f * width };
			} else if (dashPreset.equalsIgnoreCase("sysDash")) {
				intervals = new float[] { 2.0f * width, 2.0f * width };
			} else if (dashPreset.equalsIgnoreCase("sysDot")) {
				intervals = new float[] { 1.0f * width, 1.0f * width };
			} else if (dashPreset.equalsIgnoreCase("sysDashDot")) {
			} else if (dashPreset.equalsIgnoreCase("sysDashDotDot")) {
			}
			if (intervals != null)
				dvEffect = new DashPathEffect(intervals, 0);
		}
		if (compound != null) {
			// The path is a stamp one unit long along the line, with y measured across it.
			// PathDashPathEffect with advance 1 repeats it every unit, and MORPH bends it to
			// follow curves.
			Path path = new Path();
			if (compound.equalsIgnoreCase("dbl")) {
				// For width 6, per is 2, giving bands from -1 to -3 and from 1 to 3. That makes
				// two 2-wide strips around a 2-wide gap, with outer edges at ±w/2.
				float per = width / 3.0f;
				path.moveTo(0, -per / 2.0f);
				path.lineTo(0, -per * 1.5f);
				path.lineTo(1, -per * 1.5f);
				path.lineTo(1, -per / 2.0f);

				path.moveTo(0, per / 2.0f);
				path.lineTo(0, per * 1.5f);
				path.lineTo(1, per * 1.5f);
				path.lineTo(1, per / 2.0f);
			} else if (compound.equalsIgnoreCase("thinThick")) {
				// For width 5, per is 1, giving a thin band from -1.5 to -2.5 and a thick band
				// from -0.5 to 2.5. Together they span ±w/2.
				float per = width / 5.0f;
				path.moveTo(0, -per * 1 - per / 2);
				path.lineTo(0, -per * 2 - per / 2);
				path.lineTo(1, -per * 2 - per / 2);
				path.lineTo(1, -per * 1 - per / 2);

				path.moveTo(0, -per / 2);
				path.lineTo(0, per * 2 + per / 2);
				path.lineTo(1, per * 2 + per / 2);
				path.lineTo(1, -per / 2);
			} else if (compound.equalsIgnoreCase("thickThin")) {
				// Mirror of thinThick for width 5: the thin band runs from 1.5 to 2.5 and the
				// thick band from 0.5 to -2.5.
				float per = width / 5.0f;
				path.moveTo(0, per * 1 + per / 2);
				path.lineTo(0, per * 2 + per / 2);
				path.lineTo(1, per * 2 + per / 2);
				path.lineTo(1, per * 1 + per / 2);

				path.moveTo(0, per / 2);
				path.lineTo(0, -per * 2 - per / 2);
				path.lineTo(1, -per * 2 - per / 2);
				path.lineTo(1, per / 2);
			} else if (compound.equalsIgnoreCase("tri")) {
				// For width 6, per is 1, giving bands from 2 to 3, from -1 to 1 and from -2 to -3.
				// That is a thin strip, a double-width middle strip and another thin strip, all
				// within ±w/2.
				float per = width / 6.0f;
				path.moveTo(0, per * 2);
				path.lineTo(0, per * 3);
				path.lineTo(1, per * 3);
				path.lineTo(1, per * 2);

				path.moveTo(0, per * 1);
				path.lineTo(0, -per * 1);
				path.lineTo(1, -per * 1);
				path.lineTo(1, per * 1);

				path.moveTo(0, -per * 2);
				path.lineTo(0, -per * 3);
				path.lineTo(1, -per * 3);
				path.lineTo(1, -per * 2);
			} else {
				// Unrecognised compound names add no compound effect.
				path = null;
			}
			if (path != null) {
				effect = new PathDashPathEffect(path, 1, 0, PathDashPathEffect.Style.MORPH);
			}
		}
		if (effect != null && dvEffect != null) {
			// ComposePathEffect applies its second argument first. The dash pattern cuts the line,
			// and then the compound stamp is laid along each dash.
			effect = new ComposePathEffect(effect, dvEffect);
		} else if (dvEffect != null) {
			effect = dvEffect;
		}
		return effect;
	}

	/**
	 * 创建用于绘制箭头的画笔。
	 * @return 画笔对象，没有可见颜色时为null。
	 */
	private Paint createFillPaint() {
		// Built like getPaint but with no path effect, so arrowheads stay solid on dashed or
		// compound lines. It returns null under the same fill condition.
		Paint painter = new Paint();
		painter.setStyle(Paint.Style.STROKE);
		painter.setAntiAlias(true);
		painter.setStrokeWidth(width);
		painter.setStrokeCap(cap);
		// The join flags are checked in order, so a later true flag wins: miter overrides bevel,
		// and bevel overrides round.
		if (roundJoin) {
			painter.setStrokeJoin(Paint.Join.ROUND);
		}
		if (bevelJoin) {
			painter.setStrokeJoin(Paint.Join.BEVEL);
		}
		if (miterJoin) {
			painter.setStrokeJoin(Paint.Join.MITER);
			painter.setStrokeMiter(miterLimit);
		}
		if (fill != null && !fill.noFill) {
			painter.setColor(fill.color);
			return painter;
		}
		return null;
	}

	/**
	 * 按照直线样式绘制一条直线。
	 * @param canvas 画布对象。
	 * @param from 起点坐标，0，0是画布的左上角。
	 * @param to 终点坐标，0，0是画布的左上角。
	 */
	public void drawLine(PageCanvas canvas, PointF from, PointF to) {
		// DashStyle.none suppresses the line completely.
		if (dash != null && dash == DashStyle.none)
			return;
		canvas.save();
		try {
			Path path = new Path();
			Paint painter = getPaint();
			if (painter != null) {
				if (canvas.colorFilter != null)
					painter.setColorFilter(canvas.colorFilter);
				path.moveTo(from.x, from.y);
				path.lineTo(to.x, to.y);
				if (dash != null) {
					// The DashStyle intervals replace any preset or compound effect set by
					// getPaint, and they are not multiplied by width.
					DashPathEffect eff = new DashPathEffect(dash.dashes, 0);
					painter.setPathEffect(eff);
				}
				canvas.drawPath(path, painter);
			}
		} catch (Exception e) {
			String message = "TxLn draw exception:" + e.toString();
		}
		canvas.restore();
	}

	/**
	 * 线宽。
	 * @return 线宽值，不大于1时返回0。
	 */
	public float getWidth() {
		// Widths at or below 1 count as 0; for example 0.75 gives 0, 1 gives 0 and 1.5 gives 1.5.
		return width > 1 ? width : 0;
	}

	/**
	 * 获取线条样式的画笔。画笔中包括线宽，虚线效果，画笔颜色。
	 * @return 画笔对象，可用于Canvas绘制命令；没有可见颜色时为null。
	 */
	public Paint getPaint() {
		// Returns cachedPaint when it is set; otherwise it builds a new Paint from the current
		// fields on each call.
		if (cachedPaint != null)
			return cachedPaint;
		Paint painter = new Paint();
		painter.setStyle(Paint.Style.STROKE);
		painter.setAntiAlias(true);
		painter.setStrokeWidth(width);
		painter.setStrokeCap(cap);
		if (roundJoin) {
			painter.setStrokeJoin(Paint.Join.ROUND);
		}
		if (bevelJoin) {
			painter.setStrokeJoin(Paint.Join.BEVEL);
		}
		if (miterJoin) {
			painter.setStrokeJoin(Paint.Join.MITER);
			painter.setStrokeMiter(miterLimit);
		}
		PathEffect eff = buildPathEffect();
		if (eff != null)
			painter.setPathEffect(eff);
		// The stroke color comes only from fill.color.
		if (fill != null && !fill.noFill) {
			painter.setColor(fill.color);
			return painter;
		}
		return null;
	}

	public boolean hasNoDash() {
		// True only for DashStyle.none; the default null dash gives false.
		return dash != null && dash == DashStyle.none;
	}

	/**
	 * 克隆当前对象并返回。
	 * @return 克隆对象。
	 */
	@Override
	public LineStyle clone() {
		// Arrow ends and fill are cloned, the Paint is copied with the Paint(Paint) constructor,
		// and the dash enum constant is shared.
		LineStyle dup = new LineStyle();
		dup.headEnd = headEnd == null ? null : headEnd.clone();
		dup.tailEnd = tailEnd == null ? null : tailEnd.clone();
		dup.dash = dash;
		dup.width = width;
		dup.cap = cap;
		dup.roundJoin = roundJoin;
		dup.bevelJoin = bevelJoin;
		dup.miterJoin = miterJoin;
		dup.miterLimit = miterLimit;
		dup.dashPreset = dashPreset;
		dup.fill = fill == null ? null : fill.clone();
		dup.cachedPaint = cachedPaint != null ? new Paint(cachedPaint) : null;
		dup.compound = compound;
		dup.offset = offset;
		return dup;
	}

	/**
	 * 用本线条风格绘制路径。
	 * @param canvas 画布对象。
	 * @param path 路径对象。
	 */
	public void drawPath(PageCanvas canvas, Path path) {
		// Draws the given path with the same color-filter and DashStyle handling as drawLine.
		canvas.save();
		try {
			Paint painter = getPaint();
			if (painter != null) {
				if (canvas.colorFilter != null)
					painter.setColorFilter(canvas.colorFilter);
				if (dash != null) {
					DashPathEffect eff = new DashPathEffect(dash.dashes, 0);
					painter.setPathEffect(eff);
				}
				canvas.drawPath(path, painter);
			}
		} catch (Exception e) {
			String message = "TxLn draw exception:" + e.toString();
		}
		canvas.restore();
	}

	/**
	 * 绘制用该线条风格的形状，包括头尾箭头。
	 * @param canvas 画布对象。
	 * @param style 形状样式。
	 */
	public void drawShape(PageCanvas canvas, ShapeStyle style) {
		if (style == null)
			return;
		canvas.save();
		try {
			Paint painter = getPaint();
			if (painter != null) {
				if (canvas.colorFilter != null)
					painter.setColorFilter(canvas.colorFilter);
				// The outline comes from the style's path. Arrowheads follow, each drawn only when
				// its end point exists.
				Path path = style.getPath();
				if (path != null) {
					canvas.drawPath(path, painter);
				}
				// painter is reset so that each arrowhead gets its own paint from createFillPaint,
				// free of the line's dash effect.
				painter = null;
				if (headEnd != null && style.startPoint != null) {
					painter = createFillPaint();
					if (painter != null && canvas.colorFilter != null)
						painter.setColorFilter(canvas.colorFilter);
					headEnd.draw(canvas, style.startPoint, style.startX, painter);
				}
				if (tailEnd != null && style.endPoint != null) {
					painter = createFillPaint();
					if (painter != null && canvas.colorFilter != null)
						painter.setColorFilter(canvas.colorFilter);
					tailEnd.draw(canvas, style.endPoint, style.endX, painter);
				}
			}
		} catch (Exception e) {
			String message = "TxLn draw exception:" + e.toString();
		}
		canvas.restore();
	}

	/**
	 * 绘制矩形。
	 * @param canvas 画布对象。
	 * @param rect 矩形区域，0，0是画布左上角。
	 */
	public void drawRect(PageCanvas canvas, RectF rect) {
		canvas.save();
		try {
			Paint painter = getPaint();
			if (painter != null) {
				if (canvas.colorFilter != null) {
					painter.setColorFilter(canvas.colorFilter);
					canvas.drawRect(rect, painter);
					// The filter is removed after drawing, so the paint object is left without the
					// canvas filter.
					painter.setColorFilter(null);
				} else
					canvas.drawRect(rect, painter);
			}
		} catch (Exception e) {
			String message = "TxLn draw exception:" + e.toString();
		}
		canvas.restore();
	}

	/**
	 * 布局路径时预先构造画笔。
	 * @param path 路径对象。
	 */
	public void layoutPath(Path path) {
		try {
			// The layout methods only build the paint ahead of drawing; the result is discarded
			// and exceptions are caught.
			Paint painter = getPaint();
			if (painter != null) {
			}
		} catch (Exception e) {
			String message = "TxLn layout exception:" + e.toString();
		}
	}

	/**
	 * 布局形状时预先构造画笔。
	 * @param style 形状样式。
	 */
	public void layoutShape(ShapeStyle style) {
		if (style == null)
			return;
		try {
			Paint painter = getPaint();
			if (painter != null) {
			}
		} catch (Exception e) {
			String message = "TxLn layout exception:" + e.toString();
		}
	}

	public void clearCache() {
		// Makes the next getPaint call rebuild the paint from the current fields.
		cachedPaint = null;
	}

	/**
	 * 布局矩形时预先构造画笔。
	 * @param rect 矩形区域。
	 */
	public void layoutRect(RectF rect) {
		try {
			Paint painter = getPaint();
			if (painter != null) {
			}
		} catch (Exception e) {
			String message = "TxLn layout exception:" + e.toString();
		}
	}

	/**
	 * 虚线类型。
	 */
	public enum DashStyle {
		/**
		 * 小间距虚线。
		 */
		dashSmallGap(new float[] { 4.0f, 1.0f }),
		/**
		 * 点线。
		 */
		dotted(new float[] { 2.0f, 2.0f }),
		/**
		 * 不绘制线条。
		 */
		none(null);

		/**
		 * 虚线参数。
		 */
		float dashes[];

		/**
		 * 构造函数。
		 * @param dashes 虚线参数。
		 */
		DashStyle(float[] dashes) {
			// These lengths are absolute; for example, dotted draws 2 and skips 2 whatever the
			// width.
			this.dashes = dashes;
		}
	}

	public void attachTo(XmlWriter writer) {
	}
}
