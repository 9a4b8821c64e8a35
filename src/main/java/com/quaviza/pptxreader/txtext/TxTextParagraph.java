/*
 * Models one paragraph of slide text: an ordered list of runs is flattened into a single styled
 * string, laid out with a DynamicLayout, and drawn with an optional bullet made of text or a
 * picture. Runs are added with addRun, then layout(width, head, tail) calls buildText to rebuild
 * the spans, creates the main and bullet layouts and computes the paragraph height. draw positions
 * the text and records bounds, and setOffset turns those bounds into offsetX/offsetY, which all
 * hit tests, cursor paths and selection paths subtract or add. Editing changes text and cursor in
 * place, then forwards the same insertion to the run under the cursor. A positive lock count or
 * any pushed motion state makes the paragraph count as locked, which forces layout to rebuild.
 */
package com.quaviza.pptxreader.txtext;

import app.document.util.AndroidHost;
import app.drawing.shape.Fill;
import app.document.shape.Scroller;

import app.document.motion.MotionHelper;
import app.document.motion.MotionState;
import app.document.motion.Refreshable;
import app.document.motion.state.StateStack;
import app.drawing.render.format.RenderContext;
import app.graphics.PageCanvas;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout.Alignment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AlignmentSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.UnderlineSpan;
import android.text.style.UpdateLayout;

import java.util.ArrayList;
import java.util.List;

public class TxTextParagraph implements Refreshable
{
	/**
	 * Paragraph-level settings: charStyle gives the defaults for new runs and empty text, layer
	 * picks the alignment, offsetX and offsetY trim the layout width, offsetAngle drives the
	 * indent, and textRun describes the bullet.
	 */
	public com.quaviza.pptxreader.txtext.TxTextShape style = new com.quaviza.pptxreader.txtext.TxTextShape();
	/**
	 * Leading margin in pixels, used when a bulleted paragraph has no indent or its hanging indent
	 * falls outside the accepted range.
	 */
	static final float DEFAULT_MARGIN = 32;
	static final float DEFAULT_INDENT = 5;
	
	//the first run set the text style
	private List<com.quaviza.pptxreader.txtext.TxTextEditor> runs = new ArrayList<com.quaviza.pptxreader.txtext.TxTextEditor>();
	/**
	 * Starts from the style default; layout() replaces it with the first run's font size, or with
	 * style.padding when there are no runs.
	 */
	private float baseFontSize = style.charStyle.fontSize; 
	
	/**
	 * Built lazily by buildText and reused until needsRelayout is set; editText edits this builder
	 * directly.
	 */
	public SpannableStringBuilder text = null;
	/**
	 * Both layouts stay null until layout() succeeds; most queries then return -1 or 0 instead of
	 * failing.
	 */
	public DynamicLayout layout = null;
	public StaticLayout	bulletLayout = null;
	public float spaceBefore = 0.0f;
	public float spaceAfter = 0.0f;
	/**
	 * lineSpacing and fontSpacing are set in layout() and feed the text height and the split of
	 * extra leading above and below the text.
	 */
	public float lineSpacing = 0.0f;
	private float fontSpacing = 0.0f;
	/**
	 * textColor and fontSize come from the first non-empty run in buildText and are used to style
	 * the bullet.
	 */
	public int textColor = Color.BLACK;
	public float fontSize = 24.0f;
	public float height = 0.0f;
	/**
	 * Multiplies every run's font size before rounding to whole pixels.
	 */
	public float scale = 1.0f;
	
	/**
	 * Spacing from the outline style is scaled by (1 - spacingRatio), so 0 keeps it whole and 1
	 * removes it.
	 */
	public float spacingRatio = 0;
	/**
	 * When set, buildText widens the paragraph to the measured text width if that is larger than
	 * the width given.
	 */
	public boolean autoWidth = false;
	public float width = 0.0f;
	
	/**
	 * Stack of motion states; any pushed state makes isLocked true, and only the top state decides
	 * hasBullet.
	 */
	public StateStack content = new StateStack();
	private int lockCount = 0;
	private boolean dirty = false;
	/**
	 * -1 until setLevel is called; handed to MotionHelper.attach.
	 */
	private int level = -1;
	
	// force to rebuilt text
	private boolean needsRelayout = false;

	private AndroidHost context;
	
	/**
	 * Character offset into text; -1 means no cursor.
	 */
	int cursor = -1;

	/**
	 * Filled by draw relative to the canvas origin at drawing time; setOffset adds it to the
	 * caller's top.
	 */
	RectF bounds = new RectF();
	float offsetY = 0.0f;
	float offsetX = 0.0f;
	
	public TxTextParagraph(final AndroidHost context)
	{
		this.content.key = "";
		this.context = context;
	}

	/**
	 * Converts a run plus an offset inside it to a paragraph offset by summing the lengths of the
	 * runs before it: with runs of lengths 4 and 6 and cp the second run, startPos 2 gives 6. If
	 * cp is not in the list, the offset is the full length plus nothing. needsRelayout is assigned
	 * only after buildText runs, so forceUpdate affects the next build, not this one.
	 */
	public void setRunCursor(boolean forceUpdate, com.quaviza.pptxreader.txtext.TxTextEditor cp, int startPos)
	{
		// Nothing is moved unless a cursor already exists; with a null run only the relayout flag
		// is stored.
		if (hasCursor() && cp != null) {
			int i = 0;
			int pos = 0;
			for (i = 0; i < runs.size(); ++i) {
				com.quaviza.pptxreader.txtext.TxTextEditor rtd = runs.get(i);
				if (cp == rtd) {
					pos += startPos;
					break;
				}
				else {
					pos += rtd.getLength();
				}
			}
			
			setCursor(pos);
			buildText(width);
		}
		this.needsRelayout = forceUpdate;
	}
	
	/**
	 * Pushing a reset state makes isLocked true and makes hasBullet read this state; dirty makes
	 * the next serialize write the paragraph.
	 */
	void initContent()
	{
		MotionState enter = new MotionState();
		enter.reset();
		this.content.push(enter);
		MotionHelper.attach(context, this, false, level);
		dirty = true;
	}

	public void setCursor(int v)
	{
		cursor = v;
	}
	
	public void setLevel(int level)
	{
		this.level = level;
	}
	
	public void clearCursor()
	{
		cursor = -1;
	}
	
	/**
	 * With layout null, the fast path of layout() no longer applies and the next call rebuilds
	 * everything.
	 */
	public void releaseLayouts()
	{
		layout = null;
		bulletLayout = null;
	}
	
	/**
	 * Must pair with lock(); the paragraph counts as locked until the count returns to zero.
	 */
	public synchronized void unlock()
	{
		--lockCount;
	}
	public boolean isDirty()
	{
		return this.dirty;
	}
	/**
	 * Splits the extra leading (lineSpacing - fontSpacing) in the ratio descent / (descent -
	 * ascent). With extra 10, ascent -16 and descent 4 this gives 10 * 4 / 20 = 2; the descent
	 * variant below gives 10 * -16 / -20 = 8, so the two parts always add up to the whole extra.
	 */
	private float getAscentOffset()
	{
		DynamicLayout layout = this.layout;
		if (layout == null) return 0.0f;
		float final_height_offset = lineSpacing - fontSpacing;
		TextPaint tpPaint = layout.getPaint();
		float descent = tpPaint.descent();
		return final_height_offset * descent / (tpPaint.descent() - tpPaint.ascent());
	}	
	private float getDescentOffset()
	{
		DynamicLayout layout = this.layout;
		if (layout == null) return 0.0f;
		float final_height_offset = lineSpacing - fontSpacing;
		TextPaint tpPaint = layout.getPaint();
		float ascent = tpPaint.ascent();
		return final_height_offset * ascent / (tpPaint.ascent() - tpPaint.descent());
	}
	
	/**
	 * Every line but the last costs a full lineSpacing and the last costs only fontSpacing: 3
	 * lines with lineSpacing 30 and fontSpacing 24 give 30 * 2 + 24 = 84.
	 */
	private float getTextHeight()
	{
		DynamicLayout layout = this.layout;
		if (layout == null) return 0.0f;
		int lineCount = layout.getLineCount();
		return lineSpacing * (lineCount - 1) + fontSpacing;
	}
	/**
	 * Returns the bottom of the cursor's line shifted by offsetY, or -1 when there is no layout or
	 * no cursor.
	 */
	public float getCursorY()
	{
		DynamicLayout layout = this.layout;
		if (layout != null && cursor >= 0) return getLineBottomY(cursor);
		return -1;
	}	
	public float getLineBottomY(int offset)
	{
		DynamicLayout layout = this.layout;
		if (layout == null || offset < 0) return -1; 
		int line = layout.getLineForOffset(offset);
		return layout.getLineBottom(line) + offsetY;
	}		

	public boolean hasCursor()
	{
		return cursor != -1;
	}
	
	public int getCursor()
	{
		return this.cursor;
	}
	
	public int getLevel()
	{
		return this.level;		
	}
	
	/**
	 * Runs with null or empty display text add nothing. buildText replaces characters one for one,
	 * so offsets in this string match offsets in text.
	 */
	public String getText()
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < runs.size(); ++i) {
			com.quaviza.pptxreader.txtext.TxTextEditor cp = runs.get(i);
			String current = cp.getDisplayText();
			if (current != null && current.length() > 0) sb.append(current);
		}
		return sb.toString();
	}
	
	/**
	 * Marks the paragraph dirty as well, so a locked paragraph is both serialized and relaid out.
	 */
	public synchronized void lock()
	{
		++lockCount;
		dirty = true;
	}
	
	/**
	 * Any pushed motion state counts as a lock even when lockCount is zero.
	 */
	public boolean isLocked()
	{
		if (lockCount > 0) return true;
		return content.hasStates();
	}	
	
	/**
	 * An empty state stack means no bullet, whatever the style says.
	 */
	public boolean hasBullet()
	{
		if (!content.hasStates()) return false;
		return content.peek().hasBullet();
	}
	
	/**
	 * Needs text to be built already; a null text throws here.
	 */
	public void moveCursorToEnd()
	{
		this.cursor = text.length();
	}

	void initIfEmpty()
	{
		// TextUtils.isEmpty is true for both null and zero-length text.
		if (TextUtils.isEmpty(text)) initContent();
	}
	
	public void clearContent()
	{
		this.content.clear();
	}
	
	/**
	 * Requires start <= end within text; a reversed range gives a negative array size and throws.
	 */
	String getSubstring(int start, int end)
	{
		// convert current string buffer to a
		// string
		char [] charArr = new char[end - start];
		
		text.getChars(start, end, charArr, 0);
		return new String(charArr);
	}
	
	/**
	 * Applies a run's shadow to the paint at draw time; implementing UpdateLayout marks the span
	 * as one that affects layout.
	 */
	static class EffectSpan extends CharacterStyle implements UpdateLayout {
		
		private TxTextCharStyle.Shadow effect;
		
	    public EffectSpan(final TxTextCharStyle.Shadow effect) {
	        super();
	        this.effect = effect;
	    }
	    
	    @Override
	    public void updateDrawState(final TextPaint tp) {
	    	if (effect != null) effect.applyToPaint(tp);
	    }
	}


	/**
	 * Paints a run with a shader built from a fill over a width x height box. layout() later
	 * resets the height to the full layout height, and a zero width or height, or no fill, clears
	 * the shader instead.
	 */
	static	class ShaderSpan extends CharacterStyle implements UpdateLayout 
	{
		
		private Fill shaderSource;
		
		private int height;
		private int width;
		
	    public ShaderSpan(final Fill c, int width, int h) 
	    {
	        super();
	        this.shaderSource = c;
	        this.height = h;
	        this.width = width;
	    }
	    
	    public void setHeight(int h)
	    {
	    	this.height = h;
	    }
	    
	    @Override
	    public void updateDrawState(TextPaint tp) 
	    {
	    	if ((shaderSource != null) && (height > 0) && (width > 0)) {
		    	final RectF bounds = new RectF(0f, 0f, width, height);
		    	// The fill must be a Scroller for this cast to succeed.
		    	Scroller scroller = (Scroller)shaderSource;
		        tp.setShader(scroller.createShader(bounds, 0));
	    	}
	    	else {
	    		tp.setShader(null);
	    	}
	    }
	    
	}	
		
	/**
	 * The parameter is used as the paragraph width. Tabs and no-break spaces become plain spaces
	 * one for one, so run lengths still line up with offsets; each non-empty run then gets its
	 * spans over [textPos, textPos + length).
	 */
	public SpannableStringBuilder buildText(float height)
	{
		if (text != null && !needsRelayout) return this.text;
	 	
		if (!needsRelayout) needsRelayout = false;
		
		String textAll = getText();
		textAll = textAll.replace('\t', ' ');
		textAll = textAll.replace((char)0x00a0, ' ');
		
		text = new SpannableStringBuilder(textAll);
		// Keeps a cursor from an earlier, longer text inside the new string.
		if (this.cursor > this.text.length()) this.cursor = this.text.length();
		
		float textWidth = 0.0f;
		int textPos = 0;
		boolean valid = false;
		for (int i = 0; i < runs.size(); ++i) {
			com.quaviza.pptxreader.txtext.TxTextEditor cp = runs.get(i);
			int partTextLen = cp.getLength();
			// Empty runs add no characters and no spans; if every run is empty, valid stays false
			// and the default span below is used.
			if (partTextLen <= 0) continue;
			
			int textStyle = (cp.charStyle.bold && cp.charStyle.italic)
					? Typeface.BOLD_ITALIC
					: cp.charStyle.bold 
					? Typeface.BOLD
					: cp.charStyle.italic 
					? Typeface.ITALIC 
					: Typeface.NORMAL;
			ColorStateList tint = ColorStateList.valueOf(cp.charStyle.color);
			// 18 pt with scale 1.5 rounds to 27 pixels.
			int size = Math.round(cp.charStyle.fontSize * this.scale);
			String curstr = textAll.substring(textPos, textPos + partTextLen);
			// Adds 0 unless measureTextWidth's conditions hold, so textWidth only grows when
			// autoWidth is on.
			textWidth += measureTextWidth(null, curstr, textStyle, size, height);
			if (!valid) {
				this.textColor = cp.charStyle.color;
				this.fontSize = size;
				valid = true;
			}
			
			// SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at a run's start take that run's style.
			CustomTextAppearanceSpan tas = new CustomTextAppearanceSpan(null, textStyle, size, tint, tint);
			text.setSpan(tas, textPos, textPos + partTextLen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			text.setSpan(new StyleSpan(textStyle), textPos, textPos + partTextLen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			if (cp.charStyle.underline) {
				text.setSpan(new UnderlineSpan(), textPos, textPos + partTextLen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			if (cp.charStyle.strikeout) {
				text.setSpan(new StrikethroughSpan(), textPos, textPos + partTextLen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			if (cp.charStyle.hasFontName()) {				
				Typeface target = com.quaviza.charset.FontLoader.load(context, cp.charStyle.getFontName());
				text.setSpan(new com.quaviza.charset.CustomTypefaceSpan("", target), textPos, textPos + partTextLen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}			
			// The shader box is the run's measured width by the font's descent - ascent at that
			// size; every non-empty run gets a ShaderSpan, so layout() can resize them all and
			// applySpans can copy one.
			if (cp.charStyle.font != null) {
				TextPaint paint = new TextPaint();							
				paint.setTextSize(size);
				Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
				int h = fmi.descent - fmi.ascent;
				int w = (int)paint.measureText(textAll, textPos, textPos + partTextLen);
				text.setSpan(new ShaderSpan(cp.charStyle.font, w, h), textPos, textPos + partTextLen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			else {
				text.setSpan(new ShaderSpan(null, 0, 0), textPos, textPos + partTextLen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			
			// Highlight is shown as an underline plus a foreground colour; EXCLUSIVE_INCLUSIVE
			// lets text typed at the run's end extend them.
			if (cp.charStyle.highlightColor != null) {
				// add mark
				text.setSpan(new UnderlineSpan(), textPos, textPos + partTextLen,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				text.setSpan(new ForegroundColorSpan(cp.charStyle.highlightColor), textPos, textPos + partTextLen,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			
			if (cp.charStyle.getShadow() != null) {
				text.setSpan(new EffectSpan(cp.charStyle.getShadow()), textPos, textPos + partTextLen, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
				
			textPos += partTextLen;
		}
		
		// autoWidth only widens: text measuring 300 in a width of 200 gives 300, while 150 keeps
		// 200.
		this.width = height;
		if (this.autoWidth) {
			this.width = Math.max(textWidth, height);
		}
						
		// With no non-empty run, one appearance span sized round(style.padding) covers the whole
		// text.
		if (!valid) {
			//span with default style
			this.text.setSpan(new TextAppearanceSpan(null, 0, Math.round(this.style.padding), null, null), 0, textAll.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		// FILL_SOLID maps to opposite alignment and FILL_GRADIENT to centred; drawBullet applies
		// the same mapping to place the bullet.
		Alignment na = Alignment.ALIGN_NORMAL;
		if (this.style.layer == TxTextShape.FILL_SOLID) na = Alignment.ALIGN_OPPOSITE;
		else if (this.style.layer == TxTextShape.FILL_GRADIENT) na = Alignment.ALIGN_CENTER;
		float indent = this.style.offsetAngle;
		this.text.setSpan(new AlignmentSpan.Standard(na), 0, textAll.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		
		// A bullet exists when textRun has text or a picture; then a positive indent indents only
		// the first line.
		if (this.style.textRun != null && (this.style.textRun.text != null || this.style.textRun.picture != null)) {
			if (indent > 0) {
				this.text.setSpan(new LeadingMarginSpan.Standard((int)indent, 0), 0, textAll.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			else if (indent < 0) {
				//when offset is negative,the text is indent with abs(indent),
				//the hanging indent must be in the range (indent - this.style.offsetX ~ indent + this.style.offsetX)
				//if not, change the hanging indent to default 32
				float hang = Math.abs(indent) - this.style.offsetX;
				float hangMin = Math.min(this.style.offsetAngle, hang);
				float hangMax = Math.max(this.style.offsetAngle, hang);
				if (Math.abs(Math.abs(hangMax)-Math.abs(hangMin)) > DEFAULT_MARGIN && hangMax != 0) {
					hang = hangMax;
				}
				else {
					hang = DEFAULT_MARGIN;
				}
				int lineIndent = (int)hang;
				
				//indent < 0
				this.text.setSpan(new LeadingMarginSpan.Standard(lineIndent, lineIndent), 0, textAll.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			else if (indent == 0) {
				// A bulleted paragraph with no indent moves only its first line right by the
				// default margin.
				this.text.setSpan(new LeadingMarginSpan.Standard((int)DEFAULT_MARGIN, 0), 0, textAll.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			}
		}
		else {
			// Without a bullet, a negative indent deeper than offsetX is replaced: indent -20 with
			// offsetX 10 becomes 5 - 10 = -5.
			if (indent < 0 && this.style.offsetX >= 0 && Math.abs(indent) > this.style.offsetX) {
				indent = DEFAULT_INDENT + -this.style.offsetX;
			}
			this.text.setSpan(new LeadingMarginSpan.Standard((int)indent, 0), 0, textAll.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return this.text;
	}
	
	/**
	 * -1 at either end means no range and yields an empty string.
	 */
	public String getTextRange(int cstart, int cend)
	{
		if (cstart == -1 || cend == -1) return "";
		return getSubstring(cstart, cend);
	}
	
	/**
	 * Returns 0 unless autoWidth is on, maxWidth is positive and the string has no vertical tab or
	 * newline after index 0. A null family gives the default typeface in the requested style.
	 */
	private float measureTextWidth(String family, String str, int textStyle, float size, float maxWidth)
	{
		// only single-line text is measured
		if (this.autoWidth && str.indexOf(11, 0) <= 0 && str.indexOf(10, 0) <= 0 && maxWidth > 0) {
			TextPaint paint = new TextPaint();
			Typeface typeface = Typeface.create(family, textStyle);
			paint.setTextSize(size);
			paint.setTypeface(typeface);
			return paint.measureText(str);
		}
		return 0.0f;
	}
	
	/**
	 * Points are made layout-local with the offsets from setOffset. Below the last line, and with
	 * fit false, the result is the end of text; above the first line it is -1.
	 */
	public int getOffsetAtPoint(float x, float y, boolean fit)
	{
		if (layout == null) return -1;
		//relative to displayable left
		x -= this.offsetX;
		//relative to displayable bottom
		y -= this.offsetY;
		if (fit || y <= layout.getLineBottom(layout.getLineCount() - 1)) {
			int line = this.getLineAtY((int)y);
			if (line < 0) return -1;
			return this.getOffsetAt((int)x, (int)y);
		}
		return text.length();
	}	

	/**
	 * Takes the offset nearest x on the line at y, then steps one left if that offset's caret lies
	 * right of x, so the result is the character the point falls in. Index errors from the layout
	 * become -1.
	 */
	public int getOffsetAt(int x, int y)
	{
		int ret = -1;
		
		DynamicLayout layout = this.layout;
		if (layout == null) return ret;
		try {
			//offset in chars
			final int line = layout.getLineForVertical(y);
			ret = layout.getOffsetForHorizontal(line, x);
			int prim = (int)layout.getPrimaryHorizontal (ret);	
			if (prim > x) {
				ret = layout.getOffsetToLeftOf(ret);
			}
		}
		catch (IndexOutOfBoundsException e) {
			ret = -1;
		}
		return ret;
	}		

	/**
	 * Binary search for the last line whose top is at or above y; requires layout. Tops 0, 30, 60
	 * and y 45: te 1 sets cur 1, te 2 sets next 2, result 1. A y above the first top gives -1.
	 */
	public int getLineAtY(int y)
	{
		final int nLines = layout.getLineCount();
		int cur = -1;
		int next = nLines;
		while (next - cur > 1) {
			final int te = (next + cur) / 2;
			final int lt = layout.getLineTop(te);
			if (lt > y) next = te;
			else cur = te;
		}
		if (cur < 0) {
			return -1;
		}
		return cur;
	}
	
	/**
	 * Sets only the state key, which serialize writes as "p" + key; the run texts are unchanged.
	 */
	public void setText(String draft)
	{
		this.content.key = draft;
	}
	
	/**
	 * Gives the run a back reference so it can reach this paragraph.
	 */
	public void addRun(com.quaviza.pptxreader.txtext.TxTextEditor cp)
	{	
		this.runs.add(cp);
		cp.setParagraph(this);
	}
	
	/**
	 * Combines the caller's top with the bounds recorded by the last draw, so hit tests and paths
	 * match what was drawn only after draw has run.
	 */
	public void setOffset(float top)
	{
		this.offsetY = top + this.bounds.top;
		this.offsetX = this.bounds.left;
	}
	
	/**
	 * Requires a built layout.
	 */
	public int getOffsetToSide(int offset, boolean left)
	{
		return left ? layout.getOffsetToLeftOf(offset) : layout.getOffsetToRightOf(offset);
	}		
	/**
	 * Finds the run whose cumulative range [start, end] holds the cursor; a cursor on a boundary
	 * goes to the earlier run, so with lengths 3 and 4, cursor 3 gives the first run with sub 3.
	 * Runs with null text are skipped. A new run with the paragraph style is created only when
	 * there are no runs at all.
	 */
	void insertTextInRun(int cursor, String text, boolean commit)
	{
		// insert text in
		int start = 0;
		int end = 0;
		int sub = -1;
		com.quaviza.pptxreader.txtext.TxTextEditor cp = null;
		for (int i = 0; i < runs.size(); ++i) {
			cp = runs.get(i);
			if (cp.getDisplayText() == null) continue;
			end += cp.getDisplayText().length();
			if (cursor < start || cursor > end) {
				start += cp.getDisplayText().length();
				continue;
			}
			sub = cursor - start;
			break;
		}
		if (cp == null) {
			cp = new com.quaviza.pptxreader.txtext.TxTextEditor();
			cp.setCharStyle(style.charStyle);
			cp.setText("");
			addRun(cp);
			sub = 0;
		}
		cp.commitInput(context, text, sub, commit);
	}
	
	/**
	 * Writes nothing unless dirty; a bulleted paragraph writes an empty entry list with the bullet
	 * flag.
	 */
	void serialize(RenderContext output)
	{
		if (!dirty) return;
		List list = new ArrayList<>();
		boolean bullet = hasBullet();
		if (!bullet) {
			for (int i = 0; i < runs.size(); ++i) {
				list.add(output.createEntry(runs.get(i).getDisplayText()));
			}
		}
		output.write("p" + this.content.key, list, bullet);
	}
	
	/**
	 * Leaves the cursor as it was when the point lies above the first line.
	 */
	public void setCursorAt(float x, float y)
	{
		DynamicLayout layout = this.layout;
		if (layout == null || layout.getLineCount() < 1) return;
		float localX = x - this.offsetX;
		int localY = (int)(y - this.offsetY);
		if (getLineAtY(localY) >= 0) {
			this.cursor = getOffsetAt((int)localX, localY);
		}
	}
	
	/**
	 * Appends this paragraph's text at the end of node, then puts node's cursor back at its old
	 * end, so the caret sits at the join. Empty text only moves node's cursor to its end.
	 */
	public void mergeInto(com.quaviza.pptxreader.txtext.TxTextParagraph node)
	{
		String t = getText();
		if (TextUtils.isEmpty(t)) {
			node.moveCursorToEnd();
			return;
		}
		
		// merge texts to node
		node.moveCursorToEnd();
		
		int saveCursor = node.getCursor();
		node.editText(t, false, null, true);
		node.setCursor(saveCursor);
	}
	
	/**
	 * Needs a built layout and a cursor. Backspace is ignored on a bulleted paragraph; backspace
	 * on empty text or at offset 0 pushes a reset state, drops the cursor and merges this
	 * paragraph into node when node is given.
	 */
	public void editText(String t, boolean backspace, com.quaviza.pptxreader.txtext.TxTextParagraph node, boolean needUpdate)
	{
		DynamicLayout layout = this.layout;
		if (layout == null || layout.getLineCount() < 1 || !this.hasCursor()) return;
		
		if (this.hasBullet() && backspace) return;
		boolean mergeNode = false;
		if (node != null) mergeNode = true;
		if (TextUtils.isEmpty(text) && backspace) {
			if (mergeNode) {
				this.initContent();				
				clearCursor();
				// append this paragraph's text to node
				mergeInto(node);
			}
			return;
		}
		
		// Keeps the cursor from before the edit; that position is what insertTextInRun uses to
		// pick the run.
		int cursor = this.cursor;
		if (backspace) {
			if (cursor == 0) {
				if (mergeNode) {
					this.initContent();
					clearCursor();
					mergeInto(node);
				}
				return;
			}
			text.replace(cursor - 1, cursor, "");
			this.cursor--;
		}
		else {
			if (text.length() > cursor) {
				text.insert(cursor, t);
				applySpans(cursor, t.length(), false);
				this.cursor += t.length();
			}
			else {
				// At the end, the last character is replaced by itself followed by t; only a
				// previously empty text asks applySpans to restyle.
				int curlen = text.length();
				if (curlen > 0) {
					char lastc = text.charAt(curlen - 1);
					text.replace(curlen - 1, curlen, "" + lastc + t);
				}
				else {
					text.append(t);
				}
				this.cursor = text.length();
				applySpans(curlen, t.length(), curlen == 0 ? true : false);
			}
		}
		insertTextInRun(cursor, t, needUpdate);
	}	
	
	/**
	 * With no runs and no appearance span in [0, end), adds a default-style span from
	 * style.charStyle. Otherwise, when invoke is set, removes every span and puts back the last
	 * appearance span and the first span of each other kind over [currLen, end) as exclusive
	 * spans.
	 */
	void applySpans(int currLen, int textLen, boolean invoke)
	{
		int end = currLen + textLen;
		CustomTextAppearanceSpan[] spans = text.getSpans(0, end, CustomTextAppearanceSpan.class);
		if (runs.size() == 0 && (spans == null || spans.length == 0)) {
			//span with default style
			int textStyle = (style.charStyle.bold && style.charStyle.italic)
				? Typeface.BOLD_ITALIC
				: style.charStyle.bold 
				? Typeface.BOLD
				: style.charStyle.italic 
				? Typeface.ITALIC 
				: Typeface.NORMAL;
			ColorStateList tint = ColorStateList.valueOf(style.charStyle.color);
			int size = Math.round(style.charStyle.fontSize * this.scale);
			CustomTextAppearanceSpan tas = new CustomTextAppearanceSpan(null, textStyle, size, tint, tint);
			text.setSpan(tas, currLen, textLen, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		else if (invoke && spans != null && spans.length > 0) {			
			CustomTextAppearanceSpan old = spans[spans.length - 1];
			if (old != null) {
				TextWatcher[] listeners = text.getSpans(0, end, TextWatcher.class);
				StyleSpan[] ss = text.getSpans(0, end, StyleSpan.class);
				UnderlineSpan[] us = text.getSpans(0, end, UnderlineSpan.class);
				StrikethroughSpan[] rs = text.getSpans(0, end, StrikethroughSpan.class);
				ShaderSpan[] shader = text.getSpans(0, end, ShaderSpan.class);
				ForegroundColorSpan[] tan = text.getSpans(0, end, ForegroundColorSpan.class);
				AlignmentSpan.Standard[] as = text.getSpans(0, end, AlignmentSpan.Standard.class);
				LeadingMarginSpan.Standard[] ms = text.getSpans(0, end, LeadingMarginSpan.Standard.class);
				// clearSpans also removes spans before currLen, so only the spans put back below
				// survive.
				text.clearSpans();
				if (listeners != null && listeners.length > 0) {
					text.setSpan(listeners[0], currLen, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				text.setSpan(old, currLen, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (ss != null && ss.length > 0) {
					text.setSpan(ss[0], currLen, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (us != null && us.length > 0) {
					text.setSpan(us[0], currLen, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (rs != null && rs.length > 0) {
					text.setSpan(rs[0], currLen, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (shader != null && shader.length > 0) {
					text.setSpan(shader[0], currLen, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (tan != null && tan.length > 0) {
					text.setSpan(tan[0], currLen, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (as != null && as.length > 0) {
					text.setSpan(as[0], currLen, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (ms != null && ms.length > 0) {
					text.setSpan(ms[0], currLen, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
	}

	/**
	 * Sets point to the caret x and the top of the offset's line, both shifted by the paragraph
	 * offsets.
	 */
	public void getPositionOf(PointF point, int offset, boolean start)
	{
		DynamicLayout layout = this.layout;
		if (layout == null || offset < 0) return;
		
		final int line = layout.getLineForOffset(offset);
		final float ascent = layout.getLineTop(line);
		final float descent = layout.getLineBottom(line);
		float x = layout.getPrimaryHorizontal(offset) + this.offsetX;
		point.set(x, ascent + this.offsetY);
	}
	/**
	 * get cursor path based on current character cursor
	 * @param path
	 */
	public void getCursorPath(Path path)
	{
		getCursorPath(path, cursor);
	}
	
	/**
	 * Clamps the cursor to the text length; index errors from the layout are ignored and leave the
	 * path as it was, and a non-empty path is moved into page coordinates.
	 */
	public void getCursorPath(Path path, int cursor)
	{
		DynamicLayout layout = this.layout;
		if (layout == null || cursor < 0) return;
		
		if (cursor > text.length()) cursor = text.length();
		try {
			layout.getCursorPath(cursor, path, text);
		}
		catch (IndexOutOfBoundsException e) {
		}
		if (path.isEmpty()) return;
		Matrix pathToBounds = new Matrix();
		pathToBounds.postTranslate(this.offsetX, this.offsetY);
		path.transform(pathToBounds);		
	}
	
	/**
	 * Appends to the caller's path rather than replacing it, so several paragraphs can build one
	 * selection.
	 */
	public void getSelectionPath(Path path, int start, int end)
	{
		DynamicLayout layout = this.layout;
		if (layout == null || start < 0 || end < 0) return;
		
		final int length = text.length();
		final Path sel = new Path();
		layout.getSelectionPath(start, end, sel);
		// Translate coordinations of path from layout local to bounds(V)
		if (!sel.isEmpty()) {
			Matrix pathToBounds = new Matrix();
			pathToBounds.postTranslate(this.offsetX, this.offsetY);
			sel.transform(pathToBounds);
		}
		path.addPath(sel);
	}
	
	/**
	 * Returns the cached height when unlocked, non-empty, laid out and not flagged; otherwise
	 * rebuilds text and layouts. If width minus both style offsets is negative, it returns 0 with
	 * both layouts null.
	 */
	public float layout(float width, boolean head, boolean tail)
	{
		if (!isLocked() && text != null && text.length() > 0 && this.layout != null && !needsRelayout) {
			return this.height;
		}
		
		this.layout = null;
		this.bulletLayout = null;
		
		// layout - get available max size
		text = buildText(width);
		float availableWidth = this.width - this.style.offsetX - this.style.offsetY;
		if (availableWidth < 0) return 0; 		
		
		if (this.style.outlineStyle.getWidth() == 0) {
			this.style.outlineStyle.visible = true;
			this.style.outlineStyle.setWidth(1);
		}

		// Example: visible outline width 1 and spacingRatio 0.2 give multiplier 0.8 and no add; a
		// hidden outline of width 6 with ratio 0 gives multiplier 0 and add 6.
		float spacingMult = 0.0f;
		float spacingAdd = 0.0f;
		if (this.style.outlineStyle.visible) spacingMult = this.style.outlineStyle.getWidth() * (1 - this.spacingRatio);
		else spacingAdd = this.style.outlineStyle.getWidth() * (1 - this.spacingRatio);

		if (runs.size() > 0) this.baseFontSize = runs.get(0).charStyle.fontSize;
		else if (this.style.padding > 0) this.baseFontSize = this.style.padding;
		
		// The base paint takes the largest size among the scaled base and every appearance span,
		// so fontSpacing reflects the largest run: 18 with spans of 24 and 14 gives 24.
		int baseTextSize = Math.round(this.baseFontSize * this.scale);		
		CustomTextAppearanceSpan[] spans = text.getSpans(0, this.text.length(), CustomTextAppearanceSpan.class);
		for (int i = 0; spans != null && i < spans.length; ++i) {
			baseTextSize = Math.max(baseTextSize, spans[i].getTextSize());
		}
		
		TextPaint basePaint = new TextPaint();
		basePaint.setAntiAlias(true);
		basePaint.setColor(Color.BLACK);
		basePaint.setTextSize(baseTextSize);
		
		this.layout = new DynamicLayout(this.text, basePaint, (int)availableWidth + 2
				, Alignment.ALIGN_NORMAL, spacingMult, spacingAdd, false);
		
		// Shader spans get the full layout height so a fill spreads over the whole paragraph.
		ShaderSpan[] sp = text.getSpans(0, text.length(), ShaderSpan.class);
		for (int i = 0; sp != null && i < sp.length; ++i) {
			sp[i].setHeight(this.layout.getHeight());
		}		
		// Runs after buildText so the bullet can use the textColor and fontSize of the first run.
		buildBulletLayout(basePaint, spacingMult, spacingAdd);
		
		// fontSpacing 30 with multiplier 0.8 and add 0 gives lineSpacing 24.
		this.fontSpacing = this.layout.getPaint().getFontSpacing();
		this.lineSpacing = this.fontSpacing * this.layout.getSpacingMultiplier() + this.layout.getSpacingAdd();
		// A visible style turns its width into a multiple of lineSpacing; a hidden one gives a
		// pixel amount. The same holds for spaceAfter.
		if (this.style.shadowStyle.visible) {
			spaceBefore = lineSpacing*this.style.shadowStyle.getWidth();
		}
		else {
			spaceBefore = this.style.shadowStyle.getWidth();
		}
		if (this.style.glowStyle.visible) {
			spaceAfter = lineSpacing*this.style.glowStyle.getWidth();
		}
		else {
			spaceAfter = this.style.glowStyle.getWidth();
		}
		// Height is top spacing plus text height plus bottom spacing; head and tail drop
		// spaceBefore and spaceAfter but keep the leading split.
		this.height = 0;
		this.height += getTopOffset(head);
		
		this.height += getTextHeight();
		this.height += getSpacingOffset(tail);
		// Loads the picture bullet's bitmap here so drawBullet has it ready.
		if (this.style.textRun != null && this.style.textRun.picture != null) {
			this.style.textRun.picture.loadBitmap();
		}
		return this.height;
	}
	
	/**
	 * Skips paragraphs whose bullet has no text. A non-zero horizontalAlign is used as the bullet
	 * colour, otherwise the paragraph's textColor; the layout is one pixel wider than the measured
	 * bullet.
	 */
	private void buildBulletLayout(TextPaint basePaint, float spacingMult, float spacingAdd)
	{
		if (this.style.textRun == null || !this.style.textRun.hasText()) {
			return;
		}
		
		SpannableStringBuilder bulletText = new SpannableStringBuilder(this.style.textRun.text);
		String fontName = this.style.textRun.font.name;
		ColorStateList color = null;
		if (this.style.textRun.horizontalAlign == 0) {
			color = ColorStateList.valueOf(textColor);
		}
		else {
			color = ColorStateList.valueOf(this.style.textRun.horizontalAlign);
		}
		TextAppearanceSpan tas = new TextAppearanceSpan(fontName, Typeface.NORMAL, (int)Math.floor(this.fontSize), color, color);
		bulletText.setSpan(tas, 0, bulletText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		
		final TextPaint tp = new TextPaint();
		tp.setAntiAlias(true);
		tp.setColor(Color.BLACK);
		tp.setTextSize(this.fontSize);
		float bulletWidth = tp.measureText(bulletText, 0, bulletText.length());
		this.bulletLayout = new StaticLayout(bulletText, basePaint, (int)bulletWidth + 1, Alignment.ALIGN_NORMAL, spacingMult, spacingAdd, false);
	}
	
	/**
	 * spaceBefore is skipped when head is true; the ascent share of the extra leading is always
	 * added.
	 */
	private float getTopOffset(boolean head)
	{
		float dy = head ? 0 : this.spaceBefore;
		dy += getDescentOffset();
		return dy;
	}

	private float getSpacingOffset(boolean tail)
	{
		float dy = tail ? 0 : this.spaceAfter;
		dy += getAscentOffset();
		return dy;
	}
	
	public float getLayoutHeight(float w)
	{
		return this.height;
	}
	
	/**
	 * The canvas translation is not undone, so the canvas is left at the layout's origin, which
	 * markMatches relies on. Errors from layout.draw are swallowed while save and restore still
	 * pair.
	 */
	public float draw(Canvas c, boolean head, boolean tail)
	{
		DynamicLayout layout = this.layout;
		if (layout == null || layout.getLineCount() < 1) return 0;
		//align with top as default
		this.bounds.left = this.style.offsetX;
		this.bounds.top = getTopOffset(head);
		c.translate(this.bounds.left, this.bounds.top);
		
		c.save();
		try {
			layout.draw(c);
		}
		catch (Throwable e) {
			String mesg = "TxTextParagraph.draw throws " + e;
		}
		c.restore();
		Rect textBounds = new Rect();
		// The bullet is placed against the first line's bounds.
		layout.getLineBounds(0, textBounds);
		drawBullet(c, textBounds);
		// Bounds cover the text only; the bottom includes the trailing spacing but not the top
		// spacing.
		this.bounds.right = this.bounds.left + layout.getWidth();
		this.bounds.bottom = this.bounds.top + this.getTextHeight() + this.getSpacingOffset(tail);
		return this.height;
	}
	
	/**
	 * Marks the matches of the canvas's search in the text just drawn (the canvas at the layout's
	 * origin): the current one orange, the others yellow.
	 */
	public void markMatches(PageCanvas c)
	{
		DynamicLayout layout = this.layout;
		if (layout == null || c.findText == null) return;
		Paint paint = new Paint();
		// Offsets from getText match the layout's text. The counter lives on the canvas, so match
		// numbering carries over between paragraphs drawn with it.
		for (int at : PageCanvas.find(getText(), c.findText)) {
			Path path = new Path();
			layout.getSelectionPath(at, at + c.findText.length(), path);
			paint.setColor(c.findCount++ == c.findCurrent ? 0x99FF8C00 : 0x66FFD700);
			c.drawPath(path, paint);
		}
	}
	
	/**
	 * Negative offsetAngle: with |angle| - offsetX negative the smaller of the two is used,
	 * otherwise -offsetX + 5, so angle -20 and offsetX 10 give -5. A zero angle gives 5. Gradient
	 * and solid layers then centre or right-align the bullet with the text; text bullets take
	 * priority over pictures.
	 */
	private void drawBullet(Canvas c, Rect bounds)
	{
		if (this.style.textRun == null) return;
		
		float offX = 0.0f;
		if (this.style.offsetAngle < 0) {
			float off = Math.abs(this.style.offsetAngle) - this.style.offsetX;
			if (off < 0) {
				off = Math.min(this.style.offsetAngle, off);
			}
			else {
				off = -this.style.offsetX + 5;
			}
			offX += off;
		}
		else if (this.style.offsetAngle == 0) {
			offX += 5;
		}
		
		if (this.style.layer == com.quaviza.pptxreader.txtext.TxTextShape.FILL_GRADIENT) {
			SpannableStringBuilder builder = SpannableStringBuilder.valueOf(layout.getText());
			TextPaint tp = layout.getPaint();
			float width = tp.measureText(builder, 0, builder.length());
			float bulletWidth = (this.bulletLayout != null) ? this.bulletLayout.getWidth() : 0;
			offX += (bounds.width() - this.style.offsetX - bulletWidth - width) / 2;
		}
		else if (this.style.layer == com.quaviza.pptxreader.txtext.TxTextShape.FILL_SOLID) {
			SpannableStringBuilder builder = SpannableStringBuilder.valueOf(layout.getText());
			TextPaint tp = layout.getPaint();
			float width = tp.measureText(builder, 0, builder.length());
			float bulletWidth = (this.bulletLayout != null) ? this.bulletLayout.getWidth() : 0;
			offX += bounds.width() - bulletWidth - width;
		}
		
		//bullet text
		if (this.style.textRun.hasText()) {
			if (this.bulletLayout != null) {
				c.save();
				c.translate(offX, 0);
				Rect rect = new Rect();
				this.bulletLayout.getLineBounds(0, rect);
				//bound is relative to Canvas
				float dy = (bounds.height() - rect.height()) / 2.0f;
				c.translate(0, dy);		
				bulletLayout.draw(c);
				c.restore();
			}
		}
		//bullet picture
		else {
			if (this.style.textRun.picture != null) {
				if (this.style.textRun.picture.path != null) {
					c.save();
					c.translate(offX, 0);	
					this.drawBulletImage(c, this.style.textRun.picture, bounds.height());
					c.restore();
				}
			}
		}
	}
	
	/**
	 * A bitmap shorter than h is centred vertically; otherwise it is scaled to height h keeping
	 * its aspect, so 40 x 80 with h 20 becomes 10 x 20. If scaling fails the original bitmap is
	 * drawn clipped to that box. The caller's save and restore undo the translate and clip.
	 */
	private void drawBulletImage(Canvas c,
			com.quaviza.pptxreader.txtext.TxTextBlip picture, float h) 
	{
		if (picture == null) return;
		
		Bitmap bitmap = picture.bitmap;
		if (bitmap == null) return;
		
		if (bitmap != null) {
			float height = bitmap.getHeight();
			float width = bitmap.getWidth();
			float dy = 0;
			
			if (height < h) {
				dy = (h - height) / 2;
			}
			else {
				width = width * h / height;
				
				int dw = (int)width;
				int dh = (int)h;
				try {
					bitmap = Bitmap.createScaledBitmap(bitmap, dw, dh, false);
				}
				catch (Exception e) {
					
				}
				catch (OutOfMemoryError error) {
					String mesg = "TxTextParagraph drawBulletImage OutOfMemoryError:" + error.toString();
				}
				height = h;
			}
		
			c.translate(0, dy);
			c.clipRect(0, 0, width, height);
			c.drawBitmap(bitmap, 0, 0, null);
		}
	}
	
	/**
	 * Adds an optional baseline shift of shiftPercent percent of the ascent; ascent is negative,
	 * so ascent -20 at 30 percent raises the text by 6.
	 */
	class CustomTextAppearanceSpan extends TextAppearanceSpan
	{
		float shiftPercent = 0;
		
	    public CustomTextAppearanceSpan(String family, int style, int size, ColorStateList color, ColorStateList linkColor)
	    {
	    	super(family, style, size, color, linkColor);
	    }
	    
	    public void setShiftPercent(float percent)
	    {
	        this.shiftPercent = percent;
	    }
	    
	    @Override
	    public void updateDrawState(TextPaint tp)
	    {
	    	super.updateDrawState(tp);
	        if (shiftPercent > 0) {
	            tp.baselineShift += (int) (tp.ascent() * shiftPercent/100);
	        }
	    }
	    
	}	
	
	@Override
	public void refresh()
	{
		// Passing a null run only sets needsRelayout, so the next layout() rebuilds the text and
		// its spans.
		if (this.content.hasStates()) {
			MotionState me = this.content.get(this.content.size() - 1);
			this.setRunCursor(true, null, 0);
		}
	}
}
