/*
 * Draws a picture from its BlipFill, optionally clipped to the outlines of an attached text frame,
 * and writes it as XML through a picture node. draw renders the text frame, then the layout
 * bounds, then the picture within clip paths taken from the frame's styles. attach, updateHost and
 * getFill defer to the text frame when one exists. writeTo refreshes an existing node's layout,
 * and otherwise asks master to create one.
 */
package app.drawing.shape;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;

import java.util.List;
import app.graphics.PageCanvas;
import app.xml.writer.XmlWriter;
import app.drawing.document.node.PictureNode;
import app.drawing.shape.PictureFactory.PicType;

/**
 * 图片形状。
 */
public class PictureShape extends Shape2 {
	/**
	 * 图片内容。
	 */
	public BlipFill picFill = null;
	/**
	 * 文字内容框，其路径也用于裁剪图片。
	 */
	public TextFrame textFrame;
	/**
	 * 图片创建的容器类型。
	 */
	private PicType picType = PicType.PIC_TYPE_INLINE;

	public PictureShape() {
	}

	public PictureShape(PicType type) {
		picType = type;
	}

	/**
	 * 用当前布局更新已有的图片节点。
	 */
	private void updateContent() {
		if (node != null) {
			// node is assumed to be a PictureNode here.
			PictureNode pic=(PictureNode)node;
			pic.setLayout(getCurrentBounds());
		}
	}

	/**
	 * 命中测试。确定是否有目标形状在命中范围内。
	 * @param x X轴坐标，0，0是该对象自身所在坐标系的左上角。
	 * @param y Y轴坐标，0，0是该对象自身所在坐标系的左上角。
	 * @return 命中的子对象。
	 */
	@Override
	public Shape2 hitTest(float x, float y) {
		// A plain rectangle test on the slide bounds that ignores any clip path.
		RectF rect = getBoundsInSlide();
		if (rect.contains(x, y)) {
			return this;
		}
		return null;
	}

	/**
	 * 获取图片。
	 * @param bounds 图片的显示区域。
	 * @return 图片对象，没有图片内容时为null。
	 */
	@Override
	public Bitmap getPicture(RectF bounds) {
		if (picFill != null)
			return picFill.loadPicture(bounds, new PageCanvas(null));
		return null;
	}

	/**
	 * 绘制图片形状。
	 * @param canvas 内容显示和打印的输出画布。
	 */
	@Override
	public void draw(PageCanvas canvas) {
		if (hidden)
			return;
		if(textFrame!=null)
			textFrame.draw(canvas);
		// The text frame is drawn first, outside this save, so the picture is painted over it.
		canvas.save();
		try {
			ShapeLayout bounds=getCurrentBounds();
			bounds.draw(canvas);
			RectF clip = null;
			// 按文字框的路径裁剪图片
			if(textFrame!=null) {
				List<ShapeStyle> shapes=textFrame.getStyles();
				if(shapes!=null) {
					int count=shapes.size();
					if (count > 0)
						clip = new RectF();
					for (int i = 0; i < count; i++) {
						Path path = shapes.get(i).getPath();
						if (path != null) {
							RectF item = new RectF();
							path.computeBounds(item, false);
							clip.union(item);
							if(i==0) {
								// The first path starts the clip. Below API 28 later paths are
								// unioned into it; from API 28 only the first path clips.
								if (Build.VERSION.SDK_INT < 28)
									canvas.clipPath(path, Region.Op.REPLACE);
								else
									canvas.clipPath(path);
							}
							else {
								if(Build.VERSION.SDK_INT<28)
									canvas.clipPath(path, Region.Op.UNION);
							}
						}
					}
				}
			}			
			// The box starts at the origin, and its size is the layout size multiplied by scale.
			RectF box = new RectF(0, 0, bounds.width * scale, bounds.height * scale);
			if (picFill != null) {
				if(clip==null)
					picFill.draw(canvas, box);
				else
					picFill.drawWithRect(canvas, box,clip);
			}
		} catch (Exception e) {
			String message = "TxPicShape draw exception:" + e.toString();
		}
		canvas.restore();
	}

	/**
	 * 注册事件控制器。
	 * @param host 控制器父对象。
	 * @param init 注册参数。
	 */
	@Override
	public void attach(ShapeHost host, boolean init) {
		super.attach(host,init);
		if(textFrame!=null)
			textFrame.attach(host, init);
	}
	/**
	 * 更新控制器对象，同时更新文字内容框。
	 * @param host 控制器父对象。
	 * @param order 形状的层次值。
	 * @param index 在当前层次的位置编号。
	 * @return 任一更新成功则返回true。
	 */
	@Override
	public boolean updateHost(ShapeHost host, int order, int index) {
		// init runs before the superclass update. The result is true if either the shape or the
		// text frame reports an update.
		init(host, order, index);
		boolean ret = super.updateHost(host, order, index);
		if(textFrame!=null)
			ret|=textFrame.updateHost(host,order,index);
		return ret;
	}
	/**
	 * 获取该形状中有效的填充信息。
	 * 有文字内容框时取其填充；图片使用组填充时取父对象的填充。
	 * @param host 控制器。
	 * @return 有效的填充样式。
	 */
	@Override
	public Fill getFill(ShapeHost host) {
		// The text frame's fill takes priority; a group-fill picture defers to its parent.
		if(textFrame!=null)
			return textFrame.getFill(host);
		else if (picFill != null) {
			if (picFill.isGrpFill && parent != null)
				return parent.getFill(host);
			else
				return picFill;
		} else
			return null;
	}

	/**
	 * 写入图片对应的XML内容。
	 * @param writer XML写入对象
	 */
	@Override
	public void writeTo(XmlWriter writer) {
		updateContent();
		if(master==null)
			return;
		if(node==null) {
			// This branch reads picFill.imagePath, so picFill must be set when a new node is
			// created.
			PictureNode pic=(PictureNode)master.createPicture(hyperlink,picFill.imagePath,picType);
			if(pic!=null) {
				pic.setLayout(getCurrentBounds());
				pic.write(writer);
			}
		}
	}
}
