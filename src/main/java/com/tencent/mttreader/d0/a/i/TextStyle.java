package com.tencent.mttreader.d0.a.i;

import android.graphics.Paint;
import android.util.SparseIntArray;

/**
 * A named style of the book reader: the paint that draws its text, box values by key (margins,
 * paddings, alignment), the largest size of an element and flags such as a filled background.
 * ReaderPageContext keeps the styles of a book, one per name.
 */
public class TextStyle {
	public static final int MARGIN_LEFT = 0;
	public static final int MARGIN_RIGHT = 1;
	public static final int PADDING_LEFT = 2;
	public static final int PADDING_RIGHT = 3;
	public static final int ALIGN = 4;
	public static final int PADDING_TOP = 5;
	public static final int PADDING_BOTTOM = 6;
	public static final int MARGIN_TOP = 7;
	public static final int MARGIN_BOTTOM = 8;

	/**
	 * Flags are bit numbers 0 to 63 in a long, not masks: FLAG_FILL tests 1L << 24.
	 */
	public static final int FLAG_FILL = 24;

	public String name;
	private final Paint paint;
	private final SparseIntArray values = new SparseIntArray();
	private long flags;
	private int fillColor;
	/**
	 * Unbounded until setMaxSize.
	 */
	private float maxWidth = Float.MAX_VALUE;
	private float maxHeight = Float.MAX_VALUE;
	private boolean fixed;
	private boolean autoFit;

	public TextStyle(String name, Paint paint) {
		this.name = name;
		this.paint = paint;
	}

	public Paint getPaint() {
		return paint;
	}

	public int getColor() {
		return paint.getColor();
	}

	/**
	 * A key never set, or one set to the default, reads as defaultValue.
	 */
	public int getValue(int key, int defaultValue) {
		return values.get(key, defaultValue);
	}

	public void setValue(int key, int value) {
		values.put(key, value);
	}

	public boolean hasFlag(int flag) {
		return (flags & (1L << flag)) != 0;
	}

	public void setFlag(int flag) {
		flags |= 1L << flag;
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setFillColor(int color) {
		fillColor = color;
		// Any fill color, 0 as well, sets FLAG_FILL; this class never clears a flag.
		setFlag(FLAG_FILL);
	}

	public float getMaxWidth() {
		return maxWidth;
	}

	public float getMaxHeight() {
		return maxHeight;
	}

	public void setMaxSize(float width, float height) {
		maxWidth = width;
		maxHeight = height;
	}

	/** A fixed style lays out without the book's loaded content (a set size). */
	public boolean isFixed() {
		return fixed;
	}

	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	/** An auto-fit element keeps the size it is given instead of fitting the style's box. */
	public boolean isAutoFit() {
		return autoFit;
	}

	public void setAutoFit(boolean autoFit) {
		this.autoFit = autoFit;
	}
}
