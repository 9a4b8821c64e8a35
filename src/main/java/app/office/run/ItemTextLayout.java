package app.office.run;

import app.editor.column.TextStyle;

import java.util.ArrayList;

/**
 * The editable text of one render item (RenderItem.getTextLayout): text typed at the caret goes
 * in here, a character before the caret comes out, and text in another edit style, or a line
 * break, cuts the item in two around a new item of its own.
 */
public class ItemTextLayout {
    private final RenderItem item;
    /** The edit style the item's text was typed in (null: the run's own). */
    private TextStyle style;
    /** Set when the last character taken out stood alone as a CJK character. */
    private boolean cjk;

    ItemTextLayout(RenderItem item) {
        this.item = item;
    }

    private String text() {
        String text = item.getTextSafe();
        // getTextSafe may give null; such an item is read as empty text.
        return text == null ? "" : text;
    }

    /** Puts text into the item at pos (clamped to its text); an item with no style yet takes style. */
    public RenderItem addText(String text, TextStyle style, int pos) {
        String old = text();
        // Clamped, so an out-of-range pos appends or prepends instead of throwing: pos 9 on "abc"
        // becomes 3.
        pos = Math.max(0, Math.min(pos, old.length()));
        item.setPlainText(old.substring(0, pos) + text + old.substring(pos));
        // The first style given sticks; later text in another style does not change it.
        if (this.style == null) {
            this.style = style;
        }
        return item;
    }

    public RenderItem addText(String text, TextStyle style, int pos, ArrayList<RenderItem> newItems) {
        return addText(text, style, pos, newItems, false);
    }

    /**
     * Text in the item's own style goes into it and the item is listed in newItems. With split, or
     * a style of its own, the item is cut at pos: it keeps the head, a new item holds the text and
     * a copy of the item the tail, and newItems gets those that hold text, in reading order. The
     * item that took the text is returned.
     */
    public RenderItem addText(String text, TextStyle style, int pos, ArrayList<RenderItem> newItems, boolean split) {
        // Text goes in unsplit when either side has no style or the styles match. Only a differing
        // style, or split, cuts the item.
        if (!split && (this.style == null || style == null || TextStyle.sameStyle(this.style, style))) {
            addText(text, style, pos);
            if (newItems != null) newItems.add(item);
            return item;
        }
        String old = text();
        pos = Math.max(0, Math.min(pos, old.length()));
        RenderItem added = copy(text);
        added.getTextLayout().style = style;
        // old was read before the item is cut below, so the tail still gets the text after pos.
        // Example: "hello", pos 2, "X" leaves the item "he", added "X" and the tail "llo".
        RenderItem tail = copy(old.substring(pos));
        tail.getTextLayout().style = this.style;
        item.setPlainText(old.substring(0, pos));
        if (newItems != null) {
            // An empty head (pos 0) or an empty tail is left out of newItems.
            if (pos > 0) newItems.add(item);
            newItems.add(added);
            if (tail.getLength() > 0) newItems.add(tail);
        }
        return added;
    }

    private RenderItem copy(String text) {
        RenderItem copy = new RenderItem();
        // The copy shares the item's props and paint objects.
        copy.props = item.props;
        copy.paint = item.paint;
        copy.setPlainText(text);
        return copy;
    }

    /** Puts the caret at pos of the item's text and lists the item in newItems (when given). */
    public void placeCaretAt(int pos, ArrayList<RenderItem> newItems) {
        // pos is not checked against the text's length.
        item.cursorIndex = pos;
        if (newItems != null) newItems.add(item);
    }

    /** Empties the item: its text, and the shape (a picture) it stood for. */
    public void clear() {
        item.setLinked(null);
        item.setPlainText("");
    }

    /** The edit style the item's text was typed in, or null. */
    public TextStyle getStyle() {
        return style;
    }

    public void setCjk(boolean cjk) {
        this.cjk = cjk;
    }

    /**
     * Takes length characters out at start; false (and nothing changed) when they are not all in
     * the text.
     */
    public boolean shiftRange(int start, int length) {
        String old = text();
        // Example: on "abcde", start 1 and length 3 leave "ae"; start 3 and length 3 return false.
        if (start < 0 || length <= 0 || start + length > old.length()) {
            return false;
        }
        item.setPlainText(old.substring(0, start) + old.substring(start + length));
        return true;
    }
}
