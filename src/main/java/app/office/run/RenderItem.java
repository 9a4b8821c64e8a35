package app.office.run;

import app.text.style.TextLayoutSettings;
import app.text.style.TextRun;
import app.xml.writer.XmlWriter;

/**
 * A text run as laid out on a page (the editor's nodes keep the runs they start and end on; the
 * caret and picture code test a TextRun for one).
 */
public class RenderItem extends TextRun {
    private final RunState state = new RunState();
    /** Set while the run anchors a picture (a framed run). */
    public RunFrame frame;
    /** Cleared once the run is laid out; set while an edit waits to be laid out again. */
    public boolean dirty = true;
    /** The group (a field's runs, an edit's runs) the run belongs to. */
    public int groupId = 0;
    /** Whether the run takes part in drawing (a field's result runs are made visible). */
    public boolean visible = true;
    /** Where the item is drawn across its line. */
    public float drawX;
    /** Set on an item that the editor made for typed text. */
    public boolean master;
    /** The item goes as a whole when a character of it is deleted (CaretLocator.deleteRange). */
    public boolean spaceAfter;
    private ItemTextLayout textLayout;

    public RenderItem() {
    }

    public RenderItem(String text) {
        super(text);
    }

    /** An empty item in the given run settings (the caret's item on an empty line). */
    public static RenderItem createDefault(TextLayoutSettings settings) {
        RenderItem item = new RenderItem("");
        // null settings leave the item's own props.
        if (settings != null) item.props = settings;
        return item;
    }

    /** The item's editable text. */
    public ItemTextLayout getTextLayout() {
        // Made on first use and kept, so the style and CJK flag it holds last as long as the item.
        if (textLayout == null) textLayout = new ItemTextLayout(this);
        return textLayout;
    }

    /** A line or paragraph break, which typed text goes in front of. */
    public boolean isBlockItem() {
        return isLineBreak();
    }

    public RunState getState() {
        return state;
    }

    /** The run's offsets, as TextBlock counts them (the same state as getState). */
    public RunState getData() {
        // Both getters return the one RunState, so a change through either shows in both.
        return getState();
    }

    public RunFrame getFrame() {
        return frame;
    }

    /** Writes the run as a w:r with its text. */
    public void write(XmlWriter writer) {
        // Only the text goes out, with no run properties; a null text writes an empty w:t.
        writer.startElement("", "r", "");
        writer.startElement("", "t", "");
        String text = getTextSafe();
        if (text != null) writer.writeText(text);
        writer.endElement();
        writer.endElement();
    }
}
