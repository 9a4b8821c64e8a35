/*
 * Works on one page of the layout at a time, so setPage must be called first: every method reads
 * the page's index range, sort key and page view. A position is a LayoutNode whose rowIndex names
 * a node on the page and whose sortKey names the page. hitTest turns a touch point into such a
 * position. collectRects, getText and render clamp a from/to range to the page's start and end
 * indices and give each node's layout only the endpoints that fall on that node, null elsewhere.
 * findPrevious walks the page backwards for an editable node, and PageColumns joins the results of
 * several pages.
 */
package app.editor.column;

import app.doc.shape.AbstractLayoutNode;
import app.doc.shape.Page;
import app.docx.layout.ItemLocator;
import app.reader.Position;
import app.reader.ReaderView;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 栏编辑器
 */
public class EditPageColumn {

	private static final String TAG = "EditDocPageColumn";
	
	private ReaderView docView;	// 文档视图
	private ItemLocator itemLocator;	// 节点定位器
	private Page page = null;	// 页面

	public EditPageColumn(ItemLocator itemLocator) {
		this.itemLocator = itemLocator;
	}
	
	/**
	 * The reader view comes from the page. Only hitTest checks for a missing page; the other
	 * methods use it unchecked.
	 */
	public void setPage(Page page) {
		this.page = page;
		this.docView = page.getReaderView();
	}
	
	/**
	 * Copies hit, then scans the page from its start index, skipping empty nodes and, when hit
	 * gives an anchor row, nodes of another kind. The first node whose rectangle spans the point
	 * vertically resolves the hit through its layout. With nearest, the page's last node is asked
	 * instead. Returns null with no page or no first node, or when the scan runs past the end
	 * index.
	 */
	public LayoutNode hitTest(LayoutNode hit, PointF point, boolean nearest, boolean isActive) {
		if (page == null) {
			return null;
		}
		// 获取第一个节点
		AbstractLayoutNode first = itemLocator.locate(page.getPageView().getRow(), page.getPageView().getColumn(), page.getStartIndex());
		if (first == null) {
			return null;
		}
		// y starts at the first node's top and grows by each measured height. This running offset
		// feeds both the nearest fallback and the early stop.
		float y = 0;
		if (!first.isEmpty()) {
			// 第一个节点矩形
			RectF rect = first.boundsAt(page.getSortKey());
			if (rect != null) {
				y = rect.top;
			}
		}
		// 复制一个命中节点
		final LayoutNode target = new LayoutNode(hit);
		// Inactive hits clear the label on the copy only; hit itself is left unchanged.
		if (!isActive) {
			target.label = "";
		}
		// 命中的锚点，只匹配同类型的节点
		AbstractLayoutNode anchorItem = null;
		if (hit != null) {
			anchorItem = itemLocator.locate(page.getPageView().getRow(), page.getPageView().getColumn(), hit.rowIndex);
		}
		int index = page.getStartIndex();	// 获取页面的开始索引
		// 开始遍历
		for (; index <= page.getEndIndex(); index++) {
			final AbstractLayoutNode item = page.getNode(index);
			if (item == null) {
				break;
			}
			// 空白的节点
			if (item.isEmpty()) {
				continue;
			}
			// isInstance is asked of the item's class, so a node is kept only when its class is
			// the anchor's class or a superclass of it.
			if (anchorItem != null && !item.getClass().isInstance(anchorItem)) {
				continue;
			}
			// 计算该节点的大小
			float height = item.measureAt(page.getPageView(), page.getSortKey());
			// 视图的矩形
			RectF rect = item.boundsAt(page.getSortKey());
			if (rect == null) {
				continue;
			}
			// 如果触摸点正好在矩形内，那么就命中
			if (point.y >= rect.top && point.y <= rect.bottom && (point.x <= rect.right || !heldAfter(index, point))) {
				if (item.getLayout().handleTouch(target, point.x, point.y, page.getPageView(), nearest, page.getSortKey())) {
					target.rowIndex = index;
					break;
				}
				target.reset();
				break;
			}
			// Nearest mode asks the last node (the end index, or one before the max index) at y +
			// 1, just below the running offset.
			if (nearest) {	// 查找最近的节点
				if (index == page.getEndIndex() || index == page.getMaxIndex() - 1) {	// 最后一个节点
					if (item.getLayout().handleTouch(target, point.x, y + 1, page.getPageView(), true, page.getSortKey())) {
						target.rowIndex = index;
						break;
					}
					target.reset();
					break;
				}
			} else if (y > point.y) {
				index = page.getEndIndex() + 1;
				break;
			}
			y += height;	// 累计高度
		}
		// 命中索引不在页面结束位置之前，那么是失败
		if (index > page.getEndIndex()) {
			return null;
		}
		// 命中的页面设置成当前页面总视图
		target.lineIndex = page.getPageView().getLineIndex();
		target.sortKey = page.getSortKey();
		target.pushStateToParent();
		target.setOwnerChain(target);
		return target;
	}
	
	/** Whether a later row of the page holds the point (a table's cell beside the row, left of the point). */
	private boolean heldAfter(int index, PointF point) {
		// Only rows after index, up to the page end, are checked; rows with no node or no bounds
		// are skipped.
		for (int i = index + 1; i <= page.getEndIndex(); i++) {
			AbstractLayoutNode item = page.getNode(i);
			RectF rect = item != null ? item.boundsAt(page.getSortKey()) : null;
			if (rect != null && rect.contains(point.x, point.y)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Endpoints default to the page's range. When from lies after to, they are swapped through a
	 * copy of from. The range is clamped to the page, and a node gets from or to only on its own
	 * row. Text is gathered along with the rectangles only while text is non-null and shorter than
	 * capacity, checked before each node. Example: with capacity 100 and 120 characters gathered,
	 * later nodes add rectangles only.
	 */
	public ArrayList<RectF> collectRects(LayoutNode from, LayoutNode to, StringBuilder text, int capacity) {
		// 默认的索引
		int fromIndex = page.getStartIndex();
		int toIndex = page.getEndIndex();
		// 如果传来了 from 节点，取节点索引为起始索引
		if (from != null) {
			fromIndex = from.rowIndex;
		}
		// 如果传来了 to 节点，取节点索引为结束索引
		if (to != null) {
			toIndex = to.rowIndex;
		}
		// 任一为 -1，那么无效
		if (fromIndex == -1 || toIndex == -1) {
			return null;
		}
		// 起始索引大于结束索引，交换起止节点
		if (fromIndex > toIndex) {
			LayoutNode end = new LayoutNode(from);	// 复制起始节点作为结束节点
			fromIndex = to.rowIndex;
			toIndex = end.rowIndex;
			from = to;
			to = end;
		}
		// 最后返回的矩形数组
		ArrayList<RectF> rects = new ArrayList<RectF>();
		
		// 计算起点和终点，取二者最值
		int startIndex = Math.max(page.getStartIndex(), fromIndex);
		int endIndex = Math.min(page.getEndIndex(), toIndex);
		// 从范围内，收集矩形
		for (int index = startIndex; index <= endIndex; index++) {
			// 节点
			AbstractLayoutNode item = page.getNode(index);
			if (item == null) {
				break;
			}
			if (text == null || text.length() >= capacity) {

				// 收集该节点的矩形
				item.getLayout().collectRects(
						(from != null && index == from.rowIndex) ? from : null,
						(to != null && index == to.rowIndex) ? to : null,
						rects, page.getSortKey());
			} else {
				// 收集该节点的矩形，同时收集文本
				item.getLayout().appendRects(
						(from != null && index == from.rowIndex) ? from : null,
						(to != null && index == to.rowIndex) ? to : null,
						rects, page.getSortKey(), text);
			}
		}
		return rects;
	}
	
	/**
	 * Uses the same range rules as collectRects but without swapping the endpoints. Nodes
	 * returning empty text add nothing, and an endpoint with row -1 yields null.
	 */
	public String getText(LayoutNode from, LayoutNode to) {
		// 默认的起始和结束索引
		int fromIndex = page.getStartIndex();
		int toIndex = page.getEndIndex();
		if (from != null) {
			fromIndex = from.rowIndex;
		}
		if (to != null) {
			toIndex = to.rowIndex;
		}
		if (fromIndex == -1 || toIndex == -1) {
			return null;
		}
		StringBuilder b = new StringBuilder();

		fromIndex = Math.max(page.getStartIndex(), fromIndex);
		toIndex = Math.min(page.getEndIndex(), toIndex);
		for (int index = fromIndex; index <= toIndex; ++index) {
			AbstractLayoutNode item = page.getNode(index);
			if (item == null) {
				break;
			}
			
			String text = item.getLayout().getText(
					(from != null && index == from.rowIndex) ? from : null,
					(to != null && index == to.rowIndex) ? to : null,
					page.getSortKey());
			if (!TextUtils.isEmpty(text)) {
				b.append(text);
			}
		}
		return b.toString();
	}
	
	/**
	 * When isNext is false, this only checks that from sits on the page's last row and that the
	 * row is editable. Otherwise it scans from the end index down, skipping empty layouts and the
	 * selected node whose order equals searchPos.index. The first other node moves from to that
	 * row and this page's sort key, and that node's editability is returned.
	 */
	public boolean findPrevious(LayoutNode from, Position searchPos, boolean isNext) {
		int resultIndex;
		int startIndex = page.getStartIndex();	// 开始索引
		int endIndex = page.getEndIndex();	// 结束索引
		// 跳转到上一个
		if (!isNext) {
			if (endIndex != from.rowIndex) {	// 结束索引不等于节点索引
				return false;
			}
			AbstractLayoutNode item = page.getNode(endIndex);	// 遍历索引，找到节点
			if (item == null) {
				return false;
			}
			return item.getLayout().isEditable(from);
		}
		
		int oldIndex = from.rowIndex;
		int oldSortKey = from.sortKey;
		for (resultIndex = endIndex; resultIndex >= startIndex; --resultIndex) {
			AbstractLayoutNode item = page.getNode(resultIndex);
			if (item == null) {
				break;
			}
			if (item.getLayout().isEmpty()) {
				continue;
			}
			if (item.selected && item.getOrder() == searchPos.index) {	// 跳过搜索位置上的节点
				continue;
			}
			
			from.sortKey = page.getSortKey();
			from.rowIndex = resultIndex;
			return item.getLayout().isEditable(from);
		}
		// No node qualified, so from gets its original row and sort key back.
		from.rowIndex = oldIndex;
		from.sortKey = oldSortKey;
		
		return false;
	}
	
	/**
	 * Applies style over the clamped range, queuing the work on actionQueue. from is passed to
	 * every node, and as the start endpoint only on its own row.
	 */
	public void render(ActionQueue actionQueue, LayoutNode from, LayoutNode to, TextStyle style) {
		int fromIndex = page.getStartIndex();
		int toIndex = page.getEndIndex();
		if (from != null) {
			fromIndex = from.rowIndex;
		}
		if (to != null) {
			toIndex = to.rowIndex;
		}
		if (fromIndex == -1 || toIndex == -1) {
			return;
		}
		fromIndex = Math.max(page.getStartIndex(), fromIndex);
		toIndex = Math.min(page.getEndIndex(), toIndex);
		for (int index = fromIndex; index <= toIndex; ++index) {
			AbstractLayoutNode item = page.getNode(index);
			if (item == null) {
				break;
			}
			
			item.getLayout().applyRange(actionQueue,
					from,
					(from != null && index == from.rowIndex) ? from : null,
					(to != null && index == to.rowIndex) ? to : null,
					style);
		}
	}
	
}
