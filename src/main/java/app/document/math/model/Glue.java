package app.document.math.model;

/** The leading part of a group, placed before its content. */
public class Glue extends MathBlock {
    public Glue(NamespaceConstants... children) {
        super(children);
    }
}
