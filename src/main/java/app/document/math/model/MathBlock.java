package app.document.math.model;

import java.util.ArrayList;
import java.util.Arrays;

/** An argument of a math node: the nodes it holds, laid out in a row. */
public class MathBlock extends NodeRef {
    protected ArrayList<NamespaceConstants> children = new ArrayList<NamespaceConstants>();

    public MathBlock(NamespaceConstants... children) {
        this.children.addAll(Arrays.asList(children));
    }

    public ArrayList<NamespaceConstants> getChildren() {
        return children;
    }
}
