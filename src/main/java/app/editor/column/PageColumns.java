/*
 * Spreads styling, hit-testing, rectangle and text collection and backward search over all pages
 * of a PageItem, using one EditPageColumn per page and merging the results. setPages must come
 * first; with no pages most methods return null or false, or do nothing. Layouts.findPageIndex
 * turns a position's sortKey into a page index. The from or to node goes only to the page it falls
 * on, and pages in between get null so they are covered whole. findItem and findPrevious walk the
 * pages backwards.
 */
package app.editor.column;

import app.doc.shape.AbstractLayoutNode;
import app.doc.shape.LoopPage;
import app.doc.shape.Page;
import app.doc.shape.PageItem;
import app.docx.layout.ItemLocator;
import app.reader.Layouts;
import app.reader.Position;
import app.reader.ReaderView;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class PageColumns {
	
	private ReaderView docView = null;
	private ItemLocator itemLocator;
	private PageItem pages = null;
	
	public PageColumns(ReaderView docView, ItemLocator itemLocator) {
		this.docView = docView;
		this.itemLocator = itemLocator;
	}
	
	public void setPages(PageItem pages) {
		this.pages = pages;
	}
	
	/**
	 * Example: start on page 2 and end on page 4 of six. Pages 2 to 4 are rendered: page 2 from
	 * startPosition, page 3 whole, page 4 up to endPosition. Without a start position the loop
	 * begins at page 0 and startPageIndex stays -1, so no page gets a start endpoint.
	 */
	public void render(ActionQueue actionQueue, LayoutNode startPosition, LayoutNode endPosition, TextStyle style) {
		if (this.pages == null || this.pages.getPageCount() == 0) {
			return;
		}
		int endPageIndex = this.pages.getPageCount() - 1;
		int startPageIndex = -1;
		int startItemIndex = 0;
		int endItemIndex = -1;
		if (startPosition != null) {
			startPageIndex = Layouts.findPageIndex(startPosition.sortKey);
			startItemIndex = startPageIndex;
		}
		if (endPosition != null) {
			endPageIndex = Layouts.findPageIndex(endPosition.sortKey);
			endItemIndex = endPageIndex;
		}
		
		List<Page> pageList = this.pages.getPages();
		for (int pageIndex = startItemIndex; pageIndex <= endPageIndex; ++pageIndex) {
			EditPageColumn docPageColumn = new EditPageColumn(this.itemLocator);
			docPageColumn.setPage(pageList.get(pageIndex));
			
			docPageColumn.render(actionQueue,
					(pageIndex == startPageIndex) ? startPosition : null,
					(pageIndex == endItemIndex) ? endPosition : null,
					style);
		}
	}
	
	/**
	 * Looks for the node before itemIndex, stepping back through pages while itemIndex sits before
	 * a page's start. On a page's first row, returns null unless findAll is false and that node is
	 * a hidden LoopPage. In that case it moves to the previous page, and if from is on that page's
	 * last row it returns the node when the node has height there. Otherwise the preceding node
	 * must be a LoopPage. It becomes the result and from's row.
	 */
	public AbstractLayoutNode findItem(LayoutNode from, int pageIndex, int itemIndex, boolean findAll) {
		if (this.pages == null || this.pages.getPageCount() <= pageIndex) {
			return null;
		}

		for (List<Page> pageList = this.pages.getPages(); pageIndex >= 0; --pageIndex) {
			Page page = pageList.get(pageIndex);
			int startIndex = page.getStartIndex();
			int endIndex = page.getEndIndex();
			
			AbstractLayoutNode item = page.getNode(itemIndex);
			if(item == null) {
				return null;
			}
			
			if (!findAll && itemIndex == startIndex && item instanceof LoopPage && !item.visible) {
				if (pageIndex == 0) {
					return null;
				}
				page = pageList.get(--pageIndex);
				startIndex = page.getStartIndex();
				endIndex = page.getEndIndex();
				
				if (endIndex == from.rowIndex) {
					from.indent = from.sortKey;
					from.sortKey = page.getSortKey();
					item = page.getNode(itemIndex);
					
					if (item == null) {
						return null;
					}
					if (item.measureAt(this.pages.getPageView(), from.sortKey) > 0) {
						return item;
					}
				}
			} else if (itemIndex == startIndex) {
				return null;
			}
			if (itemIndex - 1 >= startIndex) {
				itemIndex--;
				item = page.getNode(itemIndex);
				if (item == null) {
					return null;
				}
				if (!(item instanceof LoopPage)) {
					return null;
				}
				from.rowIndex = itemIndex;
				AbstractLayoutNode disposableItemView;
				if (item.getLayout().isEmpty()) {
					// The backward scan stops at the pages' current index, not the page start. If
					// no non-empty LoopPage turns up, the empty one stays the result.
					while (itemIndex - 1 >= this.pages.getCurrentIndex()) {
						itemIndex--;
						disposableItemView = page.getNode(itemIndex);
						if (disposableItemView != null
								&& (disposableItemView instanceof LoopPage)) {
							if (!disposableItemView.getLayout().isEmpty()) {
								from.rowIndex = itemIndex;
								item = disposableItemView;
								break;
							}
						}
					}
				}
				// The previous sort key is kept in indent before from moves to this page's key.
				from.indent = from.sortKey;
				from.sortKey = page.getSortKey();
				return item;
			}
		}
		return null;
	}
	
	/**
	 * With findAll false, only the last page is asked and its answer returned. With findAll true,
	 * pages are tried from last to first until one succeeds. One column object is reused and
	 * repointed by setPage on each page.
	 */
	public boolean findPrevious(LayoutNode from, boolean findAll) {
		if (this.pages == null || this.pages.getPageCount() == 0) {
			return false;
		}
		
		Position searchPos = this.pages.getPosition(this.pages.getCurrentIndex());
		ListIterator<Page> iterator = this.pages.getPages().listIterator(this.pages.getPageCount());
		
		EditPageColumn docPageColumn = new EditPageColumn(this.itemLocator);
		
		while (iterator.hasPrevious()) {
			Page page = iterator.previous();
			docPageColumn.setPage(page);
			boolean flag = docPageColumn.findPrevious(from, searchPos, findAll);
			if (!findAll) {
				return flag;
			}
			
			if (flag) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Hit-tests only the first page whose bounds reach at least to point.x, or the last page as a
	 * fallback; pages without bounds are skipped. Example: with right edges 300 and 600, x 450
	 * goes to the second page and x 700 to the last.
	 */
	public LayoutNode hitTest(LayoutNode hit, PointF point, boolean nearest, boolean isActive) {
		
		if (this.pages == null) {
			return null;
		}
		
		int pageCount = this.pages.getPageCount();
		for (int pageIndex = 0; pageIndex < pageCount; ++pageIndex) {
			RectF rect = this.pages.getPageBounds(pageIndex, true);
			if (rect != null) {
				if (point.x <= rect.right || pageIndex == pageCount - 1) {
					EditPageColumn docPageColumn = new EditPageColumn(this.itemLocator);
					docPageColumn.setPage(this.pages.getPage(pageIndex));
					return docPageColumn.hitTest(hit, point, nearest, isActive);
				}
			}
		}
		return null;
	}
	
	/**
	 * Rectangles are appended in page order. text and capacity are shared across pages, so the
	 * capacity limit counts all text gathered so far.
	 */
	public ArrayList<RectF> collectRects(LayoutNode from, LayoutNode to, StringBuilder text, int capacity) {
		if (this.pages == null || this.pages.getPageCount() == 0) {
			return null;
		}
		int endPageIndex = this.pages.getPageCount() - 1;
		int startPageIndex = -1;
		int startItemIndex = 0;
		int endItemIndex = -1;
		if (from != null) {
			startPageIndex = Layouts.findPageIndex(from.sortKey);
			startItemIndex = startPageIndex;
		}
		if (to != null) {
			endPageIndex = Layouts.findPageIndex(to.sortKey);
			endItemIndex = endPageIndex;
		}
		ArrayList<RectF> rects = new ArrayList<RectF>();
		for (int pageIndex = startItemIndex; pageIndex <= endPageIndex; ++pageIndex) {
			Page page = this.pages.getPage(pageIndex);
			EditPageColumn editPageColumn = new EditPageColumn(this.itemLocator);
			editPageColumn.setPage(page);
			
			ArrayList<RectF> flowRects = editPageColumn.collectRects(
					(pageIndex == startPageIndex) ? from : null,
					(pageIndex == endItemIndex) ? to : null, text, capacity);
			if (flowRects != null && flowRects.size() > 0) {
				rects.addAll(flowRects);
			}
		}
		
		return rects;
	}
	
	/**
	 * Joins each page's text in order. A missing from starts at page 0 and a missing to ends at
	 * the last page; pages with empty text add nothing.
	 */
	public String getText(LayoutNode from, LayoutNode to) {
		if (this.pages == null || this.pages.getPageCount() == 0) {
			return null;
		}
		
		int pageCount = this.pages.getPageCount() - 1;
		int startPageIndex = 0;
		int startItemIndex = -1;
		int endItemIndex = -1;
		if (from != null) {
			startPageIndex = Layouts.findPageIndex(from.sortKey);
			startItemIndex = startPageIndex;
		}
		if (to != null) {
			pageCount = Layouts.findPageIndex(to.sortKey);
			endItemIndex = pageCount;
		}
		
		StringBuilder b = new StringBuilder();
		for (int pageIndex = startPageIndex; pageIndex <= pageCount; ++pageIndex) {
			EditPageColumn docPageColumn = new EditPageColumn(this.itemLocator);
			docPageColumn.setPage(this.pages.getPage(pageIndex));
			
			String input = docPageColumn.getText(
					(pageIndex == startItemIndex) ? from : null,
					(pageIndex == endItemIndex) ? to : null);
			if (!TextUtils.isEmpty(input)) {
				b.append(input);
			}
		}
		return b.toString();
	}
}
