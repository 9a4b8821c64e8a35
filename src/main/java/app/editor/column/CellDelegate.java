package app.editor.column;

import app.doc.shape.Layer;
import app.drawing.shape.Shape2;
import app.docx.elements.ElementTree;
import app.editor.view.hit.result.HitResult;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * The cell's own edit, hit and text work that RowCell and TextCell pass their calls to.
 */
public interface CellDelegate {

    /**
     * In MergedHandler this places the caret and returns false when the block has no batch.
     */
    boolean handleTouch(LayoutNode node, float x, float y, Layer type, boolean focus, int index);

    /**
     * Returns the element split off at the node, or null when nothing was split.
     */
    app.doc.shape.LayoutNode splitCell(ActionQueue action, LayoutNode node);

    int getCellCount(LayoutNode node);

    boolean canSplit(LayoutNode node);

    boolean isEditable(LayoutNode node);

    /**
     * Adds the bounds of the range to bounds and, where sb is not null, its text to sb.
     */
    void collectRects(LayoutNode begin, LayoutNode end, ArrayList<RectF> bounds, int index, StringBuilder sb);

    String getText(LayoutNode begin, LayoutNode end, int index);

    /**
     * The Boolean return lets an implementation give null as well as true or false.
     */
    Boolean getFlag(LayoutNode node, Layer type);

    int getCount(LayoutNode node);

    void addCommit(ActionQueue action, String script, TextStyle style, LayoutNode node, boolean atEndOfLine);

    /**
     * Returns true when the style was applied to the range.
     */
    boolean applyRange(ActionQueue action, LayoutNode begin, LayoutNode end, LayoutNode node, TextStyle style);

    /**
     * Returns true when something was deleted.
     */
    boolean deleteText(ActionQueue action, LayoutNode node);

    int getIndexAt(int index, LayoutNode node);

    void applyElement(ElementTree tree, int index, String text, boolean pending);

    void removeCell(LayoutNode node);

    boolean setFlag(LayoutNode node, boolean checked);

    boolean tryMerge(ActionQueue action, LayoutNode node);

    boolean checkEdit(LayoutNode begin, LayoutNode end, TextStyle style);

    HitResult findCellAt(PointF point, Layer type, int index);

    void replaceText(ActionQueue action, Shape2 text, LayoutNode node);

    void insertText(ActionQueue action, LayoutNode node, Shape2 text);

    void applyStyle(Shape2 text, LayoutNode node);

    /**
     * Drops the cell's pending edits.
     */
    void clearAll();
}
