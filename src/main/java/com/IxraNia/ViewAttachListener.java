/*
 * Contract for a component that attaches to a FrameLayout, signals readiness and accepts action
 * codes.
 */
package com.IxraNia;

import android.widget.FrameLayout;

public interface ViewAttachListener {
	public void onReady();
	public void attachView(FrameLayout parent);
	public void detachView(FrameLayout parent);
	public void dispatchAction(int i, Object obj, Object obj2);
}
