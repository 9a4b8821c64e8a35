/*
 * Lists what a reader needs from the screen that hosts it: the shared SheetContext, activity,
 * size, scale, file name, password and edit permission, plus callbacks for actions, titles, sheet
 * tabs, gestures, busy state and results. NativeReaderImpl reads getDocument once at construction
 * and sizes its views from getWidth, getHeight and getScale. ConversionHandler and
 * NativeReaderImpl call reportException, getFileName and getPassword on the worker thread as well.
 */
package com.IxraNia;

import a.f.sheet.SheetContext;
import app.document.sheet.SheetSettings;
import app.document.util.DocError;
import app.sheet.core.CellTouchInfo;

import android.app.Activity;
import android.os.Bundle;

import java.util.Map;

public interface ReaderHost {
	/**
	 * NativeReaderImpl passes an action code, an input object, and as the third argument either
	 * nothing or a DocError, as with code 19.
	 */
	public void dispatchAction(int i, Object obj, Object obj2);
	public void setPageIndex(int pageIndex);
	public void setSheetName(String sheeName);
	public void notifyScrollThumbRatio(float ratio);
	public void saveState(Bundle outState);
	public void restoreState(Bundle bundle);
	public SheetContext getDocument();
	public Activity getActivity();
	public boolean isEditable();
	public boolean isPasswordRequired();
	public String getPassword();
	public String getFilePath();
	public String getCurrentSheetName();
	public SheetSettings getSettings() ;
	public String getFileName();
	public void finishReader();
	public void refresh();
	public void showEditPanel(CellTouchInfo cellInfo, boolean activeEdit);
	public void updateSheetTabs(XLSXSheetTabView.OnSheetSwitchListener switchListener,Map<Integer, String> sheets, int index);
	public void setTitle(String title);
	public void setBusy(boolean show);
	public int getHeight();
	public int getWidth();
	public float getScale();
	public void onScaleBegin(float scaleFactor);
	public void onScaleEnd(float scaleFactor);
	public void onScroll(float start);
	public void onScrollBegin(float start);
	public void onScrollEnd(float start);
	public void onPause();
	public void onResult(DocError ret);
	public void onSingleTap(int x, int y);
	public void logException(DocError error,String detailErr, Throwable ex);
	public void logResultMessage(DocError error,String hitContext, String detailMessage);
	/**
	 * Used for failures while opening, with a DocError code, a short context string and the caught
	 * Throwable.
	 */
	public void reportException(DocError error,String fileContext, Throwable ex);
	public void logResult(DocError error, String detailMessage);
	public boolean isReady();
	public void sendAction(int actionCode, Object fromData, Object outData);
	public String getErrorMessage(Throwable tr);
	public void showToast(String toast);
}
