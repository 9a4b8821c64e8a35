/*
 * Checks where the math layout boxes put their children. Each test builds a model node, turns it
 * into a LayoutNode tree with NodeConverter using an AndroidHost over the Robolectric application,
 * measures it, then compares child positions, heights and depths. A child's y is its baseline; its
 * height reaches up from it and its depth down, both multiplied by its scale, so the top and
 * bottom helpers give its vertical extent in the parent's coordinates. Measuring must come before
 * any size or position is read. The layout helper does this itself, while the field-code test
 * converts with convertBox and measures by hand.
 */
package app.document.math.box.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.document.math.EditContext;
import app.document.math.LayoutBuilder;
import app.document.math.Units;
import app.document.math.box.node.symbol.SymbolNode;
import app.document.math.layout.Layout;
import app.document.math.model.BigOperatorNode;
import app.document.math.model.BracketNode;
import app.document.math.model.FractionNode;
import app.document.math.model.LowerLimit;
import app.document.math.model.MathBlock;
import app.document.math.model.MatrixNode;
import app.document.math.model.MatrixRow;
import app.document.math.model.NamespaceConstants;
import app.document.math.model.OverlayRenderer;
import app.document.math.model.SubScripts;
import app.document.math.model.SubSupScripts;
import app.document.math.model.SupScripts;
import app.document.math.model.SupSubNode;
import app.document.math.model.TextRun;
import app.document.math.model.UpperLimit;
import app.document.util.AndroidHost;
import app.math.convert.NodeConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The placement rules of the math layout boxes, reached through NodeConverter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutRulesTest {
    /**
     * Tolerance for float comparisons of positions, since sums of scaled sizes rarely match
     * exactly.
     */
    private static final float EPS = 1e-4f;
    /**
     * Host passed to every conversion, built on the Robolectric application so that text can be
     * measured under the native graphics mode.
     */
    private final AndroidHost host = new AndroidHost(RuntimeEnvironment.getApplication());

    /**
     * Wraps text in a run with the "normal" style; the lim run further down passes a different
     * style instead.
     */
    private static TextRun run(String text) {
        return new TextRun(text, "normal");
    }

    /**
     * Converts, then measures, so that width, height, depth and child positions are set before a
     * test reads them.
     */
    private LayoutNode layout(NamespaceConstants node) {
        LayoutNode box = NodeConverter.convertNode(node, host);
        box.measure();
        return box;
    }

    /**
     * Baseline minus scaled height: a child at y 5 with scale 0.7 and height 10 has its top at -2,
     * above the parent's baseline.
     */
    private static float top(LayoutNode child) {
        return child.getY() - child.getScale() * child.getHeight();
    }

    /**
     * Baseline plus scaled depth; with top, this gives the extent that the gap assertions compare.
     */
    private static float bottom(LayoutNode child) {
        return child.getY() + child.getScale() * child.getDepth();
    }

    @Test
    public void scriptsAndLimitsArePlacedAroundTheirBase() {
        // Both scripts on one base: a negative y puts sup above the baseline and a positive y puts
        // sub below it. The sub's top must lie at least four RULE units below the sup's bottom.
        Scroller both = (Scroller) layout(new SubScripts(new MathBlock(run("x")), new LowerLimit(run("i")), new UpperLimit(run("2"))));
        assertTrue(both.sup.getY() < 0 && both.sub.getY() > 0);
        assertTrue("scripts keep four rules apart", top(both.sub) - bottom(both.sup) >= 4 * LayoutNode.RULE - EPS);

        // Only a lower script is given: the box keeps the base's height, and its depth grows past
        // the base's to hold the script.
        Scroller subOnly = (Scroller) layout(new SupScripts(new MathBlock(run("x")), new LowerLimit(run("i"))));
        assertEquals("an empty superscript takes no height", subOnly.base.getHeight(), subOnly.getHeight(), EPS);
        assertTrue(subOnly.getDepth() > subOnly.base.getDepth());

        // Scripts placed before the base: the sup's right edge (x plus scaled width) may not pass
        // the base's x.
        Scroller pre = (Scroller) layout(new SubSupScripts(new MathBlock(run("X")), new LowerLimit(run("1")), new UpperLimit(run("2"))));
        assertTrue("pre-scripts stand before the base", pre.sup.getX() + pre.sup.getScale() * pre.sup.getWidth() <= pre.base.getX() + EPS);

        // The operator box is a row: child 0 holds the operator with its limits, and child 1 is
        // the body, which must start no earlier than the limits' width.
        BubbleItem sum = (BubbleItem) layout(new BigOperatorNode("sum", new LowerLimit(run("i=1")), new UpperLimit(run("n")), run("x")));
        ScriptPairNode limits = (ScriptPairNode) sum.children.get(0);
        assertTrue("lower limit under the operator", top(limits.under) > limits.base.getDepth());
        assertTrue("upper limit over the operator", bottom(limits.over) < -limits.base.getHeight());
        assertTrue("the body follows the operator", sum.children.get(1).getX() >= limits.getWidth());

        // A box under the base keeps exactly the base's height, and a box over it keeps exactly
        // the base's depth; the added part lies on the matching side of the baseline.
        ScriptPairNode under = (ScriptPairNode) layout(new SupSubNode(new MathBlock(new TextRun("lim", "p")), new MathBlock(run("n"))));
        ScriptPairNode over = (ScriptPairNode) layout(new OverlayRenderer(new MathBlock(run("x")), new MathBlock(run("n"))));
        assertTrue(under.under.getY() > 0 && under.getHeight() == under.base.getHeight());
        assertTrue(over.over.getY() < 0 && over.getDepth() == over.base.getDepth());
    }

    @Test
    public void aBigOperatorIsDrawnWithItsOwnSymbol() {
        // The operator name decides the glyph text of the base symbol, checked here against a
        // single code point.
        BubbleItem product = (BubbleItem) layout(new BigOperatorNode("prod", new LowerLimit(run("i")), new UpperLimit(run("n")), run("x")));
        assertEquals("\u220f", ((SymbolNode) ((ScriptPairNode) product.children.get(0)).base).getText());
    }

    @Test
    public void delimitersStretchOverTheirContentAndDefaultToParentheses() {
        // A fraction gives the content both height and depth, so the stretch check covers both
        // directions.
        FractionNode half = new FractionNode(new MathBlock(run("1")), new MathBlock(run("2")));
        BracketsLayout around = (BracketsLayout) layout(new BracketNode("(", ")", half));
        assertTrue(around.left.getHeight() >= around.box.getHeight() && around.left.getDepth() >= around.box.getDepth());
        assertTrue(around.right.getX() >= around.box.getX() + around.box.getWidth());

        // An unrecognised opening delimiter and an empty closing one both fall back to a
        // parenthesis on their own side.
        BracketsLayout unknown = (BracketsLayout) layout(new BracketNode("?", "", run("a")));
        assertEquals("(", unknown.left.getText());
        assertEquals(")", unknown.right.getText());

        // A null closing delimiter leaves no right box at all, rather than a default.
        BracketsLayout open = (BracketsLayout) layout(new BracketNode("[", null, run("a")));
        assertEquals("[", open.left.getText());
        assertNull(open.right);
    }

    @Test
    public void matrixAlignsCellsInColumnsAndCentresOnTheAxis() {
        // Two columns are declared and the second row has three cells, so its third cell is
        // dropped: 2 rows × 2 cells leave 4 in grid.cells.
        MatrixNode matrix = new MatrixNode(2,
                new MatrixRow(new MathBlock(run("1")), new MathBlock(run("100"))),
                new MatrixRow(new MathBlock(run("abc")), new MathBlock(run("x")), new MathBlock(run("dropped"))));
        MatrixLayout grid = (MatrixLayout) layout(matrix);
        LayoutNode one = grid.spec.cells.get(0).get(0);
        LayoutNode abc = grid.spec.cells.get(1).get(0);
        assertEquals("right-aligned in the column", one.getX() + one.getWidth(), abc.getX() + abc.getWidth(), EPS);
        assertTrue(grid.spec.cells.get(0).get(1).getX() > abc.getX() + abc.getWidth());
        assertTrue("rows stacked", one.getY() < abc.getY());
        assertEquals("cells past the first row's count are left out", 4, grid.cells.size());
        // The box's centre lies (height - depth) / 2 above the baseline and must sit at AXIS; for
        // example, height 20 and depth 10 put it 5 above.
        assertEquals(LayoutNode.AXIS, (grid.getHeight() - grid.getDepth()) / 2, EPS);
    }

    @Test
    public void fieldCodeRunsBetweenBeginAndSeparateAreDropped() {
        TextRun begin = new TextRun(" ", "normal");
        begin.fieldType = "begin";
        TextRun separate = new TextRun(" ", "normal");
        separate.fieldType = "separate";
        TextRun end = new TextRun(" ", "normal");
        end.fieldType = "end";
        // Six runs: x, begin, the field code, separate, y, end.
        MathBlock block = new MathBlock(run("x"), begin, run("EQ \\f"), separate, run("y"), end);
        BubbleItem row = (BubbleItem) NodeConverter.convertBox(block, host);
        // Only the code run between begin and separate is dropped. The three marker runs stay,
        // leaving x, begin, separate, y, end, so child 3 is y.
        assertEquals(5, row.children.size());
        row.measure();
        assertEquals("the run after separate stays", layout(run("y")).getWidth(), row.children.get(3).getWidth(), EPS);
    }

    @Test
    public void wideFormulaBreaksIntoLinesWithinTheLimit() {
        Layout layout = new Layout(host.getProcessor());
        BubbleItem row = new BubbleItem(host.getProcessor());
        // Twelve "ab+" runs in one row make a formula wide enough to split.
        for (int i = 0; i < 12; i++) row.add(NodeConverter.convertNode(run("ab+"), host));
        layout.addNode(row);
        EditContext oneLine = new LayoutBuilder(layout).setScale(12).build();
        // The same layout with a width limit of a third of the one-line width, wrapping on and 4
        // px between lines. It must fit the limit and so take at least three lines' height.
        EditContext wrapped = new LayoutBuilder(layout).setScale(12).setLimits(Units.PIXEL, oneLine.getWidth() / 3, 0)
                .setAutoWrap(true).setSpacing(Units.PIXEL, 4).build();
        assertTrue(wrapped.getWidth() <= oneLine.getWidth() / 3);
        assertTrue("at least three lines", wrapped.getHeight() >= 3 * oneLine.getHeight());
    }
}
