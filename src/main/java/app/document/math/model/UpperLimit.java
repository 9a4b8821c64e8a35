package app.document.math.model;

/** The upper script or limit of a node. */
public class UpperLimit extends MathBlock {
    public UpperLimit(NamespaceConstants... children) {
        super(children);
    }
}
