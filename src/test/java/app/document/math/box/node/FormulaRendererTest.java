/*
 * Builds a small equation model, converts its parts with NodeConverter, and checks the measured
 * geometry of a fraction, a superscript and a radical. It then renders the whole formula with
 * FormulaRenderer and counts the drawn pixels. Y grows downward, so raised parts have negative y,
 * a node's top is y minus its height and its bottom is y plus its depth. A second test renders an
 * empty MathBox and checks the default colour and size.
 */
package app.document.math.box.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.document.math.model.FractionNode;
import app.document.math.model.MathBlock;
import app.document.math.model.MathBox;
import app.document.math.model.RadicalNode;
import app.document.math.model.TextRun;
import app.document.math.model.UnderOverNode;
import app.document.math.model.UpperLimit;
import app.document.util.AndroidHost;
import app.math.convert.FormulaRenderer;
import app.math.convert.NodeConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** An equation model converted by NodeConverter, laid out, and drawn by FormulaRenderer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormulaRendererTest {

    /**
     * Every run in these models uses the "normal" style.
     */
    static TextRun run(String text) {
        return new TextRun(text, "normal");
    }

    @Test
    public void fractionWithScriptAndRadicalIsLaidOutAndDrawn() {
        // FormulaRenderer and NodeConverter both draw their fonts and measurements from this host.
        AndroidHost host = new AndroidHost(RuntimeEnvironment.getApplication());
        // (a+b)/c^2 = sqrt(x)
        FractionNode fraction = new FractionNode(new MathBlock(run("a+b")),
                new MathBlock(new UnderOverNode(new MathBlock(run("c")), new UpperLimit(run("2")))));
        fraction.fractionColor = Color.RED;
        RadicalNode root = new RadicalNode(new MathBlock(run("x")), null);

        // measure() must run before the positions below are read, because it places the numerator
        // and denominator.
        FractionLayout frac = (FractionLayout) NodeConverter.convertNode(fraction, host);
        frac.measure();
        LayoutNode num = frac.numerator;
        LayoutNode den = frac.denominator;
        // The bar is RULE thick and centred on -AXIS, so these are its top and bottom edges.
        float barTop = -LayoutNode.AXIS - LayoutNode.RULE / 2;
        float barBottom = -LayoutNode.AXIS + LayoutNode.RULE / 2;
        assertTrue("numerator above the bar", num.getY() + num.getDepth() < barTop);
        assertTrue("denominator below the bar", den.getY() - den.getHeight() > barBottom);

        // The denominator c² converts to a Scroller holding base and sup.
        Scroller power = (Scroller) den;
        assertTrue("superscript raised", power.sup.getY() < 0);
        assertTrue("superscript smaller", power.sup.getScale() < 1);
        assertTrue("superscript after its base", power.sup.getX() >= power.base.getWidth());

        // A radical with no degree converts to an AccentNode whose box is the radicand.
        AccentNode radical = (AccentNode) NodeConverter.convertNode(root, host);
        radical.measure();
        assertTrue("radical wider than its content", radical.getWidth() > radical.box.getWidth());
        assertTrue("radical taller than its content", radical.getHeight() > radical.box.getHeight());

        FormulaRenderer renderer = new FormulaRenderer(new MathBox(fraction, run("="), root), host);
        renderer.buildLayout();
        // getImage is read after buildLayout, and the bitmap's width must match the laid-out
        // result's.
        Bitmap bitmap = renderer.getImage();
        assertNotNull(bitmap);
        assertEquals(renderer.getResult().getWidth(), bitmap.getWidth());
        int ink = 0;
        int red = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                // Only mostly opaque pixels count as ink; of those, strong red with little green
                // is taken as the RED fraction bar.
                if (Color.alpha(p) > 128) {
                    ink++;
                    if (Color.red(p) > 200 && Color.green(p) < 60) red++;
                }
            }
        }
        // Each threshold is a lower bound, not an exact count.
        assertTrue("glyphs drawn: " + ink, ink > 100);
        assertTrue("fraction bar in its colour: " + red, red > 10);
        // drawn at half the model's size plus two, in points, on 96 dpi pages
        assertTrue("taller than two lines of text", bitmap.getHeight() > 2 * (renderer.getFontSize() / 2 + 2) * 96f / 72f);
    }

    @Test
    public void emptyFormulaIsDrawnInTheDefaults() {
        FormulaRenderer renderer = new FormulaRenderer(new MathBox(), new AndroidHost(RuntimeEnvironment.getApplication()));
        renderer.buildLayout();
        // With an empty MathBox the renderer falls back to opaque black and a size of 22.
        assertEquals(0xFF000000, renderer.getColor());
        assertEquals(22, renderer.getFontSize());
    }
}
