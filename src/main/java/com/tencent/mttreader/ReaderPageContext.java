/*
 * Per-page drawing context that hands views the reader's page rect, paddings, font size and
 * typefaces, plus a dimmed black text paint and a scale factor. It also keeps an ordered list of
 * TextStyles that findOrAddStyle builds without duplicate names. Index accessors read that list,
 * so styles must be added before getFirstLine, getLine1 or getLine2 are used, while getLine
 * returns null for an index out of range.
 */
package com.tencent.mttreader;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.tencent.mttreader.d0.a.i.TextStyle;

import java.util.ArrayList;

public class ReaderPageContext {
	private LoadState reader;
	private ArrayList<TextStyle> lines = new ArrayList<TextStyle>();
	private int pageIndex;
	private Paint textPaint;
	private float scale;
	
	public final static int ALIGN_LEFT = 0x00;
	public final static int ALIGN_CENTER = 0x01;
	public final static int ALIGN_RIGHT = 0x02;
	public final static int ALIGN_JUSTIFY = 0x03;

	public ReaderPageContext(LoadState reader) {
		this.reader = reader;
		this.textPaint = new Paint();
		this.textPaint.setColor(Color.BLACK);
		// Alpha 0x99 is 153 of 255, so text drawn with this paint is partly transparent.
		this.textPaint.setAlpha(0x99);
	}
	
	/**
	 * Forwards an event to the reader; does nothing when no reader is set.
	 */
	public void notifyReader(String funName, String param) {
		if(reader != null) {
			reader.dispatchEvent(funName, param);
		}
	}

	public Paint getTextPaint() {
		return textPaint;
	}

	public LoadState getReader() {
		return reader;
	}
	
	public int getReaderWidth() {
		return reader.pageRect.width();
	}

	public float getScale() {
		return scale;
	}

	public Paint getFirstLinePaint() {
		return getFirstLine().getPaint();
	}

	/**
	 * Uses lines.get directly, so it throws IndexOutOfBoundsException when no style has been added
	 * yet; getLine(0) returns null instead.
	 */
	public TextStyle getFirstLine() {
		return lines.get(0);
	}
	
    public boolean isAutoPaging() {
        // True only while auto paging is on and not paused.
        return reader.autoPaging && !reader.autoPagingPaused;
    }

	public TextStyle getLine0() {
		return getLine(0);
	}

	public Paint getLine1Paint() {
		return getLine1().getPaint();
	}

	public TextStyle getLine1() {
		return lines.get(1);
	}
	
	public Paint getLine2Paint() {
		return getLine2().getPaint();
	}

	public TextStyle getLine2() {
		return lines.get(2);
	}

	public int getPaddingTop() {		
		if(reader != null) {
			return reader.paddingTop;
		} else {
			return 0;
		}
	}
	
	public int getPaddingBottom() {		
		if(reader != null) {
			return reader.paddingBottom;
		} else {
			return 0;
		}
	}

	public int getHeight() {		
		if(reader.pageRect != null) {
			return reader.pageRect.height();
		} else {
			return 0;
		}
	}

	public Rect getBounds() {				
		return reader.pageRect;
	}
	
	public int getWidth() {
		if(reader.pageRect != null) {
			return reader.pageRect.width();
		} else {
			return 0;
		}
	}

	public int indexOfStyle(TextStyle style) {
		return lines.indexOf(style);
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public Paint getPaint(int index) {
		return getLine(index).getPaint();
	}

	public short getFontSize() {
		return reader.fontSize;
	}

	public TextStyle getLine(int index) {		
		if(index >= 0 && index < lines.size()) {
			return lines.get(index);
		}
		return null;
	}

	/**
	 * Matches on name with TextUtils.equals, so two null names also match. The first match is
	 * returned and the given style is dropped; otherwise the style is appended, and its index is
	 * its position in lines.
	 */
	public TextStyle findOrAddStyle(TextStyle st) {
		for (int i = 0; i < lines.size(); i++) {
			TextStyle r = lines.get(i);
			if (TextUtils.equals(r.name, st.name))
				return r;
		}
		lines.add(st);		
		return st;
	}

	public void setLine(int index, TextStyle st) {
		// Only replaces indices below lines.size(), so setLine never appends a new entry.
		if(index >= 0 && index < lines.size()) {
			lines.set(index, st);
		}
	}

	/**
	 * The alignment (ALIGN_*) that a style gives its paragraphs; left unless the style sets one.
	 */
	public byte getAlignFor(TextStyle style) {
		return (byte) style.getValue(TextStyle.ALIGN, ALIGN_LEFT);
	}

	public Typeface getTypeface(String language) {				
		return reader.getTypeface(language);
	}
}
