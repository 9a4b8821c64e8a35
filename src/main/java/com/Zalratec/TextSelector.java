/*
 * Selects the words that fall inside a selection rectangle from text already grouped into lines,
 * where each line is a list of words and its first word gives the line's vertical extent.
 * selectText drives the work: ensureBuffers empties the shared buffers, selectLines (through
 * collectLines and expandLines) finds and orders the touched lines, and each line is then clipped
 * on x, joined into selectedText and recorded in lineRects and the start, end and anchor points.
 * Rectangles stay in page units and are mapped to the canvas only with the scale and offset from
 * setFactor, which drawHighlights uses too.
 */
package com.Zalratec;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.tencent.pdfium.c_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TextSelector {
	private static final int SELECT_COLOR = 0x4C136CE9;
	public final String copyTag = "COPYSELECT";
	RectF drawRect = null, lineRect = null;
	StringBuilder lineText = null;
	private Paint paint = null;
	PointF offset = new PointF();
	float scale = 1.0f;
	StringBuilder selectedText = null;
	PointF anchorPoint = null, mStartPoint = null, mEndPoint = null;

	private int pageHeight = 0, pageWidth = 0;
	/**
	 * One rectangle per line returned by selectLines, in the same order, with an empty entry for a
	 * line where no word fell in range, so index i matches the i-th selected line.
	 */
	private ArrayList<RectF> lineRects = new ArrayList<RectF>();

	/**
	 * Creates each buffer on first use and empties the reused ones on every later call, so each
	 * pass starts with blank text and rectangles. The three points are created once and never
	 * reset here, so they keep their last values. Until this has run, getSelectedText and the
	 * point getters see null fields.
	 */
	private void ensureBuffers() {
		if (drawRect == null) {
			drawRect = new RectF();
		} else {
			drawRect.setEmpty();
		}

		if (selectedText == null) {
			selectedText = new StringBuilder();
		} else {
			selectedText.delete(0, selectedText.length());
		}
		if (lineRect == null) {
			lineRect = new RectF();
		} else {
			lineRect.setEmpty();
		}

		if (lineText == null) {
			lineText = new StringBuilder();
		} else {
			lineText.delete(0, lineText.length());
		}

		if (paint == null) {
			paint = new Paint();
			paint.setColor(SELECT_COLOR);
		}

		if (mStartPoint == null) {
			mStartPoint = new PointF();
		}

		if (mEndPoint == null) {
			mEndPoint = new PointF();
		}

		if (anchorPoint == null) {
			anchorPoint = new PointF();
		}
	}

	public void setPageSize(int sizeX, int sizeY) {
		pageWidth = sizeX;
		pageHeight = sizeY;
	}

	public ArrayList<RectF> getLineRects() {
		return lineRects;
	}

	public String getSelectedText() {
		return selectedText.toString();
	}

	public PointF getStartPoint() {
		return mStartPoint;
	}

	public PointF getAnchorPoint() {
		return anchorPoint;
	}

	private Set<List<TextWord>> collectLines(RectF area,
			List<List<TextWord>> allLines) {
		// A line is added when the area's top or bottom edge cuts partway through it, or when the
		// area covers it from top to bottom.
		Set<List<TextWord>> collected = new HashSet<List<TextWord>>();
		// tempArea starts as the selection and is reshaped: a line cut by the area's top edge
		// moves its top down to that line's bottom (area.top 110 inside a line spanning 100 to 120
		// gives 120), a line cut by the bottom edge moves its bottom up to that line's top, and
		// each overlapping line widens it to the line's full width.
		RectF tempArea = new RectF(area);
		for (List<TextWord> line : allLines) {
			// The first word gives the line's top, bottom and left and the last word its right, so
			// every line must be non-empty; a line that only touches an edge of the area is
			// skipped.
			if (line.get(0).bottom <= area.top
					|| line.get(0).top >= area.bottom
					|| line.get(line.size() - 1).right <= area.left
					|| line.get(0).left >= area.right) {
				continue;
			}
			if (area.top > line.get(0).top && area.top < line.get(0).bottom) {
				tempArea.top = line.get(0).bottom;
				collected.add(line);
			}
			if (area.bottom > line.get(0).top
					&& area.bottom < line.get(0).bottom) {
				tempArea.bottom = line.get(0).top;
				collected.add(line);
			}
			if (area.top <= line.get(0).top && area.bottom >= line.get(0).bottom) {
				collected.add(line);
			}
			if (tempArea.right < line.get(line.size() - 1).right) {
				tempArea.right = line.get(line.size() - 1).right;
			}
			if (tempArea.left > line.get(0).left) {
				tempArea.left = line.get(0).left;
			}
		}
		if (collected.size() != 0) {
			collected.addAll(expandLines(new HashSet<List<TextWord>>(),
					tempArea, allLines));
		}
		return collected;

	}

	/**
	 * Page coordinates map to the canvas as page * scale + offset; with scale 2 and offset (10,0),
	 * page x 50 draws at 110.
	 */
	public void setFactor(float scaleRatio, float offsetX, float offsetY) {
		String message = "setFactor scaleRatio=" + scaleRatio + " offsetX="
				+ offsetX + " offsetY=" + offsetY;
		scale = scaleRatio;
		offset.set(offsetX, offsetY);
	}

	/**
	 * Returns the top line first, the bottom line last and the rest sorted by top in between; a
	 * single hit line is added once because bottomLine then equals topLine, and no hit gives an
	 * empty list.
	 */
	public List<List<TextWord>> selectLines(RectF rect,
			List<List<TextWord>> lines) {
		Set<List<TextWord>> collected = collectLines(rect, lines);
		List<List<TextWord>> result = new ArrayList<List<TextWord>>();
		List<TextWord> topLine = null, bottomLine = null;
		for (List<TextWord> line : collected) {
			// The top and bottom lines are picked by their first word's edges. A HashSet has no
			// order, so the lines between them are sorted by their first word's top below.
			if (topLine == null || line.get(0).top < topLine.get(0).top) {
				topLine = line;
			}
			if (bottomLine == null || line.get(0).bottom > bottomLine.get(0).bottom) {
				bottomLine = line;
			}
		}
		if (topLine != null) {
			result.add(0, topLine);
			collected.remove(topLine);
		}

		if (bottomLine != null && bottomLine != topLine) {
			result.add(result.size(), bottomLine);
			collected.remove(bottomLine);
		}
		if (result.size() > 0) {
			List<List<TextWord>> middle = new ArrayList<List<TextWord>>(collected);
			Collections.sort(middle, new Comparator<List<TextWord>>() {
				@Override
				public int compare(List<TextWord> a, List<TextWord> b) {
					return Float.compare(a.get(0).top, b.get(0).top);
				}
			});
			result.addAll(1, middle);
		}
		return result;
	}

	/**
	 * Repeats until a pass finds nothing new: each pass adds every unselected line that strictly
	 * overlaps area, widens the area horizontally to those lines (its top and bottom stay fixed),
	 * and recurses with the wider area. It ends because each further pass needs a new line from
	 * the finite list.
	 */
	private Set<List<TextWord>> expandLines(Set<List<TextWord>> selectedLines,
			RectF area, List<List<TextWord>> allLines) {
		int collectedSize = selectedLines.size();
		RectF mArea = new RectF(area);
		for (List<TextWord> line : allLines) {
			if (selectedLines.contains(line)) {
				continue;
			}
			if (line.get(0).bottom > area.top && line.get(0).top < area.bottom
					&& line.get(line.size() - 1).right > area.left
					&& line.get(0).left < area.right) {
				selectedLines.add(line);
				if (mArea.right < line.get(line.size() - 1).right) {
					mArea.right = line.get(line.size() - 1).right;
				}
				if (mArea.left > line.get(0).left) {
					mArea.left = line.get(0).left;
				}
			}
		}
		if (collectedSize == selectedLines.size()) {
			return selectedLines;
		} else {
			return expandLines(selectedLines, mArea, allLines);
		}
	}

	/**
	 * Returns true only when some word was selected; a null line list or rectangle returns false
	 * before any state changes.
	 */
	public boolean selectText(Canvas canvas, List<List<TextWord>> cachedChars,
			RectF mSelRect) {
		if (cachedChars == null || mSelRect == null) {
			return false;
		}
		ensureBuffers();

		RectF expandedSelectRect = mSelRect;
		// A tap or a swipe along a line gives a zero-width or zero-height rectangle, which selects
		// the words on the line under it. One that meets no line is grown by 8 units on every side,
		// so a tap at (100,200) becomes (92,192)-(108,208).
		List<List<TextWord>> lines0 = selectLines(expandedSelectRect,
				cachedChars);
		if (lines0.isEmpty() && (mSelRect.right == mSelRect.left || mSelRect.top == mSelRect.bottom)) {
			expandedSelectRect = new RectF(mSelRect.left - 8, mSelRect.top - 8,
					mSelRect.right + 8, mSelRect.bottom + 8);
			lines0 = selectLines(expandedSelectRect, cachedChars);
		}
		String totalMessage = "Total select line:" + lines0.size();
		int j = 0;
		boolean setStartFlag = false;
		Iterator<List<TextWord>> iterator = lines0.iterator();
		TextWord word = null;

		lineRects.clear();
		while (iterator.hasNext()) {
			List<TextWord> line = iterator.next();
			boolean isFirstLine = (0 == j++ ? true : false);
			boolean isLastLine = (iterator.hasNext() ? false : true);

			// Only the first and last lines are clipped on x: a single line keeps words between
			// the rectangle's x edges in either order, the first of several keeps words from left
			// onward, the last keeps words up to right, and middle lines are taken whole.
			float minX = Float.NEGATIVE_INFINITY, maxX = Float.POSITIVE_INFINITY;
			if (isFirstLine && isLastLine) {
				minX = Math.min(expandedSelectRect.left, expandedSelectRect.right);
				maxX = Math.max(expandedSelectRect.left, expandedSelectRect.right);
			} else if (isFirstLine) {
				minX = expandedSelectRect.left;
			} else if (isLastLine) {
				maxX = expandedSelectRect.right;
			}

			lineRect.setEmpty();
			drawRect.setEmpty();
			lineText.delete(0, lineText.length());
			for (Iterator<TextWord> iter = line.iterator(); iter.hasNext();) {
				// Select word on line
				word = iter.next();

				// A word that only touches minX or maxX counts as outside; with minX 50, a word
				// whose right edge is 50 is skipped.
				if (word.right <= minX || word.left >= maxX) {
					continue;
				}
				// Narrows to one unit a word whose right edge passes pageWidth both in page units
				// and after scaling; this changes the cached word itself, so later calls see the
				// narrowed word.
				if (word.right > pageWidth
						&& word.right * scale > pageWidth * 1.0f) {
					word.right = word.left + 1;// for show highlight line;
				}
				lineRect.union(word);
				lineText.append(word.text);
			}

			lineRects.add(new RectF(lineRect));
			String message = "mLineRect:" + lineRect + " mLineText:"
					+ lineText.toString();
			// Empty lines are kept out of the text, highlight and points, while lineRects already
			// holds their entry.
			if (lineRect.isEmpty()) {
				continue;
			}
			// Render highlight rect
			// lines join with one space, also where a line's last word carries none
			if (selectedText.length() > 0 && selectedText.charAt(selectedText.length() - 1) != ' ') {
				selectedText.append(' ');
			}
			selectedText.append(lineText);
			// When canvas is null the text and points are still produced, only nothing is drawn.
			drawRect.set(lineRect.left * scale + offset.x, lineRect.top * scale
					+ offset.y, lineRect.right * scale + offset.x,
					lineRect.bottom * scale + offset.y);
			String message2 = "mDrawRect:" + drawRect;
			if (null != canvas) {
				canvas.drawRect(drawRect, paint);
			}
			// The first non-empty line sets the start point near its bottom-left and the anchor at
			// its top-left; the end point is overwritten by every non-empty line, so it ends at
			// the last one's bottom-right. All three stay in page units.
			if (setStartFlag == false) {
				setStartFlag = true;
				mStartPoint.set(lineRect.left, lineRect.bottom - 2);
				anchorPoint.set(lineRect.left, lineRect.top);
				String message3 = "Set start point(" + lineRect.left + ","
						+ (lineRect.bottom - 1) + ")";
			}

			mEndPoint.set(lineRect.right, lineRect.bottom - 1);
			String message3 = "Set end point(" + lineRect.right + ","
					+ (lineRect.bottom - 1) + ")";

		}
		String message2 = "Process complete, mStartPoint=" + mStartPoint
				+ " mEndPoint=" + mEndPoint + " mSelectText len="
				+ selectedText.length();
		return selectedText.length() > 0;
	}

	public PointF getEndPoint() {
		return mEndPoint;
	}

	/**
	 * Each inner list holds one result's rectangles; the list at mTextIndex is drawn in a second
	 * colour and the paint is switched back at once so later drawing uses SELECT_COLOR. An index
	 * outside the list draws everything in the default colour.
	 */
	public void drawHighlights(Canvas canvas,
			ArrayList<ArrayList<Rect>> highlights, int mTextIndex) {
		ensureBuffers();
		for (int i = 0; i < highlights.size(); i++) {
			List<Rect> text = highlights.get(i);
			for (int j = 0; j < text.size(); j++) {
				Rect rect = text.get(j);
				if (i != mTextIndex) {
					drawRect.set(rect.left * scale + offset.x, rect.top * scale
							+ offset.y, rect.right * scale + offset.x,
							rect.bottom * scale + offset.y);
					canvas.drawRect(drawRect, paint);
				} else {
					drawRect.set(rect.left * scale + offset.x, rect.top * scale
							+ offset.y, rect.right * scale + offset.x,
							rect.bottom * scale + offset.y);
					paint.setColor(0x70FFCF3B);
					canvas.drawRect(drawRect, paint);
					paint.setColor(SELECT_COLOR);
				}
			}
		}
	}

	/**
	 * Copies coordinates from selection into anchorPoint and mEndPoint, leaving mStartPoint as it
	 * is; a null selection changes nothing.
	 */
	public void setSelectionPoints(c_2 selection) {
		if (selection == null)
			return;
		ensureBuffers();
		anchorPoint.set(selection.c, selection.d);
		mEndPoint.set(selection.e, selection.f);
	}
}
