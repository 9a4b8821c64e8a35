package app.doc.shape;

import android.graphics.RectF;

import java.util.ArrayList;

import app.editor.column.InteractionHandler;
import app.editor.column.MergeCell;
import app.graphics.PageCanvas;
import app.reader.Slots;

/**
 * A row of a page that holds a paragraph's layout node (and the blocks added to it), laid out
 * one below the other in the row's bounds.
 */
public class LoopPage extends AbstractLayoutNode {
    private final ArrayList<LayoutNode> nodes = new ArrayList<>();

    /**
     * The paragraph's node is always put first, so nodes is never empty and getOwner always has a
     * node.
     */
    public LoopPage(LayoutNode node) {
        nodes.add(node);
    }

    /** The row's edit handler: a MergeCell over the paragraph's touch handler, made once. */
    @Override
    public InteractionHandler getLayout() {
        // Made on first use and kept. The cache comes from the owner node, the paragraph.
        if (layout == null) layout = new MergeCell(this, getOwner().getCache());
        return layout;
    }

    @Override
    public LayoutNode getOwner() {
        return nodes.get(0);
    }

    @Override
    public float measureAt(Layer layer, int level) {
        float height = 0;
        // The nodes stand one below the other, so the row's height is the sum of their heights at
        // the level.
        for (LayoutNode node : nodes) height += node.measureAt(layer, level);
        return height;
    }

    @Override
    public void addBlock(TextBlock block) {
        nodes.add(block);
    }

    @Override
    public float adjustValue(int level, float value) {
        return getOwner().adjustValue(level, value);
    }

    @Override
    public void updateAt(Layer parent, int level, boolean contentOnly) {
        // LayoutNode.updateAt takes the flag before the level, the reverse of this method's order.
        for (LayoutNode node : nodes) node.updateAt(parent, contentOnly, level);
    }

    @Override
    public void draw(PageCanvas canvas) {
        for (LayoutNode node : nodes) node.draw(canvas);
    }

    /** Hands out the row's layout nodes. */
    @Override
    public void layoutChildren(boolean clip, ArrayList<LayoutNode> canvas) {
        canvas.addAll(nodes);
    }

    @Override
    public int[] getCounts() {
        int[] counts = new int[Slots.SIZE];
        for (LayoutNode node : nodes) {
            int[] c = node.getCounts();
            // Relies on each node's counts holding at least Slots.SIZE entries.
            for (int i = 0; i < Slots.SIZE; i++) counts[i] += c[i];
        }
        return counts;
    }

    @Override
    public int getChildCount() {
        return nodes.size();
    }

    @Override
    public FormattedRun getPageData() {
        return getOwner().getPageData();
    }

    /** No node has a run to show. */
    @Override
    public boolean isEmpty() {
        for (LayoutNode node : nodes) {
            RequestBatch batch = node.getPage();
            // A node with no batch makes the row count as not empty. The row is empty only when
            // every node has a batch with no laid-out runs.
            if (batch == null || !batch.getItems().isEmpty()) return false;
        }
        return true;
    }

    @Override
    public RectF boundsAt(int level) {
        RectF bounds = null;
        for (LayoutNode node : nodes) {
            RectF r = node.boundsAt(level);
            if (r == null) continue;
            // The first rect is copied so that the union never changes a node's own bounds. The
            // result is null when no node has bounds at the level.
            if (bounds == null) bounds = new RectF(r);
            else bounds.union(r);
        }
        return bounds;
    }

    @Override
    public boolean isAllowed(boolean top) {
        return getOwner().isAllowed(top);
    }

    /**
     * Lays the nodes out from the top of rect, each below the one before; the node before the row
     * is the previous row's last. Returns whether every node was placed whole.
     */
    @Override
    public boolean layoutChild(Layer bullet, RectF rect, AbstractLayoutNode node, int level) {
        RectF bounds = new RectF(rect);
        LayoutNode previous = node != null ? node.getOwner() : null;
        boolean complete = true;
        for (LayoutNode child : nodes) {
            // &= keeps going after a node that does not fit, so every node is still laid out and
            // placed.
            complete &= child.layoutChild(bullet, bounds, previous, level);
            // Each child is measured after its own layout, so the next child starts below that
            // child's height at this level.
            bounds.top += child.measureAt(bullet, level);
            previous = child;
        }
        return complete;
    }
}
