package app.office.run;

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

    public RenderItem() {
    }

    public RenderItem(String text) {
        super(text);
    }

    public RunState getState() {
        return state;
    }

    /** The run's offsets, as TextBlock counts them (the same state as getState). */
    public RunState getData() {
        return getState();
    }

    public RunFrame getFrame() {
        return frame;
    }

    /** Writes the run as a w:r with its text. */
    public void write(XmlWriter writer) {
        writer.startElement("", "r", "");
        writer.startElement("", "t", "");
        String text = getTextSafe();
        if (text != null) writer.writeText(text);
        writer.endElement();
        writer.endElement();
    }
}
