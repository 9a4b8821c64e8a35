package com.tencent.mttreader;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Page-turning reader surface; it is a View, whose scrollTo it takes, and hitTest takes
 * the rect of the character at the given position.
 */
public interface ReaderView {
	
	void setAutoTurn(boolean isAutoTurn);
	void setFullScreen(boolean isFullScreen);
	void addNote(PageSurface readerNote);
	void setAutoTurnPageSpeed(int step);
	
	void setPageIndex(int pageIndex);
	int getBottomChapterId();
	int getTopChapterId();
	int getScrollX();
	int getScrollY();
	void scrollTo(int x, int y);
	void scrollBy(int dx, int dy);
	TextPosition getCurrPos();
	boolean removeNote(PageSurface readerNote);
	boolean hasPrevPage();
	void postEvent(int type, int arg1, int arg2, Object obj);
	boolean hasNextPage();
	void selectPos(TextPosition textPosition);
	void onRefresh();
	void onClick();
	void onDraw(Canvas canvas);
	void nextPage();
	void prevPage();
	void jumpToPage();
	void onDestroy();
	void onResume();
	void onPause();
	
	void onStop();
	void onStart();
	boolean hitTest(CharPosition position, Rect rect);
}
