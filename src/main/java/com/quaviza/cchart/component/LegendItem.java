/*
 * Draws one legend entry as a marker area followed by the entry's text. setModel picks the entry
 * at this item's index from the legend model and must run before measure or drawing. measure works
 * out the marker area's width, its centre and the text shift from the marker size and the
 * highlighted flag. It then wraps the label into the width that is left and sets the measured
 * size. drawContent draws the line and/or symbol in the marker area, then the text shifted past
 * it.
 */
package com.quaviza.cchart.component;

import app.drawing.chart.model.BubbleShape;
import app.drawing.chart.model.LegendEntry;
import app.drawing.chart.model.LegendModel;
import app.drawing.shape.ColorFill;
import app.drawing.view.ChartView;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

public class LegendItem extends ChartView {
    private StaticLayout textLayout;
    private LegendModel chartModel = null;
    private LegendEntry item = null;
    private int index;
    private float lineWidth = 3, markerSize = 10;
    private float leftOffset = 2, rightOffset = 2;
    private float paddingLeft = 2, paddingRight = 2;
    /**
     * cursorX holds the marker area's width once measured, and centerX the symbol's horizontal
     * centre within it.
     */
    private float cursorX = -1, centerX = 0;
    private float centerOffset = 0f;
    private float translateX = 0, translateY = 0;
    private boolean highlighted = false;

    public LegendItem(int itemIndex) {
        this.index = itemIndex;
    }

    /**
     * The line sits at half the first text line's bottom and spans the marker area less the side
     * offsets. It uses the entry's line paint, or a new paint in the colour of a colour fill.
     * Nothing is drawn for a non-highlighted item or when neither source exists.
     */
    private void drawMarkerLine(Canvas canvas) {
        float centerY;
        Paint linePaint = null;
        if (textLayout == null)
            return;
        centerY = textLayout.getLineBottom(0);
        if (highlighted) {
            if (item.line != null)
                linePaint = item.line.getPaint();
            else if (item.fill != null && item.fill instanceof ColorFill) {
                linePaint = new Paint();
                linePaint.setColor(((ColorFill)item.fill).getColor());
            }
            if (linePaint != null) {
                linePaint.setAntiAlias(true);
                linePaint.setStrokeWidth(lineWidth);
                canvas.drawLine(leftOffset, centerY / 2, cursorX - rightOffset, centerY / 2, linePaint);
            }
        }
    }

    /**
     * Gives -1 when the index is past the model's item count, otherwise the entry's symbol, and a
     * shape chosen by the index when the entry asks for -2.
     */
    private int resolveSymbol() {
        int symbol = -1;

        if (chartModel.getItemCount() > index)
            symbol = item.symbol;
        if (symbol == -2)
            symbol = BubbleShape.shapeForIndex(index);
        return symbol;
    }

    private int getTextHeight() {
        return (getParent() == null) ? 0 : (getParent().getWidth() * 6 / 10);
    }

    /**
     * Room for the text after the marker area and both paddings, at least 1. With 200 available,
     * markerSize 10 and no highlight, cursorX is 13 and the text gets 200 - 13 - 4 = 183.
     */
    private int getTextWidth(int available) {
        return Math.max(1, (int)(getMarkerWidth(available) - cursorX - paddingLeft - paddingRight));
    }

    /**
     * The width an entry may take: the width handed to measure, or at most 30% of a row of entries
     * (a legend above or below the plot, placed automatically).
     */
    private int getMarkerWidth(int available) {
        int placement = chartModel.getPlacement();
        // For example, a parent 500 wide limits each entry to 150.
        if (chartModel.getManualLayout() == null && placement != 1 && placement != 4 && placement != 5 && getParent() != null)
            return Math.min(available, getParent().getWidth() * 3 / 10);
        return available;
    }

    private boolean isDrawable() {
        return true;
    }

    /**
     * Only an entry with no symbol and a non-solid dash preset on its line qualifies, and
     * drawSymbol then draws the shape without the entry's fill.
     */
    private boolean usesCustomFill() {
        if (resolveSymbol() != -1)
            return false;
        return (item.line != null && item.line.dashPreset != null && !"solid".equals(item.line.dashPreset));
    }

    public void setModel(LegendModel model) {
        chartModel = model;
        if (chartModel != null)
            item = chartModel.getEntry(index);
    }

    @Override
    public void measure(int widthSpec, int heightSpec) {
        // An empty legend measures as nothing, and the entry is read only after this check.
        if (chartModel.getItemCount() == 0) {
            setMeasuredSize(0, 0);
            return;
        }
        String label = item.text;
        int available = View.MeasureSpec.getSize(widthSpec);

        // A highlighted item reserves three marker widths to fit the line.
        cursorX = -1;
        if (highlighted)
            cursorX += 3 * markerSize;
        else
            cursorX += markerSize;
        // With markerSize 10 and offsets of 2, cursorX ends at 33 when highlighted and at 13
        // otherwise.
        cursorX += leftOffset + rightOffset;
        centerX = cursorX / 2;
        // The symbol is centred in the marker area, and the text is drawn from its right edge.
        translateX = cursorX;
        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(chartModel.getTextSize());
        textPaint.setColor(chartModel.textColor);
        if (!TextUtils.isEmpty(label))
            textLayout = new StaticLayout(label, textPaint, getTextWidth(available), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
        // A missing layout, or one with no lines, gives the item zero size.
        if (textLayout == null || textLayout.getLineCount() == 0)
            setMeasuredSize(0, 0);
        else {
            int labelSize = 0;
            if (textLayout.getLineCount() == 1) {
                // A single line is sized to its text end; a wrapped label takes the full marker width.
                labelSize = (int)(textLayout.getPrimaryHorizontal(textLayout.getText().length()));
            }
            else
                labelSize = getTextWidth(available);
            // Width is the marker area, both paddings and the label; height is the whole wrapped
            // text.
            setMeasuredSize((int)(cursorX + paddingLeft + labelSize + paddingRight), textLayout.getHeight());
        }

    }

    @Override
    public void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        canvas.save();
        if (item != null) {
            // Entries that show a line draw it, plus their symbol unless it is -1; other entries
            // draw only the symbol.
            if (item.showLine) {
                drawMarkerLine(canvas);
                if (item.symbol != -1)
                    drawSymbol(canvas);
            } else
                drawSymbol(canvas);
        }
        // The text is shifted right past the marker area, and save and restore undo the shift.
        canvas.translate(translateX, translateY);
        if (textLayout != null)
            textLayout.draw(canvas);
        canvas.restore();
    }

    public void drawSymbol(Canvas canvas) {
        BubbleShape shape;
        float centerY;
        if (!isDrawable())
            return;
        if (textLayout == null)
            return;
        // The symbol is centred vertically on half the first line's bottom, plus centerOffset.
        centerY = textLayout.getLineBottom(0);
        int symbol = resolveSymbol();
        if (usesCustomFill()) {
            shape = new BubbleShape(centerX, centerY / 2 + centerOffset, symbol, null, item.line, markerSize, highlighted);
        }
        else
            shape = new BubbleShape(centerX, centerY / 2 + centerOffset, symbol, item.fill, item.line, markerSize, highlighted);

        shape.draw(canvas);
    }
    public int getIndex() {
        return index;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setHighlighted(boolean enabled) {
        highlighted = enabled;
    }

}
