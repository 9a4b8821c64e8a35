/*
 * Holds one page's drawing layer: a bitmap and canvas that are created on first use, plus content
 * and visible text ranges. While a ReaderPage is bound through setLayout, getContentRange and
 * getVisibleRange read the page's ranges and getLength reads its page index. Without a bound page,
 * the surface's own copies are used and the length is endOffset - startOffset. reset changes the
 * size and config, and the next getBitmap allocates a bitmap at the new values.
 */
package com.tencent.mttreader;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 一页的绘制层
 */

public class PageSurface {

	public int pageTop = 0; 	// 页面的顶端位置
	public int pageBottom = 0; 	// 页面的底端位置
	
	private int width; 			// 页宽
	private int height; 		// 页高
	private Bitmap.Config config;	
	
	private Bitmap bitmap = null;
	private Canvas canvas = null;
		
	// 未绑定版面时用于计算内容长度
	private int startOffset;
	private int endOffset;
	
	private TextPosition contentRange = new TextPosition();
	private TextPosition visibleRange = new TextPosition();
	

	/**
	 * 图层是否可见
	 * */
	public boolean visible = false;
	/**
	 * 该图层是否需要重新刷新
	 */
	public boolean dirty = false;
	
	public boolean flagK = false;
	
	/**
	 * Drops the bitmap and canvas references and clears dirty, so the next getBitmap or getCanvas
	 * allocates at the new width, height and config.
	 */
	public void reset(int width, int height, Bitmap.Config config) {
		this.bitmap = null;
		this.canvas = null;
		this.width = width;
		this.height = height;
		this.config = config;
		this.dirty = false;
	}
	
	public void extendVisibleRange(TextPosition visibleRange) {
		// 当前图层内容的可见范围
		this.visibleRange.copyFrom(visibleRange);
	}
	
	public void extendContentRange(TextPosition contentRange) {
		// 当前图层内容范围
		this.contentRange.copyFrom(contentRange);
	}
	
	public TextPosition getVisibleRange() {
		return layout != null ? layout.getVisibleRange() : this.visibleRange;
	}
	
	public int getPageBottom() {
		return height;
	}

	private ReaderPage layout;
	
	public ReaderPage getLayout() {
		return layout; 
	}
	
	public TextPosition getContentRange() {
		return layout != null ? layout.getContentRange() : contentRange;
	}
	
	public int getWidth() {
		return width;
	}
	
	/**
	 * The canvas wraps the current bitmap. If allocation failed, getBitmap returns null, so this
	 * returns null and tries again on the next call.
	 */
	public Canvas getCanvas() {
		if (canvas == null && getBitmap() != null) {
			canvas = new Canvas(getBitmap());
		}
		return canvas;
	}
	
	public int getLength() {
		// 图层对应的内容长度
		return layout != null ? layout.getPageIndex() : endOffset - startOffset;
	}
	
	/**
	 * Binding copies the page's content range into the local copy. Unbinding with null marks the
	 * local range as (-1, -1, -1).
	 */
	public void setLayout(ReaderPage page) {
		this.layout = page;
		
		if (this.layout == null) {
			this.contentRange.set(-1, -1, -1);
			return;
		}
		
		this.contentRange.copyFrom(this.layout.getContentRange());	
	}
	
	/**
	 * Synchronized so two threads cannot both allocate. Any Throwable from allocation, such as
	 * OutOfMemoryError, is printed and swallowed, which leaves bitmap null; a later call then
	 * tries again.
	 */
	public synchronized Bitmap getBitmap() {
		if (bitmap == null) {
			try {
				bitmap = Bitmap.createBitmap(width, height, config);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * True when the content range start is before or equal to p and p is before the visible range.
	 * Both ranges come from the bound page when there is one.
	 */
	public boolean containsRange(TextPosition p) {
		if ((this.getContentRange().isBefore(p) ||
				this.getContentRange().equals(p)) &&
				p.isBefore(this.getVisibleRange()) )
			return true;
		else
			return false;
	}
}
