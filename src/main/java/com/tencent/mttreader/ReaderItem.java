/*
 * Contract for one laid-out element of a page, either a text character or an image per TYPE_TEXT
 * and TYPE_IMAGE. Each element is sized through a TextMeasurer and drawn onto a Canvas with the
 * page context.
 */
package com.tencent.mttreader;

import android.graphics.Canvas;

import com.tencent.mttreader.d0.a.i.TextStyle;

public interface ReaderItem {
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_IMAGE = 1;
	
	public static interface ItemType {
		byte KIND_0 = 0;
		byte KIND_1 = 0x01;
		byte KIND_2 = 0x02;
		byte KIND_3 = 0x03;
		byte KIND_4 = 0x04;
		byte KIND_5 = 0x05;
	}

	void setIndex(int index);
	
	void setOwner(LoadState ownerReader);
	int getType();
	void setHeight(float height);
	void setWidth(float width);
	float getHeight();
	char getChar();
	String getText();
	int getIndex();
	float measureItem(TextMeasurer measurer);
	public void draw(ReaderPageContext context, Canvas canvas, float x, float y, boolean isHorizontal);
	public void drawChapter(TextStyle style, float x, float y);
}
