/*
 * Builds and draws a math box with something above it: one constructor makes an accent over a box,
 * the other a radical sign around it with an optional degree. Whether bar is null decides which
 * layout measure and draw use. measure must run before draw, because it sets the width, height and
 * depth and places the children that draw then paints, all in em that draw scales by its em
 * argument.
 */
package app.document.math.box.node;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import app.document.math.MathProcessor;
import app.document.math.box.node.symbol.SymbolNode;

/**
 * Either an accent (a name of app.math.convert.Accent) centred GAP em over a box, arrows, harpoons
 * and the wide tilde stretched to the box's width; or a radical: a root sign as tall as the box,
 * the bar over the box, and the degree, if any, small in the sign's notch.
 */
public class AccentNode extends LayoutNode {
    public static final float GAP = 0.08f;
    /** Accent names, their characters, and whether they stretch to the width of the box. */
    private static final String[][] ACCENTS = {
            {"dot", "\u02d9", ""}, {"ddot", "\u00a8", ""}, {"hat", "\u02c6", ""}, {"check", "\u02c7", ""},
            {"tilde", "\u02dc", ""}, {"widetilde", "\u02dc", "wide"}, {"leftarrow", "\u2190", "wide"},
            {"vec", "\u2192", "wide"}, {"leftrightarrow", "\u2194", "wide"},
            {"leftharpoonup", "\u21bc", "wide"}, {"rightharpoonup", "\u21c0", "wide"},
    };
    private static final float DEGREE_SCALE = 0.5f;
    protected final LayoutNode box;
    protected SymbolNode accent;
    private boolean wide;
    protected BubbleItem degree;
    protected SymbolNode bar;
    private float signWidth;
    private float signX;

    public AccentNode(MathProcessor env, LayoutNode box, String accentName, int color) {
        super(env);
        this.box = box;
        // An unknown name falls back to the same character as hat and leaves wide false; names are
        // unique, so at most one entry matches.
        String text = "\u02c6";
        for (String[] entry : ACCENTS) {
            if (entry[0].equals(accentName)) {
                text = entry[1];
                wide = !entry[2].isEmpty();
            }
        }
        accent = new SymbolNode(env, text, 10, false, color);
    }

    public AccentNode(MathProcessor env, String degree, LayoutNode box, SymbolNode bar) {
        super(env);
        this.box = box;
        this.bar = bar;
        if (degree != null && !degree.isEmpty()) {
            this.degree = new BubbleItem(env);
            for (char ch : degree.toCharArray()) {
                this.degree.add(env.getFonts().getGlyph(ch, "p"));
            }
        }
    }

    @Override
    public void measure() {
        box.measure();
        if (bar != null) {
            measureRadical();
            return;
        }
        accent.measure();
        // The accent is stretched before the width is taken, so a wide accent spans the whole box,
        // while a narrow accent wider than the box widens the node instead.
        if (wide) accent.stretchWidth(box.width);
        width = Math.max(box.width, accent.width);
        place(box, (width - box.width) / 2, 0, 1f);
        // Raises the accent so its lowest point sits GAP above the box top: with box height 0.7
        // and accent depth 0.05 it goes 0.83 em up, and height adds the accent's own height to
        // that.
        float up = box.height + GAP + accent.depth;
        place(accent, (width - accent.width) / 2, -up, 1f);
        height = up + accent.height;
        depth = box.depth;
    }

    private void measureRadical() {
        bar.measure();
        height = box.height + 2 * GAP + RULE;
        depth = box.depth + GAP;
        // The sign widens with the total size, so height plus depth of 1.0 em gives 0.55 em.
        signWidth = 0.45f + 0.1f * (height + depth);
        signX = 0;
        if (degree != null) {
            degree.measure();
            float notch = 0.45f * signWidth;
            float k = DEGREE_SCALE;
            // The sign moves right only when the half-size degree is wider than the notch: a
            // degree 0.8 em wide needs 0.4 against a notch of 0.2475 for a 0.55 sign, so signX is
            // 0.1525.
            signX = Math.max(0, k * degree.width - notch);
            float up = -depth + 0.6f * (height + depth) + k * degree.depth;
            place(degree, 0, -up, k);
            height = Math.max(height, up + k * degree.height);
        }
        place(box, signX + signWidth + GAP, 0, 1f);
        width = signX + signWidth + GAP + box.width + GAP;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float x, float y, float em) {
        drawChild(box, canvas, paint, x, y, em);
        if (bar == null) {
            drawChild(accent, canvas, paint, x, y, em);
            return;
        }
        if (degree != null) drawChild(degree, canvas, paint, x, y, em);
        // This is recomputed from the box rather than taken from height, which a tall degree may
        // have raised, so the sign stays fitted to the box; the half rule keeps the stroke inside
        // the top.
        float top = box.height + 2 * GAP + RULE / 2;
        float bottom = -(box.depth + GAP);
        float total = top - bottom;
        float left = x + signX * em;
        Path sign = new Path();
        sign.moveTo(left, y - (bottom + 0.45f * total) * em);
        sign.lineTo(left + 0.18f * signWidth * em, y - (bottom + 0.52f * total) * em);
        sign.lineTo(left + 0.45f * signWidth * em, y - bottom * em);
        sign.lineTo(left + signWidth * em, y - top * em);
        sign.lineTo(x + width * em, y - top * em);
        // Style, stroke width and colour are restored afterwards because the paint is shared with
        // nodes drawn later.
        int old = paint.getColor();
        Paint.Style style = paint.getStyle();
        float stroke = paint.getStrokeWidth();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(RULE * em);
        Integer barColor = bar.getColor();
        if (barColor != null) paint.setColor(barColor);
        canvas.drawPath(sign, paint);
        paint.setStyle(style);
        paint.setStrokeWidth(stroke);
        paint.setColor(old);
    }
}
