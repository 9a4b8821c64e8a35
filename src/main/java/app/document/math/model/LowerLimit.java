package app.document.math.model;

/** The lower script or limit of a node. */
public class LowerLimit extends MathBlock {
    public LowerLimit(NamespaceConstants... children) {
        super(children);
    }
}
