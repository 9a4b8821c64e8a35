/*
 * Lays out and draws a run of text made of segments (children) plus the TextParagraph that attach
 * binds to it, whose text and paint it draws. attach may be called for several paragraphs and
 * keeps the largest base and scaled font sizes seen. distribute then positions each segment
 * against an available width. draw hands every visible segment one shared DrawParams before
 * drawing the paragraph text. The vertical placement of that text depends on the measure's
 * alignment value and on whether the font's height exceeds the baseline.
 */
package app.doc.shape;

import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;

import app.graphics.PageCanvas;
import app.office.doc.column.ColumnLayout;
import app.document.util.AndroidHost;
import app.text.style.MeasureContext;
import app.office.text.TextLayoutBase;
import app.text.style.TextLayoutSettings;
import app.text.style.TextParagraph;
import app.text.style.TextRun;
import app.office.text.TextSegment;

public class FormattedRun extends TextLayoutBase
{

    public TextRun getStyleRef()
    {
        return run;
    }

    /**
     * Width left after the inset; e.g. totalWidth 200 with inset 12 gives 188.
     */
    public float getAvailableWidth()
    {
        return this.totalWidth - this.inset;
    }

    public float getInset()
    {
        return this.inset;
    }

    /**
     * Lazily creates the column layout helper for this run.
     */
    public ColumnLayout getHelper()
    {
        if (lazyHelper == null)
        {
            lazyHelper = new ColumnLayout(this);
        }

        return lazyHelper;
    }
    
    public int getLineHeight()
    {
        // Walks the children from the end, skips hidden segments and returns the scaleX of the
        // first run found; defaultLineHeight() answers when no visible segment has a run or there
        // are no children.
        if (children != null && children.length > 0)
        {
            for (int i = children.length-1; i >= 0; i--)
            {
                TextSegment segment = children[i];
                if (segment.isHidden()) continue;
                TextRun seg = segment.getRun();

                if (seg != null) return seg.scaleX;
            }
        }

        return defaultLineHeight();
    }

    public TextPaint getTextPaint()
    {
        return paint;
    }

    public float getBaseline()
    {
        return baseline;
    }

    /**
     * Returns the segments being rendered by this run.
     */
    public TextSegment[] getChildren()
    {
        return children;
    }

    public boolean hasNoChildren()
    {
        return children == null;
    }

    public boolean hasLeadingSpace()
    {
        return leadingSpace;
    }

    public void attach(
            TextParagraph paragraph, float offset)
    {
        // Each call rebinds layout and baseOffset, but the paint switches only when this
        // paragraph's base size is strictly greater than any seen, so with equal sizes the earlier
        // paint stays.
        this.layout = paragraph;
        this.baseOffset = offset;

        TextLayoutSettings i = layout.paragraphStyle;

        float scaled =
                i.scaleFontSize(i.baseSize);

        if (maxBaseSize == null || i.baseSize > maxBaseSize)
        {
            this.maxBaseSize = i.baseSize;
            this.paint = layout.paint;
        }

        // The largest scaled size is tracked apart from the base size and can come from a
        // different paragraph.
        if (maxScaled == null || scaled > maxScaled)
        {
            this.maxScaled = scaled;
        }
    }

    public FormattedRun(
            AndroidHost host,
            TextLayoutSettings settings,
            float scale)
    {
        // Starts at position 0 with no wrap offset.
        this(host, settings, 0, 0, scale);
    }

    public FormattedRun(
            AndroidHost host,
            TextLayoutSettings settings,
            int startAt, int wrap,
            float scale
    )
    {
        this.host = host;

        fontSize = settings.settings.fontSize;
        defaultScale = settings.getScaledFontSize();

        this.startX = startAt;
        this.startY = wrap;

        this.scale = scale;

        this.wrapped = false;
    }

    /**
     * Positions each segment for the given width; a DocShape parent supplies
     * the width from its inset bounds.
     */
    public void distribute(
            float width, Object parent, Boolean limitToParent)
    {
        if (children != null)
        {
            // A DocShape's inset bounds override the width passed in; when the bounds are null the
            // argument is kept.
            if (parent instanceof DocShape)
            {
                RectF bounds = ((DocShape) parent).getInsetBounds();

                width = bounds == null ? width : bounds.width();
            }

            for(TextSegment s : children)
            {
                float sWidth = s.getWidth();

                // A segment wider than the width is placed right after its own width with no
                // adjustment; e.g. width 20 and a segment at 10 of width 30 give position 40,
                // adjust 0.
                if (width < sWidth)
                {
                    s.position = s.basePosition + sWidth;
                    s.setAdjust(0f);
                }
                else
                {
                    if (limitToParent != null)
                    {
                        // With limitToParent true the width shrinks to the segment's end, and that
                        // smaller width carries over to every later segment; e.g. width 100 and a
                        // segment at 10 of width 30 make the width 40, position 50, adjust 10.
                        if (limitToParent)
                            if (width > (s.basePosition + sWidth))
                                width = s.basePosition + sWidth;
                    }

                    // Without the limit, the same segment gets position 110 and adjust 70.
                    s.position = s.basePosition + width;

                    s.setAdjust(width - sWidth);
                }
            }
        }
    }

    protected void drawRun(
            PageCanvas canvas, MeasureContext paragraph,
            float x, float y, Paint.FontMetrics fm)
    {
        float lineHeight2 = getBaseY();

        // Shifts the base y by the measure's alignment value; e.g. for 1, with base 20, height 30
        // and descent 5, the text sits at 30, and values other than 0, 1 and 3 leave it unchanged.
        switch (paragraph.alignment)
        {

        case 0:
        {
            lineHeight2 -= layout.getAscent();
            break;
        }
        case 1:
        {
            lineHeight2 = lineHeight2 + layout.getHeight() / 2f - layout.getDescent();
            break;
        }
        case 3:
        {
            lineHeight2 -= layout.getDescent();

            // fm is null when draw found that the font's height fits within the baseline, and then
            // no half descent is taken.
            if (fm != null)
                lineHeight2 -= fm.descent / 2f;

            break;
        }
        default:
        {
            break;
        }
        }

        // The filter goes on the paragraph's paint only for this call and is cleared afterwards,
        // so later draws with that paint are unfiltered.
        if (canvas.colorFilter != null)
            layout.paint.setColorFilter(canvas.colorFilter);

        canvas.drawText(
                layout.text, x,
                (y + lineHeight2 +
                        layout.getSpacing()),
                layout.paint);

        if (canvas.colorFilter != null)
            layout.paint.setColorFilter(null);
    }

    protected float measureChild(int idx)
    {
        // x position of the first drawn segment within this run
        float width;

        // Picks the first visible child, or the only child even if it is hidden; when several
        // children are all hidden the result is 0.
        if (children != null && children.length > 0)
        {
            int i = 0;
            TextSegment child = null;
            for (i = 0; i < children.length; i++)
            {
                child = children[i];

                if (child.isHidden() && children.length > 1) continue;

                break;
            }

            if (i >= children.length)
                return 0f;

            // E.g. with end 120 and baseOffset 20, a visible child with firstIndent 8 gives 108, a
            // lone hidden child with index 3 subtracts half the offset for 110, and with index 2
            // subtracts the whole offset for 100.
            if (child.isHidden())
                width = child.getEnd() - offsetFor(idx, baseOffset);
            else
                width = child.getEnd() - baseOffset + firstIndent;
        }
        else
        {
            width = 0f;
        }

        return width;
    }

    public float draw(
            PageCanvas canvas, float y,
            MeasureContext measure)
    {

        // The measured width serves as this run's height and is returned even when drawing fails.
        float lineHeight = measureWidth(true);
        float x = 0;

        float baseline;
        Paint.FontMetrics fm;

        try {

            boolean noSpace = measure.offset == 0 && !isFirstInLine();

            // One DrawParams is shared by every segment, and only x changes between them.
            DrawParams params = new DrawParams();

            params.measure = measure;

            params.noSpace = noSpace;
            params.leadingSpace = leadingSpace;

            params.baseY = getBaseY();
            params.baseline = this.baseline;
            params.paint = paint;

            params.lineHeight = lineHeight;
            params.inset = getInset();
            params.availableWidth = getAvailableWidth();

            params.hasRun = (run != null);

            if (children != null)
            {
                boolean first = true;

                for (int i = 0; i < children.length; i++)
                {
                    TextSegment seg = children[i];

                    // y is read before the hidden check, so the text drawn below uses the last
                    // child's yOffset whether or not that child was drawn; with no children the
                    // caller's y stays.
                    y = seg.yOffset;

                    // hidden segments are skipped, unless it is the only one
                    if (seg.isHidden() && children.length > 1) continue;

                    float offsetX = 0f;

                    // firstIndent shifts only the first segment drawn.
                    if (first && firstIndent != 0f)
                    {
                        offsetX = firstIndent;
                        first = false;
                    }

                    params.x =
                            seg.basePosition + offsetX;

                    seg.draw(canvas, params);
                }
            }

            if (layout != null && layout.hasText())
            {
                x = measureChild(measure.childIndex);
                baseline = this.baseline;

                fm = null;

                if (paint != null)
                    fm = paint.getFontMetrics();

                // A run at offset 0 that does not start its line drops its font metrics and
                // baseline, so drawRun receives no metrics.
                if (measure.offset == 0 && !isFirstInLine())
                {
                    fm = null;
                    baseline = 0;
                }

                // fm reaches drawRun only when the font's height exceeds the baseline; e.g. ascent
                // -12 and descent 4 give 16, which passes fm with baseline 14 but not with
                // baseline 20.
                float textHeight =
                        fm != null ?
                                fm.descent - fm.ascent :
                                0f;

                // now draw the text
                drawRun(canvas, measure, x, y, textHeight <= baseline ? null : fm);
            }

        } catch (Throwable t) { t.printStackTrace(); }

        return lineHeight;
    }

    /**
     * Returns the whole offset for 2, half of it for 3, and 0 for anything else.
     */
    private float offsetFor(int align, float offset)
    {
        if (align == 2)
            return offset;

        if (align == 3)
            return offset / 2f;

        return 0f;
    }

    /**
     * Created on the first getHelper call.
     */
    protected ColumnLayout lazyHelper = null;

    /**
     * Set by attach and null until then, which draw checks before drawing text.
     */
    protected TextParagraph layout = null;

    protected float baseOffset = 0f;
}
