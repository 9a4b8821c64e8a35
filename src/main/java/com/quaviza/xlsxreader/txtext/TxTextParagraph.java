package com.quaviza.xlsxreader.txtext;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * One paragraph of a sheet text block: its runs (TextBuffer) laid out into lines with a
 * StaticLayout at the block's width, drawn, and hit-tested for the block's selection. Offsets
 * and points are in the block's space: the paragraph sits at getTop() (set by the block when it
 * draws), and its text below the space before it.
 */
public class TxTextParagraph {
	/** Horizontal alignments of style.alignment (the values TextLayoutStyle uses vertically). */
	static final int ALIGN_RIGHT = 2;
	static final int ALIGN_CENTER = 3;

	public float lineScale = 1.0f;
	public float spacingAfter = 0.0f;
	public boolean autoFit = false;
	public TextParagraphStyle style = new TextParagraphStyle();

	private final List<TextBuffer> buffers = new ArrayList<TextBuffer>();
	private SpannableStringBuilder text = null;
	private StaticLayout layout = null;
	private float layoutWidth = -1;
	private boolean first = true;
	private float textTop = 0.0f;
	private float height = 0.0f;
	private float top = 0.0f;
	private int indentLevel = -1;

	public void addBuffer(TextBuffer buffer) {
		buffers.add(buffer);
		buffer.setOwner(this);
		// Adding a run drops the layout, so the next measureHeight rebuilds it.
		invalidate();
	}

	public String getText() {
		StringBuilder sb = new StringBuilder();
		for (TextBuffer buffer : buffers) sb.append(buffer.getText());
		return sb.toString();
	}

	public void setIndentLevel(int level) {
		this.indentLevel = level;
	}

	public void invalidate() {
		layout = null;
	}

	public void setTop(float top) {
		this.top = top;
	}

	/** Height at this width; width 0 (or the width of the current layout) keeps the layout there is. */
	public float measureHeight(float width) {
		// A width of zero or less returns the last height, which is 0 before any layout.
		if (width > 0 && (layout == null || width != layoutWidth)) layout(width, first);
		return height;
	}

	/**
	 * Builds the runs' spans (size scaled by lineScale, colour, bold/italic, underline, strike,
	 * highlight) and breaks them into lines at width less the indents. The first paragraph of a
	 * block takes no space before it; spacingAfter follows every paragraph.
	 */
	public float layout(float width, boolean first) {
		this.first = first;
		this.layoutWidth = width;
		text = new SpannableStringBuilder();
		// The base paint size is at least the paragraph's own size, even when every run is
		// smaller.
		float maxSize = style.charStyle.fontSize * lineScale;
		for (TextBuffer buffer : buffers) {
			int start = text.length();
			text.append(buffer.getText());
			int end = text.length();
			// Empty runs are skipped, so no zero-length spans are set.
			if (end == start) continue;
			CharStyle cs = buffer.style;
			float size = cs.fontSize * lineScale;
			maxSize = Math.max(maxSize, size);
			// The size is rounded to whole pixels; 11.5 becomes 12.
			setSpan(new AbsoluteSizeSpan(Math.round(size)), start, end);
			setSpan(new ForegroundColorSpan(cs.color), start, end);
			int face = (cs.bold ? Typeface.BOLD : 0) | (cs.italic ? Typeface.ITALIC : 0);
			if (face != 0) setSpan(new StyleSpan(face), start, end);
			if (cs.underline) setSpan(new UnderlineSpan(), start, end);
			if (cs.strike) setSpan(new StrikethroughSpan(), start, end);
			if (cs.highlightColor != null) setSpan(new BackgroundColorSpan(cs.highlightColor), start, end);
		}
		// The first line is indented by left plus first-line indent; for example left 20 and
		// first-line -10 gives 10.
		int firstIndent = Math.round(style.leftIndent + style.firstLineIndent);
		int restIndent = Math.round(style.leftIndent);
		if (firstIndent != 0 || restIndent != 0) {
			// Negative indents are clamped to 0, so a hanging indent never reaches past the left
			// edge.
			text.setSpan(new LeadingMarginSpan.Standard(Math.max(0, firstIndent), Math.max(0, restIndent)),
					0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(Math.round(maxSize));
		// The width less both indents; for example 200 - 10 - 10 gives 180.
		int lineWidth = (int) Math.ceil(width - style.leftIndent - style.rightIndent);
		// With autoFit the width grows to the unbroken text's width, so no line is wrapped below
		// it.
		if (autoFit) lineWidth = Math.max(lineWidth, (int) Math.ceil(Layout.getDesiredWidth(text, paint)));
		// The line width is kept at least 1, so a narrow block or large indents still give the
		// StaticLayout a positive width.
		lineWidth = Math.max(1, lineWidth);
		Layout.Alignment align = style.alignment == ALIGN_RIGHT ? Layout.Alignment.ALIGN_OPPOSITE
				: style.alignment == ALIGN_CENTER ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL;
		layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, lineWidth)
				.setAlignment(align).setIncludePad(false).setJustificationMode(style.justified
						? Layout.JUSTIFICATION_MODE_INTER_WORD : Layout.JUSTIFICATION_MODE_NONE).build();
		textTop = first ? 0.0f : style.spaceBefore;
		float textHeight = layout.getHeight();
		// A fixed line height replaces the layout's own height; 3 lines at 14 give 42.
		if (style.lineHeight > 0) textHeight = style.lineHeight * layout.getLineCount();
		height = textTop + textHeight + spacingAfter;
		return height;
	}

	private void setSpan(Object span, int start, int end) {
		text.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/** Draws at the canvas origin and gives the height the block moves down by. */
	public float draw(Canvas canvas, boolean first) {
		// Before any layout nothing is drawn and the block does not move down.
		if (layout == null) return 0.0f;
		canvas.save();
		canvas.translate(0, textTop);
		layout.draw(canvas);
		canvas.restore();
		return height;
	}

	public void appendPath(Path path, int offset) {
		if (layout == null || offset < 0) return;
		Path cursor = new Path();
		// The offset is clamped to the text length, so a cursor past the end sits at the end.
		layout.getCursorPath(Math.min(offset, text.length()), cursor, text);
		cursor.offset(0, top + textTop);
		path.addPath(cursor);
	}

	/** The selection itself is held by the block; the paragraph keeps none. */
	public void clearSelection() {
	}

	/** Offset under a block point; below the last line it is the end of the text unless fit. */
	public int getOffsetAt(float x, float y, boolean fit) {
		if (layout == null) return -1;
		float localY = y - top - textTop;
		// With fit, a point below the text is clamped to the last line instead of giving the end.
		if (!fit && localY > layout.getLineBottom(layout.getLineCount() - 1)) return text.length();
		// A point above the text is clamped to 0, which resolves to the first line.
		int line = layout.getLineForVertical((int) Math.max(0, localY));
		return layout.getOffsetForHorizontal(line, x);
	}

	public int getNeighborOffset(int offset, boolean left) {
		if (layout == null) return offset;
		return left ? layout.getOffsetToLeftOf(offset) : layout.getOffsetToRightOf(offset);
	}

	public void appendSelectionPath(Path path, int start, int end) {
		if (layout == null || start < 0 || end < 0) return;
		Path sel = new Path();
		layout.getSelectionPath(start, end, sel);
		sel.offset(0, top + textTop);
		path.addPath(sel);
	}

	/** Top-left of the character at offset. */
	public void getOffsetPoint(PointF point, int offset, boolean start) {
		if (layout == null || offset < 0) return;
		int line = layout.getLineForOffset(offset);
		point.set(layout.getPrimaryHorizontal(offset), layout.getLineTop(line) + top + textTop);
	}

	/** Bottom of the line holding offset. */
	public float getOffsetY(int offset) {
		if (layout == null || offset < 0) return -1;
		return layout.getLineBottom(layout.getLineForOffset(offset)) + top + textTop;
	}

	public String getSubText(int start, int end) {
		if (text == null || start < 0 || end < start) return "";
		return text.subSequence(start, Math.min(end, text.length())).toString();
	}

	public boolean hasTrailingLine() {
		return layout != null && layout.getLineCount() > 0;
	}

	/** Bottom of the last line, where the text of the paragraph ends. */
	public float getTrailingLineHeight() {
		// This needs a layout with lines; check hasTrailingLine first.
		return layout.getLineBottom(layout.getLineCount() - 1) + top + textTop;
	}
}
