package app.document.math.model;

/** A group: its glue, then its content, in one row. */
public class GroupNode extends NamespaceConstants {
    public Glue glue;
    public NodeRef content;

    public GroupNode(Glue glue, NodeRef content) {
        this.glue = glue;
        this.content = content;
    }

    @Override
    public int getKind() {
        return 9;
    }
}
