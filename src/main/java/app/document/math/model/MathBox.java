package app.document.math.model;

import java.util.ArrayList;
import java.util.Arrays;

/** A whole equation: its top-level nodes in reading order. */
public class MathBox {
    private final ArrayList<NamespaceConstants> children = new ArrayList<NamespaceConstants>();

    public MathBox(NamespaceConstants... children) {
        this.children.addAll(Arrays.asList(children));
    }

    public ArrayList<NamespaceConstants> getChildren() {
        return children;
    }
}
