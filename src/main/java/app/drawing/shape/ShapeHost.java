package app.drawing.shape;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.RectF;
import app.graphics.PageCanvas;
import app.drawing.ink.PathSegment;

/**
 * 形状控制器。
 */
public abstract class ShapeHost {
	/**
	 * 布局信息。
	 */
	public ShapeLayout layout = new ShapeLayout();

	/**
	 * 执行刷新操作，即以true调用setActive()。
	 */
	public void refresh() {
		// Subclasses that override setActive get refresh behavior through it.
		setActive(true);
	}

	/**
	 * 设置控制器是否处于活动状态。默认不做任何事。
	 * @param active 是否活动。
	 */
	public void setActive(boolean active) {
	}

	/**
	 * 绘制一个子对象。
	 * @param canvas 显示画布。
	 * @param shape 子对象。
	 *  */
	public abstract void drawChild(PageCanvas canvas, Shape2 shape);

	/**
	 * 获取控制器的根填充样式。
	 * @return 填充样式。
	 */
	public abstract Fill getRoot();

	/**
	 * 该控制器的层次。
	 * @return 层次值，默认为0。
	 */
	public int getOrder() {
		return 0;
	}

	/**
	 * 旋转角度。
	 * @return 角度值。
	 */
	public abstract float getRotation();

	/**
	 * 高度。
	 * @return 高度，默认为0。
	 */
	public float getHeight() {
		// The base class has no size, so subclasses must override this to report a height.
		return 0;
	}

	/**
	 * 获取用户界面的活动窗口。
	 * @return 活动窗口对象。
	 */
	public abstract Activity getActivity();

	/**
	 * 注册事件控制器。默认不做任何事。
	 * @param host 控制器父对象。
	 */
	public void onAttach(Object host) {
	}

	/**
	 * 原生界面上的控制对象。
	 * @return 控制对象。
	 */
	public abstract Object getData();

	/**
	 * 上层对象的控制类型。
	 * @return 类型值。
	 */
	public abstract int getKind();

	/**
	 * 该控制对象是否是隐藏的。
	 * @return true代表隐藏。
	 */
	public abstract boolean isHidden();

	/**
	 * 控制对象是否被选中。
	 * @return true代表该对象被选中。
	 */
	public abstract boolean isSelected();

	/**
	 * 控制对象是否可编辑。
	 * @return 默认为false。
	 */
	public boolean isEditable() { return false; }

	/**
	 * 控制对象是否可见。
	 * @return true代表可见。
	 */
	public abstract boolean isVisible();

	/**
	 * 是否对内容进行保护。
	 * @return true代表需要禁止用户编辑。
	 */
	public abstract boolean isLocked();

	/**
	 * 添加一个子对象之后。
	 * @param shape 新添加的子对象。
	 * @param pos 插入位置。
	 */
	public void onChildAdded(Shape2 shape, int pos) {
	}

	/**
	 * 移动一个子对象到另一个位置。
	 * @param shape 移动的子对象。
	 * @param from 起点位置。
	 * @param to 终点位置。
	 */
	public void onChildMoved(Shape2 shape, int from, int to) {
	}

	/**
	 * 映射控制器中的一个坐标点到子对象中。
	 * @param point 上层坐标点。
	 * @param output 映射区域。
	 * @return 映射后的点，默认为null。
	 */
	public PointF mapPoint(Object point,RectF output) {
		return null;
	}

	/**
	 * 手动勾画一段路径。
	 * @param point 路径来源。
	 * @param offset 附加参数。
	 * @return 路径段。
	 */
	public abstract PathSegment[] getSegments(PathSource point, Object offset);

	public void onIndexChanged(int index) {
	}
	/**
	 * 子对象是否可见。
	 * @param shape 被检测的子对象。
	 * @param isBackground 附加参数。
	 * @return true代表可见。
	 */
	public abstract boolean isVisibleAt(Shape2 shape, int isBackground);
}
