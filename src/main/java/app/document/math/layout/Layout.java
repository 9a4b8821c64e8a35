package app.document.math.layout;

import app.document.math.MathProcessor;
import app.document.math.box.node.LayoutNode;

import java.util.ArrayList;
import java.util.List;

/** A formula to be laid out: its environment and its top-level boxes in a row. */
public class Layout {
    private final MathProcessor context;
    private final List<LayoutNode> nodes = new ArrayList<LayoutNode>();

    public Layout(MathProcessor context) {
        this.context = context;
    }

    public MathProcessor getContext() {
        return context;
    }

    public void addNode(LayoutNode node) {
        nodes.add(node);
    }

    public List<LayoutNode> getNodes() {
        return nodes;
    }
}
