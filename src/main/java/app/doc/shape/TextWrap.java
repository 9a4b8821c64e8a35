/*
 * Collects wrap exclusions for text that flows around a frame. drawShape tests a cell's vertical
 * span against the frame widened by its margins. When they overlap, it adds a MotionState that
 * gives the blocked horizontal range and a limit at the widened bottom. copyFrom loads the wrap
 * kind and spacing from frame properties, and kind 4 on an open cell blocks the entire line.
 */
package app.doc.shape;

import android.graphics.RectF;

import app.drawing.shape.ShapeCanvas;
import app.drawing.shape.ShapeHost;
import app.drawing.shape.ShapeSpan;
import app.text.style.FrameProperties;
import app.text.style.MotionBase;

import java.util.ArrayList;

public class TextWrap implements ShapeCanvas {
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    public static final int FLAG_THREE = 3;

    public Integer id = null;
    public Object data = null;
    public LayoutNode owner = null;
    public long timestamp = 0;
    public boolean flagged = false;

    public float marginLeft;
    public float marginRight;
    public float marginBottom;
    public float marginTop;
    public String fontName = null;
    public String fontSize = null;
    public String breakType = "column";
    public String sectionType = "paragraph";
    public boolean visible = true;
    public int kind = 0;
    public int count = 0;
    public float lineSpacing = 0;
    public float spacing = 0;

    @Override
    public boolean isClipped() {
        // Any positive wrap kind counts as clipped.
        return kind > 0;
    }

    @Override
    public Object getParent() {
        return owner;
    }

    @Override
    public void pushState(Object value) {
        // Values that are not layout nodes are ignored, and the owner stays as it was.
        if(value instanceof LayoutNode) {
            owner = ((LayoutNode) value);
        }
    }

    @Override
    public void setClip(ShapeHost painter, boolean wrap) {
        // Clipping here only clears id.
        id = null;
    }

    @Override
    public void drawShape(ShapeHost painter, Object shapes, ShapeSpan cell, RectF frame) {
        if(cell == null) return;

        // shapes must be an ArrayList; the raw cast does not check its element types.
        ArrayList<MotionBase> shapeArray = (ArrayList)shapes;
        float cellTop = cell.position - cell.offset;
        if(data instanceof PageProcessor) {
            PageProcessor child = (PageProcessor)data;
            // The frame is moved by minus the processor's offsets in place, so the caller's rect
            // changes too.
            frame.offset(-child.getOffsetX(), -child.getOffsetY());
        }
        float top = frame.top - marginTop;
        float bottom = frame.bottom + marginBottom;
        // The cell runs from position minus offset to end. It matches when it starts inside the
        // widened frame, ends inside it, or covers it. Example: a frame from 100 to 200 with
        // margins of 10 widens to 90–210; a cell from 80 to 95 matches by its end, while a cell
        // starting at 210 does not.
        if((cellTop >= top && cellTop < bottom) || (cell.end > top && cell.end <= bottom) || (cellTop <= top && cell.end > bottom)) {
            MotionBase move;
            // Kind 4 on an open cell blocks from -MAX to MAX; otherwise the block spans the
            // frame's left and right widened by the margins.
            if(kind == 4 && !cell.closed) {
                move = new MotionState(-Float.MAX_VALUE, Float.MAX_VALUE, cell.position);
            }
            else {
                move = new MotionState(frame.left - marginLeft, frame.right + marginRight, cell.position);
            }
            move.limit = bottom;
            shapeArray.add(move);
        }
    }

    public void copyFrom(FrameProperties properties) {
        // A null argument leaves every field as it was.
        if(properties == null) return;
        fontName = properties.xAlign;
        fontSize = properties.yAlign;
        breakType = properties.hAnchor;
        sectionType = properties.vAnchor;
        spacing = properties.y;
        lineSpacing = properties.x;
        kind = properties.wrap;
    }

    @Override
    public float getAlphaLevel() {
        // Returns lineSpacing, which copyFrom fills from the frame's x.
        return lineSpacing;
    }
}
