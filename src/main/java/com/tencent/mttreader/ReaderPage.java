/*
 * One laid-out page: arrays of lines, regions, positions and marks stored by callers, a page
 * index, and content and visible ranges copied in through the extend methods. PageSurface forwards
 * its range and length queries here once this page is bound to it.
 */
package com.tencent.mttreader;

/**
 * 每个ReaderPage代表一个完整的页
 * */

public class ReaderPage {

	private TextLine[] paragraphs;
	private TextRegion[] lines;
	private TextPosition[] rects;
	private ReaderMark[] marks;
	private int pageIndex; // 页索引
	
	public void setPageIndex(int i) {
		this.pageIndex = i;
	}
	
	private	TextPosition contentRange = new TextPosition(); // 版面内容的范围
	private TextPosition visibleRange = new TextPosition(); // 版面内容的可见范围
	
	public void extendVisibleRange(TextPosition visibleRange) {
		// 当前版面内容的可见范围
		this.visibleRange.copyFrom(visibleRange);
	}
	
	public void extendContentRange(TextPosition contentRange) {
		// 当前版面内容范围
		this.contentRange.copyFrom(contentRange);
	}
	
	public int getPageIndex() {
		return this.pageIndex;
	}
	
	public ReaderMark[] getMarks() {
		return this.marks;
	}
	
	public TextLine[] getParagraphs() {
		return this.paragraphs;
	}
	
	public TextPosition[] getRects() {
		return this.rects;
	}
	
	public TextPosition getContentRange() {
		return contentRange;
	}
		
	/**
	 * Reads the header flag of the first TextLine. Returns false when there are no lines or the
	 * first one is null.
	 */
	public boolean hasHeader() {
		return paragraphs != null
			&& paragraphs.length > 0
			&& paragraphs[0] != null
			&& paragraphs[0].hasHeader;
	}
	
	public void setParagraphs(TextLine[] paragraphs) {
		this.paragraphs = paragraphs;
	}

	public TextRegion[] getLines() {
		return this.lines;
	}

	public TextPosition getVisibleRange() {
		return visibleRange;
	}
	
	public void setLines(TextRegion[] lines) {
		this.lines = lines;
	}
	
	public void setRects(TextPosition[] rects) {
		this.rects = rects;
	}
	
	public void setMarks(ReaderMark[] marks) {
		this.marks = marks;
	}
	
	/**
	 * Clears only the paragraph, line and rect arrays. Marks, ranges and the page index are kept.
	 */
	public void reset() {
		paragraphs = null;
		lines = null;
		rects = null;
	}

	/**
	 * Same rule as PageSurface.containsRange: the content start is at or before p, and p is before
	 * the visible range.
	 */
	public boolean containsRange(TextPosition p) {
		if (contentRange != null 
				&& visibleRange != null 
				&& ( contentRange.isBefore(p)
					|| contentRange.equals(p))
				&&  p.isBefore(this.visibleRange)) {
			return true;
		} else {
			return false;
		}
	}
}
