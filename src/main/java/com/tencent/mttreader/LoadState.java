package com.tencent.mttreader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.Zalratec.text.RotatedText;

import java.util.ArrayList;

/**
 * The book reader's controller, made by ReaderBridge. This part holds the state that the text
 * engine, the page elements and the page-turn animations read, and the book's chapters. The
 * commands that open, lay out, page and draw a book are the reader's next part: until it is
 * written they throw UnsupportedOperationException.
 */
public class LoadState {
	/** Draws what lies over a page's text (marks, selection). */
	public interface Overlay {
		void draw(Canvas canvas, PageSurface page);
	}

	public final ReaderBridge bridge;
	/** Where the reader's settings come from: the cache folder and the screen density. */
	public final ReaderBridge config;
	public Overlay overlay;
	public ReaderView readerView;
	public View rootView;
	public Rect pageRect;
	public int paddingTop;
	public int paddingBottom;
	public short fontSize;
	public boolean autoPaging;
	public boolean autoPagingPaused;
	public boolean layoutReady;
	public boolean loadBitmaps = true;

	private final ArrayList<TextChapter> chapters = new ArrayList<TextChapter>();

	public LoadState(ReaderBridge bridge) {
		this.bridge = bridge;
		this.config = bridge;
	}

	/** A second controller over the same book and view settings, for drawing off screen. */
	public LoadState(LoadState source, ReaderBridge bridge) {
		this(bridge);
		this.chapters.addAll(source.chapters);
		this.pageRect = source.pageRect == null ? null : new Rect(source.pageRect);
		this.paddingTop = source.paddingTop;
		this.paddingBottom = source.paddingBottom;
		this.fontSize = source.fontSize;
		this.loadBitmaps = source.loadBitmaps;
	}

	public int dpToPx(int dp) {
		return bridge.dpToPx(dp);
	}

	public int getChapterCount() {
		return chapters.size();
	}

	public TextChapter getChapter(int index) {
		return index >= 0 && index < chapters.size() ? chapters.get(index) : null;
	}

	public String getAuthor() {
		return chapters.isEmpty() ? null : chapters.get(0).author;
	}

	public String getTitle() {
		return chapters.isEmpty() ? null : chapters.get(0).title;
	}

	public String getCover() {
		return chapters.isEmpty() ? null : chapters.get(0).coverPath;
	}

	private static UnsupportedOperationException notYet() {
		return new UnsupportedOperationException("the book reader's layout and paging are not written yet");
	}

	public int applyViewOptions(Bundle options) { throw notYet(); }
	public int openFile(String path, String name) { throw notYet(); }
	public int openEpub(String path, int spine, String encryptKey, String chapterName, boolean sync) { throw notYet(); }
	public int openNovel(String name, String content, int chapter, int total, int type, Bundle extra) { throw notYet(); }
	public void appendChapter(String name, String content, int chapter, int type, boolean refresh, Bundle extra) throws java.io.UnsupportedEncodingException { throw notYet(); }
	public void attachRoot(FrameLayout root) { throw notYet(); }
	public void destroy() { throw notYet(); }
	public void pause() { throw notYet(); }
	public void resume() { throw notYet(); }
	public void refresh() { throw notYet(); }
	public void reload() { throw notYet(); }
	public void cancelPending() { throw notYet(); }
	public void nextPage() { throw notYet(); }
	public void previousPage() { throw notYet(); }
	public void gotoPage(int page) { throw notYet(); }
	public int getPosition() { throw notYet(); }
	public boolean isDocumentTop() { throw notYet(); }
	public void clearSelection() { throw notYet(); }
	public void dismissPopup() { throw notYet(); }
	public void getSelection(Bundle result) { throw notYet(); }
	public void setInteractive(boolean on) { throw notYet(); }
	public void setScrollMode(boolean on) { throw notYet(); }
	public void setPageMode(boolean on) { throw notYet(); }
	public void setFullScreen(boolean on) { throw notYet(); }
	public void setEditEnabled(boolean on) { throw notYet(); }
	public void applyStyle(String style) { throw notYet(); }
	public void setTextSize(short size) { throw notYet(); }
	public void setLineSpacing(float spacing) { throw notYet(); }
	public void setTheme(int theme) { throw notYet(); }
	public void setPageStyle(int style) { throw notYet(); }
	public void setWatermark(RotatedText watermark) { throw notYet(); }
	public void updateImage(Bundle image, Bitmap bitmap) { throw notYet(); }
	public void updateChapterInfo(Bundle info) { throw notYet(); }
	public void renderToBitmap(Bundle options, Bitmap bitmap) { throw notYet(); }
	public void loadMarks(Bundle marks) { throw notYet(); }
	public void setMarkList(Bundle marks) { throw notYet(); }
	public void setAutoScrollSpeed(int speed) { throw notYet(); }
	public void startAutoScroll(int speed) { throw notYet(); }
	public void stopAutoScroll() { throw notYet(); }
	public void getParagraph(int chapter, int paragraph, Object result) { throw notYet(); }
	public void gotoParagraph(int chapter, int paragraph) { throw notYet(); }
	public void drawLayout(Canvas canvas, ReaderPage page, int offsetY) { throw notYet(); }
	public void dispatchEvent(String name, String param) { throw notYet(); }
	public android.graphics.Typeface getTypeface(String language) { throw notYet(); }
}
