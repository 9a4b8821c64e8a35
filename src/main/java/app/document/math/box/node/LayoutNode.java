package app.document.math.box.node;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.document.math.MathProcessor;
import app.document.math.box.node.basic.EmptyNode;

import java.util.Collections;
import java.util.List;

/**
 * A box of a laid-out formula. Sizes are in em of the box's own font size: width, height above
 * the baseline and depth below it. measure() sets them and places the children: a child's x and
 * y are its baseline origin in its parent's em (y grows downwards), scale its font size relative
 * to the parent's. draw() paints the box with its baseline origin at (x, y) pixels and em pixels
 * to the em.
 */
public abstract class LayoutNode {
    /** Thickness of fraction bars and overlines, and the height of the math axis, in em. */
    public static final float RULE = 0.05f;
    public static final float AXIS = 0.25f;
    /** Font size of scripts and limits relative to their base. */
    public static final float SCRIPT_SCALE = 0.7f;

    protected final MathProcessor env;
    /** Space in em that a row leaves on either side of this box (operators have some). */
    public float indent;
    /**
     * Valid only after measure.
     */
    protected float width;
    protected float height;
    protected float depth;
    /**
     * Set by the parent's measure through place; the values are relative to the parent.
     */
    protected float x;
    protected float y;
    /**
     * 1 until a parent places this box at another scale.
     */
    protected float scale = 1f;

    protected LayoutNode(MathProcessor env) {
        this.env = env;
    }

    public abstract void measure();

    public abstract void draw(Canvas canvas, Paint paint, float x, float y, float em);

    /**
     * The lines this box breaks into when it is wider than maxWidth em; only rows break, other
     * boxes are one line. Call after measure.
     */
    public List<LayoutNode> breakLines(float maxWidth) {
        // A box that is not a row is one line even when it is wider than maxWidth.
        return Collections.singletonList(this);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getDepth() {
        return depth;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getScale() {
        return scale;
    }

    /** Sets where measure placed a child: baseline origin in this box's em, and its relative size. */
    protected static void place(LayoutNode child, float x, float y, float scale) {
        // The position is stored on the child, so a child placed by two parents keeps the last
        // placement.
        child.x = x;
        child.y = y;
        child.scale = scale;
    }

    protected static void drawChild(LayoutNode child, Canvas canvas, Paint paint, float x, float y, float em) {
        // The child's offset is in the parent's em, and its own em is scaled. At em 20 px, x 0.5
        // and scale 0.7, it is drawn 10 px right with em 14 px.
        child.draw(canvas, paint, x + child.x * em, y + child.y * em, em * child.scale);
    }

    protected static boolean isEmpty(LayoutNode node) {
        // null counts as empty, as does an EmptyNode.
        return node == null || node instanceof EmptyNode;
    }
}
