/*
 * Holds one run of styled text with its layout settings, its paint and an optional linked shape,
 * and measures per-character advance widths for line layout. measure fills a caller's width array
 * by one of three paths: per stored range (scaled ranges get a fixed sample width times the
 * scale), per caps segment built by buildSegments with a resized paint copy, or one getTextWidths
 * call. Each path then passes its widths through measureSegments, which re-measures zero-width
 * characters one at a time. The shared lock guards ranges and segments, and getTextSafe reads text
 * under it. Segments are cached until clear(), and paint must be set (create builds it) before
 * measure or the font metric getters are used.
 */
package app.text.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import app.node.BaseNode;
import app.text.node.NodeLookup;
import app.document.util.ColorFormat;
import app.drawing.shape.Shape2;
import app.drawing.document.node.PictureNode;

import java.util.ArrayList;
import java.util.HashMap;

public class TextRun extends BaseNode {

	/**
	 * Span [start, end) of the text with a width scale; a scale other than 1 makes measure give
	 * every character in it the sample width times scale.
	 */
	public class TextRange {
		public int start;
		public int end;
		public float scale;
		public int length() {
			return end - start;
		}
	}

	/**
	 * A piece of caps-transformed text covering [start, end) of the source; width holds the font
	 * size chosen for it, not a pixel width, and measure scales the paint size by width /
	 * fontSize.
	 */
	public class TextSegment {
		public String text = "";
		public float width;
		public int start;
		public int end;
	}
	
	/**
	 * Used by measureCjk: digits get 0.54 of the sample width, and each switch between CJK and
	 * other text adds 0.25 of it.
	 */
	protected static final float LETTER_WIDTH_RATIO = 0.54f; 
	protected static final float SPACING_RATIO = 0.25f; 

    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int ALIGN_JUSTIFY = 3;
    public static final int ALIGN_DISTRIBUTE = 4;
    public static final int ALIGN_THAI = 5;
    public static final int ALIGN_NONE_SPECIAL = 6;
    public static final int STYLE_SUPERSCRIPT = 7;
    public static final int STYLE_SUBSCRIPT = 8;
    public static final int STYLE_SMALLCAPS = 9;
    public static final int STYLE_CAPS = 10;

	protected String text = null;
	
	public TextLayoutSettings props = new TextLayoutSettings();
	
	public PageFieldType alignment = PageFieldType.NONE;
	
	public boolean underlined = false;
	
	public boolean hidden = false;
	
	public boolean strike = true;
	
	public boolean highlight = false;
	
	protected Shape2 owner;

	protected Shape2 linked = null;
	
	public TextPaint paint = null;

    public int startIndex = -1;
	
	public int scaleX = -1;
	
	/**
	 * Cached length of text; measure returns 0 without writing when the widths array is shorter
	 * than this.
	 */
	protected int textLength = 0;
	
	public boolean autoFit = true;
	
	public boolean charSpacing = false;
	
	public boolean kerning = true;

	public TextCursor cursor = null;
	
	public TextGroup superSubLevel = null;
	
	/**
	 * hasCursor accepts it only when 0 <= cursorIndex < text length; trimTrailing moves it to just
	 * past the last non-space.
	 */
	public int cursorIndex = -1;
	
	protected boolean flagged = false;
	
	protected String tag = null;
	
	protected int level = 0;
	
	private HashMap<Integer, String> attributes = null;
	
	/**
	 * Kept in insertion order; getRanges stops at the first range starting at or after its end, so
	 * ranges must be added in ascending order.
	 */
	protected ArrayList<TextRange> ranges = null;

	/**
	 * Built once by buildSegments and returned as is afterwards, whatever source is passed, until
	 * clear() drops it.
	 */
	private ArrayList<TextSegment> segments = null;

	protected final Object lock = new Object();

	/**
	 * Text size is shrunk to 70% when verticalAlign is positive, e.g. baseSize 20 gives 14; italic
	 * is imitated with a -0.3 skew and widthScale with a horizontal text scale.
	 */
	private static TextPaint createPaint(TextLayoutSettings props) {
		final TextPaint textPaint = new TextPaint();
	    textPaint.setAntiAlias(true);
	    textPaint.setTextSize(props.baseSize * (props.settings.verticalAlign > 0 ? .7f : 1.0f));
	    if (props.settings.italic)
	    	textPaint.setTextSkewX(-0.3f);
	    if (props.settings.widthScale != 1.0f)
	    	textPaint.setTextScaleX(props.settings.widthScale);
	    return textPaint;	   
	}

    /**
     * Besides ideographs this also accepts the General Punctuation block, e.g. U+2019, and the
     * halfwidth/fullwidth forms.
     */
    public static boolean isCjk(int codePoint) {
        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(codePoint);    
        return (unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)        
            || (unicodeBlock == Character.UnicodeBlock.GENERAL_PUNCTUATION)        
            || (unicodeBlock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION)     
            || (unicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)        
            || (unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS);
    }

	public float getAscent() {
		if (paint != null)
			return paint.ascent(); 
		return 0;
	}
	
	public float getLineBottom() {
		return paint.getFontMetrics().bottom;
	}
	
	public float getAscentTop() {
		return paint.getFontMetrics().top;
	}

	public float getDescent() {
		if (paint != null)
			return paint.descent(); 
		return 0;
	}

	public Boolean getBold() {
        return props.settings.bold;
	}

	public Integer getHighlight() {
        return props.settings.highlight;
	}

	public Boolean isItalic() {
        return props.settings.italic;
	}

	/**
	 * Absolute position offset plus the linked shape's height, or plus baseSize without one; e.g.
	 * position -3 and baseSize 12 give 15.
	 */
	public float getRunHeight() {
		final float fOff = Math.abs(props.settings.position);
		return getLinked() != null ? fOff + getLinked().getHeight() : fOff + props.baseSize;
	}
	
	public Boolean hasStrike() {
        return props.settings.strike > 0;
	}
	
	public float getFontSize() {
        return props.settings.fontSize;
	}
	
	public Boolean isUnderlined() {
        final String underline = props.settings.underline;
		return underline != null && (underline.equals("single") || underline.equals("double"));
	}

	public Integer getCharSpacing() {
        return props.settings.charSpacing;
	}

	/**
	 * fontSize, cut to 70% when verticalAlign is positive, divided by 18; e.g. 36 gives 2, or 1.4
	 * for a raised or lowered run.
	 */
	public float getEmSize() {
		return getFontSize() * (props.settings.verticalAlign > 0 ? .7f : 1.0f) / 18;
	}
	
	public Object getLock() {
		return lock;
	}
	
	public String getText() {
		return text;
	}
	
	public Shape2 getOwner() {
		return owner;
	}
	
	public float getOffset() {
        return props.settings.position;
	}

	public Shape2 getLinked() {
		return linked;
	}

	/** The shape laid out in place of this run's text (a picture or text box), or null. */
	public Shape2 getShape() {
		return linked;
	}

	/** A picture node held inline in this run, showing the image part that embedId names. */
	public BaseNode createInlinePicture(String embedId) {
		return new PictureNode(embedId, false);
	}

	/** A picture node anchored at this run (floating with it), showing the image part embedId. */
	public BaseNode createAnchorPicture(String embedId) {
		return new PictureNode(embedId, true);
	}
	
	/**
	 * Needs a linked shape. Height minus offset, clamped at 0 only for a positive offset: height
	 * 10 with offset 4 gives 6, offset 12 gives 0, offset -4 gives 14.
	 */
	public float getWidthAdjust() {
		float fOffset = getOffset();
		float fHeight = (getLinked().getHeight()) - fOffset;
		return fOffset > 0 ? Math.max(0, fHeight) : fHeight;
	}
	
	/**
	 * Six twenty-firsts of the effective size, negated: fontSize 21 gives -6, and with
	 * verticalAlign positive 14.7 gives -4.2.
	 */
	public float getBaseline() {
		float emSize = getFontSize() * (props.settings.verticalAlign > 0 ? .7f : 1.0f);
		return -emSize * 6 / 21; 
	}
	
	public String getTextSafe() {
		synchronized (lock) {
			return text;	
		}		
	}

    public boolean hasText() {
    	return getTextSafe() != null;
    }
    
    public int getLength() {
    	if (getTextSafe() != null)
    		return getTextSafe().length();
    	return 0;
    }
    
    /**
     * Passing null returns the cached segments if built, otherwise null, because an empty source
     * never builds them.
     */
    public ArrayList<TextSegment> getSegments() {
    	return buildSegments(null);
    }

	public int getLevel() {
		return level;
	}
	
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}
	
	/**
	 * Passing null clears the previous shape's back-reference; a non-null shape gets this run set
	 * as its hyperlink.
	 */
	public void setLinked(Shape2 linked) {
		if (linked == null && this.linked != null)
			this.linked.setHyperlink(null);
		this.linked=linked;
		if (this.linked != null)
			this.linked.setHyperlink(this);
	}
	

	/**
	 * One ninth of the effective size, e.g. fontSize 18 gives 2.
	 */
	public float getSpaceWidth() {
		return getFontSize() * (props.settings.verticalAlign > 0 ? .7f : 1.0f) / 9;
	}
	
	public boolean hasCursor() {
		String sText = getTextSafe();
		return sText != null && cursorIndex >= 0 && cursorIndex < sText.length();
	}

	public void setLevel(int level) {
		this.level = level;
	}
	
	public boolean hasRanges() {
		synchronized (lock) {
			return ranges != null;
		}		
	}
	
	public boolean isNewline() {
		String sText = getTextSafe();
		return sText != null && sText.length() == 1 && sText.charAt(0) == '\n';
	}

	public boolean isLineBreak() {
		String sText = getTextSafe();
		return sText != null && sText.length() == 1 && (sText.charAt(0) == '\r' || sText.charAt(0) == '\n');
	}

	@Override
	public BaseNode findChild(String tagName) {
		return NodeLookup.findChild(this, tagName);
	}

	/**
	 * Paint ascent is negative, so descent - ascent is the full line height; without a paint
	 * scaledSize is used.
	 */
	public float getHeight() {
		if (paint != null) {
			Paint.FontMetrics metrics = paint.getFontMetrics();
			return metrics.descent - metrics.ascent; 
		}	
    	return props.scaledSize;		
	}
	
	@Override
	public BaseNode findAttr(String attrName) {
		return NodeLookup.findAttr(this, attrName);
	}

	public boolean isCarriageReturn() {
		String sText = getTextSafe();
		return sText != null && sText.length() == 1 && sText.charAt(0) == '\r';
	}
	
	// Splits the text into runs of lower-case letters (upper-cased, with adjusted size) and other characters.
	public ArrayList<TextSegment> buildSegments(String sSource) {
		if (segments != null)
			return segments;
		if (props.settings.caps == 0 || TextUtils.isEmpty(sSource))
			return null;
		segments = new ArrayList<TextSegment>();
		int transform = props.settings.caps;
		float baseline = props.settings.fontSize;
		boolean isNormalCase = true;
		StringBuilder segment = new StringBuilder();
		boolean lastBreak = true;
		int segmentStart = 0;
		for (int i = 0; i < sSource.length(); i ++) {
			int nChar = sSource.charAt(i);
			// Only ASCII a-z count as lower case; every other character, accented letters
			// included, is copied unchanged.
			isNormalCase = nChar < 'a' || nChar > 'z';			
			// A segment is closed only on a case change with pending text, so the first character
			// never emits an empty segment.
			if (isNormalCase != lastBreak && segment.length() > 0) {
				TextSegment txSegment = new TextSegment();
				txSegment.text = segment.toString(); 
				if (lastBreak)
					txSegment.width = baseline;
				else
					txSegment.width = adjustWidth(baseline, transform);
				txSegment.start = segmentStart;
				txSegment.end = i;
				segments.add(txSegment);
				segment = new StringBuilder();
				segmentStart = i;
			}
			if (isNormalCase)
				segment.append((char)nChar);
			else
				segment.append((char)(nChar - 'a' + 'A'));
			lastBreak = isNormalCase;
		}
		TextSegment txSegment = new TextSegment();
		txSegment.text = segment.toString(); 
		if (isNormalCase)
			txSegment.width = baseline;
		else
			txSegment.width = adjustWidth(baseline, transform);
		txSegment.start = segmentStart;
		txSegment.end = sSource.length();
		segments.add(txSegment);
		return segments;		
	}

	// Maps characters up to 0xFF into the 0xF0xx symbol range.
	public void setSymbolText(String text) {
		// Null input stores an empty string rather than null, so hasText is true afterwards.
		if (text == null) {
			this.text = "";
			textLength = 0;
			return;
		}
		final char[] sequence = text.toCharArray();
		for (int i = 0; i < sequence.length; i++) {
			// Characters above 255 are kept; e.g. 'A' (0x41) becomes 0xF041.
			if (sequence[i] <= 255)
				sequence[i] = (char)((sequence[i] & 0x00FF) | 0xF000);
		}
		this.text = new String(sequence);
		this.textLength = this.text.length();
	}
	
	@Override
	public void onDetach() {
	}

	public boolean isTab() {
		String sText = getTextSafe();
		return sText != null && sText.length() == 1 && sText.charAt(0) == '\t';
	}

	public void onAttach() {
	}

	/**
	 * Null or empty text is allowed and leaves textLength at 0; text may stay null.
	 */
	public void setPlainText(String text) {
		this.text = text;
		if (!TextUtils.isEmpty(this.text))
			this.textLength = this.text.length();
		else
			this.textLength = 0;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
	
	/**
	 * Dropping segments makes the next measure rebuild them from the text it receives.
	 */
	public void clear() {
		synchronized (lock) {
			if (ranges != null) {
				ranges.clear();
				ranges = null;
			}
			if (attributes != null) {
				attributes.clear();
				attributes = null;
			}
			if (segments != null) {
				segments.clear();
				segments = null;
			}			
		}
	}

	/**
	 * Leaves text unchanged; "ab  " sets cursorIndex to 2, while all-space or empty text leaves it
	 * untouched.
	 */
	public void trimTrailing() {
		String sTrimmed = getTextSafe();
		if (TextUtils.isEmpty(sTrimmed))
			return;
		for (int nIndex = sTrimmed.length() - 1; nIndex >= 0; nIndex--) {
			if (sTrimmed.charAt(nIndex) != ' ') {
				this.cursorIndex = nIndex + 1;
				break;
			}
		}		
	}
	

	public void setOwner(Shape2 owner) {
		this.owner = owner;
	}

	/**
	 * Requires a non-null paint; returns the number of characters measured. On the first call with
	 * caps set, the segments are built from this text and reused on later calls.
	 */
	public int measure(String text, float[] widths, MeasureContext previous) {
		int total = 0;
		synchronized (lock) {
			final int transform = props.settings.caps;
			if (transform > 0 && segments == null)
				buildSegments(text);
			// Segments may already be cached even when this returns 0.
			if (widths == null || widths.length < textLength)
				return 0;
			if (ranges != null) {
				int offset = 0;
				// offset is the sum of earlier range lengths; the scaled and plain range paths
				// write widths from there, while the caps path writes at absolute text indexes.
				for (TextRange range : ranges) {
					final String substring = text.substring(range.start, range.end);
					// A scaled range that would run past the array falls through to caps or plain
					// measuring.
					if (range.scale != 1f && range.length() + offset <= widths.length) {
						float fSign = paint.measureText("\u4E2D");
						for (int i = offset; i < offset + range.length(); i++) {
							widths[i] = fSign * range.scale;
						}
						total += range.length();
					}
					else if (transform != 0) {
						for (TextSegment segment:segments) {
							if (segment.end <= range.start)
								continue;
							if (segment.start >= range.end)
								break;
							float[] segWidths = new float[segment.text.length()];
							float normalSize = paint.getTextSize();
							TextPaint segPaint = new TextPaint(paint);
							// e.g. paint size 20, fontSize 20 and a caps-2 segment width of 16
							// give a 16 size paint copy.
							float newSize = normalSize * segment.width / props.settings.fontSize;
							segPaint.setTextSize(newSize); 
							segPaint.getTextWidths(segment.text, segWidths);
							measureSegments(segment.text, segWidths, segPaint);
							for (int i = 0; i < segment.text.length(); i++) {
								// Segment characters outside the range are skipped, so segments
								// straddling range edges are clipped.
								if (segment.start + i < range.start)
									continue;
								if (segment.start + i >= range.end)
									break;
								widths[segment.start + i] = segWidths[i];
								total++;
							}							
						}
					}
					else {
						float[] segWidths = new float[range.length()];
						total += paint.getTextWidths(substring, segWidths);
						measureSegments(substring, segWidths, paint);
						for (int i = offset; i < offset + range.length(); i++) {
							widths[i] = segWidths[i - offset];
						}
					}
					
					offset += range.length();
				}
			}
			else 
				if (transform != 0 && segments != null) {
					for (TextSegment segment:segments) {
						float[] segWidths = new float[segment.text.length()];
						float normalSize = paint.getTextSize();
						TextPaint segPaint = new TextPaint(paint);
						float newSize = normalSize * segment.width / props.settings.fontSize;
						segPaint.setTextSize(newSize); 
						total += segPaint.getTextWidths(segment.text, segWidths);
						measureSegments(segment.text, segWidths, segPaint);
						for (int i = 0; i < segment.text.length(); i++)
							widths[segment.start + i] = segWidths[i];			
					}
				}
			else {
				total = paint.getTextWidths(text, widths);
				measureSegments(text, widths, paint);
			}
		}		
		return total;
	}

	// Re-measures characters that came back with zero width one by one.
	private void measureSegments(String text, float[] widths, TextPaint paint) {
		int lastAnchor = 0;
		char[] codes = text.toCharArray();
		int count = Math.min(widths.length, codes.length);
		boolean measureNext = false;
		for (int i = 0; i < count; i++) {
			if (widths[i] != 0) {
				if (measureNext) {
					measureRange(widths, paint, lastAnchor, codes, i);
					measureNext = false;
				}
				lastAnchor = i;				
			} 
			else {
				if (!ColorFormat.isCombiningAt(text, lastAnchor) && !ColorFormat.isNumericAt(text, i) 
				  && !ColorFormat.isWideAt(text, i))
					measureNext = true;
			}
		}
		// Zero widths that run to the end of the text are measured again up to the end of the
		// text.
		if (lastAnchor < count - 1 && !ColorFormat.isCombiningAt(text, lastAnchor) 
		   && !ColorFormat.isNumericAt(text, count - 1) && !ColorFormat.isWideAt(text, count - 1))
			measureRange(widths, paint, lastAnchor, codes, count);
	}

	/**
	 * Overwrites widths[lastAnchor] through widths[i - 1], i exclusive, with single-character
	 * measureText results.
	 */
	private void measureRange(float[] widths, TextPaint paint, int lastAnchor, char[] codes, int i) {
		for (int j = 0; j < i - lastAnchor; j++) {
			widths[j + lastAnchor] = paint.measureText(codes, j + lastAnchor, 1);
		}
	}

	/**
	 * Only transform 2 changes the size, to 80%, e.g. 20 gives 16; every other value returns it
	 * unchanged.
	 */
	public float adjustWidth(float fSize, int transform) {
		switch (transform) {
			case 2:
				return fSize * .8f;
		}
		return fSize;
	}
	
	/**
	 * Steps by code point but indexes widths by char, so for a surrogate pair only the first
	 * char's slot is touched; lastCjk is the previous code point's index, which receives the
	 * boundary spacing.
	 */
	private void measureCjk(CharSequence text, float[] widths) {
		float fSign = paint.measureText("\u4E2D");
		float fHalf = fSign * LETTER_WIDTH_RATIO;
		float fWide = fSign * SPACING_RATIO;
		for (int i = 0, fPrev = 0, lastCjk = -1, isCjk = 0; i < text.length()
                                    ; i += Character.charCount(Character.codePointAt(text, i)), fPrev = isCjk) {
			int codePoint = Character.codePointAt(text, i);
			isCjk = isCjk(codePoint) ? 1 : 0;
			if (Character.isDigit(codePoint))
				widths[i] = fHalf;
			if (fPrev != isCjk && lastCjk >= 0)
				widths[lastCjk] += fWide;
			lastCjk = i;
		}
	}
	
	public TextRun() {
	}
	
	public TextRun(String content) {
		setPlainText(content);
	}

	/**
	 * end is inclusive: "hello" with (1,3) gives "ell"; when the span is not shorter than the text
	 * the whole text, possibly null, is returned.
	 */
	public String substring(int start, int end) {
		synchronized (lock) {
			if (!TextUtils.isEmpty(this.text) && (end - start) < this.text.length())
				return this.text.substring(start, end + 1);
			return this.text;		
		}		
	}
	
	/**
	 * Clips each range to [start, end) keeping its scale; ranges [0,4) and [4,10) with (2,6) give
	 * [2,4) and [4,6). Returns null instead of an empty list.
	 */
	public ArrayList<TextRange> getRanges(int start, int end) {
		synchronized (lock) {
			if (ranges != null) {
				ArrayList<TextRange> subset = new ArrayList<TextRange>();
				for (TextRange range : ranges) {
					int last = Math.max(start, range.start);
					int next = Math.min(end, range.end);
					if (next > last) {
						TextRange excerpt = new TextRange();
						excerpt.start = last;
						excerpt.end = next;
						excerpt.scale = range.scale;
						subset.add(excerpt);
					}
					else if (next <= range.start)
						break;
				}
				return subset.size() > 0 ? subset : null;
			}
			return null;
		}
	}

	/**
	 * No sorting, merging or bounds checks are done here.
	 */
	public void addRange(int start, int end, float scale) {
		synchronized (lock) {
			if (ranges == null)
				ranges = new ArrayList<TextRun.TextRange>();
			TextRange range = new TextRange();
			range.start = start;
			range.end = end;
			range.scale = scale;
			ranges.add(range);			
		}
	}
	
	public float getExtra() {
		return 0;
	}
	
	public void draw(Canvas canvas, int x, int y, float baseline, float lineSpacing) {
	}
	
	public boolean isFixed() {
		return false;
	}
	
	public boolean isBreakable() {
		return false;
	}
	
	/**
	 * Null is ignored; values go into the existing settings object and paint is not rebuilt.
	 */
	public void copyProps(TextLayoutSettings props2) {
		if (props2 == null)
			return;
		this.props.copyFrom(props2);	
	}
	
	/**
	 * Returns null for null settings; the run gets its own settings copy and a paint built from
	 * the argument.
	 */
	public static TextRun create(TextLayoutSettings props2) {
		TextRun result = null;
		if (props2 != null) {
			result = new TextRun();
			result.props = new TextLayoutSettings();
			result.props.copyFrom(props2);
			result.paint = createPaint(props2);		
		}
		return result;
	}

	public void setPaint(TextPaint paint) {
		this.paint = paint;
	}
	
	/**
	 * Shallow copy: props, paint, linked, owner, cursor, ranges and attributes are shared with
	 * copyObj, while segments, flagged and the lock stay this run's own.
	 */
	public void copyFrom(TextRun copyObj) {
		if (copyObj == null)
			return;
		text = copyObj.text;
		props = copyObj.props;
		alignment = copyObj.alignment;
		underlined = copyObj.underlined;
		hidden = copyObj.hidden;
		strike = copyObj.strike;
		highlight = copyObj.highlight;
		owner = copyObj.owner;
		linked = copyObj.linked;
		paint = copyObj.paint;
		startIndex = copyObj.startIndex;
		scaleX = copyObj.scaleX;
		textLength = copyObj.textLength;
		autoFit = copyObj.autoFit;
		charSpacing = copyObj.charSpacing;
		kerning = copyObj.kerning;
		cursor = copyObj.cursor;
		superSubLevel = copyObj.superSubLevel;
		cursorIndex = copyObj.cursorIndex;
		tag = copyObj.tag;
		level = copyObj.level;
		attributes = copyObj.attributes;
		ranges = copyObj.ranges;
	}
	
}
