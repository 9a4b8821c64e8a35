package app.editor.view.layout;

import app.editor.text.measure.MeasureParams;
import app.text.style.TextRun;
import app.text.style.TextSegment;

import java.util.ArrayList;
import java.util.List;

/**
 * One laid-out line of a paragraph as the caret sees it: its segments from left to right (each over
 * one run, with the width of each character), where the line starts on the page (originX, originY),
 * the width it is laid out in, its indent before the first segment and its alignment
 * (TextRun.ALIGN_*).
 */
public class TextLine {
    public float originX;
    public float originY;
    public float width;
    public float indent;
    public int alignment;
    private final List<TextSegment> segments = new ArrayList<>();

    public TextLine(float originX, float originY, float width) {
        this.originX = originX;
        this.originY = originY;
        this.width = width;
    }

    public void addSegment(TextSegment segment) {
        segments.add(segment);
    }

    public List<TextSegment> getSegments() {
        return segments;
    }

    /** The space before the first segment (the indent). */
    public float getLeadingSpace() {
        return indent;
    }

    /** The spaces at the end of the line (those of its last segment). */
    public int getTrailingCount() {
        return segments.isEmpty() ? 0 : segments.get(segments.size() - 1).trailingSpaces;
    }

    /** The characters of the line, trailing spaces included. */
    public int getLength() {
        int length = 0;
        for (TextSegment segment : segments) {
            length += segment.getLengthWithSpaces();
        }
        return length;
    }

    /** The width of the line's text without its last trailing spaces. */
    private float textWidth(int trailingCount) {
        float w = 0;
        for (int i = 0; i < segments.size(); i++) {
            TextSegment seg = segments.get(i);
            // Only the last segment loses the trailing spaces. A segment whose end falls before
            // its start once they are removed adds no width.
            int last = seg.getEndWithSpaces() - (i == segments.size() - 1 ? trailingCount : 0);
            if (last >= seg.start) {
                w += seg.getWidthSpan(seg.start, last, 0);
            }
        }
        return w;
    }

    /**
     * The padding each character gets so that a justified or distributed line fills its width:
     * the room the text leaves, with trailingCount trailing spaces left out, over the characters
     * before them (0 when nothing is left over). The padding is the same in either direction.
     */
    public float measureOffset(MeasureParams.Style style, int trailingCount, boolean rtl) {
        // Example: width 200, indent 20, text 150 wide over 10 characters gives (200 - 20 - 150) /
        // 10 = 3 per character.
        int chars = getLength() - trailingCount;
        // No characters before the trailing spaces gives 0, so there is no division by zero.
        if (chars <= 0) return 0;
        // Text wider than the line gives 0, never a negative padding.
        return Math.max(0, (width - indent - textWidth(trailingCount)) / chars);
    }

    /** Where the text starts after aligning it to the centre or the right of the line. */
    private float alignOffset(int align) {
        // Clamped at 0, so an overlong line is never shifted left. Example: width 100, indent 10,
        // text 60 leaves room 30, so centre gives 15 and right gives 30.
        float room = Math.max(0, width - indent - textWidth(getTrailingCount()));
        if (align == TextRun.ALIGN_CENTER) return room / 2;
        if (align == TextRun.ALIGN_RIGHT) return room;
        return 0;
    }

    /** The x of the first segment from originX: the line's alignment offset, with the indent when asked. */
    public float getLeadingOffset(boolean withIndent) {
        // Uses the line's own alignment field, while getBaseOffset takes it from a style.
        return alignOffset(alignment) + (withIndent ? indent : 0);
    }

    /** The alignment offset that the style gives the line. */
    public float getBaseOffset(MeasureParams.Style style) {
        return alignOffset(style.alignment);
    }

    /** The indent, added to getBaseOffset. */
    public float getAscentOffset() {
        return indent;
    }
}
