package app.drawing.shape;

import android.graphics.RectF;
import app.graphics.PageCanvas;

/**
 * 形状管理器。
 */
public class ShapeHolder {
	/**
	 * 所有者。
	 */
	public Object owner;
	/**
	 * 形状对象。
	 */
	public Shape2 shape;
	/**
	 * 形状对象编号。
	 */
	public int index;

	/**
	 * index is not set here and keeps its default of 0.
	 */
	public ShapeHolder(Object owner, Shape2 shape) {
		this.owner = owner;
		this.shape = shape;
	}

	/**
	 * 绘制形状对象。
	 * @param canvas 视图画布。
	 */
	public void draw(PageCanvas canvas) {
		// Save and restore keep any transform or clip set by the shape from reaching later
		// drawing.
		canvas.save();
		if (shape != null)
			shape.draw(canvas);
		canvas.restore();
	}

	/**
	 * 获取当前形状对象的边界。
	 * @return 形状对象对应的矩形，没有形状时为null。
	 */
	public RectF getBounds() {
		if (shape != null)
			return shape.getBounds();
		return null;
	}

	/**
	 * 命中测试。确定是否有目标形状在命中范围内。
	 * @param x X轴坐标。
	 * @param y Y轴坐标。
	 * @return 目标形状。
	 */
	public Shape2 hitTest(float x, float y) {
		if (shape != null)
			return shape.hitTest(x, y);
		return null;
	}
}
