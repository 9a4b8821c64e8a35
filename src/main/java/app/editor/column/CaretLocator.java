package app.editor.column;

import app.drawing.shape.PictureShape;
import app.drawing.shape.Shape2;
import app.office.run.RenderItem;
import app.text.style.TextRun;
import app.text.style.TextSegment;
import app.editor.text.measure.MeasureParams;
import app.document.util.ColorFormat;
import app.editor.view.CharCheck;
import app.editor.view.hit.result.HitResult;
import app.editor.view.hit.result.ShapeHit;
import app.doc.shape.Layer;
import app.editor.view.layout.TextLine;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps caret positions and x coordinates within one text line to the segments and render items
 * that lay it out, keeping columns counted across all segments including their trailing spaces.
 */
public class CaretLocator {

    /**
     * Length of the span marked around the caret, and the smallest run that gets a span of that
     * many characters instead of a single one.
     */
    protected static final int MIN_RUN_LENGTH = 3;

    private TextLine line = null;

    public CaretLocator(TextLine line) {
        this.line = line;
    }

    public RenderItem insertText(String appendedText, TextStyle style, int caretPosInBlock,
                                 ArrayList<RenderItem> newItems, boolean split) {

        int length = caretPosInBlock;

        int offsetInBlock = 0;

        // Find the segment that contains the caret position
        for (TextSegment seg : line.getSegments()) {

            // Length of the segment including its trailing spaces
            int runLen = seg.getLengthWithSpaces();

            // Segments wholly before the caret are skipped; a caret exactly at a segment's end
            // stays in that segment, so insertion appends rather than opening the next one.
            if (length > offsetInBlock + runLen) {
                offsetInBlock += runLen;
                continue;
            }

            int charInsPos = 0;

            // A caret at position zero always inserts at the segment's own start, even when the
            // segment does not start at block offset zero.
            if (caretPosInBlock != 0 && caretPosInBlock >= offsetInBlock && caretPosInBlock <= (offsetInBlock + runLen)) {

                charInsPos = (caretPosInBlock - offsetInBlock);
            }

            RenderItem item = (RenderItem) seg.line;

            // A line break or a block item goes into the item's own text layout
            if (split && ((appendedText.length() == 1 && appendedText.charAt(0) == '\n') || item.isBlockItem())) {

                return item.getTextLayout().addText(appendedText, style, seg.start + charInsPos, newItems, true);
            }
            // Insert a text item before or after the current segment
            else if (item.getShape() != null) {

                // Items that hold a shape cannot take text, so a new text item goes beside them;
                // before is true only when the caret sits at or before the segment start.
                return splitAndInsert(appendedText, style, newItems, item, offsetInBlock >= length);
            }
            else {
                return item.getTextLayout().addText(appendedText, style, seg.start + charInsPos, newItems);
            }
        }

        return null;
    }

    /**
     * Builds a fresh text item at the same x as the shape item and lists both in reading order;
     * with newItems null the new item is still returned but placed nowhere.
     */
    private RenderItem splitAndInsert(String appendedText, TextStyle style, ArrayList<RenderItem> newItems, RenderItem item, boolean before) {

        RenderItem textItem = new RenderItem();

        textItem.dirty = false;
        textItem.master = true;
        textItem.drawX = item.drawX;

        textItem.getTextLayout().addText(appendedText, style, 0);

        if (newItems != null) {
            if (before) {
                newItems.add(textItem);
                newItems.add(item);
            }
            else {
                newItems.add(item);
                newItems.add(textItem);
            }
        }

        return textItem;
    }

    /**
     * Same segment search as insertText; returns the item that took the caret, or null when the
     * position lies beyond every segment.
     */
    public RenderItem placeCaretAt(int position, ArrayList<RenderItem> newItems) {

        int offsetInBlock = 0;

        // Find the segment that contains the caret position
        for (TextSegment seg : line.getSegments()) {

            // Length of the segment including its trailing spaces
            int runLen = seg.getLengthWithSpaces();

            if (position > offsetInBlock + runLen) {
                offsetInBlock += runLen;
                continue;
            }

            int charInsPos = 0;

            if (position != 0 && position >= offsetInBlock && position <= (offsetInBlock + runLen))
                charInsPos = (position - offsetInBlock);

            RenderItem item = (RenderItem) seg.line;

            item.getTextLayout().placeCaretAt(seg.start + charInsPos, newItems);

            return item;
        }

        return null;
    }

    // Places the caret at the character under targetX and returns the length of the marked span
    public int arrangeCaret(LayoutNode node, MeasureParams params, Layer shape, float targetX) {

        boolean justified = params.style.alignment == 4;

        boolean distributed = params.style.alignment == 5;

        boolean rtl = params.rtl;

        // Alignment 4 and 5 are compared as stored; trailing space width is measured only for 4 on
        // this edge, or always for 5.
        boolean onStartEdge = (!rtl && !params.fixed && line.getLeadingSpace() > 0) || (!rtl && !shape.isPrimary());

        // Find the width of all trailing spaces
        float endPadWidth = 0;

        if ((justified && onStartEdge) || distributed) {

            int trailingSpaceCount = line.getTrailingCount();

            endPadWidth = line.measureOffset(params.style, trailingSpaceCount, rtl);
        }

        float xPos = line.getLeadingOffset(true);  // offset caret position to choose proper location on screen

        int offsetInBlock = 0;

        LayoutNode caretUpdate = node.getLatest();

        List<TextSegment> lines = line.getSegments();

        // Find the segment that holds a character at the specified x parameter
        for (int i = 0; i < lines.size(); i++) {

            TextSegment seg = lines.get(i);

            int endWithSpaces = seg.getEndWithSpaces();

            // A negative index means targetX falls outside this segment, so its full width is
            // added and the search moves on.
            int runOffset = seg.getIndexAtX(targetX - xPos, endPadWidth);

            // If no character position is found then continue to the next segment
            if (runOffset < 0) {

                xPos += seg.getWidthUpTo(endWithSpaces, endPadWidth);  // get width of the current and all previous segments

                offsetInBlock += seg.getLengthWithSpaces();

                continue;
            }

            // The end column is the block-wide index: the segment-local offset plus the lengths of
            // all earlier segments.
            node.setEndColumn(runOffset - seg.start + offsetInBlock);

            // Set the character bounds
            node.bounds.left = line.originX + xPos + seg.getWidthUpTo(runOffset - 1, endPadWidth);

            int numSpace = seg.getLengthWithSpaces() - runOffset;

            int trailCount;

            // With at least MIN_RUN_LENGTH characters to the right the span extends forward;
            // otherwise it extends backward when enough lie to the left, else covers one
            // character.
            if (numSpace + seg.start - 1 >= MIN_RUN_LENGTH) {

                node.bounds.right = node.bounds.left + seg.getWidthSpan(runOffset, runOffset + MIN_RUN_LENGTH - 1, endPadWidth);

                if (caretUpdate.label == null)
                    caretUpdate.label = seg.getTextRange(runOffset - seg.start, seg.getEndWithSpaces() - (runOffset + MIN_RUN_LENGTH - 1));

                trailCount = MIN_RUN_LENGTH;
            }
            else if (runOffset - seg.start >= MIN_RUN_LENGTH) {

                // Subtracting the backward width leaves right smaller than left, so these bounds
                // are not ordered left to right.
                node.bounds.right = node.bounds.left - seg.getWidthSpan(runOffset - MIN_RUN_LENGTH, runOffset - 1, endPadWidth);

                if (caretUpdate.label == null)
                    caretUpdate.label = seg.getTextRange(runOffset - MIN_RUN_LENGTH - seg.start, seg.getEndWithSpaces() - (runOffset - 1));

                trailCount = MIN_RUN_LENGTH;
            }
            else {

                node.bounds.right = node.bounds.left + seg.getWidthAt(runOffset);

                if (caretUpdate.label == null)
                    caretUpdate.label = seg.getTextRange(runOffset - seg.start, seg.getEndWithSpaces() - runOffset);

                trailCount = 1;
            }

            // At a segment's first character the start page is the preceding segment's item, or
            // null for the first segment.
            if (runOffset - seg.start == 0) {

                if (i > 0)
                    node.startPage = (RenderItem) lines.get(i - 1).line;
                else
                    node.startPage = null;
            }
            else
                node.startPage = (RenderItem) seg.line;

            // One past the segment end belongs to the next segment's item when one exists.
            if (runOffset <= seg.end)
                node.endPage = (RenderItem) seg.line;
            else if (runOffset == seg.end + 1 && (i + 1) < lines.size())
                node.endPage = (RenderItem) lines.get(i + 1).line;
            else
                node.endPage = null;

            return trailCount;
        }

        // Reached when targetX lies beyond every segment; the caret then goes past the last
        // character.
        node.setEndColumn(offsetInBlock);  // the index one past the final character

        // Set the bounds to start after all segments
        node.bounds.left = line.originX + xPos;

        if (lines.size() == 0) node.bounds.left += params.extraWidth;  // an empty line is offset by the extra width

        final int trailCount;
        int runOffset;

        if (lines.size() >= 1) {

            // Set the span of character width for trailing space positioning
            TextSegment seg = lines.get(lines.size() - 1);  // get last segment

            node.startPage = (RenderItem) seg.line;

            trailCount = Math.min(MIN_RUN_LENGTH, seg.getLengthWithSpaces());  // set the trailing run length

            // Example: end 9, two trailing spaces and a span of 3 give a start of 9 + 2 - 3 + 1 =
            // 9, covering 9 to 11.
            runOffset = seg.end + seg.trailingSpaces - trailCount + 1;  // start of the trailing span

            node.bounds.right = node.bounds.left - seg.getWidthSpan(runOffset, runOffset + trailCount - 1, endPadWidth);

            if (caretUpdate.label == null)
                caretUpdate.label = seg.getTextRange(runOffset - seg.start, seg.getEndWithSpaces() - (runOffset + trailCount - 1));
        }
        else {
            // Set the node width to zero including trailing span
            node.bounds.right = node.bounds.left;

            // An empty line still needs a start page, so a default item is made from the style's
            // fallback.
            node.startPage = RenderItem.createDefault(params.style.fallback);

            node.endPage = null;

            trailCount = 0;
        }

        return trailCount;
    }

    // Returns a hit for the picture shape under touchX, if any
    public HitResult findShapeAt(MeasureParams params, Layer textLayer, float touchX) {

        boolean justified = (params.style.alignment == 4);

        boolean rtl = params.rtl;

        boolean onStartEdge = (!rtl && !params.fixed && line.getLeadingSpace() > 0) || (!rtl && !textLayer.isPrimary());

        // Find the width of all trailing spaces
        float endPadWidth = 0;

        if ((justified && onStartEdge) || params.style.alignment == 5) {

            int trailingSpaceCount = line.getTrailingCount();

            endPadWidth = line.measureOffset(params.style, trailingSpaceCount, rtl);
        }

        float xPos = line.getLeadingOffset(true);  // offset caret position

        for (TextSegment run : line.getSegments()) {

            float xInSegment = touchX - xPos;

            if (xInSegment < 0)
                break;

            int index = run.getIndexAtX(xInSegment, endPadWidth);

            if (index >= 0) {
                // Get the segment's run and return it if it holds a picture
                TextRun segment = run.line;

                if (segment != null && segment.getShape() != null && segment.getShape() instanceof PictureShape) {

                    Shape2 shape = segment.getShape();

                    HitResult result = new ShapeHit(textLayer.getHost());

                    ((ShapeHit) result).setShape(shape);

                    return result;
                }
            }

            xPos += run.getWidthUpTo(run.getEndWithSpaces(), endPadWidth);  // get width of the current and all previous segments
        }

        return null;
    }

    // Places the caret at the given column of the line; returns false if no segment holds it
    public boolean placeCaretAtIndex(LayoutNode node, MeasureParams params, int column, Layer editLayer) {

        boolean justified = params.style.alignment == 4;

        boolean distributed = params.style.alignment == 5;

        boolean rtl = params.rtl;

        boolean onStartEdge = (!rtl && !params.fixed && line.getLeadingSpace() > 0) || (!rtl && !editLayer.isPrimary());

        // Find the width of all trailing spaces
        float endPadWidth = 0;
        int trailingSpaceCount = 0;

        if ((justified && onStartEdge) || distributed) {

            trailingSpaceCount = line.getTrailingCount();

            endPadWidth = line.measureOffset(params.style, trailingSpaceCount, rtl);
        }

        float xPos = line.getBaseOffset(params.style) + line.getAscentOffset();  // offset caret position

        if (distributed && trailingSpaceCount == 1)
            xPos += endPadWidth;

        int offsetInBlock = 0;

        // Find the segment that contains the caret position
        for (TextSegment seg : line.getSegments()) {

            // Length of the segment including its trailing spaces
            int runLen = seg.getLengthWithSpaces();

            // Both ends are inclusive, so a column on a boundary goes to the earlier segment.
            if (offsetInBlock <= column && column <= offsetInBlock + runLen) {

                node.setEndColumn(column);

                // Set the character bounds
                node.bounds.left = line.originX + xPos + seg.getWidthUpTo(seg.start + column - offsetInBlock - 1, endPadWidth);

                node.startPage = (RenderItem) seg.line;

                // At the line's end the caret moves left by the trailing padding to sit after the
                // last visible character.
                if (column == line.getLength())
                    node.bounds.left -= endPadWidth;  // insertion point is at end of line

                return true;
            }

            xPos += seg.getWidthUpTo(seg.getEndWithSpaces(), endPadWidth);  // get width of the current and all previous segments

            offsetInBlock = offsetInBlock + runLen;
        }

        return false;
    }

    /**
     * Deletes the character just before startIndex - offset and returns its item, or null when
     * that position lies outside every segment.
     */
    public RenderItem findItemAt(int startIndex, int offset, LayoutNode node) {

        int position = startIndex - offset;

        int offsetInBlock = 0;

        // Find the segment that contains the caret position
        for (TextSegment run : line.getSegments()) {

            // Length of the run including its trailing spaces
            int runLength = run.getLengthWithSpaces();

            if (offsetInBlock > position || offsetInBlock + runLength < position) {
                offsetInBlock += runLength;
                continue;
            }

            position -= offsetInBlock; // Convert the current segment position to local.

            // The caret sits after the character to delete, so the local index moves back one; a
            // caret at a segment start gives -1 and returns null.
            position--;  // get character to delete

            if (run.getLengthWithSpaces() <= position || position < 0)
                return null;

            // Get needed character position and length from the text layout to delete correctly
            RenderItem segment = (RenderItem) run.line;

            int trail = (segment.spaceAfter) ? Math.max(1, segment.getLength()) : 1;

            int init = (run.getText().length() > 1) ? position - 1 : 0;  // index of the preceding character

            // Returns the code-unit length and position of the character, so a surrogate pair is
            // removed whole.
            int[] coords = ColorFormat.getCodeUnitRange(segment.getText(), run.start, position);

            int length = coords[0]; // character length
            int codePos = coords[1]; // character position

            boolean wasShifted = false;

            if (segment.getShape() instanceof PictureShape) {
                // Delete the picture shape and update the text layout
                segment.getTextLayout().clear();

                wasShifted = true;
            }
            else if (segment.getText() == null) {
                return segment;
            }
            else {
                // Remove the character at the position
                String preChar = (init >= 0) ? segment.getText().substring(init, init + 1) : null;

                String chars = segment.getText();

                int textPos = run.start + codePos;

                String last = chars.substring(textPos, textPos + length);

                boolean singleIm = CharCheck.containsCjk(last);

                // U+FE0E and U+FE0F are variation selectors; a preceding one keeps the CJK flag
                // cleared.
                boolean prevIsSpecial = preChar != null && (preChar.codePointAt(0) == 0xFE0F || preChar.codePointAt(0) == 0xFE0E);

                // The flag is set only when a preceding character other than a variation selector exists
                if (preChar != null && !prevIsSpecial && singleIm && run.getText().length() > 1 && CharCheck.isSingle(last) && length == 1) {

                    segment.getTextLayout().setCjk(true);
                }
                else {
                    segment.getTextLayout().setCjk(false);
                }

                wasShifted = segment.getTextLayout().shiftRange(run.start + codePos, length);
            }

            // Nodes move back by the removed code-unit count only when the layout reports a shift.
            if (wasShifted) {
                node.shiftPosition(-(length));
                node.shiftEnd(-(length));
            }

            return segment;
        }

        return null;
    }

    // Fills columns for the given offset and returns -1, or returns the line's total length when no segment holds it
    public int offsetToLine(int offset, boolean before, int[] columns) {

        int offsetInBlock = 0;

        int lastLineLen = -1;
        int lastEnd = 0;

        for (TextSegment run : line.getSegments()) {

            int runLen = run.getLengthWithSpaces();

            if (before) {
                if (offsetInBlock <= offset && offset < offsetInBlock + runLen) {

                    int lineLen = run.getMaxLineLength();

                    columns[0] = lineLen;
                    columns[1] = run.start + (offset - offsetInBlock);

                    return -1;
                }
            }
            else if (offsetInBlock <= offset && offset <= offsetInBlock + runLen) {

                int lineLen = run.getMaxLineLength();

                columns[0] = lineLen;
                columns[1] = run.start + (offset - offsetInBlock);

                return -1;
            }

            lastEnd = run.start + run.getLengthWithSpaces();

            lastLineLen = run.getMaxLineLength();

            offsetInBlock = offsetInBlock + runLen;
        }

        // Integer.MAX_VALUE asks for the end of the last segment; with no segments columns[0]
        // becomes -1 and columns[1] 0.
        if (offset == Integer.MAX_VALUE) {

            columns[0] = lastLineLen;
            columns[1] = lastEnd;

            return -1;
        }

        return offsetInBlock;
    }

    public void lastLineEnd(int[] columns) {

        List<TextSegment> runs = line.getSegments();

        if (runs.size() > 0) {

            TextSegment run = runs.get(runs.size() - 1); // Last segment

            columns[0] = run.getMaxLineLength();
            // One past the last non-space character; trailing spaces are not counted here.
            columns[1] = run.end + 1;
        }
    }

    public int lastLineSpanLength() {

        List<TextSegment> runs = line.getSegments();

        if (runs.size() > 0) {

            TextSegment run = runs.get(runs.size() - 1); // Last segment

            return Math.min(MIN_RUN_LENGTH, run.getLengthWithSpaces());
        }

        return 0;
    }

    /**
     * Returns the point where the segment holding the shape's hyperlink run begins, or null when
     * no segment holds it.
     */
    public PointF spanPosition(Shape2 shape) {

        List<TextSegment> segments = line.getSegments();

        if (segments.size() == 0)
            return null;

        int position = 0;

        TextRun span = shape.getHyperlink();

        PointF pos = null;

        for (TextSegment run : segments) {

            if (span == run.line) {
                pos = new PointF();
                break;
            }

            position += run.getWidth();
        }

        if (pos != null) {

            pos.x = line.originX + position;
            pos.y = line.originY;
        }

        return pos;
    }

    /**
     * Walks segments from last to first, using charPos as a countdown that drops by each segment's
     * length.
     */
    public void deleteRange(int cursor, int charPos, LayoutNode node, int startId) {

        // Loop through all segments
        List<TextSegment> runs = line.getSegments();

        for (int i = runs.size() - 1; i >= 0; i--) {

            TextSegment run = runs.get(i);

            if (charPos < 0 || charPos > cursor) {
                charPos -= run.getLengthWithSpaces();
                continue;
            }

            int position = Math.max(run.getLengthWithSpaces() - 1, 0);

            // Get text segment position and length from the text layout to delete correctly
            RenderItem segment = (RenderItem) run.line;

            if (segment.groupId != startId) {
                charPos -= run.getLengthWithSpaces();
                continue;
            }

            int trail = (segment.spaceAfter) ? Math.max(1, segment.getLength()) : 1;

            // When the last character is a surrogate pair the index moves back to its first half and two
            // units are removed.
            if (ColorFormat.isSurrogateAt(segment.getText(), run.start + position - 1)) {
                trail = 2; // surrogate pair
                position -= 1;
            }

            // Delete the character and update the text layout
            boolean wasShifted = segment.getTextLayout().shiftRange(run.start + position, trail);

            if (wasShifted) {  // check if node items must be updated
                node.shiftPosition(-(trail));
                node.shiftEnd(-(trail));
            }

            charPos -= run.getLengthWithSpaces();
        }
    }
}
