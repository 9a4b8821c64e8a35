/*
 * A rectangle on the page tied to an optional TextStyle, visible unless cleared.
 */
package com.tencent.mttreader;

import android.graphics.RectF;

import com.tencent.mttreader.d0.a.i.TextStyle;

public class TextRegion {
	public TextStyle chapter;
	public RectF rect;
	public boolean visible;

	public TextRegion() {
		this.rect = new RectF();
		this.chapter = null;
		this.visible = true;

	}
}
