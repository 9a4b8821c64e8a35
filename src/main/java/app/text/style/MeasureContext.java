package app.text.style;

import android.graphics.RectF;
import android.os.Bundle;

import app.drawing.shape.ParagraphProps;
import app.xml.writer.XmlWriter;

/**
 * The context a paragraph's runs are measured in (TextRun.measure takes the previous one): the
 * paragraph's layout props, and its text frame when the paragraph stands in one (framePr).
 */
public class MeasureContext {
    public ParagraphProps paragraphProps = new ParagraphProps();
    public FrameProperties frame;
    public boolean marked;
    /** The line's vertical alignment (0 top, 1 centre, 3 bottom), where a run draws in it. */
    public int alignment;
    /** The offset of the run being drawn in its line, and the index of its first child. */
    public int offset;
    public int childIndex;
    /** The paragraph's text settings, the size it is measured in, and who hears of a change. */
    public TextLayoutSettings textSettings = new TextLayoutSettings();
    public float width;
    public float height;
    public float padding;
    /**
     * Defaults to 1, so sizes are taken unscaled until a density is set.
     */
    public float density = 1f;
    public ChangeListener changeListener;

    /** Told when a paragraph's layout changes while it is still being laid out. */
    public interface ChangeListener {
        void notifyChanged();
    }

    /** Whether the paragraph is laid out in a text frame of its own. */
    public boolean isActive() {
        return frame != null;
    }

    /** The bounds the frame gives rc (its width, and its height under the exact rule). */
    public RectF mapRect(RectF rc) {
        // Without a frame rc itself is returned, not a copy, so changes to the result reach the
        // caller's rect.
        return frame != null ? frame.getFrameBounds(rc) : rc;
    }

    /** The height of rc once the frame is applied. */
    public float measureRect(RectF rc) {
        // rc is copied first, so the caller's rect stays as it was even when mapRect hands back
        // its argument.
        return mapRect(new RectF(rc)).height();
    }

    /** The frame's width where it gives one, else value. */
    public float measureValue(float value) {
        // A NaN width means the frame sets no width, and then value is kept.
        return frame != null && !Float.isNaN(frame.width) ? frame.width : value;
    }

    /** Paragraphs with equal frames share one frame (both without a frame count as the same). */
    public boolean isSameDocument(MeasureContext other) {
        // other must not be null; two contexts without frames compare equal.
        return frame == null ? other.frame == null : frame.equals(other.frame);
    }

    /**
     * Writes the paragraph's properties (pPr, with its text frame) into the paragraph being
     * written; the edit-style bundle, when one is given, holds run settings and adds nothing here.
     */
    public void write(XmlWriter writer, Bundle formatting) {
        writer.startElement("", "pPr", "");
        // pPr is always written, and it is empty when there is no frame; formatting is not read.
        if (frame != null) frame.writeXml(writer);
        writer.endElement();
    }
}
