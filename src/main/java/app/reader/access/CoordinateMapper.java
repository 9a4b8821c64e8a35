/*
 * Converts between a Layer's logical document coordinates and a PageView's view coordinates, and
 * maps touch points to a page and a position within it. Both axes use one scale: page scale times
 * view width over the widest logical page width. The raw methods only multiply or divide by that
 * scale, while the others also add or remove the layer's left offset always and its top offset
 * only when the reader isn't auto-scrolling. The clip and clamp methods change a given RectF in
 * place to keep it within the layer's scaled extent.
 */
package app.reader.access;

import android.graphics.PointF;
import android.graphics.RectF;

import app.reader.PageView;
import app.reader.ReaderView;
import app.doc.shape.Layer;

/**
 * 逻辑坐标与视图坐标之间的转换
 */
public class CoordinateMapper {
    private PageView pageView;
    /**
     * 用于判断是否自动滚屏
     */
    private ReaderView reader;

    /**
     * @param reader
     * @param pageView
     */
    public CoordinateMapper(ReaderView reader, PageView pageView) {
        this.reader = reader;
        this.pageView = pageView;
    }

    public PageView getSettings() {
        return pageView;
    }

    /**
     * 获取Y轴比例，与X轴比例相同
     *
     * @param block
     * @return
     */
    public float getScaleY(Layer block) {
        return getScale(block);
    }

    /**
     * 右边超出图层宽度时按比例裁剪
     */
    public void clipRight(Layer block, RectF rectF) {
        if (block == null || rectF == null) {
            return;
        }
        // The height-to-width ratio is taken before any change, so the bottom is cut back in
        // proportion: a 100×50 rect whose right edge is 20 past the limit loses 10 from its
        // bottom.
        float widthHeightRate = rectF.height() / rectF.width();
        float maxViewXPos = toViewXRaw(block, block.getWidth() - block.getLeft());
        if (maxViewXPos < rectF.right) {
            float right = rectF.right;
            rectF.bottom -= (right - maxViewXPos) * widthHeightRate;
            rectF.right = maxViewXPos;
        }
    }

    public RectF toViewRect(Layer block, RectF docRect) {
        RectF result = null;
        if (docRect != null) {
            result = new RectF();
            // Shifts each edge by the layer offsets without applying the scale; toViewRectScaled
            // adds the scaling. A null docRect gives null.
            result.left = addOffsetX(block, docRect.left);
            result.right = addOffsetX(block, docRect.right);
            result.top = addOffsetY(block, docRect.top);
            result.bottom = addOffsetY(block, docRect.bottom);
        }
        return result;
    }

    public float toViewXRaw(Layer block, float x) {
        return getScale(block) * x;
    }

    public float toViewYRaw(Layer block, float y) {
        return getScaleY(block) * y;
    }

    public RectF toLogicalRect(Layer block, RectF rect) {
        return new RectF(toLogicalX(block, rect.left), toLogicalY(block, rect.top), toLogicalX(block, rect.right),
                toLogicalY(block, rect.bottom));
    }

    public float toLogicalXRaw(Layer block, float x) {
        return x / getScale(block);
    }

    /**
     * 非自动滚屏时减去图层的上边偏移
     */
    public float toLogicalY(Layer block, float y) {
        float translateY = 0f;
        // The top offset is removed only when not auto-scrolling and the block is present. With
        // scale 2, y 300 and top 50 the result is 300 / 2 - 50 = 100.
        if (reader.isAutoScroll() == false && block != null) {
            translateY = block.getTop();
        }
        return toLogicalYRaw(block, y) - translateY;
    }

    public float toLogicalYRaw(Layer block, float y) {
        return y / getScaleY(block);
    }

    public float getScale(Layer block) {
        // The block argument doesn't affect the result. For example, page scale 1.5, view width
        // 1080 and widest page 540 give 1.5 × 1080 / 540 = 3.
        return pageView.getScale() * pageView.getViewWidth() / pageView.getMaxLogicPageWidth();
    }

    public PointF toLogicalPointRaw(Layer block, PointF point) {
        return new PointF(toLogicalXRaw(block, point.x), toLogicalYRaw(block, point.y));
    }

    /**
     * @param rectF
     * @return
     */
    public RectF toViewRectScaled(Layer block, RectF rectF) {
        // The shift comes first and the scaling second, so the offsets are scaled too: x 10 with
        // left 5 at scale 2 gives 30.
        return scaleRectToView(block, toViewRect(block, rectF));
    }

    public RectF scaleRectToView(Layer block, RectF viewRect) {
        RectF scaledRect = null;
        if (viewRect != null) {
            scaledRect = new RectF();
            scaledRect.left = toViewXRaw(block, viewRect.left);
            scaledRect.right = toViewXRaw(block, viewRect.right);
            scaledRect.top = toViewYRaw(block, viewRect.top);
            scaledRect.bottom = toViewYRaw(block, viewRect.bottom);
        }
        return scaledRect;
    }

    public RectF toLogicalRectRaw(Layer block, RectF rectF) {
        return new RectF(toLogicalXRaw(block, rectF.left), toLogicalYRaw(block, rectF.top),
                toLogicalYRaw(block, rectF.right), toLogicalYRaw(block, rectF.bottom));
    }

    public PointF toLogicalPoint(Layer block, PointF point) {
        return new PointF(toLogicalX(block, point.x), toLogicalY(block, point.y));
    }

    /**
     * 把右下角限制在图层范围内
     *
     * @param block
     * @param blockRect
     */
    public void clampRect(Layer block, RectF blockRect) {
        if (block == null || blockRect == null) {
            return;
        }

        // Each edge is raised to at least the scaled start of the layer and then lowered to at
        // most its scaled end. Because the min runs second, the upper bound wins if the two bounds
        // cross.
        blockRect.bottom = Math.max(blockRect.bottom, toViewYRaw(block, block.getTop()));
        blockRect.bottom = Math.min(blockRect.bottom, toViewYRaw(block, block.getHeight() - block.getTop()));
        blockRect.right = Math.max(blockRect.right, toViewXRaw(block, block.getLeft()));
        blockRect.right = Math.min(blockRect.right, toViewXRaw(block, block.getWidth() - block.getLeft()));
    }

    /**
     * 减去图层的左边偏移
     *
     * @param x
     * @return 逻辑 x 坐标
     */
    public float toLogicalX(Layer block, float x) {
        float translateX = 0f;
        if (block != null) {
            translateX = block.getLeft();
        }
        // The inverse of toViewX: with scale 2 and left 5, x 10 maps to view 30, and 30 / 2 - 5
        // gives back 10.
        return toLogicalXRaw(block, x) - translateX;
    }

    /**
     * 底边超出图层高度时按比例裁剪
     *
     * @param block
     * @param blockRect
     */
    public void clipBottom(Layer block, RectF blockRect) {
        if (block == null || blockRect == null) {
            return;
        }

        float viewWidth = blockRect.width();
        // Width over height, taken before clipping: a 100×50 rect whose bottom is 10 past the
        // limit loses 10 × 2 = 20 from its right.
        float heightWidthRate = viewWidth / blockRect.height();
        float maxViewYPos = toViewYRaw(block, block.getHeight() - block.getTop());
        if (maxViewYPos < blockRect.bottom) {
            float bottom = blockRect.bottom;
            blockRect.bottom = maxViewYPos;
            blockRect.right -= (bottom - maxViewYPos) * heightWidthRate;
        }
    }

    public float toViewY(Layer block, float y) {
        return toViewYRaw(block, addOffsetY(block, y));
    }

    /**
     * 非自动滚屏时加上图层的上边偏移
     */
    public float addOffsetY(Layer block, float y) {
        float translatedY = y;

        // Auto-scroll is read on every call, so results computed before and after it is toggled
        // differ by the layer's top.
        if (!reader.isAutoScroll()) {
            translatedY = y + block.getTop();
        }
        return translatedY;
    }

    /**
     * @param rect
     * @param pageIndex
     * @return 按页面位置和滚动量平移后的矩形
     */
    public RectF toScrolledRect(RectF rect, int pageIndex) {
        RectF result = null;
        if (rect != null) {
            // Moves a page-relative rect by the page's position minus the scroll. With page top
            // 2000 and scrollY 1800 it moves down 200. The input rect is copied, not changed.
            float top = pageView.getPageTop(pageIndex);
            float left = pageView.getPageLeft(pageIndex);
            float dx = left - pageView.getScrollX();
            float dy = top - pageView.getScrollY();
            result = new RectF(rect);
            result.offset(dx, dy);
        }
        return result;
    }

    public float addOffsetX(Layer block, float x) {
        return x + block.getLeft();
    }

    /**
     * 把布局坐标转化到视图坐标
     *
     * @param block
     * @param x
     * @return
     */
    public float toViewX(Layer block, float x) {
        return toViewXRaw(block, addOffsetX(block, x));
    }

    /**
     * 根据触摸坐标计算所在页面内的文档坐标
     *
     * @param x
     * @param y
     * @return
     */
    public PointF toDocPoint(float x, float y) {
        PointF pageCoordinateDoc = new PointF();
        float docY = pageView.toDocY(y);
        int pageIndex = pageView.pageIndexAt(docY);
        float docX = pageView.getScrollX() + x - pageView.getPageLeft(pageIndex);
        pageCoordinateDoc.x = docX;
        pageCoordinateDoc.y = docY - pageView.getPageTop(pageIndex);
        return pageCoordinateDoc;
    }

    /**
     * @param y
     * @return 触摸位置所在的页码
     */
    public int pageIndexAt(float y) {
        float docY = pageView.toDocY(y);
        return pageView.pageIndexAt(docY);
    }
}
