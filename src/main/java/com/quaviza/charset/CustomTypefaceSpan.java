package com.quaviza.charset;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws and measures its text in a given Typeface, keeping the bold and italic that other spans
 * asked for (faked where the typeface has no such face).
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {
	private final String family;
	private final Typeface typeface;

	public CustomTypefaceSpan(String family, Typeface typeface) {
		this.family = family;
		this.typeface = typeface;
	}

	@Override
	public void updateDrawState(TextPaint tp) {
		apply(tp);
	}

	@Override
	public void updateMeasureState(TextPaint tp) {
		apply(tp);
	}

	private void apply(TextPaint tp) {
		if (typeface == null) return;
		Typeface old = tp.getTypeface();
		// The style comes from the paint's current typeface, so bold or italic set by a StyleSpan
		// survives the change of family.
		int style = old != null ? old.getStyle() : Typeface.NORMAL;
		Typeface tf = Typeface.create(typeface, style);
		// These are the requested bits the created face lacks. For example, asking BOLD|ITALIC (3)
		// of a face with only ITALIC (2) leaves 1, so bold is faked.
		int fake = style & ~tf.getStyle();
		if ((fake & Typeface.BOLD) != 0) tp.setFakeBoldText(true);
		// A negative skew slants the glyph tops to the right.
		if ((fake & Typeface.ITALIC) != 0) tp.setTextSkewX(-0.25f);
		tp.setTypeface(tf);
	}
}
