/*
 * Represents a paragraph's displayed text, paint and list numbering, and writes its numbering
 * reference as XML. Its text is resolved lazily: explicit text first, then fixed text, then a
 * number computed through its NumberingLevel. That number is based on the paragraph before it in
 * the level's table. Attaching a numbering level registers the paragraph with that table, and the
 * order of registration or insertion decides which paragraph counts as previous.
 */
package app.text.style;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.ArrayList;

import app.node.BaseNode;
import app.xml.writer.XmlWriter;

public class TextParagraph extends BaseNode {
    public static final float DEFAULT_LINE_HEIGHT = 25f;
    private int level = 0;                //多级列表等级
    private int numId = 0;                //多级列表唯一标志位
    public String text = null;
    public BlipImage blipImage = null;
    public TextLayoutSettings paragraphStyle = new TextLayoutSettings();
    private String fixedText = null;
    public TextPaint paint = null;
    /**
     * Per-level counters filled by NumberingLevel.buildNumberText and read back as the next
     * paragraph's starting point.
     */
    private ArrayList<Integer> numberCounters;

    private NumberingLevel numbering;

    public TextParagraph() {
    }

    public String getText() {
        if (!TextUtils.isEmpty(text)) {
            return text;
        }
        if (!TextUtils.isEmpty(fixedText)) {
            this.text = fixedText;
            return text;
        }
        // The computed number is cached in text, so clearText must be called before it can be
        // recomputed.
        if (null != numbering) {
            if (null == numberCounters) {
                numberCounters = new ArrayList<>();
            }
            text = numbering.buildNumberText(numbering.getPrevious(this), this);
        }
        return text;
    }

    /**
     * paint must be assigned before ascent, descent or height are read.
     */
    public float getAscent() {
        return paint.ascent();
    }

    public ArrayList<Integer> getNumberCounters() {
        return numberCounters;
    }

    public float getDescent() {
        return paint.descent();
    }

    public int getLevel() {
        return level;
    }

    public int getNumId() {
        return numId;
    }

    public MeasureContext getParagraphProperties() {
        return numbering != null ? numbering.getParagraphProperties() : null;
    }

    public float getSpacing() {
        return paragraphStyle.settings.spacing;
    }

    public boolean hasText() {
        if (!TextUtils.isEmpty(text)) return true;
        return !TextUtils.isEmpty(fixedText);
    }

    public void clearText() {
        this.text = null;
    }

    public void setNumbering(NumberingLevel numbering) {
        this.numbering = numbering;
        if (null != numbering) {
            numbering.registerParagraph(this);
        }
    }


    public boolean hasNumId(int id) {
        return this.numId == id;
    }

    /**
     * Shares the style, image and numbering references rather than copying them. It does not
     * register with the numbering table, and it does not copy text or paint.
     */
    public void copyFrom(TextParagraph prev) {
        if (prev != null) {
            this.level = prev.level;
            this.numId = prev.numId;
            this.fixedText = prev.fixedText;
            this.paragraphStyle = prev.paragraphStyle;
            this.blipImage = prev.blipImage;
            this.numbering = prev.numbering;
            this.namespace = prev.namespace;
        }
    }

    /**
     * Unregisters the given paragraph, which need not be this one, through this paragraph's
     * numbering level.
     */
    public void removeFromNumbering(TextParagraph paragraph) {
        if (null != numbering) {
            this.numbering.unregisterParagraph(paragraph);
        }
    }


    public void setFixedText(String text) {
        this.fixedText = text;
    }

    public float getHeight() {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return fontMetrics.descent - fontMetrics.ascent;
    }

    /**
     * Unparsable values are logged and leave the level unchanged.
     */
    public void setLevel(String v) {
        if (!TextUtils.isEmpty(v)) {
            try {
                level = Integer.parseInt(v);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void setNumId(String numId) {
        if (!TextUtils.isEmpty(numId)) {
            try {
                this.numId = Integer.parseInt(numId);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void writeXml(XmlWriter writer) {
        // Emits numPr with ilvl and numId children, each carrying its number in a val attribute.
        writer.startTag(namespace, "numPr", "");
        writer.startTag(namespace, "ilvl", "");
        writer.attribute(namespace, "val", "", String.valueOf(level));
        writer.endTag();
        writer.startTag(namespace, "numId", "");
        writer.attribute(namespace, "val", "", String.valueOf(numId));
        writer.endTag();

        writer.endTag();
    }

    public void insertBefore(TextParagraph next) {
        if (null != numbering) {
            numbering.insertParagraphBefore(this, next);
        }
    }

    /**
     * A null style is ignored, keeping the current one.
     */
    public void setParagraphStyle(TextLayoutSettings paragraphStyle) {
        if (null != paragraphStyle) this.paragraphStyle = paragraphStyle;
    }

    public BlipImage getBlipImage() {
        return null;
    }

}
