package app.editor.column;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.doc.shape.LoopPage;
import app.doc.shape.ShapeRecord;
import app.doc.shape.ShapeRecordElement;
import app.doc.shape.TextBlock;
import app.text.style.MeasureContext;

/** The cell handlers: MergeCell on paragraph rows, RowCell and TextCell on a cell delegate. */
@RunWith(RobolectricTestRunner.class)
public class CellHandlersTest {

    /** A delegate that answers from a table by method name and records each call's name. */
    static final List<String> calls = new ArrayList<>();

    /**
     * Clears the shared call list, so each test sees only the calls made to its newest delegate.
     * Methods without an answer return false, 0 or null, so an unanswered applyRange reads as not
     * applied.
     */
    static CellDelegate delegate(Map<String, Object> answers) {
        calls.clear();
        return (CellDelegate) Proxy.newProxyInstance(CellDelegate.class.getClassLoader(), new Class<?>[]{CellDelegate.class},
                (proxy, m, args) -> {
                    calls.add(m.getName());
                    if (answers.containsKey(m.getName())) return answers.get(m.getName());
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? Boolean.FALSE : t == int.class ? 0 : null;
                });
    }

    /**
     * The order places the row; the touch test shows a host without one refusing touches.
     */
    static LoopPage row(int order) {
        LoopPage row = new LoopPage(new TextBlock(new MeasureContext()));
        row.setOrder(order);
        return row;
    }

    static LayoutNode node(int row, int line, int start, int end) {
        LayoutNode n = new LayoutNode();
        n.rowIndex = row;
        n.lineIndex = line;
        n.setStartColumn(start);
        n.setEndColumn(end);
        return n;
    }

    @Test
    public void paragraphRowsMergeAndCancel() {
        LoopPage first = row(10), second = row(20);
        // A paragraph row's handler is a MergeCell.
        MergeCell a = (MergeCell) first.getLayout();
        MergeCell b = (MergeCell) second.getLayout();
        StateHolder style = new StateHolder();
        b.getHandler().callbacks = style;
        LayoutNode at = node(1, 3, 2, 5);

        // The second paragraph's handler is a MergedHandler: its callbacks pass to the first.
        assertTrue(a.tryMerge(null, b, at));
        assertSame(b, a.getMergePartner());
        assertSame(style, a.getHandler().getCallbacks());
        assertTrue(a.accessNode.isPending());

        // 1 is the same flag value that first.isFlagged checks below.
        assertTrue(a.cancelMerge(1, b));
        assertNull(a.getMergePartner());
        assertNull(a.getHandler().getCallbacks());
        // The row batch is over although cancelMerge returned from inside it.
        assertFalse(first.isFlagged(1));
        // With no partner left, a second cancel answers false.
        assertFalse(a.cancelMerge(1, b));

        // Without a partner the recorded range answers, all four values matching.
        assertTrue(a.isMergedAt(node(1, 3, 2, 5)));
        assertFalse(a.isMergedAt(node(1, 3, 2, 6)));
    }

    @Test
    public void mergeRefusalsAndPartnerChain() {
        MergeCell a = (MergeCell) row(1).getLayout(), b = (MergeCell) row(2).getLayout(), c = (MergeCell) row(3).getLayout();
        LayoutNode at = node(0, 0, 0, 1);
        // A cell is refused as its own partner, and so is a handler that is not a MergeCell.
        // Refusals record no state.
        assertFalse(a.tryMerge(null, a, at));
        assertFalse(a.tryMerge(null, new RowCell(row(4), null), at));
        assertNull(a.accessNode);

        a.tryMerge(null, b, at);
        // The current partner is refused a second time.
        assertFalse(a.tryMerge(null, b, at));
        // Another cell is handed on to the partner, and the answer is true whatever it did.
        assertTrue(a.tryMerge(null, c, at));
        assertSame(c, b.getMergePartner());

        // markMerged leaves an empty state; the next merge fills it in.
        MergeCell d = (MergeCell) row(5).getLayout();
        d.markMerged();
        assertFalse(d.accessNode.isPending());
        d.tryMerge(null, c, at);
        assertSame(c, d.getMergePartner());
    }

    @Test
    public void touchNeedsAPlacedUnlockedHost() {
        Map<String, Object> answers = new HashMap<>();
        answers.put("handleTouch", true);
        LoopPage host = new LoopPage(new TextBlock(new MeasureContext()));
        // The true touch answer comes from the delegate behind the TextCell; the host's order and
        // lock decide whether that answer counts.
        MergeCell cell = new MergeCell(host, new TextCell(delegate(answers), null));

        // A host without an order refuses. After setOrder it passes, and locking makes it refuse
        // again.
        assertFalse(cell.handleTouch(node(0, 0, 0, 0), 1, 1, null, true, 0));
        host.setOrder(7);
        assertTrue(cell.handleTouch(node(0, 0, 0, 0), 1, 1, null, true, 0));
        host.setLocked(true);
        assertFalse(cell.handleTouch(node(0, 0, 0, 0), 1, 1, null, true, 0));
        // A locked cell allows any range without asking its handler.
        calls.clear();
        assertTrue(cell.checkRange(null, null, null));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void rowCellRecordsOnlyAppliedEdits() {
        Map<String, Object> answers = new HashMap<>();
        RowCell cell = new RowCell(row(1), delegate(answers));
        // The delegate answers false by default, so the edit counts as not applied and no state is
        // recorded.
        cell.applyRange(null, null, null, null, null);
        assertNull(cell.accessNode);

        answers.put("applyRange", true);
        cell.applyRange(null, null, null, null, null);
        assertTrue(cell.accessNode.isPending());

        // Once resolved, the delegate is asked no more.
        cell.accessNode.commit();
        calls.clear();
        cell.applyRange(null, null, null, null, null);
        assertTrue(calls.isEmpty());

        // A pending state clears the delegate, and the state is dropped.
        cell.onClear();
        assertEquals(List.of("clearAll"), calls);
        assertNull(cell.accessNode);
    }

    @Test
    public void textCellOfAShapeParagraph() {
        Map<String, Object> answers = new HashMap<>();
        answers.put("applyRange", true);
        // splitCell is given an answer of its own, so the check below shows the cell returns the
        // element instead.
        answers.put("splitCell", new TextBlock(new MeasureContext()));
        ShapeRecordElement element = new ShapeRecordElement(new ShapeRecord(new ArrayList<>(), null));
        TextCell cell = new TextCell(delegate(answers), element);

        // Only "set style" edits reach the delegate, and the answer is false all the same.
        TextStyle other = new TextStyle();
        Bundle bundle = new Bundle();
        bundle.putString(TextStyle.editActionType, TextStyle.editSetParaPr);
        other.setBundle(bundle);
        // An editSetParaPr edit is refused without asking the delegate.
        assertFalse(cell.applyRange(null, null, null, null, other));
        assertFalse(calls.contains("applyRange"));
        TextStyle set = new TextStyle();
        bundle = new Bundle();
        bundle.putString(TextStyle.editActionType, TextStyle.editSetStyle);
        set.setBundle(bundle);
        assertFalse(cell.applyRange(null, null, null, null, set));
        assertTrue(calls.contains("applyRange"));
        assertTrue(cell.accessNode.isPending());

        // A split gives back the shape's element, not the delegate's piece.
        assertSame(element, cell.splitCell(null, null));
        assertSame(element, cell.findShapeNode(null, null));
        // The element's own handler is such a TextCell.
        assertTrue(element.getCache() instanceof TextCell);
    }
}
