/*
 * Tracks a run of characters within one line for layout, holding per-character widths indexed from
 * the segment's start. The end field marks the last non-space character, and trimTrailingSpaces
 * counts trailing spaces separately, so most measures choose whether to include them. Width and
 * hit-test methods add charSpacing after each character. When the line has a linked line, its
 * width is added as a virtual line head.
 */
package app.text.style;

import android.text.TextUtils;

import java.util.ArrayList;

import app.document.util.ColorFormat;

/**
 * 一个segment表示一行中的一段文字，start和end是相对于行首字符的位置。
 */
public class TextSegment {
	private static final int INITIAL_CAPACITY = 50;

	public int start;        //segment起始字符位置: 相对于行首字符字符位置，从0开始
	public int end;            //segment结束字符位置: 相对于行首字符字符位置，从0开始，不含末尾的空格

	public int trailingSpaces = 0;    //末尾的空格字符数量

	public TextRun line;            //第一个字符所在的line
	public ArrayList<Float> charWidths = null;    //每个字符的宽度
	public float totalWidth = 0;    //整个segment的宽度

	private int markIndex = -1;    //截至字符的位置

	private TextSegment() {
	}

	public void setTotalWidth(float totalWidth) {
		this.totalWidth = totalWidth;
	}

	/**
	 * Positions past the stored widths are appended rather than placed at their index, so callers
	 * must record positions in order. A position before start is ignored and does not move end.
	 */
	public void recordCharWidth(int pos, float w) {
		if (charWidths != null) {
			int i = pos - start;
			if (i >= 0) {
				if (charWidths.size() <= i) {
					charWidths.add(w);
				} else {
					charWidths.set(i, w);
				}
				//只有宽度成功记录，才能更新非空格字符结束位置end
				end = pos;
			}
		}
	}

	public int getEndWithSpaces() {
		return end + trailingSpaces;
	}

	public int getMaxLineLength() {
		return line.scaleX;
	}

	public String getText() {
		String lineText = line.getTextSafe();
		if (TextUtils.isEmpty(lineText)) return "";
		try {
			// Includes trailing spaces, clipped to the line length; a start past the line yields
			// an empty string through the catch.
			int length = Math.min(lineText.length(), (end + trailingSpaces + 1));
			return lineText.substring(start, length);
		} catch (Throwable e) {
			e.printStackTrace();
			return "";
		}
	}

	public float getWidth() {
		float w = 0;
		if (charWidths != null && charWidths.size() > 0) {
			//charWidths以segment的start为下标0
			for (int i = 0; i <= end - start && i < charWidths.size(); i++) {
				w += charWidths.get(i);
			}
		}
		return w;
	}

	/**
	 * Moves end back over characters at or below a space, counting each one. Example: text "ab"
	 * followed by two spaces, with start 0 and end 3, leaves end 1 and trailingSpaces 2. It
	 * returns true only if the segment was all whitespace.
	 */
	public boolean trimTrailingSpaces() {
		if (end < start) return false;
		String lineText = line.getTextSafe();
		// A tab run with a cursor is left untouched.
		if (line.isTab() && line.cursor != null) {
			return false;
		}
		if (TextUtils.isEmpty(lineText)) return false;
		end = Math.min(end, lineText.length() - 1);
		while (end >= start) {
			char c = lineText.charAt(end);
			if (c <= ' ') {
				end--;
				trailingSpaces += 1;
			} else {
				break;
			}
		}
		return end < start;
	}

	public int getLength() {
		return end >= start ? (end - start + 1) : 0;
	}

	public int getLength(boolean ignoreTailingSpaces) {
		if (ignoreTailingSpaces) {
			return getLength();
		}
		int endIdx = getEndIndex(false);
		return endIdx >= start ? (endIdx - start + 1) : 0;
	}

	public TextSegment(TextRun line, int pos, float firstCharWidth) {
		if (line.getTextSafe() != null) {
			int textLen = line.getTextSafe().length();
			// Capacity is the text length, capped at 50. With no text, charWidths stays null and
			// the width methods return 0.
			int vCapacity = textLen > INITIAL_CAPACITY ? INITIAL_CAPACITY : textLen;
			this.charWidths = new ArrayList<>(vCapacity);
		}

		this.line = line;
		this.start = pos;
		this.end = pos;
		if (this.charWidths != null) {
			this.charWidths.add(firstCharWidth);
		}
	}

	public String getTextRange(int start, int trailingCount) {
		String lineText = line.getTextSafe();
		if (TextUtils.isEmpty(lineText)) return "";
		try {
			// start is relative to the segment's start, and trailingCount drops characters from
			// the end, trailing spaces included.
			return lineText.substring(this.start + start, this.end + trailingSpaces - trailingCount + 1);
		} catch (Throwable e) {
			e.printStackTrace();
			return "";
		}
	}


	public float getWidthBetween(int start, int end, float charSpacing) {
		float w = 0;
		if (charWidths != null) {
			int begin = this.start;
			int end0 = Math.min(end - begin, charWidths.size() - 1);
			for (int i = Math.max(0, start - begin); i <= end0; i++) {
				w += charWidths.get(i) + charSpacing;
			}
		}
		return w;
	}

	/**
	 * x is measured from the segment's left edge. The result is an absolute line position, or -1
	 * when x lies past the last character.
	 */
	public int getIndexAtX(float x, float charSpacing) {
		if (charWidths == null || charWidths.size() == 0) {
			if (null != line && null != line.getLinked()) {
				if (x < line.getLinked().getWidth()) {
					return 0;
				}
			}
			return -1;
		}
		// A highlighted run hits only its start, and only in the left half of its total width.
		if (line.highlight) {
			float vW = 0;
			for (Float w : charWidths) {
				vW += w;
			}
			if (x < vW / 2) {
				return start;
			}
			return -1;
		}
		int end = this.end + trailingSpaces - start;
		for (int i = 0; i <= end && i < charWidths.size(); i++) {
			if (x > charWidths.get(i)) {
				x -= (charWidths.get(i) + charSpacing);
			} else {
				// When the preceding character is a bullet, the hit moves back onto it.
				if (i > 1) {
					String lineText = line.getTextSafe();    //当前行文本
					if (!TextUtils.isEmpty(lineText) && i < lineText.length()
							&& ColorFormat.isBulletChar(lineText.charAt(i - 1))) {
						i -= 1;
					}
				}
				return i + start;
			}
		}
		return -1;
	}

	public int getLengthWithSpaces() {
		return end + trailingSpaces >= start ? (end - start + trailingSpaces + 1) : 0;
	}

	/**
	 * The first non-negative mark is kept until a negative value resets it.
	 */
	public void setMarkIndex(int i) {
		if (i >= 0 && this.markIndex < 0) {
			this.markIndex = i;
		} else if (i < 0) {
			this.markIndex = -1;
		}
	}

	/**
	 * When keepSpaces is false, a set mark ends the segment just before it; otherwise the end
	 * includes trailing spaces.
	 */
	public int getEndIndex(boolean keepSpaces) {
		if (keepSpaces) {
			return end;
		}
		if (markIndex >= 0) {
			return markIndex - 1;
		}
		return end + trailingSpaces;
	}


	public float getWidthAt(int pos) {
		float w = 0;
		int i = pos - start;
		if (i >= 0 && charWidths != null && i < charWidths.size()) {
			w = charWidths.get(i);
		}

		return w;
	}

	public float getWidthUpTo(int pos, float charSpacing) {
		float w = 0;
		if (charWidths != null && charWidths.size() > 0) {
			int end = this.end + trailingSpaces - start;
			for (int i = 0; i <= pos - start && i <= end && i < charWidths.size(); i++) {
				w += charWidths.get(i) + charSpacing;
			}
		}
		if (null != line && null != line.getLinked()) {        //虚拟行首
			if (pos >= 0) {
				w += line.getLinked().getWidth() + charSpacing;
			}
		}
		return w;
	}


	public float getWidthSpan(int start, int end, float charSpacing) {
		float w = 0;
		if (charWidths != null && charWidths.size() > 0) {
			int vStart = Math.max(0, start - this.start);
			int vEnd = this.end + trailingSpaces - this.start;
			for (int i = vStart; i <= end - this.start && i <= vEnd && i < charWidths.size(); i++) {
				w += charWidths.get(i) + charSpacing;
			}
		}
		if (null != line && null != line.getLinked()) {        //虚拟行首
			if (end >= 0) {
				w += line.getLinked().getWidth() + charSpacing;
			}
		}
		return w;
	}
}
