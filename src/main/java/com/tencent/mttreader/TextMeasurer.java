/*
 * Measures text widths with a Paint, using either measureText or the glyph bounds width as
 * calibrate decides. Every CJK ideograph in the range the checks cover gets one cached width.
 */
package com.tencent.mttreader;

import android.graphics.Paint;
import android.graphics.Rect;

public class TextMeasurer{
	public float charWidth;
	boolean useBoundsWidth;
	Paint paint;
	Rect bounds;
	
	private final String TAG = "MeasureTextHelper";
		
	/**
	 * Picks the bounds width when it is wider than the advance of a sample ideograph; e.g. an
	 * advance of 20 with bounds of 22 sets charWidth to 22 and makes every other measure use
	 * bounds too.
	 */
	public void calibrate() {
		float measureW = paint.measureText("中");
		
		paint.getTextBounds("中", 0, 1, bounds);
		if (measureW < bounds.width()) {
			useBoundsWidth = true;
		} else {
			useBoundsWidth = false;
		}
		
		String msg = "measureW:" + measureW + ", rw:" + bounds.width();
		if(useBoundsWidth) {
			charWidth = bounds.width();
		} else {
			charWidth = measureW;
		}
	}

	public TextMeasurer(Paint paint) {
		this.paint = paint;

		this.bounds = new Rect();
		this.paint.getTextBounds("中", 0, 1, bounds);
		float r1 = this.paint.measureText("中");		
		if (r1 < bounds.width()) {
			useBoundsWidth = true;
		}
		else {
			useBoundsWidth = false;
		}
		
		calibrate();
	}
	
	public float measureChar(char ch) {
		if (ch >= '一' && ch <= '龥') {//中文汉字
			return charWidth;
		}
		if (useBoundsWidth) {
			paint.getTextBounds(String.valueOf(ch), 0, 1, bounds);
			return bounds.width();
		}
		return paint.measureText(String.valueOf(ch));
	}
		
	public float measureChars(char[] str, int start, int count) {
			if (count == 1) {
				int s = Character.codePointAt(str, start);
				// Same character range as measureChar, written as code points; only a single char
				// gets the cached width, and longer runs are measured whole.
				if (!(s < 19968 || s > 40869)) {//中文汉字
					return charWidth;
				}
			}
			if (useBoundsWidth) {
				paint.getTextBounds(str, start, count, bounds);
				return bounds.width();
			} else {
				return paint.measureText(new String(str, start, count));
			}
		
	}
	
	public float measureString(String s) {
		if (useBoundsWidth) {
			paint.getTextBounds(s, 0, s.length(), bounds);
			return bounds.width();
		} else {
			return paint.measureText(s);
		}
	}

}
